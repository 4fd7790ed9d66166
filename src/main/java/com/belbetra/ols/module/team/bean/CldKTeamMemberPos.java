/*
 * Last reported location of a team member, with its speed, fix time and device type.
 */
package com.belbetra.ols.module.team.bean;

/** 队员位置 */
public class CldKTeamMemberPos {
	public int x;
	public int y;
	public String kcode;
	public int speed;
	/** 定位时间，秒 */
	public long locationtime;
	public int devicetype;
}
