/*
 * Relays guide data to a HUD through app-wide broadcasts. A single shared instance registers an
 * inner callback with CldHudDataDispatcher and turns on HUD posting in CldGuide. The callback
 * reports the stored hudType and broadcasts each ready byte array under the "content" extra.
 */
package com.belbetra.cm.misc.hud;

import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.nv.guide.CldGuide;

/**
 * hud的发送导航数据管理
 */
public class ForyouHudManager {
	private static final String NAVI_DATA_ACTION = "cld.hud.navi.data";
	private static ForyouHudManager manager;
	private ForyouHudDataCB cb;
	private int hudType;
	
	public static ForyouHudManager getInstance(){
		if (null == manager) {
			manager = new ForyouHudManager() ;
		}
		return manager ;
	}
	
	private ForyouHudManager(){
		
	}
	
	/**
	 * 注册导航数据监听
	 */
	public void registerHudDataCB(){
		// cb is created once and then reused. That way unregisterHudDataCB removes the same
		// listener object that was registered.
		if (null == cb) {
			cb = new ForyouHudDataCB();
		}
		CldHudDataDispatcher.getInstance().setCldHudGuideListener(cb);
		CldGuide.setPostHud(true);
		CldNvStatistics.onEvent("eMore_MULTI_CONECT", "eMore_MULTI_CONECT_HY_HUD");
	}
	
	/**
	 * 取消注册
	 */
	public void unregisterHudDataCB(){
		CldGuide.setPostHud(false);
		CldHudDataDispatcher.getInstance().removeCldHudGuideListener(cb);
	}
	
	public void setHudType(int hudType){
		this.hudType = hudType;
	}
	
	private void sendHudData(byte[] bytes){
		Intent intent = new Intent(NAVI_DATA_ACTION);
		intent.putExtra("content", bytes);
		HFModesManager.getContext().sendBroadcast(intent);
	}
	
	private class ForyouHudDataCB implements ICldHudNaviDataCB{

		@Override
		public int getHudType() {
			return hudType;
		}

		@Override
		public void onGuideDataReady(byte[] data) {
			sendHudData(data);
		}
	}

}
