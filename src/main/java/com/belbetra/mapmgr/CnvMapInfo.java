package com.belbetra.mapmgr;

// CnvMapInfo.java : 地图(行政区)信息结构
public class CnvMapInfo {
	/** 地图No(行政区编号) */
	public String DistNo = "";
	/** 地图名称 */
	public String DistName = "";
	/** 拼音首字母 */
	public char Aleph;
	/** 地图版本 */
	public String Version = "";
	/** 地图状态 */
	public int Status;
	/** 地图数据大小 */
	public long DistSize;
	/** 导航包大小 */
	public long NPakSize;
	/** 导航包状态 */
	public int NPakStatus;
	/** 子节点数 */
	public int childNum;
}
