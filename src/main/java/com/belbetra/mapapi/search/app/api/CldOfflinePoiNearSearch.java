/*
 * Runs nearby POI searches against the engine's offline POI search API through one shared instance
 * and reports pages of results to a listener. search stores the option and listener, then on a
 * CldTask thread either starts an engine nearby search (page 0) or reads the requested page from
 * results the engine already holds. For page 0, completion arrives as engine message 1034, which
 * the inner listener passes to searchFinish, and that method reads the page the same way.
 * HMISearchRunnable reads each page into the one reused searchResult, whose monitor serializes
 * this work, and delivers it with error 0 on the main thread.
 */
package com.belbetra.mapapi.search.app.api;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldBeanUtil;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.SDKInitializer;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.ols.tools.CldToolKit;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.List;

public class CldOfflinePoiNearSearch {
    /**
     * Created lazily by getInstance; the constructor registers the engine listener, so
     * registration happens once per instance.
     */
    private static CldOfflinePoiNearSearch mOfflinePoiNearSearch;

    // 周边搜索结果
    private CldSearchResult searchResult = null;
    // 当前页
    private int pageNum = 0;

    /**
     * Engine environment and POI API, fetched once in the constructor and shared by every search.
     */
    private HPSysEnv sysEnv = null;
    private HPPOISearchAPI pPOISearchApi = null;
    private CldEngineMsgListener mEngineMsgListener = null;

    // 搜索参数
    private CldPoiNearSearchOption mPoiNearbySearchOption;
    /**
     * Result count reported by the engine through searchFinish; it caps how far a page read can
     * go.
     */
    private int totalCount = 0;
    /**
     * Keyword exactly as given, before the trim and renaming done in the search task; the plain
     * keyword search path uses this untrimmed form.
     */
    private String key = "";
  
    // poisearch搜索结果监听
    private CldOnPoiSearchResultListener poiSearchListner = null;

    /**
     * 获取周边搜索单例
     * @return
     */
    public static CldOfflinePoiNearSearch getInstance() {
        if (mOfflinePoiNearSearch == null) {
            mOfflinePoiNearSearch = new CldOfflinePoiNearSearch();
        }
        return mOfflinePoiNearSearch;
    }
    
    /**
     * 构造函数
     */
    private CldOfflinePoiNearSearch() {
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        pPOISearchApi = sysEnv.getPOISearchAPI();

        mEngineMsgListener = new CldEngineMsgListener();
        CldEngine.getInstance().registEngineListener(mEngineMsgListener);
    }
   
