/*
 * Plain holder of one device's reported fields. toString joins fourteen of them with commas in
 * fixed order, leaves the rest out, and prints an unset string as null.
 */
package com.belbetra.cm.misc.wifisync.util;

public class SyncDeviceInfo {
	public String devName, appVer, mapVer, devNo, 
	licence, safeCode, 
	btMac, wifiMac, icCid, fileNames, fileNums ;
	public String baseVersion;
	public int status, usedSize, freeSize, supPart;
	public String updateType;
    public String supPartProjectData ;
    public String projectVersion;          // 项目版本
    public String camVer="0";
    public String rate; // 费率版本号
	
	@Override
	public String toString() {
		return devName + "," + appVer + "," + mapVer + "," + devNo + "," + licence + "," + safeCode + "," + status+","+usedSize+","+freeSize + "," + btMac + "," + wifiMac + ","+icCid+","+camVer+","+supPart;
	}
}
