/*
 * Static helpers that turn raw navigation values into display text and move points between
 * coordinate systems: metres into kilometres or labelled distance strings, seconds into an
 * hours:minutes string, WGS84, Baidu or Google degrees into engine coordinates or kcode strings,
 * and engine world points to and from screen points. The WGS84, Baidu and Google conversions share
 * one rule: a longitude outside 70..140 or a latitude outside 5..75 gives null, and no engine or
 * native call is made. The screen conversions read the map projection from the application's
 * global system environment, so they work only once that environment exists.
 */
package com.belbetra.cm.navi.api;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.navicm.appframe.NaviAppCtx;

import hmi.mapctrls.HPMapProjection;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;

import java.math.BigDecimal;

public class CldConvert {

	/**
	 * 米转换成公里
	 * @param mdis
	 * @return 返回的公里换算后，保留in_nDefine 位小数
	 */
	public static float m2Km(int mdis, int in_nDefine) {
		// The division runs in double before narrowing, so 1234 m becomes 1.234; half-up rounding
		// then gives 1.2 when in_nDefine is 1, and 1.23 when it is 2.
		float kmDis = (float) (mdis / 1000.0);
		BigDecimal bigDecimal = new BigDecimal(kmDis);
		return bigDecimal.setScale(in_nDefine, BigDecimal.ROUND_HALF_UP)
				.floatValue();
	}

	/**
	 * 秒间隔换算为 时:分 的时间格式
	 * @param time
	 */
	public static String second2String(long time) {
		String str = new String();
		// Whole minutes and hours come from integer division, and leftover seconds are dropped.
		// Example: 3725 s gives 62 minutes and 1 hour, then 2 minutes once the hour is subtracted,
		// formatted as "01:02".
		long lMinute = time / 60;
		long lHour = lMinute / 60;
		lMinute -= lHour * 60;
		// Both parts are padded to two digits; hours of 100 or more keep all their digits, so
		// 360000 s gives "100:00".
		if (lHour >= 10)
			str = String.valueOf(lHour);
		else
			str = "0" + String.valueOf(lHour);
		if (lMinute >= 10)
			str += ":" + String.valueOf(lMinute);
		else
			str += ":0" + String.valueOf(lMinute);
		return str;
	}

	/**
	 * 距离转换
	 * 
	 * @return 不足1公里时显示米；1~10公里显示两位小数，10~1000公里显示一位小数，1000公里及以上显示整型值
	 */
	public static String meterDis2String(int in_iDis, boolean in_bAlpha) {
		String strDis;
		String strUnit;
		if (in_bAlpha) {
			strUnit = "km";
		}
		else {
			strUnit = "公里";
		}
		int iInt, iDec;
		// Splits the distance into whole kilometres and leftover metres; the decimal digits below
		// come from truncating the leftover, not from rounding it.
		iInt = in_iDis / 1000;
		iDec = in_iDis % 1000;
		if (iInt >= 1000) {
			strDis = String.format("%d%s", iInt, strUnit);
		}
		else if (iInt >= 10) {
			// One decimal digit: 12345 m gives 12 and 345/100 = 3, shown as "12.3km".
			iDec = iDec / 100;
			strDis = String.format("%d.%d%s", iInt, iDec, strUnit);
		}
		else if (iInt >= 1) {
			// Two zero-padded decimal digits: 1234 m gives "1.23km", and 1005 m gives "1.00km"
			// because 5/10 is 0.
			iDec = iDec / 10;
			strDis = String.format("%d.%02d%s", iInt, iDec, strUnit);
		}
		else {
			// Under 1000 m the unit switches to metres and the leftover is the whole distance, so
			// 850 gives "850m" or "850米".
			if (in_bAlpha) {
				strUnit = "m";
			}
			else {
				strUnit = "米";
			}
			strDis = String.format("%d%s", iDec, strUnit);
		}

		return strDis;
	}
	
	/**
	 * 小于1公里显示单位米，1~2公里时保留一位小数点（小数为0时不显示），大于或等于2公里时显示整型值
	 * @param in_iDis
	 * @param in_bAlpha
	 * @param isHighWay
	 *            未使用
	 */
	public static String meterDis2String(int in_iDis, boolean in_bAlpha, boolean isHighWay) {
		String strDis;
		String strUnit;
		if (in_bAlpha) {
			strUnit = "km";
		}
		else {
			strUnit = "公里";
		}
		int iInt, iDec;
		iInt = in_iDis / 1000;
		iDec = in_iDis % 1000;
		// Splits the distance like the two-argument version, but 2 km and over are shown as
		// truncated whole kilometres: 2999 m gives "2km".
		if (iInt >= 2) {
			strDis = String.format("%d%s", iInt, strUnit);
		}
		else if (iInt >= 1) {
			// Keeps one truncated decimal digit; when that digit is 0 the comparison is true and
			// only whole kilometres are shown, so 1050 m gives "1km" while 1500 m gives "1.5km".
			iDec = iDec / 100;
			if (iDec < 0.1) {
				strDis = String.format("%d%s", iInt, strUnit);
			}
			else {
				strDis = String.format("%d.%d%s", iInt, iDec, strUnit);
			}
		}
		else {
			if (in_bAlpha) {
				strUnit = "m";
			}
			else {
				strUnit = "米";
			}
			strDis = String.format("%d%s", iDec, strUnit);
		}

		return strDis;
	}

