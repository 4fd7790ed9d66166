/*
 * Online POI search front end that turns base-class callbacks into two listener channels, one for
 * keyword results and one for detail results. Keyword results are passed on as CldSearchResult
 * with the search keyword attached. Detail results take the first POI of a protocol SearchResult,
 * fill its address from province, city and district when it is blank, and convert it with
 * CldModelUtil. Failures on the detail channel are reported as error code -1 with a null result.
 */
package com.belbetra.mapapi.search.app.api;

import android.text.TextUtils;

import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.poi.AbsPoiResult;
import com.belbetra.mapapi.search.poi.AbsPoiSearch;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;

/**
 * 地图POI查询
 */
public class CldPoiSearchAPI extends AbsPoiSearch {
	private CldPoiSearchAPI() {

	}
	
	public static CldPoiSearchAPI newInstance() {
		return new CldPoiSearchAPI();
	}
	
	private CldOnPoiSearchResultListener poiSearchListner = null;
	private CldOnPoiDetailSearchResultListener poiDetailSearchListner = null;
	public void setOnPoiSearchListner(CldOnPoiSearchResultListener poiSearchListner) {
		this.poiSearchListner = poiSearchListner;
	}
	
	public void setOnPoiDetailSearchListner(CldOnPoiDetailSearchResultListener poiDetailSearchListner) {
		this.poiDetailSearchListner = poiDetailSearchListner;
	}

	@Override
	protected void parsePoiDetailData(int errorCode, ProtSearch.SearchResult result) {
		// Any nonzero code, null result or empty POI list is reported to the detail listener as -1
		// instead of the incoming code.
		if(errorCode == 0 && result != null && result.pois != null && result.pois.size() > 0) {
			int num = result.pois.size();
			// 如果回调为null，直接结束
			if(poiDetailSearchListner==null) {
				return;
			}
			if(num > 0) {
				ProtSpec.PoiSpec poi= result.pois.get(0);
				CldPoiDetailResult detailResult = null;
				String address = "";
				// Only a blank address is rebuilt, and the parts are joined with no separator:
				// province A, city B and district C give "ABC". An existing address is kept as it
				// is.
				if(TextUtils.isEmpty(poi.address)) {
					address = poi.pcd.province + poi.pcd.city + poi.pcd.district;
				}
				if(!TextUtils.isEmpty(address)) {
					poi.address = address;
				}
				detailResult = (CldPoiDetailResult) CldModelUtil.convertPoi2Detail(poi);	
				poiDetailSearchListner.onGetPoiDetailResult(errorCode, detailResult);
				
			} else {
				poiDetailSearchListner.onGetPoiDetailResult(errorCode, null);
			}
		} else {
			if(poiDetailSearchListner != null) {
				poiDetailSearchListner.onGetPoiDetailResult(-1, null);
			}
		}
	}
	
	@Override
	protected void setNoPoiDetailData(){
		if(poiDetailSearchListner != null) {
			poiDetailSearchListner.onGetPoiDetailResult(-1, null);
		}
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
	public void destroy() {
		poiSearchListner = null;
		poiDetailSearchListner = null;
		super.destroy();
	}
	@Override
	protected boolean isOfflineSearch() {
		return false;
	}
}
