/*
 * Declares one callback per kind of decoded share result, from locations and route positions to
 * search, upgrade and URL actions.
 */
package com.belbetra.cm.share;

import hmi.packages.HPRoutePlanAPI;

public interface CldShareCallBack {

	public void  parseGeoCallBack(CldPositionBean cldPositionBean);
	
	public void ParsePlanRouteCallBack(HPRoutePlanAPI.HPRPPosition[] planRouteStr,int flag);
	
	public void QRUpgrade(String softUpdate);
	
	public void QRSearchPOI(CldPOIQRBean searchPOI);
	
	public void QRUnknown(String startUrl);
	
	public void QROpenUrl(String Url);

	public void PoiSearchCallBack(String PoiName);
}
