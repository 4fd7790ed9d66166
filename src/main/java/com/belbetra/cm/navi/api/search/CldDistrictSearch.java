/*
 * District lists come from a two-step exchange on the shared system environment: searchDistrict
 * runs a query for a parent id, then getDistrictItems copies that query's results into a new list
 * for the caller. Id 0 gives the top level of provinces, and any other id gives that district's
 * direct children. The fetch must follow its search because it reads what the last search left
 * behind.
 */
package com.belbetra.cm.navi.api.search;

import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;

import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;

/**
 * 
 * 行政区域搜索接口
 * 
 */
public class CldDistrictSearch {

    /**
     * 获取全国的省份列表数据,例如北京，上海，天津
     * 
     * */
    public static ArrayList<HPPOISearchAPI.HPPSDistrictInfo> getProvinceList() {
        ArrayList<HPPOISearchAPI.HPPSDistrictInfo> proviceLst = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
        HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
        HMISearchUtils.searchDistrict(sysEnv, 0);
        HMISearchUtils.getDistrictItems(sysEnv, proviceLst);
        return proviceLst;

    }

    /**
     * 获取 districtId ID 的所有子一级 
     * 
     * @param districtId 上一级行政区划 ID 
     * 
     * */

    public static ArrayList<HPPOISearchAPI.HPPSDistrictInfo> getChildrenList(int districtId) {
        ArrayList<HPPOISearchAPI.HPPSDistrictInfo> cityList = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
        HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
        HMISearchUtils.searchDistrict(sysEnv, districtId);
        HMISearchUtils.getDistrictItems(sysEnv, cityList);
        return cityList;

    }

}
