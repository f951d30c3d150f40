/*
 * Runs a two-step pay-password setup on a custom numeric keypad: digits fill a first six-digit
 * entry and then a confirmation entry, with each typed digit shown as a red dot. On submit, both
 * entries are checked, encrypted and signed, then posted as request type 0 using the "token"
 * intent extra. A true result triggers a profile request (type 1), whose user data is saved to the
 * "user" preferences before a chat-account request (type 10) is sent and any coupon hand-off runs.
 * The profile handler sets the token field, and the type-10 handler reads it to build the chat
 * token and log in.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.android.common.logging.Log;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.coupon.CouponResultActivity;
import com.velmefen.ypk.coupon.UserCouponActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.HXUserInfoParser;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.shaun.entity.HXUserInfoValues;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/*
 * 描述:设置支付密码
 */

public class SetPayPwdActivity extends TemplateActivity implements View.OnClickListener {
	private Context context;

	private MessageParameter mp = null;

	private String Pwd1 = "";
	private String Pwd2 = "";
	/**
	 * Dot image ids for the first entry; the dot at index k shows digit k+1, so the array length
	 * of six matches the required password length.
	 */
	private int[] pointOne ={R.id.iv1,R.id.iv2,R.id.iv3,R.id.iv4,R.id.iv5,R.id.iv6};
	private int[] pointTwo ={R.id.iv_1,R.id.iv_2,R.id.iv_3,R.id.iv_4,R.id.iv_5,R.id.iv_6};	
	/**
	 * Set from the profile response (type 1) and later read by the type-10 handler, so that
	 * handler depends on type 1 having completed first.
	 */
	private String token;//用户登录令牌	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpaypwd);
		// Registers this screen with the application object before any request is sent.
		MainApplication.getInstance().addActivity(this);
		this.context = this;
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		setText(R.id.tvTitle, R.string.mycard_bingding_set_pwd);
		findViewById(R.id.btnRegister).setOnClickListener(this);    //注册onClick事件
		findViewById(R.id.ivDelete1).setOnClickListener(this);    //注册onClick事件
		findViewById(R.id.ivDelete2).setOnClickListener(this);    //注册onClick事件
		findViewById(R.id.tvOne).setOnClickListener(this);    
		findViewById(R.id.tvTwo).setOnClickListener(this);   
		findViewById(R.id.tvThree).setOnClickListener(this);
		findViewById(R.id.tvFour).setOnClickListener(this);    
		findViewById(R.id.tvFive).setOnClickListener(this);    
		findViewById(R.id.tvSix).setOnClickListener(this);    
		findViewById(R.id.tvSeven).setOnClickListener(this);
		findViewById(R.id.tvEight).setOnClickListener(this);  
		findViewById(R.id.tvNine).setOnClickListener(this);    
		findViewById(R.id.tvZero).setOnClickListener(this);  
		findViewById(R.id.iv_key_board_Delete).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvOne:
			getpwd("1");
			break;	
		case R.id.tvTwo:
			getpwd("2");
			break;	
		case R.id.tvThree:
			getpwd("3");
			break;	
		case R.id.tvFour:
			getpwd("4");
			break;	
		case R.id.tvFive:
			getpwd("5");
			break;	
		case R.id.tvSix:
			getpwd("6");
			break;	
		case R.id.tvSeven:
			getpwd("7");
			break;	
		case R.id.tvEight:
			getpwd("8");
			break;	
		case R.id.tvNine:
			getpwd("9");
			break;	
		case R.id.tvZero:
			getpwd("0");
			break;	
		case R.id.iv_key_board_Delete:
			// Deletes from the confirmation entry first, and only falls back to the first entry
			// once the confirmation is empty; the dot for the removed digit is turned back to
			// white.
			if (Pwd2.length()>0) {
				((ImageView) findViewById(pointTwo[Pwd2.length()-1])).setImageResource(R.drawable.ic_login_pwdpoint_white);
				Pwd2 = Pwd2.substring(0, Pwd2.length()-1);
				return;
			}
			if (Pwd1.length()>0) {
				((ImageView) findViewById(pointOne[Pwd1.length()-1])).setImageResource(R.drawable.ic_login_pwdpoint_white);
				Pwd1 = Pwd1.substring(0, Pwd1.length()-1);
			}
			break;	
		case R.id.btnRegister:
			// Validation runs only when filterClick allows this click; checks go in order: first
			// entry empty, confirmation empty, either not six digits, then mismatch.
			if (filterClick(null)) {
				if (ZhudiStrUtil
						.isEmpty(Pwd1)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_empty, false);
				} else if (ZhudiStrUtil
						.isEmpty(Pwd2)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_empty, false);
				} else if (Pwd1.length() != 6 || Pwd2.length() != 6) {
					ZhudiToastSingle.showToast(context,
							R.string.register_input_pay_password_status,
							false);
				} else if (!Pwd1.equals(Pwd2)) {
					ZhudiToastSingle
							.showToast(
									context,
									R.string.register_input_password_same,
									false);
				} else {
					mp = new MessageParameter();
					mp.activityType = 0;
					mp.stringParams = new HashMap<>();
					// Both values are encrypted before sending, and the signature is computed over
					// the encrypted strings, not the typed digits.
					String pwd1 = ApiCore.encrypt(Pwd1);
					mp.stringParams.put("payPwd", pwd1);
					String pwd2 = ApiCore.encrypt(Pwd2);
					mp.stringParams.put("payConfirmPwd", pwd2);
					mp.stringParams.put("sign", ApiCore.sign("payPwd", pwd1,"payConfirmPwd", pwd2));
					// The session token comes from the launching intent, not from stored
					// preferences.
					processThread(mp, new BooleanParser(), getIntent().getStringExtra("token"));
				}
			}
			break;
		// Clears both entries, because a confirmation is meaningless once the first entry is gone.
		case R.id.ivDelete1:
			Pwd1 = "";
			Pwd2 = "";
			for (int i = 0; i < pointOne.length; i++) {
				((ImageView) findViewById(pointOne[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
				((ImageView) findViewById(pointTwo[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
			}
			break;
		// Clears only the confirmation, leaving the first six digits in place.
		case R.id.ivDelete2:
			Pwd2 = "";
			for (int i = 0; i < pointTwo.length; i++) {
				((ImageView) findViewById(pointTwo[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
			}
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			Boolean success = (Boolean) mp.messageInfo;
			// On success the button background changes and the profile is fetched with the same
			// intent token.
			if (success) {
				((Button) findViewById(R.id.btnRegister)).setBackgroundResource(R.drawable.ic_yellow_back);
				mp = new MessageParameter();
				mp.activityType = 1;
				processThread(mp, new UserParser(), getIntent().getStringExtra("token"));
			} 
		} else if (mp.activityType == 1) {
			User user = (User) mp.messageInfo;
			if (user != null) {
				token = user.getApiToken();
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user",
						"loginState", user.isLoginState());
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
				// 环信账号(activityType 10)
				MessageParameter mp10 = new MessageParameter();
				mp10.activityType = 10;
				processCircleThread(mp10, new HXUserInfoParser(), token);
				Log.i("test","Intent");	
				// The coupon string is read as query-style pairs: each value runs from just after
				// its key ("c=", "u=", "i=") to the next "&". For "c=12&u=&i=3", the text after
				// "u=" is "&i=3", which splits to an empty first part, so u_at is "" and
				// CouponResultActivity opens; with "u=7&i=3", u_at is "7" and UserCouponActivity
				// opens.
				if (getIntent().getBooleanExtra("isCoupon",false)) {
					String coupon = getIntent().getStringExtra("coupon");
					int c = coupon.indexOf("c=");
					String ccstring=coupon.substring(c+2);
					String[] result = ccstring.split("&");
					String c_at = result[0];
					Log.i("ZXING", result[0]);
					int u = coupon.indexOf("u=");
					String uustring=coupon.substring(u+2);
					String[] resul = uustring.split("&");
					String u_at = resul[0];
					Log.i("ZXING", resul[0]);	
					int i = coupon.indexOf("i=");
					String iistring=coupon.substring(i+2);
					String[] resu = iistring.split("&");
					String i_at = resu[0];
					Log.i("ZXING", resu[0]);	
					boolean isCoupon = true;
					if (!u_at.equals("")) {
						isCoupon  = false;	
					}
					if (!u_at.equals("")) {
						isCoupon  = false;	
					}
					if (isCoupon) {
						Intent intent =new Intent(SetPayPwdActivity.this, CouponResultActivity.class);
						intent.putExtra("coupon", coupon);
						startActivity(intent);
						finish();
					}else {						
						Intent intent =new Intent(SetPayPwdActivity.this, UserCouponActivity.class);
						intent.putExtra("coupon", coupon);
						startActivity(intent);
						finish();
					}
				}				
				// Runs after any coupon screen has been started, and also when no coupon was
				// passed.
				MainApplication.getInstance().exit();
			}
		} else if (mp.activityType == 10) {
			HXUserInfoValues hxuserInfoValues = (HXUserInfoValues) mp.messageInfo;
			if (hxuserInfoValues != null) {
				// The signature is stored whenever present, even if the token check below ends the
				// handler early.
				if (hxuserInfoValues.getData().getSignature() != null) {
					ZhudiSharedPreferenceUtil.setSharedPreferences(SetPayPwdActivity.this, "user",
							"hx_sign", hxuserInfoValues.getData().getSignature());	
				}
			}				
			// The chat token needs a second "-" segment of the login token, so a token without a
			// dash stops here before setHX_TOKEN and the login.
			if (hxuserInfoValues == null || token == null || token.split("-").length < 2) {
				return;
			}
			// Joins the chat user id with the second dash segment of the login token; user id 42
			// and token "abc-xyz" give "42-xyz". The chat login name is the user id prefixed with
			// "q".
			MainApplication.getInstance().setHX_TOKEN(hxuserInfoValues.getData().getUserId()+"-"+ token.split("-")[1]);
			LoginActivity.loginHX(SetPayPwdActivity.this, "q"+hxuserInfoValues.getData()
					.getUserId(), hxuserInfoValues.getData().getPassword());		
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// The error payload is read as an Integer code; each request type maps its own codes to
		// messages.
		int code = (Integer) mp.messageInfo;
		if (mp.activityType == 0) {
			if (code == 1005) {
				ZhudiToastSingle.showToast(context,
						R.string.error_card1005, false);
			} else if (code == 1007) {
				ZhudiToastSingle.showToast(context,
						R.string.error_card1007, false);
			} else if (code == 1006) {
				ZhudiToastSingle.showToast(context,
						R.string.error_modify1006, false);
			} else if (code == 1010) {
				ZhudiToastSingle.showToast(context,
						R.string.error_modify1010, false);
			} else if (code == 1019) {
				ZhudiToastSingle.showToast(context,
						R.string.error_modify_cardpassword1019, false);
			}
		} else if (mp.activityType == 1) {
			if (code == 1005) {
				ZhudiToastSingle.showToast(context,
						R.string.error_card1005, false);
			} else if (code == 1007) {
				ZhudiToastSingle.showToast(context,
						R.string.error_card1007, false);
				// Only this profile error, code 1007, also wipes both entries and their dots so
				// the user starts over.
				Pwd1 = "";
				Pwd2 = "";
				for (int i = 0; i < pointOne.length; i++) {
					((ImageView) findViewById(pointOne[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
					((ImageView) findViewById(pointTwo[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
				}
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if (mp.activityType == 0) {
			url = "/user/payPwd";
		} else if (mp.activityType == 1) {
			// 请求个人信息
			url = "/user/person";
		} else if (mp.activityType == 10) { // 环信用户信息
			url = "/emuser/owner?sign=";
		}
		return url;
	}

	private void getpwd(String num) {
		// Digits go into the first entry until it holds six, then into the confirmation until it
		// holds six; further taps are ignored. After "123456", tapping 7 makes the confirmation
		// "7" and turns the first confirmation dot red.
		if (Pwd1.length()==6 && Pwd2.length()>=0 && Pwd2.length()<6) {
			Pwd2+=num;
			((ImageView) findViewById(pointTwo[Pwd2.length()-1])).setImageResource(R.drawable.ic_login_pwdpoint_red);
		}else if (Pwd1.length()<6) {
			Pwd1+=num;
			((ImageView) findViewById(pointOne[Pwd1.length()-1])).setImageResource(R.drawable.ic_login_pwdpoint_red);			
		}
	}
}
