/*
 * Runs a paged nearby POI search against the CldKSearchAPI source and, on page 0 when enabled,
 * also against the CldKTXSearchAPI source, then reports the page through the subclass's
 * setPoiData. searchNearby resets per-search state, lets an offline subclass take over, and
 * otherwise calls searchOnline to build and send the requests. Both sources' callbacks are posted
 * to a main-looper Handler, which records which source has finished and calls fixData to merge
 * POIs into the shared cachePois list. Once both flags are set, getCacheData slices one page out
 * of the cache and returnData passes it to setOnlineSearchResultValues for delivery.
 */
package com.belbetra.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.api.CldPluginsManager;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.CldKSearchAPI.CldOlsSearchParam;
import com.belbetra.ols.module.search.parse.ProtCommon.KVPair;
import com.belbetra.ols.module.search.parse.ProtSearch.DetailLevel;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchFrom;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchResult;
import com.belbetra.ols.module.search.parse.ProtSpec.PoiSpec;
import com.belbetra.ols.module.search.tx.CldKTXSearchAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * poi搜索相关的基类
 * 
 *
 */
public abstract class AbsPoiNearSearch {

    //搜索返回的总条数
    private int totalCount = 0;
    /**
     * Replaced from the option's keyword on each searchNearby call, after clearData may have reset
     * it to empty.
     */
    protected String keyword = "";
    //NDS返回的结果
    private SearchResult searchResult = null;
    //当前页码
    private int pageNum = 0;
    //用户发送请求的各种参数
    protected PoiNearSearchOption mPoiNearbySearchOption = new PoiNearSearchOption();
    //返回Poi的详细程度
    private DetailLevel mDetailLevel = DetailLevel.DETAIL_REGULAR;
    //是否关键字圆形范围搜索
    protected boolean mIsRange = false;
    /**
     * Delay in milliseconds for the timeout message; after 20 s the handler stops waiting and
     * delivers whatever is cached.
     */
    private final static int TIME_OUT = 20000;

    /********************** 以下为分页使用参数 ***********************/
    private final static int MESSAGE_ID_TIMEOUT = 103;
    /**
     * The message what tells the handler which source a result came from; 104 is CldKSearchAPI and
     * 105 is CldKTXSearchAPI.
     */
    private final static int MESSAGE_ID_SCHFINISHED_CLD = 104;
    private final static int MESSAGE_ID_SCHFINISHED_TX = 105;

    /**
     * True only for the start/count overload; searchOnline then sends the caller's start and count
     * and never builds the CldKTXSearchAPI request.
     */
    private boolean isOffsetEnable = false;
    private int start = 0;
    private int count = 0;
    /**天迹是否已经搜索完毕**/
    private boolean isTXSearchFinished;
    /**云知声是否已经搜索完毕**/
    private boolean isCldSearchFinished;
    /**缓存云知声请求的数据集合**/
    private List<PoiSpec> cachePois = new ArrayList<PoiSpec>();
    /**第一次请求云知声的数据，用于下次请求定位数据位置**/
    private int cldFirstPageDataSize = 10;
    /**云知声请求的错误码**/
    private int errorCode = 0;
    /**
     * Recomputed on each page-based search from the plugin init parameter and the keyword. It can
     * then only be switched off, by the option's searchTXData.
     */
    private boolean isTXSearchOpen = false;
    //是否自动刷新数据
    private boolean autoRefresh = true;

    /**
     * Both listeners are created once on first use and reused across searches; each tags its
     * result with its source before posting it to the handler.
     */
    private CldKSearchAPI.ICldSearchResultListener listener;
    private CldKSearchAPI.ICldSearchResultListener listenerTX;

    /**
     * 获取搜索关键字
     * 
     * @return
     */
    public String getKey() {
        return this.keyword;
    }

    /**
     * 设置搜索关键字
     * 
     * @param key
     */
    public void setKey(String key) {
        this.keyword = key;
    }

    /** 每页显示多少条poi数据 **/
    private int pageCapacity = -1;

