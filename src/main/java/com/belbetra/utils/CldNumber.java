package com.belbetra.utils;

import android.text.TextUtils;

/**
 * 数字转换方法
 * 
 */
public class CldNumber {

	/**
	 * 将字符串转换为short
	 * 
	 * @param value 待转换字符串
	 * @return 转换失败返回0；否则返回对应的值
	 */
	public static short parseShort(String value) {
	    short result = 0;
	    try {
	        // prehandle never returns null. An empty or fully filtered string makes parseShort
	        // throw, and 0 is returned.
	        result = Short.parseShort(CldNumber.prehandle(value, false));
	    } catch (final NumberFormatException e) {
	    }

	    return result;
	}

	/**
	 * 将字符串转换为short
	 * 
	 * @param value 待转换字符串
	 * @param defValue 转换失败时返回的默认值
	 * @return 转换失败返回默认值；否则返回对应的值
	 */
	public static short parseShort(String value, short defValue) {
	    try {
	        // Values outside the short range, e.g. "40000", also throw and give defValue; nothing
	        // is clamped.
	        return Short.parseShort(CldNumber.prehandle(value, false));
	    } catch (final NumberFormatException e) {

	    }

	    return defValue;
	}

	/**
	 * base
	 * 
	 * @param value 待转换字符串
	 * @param radix 进制
	 * @return 转换失败返回0；否则返回对应的值
	 */
	public static short parseShortByRadix(String value, int radix) {
		short result = 0;
		// Only radix 16 keeps the letters a-f. Any other radix uses the decimal filter, so digits
		// invalid for that radix, like '9' in radix 8, make the parse fail.
		final boolean isDigitsOnly = 16 == radix;

		try {
			// "ffff" is 65535, beyond short, so it returns 0; "7fff" is the largest positive
			// value.
			result = Short.parseShort(CldNumber.prehandle(value, isDigitsOnly), radix);
		} catch (final NumberFormatException e) {
		}

		return result;
	}

	/**
	 * base
	 * @param value 待转换字符串
	 * @param defValue 转换失败时返回的默认值
	 * @param radix 进制
	 * @return 转换失败返回默认值；否则为对应的数值
	 */
	public static short parseShortByRadix(String value, short defValue, int radix) {
		final boolean isDigitsOnly = 16 == radix;

		try {
			return Short.parseShort(CldNumber.prehandle(value, isDigitsOnly), radix);
		} catch (final NumberFormatException e) {
		}

		return defValue;
	}

	/**
	 * 将字符串转换为int
	 * 
	 * @param value 待转换字符串
	 * @return 转换失败返回0；否则为对应的数值
	 */
	public static int parseInt(String value) {
		int result = 0;
		try {
			// The decimal filter keeps a '.', so "12.7" reaches Integer.parseInt as is, fails, and
			// returns 0 rather than 12.
			result = Integer.parseInt(CldNumber.prehandle(value, false));
		} catch (final NumberFormatException e) {
		}

		return result;
	}

	/**
	 * 将字符串转换为int
	 * 
	 * @param value 待转换字符串
	 * @param defValue 转换失败时返回的默认值
	 * @return 转换失败返回默认值；否则为对应的数值
	 */
	public static int parseInt(String value, int defValue) {
		try {
			return Integer.parseInt(CldNumber.prehandle(value, false));
		} catch (final NumberFormatException e) {
		}

		return defValue;
	}

	/**
	 * 将字符串转换为int
	 * 
	 * @param value 待转换字符串
	 * @param radix 进制
	 * @return 转换失败返回0；否则返回对应的值
	 */
	public static int parseIntByRadix(String value, int radix) {
		int result = 0;
		final boolean isDigitsOnly = 16 == radix;

		try {
			result = Integer.parseInt(CldNumber.prehandle(value, isDigitsOnly), radix);
		} catch (final NumberFormatException e) {
		}

		return result;
	}

	/**
	 * 将字符串转换为int
	 * 
	 * @param value 待转换字符串
	 * @param defValue 转换失败时返回的默认值
	 * @param radix 进制
	 * @return 转换失败返回默认值；否则返回对应的值
	 */
	public static int parseIntByRadix(String value, int defValue, int radix) {
		final boolean isDigitsOnly = 16 == radix;

		try {
			return Integer.parseInt(CldNumber.prehandle(value, isDigitsOnly), radix);
		} catch (final NumberFormatException e) {
		}

		return defValue;
	}

	/**
	 * 将字符串转换为long
	 * 
	 * @param value 待转换字符串
	 * @return 转换失败返回0；否则返回对应的值
	 */
	public static long parseLong(String value) {
		long result = 0;

		try {
			result = Long.parseLong(CldNumber.prehandle(value, false));
		} catch (final NumberFormatException e) {
		}

		return result;
	}

	/**
	 * @param value 待转换字符串
	 * @param defValue 转换失败时返回的默认值
	 * @return 转换失败返回默认值；否则返回对应的值
	 */
	public static long parseLong(String value, long defValue) {
		try {
			return Long.parseLong(CldNumber.prehandle(value, false));
		} catch (final NumberFormatException e) {
		}

		return defValue;
	}

