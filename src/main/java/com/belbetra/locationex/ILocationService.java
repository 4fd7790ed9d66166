/*
 * Network location service contract: initialise, set GPS, cache and log-upload switches plus
 * authentication, fetch a LocationInfo that may throw, then destroy.
 */
package com.belbetra.locationex;

import android.content.Context;

/**
 * 网络定位服务接口
 */
public interface ILocationService {

	public void init(Context context);

	public void setUseGps(boolean bUseGps);

	/** 开始/停止上传定位日志 */
	public void setUpZip(boolean up);

	public void setUseCache(boolean bUseCache);

	public LocationInfo getLocation() throws Exception;

	/** 认证信息: 来源##license##clientid */
	public void setAuth(String auth);

	public void destroy();

	public String getVersion();
}
