/*
 * Handles statistics reporting: it obtains a statistics key code in the background and posts data
 * reports, passing the server's result code back to a listener. initKey reads a cached key from
 * CldDalKStat and, if that is empty, polls the server until a key arrives, then gives it to
 * CldSapKStat. uploadHYData and upDownloadFailed build their requests through CldSapKStat, post
 * them, and run the response code through errCodeFix. On 402, errCodeFix clears the cached key and
 * calls initKey again, while the isRequestKey flag stops a second fetch loop from starting when
 * one is already running.
 */
package com.belbetra.ols.module.stat;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.module.stat.bean.CldDownloadFailedInfo;
import com.belbetra.ols.module.stat.bean.CldHYUpData;
import com.belbetra.ols.module.stat.parse.ProtStatKey;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.base.CldOlsThreadPool;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;

public class CldBllKStat {
    private static CldBllKStat  instance;

    private CldBllKStat() {
    }

    public static CldBllKStat getInstance() {
        if (instance == null) {
            synchronized (CldBllKStat.class) {
                if (instance == null) {
                    instance = new CldBllKStat();
                }
            }
        }
        return instance;
    }

    /**
     * Set while a key-fetch task runs and cleared only once a key is found; a call to initKey
     * while it is set returns at once, so that caller's listener is never notified.
     */
    private boolean isRequestKey = false;
    
