/*
 * Drives a screen that switches the phone's Bluetooth service on and off, lists nearby devices,
 * connects to one, and manages a navigation data package. The package is downloaded over the
 * network and then uploaded to the connected device through its Wi-Fi hotspot. Broadcasts from the
 * Bluetooth layer and the download service arrive in mReceiver; download events are turned into
 * messages on handler, which does the UI work. The string field state holds the shared package
 * state: refreshJvStatus sets and persists it, and the list adapter and the two pager adapters
 * read it when rows and pages are rebuilt. onInit must run initData before the control setup,
 * because initData creates handler and deviceList, which later callbacks use; onClose undoes the
 * receiver, discovery and service binding.
 */
package com.belbetra.cm.ui.bluetooth.mode;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListGroupClickInterface;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFViewPagerWidget.HFViewPagerAdapterWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.bluetooth.CldBluetoothDevice;
import com.belbetra.cm.misc.hud.CldHudUtil;
import com.belbetra.cm.misc.hud.TCHudDeviceInfo;
import com.belbetra.cm.misc.hud.TCHudManager;
import com.belbetra.cm.misc.hud.misc.CldJVDownloadService;
import com.belbetra.cm.misc.hud.misc.CldJvDownloadUtil;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.bluetooth.utils.CldBlueToothDialog;
import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothUtil;
import com.belbetra.cm.ui.bluetooth.utils.ImageHandler;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.navi.util.CldRedApi;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Mode fragment reported as "C6" by getModeName. Its life runs from onInit to onClose, and
 * back-key events arrive through onMessageProc.
 */
public class CldModeC6 extends BaseHFModeFragment {

    /**
     * Intent extra read in initData: when it is true and Bluetooth is recorded as off,
     * openBTService is scheduled through handler 2000 ms after the screen opens.
     */
    public static final String AUTO_START = "AutoStartBT";
    private static final int MSG_UPDATE_CONNECTTING = 1;
    private static final int MSG_START_BT = 2;
    private final int MSG_CONNENTED_BLUETOOTH = 10;
    private HFLabelWidget lblConfirm, lblPacket, lblPacket2;
    /**
     * Widget ids used both for binding and for dispatch. OnCtrlClickListener and onclListener
     * switch on the clicked widget's id, so the code changes what btnConfirm does by swapping its
     * id between WIDGET_ID_BTN_CONFIRM and WIDGET_ID_BTN_STOP.
     */
    private final int WIDGET_ID_BTN_CONFIRM = 1;
    private final int WIDGET_ID_BTN_BACK = 2;
    private final int WIDGET_ID_BTN_BUY = 3;
    private final int WIDGET_ID_BTN_STOP = 4;
    private final int WIDGET_ID_BTN_SEND = 5;
    private final int WIDGET_ID_BTN_DATA = 6;
    private final int WIDGET_ID_PAGE_CONTROL1 = 7;
    private final int WIDGET_ID_VIEW_PAGER = 8;
    private final int WIDGET_ID_IS_UPDATE = 9;
    private final int WIDGET_ID_DOWNLOAD_END = 10;
    private final int WIDGET_ID_BTN_MAXVIEWPAGE = 11;
    private final int WIDGET_ID_LAY_SEND = 12;
    private final int WIDGET_ID_BTN_UPDATE_STOP = 13;
    private final int WIDGET_ID_BTN_UPDATE = 14;
    private final int WIDGET_ID_BTN_CANCEL_UPLOAD = 15;
    private final int WIDGET_ID_IMG_ASHES = 16;
    /**
     * Bluetooth on/off flag read from CldBluetoothApi in initData and updated by toogleBT;
     * initList builds the large or small pager from it.
     */
    private boolean btState;
    /**
     * True while a device is connected. Group 1 of the list reads it to choose between the
     * connected label and the reconnect button.
     */
    private boolean isConnected;
    private HFLabelWidget lbl1, lbl2, lbl3, lbl4;
    private HFButtonWidget btn1;
    private HFImageWidget imgBG3, imgUpdate, imgUpdate1, imgBG4;
    private HFButtonWidget btnConfirm, btnBooking, btnBuy, btnBuy1, btnSend,
            btnBooking1;
    private HFProgressWidget ProgressBar1, ProgressBar2;
    public HFViewPagerWidget viewPager;
    private HFImageWidget imgTurnPage1, imgTurnPage2, imgTurnPage3,
            imgTurnPage4, imgTurnPage5, imgTurnPage6, imgShadow;
    private OnCtrlClickListener mListener;
    private HFViewPagerWidget PageControl1;
    /**
     * Package-state values. state always holds one of these strings, and moveControl and
     * movePagerControl compare against them with equals to pick a layout.
     */
    private final String isHide = "hide";
    private final String ISUPDATE = "update";
    private final String BEING_UPDATE = "beingUpdate";
    private final String DOWNLOAD_END = "downloadEnd";
    private final String SEND_DATA = "sendData";
    private final String SEND_DATA_SUCCEED = "sendDataSucceed";
    private final String ALREADY_NEWEST = "alreadyNewest";
    /**
     * Starts as the hidden value; initData replaces it through setInitJVStatus with the status
     * saved by the last refreshJvStatus call.
     */
    private String state = isHide;
    private HFExpandableListWidget listView;
    /**
     * Devices shown as list rows 4 and up, at group index = list index + 4. The connected device
     * is taken out of this list and shown in group 1 instead.
     */
    private List<CldBluetoothDevice> deviceList;
    /**
     * Device shown in group 1 of the list. Set by connetedDevice and cleared by clickItem and
     * toogleBT(false).
     */
    private CldBluetoothDevice mConnectDevice;
    /**
     * Name of the connected device. The "KLDC001" substring in it decides whether the package row
     * is shown and whose name goes into the package labels.
     */
    private String currName;
    private Handler handler;
    private String c730Name;
    private HFProgressWidget uploadProgressBar;
    private HFLabelWidget uploadContent;
    private HFLabelWidget uploadProgr;
    /**
     * Text of the button in the row being connected. The MSG_UPDATE_CONNECTTING handler rebuilds
     * it with one, two or three trailing dots.
     */
    private String connecttingStr;
    private final String startBluetoothColor = "#00c670";
    private final String stopBluetoothColor = "#e43939";
    /**
     * List group index whose button is disabled and shows connecttingStr, or -1 for none. Group 1
     * is the connected-device row; group 4 + i is deviceList entry i.
     */
    private int connectingIndex = -1;
    private final int MSG_DOWNLOAD_START = 100;
    private final int MSG_JV_MAXVIEWPAGE_DOWNLOAD_STATUS = 105;
    private final int MSG_DOWNLOAD_STOP = 101;
    private final int MSG_PROGRESS_UPDATE = 102;
    private final int MSG_DOWNLOAD_SUCCESS = 103;
    private final int MSG_SEND_DATA = 104;
    private final int MSG_HOME_PAGE_SEND_DATA = 107;
    private final int MSG_HOME_PAGE_UPDATE_DATA = 108;
    private final int MSG_GET_JVDATA_SIZE = 109;
    private final int MSG_DOWNLOAD_FAIL = 110;
    /**
     * Page last selected in the large pager. showPage(-1) returns the indicator to this page when
     * the small pager is rebuilt.
     */
    private int currentBluetoothPage = 0;
    private final int maxViewpager = 0;
    private final int smallViewpager = 0;
    /**
     * Label suffix added after the device name in every package label.
     */
    private String naviDataName = "导航数据包";
    /**
     * Read by group 3 of the list to start or stop the rotating loading image; set through
     * setLoadingAnim.
     */
    private boolean playLoading;
    private static final String ACTION_JV_DOWNLOAD = "action.jv.download";
    /**
     * Package size string taken from the upload-start message. showUploadStatus adds it to the
     * progress text when it is not empty.
     */
    private String uploadJvSize = "";
    private String jVDataSizeStr = "";
    /**
     * Package size in bytes, restored from storage in initData and replaced when the device
     * reports a new size. downloadJvData passes it to the free-space check.
     */
    private long jVDataSize = 0;
    /**
     * True while the download task runs. It chooses the start or stop caption and the progress
     * colour, and startOrStopJvDL uses it to pick stop or start.
     */
    private boolean isHudJVDownloading = false;
    private boolean isHudJVUpdating = false;
    /**
     * Static, so it outlives this fragment. It is set when a fresh package size is learned; the
     * next download start calls resetJvStatus first and then clears it.
     */
    private static boolean isANewDownload = false;
    protected static final String TAG = "CldModeC6";
    /**
     * Set when the upload-complete message arrives, so cancelUpload's dialog does nothing if the
     * upload finished while the dialog was open.
     */
    private boolean isJvUploadOver = false;
    /**
     * Set when the user confirms cancelling the upload, so the failure message that follows does
     * not open the resend dialog.
     */
    private boolean isActiveCancel = false;
    private String stopName = "暂停";
    private String startName = "开始";

    /**
     * The device display name used in all package labels and dialogs comes from
     * CldBluetoothApi.C550_NAME.
     */
    public CldModeC6() {
        c730Name = CldBluetoothApi.C550_NAME;
    }

