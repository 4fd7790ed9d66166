/*
 * Wraps the inherited journey search and forwards each POI result to one app-registered listener,
 * first stamping the result with the inherited keyword field. destroy clears the listener before
 * the base teardown.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.journey.AbsJourneySearch;
import com.belbetra.mapapi.search.poi.AbsPoiResult;

public class CldJourneySearchAPI extends AbsJourneySearch {

    private CldOnPoiSearchResultListener journeySearchResultListener = null;
 
    private CldJourneySearchAPI(){
        
    }
   
    /**
     * 构建一个旅途相关搜索实例对象
     * @return
     */
    public static CldJourneySearchAPI newInstance(){
        return new CldJourneySearchAPI();
    }
    
    /**
     * 设置旅途相关搜索结果监听
     * @param listener
     */
    public void setOnPoiSearchListner(CldOnPoiSearchResultListener listener){
        journeySearchResultListener = listener;
    }
    
    @Override
    protected void setPoiData(int error, AbsPoiResult result) {
        CldSearchResult res = null;
        // A null or non-CldSearchResult result reaches the listener as null but keeps the original
        // error code, unlike the busline adapter, which substitutes -1.
        if(result != null && result instanceof CldSearchResult){
            res = (CldSearchResult)result;
            res.keyword = keyword;
        }
        if(journeySearchResultListener != null){
            journeySearchResultListener.onGetPoiSearchResult(error, res);
        }     
    }

    @Override
    public void destroy() {
        journeySearchResultListener = null;
        super.destroy();
    }
}
