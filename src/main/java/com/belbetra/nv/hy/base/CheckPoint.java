/*
 * Mutable record of one checkpoint on a route. rdIndex stays -1 until it is matched to a guide
 * item, and AttAssistor.refresh updates disToCar and hadPassed.
 */
package com.belbetra.nv.hy.base;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.List;

/**
 * 路线上的检查站
 */
public class CheckPoint {
	public int rdIndex = -1;
	public int disToStart;
	public int disToCar;
	public HPDefine.HPWPoint mHPWPoint;
	public String roadName;
	public int length;
	public short segIndex;
	public short linkIndex;
	public boolean hadPassed;
	public List<HPRoutePlanAPI.HPRoadUID> uids;
}
