/*
 * Edits the user's nickname. The field is prefilled from the "nick" preference and focused, the
 * Sure button rejects empty text, and initData sends the text as a signed "name" parameter. The
 * submitted text is kept in the name field so that parseResponseData can write it to the
 * preference once the server answers true.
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
 *修改昵称 
 */
public class ModifyNickActivity extends TemplateActivity implements View.OnClickListener {

	private Context			context;
	private MessageParameter	mp;
	/**
	 * Holds the nickname that was submitted, so the success handler stores that value and not
	 * whatever the field holds when the response arrives.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nick);
		context = this;
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.person_change_nick_title);
		setText(R.id.etNIck, ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "nick"));
		findViewById(R.id.btnSure).setOnClickListener(this);
		ZhudiEditTextDelete zed = (ZhudiEditTextDelete)findViewById(R.id.etNIck);
		// Focus is requested so the prefilled nickname is ready to edit when the screen opens.
		zed.setFocusable(true);
		zed.setFocusableInTouchMode(true);
		zed.requestFocus();
	}

	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.btnSure:
			// Only emptiness is checked here; no length or character rule is applied before
			// sending.
			if(ZhudiStrUtil.isEmpty(((ZhudiEditTextDelete)findViewById(R.id.etNIck)).getText().toString())){
				ZhudiToastSingle.showToast(context, R.string.person_change_nick_input, Boolean.valueOf(false));
			}else {
				initData();
			}
			break;
		}
	}

	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		mp.stringParams = new HashMap<String, String>();
		name = ((ZhudiEditTextDelete)findViewById(R.id.etNIck)).getText().toString();
		mp.stringParams.put("name", name);
		// The nickname is sent and signed as plain text; it is not passed through ApiCore.encrypt
		// like the passwords.
		mp.stringParams.put("sign", ApiCore.sign("name",name));
		processThread(mp, new BooleanParser(), 
				ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}

	@Override
	protected void parseResponseData(MessageParameter paramMessageParameter)throws JSONException {
		// Runs for both a true and a false result.
		if (paramMessageParameter.activityType==0) {
			boolean isSuccess;
			if ((Boolean) paramMessageParameter.messageInfo) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
			if(isSuccess){
				ZhudiToastSingle.showToast(context, R.string.success_change, Boolean.valueOf(false));
				// The cached nick is updated only on success, so a false result leaves the stored
				// value unchanged.
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "nick", name);
				finish();
			}else{
				ZhudiToastSingle.showToast(context, R.string.success_fail, Boolean.valueOf(false));
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter paramMessageParameter)throws Exception {
		String str = null;
		// Any other activityType yields a null URL.
		if(paramMessageParameter.activityType==0){
			str = "/user/editNickName";
		}
		return str;
	}

}
