/*
 * Only the roam broadcast callback does any work; the data-change, failure, success and
 * network-status callbacks are all empty. When roam events arrive, the first one is forwarded as
 * message 2079 to the current mode, provided the TMC playback setting is on.
 */
package com.belbetra.cm.listener;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.edog.util.CldEDogSetting;
import com.belbetra.kclan.ktmc.CldKtmcRoamEvent;
import com.belbetra.log.CldLog;
import com.belbetra.nv.kclan.CldKNvTmc;

public class CldKNvTmcListener implements CldKNvTmc.ICldKNvTmcListener {

    @Override
    public void OnTMCDataChanged() {
    }

    @Override
    public void OnUpdateRoamBroadcastResult(final int arg0, final int arg1, final int arg2, final int arg3,
            final CldKtmcRoamEvent[] arg4) {
        CldLog.i("clp","etmc arg0 ="+arg0+";arg1="+arg1+";arg2="+arg2+";arg3="+arg3);

        // A null or empty event array is only logged, and nothing is sent.
        if(arg4!=null&&arg4.length>0){
            CldLog.i("clp","etmc size ="+arg4.length);
            // Only the first event is forwarded; any further events in the array are dropped.
            final CldKtmcRoamEvent info=arg4[0];
            HFModeWidget curWidget = HFModesManager.getCurrentMode();
            // With no current mode, or with TMC playback turned off, the event is discarded.
            if (curWidget != null) {
                if(CldEDogSetting.isPlayTmc()) {
                    curWidget.sendMessage(null, 2079, info, null);
                }
            }
        }else{
            CldLog.i("clp","etmc size ==0");
        }
    }

    /**
     * Failure, map-update and network-status notifications are deliberately left as no-ops.
     */
    @Override
    public void onUpdateTmcFailed() {
    }

    @Override
    public void onUpdateSucessToUpdateMap() {
    }

    @Override
    public void onNetStatusExcept() {
    }

    @Override
    public void onNetStatusNormal() {
    }

    @Override
    public void onUpdateUTmcFailed() {
    }

    @Override
    public void onUpdateUTmcSuccess() {
    }

}
