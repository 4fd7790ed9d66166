/*
 * Shows a confirm dialog offering to set the home or company address now, with the prompt chosen
 * from the "FromMode" intent extra. Confirming opens CldModeS1_H; the cancel button and the
 * imgAshes image both return to the previous mode. onInit calls initLayers before initControls
 * because initLayers creates the click listener that bindControl attaches.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Intent;
import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.control.CldProgress;

/**
 * @desc 设置家庭和公司，跳转设置
 *
 */
public class CldModeF34 extends BaseHFModeFragment implements CldProgress.CldProgressListener {

    private final int WIDGET_ID_IMG_ASHES = 1;
    private final int WIDGET_ID_SET = 2;
    private final int WIDGET_ID_CANCEL = 3;
    private HMIONCtrlClickListener mClickListener = null;

    private HFLabelWidget lblToast;

    /**
     * Holds the "FromMode" extra; "Home" and "Company" select the prompt, and any other value or a
     * missing extra leaves the layout's own text.
     */
    private String setType = "";

    @Override
    protected boolean onInit() {
        initLayers();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);
        bindControl(WIDGET_ID_SET, "btnTrue", mClickListener);
        bindControl(WIDGET_ID_CANCEL, "btnCancel", mClickListener);

        lblToast = getLabel("lblToast");

        setType = getIntent().getStringExtra("FromMode");
        if(!TextUtils.isEmpty(setType)){
            if(setType.equals("Home")){
                lblToast.setText("家庭地址还未设置，是否现在设置？");
            }
        }
        if(!TextUtils.isEmpty(setType)){
            if(setType.equals("Company")){
                lblToast.setText("公司地址还未设置，是否现在设置？");
            }
        }


        return true;
    }

    @Override
    protected String getModeName() {
        return "F34.lay";
    }

    @Override
    protected boolean initLayers() {
        mClickListener = new HMIONCtrlClickListener();

        return false;
    }

    /**
     * Dispatches clicks by the ids given in bindControl.
     */
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
                case WIDGET_ID_IMG_ASHES:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_SET: // 是否跳转设置
                    // Passes 0 to createMode with no extras; this dialog mode is not closed here.
                    Intent toS1H = new Intent(getContext(), CldModeS1_H.class);
                    HFModesManager.createMode(toS1H, 0);

                    break;
                case WIDGET_ID_CANCEL:
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Progress cancellation is ignored.
     */
    @Override
    public void onCancel() {

    }
}
