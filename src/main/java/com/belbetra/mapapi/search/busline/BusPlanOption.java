/*
 * Bus plan request inputs: start and destination points, departure minute and plan mode.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.model.CoordinatePoint;

/**
 * 公交规划参数
 */
public class BusPlanOption {

	public CoordinatePoint start;

	public CoordinatePoint destination;

	/** 出发时间（当天的分钟数），小于0表示现在 */
	public int startTime = -1;

	/** 规划方式，1-6 */
	public int planMode;
}
