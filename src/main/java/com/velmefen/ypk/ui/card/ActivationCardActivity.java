/*
 * Activates a card after confirming the phone number, card number and an SMS code. Getting a code
 * is a chain: the card number is first checked through the findCardNo request (type 2). A true
 * answer, or error 1114, triggers getCode, which asks for an SMS (type 0), and a Code result of 0
 * starts a 60-second countdown that locks the button. The next button validates all three fields
 * and posts the activation (type 1); on success it returns RESULT_OK to the caller and closes. The
 * phone and cardNo fields carry values from the click handler into getCode and prepareURL, so they
 * must be set before those requests run.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class ActivationCardActivity extends TemplateActivity implements View.OnClickListener{

	private Context context;
	private MessageParameter mp=null;
	private ZhudiEditTextDelete etCardNumber;
	/**
	 * Countdown shared by the SMS success branch, which starts it, and onDestroy, which cancels
	 * it.
	 */
	private TimeCount time;
	private Button btnGetCode;
	private String phone;
	private String cardNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activationcard);
		this.context=this;
		// Sixty seconds in total with a tick every second, driving the label on btnGetCode.
		time = new TimeCount(60000, 1000);//构造CountDownTimer对象
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from updating the button after the screen is gone.
		time.cancel();
		super.onDestroy();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.mycard_getcard);
		// The phone number comes from the stored user data rather than from typing.
		setText(R.id.etTelNumber, ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "mobile"));
		etCardNumber = (ZhudiEditTextDelete) findViewById(R.id.etCardNumber);
		//获取验证码
		btnGetCode=(Button) findViewById(R.id.btnGetCode);
		btnGetCode.setOnClickListener(this);
		//下一页
		findViewById(R.id.btnNext).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGetCode://获取验证码
			if(filterClick(null)) {
				// Kept in fields because getCode and prepareURL read them later, after the network
				// round trip.
				phone=getTextView(R.id.etTelNumber);
				cardNo=getEditText(R.id.etCardNumber);
				if(ZhudiStrUtil.isEmpty(phone))//判断手机号
				ZhudiToastSingle.showToast(context, R.string.card_activation_phone, false);
				else if(!ZhudiStrUtil.isMobileNo(phone)){
					ZhudiToastSingle.showToast(context, R.string.phone_error, false);
				}else if(ZhudiStrUtil.isEmpty(cardNo)){
					ZhudiToastSingle.showToast(context, R.string.card_activation_number, false);
				}else if(cardNo.length()!=16){
					ZhudiToastSingle.showToast(context, R.string.card_error, false);
				}else {
					mp = new MessageParameter();
					mp.activityType = 2;
					// This lookup is sent without the user token, unlike the activation request
					// below.
					processThread(mp, new BooleanParser());
				}
			}
			break;
		case R.id.btnNext://下一页按钮
			String telStr=getTextView(R.id.etTelNumber);//手机号
			cardNo=getEditText(R.id.etCardNumber);//卡号
			String code=getEditText(R.id.etCode);//验证码
			// Checks run in order, so the first failing field decides which single message
			// appears; empty fields are reported before format errors.
			if(ZhudiStrUtil.isEmpty(telStr)) // 是否填写注册手机号
				ZhudiToastSingle.showToast(context, R.string.card_activation_phone, false);
			else if(ZhudiStrUtil.isEmpty(cardNo)) // 是否填写激活卡号
				ZhudiToastSingle.showToast(context, R.string.card_activation_number, false);
			else if(ZhudiStrUtil.isEmpty(code)) // 是否填写验证码
				ZhudiToastSingle.showToast(context, R.string.card_activation_code, false);
			else if(!ZhudiStrUtil.isMobileNo(telStr)){ // 手机号码格式错误
				ZhudiToastSingle.showToast(context, R.string.phone_error, false);
			}else if(cardNo.length()!=16){ // 卡号输入错误
				ZhudiToastSingle.showToast(context, R.string.card_error, false);
			}
			else if(code.length()!=6){//验证码长度错误
				ZhudiToastSingle.showToast(context, R.string.register_err_code, false);
			}
			else {
				mp = new MessageParameter();
				mp.activityType = 1;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("cardNo", cardNo);//卡号
				mp.stringParams.put("mobile", telStr);//手机号
				mp.stringParams.put("code", code);//验证码
				// Signed in the same key order as the map entries.
				mp.stringParams.put("sign", ApiCore.sign("cardNo",cardNo,"mobile", telStr, "code", code));//签名
				processThread(mp, new BooleanParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			Code c = (Code) mp.messageInfo;
			if (c != null) {
				int codeNumber = c.getData();
				// 0 means the SMS was accepted and the countdown starts; 1 to 3 map to different
				// verification messages, and any other value shows nothing.
				if (codeNumber == 0) {
					time.start();//开始计时
					ZhudiToastSingle.showToast(context,R.string.code_success, false);
				}else if (codeNumber == 1) {
					ZhudiToastSingle.showToast(context,R.string.error_verification5, false);
				}else if (codeNumber == 2) {
					ZhudiToastSingle.showToast(context,R.string.error_verification3, false);
				}else if (codeNumber == 3) {
					ZhudiToastSingle.showToast(context,R.string.error_verification6, false);
				}
			}
		}else if (mp.activityType == 1) {
			if((Boolean) mp.messageInfo){
				// RESULT_OK tells the calling screen that the card was activated.
				setResult(RESULT_OK);
				finish();
			}else {
				ZhudiToastSingle.showToast(context, R.string.card_activation_false, false);
			}
		}else if (mp.activityType==2) {
			// Only a true lookup result goes on to request the SMS code; false shows nothing.
			if((Boolean) mp.messageInfo)
				getCode();
		}
	}
	
	private void getCode() {
		MessageParameter mp = new MessageParameter();
		mp.activityType = 0;
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("mobile", phone);
		mp.stringParams.put("type", "0");
		// The type value is signed together with the mobile number, in the same pair order as the
		// map.
		mp.stringParams.put("sign", ApiCore.sign("mobile",phone,"type","0"));
		processThread(mp, new CodeParser());
	}
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url=null;
		if (mp.activityType==0) {
			url="/user/sms";
		}else if (mp.activityType==1) {
			url="/card/active";
		}else if (mp.activityType==2) {
			// The card check sends its data in the query string, with the signature computed over
			// cardNo alone.
			String sign = ApiCore.sign("cardNo",cardNo);
			url="/card/findCardNo?cardNo="+cardNo+"&sign="+sign;
		}
		// Unknown types yield null.
		return url;
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Error codes are read from messageInfo as an Integer and given extra messages only for
		// types 1 and 2; SMS (type 0) errors get only the base class handling.
		int code = (Integer) mp.messageInfo;
		if (mp.activityType == 1) {
			if (code == 1004) {
				ZhudiToastSingle.showToast(context, R.string.error_activation_card1004, false);
			} else if (code == 1044) {
				ZhudiToastSingle.showToast(context, R.string.error_activation_card1044, false);
			} else if (code == 1108) {
				ZhudiToastSingle.showToast(context, R.string.error_activation_card1108, false);
			} else if (code == 1109) {
				ZhudiToastSingle.showToast(context, R.string.error_activation_card1109, false);
			}else if (code == 1118) {
				ZhudiToastSingle.showToast(context, R.string.error1118, false);
			}
		}else if (mp.activityType==2) {
			 if (code==9999) {
				ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
			}else if (code==1044) {
				ZhudiToastSingle.showToast(context, R.string.error_activation_card1044, false);
			}else if (code==1114) {
				// Error 1114 from the lookup still goes on to request the SMS code, just as a true
				// result does.
				getCode();
			}else if (code==1118) {
				ZhudiToastSingle.showToast(context, R.string.error_activation_card1118, false);
			}
		}
	}

	// 倒计时类
		class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() { // 计时结束
				// Restores the resend text and re-enables the button once the 60 seconds run out.
				btnGetCode.setText(getText(R.string.again_sendpwd));
				btnGetCode.setClickable(true);// 重新获得点击
			}

			@Override
			public void onTick(long millisUntilFinished) { // 计时过程
				btnGetCode.setClickable(false);// 防止重复点击
				// Shows whole seconds left; 42700 ms remaining becomes 42 followed by the second
				// label.
				btnGetCode.setText(millisUntilFinished / 1000 + getText(R.string.second).toString());
			}
		}
}
