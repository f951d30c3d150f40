/*
 * Shows the card-binding success screen with two buttons: btnBack sets RESULT_OK before finishing
 * so the calling screen can react, while btnReplace just finishes without setting a result.
 */
package com.velmefen.ypk.ui.card;

import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.R;

/**
 * 卡绑定成功页面
 */
public class MyCardBingIssuccessActivity extends BaseWidgetActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mycard_binding_issuccess);
		
		initView();
	}
	
	/**
	 * 初始化界面
	 * 
	 */
	private void initView() {
		visibility(findViewById(R.id.rlBack));
		
		setText(R.id.tvTitle, R.string.mycard_binding_issuccess_title);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnReplace).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// 返回
			if (filterClick(null)) {
				// Only this button, and only when filterClick passes, reports RESULT_OK to the
				// caller.
				setResult(RESULT_OK);
				finish();
			}
			break;
		case R.id.btnReplace:
			// 取消
			finish();
			break;
		default:
			break;
		}
	}

}