    public void initKey(final CldOlsEnv.ICldOlsModuleInitListener listener) {
        if (isRequestKey) {
            return;
        }
        isRequestKey = true;
        CldOlsThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Seconds to wait after a failed fetch, raised by 5 each round up to 30: failures
                // wait 5, 10, 15, 20, 25, 30, 30, ... seconds.
                int count = 5;
                String key = CldDalKStat.getInstance().getCldKStatKey();
                // No attempt limit: the loop ends only through the return once a non-empty key
                // exists, including a key fetched on the previous pass.
                while (true) {
                    if (!TextUtils.isEmpty(key)) {
                        CldSapKStat.setKeyCode(key);
                        isRequestKey = false;
                        if (listener != null) {
                            listener.onInitReslut();
                        }
                        return;
                    }
                    // While offline it rechecks every 3 seconds and does not raise the back-off,
                    // because continue skips the count update.
                    if (!CldPhoneNet.isNetConnected()) {
                        try {
                            Thread.sleep(1000 * 3L);
                        } catch (Exception e) {
                            // keep waiting for the network
                        }
                        continue;
                    }
                    CldKReturn kReturn = CldSapKStat.initKeyCode();
                    String data = CldHttpClient.get(kReturn.url);
                    ProtStatKey json = CldSapParser.parseJson(data, ProtStatKey.class, kReturn);
                    CldLog.d("ols", kReturn.errCode + "_initKstatKey");
                    CldLog.d("ols", kReturn.errMsg + "_initKstatKey");
                    CldOlsErrManager.handleErr(kReturn, null);
                    // A key counts only if parsing succeeded, errCode is 0 and the code is
                    // non-empty; it is then persisted, and the next pass applies it and returns.
                    if (json != null && kReturn.errCode == 0 && json.data != null
                            && !TextUtils.isEmpty(json.data.code)) {
                        key = json.data.code;
                        CldDalKStat.getInstance().setCldKStatKey(key);
                    } else {
                        // Waits one second at a time; an interrupt ends this wait early but not
                        // the outer loop.
                        for (int i = 0; i < count; i++) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                    if (count >= 30) {
                        count = 30;
                    } else {
                        count += 5;
                    }
                }
            }
        });
    }

    /**
     * kReturn2 carries the request URL and body built by CldSapKStat, while kReturn collects the
     * outcome given to the listener. Null data reports CldErrUtil.ERR_PARAM at once and sends
     * nothing.
     */
    public void uploadHYData(CldHYUpData data, ICldResultListener listener) {
        final CldKReturn kReturn = new CldKReturn();
        if (data == null) {
            CldLog.e("ols", "uploadHYData param is null!");
            if (listener != null) {
                listener.onGetResult(CldErrUtil.ERR_PARAM);
            }
            return;
        }
        final CldKReturn kReturn2 = CldSapKStat.uploadHYData(data);
        CldHttpClient.post(kReturn2.url, kReturn2.jsonPost, ProtBase.class, false, new CldResponse.ICldResponse<ProtBase>() {

            @Override
            public void onResponse(ProtBase base) {
                if (base != null) {
                    kReturn.errCode = base.getErrcode();
                    kReturn.errMsg = base.getErrmsg();
                } else {
                    // An empty parse result is reported as code 10004 with a parse-error message.
                    kReturn.errCode = 10004;
                    kReturn.errMsg = "解析错误";
                }
                CldOlsErrManager.handleErr(kReturn2, kReturn);
                // The listener gets the code only after errCodeFix has acted on it, so a 402 has
                // already cleared the key and started a new fetch.
                errCodeFix(kReturn);
                CldLog.d("ols", kReturn.errCode + "_uploadHYData");
                CldLog.d("ols", kReturn.errMsg + "_uploadHYData");
                if (listener != null) {
                    listener.onGetResult(kReturn.errCode);
                }
            }

            @Override
            public void onGetReqKey(String reqKey) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures skip errCodeFix; the code comes from handlerException.
                CldOlsErrManager.handlerException(error, kReturn);
                if (listener != null) {
                    listener.onGetResult(kReturn.errCode);
                }
            }
        });
    }

    /**
     * Follows the same flow as uploadHYData, with its own null-parameter check and log tags.
     */
    public void upDownloadFailed(CldDownloadFailedInfo info, ICldResultListener listener) {
        final CldKReturn kReturn = new CldKReturn();
        if (info == null) {
            CldLog.e("ols", "upDownloadFailed param is null!");
            if (listener != null) {
                listener.onGetResult(CldErrUtil.ERR_PARAM);
            }
            return;
        }
        final CldKReturn kReturn2 = CldSapKStat.upDownloadFailed(info);
        CldHttpClient.post(kReturn2.url, kReturn2.jsonPost, ProtBase.class, false, new CldResponse.ICldResponse<ProtBase>() {

            @Override
            public void onResponse(ProtBase base) {
                if (base != null) {
                    kReturn.errCode = base.getErrcode();
                    kReturn.errMsg = base.getErrmsg();
                } else {
                    kReturn.errCode = 10004;
                    kReturn.errMsg = "解析错误";
                }
                CldOlsErrManager.handleErr(kReturn2, kReturn);
                errCodeFix(kReturn);
                CldLog.d("ols", kReturn.errCode + "_upDownloadFailed");
                CldLog.d("ols", kReturn.errMsg + "_upDownloadFailed");
                if (listener != null) {
                    listener.onGetResult(kReturn.errCode);
                }
            }

            @Override
            public void onGetReqKey(String reqKey) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, kReturn);
                if (listener != null) {
                    listener.onGetResult(kReturn.errCode);
                }
            }
        });
    }

    /**
     * 402 clears the stored key and restarts initKey with no listener, which does nothing if a
     * fetch loop is already active. 500 asks for a session re-login. 501 marks the session
     * invalid. Any other code is left alone.
     */
    public void errCodeFix(CldKReturn kReturn) {
        switch (kReturn.errCode) {
        case 402:
            CldDalKStat.getInstance().setCldKStatKey("");
            getInstance().initKey(null);
            break;
        case 500:
            CldKDecoupAPI.getInstance().sessionRelogin();
            break;
        case 501:
            String session = CldKDecoupAPI.getInstance().parseSession(kReturn);
            // A 501 applies only to the current session: if the session parsed from the response
            // is empty or differs from the active one, nothing is invalidated.
            if (!session.equals(CldKDecoupAPI.getInstance().getSession()) || TextUtils.isEmpty(session)) {
                return;
            }
            CldKDecoupAPI.getInstance().sessionInvalid(501, 0);
            break;

        default:
            break;
        }
    }
}
