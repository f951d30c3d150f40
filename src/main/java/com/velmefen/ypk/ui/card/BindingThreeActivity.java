/*
 * Lets the user choose which password type the newly bound card will use, then saves the binding
 * on the server. The card number and plain password arrive as extras from the check step. flag
 * records the choice made on the two option rows. The confirm button sends request type 0, which
 * prepareURL maps to the save endpoint. A true reply opens the success screen with flag 1, and
 * false shows a failure toast.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.mine.PersonPhoneBindingSuccessActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 绑定会员卡3
 */
public class BindingThreeActivity extends TemplateActivity implements View.OnClickListener {
	private Context context;
	private MessageParameter mp = null;
	private String cardNumber;
	private String cardPassword;
	/**
	 * Sent as the type parameter: 1 when the llPayId row is chosen (the default), 0 when llCardId
	 * is chosen.
	 */
	private int flag=1;//默认支付密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bingding_three);
		MainApplication.getInstance().addActivity(this);
		this.context = this;
		cardNumber = getIntent().getStringExtra("cardNumber");
		cardPassword = getIntent().getStringExtra("cardPassword");
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.mycard_bingding_choice_pwd);
		visibility(R.id.llPayId);
		visibility(R.id.llCardId);
		ZhudiSharedPreferenceUtil.getSharedPreferences(context,
				"user", "username");
		// The card number from the extras is shown in the label of the card option.
		setText(R.id.tvCardPwd, "新绑定卡支付密码("+cardNumber+")");
		findViewById(R.id.llPayId).setOnClickListener(this);
		findViewById(R.id.llCardId).setOnClickListener(this);
		findViewById(R.id.btnSure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure:
			mp = new MessageParameter();
			mp.activityType = 0;
			mp.stringParams = new HashMap<String, String>();
			mp.stringParams.put("cardNo", cardNumber);  
			mp.stringParams.put("fromBy", "ANDROID");  
			mp.stringParams.put("type", String.valueOf(flag));
			// The plain password passed from the first step is encrypted here; the signature
			// covers cardNo, password, type and fromBy with the same values that go into the map.
			String enc =ApiCore.encrypt(cardPassword);
			mp.stringParams.put("password", enc); 
			mp.stringParams.put("fromBy", "ANDROID");  
			mp.stringParams.put("sign", ApiCore.sign("cardNo",cardNumber,"password",enc,"type",String.valueOf(flag),"fromBy", "ANDROID"));  
			processThread(mp,new BooleanParser(),ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
					"token"));
			break;
		case R.id.llPayId:
			// Marks the selected option with ic_nowifi and the other with ic_nowifi_nor, then
			// records the choice in flag.
			findViewById(R.id.tvPayPassword).setBackgroundResource(R.drawable.ic_nowifi);
			findViewById(R.id.tvCardPassword).setBackgroundResource(R.drawable.ic_nowifi_nor);
			flag=1;
			break;
		case R.id.llCardId:
			findViewById(R.id.tvCardPassword).setBackgroundResource(R.drawable.ic_nowifi);
			findViewById(R.id.tvPayPassword).setBackgroundResource(R.drawable.ic_nowifi_nor);
			flag=0;
			break;
		default:
			break;
		}
	}
	/**
	 * 数据解析
	 * */
	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Codes are matched only for request type 0; unlisted codes get no extra toast here.
		int code = (Integer) mp.messageInfo;
		if (mp.activityType == 0) {
			 if ( code==1044) {
					ZhudiToastSingle.showToast(context, R.string.error_bingding_code_1044, false);
			}else if (code == 1054) {
				ZhudiToastSingle.showToast(context, R.string.error_bingding_code_1054, false);
		    }else if (code == 1105) {
				ZhudiToastSingle.showToast(context, R.string.error_bingding_code_1105, false);
		    }else if (code == 1104){
				ZhudiToastSingle.showToast(context, R.string.error_bingding_code_1104, false);
		    }else if (code == 1101){
				ZhudiToastSingle.showToast(context, R.string.error_bingding_code_1101, false);
		    }else if (code == 1118){
				ZhudiToastSingle.showToast(context, R.string.error1118, false);
		    }
		}
	}
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			boolean charge =(Boolean) mp.messageInfo;
			if(charge){
				// The success screen is started with flag 1, and this activity stays on the stack
				// beneath it.
				Intent mIntent = new Intent(this, PersonPhoneBindingSuccessActivity.class);
				mIntent.putExtra("flag", 1);
				startActivity(mIntent);
			}else{
				ZhudiToastSingle.showToast(context, R.string.error_binding_card, false);
			}
		}
	}
	/**
	 * 访问地址
	 * */
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		switch (mp.activityType) {
		case 0:
			url = "/card/saveUserCard";
			break;
		}
		return url;
	}
}
