/*
 * Lazily created singleton that fetches an ETA distance and travel time. It checks the network
 * state, then the start and destination, asks CldSapKRoutePlan for the request URL, sends an HTTP
 * GET and passes either the first result entry or an error code to the listener.
 */
package com.belbetra.ols.module.route;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;

public class CldBllRoutePlan {

	private static CldBllRoutePlan	instance;

	private CldBllRoutePlan() {

	};

	public static CldBllRoutePlan getInstance() {

		if (instance == null) {
			synchronized (CldBllRoutePlan.class) {
				if (instance == null) {
					instance = new CldBllRoutePlan();
				}
			}
		}

		return instance;
	}

	/**
	 * The listener may be null, in which case every path returns without reporting; param itself
	 * is dereferenced and must be non-null.
	 */
	public void getEtaTimeAndDis(OlsRoutePlanParam param,
			final CldKRouteApi.ICldGetTimeAndDisListener l) {

		final CldKReturn errRes = new CldKReturn();

		if (!CldPhoneNet.isNetConnected()) {
			if (l != null) {
				// no network connection
				errRes.errCode = 10001;

				l.onGetResult(errRes.errCode, "", "");
			}

			return;
		}

		if (param.mStarted == null || param.mDes == null) {
			if (l != null) {
				// invalid request parameters
				errRes.errCode = CldErrUtil.ERR_PARAM;

				l.onGetResult(errRes.errCode, "", "");
			}

			return;
		}

		CldKReturn ckr = CldSapKRoutePlan.getMetroRoutePlan(param);

		CldHttpClient.get(ckr.url, CldRouteEtaInfo.class,
				new CldResponse.ICldResponse<CldRouteEtaInfo>() {

					@Override
					public void onGetReqKey(String key) {

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// The error code comes from CldOlsErrManager; distance and time are
						// reported as "0", unlike the empty strings of the early exits.
						CldOlsErrManager.handlerException(error, errRes);

						if (l != null) {
							l.onGetResult(errRes.errCode, "0", "0");
						}
					}

					@Override
					public void onResponse(CldRouteEtaInfo response) {
						// A null or empty data list means the listener is never called; only the
						// first entry is used.
						if (l != null && response != null && response.data!=null && response.data.size()>0) {
							
							CldRouteEtaInfo.EtaDataInfo data = response.data.get(0);
							l.onGetResult(data.errorCode, data.distance, data.time);
						}
					}
				});

	}

}
