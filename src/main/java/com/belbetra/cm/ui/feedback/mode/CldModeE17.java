/*
 * Shows the result screen after a save or submit. Its texts are picked from TYPE_SUCCESS and its
 * buttons from the login state, which is read once in initData. The "see" button opens a
 * management screen chosen by TYPE_CLAIM. Both completion buttons return to the mode named in
 * MODE_RETURN, or simply go back when it is empty. The back key acts on release only after its
 * press has been seen by this mode.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeE17 extends BaseHFModeFragment {

    private final int WIDGET_ID_LBL_TITLE = 1;
    private final int WIDGET_ID_LBL_SAVE = 2;
    private final int WIDGET_ID_BTN_SEE = 3;
    private final int WIDGET_ID_BTN_ACCOMPLISH = 4;
    private final int WIDGET_ID_BTN_ACCOMPLISH1 = 5;
    private HMIOnCtrlClickListener mClickListener;
    /**
     * Only 1 and 2 lead anywhere from the "see" button.
     */
    private int claimType = 0;
    private int successType = 0;
    /**
     * Replaced by the intent extra, which is null when absent; the click handler treats null and
     * empty alike.
     */
    private String returnMode = "";
    /**
     * Snapshot taken once at init; it only picks which buttons are visible.
     */
    private boolean isLogined = false;
    /**
     * Set by a back-key press in this mode, and reset after each release.
     */
    private boolean isClickBackDown = false;

    @Override
    protected boolean onInit() {
        // initData must run before initControls, since the label texts and button visibility
        // depend on successType and isLogined.
        super.onInit();
        initData();
        initControls();
        initLayers();
        return true;
    }

    private void initData() {
        Intent intent = getIntent();
        // Both ints default to 0 when the extras are absent, which selects the first set of texts.
        claimType = intent.getIntExtra("TYPE_CLAIM", 0);
        successType = intent.getIntExtra("TYPE_SUCCESS", 0);
        returnMode = intent.getStringExtra("MODE_RETURN");
        isLogined = CldKAccountAPI.getInstance().isLogined();
    }

    @Override
    protected String getModeName() {
        return "E17.lay";
    }

    @Override
    protected boolean initControls() {

        mClickListener = new HMIOnCtrlClickListener();
        this.setListener(mClickListener);
        this.setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_LBL_TITLE, "lblTitle");
        bindControl(WIDGET_ID_LBL_SAVE, "lblSave");
        bindControl(WIDGET_ID_BTN_SEE, "btnExamine", mClickListener);
        bindControl(WIDGET_ID_BTN_ACCOMPLISH, "btnAccomplish", mClickListener);
        bindControl(WIDGET_ID_BTN_ACCOMPLISH1, "btnAccomplish1", mClickListener);
        // 0 gives "saved" texts and 1 gives "submitted" texts. Other values keep the layout's own
        // label text.
        if (successType == 0) {
            getLabel(WIDGET_ID_LBL_SAVE).setText("保存成功");
            getLabel(WIDGET_ID_LBL_TITLE).setText("保存成功");
        } else if (successType == 1) {
            getLabel(WIDGET_ID_LBL_SAVE).setText("提交成功");
            getLabel(WIDGET_ID_LBL_TITLE).setText("提交成功");
        }
        // Logged-in users get the see and accomplish buttons; other users get accomplish1 plus the
        // lblSave1 hint text.
        if (isLogined) {
            getButton(WIDGET_ID_BTN_ACCOMPLISH1).setVisible(false);
            getLabel("lblSave1").setVisible(false);
            getButton(WIDGET_ID_BTN_ACCOMPLISH).setVisible(true);
            getButton(WIDGET_ID_BTN_SEE).setVisible(true);
        } else {
            getButton(WIDGET_ID_BTN_ACCOMPLISH1).setVisible(true);
            getLabel("lblSave1").setVisible(true);
            getLabel("lblSave1").setText("登录后您提交的内容可在新增地点管理查看哦");
            getButton(WIDGET_ID_BTN_ACCOMPLISH).setVisible(false);
            getButton(WIDGET_ID_BTN_SEE).setVisible(false);
        }
        return true;
    }

    private class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            int nCtrlID = widget.getId();
            switch (nCtrlID) {
                case WIDGET_ID_BTN_SEE:
                    // Any other claim type does nothing and the screen stays open.
                    if (claimType == 1) {
                        CldUiClaimUtil.jumpToNewMarkerMgr("M");
                    } else if (claimType == 2) {
                        CldUiClaimUtil.jumpToMerchantClaimMgr("M");
                    }
                    break;
                case WIDGET_ID_BTN_ACCOMPLISH1:
                case WIDGET_ID_BTN_ACCOMPLISH:
                    // Three outcomes: with no return mode, plain back; with a logged-in user
                    // (checked again at click time) or any mode other than S51, return to that
                    // mode; otherwise return to M.
                    if (TextUtils.isEmpty(returnMode)) {
                        HFModesManager.returnMode();
                    } else if (CldKAccountAPI.getInstance().isLogined()
                            || !"S51".equals(returnMode)) {
                        // setNeedClose(false) is called before returnToMode in both branches that
                        // jump to a named mode.
                        CldActivitySwiUtil.setNeedClose(false);
                        HFModesManager.returnToMode(returnMode);
                    } else {
                        // Not logged in and opened from S51: return to mode M
                        CldActivitySwiUtil.setNeedClose(false);
                        HFModesManager.returnToMode("M");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        /**
         * Messages are received and ignored.
         */
        @Override
        public void OnHandleMessage(Context context, Message msg) {

        }
    }

    @Override
    protected boolean initLayers() {
        return true;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        // Back key: remember the press, act on the release
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the press, so it does not reach other handling.
            isClickBackDown = true;
            return true;
        }
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // A release whose press came before this mode was shown does nothing except clear the
            // flag.
            if (isClickBackDown) {
                //先收起软键盘在返回上一界面
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
            }
            isClickBackDown = false;
            return true;
        }
        // Other events are reported as not handled; the base class is not consulted.
        return false;
    }
}
