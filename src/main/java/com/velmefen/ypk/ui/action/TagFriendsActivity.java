/*
 * Shows the friends filed under one label in a grid and lets the user rename the label. onCreate
 * runs initView before initData, because initData writes the label name into tag_name. initData
 * then requests the label's friends (activityType 1) into the list the adapter already holds.
 * Saving sends the label id and the edited name (activityType 2) and closes the screen only when
 * the server reports success.
 */
package com.velmefen.ypk.ui.action;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.TagFriendAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.FriendListParser;
import com.velmefen.ypk.model.parser.NewBooleanParser;
import com.velmefen.ypk.shaun.entity.FriendContactList;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 单个标签下好友列表界面
 * 
 * 
 */
public class TagFriendsActivity extends TemplateActivity implements View.OnClickListener {

	private GridView gv;
	private ArrayList<FriendContactList.FriendContact> list = new ArrayList<FriendContactList.FriendContact>();
	private MessageParameter mp;
	private int labelId;
	private String labelName;
	private EditText tag_name;
	private TagFriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tagfriends);
		initView();
		initData();
	}

	private void initData() {
		// Falls back to 0 when the tagId extra is absent.
		labelId = getIntent().getIntExtra("tagId", 0);
		labelName = getIntent().getStringExtra("tagName");
		tag_name.setText(labelName);
		// Puts the cursor after the existing name so editing starts at its end.
		tag_name.setSelection(labelName.length());
		mp = new MessageParameter();
		mp.activityType = 1;
		processCircleThread(mp, new FriendListParser(), MainApplication.getInstance().getHX_TOKEN());
	}

	private void initView() {
		tag_name = (EditText) findViewById(R.id.et_tag_name);
		findViewById(R.id.lilyBack).setOnClickListener(this);
		findViewById(R.id.rl_save_container).setOnClickListener(this);
		gv = (GridView) findViewById(R.id.gv_member);
		adapter = new TagFriendAdapter(this, list);
		gv.setAdapter(adapter);
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 1) {
			FriendContactList tempList = (FriendContactList) mp.messageInfo;
			// The adapter was built on this same list, so the list is refilled in place rather
			// than replaced.
			list.clear();
			list.addAll(tempList.getData());
			adapter.notifyDataSetChanged();
		} else if (mp.activityType == 2) {
			Boolean isSave = (Boolean) mp.messageInfo;
			if (isSave) {
				finish();
			} else {
				ZhudiToastSingle.showToast(TagFriendsActivity.this, "修改标签失败", false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 1) {
			// The labelId goes into the query string together with a sign computed over it.
			String sign = ApiCore.sign("labelId", labelId);
			return "/emfriend/listByLabelId?labelId=" + labelId + "&sign=" + sign;
		} else if (mp.activityType == 2) {
			return "/emlabel/update";
		} else {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_save_container:// 保存
			mp = new MessageParameter();
			mp.activityType = 2;
			mp.stringParams = new HashMap<String, String>();
			mp.stringParams.put("labelId", String.valueOf(labelId));
			// An empty name sends no request and shows a toast instead.
			if (!tag_name.getText().toString().equals("")) {
				mp.stringParams.put("labelName", tag_name.getText().toString());
				mp.stringParams.put("sign", ApiCore.sign("labelId", String.valueOf(labelId), "labelName", tag_name.getText().toString()));
				processCircleThread(mp, new NewBooleanParser(), MainApplication.getInstance().getHX_TOKEN());
			} else {
				ZhudiToastSingle.showToast(TagFriendsActivity.this, "标签不能为空", false);
			}
			break;
		case R.id.lilyBack:// 返回
			finish();
			break;
		default:
			break;
		}

	}

}
