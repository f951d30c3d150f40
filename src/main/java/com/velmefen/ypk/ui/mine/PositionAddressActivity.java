/*
 * Lets the user confirm an address, an addressee and a contact, and saves them to "/address/save".
 * The address field is prefilled from the application-wide located address. onClick checks the
 * three fields, builds a signed MessageParameter with activityType 0, and passes it to
 * processThread with the stored user token. The template then asks prepareURL for the path and
 * sends the reply to parseResponseData or parseErrorData. A true result shows a success toast and
 * closes the screen.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.AddAddress;
import com.velmefen.ypk.model.parser.AddAddressParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 地址设置
 */
public class PositionAddressActivity extends TemplateActivity implements
		View.OnClickListener {

	private Context context;

	/**
	 * A new request is built on each confirmed click that passes validation.
	 */
	private MessageParameter mp = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		context = this;
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		setText(R.id.tvTitle, R.string.edit_address);
		// An empty application address means no location is available, so a location error toast
		// is shown and the field is left blank for the user to fill in.
		if (MainApplication.getInstance().address.equals("")) {
			ZhudiToastSingle.showToast(context, R.string.location_error, false);
		} else {
			setText(R.id.etAddress, MainApplication.getInstance().address);
		}
		findViewById(R.id.btnSure).setOnClickListener(this);
	}

	@Override
	protected void parseErrorData(MessageParameter messageParameter) {
		super.parseErrorData(messageParameter);
		// The error info is cast to Integer. Only codes 1003 and 9999 get their own toast here;
		// other codes are handled only by the superclass.
		int result = (Integer) messageParameter.messageInfo;
		if (result == 1003) {
			ZhudiToastSingle.showToast(context, R.string.phone_error, false);
		} else if(result == 9999) {
			ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
		}
	}

	@Override
	protected void parseResponseData(MessageParameter messageParameter)
			throws JSONException {
		// This screen only sends activityType 0. A false result leaves the screen open and shows
		// no message.
		if (messageParameter.activityType == 0) {
			AddAddress rt = (AddAddress) messageParameter.messageInfo;
			boolean result = rt.getData();
			if (result) {
				ZhudiToastSingle.showToast(context, R.string.add_address_success,
						false);
				finish();
			}
		}

	}

	@Override
	protected String prepareURL(MessageParameter messageParameter)
			throws Exception {
		// Any other activityType yields a null path.
		return messageParameter.activityType == 0 ? "/address/save" : null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSure:
			// Fields are checked in the order address, addressee, contact. The first empty one
			// shows its toast, and the request is not sent.
			if(ZhudiStrUtil.isEmpty(((EditText)findViewById(R.id.etAddress)).getText().toString())) {
				ZhudiToastSingle.showToast(context, R.string.address_null, false);
			} else if(ZhudiStrUtil.isEmpty(((EditText)findViewById(R.id.etAddressee)).getText().toString())) {
				ZhudiToastSingle.showToast(context, R.string.people_null, false);
			} else if(ZhudiStrUtil.isEmpty(((EditText)findViewById(R.id.etContactInformation)).getText().toString())) {
				ZhudiToastSingle.showToast(context, R.string.contact_null, false);
			} else {
				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<String, String>();
				// The id "0" is sent with every save and is also part of the signature.
				mp.stringParams.put("id", "0");
				String contact = ((EditText)findViewById(R.id.etAddressee)).getText().toString();
				String phone =((EditText)findViewById(R.id.etContactInformation)).getText().toString();
				String address = ((EditText)findViewById(R.id.etAddress)).getText().toString();
				mp.stringParams.put("contact", contact);
				mp.stringParams.put("phone", phone);
				mp.stringParams.put("address", address);
				// The signature covers the same key/value pairs in the same order as the
				// parameters above. Any parameter added or changed above must be changed in this
				// call as well.
				mp.stringParams.put("sign", ApiCore.sign("id","0", "contact", contact, "phone", phone, "address", address));
				// The token is read from the "user" preferences under the key "token".
				processThread(mp, new AddAddressParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
			}
			break;
		}
	}

}
