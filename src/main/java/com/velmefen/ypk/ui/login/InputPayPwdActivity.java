/*
 * Lets a user set a six-digit pay password using the login token passed in the launching intent's
 * "token" extra, then loads and saves the user record. A confirmed password is encrypted and sent
 * as request type 0. A true reply starts type 1 (user info) with the same token, and prepareURL
 * and both parse methods pick their branch by that type. The user reply registers a JPush tag
 * through mHandler, writes the profile to the "user" preferences and calls MainApplication.exit().
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.parser.BooleanParser;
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
 * 支付密码
 *
 */
public class InputPayPwdActivity extends TemplateActivity implements
		View.OnClickListener {
	private Context context;
	private Button btn;
	private ZhudiEditTextDelete etZPwd1;
	private ZhudiEditTextDelete etZPwd2;
	/**
	 * Last request built by a tap that passed validation; each such tap replaces it.
	 */
	private MessageParameter mp;
	// jpush极光推送
	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * The only what-code that mHandler acts on.
	 */
	private static final int MSG_SET_TAGS = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inputpaypwd);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.login_paypwd);
		btn = (Button) findViewById(R.id.btn);
		btn.setClickable(false);
		etZPwd1 = (ZhudiEditTextDelete) findViewById(R.id.etPassword);
		etZPwd1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etZPwd2 = (ZhudiEditTextDelete) findViewById(R.id.etPasswordTwo);
		etZPwd2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
		case R.id.btn:
			// Checks run only when filterClick(null) returns true, in this order: first field
			// empty, second field empty, either not 6 characters, then mismatch. Only the first
			// failure is shown, e.g. "12345" fails the length check, and "123456" with "123457"
			// fails the match.
			if (filterClick(null)) {
				String Pwd1 = getEditText(etZPwd1);
				String Pwd2 = getEditText(etZPwd2);
				if (ZhudiStrUtil.isEmpty(Pwd1)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_empty, false);
				} else if (ZhudiStrUtil.isEmpty(Pwd2)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_empty, false);
				} else if (Pwd1.length() != 6 || Pwd2.length() != 6) {
					ZhudiToastSingle.showToast(context,
							R.string.register_input_pay_password_status, false);
				} else if (!Pwd1.equals(Pwd2)) {
					ZhudiToastSingle.showToast(context,
							R.string.register_input_password_same, false);
				} else {
					mp = new MessageParameter();
					mp.activityType = 0;
					mp.stringParams = new HashMap<String, String>();
					// Each password is encrypted before sending, and the sign is computed over the
					// encrypted strings, not the plain ones.
					String pwd1 = ApiCore.encrypt(Pwd1);
					mp.stringParams.put("payPwd", pwd1);
					String pwd2 = ApiCore.encrypt(Pwd2);
					mp.stringParams.put("payConfirmPwd", pwd2);
					String sign = ApiCore.sign("payPwd", pwd1,"payConfirmPwd",pwd2);
					mp.stringParams.put("sign", sign);
					// The login token from the intent goes with the request, and the same extra is
					// read again for the user-info call.
					processThread(mp, new BooleanParser(),getIntent().getStringExtra("token"));
				}
			}
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			// A false reply does nothing, so the user stays on this screen.
			Boolean b = (Boolean) mp.messageInfo;
			if (b) {
				//获取用户基本信息
				MessageParameter mp1 = new MessageParameter();
				mp1.activityType = 1;
				processThread(mp1, new UserParser(),getIntent().getStringExtra("token"));
			}
		} else if(mp.activityType == 1){
			User user = (User) mp.messageInfo;
			if(user!=null){
				Set<String> tagSet = new LinkedHashSet<String>();
				// The tag is "loginuser" plus the part of the token before the first '-', e.g.
				// "abc-xyz" gives "loginuserabc".
				tagSet.add("loginuser"+user.getApiToken().split("-")[0]);
				// The tag set is posted to mHandler, so the JPush call runs later from the message
				// queue, not inside this method.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "token", user.getApiToken());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "username", user.getUsername());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "money", user.getBalance());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "mobile", user.getMobile());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "hideMobile", user.getHideMobile());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "cardCount",user.getCardCount());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "preLogo",user.getPreLogo());
				MainApplication.getInstance().exit();
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// messageInfo is cast to Integer for both types; 1006 and 1010 get toasts only for the
		// pay-password request.
		int code = (Integer) mp.messageInfo;
		if(mp.activityType == 0){
			if (code == 1005) {
				ZhudiToastSingle.showToast(context, R.string.over_time, false);
			} else if (code == 1007) {
				ZhudiToastSingle.showToast(context, R.string.error_binding1, false);
			} else if (code == 1006) {
				ZhudiToastSingle.showToast(context, R.string.paypwd_error,
						false);
			} else if (code == 1010) {
				ZhudiToastSingle.showToast(context, R.string.different,
						false);
			}
		}else if(mp.activityType == 1){
			if (code == 1005) {
				ZhudiToastSingle.showToast(context, R.string.over_time, false);
			} else if (code == 1007) {
				ZhudiToastSingle.showToast(context, R.string.error_binding1, false);
			}
		} 
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			return "/user/payPwd";
		}else if(mp.activityType == 1){
			return "/user/person";
		}
		// Any other activityType gives null.
		return null;
	}

	/**
	 * Logs on code 0 only; other result codes are ignored.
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
            }
        }
    };
    
    // 极光推送
    private final Handler mHandler = new Handler(){
		// The Handler is built with no Looper argument while the activity is constructed, so
		// messages run on that thread. Only MSG_SET_TAGS is acted on: it passes null for the alias
		// and the posted set as the tags.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
								null, (Set<String>) msg.obj,
								mTagsCallback);
				break;
				
			default:
				break;
			}
		}
	};

}
