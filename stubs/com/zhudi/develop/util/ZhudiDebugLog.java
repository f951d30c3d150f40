// Stand-in for the com.zhudi.develop developer library: debug log written to android.util.Log.
package com.zhudi.develop.util;

import android.util.Log;

/**
 * 调试日志，输出到android.util.Log
 */
public class ZhudiDebugLog {

	/** 日志标签 */
	public static final String TAG = "ZhudiDebugLog";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
