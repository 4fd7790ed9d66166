/*
 * Keeps one lazily created shared instance that passes unInit and the hot-check query on to the
 * ICldCMCallBack last given to setListener. While no listener is set, unInit does nothing and
 * isNeedHot answers false.
 */
package com.belbetra.cm.util.cm;

import com.belbetra.cm.listener.ICldCMCallBack;

/**
 * 地图管理回调接口util类
 */
public class CldCallBackUtil  {
   
    private ICldCMCallBack mICldCMCallBack;
    private static CldCallBackUtil mCldCallBackUtil;
    public static CldCallBackUtil getInstance(){
        if(mCldCallBackUtil == null){
            mCldCallBackUtil = new CldCallBackUtil();
        }
        return mCldCallBackUtil;
    }
    
  
    public void setListener(ICldCMCallBack mICldCMCallBack) {
        this.mICldCMCallBack = mICldCMCallBack;
    }
    
    public void unInit(){
        if(mICldCMCallBack != null){
            mICldCMCallBack.unInit();
        }
    }
    
    public boolean isNeedHot(){
        if(mICldCMCallBack != null){
            return mICldCMCallBack.isCmNeedHot();
        }
        return false;
    }
}
