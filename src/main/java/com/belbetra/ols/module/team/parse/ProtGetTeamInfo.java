/*
 * Team-details reply; protParse copies each of its eleven fields into a CldKTeamInfo supplied by
 * the caller.
 */
package com.belbetra.ols.module.team.parse;

import com.belbetra.ols.module.team.bean.CldKTeamInfo;
import com.belbetra.olsbase.parse.ProtBase;

/** 队组信息 */
public class ProtGetTeamInfo extends ProtBase {
	public int tid;
	public String name;
	public int teamtype;
	public int usercount;
	public int limituser;
	public String destname;
	public String destaddr;
	public int destx;
	public int desty;
	public int groupflag;
	public String groupid;

	/**
	 * info must not be null, and every one of its fields is overwritten, strings included.
	 */
	public void protParse(CldKTeamInfo info) {
		info.tid = tid;
		info.name = name;
		info.teamtype = teamtype;
		info.usercount = usercount;
		info.limituser = limituser;
		info.destname = destname;
		info.destaddr = destaddr;
		info.destx = destx;
		info.desty = desty;
		info.groupflag = groupflag;
		info.groupid = groupid;
	}
}
