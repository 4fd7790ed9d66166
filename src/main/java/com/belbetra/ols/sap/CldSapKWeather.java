package com.belbetra.ols.sap;

/** The older layer's weather key: the same key as the weather module's. */
public class CldSapKWeather {

	public static void initKey() {
		com.belbetra.ols.module.weather.CldSapKWeather.initKey();
	}
}
