/*
 * Base for bus searches. It turns line, station and line-detail options into online search
 * parameters, sends them through the search API and hands converted results to three abstract
 * callbacks that subclasses implement. Each request kind has its own listener, created on first
 * use and then reused, which tags the response with a request type. One private dispatcher
 * converts the raw result by that tag and turns an error, a null response or a missing list into
 * an empty result for the matching callback.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.api.CldBusLineSearchOption;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;

public abstract class AbsBuslineSearch {
    
    /**
     * Request tags that route a response to the right conversion and callback; the values only
     * need to differ from each other.
     */
    private final int TYPE_BUSLINE = 1;
    private final int TYPE_BUSSTATION = 2;
    private final int TYPE_BUSLINEDETAIL = 3;
    
    /*
     * 公交查询监听
     */
    private CldKSearchAPI.ICldSearchResultListener busLineDetailSearchListener = null;
    /**
     * Created on the first search and kept, so repeated searches pass the same listener object to
     * the API.
     */
    private CldKSearchAPI.ICldSearchResultListener busLineSearchListener = null;
    private CldKSearchAPI.ICldSearchResultListener busStationSearchListener = null;
    
    /**
     * Subclass hooks. errorCode is the API's code, or -1 for a null option; the result passed from
     * this class is never null.
     */
    protected abstract void setBuslineData(int errorCode, AbsBuslineResult buslineResult);
    
    protected abstract void setBuslineDetailData(int errorCode, AbsBuslineResult buslineResult);
    
    protected abstract void setBusStationData(int errorCode, BusStationResult stationResult);

    public AbsBuslineSearch() {
        
    }
    
    /**
     * 公交线路检索（根据名称，城市检索）
     * @param option 公交线路查询条件{@link BusLineSearchOption}
     */
    public void searchBusLine(BusLineSearchOption option) {
        // The overload is chosen by the option's static type.
        searchOnline(option);
    }
    
    /**
     * 公交站点检索
     * @param option 公交站查询条件
     */
    public void searchBusStation(BusStationSearchOption option) {
        searchOnline(option);
    }
    
    /**
     * 公交线路详情检索
     * @param option 公交线路查询条件{@link BusLineDetailSearchOption}
     */
    public void searchBusLineDetail(BusLineDetailSearchOption option) {
        // Looks up a line by its id, used as the keyword, and asks for a single result; unlike the
        // other searches, option must be non-null.
        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        param.keyword = option.id;
        param.count = 1;
        
        if (busLineDetailSearchListener == null) {
            busLineDetailSearchListener = new CldKSearchAPI.ICldSearchResultListener() {
                @Override
                public void onResult(int errorCode, ProtSearch.SearchResult result) {
                    setBuslineData(result, errorCode, TYPE_BUSLINEDETAIL);
                }
            };
        }
        CldKSearchAPI.searchBusLineDetail(param, busLineDetailSearchListener);
    }
    
    /**
     * 网络查询
     * @param option 公交查询条件
     */
    private void searchOnline(BusLineSearchOption option) {
        // A null option still answers through setBuslineData, with code -1 and an empty result, so
        // the caller still gets a callback.
        if (null == option) {
            setNoResultData(-1, TYPE_BUSLINE);
            return;
        }
        CldKSearchAPI.CldOlsSearchParam searchParam = getSearchParam(option.keyword, option.city, option.pageNum, option.pageCapacity);
        if (option instanceof CldBusLineSearchOption) {
            CldBusLineSearchOption busLineOption = (CldBusLineSearchOption) option;
            // The location becomes the search center only when both coordinates are positive; zero
            // or a negative value in either leaves the center unset.
            if (null != busLineOption.location && busLineOption.location.latitude > 0 && busLineOption.location.longitude > 0) {
                searchParam.center = (CldModelUtil.convertLatlng2Shape(busLineOption.location));
            }
            // Recomputes paging the same way getSearchParam does: pageCapacity 10 and pageNum 2
            // give count 10 and start 20.
            searchParam.count = busLineOption.pageCapacity;
            searchParam.start = busLineOption.pageCapacity * busLineOption.pageNum;
            if (null != busLineOption.latLngBounds) {
                if (null != busLineOption.latLngBounds.northeast) {
                    searchParam.ruPoint = (CldModelUtil.convertLatlng2Shape(busLineOption.latLngBounds.northeast));
                }
                if (null != busLineOption.latLngBounds.southwest) {
                    searchParam.ldPoint = (CldModelUtil.convertLatlng2Shape(busLineOption.latLngBounds.southwest));
                }
            }
            // Replaces the default sort set by getSearchParam with the option's sort type.
            searchParam.sortType = busLineOption.sortType;
        }
        if (null == busLineSearchListener) {
            busLineSearchListener = new CldKSearchAPI.ICldSearchResultListener() {
                @Override
                public void onResult(int errorCode, ProtSearch.SearchResult result) {
                    setBuslineData(result, errorCode, TYPE_BUSLINE);
                }
            };
        }
        CldKSearchAPI.searchBusLine(searchParam, busLineSearchListener);
    }
    
    private void searchOnline(BusStationSearchOption option) {
        if (null == option) {
            setNoResultData(-1, TYPE_BUSSTATION);
            return;
        }
        CldKSearchAPI.CldOlsSearchParam searchParam = getSearchParam(option.keyword, option.city, option.pageNum, option.pageCapacity);
        if (null == busStationSearchListener) {
            busStationSearchListener = new CldKSearchAPI.ICldSearchResultListener() {
                @Override
                public void onResult(int errorCode, ProtSearch.SearchResult result) {
                    setBuslineData(result, errorCode, TYPE_BUSSTATION);
                }
            };
        }
        // Station searches also go through the bus-line API call; only the station listener's tag
        // makes the response convert POIs into stations.
        CldKSearchAPI.searchBusLine(searchParam, busStationSearchListener);
    }
    
    /**
     * Builds the common parameters. start is the offset of the requested page, count times
     * pageNum, so pageNum is counted from zero.
     */
    private CldKSearchAPI.CldOlsSearchParam getSearchParam(String keyword, String city, int pageNum, int pageCap) {
        CldKSearchAPI.CldOlsSearchParam searchParam = new CldKSearchAPI.CldOlsSearchParam();
        searchParam.keyword = keyword;
        searchParam.city = city;
        searchParam.count = pageCap;
        searchParam.start = searchParam.count * pageNum;
        searchParam.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        return searchParam;
    }
    
    /**
     * Converts a raw response by its request tag. Line and line-detail requests turn each bus line
     * spec into a CldBuslineResult entry and use busline_count as the total; station requests
     * convert POIs and use count as the total. A nonzero code, a null response or a null list goes
     * to setNoResultData with the same code, so an empty result can arrive with code 0 when only
     * the list is missing.
     */
    private void setBuslineData(ProtSearch.SearchResult msg, int errorcode, int requestTag) {
        if (errorcode == 0 && msg != null) {
            if (requestTag == TYPE_BUSLINE) {
                if (null != msg.buslines) {
                    CldBuslineResult buslineResult = new CldBuslineResult();
                    buslineResult.totalCount = msg.busline_count;
                    if (null != msg.buslines) {
                        for (ProtSpec.BusLineSpec line : msg.buslines) {
                            buslineResult.buslines.add(CldModelUtil.convertBusLineSpec2CldBusLine(line));
                        }
                    }
                    setBuslineData(errorcode, buslineResult);
                } else {
                    setNoResultData(errorcode, requestTag);
                }
            } else if (requestTag == TYPE_BUSLINEDETAIL) {
                if (null != msg.buslines) {
                    CldBuslineResult buslineResult = new CldBuslineResult();
                    buslineResult.totalCount = msg.busline_count;
                    if (null != msg.buslines) {
                        for (ProtSpec.BusLineSpec line : msg.buslines) {
                            buslineResult.buslines.add(CldModelUtil.convertBusLineSpec2CldBusLine(line));
                        }
                    }
                    setBuslineDetailData(errorcode, buslineResult);
                } else {
                    setNoResultData(errorcode, requestTag);
                }
            } else if (requestTag == TYPE_BUSSTATION) {
                if (null != msg.pois) {
                    BusStationResult stationResult = new BusStationResult();
                    stationResult.setBusStations(CldModelUtil.convertPois2Stations(msg.pois));
                    stationResult.totalCount = msg.count;
                    setBusStationData(errorcode, stationResult);
                } else {
                    setNoResultData(errorcode, requestTag);
                }
            }
        } else {
            setNoResultData(errorcode, requestTag);
        }
    }
    
    /**
     * Sends an empty result of the matching kind to the callback for the tag; an unknown tag sends
     * nothing.
     */
    private void setNoResultData(int errorcode, int requestTag) {
        if (requestTag == TYPE_BUSLINE) {
            setBuslineData(errorcode, new CldBuslineResult());
        } else if (requestTag == TYPE_BUSLINEDETAIL) {
            setBuslineDetailData(errorcode, new CldBuslineResult());
        } else if (requestTag == TYPE_BUSSTATION) {
            setBusStationData(errorcode, new BusStationResult());
        }
    }
    
    /**
     * Clears the cached listeners; any later search creates fresh ones.
     */
    protected void destroy() {
        busLineDetailSearchListener = null;
        busLineSearchListener = null;
        busStationSearchListener = null;
    }
}
