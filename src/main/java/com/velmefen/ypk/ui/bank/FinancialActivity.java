/*
 * Screen for a financing application. It sets its layout, back control and title, and it wires no
 * click targets. prepareURL returns null and parseResponseData is empty, so this activity neither
 * issues requests nor handles any responses.
 */
package com.velmefen.ypk.ui.bank;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;

import org.json.JSONException;

/**
 * 类描述：融资申请
*/
public class FinancialActivity extends TemplateActivity implements OnClickListener{

	private Context context;
	private MessageParameter mp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financial);
		context = this;
		initView();
	}
	
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.bank_financial);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		return null;
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		
	}

}
