/*
 * Shows a screen for sending a shared position or route to "我的汽车" (my car). onInit first reads the
 * intent extras into the static beans and Type. It then checks a persisted flag: on a repeat visit
 * it hides the page layers and opens the send dialog at once, and on a first visit it only sets
 * the flag. The send button either opens login mode M23 with the original extras or opens the same
 * dialog. Confirming sends a position through CldCloudDestination or a route through
 * CldMessageHelper. The listener installed at init handles messages 110 and 111 by closing
 * progress, showing a toast and returning.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.online.api.CldCloudDestination;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldSharePosBean;
import com.belbetra.navicm.entity.CldShareRouteBean;
import com.belbetra.navicm.message.CldMessageHelper;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.ols.sap.bean.CldSapKMParm;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * Description: 分享发送到我的汽车
 * 未登录去登录，有登录直接发送
 */
public class CM_Mode_M49 extends BaseHFModeFragment {
    /**
     * Settings key for the persisted flag read in initSendStatus. It reads false on a first visit
     * and is set to true then, so only later visits open the send dialog automatically.
     */
    public static final String KEY_SEND2CAR = "isFirstSend2Car";
    /**
     * Ids given to HMIModeUtils.initControl and matched again in HMIOnCtrlClickListener's switch.
     */
    private static final int WIDGET_ID_BTN_BACK = 0x01; // 返回0x01
    private static final int WIDGET_ID_BTN_SEND_TO_CAR = 0x02; // 发送到我的汽车按钮0x02

    /**
     * Set only by getIntentsMessage. It stays 0 when neither share extra is present; then
     * getShareContent returns "" and sendToCar does nothing.
     */
    private int Type = 0;// 1：位置，2：路线
    /**
     * Kept so the login path can forward every original extra to M23.
     */
    private Bundle bundle;
    /**
     * Static, so a bean outlives this instance and is replaced only when the matching extra
     * arrives again.
     */
    private static CldSharePosBean cldSharePos;
    private static CldShareRouteBean cldShareRoute;

    @Override
    protected String getModeName() {
        return "M49.lay";
    }

    @Override
    protected boolean onInit() {
        // Must run before initSendStatus, because the dialog that may open there builds its text
        // from Type and the beans.
        getIntentsMessage();
        initSendStatus();
        initControls();
        return super.onInit();
    }

