/*
 * Holds a station search result: a total count and the station list. The setter replaces the list
 * as a whole, and a null list is stored as given.
 */
package com.belbetra.mapapi.search.busline;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交站点搜索结果
 */
public class BusStationResult {

	/** 结果总数 */
	public int totalCount;

	private List<BusStation> busStations = new ArrayList<BusStation>();

	public void setBusStations(List<BusStation> busStations) {
		this.busStations = busStations;
	}

	public List<BusStation> getBusStations() {
		return busStations;
	}
}
