/*
 * Shows the car-owner certification guide, where the user picks the "with car" or "without car"
 * path. Each path opens CldModeY11 with a boolean "certifycar" extra. A back button returns to the
 * previous mode. onInit calls initControls, which hides and disables "btnRefer" and binds three
 * buttons to one listener by id.
 */
package com.belbetra.hy.ui.certify.mode;

import android.content.Intent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.setting.CldSetting;

/**
 * 车主认证指南页
 */
public class CldModeY38 extends BaseHFModeFragment {
    /**
     * Extra key under which the car/no-car choice is handed to CldModeY11.
     */
    public static final String KEY_USER_CERTIFY_CAR = "certifycar";

    private final int WIDGET_ID_BTN_SKIP = 1;
    private final int WIDGET_ID_BTN_CAR = 2;
    private final int WIDGET_ID_BTN_NOCAR = 3;
    private final int WIDGET_ID_BTN_BACK = 4;
    private HMIOnCtrlClickListener mListener;

    @Override
    protected boolean onInit() {
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        CldSetting.put("starGuideFirstShow", true);
        mListener = new HMIOnCtrlClickListener();
        // Hidden and disabled together, so the button is neither visible nor clickable.
        getButton("btnRefer").setVisible(false);
        getButton("btnRefer").setEnabled(false);
        // Each call binds an id to a named widget with the shared listener, and onClick switches
        // on that id.
        CldModeUtils.initControl(WIDGET_ID_BTN_CAR, this, "btnPicture1", mListener);
        CldModeUtils.initControl(WIDGET_ID_BTN_NOCAR, this, "btnPicture2", mListener);
        CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", mListener);
        return true;
    }

    @Override
    protected String getModeName() {
        return "Y38";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
            case WIDGET_ID_BTN_BACK:
            case WIDGET_ID_BTN_SKIP:
                // Leaves through returnMode, going back one mode rather than to a named mode.
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_CAR:
                Intent intentCar = new Intent();
                intentCar.setClass(HFModesManager.getCurrentContext(), CldModeY11.class);
                // True marks the car-owner path.
                intentCar.putExtra(KEY_USER_CERTIFY_CAR, true);
                HFModesManager.createMode(intentCar);
                break;
            case WIDGET_ID_BTN_NOCAR:
                Intent intentNoCar = new Intent();
                intentNoCar.setClass(HFModesManager.getCurrentContext(), CldModeY11.class);
                // False marks the no-car path, to the same target mode.
                intentNoCar.putExtra(KEY_USER_CERTIFY_CAR, false);
                HFModesManager.createMode(intentNoCar);
                break;
            default:
                break;
            }
        }
    }
}