	/**
	 * wgs84的经纬度xy 转换成内部坐标
	 * @param sysEnv
	 * @param dLatitude
	 * @param dLongitude
	 * @param dAltitude
	 * @return 超出范围时返回null
	 */
	public static long[] wgs84ToCld(HPSysEnv sysEnv, double dLatitude, double dLongitude,
			double dAltitude) {
		long[] cld_xyz = null;
		if (dLongitude < 70 || dLongitude > 140 || dLatitude < 5 || dLatitude > 75) {
			return cld_xyz;
		}
		HPLocAPI.HPLocGpsData gpsData = new HPLocAPI.HPLocGpsData();
		cld_xyz = new long[3];
		// Degrees become thousandths of an arc-second: 116.4 * 3600 * 1000 = 419,040,000. The
		// range check caps this at 140 degrees, which gives 504,000,000 and still fits an int. A
		// negative altitude is clamped to 0.
		int x = (int) (dLongitude * 3600 * 1000);
		int y = (int) (dLatitude * 3600 * 1000);
		int z = dAltitude > 0 ? (int) dAltitude : 0;
		gpsData.setX(x);
		gpsData.setY(y);
		gpsData.setZ(z);
		// The origin fields get the same values as the current position before the conversion
		// runs.
		gpsData.setOriginX(x);
		gpsData.setOriginY(y);
		gpsData.setOriginZ(z);

		// The engine converts in place, and the converted values are read back from the same
		// object.
		sysEnv.getCommonAPI().convertWGS84Coords(gpsData);
		cld_xyz[0] = gpsData.getX();
		cld_xyz[1] = gpsData.getY();
		cld_xyz[2] = gpsData.getZ();
		return cld_xyz;
	}

	/**
	 * 将kcode转换成内部坐标
	 * @param sysEnv
	 * @param kCode
	 */
	public static HPDefine.HPWPoint kcode2Cld(HPSysEnv sysEnv, String kCode) {
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		// Without an environment or a common API, the freshly made default point is returned.
		if (sysEnv != null) {
			HPCommonAPI commonAPI = sysEnv.getCommonAPI();
			if (commonAPI != null) {
				wPoint = commonAPI.kCodeToWorld(kCode);
			}
		}
		return wPoint;
	}

	/**
	 * 将cldPoint转换成kcode
	 * @param sysEnv
	 * @param wptPoint
	 */
	public static String cld2Kcode(HPSysEnv sysEnv, HPDefine.HPWPoint wptPoint) {
		// Falls back to an empty string when there is no environment or common API.
		String kCode = new String();
		if (sysEnv != null) {
			HPCommonAPI commonAPI = sysEnv.getCommonAPI();
			if (commonAPI != null) {
				kCode = commonAPI.worldToKCode(wptPoint);
			}
		}
		return kCode;
	}

	/**
	 * 百度坐标转换成kcode
	 * @param longtitude
	 * @param latitude
	 * @param altitude
	 * @return 超出范围时返回null
	 */
	public static String baiDu2Kcode(double longtitude, double latitude, double altitude) {
		if(longtitude < 70 || longtitude > 140 || latitude < 5 || latitude > 75)
			return null;
		// The last argument is 2 here and 1 in Google2Kcode, and that is the only difference
		// between the two conversions.
		return CldAppUtilJni.convert2kcode(longtitude, latitude, altitude, 2);
	}

	/**
	 * 谷歌坐标转换成kcode
	 * @param longtitude
	 * @param latitude
	 * @param altitude
	 * @return 超出范围时返回null
	 */
	public static String Google2Kcode(double longtitude, double latitude, double altitude) {
		if(longtitude < 70 || longtitude > 140 || latitude < 5 || latitude > 75)
			return null;
		return CldAppUtilJni.convert2kcode(longtitude, latitude, altitude, 1);
	}

	/**
	 * 内部坐标转屏幕坐标
	 * @param in_x
	 * @param in_y
	 * @return 失败返回NULL
	 */
	public static HPDefine.HPPoint world2Screen(long in_x, long in_y) {
		// Needs the global environment and its map projection to exist; a non-zero result from
		// worldToWin marks failure and becomes null.
		HPMapProjection mapProj = NaviAppCtx.getHPSysEnv().getGlobalVars().getMapProjection();
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		HPDefine.HPPoint sPoint = new HPDefine.HPPoint();
		wPoint.setX(in_x);
		wPoint.setY(in_y);
		if(mapProj.worldToWin(wPoint, sPoint) != 0)
			sPoint = null;
		return sPoint;
	}
	
	/**
	 * 屏幕坐标转地图内部坐标
	 * @param in_x
	 * @param in_y
	 * @return 失败返回NULL
	 */
	public static HPDefine.HPWPoint  screen2World(long in_x, long in_y){
		HPMapProjection  mapProj = NaviAppCtx.getHPSysEnv().getGlobalVars().getMapProjection();
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		HPDefine.HPPoint sPoint = new HPDefine.HPPoint();
		// Screen coordinates are narrowed to short, so only values in -32768..32767 keep their
		// value.
		sPoint.setX((short)in_x);
		sPoint.setY((short)in_y);
		if(mapProj.winToWorld(sPoint, wPoint) != 0)
			wPoint = null;
		return wPoint;
	}
}
