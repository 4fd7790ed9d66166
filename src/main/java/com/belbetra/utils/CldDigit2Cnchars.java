/*
 * Turns a run of decimal digits into its spoken Chinese form, digit by digit with place units. It
 * then tidies the wording: it drops trailing zeros, shortens a leading 一拾 and uses 两 before 佰, 仟,
 * 万 and 亿. The int overloads pass the decimal text to the string worker. numberIncStrToChinese
 * scans mixed text, converts each digit run through that worker, and spells out decimals and km/m
 * units.
 */
package com.belbetra.utils;

/**
 * 阿拉伯数字转中文字符
 * 
 */
public class CldDigit2Cnchars {
	static String hanArr[] = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" },
			unitArr[] = { "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿", "拾", "佰", "仟",
					"万亿", "拾", "佰", "仟" };
	
	/**
	  * 数字转换成对应的中文字符的读法(最大到千万亿)
	  * @param number	数字
	  * @return 			中文字符
	  */
	public static String numberToChinese(int number){
		return numberToChinese(Integer.toString(number));
	}
	
	/**
	  * 数字转换成对应的中文字符的读法(最大到千万亿)
	  * @param number	数字
	  * @param isLiangProunced	是否把：2读成两
	  * @return 			中文字符
	  */
	public static String numberToChinese(int number,boolean isLiangProunced){
		if(isLiangProunced && 2 == number){
			return "两";
		} else{
			return numberToChinese(Integer.toString(number));
		}
	}

	/**
	 * 数字转换成对应的中文字符的读法(最大到千万亿)
	 * @param number	数字
	 * @return 			中文字符
	 */
	public static String numberToChinese(String number) {
		String result = "";
		int length = number.length();
		for (int i = 0; i < length; i++) {
			// unitIndex picks the place unit in unitArr for the digit at i; the last digit gets -1
			// and never uses it, and the 15 units cover up to 16 digits. A sign or any other
			// non-digit gives a numIndex outside 0 to 9 and returns the error text.
			int unitIndex = length - 2 - i;
			int numIndex = number.charAt(i) - 0x30;

			if (numIndex < 0 || numIndex >= 10) {
				return "参数错误";
			}
			// For "1200" this gives 一仟, then 二佰, then a single 零 for the first zero while the
			// second zero is skipped. Trimming the trailing 零 and the 两 rule then give 一仟两佰.
			if (i != length - 1 && numIndex != 0) {
				result += hanArr[numIndex] + unitArr[unitIndex];

				// When a 佰 or 仟 digit is followed by zeros up to its group's position, the group
				// unit is added here, e.g. "5000000" gives "五佰万". The "零" added for the next zero
				// then makes the later 万 position skip.
				if (i >= length - 2 || 
				   '0' != number.charAt(i + 1) ||
				   '0' != number.charAt(i + 2) ||
				   (unitIndex % 4 == 2 && '0' != number.charAt(i + 3))) {
					continue;
				}

				if (4 < unitIndex && unitIndex < 7) {
					result += unitArr[3];
				} else if (8 < unitIndex && unitIndex < 11) {
					result += unitArr[7];
				} else if (12 < unitIndex) {
					result += unitArr[11];
				}
			} else {
				if (numIndex == 0) {
					// 连续的零只读一次
					if (result.endsWith("零")) {
						continue;
					}
					// A zero at a 万, 亿 or 万亿 position still adds its group unit, so the digits
					// above it keep their scale.
					if (3 == unitIndex) {
						result += unitArr[3];
					} else if (7 == unitIndex) {
						result += unitArr[7];
					} else if (11 == unitIndex) {
						result += unitArr[11];
					}
				}
				result += hanArr[numIndex];
			}
		}
		
		if(result.length() > 1){
			while(result.endsWith("零")){
				result = result.substring(0,result.length()-1);
			}
		}
		// A result starting with 一拾 is shortened, so "12" reads 拾二, while "112" keeps 一佰一拾二.
		if(result.startsWith("一拾")){
			result = result.replace("一拾", "拾");
		}
		if(result.contains("二佰")){
			result = result.replace("二佰", "两佰");
		}
		if(result.contains("二仟")){
			result = result.replace("二仟", "两仟");
		}
		if(result.contains("二万")){
			// The lookbehind leaves 二 after 拾 unchanged, so 20000 reads 两万 but 120000 stays 拾二万.
			result = result.replaceAll("(?<!拾)二万", "两万");
		}
		if(result.contains("二亿")){
			result = result.replaceAll("(?<!拾)二亿", "两亿");
		}
		return result;
	}
	
	/**
	 * 数字string转换成对应的中文字符的读法(仅针对小写的km与m转换成公里与米，常和数字相关)
	 */
	public static String numberIncStrToChinese(String strContent) {
		String result = "";
		int length = strContent.length();
		int index = 0;
		int start = -1;
		boolean hasDot = false;
		for (int i = 0; i < length; i++) {
			char c = strContent.charAt(i);
			int digit = c - 0x30;
			if (digit >= 0 && digit < 10) {
				// After a dot each digit is read on its own, so "3.5km" gives 三, 点, 五, then 公里.
				if(hasDot){
					result += hanArr[digit];
				}else{
					//数字的个数
					index++;
					if(-1 == start){
						start = i;
					}
				}
			} else {
				if (index > 0) {
					result += numberToChinese(strContent.substring(start, i));
					index = 0;
					start = -1;
				}
				if('.' == c){
					hasDot = true;
					result += "点";
				} else if ('k' == c && i + 1 < length && 'm' ==strContent.charAt(i + 1)) {
					result += "公里";
					i ++;
					index = 0;
					start = -1;
				} else if ('m' == c) {
					result += "米";
					index = 0;
					start = -1;
				}else{
					hasDot = false;
					result += c;
					index = 0;
					start = -1;
				}
			}
		}
		// A digit run at the end of the text has no following character to flush it, so it is
		// converted here.
		if (index > 0) {
			result += numberToChinese(strContent.substring(start));
		}
		return result;
	}
}
