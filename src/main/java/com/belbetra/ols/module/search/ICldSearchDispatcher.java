package com.belbetra.ols.module.search;

import com.belbetra.net.CldResponse;
import com.belbetra.olsbase.CldKReturn;

/**
 * Where and how a search request is sent: the application fills in the url for the request type
 * and posts the json body.
 */
public interface ICldSearchDispatcher {

    /**
     * Sets param.url for the request object sourceParam (ProtSearch.SearchParam, ProtGeo.GeoParam,
     * ...).
     */
    void dealParam(CldKReturn param, Object sourceParam);

    /**
     * Posts param.jsonPost to param.url and hands the reply, read as cls, to iCldResponse.
     */
    <T> void httpRequest(CldKReturn param, Class<T> cls, boolean beGzip,
            CldResponse.ICldResponse<T> iCldResponse);
}
