package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldKtmcRoamEvent.java
 * </p>
 * <p>
 * Description: 漫游告示栏信息
 * </p>
 */
public class CldKtmcRoamEvent {
	/** 告示内容 */
	public String wszContent = "";
}
