/*
 * Recharge form: the user picks one of four preset amounts or types one, then chooses a payment
 * method and submits to /card/recharge. The submit click checks login and the amount, keeps the
 * formatted amount in money, and recharge sends it signed together with the chosen type. Both the
 * success reply and the error reply open RechargeSuccessActivity with isSuccess, payId, money and
 * type. The page registers itself with MainApplication so the result page can close it.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.StringParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.login.LoginActivity;
import com.zhudi.develop.util.ZhudiMathUtil;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 账户充值：选金额（或自填）、选充值方式，提交后跳转充值结果页
 */
public class RechargeActivity extends TemplateActivity implements View.OnClickListener {

	private Context context;
	private MessageParameter mp = null;
	private EditText etMoney;
	/** 充值方式 0支付宝 1银行卡 2微信，与RechargeSuccessActivity的type一致 */
	private int type = 0;
	/** 提交时的金额，结果页显示 */
	private String money;

	/** 快捷金额 */
	private int[] moneyViews = new int[] { R.id.tvMoney50, R.id.tvMoney100, R.id.tvMoney200, R.id.tvMoney500 };
	/**
	 * Parallel to moneyViews: the button at index i fills in moneyValues[i].
	 */
	private String[] moneyValues = new String[] { "50", "100", "200", "500" };
	/** 充值方式，下标即type */
	private int[] typeViews = new int[] { R.id.llAlipay, R.id.llBank, R.id.llWeixin };
	/**
	 * Parallel to typeViews: the check mark at index i is selected when type equals i.
	 */
	private int[] typeChecks = new int[] { R.id.ivAlipay, R.id.ivBank, R.id.ivWeixin };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// 结果页返回时调用exit()，一并关闭本页
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.recharge_title);
		findViewById(R.id.tvRecord).setOnClickListener(this);
		findViewById(R.id.btnSure).setOnClickListener(this);
		etMoney = (EditText) findViewById(R.id.etMoney);
		for (int id : moneyViews) {
			findViewById(id).setOnClickListener(this);
		}
		for (int id : typeViews) {
			findViewById(id).setOnClickListener(this);
		}
		// Alipay, at index 0, is preselected to match the field's initial value.
		chooseType(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 充值账户显示隐藏手机号，余额取缓存
		setText(R.id.tvAccount, ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "hideMobile"));
		// Read again on every resume, and an empty cached balance is shown as 0.00.
		String balance = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "money");
		if (ZhudiStrUtil.isEmpty(balance)) {
			balance = "0.00";
		}
		setText(R.id.tvBalance, String.format(getString(R.string.recharge_balance), balance));
	}

	/** 选中一种充值方式 */
	private void chooseType(int index) {
		type = index;
		for (int i = 0; i < typeChecks.length; i++) {
			// Exactly one check mark ends up selected for an index from 0 to 2.
			findViewById(typeChecks[i]).setSelected(i == index);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Preset buttons are matched first. A hit fills the amount, highlights only that button,
		// and returns before the switch is reached.
		for (int i = 0; i < moneyViews.length; i++) {
			if (id == moneyViews[i]) {
				setEditText(R.id.etMoney, moneyValues[i]);
				for (int j = 0; j < moneyViews.length; j++) {
					findViewById(moneyViews[j]).setSelected(j == i);
				}
				return;
			}
		}
		// Method rows map to their index, which becomes the payType sent with the request.
		for (int i = 0; i < typeViews.length; i++) {
			if (id == typeViews[i]) {
				chooseType(i);
				return;
			}
		}
		switch (id) {
		case R.id.tvRecord:
			// 充值记录：BillActivity以action "5"只列充值
			startIntentActionClass("5", BillActivity.class);
			break;
		case R.id.btnSure:
			// A false result from filterClick stops the submit.
			if (!filterClick(null)) {
				return;
			}
			// Without a cached token the user is sent to login instead of submitting.
			if (ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context, "user", "token")) {
				ZhudiToastSingle.showToast(context, R.string.unlogin2, false);
				startIntentClass(LoginActivity.class);
				return;
			}
			String input = getEditText(etMoney);
			if (ZhudiStrUtil.isEmpty(input)) {
				ZhudiToastSingle.showToast(context, R.string.money_empty, false);
				return;
			}
			double value;
			// Text that does not parse, such as a lone '.', becomes 0. It then gets the same
			// invalid-amount toast as 0 or a negative number.
			try {
				value = Double.parseDouble(input);
			} catch (NumberFormatException e) {
				value = 0;
			}
			if (value <= 0) {
				ZhudiToastSingle.showToast(context, R.string.money_fail, false);
				return;
			}
			// The formatted amount, not the raw input, is what gets sent, signed and shown on the
			// result page.
			money = ZhudiMathUtil.getTwoDecimalPlace(input);
			recharge();
			break;
		default:
			break;
		}
	}

	/** 提交充值，签名与提交的参数一一对应 */
	private void recharge() {
		mp = new MessageParameter();
		mp.activityType = 0;
		mp.view = findViewById(R.id.btnSure);
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("money", money);
		mp.stringParams.put("payType", String.valueOf(type));
		mp.stringParams.put("fromBy", "ANDROID");
		// The signature is computed from the same three name/value pairs that are put into the map
		// above.
		mp.stringParams.put("sign", ApiCore.sign("money", money, "payType", String.valueOf(type), "fromBy", "ANDROID"));
		// Sent with the cached token. The reply returns through parseResponseData or
		// parseErrorData with activityType 0.
		processThread(mp, new StringParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}

	/** 跳转充值结果页 */
	private void showResult(boolean success, String payId) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSuccess", success);
		bundle.putString("payId", payId);
		bundle.putString("money", money);
		// type is the index set in chooseType, so the result page can tell which method was used.
		bundle.putInt("type", type);
		startIntentBundleClass(bundle, RechargeSuccessActivity.class);
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			// data为充值订单号
			showResult(true, (String) mp.messageInfo);
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// 任一错误码都按充值失败显示结果页
		if (mp.activityType == 0) {
			// No order number exists on failure, so payId is empty.
			showResult(false, "");
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			return "/card/recharge";
		}
		return null;
	}
}
