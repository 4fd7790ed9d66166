/*
 * Describes one bus line: its timetable, fare and status, the stations it stops at, added one at a
 * time in call order, and the way points of its shape, which are set as a whole list.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 公交线路
 */
public class Busline {
	public String id = "";
	public String name = "";
	/** 线路类型 */
	public String type = "";
	public String city = "";
	/** 首班时间 */
	public Date startTime;
	/** 末班时间 */
	public Date endTime;
	public String price = "";
	public String length = "";
	/** 状态：1在建，2规划 */
	public int status;
	private List<BusStation> busStations = new ArrayList<BusStation>();
	private List<LatLng> wayPoints = new ArrayList<LatLng>();

	public void addBusStation(BusStation station) {
		busStations.add(station);
	}

	public List<BusStation> getBusStations() {
		return busStations;
	}

	/**
	 * Stores the given list itself, so a null argument makes getWayPoints return null.
	 */
	public void setWayPoints(List<LatLng> wayPoints) {
		this.wayPoints = wayPoints;
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
