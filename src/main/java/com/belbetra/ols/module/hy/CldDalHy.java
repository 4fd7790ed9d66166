/*
 * Builds the POST requests for the truck account service. A lazily created singleton fills a
 * parameter map with fixed protocol values plus the app, device, user and business ids. It then
 * adds the fields specific to the request and passes the map, the service url and the device key
 * to CldOlsNetUtils.getPostParms. The CldKReturn that comes back carries the url and body that the
 * caller posts.
 */
package com.belbetra.ols.module.hy;

import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.device.CldSapKDevice;
import com.belbetra.ols.module.hy.bean.CldTruckParam;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.HashMap;
import java.util.Map;

public class CldDalHy {

    private static CldDalHy instance;

    /**
     * Fixed protocol values, sent as apiver, rscharset, rsformat and umsaver in every request
     * built here.
     */
    private static final int APIVER = 1;
    private static final int RSCHARSET = 1;
    private static final int RSFORMAT = 1;
    private static final int UMSAVER = 2;

    private CldDalHy() {

    }

    /**
     * Creates the single instance on the first call under a class lock, so concurrent first
     * callers share one object.
     */
    public static CldDalHy getInstance() {
        if (instance == null) {
            synchronized (CldDalHy.class) {
                if (instance == null) {
                    instance = new CldDalHy();
                }
            }
        }
        return instance;
    }
    
    public CldKReturn getAddTruckInfo(CldTruckParam vehicle, int appid, long duid, long kuid, int bussinessid){
    	Map<String,Object> map = new HashMap<String, Object>();
    	
    	map.put("apiver", APIVER);
        map.put("rscharset", RSCHARSET);
        map.put("rsformat", RSFORMAT);
        map.put("umsaver", UMSAVER);
        map.put("appid", appid);
        map.put("bussinessid", bussinessid);
        map.put("duid", duid);
        map.put("kuid", kuid);
        
        // A null vehicle still yields a request carrying only the common fields.
        if (null != vehicle) {
        	map.put("plate_num", vehicle.vehno);
        	map.put("plate_type", vehicle.vehlctype );
        	map.put("truck_type", vehicle.vehtype );
            // Weight and the three dimensions are turned into strings by concatenation with an
            // empty string. Plate, type and axle values are put in the map as they are.
            map.put("weight", vehicle.weight+"");
            map.put("length", vehicle.length+"");
            map.put("width", vehicle.width+"");
            map.put("high", vehicle.height+"");
            map.put("axles_num", vehicle.axles );
        }
        return CldOlsNetUtils.getPostParms(map, CldDalKConfig.getNaviSvrKA() + "kaccount_add_truck_info.php"    , CldSapKDevice.key);
    }
    
    /**
     * Sends the same common fields as getAddTruckInfo plus history, to the get-truck-info
     * endpoint.
     */
    public CldKReturn getTruckInfos(int appid, long duid, long kuid, int bussinessid, int history) {
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("apiver", APIVER);
        map.put("rscharset", RSCHARSET);
        map.put("rsformat", RSFORMAT);
        map.put("umsaver", UMSAVER);
        map.put("appid", appid);
        map.put("bussinessid", bussinessid);
        map.put("duid", duid);
        map.put("kuid", kuid);
        map.put("history", history);
        return CldOlsNetUtils.getPostParms(map, CldDalKConfig.getNaviSvrKA() + "kaccount_get_truck_info.php", CldSapKDevice.key);
    }
     
}
