/*
 * Shows a screen whose only wired control is the back button. onInit sets the shared static flag
 * HMIModeUtils.is_KcodeShare_show to true before the controls are set up. Tapping back returns to
 * the previous mode through HFModesManager.
 */
package com.belbetra.navicm.activity;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;

import hmi.packages.HPSysEnv;

public class CM_Mode_M22_1 extends BaseHFModeFragment {
    private static final int WIDGET_ID_BTN_BACK = 1;
    private HPSysEnv         sysEnv             = null;
    protected boolean onInit() {
        sysEnv = NaviAppCtx.getHPSysEnv();
        HMIModeUtils.is_KcodeShare_show=true;
         initControls();
        return true;
    }
    
    @Override
    
    protected String getModeName() {
        return "M22_1.lay";
    }
    
    private boolean initControls() {

        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
        return true;
    }
    
    @Override
    protected boolean onClose() {
        super.onClose();
		// The base close handling runs, but this mode then reports false whatever the base
		// returned.
		return false;
    }
    
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
            }
        }
    }
}
