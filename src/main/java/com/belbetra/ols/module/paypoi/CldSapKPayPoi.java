/*
 * Builds request descriptors for the paid POI service. Each method merges shared protocol
 * parameters with its own, then passes them and a base URL from CldDalKConfig to
 * CldOlsNetUtils.getGetParms, whose CldKReturn url CldBllKPayPoi fetches. The key-code request is
 * signed with an auth id that depends on whether the build is a test version, while the area and
 * detail queries are signed with keyCode.
 */
package com.belbetra.ols.module.paypoi;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldPubFuction;

import java.util.HashMap;
import java.util.Map;

public class CldSapKPayPoi {
    private static final int APIVER = 1;

    private static final int RSFORMAT = 1;

    private static final int RSCHARSET = 1;
    /**
     * Null until setKeyCode runs, so queries built before initKey succeeds pass null as their
     * signing key.
     */
    private static String keyCode;

    /**
     * A new map is made on each call, so each request can add its own entries without touching the
     * others.
     */
    private static Map<String, Object> getPubMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("apiver", APIVER);
        map.put("rscharset", RSCHARSET);
        map.put("rsformat", RSFORMAT);
        map.put("apptype", CldOlsEnv.getInstance().getApptype());
        map.put("prover", CldOlsEnv.getInstance().getProver());
        return map;
    }

    public static CldKReturn initKeyCode() {
        Map<String, Object> params = getPubMap();
        String authId;
        if(CldOlsEnv.getInstance().isTestVersion()){
        	authId = "TEST_AUTH_ID_PLACEHOLDER";
        }else{
        	authId = "AUTH_ID_PLACEHOLDER";
        }
        return CldOlsNetUtils.getGetParms(params, CldDalKConfig.getNaviSvrKPayPoi()
                + "get_code.php", authId);
    }


    public static CldKReturn getViewPayPoi(long minx, long miny, long maxx, long maxy, int num) {
        Map<String, Object> params = getPubMap();
        params.put("minx", minx);
        params.put("miny", miny);
        params.put("maxx", maxx);
        params.put("maxy", maxy);
        params.put("num", num);
        return CldOlsNetUtils.getGetParms(params, CldDalKConfig.getNaviSvrKPayPoi()
                + "get_round_poi.php", keyCode);
    }


    public static CldKReturn getPayPoiDetail(String uid) {
        Map<String, Object> params = getPubMap();
        params.put("uid", uid);
        return CldOlsNetUtils.getGetParms(params, CldDalKConfig.getNaviSvrKPayPoi()
                + "get_poi_info_by_uid.php", keyCode);
    }

    public static void setKeyCode(String code) {
        keyCode = CldPubFuction.decodeKey(code);
    }
}
