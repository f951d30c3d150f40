/*
 * Second step of the card application: collects a contact name and address, adds the mobile number
 * handed over by BanCarFirstActivity, and posts them signed to the card application path. A true
 * result moves on to BanCarThreeActivity, and false shows a failure toast.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class BanCarSecondActivity extends TemplateActivity implements
		View.OnClickListener {
	private Context context;
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bancar_second);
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
			// Read from the extra put by the first step, where it was already verified; it is not
			// checked again here.
			String phone = getIntent().getStringExtra("phoneNumber");
			String name = getEditText(findViewById(R.id.etName));
			String address = getEditText(findViewById(R.id.etAddress));
			if (ZhudiStrUtil.isEmpty(name))
				ZhudiToastSingle.showToast(context, R.string.name_empty, false);
			else if (ZhudiStrUtil.isEmpty(address))
				ZhudiToastSingle
						.showToast(context, R.string.address_null, false);
			else {
				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("contact", name);
				mp.stringParams.put("mobile", phone);
				mp.stringParams.put("address", address);
				mp.stringParams.put("fromBy", "ANDROID");
				// The signed pairs match the four request parameters, including the fixed fromBy
				// value.
				mp.stringParams.put(
						"sign",
						ApiCore.sign("mobile", phone, "contact", name, "address", address,
								"fromBy", "ANDROID"));
				processThread(mp, new BooleanParser());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Adds a parameter-error toast for error 1040 after the base class has handled the
		// failure.
		if ((Integer) mp.messageInfo == 1040) {
			ZhudiToastSingle.showToast(context, "参数错误", false);
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp)
			throws JSONException {
		if (mp.activityType == 0) {
			// The Boolean from BooleanParser decides the outcome; the failure toast says the card
			// application failed.
			if ((Boolean)mp.messageInfo)
				startIntentClass(BanCarThreeActivity.class);
			else
				ZhudiToastSingle.showToast(context, "很遗憾，办卡失败", false);
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String str = null;
		if (mp.activityType == 0)
			str = "/card/newApply";
		return str;
	}
}
