/*
 * Keeps map view settings between the map engine and persisted settings: angle, zoom, render mode,
 * icon display flags and the position at last exit. initParams restores them at start, saveParams
 * writes the current engine values back, and resetParams returns to the defaults in the current
 * CldMapOptions. setMapOptions must therefore be called before these for its defaults to apply. A
 * render-mode change that succeeds and differs from the old mode is reported to the single
 * registered listener.
 */
package com.belbetra.nv.setting;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapOptions;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;

/**
 * 地图配置api
 * 
 */
public class CldMapSetting {

	/** 地图设置参数的保存键值 ***/
	private static final String KEY_MAP_SETTING_ANGLEVIEW = "cldmapsetting_mapAngleView";
	/**
	 * Zoom level key; initParams falls back to mapOptions.zoomLevel when it is absent.
	 */
	private static final String KEY_MAP_SETTING_LEVEL = "cldmapsetting_mapScal";
	/** 地图上点聚合 */
	private static final String KEY_MAP_SETTING_COLLECTIONICON = "cldmapsetting_isShowCollectionIcon";
	/** 地图上是否显示常用地点标记 */
	private static final String KEY_MAP_SETTING_OFFENUSEICON = "cldmapsetting_isShowOffenUseIcon";
	/** 退出导航时位置横坐标 */
	private static final String KEY_MAP_SETTING_LOC_X = "lastExitNaviPos_x";
	/** 退出导航时位置纵坐标 */
	private static final String KEY_MAP_SETTING_LOC_Y = "lastExitNaviPos_y";

	// 地图设置默认参数 ：
	private static int mapScal = 16;
	/**
	 * Cached flags: initParams loads them, and the getters return the cache without rereading
	 * storage.
	 */
	private static boolean isShowCollectionIcon;
	private static boolean isShowOffenUseIcon;
	/** 上次退出地图时位置 */
	private static long lastExitNaviPos_x = 0;
	/**
	 * 0 means not yet loaded, and getLastExitNaviPos then fills it from storage.
	 */
	private static long lastExitNaviPos_y = 0;
	/**
	 * Source of the defaults for zoom, view mode and map center; setMapOptions replaces it.
	 */
	private static CldMapOptions mapOptions = new CldMapOptions();

	private static String mapLevel;
	/** 地图设置改变监听 */
	private static ICldMapSettingListener mMapSettingListener;

	public static void setMapOptions(CldMapOptions mapOptions) {
		CldMapSetting.mapOptions = mapOptions;
	}

	/**
	 * Instance accessors over a static field, so every instance shares one value; initParams sets
	 * it to "A".
	 */
	public String getMapLevel() {
		return mapLevel;
	}

	public void setMapLevel(String mapLevel) {
		CldMapSetting.mapLevel = mapLevel;
	}

	/**
	 * 获取上次退出导航时位置
	 */
	public static HPDefine.HPWPoint getLastExitNaviPos() {
		// Each coordinate loads lazily and on its own, defaulting to the configured map center. A
		// coordinate that is still 0 afterwards is read again on the next call.
		if (0 == lastExitNaviPos_x) {
			lastExitNaviPos_x = CldSetting.getLong(KEY_MAP_SETTING_LOC_X, mapOptions.mapCenter.x);
		}
		if (0 == lastExitNaviPos_y) {
			lastExitNaviPos_y = CldSetting.getLong(KEY_MAP_SETTING_LOC_Y, mapOptions.mapCenter.y);
		}

		HPDefine.HPWPoint hPWPoint = new HPDefine.HPWPoint();
		hPWPoint.x = lastExitNaviPos_x;
		hPWPoint.y = lastExitNaviPos_y;
		CldLog.d("lastpos","get last pos:("+lastExitNaviPos_x+","+lastExitNaviPos_y+")");
		return hPWPoint;
	}

	/**
	 * 设置上次退出导航时位置
	 */
	public static void setLastExitNaviPos(HPDefine.HPWPoint hPWPoint) {
		// Until the first map update is done, the position is neither cached nor stored.
		if (!CldEngine.getInstance().isFristUpdateMapDone) {// 如果第一次定位代表地图还没加载，这时候getNMapCenter是错误的值
			return;
		}
		if (hPWPoint != null) {
			lastExitNaviPos_x = hPWPoint.x;
			lastExitNaviPos_y = hPWPoint.y;
			// These literal keys match KEY_MAP_SETTING_LOC_X and KEY_MAP_SETTING_LOC_Y, which
			// getLastExitNaviPos reads.
			CldSetting.put("lastExitNaviPos_x", lastExitNaviPos_x);
			CldSetting.put("lastExitNaviPos_y", lastExitNaviPos_y);
			CldLog.d("lastpos","set last pos:("+lastExitNaviPos_x+","+lastExitNaviPos_y+")");
		}
	}
	
