/*
 * Static entry point for search, geocoding, suggestion and hot-query requests. Each request method
 * forwards its parameter and listener unchanged to the CldBllKSearch singleton, and the setting
 * methods write flags into the CldDalKSearch singleton. The nested classes are the plain parameter
 * holders and the callback interfaces those calls use. requestSuggestion chooses between bus and
 * POI suggestions from the parameter's type. The error-statistic listener can be registered only
 * once per process, as it is kept in a static field.
 */
package com.belbetra.ols.module.search;

import com.belbetra.log.CldLog;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtHotQuery;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSuggest;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航中搜索API，提供对外接口
 *
 */
public class CldKSearchAPI {

    /**
     * No validation happens here; a null param or listener is passed straight to the business
     * layer, and results come back through listener.onResult.
     */
    public static void searchInCity(CldOlsSearchParam param,
                                    ICldSearchResultListener listener) {
        CldBllKSearch.getInstance().searchInCity(param, listener);
    }

    public static void searchInCityByBounds(CldOlsSearchParam param,
                                            ICldSearchResultListener listener) {
        CldBllKSearch.getInstance().searchInCityByBounds(param, listener);
    }

    public static void searchInBounds(CldOlsSearchParam param,
                                      ICldSearchResultListener listener) {
        CldBllKSearch.getInstance().searchInBounds(param, listener);
    }

    /**
     * Like the other search calls, this returns at once; the outcome is delivered later through
     * the listener.
     */
    public static void searchNearby(CldOlsSearchParam param,
                                    ICldSearchResultListener listener) {
        CldBllKSearch.getInstance().searchNearby(param,listener);

    }

    public static void searchJourney(CldOlsSearchParam param,
                                     ICldSearchResultListener listener) {
        CldBllKSearch.getInstance().searchJourney(param,listener);

    }

    public static void searchPoiDetail(CldOlsSearchParam param,
                                       ICldSearchResultListener listener) {
        CldBllKSearch.getInstance().searchPoiDetail(param,listener);
    }

    public static void searchBusLine(CldOlsSearchParam param,
                                     ICldSearchResultListener listener) {
        CldBllKSearch.getInstance().searchBusLine(param,listener);
    }

    public static void searchBusLineDetail(CldOlsSearchParam param,
                                           ICldSearchResultListener listener) {
        CldBllKSearch.getInstance().searchBusLineDetail(param,listener);
    }

    public static void searchByKCode(CldOlsSearchParam param,
                                     ICldSearchResultListener listener) {
        CldBllKSearch.getInstance().searchByKCode(param,listener);
    }

    public static void geoCode(CldOlsGeoParam param,
                               ICldGeoCodeListener listener) {
        CldBllKSearch.getInstance().geoCode(param,listener);
    }

    public static void reverseGeoCode(CldOlsRGeoParam param,
                                      ICldRGeoCodeListener listener) {
        CldBllKSearch.getInstance().reverseGeoCode(param,listener);
    }

    /**
     * 提示查询
     *
     * @param param
     * @param listener
     */
    public static void requestSuggestion(CldOlsSuggestParam param,
                                         ICldSuggestListener listener) {

        // Only type 1 takes the bus path. A null param, type 0 or any other value such as 2 goes
        // to POI suggestion, and the null param is forwarded as it is.
        if(null != param && param.type == 1){
            CldBllKSearch.getInstance().requestBusSuggestion(param,listener);
        }else {
            CldBllKSearch.getInstance().requestPoiSuggestion(param,listener);
        }

    }

    /**
     * 热门查询
     *
     * @param param
     * @param listener
     */
    public static void requestHotQuery(CldOlsHotQueryParam param,
                                       ICldHotQueryListener listener) {
        CldBllKSearch.getInstance().requestHotQuery(param,listener);
    }

    /**
     * 设置是否取消过滤菜单
     *
     * @param isClose
     */
    public static void setNoFilterMenu(boolean isClose) {
        // The flag is stored unchanged, so true here means the filter menu is turned off.
        CldDalKSearch.getInstance().setSearchNoFilterMenu(isClose);
    }

