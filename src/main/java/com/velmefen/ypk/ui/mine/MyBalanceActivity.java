/*
 * Shows the user's balance from the "money" entry of the "user" preferences and opens the recharge
 * or bill screen on tap. It makes no requests of its own: parseResponseData is empty and
 * prepareURL returns null.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.ui.card.BillActivity;
import com.velmefen.ypk.ui.card.RechargeActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import org.json.JSONException;

public class MyBalanceActivity extends TemplateActivity implements View.OnClickListener{
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		// Registers this screen with the application instance through addActivity.
		MainApplication.getInstance().addActivity(this);
		
		context= this;
		initView();
		findViewById(R.id.tvRecharge).setOnClickListener(this);
		findViewById(R.id.tvDan).setOnClickListener(this);
	}
	
	private void initView(){
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.mybalance);
		// The balance is read only here in onCreate, so a change made on the recharge screen shows
		// only when this screen is created again.
		setText(R.id.tvBalance, ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "money"));
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRecharge:
			startIntentClass(RechargeActivity.class);
			break;
		case R.id.tvDan:
			// The bill screen is started with the action value "0".
			startIntentActionClass("0", BillActivity.class);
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
		// No request type is defined, so there is never a path to return.
		return null;
	}
	
}
