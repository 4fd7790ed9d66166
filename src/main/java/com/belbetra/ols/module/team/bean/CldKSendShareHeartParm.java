/*
 * One location-sharing heartbeat: the reporting user, the team, the reported coordinates and time,
 * and the route preference.
 */
package com.belbetra.ols.module.team.bean;

/** 位置共享心跳 */
public class CldKSendShareHeartParm {
	public int tid;
	public int kuid;
	/** 共享状态：1共享中 */
	public int status;
	public int reportx;
	public int reporty;
	/** 上报时间，秒 */
	public long reporttime;
	public String scode;
	/** 路线偏好 */
	public int prefer;
}
