/*
 * Orders POIs by how well their names match a keyword, for use in a sort. Names are compared in
 * lower case. Identical names put type 1, the built-in engine's type, first. Otherwise a name
 * containing the whole keyword comes first, with earlier matches and then shorter names winning.
 * Names without the whole keyword fall back to counting keyword characters.
 */
package com.belbetra.navicm.util.search.net;

import java.util.Comparator;
import java.util.Locale;

public class PoiComparator implements Comparator<PoiEntity> {

    private String keyword;

    public PoiComparator(String key) {
        keyword = key;
    }

    @Override
    public int compare(PoiEntity poi1, PoiEntity poi2) {
        int result = 0;
        // Both names must be non-null; they are lowercased with the default locale.
        String poiName1 = poi1.getName().toLowerCase();
        String poiName2 = poi2.getName().toLowerCase();
        int poiType1 = poi1.getPoitype();
        int poiType2 = poi2.getPoitype();
        int p1 = poiName1.toLowerCase()
                .indexOf(keyword.toLowerCase(Locale.getDefault()));
        int p2 = poiName2.toLowerCase()
                .indexOf(keyword.toLowerCase(Locale.getDefault()));
        if (poiName1.equals(poiName2)) {
            if (poiType1 == 1 && poiType2 != 1)
                result = -1;
            else if (poiType2 == 1 && poiType1 != 1)
                result = 1;
            else {
                result = 0;
            }
        } else {
            // Exactly one name contains the keyword, and a found index is at least 0, so p2 - p1
            // puts it first. With p1 = 0 and p2 = -1 the result is -1, so poi1 sorts first.
            if (-1 == p1 && -1 != p2 || -1 != p1 && -1 == p2) {
                result = p2 - p1;
            } else if (-1 != p1 && -1 != p2) {
                // Both names contain the keyword. For keyword "park", "park lane" (index 0) sorts
                // before "city park" (index 5). Equal indexes put the shorter name first.
                if (p1 == p2) {
                    result = poiName1.length() - poiName2.length();
                } else {
                    result = p1 - p2;
                }
            } else {
                // Neither name contains the whole keyword. The name holding more of the keyword's
                // characters sorts first. Keyword characters are used as given, without
                // lowercasing.
                int keyCount1 = contains(
                        poiName1.toLowerCase(Locale.getDefault()),
                        keyword.toCharArray());
                int keyCount2 = contains(
                        poiName2.toLowerCase(Locale.getDefault()),
                        keyword.toCharArray());
                if (keyCount1 == keyCount2) {
                    int firstIdx1 = firstIndexOf(
                            poiName1.toLowerCase(Locale.getDefault()),
                            keyword.toCharArray());
                    int firstIdx2 = firstIndexOf(
                            poiName2.toLowerCase(Locale.getDefault()),
                            keyword.toCharArray());
                    if (firstIdx1 == firstIdx2) {
                        result = poiName1.length() - poiName2.length();
                    } else {
                        result = firstIdx1 - firstIdx2;
                    }

                } else {
                    // More keyword characters found sorts first. With keyword "abc", a name
                    // holding a and b (count 2) beats one holding only c (count 1): 1 - 2 = -1.
                    result = keyCount2 - keyCount1;
                }
            }
        }
        return result;
    }

    /**
     * Returns the smallest index in str of any keyword character, or -1 if none occurs.
     */
    private int firstIndexOf(String str, char[] keyWords) {
        int index = -1;
        for (int i = 0; i < keyWords.length; i++) {
            int indexOf = str.indexOf(keyWords[i]);
            if (-1 != indexOf) {
                if (-1 == index) {
                    index = indexOf;
                } else if (indexOf < index) {
                    index = indexOf;
                }
            }
        }
        return index;
    }

    /**
     * Counts keyword positions whose character occurs in str, so a repeated character counts once
     * for each repetition: keyword "aa" against "a" gives 2.
     */
    private int contains(String str, char[] keyWords) {
        int count = 0;
        for (int i = 0; i < keyWords.length; i++) {
            if (str.indexOf(keyWords[i]) != -1) {
                count++;
            }
        }
        return count;
    }
}
