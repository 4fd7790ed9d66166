/*
 * Gathers the start point, end point, route preference and congestion-avoid inputs of an online
 * route plan as public fields.
 */
package com.belbetra.ols.module.route;

import com.belbetra.olsbase.CldShapeCoords;

/**
 * 在线算路参数
 */
public class OlsRoutePlanParam {
	/** 起点 */
	public CldShapeCoords mStarted;
	/** 终点 */
	public CldShapeCoords mDes;
	/** 规划方式（路线偏好） */
	public int mPlanMode;
	/** 是否躲避拥堵 */
	public boolean isAvoidBusy;
	public int tlnt;
}
