// Stands in for the Baidu map SDK 2.x's MKSearch (com.baidu.mapapi.search): its POI search in a city,
// page by page, is served by the 3.x stand-in (search.poi.PoiSearch) over the engine stand-in's POI
// data. Results arrive on the main thread, as with the SDK.
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

public class MKSearch {
	private static final int PAGE_CAPACITY = 10;
	/** The result type of a POI list, and the SDK's error for "nothing found". */
	private static final int TYPE_POI_LIST = 0;
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private final PoiSearch mPoiSearch = PoiSearch.newInstance();
	private String mCity;
	private String mKeyword;

	public boolean init(BMapManager manager, final MKSearchListener listener) {
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					listener.onGetPoiResult(new MKPoiResult(result), TYPE_POI_LIST, 0);
				} else {
					listener.onGetPoiResult(null, TYPE_POI_LIST, ERROR_RESULT_NOT_FOUND);
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
			}
		});
		return true;
	}

	public int poiSearchInCity(String city, String keyword) {
		mCity = city;
		mKeyword = keyword;
		return goToPoiPage(0);
	}

	public int goToPoiPage(int page) {
		mPoiSearch.searchInCity(new PoiCitySearchOption().city(mCity).keyword(mKeyword).pageNum(page)
				.pageCapacity(PAGE_CAPACITY));
		return 0;
	}
}
