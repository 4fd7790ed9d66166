/*
 * Static front for online map checks. start and setHandler forward to CldUpdateUtil.
 * setClearOnlineMapBuffer asks CldKCommonAPI for the online map version with a new
 * CldCheckMapVerListener when a network connection exists. The class also holds two settings used
 * elsewhere: a map list update listener and a symbol update switch.
 */
package com.belbetra.nv.mapmgr;

import android.os.Handler;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.update.CldCheckMapVerListener;
import com.belbetra.nv.update.CldUpdateUtil;
import com.belbetra.ols.module.pub.CldKCommonAPI;

/**
 * 在线地图版本检查：启动定时检查，清除在线缓存后重新检查
 */
public class CldMapOnlineCheck {
    /** 地图列表更新时备份旧列表 */
    public interface IMapListUpdateListener {
        void onBackUpMapListFile(String shortVersionMapList, String shortVersionBase1);
    }

    public static IMapListUpdateListener mapListUpdateListener = null;

    /**
     * Starts true; this class only stores and returns it.
     */
    private static boolean mEnableSymbolUpdate = true;

    public static void start() {
        CldUpdateUtil.startCheckUpdate();
    }

    /** 检查结果（如在线缓存失效）发送到此Handler */
    public static void setHandler(Handler handler) {
        CldUpdateUtil.setHandler(handler);
    }

    public static void enableSymbolUpdate(boolean enable) {
        mEnableSymbolUpdate = enable;
    }

    public static boolean isEnableSymbolUpdate() {
        return mEnableSymbolUpdate;
    }

    /** 在线地图缓存已清除，重新获取在线地图版本 */
    public static void setClearOnlineMapBuffer() {
        // Without a network connection nothing is requested, and nothing here retries later.
        if (CldPhoneNet.isNetConnected()) {
            CldKCommonAPI.getInstance().checkOnlineMapVersion(new CldCheckMapVerListener());
        }
    }
}
