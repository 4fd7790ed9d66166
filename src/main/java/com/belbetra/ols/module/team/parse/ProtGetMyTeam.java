/*
 * Reply listing the teams the user has joined. Each ProtTeamData entry carries the team's facts
 * plus the user's own role, join time and activity state. ProtCreateTeam and ProtJoinTeam reuse
 * this entry type for their existsdata lists.
 */
package com.belbetra.ols.module.team.parse;

import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 我加入的队组列表 */
public class ProtGetMyTeam extends ProtBase {
	public List<ProtTeamData> data;

	public static class ProtTeamData {
		public int tid;
		public String name;
		/** 队组类型：1普通车队，4结伴游 */
		public int teamtype;
		/** 我在队中的身份：1队长 */
		public int type;
		public long jointime;
		public int activetime;
		/** 0为当前活动的队组 */
		public int activetype;
		/** 非0为已过期 */
		public int expirestatus;
		public int usercount;
		public int limituser;
		public String roomid;
		public int createmode;
		public int groupflag;
		public String groupid;
	}
}
