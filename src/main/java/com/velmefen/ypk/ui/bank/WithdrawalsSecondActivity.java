/*
 * Collects a six-digit payment password on an on-screen keypad and submits a withdrawal for the
 * bank card and amount passed in the launching intent. Keypad presses append digits to the shared
 * password string and turn the matching dot red; the delete button trims the string and turns that
 * dot white again. The next button sends only once the password has six digits, encrypting it and
 * signing all four parameters before the base class runs the request. The base class then routes
 * the result through prepareURL, parseResponseData or parseErrorData, all keyed on activityType 0.
 */
package com.velmefen.ypk.ui.bank;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class WithdrawalsSecondActivity extends TemplateActivity implements View.OnClickListener{

	private Context context;
	private MessageParameter mp;
	private String password="";
	/**
	 * Dot views for the entered digits; the password's current length is the index of the next
	 * dot, so it stays within 0..5 while typing.
	 */
	private int[] input = {R.id.ivXin1,R.id.ivXin2,R.id.ivXin3,R.id.ivXin4,R.id.ivXin5,R.id.ivXin6};
	/**
	 * Ordered from zero to nine, so a button's index in this array is the digit it enters.
	 */
	private int[] keyboard = {R.id.tvZero,R.id.tvOne,R.id.tvTwo,R.id.tvThree,R.id.tvFour,R.id.tvFive,R.id.tvSix,R.id.tvSeven,R.id.tvEight,R.id.tvNine};
	private String bankCardId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals_three);

		// Registers with the application so that the application-level exit after a successful
		// withdrawal can include this screen.
		MainApplication.getInstance().addActivity(this);

		context=this;
		
		initView();
		initKeyboard();
	}
	
	
	//初始化控件
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.bank_withdrawals);
		setText(R.id.tvCardnum, getIntent().getStringExtra("bankCardnum"));
		setText(R.id.tvCardType, getIntent().getStringExtra("bankCardname"));
		findViewById(R.id.lilyInput).setOnClickListener(this);
		findViewById(R.id.lilyDown).setOnClickListener(this);
		findViewById(R.id.iv_key_board_Delete).setOnClickListener(this);
		findViewById(R.id.tvNull).setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);
	}
	
	//初始化键盘
	private void initKeyboard() {
		for(int v : keyboard){
			findViewById(v).setOnClickListener(new keyBoardOnClickListener());
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn://下一步
			if(password.length()==6){
					mp = new MessageParameter();
					mp.activityType = 0;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("bankCardId", getIntent().getStringExtra("bankCardId"));
					mp.stringParams.put("money", getIntent().getStringExtra("money"));
					mp.stringParams.put("fromBy", "ANDROID");
					// The same encrypted value goes into both the payPwd field and the signature,
					// so the signed data matches what is sent.
					String payPwd=ApiCore.encrypt(password);
					mp.stringParams.put("payPwd", payPwd);
					// Keys and values are passed in pairs, in the same order as they were put into
					// the parameter map.
					mp.stringParams.put("sign", ApiCore.sign("bankCardId", getIntent().getStringExtra("bankCardId"), "money", getIntent().getStringExtra("money"),"fromBy","ANDROID","payPwd",payPwd));
					processThread(mp, new BooleanParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
				}
			else {
				ZhudiToastSingle.showToast(context, "请先输入支付密码",false);
			}
			break;
		case R.id.lilyInput:
			visibility(findViewById(R.id.lilyKeyboard));
			break;
		case R.id.lilyDown:
			gone(findViewById(R.id.lilyKeyboard));
			break;
		case R.id.iv_key_board_Delete://删除最后一位密码
			if(password.length()>0){
				password=password.substring(0, password.length()-1);
				// After trimming, the new length is the index of the dot for the removed digit;
				// with "1234" the length drops to 3 and input[3] turns white.
				setImageResource(input[password.length()], R.drawable.ic_login_pwdpoint_white);
			}
			break;
		default:
			break;
		}
	}


	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		int code = (Integer) mp.messageInfo;
		if (code == 500) {
			ZhudiToastSingle.showToast(context, "系统内部错误",false);
		}else if (code==615) {
			ZhudiToastSingle.showToast(context, "支付密码错误",false);
		}
	}
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			if((Boolean) mp.messageInfo){
				ZhudiToastSingle.showToast(context, "提现成功", false);
				// Success ends with the application's exit call rather than finishing just this
				// activity.
				MainApplication.getInstance().exit();
			}else
				ZhudiToastSingle.showToast(context, "很遗憾，提现失败",false);
		}
	}
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		return mp.activityType == 0 ? "/trwithdraw/submit" : null;
	}
	/***关于键盘监听事件**/
	class keyBoardOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			for(int i=0;i<keyboard.length;i++){
				// Once six digits are entered, further presses have no effect.
				if(password.length()<6){
					if(keyboard[i]==v.getId()){
						setImageResource(input[password.length()], R.drawable.ic_login_pwdpoint_red);
						// Appending the int index adds its decimal digit, so pressing tvSeven
						// (index 7) turns "12" into "127".
						password+=i;
						// After appending, length minus one is the index of the dot that was just
						// turned red.
						visibility(findViewById(input[password.length()-1]));
						break;
					}
				}
			}
		}
	}
}
