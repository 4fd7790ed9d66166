/*
 * Runs an along-route POI search on the engine's POI API and reports pages of results to a single
 * callback, trying online first and falling back to offline. startSearch stores the query, arms a
 * 10-second timeout and starts the engine search. The caller then pulls items with getLoadData,
 * which fills the shared list and posts a data message. Both the timeout and data messages are
 * handled on the handler's thread. There, an online run that times out, or that returns nothing
 * before any online data has been seen, is cancelled and rerun offline. All state lives in one
 * lazily created singleton.
 */
package com.belbetra.cm.navi.api.search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.entity.CldNearByentity;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 沿途搜索，包括在线和离线搜索
 * 
 */
public class CldJourneySearch {

    /** 在线搜索 */
    public final static int SEARCH_ONLINE = 0;
    /** 离线搜索 */
    public final static int SEARCH_OFFLINE = 1;
    /**
     * Message codes for the handler: MSG_TIME_OUT is posted with a delay by startSearch, and
     * MSg_GET_DATA is posted by HMISearchRunnable once a page is built.
     */
    private final int MSG_TIME_OUT = 0, MSg_GET_DATA = 1;
    /**
     * Holds the latest page of results; startSearch and each runnable clear it. The callback
     * receives this same object, so a receiver that keeps it sees it change on the next page load.
     */
    private List<CldNearByentity> list = new ArrayList<CldNearByentity>();
    private static CldJourneySearch mCldJourneySearch = null;
    private HPSysEnv sysEnv = null;
    HMIModeUtils.HMIGlobalVars hmiGvp = null;
    private HPPOISearchAPI pPOISearchApi = null;
    private JourneySearchCallback mJourneySearchCallback;
    /** 是否超时 */
    private boolean isTimeOut = true;
    /** 搜索模式 */
    private int searchPattern = 0;
    /** 是否搜索结束 */
    private boolean isFinishCldSearchOnline = false;
    /** 搜索的项目总数 */
    private int totalCount = 0;
    /** 已经下载的项目 */
    private int downLoadCount = 0;
    /**
     * Set once an online page returns items; after that, an empty online page is reported as the
     * end of results instead of triggering the offline fallback.
     */
    private boolean isHaveOnlineData = false;
    /**
     * categoryId and mPoint keep the last query so the handler can rerun it offline.
     */
    private long categoryId = 0;
    private HPDefine.HPWPoint mPoint = null;

    /**
     * 获得搜索的单例
     */
    public static CldJourneySearch getInstance() {
        // Created on first call without locking. The handler field is built here too, and a no-arg
        // Handler binds to the current thread's Looper, so the first caller must be on a Looper
        // thread and receives all messages.
        if (mCldJourneySearch == null) {
            mCldJourneySearch = new CldJourneySearch();
        }
        return mCldJourneySearch;
    }

    public int getDownLoadCount() {
        return downLoadCount;
    }

