// Stands in for the Baidu map SDK 3.x's PoiInfo (com.baidu.mapapi.search.core).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String address;
	public LatLng location;
}
