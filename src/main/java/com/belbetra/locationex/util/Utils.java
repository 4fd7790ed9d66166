/*
 * Gathers static helpers for the location code: filtering two fixes by distance, debug logging,
 * toasts, China bounding-box checks, reading operator, cell type, airplane mode and provider
 * state, and setting HTTP timeouts. Logging output depends on Const.bDebug, which sends text to
 * logcat and Storage, and on CldLog.isLogOpen, which sends it to CldLog.
 */
package com.belbetra.locationex.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.Toast;

import com.belbetra.locationex.Const;
import com.belbetra.locationex.LocationInfo;
import com.belbetra.locationex.log.Storage;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldNumber;
import com.belbetra.view.CldToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class Utils {
	private Utils(){
		
	}
	
	/**
	 * Returns false only when both fixes exist, lie within 20 m, and d's accuracy minus n's is at
	 * most 20; for example 15 m apart with accuracies 30 and 25 gives a difference of 5 and is
	 * rejected.
	 */
	public static boolean distAccept(LocationInfo d, LocationInfo n) {
		if (d != null && n != null) {
			double[] pa = new double[4];
			pa[0] = d.getLat();
			pa[1] = d.getLon();
			pa[2] = n.getLat();
			pa[3] = n.getLon();
			float dist = distance(pa);
			writeCat("net loc dist ", dist, "m");
			if (dist <= 20 && (d.getAccuracy() - n.getAccuracy()) <= 20) {
				writeCat("dist not accept ", dist, "#", (d.getAccuracy() - n.getAccuracy()));
				return false;
			}
		}
		return true;
	}

	public static void writeCat(Object... strs) {

		// Skips building the string when neither sink is active.
		if(!Const.bDebug && !CldLog.isLogOpen()){
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Object strobj : strs) {
			sb.append(strobj);
		}
		String str = sb.toString();	
		if (Const.bDebug) {
			// A String and a boolean select the two-argument overload, which writes to logcat and
			// the Storage log.
			writeCat(str, true);
		}
		if(CldLog.isLogOpen()){
			CldLog.d("openmaplocapi", str);
		}
	}
	

	public static void writeCat(String str, boolean print) {

		if (!Const.bDebug) {
			return;
		}
		
		Log.d("openmaplocapi", str);

		if (print) {
			Storage.getInstance().writeLog(str);
		}

	}

	public static void toast(Context context, String str) {
		if (Const.bDebug) {
			CldToast.makeText(context, str, Toast.LENGTH_SHORT).show();
			writeCat(str);
		} else if (Const.strSrc.contains("test")) {
			CldToast.makeText(context, str, Toast.LENGTH_SHORT).show();
			writeCat(str);
		}

	}

	public static int getInt(String str, int def) {
		return CldNumber.parseInt(str, def);
	}
    
	public static short getShort(String str, short def) {
		return CldNumber.parseShort(str, def);
	}

	public static void printE(Throwable tr) {

		if (Const.bDebug) {
			tr.printStackTrace();
			StackTraceElement[] stces = tr.getStackTrace();
			StringBuilder err = new StringBuilder();
			// Each frame appends "@File123#Class#method" with no separator between frames.
			for (StackTraceElement ste : stces) {
				err.append("@").append(ste.getFileName());
				err.append(ste.getLineNumber()).append("#");
				err.append(ste.getClassName()).append("#");
				err.append(ste.getMethodName());
			}
			
			writeCat("exception->",err);	
			err.delete(0, err.length());
		}
	}

	public static boolean coordInCN(String longs, String lats) {
		// Invalid or null text throws and is not caught here; the box is inclusive, so 116.4 east
		// and 39.9 north returns true.
		Double lon = Double.valueOf(longs);
		Double lat = Double.valueOf(lats);
		if (lon < 73 || lon > 136 || lat < 3 || lat > 54) {
			return false;
		}
		return true;
	}

	public static boolean coordInCN(Location loc) {
		if (loc == null) {
			return false;
		}
		if (loc.getLongitude() < 73 || loc.getLongitude() > 136
				|| loc.getLatitude() < 3 || loc.getLatitude() > 54) {
			return false;
		}
		return true;
	}

	public static String[] getMccMnc(TelephonyManager tm) {
		String operatorString = tm.getNetworkOperator();//460 01
		String mcc = ""; // 移动国家代码（中国的为460）
		String mnc = ""; // 移动网络号码（中国移动为00，中国联通为01）
		
		// "46001" yields "460" and "01"; shorter operator strings give two empty strings.
		if (operatorString.length() > 4) {
			mcc = operatorString.substring(0, 3);
			mnc = operatorString.substring(3, 5);
		} else {
			Utils.writeCat("get mcc and mnc error");
		}
		return new String[] { mcc, mnc };
	}

	// returns 1 for GSM, 2 for CDMA, 9 for none
	public static int getCellType(CellLocation cl, Context context) {
		int ctype;
		// Airplane mode is checked first, so it yields 9 even with a GSM location.
		if (Utils.airPlaneModeOn(context)) {
			Utils.writeCat("air plane mode is on");
			ctype = 9;
		} else {
			if (cl instanceof GsmCellLocation) {
				ctype = 1;
			} else {
				// Any non-GSM location, including null, counts as CDMA whenever the CDMA class can
				// be loaded.
				try {
					Class.forName("android.telephony.cdma.CdmaCellLocation");
					ctype = 2;
				} catch (Exception e) {
					Utils.printE(e);
					ctype = 9;
				}
			}
		}
		return ctype;
	}

	public static String getJSONValue(JSONObject obj, String key) {
		String s;
		try {
			s = obj.getString(key);
		} catch (Exception e) {
			s = "";
			Utils.writeCat("no value for ", key);
		}
		return s;
	}

	public static long getTime() {
		return System.currentTimeMillis();
	}

	public static boolean hasGPSProvider(LocationManager lm) {
		List<String> plist;
		if (lm == null) {
			return false;
		}
		plist = lm.getAllProviders();
		if (plist == null) {
			return false;
		}

		if (plist.contains("gps"))
			return true;

		return false;
	}

	public static boolean hasNetworkProvider(LocationManager lm) {
		List<String> plist;
		if (lm == null) {
			return false;
		}
		plist = lm.getAllProviders();
		if (plist == null) {
			return false;
		}

		if (plist.contains("network"))
			return true;

		return false;
	}

	public static boolean airPlaneModeOn(Context context) {
		if (context == null) {
			return false;
		}
		try {
			int sdkInt = Build.VERSION.SDK_INT;
			// Before API 17 the airplane flag lives in Settings.System, later in Settings.Global;
			// a missing setting reads as 0, meaning off.
			if (sdkInt < 17) {
				return Settings.System.getInt(context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			} else {
				return Settings.Global.getInt(context.getContentResolver(),
						Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
			}
		} catch (Exception e) {
			return false;
		}

	}

	public static float distance(double[] pa) {
		float[] result = new float[1];
		// Expects start latitude, longitude, end latitude, longitude in that order; the result is
		// in metres.
		if (pa.length != 4) {
			writeCat("dist error");
			return 0;
		}
		Location.distanceBetween(pa[0], pa[1], pa[2], pa[3], result);
		return result[0];
	}

	public static Object getService(Context ctx, String service) {
		if(ctx == null){
			return null;
		}
		// Uses the application context rather than the caller's.
		return ctx.getApplicationContext().getSystemService(service);
	}
	
	public static String isToStr(InputStream is) throws Exception {
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  int i = -1;
		  // Reads one byte at a time until end of stream, decodes with the default charset, and
		  // leaves the stream open.
		  while ((i =  is.read()) != -1) {
	        baos.write(i);
		  }
		  return baos.toString();
	   }
	
	public static void setTimeOut(HttpParams hp, int to) {

		int timeoutConnection = to;
		// One millisecond value serves as connect, socket and pool-wait timeouts.
		hp.setIntParameter("http.connection.timeout", timeoutConnection);
		int timeoutSocket = to;
		hp.setIntParameter("http.socket.timeout", timeoutSocket);
		hp.setLongParameter("http.conn-manager.timeout", timeoutSocket);
	}

	public static int asu2Dbm(int asu) {
		// ASU 31 gives -51 dBm and ASU 0 gives -113 dBm.
		return asu * 2 - 113;
	}
}
