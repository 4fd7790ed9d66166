package com.belbetra.navicm.util.browse;

/**
 * 
 * @ClassName : JavascriptCallback
 * @Description : js调用本地方法回调接口
 */
public interface JavascriptCallback {
    
}
