/*
 * Offline fallback for the search SDK that covers keyword search within a city, nearby search and
 * reverse geocoding against local map data. Each search stores the caller's listener in a field,
 * checks the option, copies it into a Cld option object and hands it to an offline search
 * singleton through one lazily built bridge listener. The bridge wraps delivery in
 * CldToolKit.runOnMainThreadSync, sets the total count on the PoiSearch or PoiNearSearch injected
 * through the setters, and converts the CldSearchResult to a PoiResult. Because listeners live in
 * fields, a newer call changes which listener an earlier pending search reports to.
 */
package com.belbetra.mapapi.search.app.api;

import android.text.TextUtils;
import android.util.Log;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.SDKInitializer;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belbetra.mapapi.search.poi.AbsSearchOfflinePlugins;
import com.belbetra.mapapi.search.poi.OnPoiSearchResultListener;
import com.belbetra.mapapi.search.poi.PoiNearSearch;
import com.belbetra.mapapi.search.poi.PoiNearSearchOption;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.mapapi.search.poi.PoiSearch;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.ols.tools.CldToolKit;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

public class CldSearchOfflinePlugins extends AbsSearchOfflinePlugins {
	
	//1、主搜插件
	// 参数
	private PoiSearch poiSearch;
	/**
	 * Created on first use, then reused and overwritten field by field on each search.
	 */
	private CldPoiCitySearchOption citySearchOption;
	private OnPoiSearchResultListener poiSearchResultListenerPOI;
	private CldOnPoiSearchResultListener offlineListener = null;
	
	//2、附近
	// 参数
	private PoiNearSearch poiNearSearch;
	private OnPoiSearchResultListener poiSearchResultListenerNearBy;
	private CldOnPoiSearchResultListener offlineListenerNearBy = null;
	
	/************************************************** 1、主搜****************************************************************/
	@Override
	public void searchPoi(final OnPoiSearchResultListener listener, final CldPoiSearchOption poiSearchOption, final int errorCode,
			final String errorMsg) {
		// The listener is stored before the null check, so a null listener ends the call and also
		// silences any search still pending.
		poiSearchResultListenerPOI = listener;
		if(poiSearchResultListenerPOI == null) {
			return;
		}
		if(poiSearchOption == null) {
            PoiResult result = new PoiResult();
            result.errorMsg = errorMsg;
			listener.onGetPoiSearchResult(errorCode, result);
            return;
		}
		if(citySearchOption == null) {
			citySearchOption = new CldPoiCitySearchOption();
		}
		// Without a city no offline search starts, and the caller receives an empty PoiResult that
		// carries the incoming errorCode and errorMsg.
		if(TextUtils.isEmpty(poiSearchOption.city)) {
			PoiResult result = new PoiResult();
			result.errorMsg = errorMsg;
			listener.onGetPoiSearchResult(errorCode, result);
		} else {
			citySearchOption.city = poiSearchOption.city;
			citySearchOption.location = SDKInitializer.CoordinateConvert.latLng2Cld(poiSearchOption.location);
			citySearchOption.pageCapacity = poiSearchOption.pageCapacity;
			citySearchOption.pageNum = poiSearchOption.pageNum;
			citySearchOption.keyword = poiSearchOption.keyword;
			citySearchOption.searchPattern = poiSearchOption.searchPattern;
			// The bridge is built once and reads poiSearchResultListenerPOI and poiSearch only at
			// delivery time, so it follows whichever listener the latest call stored.
			if(offlineListener == null) {
				offlineListener = new CldOnPoiSearchResultListener() {
					@Override
					public void onGetPoiSearchResult(final int errorCode, final CldSearchResult result) {
						CldToolKit.runOnMainThreadSync(new Runnable() {
							
							@Override
							public void run() {
								if(poiSearchResultListenerPOI != null) {
									// 设置总数
									if(result != null &&  poiSearch != null) {
										// The total count is set before the listener is invoked.
										// This step is skipped when the result is null or no
										// PoiSearch was injected.
										poiSearch.setTotalCount(result.totalCount);
									}
									poiSearchResultListenerPOI.onGetPoiSearchResult(errorCode, CldModelUtil.convertCldSearchResult2PoiResult(result));
								}
							}
						});
					}
				};
			}
			CldOfflinePoiSearch.getInstance().search(citySearchOption, null, offlineListener, errorCode, errorMsg, true);
		}
	}

