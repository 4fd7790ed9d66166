/*
 * Sets up the base layer and the search plugins, and provides the coordinate conversion the
 * overlays use. initialize puts the context into the base parameters, registers a default
 * SearchInitParam when none is given and installs the app search dispatcher. CoordinateConvert
 * scales positions inside a fixed latitude/longitude box into device units.
 */
package com.belbetra.mapapi.search;

import android.content.Context;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldPluginsManager;
import com.belbetra.mapapi.search.app.api.SearchInitParam;
import com.belbetra.ols.module.search.CldAPPSearchDispatcher;
import com.belbetra.ols.module.search.CldDalKSearch;

/**
 * SDK初始化类
 */

public class SDKInitializer {

	/**
	 * 初始化
	 *
	 * @param context Android程序上下文
	 */
	public static void initialize(Context context) {
		initialize(context, null);
	}

	/**
	 * 初始化
	 *
	 * @param context         Android程序上下文。
	 * @param searchInitParam searchInitParam
	 */
	public static void initialize(Context context, SearchInitParam searchInitParam) {
		CldBaseParam param = new CldBaseParam();
		param.ctx = context;
		CldBase.init(param);
		// A missing parameter is replaced by a default-constructed one, so the plugin manager
		// never receives null here.
		if (null == searchInitParam) {
			searchInitParam = new SearchInitParam();
		}
		CldPluginsManager.setSearchInitParam(searchInitParam);
		CldDalKSearch.getInstance().setDispatcher(new CldAPPSearchDispatcher());
	}

	/**
	 * 经纬度 转 车机坐标
	 */
	public static final class CoordinateConvert {
		/**
		 * 国内范围的经纬度乘以3600000转换为车机坐标，其余原样返回
		 */
		public static LatLng latLng2Cld(LatLng src) {
			// Returns a new LatLng rather than null.
			if (src == null) {
				return new LatLng();
			}
			LatLng dest = new LatLng();

			// The bounds are strict. (39.9, 116.4) becomes (143640000, 419040000), while (48.8,
			// 2.3) is returned unchanged because its longitude is below 71.004. The source object
			// is never modified.
			if (src.latitude > 0.8293 && src.latitude < 56.8271 && src.longitude > 71.004
					&& src.longitude < 138.8347) {
				dest.longitude = src.longitude * 3600000;
				dest.latitude = src.latitude * 3600000;
			} else {
				dest.longitude = src.longitude;
				dest.latitude = src.latitude;
			}
			return dest;

		}
	}
}
