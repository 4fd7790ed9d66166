/*
 * Implements the base search with the Baidu POI search SDK. init initialises the SDK with the
 * application context, creates PoiSearch and attaches the inner listener; if any step throws, the
 * search stays null and both search methods report zero results at once. searchInCity uses the
 * cityName and keyword set beforehand, while searchInBound converts the option's bounds into Baidu
 * coordinates. Results arrive later in the listener, are appended to the list cleared at search
 * start and reported; unUnit destroys the search so init can build a new one. The completion
 * listener must be set before searching, because both the immediate path and the callback call it
 * directly.
 */
package com.belbetra.cm.ui.search.util;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.util.List;

public class BdPoiSearch extends BasePoiSearch {
	

    /**
     * Null means not initialised, failed to initialise, or released.
     */
    private PoiSearch mPoiSearch = null;
    private String cityName;
    private String keyword;
    

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    @Override
    public void init() {
        // 2 is BD_POI_SEARCH, the tag passed back in every result callback.
        setSearchType(2);
        // Repeated init calls reuse the existing search instead of creating another.
        if (mPoiSearch == null) {
            CldLog.i("baidu search init!");
            try {
                // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
                SDKInitializer.initialize(CldNvBaseEnv.getAppContext());
                mPoiSearch = PoiSearch.newInstance();
                mPoiSearch.setOnGetPoiSearchResultListener(new CldBaiduSearchListener());
            } catch (Exception e) {
                // Any failure leaves the search null, so later searches take the zero-result path.
                mPoiSearch = null;
            }
        }
    }

    @Override
    public void unUnit() {
        if (mPoiSearch != null) {
            CldLog.i("baidu search unUnit!");
            mPoiSearch.destroy();
            // Nulling lets a later init rebuild the search.
            mPoiSearch = null;
        }

    }

    /**
     * Subtracts fixed offsets and divides by 3600000, e.g. latitude 3815400 gives (3815400 −
     * 215400) / 3600000 = 1.0; a null point maps to (0, 0).
     */
    public static LatLng cld2BaiDu(com.belbetra.mapapi.model.LatLng point) { //经纬度乘以3600乘以1000，需要除下
        return point == null ? new LatLng(0.0, 0.0) : new LatLng((point.latitude - 215400.0) / 3600000.0, (point.longitude - 310600) / 3600000.0);
    }
    
    public static LatLngBounds convertCLDBounds2BDBounds(com.belbetra.mapapi.model.LatLngBounds bounds){
        // bounds must be non-null; the builder takes both corners and forms the Baidu box.
        LatLng nouthEast  = cld2BaiDu(bounds.northeast);
        LatLng  southWest = cld2BaiDu(bounds.southwest);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(southWest);
        builder.include(nouthEast);
        return builder.build();
    }

    
    @Override
    public void searchInCity() {
       
        // Cleared first so a previous search's results are dropped even when this one fails.
        poiEntities.clear();
        if (mPoiSearch != null) {
            PoiCitySearchOption opt = new PoiCitySearchOption();
            opt.city(cityName);
            opt.keyword(keyword);
            opt.pageNum(0);
			// Only page 0 with up to 50 entries is requested; no further pages are fetched.
			opt.pageCapacity(50);
            mPoiSearch.searchInCity(opt);
            CldLog.i("baidu search start!");
            
        } else {
            // Not initialised: report zero results synchronously with the empty list.
            onSearchedFinishedListener.onSearchedFinished(searchType, 0, poiEntities);
        }
    }


    
    @Override
    public void searchInBound(CldPoiSmartSearchOption option) {
        poiEntities.clear();
        if (mPoiSearch != null) {
            PoiBoundSearchOption opt = new PoiBoundSearchOption();
            // Uses the option's keyword, not the keyword field set through setKeyword.
            LatLngBounds latLngBounds =convertCLDBounds2BDBounds( option.latLngBounds); 
            opt.bound(latLngBounds);
            opt.pageNum(0);
            opt.keyword(option.keyword);
            opt.pageCapacity(50);
            mPoiSearch.searchInBound(opt);
        } else {
            onSearchedFinishedListener.onSearchedFinished(searchType, 0, poiEntities);
        }
    }


    private class CldBaiduSearchListener implements OnGetPoiSearchResultListener {

        @Override
        public void onGetPoiResult(PoiResult poiResult){
            // A null result and a not-found error are both reported as zero results.
            if(poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND){
                CldLog.i("baidu search no result!");
                onSearchedFinishedListener.onSearchedFinished(searchType, 0, poiEntities);
            }else if(poiResult.error == SearchResult.ERRORNO.NO_ERROR){  //结果成功
                List<PoiInfo> poiList  = poiResult.getAllPoi();
                // Appended to the list cleared when the search began, so the count passed is that
                // list's size.
                poiEntities.addAll(poiList);
                onSearchedFinishedListener.onSearchedFinished(searchType, poiEntities.size(), poiEntities);
            }else{
                // For an ambiguous keyword the suggested cities are logged, e.g. "在A,B,找到结果", then
                // zero results are reported like any other error.
                if(poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD){  //检索词有歧义
                    String strInfo = "在";
                    for (CityInfo cityInfo : poiResult.getSuggestCityList()) {
                        strInfo += cityInfo.city;
                        strInfo += ",";
                    }
                    strInfo += "找到结果";
                    CldLog.i(strInfo);
                }
                onSearchedFinishedListener.onSearchedFinished(searchType, 0, poiEntities);
            }
        }
        
        @Override  
        public void onGetPoiDetailResult(PoiDetailResult result){
            
        }

    }

}
