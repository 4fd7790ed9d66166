/*
 * Integer codes, 1 to 6, for the messages a logo screen handler handles: init success, timeout,
 * logo update, splash countdown, and the start and end of map data loading.
 */
package com.belbetra.cm.launch.util;

public interface CldLogoHandlerMsg {

	/**
	 * app初始化完成
	 */
	public static final int MSG_APP_INIT_SUCCESS = 1;
	
	/**
	 * 超时
	 */
	public static final int MSG_APP_OUT_TIME = 2;
	
	/**
	 * 更新视图
	 */
	public static final int MSG_APP_SHOW_UPDATE_LOGO = 3;
	
	/**
	 * 闪屏计时
	 */
	public static final int MSG_APP_COUNT_TIME_TASK = 4;
	
	/**
     * 地图加载前
     */
    public static final int MSG_APP_LOAD_MAP_DATA_START = 5;
    
    /**
     * 地图加载后
     */
    public static final int MSG_APP_LOAD_MAP_DATA_END = 6;
}
