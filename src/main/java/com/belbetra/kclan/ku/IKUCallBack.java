package com.belbetra.kclan.ku;

/**
 * <p>
 * Title: IKUCallBack.java
 * </p>
 * <p>
 * Description: K友模块向调用层取定位状态的回调
 * </p>
 */
public interface IKUCallBack {

	public CldLocationStatus getLocStatus();
}
