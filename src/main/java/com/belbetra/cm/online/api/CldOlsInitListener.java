/*
 * When the OLS configuration updates, passes the server domains looked up by index 14, 10 and 15
 * from CldKConfigAPI to CldKtmcUtil, in that order.
 */
package com.belbetra.cm.online.api;

import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.ols.api.CldOlsBase;

/**
 * OLS 初始化监听
 */
public class CldOlsInitListener implements CldOlsBase.IInitListener {

    @Override
    public void onUpdateConfig() {
        CldKtmcUtil.getInstance().setSvrAddr(
                CldKConfigAPI.getInstance().getSvrDomain(14),
                CldKConfigAPI.getInstance().getSvrDomain(10),
                CldKConfigAPI.getInstance().getSvrDomain(15));
    }

}
