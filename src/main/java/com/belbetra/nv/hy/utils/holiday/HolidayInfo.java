package com.belbetra.nv.hy.utils.holiday;

/**
 * 节假日信息，服务端返回或本地文件读取
 */
public class HolidayInfo {
	public int errorCode;
	/** 下载日期 yyyyMMdd */
	public int downloadDate;
	public HolidayData[] holiday;

	public class HolidayData {
		/** 日期 yyyyMMdd */
		public int date;
		/** 类型：1 假日，2 调休工作日 */
		public int type;
	}
}
