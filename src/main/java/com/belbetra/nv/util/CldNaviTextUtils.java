/*
 * Null-safe emptiness test: null or zero length both count as empty.
 */
package com.belbetra.nv.util;

public class CldNaviTextUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
