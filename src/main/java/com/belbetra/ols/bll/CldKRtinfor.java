/*
 * Network-checked wrappers that call CldSapKRtinfor for the KRTI version check and the city id
 * update. Account identifiers come from CldDalKAccount and business identifiers from CldBllUtil.
 */
package com.belbetra.ols.bll;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.ols.dal.CldDalKAccount;
import com.belbetra.ols.sap.CldSapKRtinfor;
import com.belbetra.ols.tools.CldSapReturn;

public class CldKRtinfor {
    private static CldKRtinfor cldKRtinfor;

    public static CldKRtinfor getInstance() {
        if (null == cldKRtinfor) {
            return new CldKRtinfor();
        } else {
            return cldKRtinfor;
        }
    }

    private CldKRtinfor() {
        super();
    }

    /***
     * 检查KRTI版本信息
     */
    public CldSapReturn checkKrtiVersion() {
        CldSapReturn rltSapRet = new CldSapReturn();
        // Offline, the default CldSapReturn is returned without a request, unlike updateCityIds,
        // which marks that case with -2.
        if (CldPhoneNet.isNetConnected()) {
            rltSapRet = CldSapKRtinfor.getInstance().checkKrtiVersion();
        }
        return rltSapRet;
    }

    /***
     * 更新城市信息
     */
    public CldSapReturn updateCityIds() {
        CldSapReturn rltSapRet = new CldSapReturn();
        if (CldPhoneNet.isNetConnected()) {
            // Passes 1 as the version argument; user id, session and device id come from the
            // current account.
            rltSapRet = CldSapKRtinfor.getInstance().updateCityId(CldDalKAccount.getInstance().getKuid(),
                    CldDalKAccount.getInstance().getSession(), CldBllUtil.getInstance().getBussinessid(), 1,
                    CldBllUtil.getInstance().getApptype(), CldDalKAccount.getInstance().getDuid());
        } else {
            // 无网络
            rltSapRet.errCode = -2;
        }
        return rltSapRet;
    }
}
