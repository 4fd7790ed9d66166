/*
 * Shows the result screen after a claim item is saved or submitted. initData reads the claim type,
 * success type and return mode from the launching intent, plus the login state. initControls then
 * titles the screen and shows the buttons for that login state, and the click listener either
 * opens a management screen or leaves. Back is handled as a down/up pair, so only a release that
 * follows a press on this screen returns.
 */
package com.belbetra.cm.ui.claim.mode;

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

/**
 * 添加成功 界面
 */
public class CldModeE17 extends BaseHFModeFragment {
    private final int WIDGET_ID_LBL_TITLE = 1;// 标题
    private final int WIDGET_ID_LBL_SAVE = 2;// 保存成功
    private final int WIDGET_ID_BTN_SEE = 3;// 查看
    private final int WIDGET_ID_BTN_ACCOMPLISH = 4;// 完成
    private final int WIDGET_ID_BTN_ACCOMPLISH1 = 5;// 完成1

    /**
     * 1 makes the See button open the new-marker manager and 2 the merchant-claim manager; any
     * other value makes that button do nothing.
     */
    private int claimType = 0;
    /**
     * 0 titles the screen as saved, 1 as submitted; other values keep the layout's own texts.
     */
    private int successType = 0;
    /**
     * Null when the intent lacks MODE_RETURN; TextUtils.isEmpty treats that like an empty string,
     * so the finish buttons then just pop one mode.
     */
    private String returnMode = "";
    /**
     * Read once in initData to choose the visible buttons; the click handler asks the account API
     * again instead of using this value.
     */
    private boolean isLogined = false;

    private HMIOnCtrlClickListener mClickListener;
    /**
     * Set by a back press and cleared by the matching release.
     */
    private boolean isClickBackDown = false;

    @Override
    protected String getModeName() {
        return "E17.lay";
    }

    @Override
    protected boolean onInit() {
        super.onInit();
        // initData must run before initControls, which reads successType and isLogined.
        initData();
        initControls();
        initLayers();
        return true;
    }

    private void initData() {
        Intent mIntent = getIntent();
        claimType = mIntent.getIntExtra("TYPE_CLAIM", 0);
        successType = mIntent.getIntExtra("TYPE_SUCCESS", 0);
        returnMode = mIntent.getStringExtra("MODE_RETURN");
        isLogined = CldKAccountAPI.getInstance().isLogined();
    }

    @Override
    protected boolean initControls() {
        mClickListener = new HMIOnCtrlClickListener();
        setListener(mClickListener);
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_LBL_TITLE, "lblTitle");
        bindControl(WIDGET_ID_LBL_SAVE, "lblSave");
        bindControl(WIDGET_ID_BTN_SEE, "btnExamine", mClickListener);
        bindControl(WIDGET_ID_BTN_ACCOMPLISH, "btnAccomplish", mClickListener);
        bindControl(WIDGET_ID_BTN_ACCOMPLISH1, "btnAccomplish1", mClickListener);

        // 0: 保存, 1: 提交
        if (successType == 0) {
            getLabel(WIDGET_ID_LBL_SAVE).setText("保存成功");
            getLabel(WIDGET_ID_LBL_TITLE).setText("保存成功");
        } else if (successType == 1) {
            getLabel(WIDGET_ID_LBL_SAVE).setText("提交成功");
            getLabel(WIDGET_ID_LBL_TITLE).setText("提交成功");
        }

        // Logged-in users get See and the plain finish button; others get the second finish button
        // and the lblSave1 hint, which is looked up by name rather than by a bound ID.
        if (isLogined) {
            getButton(WIDGET_ID_BTN_ACCOMPLISH1).setVisible(false);
            getLabel("lblSave1").setVisible(false);

            getButton(WIDGET_ID_BTN_ACCOMPLISH).setVisible(true);
            getButton(WIDGET_ID_BTN_SEE).setVisible(true);
        } else {

            getButton(WIDGET_ID_BTN_ACCOMPLISH1).setVisible(true);
            getLabel("lblSave1").setVisible(true);
            getLabel("lblSave1").setText("登陆后您提交的内容可在新增地点管理查看哦");

            getButton(WIDGET_ID_BTN_ACCOMPLISH).setVisible(false);
            getButton(WIDGET_ID_BTN_SEE).setVisible(false);
        }
        return true;
    }

    @Override
    protected boolean initLayers() {
        return true;
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_SEE:
                if (claimType == 1) {
                    CldUiClaimUtil.jumpToNewMarkerMgr("M");
                } else if (claimType == 2) {
                    CldUiClaimUtil.jumpToMerchantClaimMgr("M");
                }
                break;
            case WIDGET_ID_BTN_ACCOMPLISH:
            // Both finish buttons share one exit path.
            case WIDGET_ID_BTN_ACCOMPLISH1:
                if (TextUtils.isEmpty(returnMode)) {
                    HFModesManager.returnMode();
                } else if (!CldKAccountAPI.getInstance().isLogined() && "S51".equals(returnMode)) {
                    CldActivitySwiUtil.setNeedClose(false);
                    HFModesManager.returnToMode("M");
                } else {
                    CldActivitySwiUtil.setNeedClose(false);
                    HFModesManager.returnToMode(returnMode);
                }
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // 返回键按下
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            if (event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
                HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
                if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                    // The press is only recorded and consumed; navigation waits for the release.
                    isClickBackDown = true;
                    return true;
                }
            }
        }
        // 返回键抬起
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            if (event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
                if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                    // A release without a recorded press, such as one whose press happened before
                    // this screen opened, is consumed without leaving.
                    if (isClickBackDown) {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        HFModesManager.returnMode();
                    }
                    isClickBackDown = false;
                    return true;
                }
            }
        }
        // Every other event is left unconsumed for the base class to handle.
        return false;
    }

    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context arg0, Message arg1) {
        }
    }
}
