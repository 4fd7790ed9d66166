/*
 * Holds the values sent to create a team: public fields the caller fills, plus a fixed type and
 * four limits read only through getters.
 */
package com.belbetra.ols.module.team.bean;

/** 创建队组的参数；有效期、人数上限与加入、邀请规则为0时由服务器决定 */
public class CldKCreateTeamParm {
	public String name;
	public String nickname;
	public String destname;
	public String destaddr;
	public int destx;
	public int desty;
	public String remark;
	public String roomid;
	public String openid;
	public int createmode;
	public int groupflag;
	public String customVehicleNum;
	public String customVehicleType;
	/** 头像图片数据 */
	public byte[] userPhoto;
	/** 队组类型：1普通车队 */
	private int type = 1;
	/**
	 * Nothing in this class assigns these four, so a new instance reports 0 for each, which by the
	 * class comment leaves them to the server.
	 */
	private int exptime;
	private int limituser;
	private int joinflag;
	private int inviteflag;

	public int getType() {
		return type;
	}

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
