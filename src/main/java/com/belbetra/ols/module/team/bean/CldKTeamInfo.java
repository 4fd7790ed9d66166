/*
 * Plain data for one team; ProtGetTeamInfo.protParse fills it, and the CldKJoinTeam copy
 * constructor reads every field.
 */
package com.belbetra.ols.module.team.bean;

/** 队组信息 */
public class CldKTeamInfo {
	public int tid;
	public String name;
	/** 队组类型：1普通车队，4结伴游 */
	public int teamtype;
	public int usercount;
	public int limituser;
	public String destname;
	public String destaddr;
	public int destx;
	public int desty;
	/** 是否已建群聊：0否 */
	public int groupflag;
	/** 群聊ID */
	public String groupid;
}
