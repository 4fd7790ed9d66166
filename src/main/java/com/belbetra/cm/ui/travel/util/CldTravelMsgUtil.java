/*
 * Keeps a record in settings of whether the last planned route was a team-travel route and which
 * team destination it used. When the joined team's destination later differs from that record, it
 * announces the change by toast and voice and plans a new route to the new destination.
 * onRouteSuccess writes the record, and checkCurTeamInfo compares it with the current team info
 * and, after a delay, calls startPlayVoice and startTeamNavi. startPlayVoice keeps one static
 * scheduled task, so only the latest pending message waits to be spoken.
 */
package com.belbetra.cm.ui.travel.util;

import android.os.Handler;
import android.os.Looper;

import cld.navi.mainframe.R;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

public class CldTravelMsgUtil {
	/**
	 * The single pending voice task; each startPlayVoice call replaces it, and it is set to null
	 * once its message has been played.
	 */
	private static ScheduledFuture<?> voiceTimer;

	public static void startPlayVoice(final String msg, final int level) {
		// Cancelling the earlier task first means a newer message replaces a queued one instead of
		// both being spoken.
		if (voiceTimer != null) {
			voiceTimer.cancel(true);
			voiceTimer = null;
		}
		// First check after 1000 ms, then every 2000 ms, until no other voice is playing; the task
		// then plays the message and cancels itself without interrupting.
		voiceTimer = CldTask.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!CldVoiceApi.isPlayingVoice) {
					CldModeUtils.PlayVoice(msg, level);
					voiceTimer.cancel(false);
					voiceTimer = null;
				}
			}
		}, 1000, 2000);

	}

	public static CldKJoinTeam getMyTeamInfo() {
		return CldKTeamAPI.getInstance().getMyJoinedTeam();
	}

	public static void onRouteSuccess() {
		if (CldTravelOverlayUtil.isTravelRoute()) {
			// Storing the team destination here gives checkCurTeamInfo something to compare
			// against later.
			CldSetting.put("TRAVEL_ROUTE", true);
			CldKJoinTeam info = getMyTeamInfo();
			CldSetting.put("TRAVEL_DEST_X", info.destx);
			CldSetting.put("TRAVEL_DEST_Y", info.desty);
		} else {
			// A non-travel route clears the flag and zeroes the stored destination, so
			// checkCurTeamInfo does nothing until the next travel route.
			CldSetting.put("TRAVEL_ROUTE", false);
			CldSetting.put("TRAVEL_DEST_X", 0);
			CldSetting.put("TRAVEL_DEST_Y", 0);
		}
	}

	public static boolean isLastTravelRoute() {
		return CldSetting.getBoolean("TRAVEL_ROUTE", false);
	}

	/**
	 * 线路目的地发生改变后，提示并重新导航
	 */
	public static void checkCurTeamInfo() {
		if (isLastTravelRoute()) {
			final CldKJoinTeam info = getMyTeamInfo();
			if (info != null) {
				int destx = CldSetting.getInt("TRAVEL_DEST_X");
				int desty = CldSetting.getInt("TRAVEL_DEST_Y");
				// Any difference triggers a replan, e.g. stored 100/200 against a team destination
				// of 100/250.
				if (destx != info.destx || desty != info.desty) {//目的地已改变
					// Posted to the main looper with an 8000 ms delay; the team info captured now
					// is the one used when the runnable runs.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							CldModeUtils.showToast("车队目的地已修改,正在为您规划新路线");
							CldTravelMsgUtil.startPlayVoice("车队目的地已修改,正在为您规划新路线", -1);
							// The new route starts from the current route's start point and ends
							// at the team's destination.
							CldTravelMsgUtil.startTeamNavi(CldRoute.getStart(), info);
						}
					}, 8000);
				}
			}
		}
	}

	private static void startTeamNavi(HPRoutePlanAPI.HPRPPosition start, CldKJoinTeam info) {
		if (info == null) {
			return;
		}
		CldSearchSpec.CldPoiInfo poiInfo = new CldSearchSpec.CldPoiInfo();
		// desty is passed as the latitude and destx as the longitude.
		poiInfo.location = new LatLng(info.desty, info.destx);
		poiInfo.name = info.destname;
		poiInfo.address = info.destaddr;
		HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
		HPDefine.HPWPoint hpPoint = new HPDefine.HPWPoint();
		LatLng des = CldModeUtils.getNaviLocation(poiInfo);
		// Casting to long truncates any fractional part of the navigation location.
		hpPoint.x = (long) des.longitude;
		hpPoint.y = (long) des.latitude;
		end.setPoint(hpPoint);
		String name = "";
		if (!CldRouteUtil.isEmpty(poiInfo.address)) {
			name = poiInfo.address;
			// For an address shaped like "在X附近", substring(1, length) drops only the leading
			// character, giving "X附近"; any other non-empty address is replaced by the POI name,
			// and an empty address gives the on-map label.
			if (name.startsWith("在") && name.endsWith("附近")) {
				name = name.substring(1, name.length());
			} else
				name = poiInfo.name;
		} else {
			name = CldNaviUtil.getString(R.string.mode_m1_label_lbl_onmap);
		}
		end.uiName = name;
		// The park flag is set in both branches, so a value left from an earlier destination does
		// not carry into this calRoute call.
		if (CldDriveRouteUtil.IsDesPoiPark(poiInfo.typeCode)) {
			CldRouteCacheUtil.setmIsDesPark(true);
		} else {
			CldRouteCacheUtil.setmIsDesPark(false);
		}
		CldDriveRouteUtil.calRoute(start, end, null);
	}
}
