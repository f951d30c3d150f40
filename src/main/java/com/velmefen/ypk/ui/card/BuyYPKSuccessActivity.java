/*
 * Confirms a successful card application and shows the mobile number saved in preferences. The
 * back arrow, the back button and the hardware back key all go through done, which sets RESULT_OK
 * before finishing so the calling screen sees success.
 */
package com.velmefen.ypk.ui.card;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.R;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

/**
 * 申领优品卡成功页面；任何返回都回传RESULT_OK，让确认信息页和申领页一并关闭
 */
public class BuyYPKSuccessActivity extends BaseWidgetActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyypk_success);
		initView();
	}

	private void initView() {
		visibility(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.buyypk_success_title);
		// 卡寄往申领时填写的地址，这里显示联系手机
		setText(R.id.tvMobile, String.format(getString(R.string.buyypk_success_mobile),
				ZhudiSharedPreferenceUtil.getSharedPreferences(this, "user", "mobile")));
		findViewById(R.id.rlBack).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	private void done() {
		// The result must be set before finish so that it is delivered to the caller.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBack:
		case R.id.btnBack:
			done();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here instead of using the default finish, which would return
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			done();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
