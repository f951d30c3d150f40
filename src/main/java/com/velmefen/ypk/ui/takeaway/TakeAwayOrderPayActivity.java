/*
 * Pays for a submitted order using a pay password of exactly 6 characters. If an Order is in the
 * intent, its id and display fields are shown at once. If only an order id is given, request 0
 * first fetches the pay detail and fills the same fields. Pay encrypts the password, signs the
 * form and posts request 1. Success opens the order detail page with the order id and finishes
 * this page, while failures show a toast.
 */
package com.velmefen.ypk.ui.takeaway;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.MyOrderPayDetail;
import com.velmefen.ypk.model.MyOrderPayDetailParser;
import com.velmefen.ypk.model.Order;
import com.velmefen.ypk.model.parser.PayParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.mine.OrderDetailActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 订单支付：用优品卡余额和支付密码支付一个已提交的订单。
 * 购物车提交后带 "order"(Order)、"totalPay"、"packMoney"、"id"(店铺id) 进入；
 * 从我的订单进入时只带 "orderId"，先取订单的支付信息。
 * 支付成功后打开订单详情("shopcar"=true，返回时关闭整个下单流程)。
 */
public class TakeAwayOrderPayActivity extends TemplateActivity implements
		View.OnClickListener {

	private Context context;
	private MessageParameter mp;
	/** 要支付的订单号 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takeaway_order_pay);
		MainApplication.getInstance().addActivity(this);
		context = this;
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.order_pay_title);
		findViewById(R.id.tvPay).setOnClickListener(this);

		// The "order" extra takes precedence; "orderId" is read only when no Order was passed.
		Order order = (Order) getIntent().getSerializableExtra("order");
		if (order != null) {
			orderId = order.getOrderId();
			showOrder(order.getOrderName(), getIntent().getStringExtra("totalPay"),
					getIntent().getStringExtra("packMoney"), order.getUserBalanceShow());
		} else {
			// 只有订单号：先取支付信息
			orderId = getIntent().getStringExtra("orderId");
			mp = new MessageParameter();
			mp.activityType = 0;
			// Until this response arrives, orderId holds the extra's value, which prepareURL puts
			// in the detail request.
			processThread(mp, new MyOrderPayDetailParser(), token());
		}
	}

	/** 显示订单名、应付金额、包装/配送费和余额 */
	private void showOrder(String name, String total, String pack, String balance) {
		setText(R.id.tvOrderName, name == null ? "" : name);
		// Missing amounts show as ¥0, and a missing name or balance shows as empty.
		setText(R.id.tvTotalPay, "¥" + (total == null ? "0" : total));
		setText(R.id.tvPackMoney, "¥" + (pack == null ? "0" : pack));
		setText(R.id.tvBalance, balance == null ? "" : balance);
	}

	private String token() {
		return ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvPay) {
			String pwd = getEditText(R.id.etPayPwd).trim();
			if (orderId == null || orderId.length() == 0) {
				ZhudiToastSingle.showToast(context, R.string.order_pay_no_order, false);
			} else if (pwd.length() != 6) {
				ZhudiToastSingle.showToast(context, R.string.order_pay_input_pwd, false);
			} else {
				pay(pwd);
			}
		}
	}

	/** 发起支付，支付密码RSA加密 */
	private void pay(String pwd) {
		// Only the encrypted password is sent and signed.
		String rsaPassword = ApiCore.encrypt(pwd);
		mp = new MessageParameter();
		mp.activityType = 1;
		mp.view = findViewById(R.id.tvPay);
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("orderId", orderId);
		mp.stringParams.put("payPwd", rsaPassword);
		mp.stringParams.put("fromBy", "ANDROID");
		mp.stringParams.put("sign", ApiCore.sign("orderId", orderId, "payPwd",
				rsaPassword, "fromBy", "ANDROID"));
		processThread(mp, new PayParser(), token());
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			MyOrderPayDetail detail = (MyOrderPayDetail) mp.messageInfo;
			// A detail without an order id keeps the id that came from the intent.
			if (detail.getOrderId() != null) {
				orderId = detail.getOrderId();
			}
			showOrder(detail.getOrderName(), detail.getPriceShow(),
					detail.getFreight() != null ? detail.getFreight() : detail.getPackPriceShow(),
					detail.getUserBalanceShow());
		} else if (mp.activityType == 1) {
			ZhudiToastSingle.showToast(context, R.string.order_pay_success, false);
			Bundle bundle = new Bundle();
			bundle.putString("id", orderId);
			bundle.putInt("type", 0);
			bundle.putBoolean("shopcar", true);
			startIntentBundleClass(bundle, OrderDetailActivity.class);
			finish();
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// For failures on this page, messageInfo carries the integer error code.
		int errCode = (Integer) mp.messageInfo;
		// Code 1056 shows the wrong-password message and clears the field so the user can retype
		// it.
		if (errCode == 1056) {
			ZhudiToastSingle.showToast(context, R.string.order_pay_pwd_wrong, false);
			setText(R.id.etPayPwd, "");
		} else if (mp.errorInfo != null && mp.errorInfo.length() > 0) {
			ZhudiToastSingle.showToast(context, mp.errorInfo, false);
		} else {
			ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			// The detail request signs only orderId, the single query parameter.
			String sign = ApiCore.sign("orderId", orderId);
			return "/order/payDetail?orderId=" + orderId + "&sign=" + sign;
		} else if (mp.activityType == 1) {
			return "/order/pay";
		}
		return null;
	}
}
