/*
 * Keeps an eagerly created singleton map of refresh flags for four fixed keys, all false at
 * construction. Callers set a flag per key or all at once, and query it later; an unknown key
 * reads as false.
 */
package com.belbetra.hy.truck.limit;

import java.util.HashMap;

public class CldLimitRefreshApi {
	
	private HashMap<String, Boolean> mUpdateMode = new HashMap<>();
	public static boolean mIsContinueNavi = false;

	private static CldLimitRefreshApi ourInstance = new CldLimitRefreshApi();

	public static CldLimitRefreshApi getInstance() {
		return ourInstance;
	}

	private CldLimitRefreshApi(){
		udpate(false);
	}

	public boolean isNeedRefresh(String key){
		if(mUpdateMode.containsKey(key)){
			return mUpdateMode.get(key);
		}else {
			return false;
		}
	}

	/**
	 * Unknown keys are ignored, so only the four keys seeded by udpate can ever be set.
	 */
	public void setNeedRefresh(String key, boolean is){
		if(mUpdateMode.containsKey(key)){
			mUpdateMode.put(key, is);
		}
	}

	public void setNeedRefresh(boolean is){
		udpate(is);
	}

	private void udpate(boolean is){
		mUpdateMode.put("A2", is);
		mUpdateMode.put("A2_h", is);
		mUpdateMode.put("R11", is);
		mUpdateMode.put("Y36", is);
	}

	
}
