/*
 * Binds a phone number in two requests: the get-code link sends mobile and type "0" to /user/sms,
 * and the next button sends mobile and a six-digit code to /user/cardLoginStep2. Each request is a
 * MessageParameter whose activityType (0 or 1) is the tag that prepareURL uses to pick the path,
 * and that parseResponseData and parseErrorData use to pick a branch. A code reply with status 0
 * starts a 60-second TimeCount that locks the get-code link. The boolean bind reply decides which
 * card-login password screen opens next; both screens receive the incoming cardNum extra and the
 * phone.
 */
package com.velmefen.ypk.ui.pwd;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.ui.login.CardLoginChoosePwdActivity;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.login.CardLoginPwdActivity;
import com.velmefen.ypk.view.Dialog;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class BandingTelActivity extends TemplateActivity implements View.OnClickListener {

	private TextView btnGet;
	private Button btnNext;
	private ZhudiEditTextDelete etPhone, etCode;
	/**
	 * phone is overwritten on each click that reads the field, and the value it holds when the
	 * bind reply arrives is what gets forwarded to the next screen.
	 */
	private String phone, code;

	private Context context;
	/**
	 * Resend lock of 60000 ms in 1000 ms steps; it is created once in onCreate and only started
	 * when the server reports that a code was sent.
	 */
	private TimeCount time;
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bandingtel);
		context = this;
		time = new TimeCount(60000, 1000);
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		setText(R.id.tvTitle, R.string.person_information_binding);
		btnGet = (TextView) findViewById(R.id.tvGetcode);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnGet.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		etPhone = (ZhudiEditTextDelete) findViewById(R.id.etUsername);
		etCode = (ZhudiEditTextDelete) findViewById(R.id.etPwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext: // 下一步
			// Checks run in the order empty phone, empty code, phone format, code length, so only
			// the first failing rule shows a toast. For example, a valid phone with code "12345"
			// reaches the last check and shows code_wronglenth.
			if (filterClick(null)) {
				phone = getEditText(etPhone);
				code = getEditText(etCode);
				if (ZhudiStrUtil.isEmpty(phone)) {
					ZhudiToastSingle.showToast(context, R.string.person_phone_change_phone_hint, false);
				} else if (ZhudiStrUtil.isEmpty(code)) {
					ZhudiToastSingle.showToast(context, R.string.code_full, false);
				} else if (!ZhudiStrUtil.isMobileNo(phone)) {
					ZhudiToastSingle.showToast(context, R.string.phone_error, false);
				} else if (code.length() != 6) {
					ZhudiToastSingle.showToast(context, R.string.code_wronglenth, false);
				} else {
					mp = new MessageParameter();
					mp.activityType = 1;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("mobile", phone);
					mp.stringParams.put("code", code);
					// The sign is built from the same key/value pairs that are sent, in the order
					// mobile then code, so the parameters and the sign must change together.
					mp.stringParams.put("sign", ApiCore.sign("mobile", phone, "code", code));
					processThread(mp, new BooleanParser());
				}
			}
			break;
		case R.id.tvGetcode: // 获取验证码
			if (filterClick(null)) {
				phone = getEditText(etPhone);
				if (ZhudiStrUtil.isEmpty(phone)) {
					ZhudiToastSingle.showToast(context, R.string.person_phone_change_phone_hint, false);
				} else if (!ZhudiStrUtil.isMobileNo(phone)) {
					ZhudiToastSingle.showToast(context, R.string.phone_error, false);
				} else {
					mp = new MessageParameter();
					// Tag 0 routes this request to /user/sms and to the code branch of both parse
					// methods; tag 1 is the bind request.
					mp.activityType = 0;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("mobile", phone);
					mp.stringParams.put("type", "0");
					mp.stringParams.put("sign", ApiCore.sign("mobile", phone, "type", "0"));
					processThread(mp, new CodeParser());
				}
			}
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {// 获取验证码返回结果
			Code c = (Code) mp.messageInfo;
			if (c != null) {
				// Status 0 means the code was sent and starts the countdown; 1, 2 and 3 each show
				// their own message. Any other status, or a null Code, shows nothing.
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
				}
			}
		} else if (mp.activityType == 1) {
			Boolean b = (Boolean) mp.messageInfo;
			// On true, the user confirms before CardLoginChoosePwdActivity opens, and cancel
			// leaves them here. On false, the dialog is skipped and CardLoginPwdActivity opens.
			// Both paths pass cardNum from this activity's own intent and finish this screen.
			if (b) {
				Dialog.Confirm(context, R.string.dialog_wenxin_title, R.string.mycard_prove_btn_sure_tishi, R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//跳转到设置支付密码页面
						Bundle bundle=new Bundle();
						bundle.putString("cardNum", getIntent().getStringExtra("cardNum"));
						bundle.putString("phone", phone);
						startIntentBundleClass(bundle, CardLoginChoosePwdActivity.class);
						finish();
					}
				},R.string.dialog_cancel, null);
			} else {
				Bundle bundle=new Bundle();
				bundle.putString("cardNum", getIntent().getStringExtra("cardNum"));
				bundle.putString("phone", phone);
				startIntentBundleClass(bundle, CardLoginPwdActivity.class);
				finish();
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// messageInfo carries the numeric error code on this path. Only the codes listed for each
		// tag get a specific toast; any other code gets no toast from this method.
		int errCode = (Integer) mp.messageInfo;
		if (mp.activityType == 0) {
			if (errCode == 1041) {
				ZhudiToastSingle.showToast(context, R.string.error_verification1041, false);
			}
		} else if (mp.activityType == 1) {
			if (errCode == 1003) {
				ZhudiToastSingle.showToast(context, R.string.error_verification5, false);
			} else if (errCode == 1044) {
				ZhudiToastSingle.showToast(context, R.string.error_binding21, false);
			} else if (errCode == 1045) {
				ZhudiToastSingle.showToast(context, R.string.error_binding4, false);
			} else if (errCode == 1004) {
				ZhudiToastSingle.showToast(context, R.string.error_dt1004, false);
			} else if (errCode == 1046) {
				ZhudiToastSingle.showToast(context, R.string.mycard_binding_issuccess_failure, false);
			} else if (errCode == 1101) {
				ZhudiToastSingle.showToast(context, R.string.error_binding2, false);
			} else if (errCode == 1102) {
				ZhudiToastSingle.showToast(context, R.string.login_way_error, false);
			} else if (errCode == 9999) {
				ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			return "/user/sms";
		} else if (mp.activityType == 1) {
			return "/user/cardLoginStep2";
		}
		// Any tag other than 0 or 1 yields no path.
		return null;
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later onTick and onFinish calls from updating btnGet after the activity
		// is destroyed.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Once the 60 seconds run out, the link gets its resend label back and becomes
			// clickable again.
			btnGet.setText(R.string.register_getocdeagain);
			btnGet.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程中显示
			// Whole seconds left come from integer division: 59400 ms shows 59 followed by the
			// second string. The link is set unclickable on every tick.
			btnGet.setText(millisUntilFinished / 1000 + getText(R.string.second).toString());
			btnGet.setClickable(false);
		}
	}

}
