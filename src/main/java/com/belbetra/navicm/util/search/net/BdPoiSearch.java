/*
 * Runs a city keyword search through the Baidu map SDK and turns each hit into a PoiEntity in the
 * shared result list. init must run first: it initializes the SDK and creates the PoiSearch with
 * its listener, and startSearch falls straight back to a zero-hit callback when that failed or
 * never ran. Results arrive in the inner listener, which maps each location to a k-code and a
 * world point, measures distance and direction from the map center, and reports the list. unUnit
 * destroys the search so that a later init can create it again.
 */
package com.belbetra.navicm.util.search.net;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;

import java.util.List;

public class BdPoiSearch extends BasePoiSearch {

    private String cityName;
    private String keyword;

    /**
     * Only stores the context; the base constructor has already fetched sysEnv and created the
     * result list.
     */
    public BdPoiSearch(Context mContext) {
        this.context = mContext;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Null until init succeeds, after an init that threw, and after unUnit.
     */
    private PoiSearch mPoiSearch = null;

    @Override
    public void init() {
        setSearchType(BasePoiSearch.BD_POI_SEARCH);
        // The guard makes repeated init calls cheap: once the search exists, only the search type
        // is set again.
        if (null == mPoiSearch) {
            CldLog.i("baidu search init!");
            // Any exception from SDK setup or creation leaves mPoiSearch null, so startSearch
            // reports zero hits instead of searching.
            try {
                SDKInitializer.initialize(NaviAppCtx.getAppContext());
                mPoiSearch = PoiSearch.newInstance();
                mPoiSearch
                        .setOnGetPoiSearchResultListener(new CldBaiduSearchListener());
            } catch (Exception e) {
                mPoiSearch = null;
            }
        }
    }

    @Override
    public void unUnit() {
        if (null != mPoiSearch) {
            CldLog.i("baidu search unUnit!");
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
    }

    @Override
    public void startSearch() {
        // Cleared first so that neither the callback nor the zero-hit fallback carries hits from
        // the previous search.
        poiEntities.clear();
        if (null != mPoiSearch) {
            PoiCitySearchOption opt = new PoiCitySearchOption();
            opt.city(cityName);
            opt.keyword(keyword);
            // Only the first page is requested, with up to 50 hits; this class never asks for
            // further pages.
            opt.pageNum(0);
            opt.pageCapacity(50);
            this.mPoiSearch.searchInCity(opt);
            CldLog.i("baidu search start!");
        } else {
            // Without a search object the listener is called at once, on the caller's thread, with
            // count 0 and the empty list.
            onSearchedFinishedListener.onSearchedFinished(searchType, 0,
                    poiEntities);
        }
    }

    private class CldBaiduSearchListener implements OnGetPoiSearchResultListener {

        @Override
        public void onGetPoiDetailResult(PoiDetailResult arg0) {
        }

        @Override
        public void onGetPoiResult(PoiResult result) {
            // A null result or RESULT_NOT_FOUND reports zero hits and returns, so the error check
            // at the end does not report a second time.
            if ((result == null)||(result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND)) {
                CldLog.i("baidu search no result!");
                onSearchedFinishedListener.onSearchedFinished(searchType, 0,
                        poiEntities);
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                List<PoiInfo> poiList = result.getAllPoi();
                // An empty or null POI list still reaches the callback below, with count 0.
                if (poiList != null && poiList.size() > 0) {
                    HPCommonAPI hApi = NaviAppCtx.getHPSysEnv().getCommonAPI();
                    CldLog.d("baidu search result number: " + poiList.size());
                    for (PoiInfo info : poiList) {
                        PoiEntity poiEntity = new PoiEntity();
                        poiEntity.setPoiType(BasePoiSearch.BD_POI_SEARCH);
                        poiEntity.setAdress(PoiSearchHelp.decodeString(info.address));
                        poiEntity.setName(PoiSearchHelp.decodeString(info.name));
                        CldLog.d("baidu ret name: " + info.name);
                        // A POI without a location is never added to the list.
                        if (null != info.location) {
                            double dLon = info.location.longitude;
                            double dLat = info.location.latitude;
                            // The k-code is derived from longitude and latitude; the two trailing
                            // arguments are passed as given.
                            String kCode = CldAppUtilJni.convert2kcode(dLon, dLat, 50, 2);
                            if (TextUtils.isEmpty(kCode)) {
                                // This POI is skipped; the remaining POIs are still processed
                                // and the listener is called for this search.
                                continue;
                            } else {
                                // The world point from the k-code is narrowed to int for the
                                // entity's coordinates.
                                HPDefine.HPWPoint wPoint = hApi.kCodeToWorld(kCode);
                                long x = wPoint.getX();
                                long y = wPoint.getY();
                                poiEntity.setPoiType(BD_POI_SEARCH);
                                poiEntity.setKcode(kCode);
                                poiEntity.setCldX((int) x);
                                poiEntity.setCldY((int) y);
                                // getCenter overwrites wPoint with the map center, so the POI's
                                // own coordinates survive only in x and y. That is why wPoint_ is
                                // rebuilt from them below.
                                sysEnv.getMapView().getCenter(0, wPoint);
                                HPMathAPI mathAPI = sysEnv.getMathAPI();
                                // Distance in meters between the POI and the map center; it is
                                // truncated to int before being rounded into a display string.
                                float distance = (float) mathAPI.getLengthByMeter(
                                        (int) x, (int) y, (int) wPoint.getX(), (int) wPoint.getY());
                                poiEntity.setDistanceName(NaviAppUtil
                                        .meterDisToRoundString((int) distance));
                                HPDefine.HPWPoint wPoint_ = new HPDefine.HPWPoint();
                                wPoint_.setX(x);
                                wPoint_.setY(y);
                                // Direction is computed with the POI point first and the map
                                // center second; HMIModeUtils turns the returned code into a name.
                                int direction = mathAPI.getDirection(wPoint_, wPoint,
                                        (short) -1);
                                String directionName = HMIModeUtils.getDirection(direction);
                                poiEntity.setDirectionName(directionName);
                            }
                            poiEntities.add(poiEntity);
                        }
                    }
                }
                // The count covers only POIs that had a location and a non-empty k-code, so it can
                // be lower than the number returned by the SDK.
                onSearchedFinishedListener.onSearchedFinished(searchType, poiEntities.size(),
                        poiEntities);
            } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
                // An ambiguous keyword logs the suggested cities. This and any other error code
                // are reported to the listener as zero hits below.
                String strInfo = "在";
                // The suggested cities are only joined into a log line; nothing is added to the
                // result list.
                for (CityInfo cityInfo : result.getSuggestCityList()) {
                    strInfo += cityInfo.city;
                    strInfo += ",";
                }
                CldLog.i(strInfo+"找到结果");
            }
            // NO_ERROR has already been reported above. Every other code, including
            // AMBIGUOUS_KEYWORD, is reported here, so each call of onGetPoiResult notifies the
            // listener exactly once.
            if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                onSearchedFinishedListener.onSearchedFinished(searchType, 0,
                        poiEntities);
            }
        }
    }

}
