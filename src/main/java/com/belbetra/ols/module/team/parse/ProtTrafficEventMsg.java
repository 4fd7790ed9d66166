/*
 * Team traffic-event reply that holds the event as unparsed JSON text.
 */
package com.belbetra.ols.module.team.parse;

import com.belbetra.olsbase.parse.ProtBase;

/** 队组路况事件，json文本 */
public class ProtTrafficEventMsg extends ProtBase {
	public String eventmsg;
}
