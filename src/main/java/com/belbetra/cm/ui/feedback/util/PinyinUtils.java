/*
 * Turns text into lower-case, toneless pinyin one character at a time with pinyin4j. Only
 * characters in the common CJK range are converted, and everything else is copied through
 * unchanged.
 */
package com.belbetra.cm.ui.feedback.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin spelling of Chinese text.
 */
public class PinyinUtils {

    /** Lower-case pinyin without tones; other characters are kept as they are. */
    public static String getPingYin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        // text must be non-null, since toCharArray is called on it directly.
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            // Only U+4E00 to U+9FA5 is sent to the library, so Latin letters, digits and
            // punctuation go straight to the else branch.
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
                try {
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // A format error is treated like an unconvertible character, so the character
                    // itself is kept.
                    pinyin = null;
                }
            }
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings contributes only its first one.
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
