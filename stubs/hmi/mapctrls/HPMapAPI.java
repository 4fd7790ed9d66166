// Stands in for the native navigation engine's Java binding (HPMapAPI, the map view): keeps the
// map's centre, scale, rotation, modes and settings and returns them; it draws nothing, but a tap
// hits the label of a POI of the data where it would be drawn.
package hmi.mapctrls;

import android.graphics.Bitmap;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPStructs;

import java.util.HashMap;
import java.util.Map;

public class HPMapAPI {

	public static class HPMapBeforeInit {
		public int uiHDPI;
		public int uiVDPI;
		public float fScaling;
		public int lJuncViewScale;
		public Object lpNotDisMapLabelPoi;
		public int iMaxOfNotDisMapLabelPoi;
		public int sugArrowSpaceDis;
		public int slaveSugArrowSpaceDis;
		public int ucNormalTextSizeOffsetIn3D;
		public int ucFarTextSizeOffsetIn3D;
		public int b2DisplayPOIPicSize;
		public int eDisplayMetroPolygon;
		public boolean blUnselectedRouteTmc;
		public int eMapBGMode;
		public int eLabelingType;
		public boolean notUseTruckRender;
		public int fontDPI;
		public boolean parkingLot;
		public boolean keepValidPosForSugRoute;
		public int scopeScale;
		public boolean complexModel;
		public byte textZoomPoints;

		public void setHDPI(int v) {
			uiHDPI = v;
		}

		public void setVDPI(int v) {
			uiVDPI = v;
		}

		public void setScaling(float v) {
			fScaling = v;
		}

		public void setJuncViewScale(int v) {
			lJuncViewScale = v;
		}

		public void setNotDisMapLabelPoi(Object v) {
			lpNotDisMapLabelPoi = v;
		}

		public void setMaxOfNotDisMapLabelPoi(int v) {
			iMaxOfNotDisMapLabelPoi = v;
		}

		public void setSugArrowSpaceDis(int v) {
			sugArrowSpaceDis = v;
		}

		public void setSlaveSugArrowSpaceDis(int v) {
			slaveSugArrowSpaceDis = v;
		}

		public void setNormalTextSizeOffsetIn3D(int v) {
			ucNormalTextSizeOffsetIn3D = v;
		}

		public void setFarTextSizeOffsetIn3D(int v) {
			ucFarTextSizeOffsetIn3D = v;
		}

		public void setDisplayPOIPicSize(int v) {
			b2DisplayPOIPicSize = v;
		}

		public void setDisplayMetroPolygon(boolean v) {
			eDisplayMetroPolygon = v ? 1 : 0;
		}

		public void setMapBGMode(int v) {
			eMapBGMode = v;
		}

		public void setLabelingType(int v) {
			eLabelingType = v;
		}
	}

	public static class HPMapCarIconInfo {
		public int iCarDir;
		public boolean blCar;
		public HPDefine.HPWPoint carPoint = new HPDefine.HPWPoint();
		public HPDefine.HPWPoint browserPoint = new HPDefine.HPWPoint();

		public boolean isCar() {
			return blCar;
		}

		public int getCarDir() {
			return iCarDir;
		}

		public HPDefine.HPWPoint getCarPoint() {
			return carPoint;
		}

		public HPDefine.HPWPoint getBrowserPoint() {
			return browserPoint;
		}
	}

	public static class HPMapCarLineInfo {
		public HPDefine.HPWPoint startPoint = new HPDefine.HPWPoint();
		public HPDefine.HPWPoint endPoint = new HPDefine.HPWPoint();
		public int distance;

		public HPDefine.HPWPoint getStartPoint() {
			return startPoint;
		}

		public HPDefine.HPWPoint getEndPoint() {
			return endPoint;
		}

		public int getDistance() {
			return distance;
		}
	}

	/** The state the map view hands to the before-update listener. */
	public static class HPMapCurrentSettings {
		public boolean blDisplayJV;
		public int lScaleValue;
		public int eGDJVType;
		public int eViewMode;
		public int eCursorMode;
		public boolean blWholeRoute;
		public int iScaleIndex;

		public int getViewMode() {
			return eViewMode;
		}

		public int getCursorMode() {
			return eCursorMode;
		}

