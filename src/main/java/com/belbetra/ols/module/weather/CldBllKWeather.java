/*
 * Fetches three kinds of weather data over HTTP and passes each result to a caller-supplied
 * listener as a code plus payload. Each public method checks connectivity, gets a request from
 * CldSapKWeather whose url is fetched with CldHttpClient.get, and maps the parsed reply onto the
 * listener: 0 with data on success, otherwise an error code with null. A CldKReturn created for
 * each call collects the error code and message filled in by CldSapParser,
 * CldOlsErrManager.handleErr or handlerException, and failures report that code. Callers get the
 * single shared object through getInstance, whose construction runs CldSapKWeather.initKey before
 * any request is built.
 */
package com.belbetra.ols.module.weather;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.module.weather.parse.ProtWeatherCapacity;
import com.belbetra.ols.module.weather.parse.ProtWeatherForecast;
import com.belbetra.ols.module.weather.parse.ProtWeatherObserve;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;

public class CldBllKWeather {

    /**
     * Lazily created by getInstance and stays null until the first call.
     */
    private static CldBllKWeather instance;

    /**
     * Private, so getInstance is the only way to create the object, and initKey runs as part of
     * creating the shared instance.
     */
    private CldBllKWeather() {
        CldSapKWeather.initKey();
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static CldBllKWeather getInstance() {
        if (instance == null) {
            synchronized (CldBllKWeather.class) {
                if (instance == null) {
                    instance = new CldBllKWeather();
                }
            }
        }
        return instance;
    }
    
    /**
     * Requests capacity data of the given type; the listener gets 0 and the first list entry only
     * when the server reports errcode 1 with exactly one result.
     */
    public void getWeatherCapacity(int type, final CldKWeatherAPI.ICldWeatherCapacityDeatailrListener listener) {
        // Without a connection the listener is told 10001 directly on the caller's thread, and no
        // request is sent.
        if (!CldPhoneNet.isNetConnected()) {
            if (listener != null) {
                listener.onGetResult(10001, null);
            }
            return;
        }
        // Made fresh for each call and captured by both callbacks, so separate requests do not
        // share error state.
        final CldKReturn errRes = new CldKReturn();
        final CldKReturn request = CldSapKWeather.getWeatherCapacity(type);
        CldHttpClient.get(request.url, ProtWeatherCapacity.class, new CldResponse.ICldResponse<ProtWeatherCapacity>() {

            @Override
            public void onGetReqKey(String requestKey) {
            }

            @Override
            public void onResponse(ProtWeatherCapacity response) {
                // Fills errRes before any branch, so every failure path below can report
                // errRes.errCode.
                CldSapParser.parseObject(response, ProtWeatherCapacity.class, errRes);
                if(response != null){
                    CldLog.d("ols", errRes.errCode + "_weatherobserve");
                    CldLog.d("ols", errRes.errMsg + "_weatherobserve");
                    // The shared error handler sees the request and the parsed error before the
                    // listener is called.
                    CldOlsErrManager.handleErr(request, errRes);
                    if (response.errcode == 1) {
                        // A result count other than 1, such as 0 or 2, is reported as 10005 with
                        // no data even though errcode is 1.
                        if (response.resultsize == 1) {
                            ProtWeatherCapacity.ProtWeatherCapacityDeatail info = response.resultlist.get(0);
                            if (listener != null){
                                listener.onGetResult(0, info);
                            }
                        } else {
                            if (listener != null) listener.onGetResult(10005, null);
                        }
                    } else {
                        if (listener != null) listener.onGetResult(errRes.errCode, null);
                    }
                }else{
                    // A null response still reports whatever code parseObject recorded in errRes.
                    if (listener != null) listener.onGetResult(errRes.errCode, null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures are converted into errRes first, so the listener gets a
                // code from errRes here as well.
                CldOlsErrManager.handlerException(error, errRes);
                if (listener != null) listener.onGetResult(errRes.errCode, null);
            }
        });

    }

    /**
     * Same flow as getWeatherCapacity, but for observed weather of the given type, delivering the
     * first ProtWeatherDeatail entry.
     */
    public void observeWeather(int type, final CldKWeatherAPI.ICldWeatherListener listener) {
        if (!CldPhoneNet.isNetConnected()) {
            if (listener != null) {
                listener.onGetResult(10001, null);
            }
            return;
        }
        final CldKReturn errRes = new CldKReturn();
        final CldKReturn request = CldSapKWeather.observeWeather(type);
        CldHttpClient.get(request.url, ProtWeatherObserve.class, new CldResponse.ICldResponse<ProtWeatherObserve>() {

            @Override
            public void onGetReqKey(String requestKey) {
            }

            @Override
            public void onResponse(ProtWeatherObserve response) {
                CldSapParser.parseObject(response, ProtWeatherObserve.class, errRes);
                if(response != null){
                    CldLog.d("ols", errRes.errCode + "_weatherobserve");
                    CldLog.d("ols", errRes.errMsg + "_weatherobserve");
                    CldOlsErrManager.handleErr(request, errRes);
                    if (response.errcode == 1) {
                        if (response.resultsize == 1) {
                            ProtWeatherObserve.ProtWeatherDeatail info = response.resultlist.get(0);
                            if (listener != null){
                                listener.onGetResult(0, info);
                            }
                        } else {
                            if (listener != null) listener.onGetResult(10005, null);
                        }
                    } else {
                        if (listener != null) listener.onGetResult(errRes.errCode, null);
                    }
                }else{
                    if (listener != null) listener.onGetResult(errRes.errCode, null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, errRes);
                if (listener != null) listener.onGetResult(errRes.errCode, null);
            }
        });

    }

    /**
     * Unlike the other two requests, with errcode 1 this hands the whole ProtWeatherForecast to
     * the listener and does not check resultsize.
     */
    public void getWeatherForecast(String adcode, int trans, final CldKWeatherAPI.ICldWeatherForecastListener listener) {
        if (!CldPhoneNet.isNetConnected()) {
            if (listener != null) {
                listener.onGetResult(10001, null);
            }
            return;
        }
        final CldKReturn errRes = new CldKReturn();
        // adcode and trans go unchanged into building the request url.
        final CldKReturn request = CldSapKWeather.getWeatherForecast(adcode, trans);
        CldHttpClient.get(request.url, ProtWeatherForecast.class, new CldResponse.ICldResponse<ProtWeatherForecast>() {

            @Override
            public void onGetReqKey(String requestKey) {
            }

            @Override
            public void onResponse(ProtWeatherForecast response) {
                CldSapParser.parseObject(response, ProtWeatherForecast.class, errRes);
                if(response != null){
                    CldLog.d("ols", errRes.errCode + "_weatherobserve");
                    CldLog.d("ols", errRes.errMsg + "_weatherobserve");
                    CldOlsErrManager.handleErr(request, errRes);
                    if (response.errcode == 1){
                        if (listener != null) {
                            listener.onGetResult(0, response);
                        }
                    } else {
                        if (listener != null) listener.onGetResult(errRes.errCode, null);
                    }
                }else{
                    if (listener != null) listener.onGetResult(errRes.errCode, null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, errRes);
                if (listener != null) listener.onGetResult(errRes.errCode, null);
            }
        });

    }
}
