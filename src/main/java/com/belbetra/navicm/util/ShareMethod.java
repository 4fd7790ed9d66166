/*
 * Converts share-link parse results from CldShareParse into this class's plain field holders. It
 * also has static helpers that format durations, storage sizes, city names, Exif coordinates and
 * ratings, check image paths and delete files recursively. The parse methods pass null through,
 * both for a missing result and for a null element inside a route.
 */
package com.belbetra.navicm.util;

import com.belbetra.cm.share.CldPOIQRBean;
import com.belbetra.cm.share.CldPositionBean;
import com.belbetra.cm.share.CldShareParse;

import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareMethod {

	static public class CldCoord {
		public int lX = 0;
		public int lY = 0;	
	}
	/**
	 * A native declaration: a loaded native library supplies the body, and calling it before such
	 * a library is loaded throws UnsatisfiedLinkError.
	 */
	static public native long convertKCode2Coord(String sKcode, CldCoord tPoint);

	/** A shared position: coordinates (x, y, z level, t type) or a K code, with its name. */
	static public class CldPosition {
		/**
		 * These defaults only hold for objects built directly; toPosition overwrites every field
		 * from the bean.
		 */
		public double x = 0.0;
		public double y = 0.0;
		public int z = 15;
		public int t = 1;
		public String kcode = "";
		public String name = "";
	}

	/** A shared POI search: the keyword and the district code. */
	static public class CldPOIQR {
		public String searchPOIname = "";
		public String districtCode = "";
	}

	/** Parses a K-code location share ("?k=...&z=...&n=..."); null when it has none. */
	static public CldPosition parseCldLocationShare(String data) {
		return toPosition(CldShareParse.parseCldLocationShare(data));
	}

	/** Parses a route share link into its points; null when it is none. */
	static public CldPosition[] parseHTTPLocation(String data) {
		CldPositionBean[] beans = CldShareParse.parseHTTPLocation(data);
		if (beans == null) {
			return null;
		}
		CldPosition[] positions = new CldPosition[beans.length];
		for (int i = 0; i < beans.length; i++) {
			// A null bean gives a null element, so callers must check each entry.
			positions[i] = toPosition(beans[i]);
		}
		return positions;
	}

	/** Parses a POI search share ("?f=s&n=...&z=..."); null when it is none. */
	static public CldPOIQR parseCldSearchPOIShare(String data) {
		CldPOIQRBean bean = CldShareParse.parseCldSearchPOIShare(data);
		if (bean == null) {
			return null;
		}
		CldPOIQR poi = new CldPOIQR();
		poi.searchPOIname = bean.getSearchPOIname();
		poi.districtCode = bean.getDistrictCode();
		return poi;
	}

	static private CldPosition toPosition(CldPositionBean bean) {
		if (bean == null) {
			return null;
		}
		CldPosition pos = new CldPosition();
		pos.x = bean.getX();
		pos.y = bean.getY();
		pos.z = bean.getZ();
		pos.t = bean.getType();
		pos.kcode = bean.getkCode();
		pos.name = bean.getName();
		return pos;
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds, so 3725 gives 1, 2 and 5, or "01:02:05".
	 * Hours are not capped, so 90000 gives "25:00:00".
	 */
	static public String Convert(int second) {

		int s, i, d, m;
		String hh, mm, ss;
		s = second % 60;
		i = second / 60;
		d = i % 60;
		m = i / 60;
		hh = TimeFormat(m);
		mm = TimeFormat(d);
		ss = TimeFormat(s);

		return hh + ":" + mm + ":" + ss;
	}

	static public String TimeFormat(long times) {
		
		// Negatives become 0 and single digits get a leading zero, so -3 gives "00" and 7 gives
		// "07"; values with two or more digits pass through.
		String time = String.valueOf((times < 0 ? 0 : times));
		if (CheckStr(time)) {
			if (String.valueOf(time).length() == 1) {
				time = "0" + time;
			}
		}
		return time;
	}
	/**
	 * alter city name
	 * 
	 * @param strCity
	 * @return alter name
	 */
	static public String alterCityName(String strCity) {
		String strCityName = "";
		String strNull="";
		boolean singleCityName = true;
		// The loop does not stop at a match, so the last matching suffix wins, and String.replace
		// removes it wherever it occurs: "A壮族自治区" first becomes "A壮族", then "A".
		String alterNames[] = {"地区", "特别行政区", "自治区", "壮族自治区", "回族自治区", "维吾尔自治区"};
		for (int i = 0; i < alterNames.length; i++) {
			if (strCity.endsWith(alterNames[i])) {
				strCityName = strCity.replace(alterNames[i], strNull);
				singleCityName = false;
			}
		}
		if (singleCityName) {
			Pattern p = Pattern.compile("[市省区县]$");
			p.pattern();
			Matcher m = p.matcher(strCity);
			StringBuffer sbr = new StringBuffer();
			// Searching from the last index strips one trailing character from the class; strCity
			// must be non-empty, since find(-1) throws.
			if (m.find(strCity.length()-1)) {
				// replace "市","省" by ''
				m.appendReplacement(sbr, "");
			}
			m.appendTail(sbr);
			strCityName = sbr.toString();
		}
		return strCityName;
	}

	/**
	 * check string
	 * 
	 * @param s
	 * @return
	 */
	static public boolean CheckStr(String str) {
		if ((str != null) && (!"".equals(str))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if is image file
	 * 
	 * @param filePath
	 * @return
	 */
	static public boolean CheckImgPath(String filePath) {
		boolean isImg = false;
		if ((filePath != null) && (!"".equals(filePath))) {
			// Only all-lowercase or all-uppercase extensions match, so ".Jpg" gives false.
			if (filePath.endsWith(".png") || filePath.endsWith(".PNG")
					|| filePath.endsWith(".jpg") || filePath.endsWith(".JPG")
					|| filePath.endsWith(".jpeg") || filePath.endsWith(".JPEG")
					|| filePath.endsWith(".bmp") || filePath.endsWith(".BMP")
					|| filePath.endsWith(".gif") || filePath.endsWith(".GIF")) {
				isImg = true;
			}
		}
		return isImg;
	}

	/**
	 * delete file
	 * 
	 * @param file
	 */
	static public void deleteFile(File file) {

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				// Children are deleted first because File.delete only removes an empty directory.
				for (int i = 0; i < childFile.length; i++) {
					deleteFile(childFile[i]);
				}
				file.delete();
			}
		}
	}

	/**
	 * mapcounts is treated as kilobytes: 2048 gives "2.00 MB", 153600 gives "150 MB" and 5242880
	 * gives "5.00 GB". Values over 100 drop the decimals, and zero or negative input gives "0KB".
	 */
	static public String kbToMbRoGb(long mapcounts) {// 1G=1024M,1M=1024KB,1KB=1024B//
		DecimalFormat fnum = new DecimalFormat("##0.00 ");
		DecimalFormat fnum2 = new DecimalFormat("##0 ");
		float filecount = 0f;
		String filecounts = "0KB";
		if (0 < mapcounts) {// kb
			filecount = mapcounts / 1024f;
			if (filecount > 1024) {// MB
				filecount = filecount / 1024f;
				if (filecount > 1024) {// GB
					if (filecount > 100) {
						filecounts = fnum2.format(filecount) + "GB";
					} else {
						filecounts = fnum.format(filecount) + "GB";
					}
				} else {
					if (filecount > 100) {
						filecounts = fnum2.format(filecount) + "GB";
					} else {
						filecounts = fnum.format(filecount) + "GB";
					}
				}
			} else {

				if (filecount > 100) {
					filecounts = fnum2.format(filecount) + "MB";
				} else {
					filecounts = fnum.format(filecount) + "MB";
				}
			}
		}
		return filecounts;
	}
	
	
	/**
	 * 转换出相机Exif接受格式，不接受有小数点的数字
	 * */
	static public String FormatLatLongToExif(double in_dLatLong){
	    // 格式化LON,转换EXEF支持的格式DD°MM′SS′′
	    long lDegree = (long)in_dLatLong;
	    // Degrees, minutes and thousandths of seconds are each truncated to a whole numerator, so
	    // 30.5 gives "30/1,30/1,0/1000".
	    long lMinute = (long)(in_dLatLong*60) - lDegree*60;
	    long lSecond = (long)(((in_dLatLong - lDegree*1.0)*3600 - lMinute*60)*1000);
	    return String.format("%d/%d,%d/%d,%d/%d", lDegree , 1,lMinute , 1,
	    		lSecond,1000) ;
	}
	
	static public String formatGrade(String grade) {
		String mGrade = "0";
		if (grade != null && !grade.equals("") && !grade.equals("0")) {
			try {
				float fGrade = Float.parseFloat(grade); //原始评分
				// Rounds to a whole number, then divides by 10, so "87" and "86.6" both give
				// "8.7". Null, empty, "0" or unparsable input gives "0".
				fGrade = Math.round(fGrade) / 10f; //进行四舍五入，保留一位小数
				mGrade = String.valueOf(fGrade);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return mGrade;
	}
}
