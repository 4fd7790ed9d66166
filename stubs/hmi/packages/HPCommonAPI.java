// Stands in for the native navigation engine's Java binding (HPCommonAPI): coordinate conversions,
// the location code (K code), kept versions and settings, the K cloud sync (HPKCloudSync), the
// online position upload (HPPositionUpload); there is no map data behind it.
package hmi.packages;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HPCommonAPI {
	/** A version kept under a key. */
	public static class HPCachedVersion {
		public String sKey;
		public String sVersion;

		public void setKey(String v) {
			sKey = v;
		}

		public String getVersion() {
			return sVersion;
		}

		public void setVersion(String v) {
			sVersion = v;
		}
	}

	/** A road camera: the engine's camera record (the e-dog reads it as a NaviCamera). */
	public static class HPCamera extends HPOSALDefine.NaviCamera {
	}

	/** A safety point (sharp bend, school, ...). */
	public static class HPSafety {
		public int TypeCode;
		public int RecordID;
		public int X;
		public int Y;
	}

	/** A road link of the map data. */
	public static class HPUniqueLinkId {
		public int CellID;
		public int DistrictOrder;
		public int LinkID;
	}

	/** How positions are uploaded to the online service. */
	public static class HPOnlineUppositionParams {
		public short iGpsTimeIntervalS;
		public short iGpsPackagePoints;
		public short iBssTimeIntervalS;
		public short iBssPackagePoints;
		public short iPackagePoints;
		public boolean blFileSavePoints;
		public boolean blUseBigDataInter;
		public int lFileMaxPoints;

		public void setGpsTimeIntervalS(short v) {
			iGpsTimeIntervalS = v;
		}

		public void setGpsPackagePoints(short v) {
			iGpsPackagePoints = v;
		}

		public void setBssTimeIntervalS(short v) {
			iBssTimeIntervalS = v;
		}

		public void setBssPackagePoints(short v) {
			iBssPackagePoints = v;
		}

		public void setPackagePoints(short v) {
			iPackagePoints = v;
		}

		public void setBlFileSavePoints(boolean v) {
			blFileSavePoints = v;
		}

		public void setBlUseBigDataInter(boolean v) {
			blUseBigDataInter = v;
		}

		public void setlFileMaxPoints(int v) {
			lFileMaxPoints = v;
		}
	}

	/**
	 * A K code is a digit 5 to 8, then eight characters of KCODE_CHARS (any case): the number of a
	 * square cell of KCODE_CELL world units (about 2 m) of a grid over longitude 72..136 and
	 * latitude 3..54, as many cells as the codes can number.
	 */
	private static final String KCODE_CHARS = "0123456789ABCDEFGHIJKMNPQRSTUVWXYZ";
	private static final long KCODE_TAIL = (long) Math.pow(KCODE_CHARS.length(), 8);
	private static final long KCODE_CELL = 77;
	private static final long KCODE_MIN_X = (long) (72 * HPMathAPI.UNITS_PER_DEGREE);
	private static final long KCODE_MIN_Y = (long) (3 * HPMathAPI.UNITS_PER_DEGREE);
	private static final long KCODE_STEPS_X = (long) (64 * HPMathAPI.UNITS_PER_DEGREE) / KCODE_CELL + 1;
	private static final long KCODE_STEPS_Y = (long) (51 * HPMathAPI.UNITS_PER_DEGREE) / KCODE_CELL + 1;

	private final Map<String, String> mVersions = new HashMap<String, String>();
	private final HPKCloudSync mKCloud = new HPKCloudSync();
	private final HPPositionUpload mUpload = new HPPositionUpload();

	/** The 9-character code of a world point, or null outside the covered area. */
	public static String encodeKCode(HPDefine.HPWPoint p) {
		long xi = (p.x - KCODE_MIN_X) / KCODE_CELL;
		long yi = (p.y - KCODE_MIN_Y) / KCODE_CELL;
		if (p.x < KCODE_MIN_X || p.y < KCODE_MIN_Y || xi >= KCODE_STEPS_X || yi >= KCODE_STEPS_Y) {
			return null;
		}
		long v = xi * KCODE_STEPS_Y + yi;
		char[] code = new char[9];
		code[0] = (char) ('5' + v / KCODE_TAIL);
		v %= KCODE_TAIL;
		for (int i = 8; i >= 1; i--) {
			code[i] = KCODE_CHARS.charAt((int) (v % KCODE_CHARS.length()));
			v /= KCODE_CHARS.length();
		}
		return new String(code);
	}

	/** The world point (centre of the code's cell) of a K code, or null if it is not one. */
	public static HPDefine.HPWPoint decodeKCode(String code) {
		if (code == null) {
			return null;
		}
		code = code.replace(" ", "").toUpperCase();
		if (code.length() != 9 || code.charAt(0) < '5' || code.charAt(0) > '8') {
			return null;
		}
		long v = 0;
		for (int i = 1; i < 9; i++) {
			int d = KCODE_CHARS.indexOf(code.charAt(i));
			if (d < 0) {
				return null;
			}
			v = v * KCODE_CHARS.length() + d;
		}
		v += (code.charAt(0) - '5') * KCODE_TAIL;
		long xi = v / KCODE_STEPS_Y;
		long yi = v % KCODE_STEPS_Y;
		if (xi >= KCODE_STEPS_X) {
			return null;
		}
		HPDefine.HPWPoint p = new HPDefine.HPWPoint();
		p.x = KCODE_MIN_X + xi * KCODE_CELL + KCODE_CELL / 2;
		p.y = KCODE_MIN_Y + yi * KCODE_CELL + KCODE_CELL / 2;
		return p;
	}

	public String worldToKCode(HPDefine.HPWPoint point) {
		return encodeKCode(point);
	}

	public HPDefine.HPWPoint kCodeToWorld(String code) {
		HPDefine.HPWPoint p = decodeKCode(code);
		return p != null ? p : new HPDefine.HPWPoint();
	}

	/**
	 * Converts a GPS (WGS-84) position, in degrees times 3,600,000, to world coordinates (GCJ-02)
	 * in place.
	 */
	public int convertWGS84Coords(HPLocAPI.HPLocGpsData data) {
		double lon = data.X / HPMathAPI.UNITS_PER_DEGREE;
		double lat = data.Y / HPMathAPI.UNITS_PER_DEGREE;
		double[] d = gcjOffset(lon, lat);
		data.X = (int) Math.round((lon + d[0]) * HPMathAPI.UNITS_PER_DEGREE);
		data.Y = (int) Math.round((lat + d[1]) * HPMathAPI.UNITS_PER_DEGREE);
		return 0;
	}

	/** The published GCJ-02 offset, in degrees, of a WGS-84 position. */
	private static double[] gcjOffset(double lon, double lat) {
		final double a = 6378245.0;
		final double ee = 0.00669342162296594323;
		double x = lon - 105.0;
		double y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { dLon, dLat };
	}

	/** A road's number and name as shown: the name alone when it already holds the number. */
	public String roadNoAppendName(String roadNo, String name) {
		if (roadNo == null || roadNo.length() == 0) {
			return name;
		}
		if (name == null || name.length() == 0) {
			return roadNo;
		}
		return name.contains(roadNo) ? name : roadNo + name;
	}

	/** Seconds since 1970 (UTC) of a local date and time. */
	public int dateTimeToUTCTimesStamp(HPDefine.HPSysTime time, HPDefine.HPLong64Result result) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(time.Year, time.Month - 1, time.Day, time.Hour, time.Minute, time.Second);
		result.setData(c.getTimeInMillis() / 1000);
		return 0;
	}

	/**
	 * Keeps a cached version (type 7) under its key; the position upload's rate (type 9) starts
	 * the upload at it; other online settings need no keeping.
	 */
	public int setOnlineParams(int type, Object params) {
		if (type == 9 && params instanceof HPOnlineUppositionParams) {
			mUpload.setRate((HPOnlineUppositionParams) params);
		} else if (params instanceof HPCachedVersion) {
			HPCachedVersion v = (HPCachedVersion) params;
			mVersions.put(v.sKey, v.sVersion);
		}
		return 0;
	}

	public int getVersion(int type, HPCachedVersion version) {
		version.sVersion = mVersions.get(version.sKey);
		return version.sVersion != null ? 0 : -1;
	}

	public int setOtherParams(int type, HPDefine.HPLongResult value) {
		return 0;
	}

	public int setOnlineMapVersion(int districtId, String version) {
		return 0;
	}

	/** The licence cannot be checked without the engine, so it is never reported valid. */
	public boolean checkLicense(String license) {
		return false;
	}

	/** The map package is the stand-in's POI data: 1 when it covers the point (else the district). */
	public int fallinPackages(HPDefine.HPWPoint point, HPDefine.HPLongResult district) {
		return HPPOISearchAPI.covers(point, district != null ? district.getData() : 0) ? 1 : 0;
	}

	/** There is no road data, so no road is found. */
	public int getNearbyRoadName(HPDefine.HPWPoint point, int radius, HPOSALDefine.HPRoadInfo[] roads,
			HPDefine.HPLongResult count) {
		count.setData(0);
		return -1;
	}

	public int getAllLinkIDsByUniqueID(int cellId, int uid, HPDefine.HPLongResult count, HPUniqueLinkId[] links) {
		count.setData(0);
		return -1;
	}

	public int getCellIDsByRect(HPDefine.HPLRect rect, int scale, int[] cellIds, int max) {
		return 0;
	}

	public int unnormalizeXY(int cellId, int x, int y, HPDefine.HPLongResult wx, HPDefine.HPLongResult wy) {
		return -1;
	}

	public int getDistrictOrder(int districtId) {
		return -1;
	}

	public int deleteDBufData(int districtOrder) {
		return 0;
	}

	public int closeMapFile(int districtId) {
		return 0;
	}

	public int closeRegionFileById(int districtId) {
		return 0;
	}

	public int resetRegionDataFlags() {
		return 0;
	}

	/** Download and upload status of the K cloud sync of a data type (0: done, 41: syncing). */
	public int getKCloudUpdatingStatus(int type, HPDefine.HPLongResult download, HPDefine.HPLongResult upload) {
		mKCloud.getStatus(type, download, upload);
		return 0;
	}

	/** Syncs the data types of the mask with the logged-in account's K cloud; -1 when it can't. */
	public int updateKCloud(int type) {
		return mKCloud.update(type);
	}
}
