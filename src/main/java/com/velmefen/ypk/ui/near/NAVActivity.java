/*
 * Hosts the navigation SDK's route-guidance view. Back presses and destruction are forwarded to
 * the SDK's guide manager, and a NavListener holding this activity is notified by the SDK.
 */
package com.velmefen.ypk.ui.near;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.BNRouteGuideManager;

/**
 * 导航页：界面由导航SDK的路线引导管理器生成，引导结束时(NavListener)关闭本页。
 */
public class NAVActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = BNRouteGuideManager.getInstance().onCreate(this, new NavListener(this));
		// If the SDK returns no view, the activity is left without a content view.
		if (view != null) {
			setContentView(view);
		}
	}

	/** 返回键交给导航结束引导，由回调关闭页面 */
	@Override
	public void onBackPressed() {
		BNRouteGuideManager.getInstance().onBackPressed(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BNRouteGuideManager.getInstance().onDestroy();
	}
}
