/*
 * Runs POI searches through a single shared wrapper around a map-SDK search object and adds a page
 * cache, offset-based follow-up requests and a 20-second timeout. Each search method calls init,
 * then getOption (records page and keyword, sets the server data flag, resets the cache on page 0,
 * settles page capacity), then getCacheData, which either answers the page from cachePois or sets
 * start and count for an offset request. SDK results reach MyOnPoiSearchResultListener, which
 * posts them to MultiCallBackHandler. The handler appends them to cachePois and calls getData,
 * which notifies the caller's listener once both finished flags are set or the timeout message
 * forces them. All of this state lives in instance fields shared by the methods.
 */
package com.belbetra.cm.ui.search.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiDetailOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.poi.AbsSearchOption;
import com.belbetra.nv.api.hotword.CldHotWordUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 同时搜索导航本地库及百度数据
 */
public class CldPoiSearch {

    /**
     * Created lazily in init; setTimeOut and both getCacheData overloads use it, so a search
     * method must have run init before those are reached.
     */
    private MultiCallBackHandler backHandler;

    /**
     * Created on the first getInstance call and then reused.
     */
    private static CldPoiSearch mCldPoiSearch = null;

    // 百度回调消息ID
    public static final int MESSAGE_ID_SCHFINISHED_BD = 5;

    // 导航回调消息ID
    public static final int MESSAGE_ID_SCHFINISHED_CLD = 4;

    /**
     * Also the divisor for the follow-up page number in getCacheData: with a page capacity of 10,
     * a partial-page request is sent as page 50 / 10 = 5.
     */
    public static final int PAGE_CAPACITY_BD = 50;

    public static final int PAGE_CAPACITY_CLD = 50;

    /**
     * Caller's listener; getData, the cache path of getCacheData and the handler all deliver final
     * results to it.
     */
    private CldOnPoiSearchResultListener poiSearchListner = null;

    /**
     * Internal listener, registered with poiSearch only once, by the first init.
     */
    private MyOnPoiSearchResultListener poiSearchListnerBase = null;

    /**
     * getData waits for both this flag and isCldSearchFinished; the search methods set it right
     * after sending the request, so in practice only the SDK result or the timeout completes a
     * round.
     */
    private boolean isBdSearchFinished = false;

    private boolean isCldSearchFinished = false;

    /**
     * Results accumulated across pages, in request order; getOption clears it whenever page 0 is
     * requested.
     */
    private List<CldPoiInfo> cachePois = new ArrayList<CldPoiInfo>();

    /**
     * Last SDK result, or an empty one created on demand; it is the object handed to the caller,
     * with its pois replaced by the requested page.
     */
    private CldSearchResult poiResult = null;

    /**
     * Stays -1 until the first page-0 request sets it from the option.
     */
    private int pageCapacity = -1;

    // 百度搜索缓存开关
    private boolean addResult2Cache = false;

    /**
     * Error code of the last SDK callback, passed through to the caller unchanged.
     */
    private int mErrorCode = 0;

    // 当前页数
    private int pageNum = 0;

    /**
     * Rounded page count of the cache: 25 items at capacity 10 give 2.5 + 0.5 = 3.
     */
    private int maxCachePage = 0;

    /**
     * Number of results the SDK returned for page 0, used by getData to correct the total.
     */
    private int dataCountCld = 0;

    /**
     * Incremented on each SDK result and on each whole-page cache miss, and reset on page 0; once
     * it exceeds 2, the handler passes results straight to the caller and no longer caches them.
     */
    private int tagRequestTime = 0;

    /**
     * Set false when page 0 already returned at least the total count, so getCacheData then
     * answers from the cache even when it is short.
     */
    private boolean hasMoreData = true;

    // 第一页数据数量
    private int firstPageCount = 0;

    // 是否按偏移量请求
    private boolean isOffsetEnable = false;

    /**
     * Offset and count for the next offset-based request, set by getCacheData(AbsSearchOption).
     */
    private int start = 0;

    private int count = 0;

