package com.belbetra.ols.module.team.parse;

import com.belbetra.olsbase.parse.ProtBase;

/** 分享状态 */
public class ProtTeamShareState extends ProtBase {
	/** 分享状态：1分享中 */
	public int status;
}