	/************************************************** 2、附近**************************************************************/
	/**
	 * 附近搜索
	 */
	@Override
	public void searchNearBy(final OnPoiSearchResultListener listener, final PoiNearSearchOption poiNearSearchOption, final int errorCode,
			final String errorMsg) {
		poiSearchResultListenerNearBy = listener;
		if(poiSearchResultListenerNearBy == null) {
			return ;
		}
		if(poiNearSearchOption == null) {
            PoiResult result = new PoiResult();
            result.errorMsg = errorMsg;
			listener.onGetPoiSearchResult(errorCode, result);
            return;
		}
		if(offlineListenerNearBy == null) {
			offlineListenerNearBy = new CldOnPoiSearchResultListener() {
				@Override
				public void onGetPoiSearchResult(final int errorCode, final CldSearchResult result) {
					CldToolKit.runOnMainThreadSync(new Runnable() {
						@Override
						public void run() {
							// 设置总数
							if(poiSearchResultListenerNearBy != null && result != null &&  poiNearSearch != null) {
								poiNearSearch.setTotalCount(result.totalCount);
							}

							if(poiSearchResultListenerNearBy != null) {
								poiSearchResultListenerNearBy.onGetPoiSearchResult(errorCode, CldModelUtil.convertCldSearchResult2PoiResult(result));
							}
						
						}
					});
				}
			};
		}
		// A fresh option is built on each call, and a negative page number is clamped, so -3
		// becomes page 0.
		CldPoiNearSearchOption opt = new CldPoiNearSearchOption();	
		opt.searchPattern = poiNearSearchOption.searchPattern;
		opt.keyword = poiNearSearchOption.keyword;
		opt.location = poiNearSearchOption.location;
		opt.pageCapacity = poiNearSearchOption.pageCapacity;
		opt.pageNum = poiNearSearchOption.pageNum;
		if(opt.pageNum<0) {
			opt.pageNum = 0;
		}
		opt.radius = poiNearSearchOption.radius;
		opt.sortType = poiNearSearchOption.sortType;
		
		// In online-to-offline mode with a network, page 0 is left to the online search: the
		// caller gets an empty result with the incoming errorCode and errorMsg, and no offline
		// search starts. Later pages, other patterns or no network go to the offline nearby
		// search.
		if(opt.searchPattern == SearchPattern.SEARCH_ONLINE_TO_OFFLINE && CldPhoneNet.isNetConnected()) {
			//联网时第一页不走离线搜索
			if(opt.pageNum == 0) {
				CldToolKit.runOnMainThreadSync(new Runnable() {
					@Override
					public void run() {
						CldSearchResult result = new CldSearchResult();
						result.errorMsg = errorMsg;
						if(poiSearchResultListenerNearBy != null) {
							poiSearchResultListenerNearBy.onGetPoiSearchResult(errorCode, CldModelUtil.convertCldSearchResult2PoiResult(result));	
						}
					}
				});
				return;
			}
		}
		CldOfflinePoiNearSearch.getInstance().search(opt, offlineListenerNearBy);
	}
	
	
	/**
	 * 通过城市名称获取城市ID
	 */
	public static int getCityIdByCityName(String cityName) {
		// An empty name, a missing engine or API, or no matching district all return 0.
		if(TextUtils.isEmpty(cityName)) {
			return 0;
		}
		int cityId = 0;
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		if(sysEnv != null) {
			HPPOISearchAPI hpPoiSearchApi = sysEnv.getPOISearchAPI();
			if(hpPoiSearchApi != null) {
				// When the count is positive, only the first district item (index 0) is read, and
				// its ID is cast to int.
				long count = hpPoiSearchApi.searchChildrenDistrict(cityName, 2, -1);
				if (count > 0) {
					HPPOISearchAPI.HPPSDistrictInfo districRet = new HPPOISearchAPI.HPPSDistrictInfo();
					hpPoiSearchApi.getDCItem(0, districRet, null);
					cityId = (int) districRet.ID;
					Log.v("CLDLOG", "cityId:" + cityId);
				}
			}
		}
		return cityId;
	}