    private com.belbetra.mapapi.search.poi.CldPoiSearch poiSearch = com.belbetra.mapapi.search.poi.CldPoiSearch.newInstance();
    private String keyword;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static CldPoiSearch getInstance() {
        if (mCldPoiSearch == null) {
            mCldPoiSearch = new CldPoiSearch();
        }
        return mCldPoiSearch;
    }
    public CldPoiSmartSearchOption getPoiBoundSearchOption() {
        return poiSearch.getPoiSmartSearchOption();
    }
    public CldPoiCitySearchOption getPoiCitySearchOption() {
        return poiSearch.getPoiCitySearchOption();
    }
    public CldSearchResult getSearchResult() {
        return poiSearch.getSearchResult();
    }
    public void setPoiSearchListner(CldOnPoiSearchResultListener poiSearchListner) {
        this.poiSearchListner = poiSearchListner;
    }

    public void setPoiDetailSearchListner(CldOnPoiDetailSearchResultListener listner) {
        poiSearch.setOnPoiDetailSearchListner(listner);
    }
    
    public void searchPOIDetail(CldPoiDetailOption poiDetailOptioin){
    	poiSearch.searchPOIDetail(poiDetailOptioin);
    }
    
    public CldPoiSearchOption getPoiSearchOption() {
        return poiSearch.getPoiSearchOption();
    }

    public int getPageNum() {
        return pageNum;
    }

    /**
     * Prefers the stored result, whose total getData may have rewritten after page 0.
     */
    public int getTotalCount() {
        if (poiResult == null) {
            return poiSearch.getTotalCount();
        } else {
            return poiResult.getTotalPoiNum();
        }
    }

    /**
     * Gives preferredIndex + 1, so after init resets the index to -1 it returns 0; returns -1 when
     * no result is stored.
     */
    public int getPreferredCount() {
        if(poiResult != null){
            return poiResult.preferredIndex + 1;
        }
        return -1;
    }

    public SearchType getCurrentSearchType() {
        return poiSearch.getCurrentSearchType();
    }
    public int getPageCapacity() {
        return pageCapacity;
    }
    
    /**
     * 获取搜索第一页数据
     */
    public List<CldPoiInfo> getFirstPagePoiListCach() {
        // Returns the live list, so callers see later changes made by setFirstPagePoiListCach.
        return lstOfFistPageListCach;
    }
    /**
     * 设置搜索第一页数据
     * @param listPoiInfo
     */
    public void setFirstPagePoiListCach(List<Object> listPoiInfo) {
        CldLog.d("ols_search", "setFirstPagePoiListCach");
        // Clears the old contents first, so null or empty input leaves the list empty.
        if (lstOfFistPageListCach != null) {
            lstOfFistPageListCach.clear();
        }
        if (listPoiInfo != null && listPoiInfo.size() > 0) {
            for (int i = 0; i < listPoiInfo.size(); i++) {
                Object o = listPoiInfo.get(i);
                // Keeps only non-null CldPoiInfo elements and skips any other objects.
                if (o != null && o instanceof CldPoiInfo) {
                    lstOfFistPageListCach.add((CldPoiInfo) o);
                }
            }
        }
    }
    
