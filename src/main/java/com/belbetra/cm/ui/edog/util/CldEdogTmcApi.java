/*
 * Collects recent vehicle positions, sends them periodically as roaming traffic broadcast
 * requests, and queues traffic text for speech. locRefresh keeps up to five of the newest
 * positions in mUpdateParam and calls start. start schedules updateRoamBroadcast only once five
 * positions are held. stop cancels that task and drops the positions. setTmcPlayContent retries
 * speech while the voice channel is busy.
 */
package com.belbetra.cm.ui.edog.util;

import android.text.TextUtils;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.kclan.ktmc.CldKtmcRoamUpdateParam;
import com.belbetra.kclan.ktmc.CldRoamParamPosition;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.utils.CldTask;

import hmi.packages.HPLocAPI;
import hmi.packages.HPVoiceAPI;

import java.util.concurrent.ScheduledFuture;

public class CldEdogTmcApi {
	private static CldEdogTmcApi mTmcApi = new CldEdogTmcApi();

	private CldEdogTmcApi() {
	}

	public static CldEdogTmcApi getInstance() {
		return mTmcApi;
	}
	private ScheduledFuture<?> tmcTimer;
	private boolean mStartTmcTimer;
	private CldKtmcRoamUpdateParam mUpdateParam;
	
	public void start(){
		// With fewer than five positions nothing is scheduled and mStartTmcTimer stays false, so
		// locRefresh keeps calling start until the fifth fix arrives.
		if (mUpdateParam == null  || mUpdateParam.NumOfPos < 5) {
			return;
		}
		CldLog.i("clp", "start");
		mStartTmcTimer = true;
		tmcTimer = CldTask.schedule(new Runnable() {
			@Override
			public void run() {
				CldLog.i("clp", "updateRoad");
				if (mUpdateParam == null || mUpdateParam.NumOfPos < 5) {
					return;
				}
				CldKtmc.getInstance().updateRoamBroadcast(mUpdateParam, 0);
			}
		}, 500, 90000);
	}
	
	public void locRefresh(){
		if (mUpdateParam == null){
			mUpdateParam = new CldKtmcRoamUpdateParam();
		}
		CldRoamParamPosition position = getLocPosition();
		if (position == null) {
			return;
		}
		CldLog.i("clp", "locRefresh");
		CldRoamParamPosition[] objpos = mUpdateParam.pPositions;
		if (objpos == null){
			objpos = new CldRoamParamPosition[5];
		}
		// Each stored position with nonzero x moves up one slot, leaving the newest at index 0,
		// and whatever sat in slot 4 is overwritten. On the first call count is 0, so NumOfPos is
		// 1. Once four valid entries are held, count is 4 and NumOfPos becomes 5.
		int nLen = objpos.length-1;
		int count = 0;
		for (int i = nLen-1; i >= 0; i--) {
			if (objpos[i] != null && objpos[i].x != 0) {
				objpos[i + 1] = objpos[i];
				count++;
			}
		}
		objpos[0] = position;
		mUpdateParam.pPositions = objpos;
		mUpdateParam.NumOfPos = count+1;
		CldLog.i("clp", "mUpdateParam.NumOfPos="+mUpdateParam.NumOfPos);
		// The device id and auth key are written on every call, so each broadcast carries the
		// latest values.
		mUpdateParam.ulDeviceID = CldKAccountAPI.getInstance().getDuid();
		mUpdateParam.szAuthKey = CldNaviCtx.getProjectParam().authCode;
		
		if(!mStartTmcTimer){
			start();
		}
	}
	
	private CldRoamParamPosition getLocPosition(){
		CldLocator.GPSPosInfo gpsPosInfo = CldLocator.getGpsPosInfo();
		HPLocAPI.HPLocCurrentPosition position = CldLocator.getCurrentPosition();
		if (null == gpsPosInfo) {
			return null;
		}
		CldRoamParamPosition mPos = new CldRoamParamPosition();
		mPos.x = (int) position.getPosition().x;
		mPos.y = (int) position.getPosition().y;
		// Maps direction d to (450 - d) mod 360: 90 gives 0, 0 gives 90, and 180 gives 270.
		mPos.direction = (450 - position.b9Direction)%360;
		// The cast applies before the multiply, so speed is truncated to an integer and then
		// scaled by 1000: 45.8 becomes 45000.
		mPos.speed = (int)gpsPosInfo.gpsInfo.dSpeed *1000;
		CldLog.i("clp", "getLocPosition direction="+mPos.direction
				+ ";speed=" + mPos.speed + ";time=" + mPos.gpstime
				+ ";mPos.x=" + mPos.x + ";mPos.y=" + mPos.y);
		return mPos;
	}
	
	private int mPlayCount = 0;
	private String mContent;
	private ScheduledFuture<?> mPlayTimer;
	public void setTmcPlayContent(String content){
		if(TextUtils.isEmpty(content)){
			 return;
		}
		 
		mContent = content;
		// New content resets the retry count and cancels any earlier speech task, so only the
		// latest text is queued.
		mPlayCount = 0;
		if(mPlayTimer != null && !mPlayTimer.isCancelled()){
			mPlayTimer.cancel(false);
		}
		 
		mPlayTimer = CldTask.schedule(new Runnable() {
			@Override
			public void run() {
				// If the voice channel is free, the text is spoken unless the map activity is
				// stopped. The task then ends either way and the text is cleared.
				if(!CldVoiceApi.isPlayingVoice){
					if(!CldActivitySwiUtil.isMapActivityStoped()){
						HPVoiceAPI mVoiceApi= CldNvBaseEnv.getHpSysEnv().getVoiceAPI();
						HPVoiceAPI.HPVoiceId[] ids = new HPVoiceAPI.HPVoiceId[1];
	   	            	mVoiceApi.setDigitReadType(0);
	   	            	ids[0] = new HPVoiceAPI.HPVoiceId();
	   	            	ids[0].blUText = true;
	   	            	ids[0].setText(mContent);
	   	      			mVoiceApi.play(ids,1,10);
					}
   	            	mPlayTimer.cancel(false);
   	            	mContent = "";
				}else{
					// While the channel is busy, each tick counts up. The sixth busy tick, when
					// the count has reached 5, ends the task without speaking.
					if(mPlayCount == 5){
						mPlayTimer.cancel(false);
					}else{
						mPlayCount++;
					}
				}
			}
		}, 500, 2000);	
	}
	
	public void stop(){
		CldLog.i("clp", "stop");
		if (tmcTimer != null) {
			tmcTimer.cancel(false);
			mStartTmcTimer = false;
		}
		// Clearing the parameter discards the stored positions, so after stop five new fixes are
		// needed before start schedules again.
		mUpdateParam = null;
		
	}
}
