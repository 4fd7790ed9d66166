/*
 * Singleton that forwards K friend position queries to CldBllKPosition, which delivers results
 * through the listener interfaces declared here.
 */
package com.belbetra.ols.api;

import com.belbetra.ols.bll.CldBllKPosition;
import com.belbetra.ols.sap.bean.CldSapKPParm;

import java.util.List;

/** The older layer's K友位置 queries. */
public class CldKPositionAPI {
	private static CldKPositionAPI instance;

	private CldKPositionAPI() {
	}

	public static synchronized CldKPositionAPI getInstance() {
		if (instance == null) {
			instance = new CldKPositionAPI();
		}
		return instance;
	}

	/** 可视范围内的K友 at a map zoom. */
	public void getViewKFellows(long minx, long miny, long maxx, long maxy, int zoom,
			ICldViewKFellowListener listener) {
		// Passes an extra 0 to the business layer; the bounding box, zoom and listener go through
		// unchanged.
		CldBllKPosition.getInstance().getViewKFellows(minx, miny, maxx, maxy, zoom, 0, listener);
	}

	/** 沿途的K友: num at most, along the road uids ("-" separated). */
	public void getRoadKFellows(int num, String uids, ICldRoadKFellowListener listener) {
		CldBllKPosition.getInstance().getRoadKFellows(num, uids, listener);
	}

	public interface ICldViewKFellowListener {
		void onGetViewKFellowsResult(int errCode, List<CldSapKPParm.CldKFellow> fellows);
	}

	public interface ICldRoadKFellowListener {
		void onGetRoadKFellowsResult(int errCode, List<CldSapKPParm.CldKFellow> fellows);
	}
}
