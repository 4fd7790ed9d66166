/*
 * Fetches paid POI data from the online service. initKey gets an access key on a pool thread and
 * retries until it succeeds, then hands the key to CldSapKPayPoi. getViewPayPoi and
 * getPayPoiDetail build signed URLs through CldSapKPayPoi and deliver parsed results to listener
 * callbacks. The key lives in three places: it is persisted through CldDalKPayPoi, held in
 * CldSapKPayPoi for signing, and guarded by isRequestKey so that only one fetch loop runs at a
 * time. A 402 result from either query clears the stored key and restarts initKey.
 */
package com.belbetra.ols.module.paypoi;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.module.paypoi.bean.CldPayPoi;
import com.belbetra.ols.module.paypoi.parse.ProtGetPayPoiDetail;
import com.belbetra.ols.module.paypoi.parse.ProtGetViewPayPoi;
import com.belbetra.ols.module.paypoi.parse.ProtPayPoiKey;
import com.belbetra.ols.tools.base.CldOlsThreadPool;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;

import java.util.List;

public class CldBllKPayPoi {
    
    private static final String TAG = "ols_paypoi";
    private static CldBllKPayPoi instance;
    /**
     * Set when a fetch loop starts and cleared only after a key is obtained. Calls to initKey made
     * while a loop runs, including those from errCodeFix, return at once.
     */
    private boolean isRequestKey = false;
    public interface ICldGetViewPayPoiListener {
        public void onGetViewPayPoiResult(int errCode, List<CldPayPoi> cldPayPois);
    }

    public interface ICldGetPayPoiDetailListener{
    	public void onGetPayPoiDetailResult(int errCode, CldPayPoi cldPayPoi);
    }
    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static CldBllKPayPoi getInstance() {
        if (instance == null) {
            synchronized (CldBllKPayPoi.class) {
                if (instance == null) {
                    instance = new CldBllKPayPoi();
                }
            }
        }
        return instance;
    }

    private CldBllKPayPoi() {
    }
    
