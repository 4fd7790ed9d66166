// Stands in for the native navigation engine's Java binding (HPRoutePlanAPI): plans a route of
// straight segments from the start through the pass points to the destination, with its length,
// time and alternatives; there is no road network behind it, so link and road queries find nothing.
package hmi.packages;

import java.util.ArrayList;
import java.util.List;

public class HPRoutePlanAPI {

	public static class HPRPPosition {
		public String uiName;
		public HPDefine.HPWPoint point = new HPDefine.HPWPoint();

		public String getName() {
			return uiName;
		}

		public void setName(String v) {
			uiName = v;
		}

		public HPDefine.HPWPoint getPoint() {
			return point;
		}

		public void setPoint(HPDefine.HPWPoint v) {
			point = v;
		}
	}

	/** The outcome of the last plan. */
	public static class HPRPErrorInfo {
		public int ret;
		public int lRpRet;
		public int routes;
		/** Which position failed: 0 start, 1 destination, 2 pass point, 3 avoided point. */
		public int ePosType;
		public int iPassedIndex;
		public int iAvoidedIndex;
		public int iPAIndex;
		public int numOfMissingCity;
		public int[] lpMissingCityIDs;
		public String uiProvince;

		public int getRet() {
			return ret;
		}

		public int getRpRet() {
			return lRpRet;
		}

		public int getRoutes() {
			return routes;
		}

		public int getPosType() {
			return ePosType;
		}

		public int getPassedIndex() {
			return iPassedIndex;
		}

		public int getAvoidedIndex() {
			return iAvoidedIndex;
		}

		public int getPAIndex() {
			return iPAIndex;
		}

		public int[] getLpMissingCityIDs() {
			return lpMissingCityIDs;
		}

		public String getProvince() {
			return uiProvince;
		}
	}

	public static class HPRoadUID {
		public int UID;
		public int CellID;
		public int DistrictOrder;

		public int getUID() {
			return UID;
		}

		public void setUID(int v) {
			UID = v;
		}

		public int getCellID() {
			return CellID;
		}

		public void setCellID(int v) {
			CellID = v;
		}
	}

	/** A link of the route; the stand-in's route has one link per straight segment. */
	public static class HPRPLink {
		public int CellID;
		public int DistrictOrder;
		public int LinkID;
		public int Length;
		public int ToNodeX;
		public int ToNodeY;
		public int IfHighway;
	}

	/** A segment of the route: the stretch between two of start, pass points and destination. */
	public static class HPRPSegment {
		public int NumOfLinks;
		public int StartToNodeDistance;
		public int NodeToEndDistance;
	}

	public static class HPRPRouteSchemePos {
		public String uiName;
		public HPDefine.HPWPoint point = new HPDefine.HPWPoint();

		public String getName() {
			return uiName;
		}

		public void setName(String v) {
			uiName = v;
		}

		public HPDefine.HPWPoint getPoint() {
			return point;
		}

		public void setPoint(HPDefine.HPWPoint v) {
			point = v;
		}
	}

	/** A saved route scheme. */
	public static class HPRPRouteSchemeItem {
		public String uiName;
		public int eCondition;
		public HPRPRouteSchemePos startedPos = new HPRPRouteSchemePos();
		public HPRPRouteSchemePos destinationPos = new HPRPRouteSchemePos();
		public HPRPRouteSchemePos[] pPassedPos;
		public int uiNumberOfPass;

		public String getName() {
			return uiName;
		}

		public void setName(String v) {
			uiName = v;
		}

		public void setCondition(int v) {
			eCondition = v;
		}

		public HPRPRouteSchemePos getStartedPos() {
			return startedPos;
		}

		public void setStartedPos(HPRPRouteSchemePos v) {
			startedPos = v;
		}

		public HPRPRouteSchemePos getDestinationPos() {
			return destinationPos;
		}

		public void setDestinationPos(HPRPRouteSchemePos v) {
			destinationPos = v;
		}

		public void setpPassedPos(HPRPRouteSchemePos[] v) {
			pPassedPos = v;
		}

		public void setUiNumberOfPass(int v) {
			uiNumberOfPass = v;
		}
	}

