/*
 * Maps each common Chinese character to its pinyin initial by encoding it in GB2312 and finding
 * which range of the start-code table its code falls in. Other characters are kept or dropped by
 * an optional shared filter set, and translateMulti returns a one-element array.
 */
package com.dallara.util;

import java.nio.charset.Charset;
import java.util.Set;

/**
 * 汉字转拼音首字母，用于按字母排序和建立索引。
 * 一级汉字在GB2312中按拼音排列，按区位码所在的区间即可得到首字母。
 */
public class ChineseToPinyinHelper {

	/** 各首字母起始的区位码，最后一个为一级汉字的结束 */
	private static final int[] SEC_POS_VALUE = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * 23 letters for the 23 ranges bounded by the 24 table entries; i, u and v have no range.
	 */
	private static final String FIRST_LETTER = "abcdefghjklmnopqrstwxyz";

	/**
	 * Static, so a filter set by one caller applies to every later call from anywhere.
	 */
	private static Set<Character> sLegalCharacters;

	/** 转换结果中只保留这些字符（汉字转成的字母除外），为null时全部保留 */
	public static void setLegalCharactSet(Set<Character> set) {
		sLegalCharacters = set;
	}

	/**
	 * 汉字换成拼音首字母，其他字符只保留合法的；结果为空时返回"#"
	 */
	public static String[] translateMulti(String text) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				char letter = getFirstLetter(c);
				if (letter != 0) {
					sb.append(letter);
				} else if (sLegalCharacters == null || sLegalCharacters.contains(c)) {
					sb.append(c);
				}
			}
		}
		// A null or empty input, or one that filters down to nothing, yields "#".
		if (sb.length() == 0) {
			sb.append('#');
		}
		return new String[] { sb.toString() };
	}

	/** 一级汉字的拼音首字母，其他字符返回0 */
	private static char getFirstLetter(char c) {
		if (c < 0x4E00 || c > 0x9FA5) {
			return 0;
		}
		byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		if (bytes.length != 2) {
			return 0;
		}
		// Each byte minus 0xA0 gives zone and position: bytes 0xB0,0xA1 give 16*100+1 = 1601, the
		// first start code, so 'a'. A code at or past the last entry matches no range and yields
		// 0.
		int code = ((bytes[0] & 0xff) - 0xA0) * 100 + ((bytes[1] & 0xff) - 0xA0);
		for (int i = 0; i < FIRST_LETTER.length(); i++) {
			if (code >= SEC_POS_VALUE[i] && code < SEC_POS_VALUE[i + 1]) {
				return FIRST_LETTER.charAt(i);
			}
		}
		return 0;
	}
}
