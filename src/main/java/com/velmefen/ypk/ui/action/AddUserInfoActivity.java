/*
 * Shows the profile of a user found by search, read from the HXSearchFriendResponse passed in as
 * "searchResult": the first data entry's avatar, signature and nickname. onCreate sets up the
 * image loader, binds the views and then fills them, and initData depends on this order because it
 * writes into the views that initView finds. The send button forwards the same response to
 * HXFriendApplyActivity. This screen closes with RESULT_OK when that one returns a negative result
 * code. No network requests are made here, since prepareURL returns null and parseResponseData
 * does nothing.
 */
package com.velmefen.ypk.ui.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.shaun.entity.HXSearchFriendResponse;

import org.json.JSONException;

public class AddUserInfoActivity extends TemplateActivity implements View.OnClickListener {
	
	private HXSearchFriendResponse list;
	private ImageView avatar;
	private TextView nickName;
	private TextView sign;
	private MessageParameter mp;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hx_add_userinfo);
		initLoader();
		initView();
		initData();
	}

	private void initLoader() {
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_nopic_head)
		.showImageForEmptyUri(R.drawable.ic_nopic_head)
		.showImageOnFail(R.drawable.ic_nopic_head)
		.displayer(new RoundedBitmapDisplayer(10))
		.cacheInMemory().cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// ImageLoader is a singleton and must be initialised, here with the default configuration,
		// before displayImage is called in initData.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	
	}

	private void initData() {
		// The extra must be present and hold at least one data entry; each field is shown only
		// when it is non-null, otherwise the layout's default stays.
		list = (HXSearchFriendResponse)getIntent().getSerializableExtra("searchResult");
		if (list.getData().get(0).getAvatar()!=null) {
			// The avatar URL is the response's image domain followed by the entry's avatar path.
			imageLoader.displayImage(list.getImageDomain()+list.getData().get(0).getAvatar(), avatar);
		}
		if (list.getData().get(0).getSignature()!=null) {
			sign.setText(list.getData().get(0).getSignature());
		}
		if (list.getData().get(0).getNickname()!=null) {
			nickName.setText(list.getData().get(0).getNickname());
		}
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		visibility(R.id.tvTitle);
		setText(R.id.tvTitle, R.string.HX_info_detail);
		findViewById(R.id.btn_sendmessage).setOnClickListener(this);
		avatar=(ImageView) findViewById(R.id.iv_avatar);
		nickName=(TextView) findViewById(R.id.tv_nickname);
		sign=(TextView) findViewById(R.id.tv_sign);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_sendmessage:
			Intent intent = new Intent(AddUserInfoActivity.this,HXFriendApplyActivity.class);
			// The whole search response is forwarded unchanged under the same key.
			intent.putExtra("searchResult", list);
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {

	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity.RESULT_OK is -1, so a successful apply screen closes this one and passes
		// RESULT_OK on to its caller, while a cancel (0) leaves it open.
		if(resultCode<0){
			setResult(-1);
			finish();
		}
	}
	
}
