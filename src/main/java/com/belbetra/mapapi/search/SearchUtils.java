/*
 * String helpers for search: a digit check, conversion of seconds to mm:ss, a pattern check for
 * 9-character codes, and a copy of the coordinate conversion in SDKInitializer.CoordinateConvert.
 */
package com.belbetra.mapapi.search;

import android.text.TextUtils;

import com.belbetra.mapapi.model.LatLng;

import java.util.regex.Pattern;

public class SearchUtils {
    public static boolean isNumeric(String str){
        // The empty check comes first because "[0-9]*" would also match an empty string.
        if(TextUtils.isEmpty(str)) return false ;
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static String formTime(String time) {
        if (!TextUtils.isEmpty(time)  && isNumeric(time)) {
            // "125" gives 2 minutes and 5 seconds, so "02:05". Minutes are not capped, so 6000
            // gives "100:00". A digit string above 2147483647 makes parseInt throw. Non-numeric
            // input is returned unchanged.
            int seconds = Integer.parseInt(time);
            int min = seconds / 60;
            int sec = seconds % 60;
            time = (min < 10 ? "0" + min : (min + "")) + ":" + (sec < 10 ? "0" + sec : (sec + ""));
        }
        return time;
    }

    public static boolean isKcode(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Spaces are removed first. A match then needs one digit from 5 to 8 followed by exactly
        // eight letters or digits other than l, L, o and O.
        str = str.replaceAll(" ", "");
        return str.matches("[5-8][a-zA-Z0-9&&[^lLoO]]{8}");
    }

    /**
     * 经纬度 转 车机坐标
     */
    public static LatLng latLng2Cld(LatLng src) {
        if (src == null) {
            return new LatLng();
        }
        LatLng dest = new LatLng();

        // The same strict range and the same 3600000 factor as CoordinateConvert.latLng2Cld; the
        // result is always a new object.
        if (src.latitude > 0.8293 && src.latitude < 56.8271 && src.longitude > 71.004
                && src.longitude < 138.8347) {
            dest.longitude = src.longitude * 3600000;
            dest.latitude = src.latitude * 3600000;
        } else {
            dest.longitude = src.longitude;
            dest.latitude = src.latitude;
        }
        return dest;
    }
}
