/*
 * Collects a six-character pay password typed twice and submits it, together with identity values
 * and a login password carried in the launching intent, to the third-party register endpoint. The
 * field activityType carries each request's kind through prepareURL, parseResponseData and
 * parseErrorData: 0 is the register request and 1 is the profile request. When the register reply
 * parses to a token with pay-code state set, its api token is used to fetch the profile. The
 * profile fields are then written to the "user" shared preferences, and MainApplication's exit()
 * is called.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.LoginToken;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.parser.LoginTokenParser;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiSystemInfoUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 
  * 完善信息界面
  * 
 */
public class AuthLoginFourActivity extends TemplateActivity implements View.OnClickListener
{
	// 手机号
	private String phone;
	private String digestCode;
	/**
	 * id, token and type are assigned from the intent extras inside onClick, only after the typed
	 * passwords pass every check.
	 */
	private String id;			//上个界面传过来的参数
	private String token;		//上个界面传过来的参数
	private String type;		//上个界面传过来的参数
	/**
	 * Each field's watcher also reads the other field, so the submit button's state always
	 * reflects both inputs together.
	 */
	private ZhudiEditTextDelete etZPwd1,etZPwd2;
	private Button btn;
	private Context context;
	/**
	 * Holds the register request (activityType 0). The later profile request uses its own local
	 * parameter object.
	 */
	private MessageParameter mp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_four);
		// Registers this activity with the same application instance whose exit() is called once
		// the profile has been saved.
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView()
	{
		//返回按钮
		backActivity(findViewById(R.id.rlBack));
		//标题
		setText(R.id.tvTitle, R.string.register_title);
		//按钮状态 初始状态
		btn = (Button) findViewById(R.id.btn);
		// The button starts unclickable. Only the two watchers below switch it between the red,
		// clickable state and the gray, unclickable one.
		btn.setClickable(false);
		etZPwd1 = (ZhudiEditTextDelete) findViewById(R.id.etPassword);
		etZPwd1.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The button is enabled only when both fields hold at least 6 characters. For
				// example, "123456" and "12345" leave it gray, because 5 < 6. Longer input still
				// enables it here but is rejected in onClick.
				if(s.length() >= 6 && getEditText(etZPwd2).length() >= 6)
				{
					btn.setBackgroundResource(R.drawable.btn_selector_red);
					btn.setClickable(true);
				}
				else
				{
					btn.setBackgroundResource(R.drawable.ic_btn_hui);
					btn.setClickable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		etZPwd2 = (ZhudiEditTextDelete) findViewById(R.id.etPasswordTwo);
		etZPwd2.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Mirrors the first watcher with the roles of the fields swapped, so typing in
				// either field re-evaluates the same condition.
				if(s.length() >= 6 && getEditText(etZPwd1).length() >= 6)
				{
					btn.setBackgroundResource(R.drawable.btn_selector_red);
					btn.setClickable(true);
				}
				else
				{
					btn.setBackgroundResource(R.drawable.ic_btn_hui);
					btn.setClickable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		//绑定事件
		findViewById(R.id.btn).setOnClickListener(this);
		// Setting an OnClickListener makes an Android view clickable again, so this line restores
		// the disabled state until both watchers allow it.
		btn.setClickable(false);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn://完成注册
				if(filterClick(null))
				{
					String password1 = getEditText(etZPwd1);
					String password2 = getEditText(etZPwd2);
					if(ZhudiStrUtil.isEmpty(password1))
					{
						ZhudiToastSingle.showToast(context, R.string.password_empty, false);
						return;
					}
					if(ZhudiStrUtil.isEmpty(password2))
					{
						ZhudiToastSingle.showToast(context, R.string.password_empty, false);
						return;
					}
					// Requires exactly 6 characters. For example, a 7-character entry passes the
					// button's ">= 6" gate but stops here with a toast.
					if(password1.length() != 6 || password2.length() != 6)
					{
						ZhudiToastSingle.showToast(context, R.string.register_input_pay_password_status, false);
						return;
					}
					// Equality is checked only after both lengths are 6, so the mismatch toast
					// appears only for two different six-character entries.
					if(!password1.equals(password2))
					{
						ZhudiToastSingle.showToast(context, R.string.register_input_password_same, false);
						return;
					}
					//开始处理登录信息 跳转界面或显示错误
					String mobileCode = getIntent().getStringExtra("phone");
					String digest = getIntent().getStringExtra("digestCode");
					id = getIntent().getStringExtra("id");
					token = getIntent().getStringExtra("token");
					type = getIntent().getStringExtra("type");
					// The login password and its confirmation come from the previous screen's
					// extras, not from this screen's fields, and each is encrypted on its own.
					String password = getIntent().getStringExtra("password");
					String confirmPassword = getIntent().getStringExtra("confirmPassword");
					mp = new MessageParameter();
					mp.activityType = 0;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("mobile", mobileCode);
					mp.stringParams.put("digestCode", digest);
					mp.stringParams.put("id", id);
					mp.stringParams.put("token", token);
					mp.stringParams.put("type", type);
					mp.stringParams.put("from", "android");//来源
					mp.stringParams.put("fromIp", ZhudiSystemInfoUtil.getIpAddress(context, 1));
					// Each value is encrypted once and reassigned, so the same ciphertext goes
					// both into the map and into the sign call below.
					password = ApiCore.encrypt(password);
					mp.stringParams.put("password", password);
					confirmPassword = ApiCore.encrypt(confirmPassword);
					mp.stringParams.put("confirmPassword", confirmPassword);
					password1 = ApiCore.encrypt(password1);
					mp.stringParams.put("payPwd", password1);
					password2 = ApiCore.encrypt(password2);
					mp.stringParams.put("confirmPayPwd", password2);
					// The signature covers the same name–value pairs placed in the map, in the
					// same order, and excludes "sign" itself.
					String sign = ApiCore.sign("mobile",mobileCode,"digestCode",digest,"id",id,"token",token,"type",type,
							"from","android","fromIp",ZhudiSystemInfoUtil.getIpAddress(context, 1),
							"password",password,"confirmPassword",confirmPassword,"payPwd",password1,"confirmPayPwd",password2);
					mp.stringParams.put("sign", sign);
					// The LoginTokenParser result comes back to parseResponseData as
					// mp.messageInfo with activityType 0.
					processThread(mp, new LoginTokenParser());
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException
	{
		if(mp.activityType == 0)
		{
			LoginToken apiToken = (LoginToken) mp.messageInfo;
			// A null token or a false pay-code state ends the flow silently, with no toast and no
			// further request.
			if(apiToken!= null && apiToken.isPayCodeState() == true)
			{
				MessageParameter mp1 = new MessageParameter();
				mp1.activityType = 1;
				// The api token from the register reply authorizes the profile request
				// (activityType 1).
				processThread(mp1, new UserParser(),apiToken.getApiToken());
			}
		}
		else if(mp.activityType == 1)
		{
			User user = (User) mp.messageInfo;
			if(user != null)
			{
				// Login state and each profile field are stored under the "user" preferences file
				// before exit() is called.
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "loginState", user.isLoginState());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "token", user.getApiToken());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "username", user.getUsername());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "money", user.getBalance());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "mobile", user.getMobile());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "hideMobile", user.getHideMobile());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "cardCount", user.getCardCount());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "preLogo", user.getPreLogo());
				MainApplication.getInstance().exit();
			}
		}
	}
	
	@Override
	protected void parseErrorData(MessageParameter mp)
	{
		super.parseErrorData(mp);
		// The error payload is assumed to be an Integer code. Codes not matched below get only the
		// handling done in super.parseErrorData.
		int errcode = (Integer) mp.messageInfo;
		if(mp.activityType == 0)
		{
			if(errcode == 1053)
			{
				ZhudiToastSingle.showToast(context, R.string.error_auth1053, false);
			}
			else if(errcode == 1046)
			{
				ZhudiToastSingle.showToast(context, R.string.error_auth1046, false);
			}
		}
		else if(mp.activityType == 1)
		{
			if(errcode == 1005)
			{
				ZhudiToastSingle.showToast(context, R.string.over_time, false);
			}
			else if(errcode == 1007)
			{
				ZhudiToastSingle.showToast(context, R.string.error_binding1, false);
			}
		}
	}
	
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception
	{
		if(mp.activityType == 0)
		{
			// Maps each activityType to its endpoint path. Any other value yields null.
			return "/thirdLogin/thirdRegister";
		}
		else if(mp.activityType == 1)
		{
			return "/user/person";
		}
		return null;
	}
}
