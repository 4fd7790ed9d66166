package com.belbetra.ols.module.message.bean;

/** K消息 as the message server sends it. */
public class CldKMessage {
	public long messageid;
	/** 消息类型: 1 系统, 99 企业, 100 行程 */
	public int messagetype;
	public String title = "";
	/** 消息内容 */
	public String content = "";
	/** 发送者 */
	public String createuser = "";
	/** 消息时间，秒 */
	public long downloadtime;
	/** 0 未读，3 已读 */
	public int status;
	/** 消息的json形式 */
	public String strJson = "";
}
