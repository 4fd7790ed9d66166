/*
 * Shows the upgrade options for an in-car unit as a list of two or three rows: the app package,
 * map data and, when enabled, project-specific data. Each row either sends data to the unit or
 * downloads it, depending on mFrom. onInit first runs initDatas. That method reads the intent
 * extras and resolves the device and app bean. It stores both in the CldPndCarMapDownloadMgr
 * singleton, starts background map-list downloads and, when mFrom is not 2, may group map info
 * behind a progress indicator. initControls then shapes the header from mFrom and attaches the
 * list adapter, whose getGroupData reads the same fields to pick labels and click targets.
 * Mode-activity messages and onReEnter update misHasMap, rerun the grouping path and refresh the
 * list.
 */
package com.belbetra.cm.ui.upgrade.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.carmap.mode.CldModeD3;
import com.belbetra.cm.misc.wifisync.CldCarASNBean;
import com.belbetra.cm.misc.wifisync.CldPndAppBean;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldPndCarDataMgr;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDownloadMgr;
import com.belbetra.cm.misc.wifisync.CldPndDeviceExtendBean;
import com.belbetra.cm.misc.wifisync.CldPndProjectDataBean;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeDataMgr;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldTask;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 车机升级选项页面
 */
public class CldModeI8 extends BaseHFModeFragment {
    /**
     * Bound to "btnLeft" in initControls; the click listener switches on this id to navigate back.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;

    /**
     * Header image whose drawable initControls sets according to mFrom.
     */
    private HFImageWidget mHFImageWidget;
    private HFLabelWidget mLblPrompt;
    private HFLabelWidget mLblPrompt1;
    private HFLabelWidget mLblPrompt2;
    private HFLabelWidget mLblTitle;
    /**
     * Created in initControls and registered as the widget click listener for this mode.
     */
    private HMIOnClickListener mLinstener = null;

    /**
     * Stays null when findWidgetByName finds no "listList"; message 2349 and onReEnter call
     * notifyDataChanged on it to redraw the row labels.
     */
    private HFExpandableListWidget mListView = null;
    /**
     * Read from the "devicename" extra only when mFrom is 2, and forwarded to CldModeI4 and
     * CldModeI41 when a row is clicked.
     */
    private String mDeviceName;

    /**
     * Set by message 2349 from the first element of CldPndCarDataMgr.getCanSendMapList(), false
     * when that returns null; when mFrom is not 2 it picks the "has data to send" label for row 1.
     */
    private boolean misHasMap = false;
    /**
     * Filled at the end of initDatas with the same key rule the adapter uses for row 1:
     * "devNo,appVer" for supPart 1 or 2, otherwise the device's verKey.
     */
    private CldPndUpCommonBean.CldPndUpRecordBean mUpRecordBean = null;
    /**
     * With mFrom 2 this is the entry at mIndex of the connected-device list; otherwise the
     * connected device, or the cached one when a mask is pending or nothing is connected.
     */
    private CldPndUpCommonBean.CldPndDeviceEnity mDevice = null;
    /**
     * App upgrade info looked up by the key "devNo,appVer"; getisHasUp decides row 0's label and
     * getNowCompatibleData drives the map-version range.
     */
    private CldPndAppBean mAppBean = null;
    /**
     * Per-device list settings: getSupportProjectData "1" adds the third row, and getUpdateType
     * "2" hides row 0 while "1" hides row 1. Row 2's drawing reloads this field.
     */
    private CldPndDeviceExtendBean mDeviceExtend = null;
    /**
     * Intent extra "from", defaulting to 0. The value 2 means the device was chosen by index from
     * the connected list, so back navigation uses returnMode. Any other value uses the connected
     * or cached device and returns to mode "M".
     */
    private int mFrom = 0;

    /**
     * Position in CldPndUpgradeDataMgr.getAllConnectedPnd(); only read when mFrom is 2, and it
     * must be a valid index into that list.
     */
    private int mIndex = 0;
    /**
     * From the "return_name" extra; getStringExtra yields null when the extra is absent, and
     * TextUtils.isEmpty treats null as empty, so the disconnect confirmation then returns to mode
     * "M".
     */
    private String mRetrunName = "";
    private int mFailCount = 0;

