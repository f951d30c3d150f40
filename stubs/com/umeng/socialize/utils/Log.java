// Stand-in for the share SDK's log helper: hands on to android.util.Log.
package com.umeng.socialize.utils;

public class Log {

	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
