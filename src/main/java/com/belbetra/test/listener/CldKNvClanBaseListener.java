/*
 * Implements the clan-base listener with fixed answers: both update modes report enabled, two TMC
 * icons are requested, and no event description is supplied.
 */
package com.belbetra.test.listener;

import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.nv.kclan.CldKNvClanBase;

public class CldKNvClanBaseListener implements CldKNvClanBase.ICldKNvClanBaseListener {

    @Override
    public boolean isKClanUpdateMode() {
     
        return true;
    }

    @Override
    public boolean isKClanRouteUpdateMode() {
      
        return true;
    }

    /**    路况 图标显示设置
            */
    @Override
    public int getTMCIconNums() {
       
        return 2;
    }

    @Override
    public String getRcDescByEvent(CldEventInfo event, int type) {
        
        // Returns null for every event and type, so callers get no description text from this
        // listener.
        return null;
    }

}
