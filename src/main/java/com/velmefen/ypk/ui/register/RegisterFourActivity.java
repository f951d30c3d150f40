/*
 * Final registration step: sets a six-character pay password, then loads the new user's data and
 * signs in to chat. The submit button is enabled once both fields hold at least six characters,
 * but onClick requires exactly six and equal values before sending the encrypted pair. Requests
 * are chained through parseResponseData by activityType. Type 0 sets the pay password, and a true
 * result starts type 1, which loads the profile with the same intent token. The profile then
 * starts type 10 to load chat credentials with the new API token. The token field carries the
 * profile's API token from type 1 into type 10, and push-tag registration goes through mHandler.
 */
package com.velmefen.ypk.ui.register;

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
import com.velmefen.ypk.model.parser.HXUserInfoParser;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.shaun.entity.HXUserInfoValues;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.login.LoginActivity;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiDebugLog;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;

public class RegisterFourActivity extends TemplateActivity implements
		View.OnClickListener {
	private Context context;
	private Button btn;
	/**
	 * API token from the loaded profile. It stays null until the activityType 1 response arrives,
	 * and the activityType 10 branch returns early while it is null.
	 */
	private String token;
	private ZhudiEditTextDelete etZPwd1;
	private ZhudiEditTextDelete etZPwd2;
	private MessageParameter mp;

	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_four);

		// Registers this screen with the application object; the profile branch later calls exit()
		// on that same object.
		MainApplication.getInstance().addActivity(this);
		context = this;

		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));

		setText(R.id.tvTitle, R.string.register_title);

		btn = (Button) findViewById(R.id.btn);
		btn.setClickable(false);

		etZPwd1 = (ZhudiEditTextDelete) findViewById(R.id.etPassword);
		etZPwd1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button is enabled only when this field and the other both reach six
				// characters. The second field's watcher repeats the check, so typing in either
				// order updates the button.
				if (s.length() >= 6
						&& getEditText(etZPwd2).length() >= 6) {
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

		etZPwd2 = (ZhudiEditTextDelete) findViewById(R.id.etPasswordTwo);
		etZPwd2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() >= 6
						&& getEditText(etZPwd1).length() >= 6) {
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
		case R.id.btn:
			if (filterClick(null)) {
				String Pwd1 = getEditText(etZPwd1);
				String Pwd2 = getEditText(etZPwd2);
				
				if(ZhudiStrUtil.isEmpty(Pwd1)){
					ZhudiToastSingle.showToast(context, R.string.password_empty, false);
					break;
				}
				if(ZhudiStrUtil.isEmpty(Pwd2)){
					ZhudiToastSingle.showToast(context, R.string.password_empty, false);
					break;
				}
				
				// Length must be exactly six even though the button enables at six or more. For
				// example, "1234567" in both fields enables the button but is rejected here.
				if (Pwd1.length() != 6 || Pwd2.length() != 6) {
					ZhudiToastSingle.showToast(context, R.string.register_input_pay_password_status, false);
				} else if (!Pwd1.equals(Pwd2)) {
					ZhudiToastSingle.showToast(context, R.string.register_input_password_same, false);
				}else{
					mp = new MessageParameter();
					mp.activityType = 0;
					mp.stringParams = new HashMap<String, String>();
					
					// Each password is encrypted before sending, and the sign covers the encrypted
					// values rather than the plain text, so encryption must happen before signing.
					String pwd1 = ApiCore.encrypt(Pwd1);
					mp.stringParams.put("payPwd", pwd1);
					String pwd2 = ApiCore.encrypt(Pwd2);
					mp.stringParams.put("payConfirmPwd", pwd2);
					mp.stringParams.put("sign", ApiCore.sign("payPwd", pwd1, "payConfirmPwd", pwd2));
					
					// The token from this screen's "token" intent extra authenticates this request
					// and the profile request that follows it.
					processThread(mp, new BooleanParser(),
							getIntent().getStringExtra("token"));
				}
				break;
			}
		default:
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			Boolean b = (Boolean) mp.messageInfo;
            // Only a true result moves on to loading the profile; false adds no message here.
            if(b){
        		MessageParameter mp1 = new MessageParameter();
        		mp1.activityType = 1;
        		processThread(mp1, new UserParser(),
        				getIntent().getStringExtra("token"));
            }
		}else if (mp.activityType == 1) {
			User u = (User) mp.messageInfo;
			if (u != null) {
				token = u.getApiToken();
				Set<String> tagSet = new LinkedHashSet<String>();
				// The push tag is "loginuser" plus the token text before the first '-'. A token
				// "abc-def" gives the tag "loginuserabc".
				tagSet.add("loginuser"+u.getApiToken().split("-")[0]);
				// Tag registration is posted to mHandler instead of being called here;
				// handleMessage makes the push call.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

				// Profile fields are stored in the "user" preferences file, each under its own
				// key, so they stay available after this screen is gone.
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "loginState",u.isLoginState());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "token",u.getApiToken());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "username",u.getUsername());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "money", u.getBalance());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "mobile", u.getMobile());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "hideMobile", u.getHideMobile());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "cardCount",u.getCardCount());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "preLogo", u.getPreLogo());
				
				MainApplication.getInstance().exit();
				MessageParameter mp1 = new MessageParameter();
				mp1.activityType = 10;
				// The chat-credentials request uses the API token just returned in the profile,
				// not the intent token.
				processCircleThread(mp1, new HXUserInfoParser(),u.getApiToken());
			}
		}else if (mp.activityType == 10) {
			HXUserInfoValues ui = (HXUserInfoValues) mp.messageInfo;
			// Needs both the credentials and a token with at least two '-' segments, because the
			// second segment is read below.
			if (ui == null || token == null || token.split("-").length < 2) {
				return;
			}
			// The chat token joins the chat user id and the API token's second segment: id 42 with
			// token "abc-def" gives "42-def". The chat login name is the id prefixed with "q",
			// e.g. "q42".
			MainApplication
					.getInstance()
					.setHX_TOKEN(
							ui.getData().getUserId()+ "-"+ token.split("-")[1]);
			LoginActivity.loginHX(this, "q" + ui.getData().getUserId(), ui.getData().getPassword());
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// messageInfo is read as an Integer error code for both request types. Each listed code
		// maps to its own message, and other codes add nothing beyond the base handling.
		int code = (Integer) mp.messageInfo;
		if (mp.activityType == 0) {
			if (code == 1005) {
				ZhudiToastSingle.showToast(context, R.string.over_time, false);
			} else if (code == 1007) {
				ZhudiToastSingle.showToast(context, R.string.error_binding1, false);
			} else if (code == 1006) {
				ZhudiToastSingle.showToast(context, R.string.paypwd_error, false);
			} else if (code == 1010) {
				ZhudiToastSingle.showToast(context, R.string.different, false);
			} else if (code == 1019) {
				ZhudiToastSingle.showToast(context, R.string.error_modify_cardpassword1019, false);
			}
		}else if (mp.activityType == 1) {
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
			 return "/user/payPwd";//设置支付密码
		} else if (mp.activityType == 1) {
			return "/user/person";//个人中心用户信息
		} else if (mp.activityType == 10) {
			return "/emuser/owner?sign=";//查询环信用户密码
		}    
		return null;
	}
	// set alias and tag
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				String logs = "Set tag and alias success";
				ZhudiDebugLog.d(logs);
			}
		}
	};

	/**
	 * Built while the activity is constructed, so it handles messages on the thread that created
	 * the activity, normally the main thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TAGS:
				// Only tags are set; the alias argument is null.
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;
			}
		}
	};
}
