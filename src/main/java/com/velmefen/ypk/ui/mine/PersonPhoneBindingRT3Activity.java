/*
 * Binds a phone number to the account, rebinds it, or replaces a forgotten one, depending on the
 * intent's "state" extra (1, 5 or 6). onCreate reads that mode's extras and builds a
 * BindPhoneSafeValidView whose two callbacks request an SMS code (sendCode) and submit the form
 * (sendBtnClick). Each request carries an activityType: 4 for the SMS code, 1 for the card bind,
 * and 5 or 6 for the change. The same number picks the path in prepareURL and the branch in
 * parseResponseData and parseErrorData. The SMS reply fills digestCode, digestCodeMap and starts
 * mTimeCount. The submit callback sets toActivity, which the success handlers navigate to.
 */
package com.velmefen.ypk.ui.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.NewEditCardMobile;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.model.parser.NewEditCardMobileParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.mine.model.BindPhoneSafeValidView;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 个人手机号绑定与换绑
 * 
 */
public class PersonPhoneBindingRT3Activity extends TemplateActivity {
	private ZhudiEditTextDelete bind_et1, bind_et2;
	private Button bind_btn, bind_get_yzm;
	private TextView bind_tv1, bind_tv2;
	private TextView bind_head;
	private View bind_tishi;
	private String digestCode;// 验证码摘要
	private String cardNo, pwd;
	/**
	 * Mode taken from the intent: 1 is the first bind, 5 is a rebind and 6 is a forgotten phone.
	 * It defaults to 1 when the extra is absent.
	 */
	private int state;
	private BindPhoneSafeValidView.TimeCount mTimeCount;// 计时器
	/**
	 * Alias for this, used by the anonymous view subclass to write fields of the activity.
	 */
	private PersonPhoneBindingRT3Activity self = null;
	private Code codeResult;
	private Context context;
	private boolean isBind = false;
	private String oldMobile; // 用于手机换绑原手机号
	/**
	 * Destination after a successful submission, set by the view's OnClieckBtn callback just
	 * before the request is sent.
	 */
	private Class toActivity;

	// 当前提交的手机号
	private String currentMobile;
	// 按手机号保存验证码摘要
	private HashMap<String, String> digestCodeMap = new HashMap<String, String>();

