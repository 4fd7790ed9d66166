/*
 * Starts engine cloud sync for the address book, routes, or both, and can reload those local
 * stores first. sync maps the SynchType to an engine category (1, 32, or 33, which equals 1 + 32),
 * reports that value in an analytics event, and returns true only when the engine returns 0.
 * loadDateCollectedCloud re-initialises the matching store or stores, then calls sync with the
 * same type.
 */
package com.belbetra.cm.online.api;

import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.HashMap;

/**
 * 我的收藏
 */

public class CldFavorites{
	
	public static enum SynchType{
		SYNCH_ADDRESS,//地址簿
		SYNCH_ROUTE,  //路线
		SYNCH_ALL	  //全部
	}
	
	/**
	 *  同步
	 *  参数：同步类别
	 */
	public static boolean sync(SynchType mSynchType){
		
		boolean result = false;
		// Starts at -1 so a type that matches no case yields false.
		int  ret =-1;
		HashMap<String, String> evtParam = new HashMap<String, String>();
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		switch (mSynchType) {
		case SYNCH_ADDRESS:
			evtParam.put("CMYUN_SYNC_TYPE", "1");
			ret = sysEnv.getCommonAPI().updateKCloud(1);
			break;

		case SYNCH_ROUTE:
			evtParam.put("CMYUN_SYNC_TYPE", "32");
			ret = sysEnv.getCommonAPI().updateKCloud(32);
			break;
			
		case SYNCH_ALL:
			evtParam.put("CMYUN_SYNC_TYPE", "33");
			ret = sysEnv.getCommonAPI().updateKCloud(33);
			break;

		default:
			break;
		}
		// The event is reported before the result is checked, so failed syncs are counted too.
		NaviAppUtil.onUmengEvent("CMYUN_SYNC", evtParam);
		
		result = (ret == 0) ? true : false;
		return result;
		
	}
	
	
	/**
	 *  加载同步的数据
	 *  参数：同步类别
	 */
	public static void  loadDateCollectedCloud(SynchType  mSynchType){
		
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
		HPRoutePlanAPI hPRoutePlanAPI = sysEnv.getRoutePlanAPI();
		
		switch (mSynchType) {
		case SYNCH_ADDRESS:
			addressBookApi.reInit();
			break;

		case SYNCH_ROUTE:
			hPRoutePlanAPI.rsReInit();
			break;
			
		case SYNCH_ALL:
			addressBookApi.reInit();
			hPRoutePlanAPI.rsReInit();
			break;

		default:
			break;
		}
		sync(mSynchType);
	}
	
}
