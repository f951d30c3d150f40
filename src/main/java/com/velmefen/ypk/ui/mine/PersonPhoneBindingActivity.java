/*
 * Changes the account's bound phone number in two requests that share one MessageParameter field.
 * btnGet validates the new number and asks "/user/sms" for a code (activityType 0). btnSure sends
 * the code, the new and old numbers and digestCode to "/user/editMobile" (activityType 1). The
 * base class routes each reply to parseResponseData or parseErrorData, where the branch again
 * depends on activityType. A successful change stores the new number and its masked form in the
 * "user" preferences and closes the screen, and TimeCount locks the code button for a minute after
 * each successful send.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 修改绑定手机界面
 */
public class PersonPhoneBindingActivity extends TemplateActivity implements
		View.OnClickListener {

	private Context context;
	private Button btnCode, btnSure;
	/**
	 * Hold the last values read from the inputs; phone is reassigned from the request params once
	 * a change succeeds.
	 */
	private String code, phone;

	private TimeCount time;
	/**
	 * Taken from the "mobile" intent extra, so the caller must supply it: both click branches call
	 * equals on it.
	 */
	private String oldPhone;

	private MessageParameter mp;
	/**
	 * Comes from the "digestCode" extra and is forwarded unchanged, and signed, with the change
	 * request.
	 */
	private String digestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_binding_phone);
		context = this;
		// 60000 ms in total with 1000 ms ticks, so the button label counts down roughly from 60 to
		// 1.
		time = new TimeCount(60000, 1000);
		oldPhone = getIntent().getStringExtra("mobile");
		digestCode = getIntent().getStringExtra("digestCode");

		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		TextView tvTitle = ((TextView) findViewById(R.id.tvTitle));
		tvTitle.setText(getText(R.string.person_phone_bing_title));

		btnCode = (Button) findViewById(R.id.btnGet);
		btnSure = (Button) findViewById(R.id.btnSure);
		btnCode.setOnClickListener(this);
		btnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure:
			// The checks run in order (empty number, bad format, empty code, same as the old
			// number); the first one that fails shows its toast, and a request is sent only when
			// all pass.
			if (filterClick(null)) {
				phone = getEditText(R.id.etMobile);
				code = getEditText(R.id.etCode);
				if (ZhudiStrUtil.isEmpty(phone)) {
					ZhudiToastSingle.showToast(context, R.string.phone_empty2,
							false);
				} else if (!ZhudiStrUtil.isMobileNo(phone)) {
					ZhudiToastSingle.showToast(context, R.string.phone_error,
							false);
				} else if (ZhudiStrUtil.isEmpty(code)) {
					ZhudiToastSingle.showToast(context,
							R.string.verification_error, false);
				} else if (oldPhone.equals(phone)) {
					// 未绑定前手机号
					ZhudiToastSingle.showToast(context,
							R.string.no_save_phone_error, false);
				} else {
					mp = new MessageParameter();
					mp.activityType = 1;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("code", code);
					mp.stringParams.put("mobile", phone);
					mp.stringParams.put("oldMobile", oldPhone);
					mp.stringParams.put("digestCode", digestCode);
					// The signature is computed from the same four pairs put into stringParams, so
					// any field added or changed here must be changed in both places.
					mp.stringParams.put("sign", ApiCore.sign("mobile", phone,
							"code", code, "oldMobile", oldPhone, "digestCode",
							digestCode));
					// Only the change request passes the stored token; the code request is sent
					// without it.
					processThread(
							mp,
							new BooleanParser(),
							ZhudiSharedPreferenceUtil.getSharedPreferences(
									context, "user", "token"));
				}
			}
			break;
		case R.id.btnGet:
			// Repeats the number checks of btnSure without looking at the code field; "type" is
			// sent as "0" and is covered by the signature.
			phone = getEditText(R.id.etMobile);
			if (ZhudiStrUtil.isEmpty(phone)) {
				ZhudiToastSingle.showToast(context, R.string.phone_empty2,
						false);
			} else if (!ZhudiStrUtil.isMobileNo(phone)) {
				ZhudiToastSingle.showToast(context, R.string.phone_error, false);
			} else if (oldPhone.equals(phone)) {
				// 未绑定前手机号

				ZhudiToastSingle.showToast(context, R.string.no_save_phone_error, false);
			} else {
				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("mobile", phone);
				mp.stringParams.put("type", "0");
				mp.stringParams.put("sign",
						ApiCore.sign("mobile", phone, "type", "0"));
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
			Code c = (Code) mp.messageInfo;
			if (c != null) {
				// Values 0 to 4 each map to a toast, and any other value shows nothing. A null
				// Code shows the same message as value 3.
				int codeNumber = c.getData();
				if (codeNumber == 0) {
					// The countdown starts only after a confirmed send, so a failed request leaves
					// the button usable.
					time.start();
					// 发送成功
					ZhudiToastSingle.showToast(context,
							R.string.code_success, false);
				} else if (codeNumber == 1) {
					ZhudiToastSingle.showToast(context,
							R.string.error_verification5, false);
				} else if (codeNumber == 2) {
					ZhudiToastSingle.showToast(context,
							R.string.error_verification3, false);
				} else if (codeNumber == 3) {
					ZhudiToastSingle.showToast(context,
							R.string.error_verification6, false);
				} else if (codeNumber == 4) {
					ZhudiToastSingle.showToast(context,
							R.string.error_verification8, false);
				}
			} else {
				ZhudiToastSingle.showToast(context,
						R.string.error_verification6, false);
			}
		} else if (mp.activityType == 1) {
			boolean flag = (Boolean) mp.messageInfo;
			if (flag) {
				ZhudiToastSingle.showToast(context,
						R.string.success_change, false);
				// The saved number is read back from the request params rather than the edit text,
				// so typing after the tap does not change what is stored.
				phone = mp.stringParams.get("mobile");

				// 修改本地存储的手机号
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user",
						"mobile", phone);
				// Masking keeps the first three characters and everything from index 7 on; for
				// example, "12345678901" becomes "123****8901".
				ZhudiSharedPreferenceUtil.setSharedPreferences(
						context,
						"user",
						"hideMobile",
						phone.substring(0, 3) + "****"
								+ phone.substring(7, phone.length()));
				finish();
			} else {
				ZhudiToastSingle.showToast(context, R.string.success_fail,
						false);
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		// The base handling runs first; after that, messageInfo holds the Integer error code. Type
		// 0 adds a toast only for 1041, type 1 adds one for four codes, and any other code gets no
		// extra message.
		super.parseErrorData(mp);
		int code = (Integer) mp.messageInfo;
		if (mp.activityType == 0) {
			if (code == 1041) {
				// 已发送
				ZhudiToastSingle.showToast(context,
						R.string.error_verification7, false);
			} 
		} else if (mp.activityType == 1) {
			switch (code) {
			case 1003:
				ZhudiToastSingle
						.showToast(context, R.string.error_binding_format,
								false);
				break;
			case 1004:
				ZhudiToastSingle.showToast(context, R.string.error_binding9,
						false);
				break;
			case 1052:
				ZhudiToastSingle.showToast(context,
						R.string.error_binding_no_phone, false);
				break;
			case 1053:
				ZhudiToastSingle.showToast(context, R.string.error_binding25,
						false);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		// Type 0 asks for a code and type 1 submits the change; any other type returns null.
		if (mp.activityType == 0) {
			return "/user/sms";
		} else if (mp.activityType == 1) {
			return "/user/editMobile";
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from touching btnCode once the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * 读秒效果
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the retry text and re-enables the button when the countdown ends.
			btnCode.setText(getText(R.string.again_sendpwd));
			btnCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabled on every tick so the button cannot be tapped again during the countdown;
			// the label shows whole seconds left.
			btnCode.setClickable(false);
			btnCode.setText(millisUntilFinished / 1000
					+ getText(R.string.second).toString());
		}
	}
}
