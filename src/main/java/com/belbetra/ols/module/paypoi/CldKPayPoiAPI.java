/*
 * Public entry of the paid-marker module, a lazily created singleton. It passes each query and its
 * listener to CldBllKPayPoi unchanged.
 */
package com.belbetra.ols.module.paypoi;

/** 付费标注 */
public class CldKPayPoiAPI {
	private static CldKPayPoiAPI instance;

	private CldKPayPoiAPI() {
	}

	public static synchronized CldKPayPoiAPI getInstance() {
		if (instance == null) {
			instance = new CldKPayPoiAPI();
		}
		return instance;
	}

	/** 范围内的付费标注, at most num. */
	public void getViewPayPoi(long minx, long miny, long maxx, long maxy, int num,
			CldBllKPayPoi.ICldGetViewPayPoiListener listener) {
		// The box runs from (minx, miny) to (maxx, maxy) and is passed on without any check here.
		CldBllKPayPoi.getInstance().getViewPayPoi(minx, miny, maxx, maxy, num, listener);
	}

	public void getPayPoiDetail(String uid, CldBllKPayPoi.ICldGetPayPoiDetailListener listener) {
		CldBllKPayPoi.getInstance().getPayPoiDetail(uid, listener);
	}
}
