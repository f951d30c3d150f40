/*
 * Changes the 6-digit pay password using an on-screen digit pad that fills one 18-character
 * buffer: characters 1–6 are the old password, 7–12 the new one and 13–18 its confirmation. Each
 * key press appends a digit and turns the dot at that position red. Delete buttons trim the buffer
 * and turn dots back to white, so the buffer length and the red dots stay in step. On Sure the
 * buffer is split, checked, encrypted and signed, and the response and server error codes are
 * handled for activityType 0.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 
 *修改支付密码
 */
public class ModifyPayPasswordActivity extends TemplateActivity implements View.OnClickListener {

	private Context			context;
	private MessageParameter	mp;
	private String	token;
	/**
	 * Digits entered so far, 0 to 18 characters; its length is the index of the next dot to fill.
	 */
	private String password = "";
	/**
	 * One dot image per buffer position; input[i] shows whether character i is entered.
	 */
	private int[] input = {R.id.ivXin1,R.id.ivXin2,R.id.ivXin3,R.id.ivXin4,R.id.ivXin5,R.id.ivXin6,
			R.id.ivXin7,R.id.ivXin8,R.id.ivXin9,R.id.ivXin10,R.id.ivXin11,R.id.ivXin12,
			R.id.ivXin13,R.id.ivXin14,R.id.ivXin15,R.id.ivXin16,R.id.ivXin17,R.id.ivXin18,
	};
	/**
	 * Ordered so that a key's index equals its digit; e.g. tvSeven sits at index 7.
	 */
	private int[] keyboard = {R.id.tvZero,R.id.tvOne,R.id.tvTwo,R.id.tvThree,
			R.id.tvFour,R.id.tvFive,R.id.tvSix,R.id.tvSeven,R.id.tvEight,R.id.tvNine};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_pay_password);
		context = this;
		initView();
		initKeyboard();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.person_change_pay_pwd_title);
		findViewById(R.id.btnSure).setOnClickListener(this);
		findViewById(R.id.tvForgetPwd).setOnClickListener(this);
		// The token is read once here and reused for the request.
		token  = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token");
		findViewById(R.id.iv_key_board_Delete).setOnClickListener(this);
		findViewById(R.id.tvNull).setOnClickListener(this);
		findViewById(R.id.ivdelete1).setOnClickListener(this);
		findViewById(R.id.ivdelete2).setOnClickListener(this);
		findViewById(R.id.ivdelete3).setOnClickListener(this);
		findViewById(R.id.tvForgetPayPwd).setOnClickListener(this);
	}

	private void initKeyboard() {
		//键盘数字点击
		for (int id : keyboard) {
			findViewById(id).setOnClickListener(new keyBoardOnClickListener());
		}
	}
	
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.btnSure:
			String oldPassword;
			String newPassword;
			String newPasswordCheck;
			// Under 18 digits the toast names the group that is still incomplete: under 6 gives
			// the old-password hint, otherwise the new-password hint; e.g. 10 digits gives the
			// new-password hint.
			if(password.equals("")){
				ZhudiToastSingle.showToast(context, R.string.person_change_pwd_old_hint, Boolean.valueOf(false));
			}else if(password.length()<6){
				ZhudiToastSingle.showToast(context, R.string.person_change_pwd_old_hint, Boolean.valueOf(false));
			}else if(password.length()>=6 && password.length()<12){
				ZhudiToastSingle.showToast(context, R.string.person_change_pwd_new_hint, Boolean.valueOf(false));
			}else if(password.length()>=12 && password.length()<18){
				ZhudiToastSingle.showToast(context, R.string.person_change_pwd_new_hint, Boolean.valueOf(false));
			}else {
				// With exactly 18 digits the buffer splits into three 6-digit parts.
				oldPassword = password.substring(0, 6);
				newPassword = password.substring(6, 12);
				newPasswordCheck = password.substring(12, 18);
				if(!newPassword.equals(newPasswordCheck)){
					ZhudiToastSingle.showToast(context, R.string.different, Boolean.valueOf(false));
				}else if ((oldPassword.length() >= 6)&&(newPassword.length() >= 6) && (newPasswordCheck.length() >= 6)) {
					// A new password equal to the old one is rejected here, before any request is
					// made.
					if (oldPassword.equals(newPassword)) {
						ZhudiToastSingle.showToast(context, R.string.same_pwd, Boolean.valueOf(false));
					} else {
						mp = new MessageParameter();
						mp.activityType = 0;
						mp.stringParams = new HashMap<String, String>();
						oldPassword = ApiCore.encrypt(oldPassword);
						newPassword = ApiCore.encrypt(newPassword);
						newPasswordCheck = ApiCore.encrypt(newPasswordCheck);
						mp.stringParams.put("oldPayPwd", oldPassword);
						mp.stringParams.put("payPwd", newPassword);
						mp.stringParams.put("payConfirmPwd", newPasswordCheck);
						mp.stringParams.put("sign", ApiCore.sign("oldPayPwd", oldPassword, "payPwd", newPassword,"payConfirmPwd", newPasswordCheck));
						processThread(mp, new BooleanParser(), token);
					}
				} else {
					ZhudiToastSingle.showToast(context, R.string.error_binding11, Boolean.valueOf(false));
				}
			}
			break;
		case R.id.iv_key_board_Delete:// 删除一个
			// The last character is dropped first, so the new length is the index of the dot just
			// cleared; e.g. length 7 becomes 6 and input[6] turns white.
			if (password.length() > 0) {
				password = password.substring(0, password.length() - 1);
				((ImageView) findViewById(input[password.length()]))
						.setImageResource(R.drawable.ic_login_pwdpoint_white);
			} 
			break;
		case R.id.ivdelete1:// 清空
			// Whitens every entered dot, then empties the buffer.
			if (password.length() > 0) {
				for (int i = 0; i < password.length(); i++) {
					((ImageView) findViewById(input[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
				}
				password = "";
			}
			break;
		case R.id.ivdelete2:// 删除两个
			// Keeps only the old-password part and whitens dots from position 6 up.
			if (password.length() > 6) {
				for (int i = 6; i < password.length(); i++) {
					((ImageView) findViewById(input[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
				}
				password = password.substring(0, 6);
			}
			break;
		case R.id.ivdelete3:// 清空确认密码
			// Keeps the old and new parts and clears only confirmation positions 12–17.
			if (password.length() > 12) {
				for (int i = 12; i < password.length(); i++) {
					((ImageView) findViewById(input[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
				}
				password = password.substring(0, 12);
			}
			break;
		case R.id.tvForgetPayPwd:
			// This screen closes after the forgot-password screen is started.
			startIntentClass(ForgetPayPasswordFirstActivity.class);
			finish();
			break;
		}	
	}

	@Override
	protected void parseResponseData(MessageParameter paramMessageParameter)throws JSONException {
		if (paramMessageParameter.activityType==0) {
			boolean isFlag;
			if ((Boolean) paramMessageParameter.messageInfo) {
				isFlag = true;
			} else {
				isFlag = false;
			}
			if(isFlag){
				ZhudiToastSingle.showToast(context, R.string.success_change, Boolean.valueOf(false));
				finish();
			}else{
				ZhudiToastSingle.showToast(context, R.string.success_fail, Boolean.valueOf(false));
				// A false result also closes the screen after its toast.
				finish();
			}
		}
		
	}

	protected void parseErrorData(MessageParameter paramMessageParameter) {
		super.parseErrorData(paramMessageParameter);
		// messageInfo holds an integer server code on this path; any other code gets only the base
		// class handling.
		int activityType = (Integer) paramMessageParameter.messageInfo;
		if (paramMessageParameter.activityType == 0) {
			if (activityType ==1051) {
				ZhudiToastSingle.showToast(context, R.string.error_modify1051, Boolean.valueOf(false));
			} else  if (activityType ==1006) {
				ZhudiToastSingle.showToast(context, R.string.error_modify_cardpassword1006, Boolean.valueOf(false));
			}else if (activityType ==1010) {
				ZhudiToastSingle.showToast(context, R.string.error_modify1010, Boolean.valueOf(false));
			}else if (activityType ==1019) {
				ZhudiToastSingle.showToast(context, R.string.error_modify1019, Boolean.valueOf(false));
				// For 1019 the new and confirmation digits are cleared while the old six are kept,
				// so only the new password must be entered again.
				if(password.length()>6){
					for (int i = 6; i < password.length(); i++) {
						((ImageView) findViewById(input[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
					}
					password = password.substring(0, 6);
				}
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter paramMessageParameter)throws Exception {
		String str = null;
		// Any other activityType yields a null URL.
		if(paramMessageParameter.activityType==0){
			str = "/user/editPayPwd" ;
		}
		return str;
	}
	
	/**
	 * Appends the digit of the pressed key while the buffer holds fewer than 18 characters;
	 * presses after that are ignored.
	 */
	class keyBoardOnClickListener implements View.OnClickListener{
		public void onClick(View view) {
			for (int i = 0; i < keyboard.length; i++) {
				if( password.length()<18 ){
					if (keyboard[i] == view.getId()) {
						// i is the key's index, which equals its digit, so appending the int adds
						// one character; the dot at the new last position then turns red.
						password += i;
						((ImageView) findViewById(input[password.length()-1])).setImageResource(R.drawable.ic_login_pwdpoint_red);
						break;
					}
				}
			}
		}
	}
}
