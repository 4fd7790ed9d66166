/*
 * Fetches a device's favorites list and its cloud destination list from a remote service and hands
 * each result to a caller-supplied listener. Each fetch first checks that the device id (duid) is
 * non-zero and that the network is connected; if either check fails, the listener is called at
 * once with null. Otherwise CldSapKFavorite builds the URL and body, and CldHttpClient posts them
 * asynchronously. The outcome then reaches the listener as either the parsed response or a fresh
 * result object that carries an error code. Callers share one instance, created on the first
 * getInstance call.
 */
package com.belbetra.ols.module.favorite;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.AuthFailureError;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.favorite.parse.ProtDestination;
import com.belbetra.ols.module.favorite.parse.ProtFavorite;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.olsbase.CldKReturn;

import java.util.concurrent.TimeoutException;

public class CldBllKFavorite {
    /**
     * Holds the shared instance; it stays null until getInstance first runs.
     */
    private static CldBllKFavorite cldKAccount;

    private CldBllKFavorite() {
    }

    public static CldBllKFavorite getInstance() {
        if (cldKAccount == null) {
            cldKAccount = new CldBllKFavorite();
        }
        return cldKAccount;
    }

    /**
     * Receives null when a local precondition fails, an object with errcode set when the request
     * fails, or the parsed server reply.
     */
    public interface IOlsDestinationListener {
        void onGetCludDestinations(ProtDestination result);
    }

    /**
     * Passes teardown to CldDalKFavorite; nothing is cleared in this class.
     */
    public void uninit() {
        CldDalKFavorite.getInstance().uninit();
    }

    public interface IOlsFavoriteListener {
        void onGetFavorites(ProtFavorite result);
    }

    /**
     * The lock covers only the checks and the request setup; the listener fires later on the HTTP
     * callback, outside the lock. A null listener is allowed, and the request is still sent.
     * Callers must treat a null result as "duid missing or offline", which is distinct from an
     * error-coded ProtFavorite.
     */
    public synchronized void getFavorites(int nPagesize, int page, int nDataType, final IOlsFavoriteListener favoriteListener) {
        CldKReturn ret = new CldKReturn();
        long duid = CldKDeviceAPI.getDuid();
        if (duid == 0) {
            ret.errCode = CldErrUtil.ERR_PARAM;
            ret.errMsg = "duid初始化失败";
            CldLog.e("ols", "login duid is zero!");
            if (null != favoriteListener) {
                favoriteListener.onGetFavorites(null);
            }
            return;
        }
        if (!CldPhoneNet.isNetConnected()) {
            ret.errCode = 10001;
            ret.errMsg = "网络异常";
            if (null != favoriteListener) {
                favoriteListener.onGetFavorites(null);
            }
            return;
        }
        int bussinessid = CldOlsEnv.getInstance().getBussinessid();
        // Replaces the local ret with the url and jsonPost built from the current duid and
        // business id; the error fields set above are never read.
        ret = CldSapKFavorite.getFavorites(nPagesize, page, nDataType, duid,bussinessid);
        // ProtFavorite.class tells the client which type to parse the reply body into before
        // onResponse runs.
        CldHttpClient.post(ret.url,ret.jsonPost, ProtFavorite.class, true, new CldResponse.ICldResponse<ProtFavorite>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Maps the error's cause to a code: a TimeoutException gives 10002, an
                // AuthFailureError gives 10006, and any other cause, including a null cause, gives
                // 10003. For example, a socket timeout wrapped in a VolleyError reaches the
                // listener as errcode 10002. A null error yields -1 with no message.
                ProtFavorite prot = new ProtFavorite();
                if (null != error) {
                    if (error != null) {
                        if(error.getCause () instanceof TimeoutException){
                            prot.errcode = 10002;
                            prot.errmsg = "小凯开小差了,请稍后重试";
                        }else if(error.getCause () instanceof AuthFailureError){
                            prot.errcode = 10006;
                            prot.errmsg = "小凯开小差了,请稍后重试";
                        }else{
                            prot.errcode = 10003;
                            prot.errmsg = "网络不给力，请检查网络连接";
                        }
                    }
                    error.printStackTrace();
                } else {
                    prot.errcode = -1;
                }
                if (null != favoriteListener) {
                    favoriteListener.onGetFavorites(prot);
                }
            }
            @Override
            public void onGetReqKey(String s) {
            }

            @Override
            public void onResponse(ProtFavorite response) {
                if (null != favoriteListener) {
                    favoriteListener.onGetFavorites(response);
                }
            }

        });
    }

    /**
     * Follows the same checks, error codes and callback flow as getFavorites. sourceType may be
     * null or empty, in which case it is left out of the request.
     */
    public synchronized void getCldDestinations(int dataSize, String sourceType,final IOlsDestinationListener destinationListener) {
        CldKReturn ret = new CldKReturn();
        long duid = CldKDeviceAPI.getDuid();
        if (duid == 0) {
            ret.errCode = CldErrUtil.ERR_PARAM;
            ret.errMsg = "duid初始化失败";
            CldLog.e("ols", "login duid is zero!");
            if (null != destinationListener) {
                destinationListener.onGetCludDestinations( null);
            }
            return;
        }
        if (!CldPhoneNet.isNetConnected()) {
            ret.errCode = 10001;
            ret.errMsg = "网络异常";
            if (null != destinationListener) {
                destinationListener.onGetCludDestinations( null);
            }
            return;
        }
        int bussinessid = CldOlsEnv.getInstance().getBussinessid();
        ret = CldSapKFavorite.getDestinations(dataSize, duid,bussinessid, sourceType);
        // The destination reply is parsed as ProtDestination, but it is posted to the same
        // endpoint used for favorites.
        CldHttpClient.post(ret.url,ret.jsonPost, ProtDestination.class, true, new CldResponse.ICldResponse<ProtDestination>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProtDestination prot = new ProtDestination();
                if (null != error) {
                    if (error != null) {
                        if(error.getCause () instanceof TimeoutException){
                            prot.errcode = 10002;
                            prot.errmsg = "小凯开小差了,请稍后重试";
                        }else if(error.getCause () instanceof AuthFailureError){
                            prot.errcode = 10006;
                            prot.errmsg = "小凯开小差了,请稍后重试";
                        }else{
                            prot.errcode = 10003;
                            prot.errmsg = "网络不给力，请检查网络连接";
                        }
                    }
                    error.printStackTrace();
                } else {
                    prot.errcode = -1;
                }
                if (null != destinationListener) {
                    destinationListener.onGetCludDestinations( prot);
                }
            }
            @Override
            public void onGetReqKey(String s) {
            }

            @Override
            public void onResponse(ProtDestination response) {
                if (null != destinationListener) {
                    destinationListener.onGetCludDestinations(response);
                }
            }

        });
    }

}
