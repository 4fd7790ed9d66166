/*
 * Team-member list reply. The location fields x through devicetype line up with CldKTeamMemberPos,
 * while username and activetype stand where CldKTeamMember has nickName and activity.
 */
package com.belbetra.ols.module.team.parse;

import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 队员列表；查询位置时带位置 */
public class ProtGetTeamMembersInfo extends ProtBase {
	public List<ProtTeamMember> data;

	public static class ProtTeamMember {
		public long kuid;
		public long duid;
		public String username;
		public int type;
		public long jointime;
		public String label;
		public int locshared;
		public int openid;
		public int activetype;
		public int x;
		public int y;
		public String kcode;
		public int speed;
		public long locationtime;
		public int devicetype;
	}
}
