/*
 * Describes one paid marker by id, name, position and type code. Its detail is filled only by a
 * detail query.
 */
package com.belbetra.ols.module.paypoi.bean;

import java.util.ArrayList;
import java.util.List;

/** 付费标注点 */
public class CldPayPoi {
	public long id;
	public String name = "";
	public long x;
	public long y;
	public int typecode;
	/** 详情，列表查询时为空 */
	public CldPayPoiDetail detail;

	public static class CldPayPoiDetail {
		public int districtId;
		public String address = "";
		public String description = "";
		/**
		 * The list starts empty, so a detail with no numbers has a list rather than null.
		 */
		public List<String> telNum = new ArrayList<String>();
		/** 付费月数 */
		public int paymentMonth;
		/** 显示比例尺 */
		public int showScale;
		/** 显示时长 */
		public int showTime;
	}
}
