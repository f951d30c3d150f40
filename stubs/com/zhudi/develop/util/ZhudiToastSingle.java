// Stand-in for the com.zhudi.develop developer library: one reused android.widget.Toast.
package com.zhudi.develop.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 单例Toast：同一时间只显示一个，新的提示替换旧的
 */
public class ZhudiToastSingle {

	private static Toast toast;

	/**
	 * @param context 上下文
	 * @param text 提示文字
	 * @param longTime true时长显示，false时短显示
	 */
	public static void showToast(Context context, String text, boolean longTime) {
		int duration = longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
				text, duration);
		toast.show();
	}

	/**
	 * @param context 上下文
	 * @param resId 提示文字的字符串资源id
	 * @param longTime true时长显示，false时短显示
	 */
	public static void showToast(Context context, int resId, boolean longTime) {
		showToast(context, context.getString(resId), longTime);
	}
}
