package com.belbetra.cm.frame;

import com.belbetra.nv.env.CldNvBaseEnv;

/**
 * The truck product's Application (HY): the car product's parameters with the truck project type,
 * which switches the program to its truck modes (CldModeUtils.isTruckCarMode).
 */
public class CldHYNaviApplication extends CldNaviApplication {

    @Override
    public CldProjectParam getInitParams() {
        CldProjectParam param = super.getInitParams();
        param.projectType = CldNvBaseEnv.ProjectType.TYPE_HY;
        return param;
    }
}
