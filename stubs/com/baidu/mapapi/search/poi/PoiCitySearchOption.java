// Stands in for the Baidu map SDK 3.x's PoiCitySearchOption (com.baidu.mapapi.search.poi).
package com.baidu.mapapi.search.poi;

/**
 * PoiSearch reads these fields; an empty city searches everywhere.
 */
public class PoiCitySearchOption {
	String mCity;
	String mKeyword;
	int mPageNum;
	int mPageCapacity = 10;

	public PoiCitySearchOption city(String city) {
		mCity = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public PoiCitySearchOption pageNum(int pageNum) {
		mPageNum = pageNum;
		return this;
	}

	public PoiCitySearchOption pageCapacity(int pageCapacity) {
		mPageCapacity = pageCapacity;
		return this;
	}
}
