/*
 * First step of adding a bank card: the user types a card number, which is sent to the server for
 * validation. The type 0 request carries the number and its signature as form parameters. The
 * parsed card info, together with the number that was sent, is forwarded to one of two follow-up
 * screens depending on whether the user is already authenticated.
 */
package com.velmefen.ypk.ui.bank;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.AddBankCard;
import com.velmefen.ypk.model.parser.AddBankCardParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class AddBankCardFirstActivity extends TemplateActivity implements
		View.OnClickListener {
	private MessageParameter mp;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbankcard_first);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
	}

	/**
	 * 数据
	 */
	private void iniData() {
		// Reads etCardNum twice, once for the parameter and once for the sign, so both must see
		// the same text; the token comes from the "user" preferences.
		mp = new MessageParameter();
		mp.activityType = 0;
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("cardNo", getEditText(R.id.etCardNum));
		String sign = ApiCore.sign("cardNo", getEditText(R.id.etCardNum));
		mp.stringParams.put("sign", sign);
		processCircleThread(
				mp,
				new AddBankCardParser(),
				ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
						"token"));
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.bank_car_add);
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// Empty input only shows a toast and sends nothing.
			if (ZhudiStrUtil.isEmpty(getEditText(R.id.etCardNum))) {
				ZhudiToastSingle.showToast(context,
						R.string.bank_add_cardnum_first, false);
			} else {
				iniData();

			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			AddBankCard card = (AddBankCard) mp.messageInfo;
			Bundle bundle = new Bundle();
			bundle.putSerializable("card", card);
			// The number sent in the validation request is what gets forwarded.
			bundle.putString("cardNo", mp.stringParams.get("cardNo"));
			// Authenticated users go to the screen that asks only for a phone number; others go to
			// the one that also asks for name and ID number.
			if (card.getIsUserAuthenticated()) {
				startIntentBundleClass(bundle, AddBankCardNoNameActivity.class);
			} else {
				startIntentBundleClass(bundle, AddBankCardSecondActivity.class);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			return "/trbankcard/validate";
		}
		return null;
	}

}