    /**
     * 获取指定页的POI列表，未使用缓存时返回当前搜索结果
     */
    public List<CldPoiInfo> getPoiList(int pageNum) {
        int isCache = 0;
        // Negative pages are treated as page 0.
        if (pageNum < 0) {
            pageNum = 0;
        }
        int pageCapacity = this.pageCapacity;
        int page = pageNum;
        int start = pageCapacity * page;
        int end = pageCapacity * (page + 1);
        if (cachePois == null) {
            return new ArrayList<CldPoiInfo>();
        } else {
            int cacheCount = cachePois.size();
            // isBdSwitchOpen is checked first, so the divisions by pageCapacity are skipped when
            // it returns false. Otherwise the page must lie inside the cache: with capacity 10, a
            // cache of 25 allows pages 0 to 2, while a cache of 20 allows only pages 0 and 1.
            if (isBdSwitchOpen()
                    && pageNum <= cacheCount / pageCapacity
                    && cacheCount > 0
                    && (cacheCount % pageCapacity == 0 ? pageNum < cacheCount
                            / pageCapacity : pageNum <= cacheCount / pageCapacity)) {
                isCache = 1;
            } else {
                isCache = 0;
            }
            if (isCache == 0) {
                // Outside the cache, the SDK's current result list is returned.
                return poiSearch.getSearchResult().pois;
            } else {
                List<CldPoiInfo> pois = new ArrayList<CldPoiInfo>();
                // Copies at most one page and stops at the cache end: page 2 of a 25-item cache at
                // capacity 10 yields items 20 to 24.
                while (start < end && start < cacheCount) {
                    pois.add(cachePois.get(start));
                    start = start + 1;
                }
                return pois;
            }
        }
    }
    
    /**
     * 判断百度开关是否打开
     * @return
     */
    public boolean isBdSwitchOpen() {
        // Returns a constant false; getPoiList and getOption branch on it.
        return false;
    }

    /**
     * 判断关键字是否可用百度搜索
     */
    private boolean isBdSearchEanble(String keyword) {
        // False for an empty keyword, for a few fixed keywords, and for any keyword that contains
        // a fixed phrase.
        return !TextUtils.isEmpty(keyword) && !keyword.equals("\u9ebb\u8fa3\u5c0f\u9f99\u867e")
                && !"\u5c0f\u9f99\u867e".equals(keyword) && !"\u6211\u7684\u4f4d\u7f6e".equals(keyword)
                && !"\u56de\u5bb6".equals(keyword) && !"\u53bb\u516c\u53f8".equals(keyword)
                && keyword.indexOf("\u5bfc\u822a\u5230") < 0;
    }
    
    /**
     * 根据边界或者城市搜索
     * @param option 搜索条件
     */
    public void search(CldPoiSearchOption option) {
        // 初始化
        init();
        // For a null option, getOption reports -1 to the listener and returns null; getCacheData
        // then returns true, so the method stops.
        AbsSearchOption finalOption = getOption(option);
        boolean isReturnCache = getCacheData(finalOption);
        if (isReturnCache) {
            return;
        }

        // Arms the timeout before the request, so a lost SDK callback still ends the round.
        setTimeOut();

        // start and count come from getCacheData; they continue past the items already received.
        if (isOffsetEnable) {
            // An empty city selects the bound search; otherwise the city search runs, with the
            // option converted to the matching type.
            if (TextUtils.isEmpty(option.city)) {
                poiSearch.searchInCityByBound(new CldPoiSmartSearchOption(option), start, count);
            } else {
                poiSearch.searchInCity(new CldPoiCitySearchOption(option), start, count);
            }

        } else {
            if (TextUtils.isEmpty(option.city)) {
                poiSearch.searchInCityByBound(new CldPoiSmartSearchOption(option));
            } else {
                poiSearch.searchInCity(new CldPoiCitySearchOption(option));
            }

        }
        // Marks that side done at once, leaving only the SDK result or the timeout before getData
        // reports.
        isBdSearchFinished = true;
    }
    
    /**
     * 只查询POI数据
     */
    public void searchJustPOI(CldPoiCitySearchOption option) {
        // 初始化
        init();
        AbsSearchOption finalOption = getOption(option);
        // Same cache and timeout sequence as search, but only the POI query is sent.
        boolean isReturnCache = getCacheData(finalOption);
        if (isReturnCache) {
            return;
        }
        setTimeOut();

        if (isOffsetEnable) {
            poiSearch.searchJustPOI(option, start, count);

        } else {
            poiSearch.searchJustPOI(option);
        }
        isBdSearchFinished = true;
    }
    
