/*
 * Queries the balance of a card that is not bound to the account. The user types a card number; at
 * 16 characters the system keyboard closes and a custom digit pad appears for a six-digit
 * password, with six dot images lit to match the digits entered. On submit the password is
 * encrypted with ApiCore.encrypt, the card number and encrypted password are signed, and a
 * searchBalance request is sent. The returned Double is shown with two decimals. A successful card
 * number is kept in a static field, so a later instance in the same process pre-fills a masked
 * form and opens the pad at once. The fields password and httpAccount are shared by the text
 * watcher, the pad listener and the click handler.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.DoubleParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.umeng.socialize.utils.Log;
import com.zhudi.develop.util.ZhudiKeyBoardUtils;
import com.zhudi.develop.util.ZhudiMathUtil;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class UnBindingCardBalanceActivity extends TemplateActivity implements View.OnClickListener{

	private Context context;
	private MessageParameter mp = null;
	private ZhudiEditTextDelete etCardName;
	/**
	 * Holds the real card number to send; it is empty while the field has fewer than 16
	 * characters, and holds the stored number while the field shows only the mask.
	 */
	private String httpAccount = ""; //请求参数
	private String password = "";
	/**
	 * True only while the masked pre-fill is shown, so the first edit can replace the whole masked
	 * text.
	 */
	private Boolean isClear = false; 
	/**
	 * Static, so it outlives this activity instance; it is written only after a successful query.
	 */
	private static String lastQueryAccount = ""; //最近一次查询的账号
	
	//密码输入框id数组
		private int[] point = new int[]{R.id.iv1,R.id.iv2,R.id.iv3,R.id.iv4,R.id.iv5,R.id.iv6};
		//自定义键盘id数组
		private int[] keyboard = new int[]{R.id.tvZero,R.id.tvOne,R.id.tvTwo,R.id.tvThree,R.id.tvFour,R.id.tvFive,R.id.tvSix,R.id.tvSeven,R.id.tvEight,R.id.tvNine};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_unbind);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
		initKeyboard();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		visibility(R.id.tvName);
		setText(R.id.tvTitle,R.string.not_bangding_balance_query);
		
		gone(R.id.lilyKeyboard);//隐藏键盘
		etCardName = (ZhudiEditTextDelete) findViewById(R.id.etCardName);
		etCardName.setSelection(etCardName.getText().toString().length());

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(etCardName,InputMethodManager.SHOW_FORCED);
       //如果有过最近一次查询记录，显示为前4后4的卡号
		if(!lastQueryAccount.equals("")){
			// For "6222123412345678" the field shows "6222 **** **** 5678". The text watcher is
			// added later, so this setText does not trigger it.
			String accountNum = lastQueryAccount.substring(0, 4)+" **** **** "+lastQueryAccount.subSequence(lastQueryAccount.length()-4, lastQueryAccount.length());
			etCardName.setText(accountNum);
			etCardName.setSelection(accountNum.length());
			httpAccount = lastQueryAccount;
			isClear = true;
			//如果有过最近一次查询记录，直接显示密码键盘
			visibility(R.id.lilyKeyboard);
			etCardName.setCursorVisible(false);
			
		}
		etCardName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
				// At 16 or more characters the soft keyboard closes, the pad shows and focus moves
				// to ivBack, so the field loses focus. Below 16, the account is cleared, the
				// password is reset and the pad hides.
				if(s.length() >= 16){
					//键盘显示控制
					ZhudiKeyBoardUtils.closeKeybord(UnBindingCardBalanceActivity.this);//软键盘
					visibility(R.id.lilyKeyboard);
					findViewById(R.id.ivBack).setFocusable(true);
					findViewById(R.id.ivBack).setFocusableInTouchMode(true);
					findViewById(R.id.ivBack).requestFocusFromTouch();
					httpAccount = s.toString();
					Log.i("test","httpAccount is"+httpAccount);
				}else {
					httpAccount = "";
					clearPassword();
					gone(R.id.lilyKeyboard);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// First edit after the pre-fill: only the last character of the new text is kept.
				// isClear is reset before setText so the nested callback takes the other branches.
				// The one-character text then drops below 16, which clears httpAccount.
				if(isClear ){
					isClear = false;
					if(s.toString().length() >= 1){
						etCardName.setText(s.toString().subSequence(s.toString().length()-1, s.toString().length()));
					}
					
				}else if(s.length() > 16 ){
					// Input beyond 16 characters is cut to the first 16; the nested callback sees
					// exactly 16 and keeps the pad shown.
					etCardName.setText(s.toString().subSequence(0, 16));
				}
				
			}
		});
		//Edittext获得焦点时 清空密码
		etCardName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//有焦点执行
				if(hasFocus){
					clearPassword();
				}
			}
		});
		findViewById(R.id.ivPasswordDelete).setOnClickListener(this);
		findViewById(R.id.btnSure).setOnClickListener(this);
		findViewById(R.id.iv_key_board_Delete).setOnClickListener(this);
	}

	 @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure:
			// When filterClick(null) returns false the click is ignored.
			if(!filterClick(null))
				return;
			if(ZhudiStrUtil.isEmpty(httpAccount)){//请输入卡号
				ZhudiToastSingle.showToast(context, R.string.cardId_empty, false);
			}else if(ZhudiStrUtil.isEmpty(password)) {//请输入密码
				ZhudiToastSingle.showToast(context, R.string.password_empty, false);
			}else if(password.length() != 6){//密码格式错误
				ZhudiToastSingle.showToast(context, R.string.newpassword_error, false);
			}else if(!lastQueryAccount.equals("")&&httpAccount.length() != 16){//卡号格式错误
				ZhudiToastSingle.showToast(context, R.string.cardId_error, false);
			}else {
				mp = new MessageParameter();
				mp.activityType = 1;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("cardNo", httpAccount);
				String rsaPassword = ApiCore.encrypt(password);
				mp.stringParams.put("password", rsaPassword);
				// The signature covers the card number and the encrypted password, never the plain
				// digits.
				String sign = ApiCore.sign("cardNo",httpAccount,"password",rsaPassword);
				mp.stringParams.put("sign", sign);
				// activityType 1 maps to "/card/searchBalance" in prepareURL, and DoubleParser
				// yields the Double read in parseResponseData.
				processThread(mp,new DoubleParser(),ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
			}
			
			break;
		case R.id.ivPasswordDelete:
			clearPassword();
			//再次显示软键盘
			if(httpAccount.length() == 16){
				visibility(R.id.lilyKeyboard);
			}
			break;
		case R.id.iv_key_board_Delete:
			//删除
			if(password.length() > 0){
				// Drops the last digit, then relights the dots: for "1234" becoming "123", dots
				// 0–2 turn red and dots 3–5 turn white.
				password = password.substring(0, password.length()-1);	
				//修改密码输入框点亮个数
				for(int i=0;i<point.length;i++){
					if(i < password.length()){
						((ImageView)findViewById(point[i])).setImageResource(R.drawable.ic_login_pwdpoint_red);
					}else {
						((ImageView)findViewById(point[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
					}
				}

			}
			break;

		default:
			break;
		}
		
		
	}
	
	
	 /**
		 * 初始化键盘
		 */
		private void initKeyboard(){
			// Each digit key gets its own listener instance; they all share the activity's
			// password field.
			for (int i : keyboard) {
				findViewById(i).setOnClickListener(new keyBoardOnClickListener());
			}
		}
	 class keyBoardOnClickListener implements View.OnClickListener{

			@Override
			public void onClick(View view) {
				// The index in keyboard is the digit itself, since tvZero sits at 0 and tvNine at
				// 9. Once six digits are entered, further presses change nothing.
				for(int i=0; i<keyboard.length; i++){
					if(password.length()>=6)
						continue;
						if(keyboard[i] == view.getId()){
							((ImageView)findViewById(point[password.length()])).setImageResource(R.drawable.ic_login_pwdpoint_red);
							password += i;
							//如果password有6个字符，隐藏键盘
							if(password.length()==6){
								gone(R.id.lilyKeyboard);
							}
							break;
						}
				}
				
			}
		}
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if(mp.activityType == 1){//查询&绑定提交成功
			// messageInfo is the Double from DoubleParser, formatted by
			// ZhudiMathUtil.getTwoDecimalPlace.
			setText(R.id.tvBalanceMoney, ZhudiMathUtil.getTwoDecimalPlace(String.valueOf(((Double)mp.messageInfo).doubleValue())));
			// Remembering the account only on success means failed card numbers are never
			// pre-filled.
			lastQueryAccount = httpAccount;
		}
	}
	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		int errCode = (Integer) mp.messageInfo;
		// Only the listed codes for the balance query get specific toasts; any other code relies
		// on the base class handling.
		if(mp.activityType == 1){//查询&绑定提交失败
			if (errCode == 1044) { // 余额查询错误信息
				ZhudiToastSingle.showToast(context, R.string.error_balance1044, false);
			} else if (errCode == 1054) {
				ZhudiToastSingle.showToast(context, R.string.error_balance1054, false);
			} else if (errCode == 1112) {
				ZhudiToastSingle.showToast(context, R.string.error_balance1112, false);
			} else if (errCode == 1114) {
				ZhudiToastSingle.showToast(context, R.string.error_balance1114, false);
			} else if (errCode == 1116) {
				ZhudiToastSingle.showToast(context, R.string.error_balance1116, false);
			} else if (errCode == 1118) {
				ZhudiToastSingle.showToast(context, R.string.error_balance1118, false);
			}
		}
	}
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String method = null;
		if(mp.activityType == 0){//查询卡列表
			method = "/card/list";
		}else if(mp.activityType == 1){//查询&余额&绑定
			method = "/card/searchBalance";
		}
		// Request types other than 0 and 1 get a null path.
		return method;
	}
	//清空密码框
	private void clearPassword(){
	// Called when the field gains focus, when the account drops below 16 characters and when the
	// clear button is pressed; it resets the digits and all six dots.
	password = "";
	for(int i=0; i<point.length; i++){
		((ImageView)findViewById(point[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
	}
}
}
