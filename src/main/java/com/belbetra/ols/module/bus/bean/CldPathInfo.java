/*
 * Details of a single line as delivered by getPathInfo: its id, name, transport type and length,
 * its shape points and the stations on it. Callers can only read these values through getters.
 */
package com.belbetra.ols.module.bus.bean;

import com.belbetra.olsbase.CldShapeCoords;

import java.util.List;

/** 线路信息 */
public class CldPathInfo {
	private long pathID;
	private String pathName;
	private int type;
	private long distance;
	private List<CldShapeCoords> listOfShapeCoords;
	private List<CldStation> listOfStations;

	public long getPathID() {
		return pathID;
	}

	public String getPathName() {
		return pathName;
	}

	public int getType() {
		return type;
	}

	public long getDistance() {
		return distance;
	}

	public List<CldShapeCoords> getListOfShapeCoords() {
		return listOfShapeCoords;
	}

	public List<CldStation> getListOfStations() {
		return listOfStations;
	}
}
