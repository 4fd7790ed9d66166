/*
 * Wraps a geocoding API object: forward and reverse geocoding requests go straight to it, and its
 * results come back through an inner listener registered at construction, which passes them on to
 * the listener the caller set. When a reverse result arrives with no POI entries, the class builds
 * one on the device instead. If the network is down and offline map data covers the point, it uses
 * local road, nearest-name and district lookups. Otherwise it asks for the road near the point and
 * then for district and POI details. The option from the last reverseGeoCode call is kept so this
 * path can reuse its location and flags. Results from asynchronous position lookups are posted to
 * the main thread before the caller's listener runs.
 */
package com.belbetra.mapapi.search.geocode;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldGeoCodeOption;
import com.belbetra.mapapi.search.app.api.CldGeoCoderAPI;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.tools.CldToolKit;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPPOISearchAPI;

/**
 * 地理编码检索模块，提供地址编码&反编码查询功能（坐标/地址）
 * 
 */
public class CldGeoCoder {

	private CldGeoCoderAPI mCldGeoCoderAPI;
	private CldOnGetGeoCoderResultListener mGeoCoderResultListener;
	/**
	 * Last reverse geocode option; getOfflineValue reads its location and its
	 * isFullAddress/isFilter flags, and reports an empty result when it is null.
	 */
	private CldReverseGeoCodeOption reverseGeoCodeOption;
	private MyOnGetGeoCoderResultListener listener;

	private CldGeoCoder() {
		mCldGeoCoderAPI = CldGeoCoderAPI.newInstance();
		// Registering the inner listener here means every API result passes through it before
		// reaching the caller.
		init();
	}

	public static CldGeoCoder newInstance() {
		return new CldGeoCoder();
	}

	private void init() {
		if (listener == null) {
			listener = new MyOnGetGeoCoderResultListener();
		}
		mCldGeoCoderAPI.setOnGetGeoCodeResultListener(listener);
	}

	/**
	 * 销毁
	 * 
	 */
	public void destroy() {
		// Every delivery checks the caller's listener for null, so once it is cleared here,
		// lookups still running finish without notifying anyone.
		listener = null;
		mCldGeoCoderAPI.destroy();
		reverseGeoCodeOption = null;
		mGeoCoderResultListener = null;
	}

	/**
	 * 设置地址编码&反编码（坐标/地址）查询回调
	 * 
	 * @param l
	 */
	public void setOnGetGeoCodeResultListener(CldOnGetGeoCoderResultListener l) {
		mGeoCoderResultListener = l;
	}

	/**
	 * 反地址编码（坐标-》地址）查询
	 * 
	 * @param option
	 * @throws IllegalSearchArgumentException
	 */
	public void reverseGeoCode(CldReverseGeoCodeOption option)
			throws IllegalSearchArgumentException {
		// Stored before the request so that a result with no POIs can fall back to this option's
		// data.
		this.reverseGeoCodeOption = option;
		mCldGeoCoderAPI.reverseGeoCode(option);
	}

	/**
	 * 地址编码（地址-》坐标）查询
	 * 
	 * @param option
	 * @throws IllegalSearchArgumentException
	 */
	public void geocode(CldGeoCodeOption option)
			throws IllegalSearchArgumentException {
		mCldGeoCoderAPI.geocode(option);
	}

	/**
	 * Reports an empty result object rather than null, so callers get a result that holds no POI.
	 */
	private void returnNoData() {
		if (mGeoCoderResultListener != null) {
			mGeoCoderResultListener
					.onGetReverseGeoCodeResult(new CldReverseGeoCodeResult());
		}
	}

