/*
 * Builds a display string for the current road. getRoadName puts the guidance city in front of the
 * located road name when that city differs from the route's start city. When there is no road
 * name, it falls back to district names looked up from the locator's district ID. getLocRoadName
 * tries the two link road names, merging them through getRoadNameFormat, then the map tips, and
 * cuts the result at the first '<'. The single instance is created eagerly.
 */
package com.belbetra.cm.ui.navi.util;

import android.text.TextUtils;

import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;

public class CldCurRoadNameApi {
    private static CldCurRoadNameApi ourInstance = new CldCurRoadNameApi();

    public static CldCurRoadNameApi getInstance() {
        return ourInstance;
    }

    private CldCurRoadNameApi() {
    }

    public String getRoadName() {
        String cityName = getCurCityName();
        String roadName = getLocRoadName();
        // 道路名称为空时以定位所在的行政区名称代替
        if (!TextUtils.isEmpty(roadName)) {
            // cityName may be empty, in which case the road name stands alone.
            return cityName + roadName;
        } else {
            int districtId = CldLocator.getLocationDistrictID();
            // Fetches two district names with arguments 2 and 3; nulls become empty strings so the
            // comparison below cannot throw. If the two names are equal, the prefix comes from the
            // lookup with argument 1 instead, which avoids printing the same name twice.
            String cityName1 = (String) CldSearchUtils.getSingleDistrict(districtId, 2)[2];
            String cityName2 = (String) CldSearchUtils.getSingleDistrict(districtId, 3)[1];
            if (cityName1 == null) {
                cityName1 = "";
            }
            if (cityName2 == null) {
                cityName2 = "";
            }
            String city = cityName2.equals(cityName1) ? (String) CldSearchUtils.getSingleDistrict(
                    districtId, 1)[2] : cityName1;
            return city + cityName2;
        }
    }

    /**
     * 获取当前道路所在的地区（对路线所在的行政区域）
     */
    private String getCurCityName() {
        String cityName = CldUiGuideUtil.getmCurrentCity();
        String startCity = CldUiGuideUtil.getmStartCity();
        // Drops a trailing "市" so a start city written with that suffix can still equal cityName.
        if (null != startCity && startCity.endsWith("市")) {
            startCity = startCity.substring(0, startCity.length() - 1);
        }
        // An empty city on either side, or the same city, yields an empty prefix.
        boolean isNoRoute = CldRouteUtil.isEmpty(cityName) || CldRouteUtil.isEmpty(startCity)
                || cityName.equals(startCity);
        if (isNoRoute) {
            return "";
        }
        return cityName;
    }

    private String getLocRoadName() {
        String uiRoad = "";
        HPLocAPI.HPLocCurrentPosition curpos = CldLocator.getCurrentPosition();
        // Only a non-negative link ID is looked up; otherwise the result is "".
        if (curpos != null && curpos.lLinkID >= 0) {
            HPDefine.HPString roadNameFirst = new HPDefine.HPString();
            HPDefine.HPString roadNameSec = new HPDefine.HPString();
            CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI()
                    .getRoadNameByLinkID(curpos.lCellID, curpos.districtOrder, curpos.lLinkID,
                            roadNameFirst, roadNameSec);
            if (!TextUtils.isEmpty(roadNameFirst.getData())) {
                uiRoad = roadNameFirst.getData();
                if (!TextUtils.isEmpty(roadNameSec.getData())) {
                    uiRoad = getRoadNameFormat(roadNameFirst.getData(), roadNameSec.getData());
                }
            } else {
                if (!TextUtils.isEmpty(roadNameSec.getData())) {
                    uiRoad = roadNameSec.getData();
                } else {
                    // Map tips are consulted only when the cursor mode is 0.
                    if (CldMapApi.getMapCursorMode() == 0) {
                        // 从地图提示信息中取道路名
                        HPMapAPI.HPMapTips mapTips = CldNvBaseEnv.getHpSysEnv().getMapView()
                                .getTips(false);
                        if (mapTips != null && !TextUtils.isEmpty(mapTips.uiRoad)) {
                            uiRoad = mapTips.uiRoad;
                        }
                    }
                }
            }
            // Cuts at the first '<' only when it is not the first character; a leading '<' leaves
            // the string unchanged.
            int index = uiRoad.indexOf('<');
            if (index > 0) {
                uiRoad = uiRoad.substring(0, index);
            }
        }
        return uiRoad;

    }

    /**
     * Puts secName before firstName, dropping the longest suffix of secName that firstName starts
     * with. The loop grows the suffix from the end and stops at the first suffix that firstName
     * does not contain. For example, with secName "AB" and firstName "BC", the suffix "B" matches,
     * "AB" breaks the loop, and the result is "A" + "BC" = "ABC". If either name is empty, the two
     * are simply concatenated.
     */
    private String getRoadNameFormat(String firstName, String secName) {
        String sameName = "";
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(secName)) {
            return secName + firstName;
        }
        for (int i = secName.length() - 1; i >= 0; i--) {
            String tmpName = secName.substring(i, secName.length());
            if (firstName.contains(tmpName)) {
                if (firstName.startsWith(tmpName)) {
                    sameName = tmpName;
                }
            } else {
                break;
            }
        }
        if (TextUtils.isEmpty(sameName)) {
            return secName + firstName;
        } else {
            return secName.substring(0, secName.length() - sameName.length()) + firstName;
        }
    }
}
