/*
 * Shows the outcome of a top-up using only data passed in the launching intent: order id, amount,
 * a success flag and a channel type. initView then fills either the success panel or the failure
 * panel. On success, the account line shows a masked card number from the intent, or else the
 * mobile number stored in the "user" preferences, and the time is the device clock when the screen
 * opens. No request is made here, since prepareURL returns null and parseResponseData is empty.
 * The back button, the title-bar back and the hardware back key all call the application's exit()
 * method.
 */
package com.velmefen.ypk.ui.card;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.umeng.socialize.utils.Log;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

/**
 * 充值成功页面
 */
public class RechargeSuccessActivity extends TemplateActivity implements View.OnClickListener{

	private String payId = "";//订单号
	private String money = "";//充值金额
	private boolean isSuccess;
	private int type = 0;//充值类型 0支付宝 1银行卡 2微信
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_issuccess);
		MainApplication.getInstance().addActivity(this);
		payId = getIntent().getStringExtra("payId");
		money = getIntent().getStringExtra("money");
		// A missing "isSuccess" extra counts as success, so the success panel is shown.
		isSuccess = getIntent().getBooleanExtra("isSuccess", true);
		// A missing "type" extra defaults to 0, which shows the Alipay label.
		type = getIntent().getIntExtra("type", 0);
		initView();
	}
	@SuppressLint("SimpleDateFormat") 
	private void initView() {
		visibility(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.recharge_issuccess_title);
		if(isSuccess){
			visibility(R.id.llSuccess);
			gone(R.id.llFailure);
			setText(R.id.tvId, payId);
			setText(R.id.tvMoney, money);
			//已绑定的卡 显示前4后4
			String mobile = ZhudiSharedPreferenceUtil.getSharedPreferences(this, "user", "mobile");
			String cardNum = getIntent().getStringExtra("cardNum");
			Log.i("testtest", "cardNum is "+cardNum);
			String account = "";
			//如未绑卡 账户显示为手机号
			if(cardNum != null && !cardNum.equals("")){
				// A card number from the intent takes precedence over the mobile number; for
				// example "6222123412345678" becomes "6222****5678", keeping the first four and
				// last four characters.
				account = cardNum.substring(0, 4)+"****"+cardNum.substring(cardNum.length()-4);
			}else if ( mobile != null && !mobile.equals("")) {
				// Same masking for the stored mobile number, e.g. "12345678901" becomes
				// "1234****8901"; when neither value is present the account text stays empty.
				account = mobile.substring(0, 4)+"****"+mobile.substring(mobile.length()-4,mobile.length());
			}
			setText(R.id.tvAccount, account);
			// Only types 0, 1 and 2 set a channel label; any other value leaves tvSuccessType as
			// the layout defines it.
			if(type == 0){
				setText(R.id.tvSuccessType, R.string.pay_alipay);
			}else if (type == 1) {
				setText(R.id.tvSuccessType, R.string.pay_bank);
			}else if (type == 2) {
				setText(R.id.tvSuccessType, R.string.pay_weixin);
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			setText(R.id.tvTime, formatter.format(new Date()));
		}else {
			gone(R.id.llSuccess);
			visibility(R.id.llFailure);
			setText(R.id.tvFailMoney, money);
			// The failure panel labels only types 0 and 1, so type 2 leaves tvFailType unchanged.
			if(type == 0){
				setText(R.id.tvFailType, R.string.pay_alipay);
			}else if (type == 1) {
				setText(R.id.tvFailType, R.string.pay_bank);
			}
		}
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.rlBack).setOnClickListener(this);
	}
	
	
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		return null;
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
		case R.id.rlBack:
			MainApplication.getInstance().exit();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == event.KEYCODE_BACK){
			MainApplication.getInstance().exit();
			// Returning true consumes the back key, so the default back handling does not run
			// after exit().
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