    /**
     * Page-based entry point. The flags are reset here so that the handler waits for both sources
     * again.
     */
    public void searchNearby(PoiNearSearchOption nearbySearchOption) {
        init();
        mPoiNearbySearchOption = nearbySearchOption;
        pageNum = nearbySearchOption.pageNum;
        isOffsetEnable = false;
        // The second source is used only when the init parameter txSearchOpen equals 1 and
        // CldModelUtil accepts the keyword.
        isTXSearchOpen = CldPluginsManager.getSearchInitParam().txSearchOpen == 1 && CldModelUtil.isTXSearchEanble(nearbySearchOption != null ? nearbySearchOption.keyword : "");
        isTXSearchFinished = false;
        isCldSearchFinished = false;
        pageCapacity = nearbySearchOption.pageCapacity;
        if (nearbySearchOption instanceof CldPoiNearSearchOption) {
            autoRefresh = ((CldPoiNearSearchOption) nearbySearchOption).autoRefresh;
        }
        // With autoRefresh off, page 0 keeps the cached POIs, so searchOnline can serve it from
        // the cache instead of restarting the merge.
        if (pageNum == 0 && autoRefresh) {
            clearData();
        }
        keyword = nearbySearchOption.keyword;
        // An offline subclass handles the search itself, and no network request is made.
        if (isOfflineSearch()) {
            return;
        }
        searchOnline();
    }

    /**
     * 该方法用于搜索请求指定数量的数据
     * @param start 从第几个数据开始
     * @param count 返回多少条数据
     */
    public void searchNearby(PoiNearSearchOption nearbySearchOption, int start, int count) {
        // Offset mode marks the second source as already finished, so delivery depends only on the
        // CldKSearchAPI callback.
        init();
        mPoiNearbySearchOption = nearbySearchOption;
        pageNum = nearbySearchOption.pageNum;
        isTXSearchFinished = true;
        pageCapacity = nearbySearchOption.pageCapacity;
        isOffsetEnable = true;
        this.start = start;
        this.count = count;
        // Here page 0 clears the cache whatever autoRefresh is set to.
        if (pageNum == 0) {
            clearData();
        }
        keyword = nearbySearchOption.keyword;
        if (isOfflineSearch()) {
            return;
        }
        searchOnline();
    }

    private void clearData() {
        totalCount = 0;
        keyword = "";
        pageNum = 0;
        if (cachePois != null) {
            cachePois.clear();
        }
    }

    private void init() {
        if (searchResult == null) {
            searchResult = new SearchResult();
        }
    }

    /**
     * 搜索结果是否还有下一页
     * 
     * @return
     */
    public boolean isHaveMore() {
        // totalCount comes from the last delivered result's count, so this stays false until a
        // result has arrived.
        int pageCapacity1 = mPoiNearbySearchOption.pageCapacity;
        // Example: pageNum 2, capacity 10, totalCount 25 gives 30 < 25, which is false.
        return totalCount > 0 && ((pageNum + 1) * pageCapacity1) < totalCount;
    }

