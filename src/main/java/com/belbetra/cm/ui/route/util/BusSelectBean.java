package com.belbetra.cm.ui.route.util;

/**
 * Whether a ride segment of a bus plan is unfolded to show its stops.
 */
public class BusSelectBean {

    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
