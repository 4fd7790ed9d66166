/*
 * Runs a paged search for points of interest along a route and hands each page to a subclass
 * through setPoiData. searchJourney records the option, page number and keyword, then searchOnline
 * builds the request on a new thread and sends it to the search API. totalCount, pageNum and
 * keyword are shared by the caller, that thread and the result callback, and the callback re-reads
 * pageNum from the current option. A first page (pageNum 0) clears the earlier counters, and
 * destroy nulls the option so a late reply returns without reporting anything.
 */
package com.belbetra.mapapi.search.journey;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.api.CldJourneySearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.poi.AbsPoiResult;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsJourneySearch {
    private int totalCount = 0;
    private int pageNum = 0;
    /**
     * Replaced by each searchJourney call and set to null by destroy, which is why onResult and
     * setNoResult check it for null.
     */
    protected JourneySearchOption mPoijourneySearchOption = new JourneySearchOption();
    protected String keyword = "";

    public JourneySearchOption getPoijourneySearchOption() {
        return mPoijourneySearchOption;
    }

    private void clearData() {
        this.totalCount = 0;
        this.keyword = "";
        this.pageNum = 0;
    }

    /**
     * 沿途搜索
     */
    public void searchJourney(JourneySearchOption mPoijourneySearchOption) {
        init();
        this.mPoijourneySearchOption = mPoijourneySearchOption;
        // The page number is read before the reset check, so a first page drops the old total and
        // keyword while a later page keeps totalCount for isHaveMore.
        this.pageNum = mPoijourneySearchOption.pageNum;
        if (pageNum == 0) {
            clearData();
        }
        // Assigned after clearData, because clearData empties the keyword.
        this.keyword = mPoijourneySearchOption.keyword;
        searchOnline();
    }

    /**
     * Returns false until a successful reply has set totalCount above zero.
     */
    public boolean isHaveMore() {
        int pageCapacity = mPoijourneySearchOption.pageCapacity;
        // pageNum counts from 0. With capacity 10 and totalCount 25, page 1 gives 20 < 25 (more),
        // and page 2 gives 30 < 25 (no more).
        if (totalCount > 0 && (this.pageNum + 1) * pageCapacity < totalCount) { // pageNum
                                                                          // 从0开始
            return true;
        }
        return false;
    }
    
    /**
     * 在线搜索
     */
    private void searchOnline() {
        // Each call starts its own thread, which writes pageNum, totalCount and the result through
        // the shared fields.
        new Thread(new Runnable() {
            public void run() {
                pageNum = mPoijourneySearchOption.pageNum;
                List<ProtCommon.GeoPoint> list = new ArrayList<ProtCommon.GeoPoint>();
                for (int i = 0, size = mPoijourneySearchOption.getLatLngs().size(); i < size; i++) {
                    // Route points are converted in order into the shape list that the request
                    // searches along.
                    list.add(CldModelUtil.convertLatlng2Shape((LatLng) mPoijourneySearchOption.getLatLngs().get(i)));
                }
                int pageCapacity = mPoijourneySearchOption.pageCapacity;
                CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
                param.keyword = keyword;
                param.lstOfPoint = list;
                param.range = mPoijourneySearchOption.radius;
                // The start offset is a whole number of pages: page 2 with capacity 10 asks for
                // items 20 to 29.
                param.start = pageNum * pageCapacity;
                param.count = pageCapacity;
                param.detailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
                param.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
                param.searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
                // Only the richer option subclass supplies categories, sort order, detail level,
                // bus and routing flags and a centre point; a plain option keeps the defaults set
                // above.
                if(mPoijourneySearchOption instanceof CldJourneySearchOption){
                    CldJourneySearchOption option = (CldJourneySearchOption)(mPoijourneySearchOption);
                    param.lstOfCategory = option.lstOfCatgory;
                    param.searchFrom = option.searchFrom;
                    param.sortType = option.sortType;
                    param.detailLevel = option.detailLevel;
                    param.isBusline = option.isBusline;
                    param.isRouting = option.isRouting;
                    param.center = CldModelUtil.convertLatlng2Shape(option.location);
                }
                CldKSearchAPI.searchJourney(param, new CldKSearchAPI.ICldSearchResultListener() {
                   
                    @Override
                    public void onResult(int error, ProtSearch.SearchResult result) {
                        // The option is copied to a local once, so a destroy on another thread
                        // after the null check cannot null it while this handler runs.
                        JourneySearchOption searchOption = mPoijourneySearchOption;
                        if(searchOption == null){
                            return;
                        }
                        pageNum = searchOption.pageNum;
                        // A failed first page is reported as -1 whatever the error code; a failed
                        // later page passes its own code to setNoResult.
                        if (pageNum == 0) {
                            if (error != 0) {
                                setNoResult(-1);
                                return;
                            }
                        }
                        if (error == 0) {
                            // totalCount changes only on success, so a failed later page keeps the
                            // total from earlier pages.
                            totalCount = result.count;
                        } 
                        if(error == 0){
                            PoiResult poiResult = new PoiResult();
                            poiResult.setCurrentPageCapacity(searchOption.pageCapacity);
                            poiResult.setCurrentPageNum(pageNum);
                            poiResult.totalCount = totalCount;
                            poiResult.setPoiInfos(CldModelUtil.convertPois2Infos(result.pois));
                            CldSearchResult outCldSearchresult = new CldSearchResult(poiResult);
                            setPoiData(error, outCldSearchresult);
                        }else{
                            setNoResult(error);
                        }
                    }

                });
                
            }
        }).start();
    }


    /**
     * Builds an empty result carrying the page capacity and number, so the subclass can tell which
     * page failed; it reports -1 as the code.
     */
    private void setNoResult(int errorCode) {
        JourneySearchOption searchOption = mPoijourneySearchOption;
        if (searchOption == null) {
            return;
        }
        PoiResult poiResult;
        poiResult = new PoiResult();
        poiResult.setCurrentPageCapacity(searchOption.pageCapacity);
        poiResult.setCurrentPageNum(pageNum);
        setPoiData(-1, poiResult);
    }

    /**
     * Called from the search API's result callback, so it need not run on the thread that called
     * searchJourney.
     */
    protected abstract void setPoiData(int errorCode, AbsPoiResult result);

    /**
     * 重置搜索状态并释放搜索选项
     */
    protected void destroy() {
        // After this, a reply that is still pending finds the option null and reports nothing.
        this.totalCount = 0;
        this.pageNum = 0;
        this.mPoijourneySearchOption = null;
        this.keyword = "";
    }
    
    private void init() {
        
    }
}
