/*
 * Singleton entry point of the truck module. init fills HyObject's shared API handles from the
 * system environment. It then reads the param path, start-time and start-date switches, vehicle
 * parameters and plan mode, loads holidays, and finally sets the map limit filter from the
 * vehicle. The setters change the shared environment directly.
 */
package com.belbetra.nv.hy.main;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.hy.base.HpExs;
import com.belbetra.nv.hy.base.HyObject;
import com.belbetra.nv.hy.base.VehicleBean;
import com.belbetra.nv.hy.utils.MxxUtil;
import com.belbetra.nv.hy.utils.holiday.HolidayManager;

/**
 * 货车模块入口：初始化运行环境，提供当前车辆参数
 */
public class HyModule extends HyObject {
	private static HyModule sIns;

	public static synchronized HyModule getIns() {
		if (sIns == null) {
			sIns = new HyModule();
		}
		return sIns;
	}

	/**
	 * 取引擎接口，读回保存的车辆参数、出发时间开关和规划模式，加载节假日，并设置限行过滤条件
	 */
	public void init(Object param) {
		sysEnv = CldNvBaseEnv.getHpSysEnv();
		rstApi = sysEnv.getRestrictAPI();
		rpApi = sysEnv.getRoutePlanAPI();
		gdApi = sysEnv.getGuidanceAPI();
		searchApi = sysEnv.getPOISearchAPI();
		mHyEnv.paths.szParamPath = CldNvBaseEnv.getAppParamFilePath();
		mHyEnv.bSTimeValid = MxxUtil.getKValue("navi_truck_start_time", false);
		mHyEnv.bSDateValid = MxxUtil.getKValue("navi_truck_start_date", false);
		mHyEnv.vehicles.assistor().read();
		// Plan mode falls back to the vehicle's carmode, so the vehicle must be read first.
		mHyEnv.cal_mode = MxxUtil.getInt("navi_current_route_mode", mHyEnv.vehicles.carmode);
		HolidayManager.getInstance().init();
		// Comes last because the filter uses the switches and the vehicle loaded above.
		CldDisLimit.getIns().setVehFilter(mHyEnv.vehicles);
	}

	/** A copy: its assistor().save() compares it with the kept parameters and writes a change. */
	public VehicleBean getVehicle() {
		return mHyEnv.vehicles.clone();
	}

	public void setTimeValid(boolean valid) {
		mHyEnv.bSTimeValid = valid;
	}

	public void setDateValid(boolean valid) {
		mHyEnv.bSDateValid = valid;
	}

	public void setTimeRecall(HpExs.IGetTimeListenter listener) {
		mHyEnv.settings.pTimeRecall = listener;
	}
}
