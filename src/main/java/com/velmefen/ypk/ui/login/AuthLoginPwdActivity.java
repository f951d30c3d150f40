/*
 * Sets a new login password for the token passed in the launching intent, then loads the user
 * profile with that same token. Request kind 0 (password change) and kind 1 (profile) are told
 * apart by activityType in each callback. If the profile shows a pay code already set, its fields
 * are saved to the "user" preferences and the screen finishes. Otherwise InputPayPwdActivity is
 * opened with the profile's api token.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class AuthLoginPwdActivity extends TemplateActivity implements android.view.View.OnClickListener
{
	/**
	 * Holds the password-change request. The profile request builds its own local parameter
	 * object.
	 */
	private MessageParameter mp;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authloginpwd);
		context=this;
		initView();
	}
	
	private void initView() 
	{
		//绑定返回事件
		backActivity(findViewById(R.id.rlBack));
		//绑定标题
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getText(R.string.login_setpwd));
		//绑定确认点击事件
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn://请求接口服务
				String pwd=getEditText(findViewById(R.id.etNewPwd));
				String pwdcheck=getEditText(findViewById(R.id.etNewPwd_Check));
				//判断空密码
				if(ZhudiStrUtil.isEmpty(pwd) || ZhudiStrUtil.isEmpty(pwdcheck))
				{
					ZhudiToastSingle.showToast(context, R.string.person_change_pwd_new_hint, false);
					return;
				}
				//判断两次密码是否一致
				if(!pwd.equals(pwdcheck))
				{
					ZhudiToastSingle.showToast(context, R.string.different, false);
					return;
				}
				//判断密码格式
				if(pwd.length() < 6 || pwdcheck.length() < 6)
				{
					ZhudiToastSingle.showToast(context, R.string.error_binding11, false);
					return;
				}
				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<String, String>();
				// oldPwd is always the encrypted fixed string shown here, never anything the user
				// typed.
				String oldPwd = ApiCore.encrypt("123456");
				pwd = ApiCore.encrypt(pwd);
				pwdcheck = ApiCore.encrypt(pwdcheck);
				mp.stringParams.put("oldPwd", oldPwd);//原密码
				mp.stringParams.put("password", pwd);//新密码
				mp.stringParams.put("confirmPassword", pwdcheck);//确认新密码
				// The signature covers the three encrypted fields in the same order they were put
				// into the map.
				String sign = ApiCore.sign("oldPwd",oldPwd,"password",pwd,"confirmPassword",pwdcheck);
				mp.stringParams.put("sign", sign);
				// The token extra from the launching intent authorizes the request. A
				// BooleanParser result arrives in parseResponseData.
				processThread(mp, new BooleanParser(),getIntent().getStringExtra("token"));
				break;
		}
	}
	
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException
	{
		if(mp.activityType == 0)//修改密码的请求
		{
			boolean b = (Boolean) mp.messageInfo;
			// A false result ends here without a toast or a follow-up request.
			if(b==true)//修改密码成功
			{
				//请求个人信息数据接口
				MessageParameter mp1=new MessageParameter();
				mp1.activityType=1;
				// The profile request reuses the intent's token, not a value from the password
				// reply.
				processThread(mp1,new UserParser(),getIntent().getStringExtra("token"));
			}
		}
		else if(mp.activityType == 1)//获取用户信息的请求
		{
			User user=(User) mp.messageInfo;
			if(user!=null)
			{
				if(user.isPayCodeState())//用户已设置支付密码 直接保存配置文件并返回主界面
				{
					// Unlike the else branch, this path persists the profile and closes only this
					// activity.
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "token", user.getApiToken());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "username", user.getUsername());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "money", user.getBalance());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "mobile", user.getMobile());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "hideMobile", user.getHideMobile());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "cardCount", user.getCardCount());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "preLogo", user.getPreLogo());
					finish();
				}
				else
				{
					//跳转至输入支付密码界面
					Bundle bundle = new Bundle();
					// This branch does not call finish, so this screen stays beneath
					// InputPayPwdActivity.
					bundle.putString("token", user.getApiToken());
					startIntentBundleClass(bundle, InputPayPwdActivity.class);
				}
			}
		}
	}
	
	@Override
	protected void parseErrorData(MessageParameter mp)
	{
		super.parseErrorData(mp);
		// The error payload is unboxed as an Integer code. Unmatched codes get only the handling
		// done in the superclass.
		int num = (Integer) mp.messageInfo;
		if(mp.activityType == 0)//修改密码失败
		{
			if(num == 1051)
			{
				ZhudiToastSingle.showToast(context, R.string.error_modify1051, false);
			}
		}
		else if(mp.activityType == 1)//获取用户信息失败
		{
			if(((Integer) mp.messageInfo).intValue() == 1005)
			{
				ZhudiToastSingle.showToast(context, R.string.over_time, false);
			}
			else if(((Integer) mp.messageInfo).intValue() == 1007)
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
			return "/user/editPwd";
		}
		else if(mp.activityType == 1)
		{
			return "/user/person";
		}
		// Any activityType other than 0 or 1 yields a null path.
		return null;
	}
}