    /**
     * 根据城市搜索
     */
    public void searchInCity(CldPoiCitySearchOption option) {
        // 初始化
        init();
        AbsSearchOption finalOption = getOption(option);
        // Same sequence as search, always as a city search.
        boolean isReturnCache = getCacheData(finalOption);
        if (isReturnCache) {
            return;
        }

        setTimeOut();

        if (isOffsetEnable) {
            poiSearch.searchInCity(option, start, count);

        } else {
            poiSearch.searchInCity(option);
        }
        isBdSearchFinished = true;
    }
    
    /**
     * 根据范围边界搜索
     * @param option 搜索条件
     */
    public void searchInBound(CldPoiSmartSearchOption option) {
        // 初始化
        init();
        AbsSearchOption finalOption = getOption(option);
        // Same sequence as search, always as a bound search.
        boolean isReturnCache = getCacheData(finalOption);
        if (isReturnCache) {
            return;
        }

        setTimeOut();

        if (isOffsetEnable) {
            poiSearch.searchInCityByBound(option, start, count);
        } else {
            poiSearch.searchInCityByBound(option);
        }
        isBdSearchFinished = true;
    }

    public void getDetail(CldPoiDetailOption detailOption) {
        // Same call as searchPOIDetail; results go to the listener set through
        // setPoiDetailSearchListner.
        poiSearch.searchPOIDetail(detailOption);
    }

    private void setTimeOut() {
        // Drops any pending timeout, so only one is armed and it is measured from the latest
        // request.
        backHandler.removeMessages(TIME_OUT_ID);

        Message message = backHandler.obtainMessage();
        message.what = TIME_OUT_ID;
        backHandler.sendMessageDelayed(message, TIME_OUT);
    }

    /**
     * 输入参数
     * 
     * @param option
     *            搜索条件
     * @return 调整后的搜索条件
     */
    private AbsSearchOption getOption(AbsSearchOption option) {
        AbsSearchOption bdOption = option;
        if (option == null) {
            // A null option is reported as error -1 with an empty result, and the caller's search
            // method returns early.
            if (poiSearchListner != null) {
                poiSearchListner.onGetPoiSearchResult(-1, new CldSearchResult());
            }
            return option;
        }
        pageNum = option.pageNum;
        keyword = option.keyword;

        // Server switch 1018: values 0 and 2 turn the data flag off, and any other value turns it
        // on.
        int svrSwitch = CldKConfigAPI.getInstance().getSvrSwitch(1018);

        if (svrSwitch == 0 || svrSwitch == 2) {
            CldKConfigAPI.getInstance().setUseBaiduData(false);
        } else {
            CldKConfigAPI.getInstance().setUseBaiduData(true);
        }
        // 请求第一页，重置百度cache数据
        if (option.pageNum == 0) {
            cachePois.clear();
            firstPageCount = 0;
            // The first page-0 request sets the capacity; later ones change it only when the
            // option's capacity is not 50, so a stored 10 survives a page-0 option of 50.
            if (this.pageCapacity == -1) {
                pageCapacity = option.pageCapacity;
            } else if (option.pageCapacity != PAGE_CAPACITY_BD) {
                pageCapacity = option.pageCapacity;
            }
            if (isBdSwitchOpen()) {
                option.pageCapacity = PAGE_CAPACITY_BD;
            }

            maxCachePage = 0;

            tagRequestTime = 0;
        } else {
            // For later pages the option is forced to the stored capacity, keeping page offsets
            // consistent; the option's capacity is adopted only when none is stored or the two
            // already match.
            if (pageCapacity > 0 && option.pageCapacity != this.pageCapacity) {
                option.pageCapacity = this.pageCapacity;

            } else {
                this.pageCapacity = option.pageCapacity;
            }

        }

        // Returns the same object, possibly with its page capacity changed.
        return bdOption;
    }

    public void setTagRequestTime(int tagRequestTime) {
        this.tagRequestTime = tagRequestTime;
    }

