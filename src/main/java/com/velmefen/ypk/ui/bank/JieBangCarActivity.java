/*
 * Unbinds a bank card after the user enters a six-digit payment password on an on-screen keypad.
 * Digit keys append to password and light one dot per digit, and the delete key removes the last
 * digit. The button sends the card id from the intent, the encrypted password and a signature to
 * "/trbankcard/unbind" as activityType 0. A true result closes the screen, and error 615 is
 * reported as a wrong payment password.
 */
package com.velmefen.ypk.ui.bank;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.AddBankJieBangParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class JieBangCarActivity extends TemplateActivity implements OnClickListener{

	private Context context;
	private MessageParameter mp;
	/**
	 * Holds the digits entered so far, at most six; its length is also the index of the next dot
	 * in input, so the two must change together.
	 */
	private String password = "";
	/**
	 * Six dot image views, one per password position, indexed by the password length.
	 */
	private int[] input = {R.id.ivXin1,R.id.ivXin2,R.id.ivXin3,
			R.id.ivXin4,R.id.ivXin5,R.id.ivXin6
			};
	/**
	 * Digit keys in order from zero to nine, so a key's index in this array is the digit it
	 * enters.
	 */
	private int[] keyboard = {R.id.tvZero,R.id.tvOne,R.id.tvTwo,R.id.tvThree,R.id.tvFour,R.id.tvFive,R.id.tvSix,R.id.tvSeven,R.id.tvEight,R.id.tvNine
			};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiebang);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
		initKeyboard();
	}
	
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.bank_car_jie);
		setText(R.id.etCardNum, getIntent().getStringExtra("cardNo"));
		findViewById(R.id.lilyInput).setOnClickListener(this);
		findViewById(R.id.lilyDown).setOnClickListener(this);
		findViewById(R.id.iv_key_board_Delete).setOnClickListener(this);
		findViewById(R.id.tvNull).setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);
	}
	
	private void initKeyboard() {
		for (int i : keyboard) {
			findViewById(i).setOnClickListener(new keyBoardOnClickListener());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lilyInput://显示键盘
			visibility(findViewById(R.id.lilyKeyboard));
			break;
		case R.id.lilyDown://隐藏键盘
			gone(findViewById(R.id.lilyKeyboard));
			break;
		case R.id.iv_key_board_Delete://删除
			// Shortening first makes password.length() the index of the dot the removed digit had
			// lit, e.g. "123" becomes "12" and input[2] is set back to the white dot; an empty
			// password is left unchanged.
			if (password.length() > 0) {
				password = password.substring(0, password.length() - 1);
				setImageResource(input[password.length()], R.drawable.ic_login_pwdpoint_white);
			}
			break;
		case R.id.btn://解绑
			// Only a full six-digit password is sent, and it goes through ApiCore.encrypt; the
			// encrypted value, not the plain digits, is used both as payPwd and in the signature.
			if(password.length()==6){
				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<>();
				mp.stringParams.put("cardId", getIntent().getStringExtra("cardId"));
				String payPwd = ApiCore.encrypt(password);
				mp.stringParams.put("payPwd", payPwd);
				mp.stringParams.put("sign", ApiCore.sign("cardId",getIntent().getStringExtra("cardId"),
						"payPwd",payPwd));
				processCircleThread(mp, new AddBankJieBangParser(),ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
			}else{
				ZhudiToastSingle.showToast(context, "请先输入密码", false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// The cast to int assumes messageInfo holds a numeric error code; 615 is shown as a wrong
		// payment password.
		switch ((int) mp.messageInfo) {
		case 615:
			ZhudiToastSingle.showToast(context, "支付密码错误", false);
			break;
		default:
			break;
		}
	}
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
	     switch (mp.activityType) {
		case 0:
			url = "/trbankcard/unbind";
			break;

		default:
			break;
		}
		return url;
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if(mp.activityType == 0){
			// finish closes this screen; BankCarBagActivity, which opens it through jiebang,
			// reloads its card list in onResume.
			if((boolean) mp.messageInfo){
				ZhudiToastSingle.showToast(context, "解绑成功", false);
				finish();
			}else{
				ZhudiToastSingle.showToast(context, "很遗憾，解绑失败", false);
			}
		}
	}
	
	class keyBoardOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Appending the int i to the String adds its decimal digit, so pressing tvSeven
			// appends "7". The length check keeps the input index within 0 to 5, so a seventh
			// press is ignored. The red dot is set at the old length, which after the append is
			// length minus one, so setImageResource and visibility act on the same dot.
			for (int i = 0; i < keyboard.length; i++) {
				// 追加按下的数字并点亮对应的密码位
				if (password.length() < 6 && keyboard[i] == v.getId()) {
					setImageResource(input[password.length()], R.drawable.ic_login_pwdpoint_red);
					password += i;
					visibility(findViewById(input[password.length() - 1]));
					break;
				}
			}
		}
	}

}
