package com.belbetra.cm.ui.feedback.util;

/**
 * A name in the brand list and the letter it is sorted under ("#" when it has none).
 */
public class CitySortModel {

    private String name;
    private String sortLetters = "#";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