    /**
     * 获取缓冲数据
     * 
     * @param option
     *            搜索条件
     * @return 是否已由缓存返回，无需请求
     */
    private boolean getCacheData(AbsSearchOption option) {
        if (option == null) {
            // True tells the caller to stop, because getOption has already reported the null
            // option.
            return true;
        } else {
            
            boolean isReturnCache = false;
            // Clears the offset state, so a request without a cache plan goes out as a plain page
            // request.
            isOffsetEnable = false;
            start = 0;
            count = 0;

            // Page 0 without forcing always gives -1, so page 0 always goes to the SDK.
            int cacheResult = getCacheData(option.pageNum, false);

            // 0 means the whole page is cached; the caller has been notified if a listener is set.
            if (cacheResult == 0) {
                isReturnCache = true;
            } else {
                isReturnCache = false;
                pageNum = option.pageNum;
                addResult2Cache = false;
                // A shortfall of a whole page means the cache ends exactly where the page starts,
                // so it counts as a miss.
                if (cacheResult == pageCapacity) {// 没找到
                    cacheResult = -1;
                    tagRequestTime++;
                }
                // Partial page: only the missing items are requested, from firstPageCount.
                // Example: capacity 10, page 2, cache 25 gives 30 - 25 = 5, so start =
                // firstPageCount and count = 5, and getData later reads page 2 back from the
                // cache.
                if (cacheResult > 0) {
                    option.pageCapacity = pageCapacity;
                    option.pageNum = PAGE_CAPACITY_BD / pageCapacity;
                    addResult2Cache = true;
                    isOffsetEnable = true;
                    int capacity = cacheResult;
                    start = firstPageCount;
                    count = capacity;
                } else {
                    // Miss: skip the pages not cached. Capacity 10, cache 20, page 3,
                    // firstPageCount 20 gives start 20 + (3 - 2) * 10 = 30 and count 10.
                    isOffsetEnable = true;
                    int currPage = option.pageNum;
                    int pageCount = cachePois.size() / pageCapacity;
                    start = firstPageCount + (currPage - pageCount) * pageCapacity;
                    count = pageCapacity;
                }
                // Page-0 results always go into the cache.
                if (option.pageNum == 0) {
                    addResult2Cache = true;
                }
            }
            return isReturnCache;
        }
    }