	private void getOfflineValue(LatLng location) {
		if (reverseGeoCodeOption == null) {
			returnNoData();
			return;
		}
		// A result without a location falls back to the location given in the stored option.
		if (location == null) {
			location = reverseGeoCodeOption.location;
		}
		if (location == null) {
			returnNoData();
			return;
		}
		location = CldModelUtil.convertLatLngInput(location);
		HPDefine.HPWPoint hpquerypos = new HPDefine.HPWPoint();
		// The converted coordinates are truncated to whole numbers to form the engine query point.
		hpquerypos.x = (long) location.longitude;
		hpquerypos.y = (long) location.latitude;
		boolean isUse = false;
		// The offline branch runs only when there is no network connection and offline map data
		// exists at the query point.
		if (!CldPhoneNet.isNetConnected()
				&& CldMapMgrUtil.isOfflineMapExist(hpquerypos, null)) {
			HPDefine.HPStringResult hpsResult = new HPDefine.HPStringResult();
			HPPOISearchAPI mSearchApi = CldNvBaseEnv.getHpSysEnv()
					.getPOISearchAPI();
			HPCommonAPI commonApi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
			HPOSALDefine.HPRoadInfo hpRoadInfo[] = new HPOSALDefine.HPRoadInfo[1];
			hpRoadInfo[0] = new HPOSALDefine.HPRoadInfo();
			HPDefine.HPLongResult tpLongResult = new HPDefine.HPLongResult();
			// Set to 1, the size of the road array passed with it.
			tpLongResult.setData(1);
			long hr = commonApi.getNearbyRoadName(hpquerypos, 500, hpRoadInfo,
					tpLongResult);
			// A non-negative return and count mark the lookup as used, which skips the
			// road-by-point lookup below.
			if (hr >= 0 && tpLongResult.getData() >= 0) {
				isUse = true;
				CldPositonInfos.PositionInfor mPositionInfor;
				long Radius = HPPOISearchAPI.NAVI_HC_PS_RADIUSOFNEARESTNAME(-1,
						200);
				mSearchApi.getNearestName(hpquerypos, Radius, hpsResult, 20);
				mPositionInfor = new CldPositonInfos.PositionInfor();
				mPositionInfor.poiX = (long) location.longitude;
				mPositionInfor.poiY = (long) location.latitude;
				HPDefine.HPLongResult districtId = new HPDefine.HPLongResult();
				CldNvBaseEnv.getHpSysEnv().getPOISearchAPI()
						.getDistrictIDByCoord(hpquerypos, 20, districtId);
				// The district id is kept only when the lookup reports error code 0; otherwise it
				// stays at its default.
				if (districtId.getErrorCode() == 0) {
					mPositionInfor.districtId = districtId.getData();
				}
				// The road name becomes the POI name; without one, the fixed "地图上的点" label is
				// used.
				if (!TextUtils.isEmpty(hpRoadInfo[0].Name)) {
					mPositionInfor.poiName = hpRoadInfo[0].Name;
				} else {
					mPositionInfor.poiName = "地图上的点";
				}

				// With a nearest-name result the address becomes "在" + name + "附近" and is
				// delivered at once; without one, a district lookup fills in the address
				// asynchronously.
				if (hpsResult.getArrayList() != null) {
					mPositionInfor.districtName = "在"
							+ (String) hpsResult.getArrayList() + "附近";
					if (mGeoCoderResultListener != null) {
						mGeoCoderResultListener
								.onGetReverseGeoCodeResult(getRGeoResultByPositionInfo(mPositionInfor));
					}
				} else {
					getPoiInforByPoint(
							CldPositonInfos.PositionType.POSITION_DISTRICT,
							hpquerypos, new CldPositonInfos.PositionListener() {

								@Override
								public void onPositionCallBack(
										final CldPositonInfos.PositionInfor info,
										boolean isCancel) {
									CldToolKit
											.runOnMainThreadAsync(new Runnable() {

												@Override
												public void run() {
													if (info != null) {
														mPositionInfor.districtName = info.districtName;

														if (mGeoCoderResultListener != null) {
															mGeoCoderResultListener
																	.onGetReverseGeoCodeResult(getRGeoResultByPositionInfo(mPositionInfor));
														}
													} else {
														// A district lookup with no info yields an empty
														// result.
														returnNoData();
													}
												}
											});
								}
							}, reverseGeoCodeOption.isFullAddress,
							reverseGeoCodeOption.isFilter);
				}
			}
		}

		// Runs when the offline branch produced nothing: the callback passes the road found within
		// 10000 of the point, or "", to getPoiInfor, and a nonzero return from getRoadByPoint
		// calls getPoiInfor with an empty road directly.
		if (!isUse
				&& CldSearchUtils.getRoadByPoint(hpquerypos, 10000,
						new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

							@Override
							public void OnGetNearestInfo(int typeCode,
									int nearestType, String roadName,
									int distance) {
								if (TextUtils.isEmpty(roadName)) {
									roadName = "";
								}
								getPoiInfor(hpquerypos, roadName);
							}
						}) != 0) {
			getPoiInfor(hpquerypos, "");
		}

	}

	/**
	 * Example: road "A", POI "B", districtId > 0 gives name "A" and address "在B附近"; an empty road
	 * gives the "地图上的点" name with the district name, or "", as address.
	 */
	private void getPoiInfor(final HPDefine.HPWPoint hpquerypos, final String roadName) {
		getPoiInforByPoint(
				CldPositonInfos.PositionType.POSITION_ALL,
				hpquerypos,
				new CldPositonInfos.PositionListener() {

					@Override
					public void onPositionCallBack(
							final CldPositonInfos.PositionInfor mPositionInfor, boolean cancel) {
						CldLog.p("onPisitionCallBack mPositionInfor.getDistrictId() ="
								+ mPositionInfor.districtId);
						CldToolKit.runOnMainThreadAsync(new Runnable() {

							@Override
							public void run() {
								String districtName = "";
								String poiName = "";
								// District and POI names are used only for a positive district id;
								// otherwise both start empty.
								if (mPositionInfor.districtId > 0) {
									districtName = mPositionInfor.districtName;
									poiName = mPositionInfor.poiName;
								}
								if (TextUtils.isEmpty(roadName)) {
									if (TextUtils.isEmpty(districtName)) {
										districtName = "";
									}
									poiName = "地图上的点";
								} else {
									if (TextUtils.isEmpty(poiName)) {
										if (TextUtils.isEmpty(districtName)) {
											districtName = "";
										}
									} else {
										// When the POI name equals the road name, the address
										// keeps the district name.
										if (!poiName.equals(roadName)) {
											districtName = "在" + poiName + "附近";
										}
									}
									poiName = roadName;
								}
								mPositionInfor.poiName = poiName;
								mPositionInfor.districtName = districtName;
								if (mGeoCoderResultListener != null) {
									mGeoCoderResultListener
											.onGetReverseGeoCodeResult(getRGeoResultByPositionInfo(mPositionInfor));
								}
							}

						});
					}
				}, true, false);
	}

	private void getPoiInforByPoint(CldPositonInfos.PositionType type, HPDefine.HPWPoint hpquerypos,
			CldPositonInfos.PositionListener listener, boolean isFullAddress, boolean isFilter) {
		new CldPositonInfos(type, hpquerypos, false, listener)
				.getPositionInfos(isFullAddress, isFilter);
	}

	/**
	 * Builds a reverse result holding one POI, with the address also set on the result and the
	 * district id stored as the POI's adcode.
	 */
	private CldReverseGeoCodeResult getRGeoResultByPositionInfo(
			CldPositonInfos.PositionInfor mPositionInfor) {
		CldReverseGeoCodeResult rGeoResult = new CldReverseGeoCodeResult();
		CldSearchSpec.CldPoiInfo poiInfo = new CldSearchSpec.CldPoiInfo();
		poiInfo.location.longitude = mPositionInfor.poiX;
		poiInfo.location.latitude = mPositionInfor.poiY;
		poiInfo.name = mPositionInfor.poiName;
		poiInfo.address = mPositionInfor.districtName;
		rGeoResult.addPoiInfo(poiInfo);
		rGeoResult.address = poiInfo.address;
		poiInfo.pcd = new ProtCommon.PCD();
		poiInfo.pcd.adcode = mPositionInfor.districtId;
		return rGeoResult;
	}

	private class MyOnGetGeoCoderResultListener implements
			CldOnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(CldGeoCodeResult geoResult) {
			if (geoResult != null && geoResult instanceof CldGeoCodeResult) {
				if (mGeoCoderResultListener != null)
					mGeoCoderResultListener.onGetGeoCodeResult(geoResult);
			} else {
				if (mGeoCoderResultListener != null)
					mGeoCoderResultListener.onGetGeoCodeResult(null);
			}

		}

		@Override
		public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {
			if (result != null && result instanceof CldReverseGeoCodeResult) {
				// An empty or missing POI list sends the result's location to getOfflineValue
				// instead of delivering it.
				if (result.getPoiInfos() == null
						|| result.getPoiInfos().size() <= 0) {
					getOfflineValue(result.location);
				} else {
					if (mGeoCoderResultListener != null)
						mGeoCoderResultListener
								.onGetReverseGeoCodeResult(result);
				}
			} else {
				// A null result is passed on as null.
				if (mGeoCoderResultListener != null)
					mGeoCoderResultListener.onGetReverseGeoCodeResult(null);
			}

		}

	}
}
