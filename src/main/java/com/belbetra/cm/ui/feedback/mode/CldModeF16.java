/*
 * Shows a mode whose only bound control is a close button. Clicking that button finishes the
 * activity.
 */
package com.belbetra.cm.ui.feedback.mode;

import cnv.hf.widgets.HFBaseWidget;

import com.belbetra.cm.ui.base.BaseHFModeActivity;

public class CldModeF16 extends BaseHFModeActivity {
    private final int WIDGET_ID_BTN_CLOSE = 0x01;
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    

    @Override
    protected boolean onInit() {
        initControls();
        return super.onInit();
    }
    
    protected boolean initControls() {
        // The shared listener is registered first, then btnClose is bound to WIDGET_ID_BTN_CLOSE,
        // so its clicks reach onClick carrying that id.
        setListener(mListener);
        bindControl(WIDGET_ID_BTN_CLOSE, "btnClose");
        return true;
    }
    
    @Override
    protected String getModeName() {
        return "F16.lay";
    }
    
    protected boolean initLayers() {
        return false;
    }
    
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        
        @Override
        public void onClick(HFBaseWidget hfBaseWidget) {
            // Clicks from any other widget id are ignored.
            switch (hfBaseWidget.getId()) {
            case WIDGET_ID_BTN_CLOSE:
                finish();
                break;
            }
        }
    }
}
