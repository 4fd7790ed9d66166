/*
 * Shows the screen that reports submitted certification data and picks its label wording from an
 * "isJustSubmit" intent extra. It leaves the screen on either on-screen button or on a released
 * back key. onInit runs initDatas before initControls, because the label wording depends on the
 * flag read from the intent. Both exits share one routing rule. If the "messagebox" setting holds
 * "messagebox", the screen opens mode "M8_S" with msg_switch false and clears that setting.
 * Otherwise it returns to "L1_h" in truck mode, or to "L1".
 */
package com.belbetra.hy.ui.certify.mode;

import android.content.Intent;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 资料已提交
 */
public class CldModeY14 extends BaseHFModeFragment {

    private final int BTN_ID_RETURN = 1;
    private final int BTN_ID_SUBMIT = 2;
    private final int LB_ID_SUBMITSUCCESS = 3;
    private HFLabelWidget lblSubmittedsuccessfully;
    private HFUserStartCertifyClickListener listener = new HFUserStartCertifyClickListener();
    private boolean isjustSubmint = false;

    @Override
    protected boolean onInit() {
        // initDatas must come first, since initControls reads isjustSubmint to choose the label
        // text.
        initDatas();
        initControls();
        initLayers();
        refreshDatas();
        return super.onInit();
    }

    private void initDatas() {
        // Written on every init, so once this screen has been shown the setting stays true.
        CldSetting.put("starGuideFirstShow", true);
        // A missing extra defaults to false, which selects the "already submitted" wording below.
        isjustSubmint = getIntent().getBooleanExtra("isJustSubmit", false);
    }

    @Override
    protected boolean initControls() {
        // One listener serves every bound widget and dispatches on the ids passed to bindControl.
        setListener(listener);
        bindControl(BTN_ID_RETURN, "btnLeft");
        bindControl(BTN_ID_SUBMIT, "btnSubmit");
        bindControl(LB_ID_SUBMITSUCCESS, "lblSubmittedsuccessfully");
        lblSubmittedsuccessfully = getLabel(LB_ID_SUBMITSUCCESS);
        // True gives the "submitted successfully, under review" text; false gives "data already
        // submitted, under review".
        if (isjustSubmint) {
            lblSubmittedsuccessfully.setText("提交成功，系统审核中");
        } else {
            lblSubmittedsuccessfully.setText("资料已提交，系统审核中");
        }
        return true;
    }

    private void refreshDatas() {
    }

    @Override
    protected String getModeName() {
        return "Y14";
    }

    @Override
    protected boolean initLayers() {
        // No layers are set up for this mode.
        return false;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument buttonArgument) {
        // Only key events are inspected here; any other event type goes straight to the superclass
        // handler.
        if (buttonArgument.eventType == HPWidgetEventType.eWidgetEventType_Key) { // 处理UI消息
            // back key released
            if (buttonArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                    && buttonArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                // The pending "messagebox" marker sends the user to mode M8_S instead of the home
                // mode.
                if (CldSetting.getString("messagebox").equals("messagebox")) {
                    Intent intent = new Intent();
                    intent.setClass(HFModesManager.getCurrentContext(), CldNaviCtx.getClass("M8_S"));
                    intent.putExtra("msg_switch", false);
                    HFModesManager.createMode(intent, 0);
                    // Clearing the marker makes the next exit from this screen take the home-mode
                    // branch.
                    CldSetting.put("messagebox", "");
                } else {
                    // The home mode name depends on truck mode: "L1_h" for trucks, "L1" otherwise.
                    if (CldModeUtils.isTruckCarMode()) {
                        HFModesManager.returnToMode("L1_h");
                    } else {
                        HFModesManager.returnToMode("L1");
                    }
                }
                // Returning true consumes the back key, so the superclass does not also process
                // it.
                return true;
            }

        }
        return super.onMessageProc(buttonArgument);

    }

    /**
     * Routes button clicks with the same rule as the back-key handler, so changes to one should be
     * mirrored in the other.
     */
    protected class HFUserStartCertifyClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int wid = widget.getId();
            switch (wid) {
            case BTN_ID_RETURN:
            // The return and submit buttons fall through to identical routing.
            case BTN_ID_SUBMIT:
                if (CldSetting.getString("messagebox").equals("messagebox")) {
                    Intent intent = new Intent();
                    intent.setClass(HFModesManager.getCurrentContext(), CldNaviCtx.getClass("M8_S"));
                    intent.putExtra("msg_switch", false);
                    HFModesManager.createMode(intent, 0);
                    CldSetting.put("messagebox", "");
                } else {
                    if (CldModeUtils.isTruckCarMode()) {
                        HFModesManager.returnToMode("L1_h");
                    } else {
                        HFModesManager.returnToMode("L1");
                    }
                }
                break;
            default:
                break;
            }
        }
    }

}
