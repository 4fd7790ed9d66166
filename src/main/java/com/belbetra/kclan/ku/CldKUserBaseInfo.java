package com.belbetra.kclan.ku;

/**
 * <p>
 * Title: CldKUserBaseInfo.java
 * </p>
 * <p>
 * Description: K友基本信息
 * </p>
 */
public class CldKUserBaseInfo {
	public long UserID;
	public String UserName = "";
	public int Sex;
	public int Type;
	public int PrivacyType;
	public int OnLineType;
	public int IconIdx;
	public int DisturbType;
	public int Level;
	public long RegisterTime;
	public int CharmValue;
}
