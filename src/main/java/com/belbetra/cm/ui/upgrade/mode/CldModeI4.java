/*
 * Shows one car unit's upgrade screen: its version, its free space and up to two list rows. One
 * row is for a data package downloading on the phone, the other for a downloaded package that can
 * be sent to the unit. After the download service binds, the unit's tasks load on a background
 * thread and MSG_ID_DOWNLOAD_UPDATE is posted. That message drives every refresh:
 * setListIndexMapping picks the rows, refreshUpdataBtn turns task status into four state flags,
 * updateLayer switches layers, and the adapter redraws from those flags. Buttons, menu items,
 * broadcasts and connection messages act first, then post that same message.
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
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.wifisync.CldPndAppBean;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldPndDataDLService;
import com.belbetra.cm.misc.wifisync.CldPndDataDLService.LocalBinder;
import com.belbetra.cm.misc.wifisync.CldPndDataDLTask;
import com.belbetra.cm.misc.wifisync.CldPndDataDLUtil;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndDeviceEnity;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeDataMgr;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.misc.wifisync.util.SyncCommand;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.wifi.CldWifiUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车机数据
 */
public class CldModeI4 extends BaseHFModeFragment {
    
    /**
     * Widget ids given to bindControl and initLayControl; HMIOnClickListener switches on them, so
     * they must stay distinct. RETURN, SEND and UPDATA are the ids bound to clicks, while the
     * LAYER ids are passed to bindLayer in updateLayer.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_CONFIRM = 2;
    private final int WIDGET_ID_BTN_DELETE = 3;
    private final int WIDGET_ID_BTN_SEND = 4;
    private final int WIDGET_ID_BTN_UPDATA = 5;
    private final int WIDGET_ID_LBL_ITEM = 6;
    private final int WIDGET_ID_LAYER_LIST = 7;
    private final int WIDGET_ID_LAYER_NEWEST = 8;
    private final int WIDGET_ID_LAYER_SEND = 9;
    private final int WIDGET_ID_LAYER_LATEST = 10;

    /**
     * What codes handled by UIHandler. Every sender uses sendEmptyMessage, so no payload travels
     * with them and the handler reads all state from fields.
     */
    private final int MSG_ID_DOWNLOAD_UPDATE = 1000;
    private final int MSG_ID_LAYER_UPDATE = 1001;
    private final int MSG_ID_TOAST_NOT_NET = 1002;
    private final int MSG_ID_NOT_ENOUGH = 1003;
    
    
    
    /**
     * Both labels are fetched in initControls and filled by refreshVerAndSize, so that method must
     * run after initControls.
     */
    private HFLabelWidget mLblVersion;// 版本信息
    private HFLabelWidget mLblSize;// 版本空间大小
    /**
     * Sizes copied from the device entity. refreshVerAndSize divides them by 1024 twice and labels
     * the result GB, so they are handled as KB; mTotalSize is used plus free.
     */
    private int mUseSize = 0;
    private int mFreeSize = 0;
    private int mTotalSize = 0;
   
    
    /**
     * Version text shown in mLblVersion, copied from the device entity in initDatas.
     */
    private String mVerKey = null;// 版本号
    private String mDeviceName = null;// 设备名称
    private String mDesc = "";// 描述
    
    private List<CldPndDataDLTask> mListUnDLTask = new ArrayList<CldPndDataDLTask>();
    private List<CldPndDataDLTask> mListDLTask = new ArrayList<CldPndDataDLTask>();
    
    
    /**
     * Device-to-task-list map. refreshPndList clears it and then puts at most one entry, for
     * mDeviceEnity. onDestroy sets it to null, which turns a late refreshPndList into a no-op.
     */
    private HashMap<CldPndDeviceEnity, List<CldPndDataDLTask>> mPndInfosMap = 
            new HashMap<CldPndDeviceEnity, List<CldPndDataDLTask>>();
    /**
     * Never null once initDatas has run, because that method substitutes an empty entity when the
     * lookup finds nothing.
     */
    private CldPndDeviceEnity mDeviceEnity = null;
    /**
     * Package record stored under the key "devNo,appVer". It is re-read on message 2351 and
     * written back with savePndAppInfo whenever a package is marked downloaded, deleted or
     * replaced.
     */
    private CldPndAppBean mAppBean = null;
    /**
     * Set when the service connects; nothing shown here reads it.
     */
    public CldPndDataDLService mPndDLService = null;
    /**
     * These four flags are written together by refreshUpdataBtn from the task status, and the
     * adapter reads them to choose the buttons and progress widgets of the download row.
     * mIsVersionHasNew chooses layers in updateLayer instead.
     */
    private boolean mIsHasNew = false;
    private boolean mIsHasDownload = false;
    private boolean mIsDownloading = false;
    private boolean mIsPause = false;
    private boolean mIsVersionHasNew = false;
    /**
     * The unit's data-type-1 task, picked by refreshLV. It is cleared once that task reaches
     * status 16, and the update button, the menu and startPndDataDL act on whatever it holds at
     * click time.
     */
    private CldPndDataDLTask mDLTask = null;
    /**
     * Assigned only when the adapter draws a download row. Click and menu handlers branch on its
     * text, so it reflects whichever download row was bound last.
     */
    private HFButtonWidget mDataBtn = null; 
 
    
    /**
     * Created first in initDatas. Background runnables and the broadcast receiver post through it
     * to reach UIHandler.
     */
    private UIHandler mHandler = null;
       
    /**
     * The row list, found in initControls. setListIndexMapping hands it the group mapping, and
     * UIHandler calls notifyDataChanged on it after each refresh.
     */
    private HFExpandableListWidget mlist = null;
    
    private BroadcastReceiver mReceiver = null;
    private LocalBroadcastManager mLocalBroadcastManager = null;
    
    private HMIOnClickListener mHMIOnClickListener;

    /**
     * Row count, 0 to 2, computed by setListIndexMapping and returned by getGroupCount.
     */
    private int   mListItemNum = 0;
    
    /**
     * mGroupIndexMap is handed to the list widget. mGroupIndexView maps a group position to a row
     * kind: 0 is the downloaded package row and 1 is the download row.
     */
    private int[]  mGroupIndexMap = null;
    private int[]  mGroupIndexView = null; 
    
    /**
     * Menu array shown last. itemClickListener gets only a position back, so this array is kept to
     * turn that position into item text for menuItemClick.
     */
    private String[] mItem = null;
    /**
     * The intent's "from" value, which chooses how the device is looked up. The value 3 also
     * switches the title to the send-package text.
     */
    private int mFrom = 0;
    
    /**
     * Set when a send is requested while not connected. Connection message 2341 then sends the
     * package once and clears it.
     */
    private boolean mIsSendApp = false;

    
    /**
     * Per-row "description expanded" flags. initDatas seeds two false entries, one per row kind,
     * and the adapter reads them by group position.
     */
    private List<Boolean> mListDescClick = new ArrayList<Boolean>();
    /**
     * Cached line count of each row kind's description, indexed by row kind; 0 means not yet
     * measured.
     */
    private int[]  mLineNums = new int[2];
    /**
     * Per row kind, whether the expanded height has already been added, so a redraw does not grow
     * the row a second time. deletePndDataDLAPK clears both entries.
     */
    private boolean[] mBShowTVHeight = new boolean[2];
    
    /**
     * Both must be true before MSG_ID_DOWNLOAD_UPDATE closes the progress spinner. The first is
     * set by that message itself; the second is set by message 2351, or right away when not
     * connected to the car.
     */
    private boolean mIsGetTaskSuccessful = false;
    private boolean mIsRequestCarSuccessful = false;
    
    /**
     * True while a stop request runs on a background thread. It keeps MSG_ID_DOWNLOAD_UPDATE from
     * closing the please-wait spinner until the stop returns.
     */
    private boolean mIsPauseing = false;
    
