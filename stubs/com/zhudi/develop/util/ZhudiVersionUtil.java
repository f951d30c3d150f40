// Stand-in for the com.zhudi.develop developer library: version of the installed package.
package com.zhudi.develop.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 版本工具
 */
public class ZhudiVersionUtil {

	/** 当前应用的versionName，取不到时返回空字符串 */
	public static String getPackageVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
