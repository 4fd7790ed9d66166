/*
 * App-side callbacks for the map draw cycle. MapUpdateBeforeListener calls onBefore,
 * MapUpdateListener calls onUpdate or onTileRefreh, and MapUpdateAfterListener calls onAfter twice
 * around overlay drawing. The remaining methods are hooks for restriction updates, general
 * notifications, route pins, cameras, safety points and the sky.
 */
package com.belbetra.nv.map;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;

/**
 * 地图刷新过程回调
 */
public interface IMapUpdateListener {
    /** 绘制前调整显示参数 */
    void onBefore(Object currentSettings, Object screenSettings, Object disCtrl, Object slaveSettings);

    /** 地图需要刷新 */
    void onUpdate(boolean twiceCall);

    /**
     * 地图绘制后：blEnable为true时在覆盖物之下绘制，为false时在覆盖物之上绘制
     */
    void onAfter(Object sender, boolean blEnable, int iDisplayNo);

    /** 地图瓦片加载后 */
    void onTileRefreh();

    /** 限行数据更新 */
    void updateRestrictNotify();

    boolean OnNotify(int notifyType, Object object);

    void onDrawAlongRoutePinEx(Object sender, Object data, HPDefine.HPPoint point, short index);

    void onDrawCamera(HPCommonAPI.HPCamera camera, HPDefine.HPPoint from, HPDefine.HPPoint to, byte naviFlag,
                      byte userFlag, short userParam);

    void onDrawSafety(HPCommonAPI.HPSafety safety, HPDefine.HPPoint point, byte userFlag, short userParam);

    boolean onDrawSky(HPDefine.HPIRect skyRect, HPMapAPI.HPMapScreenSettings screenSettings, HPDefine.HPPoint lookDownPoint,
                      int displayNo);
}
