// Stand-in for the chat UI kit's date helpers.
package com.easemob.chatuidemo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private DateUtils() {
	}

	/**
	 * 按 pattern 解析 text 的开头部分，如 "2015-03-12 10:00:00" 用 "yyyy-MM" 得到 2015年3月1日0点。
	 * text 为 null 或解析失败时返回 null。
	 */
	public static Date StringToDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 年月显示，如 "2015年3月" */
	public static String getTimeString(Date date) {
		return new SimpleDateFormat("yyyy年M月", Locale.CHINA).format(date);
	}
}
