// Stands in for the Baidu map SDK 2.x's MKGeneralListener (com.baidu.mapapi).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
