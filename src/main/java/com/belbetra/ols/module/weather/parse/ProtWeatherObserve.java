package com.belbetra.ols.module.weather.parse;

import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 实况天气 reply: errcode 1 is success, one record per city. */
public class ProtWeatherObserve extends ProtBase {
	public int resultsize;
	public List<ProtWeatherDeatail> resultlist;

	public static class ProtWeatherDeatail {
		public String regionname;
		public int weather_code;
		/** 气温，摄氏度 */
		public int temperature;
	}
}
