/*
 * One mark or claim record, as returned by the paging list requests.
 */
package com.belbetra.ols.module.feedback.bean;

/** 标注或认领记录 */
public class CldMarkClaimBean {
	public String id;
	public String name;
	public String address;
	/** 审核状态 */
	public int status;
	/** 提交时间，秒 */
	public String add_time;
}
