/*
 * Relays the base geocoder's callbacks to two listeners set by the caller, one for geocode and
 * reverse geocode results and one for district results. Each callback does nothing while its
 * listener is unset. A failed reverse geocode result that carries a location goes to the offline
 * search plugin when one is registered, and that plugin is given the same listener.
 */
package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.search.poi.AbsSearchOfflinePlugins;
import com.belbetra.mapapi.search.poi.PluginsManager;

/**
 * 地理编码检索模块，提供地址编码&反编码查询功能
 * 
 */
public class GeoCoder extends AbsGeoCoder {

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	private OnGetGeoCoderResultListener mGeoCoderResultListener;
	private OnGetDistrictResultListener mDistrictResultListener;

	/**
	 * 设置地址编码&反编码（坐标/地址）查询回调
	 * 
	 * @param l
	 */
	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
		mGeoCoderResultListener = l;
	}

	/**
	 * 设置城市区县列表（行政区划）查询回调
	 * 
	 * @param l
	 */
	public void setOnGetDistrictResultListener(OnGetDistrictResultListener l) {
		mDistrictResultListener = l;
	}

	@Override
	protected void onGetDistrictResult(int error, DistrictResult result) {
		if (mDistrictResultListener != null) {
			mDistrictResultListener.onGetDistrictResult(error, result);
		}
	}

	@Override
	protected void onGetGeoCodeResult(final AbsGeoCodeResult result) {
		if (mGeoCoderResultListener != null) {
			// Results of any other subtype reach the listener as null.
			if (result != null && result instanceof GeoCodeResult) {
				mGeoCoderResultListener.onGetGeoCodeResult((GeoCodeResult) result);
			} else {
				mGeoCoderResultListener.onGetGeoCodeResult(null);
			}
		}
	}

	@Override
	protected void onGetReverseGeoCodeResult(final AbsReverseGeoCodeResult result) {
		if (mGeoCoderResultListener != null) {
			if (result != null && result instanceof ReverseGeoCodeResult) {
				AbsSearchOfflinePlugins offlinePlugins = PluginsManager.getSearchOfflinePlugins();
				// The plugin is used only for a nonzero error code with a location; it receives
				// the error code and message along with the location.
				if (offlinePlugins != null && result.errorCode != 0 && result.location != null) {
					offlinePlugins.reverseGeoCode(mGeoCoderResultListener, result.location, result.errorCode,
							result.errorMsg);
				} else {
					mGeoCoderResultListener.onGetReverseGeoCodeResult((ReverseGeoCodeResult) result);
				}
			} else {
				mGeoCoderResultListener.onGetReverseGeoCodeResult(null);
			}
		}
	}

	@Override
	public void destroy() {
		// The callbacks above check these fields for null, so after destroy they deliver nothing.
		mGeoCoderResultListener = null;
		mDistrictResultListener = null;
		super.destroy();
	}
}