    private void searchOnline() {
    	/**注明：云知声一般搜索需要等到两者都搜索回来之后进行排序、处理等操作后进行返回**/
        synchronized (this) {
            errorCode = 0;
            // A fresh SearchResult is the base for a refreshed page 0; other pages reuse the
            // previous one, whose pois getCacheData overwrites.
            if ((pageNum == 0 && autoRefresh) || searchResult == null) {
                searchResult = new SearchResult();
            }
            pageNum = mPoiNearbySearchOption.pageNum;
            int pageCapacity1 = mPoiNearbySearchOption.pageCapacity;

            CldOlsSearchParam param = new CldOlsSearchParam();

            param.keyword = keyword;
            param.center = CldModelUtil.convertLatlng2Shape(mPoiNearbySearchOption.location);
            param.range = mPoiNearbySearchOption.radius;
            // Uses the explicit range only when it is valid. Otherwise it computes the page
            // window, so page 2 at capacity 10 sends start 20 and count 10.
            if (isOffsetEnable && start >= 0 && count > 0) {
                param.start = start;
                param.count = count;
            } else {
                param.start = pageNum * pageCapacity1;
                param.count = pageCapacity1;
            }
            param.detailLevel = mDetailLevel;
            param.sortType = mPoiNearbySearchOption.sortType;
            param.searchFrom = SearchFrom.FROM_UNKNOWN;
            param.noJump = true;
            CldOlsSearchParam param2 = null;
            if (mPoiNearbySearchOption instanceof CldPoiNearSearchOption) {
                CldPoiNearSearchOption option = ((CldPoiNearSearchOption) mPoiNearbySearchOption);
                param.seltectItem = option.lstOfKv;
                param.menu = option.menu;
                param.searchFrom = option.searchFrom;
                param.sortType = option.sortType;
                param.lstOfCategory = option.lstOfCatgory;
                param.isBusline = option.isBusline;
                param.isRouting = option.isRouting;
                // Set true when any key/value item has the key "range".
                // setOnlineSearchResultValues reads it so that an empty result is retried at most
                // once.
                mIsRange = false;
                if (option.lstOfKv != null && option.lstOfKv.size() > 0) {
                    Iterator<KVPair> iter = option.lstOfKv.iterator();
                    while (iter.hasNext()) {
                        KVPair next = iter.next();
                        if (next != null && "range".equals(next.key)) {
                            mIsRange = true;
                        }
                    }
                }
                param.seltectItem = option.lstOfKv;
                param.menu = option.menu;
                // searchTXData can only turn the second source off, never on when the init check
                // failed.
                if (isTXSearchOpen) {
                    isTXSearchOpen = option.searchTXData;
                }
            }
            boolean isNeedCldSearch = true;
            // Merging the two sources applies only to page-based searches.
            if (!isOffsetEnable && isTXSearchOpen) {
                if(pageNum == 0) {
                    // param2 is made from param before param.count is raised, so the second source
                    // keeps the page's other settings. A non-positive range becomes 10000 for it.
                    param2 = param.newInstance();
                    param2.range = param2.range <= 0 ? 10000 : param2.range;
                    // 第一次请求云知声时，最少请求50条或者使用用户搜索的条数
                    cldFirstPageDataSize = mPoiNearbySearchOption.pageCapacity >= 50 ? mPoiNearbySearchOption.pageCapacity : 50;
                    param.count = cldFirstPageDataSize;
                    // 请求天迹时，最多请求20条数据
                    param2.count = 20;
                }
                // For later pages, the cache size decides what is fetched. With capacity 10 and
                // page 5 the page is rows 50 to 59. A cache of 60 or more needs no request. A
                // cache of 50 to 59 fetches only the rows still missing.
                if ((pageNum == 0 && !autoRefresh) || pageNum > 0) {
                    if (cachePois != null && cachePois.size() > 0) {
                        // 最大最小范围
                        int size = cachePois.size();
                        int min = mPoiNearbySearchOption.pageCapacity * pageNum;
                        int max = mPoiNearbySearchOption.pageCapacity * (pageNum + 1);
                        // The whole page is already cached, so no request is sent and getCacheData
                        // answers directly.
                        if (size >= max) {// 不需要请求云知声数据
                            isNeedCldSearch = false;
                        } else {
                            // With a cache of 55, the request starts at cldFirstPageDataSize and
                            // asks for 60 - 55 = 5 rows. The offset then advances by 5, so the
                            // next fetch continues after them.
                            if (size >= min && size < max) {// 请求云知声的size~max之间的数据
                                param.start = cldFirstPageDataSize;
                                param.count = max - size;
                                cldFirstPageDataSize += param.count;
                            } else {// 请求云知声的start～pageCapacity
                                // The cache is short of this page's start, so one full page is
                                // fetched from the running offset rather than from pageNum *
                                // capacity.
                                param.start = cldFirstPageDataSize;
                                param.count = mPoiNearbySearchOption.pageCapacity;
                                cldFirstPageDataSize += param.count;
                            }
                        }
                    }
                }
            }
            // Created once and reused. Each listener tags its results with the source flag passed
            // to onGetResult.
            if (listener == null) {
                listener = new CldKSearchAPI.ICldSearchResultListener() {

                    @Override
                    public void onResult(int error, SearchResult result) {
                        onGetResult(error, result, true);

                    }
                };
            }
            if (listenerTX == null) {
                listenerTX = new CldKSearchAPI.ICldSearchResultListener() {

                    @Override
                    public void onResult(int error, SearchResult result) {
                        onGetResult(error, result, false);
                    }
                };
            }
            if (isNeedCldSearch) {
                // Cleared here so that the handler waits for this CldKSearchAPI reply before
                // delivering.
                isCldSearchFinished = false;
                CldKSearchAPI.searchNearby(param, listener);
                // param2 exists only for page 0 with the second source enabled.
                if (param2 != null) {
                    // 转换天迹坐标系
                    if(param2.center != null) {// 转换坐标系
                        // The second request's center is scaled by 3.6 and truncated, for example
                        // x 1000001 becomes 3600003.
                        param2.center.x = (int) (param2.center.x*3.6);
                        param2.center.y = (int) (param2.center.y*3.6);
                    }
                    // The timeout is armed only when two replies are awaited. When it fires, both
                    // flags are forced true and the cached data is delivered.
                    setTimeOut();// 发起请求时需要设置超时定时器
                    isTXSearchFinished = false;// 初始化默认值
                    CldKTXSearchAPI.getInstance().searchNearBy(param2, listenerTX);
                } else {// 不需要请求天迹数据,直接判定为天迹已经完成，采用云知声结果
                    // With no second request, fixData delivers as soon as the CldKSearchAPI reply
                    // is merged.
                    isTXSearchFinished = true;
                }
            } else {
                // The page is served straight from cachePois, and no request is sent.
                getCacheData(pageNum, true);
            }
        }
    }

