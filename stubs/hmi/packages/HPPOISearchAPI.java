// Stands in for the native navigation engine's Java binding (HPPOISearchAPI): keyword, nearby and
// along-route POI search and district look-ups over a small data file (poi_data.csv beside this
// class, read from the class path) instead of the engine's map data.
package hmi.packages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads the data file once, on first use, into static lists shared by every instance: rows tagged
 * D become districts, T categories and P POIs, with POI ids numbered from 1 in file order. Each
 * POI search filters those POIs, sorts them nearest first, and stores them as the keyword or the
 * nearby/along-route list, also remembered as the last list for getDetailData. It then posts a
 * finished-search message with the count through the environment's OSEX API. Items are read by
 * index from the stored lists afterwards, so a search must come before its reads. Nearest-name and
 * district look-ups passed a callback run one at a time on a single daemon thread.
 */
public class HPPOISearchAPI {

	public static class HPPOI {
		public String Name;
		public int X;
		public int Y;
		public int NaviX;
		public int NaviY;
		public int TypeCode;
		public int DistrictID;
		public int Distance;
		public int Direction;

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public int getX() {
			return X;
		}

		public void setX(int x) {
			X = x;
		}

		public int getY() {
			return Y;
		}

		public void setY(int y) {
			Y = y;
		}

		public int getNaviX() {
			return NaviX;
		}

		public int getNaviY() {
			return NaviY;
		}

		public int getTypeCode() {
			return TypeCode;
		}

		public int getDistrictID() {
			return DistrictID;
		}

		public int getDistance() {
			return Distance;
		}

		public int getDirection() {
			return Direction;
		}
	}

	public static class HPPOIDescription {
		public int lUID;
		public String uiDistrictName;
		public int direction;
		public boolean blBook;
		public int coupons;
		public int groupons;

		public int getlUID() {
			return lUID;
		}

		public String getDistrictName() {
			return uiDistrictName;
		}

		public int getDirection() {
			return direction;
		}

		public boolean isBook() {
			return blBook;
		}

		public int getCoupons() {
			return coupons;
		}

		public int getGroupons() {
			return groupons;
		}
	}

	public static class HPPOIDetail {
		public int UniqueID;
		public String Address;
	}

	public static class HPPSDistrictInfo {
		public int ID;
		public int ParentID;
		public String Name;
		public String pShortName;
		public short LevelFlag;
		public int X;
		public int Y;

		public int getID() {
			return ID;
		}

		public void setID(int id) {
			ID = id;
		}

		public int getParentID() {
			return ParentID;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public String getShortName() {
			return pShortName;
		}

		public void setShortName(String shortName) {
			pShortName = shortName;
		}

		public int getLevelFlag() {
			return LevelFlag;
		}
	}

	/** A POI category. */
	public static class HPPSTypeInfo {
		public int ID;
		public String name;

		public int getID() {
			return ID;
		}

