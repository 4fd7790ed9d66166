/*
 * Public-field holder for the client side of a request: device identifiers, license, GPS and
 * network positions, speed and precision, mostly as strings.
 */
package com.belbetra.locationex.protocol;

/**
 * 请求中的客户端信息。字段按名称排序。
 */
public class ClientInfo {
	/** 1 cdma 0 其他 */
	public int cdma;
	public String clientid;
	public String glat;
	public String glng;
	/** GPS定位模式 */
	public String gps;
	public String imei;
	public String imsi;
	public String license;
	public String mac;
	public String nlat;
	public String nlng;
	public String precision;
	public String speed;
	/** 外部位置的来源 */
	public String src;
}