		public int getGDJVType() {
			return eGDJVType;
		}

		public boolean isDisplayJV() {
			return blDisplayJV;
		}

		public boolean isWholeRoute() {
			return blWholeRoute;
		}

		public int getScaleIndex() {
			return iScaleIndex;
		}
	}

	public static class HPMapDisCtrl {
		public int[] lpMapScaleTable;
		public int[] lpMapScaleTableBirdview;
		public int ucNumOfSacleTable;
		public int ucNumOfSacleTableBirdView;
		public boolean blDisableARoad;
		public boolean blUse2DRender;
		public boolean blNewLookDownAngle;
		public boolean blDepthBuffer;
		public boolean blDynamicRoadName;
		public boolean blDrawOneWayRoadArrow;
		public float[] pfZLevelHeight;
		public int ucMaxRoadNameLenIn3D;
		public int ucShadowAlpha;
		public int lTilePngMinScaleValue;
		public int eIconScalesSwitch;
		public float fIconWidthScales;
		public float fIconHeightScales;
		public int eDisplayMetroMode;
		public int floorHeightCM;
		public int lBuildingMaxScaleValue;
		public int eAddrBDisMode;
		public int eDisplayPinIcon;
		public int ucExPoiRectPoints;

		public int[] getMapScaleTable() {
			return lpMapScaleTable;
		}

		public void setMapScaleTableBirdview(int[] v) {
			lpMapScaleTableBirdview = v;
		}

		public void setNumOfSacleTableBirdView(int v) {
			ucNumOfSacleTableBirdView = v;
		}

		public void setTilePngMinScaleValue(int v) {
			lTilePngMinScaleValue = v;
		}

		public void setDisableARoad(boolean v) {
			blDisableARoad = v;
		}

		public void setUse2DRender(boolean v) {
			blUse2DRender = v;
		}

		public void setNewLookDownAngle(boolean v) {
			blNewLookDownAngle = v;
		}

		public void setLevelHeight(float[] v) {
			pfZLevelHeight = v;
		}

		public void setMaxRoadNameLenIn3D(int v) {
			ucMaxRoadNameLenIn3D = v;
		}

		public void setShadowAlpha(int v) {
			ucShadowAlpha = v;
		}

		public void seteIconScalesSwitch(int v) {
			eIconScalesSwitch = v;
		}

		public void setfIconWidthScales(float v) {
			fIconWidthScales = v;
		}

		public void setfIconHeightScales(float v) {
			fIconHeightScales = v;
		}

		public void setDrawOneWayRoadArrow(boolean v) {
			blDrawOneWayRoadArrow = v;
		}

		public void setAddrBDisMode(int v) {
			eAddrBDisMode = v;
		}

		public void seteDisplayPinIcon(int v) {
			eDisplayPinIcon = v;
		}

		public boolean isDynamicRoadName() {
			return blDynamicRoadName;
		}

		public void setDynamicRoadName(boolean v) {
			blDynamicRoadName = v;
		}

		public void setExPoiRectPoints(int v) {
			ucExPoiRectPoints = v;
		}
	}

	public static class HPMapScreenSettings {
		public int lSkyHeight;
		public int iLookDownAngle;
		public int iFieldOfView;
		public HPDefine.HPLRect master = new HPDefine.HPLRect();
		public HPDefine.HPLRect slave = new HPDefine.HPLRect();
		public HPDefine.HPPoint msCenter = new HPDefine.HPPoint();
		public HPDefine.HPPoint seCenter = new HPDefine.HPPoint();

		public HPDefine.HPPoint getMsCenter() {
			return msCenter;
		}

		public HPDefine.HPPoint getSeCenter() {
			return seCenter;
		}

		public HPDefine.HPLRect getMaster() {
			return master;
		}

		public HPDefine.HPLRect getSlave() {
			return slave;
		}

		public void setFieldOfView(int v) {
			iFieldOfView = v;
		}

		public void setSkyHeight(int v) {
			lSkyHeight = v;
		}

		public int getSkyHeight() {
			return lSkyHeight;
		}

		public void setLookDownAngle(int v) {
			iLookDownAngle = v;
		}
	}

	public static class HPMapSlaveSettings {
	}

