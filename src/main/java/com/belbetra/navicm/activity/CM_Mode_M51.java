/*
 * Shows a screen for sending a shared position or route to a K-code, and hands the actual choice
 * to mode M481. onInit reads the share extras into the static beans and Type, then checks a
 * persisted flag. On a repeat visit with the network up, it finishes this mode and opens M481 with
 * the bean. The send button needs a network. When logged out it opens login mode M23 with the
 * original extras; when logged in it opens M481 as on the automatic path.
 */
package com.belbetra.navicm.activity;

import android.content.Intent;
import android.os.Bundle;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldSharePosBean;
import com.belbetra.navicm.entity.CldShareRouteBean;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.setting.CldSetting;

/**
 * Description: 分享发送到K码
 * 未登录去登录，有登录直接跳转到M481
 */
public class CM_Mode_M51 extends BaseHFModeFragment {
    /**
     * Settings key for the persisted flag in initSendStatus. It reads false on a first visit and
     * is then set to true, so only later visits skip straight to M481.
     */
    public static final String KEY_SEND2KCode = "isFirstSend2KCode";
    private static final int WIDGET_ID_BTN_BACK = 0x01; // 返回0x01
    private static final int WIDGET_ID_BTN_SEND_TO_K = 0x02; // 发送到K码0x02

    /**
     * Set only by getIntentsMessage. With neither extra present it stays 0, and the bundle sent to
     * M481 is empty.
     */
    private int Type = 0;// 1：位置，2：路线
    private Bundle bundle;
    private static CldSharePosBean cldSharePos;
    private static CldShareRouteBean cldShareRoute;

    @Override
    protected String getModeName() {
        return "M51.lay";
    }

    @Override
    protected boolean onInit() {
        getIntentsMessage();
        initSendStatus();
        initControls();
        return super.onInit();
    }

    private void initControls() {
        HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
                clickListener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_SEND_TO_K, this, "btnSendCar",
                clickListener, true, true);
    }

    private void getIntentsMessage() {
        Intent intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        // "sharePos" is checked first, so a position wins when both extras are present.
        if (intent.getSerializableExtra("sharePos") != null) {
            cldSharePos = (CldSharePosBean) intent
                    .getSerializableExtra("sharePos");
            this.Type = 1;

        } else if (intent.getSerializableExtra("shareRoute") != null) {
            cldShareRoute = (CldShareRouteBean) intent
                    .getSerializableExtra("shareRoute");
            this.Type = 2;
        }
    }

    private void initSendStatus() {
        boolean isFirstSend2KCode = CldSetting.getBoolean(KEY_SEND2KCode,
                false);
        if (isFirstSend2KCode) {
            // Unlike the send-to-car screen, the automatic jump needs a network. Offline, it
            // toasts "网络异常" (network error) and stays on this screen.
            if (NaviAppUtil.isNetConnected()) {
                Intent intent = new Intent();
                intent.setClass(getContext(), CM_Mode_M481.class);
                // The new bundle carries only the one bean under its original key, not the other
                // incoming extras.
                Bundle mBundle = new Bundle();
                if (Type == 1) {
                    mBundle.putSerializable("sharePos", cldSharePos);

                } else if (Type == 2) {
                    mBundle.putSerializable("shareRoute", cldShareRoute);
                }
                intent.putExtras(mBundle);
                // The same finish-then-createMode order is used for every jump out of this mode.
                finish();
                HFModesManager.createMode(intent, 0);// 跳转到481页面，供用户选取
            } else {
                CldDialog.showToast(getContext(), "网络异常");
            }
        } else {
            // First visit: record it and leave the screen up, so the user must press the button.
            CldSetting.put(KEY_SEND2KCode, true);
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget baseWidget) {
            switch (baseWidget.getId()) {
                case WIDGET_ID_BTN_BACK:// 返回
                    HFModesManager.closeProgress();
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SEND_TO_K://跳转发送到K码

                    // Network is checked before login, so an offline user gets the toast whether
                    // logged in or not.
                    if (NaviAppUtil.isNetConnected()) {
                        if (!CldUserCenterUtil.getInstance(getApplication())
                                .isLogined()) {
                            Intent intent = new Intent(
                                    HFModesManager.getContext(),
                                    CM_Mode_M23.class);
                            // The current mode name goes under "shareModeM51", and the whole
                            // original bundle is added, so the share bean also reaches M23.
                            intent.putExtra("shareModeM51",
                                    HFModesManager.getCurrentMode().getName());
                            intent.putExtras(bundle);
                            finish();
                            HFModesManager.createMode(intent, 0);
                        } else {
                            // The logged-in path rebuilds the same single-bean bundle as
                            // initSendStatus before opening M481.
                            Intent intent = new Intent();
                            intent.setClass(getContext(), CM_Mode_M481.class);
                            Bundle mBundle = new Bundle();
                            if (Type == 1) {
                                mBundle.putSerializable("sharePos", cldSharePos);

                            } else if (Type == 2) {
                                mBundle.putSerializable("shareRoute",
                                        cldShareRoute);
                            }
                            intent.putExtras(mBundle);
                            finish();
                            HFModesManager.createMode(intent, 0);
                        }
                    } else {
                        CldDialog.showToast(getContext(), "网络异常");
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
