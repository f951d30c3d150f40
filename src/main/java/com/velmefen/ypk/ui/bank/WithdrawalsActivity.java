/*
 * First step of a withdrawal. initData requests "/trwithdraw/index" as activityType 0 when the
 * screen is created. parseResponseData stores the returned WithdrawalsBalance and shows its
 * withdrawable amount prefixed with "¥ ". The button checks the balance text, the entered amount
 * and whether data has arrived, then passes the amount and the bank card list to
 * WithdrawalsListActivity.
 */
package com.velmefen.ypk.ui.bank;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.WithdrawalsBalance;
import com.velmefen.ypk.model.parser.WithdrawalsParser;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 类描述： 提现
*/
public class WithdrawalsActivity extends TemplateActivity implements OnClickListener{

	private Context context;
	private MessageParameter mp;
	/**
	 * Stays null until the type 0 response arrives; onClick refuses to continue while it is null.
	 */
	private WithdrawalsBalance withdrawalsBalance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
		initData();
	}
	
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.bank_withdrawals);
		findViewById(R.id.btn).setOnClickListener(this);
	}
	
	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		processCircleThread(mp, new WithdrawalsParser(),ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn://下一步
			// Compares against the text written in parseResponseData, "¥ " followed by
			// getBalanceWithdraw(), so a zero balance is recognised here only when it renders as
			// "0".
			if(getTextView(R.id.tvMoney).equals("¥ 0")){
				ZhudiToastSingle.showToast(context, "可提现余额不足", false);
				return;
			}
			if(ZhudiStrUtil.isEmpty(getEditText(R.id.etMoney))){
				ZhudiToastSingle.showToast(context, "请输入提现金额", false);
				return;
			}
			if(withdrawalsBalance == null){
				ZhudiToastSingle.showToast(context, "正在获取余额，请稍候", false);
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("money",getEditText(R.id.etMoney).toString());
			// The cast requires the list from getBankCardList to be Serializable at runtime,
			// otherwise it throws ClassCastException; WithdrawalsListActivity reads the list back
			// under "cardList".
			bundle.putSerializable("cardList", (Serializable) withdrawalsBalance.getBankCardList());
			startIntentBundleClass(bundle, WithdrawalsListActivity.class);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
	     switch (mp.activityType) {
		case 0:
			url = "/trwithdraw/index";
			break;
		case 1:
			url = "/trwithdraw/submit";
			break;
		default:
			break;
		}
		return url;
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if(mp.activityType==0){
			withdrawalsBalance = (WithdrawalsBalance) mp.messageInfo;
			setText(R.id.tvMoney, "¥ "+withdrawalsBalance.getUserBalance().getBalanceWithdraw());
		}
		
	}

}
