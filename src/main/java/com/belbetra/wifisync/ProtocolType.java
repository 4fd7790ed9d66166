/*
 * Packet codes carried in the header's 2-byte code field; parseData decodes payloads for 1, 3 and
 * 4, and the server sends 2, 3, 5 and 6.
 */
package com.belbetra.wifisync;

/************* 定义数据包类型描述 *******************/
public class ProtocolType {
	/**
	 * The command loop replies with this code to requests it does not handle.
	 */
	public static final int PROT_UNKNOWN = 0;
	public static final int PROT_DEVICE_INFO = 1; // DevName,AppVer,MapVer,DevNO,Licence,SafeCode,Status,UsedSize,FreeSize,MacBT,MacWifi,IC_CID
	public static final int PROT_VER_STATUS = 2; // 版本状态
	public static final int PROT_FILE_LIST = 3;
	public static final int PROT_FILE_REQ = 4;
	public static final int PROT_FILE_RES = 5;
	public static final int PROT_HEART_BEAT = 6;
	public static final int PROT_DOWNLOAD_OK = 7; // 下载完毕
}
