/*
 * Relays the inherited busline search callbacks to listeners the app registers, one each for line
 * search, line detail and station search. The base class calls setBuslineData,
 * setBuslineDetailData and setBusStationData. The first two keep the delivered result so
 * getLastBusLines and getLastBusLinesDetail can return it later. They also replace a null or
 * non-CldBuslineResult result with an empty CldBuslineResult reported as error -1. Nothing is
 * stored or reported for a channel with no listener set, and destroy drops cached results and
 * listeners before the base teardown.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.busline.AbsBuslineResult;
import com.belbetra.mapapi.search.busline.AbsBuslineSearch;
import com.belbetra.mapapi.search.busline.BusStationResult;
import com.belbetra.mapapi.search.busline.OnBusStationSearchResultListener;

public class CldBuslineSearchAPI extends AbsBuslineSearch{

    private CldOnBuslineSearchResultListener mOnBuslineSearchListener = null;
    private CldOnBuslineSearchResultListener mOnBuslineDetailSearchListener = null;
    private OnBusStationSearchResultListener mOnBusStationSearchResultListener = null;

    private CldBuslineResult buslineResult;
    private CldBuslineResult buslineResultDetail;

    /**
     * Private so instances come only from newInstance, each with its own listeners and cached
     * results.
     */
    private CldBuslineSearchAPI(){
        
    }
    
    /**
     * 构造公交线路搜索实例
     * @return
     */
    public static CldBuslineSearchAPI newInstance(){
        return new CldBuslineSearchAPI();
    }
    /**
     * 获取上次公交搜索结果
     * @return
     */
     public CldBuslineResult getLastBusLines(){
         // Only updated while a line-search listener is set, so this can be null or an earlier
         // search's result.
         return buslineResult;
     }
     
     /**
      * 获取上次公交搜索的详情
      * @return
      */
     public CldBuslineResult getLastBusLinesDetail(){
         return buslineResultDetail;
     }

    /**
     * 设置公交线路搜索结果监听
     * @param listener
     */
     public void setOnBuslineSearchResultListener(CldOnBuslineSearchResultListener listener){
         mOnBuslineSearchListener = listener;
     }
     
     /**
      * 设置公交站点搜索结果监听
      * @param listener
      */
     public void setOnBusStationSearchResultListener(OnBusStationSearchResultListener listener){
         mOnBusStationSearchResultListener = listener;
     }

    /**
     * 设置公交线路详情搜索结果监听
     * @param listener
     */
    public void setOnBuslineDetailSearchResultListener(CldOnBuslineSearchResultListener listener) {
        mOnBuslineDetailSearchListener = listener;
    }


    @Override
    protected void setBuslineData(int error, AbsBuslineResult result) {
        // Without a listener the result is dropped and the cached buslineResult keeps its previous
        // value.
        if(mOnBuslineSearchListener != null){
            if(result != null && result instanceof CldBuslineResult){
                buslineResult = (CldBuslineResult)result;
                mOnBuslineSearchListener.onGetBuslineSearchResult(error, buslineResult);
            }else {
                // The listener never receives null here: a missing or foreign result becomes an
                // empty CldBuslineResult, and the error is forced to -1 whatever the base class
                // passed.
                buslineResult = new CldBuslineResult();
                mOnBuslineSearchListener.onGetBuslineSearchResult(-1, buslineResult);
            }
        }
    }

    @Override
    protected void setBuslineDetailData(int error, AbsBuslineResult result) {
        if (mOnBuslineDetailSearchListener != null) {
            if (result != null && result instanceof CldBuslineResult) {
                buslineResultDetail = (CldBuslineResult) result;
                mOnBuslineDetailSearchListener.onGetBuslineSearchResult(error, buslineResultDetail);
            } else {
                buslineResultDetail = new CldBuslineResult();
                mOnBuslineDetailSearchListener.onGetBuslineSearchResult(-1, buslineResultDetail);
            }
        }
    }

    @Override
    protected void setBusStationData(int error, BusStationResult result) {
        if(mOnBusStationSearchResultListener != null){
            // Station results are passed through unchanged with their error code and are not
            // cached.
            mOnBusStationSearchResultListener.onGetBusStationResult(error, result);
        }
    }

    @Override
    public void destroy() {
        buslineResult = null;
        buslineResultDetail = null;
        mOnBuslineSearchListener = null;
        mOnBuslineDetailSearchListener = null;
        mOnBusStationSearchResultListener = null;
        // Listeners and cached results are cleared before the base teardown runs.
        super.destroy();
    }

}
