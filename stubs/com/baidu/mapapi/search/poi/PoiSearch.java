// Stands in for the Baidu map SDK 3.x's PoiSearch (com.baidu.mapapi.search.poi). Baidu's servers
// can't be had, so it searches the engine stand-in's POI data (hmi.packages.HPPOISearchAPI) the way
// the program's offline search does, and answers on the main thread as the SDK does. It keeps an
// engine instance of its own, so its results never replace those of the program's own search.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * Each search posts to the main looper, so the engine search runs there and the call returns true
 * at once; destroy drops posts not yet run.
 */
public class PoiSearch {
	/** Engine world coordinates are degrees times 3600000 plus these offsets (see the program's BdPoiSearch.cld2BaiDu). */
	private static final double WORLD_SCALE = 3600000.0;
	private static final int WORLD_OFFSET_LAT = 215400;
	private static final int WORLD_OFFSET_LON = 310600;

	private static HPPOISearchAPI sEngine;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public boolean searchInCity(final PoiCitySearchOption option) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				int districtId = districtIdOf(option.mCity);
				List<PoiInfo> found = districtId < 0 ? new ArrayList<PoiInfo>()
						: search(option.mKeyword, null, districtId, null);
				deliver(found, option.mPageNum, option.mPageCapacity);
			}
		});
		return true;
	}

	public boolean searchInBound(final PoiBoundSearchOption option) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LatLngBounds b = option.mBound;
				HPDefine.HPWPoint center = new HPDefine.HPWPoint();
				// The engine gets only the box's midpoint; results outside the box are then
				// dropped by inside().
				center.x = Math.round((b.northeast.longitude + b.southwest.longitude) / 2 * WORLD_SCALE) + WORLD_OFFSET_LON;
				center.y = Math.round((b.northeast.latitude + b.southwest.latitude) / 2 * WORLD_SCALE) + WORLD_OFFSET_LAT;
				deliver(search(option.mKeyword, center, 0, b), option.mPageNum, option.mPageCapacity);
			}
		});
		return true;
	}

	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
	}

	private void deliver(List<PoiInfo> found, int pageNum, int pageCapacity) {
		if (mListener == null) {
			return;
		}
		PoiResult result = new PoiResult();
		// Pages count from 0 and are cut from the full list here: 23 found at capacity 10 gives
		// page 2 items 20 to 22 of 3 pages, and page 3 gets RESULT_NOT_FOUND.
		int from = pageNum * pageCapacity;
		if (from >= found.size()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.mAllPoi.addAll(found.subList(from, Math.min(from + pageCapacity, found.size())));
			result.mCurrentPageNum = pageNum;
			result.mTotalPageNum = (found.size() + pageCapacity - 1) / pageCapacity;
		}
		mListener.onGetPoiResult(result);
	}

	private static HPPOISearchAPI engine() {
		if (sEngine == null) {
			sEngine = new HPSysEnv().getPOISearchAPI();
		}
		return sEngine;
	}

	/** 0 for no city (search everywhere), -1 for a city the data does not know. */
	private static int districtIdOf(String city) {
		if (TextUtils.isEmpty(city)) {
			return 0;
		}
		if (engine().searchChildrenDistrict(city.trim(), 0, 0) <= 0) {
			return -1;
		}
		HPPOISearchAPI.HPPSDistrictInfo info = new HPPOISearchAPI.HPPSDistrictInfo();
		engine().getDCItem(0, info, null);
		return info.ID;
	}

	private static List<PoiInfo> search(String keyword, HPDefine.HPWPoint center, int districtId, LatLngBounds bounds) {
		HPPOISearchAPI engine = engine();
		engine.cleanResult(1);
		int total = engine.search(keyword, 0, center, districtId, null, 0);
		engine.sort(4);
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (int i = 0; i < total; i++) {
			HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
			HPPOISearchAPI.HPPOIDetail detail = new HPPOISearchAPI.HPPOIDetail();
			if (engine.getItem(i, poi, null) != 0) {
				continue;
			}
			engine.getDetailData(null, i, detail, null);
			PoiInfo info = new PoiInfo();
			info.name = poi.getName();
			info.address = detail.Address;
			info.location = new LatLng((poi.getY() - WORLD_OFFSET_LAT) / WORLD_SCALE,
					(poi.getX() - WORLD_OFFSET_LON) / WORLD_SCALE);
			if (bounds == null || inside(bounds, info.location)) {
				found.add(info);
			}
		}
		return found;
	}

	private static boolean inside(LatLngBounds bounds, LatLng point) {
		return point.latitude >= bounds.southwest.latitude && point.latitude <= bounds.northeast.latitude
				&& point.longitude >= bounds.southwest.longitude && point.longitude <= bounds.northeast.longitude;
	}
}
