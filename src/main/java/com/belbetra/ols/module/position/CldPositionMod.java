/*
 * Does no work at init, and starts the position key fetch, with no listener, once online data
 * arrives.
 */
package com.belbetra.ols.module.position;

import com.belbetra.ols.tools.model.CldOlsInitMod;

public class CldPositionMod extends CldOlsInitMod {

    @Override
    public int init(Object initParam) {
        return 0;
    }

    @Override
    public void initOnlineData(Object onlineData) {
        CldBllKPosition.getInstance().initKey(null);
    }


}
