/*
 * Collects one positioning sample (device identifiers, a GPS fix, cell towers and Wi-Fi scan
 * results) and serializes each part as text made of signed decimal byte values, each followed by a
 * space. Setters copy raw data into the public fields, and each get...BaStr method encodes one
 * section, writing multi-byte integers low byte first. getCellTypeBaStr must run before
 * getGsmBaStr and getCdmaBaStr, because it sets cellType and those two read it to decide whether
 * to emit anything. Number and date formatting go through static formatters that all instances
 * share and that are re-patterned on every call.
 */
package com.belbetra.locationex.log;

import android.location.Location;
import android.net.wifi.ScanResult;

import com.belbetra.locationex.cell.Cdma;
import com.belbetra.locationex.cell.Gsm;
import com.belbetra.locationex.util.Utils;
import com.belbetra.utils.CldNumber;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Log {
	/**
	 * Holds one of the type_cell codes; only getCellTypeBaStr updates it from the lists.
	 */
	public int cellType = type_cell_None;
	public String imei = "888888888888888";
	public String imsi = "888888888888888";
	public String mac = "00:00:00:00:00:00";
	public String clientTime = "0000-00-00-00-00-00";
	public String gpsLon = "0";
	public String gpsLat = "0";
	public String gpsSpeed = "0";
	public String gpsAltitude = "0";
	public String gpsAccu = "0";
	public String gpsDirection = "0";
	public String gpsSig = "0";
	public String gpsTime = "0000-00-00-00-00-00";
	public List<Gsm> lstGsm = new ArrayList<Gsm>();
	public List<Cdma> lstCdma = new ArrayList<Cdma>();
	public List<ScanResult> lstScanResult = new ArrayList<ScanResult>();

	/**
	 * Codes written as the single cell-type byte; 9 means neither GSM nor CDMA cells were
	 * collected.
	 */
	private static final int type_cell_None = 9;
	private static final int type_cell_Gsm = 0;
	private static final int type_cell_Cdma = 1;

	/**
	 * Created lazily, df by fmatStr and sdf by formatUTC, and shared by every instance.
	 */
	private static DecimalFormat df;
	private static SimpleDateFormat sdf;

	public void setGps(Location location, float sig) {
		gpsLon = getGpsProp(location, "lon");
		gpsLat = getGpsProp(location, "lat");
		gpsSpeed = getGpsProp(location, "speed");
		gpsAltitude = getGpsProp(location, "altitude");
		gpsAccu = getGpsProp(location, "accuracy");
		gpsDirection = getGpsProp(location, "bearing");
		// df is non-null here because the getGpsProp calls above go through fmatStr, which creates
		// it; pattern "0" rounds sig to a whole number.
		df.applyPattern("0");
		gpsSig = df.format(sig);
		// The time is formatted to a digit string, parsed back to a long, then rendered as
		// dash-separated fields that getGpsBaStr later splits.
		gpsTime = formatUTC(CldNumber.parseLong(getGpsProp(location, "time")),
				"yyyy-MM-dd-HH-mm-ss");
	}

	public void setGsm(List<Gsm> list) {
		// Appends rather than replaces, so repeated calls accumulate entries until destroy.
		lstGsm.addAll(list);
	}

	public void setCdma(List<Cdma> list) {
		lstCdma.addAll(list);
	}

	public void setWifi(List<ScanResult> list) {
		lstScanResult.addAll(list);
	}

	public String getCellTypeBaStr() {
		// GSM wins when both lists are non-empty; the result is one byte, so GSM yields "0 ".
		if (lstGsm.size() > 0) {
			cellType = type_cell_Gsm;
		} else if (lstCdma.size() > 0) {
			cellType = type_cell_Cdma;
		} else {
			cellType = type_cell_None;
		}
		return ba2Str(get1BFromInt(cellType));
	}

	public String getImeiImsiMacBaStr() {
		// Null identifiers are replaced in the fields themselves, not only in the output.
		if (null == imei) {
			imei = "888888888888888";
		}
		if (null == imsi) {
			imsi = "888888888888888";
		}
		if (null == mac) {
			mac = "00:00:00:00:00:00";
		}
		StringBuilder sb = new StringBuilder();
		// Each identifier is a length byte followed by its UTF-8 bytes; the length counts chars,
		// which equals the byte count for ASCII text such as digits or a colon-separated MAC.
		sb.append(ba2Str(get1BFromInt(imei.length())));
		try {
			sb.append(ba2Str(imei.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			sb.append(ba2Str("888888888888888".getBytes()));
		}

		sb.append(ba2Str(get1BFromInt(imsi.length())));
		try {
			sb.append(ba2Str(imsi.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			sb.append(ba2Str("888888888888888".getBytes()));
		}

		sb.append(ba2Str(get1BFromInt(mac.length())));
		try {
			sb.append(ba2Str(mac.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			sb.append(ba2Str("00:00:00:00:00:00".getBytes()));
		}

		return sb.toString();
	}

	public String getTimeBaStr() {
		StringBuilder sb = new StringBuilder();
		String timeString = formatUTC(Utils.getTime(), "yyyy-MM-dd-HH-mm-ss");
		// Stores the string in clientTime as a side effect.
		clientTime = timeString;
		String[] tags = timeString.split("-");
		// Year takes two bytes and each of the five other fields one byte, seven bytes in all;
		// gpsTime uses the same layout below.
		for (int i = 0; i < tags.length; i++) {
			int showTime = CldNumber.parseInt(tags[i]);
			if (0 == i) {
				sb.append(ba2Str(get2BaFromInt(showTime)));
			} else {
				sb.append(ba2Str(get1BFromInt(showTime)));
			}
		}
		sb.trimToSize();
		return sb.toString();
	}

	public String getGpsBaStr() {
		// Degrees are scaled to millionths and truncated, so "12.345678" becomes 12345678, sent as
		// four little-endian bytes.
		int lat = (int) (Double.valueOf(gpsLat) * 1000000);
		int lon = (int) (Double.valueOf(gpsLon) * 1000000);
		StringBuilder sb = new StringBuilder();
		sb.append(ba2Str(get4BaFromInt(lat)));
		sb.append(ba2Str(get4BaFromInt(lon)));
		// Five two-byte fields follow in the order speed, bearing, altitude, accuracy, signal,
		// which is not the field declaration order; the whole GPS block is 25 bytes.
		sb.append(ba2Str(get2BaFromStr(gpsSpeed)));
		sb.append(ba2Str(get2BaFromStr(gpsDirection)));
		sb.append(ba2Str(get2BaFromStr(gpsAltitude)));
		sb.append(ba2Str(get2BaFromStr(gpsAccu)));
		sb.append(ba2Str(get2BaFromStr(gpsSig)));
		String[] tags = gpsTime.split("-");
		for (int i = 0; i < tags.length; i++) {
			int showTime = CldNumber.parseInt(tags[i]);
			if (0 == i) {
				sb.append(ba2Str(get2BaFromInt(showTime)));
			} else {
				sb.append(ba2Str(get1BFromInt(showTime)));
			}
		}
		sb.trimToSize();
		return sb.toString();
	}

	private String getOneGsmBaStr(Gsm gsm, int type) {
		StringBuilder sb = new StringBuilder();
		String mccStr = "";
		String mncStr = "";
		// Type 0 prefixes two-byte MCC and MNC for 13 bytes; any other type emits only LAC, CID
		// and signal for 9 bytes.
		if (0 == type) {
			mccStr = ba2Str(get2BaFromStr(gsm.getMcc()));
			mncStr = ba2Str(get2BaFromStr(gsm.getMnc()));
		}
		String lacStr = ba2Str(get4BaFromInt(gsm.getLac()));
		String cidStr = ba2Str(get4BaFromInt(gsm.getCid()));
		String sigStr = ba2Str(get1BFromInt(gsm.getSig()));
		sb.append(mccStr);
		sb.append(mncStr);
		sb.append(lacStr);
		sb.append(cidStr);
		sb.append(sigStr);
		return sb.toString();
	}

	public String getGsmBaStr() {
		String rst = "";
		if (cellType == type_cell_Gsm) {
			int amount = lstGsm.size();
			StringBuilder sb = new StringBuilder();
			// Requires lstGsm to be non-empty, which holds when getCellTypeBaStr chose GSM. The
			// first cell carries MCC and MNC, then one byte counts the remaining cells, which omit
			// them; three cells give 13 + 1 + 9 + 9 = 32 bytes.
			sb.append(getOneGsmBaStr(lstGsm.get(0), 0));
			int retrAmount = amount - 1;
			sb.append(ba2Str(get1BFromInt(retrAmount)));
			if (amount > 1) {
				for (int i = 1; i < amount; i++) {
					sb.append(getOneGsmBaStr(lstGsm.get(i), 1));
				}
			}
			rst = sb.toString();
			sb.delete(0, sb.length());
		}

		return rst;
	}

	public String getCdmaBaStr() {
		StringBuilder sb = new StringBuilder();
		if (cellType == type_cell_Cdma) {
			// Only the first CDMA cell is encoded, in 13 bytes: MCC 2, SID 2, NID 4, BID 4, signal
			// 1.
			Cdma c = lstCdma.get(0);
			sb.append(ba2Str(get2BaFromInt(CldNumber.parseInt(c.getMcc()))));
			sb.append(ba2Str(get2BaFromInt(c.getSid())));
			sb.append(ba2Str(get4BaFromInt(c.getNid())));
			sb.append(ba2Str(get4BaFromInt(c.getBid())));
			sb.append(ba2Str(get1BFromInt(c.getSig())));
		}
		return sb.toString();
	}

	/**
	 * @获取超过五个得热点，默认取前五个。
	 * */
	public String getWifiBaStr() {
		int amount = lstScanResult.size();
		if (amount > 5) {
			amount = 5;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(ba2Str(get1BFromInt(amount)));
		for (int i = 0; i < amount; i++) {
			ScanResult sr = lstScanResult.get(i);
			sb.append(ba2Str(get6BaFromMac(sr.BSSID)));
			// get1BFromInt takes the absolute value, so a level of -70 is sent as 70.
			sb.append(ba2Str(get1BFromInt(sr.level)));
			try {
				byte[] ssid = sr.SSID.getBytes("UTF-8");
				sb.append(ba2Str(get1BFromInt(ssid.length)));
				sb.append(ba2Str(ssid));
			} catch (UnsupportedEncodingException e) {
				// The fallback writes the SSID's char count as the length, followed by the bytes
				// of the text "null".
				sb.append(ba2Str(get1BFromInt(sr.SSID.length())));
				sb.append(ba2Str("null".getBytes()));
			}
		}
		sb.trimToSize();
		return sb.toString();
	}

	private String getGpsProp(Location location, String prop) {
		String value = "";
		// Unknown property names are logged and yield the empty string.
		if (prop.equals("lon")) {
			value = fmatStr(location.getLongitude(), "#.000000");
		} else if (prop.equals("lat")) {
			value = fmatStr(location.getLatitude(), "#.000000");
		} else if (prop.equals("speed")) {
			value = fmatStr(location.getSpeed(), "#");
		} else if (prop.equals("altitude")) {
			value = fmatStr(location.getAltitude(), "#");
		} else if (prop.equals("accuracy")) {
			value = fmatStr(location.getAccuracy(), "#");
		} else if (prop.equals("bearing")) {
			value = fmatStr(location.getBearing(), "#");
		} else if (prop.equals("time")) {
			value = fmatStr(location.getTime(), "#");
		} else {
			Utils.writeCat("illegal gps property name");
		}
		return value;
	}

	public static String fmatStr(Object number, String pattern) {
		if (null == df) {
			df = new DecimalFormat("#");
		}
		// The pattern is reapplied on every call because df is shared. "#.000000" keeps six
		// decimals, and "#" rounds to an integer with DecimalFormat's default half-even rounding,
		// so 12.5 gives "12".
		df.applyPattern(pattern);
		return df.format(number);
	}

	public static String formatUTC(long millinSec, String pattern) {
		String date = "";
		if (null == sdf) {
			sdf = new SimpleDateFormat(pattern);
		} else {
			sdf.applyPattern(pattern);
		}
		// Non-positive times yield the all-zero placeholder in the same dash-separated shape, so
		// callers that split on '-' still get six fields. Real times render in the formatter's
		// default time zone.
		if (millinSec > 0) {
			Date d = new Date(millinSec);
			date = sdf.format(d);
		} else {
			date = "0000-00-00-00-00-00";
		}

		return date;
	}

	public static byte[] get1BFromInt(int i) {
		byte[] bs = new byte[1];
		// Takes the absolute value, then the low eight bits: 300 gives 44 and -5 gives 5, so
		// values outside 0..255 wrap.
		bs[0] = (byte) (0xFF & Math.abs(i));
		return bs;
	}

	private static byte[] get2BaFromInt(int i) {
		byte[] bs = new byte[2];
		// Little-endian: 300 (0x012C) gives bytes 44, then 1.
		bs[0] = (byte) ((i) & 0xFF);
		bs[1] = (byte) ((i >> 8) & 0xFF);
		return bs;
	}

	private static byte[] get4BaFromInt(int i) {
		byte[] bs = new byte[4];
		bs[0] = (byte) ((i) & 0xFF);
		bs[1] = (byte) ((i >> 8) & 0xFF);
		bs[2] = (byte) ((i >> 16) & 0xFF);
		bs[3] = (byte) ((i >> 24) & 0xFF);

		return bs;
	}

	private static byte[] get2BaFromStr(String str) {
		int i = Utils.getInt(str, -1);
		return get2BaFromInt(i);
	}

	private static byte[] get6BaFromMac(String mac) {
		byte[] b = new byte[6];
		String[] hax = mac.split(":");
		// Each colon-separated hex part fills one byte in order; more than six parts index past
		// the array, and fewer leave trailing zeros.
		for (int i = 0; i < hax.length; i++) {
			b[i] = (byte) CldNumber.parseInt(hax[i], 16);
		}
		return b;
	}

	public static String ba2Str(byte[] bs) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bs) {
			// Bytes print as signed decimals, so 0xC8 appears as -56; every value, including the
			// last, is followed by a space, so sections can be concatenated directly.
			sb.append(b).append(" ");
		}
		return sb.toString();
	}

	public void destroy() {
		lstGsm.clear();
		lstCdma.clear();
		lstScanResult.clear();
		// After this, setters and getters that touch the lists throw NullPointerException. df is
		// reset for all instances, but fmatStr recreates it; sdf is kept.
		lstGsm = null;
		lstCdma = null;
		lstScanResult = null;
		df = null;
	}

}
