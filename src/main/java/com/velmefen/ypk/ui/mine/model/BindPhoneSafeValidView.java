/*
 * Drives a shared phone-binding screen whose views live in the host activity's layout: the
 * constructor looks up the views, wires clicks and text watchers, then fills labels and enables
 * fields according to the state code. Two text watchers keep isBind true only while both input
 * fields hold text, and recolor the main button to match. clickBindBtn reads isBind for the first
 * three states. A button press does one of three things: it hands two values and a target screen
 * to OnClieckBtn, it compares the typed number with the stored one and opens the next binding
 * step, or it requests an SMS code with a 60-second TimeCount.
 */
package com.velmefen.ypk.ui.mine.model;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.ui.mine.PersonPhoneBindingRT3Activity;
import com.velmefen.ypk.ui.mine.PersonPhoneBindingSuccessActivity;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

/**
 * 绑定手机号--->根据state值展示不同的页面效果
 * 
 * 绑定新手机
 * 
 * 安全验证手机号绑定
 * 
 * 该当前绑定的手机号发送短信验证
 * 
 */
public class BindPhoneSafeValidView implements View.OnClickListener {
	/**
	 * Codes 1-3 and 5-6 each pick a layout in initView and a branch in clickBindBtn; code 4 is
	 * matched by neither switch in this class.
	 */
	public static final int BIND_STATE_PHONE = 1;
	public static final int BIND_STATE_SAFE_VALID = 2;
	public static final int BIND_STATE_VALID_PHONE = 3;
	public static final int SEND_SMS_CODE = 4;// 发送短信验证码
	public final static int BIND_NEW_PHONE = 5;// 绑定完整新手机号
	public final static int BIND_NEW_PHONE_SIMPLE =6;// 绑定简单新手机号
	private TemplateActivity mActivity;
	private TimeCount time;
	/**
	 * Written only by MyTextWatcher; true means both fields last reported non-empty text, and it
	 * gates the button in states 1 to 3.
	 */
	private boolean isBind = false;
	private int state;
	private TextView bind_tv1, bind_tv2, bind_head;
	private ZhudiEditTextDelete bind_et1, bind_et2;
	private Button bind_get_yzm, bind_btn;
	private View bind_tishi;

	/**
	 * initView runs immediately, so the activity must already have set a content view holding
	 * every bind_* id and rlBack before this constructor is called.
	 */
	public BindPhoneSafeValidView(TemplateActivity mActivity, int state) {
		super();
		this.mActivity = mActivity;
		this.isBind = false;
		this.state = state;
		initView();
	}
	/**
	 * Empty in this class; onClick passes the code field, a phone number and a new 60000 ms / 1000
	 * ms TimeCount, and nothing starts that timer unless an override does.
	 */
	public void sendSMSCode(ZhudiEditTextDelete editText, String phone,
			TimeCount mTimeCount) {
	}
	
	/**
	 * Empty in this class; clickBindBtn passes the phone or number text, the code text, a state
	 * code and the activity class to open next.
	 */
	public void OnClieckBtn(String phone,String sms,int smsType,Class className){};
	private void initView() {
		bind_tv1 = (TextView) mActivity.findViewById(R.id.bind_tv1);
		bind_tv2 = (TextView) mActivity.findViewById(R.id.bind_tv2);
		bind_head = (TextView) mActivity.findViewById(R.id.bind_head);
		bind_tishi = (View) mActivity.findViewById(R.id.bind_tishi);
		bind_et1 = (ZhudiEditTextDelete) mActivity.findViewById(R.id.bind_et1);
		bind_et2 = (ZhudiEditTextDelete) mActivity.findViewById(R.id.bind_et2);
		bind_btn = (Button) mActivity.findViewById(R.id.bind_btn);
		bind_get_yzm = (Button) mActivity.findViewById(R.id.bind_get_yzm);

		bind_btn.setOnClickListener(this);
		bind_get_yzm.setOnClickListener(this);

		bind_et1.addTextChangedListener(new MyTextWatcher(1));
		bind_et2.addTextChangedListener(new MyTextWatcher(2));
		mActivity.backActivity(mActivity.findViewById(R.id.rlBack));
		// init resets the shared widgets first, so each state method only sets what differs; an
		// unmatched state keeps just that reset with the layout's default texts.
		init();
		switch (state) {
		case BIND_STATE_PHONE:
			initNoLogin();
			break;
		case BIND_STATE_SAFE_VALID:// 已登录，进行安全性验证
			initSafeValid();
			break;
		case BIND_STATE_VALID_PHONE:// 已登陆,手机号已绑定
			initValidPhone();
			break;
		case BIND_NEW_PHONE:
			initNoLogin();
			break;
		case BIND_NEW_PHONE_SIMPLE:
			initNoLogin();
			break;
		}
	}