	public static class HPRPSuggestRestrictInfo {
		public short SegIndex;
		public int LinkIndex;
		public int RestrictFlag;
		public boolean Custom;
		public int Distance;
		public int Impact;
		public int CellID;
		public int DistrictOrder;
		public int LinkID;
	}

	public static class HPRPTodayInfo {
		public short lYear;
		public short lMonth;
		public short lDay;
		public byte bWeek;
		public byte bIsHoliday;
	}

	public static class HPRPUniRoad {
		public int CellID;
		public int DistrictOrder;
		public short LinkID;
	}

	public static class HPRPVehicleSetting {
		public short IfTruck;
		public int LoadLevel;
		public int SelfLevel;
		public short NumAxles;
		public int Length;
	}

	/** A route the online service suggests instead of the current one. */
	public static class HPRpAcirtRouteInfo {
		public boolean bDisplayTip;
		public int lPlanResult;
		public int lETATime;
		public int lSaveTime;
		public int lForkRemDistance;
		public int lForkTotalDistance;
		public HPDefine.HPWPoint wPoint;
	}

	public static class HPOnLineRouteParams {
		public HPRPPosition start;
		public HPRPPosition dest;
		public HPRPPosition[] pass;
		public HPRPPosition[] avoid;
		public int numOfPass;
		public int numOfAvoid;
		public byte eRpCondition;
		public int direction;
		public boolean isMulti;
		public boolean useTMC;
		public boolean downloadTMC;
		public HPOSALDefine.HPTruckSetting truckSetting;

		public void setStart(HPRPPosition v) {
			start = v;
		}

		public void setDest(HPRPPosition v) {
			dest = v;
		}

		public void setPass(HPRPPosition[] v) {
			pass = v;
		}

		public void setAvoid(HPRPPosition[] v) {
			avoid = v;
		}

		public void setTruckSetting(HPOSALDefine.HPTruckSetting v) {
			truckSetting = v;
		}
	}

	/** A plan running in a worker of the engine. */
	public static class HPRPHandle {
	}

	public static class HPRPMTOfflineItem {
		public int lNumRestrict;
	}

	/** A planned route: its corner points, condition, length (m) and time (s). */
	static class Route {
		final List<HPDefine.HPWPoint> points = new ArrayList<HPDefine.HPWPoint>();
		/** Index in points of the start, each pass point and the destination. */
		final List<Integer> stops = new ArrayList<Integer>();
		int condition;
		int length;
		int time;
	}

	/** Plan option: several alternative routes. */
	private static final int OP_MULT = 8;
	/** Plan mode: on foot. */
	private static final int MOD_WALK = 32;
	/** clearParams flags. */
	private static final int PARAM_START = 1;
	private static final int PARAM_DEST = 2;
	private static final int PARAM_AVOIDED = 4;
	private static final int PARAM_PASSED = 8;
	/**
	 * Plan results, as the application's table reads them: no start ("enter the start"), no
	 * destination (the check failed), start and destination too close.
	 */
	private static final int ERR_NO_START = 6;
	private static final int ERR_NO_DEST = 2;
	private static final int ERR_TOO_CLOSE = 8;
	/** Number of routes an OP_MULT plan gives. */
	private static final int MULTI_ROUTES = 3;
	/** Average speeds, metres per second: driving and walking. */
	private static final double DRIVE_SPEED = 50 / 3.6;
	private static final double WALK_SPEED = 1.2;

	private final HPSysEnv mSysEnv;
	private HPRPPosition mStart;
	private HPRPPosition mDest;
	private final ArrayList<HPRPPosition> mPassed = new ArrayList<HPRPPosition>();
	private final ArrayList<HPRPPosition> mAvoided = new ArrayList<HPRPPosition>();
	private final ArrayList<Route> mRoutes = new ArrayList<Route>();
	private int mSelected;
	private int mHighlighted;
	private int mDisplayed;
	private final HPRPErrorInfo mError = new HPRPErrorInfo();
	private int mOnlineType;
	private int mLastMode = 1;
	private Object[] mBackup;
	private final ArrayList<HPRPRouteSchemeItem> mSchemes = new ArrayList<HPRPRouteSchemeItem>();

	public HPRoutePlanAPI(HPSysEnv sysEnv) {
		mSysEnv = sysEnv;
	}

