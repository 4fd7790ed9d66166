/*
 * Switches the app into and out of electronic-dog mode and answers two device-state queries.
 * enterToEDog opens a mode screen. init raises isInEDog, starts the speed, traffic and network
 * helpers, then applies the edog settings. unInit lowers the flag, stops or resets helpers and
 * restores the navigation settings.
 */
package com.belbetra.cm.ui.edog.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.edog.mode.CldModeA7;
import com.belbetra.cm.ui.edog.mode.CldModeA8;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.file.CldFile;
import com.belbetra.nv.guide.CldGuide;

public class CldEDogUtil {
	
	public static boolean isInEDog = false;
	/**
	 * Always sets the guide refresh type to 1 first. dogType 1 opens CldModeA8, 2 opens CldModeA7,
	 * and any other value opens nothing.
	 */
	public static void enterToEDog(int dogType){
		CldGuide.setNaviRefreshType(1);
		if(dogType == 1){
			HFModesManager.createMode(CldModeA8.class);	
		}else if(dogType == 2){
			HFModesManager.createMode(CldModeA7.class);
		}
		
	}
	
	public static void init() {
		isInEDog = true;
		CldEdogSpeedApi.getInstance().start();
		CldEdogTmcApi.getInstance().start();
		CldEDogNetApi.getInstance().checkNet();
		CldEDogSetting.setEdogSetting();
	}
	
	public static void unInit(){
		isInEDog = false;
		CldGuideRecord.getInStance().clearRecord();
		CldEDogPlayApi.getInstance().uiInit();
		CldEdogSpeedApi.getInstance().stop();
		CldEDogNetApi.getInstance().unInit();
		CldEDogApi.getInstance().unInit();
		CldEDogSetting.recoveryNaviSetting();
	}
	
	public static void resetUnInit(){
		CldFile.delete(CldEDogApi.getInstance().getEDogDir());
		CldEDogApi.getInstance().init();
	}
	
	/**
	 * A NullPointerException from PowerManager is logged and reported as screen off.
	 */
	public static boolean isScreenOn(Context context){
    	PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE); 
    	try{ 
    		if (pm.isScreenOn()){
    			return true;
    		} 
    	}catch (NullPointerException e){
    		e.printStackTrace();
    	} 
    	return false;
    }
	
	public static boolean isHalfVoice() {
		AudioManager mAudioManager = (AudioManager) HFModesManager.getContext().getSystemService(HFModesManager.getContext().AUDIO_SERVICE);
		int steamTag = AudioManager.STREAM_MUSIC;
		int streamVolume = mAudioManager.getStreamVolume(steamTag); //当前音量值
		int streamMaxVolume = mAudioManager.getStreamMaxVolume(steamTag); //最大音量值
		// Zero volume counts as half voice, which also keeps the division below from dividing by
		// zero.
		if (streamVolume <= 0) {
			return true;
		}
		// Integer ratio of max to current volume. With max 15, volume 3 gives 5 and returns true,
		// while volume 4 gives 3 and returns false.
		int fen = streamMaxVolume / streamVolume;
 		if(fen < 4){
 			return false;
 		}else{
 			return true;
 		}
 	}
}
