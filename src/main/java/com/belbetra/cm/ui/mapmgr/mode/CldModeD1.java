/*
 * Runs the map download management screen: it binds a local download service, listens for its
 * broadcasts, and shows download tasks and finished provinces in an expandable list with bulk
 * update, download and pause buttons. onInit binds layers and controls, then initData binds the
 * service, inflates the list and registers the receiver. The service connection and most
 * broadcasts post a refresh. The refresh reloads the task lists off the main thread in
 * updateTaskList, then redraws the bottom buttons, network banner, visible layers and adapter.
 * Menu and button actions mostly pass through detectOtherDLTask, which may first stop another kind
 * of download before calling the shared static downLoadService. A 60-second timer dims the window
 * brightness, and touches, clicks and dialog touches restore it.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.hud.misc.CldJvDownloadUtil;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDownloadMgr;
import com.belbetra.cm.misc.wifisync.CldPndDataDLUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.mapmgr.util.CldDownloadStatusUtil;
import com.belbetra.cm.ui.mapmgr.util.CldMapDownLoadService;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.navi.util.CldRedApi;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldMenuDialog.CldListItemClickListener;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.IPromptDialogTouchListener;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapListInfo;
import com.belbetra.mapmgr.CnvMapListInfo.CnvProvince;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldTask;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 地图管理，地图下载
 * 
 */

public class CldModeD1 extends BaseHFModeFragment {
    protected static final String TAG = "CldModeD1";
    /**
     * Ids for layers and widgets. initLayers and initControls bind them to named layout items, and
     * HMIOnCtrlClickListener.onClick switches on them, so each value must stay unique.
     */
    private final int WIDGET_ID_LAYER_NO_DOWN = 1;
    private final int WIDGET_ID_LAYER_LIST = 2;
    private final int WIDGET_ID_LAYER_BUTTOM = 3;
    private final int WIDGET_ID_LAYER_PROMPT = 4;
    private final int WIDGET_ID_BTN_BACK = 5;
    private final int WIDGET_ID_BTN_MAP = 6;
    private final int WIDGET_ID_BTN_LIST = 7;
    private final int WIDGET_ID_BTN_ALLUPDATE = 8;
    private final int WIDGET_ID_BTN_ALLDOWNLOAD = 9;
    private final int WIDGET_ID_BTN_ALLSUSPENDED = 10;
    private final int WIDGET_ID_LIST_DOWN = 11;
    private final int WIDGET_ID_BTN_CITYDOWN = 12;
    private final int WIDGET_ID_LBL_PROMPT = 13;
    private final int WIDGET_ID_LBL_MEMORY = 14;
    private final int WIDGET_ID_BTN_SETTING = 15;
    /**
     * Task lists filled by updateTaskList from the array returned by
     * CldMapDownLoadService.getDLTaskList. onPostExecute replaces these references rather than
     * filling the existing lists.
     */
    private List<CnvMapDLTaskInfo> taskList = new ArrayList<CnvMapDLTaskInfo>();
    private List<CnvMapDLTaskInfo> downdloadingList = new ArrayList<CnvMapDLTaskInfo>();
    private List<CnvMapDLTaskInfo> waitingList = new ArrayList<CnvMapDLTaskInfo>();
    private List<CnvMapDLTaskInfo> pauseList = new ArrayList<CnvMapDLTaskInfo>();
    private List<CnvMapDLTaskInfo> updateList = new ArrayList<CnvMapDLTaskInfo>();
    private List<CnvMapDLTaskInfo> dlhasnewList = new ArrayList<CnvMapDLTaskInfo>();
    /**
     * Finished provinces. List group n maps to entry n, or to entry n-1 when taskList is
     * non-empty. Their city arrays are counted by the delete and data-update checks.
     */
    private List<CnvMapListInfo.CnvProvince> finishList = new ArrayList<CnvMapListInfo.CnvProvince>();
    private HFLayerWidget layList;
    private HFLayerWidget layNone;
    private HFLayerWidget layBottom;
    private Resources resources;
    private String returnModeName;
    /**
     * Static, so the 1000 ms double-click guard in isFastDoubleClick is shared by every instance
     * of this screen.
     */
    private static long lastClickTime;
    /**
     * Delay in milliseconds before mHandler dims the screen; each startSleepTask call restarts the
     * countdown.
     */
    public static final long DENYTIME = 60000;
    private MapManageAdapter mapManageAdapter;
    private ExpandableListView downloadListview = null;
    private HFButtonWidget btnAllUpdate;
    private HFButtonWidget btnAllDownload;
    private HFButtonWidget btnAllPuase;
    private HFLabelWidget lblPrompt;
    private HFLabelWidget lblMemory;
    /**
     * Keys passed to detectOtherDLTask and showOtherDLPrompt to pick the action. UPDATEDOWNLOAD
     * matches none of their branches, so it reaches the final updataByNo case.
     */
    private String ALLUPDATE = "allupdate";
    private String ALLDOWNLOAD = "alldownload";
    private String UPDATEDOWNLOAD = "updatedownload";
    private String CONTINUE_DOWNLOAD = "continue_download";
    private String AUTO_DOWNLOAD = "auto_download";
    /**
     * Set by a back-key press and cleared by the matching release, so only a press followed by a
     * release navigates back.
     */
    private boolean isKeyDown = false;
    
