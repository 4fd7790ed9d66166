/*
 * Reacts to the online-service environment's init callbacks. On a config update it passes three
 * server domains to the traffic module. On device-ID init it gives the account's kuid and duid to
 * the native layer, installs a session carrying the duid and then notifies the push module. On
 * module init it sets one account flag.
 */
package com.belbetra.cm.listener;

import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldSession;
import com.belbetra.log.CldLog;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPKintrAPI;

public class CldOlsInitListener implements CldOlsEnv.ICldOlsBaseInitListener {

	@Override
	public void onUpdateConfig(){
		updateSvrDomain();
	}
	
	private void updateSvrDomain(){
		// The three domains are read again on every config update, so a changed config reaches the
		// traffic module without restarting it.
		CldKNvTmc.getInstance().setSvrAddr(
				CldKConfigAPI.getInstance().getSvrDomain(14),
				CldKConfigAPI.getInstance().getSvrDomain(10),
				CldKConfigAPI.getInstance().getSvrDomain(15));
	}
	@Override
	public void onInitDuid() {
		// 向klan底层库设置当前设备的相关信息		
		int result = HPKintrAPI.setUserInfo(CldKAccountAPI.getInstance().getKuid(),CldKAccountAPI.getInstance().getDuid());
		// The native call's result is only logged, and a failure does not stop the session setup
		// below.
		CldLog.d("HPKintrAPI.init", "result:init duid"+ result + "duid:"+ CldKAccountAPI.getInstance().getDuid());
		// 向klan底层库设置当前设备的session信息
		CldSession session = new CldSession();
		session.DeviceID = CldKAccountAPI.getInstance().getDuid();
		CldKclanEnv.getInstanc().setSession(session);
		CldLog.d("ols", "onInitDuid:"+ session.DeviceID);
		// Push is told last, after both the native layer and the session already carry the duid.
		CldMiPushAPI.onInitDuid();
	}
	@Override
	public void onModuleInit() {
		CldKAccountAPI.getInstance().setAKeyCallMobileSame(true);
	}

}