    /**
     * Order matters here. initDatas creates mHandler and the app bean that later steps read, and
     * initLayers uses the mIsVersionHasNew it sets. refreshVerAndSize needs the labels fetched in
     * initControls. Row data arrives later, after the service binds.
     */
    @Override
    protected boolean onInit() {
        showToast();
        initDatas();
        initLayers();
        initControls();
        refreshVerAndSize();
     
        return super.onInit();
    }

    /**
     * Loads the device and its package bean, starts the car request when connected, registers the
     * local receiver and binds the download service. Each step here precedes any message that
     * needs its result.
     */
    private void initDatas() {
        CldWifiSync.setFirstShow(false);
        mHandler = new UIHandler(this);
        
        Intent intent = getIntent();
        int index = intent.getIntExtra("index", 0);
        mFrom = intent.getIntExtra("from", 0);
        // From 1 looks the device up by "devNo", 2 takes the "index"-th connected unit, and 3
        // takes the connected device. Any other value, including the default 0, leaves the device
        // null, so the empty entity below is used.
        if (mFrom == 1) {
            String devNo = intent.getStringExtra("devNo");
            mDeviceEnity = CldPndUpgradeDataMgr.getConnectedPndDevice(devNo);
        } else if (mFrom == 2) {
            List<CldPndDeviceEnity> devices = CldPndUpgradeDataMgr.getAllConnectedPnd();
            mDeviceEnity = devices.get(index);
        } else if (mFrom == 3){ //发送车机安装包
            mDeviceEnity = CldPndUpgradeUtil.getConnectedDevice();
        }
        if (mDeviceEnity == null) {
            mDeviceEnity = new CldPndDeviceEnity();
        }
        
        // The key is the device number and app version joined by a comma, so devNo "A1" with
        // appVer "3.0" gives "A1,3.0". refreshPndList and message 2351 build the same key.
        mAppBean = CldPndAppUpgradeUtil.getPndAppInfo(mDeviceEnity.getDevNo() + "," + mDeviceEnity.getAppVer());
        CldPndAppUpgradeUtil.setmConnectionAppBean(mAppBean);
        if (mAppBean.getisHasDLApp()) {
            mIsHasDownload = true;
        } else {
            mIsHasDownload = false;
        }
        
        // When connected to the car and a package is already downloaded, the app info request goes
        // out on a background thread. After 10 seconds the spinner is closed if it is still
        // showing and I4 is still the current mode, so a missing reply cannot hold the screen.
        if (CldWifiSync.getContentStatus()) {
            if (mAppBean.getisHasDLApp()) {
                CldTask.execute(new Runnable() {
                    public void run() {
                        CldProgress.showProgress();
                        SyncCommand.sendAppInfoReq(mAppBean.getDlAppVer());
                        CldTask.sleep(10000);
                        HFModeWidget mode = HFModesManager.getCurrentMode();
                        if (CldProgress.isShowProgress() && mode.getName().equals("I4")) {
                            CldProgress.cancelProgress();
                        }
                    }
                });
            }
        } else {
            // Not connected: there is nothing to wait for from the car, so only the task load
            // decides when the spinner closes.
            mIsRequestCarSuccessful = true;
        }
        
        mIsVersionHasNew = mAppBean.getisHasUp();
        mDeviceName = mDeviceEnity.getDevName();
        mVerKey = mDeviceEnity.getVerKey();
        mUseSize = mDeviceEnity.getUsedSize();
        mFreeSize = mDeviceEnity.getFreeSize();
        // Total is derived rather than read, e.g. 1048576 used plus 3145728 free gives 4194304,
        // which refreshVerAndSize shows as 4.0GB.
        mTotalSize = mUseSize + mFreeSize;
        // One entry per row kind, so get(0) and get(1) are valid before any row is expanded.
        mListDescClick.add(0, false);
        mListDescClick.add(1, false);
        
        registerLocalReceiver(); // 注册监听器
        
        // Binding is asynchronous. The list stays empty until dlConnection.onServiceConnected
        // loads the tasks, and onDestroy unbinds the service.
        Intent downLoadintent = new Intent(getContext(), CldPndDataDLService.class);
        getContext().bindService(downLoadintent, dlConnection, Context.BIND_AUTO_CREATE);
    }

    private void showToast() {
        // Only one toast per entry. The connect message also
        // clears a pending break message.
        if (CldWifiSync.getNeedToastConnect()) {
            Toast.makeText(HFModesManager.getContext(), "车机升级连接成功", Toast.LENGTH_LONG).show();
            CldWifiSync.setNeedToastBreak(false);
            CldWifiSync.setNeedToastConnect(false);
        } else if (CldWifiSync.getNeedToastBreak()) {
            Toast.makeText(HFModesManager.getContext(), "车机升级异常断开", Toast.LENGTH_LONG).show();
            CldWifiSync.setNeedToastBreak(false);
        }
    }


    @Override
    protected boolean initControls() {
        mHMIOnClickListener = new HMIOnClickListener();
        setOnMessageListener(new HMIOnMesListener());
        
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mHMIOnClickListener);
        
        mLblVersion = getLabel("lblVersion");
        mLblSize = getLabel("lblMemory");
        // From 3 always shows the send-package title. Otherwise the title falls back from the
        // online name to the device name and then to a fixed default.
        if (mFrom == 3) {
            getLabel("lblTitle").setText("发送车机安装包");
        } else {
            if (!TextUtils.isEmpty(mDeviceEnity.getOlDevName())) {
                // The "#online#" marker is stripped, so "Car#online#" becomes "Car".
                getLabel("lblTitle").setText(mDeviceEnity.getOlDevName().replace("#online#", ""));
            } else if (!TextUtils.isEmpty(mDeviceEnity.getDevName())){
                getLabel("lblTitle").setText(mDeviceEnity.getDevName());
            } else {
                getLabel("lblTitle").setText("车载设备终端");
            }
        }
       
