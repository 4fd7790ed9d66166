/*
 * Formats epoch-millisecond times, or the current time, as text with SimpleDateFormat. Each call
 * builds its own formatter, so no formatter state is shared between calls or threads.
 */
package com.belbetra.navicm.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper {

    /**
     * long类型转为dat类型时间
     * @param date，要转化的long类型时间
     * @param zone，时区
     * @param localTimePatten,时间格式化样式 例如"yyyy-MM-dd"
     * @return date，时间格式的时间
     */
	public static String utcToTimeZoneDate(long date, TimeZone zone,String localTimePatten) {
	        Date dateTemp = new Date(date);
	        SimpleDateFormat dateFormat = new SimpleDateFormat(localTimePatten);
	        // The zone sets the wall-clock fields: 0 with "yyyy-MM-dd HH:mm" gives "1970-01-01
	        // 00:00" in UTC and "1970-01-01 08:00" in a UTC+8 zone.
	        dateFormat.setTimeZone(zone);
	        return dateFormat.format(dateTemp);
		}
	
	/**
     * long类型转为dat类型时间
     * @param date，要转化的long类型时间
     * @param localTimePatten,时间格式化样式 例如"yyyy-MM-dd"
     * @return date，时间格式的时间,time zone为当前时区
     */
	public static String utcToTimeZoneDate(long date, String localTimePatten) {
		   Date dateTemp = new Date(date);
	        SimpleDateFormat dateFormat = new SimpleDateFormat(localTimePatten);
	        dateFormat.setTimeZone(TimeZone.getDefault());
	        return dateFormat.format(dateTemp);
		}
	
	/**
	 * 获得当前时间
	 * @return
	 */
	public static String getStringDate() {
		Date currentTime = new Date(); 
		// Uses the default zone and locale; HH is the 24-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		return formatter.format(currentTime);
	}
	
}
