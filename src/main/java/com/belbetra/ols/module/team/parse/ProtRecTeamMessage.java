/*
 * Team-message reply; protParse appends the parsed messages to the caller's list, and a missing
 * data list adds nothing.
 */
package com.belbetra.ols.module.team.parse;

import com.belbetra.ols.module.team.bean.CldKTeamMessage;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 队组消息 */
public class ProtRecTeamMessage extends ProtBase {
	public List<CldKTeamMessage> data;

	public void protParse(List<CldKTeamMessage> list) {
		if (data != null) {
			list.addAll(data);
		}
	}
}
