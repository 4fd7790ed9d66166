/*
 * Top-level request: di carries the measured data, hi the client info, rgeo asks for address
 * details, and ver holds a version string.
 */
package com.belbetra.locationex.protocol;

/**
 * 网络定位请求。字段按名称排序,与请求JSON的字段顺序一致。
 */
public class LocationRequest {
	private DataInfo di;
	private ClientInfo hi;
	/** 是否需要逆地理信息 */
	private boolean rgeo;
	private String ver;

	public void setDi(DataInfo di) {
		this.di = di;
	}

	public void setHi(ClientInfo hi) {
		this.hi = hi;
	}

	public void setRgeo(boolean rgeo) {
		this.rgeo = rgeo;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}
}
