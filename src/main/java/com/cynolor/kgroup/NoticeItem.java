package com.cynolor.kgroup;

/**
 * Notice row of a group, filled by native code.
 */
public class NoticeItem {
	public String name;
	public String msg;
	public String time;
	/** 0: info (green), 1: warning (red) */
	public int msgType;
}
