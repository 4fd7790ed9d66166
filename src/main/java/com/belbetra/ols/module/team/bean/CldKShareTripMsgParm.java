/*
 * Message that shares a trip inside a team: the team, the target user, two coordinate pairs, place
 * names and a code.
 */
package com.belbetra.ols.module.team.bean;

/** 即时共享行程与目的地 */
public class CldKShareTripMsgParm {
	public int tid;
	public int to_kuid;
	/** 分享类型 */
	public int tp;
	public int duid;
	public int fromx;
	public int fromy;
	public int topx;
	public int topy;
	public String name;
	public String position;
	public String destination;
	public String scode;
}
