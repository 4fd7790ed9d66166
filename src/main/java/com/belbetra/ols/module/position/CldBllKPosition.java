/*
 * Looks up other uploading users as CldKFellow records, either inside a map rectangle or along a
 * route given as a WKT string. Each query picks one of two backends from CldOlsEnv.isUseBigData.
 * The big data backend needs no key, while the standard one is signed with a key that initKey
 * fetches on a pool thread, stores through CldDalKPosition and hands to CldSapKPosition. Every
 * response callback calls errCodeFix, which restarts initKey on a 402. Listeners always receive a
 * list, which is empty when nothing was parsed.
 */
package com.belbetra.ols.module.position;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.position.bean.CldKFellow;
import com.belbetra.ols.module.position.parse.ProtGetKFellow;
import com.belbetra.ols.module.position.parse.ProtGetKFellowBigData;
import com.belbetra.ols.module.position.parse.ProtGetPosKey;
import com.belbetra.ols.tools.base.CldOlsThreadPool;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;

import java.util.ArrayList;
import java.util.List;

public class CldBllKPosition {

	private final String TAG = "ols_pos";
	private static CldBllKPosition instance;

	public static CldBllKPosition getInstance() {
		if (instance == null) {
			synchronized (CldBllKPosition.class) {
				if (instance == null) {
					instance = new CldBllKPosition();
				}
			}
		}
		return instance;
	}

	/**
	 * Set before the fetch loop is submitted and cleared only once a key is stored, so only one
	 * loop runs at a time.
	 */
	private boolean isRequestKey = false;

	private CldBllKPosition() {
	}

