/*
 * Converts Chinese text to toneless lowercase pinyin through one lazily built shared instance.
 * getSelling walks the string and calls convert on each char. convert passes ASCII through, takes
 * the first reading pinyin4j returns, and otherwise keeps the char as it is.
 */
package com.velmefen.ypk.lib.sortlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：每个汉字换成其（第一个）读音的小写拼音，不带声调，其余字符原样保留。
 * 例如 "张三abc" 得到 "zhangsanabc"。
 */
public class CharacterParser {

	private static CharacterParser instance;

	private final HanyuPinyinOutputFormat format;

	/**
	 * Synchronized so two threads making the first call cannot build two instances.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 单个字符的拼音；不是汉字时返回该字符本身
	 */
	public String convert(char c) {
		// ASCII is returned without a pinyin lookup.
		if (c < 128) {
			return String.valueOf(c);
		}
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// A char with several readings yields only the first; no reading falls through to the
			// char itself.
			if (pinyins != null && pinyins.length > 0 && pinyins[0] != null) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// 格式固定，不会出现
		}
		return String.valueOf(c);
	}

	/**
	 * 整段文字的拼音；null 得到空串
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			buffer.append(convert(chs.charAt(i)));
		}
		return buffer.toString();
	}
}
