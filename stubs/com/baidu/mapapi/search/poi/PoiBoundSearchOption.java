// Stands in for the Baidu map SDK 3.x's PoiBoundSearchOption (com.baidu.mapapi.search.poi).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLngBounds;

/**
 * PoiSearch reads these fields directly; page defaults to 0, capacity 10.
 */
public class PoiBoundSearchOption {
	LatLngBounds mBound;
	String mKeyword;
	int mPageNum;
	int mPageCapacity = 10;

	public PoiBoundSearchOption bound(LatLngBounds bound) {
		mBound = bound;
		return this;
	}

	public PoiBoundSearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public PoiBoundSearchOption pageNum(int pageNum) {
		mPageNum = pageNum;
		return this;
	}

	public PoiBoundSearchOption pageCapacity(int pageCapacity) {
		mPageCapacity = pageCapacity;
		return this;
	}
}
