/*
 * Second registration step: checks the SMS code sent to the phone passed from the first step, and
 * can resend that code. A 60-second TimeCount starts when the view is built and blocks the resend
 * button while it runs, showing the remaining seconds. activityType 0 submits the code with the
 * phone, and a true result forwards phone and digestCode to RegisterThreeActivity. activityType 1
 * resends the code, replaces the stored digestCode, and restarts the countdown when the send
 * succeeds. The submit button enables at six or more characters, while onClick requires exactly
 * six.
 */
package com.velmefen.ypk.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/** 用户注册第二步 */
public class RegisterSecondActivity extends TemplateActivity implements
		View.OnClickListener {
	private Context context;
	private Button btn, btnGetCode;
	private ZhudiEditTextDelete etCode;
	/**
	 * Both values come from the first step's intent extras. digestCode is replaced by each resend
	 * response and is what gets forwarded to the next step.
	 */
	private String digestCode,phone;
	private TimeCount time;
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_second);
		
		// 60000 ms counted in 1000 ms steps, so the resend button counts down through the seconds
		// of one minute.
		time = new TimeCount(60000, 1000);
		phone = getIntent().getStringExtra("phone");
		digestCode = getIntent().getStringExtra("digestCode");
		context = this;

		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelled before teardown so the timer stops updating the resend button once the
		// activity is destroyed.
		time.cancel();
		super.onDestroy();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));

		setText(R.id.tvTitle, R.string.register_title);
		
		btnGetCode = (Button) findViewById(R.id.btnGet);
		// Started at once because the first step has already sent a code, so resending is blocked
		// for the first minute.
		time.start();

		btn = (Button) findViewById(R.id.btn);
		btn.setClickable(false);

		etCode = (ZhudiEditTextDelete) findViewById(R.id.etCode);
		etCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() >= 6) {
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
		btn.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			if (filterClick(null)) {
				String code = getEditText(etCode);
				if(ZhudiStrUtil.isEmpty(code)){
					ZhudiToastSingle.showToast(context, R.string.register_input_code, false);
					break;
				}
				// Exactly six characters are required. The button enables at six or more, so a
				// seven-character entry reaches this check and is refused.
				if(code.length()!=6){
					ZhudiToastSingle.showToast(context, R.string.register_err_code, false);
					break;
				}
				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("mobile", phone);
				mp.stringParams.put("code", code);
				// The sign covers mobile and then code, the same pairs that are sent.
				mp.stringParams.put("sign", ApiCore.sign("mobile", phone, "code", code));
				processThread(mp, new BooleanParser());
			}
			break;
		case R.id.btnGet:
			if (filterClick(null)) {
				mp = new MessageParameter();
				mp.activityType = 1;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("mobile", phone);
				mp.stringParams.put("type", "1");
				mp.stringParams.put("sign", ApiCore.sign("mobile", phone, "type", "1"));
				processThread(mp, new CodeParser());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			Boolean b = (Boolean) mp.messageInfo;
			// False means the server did not accept the code; the user stays on this screen to
			// retry or resend.
			if (b) {
				Bundle bundle = new Bundle();
				bundle.putString("phone", phone);
				bundle.putString("digestCode", digestCode);
				startIntentBundleClass(bundle, RegisterThreeActivity.class);
				finish();
			} else {
				ZhudiToastSingle.showToast(context, R.string.verification_error2, false);
			}
		} else if (mp.activityType == 1) {
			Code c = (Code) mp.messageInfo;
			if (c != null) {
				int codeNumber = c.getData();
				// Taken from every non-null response before the data value is checked.
				digestCode = c.getDigestCode();
				if (codeNumber == 0) {
					// Restarting the same timer begins a fresh 60-second countdown.
					time.start();
					ZhudiToastSingle.showToast(context, R.string.code_success, false);
				} else if (codeNumber == 1) {
					ZhudiToastSingle.showToast(context, R.string.error_verification5, false);
				} else if (codeNumber == 2) {
					ZhudiToastSingle.showToast(context, R.string.error_verification3, false);
				} else if (codeNumber == 3) {
					ZhudiToastSingle.showToast(context, R.string.error_verification6, false);
				}
			} else {
				ZhudiToastSingle.showToast(context, R.string.error_send_fail, false);
			}
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Resend becomes clickable again only when the countdown ends.
			btnGetCode.setText(getText(R.string.again_sendpwd));
			btnGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetCode.setClickable(false);
			// Shows the whole seconds left, rounded down: with 42750 ms remaining it displays 42
			// followed by the seconds string.
			btnGetCode.setText(millisUntilFinished / 1000
					+ getText(R.string.second).toString());
		}
	}
	
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			 return "/user/checkMobileCode";//页面提交短信验证码
		} else if (mp.activityType == 1) {
			return "/user/sms";//发送短信
		}
		// Unknown activityType values get no path.
		return null;
	}
	
	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Only the resend adds its own message, and only for error 1041, after the base handling.
		if (mp.activityType == 1) {
			if (mp.messageInfo.toString().equals("1041")) {
				ZhudiToastSingle.showToast(context, R.string.error_verification7, false);
			}
		}
	}
}
