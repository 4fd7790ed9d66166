/*
 * Static constant tables for the truck module, grouped in ConstR and read by index.
 */
package com.belbetra.nv.hy.base;

/**
 * 货车模块数据常量
 */
public class HyDefineD {

	public static class ConstR {
		/** 车型名称，下标为 VehicleBean.vehtype */
		public static final String[] SZ_VehTypeName = { "货车", "微型货车", "轻型货车", "中型货车", "重型货车" };

		/** Calendar.DAY_OF_WEEK(周日=1) 转为引擎星期(周一=1 ... 周日=7) */
		public static final byte[] WeekMapped = { 0, 7, 1, 2, 3, 4, 5, 6 };
	}
}