    /**
     * 是否不使用搜索Cache
     *
     * @param isUnUseCach
     */
    public static void setUnUseCach(boolean isUnUseCach) {
        // The argument is inverted before storing: setUnUseCach(true) stores useCache=false, and
        // setUnUseCach(false) stores true.
        CldDalKSearch.getInstance().setSearchUseCach(!isUnUseCach);
    }

    /**
     * 设置是否禁止搜索纠错
     *
     * @param isCorrect
     */
    public static void setNoCorrect(boolean isCorrect) {
        // Unlike setUnUseCach, the value is passed through without inversion.
        CldDalKSearch.getInstance().setSearchNoCorrect(isCorrect);
    }

    public static boolean mLogToFile = false; // 是否启用将错误信息写文件
    /**
     * Static, so it holds for every search made after registration; nothing in this class clears
     * it.
     */
    private static ICldSearchErrStatisticListener mStatistcListener;

    /**
     * 设置错误统计监听器，用于上报错误信息
     *
     * @param statistcListener
     */
    public static void setStatisticListener(
            ICldSearchErrStatisticListener statistcListener) {
        // First successful set wins. If the first call passes null, the field stays null and null
        // is forwarded, so a later non-null call can still register.
        if (mStatistcListener == null) {
            mStatistcListener = statistcListener;
            CldBllKSearch.getInstance().setStatisticListener(mStatistcListener);
        } else {
            // Later calls only log and are ignored; the listener already registered stays in
            // place.
            CldLog.e("ols", "mStatistcListener has been set!");
        }
    }


    /**
     * 搜索参数
     *
     */
    public static class CldOlsSearchParam {

        /**
         * Both flags start true, while the other switches below start false.
         */
        public boolean isBusline = true;
        public boolean isRouting = true;

        public String keyword = null;
        public List<String> lstOfCategory = null;
        public String city = null;
        public String cityTX = "";
        public ProtCommon.GeoPoint center = null;
        /**
         * range, start and count default to -1 rather than 0, so code that reads them can tell a
         * value that was never set from an explicit zero.
         */
        public int range = -1;
        public ProtCommon.GeoPoint ldPoint = null;
        public ProtCommon.GeoPoint ruPoint = null;
        public List<ProtCommon.GeoPoint> lstOfPoint = null;
        public int start = -1;
        public int count = -1;
        /**
         * The enum fields start at non-null defaults, so callers that never set them still send a
         * sort type, detail level, search source and direction.
         */
        public ProtCommon.SortType sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        public ProtSearch.DetailLevel detailLevel = ProtSearch.DetailLevel.DETAIL_BRIEF;
        public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
        public boolean isRoutingEnd = false;

        public boolean isHorizontal = false;
        public ProtCommon.QueryDirection queryDirection = ProtCommon.QueryDirection.DIR_ALL;

        public boolean noJump = false;

        public List<ProtCommon.KVPair> seltectItem;
        public ProtSearch.FilterMenu menu;

        /**
         * Builds an independent copy: the lists and GeoPoints are rebuilt as new objects, while
         * Strings and enum values are shared because they are immutable. seltectItem and menu are
         * not assigned, so they are null in the copy.
         */
        public CldOlsSearchParam newInstance() {
            CldOlsSearchParam newParam = new CldOlsSearchParam();
            newParam.keyword = keyword;
            // The new list holds the same String elements; a null list stays null in the copy.
            if (null != lstOfCategory) {
                newParam.lstOfCategory = new ArrayList<>();
                newParam.lstOfCategory.addAll(lstOfCategory);
            }
            newParam.city = city;
            newParam.cityTX = cityTX;
            // A fresh GeoPoint is made so that moving the copy's center never changes the
            // original's.
            if (null != center) {
                newParam.center = new ProtCommon.GeoPoint();
                newParam.center.x = center.x;
                newParam.center.y = center.y;
            }
            newParam.range = range;
            if (null != ldPoint) {
                newParam.ldPoint = new ProtCommon.GeoPoint();
                newParam.ldPoint.x = ldPoint.x;
                newParam.ldPoint.y = ldPoint.y;
            }
            if (null != ruPoint) {
                newParam.ruPoint = new ProtCommon.GeoPoint();
                newParam.ruPoint.x = ruPoint.x;
                newParam.ruPoint.y = ruPoint.y;
            }
            if (null != lstOfPoint) {
                newParam.lstOfPoint = new ArrayList<>();
                // Each point is copied one by one; a null element in lstOfPoint would throw a
                // NullPointerException on point.x.
                for (ProtCommon.GeoPoint point : lstOfPoint) {
                    ProtCommon.GeoPoint newPoint = new ProtCommon.GeoPoint();
                    newPoint.x = point.x;
                    newPoint.y = point.y;
                    newParam.lstOfPoint.add(newPoint);
                }
            }
            newParam.start = start;
            newParam.count = count;

            newParam.sortType = sortType;
            newParam.detailLevel = detailLevel;
            newParam.searchFrom = searchFrom;

            newParam.isRoutingEnd = isRoutingEnd;
            newParam.isHorizontal = isHorizontal;
            newParam.queryDirection = queryDirection;

            newParam.noJump = noJump;
            newParam.isBusline = isBusline;

            newParam.isRouting = isRouting;

            return newParam;
        }

    }

