package com.belbetra.cm.frame;

import com.belbetra.nv.env.CldNvBaseEnv;

/**
 * The program's Application (named in the manifest): the car product (CM), with the parameters
 * CldNaviManager falls back to for CM.
 */
public class CldNaviApplication extends AbsNaviApplication implements ICldProjectInit {

    @Override
    protected void initProject() {
        CldNaviCtx.init(this);
    }

    @Override
    public CldProjectParam getInitParams() {
        CldProjectParam param = new CldProjectParam();
        param.naviDir = "NaviOne.CM";
        param.projectType = CldNvBaseEnv.ProjectType.TYPE_CM;
        param.authCode = "YOUR_AUTH_CODE";
        param.appid = 9;
        param.apptype = 1;
        param.appname = "CM";
        param.bussinessid = 1;
        return param;
    }
}