		public void setID(long id) {
			ID = (int) id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static class HPPSSysSettings {
		public short eOnline;
		public short eInternet;
		public int lMaxNumOfChildren;
		public int eCompatibility;
		public byte blUseRPOI;

		public void setInternet(short v) {
			eInternet = v;
		}

		public void setlMaxNumOfClildren(int v) {
			lMaxNumOfChildren = v;
		}

		public void setBlUseRPOI(byte v) {
			blUseRPOI = v;
		}
	}

	/** A row of the application's category tree. */
	public static class HPPSTypeCodeItem {
		public int ID;
		public int LevelFlag;
		public int NumChildren;
		public int ParentID;
		public String Name;
		public boolean blOffenUsed;
		public int OffenUsedIndex;
		public boolean blHit;
		public boolean blPlugInRecall;
		public int ResultLevel;
		public int NearbyLevel;
		public boolean blChildrenSorted;

		public void setID(int v) {
			ID = v;
		}

		public void setLevelFlag(int v) {
			LevelFlag = v;
		}

		public void setNumChildren(int v) {
			NumChildren = v;
		}

		public void setParentID(int v) {
			ParentID = v;
		}

		public void setName(String v) {
			Name = v;
		}

		public void setOffenUsed(boolean v) {
			blOffenUsed = v;
		}

		public void setOffenUsedIndex(int v) {
			OffenUsedIndex = v;
		}

		public void setHit(boolean v) {
			blHit = v;
		}

		public void setPlugInRecall(boolean v) {
			blPlugInRecall = v;
		}

		public void setResultLevel(int v) {
			ResultLevel = v;
		}

		public void setNearbyLevel(int v) {
			NearbyLevel = v;
		}

		public void setChildrenSorted(boolean v) {
			blChildrenSorted = v;
		}
	}

	/** Answer of the asynchronous look-ups: status (>= 0 found), the caller's param, name, district. */
	public interface HPPSGetNearestInfoInterface {
		void OnGetNearestInfo(int ret, int param, String name, int districtId);
	}

	/** A POI of the data file. */
	private static class Poi {
		int uid;
		int typeCode;
		int districtId;
		String name;
		String address;
		int x;
		int y;
	}

	/** A POI found by a search, with its distance from the search centre. */
	private static class Found {
		Poi poi;
		int distance;
		/** Where the POI lies from the search centre, as HPMathAPI.getDirection gives it. */
		int direction;
	}

	/** Result lists, as numbered by getResultNum and cleanResult. */
	private static final int RESULT_KEYWORD = 1;
	private static final int RESULT_NEARBY = 2;
	private static final int RESULT_DISTRICT = 4;
	/** Engine messages posted when a search has finished: keyword, nearby, along the route. */
	private static final int MSG_KEYWORD_DONE = 1033;
	private static final int MSG_NEARBY_DONE = 1034;
	private static final int MSG_ALONG_ROUTE_DONE = 1037;
	/** A county centre farther than this (metres) is not taken for a point's district. */
	private static final int DISTRICT_RADIUS = 50000;

	private static List<Poi> sPois;
	private static List<HPPSDistrictInfo> sDistricts;
	private static List<HPPSTypeInfo> sCategories;

	private final HPSysEnv mSysEnv;
	/** Answers the asynchronous look-ups, one at a time, off the caller's thread. */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HPPOISearchAPI");
			t.setDaemon(true);
			return t;
		}
	});
	private List<Found> mKeywordResults = new ArrayList<Found>();
	private List<Found> mNearbyResults = new ArrayList<Found>();
	private List<Found> mLastResults = mKeywordResults;
	private List<HPPSDistrictInfo> mDistrictResults = new ArrayList<HPPSDistrictInfo>();
	private final HPPSSysSettings mSysSettings = new HPPSSysSettings();
	private int mOnlineType;
	private int mCurrentDistrictID;

	public HPPOISearchAPI(HPSysEnv sysEnv) {
		mSysEnv = sysEnv;
	}

	private static synchronized void load() {
		if (sPois != null) {
			return;
		}
		sPois = new ArrayList<Poi>();
		sDistricts = new ArrayList<HPPSDistrictInfo>();
		sCategories = new ArrayList<HPPSTypeInfo>();
		InputStream in = HPPOISearchAPI.class.getResourceAsStream("poi_data.csv");
		if (in == null) {
			return;
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = r.readLine()) != null) {
				String[] f = line.split(",");
				if (f[0].equals("D")) {
					HPPSDistrictInfo d = new HPPSDistrictInfo();
					d.ID = Integer.parseInt(f[1]);
					d.ParentID = Integer.parseInt(f[2]);
					d.Name = f[3];
					d.pShortName = f[4];
					d.LevelFlag = Short.parseShort(f[5]);
					d.X = Integer.parseInt(f[6]);
					d.Y = Integer.parseInt(f[7]);
					sDistricts.add(d);
				} else if (f[0].equals("T")) {
					HPPSTypeInfo t = new HPPSTypeInfo();
					t.ID = Integer.parseInt(f[1]);
					t.name = f[2];
					sCategories.add(t);
				} else if (f[0].equals("P")) {
					Poi p = new Poi();
					p.uid = sPois.size() + 1;
					p.typeCode = Integer.parseInt(f[1]);
					p.districtId = Integer.parseInt(f[2]);
					p.name = f[3];
					p.address = f[4];
					p.x = Integer.parseInt(f[5]);
					p.y = Integer.parseInt(f[6]);
					sPois.add(p);
				}
			}
			r.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int getCategoryCount() {
		load();
		return sCategories.size();
	}

