// Stand-in for the update SDK's agent: the check never finds an update, the listener gets UpdateStatus.No.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	/** 从不弹窗（没有新版本），无作用 */
	public static void setUpdateAutoPopup(boolean popup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** 不下载更新包，无作用 */
	public static void setDeltaUpdate(boolean delta) {
	}

	/** 检查不走网络，无作用 */
	public static void setUpdateOnlyWifi(boolean wifiOnly) {
	}

	/** 检查更新：总是没有新版本，在主线程回调监听器 */
	public static void update(Context context) {
		final UmengUpdateListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onUpdateReturned(UpdateStatus.No, new UpdateResponse(false));
			}
		});
	}

	/** 没有新版本可装，不弹出对话框 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
