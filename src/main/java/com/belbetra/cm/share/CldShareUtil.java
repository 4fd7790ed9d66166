/*
 * Parse strings to int or double, returning 0 instead of throwing when the text is null or not a
 * valid number.
 */
package com.belbetra.cm.share;

public class CldShareUtil {

    public static int parseInt(String integer) {
        int ret = 0;
        try {
            ret = Integer.parseInt(integer);
        } catch (Exception e) {
            // 解析失败时返回 0
        }
        return ret;
    }

    public static double stringToDouble(String str) {
        double ret = 0;
        try {
            ret = Double.valueOf(str);
        } catch (Exception e) {
            // 解析失败时返回 0
        }
        return ret;
    }
}
