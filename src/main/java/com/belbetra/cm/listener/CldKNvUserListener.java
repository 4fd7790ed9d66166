/*
 * On every K-user data change the hot spots are rebuilt from the user data. Only for data type 2
 * is message 2103 also broadcast to the modes.
 */
package com.belbetra.cm.listener;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.nv.kclan.CldKNvUser;

public class CldKNvUserListener implements CldKNvUser.ICldKNvUserListener {

    @Override
    public void onKuserDataChanged(int dataType) {
        CldKclanUtil.updateKUserToHotSpots();
        if (2 == dataType) {
            HFModesManager.sendMessage(null, 2103, null, null);
        }
    }

}
