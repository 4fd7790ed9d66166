/*
 * Routes search requests to the HTTP layer. dealParam picks the endpoint from the runtime type of
 * the source parameter object and writes it into param.url. httpRequest then posts param.jsonPost
 * to that URL. dealParam must therefore run first, because httpRequest reads only what is already
 * in param.
 */
package com.belbetra.ols.module.search;

import com.belbetra.mapapi.search.app.api.CldPluginsManager;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtHotQuery;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSuggest;
import com.belbetra.olsbase.CldKReturn;

public class CldAPPSearchDispatcher implements ICldSearchDispatcher {

    @Override
    public void dealParam(CldKReturn param, Object sourceParam) {

        // A null source, or one of an unlisted type, leaves param.url as it was. No separator is
        // added to the domain, so a SearchParam with domain "d/" yields "d/search" and a domain
        // without a trailing slash yields "dsearch".
        if (null != sourceParam) {
            if (sourceParam instanceof ProtSearch.SearchParam) {
                param.url = CldPluginsManager.getSearchInitParam()
                        .getSearchDomain() + "search";
            } else if (sourceParam instanceof ProtGeo.GeoParam) {
                param.url = CldPluginsManager.getSearchInitParam()
                        .getSearchDomain() + "geo";
            } else if (sourceParam instanceof ProtGeo.RGeoParam) {
                param.url = CldPluginsManager.getSearchInitParam()
                        .getSearchDomain() + "rgeo";
            } else if (sourceParam instanceof ProtHotQuery.HotQueryParam) {
                param.url = CldPluginsManager.getSearchInitParam()
                        .getSearchDomain() + "hot_query";
            } else if (sourceParam instanceof ProtSuggest.SuggestParam) {
                param.url = CldPluginsManager.getSearchInitParam()
                        .getSearchDomain() + "suggest";
            }
        }

    }

    @Override
    public <T> void httpRequest(CldKReturn param, Class<T> cls, boolean beGzip, CldResponse.ICldResponse<T> iCldResponse){
        // beGzip and the typed callback are handed on unchanged; the reply arrives asynchronously
        // through iCldResponse, parsed into cls.
        CldHttpClient.postb(param.url, param.jsonPost, cls, beGzip, iCldResponse);
    }


}
