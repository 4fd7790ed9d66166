/*
 * Speaks the time, the remaining distance and optionally a traffic note at each full and half hour
 * while a planned route is followed. A lazily created shared instance owns a self-rescheduling
 * task that a Handler runs every second. Each run checks the settings, route and GPS state and
 * skips a slot already announced in the same minute. The spoken text is built only when no voice
 * is playing.
 */
package com.belbetra.cm.misc;

import android.os.Handler;

import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.utils.Digit2Cnchars;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*****************************************************************
 * 导航中整点及半点语音播报
 *****************************************************************/
public class CldOnTimeAlarm {
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static CldOnTimeAlarm mOclockPlay = null;
	/**
	 * Minute of the last announced slot, 0 or 30; together with oClockList it marks a slot as
	 * already announced.
	 */
	private int lastOclockMinute;
	private Timer voiceTimer = new Timer();
	private HPSysEnv mSysEnv = null;
	/**
	 * Holds at most one hour string, which is added only after speech has actually been started.
	 */
	private List<String> oClockList = new ArrayList<String>(); // 保存已经进行整点播报的时间
	private InitializationBeansKey initializationBeansKey = null;

	public CldOnTimeAlarm() {
		mSysEnv = NaviAppCtx.getHPSysEnv();
		initializationBeansKey = HMIModeUtils.initializationBeansKey;
	}

	/**
	 * 对象的生成
	 * 
	 * @return
	 */
	public static CldOnTimeAlarm getInstance() {
		if (mOclockPlay == null) {
			mOclockPlay = new CldOnTimeAlarm();
		}
		return mOclockPlay;
	}
	