	public void initKey(final CldOlsEnv.ICldOlsModuleInitListener listener) {
		// In big data mode no key is fetched, and the listener is not called.
		if (CldOlsEnv.getInstance().isUseBigData()) {// 大数据不依赖key码
			return;
		}
		if (isRequestKey) {
			return;
		}

		isRequestKey = true;
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				String keyCode = CldDalKPosition.getInstance().getCldKPKey();
				// Same backoff as the paid POI loop: failed attempts wait 5, 10 and so on up to 30
				// seconds, and while offline the loop polls every 3 seconds.
				int multiple = 5;
				while (TextUtils.isEmpty(keyCode)) {
					if (CldPhoneNet.isNetConnected()) {
						CldKReturn bizData = CldSapKPosition.initKeyCode();
						ProtGetPosKey protKey = CldSapParser.parseJson(
								CldHttpClient.get(bizData.url), ProtGetPosKey.class,
								bizData);
						CldLog.d(TAG, bizData.errCode + "_" + "initKPosKey");
						CldLog.d(TAG, bizData.errMsg + "_" + "initKPosKey");
						CldOlsErrManager.handleErr(bizData, null);
						// A parsed body, errCode 0 and a non-empty code are all required before
						// the key counts as obtained.
						if (protKey != null && bizData.errCode == 0
								&& protKey.data != null
								&& !TextUtils.isEmpty(protKey.data.code)) {
							keyCode = protKey.data.code;
							CldDalKPosition.getInstance().setCldKPKey(keyCode);
						} else {
                            // Interrupting only cuts the current wait short; the while loop keeps
                            // retrying.
                            for (int i = 0; i < multiple; i++) { // 失败后等待再重试，等待时间逐步放大
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                        multiple = multiple >= 30 ? 30 : (multiple += 5);
					} else {
					    try {
                            Thread.sleep(3000);
                        } catch (Exception e) {

                        }

					}
				}

				if (!TextUtils.isEmpty(keyCode)) {
					// CldSapKPosition receives the key for signing, and then the listener is
					// called on the pool thread.
					CldSapKPosition.setKeyCode(keyCode);
					CldBllKPosition.this.isRequestKey = false;
					if (listener != null) {
						listener.onInitReslut();
					}
				}

			}
		});

	}

	/**
	 * Offline, the listener gets 10001 with an empty list and no request is sent. The big data
	 * query uses pagesize; the standard query uses pagenum. Both pass privacylevel and the device
	 * id.
	 */
	public void getViewKFellows(long minx, long miny, long maxx, long maxy,
			int pagenum, int pagesize, int privacylevel,
			final CldKPositionAPI.ICldViewKFellowListener listener) {
		// Created per call and shared by both callbacks, so the listener gets this same list
		// whether protParse filled it or it stayed empty.
		final List<CldKFellow> fellows = new ArrayList<CldKFellow>();
		final CldKReturn ckr = new CldKReturn();
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				listener.onGetViewKFellowsResult(10001, fellows);
			}
			return;
		}
		
		if (CldOlsEnv.getInstance().isUseBigData()) {
			CldKReturn bizData = CldSapKPosition.getBigDataPoiByArea(minx, miny, maxx, maxy, 
					pagesize, privacylevel, CldKDeviceAPI.getDuid());
			CldHttpClient.get(bizData.url, ProtGetKFellowBigData.class,
					new CldResponse.ICldResponse<ProtGetKFellowBigData>() {

						@Override
						public void onResponse(ProtGetKFellowBigData protKFellow) {
							CldSapParser.parseObject(protKFellow,
									ProtGetKFellowBigData.class, ckr);
							CldLog.d(TAG, ckr.errCode + "_" + "get_ViewKU");
							CldLog.d(TAG, ckr.errMsg + "_" + "get_ViewKU");
							// Both backends pass ckr as the first argument here and null as the
							// second.
							CldOlsErrManager.handleErr(ckr, null);
							// Runs on every response but acts only on 402. In big data mode it
							// still clears the stored key, but its initKey call returns at once.
							errCodeFix(ckr);
							if (protKFellow != null) {
								protKFellow.protParse(fellows);
							}
							if (listener != null) {
								// The code comes from parsing into ckr, so a non-zero code can
								// arrive together with any entries protParse added.
								listener.onGetViewKFellowsResult(ckr.errCode,
										fellows);
							}
						}

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							CldOlsErrManager.handlerException(volleyError, ckr);
							if (listener != null) {
								listener.onGetViewKFellowsResult(ckr.errCode,
										fellows);
							}
						}
						@Override
						public void onGetReqKey(String reqUrlKey) {
						}
					});
		} else {
			CldKReturn bizData = CldSapKPosition.getPoiByArea(minx, miny, maxx,
					maxy, pagenum, privacylevel, CldKDeviceAPI.getDuid());
			CldHttpClient.get(bizData.url,
					ProtGetKFellow.class,
					new CldResponse.ICldResponse<ProtGetKFellow>() {

						@Override
						public void onResponse(ProtGetKFellow protKFellow) {
							CldSapParser.parseObject(protKFellow,
									ProtGetKFellow.class, ckr);
							CldLog.d(TAG, ckr.errCode + "_" + "get_ViewKU");
							CldLog.d(TAG, ckr.errMsg + "_" + "get_ViewKU");
							CldOlsErrManager.handleErr(ckr, null);
							errCodeFix(ckr);
							if (protKFellow != null) {
								protKFellow.protParse(fellows);
							}
							if (listener != null) {
								listener.onGetViewKFellowsResult(ckr.errCode,
										fellows);
							}
						}

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Transport failures report the code that handlerException writes into
							// ckr, along with the still-empty list.
							CldOlsErrManager.handlerException(volleyError, ckr);
							if (listener != null) {
								listener.onGetViewKFellowsResult(ckr.errCode,
										fellows);
							}
						}
						@Override
						public void onGetReqKey(String reqUrlKey) {
						}
					});
		}
	}

	/**
	 * Sends the route as a POST body (bizData.jsonPost) built by CldSapKPosition from dataType and
	 * wktString. Offline behaviour and the shape of the callbacks match getViewKFellows.
	 */
	public void getRoadKFellows(final int dataType, String wktString,
			final CldKPositionAPI.ICldRoadKFellowListener listener) {
		final List<CldKFellow> fellows = new ArrayList<CldKFellow>();
		final CldKReturn ckr = new CldKReturn();
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null && listener != null) {
				listener.onGetRoadKFellowsResult(10001, fellows);
			}
			return;
		}
		if (CldOlsEnv.getInstance().isUseBigData()) {
			CldKReturn bizData = CldSapKPosition.getBigDataPoiByRoute(dataType,
					wktString, CldKDeviceAPI.getDuid());
			CldHttpClient.post(bizData.url, bizData.jsonPost,
					ProtGetKFellowBigData.class,
					new CldResponse.ICldResponse<ProtGetKFellowBigData>() {

						@Override
						public void onResponse(ProtGetKFellowBigData kFellowResp) {
							CldSapParser.parseObject(kFellowResp,
									ProtGetKFellowBigData.class, ckr);
							// The list is filled before logging and errCodeFix, and the listener
							// receives it afterwards.
							if (kFellowResp != null) {
								kFellowResp.protParse(fellows);
							}
							CldLog.d(TAG, ckr.errCode + "_" + "get_RouteKU");
							CldLog.d(TAG, ckr.errMsg + "_" + "get_RouteKU");
							CldOlsErrManager.handleErr(ckr, null);
							errCodeFix(ckr);
							if (listener != null) {
								listener.onGetRoadKFellowsResult(ckr.errCode,
										fellows);
							}
						}

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							CldOlsErrManager.handlerException(volleyError, ckr);
							if (listener != null) {
								listener.onGetRoadKFellowsResult(ckr.errCode,
										fellows);
							}
						}
						@Override
						public void onGetReqKey(String reqUrlKey) {
						}
					});

		} else {
			CldKReturn bizData = CldSapKPosition.getPoiByRoute(dataType,
					wktString, CldKDeviceAPI.getDuid());
			CldHttpClient.post(bizData.url, bizData.jsonPost,
					ProtGetKFellow.class,
					new CldResponse.ICldResponse<ProtGetKFellow>() {

						@Override
						public void onResponse(ProtGetKFellow kFellowResp) {
							CldSapParser.parseObject(kFellowResp,
									ProtGetKFellow.class, ckr);
							if (kFellowResp != null) {
								kFellowResp.protParse(fellows);
							}
							CldLog.d(TAG, ckr.errCode + "_" + "get_RouteKU");
							CldLog.d(TAG, ckr.errMsg + "_" + "get_RouteKU");
							CldOlsErrManager.handleErr(ckr, null);
							errCodeFix(ckr);
							if (listener != null) {
								listener.onGetRoadKFellowsResult(ckr.errCode,
										fellows);
							}
						}

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							CldOlsErrManager.handlerException(volleyError, ckr);
							if (listener != null) {
								listener.onGetRoadKFellowsResult(ckr.errCode,
										fellows);
							}
						}
						@Override
						public void onGetReqKey(String reqUrlKey) {
						}
					});
		}
	}

	/**
	 * Only a 402 acts: the stored key is emptied and initKey is called with no listener. initKey
	 * does nothing if a fetch is already running or big data mode is on.
	 */
	public void errCodeFix(CldKReturn errRes) {
		if (errRes.errCode == 402) {
			String keyCode = "";
			CldDalKPosition.getInstance().setCldKPKey(keyCode);
			initKey(null);
		}
	}

}
