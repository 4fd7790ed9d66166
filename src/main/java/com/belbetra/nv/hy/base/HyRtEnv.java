/*
 * Mutable runtime state of the truck module. HyObject keeps one static instance of it. It holds
 * vehicle parameters, start minutes and calendar, planning mode and parameters, start-date and
 * start-time switches, tunable settings and file paths. HyModule.init fills the paths, switches,
 * vehicles and mode.
 */
package com.belbetra.nv.hy.base;

import java.util.Calendar;

/**
 * 货车模块运行环境
 */
public class HyRtEnv {
	public VehicleBean vehicles = new VehicleBean();
	/** 出发时间(当天分钟数)，-1 表示未设置 */
	public int nCurStartMins = -1;
	public Calendar nStartCalendar;
	/** 规划模式：0 小车，1 货车 */
	public int cal_mode;
	public CalRParam calpara;
	public boolean bSTimeValid;
	public boolean bSDateValid;
	public Settings settings = new Settings();
	public Paths paths = new Paths();

	public static class Settings {
		public HpExs.IGetTimeListenter pTimeRecall;
		/** 时间限行的影响时长(分钟) */
		public int minsForImpact = 60;
		/** 限行扫描的最大距离(米) */
		public int maxDisScaned = 100000;
		public String szTkParamFName = "truckparam.dat";
		/** 支持的路线套数 */
		public int nSupRoutes = 3;
		/**
		 * Set when Settings is constructed, from the processor count at that moment; true when
		 * more than one core is available.
		 */
		public boolean bMultiCoreForCal = Runtime.getRuntime().availableProcessors() > 1;
	}

	public static class Paths {
		public String szParamPath;
		public String szVehParamPath;
	}
}