    /**
     * 初始化,包括监听器，数据重置等
     */
    private void init() {
        // Resets the per-round flags and count; the listener and handler are created only once,
        // and the handler binds to the Looper of the thread that makes the first call.
        isBdSearchFinished = false;
        isCldSearchFinished = false;
        dataCountCld = 0;
        if (poiSearchListnerBase == null) {
            poiSearchListnerBase = new MyOnPoiSearchResultListener();
            poiSearch.setOnPoiSearchListner(poiSearchListnerBase);
        }
        if (poiResult != null) {
            poiResult.preferredIndex = -1;
        }
        if (backHandler == null) {
            backHandler = new MultiCallBackHandler();
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Runs only after both sides are done, either by completion or by timeout.
        if (isCldSearchFinished && isBdSearchFinished) {
            backHandler.removeMessages(TIME_OUT_ID);
            // 修正最大页
            if (pageNum == 0) {
                // Total correction happens only on page 0: a reported total of 100 with
                // dataCountCld 10 and 10 cached becomes 100 - 10 + 10 = 100; a non-positive total
                // becomes the cache size.
                maxCachePage = (int) (cachePois.size() * 1.0f / pageCapacity + 0.5);
                if (poiResult != null) {
                    int totalCount = poiResult.getTotalPoiNum();
                    if (totalCount > 0) {
                        poiResult.setTotalPoiNum(totalCount - dataCountCld + cachePois.size());
                    } else {
                        poiResult.setTotalPoiNum(cachePois.size());
                    }
                }
            }
            if (poiSearchListner != null) {
                // Results that were not cached go through unchanged; cached ones are read back
                // with forcing, so a short last page is still returned.
                if (!addResult2Cache) {
                    poiSearchListner.onGetPoiSearchResult(mErrorCode, poiResult);
                } else {
                    getCacheData(pageNum, true);// 从缓存读取并回调调用者
                }
            }
        }
    }

    /**
     * 从缓存中读取数据
     * 
     * @param pageNum
     *            页码
     * @param isForceGet
     *            是否强制读取
     * @return -1：没找到，0：缓存够，>0：缓存中还缺少的数据条数
     */
    private int getCacheData(int pageNum, boolean isForceGet) {
        // Page 0 is read from the cache only when forced; other pages always qualify.
        if (pageNum > 0 || (isForceGet && pageNum == 0)) {
            int start = pageCapacity * pageNum;
            int end = pageCapacity * (pageNum + 1);
            if (cachePois == null) {
                return -1;
            } else {
                int cacheTotalCount = cachePois.size();
                if (poiResult == null) {
                    poiResult = new CldSearchResult();
                }
                // 正常返回
                if (cacheTotalCount >= end || (isForceGet && cacheTotalCount >= start && cacheTotalCount < end) || !hasMoreData) {
                    int startPos = start;
                    List<CldPoiInfo> pois = new ArrayList<CldPoiInfo>();
                    while (startPos < end && startPos < cacheTotalCount) {
                        pois.add(cachePois.get(startPos));
                        startPos++;
                    }
                    poiResult.pois.clear();
                    poiResult.pois.addAll(pois);
                    if (poiSearchListner != null) {
                        if (pois.size() > 0) {
                            // Advances the page only when items were returned.
                            this.pageNum = pageNum + 1;
                        }

                        poiSearchListner.onGetPoiSearchResult(mErrorCode, poiResult);
                        backHandler.removeMessages(TIME_OUT_ID);
                        // Returns 0 here only when a listener is set; without one, the range
                        // checks below decide.
                        return 0;
                    }
                }
                // 如果缓存够多，不需要重新读取
                if (cacheTotalCount >= end) {
                    return 0;
                    // 在缓存范围内
                } else if (cacheTotalCount >= start && cacheTotalCount < end) {
                    // Number of items still missing: page 1 at capacity 10 with 15 cached gives 20
                    // - 15 = 5.
                    return end - cacheTotalCount;
                    // 没有在缓存范围内
                } else {
                    return -1;
                }

            }
        } else {
            return -1;
        }
    }

    private class MyOnPoiSearchResultListener implements CldOnPoiSearchResultListener {
        @Override
        public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
            // Counts the result and posts its POIs to the handler, so caching and callbacks run on
            // the handler's thread.
            tagRequestTime++;
            mErrorCode = errorCode;
            Message message = backHandler.obtainMessage();
            message.what = MESSAGE_ID_SCHFINISHED_CLD;
            message.obj = result.pois;
            message.sendToTarget();
            poiResult = result;
        }
    }

    private class MultiCallBackHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MESSAGE_ID_SCHFINISHED_CLD: {

                    // A null list is treated as empty, so the counts below stay valid.
                    List<CldPoiInfo> cldpois = (List<CldPoiInfo>) message.obj;
                    if (cldpois == null) {
                        cldpois = new ArrayList<CldPoiInfo>();
                    }

                    if (poiResult == null) {
                        poiResult = new CldSearchResult();
                    }

