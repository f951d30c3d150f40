/*
 * Third registration step: the user enters a password twice, and the confirm button turns on only
 * once both fields hold at least six characters. On click, the activity checks that the two
 * passwords match, then posts a signed registration request. The phone number and digestCode
 * arrive as intent extras. The request carries activityType 0, which prepareURL maps to the
 * register endpoint and which both parse callbacks use to choose their branch. A non-null User
 * reply forwards its API token to RegisterFourActivity, and an error reply turns known numeric
 * codes into toasts.
 */
package com.velmefen.ypk.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiSystemInfoUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 注册三
 * */
public class RegisterThreeActivity extends TemplateActivity implements
		View.OnClickListener {

	private ZhudiEditTextDelete etPwd1, etPwd2;
	private Context context;
	private Button btn;
	/**
	 * Built fresh on each submit; activityType 0 marks it as the registration request.
	 */
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_three);
		context = this;
		initView();

	}

	private void initView() {

		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.register_title);
		btn = (Button) findViewById(R.id.btn);
		// Starts disabled; the two text watchers below decide when it turns on.
		btn.setClickable(false);
		etPwd1 = (ZhudiEditTextDelete) findViewById(R.id.etPassword);
		etPwd1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// s is the text of etPwd1 being edited, so the other field is read separately;
				// e.g. etPwd1 at 6 characters and etPwd2 at 5 keeps the button grey until etPwd2
				// reaches 6.
				if (s.length() >= 6
						&& getEditText(etPwd2).length() >= 6) {
					btn.setBackgroundResource(R.drawable.ic_yellow_back);
					btn.setClickable(true);
				} else {
					btn.setBackgroundResource(R.drawable.ic_btn_hui);
					btn.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etPwd2 = (ZhudiEditTextDelete) findViewById(R.id.etPasswordTwo);
		etPwd2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same check with the roles swapped, so the button state follows whichever field
				// changed last.
				if (s.length() >= 6
						&& getEditText(etPwd1).length() >= 6) {
					btn.setBackgroundResource(R.drawable.btn_selector_red);
					btn.setClickable(true);
				} else {
					btn.setBackgroundResource(R.drawable.ic_btn_hui);
					btn.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn://确定

			// The whole submit path runs only when filterClick returns true.
			if (filterClick(null)) {
				String Pwd1 = getEditText(etPwd1);
				String Pwd2 = getEditText(etPwd2);
				// Checked in order: empty first field, empty second field, then mismatch; each
				// shows a toast and returns before any request is built.
				if (ZhudiStrUtil.isEmpty(Pwd1)) {
					ZhudiToastSingle.showToast(context, R.string.password_empty, false);
					return;
				}
				if (ZhudiStrUtil.isEmpty(Pwd2)) {
					ZhudiToastSingle.showToast(context, R.string.password_empty,false);
					return;
				}

				if (!Pwd1.equals(Pwd2)) {
					ZhudiToastSingle.showToast(context, R.string.register_input_password_same,
							false);
					return;
				}

				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("mobile", getIntent().getStringExtra("phone"));
				mp.stringParams.put("ip", ZhudiSystemInfoUtil.getIpAddress(context, 1));
				// Both passwords go through ApiCore.encrypt, and the encrypted strings, not the
				// typed ones, are what the parameters and the signature carry.
				String pwd1 = ApiCore.encrypt(Pwd1);
				mp.stringParams.put("password",pwd1 );
				String pwd2 = ApiCore.encrypt(Pwd2);
				mp.stringParams.put("confirmPassword",pwd2);
				mp.stringParams.put("register", "android");
				String digestCode = getIntent().getStringExtra("digestCode");
				mp.stringParams.put("digestCode", digestCode);
				// The signature covers the same key/value pairs put into stringParams, given as
				// alternating key and value arguments; the ip value here comes from a second
				// getIpAddress call.
				String sign = ApiCore.sign("mobile", getIntent().getStringExtra("phone"),"ip", ZhudiSystemInfoUtil.getIpAddress(context, 1),
						"password",pwd1,"confirmPassword",pwd2,"register", "android","digestCode",digestCode);
				mp.stringParams.put("sign", sign);
				// Runs the request with UserParser; the result comes back through
				// parseResponseData or parseErrorData.
				processThread(mp, new UserParser());

			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			User user = (User) mp.messageInfo;
			// Only a non-null User advances the flow; finishing here means going back from step
			// four does not return to this screen.
			if(user != null){
				Bundle bundle = new Bundle();
				bundle.putString("token", user.getApiToken());
				startIntentBundleClass(bundle, RegisterFourActivity.class);
				finish();
			}
			
			
		}

	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// On error, messageInfo is read as an Integer code; codes other than the six listed add no
		// toast beyond what super.parseErrorData does.
		int error = (Integer) mp.messageInfo;
		if (mp.activityType == 0) {
			if (error == 1001) {
				ZhudiToastSingle.showToast(context, R.string.password_empty, false);

			} else if (error == 1002) {
				ZhudiToastSingle.showToast(context, R.string.newpassword_lenth, false);
			} else if (error == 1003) {
				ZhudiToastSingle.showToast(context, R.string.error_verification5, false);
			} else if (error == 1010) {
				ZhudiToastSingle.showToast(context, R.string.different, false);
			} else if (error == 1053) {
				ZhudiToastSingle.showToast(context, R.string.error_verification3, false);
			} else if (error == 1019) {
				ZhudiToastSingle.showToast(context, R.string.error_modify_cardpassword1019, false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		// Only activityType 0 has an endpoint; any other type yields null.
		if (mp.activityType == 0) {
			return "/user/register";
		}

		return null;
	}

}
