// Stand-in for the navigation SDK's route guidance manager: the guidance screen is a plain view and
// ends when the user goes back.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;

public class BNRouteGuideManager {

	private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

	private OnNavigationListener listener;

	private BNRouteGuideManager() {
	}

	public static BNRouteGuideManager getInstance() {
		return INSTANCE;
	}

	/** 导航事件回调 */
	public interface OnNavigationListener {
		/** 导航结束 */
		void onNaviGuideEnd();

		void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
	}

	/** 开始导航，返回导航界面（一个空白视图） */
	public View onCreate(Activity activity, OnNavigationListener navigationListener) {
		listener = navigationListener;
		return new View(activity);
	}

	/** 返回键结束导航，回调 onNaviGuideEnd */
	public void onBackPressed(boolean fromBackKey) {
		OnNavigationListener l = listener;
		listener = null;
		if (l != null) {
			l.onNaviGuideEnd();
		}
	}

	public void onDestroy() {
		listener = null;
	}
}
