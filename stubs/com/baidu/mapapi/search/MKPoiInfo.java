// Stands in for the Baidu map SDK 2.x's MKPoiInfo (com.baidu.mapapi.search).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String address;
	public GeoPoint pt;
}