	public static class HPMapSysSettings {
		public int b5HWScaleIndex;
		public boolean blHighWayScale;
		public boolean blFullScreenJV;
		public boolean blResetCenter;
		public boolean blZoomNormalJV;
		public boolean blSyncScale;
		public String uiDefaultName;
		public HPDefine.HPWPoint defaultPos = new HPDefine.HPWPoint();

		public void setHWScaleIndex(int v) {
			b5HWScaleIndex = v;
		}

		public void setHighWayScale(boolean v) {
			blHighWayScale = v;
		}

		public void setFullScreenJV(boolean v) {
			blFullScreenJV = v;
		}

		public void setResetCenter(boolean v) {
			blResetCenter = v;
		}

		public void setZoomNormalJV(boolean v) {
			blZoomNormalJV = v;
		}

		public void setSyncScale(boolean v) {
			blSyncScale = v;
		}

		public HPDefine.HPWPoint getDefaultPos() {
			return defaultPos;
		}

		public void setDefaultName(String v) {
			uiDefaultName = v;
		}
	}

	/** Names of the place at the map centre. */
	public static class HPMapTips {
		public String uiRoad;
		public String uiCity;
		public String uiDistrict;

		public String getRoad() {
			return uiRoad;
		}

		public String getCity() {
			return uiCity;
		}

		public String getDistrict() {
			return uiDistrict;
		}
	}

	public static class HPMapUserSettings {
		public int b9Direction;
		public int eDisplayRouteMode;
		public short eRenderMode;
		public int eJVASMode;
		public int eCursorMode;
		public int eViewMode;
		public int b5StartHourOfDay;
		public int b6StartMinuteOfDay;
		public int b5EndHourOfDay;
		public int b6EndMinuteOfDay;
		public boolean blDisplayJV;
		public int b5ScaleIndex;
		public int b5ScaleIndexOf3D;
		public boolean blDynamicRoadName;
		public HPDefine.HPWPoint wpCurrentCenter = new HPDefine.HPWPoint();

		public int getDirection() {
			return b9Direction;
		}

		public void setDirection(int v) {
			b9Direction = v;
		}

		public int getRenderMode() {
			return eRenderMode;
		}

		public void setRenderMode(int v) {
			eRenderMode = (short) v;
		}

		public HPDefine.HPWPoint getWpCurrentCenter() {
			return wpCurrentCenter;
		}

		public boolean isDynamicRoadName() {
			return blDynamicRoadName;
		}

		public void setDynamicRoadName(boolean v) {
			blDynamicRoadName = v;
		}

		public void setCursorMode(int v) {
			eCursorMode = v;
		}

		public void setViewMode(int v) {
			eViewMode = v;
		}

		public void setJVMode(int v) {
			eJVASMode = v;
		}

		public void setDisplayJV(boolean v) {
			blDisplayJV = v;
		}

		public void setScaleIndex(int v) {
			b5ScaleIndex = v;
		}

		public void setScaleIndexOf3D(int v) {
			b5ScaleIndexOf3D = v;
		}

		public void setStartHourOfDay(int v) {
			b5StartHourOfDay = v;
		}

		public void setStartMinuteOfDay(int v) {
			b6StartMinuteOfDay = v;
		}

		public void setEndHourOfDay(int v) {
			b5EndHourOfDay = v;
		}

		public void setEndMinuteOfDay(int v) {
			b6EndMinuteOfDay = v;
		}
	}

	/** A POI label of the map under a screen point. */
	public static class HPMdPoiLabel {
		public int lPoiID;
		public int ulTypeCode;
		public String wstrName;
		public HPDefine.HPWPoint point = new HPDefine.HPWPoint();

		public String getName() {
			return wstrName;
		}

		public HPDefine.HPWPoint getPoint() {
			return point;
		}

		public void setPoint(HPDefine.HPWPoint v) {
			point = v;
		}
	}

	public static class HPMinWindowSettings {
		public boolean blVisible;
		public boolean blRectangle;
		public HPDefine.HPLRect rtMinMap = new HPDefine.HPLRect();
		public HPDefine.HPLRect rtBackground = new HPDefine.HPLRect();
		public HPMinWindowDisCtrl disCtrl2 = new HPMinWindowDisCtrl();
	}

	public static class HPMinWindowDisCtrl {
		public short scx;
		public short scy;
	}

