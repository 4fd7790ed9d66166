/*
 * Runs a paged search along a route through one of two backends: the online journey search API, or
 * the navigation engine's offline POI search, chosen by mSearchPattern and mCurrentSearchType.
 * Online replies arrive in MyListener. Offline searches start on a task thread; the engine reports
 * completion as a message to CldEngineMsgListener, which calls searchFinish, and HMISearchRunnable
 * then reads the page out of the engine. pageNum, totalCount, lastPageHasData and
 * mCurrentSearchType are shared by these paths: a page that returns data moves pageNum on by one,
 * and next only raises the option's page after such a page. init registers the listeners once from
 * the constructor; destroy removes them and nulls the option and result, after which next,
 * previous and getPageCapacity throw.
 */
package com.belbetra.mapapi.search.journey;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.CldBeanUtil;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldJourneySearchAPI;
import com.belbetra.mapapi.search.app.api.CldJourneySearchOption;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.ols.tools.CldToolKit;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class CldJourneySearch {

    private HPSysEnv sysEnv = null;
    private HPPOISearchAPI pPOISearchApi = null;
    /**
     * Holds the count from the last online reply or the engine's total; it also caps how far
     * HMISearchRunnable reads.
     */
    private int totalCount = 0;
    private String key = "";
    /**
     * Remembers which backend served page 0, so that in online-to-offline mode later pages go to
     * the same backend.
     */
    private SearchType mCurrentSearchType = SearchType.ONLINE;
    /**
     * Reused for every offline page and used as the lock in searchFinish and HMISearchRunnable;
     * the listener gets this same instance each time.
     */
    private CldSearchResult searchResult = null;
    private CldOnPoiSearchResultListener poiSearchListner = null;
    private CldEngineMsgListener mEngineMsgListener = null; // 引擎消息监听[用户沿途搜索]
    /**
     * Set from the option when a search starts and moved on by one when a page returns data, so
     * after a reply it points at the following page.
     */
    private int pageNum = 0;
    private SearchPattern mSearchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
    private CldJourneySearchOption mPoijourneySearchOption = new CldJourneySearchOption();
    private CldJourneySearchAPI mCldJourneySearchAPI = CldJourneySearchAPI.newInstance();
    private MyListener myListener;
    private boolean lastPageHasData = false; //最后一页是否有新数据，如果没有新数据，就代表到底了，就不再 调用翻页
   
    private boolean isNextPage = true;

    /**
     * Instances come only from newInstance; the constructor runs init at once.
     */
    private CldJourneySearch() {
        init();
    }

    public void setOnPoiSearchListner(CldOnPoiSearchResultListener poiSearchListner) {
        this.poiSearchListner = poiSearchListner;
    }

    public static CldJourneySearch newInstance() {
        return new CldJourneySearch();
    }

    /*********************************** GET SET 方法 ********************************************************/
    public int getTotalCount() {
        return totalCount;
    }

    public int getPageNum() {
        return pageNum;
    }
    
    public void setTotalCount(int total) {
        this.totalCount = total;
    }

    

    /*********************************** 对象初始化方法、销毁 ********************************************************/

    private void init() {
        if (searchResult == null) {
            searchResult = new CldSearchResult();
        }

        // The sysEnv null check makes the engine and API listeners register only once for each
        // instance.
        if (this.sysEnv == null) {
            sysEnv = CldNvBaseEnv.getHpSysEnv();
            this.pPOISearchApi = this.sysEnv.getPOISearchAPI();

            mEngineMsgListener = new CldEngineMsgListener();
            // Without this registration, the engine's completion message never reaches
            // searchFinish and offline searches produce no result.
            CldEngine.getInstance().registEngineListener(mEngineMsgListener);

            myListener = new MyListener();
            mCldJourneySearchAPI.setOnPoiSearchListner(myListener);
        }

        
    }

    public void destroy() {
        this.sysEnv = null;
        this.pPOISearchApi = null;
        // Unregistering stops engine messages from calling searchFinish, which reads the option
        // that is nulled below.
        CldEngine.getInstance().removeEngineListener(mEngineMsgListener);
        this.mEngineMsgListener = null;
        this.myListener = null;
        mCldJourneySearchAPI.destroy();
        searchResult = null;
        mPoijourneySearchOption = null;
        
    }

    /****************************** 搜索前准备 ************************************************************/

    private void clearData() {
        this.isNextPage = true;
        this.totalCount = 0;
        this.key = "";
        this.pageNum = 0;
    }

    /**************************** 搜索开始 ****************************************************************/

    public void searchJourney(CldJourneySearchOption option) {
        this.searchJourney(option, true);
    }
    /**
     * 沿途搜索
     */
    public void searchJourney(CldJourneySearchOption mPoijourneySearchOption, boolean isNextPage) {
        this.isNextPage = isNextPage;
        this.mPoijourneySearchOption = mPoijourneySearchOption;
        // A first page resets the counters and the next-page flag before the search starts.
        this.pageNum = mPoijourneySearchOption.pageNum;
        if (pageNum == 0) {
            clearData();
        }
        // 获取关键字
        this.key = mPoijourneySearchOption.keyword;
        CldLog.p("pageNum =" + pageNum);
        switch (mSearchPattern) {
        case SEARCH_ONLINE:// 只进行在线搜索
            mCurrentSearchType = SearchType.ONLINE;
            mCldJourneySearchAPI.searchJourney(mPoijourneySearchOption);
            break;
        case SEARCH_OFFLINE:// 只进行离线搜索
            mCurrentSearchType = SearchType.OFFLINE;
            searchOffline();
            break;
        case SEARCH_ONLINE_TO_OFFLINE:// 在线优先，在线搜索无结果的时候进行离线搜索
            // The first page always tries online; later pages follow whichever backend MyListener
            // left in mCurrentSearchType.
            if (pageNum == 0) {
                // 如果是在线搜索
                mCurrentSearchType = SearchType.ONLINE;
                mCldJourneySearchAPI.searchJourney(mPoijourneySearchOption);
            } else {
                if (mCurrentSearchType == SearchType.OFFLINE) {
                    searchOffline();
                } else {
                    mCldJourneySearchAPI.searchJourney(mPoijourneySearchOption);
                }
            }
            break;
        default:
            break;
        }

    }

    
    /**
     * 离线搜索
     */
    private void searchOffline() {
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                pageNum = mPoijourneySearchOption.pageNum;
                if (pageNum == 0) {
                    // A first page starts a fresh engine search, and its result comes back later
                    // as an engine message; later pages go to getLoadData and read results the
                    // engine already holds.
                    pPOISearchApi.cleanResult(7);
                    pPOISearchApi.switchOnline(0);
                    // The two freight-station keywords use a dedicated along-route call with an
                    // empty key instead of the category lookup.
                    if ("配货站".equals(mPoijourneySearchOption.keyword) || "配货".equals(mPoijourneySearchOption.keyword)) {
                        pPOISearchApi.searchAlongRouteDS("", 0, mPoijourneySearchOption.radius, mPoijourneySearchOption.offLineRouteLength);
                    } else {
                        String strKey = mPoijourneySearchOption.keyword.trim();
                        // The various spellings of port and dock are merged into the single
                        // category name the lookup uses.
                        if ("港口".equals(strKey) || "码头".equals(strKey) || "港口 码头".equals(strKey) || "港口码头".equals(strKey)) {
                            strKey = "港口、码头";
                        }

                        List<HPDefine.HPLongResult> lstCategories = new ArrayList<HPDefine.HPLongResult>();
                        //加油站判断是否是atm
                        if ("加油站".equals(strKey) ||  "atm".equals(strKey.toLowerCase()) ) {
                            if (mPoijourneySearchOption.lstOfCatgory != null && mPoijourneySearchOption.lstOfCatgory.size() > 0) {
                                lstCategories.clear();
                                
                                for (String cateogry : mPoijourneySearchOption.lstOfCatgory) {
                                    if (cateogry != null) {
                                        List<HPDefine.HPLongResult> lst = CldSearchUtils.getCategoryIdList(cateogry);
                                        if (lst != null && lst.size() > 0) {
                                            lstCategories.addAll(lst);
                                        } else {
                                            if ("加油站".equals(strKey)) {
                                                lst = CldSearchUtils.getCategoryIdList(cateogry + "加油站");
                                                if (lst != null && lst.size() > 0) {
                                                    lstCategories.addAll(lst);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            
                        }
                        // If the option's categories gave nothing, the keyword itself is looked
                        // up, and then the alternative names for dining and lodging are tried.
                        if (lstCategories.size() == 0) {
                            lstCategories = CldSearchUtils.getCategoryIdList(strKey);
                        }
                        if (lstCategories.size() == 0) {
                            if ("餐饮".equals(strKey)) {
                                lstCategories = CldSearchUtils.getCategoryIdList("美食");
                            } else if ("住宿".equals(strKey)) {
                                lstCategories = CldSearchUtils.getCategoryIdList("酒店");
                            }
                        }

                        // 离线搜索
                        if (lstCategories.size() > 1) {
                            int size = lstCategories.size();
                            pPOISearchApi.directSearchAlongRoute(lstCategories.toArray(new HPDefine.HPLongResult[size]), lstCategories.toArray().length, "", 0, mPoijourneySearchOption.radius,
                                    mPoijourneySearchOption.offLineRouteLength);
                        } else if (lstCategories.size() <= 1) {
                            HPPOISearchAPI.HPPSTypeInfo typeInfo = null;
                            String name = "";
                            if (lstCategories.size() == 1) {
                                if (lstCategories.get(0) != null && lstCategories.get(0).getData() > 0) {
                                    typeInfo = new HPPOISearchAPI.HPPSTypeInfo();
                                    typeInfo.ID = lstCategories.get(0).getData();
                                } else {
                                    name = key;
                                }
                            } else {
                                name = key;
                            }

                            pPOISearchApi.searchAlongRoute(typeInfo, name, 0, mPoijourneySearchOption.radius,
                                    mPoijourneySearchOption.offLineRouteLength);
                        }
                    }
                } else {
                    int pageCapacity = mPoijourneySearchOption.pageCapacity;
                    // Page 2 with capacity 10 reads engine items 20 up to, but not including, 30.
                    getLoadData(pageNum * pageCapacity, (pageNum + 1) * pageCapacity);
                }

            }
        });

    }
    
    //显示查询出来的结果数量的范围
    public void getLoadData(int start, int end) {
            // The runnable runs at once on the calling thread, not as a separate task, so it runs
            // inside the caller's lock.
            new HMISearchRunnable(start, end).run();
    }

    public boolean isHaveMore() {
        int pageCapacity = mPoijourneySearchOption.pageCapacity;
        // pageNum has already moved past the page just shown. With capacity 10 and total 25: after
        // page 1 it is 2, and 20 < 25 means more; after page 2 it is 3, and 30 < 25 means no more.
        if (totalCount > 0 && this.pageNum * pageCapacity < totalCount) { // pageNum
                                                                          // 从0开始
            return true;
        }
        return false;
    }

    /**
     * 离线搜索完成后调用接口，出搜索结果
     * 
     * @param downLoadNum
     */
    public void searchFinish(int total, int downLoadNum) {
        // The lock is reentrant, so the nested lock in HMISearchRunnable, reached through
        // getLoadData on this same thread, does not block.
        synchronized (searchResult) {
            setTotalCount(total);
            CldLog.p("沿途搜索搜索结果已下载的总数  downLoadNum" + downLoadNum);
            CldLog.p("沿途搜索搜索结果已下载的总数  end" + (downLoadNum - 1));
            // 回调
            int pageCapacity = mPoijourneySearchOption.pageCapacity;
            // When the total is zero, the listener receives the cleared shared result, tagged with
            // the keyword, instead of a page.
            if (total > 0) {
                getLoadData(pageNum * pageCapacity, (pageNum + 1) * pageCapacity);
            } else {
                searchResult.clear();
                if (poiSearchListner != null) {
                    searchResult.keyword = key;
                    poiSearchListner.onGetPoiSearchResult(0, searchResult);
                }
            }
        }

    }

    private void returnNoData() {
        if (poiSearchListner != null) {
            // Reports an empty result with code 0, not an error code, so the listener shows an
            // empty list.
            poiSearchListner.onGetPoiSearchResult(0, new CldSearchResult());
        }
    }

    public int getPageCapacity() {
        if (mPoijourneySearchOption == null) {
            throw new NullPointerException("please guarantee in CldPoiNearSearch the field mPoiAlongRouteSearchOption not be null");
        }

        return mPoijourneySearchOption.pageCapacity;
    }

    public void previous(CldOnPoiSearchResultListener poiSearchListner) {
        if (mPoijourneySearchOption == null) {
            throw new NullPointerException("please guarantee the field CldJourneySearchOption not be null");
        }

        // Throws when already on page 0, since there is no earlier page.
        if (mPoijourneySearchOption.pageNum < 1) {
            throw new IllegalArgumentException("current page number is already 1 (the first page),please check");
        }
        // 获取当前路线
        ArrayList<LatLng> latLngs = CldGuide.getRouteShapes(40, 30 * 1000);
        if (latLngs != null) {
            this.mPoijourneySearchOption.setLatLngs(latLngs);
        }
        // Only the option's page goes back; pageNum is reloaded from it by searchJourney.
        mPoijourneySearchOption.pageNum = mPoijourneySearchOption.pageNum - 1;
        this.poiSearchListner = poiSearchListner;
        this.searchJourney(mPoijourneySearchOption, false);
    }

    public void next(CldOnPoiSearchResultListener poiSearchListner) {
        if (mPoijourneySearchOption == null) {
            throw new NullPointerException("please guarantee the field CldJourneySearchOption not be null");
        }
        // 获取当前路线
        ArrayList<LatLng> latLngs = CldGuide.getRouteShapes(40, 30 * 1000);
        if (latLngs != null) {
            this.mPoijourneySearchOption.setLatLngs(latLngs);
        }
        // After an empty page the number stays the same, so next asks for the same page again
        // instead of going past the end.
        if(lastPageHasData){ // 到底后，不再 + 
            mPoijourneySearchOption.pageNum = mPoijourneySearchOption.pageNum + 1;
        }
        this.poiSearchListner = poiSearchListner;
        this.isNextPage = true;
        // The one-argument overload passes true, which sets isNextPage again.
        this.searchJourney(mPoijourneySearchOption);

    }

    /**************************************** 搜索结果监听 ************************************************/
    /**
     * 沿途查询结果监听【各个结果集的监听 及 处理】
     */
    private class CldEngineMsgListener implements ICldEngineMsgListener {

        @Override
        public void onMessageReceive(int msgID, int downLoadNum, int distance) {

            // Only this message id is handled; its first value is passed to searchFinish as the
            // total and its second as the downloaded count.
            if (msgID == 1037) {
                CldLog.p("沿途搜索返回结果" + "  total:" + downLoadNum + ", download:" + distance);
                searchFinish(downLoadNum, distance);
            }
        }

        @Override
        public boolean isNeedHandle(int msgID) {
            if (1037 == msgID) {
                return true;
            }
            return false;
        }
        }

    /**************************************** 搜索结果监听结束 ************************************************/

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
                CldLog.p("HMISearchRunnable  start" + start);
                CldLog.p("HMISearchRunnable  end" + end);
                // The end is capped at the total: with total 25, start 20 and end 30, items 20 to
                // 24 are read.
                int loadToindex = totalCount < end ? totalCount : end;
                for (int i = start; i < loadToindex; i++) {
                    HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                    HPPOISearchAPI.HPPOIDescription poiDescription = new HPPOISearchAPI.HPPOIDescription();
                    // Each index fetches the summary and then the detail; items with an empty name
                    // are skipped, so a page can hold fewer than its capacity.
                    pPOISearchApi.getNARItem(i, 1, poi, poiDescription);
                    HPPOISearchAPI.HPPOIDetail poiDetail = new HPPOISearchAPI.HPPOIDetail();
                    pPOISearchApi.getDetailData(null, i, poiDetail, null);
                    if (!TextUtils.isEmpty(poi.Name)) {
                        searchResult.pois.add(CldBeanUtil.convertHppoi2PoiInfo(sysEnv, poi, poiDescription, poiDetail, false));
                    }
                }
                // 如果本页有列表数据或者 公交线路数据
                if (searchResult.pois.size() > 0 || (searchResult.busLineResult != null && searchResult.busLineResult.buslines != null && searchResult.busLineResult.buslines.size() > 0)) {
                    // A page with POIs or bus lines moves pageNum on, so the next offline read
                    // starts after this page and next may advance.
                    pageNum = pageNum + 1;
                    lastPageHasData = true;
                }
                searchResult.count = totalCount;
                // The listener is called later on the main thread and receives the shared
                // searchResult, not a copy.
                CldToolKit.runOnMainThreadAsync(new Runnable() {
                    @Override
                    public void run() {
                        if (poiSearchListner != null) {
                            poiSearchListner.onGetPoiSearchResult(0, searchResult);
                        }
                        
                    }
                });
                CldLog.p("HMISearchRunnable  搜索结束");
            }
        }
    }

    private class MyListener implements CldOnPoiSearchResultListener {

        @Override
        public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {

            if (errorCode == 0 && result != null) {
                if (result instanceof CldSearchResult) {
                    // 获取数据总数
                    totalCount = result.count;
                    //本次搜索到的数据GT0，可进行翻页
                    if(result.pois != null && result.pois.size() >0){
                        // The page is the option's page plus one: a page-0 reply with data sets 1,
                        // which isHaveMore and next then use.
                        pageNum  = mPoijourneySearchOption.pageNum + 1;
                        lastPageHasData = true;
                    }else{
                        lastPageHasData = false;
                    }
                    // The reported pageNum is the page that follows, not the one just fetched,
                    // unless the page was empty.
                    result.pageNum = pageNum;
                    // 回调监听者
                    if (poiSearchListner != null) {
                        poiSearchListner.onGetPoiSearchResult(errorCode, result);
                    }
                } else {
                    // 回调监听者
                    if (poiSearchListner != null) {
                        poiSearchListner.onGetPoiSearchResult(-1, null);
                    }
                }

            } else {
                // 在线搜索失败,或者出错
                if (mPoijourneySearchOption.searchPattern == SearchPattern.SEARCH_ONLINE_TO_OFFLINE && pageNum == 0) {
                    mCurrentSearchType = SearchType.OFFLINE;
                    searchOffline();
                } else {
                    // 返回没有结果的数据
                    returnNoData();
                }
            }
        }

    }

}