	/**
     * 获取剩余距离
     */
	private String getRemainDistance() {	
		// Reads the remaining route distance from guidance and formats it as text for speech.
		HPGuidanceAPI pGdApi = mSysEnv.getGuidanceAPI();
		HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);
		final int remDistance = gdInfo.getRemDistance();
		return NaviAppUtil.meterDisToString(remDistance, false);
	}
	
	/**
	 * 整点播报具体内容的处理
	 */
	private void oclockPlayContentDeal(int hour, int minute) {
		String timeStr = "";
		String roadStr = "";
		String playStr = "";
		// Any minute other than 0 is spoken as half past, so callers must pass only 0 or 30.
		if(minute == 0){
			timeStr = Digit2Cnchars.numberToChinese(hour) + "点整,";
		}else{
			timeStr = Digit2Cnchars.numberToChinese(hour) + "点三十分,";
		}
		
		String distance = getRemainDistance();
		distance = Digit2Cnchars.numberIncStrToChinese(distance);
		// The traffic note is chosen in this order: traffic mode off, no network, no events on the
		// route, otherwise the first event with its distance.
		if(!HMIModeUtils.initializationBeansKey.getRcmode()){
			playStr = "现在时刻,"+ timeStr+"距离目的地还有"+distance;
			roadStr = ",路况未开启。";
		} else {
			if(!NaviAppUtil.isNetConnected()) {
				 //无网无法更新路况信息
				playStr = "现在时刻,"+ timeStr+"距离目的地还有"+distance;
				roadStr = ",无法更新路况，请连接网络。";
				
			} else {
				CldEventInfo[] arrEvnetInfos = CldKtmcUtil.getInstance().getRouteRcEvent();
				int iCount = 0;
				if (arrEvnetInfos != null) {
					iCount = arrEvnetInfos.length;
				}
				if(iCount == 0) {
					playStr = "现在时刻,"+ timeStr+"距离目的地还有"+distance;
					roadStr = ",路况提醒：前方未发现交通事件。";
				} else {
					playStr = "现在时刻,"+ timeStr+"距离目的地还有"+distance;
					if (arrEvnetInfos != null && arrEvnetInfos[0] != null) {
						CldEventInfo mCldEventInfo = arrEvnetInfos[0];
						CldEventDesc eventDesc = mCldEventInfo.eventDesc;
						int mDistance = mCldEventInfo.Distance;
						String roadDistance = "";
						// A distance of zero or less is left out, and only the event description
						// is read.
						if (mDistance > 0) {
							roadDistance = NaviAppUtil.meterDisToString(mDistance,
									false);
							roadDistance = Digit2Cnchars.numberIncStrToChinese(roadDistance);
						}
						roadStr = ",路况提醒：前方" + roadDistance + ","
								+ eventDesc.EventDesc;
					}
				}
			}
		}
		// The traffic note is appended only when this setting is on; otherwise just the time and
		// distance are spoken.
		if(initializationBeansKey.isTmcValue()) {
			playStr += roadStr;
		}
		HPVoiceAPI voiceAPI_ = mSysEnv.getVoiceAPI();
		// If a voice is already playing, nothing is spoken and the hour is not recorded, so the
		// next tick in the same minute tries again.
		if (!voiceAPI_.isPlaying()) {
			oClockList.clear();
			oClockList.add(String.valueOf(hour));
			HMIModeUtils.voicePlay(new String[]{playStr}, 1, 12);
		} 
	}
	
	/** 清除计时器操作 */
	public void cancelOclockPlayTask() {
		// Cancels the task and removes any pending post. Nulling the Handler also stops run from
		// posting itself again if it is executing at that moment.
		if (oclockTimerTask != null) {
			oclockTimerTask.cancel();
			// 停止Handler的循环投递
			if (oclockTimerTask.oclockTimerHandler != null) {
				oclockTimerTask.oclockTimerHandler.removeCallbacks(oclockTimerTask);
				oclockTimerTask.oclockTimerHandler = null;
			}
			oclockTimerTask = null;
		}
	}
	
	/** 延迟3秒后开始每秒检查是否需要播报 */
	public void startOclockPlayTask(){
		cancelOclockPlayTask();
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one; run then executes on that thread.
		Handler handler = new Handler();
		oclockTimerTask = new OclockTimerTask(handler);
		handler.postDelayed(oclockTimerTask,1000 * 3);
	}
	
	private OclockTimerTask oclockTimerTask = null;
	/**
	 * Used here as a Runnable that is posted through the Handler created in startOclockPlayTask.
	 */
	class OclockTimerTask extends TimerTask{
		
		 Handler oclockTimerHandler;
		 
		 public OclockTimerTask(Handler handler){
			 oclockTimerHandler = handler;
		 }
		 
		@Override
		public void run() {
			// Settings are re-read on every tick, so a change takes effect within a second.
			initializationBeansKey = HMIModeUtils.initializationBeansKey;
			if (initializationBeansKey.isRingOnTimeValue()
					&& HMIMapSurround.isPlanedRoute(mSysEnv) && CldLocator.isGpsValid()) {
				int[] times = new int[2];
				try {
					times = HMIModeUtils.getCurrentTime();
				} catch (Exception e) {
					startOclockPlayTask();
					e.printStackTrace();
				}
				// Each slot minute spans about sixty ticks. At 14:30, the first tick with no voice
				// playing speaks, sets lastOclockMinute to 30 and oClockList to ["14"], and the
				// later ticks in that minute are then skipped.
				if (times[1] == 0 || times[1] == 30) {// 整点或半点播报
					if (initializationBeansKey.isRingOnTimeValue()
							&& HMIMapSurround.isPlanedRoute(mSysEnv)) {
						HPVoiceAPI voiceAPI_ = mSysEnv.getVoiceAPI();
						boolean isplay = voiceAPI_.isPlaying();
						System.out.println("isplayisplay--" + isplay);
						if (oClockList.contains(String.valueOf(times[0]))
								&& lastOclockMinute == times[1]) {// 根据时分的方式判断是否进行整点播报
							System.out.println("isPlayedOclockisPlayedOclock--oClockList.size()"
									+ oClockList.size() + "true");
						} else {
							System.out.println("isPlayedOclockisPlayedOclock--未进行整点播报");
						}
						if (!oClockList.contains(String.valueOf(times[0]))
								|| lastOclockMinute != times[1]) {// 进行整点播报
							// The list is cleared before speaking and refilled only if speech
							// starts, so a busy voice leaves the slot open for a retry.
							oClockList.clear();
							lastOclockMinute = times[1];
							if(!voiceAPI_.isPlaying()){
								oclockPlayContentDeal(times[0], times[1]);						
							}
						}
					}
				}
			}
			// Re-posts itself one second later for as long as the task has not been cancelled.
			if(oclockTimerHandler != null){
				oclockTimerHandler.postDelayed(this,1000 * 1);
			}
		}
	}
	
}