	private static HPRPPosition position(HPDefine.HPWPoint point, String name) {
		HPRPPosition p = new HPRPPosition();
		p.uiName = name;
		p.point.x = point.x;
		p.point.y = point.y;
		return p;
	}

	private static boolean valid(HPRPPosition p) {
		return p != null && p.point.x > 0 && p.point.y > 0;
	}

	public int setStarted(HPDefine.HPWPoint point, String name) {
		mStart = point == null ? null : position(point, name);
		return 0;
	}

	public int getStarted(HPRPPosition pos) {
		if (mStart == null) {
			return -1;
		}
		HPStructs.copy(mStart, pos);
		return 0;
	}

	public int setDestination(HPDefine.HPWPoint point, String name) {
		mDest = point == null ? null : position(point, name);
		return 0;
	}

	public int getDestination(HPRPPosition pos) {
		if (mDest == null) {
			return -1;
		}
		HPStructs.copy(mDest, pos);
		return 0;
	}

	public int addPassed(HPDefine.HPWPoint point, String name) {
		mPassed.add(position(point, name));
		return 0;
	}

	public int getPassedCount() {
		return mPassed.size();
	}

	public int getPassed(int index, HPRPPosition pos) {
		if (index < 0 || index >= mPassed.size()) {
			return -1;
		}
		HPStructs.copy(mPassed.get(index), pos);
		return 0;
	}

	public int addAvoided(HPDefine.HPWPoint point, String name) {
		mAvoided.add(position(point, name));
		return 0;
	}

	public int getAvoidedCount() {
		return mAvoided.size();
	}

	public int getAvoided(int index, HPRPPosition pos) {
		if (index < 0 || index >= mAvoided.size()) {
			return -1;
		}
		HPStructs.copy(mAvoided.get(index), pos);
		return 0;
	}

	/** Deletes an avoided point; -1 deletes all of them. */
	public int deleteAvoided(int index) {
		if (index < 0) {
			mAvoided.clear();
			return 0;
		}
		if (index >= mAvoided.size()) {
			return -1;
		}
		mAvoided.remove(index);
		return 0;
	}

	/** Clears plan parameters: 1 start, 2 destination, 4 avoided points, 8 pass points. */
	public int clearParams(int flags) {
		if ((flags & PARAM_START) != 0) {
			mStart = null;
		}
		if ((flags & PARAM_DEST) != 0) {
			mDest = null;
		}
		if ((flags & PARAM_AVOIDED) != 0) {
			mAvoided.clear();
		}
		if ((flags & PARAM_PASSED) != 0) {
			mPassed.clear();
		}
		return 0;
	}

	/**
	 * Plans from the start through the pass points to the destination. With OP_MULT it gives
	 * three routes: the direct one and two that bend aside in the middle of the longest stretch.
	 * Returns 0, or ERR_NO_START, ERR_NO_DEST or ERR_TOO_CLOSE.
	 */
	public int plan(int mode, int option) {
		mRoutes.clear();
		mSelected = 0;
		mHighlighted = 0;
		mDisplayed = 0;
		mLastMode = mode;
		int err = 0;
		if (!valid(mStart)) {
			err = ERR_NO_START;
			mError.ePosType = 0;
		} else if (!valid(mDest)) {
			err = ERR_NO_DEST;
			mError.ePosType = 1;
		} else if (mStart.point.x == mDest.point.x && mStart.point.y == mDest.point.y && mPassed.isEmpty()) {
			err = ERR_TOO_CLOSE;
			mError.ePosType = 1;
		}
		mError.ret = err;
		mError.lRpRet = err;
		if (err != 0) {
			mError.routes = 0;
			return err;
		}
		int count = (option & OP_MULT) != 0 ? MULTI_ROUTES : 1;
		for (int i = 1; i <= count; i++) {
			mRoutes.add(buildRoute(i, mode));
		}
		mError.routes = mRoutes.size();
		mSelected = mRoutes.get(0).condition;
		mHighlighted = mSelected;
		mDisplayed = mSelected;
		HPHistoryPositionAPI.HPHistoryPositionItem item = new HPHistoryPositionAPI.HPHistoryPositionItem();
		item.uiName = mDest.uiName;
		// A route destination, as the application records one itself (CldRouteWayBillPlanner).
		item.eType = 3;
		item.eSourceType = 1;
		item.point.x = mDest.point.x;
		item.point.y = mDest.point.y;
		mSysEnv.getHistoryPositionAPI().addItem(item);
		return 0;
	}

