/*
 * Singleton that keeps restriction attributes per planned route. It delegates storage, creation,
 * refresh and recovery to a LimitDataMgr. It also answers route-level questions: truck highway
 * avoidance, car limit avoidance, per-route tags that compare limit counts across the
 * alternatives, and highway distance and time. Index -1 selects the current route.
 */
package com.belbetra.nv.hy.main;

import com.belbetra.nv.hy.base.CalRParam;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.main.mgr.LimitDataMgr;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.RoutePlanParam;

import hmi.packages.HPDefine;

/**
 * 路线限行：按路线保存限行属性，提供给规划、引导和界面
 */
public class CldRouteLimit extends CldBaseLimit {
	private static CldRouteLimit sIns;
	private final LimitDataMgr mDataMgr = new LimitDataMgr();

	public static synchronized CldRouteLimit getIns() {
		if (sIns == null) {
			sIns = new CldRouteLimit();
		}
		return sIns;
	}

	/** 当前选中路线的限行属性，不会为 null */
	public RouteAttInfo getRouteAtt() {
		// -1 asks the manager for the currently selected route.
		return mDataMgr.getIndexAtt(-1);
	}

	/** 指定下标(多路线时为从0开始的方案下标)的限行属性，不会为 null */
	public RouteAttInfo getRouteAtt(int idx) {
		return mDataMgr.getIndexAtt(idx);
	}

	/**
	 * 为当前选中的路线建立限行，calpara 为 null 时取当前规划条件和选项
	 */
	public RouteAttInfo createLmt(CalRParam calpara) {
		if (calpara == null) {
			// Without a parameter set, one is built from the current plan mode and plan option.
			calpara = new CalRParam(CldRoute.getRoutePlanMode(), CldRoute.getPlanOption(), 6);
		}
		return mDataMgr.createLmt(calpara);
	}

	public RouteAttInfo createLmt(int planMode, int planOption, int idx) {
		return createLmt(new CalRParam(planMode, planOption, idx));
	}

	/** 按已行驶距离刷新当前路线的限行，返回剩余限行数 */
	public int refreshLimit() {
		return mDataMgr.refreshRLimit();
	}

	public RouteAttInfo recoverLastLmt() {
		return mDataMgr.recoverLastLmt();
	}

	public void clearRoute() {
		mDataMgr.clearRoute();
	}

	/** 当前路线是否按不走高速(避开收费路)规划 */
	public boolean isForbiddenHightway() {
		HPDefine.HPLongResult ret = new HPDefine.HPLongResult();
		// False when the plan API is not yet set or the query fails; otherwise true for any
		// non-zero value of parameter 15.
		return rpApi != null && rpApi.getParams(15, ret) == 0 && ret.getData() != 0;
	}

	/** 小车规划是否回避限行 */
	public boolean isCarAvoidLimit() {
		RoutePlanParam param = CldRoute.getCurrRoutePlanParam();
		return param != null && param.avoidLimit;
	}

	/**
	 * 多路线的限行标签：没有限行而其它路线有时为"避开限行"，限行最少而其它路线更多时为"限行较少"，否则为 null
	 */
	public String getRouteTagByIdx(int idx) {
		// Routes whose attributes are invalid give -1 and are left out of max and min. For counts
		// {0, 2, 3}, route 0 is tagged 避开限行. For counts {1, 2, 3}, route 0 gets 限行较少 and route 1
		// gets null because it is not the minimum. A route at the maximum, or any route when all
		// counts are equal, gets null.
		int mine = getLimitCount(idx);
		if (mine < 0) {
			return null;
		}
		int max = -1;
		int min = Integer.MAX_VALUE;
		int num = rpApi.getNumOfRoutes();
		for (int i = 0; i < num; i++) {
			int count = getLimitCount(i);
			if (count >= 0) {
				max = Math.max(max, count);
				min = Math.min(min, count);
			}
		}
		// If no route has more limits than this one, there is nothing to stand out from.
		if (max <= mine) {
			return null;
		}
		if (mine == 0) {
			return "避开限行";
		}
		return mine == min ? "限行较少" : null;
	}

	private int getLimitCount(int idx) {
		RouteAttInfo att = getRouteAtt(idx);
		// Invalid attribute sets yield -1 so that callers can skip them.
		return att.valid() ? att.getLimitNums(true) : -1;
	}

	/** 路线的高速距离和时间，未建立限行时为 -1 */
	public void getRouteHwInfoByIdx(int idx, HPDefine.HPIntResult hwDis, HPDefine.HPIntResult hwTime) {
		RouteAttInfo att = getRouteAtt(idx);
		// Each value falls back to -1 when the route's attributes are invalid.
		hwDis.setData(att.valid() ? att.hwdis : -1);
		hwTime.setData(att.valid() ? att.hwtime : -1);
	}
}
