/*
 * Lets a returning user set a six-digit payment password. Both entries are checked locally and
 * then sent, encrypted and signed, as activityType 0 to /user/payPwd, using the API token of the
 * LoginToken passed in the "result" extra. A true response forwards that same LoginToken to
 * PersonPhoneBindingOldUserActivity and closes this screen, and the known error codes map to
 * toasts.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.LoginToken;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 用途：老用户设置支付密码。
 */
public class PersonPhoneBindingOldPayPwdActivity extends TemplateActivity
		implements View.OnClickListener {

	private ZhudiEditTextDelete etZPwd1, etZPwd2;
	private Context context;
	private MessageParameter mp;
	private Button btn;
	/**
	 * Read from the "result" extra in onCreate; it must be non-null, because onClick and the
	 * success path both use it.
	 */
	private LoginToken loginToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inputpaypwd);
		context = this;
		loginToken = (LoginToken) getIntent().getSerializableExtra("result");
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.login_paypwd);
		btn = (Button) findViewById(R.id.btn);
		btn.setClickable(false);
		etZPwd1 = (ZhudiEditTextDelete) findViewById(R.id.etPassword);
		etZPwd2 = (ZhudiEditTextDelete) findViewById(R.id.etPasswordTwo);
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			if (filterClick(null)) {
				String Pwd1 = getEditText(etZPwd1);
				String Pwd2 = getEditText(etZPwd2);
				// 判断密码是否为空、是否为6位及两次输入是否相等
				if (ZhudiStrUtil.isEmpty(Pwd1)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_empty, false);
				} else if (ZhudiStrUtil.isEmpty(Pwd2)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_empty, false);
				} else if (Pwd1.length() != 6 || Pwd2.length() != 6) {
					ZhudiToastSingle.showToast(context,
							R.string.register_input_pay_password_status,
							false);
				} else if (!Pwd1.equals(Pwd2)) {
					ZhudiToastSingle.showToast(context,
							R.string.register_input_password_same, false);
				} else {
					mp = new MessageParameter();
					mp.activityType = 0;
					mp.stringParams = new HashMap<String, String>();
					// Both encrypted values are posted and then signed, in the same key order.
					String pwd1 = ApiCore.encrypt(Pwd1);
					mp.stringParams.put("payPwd", pwd1);
					String pwd2 = ApiCore.encrypt(Pwd2);
					mp.stringParams.put("payConfirmPwd", pwd2);
					mp.stringParams.put(
							"sign",
							ApiCore.sign("payPwd", pwd1, "payConfirmPwd",
									pwd2));
					// The third argument supplies the API token for this authenticated call.
					processThread(mp, new BooleanParser(),
							loginToken.getApiToken());
				}
			}
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			Boolean b = (Boolean) mp.messageInfo;
			// Unboxing requires a non-null Boolean; false keeps the user here and shows no
			// message.
			if (b) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("result", loginToken);
				startIntentBundleClass(bundle,
						PersonPhoneBindingOldUserActivity.class);
				// finish removes this screen from the back stack, so pressing back from the
				// binding screen does not return here.
				finish();
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// messageInfo must be a non-null Integer on the error path; codes not listed show only
		// what super.parseErrorData shows.
		int code = (Integer) mp.messageInfo;
		if (mp.activityType == 0) {
			if (code == 1005) {
				ZhudiToastSingle.showToast(context, R.string.over_time,
						false);
			} else if (code == 1007) {
				ZhudiToastSingle.showToast(context,
						R.string.error_binding1, false);
			} else if (code == 1006) {
				ZhudiToastSingle.showToast(context, R.string.paypwd_error,
						false);
			} else if (code == 1010) {
				ZhudiToastSingle.showToast(context, R.string.different,
						false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		// Any activityType other than 0 yields a null path.
		return mp.activityType == 0 ? "/user/payPwd" : null;
	}

}
