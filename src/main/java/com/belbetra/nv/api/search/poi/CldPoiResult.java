/*
 * Collects one search response: the POI list with its total count and preferred index, plus search
 * info and bus line, geo and routing parts that stay null until their setters run. Each setter
 * stores the given reference directly.
 */
package com.belbetra.nv.api.search.poi;

import com.belbetra.nv.api.search.busline.CldBuslineResult;
import com.belbetra.ols.search.bean.Geo;
import com.belbetra.ols.search.bean.Search;
import com.belbetra.ols.search.bean.Spec;

import java.util.ArrayList;
import java.util.List;

/**
 * POI搜索结果
 */
public class CldPoiResult {
	/**
	 * Stays a plain search result unless the producer sets another type.
	 */
	public Search.SearchResultType resultType = Search.SearchResultType.RESULT_SEARCH;
	/**
	 * Starts empty, but setPois can replace it with any list, null included.
	 */
	public List<Spec.PoiSpec> pois = new ArrayList<Spec.PoiSpec>();
	public int totalCount = 0;
	/** 首选POI的下标，无则为-1 */
	public int preferredIndex = -1;
	public Search.SearchInfo searchInfo;
	public CldBuslineResult busLineResult;
	public Geo.GeoItem geoItem;
	public Search.RoutingResult routingResult;

	public void setPois(List<Spec.PoiSpec> pois) {
		this.pois = pois;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setPreferredIndex(int preferredIndex) {
		this.preferredIndex = preferredIndex;
	}

	public void setSearchInfo(Search.SearchInfo searchInfo) {
		this.searchInfo = searchInfo;
	}

	public void setBusLineResult(CldBuslineResult busLineResult) {
		this.busLineResult = busLineResult;
	}

	public void setGeoItem(Geo.GeoItem geoItem) {
		this.geoItem = geoItem;
	}

	public void setRoutingResult(Search.RoutingResult routingResult) {
		this.routingResult = routingResult;
	}
}
