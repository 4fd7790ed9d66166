/*
 * Represents a team the current user belongs to. The copy constructor fills the inherited team
 * fields from a CldKTeamInfo and leaves the user's own membership fields at their defaults for the
 * caller to set.
 */
package com.belbetra.ols.module.team.bean;

/** 我加入的队组：队组信息加上我在队中的信息 */
public class CldKJoinTeam extends CldKTeamInfo {
	/** 我在队中的身份：1队长 */
	public int type;
	public long jointime;
	public int activetime;
	/** 我在队中的昵称 */
	public String nickName;
	/** 对讲房间号 */
	public String roomid;
	/** 创建方式 */
	public int createmode;

	public CldKJoinTeam() {
	}

	/**
	 * Copies all eleven fields that CldKTeamInfo declares.
	 */
	public CldKJoinTeam(CldKTeamInfo info) {
		tid = info.tid;
		name = info.name;
		teamtype = info.teamtype;
		usercount = info.usercount;
		limituser = info.limituser;
		destname = info.destname;
		destaddr = info.destaddr;
		destx = info.destx;
		desty = info.desty;
		groupflag = info.groupflag;
		groupid = info.groupid;
	}
}
