/*
 * Answers the K-clan base module's queries by handing each one to the static helpers in
 * CldKclanUtil, except the icon count, which is fixed.
 */
package com.belbetra.cm.listener;

import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.nv.kclan.CldKNvClanBase;

public class CldKNvClanBaseListener implements CldKNvClanBase.ICldKNvClanBaseListener {

    @Override
    public String getRcDescByEvent(CldEventInfo mInfo, int nHwLevel) {
        // The highway level argument is ignored; only the event info decides the description.
        return CldKclanUtil.getRcDescribe(mInfo);
    }

    @Override
    public boolean isKClanRouteUpdateMode() {
        return CldKclanUtil.isKClanRouteUpdateMode();
    }

    @Override
    public boolean isKClanUpdateMode() {
        return CldKclanUtil.isKClanUpdateMode();
    }
    
    @Override
    public int getTMCIconNums() {
        // Always reports two TMC icons.
        return 2;
    }

}
