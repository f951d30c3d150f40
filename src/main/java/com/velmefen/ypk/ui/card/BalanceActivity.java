/*
 * Queries a card's balance using its 16-digit number and six-digit password. A search click
 * validates both fields, encrypts the password, signs the card number together with the encrypted
 * value and sends request type 1 with the user token. The reply is shown as a plain decimal in
 * tvBalance. Request type 0 loads the user's card list, whose first entry prefills the card field.
 * prepareURL, parseResponseData and parseErrorData all switch on the same activityType, so any new
 * request needs a matching case in each.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.MyCard;
import com.velmefen.ypk.model.parser.DoubleParser;
import com.velmefen.ypk.model.parser.MyCardListParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class BalanceActivity extends TemplateActivity implements View.OnClickListener{

	private ZhudiEditTextDelete etCardNumber;
	private Context context;
	private MessageParameter mp;
	private String cardNumber;
	private String cardPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard_balance);
		this.context=this;
		
		initView();
	}
	
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.mycard_balance_title);
		etCardNumber=(ZhudiEditTextDelete) findViewById(R.id.etCardNumber);
		findViewById(R.id.btnSearch).setOnClickListener(this);
	}

	/**
	 * Requests the user's card list as type 0; parseResponseData handles the reply.
	 */
	private void initData() {
		mp=new MessageParameter();
		mp.activityType = 0;
		processThread(mp, new MyCardListParser(),ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			if(filterClick(null)){
				cardNumber=getEditText(etCardNumber);
				cardPwd=getEditText(R.id.etCardPassword);
				// Checks run in order, so an empty card number is reported before any password
				// problem, and the length checks come last.
				if(ZhudiStrUtil.isEmpty(cardNumber)){
					ZhudiToastSingle.showToast(context, R.string.cardId_empty, false);
				}else if(ZhudiStrUtil.isEmpty(cardPwd)) {
					ZhudiToastSingle.showToast(context, R.string.password_empty, false);
				}else if (cardPwd.length()!=6) {
					ZhudiToastSingle.showToast(context, R.string.newpassword_error, false);
				}else if(cardNumber.length()!=16){
					ZhudiToastSingle.showToast(context, R.string.cardId_error, false);
				}else {
					mp=new MessageParameter();
					mp.activityType = 1;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("cardNo", cardNumber);
					// Only the encrypted password is sent, and the signature is computed over that
					// same encrypted value.
					String password=ApiCore.encrypt(cardPwd);
					mp.stringParams.put("password", password);
					String sign=ApiCore.sign("cardNo", cardNumber, "password", password);
					mp.stringParams.put("sign", sign);

					processThread(mp, new DoubleParser(),ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType==0) {
			//获取我的卡列表
			List<MyCard> myCardItems=(List<MyCard>)mp.messageInfo;
			// A null or empty list leaves the card field unchanged.
			if(null==myCardItems||myCardItems.size()<=0)
				;
			else {
				// Only the first card in the list is used.
				setText(etCardNumber, myCardItems.get(0).getCardNo());
				// Moves the cursor to the end of the filled number so that editing continues after
				// the last digit.
				etCardNumber.setSelection(etCardNumber.getText().length());
			}
		}else if (mp.activityType==1) {
			//获取的余额
			double price=(Double) mp.messageInfo;
			// String.valueOf gives Java's default double text, so 100.0 shows as "100.0" and 12.5
			// as "12.5".
			setText(R.id.tvBalance, String.valueOf(price));
		}
	}
	
	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Extra messages are given only for balance requests; for the card list, only the base
		// class handling runs.
		int errCode=(Integer)mp.messageInfo;
		if (mp.activityType==1) {
			if (errCode==1044) {
				ZhudiToastSingle.showToast(context, R.string.error_balance1044, false);
			}else if (errCode==1054) {
				ZhudiToastSingle.showToast(context, R.string.error_balance1054, false);
			}else if (errCode==1112) {
				ZhudiToastSingle.showToast(context, R.string.error_balance1112, false);
			}else if (errCode==1114) {
				ZhudiToastSingle.showToast(context, R.string.error_balance1114, false);
			}else if (errCode==1116) {
				ZhudiToastSingle.showToast(context, R.string.error_balance1116, false);
			}else if (errCode == 1118) {
				ZhudiToastSingle.showToast(context, R.string.error1118, false);
			}
		}
	}
	//服务器URL
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		// Any other type maps to no URL.
		return mp.activityType == 0 ? "/card/list" : mp.activityType == 1 ? "/card/searchBalance" : null;
	}
}
