/*
 * Shows a payment confirmation screen filled from Intent extras and, when the next button is
 * pressed, submits a face-pay order request (activityType 2). The request carries an encrypted
 * password taken from a field this class never changes. A response ends the screen with result 1
 * when the returned FacePay status is 0 and -1 otherwise, passing the FacePay as the "info" extra.
 * Error code 3001 starts a follow-up order-detail query (activityType 4) whose response also ends
 * the screen with -1. prepareURL maps each activityType to its path, and a timeout offers a dialog
 * whose button resubmits the same order.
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
 * 免密支付界面
 *
 */
public class FacePayNopasswordActivity extends TemplateActivity implements
		View.OnClickListener {
	/**
	 * Held so the anonymous timeout dialog listener and the request helpers can reach this
	 * activity.
	 */
	private Context context;
	private String shopId;//收款方的shopId
	private String facePayPrice;// 消费金额
	private String orderNo;// orderNo
	private String money;
	private MessageParameter mp = null;
	/**
	 * Never reassigned here, so every payOder call encrypts this initial value.
	 */
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_password_facepay);
		MainApplication.getInstance().addActivity(this);
		context = this;
		// These extras are read once; payOder later parses "money" with Float.valueOf, which
		// throws if the extra is missing or not numeric.
		facePayPrice = getIntent().getStringExtra("facePayPrice");
		orderNo = getIntent().getStringExtra("orderNo");
		money = getIntent().getStringExtra("money");
		shopId = getIntent().getStringExtra("shopId");
		initView();
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		// 返回
		backActivity(findViewById(R.id.rllyBg));
		backActivity(findViewById(R.id.exist));
		// tvMoney shows the raw "money" text, while the request sends it reparsed as a float.
		setText(R.id.tvTitle, getIntent().getStringExtra("name"));
		setText(R.id.tvMoney, getIntent().getStringExtra("money"));
		setText(R.id.tvUseMoney,
				getString(R.string.facepay_usemoney)
						+ getIntent().getStringExtra("balance"));
		String message = getString(R.string.login_command);
		// String.format fills the resource's placeholder with facePayPrice.
		message = String.format(message, facePayPrice);
		setText(R.id.tvFacePayPrice, message);
		findViewById(R.id.btnNext).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 下一步
		case R.id.btnNext:
			payOder();
			break;
		default:
			break;
		}
	}
	/**
	 * 发起支付订单
	 */
	private void payOder() {
		// The price is normalised through float, e.g. "10" becomes 10.0 and is sent as "10.0".
		float moneyFloat = Float.valueOf(money);
		mp = new MessageParameter();
		mp.activityType = 2;// 提交
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("shopId", shopId);
		mp.stringParams.put("price", String.valueOf(moneyFloat));
		// The same encrypted string goes into both the payPwd parameter and the signature, so the
		// two match.
		String rsaPassword = ApiCore.encrypt(password);
		mp.stringParams.put("payPwd", rsaPassword);
		mp.stringParams.put("fromBy", "POS_FACE");
		mp.stringParams.put("orderNo", orderNo);
		mp.stringParams.put("couponId", getIntent().getStringExtra("couponId"));
		// The key/value pairs follow the order the parameters were put in, with price signed as
		// the float rather than its string.
		mp.stringParams.put("sign", ApiCore.sign("shopId", shopId,
				"price", moneyFloat, "payPwd",rsaPassword,"fromBy","POS_FACE","orderNo",orderNo,"couponId",getIntent().getStringExtra("couponId")));
		// The stored login token is sent with the request; activityType 2 is what prepareURL and
		// both parse callbacks branch on.
		processThread(mp, new FacePayParser(),
				ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
						"token"));
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		// Status 0 maps to result 1, and any other status maps to -1. The screen finishes only
		// when a FacePay object came back.
		if (2 == mp.activityType) {// 发起支付
			FacePay pay = (FacePay) mp.messageInfo;
			if (pay != null) {
				Intent intent = new Intent();
				intent.setClass(context, FacePayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", pay);
				intent.putExtras(bundle);
				if (pay.getStatus() == 0) {
					setResult(1, intent);
				} else {
					setResult(-1, intent);
				}
				finish();
			}
		}else if(mp.activityType == 4){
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
		// For failed requests, messageInfo is cast to an Integer error code.
		int errCode = (Integer) mp.messageInfo;
		if(2 == mp.activityType){
			// These codes are acted on only for the pay submission. 1056 returns result 2 with no
			// extras. 3001 sends a type 4 query for this order.
			if(2001 == errCode){
				// Only a toast is shown, and the screen stays open so the user can try again.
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
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		// Types not listed here get a null URL, and type 3 gets an empty one.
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
						// Resubmits with the same orderNo, couponId and price, rebuilding mp from
						// scratch.
						payOder();
					}
				});
		return "";
	}
}