	/** Scale values (metres per scale bar) of the 17 scale indexes. */
	private static final int[] SCALE_TABLE = { 10, 25, 50, 100, 200, 500, 1000, 2000, 3000, 5000, 10000,
			20000, 50000, 100000, 200000, 500000, 1000000 };
	/** Pixels of the scale bar. */
	private static final int SCALE_BAR_PIXELS = 100;
	/** A tap this close (pixels) to a POI's place hits its label. */
	private static final int LABEL_PIXELS = 15;
	/** World units per metre (world units are degrees times 3,600,000). */
	private static final double UNITS_PER_METRE = 3600000.0 / 111320.0;

	private static boolean sContainMapView;
	private static boolean sMapExist;

	private final HPDefine.HPWPoint mCarCenter = new HPDefine.HPWPoint();
	private final HPDefine.HPWPoint mBrowseCenter = new HPDefine.HPWPoint();
	private int mScaleValue = SCALE_TABLE[2];
	private int mRotationAngle;
	private int mViewMode;
	private int mCursorMode;
	private int mDriveMode;
	private boolean mDisplayJV;
	private boolean mNeedToUpdate = true;
	private int mScreenWidth;
	private int mScreenHeight;
	private final HPMapSysSettings mSysSettings = new HPMapSysSettings();
	private final HPMapBeforeInit mBeforeInit = new HPMapBeforeInit();
	private final HPMapUserSettings mUserSettings = new HPMapUserSettings();
	private final HPMapDisCtrl mDisCtrl = new HPMapDisCtrl();
	private final HPMapScreenSettings mScreenSettings = new HPMapScreenSettings();
	private final Map<Integer, Object> mParams = new HashMap<Integer, Object>();
	private final Map<Integer, Boolean> mDisPoiTypes = new HashMap<Integer, Boolean>();
	private int[] mDisPoiTypeList = new int[0];

	public HPMapAPI() {
		mDisCtrl.lpMapScaleTable = SCALE_TABLE.clone();
		mDisCtrl.ucNumOfSacleTable = SCALE_TABLE.length;
	}

	public static boolean isContainMapView() {
		return sContainMapView;
	}

	public static void setContainMapView(boolean contain) {
		sContainMapView = contain;
	}

	public static void setMapExist(boolean exist) {
		sMapExist = exist;
	}

	/** Sets the size of the map window, in pixels. */
	public void setScreenSize(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
		mScreenSettings.master.left = 0;
		mScreenSettings.master.top = 0;
		mScreenSettings.master.right = width - 1;
		mScreenSettings.master.bottom = height - 1;
		mScreenSettings.msCenter.setXY((width - 1) / 2, (height - 1) / 2);
	}

	public int getSysSettings(HPMapSysSettings sysSettings, HPMapBeforeInit beforeInit) {
		HPStructs.copy(mSysSettings, sysSettings);
		HPStructs.copy(mBeforeInit, beforeInit);
		return 0;
	}

	public int setSysSettings(HPMapSysSettings sysSettings, HPMapBeforeInit beforeInit) {
		HPStructs.copy(sysSettings, mSysSettings);
		HPStructs.copy(beforeInit, mBeforeInit);
		if (sysSettings != null && mCarCenter.x == 0 && mCarCenter.y == 0) {
			mCarCenter.x = sysSettings.defaultPos.x;
			mCarCenter.y = sysSettings.defaultPos.y;
			mBrowseCenter.x = mCarCenter.x;
			mBrowseCenter.y = mCarCenter.y;
		}
		return 0;
	}

	public int getUserSettings(HPMapUserSettings userSettings) {
		mUserSettings.eViewMode = mViewMode;
		mUserSettings.eCursorMode = mCursorMode;
		mUserSettings.blDisplayJV = mDisplayJV;
		mUserSettings.b5ScaleIndex = getScaleIndex();
		mUserSettings.b9Direction = mRotationAngle;
		mUserSettings.wpCurrentCenter.x = getDisplayCenter().x;
		mUserSettings.wpCurrentCenter.y = getDisplayCenter().y;
		HPStructs.copy(mUserSettings, userSettings);
		return 0;
	}

