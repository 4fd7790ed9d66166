/*
 * Runs the offline map screen as a two-page pager. The first page lists map download tasks and has
 * bulk update, download and pause buttons; the second lists city maps that can be queued for
 * download. Setup registers a receiver for the download service's broadcast action and binds to
 * that service; once the binding arrives, the service is kept in a static field and the task
 * lists, list adapters and city list are built. Service broadcasts and the results of user
 * actions, some run on worker threads, become messages for one handler, which reloads lists and
 * closes any progress indicator. Confirmation dialogs call back into onDialogItemClick, while
 * currentPosition, mCurrentPosition and operationType carry the selected task, the selected city
 * and the pending bulk action from the click that opened a dialog to its answer.
 */
package com.belbetra.navicm.offlinemap;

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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetEvent;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.CnvMapMgrJni;
import com.belbetra.navicm.adapter.CityListAdapter;
import com.belbetra.navicm.adapter.DownLoadManageAdapter;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.service.CldOffLineMapDownLoadService;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.navicm.util.CustomToast;
import com.belbetra.navicm.util.MySpannable;

import java.util.ArrayList;
import java.util.List;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * Implements click handling, the alert-selection callback used by the dialog helper, and pager
 * page changes, so this fragment is the listener passed to each of them.
 */
public class CM_Mode_OffLineMap extends BaseHFModeFragment implements View.OnClickListener,
        HMIModeUtils.OnAlertSelectId, ViewPager.OnPageChangeListener {

    protected static final String TAG = "CM_Mode_OffLineMap";
    /**
     * Static, so reachable without an instance; reassigned each time initCotrol runs and kept in
     * step with the pager by onPageSelected.
     */
    public static RadioButton radioButton_manage;
    public static RadioButton radioButton_down;
    /** 下载服务 **/
    public static CldOffLineMapDownLoadService downLoadService = null;
    /** 绑定Service */
    public static final String DLSERVICEACTION = "com.belbetra.downloadplatforms.client_mainframe";
    /**
     * Static, so the automatic start of all tasks in initView happens at most once per process,
     * even if this screen is opened again.
     */
    private static boolean m_bFirstStart = true;

    /**
     * Root layer found by name in onInit; the offline map layout is inflated into it, and whether
     * it is non-null decides whether the service was bound and must be unbound in onDestroy.
     */
    private HFLayerWidget layNone;
    private Context mContext;
    private ImageView btn_back;
    /** 更新 */
    private Button btn_allupdate;
    private TextView tv_allupdate;
    /** 全部下载 */
    private Button btn_alldownload;
    private TextView tv_alldownload;
    /** 全部暂停 */
    private Button btn_allpause;
    private TextView tv_allpause;
    /** 更新图片 */
    private ImageView img_allupdate;
    /** 下载图片 */
    private ImageView img_alldownload;
    /** 暂停图片 */
    private ImageView img_allpause;
    /** 更新全局提示 */
    private TextView tv_allupdate_icon;
    /** 无地图区域布局 **/
    private LinearLayout nodownload_llt;
    /** 有地图区域布局 **/
    private RelativeLayout download_rlt;
    /**
     * Holds two pages: index 0 is the download management view and index 1 the city list. onClick,
     * onPageSelected and onResume all rely on this order.
     */
    private ViewPager viewPager;// 页卡内容
    private View viewDownLoadManage, viewCityList;// 各个页卡
    /** 存放页卡视图 */
    private List<View> viewList;
    /** 无网络提示 */
    private LinearLayout nonet_llt;
    /** wifi提示 */
    private TextView wifi;
    /** 移动网提示 */
    private LinearLayout mobile_net;
    /** 分割线 */
    private View fgx;
    private Button setnet_btn;
    /** 任务列表 */
    private ListView myListView = null;
    /**
     * Created only when the service connection arrives, so it is null until then; the handler
     * checks it for null before notifying it.
     */
    private DownLoadManageAdapter myAdapter = null;
    /** 下载队列 **/
    private List<CnvMapDLTaskInfo> taskList = new ArrayList<CnvMapDLTaskInfo>();
    /** 下载中的任务标记 **/
    private List<CnvMapDLTaskInfo> downdloadingList = new ArrayList<CnvMapDLTaskInfo>();
    /** 等待中的任务标记 **/
    private List<CnvMapDLTaskInfo> waitingList = new ArrayList<CnvMapDLTaskInfo>();
    /** 已完成的任务标记 **/
    private List<CnvMapDLTaskInfo> completeList = new ArrayList<CnvMapDLTaskInfo>();
    /** 已暂停的任务标记 **/
    private List<CnvMapDLTaskInfo> pauseList = new ArrayList<CnvMapDLTaskInfo>();
    /** 需要更新的任务标记 **/
    private List<CnvMapDLTaskInfo> updateList = new ArrayList<CnvMapDLTaskInfo>();
    /** 已升级的任务 **/
    private List<CnvMapDLTaskInfo> dlhasnewList = new ArrayList<CnvMapDLTaskInfo>();
    /** 选中行position */
    private int currentPosition = -1;
    /**
     * Handed to the task adapter when it is constructed.
     */
    private float m_fLastPercent = 0;
    /**
     * True until the first onResume, which skips its reload because onServiceConnected does the
     * first load.
     */
    private boolean isFirst = true;
    /** 是否进行操作 **/
    private boolean isOperation = false;
    /** 城市列表 */
    private List<CnvMapInfo> cityList = new ArrayList<CnvMapInfo>();
    /** 城市列表控件 */
    private ListView mListView = null;
    /**
     * Pending action to run if mobile-network dialog 34 is confirmed on the management page; -1
     * until a click sets it.
     */
    private int operationType = -1;
    private LayoutInflater inflater = null;
    /**
     * Index into cityList of the entry being queued, or -1 for none. Set by createTask and cleared
     * after a successful add or a failure message, so a late confirmation of dialog 34 or 36 then
     * does nothing.
     */
    private int mCurrentPosition = -1;
    /**
     * Parent entry whose DistNo and NPakSize stand in for a city entry that has no package size of
     * its own when downloadType is 2.
     */
    private CnvMapInfo parentNodeCnvMapInfo;
    /** 下载类型 */
    private int downloadType;

    /**
     * Built in initCityList after the service binds, so it is null before that; updateMapList and
     * the handler's city cases skip it while null.
     */
    private CityListAdapter cityListAdapter = null;

    /** 是否是下载管理页面 */
    private boolean isDownloadManage = true;

    public static String mDistNo;

    @Override
    protected String getModeName() {
        return "D.lay";
    }

    /**
     * The receiver is registered first, then the layout is inflated and the controls created, and
     * only then is the service bound, because onServiceConnected uses myListView and viewCityList
     * built by initCotrol. Returning false after returnMode leaves the mode when the layer is
     * missing.
     */
    @Override
    protected boolean onInit() {
        mContext = getContext();

        /** 注册广播接收器。 */
        if (null != mContext) {
            // The same action string filters the service's broadcasts and addresses the service
            // that is bound below.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DLSERVICEACTION);
            mContext.registerReceiver(myReceiver, intentFilter);
        }
        layNone = this.findLayerByName("layNone");
        inflater = getActivity().getLayoutInflater();
        inflater.inflate(R.layout.offlinemap, layNone);
        if (layNone == null) {
            HFModesManager.returnMode();
            return false;
        } else {
            initCotrol();
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(DLSERVICEACTION);
            // Binding is asynchronous: lists and adapters are filled later in conn's
            // onServiceConnected, and BIND_AUTO_CREATE starts the service if it is not already
            // running.
            this.getApplication().bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);

            return true;
        }
    }

    /**
     * Builds the pager from two inflated page views and wires the clicks; the city list itself is
     * filled later in initCityList because it needs the service's data.
     */
    private void initCotrol() {
        radioButton_manage = (RadioButton) layNone.findViewById(R.id.radio_downManage);
        radioButton_down = (RadioButton) layNone.findViewById(R.id.radio_downList);

        btn_back = (ImageView) layNone.findViewById(R.id.back);
        viewPager = (ViewPager) layNone.findViewById(R.id.viewPager);
        /** 存放页卡的集合 */
        viewList = new ArrayList<View>();
        viewDownLoadManage = inflater.inflate(R.layout.offlinemap_downmanage, null);
        viewCityList = inflater.inflate(R.layout.offlinemap_citylsit, null);
        viewList.add(viewDownLoadManage);
        viewList.add(viewCityList);

        viewPager.setAdapter(new ViewPagerAdapter(viewList));

        btn_back.setOnClickListener(this);
        radioButton_manage.setOnClickListener(this);
        radioButton_down.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        // 实例化下载管理布局控件
        initDownloadManageControl();
    }

    /**
     * Uses element 0 of the service's city map result as the list data. Called from
     * onServiceConnected, after which cityListAdapter is non-null.
     */
    private void initCityList() {

        mListView = (ListView) viewCityList.findViewById(R.id.listview);
        Object[] result = CldOffLineMapDownLoadService.getCityMapList();
        cityList = (List<CnvMapInfo>) result[0];
        cityListAdapter = new CityListAdapter(mContext, cityList);
        mListView.setAdapter(cityListAdapter);

        mListView.setOnItemClickListener(new lsItemOnclick());

    }

    /**
     * Looks up every control of the management page; refreshBottomControl and refreshNetState
     * later change their look and listeners.
     */
    private void initDownloadManageControl() {
        btn_allupdate = (Button) viewDownLoadManage.findViewById(R.id.btn_allupdate);
        btn_alldownload = (Button) viewDownLoadManage.findViewById(R.id.btn_alldownload);
        btn_allpause = (Button) viewDownLoadManage.findViewById(R.id.btn_allpause);

        tv_allupdate = (TextView) viewDownLoadManage.findViewById(R.id.tv_allupdate);
        tv_allupdate_icon = (TextView) viewDownLoadManage.findViewById(R.id.tv_allupdate_icon);
        tv_alldownload = (TextView) viewDownLoadManage.findViewById(R.id.tv_alldownload);
        tv_allpause = (TextView) viewDownLoadManage.findViewById(R.id.tv_allpause);

        img_allupdate = (ImageView) viewDownLoadManage.findViewById(R.id.img_allupdate_icon);
        img_alldownload = (ImageView) viewDownLoadManage.findViewById(R.id.img_updownload_icon);
        img_allpause = (ImageView) viewDownLoadManage.findViewById(R.id.img_allpause_icon);
        nodownload_llt = (LinearLayout) viewDownLoadManage.findViewById(R.id.nodownload);
        download_rlt = (RelativeLayout) viewDownLoadManage.findViewById(R.id.download);

        nonet_llt = (LinearLayout) viewDownLoadManage.findViewById(R.id.nonet);
        wifi = (TextView) viewDownLoadManage.findViewById(R.id.wifi);
        mobile_net = (LinearLayout) viewDownLoadManage.findViewById(R.id.mobile_net);
        setnet_btn = (Button) viewDownLoadManage.findViewById(R.id.nonet_set);
        fgx = viewDownLoadManage.findViewById(R.id.fgx);

        myListView = (ListView) viewDownLoadManage.findViewById(R.id.listview);

        // Only the network-settings button gets its listener here; the three bottom buttons gain
        // or lose operationOnClickListener in refreshBottomControl.
        setnet_btn.setOnClickListener(operationOnClickListener);

        // Marks the keyword inside the empty-list hint with the span from MySpannable, covering
        // exactly the keyword's characters.
        final TextView nodownload_str1 = (TextView) viewDownLoadManage.findViewById(R.id.nodownload_str1);
        String text = nodownload_str1.getText().toString();
        String keyword = "地图列表";
        int start = text.indexOf(keyword);
        SpannableString sp = new SpannableString(text);
        MySpannable myURLSpan = new MySpannable(mContext, keyword);
        sp.setSpan(myURLSpan, start, start + keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        nodownload_str1.setText(sp);

        // 控制提示文字居中显示
        nodownload_str1.setHeight((int) getResources().getDimension(R.dimen.offlinemap_no_download_tips_height));
        // The line count is only known after layout, so a one-shot global layout listener waits
        // for it. It removes itself first so it runs once, and switches to vertical centring when
        // the hint wraps onto more than one line.
        ViewTreeObserver vto = nodownload_str1.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = nodownload_str1.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                if (nodownload_str1.getLineCount() > 1) {
                    nodownload_str1.setGravity(Gravity.CENTER_VERTICAL);
                }
            }
        });

    }

    /**
     * Reloads all task lists from the service, then shows the empty hint when there are no tasks
     * and the list area otherwise.
     */
    private void initData() {
        updateTaskList();
        if (taskList.size() == 0) {
            nodownload_llt.setVisibility(View.VISIBLE);
            download_rlt.setVisibility(View.GONE);
        } else {
            nodownload_llt.setVisibility(View.GONE);
            download_rlt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新网络状态，wifi下首次进入时启动全部下载任务
     */
    private void initView() {
        refreshNetState();
        // The static flag is cleared before the call, so a later bind in the same process does not
        // start every task again.
        if (1 == CldOffLineMapHelper.aboutNetwork(getContext()) && null != downLoadService && m_bFirstStart) {
            m_bFirstStart = false;
            downLoadService.startAllMapDLTask(true);
        }

    }

    /**
     * The radio buttons move the pager and set isDownloadManage, which decides how a confirmation
     * of dialog 34 is handled; back returns to mode A1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_downManage:
                viewPager.setCurrentItem(0);
                isDownloadManage = true;
                break;
            case R.id.radio_downList:
                viewPager.setCurrentItem(1);
                isDownloadManage = false;
                break;
            case R.id.back:
                HFModesManager.returnToMode("A1");
                break;
            default:
                break;
        }
    }

    /**
     * The first resume only clears isFirst, because onServiceConnected does the initial load;
     * later resumes reload tasks when the service is bound and the operation flag is not set. An
     * entry position of 0 or 1 left in the helper selects that page once and is then reset to -1.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (downLoadService != null && !isFirst && !isOperation) {
            initData();
            if (myAdapter != null) {
                mListView.requestLayout();
                myAdapter.notifyDataSetChanged();
            }
        } else {
            isFirst = false;
        }
        int posation = CldOffLineMapHelper.getEnterPosition();
        if (-1 != posation && viewPager != null) {
            if (posation == 0) {
                viewPager.setCurrentItem(0);
            } else if (1 == posation) {
                viewPager.setCurrentItem(1);
            }
            // 重置
            CldOffLineMapHelper.setEnterPosition(-1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.getContext().unregisterReceiver(myReceiver);
        // Unbinds only when layNone was found, mirroring onInit, which binds only in that case.
        if (layNone != null) {
            this.getApplication().unbindService(conn);
        }
    }

    /**
     * 构建界面 刷新网络
     */
    private void refreshNetState() {
        // Skipped when the fragment is not attached, since getResources needs an attached
        // fragment. Value -1 shows the no-network bar, 0 the mobile data bar and 1 the Wi-Fi tip,
        // with the divider colour following; any other value leaves the views as they are.
        if (isAdded()) {
            switch (CldOffLineMapHelper.aboutNetwork(getContext())) {
                case -1:
                    nonet_llt.setVisibility(View.VISIBLE);
                    wifi.setVisibility(View.INVISIBLE);
                    mobile_net.setVisibility(View.INVISIBLE);
                    nonet_llt.setBackgroundColor(getResources().getColor(R.color.c_FFF4E2));
                    fgx.setBackgroundColor(getResources().getColor(R.color.c_E2D4BC));
                    break;
                case 0:
                    mobile_net.setVisibility(View.VISIBLE);
                    nonet_llt.setVisibility(View.INVISIBLE);
                    wifi.setVisibility(View.INVISIBLE);
                    fgx.setBackgroundColor(getResources().getColor(R.color.c_E2D4BC));
                    break;
                case 1:
                    wifi.setVisibility(View.VISIBLE);
                    nonet_llt.setVisibility(View.INVISIBLE);
                    mobile_net.setVisibility(View.INVISIBLE);
                    fgx.setBackgroundColor(getResources().getColor(R.color.c_A0C9FF));
                    break;
                default:
                    break;
            }
        }

    }

    /** 广播接收器。 */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        // Maps the integer extra "flag" to handler messages; a missing flag reads as -1 and is
        // ignored. Flags 0 and 1 refresh the city list and then the task list, 2 refreshes only
        // the task list, and 4 clears the selected city. Example: flag 1 posts
        // DOWNLOAD_UPDATE_COMPELET then RECEIVER_UPDATE, handled in that order.
        public void onReceive(Context context, Intent intent) {

            int msgid = intent.getIntExtra("flag", -1);
            switch (msgid) {
                case 0:
                case 1:
                    handler.sendEmptyMessage(DOWNLOAD_UPDATE_COMPELET);
                    handler.sendEmptyMessage(RECEIVER_UPDATE);
                    break;
                case 2:
                    handler.sendEmptyMessage(RECEIVER_UPDATE);
                    break;
                case 4:
                    handler.sendEmptyMessage(DL_PAUSE_FAIL);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * PAUSE_FAIL and SUCCESS equal the -1 and 0 results of the service calls, so the dialog 62
     * path can post its result value directly as the message code.
     */
    private final int PAUSE_FAIL = -1;
    private final int SUCCESS = 0;
    private final int RECEIVER_UPDATE = 1;
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CldLog.d(TAG, "---onServiceDisconnected---");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CldLog.d(TAG, "----onServiceConnected----");
            // Stored in a static field shared by every instance of this screen.
            downLoadService = ((CldOffLineMapDownLoadService.LocalBinder) service).getSetvice();

            initView();
            initData();
            myAdapter = new DownLoadManageAdapter(mContext, taskList, downdloadingList, waitingList, completeList, pauseList, updateList,
                    dlhasnewList, downLoadService, m_fLastPercent);
            myListView.setAdapter(myAdapter);

            // A tap stores the row in currentPosition and opens a dialog chosen by the task's
            // status: 16 opens delete dialog 63, 32 or 64 opens update dialog 76, and any other
            // status opens pause/continue dialog 62. The answer arrives in onDialogItemClick.
            myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                    // Proceeds only when the helper returns true.
                    if (!CldOffLineMapHelper.isFastDoubleClick()) {
                        return;
                    }

                    currentPosition = position;
                    int status = taskList.get(position).Status;
                    // The copy is used only for its size, the task count passed to the dialog.
                    List<CnvMapDLTaskInfo> mapList = new ArrayList<CnvMapDLTaskInfo>();
                    for (int i = 0; i < taskList.size(); i++) {
                        mapList.add(taskList.get(i));
                    }
                    if (16 == status) {
                        CldCustomDialogUtil.showDialog(mContext, status, 63, taskList.get(position).DistNo,
                                mapList.size(), CM_Mode_OffLineMap.this);
                    } else if (64 == status || 32 == status) {
                        CldCustomDialogUtil.showDialog(mContext, status, 76, taskList.get(position).DistNo,
                                mapList.size(), CM_Mode_OffLineMap.this);
                    } else {
                        CldCustomDialogUtil.showDialog(mContext, status, 62, taskList.get(position).DistNo,
                                mapList.size(), CM_Mode_OffLineMap.this);
                    }

                }

            });
            // 初始化城市列表
            initCityList();
        }

    };

    /**
     * Together with PAUSE_FAIL, SUCCESS and RECEIVER_UPDATE, these give distinct message codes
     * from -1 to 7.
     */
    private final int DL_PAUSE_FAIL = 2;
    private final int DL_SUCCESS = 3;
    private final int DL_COVER = 4;
    private final int DL_OVERNUM = 5;
    private final int DOWNLOAD_UPDATE_COMPELET = 6;
    private final int DOWNLOAD_FAIL = 7;

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the fragment;
     * worker threads post results here so that list and view changes happen on that thread. Every
     * message ends by closing the progress indicator, which is how the progress shown by
     * pause-all, update-all and cover is dismissed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The operation flag is cleared on every message, so onResume resumes reloading once
            // any result has arrived.
            isOperation = false;
            switch (msg.what) {
                case SUCCESS:
                    if (null == downLoadService || isOperation) {
                        break;
                    }
                    initData();
                    if (null != myAdapter) {
                        mListView.requestLayout();
                        myAdapter.notifyDataSetChanged();
                    }
                    break;
                // Refreshes only once the task adapter exists, that is, after the service binding.
                case RECEIVER_UPDATE:
                    if (isOperation || null == myAdapter) {
                        break;
                    }
                    updateTaskList();
                    mListView.requestLayout();
                    myAdapter.notifyDataSetChanged();
                    break;
                case PAUSE_FAIL:

                    break;
                // A failed create, or a flag 4 broadcast, drops the selected city so later
                // confirmations do nothing.
                case DL_PAUSE_FAIL:
                    mCurrentPosition = -1;
                    break;
                case DL_SUCCESS:
                    if (cityListAdapter != null) {
                        mListView.requestLayout();
                        cityListAdapter.notifyDataSetChanged();
                    }
                    CustomToast.showToast(mContext, R.string.added_download_list_success, 2000);
                    mCurrentPosition = -1;
                    break;
                // Sent after dialog 36 has deleted the existing maps; queues the selected city.
                case DL_COVER:
                    addMapDLTask();
                    break;
                // Reloads the city list after a service broadcast.
                case DOWNLOAD_UPDATE_COMPELET:
                    updateMapList();
                    break;
                case DOWNLOAD_FAIL:
                    if (cityListAdapter != null) {
                        mListView.requestLayout();
                        cityListAdapter.notifyDataSetChanged();
                    }
                    break;
                case DL_OVERNUM:
                    CustomToast.showToast(mContext, R.string.added_download_max_num, 2000);

                    break;

                default:
                    break;
            }
            HFModesManager.closeProgress();
        }
    };

    /**
     * The four state checks run in sequence, and later ones overwrite what earlier ones set.
     * Example: one task downloading, none waiting or paused: the second check enables both
     * buttons, then the third, because nothing is paused, disables download-all, leaving only
     * pause-all active. With none downloading or waiting and two paused, only the first check
     * applies, so only download-all is active. With all three lists empty, the fourth check
     * disables both.
     */
    private void refreshBottomControl() {
        if (isAdded()) {
            // 下载队列(等待、暂停) 全部下载
            if (downdloadingList.size() == 0 && waitingList.size() == 0 && pauseList.size() != 0) {
                btn_alldownload.setBackgroundResource(R.drawable.offlinemap_download_bottom_selector);
                tv_alldownload.setTextColor(Color.BLACK);
                img_alldownload.setImageResource(R.drawable.down_pressed);
                btn_alldownload.setOnClickListener(operationOnClickListener);
                btn_allpause.setBackgroundResource(android.R.color.transparent);
                tv_allpause.setTextColor(getResources().getColor(R.color.c_777777));
                img_allpause.setImageResource(R.drawable.pause);
                btn_allpause.setOnClickListener(null);
            }
            // 下载队列(下载、等待、暂停) 全部下载 整体暂停
            if (downdloadingList.size() != 0 || waitingList.size() != 0 && pauseList.size() != 0) {
                // Reached when a task is downloading, or when tasks are both waiting and paused,
                // since && binds tighter than ||.
                btn_alldownload.setBackgroundResource(R.drawable.offlinemap_download_bottom_selector);
                tv_alldownload.setTextColor(Color.BLACK);
                img_alldownload.setImageResource(R.drawable.down_pressed);

                btn_allpause.setBackgroundResource(R.drawable.offlinemap_download_bottom_selector);
                tv_allpause.setTextColor(Color.BLACK);
                img_allpause.setImageResource(R.drawable.pause_pressed);

                btn_alldownload.setOnClickListener(operationOnClickListener);

                btn_allpause.setOnClickListener(operationOnClickListener);
            }
            // 下载队列(下载、等待)全部暂停
            if (pauseList.size() == 0) {
                // Nothing paused: pause-all becomes active and download-all is disabled,
                // overriding what the second check set.
                btn_allpause.setBackgroundResource(R.drawable.offlinemap_download_bottom_selector);
                tv_allpause.setTextColor(Color.BLACK);
                img_allpause.setImageResource(R.drawable.pause_pressed);

                btn_alldownload.setBackgroundResource(android.R.color.transparent);
                tv_alldownload.setTextColor(getResources().getColor(R.color.c_777777));
                img_alldownload.setImageResource(R.drawable.down);

                btn_alldownload.setOnClickListener(null);
                btn_allpause.setOnClickListener(operationOnClickListener);
            }
            // Runs last, so with no downloading, waiting or paused task both buttons end up
            // disabled whatever the earlier checks set.
            if (downdloadingList.size() == 0 && waitingList.size() == 0 && pauseList.size() == 0) {
                btn_allpause.setBackgroundResource(android.R.color.transparent);
                tv_allpause.setTextColor(getResources().getColor(R.color.c_777777));
                img_allpause.setImageResource(R.drawable.pause);

                btn_alldownload.setBackgroundResource(android.R.color.transparent);
                tv_alldownload.setTextColor(getResources().getColor(R.color.c_777777));
                img_alldownload.setImageResource(R.drawable.down);

                btn_alldownload.setOnClickListener(null);
                btn_allpause.setOnClickListener(null);
            }
            // The update button is active when any task needs updating or has been upgraded; the
            // badge shows the sum, e.g. 2 upgraded plus 1 needing update shows 3.
            if (updateList.size() == 0 && dlhasnewList.size() == 0) {
                btn_allupdate.setBackgroundResource(android.R.color.transparent);
                tv_allupdate.setTextColor(getResources().getColor(R.color.c_777777));
                img_allupdate.setImageResource(R.drawable.update);
                tv_allupdate_icon.setVisibility(View.GONE);

                btn_allupdate.setOnClickListener(null);
            } else {
                btn_allupdate.setBackgroundResource(R.drawable.offlinemap_download_bottom_selector);
                tv_allupdate.setTextColor(Color.BLACK);
                img_allupdate.setImageResource(R.drawable.update_pressed);
                tv_allupdate_icon.setVisibility(View.VISIBLE);
                tv_allupdate_icon.setText(dlhasnewList.size() + updateList.size() + "");
                btn_allupdate.setOnClickListener(operationOnClickListener);
            }
        }

    }

    /**
     * OnClickListener
     **/
    private View.OnClickListener operationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each bulk download or update first checks the network: -1 shows a toast, 0 opens
            // mobile-network dialog 34 and records operationType 4 or 2 so the confirmation can
            // resume it, and any other value runs at once. Pause-all needs no network check.
            if (!CldOffLineMapHelper.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.nonet_set:// 无网络区域设置网络
                    CldPhoneNet.toNetWorkSetting(getContext());
                    break;
                case R.id.btn_allupdate:// 全部更新
                    if (null != taskList && taskList.size() > 0 && "-1".equals(taskList.get(0).DistNo)) {
                        // 队列首项为整体包任务时弹出整体包更新提示
                        CldCustomDialogUtil.showDialog(mContext, 91, CM_Mode_OffLineMap.this);
                    } else {
                        if (-1 == CldOffLineMapHelper.aboutNetwork(mContext)) {
                            CldDialog.showToast(mContext, mContext.getResources().getString(R.string.no_network));
                        } else if (CldOffLineMapHelper.aboutNetwork(mContext) == 0) {
                            CldCustomDialogUtil.showDialog(mContext, 34, CM_Mode_OffLineMap.this);
                            operationType = 4;
                        } else {
                            allUpdate();
                        }
                    }
                    break;
                case R.id.btn_alldownload:// 全部下载
                    if (-1 == CldOffLineMapHelper.aboutNetwork(mContext)) {
                        CldDialog.showToast(mContext, mContext.getResources().getString(R.string.no_network));
                    } else if (CldOffLineMapHelper.aboutNetwork(mContext) == 0) {
                        CldCustomDialogUtil.showDialog(mContext, 34, CM_Mode_OffLineMap.this);
                        operationType = 2;
                    } else {
                        allDownload();
                    }

                    break;
                case R.id.btn_allpause:// 全部暂停
                    // Progress is shown and the flag set before the worker thread starts, and the
                    // handler later clears both. A 0 return posts SUCCESS to reload; any other
                    // result posts PAUSE_FAIL.
                    HFModesManager.showProgress("请稍候...");
                    isOperation = true;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            if (0 == downLoadService.stopAllMapDLTask(false)) {
                                handler.sendEmptyMessage(SUCCESS);
                            } else {
                                handler.sendEmptyMessage(PAUSE_FAIL);
                            }
                        }
                    }).start();
                    break;

                default:
                    break;
            }
        }
    };

    /*
     * 页卡适配器
     */
    public class ViewPagerAdapter extends PagerAdapter {
        // 界面列表
        List<View> viewLists;

        /**
         * Keeps the given list itself; the pages are fixed at the two views created in initCotrol.
         */
        public ViewPagerAdapter(List<View> lists) {
            viewLists = lists;
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        /**
         * instantiateItem returns the page view itself as its key, so an identity comparison is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Removes the view at that position from the fixed list, undoing instantiateItem.
         */
        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(viewLists.get(position));
        }

        /**
         * Adds the page view to the pager and returns the same view as the key checked by
         * isViewFromObject.
         */
        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(viewLists.get(position), 0);
            return viewLists.get(position);
        }

    }

    /**
     * Dispatches on the dialog type shown by CldCustomDialogUtil; whichButton 0 is handled as
     * confirm and 1 as the second choice. The task dialogs read taskList at currentPosition and
     * the city dialogs read cityList at mCurrentPosition, both set by the click that opened the
     * dialog.
     */
    @Override
    public void onDialogItemClick(int dialogType, int whichButton) {
        switch (dialogType) {
            case 34: // 移动网络
                // isDownloadManage, set by page changes, decides whether the confirmation resumes
                // a task action or a city download.
                if (isDownloadManage) {
                    if (whichButton == 0) {
                        // operationType tells which action the mobile-network dialog was
                        // confirming: 1 continues the selected task, 2 downloads all, 3 updates
                        // the selected task, 4 updates all, 5 updates the national package "-1"
                        // (dialog 91). It is read only while the manage page is showing.
                        switch (operationType) {
                            case 1: // 选择某个下载中进行继续下载
                                if (null != downLoadService
                                        && 0 == downLoadService.startMapDLTask(taskList.get(currentPosition).DistNo, false)) {
                                    handler.sendEmptyMessage(SUCCESS);
                                }
                                break;
                            case 2: // 全部下载
                                allDownload();
                                break;
                            case 3: // 选择以后进行更新
                                if (0 == downLoadService.updateMapTask(taskList.get(currentPosition).DistNo, taskList.get(currentPosition).Status)) {
                                    handler.sendEmptyMessage(SUCCESS);
                                } else {
                                    handler.sendEmptyMessage(PAUSE_FAIL);
                                }
                                break;
                            case 5: // 更新整体包
                                if (0 == downLoadService.updateMapTask("-1", taskList.get(0).Status)) {
                                    handler.sendEmptyMessage(SUCCESS);
                                } else {
                                    handler.sendEmptyMessage(PAUSE_FAIL);
                                }
                                break;
                            case 4: // 全部更新
                                allUpdate();
                            default:
                                break;
                        }
                    }
                } else {
                    // On the city list page, confirming downloads the entry at mCurrentPosition,
                    // set by createTask, unless flag 4 has cleared it meanwhile.
                    if (whichButton == 0 && -1 != mCurrentPosition) {
                        downLoad();
                    }
                }
                break;
            case 62: { // 暂停或继续下载
                // Read before the button check, because both branches depend on it.
                int status = taskList.get(currentPosition).Status;
                if (whichButton == 0) {
                    // Starts as -1 (PAUSE_FAIL), and only a successful stop or start makes it 0
                    // (SUCCESS). Paths that open dialog 34 or show the no-network toast leave it
                    // at -1, so the handler then only clears the flag and closes progress.
                    int result = -1;
                    // Statuses 1 and 4 are paused and 2 and 8 are continued; any other status
                    // posts -1 without a service call.
                    if (4 == status || 1 == status) {// 暂停
                        if (null != downLoadService && 0 == downLoadService.stopMapDLTask(taskList.get(currentPosition).DistNo, false)) {
                            result = 0;
                        } else {
                            CldDialog.showToast(mContext, mContext.getResources().getString(R.string.pause_fail));
                        }
                    } else if (2 == status || 8 == status) {// 下载
                        if (CldOffLineMapHelper.aboutNetwork(mContext) == 0) {
                            CldCustomDialogUtil.showDialog(mContext, 34, this);
                            operationType = 1;
                        } else if (-1 == CldOffLineMapHelper.aboutNetwork(mContext)) {
                            CldDialog.showToast(mContext, R.string.no_network);
                        } else {
                            if (null != downLoadService && 0 == downLoadService.startMapDLTask(taskList.get(currentPosition).DistNo, false)) {
                                result = 0;
                            }
                        }

                    }
                    handler.sendEmptyMessage(result);
                } else if (1 == whichButton) {
                    // The second button leads to delete dialog 63, unless the guard in
                    // aboutDeleteBasisPackt stops it.
                    aboutDeleteBasisPackt(63);
                }
                break;
            }
            case 63: // 删除
                if (whichButton == 0) {
                    List<CnvMapDLTaskInfo> mapList = new ArrayList<CnvMapDLTaskInfo>();
                    // A task numbered exactly 0 may be deleted only when it is the only task; e.g.
                    // with three tasks queued, confirming deletion of task 0 returns with no
                    // message sent. Numbers that merely start with 0 go on to the service call.
                    if (taskList.get(currentPosition).DistNo.startsWith("0")) {
                        for (int i = 0; i < taskList.size(); i++) {
                            mapList.add(taskList.get(i));
                        }
                        if (taskList.get(currentPosition).DistNo.equals("0") && 1 != mapList.size()) {
                            return;
                        }
                    }
                    if (null != downLoadService && 0 == downLoadService.deleteMapDLTask(taskList.get(currentPosition).DistNo, false)) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        handler.sendEmptyMessage(PAUSE_FAIL);
                    }
                }
                break;
            case 36: { // 覆盖已有地图
                // mCurrentPosition may have been cleared by a broadcast before the answer arrives,
                // in which case nothing happens.
                if (whichButton == 0 && -1 != mCurrentPosition) {
                    HFModesManager.showProgress("");
                    String distNo;
                    // When downloadType is 2 and the entry has no package size, the parent node's
                    // number with every "n" removed is used; e.g. n12 becomes 12.
                    if (2 == downloadType && 0 == cityList.get(mCurrentPosition).NPakSize) {
                        distNo = parentNodeCnvMapInfo.DistNo.replace("n", "");
                    } else {
                        distNo = cityList.get(mCurrentPosition).DistNo;
                    }
                    // Deletes existing maps under that number for statuses 16, 128, 8, 2 and 4 in
                    // turn, then posts DL_COVER so the handler queues the new task through
                    // addMapDLTask.
                    downLoadService.deleteChildMap(distNo, 16, false);
                    downLoadService.deleteChildMap(distNo, 128, false);
                    downLoadService.deleteChildMap(distNo, 8, false);
                    downLoadService.deleteChildMap(distNo, 2, false);
                    downLoadService.deleteChildMap(distNo, 4, false);
                    handler.sendEmptyMessage(DL_COVER);
                }
                break;
            }
            case 76: { // 更新
                // Read before the button check, so currentPosition must index a task even when the
                // second button was pressed.
                String distNo = taskList.get(currentPosition).DistNo;
                if (whichButton == 0) {
                    if (null != taskList && taskList.size() > 0 && "-1".equals(taskList.get(0).DistNo)) {
                        // 队列首项为整体包任务时弹出整体包更新提示
                        CldCustomDialogUtil.showDialog(mContext, 91, CM_Mode_OffLineMap.this);
                    } else {
                        if (CldOffLineMapHelper.aboutNetwork(mContext) == 0) {
                            CldCustomDialogUtil.showDialog(mContext, 34, this);
                            operationType = 3;
                        } else if (-1 == CldOffLineMapHelper.aboutNetwork(mContext)) {
                            CldDialog.showToast(mContext, R.string.no_network);
                        } else {
                            // Passes the task's number and current status to the service's update
                            // call; 0 posts SUCCESS to reload, anything else PAUSE_FAIL.
                            if (0 == downLoadService.updateMapTask(distNo, taskList.get(currentPosition).Status)) {
                                handler.sendEmptyMessage(SUCCESS);
                            } else {
                                handler.sendEmptyMessage(PAUSE_FAIL);
                            }
                        }
                    }

                } else if (1 == whichButton) {
                    aboutDeleteBasisPackt(63);
                }
                break;
            }
            case 91: // 更新整体包弹出框
                //判断网络
                if (whichButton == 0) {
                    if (CldOffLineMapHelper.aboutNetwork(mContext) == 0) {
                        CldCustomDialogUtil.showDialog(mContext, 34, this);
                        operationType = 5;
                    } else if (-1 == CldOffLineMapHelper.aboutNetwork(mContext)) {
                        CldDialog.showToast(mContext, R.string.no_network);
                    } else {
                        // Updates under number -1 with the first task's status; dialog 91 is
                        // opened only when the first task is numbered -1.
                        if (0 == downLoadService.updateMapTask("-1", taskList.get(0).Status)) {
                            handler.sendEmptyMessage(SUCCESS);
                        } else {
                            handler.sendEmptyMessage(PAUSE_FAIL);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新任务条数
     */
    private void updateTaskList() {
        // The service returns seven lists in fixed slots: all tasks, downloading, waiting, paused,
        // complete, needing update and upgraded; slot 3 is paused and slot 4 complete. The fields
        // are replaced by the returned lists, and then network state and bottom buttons are
        // refreshed from them.
        Object[] object = CldOffLineMapDownLoadService.getDLTaskList();
        taskList = (List<CnvMapDLTaskInfo>) object[0];
        downdloadingList = (List<CnvMapDLTaskInfo>) object[1];
        waitingList = (List<CnvMapDLTaskInfo>) object[2];
        pauseList = (List<CnvMapDLTaskInfo>) object[3];
        completeList = (List<CnvMapDLTaskInfo>) object[4];
        updateList = (List<CnvMapDLTaskInfo>) object[5];
        dlhasnewList = (List<CnvMapDLTaskInfo>) object[6];

        refreshNetState();
        refreshBottomControl();
    }

    /**
     * aboutDeleteBasisPackt
     *
     * @param customDialogType
     */
    private void aboutDeleteBasisPackt(int customDialogType) {
        // 删除时，整体包与其图为一体不可分离，勿操作,需要整体删除
        List<CnvMapDLTaskInfo> mapList = new ArrayList<CnvMapDLTaskInfo>();
        // Same rule as the deletion confirmation: the task numbered exactly 0 is offered for
        // deletion only when it is the only task, so with other tasks queued no dialog appears.
        // mapList is filled only in this branch, so the count passed to the dialog is 0 for tasks
        // whose number does not start with 0.
        if (taskList.get(currentPosition).DistNo.startsWith("0")) {
            for (int i = 0; i < taskList.size(); i++) {
                mapList.add(taskList.get(i));
            }
            if (taskList.get(currentPosition).DistNo.equals("0") && 1 != mapList.size()) {
                return;
            }
        }
        CldCustomDialogUtil.showDialog(mContext, taskList.get(currentPosition).Status, customDialogType, taskList.get(currentPosition).DistNo,
                mapList.size(), CM_Mode_OffLineMap.this);
    }

    /**
     * Called on every scroll state change, so the task lists reload at the start and at the end of
     * each swipe.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
        initData();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the radio buttons and isDownloadManage in step when the page is changed by
        // swiping.
        if (1 == arg0) {
            isDownloadManage = false;
            radioButton_down.setChecked(true);
        } else {
            isDownloadManage = true;
            radioButton_manage.setChecked(true);
        }

    }

    /**
     * allDownload
     */
    private void allDownload() {
        // Runs the service call on the calling thread, unlike pause-all and update-all; a 0 result
        // posts SUCCESS and anything else PAUSE_FAIL.
        isOperation = true;
        if (0 == downLoadService.startAllMapDLTask(false)) {
            handler.sendEmptyMessage(SUCCESS);
        } else {
            handler.sendEmptyMessage(PAUSE_FAIL);
        }
    }

    /**
     * allUpdate
     */
    private void allUpdate() {
        // The update runs on a worker thread, and SUCCESS is posted whatever it returns, so the
        // handler always reloads and closes the progress.
        HFModesManager.showProgress("请稍候...");
        isOperation = true;
        // 后台线程处理
        new Thread(new Runnable() {

            @Override
            public void run() {
                downLoadService.updateAllMapTask();
                handler.sendEmptyMessage(SUCCESS);
            }
        }).start();
    }

    /**
     * 下载
     */
    public void downLoad() {
        // At most 8 tasks: with 8 or more listed, DL_OVERNUM shows the limit toast and nothing
        // else happens.
        if (CldOffLineMapDownLoadService.getDownloadListNum() >= 8) {
            handler.sendEmptyMessage(DL_OVERNUM);
        } else {
            CnvMapDLTaskInfo out_MapDLTask = new CnvMapDLTaskInfo();
            // 整体包任务处于相应状态时，调服务校验是否升级
            if (0 == CnvMapMgr.getInstance().getMapDLTaskByNo("0", out_MapDLTask)) {
                // The service is asked to check package 0 for updates only when that task exists
                // and has status 64, 32 or 8.
                if (64 == out_MapDLTask.Status || 32 == out_MapDLTask.Status
                        || 8 == out_MapDLTask.Status) {
                    downLoadService.checkmapPackgeUpdate("0");
                }
            }
            // Space needed is the entry's DistSize, or for downloadType 2 its NPakSize, falling
            // back to the parent's NPakSize when that is 0. For the -1 entry the size is
            // multiplied by 1024, e.g. 500 becomes 512000, before it is compared with the free
            // size.
            long spaceSize = 0;
            long desc;
            desc = cityList.get(mCurrentPosition).DistSize;
            if (2 == downloadType) {
                desc = cityList.get(mCurrentPosition).NPakSize;
                if (0 == desc) {
                    desc = parentNodeCnvMapInfo.NPakSize;
                }
            }
            if (!TextUtils.isEmpty(cityList.get(mCurrentPosition).DistNo) && cityList.get(mCurrentPosition).DistNo.equals("-1")) {
                desc = desc * 1024L;
            }
            // 获取应用根目录下的
            String rootPath = NaviAppCtx.getAppDownloadFilePath();
            // A failure here leaves spaceSize at 0, which skips the space check below.
            try {
                spaceSize = CldPhoneStorage.getInstance().getFreeSize(rootPath);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // 取不到剩余空间时为0，不做空间校验
            if (0 != spaceSize && spaceSize < desc) {
                // Not enough free space: dialog 35 is shown and no task is added.
                CldCustomDialogUtil.showDialog(mContext, 35, this);
            } else {
                String distNo = cityList.get(mCurrentPosition).DistNo;
                // Queuing the whole package -1 while the service already has tasks goes through
                // cover dialog 36, whose confirmation deletes the existing maps first.
                if (cityList.get(mCurrentPosition).DistNo.equals("-1")
                        && 0 != CldOffLineMapDownLoadService.dlTaskInfos.size()) {
                    CldCustomDialogUtil.showDialog(mContext, 36, this);
                } else if (-1 != mCurrentPosition && 0 == mCurrentPosition && CldOffLineMapHelper.checkIsChildByNo(distNo)) {
                    // The first entry, when the helper reports its number as a child, goes through
                    // dialog 37 instead.
                    CldCustomDialogUtil.showDialog(mContext, 37, this);
                } else {
                    addMapDLTask();
                }
            }
        }
    }

    /**
     * 添加一个下载任务
     *
     * */
    private void addMapDLTask() {
        // Checks the limit again because this method is also reached later from the DL_COVER
        // message. On success the entry is replaced by fresh map info for the same number, so the
        // list shows its new state, and DL_SUCCESS refreshes the adapter and shows the toast; a
        // failed create posts DL_PAUSE_FAIL, which clears mCurrentPosition.
        if (CldOffLineMapDownLoadService.getDownloadListNum() >= 8) {
            handler.sendEmptyMessage(DL_OVERNUM);
        } else {
            String distNo = cityList.get(mCurrentPosition).DistNo;
            if (0 == downLoadService.createMapDLTask(distNo)) {
                CnvMapInfo repertoryMapInfo = new CnvMapInfo();
                if (0 == CnvMapMgr.getInstance().getMapInfo(cityList.get(mCurrentPosition).DistNo, repertoryMapInfo)) {
                    // 放回到列表里
                    cityList.set(mCurrentPosition, repertoryMapInfo);
                    handler.sendEmptyMessage(DL_SUCCESS);
                }
            } else {
                handler.sendEmptyMessage(DL_PAUSE_FAIL);

            }

        }
    }

    /**
     * Does nothing before initCityList has built the adapter. The city list field is replaced by
     * the service's current list before the adapter is notified.
     */
    private void updateMapList() {
        if (null != cityListAdapter) {
            Object[] reslut = CldOffLineMapDownLoadService.getCityMapList();
            cityList = (List<CnvMapInfo>) reslut[0];
            // 获取整体包信息
            if (cityList.size() > 0) {
                CnvMapInfo repertoryMapInfo = new CnvMapInfo();
                CnvMapMgr.getInstance().getMapInfo(cityList.get(0).DistNo, repertoryMapInfo);
            }
            mListView.requestLayout();
            cityListAdapter.notifyDataSetChanged();
        }

    }

    class lsItemOnclick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!CldOffLineMapHelper.isFastDoubleClick()) {
                return;
            }

            if (cityList.size() >= position) {
                CnvMapInfo repertoryMapInfo = cityList.get(position);
                // Entries with status 1 are checked with the native map manager: a result of 1
                // jumps to the management page, 0 starts the queueing flow, and any other result
                // does nothing. Entries with any other status jump to the management page.
                if (1 == repertoryMapInfo.Status) {

                    int result = CnvMapMgrJni.getInstance().getMapStatusByNo(repertoryMapInfo.DistNo);
                    if (1 == result) {
                        viewPager.setCurrentItem(0);
                    } else if (0 == result) {
                        createTask(position, 1);
                    }

                } else { // 跳到下载管理界面
                    viewPager.setCurrentItem(0);
                }
            }

        }
    }

    /**
     * 下载列表
     *
     * @param position
     */
    public void createTask(int position, int type) {
        // The position is stored first so that, if dialog 34 opens on mobile data, its
        // confirmation in onDialogItemClick can still call downLoad for this entry. With no
        // network a toast is shown and the stored position stays.
        mCurrentPosition = position;
        // 判断网络
        if (CldOffLineMapHelper.aboutNetwork(mContext) == 0) {
            CldCustomDialogUtil.showDialog(mContext, 34, this);
            return;
        } else if (-1 == CldOffLineMapHelper.aboutNetwork(mContext)) {
            CldDialog.showToast(mContext, R.string.no_network);
            return;
        } else {
            downLoad();
        }
    }

    /**
     * Consumes the release of the back key by returning to the previous mode; every other event
     * goes to the base class.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        boolean bResult = true;
        if (HPWidgetEventType.eWidgetEventType_Key == event.getEventType()) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            // 返回键松开
            if (KeyEvent.KEYCODE_BACK == keyEvent.getKeyCode() && HPWidgetKeyEvent.eWidgetKeyEvent_Up == event.getEventSubtype()) {

                HFModesManager.returnMode();
                return bResult;
            }
        }
        bResult = super.onMessageProc(event);
        return bResult;
    }

}