    @Override
    protected boolean onInit() {
        // The order matters. initData reads the list layer bound by initLayers and loads
        // resources. refreshNetState then needs both those resources and the prompt label fetched
        // in initControls.
        initLayers();
        initControls();
        initData();
        refreshNetState();
        return super.onInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the service connection made in initData's runnable.
        if (conn != null) {
            getApplication().unbindService(conn);
        }
        try {
            if (myReceiver != null) {
                getContext().unregisterReceiver(myReceiver);
            }
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }

    /**
     * On connect, the binder's service is stored in the static downLoadService and a type 4
     * refresh runs, which reloads the lists and then asks the service to update its map task list.
     * Disconnect only logs and leaves downLoadService set.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CldLog.d(TAG, "---onServiceDisconnected---");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CldLog.d(TAG, "----onServiceConnected----");
            downLoadService = ((CldMapDownLoadService.LocalBinder) service).getSetvice();
            refreshAdapterOnUIThread(4, true);
        }
    };

    /**
     * Static, so every instance of this class and its callbacks share the most recently connected
     * service. It stays unset until onServiceConnected runs, which is why most callers test it for
     * null, and this class never clears it.
     */
    public static CldMapDownLoadService downLoadService;

    @Override
    protected boolean initLayers() {
        // The offline layer starts hidden. refreshLayer later swaps it with the list and bottom
        // layers when both lists are empty.
        bindLayer(WIDGET_ID_LAYER_NO_DOWN, "layOffline", false);
        bindLayer(WIDGET_ID_LAYER_LIST, "layList", true);
        bindLayer(WIDGET_ID_LAYER_BUTTOM, "layBottom", true);
        bindLayer(WIDGET_ID_LAYER_PROMPT, "layPrompt", true);
        return false;
    }

    /**
     * Count of finished descriptor-dump runs. It numbers each log file, and once it is above zero
     * it stops the settings button from scheduling another dump.
     */
    private int descNum = 0;

    /**
     * Receives broadcasts on the download service action registered in initData and reacts to the
     * integer extra "flag". A missing flag gives -1 and falls to default.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", -1);
            switch (flag) {
            // Flags 100, 102 and 104 refresh the lists without the memory update; 101 and 105
            // refresh and also ask the adapter to update memory.
            case 100:
            case 102:
            case 104:
                refreshAdapterOnUIThread(false);
                break;
            case 101:
                refreshAdapterOnUIThread(true);
                break;
            case 105:
                refreshAdapterOnUIThread(true);
                break;
            case 110:
                // Flag 110 marks the task whose number arrives in "dist_no" with status 1024. The
                // change goes through a main-looper Handler, so it runs after this onReceive
                // returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String distNo = intent.getStringExtra("dist_no");
                        if (taskList != null && taskList.size() > 0) {
                            if (!TextUtils.isEmpty(distNo)) {
                                Iterator<CnvMapDLTaskInfo> iterator = taskList.iterator();
                                while (iterator.hasNext()) {
                                    CnvMapDLTaskInfo next = iterator.next();
                                    if (distNo.equals(next.DistNo)) {
                                        next.Status = 1024;
                                        // Only the first task with a matching number is changed.
                                        break;
                                    }
                                }
                                // The list redraws even when no task matched the number.
                                mapManageAdapter.notifyDataSetChanged();
                                // When the marked task is the only one downloading, pause-all is
                                // turned off at once instead of waiting for the next full refresh.
                                if (downdloadingList.size() == 1 && distNo.equals(downdloadingList.get(0).DistNo)) {
                                    btnAllPuase.setEnabled(false);
                                    btnAllPuase.setSelected(false);
                                }
                            }
                        }
                    }
                });
                break;
            case 120:
                // Flag 120 only restarts the dimming timer.
                startSleepTask();
                break;
            default:
                break;
            }
        }
    };

    private void initData() {
        CldRedApi.getInstance().setShowMap(true);
        resources = getResources();
        // The mode to return to on back, read from the launching intent. An empty value or "M"
        // means going back one mode.
        returnModeName = CldMapmgrUtil.getIntentExtra(getIntent());
        // The runnable is invoked directly with run(), so its steps execute synchronously on the
        // calling thread, before the brightness setup below.
        new Runnable() {

            @Override
            public void run() {
                // 绑定Service
                Intent intent = new Intent();
                intent.setAction(CldMapmgrUtil.DLSERVICEACTION);
                intent.setPackage(getContext().getPackageName());
                // BIND_AUTO_CREATE starts the service if needed. The binder arrives later in
                // conn.onServiceConnected, so downLoadService may still be null when the first
                // refresh runs.
                getApplication().bindService(intent, conn, Service.BIND_AUTO_CREATE);

                HFLayerWidget layList = getLayer(WIDGET_ID_LAYER_LIST);
                LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                // Inflates the expandable list layout into the list layer. The adapter is built
                // over the current taskList and finishList references.
                inflater.inflate(R.layout.offlinemap_downloadlsit, layList);
                downloadListview = (ExpandableListView) layList.findViewById(R.id.listview);
                downloadListview.setVerticalScrollBarEnabled(false); // 隐藏图标变短
                mapManageAdapter = new MapManageAdapter(getContext(), taskList, finishList, CldModeD1.this);
                if (downloadListview != null) {
                    downloadListview.setAdapter(mapManageAdapter);
                    downloadListview.setOnChildClickListener(new OnChildClickListener() {

                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, int flag, int childPosition, long id) {
                            startSleepTask();
                            if (isFastDoubleClick()) {
                                return false;
                            }
                            CnvMapDLTaskInfo dlTaskInfo = null;
                            try {
                                // With tasks present, group 0 holds taskList and group n holds
                                // finishList entry n-1; with no tasks, group n holds finishList
                                // entry n. Example: two tasks and a click on group 2, child 1
                                // looks up finishList.get(1).city[1].
                                if (taskList.size() > 0) {
                                    if (flag == 0) {
                                        if (childPosition < taskList.size()) {
                                            dlTaskInfo = taskList.get(childPosition);
                                        } else {
                                            return false;
                                        }
                                    } else {
                                        if (flag <= finishList.size()) {
                                            // Finished entries carry only map info, so a task
                                            // record is filled by number from CnvMapMgr for the
                                            // menu.
                                            dlTaskInfo = new CnvMapDLTaskInfo();
                                            CnvMapMgr.getInstance().getMapDLTaskByNo(finishList.get(flag - 1).city[childPosition].DistNo,
                                                dlTaskInfo);
                                        }
                                    }
                                } else {
                                    if (flag < finishList.size()) {
                                        dlTaskInfo = new CnvMapDLTaskInfo();
                                        CnvMapMgr.getInstance().getMapDLTaskByNo(finishList.get(flag).city[childPosition].DistNo, dlTaskInfo);
                                    }
                                }
                            } catch (Exception e) {
                                // Any lookup failure, such as a child index outside the city
                                // array, leaves the click unhandled.
                                return false;
                            }
                            // A click that resolves no task, or a task at status 1024, opens no
                            // menu.
                            if (dlTaskInfo == null||dlTaskInfo.Status == 1024 ) {
                            	return false;
                            }
                            showPopWindow(dlTaskInfo);
                            return true;
                        }
                    });
                }
                // A finger release on the list also restarts the dim timer. Returning false leaves
                // scrolling and clicks to the list.
                downloadListview.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            startSleepTask();
                        }
                        return false;
                    }
                });
                // Posted to the main looper, so it runs after this setup finishes and the adapter
                // exists.
                refreshAdapterOnUIThread(true);
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction(CldMapmgrUtil.DLSERVICEACTION);
                try {
                    if (myReceiver != null) {
                        // Registered after the adapter is built, because refreshAdapterOnUIThread
                        // does nothing while mapManageAdapter is null.
                        getContext().registerReceiver(myReceiver, mFilter);
                    }
                } catch (IllegalArgumentException e) {
                    // unexpected, re-throw
                    throw e;
                }
            }
        }.run();
        // Captures the window brightness before any setLight call, and startSleepTask restores
        // this value. A window at the system default gives a negative fraction, which setLight
        // maps back to a negative brightness, e.g. -1 becomes -255 and then -1.0.
        maxLight = getLightness();
        // A release anywhere on the root view restarts the dim timer. Returning false lets the
        // touch continue normally.
        getRootView().setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startSleepTask();
                }
                return false;
            }
        });

    }

    /**
     * Opens the action menu for one task, titled with the map name from CldMapmgrUtil. The item
     * set defaults to the finished-map array; status 1 or 4 selects the pause set, 2 or 8 the
     * continue set, and 32 or 64 the update set. The chosen array is kept final so the click
     * callback can match the tapped label in menuItemClick.
     */
    public void showPopWindow(CnvMapDLTaskInfo dlTaskInfo) {
        if (dlTaskInfo == null) {
            return;
        }
        String title = CldMapmgrUtil.getMapInfo(dlTaskInfo.DistNo).DistName;
        String[] items = resources.getStringArray(R.array.map_download_manage_item_complete);
        if (1 == dlTaskInfo.Status
            || 4 == dlTaskInfo.Status) {
            items = resources.getStringArray(R.array.map_download_manage_item_puase);
        }
        if (2 == dlTaskInfo.Status
            || 8 == dlTaskInfo.Status) {
            items = resources.getStringArray(R.array.map_download_manage_item_continue);
        }
        if (32 == dlTaskInfo.Status || 64 == dlTaskInfo.Status) {
            items = resources.getStringArray(R.array.map_download_manage_item_update);
        }
        final String[] menuItems = items;
        final CldListItemClickListener listener = new CldListItemClickListener() {
            @Override
            public void onDialogItemClick(int position) {
                menuItemClick(menuItems, position, dlTaskInfo);
            }

            @Override
            public void onBack() {

            }
        };
        CldMenuDialog.createMenuDialog(getContext(), title, null, menuItems, listener, true, true);

    }

    /**
     * Update-all goes through a type 3 reload, which checks storage before calling allUpdate.
     */
    private void updateAllMap() {
        updateTaskList(3);
    }

    /**
     * Returns true when less than 1000 ms passed since the last accepted click, and rejected
     * clicks do not move lastClickTime. Example: a click accepted at 5000 makes a click at 5400
     * rejected, while one at 6100 is accepted and becomes the new mark. A clock step backwards
     * gives a non-positive gap, which is accepted.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Dispatches by comparing the tapped item text with string resources, so the menu arrays and
     * these strings must stay identical in every language.
     */
    private void menuItemClick(final String[] items, final int position, final CnvMapDLTaskInfo dlTaskInfo) {
        if (items[position].equals(resources.getString(R.string.look_map))) {
            CldMoreUtil.mIsShowMoreFragment = false;
            CldMapmgrUtil.lookMap(dlTaskInfo.DistNo);
        } else if (items[position].equals(resources.getString(R.string.start_download))
            || items[position].equals(resources.getString(R.string.continue_download))) {
            // Continuing applies only to statuses 8 and 2. On Wi-Fi it proceeds directly, on
            // another network the traffic warning must be confirmed first, and with no network
            // only a toast is shown.
            if (8 == dlTaskInfo.Status
                || 2 == dlTaskInfo.Status) {
                if (CldPhoneNet.isNetConnected()) {
                    if (CldPhoneNet.isWifiConnected()) {
                        if (downLoadService != null) {
                            detectOtherDLTask(dlTaskInfo, CONTINUE_DOWNLOAD);
                        }
                    } else {
                        mobileNetworkPrompt(new PromptDialogListener() {
                            @Override
                            public void onSure() {
                                if (downLoadService != null) {
                                    detectOtherDLTask(dlTaskInfo, CONTINUE_DOWNLOAD);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                    }
                } else {
                    Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (items[position].equals(resources.getString(R.string.pause_download))) {
            if (1 == dlTaskInfo.Status
                || 4 == dlTaskInfo.Status) {
                if (downLoadService != null) {
                    // Status 4 stops on a worker thread behind a progress dialog; status 1 stops
                    // directly on the calling thread.
                    if (4 == dlTaskInfo.Status) {
                        CldProgress.showProgress(R.string.please_later);
                        CldTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (downLoadService != null) {
                                    downLoadService.stopMapDLTask(dlTaskInfo.DistNo, false);
                                }
                                CldProgress.cancelProgress();
                            }
                        });
                    } else {
                    	downLoadService.stopMapDLTask(dlTaskInfo.DistNo, false);
                    }
                    
                } else {
                    Toast.makeText(getContext(), resources.getString(R.string.map_pause_fail), Toast.LENGTH_LONG).show();
                }
            }
        } else if (items[position].equals(resources.getString(R.string.delete))) {
            // isSysFlag turns false when the task list holds the same number at status 1024, which
            // blocks the delete.
            boolean isSysFlag = true;
            if (taskList != null && taskList.size() > 0) {
                if (!TextUtils.isEmpty(dlTaskInfo.DistNo)) {
                    Iterator<CnvMapDLTaskInfo> iterator = taskList.iterator();
                    while (iterator.hasNext()) {
                        CnvMapDLTaskInfo next = iterator.next();
                        if (next != null) {
                            if (next.DistNo.equals(dlTaskInfo.DistNo)) {
                                if (next.Status == 1024) {
                                    isSysFlag = false;
                                    break;
                                }
                            }
                        }

                    }
                }
            }
            if (!isSysFlag || TextUtils.isEmpty(dlTaskInfo.DistNo)) {
                return;
            }
            // cityNum counts finished maps: each province adds its city count, or 1 when its city
            // array is null or empty.
            int cityNum = 0;
            final CnvMapInfo mapInfo = CldMapmgrUtil.getMapInfo(dlTaskInfo.DistNo);
            if (finishList != null) {
                Iterator<CnvProvince> iterator = finishList.iterator();
                while (iterator.hasNext()) {
                    CnvProvince next = iterator.next();
                    if (next.city != null && next.city.length > 0) {
                        cityNum += next.city.length;
                    } else {
                        cityNum++;
                    }
                }
            }
            // A number starting with "0" cannot be deleted while any other map exists. Example: no
            // tasks and one province with 3 cities gives 0 + 3 > 1, so only the notice is shown.
            // When that map is the only entry, 1 is not above 1 and deletion proceeds.
            if (dlTaskInfo.DistNo.startsWith("0") && (taskList.size() + cityNum) > 1) {
                CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.delete),
                    mapInfo.DistName + resources.getString(R.string.can_not_delete),
                    resources.getString(R.string.kown), null, null, promptDialogTouchListener);
            } else {
                PromptDialogListener listener = new PromptDialogListener() {
                    @Override
                    public void onSure() {
                        CldProgress.showProgress(R.string.please_later);
                        CldTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The status check repeats on the worker thread, so a task marked
                                // 1024 by broadcast flag 110 while the confirm dialog was open is
                                // still left alone.
                                boolean isSysFlag = true;
                                if (taskList != null && taskList.size() > 0) {
                                    if (!TextUtils.isEmpty(dlTaskInfo.DistNo)) {
                                        Iterator<CnvMapDLTaskInfo> iterator = taskList.iterator();
                                        while (iterator.hasNext()) {
                                            CnvMapDLTaskInfo next = iterator.next();
                                            if (next != null) {
                                                if (next.DistNo.equals(dlTaskInfo.DistNo)) {
                                                    if (next.Status == 1024) {
                                                        isSysFlag = false;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (!isSysFlag||TextUtils.isEmpty(dlTaskInfo.DistNo)) {
                                	return;
                                }
                                if (downLoadService != null) {
                                    // After the service removes the task, the region data flags
                                    // are reset. Without a service neither step runs, but the
                                    // progress dialog still closes.
                                    downLoadService.deleteMapDLTask(dlTaskInfo.DistNo, false);
                                    CldNvBaseEnv.getHpSysEnv().getCommonAPI().resetRegionDataFlags();
                                }
                                CldProgress.cancelProgress();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                CldPromptDialog.createPromptDialog(getContext(), -1, R.string.map_download_manage_delete_content, R.string.delete,
                    R.string.cancel, listener, promptDialogTouchListener);
            }

        } else if (items[position].equals(resources.getString(R.string.update))
            || items[position].equals(resources.getString(R.string.start_update))) {
            // An update first needs a network and, off Wi-Fi, confirmation of traffic use. hasSize
            // on the map info then decides between updateTask and the no-space dialog.
            if (CldPhoneNet.isNetConnected()) {
                if (CldPhoneNet.isWifiConnected()) {
                    if (CldMapmgrUtil.hasSize(CldMapmgrUtil.getMapInfo(dlTaskInfo.DistNo))) {
                        updateTask(dlTaskInfo);
                    } else {
                        CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.download_nofree_title),
                            resources.getString(R.string.download_nofree_msg), resources.getString(R.string.sure), null, null,
                            promptDialogTouchListener);

                    }
                } else {
                    mobileNetworkPrompt(new PromptDialogListener() {
                        @Override
                        public void onSure() {
                            if (CldMapmgrUtil.hasSize(CldMapmgrUtil.getMapInfo(dlTaskInfo.DistNo))) {
                                updateTask(dlTaskInfo);
                            } else {
                                CldPromptDialog.createPromptDialog(getContext(),
                                    resources.getString(R.string.download_nofree_title),
                                    resources.getString(R.string.download_nofree_msg), resources.getString(R.string.sure), null, null,
                                    promptDialogTouchListener);
                            }

                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            } else {
                Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Picks the update route. An incompatible app only shows a notice, and incompatible data
     * forces a full update that first deletes the download directory. Otherwise the single map is
     * updated through UPDATEDOWNLOAD.
     */
    private void updateTask(final CnvMapDLTaskInfo dlTaskInfo) {
        if (!CldMapMgrUtil.isAppComptible()) {
            CldPromptDialog.createPromptDialog(getContext(), "", "当前程序版本不兼容新地图数据,请先更新程序!", "确定", "",
                new PromptDialogListener() {

                    @Override
                    public void onSure() {
                        CldPromptDialog.canclePromptDialog();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, promptDialogTouchListener);
        } else if (!CldMapMgrUtil.isDataComptible()) {
            boolean flag = false;
            int num = 0;
            // num counts finished maps. Unlike the delete check, it skips provinces whose city
            // array is null and counts 1 for an empty array.
            if (finishList != null && finishList.size() != 0) {
                Iterator<CnvProvince> iterator = finishList.iterator();
                while (iterator.hasNext()) {
                    CnvProvince next = iterator.next();
                    if (next != null && next.city != null) {
                        if (next.city.length > 0) {
                            num = num + next.city.length;
                        } else {
                            num = num + 1;
                        }
                    }
                }
            }
            // The confirmation shows when more than one map would be wiped, except for two maps
            // with a task other than "0". Example: 3 maps always confirm, 2 maps with task "12" go
            // straight on, and 2 maps with task "0" confirm.
            if (num > 1) {
                flag = true;
            }
            if (num == 2 && !"0".equals(dlTaskInfo.DistNo)) {
                flag = false;
            }
            if (flag) {
                CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.start_update_confirm),
                    resources.getString(R.string.start_update_confirm_msg), resources.getString(R.string.sure),
                    resources.getString(R.string.cancel), new PromptDialogListener() {
                        @Override
                        public void onSure() {
                            // 先删除本地地图数据目录
                            CldMapmgrUtil.deleteDownloadDir();
                            detectOtherDLTask(dlTaskInfo, ALLUPDATE);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, promptDialogTouchListener);
            } else {
                CldMapmgrUtil.deleteDownloadDir();
                detectOtherDLTask(dlTaskInfo, ALLUPDATE);
            }
        } else {
            detectOtherDLTask(dlTaskInfo, UPDATEDOWNLOAD);
        }
    }

    /**
     * Central dispatch for download actions. A non-zero currentDownloadDataType other than 4
     * routes first to showOtherDLPrompt, and an incompatible app gets a notice. Otherwise
     * downloadState picks the action. The CONTINUE_DOWNLOAD and AUTO_DOWNLOAD branches call
     * downLoadService directly, so callers test it before calling.
     */
    private void detectOtherDLTask(final CnvMapDLTaskInfo dlTaskInfo, final String downloadState) {
        if (CldDownloadStatusUtil.currentDownloadDataType != 0
            && CldDownloadStatusUtil.currentDownloadDataType != 4) {
            showOtherDLPrompt(CldDownloadStatusUtil.currentDownloadDataType, dlTaskInfo, downloadState);
        } else if (!CldMapMgrUtil.isAppComptible()) {
            CldPromptDialog.createPromptDialog(getContext(), "", "当前程序版本不兼容新地图数据,请先更新程序!", "确定", "",
                new PromptDialogListener() {

                    @Override
                    public void onSure() {
                        CldPromptDialog.canclePromptDialog();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, promptDialogTouchListener);
        } else if (downloadState.equals(ALLDOWNLOAD)) {
            allDownload();
        } else if (downloadState.equals(ALLUPDATE)) {
            // With old map data loaded and a chosen task, all tasks are dropped and rebuilt: "0"
            // is added unless the task is "-1", and the task itself unless it is "0". Example:
            // task "12" creates "0" and "12", task "0" creates only "0", and task "-1" creates
            // only "-1". A null task, as from the update-all button, goes to updateAllMap instead.
            if (CldMapLoader.hasLoadOldMapData() && dlTaskInfo != null) {
                CnvMapMgr.getInstance().deleteAllMapDLTask(false);
                CldMapLoader.resetMapDataStatus();
                if (!"-1".equals(dlTaskInfo.DistNo)) {
                    downLoadService.createMapDLTask("0", true);
                }
                if (!"0".equals(dlTaskInfo.DistNo)) {
                    downLoadService.createMapDLTask(dlTaskInfo.DistNo, true);
                }
                downLoadService.getMapList(false);
            } else {
                updateAllMap();
            }
        } else if (downloadState.equals(CONTINUE_DOWNLOAD)) {
        	downLoadService.startMapDLTask(dlTaskInfo.DistNo, false);
        } else if (downloadState.equals(AUTO_DOWNLOAD)) {
        	downLoadService.startAllMapDLTask(true);
        } else {
            updataByNo(dlTaskInfo);
        }
    }

    /**
     * On confirm, a worker thread stops the download of the given type; types 1, 2 and 3 map to
     * the three stop calls, and other types stop nothing. It then runs the same action
     * detectOtherDLTask would have run. allDownload is posted to the main looper because it may
     * show a dialog or toast, while the other actions run on the worker thread before the progress
     * closes.
     */
    private void showOtherDLPrompt(final int type, final CnvMapDLTaskInfo dlTaskInfo, final String downloadState) {
        String tips = resources.getString(R.string.download_tips);
        CldPromptDialog.createPromptDialog(getContext(), "", tips, "继续下载", "以后再说", new PromptDialogListener() {

            @Override
            public void onSure() {
                CldPromptDialog.canclePromptDialog();
                CldProgress.showProgress(R.string.please_later);
                CldTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 1) {
                            CldJvDownloadUtil.stopHudJvDownload();
                        } else if (type == 2) {
                            CldPndDataDLUtil.stopPndDataDL();
                        } else if (type == 3) {
                            CldPndCarMapDownloadMgr.getInstance().stopCarMapDownload();
                        }
                        if (downloadState.equals(ALLDOWNLOAD)) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    allDownload();
                                }
                            });
                        } else if (downloadState.equals(ALLUPDATE)) {
                            updateAllMap();
                        } else if (downloadState.equals(CONTINUE_DOWNLOAD)) {
                        	downLoadService.startMapDLTask(dlTaskInfo.DistNo, false);
                        } else if (downloadState.equals(AUTO_DOWNLOAD)) {
                        	downLoadService.startAllMapDLTask(true);
                        } else {
                            updataByNo(dlTaskInfo);
                        }
                        CldProgress.cancelProgress();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        }, promptDialogTouchListener);

    }

    private void updateTaskList(final int type) {
        updateTaskList(type, false);
    }

    /**
     * Loads the task lists on the AsyncTask thread pool and applies them in onPostExecute on the
     * main thread. type picks the follow-up: 1 runs update-all, 2 and 4 push the lists into the
     * adapter, 4 also calls updateMapTaskList on the service, and 3 checks storage before
     * allUpdate.
     */
    private void updateTaskList(final int type, final boolean isUpdateMemory) {
        new AsyncTask<Void, Boolean, Object[]>() {

            @Override
            protected Object[] doInBackground(Void... params) {
                return CldMapDownLoadService.getDLTaskList();
            }

            @Override
            protected void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                // Result slots 0 to 3 and 5 to 7 are read by position, so their order must match
                // getDLTaskList; slot 4 is not read here.
                taskList = (List<CnvMapDLTaskInfo>) result[0];
                downdloadingList = (List<CnvMapDLTaskInfo>) result[1];
                waitingList = (List<CnvMapDLTaskInfo>) result[2];
                pauseList = (List<CnvMapDLTaskInfo>) result[3];
                updateList = (List<CnvMapDLTaskInfo>) result[5];
                dlhasnewList = (List<CnvMapDLTaskInfo>) result[6];
                finishList = (List<CnvProvince>) result[7];
                // The bottom buttons, banner and layers are recomputed from the new lists before
                // the adapter is notified.
                refreshBottomControl();
                refreshNetState();
                refreshLayer();
                mapManageAdapter.notifyDataSetChanged();
                if (type == 1) {
                    detectOtherDLTask(null, ALLUPDATE);
                } else if (type == 2 || type == 4) {
                    List<CnvMapDLTaskInfo> tListnew = new ArrayList<CnvMapDLTaskInfo>();
                    // The adapter receives a separate copy of taskList rather than the field
                    // itself.
                    tListnew.addAll(taskList);
                    mapManageAdapter.updateListView(tListnew, finishList, isUpdateMemory);
                    if(type == 4){
                    	downLoadService.updateMapTaskList();
                    }
                } else if (type == 3) {
                    // A hasUpdateSize code of 0 or 1 allows the update, with backup only for 0,
                    // and any other code shows the no-space dialog. Example: a code of 1 calls
                    // allUpdate(false).
                    int sdcardVeriable = CldMapmgrUtil.hasUpdateSize();
                    if (sdcardVeriable == 0 || sdcardVeriable == 1) {
                        allUpdate(sdcardVeriable == 0 ? true : false);
                    } else {
                        CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.download_nofree_title),
                            resources.getString(R.string.download_nofree_msg), resources.getString(R.string.sure), null, null,
                            promptDialogTouchListener);
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    }

    /**
     * The default refresh uses type 2, which reloads the lists and pushes them into the adapter.
     */
    private void refreshAdapterOnUIThread(boolean isUpdateMemory) {
        refreshAdapterOnUIThread(2, isUpdateMemory);
    }

    /**
     * Posts to the main looper so callers such as the broadcast receiver or the service callback
     * can request a refresh. Nothing happens until the adapter exists.
     */
    private void refreshAdapterOnUIThread(final int type, final boolean isUpdateMemory) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (mapManageAdapter != null) {
                    updateTaskList(type, isUpdateMemory);
                }
            }
        });

    }

    /**
     * Rebuilds the top banner for the network type. Type 2 shows the Wi-Fi tip on green, 0 shows
     * the no-network text with a steel-blue settings link and a click listener, and any other type
     * shows the non-Wi-Fi tip on red. The click listener is cleared first, so only the no-network
     * state opens settings through the WIDGET_ID_LBL_PROMPT case. In E-mode with a service, the
     * speed is appended in KB/s, e.g. 204800 becomes 200KB/s.
     */
    private void refreshNetState() {
        lblPrompt.setOnClickListener(null);
        HFImageWidget img = getImage("imgBGPrompt");
        int netType = CldPhoneNet.getNetworkType();
        switch (netType) {
        case 2:
            String prompt = resources.getString(R.string.map_wifi_net_tips);
            if (CldNvBaseEnv.isEMode()) {
                if (downLoadService != null) {
                    prompt = prompt + "(" + (downLoadService.getDownloadSpeed() / 1024) + "KB/s)";
                }
            }
            img.setImageDrawable(null);
            ((ImageView) img.getObject()).setBackgroundColor(Color.rgb(0, 190, 58));
            lblPrompt.setText(prompt);
            break;
        case 0:
            lblPrompt.setText(resources.getString(R.string.map_no_net));
            ((TextView) lblPrompt.getObject()).setText(CldModeUtils.formateName(getContext().getResources().getColor(R.color.steelblue), "去设置>>", lblPrompt
                .getText().toString(), true));
            img.setImageDrawable(null);
            ((ImageView) img.getObject()).setBackgroundColor(Color.rgb(80, 127, 255));
            lblPrompt.setOnClickListener(listener);
            break;
        default:
            String pm = resources.getString(R.string.map_not_wifi_net_tips);
            if (CldNvBaseEnv.isEMode()) {
                if (downLoadService != null) {
                    pm = pm + "(" + (downLoadService.getDownloadSpeed() / 1024) + "KB/s)";
                }
            }
            img.setImageDrawable(null);
            ((ImageView) img.getObject()).setBackgroundColor(Color.rgb(255, 88, 88));
            lblPrompt.setText(pm);
            break;
        }
    }

    /**
     * Sets the three bulk buttons from the list sizes. The blocks run in order and later ones
     * override earlier ones; after that, any finished map at status 128 or 256 enables update-all.
     * Example: with 0 downloading, 0 waiting, 3 paused and 1 update, the first block enables only
     * download-all. The update block then enables update-all, keeps pause-all off and keeps
     * download-all on.
     */
    private void refreshBottomControl() {
        if (downdloadingList.size() == 0 && waitingList.size() == 0 && pauseList.size() != 0) {
            // 全部更新置灰、全部下载高亮、全部暂停置灰
            btnAllUpdate.setEnabled(false);
            btnAllUpdate.setSelected(false);
            btnAllDownload.setEnabled(true);
            btnAllDownload.setSelected(true);
            btnAllPuase.setEnabled(false);
            btnAllPuase.setSelected(false);
        }

        if (downdloadingList.size() != 0 || ((waitingList.size() != 0) && (pauseList.size() != 0))) {
            // 全部更新置灰、全部下载高亮、全部暂停高亮
            btnAllUpdate.setEnabled(false);
            btnAllUpdate.setSelected(false);
            btnAllDownload.setEnabled(true);
            btnAllDownload.setSelected(true);
            btnAllPuase.setEnabled(true);
            btnAllPuase.setSelected(true);
        }

        if (pauseList.size() == 0) {
            // 全部更新置灰、全部下载置灰、全部暂停高亮
            btnAllUpdate.setEnabled(false);
            btnAllUpdate.setSelected(false);
            btnAllDownload.setEnabled(false);
            btnAllDownload.setSelected(false);
            btnAllPuase.setEnabled(true);
            btnAllPuase.setSelected(true);
        }

        if ((downdloadingList.size() == 0) && (waitingList.size() == 0) && (pauseList.size() == 0)) {
            // 全部更新置灰、全部下载置灰、全部暂停置灰
            btnAllUpdate.setEnabled(false);
            btnAllUpdate.setSelected(false);
            btnAllDownload.setEnabled(false);
            btnAllDownload.setSelected(false);
            btnAllPuase.setEnabled(false);
            btnAllPuase.setSelected(false);
        }

        if ((updateList.size() != 0) || (dlhasnewList.size() != 0)) {
            // 全部更新高亮，全部下载、全部暂停根据列表判断
            btnAllUpdate.setEnabled(true);
            btnAllUpdate.setSelected(true);
            // 判断全部暂停
            if ((downdloadingList.size() == 0) && (waitingList.size() == 0)) {
                btnAllPuase.setEnabled(false);
                btnAllPuase.setSelected(false);
            } else {
                btnAllPuase.setEnabled(true);
                btnAllPuase.setSelected(true);
            }
            // 判断全部下载
            if (pauseList.size() != 0) {
                btnAllDownload.setEnabled(true);
                btnAllDownload.setSelected(true);
            } else {
                btnAllDownload.setEnabled(false);
                btnAllDownload.setSelected(false);
            }
        }
        // A match on a province's own map ends the loop with break, and a match on a city returns;
        // both leave update-all enabled.
        Iterator<CnvMapListInfo.CnvProvince> cnvTaskListit = finishList.iterator();
        while (cnvTaskListit.hasNext()) {
            CnvMapListInfo.CnvProvince next = cnvTaskListit.next();
            if (next != null) {
                if (next.self != null && next.self != null
                    && ((128 == next.self.Status) || (256 == next.self.Status))) {
                    btnAllUpdate.setEnabled(true);
                    btnAllUpdate.setSelected(true);
                    break;
                }
                if (next.city != null) {
                    for (CnvMapInfo cnvMapInfo : next.city) {
                        if (cnvMapInfo != null) {
                            if ((128 == cnvMapInfo.Status) || (256 == cnvMapInfo.Status)) {
                                btnAllUpdate.setEnabled(true);
                                btnAllUpdate.setSelected(true);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With no tasks and no finished maps, only the empty layer shows and the map data status is
     * reset.
     */
    private void refreshLayer() {
        if (taskList.size() == 0 && finishList.size() == 0) {
            layNone.setVisible(true);
            layList.setVisible(false);
            layBottom.setVisible(false);
            CldMapLoader.resetMapDataStatus();
        } else {
            layNone.setVisible(false);
            layList.setVisible(true);
            layBottom.setVisible(true);
        }

    }

    /**
     * Stops every task on a worker thread behind a progress dialog. Without a service, only the
     * dialog opens and closes.
     */
    private void allPause() {
        CldProgress.showProgress(R.string.please_later);
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                if (downLoadService != null) {
                    downLoadService.stopAllMapDLTask(false);
                }
                CldProgress.cancelProgress();
            }
        });
    }

    /**
     * Starts all tasks directly on Wi-Fi, after the traffic warning on other networks, and only
     * shows a toast when offline.
     */
    private void allDownload() {
        if (CldPhoneNet.isNetConnected()) {
            if (CldPhoneNet.isWifiConnected()) {
                if (downLoadService != null) {
                	downLoadService.startAllMapDLTask(false);
                }
            } else {
                mobileNetworkPrompt(new PromptDialogListener() {
                    @Override
                    public void onSure() {
                    	downLoadService.startAllMapDLTask(false);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        } else {
            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the first task is "-1", a confirmation with its own message comes before
     * updateAllProcess. backUp passes through unchanged.
     */
    private void allUpdate(final boolean backUp) {
        if (taskList != null && taskList.size() > 0 && "-1".equals(taskList.get(0).DistNo)) {
        	PromptDialogListener listener = new PromptDialogListener() {
                @Override
                public void onSure() {
                    updateAllProcess(backUp);
                }

                @Override
                public void onCancel() {

                }
            };
            CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.map_download_update_titile), resources
                .getString(R.string.map_download_update_quanguo_msg), resources.getString(R.string.update), resources
                .getString(R.string.cancel), listener, promptDialogTouchListener);
        } else {
            updateAllProcess(backUp);
        }
    }

    /**
     * Touches on any prompt dialog restart the dim timer, so the screen does not dim while a
     * dialog is in use.
     */
    private IPromptDialogTouchListener promptDialogTouchListener = new IPromptDialogTouchListener() {
        @Override
        public void onTouch(MotionEvent event) {
            startSleepTask();
        }
    };

    /**
     * Shared warning before downloading over a non-Wi-Fi network; the action runs only from
     * listener.onSure.
     */
    private void mobileNetworkPrompt(PromptDialogListener listener) {
        CldPromptDialog.createPromptDialog(getContext(), null, resources.getString(R.string.map_consumption_traffic_tips),
            resources.getString(R.string.continue_item), resources.getString(R.string.cancel), listener, promptDialogTouchListener);
    }

    /**
     * start updating
     * 
     * @param bak
     *            是否备份
     */
    private void updateAllProcess(final boolean bak) {
        // Uses the same network gate as allDownload: Wi-Fi runs at once, other networks need
        // confirmation, and offline only shows a toast.
        if (CldPhoneNet.isNetConnected()) {
            if (CldPhoneNet.isWifiConnected()) {
                updateOperation(bak);
            } else {
                mobileNetworkPrompt(new PromptDialogListener() {
                    @Override
                    public void onSure() {
                        updateOperation(bak);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        } else {
            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates one map by its number and current status. A first task of "-1" adds the same
     * confirmation as allUpdate.
     */
    private void updataByNo(final CnvMapDLTaskInfo dlTaskInfo) {
        if (taskList != null && taskList.size() > 0 && "-1".equals(taskList.get(0).DistNo)) {
            PromptDialogListener listener = new PromptDialogListener() {
                @Override
                public void onSure() {
                    downLoadService.updateMapTask(dlTaskInfo.DistNo, dlTaskInfo.Status);
                }

                @Override
                public void onCancel() {

                }
            };
            CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.map_download_update_titile), resources
                .getString(R.string.map_download_update_quanguo_msg), resources.getString(R.string.update), resources
                .getString(R.string.cancel), listener, promptDialogTouchListener);
        } else {
            downLoadService.updateMapTask(dlTaskInfo.DistNo, dlTaskInfo.Status);
        }

    }

    /**
     * 更新操作
     * 
     * @param bak
     *            是否备份
     */
    private void updateOperation(final boolean bak) {
        // The service call runs on a worker thread while a progress dialog shows, and the dialog
        // closes after the call returns.
        CldProgress.showProgress(R.string.please_later);
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                downLoadService.updateAllMapTask(bak);
                CldProgress.cancelProgress();
            }
        });
    }

    /**
     * Called from onResume, so the service fetches the map list each time the screen resumes. Does
     * nothing before the service connects.
     */
    private void getMapList() {
        if (downLoadService != null) {
            downLoadService.getMapList();
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument argument) {
        if (argument.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyArg = argument.getKeyEventArgs();
            if ((keyArg.keyCode == KeyEvent.KEYCODE_BACK)
                && (argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down)) {
                // Down (subtype 1) only records the press, and
                // up (subtype 2) navigates. A release without a matching press here is consumed
                // and does nothing.
                isKeyDown = true;
                return true;
            } else if ((keyArg.keyCode == KeyEvent.KEYCODE_BACK)
                && (argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up)) {
                // Back during navigation returns to mode "A1". Otherwise "M" or an empty return
                // name goes back one mode, and any other name returns to that mode, matching the
                // on-screen back button.
                if (isKeyDown == true) {
                    isKeyDown = false;
                    if (CldGuide.isInNaviStatus()) {
                        HFModesManager.returnToMode("A1");
                        return true;
                    }
                    if (!TextUtils.isEmpty(returnModeName)) {
                        if (returnModeName.equals("M")) {
                            HFModesManager.returnMode();
                        } else {
                            HFModesManager.returnToMode(returnModeName);
                        }
                    } else {
                        HFModesManager.returnMode();
                    }
                }
                return true;
            }
        }
        return super.onMessageProc(argument);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on while this screen is visible, starts the dim timer and stops
        // location updates; onPause undoes each of these.
        getMapList();
        // 设置屏幕常亮
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startSleepTask();
        CldLog.d("CLDLOG","CldLocationManager stopLocation");
        CldLocationManager.getInstance().stopLocation();

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        // Clears keep-screen-on, cancels dimming and restores the system brightness, restarts
        // location, and resets two map display settings through CldModeUtils.
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopSleepTask();
        CldLog.d("CLDLOG","CldLocationManager startLocation");
        CldLocationManager.getInstance().startLocation();
        CldModeUtils.switchMapShowCtrl(false);
        CldModeUtils.updateBuildShow(true);
    }

    /**
     * currentLight records the last value passed to setLight, 0 to 255 or negative. maxLight is
     * the window brightness fraction captured in initData.
     */
    float currentLight;
    float maxLight = 0;
    /**
     * Created without a looper, so it uses the looper of the thread constructing this fragment.
     * Message 1, sent by startSleepTask, dims the window to brightness 1 of 255.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                removeMessages(1);
                setLight(CldModeD1.this.getActivity(), 1);
            }
        };

    };

    /**
     * Converts a 0 to 255 value to the window's 0 to 1 fraction: 255 gives 1.0, 1 gives about
     * 0.004, and -255 gives -1.0, which lets the system brightness apply. A null activity is
     * ignored.
     */
    void setLight(Activity activity, int brightness) {
        if (activity == null) {
            return;
        }
        currentLight = brightness;
        WindowManager.LayoutParams l = activity.getWindow().getAttributes();
        l.screenBrightness = brightness / 255.0f;
        activity.getWindow().setAttributes(l);
    }

    /**
     * Reads the window's brightness fraction; a negative value means the system setting is in use.
     */
    float getLightness() {
        return getActivity().getWindow().getAttributes().screenBrightness;
    }

    /**
     * Restores the captured brightness and restarts the 60-second dimming countdown. It runs on
     * touches, clicks and dialog touches. Example: maxLight 0.8 gives 204, which setLight turns
     * back into 0.8.
     */
    void startSleepTask() {
        if (getActivity() == null) {
            return;
        }
        setLight(getActivity(), (int) (maxLight * 255));
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, DENYTIME);
    }

    /**
     * Cancels any pending dimming and hands brightness back to the system.
     */
    void stopSleepTask() {
        mHandler.removeMessages(1);
        setLight(getActivity(), -255);
    }

    /**
     * Closing the mode also cancels dimming and restores system brightness.
     */
    @Override
    protected boolean onClose() {
        stopSleepTask();
        return super.onClose();
    }

    /**
     * Handles clicks on the bound widgets by id; every click first restarts the dim timer.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            startSleepTask();
            switch (widget.getId()) {
            case WIDGET_ID_BTN_SETTING:
                // Besides opening settings, test builds and E-mode start a repeating dump of this
                // process's open files from "lsof -p". Each run writes to its own log file named
                // with descNum.
                HFModesManager.createMode(CldModeDSetting.class);
                if (CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode()) {
                    if (descNum > 0) {
                        return;
                    }
                    CldTask.schedule(new Runnable() {

                        @Override
                        public void run() {
                            Process process;
                            String line = null;
                            try {
                                long pid = android.os.Process.myPid();
                                process = Runtime.getRuntime().exec("lsof -p " + pid);
                                BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
                                while ((line = input.readLine()) != null) {
                                    // Keeps only lsof lines that contain the process id.
                                    if (!line.contains("" + pid)) {
                                        continue;
                                    }
                                    CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/file_desc" + descNum + ".log", line, false);
                                }
                                descNum++;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000, 10 * 1000);
                }
                break;
            case WIDGET_ID_BTN_LIST:
            case WIDGET_ID_BTN_CITYDOWN:
                // Both the list button and the city download button open CldModeD2 and pass on the
                // return mode name.
                Intent intent = new Intent();
                intent.setClass(HFModesManager.getContext(), CldModeD2.class);
                intent.putExtra("return_mode_name", returnModeName);
                HFModesManager.createMode(intent);
                break;
            case WIDGET_ID_BTN_BACK:
                // Uses the same routing as the hardware back key.
                if (CldGuide.isInNaviStatus()) {
                    HFModesManager.returnToMode("A1");
                    return;
                }
                if (!TextUtils.isEmpty(returnModeName)) {
                    if (returnModeName.equals("M")) {
                        HFModesManager.returnMode();
                    } else {
                        HFModesManager.returnToMode(returnModeName);
                    }
                } else {
                    HFModesManager.returnMode();
                }
                break;
            case WIDGET_ID_LBL_PROMPT:
                // 设置
                CldPhoneNet.toNetWorkSetting(getContext());
                break;
            case WIDGET_ID_BTN_ALLUPDATE:
                // Update-all first reloads the lists with type 1, which then runs
                // detectOtherDLTask with no task.
                updateTaskList(1);
                break;
            case WIDGET_ID_BTN_ALLDOWNLOAD:
                // Download-all goes through detectOtherDLTask, so another running download type
                // can be stopped first.
                detectOtherDLTask(null, ALLDOWNLOAD);
                break;
            case WIDGET_ID_BTN_ALLSUSPENDED:
                allPause();
                break;
            default:
                break;
            }
        }
    }

    private HMIOnCtrlClickListener listener;

    @Override
    protected boolean initControls() {
        // Kept in a field because refreshNetState attaches it to the prompt label when offline.
        listener = new HMIOnCtrlClickListener();
        setListener(listener);
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        bindControl(WIDGET_ID_BTN_MAP, "btnMap");
        bindControl(WIDGET_ID_BTN_LIST, "btnList");
        bindControl(WIDGET_ID_BTN_ALLUPDATE, "btnAllUpdates");
        bindControl(WIDGET_ID_BTN_ALLDOWNLOAD, "btnAllDownload");
        bindControl(WIDGET_ID_BTN_ALLSUSPENDED, "btnAllSuspended");
        bindControl(WIDGET_ID_BTN_CITYDOWN, "btnCityDown");
        bindControl(WIDGET_ID_LIST_DOWN, "lstProvinces",null);
        bindControl(WIDGET_ID_LBL_PROMPT, "lblPrompt");
        bindControl(WIDGET_ID_LBL_MEMORY, "lblMemory");
        bindControl(WIDGET_ID_BTN_SETTING,"btnRight");

        // The map tab is shown as the selected, bold tab of this screen.
        getButton(WIDGET_ID_BTN_MAP).setSelected(true);
        CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_MAP), true);
        // Buttons and labels are cached for refreshBottomControl and refreshNetState, which run
        // after this in onInit.
        btnAllUpdate = getButton(WIDGET_ID_BTN_ALLUPDATE);
        btnAllDownload = getButton(WIDGET_ID_BTN_ALLDOWNLOAD);
        btnAllPuase = getButton(WIDGET_ID_BTN_ALLSUSPENDED);
        
        lblPrompt = getLabel(WIDGET_ID_LBL_PROMPT);
        lblMemory = getLabel(WIDGET_ID_LBL_MEMORY);

        // Layer fields used by refreshLayer; their layers are bound in initLayers, which runs
        // first.
        layNone = getLayer(WIDGET_ID_LAYER_NO_DOWN);
        layBottom = getLayer(WIDGET_ID_LAYER_BUTTOM);
        layList = getLayer(WIDGET_ID_LAYER_LIST);
        return true;
    }

    @Override
    protected String getModeName() {
        return "D.lay";
    }

}
