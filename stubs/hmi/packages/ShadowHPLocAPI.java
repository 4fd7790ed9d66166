// Stands in (under Robolectric) for the native location module of the engine (HPLocAPI): the NMEA
// formatter (formatNmeaText) reads one NMEA sentence (RMC, GGA, GSA, GSV) into the result's raw
// position, time and satellites, in the units the program's own locator uses (1/3600000 degree,
// time as HHMMSS, speed in knots times 3600), and answers with an HPLOCFormatType; the GPS reader
// keeps the last fix the program queues (addDataToQueue), puts the car (the map view's main
// centre) on each new valid fix when the program refreshes (refreshNavigation), telling it to
// re-plan while a validly fixed car is off the selected route's line, and gives the current
// position, speed, direction, satellites and validity (getCurrentPosition, getLastInfo).
package hmi.packages;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HPLocAPI.class)
public class ShadowHPLocAPI {
	/** The last fix queued; its satellites, local time and whether it is a valid fix (RMC "A"). */
	private final HPLocAPI.HPLocGpsData mFix = new HPLocAPI.HPLocGpsData();
	private final HPLocAPI.HPLocGpsSatellite mSatellites = new HPLocAPI.HPLocGpsSatellite();
	private final HPDefine.HPSysTime mFixTime = new HPDefine.HPSysTime();
	private int mValidSatellites;
	private boolean mValid;
	private boolean mHasFix;
	/** A fix queued since the last refresh. */
	private boolean mNewFix;
	/** A car farther than this (metres) from the route's line has left it (the program's setGRPDistance 75). */
	private static final int OFF_ROUTE = 75;

	@Implementation
	protected synchronized int hpAddDataToQueue(Object locData, Object satellite) {
		HPLocAPI.HPLocData data = (HPLocAPI.HPLocData) locData;
		HPLocAPI.HPLocGpsMsgParams gps = data.getMsgParams().getGpsMsgParam();
		if (gps == null) {
			return -1;
		}
		HPStructs.copy(gps.getLocator(), mFix);
		HPStructs.copy(data.getLocalDateTime(), mFixTime);
		if (satellite != null) {
			copySatellites((HPLocAPI.HPLocGpsSatellite) satellite, mSatellites);
		}
		mValidSatellites = data.iValidSatellites;
		mValid = data.blGPRMC == 1;
		mHasFix = true;
		mNewFix = true;
		return 0;
	}

	/** A new valid fix puts the car there (no road data to match it to). */
	@Implementation
	protected synchronized int hpRefreshNavigation(Object outParams) {
		HPDefine.HPWPoint car = new HPDefine.HPWPoint();
		if (mNewFix && mValid) {
			car.x = mFix.X;
			car.y = mFix.Y;
			HPAppEnv.getSysEnv().getMapView().setCenter(0, car);
		}
		mNewFix = false;
		HPAppEnv.getSysEnv().getMapView().getCenter(0, car);
		HPRoutePlanAPI.Route route = HPAppEnv.getSysEnv().getRoutePlanAPI().selectedRoute();
		((HPLocAPI.HPLocRefreshResult) outParams).blNeedToReplan = mValid && route != null
				&& HPRoutePlanAPI.distanceAlong(route.points, car.x, car.y, OFF_ROUTE) < 0;
		return 0;
	}

	/** The car where the engine has put it, heading as the last fix. */
	@Implementation
	protected synchronized int hpGetCurrentPosition(Object pos, Object callRet) {
		HPLocAPI.HPLocCurrentPosition p = (HPLocAPI.HPLocCurrentPosition) pos;
		HPAppEnv.getSysEnv().getMapView().getCenter(0, p.getPosition());
		p.b9Direction = (short) mFix.GPSCourse;
		p.eLocateStatus = (short) (mValid ? 2 : mHasFix ? 3 : 0);
		p.blReliability = mValid;
		p.dAverageSpeedPer10S = mValid ? mFix.GPSSpeed / 3600.0 * 1.852 : 0;
		return 0;
	}

	/** Valid satellites, whether the last fix is valid (1), its time, satellites and data. */
	@Implementation
	protected synchronized int hpGetLastInfo(Object validSatellites, Object valid, Object localDateTime,
			Object gpsSatellite, Object gpsMsgParams, Object insMsgParams) {
		if (validSatellites != null) {
			((HPDefine.HPIntResult) validSatellites).setData(mValidSatellites);
		}
		if (valid != null) {
			((HPDefine.HPIntResult) valid).setData(mValid ? 1 : 0);
		}
		HPStructs.copy(mFixTime, localDateTime);
		if (gpsSatellite != null) {
			copySatellites(mSatellites, (HPLocAPI.HPLocGpsSatellite) gpsSatellite);
		}
		if (gpsMsgParams != null) {
			HPStructs.copy(mFix, ((HPLocAPI.HPLocGpsMsgParams) gpsMsgParams).getLocator());
		}
		return mHasFix ? 0 : -1;
	}

