/*
 * Create-team reply: the new team's tid, or existsdata with teams already joined, in
 * ProtGetMyTeam's entry shape.
 */
package com.belbetra.ols.module.team.parse;

import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 创建队组：新队组ID，已在其他队组时为已加入的队组 */
public class ProtCreateTeam extends ProtBase {
	public int tid;
	public List<ProtGetMyTeam.ProtTeamData> existsdata;
}
