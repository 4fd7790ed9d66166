/*
 * Mutable record of one restriction on the route. It holds the origin (engine by default),
 * distances, position, impact, extra Bundle data, road uids, detail types and descriptions, and
 * the matched guide item, which is -1 until set.
 */
package com.belbetra.nv.hy.limit;

import android.os.Bundle;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;

/**
 * 路线上的一个限行
 */
public class CldLimitInfoBean {
	public CldLimitOrigin origin = CldLimitOrigin.CLDENGIN;
	public int disToStart;
	public int disToCar;
	public HPDefine.HPWPoint mHPWPoint;
	public int impact;
	public Bundle data;
	public ArrayList<HPRoutePlanAPI.HPRoadUID> uids;
	public int numOfLimitDetail;
	public int[] limitType;
	public String[] limitDesc;
	/** 所属引导元素下标，-1 表示尚未挂到引导元素上 */
	public int reflectRdIndex = -1;
	public String roadName;
}
