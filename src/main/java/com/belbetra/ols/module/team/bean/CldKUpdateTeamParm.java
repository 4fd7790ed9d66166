/*
 * Values for editing a team: public name and destination fields, plus four limits that can be read
 * only through getters.
 */
package com.belbetra.ols.module.team.bean;

/** 修改队组的参数；有效期、人数上限与加入、邀请规则为0时不修改 */
public class CldKUpdateTeamParm {
	public int tid;
	public String name;
	public String destname;
	public String destaddr;
	public int destx;
	public int desty;
	public String remark;
	/**
	 * Nothing in this class assigns these four, so a new instance reports 0, which by the class
	 * comment leaves them unchanged.
	 */
	private int exptime;
	private int limituser;
	private int joinflag;
	private int inviteflag;

	public int getExptime() {
		return exptime;
	}

	public int getLimituser() {
		return limituser;
	}

	public int getJoinflag() {
		return joinflag;
	}

	public int getInviteflag() {
		return inviteflag;
	}
}
