/*
 * Collects an amount typed into the etIDCardNum field and submits it to the card authentication
 * path together with the card number from the launching intent. The request is signed with
 * ApiCore.sign and sent with the token stored under "user"/"token". onClick builds a
 * MessageParameter of activityType 0, prepareURL maps type 0 to "/trbankcard/authenticate", and
 * parseResponseData reads the parsed result as a boolean. Error code 640 from parseErrorData is
 * shown as a wrong-amount toast.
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
import com.velmefen.ypk.model.parser.AddBankJieBangParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class AddBankCardThreeActivity extends TemplateActivity implements OnClickListener{

	private Context context;
	private MessageParameter mp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbankcard_three);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
	}
	
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.bank_car_add_three);
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// The empty check returns before any MessageParameter is built, so no request goes out
			// with a blank amount.
			if(ZhudiStrUtil.isEmpty(getEditText(R.id.etIDCardNum))){
				ZhudiToastSingle.showToast(context, "请先填入回执金额",false);
				return;
			}
			mp = new MessageParameter();
			mp.activityType = 0;
			mp.stringParams = new HashMap<>();
			mp.stringParams.put("cardNo", getIntent().getStringExtra("cardNo"));
			mp.stringParams.put("money", getEditText(R.id.etIDCardNum).toString());
			// The signature is computed from the same cardNo and money pairs placed in
			// stringParams, so any parameter added or changed here has to be passed to both.
			mp.stringParams.put("sign", ApiCore.sign("cardNo",getIntent().getStringExtra("cardNo"),
					"money",getEditText(R.id.etIDCardNum).toString()));
			processCircleThread(mp, new AddBankJieBangParser(),ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// messageInfo is cast to int, so this override expects the error payload to be a numeric
		// code; codes other than 640 get only what super.parseErrorData does.
		switch ((int) mp.messageInfo) {
		case 640:
			ZhudiToastSingle.showToast(context, "您输入的金额有误！", false);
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
			url = "/trbankcard/authenticate";
			break;

		default:
			break;
		}
		return url;
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if(mp.activityType == 0){
			// A true result calls exit on MainApplication, which this activity registered with in
			// onCreate; false leaves the screen open so the amount can be entered again.
			if((boolean) mp.messageInfo){
				ZhudiToastSingle.showToast(context, "绑定银行卡成功", false);
				MainApplication.getInstance().exit();
			}else{
				ZhudiToastSingle.showToast(context, "很遗憾，绑定银行卡失败", false);
			}
		}
	}

}
