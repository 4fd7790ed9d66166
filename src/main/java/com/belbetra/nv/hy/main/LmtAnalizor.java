/*
 * Reads the selected route from the engine and builds a RouteAttInfo from it. The build takes
 * total and highway distance and time, the route count, guide-item distances, and restriction
 * points with one rule per set flag bit. Narrow roads and checkpoints are then matched to guide
 * items by distance. It also reads the rules of map restriction items and the main rule of a route
 * restriction. Static entry points go through one lazily made instance so they can use inherited
 * CldBaseLimit helpers. fetchRpItemDist runs first so the later matching steps find the item
 * distances ready.
 */
package com.belbetra.nv.hy.main;

import com.belbetra.nv.hy.base.CalRParam;
import com.belbetra.nv.hy.base.CheckPoint;
import com.belbetra.nv.hy.base.DLimit;
import com.belbetra.nv.hy.base.DisLimitObject;
import com.belbetra.nv.hy.base.NarrowRoad;
import com.belbetra.nv.hy.base.RLimit;
import com.belbetra.nv.hy.base.RLimitExt;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRestrictAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 限行解析：从引擎读取当前选中路线的属性、限行点、窄路和检查站
 */
public class LmtAnalizor extends CldBaseLimit {
	/** getRestrictCountByType 的类型：1 检查站，2 窄路 */
	private static final int RESTRICT_CHECKPOINT = 1;
	private static final int RESTRICT_NARROW = 2;
	/** 一个限制对象最多读取的规则数 */
	private static final int MAX_ITEM_RULES = 16;

	private static LmtAnalizor sIns;

	/**
	 * Sorts ascending by disToStart; Collections.sort is stable, so limits at equal distances keep
	 * their order.
	 */
	private static final Comparator<RouLimitObject> DIS_ORDER = new Comparator<RouLimitObject>() {
		@Override
		public int compare(RouLimitObject l, RouLimitObject r) {
			return l.disToStart - r.disToStart;
		}
	};

	private static synchronized LmtAnalizor ins() {
		if (sIns == null) {
			sIns = new LmtAnalizor();
		}
		return sIns;
	}

	/**
	 * 解析当前选中的路线，没有路线时返回 null
	 */
	public static RouteAttInfo analize(CalRParam calpara) {
		return ins().parseRoute(calpara);
	}

	/** 重新读取路线限行并匹配引导元素 */
	public static List<RouLimitObject> reparseRouteLimit(RouteAttInfo att) {
		LmtAnalizor analizor = ins();
		// Replaces the list instead of merging into it, so limits added earlier by
		// AttAssistor.conbine are dropped.
		att.lstLimit = analizor.parseLimits();
		analizor.matchLimitRpItem(att);
		// Sets the oem list status to 2, as the narrow-road and checkpoint parsers do for their
		// lists.
		att.setTypeStatus(RouteAttInfo.AttListType.oem, 2);
		return att.lstLimit;
	}

	/** 按距起点距离排序 */
	static void sortByDistance(List<RouLimitObject> lst) {
		Collections.sort(lst, DIS_ORDER);
	}

	private RouteAttInfo parseRoute(CalRParam calpara) {
		// Without a route, nothing is read and the caller gets null.
		if (!hasRoute()) {
			return null;
		}
		RouteAttInfo att = new RouteAttInfo(calpara);
		HPDefine.HPLongResult dis = new HPDefine.HPLongResult();
		HPDefine.HPLongResult time = new HPDefine.HPLongResult();
		// The same two result holders are reused for the highway totals, so the first values are
		// copied out before the second call overwrites them.
		gdApi.getTotalDistanceAndTime(calpara.condition, dis, time);
		att.totaldis = dis.getData();
		att.totaltime = time.getData();
		gdApi.getHighWayTotalDistanceAndTime(dis, time);
		att.hwdis = dis.getData();
		att.hwtime = time.getData();
		att.rpCounts = rpApi.getNumOfRoutes();

		fetchRpItemDist(att);
		reparseRouteLimit(att);
		parseNarrowRoads(att);
		parseCheckPoints(att);
		return att;
	}

