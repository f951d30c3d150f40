/*
 * Logs in with a mobile number and password through up to three chained requests, told apart by
 * activityType. Type 1 posts /user/login, type 2 fetches /user/person with the returned token, and
 * type 10 fetches the chat account. parseResponseData moves from one step to the next, and an
 * account with no payment password is sent to SetPayPwdActivity instead. When the profile shows a
 * payment password, its fields are saved to the user preferences, the chat-account request is
 * sent, and MainApplication.exit() closes the registered activities, this one included. The token
 * field carries the login token from step 1 to step 10.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.LoginToken;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.parser.HXUserInfoParser;
import com.velmefen.ypk.model.parser.LoginTokenParser;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.shaun.entity.HXUserInfoValues;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.register.ForgetPasswordActivity;
import com.velmefen.ypk.ui.register.RegisterFirstActivity;
import com.velmefen.ypk.util.Variables;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiDebugLog;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiSystemInfoUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;

/**
 * 手机号+密码登录。
 * 流程与动态密码登录相同: /user/login 得到令牌, /user/person 取用户信息并保存, 再取环信账号登录。
 */
public class LoginActivity extends TemplateActivity implements View.OnClickListener {

	private Context context;
	/** 登录令牌, 环信token取它"-"后的部分 */
	private String token;
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// 登录完成后各步骤调用exit()时一起关闭
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		visibility(R.id.tvTitle);
		setText(R.id.tvTitle, R.string.login_title);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.tvRegister).setOnClickListener(this);
		findViewById(R.id.tvForgotPwd).setOnClickListener(this);
		findViewById(R.id.tvDongTai).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			// A false result from filterClick ends the click before validation.
			if (!filterClick(null)) {
				break;
			}
			String loginName = getEditText((ZhudiEditTextDelete) findViewById(R.id.etUsername));
			String loginPassword = getEditText((ZhudiEditTextDelete) findViewById(R.id.etPwd));
			// Checks run in order and stop at the first failure: empty number, then malformed
			// number, then empty password.
			if (ZhudiStrUtil.isEmpty(loginName)) {
				ZhudiToastSingle.showToast(context, R.string.login_dt, false);
			} else if (!ZhudiStrUtil.isMobileNo(loginName)) {
				ZhudiToastSingle.showToast(context, R.string.login_dt_err, false);
			} else if (ZhudiStrUtil.isEmpty(loginPassword)) {
				ZhudiToastSingle.showToast(context, R.string.password_empty, false);
			} else {
				// type 0 为密码登录(动态密码为1), 密码RSA加密后发送并参与签名
				String ip = ZhudiSystemInfoUtil.getIpAddress(context, 1);
				String pwd = ApiCore.encrypt(loginPassword);
				mp = new MessageParameter();
				mp.activityType = 1;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("type", "0");
				mp.stringParams.put("ip", ip);
				mp.stringParams.put("register", "android");
				mp.stringParams.put("params1", loginName);
				mp.stringParams.put("params2", pwd);
				mp.stringParams.put("sign", ApiCore.sign("type", "0", "params1", loginName, "params2", pwd,
						"ip", ip, "register", "android"));
				// No token is passed here, unlike the later steps, because the user has not logged
				// in yet.
				processThread(mp, new LoginTokenParser());
			}
			break;
		case R.id.tvRegister:
			startActivity(new Intent(context, RegisterFirstActivity.class));
			break;
		case R.id.tvForgotPwd:
			startActivity(new Intent(context, ForgetPasswordActivity.class));
			break;
		case R.id.tvDongTai:
			startActivity(new Intent(context, DongTaiLoginActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 1) {
			LoginToken loginToken = (LoginToken) mp.messageInfo;
			if (loginToken != null) {
				// Old users have their token saved before the payment-password page opens. The
				// next branch only passes the token in the extra.
				if (loginToken.isOldUser()) {
					// 老用户: 保存令牌后设置支付密码(SetPayPwdActivity从extra "token"取令牌)
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, Variables.USER_TABLE,
							Variables.USER_TOKEN, loginToken.getApiToken());
					Bundle bundle = new Bundle();
					bundle.putString("token", loginToken.getApiToken());
					startIntentBundleClass(bundle, SetPayPwdActivity.class);
				} else if (!loginToken.isPayCodeState()) {
					// 未设置支付密码: 带令牌去设置
					Bundle bundle = new Bundle();
					bundle.putString("token", loginToken.getApiToken());
					startIntentBundleClass(bundle, SetPayPwdActivity.class);
				} else {
					// Kept for step 10, which builds the chat token from it.
					token = loginToken.getApiToken();
					// 获取用户基本信息
					MessageParameter mp1 = new MessageParameter();
					mp1.activityType = 2;
					processThread(mp1, new UserParser(), token);
				}
			}
		} else if (mp.activityType == 2) {
			User user = (User) mp.messageInfo;
			if (user != null) {
				MainApplication.getInstance().setNickName(user.getNickname());
				// 推送别名: "loginuseralias" + 令牌第一个"-"前的部分
				JPushInterface.setAliasAndTags(getApplicationContext(),
						"loginuseralias" + user.getApiToken().split("-")[0], null, mAliasCallback);
				// Profile fields are saved only when a payment password exists. Otherwise the user
				// goes to SetPayPwdActivity with the token, and nothing is stored here.
				if (user.isPayCodeState()) {
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, Variables.USER_TABLE, Variables.USER_LOGINSTATE, user.isLoginState());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, Variables.USER_TABLE, Variables.USER_TOKEN, user.getApiToken());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, Variables.USER_TABLE, Variables.USER_USERNAME, user.getUsername());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, Variables.USER_TABLE, Variables.USER_NICK, user.getNickname());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, Variables.USER_TABLE, Variables.USER_MONEY, user.getBalance());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, Variables.USER_TABLE, Variables.USER_MOBILE, user.getMobile());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, Variables.USER_TABLE, Variables.USER_HIDEMOBILE, user.getHideMobile());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, Variables.USER_TABLE, Variables.USER_CARDCOUNT, user.getCardCount());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, Variables.USER_TABLE, Variables.USER_PRELOGO, user.getPreLogo());
					// 环信账号
					MessageParameter mp1 = new MessageParameter();
					mp1.activityType = 10;
					// Sent through processCircleThread with the profile's token, and its reply
					// arrives as activityType 10.
					processCircleThread(mp1, new HXUserInfoParser(), user.getApiToken());
					// Called right after the chat-account request starts, without waiting for its
					// reply.
					MainApplication.getInstance().exit();
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("token", user.getApiToken());
					startIntentBundleClass(bundle, SetPayPwdActivity.class);
				}
			}
		} else if (mp.activityType == 10) {
			HXUserInfoValues values = (HXUserInfoValues) mp.messageInfo;
			if (values != null && values.getData() != null) {
				// The signature is stored only when present, so a missing one leaves any earlier
				// value in place.
				if (values.getData().getSignature() != null) {
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, Variables.USER_TABLE,
							Variables.USER_SIGN, values.getData().getSignature());
				}
				// 环信token: 用户id + 令牌"-"后的部分
				String[] parts = token.split("-");
				MainApplication.getInstance().setHX_TOKEN(values.getData().getUserId() + "-"
						+ (parts.length > 1 ? parts[1] : parts[0]));
				loginHX(this, "q" + values.getData().getUserId(), values.getData().getPassword());
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// The error payload is read as an Integer code, and codes without a branch below get only
		// the base handling.
		int code = (Integer) mp.messageInfo;
		// Each login-step code maps to one toast, and step 10 errors add no message of their own.
		if (mp.activityType == 1) {
			if (code == 1004) {
				ZhudiToastSingle.showToast(context, R.string.error_dt1004, false);
			} else if (code == 1041) {
				ZhudiToastSingle.showToast(context, R.string.error_verification7, false);
			} else if (code == 1102) {
				ZhudiToastSingle.showToast(context, R.string.login_way_error, false);
			} else if (code == 9999) {
				ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
			}
		} else if (mp.activityType == 2) {
			if (code == 1005) {
				ZhudiToastSingle.showToast(context, R.string.over_time, false);
			} else if (code == 1007) {
				ZhudiToastSingle.showToast(context, R.string.error_binding1, false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 1) {
			return "/user/login";
		} else if (mp.activityType == 2) {
			return "/user/person";
		} else if (mp.activityType == 10) {
			return "/emuser/owner?sign=";
		}
		return null;
	}

	/**
	 * 登录环信: 账号为"q"+用户id。聊天服务器不可用, 只把账号和密码记在用户表里,
	 * 供聊天页面(MainApplication.getUserName)使用。
	 */
	public static void loginHX(Context context, String username, String password) {
		// Both values overwrite whatever a previous login stored.
		ZhudiSharedPreferenceUtil.setSharedPreferences(context, Variables.USER_TABLE, Variables.HX_USERNAME, username);
		ZhudiSharedPreferenceUtil.setSharedPreferences(context, Variables.USER_TABLE, Variables.HX_PASSWORD, password);
		ZhudiDebugLog.d("loginHX " + username);
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Only success is logged; other result codes are ignored, and nothing here retries the
			// alias.
			if (code == 0) {
				ZhudiDebugLog.d("Set tag and alias success");
			}
		}
	};
}
