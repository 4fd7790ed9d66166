// Stands in for the Baidu map SDK 3.x's PoiResult (com.baidu.mapapi.search.poi): one page of found
// POIs. The stand-in suggests no other cities.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
	List<PoiInfo> mAllPoi = new ArrayList<PoiInfo>();
	int mCurrentPageNum;
	int mTotalPageNum;

	public List<PoiInfo> getAllPoi() {
		return mAllPoi;
	}

	public List<CityInfo> getSuggestCityList() {
		return new ArrayList<CityInfo>();
	}

	public int getCurrentPageNum() {
		return mCurrentPageNum;
	}

	public int getTotalPageNum() {
		return mTotalPageNum;
	}
}
