/*
 * Runs the screens that lead into binding or changing the phone number for a card account, and
 * picks its layout in onCreate. On the phone-change layout, BindPhoneSafeValidView calls back into
 * sendCode (activityType 4, SMS code) and sendBtnClick (activityType 2, code check); a passed
 * check opens the activity class the view supplied. On the card layout, a six-digit custom keypad
 * fills password, and initData sends the card number with the encrypted password (activityType 0).
 * The reply then chooses PersonPhoneBindingRT3Activity or PhoneBindShowMobileActivity. Each
 * request goes through processThread, and prepareURL, parseResponseData and parseErrorData all
 * branch on the same activityType values.
 */
package com.velmefen.ypk.ui.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.ValidCard;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.model.parser.ValidCardParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.mine.model.BindPhoneSafeValidView;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class PersonPhoneChangeRT3Activity extends TemplateActivity implements
		View.OnClickListener {

	/**
	 * Handed in by BindPhoneSafeValidView through sendSMSCode, so it stays null on the card
	 * layout; it is started only when a code request returns 0.
	 */
	private BindPhoneSafeValidView.TimeCount mTimeCount;
	private View pwdKeyboard;
	private PersonPhoneChangeRT3Activity self;
	/**
	 * Cleared before each SMS request and set from a successful code reply, so a failed request
	 * cannot forward an older digest.
	 */
	private String digestCode;
	private MessageParameter mp;
	private boolean loginFlag;
	private ZhudiEditTextDelete mZhudiEditTextDelete;
	/**
	 * Six dot images, indexed by how many digits are already typed (0 to 5).
	 */
	private int[] input = { R.id.ivXin1, R.id.ivXin2, R.id.ivXin3, R.id.ivXin4,
			R.id.ivXin5, R.id.ivXin6 };
	/**
	 * A key's index here is the digit it types, so tvZero at index 0 appends "0".
	 */
	private int[] keyboard = { R.id.tvZero, R.id.tvOne, R.id.tvTwo,
			R.id.tvThree, R.id.tvFour, R.id.tvFive, R.id.tvSix, R.id.tvSeven,
			 R.id.tvEight, R.id.tvNine };
	/**
	 * Plain digits typed on the custom keypad, 0 to 6 characters; initData encrypts it only when
	 * the request is sent.
	 */
	private String password = "";
	private String nPwd;
	private Button nextBtn;
	/**
	 * state, oldMobile and toActivity are stored before the code-check request, because the reply
	 * handler builds the next Intent from them.
	 */
	private int state;
	private String oldMobile;
	private Class toActivity;

	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			ValidCard mValidCard = (ValidCard) mp.messageInfo;
			if (mValidCard.isIsOk()) {
				// A missing mobile, or the literal text "null", opens the binding screen; any
				// other mobile opens the screen that shows it. Both get cardNo and oldPwd from
				// mp.stringParams, the keys initData fills, plus isLogin false and state 1.
				if (TextUtils.isEmpty(mValidCard.getMobile()) || mValidCard.getMobile().equals("null")) {// 跳到绑定手机号
					Intent mIntent = new Intent(this, PersonPhoneBindingRT3Activity.class);
					String cardNo = mp.stringParams.get("cardNo");
					String pwd = mp.stringParams.get("oldPwd");
					mIntent.putExtra("cardNo", cardNo);
					mIntent.putExtra("pwd", pwd);
					mIntent.putExtra("mobile", mValidCard.getMobile());
					mIntent.putExtra("isLogin", false);
					mIntent.putExtra("state", 1);
					startActivity(mIntent);
				} else {// 跳到列出手机号
					Intent mIntent = new Intent(this,PhoneBindShowMobileActivity.class);
					String cardNo = mp.stringParams.get("cardNo");
					String pwd = mp.stringParams.get("oldPwd");
					mIntent.putExtra("cardNo", cardNo);
					mIntent.putExtra("pwd", pwd);
					mIntent.putExtra("mobile", mValidCard.getMobile());
					mIntent.putExtra("isLogin", false);
					mIntent.putExtra("state", 1);
					startActivity(mIntent);
				}
			}
		} else if (mp.activityType == 4) {
			Code codeResult = (Code) mp.messageInfo;
			int codeNumber = codeResult.getData();
			if (codeResult != null) {
				// Result 0 stores the digest and starts the countdown; 1, 2 and 3 show different
				// toasts; any other value shows nothing.
				if (codeNumber == 0) {
					digestCode = codeResult.getDigestCode();
					mTimeCount.start();
					ZhudiToastSingle.showToast(this,
							R.string.code_success, false);
				} else if (codeNumber == 1) {
					ZhudiToastSingle.showToast(this, R.string.error_verification5,
							false);
				} else if (codeNumber == 2) {
					ZhudiToastSingle.showToast(this, R.string.error_verification3,
							false);
				} else if (codeNumber == 3) {
					ZhudiToastSingle.showToast(this, R.string.error_verification6,
							false);
				}
			}
		} else if (mp.activityType == 2) {
			Boolean result = (Boolean) mp.messageInfo;
			// True opens toActivity, carrying the state, digestCode and oldMobile saved earlier in
			// OnClieckBtn.
			if (result) {
				Intent mIntent = new Intent(this, toActivity);
				mIntent.putExtra("state", state);
				mIntent.putExtra("digestCode",digestCode);
				mIntent.putExtra("oldMobile", oldMobile);
				startActivity(mIntent);
			}else {
				ZhudiToastSingle.showToast(this, "验证码错误", false);
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		if (mp.activityType == 0) {
			int errCode = (Integer) mp.messageInfo;
			if (errCode == 1044) {
				ZhudiToastSingle.showToast(this, R.string.error_binding1044,
						false);
			} else if (errCode == 1054) {
				ZhudiToastSingle.showToast(this, R.string.error_binding1054,
						false);
			} else if (errCode == 1105) {
				ZhudiToastSingle.showToast(this, R.string.error_binding1105,
						false);
			} else if (errCode == 1104) {
				ZhudiToastSingle.showToast(this, R.string.error_binding1104,
						false);
			} else if (errCode == 1114) {
				ZhudiToastSingle.showToast(this, R.string.error_binding1114,
						false);
			} else if (errCode == 1118) {
				ZhudiToastSingle.showToast(this, R.string.error1118,
						false);
			} 
		} else if (mp.activityType == 4) {
			// Comparing through toString matches the code whether messageInfo holds a String or a
			// number.
			if (mp.messageInfo.toString().equals("1041")) {
				ZhudiToastSingle.showToast(this, R.string.error_verification7,
						false);
			} else if (mp.messageInfo.toString().equals("1003")) {
				ZhudiToastSingle.showToast(this, R.string.error_bindging_code_1003,
						false);
			}
		}else {
			
		}
	}

	/**
	 * Returns a relative path for processThread. activityType 0 gets a path only when loginFlag is
	 * true, so with loginFlag false a card request gets null.
	 */
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if (mp.activityType == 4) {
			url = "/user/sms";
		} else if (loginFlag && mp.activityType == 0) {
			url = "/card/versityCardPwd";
		} else if (mp.activityType == 2) {
			url = "/user/checkMobileCode";
		}
		return url;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginFlag = ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(getApplicationContext(), "user", "token");
		MainApplication.getInstance().addActivity(this);
		self = this;
		// A true "loginFlag" extra, as PhoneBindShowMobileActivity sends, forces the phone-change
		// layout. Otherwise a true preference check shows the card layout and a false one shows
		// the phone-change layout.
		if (getIntent().getBooleanExtra("loginFlag", false)) {
			setContentView(R.layout.bind_phone_one);
			initViewLogin();
		} else {
			if (loginFlag) {
				setContentView(R.layout.bind_card_no_login);
				initView4NoLogin();
			} else {
				setContentView(R.layout.bind_phone_one);
				initViewLogin();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Only set after the first SMS request, so it may still be null here.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		super.onDestroy();
	}

	private void initViewLogin() {
		// 更换手机的安全验证
		new BindPhoneSafeValidView(this, 2) {
			public void sendSMSCode(ZhudiEditTextDelete mEdittext,
					String mobile, BindPhoneSafeValidView.TimeCount mTimeCount) {
				// self is used because "this" here is the anonymous view, and the parameter hides
				// the field name.
				self.mTimeCount = mTimeCount;
				digestCode="";
				sendCode(mobile);
			}

			@Override
			public void OnClieckBtn(String tx1, String tx2,int state,Class toActivity) {
				// tx1 is sent as the mobile and also kept as oldMobile for the next screen.
				self.toActivity=toActivity;
				self.state=state;
				self.oldMobile=tx1;
				sendBtnClick(tx1,tx2);
			}
		};
	}
	
	private void sendBtnClick(String tx1, String tx2){
		MessageParameter mp = new MessageParameter();
		mp.activityType = 2;
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("mobile", tx1);
		mp.stringParams.put("code", tx2);
		// The signature covers the same two name/value pairs that are sent.
		mp.stringParams.put("sign", ApiCore.sign("mobile", tx1,"code", tx2));
		processThread(mp, new BooleanParser());
	}
	
	private void sendCode(String mobile) {
		MessageParameter mp = new MessageParameter();
		mp.activityType = 4;
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("mobile", mobile);
		// The SMS request always sends type "0", and the signature covers mobile and type.
		mp.stringParams.put("type",
				"0");
		mp.stringParams.put(
				"sign",
				ApiCore.sign("mobile", mobile, "type",
						"0"));
		processThread(mp, new CodeParser());
	}
	
	private void initView4NoLogin() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, "绑定手机号");
		mZhudiEditTextDelete = (ZhudiEditTextDelete) findViewById(R.id.card);
		mZhudiEditTextDelete.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only acts once six digits are typed. A change that inserts nothing (count 0,
				// such as a deletion) greys the button, and any insertion turns it yellow.
				if (password.length() == 6) {
					if (count == 0) {
						nextBtn.setBackground(getResources().getDrawable(
								R.drawable.ic_btn_hui));
					} else {
						nextBtn.setBackground(getResources().getDrawable(
								R.drawable.ic_yellow_back));
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mZhudiEditTextDelete.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mZhudiEditTextDelete.setCursorVisible(true);
				// Returning false lets the field's normal touch handling, such as focus and the
				// soft keyboard, carry on.
				return false;
			}
		});
		
		pwdKeyboard = findViewById(R.id.lilyKeyboard);
		// The custom keypad starts hidden and appears only after a tap on the password box.
		gone(pwdKeyboard);
		findViewById(R.id.lilyInput).setOnClickListener(this);// 密码输入框
		findViewById(R.id.lilyDown).setOnClickListener(this);// 隐藏密码键盘
		findViewById(R.id.iv_key_board_Delete).setOnClickListener(this);// 校园卡密码键盘--退格
		findViewById(R.id.tvNull).setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.btnNext);
		nextBtn.setOnClickListener(this);
		initKeyboard();// 初始化键盘监听数字0~9
	}

	private void initKeyboard() {
		View view;
		keyBoardOnClickListener mkeyBoardOnClickListener;
		// One listener per key; the listener finds the digit from the clicked view's id.
		for (int i : keyboard) {
			view = findViewById(i);
			mkeyBoardOnClickListener = new keyBoardOnClickListener();
			view.setOnClickListener(mkeyBoardOnClickListener);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			String zh = mZhudiEditTextDelete.getText().toString();
			// Sends only with six digits and a non-empty card number; otherwise the press does
			// nothing.
			if (password.length() == 6 && zh.length() != 0) {
				initData();
			}
			break;
		case R.id.lilyInput:
			// Hides the card field cursor and the system keyboard while the custom keypad is
			// shown, so the two do not overlap.
			mZhudiEditTextDelete.setCursorVisible(false);
			visibility(findViewById(R.id.lilyKeyboard));
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.lilyDown:
			gone(findViewById(R.id.lilyKeyboard));
			break;
		case R.id.iv_key_board_Delete:// 退格
			if (password.length() > 0) {
				// After trimming, password.length() is the index of the dot just vacated: "123"
				// becomes "12" and input[2] turns white again.
				password = password.substring(0, password.length() - 1);
				setImageResource(input[password.length()],R.drawable.ic_login_pwdpoint_white);
				nextBtn.setBackground(getResources().getDrawable(
						R.drawable.ic_btn_hui));
			}
			break;
		}
	}

	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		mp.stringParams = new HashMap<String, String>();
		String cardNo = mZhudiEditTextDelete.getText().toString();
		mp.stringParams.put("cardNo", cardNo);// 卡号
		// Only the encrypted password is sent, and the signature covers cardNo and that encrypted
		// value.
		nPwd = ApiCore.encrypt(password);
		mp.stringParams.put("oldPwd", nPwd);// 密码
		mp.stringParams.put("sign", ApiCore.sign("cardNo", cardNo, "oldPwd", nPwd));
		processThread(mp, new ValidCardParser());
	}

	class keyBoardOnClickListener implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View view) {
			// Example: with password "12", pressing tvSeven (index 7) turns input[2] red, makes
			// password "127" and shows input[2].
			for (int i = 0; i < keyboard.length; i++) {
				if (password.length() < 6) {
					if (keyboard[i] == view.getId()) {
						setImageResource(input[password.length()],
								R.drawable.ic_login_pwdpoint_red);
						password += i;
						visibility(findViewById(input[password.length() - 1]));
						// The sixth digit turns the button yellow only if a card number is already
						// entered.
						if (password.length() == 6) {
							String zh = mZhudiEditTextDelete.getText()
									.toString();
							if (!TextUtils.isEmpty(zh)) {
								nextBtn.setBackground(getResources()
										.getDrawable(R.drawable.ic_yellow_back));
							}
						}
						return;
					}
				} else {
					String zh = mZhudiEditTextDelete.getText().toString();
					if (!TextUtils.isEmpty(zh)) {
						nextBtn.setBackground(getResources().getDrawable(
								R.drawable.ic_yellow_back));
					}
				}
			}
		}
	}

}
