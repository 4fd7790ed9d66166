package com.belbetra.kclan.env;

/**
 * <p>
 * Title: CldDeviceInfo.java
 * </p>
 * <p>
 * Description: 手机设备信息,供C层读取
 * </p>
 */
public class CldDeviceInfo {
	public int ScreenWidth;
	public int ScreenHeight;
	public String strIMEI;
	public String strWifiMac;
	public String strBlueToothAddr;
	public String strModel;
	public String strOSVer;
	public String strOSRelease;
	public String strUIMCode;
	public String strPhoneNumber;
	/** 运营商 */
	public int UIMType;
}