    private void initControls() {
        HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
                clickListener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_SEND_TO_CAR, this, "btnSendCar",
                clickListener, true, true);
    }

    private void getIntentsMessage() {
        Intent intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        // "sharePos" is checked first, so if both extras are present the position wins and Type
        // becomes 1.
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
        setOnMessageListener(new HMIOnMessageListener());
        boolean isFirstSend2Car = CldSetting.getBoolean(KEY_SEND2CAR, false);
        // A repeat visit hides the other layer, title bar and background image, so only the send
        // dialog is seen over the mode.
        if (isFirstSend2Car) {
            HFLayerWidget mLayerWidget = getLayer("layOther");
            if (mLayerWidget != null) {
                mLayerWidget.setVisible(false);
            }
            HFLayerWidget mTitleWidget = getLayer("layTitlebar");
            if (mTitleWidget != null) {
                mTitleWidget.setVisible(false);
            }
            HFImageWidget mImgBG = getImage("imgBGNavigationHistory");
            if (mImgBG != null) {
                mImgBG.setVisible(false);
            }
            showSendCarDialog();
        } else {
            // First visit: record it and leave the page visible, so the user must press the send
            // button to get the dialog.
            CldSetting.put(KEY_SEND2CAR, true);
        }
    }

    /*
     * 分享内容
     */
    private String getShareContent() {
        String contentShare = "";
        // Position text, e.g. name "A", K-code "K1", area "B" gives "A\nK码:K1\n地址:B".
        if (this.Type == 1) {
            if (cldSharePos != null) {
                contentShare =
                        contentShare + cldSharePos.getPosName() + "\n" + "K码:"
                                + cldSharePos.getkCode() + "\n" + "地址:"
                                + cldSharePos.getAreaName();
            }
        } else if (this.Type == 2) {
            if (cldShareRoute != null) {
                String passCode[] = cldShareRoute.getPassKCode();
                String pass = "";
                // Every pass code is followed by a comma, including the last: ["P1","P2"] gives
                // "P1,P2,", and an empty array gives "".
                for (int i = 0; i < passCode.length; i++) {
                    pass = pass + passCode[i] + ",";
                }
                contentShare =
                        contentShare + cldShareRoute.getStartKCode()
                                + "-" + cldShareRoute.getDesKCode()
                                + "\n" + "途径:" + pass
                                + "\n" + "全程:" + cldShareRoute.getTotalDistance()
                                + " km";

            }
        }
        if (TextUtils.isEmpty(contentShare)) {
            contentShare = "";
        }
        return contentShare;
    }

    /*
     * 发送到我的汽车
     */
    public void showSendCarDialog() {
        // Button labels come from R.array.send_data_to_adevice; the pressed index comes back to
        // onDialogItemClick under dialog id 85.
        String content = getShareContent();
        HMIModeUtils
                .showAlert(
                        getContext(),
                        "发送到我的汽车",
                        content,
                        getContext().getResources().getStringArray(
                                R.array.send_data_to_adevice),
                        CM_Mode_M49.this, 85,
                        -1, false);
    }

    @Override
    public void onDialogItemClick(int dialogID, int whichButton) {
        // Only dialog 85 is handled. Button 0 sends when the network is up and otherwise toasts
        // "网络异常" (network error). Button 1 returns to the previous mode; other buttons do nothing.
        switch (dialogID) {
            case 85:
                if (whichButton == 0) {
                    if (NaviAppUtil.isNetConnected()) {
                        sendToCar(0);
                    } else {
                        CldDialog.showToast(getContext(), "网络异常");
                    }
                }
                if (whichButton == 1) {
                    HFModesManager.returnMode();
                }
                break;
            default:
                break;
        }
    }

    /*
     * 发送到我的汽车：1 发送位置，2 发送路线
     */

    private void sendToCar(int uniqueIds) {
        if (Type == 1) {// 发送位置
            // The position sent is the current map centre from getCenterWPoint, not a coordinate
            // from the bean; the bean supplies only the name.
            HPDefine.HPWPoint wPoint = HMISearchUtils.getCenterWPoint(sysEnv);
            final String pos = wPoint.getX() + "," + wPoint.getY();
            String poiName = cldSharePos.getPosName();
            if (!TextUtils.isEmpty(poiName)) {
                // Names over 16 characters keep the first 16 plus "...", so a 20-character name
                // becomes 19 characters.
                if (poiName.length() > 16) {
                    poiName = poiName.substring(0, 16)
                            + "...";
                }
                new CldSapKMParm.SharePoiParm(poiName, pos, 0L);
                CldCloudDestination.getInstance().sendToCar(wPoint, poiName);
                // The success toast and the return follow the sendToCar call directly. An empty
                // name sends nothing and leaves the screen open.
                Toast.makeText(getContext(), "发送成功", Toast.LENGTH_SHORT).show();
                HFModesManager.returnMode();
            }
        } else if (Type == 2) {// 发送路线
            // Start, destination and pass K-codes are converted to "x,y" world coordinates. The
            // route type and map version (as a string) come from the bean.
            CldSapKMParm.ShareRouteParm srp = new CldSapKMParm.ShareRouteParm("",
                    shareKCoeToString(cldShareRoute.getStartKCode()),
                    shareKCoeToString(cldShareRoute.getDesKCode()),
                    shareKCoeToString(cldShareRoute.getPassKCode()), "",
                    cldShareRoute.getChooseRouteType(), 1, 1,
                    cldShareRoute.getMapVersion() + "", 0L
                    );
            // Unlike the position branch, this neither toasts nor returns. The screen leaves on a
            // 110/111 message or on user action.
            CldMessageHelper.getInstance(getApplication()).sendRoute(srp, uniqueIds);
        }
    }

    /**
     * Converts one K-code to a world point through the common API and formats it as "x,y".
     */
    private String shareKCoeToString(String kCode) {
        HPDefine.HPWPoint point = NaviAppCtx.getHPSysEnv().getCommonAPI()
                .kCodeToWorld(kCode);
        return point.getX() + "," + point.getY();
    }

    /**
     * Each point ends with ";": two codes give "x1,y1;x2,y2;", and an empty array gives "".
     */
    private String shareKCoeToString(String[] kCode) {
        String start = "";
        for (int j = 0; j < kCode.length; j++) {
            HPDefine.HPWPoint point = NaviAppCtx.getHPSysEnv().getCommonAPI()
                    .kCodeToWorld(kCode[j]);
            start = start + point.getX() + "," + point.getY() + ";";
        }
        return start;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // 按键事件：返回键按下时关闭进度并返回
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyArg = event.getKeyEventArgs();
            // Only the key-up of back is consumed, after closing any progress and returning.
            // Key-down and all other events go to super.
            if (keyArg.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                    HFModesManager.closeProgress();
                    HFModesManager.returnMode();
                    return true;
                }
            }
        }
        return super.onMessageProc(event);
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget baseWidget) {
            switch (baseWidget.getId()) {
                case WIDGET_ID_BTN_BACK:// 返回
                    HFModesManager.closeProgress();
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SEND_TO_CAR://跳转发送到我的汽车
                    // When not logged in, this mode finishes and M23 is created with the current
                    // mode name under "shareModeM49" plus all original extras. When logged in, the
                    // send dialog opens directly.
                    if (!CldUserCenterUtil.getInstance(getApplication())
                            .isLogined()) {
                        Intent intent = new Intent(HFModesManager.getContext(),
                                CM_Mode_M23.class);
                        intent.putExtra("shareModeM49",
                                HFModesManager.getCurrentMode().getName());
                        intent.putExtras(bundle);
                        finish();
                        HFModesManager.createMode(intent, 0);
                    } else {
                        showSendCarDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    protected class HMIOnMessageListener implements
            HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message message) {
            switch (message.what) {
                // Syncs cloud destinations before closing progress, toasting "分享成功" (share
                // succeeded) and returning.
                case 110:
                    CldCloudDestination.getInstance().sync();
                    HFModesManager.closeProgress();
                    CldDialog.showToast(getContext(), "分享成功");
                    HFModesManager.returnMode();
                    break;
                case 111:
                    // Same exit as 110 without the sync, toasting "分享失败" (share failed).
                    HFModesManager.closeProgress();
                    CldDialog.showToast(getContext(), "分享失败");
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }
    }
}
