/*
 * Runs one online POI search for a keyword in a region and reports it through a single listener
 * callback. searchPois checks the active network on the caller's thread and answers
 * SEARCH_ERROR_NETWORK at once with an empty list; otherwise it builds the url there and fetches
 * on a new thread, answering SEARCH_OK or SEARCH_ERROR_ALL from that thread. netSearchCount is
 * static, shared by all instances, and holds the count of the latest answer. MapManager separately
 * keeps one process-wide BMapManager.
 */
package com.cynolor.netsearch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.mapapi.BMapManager;

import java.util.LinkedList;
import java.util.List;

/**
 * Online POI search by keyword in the current region, through the search server
 * (CldSearchHelp). The result goes to the listener on the search thread.
 */
public class CldSearchNetPoi {
	/** Number of POIs of the last search. */
	public static long netSearchCount = 0L;

	private Context mContext;
	private RegionEntity mCurrentRegion;
	private String mKeyword;
	/**
	 * Page size handed to the url builder; 50 unless setMaxCldCountOnce changes it.
	 */
	private int mMaxCldCountOnce = 50;
	private OnGetPoiResultListener mPoiResultListener;

	public interface OnGetPoiResultListener {
		int SEARCH_OK = 0;
		int SEARCH_ERROR_CLD = 1;
		int SEARCH_ERROR_BAIDU = 2;
		int SEARCH_ERROR_ALL = 3;
		int SEARCH_ERROR_NETWORK = 4;

		/**
		 * kldCount is the list size on success and 0 on any error; the list is empty when there is
		 * no network and null when the fetch failed.
		 */
		void onGetPoiResult(int status, List<PoiEntity> poiEntityList, int kldCount);
	}

	/** The process-wide Baidu map manager, made once from the application context. */
	public static class MapManager {
		/* The app's Baidu key is not part of this build. */
		private static final String BD_KEY = "YOUR_BAIDU_API_KEY";
		private static BMapManager sBMapManager;

		public static BMapManager initGlobalBDMapManager(Context context) {
			// Only a manager whose init succeeds is kept; a failed one is destroyed and null is
			// returned, so the next call tries again.
			if (sBMapManager == null) {
				BMapManager manager = new BMapManager(context.getApplicationContext());
				if (manager.init(BD_KEY, null)) {
					manager.start();
					sBMapManager = manager;
				} else {
					manager.destroy();
				}
			}
			return sBMapManager;
		}

		public static void destroy() {
			if (sBMapManager != null) {
				sBMapManager.destroy();
				sBMapManager = null;
			}
		}
	}

	public CldSearchNetPoi(Context context, RegionEntity region, String keyword) {
		mContext = context;
		mCurrentRegion = region;
		mKeyword = keyword;
	}

	public void setCurrentRegion(RegionEntity region) {
		mCurrentRegion = region;
	}

	public void setMaxCldCountOnce(int count) {
		mMaxCldCountOnce = count;
	}

	public void setPoiResultListener(OnGetPoiResultListener listener) {
		mPoiResultListener = listener;
	}

	public void searchPois() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			netSearchCount = 0;
			mPoiResultListener.onGetPoiResult(OnGetPoiResultListener.SEARCH_ERROR_NETWORK,
					new LinkedList<PoiEntity>(), 0);
			return;
		}
		// The region's codeName must parse as a decimal int; otherwise parseInt throws here, on
		// the caller's thread, before any callback.
		final String url = CldSearchHelp.formatePoiUrl(mKeyword,
				Integer.parseInt(mCurrentRegion.getCodeName()), 1, mMaxCldCountOnce);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<PoiEntity> list;
				try {
					list = new CldSearchHelp(mContext).getPois(url);
				} catch (Exception e) {
					netSearchCount = 0;
					mPoiResultListener.onGetPoiResult(OnGetPoiResultListener.SEARCH_ERROR_ALL, null, 0);
					return;
				}
				// A null list counts as zero POIs and is still handed over with SEARCH_OK.
				netSearchCount = list == null ? 0 : list.size();
				mPoiResultListener.onGetPoiResult(OnGetPoiResultListener.SEARCH_OK, list,
						(int) netSearchCount);
			}
		}, "cld-net-poi").start();
	}
}
