/*
 * Edits the remark shown for a friend. The friend id and the current remark come in as intent
 * extras and pre-fill the edit box. Save posts both through the chat request path, signed with the
 * chat token. On a true result the new remark is returned to the caller, and on a false result a
 * toast is shown.
 */
package com.velmefen.ypk.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.NewBooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class SetRemarkActivity extends TemplateActivity implements View.OnClickListener{
	private String userId;//好友ID
	private String sremark;
	private MessageParameter mp;
	private EditText remark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setremark);		
		initData();
		initView();
	}
	
	private void initData(){
		userId = getIntent().getStringExtra("userId");
		sremark = getIntent().getStringExtra("remark");
	}
	
	private void initView(){
		findViewById(R.id.save).setOnClickListener(this);  
		remark = (EditText) findViewById(R.id.et_remark);
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		visibility(R.id.tvTitle);
		setText(R.id.tvTitle, "修改备注");
		remark.setText(sremark);
		// Places the cursor after the existing text, which requires the "remark" extra to be
		// present.
		remark.setSelection(sremark.length());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.save:
			mp = new MessageParameter();
			mp.activityType = 1;
			mp.stringParams = new HashMap<>();		
			mp.stringParams.put("friendId",userId);
			mp.stringParams.put("friendDesc",remark.getText().toString());
			// The signature covers the same two values, in the same key order, as the parameters
			// sent.
			mp.stringParams.put("sign", ApiCore.sign("friendId",userId,"friendDesc",remark.getText().toString()));
			processCircleThread(mp, new NewBooleanParser(), MainApplication.getInstance().getHX_TOKEN());
			break;

		default:
			break;
		}
	}
	

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 1) {
			Boolean isSave =(Boolean) mp.messageInfo;
			if (isSave) {
				Intent intent = new Intent();
	    		intent.putExtra("remark",remark.getText().toString());
	    		// Result code 1 is used rather than RESULT_OK, so the caller must check for 1 to
	    		// read the "remark" extra.
	    		setResult(1, intent);
				finish();
			}else {
				// The screen stays open on failure so the text can be retried.
				ZhudiToastSingle.showToast(this, "保存失败", false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		// Only request type 1 has an endpoint here, and any other type yields null.
		if (mp.activityType == 1) {
			url = "/emfriend/updateDesc";
		}
		return url;
	}
}
