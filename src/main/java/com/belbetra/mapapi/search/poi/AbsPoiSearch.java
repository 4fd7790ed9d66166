/*
 * Runs POI keyword searches and hands each outcome to a subclass through setPoiData. A keyword
 * that SearchUtils.isKcode accepts is resolved with a single kcode lookup. Any other keyword goes
 * online as a city, bounding-box or smart search, unless the subclass reports offline mode. Online
 * searches can send a main Cld request and a TX request at once. Their results come back through a
 * main-looper Handler, fixData merges them into cachePois, and getCacheData cuts the requested
 * page out of that cache. Paging state and the cache last between calls, so a later page requests
 * only the items the cache lacks.
 */
package com.belbetra.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.SearchUtils;
import com.belbetra.mapapi.search.app.api.CldPluginsManager;
import com.belbetra.mapapi.search.app.api.CldPoiDetailOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchGeo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.CldKSearchAPI.CldOlsSearchParam;
import com.belbetra.ols.module.search.CldKSearchAPI.ICldSearchResultListener;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtCommon.GeoPoint;
import com.belbetra.ols.module.search.parse.ProtCommon.KVPair;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchResult;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.ols.module.search.parse.ProtSpec.PoiSpec;
import com.belbetra.ols.module.search.tx.CldKTXSearchAPI;
import com.belbetra.utils.CldTask;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsPoiSearch {

    /**
     * Shared result that getCacheData fills and returnData reports. searchOnline also locks on it,
     * and destroy sets it to null, which makes a late kcode callback return early.
     */
    private ProtSearch.SearchResult searchResult = null;
    protected String keyword = "";
    protected CldPoiSearchOption mPoiSearchOption = null;
    private PoiCitySearchOption mCitySearchOption = null;
    private PoiBoundSearchOption mBoundSearchOption = null;
    /**
     * Zero-based page index, copied from the option on every search. getParamFromOption multiplies
     * it by the page size to get the request offset.
     */
    private int pageNum = 0;
    private int totalCount = 0;
    private ProtSearch.DetailLevel mDetailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
    private boolean isOffsetEnable = false;
    private int start = 0;
    private int count = 0;
    protected boolean mIsRange = false;
    private ICldSearchResultListener listener;
    private ICldSearchResultListener listenerTX;
    private boolean isTXSearchOpen = false;
    /**
     * Merged POIs across pages from the main and TX searches. Pages are read from it in blocks of
     * pageCapacity, and it is emptied only by init or by a merge in fixData.
     */
    private List<PoiSpec> cachePois = new ArrayList<PoiSpec>();
    /**
     * Number of main-search items already requested while the TX search is on. The next request
     * for a missing page starts at this offset, and the offset grows by the count of each such
     * request.
     */
    private int cldFirstPageDataSize = 10;
    private boolean isTXSearchFinished = false;
    private boolean isCldSearchFinished = false;
    /**
     * Stays -1 until doSearch copies the option's pageCapacity. getCacheData computes page bounds
     * from it.
     */
    private int pageCapacity = -1;
    private static final int MESSAGE_ID_TIMEOUT = 103;
    private static final int TIME_OUT = 20000;
    private static final int MESSAGE_ID_SCHFINISHED_CLD = 104;// CLD DATA
    private static final int MESSAGE_ID_SCHFINISHED_TX = 105;// TX DATA
    /**
     * Error code of the last main-search result. TX results never set it, and it is what
     * setPoiData receives for online results.
     */
    private int errorCode = 0;
    private static final int TYPE_CITY = 1;
    private static final int TYPE_CITY_SMART = 2;
    private static final int TYPE_BOUND = 3;
    /**
     * When true, a request for page 0 clears the cache and paging state. When false, page 0 may be
     * served from the existing cache.
     */
    private boolean autoRefresh = true;
    private boolean isFastPinyin = false;

    public PoiCitySearchOption getPoiCitySearchOption() {
        return mCitySearchOption;
    }

    public PoiBoundSearchOption getPoiBoundSearchOption() {
        return mBoundSearchOption;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Called only from doSearch, for page 0 with autoRefresh set. It resets paging and the merged
     * cache so no POIs from an earlier query leak in.
     */
    private void init() {
        totalCount = 0;
        pageNum = 0;
        keyword = "";
        cachePois.clear();
    }

    /**
     * Page-based search: the start and count fields are ignored because isOffsetEnable is false.
     */
    public void searchInCity(final PoiCitySearchOption option) {
        isOffsetEnable = false;
        mCitySearchOption = option;
        doSearch(CldModelUtil.convertCityOptin2PoiOption((option)), TYPE_CITY);
    }

    /**
     * Offset search. getParamFromOption uses start and count only when start >= 0 and count > 0.
     * With the offset on, searchOnline skips the TX cache paging entirely.
     */
    public void searchInCity(final PoiCitySearchOption option, int start, int count) {
        isOffsetEnable = true;
        this.start = start;
        this.count = count;
        mCitySearchOption = option;
        doSearch(CldModelUtil.convertCityOptin2PoiOption((option)), TYPE_CITY);
    }

    /**
     * A CldPoiSmartSearchOption is routed to searchInCityByBounds and every other option to
     * searchInBounds. An option without both corners throws before any request is made.
     */
    public void searchInBound(PoiBoundSearchOption option) throws IllegalSearchArgumentException {
        isOffsetEnable = false;
        mBoundSearchOption = option;
        int type = TYPE_BOUND;
        if (option instanceof CldPoiSmartSearchOption) {
            type = TYPE_CITY_SMART;
        }

        if (!isOptionEnable(option)) {
            throw new IllegalSearchArgumentException("Illegal option,lstOfLatLng is not available");
        }
        doSearch(CldModelUtil.convertBoundOptin2PoiOption((option)), type);
    }

    public void searchInBound(PoiBoundSearchOption option, int start, int count)
            throws IllegalSearchArgumentException {
        isOffsetEnable = true;
        this.start = start;
        this.count = count;
        mBoundSearchOption = option;
        int type = TYPE_BOUND;
        if (option instanceof CldPoiSmartSearchOption) {
            type = TYPE_CITY_SMART;
        }

        if (!isOptionEnable(option)) {
            throw new IllegalSearchArgumentException("Illegal option,lstOfLatLng is not available");
        }
        doSearch(CldModelUtil.convertBoundOptin2PoiOption((option)), type);
    }

    /**
     * Returns false for a null option, null bounds, or a missing northeast or southwest corner.
     */
    private boolean isOptionEnable(PoiBoundSearchOption option) {

        if (option == null || option.latLngBounds == null || option.latLngBounds.northeast == null
                || option.latLngBounds.southwest == null) {
            return false;
        }

        return true;
    }

    /**
     * Resets per-search flags, copies paging settings from the converted option, then picks the
     * kcode path or the online path.
     */
    private void doSearch(CldPoiSearchOption option, int type) {
        errorCode = 0;
        // The TX search is on only when three things hold: the global init param txSearchOpen
        // equals 1, CldModelUtil accepts the keyword, and the option's searchTXData is true.
        isTXSearchOpen = CldPluginsManager.getSearchInitParam().txSearchOpen == 1 ? CldModelUtil
                .isTXSearchEanble(option != null ? option.keyword : "") : false;
        isTXSearchOpen = isTXSearchOpen ? option.searchTXData : isTXSearchOpen;// 腾讯等数据开放
        isTXSearchFinished = false;
        isCldSearchFinished = false;
        mPoiSearchOption = option;
        pageCapacity = mPoiSearchOption.pageCapacity;
        pageNum = mPoiSearchOption.pageNum;
        autoRefresh = mPoiSearchOption.autoRefresh;
        isFastPinyin = mPoiSearchOption.isFastPinyin;
        // Page 0 with autoRefresh starts from scratch. Page 0 without autoRefresh keeps the cache
        // so searchOnline can serve it from there.
        if ((pageNum == 0) && autoRefresh) {
            init();
        }

        if (searchResult == null) {
            searchResult = new ProtSearch.SearchResult();
        }

        keyword = mPoiSearchOption.keyword;
        // Kcode keywords skip the offline check. When the subclass reports offline, this method
        // sends no request.
        if (SearchUtils.isKcode(keyword)) {// kcodes
            searchByKcode();
        } else {
            if (!isOfflineSearch()) {
                searchOnline(type);
            }
        }
    }

    /**
     * Resolves a kcode with one request and no TX merge or paging. With no network it reports
     * errcode -1 on page 0 straight away.
     */
    private void searchByKcode() {
        searchResult = new ProtSearch.SearchResult();
        if (CldPhoneNet.isNetConnected()) {
            CldOlsSearchParam param = new CldOlsSearchParam();
            // Removes every space, including inner ones, before the lookup.
            param.keyword = keyword.trim().replaceAll(" ", "");
            param.detailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
            CldKSearchAPI.searchByKCode(param, new ICldSearchResultListener() {

                @Override
                public void onResult(int errcode, SearchResult result) {
                    // Drops a reply that arrives after destroy, or after a newer search replaced
                    // the keyword with a non-kcode one.
                    if (searchResult == null) {
                        return;
                    }
                    if (!SearchUtils.isKcode(keyword)) {
                        return;
                    }
                    if (errcode == 0) {
                        // The reply becomes the shared searchResult, whose rgeo setKCodeResult
                        // then replaces with a single built point.
                        searchResult = result;
                        setKCodeResult(result);
                    } else {
                        // 通知失败
                        pageNum = 0;
                        // The server's error description goes to setNoResult, which blanks it when
                        // it equals "ok".
                        setNoResult(errcode, result != null ? result.getErrorcode().desc : "");
                    }
                }
            });
        } else {
            pageNum = 0;
            setNoResult(-1, "");
        }

    }

    private void searchOnline(int type) {
        synchronized (searchResult) {

            // Both listeners are created once and reused. They differ only in the isOlsData flag
            // passed to onGetResult, true for the main search and false for TX.
            if (listener == null) {
                listener = new ICldSearchResultListener() {

                    @Override
                    public void onResult(int errcode, SearchResult result) {
                        onGetResult(errcode, result, true);
                    }
                };
            }

            if (listenerTX == null) {
                listenerTX = new ICldSearchResultListener() {

                    @Override
                    public void onResult(int errcode, SearchResult result) {
                        onGetResult(errcode, result, false);
                    }
                };
            }

            // A fresh page 0 gets a new result object, and any other page keeps the old one with
            // its POI list emptied below.
            if ((pageNum == 0 && autoRefresh) || searchResult == null) {
                searchResult = new ProtSearch.SearchResult();
            }

            if (searchResult.pois != null) {
                searchResult.pois.clear();
            }

            CldOlsSearchParam oParam = getParamFromOption();
            CldOlsSearchParam txParam = null;
            // True means a network request is needed. The cache logic below sets it to false when
            // the requested page is already fully cached.
            boolean ischeckInCache = true;
            if (!isOffsetEnable) {
                // cache pois data deal with
                if (isTXSearchOpen) {// 腾讯等数据开放才处理
                    // On page 0 the TX params are cloned before the count changes. The main search
                    // then asks for max(pageCapacity, 50) items and TX for 20, so with
                    // pageCapacity 10 the main count and cldFirstPageDataSize both become 50.
                    if (pageNum == 0) {
                        txParam = oParam.newInstance();
                        // at least 50 items on the first page
                        cldFirstPageDataSize = mPoiSearchOption.pageCapacity >= 50 ? mPoiSearchOption.pageCapacity
                                : 50;
                        oParam.count = cldFirstPageDataSize;
                        txParam.count = 20;
                    }

                    // Example with pageCapacity 10 and 50 cached items: page 4 needs items 40 to
                    // 50 and is fully cached. Page 5 with 55 cached asks for 5 items from offset
                    // cldFirstPageDataSize. Page 6 with 50 cached asks for 10 items from that
                    // offset. An empty cache leaves oParam at its page defaults.
                    if ((pageNum == 0 && !autoRefresh) || pageNum > 0) {
                        if (cachePois != null && cachePois.size() > 0) {
                            ischeckInCache = false;
                            int cacheSize = cachePois.size();
                            // This local start shadows the start field, which is used only in
                            // offset mode.
                            int start = mPoiSearchOption.pageCapacity * pageNum;// 每页起始
                            int end = mPoiSearchOption.pageCapacity * (pageNum + 1);// 每页结束
                            if (cacheSize >= end) {// 已经缓存到
                            } else if (cacheSize >= start && cacheSize < end) {
                                oParam.start = cldFirstPageDataSize;
                                oParam.count = end - cacheSize;
                                cldFirstPageDataSize += oParam.count;
                                ischeckInCache = true;
                            } else {
                                oParam.start = cldFirstPageDataSize;
                                oParam.count = mPoiSearchOption.pageCapacity;
                                cldFirstPageDataSize += oParam.count;
                                ischeckInCache = true;
                            }
                        }

                    }
                }
            }

            if (ischeckInCache) {
                isCldSearchFinished = false;
                // search orignal data
                if (type == TYPE_CITY) {
                    CldKSearchAPI.searchInCity(oParam, listener);
                } else if (type == TYPE_BOUND) {
                    CldKSearchAPI.searchInBounds(oParam, listener);
                } else if (type == TYPE_CITY_SMART) {
                    CldKSearchAPI.searchInCityByBounds(oParam, listener);
                }

                if (txParam != null) {// tx data search
                    // The timeout is armed only when a TX request goes out. A search with only the
                    // main request waits without one.
                    setTimeOut();
                    // if not cutcity:cut rect
                    if (!(type == TYPE_CITY || (type == TYPE_CITY_SMART && !TextUtils.isEmpty(txParam.cityTX)))) {
                        if (txParam.ldPoint != null) {
                            // The corners are scaled by 3.6, the same factor setKCodeResult
                            // applies to reverse-geocode coordinates.
                            txParam.ldPoint.x = (int) (txParam.ldPoint.x * (3.6d));
                            txParam.ldPoint.y = (int) (txParam.ldPoint.y * (3.6d));
                        }

                        if (txParam.ruPoint != null) {
                            txParam.ruPoint.x = (int) (txParam.ruPoint.x * (3.6d));
                            txParam.ruPoint.y = (int) (txParam.ruPoint.y * (3.6d));
                        }

                        // Widens each axis about its centre to roughly minX. Example: ld.x 100 and
                        // ru.x 300 give a span of 200 and temp 666566, so ld.x becomes -666466 and
                        // ru.x 667166. The span is then 1333332, since the integer halving drops
                        // the odd unit.
                        if (txParam.ldPoint != null && txParam.ruPoint != null) {
                            int x = Math.abs(txParam.ldPoint.x - txParam.ruPoint.x);
                            int minX = 1333333;
                            if (x < minX) {
                                int temp = (minX - x) / 2;
                                if (txParam.ldPoint.x < txParam.ruPoint.x) {
                                    txParam.ldPoint.x -= temp;
                                    txParam.ruPoint.x += temp;
                                } else {
                                    txParam.ldPoint.x += temp;
                                    txParam.ruPoint.x -= temp;
                                }
                            }
                            int y = Math.abs(txParam.ldPoint.y - txParam.ruPoint.y);
                            if (y < minX) {
                                int temp = (minX - y) / 2;
                                if (txParam.ldPoint.y < txParam.ruPoint.y) {
                                    txParam.ldPoint.y -= temp;
                                    txParam.ruPoint.y += temp;
                                } else {
                                    txParam.ldPoint.y += temp;
                                    txParam.ruPoint.y -= temp;
                                }
                            }
                        }

                        isTXSearchFinished = false;
                        CldKTXSearchAPI.getInstance().searchRectAngle(txParam, listenerTX);
                    } else {// cutcity
                        isTXSearchFinished = false;
                        CldKTXSearchAPI.getInstance().searchInCity(txParam, listenerTX);
                    }

                } else {
                    // With no TX request, only the main result is awaited, so fixData can finish
                    // as soon as it arrives.
                    isTXSearchFinished = true;
                }
            } else {
                // The page is already cached: getCacheData copies it into searchResult and reports
                // it without any request.
                getCacheData(pageNum, true);
            }
        }
    }

    /***
     * 获取对应的网络搜索Kapi参数
     */
    private CldOlsSearchParam getParamFromOption() {
        // Builds the main request from mPoiSearchOption. It also refreshes pageNum and mIsRange as
        // side effects that the caller depends on.
        if (mPoiSearchOption == null) {
            mPoiSearchOption = new CldPoiSearchOption();
        }

        pageNum = mPoiSearchOption.pageNum;

        int count = mPoiSearchOption.pageCapacity;
        CldOlsSearchParam param = new CldOlsSearchParam();

        if (mPoiSearchOption.latLngBounds != null) {
            param.ldPoint = CldModelUtil.convertLatlng2Shape(mPoiSearchOption.latLngBounds.southwest);
            param.ruPoint = CldModelUtil.convertLatlng2Shape(mPoiSearchOption.latLngBounds.northeast);
        }

        param.keyword = keyword;
        param.city = mPoiSearchOption.city;
        param.cityTX = mPoiSearchOption.cityTX;
        // Example of page mode: pageNum 2 with pageCapacity 10 gives start 20 and count 10.
        if (isOffsetEnable && start >= 0 && this.count > 0) {
            param.start = start;
            param.count = this.count;
        } else {
            param.start = pageNum * count;
            param.count = count;
        }
        param.detailLevel = mDetailLevel;
        param.sortType = mPoiSearchOption.sortType;
        param.isRoutingEnd = false;
        param.isHorizontal = mPoiSearchOption.isHorizontal;
        param.noJump = mPoiSearchOption.noJump;

        param.center = CldModelUtil.convertLatlng2Shape(mPoiSearchOption.location);
        // Set when any kv entry has the key "range". setOnlineSearchResultValues reads it to
        // decide whether an empty result earns a retry.
        mIsRange = false;
        if (mPoiSearchOption.lstOfKv != null && mPoiSearchOption.lstOfKv.size() > 0) {
            for (KVPair kv : mPoiSearchOption.lstOfKv) {
                if (kv != null && "range".equals(kv.key)) {
                    mIsRange = true;
                }
            }
        }
        param.seltectItem = mPoiSearchOption.lstOfKv;
        param.menu = mPoiSearchOption.menu;
        param.lstOfCategory = mPoiSearchOption.lstOfCatgory;
        param.searchFrom = mPoiSearchOption.searchFrom;
        param.isRoutingEnd = mPoiSearchOption.isRoutEnd;
        param.lstOfPoint = CldModelUtil.convertLatLon2Points(mPoiSearchOption.lstOfLatLng);
        param.isBusline = mPoiSearchOption.isBusline;
        param.isRouting = mPoiSearchOption.isRouting;
        return param;
    }

    /**
     * Hands the result to mHandler so all merging runs on the main looper. The reply is dropped
     * once destroy has cleared the option or the handler, and only the main search's code is kept
     * in errorCode.
     */
    private void onGetResult(int errcode, ProtSearch.SearchResult searchResultdata, boolean isOlsData) {
        if (mPoiSearchOption == null) {
            return;
        }
        Message msg;
        int reqMessageId = isOlsData ? MESSAGE_ID_SCHFINISHED_CLD : MESSAGE_ID_SCHFINISHED_TX;
        if (mHandler != null) {
            msg = mHandler.obtainMessage();
            msg.what = reqMessageId;
            msg.obj = searchResultdata;
            msg.arg1 = errcode;
            if (isOlsData)
                errorCode = errcode;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Reports an empty result that carries the current page size and number.
     */
    private void setNoResult(int errcode, String errMsg) {
        CldSearchResult result = new CldSearchResult();
        result.setCurrentPageCapacity(mPoiSearchOption.pageCapacity);
        result.setCurrentPageNum(pageNum);
        result.errorMsg = "ok".equals(errMsg) ? "" : errMsg;
        setPoiData(errcode, result);
    }

    /**
     * 筛选出用户设置的线路
     */
    private ProtSearch.SearchResult filterPreferredLines(ProtSearch.SearchResult searchResult) {
        if (searchResult != null && searchResult.route != null) {
            if (searchResult.route.origin != null && searchResult.route.origin.pois != null) {
                int count = searchResult.route.origin.pois.size();
                List<ProtSpec.PoiSpec> prefDatas = new ArrayList<ProtSpec.PoiSpec>();
                boolean isPref = false;
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        if (searchResult.route.origin.pois.get(i).preferred) {
                            isPref = true;
                            prefDatas.add(searchResult.route.origin.pois.get(i));
                        }
                    }
                }
                if (isPref) {
                    searchResult.route.origin.pois.clear();
                    searchResult.route.origin.pois.addAll(prefDatas);
                }
            }

            if (searchResult.route.destination != null && searchResult.route.destination.pois != null) {
                int count = searchResult.route.destination.pois.size();
                List<ProtSpec.PoiSpec> prefDatas = new ArrayList<ProtSpec.PoiSpec>();
                boolean isPref = false;
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        if (searchResult.route.destination.pois.get(i).preferred) {
                            isPref = true;
                            prefDatas.add(searchResult.route.destination.pois.get(i));
                        }
                    }
                }
                if (isPref) {
                    searchResult.route.destination.pois.clear();
                    searchResult.route.destination.pois.addAll(prefDatas);
                }
            }

        }
        return searchResult;
    }

    /**
     * 将结果集换成网络搜索的结果
     */
    private void setOnlineSearchResultValues(ProtSearch.SearchResult searchResult) {

        if (searchResult == null || mPoiSearchOption == null) {
            return;
        }
        totalCount = searchResult.count;

        CldSearchResult result = CldModelUtil.convertSearchResult2CldResult(searchResult);
        result.setCurrentPageCapacity(mPoiSearchOption.pageCapacity);
        result.setCurrentPageNum(pageNum);
        result.totalCount = totalCount;
        if (searchResult != null && searchResult.type != null) {
            result.setTotalPoiNum(searchResult.count);
            result.resultType = searchResult.type;
            if ((searchResult.type == ProtSearch.SearchResultType.RESULT_ROUTING) && searchResult.route != null) {
                filterPreferredLines(searchResult);
            }
            if (searchResult.type == ProtSearch.SearchResultType.RESULT_SEARCH) {
                if (searchResult.pois != null && searchResult.pois.size() > 0) {
                    // Scans from the end, so preferredIndex is the last preferred POI. For pois
                    // [a, b*, c*] it is 2, and it is -1 when none is preferred.
                    int preferredPosition = -1;
                    for (int i = searchResult.pois.size() - 1; i >= 0; i--) {
                        if (searchResult.pois.get(i).preferred) {
                            preferredPosition = i;
                            break;
                        }
                    }

                    result.preferredIndex = preferredPosition;
                } else if (!mIsRange) {
                    if (mPoiSearchOption != null && mPoiSearchOption.lstOfKv != null) {

                        KVPair kvPair = new KVPair();
                        kvPair.key = "range";
                        kvPair.value = "0";
                        mPoiSearchOption.lstOfKv.add(kvPair);
                        searchOnline(TYPE_CITY_SMART);
                        return;
                    }

                }
                setPoiData(errorCode, result);
            } else if (searchResult.type == ProtSearch.SearchResultType.RESULT_RGEO) {
                setKCodeResult(searchResult);
            } else if (searchResult.type == ProtSearch.SearchResultType.RESULT_ROUTING) {
                result.resultType = ProtSearch.SearchResultType.RESULT_ROUTING;
                setPoiData(errorCode, result);
            } else if (searchResult.type == ProtSearch.SearchResultType.RESULT_LOCATION) {
                result.resultType = ProtSearch.SearchResultType.RESULT_LOCATION;
                setPoiData(errorCode, result);
            } else {
                setPoiData(errorCode, result);
            }
        } else {// 服务器返回为null时，此时不能为null
            result.setTotalPoiNum(0);
            result.resultType = ProtSearch.SearchResultType.RESULT_SEARCH;
            setPoiData(errorCode, result);
        }
    }

    /**
     * kcode搜索结果封装
     */
    private void setKCodeResult(ProtSearch.SearchResult rResponse) {
        if (rResponse == null) {
            return;
        }

        ProtCommon.GeoPoint line = new ProtCommon.GeoPoint();
        // Default name, kept only when rgeo is null.
        String poiName = "地图上的点";
        String addr = "";
        ProtGeo.GeoNode ln = null;
        ProtCommon.PCD pcd = null;

        if (rResponse.rgeo != null) {

            String orgAddr = rResponse.rgeo.address;

            if (line.x == 0 || line.y == 0) {
                line.x = rResponse.rgeo.xy.x;
                line.y = rResponse.rgeo.xy.y;
            }

            pcd = rResponse.rgeo.pcd;

            int poiSize = rResponse.rgeo.pois != null ? rResponse.rgeo.pois.size() : 0;

            String adrNames = "";

            if (rResponse.rgeo.pcd != null) {
                StringBuilder sb = new StringBuilder();
                if (rResponse.rgeo.pcd.province != null) {
                    sb.append(rResponse.rgeo.pcd.province);
                }
                if (rResponse.rgeo.pcd.city != null) {
                    sb.append(rResponse.rgeo.pcd.city);
                }
                if (rResponse.rgeo.pcd.district != null) {
                    sb.append(rResponse.rgeo.pcd.district);
                }
                adrNames = sb.toString();
            }

            ProtCommon.GeoPoint nodeXY = new ProtCommon.GeoPoint();

            if (rResponse.rgeo.location != null && rResponse.rgeo.location.size() > 0) {
                int nodeSize = rResponse.rgeo.location.size();
                // last node of each level
                ProtGeo.GeoNode roadNode = null;
                ProtGeo.GeoNode aoiNode = null;
                ProtGeo.GeoNode numberNode = null;
                for (int i = 0; i < nodeSize; i++) {
                    ln = rResponse.rgeo.location.get(i);
                    if (ln.level == ProtGeo.GeoLevel.GEO_NUMBER) {
                        numberNode = ln;
                    }
                    if (ln.level == ProtGeo.GeoLevel.GEO_ROAD) {
                        roadNode = ln;
                    }
                    if (ln.level == ProtGeo.GeoLevel.GEO_AOI) {
                        aoiNode = ln;
                    }
                }

                if (ln == null) {
                    ln = rResponse.rgeo.location.get(0);
                }

                boolean isAoi = false;
                if (roadNode != null) {
                    poiName = "" + roadNode.name;
                } else if (aoiNode != null) {
                    poiName = "" + aoiNode.name;
                    isAoi = true;
                } else {
                    poiName = "";
                }

                if (!isAoi && numberNode != null) {
                    poiName += numberNode.name;
                }
                if (ln != null) {
                    // With nearby POIs, the name gets the region prefix and the address is built
                    // around the first POI's name. Without them, an empty name falls back to the
                    // last location node. A POI with id "0" is then appended to rgeo.pois.
                    if (poiSize > 0) {
                        PoiSpec poi = rResponse.rgeo.pois.get(0);
                        nodeXY.x = line.x;
                        nodeXY.y = line.y;

                        poiName = adrNames + poiName;
                        addr = "在" + poi.name + "附近";

                    } else {
                        if (TextUtils.isEmpty(poiName))
                            poiName = ln.name;

                        addr = adrNames;
                        PoiSpec poi = new PoiSpec();
                        poi.address = adrNames;
                        poi.name = poiName;

                        poi.xy = new GeoPoint();
                        poi.xy.x = rResponse.rgeo.xy.x;
                        poi.xy.y = rResponse.rgeo.xy.y;

                        poi.id = "0";

                        if (rResponse.rgeo.pois == null) {
                            rResponse.rgeo.pois = new ArrayList<PoiSpec>();
                        }

                        rResponse.rgeo.pois.add(poi);

                    }
                } else {
                    poiName = orgAddr;
                }

            } else {

                if (!TextUtils.isEmpty("")) {
                    adrNames += "";
                }
                addr = adrNames;

                // With no location nodes, the first nearby POI's address becomes the name. If
                // there are no POIs, a synthesized POI is added instead.
                if (poiSize > 0) {
                    PoiSpec poi = rResponse.rgeo.pois.get(0);
                    poiName = poi.address;
                    addr = "在" + poi.name + "附近";
                } else {
                    PoiSpec poi = new PoiSpec();
                    poi.address = addr;
                    poi.name = poiName;

                    poi.xy = new GeoPoint();
                    poi.xy.x = rResponse.rgeo.xy.x;
                    poi.xy.y = rResponse.rgeo.xy.y;

                    poi.id = "0";

                    if (rResponse.rgeo.pois == null) {
                        rResponse.rgeo.pois = new ArrayList<PoiSpec>();
                    }

                    rResponse.rgeo.pois.add(poi);

                }
            }
        }

        PoiSpec rPoi = new PoiSpec();
        rPoi.xy = new GeoPoint();
        rPoi.xy.x = line.x;
        rPoi.xy.y = line.y;
        rPoi.name = poiName;
        rPoi.address = addr;
        rPoi.id = "0";

        if (pcd != null) {
            rPoi.pcd = pcd;
        }

        ProtGeo.RGeoItem tis = new ProtGeo.RGeoItem();
        tis.pois = new ArrayList<ProtSpec.PoiSpec>();
        tis.pois.add(rPoi);
        tis.pcd = pcd;
        tis.xy = new ProtCommon.GeoPoint();
        // The rgeo copy stores the point scaled by 3.6, while rPoi keeps the raw coordinates.
        tis.xy.x = (int) (rPoi.xy.x * (3.6d));
        tis.xy.y = (int) (rPoi.xy.y * (3.6d));

        // Writes into the shared field, not into rResponse, so the later page report reads this
        // built item.
        searchResult.rgeo = tis;

        CldSearchResult result = new CldSearchResult();
        result.setCurrentPageCapacity(mPoiSearchOption.pageCapacity);
        result.setCurrentPageNum(pageNum);
        CldSearchSpec.CldPoiInfo info = (CldSearchSpec.CldPoiInfo) CldModelUtil.convertPoi2Info(rPoi);
        // Tags the item with the lowercased keyword only when it is a kcode, which leaves RGEO
        // results reached from a plain search untagged.
        if (!TextUtils.isEmpty(keyword) && SearchUtils.isKcode(keyword)) {
            info.kCode = keyword.toLowerCase();
        }

        result.pois.add(info);

        if (result.rgeo == null) {
            result.rgeo = new CldSearchGeo.CldRGeoItem();
        }
        // The rgeo POI list mirrors result.pois, so consumers of either view see the same single
        // item.
        result.rgeo.pois.addAll(result.pois);
        result.resultType = ProtSearch.SearchResultType.RESULT_RGEO;
        setPoiData(0, result);
    }

    /**
     * Sends the POI id as the keyword. A null option or empty id is reported through
     * setNoPoiDetailData with no request. Only a CldPoiDetailOption adds searchFrom and verbose
     * detail.
     */
    public void searchPOIDetail(PoiDetailOption option) {
        if (option == null || TextUtils.isEmpty(option.poiId)) {
            setNoPoiDetailData();
            return;
        }
        CldOlsSearchParam param = new CldOlsSearchParam();
        param.keyword = option.poiId + "";
        if (option.location != null) {
            param.center = CldModelUtil.convertLatlng2Shape(option.location);
        }

        if (option instanceof CldPoiDetailOption) {
            param.searchFrom = ((CldPoiDetailOption) option).searchFrom;
            param.detailLevel = ProtSearch.DetailLevel.DETAIL_VERBOSE;
        }

        CldKSearchAPI.searchPoiDetail(param, new ICldSearchResultListener() {

            @Override
            public void onResult(int errcode, SearchResult result) {
                parsePoiDetailData(errcode, result);
            }
        });
    }

    /**
     * Clears search state, cancels queued messages and drops the handler. onGetResult then ignores
     * any late reply.
     */
    protected void destroy() {
        searchResult = null;
        keyword = "";
        mPoiSearchOption = null;
        mCitySearchOption = null;
        mBoundSearchOption = null;
        listener = null;
        pageNum = 0;
        totalCount = 0;
        mDetailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
        isOffsetEnable = false;
        start = 0;
        count = 0;
        mIsRange = false;

        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_ID_TIMEOUT);
            mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_CLD);
            mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_TX);
            mHandler = null;
        }
    }

    /**
     * 返回poi详细数据
     */
    protected abstract void parsePoiDetailData(int errcode, SearchResult searchResultdata);

    /**
     * 未查询到结果
     */
    protected abstract void setNoPoiDetailData();

    /**
     * 回掉函数
     */
    protected abstract void setPoiData(int errcode, AbsPoiResult result);

    /**
     * 离线查询结果，true代表离线，false代表在线
     */
    protected abstract boolean isOfflineSearch();

    /**
     * 数据融合
     */

    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper. A timeout marks both searches done and reports whatever is
        // cached. Once both flags are set, later results are ignored, and removeMessages discards
        // duplicates still queued.
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ID_TIMEOUT) {// time out
                isCldSearchFinished = true;
                isTXSearchFinished = true;
                fixData(null, false);
            } else {
                if (!isCldSearchFinished || !isTXSearchFinished) {
                    if (msg.what == MESSAGE_ID_SCHFINISHED_CLD) {
                        mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_CLD);
                        isCldSearchFinished = true;
                        SearchResult result = (SearchResult) msg.obj;
                        fixData(result, true);
                    } else if (msg.what == MESSAGE_ID_SCHFINISHED_TX) {
                        mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_TX);
                        isTXSearchFinished = true;
                        fixData((SearchResult) msg.obj, false);
                    }
                }
            }
        }
    };

    /**
     * Merges one arrival into cachePois. The first arrival replaces the cache with its own POIs.
     * The second hands its POIs and the cache to CldModelUtil.sort, and that flag is true only for
     * a TX second arrival. The exceptions are a main page-0 result with a non-empty filter menu,
     * which replaces the cache with main POIs only, and a later page, which is appended.
     */
    private void fixData(SearchResult searchResult, boolean isSuc) {
        if (searchResult != null) {
            if (searchResult.pois == null) {
                searchResult.pois = new ArrayList<ProtSpec.PoiSpec>();
            }
            if (isSuc) {// cld
                this.searchResult = searchResult;
                if (isTXSearchFinished) {// tx
                    if (pageNum == 0) {
                        if (searchResult != null && searchResult.filter_menu != null && !TextUtils.isEmpty(searchResult.filter_menu.name) && searchResult.filter_menu.sub_menus != null && searchResult.filter_menu.sub_menus.size() > 0) {
                            cachePois.clear();
                            if (this.searchResult.pois != null) {
                                cachePois.addAll(this.searchResult.pois);
                            }
                        } else {
                            CldModelUtil.sort(searchResult.pois, cachePois, mPoiSearchOption.keyword, this.searchResult, false, false, false, isFastPinyin);
                        }

                    } else {
                        if (searchResult.pois != null) {
                            cachePois.addAll(searchResult.pois);
                        }
                    }
                } else {
                    cachePois.clear();
                    if (searchResult.pois != null) {
                        cachePois.addAll(searchResult.pois);
                    }
                }
            } else {
                if (isCldSearchFinished) {
                    CldModelUtil.sort(searchResult.pois, cachePois, mPoiSearchOption.keyword, this.searchResult, true, false, false, isFastPinyin);
                } else {
                    cachePois.clear();
                    if (searchResult.pois != null) {
                        cachePois.addAll(searchResult.pois);
                    }
                }
            }
        }

        // A page is produced only once both flags are set, whether by two arrivals, a single
        // main-only search, or the timeout.
        if (isCldSearchFinished && isTXSearchFinished) {
            getCacheData(pageNum, true);
        }
    }

    /**
     * Replaces any pending timeout, so only the latest TX search can time out, after 20000 ms.
     */
    private void setTimeOut() {
        mHandler.removeMessages(MESSAGE_ID_TIMEOUT);
        Message msg = mHandler.obtainMessage();
        msg.what = MESSAGE_ID_TIMEOUT;
        mHandler.sendMessageDelayed(msg, TIME_OUT);
    }

    /**
     * @return:0：返回0-count缓存结果;-1:返回无效结果;正数：可以继续请求返回数据
     */
    private int getCacheData(int pageNum, boolean needReturn) {
        if (pageNum > 0 || (needReturn && pageNum == 0)) {
            int start = pageCapacity * pageNum;// 每页起始
            int end = pageCapacity * (pageNum + 1);// 每页结束
            if (cachePois != null) {
                int cacheSize = cachePois.size();
                if (needReturn && (cacheSize >= end || (cacheSize >= start && cacheSize < end))) {
                    int temp = start;
                    List<PoiSpec> newListdata = new ArrayList<PoiSpec>();
                    while (temp < end) {
                        if (temp >= cacheSize) {
                            break;
                        }
                        newListdata.add(cachePois.get(temp));
                        temp++;
                    }

                    if (searchResult.pois == null) {
                        searchResult.pois = new ArrayList<PoiSpec>();
                    }
                    searchResult.pois.clear();
                    searchResult.pois.addAll(newListdata);

                    // A page served from cache past page 0 is reported as successful even if an
                    // earlier main search failed.
                    if (pageNum > 0) {
                        errorCode = 0;
                    }
                    returnData();
                    return 0;
                } else {
                    returnData();
                    if (cacheSize >= end) {
                        return 0;
                    } else if (cacheSize >= start && cacheSize < end) {
                        return end - cacheSize;
                    }
                    return -1;
                }
            }
        }

        returnData();
        return -1;
    }

    /**
     * 返回数据
     */
    private void returnData() {
        mHandler.removeMessages(MESSAGE_ID_TIMEOUT);
        mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_CLD);
        mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_TX);
        CldTask.postResponse(null, new CldTask.ICldRunResponse() {

            @Override
            public void onResponse(Object obj) {
                setOnlineSearchResultValues(searchResult);
            }
        });
    }
}
