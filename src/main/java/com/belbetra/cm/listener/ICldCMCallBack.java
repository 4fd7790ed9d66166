/*
 * Callback interface pairing a boolean isCmNeedHot query with an unInit teardown hook.
 */
package com.belbetra.cm.listener;

public interface ICldCMCallBack {

	boolean isCmNeedHot();
	
	void unInit();
}
