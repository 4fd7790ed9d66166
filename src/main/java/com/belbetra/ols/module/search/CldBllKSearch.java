/*
 * Turns search, geocoding, suggestion and hot-word parameters from the caller into protocol
 * request objects, posts them as JSON through the dispatcher held by CldDalKSearch, and reports a
 * code with the parsed reply to the caller's listener. Each public entry point checks its input
 * first and reports ERR_PARAM without sending anything when the input is unusable. Keyword
 * searches share getKeywordParam, which also folds in the chosen filter-menu leaves and filter
 * items, and every search variant ends in search(), which adds the global switches. request()
 * builds a CldKReturn, and a SearchResponse subclass turns the reply or the failure into a code.
 * For nonzero codes it runs error handling, the optional file log and the shared statistic
 * listener, then calls the listener.
 */
package com.belbetra.ols.module.search;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.module.search.CldKSearchAPI.CldOlsGeoParam;
import com.belbetra.ols.module.search.CldKSearchAPI.CldOlsHotQueryParam;
import com.belbetra.ols.module.search.CldKSearchAPI.CldOlsRGeoParam;
import com.belbetra.ols.module.search.CldKSearchAPI.CldOlsSearchParam;
import com.belbetra.ols.module.search.CldKSearchAPI.CldOlsSuggestParam;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtHotQuery;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSuggest;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the search requests from the API parameters, sends them through the dispatcher and hands
 * the parsed reply with its status code to the listener.
 */
public class CldBllKSearch {

    private static final String TAG = "ols_search";
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * create only one instance.
     */
    private static CldBllKSearch instance;

    /**
     * Shared by all requests of the instance; it only ever receives nonzero codes, and null means
     * errors are not reported.
     */
    private CldKSearchAPI.ICldSearchErrStatisticListener mStatistcListener;

    public static synchronized CldBllKSearch getInstance() {
        if (instance == null) {
            instance = new CldBllKSearch();
        }
        return instance;
    }

    private CldBllKSearch() {
    }

    public void setStatisticListener(CldKSearchAPI.ICldSearchErrStatisticListener listener) {
        mStatistcListener = listener;
    }

    /** 城市内关键字搜索 */
    public void searchInCity(CldOlsSearchParam param, CldKSearchAPI.ICldSearchResultListener listener) {
        // A null param goes to onParamErr, which reports ERR_PARAM, and no request is sent; the
        // same guard opens every search entry point.
        if (param == null) {
            onParamErr(listener);
            return;
        }
        ProtSearch.SearchParam sp = getKeywordParam(param, ProtCommon.QueryType.BASIC_QUERY);
        // The city is set even when null, and the corners are ignored here, so no bounds are sent.
        sp.city = param.city;
        search(sp, listener);
    }

    /** 城市内关键字搜索，同时带上当前地图范围 */
    public void searchInCityByBounds(CldOlsSearchParam param, CldKSearchAPI.ICldSearchResultListener listener) {
        if (param == null) {
            onParamErr(listener);
            return;
        }
        ProtSearch.SearchParam sp = getKeywordParam(param, ProtCommon.QueryType.BASIC_QUERY);
        sp.city = param.city;
        // Bounds go out only when both ldPoint and ruPoint are set; otherwise getBounds gives null
        // and the search is by city alone.
        sp.bounds = getBounds(param.ldPoint, param.ruPoint);
        search(sp, listener);
    }

    /** 矩形范围内关键字搜索 */
    public void searchInBounds(CldOlsSearchParam param, CldKSearchAPI.ICldSearchResultListener listener) {
        if (param == null) {
            onParamErr(listener);
            return;
        }
        ProtSearch.SearchParam sp = getKeywordParam(param, ProtCommon.QueryType.BASIC_QUERY);
        // No city is set, so the rectangle is the only limit; with a missing corner the request
        // has neither.
        sp.bounds = getBounds(param.ldPoint, param.ruPoint);
        search(sp, listener);
    }

    /** 周边搜索 */
    public void searchNearby(CldOlsSearchParam param, CldKSearchAPI.ICldSearchResultListener listener) {
        // The center is required because AROUND_QUERY searches around it; getKeywordParam copies
        // it into the request.
        if (param == null || param.center == null) {
            onParamErr(listener);
            return;
        }
        ProtSearch.SearchParam sp = getKeywordParam(param, ProtCommon.QueryType.AROUND_QUERY);
        // An empty city is left null rather than sent as an empty string.
        if (!TextUtils.isEmpty(param.city)) {
            sp.city = param.city;
        }
        search(sp, listener);
    }

