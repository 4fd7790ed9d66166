/*
 * Screen mode for one in-vehicle device's project data package. It shows the device's version and
 * storage, lists the package as a download row, a downloaded-package row or both, and lets the
 * user download, pause, resume, cancel, delete or send the package to the device. onInit resolves
 * the device and package bean from intent extras, registers a local broadcast receiver and binds
 * the download service. The service connection, the receiver, the download button and the delete
 * actions all lead to MSG_ID_DOWNLOAD_UPDATE, which rebuilds the row mapping, recomputes state
 * flags from the matched task and redraws. Every touch restarts a 60-second timer that dims the
 * window brightness when it runs out.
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
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldPndDataDLService;
import com.belbetra.cm.misc.wifisync.CldPndDataDLTask;
import com.belbetra.cm.misc.wifisync.CldPndDataDLUtil;
import com.belbetra.cm.misc.wifisync.CldPndProjectDataBean;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeDataMgr;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.misc.wifisync.util.SyncCommand;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.net.wifi.CldWifiUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专项数据包 ,数据包下载
 */
public class CldModeI41 extends BaseHFModeFragment {
    
    /**
     * Widget ids are given to bindControl and initLayControl, and HMIOnClickListener switches on
     * them, so each one must stay distinct within this mode.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;                         // 返回
    @SuppressWarnings("unused")
    private final int WIDGET_ID_BTN_CONFIRM = 2;                        // 确认
    private final int WIDGET_ID_BTN_DELETE = 3;                         // 删除按钮
    private final int WIDGET_ID_BTN_SEND = 4;                         // 发送车机按钮
    private final int WIDGET_ID_BTN_UPDATA = 5;                         // 升级按钮
    @SuppressWarnings("unused")
    private final int WIDGET_ID_LBL_ITEM = 6;                           // 车机列表信息
    /**
     * Layer ids are given to bindLayer in updateLayer, and each is paired there with one named
     * layer of the layout.
     */
    private final int WIDGET_ID_LAYER_LIST = 7;             // 车机列表
    private final int WIDGET_ID_LAYER_NEWEST = 8;           // 无可用升级
    private final int WIDGET_ID_LAYER_SEND = 9;
    private final int WIDGET_ID_LAYER_LATEST = 10;
    /**
     * These codes are handled by UIHandler.handleMessage. Posting one from a worker thread moves
     * the UI work onto the thread whose looper the handler was created on.
     */
    private final int MSG_ID_DOWNLOAD_UPDATE = 1000; // 更新
    private final int MSG_ID_LAYER_UPDATE = 1001; // 更新
    private final int MSG_ID_TOAST_NOT_NET = 1002; // 网络异常

    private final int MSG_ID_NOT_ENOUGH = 1003; // 空间不足
    /**
     * Copied from the device entity in initDatas. The total is derived as used plus free, and
     * refreshVerAndSize formats free and total for the size label.
     */
    private int                   mUseSize        = 0;                  // 智能设备状态：设备已用容量
    private int                   mFreeSize       = 0;                  // 智能设备状态：智能设备剩余容量
    private int                   mTotalSize      = 0;                  // 智能设备状态：智能设备总容量
    private String                mVerKey         = null;               // 智能设备状态：智能设备专项数据包版本号
    private String                mDeviceName     = null;               // 智能设备
    private String                mDesc           = "";                 // 专项数据包描述信息
    private List<CldPndDataDLTask> mListUnDLTask   = new ArrayList<CldPndDataDLTask>();   // 没有下载成功的任务列表
    private List<CldPndDataDLTask> mListDLTask     = new ArrayList<CldPndDataDLTask>();   // 所有下载任务列表
    
    private HashMap<CldPndUpCommonBean.CldPndDeviceEnity, List<CldPndDataDLTask>> mPndInfosMap    = new HashMap<CldPndUpCommonBean.CldPndDeviceEnity, List<CldPndDataDLTask>>();               // 所有下载任务显示在界面上的数据源
    /**
     * Resolved in initDatas from the intent's "from" extra. It is never left null, because a blank
     * entity replaces any failed lookup.
     */
    private CldPndUpCommonBean.CldPndDeviceEnity                                 mDeviceEnity    = null;               // 智能设备
    /**
     * Looked up with the key "devNo,appVer". It is reloaded with the same key when mode message
     * 2352 arrives, so it reflects the device's reply.
     */
    private CldPndProjectDataBean                                                mProjectDataBean= null;               // 智能设备最新数据包对象
    
    public CldPndDataDLService mPndDLService       = null;               // 智能设备数据后台下载服务
    /**
     * mIsHasNew, mIsHasDownload, mIsDownloading and mIsPause are rewritten together by
     * refreshUpdataBtn from the task status, and getGroupData reads them to decide which controls
     * a download row shows.
     */
    private boolean               mIsHasNew        = false;              // 该车机是否有新的数据包没有下载
    private boolean               mIsHasDownload   = false;              // 该车机数据包是否已经下载下来
    private boolean               mIsDownloading   = false;              // 是否在下载中
    private boolean               mIsPause         = false;              // 是否在暂停中
    /**
     * Starts from the bean's isHasNew. getDownloadTask clears it when no task exists, and
     * updateLayer uses it to pick the layers.
     */
    private boolean               mIsVersionHasNew = false;              // 该车机是否有新版本
    private boolean               mIsSendApp       = false;             // 是否已点击发送安装包
    
    /**
     * The single task matched to this package. It is null when no stored task exists and no newer
     * version is offered; the button, the menu and startPndDataDL act on it.
     */
    private CldPndDataDLTask      mDLTask          = null;               // 下载任务对象
    /**
     * Assigned while a style-1 row is drawn. The click handlers read its text ("下载", "暂停", "继续")
     * as the current download state, so the row must be drawn before those handlers run.
     */
    private HFButtonWidget        mDataBtn         = null;
    private UIHandler             mHandler         = null;
    private HFExpandableListWidget mlist            = null;
    private BroadcastReceiver        mReceiver         = null;  
    private LocalBroadcastManager    mLocalBroadcastManager  = null;  

    /**
     * Both arrays get one slot per list group in setListIndexMapping. mGroupIndexMap holds only
     * zeros and is passed to the list; mGroupIndexView picks the row style, 1 for the download row
     * and 0 for the downloaded-package row.
     */
    private int[] mGroupIndexMap  = null; // 分组索引映射数组
    private int[] mGroupIndexView = null; // 分组节点索引映射
    /**
     * Labels of the menu opened last. itemClickListener indexes this array with the chosen
     * position, so it must be set before the dialog is created.
     */
    private String[] mItem        = null;
    /**
     * Entry source read from the intent. 1 looks the device up by number, 2 takes it by index
     * among connected devices, 3 uses the connected device and changes the title, and any other
     * value starts from a blank entity.
     */
    private int mFrom = 0; // 进入来源
    /**
     * One flag per group telling whether its description was expanded; getGroupData reads it by
     * group position.
     */
    private List<Boolean> mListDescClick = new ArrayList<Boolean>();   // 数据包专项专项描述列表 ----  标识是否点击 详细
    /**
     * The loading spinner is closed only when both flags are true. MSG_ID_DOWNLOAD_UPDATE sets the
     * task flag; mode message 2352, or the lack of a device connection, sets the device flag.
     */
    private boolean              mIsGetTaskSuccessful  = false;   // 获取下载任务是否完成