	private Route buildRoute(int index, int mode) {
		Route r = new Route();
		List<HPRPPosition> stops = new ArrayList<HPRPPosition>();
		stops.add(mStart);
		stops.addAll(mPassed);
		stops.add(mDest);
		int longest = 0;
		long longestLen = -1;
		for (int i = 0; i + 1 < stops.size(); i++) {
			long len = HPMathAPI.distance(stops.get(i).point.x, stops.get(i).point.y, stops.get(i + 1).point.x,
					stops.get(i + 1).point.y);
			if (len > longestLen) {
				longestLen = len;
				longest = i;
			}
		}
		for (int i = 0; i < stops.size(); i++) {
			HPDefine.HPWPoint p = stops.get(i).point;
			r.stops.add(r.points.size());
			r.points.add(copy(p));
			if (i == longest && index > 1) {
				// Alternatives bend aside by a fifth of the stretch, to the left (2) or right (3).
				HPDefine.HPWPoint q = stops.get(i + 1).point;
				double side = index == 2 ? 0.2 : -0.2;
				HPDefine.HPWPoint mid = new HPDefine.HPWPoint();
				mid.x = (p.x + q.x) / 2 - Math.round((q.y - p.y) * side);
				mid.y = (p.y + q.y) / 2 + Math.round((q.x - p.x) * side);
				r.points.add(mid);
			}
		}
		r.condition = (index << 8) | (mode & 0xff);
		for (int i = 0; i + 1 < r.points.size(); i++) {
			r.length += HPMathAPI.distance(r.points.get(i).x, r.points.get(i).y, r.points.get(i + 1).x,
					r.points.get(i + 1).y);
		}
		r.time = (int) Math.round(r.length / ((mode & MOD_WALK) != 0 ? WALK_SPEED : DRIVE_SPEED));
		return r;
	}

	private static HPDefine.HPWPoint copy(HPDefine.HPWPoint p) {
		HPDefine.HPWPoint c = new HPDefine.HPWPoint();
		c.x = p.x;
		c.y = p.y;
		return c;
	}

	public int trackPlan(int mode, int option, int coordType, Object trackPoints, int count) {
		return plan(mode, option);
	}

	/** Plans again from the car position to the destination, through the pass points still ahead. */
	public int replan(boolean disturbed) {
		if (mDest == null) {
			return ERR_NO_DEST;
		}
		HPDefine.HPWPoint car = new HPDefine.HPWPoint();
		mSysEnv.getMapView().getCenter(0, car);
		int passed = mSysEnv.getGuidanceAPI().getPassedStops();
		for (int i = 0; i < passed - 1 && !mPassed.isEmpty(); i++) {
			mPassed.remove(0);
		}
		mStart = position(car, mStart != null ? mStart.uiName : null);
		return plan(mLastMode, 0);
	}

	/** Plans the way back: destination and start swap and the pass points reverse. */
	public int reverse(int flags) {
		HPRPPosition s = mStart;
		mStart = mDest;
		mDest = s;
		java.util.Collections.reverse(mPassed);
		return plan(mLastMode, 0);
	}

	public int cancelRouteCalc() {
		return 0;
	}

	public int clearRoute() {
		mRoutes.clear();
		mSelected = 0;
		mHighlighted = 0;
		mDisplayed = 0;
		return 0;
	}

	/** Keeps the plan (positions and routes) to put it back with recover(). */
	public int backup() {
		mBackup = new Object[] { mStart, mDest, new ArrayList<HPRPPosition>(mPassed),
				new ArrayList<HPRPPosition>(mAvoided), new ArrayList<Route>(mRoutes), mSelected };
		return 0;
	}

