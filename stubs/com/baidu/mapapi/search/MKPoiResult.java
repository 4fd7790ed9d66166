// Stands in for the Baidu map SDK 2.x's MKPoiResult (com.baidu.mapapi.search): one page of found
// POIs, made from the 3.x stand-in's PoiResult. The stand-in suggests no other cities.
package com.baidu.mapapi.search;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> mPois = new ArrayList<MKPoiInfo>();
	private final int mNumPages;
	private final int mPageIndex;

	MKPoiResult(PoiResult result) {
		for (PoiInfo info : result.getAllPoi()) {
			MKPoiInfo poi = new MKPoiInfo();
			poi.name = info.name;
			poi.address = info.address;
			poi.pt = new GeoPoint((int) Math.round(info.location.latitude * 1e6),
					(int) Math.round(info.location.longitude * 1e6));
			mPois.add(poi);
		}
		mNumPages = result.getTotalPageNum();
		mPageIndex = result.getCurrentPageNum();
	}

	public int getNumPages() {
		return mNumPages;
	}

	public int getPageIndex() {
		return mPageIndex;
	}

	public int getCurrentNumPois() {
		return mPois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return mPois;
	}

	public int getCityListNum() {
		return 0;
	}

	public MKCityListInfo getCityListInfo(int index) {
		return null;
	}
}
