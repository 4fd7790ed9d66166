/*
 * Receives parsed results through seven callbacks: a geo position, a route-planning position array
 * with a type, four QR-code outcomes (upgrade URL, unrecognised text, URL to open, POI search) and
 * a POI search string.
 */
package com.belbetra.cm.util.share;

import hmi.packages.HPRoutePlanAPI;

public interface CldShareCallBack {
	
	/**
	 *  geo转换为地点结果。
	 */
	void parseGeoCallBack(CldPositionBean data);
	
	/**
	 *  工具类返回的路线规划结果。
	 */
	void ParsePlanRouteCallBack(HPRoutePlanAPI.HPRPPosition[] positions , int type);

    /**
     *二维码升级
     */
    void QRUpgrade(String fileUrl);
    /**
     *二维码无法识别
     */
    void QRUnknown(String result);

    /**
     * 二维码打开网页
     * @param result
     */
    void QROpenUrl(String result);

    /**
     * 二维码周边搜
     */
    void QRSearchPOI(CldPOIQRBean qrPOIBean);

    /**
     * POI搜索
     * @param searchContent
     */
    void PoiSearchCallBack(String searchContent);
}