    private int mReRequest = 0;
    // 重发次数
    private int mReRequestLimt = 3;

    private int mReRequestWaitTimt = 5;

    /**
     * Bound to "btnSubmit"; hidden when mFrom is 2, otherwise its click opens the disconnect
     * confirmation.
     */
    private final int WIDGET_ID_BTN_RIGHT = 2;

    /**
     * Set on back-key down and cleared on back-key up, so a key-up only navigates when its
     * key-down was also received by this mode.
     */
    private boolean isClickBackDown = false;

    @Override
    protected boolean onInit() {
        // initDatas must come first because initControls and the adapter read mFrom, mDevice,
        // mAppBean and mDeviceExtend, which it sets.
        initDatas();
        initControls();
        // Runs after the controls exist; it may stack mode CldModeI7 on top of this one and clear
        // the WiFi sync mask flag.
        showToast();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        mLinstener = new HMIOnClickListener();
        this.setListener(mLinstener);
        this.setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_RIGHT, "btnSubmit");
        mHFImageWidget = getImage("imgPage_");
        mLblPrompt = getLabel("lblPrompt");
        mLblPrompt1 = getLabel("lblPrompt1");
        mLblPrompt2 = getLabel("lblPrompt2");
        mLblTitle = getLabel("lblTitle");
        // A device picked from the connected list shows its own name as the title, preferring the
        // online name, then the plain name, then a generic fallback text.
        if (mFrom == 2) {
            if (!TextUtils.isEmpty(mDevice.getOlDevName())) {
                // The "#online#" marker is stripped so only the device name remains in the title.
                mLblTitle.setText(mDevice.getOlDevName().replace("#online#", ""));
            } else if (!TextUtils.isEmpty(mDevice.getDevName())) {
                mLblTitle.setText(mDevice.getDevName());
            } else {
                mLblTitle.setText("车载设备终端");
            }
            getButton(WIDGET_ID_BTN_RIGHT).setVisible(false);
            mLblPrompt.setVisible(false);
            mLblPrompt1.setVisible(true);
            mLblPrompt2.setVisible(true);
            CldModeUtils.setWidgetDrawable(mHFImageWidget, 53530);
            if (mDevice != null) {
                // 设置本地版本号
                mLblPrompt1.setText(mDevice.getVerKey());
                // "##0.0" always prints at least one integer digit and exactly one decimal, e.g.
                // 0.25 becomes "0.2" or "0.3" by the formatter's half-even rounding.
                DecimalFormat df = new DecimalFormat("##0.0");
                // 空余空间大小
                String freeSize = df.format((float) mDevice.getFreeSize() / 1024 / 1024);
                // 总空间大小：已用加剩余
                String totalSize = df.format((float) (mDevice.getUsedSize() + mDevice.getFreeSize()) / 1024 / 1024);
                // Both sizes are divided by 1024 twice after a float cast, so fractions survive.
                // For example free 3145728 gives "3.0", and used 5242880 plus free 3145728 is
                // 8388608, giving "8.0". The label then reads "车机剩余空间 3.0GB / 总 8.0GB".
                mLblPrompt2.setText("车机剩余空间 " + freeSize + "GB / 总 " + totalSize + "GB");
            }
        } else {
            // Any mFrom other than 2 shows the fixed "车机升级" title, the single prompt label and the
            // disconnect button.
            mLblTitle.setText("车机升级");
            mLblPrompt.setVisible(true);
            mLblPrompt1.setVisible(false);
            mLblPrompt2.setVisible(false);
            getButton(WIDGET_ID_BTN_RIGHT).setVisible(true);
            CldModeUtils.setWidgetDrawable(mHFImageWidget, 53510);
        }
        // 创建列表申请属于自己的数据层
        mListView = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "listList");
        // 为列表控件设置一个适配器
        if (mListView != null) {
            // The adapter builds rows from the current field values each time the list is redrawn,
            // so later field changes show after notifyDataChanged.
            mListView.setAdapter(new HMIListViewAdapter());
        }
        // Saves the current window brightness in a static of CldPndUpgradeUtil for use elsewhere;
        // Android uses a negative value here when the window has no brightness override.
        getLightness();

        return true;
    }

    // 列表控件的适配器
    class HMIListViewAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        // 获取父项的个数
        @Override
        public int getGroupCount() {
            // Three rows only when support-project-data is exactly "1"; an empty, null or other
            // value such as "0" gives two rows, leaving out the project-data row.
            if (!TextUtils.isEmpty(mDeviceExtend.getSupportProjectData())) {
                if (mDeviceExtend.getSupportProjectData().equals("1")) {
                    return 3;
                } else {
                    return 2;
                }
            } else {
                return 2;
            }

        }

        // 获取子项的个数
        @Override
        public int getChildCount(int groupPosition) {
            // Rows have no children, so the list behaves as a flat list of groups.
            return 0;
        }

        // 获取父项样式
        @Override
        public View getGroupData(int groupPosition, View convertView) {
            // convertView must be a layer holding the labels lblName, lblNew and lblNameOne.
            // lblNameOne shows a plain title, while the lblName and lblNew pair shows a title with
            // a "new version" notice; each branch shows one form and hides the other.
            HFLayerWidget layerList = (HFLayerWidget) convertView;
            HFLabelWidget label1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layerList, "lblName");
            HFLabelWidget label2 = (HFLabelWidget) CldModeUtils.findWidgetByName(layerList, "lblNew");
            HFLabelWidget label3 = (HFLabelWidget) CldModeUtils.findWidgetByName(layerList, "lblNameOne");
            // Row 0 is the app package; its wording is "download" when mFrom is 2 and "send to the
            // unit" otherwise.
            if (groupPosition == 0) {
                // Without a pending upgrade only the plain title is shown; with one, the second
                // label adds "发现新版本" and the app version.
                if (mAppBean.getisHasUp() == false) {
                    if (mFrom == 2) {
                        label3.setText("下载车机程序安装包");
                    } else {
                        label3.setText("发送导航程序安装包到车机");
                    }
                    label3.setVisible(true);
                    label1.setVisible(false);
                    label2.setVisible(false);
                } else {
                    if (mFrom == 2) {
                        label1.setText("下载车机程序安装包");
                    } else {
                        label1.setText("发送导航程序安装包到车机");
                    }
                    label2.setText("发现新版本" + mAppBean.getAppVer());
                    label3.setVisible(false);
                    label1.setVisible(true);
                    label2.setVisible(true);
                }
                // The listener is replaced on every redraw. With mFrom 2 it forwards devicename,
                // index and from so CldModeI4 can locate the same device; otherwise it passes
                // from=3.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HFModesManager.getContext(), CldModeI4.class);
                        if (mFrom == 2) {
                            intent.putExtra("devicename", mDeviceName);
                            intent.putExtra("index", mIndex);
                            intent.putExtra("from", mFrom);
                        } else {
                            intent.putExtra("from", 3);
                        }
                        HFModesManager.createMode(intent);
                    }
                });
                // Update type "2" hides the app-package row through CldFeedbackUtils; an empty or
                // missing update type leaves it visible.
                if(mDeviceExtend != null){
                    if(!TextUtils.isEmpty(mDeviceExtend.getUpdateType())){
                        if(mDeviceExtend.getUpdateType().equals("2")){
                            CldFeedbackUtils.setListLayerUnVisible(layerList);
                       }
                    }
                }
            } else if (groupPosition == 1) {
                // Row 1 is map data. With mFrom 2 it compares the device's map version with the
                // newest compatible version from the upgrade record.
                if (mFrom == 2) {
                    CldPndUpCommonBean.CldPndUpRecordBean recordBean = null;
                    // Devices with supPart 1 or 2 keep their upgrade record under "devNo,appVer",
                    // others under their verKey, matching the lookup in initDatas.
                    if(mDevice.getSupPart() ==1 || mDevice.getSupPart() == 2){
                        recordBean = CldPndUpgradeUtil.findUpRecord(mDevice.getDevNo() + "," + mDevice.getAppVer());
                    }else{
                        recordBean = CldPndUpgradeUtil.findUpRecord(mDevice.getVerKey());
                    }
                    if (recordBean == null || TextUtils.isEmpty(recordBean.getCompatibleData())) {
                        label3.setText("下载地图数据包");
                        label3.setVisible(true);
                        label1.setVisible(false);
                        label2.setVisible(false);
                    } else {
                        if (!TextUtils.isEmpty(recordBean.getCompatibleData())) {
                            // The compatible data is a comma-separated list whose last entry is
                            // the newest. For "V1,V3" against device map "V2",
                            // "V3".compareTo("V2") is positive, so the new-data label shows. The
                            // ordering is String.compareTo's character-by-character order, not
                            // numeric.
                            String[] verArray = recordBean.getCompatibleData().split(",");
                            if (verArray != null) {

                                if (verArray[verArray.length - 1].compareTo(mDevice.getMapVer()) > 0) {
                                    label1.setText("下载车机地图数据包");
                                    label2.setText("发现新的数据版本");
                                    label3.setVisible(false);
                                    label1.setVisible(true);
                                    label2.setVisible(true);
                                } else {
                                    label3.setText("下载车机地图数据包");
                                    label3.setVisible(true);
                                    label1.setVisible(false);
                                    label2.setVisible(false);
                                }

                            }
                        }

                    }
                } else {
                    if (misHasMap) {
                        label1.setText("发送地图数据包到车机");
                        label2.setText("有可发送的数据");
                        label3.setVisible(false);
                        label1.setVisible(true);
                        label2.setVisible(true);
                    } else {
                        label3.setText("发送地图数据包到车机");
                        label3.setVisible(true);
                        label1.setVisible(false);
                        label2.setVisible(false);
                    }
                }
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mFrom == 2) {
                            // In the test configuration the map-download mode opens directly,
                            // without the return name and without any version check.
                            if (CldPndCarMapDownloadMgr.getInstance().istest) {
                                Intent intent = new Intent(HFModesManager.getContext(), CldModeD3.class);
                                HFModesManager.createMode(intent);
                            } else {
                                // The per-device ASN list is checked for the current car map
                                // version in upper case; initDatas stores that version
                                // lower-cased, hence the conversion.
                                CldCarASNBean asnBean = CldPndAppUpgradeUtil.getAsnBean(mDevice.getDevNo());
                                if (asnBean != null && !TextUtils.isEmpty(asnBean.getAsnList())
                                        && asnBean.getAsnList().contains(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion.toUpperCase())) {
                                    Intent intent = new Intent(HFModesManager.getContext(), CldModeD3.class);
                                    intent.putExtra("return_mode_name", "I8");
                                    HFModesManager.createMode(intent);
                                } else {
                                    // 地图小版本不被支持是否可直接下载,要做asn版本比较
                                    if (CldPhoneNet.isNetConnected()) {
                                        // A progress indicator covers the network request and is
                                        // cancelled first thing in the callback.
                                        CldProgress.showProgress(R.string.please_later);
                                        // The request is sent with the app's current compatible
                                        // range; the callback's version string is checked the same
                                        // way as the cached ASN list.
                                        CldPndUpgradeUtil.getAsnList(mDevice,mAppBean.getNowCompatibleData(), new CldPndUpgradeUtil.ICldGetAsnListener() {

                                            @Override
                                            public void OnGetResult(int resultType, String result, String version) {
                                                CldProgress.cancelProgress();
                                                boolean isPay = true;
                                                // Only result types 0 and 1 are treated as an
                                                // answer. Any other type leaves isPay true and falls
                                                // through to the payment handling.
                                                if (resultType == 0 || resultType ==1) {
                                                    if (!TextUtils.isEmpty(version)
                                                            && version.contains(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion.toUpperCase())) {
                                                        Intent intent = new Intent(HFModesManager.getContext(), CldModeD3.class);
                                                        intent.putExtra("return_mode_name", "I8");
                                                        HFModesManager.createMode(intent);
                                                        isPay = false;
                                                    } else {
                                                        isPay = true;
                                                    }
                                                }
                                                if (isPay) {

                                                    // When CldPndUpgradeUtil.mIsPay is set, only a toast
                                                    // says the activation code is not available yet.
                                                    // Otherwise a dialog reports the free-upgrade period
                                                    // is over; confirming it closes the dialog and opens
                                                    // the payment page for this device and app.
                                                    if (CldPndUpgradeUtil.mIsPay) {
                                                        Toast.makeText(HFModesManager.getContext(), "未获取到激活码，请稍后", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "",
                                                                "导航已过免费升级有效期\n请前往购买", "购买", "取消", new CldPromptDialog.PromptDialogListener() {

                                                                    @Override
                                                                    public void onSure() {
                                                                        CldPromptDialog.canclePromptDialog();
                                                                        CldPndUpgradeUtil.enterPayH5(mDevice, mAppBean);

                                                                    }

                                                                    @Override
                                                                    public void onCancel() {

                                                                    }
                                                                });
                                                    }
                                                }

                                            }
                                        });
                                    } else {
                                         CldModeUtils.showToast("网络不给力，请检查网络连接");
                                    }
                                }
                            }
                        } else {
                            // When sending from the phone instead of downloading, a click on the
                            // map row opens CldModeI6 with no extras.
                            Intent intent = new Intent(HFModesManager.getContext(), CldModeI6.class);
                            HFModesManager.createMode(intent);
                        }
                    }
                });
                // Update type "1" hides the map-data row, mirroring the "2" rule for row 0.
                if(mDeviceExtend != null){
                    if(!TextUtils.isEmpty(mDeviceExtend.getUpdateType())){
                        if(mDeviceExtend.getUpdateType().equals("1")){
                            CldFeedbackUtils.setListLayerUnVisible(layerList);
                       }
                    }
                }
            }else if(groupPosition ==2){
                // Row 2 is project data, looked up with the key "devNo,appVer" and then compared
                // against the device's installed project-data version.
                CldPndProjectDataBean projectDataBean = CldPndAppUpgradeUtil.getProjectDataBean(mDevice.getDevNo()+","+mDevice.getAppVer());
                if(!TextUtils.isEmpty(projectDataBean.getName())){
                    // The version is the name without its last four characters, e.g. "ABCD1234"
                    // yields "ABCD"; names must therefore be at least four characters long.
                    String projectDataVersion = projectDataBean.getName().substring(0, projectDataBean.getName().length()-4);
                    // mDeviceExtend is reloaded so the comparison uses the device's latest stored
                    // project-data version. The result is saved to the database through
                    // CldDbUtils, so hasNew persists between redraws.
                    mDeviceExtend = CldPndAppUpgradeUtil.getDeviceExtend(mDevice.getDevNo());
                    if(projectDataVersion.compareTo(mDeviceExtend.getProjectDataVersion())<=0){
                        projectDataBean.setHasNew(false);
                        CldDbUtils.save(projectDataBean);
                    }else{
                        projectDataBean.setHasNew(true);
                        CldDbUtils.save(projectDataBean);
                    }
                }else{
                    // An empty name marks the bean as having nothing new, but this case is not
                    // saved.
                    projectDataBean.setHasNew(false);
                }

                if(!projectDataBean.isHasNew()){
                    if (mFrom == 2) {
                        label3.setText("下载车机项目专属数据安装包");
                    } else {
                        label3.setText("发送项目专属数据包到车机");
                    }
                    label3.setVisible(true);
                    label1.setVisible(false);
                    label2.setVisible(false);
                } else {
                    if (mFrom == 2) {
                        label1.setText("下载车机项目专属数据安装包");
                    } else {
                        label1.setText("发送项目专属数据包到车机");
                    }
                    String version = projectDataBean.getName().substring(0, projectDataBean.getName().length()-4);
                    label2.setText("发现新版本" + version);
                    label3.setVisible(false);
                    label1.setVisible(true);
                    label2.setVisible(true);
                }
                // Mirrors row 0's click: CldModeI41 receives devicename, index and from for mFrom
                // 2, and from=3 otherwise.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HFModesManager.getContext(), CldModeI41.class);
                        if (mFrom == 2) {
                            intent.putExtra("devicename", mDeviceName);
                            intent.putExtra("index", mIndex);
                            intent.putExtra("from", mFrom);
                        } else {
                            intent.putExtra("from", 3);
                        }
                        HFModesManager.createMode(intent);
                    }
                });
            }
            return layerList;
        }

        // 获取子项样式
        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            // Never called with children, since getChildCount always returns 0.
            return null;
        }

    }

    /**
     * Handles the two bound buttons by widget id; any other id is ignored.
     */
    class HMIOnClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget control) {
            switch (control.getId()) {
            // With mFrom 2 the user goes back to the previous mode; otherwise straight to mode
            // "M".
            case WIDGET_ID_BTN_LEFT:
                if (mFrom == 2) {
                    HFModesManager.returnMode();
                } else {
                    HFModesManager.returnToMode("M");
                }
                break;

            // Disconnecting is confirmed first; on confirmation the WiFi sync server is stopped
            // before leaving this mode, and cancelling does nothing.
            case WIDGET_ID_BTN_RIGHT:
                // 创建提示断开对话框
                CldPromptDialog.createPromptDialog(HFModesManager.getContext(), -1, R.string.pnd_connection_break_content,
                        R.string.pnd_connection_break, R.string.pnd_stop_send_cancel, new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                // 点击确定的回调函数
                                // 释放wifi连接
                                CldWifiSync.stopServer();
                                // Without a return name the user lands on mode "M"; with one, on
                                // the previous mode.
                                if (TextUtils.isEmpty(mRetrunName)) {
                                    HFModesManager.returnToMode("M");
                                } else {
                                    HFModesManager.returnMode();
                                }
                            }

                            @Override
                            public void onCancel() {
                                // 点击取消的回调函数
                            }
                        });
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument e) {
        // Back-key down is consumed and only recorded, so navigation happens on key-up.
        if (e.eventType == HPWidgetEventType.eWidgetEventType_Key && e.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down && e.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        }
        if (e.eventType == HPWidgetEventType.eWidgetEventType_Key && e.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up && e.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // The soft keyboard is hidden before leaving so it does not stay over the next mode.
            // Navigation uses the same mFrom rule as the left button.
            if (isClickBackDown) {
                CldInputMethodHelper.hideSoftInput(getActivity());
                if (mFrom == 2) {
                    HFModesManager.returnMode();
                } else {
                    HFModesManager.returnToMode("M");
                }
            }
            isClickBackDown = false;
            return true;
        }
        // Events other than the back key are not consumed and pass on to other handlers.
        return false;
    }

    /**
     * Resolves the device for this screen and publishes it and its app bean into the
     * CldPndCarMapDownloadMgr singleton, where map-download code reads them. It then starts
     * background work and loads the device extension and upgrade record.
     */
    private void initDatas() {
        mFrom = getIntent().getIntExtra("from", 0);
        mRetrunName = getIntent().getStringExtra("return_name");
        if (mFrom == 2) {
            mIndex = getIntent().getIntExtra("index", 0);
            mDeviceName = getIntent().getStringExtra("devicename");
            // The index comes from the caller's list of connected units; an index outside that
            // list throws.
            mDevice = CldPndUpgradeDataMgr.getAllConnectedPnd().get(mIndex);
            CldPndCarMapDownloadMgr.getInstance().mDevice = mDevice;
            mAppBean = CldPndAppUpgradeUtil.getPndAppInfo(mDevice.getDevNo() + "," + mDevice.getAppVer());
            CldPndCarMapDownloadMgr.getInstance().mAppBean = mAppBean;
        } else {
            // While a mask is pending, the cached device is used instead of the live connection.
            if(CldWifiSync.getIsNeedMask()){
                mDevice = CldPndUpgradeUtil.getCacheDevice();
                CldPndCarMapDownloadMgr.getInstance().mDevice = mDevice;
                mAppBean = CldPndAppUpgradeUtil.getPndAppInfo(mDevice.getDevNo() + "," + mDevice.getAppVer());
                CldPndCarMapDownloadMgr.getInstance().mAppBean = mAppBean;
            }else{
                // 获取设备
                mDevice = CldPndUpgradeUtil.getConnectedDevice();
                // Falls back to the cached device when no unit is currently connected.
                if (mDevice == null) {
                    mDevice = CldPndUpgradeUtil.getCacheDevice();
                }
                CldPndCarMapDownloadMgr.getInstance().mDevice = mDevice;
                mAppBean = CldPndAppUpgradeUtil.getPndAppInfo(mDevice.getDevNo() + "," + mDevice.getAppVer());
                CldPndCarMapDownloadMgr.getInstance().mAppBean = mAppBean;
            }
        }
        String[] verArray = null;
        // 是一个区间的
        if (CldPndCarMapDownloadMgr.getInstance().mAppBean.getNowCompatibleData() != null) {
            verArray = CldPndCarMapDownloadMgr.getInstance().mAppBean.getNowCompatibleData().split(",");
        }
        // Without compatible data nothing is downloaded and the current map version stays
        // unchanged.
        if (verArray != null) {
            // 测试车型不用自动下载地图
            if (!CldPndCarMapDownloadMgr.getInstance().istest) {
                // 保存当前大版本
                CldPndCarMapDownloadMgr.getInstance().mCarMapVersion = verArray[verArray.length - 1].toLowerCase();
                // The full range string is kept next to the newest version taken from its last
                // entry, stored lower-case.
                CldPndCarMapDownloadMgr.getInstance().mVersionRange = CldPndCarMapDownloadMgr.getInstance().mAppBean.getNowCompatibleData();
                // 获取到地图数据列表并开启下载
                final String[] vers = verArray;
                    // Map-list downloads run off the UI thread so screen setup does not wait for
                    // them.
                    CldTask.execute(new Runnable() {
    
                        @Override
                        public void run() {
                            // Walks the range from the newest entry down to index 1, skipping
                            // index 0. For "a,b,c" it downloads "c" then "b", and a single-entry
                            // range downloads nothing.
                            for (int i = vers.length - 1; i > 0; i--) {
                                CldPndCarMapDownloadMgr.getInstance().downloadMDMAPLST(vers[i]);
                                // A 10 ms pause separates the download requests.
                                CldTask.sleep(10);
                            }
                        }
                    });                
            }

        }
        // 获取设备列表项配置信息
        mDeviceExtend = CldPndAppUpgradeUtil.getDeviceExtend(mDevice.getDevNo());
        // Shares the device extension with CldPndAppUpgradeUtil for use by other code.
        CldPndAppUpgradeUtil.setmDeviceExtendBean(mDeviceExtend);
        if (mFrom != 2) {
            if(!CldWifiSync.getIsNeedMask()){
                // For update types "2" and "0" the task list is rebuilt and, if element 7 holds
                // any map info, a loading indicator is shown while map info is grouped. Grouping
                // runs on a further task that waits 10 seconds and then cancels the indicator if
                // it is still showing on mode "I8". Message 2349 also cancels it, so whichever
                // comes first ends it. Other update types just cancel any indicator.
                CldTask.execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(mDeviceExtend.getUpdateType().equals("2") || mDeviceExtend.getUpdateType().equals("0")
                               ){
                            CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
                            Object[] lists = CldPndCarMapDownloadMgr.getInstance().getTaskList();
                            List listMapInfo = new ArrayList();
                            if(lists != null){
                                listMapInfo = (List) lists[7];
                            }
                            if(listMapInfo.size()>0){
                                CldProgress.showProgress(CldNaviUtil.getString(R.string.common_loading), new CldProgress.CldProgressListener() {
                                    
                                    @Override
                                    public void onCancel() {
                                        
                                    }
                                });
                                CldTask.execute(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        CldPndCarDataMgr.GroupMapInfo();
                                        CldTask.sleep(1000*10);
                                        HFModeWidget curMode = HFModesManager.getCurrentMode();
                                        if(CldProgress.isShowProgress() && curMode.getName().equals("I8")){
                                            CldProgress.cancelProgress();
                                        }
                                    }
                                });
                                
        
                            }                    
                        } else {
                            CldProgress.cancelProgress();
                        }
                    }
                });            
            }
  
        }
        // Uses the same supPart key rule as row 1 in the adapter.
        if(mDevice.getSupPart() == 1 || mDevice.getSupPart() == 2){
            mUpRecordBean = CldPndUpgradeUtil.findUpRecord(mDevice.getDevNo() + "," + mDevice.getAppVer());
        }else{
            mUpRecordBean = CldPndUpgradeUtil.findUpRecord(mDevice.getVerKey());
        }


    }

    /**
     * A pending mask shows mode CldModeI7 with type 4 and clears the flag, skipping both toasts.
     * Otherwise a connect toast takes priority over a disconnect toast. Showing the connect toast
     * also clears the disconnect flag, so only one toast appears.
     */
    private void showToast() {
        if(CldWifiSync.getIsNeedMask()){
            Intent intent = new Intent();
            intent.putExtra("type", 4);
            HFModesManager.addMode(intent, CldModeI7.class);
            CldWifiSync.setIsNeedMask(false);
            return;
        } 
        
        if (CldWifiSync.getNeedToastConnect()) {
            Toast.makeText(HFModesManager.getContext(), "车机升级连接成功", Toast.LENGTH_LONG).show();
            CldWifiSync.setNeedToastBreak(false);
            CldWifiSync.setNeedToastConnect(false);
        } else if (CldWifiSync.getNeedToastBreak()) {
            Toast.makeText(HFModesManager.getContext(), "车机升级异常断开", Toast.LENGTH_LONG).show();
            CldWifiSync.setNeedToastBreak(false);
        }

    }

    /**
     * Package-private and called from initControls; it must run after the activity window exists.
     */
    void getLightness() {
        CldPndUpgradeUtil.screenLight = getActivity().getWindow().getAttributes().screenBrightness;
    }

    /**
     * Reacts to messages posted to this mode's activity; unlisted codes are ignored.
     */
    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            // Opens the same CldModeI7 mode with type 4 that showToast uses for a pending mask.
            case 2346:
                // 接受车机连接的消息
                Intent intent = new Intent();
                intent.putExtra("type", 4);
                HFModesManager.addMode(intent, CldModeI7.class);
                break;

            case 2350:
                // 重新请求车机地图信息
                CldPndCarDataMgr.requestCarMapinfo();
                break;            
                
            // Ends the grouping indicator, reads whether any map data can be sent, and redraws the
            // list so row 1's label reflects it.
            case 2349:
                // 地图信息分组完成
                CldProgress.cancelProgress();
                Object[] lists = CldPndCarDataMgr.getCanSendMapList();
                if (lists != null) {
                    // Element 0 of the returned array must be a Boolean for this cast to succeed.
                    misHasMap = (Boolean) lists[0];
                }else{
                    misHasMap = false;
                }
                mListView.notifyDataChanged();  

                break;
             default:
                break;
            }
            
        }

    }

    @Override
    protected String getModeName() {
        // Name of the layout file this mode loads.
        return "I8.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean onReEnter() {
        // When a refresh is flagged, upgrade info for the device is re-checked; the empty callback
        // means the result is not used here.
        if(CldPndUpgradeUtil.mIsNeedRefresh){
            CldPndUpgradeUtil.checkPndUpInfo(mDevice, null, new CldPndUpgradeUtil.ICldGetAsnListener() {
                
                @Override
                public void OnGetResult(int resultType, String result, String version) {
                    
                }
            });
        }
        // Repeats initDatas' grouping path for update types "2" and "0", without clearing task
        // objects first, so returning to this mode refreshes map info.
        if(mFrom != 2){
            if(!CldWifiSync.getIsNeedMask()){
                CldTask.execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(mDeviceExtend.getUpdateType().equals("2") || mDeviceExtend.getUpdateType().equals("0")
                               ){
                            Object[] lists = CldPndCarMapDownloadMgr.getInstance().getTaskList();
                            List listMapInfo = new ArrayList();
                            if(lists != null){
                                listMapInfo = (List) lists[7];
                            }
                            if(listMapInfo.size()>0){
                                CldProgress.showProgress(CldNaviUtil.getString(R.string.common_loading), new CldProgress.CldProgressListener() {
                                    
                                    @Override
                                    public void onCancel() {
                                        
                                    }
                                });
                                CldTask.execute(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        CldPndCarDataMgr.GroupMapInfo();
                                        CldTask.sleep(1000*10);
                                        HFModeWidget curMode = HFModesManager.getCurrentMode();
                                        if(CldProgress.isShowProgress() && curMode.getName().equals("I8")){
                                            CldProgress.cancelProgress();
                                        }
                                    }
                                });
                                
        
                            }                    
                        } else {
                            CldProgress.cancelProgress();
                        }
                    }
                });
    
            }
  
        }
        // Redraws all rows so labels pick up state changed while another mode was on top.
        mListView.notifyDataChanged();
        return super.onReEnter();

    }



}
