/*
 * Forwards the online-service DUID initialization notification to CldMiPushAPI.onInitDuid.
 */
package com.belbetra.cm.listener;

import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.nv.frame.ICldOlsInitCallBack;

public class CldOlsInitCallBack implements ICldOlsInitCallBack{

	@Override
	public void onInitDuid() {
		CldMiPushAPI.onInitDuid();
	}

}
