/*
 * Shows the details of a completed payment from the FacePay passed as the "info" extra: pay time,
 * order number, shop name and a price formatted to two decimals with a currency suffix. It makes
 * no network request: prepareURL returns null and parseResponseData does nothing. Its back button
 * calls the application's exit, starts MainActivity and finishes this screen.
 */
package com.velmefen.ypk.ui.facepay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velmefen.ypk.MainActivity;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.FacePay;
import com.zhudi.develop.util.ZhudiMathUtil;

import org.json.JSONException;

/**
 * 支付成功界面
 *
 */
public class FacePaySuccessActivity extends TemplateActivity implements
		View.OnClickListener {
	private Context context;
	private FacePay pay;
	private int recLen = 5;
	private TextView tvPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facepay_issuccess);
		context = this;
		// initViewSuccess dereferences pay straight away, so the launching Intent must carry a
		// FacePay under "info".
		pay = (FacePay) getIntent().getSerializableExtra("info");
		initViewSuccess();
		initData();

	}


	private void initViewSuccess() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.recharge_title_detatil);
		setText(R.id.tvTime, pay.getPayTime());
		setText(R.id.tvBusiness, pay.getOrderNo());
		setText(R.id.tvName, pay.getCompanyShopName());
		setText(R.id.tvMoney,
				ZhudiMathUtil.getTwoDecimalPlace(String.valueOf(pay.getPrice()))
						+ getString(R.string.pay_money_yuan));
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	private void initData(){

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				// exit() is called first, then MainActivity is started, and finally this screen
				// finishes.
				MainApplication.getInstance().exit();
				startIntentClass(MainActivity.class);
				finish();
				break;
			default:
				break;
		}
	}


	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {

	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		return null;
	}

}
