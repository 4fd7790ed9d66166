package com.cynolor.group;

/**
 * TeamIn is stored as char 0 or 1, not as a digit character.
 */
public class GroupInfo {
	int GroupID;	/* 群ID */
	char Type;		/* 类型 */
	String Name;	/* 群名称 */
	String Desc;	/* 群描述 */
	int EndTime;	/* 群到期时间 */
	short Count;	/* 现在群内有多少人 */
	short Max;		/* 群最大可容纳人数 */
	char Reserved1;
	char Reserved2;
	char TeamIn;	/* 是否已在队伍中 0:未加入队伍 1:已加入队伍 */
	int ID;			/* 如果已加入队伍,队ID */
}
