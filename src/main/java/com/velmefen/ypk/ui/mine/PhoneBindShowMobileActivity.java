/*
 * Shows a card number and its bound mobile, with the middle digits hidden, both taken from the
 * launching Intent. One button reopens PersonPhoneChangeRT3Activity with "loginFlag" true, so it
 * opens on the phone-change layout, and saves the masked and full numbers in the "user"
 * preferences. The other button calls MainApplication's exit. No request is made here: prepareURL
 * returns null and parseResponseData is empty.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import org.json.JSONException;

public class PhoneBindShowMobileActivity extends TemplateActivity implements View.OnClickListener{
	private String hideMobile;
	private String cardNo,mobile;
	private MessageParameter mp = null;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_bind_mobile);
		MainApplication.getInstance().addActivity(this);
		context=this;
		// Filled by PersonPhoneChangeRT3Activity from the card-check reply.
		cardNo=getIntent().getStringExtra("cardNo");
		mobile=getIntent().getStringExtra("mobile");
		// Keeps the first 3 and last 4 of an 11-digit number, e.g. "13812345678" becomes
		// "138****5678", as the server's hideMobile. A mobile shorter than 7 characters throws
		// StringIndexOutOfBoundsException.
		hideMobile=mobile.substring(0, 3)+"****"+mobile.substring(7);
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.person_phone_bing_title);
		setText(R.id.tvCardPhone, cardNo);//显示卡号
		setText(R.id.tvMobilePhone, hideMobile);//显示安全隐藏位手机号
		findViewById(R.id.bind_btn_mobile).setOnClickListener(this);
		findViewById(R.id.bind_btn).setOnClickListener(this);
	}
	
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		return null;
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_btn_mobile:
			Bundle bundle = new Bundle();
			// Makes the next activity show its phone-change layout whatever the stored token check
			// says.
			bundle.putBoolean("loginFlag", true);
			startIntentBundleClass(bundle,PersonPhoneChangeRT3Activity.class);
			// Both the masked and the full number are stored under the "user" preferences file.
			ZhudiSharedPreferenceUtil.setSharedPreferences(PhoneBindShowMobileActivity.this, "user",
					"hideMobile", hideMobile);
			ZhudiSharedPreferenceUtil.setSharedPreferences(this, "user", "mobile",
					mobile);
			break;
		case R.id.bind_btn:
			MainApplication.getInstance().exit();
			break;
		default:
			break;
		}
	}
}