	/**
	 * Undoes what initValidPhone and initSafeValid change: re-enables the first field, clears the
	 * hint area's listener, shows the get-code button and the delete icon.
	 */
	private void init() {
		bind_et1.setEnabled(true);
		bind_tishi.setOnClickListener(null);
		bind_get_yzm.setVisibility(View.VISIBLE);
		bind_et1.showDelete();
	}

	private void initValidPhone() {
		mActivity.setText(R.id.tvTitle, "绑定手机号");
		bind_head.setText("请输入您完整的手机号");
		bind_tv2.setText("输入完整手机号");
		bind_tv1.setText("   已绑定手机号");
		// The masked number is only displayed; clickBindBtn compares against the full number
		// stored under "mobile".
		String hideMobile = ZhudiSharedPreferenceUtil.getSharedPreferences(
				mActivity, "user", "hideMobile");
		bind_et1.setText(hideMobile);
		bind_et1.hideDelete();
		bind_et1.setEnabled(false);
		// The message is handled on a later pass of the looper, so this hideDelete runs again
		// after the rest of this setup has finished.
		mHandler.sendEmptyMessage(1);
		bind_et2.setHint("请输入您绑定的手机号");
		bind_btn.setText("下一步");
		bind_get_yzm.setVisibility(View.GONE);
		bind_tishi.setVisibility(View.GONE);
	}

	private void initSafeValid() {
		mActivity.setText(R.id.tvTitle, "安全验证");
		bind_head.setText("请输入您的手机号并获取验证码");
		bind_tv2.setText("验证码");
		bind_tv1.setText("手机号");
		String hideMobile = ZhudiSharedPreferenceUtil.getSharedPreferences(
				mActivity, "user", "hideMobile");
		// Queued before the setText below, but handled later, so the delete icon is hidden after
		// the masked number is filled in.
		mHandler.sendEmptyMessage(1);
		bind_et1.setText(hideMobile);
		bind_et1.setEnabled(false);
		bind_et2.setHint("请输入手机验证码");
		bind_btn.setText("下一步");
		bind_tishi.setVisibility(View.VISIBLE);
		// Only this state makes the hint area clickable; init cleared its listener for every other
		// state.
		bind_tishi.setOnClickListener(this);
	}

