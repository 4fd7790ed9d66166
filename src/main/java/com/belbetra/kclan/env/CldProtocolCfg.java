package com.belbetra.kclan.env;

/**
 * <p>
 * Title: CldProtocolCfg.java
 * </p>
 * <p>
 * Description: 底层协议库配置类,负责KCLAN系统底层功能库的配置
 * </p>
 */
public class CldProtocolCfg {

	/**
	 * 应用类型
	 * 
	 */
	public int AppType;
	/**
	 * 发布版本类型
	 * 
	 */
	public int VersionType;
	/** 应用外部版本号如4.0.1 */
	public String ExternalVer;
	/** 是否双向高清，0 经典，1双向高清 */
	public int blIsDoubleDir;
	/** 是否使用旧TMC */
	public int f_UseOldTMC;
	
	/** 业务类型ID **/
	public int BussinessID;
	/**
	 * 创建实例对象
	 * 
	 * @param appType
	 *            应用类型
	 * @param versionType
	 *            发布版本类型
	 * @param extVersion
	 *            应用外部版本号如4.0.1
	 */
	public CldProtocolCfg(int appType, int versionType, String extVersion) {
		// Only these three fields are set. blIsDoubleDir, f_UseOldTMC and BussinessID stay 0
		// unless the caller assigns them before initProtocol.
		this.AppType = appType;
		this.VersionType = versionType;
		this.ExternalVer = extVersion;
	}
}
