/*
 * Runs the first step of a card application: the user requests an SMS verification code for a
 * mobile number, then submits that number with the received code. Requesting builds signed
 * parameters and hands them to processThread, which takes its path from prepareURL and returns the
 * parsed Code to parseResponseData. That callback keeps the code, its digest and the number it was
 * sent to, and on success starts a 60-second countdown that locks the request button. Submitting
 * checks the typed code and number against those stored values before passing the number and
 * digest on to BanCarSecondActivity.
 */
package com.velmefen.ypk.ui.card;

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
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class BanCarFirstActivity extends TemplateActivity implements
		View.OnClickListener {
	private Context context;
	private Button btnSure, getCode;// 提交，获取验证码
	private MessageParameter mp;
	private Code codeInfo;// 验证码对像
	private TimeCount time;
	private String digestCode, phone;// 摘要码,电话号码
	private String codePhone;// 验证码对应的电话号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bancar_first);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
		// 60000 ms in total with 1000 ms ticks, so the button counts down from about 59 seconds;
		// it is created here but started only after a successful send.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks do not keep updating the button of a destroyed
		// screen.
		time.cancel();
		super.onDestroy();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.bancar);
		findViewById(R.id.btnGet).setOnClickListener(this);
		findViewById(R.id.btnSure).setOnClickListener(this);
		getCode = (Button) findViewById(R.id.btnGet);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure:
			String code = getEditText(findViewById(R.id.etCode));
			phone = getEditText(R.id.etMobile);
			if (ZhudiStrUtil.isEmpty(phone)) {
				ZhudiToastSingle.showToast(context, R.string.phone_empty2,
						false);
			} else if (ZhudiStrUtil.isEmpty(code)) {
				ZhudiToastSingle.showToast(context, R.string.no_verification,
						false);
			} else if (phone.length() != 11) {
				ZhudiToastSingle.showToast(context, R.string.phone_error, false);
			} else if (codeInfo == null || !phone.equals(codePhone)
					|| !code.equals(codeInfo.getCode())) {
				ZhudiToastSingle.showToast(context,
						R.string.verification_error2, false);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("phoneNumber", phone);
				bundle.putString("digestCode", digestCode);
				startIntentBundleClass(bundle, BanCarSecondActivity.class);
			}
			break;
		case R.id.btnGet:
			phone = getEditText(R.id.etMobile);
			if (ZhudiStrUtil.isEmpty(phone)) {
				ZhudiToastSingle.showToast(context, R.string.phone_empty2,
						false);
			} else if (!ZhudiStrUtil.isMobileNo(phone)) {
				ZhudiToastSingle.showToast(context, R.string.phone_error, false);
			} else {
				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("mobile", phone);
				// The same key-value pairs go to ApiCore.sign, so the signature covers exactly the
				// values sent.
				mp.stringParams.put("type", "0");
				mp.stringParams.put(
						"sign",
						ApiCore.sign("mobile", phone, "type", "0"));
				processThread(mp, new CodeParser());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Runs after the base error handling and adds a specific toast only for error 1041.
		if ((Integer) mp.messageInfo == 1041)
			ZhudiToastSingle.showToast(this, R.string.error_verification7,
					false);
	}

	@Override
	protected void parseResponseData(MessageParameter mp)
			throws JSONException {
		if (mp.activityType == 0) {
			codeInfo = (Code) mp.messageInfo;
			if (codeInfo != null) {
				digestCode = codeInfo.getDigestCode();
				// Taken from the request parameters rather than the response, so the number
				// recorded is the one the code was sent to.
				codePhone = mp.stringParams.get("mobile");
				int codeNumber = codeInfo.getData();
				// Only 0 starts the countdown; 1 to 4 each show their own error toast, and any
				// other value shows nothing.
				if (codeNumber == 0) {
					time.start();
					ZhudiToastSingle.showToast(context, R.string.code_success,
							false);
				} else if (codeNumber == 1)
					ZhudiToastSingle.showToast(context,
							R.string.error_verification5, false);
				else if (codeNumber == 2)
					ZhudiToastSingle.showToast(context,
							R.string.error_verification3, false);
				else if (codeNumber == 3)
					ZhudiToastSingle.showToast(context,
							R.string.error_verification6, false);
				else if (codeNumber == 4)
					ZhudiToastSingle.showToast(context,
							R.string.error_verification8, false);
			} else
				ZhudiToastSingle.showToast(context,
						R.string.error_verification6, false);
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCode.setText(getText(R.string.again_sendpwd));
			getCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCode.setClickable(false);
			// For example, 42500 ms remaining gives 42 by integer division, followed by the
			// seconds label.
			getCode.setText(millisUntilFinished / 1000
					+ getText(R.string.second).toString());
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String str = null;
		if (mp.activityType == 0)
			str = "/user/sms";
		return str;
	}
}
