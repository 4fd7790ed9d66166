/*
 * Sends two one-way requests for real-time info data. checkKrtiVersion fetches the server's
 * version record and hands the locally stored version from CldDalKRtinfor to the response's
 * protParse. updateCityIds fetches city ids for the current account and session and stores them in
 * CldDalKRtinfor, but only when the reply succeeds. Both return silently when offline and report
 * nothing to a caller; failures only pass through CldErrUtil.
 */
package com.belbetra.ols.bll;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.dal.CldDalKAccount;
import com.belbetra.ols.dal.CldDalKRtinfor;
import com.belbetra.ols.sap.CldSapKPub;
import com.belbetra.ols.sap.parse.CldKRtinforParse;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.ols.tools.CldSapReturn;

public class CldBllKRtinfor {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static CldBllKRtinfor cldKRtinfor;

    // 单例模式 获取实例
    public static CldBllKRtinfor getInstance() {
        if (cldKRtinfor == null) {
        	cldKRtinfor = new CldBllKRtinfor();
        }
        return cldKRtinfor;
    }

    private CldBllKRtinfor() {
    }

    public void checkKrtiVersion() {

        // Collects the result code and message for this one request; only the callbacks below read
        // it.
        final CldSapReturn errRes = new CldSapReturn();
        if (!CldPhoneNet.isNetConnected()) {
            // When offline it returns without a request, so the stored version stays unchanged.
            return;
        }
        final CldSapReturn request = CldSapKPub.checkKrtiVersion();
        CldHttpClient.get(request.url, CldKRtinforParse.ProtRtiVersion.class,
                new CldResponse.ICldResponse<CldKRtinforParse.ProtRtiVersion>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only records the error; no local data is touched.
                CldErrUtil.handlerException(error, errRes);
            }

            @Override
            public void onResponse(CldKRtinforParse.ProtRtiVersion response) {
                CldSapParser.parseObject(response, CldKRtinforParse.ProtRtiVersion.class, errRes);
                CldKRtinforParse.ProtRtiVersion protRtiVersion = response;
                CldLog.d("ols", errRes.errCode + "_getKrtiVer");
                // Unlike CldBllKPosition, handleErr receives the request as well as the result.
                CldErrUtil.handleErr(request, errRes);

                if (protRtiVersion != null) {
                    // protParse receives the stored version and runs even when errCode is
                    // non-zero, as long as a body was parsed.
                    protRtiVersion.protParse(CldDalKRtinfor.getInstance().getCldKrtiVersion());
                }
                
            }

            @Override
            public void onGetReqKey(String reqKey) {
            }
        });
    }

    public void updateCityIds() {

        final CldSapReturn errRes = new CldSapReturn();
        if (!CldPhoneNet.isNetConnected()) {
            // Offline: no request is made and the stored city ids stay as they are.
            return;
        }
        // The request carries kuid, session, business id, a fixed 1, app type and device id.
        final CldSapReturn request = CldSapKPub.updateCityId(CldDalKAccount.getInstance().getKuid(), CldDalKAccount
                .getInstance().getSession(), CldOlsEnv.getInstance().getBussinessid(), 1, CldOlsEnv.getInstance()
                .getApptype(), CldDalKAccount.getInstance().getDuid());
        CldHttpClient.get(request.url, CldKRtinforParse.ProtRtiCity.class,
                new CldResponse.ICldResponse<CldKRtinforParse.ProtRtiCity>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only errRes is filled, so the previously stored ids remain.
                CldErrUtil.handlerException(error, errRes);
            }

            @Override
            public void onResponse(CldKRtinforParse.ProtRtiCity response) {
                CldSapParser.parseObject(response, CldKRtinforParse.ProtRtiCity.class, errRes);
                CldKRtinforParse.ProtRtiCity protRtiCity = response;
                CldLog.d("ols", errRes.errCode + "_getCityId");
                CldLog.d("ols", errRes.errMsg + "_getCityId");
                CldErrUtil.handleErr(request, errRes);

                if (protRtiCity != null && errRes.errCode == 0) {
                    // The stored city ids are replaced only for a non-null body whose
                    // errRes.errCode reports success.
                    CldDalKRtinfor.getInstance().setCityIds(protRtiCity.getData());
                }
                
            }

            @Override
            public void onGetReqKey(String reqKey) {
            }
        });
    }
}