    /**
     * The listener is called at most once, on the pool thread, and only after a non-empty key has
     * been obtained and handed to CldSapKPayPoi.
     */
    public void initKey(final CldOlsEnv.ICldOlsModuleInitListener listener) {
    	if (isRequestKey) {
    		return;
		}
    	this.isRequestKey = true;
    	CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				// Starts from the stored key; if one already exists, the loop is skipped and the
				// key goes to CldSapKPayPoi at once.
				String keyCode = CldDalKPayPoi.getInstance().getCldKPayPoiKey();
	            // Seconds to wait after a failed attempt. It grows by 5 after each attempt up to
	            // 30, so failures wait 5, 10, 15, 20, 25 and then 30 seconds every time.
	            int multiple = 5;
	            while (TextUtils.isEmpty(keyCode)) {
	            	if (CldPhoneNet.isNetConnected()) {
			            CldKReturn bizData = CldSapKPayPoi.initKeyCode();
			            ProtPayPoiKey protKey = CldSapParser.parseJson(
			                    CldHttpClient.get(bizData.url), ProtPayPoiKey.class,
			                    bizData);
			            CldLog.d(TAG, bizData.errCode + "_" + "initKPayPoiKey");
						CldLog.d(TAG, bizData.errMsg + "_" + "initKPayPoiKey");
			            CldOlsErrManager.handleErr(bizData, null);
			            // Success needs a parsed body, errCode 0 after parsing, and a non-empty
			            // code; anything else counts as a failure and triggers the wait.
			            if (protKey != null && bizData.errCode == 0 && protKey.data != null
			                    && !TextUtils.isEmpty(protKey.data.code)) {
			            	keyCode = protKey.data.code;
			            	// Persisting the raw code lets later runs skip the network request
			            	// entirely.
			            	CldDalKPayPoi.getInstance().setCldKPayPoiKey(keyCode);
			            } else {
			            	// Sleeping in one-second steps lets an interrupt end the wait early.
			            	// The break only ends this wait, and the outer loop then tries again.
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
					    // While offline, the loop polls every 3 seconds and does not grow
					    // multiple.
					    try {
					    	Thread.sleep(3000);
						} catch (Exception e) {
						}
					}
            	}
	            if (!TextUtils.isEmpty(keyCode)) {
	            	// Here the raw code becomes the signing key for later area and detail queries.
	            	CldSapKPayPoi.setKeyCode(keyCode);
		            CldBllKPayPoi.this.isRequestKey = false;
		            if (listener != null) {
		            	listener.onInitReslut();
					}
				}
			}
		});
    	
    }

    /**
     * Offline, the listener gets 10001 and no request is sent. Otherwise it gets 0 with the parsed
     * list, the response's own errcode with null, 10004 when the parsed body is null, or the code
     * that handlerException puts into errRes on a transport error.
     */
    public void getViewPayPoi(long minx, long miny, long maxx, long maxy, int num,
                              final ICldGetViewPayPoiListener listener) {
        // Filled by the parser or by handlerException; shared by both callbacks.
        final CldKReturn errRes = new CldKReturn();
        if (!CldPhoneNet.isNetConnected()) {
        	if (listener != null) {
        		listener.onGetViewPayPoiResult(10001, null);
			}
            return;
        }
        final CldKReturn bizData = CldSapKPayPoi.getViewPayPoi(minx, miny, maxx, maxy, num);
        // 请求并解析详细信息
        CldHttpClient.get(bizData.url,
                ProtGetViewPayPoi.class,
                new CldResponse.ICldResponse<ProtGetViewPayPoi>() {

					@Override
					public void onResponse(
							ProtGetViewPayPoi getViewPayPoi) {
						CldSapParser.parseObject(getViewPayPoi, ProtGetViewPayPoi.class, errRes);
                        CldLog.d(TAG, errRes.errCode + "_" + "getViewPayPoi");
                        CldLog.d(TAG, errRes.errMsg + "_" + "getViewPayPoi");
                        CldOlsErrManager.handleErr(bizData, errRes);
                        // A 402 drops the stored key and restarts initKey. The listener below is
                        // still notified, and its code comes from getViewPayPoi.errcode rather
                        // than from errRes.
                        if (errRes != null && errRes.errCode == 402) {
                            errCodeFix(errRes);
                        }
                        if (getViewPayPoi != null) {
                        	if (getViewPayPoi.errcode == 0) {
                                List<CldPayPoi> cldPayPois = getViewPayPoi.protParse();
                                if (listener != null) {
                                    listener.onGetViewPayPoiResult(0, cldPayPois);
                                }
							}else {
								if (listener != null) {
                                    listener.onGetViewPayPoiResult(getViewPayPoi.errcode, null);
                                }
							}
						}else {
							if (listener != null) {
                                listener.onGetViewPayPoiResult(
                                		10004, null);
                            }
						}
					}

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						CldOlsErrManager.handlerException(volleyError, errRes);
						if (listener != null) {
							listener.onGetViewPayPoiResult(errRes.errCode, null);
						}
					}

					@Override
					public void onGetReqKey(String reqUrlKey) {
					}
				});
    }

    /**
     * Same flow as getViewPayPoi, but for the single POI whose id is poiid; success passes one
     * CldPayPoi, and failures pass null.
     */
    public void getPayPoiDetail(String poiid,
                                final ICldGetPayPoiDetailListener listener) {
        final CldKReturn errRes = new CldKReturn();
        if (!CldPhoneNet.isNetConnected()) {
        	if (listener != null) {
        		listener.onGetPayPoiDetailResult(10001, null);
			}
            return;
        }
        final CldKReturn bizData = CldSapKPayPoi.getPayPoiDetail(poiid);
        // 请求并解析详细信息
        CldHttpClient.get(bizData.url,
        		ProtGetPayPoiDetail.class,
                new CldResponse.ICldResponse<ProtGetPayPoiDetail>() {

					@Override
					public void onResponse(
							ProtGetPayPoiDetail poiDetail) {

						CldSapParser.parseObject(poiDetail, ProtGetPayPoiDetail.class, errRes);
                        CldLog.d(TAG, errRes.errCode + "_" + "getPayPoiDetail");
                        CldLog.d(TAG, errRes.errMsg + "_" + "getPayPoiDetail");
                        CldOlsErrManager.handleErr(bizData, errRes);

                        // A 402 starts a key refresh before the listener is told about this
                        // response.
                        if (errRes != null && errRes.errCode == 402) {
                            errCodeFix(errRes);
                        }
                        if (poiDetail != null) {
                        	if (poiDetail.errcode == 0) {
                                CldPayPoi cldPayPoi = poiDetail.protParse();
                                if (listener != null) {
                                    listener.onGetPayPoiDetailResult(0, cldPayPoi);
                                }
							}else {
								if (listener != null) {
                                    listener.onGetPayPoiDetailResult(poiDetail.errcode, null);
                                }
							}
						}else {
							if (listener != null) {
                                listener.onGetPayPoiDetailResult(
                                		10004, null);
                            }
						}
					
					}

					@Override
					public void onErrorResponse(VolleyError volleyError) {

						CldOlsErrManager.handlerException(volleyError, errRes);
						if (listener != null) {
							listener.onGetPayPoiDetailResult(errRes.errCode, null);
						}
					}
					@Override
					public void onGetReqKey(String reqUrlKey) {
						
					}
				});
    }


    /**
     * Acts only on 402. It writes an empty key through CldDalKPayPoi and calls initKey with no
     * listener. CldSapKPayPoi keeps signing with the old key until the new fetch stores one, and
     * if a fetch loop is already running, initKey returns at once.
     */
    public void errCodeFix(CldKReturn errRes) {
        if (errRes.errCode == 402) {
            String keyCode = "";
            CldDalKPayPoi.getInstance().setCldKPayPoiKey(keyCode);
            initKey(null);
        }
    }
}