	/**
	 * 设置地图渲染模式（2D,3,D鸟瞰,2,D鸟瞰,和夜间模式等不同渲染模式）
	 * @param renderMode 渲染模式
	 * @return 0:成功；其他:失败
	 */
	public static int setMapRenderMode(int renderMode){
		HPMapView hpMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		HPMapAPI.HPMapUserSettings userSettings = new HPMapAPI.HPMapUserSettings();
		// The full user settings are read first, so writing them back changes only the render
		// mode.
		hpMapView.getUserSettings(userSettings);
		short oriMode = userSettings.eRenderMode;
		userSettings.eRenderMode = (short) renderMode;
		int result = hpMapView.setUserSettings(userSettings);
		// The listener gets the old and new mode only when the write returns 0 and the mode
		// actually changed.
		if(0 == result && null != mMapSettingListener && oriMode != renderMode){
			mMapSettingListener.onMapDisplayModeChanged(oriMode, renderMode);
		}
		return result;
	}
	
	/**
	 * 获取地图渲染模式
	 * @return 地图渲染模式
	 */
	public static int getMapRenderMode(){
		HPMapView hpMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		HPMapAPI.HPMapUserSettings userSettings = new HPMapAPI.HPMapUserSettings();
		hpMapView.getUserSettings(userSettings);
		return userSettings.eRenderMode;
	}

	/**
	 * 获取地图角度
	 */
	public static int getMapAngleView() {
		return CldMapApi.getMapAngleView();
	}

	public static void setMapAngleView(int mapViewMode) {
		CldMapApi.setMapAngleView(mapViewMode);
		// Stores the angle read back from the map, not the argument.
		CldSetting.put(KEY_MAP_SETTING_ANGLEVIEW, getMapAngleView());
	}

	/**
	 * 获取地图点聚合设置
	 * @return true: 开启点聚合, false:未开启点聚合
	 */
	public static boolean isShowCollectionIcon() {
		return isShowCollectionIcon;
	}

	public static void setShowCollectionIcon(boolean isShowCollectionIcon) {
		CldMapSetting.isShowCollectionIcon = isShowCollectionIcon;
		CldSetting.put(KEY_MAP_SETTING_COLLECTIONICON, isShowCollectionIcon);
	}

	/**
	 * 获取是否显示常用地点标记
	 * @return true：显示，fasle：不显示
	 */
	public static boolean isShowOffenUseIcon() {
		return isShowOffenUseIcon;
	}

	public static void setShowOffenUseIcon(boolean isShowOffenUseIcon) {
		CldMapSetting.isShowOffenUseIcon = isShowOffenUseIcon;
		CldSetting.put(KEY_MAP_SETTING_OFFENUSEICON, isShowOffenUseIcon);
	}

	/**
	 * 获取地图比例尺
	 */
	public static int getMapScal() {
		// Reads the live zoom from the map, not the cached mapScal.
		return CldMapApi.getZoomLevel();
	}

	/**
	 * 设置地图比例尺
	 */
	public static void setMapScal(int scal) {
		CldMapApi.setZoomLevel(scal);
		mapScal = scal;
		CldMapSetting.mapScal = scal;
	}

	/**
	 * 初始化地图设置参数
	 */
	public static void initParams() {
		// The angle defaults to 0 and the zoom to mapOptions. The center comes from the last exit
		// position, which falls back to mapOptions.mapCenter.
		setMapAngleView(CldSetting.getInt(KEY_MAP_SETTING_ANGLEVIEW, 0));
		setMapScal(CldSetting.getInt(KEY_MAP_SETTING_LEVEL, mapOptions.zoomLevel));
		
		CldMapApi.setNMapCenter(getLastExitNaviPos());
		mapLevel = "A";

		setShowCollectionIcon(CldSetting.getBoolean(KEY_MAP_SETTING_COLLECTIONICON, false));
		setShowOffenUseIcon(CldSetting.getBoolean(KEY_MAP_SETTING_OFFENUSEICON, false));
	}

	/**
	 * 重置地图设置参数
	 */
	public static void resetParams() {
		mapScal = mapOptions.zoomLevel;
		setMapAngleView(mapOptions.mapViewMode);
		setMapScal(mapScal);
		HPDefine.HPWPoint hPWPoint = new HPDefine.HPWPoint();
		hPWPoint.x = mapOptions.mapCenter.x;
		hPWPoint.y = mapOptions.mapCenter.y;
		// May be skipped before the first map update, but the map center is still set below.
		setLastExitNaviPos(hPWPoint);
		
		CldMapApi.setNMapCenter(hPWPoint);
		
		setShowCollectionIcon(false);
		setShowOffenUseIcon(false);
	}

	/**
	 * 保存地图设置参数
	 */
	public static void saveParams() {

		CldSetting.put(KEY_MAP_SETTING_OFFENUSEICON, isShowOffenUseIcon);
		CldSetting.put(KEY_MAP_SETTING_COLLECTIONICON, isShowCollectionIcon);
		CldSetting.put(KEY_MAP_SETTING_ANGLEVIEW, getMapAngleView());
		// Zoom, angle and center come from the live map, while the icon flags come from the cache.
		mapScal = CldMapApi.getZoomLevel();
		CldSetting.put(KEY_MAP_SETTING_LEVEL, mapScal);
	
		setLastExitNaviPos(CldMapApi.getNMapCenter());

	}

	/**
	 * 设置地图设置改变监听
	 * @param listener
	 */
	public static void setMapSettingListener(ICldMapSettingListener listener) {
		mMapSettingListener = listener;
	}

}
