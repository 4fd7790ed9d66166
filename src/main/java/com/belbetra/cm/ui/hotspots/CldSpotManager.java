package com.belbetra.cm.ui.hotspots;

import cnv.hf.widgets.HFModesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the spots hit by one tap; sendUpdateMsg hands them to the current mode as message 2060.
 */
public class CldSpotManager {

    private static final List<CldSpot> mHotSpots = new ArrayList<CldSpot>();

    public static synchronized void addListToHotSpots(List<CldSpot> spots) {
        if (spots != null) {
            mHotSpots.addAll(spots);
        }
    }

    public static synchronized void clear() {
        mHotSpots.clear();
    }

    public static synchronized void sendUpdateMsg() {
        if (mHotSpots.isEmpty()) {
            return;
        }
        HFModesManager.sendMessage(null, 2060, new ArrayList<CldSpot>(mHotSpots), null);
    }
}