        mlist = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "listList");
        
        mlist.setAdapter(new HMIListAdapter());
        mlist.setOnGroupClickListener(new HMIListItemOnclickListener());
        // Both touch listeners restart the dim timer and return false, so the list still scrolls
        // and takes clicks.
        mlist.getObject().setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startSleepTask();
                return false;
            }
        });
        // Reads the window brightness before any setLight call; startSleepTask restores this
        // value. A window with no override reports -1, which becomes (int)(-1 * 255) = -255 and
        // maps back to -1, that is, the system brightness.
        maxLight = getLightness();
        getRootView().setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startSleepTask();
                return false;
            }
        });
        return true;
    }
    
    /**
     * Shows the version and the free/total space in GB with one decimal. For example, mFreeSize
     * 3670016 gives 3670016 / 1024 / 1024 = 3.5, shown as "3.5GB".
     */
    private void refreshVerAndSize() {
        mLblVersion.setText(mVerKey);
        
        DecimalFormat format = new DecimalFormat("##0.0");
        String userSize = format.format(mFreeSize / 1024f / 1024f);//转换成GB
        String totalSize = format.format(mTotalSize / 1024f / 1024f);//转换成GB
        mLblSize.setText("车机剩余空间 " + userSize + "GB / 总 " + totalSize + "GB");
    }
    
    /**
     * Service link for the download service; nothing in this class acts when it disconnects.
     */
    private ServiceConnection dlConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Runs on the main thread before the refresh is scheduled, so the background
            // refreshPndList sees loaded task lists.
            CldPndDataDLUtil.loadTaskLists();
            CldTask.execute(new Runnable() {
                @Override
                public void run() {
                    // refreshPndList runs off the main thread, and the message brings the result
                    // back to UIHandler.
                    refreshPndList();
                    mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);
                }
            });
            mPndDLService = ((LocalBinder) service).getDLService();
            
        }
    };
    
    /**
     * Called from background threads on service connect, re-entry and deletion. It rebuilds the
     * map for the current device and passes the sorted entries to refreshLV.
     */
    private void refreshPndList() {
        if (mPndInfosMap != null) {
            mPndInfosMap.clear();
            if (mDeviceEnity != null) {
                List<CldPndDataDLTask> taskList = CldPndUpgradeUtil.getPndDLTasks(
                        CldPndUpgradeUtil.getPndUpRecord(mDeviceEnity.getDevNo() + "," + mDeviceEnity.getAppVer()));
                mPndInfosMap.put(mDeviceEnity, taskList);
            }
            List<Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>>> entryLists = new ArrayList(mPndInfosMap.entrySet());
            Collections.sort(entryLists, new Comparator<Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>>>() {
                public int compare(Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>> o1,
                        Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>> o2) {
                    // Sorts in descending getTime order; with at most one entry the order cannot
                    // change.
                    return (int) (o2.getKey().getTime() - o1.getKey().getTime());
                }
            });
            refreshLV(entryLists);
        }
    }
    
    /**
     * For each entry, finds the data-type-1 task, merges the package resource files into it, and
     * reacts to a completed or stalled task. An empty or null list means nothing to upgrade, which
     * hides the list layers.
     */
    private void refreshLV(List<Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>>> entryLists) {
        if (entryLists == null) {
            return;
        }
        //获取数据下载任务
        for (Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>> item : entryLists) {
            List<CldPndDataDLTask> taskList = item.getValue();
            if (taskList != null && taskList.size() > 0) {
                for (CldPndDataDLTask info : taskList) {
                    // Only data type 1 tasks become mDLTask; tasks of other types are passed over.
                    if (info.getDataType() == 1) {
                        mDLTask = info;
                        
                        if (mAppBean != null) {
                            String filelist = mAppBean.getResdataFilelist();
                            if (!TextUtils.isEmpty(filelist)) {
                                String[] fileArray = filelist.split(",");
                               
                                if (fileArray != null) {
                                    // The resource files are merged only once, marked by a
                                    // non-negative file count. With the list "a.dat,b.dat" and
                                    // base url U, the names gain ",Ua.dat,Ub.dat", filesNum
                                    // becomes (2 + 1) * -1 = -3, and the total size becomes the
                                    // zip size plus the resource total.
                                    if (mDLTask.getFilesNum() > -1) {
                                        mAppBean.setResdataFileNums(fileArray.length);
                                        String url = mAppBean.getResdataurl();
                                        StringBuilder sb = new StringBuilder(mDLTask.getFilesName());
                                        for (int i = 0; i < fileArray.length; i++) {
                                            sb.append(",");
                                            sb.append(url).append(fileArray[i]);
                                        }
                                        mDLTask.setFilesNum((fileArray.length + 1) * -1);
                                        mDLTask.setFilesName(sb.toString());
                                        mDLTask.setTotalSize(mAppBean.getZipSize() + mAppBean.getResdateTotalSize());
                                        
                                    }
                                } 
                            }
                        }
                        
                        // Status 16 is traced as complete. The bean update is posted to the
                        // handler and mDLTask is cleared, so the restart check below and later
                        // button logic see no pending task.
                        if (mDLTask.getStatus() == 16) {
                            CldPndAppUpgradeUtil.trace("CldCarAPPDOWNLOAD.log", "mDLTask.getStatus() == CldPndDataDLTask.PND_DLTASK_STATUS_COMPLETE");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updataAppbean();
                                }
                            });
                            mDLTask = null;
                        }
                        
                        // A task still at status 4 while CldPndDataDLUtil reports no download
                        // running is set to status 2 and restarted. On mobile data, the restart
                        // waits for a confirm dialog posted through the handler, because this code
                        // runs off the main thread.
                        if (null != mDLTask && mDLTask.getStatus() == 4 && !CldPndDataDLUtil.isPndDataDownloading) {
                            mDLTask.setStatus(2);
                            if (CldPhoneNet.isNetConnected() && !CldPhoneNet.isWifiConnected()) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
                                        "", "当前非Wi-Fi状态，是否继续下载?", "下载", "取消",
                                        new PromptDialogListener() {
                                            @Override
                                            public void onSure() {
                                                startPndDataDL(mDLTask);
                                            }
                                            
                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                                    }
                                });
                            } else {
                                startPndDataDL(mDLTask);
                            }
                            
                        }
                    }

                }
            } else if (taskList == null || (taskList != null && taskList.size() == 0)) {
                mIsVersionHasNew = false;
                mHandler.sendEmptyMessage(MSG_ID_LAYER_UPDATE);
            }
        }
        
        
    
    }
    /**
     * Row count rules: no upgrade gives 0. A downloaded package plus a task gives 2, or 1 when
     * push status is 1 or 4 or the task is at status 16. Neither gives 0. Exactly one of the two
     * gives 1, or 0 when push status is 1 or 4.
     */
    private void setListIndexMapping() {
        if (!mAppBean.getisHasUp()) {
            mListItemNum = 0;
        } else if (mAppBean.getisHasDLApp() && mDLTask != null){
            if (mAppBean.getPushStatus() == 1 || mAppBean.getPushStatus() == 4) {
                mListItemNum = 1;
            } else if (mDLTask.getStatus() == 16) {
                mListItemNum = 1;
            } else {
                mListItemNum = 2;
            }
        } else if (mDLTask == null && !mAppBean.getisHasDLApp()){
            mListItemNum = 0;
        } else {
            if (mAppBean.getPushStatus() == 1 || mAppBean.getPushStatus() == 4) {
                mListItemNum = 0;
            } else {
                mListItemNum = 1;
            }
        }
        
        // A single row is the package row (kind 0) when a downloaded package exists, otherwise the
        // download row (kind 1). With two rows the download row comes first. The widget mapping
        // holds 0 for every position.
        if (mListItemNum != 0) {
            mGroupIndexMap = new int[mListItemNum];
            mGroupIndexView = new int[mListItemNum];
            if (mListItemNum == 1) {
                mGroupIndexMap[0] = 0;
                if (mAppBean.getisHasDLApp()) {
                    mGroupIndexView[0] = 0;
                } else {
                    mGroupIndexView[0] = 1;
                }
                
            } else if (mListItemNum == 2) {
                mGroupIndexMap[0] = 0;
                mGroupIndexMap[1] = 0;
                mGroupIndexView[0] = 1;
                mGroupIndexView[1] = 0;
            }
            mlist.setGroupIndexsMapping(mGroupIndexMap);
        } 
        //初始化数组
        for(int i = 0; i < mListItemNum; i++) {
            int index = mGroupIndexView[i];
            if (mListDescClick.get(index) == null) {
                mListDescClick.add(index, false);
            }
            
        }
    }
    
    /**
     * Maps the task status to the four flags. Status 32 sets downloaded and new, 64 sets only new,
     * 16 sets downloaded and saves the bean, 4 sets downloading, and any other status sets pause.
     * With no task the flags keep their earlier values.
     */
    private void refreshUpdataBtn() {
        if (mDLTask != null) {
            if (mDLTask.getStatus() == 32) {
                mIsHasDownload = true;
                mIsHasNew = true;
                mIsDownloading = false;
                mIsPause = false;
            } else if (mDLTask.getStatus() == 64){
                mIsHasDownload = false;
                mIsHasNew = true;
                mIsDownloading = false; 
                mIsPause = false;
            } else if (mDLTask.getStatus() == 16) {
                //下载完成
                mIsHasDownload = true;
                mIsHasNew = false;
                mIsDownloading = false;
                mIsPause = false;
                
                //把下载完成的结果 保存文件
                updataAppbean();
            } else if (mDLTask.getStatus() == 4) {
                mIsHasDownload = false;
                mIsHasNew = false;
                mIsDownloading = true;
                mIsPause = false;
            } else {
                mIsHasDownload = false;
                mIsHasNew = false;
                mIsDownloading = false;
                mIsPause = true;
            }
        }
    }
    /**
     * 下载完成更新数据
     */
    private void updataAppbean() {
        mAppBean.downloaded();
        CldPndAppUpgradeUtil.trace("CldCarAPPDOWNLOAD.log", "下载完成");
        CldPndAppUpgradeUtil.savePndAppInfo(mAppBean);
        setListIndexMapping();
        mIsHasDownload = true;
    }
    
    /**
     * Each local "PND_DOWNLOAD_UPDATE" broadcast posts MSG_ID_DOWNLOAD_UPDATE, so download
     * progress redraws the rows. The receiver is unregistered in onDestroy.
     */
    private void registerLocalReceiver() {
        // 本地Receiver监听
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                
                if ("PND_DOWNLOAD_UPDATE".equals(action)) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);//更新列表显示
                        CldLog.d(
                                "onReceive");
                    }
                }
            }
        };
        
        IntentFilter intentFilter = new IntentFilter("PND_DOWNLOAD_UPDATE");
        
        mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }
    
    /**
     * 主线程处理Handler
     */
    class UIHandler extends BaseUIHandler<CldModeI4> {

        protected UIHandler(CldModeI4 caller) {
            super(caller);
            
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CldModeI4 rpcomj = get();
            if (rpcomj == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ID_DOWNLOAD_UPDATE:
                    // Getting this message counts as the task load being done. The spinner closes
                    // only when the car request is done too and no stop is running.
                    mIsGetTaskSuccessful = true;
                    if (mIsGetTaskSuccessful && mIsRequestCarSuccessful 
                            && !mIsPauseing) {
                        CldProgress.cancelProgress();
                    } 
                    
                    // setListIndexMapping sets the mListItemNum that updateLayer reads. The flags
                    // must be ready before notifyDataChanged so the adapter draws the new state.
                    setListIndexMapping();
                    refreshUpdataBtn();
                    updateLayer();
                    mlist.notifyDataChanged();
                    break;
                case MSG_ID_LAYER_UPDATE:
                    //刷新
                    updateLayer();
                    break;
                // Shown for startPndDataDL when there is no network; sent as a message because
                // that method can run off the main thread.
                case MSG_ID_TOAST_NOT_NET:
                    Toast.makeText(HFModesManager.getContext(), 
                            R.string.common_network_abnormal,
                            Toast.LENGTH_SHORT).show();
                    break;
                // Shown for startPndDataDL when the phone lacks room for the rest of the download.
                case MSG_ID_NOT_ENOUGH:
                    Toast.makeText(HFModesManager.getContext(), 
                            "手机空间不足，您可在设置中管理存储空间",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    }
    
    /**
     * Handles the mode's messages by code; only the four codes below act.
     */
    private class HMIOnMesListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                // Code 2362 restarts the dim timer.
                case 2362:
                    startSleepTask();
                    break;
                // Code 2341 is logged as a connect success. It completes a send that was requested
                // while the unit was disconnected.
                case 2341:
                    CldLog.d("zpx", "I4_CONNECT_SUCCESS");
                    if (mIsSendApp) {
                        CldProgress.cancelProgress();
                        CldPndUpgradeUtil.sendAppData(mDeviceEnity, mAppBean);
                        mIsSendApp = false;
                    }
                    break;
                // Code 2351 marks the car request done, re-reads the bean from storage under the
                // same key and redraws the rows.
                case 2351:
                    mIsRequestCarSuccessful = true;
                    if (mIsGetTaskSuccessful && mIsRequestCarSuccessful) {
                        CldProgress.cancelProgress();
                    }
                    mAppBean = CldPndAppUpgradeUtil.getPndAppInfo(mDeviceEnity.getDevNo() + "," + mDeviceEnity.getAppVer());
                    mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);//更新列表显示
                    break;
                // Code 2346 opens CldModeI7 with "type" 4.
                case 2346:
                    Intent intent = new Intent();
                    intent.putExtra("type", 4);
                    HFModesManager.addMode(intent, CldModeI7.class);
                    break;
                default:
                    break;

            }
        }

    }
    
    
    /**
     * 功能键点击监听器
     */
    class HMIOnClickListener implements HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget hWidget) {
            startSleepTask();
            switch (hWidget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    HFModesManager.returnMode();
                    break;
                
                // When connected, the package is sent at once. Otherwise a waiting spinner shows,
                // the server starts 500 ms later, and mIsSendApp lets message 2341 do the send.
                // Test builds also toast the hotspot's SSID and key.
                case WIDGET_ID_BTN_SEND:
                    if (CldWifiSync.getContentStatus()) {
                        CldPndUpgradeUtil.sendAppData(mDeviceEnity, mAppBean);
                    } else {
                        CldProgress.showProgress(R.string.pnd_wait_connect,
                                new CldProgressListener() {
                                    public void onCancel() {
                                        
                                    }
                                });
                        mHandler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                CldWifiSync.startServer();
                                WifiConfiguration cfg = CldWifiUtil
                                        .getApConfiguration();
                                String msg = "ssid: " + cfg.SSID
                                        + ", pwd: " + cfg.preSharedKey;
                                if (CldNaviUtil.isTestVerson()) {
                                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 500);
                        
                        mIsSendApp = true;
                    }

                    
                    break;
                case WIDGET_ID_BTN_UPDATA:
                    
                    // The button text set by the adapter is its state: 暂停 means pause, 继续 means
                    // continue and 下载 means download.
                    if (mDataBtn.getText().equals("暂停")) {
                        CldProgress.showProgress(R.string.please_later);
                        // While this flag is true, the refresh sent below leaves the spinner open.
                        // The spinner closes on the first refresh after the stop returns.
                        mIsPauseing = true;
                        CldTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                CldPndDataDLUtil.stopPndDataDL(mDLTask);
                                mIsPauseing = false;
                            }
                        });
                        
                    } else if (mDataBtn.getText().equals("继续")) {
                        // Continue: on mobile data the user confirms first; on Wi-Fi the download
                        // resumes directly.
                        if (CldPhoneNet.isNetConnected() && !CldPhoneNet.isWifiConnected()) {
                            CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
                                    "", "当前非Wi-Fi状态，是否继续下载?", "下载", "取消",
                                    new PromptDialogListener() {
                                        @Override
                                        public void onSure() {
                                            startPndDataDL(mDLTask);
                                        }
                                        
                                        @Override
                                        public void onCancel() {
                                            
                                        }
                                    });
                        } else {
                            startPndDataDL(mDLTask);
                        }
                    } else if (mDataBtn.getText().equals("下载")){
                        // Fresh download: confirming also discards the downloaded package by
                        // clearing the flag, deleting the file and saving the bean. The direct
                        // start on Wi-Fi with no package has nothing to discard.
                        PromptDialogListener listener = new PromptDialogListener() {
                            
                            @Override
                            public void onSure() {
                                startPndDataDL(mDLTask);
                                mAppBean.setHasDLApp(false);
                                CldPndDataDLUtil.deletePndDataDLAPK(mAppBean.getDlAppVer());
                                CldPndAppUpgradeUtil.savePndAppInfo(mAppBean);
                            }
                            
                            @Override
                            public void onCancel() {

                            }
                        };
                     
                        // The prompt text depends on Wi-Fi and whether a package exists: non-Wi-Fi
                        // with a package, non-Wi-Fi alone, or a package on Wi-Fi. Wi-Fi with no
                        // package starts at once, and no network shows a toast.
                        if (CldPhoneNet.isNetConnected()) {
                            if (!CldPhoneNet.isWifiConnected() && mAppBean.getisHasDLApp()) {
                                CldPromptDialog.createPromptDialog(getContext(),
                                        -1, R.string.pnd_download_not_wifi_has_app, R.string.download,
                                        R.string.cancel, listener);
                            } else if (!CldPhoneNet.isWifiConnected()) {
                                CldPromptDialog.createPromptDialog(getContext(),
                                        -1, R.string.pnd_download_not_wifi, R.string.download,
                                        R.string.cancel, listener);
                            } else if(mAppBean.getisHasDLApp()){
                                CldPromptDialog.createPromptDialog(getContext(),
                                        -1, R.string.pnd_download_has_app, R.string.download,
                                        R.string.cancel, listener);
                            } else {
                                startPndDataDL(mDLTask);
                            }
                        } else {
                            Toast.makeText(getContext(), "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Sent after every branch, even before a dialog is answered, so the row
                    // redraws from the current task status.
                    mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);
                   
                    break;

                default:
                    break;
            }
        }

    }
    /**
     * list监听器
     *
     */
    class HMIListItemOnclickListener implements HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget hWidget, HFLayerWidget hfLayerWidget,
                int groupPosition) {
            // Group position to row kind, using the mapping built by setListIndexMapping.
            int index = mGroupIndexView[groupPosition];
            switch(index) {
                case 0:
                     if (CldWifiSync.getContentStatus()) {
                         mItem = getResources().getStringArray(R.array.pnd_data_send_car);
                     } else {
                         mItem = getResources().getStringArray(R.array.pnd_delete_data);
                     }
                     
                     CldMenuDialog.createMenuDialog(getContext(), null, null, mItem, itemClickListener, true, true);
                     break;
                case 1:
                    // A hidden mDataBtn means the download row has no download action, so the row
                    // gets the same send or delete menus as a package row.
                    String text = mDataBtn.getText().toString();
                    if (!mDataBtn.getVisible()) {
                        if (CldWifiSync.getContentStatus()) {
                            mItem = getResources().getStringArray(R.array.pnd_data_send_car); 
                        } else {
                            mItem = getResources().getStringArray(R.array.pnd_delete_data); 
                        }
                        
                    } else if (text.equals("下载")){
                        mItem = getResources().getStringArray(R.array.pnd_data_now_download);   
                        
                    } else if (text.equals("暂停")){
                        mItem = getResources().getStringArray(R.array.pnd_data_stop_download);   
                        
                    } else if (text.equals("继续")){
                        mItem = getResources().getStringArray(R.array.pnd_data_continue_download);
                    } 
                   
                    CldMenuDialog.createMenuDialog(getContext(), null, null, mItem, itemClickListener, true, true);
                    break;
                default:
                    break;
            }
        }

    }
    
    /**
     * Passes the stored menu array and the mDLTask of the moment to menuItemClick.
     */
    CldMenuDialog.CldListItemClickListener itemClickListener = new CldMenuDialog.CldListItemClickListener() {

        @Override
        public void onDialogItemClick(int itemPosition) {
            menuItemClick(mItem, itemPosition, mDLTask);
        }
        
        @Override
        public void onBack() {

        }
    };
    
    /**
     * The list rows have no children. getGroupData fills the reused layer according to the row
     * kind, and getGroupCount follows mListItemNum.
     */
    class HMIListAdapter implements HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return mListItemNum;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(final int groupPosition, View hLayer) {
            final HFLayerWidget layWidget = (HFLayerWidget) hLayer;
           
            final int index = mGroupIndexView[groupPosition];
            switch(index) {
               
                // Download row (kind 1): its send button shows only while connected, unless the
                // flag branches below change that.
                case 1:
                    HFButtonWidget btnSend = (HFButtonWidget) CldModeUtils.findWidgetByName(
                            layWidget, "btnSend");
                    if (CldWifiSync.getContentStatus()) {
                        btnSend.setVisible(true);
                    } else {
                        btnSend.setVisible(false);
                    }
                    
                    HFButtonWidget btnAll = (HFButtonWidget)CldModeUtils.findWidgetByName(
                            layWidget, "btnAll");
                    HFImageWidget imgAll = (HFImageWidget)CldModeUtils.findWidgetByName(
                            layWidget, "imgAll");
                    final HFImageWidget imgBG = (HFImageWidget)CldModeUtils.findWidgetByName(
                            layWidget, "imgBG1");
                    HFImageWidget imgL = (HFImageWidget)CldModeUtils.findWidgetByName(
                            layWidget, "imgL");
                    imgL.setVisible(false);
                    btnAll.setVisible(true);
                    imgAll.setVisible(true);
                    // mDataBtn is refreshed from this row and bound to WIDGET_ID_BTN_UPDATA, so
                    // the click handler reads its text.
                    mDataBtn = (HFButtonWidget) CldModeUtils.findWidgetByName(layWidget, "btnBooking1");
                    CldModeUtils.initLayControl(WIDGET_ID_BTN_UPDATA, layWidget, "btnBooking1", mHMIOnClickListener);
                    HFProgressWidget hfProgressWidget = (HFProgressWidget) CldModeUtils.findWidgetByName(layWidget, "ProgressBar2");
                    HFLabelWidget hflblButtonText  = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblPercentage");
                    HFLabelWidget lblCareland  = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblCareland");
                    final HFLabelWidget lblIntroduction  = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblIntroduction");
                    // Order of precedence: downloaded first, then downloading, then paused.
                    // Otherwise the button shows with its text left unchanged.
                    if (mIsHasDownload) {
                        imgL.setVisible(true);
                        hfProgressWidget.setVisible(false);
                        hflblButtonText.setVisible(false);
                        if(mIsHasNew) {
                            btnSend.setVisible(false);
                            mDataBtn.setVisible(true);
                            mDataBtn.setText("下载");
                            
                        } else {
                            btnSend.setVisible(true);
                            // A partly pushed package reads "继续发送" (continue sending); otherwise
                            // it reads "发送给车机" (send to car).
                            if (mAppBean.getPushSize() > 0) {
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
                        
                    } else if (mIsDownloading){
                        hfProgressWidget.setVisible(true);
                        // The progress string is parsed and truncated: "42.7" gives a bar at 42
                        // and the label "42.7%". A null progress shows as "0.0%".
                        hfProgressWidget.setProgress((int) CldNumber.parseFloat(mDLTask.getProgress()));
                        hflblButtonText.setVisible(true);
                        hflblButtonText.setText((mDLTask.getProgress() != null ? mDLTask.getProgress() : "0.0")
                                + "%");
                        btnSend.setVisible(false);
                        mDataBtn.setVisible(true);
                        mDataBtn.setText("暂停");
                    } else if (mIsPause) {
                        hfProgressWidget.setVisible(true);
                        hfProgressWidget.setProgress((int) CldNumber.parseFloat(mDLTask.getProgress()));
                        hflblButtonText.setVisible(true);
                        hflblButtonText.setText((mDLTask.getProgress() != null ? mDLTask.getProgress() : "0.0")
                                + "%");
                        btnSend.setVisible(false);
                        mDataBtn.setVisible(true);
                        mDataBtn.setText("继续");
                    } else {
                        hfProgressWidget.setVisible(false);
                        hflblButtonText.setVisible(false);
                        btnSend.setVisible(false);
                        mDataBtn.setVisible(true);
                    }
                    
                    // mIsHasNew overrides the branches above, so the download button always shows.
                    if (mIsHasNew) {
                        mDataBtn.setVisible(true);
                        mDataBtn.setText("下载");
                    }
                    
                    // The percentage shows red while paused and green otherwise.
                    if (mIsPause) {
                        ((TextView)hflblButtonText.getObject()).setTextColor(Color.rgb(213, 0, 0));
                    } else {
                        ((TextView)hflblButtonText.getObject()).setTextColor(Color.rgb(29, 188, 60));
                    }
                    
                    DecimalFormat f2 = new DecimalFormat("##0.0");
                    // Sizes in KB shown as MB: 51200 zip plus 10240 resource gives 61440 / 1024 =
                    // 60.0, so the label reads "60.0MB".
                    String SizeK = f2.format((mAppBean.getZipSize() + mAppBean.getResdateTotalSize()) / 1024f);
                    if (!TextUtils.isEmpty(mAppBean.getAppTitle())) {
                        lblCareland.setText(mAppBean.getAppTitle() + "(程序包) " + SizeK + "MB");
                    } else {
                        lblCareland.setText("(程序包) " + SizeK + "MB");
                    }
                    
                    lblIntroduction.setText(mAppBean.getAppDesc());
                    
                    // An expanded description hides the expand button and its image.
                    if (mListDescClick.get(groupPosition)) {
                        imgAll.setVisible(false);
                        btnAll.setVisible(false);
                    } else {
                        imgAll.setVisible(true);
                        btnAll.setVisible(true);
                    }
                   
                    final TextView introView = (TextView) lblIntroduction.getObject();
                    introView.setGravity(Gravity.NO_GRAVITY);
                    introView.setText(mAppBean.getAppDesc());
                    if (mListDescClick.get(groupPosition)) {
                        introView.setMaxLines(100);
                    }
                    // After the first layout, the line count is measured once and cached in
                    // mLineNums[1]. Over 2 lines, a collapsed row caps the text at 2 lines with an
                    // ellipsis, and an expanded row grows once. At 2 lines or fewer, the expand
                    // button's space is removed.
                    introView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            
                            introView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            //获取TextView总行数
                            if (mLineNums[1] == 0) {
                                mLineNums[1] = introView.getLineCount();
                            }
                            //当前是折叠状态
                            if (mLineNums[1] > 2) {
                                if (btnAll.getVisible()){
                                    introView.setMaxLines(2);
                                    introView.setEllipsize(TruncateAt.valueOf("END"));
                                } else {
                                    if (!mBShowTVHeight[1]) {
                                        HFWidgetBound boundBg = imgBG.getBound();
                                        HFWidgetBound bound = lblIntroduction.getBound();
                                        HFWidgetBound boundBtn = btnAll.getBound();
                                        // Growth is (lines - 2) * line height: 5 lines at 30 px
                                        // add 90 to the label. The background grows by 90 minus
                                        // the button height, and the row is set to the background
                                        // height plus 10.
                                        bound.setHeight(bound.getHeight() + (mLineNums[1] - 2) * introView.getLineHeight());
                                        CldLog.d("height:" + bound.getHeight());
                                        lblIntroduction.setBound(bound);
                                        boundBg.setHeight(boundBg.getHeight() + (mLineNums[1] - 2) * introView.getLineHeight() - boundBtn.getHeight());
                                        imgBG.setBound(boundBg);
                                        AbsListView.LayoutParams para = new AbsListView.LayoutParams(
                                                LayoutParams.MATCH_PARENT, boundBg.getHeight() + 10);
                                        layWidget.setLayoutParams(para);
                                        mBShowTVHeight[1] = true;
                                    }
                                }
                                // Tapping expand uncaps the text, grows the label, background and
                                // row by the same amounts, and hides the button.
                                btnAll.setOnClickListener(new OnClickListener() {
                                    
                                    @Override
                                    public void onClick(View v) {
                                        introView.setMaxLines(100);
                                        HFWidgetBound boundBg = imgBG.getBound();
                                        HFWidgetBound bound = lblIntroduction.getBound();
                                        HFWidgetBound boundBtn = btnAll.getBound();
                                        bound.setHeight(bound.getHeight() + (mLineNums[1] - 2) * introView.getLineHeight());
                                        lblIntroduction.setBound(bound);
                                        boundBg.setHeight(boundBg.getHeight() + (mLineNums[1] - 2) * introView.getLineHeight() - boundBtn.getHeight());
                                        imgBG.setBound(boundBg);
                                        AbsListView.LayoutParams para = new AbsListView.LayoutParams(
                                                LayoutParams.MATCH_PARENT, boundBg.getHeight() + 10);
                                        layWidget.setLayoutParams(para);
                                        imgAll.setVisible(false);
                                        btnAll.setVisible(false);
                                        mListDescClick.add(groupPosition, true);
                                    }
                                });
                            } else {
                                // Short description: the background and row shrink by the button
                                // height, and the button is hidden.
                                HFWidgetBound boundBtn = btnAll.getBound();
                                HFWidgetBound boundBg = imgBG.getBound();
                                boundBg.setHeight(boundBg.getHeight() - boundBtn.getHeight());
                                imgBG.setBound(boundBg);
                                
                                boundBtn.setHeight(0);        
                                boundBtn.setBound(boundBtn);
                                HFWidgetBound bound = layWidget.getBound();
                                AbsListView.LayoutParams para = new AbsListView.LayoutParams(
                                        LayoutParams.MATCH_PARENT, bound.getHeight() - boundBtn.getHeight() + 10);
                                layWidget.setLayoutParams(para);
                                imgAll.setVisible(false);
                                btnAll.setVisible(false);
                                
                                
                                mListDescClick.add(groupPosition, true);
                            }
                            introView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                    
                   
                   

                    break;
                // Package row (kind 0): the send button is bound and shows only while connected.
                // The download widgets are hidden, and the size and description come from the
                // downloaded package's fields.
                case 0:
                    HFButtonWidget btnsend = (HFButtonWidget) CldModeUtils.findWidgetByName(
                            layWidget, "btnSend");
                    HFButtonWidget btnall = (HFButtonWidget)CldModeUtils.findWidgetByName(
                            layWidget, "btnAll");
                    HFImageWidget imgall = (HFImageWidget)CldModeUtils.findWidgetByName(
                            layWidget, "imgAll");
                    final HFImageWidget imgbg = (HFImageWidget)CldModeUtils.findWidgetByName(
                            layWidget, "imgBG1");
                    HFProgressWidget hfProgressWidget2 = (HFProgressWidget) CldModeUtils.findWidgetByName(layWidget, "ProgressBar2");
                    HFLabelWidget hflblButtonText2  = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblPercentage");
                    HFLabelWidget lblCareland2  = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblCareland");
                    final HFLabelWidget lblIntroduction2  = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblIntroduction");
                    
                    CldModeUtils.initLayControl(WIDGET_ID_BTN_SEND, layWidget, "btnSend", mHMIOnClickListener);
                    HFButtonWidget dataBtn = (HFButtonWidget) CldModeUtils.findWidgetByName(layWidget, "btnBooking1");
                  
                    if (CldWifiSync.getContentStatus()) {
                        btnsend.setVisible(true);
                    } else {
                        btnsend.setVisible(false);
                    }
                    
                    // A partial push gives the continue-sending text, the same rule as in the
                    // download row.
                    if (mAppBean.getPushSize() > 0) {
                        btnsend.setText("继续发送");
                    } else {
                        btnsend.setText("发送给车机");
                    }
                    
                    HFImageWidget img = (HFImageWidget) CldModeUtils.findWidgetByName(layWidget, "imgL");
                    img.setVisible(true);
                    
                    dataBtn.setVisible(false);
                    hfProgressWidget2.setVisible(false);
                    hflblButtonText2.setVisible(false);
                    DecimalFormat f = new DecimalFormat("##0.0");
                    // Downloaded zip plus app size in KB, shown as MB, e.g. 20480 + 10240 gives
                    // "30.0MB".
                    String Size = f.format((mAppBean.getDlZipSize() + mAppBean.getDlAppSize())/ 1024f);
                    if (!TextUtils.isEmpty(mAppBean.getAppTitle())) {
                        lblCareland2.setText(mAppBean.getAppTitle() + "(程序包) " + Size + "MB");
                    } else {
                        lblCareland2.setText("(程序包) " + Size + "MB");
                    }
                    
                    if (mListDescClick.get(groupPosition)) {
                        imgall.setVisible(false);
                        btnall.setVisible(false);
                    } else {
                        imgall.setVisible(true);
                        btnall.setVisible(true);
                    }
                    
                    final TextView tv = (TextView)lblIntroduction2.getObject();
                    tv.setText(mAppBean.getDlAppdesc());
                    tv.setGravity(Gravity.NO_GRAVITY);
                    // The text starts uncapped; the layout listener below collapses it to 2 lines
                    // when the expand button is visible.
                    tv.setMaxLines(100);
                    tv.setEllipsize(TruncateAt.valueOf("END"));
                    tv.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            //获取TextView总行数
                            if (mLineNums[0] == 0) {
                                mLineNums[0] = tv.getLineCount();
                            }
                            //当前是折叠状态
                            if (mLineNums[0] > 2) {
                                if (btnall.getVisible()){
                                    tv.setMaxLines(2);
                                    tv.setEllipsize(TruncateAt.valueOf("END"));
                                } else {
                                    if (!mBShowTVHeight[0]) {
                                        HFWidgetBound boundBg = imgbg.getBound();
                                        HFWidgetBound bound = lblIntroduction2.getBound();
                                        HFWidgetBound boundBtn = btnall.getBound();
                                        bound.setHeight(bound.getHeight() + (mLineNums[0] - 2) * tv.getLineHeight());
                                        lblIntroduction2.setBound(bound);
                                        boundBg.setHeight(boundBg.getHeight() + (mLineNums[0] - 2) * tv.getLineHeight() - boundBtn.getHeight());
                                        imgbg.setBound(boundBg);
                                        AbsListView.LayoutParams para = new AbsListView.LayoutParams(
                                                LayoutParams.MATCH_PARENT, boundBg.getHeight() + 10);
                                        layWidget.setLayoutParams(para);
                                        mBShowTVHeight[0] = true;
                                    }
                                }
                                btnall.setOnClickListener(new OnClickListener() {
                                    
                                    @Override
                                    public void onClick(View v) {
                                        tv.setMaxLines(100);
                                        HFWidgetBound boundBg = imgbg.getBound();
                                        HFWidgetBound bound = lblIntroduction2.getBound();
                                        HFWidgetBound boundBtn = btnall.getBound();
                                        bound.setHeight(bound.getHeight() + (mLineNums[0] - 2) * tv.getLineHeight());
                                        lblIntroduction2.setBound(bound);
                                        boundBg.setHeight(boundBg.getHeight() + (mLineNums[0] - 2) * tv.getLineHeight() - boundBtn.getHeight());
                                        imgbg.setBound(boundBg);
                                        AbsListView.LayoutParams para = new AbsListView.LayoutParams(
                                                LayoutParams.MATCH_PARENT, boundBg.getHeight() + 10);
                                        layWidget.setLayoutParams(para);
                                        
                                        imgall.setVisible(false);
                                        btnall.setVisible(false);
                                        mListDescClick.add(groupPosition, true);
                                    }
                                });
                            } else {
                                HFWidgetBound boundBtn = btnall.getBound();
                                HFWidgetBound boundBg = imgbg.getBound();
                                boundBg.setHeight(boundBg.getHeight() - boundBtn.getHeight());
                                imgbg.setBound(boundBg);
                                
                                HFWidgetBound bound = layWidget.getBound();
                                
                                // The button height is saved before it is zeroed, so the row
                                // shrinks by the original amount.
                                int Height =  boundBtn.getHeight();
                                boundBtn.setHeight(0);        
                                boundBtn.setBound(boundBtn);
                                AbsListView.LayoutParams para = new AbsListView.LayoutParams(
                                        LayoutParams.MATCH_PARENT, bound.getHeight() - Height + 10);
                                layWidget.setLayoutParams(para);
                                imgall.setVisible(false);
                                btnall.setVisible(false);
                                
                            }
                            
                            tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                    break;
                default:
                    break;
                    
            
            }
            return hLayer;
        }


        @Override
        public View getChildData(int groupPosition, int childPosition,
                View convertView) {
            return null;
        }

    }
    
 
    /**
     * Matches the clicked text: 立即下载 download now, 继续下载 continue, 暂停下载 pause, 取消下载 cancel, 删除安装包
     * delete package, 发送给车机 send to car. Each one follows the same flow as the matching button.
     */
    private void menuItemClick(String [] item, int position, CldPndDataDLTask dlTaskInfo) {
        
        if (item[position].equals("立即下载")) {
            // Same flow as the 下载 button: confirming also removes the downloaded package.
            PromptDialogListener listener = new PromptDialogListener() {
                
                @Override
                public void onSure() {
                    startPndDataDL(dlTaskInfo);
                    CldPndDataDLUtil.deletePndDataDLAPK(mAppBean.getDlAppVer());
                    mAppBean.setHasDLApp(false);
                    CldPndAppUpgradeUtil.savePndAppInfo(mAppBean);
                }
                
                @Override
                public void onCancel() {

                }
            };
            if (CldPhoneNet.isNetConnected()) {
                if (!CldPhoneNet.isWifiConnected() && mAppBean.getisHasDLApp()) {
                    CldPromptDialog.createPromptDialog(getContext(),
                            -1, R.string.pnd_download_not_wifi_has_app, R.string.download,
                            R.string.cancel, listener);
                } else if (!CldPhoneNet.isWifiConnected()) {
                    CldPromptDialog.createPromptDialog(getContext(),
                            -1, R.string.pnd_download_not_wifi, R.string.download,
                            R.string.cancel, listener);
                } else if(mAppBean.getisHasDLApp()){
                    CldPromptDialog.createPromptDialog(getContext(),
                            -1, R.string.pnd_download_has_app, R.string.download,
                            R.string.cancel, listener);
                } else {
                    startPndDataDL(dlTaskInfo);
                }
            } else {
                Toast.makeText(getContext(), "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
            }
        } else if (item[position].equals("继续下载")){
            if (CldPhoneNet.isNetConnected() && !CldPhoneNet.isWifiConnected()) {
                CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
                        "", "当前非Wi-Fi状态，是否继续下载?", "下载", "取消",
                        new PromptDialogListener() {
                            @Override
                            public void onSure() {
                                CldPndDataDLUtil.startPndDataDL(dlTaskInfo);
                            }
                            
                            @Override
                            public void onCancel() {
                                
                            }
                        });
            } else {
                startPndDataDL(dlTaskInfo);
            }
            
        } else if (item[position].equals("暂停下载")){
            // Pause: here the spinner is closed as soon as the stop call returns, on the worker
            // thread.
            CldProgress.showProgress(R.string.please_later);
            CldTask.execute(new Runnable() {

                @Override
                public void run() {
                    CldPndDataDLUtil.stopPndDataDL(dlTaskInfo);
                    CldProgress.cancelProgress();
                }
            });
         
        } else if (item[position].equals("取消下载")){
            // Asks for confirmation, then deletes the task and its files.
            deletePndDataDLTask(dlTaskInfo);
        } else if (item[position].equals("删除安装包")) {
            // The bean is cleared and saved, and the file deleted, only if the user confirms in
            // deletePndDataDLAPK.
            deletePndDataDLAPK(mAppBean);
            CldPndAppUpgradeUtil.trace("CldCarAPPDOWNLOAD.log", "mDLTask.getStatus() == CldPndDataDLTask.PND_DLTASK_STATUS_COMPLETE");
        } else if (item[position].equals("发送给车机")) {
            // Same flow as the send button, including the delayed server start and the
            // pending-send flag.
            if (CldWifiSync.getContentStatus()) { //已连接
                CldPndUpgradeUtil.sendAppData(mDeviceEnity, mAppBean);
            } else { //未连接则启动服务器
                CldProgress.showProgress(R.string.pnd_wait_connect,
                        new CldProgressListener() {
                            public void onCancel() {
                                
                            }
                        });
                mHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        CldWifiSync.startServer();
                        WifiConfiguration cfg = CldWifiUtil
                                .getApConfiguration();
                        String msg = "ssid: " + cfg.SSID
                                + ", pwd: " + cfg.preSharedKey;
                        if (CldNaviUtil.isTestVerson()) {
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }, 500);
                
                
                mIsSendApp = true;
            }
        }
      
    }
    
    /**
     * A task without a task number is ignored. After confirmation, the deletion, the task reload
     * and the refresh run on a background thread behind a spinner that the refresh closes.
     */
    private void deletePndDataDLTask(final CldPndDataDLTask task) {
        if (TextUtils.isEmpty(task.getTaskNo())) {
            return;
        }
        
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
                null, "是否删除下载任务和相关数据", true, "确定", "取消",
                new PromptDialogListener() {
                    @Override
                    public void onSure() {
                        CldPromptDialog.canclePromptDialog();
                        CldProgress.showProgress(R.string.please_later);
                        
                        CldTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                CldPndDataDLUtil.deletePndDataDLTask(task.getTaskNo()); // 删除文件
                                refreshPndList();
                                mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);
                
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        
       
    }
    
    /**
     * A null task does nothing. The free-space check covers only the remaining bytes: a total of
     * 500000 with 200000 downloaded needs 300000. Failures become handler messages because some
     * callers run off the main thread.
     */
    private void startPndDataDL(CldPndDataDLTask dlTaskInfo) {
        if (dlTaskInfo == null) {
            return;
        }
        if (CldPndDataDLUtil.hasSize(HFModesManager.getContext(), 
                dlTaskInfo.getTotalSize()-dlTaskInfo.getDownSize())) {
                    if (CldPhoneNet.isNetConnected()) {
                        CldPndDataDLUtil.startPndDataDL(dlTaskInfo);
                       
                    } else {
                        mHandler.sendEmptyMessage(MSG_ID_TOAST_NOT_NET);
                    }
        } else {
            mHandler.sendEmptyMessage(MSG_ID_NOT_ENOUGH);
        }
     
    }
    
    /**
     * A bean without a downloaded version is ignored. After confirmation, the flags are cleared,
     * the file is deleted, the bean is saved and the rows are reloaded on a background thread.
     */
    private void deletePndDataDLAPK(final CldPndAppBean bean) {
        if (TextUtils.isEmpty(bean.getDlAppVer())) {
            return;
        }
        
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
                null, "确定要删除此程序安装包", true, "确定", "取消",
                new PromptDialogListener() {
                    @Override
                    public void onSure() {
                        // Cleared so that rows drawn after the deletion measure and apply their
                        // expanded height again.
                        mBShowTVHeight[0] = false;
                        mBShowTVHeight[1] = false;
                        CldPromptDialog.canclePromptDialog();
                        CldTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // When only one row is shown, the task reference is dropped before
                                // refreshPndList reloads it.
                                if (mListItemNum == 1) {
                                    mDLTask = null;
                                }
                                
                                bean.setHasDLApp(false);
                                bean.setPushSize(0);
                                CldPndDataDLUtil.deletePndDataDLAPK(bean.getDlAppVer()); // 删除文件
                                CldPndAppUpgradeUtil.savePndAppInfo(bean);
                                refreshPndList();
                                mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);
                
                            }
                        });
                      
                     
                    }

                    @Override
                    public void onCancel() {

            }
        });

    }

    @Override
    protected boolean initLayers() {

        updateLayer();
        return false;
    }
    /**
     * A new version, or at least one row, passes true for layLatest and layList and false for
     * laynewest. Otherwise the three flags are reversed.
     */
    private void updateLayer() {
        if (mIsVersionHasNew) {
            bindLayer(WIDGET_ID_LAYER_LATEST, "layLatest", true);
            bindLayer(WIDGET_ID_LAYER_LIST, "layList", true);
            bindLayer(WIDGET_ID_LAYER_NEWEST, "laynewest", false);
        } else {
            if (mListItemNum > 0) {
                bindLayer(WIDGET_ID_LAYER_NEWEST, "laynewest", false);
                bindLayer(WIDGET_ID_LAYER_LIST, "layList", true);
                bindLayer(WIDGET_ID_LAYER_LATEST, "layLatest", true);
            } else {
                bindLayer(WIDGET_ID_LAYER_NEWEST, "laynewest", true);
                bindLayer(WIDGET_ID_LAYER_LATEST, "layLatest", false);
                bindLayer(WIDGET_ID_LAYER_LIST, "layList", false);
            }
            
        }
    }
    
    @Override
    protected boolean onReEnter() {
        mIsGetTaskSuccessful = false;
        mIsRequestCarSuccessful = false;
        CldProgress.showProgress();
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                refreshPndList();
                mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_UPDATE);
            }
        });
        if (CldWifiSync.getContentStatus()) {
            CldTask.execute(new Runnable() {
                public void run() {
                    CldProgress.showProgress();
                    SyncCommand.sendAppInfoReq(mAppBean.getDlAppVer());
                    CldTask.sleep(10000);
                    HFModeWidget mode = HFModesManager.getCurrentMode();
                    if (CldProgress.isShowProgress() && mode.getName().equals("I4")) {
                        CldProgress.cancelProgress();
                    }
                }
            });
        } else {
            mIsRequestCarSuccessful = true;
        }
        
        return super.onReEnter();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startSleepTask();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
        getContext().unbindService(dlConnection);
        mPndInfosMap.clear();
        mPndInfosMap = null;
    }

    /**
     * Idle time before dimming: 1 * 60 * 1000 = 60000 ms.
     */
    public static final long DENYTIME = 1 * 60 * 1000;
    /**
     * currentLight holds the last value passed to setLight; maxLight is captured in initControls.
     */
    float currentLight;
    float maxLight;
    
    /**
     * 设置屏幕亮度
     * @param activity  
     * @param bright  将亮度设置在0到255之间 
     */
    void setLight(Activity activity, int bright) {
        currentLight = bright;
        Window localWindow = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        float f = bright / 255.0F;
        localLayoutParams.screenBrightness = f;
        activity.getWindow().setAttributes(localLayoutParams);
    }

    /**
     * Returns the window's brightness override, or -1 when none is set.
     */
    float getLightness() {
        Window localWindow = getActivity().getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow
                .getAttributes();
        return localLayoutParams.screenBrightness;
    }
    /**
     * Restores full brightness and replaces any pending dim message with a new one due in 60
     * seconds.
     */
    void startSleepTask() {
        setLight(getActivity(), (int) (maxLight * 255));//设置屏幕亮度亮
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, DENYTIME);//延时息屏
    }
    /**
     * Cancels the pending dim and hands brightness back to the system.
     */
    void stopSleepTask() {
        handler.removeMessages(1);
        setLight(getActivity(), -255);//亮度交还系统设置
    }
    
    
    @Override
    protected boolean onClose() {
        stopSleepTask();
        return super.onClose();
    }
    /**
     * Bound to the looper of the thread that creates the fragment. Message 1 dims the window to 1
     * / 255 until the next touch calls startSleepTask.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:{
                    removeMessages(1);
                    setLight(getActivity(), 1);//设置屏幕亮度暗
                }
                    break;
            }
            
        }
    };
    @Override
    protected String getModeName() {
        return "I4.lay";
    }
}
