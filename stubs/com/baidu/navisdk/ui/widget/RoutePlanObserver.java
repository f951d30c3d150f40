// Stand-in for the navigation SDK's route planning UI observer (shows nothing).
package com.baidu.navisdk.ui.widget;

import android.app.Activity;

public class RoutePlanObserver {

	/** 需要下载离线数据时的回调（这里从不需要） */
	public interface IJumpToDownloadListener {
		void onJumpToDownloadOfflineData();
	}

	public RoutePlanObserver(Activity activity, IJumpToDownloadListener jumpListener) {
	}
}
