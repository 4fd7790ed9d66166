// Stands in for the native navigation engine's Java binding (HPGuidanceAPI): guidance along the
// planned route as the car position (the map view's main centre) moves: the next maneuvers,
// remaining distance and time, the route's detail items, arrival notices, and the road cameras
// (camera_data.csv beside this file) ahead of the car, with or without a route.
package hmi.packages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HPGuidanceAPI {

	/** What the application is told: 0 a pass point is reached (HPGDNTFParamsArrival), 1 the destination. */
	public interface HPOnNotifyInterface {
		boolean onNotify(int type, Object params);
	}

	public static class HPGuidanceListener {
		private HPOnNotifyInterface mOnNotify;

		public void setOnNotifyListener(HPOnNotifyInterface listener) {
			mOnNotify = listener;
		}
	}

	public static class HPGDNTFParamsArrival {
		/** 1-based number of the stop reached (pass points first, then the destination). */
		public int passedOrder;
		public boolean blEmu;
		public boolean blShowSymbol = true;
		public boolean blDeleted;

		public boolean isBlEmu() {
			return blEmu;
		}

		public void setShowSymbol(boolean v) {
			blShowSymbol = v;
		}

		public void setDeleted(boolean v) {
			blDeleted = v;
		}
	}

	/** A guidance point ahead (a turn, a pass point or the destination). */
	public static class HPGDPinInfo {
		public HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		public int lRemLength;
		public int lTotalLength;
		public String uiName1;
		public String uiName2;
		public String uiRoadNo;
		/** 1 destination, 2 pass point, 0 a turn. */
		public short eSPGPType;
		/** 1 service area. */
		public int eHWGPType;
		public int eDirection;
		public byte blDirectionName;
		public byte blCombined;
		public byte blVoiceHint;

		public HPDefine.HPWPoint getPoint() {
			return point;
		}

		public int getRemLength() {
			return lRemLength;
		}

		public int getTotalLength() {
			return lTotalLength;
		}

		public String getName1() {
			return uiName1;
		}

		public String getName2() {
			return uiName2;
		}

		public String getRoadNo() {
			return uiRoadNo;
		}

		public short getSPGPType() {
			return eSPGPType;
		}

		public int getHWGPType() {
			return eHWGPType;
		}

		public int getEDirection() {
			return eDirection;
		}

		public byte getBlDirectionName() {
			return blDirectionName;
		}

		public byte getBlCombined() {
			return blCombined;
		}

		public byte getVoiceHint() {
			return blVoiceHint;
		}
	}

	/**
	 * The next maneuver and the guidance points ahead. eDirection: 0 none, 7 straight on, 1 left,
	 * 3 right, 5 sharp left, 4 sharp right, 2 U-turn.
	 */
	public static class HPGDJV {
		public int eType;
		public int eSPType;
		public int eDirection;
		public byte ucNumber;
		public byte b5NumOfLanes;
		public byte b7NumOfRoundaboutExit;
		public byte b7IndexOfRoundaboutExit;
		public byte blFartherSAPins;
		public short[] tExitAngles = new short[8];
		public byte[] laneStates = new byte[16];
		private HPGDPinInfo[] pinInfo = new HPGDPinInfo[MAX_PINS];

		public HPGDJV() {
			for (int i = 0; i < pinInfo.length; i++) {
				pinInfo[i] = new HPGDPinInfo();
			}
		}

		public int getType() {
			return eType;
		}

		public int getDirection() {
			return eDirection;
		}

		public int getNumber() {
			return ucNumber;
		}

		public void setNumber(int n) {
			ucNumber = (byte) n;
		}

		public int getNumOfLanes() {
			return b5NumOfLanes;
		}

		public byte[] getByteLaneStates() {
			return laneStates;
		}

		public byte getByteLaneStates(int lane) {
			return laneStates[lane];
		}

		public int getFartherSAPins() {
			return blFartherSAPins;
		}

		public HPGDPinInfo getPinInfo(int index) {
			return pinInfo[index];
		}

		public void setPinInfo(int index, HPGDPinInfo info) {
			pinInfo[index] = info;
		}
	}

	/** A camera or speed limit ahead; the stand-in has none. */
	public static class HPGDPinExInfo {
		public int eType;
		public int eStatus;
		public int lCode;
		public int lRemLength;
		public int lTotalLength;
		public int lSpeedLimit;
		public int lTKSpeedLimit;

		public int getType() {
			return eType;
		}

		public int getStatus() {
			return eStatus;
		}

		public int getCode() {
			return lCode;
		}

		public int getRemLength() {
			return lRemLength;
		}

		public int getTotalLength() {
			return lTotalLength;
		}

		public int getSpeedLimit() {
			return lSpeedLimit;
		}
	}

	/** The camera (HPOSALDefine.NaviCamera) or safety point (HPCommonAPI.HPSafety) of a PinEx item. */
	public static class HPGDPinEXInfoDetail {
		public Object camera;
		public Object safety;

		public Object getCamera() {
			return camera;
		}

		public Object getSafety() {
			return safety;
		}
	}

	/** The guidance state: remaining and total distance (m) and time (s), and what is ahead. */
	public static class HPGDInfo {
		public int lRemDistance;
		public int lRemTime;
		public int lTotalDistance;
		public int lTotalTime;
		public HPGDJV jv = new HPGDJV();
		public HPGDPinExInfo pinEx = new HPGDPinExInfo();

		public int getRemDistance() {
			return lRemDistance;
		}

		public int getRemTime() {
			return lRemTime;
		}

		public int getTotalDistance() {
			return lTotalDistance;
		}

		public int getTotalTime() {
			return lTotalTime;
		}

		public HPGDJV getJv() {
			return jv;
		}

		public HPGDPinExInfo getPinEx() {
			return pinEx;
		}
	}

	/**
	 * A detail item of the route: one straight stretch. eIconType is the action at its start: 2 the
	 * start, 3 straight on, 4 slight right, 5 right, 6 sharp right, 7 U-turn, 8 left, 9 slight left.
	 */
	public static class HPGDRDInfo {
		public String uiName;
		public String uiRoadNo;
		public HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		public int lLength;
		public short eIconType;
		public int eRoadType;
		public int ePulledOutRoadType;
		public boolean blPassed;

		public String getName() {
			return uiName;
		}

		public String getRoadNo() {
			return uiRoadNo;
		}

		public HPDefine.HPWPoint getPoint() {
			return point;
		}

		public int getLength() {
			return lLength;
		}

		public short getIconType() {
			return eIconType;
		}

		public int getPulledOutRoadType() {
			return ePulledOutRoadType;
		}

		public boolean isPassed() {
			return blPassed;
		}
	}

	public static class HPGDJVStatus {
		public boolean blNormalPic;
		public boolean blSpecPic;
		public boolean blZV;

		public void setNormalPic(boolean v) {
			blNormalPic = v;
		}

		public void setSpecPic(boolean v) {
			blSpecPic = v;
		}

		public void setZV(boolean v) {
			blZV = v;
		}
	}

	public static class HPGDVoiceSettings {
		public boolean blStraight;
		public boolean blCamera;
		public boolean blSafety;
		public boolean blGpsStatus;
		public boolean blTmc;
		public boolean blHighWay;
		public int iHighWayRate;
		public boolean blFerry;
		public boolean blBridge;
		public int eExpressWay;
		public int eNormalWay;
		public int eLongDistHint;
		public boolean blTkSpeedLimitTip;
		public short uiNearDestDist;
		public boolean blGdOtParking;

		public boolean isStraight() {
			return blStraight;
		}

		public void setStraight(boolean v) {
			blStraight = v;
		}

		public boolean isCamera() {
			return blCamera;
		}

		public void setCamera(boolean v) {
			blCamera = v;
		}

		public void setSafety(boolean v) {
			blSafety = v;
		}

		public boolean isGpsStatus() {
			return blGpsStatus;
		}

		public void setGpsStatus(boolean v) {
			blGpsStatus = v;
		}

		public boolean isTmc() {
			return blTmc;
		}

		public void setTmc(boolean v) {
			blTmc = v;
		}

		public boolean isHighWay() {
			return blHighWay;
		}

		public void setHighWay(boolean v) {
			blHighWay = v;
		}

		/** The highway speed (km/h) above which speeding is told. */
		public int getHighWay() {
			return iHighWayRate;
		}

		public void setHighWay(int v) {
			iHighWayRate = v;
		}

		public int getExpressWay() {
			return eExpressWay;
		}

		public void setExpressWay(int v) {
			eExpressWay = v;
		}

		public int getNormalWay() {
			return eNormalWay;
		}

		public void setNormalWay(int v) {
			eNormalWay = v;
		}

		public void setLongDistHint(int v) {
			eLongDistHint = v;
		}

		public void setFerry(boolean v) {
			blFerry = v;
		}

		public void setBridge(boolean v) {
			blBridge = v;
		}
	}

	/** A point the application wants spoken about (plug-in guidance). */
	public static class CldPluginGuidanceBaseNode {
		public long lNodeId;
		public int lRealPointX;
		public int lRealPointY;
		public int lBroadcastPointX;
		public int lBroadcastPointY;
	}

	public static class CldPluginGuidanceBaseGdInfo {
		public int lCurrDistance;
		public int lTotalDistance;
	}

	public static class CldPluginGuidanceGdInfo {
		public CldPluginGuidanceBaseNode mBaseNodeInfo = new CldPluginGuidanceBaseNode();
		public CldPluginGuidanceBaseGdInfo mBaseGdInfo = new CldPluginGuidanceBaseGdInfo();
	}

	/** The application's plug-in guidance: its settings and the callbacks the engine calls. */
	public abstract static class CldPluginGuidanceItemParam {
		public int lBroadcastPointValid;
		public int lPlayLevel;
		public int lRoamDistance;
		public int lRouteDistance;
		public int lRouteRange;
		public int lMergeRange;
		public int[] lPlayDistances = new int[8];

		public abstract int onGetFilterNodes(int[] polygon, int polySize, CldPluginGuidanceBaseNode[] nodes,
				HPDefine.HPIntResult maxCount);

		public abstract int onGetNodeVoice(CldPluginGuidanceGdInfo[] infos, int count, HPDefine.HPString voiceText,
				int playLevel);
	}

	public static class HPCustomRestrict {
		public int CellID;
		public int UID;
		public int X;
		public int Y;
		public int Distance;
		public int LimitType;
		public int ProhibitType;
		public int LimitHeight;
		public int LimitWidth;
		public int LimitWeight;
		public int LimitLong;
		public String pwszRoadName;
		public int LenOfRoadName;
		public String pwszVoiceText;
		public int LenOfVoiceText;
	}

	public static class HPCurrentNarrowInfo {
		public int lShowNarrowPic;
		public int lLimitIndex;
	}

	public static class HPNarrowRoadInfo {
		public HPDefine.HPWPoint wpoint = new HPDefine.HPWPoint();
	}

	/** A road camera of the data file. */
	private static class Camera {
		int type;
		int speedLimit;
		int x;
		int y;
		/** The heading it watches, degrees clockwise from north; -1 both ways. */
		int direction;
		String road;
	}

	/** A camera ahead of the car and its distance in metres. */
	private static class CameraAhead {
		Camera camera;
		int distance;
	}

	/** Cameras are reported within this many metres ahead of the car. */
	static final int CAMERA_RANGE = 500;
	/** A camera farther than this (metres) from the route or the car's track is on another road. */
	private static final int CAMERA_ROAD_WIDTH = 30;
	/** A camera watching a heading this far (degrees) from the car's is for the other way. */
	private static final int CAMERA_HEADING = 45;

	private static List<Camera> sCameras;

	/** Guidance points kept in HPGDJV. */
	static final int MAX_PINS = 8;
	/** A stop counts as reached within this many metres. */
	private static final int ARRIVE_DISTANCE = 30;

	private final HPSysEnv mSysEnv;
	private HPGuidanceListener mListener;
	private final HPGDVoiceSettings mVoiceSettings = new HPGDVoiceSettings();
	private final HPGDJVStatus mJVStatus = new HPGDJVStatus();
	private HPGDInfo mInfo = new HPGDInfo();
	private HPRoutePlanAPI.Route mRoute;
	/** Stops reached on the current route (the start counts as the first). */
	private int mPassedStops;
	/** Whether the car has come onto the current route; before that all of it lies ahead. */
	private boolean mReached;
	private final List<CldPluginGuidanceItemParam> mPlugins = new ArrayList<CldPluginGuidanceItemParam>();

	public HPGuidanceAPI(HPSysEnv sysEnv) {
		mSysEnv = sysEnv;
	}

	/** Distance along the route of each of its corner points. */
	static int[] cumulative(List<HPDefine.HPWPoint> points) {
		int[] along = new int[points.size()];
		for (int i = 1; i < along.length; i++) {
			HPDefine.HPWPoint a = points.get(i - 1);
			HPDefine.HPWPoint b = points.get(i);
			along[i] = along[i - 1] + HPMathAPI.distance(a.x, a.y, b.x, b.y);
		}
		return along;
	}

	/** The turn at corner i, in degrees: positive to the right. */
	private static int turnAngle(List<HPDefine.HPWPoint> pts, int i) {
		if (i <= 0 || i + 1 >= pts.size()) {
			return 0;
		}
		HPDefine.HPWPoint a = pts.get(i - 1);
		HPDefine.HPWPoint b = pts.get(i);
		HPDefine.HPWPoint c = pts.get(i + 1);
		int in = HPMathAPI.bearing(a.x, a.y, b.x, b.y);
		int out = HPMathAPI.bearing(b.x, b.y, c.x, c.y);
		return ((out - in) % 360 + 540) % 360 - 180;
	}

	private static int guideDirection(int angle) {
		int a = Math.abs(angle);
		if (a < 20) {
			return 7;
		}
		if (a >= 170) {
			return 2;
		}
		if (a >= 135) {
			return angle > 0 ? 4 : 5;
		}
		return angle > 0 ? 3 : 1;
	}

	private static short rdIcon(int angle) {
		int a = Math.abs(angle);
		if (a < 20) {
			return 3;
		}
		if (a >= 170) {
			return 7;
		}
		if (a >= 135) {
			return (short) (angle > 0 ? 6 : 8);
		}
		if (a >= 60) {
			return (short) (angle > 0 ? 5 : 8);
		}
		return (short) (angle > 0 ? 4 : 9);
	}

	/** Where the car is along the route, in metres from its start. */
	private static int progress(HPRoutePlanAPI.Route r, int[] along, HPDefine.HPWPoint car) {
		double best = Double.MAX_VALUE;
		int result = 0;
		for (int i = 0; i + 1 < r.points.size(); i++) {
			double[] p = HPRoutePlanAPI.projectSq(r.points.get(i), r.points.get(i + 1), car.x, car.y);
			if (p[1] < best) {
				best = p[1];
				result = along[i] + (int) Math.round(p[0] * (along[i + 1] - along[i]));
			}
		}
		return result;
	}

	/** Works the guidance out for the current car position; tells the listener of stops reached. */
	private synchronized HPGDInfo refresh() {
		HPRoutePlanAPI.Route r = mSysEnv.getRoutePlanAPI().selectedRoute();
		if (r != mRoute) {
			mRoute = r;
			mPassedStops = 1;
			mReached = false;
		}
		HPGDInfo info = new HPGDInfo();
		List<CameraAhead> cameras = camerasAhead();
		if (!cameras.isEmpty()) {
			fillPinEx(cameras.get(0), info.pinEx);
		}
		if (r == null || r.points.size() < 2) {
			mInfo = info;
			return info;
		}
		int[] along = cumulative(r.points);
		HPDefine.HPWPoint car = new HPDefine.HPWPoint();
		mSysEnv.getMapView().getCenter(0, car);
		// A car away from the route (before the emulator or a fix puts it there) reaches no stop.
		boolean onRoute = HPRoutePlanAPI.distanceAlong(r.points, car.x, car.y, ARRIVE_DISTANCE) >= 0;
		mReached |= onRoute;
		int at = mReached ? progress(r, along, car) : 0;
		int total = along[along.length - 1];
		info.lTotalDistance = r.length;
		info.lTotalTime = r.time;
		info.lRemDistance = Math.max(total - at, 0);
		info.lRemTime = total > 0 ? (int) ((long) r.time * info.lRemDistance / total) : 0;

		List<String> names = mSysEnv.getRoutePlanAPI().getStopNames();
		List<Integer> arrived = new ArrayList<Integer>();
		while (onRoute && mPassedStops < r.stops.size() && along[r.stops.get(mPassedStops)] - at <= ARRIVE_DISTANCE) {
			arrived.add(mPassedStops++);
		}

		int pins = 0;
		for (int i = 1; i < r.points.size() && pins < MAX_PINS; i++) {
			if (along[i] - at <= ARRIVE_DISTANCE) {
				continue;
			}
			HPGDPinInfo pin = info.jv.getPinInfo(pins++);
			int stop = r.stops.indexOf(i);
			pin.point.x = r.points.get(i).x;
			pin.point.y = r.points.get(i).y;
			pin.lRemLength = along[i] - at;
			pin.lTotalLength = along[i];
			pin.eSPGPType = (short) (stop == r.stops.size() - 1 ? 1 : stop > 0 ? 2 : 0);
			pin.uiName1 = stop > 0 && stop < names.size() ? names.get(stop) : null;
			pin.eDirection = stop == r.stops.size() - 1 ? 0 : guideDirection(turnAngle(r.points, i));
		}
		info.jv.ucNumber = (byte) pins;
		info.jv.eDirection = pins > 0 ? info.jv.getPinInfo(0).eDirection : 0;
		mInfo = info;

		for (int stop : arrived) {
			notifyArrival(stop, stop == r.stops.size() - 1);
		}
		return info;
	}

	private void notifyArrival(int stop, boolean destination) {
		if (mListener == null || mListener.mOnNotify == null) {
			return;
		}
		HPGDNTFParamsArrival params = new HPGDNTFParamsArrival();
		params.passedOrder = stop;
		mListener.mOnNotify.onNotify(destination ? 1 : 0, params);
	}

	/** Number of stops reached on the current route, the start included. */
	int getPassedStops() {
		refresh();
		return mPassedStops;
	}

	public HPGDInfo getInfo(boolean synchronize) {
		return refresh();
	}

	public int getRemDistanceAndTime(int naviStatus, int condition, HPDefine.HPLongResult distance,
			HPDefine.HPLongResult time) {
		HPGDInfo info = refresh();
		distance.setData(info.lRemDistance);
		time.setData(info.lRemTime);
		return mRoute != null ? 0 : -1;
	}

	public int getTotalDistanceAndTime(int condition, HPDefine.HPLongResult distance, HPDefine.HPLongResult time) {
		return mSysEnv.getRoutePlanAPI().getLengthAndTime(condition, distance, time) ? 0 : -1;
	}

	/** The straight route has no highway stretch. */
	public int getHighWayTotalDistanceAndTime(HPDefine.HPLongResult distance, HPDefine.HPLongResult time) {
		distance.setData(0);
		time.setData(0);
		return 0;
	}

	public int getPinItem(int index, HPGDPinInfo pin) {
		HPGDInfo info = mInfo;
		if (index < 0 || index >= info.jv.ucNumber) {
			return -1;
		}
		HPStructs.copy(info.jv.getPinInfo(index), pin);
		return 0;
	}

	/** Service areas farther ahead; the straight route has none. */
	public int getFartherSAPins(HPGDPinInfo[] pins, HPDefine.HPLongResult count) {
		count.setData(0);
		return 0;
	}

	public int getRDCount() {
		HPRoutePlanAPI.Route r = mSysEnv.getRoutePlanAPI().selectedRoute();
		return r != null ? r.points.size() : 0;
	}

	/** Item i is the route's point i, its length the distance from the start; the last is the destination. */
	public int getRDItem(int index, HPGDRDInfo item) {
		HPRoutePlanAPI.Route r = mSysEnv.getRoutePlanAPI().selectedRoute();
		if (r == null || index < 0 || index >= r.points.size()) {
			return -1;
		}
		HPDefine.HPWPoint a = r.points.get(index);
		item.point.x = a.x;
		item.point.y = a.y;
		item.lLength = cumulative(r.points)[index];
		// A pass point is a via (icon 1) named by itself; the first item is named by the start, the
		// others by the stop they lead to, the last by the destination.
		int stop = r.stops.indexOf(index);
		boolean via = stop > 0 && stop < r.stops.size() - 1;
		item.eIconType = index == 0 ? 2 : via ? 1 : rdIcon(turnAngle(r.points, index));
		stop = index == 0 || via ? stop : r.stops.indexOf(Math.min(index + 1, r.points.size() - 1));
		List<String> names = mSysEnv.getRoutePlanAPI().getStopNames();
		item.uiName = stop >= 0 && stop < names.size() ? names.get(stop) : null;
		item.blPassed = r == mRoute && index + 1 < r.stops.get(Math.min(mPassedStops, r.stops.size() - 1));
		return 0;
	}

	public int getRDItemFittedPoint(int index, HPDefine.HPWPoint point) {
		HPGDRDInfo item = new HPGDRDInfo();
		if (getRDItem(index, item) != 0) {
			return -1;
		}
		point.x = item.point.x;
		point.y = item.point.y;
		return 0;
	}

	/** There is no road network, so the items have no road ids. */
	public int getRDUIDs(int index, HPRoutePlanAPI.HPRoadUID[] uids, HPDefine.HPLongResult count) {
		count.setData(0);
		return -1;
	}

	public int setAvoidedRoadByRDItem(int index) {
		return -1;
	}

	public int setGuidanceListener(HPGuidanceListener listener) {
		mListener = listener;
		return 0;
	}

	public int getVoiceSettings(HPGDVoiceSettings settings) {
		HPStructs.copy(mVoiceSettings, settings);
		return 0;
	}

	public int setVoiceSettings(HPGDVoiceSettings settings) {
		HPStructs.copy(settings, mVoiceSettings);
		return 0;
	}

	public int setJVStatus(HPGDJVStatus status) {
		HPStructs.copy(status, mJVStatus);
		return 0;
	}

	public int setParams(int type, HPDefine.HPLongResult value) {
		return 0;
	}

	public int hwOutputDest(short output) {
		return 0;
	}

	public int initSpeedLimit(String path) {
		return 0;
	}

	/** There are no junction pictures, lanes, cameras or traffic lights without map data. */
	public int getCurrentJVID(HPDefine.HPLongResult id, HPDefine.HPLongResult index, HPDefine.HPLongResult distance) {
		return -1;
	}

	public int getJVImageData(byte[] buffer, HPDefine.HPLongResult size, int bufferSize, HPDefine.HPLongResult day,
			HPDefine.HPLongResult type, HPDefine.HPLongResult width, HPDefine.HPLongResult height) {
		return -1;
	}

	public int getJVImageDataEx(int[] buffer, int viewType, HPDefine.HPLongResult width, int w, int h) {
		return -1;
	}

	public int getRoamingLaneInfo(byte[] buffer, HPDefine.HPLongResult size) {
		return -1;
	}

	private static synchronized List<Camera> cameras() {
		if (sCameras != null) {
			return sCameras;
		}
		List<Camera> list = new ArrayList<Camera>();
		InputStream in = HPGuidanceAPI.class.getResourceAsStream("camera_data.csv");
		if (in != null) {
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = r.readLine()) != null) {
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split(",");
					Camera c = new Camera();
					c.type = Integer.parseInt(f[0]);
					c.speedLimit = Integer.parseInt(f[1]);
					c.x = Integer.parseInt(f[2]);
					c.y = Integer.parseInt(f[3]);
					c.direction = Integer.parseInt(f[4]);
					c.road = f.length > 5 ? f[5] : null;
					list.add(c);
				}
				r.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		sCameras = list;
		return list;
	}

	private static int headingDiff(int a, int b) {
		int d = Math.abs(a - b) % 360;
		return d > 180 ? 360 - d : d;
	}

	private static boolean watches(Camera c, int heading) {
		return c.direction < 0 || headingDiff(c.direction, heading) <= CAMERA_HEADING;
	}

	/**
	 * The cameras within CAMERA_RANGE ahead of the car, nearest first: along the selected route
	 * while the car is on it, else along the heading of the last valid GPS fix.
	 */
	private List<CameraAhead> camerasAhead() {
		List<CameraAhead> ahead = new ArrayList<CameraAhead>();
		HPDefine.HPWPoint car = new HPDefine.HPWPoint();
		mSysEnv.getMapView().getCenter(0, car);
		HPRoutePlanAPI.Route r = mSysEnv.getRoutePlanAPI().selectedRoute();
		if (r != null && r.points.size() >= 2
				&& HPRoutePlanAPI.distanceAlong(r.points, car.x, car.y, CAMERA_ROAD_WIDTH) >= 0) {
			int[] along = cumulative(r.points);
			int at = progress(r, along, car);
			for (Camera c : cameras()) {
				int a = HPRoutePlanAPI.distanceAlong(r.points, c.x, c.y, CAMERA_ROAD_WIDTH);
				if (a > at && a - at <= CAMERA_RANGE && watches(c, routeHeading(r.points, along, a))) {
					add(ahead, c, a - at);
				}
			}
		} else {
			HPDefine.HPIntResult valid = new HPDefine.HPIntResult();
			HPLocAPI.HPLocGpsMsgParams gps = new HPLocAPI.HPLocGpsMsgParams();
			mSysEnv.getLocAPI().getLastInfo(new HPDefine.HPIntResult(), valid, null, null, gps, null);
			if (valid.getData() != 1) {
				return ahead;
			}
			int heading = gps.getLocator().GPSCourse;
			for (Camera c : cameras()) {
				double d = HPMathAPI.metres(car.x, car.y, c.x, c.y);
				double angle = Math.toRadians(HPMathAPI.bearing(car.x, car.y, c.x, c.y) - heading);
				double forward = d * Math.cos(angle);
				if (forward > 0 && forward <= CAMERA_RANGE && Math.abs(d * Math.sin(angle)) <= CAMERA_ROAD_WIDTH
						&& watches(c, heading)) {
					add(ahead, c, (int) Math.round(forward));
				}
			}
		}
		Collections.sort(ahead, new Comparator<CameraAhead>() {
			@Override
			public int compare(CameraAhead a, CameraAhead b) {
				return a.distance - b.distance;
			}
		});
		return ahead;
	}

	private static void add(List<CameraAhead> ahead, Camera c, int distance) {
		CameraAhead a = new CameraAhead();
		a.camera = c;
		a.distance = distance;
		ahead.add(a);
	}

	/** The heading of the route where it is that far along. */
	private static int routeHeading(List<HPDefine.HPWPoint> pts, int[] along, int at) {
		for (int i = 0; i + 1 < pts.size(); i++) {
			if (at <= along[i + 1]) {
				return HPMathAPI.bearing(pts.get(i).x, pts.get(i).y, pts.get(i + 1).x, pts.get(i + 1).y);
			}
		}
		return 0;
	}

	/** A camera as guidance reports it: type 1, the camera's type code, limit and distances. */
	private static void fillPinEx(CameraAhead a, HPGDPinExInfo info) {
		info.eType = 1;
		info.eStatus = 1;
		info.lCode = a.camera.type;
		info.lSpeedLimit = a.camera.speedLimit;
		info.lRemLength = a.distance;
		info.lTotalLength = CAMERA_RANGE;
	}

	public int getPinExInfoCount() {
		return camerasAhead().size();
	}

	public int getPinExInfoByIndex(int index, HPGDPinExInfo info) {
		List<CameraAhead> ahead = camerasAhead();
		if (index < 0 || index >= ahead.size()) {
			return -1;
		}
		fillPinEx(ahead.get(index), info);
		return 0;
	}

	/** The camera's point (a camera has no separate start and end). */
	public int getPinExPointByIndex(int index, int type, HPDefine.HPWPoint point) {
		List<CameraAhead> ahead = camerasAhead();
		if (index < 0 || index >= ahead.size()) {
			return -1;
		}
		point.x = ahead.get(index).camera.x;
		point.y = ahead.get(index).camera.y;
		return 0;
	}

	public int getPinExDetailByIndex(int index, HPGDPinEXInfoDetail detail) {
		List<CameraAhead> ahead = camerasAhead();
		if (index < 0 || index >= ahead.size()) {
			return -1;
		}
		Camera c = ahead.get(index).camera;
		HPOSALDefine.NaviCamera camera = new HPOSALDefine.NaviCamera();
		camera.TypeCode = c.type;
		camera.SpeedLimit = c.speedLimit;
		camera.X = c.x;
		camera.Y = c.y;
		camera.Direction = c.direction;
		camera.Distance = ahead.get(index).distance;
		camera.RoadName = c.road;
		detail.camera = camera;
		return 0;
	}

	public int getTollRoadTotal() {
		return 0;
	}

	public int getTrafficLightCount() {
		return 0;
	}

	/** Keeps the application's plug-in guidance and returns its id. */
	public int AddPluginGuidanceItem(CldPluginGuidanceItemParam item) {
		mPlugins.add(item);
		return mPlugins.size();
	}

	public int delPluginGuidanceItem(int id) {
		if (id < 1 || id > mPlugins.size() || mPlugins.get(id - 1) == null) {
			return -1;
		}
		mPlugins.set(id - 1, null);
		return 0;
	}

	/** Plug-in points being spoken about; the stand-in speaks none. */
	public int getPluginGuidancePlayingGdInfo(int id, CldPluginGuidanceGdInfo[] infos, HPDefine.HPIntResult count) {
		count.setData(0);
		return -1;
	}
}