    /**
     * Handles clicks on bound widgets by id. Buy buttons are given WIDGET_ID_BTN_BUY in
     * viewPagerAdapter so they share this listener.
     */
    class OnCtrlClickListener implements HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget ctrl) {
            int wgtId = ctrl.getId();
            switch (wgtId) {
            case WIDGET_ID_BTN_BACK:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_STOP:
                stopBluetooth();
                break;
            case WIDGET_ID_BTN_BUY:
                CldBluetoothUtil.goShopWebPage(getActivity(),
                        "http://shop.navi.example");
                break;
            case WIDGET_ID_BTN_CONFIRM:
                // Clears the one-page lock so the small pager is rebuilt with three pages;
                // openBTService then goes through toogleBT and initList(true), which rebuilds it
                // again with Bluetooth marked on.
                isForBidSlide = false;
                setBluetoothSmallViewPager();
                openBTService();
                break;
            case WIDGET_ID_BTN_CANCEL_UPLOAD:
                // The send layer is hidden before the confirm dialog opens; the dialog's cancel
                // branch shows it again if the upload is still running.
                getLayer(WIDGET_ID_LAY_SEND).setVisible(false);
                cancelUpload();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Asks the user to confirm stopping the upload. On confirm it cancels through TCHudManager and
     * moves the state back to downloaded, so the send button shows again.
     */
    private void cancelUpload() {
        CldPromptDialog.createPromptDialog(getContext(), "是否终止数据升级？", null, "确定",
                "取消", new PromptDialogListener() {
                    @Override
                    public void onSure() {
                        CldPromptDialog.canclePromptDialog();
                        // Upload completion may have been handled while the dialog was open; in
                        // that case neither button changes anything.
                        if (!isJvUploadOver) {
                            TCHudManager.getInstance().cancleJvUpload();
                            // Set before the cancel takes effect, so the failure or interrupt
                            // message sent afterwards only hides the layer.
                            isActiveCancel = true;
                            getLayer(WIDGET_ID_LAY_SEND).setVisible(false);
                            refreshJvStatus(CldBluetoothUtil.JV_STATUS_DOWNLOADED);
                        }
                    }

                    @Override
                    public void onCancel() {
                        CldPromptDialog.canclePromptDialog();
                        if (!isJvUploadOver) {
                            getLayer(WIDGET_ID_LAY_SEND).setVisible(true);
                        }
                    }
                });
    }

    /**
     * Adapter for the device list. getGroupCount is deviceList.size() + 5: group 0 is left as is,
     * 1 is the connected device, 2 the package row, 3 the loading spinner, 4 to size + 3 the
     * devices, and the last group is left as is; updateListMapping assigns a layout to each.
     */
    class ListAdapter implements HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            // Must agree with updateListMapping, which builds a mapping array of the same length;
            // with 2 devices both give 7.
            return deviceList.size() + 5;
        }

        @Override
        public int getChildCount(int paramInt) {
            return 0;
        }

        @Override
        public View getGroupData(final int groupIndex, View v) {
            HFLayerWidget layer = (HFLayerWidget) v;
            // Group 1 shows the connected device, or a not-connected button when there is none.
            if (groupIndex == 1) {
                HFButtonWidget btnNotConnected = (HFButtonWidget) CldModeUtils
                        .findWidgetByName(layer, "btnNotConnected");
                HFButtonWidget btnReconnect = (HFButtonWidget) CldModeUtils
                        .findWidgetByName(layer, "btnReconnect");
                HFLabelWidget lblTick = (HFLabelWidget) CldModeUtils
                        .findWidgetByName(layer, "lblTick");
                HFLabelWidget lblModels1 = (HFLabelWidget) CldModeUtils
                        .findWidgetByName(layer, "lblModels1");
                HFLabelWidget lblConnected = (HFLabelWidget) CldModeUtils
                        .findWidgetByName(layer, "lblConnected");
                HFImageWidget imgBG1 = (HFImageWidget) CldModeUtils
                        .findWidgetByName(layer, "imgBG1");
                ((ImageView) imgBG1.getObject()).setImageDrawable(null);
                // Corner style 1 is used only when the package row in group 2 will be visible,
                // that is a connected KLDC001 device with a state other than hidden; otherwise
                // style 0.
                if (isConnected) {
                    if (!TextUtils.isEmpty(currName)
                            && currName.contains("KLDC001")) {
                        if (state.equals(isHide)) {
                            CldModeUtils.setCornerListItem(0,
                                    (ImageView) imgBG1.getObject(), true);
                            CldModeUtils.setCornerListItem(0, layer, true);
                        } else {
                            // 圆角 和高度控制
                            CldModeUtils.setCornerListItem(1,
                                    (ImageView) imgBG1.getObject(), true);
                            CldModeUtils.setCornerListItem(1, layer, true);
                        }
                    } else {
                        CldModeUtils.setCornerListItem(0,
                                (ImageView) imgBG1.getObject(), true);
                        CldModeUtils.setCornerListItem(0, layer, true);
                    }

                } else {
                    CldModeUtils.setCornerListItem(0,
                            (ImageView) imgBG1.getObject(), true);
                    CldModeUtils.setCornerListItem(0, layer, true);
                }
                // Rows are rebound on every notifyDataChanged, so the listener is set again each
                // time with the current groupIndex.
                btnReconnect.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Marks group 1 as connecting and restarts the dot animation from arg1 0;
                        // earlier animation messages are removed first so only one loop runs.
                        connectingIndex = groupIndex;
                        handler.removeMessages(MSG_UPDATE_CONNECTTING);

                        handler.obtainMessage(MSG_UPDATE_CONNECTTING, 0, 0)
                                .sendToTarget();

                        // 请求直接连接当前设备
                        Intent intent = new Intent(
                                "cld.bluetooth.connectAction");
                        intent.putExtra("type", CldBluetoothApi.TYPE_CONNECT_DEVICE);
                        intent.putExtra("BT_Device",
                                mConnectDevice);
                        getActivity().sendBroadcast(intent);
                    }
                });
                btnReconnect.setVisible(false);
                // With a remembered device, the tick, name and connected label show. If that
                // device is not connected, the connected label is swapped for the reconnect
                // button.
                boolean haveDevice = mConnectDevice != null;
                lblTick.setVisible(haveDevice);
                lblModels1.setVisible(haveDevice);
                lblModels1.setText(currName);
                lblConnected.setVisible(haveDevice);
                lblConnected.setText(getString(R.string.bt_net_connected));

                btnNotConnected.setVisible(!haveDevice);
                if (haveDevice) {
                    if (!isConnected) {
                        lblConnected.setVisible(false);
                        btnReconnect.setVisible(true);
                    }
                } else {
                    if (isConnected) {
                        lblConnected.setVisible(true);
                        btnReconnect.setVisible(false);
                    }
                }
                // The row being connected shows the animated text and is disabled so a second
                // connect request cannot be sent from it.
                if (connectingIndex == groupIndex) {
                    btnReconnect.setEnabled(false);
                    btnReconnect.setText(connecttingStr);
                } else {
                    btnReconnect.setEnabled(true);
                    btnReconnect.setText(getString(R.string.bt_net_reconnect));
                }
            } else if (groupIndex == 2) {
                // Group 2 widgets are stored in fields each time the row is bound and passed to
                // moveControl, which lays them out for the current state.
                imgBG4 = (HFImageWidget) CldModeUtils.findWidgetByName(layer,
                        "imgBG4");
                lblPacket2 = (HFLabelWidget) CldModeUtils.findWidgetByName(
                        layer, "lblPacket2");
                lbl3 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                        "lbl3");
                lbl4 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                        "lbl4");
                imgUpdate1 = (HFImageWidget) CldModeUtils.findWidgetByName(
                        layer, "imgUpdate1");
                btnBooking1 = (HFButtonWidget) CldModeUtils.findWidgetByName(
                        layer, "btnBooking1");
                btnSend = (HFButtonWidget) CldModeUtils.findWidgetByName(layer,
                        "btn2");
                ProgressBar2 = (HFProgressWidget) CldModeUtils
                        .findWidgetByName(layer, "ProgressBar2");
                // The package row appears only for a connected device whose name contains
                // "KLDC001" while state is not hidden; otherwise it is hidden and reduced to
                // height 1.
                if (isConnected) {
                    if (TextUtils.isEmpty(currName)
                            || !currName.contains("KLDC001") || state.equals(isHide)) {
                        layer.setVisible(false);
                        setControlHeight(layer, 1, 0);
                    } else {
                        layer.setVisible(true);
                        ((ImageView) imgBG4.getObject()).setImageDrawable(null);
                        // Resets the row height from the layer bound before moveControl subtracts
                        // the heights of the widgets each state hides.
                        setControlHeight(layer, layer.getBound().getHeight(), 0);
                        moveControl(state, imgBG4, lblPacket2, lbl3, lbl4,
                                imgUpdate1, btnBooking1, btnSend, ProgressBar2,
                                layer, currName);
                        CldModeUtils.setCornerListItem(2,
                                (ImageView) imgBG4.getObject(), true);
                        CldModeUtils.setCornerListItem(2, layer, true);
                    }

                } else {
                    layer.setVisible(false);
                    setControlHeight(layer, 1, 0);
                }
            } else if (groupIndex == 3) {
                // Group 3 holds the discovery spinner: the rotate animation runs while playLoading
                // is true, and is cleared and hidden otherwise.
                final HFImageWidget imgLoad = (HFImageWidget) CldModeUtils
                        .findWidgetByName(layer, "imgLoad");
                if (imgLoad != null) {
                    if (playLoading) {
                        imgLoad.setVisible(true);
                        Animation animation = AnimationUtils.loadAnimation(
                                getContext(), R.anim.rotate);
                        imgLoad.getObject().setAnimation(animation);
                    } else {
                        imgLoad.getObject().clearAnimation();
                        imgLoad.setVisible(false);
                    }
                }
            } else {
                // Same range check as the group click listener: group index g maps to deviceList
                // entry g - 4, so with 2 devices groups 4 and 5 are device rows.
                if (groupIndex > 3 && groupIndex < deviceList.size() + 4) {
                    final CldBluetoothDevice device = deviceList
                            .get(groupIndex - 4);
                    if (device != null) {
                        layer.setVisible(true);
                        HFLabelWidget lblModels = (HFLabelWidget) CldModeUtils
                                .findWidgetByName(layer, "lblModels");
                        HFButtonWidget btnConnection = (HFButtonWidget) CldModeUtils
                                .findWidgetByName(layer, "btnConnection");
                        String deviceName = device.getDeviceName();
                        // A device with no name is shown by its address instead.
                        if (TextUtils.isEmpty(deviceName)) {
                            deviceName = device.getDeviceAddress();
                        }
                        if (!TextUtils.isEmpty(deviceName) && lblModels != null) {
                            lblModels.setText(deviceName);
                        }
                        if (btnConnection != null) {
                            btnConnection
                                    .setOnClickListener(new android.view.View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (device != null) {
                                                // Clicking the connect button goes through
                                                // clickItem, which first moves any connected device
                                                // back into the list.
                                                clickItem(groupIndex, device);
                                            }

                                        }
                                    });
                            if (connectingIndex == groupIndex) {
                                btnConnection.setEnabled(false);
                                btnConnection.setText(connecttingStr);
                            } else {
                                btnConnection.setEnabled(true);
                                btnConnection
                                        .setText(getString(R.string.bt_net_connect));
                            }
                        }
                    } else {
                        layer.setVisible(false);
                    }
                }
            }
            return v;
        }

        @Override
        public View getChildData(int paramInt1, int paramInt2, View paramView) {
            return null;
        }
    }

    /**
     * Shown when the phone is not on the device's hotspot. The dialog names currName as the
     * hotspot to join and has one acknowledge button.
     */
    private void onConnectWifiFail() {
        String msg = "请打开系统设置中“无线局域网”," + "连接“" + currName + "”热点" + ", "
                + "密码:“1234567890”";
        CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(),
                "未连接" + c730Name + "热点", msg, "知道了", "", new PromptDialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSure() {
                    }
                });
    }

    /**
     * Hides the send layer, shows a success toast and sets state to sent. Argument 1 refreshes the
     * large pager and any other value refreshes the list.
     */
    private void sendSucceed(int what) {
        CldBlueToothDialog.canclePromptDialog();
        getLayer(WIDGET_ID_LAY_SEND).setVisible(false);
        CldModeUtils.showToast("发送成功");
        state = SEND_DATA_SUCCEED;
        if (what == 1) {
            PageControl1.notifyDataChanged();
        } else {
            listView.notifyDataChanged();
        }
    }

    /**
     * 更新地图数据
     */
    private void updateJvData() {
        // Gets the activity from the mode currently on top rather than from this fragment, and
        // posts the dialog with runOnUiThread so it can be called from any thread.
        HFModeFragment fragment = (HFModeFragment) HFModesManager
                .getCurrentMode();
        final Activity activity = fragment.getActivity();
        final Context context = fragment.getContext();
        final String updateContent = "为保证下载速度，更新" + c730Name + "数据时"
                + getString(R.string.bluetooth_data_update_data);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CldPromptDialog.createPromptDialog(context, "", updateContent,
                        "继续更新", "以后再说", new PromptDialogListener() {
                            @Override
                            public void onSure() {
                                CldPromptDialog.canclePromptDialog();
                                // A package size learned since the last start makes the service
                                // clear its saved download state before the new task starts.
                                if (isANewDownload) {
                                    jvDownloadService.resetJvStatus();
                                    isANewDownload = false;
                                }
                                // The offline map download is stopped before the package task
                                // starts, so the two downloads do not run at once.
                                CldMapmgrUtil.stopOffMapDownLoad(false);
                                jvDownloadService.startJvDLTask(handler);
                            }

                            @Override
                            public void onCancel() {
                                CldPromptDialog.canclePromptDialog();
                            }
                        });
            }
        });
    }

    /**
     * Closes any open prompt and, on the UI thread, shows a failure dialog whose message is styled
     * dark grey at 1.1x size over its whole length.
     */
    private void sendDataFail() {
        CldPromptDialog.canclePromptDialog();
        HFModeFragment fragment = (HFModeFragment) HFModesManager
                .getCurrentMode();
        Activity activity = fragment.getActivity();
        final Context context = fragment.getContext();
        final Resources res = fragment.getContext().getResources();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dataSend = res
                        .getString(R.string.bluetooth_data_send_name);
                String failure = res
                        .getString(R.string.bluetooth_data_send_failure_name);
                String text = dataSend + c730Name + failure;
                SpannableString msp = new SpannableString(text);
                msp.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")),
                        0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                msp.setSpan(new RelativeSizeSpan(1.1f), 0, text.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                CldPromptDialog.createPromptDialog(context, msp, null, "重新发送",
                        "知道了", true, new PromptDialogListener() {
                            @Override
                            public void onSure() {
                                CldPromptDialog.canclePromptDialog();
                                // Resend runs sendData again, which checks the Bluetooth and Wi-Fi
                                // connection again before uploading.
                                sendData();

                            }

                            @Override
                            public void onCancel() {
                                // The send layer stays hidden when the user dismisses the failure
                                // dialog.
                                getLayer(WIDGET_ID_LAY_SEND).setVisible(false);
                            }
                        });
            }
        });
    }

    @Override
    protected boolean onInit() {
        initData();
        initLayers();
        initControls();
        initList(btState);
        // Tells CldRedApi to show the package item while this screen is open.
        CldRedApi.getInstance().setShowJv(true);
        return super.onInit();
    }

    /**
     * Null-safe wrapper that compares by address.
     */
    private boolean isContainDevice(CldBluetoothDevice device,
            boolean isContainConnect) {
        if (device == null) {
            return false;
        }
        return isContainDevice(device.getDeviceAddress(), isContainConnect);
    }

    /**
     * Matches by address only. With isContainConnect true the connected device counts as well as
     * deviceList; an empty or null address matches nothing.
     */
    private boolean isContainDevice(String address, boolean isContainConnect) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        if (isContainConnect && mConnectDevice != null
                && address.equals(mConnectDevice.getDeviceAddress())) {
            return true;
        }
        for (CldBluetoothDevice d : deviceList) {
            if (d != null && address.equals(d.getDeviceAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回设备在列表中的位置，未找到时返回-1
     */
    private int contains(List<CldBluetoothDevice> list, CldBluetoothDevice obj) {
        if (list == null || obj == null) {
            return -1;
        }
        try {
            int i = -1;
            for (CldBluetoothDevice o : list) {
                i++;
                if (o.getDeviceAddress().equals(obj.getDeviceAddress())) {
                    return i;
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    /**
     * Turns an address into the list group index for the connecting animation: 1 for the connected
     * device, i + 4 for deviceList entry i, -1 when not found. For example, entry 2 gives group 6.
     */
    private int getDeviceIndex(String address) {
        if (mConnectDevice != null
                && mConnectDevice.getDeviceAddress().equals(address)) {
            return 1;
        } else {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getDeviceAddress().equals(address)) {
                    return i + 4;
                }
            }
        }
        return -1;
    }

    /**
     * 蓝牙连接数据统计
     */
    private void statisticBlueToothConected(int type) {
        switch (type) {
        case 0:
            CldNvStatistics.onEvent("eMore_MULTI_CONECT",
                    "eMore_MULTI_CONECT_C550");
            break;
        case 1:
            CldNvStatistics.onEvent("eMore_MULTI_CONECT",
                    "eMore_MULTI_CONECT_K380");
            break;
        case 2:
            CldNvStatistics.onEvent("eMore_MULTI_CONECT",
                    "eMore_MULTI_CONECT_NW202");
            break;
        }
    }

    /**
     * Device family of the last connection: 0 for "KLDC001" names, 1 for "K380", 2 for any other.
     * setBluetoothSmallViewPager uses it to pick the single page's image.
     */
    private int  connectedDevIndex = 0;
    /**
     * Records a newly connected device: it picks the pager page, locks the pager to one page,
     * marks the screen connected, takes the device out of deviceList and rebuilds the list
     * mapping.
     */
    private void connetedDevice(CldBluetoothDevice device) {
        synchronized (this) {
            if (device == null || device.getDeviceName() == null) {
                return;
            }
            mConnectDevice = device;
            // Name substrings are checked in order, so a name containing both "KLDC001" and "K380"
            // is treated as family 0.
            if (mConnectDevice.getDeviceName().contains("KLDC001")) {
                viewPager.setCurrentItem(0);
                connectedDevIndex = 0;
            } else if (mConnectDevice.getDeviceName().contains("K380")) {
                viewPager.setCurrentItem(1);
                connectedDevIndex = 1;
            } else {
                viewPager.setCurrentItem(2);
                connectedDevIndex = 2;
            }

            // mReceiver calls this before setConnect(true), so the statistic is recorded only when
            // the connected flag was still off.
            if (!CldBluetoothApi.isConnect()) {
                statisticBlueToothConected(connectedDevIndex);
            }
            forBidSlideHidePageImg(true);
            isConnected = true;
            int index = 0;
            // Removes the device from the discovered list so it appears once, in group 1, and not
            // also as a device row.
            for (; index < deviceList.size(); ++index) {
                if (deviceList.get(index).getDeviceAddress()
                        .equals(device.getDeviceAddress())) {
                    break;
                }
            }
            if (index < deviceList.size()) {
                deviceList.remove(index);
            }

            String name = mConnectDevice.getDeviceName();
            currName = name;
            if (!TextUtils.isEmpty(name)) {
                CldBluetoothApi.setCurrDeviceName(currName);
            } 
            updateListMapping();
        }
    }

    /**
     * When true the small pager reports one page and the page indicators are hidden; set on
     * connect and cleared on connect failure, disconnect or the start button.
     */
    private boolean isForBidSlide = false;

    /**
     * Hides or shows the three small-pager indicators and rebuilds the pager so getCount sees the
     * new isForBidSlide value.
     */
    private void forBidSlideHidePageImg(boolean isForbid) {
        isForBidSlide = isForbid;
        if (isForbid) {
            imgTurnPage1.setVisible(false);
            imgTurnPage2.setVisible(false);
            imgTurnPage3.setVisible(false);
        } else {
            imgTurnPage1.setVisible(true);
            imgTurnPage2.setVisible(true);
            imgTurnPage3.setVisible(true);
        }
        viewPager.notifyDataChanged();
    }

    /**
     * Sets up shared state before any widget exists: it enables discovery, asks for paired
     * devices, binds the download service, reads the Bluetooth state, registers the receiver,
     * restores the package status and creates handler.
     */
    private void initData() {

        Intent intent;

        CldBluetoothApi.enableDiscovery(true);

        // 请求已配对的设备列表
        intent = new Intent("cld.bluetooth.connectAction");
        intent.putExtra("type", 1010);
        getActivity().sendBroadcast(intent);

        // Binding is asynchronous; jvDownloadService is filled in by serviceConnection once the
        // service connects.
        Intent jvdService = new Intent(getActivity(), CldJVDownloadService.class);
        getApplication().bindService(jvdService, serviceConnection,
                Context.BIND_AUTO_CREATE);

        btState = CldBluetoothApi.getBltState();
        CldLog.i(TAG, "conState" + btState + "-isCon-"
                + CldBluetoothApi.isConnect());

        // Created before the receiver is registered, because device broadcasts write into this
        // list.
        deviceList = new ArrayList<CldBluetoothDevice>();

        // A single receiver covers Bluetooth service events, adapter on/off changes, download
        // events and device hotspot and connection results.
        IntentFilter filter = new IntentFilter(
                "cld.bluetooth.connectAction");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ACTION_JV_DOWNLOAD);
        filter.addAction("action.hud.wifi.open");
        filter.addAction("action.hud.conn.res");
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, filter);
        }

        // The last known package size is restored so labels can show it before the device reports
        // again.
        jVDataSize = CldBluetoothUtil.getDLJvSize();
        jVDataSizeStr = CldDataFromat.bytesToString(jVDataSize);
        // Runs before initControls, so its refreshJvStatus call reaches refreshList while listView
        // and PageControl1 are still null; refreshList checks for that.
        setInitJVStatus();
        // Main-thread callback for UI updates coming from broadcasts, service tasks and other
        // threads. Every branch returns true, marking the message as handled.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_UPDATE_CONNECTTING:
                    // Dot animation: arg1 cycles 0, 1, 2 through (arg1 + 1) % 3. At 0 the text
                    // restarts with one dot; otherwise a dot is added, giving one, two, three
                    // dots, then one again, every 300 ms until the messages are removed.
                    if (msg.arg1 == 0) {
                        connecttingStr = getString(R.string.bt_net_connecting)
                                + ".";
                    } else {
                        connecttingStr += ".";
                    }
                    listView.notifyDataChanged();
                    Message mMsg = handler.obtainMessage(
                            MSG_UPDATE_CONNECTTING, (msg.arg1 + 1) % 3, 0);
                    handler.sendMessageDelayed(mMsg, 300);
                    break;
                case MSG_START_BT:
                    openBTService();
                    break;
                case 2010:
                    CldProgress.cancelProgress();
                    break;
                case 2011:
                    Intent nintent = new Intent("cld.bluetooth.jv.update");
                    nintent.putExtra("jv_update", 0);
                    getContext().sendBroadcast(nintent);
                    break;
                case MSG_DOWNLOAD_START:
                    isHudJVUpdating = true;
                    isHudJVDownloading = true;
                    // A start only changes state when the package was already in the update or
                    // downloading state, so it does not replace hidden, downloaded or sent.
                    if (state.equals(ISUPDATE) || state.equals(BEING_UPDATE)) {
                        refreshJvStatus(CldBluetoothUtil.JV_STATUS_DOWNLOADING);
                    }
                    break;
                case MSG_DOWNLOAD_STOP:
                case MSG_DOWNLOAD_FAIL:
                    // Stop and fail both leave the update flag on and the download flag off, which
                    // the package row shows as a paused download with a start caption and red
                    // percentage.
                    isHudJVUpdating = true;
                    isHudJVDownloading = false;
                    if (state.equals(ISUPDATE) || state.equals(BEING_UPDATE)) {
                        refreshJvStatus(CldBluetoothUtil.JV_STATUS_DOWNLOADING);
                    }
                    break;
                case MSG_PROGRESS_UPDATE:
                    if (state.equals(ISUPDATE) || state.equals(BEING_UPDATE)) {
                        refreshJvStatus(CldBluetoothUtil.JV_STATUS_DOWNLOADING);
                    }
                    break;
                case MSG_DOWNLOAD_SUCCESS:
                    // On success both flags are cleared and state moves to downloaded, which shows
                    // the send button.
                    isHudJVUpdating = false;
                    isHudJVDownloading = false;
                    refreshJvStatus(CldBluetoothUtil.JV_STATUS_DOWNLOADED);
                    break;
                case MSG_SEND_DATA:
                    sendData();
                    break;
                case MSG_JV_MAXVIEWPAGE_DOWNLOAD_STATUS:
                    startOrStopJvDL();
                    break;
                case MSG_HOME_PAGE_SEND_DATA:
                    sendData();
                    break;
                case MSG_HOME_PAGE_UPDATE_DATA:
                    downloadJvData();
                    break;
                case MSG_GET_JVDATA_SIZE:
                    // arg1 is the size in bytes from getDLJvSize. A positive size is saved and
                    // marked as a new download, and state goes to update; 0, which getDLJvSize
                    // sends on a failed query, shows the package as newest.
                    jVDataSizeStr = CldDataFromat.bytesToString(msg.arg1);
                    jVDataSize = msg.arg1;
                    if (jVDataSize > 0) {
                        isANewDownload = true;
                        CldBluetoothUtil.saveDLJvSize(jVDataSize);
                        refreshJvStatus(CldBluetoothUtil.JV_STATUS_UPDATE);
                    } else {
                        refreshJvStatus(CldBluetoothUtil.JV_STATUS_NEWEST);
                    }
                    break;
                case 2003:
                    // 上传进度
                    int progress = msg.getData().getInt("progress");
                    // The upload progress percent is read from the message bundle and shown in the
                    // send layer.
                    showUploadStatus(progress);
                    break;
                case 2004:
                    // 上传完成
                    Intent tintent = new Intent("cld.bluetooth.jv.update");
                    tintent.putExtra("jv_update", 1);
                    getContext().sendBroadcast(tintent);
                    refreshJvStatus(CldBluetoothUtil.JV_STATUS_UPLOADED);
                    isJvUploadOver = true;
                    sendSucceed(0);
                    break;
                case 2005:
                case 2006:
                    // 上传失败或中断
                    CldPromptDialog.canclePromptDialog();
                    getLayer(WIDGET_ID_LAY_SEND).setVisible(false);
                    // The resend dialog is skipped when the failure follows a cancel the user
                    // confirmed.
                    if (!isActiveCancel) {
                        sendDataFail();
                    }
                    break;
                case 2007:
                    // 开始上传，返回数据包大小
                    CldProgress.cancelProgress();
                    // The send layer shows from 0% with the reported size, which defaults to an
                    // empty string when absent.
                    uploadJvSize = msg.getData().getString("size", "");
                    getLayer(WIDGET_ID_LAY_SEND).setVisible(true);
                    showUploadStatus(0);
                    break;
                default:
                    break;
                }
                return true;
            }
        });

        // Automatic start only applies when Bluetooth is off and the intent asks for it; the 2000
        // ms delay lets onInit finish building the widgets first.
        if (!btState && getIntent().getBooleanExtra(AUTO_START, false)) {
            Message m = handler.obtainMessage(MSG_START_BT);
            handler.sendMessageDelayed(m, 2000);
        }

        // The service field is static, so a service bound by an earlier instance of this screen is
        // given the new handler at once.
        if (jvDownloadService != null) {
            jvDownloadService.init(handler);
        }
    }

    /**
     * 刷新界面列表
     */
    private void refreshList() {
        if (listView != null) {
            listView.notifyDataChanged();
        }
        if (PageControl1 != null) {
            PageControl1.notifyDataChanged();
        }
    }

    /**
     * Toggles the package download: stops a running task, otherwise goes through downloadJvData
     * with its storage and network checks. The state becomes downloading in both cases, so a
     * stopped task shows as paused.
     */
    private void startOrStopJvDL() {
        if (isHudJVDownloading) {
            jvDownloadService.stopJvDLTask();
            isHudJVDownloading = false;
        } else {
            downloadJvData();
        }
        state = BEING_UPDATE;
    }

    @Override
    protected boolean initControls() {

        // mListener is created here and later given to the buy buttons in viewPagerAdapter, so
        // initControls must run before any large-pager page is instantiated.
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm", mListener = new OnCtrlClickListener());
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        bindControl(WIDGET_ID_BTN_CANCEL_UPLOAD, "btnCancel", mListener);
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mListener, true, false);

        uploadProgressBar = (HFProgressWidget) CldModeUtils.findWidgetByName(
                this, "ProgressBar3");
        uploadContent = getLabel("lblContent");
        uploadProgr = getLabel("lblProgress");

        btnConfirm = getButton("btnConfirm");
        viewPager = (HFViewPagerWidget) findWidgetByName("pgecTips");

        PageControl1 = (HFViewPagerWidget) findWidgetByName("PageControl1");

        imgTurnPage1 = getImage("imgTurnPage1");
        imgTurnPage2 = getImage("imgTurnPage2");
        imgTurnPage3 = getImage("imgTurnPage3");
        imgTurnPage4 = getImage("imgTurnPage4");
        imgTurnPage5 = getImage("imgTurnPage5");
        imgTurnPage6 = getImage("imgTurnPage6");

        imgShadow = getImage("imgShadow");

        listView = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
                "lstList");
        // The scroll listener is added only when all of these widgets were found.
        if (listView != null && PageControl1 != null && viewPager != null && uploadProgressBar != null) {
            AbsListView lv = (ListView) listView
                    .getObject();
            lv.setOnScrollListener(new OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view,
                        int scrollState) {
                    CldLog.p("ListViewScrollListener 滚动监听  scrollState ="
                            + scrollState);
                    // State 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL: the shadow shows while the
                    // finger drags the list and hides when it flings or stops.
                    if (scrollState == 1) {
                        // touch scroll
                        imgShadow.setVisible(true);
                    } else {
                        imgShadow.setVisible(false);
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    CldLog.p("onScroll  firstVisibleItem ="
                            + firstVisibleItem + "--visibleItemCount ="
                            + visibleItemCount + "--lastItem ="
                            + (firstVisibleItem + visibleItemCount - 1)
                            + "-firstItem-" + firstVisibleItem);
                }
            });
        }
        return false;
    }

    /**
     * 获取地图数据具体信息
     */
    private void getDLJvSize() {
        TCHudManager.getInstance().getDLJvSize(CldHudUtil.getDownloadJvVer(),
                new TCHudManager.IGetJvSizeListener() {
                    @Override
                    public void onGetJvSize(int status, int jvSize) {
                        if (status == 0) {
                            handler.obtainMessage(MSG_GET_JVDATA_SIZE, jvSize, 0)
                                    .sendToTarget();
                        } else {
                            // A non-zero status is reported as size 0, which the handler shows as
                            // the newest state.
                            handler.obtainMessage(MSG_GET_JVDATA_SIZE, 0, 0)
                                    .sendToTarget();
                        }
                    }
                });
    }

    /**
     * 蓝牙未开启时显示的大页面。
     */
    private void setBluetoothMaxViewPager() {
        getLayer("layConfirm").setVisible(false);
        if (imgShadow != null) {
            imgShadow.setVisible(false);
        }

        if (PageControl1 == null) {
            return;
        }
        PageControl1.setAdapter(viewPagerAdapter);
        // Page 0 starts highlighted, matching the pager's first page.
        CldModeUtils.setWidgetDrawable(imgTurnPage4, 48451);

        PageControl1.getViewPager().setOnPageChangeListener(
                new OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int arg0) {
                        // Stored so showPage(-1) can return to this page later.
                        currentBluetoothPage = arg0;
                        CldModeUtils.setWidgetDrawable(imgTurnPage4,
                                (arg0 == 0) ? 48451 : 48450);
                        CldModeUtils.setWidgetDrawable(imgTurnPage5,
                                (arg0 == 1) ? 48451 : 48450);
                        CldModeUtils.setWidgetDrawable(imgTurnPage6,
                                (arg0 == 2) ? 48451 : 48450);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }

                });

    }

    /**
     * Adapter for the large pager. It looks up the page widgets into fields, so those fields hold
     * the widgets of the last page instantiated.
     */
    HFViewPagerAdapterWidget viewPagerAdapter = new HFViewPagerAdapterWidget() {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(View view, int position) {
            HFLayerWidget pageLayer = (HFLayerWidget) view;
            HFImageWidget pageImage = (HFImageWidget) CldModeUtils.findWidgetByName(pageLayer, "imgPage_");
            lblConfirm = (HFLabelWidget) CldModeUtils.findWidgetByName(pageLayer, "lblConfirm");
            lblPacket = (HFLabelWidget) CldModeUtils.findWidgetByName(pageLayer, "lblPacket");
            HFLabelWidget lblBuy1 = (HFLabelWidget) CldModeUtils.findWidgetByName(pageLayer, "lblBuy1");
            imgBG3 = (HFImageWidget) CldModeUtils.findWidgetByName(pageLayer, "imgBG3");
            imgUpdate = (HFImageWidget) CldModeUtils.findWidgetByName(pageLayer, "imgUpdate");
            btnBooking = (HFButtonWidget) CldModeUtils.findWidgetByName(pageLayer, "btnBooking");
            ProgressBar1 = (HFProgressWidget) CldModeUtils.findWidgetByName(pageLayer, "ProgressBar1");
            lbl1 = (HFLabelWidget) CldModeUtils.findWidgetByName(pageLayer, "lbl1");
            lbl2 = (HFLabelWidget) CldModeUtils.findWidgetByName(pageLayer, "lbl2");
            btn1 = (HFButtonWidget) CldModeUtils.findWidgetByName(pageLayer, "btn1");
            btnBuy = (HFButtonWidget) CldModeUtils.findWidgetByName(pageLayer, "btnBuy");
            HFLabelWidget lblBuy = (HFLabelWidget) CldModeUtils.findWidgetByName(pageLayer, "lblBuy");
            btnBuy1 = (HFButtonWidget) CldModeUtils.findWidgetByName(pageLayer, "btnBuy1");
            btnGoBuy = (HFButtonWidget) CldModeUtils.findWidgetByName(pageLayer, "btnGoBuy");
            // If any expected widget is missing from the page layout, the page is returned as it
            // is, without changes.
            if (lblConfirm == null || lblPacket == null || lblBuy1 == null
                    || imgBG3 == null || imgUpdate == null
                    || btnBooking == null || ProgressBar1 == null || lbl1 == null || lbl2 == null || btn1 == null
                    || btnBuy == null || lblBuy == null || btnBuy1 == null || btnGoBuy == null) {
                return view;
            }
            btnGoBuy.setVisible(false);
            // Both buy buttons get WIDGET_ID_BTN_BUY so OnCtrlClickListener opens the shop page
            // for either one.
            btnBuy.setId(WIDGET_ID_BTN_BUY);
            btnBuy1.setId(WIDGET_ID_BTN_BUY);
            btnBuy1.setOnClickListener(mListener);
            btnBuy.setOnClickListener(mListener);
            // Page 0 shows the shop links and the package area for the current state; pages 1 and
            // 2 hide the shop links and always lay out the package area as hidden.
            switch (position) {
            case 0:
                pageLayer.setVisible(true);
                isShowGoShopLay(true, lblBuy, lblBuy1, btnBuy, btnBuy1);
                lblConfirm.setText(getActivity().getResources().getString(R.string.bluetooth_C730));
                // The package label text is set here only when the package area is visible;
                // movePagerControl sets its final text for each state.
                if (!state.equals(isHide)) {
                    lblPacket.setText(naviDataName);
                }
                movePagerControl(pageLayer, state, imgBG3, lblPacket, imgUpdate,
                        btnBooking, ProgressBar1, lbl1, lbl2, btn1, btnBuy,
                        btnBuy1, lblBuy1, lblBuy);
                CldModeUtils.setWidgetDrawable(pageImage, 48410);
                break;
            case 1:
                isShowGoShopLay(false, lblBuy, lblBuy1, btnBuy, btnBuy1);
                movePagerControl(pageLayer, isHide, imgBG3, lblPacket,
                        imgUpdate, btnBooking, ProgressBar1, lbl1, lbl2, btn1,
                        btnBuy, btnBuy1, lblBuy1, lblBuy);
                CldModeUtils.setWidgetDrawable(pageImage, 48420);
                lblConfirm.setText(getActivity().getResources().getString(R.string.bluetooth_K380));
                break;
            case 2:
                isShowGoShopLay(false, lblBuy, lblBuy1, btnBuy, btnBuy1);
                movePagerControl(pageLayer, isHide, imgBG3, lblPacket,
                        imgUpdate, btnBooking, ProgressBar1, lbl1, lbl2, btn1,
                        btnBuy, btnBuy1, lblBuy1, lblBuy);
                CldModeUtils.setWidgetDrawable(pageImage, 48430);
                lblConfirm.setText(getActivity().getResources().getString(R.string.bluetooth_NW202));
                break;
            default:
                break;
            }

            return view;
        }
    };

    /**
     * With isShow true, shows both buy labels and buttons and hides the lblConfirm field; false
     * does the opposite. Returns without change if any argument is null.
     */
    private void isShowGoShopLay(boolean isShow, HFLabelWidget lble1,
            HFLabelWidget lbl2, HFButtonWidget btn1, HFButtonWidget btnBuy) {
        if (lble1 == null || lbl2 == null || btn1 == null || btnBuy == null) {
            return;
        }
        if (isShow) {
            lble1.setVisible(true);
            lbl2.setVisible(true);
            this.lblConfirm.setVisible(false);
            btn1.setVisible(true);
            btnBuy.setVisible(true);
        } else {
            lble1.setVisible(false);
            lbl2.setVisible(false);
            this.lblConfirm.setVisible(true);
            btn1.setVisible(false);
            btnBuy.setVisible(false);
        }
    }

    /**
     * Dispatches page and row clicks by view id: the update ids start a download and the data and
     * update-stop ids toggle it through startOrStopJvDL.
     */
    OnClickListener onclListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case WIDGET_ID_IS_UPDATE:
            case WIDGET_ID_BTN_UPDATE:
                downloadJvData();
                break;
            case WIDGET_ID_BTN_DATA:
            case WIDGET_ID_BTN_UPDATE_STOP:
                startOrStopJvDL();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 蓝牙开启时显示的小页面。
     */
    private void setBluetoothSmallViewPager() {

        getLayer("layConfirm").setVisible(true);
        imgShadow.setVisible(false);
        imgTurnPage1.setVisible(true);
        imgTurnPage2.setVisible(true);
        imgTurnPage3.setVisible(true);
        viewPager.setAdapter(new HFViewPagerAdapterWidget() {

            @Override
            public int getCount() {
                // One page while a device is connected, so the user cannot swipe to another device
                // family.
                if (isForBidSlide) {
                    return 1;
                }
                return 3;
            }

            @Override
            public Object instantiateItem(View view, int pos) {
                HFLayerWidget pageLayer = (HFLayerWidget) view;
                pageLayer.setVisible(true);
                // Each page gets its position as tag and id and shares onclListener, which
                // dispatches on that id.
                view.setTag(pos);
                view.setId(pos);
                view.setOnClickListener(onclListener);
                HFImageWidget pageImage = (HFImageWidget) pageLayer
                        .findWidgetByName("imgPage1");
                if (isForBidSlide) {
                    switch (connectedDevIndex) {
                    case 0:
                        CldModeUtils.setWidgetDrawable(pageImage, 48410);
                        break;
                    case 1:
                        CldModeUtils.setWidgetDrawable(pageImage, 48420);
                        break;
                    case 2:
                        CldModeUtils.setWidgetDrawable(pageImage, 48430);
                        break;
                    default:
                        break;
                    }

                } else {
                    CldModeUtils.setWidgetDrawable(pageImage, 48410);
                }
                return view;
            }
        });

        viewPager.getViewPager().setOnPageChangeListener(
                new OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int arg0) {
                        showPage(arg0);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
        // Starts on page 0 with its indicator highlighted.
        showPage(0);
    }

    /**
     * 下载地图数据
     */
    private void downloadJvData() {
        if (CldJvDownloadUtil.hasSize(getActivity(), jVDataSize)) {
            if (CldPhoneNet.isNetConnected()) {
                if (CldPhoneNet.isWifiConnected()) {
                    startJVDataDownload();
                } else {
                    CldPromptDialog.createPromptDialog(getContext(), null,
                            getString(R.string.map_consumption_traffic_tips),
                            getString(R.string.continue_item),
                            getString(R.string.cancel),
                            new PromptDialogListener() {
                                @Override
                                public void onSure() {
                                    startJVDataDownload();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            } else {
                Toast.makeText(getContext(), R.string.common_network_abnormal,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            storageLack();
        }
    }

    /**
     * 空间不足
     */
    private void storageLack() {
        CldPromptDialog.createPromptDialog(getContext(),
                getString(R.string.download_nofree_title),
                getString(R.string.download_nofree_msg),
                getString(R.string.sure), null, null);
    }

    /**
     * 开启数据同步
     */
    private void startJVDataDownload() {
        if (CldMapmgrUtil.isDownloadingMap()) {
            updateJvData();
        } else {
            if (jvDownloadService != null) {
                if (isANewDownload) {
                    jvDownloadService.resetJvStatus();
                    isANewDownload = false;
                }
                jvDownloadService.startJvDLTask(handler);
                state = BEING_UPDATE;
            }
            refreshList();
        }
    }

    /**
     * Writes the device name, size when known, and percentage into the send layer and moves its
     * progress bar.
     */
    private void showUploadStatus(int progress) {
        if (!TextUtils.isEmpty(uploadJvSize)) {
            uploadContent
                    .setText(c730Name + "导航数据包\t(" + uploadJvSize + ")");
        } else {
            uploadContent.setText(c730Name + "导航数据包");
        }
        uploadProgr.setText(progress + "%");
        uploadProgressBar.setProgress(progress);
    }

    /**
     * A negative position restores currentBluetoothPage; 0 and 1 select themselves, and any
     * position of 2 or more selects the third indicator.
     */
    public void showPage(int position) {
        if (position < 0) {
            setSmallViewPagerImg(currentBluetoothPage);
        } else if (position == 0) {
            setSmallViewPagerImg(position);
        } else if (position == 1) {
            setSmallViewPagerImg(position);
        } else {
            setSmallViewPagerImg(position);
        }
    }

    /**
     * 几页小的页面
     */
    private void setSmallViewPagerImg(int position) {
        if (position == 0) {
            CldModeUtils.setWidgetDrawable(imgTurnPage1, 43101);
            CldModeUtils.setWidgetDrawable(imgTurnPage2, 43100);
            CldModeUtils.setWidgetDrawable(imgTurnPage3, 43100);
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        } else if (position == 1) {
            CldModeUtils.setWidgetDrawable(imgTurnPage1, 43100);
            CldModeUtils.setWidgetDrawable(imgTurnPage2, 43101);
            CldModeUtils.setWidgetDrawable(imgTurnPage3, 43100);
            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }
        } else {
            CldModeUtils.setWidgetDrawable(imgTurnPage3, 43101);
            CldModeUtils.setWidgetDrawable(imgTurnPage1, 43100);
            CldModeUtils.setWidgetDrawable(imgTurnPage2, 43100);
            if (viewPager != null) {
                viewPager.setCurrentItem(2);
            }
        }
    }

    /**
     * Maps a package status constant to the state string used by the layout code, saves the status
     * for the next visit, and rebuilds both lists. Unknown values leave state unchanged but are
     * still saved.
     */
    private void refreshJvStatus(int status) {
        switch (status) {
        case CldBluetoothUtil.JV_STATUS_HIDE:
            state = isHide;
            break;
        case CldBluetoothUtil.JV_STATUS_UPDATE:
            state = ISUPDATE;
            // A new update starts its saved download progress at 0%.
            CldHudUtil.setLastJvDLProgress(0);
            break;
        case CldBluetoothUtil.JV_STATUS_DOWNLOADING:
            state = BEING_UPDATE;
            break;
        case CldBluetoothUtil.JV_STATUS_DOWNLOADED:
            state = DOWNLOAD_END;
            break;
        case CldBluetoothUtil.JV_STATUS_UPLOADING:
            state = SEND_DATA;
            break;
        case CldBluetoothUtil.JV_STATUS_UPLOADED:
            state = SEND_DATA_SUCCEED;
            break;
        case CldBluetoothUtil.JV_STATUS_NEWEST:
            state = ALREADY_NEWEST;
            break;
        default:
            break;
        }
        CldBluetoothUtil.saveJvStatus(status);
        refreshList();
    }

    /**
     * Rebuilds the screen for Bluetooth on or off: the pager type, the indicators, and
     * btnConfirm's id, caption and colour, which decide whether a click turns Bluetooth on or off.
     */
    private void initList(boolean open) {
        CldLog.i("initlist" + jVDataSizeStr);
        if (!open) {
            setBluetoothMaxViewPager();
            if (imgTurnPage4 != null) {
                imgTurnPage4.setVisible(true);
            }
            imgTurnPage5.setVisible(true);
            imgTurnPage6.setVisible(true);
            btnConfirm.setId(WIDGET_ID_BTN_CONFIRM);
            btnConfirm
                    .setText(getResources().getString(R.string.bt_start_bluetooth));
            ((Button) btnConfirm.getObject()).setTextColor(Color.parseColor(startBluetoothColor));
        } else {
            setBluetoothSmallViewPager();
            if (imgTurnPage4 != null) {
                imgTurnPage4.setVisible(false);
            }
            imgTurnPage5.setVisible(false);
            imgTurnPage6.setVisible(false);
            btnConfirm.setId(WIDGET_ID_BTN_STOP);
            btnConfirm.setText(getResources().getString(R.string.bt_stop_bluetooth));
            ((Button) btnConfirm.getObject()).setTextColor(Color.parseColor(stopBluetoothColor));
        }
        // The list and its loading spinner are shown only while Bluetooth is on.
        listView.setVisible(open);
        setLoadingAnim(open);
        if (open) {
            showPage(-1);
            // Device rows are cleared on turning on; fresh device lists arrive later through the
            // update broadcast.
            deviceList.clear();
            ListAdapter adapter = new ListAdapter();
            listView.setAdapter(adapter);
            listView.setOnGroupClickListener(new HFOnListGroupClickInterface() {
                @Override
                public void OnClick(HFBaseWidget arg0, HFLayerWidget arg1,
                        int groupIndex) {
                    // Taps outside the device rows (groups 0 to 3 and the last group) are ignored.
                    if (groupIndex > 3 && groupIndex < deviceList.size() + 4) {
                        final CldBluetoothDevice device = deviceList
                                .get(groupIndex - 4);
                        clickItem(groupIndex, device);
                    }
                }
            });
            updateListMapping();
        } else {
            if (viewPager != null) {
                // Turning off rebinds the page indicators to the small pager's current item.
                showPage(viewPager.getCurrentItem());
            }
        }
        refreshList();
    }

    /**
     * Stores the flag read by group 3 and rebuilds the list so the spinner starts or stops.
     */
    private void setLoadingAnim(boolean loading) {
        playLoading = loading;
        if (listView != null) {
            listView.notifyDataChanged();
        }
    }

    /**
     * Tells the list which layout each group uses: groups 0 to 3 use layouts 0 to 3, each device
     * row uses layout 4, and the last group uses layout 5. For 2 devices, len is 7 and the mapping
     * is 0,1,2,3,4,4,5; for no devices it is 0,1,2,3,5.
     */
    private void updateListMapping() {
        CldLog.d(TAG, "device size = " + deviceList.size());
        int len = deviceList.size() + 5;
        int[] mapping = new int[len];
        for (int i = 0; i < len; ++i) {
            if (i < 4) {
                mapping[i] = i;
            } else {
                if (i < len - 2) {
                    mapping[i] = 4;
                } else {
                    mapping[i] = i - len + 6;
                }
            }
        }
        listView.setGroupIndexsMapping(mapping);
        listView.notifyDataChanged();
    }

    @Override
    protected boolean onClose() {
        handler.removeMessages(MSG_UPDATE_CONNECTTING);
        CldBluetoothApi.enableDiscovery(false);
        getActivity().unregisterReceiver(mReceiver);
        TCHudManager.getInstance().destroy();
        if (jvDownloadService != null) {
            jvDownloadService.destroy();
        }
        getApplication().unbindService(serviceConnection);
        return super.onClose();
    }

    /**
     * Writes height into the row's AbsListView.LayoutParams, creating MATCH_PARENT params when the
     * row has none yet.
     */
    private void setControlHeight(HFLayerWidget layer, int height, int type) {
        if (type == 0) {
            LayoutParams lp = (LayoutParams) layer.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            }
            lp.height = height;
            layer.setLayoutParams(lp);
        } else {
            LayoutParams lp = (LayoutParams) layer.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            }
            lp.height = height;
            layer.setLayoutParams(lp);
        }
    }

    /**
     * Hides the small-pager indicators, moves the pager to the page chosen by the connected name,
     * and tells imageHandler to stop via MSG_STOP_SILENT.
     */
    private void bluetoothConSucceed() {
        imgTurnPage1.setVisible(false);
        imgTurnPage2.setVisible(false);
        imgTurnPage3.setVisible(false);
        if (!TextUtils.isEmpty(currName)) {
            if (currName.contains("NW202")) {
                viewPager.setCurrentItem(0);
            } else if (currName.contains("K380")) {
                viewPager.setCurrentItem(1);
            } else if (currName.contains("KLDC001")) {
                viewPager.setCurrentItem(2);
            }
        }
        imageHandler.sendEmptyMessage(ImageHandler.MSG_STOP_SILENT);
    }

    /**
     * Starts connecting to a tapped device. A currently connected device is first moved back into
     * deviceList (if not already there) and the screen marked disconnected, then the animation
     * starts and a connect request is broadcast.
     */
    private void clickItem(int index, CldBluetoothDevice device) {
        CldLog.i(TAG, "isConnected = " + isConnected + " isContainDevice = "
                + isContainDevice(device, false));

        if (isConnected) {
            if (!isContainDevice(this.mConnectDevice, false)) {
                deviceList.add(this.mConnectDevice);
            }
            mConnectDevice = null;
            isConnected = false;
            updateListMapping();
        }
        connectingIndex = index;
        handler.removeMessages(MSG_UPDATE_CONNECTTING);
        handler.obtainMessage(MSG_UPDATE_CONNECTTING, 0, 0).sendToTarget();

        // 请求直接连接所选设备
        Intent intent = new Intent("cld.bluetooth.connectAction");
        intent.putExtra("type", CldBluetoothApi.TYPE_CONNECT_DEVICE);
        intent.putExtra("BT_Device", device);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Records the new Bluetooth state and starts the service when turning on. Turning off also
     * stops HUD data callbacks and guide posting, turns voice playback back on and forgets the
     * connection, then the screen is rebuilt by initList.
     */
    private void toogleBT(boolean on) {
        CldLog.i(TAG, "toogleBT: " + on);
        this.btState = on;
        CldBluetoothApi.setBltState(on);
        if (on) {
            CldBluetoothApi.startBtService(getContext());
        } else {
            CldLog.i(TAG, "toogleBT:false ");
            TCHudManager.getInstance().unregisterHudDataCB();
            CldGuide.setPostHud(false);

            CldBluetoothApi.setConnect(false);
            CldNvSetting.setPlayVoice(true);

            connectingIndex = -1;
            mConnectDevice = null;
            isConnected = false;
        }
        initList(on);
    }

    /**
     * A null default adapter means the phone has no Bluetooth, which is reported with a toast
     * instead of turning on.
     */
    private void openBTService() {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            CldLog.d(TAG, "enable bt 0");
            toogleBT(true);
        } else {
            Toast.makeText(getActivity(), R.string.bt_net_device_unsupported,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives Bluetooth service, adapter, download and device broadcasts on the main thread and
     * updates the list, the state and the saved device settings.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cld.bluetooth.connectAction".equals(action)) {
                int type = intent.getIntExtra("type", -1);
                CldLog.i(TAG, "type = " + type);
                switch (type) {
                case CldBluetoothApi.TYPE_CONNECTTING_DEVICE:
                    // 自动连接中的设备
                    CldBluetoothDevice dev = intent.getParcelableExtra("BT_Device");
                    // Only devices already shown (listed or connected) get the connecting
                    // animation; getDeviceIndex picks their group.
                    if (isContainDevice(dev, true)) { 
                        connectingIndex = getDeviceIndex(dev.getDeviceAddress());
                        handler.removeMessages(MSG_UPDATE_CONNECTTING);
                        handler.obtainMessage(MSG_UPDATE_CONNECTTING, 0, 0).sendToTarget();
                    }

                    break;
                case CldBluetoothApi.TYPE_UPDATE_DEVICE:
                    // 设备列表更新
                    List<CldBluetoothDevice> devices = intent.getParcelableArrayListExtra("BT_DeviceList");
                    CldLog.d(TAG, "update device: " + devices.size());
                    deviceList.clear();
                    deviceList.addAll(devices);

                    int index = contains(deviceList, mConnectDevice);
                    if (-1 != index) {
                        deviceList.remove(index);
                    }
                    updateListMapping();
                    break;

                case CldBluetoothApi.TYPE_DEVICE_CONNECTED:
                    // 设备已连接
                    CldBluetoothDevice device = intent.getParcelableExtra("BT_Device");
                    if (device == null) {
                        return;
                    }
                    connectingIndex = -1;
                    // Reconnect counting and the animation stop come before connetedDevice, which
                    // reads the previous connected flag for statistics; the flag is set
                    // afterwards.
                    CldBluetoothApi.calReconnCount(device);
                    handler.removeMessages(MSG_UPDATE_CONNECTTING);

                    connetedDevice(device);
                    CldBluetoothApi.setConnect(true);
                    break;

                case CldBluetoothApi.TYPE_DEVICE_CONNECT_FAIL:
                    // 连接失败
                    isConnected = CldBluetoothApi.isConnect();
                    if (!isConnected) {
                        device = intent.getParcelableExtra("BT_Device");
                        if (device == null) {
                            return;
                        }
                        String addr = device.getDeviceAddress();

                        connectingIndex = -1;
                        handler.removeMessages(MSG_UPDATE_CONNECTTING);
                        listView.notifyDataChanged();
                        forBidSlideHidePageImg(false);
                        // The failure toast is shown only for a device this screen was displaying.
                        if (isContainDevice(addr, true)) {
                            Toast.makeText(getActivity(), R.string.bt_net_connect_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case CldBluetoothApi.TYPE_DEVICE_DISCONNECTED:
                    // 连接断开
                    device = intent.getParcelableExtra("BT_Device");
                    if (device == null) {
                        return;
                    }
                    CldBluetoothApi.setConnect(false);
                    String address = device.getDeviceAddress();
                    // The screen only drops its connection when the disconnected address matches
                    // the connected device.
                    if (isConnected && address.equals(mConnectDevice.getDeviceAddress())) {
                        isConnected = false;
                        listView.notifyDataChanged();
                        viewPager.setCurrentItem(0);
                    }
                    forBidSlideHidePageImg(false);
                    // A KLDC001 disconnect hides the package area until the device reports again.
                    if (device != null && !TextUtils.isEmpty(device.getDeviceName())
                            && device.getDeviceName().contains("KLDC001")) {
                        state = isHide;
                    }
                    break;
                case CldBluetoothApi.TYPE_START_DISCOVERY:
                    setLoadingAnim(true);
                    break;
                case CldBluetoothApi.TYPE_DISCOVERY_FINISHED:
                    setLoadingAnim(false);
                    break;
                default:
                    break;
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // This local state holds the adapter state and hides the package state field
                // inside this branch; turning the adapter off clears the connection flags and all
                // device rows.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    CldBluetoothApi.setConnect(false);
                    isConnected = false;
                    deviceList.clear();
                    updateListMapping();
                }
            } else if (action.equals(ACTION_JV_DOWNLOAD)) {
                // Download events become handler messages so the UI work runs in handleMessage;
                // code 1004 is handled like a failure.
                int downloadState = intent.getIntExtra("jv_download", -1);
                CldLog.i(TAG, "-ACTION_JV_DOWNLOAD-" + downloadState);
                switch (downloadState) {
                case CldBluetoothApi.TYPE_DOWNLOAD_START:
                    handler.sendEmptyMessage(MSG_DOWNLOAD_START);
                    break;
                case CldBluetoothApi.TYPE_DOWNLOAD_STOP:
                    handler.sendEmptyMessage(MSG_DOWNLOAD_STOP);
                    break;
                case CldBluetoothApi.TYPE_DOWNLOAD_SUCCESS:
                    handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
                    break;
                case CldBluetoothApi.TYPE_PROGRESS_UPDATE:
                    handler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
                    break;
                case 1004:
                    handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
                    break;
                default:
                    break;
                }
            } else if (action.equals("action.hud.wifi.open")) {
                // Saves the hotspot name, password, upload IP and port sent by the device;
                // sendData later uploads to this IP and port.
                TCHudDeviceInfo hudDevice = intent
                        .getParcelableExtra("hud_device");
                if (hudDevice == null) {
                    return;
                }
                String wifiSSID = hudDevice.getWifiSsid();
                String wifiPWD = hudDevice.getWifiPassword();
                String wifiIP = hudDevice.getUploadIp();
                int wifiPort = hudDevice.getUploadPort();
                CldHudUtil.saveWifiSsid(wifiSSID);
                CldHudUtil.saveWifiPassword(wifiPWD);
                CldHudUtil.saveUploadIp(wifiIP);
                CldHudUtil.saveUploadPort(wifiPort);
            } else if (action.equals("action.hud.conn.res")) {
                TCHudDeviceInfo hudDevInfo = intent
                        .getParcelableExtra("hud_device");
                if (hudDevInfo == null) {
                    return;
                }
                String deviceName = hudDevInfo.getName();
                String localJV = hudDevInfo.getJvLocal();
                int hudType = hudDevInfo.getType();
                CldHudUtil.saveDevName(deviceName);
                CldHudUtil.saveLocalJVVer(localJV);
                CldHudUtil.saveHudType(hudType);
                // The sticky connection result is removed once saved, so it is not delivered again
                // on the next receiver registration.
                context.removeStickyBroadcast(intent);
                onConnectedDevRes();
            }
        }
    };

    /**
     * Shared by both package layouts while downloading: it sets the size label, a start or stop
     * caption from isHudJVDownloading, and a red (paused) or green (running) percentage from the
     * last saved progress.
     */
    private void setDownloadUpdateState(HFLabelWidget lblPacket,
            HFButtonWidget btnBooking, HFLabelWidget lbl3,
            HFProgressWidget progressBar, String currName) {
        btnBooking.setVisible(true);
        progressBar.setVisible(true);
        if (!TextUtils.isEmpty(jVDataSizeStr)) {
            // For KLDC001 devices the label uses c730Name rather than the raw device name.
            if (currName.contains("KLDC001")) {
                lblPacket.setText(c730Name + naviDataName + " (" + jVDataSizeStr
                        + ")");
            } else {
                lblPacket.setText(currName + naviDataName + " (" + jVDataSizeStr
                        + ")");
            }
        } else {
            lblPacket.setText(currName + naviDataName);
        }
        btnBooking.setText(isHudJVDownloading ? stopName : startName);
        // A negative saved progress leaves the percentage and bar as they were.
        if (CldHudUtil.getLastJvDLProgress() >= 0) {
            if (!isHudJVDownloading) {
                ((TextView) lbl3.getObject()).setTextColor(Color
                        .parseColor("#cc0000"));
            } else {
                ((TextView) lbl3.getObject()).setTextColor(Color
                        .parseColor("#00BE3A"));
            }
            lbl3.setText((int) CldHudUtil.getLastJvDLProgress() + "%");
            progressBar.setProgress((int) CldHudUtil.getLastJvDLProgress());
        }
    }

    /**
     * Places the update icon right after the end of the label text: left = label left + measured
     * text width. For example, a label at x 40 whose text measures 180.5 px puts the icon at x
     * 220.
     */
    private void refreshUpdatePosition(HFLabelWidget label, HFImageWidget img) {
        TextView textView = (TextView) label.getObject();
        float mTextWidth = textView.getPaint()
                .measureText(label.getText().toString());
        CldLog.i("mTextWidth" + mTextWidth + "lblpacket"
                + label.getText().toString());
        HFWidgetBound b1 = label.getBound();
        HFWidgetBound b2 = img.getBound();
        b2.setLeft((int) (b1.getLeft() + mTextWidth));
        img.setBound(b2);
    }

    /**
     * Lays out the list's package row for state. The background is short (scaled 100) for
     * downloading, update, sent and newest, and tall (scaled 200) for other states; each branch
     * sets visibility, text and click handling and shrinks the row by the widgets it hides.
     */
    private void moveControl(String state, HFImageWidget imgBG3,
            HFLabelWidget lblPacket, HFLabelWidget lbl3, HFLabelWidget lbl4,
            HFImageWidget imgUpdate, HFButtonWidget btnBooking,
            HFButtonWidget btnSend, HFProgressWidget progressBar,
            HFLayerWidget layer, final String currName) {
        HFWidgetBound bound = imgBG3.getBound();
        bound.setHeight((state.equals(BEING_UPDATE) || state.equals(ISUPDATE)
                || state.equals(SEND_DATA_SUCCEED) || state
                    .equals(ALREADY_NEWEST)) ? CldModeUtils.getScaleY(100)
                : CldModeUtils.getScaleY(200));
        imgBG3.setBound(bound);
        if (state.equals(BEING_UPDATE)) {
            imgUpdate.setVisible(false);
            lbl3.setVisible(true);
            lbl4.setVisible(false);
            lblPacket.setVisible(true);
            btnSend.setVisible(false);
            progressBar.setVisible(true);
            setDownloadUpdateState(lblPacket, btnBooking, lbl3, progressBar,
                    currName);

            // Only the send button's height is removed while downloading, as the progress bar
            // stays visible; for example a 300 px row with a 60 px button becomes 240 px.
            int height1 = btnSend.getBound().getHeight();
            int height2 = progressBar.getBound().getHeight();

            setControlHeight(layer,
                    (layer.getBound().getHeight() - height1),
                    0);
            // The row's id and onclListener make a tap anywhere on the row toggle the download, as
            // the pause button does.
            layer.setId(WIDGET_ID_BTN_DATA);
            layer.setOnClickListener(onclListener);
            btnBooking.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOrStopJvDL();
                }
            });
        } else if (state.equals(ISUPDATE)) {
            if (!TextUtils.isEmpty(jVDataSizeStr)) {
                lblPacket.setText(c730Name + naviDataName + " ("
                        + jVDataSizeStr + ")");

            } else {
                lblPacket.setText(currName + naviDataName);
            }
            imgUpdate.setVisible(true);
            btnBooking.setVisible(true);
            lbl3.setVisible(false);
            lblPacket.setVisible(true);
            lblPacket.setMultiLines(false);
            btnSend.setVisible(false);
            progressBar.setVisible(false);
            lbl4.setVisible(false);
            // In the update state both the send button and the progress bar are hidden, so both
            // heights are removed from the row.
            setControlHeight(
                    layer,
                    (layer.getBound().getHeight() - (btnSend.getBound()
                            .getHeight() + progressBar.getBound().getHeight())),
                    0);
            // With this id a tap on the row starts the download through onclListener.
            layer.setId(WIDGET_ID_IS_UPDATE);
            layer.setOnClickListener(onclListener);
            btnBooking.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadJvData();
                }
            });
            refreshUpdatePosition(lblPacket, imgUpdate);
        }

        else if (state.equals(ALREADY_NEWEST)) {
            if (currName.contains("KLDC001")) {
                lblPacket.setText(c730Name + naviDataName);
            } else {
                lblPacket.setText(currName + naviDataName);
            }
            lblPacket.setVisible(true);
            imgUpdate.setVisible(false);
            btnBooking.setVisible(false);
            progressBar.setVisible(false);
            lbl3.setVisible(false);
            lbl4.setVisible(true);
            lbl4.setText("已是最新");
            btnSend.setVisible(false);

            int height1 = btnSend.getBound().getHeight();
            int height2 = progressBar.getBound().getHeight();
            setControlHeight(layer,
                    (layer.getBound().getHeight() - (height1 + height2)), 0);
        } else if (state.equals(DOWNLOAD_END)) {
            if (!TextUtils.isEmpty(currName) && currName.contains("KLDC001")) {
                btnSend.setText("发送数据包至" + c730Name);
            } else {
                btnSend.setText("发送数据包至" + currName);
            }
            btnSend.setVisible(true);
            progressBar.setVisible(false);
            imgUpdate.setVisible(false);
            btnBooking.setVisible(false);

            if (!TextUtils.isEmpty(jVDataSizeStr)) {
                lblPacket.setText(c730Name + naviDataName + " ("
                        + jVDataSizeStr + ")");
            } else {
                lblPacket.setText(currName + naviDataName);
            }
            lbl4.setVisible(true);
            lbl4.setText("已下载");
            btnSend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(MSG_SEND_DATA);
                }
            });

        } else if (state.equals(SEND_DATA_SUCCEED)) {
            if (!TextUtils.isEmpty(jVDataSizeStr)) {
                lblPacket.setText(c730Name + naviDataName + " ("
                        + jVDataSizeStr + ")");
            } else {
                lblPacket.setText(currName + naviDataName);
            }
            imgUpdate.setVisible(false);
            btnBooking.setVisible(false);
            lbl3.setVisible(false);
            lbl4.setText("已发送");
            lbl4.setVisible(true);
            lblPacket.setVisible(true);
            btnSend.setVisible(false);
            progressBar.setVisible(false);
            int height1 = btnSend.getBound().getHeight();
            int height2 = progressBar.getBound().getHeight();
            setControlHeight(layer,
                    (layer.getBound().getHeight() - (height1 + height2)), 0);
        }
    }

    /**
     * 根据数据包状态调整大页面中的控件
     */
    private void movePagerControl(HFLayerWidget layer, String state,
            HFImageWidget imgBG3, HFLabelWidget lblPacket,
            HFImageWidget imgUpdate, HFButtonWidget btnBooking,
            HFProgressWidget progressBar, HFLabelWidget lbl1,
            HFLabelWidget lbl2, HFButtonWidget btn1, HFButtonWidget btnBuy,
            HFButtonWidget btnBuy1, HFLabelWidget lblBuy1, HFLabelWidget lblBuy) {
        if (layer == null || TextUtils.isEmpty(state) || imgBG3 == null
                || lblPacket == null || imgUpdate == null || btnBooking == null
                || progressBar == null || lbl1 == null || lbl2 == null
                || btn1 == null || btnBuy == null || btnBuy1 == null
                || lblBuy1 == null || lblBuy == null) {
            return;
        }
        HFWidgetBound bound = imgBG3.getBound();
        int top = bound.getTop();
        int height = (state.equals(BEING_UPDATE) || state.equals(ISUPDATE)
                || state.equals(SEND_DATA_SUCCEED) || state
                    .equals(ALREADY_NEWEST)) ? CldModeUtils.getScaleY(100)
                : CldModeUtils.getScaleY(200);
        bound.setHeight(height);
        imgBG3.setBound(bound);
        // 购买按钮位于背景图下方
        int buyTop = top + height + CldModeUtils.getScaleY(10);
        HFWidgetBound btnBuyBound = btnBuy1.getBound();
        btnBuyBound.setTop(buyTop);
        HFWidgetBound buyBound = lblBuy1.getBound();
        buyBound.setTop(buyTop);
        btnBuy1.setBound(btnBuyBound);
        lblBuy1.setBound(buyBound);
        if (state.equals(BEING_UPDATE)) {
            CldLog.i("-movepage-beingupdate");
            imgBG3.setVisible(true);
            progressBar.setVisible(true);
            btnBuy.setVisible(false);
            lblBuy.setVisible(false);
            imgUpdate.setVisible(false);
            lbl1.setVisible(true);
            lbl2.setVisible(false);
            lblPacket.setVisible(true);
            if (!TextUtils.isEmpty(jVDataSizeStr)) {
                lblPacket.setText(c730Name + naviDataName + " ("
                        + jVDataSizeStr + ")");
            } else {
                lblPacket.setText(c730Name + naviDataName);
            }
            lblPacket.getObject().invalidate();
            btn1.setVisible(false);
            // The large pager always shows c730Name as the device name, whatever device is
            // connected.
            setDownloadUpdateState(lblPacket, btnBooking, lbl1, progressBar,
                    c730Name);
            ((ImageView) imgBG3.getObject()).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(MSG_JV_MAXVIEWPAGE_DOWNLOAD_STATUS);
                }
            });
            btnBooking.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(MSG_JV_MAXVIEWPAGE_DOWNLOAD_STATUS);
                }
            });
        } else if (state.equals(ISUPDATE)) {
            imgBG3.setVisible(true);
            btnBuy.setVisible(false);
            lblBuy.setVisible(false);
            if (!TextUtils.isEmpty(jVDataSizeStr)) {
                lblPacket.setText(c730Name + naviDataName + " ("
                        + jVDataSizeStr + ")");
            } else {
                lblPacket.setText(c730Name + naviDataName);
            }
            btnBooking.setVisible(true);
            imgUpdate.setVisible(true);
            lbl1.setVisible(false);
            lbl2.setVisible(false);
            lblPacket.setVisible(true);
            lblPacket.setMultiLines(false);
            btn1.setVisible(false);
            progressBar.setVisible(false);
            ((ImageView) imgBG3.getObject()).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(MSG_HOME_PAGE_UPDATE_DATA);
                }
            });
            btnBooking.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(MSG_HOME_PAGE_UPDATE_DATA);
                }
            });
            refreshUpdatePosition(lblPacket, imgUpdate);
        } else if (state.equals(ALREADY_NEWEST)) {
            imgBG3.setVisible(true);
            btnBuy.setVisible(false);
            lblBuy.setVisible(false);
            lblPacket.setText(c730Name + naviDataName);
            lblPacket.setVisible(true);
            btnBooking.setVisible(false);
            imgUpdate.setVisible(false);
            lbl1.setVisible(false);
            lbl2.setVisible(true);
            lbl2.setText("已是最新");
            btn1.setVisible(false);
            progressBar.setVisible(false);
        } else if (state.equals(DOWNLOAD_END)) {
            imgBG3.setVisible(true);
            btnBuy.setVisible(false);
            btn1.setVisible(true);
            lbl1.setVisible(false);
            lblBuy.setVisible(false);
            progressBar.setVisible(false);
            imgUpdate.setVisible(false);
            btn1.setText("发送数据包至" + c730Name);
            if (!TextUtils.isEmpty(jVDataSizeStr)) {
                lblPacket.setText(c730Name + naviDataName + " ("
                        + jVDataSizeStr + ")");
            } else {
                lblPacket.setText(c730Name + naviDataName);
            }
            lblPacket.setVisible(true);
            btnBooking.setVisible(false);
            lbl2.setVisible(true);
            lbl2.setText("已下载");
            btn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(MSG_HOME_PAGE_SEND_DATA);
                }
            });
        } else if (state.equals(isHide)) {
            lblBuy1.setVisible(false);
            btnBuy1.setVisible(false);
            btn1.setVisible(false);
            imgUpdate.setVisible(false);
            lblPacket.setVisible(false);
            btnBooking.setVisible(false);
            lbl2.setVisible(false);
            lbl1.setVisible(false);
            imgBG3.setVisible(false);
            progressBar.setVisible(false);
        } else if (state.equals(SEND_DATA_SUCCEED)) {
            if (!TextUtils.isEmpty(jVDataSizeStr)) {
                lblPacket.setText(c730Name + naviDataName + " ("
                        + jVDataSizeStr + ")");
            } else {
                lblPacket.setText(c730Name + naviDataName);
            }
            imgBG3.setVisible(true);
            btnBuy.setVisible(false);
            lblBuy.setVisible(false);
            imgUpdate.setVisible(false);
            btnBooking.setVisible(false);
            lbl1.setVisible(false);
            lbl2.setVisible(true);
            lbl2.setText("已发送");
            lblPacket.setVisible(true);
            btn1.setVisible(false);
            progressBar.setVisible(false);
        }
    }

    /**
     * 关闭蓝牙。
     */
    private void stopBluetooth() {
        CldPromptDialog.createPromptDialog(getActivity(), -1,
                R.string.bt_net_close_confirm, R.string.prompt_dialog_sure,
                R.string.prompt_dialog_cancel, new PromptDialogListener() {
                    @Override
                    public void onSure() {
                        getLayer("layConfirm").setVisible(false);
                        imgTurnPage6.setVisible(false);
                        if (PageControl1 != null) {
                            PageControl1.setCurrentItem(smallViewpager);
                            PageControl1.notifyDataChanged();
                        }
                        if (viewPager != null) {
                            viewPager.setCurrentItem(0);
                            viewPager.notifyDataChanged();
                        }
                        toogleBT(false);
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_SEND, "laySend",
                false);
        return true;
    }

    /**
     * Restores the saved package status and the download flags from the last download status: 1 is
     * running, 2 paused, 3 marks a new download, and any other value clears both flags. Also
     * records that this screen has been entered.
     */
    private void setInitJVStatus() {
        int status = CldBluetoothUtil.getJvStatus();
        refreshJvStatus(status);
        int mapDLStatus = CldHudUtil.getLastJvDLStatus();
        if (mapDLStatus == 1) {
            isHudJVDownloading = true;
            isHudJVUpdating = true;
        } else if (mapDLStatus == 2) {
            isHudJVDownloading = false;
            isHudJVUpdating = true;
        } else if (mapDLStatus == 3) {
            isANewDownload = true;
            isHudJVUpdating = false;
        } else {
            isHudJVDownloading = false;
            isHudJVUpdating = false;
        }
        CldSetting.put("ENTER_C6", true);
    }

    /**
     * On connect, stores the service in the static field and starts an automatic download only on
     * Wi-Fi with no offline map download running.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            CldLog.d(TAG, "---onServiceDisconnected---");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CldLog.i("----onServiceConnected----"
                    + CldSetting.getBoolean("updateStateSwitch", false));
            jvDownloadService = ((CldJVDownloadService.LocalBinder) service)
                    .getService();
            if (CldPhoneNet.isWifiConnected()) {
                if (!CldMapmgrUtil.isDownloadingMap()) {
                    jvDownloadService.autoStartJvDLTask(handler);
                }
            }
        }
    };

    /**
     * Static so later instances see a service bound earlier; null until the first connection
     * arrives.
     */
    public static CldJVDownloadService jvDownloadService;
    private HFButtonWidget btnGoBuy;

    /**
     * C550连接后回调数据
     */
    private void onConnectedDevRes() {
        int status = CldHudUtil.getJvVerStatus();
        if (status == 0) {
            refreshJvStatus(CldBluetoothUtil.JV_STATUS_NEWEST);
            CldJvDownloadUtil.autoStopJvDownLoad();
        } else if (status == 1) {
            refreshJvStatus(CldBluetoothUtil.JV_STATUS_DOWNLOADING);
        } else if (status == 2) {
            if (jVDataSize == 0) {
                jVDataSize = CldHudUtil.getC730DirCdtSize();
                jVDataSizeStr = CldDataFromat.bytesToString(jVDataSize);
                CldBluetoothUtil.saveDLJvSize(jVDataSize);
            }
            refreshJvStatus(CldBluetoothUtil.JV_STATUS_DOWNLOADED);
        } else if (status == 3) {
            CldJvDownloadUtil.autoStopJvDownLoad();
            getDLJvSize();
        }
    }

    /**
     * Returns the SSID reported by WifiManager for the current connection.
     */
    private String getConnectWifiSsid() {
        Context mContext = getContext().getApplicationContext();
        WifiManager mWifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = mWifiManager.getConnectionInfo();
        return info.getSSID();
    }

    /**
     * Uploads the downloaded package when Bluetooth is connected and the phone is on a Wi-Fi
     * network whose name contains "KLDC001". On another network it broadcasts a Wi-Fi command and
     * shows the hotspot dialog; without Bluetooth it starts the service. Both lists are refreshed
     * in every case.
     */
    private void sendData() {
        if (CldBluetoothApi.isConnect()) {
            // Both upload flags are reset so the completion and failure messages of this new
            // upload are handled afresh.
            isJvUploadOver = false;
            isActiveCancel = false;
            String connectWifi = getConnectWifiSsid();
            if (!TextUtils.isEmpty(connectWifi) && connectWifi.contains("KLDC001")) {
                TCHudManager.getInstance().uploadJvData(handler, CldHudUtil.getUploadIp(), CldHudUtil.getUploadPort());
            } else {
                Intent intent = new Intent("cld.bluetooth.wificmd");
                getActivity().sendBroadcast(intent);
                onConnectWifiFail();
            }
        } else {
            CldModeUtils.showToast("未连接蓝牙，正在自动连接蓝牙");
            openBTService();
        }
        refreshList();
    }

    /**
     * Set on back-key down so the matching up returns from the mode; an up with no down on this
     * screen only resets it.
     */
    private boolean isClickBackDown = false;

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArg) {
        // 系统按键：按下为1，抬起为2
        if (eventArg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && eventArg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && eventArg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        } else if (eventArg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && eventArg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && eventArg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            if (isClickBackDown) {
                HFModesManager.returnMode();
            }
            isClickBackDown = false;
            return true;
        }
        return false;
    }

    /**
     * Holds this fragment through a WeakReference; bluetoothConSucceed sends it MSG_STOP_SILENT.
     */
    public ImageHandler imageHandler = new ImageHandler(
            new WeakReference<>(this));

    @Override
    protected String getModeName() {
        return "C6";
    }
}
