/*
 * Runs a paged nearby POI search and hands each page to a caller-supplied listener. The search
 * goes through a pluggable searcher, an online API or the offline navigation engine. searchNearby
 * stores the option, page and keyword, then routes by plugin state and search pattern. Online
 * pages return through MyListener. An offline query instead makes the engine post message 1034,
 * which CldEngineMsgListener forwards to searchFinish; HMISearchRunnable then reads that page's
 * items out of the engine. All paths share searchResult, pageNum, totalCount and lastPageHasData,
 * and next/previous page by adjusting the stored option's pageNum before searching again.
 */
package com.belbetra.mapapi.search.poi;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.CldBeanUtil;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.AbsPoiNearSearchPlugins;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchAPI;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.tools.CldToolKit;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.List;

/**
 * 周边搜索。
 *
 */
public class CldPoiNearSearch {
    /**
     * Looked up once in init; its null state is what guards the one-time engine lookup and
     * listener registration, and destroy resets it.
     */
    private HPSysEnv sysEnv = null;
    private HPPOISearchAPI pPOISearchApi = null;
    /**
     * Created only by setSearchPlugin, the first time a non-null plugin is set, and reused for
     * every later plugin search.
     */
    private AbsPoiNearSearchPlugins.IPoiNearSearchListener pluginListenrer;
    /**
     * The plugin path is taken only when this flag is true and a plugin is set; both searchNearby
     * and searchOffline check the pair.
     */
    private boolean enablePlugin;
    
    /** 搜索结果总数量 **/
    private int totalCount = 0;
    /**
     * Copied from the option on every search and stamped onto each result handed to the listener;
     * clearData resets it to "".
     */
    private String keyword = "";

    /**
     * Under SEARCH_ONLINE_TO_OFFLINE, pages after the first reuse whatever type the first page
     * chose, so one result set is not split across sources.
     */
    private SearchType mCurrentSearchType = SearchType.ONLINE ; // 当前搜索类型
    /**
     * The offline and plugin paths clear and refill this object in place, and the offline path
     * does so under its lock. The online path replaces the reference with the API's own result.
     */
    private CldSearchResult searchResult = null;// 引擎返回的数据合并为一个

    private CldOnPoiSearchResultListener poiSearchListner = null;
    /**
     * Holds the index of the next page to fetch. A successful online page sets it to the requested
     * page plus one, and an offline or plugin page increments it. searchFinish and isHaveMore both
     * compute item ranges from it.
     */
    private int pageNum = 0; // 当前搜索的页码
    private SearchPattern mSearchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;

    private CldEngineMsgListener mEngineMsgListener = null;
    /**
     * Replaced by every searchNearby call with a non-null option; destroy sets it to null, after
     * which the methods that dereference it cannot be used.
     */
    private CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();//周边搜索参数

    /**
     * True when the option carries filter key-value pairs; MyListener then skips the fallback from
     * online to offline.
     */
    private boolean selectedFilterMenu = false;

    /**
     * The online search API; init points its result listener at myListener.
     */
    private CldPoiNearSearchAPI mCldPoiNearSearchAPI = CldPoiNearSearchAPI.newInstance();
    
    private int start = 0;
    private int count = 0;
    /** 上一页是否有数据 */
    private boolean lastPageHasData = false;
    /** 是否下一页查询 */
    private boolean isNextPage = true;
    private MyListener myListener;
    
    /**
     * Returns the live shared object, which later searches clear, refill or replace, so callers
     * should not hold it across searches.
     */
    public CldSearchResult getSearchResult() {
        return searchResult;
    }

    public CldPoiNearSearchOption getNearSearchOption() {
        return mPoiNearbySearchOption;
    }

    public SearchType getCurrentSearchType() {
        return mCurrentSearchType;
    }
    
    public CldOnPoiSearchResultListener getPoiSearchListner() {
        return poiSearchListner;
    }

    public void setOnPoiSearchListner(CldOnPoiSearchResultListener poiSearchListner) {
        this.poiSearchListner = poiSearchListner;
    }

    /**
     * 实例化搜索对象
     */
    public static CldPoiNearSearch newInstance() {
        return new CldPoiNearSearch();
    }