    private boolean              mIsRequestCarSuccessful  = false;   // 请求车机专项数据包信息是否完成
    private Handler              handler;
    /**
     * Idle time in milliseconds (60,000) before the delayed message from startSleepTask dims the
     * screen.
     */
    public static final long DENYTIME = 60*1000;

    @SuppressWarnings("unused")
    @Override
    protected boolean onInit() {
        // The order matters: initDatas creates mHandler and resolves the device and bean read by
        // the later steps, and refreshVerAndSize needs the labels bound in initControls.
        showToast();
        initDatas();
        initLayers();
        initControls();
        refreshVerAndSize();
        return super.onInit();
    }
    /**
     * Shows at most one toast. A pending connect notice wins and also clears the break flag, so a
     * stale disconnect notice is dropped; otherwise a pending break notice is shown and then
     * cleared.
     */
    private void showToast() {
        if (CldWifiSync.getNeedToastConnect()) {
            Toast.makeText(HFModesManager.getContext(), "车机升级连接成功", Toast.LENGTH_LONG).show();
            CldWifiSync.setNeedToastBreak(false);
            CldWifiSync.setNeedToastConnect(false);
            return;
        }
        if (CldWifiSync.getNeedToastBreak()) {
            Toast.makeText(HFModesManager.getContext(), "车机升级异常断开", Toast.LENGTH_LONG).show();
            CldWifiSync.setNeedToastBreak(false);
        }
    }

