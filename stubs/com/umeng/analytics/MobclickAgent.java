// Stand-in for the analytics SDK's agent: a no-op, nothing is counted or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	/** 页面统计开始，不做任何事 */
	public static void onResume(Context context) {
	}

	/** 页面统计结束，不做任何事 */
	public static void onPause(Context context) {
	}
}
