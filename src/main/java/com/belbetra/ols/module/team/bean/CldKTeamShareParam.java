/*
 * Holds only the team id that a trip-sync request needs.
 */
package com.belbetra.ols.module.team.bean;

/** 行程同步的参数 */
public class CldKTeamShareParam {
	public int tid;
}
