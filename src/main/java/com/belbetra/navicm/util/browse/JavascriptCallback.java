package com.belbetra.navicm.util.browse;

/**
 * 
 * @ClassName : JavascriptCallback
 * @Description : js调用本地方法回调接口
 */
public interface JavascriptCallback {

    /** A page asks for a map action; name carries its data. */
    void doWebMapAction(String name, int actionType);
}
