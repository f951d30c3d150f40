// Stand-in for the com.zhudi.develop developer library: values kept in Context.getSharedPreferences.
package com.zhudi.develop.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具：按文件名和键存取，所有值以字符串保存
 */
public class ZhudiSharedPreferenceUtil {

	private static SharedPreferences prefs(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/** 读取值，不存在时返回空字符串 */
	public static String getSharedPreferences(Context context, String fileName, String key) {
		return prefs(context, fileName).getString(key, "");
	}

	/** 保存字符串，null按空字符串保存 */
	public static void setSharedPreferences(Context context, String fileName, String key, String value) {
		prefs(context, fileName).edit().putString(key, value == null ? "" : value).commit();
	}

	/** 保存布尔值，读取时为"true"或"false" */
	public static void setSharedPreferences(Context context, String fileName, String key, boolean value) {
		setSharedPreferences(context, fileName, key, String.valueOf(value));
	}

	/** 保存整数 */
	public static void setSharedPreferences(Context context, String fileName, String key, int value) {
		setSharedPreferences(context, fileName, key, String.valueOf(value));
	}

	/**
	 * 判断值是否为空
	 * @return 键不存在或值为空字符串时返回true
	 */
	public static boolean judgeEmptySharedPreferences(Context context, String fileName, String key) {
		String value = getSharedPreferences(context, fileName, key);
		return value == null || value.length() == 0;
	}

	/** 清空整个文件 */
	public static void clearSharedPreferences(Context context, String fileName) {
		prefs(context, fileName).edit().clear().commit();
	}
}