    /**
     * Resolves the device and its package bean, starts the device-side info request when
     * connected, copies the device state into fields, registers the receiver, and binds the
     * download service, whose connection callback loads the tasks.
     */
    private void initDatas(){
        
        CldWifiSync.setFirstShow(false);
        mHandler = new UIHandler(this);
        Intent intent = this.getIntent();
        // "index" is used only when from is 2, as a position in the list of connected devices.
        int index = intent.getIntExtra("index", 0);
        int from = intent.getIntExtra("from", 0);
        this.mFrom = from;
        if (from == 1) {
            String devNo = intent.getStringExtra("devNo");
            this.mDeviceEnity = CldPndUpgradeDataMgr.getConnectedPndDevice(devNo);
        } else if(from == 2) {
            this.mDeviceEnity = CldPndUpgradeDataMgr.getAllConnectedPnd().get(index);
        } else if(from == 3) {
            this.mDeviceEnity = CldPndUpgradeUtil.getConnectedDevice();
        } else {
            this.mDeviceEnity = new CldPndUpCommonBean.CldPndDeviceEnity();
        }
        // The lookups for sources 1 to 3 can return null; the blank entity keeps the later getters
        // from failing.
        if (this.mDeviceEnity == null) {
            this.mDeviceEnity = new CldPndUpCommonBean.CldPndDeviceEnity();
        }
        // 数据包信息
        mProjectDataBean = CldPndAppUpgradeUtil.getProjectDataBean(mDeviceEnity.getDevNo()+","+mDeviceEnity.getAppVer());
        // The bean key joins device number and app version with a comma; for example, number A1
        // and version 2 give "A1,2".
        if(mProjectDataBean.isHasDL()){  // 该数据包下载过
            mIsHasDownload = true;
        }else{
            mIsHasDownload = false;
        }
        // When connected and a package was downloaded before, a worker shows the spinner, asks the
        // device about that package, and after 10,000 ms closes the spinner if it is still up and
        // the current mode is "I4". This caps the wait if no reply comes. Without a connection no
        // reply can come, so the device flag is set at once.
        if (CldWifiSync.getContentStatus()) {
            if (this.mProjectDataBean.isHasDL()) {
                CldTask.execute(new Runnable() {

                    @Override
                    public void run() {
                        CldProgress.showProgress();
                        // Sends the download name minus its last four characters; a 12-character
                        // name sends its first 8. The name needs at least four characters, or
                        // substring throws.
                        SyncCommand.sendProjectDataInfoReq(mProjectDataBean.getDlName().substring(0,CldModeI41.this.mProjectDataBean.getDlName().length()-4));
                        CldTask.sleep(10000);
                        HFModeWidget currentMode = HFModesManager.getCurrentMode();
                        if (CldProgress.isShowProgress() && (currentMode.getName().equals("I4"))) {
                            CldProgress.cancelProgress();
                        }
                    }
                });
            }
        } else {
            this.mIsRequestCarSuccessful = true;
        }

        
        mIsVersionHasNew = mProjectDataBean.isHasNew();
        mDeviceName = mDeviceEnity.getDevName();
        mVerKey = mDeviceEnity.getVerKey();
        mUseSize = mDeviceEnity.getUsedSize();
        mFreeSize = mDeviceEnity.getFreeSize();
        // For example, used 2,097,152 plus free 1,048,576 gives a total of 3,145,728.
        mTotalSize = mUseSize + mFreeSize;
        registerLocalReceiver();
        // 绑定到智能设备下载服务
        Intent bindIntent = new Intent(getContext(), CldPndDataDLService.class);
        // BIND_AUTO_CREATE creates the service if needed, and dlConnection then loads the task
        // lists. The matching unbindService call is in onDestroy.
        getContext().bindService(bindIntent, dlConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binds the return button and the mode message listener, sets the title, attaches the list
     * adapter and the group click listener, and installs touch listeners that restart the idle
     * timer.
     */
    protected boolean initControls(){
        mHMIOnClickListener = new HMIOnClickListener();
        setOnMessageListener(new HMIOnMesListener());
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mHMIOnClickListener);
        mLblVersion = getLabel("lblVersion");
        mLblSize = getLabel("lblMemory");
        // Title rule: source 3 gets fixed text. Otherwise the online name with "#online#" removed
        // is used, then the device name, then a default label.
        if (this.mFrom == 3) {
            getLabel("lblTitle").setText("发送项目专属数据包");
        } else {
            if (!TextUtils.isEmpty(this.mDeviceEnity.getOlDevName())) {
                getLabel("lblTitle").setText(this.mDeviceEnity.getOlDevName().replace("#online#", ""));
            } else if (!TextUtils.isEmpty(this.mDeviceEnity.getDevName())) {
                getLabel("lblTitle").setText(this.mDeviceEnity.getDevName());
            } else {
                getLabel("lblTitle").setText("车载设备终端");
            }
        }
        getLabel("lblnewest").setText("您的车机导航专属数据已是最新版本");
        mlist = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "listList");
        mlist.setAdapter(new HMIListAdapter());
        mlist.setOnGroupClickListener(new HMIListItemOnclickListener());
        // Set only here, from the flag as it stood in initDatas.
        getLabel("lblLatest").setVisible(mIsVersionHasNew);
        // Both touch listeners return false, so the touch still reaches the views' own handling
        // while every touch resets the dimming timer.
        mlist.getObject().setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startSleepTask();
                return false;
            }
        });
        // Window brightness at init. startSleepTask restores it as maxLight×255; with no override
        // the value is -1, which gives -255 and maps back to -1.0.
        maxLight = getLightness();
        getRootView().setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startSleepTask();
                return false;
            }
        });
        return true;
    }

    class HMIOnClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        /**
         * Each click first restores brightness and restarts the idle timer.
         */
        public void onClick(HFBaseWidget widget) {
            startSleepTask();
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SEND:
                    // When connected, the bean is sent to the device at once. Otherwise a waiting
                    // spinner with an empty cancel handler is shown, and mIsSendApp records the
                    // attempt.
                    if (CldWifiSync.getContentStatus()) {
                        CldPndUpgradeUtil.sendProjectData(mDeviceEnity, mProjectDataBean);
                    } else {
                        CldProgress.showProgress(R.string.pnd_wait_connect ,new CldProgress.CldProgressListener(){
                            @Override
                            public void onCancel() {   
                            }
                        });
                        // After 500 ms the sync server is started and the access point settings
                        // are read. Only test builds show the SSID and key in a toast.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                CldWifiSync.startServer();

                                WifiConfiguration apConfiguration = CldWifiUtil.getApConfiguration();
                                String info= "ssid: " +apConfiguration.SSID +", pwd: "+ apConfiguration.preSharedKey;
                                if (CldNaviUtil.isTestVerson()) {
                                    Toast.makeText(getContext(), info, Toast.LENGTH_LONG).show();
                                        }
                            
                            }
                        }, 500);
                        mIsSendApp = true;
                    }
                    
                    break;
                case WIDGET_ID_BTN_UPDATA:
                    // The button text is the download state. "暂停" means running, so a click
                    // pauses; "继续" means paused, so a click resumes; "下载" means not started or a
                    // newer version. Each branch sets the next text immediately, before any prompt
                    // is answered.
                    if (mDataBtn.getText().equals("暂停")) {
                        CldProgress.showProgress(R.string.please_later);
                        // Stopping runs off the UI thread under a wait spinner, which the worker
                        // closes once the stop call returns.
                        CldTask.execute(new Runnable() {

                            @Override
                            public void run() {
                                CldPndDataDLUtil.stopPndDataDL(mDLTask);// 暂停下载
                                CldProgress.cancelProgress();
                            }
                        });
                        mDataBtn.setText("继续");
                    } else if (mDataBtn.getText().equals("继续")) {
                        // On mobile data (network up but no Wi-Fi) the user must confirm.
                        // Otherwise the download resumes directly, and startPndDataDL itself
                        // reports a missing network or a lack of space.
                        if (CldPhoneNet.isNetConnected() && !CldPhoneNet.isWifiConnected()) {
                            CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "",
                                    "当前非Wi-Fi状态，是否继续下载?", "下载", "取消", new CldPromptDialog.PromptDialogListener() {
                                        public void onSure() {
                                            startPndDataDL(mDLTask);
                                        }

                                        public void onCancel() {
                                        }
                                    });
                        } else {
                            startPndDataDL(mDLTask);
                        }
                        mDataBtn.setText("暂停");
                    } else if (mDataBtn.getText().equals("下载")) {
                        // Confirm action: starts the download, deletes the previous downloaded
                        // package by its download name, then marks the bean as not downloaded and
                        // saves it.
                        CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {
                            public void onSure() {
                                startPndDataDL(mDLTask);
                                // 下载时候删除原有安装包
                                CldPndDataDLUtil.deletePndDataDLAPK(mProjectDataBean.getDlName());
                                mProjectDataBean.setHasDL(false);
                                CldDbUtils.save(mProjectDataBean);
                            }

                            public void onCancel() {
                            }
                        };
                        // Prompt choice: mobile data with an old package gets a warning covering
                        // both, mobile data alone gets a data warning, Wi-Fi with an old package
                        // gets a replace warning, and Wi-Fi alone starts without deleting
                        // anything. With no network only a toast appears, yet the text still
                        // changes to "暂停".
                        if (CldPhoneNet.isNetConnected()) {
                            if (!CldPhoneNet.isWifiConnected() && mProjectDataBean.isHasDL()) { // 在非wifi , 删除掉原有安装包
                                CldPromptDialog.createPromptDialog(getContext(), -1, R.string.pnd_download_not_wifi_has_app,
                                        R.string.download, R.string.cancel, listener);
                            } else if (!CldPhoneNet.isWifiConnected()) {
                                CldPromptDialog.createPromptDialog(getContext(), -1, R.string.pnd_download_not_wifi, R.string.download,
                                        R.string.cancel, listener);
                            } else if (mProjectDataBean.isHasDL()) { // wifi 已下载，需要删除原有安装包
                                CldPromptDialog.createPromptDialog(getContext(), -1, R.string.pnd_download_has_app, R.string.download,
                                        R.string.cancel, listener);
                            } else { // wifi 未下载，直接下载
                                startPndDataDL(mDLTask);
                            }
                        } else {
                            Toast.makeText(getContext(), "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                        mDataBtn.setText("暂停");
                    }
                    // After every download-button click, the list is rebuilt and redrawn through
                    // the full refresh, which also marks the task lookup as done.
                    mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives mode messages registered through setOnMessageListener in initControls.
     */
    private class HMIOnMesListener implements HFModeActivity.HFOnMessageInterface {
        public void OnHandleMessage(Context arg0, Message msg) {
            switch (msg.what) {
                // Device reply: sets the device flag, closes the spinner if tasks are loaded too,
                // and reloads the bean by the same key so its downloaded and new-version flags
                // follow the reply, then redraws.
                case 2352: { // 请求专项数据包 信息
                    CldModeI41.this.mIsRequestCarSuccessful = true;
                    if (CldModeI41.this.mIsGetTaskSuccessful && CldModeI41.this.mIsRequestCarSuccessful) {
                        CldProgress.cancelProgress();
                    }
                    mProjectDataBean = CldPndAppUpgradeUtil.getProjectDataBean(mDeviceEnity.getDevNo()+","+mDeviceEnity.getAppVer());
                    mIsHasDownload = mProjectDataBean.isHasDL();
                    mIsVersionHasNew = mProjectDataBean.isHasNew();
                    mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);
                }
                    break;
                // Opens CldModeI7 with the extra "type" set to 4.
                case 2346: {
                    Intent intent1 = new Intent();
                    intent1.putExtra("type", 4);
                    HFModesManager.addMode(intent1, CldModeI7.class);
                }
                    break;
                default:
                    break;
            }
        }
    }

    class UIHandler extends BaseUIHandler< CldModeI41>
    {

        protected UIHandler(CldModeI41 tClass)
        {
            super(tClass);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // get() returns null once the mode is gone, and the message is then dropped.
            CldModeI41 tClass=get();
            if(tClass==null){
                return;
            }
            switch(msg.what){
            // Full refresh. The mapping runs first so mListItemNum and mGroupIndexView are
            // current, then refreshUpdataBtn sets the state flags, updateLayer picks the layers,
            // and the list redraws from that state.
            case MSG_ID_DOWNLOAD_UPDATE: {     
                tClass.mIsGetTaskSuccessful = true;
                if (tClass.mIsGetTaskSuccessful && tClass.mIsRequestCarSuccessful) {
                    CldProgress.cancelProgress();
                }
                tClass.setListIndexMapping();
                tClass.refreshUpdataBtn();
                tClass.updateLayer();
                tClass.mlist.notifyDataChanged();
            }
            break;
            
            case MSG_ID_TOAST_NOT_NET:{
                Toast.makeText(HFModesManager.getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();                    
            }
            break;
            case MSG_ID_NOT_ENOUGH:{
                Toast.makeText(HFModesManager.getContext(), "手机空间不足，您可在设置中管理存储空间", Toast.LENGTH_SHORT).show();                    
            }
            break;
            // Switches layers only; the rows are not rebuilt.
            case MSG_ID_LAYER_UPDATE: { 
                tClass.updateLayer();
            }
            break;
            default:
            break;
        }
            
        }

    }


    private ServiceConnection dlConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {

            // Loads the task lists first; then a worker matches this package's task and posts a
            // full refresh.
            CldPndDataDLUtil.loadTaskLists();
            CldTask.execute(new Runnable() {
                @Override
                public void run() {
                    refreshPndList();
                    mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);
                    
                }
            });
            // The cast needs the service to return its LocalBinder, so the service must run in the
            // same process.
            mPndDLService = ((CldPndDataDLService.LocalBinder) arg1).getDLService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }

    };

    /**
     * Routes a menu choice to menuItemClick with the labels of the menu opened last and the
     * current task.
     */
    CldMenuDialog.CldListItemClickListener itemClickListener = new CldMenuDialog.CldListItemClickListener() {
        @Override
        public void onDialogItemClick(int which) {
            menuItemClick(mItem, which, mDLTask);
        }

        @Override
        public void onBack() {
        }
    };

    /**
     * Version text plus sizes divided by 1024 twice with one decimal: free 1,572,864 shows "1.5"
     * and total 8,388,608 shows "8.0".
     */
    private void refreshVerAndSize() {
        mLblVersion.setText(mVerKey);
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        String freeStr = decimalFormat.format(mFreeSize / 1024f / 1024f);
        String totalStr = decimalFormat.format(mTotalSize / 1024f / 1024f);
        mLblSize.setText("车机剩余空间 " + freeStr + "GB / 总 " + totalStr + "GB");
    }

    /**
     * 刷新专项数据下载任务，然后刷新图层
     */
    private void refreshPndList() {
        // getDownloadTask may post a layer update itself. This call posts another, so the layers
        // are re-picked even when a task was found.
        getDownloadTask(); // 获取下载任务
        mHandler.sendEmptyMessage(MSG_ID_LAYER_UPDATE);
    }

    /**
     * 获取当前专项数据包对应的下载任务
     */
    private void getDownloadTask() {
        // A task matches when its number equals the package name minus its last four characters;
        // if several match, the last one wins.
        List<CldPndDataDLTask> allLis = CldPndUpgradeDataMgr.getAllDLTask();
        boolean isExistPrjDL = false;
        mDLTask = null;
        if (allLis != null) {
            int len = allLis.size();
            for (int i = 0; i < len; i++) {
                CldPndDataDLTask dlTaskInfo = allLis.get(i);
                if (!TextUtils.isEmpty(mProjectDataBean.getName())
                        && dlTaskInfo.getTaskNo().equals(
                                mProjectDataBean.getName().substring(0, mProjectDataBean.getName().length() - 4))) {
                    isExistPrjDL = true;
                    mDLTask = dlTaskInfo;
                }
            }
        }
        // With no stored task but a newer version, an unsaved placeholder task is built with type
        // 5 and status 64, the not-started status refreshUpdataBtn reads. It copies the URL, names
        // and size so startPndDataDL can start it.
        if (!isExistPrjDL && mProjectDataBean.isHasNew()) {
            mDLTask = new CldPndDataDLTask();
            mDLTask.setDataType(5);
            mDLTask.setStatus(64);
            mDLTask.setUrl(mProjectDataBean.getUrl());
            // The name is not checked for emptiness here, so it must have at least four characters
            // or substring throws.
            mDLTask.setTaskNo(mProjectDataBean.getName().substring(0, mProjectDataBean.getName().length() - 4));
            mDLTask.setFilesName(mProjectDataBean.getName());
            mDLTask.setTotalSize(mProjectDataBean.getSize());
        }
        // With no task there is nothing to download, so the new-version flag is cleared and the
        // layers are re-picked; with zero rows that shows the "newest" layer.
        if (mDLTask == null) {
            mIsVersionHasNew = false;
            mHandler.sendEmptyMessage(MSG_ID_LAYER_UPDATE);
        }
    }

    /**
     * 设置ExpandableListWidget的节点与视图映射
     */
    private void setListIndexMapping() {
        // Row count: two when a downloaded package and a task both exist, one when only one of
        // them does, zero otherwise. Bean status 1 or 4 always gives zero. Example: downloaded,
        // task present, status 2 gives two rows.
        if (mProjectDataBean.isHasDL() && mDLTask != null && mProjectDataBean.getStatus() != 1 && mProjectDataBean.getStatus() != 4) {
            mListItemNum = 2;
        } else if(mDLTask != null || mProjectDataBean.isHasDL()){
            if (mProjectDataBean.getStatus() != 1 && mProjectDataBean.getStatus() != 4) {
                mListItemNum = 1;
            }else{
                mListItemNum = 0;
            }
        }else{
            mListItemNum = 0;
        }
        if (mListItemNum != 0) {
            mGroupIndexMap = new int[mListItemNum];
            mGroupIndexView = new int[mListItemNum];
            // One row uses the downloaded style 0 if the bean is downloaded, else the download
            // style 1. Two rows put the download row (style 1) in group 0 and the downloaded row
            // (style 0) in group 1.
            if (mListItemNum == 1) { // 已下载                
                mGroupIndexMap[0] = 0;
                if (mProjectDataBean.isHasDL()) {
                    mGroupIndexView[0] = 0;
                } else {
                    mGroupIndexView[0] = 1;
                }
            } else if (mListItemNum == 2) { // 已下载+可用升级
                mGroupIndexMap[0] = 0;
                mGroupIndexView[0] = 1;
                mGroupIndexMap[1] = 0;
                mGroupIndexView[1] = 0;
            }
            // With zero rows the old arrays stay, but the adapter count is 0, so they are not
            // read.
            mlist.setGroupIndexsMapping(mGroupIndexMap);
        }
        // Appended on every call, so the list always holds at least mListItemNum entries for
        // getGroupData's lookup.
        for(int i=0; i< mListItemNum; i++){
            mListDescClick.add(false);
        }
    }

    /**
     * 刷新升级按钮的功能状态
     */
    private void refreshUpdataBtn() {
        // A null task leaves the flags unchanged. Status 32 sets both downloaded and new, 64 means
        // not started, 16 means finished and also records the bean as downloaded, 4 means running,
        // and any other value counts as paused.
        if(null!=mDLTask){
        if (mDLTask.getStatus() == 32) {
            mIsHasDownload= true;
            mIsHasNew=true;
            mIsDownloading = false;
            mIsPause = false;
        } else if (mDLTask.getStatus() == 64) {// 未开始下载
            mIsHasDownload= false;
            mIsHasNew=true;
            mIsDownloading = false;
            mIsPause = false;
        } else if (mDLTask.getStatus() == 16) {// 下载完成
            mIsHasDownload= true;
            mIsHasNew=false;
            mIsDownloading = false;
            mIsPause = false;
            updataAppbean();
        } else if (mDLTask.getStatus() == 4) {// 下载中
            mIsHasDownload= false;
            mIsHasNew=false;
            mIsDownloading = true;
            mIsPause = false;
        } else {//暂停
            mIsHasDownload= false;
            mIsHasNew=false;
            mIsDownloading = false;
            mIsPause = true;
        }
        }
      }

    private void updataAppbean(){
        // The bean is saved after downloaded(), so a later load by the same key sees the package
        // as downloaded.
        mProjectDataBean.downloaded();
        CldDbUtils.save(mProjectDataBean);
        mIsHasDownload =true;
    }

    /**
     * Supplies groups only; every group has zero children and getChildData is never needed.
     */
    class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // The row count comes from setListIndexMapping.
            return mListItemNum;
        }

        // 专项数据
        @Override
        public View getGroupData(final int groupPosition, View convertView) {
            // convertView is cast to a layer widget, and mGroupIndexView picks which of the two
            // row styles to fill in.
            final HFLayerWidget layer = ((HFLayerWidget) convertView);
            int viewIndex = mGroupIndexView[groupPosition];
            switch (viewIndex) {
                case 1: { // 下载及下载中的界面样式
                    // Visible only when connected; the branches below may change this again.
                    HFButtonWidget btnSend = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnSend");
                    if (CldWifiSync.getContentStatus()) {
                        btnSend.setVisible(true);
                    } else {
                        btnSend.setVisible(false);
                    }
                    HFButtonWidget btnAll = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnAll");
                    HFImageWidget imgAll = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAll");
                    final HFImageWidget imgBG1 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgBG1");
                    HFImageWidget imgL = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgL");
                    imgL.setVisible(false);
                    btnAll.setVisible(true);
                    imgAll.setVisible(true);
                    // This row's button is kept as mDataBtn and bound to the download-button id,
                    // so its clicks reach the download cases.
                    mDataBtn = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnBooking1");
                    CldModeUtils.initLayControl(WIDGET_ID_BTN_UPDATA, layer, "btnBooking1", mHMIOnClickListener);

                    final HFProgressWidget progressBar = (HFProgressWidget) CldModeUtils.findWidgetByName(layer, "ProgressBar2");
                    HFLabelWidget lblPercentage = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPercentage");
                    HFLabelWidget lblCareland = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblCareland");
                    final HFLabelWidget lblIntroduction = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblIntroduction");

                    // Downloaded with a newer version shows "下载". Downloaded and current shows the
                    // send button instead. Running or paused shows progress with "暂停" or "继续", and
                    // any other state shows only the button.
                    if (mIsHasDownload) {
                        imgL.setVisible(true);
                        progressBar.setVisible(false);
                        lblPercentage.setVisible(false);

                        if (mIsHasNew) { // 有新数据，未下载
                            btnSend.setVisible(false);
                            mDataBtn.setVisible(true);
                            mDataBtn.setText("下载");
                        } else {// 有旧数据，没有新数据
                            btnSend.setVisible(true);
                            if (mProjectDataBean.getPushSize() > 0) {
                                btnSend.setText("继续发送");
                            } else {
                                btnSend.setText("发送给车机");
                            }
                            if (CldWifiSync.getContentStatus()) {
                                btnSend.setVisible(true);
                            } else {
                                btnSend.setVisible(false);
                            }
                            mDataBtn.setVisible(false);
                        }
                    } else {
                        if (mIsDownloading) {// 下载中
                            progressBar.setVisible(true);
                            // The progress string is parsed and truncated: "37.8" sets the bar to
                            // 37 and the label to "37.8%". A null string shows "0.0%".
                            progressBar.setProgress((int) CldNumber.parseFloat(mDLTask.getProgress()));
                            lblPercentage.setVisible(true);
                            lblPercentage.setText((mDLTask.getProgress() != null ? mDLTask.getProgress() : "0.0") + "%");
                            btnSend.setVisible(false);
                            mDataBtn.setVisible(true);
                            mDataBtn.setText("暂停");
                        } else if (mIsPause) {
                            progressBar.setVisible(true);
                            progressBar.setProgress((int) CldNumber.parseFloat(mDLTask.getProgress()));
                            lblPercentage.setVisible(true);
                            lblPercentage
                                    .setText((mDLTask.getProgress() != null ? mDLTask.getProgress() : "0.0") + "%");
                            btnSend.setVisible(false);
                            mDataBtn.setVisible(true);
                            mDataBtn.setText("继续");

                        } else {
                            progressBar.setVisible(false);
                            lblPercentage.setVisible(false);
                            btnSend.setVisible(false);
                            mDataBtn.setVisible(true);
                        }
                    }
                    // Runs after the branches, so a newer version always ends with a visible "下载"
                    // button.
                    if (mIsHasNew) {
                        mDataBtn.setVisible(true);
                        mDataBtn.setText("下载");
                    }

                    // The percentage is red (213,0,0) while paused and green (29,188,60)
                    // otherwise.
                    if (mIsPause) {
                        ((TextView) (lblPercentage.getObject())).setTextColor(Color.rgb(213, 0, 0));
                    } else {
                        ((TextView) (lblPercentage.getObject())).setTextColor(Color.rgb(29, 188, 60));
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("##0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足
                    // Size of the latest package divided by 1024 with two decimals: 5120 shows
                    // "5.00MB".
                    String sizeStr = decimalFormat.format(mProjectDataBean.getSize() / 1024f);
                    if (!TextUtils.isEmpty(mProjectDataBean.getName())) {

                        lblCareland.setText(mProjectDataBean.getName() + "(专项数据包) " + sizeStr + "MB");
                    } else {
                        lblCareland.setText("(专项数据包) " + sizeStr + "MB");
                    }
                    // Once a row's description has been expanded, the "show all" controls stay
                    // hidden when the row is redrawn.
                    if (mListDescClick.get(groupPosition)) {
                        imgAll.setVisible(false);
                        btnAll.setVisible(false);
                    } else {
                        imgAll.setVisible(true);
                        btnAll.setVisible(true);
                    }

                    final TextView textView = (TextView) lblIntroduction.getObject();
                    textView.setGravity(Gravity.NO_GRAVITY);
                    textView.setText("项目专属数据包内含有项目定制的专属数据");
                    // The line count is known only after layout, so it is measured in a
                    // global-layout listener that removes itself on its first call.
                    textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            final int lineNum = textView.getLineCount();
                            // Over two lines, the text is clamped to two with an ellipsis, and
                            // btnAll gets a click that expands the text and grows the row.
                            if (textView.getLineCount() > 2) {
                                textView.setMaxLines(2);
                                textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                                btnAll.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        textView.setMaxLines(100);
                                        HFWidgetBound imgBg = imgBG1.getBound();
                                        HFWidgetBound profile = lblIntroduction.getBound();
                                        HFWidgetBound bt = btnAll.getBound();
                                        // Example with 5 lines and a line height of 30: the label
                                        // grows by 90, the background by 90 minus the button
                                        // height, and the row height becomes the background height
                                        // plus 10.
                                        profile.setHeight(profile.getHeight() + (lineNum - 2)
                                                * textView.getLineHeight());
                                        lblIntroduction.setBound(profile);

                                        imgBg.setHeight(imgBg.getHeight() + (lineNum - 2)
                                                * textView.getLineHeight() - bt.getHeight());
                                        imgBG1.setBound(imgBg);

                                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, imgBg.getHeight()+10);
                                        layer.setLayoutParams(layoutParams);

                                        imgAll.setVisible(false);
                                        btnAll.setVisible(false);
                                        mListDescClick.add(groupPosition, true);
                                    }
                                });

                            } else {
                                // Two lines or fewer need no button. The background shrinks by the
                                // button height, the button height becomes zero, and the row
                                // height is the layer height minus the button height plus 10; 200
                                // and 40 give 170.
                                HFWidgetBound bt = btnAll.getBound();
                                HFWidgetBound imgBg = imgBG1.getBound();
                                imgBg.setHeight(imgBg.getHeight() - bt.getHeight());
                                imgBG1.setBound(imgBg);

                                int btHeight=bt.getHeight();
                                bt.setHeight(0);
                                bt.setBound(bt);
                                HFWidgetBound bt1 = layer.getBound();
                                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bt1.getHeight()-btHeight+10);
                                layer.setLayoutParams(layoutParams);
                                imgAll.setVisible(false);
                                btnAll.setVisible(false);
                            }
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                }
                    break;
                // Style 0 fills in the downloaded package: the send button is bound to its click
                // id and the download button is hidden.
                case 0: { // 下载成功后的样式
                    HFButtonWidget btnSend = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnSend");
                    HFButtonWidget btnAll = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnAll");
                    HFImageWidget imgAll = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAll");
                    final HFImageWidget imgBG1 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgBG1");
                    HFProgressWidget progressBar = (HFProgressWidget) CldModeUtils.findWidgetByName(layer, "ProgressBar2");
                    HFLabelWidget lblPercentage = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPercentage");
                    HFLabelWidget lblCareland = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblCareland");
                    final HFLabelWidget lblIntroduction = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblIntroduction");
                    HFButtonWidget btnBooking = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnBooking1");

                    CldModeUtils.initLayControl(WIDGET_ID_BTN_SEND, layer, "btnSend", mHMIOnClickListener);
                    if (CldWifiSync.getContentStatus()) {
                        btnSend.setVisible(true);
                    } else {
                        btnSend.setVisible(false);
                    }
                    // A positive push size switches the label to continue sending;
                    // deletePndDataDLAPK resets the push size to 0.
                    if (mProjectDataBean.getPushSize() > 0) {
                        btnSend.setText("继续发送");
                    } else {
                        btnSend.setText("发送给车机");
                    }
                    btnBooking.setVisible(false);
                    progressBar.setVisible(false);
                    lblPercentage.setVisible(false);
                    DecimalFormat decimalFormat = new DecimalFormat("##0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足
                    // Uses the downloaded size and name, while style 1 uses those of the latest
                    // package; 2048 shows "2.00MB".
                    String sizeStr = decimalFormat.format(mProjectDataBean.getDlSize() / 1024f);
                    if (!TextUtils.isEmpty(mProjectDataBean.getDlName())) {

                        lblCareland.setText(mProjectDataBean.getDlName() + "(专项数据包) " + sizeStr + "MB");
                    } else {
                        lblCareland.setText("(专项数据包) " + sizeStr + "MB");
                    }
                    if (mListDescClick.get(groupPosition)) {
                        imgAll.setVisible(false);
                        btnAll.setVisible(false);
                    } else {
                        imgAll.setVisible(true);
                        btnAll.setVisible(true);
                    }
                    final TextView textView = (TextView) lblIntroduction.getObject();
                    textView.setText("项目专属数据包内含有项目定制的专属数据");
                    textView.setGravity(Gravity.NO_GRAVITY);
                    

                    // Measures the description the same way as style 1: clamped with an expand
                    // button above two lines, otherwise the button space is removed.
                    textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            final int lineNum = textView.getLineCount();
                            if (lineNum > 2) {
                                textView.setMaxLines(2);
                                textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                                btnAll.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        textView.setMaxLines(100);
                                        HFWidgetBound imgBg = imgBG1.getBound();
                                        HFWidgetBound profile = lblIntroduction.getBound();
                                        HFWidgetBound bt = btnAll.getBound();
                                        profile.setHeight(profile.getHeight() + (lineNum - 2)
                                                * textView.getLineHeight());
                                        lblIntroduction.setBound(profile);

                                        imgBg.setHeight(imgBg.getHeight() + (lineNum - 2)
                                                * textView.getLineHeight() - bt.getHeight());
                                        imgBG1.setBound(imgBg);
                                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, imgBg.getHeight()+10);
                                        layer.setLayoutParams(layoutParams);
                                        imgAll.setVisible(false);
                                        btnAll.setVisible(false);
                                        mListDescClick.add(groupPosition, true);
                                    }
                                });

                            } else {
                                HFWidgetBound bt = btnAll.getBound();
                                HFWidgetBound imgBg = imgBG1.getBound();
                                imgBg.setHeight(imgBg.getHeight() - bt.getHeight());
                                imgBG1.setBound(imgBg);

                                HFWidgetBound bt1 = layer.getBound();
                                int btHeight = bt.getHeight();
                                bt.setHeight(0);
                                bt.setBound(bt);
                                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bt1.getHeight()-btHeight+10);
                                layer.setLayoutParams(layoutParams);
                                imgAll.setVisible(false);
                                btnAll.setVisible(false);
                            }
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                }
                    break;
                default:
                    break;
            }

            return convertView;
        }

    }

    class HMIListItemOnclickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        /**
         * A tap on a group opens a menu whose choices depend on the row style.
         */
        public void OnClick(final HFBaseWidget widget, final HFLayerWidget layer, final int groupPosition) {
            int viewIndex = mGroupIndexView[groupPosition];
            switch (viewIndex) {
                case 1: { // 菜单选项
                    String btnTxt = mDataBtn.getText().toString();
                    // Reads the mDataBtn of the style-1 row. A hidden button means the package is
                    // downloaded with nothing new, so the menu offers sending when connected and
                    // deleting otherwise.
                    if (!mDataBtn.getVisible()) {
                        if (CldWifiSync.getContentStatus()) {
                            mItem = getResources().getStringArray(R.array.pnd_data_send_car); // 发送给车机
                        } else {
                            mItem = getResources().getStringArray(R.array.pnd_delete_data);
                        }
                    } else if (btnTxt.equals("下载")) {
                        mItem = getResources().getStringArray(R.array.pnd_data_now_download);// 下载
                    } else if (btnTxt.equals("暂停")) {// 暂停
                        mItem = getResources().getStringArray(R.array.pnd_data_stop_download);// 暂停下载
                    } else if (btnTxt.equals("继续")) { // 继续下载
                        mItem = getResources().getStringArray(R.array.pnd_data_continue_download);// 继续下载
                    }

                    CldMenuDialog.createMenuDialog(getContext(), null, null, mItem, itemClickListener, true, true);
                }
                    break;
                // A downloaded row offers sending when connected and deleting otherwise.
                case 0: { // 已下载菜单选项
                    if (CldWifiSync.getContentStatus()) {
                        mItem = getResources().getStringArray(R.array.pnd_data_send_car); // 发送给车机
                    } else {
                        mItem = getResources().getStringArray(R.array.pnd_delete_data);
                    }
                    CldMenuDialog.createMenuDialog(getContext(), null, null, mItem, itemClickListener, true, true);
                }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 数据包使用 和 下载时所显示的菜单选项
     * 
     * @param item
     *            ： 类别item名称
     * @param which
     *            : 类别item下标
     * @param dlTaskInfo
     *            : 下载任务
     */
    private void menuItemClick(final String[] item, int which, final CldPndDataDLTask dlTaskInfo) {
        // Dispatches on the chosen label text, so the labels in the string arrays must match these
        // literals exactly.
        if (item[which].equals("立即下载")) {
            CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {
                public void onSure() {
                    startPndDataDL(mDLTask);
                    // 下载时候删除原有安装包
                    CldPndDataDLUtil.deletePndDataDLAPK(mProjectDataBean.getDlName());
                    mProjectDataBean.setHasDL(false);
                    CldDbUtils.save(mProjectDataBean);
                }

                public void onCancel() {
                }
            };
            // Uses the same prompt rules as the download button, but the direct Wi-Fi start uses
            // the passed task.
            if (CldPhoneNet.isNetConnected()) {
                if (!CldPhoneNet.isWifiConnected() && mProjectDataBean.isHasDL()) { // 在非wifi下载新的安装包，删除原有包
                    CldPromptDialog.createPromptDialog(getContext(), -1, R.string.pnd_download_not_wifi_has_app, R.string.download,
                            R.string.cancel, listener);
                } else if (!CldPhoneNet.isWifiConnected()) {
                    CldPromptDialog.createPromptDialog(getContext(), -1, R.string.pnd_download_not_wifi, R.string.download,
                            R.string.cancel, listener);
                } else if (mProjectDataBean.isHasDL()) { // 之前下载好后，又下载
                    CldPromptDialog.createPromptDialog(getContext(), -1, R.string.pnd_download_has_app, R.string.download,
                            R.string.cancel, listener);
                } else {
                    startPndDataDL(dlTaskInfo);
                }
            } else {
                Toast.makeText(getContext(), "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
            }
        } else if (item[which].equals("继续下载")) {
            // On mobile data resuming needs confirmation; otherwise it starts at once.
            if (CldPhoneNet.isNetConnected() && !CldPhoneNet.isWifiConnected()) {
                CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "", "当前非Wi-Fi状态，是否继续下载?", "下载", "取消",
                        new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                startPndDataDL(dlTaskInfo);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

            } else {
                startPndDataDL(dlTaskInfo);
            }

        } else if (item[which].equals("暂停下载")) {
            // The pause runs on a worker under a wait spinner, which the worker closes afterwards.
            CldProgress.showProgress(R.string.please_later);
            CldTask.execute(new Runnable() {

                @Override
                public void run() {
                    CldPndDataDLUtil.stopPndDataDL(dlTaskInfo);
                    CldProgress.cancelProgress();
                }
            });

        } else if (item[which].equals("取消下载")) {
            // 删除下载任务，删除数据包
            deletePndDataDLTask(dlTaskInfo);
        } else if (item[which].equals("删除安装包")) {
            // The cancel choice removes the task and its data, and the delete choice removes the
            // downloaded package; both ask for confirmation first.
            deletePndDataDLAPK(mProjectDataBean);
        } else if (item[which].equals("发送给车机")) {
            // Same send path as the send button: send directly, or start the sync server after 500
            // ms and wait for a connection.
            if (CldWifiSync.getContentStatus()) {
                CldPndUpgradeUtil.sendProjectData(mDeviceEnity, mProjectDataBean);
            } else {
                CldProgress.showProgress(R.string.pnd_wait_connect ,new CldProgress.CldProgressListener(){
                    @Override
                    public void onCancel() {   
                    }
                });
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        CldWifiSync.startServer();
                        WifiConfiguration apConfiguration = CldWifiUtil.getApConfiguration();
                        String info= "ssid: " +apConfiguration.SSID +", pwd: "+ apConfiguration.preSharedKey;
                        if (CldNaviUtil.isTestVerson()) {
                            Toast.makeText(getContext(), info, Toast.LENGTH_LONG).show();
                        }
                    
                    }
                }, 500);
                mIsSendApp = true;
            }
        }
    }

    /**
     * 点击删除下载任务，弹出提示框，点击确定后实现删除功能
     */
    private void deletePndDataDLTask(final CldPndDataDLTask dlTaskInfo) {
        // An empty task number returns without showing a prompt.
        if (TextUtils.isEmpty(dlTaskInfo.getTaskNo())) {
            return;
        }
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, "是否删除下载任务和相关数据", true, "确定", "取消",
                new CldPromptDialog.PromptDialogListener() {
                    public void onSure() {
                        // On confirm the dialog is closed, the task and its data are deleted by
                        // number, and a worker reloads the task and redraws.
                        CldPromptDialog.canclePromptDialog();
                        CldPndDataDLUtil.deletePndDataDLTask(dlTaskInfo.getTaskNo());
                        CldTask.execute(new Runnable() {

                            @Override
                            public void run() {

                                refreshPndList();
                                mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);

                            }
                        });
                    }

                    public void onCancel() {
                    }
                });
    }

    /**
     * 点击删除已下载安装包，弹出提示框，点击确定后实现删除功能
     */
    private void deletePndDataDLAPK(final CldPndProjectDataBean bean) {
        // An empty download name is a no-op. On confirm the package is deleted by the name minus
        // its last four characters, and the bean's downloaded flag and push size are cleared and
        // saved before the refresh.
        if (TextUtils.isEmpty(bean.getDlName())) {
            return;
        }
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, "确定要删除此专项数据包", true, "确定", "取消",
                new CldPromptDialog.PromptDialogListener() {
                    public void onSure() {
                        CldPromptDialog.canclePromptDialog();
                        CldPndDataDLUtil.deletePndDataDLAPK(bean.getDlName().substring(0,
                                bean.getDlName().length() - 4));
                        bean.setHasDL(false);
                        bean.setPushSize(0); // 将进度清空
                        CldDbUtils.save(bean);
                        CldTask.execute(new Runnable() {

                            @Override
                            public void run() {

                                refreshPndList();
                                mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);

                            }
                        });
                    }

                    public void onCancel() {
                    }
                });
    }

    private void startPndDataDL(CldPndDataDLTask dlTaskInfo) {
        if (dlTaskInfo == null) {
            return;
        }
        // Needs space only for the remaining bytes: a total of 500,000 with 200,000 downloaded
        // checks for 300,000. A null task is ignored.
        long totalSize = dlTaskInfo.getTotalSize();
        long downSize = dlTaskInfo.getDownSize();
        if (CldPndDataDLUtil.hasSize(HFModesManager.getContext(), totalSize - downSize)) {
            if (CldPhoneNet.isNetConnected()) {
                CldPndDataDLUtil.startPndDataDL(dlTaskInfo);
            } else {
                // Failures are posted as handler toasts, so they can also be raised from worker
                // threads.
                mHandler.sendEmptyMessage(MSG_ID_TOAST_NOT_NET);
            }
        } else {
            mHandler.sendEmptyMessage(MSG_ID_NOT_ENOUGH);
        }
    }

    /**
     * Each local broadcast "PND_DOWNLOAD_UPDATE" triggers a full refresh; the null check covers
     * broadcasts that arrive without a handler.
     */
    private void registerLocalReceiver(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("PND_DOWNLOAD_UPDATE".equals(intent.getAction())) {
                    if(null==mHandler){
                        return;
                    }
                    mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("PND_DOWNLOAD_UPDATE");
        mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }
    
    private void refreshLV(List<Map.Entry<CldPndUpCommonBean.CldPndDeviceEnity, List<CldPndDataDLTask>>> list) {
    }

    @Override
    protected boolean initLayers() {
        // Runs before any task is loaded, so mListItemNum is still 0 and the choice depends only
        // on mIsVersionHasNew.
        updateLayer();
        return false;
    }

    /**
     * With no newer version, rows show the list and "latest" layers, and no rows shows only
     * "newest". A newer version always shows list and "latest".
     */
    private void updateLayer(){
        if(!mIsVersionHasNew){
            if(mListItemNum>0){
                bindLayer(WIDGET_ID_LAYER_NEWEST, "laynewest", false);
                bindLayer(WIDGET_ID_LAYER_LIST, "layList", true);
                bindLayer(WIDGET_ID_LAYER_LATEST, "layLatest", true);
            }else{
                bindLayer(WIDGET_ID_LAYER_NEWEST, "laynewest", true);
                bindLayer(WIDGET_ID_LAYER_LATEST, "layLatest", false);
                bindLayer(WIDGET_ID_LAYER_LIST, "layList", false);
            }
        }else{
            bindLayer(WIDGET_ID_LAYER_LATEST, "layLatest", true);
            bindLayer(WIDGET_ID_LAYER_LIST, "layList", true);
            bindLayer(WIDGET_ID_LAYER_NEWEST, "laynewest", false);
        }
    }
    @Override
    protected boolean onReEnter() {
        // Re-entry resets both spinner flags, shows the spinner, reloads the task on a worker and
        // repeats the device request from initDatas.
        this.mIsGetTaskSuccessful = false;
        this.mIsRequestCarSuccessful = false;
        CldProgress.showProgress();
        CldTask.execute(new Runnable() {

            @Override
            public void run() {
                refreshPndList();
                mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);

            }
        });
        if (CldWifiSync.getContentStatus()) {
            if (this.mProjectDataBean.isHasDL()) {
                CldTask.execute(new Runnable() {

                    @Override
                    public void run() {
                        CldProgress.showProgress();
                        SyncCommand.sendProjectDataInfoReq(mProjectDataBean.getDlName().substring(0,CldModeI41.this.mProjectDataBean.getDlName().length()-4));
                        CldTask.sleep(10000);
                        HFModeWidget currentMode = HFModesManager.getCurrentMode();
                        if (CldProgress.isShowProgress() && (currentMode.getName().equals("I4"))) {
                            CldProgress.cancelProgress();
                        }
                    }
                });
            }
        } else {
            this.mIsRequestCarSuccessful = true;
        }
        return super.onReEnter();
    }
    @Override
    protected String getModeName() {
        // Layout name. The spinner timeout compares the current mode name with "I4".
        return "I4.lay";
    }

    private HMIOnClickListener mHMIOnClickListener;
    private HFLabelWidget mLblVersion;
    private HFLabelWidget mLblSize;
    private int mListItemNum;
    
    /**
     * A message code for the dimming handler, not a time.
     */
    static final int	DELAY_TIME	= 1;
    float				currentLight;
    float				maxLight;
    /**
     * Brightness is light/255: 1 gives about 0.004, 255 gives 1.0, and -255 gives -1.0, which
     * removes the window's own brightness override.
     */
    void setLight(Activity activity, int light) {
        currentLight = light;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = currentLight / 255.0f;
        activity.getWindow().setAttributes(lp);
    }
    float getLightness() {
        return getActivity().getWindow().getAttributes().screenBrightness;
    }
    /**
     * Restores the saved brightness, drops any pending dim and schedules a new one DENYTIME later.
     */
    void startSleepTask() {
        setLight(getActivity(), (int) (maxLight * 255));
        handler.removeMessages(DELAY_TIME);
        handler.sendEmptyMessageDelayed(DELAY_TIME, DENYTIME);
    }
    {
        // The instance initializer runs during construction, so handler exists before onInit
        // installs the touch listeners. Handler() binds to the looper of the thread that
        // constructs the mode.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DELAY_TIME: {
                        // On timeout the window is dimmed to 1/255.
                        handler.removeMessages(DELAY_TIME);
                        // 超时无操作，屏幕调暗
                        setLight(getActivity(), 1);
                    }
                        break;

                    default:
                        break;
                }
            }

        };
    }
    void stopSleepTask() {
        // Cancels the pending dim, and -255 maps to -1.0, which hands brightness back to the
        // system setting.
        handler.removeMessages(DELAY_TIME);
        setLight(getActivity(), -255);
    }
    @Override
    protected boolean onClose() {
        // Stops the idle timer so the window is not left dimmed after the mode closes.
        stopSleepTask();
        return super.onClose();
    }

    public void onResume() {
        super.onResume();
        // Keeps the screen on while shown, so only this timer controls dimming, then starts the
        // timer.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startSleepTask();
    }

    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from registerLocalReceiver and unbinds the service bound in
        // initDatas.
        if(null!=mLocalBroadcastManager){
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
        getContext().unbindService(dlConnection);
        mPndInfosMap.clear();
        mPndInfosMap = null;
    }
}
