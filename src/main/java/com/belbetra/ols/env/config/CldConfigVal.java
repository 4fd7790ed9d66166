package com.belbetra.ols.env.config;

/** classtype of the configuration classes in the get-config reply. */
public class CldConfigVal {
	/** 服务器域名 */
	public static final long CONFIG_DOMAIN = 1;
	/** 网页地址 */
	public static final long CONFIG_WEBURL = 2;
	/** 第三方开关 */
	public static final long CONFIG_THIRDOPEN = 3;
	/** 位置上报频率 */
	public static final long CONFIG_UPPOS = 4;
	/** K云同步频率 */
	public static final long CONFIG_KCLOUND = 5;
	/** 蓝牙参数 */
	public static final long CONFIG_BLUETOOTH = 6;
	/** 功能列表（汽车版） */
	public static final long CONFIG_FUNCTIONS_CM = 7;
	/** 功能列表（货车版） */
	public static final long CONFIG_FUNCTIONS_HY = 8;
	/** 合并的配置（CC模式） */
	public static final long CONFIG_MERGE = 100;
}
