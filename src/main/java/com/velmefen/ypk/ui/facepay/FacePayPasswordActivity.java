/*
 * Collects a six-digit payment password on an on-screen keypad, shows one dot per digit, then
 * submits the face-pay order request (activityType 2) with the encrypted password. Submission
 * happens on its own when the sixth digit is typed, or when confirm is pressed with six digits
 * entered. Results map as on the no-password screen: status 0 gives result 1 and any other status
 * gives -1. Error 1056 gives result 2, and error 3001 triggers an order-detail query that finishes
 * with -1. Error 3020 shows a coupon toast whatever the request type, and a timeout dialog
 * resubmits.
 */
package com.velmefen.ypk.ui.facepay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.FacePay;
import com.velmefen.ypk.model.parser.FacePayParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.Dialog;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 输入支付密码界面
 * 
 */
public class FacePayPasswordActivity extends TemplateActivity implements
		View.OnClickListener {
	private Context context;
	private String shopId;//收款方的shopId
	private String orderNo;// orderNo
	private String money;//当前输入的钱
	private MessageParameter mp = null;
	/**
	 * Holds the digits typed so far, from 0 to 6 characters. Its length is the index into input of
	 * the next dot to fill.
	 */
	private String password = "";
	// 6位密码
	private int[] input = new int[] { R.id.ivXin1, R.id.ivXin2, R.id.ivXin3,
			R.id.ivXin4, R.id.ivXin5, R.id.ivXin6 };
	// 键盘的ID
	private int[] keyboard = new int[] { R.id.tvZero, R.id.tvOne, R.id.tvTwo,
			R.id.tvThree, R.id.tvFour, R.id.tvFive, R.id.tvSix, R.id.tvSeven,
			R.id.tvEight, R.id.tvNine };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facepay_password);
		MainApplication.getInstance().addActivity(this);
		context = this;
		orderNo = getIntent().getStringExtra("orderNo");
		money = getIntent().getStringExtra("money");
		shopId = getIntent().getStringExtra("shopId");
		initView();
		// Key listeners are attached after the main view wiring; keyboard must list tvZero to
		// tvNine in digit order.
		initKeyboard();
	}
	/**
	 * 界面初始化
	 */
	private void initView() {
		// 返回
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.facepay_title);
		backActivity(findViewById(R.id.rllyBg));
		setText(R.id.tvtitle, getIntent().getStringExtra("name"));
		// The displayed amount comes from the "moneyShow" extra, while the request uses "money".
		setText(R.id.tvMoney, "￥ "+getIntent().getStringExtra("moneyShow"));
		// 点击输入框
		findViewById(R.id.lilyInput).setOnClickListener(this);
		// 点击隐藏键盘
		findViewById(R.id.lilyDown).setOnClickListener(this);
		// 删除
		findViewById(R.id.iv_key_board_Delete).setOnClickListener(this);
		// 无功能的空白键盘
		findViewById(R.id.tvNull).setOnClickListener(this);
		// 确定
		findViewById(R.id.btnSure).setOnClickListener(this);
	}
	/**
	 * 键盘初始化
	 */
	private void initKeyboard() {
		// 键盘事件
		for (int i : keyboard) {
			// Each key gets its own listener instance; the listener works out the digit from the
			// key's position in keyboard.
			findViewById(i).setOnClickListener(new keyBoardOnClickListener());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure:
			// With fewer than six digits, confirm only shows a toast and sends nothing.
			if(6 == password.length()){
				payOder();
			}else{
				ZhudiToastSingle.showToast(context, "请输入支付密码",false);
			}
			break;
		// 输入框
		case R.id.lilyInput:
			visibility(findViewById(R.id.lilyKeyboard));
			break;
		// 点击隐藏键盘
		case R.id.lilyDown:
			gone(findViewById(R.id.lilyKeyboard));
			break;
		// 删除按钮
		case R.id.iv_key_board_Delete:
			if (password.length() > 0) {
				// After trimming, the new length is the index of the removed digit's dot. For
				// example, "123" becomes "12" and input[2] is reset to white.
				password = password.substring(0, password.length() - 1);
				setImageResource(input[password.length()],
						R.drawable.ic_login_pwdpoint_white);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发起支付订单
	 */
	private void payOder() {
		// The money string is parsed here and resent as a float string, e.g. "8" is sent as "8.0".
		float moneyFloat = Float.valueOf(money);
		mp = new MessageParameter();
		mp.activityType = 2;// 提交
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("shopId", shopId);
		mp.stringParams.put("price", String.valueOf(moneyFloat));
		String rsaPassword = ApiCore.encrypt(password);
		mp.stringParams.put("payPwd", rsaPassword);
		mp.stringParams.put("fromBy", "POS_FACE");
		mp.stringParams.put("couponId", getIntent().getStringExtra("couponId"));
		mp.stringParams.put("orderNo", orderNo);
		// The pairs follow the order the parameters were put in, with couponId before orderNo. The
		// encrypted password appears both here and in payPwd.
		mp.stringParams.put("sign", ApiCore.sign("shopId", shopId,
				"price", moneyFloat, "payPwd",rsaPassword,"fromBy","POS_FACE","couponId",getIntent().getStringExtra("couponId"),"orderNo",orderNo));
		processThread(mp, new FacePayParser(),
				ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
						"token"));
	}
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if(2 == mp.activityType){//发起支付
			FacePay pay = (FacePay) mp.messageInfo;
			if (pay != null) {
				// Both branches return the FacePay as "info": status 0 sends result 1, and any
				// other status sends -1.
				if(pay.getStatus()== 0){
					Intent intent = new Intent();
					intent.setClass(context, FacePayActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("info", pay);
					intent.putExtras(bundle);
					setResult(1,intent);
					finish();
				}else{//非法状态
					Intent intent = new Intent();
					intent.setClass(context, FacePayActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("info", pay);
					intent.putExtras(bundle);
					setResult(-1, intent);
					finish();
				}
			}
		}else if(mp.activityType == 4){
			// The response to the 3001 follow-up query ends the screen with -1, whatever the
			// returned status.
			FacePay pay = (FacePay) mp.messageInfo;
			if (pay != null) {
				Intent intent = new Intent();
				intent.setClass(context, FacePayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", pay);
				intent.putExtras(bundle);
				setResult(-1, intent);
				finish();
			}
		}
	}
	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// messageInfo is cast to an Integer error code for failed requests.
		int errCode = (Integer) mp.messageInfo;
		if(2 == mp.activityType){
			if(2001 == errCode){
				ZhudiToastSingle.showToast(context, R.string.error_face2001, false);
			}else if(1056 == errCode){
				Intent intent = new Intent();
				intent.setClass(context, FacePayActivity.class);
				setResult(2, intent);
				finish();
			}else if(3001 == errCode){
				MessageParameter mp1 = new MessageParameter();
				mp1.activityType = 4;//获取支付结果
				mp1.stringParams = new HashMap<String, String>();
				mp1.stringParams.put("orderNo", orderNo);
				mp1.stringParams.put("sign", ApiCore.sign("orderNo", orderNo));
				processThread(mp1, new FacePayParser(),
						ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
								"token"));
			}
		}
		// This check sits outside the activityType test, so code 3020 shows its toast for any
		// request type.
		if(3020 == errCode){
			ZhudiToastSingle.showToast(context, "优惠券无法使用", false);
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if (2 == mp.activityType) {// 发起支付(默认)
			url = "/v2/order/facePay";
		} else if (3 == mp.activityType) {
			url = "";
		} else if (4 == mp.activityType) {// 获取支付结果
			url = "/order/detail";
		}
		return url;
	}
	@Override
	protected String parseTimeoutErrorData() {
		Dialog.Alert(context, R.string.dialog_wenxin_title,
				R.string.network_no_lianjie, R.string.ask_pacepay_success,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Resubmits with the password currently held, which is the full six digits
						// when the send came from the keypad or the confirm button.
						payOder();
					}
				});
		return "";
	}
	/**
	 * 键盘
	 * 
	 */
	class keyBoardOnClickListener implements View.OnClickListener {
		/**
		 * The loop searches keyboard for the tapped view's id. The matching index is the digit,
		 * e.g. tvSeven sits at index 7 and appends "7".
		 */
		@Override
		public void onClick(View v) {
			for (int i = 0; i < keyboard.length; i++) {
				// Once six digits are held, further key presses are ignored.
				if (password.length() < 6) {
					if (keyboard[i] == v.getId()) {
						setImageResource(input[password.length()],
								R.drawable.ic_login_pwdpoint_red);
						password += i;
						visibility(findViewById(input[password.length() - 1]));
						if(6 == password.length()){
							 // Typing the sixth digit sends the order right away, with no tap on
							 // confirm.
							 payOder();
						}
						break;
					}
				}
			}
		}
	}
}
