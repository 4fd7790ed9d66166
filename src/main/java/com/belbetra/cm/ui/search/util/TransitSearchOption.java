/*
 * Mutable holder of the parameters for one transit search, read by CldTransitSearch through
 * getters and package-private fields. Defaults are page 0, 8 results per page, empty key and
 * district name, default sort and the SEARCH_ONLINE_TO_OFFLINE pattern. CldTransitSearch does
 * nothing for that pattern, so SEARCH_ONLINE must be set to get a result.
 */
package com.belbetra.cm.ui.search.util;

import com.belbetra.nv.api.model.CldLatLngBounds;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.ols.search.bean.Common;

public class TransitSearchOption {
	/**
	 * Zero-based page index; the request offset is pageNum * pageCapacity, and page 0 also resets
	 * the searcher's total count.
	 */
	int pageNum = 0;
	int pageCapacity=8;
	String key="" ;
	/**
	 * A positive districtId takes precedence over districtName; when neither is set, latLngBounds
	 * limits the search area instead.
	 */
	int districtId =0;
	String districtName="";
	SearchPattern mSearchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
	Common.SortType sortType =Common.SortType.SORT_BY_DEFAULT ;
	/**
	 * Starts as a new object, so the bounding box is skipped only if this is set to null.
	 */
	CldLatLngBounds latLngBounds =new CldLatLngBounds();
	/**
	 * Sent to the search as its centre point.
	 */
	private long poiX = 0;
	private long poiY = 0;
	private boolean isDistNeed=false;
	
	public CldLatLngBounds getLatLngBounds() {
		return latLngBounds;
	}
	public void setLatLngBounds(CldLatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
	public  long getPoiX() {
		return poiX;
	}
	public void setPoiX(long poiX) {
		this.poiX = poiX;
	}
	public long getPoiY() {
		return poiY;
	}
	public void setPoiY(long poiY) {
		this.poiY = poiY;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	public int getPageCapacity() {
		return pageCapacity;
	}
	public void setPageCapacity(int pageCapacity) {
		this.pageCapacity = pageCapacity;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public int getDistrictId() {
		return districtId;
	}
	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}
	public String getDistrictName() {
		return districtName;
	}
	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
	public SearchPattern getSearchPattern() {
		return mSearchPattern;
	}
	public void setSearchPattern(SearchPattern mSearchPattern) {
		this.mSearchPattern = mSearchPattern;
	}
	public Common.SortType getSortType() {
		return sortType;
	}
	public void setSortType(Common.SortType sortType) {
		this.sortType = sortType;
	}
	public boolean isDistNeed() {
		return isDistNeed;
	}
	public void setDistNeed(boolean isDistNeed) {
		this.isDistNeed = isDistNeed;
	}
	
	
}
