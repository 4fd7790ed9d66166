/*
 * Public singleton entry point for ETA queries; it forwards each request to CldBllRoutePlan, which
 * reports through ICldGetTimeAndDisListener with an error code plus distance and time strings.
 */
package com.belbetra.ols.module.route;

public class CldKRouteApi {

	private static CldKRouteApi	instance;

	private CldKRouteApi() {

	}

	public static CldKRouteApi getInstance() {
		if (instance == null) {
			synchronized (CldKRouteApi.class) {
				if (instance == null) {
					instance = new CldKRouteApi();
				}
			}
		}

		return instance;
	}

	public void getETADisAndTime(OlsRoutePlanParam param,
			final ICldGetTimeAndDisListener l) {

		CldBllRoutePlan.getInstance().getEtaTimeAndDis(param, l);

	}

	public interface ICldGetTimeAndDisListener {

		public void onGetResult(int errorCode, String distance, String time);

	}
}