    /**
     * May run on a callback thread, so it only posts to the main-looper handler. It does nothing
     * once destroy has cleared the option or the handler.
     */
    private void onGetResult(int error, SearchResult result, boolean isCld) {
        if (mPoiNearbySearchOption == null) {
            return;
        }
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = isCld ? MESSAGE_ID_SCHFINISHED_CLD : MESSAGE_ID_SCHFINISHED_TX;
            message.obj = result;
            message.arg1 = error;
            // Only the CldKSearchAPI error code is kept. setOnlineSearchResultValues bases the
            // reported error on it alone.
            if (isCld) {
                errorCode = error;
            }
            mHandler.sendMessage(message);
        }
    }

    /**
     * 给上层数据，参数设置为空
     * 
     * @param errorCode 错误码
     * @param error    错误信息
     */
    private void setNoResult(int errorCode, String error) {
        // Reports an empty page carrying the current page number and capacity.
        PoiResult result = new PoiResult();
        result.setCurrentPageCapacity(mPoiNearbySearchOption.pageCapacity);
        result.setCurrentPageNum(pageNum);
        // A description of "ok" is delivered as an empty error message.
        result.errorMsg = "ok".equals(error) ? "" : error;
        setPoiData(errorCode, new CldSearchResult(result));
    }

    /**
     * 获取总的数据条目数
     * 
     * @return
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * 设置查询的总条数
     * 
     * @param totalCount
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Removes queued messages and drops the handler. onGetResult then ignores late callbacks,
     * because the option and the handler are null.
     */
    protected void destroy() {
        totalCount = 0;
        keyword = "";
        searchResult = null;
        pageNum = 0;
        mPoiNearbySearchOption = null;
        mDetailLevel = DetailLevel.DETAIL_REGULAR;
        mIsRange = false;
        isOffsetEnable = false;
        start = 0;
        count = 0;
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_ID_TIMEOUT);
            mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_CLD);
            mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_TX);
            mHandler = null;
        }

    }

    /**
     * Bound to the main looper, so all merging and delivery run on the main thread, one message at
     * a time.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // On timeout, fixData with null merges nothing. It sees both flags set and delivers
            // the page from the cache as it stands.
            if (msg.what == MESSAGE_ID_TIMEOUT) {// 超时
                isCldSearchFinished = true;
                isTXSearchFinished = true;
                fixData(null, false);
                return;
            } else if (isCldSearchFinished && isTXSearchFinished) {
            	return;
            }
            if (msg.what == MESSAGE_ID_SCHFINISHED_CLD) {
                // Removes any other queued reply of the same kind, so one source is merged only
                // once per round.
                mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_CLD);
                isCldSearchFinished = true;
                fixData((SearchResult) msg.obj, true);
            } else if (msg.what == MESSAGE_ID_SCHFINISHED_TX) {
                mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_TX);
                isTXSearchFinished = true;
                fixData((SearchResult) msg.obj, false);
            }
        }

    };


    /**
     * The merge depends on arrival order. The first source to reply fills the cache with its POIs,
     * and the second is then sorted in against them by CldModelUtil.sort.
     */
    private void fixData(final SearchResult result, boolean isCld) {
        if (result != null) {
            if (result.pois == null) {
                result.pois = new ArrayList<PoiSpec>();
            }
            if (isCld) {
                // The CldKSearchAPI result becomes the base object whose pois getCacheData later
                // replaces with the page slice.
                searchResult = result;
                if (isTXSearchFinished) {
                    if(pageNum == 0) {
                        // When the reply carries a named filter menu with sub-menus, the cache
                        // holds only this source's POIs, and the POIs from the second source are
                        // dropped.
                        if(result != null && result.filter_menu != null && !TextUtils.isEmpty(searchResult.filter_menu.name)
                                && searchResult.filter_menu.sub_menus != null && searchResult.filter_menu.sub_menus.size() > 0) {// 有筛选菜单时直接使用云知声数据
                            cachePois.clear();
                            if (searchResult.pois != null) {
                                cachePois.addAll(searchResult.pois);
                            }
                        } else {
                            // 云知声返回后先使用相关度进行排序
                            CldModelUtil.sort(result.pois, cachePois, mPoiNearbySearchOption.keyword, searchResult, false, false, true, false);
                        }
                    } else {
                        // 以下分页进来后，按照不断获取到的pois，直接插入到缓存对象，并返回缓存分页
                        // 把云知声的数据填充进去
                        if (result.pois != null) {
                            // Later pages are appended in arrival order, which keeps the cache
                            // indexes in line with the start offsets set in searchOnline.
                            cachePois.addAll(result.pois);
                        }
                    }
                } else {
                    // 天迹还未请求完成时，直接缓存在对象里
                    cachePois.clear();
                    // This source replied first, so the cache holds its POIs until the
                    // CldKTXSearchAPI reply is sorted into them.
                    if (result.pois != null) {
                        cachePois.addAll(result.pois);
                    }
                }
            } else {
                // The CldKSearchAPI result already exists here, because its flag is only set after
                // searchResult is assigned.
                if (isCldSearchFinished) {
                    // 天迹返回后按照天迹相关排序要求将天迹和云知声数据进行排序等处理
                    CldModelUtil.sort(result.pois, cachePois, mPoiNearbySearchOption.keyword, searchResult, true, false, true, false);
                } else {
                    // 云知声还未请求完成时，直接缓存在对象里
                    cachePois.clear();
                    // This source replied first, so its POIs wait in the cache until the
                    // CldKSearchAPI reply is sorted against them.
                    if (result.pois != null) {
                        cachePois.addAll(result.pois);
                    }
                }
            }
        }
        // Delivery waits for both flags, whether set by the replies or by the timeout.
        if (isCldSearchFinished && isTXSearchFinished) {
            getCacheData(pageNum, true);
        }
    }

    /**
     * 访问网络成功时的 处理NDS数据返回结果
     * 
     * @param result
     */
    private void setOnlineSearchResultValues(SearchResult result) {
        // Does nothing after destroy, because the option is then null.
        if (mPoiNearbySearchOption == null) {
            return;
        }
        pageNum = mPoiNearbySearchOption.pageNum;
        // A failed first page is reported as an empty result with the server's error description.
        // Failures on later pages reach the else branch below.
        if (pageNum == 0 && errorCode != 0) {
            setNoResult(errorCode, result != null && result.getErrorcode() != null ? result.getErrorcode().desc : "");
            /** 表示数据没有了 **/
            return;
        }
        if (errorCode == 0) {
            searchResult = result;
            // The server's count becomes the total that isHaveMore and the delivered result use.
            totalCount = result.count;
            int preferredIndex = -1;
            if (result.pois != null && result.pois.size() > 0) {
                // The scan runs from the end, so preferredIndex is the last preferred POI's index,
                // or -1 when none is preferred.
                for (int i = result.pois.size() - 1; i >= 0; i--) {
                    if (result.pois.get(i).preferred) {
                        preferredIndex = i;
                        break;
                    }
                }

            } else {
                // 返回结果是空时，要处理一下，试探性的再次搜索
                // 临时方案，直接填入一个无效的距离范围，然后再次搜索
                if (!mIsRange && mPoiNearbySearchOption != null && mPoiNearbySearchOption instanceof CldPoiNearSearchOption) {
                    CldPoiNearSearchOption option = ((CldPoiNearSearchOption) mPoiNearbySearchOption);
                    KVPair kv = new KVPair();
                    kv.key = "range";
                    kv.value = "0";
                    if (option != null) {
                        if (option.lstOfKv == null) {
                            option.lstOfKv = new ArrayList<KVPair>();
                        }
                        option.lstOfKv.add(kv);
                    }
                    searchOnline();
                    return;
                }
            }
            // The result is delivered with the preferred index and the total count attached.
            CldSearchResult cldSearchResult = CldModelUtil.convertSearchResult2CldResult(result);
            cldSearchResult.preferredIndex = preferredIndex;
            cldSearchResult.totalCount = totalCount;
            setPoiData(errorCode, cldSearchResult);
        } else {
            setNoResult(errorCode, result == null || result.getErrorcode() == null ? "" : result.getErrorcode().desc);
        }
    }

    /**
     * 提供外部回调接口
     * 
     * @param resultTemp
     */
    protected abstract void setPoiData(int errorCode, AbsPoiResult resultTemp);

    /**
     * Returning true means the subclass has handled the search, and searchNearby sends no online
     * request.
     */
    protected abstract boolean isOfflineSearch();
    /**
     * 设置发起请求的定时器，如果该时间之后没有返回，则不再等待
     */
    private void setTimeOut() {
        // Any earlier timeout is cancelled first, so at most one is pending.
        mHandler.removeMessages(MESSAGE_ID_TIMEOUT);
        Message msg = mHandler.obtainMessage();
        msg.what = MESSAGE_ID_TIMEOUT;
        mHandler.sendMessageDelayed(msg, TIME_OUT);
    }

    /**
     * 原来有缓存数据就使用返回缓存数据，否则发起请求
     * @param pageNum 分页
     * @param isOnlineCache 在线是否使用缓存数据
     */
    private int getCacheData(int pageNum, boolean isOnlineCache) {
        // Slices one page from the cache. For example, at capacity 10 on page 1, a cache of 25
        // yields rows 10 to 19, and a cache of 15 yields rows 10 to 14. Returns 0 when the page is
        // full, the number of missing rows when it is partial, and -1 when the cache is short of
        // the page.
        if (pageNum > 0 || (isOnlineCache && pageNum == 0)) {
            int min = pageCapacity * pageNum;
            int max = pageCapacity * (pageNum + 1);
            if (cachePois != null) {
                int size = cachePois.size();
                // The two size tests together amount to size >= min, so any cache reaching the
                // page start is sliced.
                if (isOnlineCache && (size >= max || (size >= min && size < max))) {
                    List<PoiSpec> cacheList = new ArrayList<PoiSpec>();
                    int index = min;
                    while (index < max && index < size) {
                        cacheList.add(cachePois.get(index));
                        index++;
                    }
                    // 从缓存中取值赋给
                    if (searchResult.pois == null) {
                        searchResult.pois = new ArrayList<PoiSpec>();
                    }
                    searchResult.pois.clear();
                    searchResult.pois.addAll(cacheList);
                    // On later pages the error code is cleared, so a page served from the cache is
                    // delivered even when the latest request failed.
                    if(pageNum > 0) {
                        errorCode = 0;
                    }
                    returnData();
                    return 0;
                } else {
                    returnData();
                    if(size >= max) {
                        return 0;
                    } else if(size >= min && size < max) {
                        return max - size;
                    } else {
                        return -1;
                    }

                }
            }
        }
        // This branch runs for negative page numbers or a false isOnlineCache. searchResult is
        // delivered unchanged.
        returnData();
        return -1;
    }

    private void returnData() {
        // Queued timeout and reply messages are removed, so this round cannot be delivered twice.
        mHandler.removeMessages(MESSAGE_ID_TIMEOUT);
        mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_CLD);
        mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_TX);
        setOnlineSearchResultValues(searchResult);
    }

}
