/*
 * Unbinds a card after the user enters a six-digit pay password on an on-screen digit pad. The
 * card number is shown from the cardNo extra. cardId and mobile from the intent are sent with the
 * encrypted password and a signature as request type 0, which prepareURL maps to the remove
 * endpoint. Pad presses append digits to password and paint one dot each, and the confirm button
 * checks the length before sending. Either boolean reply shows a success or failure toast and
 * closes the screen.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 解绑卡
 */
public class CancelBindCardActivity extends TemplateActivity implements View.OnClickListener {
	private MessageParameter mp = null;
	private Context context;
	/**
	 * Plain digits from the pad, capped at six by the key listener.
	 */
	private String password = "";
	private int[] point = new int[] { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5, R.id.iv6 };
	/**
	 * Index equals digit, so the listener appends the position of the pressed key.
	 */
	private int[] keyboard = new int[] { R.id.tvZero,R.id.tvOne, R.id.tvTwo, R.id.tvThree,
			R.id.tvFour, R.id.tvFive, R.id.tvSix,
			R.id.tvSeven, R.id.tvEight, R.id.tvNine };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_unbind_card);
		context = this;
		initView();// 界面初始化
		initKeyboard();
	}
	private void initView() {
		findViewById(R.id.btnSure).setOnClickListener(this);//确定
		findViewById(R.id.iv_key_board_Delete).setOnClickListener(this);
		findViewById(R.id.ivdelete1).setOnClickListener(this);
		findViewById(R.id.rlBack).setOnClickListener(this);//返回
		setText(R.id.tvNum,getIntent().getStringExtra("cardNo"));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure:
			String pwd = password;
			// Fewer than six digits is rejected, and the pad never allows more than six, so only
			// exactly six passes.
			if (pwd.length() < 6) {
				ZhudiToastSingle.showToast(context, R.string.password_error ,false);
				return;
			}
			mp = new MessageParameter();
			mp.activityType = 0;
			mp.stringParams = new HashMap<String, String>();
			// cardId and mobile are read from the intent on each send; the signature takes the
			// same values and the encrypted, not the plain, password.
			mp.stringParams.put("cardId", getIntent().getStringExtra("cardId"));
			mp.stringParams.put("mobile", getIntent().getStringExtra("mobile"));
			String enc=ApiCore.encrypt(pwd); 
			mp.stringParams.put("payPwd", enc);
			mp.stringParams.put("sign", ApiCore.sign("cardId",getIntent().getStringExtra("cardId"),"mobile",getIntent().getStringExtra("mobile"),"payPwd",enc));
			processThread(mp, new BooleanParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
					"token"));
			break;
		case R.id.ivdelete1:
			if (password.length() > 0) {
				// Only the dots already filled, positions 0 to length minus 1, are whitened; the
				// rest are white already.
				for (int i = 0; i < password.length(); i++) {
					((ImageView) findViewById(point[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
				}
				password = "";
			}
			break;
		// 删除密码
		case R.id.iv_key_board_Delete:
			if (password.length() > 0) {
				// For example, "4821" becomes "482": dots 0 to 2 stay red, and dots 3 to 5 turn
				// white.
				password = password.substring(0, password.length() - 1);
				for (int i = 0; i < point.length; i++) {
					if (i < password.length()) {
						((ImageView) findViewById(point[i])).setImageResource(R.drawable.ic_login_pwdpoint_red);
					} else {
						((ImageView) findViewById(point[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
					}
				}
			}
			break;
		case R.id.rlBack:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 数据解析
	 * */
	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Only code 1056 on request type 0 gets a specific toast here.
		int code = (Integer) mp.messageInfo;
		if (mp.activityType == 0) {
			if (code == 1056) {
				ZhudiToastSingle.showToast(context, R.string.error_code_1056, false);
			}
		}
	}
	/**
	 * 数据解析
	 * */
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			boolean charge =(Boolean) mp.messageInfo;
			// Both outcomes close the screen, so a failed unbind returns the user to the previous
			// screen rather than letting them retry the password.
			if(charge){
				ZhudiToastSingle.showToast(context, R.string.mycard_unbinding_issuccess_success, false);
				finish();
			}else{
				ZhudiToastSingle.showToast(context, R.string.mycard_unbinding_issuccess_fail, false);
				finish();
			}
		}
	}
	/**
	 * 访问地址
	 * */
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		switch (mp.activityType) {
		case 0:
			url = "/card/remove";
			break;
		}
		return url;
	}
	private void initKeyboard() {
		for (int id : keyboard) {
			findViewById(id).setOnClickListener(new keyBoardOnClickListener());// 键盘监听
		}
	}
	/** 清空密码 */
	private void clearPassword() {
		this.password = "";
		for (int i = 0; i < point.length; i++) {
			((ImageView) findViewById(point[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
		}
	}
	class keyBoardOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			for (int i = 0; i < keyboard.length; i++) {
				// Reaching six digits here does not hide the pad; later presses just stop at this
				// check.
				if (password.length() >= 6) {
					break;
				} else {
					if (keyboard[i] == arg0.getId()) {
						((ImageView) findViewById(point[password.length()])).setImageResource(R.drawable.ic_login_pwdpoint_red);
						password += i;
						break;
					}
				}
			}
		}
	}
}
