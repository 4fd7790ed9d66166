/*
 * Runs a suggestion search through CldKSearchAPI and, when enabled, a parallel TX search, then
 * merges both into one result of at most 10 POIs for the registered listener. Both API callbacks
 * go through onGetResult, which posts them to a main-looper Handler, so merging happens on the
 * main thread. The first reply to arrive is parked in cachePois, and CldModelUtil.sort combines
 * the second with it. Delivery happens only once both finish flags are set, and a 20-second
 * timeout can force them set.
 */
package com.belbetra.mapapi.search.suggest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.api.CldPluginsManager;
import com.belbetra.mapapi.search.app.api.CldSuggestSearchOption;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.ols.module.search.parse.ProtSuggest;
import com.belbetra.ols.module.search.tx.CldKTXSearchAPI;

import java.util.ArrayList;
import java.util.List;

public class SuggestSearch {

	/**
	 * Holds the first reply's POIs while the other search runs; the final list is then copied from
	 * here and cut to 10.
	 */
	private List<ProtSpec.PoiSpec> cachePois;
	private String keyword;
	private ProtSuggest.SuggestResult searchResult;
	private boolean isTXSearchOpen = false;
	/**
	 * Both finish flags are cleared per request and set only by the handler or the else branch
	 * below.
	 */
	private boolean isTXSearchFinished = false;
	private boolean isCldSearchFinished = false;
	private CldKSearchAPI.ICldSuggestListener listener;
	private CldKSearchAPI.ICldSuggestListener listenerTX;
	private static final int MESSAGE_ID_SCHFINISHED_CLD = 104;
	private static final int MESSAGE_ID_SCHFINISHED_TX = 105;
	private static final int MESSAGE_ID_TIMEOUT = 103;
	private static final int TIME_OUT = 20000;
	private LatLng center;
	private boolean isFastPinyin = false;
	
	/**
	 * The timeout is checked first; after that, once both flags are set, later finish messages are
	 * ignored, so a late reply cannot deliver twice.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// setTimeOut never sets arg1, so the code passed on is 0; the null result skips
			// merging and goes straight to delivery.
			if(msg.what == MESSAGE_ID_TIMEOUT){
				isCldSearchFinished = true;
				isTXSearchFinished = true;
				fixData(null, false, msg.arg1);
			} else if(isCldSearchFinished && isTXSearchFinished){
				return;
			} else if(msg.what == MESSAGE_ID_SCHFINISHED_CLD){
				mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_CLD);
				isCldSearchFinished = true;
				fixData((ProtSuggest.SuggestResult)msg.obj, true, msg.arg1);
			} else if(msg.what == MESSAGE_ID_SCHFINISHED_TX){
				mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_TX);
				isTXSearchFinished = true;
				fixData((ProtSuggest.SuggestResult)msg.obj, false, msg.arg1);
			}
		}
	};
	private OnSuggestSearchResultListener mOnSuggestSearchResultListener;
	
	private SuggestSearch() {
		cachePois = new ArrayList<ProtSpec.PoiSpec>();
	}
	public static SuggestSearch newInstance() {
		return new SuggestSearch();
	}
	
	/**
	 * A null option is ignored with no callback; keyword and center are kept for filtering stale
	 * replies and converting POIs.
	 */
	public void requestSuggestion(SuggestSearchOption option) {
		if(option == null) return;
		keyword = option.keyword;
		center = option.location;
		if(cachePois != null){
			cachePois.clear();
		}
		CldKSearchAPI.CldOlsSuggestParam param = new CldKSearchAPI.CldOlsSuggestParam();
		param.keyword = option.keyword;
		param.city = option.city;
		if (option.location != null) {
			param.center = CldModelUtil.convertLatlng2Shape(option.location);
		}
		
		if(option instanceof CldSuggestSearchOption){
			CldSuggestSearchOption temp = (CldSuggestSearchOption) option;
			// With bounds, the southwest and northeast corners are sent and the city is blanked;
			// the TX request below gets neither bounds nor center.
			if(temp.latLngBounds != null){
				param.ldPoint = CldModelUtil.convertLatlng2Shape(temp.latLngBounds.southwest);
				param.ruPoint = CldModelUtil.convertLatlng2Shape(temp.latLngBounds.northeast);
				param.city = "";
			}
			isFastPinyin = temp.isFastPinyin;
		}
		
		if(listener == null){
			listener = new CldKSearchAPI.ICldSuggestListener() {
				@Override
				public void onResult(int result, ProtSuggest.SuggestResult searchResult,String keyword) {
					onGetResult(result, searchResult, true,keyword);
				}
			};
		}
		isCldSearchFinished = false;
		isTXSearchFinished = false;
		CldKSearchAPI.requestSuggestion(param, listener);
		// TX runs only if the plugin flag is 1, CldModelUtil.isTXSearchEanble accepts the keyword
		// and option.searchTXData is true; otherwise the else branch marks TX finished so the Cld
		// reply alone completes the request.
		isTXSearchOpen = CldPluginsManager.getSearchInitParam().txSearchOpen == 1;
		if(isTXSearchOpen) {
			isTXSearchOpen = CldModelUtil.isTXSearchEanble(option!=null?option.keyword:"");
		}
		if(isTXSearchOpen){
			isTXSearchOpen = option.searchTXData;
		}
		if(isTXSearchOpen){
			// The timeout is armed only for TX requests.
			setTimeOut();
			CldKSearchAPI.CldOlsSuggestParam params = new CldKSearchAPI.CldOlsSuggestParam();
			params.keyword = option.keyword;
			params.city = option.city;
			if(listenerTX == null){
				listenerTX = new CldKSearchAPI.ICldSuggestListener() {
					@Override
					public void onResult(int result, ProtSuggest.SuggestResult searchResult,String keyword) {
						onGetResult(result, searchResult, false,keyword);
					}
				};
			}
			
			CldKTXSearchAPI.getInstance().searchSuggestion(params, listenerTX);
		} else {
			isTXSearchFinished = true;
		}
	}
	
