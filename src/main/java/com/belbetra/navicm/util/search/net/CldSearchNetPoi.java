/*
 * Runs a keyword POI search in a region against two sources at once: an HTTP query through
 * CldSearchHelp on a worker thread, and, when a server switch allows, a Baidu MKSearch query whose
 * pages arrive in BDSearchListener. Each source sets its own finish and error flags.
 * notifyOnGetPoiResult reports only once both are finished, and a check-and-set of hasNotified
 * under objectForLock makes that happen once per search. Before reporting, it drops near-identical
 * entries from different sources, ranks by keyword match, trims to 50 and measures distance from
 * the map centre. A 15-second Timer, the back key on the progress dialog and a missing network are
 * the other ways a search ends.
 */
package com.belbetra.navicm.util.search.net;

import com.cynolor.netsearch.RegionEntity;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.ols.api.CldKConfigAPI;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance runs one search at a time: the flag and list fields hold that search's state, and
 * each GetPoiThread run resets them.
 */
public class CldSearchNetPoi {

    public final static String TAG = "CldSearchNetPoi";

    public static long netSearchCount = 0L;

    /**
     * 搜索结果回调，包括搜索超时，网络异常等
     */
    public interface OnGetPoiResultListener {
        /**
         * Codes passed to onGetPoiResult: SEARCH_OK when no source flagged an error,
         * SEARCH_ERROR_CLD or SEARCH_ERROR_BAIDU when only that source failed, SEARCH_ERROR_ALL
         * when both did; NETWORK is sent by searchPois before any request, TIMEOUT by the timer
         * task.
         */
        public final static int SEARCH_OK = 0;
        public final static int SEARCH_ERROR_CLD = 1;
        public final static int SEARCH_ERROR_BAIDU = 2;
        public final static int SEARCH_ERROR_ALL = 3;
        public final static int SEARCH_ERROR_NETWORK = 4;//搜索时网络异常
        public final static int SEARCH_TIMEOUT = 5;

        /**
         * The list passed is mPoiEntityList itself, which notifyOnGetPoiResult clears right after
         * this call returns, so a listener must copy entries it keeps; kcount is kldcount, or 0
         * for network and timeout results.
         */
        public void onGetPoiResult(int resultCode, List<PoiEntity> list,
                int kcount);
    }

    /**
     * Source tags for addPoiEntity: CLD batches go to the front of the merged list, Baidu batches
     * to the end.
     */
    private static final int SEARCH_TYPE_CLD = 0;
    private static final int SEARCH_TYPE_BD = 1;
    /**
     * Caps the merged list after sorting, stops Baidu paging once reached, and bounds
     * setMaxCldCountOnce.
     */
    private static final int MAX_SEARCH_COUNT_ONCE = 50;//一次最多获取的poi列表

    /**
     * 15 000 ms, counted from the start of searchPois's timer until CheckSearchResultTask runs.
     */
    private static final int SEARCH_WAIT_TIME = 15 * 1000;

    private Context mContext;
    private RegionEntity currentRegion;
    private String mKeyword;
    private int mMaxPoiCountOnce = MAX_SEARCH_COUNT_ONCE;
    /**
     * Field initializers run in declaration order, so this starts at the already-set 50.
     */
    private int mMaxCldCountOnce = mMaxPoiCountOnce;

    /**
     * Merged list from both sources, written by the worker thread and by Baidu callbacks; appends
     * go through addPoiEntity.
     */
    private List<PoiEntity> mPoiEntityList = new LinkedList<PoiEntity>();
    /**
     * Baidu entries only; its size decides when paging stops and whether a Baidu failure counts as
     * an error, since an error is flagged only if it is still empty.
     */
    private LinkedList<PoiEntity> mBaiduPoiList = new LinkedList<PoiEntity>();

    private BMapManager mBMapMan;
    private MKSearch mMKSearch;
    /**
     * A source's finish flag must be true before notify proceeds; the error flags then pick the
     * result code.
     */
    private boolean mIsBaiduFinish;
    private boolean mIsCldFinish;
    private boolean mIsCldError;
    private boolean mIsBaiduError;
    /**
     * Set once a result or timeout has been delivered so later notify calls return early;
     * GetPoiThread.run resets it at the start of each search.
     */
    private boolean hasNotified;

    private static final String BDKEY = "YOUR_BAIDU_API_KEY";
    private Timer timer;
    private OnGetPoiResultListener poiResultListener;
    /**
     * Cached across searches and rebuilt in sortPoi only when the lowercased keyword changes.
     */
    private PoiComparator<? super PoiEntity> poiComparator;

