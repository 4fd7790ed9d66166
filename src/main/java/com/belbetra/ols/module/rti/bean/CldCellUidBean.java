/*
 * Identifies one road by its map cell and road id, the pair getRoadTmcImg sends.
 */
package com.belbetra.ols.module.rti.bean;

/** 道路：所在图幅与道路ID */
public class CldCellUidBean {
	public int cellId;
	public int uid;
}
