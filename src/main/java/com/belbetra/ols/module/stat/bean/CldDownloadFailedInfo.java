/*
 * Holds one map-download failure report and serializes its public fields to json with Gson.
 */
package com.belbetra.ols.module.stat.bean;

import com.google.gson.Gson;

/** 地图下载失败或过慢的统计 */
public class CldDownloadFailedInfo {
	public String url;
	public String errcode;
	public String ip;
	public String nettype;
	public String dns;
	public String location;
	/** 服务器时间，秒 */
	public int time;
	public String reqheader;
	public String respheader;
	/** 重定向次数 */
	public int count;

	public String toJson() {
		// Builds a new Gson per call; with Gson's default settings, null string fields are left
		// out of the output.
		return new Gson().toJson(this);
	}
}
