/*
 * Drives the connection-prompt screen for a Wi-Fi sync upgrade by switching among three layers
 * (connect, connecting, retry) that track a static status, which onResume reads back. Connect or
 * retry stops the socket server, starts the Wi-Fi sync server one second later, and shows the
 * connecting layer with status 2; cancel stops the server and returns to status 1. Messages from
 * the sync side pick the next mode: CldModeI8 when the connection is usable, CldModeI3 on flag 0,
 * or a toast and teardown on network failure. Back is handled as a down/up pair.
 */
package com.belbetra.cm.ui.upgrade.mode;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.misc.wifisync.util.CldSocketServer;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.net.wifi.CldWifiUtil;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeI2 extends BaseHFModeFragment {

    /**
     * initLayers resets this to 1 on every init, and onResume uses it to pick the visible layer.
     */
    public static int status; // 状态1-等待连接，2-正在连接
    /**
     * These ids are passed to bindControl and bindLayer and matched against getId() in onClick.
     */
    private final int WIDGET_ID_BTN_LEFT = 0x01;
    private final int WIDGET_ID_LAY_CONNECT = 0x02;
    private final int WIDGET_ID_LAY_BEING = 0x03;
    private final int WIDGET_ID_LAY_AGAIN = 0x04;
    private final int WIDGET_ID_BTN_AGAIN = 0x05;
    private final int WIDGET_ID_BTN_CONNECT = 0x06;
    private final int WIDGET_ID_BTN_HOTSPOT = 0x07;
    private final int WIDGET_ID_BTN_CANCEL = 0x08;

    private HFLayerWidget layConnect;
    private HFLayerWidget layBeing;
    private HFLayerWidget layAgain;
    /**
     * Sent with the settings intent; onActivityResult only forwards to super, so nothing here acts
     * on the result.
     */
    private static final int REQUEST_SET_HOTSPOT = 119;

    /**
     * Used only for postDelayed when starting the server; handleMessage ignores every message.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected boolean onInit() {
        // Controls are bound before layers, and initLayers then sets status to 1, so each init
        // starts on the connect layer.
        super.onInit();
        initControls();
        initLayers();
        return true;
    }

    @Override
    protected boolean initControls() {
        setListener(new HMIOnCtrlClickListener());
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_CONNECT, "btnData");
        bindControl(WIDGET_ID_BTN_HOTSPOT, "btnHotspot");
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
        bindControl(WIDGET_ID_BTN_AGAIN, "btnAnew");
        getLabel("lblTitle").setText("连接提示");

        return true;
    }

    @Override
    protected boolean initLayers() {
        // Only the connect layer starts visible; the other two are shown by the click handlers or
        // onResume.
        bindLayer(WIDGET_ID_LAY_CONNECT, "layConnect", true);
        bindLayer(WIDGET_ID_LAY_BEING, "layBein", false);
        bindLayer(WIDGET_ID_LAY_AGAIN, "layAnew", false);
        layConnect = getLayer(WIDGET_ID_LAY_CONNECT);
        layBeing = getLayer(WIDGET_ID_LAY_BEING);
        layAgain = getLayer(WIDGET_ID_LAY_AGAIN);
        status = 1;
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any status other than 1 or 2 leaves the layer visibility unchanged.
        switch (status) {
        case 1:
            layAgain.setVisible(false);
            layConnect.setVisible(true);
            layBeing.setVisible(false);
            break;
        case 2:
            layAgain.setVisible(false);
            layConnect.setVisible(false);
            layBeing.setVisible(true);
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case 2342: // MSG_ID_UPGRADE_NET_SUCCESS
                CldLog.d("CLDMessageId.MSG_ID_UPGRADE_NET_SUCCESS");
                // msg.obj must be an Integer, since a null or another type throws here; this local
                // hides the static status field.
                int status = (Integer) msg.obj;
                // Moves to CldModeI8 only when obj is 1, CldWifiSync reports its content status,
                // and CldPndUpgradeUtil.mIsCanConnenct is set; otherwise nothing happens.
                if (status == 1 && CldWifiSync.getContentStatus() && CldPndUpgradeUtil.mIsCanConnenct) {
                    HFModesManager.createMode(CldModeI8.class);
                }
                break;
            case 2343: // MSG_ID_UPGRADE_NET_FAIL
                CldLog.d("CLDMessageId.MSG_ID_UPGRADE_NET_FAIL");
                // On failure it cancels the progress dialog, stops the socket server, writes a
                // trace, and shows a short toast; the layers and status stay as they were.
                CldProgress.cancelProgress();
                CldSocketServer.getInstanse().stop();
                CldPndAppUpgradeUtil.trace("", "网络异常，拒绝连接");
                Toast.makeText(getContext(), getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
                break;
            case 2341: // MSG_ID_UPGRADE_CONNECT_SUCCESS
                CldLog.d("CLDMessageId.MSG_ID_UPGRADE_CONNECT_SUCCESS");
                int flag = (Integer) msg.obj;
                // Flag 1 goes to CldModeI8 under the same two checks as 2342, flag 0 goes to
                // CldModeI3, and any other value does nothing.
                if (flag == 1) {
                    if (CldWifiSync.getContentStatus() && CldPndUpgradeUtil.mIsCanConnenct) {
                        HFModesManager.createMode(CldModeI8.class);
                    }
                } else if (flag == 0) {
                    HFModesManager.createMode(CldModeI3.class);
                }
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg0) {
        // 按键事件：子类型1为按下，2为抬起
        if (arg0.eventType == HPWidgetEventType.eWidgetEventType_Key && arg0.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && arg0.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // A key-down only records the press and consumes the event; leaving happens on the
            // matching key-up.
            isClickBackDown = true;
            return true;
        } else if (arg0.eventType == HPWidgetEventType.eWidgetEventType_Key && arg0.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && arg0.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // A key-up with no earlier key-down is consumed but ignored, and the flag is cleared
            // either way so the next press starts fresh.
            if (isClickBackDown) {
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
            }
            isClickBackDown = false;
            return true;
        }
        return false;
    }

    private boolean isClickBackDown = false;

    @Override
    protected String getModeName() {
        return "I2.lay";
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget baseWidget) {
            switch (baseWidget.getId()) {
            case WIDGET_ID_BTN_LEFT:
                // Stops the Wi-Fi sync server before returning to the previous mode.
                CldWifiSync.stopServer();
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_CANCEL:
                CldWifiSync.stopServer();
                layConnect.setVisible(true);
                layBeing.setVisible(false);
                layAgain.setVisible(false);
                status = 1;
                break;
            case WIDGET_ID_BTN_AGAIN:
            case WIDGET_ID_BTN_CONNECT:
                // The layers switch to connecting right away, while the sync server is only
                // started one second later on mHandler, after the socket server has been stopped.
                CldSocketServer.getInstanse().stop();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // start server
                        CldWifiSync.startServer();
                        // 测试版显示Ap ssid和pwd
                        WifiConfiguration wifiConfig = CldWifiUtil.getApConfiguration();
                        // The configuration is toasted only when CldNaviUtil.isTestVerson() is
                        // true, but the SSID and local host IP are logged whenever a configuration
                        // exists.
                        if (wifiConfig != null) {
                            String info = "ssid: " + wifiConfig.SSID + ", pwd: " + wifiConfig.preSharedKey;
                            if (CldNaviUtil.isTestVerson()) {
                                Toast.makeText(getContext(), info, Toast.LENGTH_LONG).show();
                            }
                            CldLog.i("ssid: " + wifiConfig.SSID + ", host: " + CldWifiUtil.getApLocalHostIP());
                        }
                    }
                }, 1000);
                layConnect.setVisible(false);
                layBeing.setVisible(true);
                layAgain.setVisible(false);
                status = 2;
                break;
            case WIDGET_ID_BTN_HOTSPOT:
                // Opens the general system settings screen. Because the request is started on the
                // activity, its result goes to the activity.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                getActivity().startActivityForResult(intent, REQUEST_SET_HOTSPOT);
                break;
            }
        }

    };

}
