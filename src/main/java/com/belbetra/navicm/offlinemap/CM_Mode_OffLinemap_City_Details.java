/*
 * Shows one district's offline map entries and its navigation-data package, and starts download
 * tasks for them. onInit inflates the layout, registers a broadcast receiver and fills the list
 * from the district number passed in the intent. Row taps, status-cell touches and the package
 * button all record mCurrentPosition and downloadType, then go through the network check, dialogs
 * and space check in downLoad before addMapDLTask creates the task. Results and broadcasts are
 * posted to the handler as message codes, and handleMessage refreshes the list and package row.
 */
package com.belbetra.navicm.offlinemap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetEvent;

import com.belbetra.device.CldPhoneStorage;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.CnvMapMgrJni;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.service.CldOffLineMapDownLoadService;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.navicm.util.CustomToast;

import java.util.ArrayList;
import java.util.List;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CM_Mode_OffLinemap_City_Details extends BaseHFModeFragment
        implements HMIModeUtils.OnAlertSelectId {

    private LinearLayout btn_back;
    private TextView tv_titile;
    private TextView tv_navi_title;
    private TextView tv_navi_size;
    private TextView tv_navi_status;
    private TextView tv_offlinemap_bag;
    private TextView tv_tip_1;
    private Button btn_navi_background;
    private RelativeLayout rlt_tip_2;
    private RelativeLayout rlt_navi;
    private Context mContext;
    private List<CnvMapInfo> mapList = new ArrayList<CnvMapInfo>();
    private ListView mapListView;
    private MyAdapter adapter = null;
    /**
     * Index into mapList of the entry waiting for a download; -1 means none is pending, and
     * DL_SUCCESS and DL_PAUSE_FAIL reset it to -1.
     */
    private int mCurrentPosition = -1;
    public static String mDistNo;
    /**
     * Filled only when the first entry's NPakSize is 0; the package row, button and type-2
     * downloads then use this node's package data.
     */
    private CnvMapInfo parentNodeCnvMapInfo;
    /**
     * 1 downloads the entry's own data by its DistNo; 2 downloads the NPak data, whose task key is
     * a DistNo with "n" appended.
     */
    private int downloadType;
    private HFLayerWidget layNone;
    /**
     * Codes posted to handler; 1 (DL_COVER) is also sent after the confirm-and-delete path in
     * onDialogItemClick.
     */
    private final int DL_PAUSE_FAIL = -1;
    private final int DL_SUCCESS = 0;
    private final int DL_COVER = 1;
    private final int DL_OVERNUM = 2;
    private final int DOWNLOAD_UPDATE_COMPELET = 3;
    private final int DOWNLOAD_FAIL = 4;

    @Override
    protected String getModeName() {
        return "D.lay";
    }

    @Override
    protected boolean onInit() {
        // The layout is inflated into this layer, and initView looks up every child view through
        // it, so this must run first.
        layNone = findLayerByName("layNone");
        LayoutInflater lay_inflater = getActivity().getLayoutInflater();
        lay_inflater.inflate(R.layout.offlinemap_city_details, layNone);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belbetra.downloadplatforms.client_mainframe");
        // Unregistered in onDestroy; the receiver only forwards flags to handler, so all view
        // updates run in handleMessage.
        getContext().registerReceiver(myReceiver, intentFilter);
        // initView must run before initData, which sets listeners and text on the views it finds.
        initView();
        initData();
        return true;
    }

    private void initView() {
        btn_back = (LinearLayout) layNone.findViewById(R.id.back);
        tv_titile = (TextView) layNone.findViewById(R.id.title);
        tv_navi_title = (TextView) layNone.findViewById(R.id.group_title);
        tv_navi_size = (TextView) layNone.findViewById(R.id.group_size);
        tv_navi_status = (TextView) layNone.findViewById(R.id.group_expand);
        tv_offlinemap_bag = (TextView) layNone.findViewById(R.id.offlinemap_bag);
        tv_tip_1 = (TextView) layNone.findViewById(R.id.tip_1);
        btn_navi_background = (Button) layNone.findViewById(R.id.btn_navi_background);
        rlt_tip_2 = (RelativeLayout) layNone.findViewById(R.id.tip_2);
        rlt_navi = (RelativeLayout) layNone.findViewById(R.id.offlinane_navi);
        mapListView = (ListView) layNone.findViewById(R.id.listview);
    }

    private void initData() {
        mContext = getContext();
        CldOffLineMapHelper.mCurrentContext = mContext;
        // Without an intent there is no district to show, so the mode returns and adapter stays
        // null; the handler cases that touch the list check for that.
        if (this.getIntent() == null) {
            HFModesManager.returnMode();
            return;
        }
        mDistNo = getIntent().getStringExtra("distNo");
        btn_back.setOnClickListener(clickListener);
        btn_navi_background.setOnClickListener(clickListener);
        getMapList();
        adapter = new MyAdapter(mContext);
        // Assumes getMapList returned at least one entry; index 0 is the district itself.
        tv_titile.setText(mapList.get(0).DistName);
        mapListView.setAdapter(adapter);
        mapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The tap is acted on only when isFastDoubleClick returns true.
                if (CldOffLineMapHelper.isFastDoubleClick()) {
                    CnvMapInfo info = mapList.get(position);
                    // For Status 1 the native status decides: 1 leaves the page, 0 starts a type-1
                    // download for this row, and any other value is ignored; any other Status just
                    // leaves the page.
                    if (1 == info.Status) {
                        int result = CnvMapMgrJni.getInstance()
                                .getMapStatusByNo(info.DistNo);
                        if (1 == result) {
                            CldOffLineMapHelper.setEnterPosition(0);
                            HFModesManager.returnMode();
                        } else if (result == 0) {
                            createTask(position, 1);
                        }
                    } else {
                        CldOffLineMapHelper.setEnterPosition(0);
                        HFModesManager.returnMode();
                    }
                }
            }
        });
        setNpakInfo();
    }

    private void getMapList() {
        mapList = CldOffLineMapDownLoadService
                .getSelfAndChildMapByDistNo(mDistNo);
        // A first entry with no NPak size of its own takes its package data from the parent node,
        // fetched into parentNodeCnvMapInfo.
        if (0 == mapList.get(0).NPakSize) {
            parentNodeCnvMapInfo = new CnvMapInfo();
            CnvMapMgr.getInstance().getParentMapNode(mapList.get(0).DistNo,
                    parentNodeCnvMapInfo);
        }
    }

    /**
     * Returns -1 when the fragment is detached, 2 when Status is 1 and the native status of the
     * key is at least 1, and 1 otherwise; callers use 2 to drop the pressable background.
     */
    private int setStatus(final String distNo, int status,
            TextView tv_status, final int position, final int type) {
        if (!isAdded()){
            return -1;
        }
        int ret = 1;
        // The background and touch listener are cleared first because the same view is reused for
        // other rows and for the package cell.
        tv_status.setBackgroundResource(0);
        tv_status.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        if (1 == status) {
            // Type 2 checks the package key, so DistNo X with type 2 queries "Xn" and type 1
            // queries "X".
            String distNoStr = (1 == type) ? distNo : (distNo + "n");
            if (1 > CnvMapMgrJni.getInstance().getMapStatusByNo(
                    distNoStr)) {
                tv_status
                        .setBackgroundResource(R.drawable.offlinemap_down_normal);
                tv_status
                        .setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v,
                                    MotionEvent event) {
                                if (MotionEvent.ACTION_UP == event
                                        .getAction()) {
                                    // Position and type are saved before any dialog because
                                    // onDialogItemClick and downLoad read them later.
                                    mCurrentPosition = position;
                                    downloadType = type;
                                    if (CldOffLineMapHelper
                                            .isFastDoubleClick()) {
                                        // aboutNetwork returning 0 shows dialog 34, whose confirm
                                        // runs downLoad; -1 shows the no-network toast; any other
                                        // value downloads at once.
                                        if (0 == CldOffLineMapHelper
                                                .aboutNetwork(mContext)) {
                                            CldCustomDialogUtil
                                                    .showDialog(
                                                            mContext,
                                                            34,
                                                            CM_Mode_OffLinemap_City_Details.this);
                                        } else if (-1 == CldOffLineMapHelper
                                                .aboutNetwork(mContext)) {
                                            CldDialog
                                                    .showToast(
                                                            mContext,
                                                            R.string.no_network);
                                        } else {
                                            downLoad();
                                        }
                                    }
                                }
                                // Every event is consumed, so the row's item click does not also
                                // fire for this cell.
                                return true;
                            }
                        });
            } else {
                tv_status
                        .setBackgroundResource(R.drawable.offlinemap_down_pressed);
                ret = 2;
            }
        } else if (128 == status
                || 256 == status) {
            tv_status.setText("有更新");
            tv_status.setTextColor(getResources().getColor(
                    R.color.waiting_status_text_color));
        } else if (32 == status
                || 64 == status) {
            tv_status.setText("已下载");
            tv_status.setTextColor(getResources().getColor(
                    R.color.complete_status_text_color));
        } else if (16 == status) {
            tv_status.setText("下载失败");
            tv_status.setTextColor(getResources().getColor(
                    R.color.pause_status_text_color));
        } else if (4 == status) {
            tv_status.setText("正在下载");
            tv_status.setTextColor(getResources().getColor(
                    R.color.downloading_status_text_color));
        } else if (2 == status) {
            tv_status.setText("等待下载");
            tv_status.setTextColor(getResources().getColor(
                    R.color.waiting_status_text_color));
        } else if (8 == status) {
            tv_status.setText("暂停下载");
            tv_status.setTextColor(getResources().getColor(
                    R.color.pause_status_text_color));
        }
        return ret;
    }

    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list is treated as empty so the ListView shows no rows.
            return mapList == null ? 0 : mapList.size();
        }

        @Override
        public Object getItem(int position) {
            return mapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final ViewChildHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.offlinemap_city_details_item, parent, false);
                vh = new ViewChildHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewChildHolder) convertView.getTag();
                // A reused row may still show the previous row's status text, background and touch
                // handler, so all are reset before binding.
                vh.status.setText("");
                vh.status.setBackgroundResource(0);
                vh.item.setBackgroundResource(0);
                vh.status
                        .setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v,
                                    MotionEvent event) {
                                return false;
                            }
                        });
            }
            // Guards against a position past the end if mapList was replaced between notify and
            // layout.
            if (this.getCount() - 1 >= position) {
                final CnvMapInfo cnvMapInfo = mapList.get(position);
                vh.title.setText(cnvMapInfo.DistName);
                vh.size.setText(CldOffLineMapHelper
                        .byteEXChangeMBOrGBWithParentheses(cnvMapInfo.DistSize));
                // Row 0 is the district itself: for DistNo "-1" the size is read as kilobytes, and
                // otherwise, when child rows follow, the title becomes the whole-province label.
                if (position == 0) {
                    if (cnvMapInfo.DistNo.equals("-1")) {
                        vh.size.setText(CldOffLineMapHelper
                                .kbEXChangeMBOrGB(cnvMapInfo.DistSize));
                    } else {
                        if (1 < this.getCount()) {
                            vh.title.setText("全省");
                        }
                    }

                }
                int result = setStatus(cnvMapInfo.DistNo, cnvMapInfo.Status,
                        vh.status, position, 1);
                // The list background is set on every bind and cleared only for a single-row list,
                // so it follows the current count.
                mapListView
                        .setBackgroundResource(R.drawable.offlinemap_singel);
                // Top, bottom and middle rows get matching selectors; a row whose setStatus
                // returned 2 loses its pressable background.
                if (position == 0) {
                    vh.item.setBackgroundResource(R.drawable.offlinemap_item_top_selector);
                    if (this.getCount() == 1) {
                        mapListView.setBackgroundResource(0);
                        mapListView.setDivider(null);
                        vh.item.setBackgroundResource(R.drawable.offlinemap_single_item_selector);
                        if (2 == result) {
                            vh.item.setBackgroundResource(R.drawable.offlinemap_singel);
                        }
                    }
                } else if ((this.getCount() - 1) == position) {
                    vh.item.setBackgroundResource(R.drawable.offlinemap_item_buttom_selector);
                    if (2 == result) {
                        vh.item.setBackgroundResource(0);
                    }
                } else {
                    vh.item.setBackgroundResource(R.drawable.offlinemap_item_middle_selector);
                    if (2 == result) {
                        vh.item.setBackgroundResource(0);
                    }
                }
            }
            return convertView;
        }

        class ViewChildHolder {
            TextView title = null;
            TextView size = null;
            TextView status = null;
            RelativeLayout item;

            public ViewChildHolder(View view) {
                title = (TextView) view.findViewById(R.id.child_title);
                size = (TextView) view.findViewById(R.id.child_size);
                status = (TextView) view.findViewById(R.id.child_status);
                item = (RelativeLayout) view.findViewById(R.id.item);
            }
        }
    };

    @Override
    public void onDialogItemClick(int dialogType, int whichButton) {
        // Only button 0 is handled; dialog 34 starts the download, and dialogs 36 and 37 first
        // remove existing tasks.
        switch (whichButton) {
        case 0:
            switch (dialogType) {
            case 34:
                downLoad();
                break;
            case 36:
            case 37:
                if (-1 != mCurrentPosition) {
                    HFModesManager.showProgress("");
                    String distNo;
                    // Same key choice as downLoad: for a package taken from the parent, the
                    // parent's DistNo is used with "n" removed.
                    if (2 == downloadType && 0 == mapList.get(mCurrentPosition).NPakSize) {
                        distNo = parentNodeCnvMapInfo.DistNo.replace("n", "");
                    } else {
                        distNo = mapList.get(mCurrentPosition).DistNo;
                    }
                    // Tasks for this key are deleted one status at a time, for statuses 16, 128,
                    // 8, 2 and 4, before the new task is added.
                    CM_Mode_OffLineMap.downLoadService
                            .deleteChildMap(distNo
                                    ,16,false);
                    CM_Mode_OffLineMap.downLoadService
                            .deleteChildMap(distNo
                                    ,128,false);
                    CM_Mode_OffLineMap.downLoadService
                            .deleteChildMap(distNo
                                    ,8,false);
                    CM_Mode_OffLineMap.downLoadService
                            .deleteChildMap(distNo
                                    ,2,false);
                    CM_Mode_OffLineMap.downLoadService
                            .deleteChildMap(distNo
                                    ,4,false);
                    // Message 1 is DL_COVER, so handleMessage closes the progress shown above and
                    // then calls addMapDLTask.
                    handler.sendEmptyMessage(1);
                }
                break;
            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Needs mCurrentPosition and downloadType set by the caller, and checks in order: the task
     * limit, free space, then the dialogs that need confirmation, before addMapDLTask runs.
     */
    private void downLoad() {
        // Eight or more listed tasks blocks a new one and shows the limit toast through the
        // handler.
        if (CldOffLineMapDownLoadService.getDownloadListNum() >= 8) {
            handler.sendEmptyMessage(DL_OVERNUM);
        } else {
            CnvMapDLTaskInfo out_MapDLTask = new CnvMapDLTaskInfo();
            // When task "0" exists with status 64, 32 or 8, an update check for it is started
            // first.
            if (0 == CnvMapMgr.getInstance().getMapDLTaskByNo("0",
                    out_MapDLTask)) {
                if (64 == out_MapDLTask.Status
                        || 32 == out_MapDLTask.Status
                        || 8 == out_MapDLTask.Status) {
                    CM_Mode_OffLineMap.downLoadService
                            .checkmapPackgeUpdate("0");
                }
            }
            // Type 1 uses the entry's DistSize; type 2 uses its NPakSize, or the parent's NPakSize
            // when that is 0.
            long fileSize = mapList.get(mCurrentPosition).DistSize;
            if (2 == downloadType) {
                fileSize = mapList.get(mCurrentPosition).NPakSize;
                if (0 == fileSize) {
                    fileSize = parentNodeCnvMapInfo.NPakSize;
                }
            }
            // Sizes for the DistNo "-1" entry are kilobytes, so they are scaled to bytes: 2048
            // becomes 2,097,152 before comparing with free space.
            if (!TextUtils.isEmpty(mapList.get(mCurrentPosition).DistNo)
                    && mapList.get(mCurrentPosition).DistNo.equals("-1")) {
                fileSize *= 1024;
            }
            String path = NaviAppCtx.getAppDownloadFilePath();
            long size = 0;
            // If reading free space throws, size stays 0, and 0 skips the space check below.
            try {
                size = CldPhoneStorage.getInstance().getFreeSize(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (0 != size && size < fileSize) {
                CldCustomDialogUtil.showDialog(
                        mContext,
                        35,
                        this);
            } else {
                String distNo;
                if (2 == downloadType && 0 == mapList.get(mCurrentPosition).NPakSize) {
                    distNo = parentNodeCnvMapInfo.DistNo.replace("n", "");
                } else {
                    distNo = mapList.get(mCurrentPosition).DistNo;
                }
                // The "-1" entry with any existing task needs dialog 36; row 0 whose key
                // checkIsChildByNo accepts needs dialog 37; both confirm through
                // onDialogItemClick.
                if (mapList.get(mCurrentPosition).DistNo.equals("-1")
                        && CldOffLineMapDownLoadService.dlTaskInfos.size() != 0) {
                    CldCustomDialogUtil.showDialog(
                            mContext,
                            36,
                            this);
                } else if (-1 != mCurrentPosition && mCurrentPosition == 0 && CldOffLineMapHelper.checkIsChildByNo(distNo)) {
                    CldCustomDialogUtil.showDialog(
                            mContext,
                            37,
                            this);
                } else {
                    addMapDLTask();
                }
            }
        }
    }

    private void addMapDLTask() {
        // Checked again because this also runs from DL_COVER after tasks were deleted.
        if (CldOffLineMapDownLoadService.getDownloadListNum() >= 8) {
            handler.sendEmptyMessage(DL_OVERNUM);
        } else {
            CnvMapInfo cnvMapInfo;
            String distNo;
            if (1 == downloadType) {
                distNo = mapList.get(mCurrentPosition).DistNo;
            } else {
                // Type-2 keys come from the parent when the entry has no NPak size, and "n" is
                // appended in both cases.
                distNo = (0 == mapList.get(mCurrentPosition).NPakSize) ? parentNodeCnvMapInfo.DistNo
                        : mapList.get(mCurrentPosition).DistNo;
                distNo += "n";
            }
            // On success the entry is reloaded so the row shows its new status; if the reload
            // fails, no message is sent and mCurrentPosition is left set.
            if (0 == CM_Mode_OffLineMap.downLoadService
                    .createMapDLTask(distNo)) {
                cnvMapInfo = new CnvMapInfo();
                if (0 == CnvMapMgr.getInstance().getMapInfo(
                        mapList.get(mCurrentPosition).DistNo, cnvMapInfo)) {
                    mapList.set(mCurrentPosition, cnvMapInfo);
                    handler.sendEmptyMessage(DL_SUCCESS);
                }
            } else {
                handler.sendEmptyMessage(DL_PAUSE_FAIL);
            }
        }
    }

    /**
     * Every message first closes any progress shown by onDialogItemClick, so the spinner never
     * outlives the step that raised it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HFModesManager.closeProgress();
            switch (msg.what) {
            case DL_SUCCESS:
                if (adapter != null) {
                    // The list is told to relayout and refresh because mapList entries were
                    // replaced.
                    mapListView.requestLayout();
                    adapter.notifyDataSetChanged();
                }
                CustomToast.showToast(mContext,
                        R.string.added_download_list_success, 2000);
                mCurrentPosition = -1;
                break;
            case DL_COVER:
                addMapDLTask();
                break;
            case DL_OVERNUM:
                CustomToast.showToast(mContext,
                        R.string.added_download_max_num, 2000);
                break;
            case DL_PAUSE_FAIL:
                mCurrentPosition = -1;
                break;
            case DOWNLOAD_UPDATE_COMPELET:
                updateCityMapList();
                break;
            case DOWNLOAD_FAIL:
                if (adapter != null) {
                    getMapList();
                    mapListView.requestLayout();
                    adapter.notifyDataSetChanged();
                    setNpakInfo();
                }
                break;
            default:
                break;
            }
        }
    };

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Flags 0 and 1 reload the list, 4 clears the pending position, and a missing flag
            // reads as -1 and is ignored.
            switch (intent.getIntExtra("flag", -1)) {
            case 0:
            case 1:
                handler.sendEmptyMessage(DOWNLOAD_UPDATE_COMPELET);
                break;
            case 4:
                handler.sendEmptyMessage(DL_PAUSE_FAIL);
                break;
            }
        }
    };

    private void updateCityMapList() {
        if (adapter != null) {
            Object[] values = CldOffLineMapDownLoadService
                    .getChildCityMapList();
            mapList = (List<CnvMapInfo>) values[0];
            if (mapList.size() > 0 && 0 == mapList.get(0).NPakSize) {
                parentNodeCnvMapInfo = new CnvMapInfo();
                CnvMapMgr.getInstance().getParentMapNode(
                        mapList.get(0).DistNo, parentNodeCnvMapInfo);
            }
            setNpakInfo();
            mapListView.requestLayout();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onInit; without it the receiver would outlive the fragment.
        getContext().unregisterReceiver(myReceiver);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back:
                HFModesManager.returnMode();
                break;
            case R.id.btn_navi_background:
                // The package button downloads only when the package status is 1, reading the
                // first entry or the parent node; otherwise it leaves the page.
                if (CldOffLineMapHelper.isFastDoubleClick()) {
                    if (0 != mapList.get(0).NPakSize) {
                        if (1 == mapList.get(0).NPakStatus) {
                            createTask(0, 2);
                        } else {
                            CldOffLineMapHelper.setEnterPosition(0);
                            HFModesManager.returnMode();
                        }
                    } else {
                        if (1 == parentNodeCnvMapInfo.NPakStatus) {
                            createTask(0, 2);
                        } else {
                            CldOffLineMapHelper.setEnterPosition(0);
                            HFModesManager.returnMode();
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Refreshes the package row from the first entry, or from the parent node when the first
     * entry's NPakSize is 0.
     */
    private void setNpakInfo() {
        if (mapList != null && mapList.size() > 0) {
            // The listener is attached again because an earlier call removes it when setStatus
            // returned 2.
            btn_navi_background.setOnClickListener(clickListener);
            if (0 != mapList.get(0).NPakSize) {
                tv_navi_size.setText(CldOffLineMapHelper
                        .byteEXChangeMBOrGBWithParentheses(
                                mapList.get(0).NPakSize));
                int result = setStatus(mapList.get(0).DistNo,
                        mapList.get(0).NPakStatus, tv_navi_status, 0, 2);
                if (2 == result) {
                    btn_navi_background.setBackgroundResource(R.drawable.offlinemap_singel);
                    btn_navi_background.setOnClickListener(null);
                }
                // A lone entry shows its own name; with child rows the title becomes the
                // whole-province label, and the parent branch keeps the title unless there is one
                // entry.
                if (mapList.size() == 1) {
                    tv_navi_title.setText(mapList.get(0).DistName);
                } else {
                    tv_navi_title.setText("全省");
                }
            } else {
                tv_navi_size
                        .setText(CldOffLineMapHelper
                                .byteEXChangeMBOrGBWithParentheses(parentNodeCnvMapInfo.NPakSize));
                int result = setStatus(parentNodeCnvMapInfo.DistNo,
                        parentNodeCnvMapInfo.NPakStatus, tv_navi_status, 0, 2);
                if (2 == result) {
                    btn_navi_background.setBackgroundResource(R.drawable.offlinemap_singel);
                    btn_navi_background.setOnClickListener(null);
                }
                if (mapList.size() == 1) {
                    tv_navi_title.setText(parentNodeCnvMapInfo.DistName);
                }
            }
            // 如果下载的是全国地图的导航数据，我们应该做些下处理。
            if (mapList.get(0).DistNo.equals("-1")) {
                tv_offlinemap_bag.setText("离线导航数据包");
                tv_navi_title.setText("全国");
                tv_navi_size.setText(CldOffLineMapHelper
                        .kbEXChangeMBOrGB(mapList.get(0).NPakSize));
                rlt_navi.setVisibility(View.GONE);
                rlt_tip_2.setVisibility(View.VISIBLE);
                tv_tip_1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the position and type that downLoad and the dialog callback need, then applies the
     * same network check as the status cell.
     */
    private void createTask(int position, int type) {
        mCurrentPosition = position;
        downloadType = type;
        if (0 == CldOffLineMapHelper.aboutNetwork(mContext)) {
            CldCustomDialogUtil.showDialog(mContext,
                    34,
                    CM_Mode_OffLinemap_City_Details.this);
        } else if (-1 == CldOffLineMapHelper.aboutNetwork(mContext)) {
            CldDialog.showToast(mContext,
                    R.string.no_network);
        } else {
            downLoad();
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        boolean result = true;
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyArg = event.getKeyEventArgs();
            // Back is handled on key-up only, by returning to the previous mode; back key-down and
            // all other events go to the base class.
            if (keyArg.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                    HFModesManager.returnMode();
                    return result;
                }
            }
        }
        result = super.onMessageProc(event);
        return result;
    }

}
