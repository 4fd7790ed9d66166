/*
 * Converts a long URL to a short one, or a short one back to a long one, through an asynchronous
 * POST to the server. Each public method first checks connectivity and then asks CldSapKUrlTrans
 * for the request URL and body. It posts with CldHttpClient, passes the parsed result or failure
 * through CldOlsErrManager, and finally calls the listener with an error code and either the
 * converted URL or null. The constructor sets the signing key before any request can be built.
 */
package com.belbetra.ols.module.urltranser;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.module.urltranser.parse.ProtUrlTransfer;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;

public class CldBllKUrlTrans {
	private static CldBllKUrlTrans instance;

	/**
	 * 长链转短链
	 */
	private final int LONG_TO_SHORT_TYPE = 1;
	/**
	 * 短链转长链
	 */
	private final int SHORT_TO_LONG_TYPE = 2;

	/**
	 * initKey runs once, when the singleton is first created, so the test or release key is fixed
	 * by the environment at that moment.
	 */
	private CldBllKUrlTrans() {
		CldSapKUrlTrans.initKey();
	}

	public static CldBllKUrlTrans getInstance() {
		if (instance == null) {
			// The second null check inside the lock stops a thread that passed the first check
			// from creating another instance after a different thread has already created one.
			synchronized (CldBllKUrlTrans.class) {
				if (instance == null) {
					instance = new CldBllKUrlTrans();
				}
			}
		}
		return instance;
	}

	/**
	 * 长链转短链
	 * 
	 * @param url
	 * @param listener
	 */
	public void long2shortUrl(final String url, final CldKUrlTransAPI.ICldUrlTransListener listener) {
		// Without a connection the listener gets code 10001 at once on the calling thread, and no
		// request is built or sent.
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				// 无网络
				listener.onGetResult(10001, null);
			}
			return;
		}
		// Shared by both callbacks and filled either by the parser or by the exception handler, so
		// errCode holds the result of whichever path ran.
		final CldKReturn errRes = new CldKReturn();
		final CldKReturn request = CldSapKUrlTrans.urlTransfer(LONG_TO_SHORT_TYPE, url, null);
		CldHttpClient.post(request.url, request.jsonPost, ProtUrlTransfer.class, new CldResponse.ICldResponse<ProtUrlTransfer>() {

			@Override
			public void onGetReqKey(String key) {

			}

			@Override
			public void onResponse(ProtUrlTransfer response) {
				CldSapParser.parseObject(response, ProtUrlTransfer.class, errRes);
				CldLog.d("ols", errRes.errCode + "_long2shortUrl");
				CldLog.d("ols", errRes.errMsg + "_long2shortUrl");
				CldOlsErrManager.handleErr(request, errRes);
				// Both a non-null response and errCode 0 are needed before shorturl is handed
				// back; any other case reports the code with null.
				if (response != null && errRes.errCode == 0) {
					if (listener != null) {
						listener.onGetResult(errRes.errCode, response.shorturl);
					}
				} else {
					if (listener != null) {
						listener.onGetResult(errRes.errCode, null);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// A transport failure is mapped to an error code here, and the listener always
				// gets a null URL.
				CldOlsErrManager.handlerException(error, errRes);
				if (listener != null) {
					listener.onGetResult(errRes.errCode, null);
				}
			}
		});
	}

	/**
	 * 短链转长链
	 * 
	 * @param url
	 * @param listener
	 */
	public void short2longUrl(final String url, final CldKUrlTransAPI.ICldUrlTransListener listener) {
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				// 无网络
				listener.onGetResult(10001, null);
			}
			return;
		}
		final CldKReturn errRes = new CldKReturn();
		// The long URL slot is null because only the short URL is sent for type 2.
		final CldKReturn request = CldSapKUrlTrans.urlTransfer(SHORT_TO_LONG_TYPE, null, url);
		CldHttpClient.post(request.url, request.jsonPost, ProtUrlTransfer.class, new CldResponse.ICldResponse<ProtUrlTransfer>() {

			@Override
			public void onGetReqKey(String key) {

			}

			@Override
			public void onResponse(ProtUrlTransfer response) {
				CldSapParser.parseObject(response, ProtUrlTransfer.class, errRes);
				CldLog.d("ols", errRes.errCode + "_short2longUrl");
				CldLog.d("ols", errRes.errMsg + "_short2longUrl");
				CldOlsErrManager.handleErr(request, errRes);
				if (response != null && errRes.errCode == 0) {
					if (listener != null) {
						listener.onGetResult(errRes.errCode, response.longurl);
					}
				} else {
					if (listener != null) {
						listener.onGetResult(errRes.errCode, null);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (listener != null) {
					listener.onGetResult(errRes.errCode, null);
				}
			}
		});
	}
}
