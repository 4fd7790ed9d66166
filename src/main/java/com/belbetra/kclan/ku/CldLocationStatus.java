package com.belbetra.kclan.ku;

/**
 * <p>
 * Title: CldLocationStatus.java
 * </p>
 * <p>
 * Description: 手机定位状态(基站、信号、网络)
 * </p>
 */
public class CldLocationStatus {
	public int CellId;
	public int LocationAreaCode;
	public int GsmSigStrength;
	public int NetSigStrength;
	public int NetType;
}
