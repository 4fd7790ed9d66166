/*
 * Mutable record of one narrow road on a route. LmtAnalizor.parseNarrowRoads builds it, taking
 * rdIndex from recommendRpIndex, and AttAssistor.refresh later updates its distances. bShowPic
 * starts true.
 */
package com.belbetra.nv.hy.base;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.List;

/**
 * 路线上的窄路
 */
public class NarrowRoad {
	public int rdIndex = -1;
	public int disToStart;
	public int disToCar;
	public HPDefine.HPWPoint mHPWPoint;
	public String roadName;
	public int length;
	public short SegIndex;
	public short LinkIndex;
	public boolean bShowPic = true;
	public boolean hadPassed;
	public List<HPRoutePlanAPI.HPRoadUID> uids;
}