	// 登录绑定，是否登录
	private boolean isLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_one);
		MainApplication.getInstance().addActivity(this);
		context = this;
		Intent mIntent = getIntent();
		state = mIntent.getIntExtra("state", 1);
		switch (state) {
		// 首次绑定
		case 1:
			cardNo = mIntent.getStringExtra("cardNo");
			pwd = mIntent.getStringExtra("pwd");
			// When the extra is missing this defaults to true, which routes the state 1 request to
			// /user/cardLoginStep2 rather than /user/newEditCardMobile.
			isLogin = mIntent.getBooleanExtra("isLogin", true);
			break;
		// 换绑
		case 5:
			// A rebind arrives with a digest from an earlier step and stores it under the old
			// number, which sendBtnClick reads back for states 5 and 6.
			digestCode = mIntent.getStringExtra("digestCode");
			oldMobile = mIntent.getStringExtra("oldMobile");
			digestCodeMap.put(oldMobile, digestCode);
			break;
		// 忘记手机号
		case 6:
			// No earlier digest exists here, so an empty one is stored under the old number for
			// the same lookup.
			digestCode = "";
			oldMobile = mIntent.getStringExtra("oldMobile");
			digestCodeMap.put(oldMobile, digestCode);
			break;

		default:
			break;
		}

		self = this;

		// 手机绑定框架
		new BindPhoneSafeValidView(this, state) {
			@Override
			public void sendSMSCode(ZhudiEditTextDelete codeEdit, String mobile,
					BindPhoneSafeValidView.TimeCount mTimeCount) {
				// Compares the entry with the "mobile" value in the "user" preferences. A match
				// only shows a toast, so no code is requested and the timer is not kept.
				if (mobile.equals(ZhudiSharedPreferenceUtil.getSharedPreferences(
						PersonPhoneBindingRT3Activity.this.context, "user", "mobile"))) {
					ZhudiToastSingle.showToast(PersonPhoneBindingRT3Activity.this.context, "新手机号不能与原手机号一致",
							false);
				} else {
					sendCode(mobile);
					// Keeping the view's timer lets the SMS reply start it and lets onDestroy
					// cancel it.
					self.mTimeCount = mTimeCount;
				}
			}

			@Override
			public void OnClieckBtn(String tx1, String tx2, int state,
					Class toActivity) {
				self.toActivity = toActivity;
				sendBtnClick(tx1, tx2, state);
			}
		};
	}

	@Override
	protected void onDestroy() {
		// The field stays null until a code has been requested through the view.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		super.onDestroy();
	}

	// 按请求类型处理返回结果
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 4) {
			codeResult = (Code) mp.messageInfo;
			if (codeResult != null) {
				int codeNumber = codeResult.getData();
				// Data 0 means the code was sent; 1, 2 and 3 each show their own error text, and
				// any other value shows nothing.
				if (codeNumber == 0) {
					digestCode = codeResult.getDigestCode();
					// The digest is also kept in the map under currentMobile, which holds the
					// number from the most recent sendBtnClick call.
					digestCodeMap.put(currentMobile, digestCode);
					// The countdown starts only after the server accepts the request, so a
					// rejected send leaves the button as it was.
					mTimeCount.start();
					ZhudiToastSingle.showToast(this, R.string.code_success,
							false);
				} else if (codeNumber == 1) {
					ZhudiToastSingle
							.showToast(this, R.string.error_verification5, false);
				} else if (codeNumber == 2) {
					ZhudiToastSingle
							.showToast(this, R.string.error_verification3, false);
				} else if (codeNumber == 3) {
					ZhudiToastSingle
							.showToast(this, R.string.error_verification6, false);
				}

			}
		}
		// 刷卡方式使用卡号和密码绑定手机
		else if (mp.activityType == 1) {
			// 如果是登录绑定手机
			if (isLogin) {
				// BooleanParser was used for the login-bind request, so the payload is a Boolean.
				Boolean success = (Boolean) mp.messageInfo;
				if (success) {
					startIntentClass(toActivity);
				} else {
					ZhudiToastSingle.showToast(this, R.string.valid_error, true);
				}
			}
			// 如果是注册绑定手机
			else {
				NewEditCardMobile editInfo = (NewEditCardMobile) mp.messageInfo;
				// A new user gets the password prompt with the returned API token. An existing
				// user goes straight to the result page.
				if (editInfo.isIsNewUser()) {
					confirm(editInfo.getUserMap().getApiToken());
				}
				else {
					// 跳转到绑定结果界面
					startIntentClass(PersonPhoneBindingSuccessActivity.class);
				}
				
				
			}
		}
		// 换绑
		else if (mp.activityType == 5) {
			// Rebind (5) and forgotten-phone (6) replies are handled the same way: true goes to
			// toActivity, false shows the validation error.
			Boolean success = (Boolean) mp.messageInfo;
			if (success) {
				startIntentClass(toActivity);
			} else {
				ZhudiToastSingle.showToast(this, R.string.valid_error, true);
			}
		}
		// 忘记手机号
		else if (mp.activityType == 6) {
			Boolean success = (Boolean) mp.messageInfo;
			if (success) {
				startIntentClass(toActivity);
			} else {
				ZhudiToastSingle.showToast(this, R.string.valid_error, true);
			}
		}
	}
	
	// 设置登录密码
	private void confirm(final String token) {
		// Both buttons leave this page. Confirm opens SetLoginPwdActivity with the token in a
		// bundle, and cancel opens the bind result page.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("设置登录密码？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// 跳转新界面
						Bundle bundle = new Bundle();
						bundle.putString("token", token);
						startIntentBundleClass(bundle, SetLoginPwdActivity.class);
						
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						startIntentClass(PersonPhoneBindingSuccessActivity.class);
					}
				});
		builder.create().show();
	}

	// 按请求类型返回接口路径
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		// States 5 and 6 share one endpoint; the parameters are the same and only the stored
		// digest differs. Any unknown type returns null.
		if (mp.activityType == 4) {
			return "/user/sms";
		} else if (mp.activityType == 1) {
			if (isLogin)
				return "/user/cardLoginStep2";
			else
				return "/user/newEditCardMobile";
		}
		// 换绑
		else if (mp.activityType == 5) {
			return "/user/newEditUserMobile";
		}
		// 忘记手机号
		else if (mp.activityType == 6) {
			return "/user/newEditUserMobile";
		} else
			return null;
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		// The base handling runs first, and then a toast specific to this screen is added.
		super.parseErrorData(mp);
		// The error payload is unboxed once as an Integer and reused by every branch below.
		int errCode = (Integer) mp.messageInfo;
		if (mp.activityType == 4) {
			// Code 1041 is matched on the text form of the payload, while the others compare the
			// int.
			if (mp.messageInfo.toString().equals("1041")) {
				 ZhudiToastSingle.showToast(this,R.string.error_verification7, false);
			}
			else if(errCode == 1003){
				ZhudiToastSingle.showToast(this, R.string.error_bindging_code_1003, false);
			}
		}
		// 刷卡方式使用卡号和密码绑定手机
		else if (mp.activityType == 1) {
			if (errCode == 1003) {
				ZhudiToastSingle.showToast(this, R.string.error_verification5,
						false);
			} else if (errCode == 1044) {
				ZhudiToastSingle.showToast(this, R.string.error_binding21, false);
			} else if (errCode == 1045) {
				ZhudiToastSingle.showToast(this, R.string.error_binding4, false);
			} else if (errCode == 1004) {
				ZhudiToastSingle.showToast(this, R.string.error_dt1004, false);
			} else if (errCode == 1046) {
				ZhudiToastSingle.showToast(this,
						R.string.mycard_binding_issuccess_failure, false);
			} else if (errCode == 1101) {
				ZhudiToastSingle.showToast(this, R.string.error_binding2, false);
			} else if (errCode == 1102) {
				ZhudiToastSingle.showToast(this, R.string.login_way_error, false);
			} else if (errCode == 9999) {
				ZhudiToastSingle.showToast(this, R.string.error_code9999, false);
			} else if (errCode == 1118) {
				ZhudiToastSingle.showToast(this, R.string.error1118, false);
			}
		}
		// 换绑
		else if (mp.activityType == 5) {
			if (errCode == 1053) {
				ZhudiToastSingle.showToast(this, R.string.error_auth1053, false);
			} else if (errCode == 1004) {
				ZhudiToastSingle.showToast(this, R.string.error_activation_card1004, false);
			}
		}
		// 忘记手机号
		else if (mp.activityType == 6) {
			if (errCode == 1053) {
				ZhudiToastSingle.showToast(this, R.string.error_auth1053, false);
			} else if (errCode == 1004) {
				ZhudiToastSingle.showToast(this, R.string.error_activation_card1004, false);
			}
		}
		// Checked after the per-type branches and for every request type, so 1052 can show
		// alongside another toast.
		if(errCode ==1052){
			ZhudiToastSingle.showToast(this, R.string.error_binding_no_phone, false);
		}
	}


	// 按钮点击事件
	private void sendBtnClick(String tx1,String tx2,int state){
		// Recorded before any validation, so even a rejected submission updates the number used as
		// the key in parseResponseData.
		currentMobile = tx1;
		if (state == 1) {
			// The login bind sends only the mobile and the typed code, with a signature computed
			// over the same pairs in the same order.
			if (isLogin) {
				MessageParameter mp = new MessageParameter();
				mp.activityType = 1;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("mobile", tx1);
				mp.stringParams.put("code", tx2);
				mp.stringParams.put("sign", ApiCore.sign("mobile",tx1,"code",tx2));
				processThread(mp, new BooleanParser());
			} else {
				// The registration bind compares the server-returned code with the text in
				// bind_et2 locally, before sending the card number, password and digest.
				if (codeResult.getCode().equals(getEditText(R.id.bind_et2))) {
					MessageParameter mp = new MessageParameter();
					mp.activityType = 1;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("mobile", tx1);
					mp.stringParams.put("fromBy", "ANDROID");
					mp.stringParams.put("cardNo", cardNo);
					mp.stringParams.put("password", pwd);
					mp.stringParams.put("digestCode", digestCode);
					mp.stringParams.put("sign", ApiCore.sign("mobile",tx1,"fromBy","ANDROID","cardNo",cardNo,"password",pwd,"digestCode",digestCode));
					processThread(mp, new NewEditCardMobileParser());
				} else {
					ZhudiToastSingle.showToast(context, "验证码错误", false);
				}
			}
		}

		else if (state == 5 || state == 6) {
			// Both fields must be non-empty before the change request is built.
			if (ZhudiStrUtil.isEmpty(tx1)) {
				ZhudiToastSingle.showToast(context,R.string.error_binding_no_phone, false);
				return;
			}

			if (ZhudiStrUtil.isEmpty(tx2)) {
				ZhudiToastSingle.showToast(context,R.string.no_verification, false);
				return;
			}
			// The digest is read from the map under oldMobile, the number whose entry onCreate
			// wrote.
			digestCode = digestCodeMap.get(oldMobile);
			MessageParameter mp = new MessageParameter();
			mp.activityType = state;
			mp.stringParams = new HashMap<String, String>();
			mp.stringParams.put("mobile", tx1);
			mp.stringParams.put("code", tx2);
			mp.stringParams.put("oldMobile", oldMobile);
			mp.stringParams.put("digestCode", digestCode);
			// The signature covers the same four pairs as the parameters, in the order they are
			// put.
			mp.stringParams.put("sign", ApiCore.sign("mobile",tx1,"code",tx2,"oldMobile",oldMobile,"digestCode",digestCode));
			processThread(mp, new BooleanParser());
		}
	}
	
	/**
	 * Tagging the request as 4 makes the reply go through CodeParser into the first branch of
	 * parseResponseData; type "0" is sent and signed along with the number.
	 */
	private void sendCode(String mobile){
		MessageParameter mp = new MessageParameter();
		mp.activityType = 4;
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("mobile", mobile);
		mp.stringParams.put("type", "0");
		mp.stringParams.put("sign", ApiCore.sign("mobile",mobile,"type","0"));
		processThread(mp, new CodeParser());
	}

}