    /** 沿途搜索：沿lstOfPoint组成的线路，range为缓冲宽度 */
    public void searchJourney(CldOlsSearchParam param, CldKSearchAPI.ICldSearchResultListener listener) {
        // The first point is checked because getShape uses it as the base of the line.
        if (param == null || param.lstOfPoint == null || param.lstOfPoint.size() <= 0
                || param.lstOfPoint.get(0) == null) {
            onParamErr(listener);
            return;
        }
        ProtSearch.SearchParam sp = getKeywordParam(param, ProtCommon.QueryType.LINE_BUFFER_QUERY);
        sp.shape = getShape(param.lstOfPoint);
        // queryDirection is copied as is; null leaves dir unset.
        sp.dir = param.queryDirection;
        search(sp, listener);
    }

    /** 根据POI编号取详情 */
    public void searchPoiDetail(CldOlsSearchParam param, CldKSearchAPI.ICldSearchResultListener listener) {
        // For ID searches the keyword carries the POI number, so it must be non-empty.
        if (param == null || TextUtils.isEmpty(param.keyword)) {
            onParamErr(listener);
            return;
        }
        ProtSearch.SearchParam sp = getIdParam("poi", param);
        search(sp, listener);
    }

    /** 公交线路搜索 */
    public void searchBusLine(CldOlsSearchParam param, CldKSearchAPI.ICldSearchResultListener listener) {
        if (param == null) {
            onParamErr(listener);
            return;
        }
        ProtSearch.SearchParam sp = getKeywordParam(param, ProtCommon.QueryType.BASIC_QUERY);
        // Like a city keyword search with bounds, but the "bus" database overrides the "poi"
        // default of SearchParam.
        sp.db = "bus";
        sp.city = param.city;
        sp.bounds = getBounds(param.ldPoint, param.ruPoint);
        search(sp, listener);
    }

    /** 根据线路编号取公交线路详情 */
    public void searchBusLineDetail(CldOlsSearchParam param, CldKSearchAPI.ICldSearchResultListener listener) {
        if (param == null || TextUtils.isEmpty(param.keyword)) {
            onParamErr(listener);
            return;
        }
        // Here keyword holds the line number.
        ProtSearch.SearchParam sp = getIdParam("busline", param);
        search(sp, listener);
    }

    /** K码搜索 */
    public void searchByKCode(CldOlsSearchParam param, CldKSearchAPI.ICldSearchResultListener listener) {
        if (param == null || TextUtils.isEmpty(param.keyword)) {
            onParamErr(listener);
            return;
        }
        // Built directly rather than through getKeywordParam, so center, range, paging, sort and
        // filter items of param are not sent.
        ProtSearch.SearchParam sp = new ProtSearch.SearchParam();
        sp.query_type = ProtCommon.QueryType.BASIC_QUERY;
        // Only spaces are removed, e.g. "AB 12 CD" becomes "AB12CD"; tabs and other whitespace
        // stay.
        sp.keyword = param.keyword.replace(" ", "");
        sp.detail_level = param.detailLevel;
        sp.from = param.searchFrom;
        search(sp, listener);
    }

