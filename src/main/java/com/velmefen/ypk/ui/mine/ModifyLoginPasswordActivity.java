/*
 * Lets the user change the login password, or set a first one when the stored "loginState"
 * preference is "false". initView reads that preference once into flag and hides the old-password
 * row for the second case. onClick then checks the fields, encrypts and signs them with ApiCore,
 * and passes a MessageParameter to processThread along with the stored token. The activityType set
 * there (0 to change, 1 to set) picks the endpoint in prepareURL and the messages in
 * parseResponseData and parseErrorData, so all four must agree on those values.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 
 *修改登录or激活密码
 *如果激活了 则传旧密码和新密码
 */
public class ModifyLoginPasswordActivity extends TemplateActivity implements View.OnClickListener {

	private Context					context;
	private MessageParameter		mp;
	/**
	 * True when the user counts as logged in. It picks which request onClick builds.
	 */
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_login_password);
		// context must be set before initView, which reads preferences through it.
		context = this;
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.person_change_pwd_title);
		//判断是否登录 没有登录则隐藏旧密码输入
		String loginState = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "loginState");
		// Only the exact string "false" hides the old-password row; any other stored value counts
		// as logged in.
		if(loginState.equals("false")){
			flag = false;
			gone(R.id.lilyOldPassword);
			gone(R.id.viewLine);
		}else{
			flag = true;
		}
		findViewById(R.id.btnSure).setOnClickListener(this);
		findViewById(R.id.tvForgetLoginPwd).setOnClickListener(this);
	}

	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.btnSure:
			// All three fields are read even when the old-password row is hidden; on that path
			// currentPassword is ignored.
			String currentPassword = getEditText(findViewById(R.id.etOPwd));
			String newPassword = getEditText(findViewById(R.id.etNewPwd));
			String newPasswordCheck = getEditText(findViewById(R.id.etNewPwd_Check));
			//未登录
			if(!flag){
				if(ZhudiStrUtil.isEmpty(newPassword)||ZhudiStrUtil.isEmpty(newPasswordCheck)){
					ZhudiToastSingle.showToast(context, R.string.person_change_pwd_new_hint, Boolean.valueOf(false));
				}else if(!newPassword.equals(newPasswordCheck)){
					ZhudiToastSingle.showToast(context, R.string.different, Boolean.valueOf(false));
				}else if ((newPassword.length() >= 6) && (newPasswordCheck.length() >= 6) ) {
					mp = new MessageParameter();
					mp.activityType = 1;
					mp.stringParams = new HashMap<String, String>();
					// The password is encrypted first and the encrypted value is then signed, so
					// the signature covers exactly the string that is sent.
					newPassword = ApiCore.encrypt(newPassword);
					mp.stringParams.put("password", newPassword);
					mp.stringParams.put("sign", ApiCore.sign("password", newPassword));
					processThread(mp, new BooleanParser(), 
							ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
				} else {
					ZhudiToastSingle.showToast(context, R.string.error_binding11, Boolean.valueOf(false));
				}
			}else {
				if(ZhudiStrUtil.isEmpty(currentPassword)){
					ZhudiToastSingle.showToast(context, R.string.person_change_pwd_old_hint, Boolean.valueOf(false));
				}else if(ZhudiStrUtil.isEmpty(newPassword)||ZhudiStrUtil.isEmpty(newPasswordCheck)){
					ZhudiToastSingle.showToast(context, R.string.person_change_pwd_new_hint, Boolean.valueOf(false));
				}else if(!newPassword.equals(newPasswordCheck)){
					ZhudiToastSingle.showToast(context, R.string.different, Boolean.valueOf(false));
				}else if ((currentPassword.length() >= 6) && (newPassword.length() >= 6) && (newPasswordCheck.length() >= 6)) {
					// Reusing the current password is rejected here, before any request is made.
					if (currentPassword.equals(newPassword)) {
						ZhudiToastSingle.showToast(context, R.string.same_pwd, Boolean.valueOf(false));
					} else {
						mp = new MessageParameter();
						mp.activityType = 0;
						mp.stringParams = new HashMap<String, String>();
						currentPassword = ApiCore.encrypt(currentPassword);
						newPassword = ApiCore.encrypt(newPassword);
						// The confirmation is also sent encrypted, and the signature covers all
						// three key/value pairs in the same order they are put.
						newPasswordCheck = ApiCore.encrypt(newPasswordCheck);
						mp.stringParams.put("oldPwd", currentPassword);
						mp.stringParams.put("password", newPassword);
						mp.stringParams.put("confirmPassword", newPasswordCheck);
						mp.stringParams.put("sign",
								ApiCore.sign("oldPwd", currentPassword, "password", newPassword,"confirmPassword", newPasswordCheck));
						processThread(mp, new BooleanParser(), 
								ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
					} 
				}else {
					ZhudiToastSingle.showToast(context, R.string.error_binding11, Boolean.valueOf(false));
				} 
			}
			break;
		case R.id.tvForgetLoginPwd:
			startIntentClass(ModifyForgetPasswordActivity.class);
			finish();
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		// activityType echoes the tag set in onClick. messageInfo is cast to Boolean, the type
		// produced by the BooleanParser passed to processThread.
		if (mp.activityType == 0) {
			if((Boolean) mp.messageInfo){
				ZhudiToastSingle.showToast(context, R.string.success_change, Boolean.valueOf(false));
				finish();
			}else{
				ZhudiToastSingle.showToast(context, R.string.success_fail, Boolean.valueOf(false));
			}
		}else if(mp.activityType==1){
			if((Boolean) mp.messageInfo){
				ZhudiToastSingle.showToast(context, R.string.success_change, Boolean.valueOf(false));
				// After a first password is set, the stored flag becomes "true", so the next visit
				// shows the old-password field.
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "loginState", "true");
				finish();
			}else{
				ZhudiToastSingle.showToast(context, R.string.success_fail, Boolean.valueOf(false));
			}
		}
	}

	protected void parseErrorData(MessageParameter paramMessageParameter) {
		super.parseErrorData(paramMessageParameter);
		// On this path messageInfo holds an integer server code. Codes not listed below get only
		// what super.parseErrorData does.
		int activityType = (Integer) paramMessageParameter.messageInfo;
		if (paramMessageParameter.activityType == 0) {
			if (activityType ==1051) {
				ZhudiToastSingle.showToast(context, R.string.error_modify1051, Boolean.valueOf(false));
			} else if (activityType ==1019) {
				// For 1019 both new-password fields are also cleared, while the old password stays
				// as typed.
				ZhudiToastSingle.showToast(context, R.string.error_modify1019, Boolean.valueOf(false));
				((ZhudiEditTextDelete)findViewById(R.id.etNewPwd_Check)).setText("");
				((ZhudiEditTextDelete)findViewById(R.id.etNewPwd)).setText("");
			}
		}else if(paramMessageParameter.activityType==1){
			if (activityType == 1060) {
				ZhudiToastSingle.showToast(context, R.string.error_modify1060, Boolean.valueOf(false));
			} else if (activityType == 1019) {
				ZhudiToastSingle.showToast(context, R.string.error_modify1019, Boolean.valueOf(false));
				((ZhudiEditTextDelete)findViewById(R.id.etNewPwd_Check)).setText("");
				((ZhudiEditTextDelete)findViewById(R.id.etNewPwd)).setText("");
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter paramMessageParameter)throws Exception {
		// Returns null for any activityType other than 0 or 1.
		String str = null;
		if(paramMessageParameter.activityType==0){
			str = "/user/editPwd" ;
		}else if(paramMessageParameter.activityType==1){
			str = "/user/editActiveLoginPwd";
		}
		return str;
	}

}
