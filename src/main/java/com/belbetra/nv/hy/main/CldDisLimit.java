/*
 * Singleton that controls the restrictions drawn on the map. It keeps two persisted switches,
 * hide-not-impacting and visible, which are loaded in the constructor and written back on each
 * set; visibility is also pushed through setUserSetting. It also builds the engine filters from
 * vehicle parameters and the start-time condition through setFilterParam. HyModule.init calls
 * setVehFilter after the saved vehicle is read.
 */
package com.belbetra.nv.hy.main;

import com.belbetra.nv.hy.base.VehicleBean;
import com.belbetra.nv.hy.utils.MxxUtil;

import hmi.packages.HPOSALDefine;
import hmi.packages.HPRestrictAPI;

/**
 * 地图显示的限行：显示开关和限行过滤条件(车辆、出发时间)
 */
public class CldDisLimit extends CldBaseLimit {
	private static final String KEY_HIDE_NOT_IMPACT = "hy_limit_hide_not_impact";
	private static final String KEY_LIMIT_VISIBLE = "hy_limit_visible";

	private static CldDisLimit sIns;
	private boolean bHideNotImpact;
	private boolean bLimitVisible;

	public static synchronized CldDisLimit getIns() {
		if (sIns == null) {
			sIns = new CldDisLimit();
		}
		return sIns;
	}

	private CldDisLimit() {
		bHideNotImpact = MxxUtil.getKValue(KEY_HIDE_NOT_IMPACT, false);
		bLimitVisible = MxxUtil.getKValue(KEY_LIMIT_VISIBLE, true);
		// Applies the stored visibility to the engine at creation, so it is in effect before any
		// setter runs.
		setUserSetting((short) (bLimitVisible ? 1 : 0));
	}

	/** 是否隐藏不影响当前路线(当前不生效)的限行 */
	public boolean isHideNotImpact() {
		return bHideNotImpact;
	}

	public void setNoImpactLimit(boolean hide) {
		bHideNotImpact = hide;
		MxxUtil.setKValue(KEY_HIDE_NOT_IMPACT, hide);
	}

	public boolean isLimitVisible() {
		return bLimitVisible;
	}

	public void setLimitVisible(boolean visible) {
		bLimitVisible = visible;
		MxxUtil.setKValue(KEY_LIMIT_VISIBLE, visible);
		setUserSetting((short) (visible ? 1 : 0));
	}

	/** 按车辆参数设置过滤条件：2 为车辆设置，1 为行驶条件 */
	public void setVehFilter(VehicleBean bean) {
		VehAssistor assistor = bean.assistor();
		HPOSALDefine.HPTruckSetting truckSet = assistor.createDisHPSetting(bean.isNeedWt());
		setFilterParam(2, truckSet);
		// Filter 1 is built from the same truck setting used for filter 2, with the start-date and
		// start-time switches passed inverted.
		setFilterParam(1, assistor.createHPDrive(truckSet, !mHyEnv.bSDateValid, !mHyEnv.bSTimeValid));
	}

	public void resetHcParamOfVeh() {
		setVehFilter(mHyEnv.vehicles);
	}

	/**
	 * 设置过滤条件的出发时间(当天分钟数)，小于0时取当前出发时间
	 */
	public void setTimeFilter(int fromTime) {
		HPRestrictAPI.HPRestrictDriveCondition condition = getDriveCondition();
		// A negative value means use the current calculation start: -1 takes
		// CldHyRoute.getCalStartMins(), while 480 is used as 480 minutes directly. The value is
		// narrowed to short.
		condition.FromTime = (short) (fromTime < 0 ? CldHyRoute.getCalStartMins() : fromTime);
		setFilterParam(1, condition);
	}

	public int getDriveFromTime() {
		return getDriveCondition().FromTime;
	}
}
