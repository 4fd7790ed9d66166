/*
 * Sorts a list of metro-supported cities in place. Four cities chosen by id come first in
 * ascending id order, and the rest follow in order of their names converted to toneless lowercase
 * pinyin. PinyinComparator builds a key for each name with getPingYin, picking a specific reading
 * for names that start with certain polyphonic characters. CityIdComparator orders by cityId.
 * sortCity splits the list into the two groups, sorts each one, then clears the caller's list and
 * refills it.
 */
package com.belbetra.cm.ui.route.util;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.module.metro.bean.CldMetroSupportCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class CldCityListSortUtil {
    /**
     * Both arguments are cast to CldMetroSupportCity, so any other type throws ClassCastException.
     * Keys are rebuilt on every comparison.
     */
    public static class PinyinComparator implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {
            String s1 = ((CldMetroSupportCity) lhs).cityName;
            String s2 = ((CldMetroSupportCity) rhs).cityName;
            return getPingYin(s1).compareTo(getPingYin(s2));
        }

        public String getPingYin(String hanzi) {
            // Readings are lowercase and toneless, with ü written as v. Each converted character
            // adds its reading only.
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);
            String[] pinyinArray;
            // The name must not be null because trim runs before the empty check. A name made only
            // of whitespace yields an empty key.
            char[] nameChar = hanzi.trim().toCharArray();
            // 拼接各字符的全拼
            String quanpin = "";
            if (nameChar != null && !TextUtils.isEmpty(hanzi)) {
                try {
                    // Characters in U+4E00 to U+9FA5 become pinyin. Uppercase ASCII is appended
                    // and the key so far is lowercased. Anything else, such as digits or lowercase
                    // letters, is appended as it is. For example, "Ab" gives "a" and then "ab".
                    for (int i = 0; i < nameChar.length; i++) {
                        // 判断是否为汉字字符
                        if (Character.toString(nameChar[i]).matches("[\\u4E00-\\u9FA5]+")) {
                            pinyinArray = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], format);
                            // A character with no known reading adds nothing to the key.
                            if (pinyinArray == null) {
                                continue;
                            }
                            // For names starting with these polyphonic characters, every Chinese
                            // character in the name takes its first reading with the listed
                            // initial. For example, 长沙 uses chang for 长 rather than zhang. When no
                            // reading matches, nothing is added.
                            if ((hanzi.startsWith("长") || hanzi.startsWith("重"))) {
                                for (int j = 0; j < pinyinArray.length; j++) {
                                    if (!TextUtils.isEmpty(pinyinArray[j])
                                            && (pinyinArray[j].startsWith("c") || pinyinArray[j].startsWith("C"))) {
                                        quanpin = quanpin + pinyinArray[j];
                                        break;
                                    }
                                }
                            } else if (hanzi.startsWith("广")) {
                                for (int j = 0; j < pinyinArray.length; j++) {
                                    if (!TextUtils.isEmpty(pinyinArray[j])
                                            && (pinyinArray[j].startsWith("g") || pinyinArray[j].startsWith("G"))) {
                                        quanpin = quanpin + pinyinArray[j];
                                        break;
                                    }
                                }
                            } else if (hanzi.startsWith("无")) {
                                for (int j = 0; j < pinyinArray.length; j++) {
                                    if (pinyinArray[j].startsWith("w") || pinyinArray[j].startsWith("W")) {
                                        quanpin = quanpin + pinyinArray[j];
                                        break;
                                    }
                                }
                            } else if (hanzi.startsWith("佛")) {
                                for (int j = 0; j < pinyinArray.length; j++) {
                                    if (!TextUtils.isEmpty(pinyinArray[j])
                                            && (pinyinArray[j].startsWith("f") || pinyinArray[j].startsWith("F"))) {
                                        quanpin = quanpin + pinyinArray[j];
                                        break;
                                    }
                                }
                            } else if (hanzi.startsWith("沈")) {
                                for (int j = 0; j < pinyinArray.length; j++) {
                                    if (!TextUtils.isEmpty(pinyinArray[j])
                                            && (pinyinArray[j].startsWith("s") || pinyinArray[j].startsWith("S"))) {
                                        quanpin = quanpin + pinyinArray[j];
                                        break;
                                    }
                                }
                            } else if (hanzi.startsWith("哈")) {
                                for (int j = 0; j < pinyinArray.length; j++) {
                                    if (!TextUtils.isEmpty(pinyinArray[j])
                                            && (pinyinArray[j].startsWith("h") || pinyinArray[j].startsWith("H"))) {
                                        quanpin = quanpin + pinyinArray[j];
                                        break;
                                    }
                                }
                            } else {
                                // Names without a listed first character take the first reading of
                                // each character.
                                quanpin = quanpin + pinyinArray[0];
                            }
                        } else if (nameChar[i] >= 'A' && nameChar[i] <= 'Z') {

                            quanpin = quanpin + Character.toString(nameChar[i]);
                            // Lowercasing the whole key so far also lowercases any earlier
                            // non-pinyin characters.
                            quanpin = quanpin.toLowerCase();
                        } else {
                            quanpin = quanpin + Character.toString(nameChar[i]);
                        }
                    }
                } catch (Exception e) {
                    CldLog.e("Exception", e.toString());
                }
                return quanpin;
            }
            return quanpin;
        }
    }
    // 根据城市id排序
    public static class CityIdComparator implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {
            int left = ((CldMetroSupportCity) lhs).cityId;
            int right = ((CldMetroSupportCity) rhs).cityId;
            return left < right ? -1 : 1;
        }
    }
    
    /**
     * 四个特殊城市按城市id排在前面，其他城市按汉语拼音顺序排列
     * 
     * @param searchCitys
     *            城市列表
     */
    public static void sortCity(List<CldMetroSupportCity> searchCitys) {
        // A null or empty list is left untouched.
        if (null != searchCitys && searchCitys.size() > 0) {
            List<CldMetroSupportCity> listCity = new ArrayList<CldMetroSupportCity>();
            List<CldMetroSupportCity> specialCity = new ArrayList<CldMetroSupportCity>(); // 特殊处理的四个城市
            for (int i = 0; i < searchCitys.size(); i++) {
                CldMetroSupportCity city = searchCitys.get(i);
                // Cities with these four ids go to the special group. Every other id goes to the
                // pinyin-sorted group.
                if (city.cityId == 10000 || city.cityId == 30000 || city.cityId == 440100 || city.cityId == 440300) {
                    specialCity.add(city);
                } else {
                    listCity.add(city);
                }
            }
            // 特殊城市排序
            Collections.sort(specialCity, new CityIdComparator());
            Collections.sort(listCity, new PinyinComparator());
            // Clearing and refilling changes the caller's own list, so that list must be
            // modifiable.
            searchCitys.clear();
            // 拼接城市，特殊城市+普通城市
            searchCitys.addAll(specialCity);
            searchCitys.addAll(listCity);
        }
    }
}
