/*
 * Write-only holder that groups, for one request, the serving cell, neighbouring cells, scanned
 * and connected hotspots, and the interface and network types. The setters store the given lists
 * themselves, not copies.
 */
package com.belbetra.locationex.protocol;

import java.util.List;

/**
 * 请求中的定位数据:基站、热点与网络类型。字段按名称排序。
 */
public class DataInfo {
	private CellInfoBean cell;
	private String inftype;
	private List<WifiInfoBean> macs;
	/** 已连接的热点 */
	private WifiInfoBean mmac;
	/** 邻近基站 */
	private List<CellInfoBean> nbs;
	private String nettype;

	public void setCell(CellInfoBean cell) {
		this.cell = cell;
	}

	public void setInftype(String inftype) {
		this.inftype = inftype;
	}

	public void setMacs(List<WifiInfoBean> macs) {
		this.macs = macs;
	}

	public void setMmac(WifiInfoBean mmac) {
		this.mmac = mmac;
	}

	public void setNbs(List<CellInfoBean> nbs) {
		this.nbs = nbs;
	}

	public void setNettype(String nettype) {
		this.nettype = nettype;
	}
}
