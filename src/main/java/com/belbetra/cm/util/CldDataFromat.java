/*
 * Static helpers that turn seconds, minutes, meters, byte counts and integers into display or
 * spoken strings, mostly with Chinese units, plus one that colors a range of text. The spoken
 * forms build on each other: formateTimeStr and formateDigit render numbers through alabo2Chinese,
 * and the distance formatters use m2Km for kilometres to one decimal. No method keeps state, and
 * each date method creates its own SimpleDateFormat.
 */
package com.belbetra.cm.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.belbetra.log.CldLog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CldDataFromat {
	public static String formatTime1(long time) {

		// The input is seconds since the epoch, so it is scaled to milliseconds before formatting
		// in the default time zone.
		Date date = new Date(time * 1000);

		SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd");
		return sd.format(date);
	}
	
	/**
	 * 秒转 时分
	 * 
	 * @param time
	 * @return "小时:分钟"
	 */
	public static String formatTime(int time) {

		//单位秒
		int hour = time / 60 / 60;
		int min = time / 60 % 60;
		
		// Any duration from 1 to 59 seconds shows as one minute rather than 00:00; e.g. 45 gives
		// "00:01", and 3725 gives "01:02".
		if(time > 0 && time <60){
			min = 1;
		}

		// Above 99 hours the value would not fit two digits, so 360000 seconds and up gives the
		// placeholder.
		if (hour > 99) {
			return "--:--";
		}

		return String.format("%02d:%02d", hour, min);
	}

	/**
	 * 秒转 时分
	 * 
	 * @param miliseconds
	 * @return "xx小时xx分钟"
	 */
	public static String formatTime_1(int miliseconds) {
		// The value is treated as seconds whatever the parameter name: 5400 gives 1 hour 30
		// minutes.
		int seconds = miliseconds;
		int hour = seconds / 60 / 60;
		int min = seconds / 60 % 60;

		if (hour > 0 && min != 0) {
			return String.format("%d小时%d分钟", hour, min);
		} else if (hour > 0 && min == 0) {
			return String.format("%d小时", hour);
		} else {
			// Anything under a full minute, zero included, reads as one minute.
			if (min == 0) {
				return "1 分钟";
			}else{
				return String.format("%d分钟", min);
			}
		}
	}

	/**
	 * 分钟转 时分
	 * 
	 * @param time
	 * @return "xx小时 xx分钟"
	 */
	public static String formatTime_2(int time) {

		// Input here is minutes: 125 gives 2 hours 5 minutes, and the hour form always includes
		// minutes, even 0.
		int hour = time / 60;
		int min = time % 60;

		if (hour > 0) {
			return String.format("%d小时 %d分钟", hour, min);
		} else {
			return String.format("%d分钟", min);
		}
	}

	public static String getStringDate() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}

	public static String forSubWayTime(int time) {
		// Splits the value as packed digits, the hundreds and above before the separator and the
		// last two after, zero-padded: 1305 gives "13 : 05".
		int second = time / 100;
		int mimute = time % 100;
		return second + " : " + (mimute < 10 ? "0" + mimute : String.valueOf(mimute));
	}

	public static String getCurrTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		return dateFormat.format(curDate);
	}

	public static String formateDis(int lrodis) {
		int kilometre = lrodis / 1000;
		int meter = lrodis % 1000;

		String distanFormat;

		if (kilometre > 0) {
			// m2Km rounds half-up to one decimal, so 1250 m gives 1.3 and 2000 m gives 2.0.
			distanFormat = String.format(m2Km(lrodis, 1) + "公里");
		} else {
			distanFormat = String.format(meter + "米");
		}
		// Strips ".0" so whole kilometres read as integers, e.g. 2000 m gives "2公里" and 1040 m
		// rounds to 1.0 and gives "1公里".
		distanFormat = distanFormat.replace(".0", "");
		return distanFormat;
	}
	
	public static String formateDisWithEn(int lrodis) {
        int kilometre = lrodis / 1000;
        int meter = lrodis % 1000;

        String distanFormat;

        if (kilometre > 0) {
            distanFormat = String.format(m2Km(lrodis, 1) + "km");
        } else {
            distanFormat = String.format(meter + "m");
        }
        distanFormat = distanFormat.replace(".0", "");
        return distanFormat;
    }

	public static String formateDigit(float digit) {
		int f_int = (int) Math.floor(digit);
		// Rounds the fraction to one tenth; a carry such as 2.96 giving 10 tenths raises the
		// integer to 3 and clears the tenth.
		double glo = (int) Math.floor(10*(digit-f_int)+0.5);
		if (glo >= 10) {
			f_int += 1;
			glo = 0;
		}
		String strRet=alabo2Chinese((int) glo);
		// A zero tenth drops the decimal part, so 3.0 is rendered as the integer alone.
		if (glo > 0) {
			strRet = alabo2Chinese(f_int) + "点" + strRet;
		} else {
			strRet = alabo2Chinese(f_int);
		}
		return strRet;
	}

	/**
	 * 数字转汉字 转化范围为：0--10000
	 * 
	 * @param digit
	 * @return
	 */
	public static String alabo2Chinese(int digit) {
		String[] words = new String[] { "零", "壹", "贰", "叁", "肆", "伍", "六", "柒", "捌", "玖" };
		String dest = "零";
		String sourceStr = "";
		// 上一位是否为零
		boolean isLastWord = true;

		// Outside 0 to 10000 the method logs and returns an empty string.
		if (digit < 0 || digit > 10000) {
			CldLog.i("clp", "alabo2Chinese time error=" + digit);
			return "";
		}

		String[] desc = new String[] { "", "拾", "佰", "仟", "万" };
		Integer integer = new Integer(digit);
		String str = integer.toString();
		int len = str.length();
		int rest = digit;

		for (int i = 0; i < len; i++) {
			if (rest == 0 || i >= len) {
				break;
			}

			int remainder = rest % 10;
			// Digits are handled from the lowest up. A zero adds a single 零 only when the digit
			// below it was nonzero, and trailing zeros add none: 1005 gives 壹仟零伍, and 1050 gives
			// 壹仟零伍拾.
			if (remainder == 0) {
				// 当零出现连续时，只保留一个零
				if (!isLastWord) {
					sourceStr = "零" + sourceStr;
				}
				isLastWord = true;
			} else {
				sourceStr = words[remainder] + desc[i] + sourceStr;
				isLastWord = false;
			}
			rest /= 10;
		}

		if (digit == 0) {
			return dest;
		}

		// For 10 to 19 the leading one-ten is shortened, so 15 reads 拾伍 rather than 壹拾伍.
		if (digit >= 10 && digit < 20) {
			return sourceStr.replaceAll("壹拾", "拾");
		}

		return sourceStr;
	}

	public static String formateTimeStr(int lroTime) {
		String timeFormat = "";
		int hour = lroTime / 3600;
		// Holds the minutes left after whole hours; zero or less is raised to 1, so the minute
		// part is always spoken, e.g. 3600 gives 壹小时壹分钟.
		int lroTime1 = lroTime / 60 - hour * 60;
		if (lroTime1 <= 0) {
			lroTime1 = 1;
		}
		if (hour > 0) {
			timeFormat += alabo2Chinese(hour) + "小时";
		}
		if (lroTime1 > 0) {
			timeFormat += alabo2Chinese(lroTime1) + "分钟";
		}
		return timeFormat;
	}
	
	public static float m2Km(int meter,int scale){
		// Divides in double, narrows to float, then rounds half-up to scale decimal places: 1250
		// with scale 1 gives 1.3.
		BigDecimal bg = new BigDecimal((float) (meter/1000.0));
        return bg.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	public static String second2String(long second){
		
		String time = new String();
		
		long minute = second / 60;
		
		long hour = minute / 60;
		
		// Minutes are truncated and both fields padded to two digits, with hours of 100 and up
		// printed in full: 3660 gives "01:01".
		long minuteInh = minute - hour*60;
		
		if (hour >= 10) {
			time = String.valueOf(hour);
		}else{
			time = "0" + String.valueOf(hour);
		}
		
		time += ":";
		if (minuteInh >= 10) {
			time += String.valueOf(minuteInh);
		}else{
			time += "0" + String.valueOf(minuteInh);
		}
		
		return time;
		
	}
	

	
    public static String meterDis2String(int meter, int cur) {
        // TYPE_KM = 0 ; TYPE_GONGLI = 1
        String unit = "";
        if(0==cur){
            unit = "km";
        }else if(1==cur){
            unit = "公里";
        }
        int km = meter / 1000;
        int m = meter % 1000;
        String meterDisString;
        // Precision falls as distance grows, always truncated: from 1000 km whole kilometres, from
        // 10 km one decimal, from 1 km two; e.g. 12345 gives "12.3km" and 1234 gives "1.23km". A
        // cur other than 0 or 1 leaves the unit empty.
        if (km >= 1000) {
            meterDisString = String.format("%d%s", km,unit);
        } else if (km >= 10) {
            meterDisString = String.format("%d.%d%s", km, m / 100,unit);
        } else if (km >= 1) {
            meterDisString = String.format("%d.%02d%s", km, m / 10,unit);
        } else {
            if(0==cur){
                unit = "m";
            }else if(1==cur){
                unit = "米";
            }
            meterDisString = String.format("%d%s", m, unit);
        }
        return meterDisString;
    }
    
    public static Spannable formateString(int color,String content,int start,int end){
        Spannable msp = new SpannableStringBuilder(content);
        // start and end are character offsets into content; the exclusive flags keep the color
        // from spreading to text inserted at either edge.
        msp.setSpan(new ForegroundColorSpan(color), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;    
    } 
    
    public static String meterDis2String(int meter, boolean bz,boolean b) {     
            String unit = "";
            if(bz){
                unit = "km";
            }else {
                unit = "公里";
            }
            int km = meter / 1000;
            int m = meter % 1000;
            String meterDisString;
            if (km >= 2) 
            {
                meterDisString = String.format("%d%s", km,unit);
            } 
            else if (km >= 1) 
            {
                 // Integer division makes this true only when m is under 100, so 1050 gives "1km"
                 // and 1250 gives "1.2km"; from 2 km up the fraction is always dropped.
                 if((m / 100)<0.1)
                 {
                     meterDisString = String.format("%d%s", km,unit);
                 }
                 else
                 {
                     m = m / 100;
                     meterDisString = String.format("%d.%d%s", km, m ,unit);
                 }
             
            }
            else
            {
                if(bz){
                    unit = "m";
                }else{
                    unit = "米";
                }
                meterDisString = String.format("%d%s", m, unit);
            }
            return meterDisString;
        }
    
    private static final int SIZETYPE_KB = 1024;//KB的字节数  
    private static final int SIZETYPE_MB = 1048576;//MB的字节数  
    private static final int SIZETYPE_GB = 1073741824;//GB的字节数  

    public static String bytesToString(long fileS) {  
        // Negative sizes are clamped to zero, which prints "0B".
        if (fileS < 0) {
            fileS = 0L;
        }
        String fileSizeString = null;  
        // KB values round to the nearest whole, e.g. 1536 bytes gives "2KB". Below 10 MB two
        // truncated decimals are shown, so 1572864 bytes gives "1.50MB"; larger sizes show one.
        if (fileS < SIZETYPE_KB) {  
            fileSizeString = fileS  + "B";  
        } else if (fileS < SIZETYPE_MB) {  
            fileSizeString = ((fileS+SIZETYPE_KB/2) / SIZETYPE_KB) + "KB";  
        } else if (fileS < (SIZETYPE_MB*10)) {  
        	long size = fileS / SIZETYPE_MB;
			long decimal = (((fileS % SIZETYPE_MB) * 100) / SIZETYPE_MB);
			if (decimal < 10) {
				fileSizeString = size + ".0" + decimal + "MB";
			} else {
				fileSizeString = size + "." + decimal + "MB";
			}
        } else if (fileS < SIZETYPE_GB) {  
            fileSizeString = fileS / SIZETYPE_MB + "." + (fileS % SIZETYPE_MB * 10) / SIZETYPE_MB + "MB";
        } else {  
            fileSizeString = fileS / SIZETYPE_GB + "." + fileS % SIZETYPE_GB * 10 / SIZETYPE_GB + "GB";
        }
        return fileSizeString;  
    }  
    
}