	public int setUserSettings(HPMapUserSettings userSettings) {
		HPStructs.copy(userSettings, mUserSettings);
		mViewMode = userSettings.eViewMode;
		mCursorMode = userSettings.eCursorMode;
		mDisplayJV = userSettings.blDisplayJV;
		mRotationAngle = userSettings.b9Direction;
		setScaleIndex(userSettings.b5ScaleIndex);
		if (userSettings.wpCurrentCenter.x != 0 || userSettings.wpCurrentCenter.y != 0) {
			setCenter(2, userSettings.wpCurrentCenter);
		}
		return 0;
	}

	public int getDisCtrl(HPMapDisCtrl disCtrl) {
		HPStructs.copy(mDisCtrl, disCtrl);
		return 0;
	}

	public int setDisCtrl(HPMapDisCtrl disCtrl) {
		HPStructs.copy(disCtrl, mDisCtrl);
		return 0;
	}

	/** Keeps the parameter block of the given kind; getParams copies the kept one out. */
	public int getParams(int type, Object params) {
		Object kept = mParams.get(type);
		if (kept != null && kept != params) {
			HPStructs.copy(kept, params);
		}
		return 0;
	}

	public int setParams(int type, Object params) {
		mParams.put(type, params);
		return 0;
	}

	public int getScreenSettingsPtr(HPMapScreenSettings screenSettings) {
		HPStructs.copy(mScreenSettings, screenSettings);
		return 0;
	}

	public int getMSCenter(HPDefine.HPPoint point) {
		point.x = mScreenSettings.msCenter.x;
		point.y = mScreenSettings.msCenter.y;
		return 0;
	}

	/** The centre: 0 the car (main) view point, 1 the browsed cursor point, 2 the one on show. */
	public int getCenter(int type, HPDefine.HPWPoint point) {
		HPDefine.HPWPoint c = type == 0 ? mCarCenter : type == 1 ? mBrowseCenter : getDisplayCenter();
		point.x = c.x;
		point.y = c.y;
		return 0;
	}

	public int setCenter(int type, HPDefine.HPWPoint point) {
		if (point == null) {
			return -1;
		}
		HPDefine.HPWPoint c = type == 0 ? mCarCenter : type == 1 ? mBrowseCenter : getDisplayCenter();
		c.x = point.x;
		c.y = point.y;
		mNeedToUpdate = true;
		return 0;
	}

	public int SetCenterFast(int type, HPDefine.HPWPoint point) {
		return setCenter(type, point);
	}

	/**
	 * Screen point of a route symbol: posType 0 the start, 1 the destination, 2 the pass point of
	 * that index.
	 */
	public int getRouteSymbol(boolean master, int posType, int index, HPDefine.HPPoint point) {
		hmi.packages.HPRoutePlanAPI rp = hmi.packages.HPAppEnv.getSysEnv().getRoutePlanAPI();
		hmi.packages.HPRoutePlanAPI.HPRPPosition pos = new hmi.packages.HPRoutePlanAPI.HPRPPosition();
		int ret = posType == 0 ? rp.getStarted(pos) : posType == 1 ? rp.getDestination(pos) : rp.getPassed(index, pos);
		if (ret != 0 || rp.getNumOfRoutes() == 0) {
			return -1;
		}
		return worldToWin(pos.point, point);
	}

	public int innerSetCenter(int cursorMode, HPDefine.HPWPoint point) {
		mCursorMode = cursorMode;
		return setCenter(2, point);
	}

	public int innerMoveTo(HPDefine.HPPoint point) {
		HPDefine.HPWPoint w = new HPDefine.HPWPoint();
		winToWorld(point, w);
		mCursorMode = 1;
		return setCenter(1, w);
	}

	public int setCenterByKCode(int type, String kCode) {
		HPDefine.HPWPoint p = HPCommonAPI.decodeKCode(kCode);
		if (p == null) {
			return -1;
		}
		return setCenter(type, p);
	}

	public int getKCodeCenter(int type, HPDefine.HPStringResult kCode, int maxLength) {
		HPDefine.HPWPoint p = new HPDefine.HPWPoint();
		getCenter(type, p);
		kCode.setArrayList(HPCommonAPI.encodeKCode(p));
		return 0;
	}

	HPDefine.HPWPoint getDisplayCenter() {
		return mCursorMode == 1 ? mBrowseCenter : mCarCenter;
	}

