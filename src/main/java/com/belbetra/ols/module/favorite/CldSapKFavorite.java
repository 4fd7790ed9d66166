/*
 * Builds the request parameters and URL for the cloud list endpoint that CldBllKFavorite posts to.
 * Each builder starts from a fresh map of common fields, adds the ids, key, session and per-call
 * fields, and passes the map with the URL to CldOlsNetUtils.getGetParms. That call returns the
 * CldKReturn whose url and jsonPost fields the caller then sends.
 */
package com.belbetra.ols.module.favorite;

import android.text.TextUtils;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.HashMap;
import java.util.Map;

public class CldSapKFavorite {

    private static final int APIVER = 1;
    private static final int RSCHARSET = 1;
    private static final int RSFORMAT = 1;
    private static final int UMSAVER = 2;

    /**
     * A new map per call keeps the fields of one request from leaking into the next. The app id is
     * read at call time, so it must already be set in CldOlsEnv.
     */
    private static Map<String, Object> getPubMap() {
        Map<String, Object> jsonPost = new HashMap<String, Object>();
        jsonPost.put("apiver", APIVER);
        jsonPost.put("appid", CldOlsEnv.getInstance().getAppid());
        jsonPost.put("rscharset", RSCHARSET);
        jsonPost.put("rsformat", RSFORMAT);
        jsonPost.put("umsaver", UMSAVER);
        return jsonPost;
    }

    /**
     * nDataType, nPagesize and page pass through without range checks. The kuid and session are
     * read fresh from CldKDecoupAPI on every call.
     */
    public static CldKReturn getFavorites(int nPagesize, int page, int nDataType, long duid, int bussinessid) {
        Map<String, Object> jsonPost = getPubMap();
        jsonPost.put("version", 1);
        jsonPost.put("bussinessid", bussinessid);
        jsonPost.put("datatype", nDataType);
        jsonPost.put("duid", duid);
        jsonPost.put("kuid", CldKDecoupAPI.getInstance().getKuid());
        jsonPost.put("ak", CldOlsEnv.getInstance().getKey());
        jsonPost.put("pagesize", nPagesize);
        jsonPost.put("page", page);
        jsonPost.put("session", CldKDecoupAPI.getInstance().getSession());
        // The favorites and destinations requests share this path and differ only in their fields.
        String stUrl = CldDalKConfig.getNaviSvrOpenPlatform() + "kcloud/kcgetlistj";
        return CldOlsNetUtils.getGetParms(jsonPost, stUrl);
    }

    public static CldKReturn getDestinations(int dataSize, long duid,int bussinessid, String sourceType) {
        Map<String, Object> jsonPost = getPubMap();
        jsonPost.put("version", 1);
        jsonPost.put("bussinessid", bussinessid);
        // Destinations always send datatype 3, and they send datasize in place of pagesize and
        // page.
        jsonPost.put("datatype", 3);
        jsonPost.put("duid", duid);
        jsonPost.put("kuid", CldKDecoupAPI.getInstance().getKuid());
        jsonPost.put("ak", CldOlsEnv.getInstance().getKey());
        jsonPost.put("datasize", dataSize);
        jsonPost.put("session", CldKDecoupAPI.getInstance().getSession());
        // TextUtils.isEmpty is true for both null and "", so either value omits the sourcetype key
        // entirely.
        if (!TextUtils.isEmpty(sourceType)) {
            jsonPost.put("sourcetype", sourceType);
        }
        String stUrl = CldDalKConfig.getNaviSvrOpenPlatform() + "kcloud/kcgetlistj";
        return CldOlsNetUtils.getGetParms(jsonPost, stUrl);
    }


}
