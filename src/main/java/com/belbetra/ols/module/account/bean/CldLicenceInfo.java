package com.belbetra.ols.module.account.bean;

/** 星级认证信息: the driving and vehicle licence as submitted and the review state. */
public class CldLicenceInfo {
	/** 审核状态 */
	public int status = 0;
	/** 驾驶证姓名 */
	public String licenceName = "";
	/** 驾驶证号 */
	public String licenceNum = "";
	/** 车牌号 */
	public String vehicleNum = "";
	/** 车型 */
	public String vehicleType = "";
	/** 审核不通过原因 */
	public String reason = "";
}