	public int getCursorMode() {
		return mCursorMode;
	}

	public int setCursorMode(int cursorMode) {
		if (cursorMode == 1 && mCursorMode != 1) {
			mBrowseCenter.x = mCarCenter.x;
			mBrowseCenter.y = mCarCenter.y;
		}
		mCursorMode = cursorMode;
		mNeedToUpdate = true;
		return 0;
	}

	public int getViewMode() {
		return mViewMode;
	}

	public int setViewMode(int viewMode) {
		mViewMode = viewMode;
		mNeedToUpdate = true;
		return 0;
	}

	public int getDriveMode() {
		return mDriveMode;
	}

	/** A junction view shows when it is switched on and guidance has a junction picture at hand. */
	public boolean isDisplayJV() {
		HPDefine.HPLongResult id = new HPDefine.HPLongResult();
		return mDisplayJV && hmi.packages.HPAppEnv.getSysEnv().getGuidanceAPI().getCurrentJVID(id, id, id) == 0;
	}

	public int setDisplayJV(boolean display) {
		mDisplayJV = display;
		return 0;
	}

	public int getRotationAngle() {
		return mRotationAngle;
	}

	public int innerRotate(int angle) {
		mRotationAngle = ((mRotationAngle + angle) % 360 + 360) % 360;
		mNeedToUpdate = true;
		return 0;
	}

	public int getMaxScaleIndex() {
		return SCALE_TABLE.length - 1;
	}

	/** Scale value of an index; -1 gives the current one. */
	public int getScaleValue(int index) {
		if (index < 0) {
			return mScaleValue;
		}
		return SCALE_TABLE[Math.min(index, SCALE_TABLE.length - 1)];
	}

	public int getScaleIndex() {
		int index = 0;
		while (index < SCALE_TABLE.length - 1 && SCALE_TABLE[index] < mScaleValue) {
			index++;
		}
		return index;
	}

	public int setScaleIndex(int index) {
		if (index < 0 || index >= SCALE_TABLE.length) {
			return -1;
		}
		mScaleValue = SCALE_TABLE[index];
		mNeedToUpdate = true;
		return 0;
	}

	/** Sets the scale to the table value nearest to the given one. */
	public int fitScaleIndex(int scaleValue) {
		int best = 0;
		for (int i = 1; i < SCALE_TABLE.length; i++) {
			if (Math.abs(SCALE_TABLE[i] - scaleValue) < Math.abs(SCALE_TABLE[best] - scaleValue)) {
				best = i;
			}
		}
		return setScaleIndex(best);
	}

	/** Sets a scale value between the table values. */
	public int steplessScale(int scaleValue) {
		mScaleValue = Math.max(SCALE_TABLE[0], Math.min(scaleValue, SCALE_TABLE[SCALE_TABLE.length - 1]));
		mNeedToUpdate = true;
		return 0;
	}

	/** The largest index in [minIndex, maxIndex] whose view still holds the whole rectangle. */
	public int getScaleIndexByRect(HPDefine.HPLRect rect, int maxIndex, int minIndex) {
		int width = Math.max(mScreenWidth, 1);
		int height = Math.max(mScreenHeight, 1);
		long dx = Math.abs(rect.right - rect.left);
		long dy = Math.abs(rect.bottom - rect.top);
		for (int i = Math.max(minIndex, 0); i <= Math.min(maxIndex, SCALE_TABLE.length - 1); i++) {
			double upp = unitsPerPixel(SCALE_TABLE[i]);
			if (dx <= upp * width && dy <= upp * height) {
				return i;
			}
		}
		return Math.min(maxIndex, SCALE_TABLE.length - 1);
	}

	static double unitsPerPixel(int scaleValue) {
		return scaleValue * UNITS_PER_METRE / SCALE_BAR_PIXELS;
	}

	public int getMapUnitsPerVSNPixel(int vsn, HPDefine.HPLongResult unitsX, HPDefine.HPLongResult unitsY) {
		int upp = (int) Math.max(1, Math.round(unitsPerPixel(mScaleValue)));
		unitsX.setData(upp);
		unitsY.setData(upp);
		return 0;
	}

