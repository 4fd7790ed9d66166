/*
 * Plain data for one path segment: id, name, type, distance, and optional shape points and
 * stations.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.model.LatLng;

import java.util.List;

/**
 * 公交路段信息
 */
public class PathInfo {
	public long pathID;
	public String pathName = "";
	public int type;
	public long distance;
	/** 形状点，没有时为null */
	public List<LatLng> shapeCoords;
	/** 经过的站点，没有时为null */
	public List<BusStation> passStations;
}
