// Stands in for the native navigation engine's Java binding (HPRestrictAPI, the traffic and truck
// restrictions read from the map data); there is no map data here, so it finds no restriction.
package hmi.packages;

/**
 * Keeps only the user setting, in one instance field that setUserSetting copies into and
 * getUserSetting copies out of through HPStructs.copy. Nothing else is stored. search and
 * getRestrictByDistRange set their count result to 0. Every other call leaves its arguments
 * untouched and returns a fixed 0 or -1.
 */
public class HPRestrictAPI {
	/** The vehicle and time a restriction is checked for. */
	public static class HPRestrictDriveCondition {
		public String LicenseNumber;
		public int BlueYellowPlate;
		public short VehicleType;
		public int WeightGrade;
		public short Year;
		public short Month;
		public short Date;
		public short FromTime;
		public int TimeSpan;
		public int DateSpan;
		public int Week;
		public short IsHoliday;
		public short IsWorkday;
	}

	/** A restriction object of the map data. */
	public static class HPRestrictItem {
		public int iCellID;
		public int eType;
		public Object ObjInfo;
		public int iDistrictOrder;
		public int lLayerIndex;
		public int lObjIndex;
		public boolean bOnline;
	}

	public static class HPRestrictPoint {
		public int X;
		public int Y;
		public int LimitTurnType;
		public int HeightLimit;
		public int WidthLimit;
		public int WeightLimit;
		public int AxleLimit;
	}

	public static class HPRestrictLine {
		public int MinX;
		public int MinY;
		public int MaxX;
		public int MaxY;
	}

	public static class HPRestrictPolygon {
		public int MinX;
		public int MinY;
		public int MaxX;
		public int MaxY;
	}

	public static class HPRestrictUserSetting {
		public int eDisplayType;
	}

	public static class HPRetrictLimitRule {
		public int type;
		public boolean valid;
		public int LimitID;
		public int LimitUID;
		public int LimitDateType;
		public int NumTimeLimits;
	}

	/** Minutes of the day. */
	public static class HPRestrictTimeRange {
		public int FromTime;
		public int ToTime;
	}

	private final HPRestrictUserSetting mUserSetting = new HPRestrictUserSetting();

	public int getUserSetting(HPRestrictUserSetting setting) {
		HPStructs.copy(mUserSetting, setting);
		return 0;
	}

	public int setUserSetting(HPRestrictUserSetting setting) {
		HPStructs.copy(setting, mUserSetting);
		return 0;
	}

	public int setParams(int type, Object value) {
		return 0;
	}

	public int getParams(int type, Object value) {
		return 0;
	}

	public int setPlanFlag(int flag) {
		return 0;
	}

	public int addCustomRestrict(HPGuidanceAPI.HPCustomRestrict[] restricts, int count) {
		return 0;
	}

	public int setHighLightItem(HPRestrictItem item, int selected) {
		return 0;
	}

	public int getRestrictCount() {
		return 0;
	}

	public int getRestrictCountByType(int type) {
		return 0;
	}

	public int getNextRestrictTipIndex() {
		return -1;
	}

	public int getCurNarrowInfo(HPGuidanceAPI.HPCurrentNarrowInfo info) {
		return -1;
	}

	public int getRestrictText(int index, HPDefine.HPString text, int type, int flags) {
		return -1;
	}

	public int getRestrictByDistRange(int from, int to, int[] indexes, HPDefine.HPLongResult count) {
		count.setData(0);
		return 0;
	}

	public int getRestrictInfo(int index, HPRoutePlanAPI.HPRPSuggestRestrictInfo info, HPDefine.HPLongResult rule) {
		return -1;
	}

	public int getNarrowItem(int index, HPGuidanceAPI.HPNarrowRoadInfo info) {
		return -1;
	}

	public int getCheckPointsInfo(int index, HPRoutePlanAPI.HPRPSuggestRestrictInfo info) {
		return -1;
	}

	public int isValidRule(int districtOrder, int cellId, int ruleUID, HPDefine.HPLongResult result) {
		return -1;
	}

	public int search(int district, HPRestrictItem[] items, HPDefine.HPLongResult count, int type) {
		count.setData(0);
		return 0;
	}

	public int getShapePointByItem(HPRestrictItem item, HPDefine.HPWPoint[] points, HPDefine.HPLongResult count) {
		return -1;
	}

	public int getLimitRuleByItem(HPRestrictItem item, int index, HPRetrictLimitRule rule) {
		return -1;
	}

	public int getRuleTimeLimitByIndex(int districtOrder, HPRetrictLimitRule rule, int index,
			HPRestrictTimeRange range, HPDefine.HPLongResult layer, HPDefine.HPLongResult obj, int online) {
		return -1;
	}

	public int checkTimeRestrict(int ruleUID, int relation, int interval) {
		return 0;
	}

	public int checkLimitRuleByUID(int district, int cellId, int uid, int limitKind,
			HPRestrictDriveCondition condition, HPDefine.HPLongResult result) {
		return -1;
	}
}
