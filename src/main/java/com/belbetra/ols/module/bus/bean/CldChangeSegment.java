/*
 * Holds one riding leg of a transfer scheme: the line taken, its direction, transport type,
 * distance and time, the other lines that can serve the same leg, the stations passed and the
 * shape points for drawing it. Values have getters only, with no setters or constructor arguments,
 * so callers can only read them.
 */
package com.belbetra.ols.module.bus.bean;

import com.belbetra.olsbase.CldShapeCoords;

import java.util.List;

/** 乘车段 */
public class CldChangeSegment {
	private long distance;
	private long pathID;
	/** 线路名 */
	private String pathName;
	/** 线路全称（含起止站） */
	private String pathLineName;
	/** 方向 */
	private String strDirection;
	/** 交通类型 */
	private int type;
	/** 耗时，分钟 */
	private int time;
	/** 可选的同段线路 */
	private List<CldSegPath> listOfSegPath;
	private List<CldShapeCoords> listOfShapeCoords;
	/** 途经站 */
	private List<CldStation> listOfStation;

	public long getDistance() {
		return distance;
	}

	public long getPathID() {
		return pathID;
	}

	public String getPathName() {
		return pathName;
	}

	public String getPathLineName() {
		return pathLineName;
	}

	public String getStrDirection() {
		return strDirection;
	}

	public int getType() {
		return type;
	}

	public int getTime() {
		return time;
	}

	public List<CldSegPath> getListOfSegPath() {
		return listOfSegPath;
	}

	public List<CldShapeCoords> getListOfShapeCoords() {
		return listOfShapeCoords;
	}

	public List<CldStation> getListOfStation() {
		return listOfStation;
	}
}
