package com.belbetra.ols.module.weather.parse;

import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 天气预报 reply: errcode 1 is success, one record per day. */
public class ProtWeatherForecast extends ProtBase {
	public int resultsize;
	public List<ProtForecastDay> resultlist;

	public static class ProtForecastDay {
		public String regionname;
		public String date;
		public int weather_code;
		public int temperature_high;
		public int temperature_low;
	}
}
