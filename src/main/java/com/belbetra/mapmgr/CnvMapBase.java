package com.belbetra.mapmgr;

// CnvMapBase.java : 地图列表头信息
public class CnvMapBase {
	/** 城市列表文件 */
	public String cityFile = "";
	/** 基础数据(base2)版本 */
	public String base2ver = "";
}