    /**
     * 周边搜索
     * @param option    搜索条件
     * @param listener  搜索结果监听
     */
    public void search(CldPoiNearSearchOption option, CldOnPoiSearchResultListener listener){
        // Created once and reused: the task, searchFinish and HMISearchRunnable all synchronize on
        // this object. Every callback receives this same instance, which is cleared at the next
        // search or page read.
        if(searchResult == null){
            searchResult = new CldSearchResult();
        }
        mPoiNearbySearchOption = option;
        // A null option falls back to a default CldPoiNearSearchOption so the task can read its
        // fields.
        if(mPoiNearbySearchOption == null){
            mPoiNearbySearchOption = new CldPoiNearSearchOption();
        }
        key = mPoiNearbySearchOption.keyword;
        
        poiSearchListner = listener;
        
        CldTask.execute(new Runnable() {
            
            @Override
            public void run() {
                // Holds the shared lock for the whole request, so a page read from searchFinish
                // cannot interleave with it.
                synchronized (searchResult) {
                    
                    CldSearchUtils.searchId = "0";
                    int pageCapacity = mPoiNearbySearchOption.pageCapacity;
                    // The field is overwritten from the option on every call, so searchFinish
                    // reads the page requested by the latest search.
                    pageNum = mPoiNearbySearchOption.pageNum;
                    searchResult.clear();
                    // The location is converted to engine coordinates and truncated to long, with
                    // longitude going into x and latitude into y.
                    LatLng preLL = SDKInitializer.CoordinateConvert.latLng2Cld(mPoiNearbySearchOption.location);
                    HPDefine.HPWPoint center = new HPDefine.HPWPoint();
                    center.x = (long) preLL.longitude;
                    center.y = (long) preLL.latitude;
                    // Only page 0 starts a new engine query; later pages rely on the engine still
                    // holding results, and on totalCount, from an earlier page-0 search.
                    if (pageNum == 0) {
                        pPOISearchApi.cleanResult(6);
                        pPOISearchApi.switchOnline(0);
                        // The two freight-station keywords use the dedicated searchNearbyDS call
                        // with an empty keyword. In all three search calls a radius of -1 is
                        // replaced by 10000.
                        if ("配货站".equals(mPoiNearbySearchOption.keyword) || "配货".equals(mPoiNearbySearchOption.keyword)) {
                            pPOISearchApi.searchNearbyDS("", 0, center,
                                    mPoiNearbySearchOption.radius == -1 ? 10000 : mPoiNearbySearchOption.radius);
                        } else {
                            // This local key shadows the field key; it is trimmed, and the four
                            // port and wharf spellings are unified into one category name before
                            // lookup.
                            String key = mPoiNearbySearchOption.keyword.trim();
                            if ("港口".equals(key) || "码头".equals(key) || "港口 码头".equals(key) || "港口码头".equals(key)) {
                                key = "港口、码头";
                            }
                            List<HPDefine.HPLongResult> list = CldSearchUtils.getCategoryIdList(key);
                            // When the keyword maps to no category, a keyword containing one of
                            // the broad category words is retried with that word alone. The checks
                            // run in order, so a keyword containing both 美食 and 娱乐 resolves to 美食.
                            if (list.size() == 0 && !TextUtils.isEmpty(key)) {
                                String fixkey = "";
                                if (key.contains("美食")) {
                                    fixkey = "美食";
                                } else if (key.contains("酒店") || key.contains("住宿")) {
                                    fixkey = "酒店";
                                } else if (key.contains("娱乐")) {
                                    fixkey = "娱乐";
                                } else if (key.contains("出行")) {
                                    fixkey = "出行";
                                } else if (key.contains("购物")) {
                                    fixkey = "购物";
                                } else if (key.contains("生活")) {
                                    fixkey = "生活";
                                }
                                if (!TextUtils.isEmpty(fixkey)) {
                                    list = CldSearchUtils.getCategoryIdList(fixkey);
                                }
                            }
                            // With several category IDs, all of them are searched at once with an
                            // empty keyword.
                            if (list.size() > 1) {
                                pPOISearchApi.directSearchNearby(list.toArray(new HPDefine.HPLongResult[list.size()]), list.toArray().length,
                                        "", 0, center, (mPoiNearbySearchOption.radius == -1 ? 10000 : mPoiNearbySearchOption.radius));
                            } else {
                                HPPOISearchAPI.HPPSTypeInfo type = null;
                                // 使用搜索时保存的原始关键字
                                String pKeyword = CldOfflinePoiNearSearch.this.key;
                                // Exactly one positive category ID searches by type with an empty
                                // keyword; otherwise the type stays null and the untrimmed field
                                // key is searched as text.
                                if (list.size() == 1 && list.get(0) != null && list.get(0).getData() > 0) {
                                    type = new HPPOISearchAPI.HPPSTypeInfo();
                                    type.ID = list.get(0).getData();
                                    pKeyword = "";
                                }
                                pPOISearchApi.searchNearby(type, pKeyword, 0, center,
                                        mPoiNearbySearchOption.radius == -1 ? 10000 : mPoiNearbySearchOption.radius);
                            }
                        }
                    } else {
                        // Example: pageNum 2 with pageCapacity 10 reads indices 20 to 29, clipped
                        // to totalCount, on the task thread with no engine round trip.
                        getLoadData(pageNum * pageCapacity, (pageNum + 1) * pageCapacity);
                    }
                }
            }
        });
    }
 
    
    /**
     * 加载周边搜索指定范围内数据
     * 
     * @param start
     *            起始位子
     * @param end
     *            结束位子
     */
    private void getLoadData(int start, int end) {
       // Calls run directly, so the read happens on the calling thread, and its synchronized block
       // re-enters the lock the caller already holds.
       new HMISearchRunnable(start, end).run();;
    }