	private List<RouLimitObject> parseLimits() {
		List<RouLimitObject> lst = new ArrayList<RouLimitObject>();
		int count = rstApi.getRestrictCount();
		for (int i = 0; i < count; i++) {
			HPRoutePlanAPI.HPRPSuggestRestrictInfo info = new HPRoutePlanAPI.HPRPSuggestRestrictInfo();
			if (rstApi.getRestrictInfo(i, info, new HPDefine.HPLongResult()) == 0) {
				// Entries the engine fails to return (non-zero result) are skipped, so hpIndex
				// values in the list can have gaps.
				lst.add(createLimit(i, info));
			}
		}
		sortByDistance(lst);
		return lst;
	}

	/**
	 * 由引擎限行信息建立限行点，index 为引擎中的限行下标(未知时为 -1)，每个限行标志位成为一条规则
	 */
	static RouLimitObject createLimit(int index, HPRoutePlanAPI.HPRPSuggestRestrictInfo info) {
		LmtAnalizor analizor = ins();
		RouLimitObject limit = new RouLimitObject();
		limit.hpIndex = index;
		limit.hpFlag = info.RestrictFlag;
		limit.hpImpact = info.Impact != 0;
		limit.disToStart = info.Distance;
		limit.segIndex = info.SegIndex;
		// The link index, district order and link id are narrowed to short.
		limit.linkIndex = (short) info.LinkIndex;
		limit.cellId = info.CellID;
		limit.disorderId = (short) info.DistrictOrder;
		limit.linkId = (short) info.LinkID;
		limit.geoType = 1;
		limit.wpt = CldRoute.getRestructPos(info);
		limit.roadName = analizor.getLimitRoadName(null, limit.wpt, false);
		// Road uids are read only for non-custom restrictions; custom ones leave uids unset here.
		if (!info.Custom) {
			limit.uids = analizor.getItemUids(info.DistrictOrder, info.CellID, info.LinkID);
		}
		String text = null;
		if (index >= 0) {
			HPDefine.HPString buffer = new HPDefine.HPString();
			rstApi.getRestrictText(index, buffer, 2, -1);
			text = buffer.getData();
		}
		// Each set bit of the 32-bit RestrictFlag becomes one rule, unless getHyType maps it to 0.
		// For example, flag 0b101 tries bits 0 and 2 and gives up to two rules.
		for (int bit = 0; bit < 32; bit++) {
			int flag = 1 << bit;
			if ((info.RestrictFlag & flag) == 0) {
				continue;
			}
			int type = analizor.getHyType(flag);
			if (type == 0) {
				continue;
			}
			RLimit rule = new RLimit();
			rule.type = type;
			rule.title = analizor.getDefaultText(type);
			rule.text = analizor.pickTypeText(flag, text, false, true);
			// Every rule takes its validity from the point's overall Impact.
			rule.valid = info.Impact != 0 ? 1 : 0;
			rule.imgid = analizor.getImageId(type, 1);
			limit.lstRules.add(rule);
		}
		return limit;
	}

	private void parseNarrowRoads(RouteAttInfo att) {
		int count = rstApi.getRestrictCountByType(RESTRICT_NARROW);
		for (int i = 0; i < count; i++) {
			HPGuidanceAPI.HPNarrowRoadInfo info = new HPGuidanceAPI.HPNarrowRoadInfo();
			// An entry whose read fails is skipped and not added.
			if (rstApi.getNarrowItem(i, info) != 0) {
				continue;
			}
			NarrowRoad road = new NarrowRoad();
			road.mHPWPoint = info.wpoint;
			road.disToStart = getDist2Start(info.wpoint);
			// Uses [0], the last item that starts at or before the point; it is -1 when the point
			// lies before every item.
			road.rdIndex = att.assistor().recommendRpIndex(road.disToStart)[0];
			road.roadName = getLimitRoadName(null, info.wpoint, false);
			att.lstNarrRoad.add(road);
		}
		att.setTypeStatus(RouteAttInfo.AttListType.narrow, 2);
	}