	public static int getCategory(int index, HPPSTypeInfo info) {
		load();
		if (index < 0 || index >= sCategories.size()) {
			return -1;
		}
		HPStructs.copy(sCategories.get(index), info);
		return 0;
	}

	private static HPPSDistrictInfo findDistrict(int id) {
		load();
		for (HPPSDistrictInfo d : sDistricts) {
			if (d.ID == id) {
				return d;
			}
		}
		return null;
	}

	/** Whether the data file covers the point, or without a point the district. */
	static boolean covers(HPDefine.HPWPoint point, int districtId) {
		return point != null ? districtOf(point) != null : findDistrict(districtId) != null;
	}

	/** Whether a district lies in (or is) another one. */
	private static boolean inDistrict(int districtId, int area) {
		for (int i = 0; i < 4 && districtId > 0; i++) {
			if (districtId == area) {
				return true;
			}
			HPPSDistrictInfo d = findDistrict(districtId);
			districtId = d != null ? d.ParentID : 0;
		}
		return false;
	}

	/** The county (or else the nearest district) of a point, or null when none is near. */
	private static HPPSDistrictInfo districtOf(HPDefine.HPWPoint p) {
		load();
		HPPSDistrictInfo best = null;
		if (p == null) {
			return null;
		}
		float bestDist = Float.MAX_VALUE;
		for (HPPSDistrictInfo d : sDistricts) {
			float m = HPMathAPI.metres(p.x, p.y, d.X, d.Y);
			if (m < DISTRICT_RADIUS && (best == null || d.LevelFlag > best.LevelFlag
					|| d.LevelFlag == best.LevelFlag && m < bestDist)) {
				best = d;
				bestDist = m;
			}
		}
		return best;
	}

	/** The category of a POI type code, as the data file's category ids (1101 is in 1, ...). */
	private static boolean typeMatches(int typeCode, int wanted) {
		return typeCode == wanted || categoryOf(typeCode) == wanted;
	}

	private static int categoryOf(int typeCode) {
		switch (typeCode / 100) {
		case 11:
		case 12:
			return 1;
		case 13:
			return 2;
		case 14:
			return 3;
		case 16:
			return 5;
		case 19:
			return 6;
		case 17:
			return 7;
		case 21:
			return 10;
		default:
			return 0;
		}
	}

	private static boolean keywordMatches(Poi p, String keyword) {
		return keyword == null || keyword.length() == 0 || p.name.contains(keyword) || p.address.contains(keyword);
	}

	private static boolean typeMatches(Poi p, int[] types, int count) {
		if (types == null || count <= 0) {
			return true;
		}
		for (int i = 0; i < count && i < types.length; i++) {
			if (typeMatches(p.typeCode, types[i])) {
				return true;
			}
		}
		return false;
	}

	private static Found found(Poi p, HPDefine.HPWPoint from) {
		Found f = new Found();
		f.poi = p;
		if (from != null && (from.x != 0 || from.y != 0)) {
			f.distance = HPMathAPI.distance(from.x, from.y, p.x, p.y);
			f.direction = HPMathAPI.direction(from.x, from.y, p.x, p.y);
		}
		return f;
	}

	private static void sortByDistance(List<Found> list) {
		Collections.sort(list, new Comparator<Found>() {
			@Override
			public int compare(Found a, Found b) {
				return a.distance - b.distance;
			}
		});
	}

