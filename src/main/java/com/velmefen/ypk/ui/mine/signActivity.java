/*
 * Edits the user's signature. The field starts with the locally stored value and the cursor at its
 * end. Save issues request type 1, and prepareURL builds the signed query for it. On success
 * parseResponseData stores the trimmed text and closes the screen; otherwise it shows a toast.
 * Both request methods act only when activityType is 1.
 */
package com.velmefen.ypk.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.NewBooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import org.json.JSONException;

import java.net.URLEncoder;

public class signActivity extends TemplateActivity implements View.OnClickListener{

	private EditText sign;
	private MessageParameter mp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.person_sign_title);
		sign = (EditText) findViewById(R.id.et_sign);
		sign.setText(ZhudiSharedPreferenceUtil.getSharedPreferences(this,
				"user", "hx_sign"));
		// The cursor is placed after the last character of the stored signature, which is read
		// from preferences a second time for its length.
		sign.setSelection(ZhudiSharedPreferenceUtil.getSharedPreferences(this,
				"user", "hx_sign").length());

		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.save:
			mp = new MessageParameter();
			// Type 1 is the tag that prepareURL and parseResponseData both check.
			mp.activityType = 1;
			processCircleThread(mp, new NewBooleanParser(),
					ZhudiSharedPreferenceUtil.getSharedPreferences(this,
							"user", "token"));
			break;

		default:
			break;
		}

	}
	
	@Override
	protected void parseResponseData(MessageParameter mp)
			throws JSONException {
		if(mp.activityType == 1)
		{
			Boolean isSave = (Boolean)mp.messageInfo;
			// The parser's Boolean result is unboxed for this comparison.
			if(isSave==true)
			{
				// The trimmed text is stored, the same trimmed text that prepareURL put in the
				// request.
				ZhudiSharedPreferenceUtil.setSharedPreferences(this, "user",
						"hx_sign",sign.getText().toString().trim());
				finish();
			}
			else
			{
				ZhudiToastSingle.showToast(this, "保存失败", false);
			}
		}
	}
	
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String s=null;
		if(mp.activityType == 1){
			// The sign is computed over the raw trimmed text, while the query carries its
			// URL-encoded form.
			String ssign = ApiCore.sign("signature",sign.getText().toString().trim());
			s = "/emuser/updateSignature?signature="
					+ URLEncoder.encode(sign.getText().toString().trim(), "UTF-8") + "&sign=" + ssign;
		}
		// Returns null for any activityType other than 1.
		return s;
	}
	
	

}
