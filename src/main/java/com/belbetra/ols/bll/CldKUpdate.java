/*
 * Wraps the online map version query. When the network is up it calls CldSapUpdate with the
 * current account's user id and session, and returns the parsed result.
 */
package com.belbetra.ols.bll;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.ols.dal.CldDalKAccount;
import com.belbetra.ols.sap.CldSapUpdate;
import com.belbetra.ols.tools.CldSapReturn;

public class CldKUpdate {
    private static CldKUpdate cldKUpdate;

    private CldKUpdate() {
        super();
    }

    public static CldKUpdate getInstance() {
        if (cldKUpdate == null) {
            cldKUpdate = new CldKUpdate();
        }
        return cldKUpdate;
    }

    /***
     * 获取地图版本信息
     */
    public CldSapReturn getOnlineMapVersion() {
        CldSapReturn rltSapRet = new CldSapReturn();
        if (CldPhoneNet.isNetConnected()) {
            // Fixed arguments are version 1, t 2 and f 1. Offline, the default CldSapReturn comes
            // back without any request.
            rltSapRet = CldSapUpdate.getInstance().getOnlineMapVersion(CldDalKAccount.getInstance().getKuid(),
                    CldDalKAccount.getInstance().getSession(), 1, 2, 1);
        }
        return rltSapRet;
    }
}
