/*
 * One received team message; ProtRecTeamMessage lists these directly from the reply.
 */
package com.belbetra.ols.module.team.bean;

/** 队组消息 */
public class CldKTeamMessage {
	public int subtype;
	/** 相关用户 */
	public long relkuid;
	public String content;
	/** 发送时间，秒 */
	public long sendtime;
}