    private Object object1ForLock = new Object();//添加获取的poi时加锁

    private Object objectForLock = new Object();//通知结果返回给界面时加锁
    /**
     * Size of the last CLD list fetched, taken before duplicate removal and trimming, so it can
     * exceed the size of the reported list.
     */
    private int kldcount = 0;

    public static native long PoiSort(PoiEntity[] entity, int i, String pinyin);

    public static native long cld0edb95bd1779300f(double longitude, double latitude, double range, int type,
            CldCoord coord);

    /**
     * Back key ends the search at once: an unfinished CLD fetch counts as an error, an unfinished
     * Baidu search only if it has gathered nothing, both are marked finished, and notify reports
     * whatever was collected and dismisses the dialog.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Acting on ACTION_DOWN only keeps one press from running this twice, once for down
            // and once for up.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i(TAG, "取消进度框，直接停止搜并返回");
                if (!mIsBaiduFinish) {
                	if(mBaiduPoiList.size()==0){
                		mIsBaiduError = true;
                	}
                }
                if (!mIsCldFinish) {
                    mIsCldError = true;
                }
                mIsBaiduFinish = true;
                mIsCldFinish = true;
                notifyOnGetPoiResult();
            }
            // Returning false leaves the event unconsumed; the dialog is not cancelable, so the
            // key does not close it by itself.
            return false;
        }
    };

    public CldSearchNetPoi(Context context, RegionEntity region, String keyword) {
        mContext = context;
        currentRegion = region;
        this.mKeyword = keyword;
    }

    /**
     * With this constructor, region and keyword must be set through the setters before searchPois,
     * which reads currentRegion without a null check.
     */
    public CldSearchNetPoi(Context context) {
        mContext = context;
    }

    /**
     * Reuses the process-wide manager from MapManager, starts it and binds a fresh MKSearch to a
     * new BDSearchListener; returns false when no manager can be made, leaving mMKSearch null so
     * GetPoiThread skips Baidu.
     */
    private boolean initBaiduSearch() {
        // Cleared first so a failed init cannot leave the previous search's MKSearch in use.
        mMKSearch = null;
        if (mBMapMan == null) {
            mBMapMan = MapManager.initGlobalBDMapManager(mContext);
        }
        if (mBMapMan == null) {
            return false;
        }
        startBaiduApi();
        mMKSearch = new MKSearch();
        return mMKSearch.init(mBMapMan, new BDSearchListener());
    }

    /**
     * Only onGetPoiResult does work here; it runs once per result page requested through
     * mMKSearch.
     */
    public class BDSearchListener implements MKSearchListener {

        @Override
        public void onGetPoiDetailSearchResult(int arg0, int arg1) {
        }

