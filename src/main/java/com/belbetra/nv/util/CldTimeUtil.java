/*
 * Converts "HH:mm" strings to and from milliseconds since midnight, and steps them by half an hour
 * within one day. It also reports the current time in several forms, either from the system clock
 * or as a logic time. Logic time prefers a valid GPS fix and otherwise uses the device API's
 * server time, which is in seconds. The system branches of getLogicTime and most logic-time
 * helpers share one static Calendar, and each call overwrites it before reading.
 */
package com.belbetra.nv.util;

import android.text.TextUtils;
import android.util.Log;

import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.utils.CldNumber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CldTimeUtil {
public  final static String START_TIME_FIRST = "00:00";
	
	public  final static String START_TIME_LAST = "12:00";
	
	public final static String END_TIME_FIRST = "12:30";
	
	public final static String END_TIME_LAST = "23:30";
	
	/**半小时，30分钟（毫秒）*/
	public final static long HALF_HOUR = 60*60*1000/2;
	
	
	public static String millisToStringShort(long time) {
		String resultHour = "00";
        // Hours are not wrapped at 24, so 90,000,000 ms gives "25:00". Leftover seconds are
        // dropped, so 5,430,000 gives "01:30".
        long hour = time / 3600000;
        if (hour > 0) {
            resultHour = hour < 10 ? "0" + hour : hour + "";
        }
        String resultMin = "00";
        long min = time % 3600000 / 60000;
        if (min > 0) {
            resultMin = min < 10 ? "0" + min : min + "";
        }
		return resultHour+":"+resultMin;
	}
	/**
	 * 转换成毫秒
	 * @param time 2:20
	 */
	public static long string2Millis(String time){
		// Stays 0 when parsing fails, so bad input and "00:00" give the same value.
		long timeMillis = 0l;
        SimpleDateFormat spdf = new SimpleDateFormat("HH:mm", Locale.getDefault()); 
        try {
			// "24:00" is mapped to a full day, 86,400,000 ms, plus the parsed minutes, rather than
			// to the next day's 00:00.
			if (!TextUtils.isEmpty(time) && time.equals("24:00")) {
				timeMillis =  24*60*60*1000 + spdf.parse(time).getMinutes()* 60 * 1000;
			} else {
				// Example: "2:20" gives 2*3,600,000 + 20*60,000 = 8,400,000.
				timeMillis = spdf.parse(time).getHours() * 60 * 60 * 1000+ spdf.parse(time).getMinutes() * 60 * 1000;
			}
        } catch (ParseException e) {
        	Log.e("TAG",e.getMessage());
        }
		return timeMillis;
	}
	/**
	 * 减半小时
	 * @param time
	 */
	public static String reduceHalfhour(String time){
		long timeMillis = string2Millis(time);
		//减半小时
		long reducedMillis = timeMillis - HALF_HOUR;
		
		// "00:00" and unparseable input give "00:00" instead of null; "00:20" gives 1,200,000 −
		// 1,800,000 < 0, so null; "01:00" gives "00:30".
		if(timeMillis ==0){
			reducedMillis = 0;
		}
		  //小于0返回
		if(reducedMillis <0){
			return null;
		}
		return millisToStringShort(reducedMillis);
	}
	
	
	/**
	 * 加半小时
	 * @param time
	 */
	public static String addHalfhour(String time){
		long timeMillis = string2Millis(time);
		//加半小时
		long addedMillis = timeMillis+HALF_HOUR;
		
		// "23:30" is clamped to "23:59". Otherwise "23:40" becomes 24:10, which exceeds 23:59 and
		// returns null, while "22:00" gives "22:30".
		if(timeMillis ==(23*3600+30*60)*1000){
			addedMillis = (23*3600+59*60)*1000;
		}
		  //大于 23:59  返回
		if(addedMillis > (23*3600+59*60)*1000){
			return null;
		}
		return millisToStringShort(addedMillis);
	}
	
	
	
	/**
	 * 比较2个时间字符串
	 * @param time1
	 * @param time2
	 */
	public static boolean compareTime(String time1, String time2) {
		long timeMillis1 = string2Millis(time1);
		long timeMillis2 = string2Millis(time2);
		// True when time1 is the same as or later than time2.
		return timeMillis1 >= timeMillis2;
	}
	
	/**
	 * 切割时间字符串
	 * @param time
	 */
	public static int[] splitTime(String time){
		// "08:30" gives {8, 30}; a string without a colon gives one element, and each part goes
		// through CldNumber.parseInt.
		String[] split = time.split(":");
		int[] timeInt = new int[split.length];
		for (int i = 0; i < split.length; i++) {
			timeInt[i] = CldNumber.parseInt(split[i]);
		}
		return timeInt;
	}
	
	static Calendar calendar = Calendar.getInstance();
	
	public enum TimeType{
		
		/**时间戳 <br> 返回 Long*/
		eTimeMillis,
		/**UTC时间 <br> 返回 Long*/
		eUTCTime,
		/**日期实例对象 <br> 返回 Calendar */
		eCalendar, 
		/**一天中从00:00到现在的分钟数 <br>  返回 int*/
		eMinOfDay, 
		/**<li>时间数组 <br> 例：0-时 1-分<br> 返回 int[2]*/
		eHourAndMin, 
		;
	}
	
	/**
	 * 获取系统时间或逻辑时间
	 * @param isSys true-获取的是系统时间，false-逻辑时间
	 * @param type 时间类型（{@link TimeType}）
	 */
	public static Object getLogicTime(boolean isSys,TimeType type) {
		// Callers must cast the result to the type listed for the chosen TimeType.
		Object result = null;
		switch (type) {
		case eTimeMillis:
			if (isSys) {
				result = System.currentTimeMillis();
			}
			else {
				result = getLogicTimeMillis();
			}
			break;
		case eUTCTime:
			if (isSys) {
				// Seconds since the epoch, matching getLogicUTCTime.
				result = System.currentTimeMillis()/1000;
			}
			else {
				result = getLogicUTCTime();
			}
			break;
		case eCalendar:
			if (isSys) {
				result = Calendar.getInstance();
			}
			else {
				result = getLogicCalendar();
			}
			break;
		case eMinOfDay:
			if (isSys) {
				calendar.setTimeInMillis(System.currentTimeMillis());
				result = calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
			}
			else{
				result = getLogicMinOfDay();
			}
			break;
			
		case eHourAndMin:
			if (isSys) {
				int[] time = new int[2];
				calendar.setTimeInMillis(System.currentTimeMillis());
				time[0]= calendar.get(Calendar.HOUR_OF_DAY);
				time[1]= calendar.get(Calendar.MINUTE);
				result = time;
			}
			else{
				result = getLogicHourAndMin();
			}
			break;

		default:
			break;
		}
		return result;
		
	}
	
	/**
	 * 获取逻辑时间数组<br>
	 * @return <li>例：0-时 1-分
	 */
	public static int[] getLogicHourAndMin(){
		int[] time = new int[2];
		CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
		// GPS time is used only when the locator reports a valid fix and time is present.
		// Otherwise server seconds are multiplied by 1000L, which makes the product a long.
		if (CldLocator.isGpsValid() && gpsInfo != null && gpsInfo.time != null) {
			time[0]= gpsInfo.time.Hour;
			time[1]= gpsInfo.time.Minute;
		}
		else {
			calendar.setTimeInMillis(CldKDeviceAPI.getSvrTime()*1000L);
			time[0]= calendar.get(Calendar.HOUR_OF_DAY);
			time[1]= calendar.get(Calendar.MINUTE);
		}
		return time;
	}
	/**
	 * 获取逻辑上的时间，从00:00到现在的所经过的分钟数<br>
	 * 返回int
	 */
	public static int getLogicMinOfDay(){
	
		CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
		if (CldLocator.isGpsValid() && gpsInfo != null && gpsInfo.time != null) {
			return gpsInfo.time.Hour*60+gpsInfo.time.Minute;
		}
		calendar.setTimeInMillis(CldKDeviceAPI.getSvrTime()*1000L);
		
		return calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
	}
	
	/**
	 * 获取当前逻辑时间毫秒 <br>
	 */
	public static long getLogicTimeMillis(){
		CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
		if (CldLocator.isGpsValid() && gpsInfo != null && gpsInfo.time != null) {
			// Month is reduced by 1 because Calendar months start at 0. This set call leaves the
			// shared calendar's millisecond field as it was.
			calendar.set(gpsInfo.time.Year,gpsInfo.time.Month-1,gpsInfo.time.Day,gpsInfo.time.Hour,gpsInfo.time.Minute,gpsInfo.time.Second);
			return calendar.getTimeInMillis();
		}
		else {
			return CldKDeviceAPI.getSvrTime()*1000L;
		}
	}
	/**
	 * 获取当前逻辑时间（UTC time，秒）<br>
	 */
	public static long getLogicUTCTime(){
		CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
		if (CldLocator.isGpsValid() && gpsInfo != null && gpsInfo.time != null) {
			calendar.set(gpsInfo.time.Year,gpsInfo.time.Month-1,gpsInfo.time.Day,gpsInfo.time.Hour,gpsInfo.time.Minute,gpsInfo.time.Second);
			return calendar.getTimeInMillis() / 1000;
		}
		else {
			return CldKDeviceAPI.getSvrTime();
		}
	}
	
	/**
	 * 获取逻辑时间实例对象<br>
	 * @return <li>{@link Calendar}
	 */
	public static Calendar getLogicCalendar(){
		
		 // A new Calendar per call, so callers get their own instance rather than the shared one.
		 Calendar isGpsCalendar = Calendar.getInstance();
		 CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
		 if (CldLocator.isGpsValid() && gpsInfo != null && gpsInfo.time != null) {
			 isGpsCalendar.set(gpsInfo.time.Year,gpsInfo.time.Month-1,gpsInfo.time.Day,gpsInfo.time.Hour,gpsInfo.time.Minute,gpsInfo.time.Second);
			return isGpsCalendar;
		}
		else {
			isGpsCalendar.setTimeInMillis(CldKDeviceAPI.getSvrTime()*1000L);
			return isGpsCalendar;
		}
	}
}
