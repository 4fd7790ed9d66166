/*
 * Interface the native layer calls back into to pull network, path, device and version details
 * from the app; implementations answer each query when asked.
 */
package com.belbetra.kclan.env;

/**
 * <p>
 * Title: ICldKclanCallBack.java
 * </p>
 * <p>
 * Description: C层回调到调用层的接口,提供路径、网络、设备、版本等信息
 * </p>
 */
public interface ICldKclanCallBack {

	public CldNetworkInfo getNetworkInfo();

	public String getExecutPath();

	public String getLog4crcDir();

	public int sendSMS(String PhoneNumber, String SMSText);

	public CldDeviceInfo getDeviceInfo();

	public String getMapVersion();

	public int getChannelNo();

	public int getIntVersion();

	public String getExtVersion();

	public String getProjectInfo();
}
