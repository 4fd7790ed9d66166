/*
 * Starts two map searches that share one search area, the part of the map now on screen.
 * doTextAssociate makes a new suggestion search on every call and hands the suggested POIs to the
 * caller's ICldTextAssociateListener. doMerchantSearch sends a keyword POI search, one page at a
 * time, through the shared CldPoiSearch singleton. It attaches no listener, so its results reach
 * whatever that singleton reports to. Both build the area the same way: they convert the screen
 * rectangle to world coordinates and store it as LatLngBounds.
 */
package com.belbetra.cm.ui.claim.util;

import android.text.TextUtils;

import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.app.api.CldOnSuggestSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldSuggestSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSuggestionResult;
import com.belbetra.mapapi.search.suggest.CldSuggestSearch;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;

import java.util.List;

public class CldUiClaimSearchUtil {

	/** 
	 * 发起联想搜索	
	 * @param keyword		
	 * @param mListener		联想结果监听器
	 * @param city			城市
	 */
	public static void doTextAssociate(String keyword, final ICldTextAssociateListener mListener, String city) {
		// An empty keyword or a missing listener ends the call, so no request is sent and no
		// callback ever fires.
		if(TextUtils.isEmpty(keyword) || mListener == null) {
			return;
		}
		// Each call gets its own suggestion search object and listener, so one call's results
		// never go to another call's listener.
		CldSuggestSearch mSuggestSearch = CldSuggestSearch.newInstance();  
		mSuggestSearch.setOnSuggestSearchResultListener(new CldOnSuggestSearchResultListener() {

			@Override
			public void onSuggestResult(int errorCode, CldSuggestionResult result) {
				// A null result drops the callback entirely, so the listener hears nothing rather
				// than getting an error code with an empty list.
				if (result != null) {
					mListener.onGetAssociateResult(errorCode, result.pois);
				}
			}
		});
		
		CldSuggestSearchOption suggestSearchOption = new CldSuggestSearchOption(); 
		suggestSearchOption.keyword = keyword;
		// Window coordinates (0,0) to (right,bottom) cover the whole screen; getWinWorldRect turns
		// them into world points, and this code uses point 0 as the southwest corner and point 1
		// as the northeast corner.
		HPDefine.HPLRect lRect = CldBaseGlobalvas.getInstance().screenRect;
		long width = lRect.right;
		long height = lRect.bottom;
		HPDefine.HPWPoint[] wPoints = CldMapApi.getWinWorldRect(0, 0, width, height);
		LatLngBounds latLngBounds = new LatLngBounds();
		latLngBounds.northeast.longitude = wPoints[1].x;
		latLngBounds.northeast.latitude = wPoints[1].y;
		latLngBounds.southwest.longitude = wPoints[0].x;
		latLngBounds.southwest.latitude = wPoints[0].y;
		suggestSearchOption.latLngBounds = latLngBounds;
		suggestSearchOption.city = city;
		mSuggestSearch.requestSuggestion(suggestSearchOption);
	}
	
	public static void doMerchantSearch(String keywords, int pageNo, SearchPattern searchPattern){
    	// A missing keyword or pattern makes the whole method a no-op. Nothing is reported back.
    	if(!TextUtils.isEmpty(keywords)&&searchPattern!=null){
    		CldPoiSearchOption poiSearchOption = new CldPoiSearchOption();
    		poiSearchOption.searchPattern = searchPattern;
			// The map centre here becomes the option's location, separate from the visible-screen
			// bounds set below.
			HPDefine.HPWPoint poscenterwpoint = CldModeUtils.getCenter(2);
			//视野[左下x，左下y，右上x，右上y]可视区域
			HPDefine.HPLRect lRect = CldBaseGlobalvas.getInstance().screenRect;
			long width = lRect.right;
			long height = lRect.bottom;
			HPDefine.HPWPoint[] wPoints = CldMapApi.getWinWorldRect(0, 0, width, height);
			LatLngBounds latLngBounds = new LatLngBounds();
			latLngBounds.northeast.longitude = wPoints[1].x;
			latLngBounds.northeast.latitude = wPoints[1].y;
			latLngBounds.southwest.longitude = wPoints[0].x;
			latLngBounds.southwest.latitude = wPoints[0].y;
			poiSearchOption.latLngBounds = latLngBounds;
			
			poiSearchOption.keyword = keywords;
			// The page size comes from the shared POI search settings, so pageNo counts pages of
			// that size.
			poiSearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
			poiSearchOption.pageNum = pageNo;
			poiSearchOption.location.longitude = poscenterwpoint.x;
			poiSearchOption.location.latitude = poscenterwpoint.y;
			poiSearchOption.searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
			CldPoiSearch poisearch = CldPoiSearch.getInstance();

			poisearch.search(poiSearchOption);
    	}
    }
	
	/**
	 * 请求联想结果监听器	
	 */
	public interface ICldTextAssociateListener {
		/**
		 * 返回联想搜索结果	
		 * @param errorCode
		 * @param poiList 联想搜索结果
		 */
		public void onGetAssociateResult(int errorCode, List<CldSearchSpec.CldPoiInfo> poiList);
	}
}
