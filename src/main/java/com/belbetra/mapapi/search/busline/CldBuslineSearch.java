/*
 * Wraps a line search API instance. searchBusLine remembers the option and forwards it to the API.
 * A listener registered on the API in the constructor records the next page number after a
 * successful, non-empty result and then passes every result on to the caller's listener. Detail
 * searches go straight to the API, and their listener is set on the API itself. getPageNum and
 * getBusLineSearchOption let a caller build the next page's request.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.search.app.api.CldBusLineSearchOption;
import com.belbetra.mapapi.search.app.api.CldBuslineSearchAPI;
import com.belbetra.mapapi.search.app.api.CldOnBuslineSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;

/**
 * 公交线路搜索：记住最近一次的搜索条件，结果交给设置的监听
 */
public class CldBuslineSearch {

	private CldBuslineSearchAPI mBuslineSearchAPI;
	private CldBusLineSearchOption mBusLineSearchOption = new CldBusLineSearchOption();
	private CldOnBuslineSearchResultListener mOnBuslineSearchListener;
	/** 已显示的页，从1开始 */
	private int pageNum = 0;

	private CldBuslineSearch() {
		mBuslineSearchAPI = CldBuslineSearchAPI.newInstance();
		mBuslineSearchAPI.setOnBuslineSearchResultListener(new CldOnBuslineSearchResultListener() {
			@Override
			public void onGetBuslineSearchResult(int errorCode, CldBuslineResult result) {
				if (errorCode == 0 && result != null && result.buslines.size() > 0) {
					// pageNum becomes the remembered option's page plus one, so page 0 gives 1.
					// The option is read when the result arrives, so a search started in the
					// meantime changes it. An error, a null result or an empty list leaves the
					// earlier value.
					pageNum = mBusLineSearchOption.pageNum + 1;
				}
				if (mOnBuslineSearchListener != null) {
					mOnBuslineSearchListener.onGetBuslineSearchResult(errorCode, result);
				}
			}
		});
	}

	public static CldBuslineSearch newInstance() {
		return new CldBuslineSearch();
	}

	public void setOnBuslineSearchResultListener(CldOnBuslineSearchResultListener listener) {
		mOnBuslineSearchListener = listener;
	}

	public void setOnBuslineDetailSearchResultListener(CldOnBuslineSearchResultListener listener) {
		mBuslineSearchAPI.setOnBuslineDetailSearchResultListener(listener);
	}

	/**
	 * 公交线路搜索，option会被记住供翻页使用
	 */
	public void searchBusLine(CldBusLineSearchOption option) {
		// A null option leaves the remembered one in place but is still forwarded to the API.
		if (option != null) {
			mBusLineSearchOption = option;
		}
		mBuslineSearchAPI.searchBusLine(option);
	}

	public void searchBusLineDetail(BusLineDetailSearchOption option) {
		mBuslineSearchAPI.searchBusLineDetail(option);
	}

	public CldBusLineSearchOption getBusLineSearchOption() {
		return mBusLineSearchOption;
	}

	public CldBuslineResult getLastBusLines() {
		return mBuslineSearchAPI.getLastBusLines();
	}

	public int getPageNum() {
		return pageNum;
	}
}
