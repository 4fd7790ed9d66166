/*
 * Runs keyword, rectangle, nearby and suggestion searches against the third-party database by
 * reusing the shared search singleton. Each request is built as an ordinary one with its db
 * switched to tx. Each reply passes through a wrapper listener before reaching the caller. The
 * wrapper flags every returned POI as not own data, in place, so callers can merge the list with
 * own results. The class keeps no request state beyond its lazily created singleton.
 */
package com.belbetra.ols.module.search.tx;

import com.belbetra.ols.module.search.CldBllKSearch;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.ols.module.search.parse.ProtSuggest;

import java.util.List;

/**
 * Search in third-party (TX) data. The requests are ordinary search requests with db "tx" and
 * coordinates in TX units (protocol units times 3.6); the POIs of the reply are marked as not
 * being own data, so that they can be merged with the own results.
 */
public class CldKTXSearchAPI {

    private static final String DB_TX = "tx";
    private static CldKTXSearchAPI instance;

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized CldKTXSearchAPI getInstance() {
        if (instance == null) {
            instance = new CldKTXSearchAPI();
        }
        return instance;
    }

    private CldKTXSearchAPI() {
    }

    /** 城市内搜索，城市为cityTX */
    public void searchInCity(CldKSearchAPI.CldOlsSearchParam param,
            CldKSearchAPI.ICldSearchResultListener listener) {
        ProtSearch.SearchParam sp = getParam(param, ProtCommon.QueryType.BASIC_QUERY);
        // Uses the third-party city name cityTX rather than any other city field of param.
        sp.city = param.cityTX;
        search(sp, listener);
    }

    /** 矩形范围内搜索 */
    public void searchRectAngle(CldKSearchAPI.CldOlsSearchParam param,
            CldKSearchAPI.ICldSearchResultListener listener) {
        ProtSearch.SearchParam sp = getParam(param, ProtCommon.QueryType.BASIC_QUERY);
        // The bounds are derived from param's two corner points by the shared helper.
        sp.bounds = CldBllKSearch.getBounds(param.ldPoint, param.ruPoint);
        search(sp, listener);
    }

    /** 周边搜索 */
    public void searchNearBy(CldKSearchAPI.CldOlsSearchParam param,
            CldKSearchAPI.ICldSearchResultListener listener) {
        search(getParam(param, ProtCommon.QueryType.AROUND_QUERY), listener);
    }

    public void searchSuggestion(CldKSearchAPI.CldOlsSuggestParam param,
            final CldKSearchAPI.ICldSuggestListener listener) {
        CldBllKSearch.getInstance().requestSuggestion(DB_TX, param, new CldKSearchAPI.ICldSuggestListener() {
            @Override
            public void onResult(int errcode, ProtSuggest.SuggestResult result, String keyword) {
                if (result != null) {
                    markTX(result.pois);
                }
                // The caller is notified in every case, with the forwarded error code and possibly
                // a null result. Marking happens first, so the caller never sees unflagged POIs.
                listener.onResult(errcode, result, keyword);
            }
        });
    }

    private ProtSearch.SearchParam getParam(CldKSearchAPI.CldOlsSearchParam param, ProtCommon.QueryType type) {
        ProtSearch.SearchParam sp = CldBllKSearch.getInstance().getKeywordParam(param, type);
        // Overwrites the db chosen by the shared builder, so the request goes to the third-party
        // data.
        sp.db = DB_TX;
        return sp;
    }

    private void search(ProtSearch.SearchParam sp, final CldKSearchAPI.ICldSearchResultListener listener) {
        CldBllKSearch.getInstance().search(sp, new CldKSearchAPI.ICldSearchResultListener() {
            @Override
            public void onResult(int errcode, ProtSearch.SearchResult result) {
                if (result != null) {
                    markTX(result.pois);
                }
                listener.onResult(errcode, result);
            }
        });
    }

    /**
     * Changes the POIs in place. A null list is skipped, and an empty one leaves nothing to do.
     */
    private static void markTX(List<ProtSpec.PoiSpec> pois) {
        if (pois != null) {
            for (ProtSpec.PoiSpec poi : pois) {
                poi.isCld_data = false;
            }
        }
    }
}
