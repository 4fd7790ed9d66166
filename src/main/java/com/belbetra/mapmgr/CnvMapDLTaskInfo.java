package com.belbetra.mapmgr;

// CnvMapDLTaskInfo.java : 地图下载任务信息结构
public class CnvMapDLTaskInfo {
	/** 任务对应的地图No */
	public String DistNo = "";
	/** 任务对应的地图版本 */
	public String DistVer = "";
	/** 任务类型(1 地图包, 其它 导航包) */
	public int Type;
	/** 任务状态 */
	public int Status;
	/** 任务总大小 */
	public long Size;
	/** 已下载大小 */
	public long DownSize;
}
