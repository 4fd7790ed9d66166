package com.belbetra.kclan.ku;

/**
 * <p>
 * Title: CldKUserInfo.java
 * </p>
 * <p>
 * Description: K友信息
 * </p>
 */
public class CldKUserInfo {
	public CldKUserBaseInfo BaseInfo = new CldKUserBaseInfo();
	public CldKUserPosition Position = new CldKUserPosition();
}