	private void initNoLogin() {
		mActivity.setText(R.id.tvTitle, "绑定手机号");
		bind_head.setText("请输入您的手机号并获取验证码");
		bind_tv2.setText("  验证码");
		bind_tv1.setText("新手机号");
		bind_et1.setHint("手机号");
		bind_et2.setHint("请输入手机验证码");
		bind_btn.setText("绑定");
		bind_tishi.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_btn:
			clickBindBtn();
			break;
		case R.id.bind_get_yzm:
			String phone;
			// Here the first field holds the masked number, so the full stored number is used for
			// the SMS request instead.
			if (state == BIND_STATE_SAFE_VALID) {
				phone = ZhudiSharedPreferenceUtil.getSharedPreferences(
						mActivity, "user", "mobile");
			} else {
				phone = bind_et1.getText().toString();
			}
			if (!TextUtils.isEmpty(phone)) {
				// A new timer is built on each tap; TimeCount.onTick makes the button unclickable
				// on every tick once a timer is running.
				sendSMSCode(bind_et2, phone, new TimeCount(60000, 1000));
			} else {
				ZhudiToastSingle.showToast(mActivity, "请先输入您的新手机号", false);
			}
			break;
		case R.id.bind_tishi:
			ZhudiSharedPreferenceUtil.getSharedPreferences(mActivity, "user", "mobile");
			Intent mItent = new Intent(mActivity, PersonPhoneBindingRT3Activity.class);
			// Reopens the binding screen in the state that asks the user to retype the full bound
			// number.
			mItent.putExtra("state", BIND_STATE_VALID_PHONE);
			mActivity.startActivity(mItent);
			break;
		default:
			break;
		}
	}

	/** Handler */
	private Handler mHandler = new Handler() {
		// Ignores msg.what, so any message hides the first field's delete icon. The field
		// initializer runs before the constructor body, so the handler exists when initView posts
		// to it.
		@Override
		public void handleMessage(Message msg) {
			bind_et1.hideDelete();
		}
	};

	/** 点击按钮处理 */
	private void clickBindBtn() {
		String tx1;
		String tx2;
		// States 1 to 3 act only while isBind is true; states 5 and 6 submit even when a field is
		// empty.
		switch (state) {
		case BIND_STATE_PHONE:// 绑定手机号
			if (isBind) {
				tx1 = bind_et1.getText().toString();
				tx2 = bind_et2.getText().toString();
				OnClieckBtn(tx1, tx2, state, PersonPhoneBindingSuccessActivity.class);
			}
			break;
		case BIND_STATE_SAFE_VALID:// 安全验证
			if (isBind) {
				tx1 = ZhudiSharedPreferenceUtil.getSharedPreferences(
						mActivity, "user", "mobile");
				tx2 = bind_et2.getText().toString();
				// Once the code for the current number is accepted, the next screen is told to use
				// BIND_NEW_PHONE.
				OnClieckBtn(tx1, tx2, BIND_NEW_PHONE, PersonPhoneBindingRT3Activity.class);
			}
			break;
		case BIND_STATE_VALID_PHONE:// 验证已绑定的完整手机号

			if (isBind) {
				tx1 = ZhudiSharedPreferenceUtil.getSharedPreferences(
						mActivity, "user", "mobile");
				tx2 = bind_et2.getText().toString();

				// This is an exact string comparison, so a typed number with extra spaces or a
				// different format does not match.
				if (tx1.equals(tx2)) {// 看输入的值与获取当前用户手机号是否匹配
					Intent mIntent = new Intent(mActivity,
							PersonPhoneBindingRT3Activity.class);
					mIntent.putExtra("state", BIND_NEW_PHONE_SIMPLE);
					// The next screen receives the verified full number along with the simple
					// new-phone state.
					mIntent.putExtra("oldMobile", tx1);
					mActivity.startActivity(mIntent);
				} else {
					ZhudiToastSingle.showToast(mActivity, "输入的手机号不匹配，请重新输入", false);
				}
			}
			break;
		case BIND_NEW_PHONE:
			tx1 = bind_et1.getText().toString();
			tx2 = bind_et2.getText().toString();
			OnClieckBtn(tx1, tx2, state, PersonPhoneBindingSuccessActivity.class);
			break;
		case BIND_NEW_PHONE_SIMPLE:
			tx1 = bind_et1.getText().toString();
			tx2 = bind_et2.getText().toString();
			OnClieckBtn(tx1, tx2, state, PersonPhoneBindingSuccessActivity.class);
			break;
		}
	}

	/** 发送验证码倒计时 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the button again shows the resend text and accepts taps.
			bind_get_yzm.setText(mActivity.getText(R.string.again_sendpwd));
			bind_get_yzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			bind_get_yzm.setClickable(false);
			// Integer division truncates, so 59999 ms left shows as 59 followed by the seconds
			// suffix.
			bind_get_yzm.setText(millisUntilFinished / 1000
					+ mActivity.getText(R.string.second).toString());
		}
	}

	/** 监听输入框变化 */
	class MyTextWatcher implements TextWatcher {
		/**
		 * 1 means the watcher is on bind_et1 and 2 means it is on bind_et2; each case pairs the
		 * edited text with the other field's current text.
		 */
		private int change;

		public MyTextWatcher(int change) {
			this.change = change;
		}

		@Override
		@SuppressLint("NewApi")
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			switch (change) {
			case 1:
				String yzm = bind_et2.getText().toString();
				// s is this field's whole text after the edit, so isBind turns false and the
				// button greys out only when either field is empty.
				if (yzm.length() == 0 || s.length() == 0) {
					bind_btn.setBackground(mActivity.getResources().getDrawable(
							R.drawable.ic_btn_hui));
					isBind = false;
				} else {
					bind_btn.setBackground(mActivity.getResources().getDrawable(
							R.drawable.ic_yellow_back));
					isBind = true;
				}
				break;
			case 2:
				String sjh = bind_et1.getText().toString();
				// Mirrors case 1 with the fields swapped, so the button state depends on both
				// fields whichever one was edited.
				if (sjh.length() == 0 || s.length() == 0) {
					bind_btn.setBackground(mActivity.getResources().getDrawable(
							R.drawable.ic_btn_hui));
					isBind = false;
				} else {
					bind_btn.setBackground(mActivity.getResources().getDrawable(
							R.drawable.ic_yellow_back));
					isBind = true;
				}
				break;
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}
}
