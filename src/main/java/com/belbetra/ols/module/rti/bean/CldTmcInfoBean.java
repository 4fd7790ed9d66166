/*
 * A name and description pair, the element type of ProtGetTmcInfo.tmc_data.
 */
package com.belbetra.ols.module.rti.bean;

/** 路况信息条目，原样转交给调用方 */
public class CldTmcInfoBean {
	public String name;
	public String desc;
}
