/*
 * First step of changing the phone number: it checks that the user still controls the current
 * number. The full number comes from the "user" preferences, and only the masked one is shown. The
 * code button sends type 0 to /user/sms. Success keeps the digest and starts a 60-second countdown
 * that blocks the button. Next sends type 1 with the typed code to /user/checkMobileCode. A true
 * reply opens PersonPhoneBindingActivity with the number and digest, then closes this page.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 个人手机号变更
 * 
 */
public class PersonPhoneChangeActivity extends TemplateActivity implements View.OnClickListener {
	private Button btnCode, btnNext;
	private MessageParameter mp;
	private TimeCount time;
	private Context context;
	private String mobile, code, digestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_change_phone);
		context = this;
		// Counts down from 60 000 ms and ticks every 1000 ms, which gives about 60 updates to the
		// button label.
		time = new TimeCount(60 * 1000, 1000);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from writing to the button after the page is gone.
		time.cancel();
		super.onDestroy();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.person_phone_change_title);
		String hideMobile = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "hideMobile");
		setText(R.id.tePhone, hideMobile);
		// The unmasked number is what both requests send and what is passed to the next screen.
		mobile = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "mobile");
		btnCode = (Button) findViewById(R.id.btnGet);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			// The code check only runs when filterClick(null) returns true.
			if (filterClick(null)) {
				code = ((ZhudiEditTextDelete) findViewById(R.id.etCode)).getText().toString();
				// An empty code is rejected locally, and no request is made.
				if (ZhudiStrUtil.isEmpty(code)) {
					ZhudiToastSingle.showToast(context, R.string.code_empty, false);
					return;
				}
				// 发请求
				mp = new MessageParameter();
				mp.activityType = 1;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("mobile", mobile);
				mp.stringParams.put("code", code);
				mp.stringParams.put("sign", ApiCore.sign("mobile",mobile,"code",code));
				processThread(mp, new BooleanParser());
			}
			break;
		// Repeat requests are blocked only while the button is unclickable, which onTick sets.
		case R.id.btnGet:
			// 发请求获取验证码
			mp = new MessageParameter();
			mp.activityType = 0;
			mp.stringParams = new HashMap<String, String>();
			mp.stringParams.put("mobile", mobile);
			mp.stringParams.put("type", "0");
			mp.stringParams.put("sign", ApiCore.sign("mobile",mobile,"type","0"));
			processThread(mp, new CodeParser());
			break;
		default:
			break;
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			return "/user/sms";
		} else if (mp.activityType == 1) {
			return "/user/checkMobileCode";
		}
		return null;
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			Code codeResult = (Code) mp.messageInfo;
			if (codeResult != null) {
				int codeNumber = codeResult.getData();
				if (codeNumber == 0) {// 成功
					// The digest is kept so it can be forwarded to the next screen once the code
					// is verified.
					digestCode = codeResult.getDigestCode();
					time.start();
					ZhudiToastSingle.showToast(context, R.string.code_success, false);
				} else if (codeNumber == 1) {
					ZhudiToastSingle.showToast(context, R.string.error_verification5, false);
				} else if (codeNumber == 2) {
					ZhudiToastSingle.showToast(context, R.string.error_verification3, false);
				} else if (codeNumber == 3) {
					ZhudiToastSingle.showToast(context, R.string.error_verification6, false);
				}

			}
		} else if (mp.activityType == 1) {
			// BooleanParser was used for this request, so the payload unboxes to a boolean.
			boolean result = (Boolean) mp.messageInfo;
			if (result) {
				Bundle bundle = new Bundle();
				bundle.putString("mobile", mobile);
				bundle.putString("digestCode", digestCode);
				startIntentBundleClass(bundle, PersonPhoneBindingActivity.class);
				finish();
			} else {
				ZhudiToastSingle.showToast(context, R.string.error_binding_phone_code, false);
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		if (mp.activityType == 0) {
			// Only error 1041 gets a screen-specific toast for the code request; other errors get
			// only the base handling.
			if (mp.messageInfo.toString().equals("1041")) {
				ZhudiToastSingle.showToast(context, R.string.error_verification7, false);
			}
		}
	}

	/**
	 * Countdown for the code button. Each tick disables the button and shows the remaining
	 * seconds, and finishing re-enables it with the resend text.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnCode.setText(getText(R.string.again_sendpwd));
			btnCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnCode.setClickable(false);
			// Integer division truncates the time left. For example, 59 500 ms shows 59 followed
			// by the "second" string.
			btnCode.setText(millisUntilFinished / 1000 + getText(R.string.second).toString());
		}
	}
}