    /**
     * 设置搜索页面
     * 
     * @param pageNum
     */
    public void setPageNum(int pageNum) {
        // No-op once destroy has nulled the option; otherwise it only changes the stored option,
        // not pageNum, until the next search.
        if(mPoiNearbySearchOption != null) {
            mPoiNearbySearchOption.pageNum = pageNum;
        }
    }

    /**
     * 获取搜索总数据
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * 获取當前搜索頁碼
     */
    public int getPageNum() {
        return pageNum;
    }

    /**
     * 外部設置搜索的總條數
     */
    public void setTotalCount(int count) {
        this.totalCount = count;
    }


    /**
     * Private so instances come from newInstance; init registers this instance with the engine,
     * which destroy must undo.
     */
    private CldPoiNearSearch() {
        init();
    }

    private void init() {
        if (searchResult == null) {
            searchResult = new CldSearchResult();
        }
        
        if(sysEnv == null) {
            sysEnv = CldNvBaseEnv.getHpSysEnv();
            pPOISearchApi = sysEnv.getPOISearchAPI();
            
            mEngineMsgListener = new CldEngineMsgListener();
            // The engine keeps a reference to this listener and calls searchFinish through it
            // until destroy removes it.
            CldEngine.getInstance().registEngineListener(mEngineMsgListener);
            
            myListener = new MyListener();
            mCldPoiNearSearchAPI.setPoiSearchListner(myListener);
        }
    }

    /**
     * 销毁资源
     */
    public void destroy() {
        sysEnv = null;
        pPOISearchApi = null;
        // Unregistering stops engine message 1034 from reaching searchFinish on this instance
        // after it is torn down.
        CldEngine.getInstance().removeEngineListener(mEngineMsgListener);
        mEngineMsgListener = null;
        myListener = null;
        
        mCldPoiNearSearchAPI.destroy();
        
        mPoiNearbySearchOption = null;
        searchResult = null;
    }

    /**
     * Resets only the paging counters for a fresh first-page search; searchResult and
     * lastPageHasData keep their values.
     */
    private void clearData() {
        isNextPage = true;
        totalCount = 0;
        keyword = "";
        pageNum = 0;
    }

    
    /**
     * 周边搜索(自定义检索哪些页)
     * 
     * @param poiNearbySearchOption
     *            周边检索参数设置类
     * @param start 检测的页码 begin
     * @param count
     */
    public void searchNearby(CldPoiNearSearchOption poiNearbySearchOption, int start, int count) {
        // Treated as a next-page query.
        searchNearby(poiNearbySearchOption, start, count, true);
    }
    