                    // Page 0 returning at least the total means nothing more exists; getTotalCount
                    // reads poiResult here, which the SDK listener has already replaced.
                    if (pageNum == 0 && cldpois.size() > 0 && cldpois.size() >= getTotalCount()) {
                        hasMoreData = false;
                    } else {
                        hasMoreData = true;
                    }
                    isCldSearchFinished = true;
                    List<CldPoiInfo> pois = new ArrayList<CldPoiInfo>();
                    pois.addAll(cldpois);
                    // After more than two requests, the result goes straight to the caller and the
                    // cache is left alone.
                    if (tagRequestTime > 2) {
                        if (poiSearchListner != null) {
                            if (poiResult != null) {
                                poiResult.pois.clear();
                                poiResult.pois.addAll(pois);
                            }
                            pageNum = pageNum + 1;

                            poiSearchListner.onGetPoiSearchResult(mErrorCode, poiResult);
                            backHandler.removeMessages(TIME_OUT_ID);
                        }
                    } else {
                        // firstPageCount grows by each cached batch, so later offset requests
                        // start after them.
                        firstPageCount += pois.size();
                        poiSearch.setPageNum(pageNum);
                        // Stores results only when getCacheData planned caching and the SDK
                        // returned a list.
                        if (addResult2Cache && message.obj != null) {
                            if (pageNum == 0) {
                                dataCountCld = pois.size();
                            }
                            if (poiResult != null) {
                                CldSearchResult bdResult = poiSearch.getSearchResult();
                                // A result type other than a plain search result empties the cache
                                // and marks the other side done.
                                if (poiResult.resultType != ProtSearch.SearchResultType.RESULT_SEARCH) {
                                    cachePois.clear();
                                    isBdSearchFinished = true;
                                }
                                CldLog.v("CLDLOG", "preferred count:" + getPreferredCount());
                                // On page 0, a filter menu or a preferred count from 1 to 9 also
                                // empties the cache before the new results are added.
                                if (bdResult != null
                                        && (bdResult.hasFilterMenu() || (getPreferredCount() > 0 && getPreferredCount() < 10))) {
                                    if (pageNum == 0) {
                                        CldLog.v("CLDLOG", "delete bd search data");
                                        cachePois.clear();
                                        isBdSearchFinished = true;
                                    }

                                }

                            }
                            // 搜索到后做为缓存备用
                            if (pageNum == 0) {
                                // Results are appended on every page.
                                cachePois.addAll(pois);
                            } else {
                                cachePois.addAll(pois);
                            }
                        }

                        getData();
                    }
                    break;
                }
                case MESSAGE_ID_SCHFINISHED_BD: {
                    // Ignored when that side is already done, which the search methods always set.
                    if (isBdSearchFinished) {
                        return;
                    }
                    isBdSearchFinished = true;
                    if (addResult2Cache) {
                        Object bdpois = message.obj;
                    }
                    getData();
                    break;
                }
                case TIME_OUT_ID: {
                    // Timeout forces both flags, so getData reports whatever has arrived.
                    isCldSearchFinished = true;
                    isBdSearchFinished = true;
                    getData();
                    break;
                }
            }
        }
    }

    public static final int MESSAGE_ID_TIMEOUT = 3;

    private static final int TIME_OUT = 20000;

    private static final int TIME_OUT_ID = MESSAGE_ID_TIMEOUT;

    /**
     * Parent district ID from the previous updateHotWord call.
     */
    private static int cityID;

    /**
     * Backing list for the first-page getter and setter.
     */
    List<CldPoiInfo> lstOfFistPageListCach = new ArrayList<CldPoiInfo>();
    
    public static void updateHotWord() {
        // Only project type 1 updates hot words.
        if (CldNvBaseEnv.getProjectType() != 1) {
            return;
        }
        HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
        HPPOISearchAPI.HPPSDistrictInfo info = new HPPOISearchAPI.HPPSDistrictInfo();
        hpSysEnv.getPOISearchAPI().getDistrictInfo(CldLocator.getLocationDistrictID(), info, null);
        int parentID = (int) info.ParentID;
        // Requests four category hot words around the map centre only when the parent district
        // changed since the last call.
        if (cityID != parentID) {
            CldKSearchAPI.CldOlsHotQueryParam hotQueryParam = new CldKSearchAPI.CldOlsHotQueryParam();
            HPDefine.HPWPoint mapCenter = CldMapApi.getNMapCenter();
            if (mapCenter != null) {
                ProtCommon.GeoPoint location = new ProtCommon.GeoPoint();
                location.x = (int) mapCenter.x;
                location.y = (int) mapCenter.y;
                hotQueryParam.point = location;
                hotQueryParam.count = 4;
                hotQueryParam.isCategory = true;
                CldHotWordUtil.updateHotWord(hotQueryParam);

            }
        }
        // Stored even when the map centre was null, so a later call in the same parent district
        // sends no request.
        cityID = parentID;

    }

}
