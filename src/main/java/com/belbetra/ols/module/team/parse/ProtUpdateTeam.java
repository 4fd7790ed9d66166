/*
 * Edit-team reply whose single field is the room id that the server returns.
 */
package com.belbetra.ols.module.team.parse;

import com.belbetra.olsbase.parse.ProtBase;

/** 修改队组：对讲房间号 */
public class ProtUpdateTeam extends ProtBase {
	public String roomid;
}
