/*
 * Orders POI results by how well each lowercased name matches the keyword. Equal names compare as
 * 0, and a name containing the whole keyword comes before one that does not. Between two full
 * matches, the earlier match wins, then the shorter name. Otherwise more matched keyword
 * characters win, then the earlier first matched character, then the shorter name.
 */
package com.belbetra.cm.ui.search.util;

import com.belbetra.mapapi.search.app.model.CldSearchSpec;

import java.util.Comparator;
import java.util.Locale;

public class PoiComparator implements Comparator<CldSearchSpec.CldPoiInfo> {
    private String keyword;

    public PoiComparator(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int compare(CldSearchSpec.CldPoiInfo lhs, CldSearchSpec.CldPoiInfo rhs) {

        String lSName = lhs.name.toLowerCase();
        String rSName = rhs.name.toLowerCase();

        int lIndex = lSName.toLowerCase().indexOf(keyword.toLowerCase(Locale.getDefault()));
        int rIndex = rSName.toLowerCase().indexOf(keyword.toLowerCase(Locale.getDefault()));

        if (lSName.equals(rSName)) {
            return 0;
        } else if (((-1 == lIndex) && (-1 != rIndex)) || ((-1 != lIndex) && ( -1 == rIndex))) {
            return rIndex - lIndex;
        } else {
            if (-1 != lIndex && -1 != rIndex) {
                if (lIndex == rIndex) {
                    return lSName.length() - rSName.length();
                } else {
                    return lIndex - rIndex;
                }
            } else {
                // 都不含完整关键字时，按包含的关键字字符个数及最早出现位置比较
                int l =  contains(lSName.toLowerCase(Locale.getDefault()), keyword.toCharArray());
                int r =  contains(rSName.toLowerCase(Locale.getDefault()), keyword.toCharArray());
                // Ordering follows r - l, so a name with more matched characters sorts before one
                // with fewer.
                if (l == r) {
                    l = firstIndexOf(lSName.toLowerCase(Locale.getDefault()), keyword.toCharArray());
                    r = firstIndexOf(rSName.toLowerCase(Locale.getDefault()), keyword.toCharArray());
                    return (l == r) ? lSName.length() - rSName.length() : l - r;
                } else {
                    return r - l;
                }
            }
        }
    }

    /**
     * Returns the smallest position at which any keyword character occurs; for name "abc" and
     * keyword "cb", c is at 2 and b is at 1, so the result is 1. It returns -1 when no character
     * occurs.
     */
    private int firstIndexOf(String name, char[] str) {
        int tmpi = -1;
        int i = -1;
        for (int j = 0; j < str.length; j++) {
            i = name.indexOf(str[j]);
            if (-1 != i && (-1 == tmpi || i < tmpi)) {
                tmpi = i;
            }
        }
        return tmpi;
    }

    /**
     * Counts keyword characters, with repeats, that appear anywhere in the name; keyword "aa"
     * against name "a" gives 2.
     */
    private int contains(String name, char[] str) {
        int count = 0;
        for (int j = 0; j < str.length; j++) {
            if (name.indexOf(str[j]) != -1) {
                count++;
            }
        }
        return count;
    }

}
