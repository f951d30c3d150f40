/*
 * Shows a chat contact's profile and lets the user message them, edit the remark or open tag
 * editing. Two requests share the base class's request flow and are told apart by mp.activityType:
 * type 1 fetches the profile once from onCreate, and type 2 fetches the contact's tags on every
 * onResume, so tags are reloaded after returning from the tag screen. prepareURL and
 * parseResponseData both branch on the same type, so each request pairs one signed URL with one
 * handler that writes into the views found in initView.
 */
package com.velmefen.ypk.ui.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.HXUserInfoParser;
import com.velmefen.ypk.model.parser.TaglistParser;
import com.velmefen.ypk.shaun.entity.HXUserInfoValues;
import com.velmefen.ypk.shaun.entity.TagEntity;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.login.SetRemarkActivity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 环信好友详情信息
 * 
 */
public class UserInfoActivity extends TemplateActivity implements
		View.OnClickListener {
	private TextView nickName, sign, tagall, remark;
	private MessageParameter mp;
	private ImageView avatar;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Contact id with its first character removed; the chat screen gets it back with a "q" prefix.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hx_userinfo);
		initLoader();
		initView();
		initData();
	}

	private void initData() {
		// 获取传过来的userId，在将前面的q截掉
		userId = getIntent().getStringExtra("userId").substring(1);
		mp = new MessageParameter();
		mp.activityType = 1;
		processCircleThread(mp, new HXUserInfoParser(), MainApplication
				.getInstance().getHX_TOKEN());
	}

	private void initLoader() {
		// Avatars show the placeholder head while loading, for an empty URI and on failure, are
		// drawn with rounded corners of radius 10 and are cached in memory and on disk; RGB_565
		// stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_nopic_head)
				.showImageForEmptyUri(R.drawable.ic_nopic_head)
				.showImageOnFail(R.drawable.ic_nopic_head)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		visibility(R.id.tvTitle);
		setText(R.id.tvTitle, R.string.HX_info_detail);
		// 设置备注
		findViewById(R.id.ll_remark_container).setOnClickListener(this);
		// 发消息
		findViewById(R.id.btn_sendmessage).setOnClickListener(this);
		// 设置标签
		findViewById(R.id.ll_container_tag).setOnClickListener(this);
		avatar = (ImageView) findViewById(R.id.iv_avatar);
		nickName = (TextView) findViewById(R.id.tv_nickname);
		remark = (TextView) findViewById(R.id.tv_remark);
		sign = (TextView) findViewById(R.id.tv_sign);
		tagall = (TextView) findViewById(R.id.tv_label);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sendmessage:
			// Re-adds the "q" prefix, so "123" is sent as "q123".
			startActivity(new Intent(this, ChatActivity.class).putExtra("userId", "q"+userId));
			break;
		case R.id.ll_remark_container:
			Intent intent = new Intent(this, SetRemarkActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("remark", remark.getText().toString());
			// Request code 1 is not checked in onActivityResult; any positive result code takes
			// the "remark" extra as the new remark.
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_container_tag:
			startActivity(new Intent(this, SetTagActivity.class).putExtra(
					"userId", userId));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode > 0) {
			remark.setText(data.getStringExtra("remark"));
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 1) {
			HXUserInfoValues hxuserInfoValues = (HXUserInfoValues) mp.messageInfo;
			// The avatar field is a path joined to getImageDomain(); a null field leaves the
			// placeholder, and null signature, nickname or remark fields below leave those views
			// unchanged.
			if (hxuserInfoValues.getData().getAvatar() != null) {
				imageLoader.displayImage(
						hxuserInfoValues.getImageDomain()
								+ hxuserInfoValues.getData().getAvatar(),
						avatar, options);
			}
			if (hxuserInfoValues.getData().getSignature() != null) {
				sign.setText(hxuserInfoValues.getData().getSignature());
			}
			if (hxuserInfoValues.getData().getNickname() != null) {
				nickName.setText(hxuserInfoValues.getData().getNickname());
			}
			if (hxuserInfoValues.getData().getFriendDesc() != null) {
				remark.setText(hxuserInfoValues.getData().getFriendDesc());
			}

		} else if (mp.activityType == 2) {
			ArrayList<TagEntity> list = (ArrayList<TagEntity>) mp.messageInfo;
			// Joins label names with commas and no spaces, so labels A, B, C give "A,B,C"; an
			// empty list sets empty text.
			String type = "";
			for (int i = 0; i < list.size(); i++) {
				if (i == 0) {
					type = type + list.get(i).getLabelName();
				} else {
					type = type + "," + list.get(i).getLabelName();
				}
			}
			tagall.setText(type);
		}

	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 1) {
			// Both URLs carry friendId in the query plus a sign computed from that one pair.
			String sign = ApiCore.sign("friendId", userId);
			return "/emfriend/info?" + "friendId=" + userId + "&sign=" + sign;
		} else if (mp.activityType == 2) {
			String sign = ApiCore.sign("friendId", userId);
			return "/emlabel/listByFriendId?" + "friendId=" + userId
					+ "&sign=" + sign;
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new MessageParameter is made per request; the field is reassigned, so it only holds
		// the latest one.
		mp = new MessageParameter();
		mp.activityType = 2;
		processCircleThread(mp, new TaglistParser(), MainApplication
				.getInstance().getHX_TOKEN());

	}

}
