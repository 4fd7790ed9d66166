package com.belbetra.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/** Chinese characters to the initials of their pinyin. */
public class CldGBK2Alpha {

	/**
	 * Each Chinese character becomes the upper-case initial of its (first) pinyin reading; other
	 * characters are kept. The result has the length of the input, e.g. "深圳A" gives "SZA".
	 */
	public static String gbk2kp(String str) {
		if (str == null)
			return "";
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] pinyin = (c >= 0x4E00 && c <= 0x9FA5) ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
			if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0)
				sb.append(Character.toUpperCase(pinyin[0].charAt(0)));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
