/*
 * Caches the route engine's avoidance-route info and exposes its tip flag and time saving. It
 * formats second counts as Chinese minute and hour text, and keeps the avoidance-route switch in
 * step between persisted settings and the engine. Only refreshAcirtRouteInfo and getAvoidInfo
 * replace the cache, so the tip and time getters return what the last refresh saw. Before any
 * refresh they return false and an empty string.
 */
package com.belbetra.nv.route.utils;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.Locale;

public class CldAvoidUtils {
	private static String AVOID_ROUTE_SWITCH = "avoid_route_switch";
	public static final String SWITCH_LINE_TIPS = "已为您切换至新路线导航";
	private static boolean bClickAvoidLine = false;

	private static HPRoutePlanAPI.HPRpAcirtRouteInfo hpRpAcirtRouteInfo;

	public static void refreshAcirtRouteInfo() {
		HPRoutePlanAPI routePlanAPI = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
		// The engine fills a new object before the cached reference is replaced, so the cache is
		// only ever swapped for a filled object.
		final HPRoutePlanAPI.HPRpAcirtRouteInfo acirtRouteInfo = new HPRoutePlanAPI.HPRpAcirtRouteInfo();
		routePlanAPI.getAcirtRouteInfo(acirtRouteInfo);

		hpRpAcirtRouteInfo = acirtRouteInfo;
	}

	/**
	 * 是否有未看在避让路线的提示
	 *
	 * @return 有：true 没有：false
	 */
	public static boolean isDisplayAcirtTip() {
		if (hpRpAcirtRouteInfo != null) {
			return hpRpAcirtRouteInfo.bDisplayTip;
		}
		return false;
	}

	public static String getSaveTime() {
		int time;
		if (hpRpAcirtRouteInfo != null) {
			time = hpRpAcirtRouteInfo.lSaveTime;
		} else {
			time = 0;
		}
		// A saved time of zero or less gives an empty string instead of text.
		return time > 0 ? convertTimeZh(time) : "";
	}

	// 秒数转字符串
	public static String convertTimeZh(int second) {
		if (second < 60) {
			return "1分钟";
		} else if (second < 3600 && second % 60 == 0) {
			return String.format(Locale.CHINA, "%d分钟", second / 60);
		} else if (second < 3600) {
			int miao = second % 60;
			int fen = (second / 60);

			return String.format(Locale.CHINA, "%d分钟", fen);
		} else if (second % 3600 != 0 && (second / 60) % 60 != 0) {
			int fen = (second / 60) % 60;
			int xiaoshi = (second / 60) / 60;
			return String.format(Locale.CHINA, "%d小时%d分钟", xiaoshi, fen);
		} else {
			int xiaoshi = second / 3600;
			return String.format(Locale.CHINA, "%d小时", xiaoshi);
		}
	}

	public static void setAcirtDisplayTip(boolean isTip) {
		byte bTip = (byte) (isTip ? 1 : 0);
		CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().setAcirtDisplayTip(bTip);
	}

	public static HPRoutePlanAPI.HPRpAcirtRouteInfo getAvoidInfo() {
		refreshAcirtRouteInfo();
		return hpRpAcirtRouteInfo;
	}

	//////// 避让，设置
	public static void setAvoidRouteSwitch(boolean enable) {
		// The choice is persisted first, then sent to the engine as 1 or 0.
		CldSetting.put(AVOID_ROUTE_SWITCH, enable);
		HPDefine.HPLongResult longResult = new HPDefine.HPLongResult();
		if (enable) {
			longResult.setData(1);
		} else {
			longResult.setData(0);
		}
		CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().setParams(18, longResult);
	}

	/**
	 * Reapplies the persisted switch to the engine; it is on when never stored.
	 */
	public static void setAvoidRouteSwitch() {
		setAvoidRouteSwitch(isAvoidRouteOpen());
	}

	/**
	 * @return true:打开, false：关闭
	 */
	public static boolean isAvoidRouteOpen() {
		return CldSetting.getBoolean(AVOID_ROUTE_SWITCH, true);
	}

	public static boolean importAvoidRoute() {
		// True only when the engine's import call returns 0.
		return CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().importAcirtRoute() == 0;
	}

}
