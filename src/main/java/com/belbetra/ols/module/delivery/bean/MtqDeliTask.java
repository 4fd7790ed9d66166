/*
 * Read status of one waybill task, keyed by corpid and taskid.
 */
package com.belbetra.ols.module.delivery.bean;

/** 运单任务及其阅读状态 */
public class MtqDeliTask {
	public String corpid;
	public String taskid;
	/** 0未读，1已读 */
	public int readstatus;
}
