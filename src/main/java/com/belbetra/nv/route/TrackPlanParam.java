/*
 * Plain data holder for planning along a track: a coordinate type, a track point array with a
 * separate count, and three engine limits.
 */
package com.belbetra.nv.route;

import hmi.packages.HPDefine;

/**
 * 按轨迹算路参数，设置到CldRoute.mTrackPlanParam后下一次算路使用
 */
public class TrackPlanParam {
    /** 轨迹点坐标类型 */
    public int eCoordType;
    public HPDefine.HPWPoint[] pTrackPoints;
    public int NumTrackPoints;
    /** 以下参数大于0时才设置给引擎 */
    public int DistanceOfTrackPassedPos;
    public int DistanceOfDeprecated;
    public int MaxCountOfTrackPassedReplan;
}
