/*
 * Collects user feedback. Three tappable labels act as toggles for fixed categories, a text field
 * adds a custom category, and a text area holds the message. On submit, the selected categories
 * are joined into a comma-separated title. The title and content are signed and sent through
 * processThread to "/feedback/save" with BooleanParser. The boolean reply decides between closing
 * with a success toast and showing a failure toast. The toggle flags keep their state across
 * submits.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 意见反馈
 */
public class SetFeedbackActivity extends TemplateActivity implements View.OnClickListener {

	private MessageParameter mp;
	private Context context;
	/**
	 * One flag per toggle label; true means the label is selected and shown in yellow.
	 */
	private Boolean tv1 = false;
	private Boolean tv2 = false;
	private Boolean tv3 = false;
	private Boolean tv4 = false;
	/**
	 * Rebuilt from scratch on every submit.
	 */
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_feedback);
		context = this;
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		setText(R.id.tvTitle, R.string.setup_feedback);
		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.textView1).setOnClickListener(this);
		findViewById(R.id.textView2).setOnClickListener(this);
		findViewById(R.id.textView3).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1:
			// Each toggle flips its flag and swaps the background between gray_text (off) and
			// commen_yellow (on).
			if (tv1) {
				findViewById(R.id.textView1).setBackgroundColor(
						getResources().getColor(R.color.gray_text));
				tv1 = false;
			} else {
				findViewById(R.id.textView1).setBackgroundColor(
						getResources().getColor(R.color.commen_yellow));
				tv1 = true;
			}
			break;
		case R.id.textView2:
			if (tv2) {
				findViewById(R.id.textView2).setBackgroundColor(
						getResources().getColor(R.color.gray_text));
				tv2 = false;
			} else {
				findViewById(R.id.textView2).setBackgroundColor(
						getResources().getColor(R.color.commen_yellow));
				tv2 = true;
			}
			break;
		case R.id.textView3:
			if (tv3) {
				findViewById(R.id.textView3).setBackgroundColor(
						getResources().getColor(R.color.gray_text));
				tv3 = false;
			} else {
				findViewById(R.id.textView3).setBackgroundColor(
						getResources().getColor(R.color.commen_yellow));
				tv3 = true;
			}
			break;
		case R.id.btnOk:
			// Resetting here keeps categories from an earlier submit from piling up.
			title = "";
			if (tv1) {
				title = "支付问题";
			}
			// Each later item is put in front of the title. For example, with all three toggles on
			// and custom text "X", the title becomes "X,售后服务,优品卡问题,支付问题".
			if (tv2) {
				if(title.equals("")) {
					title = "优品卡问题";
				} else {
					title = "优品卡问题,"+title;
				}
			}
			if (tv3) {
				if(title.equals("")) {
					title = "售后服务";
				} else {
					title = "售后服务,"+title;
				}
			}
			// The custom text is compared with "" exactly, so text made only of spaces still
			// counts as a category.
			if(!getEditText(R.id.textView4).equals("")) {
				if(title.equals("")) {
					title = getEditText(R.id.textView4);
				} else {
					title = getEditText(R.id.textView4)+","+title;
				}
			}
			
			// With no category and no custom text, submission stops before the content is checked.
			if(title.equals("")) {
				ZhudiToastSingle.showToast(context, "请选择意见类型", false);
			} else {
				String content = ((EditText) findViewById(R.id.edtvAdvice))
						.getText().toString();
				if (content.equals("")) {
					ZhudiToastSingle.showToast(context, "请填写反馈内容", false);
				} else {
					mp = new MessageParameter();
					mp.activityType = 0;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("title", title);
					mp.stringParams.put("content",
							content);
					mp.stringParams.put("sign",
							ApiCore.sign("title", title, "content", content));
					processThread(mp, new BooleanParser());
				}
			}
			break;
		}
	}

	@Override
	protected void parseErrorData(MessageParameter messageParameter) {
		super.parseErrorData(messageParameter);
		int result = (Integer)messageParameter.messageInfo;
		// Only error code 9001 gets its own toast here.
		if(result == 9001) {
			ZhudiToastSingle.showToast(context, "请选择标题", false);
		} 
	}
	@Override
	protected void parseResponseData(MessageParameter messageParameter)
			throws JSONException {
		if (messageParameter.activityType == 0) {
			// The reply is cast to Boolean. False keeps the screen open and shows the failure
			// toast.
			boolean result = (Boolean) messageParameter.messageInfo;
			if (result) {
				ZhudiToastSingle.showToast(context, "意见反馈成功", false);
				finish();
			} else {
				ZhudiToastSingle.showToast(context, "很抱歉，意见反馈失败", false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter messageParameter)
			throws Exception {
		return messageParameter.activityType == 0 ? "/feedback/save" : null;
	}

}
