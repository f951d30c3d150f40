/*
 * Orders SortModel rows by section text: rank group first, then the upper-cased text compared as
 * strings, so "b" and "B" tie and keep their order.
 */
package com.velmefen.ypk.lib.sortlist;

import java.util.Comparator;

/**
 * 按首字母（getSortLetters）排序："@" 在最前，"#"（及没有字母的）在最后，其余按字母顺序。
 * 同一字母内保持原有顺序（Collections.sort 是稳定排序）。
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		int r = rank(o1.getSortLetters()) - rank(o2.getSortLetters());
		if (r != 0) {
			return r;
		}
		return letter(o1.getSortLetters()).compareTo(letter(o2.getSortLetters()));
	}

	// "@" 为0，字母为1，"#" 及其他为2
	private static int rank(String letters) {
		String l = letter(letters);
		if (l.equals("@")) {
			return 0;
		}
		// Any single letter, in any script, ranks 1 after upper-casing; null, "#", digits and
		// longer text all rank 2.
		if (l.length() == 1 && Character.isLetter(l.charAt(0))) {
			return 1;
		}
		return 2;
	}

	private static String letter(String letters) {
		return letters == null ? "#" : letters.toUpperCase();
	}
}