	@SuppressWarnings("unchecked")
	public int recover() {
		if (mBackup == null) {
			return -1;
		}
		mStart = (HPRPPosition) mBackup[0];
		mDest = (HPRPPosition) mBackup[1];
		mPassed.clear();
		mPassed.addAll((List<HPRPPosition>) mBackup[2]);
		mAvoided.clear();
		mAvoided.addAll((List<HPRPPosition>) mBackup[3]);
		mRoutes.clear();
		mRoutes.addAll((List<Route>) mBackup[4]);
		mSelected = (Integer) mBackup[5];
		mHighlighted = mSelected;
		mDisplayed = mSelected;
		return 0;
	}

	/** The destination of an imported route is reached: the route ends. */
	public int arriveAt() {
		return clearRoute();
	}

	/** Route files of the engine cannot be read by the stand-in. */
	public int importRoute(String file) {
		return -1;
	}

	/** Nor can route packages of the online service. */
	public int importRoutePackage(HPOnLineRouteParams params, byte[] data, int length) {
		return -1;
	}

	public int getErrorInfo(HPRPErrorInfo info) {
		HPStructs.copy(mError, info);
		return 0;
	}

	public int getNumOfRoutes() {
		return mRoutes.size();
	}

	/** The condition of the selected route: route number in bits 8-15, plan mode in bits 0-7. */
	public int getCurSelectedCondition() {
		return mSelected;
	}

	public int getCurDisplayedCondition() {
		return mDisplayed;
	}

	public static int NAVI_HC_RP_GETCONDITION(byte condition) {
		return condition & 0xff;
	}

	private Route route(int condition) {
		int index = (condition >> 8) & 0xff;
		if (index == 0) {
			index = 1;
		}
		return index <= mRoutes.size() ? mRoutes.get(index - 1) : null;
	}

	/** The selected route, or null. */
	Route selectedRoute() {
		return mSelected != 0 ? route(mSelected) : null;
	}

	/** The corner points of the selected route; empty when there is none. */
	public List<HPDefine.HPWPoint> getRoutePoints() {
		Route r = selectedRoute();
		return r != null ? r.points : new ArrayList<HPDefine.HPWPoint>();
	}

	/** Names of the start, pass points and destination of the plan. */
	List<String> getStopNames() {
		List<String> names = new ArrayList<String>();
		names.add(mStart != null ? mStart.uiName : null);
		for (HPRPPosition p : mPassed) {
			names.add(p.uiName);
		}
		names.add(mDest != null ? mDest.uiName : null);
		return names;
	}

	/** Total length and time of the route of a condition; false when there is no such route. */
	boolean getLengthAndTime(int condition, HPDefine.HPLongResult length, HPDefine.HPLongResult time) {
		Route r = condition == 0 ? selectedRoute() : route(condition);
		if (r == null) {
			return false;
		}
		length.setData(r.length);
		time.setData(r.time);
		return true;
	}

	public int select(int condition) {
		if (route(condition) == null) {
			return -1;
		}
		mSelected = (condition >> 8) == 0 ? mRoutes.get(0).condition : route(condition).condition;
		mDisplayed = mSelected;
		return 0;
	}

	public int highlight(int condition) {
		if (route(condition) == null) {
			return -1;
		}
		mHighlighted = route(condition).condition;
		return 0;
	}

	public int display(int condition) {
		if (route(condition) == null) {
			return -1;
		}
		mDisplayed = route(condition).condition;
		return 0;
	}

	/** The condition and time of the route with this 0-based index. */
	public int getEachConditionByIdx(int index, HPDefine.HPLongResult condition, HPDefine.HPLongResult cost) {
		if (index < 0 || index >= mRoutes.size()) {
			return -1;
		}
		condition.setData(mRoutes.get(index).condition);
		cost.setData(mRoutes.get(index).time);
		return 0;
	}

	/** Description, time (s) and toll of the route with this 1-based index; there is no tag or toll. */
	public int getAttributesByIndex(int index, HPDefine.HPString desc, HPDefine.HPLongResult time,
			HPDefine.HPLongResult toll) {
		if (index < 1 || index > mRoutes.size()) {
			return -1;
		}
		desc.setData("");
		time.setData(mRoutes.get(index - 1).time);
		toll.setData(0);
		return 0;
	}

