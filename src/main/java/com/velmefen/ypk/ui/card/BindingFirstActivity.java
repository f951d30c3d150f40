/*
 * Collects a 16-digit card number in a text field and a six-digit password on an on-screen digit
 * pad, then checks them with the server before the next binding step. The text watcher caps the
 * number at 16 characters and hides the soft keyboard once it is full. The pad listener appends
 * digits to password and paints one dot per digit. The Next click validates both inputs, encrypts
 * and signs them, and sends request type 0, which prepareURL maps to the check endpoint. A true
 * reply leads through a confirm dialog to BindingThreeActivity, and a RESULT_OK from that screen
 * closes this one too.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.Dialog;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiKeyBoardUtils;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 绑定会员卡
 */
public class BindingFirstActivity extends TemplateActivity implements View.OnClickListener{
	private Button btnNext;
	private String cardNumber;
	private String cardPassword;
	private Context context;
	private MessageParameter mp = null;
	/**
	 * When true, the next text change is reduced to its last character instead of being truncated
	 * to 16; the flag resets itself after one use.
	 */
	private Boolean isClear = false;
	private  ZhudiEditTextDelete tvCardNumber;
	/**
	 * Plain digits entered on the pad, at most six; they are only encrypted when a request is
	 * built.
	 */
	private String password = ""; 
	/**
	 * One dot image per password position; dot i is red when i is below password.length() and
	 * white otherwise.
	 */
	private int[] point = new int[] { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5, R.id.iv6 };
	/**
	 * Ordered so that a key's index equals its digit: tvZero sits at index 0, so pressing it
	 * appends 0.
	 */
	private int[] keyboard = new int[] { R.id.tvZero,R.id.tvOne, R.id.tvTwo, R.id.tvThree,
			R.id.tvFour, R.id.tvFive, R.id.tvSix,
			R.id.tvSeven, R.id.tvEight, R.id.tvNine };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard_first);
		MainApplication.getInstance().addActivity(this);
		this.context = this;
		initView();
		initKeyboard();
	}
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.mycard_binding_title);
		gone(R.id.lilyKeyboard);
		tvCardNumber = (ZhudiEditTextDelete) findViewById(R.id.tvCardNumber);
		String text = tvCardNumber.getText().toString();
		if (!TextUtils.isEmpty(text))
			tvCardNumber.setSelection(text.length());
		tvCardNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// At 16 characters the number is complete, so the soft keyboard is closed, focus
				// moves to ivBack to stop further typing, and the cursor is hidden.
				if (s.length() >= 16) {
					ZhudiKeyBoardUtils.closeKeybord(BindingFirstActivity.this);//自动收起键盘
					findViewById(R.id.ivBack).setFocusable(true);
					findViewById(R.id.ivBack).setFocusableInTouchMode(true);
					findViewById(R.id.ivBack).requestFocusFromTouch();
					cardNumber = s.toString();
					tvCardNumber.setCursorVisible(false);
				}else{
					// Any length under 16 hides the digit pad, so the password cannot be typed
					// until the number is complete again.
					gone(R.id.lilyKeyboard);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (isClear) {
					isClear = false;
					if (s.toString().length() >= 1) {
						tvCardNumber.setText(s.toString().subSequence(
								s.toString().length() - 1, s.toString().length()));
					}
				} else {
					// Calling setText here fires this watcher again, but the second pass sees
					// exactly 16 characters and does nothing, so there is no loop. For example, a
					// pasted 18-character value is cut to its first 16.
					if (s.length() > 16) {
						tvCardNumber.setText(s.toString().subSequence(0, 16));
					}
				}
			}
		});
		tvCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus restores the cursor that onTextChanged or the llPwd click hid.
				if(hasFocus){
					tvCardNumber.setCursorVisible(true);
				}
			}
		});
		
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		findViewById(R.id.iv_key_board_Delete).setOnClickListener(this);
		findViewById(R.id.ivPasswordDelete).setOnClickListener(this);
		findViewById(R.id.llPwd).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			// Returns without any checks when filterClick rejects the click.
			if(!filterClick(null)){
				return;
			}
			// Re-read from the field, because the watcher only stores cardNumber once the length
			// reaches 16.
			cardNumber = getEditText(R.id.tvCardNumber);
			cardPassword = password;
			if (ZhudiStrUtil.isEmpty(cardNumber)) {
				ZhudiToastSingle.showToast(context, R.string.cardId_empty,false);
				return;
			}
			if (cardNumber.length() != 16) {
				ZhudiToastSingle.showToast(context, R.string.card_error,false);
				return;
			}
			if (ZhudiStrUtil.isEmpty(cardPassword)) {
				ZhudiToastSingle.showToast(context, R.string.password_error,false);
				return;
			}
			// A password of fewer than six digits fails here; the pad never lets it grow past six.
			if (cardPassword.length() != 6) {
				ZhudiToastSingle.showToast(context, R.string.newpassword_error,false);
				return;
			}else{
				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("cardNo", cardNumber);
				// Only the encrypted password is sent, and the same encrypted value goes into the
				// signature so both match what the request carries.
				String enc =ApiCore.encrypt(cardPassword);
				mp.stringParams.put("password", enc); 
				mp.stringParams.put("sign", ApiCore.sign("cardNo",cardNumber,"password",enc));  
				// The stored user token goes with the request; the reply is parsed as a boolean
				// and handed to parseResponseData or parseErrorData.
				processThread(mp,new BooleanParser(),ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
								"token"));
			}
			break;
		case R.id.ivPasswordDelete://密码栏的删除按钮
			clearPassword();
			cardNumber = getEditText(R.id.tvCardNumber);
			// The pad is reopened only when a full 16-digit number is present, matching the rule
			// in onTextChanged.
			if(cardNumber.length() == 16){
				visibility(R.id.lilyKeyboard);
			}
			break;
		case R.id.iv_key_board_Delete:
			// 删除密码
			if (password.length() > 0) {
				// Drops the last digit and repaints all six dots. For example, "123" becomes "12",
				// leaving dots 0 and 1 red and dots 2 to 5 white.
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
		case R.id.llPwd:
			visibility(R.id.lilyKeyboard);
			// Tapping the password row shows the pad and pulls focus away from the number field,
			// so the soft keyboard does not cover it.
			tvCardNumber.setCursorVisible(false);
			findViewById(R.id.ivBack).setFocusable(true);
			findViewById(R.id.ivBack).setFocusableInTouchMode(true);
			findViewById(R.id.ivBack).requestFocusFromTouch();
			break;
		}
	}
	/**
	 * 数据解析
	 * */
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			boolean charge =(Boolean) mp.messageInfo;
			if(charge){
				Dialog.Confirm(context, R.string.dialog_wenxin_title_other, R.string.bind_card,
						R.string.dialog_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The unencrypted password is forwarded, and BindingThreeActivity encrypts
						// it for its own request. onActivityResult looks only at the result code,
						// not at request code 1.
						Bundle data = new Bundle();
						data.putString("cardNumber", cardNumber);
						data.putString("cardPassword", cardPassword);
						startIntentBundleForResult(data, BindingThreeActivity.class, 1);
					}
				}, R.string.dialog_cancel, null);				
			}
		}
	}
	/**
	 * 数据解析
	 * */
	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Each listed code for request type 0 shows its own message; any other code adds nothing
		// here beyond what super.parseErrorData does.
		int code = (Integer) mp.messageInfo;
		if (mp.activityType == 0) {
			 if ( code==1044) {
					ZhudiToastSingle.showToast(context, R.string.error_binding1044, false);
			}else if (code == 1054) {
				ZhudiToastSingle.showToast(context, R.string.error_binding1054, false);
		    }else if (code == 1105) {
				ZhudiToastSingle.showToast(context, R.string.error_binding1105, false);
		    }else if (code == 1104){
				ZhudiToastSingle.showToast(context, R.string.error_binding1104, false);
		    }else if (code == 1114){
				ZhudiToastSingle.showToast(context, R.string.error_binding1114, false);
		    }else if (code == 1118){
				ZhudiToastSingle.showToast(context, R.string.error1118, false);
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
			// Only request type 0 has a path; any other type yields null.
			url = "/card/check";
			break;
		}
		return url;
	}
	/**
	 * 页面跳转后的数据获取
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the later binding step reports success, this screen passes RESULT_OK on to its own
		// caller and closes.
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		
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
				// Once six digits are entered, further presses are ignored.
				if (password.length() >= 6) {
					break;
				} else {
					// The loop index doubles as the digit. For example, matching tvSeven at index
					// 7 paints dot password.length() red and then appends "7".
					if (keyboard[i] == arg0.getId()) {
						((ImageView) findViewById(point[password.length()])).setImageResource(R.drawable.ic_login_pwdpoint_red);
						password += i;
						// The pad hides itself as soon as the sixth digit is in.
						if (password.length() == 6) {
							gone(R.id.lilyKeyboard);
						}
						break;
					}
				}
			}
		}
	}
}