    /**
     * Callback for every search variant above; errcode comes with the parsed result.
     */
    public interface ICldSearchResultListener {
        /**
         * 搜索结果
         *
         * @param errcode
         * @param result
         */
        void onResult(int errcode, ProtSearch.SearchResult result);
    }

    /**
     * 正向地理编码参数
     *
     */

    public static class CldOlsGeoParam {

        public String address;
        public String city;
        /**
         * Defaults to false, so geocoding is not restricted unless the caller sets it.
         */
        public boolean restricted = false;

    }

    public interface ICldGeoCodeListener {
        /**
         * 正向地理编码
         *
         * @param errcode
         * @param result
         */
        void onGetCodeResult(int errcode, ProtGeo.GeoResult result);
    }

    /**
     * 反向地理编码参数
     *
     */

    public static class CldOlsRGeoParam {

        public ProtCommon.GeoPoint point = null;
        public boolean isShowAddress = true;
        /**
         * By default one POI is requested and range is left at -1.
         */
        public int poiNum = 1;
        public int range = -1;
    }

    public interface ICldRGeoCodeListener {
        /**
         * 反向地理编码
         *
         * @param errcode
         * @param result
         */
        void onResult(int errcode, ProtGeo.RGeoResult result);
    }

    /**
     * 提示参数
     *
     */

    public static class CldOlsSuggestParam {

        public String keyword = null;
        public String city = null;
        public String cityTX = "";
        public ProtCommon.GeoPoint ldPoint = null;
        public ProtCommon.GeoPoint ruPoint = null;
        public ProtCommon.GeoPoint center = null;

        /**
         * Read by requestSuggestion to pick the bus or POI path.
         */
        public int type = 0; //0: POI 1：bus

    }

    public interface ICldSuggestListener {
        /**
         * 提示
         *
         * @param errcode
         * @param result
         * @param keyword  keyword回传
         */
        void onResult(int errcode, ProtSuggest.SuggestResult result, String keyword);
    }

    /**
     * 热门查询参数
     *
     */
    public static class CldOlsHotQueryParam {
        public ProtCommon.GeoPoint point = null;
        public int count = -1;
        public boolean isCategory = false;

        /**
         * Only point is checked; count left at -1 and either isCategory value still pass.
         */
        public boolean isParamOK() {
            if (point == null) {
                return false;
            }
            return true;
        }

    }

    public interface ICldHotQueryListener {
        /**
         * 搜索热词
         *
         * @param errcode
         * @param result
         */
        void onResult(int errcode, ProtHotQuery.HotQueryResult result);
    }

    /**
     * 错误统计监听器
     */
    public interface ICldSearchErrStatisticListener {
        /**
         * Receives the statistic object each time the business layer reports an error.
         */
        void onHandlerErr(CldSearchErrStatistic header);
    }

    /**
     * 错误统计
     */
    public static class CldSearchErrStatistic {

        /**
         * Starts at 0 until the reporting code fills it in.
         */
        public int errCode = 0; // 错误代码

    }
}