	/** The world rectangle shown in the map window. */
	public int getWorldClip(HPDefine.HPLRect rect) {
		HPDefine.HPWPoint c = getDisplayCenter();
		double upp = unitsPerPixel(mScaleValue);
		long halfW = (long) (upp * mScreenWidth / 2);
		long halfH = (long) (upp * mScreenHeight / 2);
		rect.left = c.x - halfW;
		rect.right = c.x + halfW;
		rect.top = c.y + halfH;
		rect.bottom = c.y - halfH;
		return 0;
	}

	/** Screen point of a world point, around the screen centre, north up. */
	int worldToWin(HPDefine.HPWPoint world, HPDefine.HPPoint win) {
		HPDefine.HPWPoint c = getDisplayCenter();
		double upp = unitsPerPixel(mScaleValue);
		win.x = (short) Math.round(mScreenSettings.msCenter.x + (world.x - c.x) / upp);
		win.y = (short) Math.round(mScreenSettings.msCenter.y - (world.y - c.y) / upp);
		return 0;
	}

	int winToWorld(HPDefine.HPPoint win, HPDefine.HPWPoint world) {
		HPDefine.HPWPoint c = getDisplayCenter();
		double upp = unitsPerPixel(mScaleValue);
		world.x = c.x + Math.round((win.x - mScreenSettings.msCenter.x) * upp);
		world.y = c.y - Math.round((win.y - mScreenSettings.msCenter.y) * upp);
		return 0;
	}

	/** Map coordinates (GCJ-02, degrees times 3,600,000) from world coordinates; they are the same. */
	public int naviToMap(int x, int y, HPDefine.HPLongResult lon, HPDefine.HPLongResult lat) {
		lon.setData(x);
		lat.setData(y);
		return 0;
	}

	public int mapToNavi(int lon, int lat, HPDefine.HPLongResult x, HPDefine.HPLongResult y) {
		x.setData(lon);
		y.setData(lat);
		return 0;
	}

	public int getCarIconInfo(boolean master, boolean fromLocation, HPMapCarIconInfo info) {
		info.blCar = mCursorMode == 0;
		info.iCarDir = mRotationAngle;
		info.carPoint.x = mCarCenter.x;
		info.carPoint.y = mCarCenter.y;
		info.browserPoint.x = mBrowseCenter.x;
		info.browserPoint.y = mBrowseCenter.y;
		return 0;
	}

	public HPMapCarIconInfo getCarIconInfo(boolean master, boolean fromLocation) {
		HPMapCarIconInfo info = new HPMapCarIconInfo();
		getCarIconInfo(master, fromLocation, info);
		return info;
	}

	/** The line from the car to the browsed point and its length in metres. */
	public int getCarLineInfo(boolean master, HPMapCarLineInfo info) {
		info.startPoint.x = mCarCenter.x;
		info.startPoint.y = mCarCenter.y;
		info.endPoint.x = mBrowseCenter.x;
		info.endPoint.y = mBrowseCenter.y;
		info.distance = hmi.packages.HPMathAPI.distance(mCarCenter.x, mCarCenter.y, mBrowseCenter.x,
				mBrowseCenter.y);
		return 0;
	}

	public HPMapTips getTips(boolean master) {
		return new HPMapTips();
	}

	/** The POI label under a screen point: the data's POI within LABEL_PIXELS of it, if any. */
	public int hittestPoiLabel(HPDefine.HPLPoint point, HPMdPoiLabel label) {
		HPDefine.HPPoint win = new HPDefine.HPPoint();
		win.x = (short) point.x;
		win.y = (short) point.y;
		HPDefine.HPWPoint world = new HPDefine.HPWPoint();
		winToWorld(win, world);
		HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
		int radius = (int) Math.round(unitsPerPixel(mScaleValue) * LABEL_PIXELS / UNITS_PER_METRE);
		int id = HPPOISearchAPI.nearestPoi(world, radius, poi);
		if (id < 0) {
			return -1;
		}
		label.lPoiID = id;
		label.ulTypeCode = poi.TypeCode;
		label.wstrName = poi.Name;
		label.point = new HPDefine.HPWPoint();
		label.point.x = poi.X;
		label.point.y = poi.Y;
		return 0;
	}

	public int getDisPoiTypeCount() {
		return HPPOISearchAPI.getCategoryCount();
	}

