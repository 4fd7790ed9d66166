/*
 * Join reply: a status, and existsdata in ProtGetMyTeam's entry shape for teams already joined.
 */
package com.belbetra.ols.module.team.parse;

import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 加入队组：status为0表示已加入，已在其他队组时为已加入的队组 */
public class ProtJoinTeam extends ProtBase {
	public int status;
	public List<ProtGetMyTeam.ProtTeamData> existsdata;
}
