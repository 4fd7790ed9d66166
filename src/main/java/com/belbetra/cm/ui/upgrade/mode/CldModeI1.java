/*
 * Shows a screen listing in-car devices and the data packages each can download, and lets the user
 * start, pause, update or delete those downloads through a bound download service. Data flows from
 * the intent's from value into devList. refreshPndList then builds mPndInfosMap from each device's
 * upgrade records, sorts the devices and hands them to refreshLV, which flattens them into
 * mixDataList plus a parallel mapIndex array; the list adapter reads mapIndex to pick each row's
 * layout. Refreshes go through UIHandler message 100, which is posted by the service connection,
 * the PND_DOWNLOAD_UPDATE local broadcast, update-check callbacks and re-entry. Every touch or
 * click restarts a one-minute timer that dims the window when it fires.
 */
package com.belbetra.cm.ui.upgrade.mode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.hud.misc.CldJvDownloadUtil;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDownloadMgr;
import com.belbetra.cm.misc.wifisync.CldPndDataDLService;
import com.belbetra.cm.misc.wifisync.CldPndDataDLTask;
import com.belbetra.cm.misc.wifisync.CldPndDataDLUtil;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndDeviceEnity;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndUpRecordBean;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeDataMgr;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.mapmgr.mode.CldModeD1;
import com.belbetra.cm.ui.mapmgr.mode.CldModeD2;
import com.belbetra.cm.ui.mapmgr.util.CldDownloadStatusUtil;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.pub.bean.CldKpndUpdateInfo;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CldModeI1 extends BaseHFModeFragment {
    /**
     * Widget ids are local keys passed to bindControl and bindLayer, and the click listener
     * switches on them, so each value must stay unique among these eleven.
     */
    private final int  WIDGET_ID_BTN_LEFT   = 1;
    private final int  WIDGET_ID_BTN_DATA   = 2;
    private final int  WIDGET_ID_BTN_COMPLETE   = 3;
    private final int  WIDGET_ID_BTN_DOWNLOAD = 4;
    private final int  WIDGET_ID_BTN_UPDATE   = 5;
    private final int  WIDGET_ID_LBL_PROMPT   = 6;
    private final int  WIDGET_ID_BTN_CLOSE2   = 7;
    private final int  WIDGET_ID_IMG_CLOSE2   = 8;
    private final int  WIDGET_ID_LAYER_NEW   = 9;
    private final int  WIDGET_ID_IMG_PROMPT   = 10;
    private final int  WIDGET_ID_LBL_NEW1   = 11;
    /**
     * 1 * 60 * 1000 = 60000 milliseconds; startSleepTask schedules the dimming message this long
     * after the latest interaction, so each new interaction pushes the dim back by a full minute.
     */
    public static final long DENYTIME  = (long) (1 * 60 * 1000); //1分钟
    private HFExpandableListWidget   mPndLstWidget     = null; //pnd下载列表 
    private HMIPndListApdapter       mPndLstAdapter    = null; //pnd下载列表适配器
    /**
     * Null until initDatas runs, and it stays null when the intent's from value is not 1, 2 or 3;
     * checkPndUpdateInfos and refreshPndList check it for null before iterating.
     */
    private List<CldPndDeviceEnity> devList            = null; //能下载数据的设备列表
    /**
     * Cleared and rebuilt by refreshPndList on every refresh; onDestroy sets it to null, after
     * which refreshPndList does nothing.
     */
    private HashMap<CldPndUpCommonBean.CldPndDeviceEnity, List<CldPndDataDLTask>> mPndInfosMap = new HashMap<CldPndUpCommonBean.CldPndDeviceEnity, List<CldPndDataDLTask>>(); //存储界面展示的数据
    /**
     * Flat row list: each device entity is followed by its tasks, or by a plain Object placeholder
     * when it has none. Its indices are the list's group positions, and findDeviceForDLTask walks
     * it backwards to find a row's device.
     */
    private List<Object> mixDataList             = new ArrayList<Object>(); //合并设备数据和下载列表数据的列表，列表展示用该列表数据（切记要刷新此列表）
    /**
     * refreshLV reassigns this to each sorted entry's task list in turn, so after a refresh it
     * holds the last device's list; startPndDataDL scans it to decide whether a running task
     * belongs to that list.
     */
    private List<CldPndDataDLTask> mDownloadList  = new ArrayList<CldPndDataDLTask>();
    /**
     * Created in initDatas; every refresh request from the receiver, the service connection,
     * update checks and re-entry is sent to it as message 100.
     */
    private UIHandler                               mHandler   = null;
    /**
     * Assigned only in onServiceConnected, so it stays null until binding completes;
     * startPndDataDL and stopPndDataDL return without acting while it is null.
     */
    public CldPndDataDLService        mPndDLService            = null; //pnd下载服务

    /**
     * Read from the intent extra with default 0; with 0 initDatas builds no device list, so the
     * screen shows the no-device layer.
     */
    private int  from = 0; //1: 弹框进入，2：菜单进入 3：点击“保留”按钮进入
    
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    private BroadcastReceiver       mReceiver          = null;
    private LocalBroadcastManager   mLocalBroadcastManager = null;
    
    /**
     * initDatas overwrites this from the I1_CLOSE_PROMPT setting before initControls binds the
     * prompt widgets, so the initial true only matters when the setting has never been stored.
     */
    private boolean mIsShowClosePrompt = true;
    
    /**
     * Nested static handler that reaches the fragment through BaseUIHandler's get(); when get()
     * yields null the message is dropped.
     */
    static class UIHandler extends BaseUIHandler<CldModeI1> {
        
        protected UIHandler(CldModeI1 outer) {
            super(outer);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CldModeI1 modeI1 = get();
            if (modeI1 == null) {
                return;
            }
            switch (msg.what) {
                // Message 100 is the only one acted on: it re-reads the device records, redraws
                // the list and redraws the network banner.
                case 100:
                    modeI1.refreshDatas();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Handles the header buttons, the network prompt label and the close button of the prompt
     * overlay; every click restarts the dimming timer before doing anything else.
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        
        @Override
        public void onClick(HFBaseWidget hfAbsWidget) {
            startSleepTask();
            switch (hfAbsWidget.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_DATA:
                    HFModesManager.createMode(CldModeI2.class);
                    break;
                case WIDGET_ID_LBL_PROMPT:
                    // Reachable only while refreshNetState has attached this listener to
                    // lblPrompt, which it does only in the no-network branch.
                    CldPhoneNet.toNetWorkSetting(getContext());
                    break;
                case WIDGET_ID_BTN_CLOSE2:
                    // Hides all four prompt widgets together and stores false, so on the next
                    // visit initDatas reads false and initControls binds them hidden.
                    getButton(WIDGET_ID_BTN_CLOSE2).setVisibility(View.GONE);
                    getImageList(WIDGET_ID_IMG_CLOSE2).setVisibility(View.GONE);
                    getImage(WIDGET_ID_IMG_PROMPT).setVisibility(View.GONE);
                    getLabel(WIDGET_ID_LBL_NEW1).setVisibility(View.GONE);
                    CldSetting.put("I1_CLOSE_PROMPT", false);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Registered in initControls; message 2360 only redraws the network banner and leaves the
     * device data as it is.
     */
    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        
        @Override
        public void OnHandleMessage(Context context,Message msg) {
            switch (msg.what) {
                case 2360:
                    refreshNetState();
                    break;
                
                default:
                    break;
            }
        }
    }
    
    /**
     * A long press offers deletion: of a task's stored data on task rows, or of the whole device
     * and its records on device header rows. Placeholder rows match neither branch and do nothing.
     */
    private class HMIOnItemLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener {
        @Override
        public void onItemLongClick(View item, boolean state, final int group, int ctrlID) {
            startSleepTask();

            // Also covers a press that arrives after onDestroy has set the list to null.
            if (mixDataList == null || group >= mixDataList.size()){
                return;
            }
            // Group positions map one to one onto mixDataList positions; the last group, the
            // footer prompt, has no entry.
            final Object object = mixDataList.get(group);
            if (object instanceof CldPndDataDLTask){
                final CldPndDataDLTask taskInfo = (CldPndDataDLTask) object;
                String taskNo = null;
                // The 'already latest' placeholder has no data of its own, so the previous
                // version's task is looked up through the device heading this group. If none
                // exists, taskNo stays null and showDeleteTaskPrompt returns without a dialog.
                if (taskInfo.getStatus() == 64){ //已是最新，给的虚拟任务
                    String oldTaskNo = CldPndUpgradeUtil.getPndDataLastVer(findDeviceForDLTask(group).getVerKey(), taskInfo.getDataType(), true);
                    CldPndDataDLTask oldTask = CldPndDataDLUtil.getPndDataDLTask(oldTaskNo);
                    boolean hasOldTask = oldTask != null ? true : false;
                    if (hasOldTask){ //能下载备份数据
                        taskNo = oldTaskNo;
                    }
                }else {
                    taskNo = taskInfo.getTaskNo();
                }
                // For an ordinary task its own task number is passed, so the dialog deletes that
                // task and its data.
                showDeleteTaskPrompt(taskNo);
            } else if (object instanceof CldPndDeviceEnity) {
                CldPromptDialog.createPromptDialog(
                        getContext(), null, "是否删除该设备",
                        true, "确定", "取消",
                        new PromptDialogListener() {
                            
                            @Override
                            public void onSure() {
                                CldPromptDialog.canclePromptDialog();
                                
                                // Records are deleted before the device leaves the connected list;
                                // then devList is rebuilt from how the screen was entered. Entry
                                // from the popup or the keep button only ever held this one
                                // device, so the list is emptied; menu entry reloads the remaining
                                // connected devices.
                                CldPndUpgradeUtil.deletePndUpRecord((CldPndDeviceEnity) object); //删除设备对应的数据记录
                                CldPndUpgradeDataMgr.deleteConnectedPndDevice((CldPndDeviceEnity) object); //数据记录中删除该设备
                                if (from == 1) { //无设备连接时直接弹框进入
                                    devList.clear();
                                }else if (from == 2){ //菜单进入
                                    devList = CldPndUpgradeDataMgr.getAllConnectedPnd(); //重新刷新已连接设备
                                }else if (from == 3){ //点击“保留”按钮进入
                                    devList.clear();
                                }
                                
                                // Redraws directly instead of through mHandler; with an empty
                                // devList, refreshPndList shows the layNew layer.
                                refreshDatas();
                            }
                            
                            @Override
                            public void onCancel() {}
                            
                        });
            }
        }
        
    }
    
    /**
     * Driven entirely by mapIndex: one group per entry, no children. An entry's value picks the
     * row content: 0 for a device header, 1 for a task or placeholder row and 2 for the trailing
     * prompt.
     */
    private class HMIPndListApdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private int[] mapIndex = null;
        private boolean isShowPrompt = false;
        /**
         * Called by refreshLV just before notifyDataChanged; the array is kept by reference, so
         * the widget and the adapter share the same mapping.
         */
        public void updateData(int[] index,boolean isShow){
            mapIndex = index;
            isShowPrompt = isShow;
        }
        
        @Override
        public int getGroupCount() {
            // Before the first refresh there is no mapping, so the list shows no rows.
            if (mapIndex == null) {
                return 0;
            }
            
            return mapIndex.length;
        }
        
        @Override
        public int getChildCount(int g) {
            return 0;
        }
        
        @Override
        public View getGroupData(final int groupPosition, View view) {
            HFLayerWidget layer = (HFLayerWidget) view;
            // Device header: olDevName is preferred, then devName, then a fixed default text when
            // both are empty.
            if (mapIndex[groupPosition] == 0){
                HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName");
                if (mixDataList.get(groupPosition) instanceof CldPndDeviceEnity){
                    CldPndDeviceEnity device = (CldPndDeviceEnity) mixDataList.get(groupPosition);
                    if (device != null && !TextUtils.isEmpty(device.getOlDevName())){
                        lblName.setText(device.getOlDevName());
                    }else if (device != null && !TextUtils.isEmpty(device.getDevName())){
                        lblName.setText(device.getDevName());
                    }else {
                        lblName.setText("车载设备终端");
                    }
                }
            }else if (mapIndex[groupPosition] == 1){
                final HFLabelWidget lblData = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblData");
                final HFButtonWidget btnDownload = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnDownload");
                final HFLabelWidget lblLine = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblLine");
                final HFLabelWidget lblPercentage = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPercentage");
                final HFButtonWidget btnStart = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnStart");
                final HFProgressWidget  progressBar = (HFProgressWidget) CldModeUtils.findWidgetByName(layer, "ProgressBar1");
                final HFLabelWidget lblDownload = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblDownload");
                final HFImageWidget imgBluetooth = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgBluetooth");
                // Each status case below sets the visibility of every row widget itself, so a row
                // never depends on what the layer showed before.
                if (mixDataList.get(groupPosition) instanceof CldPndDataDLTask){
                    final CldPndDataDLTask taskInfo = (CldPndDataDLTask) mixDataList.get(groupPosition);
                    // Data type 1 adds a program-package suffix and type 2 a map-package suffix;
                    // any other type gets no suffix.
                    String name = taskInfo.getDataType() == 1 ? "(程序包)" : taskInfo.getDataType() == 2 ? "(地图包)" : ""; 
                    // getTotalSize is treated as kilobytes and multiplied by 1024 before
                    // formatting, so 2048 is passed to bytesToString as 2097152 bytes.
                    String dataText = taskInfo.getTitle() + name + " " + CldDataFromat.bytesToString(1024L*taskInfo.getTotalSize());
                    
                    switch (taskInfo.getStatus()) {
                        case 1: //等待下载
                            lblData.setVisible(false);
                            btnDownload.setVisible(false);
                            lblLine.setVisible(true);
                            lblLine.setText(dataText);
                            lblPercentage.setVisible(true);
                            // An empty progress string is displayed as 0%; otherwise the string is
                            // shown as given, followed by a percent sign.
                            lblPercentage.setText(TextUtils.isEmpty(taskInfo.getProgress()) ? 
                                    "等待下载" + 0 + "%" : "等待下载" + taskInfo.getProgress() + "%");
                            ((TextView) lblPercentage.getObject()).setTextColor(Color.rgb(160,160, 160));
                            btnStart.setVisible(true);
                            btnStart.setText("暂停");
                            // The listener is replaced on every bind so it captures this row's
                            // task; pressing the button pauses that task through the service.
                            btnStart.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    startSleepTask();
                                    stopPndDataDL(taskInfo);
                                }
                            });
                            ((Button) btnDownload.getObject()).setTextColor(Color.parseColor("#ffffff"));
                            progressBar.setVisible(true);
                            // The progress text is parsed as a float and truncated, so "37.5"
                            // draws the bar at 37.
                            progressBar.setProgress((int) CldNumber.parseFloat(taskInfo.getProgress()));
                            lblDownload.setVisible(false);
                            imgBluetooth.setVisible(false);
                            break;
                        case 4: //正在下载
                            lblData.setVisible(false);
                            btnDownload.setVisible(false);
                            lblLine.setVisible(true);
                            lblLine.setText(dataText);
                            lblPercentage.setVisible(true);
                            lblPercentage.setText(TextUtils.isEmpty(taskInfo.getProgress()) ? 
                                    "正在下载" + 0 + "%" : "正在下载" + taskInfo.getProgress() + "%");
                            ((TextView) lblPercentage.getObject()).setTextColor(Color.rgb(29, 188, 60));
                            btnStart.setVisible(true);
                            btnStart.setText("暂停");
                            btnStart.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    startSleepTask();
                                    stopPndDataDL(taskInfo);
                                }
                            });
                            ((Button) btnDownload.getObject()).setTextColor(Color.parseColor("#ffffff"));
                            progressBar.setVisible(true);
                            progressBar.setProgress((int) CldNumber.parseFloat(taskInfo.getProgress()));
                            lblDownload.setVisible(false);
                            imgBluetooth.setVisible(false);
                            break;
                        // Status 2 shares the paused layout with 8. Its button restarts with
                        // isSyncUpgrade false, so a program package never raises the
                        // forced-upgrade confirmation from here.
                        case 2:
                        case 8: //已暂停
                            lblData.setVisible(false);
                            btnDownload.setVisible(false);
                            lblLine.setVisible(true);
                            lblLine.setText(dataText);
                            lblPercentage.setVisible(true);
                            lblPercentage.setText(TextUtils.isEmpty(taskInfo.getProgress()) ? 
                                    "已暂停" + 0 + "%" : "已暂停" + taskInfo.getProgress() + "%");
                            ((TextView) lblPercentage.getObject()).setTextColor(Color.rgb(213,0, 0));
                            btnStart.setVisible(true);
                            btnStart.setText("下载");
                            btnStart.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    startSleepTask();
                                    startPndDataDL(taskInfo, false);
                                }
                            });
                            ((Button) btnStart.getObject()).setTextColor(Color.parseColor("#ffffff"));
                            progressBar.setVisible(true);
                            progressBar.setProgress((int) CldNumber.parseFloat(taskInfo.getProgress()));
                            lblDownload.setVisible(false);
                            imgBluetooth.setVisible(false);
                            break;
                        // The placeholder for current data: the button reads update when a task
                        // for the older version still exists for this device and data type, and
                        // download otherwise.
                        case 64:
                            lblData.setVisible(true);
                            lblData.setText(dataText);
                            btnDownload.setVisible(true);
                            String taskVer = CldPndUpgradeUtil.getPndDataLastVer(findDeviceForDLTask(groupPosition).getVerKey(), taskInfo.getDataType(), true); //执行更新流程
                            boolean hasOldTask = CldPndDataDLUtil.getPndDataDLTask(taskVer) != null ? true : false;
                            if (hasOldTask) {
                                btnDownload.setText("更新");
                            }else {
                                btnDownload.setText("下载");
                            }
                            ((Button) btnDownload.getObject()).setTextColor(Color.parseColor("#ffffff"));
                            // The update path asks to delete the old version's task first; the
                            // plain download path starts at once with isSyncUpgrade true.
                            btnDownload.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    startSleepTask();
                                    if (hasOldTask){
                                        showDeleteOldPndDataPrompt(taskVer, taskInfo);
                                    }else {
                                        startPndDataDL(taskInfo, true);
                                    }
                                }
                            });
                            lblLine.setVisible(false);
                            lblPercentage.setVisible(false);
                            btnStart.setVisible(false);
                            progressBar.setVisible(false);
                            lblDownload.setVisible(false);
                            imgBluetooth.setVisible(true);
                            // Places the Bluetooth image's left edge where lblData's measured text
                            // ends; a label at left 20 with 180 pixels of text puts the image at
                            // 200.
                            float txtLength = ((TextView) lblData.getObject()).getPaint().measureText((String) lblData.getText());
                            int left = (int) (lblData.getBound().getLeft() + txtLength);
                            HFWidgetBound bound = imgBluetooth.getBound();
                            bound.setLeft(left);
                            imgBluetooth.setBound(bound);
                            break;
                        // Status 16 shows the data line and the download label, with no progress
                        // bar or buttons.
                        case 16: 
                            lblData.setVisible(true);
                            lblData.setText(dataText);
                            lblLine.setVisible(false);
                            lblPercentage.setVisible(false);
                            btnStart.setVisible(false);
                            progressBar.setVisible(false);
                            lblDownload.setVisible(true);
                            btnDownload.setVisible(false);
                            imgBluetooth.setVisible(false);
                            break;
                        default:
                            break;
                    }
                    imgBluetooth.setVisible(false);
                } else if (mixDataList.get(groupPosition) instanceof Object){
                    lblData.setVisible(true);
                    lblData.setText("已是最新版本");
                    btnDownload.setVisible(false);
                    lblLine.setVisible(false);
                    lblPercentage.setVisible(false);
                    btnStart.setVisible(false);
                    progressBar.setVisible(false);
                    lblDownload.setVisible(false);
                    imgBluetooth.setVisible(false);
                }
                
            }else if (mapIndex[groupPosition] == 2){
                layer.setVisible(isShowPrompt);
            }
            return view;

        }
        
        @Override
        public View getChildData(int g, int c, View view) {
           return null;
        }
    }
    
    /**
     * Group clicks only restart the dimming timer; all actions come from the row buttons and long
     * presses.
     */
    private class HMIPndListOnGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{

        @Override
        public void OnClick(HFBaseWidget hfBaseWidget, HFLayerWidget layer,
                int itemIndex) {
            startSleepTask();
        
        }
        
    }

    @Override
    protected boolean onInit() {
        // initDatas runs first because it reads the close-prompt setting that initControls needs
        // and creates mHandler; initLayers binds layNew, which refreshPndList later toggles.
        super.onInit();
        initDatas();
        initControls();
        initLayers();
        return true;
    }

    @Override
    protected boolean initControls() {
        // mListener is shared by all bound controls. The four close-prompt controls take their
        // visibility from mIsShowClosePrompt, and among them only btnClose2 gets a listener.
        setListener(mListener);
        setOnMessageListener(new HMIOnMessageListener()); //消息监听
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");  
        bindControl(WIDGET_ID_BTN_DATA, "btnData");
        bindControl(WIDGET_ID_BTN_COMPLETE, "btncomplete");
        bindControl(WIDGET_ID_LBL_PROMPT, "lblPrompt");
        bindControl(WIDGET_ID_BTN_CLOSE2, "btnClose2", mListener, mIsShowClosePrompt, mIsShowClosePrompt);
        bindControl(WIDGET_ID_IMG_CLOSE2, "imgClose2", null, mIsShowClosePrompt, mIsShowClosePrompt);
        bindControl(WIDGET_ID_IMG_PROMPT, "imgPrompt", null, mIsShowClosePrompt, mIsShowClosePrompt);
        bindControl(WIDGET_ID_LBL_NEW1, "lblNew1", null, mIsShowClosePrompt, mIsShowClosePrompt);
        getLabel("lblTitle").setText("车机升级");
        getButton(WIDGET_ID_BTN_COMPLETE).setVisible(false);  // 完成按钮
        
        mPndLstWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListData");
        mPndLstAdapter = new HMIPndListApdapter();
        if (mPndLstWidget != null) {
            mPndLstWidget.setAdapter(mPndLstAdapter);
            mPndLstWidget.setOnItemLongClick(new HMIOnItemLongClickListener());    // 长按监听
            mPndLstWidget.setOnGroupClickListener(new HMIPndListOnGroupClickListener());
            // Both touch listeners return false, so the touch still reaches the list or the root
            // view; they exist only to restart the dimming timer on any touch.
            mPndLstWidget.getObject().setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    startSleepTask();
                    return false;
                }
            });
        }
        
        getRootView().setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startSleepTask();
                return false;
            }
        });
        
        return true;
    }

    @Override
    protected boolean initLayers() {
        // layNew starts hidden; refreshPndList shows it only when devList is null or empty.
        bindLayer(WIDGET_ID_LAYER_NEW, "layNew",false);
        return true;
    }

    private void initDatas() {
        mHandler = new UIHandler(this);
        CldWifiSync.setFirstShow(false);
        Intent intent = getIntent();
        // Entry types 1 and 3 show only the device named by the devNo extra, and entry type 2
        // shows every connected device; refreshPndList skips a null device entry.
        from = intent.getIntExtra("from", 0);
        if (from == 1){ //弹框进入
            devList = new ArrayList<CldPndUpCommonBean.CldPndDeviceEnity>();
            String devNo = intent.getStringExtra("devNo");
            CldPndDeviceEnity device = CldPndUpgradeDataMgr.getConnectedPndDevice(devNo);
            devList.add(device);
        }else if (from == 2){ //菜单进入
            devList = CldPndUpgradeDataMgr.getAllConnectedPnd(); //所有已连接设备
        }else if (from == 3){ //点击“保留”按钮进入
            devList = new ArrayList<CldPndUpCommonBean.CldPndDeviceEnity>();
            String devNo = intent.getStringExtra("devNo");
            CldPndDeviceEnity device = CldPndUpgradeDataMgr.getConnectedPndDevice(devNo);
            devList.add(device);
        }
        
        // Keeps the window's starting brightness, a 0 to 1 fraction or -1 when the window follows
        // the system setting, so that startSleepTask can restore it.
        maxLight =getLightness();
        mIsShowClosePrompt = CldSetting.getBoolean("I1_CLOSE_PROMPT", true);
        
        // Records are loaded before the service is bound so that the refresh posted on connection
        // can read them.
        CldPndUpgradeUtil.loadPndUpRecordsMap(); //加载数据
        registerLocalReceiver();
        Intent serviceIntent = new Intent(getContext(), CldPndDataDLService.class);
        // Binding completes asynchronously; the list is first filled when onServiceConnected posts
        // message 100, not here.
        getContext().bindService(serviceIntent, dlConnection, Context.BIND_AUTO_CREATE);
    }
    
    //注册监听广播
    private void registerLocalReceiver(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("PND_DOWNLOAD_UPDATE".equals(intent.getAction()) && mHandler != null) {
                    mHandler.sendEmptyMessage(100);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("PND_DOWNLOAD_UPDATE");
        mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }
    
    private ServiceConnection dlConnection    = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Reloads the stored task lists before posting the refresh so the rows show each
            // task's latest status.
            CldPndDataDLUtil.loadTaskLists();
            mHandler.sendEmptyMessage(100);
            CldPndDataDLService.LocalBinder binder = (CldPndDataDLService.LocalBinder) service;
            mPndDLService = binder.getDLService();
            if (from != 1){  // 不是弹框进入的，各设备重新检测是否有更新包
                checkPndUpdateInfos();
            }
        }
    };
    
    private void refreshDatas(){
        refreshPndList();    // 各设备根据报文刷新数据
        refreshNetState();
    }
    
    /**
     * Set on back-key down and checked on key up, so a back release whose press this screen never
     * saw does not leave it.
     */
    private boolean isClickBackDown= false;
    @Override
    protected boolean  onMessageProc(HPWidgetEvent.HPWidgetEventArgument hpWidgetEvtArg) {
        if ((hpWidgetEvtArg.eventType == HPWidgetEventType.eWidgetEventType_Key) &&
                (hpWidgetEvtArg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) && 
                (hpWidgetEvtArg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK)){
            isClickBackDown = true;
            return true;
        }
        if ((hpWidgetEvtArg.eventType == HPWidgetEventType.eWidgetEventType_Key) &&
                (hpWidgetEvtArg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) && 
                (hpWidgetEvtArg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK)){
            // Hides the soft keyboard, then returns to the previous mode; the down and the up
            // events are both consumed either way.
            if(isClickBackDown){
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
            }
            isClickBackDown = false;
            return true;
        }
        return false;
    }
    
    @Override
    protected boolean onReEnter() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(100);
        }
        if (from == 2){ //菜单进入
            devList = CldPndUpgradeDataMgr.getAllConnectedPnd(); //所有已连接设备
            checkPndUpdateInfos();
        }
        return super.onReEnter();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocalBroadcastManager != null){
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
        getContext().unbindService(dlConnection);
        mixDataList.clear();;
        mixDataList = null;
        mPndInfosMap.clear();
        mPndInfosMap = null;
    }
    
    //各设备重新检测更新包
    private void checkPndUpdateInfos() {
        if (devList != null) {
            for (final CldPndDeviceEnity ctDev : devList) {
                //重新检测更新包，并更新对应设备的记录信息
                CldPndUpgradeUtil.checkPndUpInfo(ctDev, new CldPndUpgradeUtil.ICldCheckMapInfoListener() {
                    
                    @Override
                    public void onGetResult( int code,
                            String status, CldKpndUpdateInfo info ) {
                        if (code == 0 || code == -1) {
                            mHandler.sendEmptyMessage(100); 
                        }
                    }
                },null);
            }
        }
    }

    private void refreshPndList() {
        // Builds device-to-tasks pairs, then hands them on sorted; the whole rebuild is skipped
        // once onDestroy has nulled the map.
        if (mPndInfosMap != null) {
            mPndInfosMap.clear();
            if (devList != null && devList.size()>0)
            {
                for (CldPndDeviceEnity device : devList) { //刷新各设备下载记录状态
                    if (device != null){
                        // With no stored records for a device, a two-slot list is built with null
                        // first and the searchUnPushDataBean result second, and getPndDLTasks
                        // derives the tasks from it.
                        List<CldPndUpRecordBean> upRecords = CldPndUpgradeUtil.getPndUpRecord(device.getVerKey());
                        if (upRecords == null) {
                            CldPndUpRecordBean unPushData = CldPndUpgradeUtil.searchUnPushDataBean(device.getVerKey());
                            upRecords = new ArrayList<CldPndUpRecordBean>();
                            upRecords.add(null);
                            upRecords.add(unPushData);
                        }
                        
                        List<CldPndDataDLTask> taskList = CldPndUpgradeUtil.getPndDLTasks(upRecords);
                        mPndInfosMap.put(device, taskList);
                    }
                }
                // layNew is hidden whenever devList has entries, even if every entry is null.
                getLayer(WIDGET_ID_LAYER_NEW).setVisibility(View.GONE);
            }else {
                getLayer(WIDGET_ID_LAYER_NEW).setVisibility(View.VISIBLE);
            }
            
            // The entries are copied into a list so they can be ordered, since HashMap iteration
            // has no defined order.
            List<Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>>> mappingList = new ArrayList<Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>>>(mPndInfosMap.entrySet());
            Collections.sort(mappingList, new Comparator<Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>>>() {
                public int compare(Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>> o1, Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>> o2) {
                    // Newest first: o1's time is subtracted from o2's, so a key with time 2000
                    // sorts before one with 1000.
                    return (int) (o2.getKey().getTime() - o1.getKey().getTime());
                }
            });
            refreshLV(mappingList);
        }
        
    }
    
    /**
     * Flattens the sorted pairs into mixDataList and builds mapIndex with one extra slot for the
     * footer prompt, then hands the same array to both the widget and the adapter.
     */
    private void refreshLV(List<Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>>> list) {
        if (list == null){
            return;
        }
        if (mixDataList != null){
            mixDataList.clear();
            for (Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>> entry : list) { //合并每组设备信息和下载列表，记录相关位置
                List<CldPndDataDLTask> downloadList = entry.getValue();
                mDownloadList = entry.getValue();
                if (downloadList != null && downloadList.size()>0) {
                    mixDataList.add(entry.getKey());    //分组，放入合并列表，每个设备的更新记录集合的前一个位置就是设备信息
                    for (CldPndDataDLTask dlTask : downloadList) {
                        mixDataList.add(dlTask);
                    }
                }else if (downloadList == null || downloadList.size() == 0){
                    mixDataList.add(entry.getKey());    //分组，放入合并列表，每个设备的更新记录集合的前一个位置就是设备信息
                    // The placeholder keeps one row under every device header; the adapter renders
                    // it as the up-to-date message.
                    mixDataList.add(new Object()); //为了列表能正常显示
                }
                
            }
            // Example: device A with tasks t1 and t2, then device B with none, gives [A, t1, t2,
            // B, placeholder], groupSize 6 and mapIndex [0, 1, 1, 0, 1, 2], with isShowPrompt true
            // because of t1.
            int groupSize = mixDataList.size() + 1;
            int[] mapIndex = new int[groupSize];
            boolean isShowPrompt = false;
            for (int i = 0; i < mixDataList.size(); i++) {
                if (mixDataList.get(i) instanceof CldPndDeviceEnity){
                    mapIndex[i] = 0;
                }else if (mixDataList.get(i) instanceof CldPndDataDLTask){
                    mapIndex[i] = 1;
                    // Only real tasks switch the footer prompt on; placeholders do not.
                    isShowPrompt = true;
                }else if (mixDataList.get(i) instanceof Object){
                    mapIndex[i] = 1;
                }
            }
            mapIndex[groupSize - 1] = 2; //提示语
            // The widget gets the mapping before the adapter so that group layouts and contents
            // agree when notifyDataChanged redraws.
            mPndLstWidget.setGroupIndexsMapping(mapIndex);
            mPndLstAdapter.updateData(mapIndex,isShowPrompt);
            mPndLstWidget.notifyDataChanged();
        }
    }
    
    //刷新网络状态
    private void refreshNetState() {
        final HFLabelWidget lblPrompt = getLabel("lblPrompt");
        // The listener is cleared first, so the label is clickable only in the no-network branch
        // below.
        lblPrompt.setOnClickListener(null);
        final HFImageWidget imgPrompt = getImage("imgBGPrompt");
        // Type 2 is treated as WiFi, 0 as no network, and any other value as a non-WiFi data
        // connection.
        int state = CldPhoneNet.getNetworkType();
        if (state != 0 && state != 2) { // 数据网络连接
            // In test builds or E mode, with the service bound, the service's speed is appended
            // after integer division by 1024, so a speed of 51200 shows as 50KB/s.
            String netText = (CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode())
                    && mPndDLService != null ? "非WI-FI,请检查WI-FI连接后重试"
                    + "(" + mPndDLService.getDownloadSpeed()/1024L
                    + "KB/s)" : "非WI-FI,请检查WI-FI连接后重试";
            imgPrompt.setImageDrawable(null);
            ((ImageView)imgPrompt.getObject()).setBackgroundColor(Color.rgb(255, 88, 88));
            lblPrompt.setText(netText);
        } else if (state == 2) {
            String netText = (CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode())
                    && mPndDLService != null ? "当前网络环境为WI-FI，可放心下载"
                    + "(" + mPndDLService.getDownloadSpeed()/1024L
                    + "KB/s)" : "当前网络环境为WI-FI，可放心下载";
            imgPrompt.setImageDrawable(null);
            ((ImageView)imgPrompt.getObject()).setBackgroundColor(Color.rgb(0, 190, 58));
            lblPrompt.setText(netText);
        } else {
            getLabel("lblPrompt").setText("网络不给力，请检查网络连接        去设置>>");
            // Colours the settings link within the label; the plain text is set first because
            // formateName takes the label's current text to find the link.
            Spannable span = CldModeUtils.formateName(getContext().getResources()
                    .getColor(R.color.steelblue), "去设置>>", lblPrompt.getText().toString(), true);
            ((TextView) lblPrompt.getObject()).setText(span);
            imgPrompt.setImageDrawable(null);
            ((ImageView)imgPrompt.getObject()).setBackgroundColor(Color.rgb(80,127, 255));
            lblPrompt.setOnClickListener(mListener);
        }
    }
    
    //开启pnd数据下载
    private void startPndDataDL(CldPndDataDLTask dlTask, boolean isSyncUpgrade){
        if (dlTask == null){ //目前没有下载任务  
            return;
        } 
        
        // The space needed is the part not yet downloaded; total 5000 with 1200 already downloaded
        // asks hasSize about 3800.
        long freeSpace = dlTask.getTotalSize()-dlTask.getDownSize();
        
        // Checks run in order: space, connectivity, WiFi, then service binding. The first failure
        // shows its own message or just returns, and nothing starts.
        if (!CldPndDataDLUtil.hasSize(getContext(), freeSpace)){    //数据暂存空间不足
            showNoEnoughSpacePrompt();
            return;
        }else if (!CldPhoneNet.isNetConnected()){   //无网络
            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
            return;
        } else if (!CldPhoneNet.isWifiConnected()){    //非wifi链接
            Toast.makeText(getContext(), "非WiFi,请检查WiFi连接后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (mPndDLService == null)
            return;
        
        // When the map version matches, the download goes through choosePndDataDLMode instead of
        // the conflict checks below.
        if (dlTask.isMapVerSame()){
            choosePndDataDLMode(dlTask);
        }else {
            // Only program packages started with isSyncUpgrade true can raise the forced-upgrade
            // confirmation, and the force flag is read from the record of the first device in
            // devList.
            if (dlTask.getDataType() == 1 && isSyncUpgrade){
                if (CldPndUpgradeUtil.findUpRecord(devList.get(0).getVerKey()).isForceData()){ //强制升级,弹提示
                    final String promptContent = getResources().getString(R.string.hezheng_download_tips);
                    getActivity().runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            CldPromptDialog.createPromptDialog(getContext(), "", 
                                    promptContent, "确定", "取消", 
                                    new PromptDialogListener() {

                                        @Override
                                        public void onSure() {
                                            // Inside the forced confirmation the same conflict
                                            // rule applies, but without the mDownloadList check: a
                                            // different running PND task always needs a second
                                            // confirmation.
                                            if (CldDownloadStatusUtil.currentDownloadDataType == 2 || CldDownloadStatusUtil.currentDownloadDataType == 0) {
                                                if (!CldPndDataDLUtil.mTaskVersion.equals(dlTask.getTaskNo()) &&
                                                        !TextUtils.isEmpty(CldPndDataDLUtil.mTaskVersion)){ //不是正在下载的任务
                                                    final String promptContent = getResources().getString(R.string.download_tips);
                                                    getActivity().runOnUiThread(new Runnable() {
                                                    
                                                    @Override
                                                    public void run() {
                                                        CldPromptDialog.createPromptDialog(getContext(), "", 
                                                                promptContent, "继续下载", "以后再说", 
                                                                new PromptDialogListener() {

                                                                    @Override
                                                                    public void onSure() {
                                                                        CldPromptDialog.canclePromptDialog();
                                                                        CldPndDataDLUtil.stopPndDataDL();
                                                                        mPndDLService.startPndDataDLTask(dlTask);
                                                                    }

                                                                    @Override
                                                                    public void onCancel() {
                                                                        
                                                                    }
                                                                });
                                                    }
                                                });
                                                } else {
                                                    mPndDLService.startPndDataDLTask(dlTask);
                                                }
                                            }else{
                                                showOtherDLPrompt(CldDownloadStatusUtil.currentDownloadDataType, dlTask);
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });

                        }
                    });
                }else {
                    // Types 0 and 2 allow a PND task to start here; any other type goes to
                    // showOtherDLPrompt, which stops that download on confirmation.
                    if (CldDownloadStatusUtil.currentDownloadDataType == 2 || CldDownloadStatusUtil.currentDownloadDataType == 0) {
                        if (!CldPndDataDLUtil.mTaskVersion.equals(dlTask.getTaskNo())&&
                                !TextUtils.isEmpty(CldPndDataDLUtil.mTaskVersion)){ //不是正在下载的任务
                            
                            // A different task that is running from this same task list is not
                            // treated as a conflict, and the new task starts without asking.
                            boolean isContain = false;
                            for (CldPndDataDLTask task : mDownloadList) {
                                if (task.getTaskNo().equals(CldPndDataDLUtil.mTaskVersion)){
                                    isContain = true;
                                }
                            }
                            if (isContain) { //在更新列表中，不提示直接下载
                                mPndDLService.startPndDataDLTask(dlTask);
                                return;
                            }
                            
                            final String promptContent = getResources().getString(R.string.download_tips);
                            getActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                CldPromptDialog.createPromptDialog(getContext(), "", 
                                        promptContent, "继续下载", "以后再说", 
                                        new PromptDialogListener() {

                                            @Override
                                            public void onSure() {
                                                CldPromptDialog.canclePromptDialog();
                                                CldPndDataDLUtil.stopPndDataDL();
                                                mPndDLService.startPndDataDLTask(dlTask);
                                            }

                                            @Override
                                            public void onCancel() {
                                                
                                            }
                                        });
                            }
                        });
                        } else {
                            mPndDLService.startPndDataDLTask(dlTask);
                        }
                    }else{
                        showOtherDLPrompt(CldDownloadStatusUtil.currentDownloadDataType, dlTask);
                    }
                }
            }else {
                // Non-program data, or program data without a sync upgrade, follows the same
                // conflict rules without the forced-upgrade confirmation.
                if (CldDownloadStatusUtil.currentDownloadDataType == 2 || CldDownloadStatusUtil.currentDownloadDataType == 0) {
                    if (!CldPndDataDLUtil.mTaskVersion.equals(dlTask.getTaskNo()) &&
                            !TextUtils.isEmpty(CldPndDataDLUtil.mTaskVersion)){ //不是正在下载的任务
                        
                        boolean isContain = false;
                        for (CldPndDataDLTask task : mDownloadList) {
                            if (task.getTaskNo().equals(CldPndDataDLUtil.mTaskVersion)){
                                isContain = true;
                            }
                        }
                        if (isContain) { //在更新列表中，不提示直接下载
                            mPndDLService.startPndDataDLTask(dlTask);
                            return;
                        }
                        
                        final String promptContent = getResources().getString(R.string.download_tips);
                        getActivity().runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            CldPromptDialog.createPromptDialog(getContext(), "", 
                                    promptContent, "继续下载", "以后再说", 
                                    new PromptDialogListener() {

                                        @Override
                                        public void onSure() {
                                            CldPromptDialog.canclePromptDialog();
                                            CldPndDataDLUtil.stopPndDataDL();
                                            mPndDLService.startPndDataDLTask(dlTask);
                                        }

                                        @Override
                                        public void onCancel() {
                                            
                                        }
                                    });
                        }
                    });
                    } else {
                        mPndDLService.startPndDataDLTask(dlTask);
                    }
                }else{
                    showOtherDLPrompt(CldDownloadStatusUtil.currentDownloadDataType, dlTask);
                }
            }
        }
    }
    
    //停止pnd数据下载
    private void stopPndDataDL(CldPndDataDLTask dlTask) {
        // Pausing is left to the service; nothing happens for a null task or before the service is
        // bound.
        if (dlTask == null){ //目前没有下载任务  
            return;
        } 
        
        if (mPndDLService == null)
            return;
        
        mPndDLService.stopPndDataDLTask(dlTask);
    }
    
    //存储空间不足提示
    private void showNoEnoughSpacePrompt(){
        // Information-only dialog with a single confirm button and no listener.
        CldPromptDialog.createPromptDialog(getContext(), 
                getResources().getString(R.string.download_nofree_title), 
                getResources().getString(R.string.download_nofree_msg), 
                getResources().getString(R.string.sure), null, null);
    }
    
    //暂停其他任务的提示
    private void showOtherDLPrompt(int dataType, final CldPndDataDLTask dlTask){
        // On confirmation, stops the download of the given type and then starts dlTask: type 1
        // stops the offline map download, 2 the Jv download and 3 the car map download. Any other
        // type leaves the text null, and confirming only closes the dialog.
        String pauseTipText = null;
        if (dataType == 1) {
            pauseTipText = getResources().getString(R.string.download_tips);
        }else if (dataType == 2) {
            pauseTipText = getResources().getString(R.string.download_tips);
        }else if (dataType == 3) {
            pauseTipText = getResources().getString(R.string.download_tips);
        }
        // All three types use the same download_tips text.
        final String promptContent = pauseTipText;
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                CldPromptDialog.createPromptDialog(getContext(), "", 
                        promptContent, "继续下载", "以后再说", 
                        new PromptDialogListener() {

                            @Override
                            public void onSure() {
                                CldPromptDialog.canclePromptDialog();
                                if (dataType == 1){
                                    CldMapmgrUtil.stopOffMapDownLoad(false);
                                    mPndDLService.startPndDataDLTask(dlTask);
                                }else if (dataType == 2){
                                    CldJvDownloadUtil.stopHudJvDownload();
                                    mPndDLService.startPndDataDLTask(dlTask);
                                }else if (dataType == 3){
                                    CldPndCarMapDownloadMgr.getInstance().stopCarMapDownload();
                                    mPndDLService.startPndDataDLTask(dlTask);
                                }
                            }

                            @Override
                            public void onCancel() {
                                
                            }
                        });
            }
        });
    }
    
    /**
     * Deletes the older version's task before restarting through startPndDataDL with isSyncUpgrade
     * true, so every space, network and conflict check runs again.
     */
    private void showDeleteOldPndDataPrompt(final String oldTaskVer, final CldPndDataDLTask dlTask) {
        CldPromptDialog.createPromptDialog(getContext(),
                "", "更新该数据,会删除旧版数据,确定更新吗?",
                "更新", "取消",
                new PromptDialogListener() {
                    
                    @Override
                    public void onSure() {
                        CldPromptDialog.canclePromptDialog();
                        CldPndDataDLUtil.deletePndDataDLTask(oldTaskVer);
                        startPndDataDL(dlTask, true);
                    }
                    
                    @Override
                    public void onCancel() {}
                });
    }
    
    //删除下载任务提示
    private void showDeleteTaskPrompt(final String taskNo) {
        // An empty or null taskNo, as from a placeholder with no older version, shows nothing;
        // confirming deletes the task and its data, and no refresh is posted here.
        if (TextUtils.isEmpty(taskNo)){
            return;
        }

        CldPromptDialog.createPromptDialog(
                getContext(), null, "是否删除下载任务和相关数据",
                true, "确定", "取消",
                new PromptDialogListener() {
                    
                    @Override
                    public void onSure() {
                        CldPromptDialog.canclePromptDialog();
                        CldPndDataDLUtil.deletePndDataDLTask(taskNo);
                    }
                    
                    @Override
                    public void onCancel() {}
                    
                });
        
    }
    
    /**
     * Walks back from the row to the nearest device header, so row 2 in [A, t1, t2, B] returns A.
     * Returns null past the end of the list, after onDestroy, or when no header comes before the
     * row.
     */
    private CldPndDeviceEnity findDeviceForDLTask(int taskPosition){
        if (mixDataList != null){
            if (taskPosition >= mixDataList.size()){
                return null;
            }else {
                for (int i = taskPosition; i >= 0; --i) {
                    if (mixDataList.get(i) instanceof CldPndDeviceEnity){
                        return (CldPndDeviceEnity) mixDataList.get(i);
                    }
                }
            }
        }else {
            return null;
        }
        return null;
    }
    
    /**
     * Same-version data needs the phone's nation map. If it is present, the task starts when the
     * current download type is 0 or 2, or else after showOtherDLPrompt; if not, the user is sent
     * to the offline map screens.
     */
    private void choosePndDataDLMode(final CldPndDataDLTask task) {
        if (task == null){
            return;
        }
        
        if (CldPndDataDLUtil.isNationMapDataDL()) {
            if (CldDownloadStatusUtil.currentDownloadDataType == 2 || CldDownloadStatusUtil.currentDownloadDataType == 0) {
                mPndDLService.startPndDataDLTask(task);
            }else{
                showOtherDLPrompt(CldDownloadStatusUtil.currentDownloadDataType, task);
            }
        } else {
            gotoOfflineMapDLMode();
        }
    }

    /**
     * Static, so it uses HFModesManager's context. Confirming pauses the PND download and opens
     * CldModeD1 when map task "-1" has status 4 or 2, and CldModeD2 otherwise, both with
     * return_mode_name M.
     */
    private static void gotoOfflineMapDLMode() {
        String content = "手机离线与车机数据相同，请先下载手机全国数据";
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null,
                content, "确定", "取消", new PromptDialogListener() {
                    
                    @Override
                    public void onSure() {
                        CldPromptDialog.canclePromptDialog();
                        CldPndDataDLUtil.stopPndDataDL(); //暂停当前下载
                        CnvMapDLTaskInfo mapTaskInfo = new CnvMapDLTaskInfo();
                        CnvMapMgr.getInstance().getMapDLTaskByNo("-1", mapTaskInfo);
                        if (mapTaskInfo.Status == 4
                                || mapTaskInfo.Status == 2) {
                            Intent intent = new Intent(HFModesManager.getContext(), CldModeD1.class);
                            intent.putExtra("return_mode_name", "M");
                            HFModesManager.createMode(intent);
                        } else {
                            Intent intent = new Intent(HFModesManager.getContext(), CldModeD2.class);
                            intent.putExtra("return_mode_name", "M");
                            HFModesManager.createMode(intent);
                        }
                    }
                    
                    @Override
                    public void onCancel() {}
                    
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on while this mode is visible; the dimming timer lowers the window
        // brightness instead after a minute without input.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        startSleepTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the keep-on flag, and stopSleepTask cancels the pending dim and gives brightness
        // back to the system.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopSleepTask();
    }
    
    /**
     * maxLight is the brightness read in initDatas; currentLight is the last value passed to
     * setLight, on a 0 to 255 scale.
     */
    float currentLight,maxLight;
    void setLight(Activity actviity, int i) {//调节当前window的亮度的值
        currentLight=i;
        WindowManager.LayoutParams lp = actviity.getWindow().getAttributes();
        // Converts the 0 to 255 value into the fraction the window expects: 1 gives about 0.004,
        // the dimmest level, and -255 gives -1, which lets the system brightness apply again.
        lp.screenBrightness = currentLight / 255.0f;
        actviity.getWindow().setAttributes(lp);
    }

    float getLightness() {//获取当前window的亮度的值
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        return lp.screenBrightness;
    }

    /**
     * Message 1, posted by startSleepTask after DENYTIME, dims the window to level 1; any other
     * message is ignored.
     */
    Handler   handler=new Handler() {//定义一个Handler，当接受消息后设置窗口亮度最低
        public void handleMessage(android.os.Message msg) {
            if(msg.what==1){
                removeMessages(1);
                setLight(getActivity(),1);
            }
        };
    };

    void startSleepTask(){
        //1、如果点击屏幕、按键、滑动、触控等， 保持背景亮度
        //2、如果一分钟后用户无操作，  设备背光被调暗
        //下次点击屏幕会唤醒屏幕
        setLight(getActivity(), (int) (maxLight * 255));
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1,DENYTIME);
    }
    
    void stopSleepTask(){
        handler.removeMessages(1);
        // Cancels the pending dim and passes -255, which setLight turns into -1 so the system
        // brightness applies.
        setLight(getActivity(),-255);
    }
    
    @Override
    protected boolean onClose() {
        // Stopping the timer on close removes the pending message, so the window is not dimmed
        // after the mode has closed.
        stopSleepTask();
        return super.onClose();
    }

    @Override
    protected String getModeName() {
        return "I1.lay";
    }

}
