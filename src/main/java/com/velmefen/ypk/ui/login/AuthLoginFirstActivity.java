/*
 * First login step: takes a phone number, checks it, and asks the server at "/user/sms" for a
 * code, then hands over to AuthLoginSecondActivity. The intent extras "id", "token" and "type" are
 * kept and passed on unchanged. onClick builds a MessageParameter with activityType 0 and hands it
 * to processThread with a CodeParser. That same activityType selects the URL in prepareURL and the
 * handling in parseResponseData and parseErrorData.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 登录第一步
 */
public class AuthLoginFirstActivity extends TemplateActivity implements View.OnClickListener {
	private ZhudiEditTextDelete etPhone;
	private Button btn;
	private Context context;
	private String phone, id, token, type;
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_first);
		context = this;
		id = getIntent().getStringExtra("id");
		token = getIntent().getStringExtra("token");
		type = getIntent().getStringExtra("type");
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.register_title);

		// 下一步
		btn = (Button) findViewById(R.id.btn);
		// The button stays inert until the text watcher sees at least 11 characters.
		btn.setClickable(false);

		// 手机号
		etPhone = (ZhudiEditTextDelete) findViewById(R.id.etPhone);
		etPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing the eleventh character turns the button red and clickable; deleting one
				// makes it grey and inert again.
				if (s.length() >= 11) {
					btn.setBackgroundResource(R.drawable.btn_selector_red);
					btn.setClickable(true);
				} else {
					btn.setBackgroundResource(R.drawable.ic_btn_hui);
					btn.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// Proceeds only when filterClick returns true. The 11-character minimum is checked
			// again on the text read at click time, and a number that fails isMobileNo stops with
			// a toast.
			if (filterClick(null)) {
				phone = getEditText(etPhone);
				if (phone.length() >= 11) {
					if (!ZhudiStrUtil.isMobileNo(phone)) {
						ZhudiToastSingle.showToast(context, R.string.phone_error, false);
						return;
					}
					mp = new MessageParameter();
					mp.activityType = 0;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("mobile", phone);
					mp.stringParams.put("type", "1");
					// The signature is computed over the same key-value pairs that are sent:
					// mobile and type "1".
					mp.stringParams.put("sign", ApiCore.sign("mobile", phone, "type", "1"));
					processThread(mp, new CodeParser());
				}else{
					return;
				}
			}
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
				// Only a data value of 0 continues, carrying the response's digest code forward
				// with the phone and the passed-on extras. The values 1, 2 and 3 each show their
				// own toast, and any other value shows nothing.
				if (codeNumber == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone);
					bundle.putString("digestCode", c.getDigestCode());
					bundle.putString("id", id);
					bundle.putString("token", token);
					bundle.putString("type", type);
					startIntentBundleClass(bundle, AuthLoginSecondActivity.class);
					// Finishing removes this step, so going back from the second step does not
					// return here.
					finish();
				} else if (codeNumber == 1) {
					ZhudiToastSingle.showToast(context, R.string.error_verification5, false);
				} else if (codeNumber == 2) {
					ZhudiToastSingle.showToast(context, R.string.error_verification3, false);
				} else if (codeNumber == 3) {
					ZhudiToastSingle.showToast(context, R.string.error_verification6, false);
				}
			} else {
				// A null result from the parser is treated as a failed send.
				ZhudiToastSingle.showToast(context, R.string.error_send_fail, false);
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Runs after the base handling and adds a specific toast, only for this request, when the
		// error info reads "1041".
		if (mp.activityType == 0 && mp.messageInfo.toString().equals("1041")) {
			ZhudiToastSingle.showToast(context, R.string.error_verification7, false);
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			// Only activityType 0 has a path; any other type gets null.
			return "/user/sms";
		} else {
			return null;
		}
	}

}
