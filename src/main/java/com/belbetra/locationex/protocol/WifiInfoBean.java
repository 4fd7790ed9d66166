/*
 * Describes one hotspot by MAC, name and signal. The name can be set but not read back through
 * this class.
 */
package com.belbetra.locationex.protocol;

/**
 * 请求中的热点信息
 */
public class WifiInfoBean {
	private String mac;
	private String name;
	private short signal;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setName(String name) {
		this.name = name;
	}

	public short getSignal() {
		return signal;
	}

	public void setSignal(short signal) {
		this.signal = signal;
	}
}
