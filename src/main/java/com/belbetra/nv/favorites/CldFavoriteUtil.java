/*
 * Two name helpers for favorites: one cuts a name to at most 18 characters, and the other removes
 * a bracketed "[=...]" segment from a name.
 */
package com.belbetra.nv.favorites;

import android.text.TextUtils;

public class CldFavoriteUtil {
    private static int FAVORITEMAXLENGTH=18;
    public static String getFavoriteMaxLength(String name){
        // Null or empty input gives "".
        if(TextUtils.isEmpty(name))return "";
        if(name.length() > FAVORITEMAXLENGTH){
            return name.substring(0,FAVORITEMAXLENGTH);
        }
        return name;
    }

    public static String formatName(String name) {
        if (name == null) {
            return "";
        }
        // 例如：name = "舟山路行政服务中心[=128065849.183115||30.288282.345847]" (目的地无地址)
        // formatName(name)将会返回  "舟山路行政服务中心"
        if (!TextUtils.isEmpty(name) && name.contains("[=") && name.contains("]")) {
            // The text from the first "[=" through the first "]" is removed, so "home[=1||2]x"
            // becomes "homex".
            int startIndex = name.indexOf("[=");
            int endIndex = name.indexOf("]");
            if (startIndex >= 0 && endIndex >= 0) {
                name = name.substring(0, startIndex) + name.substring(endIndex + 1);
            }
        }
        return name;
    }
}