        @Override
        public void onGetPoiResult(MKPoiResult res, int type, int error) {
            // For this type the callback ends the Baidu side at once, without reading res.
            if (type == 7) {
                mIsBaiduFinish = true;
                Log.i(TAG, "在预设城市没有搜索结果，但在其他城市找到时返回其他城市列表");
                Log.i(TAG, "百度搜索返回");
                notifyOnGetPoiResult();
            } else {
                Log.i(TAG, "baidu error : " + error);
                // A non-zero error or a null result goes to the error branch below.
                if (error == 0 && res != null) {
                    Log.i(TAG,
                            "total page : " + res.getNumPages()
                                    + ", current page : " + res.getPageIndex());
                    if (res.getCurrentNumPois() > 0) {
                        ArrayList<MKPoiInfo> p = res.getAllPoi();
                        if (p != null) {
                            List<PoiEntity> poiList = new ArrayList<PoiEntity>();
                            HPCommonAPI hApi = new HPCommonAPI();
                            for (MKPoiInfo mkInfo : p) {
                                PoiEntity poi = new PoiEntity();
                                poi.setPoiType(2);
                                poi.setAdress(decodeString(mkInfo.address));
                                poi.setName(decodeString(mkInfo.name));
                                if (mkInfo.pt != null) {
                                    // Coordinates come as integer millionths of a degree, so
                                    // 116397000 becomes 116.397.
                                    double bdlongitude = mkInfo.pt.getLongitudeE6() / 1e6;
                                    double bdlatitude = mkInfo.pt.getLatitudeE6() / 1e6;
                                    
                                    // An empty code returns from the whole callback: this page's
                                    // batch is not merged, no next page is asked for and
                                    // mIsBaiduFinish stays false, so the search then ends only by
                                    // timeout or back key.
                                    String kCode = CldAppUtilJni.convert2kcode(bdlongitude, bdlatitude, 50.0, 2);
                                    if (TextUtils.isEmpty(kCode)) {
                                        return;
                                    }
                                    // The world coordinates are narrowed to int and later used for
                                    // duplicate checks and distance.
                                    HPDefine.HPWPoint wPoint = hApi.kCodeToWorld(kCode);
                                    long x = wPoint.getX();
                                    long y = wPoint.getY();
                                    poi.setKcode(kCode);
                                    poi.setCldX((int) x);
                                    poi.setCldY((int) y);

                                    // The entry goes to both lists: mBaiduPoiList counts toward
                                    // the 50 cap, and poiList is merged in one locked batch.
                                    mBaiduPoiList.add(poi);
                                    poiList.add(poi);
                                }
                            }
                            if (poiList.size() > 0) {
                                addPoiEntity(poiList, SEARCH_TYPE_BD);
                            }
                        }
                    } else if (res.getCityListNum() > 0) {
                        // With no POIs but a city list, a toast joins the city names, each
                        // followed by a comma.
                        String strInfo = "在";
                        for (int i = 0; i < res.getCityListNum(); i++) {
                            strInfo += res.getCityListInfo(i).city;
                            strInfo += ",";
                        }
                        strInfo += "找到结果";
                        Toast.makeText(mContext, strInfo, Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Page indexes are zero-based: with getNumPages() 3, index 0 requests page 1
                    // and index 2 finishes; if none of these conditions holds, Baidu stays
                    // unfinished until the timer or back key ends the search.
                    if (mBaiduPoiList.size() >= MAX_SEARCH_COUNT_ONCE) {
                        mIsBaiduFinish = true;
                        Log.i(TAG, "百度搜索返回");
                        notifyOnGetPoiResult();
                    } else if (res.getPageIndex() < res.getNumPages() - 1) {
                        // The next page arrives as another onGetPoiResult call on this listener.
                        mMKSearch.goToPoiPage(res.getPageIndex() + 1);
                    } else if(res.getPageIndex() == res.getNumPages() - 1){
                        Log.i(TAG, "baidu size : " +  mBaiduPoiList.size());
                        mIsBaiduFinish = true;
                        Log.i(TAG, "百度搜索返回");
                        notifyOnGetPoiResult();
                    }
                } else {
                	
                	// A failure after earlier pages were collected is not an error, so those pages
                	// are still reported under SEARCH_OK if CLD succeeded.
                	if(mBaiduPoiList.size()==0){
                		Log.i(TAG, "百度搜索异常");
                		mIsBaiduError = true;
                	}
                	
                    Log.i(TAG, "百度搜索返回");
                    Log.i(TAG, "baidu poi : " + mBaiduPoiList.size());
                    mIsBaiduFinish = true;
                    notifyOnGetPoiResult();
                }
            }
        }

        public void onGetRGCShareUrlResult(String arg0, int arg1) {
        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
        }

        @Override
        public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
        }

        @Override
        public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {

        }
    }

    /**
     * Without a network the listener gets SEARCH_ERROR_NETWORK at once; an empty keyword or unset
     * city only shows a toast and gives no callback. Otherwise it stops any earlier worker, sets
     * up Baidu if switched on, starts GetPoiThread and arms a fresh timer. The toasts and dialog
     * need a Looper thread.
     */
    public void searchPois(boolean needDialog) {
        if (!getConnectStatus(mContext)) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (poiResultListener != null) {
                poiResultListener.onGetPoiResult(
                        OnGetPoiResultListener.SEARCH_ERROR_NETWORK,
                        mPoiEntityList, 0);
            }
        } else {
            if (TextUtils.isEmpty(mKeyword)) {
                Toast.makeText(mContext, "查找地点不能为空", Toast.LENGTH_SHORT).show();
            } else {
                String keyword = mKeyword;
                String cityName = currentRegion.getFullName();
                int cityCode = NaviAppUtil.parseInt(currentRegion.getCodeName());

                System.out.println("searchPois--cityName--" + cityName);
                System.out.println("searchPois--cityCode--" + cityCode);

                if (TextUtils.isEmpty(cityName)
                        || cityName.equals("未知")) {
                    Toast.makeText(mContext, "请设置搜索地区", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The dialog is built and assigned even when not shown, so dismissDialog and
                    // the timeout path can always reach it.
                    mDialog = createProgressDialog(("正在联网搜索..."));

                    if (needDialog) {
                        mDialog.show();
                    }

                    // Requests page 1 with at most mMaxCldCountOnce results.
                    String poiUrl = CldSearchHelp.formatePoiUrl(keyword,
                            cityCode, 1, mMaxCldCountOnce);
                    System.out.println("searchPois--poiUrl--" + poiUrl);

                    // Stopping the previous worker first keeps two threads from filling the same
                    // lists.
                    stopGetPoiThread();
                    //需要开关控制
                    if(isBdSwitchOpen()){
                    System.out.println("isBdSwitchOpenisBdSwitchOpen------");
                    initBaiduSearch();
                    }
                    getPoiThread = new GetPoiThread(cityName, keyword, poiUrl);
                    getPoiThread.start();
                    // Timer.cancel discards the old scheduled task, so a previous search's timeout
                    // cannot fire during this one.
                    stopTimer(timer);
                    timer = new Timer();
                    timer.schedule(new CheckSearchResultTask(),
                            SEARCH_WAIT_TIME);
                }
            }
        }
    }