    /**
     * 周边搜索
     * 
     * @param poiNearbySearchOption
     *            周边检索参数设置类
     * @param start
     *            begin
     * @param count
     * @param isNextPage 是否是下一页查询
     */
    public void searchNearby(CldPoiNearSearchOption poiNearbySearchOption, int start, int count, boolean isNextPage) {
        this.isNextPage = isNextPage;
        this.start = start;
        this.count = count;
        
        // A null option leaves the stored option unchanged and delivers an empty result with error
        // 0 on the main thread.
        if(poiNearbySearchOption == null) {
            // 返回一个空的结果
            returnNoData(0);
            return;
        }

        mPoiNearbySearchOption = poiNearbySearchOption;
        mSearchPattern = mPoiNearbySearchOption.searchPattern;
        if (mPoiNearbySearchOption.lstOfKv != null
                && mPoiNearbySearchOption.lstOfKv.size() > 0) {
            selectedFilterMenu = true;
        } else {
            selectedFilterMenu = false;
        }

        pageNum = mPoiNearbySearchOption.pageNum;
        
        // Page 0 counts as a new search, so totalCount and the keyword are reset before the new
        // keyword is stored.
        if (pageNum == 0) {
            clearData();
        }
        keyword = mPoiNearbySearchOption.keyword;

        CldLog.p("pageNum =" + pageNum);
        
        // With a plugin active, none of the pattern routing below runs; results come back only
        // through pluginListenrer.
        if(enablePlugin && searchPlugins != null) {
            searchPlugins.search(poiNearbySearchOption, pluginListenrer);
            return;
        }
        
        // Patterns other than these three cases start no search and produce no callback.
        switch (mSearchPattern) {
        case SEARCH_ONLINE:
            // 只在线搜索
            mCurrentSearchType = SearchType.ONLINE;
            mCldPoiNearSearchAPI.searchNearby(poiNearbySearchOption);
            break;

        case SEARCH_OFFLINE:
            // 离线搜索
            mCurrentSearchType = SearchType.OFFLINE;
            searchOffline();
            break;

        case SEARCH_ONLINE_TO_OFFLINE:
            // 先在线搜索，没网的情况再离线搜索
            if (pageNum == 0) {
                if (CldPhoneNet.isNetConnected()) {
                    mCurrentSearchType = SearchType.ONLINE;
                    mCldPoiNearSearchAPI.searchNearby(poiNearbySearchOption);
                } else {
                    HPDefine.HPWPoint location = new HPDefine.HPWPoint();
                    if (mPoiNearbySearchOption != null && mPoiNearbySearchOption.location != null) {
                        // Casting to long truncates toward zero, and a missing location leaves the
                        // point as freshly constructed.
                        location.x = (long) mPoiNearbySearchOption.location.longitude;
                        location.y = (long) mPoiNearbySearchOption.location.latitude;
                    }
                    if (CldMapMgrUtil.isOfflineMapExist(location, null)){
                        mCurrentSearchType = SearchType.OFFLINE;
                        searchOffline();
                    } else {
                        mCurrentSearchType = SearchType.ONLINE;
                        mCldPoiNearSearchAPI.searchNearby(poiNearbySearchOption);
                    }
                }
            } 
            else {
                // For later pages, the source chosen by the first page is followed.
                if(mCurrentSearchType == SearchType.OFFLINE) {
                    // 当前为离线搜索，再次使用离线搜索
                    searchOffline();
                } else {
                    // 跟随上次的搜索方式
                    mCldPoiNearSearchAPI.searchNearby(poiNearbySearchOption);
                }
            }
            break;
        }
    }
    
    /**
     * 周边搜索
     * 
     * @param poiNearbySearchOption
     *            周边检索参数设置类
     */
    public void searchNearby(CldPoiNearSearchOption poiNearbySearchOption) {
        // Same as a next-page query with start and count 0.
        searchNearby(poiNearbySearchOption, 0, 0);
    }
    
