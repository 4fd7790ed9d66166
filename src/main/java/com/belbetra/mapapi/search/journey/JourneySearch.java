/*
 * Forwards POI search results to one registered listener, handing it the result as a PoiResult, or
 * null when the result is absent or of another type. Instances come only from newInstance.
 */
package com.belbetra.mapapi.search.journey;

import com.belbetra.mapapi.search.poi.AbsPoiResult;
import com.belbetra.mapapi.search.poi.OnPoiSearchResultListener;
import com.belbetra.mapapi.search.poi.PoiResult;

/**
 * <pre>
 * 行程内POI搜索
 * </pre>
 */
public class JourneySearch extends AbsJourneySearch {

	private OnPoiSearchResultListener journeySearchResultListener = null;
	
	private JourneySearch() {
	}

	/**
	 * 创建JourneySearch
	 * 
	 * @return
	 */
	public static JourneySearch newInstance() {
		return new JourneySearch();
	}

	/**
	 * 设置行程内poi搜索回调
	 * 
	 * @param listener
	 */
	public void setOnPoiSearchListner(OnPoiSearchResultListener listener) {
		this.journeySearchResultListener = listener;
	}
	
	@Override
	protected void setPoiData(int errorCode, AbsPoiResult resultTemp) {
		PoiResult result = null;
		// A null resultTemp fails the instanceof test by itself, so the listener gets a null
		// result together with the error code.
		if(resultTemp != null && resultTemp instanceof PoiResult) {
			result = (PoiResult) resultTemp;
		}
		if(journeySearchResultListener != null) {
			journeySearchResultListener.onGetPoiSearchResult(errorCode, result);
		}
	}

	@Override
	public void destroy() {
		// The listener is cleared before the inherited cleanup, so results reported by setPoiData
		// after destroy reach no one.
		journeySearchResultListener = null;
		super.destroy();
	}
 
}
