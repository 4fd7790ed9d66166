/*
 * Runs a nearby POI search through the inherited AbsPoiNearSearch machinery and passes each result
 * to one registered listener. When the result is a CldSearchResult, the current keyword is stamped
 * onto it before delivery. Any other result type reaches the listener as null. destroy drops the
 * listener before the base teardown runs.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.poi.AbsPoiNearSearch;
import com.belbetra.mapapi.search.poi.AbsPoiResult;

public class CldPoiNearSearchAPI extends AbsPoiNearSearch {
	/**
	 * Instances are created only through newInstance.
	 */
	private CldPoiNearSearchAPI() {

	}
	
	public static CldPoiNearSearchAPI newInstance() {
		return new CldPoiNearSearchAPI();
	}
	
	private CldOnPoiSearchResultListener poiSearchListner = null;
	
	public CldOnPoiSearchResultListener getPoiSearchListner() {
		return poiSearchListner;
	}

	public void setPoiSearchListner(CldOnPoiSearchResultListener poiSearchListner) {
		this.poiSearchListner = poiSearchListner;
	}

	@Override
	protected void setPoiData(int errorCode, AbsPoiResult poiData) {
		CldSearchResult result = null;
		if(poiData!=null && poiData instanceof CldSearchResult) {
			result = (CldSearchResult) poiData;
			result.keyword = keyword;
		}
		if(poiSearchListner != null) {
			poiSearchListner.onGetPoiSearchResult(errorCode, result);
		}
	}
	@Override
	protected boolean isOfflineSearch() {
		return false;
	}
	
	@Override
	public void destroy() {
		poiSearchListner = null;
		super.destroy();
	}
}
