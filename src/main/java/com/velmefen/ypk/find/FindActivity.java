/*
 * Shows a fixed menu of tappable rows and sends each tap to its screen: one row opens
 * ActionActivity, another opens ZxingActivity, and the rllyCencter row asks in a dialog whether to
 * dial a support number before handing a tel: URI to the dialer. This class starts no network
 * request, so the request hooks inherited from TemplateActivity do nothing.
 */
package com.velmefen.ypk.find;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.ui.action.ActionActivity;
import com.velmefen.ypk.ui.facepay.ZxingActivity;

import org.json.JSONException;

public class FindActivity extends TemplateActivity implements View.OnClickListener{
	/**
	 * Holds this activity. It is set in onCreate before initView runs, and onCall uses it as the
	 * Context for the AlertDialog.
	 */
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		context=this;
		initView();

	}

	private void initView() {
		gone(R.id.ivBack);
		setText(R.id.tvTitle, R.string.find);
		findViewById(R.id.rllyAction).setOnClickListener(this);
		findViewById(R.id.rllyFriend).setOnClickListener(this);
		findViewById(R.id.rllyYue).setOnClickListener(this);
		findViewById(R.id.rllyShop).setOnClickListener(this);
		findViewById(R.id.rllyChangeScore).setOnClickListener(this);
		findViewById(R.id.rllyFoot).setOnClickListener(this);
		findViewById(R.id.rllySao).setOnClickListener(this);
		findViewById(R.id.rllyTravel).setOnClickListener(this);
		findViewById(R.id.rllyCencter).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		// Nine rows get this listener, but only three have a case. Taps on the other six reach
		// default and do nothing.
		switch (view.getId()) {
		case R.id.rllyAction:
			startIntentClass(ActionActivity.class);
			break;
		case R.id.rllySao:
			startIntentClass(ZxingActivity.class);
			break;
		case R.id.rllyCencter:
			onCall();
		default:
			break;
		}
		
	}
	//拨打电话
	private void onCall() {
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setMessage("客服电话：40012-34567，是否拨打？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri=Uri.parse("tel:4001234567");
				// ACTION_DIAL only opens the dialer with the number filled in. The user still has
				// to place the call, so no call permission is needed.
				Intent intent=new Intent(Intent.ACTION_DIAL,uri);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		return null;
	}
}