	/** The 1-based index of the route passing within tolerance (world units) of a point, or -1. */
	public int hittestMultiRoute(HPDefine.HPLPoint point, int tolerance, int scale, HPDefine.HPLRect clip) {
		for (int i = 0; i < mRoutes.size(); i++) {
			List<HPDefine.HPWPoint> pts = mRoutes.get(i).points;
			for (int j = 0; j + 1 < pts.size(); j++) {
				if (segmentDistance(pts.get(j), pts.get(j + 1), point.x, point.y) <= tolerance) {
					return i + 1;
				}
			}
		}
		return -1;
	}

	/** Distance, in world units, of a point from a segment. */
	static double segmentDistance(HPDefine.HPWPoint a, HPDefine.HPWPoint b, long x, long y) {
		return Math.sqrt(projectSq(a, b, x, y)[1]);
	}

	/** Where a point falls on a segment (0..1) and its squared distance from it, in world units. */
	static double[] projectSq(HPDefine.HPWPoint a, HPDefine.HPWPoint b, long x, long y) {
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / len2));
		double px = a.x + t * dx - x;
		double py = a.y + t * dy - y;
		return new double[] { t, px * px + py * py };
	}

	/**
	 * Distance in metres along the route to where a point comes nearest, if it is within radius
	 * metres of the route; otherwise -1.
	 */
	static int distanceAlong(List<HPDefine.HPWPoint> route, long x, long y, int radius) {
		double best = Double.MAX_VALUE;
		int bestAlong = -1;
		int along = 0;
		for (int i = 0; i + 1 < route.size(); i++) {
			HPDefine.HPWPoint a = route.get(i);
			HPDefine.HPWPoint b = route.get(i + 1);
			double t = projectSq(a, b, x, y)[0];
			long px = a.x + Math.round(t * (b.x - a.x));
			long py = a.y + Math.round(t * (b.y - a.y));
			int off = HPMathAPI.distance(px, py, x, y);
			int seg = HPMathAPI.distance(a.x, a.y, b.x, b.y);
			if (off <= radius && off < best) {
				best = off;
				bestAlong = along + (int) Math.round(t * seg);
			}
			along += seg;
		}
		return bestAlong;
	}

	/** Distance along the selected route from its start to where a point comes nearest. */
	public int getPointToStartDistance(HPDefine.HPWPoint point, int tolerance, HPDefine.HPLongResult distance,
			HPDefine.HPLongResult reserved) {
		int d = distanceAlong(getRoutePoints(), point.x, point.y, Integer.MAX_VALUE);
		distance.setData(Math.max(d, 0));
		return d >= 0 ? 0 : -1;
	}

	/** Route distance between two points on a route, and the first point's distance from the start. */
	public int getDistanceByTwoPoints(HPDefine.HPWPoint p1, HPDefine.HPWPoint p2, int routeIndex,
			HPDefine.HPLongResult distance, HPDefine.HPLongResult startProgress) {
		Route r = routeIndex > 0 && routeIndex <= mRoutes.size() ? mRoutes.get(routeIndex - 1) : selectedRoute();
		if (r == null) {
			return -1;
		}
		int d1 = distanceAlong(r.points, p1.x, p1.y, Integer.MAX_VALUE);
		int d2 = distanceAlong(r.points, p2.x, p2.y, Integer.MAX_VALUE);
		distance.setData(Math.abs(d2 - d1));
		startProgress.setData(d1);
		return 0;
	}

	/** The point of the selected route nearest to a point, if within maxDistance metres. */
	public int getNearestSugRoadInfoByPoint(HPDefine.HPWPoint point, int maxDistance, int flags,
			HPDefine.HPNearestSugRouteInfo info) {
		List<HPDefine.HPWPoint> pts = getRoutePoints();
		double best = Double.MAX_VALUE;
		for (int i = 0; i + 1 < pts.size(); i++) {
			HPDefine.HPWPoint a = pts.get(i);
			HPDefine.HPWPoint b = pts.get(i + 1);
			double t = projectSq(a, b, point.x, point.y)[0];
			long px = a.x + Math.round(t * (b.x - a.x));
			long py = a.y + Math.round(t * (b.y - a.y));
			int d = HPMathAPI.distance(px, py, point.x, point.y);
			if (d < best) {
				best = d;
				info.lVerticalDistance = d;
				info.tVerticalPoint.x = px;
				info.tVerticalPoint.y = py;
			}
		}
		return best <= maxDistance ? 0 : -1;
	}

	/** The stretches between the stops of the selected route. */
	public int getSegmentByIndex(int index, HPRPSegment segment) {
		Route r = selectedRoute();
		if (r == null || index < 0 || index + 1 >= r.stops.size()) {
			return -1;
		}
		segment.NumOfLinks = r.stops.get(index + 1) - r.stops.get(index);
		return 0;
	}

	/** A straight piece of the selected route: link linkIndex of segment segIndex. */
	public int getLinkByIndex(int segIndex, int linkIndex, HPRPLink link) {
		Route r = selectedRoute();
		if (r == null || segIndex < 0 || segIndex + 1 >= r.stops.size()) {
			return -1;
		}
		int i = r.stops.get(segIndex) + linkIndex;
		if (linkIndex < 0 || i >= r.stops.get(segIndex + 1)) {
			return -1;
		}
		HPDefine.HPWPoint a = r.points.get(i);
		HPDefine.HPWPoint b = r.points.get(i + 1);
		link.LinkID = i;
		link.Length = HPMathAPI.distance(a.x, a.y, b.x, b.y);
		link.ToNodeX = (int) b.x;
		link.ToNodeY = (int) b.y;
		return 0;
	}

	public int getCurSegIdxAndLinkIdx(HPDefine.HPLongResult segIndex, HPDefine.HPLongResult a,
			HPDefine.HPLongResult linkIndex, HPDefine.HPLongResult b) {
		int passed = mSysEnv.getGuidanceAPI().getPassedStops();
		segIndex.setData(Math.max(passed - 1, 0));
		linkIndex.setData(0);
		return selectedRoute() != null ? 0 : -1;
	}

	/** Number of shape points of the selected route, in getNum; level is unused. */
	public int getNumOfItems(HPDefine.HPLongResult count, HPDefine.HPLongResult level) {
		count.setData(getRoutePoints().size());
		level.setData(getRoutePoints().size());
		return 0;
	}

	/** Shape points of the selected route from a start index; getNum gives room and count. */
	public int getShapePointsByDetailIndex(int start, HPDefine.HPWPoint[] points, HPDefine.HPLongResult count) {
		List<HPDefine.HPWPoint> pts = getRoutePoints();
		int n = 0;
		for (int i = start; i < pts.size() && n < count.getData() && n < points.length; i++, n++) {
			if (points[n] == null) {
				points[n] = new HPDefine.HPWPoint();
			}
			points[n].x = pts.get(i).x;
			points[n].y = pts.get(i).y;
		}
		count.setData(n);
		return 0;
	}

	public boolean containFerry(int condition) {
		return false;
	}

	public int getOnlineType() {
		return mOnlineType;
	}

	/** The route is planned the same way in every mode; the mode asked for is kept. */
	public int switchOnline(int type) {
		mOnlineType = type;
		return 0;
	}

	public int setParams(int type, Object value) {
		return 0;
	}

	public int getParams(int type, HPDefine.HPLongResult value) {
		value.setData(0);
		return 0;
	}

	public int saveParams() {
		return 0;
	}

	public int setTodayInfo(HPRPTodayInfo info) {
		return 0;
	}

	public int setTruckParams(HPOSALDefine.HPTruckSetting setting) {
		return 0;
	}

	public int setTruckCalcRouteRule(int rule) {
		return 0;
	}

	public int setPassRoads(int type, String roads) {
		return 0;
	}

	public int setStartDestRoad(HPRPUniRoad start, HPRPUniRoad dest) {
		return 0;
	}

	/** Avoided roads need the road network; none is kept. */
	public int setARoadUIDs(HPRoadUID[] uids, short count, short flags) {
		return 0;
	}

	public int getARoadUIDs(HPRoadUID[] uids, HPDefine.HPLongResult count) {
		count.setData(0);
		return 0;
	}

	/** There is no road network, so no road is found near a point or by link. */
	public int getNearestRoadUIDByPoint(HPDefine.HPWPoint point, int radius, HPRoadUID uid) {
		return -1;
	}

	public int getRoadUIDByLinkID(int cellId, short districtOrder, short linkId, short direction, HPRoadUID[] uids) {
		return -1;
	}

	public int getRoadNameByLinkID(int cellId, short districtOrder, short linkId, HPDefine.HPString name,
			HPDefine.HPString roadNo) {
		return -1;
	}

	public int getUIDs(int start, int end, HPRoadUID[] uids, HPDefine.HPLongResult count) {
		count.setData(0);
		return -1;
	}

	public int getDetailUniLinks(int cellId, int districtOrder, int linkId, HPCommonAPI.HPUniqueLinkId[] links,
			HPDefine.HPLongResult count) {
		count.setData(0);
		return -1;
	}

	public int getDetailUniLinkByIndex(int index, HPCommonAPI.HPUniqueLinkId link) {
		return -1;
	}

	public int getShapePointsOfRoadUID(HPRoadUID uid, HPDefine.HPWPoint[] points, HPDefine.HPLongResult count) {
		count.setData(0);
		return -1;
	}

	public int getShapePointsOfRoadUIDEx(HPRoadUID[] uids, int num, Object points, HPDefine.HPLongResult count) {
		count.setData(0);
		return -1;
	}

	public int getShapePointsOfRoadUIDEx2(HPRoadUID[] uids, int num, int[] points, HPDefine.HPLongResult count,
			int flags) {
		count.setData(0);
		return -1;
	}

	/** Traffic states come from the online service, which is not there. */
	public int getRpRoadTMCStateNum() {
		return 0;
	}

	public int getRpRoadTMCStateItem(int index, HPDefine.HPLongResult distance,
			HPOSALDefine.NaviMdRPRoadTmcStateItem item) {
		return -1;
	}

	public int getYvsBRestrictionNumByIndex(int index) {
		return 0;
	}

	/** Online routes and suggested alternatives come from the online service, which is not there. */
	public long getOnlineRouteUID(int index) {
		return 0;
	}

	public int getOnlineURLUCode(HPDefine.HPString code) {
		return -1;
	}

	public int getRouteURL(HPOnLineRouteParams params, HPDefine.HPString url) {
		return -1;
	}

	public int getAcirtRouteInfo(HPRpAcirtRouteInfo info) {
		return -1;
	}

	public int importAcirtRoute() {
		return -1;
	}

	public int hittestAcirtRoute(HPDefine.HPLPoint point, int tolerance, int scale, HPDefine.HPLRect clip, int flags) {
		return -1;
	}

	public int setAcirtDisplayTip(byte display) {
		return 0;
	}

	public int setAcirtLineTypeCode(int code1, int code2) {
		return 0;
	}

	/** Plans in a worker: the stand-in plans at once; the result is kept in mError. */
	public int offlinePlanInThread(int condition, int flags, int reserved, HPRPHandle handle) {
		return plan(condition & 0xff, 0);
	}

	public int waitMTOfflinePlan(HPRPHandle handle) {
		return mError.ret;
	}

	public int getMTOfflineItem(HPRPHandle handle, int index, HPRPSuggestRestrictInfo info,
			HPDefine.HPLongResult result) {
		return -1;
	}

	public int clearMTOfflineItem(HPRPHandle handle) {
		return 0;
	}

	/** Saved route schemes, kept in memory. */
	public int rsGetCount() {
		return mSchemes.size();
	}

	public int rsGetItem(int index, HPRPRouteSchemeItem item) {
		if (index < 0 || index >= mSchemes.size()) {
			return -1;
		}
		HPStructs.copy(mSchemes.get(index), item);
		return 0;
	}

	public int rsAdd(HPRPRouteSchemeItem item) {
		HPRPRouteSchemeItem stored = new HPRPRouteSchemeItem();
		HPStructs.copy(item, stored);
		mSchemes.add(stored);
		return 0;
	}

	public int rsDelete(int index) {
		if (index < 0 || index >= mSchemes.size()) {
			return -1;
		}
		mSchemes.remove(index);
		return 0;
	}

	/** Index of the scheme of that name, or -1. */
	public int rsIsSameName(String name) {
		for (int i = 0; i < mSchemes.size(); i++) {
			if (name != null && name.equals(mSchemes.get(i).uiName)) {
				return i;
			}
		}
		return -1;
	}

	public int rsReInit() {
		mSchemes.clear();
		return 0;
	}

	public int rsReload() {
		return 0;
	}
}
