/*
 * Queries and maintains the restriction attributes of one route, held in a RouteAttInfo. It
 * filters and counts restriction points, picks icon ids per guide item, maps a distance to
 * guide-item indices, merges restrictions from another source without duplicates, and refreshes
 * distances as the car moves. Every method works directly on the wrapped info's lists, so callers
 * see each change. refresh takes the driven distance from CldRouteLimit, and both merge methods
 * re-sort lstLimit by distance after adding.
 */
package com.belbetra.nv.hy.main;

import com.belbetra.nv.hy.base.CheckPoint;
import com.belbetra.nv.hy.base.NarrowRoad;
import com.belbetra.nv.hy.base.RLimit;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.base.TollPoint;
import com.belbetra.nv.hy.listener.ItfSets;

import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线限行属性的查询和维护
 */
public class AttAssistor {
	/** 窄路、检查站的限行类型 */
	private static final int TYPE_NARROW = 101;
	private static final int TYPE_CHECKPOINT = 102;

	/**
	 * Kept by reference, so list changes made here show in the caller's RouteAttInfo.
	 */
	private final RouteAttInfo mInfo;

	public AttAssistor(RouteAttInfo info) {
		mInfo = info;
	}

	/**
	 * 路线限行，onlyImpact 为 true 时只取影响路线且尚未经过的
	 */
	public List<RouLimitObject> getRouLimitList(boolean onlyImpact) {
		List<RouLimitObject> lst = new ArrayList<RouLimitObject>();
		for (RouLimitObject limit : mInfo.lstLimit) {
			// With onlyImpact false, every limit is kept; with true, a limit must both affect the
			// route and not yet be passed.
			if (!onlyImpact || (limit.hpImpact && !limit.hadPassed)) {
				lst.add(limit);
			}
		}
		return lst;
	}

	/** 尚未经过的限行数 */
	public int getRemLimit() {
		int count = 0;
		for (RouLimitObject limit : mInfo.lstLimit) {
			if (!limit.hadPassed) {
				count++;
			}
		}
		return count;
	}

