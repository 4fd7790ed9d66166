/*
 * Customizes the A5 navigation mode. At setup it hides one lane-information layer. When message
 * 2296 arrives it closes any prompt dialog and posts message 2002. The truck limit marker is shown
 * while the mode is resumed, hidden while paused, and redrawn on each update.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Context;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;

import com.belbetra.cm.ui.navi.displayer.CldGuidePresenter;
import com.belbetra.cm.ui.navi.mode.CldModeBaseA5;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.hy.ui.navi.displayer.CldHyGuidePresenter;
import com.belbetra.hy.ui.truck.mode.CldTruckUiUtil;

public class CldModeA5H extends CldModeBaseA5{
    
    @Override
    protected boolean onInit() {
        // initLayers runs before super.onInit, so the lane layer is already hidden when the base
        // setup runs.
        initLayers();
        super.onInit();
        return true;
    }
    
    @Override
    protected boolean initLayers() {
        getLayer("layLane_Information1").setVisible(false);
        return super.initLayers();
    }
    
    @Override
    public boolean onHanderPrimaryMsg(Context context, Message msg) {
        // result is never reassigned, so every message returns false, including 2296.
        boolean result = false;
        switch (msg.what) {
        case 2296:
            
            CldPromptDialog.canclePromptDialog();
            sendEmptyMessage(2002);
            break;
        default:
            break;

        }
        return result;
    }
    
    @Override
    public boolean onClickPrimary(HFBaseWidget widget) {
       
        return false;
    }
    @Override
    public boolean onUpdate() {
        CldTruckUiUtil.drawLimitMarker(null);
        return super.onUpdate();
    }

    @Override
    public void onResume() {
        // The marker is switched on before the base resume and switched off before the base pause.
        CldTruckUiUtil.changeShowMarker(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        CldTruckUiUtil.changeShowMarker(false);
        super.onPause();
    }

    @Override
    protected CldGuidePresenter getGuidePresenter() {
        // A new presenter is created on every call.
        return new CldHyGuidePresenter();
    }


    @Override
    protected String getModeName() {
        return "A5_h";
    }
}
