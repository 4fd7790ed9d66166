/*
 * Applies the context and navigation path to the environment, starts online-service initialization
 * with the app identity fields, then initializes the engine, marking itself ready only when that
 * returns 0. Uninit and data loading are delegated to the engine, and getInstance creates the
 * instance lazily.
 */
package com.belbetra.nv.frame;

import android.text.TextUtils;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.online.CldOlsInitListener;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.base.bean.CldOlsInitParam;
import com.belbetra.ols.init.CldOlsBase;

/**
 * 导航基础模块：设置环境，初始化在线服务，再启动引擎
 */
public class CldNvBaseManager extends CldBaseModel {
    private static CldNvBaseManager mInstance = null;
    private CldNvBaseInitParam mParam = null;
    private AppProperty mAppProperty = null;

    /** 应用属性 */
    public static class AppProperty {
        // 是否使用开放平台
        public boolean useOpenPlatForm = true;
    }

    private CldNvBaseManager() {
    }

    public static CldNvBaseManager getInstance() {
        if (mInstance == null) {
            mInstance = new CldNvBaseManager();
        }
        return mInstance;
    }

    /** 未设置时为null，此时按使用开放平台处理 */
    public AppProperty getAppProperty() {
        return mAppProperty;
    }

    @Override
    public int init(Object param) {
        // Repeat calls after a successful init return 0 and do nothing.
        if (bInit) {
            return 0;
        }
        mParam = (CldNvBaseInitParam) param;
        // A null param falls back to the defaults in CldNvBaseInitParam; a param of another type
        // throws ClassCastException.
        if (mParam == null) {
            mParam = new CldNvBaseInitParam();
        }
        // Context and path are applied only when given, so otherwise earlier environment values
        // stay.
        if (mParam.context != null) {
            CldNvBaseEnv.setAppContext(mParam.context);
        }
        if (!TextUtils.isEmpty(mParam.naviPath)) {
            CldNvBaseEnv.saveNaviOnePath(mParam.naviPath);
        }

        CldOlsInitParam olsParam = new CldOlsInitParam();
        olsParam.isTestVersion = CldNaviUtil.isTestVerson();
        olsParam.appid = mParam.appid;
        olsParam.apptype = mParam.apptype;
        olsParam.appname = mParam.appname;
        olsParam.bussinessid = mParam.bussinessid;
        olsParam.cid = mParam.cid;
        olsParam.key = mParam.authCode;
        olsParam.appPath = CldNvBaseEnv.getAppPath();
        CldOlsInitListener olsListener = new CldOlsInitListener();
        olsListener.setCallBack(mParam.olsInitListener);
        // Online-service init starts before the engine and is not undone if engine init fails.
        CldOlsBase.getInstance().init(olsParam, olsListener);

        int ret = CldEngine.getInstance().init(mParam.listener);
        // bInit stays false on failure, so a later init runs every step again, including
        // online-service init.
        if (ret == 0) {
            bInit = true;
        }
        return ret;
    }

    @Override
    public int unInit() {
        if (!bInit) {
            return 0;
        }
        // The flag is cleared before the engine call, so even a failed engine uninit leaves the
        // module marked uninitialized.
        bInit = false;
        return CldEngine.getInstance().unInit();
    }

    @Override
    public Object getParams() {
        return mParam;
    }

    @Override
    public int setParams(Object param) {
        // Replaces the stored parameters without running init again.
        mParam = (CldNvBaseInitParam) param;
        return 0;
    }

    @Override
    public int loadData() {
        // Delegates to the engine whether or not init has succeeded.
        return CldEngine.getInstance().loadData();
    }

    @Override
    public int loadDefaultData() {
        return CldEngine.getInstance().loadDefaultData();
    }
}