	/**
	 * base
	 * 
	 * @param value 待转换字符串
	 * @param radix 进制
	 * @return 转换失败返回0；否则返回对应的值
	 */
	public static long parseLongByRadix(String value, int radix) {
		final boolean isDigitsOnly = 16 == radix;
		long result = 0;

		try {
			result = Long.parseLong(CldNumber.prehandle(value, isDigitsOnly), radix);
		} catch (final NumberFormatException e) {
		}

		return result;
	}

	/**
	 * base
	 * 
	 * @param value 待转换字符串
	 * @param defValue 转换失败时返回的默认值
	 * @param radix 进制
	 * @return 转换失败返回默认值；否则返回对应的值
	 */
	public static long parseLongByRadix(String value, long defValue, int radix) {
		final boolean isDigitsOnly = 16 == radix;

		try {
			return Long.parseLong(CldNumber.prehandle(value, isDigitsOnly), radix);
		} catch (final NumberFormatException e) {
		}

		return defValue;
	}

	/**
	 * 将字符串转换为float
	 * 
	 * @param value 待转换字符串
	 * @return 转换失败返回0；否则返回对应的值
	 */
	public static float parseFloat(String value) {
		float result = 0;

		try {
			result = Float.parseFloat(CldNumber.prehandle(value, false));
		} catch (final NumberFormatException e) {
		}

		return result;
	}

	/**
	 * 将字符串转换为float
	 * 
	 * @param value 待转换字符串
	 * @param defValue 转换失败时返回的默认值
	 * @return 转换失败返回默认值；否则返回对应的值
	 */
	public static float parseFloat(String value, float defValue) {
		try {
			return Float.parseFloat(CldNumber.prehandle(value, false));
		} catch (final NumberFormatException e) {
		}

		return defValue;
	}

	/**
	 * 将字符串转换为double
	 * 
	 * @param value 待转换字符串
	 * @return 转换失败返回0；否则返回对应的值
	 */
	public static double parseDouble(String value) {
		double result = 0;
		try {
			result = Double.parseDouble(CldNumber.prehandle(value, false));
		} catch (final NumberFormatException e) {
		}

		return result;
	}

	/**
	 * 将字符串转换为double
	 * 
	 * @param value 字符串
	 * @param defValue 转换失败时返回的默认值
	 * @return 转换失败返回默认值；否则将字符串转换为对应的double
	 */
	public static double parseDouble(String value, double defValue) {
		try {
			return Double.parseDouble(CldNumber.prehandle(value, false));
		} catch (final NumberFormatException e) {
		}

		return defValue;
	}

	/**
	 * 转换前对原字符串进行预处理(去除可能存在的非数字字符,并保证只有出现在前面的负号被考虑)
	 * 
	 * @param strSrc 待处理字符串
	 * @param isDigitsOnly  扩展文本检查范围
	 * @return 合格的字符串
	 */
	private static String prehandle(String strSrc, boolean isDigitsOnly) {
		// Null and empty input both give "", which every parser above rejects with
		// NumberFormatException.
		if (TextUtils.isEmpty(strSrc)) {
			return "";
		}

		boolean isClip = false;
		String strResult = "";

		if (isDigitsOnly) {// 包含十六进制的字母
			final int length = strSrc.length();
			for (int i = 0; i < length; i++) {
				final char c = strSrc.charAt(i);
				if (!isClip && '-' == c && i < length - 1) {
					final char next = strSrc.charAt(i + 1);
					if (!((next >= '0' && next <= '9') 
							|| (next >= 'a' && next <= 'f')
							|| (next >= 'A' && next <= 'F'))) {
						break;
					}
					strResult += '-';
				} else if ((c >= '0' && c <= '9') 
						|| (c >= 'a' && c <= 'f')
						|| (c >= 'A' && c <= 'F')) {
					isClip = true;
					strResult += c;
				} else if (isClip) {
					// The first unusable character after a digit ends the scan, so "0x1F" yields
					// "0" and parses as 0.
					break;
				}
			}
		} else {
			// Pure digit strings have no sign or dot to handle, so they are passed through
			// unchanged.
			if (TextUtils.isDigitsOnly(strSrc)) {// 纯数字，不进行额外筛选
				strResult = strSrc;
			} else {
				final int length = strSrc.length();
				for (int i = 0; i < length; i++) {
					final char c = strSrc.charAt(i);

					// A '-' is kept only before the first digit and only when a digit follows at
					// once. Otherwise the scan stops, so "--5" and "-a5" both give "".
					if (!isClip && '-' == c && i < length - 1) {
						final char next = strSrc.charAt(i + 1);
						if (next < '0' || next > '9') {
							break;
						}
						strResult += '-';
					} else if (c >= '0' && c <= '9') {
						isClip = true;
						strResult += c;
					} else if ('.' == c && isClip && i < length - 1
							&& (strSrc.charAt(i + 1) >= '0' && strSrc.charAt(i + 1) <= '9')) {
						// Every dot between two digits is kept, so "1.2.3" stays as is and
						// parseDouble falls back to the default.
						strResult += '.';
					} else if (isClip) {
						// Text before the first digit is skipped and text after it ends the
						// number: "abc-12kg" gives "-12" and "12-3" gives "12".
						break;
					}
				}
			}
		}

		return strResult;
	}
}
