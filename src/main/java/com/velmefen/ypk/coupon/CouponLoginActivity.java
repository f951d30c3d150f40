package com.velmefen.ypk.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.LoginToken;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.model.parser.LoginTokenParser;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.login.SetPayPwdActivity;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiSystemInfoUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 领取代金券前的手机动态码登录。传入"coupon"(扫到的券地址)，登录后：
 * 未设支付密码 -> SetPayPwdActivity(token, isCoupon, coupon)，由它接着去领券；
 * 已设支付密码 -> 保存用户信息后打开UserCouponActivity(coupon)。
 */
public class CouponLoginActivity extends TemplateActivity implements View.OnClickListener {

	private Context context;
	private MessageParameter mp;
	private String coupon;
	private String mobile;
	private String token;
	private TextView tvGetcode;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_login);
		context = this;
		coupon = getIntent().getStringExtra("coupon");
		time = new TimeCount(60000, 1000);
		initView();
	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.coupon_login_title);
		tvGetcode = (TextView) findViewById(R.id.tvGetcode);
		tvGetcode.setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvGetcode:
			if (!filterClick(null)) {
				return;
			}
			mobile = getEditText((ZhudiEditTextDelete) findViewById(R.id.etUsername3));
			if (ZhudiStrUtil.isEmpty(mobile)) {
				ZhudiToastSingle.showToast(context, R.string.login_dt, false);
			} else if (!ZhudiStrUtil.isMobileNo(mobile)) {
				ZhudiToastSingle.showToast(context, R.string.login_dt_err, false);
			} else {
				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("mobile", mobile);
				mp.stringParams.put("type", "0");
				mp.stringParams.put("sign", ApiCore.sign("mobile", mobile, "type", "0"));
				processThread(mp, new CodeParser());
			}
			break;
		case R.id.btnLogin:
			mobile = getEditText((ZhudiEditTextDelete) findViewById(R.id.etUsername3));
			String code = getEditText((ZhudiEditTextDelete) findViewById(R.id.etPwd3));
			if (ZhudiStrUtil.isEmpty(mobile)) {
				ZhudiToastSingle.showToast(context, R.string.login_dt, false);
			} else if (ZhudiStrUtil.isEmpty(code)) {
				ZhudiToastSingle.showToast(context, R.string.login_dt_password, false);
			} else if (!ZhudiStrUtil.isMobileNo(mobile)) {
				ZhudiToastSingle.showToast(context, R.string.login_dt_err, false);
			} else {
				// 与动态密码登录相同的参数与签名
				String ip = ZhudiSystemInfoUtil.getIpAddress(context, 1);
				mp = new MessageParameter();
				mp.activityType = 1;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("type", "1");
				mp.stringParams.put("ip", ip);
				mp.stringParams.put("register", "android");
				mp.stringParams.put("params1", mobile);
				mp.stringParams.put("params2", code);
				mp.stringParams.put("sign", ApiCore.sign("type", "1", "params1", mobile, "params2", code,
						"ip", ip, "register", "android"));
				processThread(mp, new LoginTokenParser());
			}
			break;
		default:
			break;
		}
	}

	/** 未设支付密码：先设密码，再由SetPayPwdActivity去领券 */
	private void toSetPayPwd(String apiToken) {
		Intent intent = new Intent(context, SetPayPwdActivity.class);
		intent.putExtra("token", apiToken);
		intent.putExtra("isCoupon", true);
		intent.putExtra("coupon", coupon);
		startActivity(intent);
		finish();
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			Code c = (Code) mp.messageInfo;
			if (c != null) {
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
			LoginToken loginToken = (LoginToken) mp.messageInfo;
			if (loginToken != null) {
				if (loginToken.isOldUser() || !loginToken.isPayCodeState()) {
					toSetPayPwd(loginToken.getApiToken());
				} else {
					token = loginToken.getApiToken();
					MessageParameter mp1 = new MessageParameter();
					mp1.activityType = 2;
					processThread(mp1, new UserParser(), token);
				}
			}
		} else if (mp.activityType == 2) {
			User user = (User) mp.messageInfo;
			if (user != null) {
				if (!user.isPayCodeState()) {
					toSetPayPwd(user.getApiToken());
					return;
				}
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "loginState", user.isLoginState());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "token", user.getApiToken());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "username", user.getUsername());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "nick", user.getNickname());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "money", user.getBalance());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "mobile", user.getMobile());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "hideMobile", user.getHideMobile());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "cardCount", user.getCardCount());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "preLogo", user.getPreLogo());
				Intent intent = new Intent(context, UserCouponActivity.class);
				intent.putExtra("coupon", coupon);
				intent.putExtra("paystatecode", true);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		int code = (Integer) mp.messageInfo;
		if (code == 1041) {
			ZhudiToastSingle.showToast(context, R.string.error_verification7, false);
		} else if (code == 1004) {
			ZhudiToastSingle.showToast(context, R.string.error_dt1004, false);
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			return "/user/sms";
		} else if (mp.activityType == 1) {
			return "/user/login";
		} else if (mp.activityType == 2) {
			return "/user/person";
		}
		return null;
	}

	/** 验证码倒计时 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			setText(R.id.tvGetcode, R.string.login_dongtai_getcode);
			tvGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			setText(R.id.tvGetcode, millisUntilFinished / 1000 + getString(R.string.login_dongtai_second));
			tvGetcode.setClickable(false);
		}
	}
}
