/*
 * Shows the result of a binding after a phone or card bind, and makes no network requests of its
 * own. The "flag" extra picks the title: 0 gives the plain phone title and 1 gives the
 * card-binding title and texts. The confirm button calls the application's exit and then finishes.
 */
package com.velmefen.ypk.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;

import org.json.JSONException;

/**
 * 手机绑定结果页面
 * 
 * 
 */
public class PersonPhoneBindingSuccessActivity extends TemplateActivity implements View.OnClickListener{

	// 个人账号绑定手机
	public static final int defalut_Flag = 0;
	// 有刷卡方式
	public static final int You_Card_Flag = 1;

	private Button bind_success_back;
	private TextView register_tv1, register_tv2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_success);
		// A missing extra falls back to 0. Any flag other than 0 or 1 matches no case, so the
		// title is not set and the layout's texts stay as they are.
		int flag = getIntent().getIntExtra("flag", defalut_Flag);
		initView(flag);

	}

	private void initView(int flag) {
		backActivity(findViewById(R.id.rlBack));
		bind_success_back=(Button)findViewById(R.id.bind_success_back);
		bind_success_back.setOnClickListener(this);
		register_tv1 = (TextView) findViewById(R.id.register_tv1);
		register_tv2 = (TextView) findViewById(R.id.register_tv2);
		switch (flag) {
		case defalut_Flag:
			setText(R.id.tvTitle, "绑定手机号");
			break;
		case You_Card_Flag:
			setText(R.id.tvTitle, R.string.mycard_binding_title);
			register_tv1.setText(R.string.bind_card_success);
			register_tv2.setText(R.string.bind_card_lacal);
			break;

		}
	}
	//返回确定按钮
	@Override
	public void onClick(View v) {
		// The application-wide exit is called before this page finishes itself.
		MainApplication.getInstance().exit();
		finish();
	}
	

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		return null;
	}
}
