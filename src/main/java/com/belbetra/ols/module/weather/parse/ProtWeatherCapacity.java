package com.belbetra.ols.module.weather.parse;

import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 空气质量 reply: errcode 1 is success, one record per city. */
public class ProtWeatherCapacity extends ProtBase {
	public int resultsize;
	public List<ProtWeatherCapacityDeatail> resultlist;

	public static class ProtWeatherCapacityDeatail {
		public String regionname;
		public int pm25;
	}
}
