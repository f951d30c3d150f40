/*
 * Checks the six-character SMS code sent to the phone number passed in the launching intent. A
 * 60-second countdown blocks the resend button. Request kind 0 posts the code to
 * /user/checkMobileCode and request kind 1 asks /user/sms for a new code. A successful resend
 * replaces digestCode and restarts the countdown. A successful check forwards phone, digestCode,
 * id, token and type to AuthLoginThirdActivity and finishes this screen.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 
  * 输入验证码界面
  * 
 */
public class AuthLoginSecondActivity extends TemplateActivity implements View.OnClickListener
{
	// 手机号
	private String phone;
	/**
	 * Starts with the intent extra and is overwritten by a resend whose result data is 0. Whatever
	 * value it holds is what gets forwarded.
	 */
	private String digestCode;
	private String id;			//上个界面传过来的参数
	private String token;		//上个界面传过来的参数
	private String type;		//上个界面传过来的参数
	private Button btn;
	private ZhudiEditTextDelete etCode;
	private Context context;
	private Button btnGetCode;
	private MessageParameter mp;
	/**
	 * A single timer is shared by initView, the resend handler and onDestroy.
	 */
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_second);
		MainApplication.getInstance().addActivity(this);
		context = this;
		id = getIntent().getStringExtra("id");
		token = getIntent().getStringExtra("token");
		type = getIntent().getStringExtra("type");
		phone = getIntent().getStringExtra("phone");
		digestCode = getIntent().getStringExtra("digestCode");
		// 60000 ms in total with a tick every 1000 ms, so the resend button counts down from about
		// 60 to 1.
		time = new TimeCount(60000, 1000);
		initView();
	}

	@Override
	protected void onDestroy()
	{
		// The timer is cancelled so that no pending onTick or onFinish touches btnGetCode after
		// the activity is destroyed.
		time.cancel();
		super.onDestroy();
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
		btnGetCode = (Button) findViewById(R.id.btnGet);
		// btnGetCode must be assigned first, because every tick of the timer writes to it.
		time.start();
		//按钮状态 初始状态
		btn = (Button) findViewById(R.id.btn);
		btn.setClickable(false);
		//安全码输入框
		etCode = (ZhudiEditTextDelete) findViewById(R.id.etCode);
		etCode.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Enables the button at 6 or more characters. onClick then demands exactly 6, so a
				// 7-character entry is enabled here but refused there.
				if(s.length() >= 6)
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
		btn.setOnClickListener(this);
		// setOnClickListener makes btnGetCode clickable again. The running timer's next onTick
		// turns that off until the countdown ends.
		btnGetCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn://注册验证码匹配
				if(filterClick(null))
				{
					String code = getEditText(etCode);
					if(ZhudiStrUtil.isEmpty(code))
					{
						ZhudiToastSingle.showToast(context, R.string.register_input_code, false);
						return;
					}
					// Only exactly 6 characters are sent. For example, "12345" was never enabled,
					// and "1234567" stops here with the error toast.
					if(code.length() != 6)
					{
						ZhudiToastSingle.showToast(context, R.string.register_err_code, false);
						return;
					}
					//开始处理登录信息 跳转界面或显示错误
					mp = new MessageParameter();
					mp.activityType = 0;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("mobile", phone);
					mp.stringParams.put("code", code);
					// The signature covers mobile and code in the same order they were put into
					// the map.
					String sign = ApiCore.sign("mobile",phone, "code", code);
					mp.stringParams.put("sign", sign);
					processThread(mp, new BooleanParser());
				}
				break;
			case R.id.btnGet:// 获取验证码
				if(filterClick(null))
				{
					mp = new MessageParameter();
					mp.activityType = 1;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("mobile", phone);
					// The type value "1" is both sent and signed, so the two must stay identical.
					mp.stringParams.put("type", "1");
					String sign = ApiCore.sign("mobile",phone, "type", "1");
					mp.stringParams.put("sign", sign);
					processThread(mp, new CodeParser());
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
			boolean b = (Boolean) mp.messageInfo;
			// A false result keeps the user on this screen with the verification-error toast.
			if(b == true)
			{
				Bundle bundle = new Bundle();
				bundle.putString("phone", phone);
				bundle.putString("digestCode", digestCode);
				bundle.putString("id", id);
				bundle.putString("token", token);
				bundle.putString("type", type);
				// Forwards the current digestCode field, which may be the value replaced by a
				// resend rather than the original extra.
				startIntentBundleClass(bundle, AuthLoginThirdActivity.class);
				finish();
			}
			else
			{
				ZhudiToastSingle.showToast(context, R.string.verification_error2, false);
			}
		}
		else if(mp.activityType == 1)
		{
			Code c = (Code) mp.messageInfo;
			if(c != null)
			{
				// Only data values 0 to 3 are handled. Any other value shows nothing.
				int num = c.getData();
				// digestCode is taken only from a response with data 0, and is the value passed
				// to the next screen.
				if(num == 0)
				{
					digestCode = c.getDigestCode();
					// Restarts the 60-second lockout only after the server reports success with
					// data 0.
					time.start();
					ZhudiToastSingle.showToast(context, R.string.code_success, false);
				}
				else if(num == 1)
				{
					ZhudiToastSingle.showToast(context, R.string.error_verification5, false);
				}
				else if(num == 2)
				{
					ZhudiToastSingle.showToast(context, R.string.error_verification3, false);
				}
				else if(num == 3)
				{
					ZhudiToastSingle.showToast(context, R.string.error_verification6, false);
				}
			}
			else
			{
				// A null parse result shows the send-failure toast.
				ZhudiToastSingle.showToast(context, R.string.error_send_fail, false);
			}
		}
	}
	
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception
	{
		if(mp.activityType == 0)
		{
			return "/user/checkMobileCode";
		}
		else if(mp.activityType == 1)
		{
			return "/user/sms";
		}
		return null;
	}

	@Override
	protected void parseErrorData(MessageParameter mp)
	{
		super.parseErrorData(mp);
		// Compares the payload by its string form, so any messageInfo whose toString is "1041"
		// matches. Other codes get only the superclass handling.
		if(mp.activityType == 1 && mp.messageInfo.toString().equals("1041"))
		{
			ZhudiToastSingle.showToast(context, R.string.error_verification7, false);
		}
	}
	
	/**
	 * 验证码时间计时类
	 * 
	 */
	class TimeCount extends CountDownTimer
	{
		/**
		 * 
		 * @param millisInFuture
		 *            总时长
		 * @param countDownInterval
		 *            间隔时间
		 */
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
		
		/**
		 * 每间隔倒数的时间执行
		 */
		@Override
		public void onTick(long millisUntilFinished)
		{
			btnGetCode.setClickable(false);
			// The remaining time is shown in whole seconds. For example, 30000 ms / 1000 = 30,
			// followed by the "second" string.
			btnGetCode.setText((millisUntilFinished / 1000) + getText(R.string.second).toString());
		}
		
		@Override
		public void onFinish()
		{
			// 计时完毕时触发
			btnGetCode.setText(getText(R.string.again_sendpwd));
			// Only the end of the countdown makes the resend button clickable again.
			btnGetCode.setClickable(true);
		}
	}
}
