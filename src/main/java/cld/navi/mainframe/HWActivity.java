package cld.navi.mainframe;

import com.belbetra.cm.util.RegexHelper;

/**
 * Text width as the input boxes count it: a Chinese character takes 2, any other 1.
 */
public class HWActivity {

	public static boolean isChinese(char c) {
		return RegexHelper.isChinese(c);
	}

	public static int getlentgh(String text) {
		int len = 0;
		for (int i = 0; i < text.length(); i++) {
			len += isChinese(text.charAt(i)) ? 2 : 1;
		}
		return len;
	}

	/** @return how many leading characters of text fit in maxLength */
	public static int CalcLength(String text, int maxLength) {
		int len = 0;
		int i = 0;
		for (; i < text.length(); i++) {
			len += isChinese(text.charAt(i)) ? 2 : 1;
			if (len > maxLength) {
				break;
			}
		}
		return i;
	}
}
