/*
 * Waybill task detail exposing only its corpid through a getter.
 */
package com.belbetra.ols.module.delivery.bean;

/** 运单任务详情 */
public class MtqDeliTaskDetail {
	private String corpid;

	public String getCorpid() {
		return corpid;
	}
}
