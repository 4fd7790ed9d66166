/*
 * Decides from GPS speed when to switch into edog mode automatically. Each check call counts
 * consecutive readings above 8. After five of them, the next one posts a delayed message. Ten
 * seconds later the handler sends message 2078 to the current mode, but only if auto entry is open
 * and the screen is on. close and open toggle that gate, remove cancels a pending entry, and
 * unInit resets the counter and flags.
 */
package com.belbetra.cm.ui.edog.util;

import android.os.Handler;
import android.os.Message;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.util.CldNaviUtil;

public class CldEdogAutoApi {
	
	private static CldEdogAutoApi mEDogApi = new CldEdogAutoApi();
	private CldEdogAutoApi(){}
	public static CldEdogAutoApi getInstance() {
		return mEDogApi;
	}
	
	private final int AUTO_ENTER_TIME = 10000;
    private final int AUTO_ENTER_EDOG = 17;
    
	private boolean isWaitingSend = false;
	private boolean isClose = false;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that first
	 * loads this singleton.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == AUTO_ENTER_EDOG){
				if(!isClose && CldEDogUtil.isScreenOn(HFModesManager.getContext())){
					HFModesManager.getCurrentMode().sendEmptyMessage(2078);
					unInit();
				}
			}
		}};
	
	
	private int mWaitNum = 0;
	public void check(){
		if(isClose){
			return;
		}
    	// With the screen off, the counter and waiting flag are reset and nothing is posted.
    	if(!CldEDogUtil.isScreenOn(HFModesManager.getContext())){
    		unInit();
    		return;
    	}
    	
    	CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
    	if(gpsInfo == null)
    		return;
    	// Once a message is waiting, later readings fall into the else branch and only reset
    	// mWaitNum. The posted message stays pending.
    	if(gpsInfo.dSpeed > 8 && !isWaitingSend ){
    		if(mWaitNum >= 5){
    			isWaitingSend = true;
    			CldLog.i("elog", "auto enter");
    			if(CldNaviUtil.isTestVerson()){
    				CldModeUtils.logToFile("mCurSpeed="+gpsInfo.dSpeed, "eDog.txt");
    			}
        		mHandler.sendEmptyMessageDelayed(AUTO_ENTER_EDOG, AUTO_ENTER_TIME);
    		}else{
    			mWaitNum++;
    			CldLog.i("elog", "mWaitNum="+mWaitNum);
    		}
    	}else{
    		mWaitNum = 0;
    		if(CldNaviUtil.isTestVerson()){
				CldModeUtils.logToFile("mSpeed ="+gpsInfo.dSpeed, "eDog.txt");
			}
    	}
    }
	
	public void close(){
		isClose = true;
	}
	
	public void open(){
		isClose = false;
	}
	
	private void unInit(){
		isWaitingSend = false;
		isClose = false;
		mWaitNum = 0;
	}
	
	/**
	 * Acts only while an entry is pending: it clears the state and drops the delayed message so
	 * the handler never receives it.
	 */
	public void remove(){
		if(isWaitingSend){
			mWaitNum = 0;
			isClose = false;
			CldLog.i("elog", "remove auto enter");
			isWaitingSend = false;
	    	mHandler.removeMessages(AUTO_ENTER_EDOG);
		}
	}

}
