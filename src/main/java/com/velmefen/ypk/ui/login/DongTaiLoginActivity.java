/*
 * Runs a phone-number login with a one-time SMS code: one tap asks the server to send a code,
 * another tap logs in with it, and each reply leads to the next screen or request. Every request
 * carries an activityType. prepareURL turns that type into a path, and parseResponseData and
 * parseErrorData use it to pick a branch, so a new request type needs a case in each. A full login
 * chains type 1 (login) to type 2 (user info) to type 10 (chat account), and the token field
 * carries the login token from the first step to the last. Other outcomes open SetPayPwdActivity
 * with the token instead.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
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
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.model.parser.HXUserInfoParser;
import com.velmefen.ypk.model.parser.LoginTokenParser;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.shaun.entity.HXUserInfoValues;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.register.ForgetPasswordActivity;
import com.velmefen.ypk.ui.register.RegisterFirstActivity;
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
 * 动态密码登录
 *
 */
public class DongTaiLoginActivity extends TemplateActivity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate and used for toasts, preferences and intents.
	 */
	private Context context;
	/**
	 * loginName is read again from the field on every tap. token is set only when a type-1 reply
	 * finds the pay password already set, and the type-10 branch reads it.
	 */
	private String loginName,token;
	private String loginPassword;
	/**
	 * Holds the last request built by onClick; each tap that passes validation replaces it.
	 */
	private MessageParameter mp;
	private TextView tvGetcode;
	/**
	 * Created once in onCreate, started only when the server accepts a code request, and cancelled
	 * in onDestroy.
	 */
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_dongtai);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
		/**
		 * 计时器
		 */
		  time = new TimeCount(60000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from changing the views after the activity is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		visibility(R.id.tvTitle);
		setText(R.id.tvTitle, R.string.login_dongtai);
		tvGetcode = (TextView)findViewById(R.id.tvGetcode);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.tvGetcode).setOnClickListener(this);
		findViewById(R.id.tvRegister).setOnClickListener(this);
		findViewById(R.id.tvForgotPwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.tvGetcode:
				loginName = getEditText((ZhudiEditTextDelete)findViewById(R.id.etUsername3));
				// The number is checked and sent only when filterClick(null) returns true;
				// otherwise the tap does nothing.
				if(filterClick(null)){
				if(ZhudiStrUtil.isEmpty(loginName)){
					ZhudiToastSingle.showToast(context, R.string.login_dt, false);
				}else if(!ZhudiStrUtil.isMobileNo(loginName)){
					ZhudiToastSingle.showToast(context, R.string.login_dt_err, false);
				}else{
					mp = new MessageParameter();
					mp.activityType = 0;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("mobile", loginName);
					mp.stringParams.put("type", "0");
					// The sign covers the same mobile and type pairs that go into the form.
					mp.stringParams.put("sign", ApiCore.sign("mobile",loginName,"type","0"));
					processThread(mp, new CodeParser());
				}
				}
				break;
			case R.id.btnLogin:
				// Checks run in this order: empty number, empty code, then number format, so only
				// the first problem is shown.
				loginName = getEditText((ZhudiEditTextDelete)findViewById(R.id.etUsername3));
				loginPassword = getEditText((ZhudiEditTextDelete)findViewById(R.id.etPwd3));
				if(ZhudiStrUtil.isEmpty(loginName)){
					ZhudiToastSingle.showToast(context, R.string.login_dt, false);
				}else if(ZhudiStrUtil.isEmpty(loginPassword)){
					ZhudiToastSingle.showToast(context, R.string.login_dt_password, false);
				}else if(!ZhudiStrUtil.isMobileNo(loginName)){
					ZhudiToastSingle.showToast(context, R.string.login_dt_err, false);
				}else{
					mp = new MessageParameter();
					mp.activityType = 1;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("type", "1");
					mp.stringParams.put("ip", ZhudiSystemInfoUtil.getIpAddress(context, 1));
					mp.stringParams.put("register", "android");
					mp.stringParams.put("params1", loginName);
					mp.stringParams.put("params2", loginPassword);
					// The sign lists the same five pairs put into the form: type, params1,
					// params2, ip and register.
					String sign = ApiCore.sign("type", "1","params1", loginName, "params2", loginPassword,"ip", ZhudiSystemInfoUtil.getIpAddress(context, 1),"register","android");
					mp.stringParams.put("sign", sign);
					processThread(mp, new LoginTokenParser());
				}
				
				break;
			case R.id.tvRegister:
				startActivity(new Intent(context, RegisterFirstActivity.class));
				break;
			case R.id.tvForgotPwd:
				startActivity(new Intent(context, ForgetPasswordActivity.class));
				break;
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// messageInfo is cast to Integer, so an error reply must carry an int code; codes other
		// than 1041 and 1004 get nothing here beyond what the base class does.
		int code = (Integer) mp.messageInfo;
		if (code == 1041) {
			ZhudiToastSingle.showToast(DongTaiLoginActivity.this,
					R.string.error_verification7, false);
		}  else if (code == 1004) {
			ZhudiToastSingle.showToast(DongTaiLoginActivity.this,
					R.string.error_dt1004, false);
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		// activityType is the value set when the request was built, so each branch handles the
		// parser result of its own request.
		if(mp.activityType == 0){
			Code c = (Code) mp.messageInfo;
			  //验证码申请发送结果
			if (c != null) {
				int codeNumber = c.getData();
				// Only 0 starts the countdown; 1, 2 and 3 show their own error toasts, and any
				// other value shows nothing.
				if (codeNumber == 0) {
					time.start();
					ZhudiToastSingle.showToast(context, R.string.code_success,
							false);
				} else if (codeNumber == 1) {
					ZhudiToastSingle.showToast(context, R.string.error_verification5,
							false);
				} else if (codeNumber == 2) {
					ZhudiToastSingle.showToast(context, R.string.error_verification3,
							false);
				}else if (codeNumber == 3) {
					ZhudiToastSingle.showToast(context, R.string.error_verification6,
							false);
				}
			}
		}else if(mp.activityType == 1){
			LoginToken loginToken = (LoginToken) mp.messageInfo;
			if(loginToken!=null){
				//老用户,使用以前接口直接跳转到支付密码
				if(loginToken.isOldUser()){
					// Old users keep the token in preferences and open the pay-password page with
					// the token, which it reads from the "token" extra.
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user","token",loginToken.getApiToken());
					Bundle bundle = new Bundle();
					bundle.putString("token", loginToken.getApiToken());
					startIntentBundleClass(bundle, SetPayPwdActivity.class);
				}else{
					//新用户、老用户补全绑定
					if(!loginToken.isPayCodeState()){
						//新用户跳转支付密码页
						Bundle bundle = new Bundle();
						bundle.putString("token", loginToken.getApiToken());
						startIntentBundleClass(bundle, SetPayPwdActivity.class);
					//老用户补全跳转首页
					}else{
						// Kept in the field because the type-10 reply needs it to build the chat
						// token.
						token = loginToken.getApiToken();
						//获取用户基本信息
						MessageParameter mp1 = new MessageParameter();
						mp1.activityType = 2;
						processThread(mp1, new UserParser(),token);
					}
				}
			}
		}else if(mp.activityType == 2){
			User user = (User) mp.messageInfo;
			if(user!=null){
				MainApplication.getInstance().setNickName(user.getNickname());
				// The alias uses the part of the token before the first '-', e.g. "abc-xyz" gives
				// "loginuseraliasabc"; a token with no '-' is used whole.
				JPushInterface.setAliasAndTags(getApplicationContext(),"loginuseralias"+user.getApiToken().split("-")[0],null,mAliasCallback);
				//判断是老用户还是新用户
				if(user.isPayCodeState()){
					// These preferences, including loginState, are written only when the pay
					// password is set, so users sent to set one get nothing stored here.
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user","loginState",user.isLoginState());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "token", user.getApiToken());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "username", user.getUsername());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "nick", user.getNickname());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "money", user.getBalance());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "mobile", user.getMobile());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "hideMobile", user.getHideMobile());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "cardCount",user.getCardCount());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "preLogo",user.getPreLogo());
					
					
					MessageParameter mp1 = new MessageParameter();
					mp1.activityType = 10;
					// Sent with the API token from the user record, while the type-10 branch reads
					// the token field saved at the type-1 step.
					processCircleThread(mp1, new HXUserInfoParser(),user.getApiToken());
					
					MainApplication.getInstance().exit();
					
				}else{
					//老用户跳转到支付密码页
					Bundle bundle = new Bundle();
					bundle.putString("token", user.getApiToken());
					startIntentBundleClass(bundle, SetPayPwdActivity.class);
				}
			}
		}else if(mp.activityType==10){
			HXUserInfoValues values = (HXUserInfoValues) mp.messageInfo;
			// Returns with no effect when the reply is empty or the login token has fewer than two
			// '-' parts, since part [1] is read below.
			if (values == null || token == null || token.split("-").length < 2) {
				return;
			}
			// The chat token joins the user id and the second '-' part of the login token, e.g. id
			// 42 and token "abc-xyz" give "42-xyz".
			MainApplication.getInstance().setHX_TOKEN(values.getData().getUserId()+"-"+token.split("-")[1]);
			// The chat login name is the user id with "q" in front, e.g. id 42 gives "q42".
			LoginActivity.loginHX(this, "q"+values.getData().getUserId(), values.getData().getPassword());
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if(mp.activityType == 0){
			return "/user/sms";
		}else if(mp.activityType == 1){
			return "/user/login";
		}else if(mp.activityType == 2){
			return "/user/person";
		}else if(mp.activityType == 10){
			 return "/emuser/owner?sign=";
		}
		// Any other activityType gives null.
		return null;
	}
	
	/**
	 * 验证码倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			setText(R.id.tvGetcode, R.string.login_get_code);
			tvGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Whole seconds by integer division, e.g. 59400 ms shows "59秒"; the link stays
			// unclickable while the timer ticks.
			setText(R.id.tvGetcode, millisUntilFinished / 1000 + "秒");
			tvGetcode.setClickable(false);
		}
	}
	
	
	/**
	 * Only code 0 is logged; other JPush result codes are ignored.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

	    @Override
	    public void gotResult(int code, String alias, Set<String> tags) {
	        switch (code) {
	        case 0:
	            String logs = "成功Set tag and alias success";
	            ZhudiDebugLog.d(logs);
	            break;

	        default:
	        }
	    }

	};
}
