/*
 * Final confirmation screen of the card application; it sends no requests, so prepareURL returns
 * null, parseResponseData does nothing, and its button only calls MainApplication.exit().
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;

import org.json.JSONException;

public class BanCarThreeActivity extends TemplateActivity implements
		View.OnClickListener {
	private Context context;
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bancar_three);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.bancar);
		findViewById(R.id.btnSure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure:
			// Hands off to the application object that each step of this flow registered with
			// through addActivity.
			MainApplication.getInstance().exit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp)
			throws JSONException {
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		return null;
	}
}
