// Stand-in for the com.zhudi.develop developer library: decimal rounding.
package com.zhudi.develop.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数学工具
 */
public class ZhudiMathUtil {

	/**
	 * 四舍五入保留scale位小数，如roundUp(3.14159, 2)为3.14
	 */
	public static double roundUp(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 数字字符串保留两位小数，如"12.5"为"12.50"；不是数字时原样返回
	 */
	public static String getTwoDecimalPlace(String number) {
		if (number == null) {
			return "0.00";
		}
		try {
			return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return number;
		}
	}
}
