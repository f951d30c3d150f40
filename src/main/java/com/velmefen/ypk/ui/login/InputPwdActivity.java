/*
 * Sets the login password during phone-card registration: the user types a password twice, the
 * confirmation field's length decides whether the submit button is clickable, and a valid click
 * builds a MessageParameter with activityType 0. That request carries the mobile number and digest
 * code taken from the launching Intent, the device IP, both passwords encrypted by ApiCore and a
 * signature over those same pairs. prepareURL maps activityType 0 to /user/cardLoginStep3, and
 * parseResponseData and parseErrorData branch on the same activityType. On success the returned
 * API token is handed on in a Bundle to InputPayPwdActivity.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.LoginToken;
import com.velmefen.ypk.model.parser.LoginTokenParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiSystemInfoUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 用途：手机卡注册设置登录密码。
 */
public class InputPwdActivity extends TemplateActivity implements
		View.OnClickListener {

	private ZhudiEditTextDelete etPwd1, etPwd2;
	private Context context;
	private Button btn;
	/**
	 * Rebuilt on every valid submit and holds the outgoing request parameters.
	 */
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardloginpwd);
		context = this;
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		((TextView) findViewById(R.id.tvTitle))
				.setText(getText(R.string.login_setpwd));
		btn = (Button) findViewById(R.id.btn);
		// The submit button starts unclickable; only the etPwd2 watcher below changes this.
		btn.setClickable(false);
		etPwd1 = (ZhudiEditTextDelete) findViewById(R.id.etPassword);
		etPwd1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		etPwd2 = (ZhudiEditTextDelete) findViewById(R.id.etPasswordTwo);
		etPwd2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button state follows only the confirmation field's length: 5 characters keep
				// it grey and unclickable, 6 or more make it white and clickable, whatever etPwd1
				// holds.
				if (s.length() >= 6) {
					btn.setBackgroundResource(R.drawable.btn_selector_white);
					btn.setTextColor(getResources().getColor(
							R.color.gray_hint));
					btn.setClickable(true);
				} else {
					btn.setBackgroundResource(R.drawable.ic_btn_hui);
					btn.setTextColor(getResources().getColor(
							R.color.white));
					btn.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// When filterClick returns false, the click is ignored and nothing is validated or
			// sent.
			if (filterClick(null)) {
				String Pwd1 = getEditText(etPwd1);
				String Pwd2 = getEditText(etPwd2);
				// 判断密码是否为空及两次输入是否相等
				if (ZhudiStrUtil.isEmpty(Pwd1)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_empty, false);
				} else if (ZhudiStrUtil.isEmpty(Pwd2)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_empty, false);
				} else if (!Pwd1.equals(Pwd2)) {
					ZhudiToastSingle.showToast(context,
							R.string.register_input_password_same, false);
				} else if (ZhudiStrUtil.isEmpty(Pwd1)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_empty, false);
				} else if (ZhudiStrUtil.isEmpty(Pwd2)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_empty, false);
				} else if (!Pwd1.equals(Pwd2)) {
					ZhudiToastSingle.showToast(context,
							R.string.register_input_password_same, false);
				} else {
					mp = new MessageParameter();
					// activityType 0 is the key that prepareURL and both parse methods use to
					// recognise this request.
					mp.activityType = 0;
					mp.stringParams = new HashMap<String, String>();
					// The phone comes from the "phone" Intent extra; if the extra is missing,
					// getStringExtra returns null and null is stored.
					mp.stringParams.put("mobile", getIntent()
							.getStringExtra("phone"));
					mp.stringParams.put("ip",
							ZhudiSystemInfoUtil.getIpAddress(context, 1));
					// Only the encrypted forms are posted, and these same encrypted strings go
					// into the signature, so the signed values match the sent ones.
					String pwd1 = ApiCore.encrypt(Pwd1);
					mp.stringParams.put("password", pwd1);
					String pwd2 = ApiCore.encrypt(Pwd2);
					mp.stringParams.put("confirmPassword", pwd2);
					mp.stringParams.put("register", "android");
					String digestCode = getIntent()
							.getStringExtra("digestCode");
					mp.stringParams.put("digestCode", digestCode);
					// sign takes alternating key/value arguments covering the same set of
					// parameters that is posted; the IP is looked up again here with the same
					// arguments.
					mp.stringParams.put(
							"sign",
							ApiCore.sign("mobile", getIntent().getStringExtra(
									"phone"),
									"ip",
									ZhudiSystemInfoUtil.getIpAddress(context,
											1), "password", pwd1,
									"confirmPassword", pwd2, "register",
									"android", "digestCode", digestCode));
					// The LoginTokenParser result comes back as mp.messageInfo in
					// parseResponseData.
					processThread(mp, new LoginTokenParser());
				}
			}
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			LoginToken loginToken = (LoginToken) mp.messageInfo;
			// A null token leaves the user on this screen and shows no message.
			if (loginToken != null) {
				Bundle bundle = new Bundle();
				bundle.putString("token", loginToken.getApiToken());
				startIntentBundleClass(bundle, InputPayPwdActivity.class);
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// The error path casts messageInfo to Integer and unboxes it before checking activityType,
		// so it must hold a non-null Integer.
		int errCode = (Integer) mp.messageInfo;
		if (mp.activityType == 0) {
			// Each listed server code maps to its own toast; any other code shows nothing beyond
			// what super.parseErrorData does.
			if (errCode == 1003) {
				ZhudiToastSingle.showToast(context,
						R.string.error_verification5, false);
			} else if (errCode == 1044) {
				ZhudiToastSingle.showToast(context,
						R.string.error_binding21, false);
			} else if (errCode == 1045) {
				ZhudiToastSingle.showToast(context,
						R.string.error_binding4, false);
			} else if (errCode == 1004) {
				ZhudiToastSingle.showToast(context,
						R.string.error_dt1004, false);
			} else if (errCode == 1046) {
				ZhudiToastSingle.showToast(context,
						R.string.mycard_binding_issuccess_failure,
						false);
			} else if (errCode == 1101) {
				ZhudiToastSingle.showToast(context,
						R.string.error_binding2, false);
			} else if (errCode == 1102) {
				ZhudiToastSingle.showToast(context,
						R.string.login_way_error, false);
			} else if (errCode == 9999) {
				ZhudiToastSingle.showToast(context, R.string.error_code9999,
						false);
			} else if (errCode == 1118) {
				ZhudiToastSingle.showToast(context,
						R.string.error1118, false);
			}else if (errCode == 1118) {
				ZhudiToastSingle.showToast(context,
						R.string.error1118, false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		// Any activityType other than 0 yields a null path.
		return mp.activityType == 0 ? "/user/cardLoginStep3" : null;
	}

}