    /**
     * 分页搜索结果数量
     * 
     * @param totalCount
     * @param downLoadNum
     */
    private void searchFinish(int totalCount, int downLoadNum) {
        // Runs on the thread that delivers engine messages; totalCount is saved here before the
        // page read that it caps.
        synchronized (searchResult) {
            this.totalCount = totalCount;
            CldLog.p("周边搜索搜索结果已下载的总数  downLoadNum"+downLoadNum);
            CldLog.p("周边搜索搜索结果已下载的总数  end"+(downLoadNum-1));
            int pageCapacity = mPoiNearbySearchOption.pageCapacity;
            if (totalCount > 0) {
                // The page index is the pageNum field, as set by the latest search or advanced
                // after a previous nonempty page.
                getLoadData(pageNum * pageCapacity, (pageNum + 1) * pageCapacity);
            } else {
                // With no results, the cleared searchResult is delivered with error 0, and this
                // thread waits, still holding the lock, until the main-thread listener returns.
                CldToolKit.runOnMainThreadSync(new Runnable() {
                    
                    @Override
                    public void run() {
                        searchResult.clear();
                        if(poiSearchListner != null){
                            poiSearchListner.onGetPoiSearchResult(0, searchResult);
                        }
                    }
                });
            }
        }
    }
 
    private class CldEngineMsgListener implements ICldEngineMsgListener{

        @Override
        public void onMessageReceive(int msgID, int i, int j) {
            // Only message 1034 is handled, and it is also the only ID that isNeedHandle accepts.
            switch (msgID) {
            case 1034:
                // i : 结果总数； j : 已下载结果数 ；
                CldLog.p("周边搜索返回结果  total:"+i+", download:"+j);
                searchFinish(i, j);
                break;
            }
        }

        @Override
        public boolean isNeedHandle(int msgID) {
            switch (msgID) {
            case 1034:
                return true;
            }
            return false;
        }
        
    }
  
    /**
     * Reads result indices from start up to end out of the engine into searchResult and posts the
     * result to the listener; despite being a Runnable, it is invoked directly by getLoadData.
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
            synchronized (searchResult) {
                searchResult.clear();
                CldLog.p("HMISearchRunnable  start"+start);
                CldLog.p("HMISearchRunnable  end"+end);
                // The upper bound is the smaller of end and totalCount: with totalCount 25, start
                // 20 and end 30, only indices 20 to 24 are read.
                int total = totalCount < end?totalCount:end;
                for (int i = start; i < total; i++) {
                    HPPOISearchAPI.HPPOI pPOIItem = new HPPOISearchAPI.HPPOI();
                    HPPOISearchAPI.HPPOIDescription pPOIDescriptionItem = new HPPOISearchAPI.HPPOIDescription();
                    // Each index fetches one item, with its description and detail data, from the
                    // engine.
                    pPOISearchApi.getNARItem(i, 1, pPOIItem, pPOIDescriptionItem);
                    HPPOISearchAPI.HPPOIDetail pPOIDetailItem = new HPPOISearchAPI.HPPOIDetail();
                    pPOISearchApi.getDetailData(null, i, pPOIDetailItem, null);
                    // Items with an empty name are skipped, so count can be lower than the number
                    // of indices read.
                    if (!TextUtils.isEmpty(pPOIItem.Name)) {
                       searchResult.pois.add(CldBeanUtil.convertHppoi2PoiInfo(sysEnv, pPOIItem, pPOIDescriptionItem, pPOIDetailItem, false));
                    }
                }
                if(mPoiNearbySearchOption != null){
                    searchResult.setCurrentPageNum(mPoiNearbySearchOption.pageNum);
                    searchResult.setCurrentPageCapacity(mPoiNearbySearchOption.pageCapacity);
                }
              // pageNum advances only when this page produced POIs or bus lines, so a later
              // searchFinish reads the following page unless a new search resets it.
              if (searchResult.pois.size() > 0
                      || (searchResult.busLineResult != null && searchResult.busLineResult.buslines != null && searchResult.busLineResult.buslines.size() > 0)) {
                  pageNum = pageNum + 1;
                }
                  searchResult.totalCount = totalCount;
                  searchResult.count = searchResult.pois.size();
                  searchResult.errorMsg = "";
                
                // Delivery is posted asynchronously to the main thread and always reports error 0.
                CldToolKit.runOnMainThreadAsync(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(poiSearchListner != null){
                            poiSearchListner.onGetPoiSearchResult(0, searchResult);
                        }
                        
                    }
                });
                CldLog.p("HMISearchRunnable  搜索结束");
            }
        }

    }

}
