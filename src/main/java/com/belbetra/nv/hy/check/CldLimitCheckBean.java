/*
 * Plain holder for one route checkpoint: position, distance from start, road name and matched
 * item.
 */
package com.belbetra.nv.hy.check;

import hmi.packages.HPDefine;

/**
 * 路线上的一个检查站
 */
public class CldLimitCheckBean {
	public HPDefine.HPWPoint mHPWPoint;
	public int disToStart;
	/** 所属引导元素下标，-1 表示尚未挂到引导元素上 */
	public int reflectRdIndex = -1;
	public String roadName;
}
