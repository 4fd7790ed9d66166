/*
 * Filled by CldSapKRtiParse.covertSpicAreaPic from the body of the area picture reply.
 */
package com.belbetra.ols.module.rti.bean;

/** 图块图片 */
public class CldSpicAreaPicBean {
	public int areaId;
	public int cityId;
	public byte[] pic;
	/** 缩略图 */
	public byte[] microPic;
	/** 更新时间，毫秒 */
	public long updateUtc;
}