    /** 地理编码 */
    public void geoCode(CldOlsGeoParam param, final CldKSearchAPI.ICldGeoCodeListener listener) {
        // An empty address is rejected with ERR_PARAM and a null result.
        if (param == null || TextUtils.isEmpty(param.address)) {
            if (listener != null) {
                listener.onGetCodeResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        ProtGeo.GeoParam gp = new ProtGeo.GeoParam();
        gp.address = param.address;
        gp.city = param.city;
        gp.restricted = param.restricted;
        // The anonymous SearchResponse reads the reply's status and forwards code and reply; with
        // a null listener the reply is dropped.
        request(gp, ProtGeo.GeoResult.class, new SearchResponse<ProtGeo.GeoResult>() {
            @Override
            ProtCommon.ErrorCode getStatus(ProtGeo.GeoResult result) {
                return result.getErrorcode();
            }

            @Override
            void onResult(int errCode, ProtGeo.GeoResult result) {
                if (listener != null) {
                    listener.onGetCodeResult(errCode, result);
                }
            }
        });
    }

    /** 逆地理编码 */
    public void reverseGeoCode(CldOlsRGeoParam param, final CldKSearchAPI.ICldRGeoCodeListener listener) {
        if (param == null || param.point == null) {
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        ProtGeo.RGeoParam rp = new ProtGeo.RGeoParam();
        // One point per request, which matches the single-point default of RGeoParam.point_type.
        rp.p = new ArrayList<ProtCommon.GeoPoint>();
        rp.p.add(param.point);
        rp.pn = param.poiNum;
        rp.show_address = param.isShowAddress;
        // -1 means not given, so range then stays at the int default of 0.
        if (param.range != -1) {
            rp.range = param.range;
        }
        request(rp, ProtGeo.RGeoResult.class, new SearchResponse<ProtGeo.RGeoResult>() {
            @Override
            ProtCommon.ErrorCode getStatus(ProtGeo.RGeoResult result) {
                return result.getErrorcode();
            }

            @Override
            void onResult(int errCode, ProtGeo.RGeoResult result) {
                if (listener != null) {
                    listener.onResult(errCode, result);
                }
            }
        });
    }

    public void requestPoiSuggestion(CldOlsSuggestParam param, CldKSearchAPI.ICldSuggestListener listener) {
        requestSuggestion("poi", param, listener);
    }

    public void requestBusSuggestion(CldOlsSuggestParam param, CldKSearchAPI.ICldSuggestListener listener) {
        requestSuggestion("bus", param, listener);
    }

    /** 热词 */
    public void requestHotQuery(CldOlsHotQueryParam param, final CldKSearchAPI.ICldHotQueryListener listener) {
        // isParamOK decides whether hot-word input is usable; if it fails, ERR_PARAM goes to the
        // listener and no request is sent.
        if (param == null || !param.isParamOK()) {
            if (listener != null) {
                listener.onResult(CldErrUtil.ERR_PARAM, null);
            }
            return;
        }
        ProtHotQuery.HotQueryParam hp = new ProtHotQuery.HotQueryParam();
        hp.p = param.point;
        // Same -1 marker as for range: count stays at 0 when not given.
        if (param.count != -1) {
            hp.count = param.count;
        }
        hp.is_category = param.isCategory;
        request(hp, ProtHotQuery.HotQueryResult.class, new SearchResponse<ProtHotQuery.HotQueryResult>() {
            @Override
            ProtCommon.ErrorCode getStatus(ProtHotQuery.HotQueryResult result) {
                return result.getErrorcode();
            }

            @Override
            void onResult(int errCode, ProtHotQuery.HotQueryResult result) {
                if (listener != null) {
                    listener.onResult(errCode, result);
                }
            }
        });
    }

    /**
     * Suggestion of db (poi or bus) inside the city, or inside the bounds when both corners are
     * given. The keyword goes back to the listener so that late replies can be told apart.
     */
    public void requestSuggestion(String db, CldOlsSuggestParam param, final CldKSearchAPI.ICldSuggestListener listener) {
        if (param == null || TextUtils.isEmpty(param.keyword)) {
            if (listener != null) {
                // The keyword is echoed even for bad input so the caller can match the reply; it
                // is null only when param itself is null.
                listener.onResult(CldErrUtil.ERR_PARAM, null, param == null ? null : param.keyword);
            }
            return;
        }
        // Captured once, so the callback reports this request's keyword even if the caller changes
        // param before the reply arrives.
        final String keyword = param.keyword;
        ProtSuggest.SuggestParam sp = new ProtSuggest.SuggestParam();
        sp.db = db;
        sp.keyword = keyword;
        if (!TextUtils.isEmpty(param.city)) {
            sp.city = param.city;
        }
        // Center is copied as given and may be null; bounds are null unless both corners are set.
        sp.bounds = getBounds(param.ldPoint, param.ruPoint);
        sp.center = param.center;
        request(sp, ProtSuggest.SuggestResult.class, new SearchResponse<ProtSuggest.SuggestResult>() {
            @Override
            ProtCommon.ErrorCode getStatus(ProtSuggest.SuggestResult result) {
                return result.getErrorcode();
            }

            @Override
            void onResult(int errCode, ProtSuggest.SuggestResult result) {
                if (listener != null) {
                    listener.onResult(errCode, result, keyword);
                }
            }
        });
    }

    /**
     * Keyword search request: keyword, categories, center, range, paging, sort, detail level,
     * flags and the filter items and menu chosen by the user.
     */
    public ProtSearch.SearchParam getKeywordParam(CldOlsSearchParam param, ProtCommon.QueryType type) {
        // A new request object is made on each call, so filter state never carries over from one
        // search to the next.
        ProtSearch.SearchParam sp = new ProtSearch.SearchParam();
        sp.query_type = type;
        // The keyword stays null when empty, so a category-only search sends no keyword.
        if (!TextUtils.isEmpty(param.keyword)) {
            sp.keyword = param.keyword;
        }
        if (param.lstOfCategory != null && param.lstOfCategory.size() > 0) {
            // Categories are joined with "|", e.g. [hotel, food] becomes "hotel|food"; an empty
            // list sends none.
            sp.category = TextUtils.join("|", param.lstOfCategory);
        }
        sp.center = param.center;
        // -1 is the not-given marker for range, start and count; those boxed fields then stay null
        // in the request.
        if (param.range != -1) {
            sp.range = param.range;
        }
        if (param.start != -1) {
            sp.start = param.start;
        }
        if (param.count != -1) {
            sp.count = param.count;
        }
        // A sort rule is made only when a type is given; its field and direction stay unset.
        if (param.sortType != null) {
            sp.sort_rule = new ProtCommon.SortRule();
            sp.sort_rule.type = param.sortType;
        }
        sp.detail_level = param.detailLevel;
        sp.from = param.searchFrom;
        sp.is_routing_end = param.isRoutingEnd;
        sp.is_horizontal = param.isHorizontal;
        sp.no_jump = param.noJump;
        sp.is_busline = param.isBusline;
        sp.is_routing = param.isRouting;
        // Order matters: menu leaves are applied first and the selected items last, so for the
        // same key the selected item wins, and both override the keyword, category, range, sort
        // and query type set above.
        addMenuParams(param.menu, sp);
        addKVParams(param.seltectItem, sp);
        return sp;
    }

    /** 按编号查询 */
    private ProtSearch.SearchParam getIdParam(String db, CldOlsSearchParam param) {
        ProtSearch.SearchParam sp = new ProtSearch.SearchParam();
        sp.db = db;
        sp.query_type = ProtCommon.QueryType.ID_QUERY;
        sp.keyword = param.keyword;
        // ID lookups always ask for the verbose level, whatever param.detailLevel says.
        sp.detail_level = ProtSearch.DetailLevel.DETAIL_VERBOSE;
        sp.from = param.searchFrom;
        return sp;
    }

    /** 左下角、右上角；缺一个则不传范围 */
    public static List<ProtCommon.GeoPoint> getBounds(ProtCommon.GeoPoint ld, ProtCommon.GeoPoint ru) {
        if (ld == null || ru == null) {
            return null;
        }
        List<ProtCommon.GeoPoint> bounds = new ArrayList<ProtCommon.GeoPoint>();
        bounds.add(ld);
        bounds.add(ru);
        return bounds;
    }

    /** 首点为基点，其后每点记与前一点的差值 */
    private ProtCommon.GeoShape getShape(List<ProtCommon.GeoPoint> points) {
        ProtCommon.GeoShape shape = new ProtCommon.GeoShape();
        shape.base = points.get(0);
        // With n points each diff array has n-1 entries; for (10,20),(13,18),(15,25) x_diff is
        // [3,2] and y_diff is [-2,7], and a single point gives empty arrays.
        shape.x_diff = new int[points.size() - 1];
        shape.y_diff = new int[points.size() - 1];
        for (int i = 1; i < points.size(); i++) {
            shape.x_diff[i - 1] = points.get(i).x - points.get(i - 1).x;
            shape.y_diff[i - 1] = points.get(i).y - points.get(i - 1).y;
        }
        return shape;
    }

    /** 筛选菜单中选中的末级菜单的参数 */
    private void addMenuParams(ProtSearch.FilterMenu menu, ProtSearch.SearchParam sp) {
        // A missing menu, or one without sub menus, adds nothing.
        if (menu == null || menu.sub_menus == null) {
            return;
        }
        for (ProtSearch.FilterMenu sub : menu.sub_menus) {
            // Only leaves count: a node with sub menus is descended into, and its own checked flag
            // and params are ignored.
            if (sub.sub_menus != null && sub.sub_menus.size() > 0) {
                addMenuParams(sub, sp);
            } else if (sub.checked) {
                // A checked leaf's params get the same key handling as the selected filter items.
                addKVParams(sub.params, sp);
            }
        }
    }

    /**
     * Filter items: sort ("type:..,field:..,ascending:.."), keyword, category, query_type, range,
     * and filter ("key:..,value:.."; the values of its first two entries make the field filter, an
     * empty value drops the filter of that field, an empty item drops all).
     */
    private void addKVParams(List<ProtCommon.KVPair> kvs, ProtSearch.SearchParam sp) {
        if (kvs == null) {
            return;
        }
        for (ProtCommon.KVPair kv : kvs) {
            // Null items and items without a key are skipped; a null value is treated as empty.
            if (kv == null || TextUtils.isEmpty(kv.key)) {
                continue;
            }
            String value = kv.value == null ? "" : kv.value;
            if ("sort".equals(kv.key)) {
                // A new rule replaces any earlier sort_rule, so parts not named in the value fall
                // back to the SortRule defaults, e.g.
                // "type:SORT_BY_DISTANCE,field:dist,ascending:true" sets all three.
                ProtCommon.SortRule rule = new ProtCommon.SortRule();
                for (String[] item : splitItems(value)) {
                    if ("type".equals(item[0])) {
                        // valueOf needs the exact enum name such as SORT_BY_DISTANCE; any other
                        // text throws IllegalArgumentException out of the call, as it does for
                        // query_type below.
                        rule.type = ProtCommon.SortType.valueOf(item[1]);
                    } else if ("field".equals(item[0])) {
                        rule.field = item[1];
                    } else if ("ascending".equals(item[0])) {
                        // Boolean.valueOf gives true only for "true", in any letter case; any
                        // other text becomes false.
                        rule.ascending = Boolean.valueOf(item[1]);
                    }
                }
                sp.sort_rule = rule;
            } else if ("keyword".equals(kv.key)) {
                sp.keyword = value;
            } else if ("category".equals(kv.key)) {
                sp.category = value;
            } else if ("query_type".equals(kv.key)) {
                sp.query_type = ProtCommon.QueryType.valueOf(value);
            } else if ("range".equals(kv.key)) {
                try {
                    // A non-numeric range is logged and the earlier range kept.
                    sp.range = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    CldLog.e(TAG, "bad range:" + value);
                }
            } else if ("filter".equals(kv.key)) {
                // Only the values of the first two entries are read, not their keys:
                // "key:price,value:100-200" filters field price by 100-200.
                List<String[]> items = splitItems(value);
                // With fewer than two entries, an empty value clears all field filters and
                // anything else changes nothing.
                if (items.size() < 2) {
                    if (TextUtils.isEmpty(value)) {
                        sp.field_filters = null;
                    }
                    continue;
                }
                String field = items.get(0)[1];
                if (sp.field_filters == null) {
                    sp.field_filters = new ArrayList<ProtCommon.KVPair>();
                }
                // Loops backwards so removals don't shift the indexes still to visit; every
                // earlier filter on the same field is dropped.
                for (int i = sp.field_filters.size() - 1; i >= 0; i--) {
                    if (field.equals(sp.field_filters.get(i).key)) {
                        sp.field_filters.remove(i);
                    }
                }
                // "key:price,value:" has an empty second value, so it only removes the price
                // filter.
                if (!TextUtils.isEmpty(items.get(1)[1])) {
                    sp.field_filters.add(new ProtCommon.KVPair(field, items.get(1)[1]));
                }
            }
        }
    }

    /** "a:1,b:2" -> {a,1},{b,2}; entries without ':' are left out */
    private List<String[]> splitItems(String text) {
        List<String[]> items = new ArrayList<String[]>();
        // An empty text gives one empty entry, which has no ':' and so yields an empty list.
        for (String entry : text.split(",")) {
            int pos = entry.indexOf(':');
            // pos > 0 also drops entries that begin with ':'; the split is at the first ':' only,
            // so "a:b:c" gives {a, b:c}.
            if (pos > 0) {
                items.add(new String[] { entry.substring(0, pos), entry.substring(pos + 1) });
            }
        }
        return items;
    }

    public void search(ProtSearch.SearchParam sp, final CldKSearchAPI.ICldSearchResultListener listener) {
        // The global switches only ever set these flags to true; when a switch is off the field
        // stays null.
        if (CldDalKSearch.getInstance().isSearchNoFilterMenu()) {
            sp.no_filter_menu = true;
        }
        if (CldDalKSearch.getInstance().isSearchNoCorrect()) {
            sp.no_correct = true;
        }
        // Every search variant ends here, so the global switches and the wrapping of the listener
        // apply to all of them.
        request(sp, ProtSearch.SearchResult.class, new SearchResponse<ProtSearch.SearchResult>() {
            @Override
            ProtCommon.ErrorCode getStatus(ProtSearch.SearchResult result) {
                return result.getErrorcode();
            }

            @Override
            void onResult(int errCode, ProtSearch.SearchResult result) {
                if (listener != null) {
                    listener.onResult(errCode, result);
                }
            }
        });
    }

    /**
     * Logs and reports ERR_PARAM with a null result; no request object is built.
     */
    private void onParamErr(CldKSearchAPI.ICldSearchResultListener listener) {
        CldLog.e(TAG, "search param is invalid!");
        if (listener != null) {
            listener.onResult(CldErrUtil.ERR_PARAM, null);
        }
    }

    /** The request object goes out as json; the dispatcher chooses the url from its type. */
    <T> void request(Object param, Class<T> cls, SearchResponse<T> response) {
        // The dispatcher is read for each request, so setDispatcher takes effect on the next call.
        ICldSearchDispatcher dispatcher = CldDalKSearch.getInstance().getDispatcher();
        CldKReturn request = new CldKReturn();
        // Linked before the dispatcher check so that finish can hand this request to error
        // handling even when nothing is sent.
        response.request = request;
        if (dispatcher == null) {
            CldLog.e(TAG, "search dispatcher is not set!");
            // A missing dispatcher is reported through finish with ERR_PARAM, so logging,
            // statistics and the listener run as for any other failure.
            response.finish(CldErrUtil.ERR_PARAM, "no dispatcher", null);
            return;
        }
        // The body is set before dealParam, so the dispatcher has both the JSON and the source
        // object when it chooses the URL.
        request.jsonPost = CldSapParser.objectToJson(param);
        dispatcher.dealParam(request, param);
        CldLog.d(TAG, request.url + "\n" + request.jsonPost);
        // The cache switch from CldDalKSearch goes in as the boolean argument; the reply or the
        // failure comes back through response.
        dispatcher.httpRequest(request, cls, CldDalKSearch.getInstance().isSearchUseCach(), response);
    }

    private void handlerStatistcErr(int errCode) {
        // Success (0) is not counted, and with no listener set, errors go unreported.
        if (errCode != 0 && mStatistcListener != null) {
            CldKSearchAPI.CldSearchErrStatistic err = new CldKSearchAPI.CldSearchErrStatistic();
            err.errCode = errCode;
            mStatistcListener.onHandlerErr(err);
        }
    }

    /**
     * Reads the status of a reply (an unreadable reply is a parse error, a failed request a
     * network or server error) and passes code and reply on.
     */
    abstract class SearchResponse<T> implements CldResponse.ICldResponse<T> {

        /**
         * Set by request() before sending; finish reads its URL and JSON for error handling and
         * the file log.
         */
        CldKReturn request;

        abstract ProtCommon.ErrorCode getStatus(T result);

        abstract void onResult(int errCode, T result);

        @Override
        public void onResponse(T response) {
            // A null reply is taken as a failed parse.
            if (response == null) {
                finish(CldSapParser.ERR_PARSE, "parse error", null);
            } else {
                // The Prot reply types report code 0 when the reply carries no status.
                ProtCommon.ErrorCode status = getStatus(response);
                finish(status.code, status.desc, response);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // handlerException fills code and message into errRes from the Volley error.
            CldKReturn errRes = new CldKReturn();
            CldOlsErrManager.handlerException(error, errRes);
            finish(errRes.errCode, errRes.errMsg, null);
        }

        /**
         * Request keys are not used by search.
         */
        @Override
        public void onGetReqKey(String key) {
        }

        void finish(int errCode, String errMsg, T result) {
            // Nonzero codes go to CldOlsErrManager, are appended with URL and body to
            // log/search.txt under the app path when file logging is on, and are counted for
            // statistics.
            if (errCode != 0) {
                CldKReturn errRes = new CldKReturn();
                errRes.errCode = errCode;
                errRes.errMsg = errMsg;
                CldOlsErrManager.handleErr(request, errRes);
                if (CldKSearchAPI.mLogToFile) {
                    CldLog.logToFile(CldOlsEnv.getInstance().getAppPath() + "/log/search.txt",
                            request.url + "\n" + request.jsonPost + "\n" + errCode + "," + errMsg, true);
                }
                handlerStatistcErr(errCode);
            }
            // The listener is called for success and failure alike; the result is null on failure,
            // except when a parsed reply carried a nonzero status.
            onResult(errCode, result);
        }
    }
}