	public void setOnSuggestSearchResultListener(OnSuggestSearchResultListener l) {
		this.mOnSuggestSearchResultListener = l;
	}
	
	/**
	 * After destroy, the null handler makes onGetResult drop every reply.
	 */
	public void destroy() {
		mOnSuggestSearchResultListener = null;
		if(mHandler != null){
			mHandler.removeMessages(MESSAGE_ID_TIMEOUT);
			mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_CLD);
			mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_TX);
			mHandler = null;
		}
	}
	
	private void onGetResult(int result, ProtSuggest.SuggestResult searchResult,boolean isCld,String keyword){
		// A reply whose keyword differs from the current one, e.g. "bei" after a new request for
		// "beij", is discarded as stale.
		if(mHandler == null || TextUtils.isEmpty(this.keyword) || !this.keyword.equals(keyword)){
			return;
		}
		Message msg = mHandler.obtainMessage();
		msg.what = isCld?MESSAGE_ID_SCHFINISHED_CLD:MESSAGE_ID_SCHFINISHED_TX;
		msg.obj = searchResult;
		msg.arg1 = result;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 合并本地搜索与TX搜索的结果，两者都结束后回调
	 */
	private void fixData(ProtSuggest.SuggestResult searchResult, boolean isCld, int result) {
		if(searchResult != null) {
			if(searchResult.pois == null){
				searchResult.pois = new ArrayList<ProtSpec.PoiSpec>();
			}
			// A Cld reply is stored as searchResult; with TX done it is sorted against the TX POIs
			// in cachePois, otherwise it is cached to wait. With TX off, cachePois is empty here.
			if(isCld){
				this.searchResult = searchResult;
				if(isTXSearchFinished){
					CldModelUtil.sort(searchResult.pois, cachePois, keyword, null, false, true,false,isFastPinyin);
				} else {
					cachePois.clear();
					if(searchResult.pois != null){
						cachePois.addAll(searchResult.pois);
					}
				}
			} else {
				// A TX reply follows the same pattern, passing true instead of false as the sort's
				// fifth argument.
				if(isCldSearchFinished){
					CldModelUtil.sort(searchResult.pois, cachePois, keyword, null, true, true,false,isFastPinyin);
				}else {
					cachePois.clear();
					if(searchResult.pois != null){
						cachePois.addAll(searchResult.pois);
					}
				}
			}
		}
		
		if(isCldSearchFinished && isTXSearchFinished){
			// The list delivered is cachePois, not the sorted argument, e.g. 14 cached POIs give
			// the first 10. With no stored Cld result nothing is copied.
			if(this.searchResult != null && cachePois != null){
				if(this.searchResult.pois == null){
					this.searchResult.pois = new ArrayList<ProtSpec.PoiSpec>();
				}
				this.searchResult.pois.clear();
				if(cachePois.size() > 10){
					 this.searchResult.pois.addAll(cachePois.subList(0, 10));
				} else {
					this.searchResult.pois.addAll(cachePois);
				}
			}
			getCacheData(result);
		}
		
	}
	
	/**
	 * 将缓存的结果回调给使用者
	 * @return
	 */
	private int getCacheData(int result){
		// Pending timeout and finish messages are removed after the callback, so none of them can
		// trigger a second delivery.
		if(cachePois != null){
			if (mOnSuggestSearchResultListener != null) {
				mOnSuggestSearchResultListener.onSuggestResult(result, convertPois2Infos(searchResult));
			}
			if(mHandler != null){
				mHandler.removeMessages(MESSAGE_ID_TIMEOUT);
				mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_CLD);
				mHandler.removeMessages(MESSAGE_ID_SCHFINISHED_TX);
			}
		}
		return -1;
	}
	
	private SuggestionResult convertPois2Infos(ProtSuggest.SuggestResult searchResult){
		SuggestionResult result = new SuggestionResult();
		if (searchResult != null) {
			// errorMsg is the error code's desc, or empty when the code is null or its desc is
			// "ok".
			result.errorMsg = (searchResult.getErrorcode() != null && !"ok"
					.equals(searchResult.getErrorcode().desc)) ? searchResult
					.getErrorcode().desc : "";
					if (searchResult.pois != null) {
						result.setSuggestions(CldModelUtil.convertPois2Infos(
								searchResult.pois, center));
					}
		}
		return result;
	}
	
	private void setTimeOut(){
		mHandler.removeMessages(MESSAGE_ID_TIMEOUT);
		Message msg = mHandler.obtainMessage();
		msg.what = MESSAGE_ID_TIMEOUT;
		mHandler.sendMessageDelayed(msg, TIME_OUT);
	}
}
