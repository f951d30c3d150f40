// Stand-in for the com.zhudi.develop developer library: string checks.
package com.zhudi.develop.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class ZhudiStrUtil {

	/** 手机号：1开头的11位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/** 只含汉字、英文字母和数字 */
	private static final Pattern CHINESE_LETTER_NUMBER = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9]+$");

	/** null、空字符串或只有空白时为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 是否为11位手机号 */
	public static boolean isMobileNo(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** 是否只由汉字、字母和数字组成（空串为否） */
	public static boolean isChineseLetterNumber(String str) {
		return str != null && CHINESE_LETTER_NUMBER.matcher(str).matches();
	}
}
