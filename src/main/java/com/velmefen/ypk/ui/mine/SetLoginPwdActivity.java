/*
 * Sets a login password for a bound user. Both entries must be non-empty and equal. The first
 * entry is then encrypted with ApiCore.encrypt, signed, and sent to "/user/editActiveLoginPwd"
 * with the token passed in the intent's "token" extra. A true reply calls MainApplication.exit();
 * any other reply shows a failure toast.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 绑定用户设置登录密码
 */
public class SetLoginPwdActivity extends TemplateActivity implements View.OnClickListener {

	private Context context;
	private MessageParameter mp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_login_pwd);
		// Registers this screen with MainApplication, whose exit() is called on success.
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.person_information_binding_login);
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn:
			// Both entries are checked with TextUtils.isEmpty, then compared exactly. Neither is
			// trimmed, so "a " and "a" do not match.
			if (TextUtils.isEmpty(getEditText(R.id.etPassword))) {
				ZhudiToastSingle.showToast(context, "密码不能为空", false);
			} else if (TextUtils
					.isEmpty(getEditText(R.id.etPasswordTwo))) {
				ZhudiToastSingle.showToast(context, "密码不能为空", false);
			} else if (!getEditText(R.id.etPassword).equals(getEditText(R.id.etPasswordTwo))) {
				ZhudiToastSingle.showToast(context, "两次输入密码不一致", false);
			} else {
				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<String, String>();
				// Only the encrypted value goes into the parameters and the signature.
				String pwd1 = ApiCore.encrypt(getEditText(R.id.etPassword));
				mp.stringParams.put("password", pwd1);
				mp.stringParams.put("sign",
						ApiCore.sign("password", pwd1));
				// The token comes from the launching intent, not from stored preferences.
				processThread(mp, new BooleanParser(), getIntent().getStringExtra("token"));
			}
			break;
		}
	}

	@Override
	protected void parseErrorData(MessageParameter messageParameter) {
		super.parseErrorData(messageParameter);
		int result = (Integer) messageParameter.messageInfo;
		// Only error code 1019 gets its own toast here.
		if (result == 1019) {
			ZhudiToastSingle.showToast(context,
					R.string.error_modify_cardpassword1019, false);
		}
	}
	@Override
	protected void parseResponseData(MessageParameter messageParameter)
			throws JSONException {
		if (messageParameter.activityType == 0) {
			boolean result = (Boolean) messageParameter.messageInfo;
			if (result) {
				// The success path shows no toast before exit() is called.
				MainApplication.getInstance().exit();
			} else {
				ZhudiToastSingle.showToast(context, "设置登录密码失败", false);
			}
		}

	}

	@Override
	protected String prepareURL(MessageParameter messageParameter)
			throws Exception {
		return messageParameter.activityType == 0 ? "/user/editActiveLoginPwd" : null;
	}

}
