package com.belbetra.kclan.uc;

/**
 * <p>
 * Title: CldUserDetail.java
 * </p>
 * <p>
 * Description: 用户详细信息
 * </p>
 */
public class CldUserDetail {
	public long UserID;
	public String PhoneNumber;
	/** K豆 */
	public int Beans;
	/** K币 */
	public int KBValue;
}
