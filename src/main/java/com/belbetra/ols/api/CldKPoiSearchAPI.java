/*
 * Runs location searches for callers through one shared instance, and reports each outcome to a
 * listener callback. Most methods check their parameter object, build a request with
 * CldSapKPoiSearch and post it with CldHttpClient. A shared helper then parses the protobuf reply
 * into a typed result and turns it into an error code. Keyword and nearby searches instead go
 * through the CldBllKPoiSearch singleton, and the filter menu in their results is rewritten before
 * delivery. All posts share the isUseCach flag, and every non-zero code goes to the optional
 * statistic listener. Hot query names are written to a local database table by updateHotQuery and
 * read back by getNearHotQueries.
 */
package com.belbetra.ols.api;

import android.text.TextUtils;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse.ICldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.bll.CldBllKPoiSearch;
import com.belbetra.ols.bll.CldBllKPoiSearch.CldSearchInitOption;
import com.belbetra.ols.sap.CldSapKPoiSearch;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldShapeCoords;
import com.belbetra.ols.search.bean.Common.KVPair;
import com.belbetra.ols.search.bean.Common.QueryDirection;
import com.belbetra.ols.search.bean.Common.SortType;
import com.belbetra.ols.search.bean.Geo.GeoResult;
import com.belbetra.ols.search.bean.Geo.RGeoResult;
import com.belbetra.ols.search.bean.Geo.RGeoType;
import com.belbetra.ols.search.bean.HotQuery.HotQueryResult;
import com.belbetra.ols.search.bean.Search.DetailLevel;
import com.belbetra.ols.search.bean.Search.FilterMenu;
import com.belbetra.ols.search.bean.Search.FilterMenuType;
import com.belbetra.ols.search.bean.Search.SearchFrom;
import com.belbetra.ols.search.bean.Search.SearchResult;
import com.belbetra.ols.search.bean.Suggest.SuggestResult;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.CldSapReturn;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

public class CldKPoiSearchAPI {
    /**
     * The single instance, created on the first getInstance call and reused by every later call.
     */
    private static CldKPoiSearchAPI cldKPoiSearchAPI;
    /**
     * Receives every non-zero error code through handlerStatistcErr. It can be assigned only once,
     * through setStatisticListener.
     */
    private ICldSearchErrStatisticListener mStatistcListener;
    /**
     * Passed as the fourth argument of every CldHttpClient.post call in this class. It is read
     * when each request is issued, so a change affects only later requests.
     */
    private boolean isUseCach = true;