	/** 含指定类型规则的限行数 */
	public int getTypeNums(int type) {
		int count = 0;
		for (RouLimitObject limit : mInfo.lstLimit) {
			if (hasRuleType(limit, type)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns true as soon as any rule type equals any of the given types; a null rule list counts
	 * as no match.
	 */
	private boolean hasRuleType(RouLimitObject limit, int... types) {
		if (limit.lstRules != null) {
			for (RLimit rule : limit.lstRules) {
				for (int type : types) {
					if (rule.type == type) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 引导元素 rdIndex(起点距离 startDis，长度 length)上的限行图标，projectIds 为 0(限行)、101(窄路)、102(检查站)。
	 * 结果同步算出，bl 不会被回调。
	 */
	public List<Integer> getRDImgageIdList(int rdIndex, int rdCount, int startDis, int length,
			boolean onlyImpact, ItfSets.IRefreshAfter bl, int... projectIds) {
		List<Integer> ids = new ArrayList<Integer>();
		CldRouteLimit routeLimit = CldRouteLimit.getIns();
		// A project id other than 0, 101 or 102 adds nothing.
		for (int projectId : projectIds) {
			if (projectId == 0) {
				for (RouLimitObject limit : getRouLimitList(onlyImpact)) {
					// A limit that has an rdIndex matches by index; otherwise it matches by
					// distance in the half-open range [startDis, startDis + length). For example,
					// startDis 1000 and length 500 take distances 1000 through 1499.
					boolean onItem = limit.rdIndex >= 0 ? limit.rdIndex == rdIndex
							: limit.disToStart >= startDis && limit.disToStart < startDis + length;
					if (onItem) {
						addImage(ids, routeLimit.getImageId(limit, 1, onlyImpact));
					}
				}
			} else if (projectId == TYPE_NARROW) {
				// Narrow roads and checkpoints match only by exact rdIndex; their distance is not
				// consulted.
				for (NarrowRoad road : mInfo.lstNarrRoad) {
					if (road.rdIndex == rdIndex) {
						addImage(ids, routeLimit.getImageId(TYPE_NARROW, 1));
					}
				}
			} else if (projectId == TYPE_CHECKPOINT) {
				for (CheckPoint point : mInfo.lstCheckPoint) {
					if (point.rdIndex == rdIndex) {
						addImage(ids, routeLimit.getImageId(TYPE_CHECKPOINT, 1));
					}
				}
			}
		}
		return ids;
	}

	private void addImage(List<Integer> ids, int imageId) {
		// Image id 0 is ignored and repeats are dropped, so each icon appears once per item
		// however many limits share it.
		if (imageId != 0 && !ids.contains(imageId)) {
			ids.add(imageId);
		}
	}

	/** 第一个含指定类型规则的限行下标，没有时为 -1 */
	public int getFirstIdxRouLimitType(int... types) {
		// Scans in lstLimit order, which the parse and merge steps sort by distance from the
		// start, so the first hit is the nearest one to the start.
		for (int i = 0; i < mInfo.lstLimit.size(); i++) {
			if (hasRuleType(mInfo.lstLimit.get(i), types)) {
				return i;
			}
		}
		return -1;
	}

	public int getImgage4RouLimitObject(RouLimitObject obj, boolean black) {
		// black selects image style 3; otherwise style 1.
		return CldRouteLimit.getIns().getImageId(obj, black ? 3 : 1);
	}

	/**
	 * 按距起点距离推荐引导元素下标：[0] 为起点不超过该距离的最后一个元素，距离正好在元素起点时 [1] 为前一个元素，没有时为 -1
	 */
	public int[] recommendRpIndex(int disToStart) {
		int[] ret = { -1, -1 };
		// Item distances are fetched lazily on first use. If they are still null after the fetch,
		// both results stay -1.
		if (mInfo.arrRpDis == null) {
			CldRouteLimit.getIns().fetchRpItemDist(mInfo);
		}
		int[] dists = mInfo.arrRpDis;
		if (dists == null) {
			return ret;
		}
		// The loop stops at the first item that starts beyond the distance, so it relies on
		// ascending distances. For dists {0, 800, 1500}, a distance of 800 gives [1, 0], 900 gives
		// [1, -1], and 0 gives [0, -1] because index 0 has no predecessor. A distance below
		// dists[0] gives [-1, -1].
		for (int i = 0; i < dists.length && dists[i] <= disToStart; i++) {
			ret[0] = i;
		}
		if (ret[0] > 0 && dists[ret[0]] == disToStart) {
			ret[1] = ret[0] - 1;
		}
		return ret;
	}

	/** 合并后台规划得到的限行 */
	public void conbine(List<HPRoutePlanAPI.HPRPSuggestRestrictInfo> restricts) {
		for (HPRoutePlanAPI.HPRPSuggestRestrictInfo info : restricts) {
			// The engine index is unknown here, so -1 is passed, and createLimit then skips
			// reading the restriction text.
			addIfAbsent(LmtAnalizor.createLimit(-1, info));
		}
		LmtAnalizor.sortByDistance(mInfo.lstLimit);
	}

	/** 合并下标 idx 的路线属性中的限行 */
	public void conbine(int idx) {
		RouteAttInfo other = CldRouteLimit.getIns().getRouteAtt(idx);
		// Returns early when idx resolves to this same info.
		if (other == mInfo) {
			return;
		}
		for (RouLimitObject limit : other.lstLimit) {
			addIfAbsent(limit);
		}
		LmtAnalizor.sortByDistance(mInfo.lstLimit);
	}

	private void addIfAbsent(RouLimitObject limit) {
		for (RouLimitObject own : mInfo.lstLimit) {
			// Identity is the triple cellId, linkId and disorderId; distance and other fields are
			// not compared, so the copy already present wins.
			if (own.cellId == limit.cellId && own.linkId == limit.linkId
					&& own.disorderId == limit.disorderId) {
				return;
			}
		}
		// The object itself is added. After conbine(int), both infos hold the same instance, and a
		// refresh of either one changes it.
		mInfo.lstLimit.add(limit);
	}

	/**
	 * 按已行驶距离更新限行、窄路、检查站和收费站到车的距离和是否已经过，返回剩余限行数
	 */
	public int refresh() {
		// The driven distance is also stored as lastDisPassed.
		int passed = CldRouteLimit.getIns().getHasPassedDis();
		mInfo.lastDisPassed = passed;
		int remain = 0;
		for (RouLimitObject limit : mInfo.lstLimit) {
			limit.disToCar = limit.disToStart - passed;
			// An item counts as passed only when its far end is behind the car. For example,
			// disToStart 2000 and length 300 with 2250 driven give disToCar -250, and -250 + 300 =
			// 50, so it is not yet passed; at 2301 driven the sum is -1, so it is passed.
			limit.hadPassed = limit.disToCar + limit.length < 0;
			if (!limit.hadPassed) {
				remain++;
			}
		}
		for (NarrowRoad road : mInfo.lstNarrRoad) {
			road.disToCar = road.disToStart - passed;
			road.hadPassed = road.disToCar + road.length < 0;
		}
		for (CheckPoint point : mInfo.lstCheckPoint) {
			point.disToCar = point.disToStart - passed;
			point.hadPassed = point.disToCar + point.length < 0;
		}
		for (TollPoint toll : mInfo.lstToll) {
			toll.disToCar = toll.disToStart - passed;
			toll.hadPassed = toll.disToCar + toll.length < 0;
		}
		// Only restriction points count toward the result; narrow roads, checkpoints and tolls are
		// updated but not counted.
		return remain;
	}
}
