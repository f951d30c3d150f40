/*
 * Runs the first step of a login-password reset. It requests an SMS code of type "2" from
 * /user/sms and keeps the returned Code and its digestCode. On next, it compares the entered code
 * with that Code and then opens ForgetPasswordTwoActivity with the phone and digestCode. The
 * mobile field is prefilled with the masked number stored under user/hideMobile, and
 * getMobileInput swaps that back to the stored full number, so neither button needs the number
 * retyped. A status-0 SMS reply starts the 60-second TimeCount that locks the get button. The
 * activity also registers itself with MainApplication through addActivity.
 */
package com.velmefen.ypk.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 重置密码第一步---获取短信验证码
 */
public class ForgetPasswordActivity extends TemplateActivity implements View.OnClickListener {

	private Button btnSure, getCode;
	private Context context;
	private MessageParameter mp;
	private TimeCount time;
	private String phone;
	/**
	 * Holds the last SMS reply. It stays null until a reply arrives, and while null the next
	 * button rejects any entered code.
	 */
	private Code c;
	/**
	 * Server digest taken from the SMS reply and forwarded unchanged to step two; it is not
	 * checked here.
	 */
	private String digestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		MainApplication.getInstance().addActivity(this);
		context = this;
		time = new TimeCount(60000, 1000);
		initView();
		// Preloads the stored full mobile; each button click replaces it with the result of
		// getMobileInput.
		phone=ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "mobile");
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.forget_title);
		setText(R.id.etMobile, ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "hideMobile"));
		getCode = (Button) findViewById(R.id.btnGet);
		btnSure = (Button) findViewById(R.id.btnSure);
		getCode.setOnClickListener(this);
		btnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGet: // 获取短信验证码
			if (filterClick(null)) {
				phone = getMobileInput();
				if (ZhudiStrUtil.isEmpty(phone)) {
					ZhudiToastSingle.showToast(context, R.string.phone_empty2, false);
				} else if (!ZhudiStrUtil.isMobileNo(phone)) {
					ZhudiToastSingle.showToast(context, R.string.phone_error, false);
				} else {
					mp = new MessageParameter();
					mp.activityType = 0;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("mobile", phone);
					// Type "2" is sent instead of the "0" used when binding a phone. The sign
					// repeats the same pairs in the same order.
					mp.stringParams.put("type", "2");
					mp.stringParams.put("sign",ApiCore.sign("mobile", phone, "type", "2"));
					processThread(mp, new CodeParser());
				}
			}
			break;
		case R.id.btnSure: // 下一步
			if (filterClick(null)) {
				String code = getEditText(findViewById(R.id.etCode));
				phone=getMobileInput();
				if (ZhudiStrUtil.isEmpty(phone)) {
					ZhudiToastSingle.showToast(context, R.string.phone_empty2, false);
				} else if (ZhudiStrUtil.isEmpty(code)) {
					ZhudiToastSingle.showToast(context, R.string.no_verification, false);
				} else if (phone.length() != 11) {
					ZhudiToastSingle.showToast(context, R.string.phone_error, false);
				} else if (c != null && code.equals(c.getCode())) {
					Bundle bundle = new Bundle();
					bundle.putString("phoneNumber", phone);
					bundle.putString("digestCode", digestCode);
					startIntentBundleClass(bundle, ForgetPasswordTwoActivity.class);
				} else {
					ZhudiToastSingle.showToast(context, R.string.verification_error2, false);
				}
			}
			break;
		}
	}

	/**
	 * Returns the stored full number when the field still holds exactly the masked value, as with
	 * an untouched prefilled field. Any edit makes it return the typed text, and so does a null
	 * field or null stored mask.
	 */
	private String getMobileInput() {
		String input = getEditText(R.id.etMobile);
		String hidden = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "hideMobile");
		if (input != null && hidden != null && input.equals(hidden)) {
			return ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "mobile");
		}
		return input;
	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) { // 短信验证码返回
			c = (Code) mp.messageInfo;
			if (c != null) {
				digestCode = c.getDigestCode();
				// Status 0 starts the countdown, statuses 1 to 4 each map to their own message,
				// and a null Code also shows error_verification6.
				int codeNumber = c.getData();
				if (codeNumber == 0) {
					time.start();
					ZhudiToastSingle.showToast(context, R.string.code_success, false);
				} else if (codeNumber == 1) {
					ZhudiToastSingle.showToast(context, R.string.error_verification5, false);
				} else if (codeNumber == 2) {
					ZhudiToastSingle.showToast(context, R.string.error_verification3, false);
				} else if (codeNumber == 3) {
					ZhudiToastSingle.showToast(context, R.string.error_verification6, false);
				} else if (codeNumber == 4) {
					ZhudiToastSingle.showToast(context, R.string.error_verification8, false);
				}
			} else {
				ZhudiToastSingle.showToast(context, R.string.error_verification6, false);
			}
		} else if (mp.activityType == 1) {// 修改登录密码返回
			Boolean b = (Boolean) mp.messageInfo;
			if (b) {
				ZhudiToastSingle.showToast(context, R.string.success_change, false);
				finish();
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// messageInfo carries the error code here. Only tag 1 has mapped codes, so SMS request
		// errors get no toast from this method.
		int errCode = (Integer) mp.messageInfo;
		if (mp.activityType == 1) {
			if (errCode == 1004) {
				ZhudiToastSingle.showToast(context, R.string.error_forget1004, false);
			} else if (errCode == 1007) {
				ZhudiToastSingle.showToast(context, R.string.error_forget1007, false);
			} else if (errCode == 1001) {
				ZhudiToastSingle.showToast(context, R.string.password_empty, false);
			} else if (errCode == 1002) {
				ZhudiToastSingle.showToast(context, R.string.newpassword_lenth, false);
			} else if(errCode==9999){
				ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) { // 获取短信验证码
			return "/user/sms";
		} else if (mp.activityType == 1) { // 找回登录密码 --修改
			return "/user/findPwd";
		}
		return null;
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the button is re-enabled with the resend text.
			getCode.setText(getText(R.string.again_sendpwd));
			getCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程中显示
			getCode.setClickable(false);
			getCode.setText(millisUntilFinished / 1000 + getText(R.string.second).toString());
		}
	}

}