	private static void copySatellites(HPLocAPI.HPLocGpsSatellite from, HPLocAPI.HPLocGpsSatellite to) {
		to.eType = from.eType;
		to.iTotalMsg = from.iTotalMsg;
		to.iMsgNumber = from.iMsgNumber;
		to.iIndex = from.iIndex;
		to.iValid = from.iValid;
		to.iSatellitesInView = from.iSatellitesInView;
		to.iBDValid = from.iBDValid;
		to.iBDIndex = from.iBDIndex;
		to.iBDSatellitesInView = from.iBDSatellitesInView;
		HPLocAPI.HPLocGpsSatelliteItem[] a = from.getItems();
		HPLocAPI.HPLocGpsSatelliteItem[] b = to.getItems();
		for (int i = 0; i < a.length && i < b.length; i++) {
			HPStructs.copy(a[i], b[i]);
		}
	}

	@Implementation
	protected int hpFormatNmeaText(int inputType, String strIn, int lengthIn, Object formatedData_union,
			Object callback) {
		HPLocAPI.HPLOCFormatNmeaResult out = (HPLocAPI.HPLOCFormatNmeaResult) formatedData_union;
		String s = strIn == null ? "" : strIn.trim();
		int star = s.lastIndexOf('*');
		if (!s.startsWith("$") || star < 0 || !checksumOk(s, star)) {
			return HPLocAPI.HPLOCFormatType.eLocFormatType_Failed;
		}
		String[] f = s.substring(1, star).split(",", -1);
		String type = f[0].length() == 5 ? f[0].substring(2) : "";
		try {
			if ("RMC".equals(type) && f.length >= 10) {
				HPLocAPI.HPLocGpsData raw = out.getRawPosition();
				raw.X = raw.OriginX = degrees(f[5], 3, "W".equals(f[6]));
				raw.Y = raw.OriginY = degrees(f[3], 2, "S".equals(f[4]));
				raw.GPSTime = (int) Double.parseDouble(f[1]);
				raw.GPSSpeed = (int) Math.round(number(f[7]) * 3600);
				raw.GPSCourse = (int) number(f[8]);
				HPDefine.HPSysTime t = out.getLocalDateTime();
				if (t != null && f[9].length() == 6) {
					t.Day = Integer.parseInt(f[9].substring(0, 2));
					t.Month = Integer.parseInt(f[9].substring(2, 4));
					t.Year = 2000 + Integer.parseInt(f[9].substring(4, 6));
					t.Hour = raw.GPSTime / 10000;
					t.Minute = raw.GPSTime / 100 % 100;
					t.Second = raw.GPSTime % 100;
				}
				return "A".equals(f[2]) ? HPLocAPI.HPLOCFormatType.eLocFormatType_GPRMC_A
						: HPLocAPI.HPLOCFormatType.eLocFormatType_GPRMC_V;
			}
			if ("GGA".equals(type) && f.length >= 10) {
				HPLocAPI.HPLocGpsData raw = out.getRawPosition();
				raw.SatelliteNum = (int) number(f[7]);
				raw.Z = raw.OriginZ = (int) Math.max(0, number(f[9]));
				return HPLocAPI.HPLOCFormatType.eLocFormatType_GPGGA;
			}
			if ("GSA".equals(type)) {
				return HPLocAPI.HPLOCFormatType.eLocFormatType_GPGSA;
			}
			if ("GSV".equals(type) && f.length >= 4) {
				HPLocAPI.HPLocGpsSatellite sat = out.getSatellite();
				sat.iTotalMsg = (short) number(f[1]);
				sat.iMsgNumber = (short) number(f[2]);
				sat.iSatellitesInView = (short) number(f[3]);
				HPLocAPI.HPLocGpsSatelliteItem[] items = sat.getItems();
				for (int i = 0; 4 + i * 4 + 3 < f.length; i++) {
					int idx = (sat.iMsgNumber - 1) * 4 + i;
					if (idx < 0 || idx >= items.length) {
						break;
					}
					items[idx].ucSatelliteID = (byte) number(f[4 + i * 4]);
					items[idx].iAngleOfElevation = (short) number(f[5 + i * 4]);
					items[idx].iAzimuth = (short) number(f[6 + i * 4]);
					items[idx].iNSRate = (short) number(f[7 + i * 4]);
					items[idx].ucStatus = items[idx].iNSRate > 0;
				}
				return HPLocAPI.HPLOCFormatType.eLocFormatType_Satellite;
			}
		} catch (NumberFormatException e) {
			// a damaged field
		}
		return HPLocAPI.HPLOCFormatType.eLocFormatType_Failed;
	}

	private static boolean checksumOk(String s, int star) {
		int sum = 0;
		for (int i = 1; i < star; i++) {
			sum ^= s.charAt(i);
		}
		try {
			return sum == Integer.parseInt(s.substring(star + 1).trim(), 16);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** "ddmm.mmmm" (or "dddmm.mmmm") to 1/3600000 degree. */
	private static int degrees(String value, int degDigits, boolean negative) {
		double deg = Integer.parseInt(value.substring(0, degDigits)) + Double.parseDouble(value.substring(degDigits)) / 60;
		int units = (int) Math.round(deg * 3600000);
		return negative ? -units : units;
	}

	private static double number(String value) {
		return value.length() == 0 ? 0 : Double.parseDouble(value);
	}
}