	private void parseCheckPoints(RouteAttInfo att) {
		int count = rstApi.getRestrictCountByType(RESTRICT_CHECKPOINT);
		for (int i = 0; i < count; i++) {
			HPRoutePlanAPI.HPRPSuggestRestrictInfo info = new HPRoutePlanAPI.HPRPSuggestRestrictInfo();
			if (rstApi.getCheckPointsInfo(i, info) != 0) {
				continue;
			}
			CheckPoint point = new CheckPoint();
			point.segIndex = info.SegIndex;
			point.linkIndex = (short) info.LinkIndex;
			point.disToStart = info.Distance;
			point.mHPWPoint = CldRoute.getRestructPos(info);
			point.rdIndex = att.assistor().recommendRpIndex(point.disToStart)[0];
			point.roadName = getLimitRoadName(null, point.mHPWPoint, false);
			att.lstCheckPoint.add(point);
		}
		att.setTypeStatus(RouteAttInfo.AttListType.checkpoint, 2);
	}

	/**
	 * 读取地图限制对象的全部规则，返回是否有规则
	 */
	public boolean parseDisLimit(DisLimitObject obj) {
		if (!obj.isValid()) {
			return false;
		}
		HPRestrictAPI.HPRestrictItem item = obj.itself();
		// Reads at most 16 rules; the first non-zero result ends the scan early.
		for (int i = 0; i < MAX_ITEM_RULES; i++) {
			HPRestrictAPI.HPRetrictLimitRule rule = new HPRestrictAPI.HPRetrictLimitRule();
			if (rstApi.getLimitRuleByItem(item, i, rule) != 0) {
				break;
			}
			int type = getHyTypeMain(rule.type);
			// Rules whose type and UID are already on the object are skipped, so parsing again
			// adds no duplicates.
			if (obj.isTypeExist(type, rule.LimitUID, null, null)) {
				continue;
			}
			DLimit limit = new DLimit();
			limit.type = type;
			limit.ruid = rule.LimitUID;
			limit.rid = rule.LimitID;
			limit.valid = rule.valid ? 1 : 0;
			limit.title = getDefaultText(type);
			obj.addDLimit(limit);
		}
		// The flag is set to 1 even when no rule was added; the return value tells whether the
		// object holds any rules.
		obj.setRestrictFlag(1);
		return obj.getDListSize() > 0;
	}

	/** 按当前行驶条件检查规则是否生效 */
	public boolean isDLimitValid(DisLimitObject iObj, DLimit oLmt) {
		HPDefine.HPLongResult result = new HPDefine.HPLongResult();
		// The rule UID is narrowed to int for the check, and only a positive result counts as
		// valid.
		return checkDisLimitRuleByUID(iObj.getDisorderId(), oLmt.rid, (int) oLmt.ruid, result, -1) > 0;
	}

	/** 路线上第 index 个限行的主规则 */
	public RLimitExt parsePolyByIndex(int index) {
		HPRoutePlanAPI.HPRPSuggestRestrictInfo info = new HPRoutePlanAPI.HPRPSuggestRestrictInfo();
		HPDefine.HPLongResult rule = new HPDefine.HPLongResult();
		// Returns null when the engine cannot give this index.
		if (rstApi.getRestrictInfo(index, info, rule) != 0) {
			return null;
		}
		RLimitExt limit = new RLimitExt();
		// The main type comes from the whole flag set, unlike the per-bit rules that createLimit
		// builds.
		limit.type = getHyTypeMain(info.RestrictFlag);
		limit.ruid = rule.getData();
		limit.valid = info.Impact != 0 ? 1 : 0;
		limit.title = getDefaultText(limit.type);
		return limit;
	}
}
