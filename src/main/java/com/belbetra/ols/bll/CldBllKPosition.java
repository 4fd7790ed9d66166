/*
 * Fetches footprint data from the online service. initKey obtains a key code, either from the copy
 * stored in CldDalKPosition or by polling the server on a pool thread until one arrives, then sets
 * CldSapKPosition.keyCode and notifies the listener. getViewKFellows (map area, GET) and
 * getRoadKFellows (route, POST) send asynchronous requests and hand an error code plus a list of
 * parsed CldKFellow entries to a listener. Both pass the result code through errCodeFix, which on
 * 402 clears the stored key and runs initKey again to fetch a new one.
 */
package com.belbetra.ols.bll;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.api.CldKPositionAPI;
import com.belbetra.ols.base.CldOlsBase;
import com.belbetra.ols.dal.CldDalKAccount;
import com.belbetra.ols.dal.CldDalKPosition;
import com.belbetra.ols.sap.CldSapKPosition;
import com.belbetra.ols.sap.bean.CldSapKPParm;
import com.belbetra.ols.sap.parse.CldKPosParse;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.CldOlsThreadPool;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.ols.tools.CldSapReturn;

import java.util.ArrayList;
import java.util.List;

/**
 * 脚印
 *
 */
public class CldBllKPosition { 
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static CldBllKPosition cldKPosition;

    private CldBllKPosition(){
        
    }
    
    public static CldBllKPosition getInstance(){
        if (cldKPosition == null) {
            cldKPosition = new CldBllKPosition();
        }
        return cldKPosition;
    }

    /**
     * 初始化KY
     * 
     * @param listener
     *            初始化成功回调
     */
    public void initKey(final CldOlsBase.ICldOlsInitListener listener) {
        // Runs on the pool thread because the loop below blocks with sleeps until a key is
        // obtained.
        CldOlsThreadPool.submit(new Runnable() {

            @Override
            public void run() {
                // A stored non-empty key skips the loop, so no request is sent and the listener is
                // called at once.
                String kCode = CldDalKPosition.getInstance().getCldKPKey();
                // Number of one-second sleeps after a failed request, giving about five seconds
                // between attempts.
                int slpTimer = 5;
                // The loop has no attempt limit; it ends only once a non-empty code has been
                // obtained and stored.
                while (TextUtils.isEmpty(kCode)) {
                    int sleepSc = 0;
                    // While offline it waits three seconds and checks again without sending a
                    // request.
                    if (!CldPhoneNet.isNetConnected()) {
                        try {
                            Thread.sleep(3000L);
                        } catch (Exception e) {
                        }
                        continue;
                    }
                    // initKeyCode supplies the URL in errRes; parseJson then writes the result
                    // code and message into that same object.
                    CldSapReturn errRes = CldSapKPosition.initKeyCode();
                    String strRtn = CldHttpClient.get(errRes.url);
                    CldKPosParse.ProtPosKey protKeyCode = CldSapParser.parseJson(strRtn,
                            CldKPosParse.ProtPosKey.class, errRes);
                    CldLog.d("ols", errRes.errCode + "_initKPosKey");
                    CldLog.d("ols", errRes.errMsg + "_initKPosKey");
                    CldErrUtil.handleErr(errRes, null);
                    // An unparsed body, a non-zero errCode, missing data or an empty code all
                    // count as failure and lead to the back-off below.
                    if (protKeyCode == null || errRes.errCode != 0 || protKeyCode.data == null
                            || TextUtils.isEmpty(protKeyCode.data.code)) {
                        // Sleeps one second per pass; an interrupt ends the wait early, so the
                        // next request is sent at once.
                        while (sleepSc < slpTimer) {
                            try {
                                // 睡眠固定时间
                                Thread.sleep(1000L);
                                sleepSc++;    
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                        continue;
                    }
                    // Storing the code lets later initKey calls finish without network traffic
                    // until errCodeFix clears it.
                    kCode = protKeyCode.data.code;
                    CldDalKPosition.getInstance().setCldKPKey(kCode);
                }
                // 请求的KEY
                CldSapKPosition.keyCode = kCode;
                // Reached once kCode has been copied into CldSapKPosition.keyCode; a null listener
                // is allowed, which errCodeFix relies on.
                if (listener != null ) {
                    listener.onInitReslut();
                }
            }
        });
    }

    /**
     * 获取当前地图视野范围内指定聚合等级的脚印
     * 
     * @param minx
     * @param miny
     * @param maxx
     * @param maxy
     * @param zoom
     *            地图缩放等级
     * @param source
     *            数据类型
     * @param listener
     *            结果回调
     */
    public void getViewKFellows(long minx, long miny, long maxx, long maxy, int zoom, int source,
            final CldKPositionAPI.ICldViewKFellowListener listener) {
        // Reported to the listener on every path, and left empty when offline or when the request
        // fails.
        final List<CldSapKPParm.CldKFellow> list = new ArrayList<CldSapKPParm.CldKFellow>();
        final CldSapReturn errRes = new CldSapReturn();
        // When offline, reports 10001 with the empty list at once, in the caller's thread, without
        // a request.
        if (!CldPhoneNet.isNetConnected()) {
            if (listener != null ) {
                listener.onGetViewKFellowsResult(10001, list);
            }
            return;
        }

        // The area bounds, zoom and source go into the request together with the device id from
        // CldDalKAccount.
        CldSapReturn request = CldSapKPosition.getPoiByArea(minx, miny, maxx, maxy, zoom, source,
                CldDalKAccount.getInstance().getDuid());
        CldHttpClient.get(request.url, CldKPosParse.ProtListKFellow.class,
                new CldResponse.ICldResponse<CldKPosParse.ProtListKFellow>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // handlerException fills errRes from the network error, then the empty list is
                // reported with that code.
                CldErrUtil.handlerException(error, errRes);
                if (listener != null ) {
                    listener.onGetViewKFellowsResult(errRes.errCode, list);
                }
            }

            @Override
            public void onResponse(CldKPosParse.ProtListKFellow response) {
                // parseObject sets errRes.errCode and errMsg from the response body.
                CldSapParser.parseObject(response, CldKPosParse.ProtListKFellow.class, errRes);
                CldKPosParse.ProtListKFellow protKFellow = response;
                CldLog.d("ols", errRes.errCode + "_get_ViewKU");
                CldLog.d("ols", errRes.errMsg + "_get_ViewKU");
                CldErrUtil.handleErr(errRes, null);
                // On 402 this clears the key and restarts initKey in the background, while the
                // listener below still receives 402.
                errCodeFix(errRes);
                if (protKFellow != null) {
                    // Entries are added to the list even when errCode is non-zero, so the listener
                    // may get both an error code and data.
                    protKFellow.protParse(list);
                }
                if (listener != null ) {
                    listener.onGetViewKFellowsResult(errRes.errCode, list);
                }
            }

            @Override
            public void onGetReqKey(String reqKey) {
            }
        });


    }