    public void setDownLoadCount(int downLoadCount) {
        this.downLoadCount = downLoadCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isFinishCldSearchOnline() {
        return isFinishCldSearchOnline;
    }

    public void setFinishCldSearchOnline(boolean isFinishCldSearchOnline) {
        this.isFinishCldSearchOnline = isFinishCldSearchOnline;
    }

    /**
     * 执行沿途搜索，包括在线搜索和离线搜索
     * 
     * @param categoryId 搜索类型
     * @param mPoint 搜索点
     * @param mJourneySearchCallback
     */
    public void startSearch(long categoryId, HPDefine.HPWPoint mPoint, JourneySearchCallback mJourneySearchCallback) {
        // init must come first: journeySearch and the handler need pPOISearchApi and sysEnv.
        init();
        list.clear();
        isTimeOut = false;
        isHaveOnlineData = false;
        // Removing any pending timeout before arming a new 10,000 ms one stops an earlier search's
        // timer from firing into this search.
        handler.removeMessages(MSG_TIME_OUT);
        handler.sendEmptyMessageDelayed(MSG_TIME_OUT, 10000);
        this.mJourneySearchCallback = mJourneySearchCallback;
        this.categoryId = categoryId;
        this.mPoint = mPoint;
        // Network state picks the starting mode; the handler later reads it back through
        // getOnlineType to choose between retrying and reporting.
        if (NaviAppUtil.isNetConnected()) {
            pPOISearchApi.switchOnline(1);
            searchPattern = SEARCH_ONLINE;
        } else {
            pPOISearchApi.switchOnline(0);
            searchPattern = SEARCH_OFFLINE;
        }
        downLoadCount = 0;
        totalCount = 0;
        journeySearch(categoryId, mPoint);
    }

    /** 初始API */
    private void init() {
        if (sysEnv == null) {
            sysEnv = NaviAppCtx.getHPSysEnv();
        }
        if (pPOISearchApi == null) {
            pPOISearchApi = sysEnv.getPOISearchAPI();
        }
        if (hmiGvp == null) {
            hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        }

    }

    /**
     * 执行下一页操作（调用HPPOISearchAPI 里的getNARItem）
     * 
     * @param n 起始项
     */
    public void getNextPage(int n) {
        list.clear();
        HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
        HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
        pPOISearchApi.getNARItem(n, 1, poi, description);
    }

    /**
     * 进行沿途搜索（用PPOISearchApi 里的cleanResult，searchAlongRoute方法）
     * 
     * @param categoryId 搜索类型
     * @param mPoint 搜索点
     */
    private void journeySearch(long categoryId, HPDefine.HPWPoint mPoint) {
        HPPOISearchAPI.HPPSTypeInfo typeInfo = new HPPOISearchAPI.HPPSTypeInfo();
        // Earlier results are cleared before the new query, so getNARItem reads only this query's
        // items.
        pPOISearchApi.cleanResult(6);
        if (mPoint != null && (mPoint.getX() > 0) && (mPoint.getY() > 0)) {
        } else {
            HPMapView pMapView = sysEnv.getMapView();
            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
            pMapView.getCenter(2, wPoint);
        }
        typeInfo.setID(categoryId);
        // Only the category id is set on the type info. Results are not read here; getLoadData
        // later reads them through getNARItem.
        pPOISearchApi.searchAlongRoute(typeInfo, "", 0, 80, 10000);
    }

    /**
     * 获取加载数据的数据
     * 
     * @param start 开始的数
     * @param end 结束的数
     */
    public void getLoadData(int start, int end) {
        // run() is called directly, so items are fetched on the calling thread and the page is
        // built before this returns; only delivery to the callback is deferred through the
        // handler.
        HMISearchRunnable hmiSearchRunnable = new HMISearchRunnable(start, end);
        hmiSearchRunnable.run();
    }

    /** 搜索结果回调 */
    public static interface JourneySearchCallback {
        public abstract void onJourneySearchCallback(int searchPattern, int totalCount, List<CldNearByentity> list);
    }

    /**
     * Builds one page of results by fetching indices start through end inclusive, one item per
     * call, and stopping at the first item with an empty name. For example, 0..9 over 4 available
     * items yields 4 entities.
     */
    protected class HMISearchRunnable implements Runnable {
        private int start;
        private int end;

        public HMISearchRunnable(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public void run() {
            list.clear();
            CldLog.p("HMISearchRunnable  start" + start);
            CldLog.p("HMISearchRunnable  end" + end);
            for (int n = start; n <= end; n++) {
                HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
                pPOISearchApi.getNARItem(n, 1, poi, description);

                if (TextUtils.isEmpty(poi.getName())) {
                    break;
                }
                CldNearByentity entity = new CldNearByentity();

                entity.setName(poi.getName());
                entity.setDistrictName(description.getDistrictName());
                entity.setDistance(NaviAppUtil.meterDisToString(poi.getDistance(), true));
                entity.setDirection(HMIModeUtils.getDirection(description.getDirection()));
                entity.setPoiX(poi.getX());
                entity.setPoiY(poi.getY());
                // The numeric uid is stored as its decimal string.
                entity.setKuid(description.getlUID() + "");
                entity.setTypeCode(poi.getTypeCode());
                entity.setBook(description.isBook());
                entity.setCoupons(description.getCoupons());
                entity.setGroupons(description.getGroupons());

                list.add(entity);
            }
            CldLog.p("HMISearchRunnable  搜索结束");
            // Posted even for an empty page, because the handler treats an empty online page as
            // the signal to fall back or to finish.
            handler.sendEmptyMessage(MSg_GET_DATA);
        }
    }

    /**
     * mJourneySearchCallback is invoked without a null check, so startSearch must run before
     * either message arrives.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MSG_TIME_OUT:
                System.out.println("MSG_TIME_OUTMSG_TIME_OUT--");
                isTimeOut = true;

                // On an online timeout the same query is cancelled and retried offline. isTimeOut
                // is cleared again so the offline retry's data message is delivered.
                if (pPOISearchApi.getOnlineType() == 1) {
                    pPOISearchApi.cancel();
                    pPOISearchApi.switchOnline(0);
                    searchPattern = SEARCH_OFFLINE;
                    isTimeOut = false;
                    journeySearch(categoryId, mPoint);
                } else if (pPOISearchApi.getOnlineType() == 0) {
                    searchPattern = SEARCH_OFFLINE;
                    mJourneySearchCallback.onJourneySearchCallback(searchPattern, list.size(), list);
                }

                break;
            case MSg_GET_DATA:
                // Results arriving after a timeout are dropped. startSearch and the offline retry
                // reset the flag.
                if (!isTimeOut) {
                    if (pPOISearchApi.getOnlineType() == 1) {
                        // An empty online page after earlier online items means the results have
                        // ended. Before any online items, it means the online search found
                        // nothing, so the query reruns offline while the original timeout stays
                        // armed.
                        if (list.size() == 0) {
                            if (isHaveOnlineData) {
                                handler.removeMessages(MSG_TIME_OUT);
                                mJourneySearchCallback.onJourneySearchCallback(searchPattern, list.size(), list);
                            } else {
                                pPOISearchApi.cancel();
                                pPOISearchApi.switchOnline(0);
                                searchPattern = SEARCH_OFFLINE;
                                journeySearch(categoryId, mPoint);
                            }
                        } else {
                            isHaveOnlineData = true;
                            handler.removeMessages(MSG_TIME_OUT);
                            mJourneySearchCallback.onJourneySearchCallback(searchPattern, list.size(), list);
                        }
                    } else {
                        handler.removeMessages(MSG_TIME_OUT);
                        mJourneySearchCallback.onJourneySearchCallback(searchPattern, list.size(), list);
                    }

                }

                break;

            default:
                break;
            }

        };
    };
}