	@Override
	public boolean isEnable() {
		return true;
	}

	@Override
	public void setPoiNearSearch(PoiNearSearch poiNearSearch) {
		this.poiNearSearch = poiNearSearch;
	}

	@Override
	public void setPoiSearch(PoiSearch poiSearch) {
		this.poiSearch = poiSearch;
	}


	@Override
	public void reverseGeoCode(OnGetGeoCoderResultListener listener, LatLng poiLocation, int errorCode, String errorMsg) {
		// A null listener or location returns without any callback.
		if(listener==null || poiLocation == null){
			return;
		}
		getOfflineValue(listener,poiLocation, errorCode,errorMsg);

	}

	/**
	 * Calls the listener once at the end. The result starts as the input location with the
	 * incoming errorCode and errorMsg. It is replaced by a local address only when there is no
	 * network, offline map data covers the point and the nearby road lookup succeeds.
	 */
	private void getOfflineValue(OnGetGeoCoderResultListener listener,LatLng poiLocation, int errorCode,String errorMsg){
		ReverseGeoCodeResult returnVal = new ReverseGeoCodeResult();
		returnVal.location.longitude = poiLocation.longitude;
		returnVal.location.latitude = poiLocation.latitude;
		returnVal.errorCode = errorCode;
		returnVal.errorMsg = errorMsg;
		LatLng pt = CldModelUtil.convertLatLngInput(poiLocation);
		//先获取当前点的转换坐标
		long x = (long) pt.longitude;
		long y = (long) pt.latitude;

		HPDefine.HPWPoint WPoint = new HPDefine.HPWPoint();
		WPoint.x = x;
		WPoint.y = y;

		// bOnline stays true only when no network is connected, and only then is the local lookup
		// allowed.
		boolean bOnline = true;
		if(CldPhoneNet.isNetConnected()) {
		    bOnline = false;
        }
		if(bOnline && CldMapMgrUtil.isOfflineMapExist(WPoint, null)) {
			//离线搜索
			HPDefine.HPStringResult hpResult = new HPDefine.HPStringResult();
			HPPOISearchAPI poiApi = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
			HPCommonAPI commonApi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
			HPOSALDefine.HPRoadInfo roadInfo[] = new HPOSALDefine.HPRoadInfo[1];
			roadInfo[0] = new HPOSALDefine.HPRoadInfo();
			boolean ret = true;
			//先获取道路，再获取名称，最后获取行政区，不成功则认为获取不到

			HPDefine.HPLongResult errorR = new HPDefine.HPLongResult();
			// errorR is preset to 1. A negative return from getNearbyRoadName or a negative errorR
			// afterwards counts as failure, and the input values are reported unchanged.
			errorR.setData(1);

			int ok = commonApi.getNearbyRoadName(WPoint, 500, roadInfo, errorR);
			if(ok < 0 ||errorR.getData() < 0) {
				ret = false;
			} else {
                poiApi.getNearestName(WPoint, HPPOISearchAPI.NAVI_HC_PS_RADIUSOFNEARESTNAME(-1, 200), hpResult, 20);
			}
			if(ret) {
				//获取行政区
				HPDefine.HPLongResult longR = new HPDefine.HPLongResult();
				CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().getDistrictIDByCoord(WPoint, 20, longR);
				// addressDetail is filled only when the district lookup reports error code 0.
				if(longR.getErrorCode() == 0) {
					returnVal.addressDetail =  CldSearchUtils.getAddressComponent(longR.getData());
				}
				// A blank road name falls back to the fixed label for a point on the map.
				if (!TextUtils.isEmpty(roadInfo[0].Name)) {
					returnVal.address = roadInfo[0].Name;
				} else {
					returnVal.address = "地图上的点";
				}
			}
			if(ret) {
				//解析成功
				returnVal.errorCode = 0;
				returnVal.errorMsg = "";
				// The address joins province, city, district and road with no separator, so P, C,
				// D and road R give "PCDR".
				String address = returnVal.addressDetail.province + returnVal.addressDetail.city + returnVal.addressDetail.district + returnVal.address;
				returnVal.address = address;
			}
		}
		listener.onGetReverseGeoCodeResult(returnVal);
	}
}
