/*
 * Device description parsed from a 12-to-14-field comma list by CldWifiProtocol.parseVersion;
 * toString writes all 14 fields back in the same order.
 */
package com.belbetra.wifisync;

/**
 * 设备信息
 * 
 */
public class SyncDeviceInfo {
	public String devName;
	public String appVer;
	public String mapVer;
	public String devNo;
	public String licence;
	public String safeCode;
	public int status;
	public int usedSize;
	public int freeSize;
	public String btMac;
	public String wifiMac;
	public String icCid;
	public String camVer = "0"; // 摄像头软件版本
	public int supPart = 0; // SupPart: 支持当前分区数

	@Override
	public String toString() {
		// A null string field is written as the text "null", which parseVersion would read back as
		// that literal string.
		String content = devName + "," + appVer + "," + mapVer + "," + devNo
				+ "," + licence + "," + safeCode + "," + status + "," + usedSize
				+ "," + freeSize + "," + btMac + "," + wifiMac + "," + icCid
				+ "," + camVer + "," + supPart;
		return content;
	}
}
