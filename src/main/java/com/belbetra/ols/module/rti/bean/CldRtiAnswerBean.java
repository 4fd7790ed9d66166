/*
 * Combines the fields read by ProtGetRtiPicAndDesc and ProtGetRtiDescAndLocation into one holder
 * for ICldGetRtiByNameListener.
 */
package com.belbetra.ols.module.rti.bean;

import java.util.List;

/** 路况问答结果：描述与路况图，按位置查询时还有位置与路段形状 */
public class CldRtiAnswerBean {
	public List<String> desc;
	public List<byte[]> tmcImgData;
	public int x;
	public int y;
	/** 显示范围的半宽、半高 */
	public int midxLen;
	public int midyLen;
	public List<CldShapeCoordsSegment> segments;
}
