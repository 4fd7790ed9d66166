/*
 * Builds signed GET requests for the weather server without sending them. Each method starts from
 * a shared map of protocol settings and the app type, adds its own query values, and passes the
 * map, the endpoint url and keyCode to CldOlsNetUtils.getGetParms, returning its CldKReturn.
 * initKey must run first, because keyCode starts out null.
 */
package com.belbetra.ols.module.weather;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.HashMap;
import java.util.Map;

/** Requests of the weather server. */
public class CldSapKWeather {
	private static final int APIVER = 1;
	private static final int RSCHARSET = 1;
	private static final int RSFORMAT = 1;

	private static String keyCode;

	/** Must run before the requests are built. */
	public static void initKey() {
		// isTestVersion chooses between the test key and the release key, and the chosen key is
		// kept for every later request.
		if (CldOlsEnv.getInstance().isTestVersion()) {
			keyCode = "TEST_KEY_PLACEHOLDER";
		} else {
			keyCode = "RELEASE_KEY_PLACEHOLDER";
		}
	}

	private static Map<String, Object> getPubMap() {
		// Each call makes a new map, so one request's values never carry over into another.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("rscharset", RSCHARSET);
		map.put("rsformat", RSFORMAT);
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		return map;
	}

	/** 空气质量 of a city. */
	public static CldKReturn getWeatherCapacity(int cityId) {
		Map<String, Object> map = getPubMap();
		map.put("cityid", cityId);
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrWeather() + "weather_capacity.php", keyCode);
	}

	/** 实况天气 of a city. */
	public static CldKReturn observeWeather(int cityId) {
		Map<String, Object> map = getPubMap();
		map.put("cityid", cityId);
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrWeather() + "weather_observe.php", keyCode);
	}

	/** 天气预报 of an area code; trans 1 asks for the text in the client's language. */
	public static CldKReturn getWeatherForecast(String adcode, int trans) {
		Map<String, Object> map = getPubMap();
		map.put("adcode", adcode);
		map.put("trans", trans);
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrWeather() + "weather_forecast.php", keyCode);
	}
}
