package com.belbetra.kclan.env;

/**
 * <p>
 * Title: ICldLimitDataListener.java
 * </p>
 * <p>
 * Description: 限行数据返回回调
 * </p>
 */
public interface ICldLimitDataListener {

	/**
	 * @param errCode 错误码
	 * @param items 限行数据
	 */
	public void getLimitDataListener(int errCode, CldLimitItem[] items);
}