    /**
     * The method lock covers only scheduling; the engine calls run on a CldTask background thread,
     * and their results come back later as engine message 1034.
     */
    private synchronized void searchOffline() {
        if(enablePlugin && searchPlugins != null) {
            searchPlugins.searchOffline(mPoiNearbySearchOption, pluginListenrer);
            return;
        }
        
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
            // Cleared under the same lock HMISearchRunnable holds while filling, so a clear never
            // interleaves with a page being built.
            synchronized (searchResult){
                searchResult.clear();
            }
        
            // The online path stores the server's search_id here instead.
            CldSearchUtils.searchId = "0";
            
            mCurrentSearchType = SearchType.OFFLINE;
            // Re-read on the background thread because this may run from MyListener's fallback as
            // well as from searchNearby.
            pageNum = mPoiNearbySearchOption.pageNum;

            HPDefine.HPWPoint location = new HPDefine.HPWPoint();
            // Unlike the first-page check in searchNearby, location is dereferenced without a null
            // check here, so offline searches require the option to carry a location.
            location.x = (long) mPoiNearbySearchOption.location.longitude;
            location.y = (long) mPoiNearbySearchOption.location.latitude;
            
            // Resets the engine's previous results and mode before issuing the new nearby query.
            pPOISearchApi.cleanResult(6);
            pPOISearchApi.switchOnline(0);
            int radius;
            // These keywords use the dedicated searchNearbyDS call with no keyword; a radius of -1
            // means the 10000 default.
            if ("配货站".equals(mPoiNearbySearchOption.keyword)  || "配货".equals(mPoiNearbySearchOption.keyword) ) {
                radius = mPoiNearbySearchOption.radius != -1 ? mPoiNearbySearchOption.radius : 10000;
                pPOISearchApi.searchNearbyDS("", 0, location, radius);
            } else {
                // Keyword must be non-null here because it is trimmed; the four spellings of
                // port/dock collapse to one category name.
                String keywordTemp = mPoiNearbySearchOption.keyword.trim();
                if ("港口".equals(keywordTemp) || "码头".equals(keywordTemp) || "港口 码头".equals(keywordTemp) || "港口码头".equals(keywordTemp)) {
                    keywordTemp = "港口、码头";
                }
                
                // If no category matches, the first broad word found in the keyword is retried.
                // For example, "附近美食" contains "美食", so the lookup uses "美食". Because of the
                // order, "美食娱乐" also resolves to "美食".
                List<HPDefine.HPLongResult> longResults = CldSearchUtils.getCategoryIdList(keywordTemp);
                if(longResults.size() == 0 && !TextUtils.isEmpty(keywordTemp)) {
                    String temp = "";
                    if(keywordTemp.contains("美食")) {
                        temp = "美食";
                    } else if(keywordTemp.contains("酒店") || keywordTemp.contains("住宿")) {
                        temp = "酒店";
                    } else if(keywordTemp.contains("娱乐")) {
                        temp = "娱乐";
                    } else if(keywordTemp.contains("出行")) {
                        temp = "出行";
                    } else if(keywordTemp.contains("购物")) {
                        temp = "购物";
                    } else if(keywordTemp.contains("生活")) {
                        temp = "生活";
                    }
                    
                    if(!TextUtils.isEmpty(temp)) {
                        longResults = CldSearchUtils.getCategoryIdList(temp);
                    }
                }
                
                // Several categories are searched together through directSearchNearby with an
                // empty keyword; the count argument equals the list size.
                if (longResults.size() > 1) {
                    radius = mPoiNearbySearchOption.radius == -1 ? 10000 : mPoiNearbySearchOption.radius;
                    pPOISearchApi.directSearchNearby(longResults.toArray(new HPDefine.HPLongResult[longResults.size()]),
                            longResults.toArray().length, "", 0, location, radius);
                } else {
                    // With exactly one category whose id is positive, the search runs by category
                    // with an empty keyword. Otherwise it runs as free text on the keyword field,
                    // which is the option's raw keyword, not the trimmed or normalized
                    // keywordTemp.
                    HPPOISearchAPI.HPPSTypeInfo categoryId = null;
                    // 按分类搜索时不再传关键字
                    String searchKeyword = keyword;
                    if(longResults.size() == 1) {
                        if (longResults.get(0) != null && longResults.get(0).getData() > 0) {
                            categoryId = new HPPOISearchAPI.HPPSTypeInfo();
                            categoryId.ID = longResults.get(0).getData();
                            searchKeyword = "";
                        }
                    }
                    radius = mPoiNearbySearchOption.radius == -1 ? 10000 : mPoiNearbySearchOption.radius;
                    pPOISearchApi.searchNearby(categoryId, searchKeyword, 0, location, radius);
                }
            }
            }
        });
    }

    /**
     * 循环获取搜索结果
     * 
     * @param start
     * @param end
     */
    public synchronized void getLoadData(int start, int end) {
        // Runs synchronously on the caller's thread; from searchFinish that is whatever thread the
        // engine uses to deliver message 1034.
        HMISearchRunnable runnable = new HMISearchRunnable(start, end);
        runnable.run();
    }

    /**
     * 是否有更多
     */
    public boolean isHaveMore() {
        // Requires a non-null option. For example, with capacity 10 and totalCount 25, pageNum 2
        // gives 20 < 25, so there is more; pageNum 3 gives 30, so there is no more.
        int capacity = mPoiNearbySearchOption.pageCapacity;
        // 仅在总数大于0时才可能有更多
        return totalCount > 0  && pageNum * capacity < totalCount;
    }
    
    /**
     * 引擎搜索完成后的通知
     */
    public void searchFinish(int total, int downLoadNum) {
        setTotalCount(total);

        CldLog.p("周边搜索搜索结果已下载的总数  downLoadNum" + downLoadNum);
        CldLog.p("周边搜索搜索结果已下载的总数  end" + (downLoadNum - 1));

        int cap = mPoiNearbySearchOption.pageCapacity;

        // The page covers items [pageNum*cap, (pageNum+1)*cap). For example, pageNum 1 with cap 10
        // requests items 10 to 19, and HMISearchRunnable caps the end at totalCount.
        if(total > 0) {
            getLoadData(pageNum * cap, (pageNum + 1) * cap);
        } else {
            // 返回一个空的结果
            synchronized (searchResult){
                // The zero-result case clears the shared result and reports code 0 on the current
                // thread, without switching to the main thread.
                searchResult.clear();
            }
            if (poiSearchListner != null) {
                poiSearchListner.onGetPoiSearchResult(0, searchResult);
            }
        }
    }

    /**
     * 返回一个空的结果
     */
    private void returnNoData(final int error) {
        // Blocks until delivery on the main thread. A fresh result object is sent, so the shared
        // searchResult is left untouched.
        CldToolKit.runOnMainThreadSync(new Runnable() {
            @Override
            public void run() {
                if (poiSearchListner != null) {
                    CldSearchResult data = new CldSearchResult();
                    data.keyword = keyword;
                    data.pageNum = pageNum;
                    poiSearchListner.onGetPoiSearchResult(error, data);
                }
            }
        });
    }
    
    /**
     * 按照上一页再次搜索，重用上一次POI搜索选项 <br/>
     */
    public void previous(CldOnPoiSearchResultListener provider) {
        // Requires a stored option on page 1 or later; stepping back to page 0 makes searchNearby
        // treat the query as a fresh search and reset counters.
        if (mPoiNearbySearchOption == null) {
            throw new NullPointerException("please guarantee the field poiNearbySearchOption not be null");
        }

        if (mPoiNearbySearchOption.pageNum < 1) {
            throw new IllegalArgumentException("current page number is already 0 (the first page),please check");
        }
        // 页码减1
        mPoiNearbySearchOption.pageNum--;

        // 重置数据获取监听器
        setOnPoiSearchListner(provider);
        searchNearby(mPoiNearbySearchOption, 0, 0, false);
    }
    
    /**
     * 按照下一页再次搜索，重用上一次POI搜索选项 <br/>
     */
    public void next(CldOnPoiSearchResultListener provider) {
        // The option's page advances only if the last delivered page was marked as having data;
        // otherwise the same page is requested again.
        if (mPoiNearbySearchOption == null) {
            throw new NullPointerException("please guarantee the field poiNearbySearchOption not be null");
        }
        // 页码加1
        if(lastPageHasData) {
            mPoiNearbySearchOption.pageNum++;
        }
        isNextPage = true;
        // 重置数据获取监听器
        setOnPoiSearchListner(provider);
        searchNearby(mPoiNearbySearchOption);
    }

    /**
     * 返回分页容量
     */
    public int getPageCapacity() {
        if (mPoiNearbySearchOption == null) {
            throw new NullPointerException("please guarantee in CldPoiNearSearch the field poiNearbySearchOption not be null");
        }
        return mPoiNearbySearchOption.pageCapacity;
    }
    
    private class CldEngineMsgListener implements ICldEngineMsgListener{

        /**
         * Only message 1034 is claimed; all other engine messages are left to other listeners.
         */
        @Override
        public boolean isNeedHandle(int msgId) {
            // 1034: 周边搜索结果消息
            if (1034 == msgId) {
                return true;
            }
            return false;
        }

        @Override
        public void onMessageReceive(int msgId,  final int total, int downLoadNum) {
            if(msgId == 1034) {
                CldLog.p("周边搜索返回结果  total:" + total + ", download:" + downLoadNum);
                // The engine's total becomes totalCount, and loading of the current page's item
                // range starts from here.
                searchFinish(total, downLoadNum);
            }
        }
        
    }
    
    /**
     * 获取POI数据线程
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
            // The lock is held for the whole fill, so searchOffline's clear waits until this page
            // is built.
            synchronized (searchResult) {
                searchResult.clear();
                searchResult.isOnlineData = false;
                int tempEnd = end;
                CldLog.p("HMISearchRunnable  start" + start);
                CldLog.p("HMISearchRunnable  end" + end);
                // The end is clamped to the total. For example, start 20, end 30 and totalCount 25
                // read indices 20 to 24.
                if (totalCount < tempEnd)
                    tempEnd = totalCount;
                for (int i = start; i < tempEnd; i++) {         
                    HPPOISearchAPI.HPPOI hppoi = new HPPOISearchAPI.HPPOI();
                    HPPOISearchAPI.HPPOIDescription hppoiDescription = new HPPOISearchAPI.HPPOIDescription();
                    // Each index is fetched as summary, description and detail. Items with an
                    // empty name are skipped, so a page can hold fewer than the page capacity.
                    pPOISearchApi.getNARItem(i, 1, hppoi, hppoiDescription);
                    
                    HPPOISearchAPI.HPPOIDetail hppoiDetail = new HPPOISearchAPI.HPPOIDetail();
                    pPOISearchApi.getDetailData(null, i, hppoiDetail, null);
                    if (!TextUtils.isEmpty(hppoi.Name)) {
                        CldSearchSpec.CldPoiInfo convertHppoi2PoiInfo = CldBeanUtil.convertHppoi2PoiInfo(
                                sysEnv, hppoi, hppoiDescription, hppoiDetail,false, mPoiNearbySearchOption.location);
                        searchResult.pois.add(convertHppoi2PoiInfo);
                    }
                }
                if (mPoiNearbySearchOption != null) {
                    searchResult.setCurrentPageNum(mPoiNearbySearchOption.pageNum);
                    searchResult.setCurrentPageCapacity(mPoiNearbySearchOption.pageCapacity);
                }
                //周边搜索时,搜巴士数据,如果有也添加数据,但不添加页数
                if(searchResult.pois.size() > 0 || searchResult.busLineResult != null && searchResult.busLineResult.buslines != null 
                        && searchResult.busLineResult.buslines.size() > 0) {
                    pageNum++;
                }
                
                searchResult.totalCount = totalCount;
                searchResult.count = searchResult.pois.size();
                // Set regardless of how many POIs were added, so the next call to next() will
                // advance the option's page.
                lastPageHasData = true;
            }
            // Delivery is queued to the main thread; the keyword is set there, outside the result
            // lock.
            CldToolKit.runOnMainThreadAsync(new Runnable() {

                @Override
                public void run() {
                    if (poiSearchListner != null) {
                        searchResult.keyword = keyword;
                        poiSearchListner.onGetPoiSearchResult(0, searchResult);
                    }
                }
            });
            CldLog.p("HMISearchRunnable  搜索结束");

        }
    }
    
    /**
     * Receives online API results. On success it adopts them as the shared result; on failure it
     * decides whether to fall back to offline.
     */
    private class MyListener implements CldOnPoiSearchResultListener {

        @Override
        public void onGetPoiSearchResult(int error, CldSearchResult data) {
            if (error == 0 && data != null) {
                if(data instanceof CldSearchResult) {
                    searchResult = data;
                    searchResult.isOnlineData = true;
                    // For online data, the result's count is used as the overall total that drives
                    // isHaveMore.
                    totalCount = searchResult.count;
                    CldSearchUtils.searchId = searchResult.search_id;
                    if(searchResult.pois != null && searchResult.pois.size() > 0) {
                        // Points at the page after the one requested; for example, a request for
                        // page 0 leaves pageNum at 1.
                        pageNum = mPoiNearbySearchOption.pageNum + 1;
                        lastPageHasData = true;
                    } else {
                        lastPageHasData = false;
                    }
                    searchResult.pageNum = pageNum;
                    // Distances are recomputed only for sub-POIs of plain search results, using
                    // int-truncated coordinates; top-level POIs are left as returned.
                    if (searchResult.resultType == ProtSearch.SearchResultType.RESULT_SEARCH) {
                        // 如果是附近查询需要计算距离
                        if (searchResult.pois != null && searchResult.pois.size() > 0 && mPoiNearbySearchOption != null && mPoiNearbySearchOption.location != null) {
                            for (CldSearchSpec.CldPoiInfo poiInfo : searchResult.pois) {
                                if (poiInfo != null) {
                                    if (poiInfo.subPois != null && poiInfo.subPois.pois != null) {
                                        for (CldSearchSpec.CldPoiInfo subpoiInfo : poiInfo.subPois.pois) {
                                            if (subpoiInfo != null) {
                                                if (subpoiInfo.location != null) {
                                                    subpoiInfo.distance = (int) CldSearchUtils.getDistances((int) subpoiInfo.location.longitude, (int) subpoiInfo.location.latitude, (int) mPoiNearbySearchOption.location.longitude,
                                                            (int) mPoiNearbySearchOption.location.latitude);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    searchResult.keyword = keyword;
                    searchResult.pageNum = pageNum;
                    if (poiSearchListner != null) {
                        poiSearchListner.onGetPoiSearchResult(error, searchResult);
                    }
                }else if(poiSearchListner != null) {
                    CldSearchResult tempDataSearchResult = new CldSearchResult();
                    tempDataSearchResult.keyword = keyword;
                    searchResult.pageNum = pageNum;
                    poiSearchListner.onGetPoiSearchResult(-1, null);
                }
            } else {
                // Falls back to offline only under ONLINE_TO_OFFLINE, on the first page, with no
                // filter menu, and when an offline map covers a known location. Otherwise the
                // listener gets an empty result with the online error code.
                if (mPoiNearbySearchOption.searchPattern == SearchPattern.SEARCH_ONLINE_TO_OFFLINE && pageNum == 0 && !selectedFilterMenu) {
                    HPDefine.HPWPoint location = null;
                    if (mPoiNearbySearchOption.location != null) {
                        location = new HPDefine.HPWPoint();
                        location.x = (long) mPoiNearbySearchOption.location.longitude;
                        location.y = (long) mPoiNearbySearchOption.location.latitude;
                    }
                    // 在线搜索没数据先去看是否有离线地图，再决定是否去离线搜索
                    if(location != null && CldMapMgrUtil.isOfflineMapExist(location, null)){
                        searchOffline();
                    } else {
                        returnNoData(error);
                    }
                } else {
                    returnNoData(error);
                }
            }
        }
    }
    
    private AbsPoiNearSearchPlugins searchPlugins = null;
    /**
     * Setting null later leaves pluginListenrer in place; the plugin path is skipped anyway
     * because searchPlugins is checked for null.
     */
    public void setSearchPlugin(AbsPoiNearSearchPlugins plugins) {
        searchPlugins = plugins;
        if(searchPlugins != null && pluginListenrer == null) {
            pluginListenrer = new AbsPoiNearSearchPlugins.IPoiNearSearchListener() {
                @Override
                public void onGetPois(int error, List<CldSearchSpec.CldPoiInfo> poiList, int totalCount) {
                    // Any plugin error or empty list is delivered as an empty result with code 0.
                    // On success pageNum advances from the value searchNearby set, and the outer
                    // totalCount is assigned because the parameter shadows it.
                    if(error == 0 && poiList != null && poiList.size() > 0) {
                        searchResult.clear();
                        searchResult.pois.addAll(poiList);
                        pageNum = pageNum + 1;
                        searchResult.pageNum = pageNum;
                        CldPoiNearSearch.this.totalCount = totalCount;
                        lastPageHasData = true;
                        searchResult.totalCount = totalCount;
                        // Throws if destroy has nulled the option.
                        searchResult.pageCapacity = getPageCapacity();
                        CldToolKit.runOnMainThreadSync(new Runnable() {
                            @Override
                            public void run() {
                                if (poiSearchListner != null) {
                                    poiSearchListner.onGetPoiSearchResult(0, searchResult);
                                }
                            }
                        });
                    } else {
                        returnNoData(0);
                    }
                }
            };
        }
    }
    
    /**
     * This flag alone does nothing; a plugin must also be set with setSearchPlugin.
     */
    public void setEnableSearchPlugin(boolean enable) {
        enablePlugin = enable;
    }
}
