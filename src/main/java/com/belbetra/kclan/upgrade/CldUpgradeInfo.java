package com.belbetra.kclan.upgrade;

/**
 * 软件升级信息
 */
public class CldUpgradeInfo {
	/** 下载地址 */
	public String URL;
	/** 升级描述 */
	public String Desc;
	/** 安装包大小 */
	public long Size;
	/** 是否强制升级(1 强制) */
	public int ForceFlag;
}
