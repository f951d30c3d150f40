/*
 * Collects a phone number and the user's acceptance of the agreement, then asks the server to send
 * a registration SMS code. The send button becomes clickable once the field holds at least 11
 * characters. A click also needs the agreement toggle set and the mobile-number check to pass.
 * Each request carries an activityType: 0 sends the SMS and 1 fetches the agreement URL.
 * prepareURL maps that type to a path, and parseResponseData and parseErrorData branch on it. A
 * send that returns data 0 passes the phone and the returned digestCode to RegisterSecondActivity
 * and closes this screen.
 */
package com.velmefen.ypk.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.model.parser.StringParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.common.ProtocolActivity;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class RegisterFirstActivity extends TemplateActivity implements
		View.OnClickListener {
	private Context context;
	private Button btn;
	private ZhudiEditTextDelete etPhone;
	private String phone;
	private ImageView agree;
	/**
	 * Agreement state, flipped by each tap on the agree image; while it is false a tap on the send
	 * button only shows a toast and sends nothing.
	 */
	private Boolean cheak = false;
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_first);

		context = this;

		initView();
	}

	private void initView() {
		agree = (ImageView) findViewById(R.id.cb_agree);
		backActivity(findViewById(R.id.rlBack));

		setText(R.id.tvTitle, R.string.register_title);

		btn = (Button) findViewById(R.id.btn);
		btn.setClickable(false);

		etPhone = (ZhudiEditTextDelete) findViewById(R.id.etPhone);
		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This is only a length gate: at 11 or more characters the button turns clickable,
				// and onClick still rejects text that fails isMobileNo.
				if (s.length() >= 11) {
					btn.setBackgroundResource(R.drawable.ic_yellow_back);
					btn.setClickable(true);
				} else {
					btn.setBackgroundResource(R.drawable.ic_btn_hui);
					btn.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		findViewById(R.id.tv_protocol).setOnClickListener(this);
		findViewById(R.id.tvPro).setOnClickListener(this);
		btn.setOnClickListener(this);
		agree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			if (cheak) {
				if (filterClick(null)) {
					phone = getEditText(etPhone);
					// Input shorter than 11 characters gets no request and no message.
					if (phone.length() >= 11) {
						if (!ZhudiStrUtil.isMobileNo(phone)) {
							ZhudiToastSingle.showToast(context, R.string.phone_error, false);
							break;
						}
						mp = new MessageParameter();
						mp.activityType = 0;
						mp.stringParams = new HashMap<String, String>();
						mp.stringParams.put("mobile", phone);
						mp.stringParams.put("type", "1");
						// The sign is computed over the same key/value pairs that are sent, mobile
						// first and then type, so changing either parameter means changing both
						// places.
						mp.stringParams.put("sign", ApiCore.sign("mobile", phone, "type", "1"));
						processThread(mp, new CodeParser());
					}
				}
			} else {
				ZhudiToastSingle.showToast(this, "请先接受优品生活用户协议", false);
			}
			break;
		case R.id.cb_agree:
			if (cheak) {
				agree.setBackgroundResource(R.drawable.gray_back);
				cheak = false;
			} else {
				agree.setBackgroundResource(R.drawable.ic_nowifi);
				cheak = true;
			}
			break;
		case R.id.tv_protocol:
		case R.id.tvPro:
			mp = new MessageParameter();
			mp.activityType = 1;
			processThread(mp, new StringParser());
			break;
		default:
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			Code c = (Code) mp.messageInfo;
			if (c != null) {
				int codeNumber = c.getData();
				// Data 0 means the code was sent. The phone and digestCode go forward so the next
				// step can verify and resend for the same number. Values 1 to 3 each show their
				// own message, and any other value shows nothing.
				if (codeNumber == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone);
					bundle.putString("digestCode", c.getDigestCode());
					startIntentBundleClass(bundle, RegisterSecondActivity.class);
					finish();
				} else if (codeNumber == 1) {
					ZhudiToastSingle.showToast(context, R.string.error_verification5, false);
				} else if (codeNumber == 2) {
					ZhudiToastSingle.showToast(context, R.string.error_verification3, false);
				} else if (codeNumber == 3) {
					ZhudiToastSingle.showToast(context, R.string.error_verification6, false);
				}
			} else {
				ZhudiToastSingle.showToast(context, R.string.error_send_fail, false);
			}
		} else if (mp.activityType == 1) {
			// For the agreement request the parsed string is the page URL, handed to
			// ProtocolActivity as the "url" extra.
			String url = ((String) mp.messageInfo);
			Intent intent = new Intent(this, ProtocolActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// The base handling runs first; a specific message is added only for error 1041 on the SMS
		// send.
		if (mp.activityType == 0) {
			if (mp.messageInfo.toString().equals("1041")) {
				ZhudiToastSingle.showToast(context, R.string.error_verification7, false);
			}
		}
	}
	
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			 return "/user/sms";//发送短信
		} else if (mp.activityType == 1) {
			return "/keyWords/agreement";//用户协议
		}
		// Unknown activityType values get no path.
		return null;
	}
}
