/*
 * Map list tree: a header, four base packages, a special package, the country, and provinces that
 * each hold their cities.
 */
package com.belbetra.mapmgr;

// CnvMapListInfo.java : 地图列表信息(基础包、全国、省及其城市)
public class CnvMapListInfo {

	/** 省及其城市 */
	public static class CnvProvince {
		/** 省自身信息 */
		public CnvMapInfo self;
		/** 省下的城市 */
		public CnvMapInfo[] city;
	}

	/** 列表头 */
	public CnvMapBase head;
	public CnvMapInfo base0;
	public CnvMapInfo base1;
	public CnvMapInfo base2;
	public CnvMapInfo base3;
	/** 特殊包 */
	public CnvMapInfo spec;
	/** 全国 */
	public CnvMapInfo country;
	/** 省列表 */
	public CnvProvince[] prov;
}
