/*
 * Static entry for weather queries: observeWeather and getWeatherCapacity pass the city id and
 * listener to the CldBllKWeather singleton. That singleton answers through the matching listener
 * with a single record of the imported reply types.
 */
package com.belbetra.ols.module.weather;

import com.belbetra.ols.module.weather.parse.ProtWeatherCapacity.ProtWeatherCapacityDeatail;
import com.belbetra.ols.module.weather.parse.ProtWeatherForecast;
import com.belbetra.ols.module.weather.parse.ProtWeatherObserve.ProtWeatherDeatail;

/** 天气 */
public class CldKWeatherAPI {

	/** 实况天气 of a city. */
	public static void observeWeather(int cityId, ICldWeatherListener listener) {
		CldBllKWeather.getInstance().observeWeather(cityId, listener);
	}

	/** 空气质量 of a city. */
	public static void getWeatherCapacity(int cityId, ICldWeatherCapacityDeatailrListener listener) {
		CldBllKWeather.getInstance().getWeatherCapacity(cityId, listener);
	}

	/**
	 * The error code comes with the record, and the record is the per-city entry type of
	 * ProtWeatherObserve.
	 */
	public interface ICldWeatherListener {
		void onGetResult(int errCode, ProtWeatherDeatail weather);
	}

	public interface ICldWeatherCapacityDeatailrListener {
		void onGetResult(int errCode, ProtWeatherCapacityDeatail capacity);
	}

	public interface ICldWeatherForecastListener {
		void onGetResult(int errCode, ProtWeatherForecast forecast);
	}
}
