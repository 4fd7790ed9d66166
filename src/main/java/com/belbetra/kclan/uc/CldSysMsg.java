package com.belbetra.kclan.uc;

/**
 * <p>
 * Title: CldSysMsg.java
 * </p>
 * <p>
 * Description: 系统消息
 * </p>
 */
public class CldSysMsg {
	/** 消息类型 */
	public long Type;
	/** 动作(0 打开应用, 1 打开URL) */
	public long Action;
	public String Title;
	public String MsgContent;
	public String Sender;
	public String URL;
	/** 消息时间 */
	public long Time;
	public long X;
	public long Y;
}