    private CldKPoiSearchAPI() {
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static CldKPoiSearchAPI getInstance() {
        if (cldKPoiSearchAPI == null) {
            cldKPoiSearchAPI = new CldKPoiSearchAPI();
        }
        return cldKPoiSearchAPI;
    }

    /**
     * Forwards the options to the business-layer singleton, which is the same object that
     * searchByKeyword and searchNear delegate to.
     */
    public void init(CldSearchInitOption opt) {
        CldBllKPoiSearch.getInstance().init(opt);
    }

    /**
     * Only the first non-null listener is kept. A null argument leaves the field null, so a later
     * call can still set one. Once a listener is set, further calls only log an error. The
     * listener is also handed to the business layer, so errors raised there reach the same
     * listener.
     */
    public void setStatisticListener(ICldSearchErrStatisticListener statisticListener) {
        if (mStatistcListener == null) {
            this.mStatistcListener = statisticListener;
            CldBllKPoiSearch.getInstance().setStatisticListener(mStatistcListener);
        } else {
            CldLog.e("ols", "mStatistcListener has been set!");
        }
    }

    /**
     * 根据poiid获取详情
     *
     * @param param
     * @param listener
     */
    public void getPoiDetail(CldSearchParam param, ICldSearchResultListener listener) {
        // A null parameter is reported to the listener at once as ERR_PARAM with a null result,
        // and no request is sent. The same guard opens most of the search methods below.
        if (param == null) {
            CldLog.e("ols", "search param is null!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        // Only the keyword and search source are sent. The result arrives later through
        // pbSearchResultPost, not as a return value.
        CldSapReturn request = CldSapKPoiSearch
                .getPoiDetail(param.keyword, param.searchFrom);
        pbSearchResultPost(request, listener);
    }

    /**
     * K码查询
     *
     * @param param
     * @param listener
     */
    public void searchByKcode(CldSearchParam param, ICldSearchResultListener listener) {
        if (param == null) {
            CldLog.e("ols", "search param is null!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        // Sends keyword, detail level and source. The parsing and error mapping are the same as
        // for every other pbSearchResultPost caller.
        CldSapReturn request = CldSapKPoiSearch
                .searchByKcode(param.keyword, param.detailLevel, param.searchFrom);
        pbSearchResultPost(request, listener);
    }

    /**
     * 关键字查询
     *
     * @param param
     * @param listener
     */
    public void searchByKeyword(CldSearchParam param, final ICldSearchResultListener listener) {
        if (param == null) {
            CldLog.e("ols", "search param is null!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        // This search does not post directly: the business layer runs the request, and the wrapper
        // below adjusts its result before the caller sees it.
        CldBllKPoiSearch.getInstance().searchByKeyword(param, new ICldSearchResultListener() {

            @Override
            public void onResult(int errCode, SearchResult result) {
                // Only a successful, non-null result that carries a filter menu is rewritten.
                // Protobuf messages cannot be changed, so the result is copied into a builder,
                // fixed, and rebuilt. The rebuilt message replaces result, and that new value is
                // what the caller receives. Error results are forwarded unchanged.
                if (errCode == 0 && result != null) {
                    if (result.hasFilterMenu()){
                        SearchResult.Builder sBuilder = result.toBuilder();
                        fixFilterMenu(sBuilder);
                        result = sBuilder.build();
                    }
                }
                if (listener != null) {
                    listener.onResult(errCode,result);
                }
            }
        });
    }

    /**
     * Each top-level submenu passes its own type down to all of its descendants. For example, a
     * top-level submenu of type category whose children carry other types ends up with category on
     * every child and grandchild. The top-level filter menu itself and the top-level submenus keep
     * their types.
     */
    private void fixFilterMenu(SearchResult.Builder sBuilder) {
        for (int i = 0; i <sBuilder.getFilterMenu().getSubMenusCount(); i++) {
            // The builder comes from getFilterMenuBuilder, so edits made through it end up in
            // sBuilder and in the message rebuilt from it.
            FilterMenu.Builder subMenuBuilder = sBuilder.getFilterMenuBuilder().getSubMenusBuilderList().get(i);
            // Builds a temporary message only to read this submenu's type. That type is then
            // stamped onto the whole subtree.
            FilterMenuType type = subMenuBuilder.build().getType();
            fixSubFilterMenu(subMenuBuilder, type);
        }
    }

    /**
     * Depth-first recursion that sets the given type on every child at every depth below menu;
     * menu's own type is left as it is. Recursion stops at menus with no children, so its depth
     * equals the nesting depth of the server reply.
     */
    private void fixSubFilterMenu(FilterMenu.Builder menu, FilterMenuType type) {
        if (menu.getSubMenusCount()>0){
            for (int i = 0; i < menu.getSubMenusCount(); i++) {
                FilterMenu.Builder subBuilder = menu.getSubMenusBuilderList().get(i);
                subBuilder.setType(type);
                // Recurses only where children exist. Each recursive call repeats the same
                // overwrite one level down.
                if (subBuilder.getSubMenusCount()>0){
                    fixSubFilterMenu(subBuilder, type);
                }
            }
        }
    }

    /**
     * 附近查询
     *
     * @param param
     * @param listener
     */
    public void searchNear(CldSearchParam param, final ICldSearchResultListener listener) {

        // Same null guard and error reply as the other search entry points.
        if (param == null) {
            CldLog.e("ols", "search param is null!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        // Delegates to the business layer like searchByKeyword, with the same filter-menu rewrite
        // applied to successful results.
        CldBllKPoiSearch.getInstance().searchNear(param, new ICldSearchResultListener() {

            @Override
            public void onResult(int errCode, SearchResult result) {
                if (errCode == 0 && result != null) {
                    if (result.hasFilterMenu()) {
                        SearchResult.Builder sBuilder = result.toBuilder();
                        fixFilterMenu(sBuilder);
                        result = sBuilder.build();
                    }
                }
                if (listener != null) {
                    listener.onResult(errCode, result);
                }
            }
        });
    }

    /**
     * 区域查询
     *
     * @param param
     * @param listener
     */
    public void searchArea(CldSearchParam param, ICldSearchResultListener listener) {

        // The point list must be non-empty and its first element non-null. Otherwise one of two
        // log messages is written and the listener gets ERR_PARAM without a request being sent.
        if (param.lstOfPoint == null || param.lstOfPoint.size() <= 0
                || param.lstOfPoint.get(0) == null) {
            // Chooses the log message: an empty or missing list is reported separately from a null
            // first point.
            if (param.lstOfPoint == null || param.lstOfPoint.size() <= 0) {
                CldLog.e("ols", "search lstOfPoint is unInvaid!");
            } else if (param.lstOfPoint.get(0) == null) {
                CldLog.e("ols", "search baseP is null!");
            }
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        // The first point is converted on its own and sent as the base point. The whole list,
        // including that first point, is also sent unconverted as the area shape.
        CldSapReturn request = CldSapKPoiSearch
                .searchArea(param.keyword, CldShapeCoords.toLongLatitude(param.lstOfPoint.get(0)),
                        param.lstOfPoint, param.start, param.count, param.lstOfCategory, param.detailLevel,
                        param.sortType, param.searchFrom);
        pbSearchResultPost(request, listener);
    }

    /**
     * 沿线查询
     *
     * @param param
     * @param listener
     */
    public void searchLine(CldSearchParam param, ICldSearchResultListener listener) {
        if (param == null) {
            CldLog.e("ols", "search param is null!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        // Same point-list check as searchArea, but applied only after the null check on param
        // itself.
        if (param.lstOfPoint == null || param.lstOfPoint.size() <= 0
                || param.lstOfPoint.get(0) == null) {
            if (param.lstOfPoint == null || param.lstOfPoint.size() <= 0) {
                CldLog.e("ols", "search lstOfPoint is unInvaid!");
            } else if (param.lstOfPoint.get(0) == null) {
                CldLog.e("ols", "search baseP is null!");
            }
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        // Like searchArea, the first point serves as the base and the full list as the line.
        // Range, query direction and the converted center point are also sent.
        CldSapReturn request = CldSapKPoiSearch
                .searchLine(param.keyword, param.lstOfCategory,
                        CldShapeCoords.toLongLatitude(param.lstOfPoint.get(0)), param.lstOfPoint,
                        param.range, param.start, param.count, param.detailLevel, param.sortType, param.searchFrom,
                        param.queryDirection, CldShapeCoords.toLongLatitude(param.center));
        pbSearchResultPost(request, listener);
    }

    /**
     * 获取推荐Poi
     *
     * @param param
     * @param listener
     */
    public void getRecommendPoi(CldSearchParam param, ICldSearchResultListener listener) {

        // The recommendation request uses keyword, converted center, paging values and source.
        // Start and count are sent as they are, including their -1 defaults.
        if (param == null) {
            CldLog.e("ols", "search param is null!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        CldSapReturn request = CldSapKPoiSearch
                .getRecommendPoi(param.keyword, CldShapeCoords.toLongLatitude(param.center), param.start,
                        param.count, param.searchFrom);
        pbSearchResultPost(request, listener);
    }

    /**
     * 获取公交信息
     *
     * @param param
     * @param listener
     */
    public void searchBusInfor(CldSearchParam param, ICldSearchResultListener listener) {
        // The bus query sends city, the converted ldPoint, ruPoint and center, and the paging and
        // sort values.
        if (param == null) {
            CldLog.e("ols", "search param is null!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        CldSapReturn request = CldSapKPoiSearch
                .searchBusInfor(param.keyword, param.city, CldShapeCoords.toLongLatitude(param.ldPoint),
                        CldShapeCoords.toLongLatitude(param.ruPoint), CldShapeCoords.toLongLatitude(param.center),
                        param.start, param.count, param.sortType, param.searchFrom);
        pbSearchResultPost(request, listener);
    }

    /**
     * 获取公交详情
     *
     * @param param
     * @param listener
     */
    public void getBusLineDetail(CldSearchParam param, ICldSearchResultListener listener) {
        if (param == null) {
            CldLog.e("ols", "search param is null!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        // Only keyword and source are sent. The reply is parsed as a SearchResult like the other
        // search calls.
        CldSapReturn request = CldSapKPoiSearch.getBusLineDetail(param.keyword, param.searchFrom);
        pbSearchResultPost(request, listener);
    }

    /**
     * 获取公交输入提示
     *
     * @param param
     * @param listener
     */
    public void getInputSuggestBus(CldSuggestParam param, ICldInputSuggestListener listener) {
        // On a null parameter all three callback arguments are error or null, so the echoed
        // keyword is null too.
        if (param == null) {
            CldLog.e("ols", "search param is null!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null, null);
            }
            return;
        }
        CldSapReturn request = CldSapKPoiSearch
                .getInputSuggestBus(param.keyword, param.city, CldShapeCoords.toLongLatitude(param.ldPoint),
                        CldShapeCoords.toLongLatitude(param.ruPoint), CldShapeCoords.toLongLatitude(param.center));
        // The keyword is carried into the callback so the listener can tell which typed text a
        // reply belongs to, since replies arrive asynchronously.
        pbSuggestResultPost(request, param.keyword, listener);
    }

    /**
     * 获取输入提示
     *
     * @param param
     * @param listener
     */
    public void getInputSuggest(CldSuggestParam param, ICldInputSuggestListener listener) {
        // Identical to getInputSuggestBus except for the request builder used.
        if (param == null) {
            CldLog.e("ols", "search param is null!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null, null);
            }
            return;
        }
        CldSapReturn request = CldSapKPoiSearch
                .getInputSuggest(param.keyword, param.city, CldShapeCoords.toLongLatitude(param.ldPoint),
                        CldShapeCoords.toLongLatitude(param.ruPoint), CldShapeCoords.toLongLatitude(param.center));
        pbSuggestResultPost(request, param.keyword, listener);
    }

    /**
     * 获取附近热搜
     *
     * @param param
     * @param listener
     */
    public void getNearHotQuery(CldHotQueryParam param, final ICldNearHotQueryListener listener) {

        // Created before the null check but used only inside the callbacks. It is final so the
        // anonymous response handler can capture it.
        final CldSapReturn errRes = new CldSapReturn();
        if (param == null) {
            CldLog.e("ols", "search param is null!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        final CldSapReturn request = CldSapKPoiSearch
                .getNearHotQuery(CldShapeCoords.toLongLatitude(param.point), param.count, param.isCategory);
        // Posts directly instead of through a shared helper, because the reply is parsed as a
        // HotQueryResult.
        CldHttpClient.post(request.url, request.bytePost, false, isUseCach, new ICldResponse<byte[]>() {

            @Override
            public void onResponse(byte[] response) {
                // There are four outcomes. A parsed reply takes its code from the server status. A
                // parse failure gives 10004. A null body gives 10005. A network error gets its
                // code from CldErrUtil.handlerException. Each outcome is passed to
                // handlerStatistcErr and then to the listener.
                if (response != null) {
                    HotQueryResult result;
                    try {
                        result = HotQueryResult.parseFrom(response);
                        if (result != null) {
                            CldLog.d("pb", result.toString());
                            // The server's status code becomes the error code. handlerStatistcErr
                            // and updateHotQuery both treat 0 as success.
                            errRes.errCode = result.getStatus().getCode();
                            errRes.errMsg = result.getStatus().getDesc();
                            handlerStatistcErr(errRes.errCode);
                        } else {
                            errRes.errCode = 10004;
                            errRes.errMsg = "解析错误";
                            handlerStatistcErr(errRes.errCode);
                        }
                        // Here handleErr runs only on the parse path; the null-body branch below
                        // skips it. pbGeoCodePost and pbPointAddressPost also call it for a null
                        // body.
                        CldErrUtil.handleErr(request, errRes);
                        if (listener != null) {
                            // A parsed result is passed on even when its status code is non-zero,
                            // so the listener can inspect the server's description.
                            listener.onResult(errRes.errCode, result);
                        }

                    } catch (InvalidProtocolBufferException e) {
                        // When parsing throws, the listener gets 10004 and a null result, and
                        // handleErr is not called.
                        e.printStackTrace();
                        errRes.errCode = 10004;
                        errRes.errMsg = "解析错误";
                        handlerStatistcErr(errRes.errCode);
                        if (listener != null) {
                            listener.onResult(errRes.errCode, null);
                        }
                    }
                } else {
                    // A null body counts as a failed return with code 10005.
                    errRes.errCode = 10005;
                    errRes.errMsg = "数据返回失败";
                    handlerStatistcErr(errRes.errCode);
                    if (listener != null) {
                        listener.onResult(errRes.errCode, null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The code given to statistics and the listener is whatever handlerException
                // writes into errRes.
                CldErrUtil.handlerException(error, errRes);
                handlerStatistcErr(errRes.errCode);
                if (listener != null) {
                    listener.onResult(errRes.errCode, null);
                }

            }

            @Override
            public void onGetReqKey(String key) {

            }
        });

    }

    /**
     * 获取单点坐标的地址信息
     *
     * @param param
     * @param listener
     */
    public void getSinglePointAddress(CldRGeoParam param, ICldPointAddressListener listener) {
        // Only the first point is used, and any further points are ignored. The return after
        // posting ensures the ERR_PARAM callback below runs only for invalid input.
        if (param != null && param.lstOfPoint != null && param.lstOfPoint.size() > 0) {
            CldSapReturn request = CldSapKPoiSearch
                    .getSinglePointAddress(CldShapeCoords.toLongLatitude(param.lstOfPoint.get(0)));
            pbPointAddressPost(request, listener);
            return;
        } else {
            CldLog.e("ols", "bounds is null! getRgeoInfo!");
        }
        // Reached only when param is null or its point list is null or empty.
        if (listener != null) {
            listener.onResult(CldErrUtil.ERR_PARAM, null);
        }
    }

    /***
     * 获取单点行政区信息
     *
     * @param param
     * @param listener
     */
    public void getPointDistrict(CldRGeoParam param, ICldPointAddressListener listener) {
        // Sends the converted first point with isShowAddress. It shares the reverse-geocode reply
        // handling of pbPointAddressPost.
        if (param != null && param.lstOfPoint != null && param.lstOfPoint.size() > 0) {
            CldSapReturn request = CldSapKPoiSearch
                    .getPointDistrict(CldShapeCoords.toLongLatitude(param.lstOfPoint.get(0)),
                            param.isShowAddress);
            pbPointAddressPost(request, listener);
        } else {
            CldLog.e("ols", "bounds is null! getRgeoInfo!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
        }
    }

    /**
     * 获取边界的反地址信息
     *
     * @param param
     * @param listener
     */
    public void getRgeoInfoByBounds(CldRGeoParam param, ICldPointAddressListener listener) {
        // Null input gets the same log message as the other reverse-geocode methods, then an
        // ERR_PARAM reply.
        if (param == null) {
            CldLog.e("ols", "bounds is null! getRgeoInfo!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        // At least two points are required. Only the first two are sent, and any further points
        // are ignored.
        if (param.lstOfPoint == null || param.lstOfPoint.size() < 2) {
            CldLog.e("ols", "param is invaild!");
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        // The two points are passed as CldShapeCoords objects, without the toLongLatitude
        // conversion the other methods apply.
        CldSapReturn request = CldSapKPoiSearch
                .getRgeoInfoByBounds(param.lstOfPoint.get(0), param.lstOfPoint.get(1));
        pbPointAddressPost(request, listener);
    }

    /**
     * 地址反查询
     *
     * @param listener
     */
    public void geocode(CldGeoParam param, final ICldGeoCodeListener listener) {
        // TextUtils.isEmpty is true for both null and "", so either address value is rejected with
        // ERR_PARAM.
        if (param == null || TextUtils.isEmpty(param.address)) {
            CldLog.e("ols", "parm is null! geocode!");
            if (listener != null) {
                listener.onGetCodeResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }

        // City and the restricted flag are sent as given; an empty city string is not checked.
        CldSapReturn request = CldSapKPoiSearch.geocode(param.address, param.city, param.restricted);
        pbGeoCodePost(request, listener);
    }

    /**
     * Same reply handling as the other post helpers, but it parses a GeoResult and reports through
     * onGetCodeResult.
     */
    private void pbGeoCodePost(final CldSapReturn request, final ICldGeoCodeListener listener) {
        final CldSapReturn errRes = new CldSapReturn();
        CldHttpClient.post(request.url, request.bytePost, false, isUseCach, new ICldResponse<byte[]>() {
            @Override
            public void onResponse(byte[] response) {

                if (response != null) {
                    GeoResult result;
                    try {
                        result = GeoResult.parseFrom(response);
                        if (result != null) {
                            CldLog.d("pb", result.toString());
                            errRes.errCode = result.getStatus().getCode();
                            errRes.errMsg = result.getStatus().getDesc();
                            handlerStatistcErr(errRes.errCode);
                        } else {
                            errRes.errCode = 10004;
                            errRes.errMsg = "解析错误";
                            handlerStatistcErr(errRes.errCode);
                        }
                        CldErrUtil.handleErr(request, errRes);
                        if (listener != null) {
                            listener.onGetCodeResult(errRes.errCode, result);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                        errRes.errCode = 10004;
                        errRes.errMsg = "解析错误";
                        handlerStatistcErr(errRes.errCode);
                        if (listener != null) {
                            listener.onGetCodeResult(errRes.errCode, null);
                        }
                    }
                } else {
                    errRes.errCode = 10005;
                    errRes.errMsg = "数据返回失败";
                    // Unlike pbSearchResultPost and pbSuggestResultPost, the null-body branch here
                    // also passes the error to handleErr.
                    CldErrUtil.handleErr(request, errRes);
                    handlerStatistcErr(errRes.errCode);
                    if (listener != null) {
                        listener.onGetCodeResult(errRes.errCode, null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldErrUtil.handlerException(error, errRes);
                handlerStatistcErr(errRes.errCode);
                if (listener != null) {
                    listener.onGetCodeResult(errRes.errCode, null);
                }
            }

            @Override
            public void onGetReqKey(String key) {

            }
        });
    }

    /**
     * Shared by getSinglePointAddress, getPointDistrict and getRgeoInfoByBounds. It parses the
     * reply as an RGeoResult.
     */
    private void pbPointAddressPost(final CldSapReturn request, final ICldPointAddressListener listener) {

        // A fresh holder is made for each request, so replies to overlapping requests never write
        // into the same error fields.
        final CldSapReturn errRes = new CldSapReturn();
        CldHttpClient.post(request.url, request.bytePost, false, isUseCach, new ICldResponse<byte[]>() {
            @Override
            public void onResponse(byte[] response) {

                if (response != null) {
                    RGeoResult result;
                    try {
                        result = RGeoResult.parseFrom(response);
                        if (result != null) {
                            CldLog.d("pb", result.toString());
                            errRes.errCode = result.getStatus().getCode();
                            errRes.errMsg = result.getStatus().getDesc();
                            handlerStatistcErr(errRes.errCode);
                        } else {
                            errRes.errCode = 10004;
                            errRes.errMsg = "解析错误";
                            handlerStatistcErr(errRes.errCode);
                        }
                        CldErrUtil.handleErr(request, errRes);
                        if (listener != null) {
                            listener.onResult(errRes.errCode, result);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                        errRes.errCode = 10004;
                        errRes.errMsg = "解析错误";
                        handlerStatistcErr(errRes.errCode);
                        if (listener != null) {
                            listener.onResult(errRes.errCode, null);
                        }
                    }
                } else {
                    errRes.errCode = 10005;
                    errRes.errMsg = "数据返回失败";
                    CldErrUtil.handleErr(request, errRes);
                    handlerStatistcErr(errRes.errCode);
                    if (listener != null) {
                        listener.onResult(errRes.errCode, null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldErrUtil.handlerException(error, errRes);
                handlerStatistcErr(errRes.errCode);
                if (listener != null) {
                    listener.onResult(errRes.errCode, null);
                }
            }

            @Override
            public void onGetReqKey(String key) {

            }
        });
    }

    /**
     * Shared by the seven direct search methods. Results posted here do not get the filter-menu
     * rewrite that the business-layer searches receive.
     */
    private void pbSearchResultPost(final CldSapReturn request, final ICldSearchResultListener listener) {

        final CldSapReturn errRes = new CldSapReturn();
        CldHttpClient.post(request.url, request.bytePost, false, isUseCach, new ICldResponse<byte[]>() {

            @Override
            public void onResponse(byte[] response) {

                if (response != null) {
                    SearchResult result;
                    try {
                        // Parsing can throw InvalidProtocolBufferException; that path reports
                        // 10004 and a null result.
                        result = SearchResult.parseFrom(response);
                        if (result != null) {
                            CldLog.d("pb", result.toString());
                            errRes.errCode = result.getStatus().getCode();
                            errRes.errMsg = result.getStatus().getDesc();
                            handlerStatistcErr(errRes.errCode);
                        } else {
                            errRes.errCode = 10004;
                            errRes.errMsg = "解析错误";
                            handlerStatistcErr(errRes.errCode);
                        }
                        CldErrUtil.handleErr(request, errRes);
                        if (listener != null) {
                            listener.onResult(errRes.errCode, result);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                        errRes.errCode = 10004;
                        errRes.errMsg = "解析错误";
                        handlerStatistcErr(errRes.errCode);
                        if (listener != null) {
                            listener.onResult(errRes.errCode, null);
                        }
                    }
                } else {
                    // In this helper a null body skips handleErr and goes straight to statistics
                    // and the listener.
                    errRes.errCode = 10005;
                    errRes.errMsg = "数据返回失败";
                    handlerStatistcErr(errRes.errCode);
                    if (listener != null) {
                        listener.onResult(errRes.errCode, null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldErrUtil.handlerException(error, errRes);
                handlerStatistcErr(errRes.errCode);
                if (listener != null) {
                    listener.onResult(errRes.errCode, null);
                }
            }

            @Override
            public void onGetReqKey(String key) {

            }
        });
    }

    /**
     * The request keyword is echoed on every callback path, including parse failures, null bodies
     * and network errors.
     */
    private void pbSuggestResultPost(final CldSapReturn request, final String keyword,
                                     final ICldInputSuggestListener listener) {

        final CldSapReturn errRes = new CldSapReturn();
        CldHttpClient.post(request.url, request.bytePost, false, isUseCach, new ICldResponse<byte[]>() {
            @Override
            public void onResponse(byte[] response) {

                if (response != null) {
                    SuggestResult result;

                    try {
                        // The result is parsed as a SuggestResult. Error handling and codes match
                        // the other post helpers.
                        result = SuggestResult.parseFrom(response);
                        if (result != null) {
                            CldLog.d("pb", result.toString());
                            errRes.errCode = result.getStatus().getCode();
                            errRes.errMsg = result.getStatus().getDesc();
                            handlerStatistcErr(errRes.errCode);
                        } else {
                            errRes.errCode = 10004;
                            errRes.errMsg = "解析错误";
                            handlerStatistcErr(errRes.errCode);
                        }
                        CldErrUtil.handleErr(request, errRes);
                        if (listener != null) {
                            listener.onResult(errRes.errCode, result, keyword);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                        errRes.errCode = 10004;
                        errRes.errMsg = "解析错误";
                        handlerStatistcErr(errRes.errCode);
                        if (listener != null) {
                            listener.onResult(errRes.errCode, null, keyword);
                        }
                    }
                } else {
                    errRes.errCode = 10005;
                    errRes.errMsg = "数据返回失败";
                    handlerStatistcErr(errRes.errCode);
                    if (listener != null) {
                        listener.onResult(errRes.errCode, null, keyword);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldErrUtil.handlerException(error, errRes);
                handlerStatistcErr(errRes.errCode);
                if (listener != null) {
                    listener.onResult(errRes.errCode, null, keyword);
                }
            }

            @Override
            public void onGetReqKey(String key) {

            }
        });
    }

    /**
     * 获取附近热搜
     *
     * @param count
     * @return
     */
    public List<String> getNearHotQueries(int count) {
        // Returns up to count stored hot query names. Any database error prints its trace and
        // returns an empty list, since only findAll can throw it.
        List<String> lstOfStrHQ = new ArrayList<String>();
        try {
            List<CldHotQueryDB> lstOfHQ = CldDbUtils.getDbInstance()
                    .findAll(Selector.from(CldHotQueryDB.class));
            // The list is empty when the table is empty, when count is negative, or when there are
            // fewer rows than count. For example, 5 rows with count 6 gives an empty list. Count 0
            // also gives an empty list, because the loop never runs.
            if (lstOfHQ == null || lstOfHQ.size() <= 0 || !(lstOfHQ.size() >= count) || count < 0) {
                return lstOfStrHQ;
            }
            // Takes the first count rows in the order findAll returns them. Null rows and empty
            // names are skipped, so 5 rows with count 3 and one empty name yield only 2 names.
            for (int i = 0; i < count; i++) {
                if (lstOfHQ.get(i) == null || TextUtils.isEmpty(lstOfHQ.get(i).getName())) {
                    continue;
                }
                lstOfStrHQ.add(lstOfHQ.get(i).getName());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lstOfStrHQ;
    }

    public void updateHotQuery(final CldHotQueryParam param) {
        // Fetches fresh hot queries over the network and saves the names only when the reply is
        // complete enough. Nothing is written on any error code.
        getNearHotQuery(param, new ICldNearHotQueryListener() {

            @Override
            public void onResult(int errCode, HotQueryResult result) {
                // A reply with fewer queries than param.count is discarded. With the default count
                // of -1 this check never rejects a successful reply.
                if (errCode != 0 || result == null
                        || result.getQueriesCount() < param.count) {
                    return;
                }
                List<CldHotQueryDB> lstTemp = new ArrayList<CldHotQueryDB>();
                for (int i = 0; i < result.getQueriesCount(); i++) {
                    String temp = result.getQueriesList().get(i);
                    // Empty query strings are dropped before counting. For example, with count 5
                    // and six returned queries of which two are empty, only 4 remain and nothing
                    // is saved.
                    if (TextUtils.isEmpty(temp)) {
                        continue;
                    }
                    CldHotQueryDB tempDb = new CldHotQueryDB();
                    tempDb.setName(temp);
                    lstTemp.add(tempDb);
                }
                // Saves only if enough non-empty names survive. With count -1 even an empty list
                // passes this check and is handed to saveAll.
                if (lstTemp.size() >= param.count) {
                    CldDbUtils.saveAll(lstTemp);
                }
            }
        });
    }

    // 非0错误码上报给统计监听
    private void handlerStatistcErr(int errCode) {
        // Each non-zero code is wrapped in a new statistic object holding only the code. Nothing
        // happens when no listener is registered.
        if (errCode != 0 && mStatistcListener != null) {
            CldSearchErrStatistic err = new CldSearchErrStatistic();
            err.errCode = errCode;
            mStatistcListener.onHandlerErr(err);
        }
    }

    //匹配枚举类型
    public static enum EFilterMenuSelectType {
        unknown, range, category, querytype, keyword, sorttype, sortfiled, sortascending, filterfield, filtervalue

    }

    /**
     * Shared by all search methods, and each method reads only the fields its request needs. The
     * -1 defaults of range, start and count are sent unchanged when a caller leaves them unset.
     */
    public static class CldSearchParam {

        /**
         * getPoiDetail, searchByKcode and getBusLineDetail send this as their lookup value rather
         * than as free text.
         */
        public String keyword = "";  //名称  m_sPoiID   m_lPoiClassify
        public List<KVPair> lstOfKV;
        public List<String> lstOfCategory = null;
        public String city = "";
        public CldShapeCoords center = null;
        public int range = -1;
        public CldShapeCoords ldPoint = null;
        public CldShapeCoords ruPoint = null;
        /**
         * In searchArea and searchLine the first element acts as the base point and must be
         * non-null; the whole list is sent as the shape.
         */
        public List<CldShapeCoords> lstOfPoint = null;
        public int start = -1;
        public int count = -1;
        public SortType sortType = SortType.SORT_BY_DEFAULT;
        public DetailLevel detailLevel = DetailLevel.DETAIL_BRIEF;
        public SearchFrom searchFrom = SearchFrom.FROM_UNKNOWN;
        public boolean isRoutingEnd = false;
        public boolean isHorizontal = false;
        public QueryDirection queryDirection = QueryDirection.DIR_ALL;
        public boolean noJump = false;
    }

    /**
     * Here city is an int, unlike the String city in CldSearchParam.
     */
    public static class CldSuggestParam {
        public String keyword = "";
        public int city = -1;
        public CldShapeCoords ldPoint = null;
        public CldShapeCoords ruPoint = null;
        public CldShapeCoords center = null;
    }

    public static class CldRGeoParam {
        /**
         * Starts as an empty list, so a caller that adds nothing fails the size checks rather than
         * the null check.
         */
        public List<CldShapeCoords> lstOfPoint = new ArrayList<CldShapeCoords>();
        public RGeoType geoType = RGeoType.RGEO_SINGLE;
        public boolean isShowAddress = false;
        public int poiNum = 0;
        public int range = -1;
    }

    public static class CldHotQueryParam {
        public CldShapeCoords point = null;
        public int count = -1;
        public boolean isCategory = false;

        /**
         * Checks only that point is set. getNearHotQuery does not call this method itself.
         */
        public boolean isParamOK() {
            if (point == null) {
                return false;
            }
            return true;
        }
    }

    public static class CldHotQueryDB {
        /**
         * The primary key column of the locally stored hot query rows. updateHotQuery never sets
         * it, so new rows carry the default 0.
         */
        @Id
        @Column(column = "id")
        private int id;
        /**
         * Holds the query text written by updateHotQuery and returned by getNearHotQueries.
         */
        @Column(column = "name")
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    public static class CldGeoParam {
        /**
         * Must be non-empty, or geocode replies ERR_PARAM without sending a request.
         */
        public String address = "";
        public String city = "";
        public boolean restricted = false;
    }

    public static class CldSearchErrStatistic {
        /**
         * Set by handlerStatistcErr and never 0 when delivered.
         */
        public int errCode = 0;
    }

    public interface ICldSearchResultListener {
        /**
         * On success errCode is 0. When parsing succeeds but the server status is non-zero, res is
         * still delivered. On every other failure res is null.
         */
        void onResult(int errCode, SearchResult res);
    }

    public interface ICldPointAddressListener {
        void onResult(int errCode, RGeoResult res);
    }

    public interface ICldInputSuggestListener {
        /**
         * The keyword is echoed back from the request; it is null only when the parameter was
         * null.
         */
        void onResult(int errCode, SuggestResult res, String keyword);
    }

    public interface ICldNearHotQueryListener {
        /**
         * The result is non-null whenever parsing succeeded, even if its status code is non-zero.
         */
        void onResult(int errCode, HotQueryResult res);
    }

    public interface ICldGeoCodeListener {
        /**
         * Called once per geocode request with either the parsed GeoResult or null.
         */
        void onGetCodeResult(int errCode, GeoResult res);
    }

    public interface ICldSearchErrStatisticListener {
        /**
         * Called once for each non-zero code, both from this class and, after registration, from
         * the business layer.
         */
        void onHandlerErr(CldSearchErrStatistic errStatistic);
    }

    public boolean isUseCach() {
        return isUseCach;
    }

    /**
     * Changes the cache argument for later posts only; requests already issued keep the value they
     * were sent with.
     */
    public void setUseCach(boolean isUseCach) {
        this.isUseCach = isUseCach;
    }
}
