package com.belbetra.net;

/** Bytes sent and received, in all and by network type. */
public class CldFlowBean {
	public long totalSend;
	public long totalRecv;
	public long mobileSend;
	public long mobileRecv;
	public long wifiSend;
	public long wifiRecv;
}
