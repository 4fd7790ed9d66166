/*
 * Speaks the current time and the remaining distance on the hour and half hour while navigating.
 * startOclockPlayTask posts an OclockTimerTask to a Handler after 3 s, and the task reposts itself
 * every second until cancelOclockPlayTask clears its handler. On each tick it checks the on-time
 * flag, route and GPS state; at minute 0 or 30 it builds the announcement in oclockPlayContentDeal
 * and plays it through CldModeUtils.PlayVoice. oClockList and lastOclockMinute record the hour and
 * minute last handled, so later ticks in the same slot are skipped.
 */
package com.belbetra.cm.util;

import android.os.Handler;

import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPVoiceAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CldOnTimeAlarm {

	private static CldOnTimeAlarm mOclockPlay;
	private List<String> oClockList = new ArrayList<String>();
	private int lastOclockMinute;
	private OclockTimerTask oclockTimerTask = null;
	private boolean isRingOnTime=true;

	public static CldOnTimeAlarm getInstance() {
		if (null == mOclockPlay) {
			mOclockPlay = new CldOnTimeAlarm();
		}
		return mOclockPlay;
	}

	// 开启整点播报服务定时器
	public void startOclockPlayTask() {
		// Cancelling first keeps at most one task chain running when start is called again.
		cancelOclockPlayTask();
		// The Handler binds to the calling thread's Looper, so start must be called on a thread
		// that has one, and run then executes there.
		Handler m_OclockHandler = new Handler();
		oclockTimerTask = new OclockTimerTask(m_OclockHandler);
		m_OclockHandler.postDelayed(oclockTimerTask, 3000);
	}

	private String getRemainDistance() {
		CldGuider navigator = CldGuide.getNavigator();
		HPGuidanceAPI.HPGDInfo navInfo = navigator != null ? navigator
				.getNavigationInfomation() : null;
		// With no navigator or guidance info the distance is 0, which meterDisToString turns into
		// an empty string, leaving the distance part of the announcement empty.
		int distance = navInfo != null ? navInfo.lRemDistance : 0;
		return meterDisToString(distance);
	}

	private String meterDisToString(int meter) {
		CldLog.d("Timer", meter + "");
		String remainDistan = "";
		if (meter <= 0) {
			return remainDistan;
		}
		// Under 1 km the meters are read in Chinese numerals; otherwise kilometres are rounded to
		// one decimal and spoken with a decimal part, e.g. 12345 m gives 12.3, read as 拾贰点叁.
		if (meter < 1000) {
			remainDistan = CldDataFromat.alabo2Chinese(meter) + "米";
		} else {
			remainDistan = CldDataFromat
					.formateDigit(CldDataFromat.m2Km(meter, 1)) + "公里";
		}
		return remainDistan;
	}

	private void oclockPlayContentDeal(int hour, int minute) {
		String playContent = "";
		String timeHour = "";
		String timeStatus = "";
		String source = "两";
		// Hour 2 uses its own word instead of alabo2Chinese's form; only minutes 0 and 30 reach
		// here, so nonzero means half past.
		timeHour = (2 == hour ? source : CldDataFromat.alabo2Chinese(hour))
				+ "点";
		timeStatus = timeHour + (minute == 0 ? "整," : "三十分,");
		String remainDistance = getRemainDistance();
		CldLog.d("Timer", remainDistance);
		CldKNvTmc cldKNvTmc = CldKNvTmc.getInstance();
		CldEventInfo[] beHeavyRouteRcEvent = cldKNvTmc
				.getBeHeavyRouteRcEvent();
		int size = beHeavyRouteRcEvent != null ? beHeavyRouteRcEvent.length
				: 0;
		playContent = "现在时刻," + timeStatus + "距离目的地还有"
				+ remainDistance;
		HPVoiceAPI voiceAPI = CldNvBaseEnv.getHpSysEnv().getVoiceAPI();
		// The hour is recorded only when the voice is idle, and it is recorded even if the map
		// activity is stopped, so that slot is skipped rather than delayed.
		if (!voiceAPI.isPlaying()) {
			oClockList.clear();
			oClockList.add(String.valueOf(hour));
			if (!CldActivitySwiUtil.isMapActivityStoped()) {
			    CldModeUtils.PlayVoice(new String[]{playContent}, 1, 7);
			}
		}
	}

	// 关闭整点播报服务定时器
	public void cancelOclockPlayTask() {
		if (oclockTimerTask != null) {
			// TimerTask.cancel does not affect a Handler post, so the pending callback is removed
			// and the handler nulled, which also stops run from reposting.
			oclockTimerTask.cancel();
			if (oclockTimerTask.oclockTimerHandler != null) {
				oclockTimerTask.oclockTimerHandler.removeCallbacks(oclockTimerTask);
				oclockTimerTask.oclockTimerHandler = null;
			}
			oclockTimerTask = null;
		}
	}

	public class OclockTimerTask extends TimerTask {
		Handler oclockTimerHandler;

		public OclockTimerTask(Handler oclockHandler) {
			this.oclockTimerHandler = oclockHandler;
		}

		@Override
		public void run() {
			if(isRingOnTime){
				if (CldRoute.isPlannedRoute()) {
					if(CldLocator.isGpsValid()){
						int [] clocks = new int[2];
						try {
							// On failure startOclockPlayTask cancels this task and schedules a new
							// one, while this tick continues with the zero-filled array.
							clocks=CldModeUtils.getCurrentTime();
						} catch (Exception e) {
							startOclockPlayTask();
							e.printStackTrace();
						}
						int minutes = clocks[1];
						if ((minutes == 0 || minutes == 30) && isRingOnTime
								&& CldRoute.isPlannedRoute() && !CldRoute.isPlanningRoute()
								&& !CldRoute.isYawingReplanningRoute() && CldGuide.isInNaviStatus()) {
							HPVoiceAPI voiceAPI = CldNvBaseEnv.getHpSysEnv()
									.getVoiceAPI();
							if (oClockList.contains(String.valueOf(clocks[0]))&& lastOclockMinute==clocks[1]) {
								CldLog.d("onTimeRing", oClockList.size()+"true");
							}else{
								CldLog.d("onTimeRing","未进行整点播报");
							}
							// A slot is new when its hour is missing from oClockList or its minute
							// differs from lastOclockMinute; e.g. after 14:00 is spoken, later
							// 14:00 ticks are skipped and 14:30 qualifies.
							if (!oClockList.contains(String.valueOf(clocks[0])) || lastOclockMinute!=clocks[1]) {
								oClockList.clear();
								lastOclockMinute = clocks[1];
								if (!voiceAPI.isPlaying()) {
									oclockPlayContentDeal(clocks[0], clocks[1]);
								} 
							}
						}
					}
				}
			}
			
			// Reposts itself one second later for as long as its handler is still set.
			if (oclockTimerHandler != null) {
				oclockTimerHandler.postDelayed(this, 1000);
			}
		}
	}
	
	public boolean isRingOnTime() {
	    // Calling this getter refreshes the cached flag from settings, default true; run reads
	    // only the cached field, so a change stored elsewhere applies after this getter or
	    // setRingOnTime runs.
	    isRingOnTime = CldSetting.getBoolean("kclan_rOnTime_open", true);
		return isRingOnTime;
	}
	public void setRingOnTime(boolean isRingOnTime) {
	    CldSetting.put("kclan_rOnTime_open", isRingOnTime);
		this.isRingOnTime = isRingOnTime;
	}
}
