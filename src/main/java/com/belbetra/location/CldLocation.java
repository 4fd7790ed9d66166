/*
 * Copies a MapLocation through its copy constructor and attaches an error code set via setErrCode.
 */
package com.belbetra.location;

import com.belbetra.locationex.MapLocation;

/**
 * 返回给定位客户端使用者的位置
 */
public class CldLocation extends MapLocation {
	/** 错误码,10000表示超时未收到新位置时返回的最后位置 */
	private int mErrCode = 0;

	public CldLocation(MapLocation location) {
		super(location);
	}

	public void setErrCode(int errCode) {
		mErrCode = errCode;
	}
}
