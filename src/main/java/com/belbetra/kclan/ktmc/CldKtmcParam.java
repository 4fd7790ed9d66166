package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldKtmcParam.java
 * </p>
 * <p>
 * Description: KTMC配置参数类
 * </p>
 */
public class CldKtmcParam {

	/**
	 * 是否过滤卡车导航事件
	 */
	public int FilterTruckEvt;
}
