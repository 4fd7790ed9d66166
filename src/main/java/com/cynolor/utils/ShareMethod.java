/*
 * Static helpers that format durations and file sizes, check strings and image paths, delete files
 * recursively, write the current position into a photo's EXIF tags, normalize region names and
 * parse shared location links. The two link parsers turn geo: URIs and http links into CldPosition
 * values, and call the native convertKCode2Coord to fill a CldCoord when a kcode is given.
 * CheckRegion runs its input through alterCityName before matching, and writes the result into the
 * static DownMapListActivity.localName as shared state. setGPSToImg reads the position from
 * KldLocationManager.mKldMan and encodes it with FormatLatLongToExif.
 */
package com.cynolor.utils;

import android.media.ExifInterface;

import cld.hmi.mapdl.DownMapListActivity;
import cld.navi.mainframe.KldLocationManager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareMethod {
    /**
     * Splits a second count into hours, minutes and seconds, each padded to two digits: 3725 gives
     * 1 h, 2 min and 5 s, so "01:02:05". Hours are not capped, so 360000 gives "100:00:00", and a
     * negative input clamps every part to zero.
     */
    public static String Convert(int second) {
        int s = second % 60;
        int i = second / 60;
        int d = i % 60;
        int h = i / 60;
        String hh = TimeFormat(h);
        String dd = TimeFormat(d);
        String ss = TimeFormat(s);
        return new StringBuilder(String.valueOf(hh)).append(":").append(dd).append(":").append(ss).toString();
    }

    public static String TimeFormat(long times) {
        // Negative values print as 0, and only one-digit results get a leading zero, so 7 becomes
        // "07" and 123 stays "123".
        String time = String.valueOf(times < 0 ? 0 : times);
        if (CheckStr(time) && String.valueOf(time).length() == 1) {
            time = "0" + time;
        }
        return time;
    }

    public static boolean CheckStr(String str) {
        // Whitespace-only text counts as present; only null and the empty string are rejected.
        return str != null && !"".equals(str);
    }

    public static boolean CheckImgPath(String str) {
        // The suffix test is case-sensitive for each listed spelling, so ".jpg" and ".JPG" pass
        // but ".Jpg" does not.
        return str != null && !"".equals(str) && (str.endsWith(".png") || str.endsWith(".PNG") || str.endsWith(".jpg") || str.endsWith(".JPG") || str.endsWith(".jpeg") || str.endsWith(".JPEG") || str.endsWith(".bmp") || str.endsWith(".BMP") || str.endsWith(".gif") || str.endsWith(".GIF"));
    }

    public static void deleteFile(File file) {
        // Recurses depth first, so a directory's children are removed before the directory itself
        // is deleted; a path that does not exist is left alone.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File file2 : files) {
                    deleteFile(file2);
                }
                file.delete();
            }
        }
    }

    public static void setGPSToImg(String path) {
        // Does nothing unless the path is non-empty, the static KldLocationManager.mKldMan exists
        // and getLatLong reports success; index 0 of the array is written as latitude and index 1
        // as longitude.
        if (!(path == null || "".equals(path) || KldLocationManager.mKldMan == null)) {
            double[] dLatLong = new double[2];
            if (KldLocationManager.mKldMan.getLatLong(dLatLong)) {
                try {
                    ExifInterface exif = new ExifInterface(path);
                    exif.setAttribute("GPSLatitude", FormatLatLongToExif(dLatLong[0]));
                    exif.setAttribute("GPSLatitudeRef", "N");
                    exif.setAttribute("GPSLongitude", FormatLatLongToExif(dLatLong[1]));
                    exif.setAttribute("GPSLongitudeRef", "E");
                    // saveAttributes writes the tags back into the image file; an IOException from
                    // opening or saving is printed and not rethrown.
                    exif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes a byte count and divides by 1024 until the value is at most 1024 or the unit reaches
     * GB; values above 100 in the chosen unit drop their decimals. For example, 5242880 gives
     * "5.00 MB" and 204800 gives "200 KB". 1048576 stays "1024 KB" because the check is strictly
     * greater, and zero or negative gives "0KB".
     */
    public static String btoMbRoG(long mapcounts) {
        // Both patterns end with a space, which separates the number from the unit appended later.
        DecimalFormat fnum = new DecimalFormat("##0.00 ");
        DecimalFormat fnum2 = new DecimalFormat("##0 ");
        Float mapcount = Float.valueOf(Float.valueOf((float) mapcounts));
        String s = "0KB";
        if (0.0f < mapcount.floatValue()) {
            mapcount = Float.valueOf(mapcount.floatValue() / 1024.0f);
            if (mapcount.floatValue() > 1024.0f) {
                mapcount = Float.valueOf(mapcount.floatValue() / 1024.0f);
                if (mapcount.floatValue() > 1024.0f) {
                    mapcount = Float.valueOf(mapcount.floatValue() / 1024.0f);
                    if (mapcount.floatValue() > 100.0f) {
                        return new StringBuilder(String.valueOf(fnum2.format(mapcount))).append("GB").toString();
                    }
                    return new StringBuilder(String.valueOf(fnum.format(mapcount))).append("GB").toString();
                } else if (mapcount.floatValue() > 100.0f) {
                    return new StringBuilder(String.valueOf(fnum2.format(mapcount))).append("MB").toString();
                } else {
                    return new StringBuilder(String.valueOf(fnum.format(mapcount))).append("MB").toString();
                }
            } else if (mapcount.floatValue() > 100.0f) {
                return new StringBuilder(String.valueOf(fnum2.format(mapcount))).append("KB").toString();
            } else {
                return new StringBuilder(String.valueOf(fnum.format(mapcount))).append("KB").toString();
            }
        }
        return s;
    }

    /**
     * Uses the same layout as btoMbRoG, but the input is already in KB, so the first division
     * yields MB and the second yields GB. 51200 gives "50.00 MB", and 2097152 gives 2048 MB, then
     * 2, shown as "2.00 GB".
     */
    public static String kbToMbRoGb(long mapcounts) {
        DecimalFormat fnum = new DecimalFormat("##0.00 ");
        DecimalFormat fnum2 = new DecimalFormat("##0 ");
        Float mapcount = Float.valueOf(Float.valueOf((float) mapcounts));
        String s = "0KB";
        if (0.0f < mapcount.floatValue()) {
            mapcount = Float.valueOf(mapcount.floatValue() / 1024.0f);
            if (mapcount.floatValue() > 1024.0f) {
                mapcount = Float.valueOf(mapcount.floatValue() / 1024.0f);
                if (mapcount.floatValue() > 1024.0f) {
                    if (mapcount.floatValue() > 100.0f) {
                        return new StringBuilder(String.valueOf(fnum2.format(mapcount))).append("GB").toString();
                    }
                    return new StringBuilder(String.valueOf(fnum.format(mapcount))).append("GB").toString();
                } else if (mapcount.floatValue() > 100.0f) {
                    return new StringBuilder(String.valueOf(fnum2.format(mapcount))).append("GB").toString();
                } else {
                    return new StringBuilder(String.valueOf(fnum.format(mapcount))).append("GB").toString();
                }
            } else if (mapcount.floatValue() > 100.0f) {
                return new StringBuilder(String.valueOf(fnum2.format(mapcount))).append("MB").toString();
            } else {
                return new StringBuilder(String.valueOf(fnum.format(mapcount))).append("MB").toString();
            }
        }
        return s;
    }

    public static String CheckRegion(String region) {
        // Exact-match list of normalized region names; the input must equal one entry after
        // alterCityName strips its suffix.
        String[] Provinces = new String[]{"广东", "江苏", "山东", "四川", "台湾", "浙江", "辽宁", "河南", "湖北", "福建", "河北", "湖南", "上海", "香港", "北京", "黑龙江", "天津", "重庆", "江西", "山西", "安徽", "陕西", "海南", "云南", "甘肃", "内蒙古", "贵州", "新疆", "西藏", "青海", "广西", "澳门", "宁夏", "吉林"};
        if (CheckStr(region)) {
            String strRegionTemp = alterCityName(region);
            for (int i = 0; i < Provinces.length; i++) {
                if (strRegionTemp.compareTo(Provinces[i]) == 0) {
                    // The match is also published through the static
                    // DownMapListActivity.localName, which is cleared on a miss but left untouched
                    // for null or empty input.
                    DownMapListActivity.localName = strRegionTemp;
                    return strRegionTemp;
                }
            }
            DownMapListActivity.localName = null;
        }
        return null;
    }

    /**
     * The loop checks the unchanged input against every entry, so a later, longer suffix overrides
     * an earlier one: "广西壮族自治区" becomes "广西壮族" via "自治区", then "广西" via "壮族自治区". replace drops
     * every occurrence of the suffix text, not only the trailing one.
     */
    public static String alterCityName(String strCity) {
        String[] alterNames = new String[]{"地区", "特别行政区", "自治区", "壮族自治区", "回族自治区", "维吾尔自治区"};
        String strCityName = "";
        String strNull = "";
        boolean singleCityName = true;
        for (String alterName : alterNames) {
            if (strCity.endsWith(alterName)) {
                strCityName = strCity.replace(alterName, strNull);
                singleCityName = false;
            }
        }
        // Runs only when no listed suffix matched, and strips one trailing character from the
        // pattern's set if present. An empty input makes find start at -1 and throw, and null
        // already fails at endsWith; CheckRegion only passes non-empty text.
        if (singleCityName) {
            Matcher matcher = Pattern.compile("[\u5e02\u7701\u533a\u53bf]$").matcher(strCity);
            StringBuffer sbr = new StringBuffer();
            // find starts at the last index, so only a final character can match.
            // appendReplacement copies the text before it without that character, and appendTail
            // adds the rest, or the whole input when nothing matched.
            if (matcher.find(strCity.length() - 1)) {
                matcher.appendReplacement(sbr, "");
            }
            matcher.appendTail(sbr);
            strCityName = sbr.toString();
        }
        return strCityName;
    }

    // Degrees, minutes and thousandths of seconds as EXIF rationals
    public static String FormatLatLongToExif(double in_dLatLong) {
        // Truncates toward zero at each step: 22.5432 gives 22 degrees, 32 minutes (1352.592 minus
        // 1320) and 35.52 seconds, so "22/1,32/1,35520/1000". Floating error can leave the last
        // field one unit lower.
        long lDegree = (long) in_dLatLong;
        long lMinute = (long) ((60.0d * in_dLatLong) - ((double) (60 * lDegree)));
        return String.format("%d/%d,%d/%d,%d/%d", new Object[]{Long.valueOf(lDegree), Integer.valueOf(1), Long.valueOf(lMinute), Integer.valueOf(1), Long.valueOf((long) ((((in_dLatLong - ((double) lDegree)) * 3600.0d) - ((double) (60 * lMinute))) * 1000.0d)), Integer.valueOf(1000)});
    }

    /**
     * Native conversion of a kcode string into integer coordinates written into the given
     * CldCoord; callers here ignore the returned long.
     */
    public static native long convertKCode2Coord(String str, CldCoord cldCoord);

    public static CldPosition parseGEOLocation(String data) {
        String geo = data.trim();
        // Accepts only trimmed text that starts with "geo:" and contains a comma; anything else
        // returns null before a CldPosition is made.
        if (!geo.startsWith("geo:") || !geo.contains(",")) {
            return null;
        }
        CldPosition pos = new CldPosition();
        try {
            String strTmp;
            if (geo.contains("?")) {
                // The coordinate part runs from the first ':' to the first '?', or to the end when
                // there is no query.
                strTmp = geo.substring(geo.indexOf(58) + 1, geo.indexOf(63));
            } else {
                strTmp = geo.substring(geo.indexOf(58) + 1, geo.length());
            }
            String[] latAndLng = strTmp.split(",");
            // For kcode links, the first field is the code and the second an optional name, and
            // the type is set to 3.
            if (geo.contains("type=kcode")) {
                CldCoord cldpos = new CldCoord();
                convertKCode2Coord(latAndLng[0].trim(), cldpos);
                pos.x = (double) cldpos.lX;
                pos.y = (double) cldpos.lY;
                if (latAndLng.length > 1) {
                    pos.name = latAndLng[1].trim();
                }
                pos.t = 3;
            } else {
                // Careland order is x then y; any other geo link is read as latitude then
                // longitude, so "geo:39.9,116.4,Home" gives x 116.4, y 39.9 and name "Home".
                if (geo.contains("type=careland")) {
                    pos.x = Double.valueOf(latAndLng[0].trim()).doubleValue();
                    pos.y = Double.valueOf(latAndLng[1].trim()).doubleValue();
                } else {
                    pos.x = Double.valueOf(latAndLng[1].trim()).doubleValue();
                    pos.y = Double.valueOf(latAndLng[0].trim()).doubleValue();
                }
                if (latAndLng.length > 2) {
                    pos.name = latAndLng[2].trim();
                }
            }
            if (geo.contains("z=")) {
                // geo is replaced by the text after "z=", so the zoom value ends at the next comma
                // or the end of the string, and the later type= search only sees this tail.
                geo = geo.substring(geo.indexOf("z=") + 2).trim();
                if (geo.contains(",")) {
                    pos.z = Integer.parseInt(geo.substring(0, geo.indexOf(",")).trim());
                } else {
                    pos.z = Integer.parseInt(geo);
                }
            }
            // The whole remainder after type= is compared, so "type=baidu&x=1" matches nothing and
            // t keeps its earlier value (1 by default, 3 for kcode).
            if (geo.contains("type=")) {
                strTmp = geo.substring(geo.indexOf("type=") + 5).trim();
                if (strTmp.equalsIgnoreCase("wgs84")) {
                    pos.t = 0;
                } else if (strTmp.equalsIgnoreCase("baidu")) {
                    pos.t = 2;
                } else if (strTmp.equalsIgnoreCase("careland")) {
                    pos.t = 3;
                }
            }
            return pos;
        } catch (Exception e) {
            return null;
        }
    }

    public static CldPosition[] parseHTTPLocation(String data) {
        String strRoute = data.trim();
        // Short-link form: the nine characters after "?k=" are taken as a kcode, and a shorter
        // link throws and returns null. The single result is typed 3.
        if (strRoute.startsWith("http://www.maplink.example/?k=")) {
            try {
                String strTmp = strRoute.substring(strRoute.indexOf("?k=") + 3, strRoute.indexOf("?k=") + 12);
                CldPosition[] pos = new CldPosition[1];
                pos[0] = new CldPosition();
                CldCoord cldpos = new CldCoord();
                convertKCode2Coord(strTmp.trim(), cldpos);
                pos[0].x = (double) cldpos.lX;
                pos[0].y = (double) cldpos.lY;
                pos[0].t = 3;
                return pos;
            } catch (Exception e) {
                return null;
            }
        } else if (!strRoute.startsWith("http:") || !strRoute.contains("daddr=")) {
            return null;
        } else {
            CldPosition[] pos2 = new CldPosition[]{new CldPosition(), new CldPosition()};
            try {
                String strTmp;
                // Parsing continues on the text after saddr=, so daddr= must come after it.
                // type=kcode is searched in that whole remainder, so one flag applies to both
                // points.
                if (strRoute.contains("saddr=")) {
                    strRoute = strRoute.substring(strRoute.indexOf("saddr=") + 6);
                    if (strRoute.contains("type=kcode")) {
                        strTmp = strRoute.substring(0, strRoute.indexOf(38)).trim();
                        CldCoord cldpos = new CldCoord();
                        convertKCode2Coord(strTmp.trim(), cldpos);
                        pos2[0].x = (double) cldpos.lX;
                        pos2[0].y = (double) cldpos.lY;
                    } else {
                        // Plain coordinates are latitude then longitude: the part before the first
                        // ',' goes to y and the part up to the next '&' goes to x. Each value must
                        // be followed by '&'; otherwise substring gets -1, throws, and the method
                        // returns null.
                        strTmp = strRoute.substring(0, strRoute.indexOf(44)).trim();
                        pos2[0].y = Double.valueOf(strTmp).doubleValue();
                        strRoute = strRoute.substring(strRoute.indexOf(44) + 1);
                        strTmp = strRoute.substring(0, strRoute.indexOf(38)).trim();
                        pos2[0].x = Double.valueOf(strTmp).doubleValue();
                    }
                }
                // The destination is parsed the same way:
                // "saddr=39.9,116.4&daddr=31.2,121.5&type=wgs84&" gives a start of x 116.4, y
                // 39.9, an end of x 121.5, y 31.2, and end type 0.
                strRoute = strRoute.substring(strRoute.indexOf("daddr=") + 6);
                if (strRoute.contains("type=kcode")) {
                    strTmp = strRoute.substring(0, strRoute.indexOf(38)).trim();
                    CldCoord cldpos = new CldCoord();
                    convertKCode2Coord(strTmp.trim(), cldpos);
                    pos2[1].x = (double) cldpos.lX;
                    pos2[1].y = (double) cldpos.lY;
                    pos2[1].t = 3;
                } else {
                    strTmp = strRoute.substring(0, strRoute.indexOf(44)).trim();
                    pos2[1].y = Double.valueOf(strTmp).doubleValue();
                    strRoute = strRoute.substring(strRoute.indexOf(44) + 1);
                    strTmp = strRoute.substring(0, strRoute.indexOf(38)).trim();
                    pos2[1].x = Double.valueOf(strTmp).doubleValue();
                }
                // Careland links list x before y, so both points are swapped back after the
                // latitude-first parse.
                if (strRoute.contains("type=careland")) {
                    double dTmp = pos2[0].x;
                    pos2[0].x = pos2[0].y;
                    pos2[0].y = dTmp;
                    dTmp = pos2[1].x;
                    pos2[1].x = pos2[1].y;
                    pos2[1].y = dTmp;
                }
                // Here the type value must be followed by '&', and only the destination's t is
                // set; the start keeps its default.
                if (strRoute.contains("type=")) {
                    strRoute = strRoute.substring(strRoute.indexOf("type=") + 5);
                    strTmp = strRoute.substring(0, strRoute.indexOf(38)).trim();
                    if (strTmp.equalsIgnoreCase("wgs84")) {
                        pos2[1].t = 0;
                    } else if (strTmp.equalsIgnoreCase("baidu")) {
                        pos2[1].t = 2;
                    } else if (strTmp.equalsIgnoreCase("careland")) {
                        pos2[1].t = 3;
                    }
                }
                return pos2;
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /**
     * Integer coordinate pair filled by convertKCode2Coord.
     */
    public static class CldCoord {
        public int lX = 0;
        public int lY = 0;
    }

    /**
     * Parsed location with defaults of zoom 15, type 1 and an empty name. The parsers use t 0 for
     * wgs84, 2 for baidu and 3 for careland or kcode.
     */
    public static class CldPosition {
        public double x = 0.0;
        public double y = 0.0;
        public String name = "";
        public int z = 15;
        public int t = 1;
    }
}
