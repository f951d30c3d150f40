/*
 * Second step of adding a card for a user who is not yet authenticated, asking for real name, ID
 * number and phone. Like the phone-only screen, it first loads the bank list with a type 0 request
 * to fill tvCardType from the card's bank id and credit flag. On submit it sends a type 1 insert
 * request and advances to AddBankCardThreeActivity with the card number when the server returns
 * true. The insert carries card number, credit flag, bank id, mobile, realname and idcard, all
 * signed together.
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
import com.velmefen.ypk.model.Bank;
import com.velmefen.ypk.model.parser.BankParser;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class AddBankCardSecondActivity extends TemplateActivity implements
		View.OnClickListener {
	private MessageParameter mp;
	private Context context;
	private AddBankCard card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbankcard_second);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
		initData();

		// Read after the bank list request starts; it must be in place before the reply's matching
		// loop dereferences it.
		card = (AddBankCard) getIntent().getSerializableExtra("card");
	}

	/**
	 * 初始数据
	 */
	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		processCircleThread(
				mp,
				new BankParser(),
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
			// Fields are checked in the order card type, name, ID number, phone, and only the
			// first empty one is reported.
			if (ZhudiStrUtil.isEmpty(getTextView(R.id.tvCardType))) {
				ZhudiToastSingle.showToast(context, "请选择银行卡类型", false);
			} else if (ZhudiStrUtil.isEmpty((getEditText(R.id.etName)
					.toString()))) {
				ZhudiToastSingle.showToast(context, "请输入姓名", false);
			} else if (ZhudiStrUtil.isEmpty(getEditText(R.id.etIDCardNum)
					.toString())) {
				ZhudiToastSingle.showToast(context, "请输入证件号码", false);
			} else if (ZhudiStrUtil.isEmpty(getEditText(R.id.etPhone)
					.toString())) {
				ZhudiToastSingle.showToast(context, "请输入手机号码", false);
			} else {
				mp = new MessageParameter();
				mp.activityType = 1;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("cardNo", getIntent()
						.getStringExtra("cardNo"));
				// Same defaults as the phone-only screen: a null credit flag becomes "false", and
				// a null, empty or "null" bank id becomes "1".
				String isCredit = "false";
				if (card.getIsCredit() != null) {
					isCredit = card.getIsCredit() + "";
				}
				mp.stringParams.put("isCredit", isCredit);
				String bankId = "1";
				if (card.getBankId() != null && !card.getBankId().equals("null")
						&& !card.getBankId().equals("")) {
					bankId = card.getBankId() + "";
				}
				mp.stringParams.put("bankId", bankId);
				mp.stringParams
						.put("mobile", getEditText(R.id.etPhone).toString());
				mp.stringParams.put("realname",
						getEditText(R.id.etName).toString());
				mp.stringParams.put("idcard", getEditText(R.id.etIDCardNum)
						.toString());
				// The signed pairs must match the six stringParams entries and their order; each
				// field is read again here, so the sign reflects the text at this moment.
				String sign = ApiCore.sign("cardNo",
						getIntent().getStringExtra("cardNo"), "isCredit",
						isCredit, "bankId", bankId, "mobile",
						getEditText(R.id.etPhone).toString(), "realname",
						getEditText(R.id.etName).toString(), "idcard",
						getEditText(R.id.etIDCardNum).toString());
				mp.stringParams.put("sign", sign);
				processThread(
						mp,
						new BooleanParser(),
						ZhudiSharedPreferenceUtil.getSharedPreferences(context,
								"user", "token"));
			}

			break;
		}

	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Error replies carry an Integer code in messageInfo; 502 and 501 each get their own
		// toast.
		int error = (Integer) mp.messageInfo;
		if (error == 502) {
			ZhudiToastSingle.showToast(context, "非法访问", false);
		} else if (error == 501) {
			ZhudiToastSingle.showToast(context, "请输入正确的相关信息", false);
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			List<Bank> list = (List<Bank>) mp.messageInfo;
			// 卡类型: 卡号所属的银行, 信用卡或储蓄卡
			for (Bank bank : list) {
				// Only a bank whose id equals the card's bank id sets the label; with no match the
				// label stays empty and onClick refuses to submit.
				if (bank.getId().equals(card.getBankId())) {
					setText(R.id.tvCardType, bank.getName() + (Boolean.TRUE.equals(card.getIsCredit()) ? " 信用卡" : " 储蓄卡"));
				}
			}
		} else if (mp.activityType == 1) {
			boolean value = (Boolean) mp.messageInfo;
			if (value) {
				Bundle bundle = new Bundle();
				bundle.putString("cardNo", getIntent()
						.getStringExtra("cardNo"));
				startIntentBundleClass(bundle, AddBankCardThreeActivity.class);
			} else {
				// A false result from the insert keeps the user here with a toast about the SMS
				// verification amount.
				ZhudiToastSingle.showToast(context,
						"请查找两天内发送的短信里面的鉴权金额（有效期为两天，不重复发送）", false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			return "/trbank/list?sign=";
		} else if (mp.activityType == 1) {
			return "/trbankcard/insert";
		}
		return null;
	}

}
