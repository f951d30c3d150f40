/*
 * Binds a phone number to an existing account through requests keyed by activityType. Type 0 asks
 * /user/sms for a verification code, type 1 posts the phone and code to /user/editOldUserMobile
 * with the account's API token, and type 2, started only after type 1 returns true, loads the
 * profile from /user/person. The profile is written to the "user" shared preferences and a JPush
 * tag built from the token is set through mHandler; then MainApplication's exit is called and this
 * screen finishes. A 60-second TimeCount, started when the code request succeeds, locks and
 * relabels the get-code button while it runs and is cancelled in onDestroy.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.LoginToken;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiDebugLog;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * 用途：老用户绑定手机号。
 */
public class PersonPhoneBindingOldUserActivity extends TemplateActivity
		implements View.OnClickListener {

	private Button btnSure, btnCode;
	/**
	 * Both are overwritten from the input fields on every click.
	 */
	private String code, phone;
	private Context context;
	/**
	 * Taken from the "result" extra; its API token authenticates requests 1 and 2.
	 */
	private LoginToken loginToken;
	private MessageParameter mp;
	private TimeCount time;

	private static final int MSG_SET_TAGS = 1002;
	private static final int MSG_SET_ALIAS = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_binding_phone);
		context = this;
		// Counts down 60000 ms in 1000 ms steps; each tick shows the whole seconds left.
		time = new TimeCount(60000, 1000);
		loginToken = (LoginToken) getIntent().getSerializableExtra("result");
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops later ticks or onFinish from updating btnCode after the activity
		// is destroyed.
		time.cancel();
		super.onDestroy();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		((TextView) findViewById(R.id.tvTitle))
				.setText(getText(R.string.person_phone_bing_title));
		btnCode = (Button) findViewById(R.id.btnGet);
		btnSure = (Button) findViewById(R.id.btnSure);
		btnCode.setOnClickListener(this);
		btnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGet:
			phone = ((ZhudiEditTextDelete) findViewById(R.id.etMobile)).getText()
					.toString();
			if (ZhudiStrUtil.isEmpty(phone)) {
				ZhudiToastSingle.showToast(context, R.string.phone_empty2,
						false);
			} else if (getEditText(findViewById(R.id.etMobile)).length() != 11) {
				ZhudiToastSingle.showToast(context, R.string.phone_error,
						false);
			} else {
				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("mobile", phone);
				// type is fixed at "1" and is included in the signature together with the mobile
				// number.
				mp.stringParams.put("type", "1");
				mp.stringParams.put("sign", ApiCore.sign("mobile", phone,
						"type", "1"));
				processThread(mp, new CodeParser());
			}
			break;
		case R.id.btnSure:
			// Only the confirm button is gated by filterClick; the get-code button relies on the
			// countdown lock instead.
			if (filterClick(null)) {
				phone = ((ZhudiEditTextDelete) findViewById(R.id.etMobile)).getText()
						.toString();
				code = ((ZhudiEditTextDelete) findViewById(R.id.etCode)).getText()
						.toString();
				if (ZhudiStrUtil.isEmpty(phone)) {
					ZhudiToastSingle.showToast(context, R.string.phone_empty2,
							false);
				} else if (!ZhudiStrUtil.isMobileNo(phone)) {
					ZhudiToastSingle.showToast(context, R.string.phone_error,
							false);
				} else if (ZhudiStrUtil.isEmpty(code)) {
					ZhudiToastSingle.showToast(context, R.string.verification_error,
							false);
				} else {
					mp = new MessageParameter();
					mp.activityType = 1;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("code", code);
					mp.stringParams.put("mobile", phone);
					mp.stringParams.put("sign", ApiCore.sign("mobile", phone,
							"code", code));
					processThread(mp, new BooleanParser(),
							loginToken.getApiToken());
				}
			}
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			Code c = (Code) mp.messageInfo;
			if (c != null) {
				int codeNumber = c.getData();
				// A returned Code carries a data value. Only 0 starts the countdown; 1, 2 and 3
				// each show a different error toast; any other value shows nothing. A null Code
				// shows error_verification6.
				if (codeNumber == 0) {
					time.start();
					ZhudiToastSingle.showToast(context, R.string.code_success,
							false);
				} else if (codeNumber == 1) {
					ZhudiToastSingle.showToast(context,
							R.string.error_verification5, false);
				} else if (codeNumber == 2) {
					ZhudiToastSingle.showToast(context,
							R.string.error_verification3, false);
				} else if (codeNumber == 3) {
					ZhudiToastSingle.showToast(context,
							R.string.error_verification6, false);
				}
			} else {
				ZhudiToastSingle.showToast(context,
						R.string.error_verification6, false);
			}
		} else if (mp.activityType == 1) {
			Boolean b = (Boolean) mp.messageInfo;
			if (b) {
				// A true result chains request 2 using a fresh MessageParameter that has no
				// stringParams set.
				MessageParameter mp1 = new MessageParameter();
				mp1.activityType = 2;
				processThread(mp1, new UserParser(), loginToken.getApiToken());
			} else {
				ZhudiToastSingle.showToast(context, R.string.success_fail,
						false);
			}
		} else if (mp.activityType == 2) {
			User user = (User) mp.messageInfo;
			if (user != null) {
				Set<String> tagSet = new LinkedHashSet<String>();
				// The tag uses the token's text before the first '-'. For example, "abc-def" gives
				// "loginuserabc", and a token with no '-' uses the whole token.
				String[] arr = user.getApiToken().split("-");
				tagSet.add("loginuser" + arr[0]);
				// The tag set is posted to mHandler, which makes the JPush call when the message
				// is handled.
				mHandler.sendMessage(
						mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user",
						"token", user.getApiToken());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user",
						"username", user.getUsername());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user",
						"money", user.getBalance());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user",
						"mobile", user.getMobile());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user",
						"hideMobile", user.getHideMobile());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user",
						"cardCount", user.getCardCount());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user",
						"preLogo", user.getPreLogo());
				MainApplication.getInstance().exit();
				finish();
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// messageInfo must be a non-null Integer, and the codes it can hold are checked separately
		// for each activityType.
		int code = (Integer) mp.messageInfo;
		if (mp.activityType == 0) {
			if (code == 1041) {
				ZhudiToastSingle.showToast(context,
						R.string.error_verification7, false);
			}
		} else if (mp.activityType == 1) {
			// Codes not listed here show only what super.parseErrorData shows.
			switch (code) {
			case 1003:
				ZhudiToastSingle.showToast(context,
						R.string.error_binding_format, false);
				break;
			case 1004:
				ZhudiToastSingle.showToast(context,
						R.string.error_binding9, false);
				break;
			case 1052:
				ZhudiToastSingle.showToast(context,
						R.string.error_binding_no_phone, false);
				break;
			case 1053:
				ZhudiToastSingle.showToast(context,
						R.string.error_binding25, false);
				break;
			case 1059:
				ZhudiToastSingle.showToast(context,
						R.string.error_binding1059, false);
				break;
			}
		} else if (mp.activityType == 2) {
			if (code == 1005) {
				ZhudiToastSingle.showToast(context, R.string.over_time,
						false);
			} else if (code == 1007) {
				ZhudiToastSingle.showToast(context,
						R.string.error_binding1, false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		// Maps 0, 1 and 2 to their endpoint paths; any other value yields null.
		return mp.activityType == 0 ? "/user/sms"
				: mp.activityType == 1 ? "/user/editOldUserMobile"
						: mp.activityType == 2 ? "/user/person" : null;
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button is clickable again and shows the resend text.
			btnCode.setText(getText(R.string.again_sendpwd));
			btnCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button is locked again on every tick, so taps during the countdown cannot start
			// another code request. For example, 45500 ms remaining displays 45 followed by the
			// R.string.second text.
			btnCode.setClickable(false);
			btnCode.setText(millisUntilFinished / 1000
					+ getText(R.string.second).toString());
		}
	}

	/**
	 * Logs only when the result code is 0; every other result is ignored.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				String logs = "Set tag and alias success";
				ZhudiDebugLog.d(logs);
				break;

			default:
				break;
			}
		}
	};
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TAGS:
				// A null alias is passed, so only the tag set from msg.obj is supplied to JPush.
				JPushInterface
						.setAliasAndTags(getApplicationContext(), null,
								(Set<String>) msg.obj, mTagsCallback);
				break;
			default:
				break;
			}
		}
	};

}
