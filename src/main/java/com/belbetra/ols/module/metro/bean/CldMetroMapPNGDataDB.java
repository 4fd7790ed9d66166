package com.belbetra.ols.module.metro.bean;

import com.belbetra.db.annotation.Column;
import com.belbetra.ols.module.metro.CldSapKMetroParm;

/** The map image row of CldSapKMetroParm, plus where its cache copy lies. */
public class CldMetroMapPNGDataDB extends CldSapKMetroParm.CldMetroMapPNGDataDB {
	/** 缓存文件名 */
	@Column(column = "pngName")
	public String pngName;
	/** 缓存目录 */
	@Column(column = "pngDir")
	public String pngDir;
}