	private static int[] typeIds(HPDefine.HPLongResult[] types, int count) {
		int[] ids = new int[Math.min(count, types.length)];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = types[i].getData();
		}
		return ids;
	}

	private static int[] typeIds(HPPSTypeInfo type) {
		return type != null && type.ID > 0 ? new int[] { type.ID } : null;
	}

	private void post(int message, int total) {
		mSysEnv.getOSEXAPI().sendMessage(message, total, total);
	}

	/**
	 * Keyword search in a district (0: anywhere), by keyword or by category ids, nearest to the
	 * centre first. Returns the number found.
	 */
	public int search(String keyword, int flags, HPDefine.HPWPoint center, int districtId, int[] types, int typeCount) {
		load();
		List<Found> res = new ArrayList<Found>();
		for (Poi p : sPois) {
			if ((districtId <= 0 || inDistrict(p.districtId, districtId)) && keywordMatches(p, keyword)
					&& typeMatches(p, types, typeCount)) {
				res.add(found(p, center));
			}
		}
		sortByDistance(res);
		mKeywordResults = res;
		mLastResults = res;
		post(MSG_KEYWORD_DONE, res.size());
		return res.size();
	}

	/** The keyword results are kept nearest first whatever the order asked for. */
	public int sort(int type) {
		sortByDistance(mKeywordResults);
		return 0;
	}

	private int nearby(int[] types, String keyword, HPDefine.HPWPoint center, int radius) {
		load();
		List<Found> res = new ArrayList<Found>();
		for (Poi p : sPois) {
			Found f = found(p, center);
			if (f.distance <= radius && keywordMatches(p, keyword) && typeMatches(p, types, types == null ? 0 : types.length)) {
				res.add(f);
			}
		}
		sortByDistance(res);
		mNearbyResults = res;
		mLastResults = res;
		post(MSG_NEARBY_DONE, res.size());
		return res.size();
	}

	public int searchNearby(HPPSTypeInfo type, String keyword, int flags, HPDefine.HPWPoint center, int radius) {
		return nearby(typeIds(type), keyword, center, radius);
	}

	public int directSearchNearby(HPDefine.HPLongResult[] types, int count, String keyword, int flags,
			HPDefine.HPWPoint center, int radius) {
		return nearby(typeIds(types, count), keyword, center, radius);
	}

	/** Freight stations are not in the data file. */
	public int searchNearbyDS(String keyword, int flags, HPDefine.HPWPoint center, int radius) {
		mNearbyResults = new ArrayList<Found>();
		mLastResults = mNearbyResults;
		post(MSG_NEARBY_DONE, 0);
		return 0;
	}

	/** POIs within radius metres of the planned route, over its first length metres. */
	private int alongRoute(int[] types, String keyword, int radius, int length) {
		load();
		List<HPDefine.HPWPoint> route = mSysEnv.getRoutePlanAPI().getRoutePoints();
		List<Found> res = new ArrayList<Found>();
		for (Poi p : sPois) {
			if (!keywordMatches(p, keyword) || !typeMatches(p, types, types == null ? 0 : types.length)) {
				continue;
			}
			int along = HPRoutePlanAPI.distanceAlong(route, p.x, p.y, radius);
			if (along >= 0 && along <= length) {
				Found f = found(p, route.isEmpty() ? null : route.get(0));
				f.distance = along;
				res.add(f);
			}
		}
		sortByDistance(res);
		mNearbyResults = res;
		mLastResults = res;
		post(MSG_ALONG_ROUTE_DONE, res.size());
		return res.size();
	}

	public int searchAlongRoute(HPPSTypeInfo type, String keyword, int flags, int radius, int length) {
		return alongRoute(typeIds(type), keyword, radius, length);
	}

	public int directSearchAlongRoute(HPDefine.HPLongResult[] types, int count, String keyword, int flags, int radius,
			int length) {
		return alongRoute(typeIds(types, count), keyword, radius, length);
	}

	/** Freight stations are not in the data file. */
	public int searchAlongRouteDS(String keyword, int flags, int radius, int length) {
		mNearbyResults = new ArrayList<Found>();
		mLastResults = mNearbyResults;
		post(MSG_ALONG_ROUTE_DONE, 0);
		return 0;
	}

	private static void copy(Poi p, HPPOI poi) {
		poi.Name = p.name;
		poi.X = p.x;
		poi.Y = p.y;
		poi.NaviX = p.x;
		poi.NaviY = p.y;
		poi.TypeCode = p.typeCode;
		poi.DistrictID = p.districtId;
	}

	private static int fill(List<Found> list, int index, HPPOI poi, HPPOIDescription desc) {
		if (index < 0 || index >= list.size()) {
			return -1;
		}
		Found f = list.get(index);
		copy(f.poi, poi);
		poi.Distance = f.distance;
		poi.Direction = f.direction;
		if (desc != null) {
			HPPSDistrictInfo d = findDistrict(f.poi.districtId);
			desc.lUID = f.poi.uid;
			desc.uiDistrictName = d != null ? d.Name : null;
			desc.direction = f.direction;
		}
		return 0;
	}

	public int getItem(int index, HPPOI poi, HPPOIDescription desc) {
		return fill(mKeywordResults, index, poi, desc);
	}

	/** An item of the nearby / along-route results. */
	public int getNARItem(int index, int type, HPPOI poi, HPPOIDescription desc) {
		return fill(mNearbyResults, index, poi, desc);
	}

	public int getDetailData(Object reserved, int index, HPPOIDetail detail, Object reserved2) {
		if (index < 0 || index >= mLastResults.size()) {
			return -1;
		}
		Poi p = mLastResults.get(index).poi;
		detail.UniqueID = p.uid;
		detail.Address = p.address;
		return 0;
	}

	public int getResultNum(int type) {
		switch (type) {
		case RESULT_KEYWORD:
			return mKeywordResults.size();
		case RESULT_NEARBY:
			return mNearbyResults.size();
		case RESULT_DISTRICT:
			return mDistrictResults.size();
		default:
			return 0;
		}
	}

	public int cleanResult(int type) {
		if (type == RESULT_KEYWORD) {
			mKeywordResults = new ArrayList<Found>();
		} else if (type == RESULT_DISTRICT || type == 3) {
			mDistrictResults = new ArrayList<HPPSDistrictInfo>();
		} else {
			mNearbyResults = new ArrayList<Found>();
		}
		return 0;
	}

	public int cancel() {
		return 0;
	}

	public int close() {
		return 0;
	}

	public int getOnlineType() {
		return mOnlineType;
	}

	/** Only offline search is there; the mode asked for is kept. */
	public int switchOnline(int type) {
		mOnlineType = type;
		return 0;
	}

	public int getSysSettings(HPPSSysSettings settings) {
		HPStructs.copy(mSysSettings, settings);
		return 0;
	}

	public int setSysSettings(HPPSSysSettings settings) {
		HPStructs.copy(settings, mSysSettings);
		return 0;
	}

	public int getCurrentDistrictID() {
		return mCurrentDistrictID;
	}

	public int setCurrentDistrictID(int districtId) {
		mCurrentDistrictID = districtId;
		return 0;
	}

	public int getDistrictInfo(int districtId, HPPSDistrictInfo info, HPDefine.HPWPoint coord) {
		HPPSDistrictInfo d = findDistrict(districtId);
		if (d == null) {
			return -1;
		}
		HPStructs.copy(d, info);
		return 0;
	}

	public int getDistrictIDByCoord(HPDefine.HPWPoint point, int radius, HPDefine.HPLongResult districtId) {
		HPPSDistrictInfo d = districtOf(point);
		districtId.setData(d != null ? d.ID : 0);
		districtId.setErrorCode(d != null ? 0 : -1);
		return d != null ? 0 : -1;
	}

	public int asyncGetDistrictIDByCoord(final HPDefine.HPWPoint point, int radius,
			final HPPSGetNearestInfoInterface callback, final int param) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HPPSDistrictInfo d = districtOf(point);
				callback.OnGetNearestInfo(d != null ? 0 : -1, param, d != null ? d.Name : "", d != null ? d.ID : 0);
			}
		});
		return 0;
	}

	/** The radius argument of getNearestName: a type in the high bits, metres in the low 16. */
	public static long NAVI_HC_PS_RADIUSOFNEARESTNAME(int type, int radius) {
		return ((long) type << 16) | (radius & 0xffff);
	}

	/** The name of the nearest POI within radius metres, or null. */
	private static Poi nearest(HPDefine.HPWPoint point, int radius) {
		load();
		Poi best = null;
		int bestDist = radius + 1;
		for (Poi p : sPois) {
			int d = HPMathAPI.distance(point.x, point.y, p.x, p.y);
			if (d < bestDist) {
				best = p;
				bestDist = d;
			}
		}
		return best;
	}

	/** The nearest POI within radius metres: fills poi and returns its id, or -1 when none is near. */
	public static int nearestPoi(HPDefine.HPWPoint point, int radius, HPPOI poi) {
		Poi p = nearest(point, radius);
		if (p == null) {
			return -1;
		}
		copy(p, poi);
		return p.uid;
	}

	public int getNearestName(HPDefine.HPWPoint point, long radius, HPDefine.HPStringResult name, int maxLength) {
		Poi p = nearest(point, (int) (radius & 0xffff));
		if (p == null) {
			return -1;
		}
		name.setArrayList(p.name.length() > maxLength ? p.name.substring(0, maxLength) : p.name);
		return 0;
	}

	public String getNearestName(HPDefine.HPWPoint point) {
		Poi p = nearest(point, 200);
		return p != null ? p.name : null;
	}

	public int asyncGetNearestName(final HPDefine.HPWPoint point, final int radius,
			final HPPSGetNearestInfoInterface callback, final int param) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Poi p = nearest(point, radius);
				HPPSDistrictInfo d = districtOf(point);
				callback.OnGetNearestInfo(p != null ? 0 : -1, param, p != null ? p.name : "", d != null ? d.ID : 0);
			}
		});
		return 0;
	}

	/** There are no roads in the data file, so no road name is found. */
	public int asyncGetNearestRoadName(final HPDefine.HPWPoint point, int radius,
			final HPPSGetNearestInfoInterface callback, final int param) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HPPSDistrictInfo d = districtOf(point);
				callback.OnGetNearestInfo(-1, param, "", d != null ? d.ID : 0);
			}
		});
		return 0;
	}

	/** Lists the districts directly under a district (0: the provinces), optionally by name. */
	public int searchChildrenDistrict(String name, int flags, int parentId) {
		load();
		mDistrictResults = new ArrayList<HPPSDistrictInfo>();
		for (HPPSDistrictInfo d : sDistricts) {
			boolean byName = name != null && name.length() > 0;
			if (byName ? d.Name.contains(name) || d.pShortName.equals(name) : d.ParentID == Math.max(parentId, 0)) {
				mDistrictResults.add(d);
			}
		}
		return mDistrictResults.size();
	}

	public int searchChildrenCityCenter(String name, int flags, int parentId) {
		return searchChildrenDistrict(name, flags, parentId);
	}

	public int getDCItem(int index, HPPSDistrictInfo info, Object reserved) {
		if (index < 0 || index >= mDistrictResults.size()) {
			return -1;
		}
		HPStructs.copy(mDistrictResults.get(index), info);
		return 0;
	}

	public int searchTypeCodeByLevel(int level, String name, int parent) {
		return getCategoryCount();
	}

	public int getTypeInfoItem(int level, int type, int index, HPPSTypeInfo info) {
		return getCategory(index, info);
	}

	public int setTypeCodeItemList(HPPSTypeCodeItem[] items, int count, int flags) {
		return 0;
	}

	/** There are no road crossings in the data file. */
	public int searchCrossRoad(String keyword, int flags, int districtId) {
		return 0;
	}

	public int searchCross(int index, String keyword, int flags) {
		return 0;
	}

	/** The user POI files (freight stations) are not there. */
	public int openUserPOI(String file) {
		return -1;
	}

	public int searchUserPOI(String keyword, int a, int b, int[] districts, int c, Object reserved) {
		return 0;
	}

	public int getUserPOIRecord(int index, HPPOI poi) {
		return -1;
	}

	public int closeUserPOI() {
		return 0;
	}
}
