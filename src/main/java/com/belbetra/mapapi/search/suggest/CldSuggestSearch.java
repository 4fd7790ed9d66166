/*
 * Wraps one SuggestSearch, created and hooked to the inner MyListener at construction. Results
 * pass from SuggestSearch through MyListener, which rewraps each POI as CldPoiInfo, to the
 * listener given in setOnSuggestSearchResultListener. A request may have its TX search switched
 * off before it is forwarded.
 */
package com.belbetra.mapapi.search.suggest;

import android.text.TextUtils;

import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnSuggestSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldSuggestSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSuggestionResult;

import hmi.packages.HPDefine;

import java.util.List;

public class CldSuggestSearch {

	private SuggestSearch mSuggestSearch = null;
	private CldOnSuggestSearchResultListener mOnSuggestSearchResultListener;
	private MyListener myListener = null;
	
	private CldSuggestSearch() {
		// 请求对象
		mSuggestSearch = SuggestSearch.newInstance();
		init();
	}
	
	public static CldSuggestSearch newInstance() {
		return new CldSuggestSearch();
	}
	
	private void init(){
		if(myListener == null){
			myListener = new MyListener();
		}
		mSuggestSearch.setOnSuggestSearchResultListener(myListener);
	}
	
	public void requestSuggestion(CldSuggestSearchOption option) {
		// A null option gets code -1 and an empty result at once, and nothing reaches
		// SuggestSearch.
		if(option == null) {
			if(mOnSuggestSearchResultListener != null) {
				mOnSuggestSearchResultListener.onSuggestResult(-1, new CldSuggestionResult());
			}
			return;
		}
		
		// Any category id found for the trimmed keyword clears searchTXData on the caller's own
		// option object, so SuggestSearch starts no TX request for it.
		if(!TextUtils.isEmpty(option.keyword) && option.searchTXData) {
			List<HPDefine.HPLongResult> results = CldSearchUtils.getCategoryIdList(option.keyword.trim());
			if(results != null && results.size() > 0){
				option.searchTXData = false;
			}
		}
		
		mSuggestSearch.requestSuggestion(option);
	}
	
	public void setOnSuggestSearchResultListener(CldOnSuggestSearchResultListener l) {
		this.mOnSuggestSearchResultListener = l;
	}
	
	private class MyListener implements OnSuggestSearchResultListener {
		@Override
		public void onSuggestResult(int errorCode, SuggestionResult result) {
			// Without a listener the result is dropped; errorCode is always passed on unchanged.
			if(mOnSuggestSearchResultListener != null) {
				CldSuggestionResult cldResult = new CldSuggestionResult();
				if(result!=null) {
					List<PoiInfo> pois = result.getSuggestions();
					if(pois != null) {
						for(PoiInfo poi : pois) {
							if(poi != null) {
								// Null entries are skipped; CldPoiInfo entries are added as they
								// are, and others are wrapped in a new CldPoiInfo.
								if(poi instanceof CldSearchSpec.CldPoiInfo) {
									cldResult.pois.add((CldSearchSpec.CldPoiInfo)poi);
								} else {
									cldResult.pois.add(new CldSearchSpec.CldPoiInfo(poi));
								}
							}
						}
					}
				}
				mOnSuggestSearchResultListener.onSuggestResult(errorCode, cldResult);
			}
		}
	}
}
