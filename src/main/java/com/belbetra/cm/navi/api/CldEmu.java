package com.belbetra.cm.navi.api;

import com.belbetra.nv.guide.CldNaviEmulator;

/**
 * The route emulator under its older name.
 */
public class CldEmu {

    public static CldNaviEmulator getInstance() {
        return CldNaviEmulator.getInstance();
    }
}