    /**
     * CLD entries always sit ahead of Baidu entries whatever order the batches arrive in, so when
     * sortPoi finds a CLD and Baidu pair it removes the Baidu one, at the later index, and the
     * stable sort keeps CLD first on ties.
     */
    private void addPoiEntity(List<PoiEntity> p, int type) {
        synchronized (object1ForLock) {
            if (type == SEARCH_TYPE_CLD) {
                mPoiEntityList.addAll(0, p);
            } else {
                mPoiEntityList.addAll(p);
            }
        }
    }

    private ProgressDialog progressDialog;
    private CldSearchHelp searchHelper;

    /**
     * One dialog is reused across searches and only its message changes; being non-cancelable,
     * back presses reach onKeyListener instead of closing it.
     */
    private ProgressDialog createProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(onKeyListener);
        }
        progressDialog.setMessage(message);
        return progressDialog;
    }

    private boolean startBaiduApi() {
        if (mBMapMan != null) {
            return mBMapMan.start();
        }
        return false;
    }

    /**
     * Called after every result and timeout; initBaiduSearch starts the shared manager again for
     * the next search.
     */
    public void stopBaiduApi() {
        if (mBMapMan != null) {
            mBMapMan.stop();
        }
    }

    /**
     * 关闭进度框
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Runs on the Timer's thread; if either source is unfinished it sets hasNotified first, so
     * later notify calls return early, then reports the partial list unsorted and untrimmed as
     * SEARCH_TIMEOUT with count 0.
     */
    private class CheckSearchResultTask extends TimerTask {
        @Override
        public void run() {
            if (!mIsBaiduFinish || !mIsCldFinish) {
                Log.i(TAG, "时间到，还没检索到结果，结束搜索并返回");
                hasNotified = true;
                // Closes the HTTP connection and interrupts the worker so a blocking fetch ends.
                stopGetPoiThread();
                stopBaiduApi();
                dismissDialog();
                if (poiResultListener != null) {
                    poiResultListener.onGetPoiResult(
                            OnGetPoiResultListener.SEARCH_TIMEOUT, mPoiEntityList,
                            0);
                }
            }
        }
    }

    public RegionEntity getCurrentRegion() {
        return currentRegion;
    }

    public void setCurrentRegion(RegionEntity currentRegion) {
        this.currentRegion = currentRegion;
    }

    public String getmKeyword() {
        return mKeyword;
    }

    public void setmKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }

    public int getMaxCldCountOnce() {
        return mMaxCldCountOnce;
    }

    /**
     * Caps at 50, so 80 gives 50 and 20 gives 20; there is no lower bound.
     */
    public int setMaxCldCountOnce(int cldCount) {
        this.mMaxCldCountOnce = cldCount > 50 ? 50 : cldCount;
        return this.mMaxCldCountOnce;
    }

    public BMapManager getBMapMan() {
        return mBMapMan;
    }

    /**
     * Builds an MKSearch on the given manager right away, but initBaiduSearch, run by searchPois
     * when the switch is on, replaces it with a fresh one.
     */
    public void setBMapMan(BMapManager bMapMan) {
        this.mBMapMan = bMapMan;
        this.mMKSearch = null;
        this.mMKSearch = new MKSearch();
        mMKSearch.init(mBMapMan, new BDSearchListener());
    }

    public OnGetPoiResultListener getPoiResultListener() {
        return poiResultListener;
    }

    public void setPoiResultListener(OnGetPoiResultListener poiResultListener) {
        this.poiResultListener = poiResultListener;
    }

    /**
     * Called by the worker, by Baidu callbacks and by the back key; only the call that finds both
     * sources finished and hasNotified false gets past the locked check. It then removes close
     * duplicates and sorts, trims to 50, computes distances and picks the code. Without a listener
     * it only dismisses the dialog and leaves the lists for the next run to clear.
     */
    private void notifyOnGetPoiResult() {
        Log.i(TAG, "notifyOnGetPoiResult()");
        synchronized (objectForLock) {
            if (!mIsBaiduFinish || !mIsCldFinish || hasNotified) {
                return;
            } else {
                hasNotified = true;
            }
        }
        // When the worker's own finally block reaches this, stopGetPoiThread skips it, so the
        // thread does not join itself.
        stopGetPoiThread();
        stopTimer(timer);
        stopBaiduApi();
        if (poiResultListener == null) {
            dismissDialog();
        } else {
            sortPoi(mPoiEntityList);
            // Trimming after sorting keeps the 50 best-ranked entries.
            checkPoiCount(mPoiEntityList, MAX_SEARCH_COUNT_ONCE);
            calcPoiDistance(mPoiEntityList);
            // Example: the CLD fetch threw but Baidu returned pages, so the result is
            // SEARCH_ERROR_CLD with the Baidu entries only.
            if (!mIsBaiduError && !mIsCldError) {
                poiResultListener.onGetPoiResult(
                        OnGetPoiResultListener.SEARCH_OK, mPoiEntityList, kldcount);
            } else if (mIsBaiduError && mIsCldError) {
                Log.i(TAG, "全部发生搜索异常");
                poiResultListener.onGetPoiResult(
                        OnGetPoiResultListener.SEARCH_ERROR_ALL, mPoiEntityList, kldcount);
            } else if (mIsCldError && !mIsBaiduError) {
                poiResultListener
                        .onGetPoiResult(OnGetPoiResultListener.SEARCH_ERROR_CLD,
                                mPoiEntityList, kldcount);
            } else if (mIsBaiduError && !mIsCldError) {
                poiResultListener
                        .onGetPoiResult(
                                OnGetPoiResultListener.SEARCH_ERROR_BAIDU,
                                mPoiEntityList, kldcount);
            }
            // Both lists are cleared right after the callback returns, so the list the listener
            // got is empty afterwards.
            mBaiduPoiList.clear();
            mPoiEntityList.clear();
            dismissDialog();
        }
    }

    /**
     * mContext must be an Activity whose Application is a NaviApplication, or the casts throw;
     * each entry gets its distance in metres from the map centre point to its cldX and cldY.
     */
    private void calcPoiDistance(List<PoiEntity> list) {
        HPSysEnv sysEnv = ((NaviApplication) ((Activity) mContext).getApplication()).getSysEnv();

        HPDefine.HPWPoint point = HMISearchUtils.getCenterWPoint(sysEnv);
        long screenX = point.getX();
        long screenY = point.getY();
        Log.i(TAG, "screen, x : " + screenX + ", y : " + screenY);
        HPMathAPI hpMathAPI = new HPMathAPI();

        double distance = 0;
        for (PoiEntity poiEntity : list) {
            distance = hpMathAPI.getLengthByMeter((int) screenX, (int) screenY, poiEntity.getCldX(),
                    poiEntity.getCldY());
            poiEntity.setDistance(distance);
        }

    }

    private void stopTimer(Timer t) {
        if (t != null) {
            t.cancel();
        }
    }

    protected GetPoiThread getPoiThread;

    /**
     * 停止获取poi的线程（不在该线程内调用时）
     */
    private void stopGetPoiThread() {
        // The thread-id check keeps the worker from interrupting and joining itself.
        if (getPoiThread != null && getPoiThread.isAlive()
                && Thread.currentThread().getId() != getPoiThread.getId()) {
            try {
                if (searchHelper != null) {
                    Log.i(TAG, "关闭http连接");
                    searchHelper.closeHttpConnect();
                }
                getPoiThread.interrupt();
                // Waits at most 200 ms, then drops the reference whether or not the thread has
                // ended.
                getPoiThread.join(200);
                getPoiThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected class GetPoiThread extends Thread {

        private String cityName;
        private String keyword;
        private String poiUrl;

        public GetPoiThread(String cityName, String keyword, String poiUrl) {
            this.cityName = cityName;
            this.keyword = keyword;
            this.poiUrl = poiUrl;
        }

        /**
         * Resets the shared state, issues the Baidu request, which answers later through
         * BDSearchListener, then runs the blocking CLD fetch. The finally block always marks CLD
         * finished and calls notify, so every run tries to report; an exception anywhere in the
         * outer try marks CLD as errored.
         */
        public void run() {
            try {
                synchronized (objectForLock) {
                    hasNotified = false;
                }
                mPoiEntityList.clear();
                mBaiduPoiList.clear();

                if (isBdSwitchOpen() && (mMKSearch != null) && isBdSearchEanble(keyword)) {
                    System.out
                            .println("isBdSwitchOpenisBdSwitchOpen22222------");
                    // Baidu flags are reset only when Baidu will run; otherwise Baidu counts as
                    // finished without error and only CLD decides the result.
                    mIsBaiduFinish = false;
                    mIsBaiduError = false;
                    // 百度poi
                    int result = 0;
                    try {
                        Log.i(TAG, "百度搜索,cityName : " + cityName+", keyword:"+keyword);
                        // The code treats a non-zero return as failure and ends Baidu as an error;
                        // an exception caught here is only logged and leaves Baidu unfinished.
                        result = mMKSearch.poiSearchInCity(cityName, keyword);
                        if (result != 0) {
                            mIsBaiduFinish = true;
                            mIsBaiduError = true;
                        }else{
                        	Log.i(TAG, "百度搜索开始");
                        }
                    } catch (Exception e) {
                    	Log.i(TAG, "百度搜索错误");
                        e.printStackTrace();
                    }
                } else {
                    mIsBaiduFinish = true;
                    mIsBaiduError = false;
                }
                mIsCldFinish = false;
                mIsCldError = false;
                // 凯立德poi
                if (searchHelper == null) {
                    searchHelper = new CldSearchHelp();
                }
                // Blocks on the HTTP request; closeHttpConnect from another thread can end it
                // early.
                List<PoiEntity> list = searchHelper.getPois(poiUrl);
                if (list != null) {
                	kldcount = list.size();
                    Log.i(TAG, "cld poi size : " + list.size());
                    for (int i = 0; i < list.size(); i++) {
                        // Names are decoded in place before the batch is merged, as Baidu names
                        // are in the listener.
                        list.get(i).setName(
                                decodeString(list.get(i).getName()));
                    }
                    addPoiEntity(list, SEARCH_TYPE_CLD);
                }
            } catch (Exception e) {
                Log.i(TAG, "凯立德搜索异常");
                mIsCldError = true;
                e.printStackTrace();
            } finally {
                Log.i(TAG, "凯立德搜索返回");
                searchAsyncTask = null;
                mIsCldFinish = true;
                notifyOnGetPoiResult();
            }
        }
    }

    protected AsyncTask<String, Integer, String> searchAsyncTask = null;
    private Dialog mDialog;

    private void cancelSearchTask() {
        if (searchAsyncTask != null) {
            if (searchHelper != null) {
                Log.i(TAG, "关闭http连接");
                searchHelper.closeHttpConnect();
            }
            searchAsyncTask.cancel(true);
            searchAsyncTask = null;
        }
    }

    /**
     * Keeps the first maxCount entries in the same list object and returns false when it trimmed:
     * 62 entries with max 50 leave the first 50; otherwise the list is untouched and the result is
     * true.
     */
    private <T> boolean checkPoiCount(List<T> listSrc, int maxCount) {
        if (listSrc.size() > maxCount) {
            List<T> list = new LinkedList<T>();
            for (int i = 0; i < maxCount; i++) {
                list.add(listSrc.get(i));
            }
            listSrc.clear();
            listSrc.addAll(list);
            return false;
        }
        return true;
    }

    /**
     * Counts the chars of c that occur anywhere in target, once per char of c, so repeated keyword
     * chars count again: target "abc" with c "aab" gives 3.
     */
    private int contains(String target, char[] c) {
        int r = 0;
        for (int i = 0; i < c.length; i++) {
            if (target.indexOf(c[i]) != -1) {
                r++;
            }
        }
        return r;
    }

    /**
     * Returns the smallest index in target of any char of c, or -1 if none occurs: "xbya" with
     * "ab" gives 1.
     */
    private int firstIndexOf(String target, char[] c) {
        int r = -1;
        int temp = 0;
        for (int i = 0; i < c.length; i++) {
            temp = target.indexOf(c[i]);
            if (-1 != temp) {
                if (-1 == r) {
                    r = temp;
                } else {
                    // 记录最小值，即这些字符中第一次出现的位置
                    if (temp < r) {
                        r = temp;
                    }
                }
            }
        }
        return r;
    }

    /**
     * Two passes: entries with equal names and different poi types closer than 30 metres are
     * treated as one place and the later one is removed, then the rest are sorted by
     * PoiComparator. Every name must be non-null.
     */
    private void sortPoi(List<PoiEntity> poiEntities) {
    	int len = poiEntities.size();
    	PoiEntity p1 = null;
    	PoiEntity p2 = null;
    	HPMathAPI mathAPI = new HPMathAPI();
    	double distance = 0L;
    	for (int i = 0; i < len - 1; i++) {
    		p1 = poiEntities.get(i);
    		for (int j = i + 1; j < len; j++) {
    			p2 = poiEntities.get(j);
    			String name1 = p1.getName();
    			String name2 = p2.getName();
    			if(name1.equals(name2) && p1.getPoitype() != p2.getPoitype()){
    				distance = mathAPI.getLengthByMeter(p1.getCldX(), p1.getCldY(), p2.getCldX(), p2.getCldY());
    				Log.i(TAG, "poi name : " + name1 + ", x1 : " + p1.getCldX() + ", y1 : " + p1.getCldY()
    						+ ", x2 : " +  p2.getCldX() + ", y2 : " + p2.getCldY() + ", distance : " + distance);
    				if(distance < 30){
    					poiEntities.remove(j);
    					len--;
    					// After a removal the next element shifts into index j, so j is stepped
    					// back to compare it, and len shrinks to match.
    					j--;
    				}
    			}
            }
		}
    	
    	// Prints each remaining name to standard output.
    	for (int i = 0; i <len; i++) {
    		String name = poiEntities.get(i).getName();
    		System.out.println("name--"+i+"---"+name);
		}
    	
    	len = poiEntities.size();
    	
    	if (len > 0) {
            PoiEntity[] poiEntityArray = poiEntities.toArray(new PoiEntity[len]);
            if (poiComparator == null || !poiComparator.keyword.equals(mKeyword.toLowerCase())) {
                // The comparator is rebuilt whenever the keyword changes. It keeps the keyword
                // lowercased, and a null keyword throws here.
                poiComparator = new PoiComparator<PoiEntity>(mKeyword);
            }
            // Arrays.sort on objects is stable, so entries the comparator ranks equal keep their
            // merged order.
            Arrays.sort(poiEntityArray, poiComparator);
            poiEntities.clear();
            poiEntities.addAll(Arrays.asList(poiEntityArray));
        }
        
    }

    /**
     * Ranks lowercased names against the lowercased keyword: names containing the whole keyword
     * come first, ordered by earlier match, then by shorter name.
     */
    private class PoiComparator<T extends PoiEntity> implements Comparator {

        private String keyword;

        public PoiComparator(String keyword) {
            this.keyword = keyword.toLowerCase();
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            int r = 0;// result
            PoiEntity poi0 = (PoiEntity) lhs;
            String poi0name = poi0.getName().toLowerCase();

            PoiEntity poi1 = (PoiEntity) rhs;
            String poi1name = poi1.getName().toLowerCase();

            // 搜索关键字在poi name中的第一次出现的位置
            int p0 = poi0name.toLowerCase().indexOf(keyword.toLowerCase());
            int p1 = poi1name.toLowerCase().indexOf(keyword.toLowerCase());
            // Exactly one name contains the keyword: with p0 3 and p1 -1, r is -4 and poi0 sorts
            // first; with p0 -1 and p1 0, r is 1 and poi1 sorts first.
            if ((-1 == p0 && -1 != p1) || (-1 != p0 && -1 == p1)) {
                r = p1 - p0;
            } else {
                if (-1 != p0 && -1 != p1) {
                    if (p0 == p1) {
                        // Same match position: the shorter name first, so with keyword "kfc",
                        // "kfc" sorts before "kfc store".
                        r = poi0name.length() - poi1name.length();
                    } else {
                        r = p0 - p1;
                    }
                } else {
                    // 统计poi name中包含的关键字字符个数
                    int k0 = contains(poi0name.toLowerCase(),
                            keyword.toCharArray());
                    int k1 = contains(poi1name.toLowerCase(),
                            keyword.toCharArray());
                    if (k0 == k1) {
                        int l0 = firstIndexOf(poi0name.toLowerCase(),
                                keyword.toCharArray());
                        int l1 = firstIndexOf(poi1name.toLowerCase(),
                                keyword.toCharArray());
                        if (l0 == l1) {
                            r = poi0name.length() - poi1name.length();
                        } else {
                            r = l0 - l1;
                        }
                    } else {
                        // If neither name contains the whole keyword, the name matching more
                        // keyword characters sorts first. On a tie, the lower first match comes
                        // first, with -1 (no match) lowest. After that, the shorter name comes
                        // first.
                        r = k1 - k0;
                    }
                }
            }
            return r;
        }

    }

    /**
     * True only when an active network exists and reports itself available; getActiveNetworkInfo
     * returns null when there is none.
     */
    public static boolean getConnectStatus(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Holds one BMapManager per process, created on first use; a failed init leaves it null so the
     * next call tries again, and destroy releases it so a later init builds a new one.
     */
    public static class MapManager {
        private static BMapManager bMapManager;

        private static BMapManager getBDMapManager(Context context) {
            return getBDMapManger(context, BDKEY);
        }

        private static BMapManager getBDMapManger(Context context, String bdKey) {
            Log.i("MapManager", "正在初始化百度搜索");
            BMapManager m = new BMapManager(context);
            Context mContext = context;
            MKGeneralListener listener = new MKGeneralListener() {

                @Override
                public void onGetPermissionState(int iError) {
                    if (iError == 300) {
                        Toast.makeText(mContext, "请输入正确的授权百度API Key！",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onGetNetworkState(int iError) {
                }
            };
            try {
                // On a false init the manager is destroyed and null is returned; catching
                // Throwable also covers Errors, not only Exceptions.
                if (!m.init(bdKey, listener)) {
                    m.destroy();
                    m = null;
                    Log.i("MapManager", "百度搜索初始化失败");
                } else {
                    Log.i("MapManager", "百度搜索初始化成功");
                }
            } catch (Throwable e) {
                m = null;
                Log.i("MapManager", "百度搜索初始化失败");
                e.printStackTrace();
            }
            return m;
        }

        public static BMapManager initGlobalBDMapManager(Context context) {
            if (bMapManager == null && context != null) {
                // Passing the application context keeps the static field from referencing an
                // Activity.
                bMapManager = getBDMapManager(context.getApplicationContext());
            }
            return bMapManager;
        }

        public static void destroy() {
            if (bMapManager != null) {
                bMapManager.destroy();
                bMapManager = null;
            }
        }
    }

    /**
     * Replacement order matters: &amp; is handled after &lt;, so "&amp;lt;" ends as "&lt;", not
     * "<". Circled digits become plain ones, for example "③" becomes "(3)". A null input throws.
     */
    public static String decodeString(String strdata) {
        // replaceAll takes regular expressions, but none of these patterns has metacharacters, so
        // each matches literally.
        return strdata.replaceAll("&lt;", "<").replaceAll("&gt", ">")
                .replaceAll("&apos;", "'").replaceAll("&amp;", "&")
                .replaceAll("&amp;", "''").replaceAll("①", "(1)")
                .replaceAll("②", "(2)").replaceAll("③", "(3)")
                .replaceAll("④", "(4)").replaceAll("⑤", "(5)")
                .replaceAll("⑥", "(6)").replaceAll("⑦", "(7)")
                .replaceAll("⑧", "(8)").replaceAll("⑨", "(9)")
                .replaceAll("⑩", "(10)");
    }
    
    /**
     * 判断百度搜索开关
     */
	private boolean isBdSwitchOpen() {
		// Baidu is used only when this server switch reads 1; any other value disables it.
		CldKConfigAPI apiAPI = CldKConfigAPI.getInstance();
		int result = apiAPI
				.getSvrSwitch(8);
		if (1 == result) {
			return true;
		} else {
			return false;
		}
	}
	
    /**
     * 特殊百度关键字过滤
     */
	private boolean isBdSearchEanble(String keyword) {
		// An empty keyword or one of the two listed keywords skips Baidu, leaving CLD only; the
		// match is exact, so a longer keyword containing either still searches Baidu.
		if(TextUtils.isEmpty(keyword)){
			return false;
		}
		else if (keyword.equals("麻辣小龙虾") || "小龙虾".equals(keyword)){
			return false;
		}
		else {
			return true;
		}
	}
    
    
}