    /**
     * 获取当前已规划路线指定偏差值范围内脚印
     * 
     * @param num
     *            偏差范围值
     * @param uids
     *            路径上点序列
     * @param listener
     *            结果回调
     */
    public void getRoadKFellows(int num, String uids, final CldKPositionAPI.ICldRoadKFellowListener listener) {
        // Same contract as in getViewKFellows: the list is always passed to the listener and stays
        // empty on failure.
        final List<CldSapKPParm.CldKFellow> list = new ArrayList<CldSapKPParm.CldKFellow>();
        final CldSapReturn errRes = new CldSapReturn();
        if (!CldPhoneNet.isNetConnected()) {
            if (listener != null ) {
                if (listener != null ) {
                    listener.onGetRoadKFellowsResult(10001, list);
                }
            }
            return;
        }
        // The route's point ids and the device id go into request.jsonPost, which is sent as the
        // POST body.
        CldSapReturn request = CldSapKPosition.getPoiByRoute(num, uids, CldDalKAccount.getInstance().getDuid());
        CldHttpClient.post(request.url, request.jsonPost, CldKPosParse.ProtListKFellow.class,
                new CldResponse.ICldResponse<CldKPosParse.ProtListKFellow>() {
           
            @Override
            public void onErrorResponse(VolleyError error) {
                CldErrUtil.handlerException(error, errRes);
                if (listener != null ) {
                    listener.onGetRoadKFellowsResult(errRes.errCode, list);
                }
            }
            
            @Override
            public void onResponse(CldKPosParse.ProtListKFellow response) {
                CldSapParser.parseObject(response, CldKPosParse.ProtListKFellow.class, errRes);
                CldKPosParse.ProtListKFellow protKFellow = response;
                // The list is filled before logging and error handling, but the listener receives
                // the same code and list as in getViewKFellows.
                if (protKFellow != null) {
                    protKFellow.protParse(list);
                }
                CldLog.d("ols", errRes.errCode + "_get_RouteKU");
                CldLog.d("ols", errRes.errMsg + "_get_RouteKU");
                CldErrUtil.handleErr(errRes, null);
                errCodeFix(errRes);
                if (listener != null ) {
                    listener.onGetRoadKFellowsResult(errRes.errCode, list);
                }
                
            }
            
            @Override
            public void onGetReqKey(String reqKey) {
            }
        });

    }

    /**
     * Only 402 has an effect: emptying the stored key makes initKey's loop request a new one;
     * every other code is left as it is.
     */
    public void errCodeFix(CldSapReturn errRes){
        switch (errRes.errCode)  {
            case 402:
                CldDalKPosition.getInstance().setCldKPKey("");
                initKey(null);
                break;
            default:
                break;
        }
    }

}
