/*
 * Holds the vehicle-network display and routing switches as persisted booleans, each mirrored in a
 * static field. Every getter rereads its value from CldSetting with a fixed default and refreshes
 * the field. Every setter updates the field and the stored value. The setters for the network
 * layer, map traffic and road-event icons also push the new state to the CldKNvTmc singleton, and
 * init and uninit reapply these to that component.
 */
package com.belbetra.nv.setting;

import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.setting.CldSetting;

/**
 * @功能描述:车联网设置相关
 */
public class CldKclanSetting {
	private static boolean isRcOpen;
	private static boolean isRouteTmcOpen;
	private static boolean isViewTmcOpen;
	private static boolean isViewKFellowOpen;
	private static boolean isRouteKFellowOpen;
	private static boolean isViewRcEventOpen;
	private static boolean isRouteRcEventOpen;
	private static boolean isParkOpen;


	// 初始化几个功能在其他地方显示
	public static void init() {
		// The network layer is forced on. The view flags are read from storage and set again, so
		// the traffic component matches what was saved.
		setRcOpen(true);
		setViewTmcOpen(isViewTmcOpen());
		setViewKFellowOpen(isViewKFellowOpen());
		setViewRcEventOpen(isViewRcEventOpen());
		setParkOpen(isParkOpen());
	}

	// 释放关闭
	public static void uninit() {
		// The three view flags are stored as false, so the next init reads them back as off; the
		// route and park flags are left as they are.
		setRcOpen(true);
		setViewKFellowOpen(false);
		setViewRcEventOpen(false);
		setViewTmcOpen(false);
	}

	// 是否显示车联网图层
	public static boolean isRcOpen() {
		// Defaults to true when never stored.
		isRcOpen = CldSetting.getBoolean("cld_kclan_isRcOpen", true);
		return isRcOpen;
	}

	public static void setRcOpen(boolean isRcOpen) {
		CldKclanSetting.isRcOpen = isRcOpen;
		CldSetting.put("cld_kclan_isRcOpen", isRcOpen);
		CldKNvTmc.getInstance().openOrCloseKtmcByConditions(isRcOpen);
	}

	// 是否显示算路tmc
	public static boolean isRouteTmcOpen() {
		// Route flags default to true when never stored, while the view and park flags default to
		// false.
		isRouteTmcOpen = CldSetting.getBoolean("cld_kclan_isRouteTmcOpen", true);
		return isRouteTmcOpen;
	}

	public static void setRouteTmcOpen(boolean isRouteTmcOpen) {
		CldKclanSetting.isRouteTmcOpen = isRouteTmcOpen;
		CldSetting.put("cld_kclan_isRouteTmcOpen", isRouteTmcOpen);
	}

	// 在地图上 是否显示tmc
	public static boolean isViewTmcOpen() {
		// Stored under a key that differs from the field name.
		isViewTmcOpen = CldSetting.getBoolean("cld_kclan_isTmcOpen", false);
		return isViewTmcOpen;
	}

	public static void setViewTmcOpen(boolean isViewTmcOpen) {
		CldKclanSetting.isViewTmcOpen = isViewTmcOpen;
		CldSetting.put("cld_kclan_isTmcOpen", isViewTmcOpen);
		CldKNvTmc.getInstance().enableTmc(isViewTmcOpen);
	}

	// 是否显示k伙伴
	public static boolean isViewKFellowOpen() {
		isViewKFellowOpen = CldSetting.getBoolean("cld_kclan_isKFellowOpen", false);
		return isViewKFellowOpen;
	}

	public static void setViewKFellowOpen(boolean isViewKFellowOpen) {
		CldKclanSetting.isViewKFellowOpen = isViewKFellowOpen;
		CldSetting.put("cld_kclan_isKFellowOpen", isViewKFellowOpen);
	}

	// 算路时候是否加入k伙伴
	public static boolean isRouteKFellowOpen() {
		isRouteKFellowOpen = CldSetting.getBoolean("cld_kclan_isRouteKFellowOpen", true);
		return isRouteKFellowOpen;
	}

	public static void setRouteKFellowOpen(boolean isRouteKFellowOpen) {
		CldKclanSetting.isRouteKFellowOpen = isRouteKFellowOpen;
		CldSetting.put("cld_kclan_isRouteKFellowOpen", isRouteKFellowOpen);
	}

	// 在地位置 是否显示路阴信息
	public static boolean isViewRcEventOpen() {
		isViewRcEventOpen = CldSetting.getBoolean("cld_kclan_isRcEventOpen", false);
		return isViewRcEventOpen;
	}

	public static void setViewRcEventOpen(boolean isViewRcEventOpen) {
		CldKclanSetting.isViewRcEventOpen = isViewRcEventOpen;
		CldSetting.put("cld_kclan_isRcEventOpen", isViewRcEventOpen);
		// The same flag drives both the road-event icon display and its location display.
		CldKNvTmc.getInstance().setBlDisplayREIcon(isViewRcEventOpen);
		CldKNvTmc.getInstance().setEIconDisplayLocation(isViewRcEventOpen);
	}

	// 算路时候 是否加入路阴
	public static boolean isRouteRcEventOpen() {
		isRouteRcEventOpen = CldSetting.getBoolean("cld_kclan_isRouteRcEventOpen", true);
		return isRouteRcEventOpen;
	}

	public static void setRouteRcEventOpen(boolean isRouteRcEventOpen) {
		CldKclanSetting.isRouteRcEventOpen = isRouteRcEventOpen;
		CldSetting.put("cld_kclan_isRouteRcEventOpen", isRouteRcEventOpen);
	}

	public static boolean isParkOpen() {
		isParkOpen = CldSetting.getBoolean("cld_kclan_isParkOpen", false);
		return isParkOpen;
	}

	public static void setParkOpen(boolean isParkOpen) {
		CldKclanSetting.isParkOpen = isParkOpen;
		CldSetting.put("cld_kclan_isParkOpen", isParkOpen);
	}
}
