// Stand-in for the map SDK's log helper: hands on to android.util.Log.
package com.baidu.android.common.logging;

public class Log {

	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
