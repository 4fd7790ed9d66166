/*
 * Orders CitySortModel entries by their sort letters and puts every "#" entry after all lettered
 * ones. Two "#" entries compare equal.
 */
package com.belbetra.cm.ui.feedback.util;

import java.util.Comparator;

/**
 * Orders by sort letter, with "#" after A to Z.
 */
public class PinyinComparator implements Comparator<CitySortModel> {

    @Override
    public int compare(CitySortModel o1, CitySortModel o2) {
        if ("#".equals(o1.getSortLetters())) {
            return "#".equals(o2.getSortLetters()) ? 0 : 1;
        }
        if ("#".equals(o2.getSortLetters())) {
            return -1;
        }
        // Neither entry is "#", so plain string order applies and "A" comes before "B".
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