	public int getDisPoiTypeItem(int index, HPPOISearchAPI.HPPSTypeInfo typeInfo,
			HPDefine.HPBooleanResult displayed) {
		Boolean shown = mDisPoiTypes.get(index);
		displayed.setData(shown == null || shown);
		return HPPOISearchAPI.getCategory(index, typeInfo);
	}

	public int setDisPoiType(int index, boolean display) {
		mDisPoiTypes.put(index, display);
		return 0;
	}

	public int setDisPoiTypeList(int[] typeList, int count) {
		mDisPoiTypeList = new int[Math.max(count, 0)];
		System.arraycopy(typeList, 0, mDisPoiTypeList, 0, Math.min(count, typeList.length));
		return 0;
	}

	public int getTypeCodeFromDisplayableList(int[] typeList, HPDefine.HPLong count, Object reserved) {
		int n = Math.min(typeList.length, mDisPoiTypeList.length);
		System.arraycopy(mDisPoiTypeList, 0, typeList, 0, n);
		count.setData(n);
		return 0;
	}

	/** The map's API works once the engine has given the view its screen (HPMainEntry.appInit). */
	public boolean getMapApiEnable() {
		return mScreenWidth > 0 && mScreenHeight > 0;
	}

	public int getMaxLookdownAngle(HPMapScreenSettings screenSettings) {
		return 28;
	}

	public int getSkyHeightByLookdownAngle(int scaleValue, int lookDownAngle) {
		return 0;
	}

	public boolean needToUpdate() {
		return mNeedToUpdate;
	}

	/** Renders the map; nothing is drawn, so it only clears the pending update. */
	public int update() {
		mNeedToUpdate = false;
		return 0;
	}

	public int refreshFlagEx(boolean master, boolean slave, long flags) {
		mNeedToUpdate = true;
		return 0;
	}

	public int switchTimeSharing(boolean enable) {
		return 0;
	}

	public int getMapShotFlag() {
		return 0;
	}

	public Bitmap getMapBitmap() {
		return null;
	}

	/** The map draws nothing, so a shot of it is an empty picture of the rectangle's size. */
	public Bitmap getMapScreenShot(HPDefine.HPLRect rect) {
		return Bitmap.createBitmap((int) Math.max(1, rect.right - rect.left + 1),
				(int) Math.max(1, rect.bottom - rect.top + 1), Bitmap.Config.ARGB_8888);
	}

	public void recycleMapBitmap() {
	}

	public int tileSwitch(int onOff) {
		return 0;
	}

	public int loadSymbol(String symbolFile, String indexFile) {
		return 0;
	}

	public int sameMapToDraw(float angle, int type, float scaleX, float scaleY) {
		return 0;
	}

	public int sameMapToDraw(float angle, int type, float scaleX, float scaleY, int vsn) {
		return 0;
	}

	/** Centres the browse view on the selected route and picks the scale that shows all of it. */
	public int innerShowWholeRoute(int width, int height) {
		java.util.List<HPDefine.HPWPoint> pts = hmi.packages.HPAppEnv.getSysEnv().getRoutePlanAPI().getRoutePoints();
		if (pts.isEmpty() || width <= 0 || height <= 0) {
			return -1;
		}
		HPDefine.HPLRect rect = new HPDefine.HPLRect();
		rect.left = rect.right = pts.get(0).x;
		rect.top = rect.bottom = pts.get(0).y;
		for (HPDefine.HPWPoint p : pts) {
			rect.left = Math.min(rect.left, p.x);
			rect.right = Math.max(rect.right, p.x);
			rect.bottom = Math.min(rect.bottom, p.y);
			rect.top = Math.max(rect.top, p.y);
		}
		int oldW = mScreenWidth;
		int oldH = mScreenHeight;
		mScreenWidth = width;
		mScreenHeight = height;
		int index = getScaleIndexByRect(rect, getMaxScaleIndex(), 0);
		mScreenWidth = oldW;
		mScreenHeight = oldH;
		mCursorMode = 1;
		mBrowseCenter.x = (rect.left + rect.right) / 2;
		mBrowseCenter.y = (rect.top + rect.bottom) / 2;
		return setScaleIndex(index);
	}
}
