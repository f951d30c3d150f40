/*
 * Runs the second step of a login-password reset. It takes phoneNumber and digestCode from the
 * intent extras that ForgetPasswordActivity set, validates the two new-password fields, and posts
 * them to /user/newFindPwd under activityType 1. Both passwords are encrypted with ApiCore.encrypt
 * before they are sent and signed. A true reply shows a success toast and calls MainApplication's
 * exit, while a false reply or a mapped error code shows a message and keeps the screen open.
 */
package com.velmefen.ypk.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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

/**
 * 找回登录密码第二步
 */
public class ForgetPasswordTwoActivity extends TemplateActivity implements
		View.OnClickListener {

	private Button btnSure;
	private Context context;
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_two);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.forget_title);
		btnSure = (Button) findViewById(R.id.btnSure);
		btnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure: // 立即重置
			if (filterClick(null)) {
				String phoneNumber=getIntent().getStringExtra("phoneNumber");
				String digestCode=getIntent().getStringExtra("digestCode");
				String pwd = getEditText(findViewById(R.id.etPassword));
				String pwdTwo = getEditText(findViewById(R.id.etPasswordTwo));
				// Checks run in this order: missing phone, either password empty, phone length not
				// 11, either password under 6 characters, then a mismatch. For example, "abc123"
				// and "abc124" pass the length check and stop at the mismatch toast.
				if(ZhudiStrUtil.isEmpty(phoneNumber)){
					ZhudiToastSingle.showToast(context, R.string.phone_empty2, false);
				}else if (ZhudiStrUtil.isEmpty(pwd)||ZhudiStrUtil.isEmpty(pwdTwo)) {
					ZhudiToastSingle.showToast(context, R.string.password_error, false);
				} else if (phoneNumber.length() != 11) {
					ZhudiToastSingle.showToast(context, R.string.phone_error, false);
				} else if(pwd.length()<6 || pwdTwo.length()<6){
					ZhudiToastSingle.showToast(context, R.string.error404, false);
				} else if (!pwd.equals(pwdTwo)) {
					ZhudiToastSingle.showToast(context, R.string.password_not_same, false);
				} else {
					mp = new MessageParameter();
					mp.activityType = 1;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("mobile", phoneNumber);
					// digestCode is passed through exactly as received and is not checked for null
					// or empty here.
					mp.stringParams.put("digestCode", digestCode);
					// Each password is encrypted separately. The sign is computed over the
					// encrypted values rather than the plain text, in the order mobile,
					// digestCode, password, confirmPassword.
					String rsaPassword=ApiCore.encrypt(pwd);
					String rsaPasswordTwo=ApiCore.encrypt(pwdTwo);
					mp.stringParams.put("password",rsaPassword);
					mp.stringParams.put("confirmPassword",rsaPasswordTwo);
					mp.stringParams.put("sign",ApiCore.sign("mobile",phoneNumber,"digestCode",digestCode,"password",rsaPassword,"confirmPassword",rsaPasswordTwo));
					processThread(mp, new BooleanParser());
				}
			}
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 1) { 
			Boolean b = (Boolean) mp.messageInfo;
			if (b) {
				ZhudiToastSingle.showToast(context, R.string.success_change, false);
				// Both reset steps call addActivity in onCreate, so both are registered with
				// MainApplication when exit is called.
				MainApplication.getInstance().exit();
			}else{
				ZhudiToastSingle.showToast(context, R.string.success_fail, false);
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// The error code arrives as an Integer in messageInfo. Codes not listed below produce no
		// toast from this method.
		int errCode = (Integer) mp.messageInfo;
		if (mp.activityType == 1) {//修改登录密码
			if (errCode == 1004) {
				ZhudiToastSingle.showToast(context, R.string.error_forget1004, false);
			} else if (errCode == 1007) {
				ZhudiToastSingle.showToast(context, R.string.error_forget1007, false);
			} else if (errCode == 1001) {
				ZhudiToastSingle.showToast(context, R.string.password_empty, false);
			} else if (errCode == 1002) {
				ZhudiToastSingle.showToast(context, R.string.newpassword_lenth, false);
			} else if(errCode==9999){
				ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
			} else if(errCode==1019){
				ZhudiToastSingle.showToast(context, R.string.error_modify_cardpassword1019, false);
			} 
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) { // 获取短信验证码
			return "/user/sms";
		} else if (mp.activityType == 1) { // 找回登录密码 --修改
			return "/user/newFindPwd";
		}
		return null;
	}

}
