/*
 * Responds to init events from the online-service base. onUpdateConfig reads server domains by
 * numeric key from CldKConfigAPI and, in test or engineering mode, lets an nvconfig.ini in the app
 * path override some of them. It then pushes the results into the traffic, location, native
 * interface and map download components. onInitDuid passes the device id to the native user info
 * and to a new kclan session, then forwards to an optional callback set through setCallBack. Both
 * domain routing and onModuleInit branch on bit 4 of the engine's enginInitType.
 */
package com.belbetra.nv.online;

import android.text.TextUtils;

import com.belbetra.file.CldIniFile;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldSession;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldOlsInitCallBack;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.search.CldKSearchAPI;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPKintrAPI;

public class CldOlsInitListener implements CldOlsEnv.ICldOlsBaseInitListener {

	
	private ICldOlsInitCallBack callBack;
	
	@Override
	public void onUpdateConfig() {
		updateSvrDomain();
		updateRateRefer();
	}
	
	private void updateRateRefer(){
		CldNaviUtil.setLocUploadInterval(false,0,0);
	}
	
	private void updateSvrDomain() {
		String naviUrl = CldKConfigAPI.getInstance().getSvrDomain(18);
		String openUrl = CldKConfigAPI.getInstance().getSvrDomain(1014);
		String naviUrl1= CldKConfigAPI.getInstance().getSvrDomain(18);
		String tmcUrl  = CldKConfigAPI.getInstance().getSvrDomain(1016);
		String svr_pos = CldKConfigAPI.getInstance().getSvrDomain(19);
		//测试版本，重新赋值服务器地址
		if (CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode()) {
			// Each ini lookup gets the server value already read as its default, so a key missing
			// from the file keeps the server domain.
			String path = CldNvBaseEnv.getAppPath()+"/nvconfig.ini";
			CldIniFile nvConfig = new CldIniFile(path);
			tmcUrl = (String)nvConfig.getValue("config", "tmc", tmcUrl);
			
			naviUrl = (String)nvConfig.getValue("config", "navi", naviUrl);
			tmcUrl = (String)nvConfig.getValue("config", "tmc", tmcUrl);
			openUrl = (String)nvConfig.getValue("config", "open", openUrl);
			naviUrl1 = (String)nvConfig.getValue("config", "navi1", naviUrl1);
			svr_pos = (String)nvConfig.getValue("config", "svr_pos", svr_pos);
		}
		// The content domain is always taken from the server config; only svr_pos and tmcUrl may
		// come from the ini overrides.
		String svr_content = CldKConfigAPI.getInstance().getSvrDomain(7); 
		CldKNvTmc.getInstance().setSvrAddr(svr_content,svr_pos,tmcUrl);
		
		String locUlr = CldKConfigAPI.getInstance().getSvrDomain(1010);
		// The suffix is appended with no separator, so a domain of "a/" becomes "a/loc".
		locUlr=locUlr+"loc";
		CldLog.d("locUlr_update:", locUlr);

		// With bit 4 set, the open domain is passed on and the inner location URL is left
		// untouched; otherwise the open domain is passed as null and the location URL is set.
		if ((CldEngine.getInstance().enginInitType & 4) == 4) {
			HPKintrAPI.setDomain(naviUrl, tmcUrl, openUrl, naviUrl1);
		} else {
			CldLocationManager.getInstance().setInnerLocUrl(locUlr);
			HPKintrAPI.setDomain(naviUrl, tmcUrl, null, naviUrl1);
		}
		HPCommonAPI instance=CldNvBaseEnv.getHpSysEnv().getCommonAPI();
		int firewall=CldKConfigAPI.getInstance().getSvrSwitch(1023);
		HPDefine.HPLongResult result = new HPDefine.HPLongResult();
		// A switch value of exactly 1 sends 0x02 as parameter 5; any other value, including an
		// unset one, sends 0x00.
		result.setData(1 == firewall ? 0x02 : 0x00);
		instance.setOtherParams(5, result);
		
		
		//设置导航下载地址
		String downloadUrl = CldKConfigAPI.getInstance().getSvrDomain(23);
		// When the config provides no domain, the built-in default is used; lower-casing then
		// applies to whichever value is kept.
		if (TextUtils.isEmpty(downloadUrl)) {
			downloadUrl = "http://download.mapdata.example/data/cnfmm";
		}
		if (!TextUtils.isEmpty(downloadUrl)) {
			downloadUrl = downloadUrl.toLowerCase();
		}
		CnvMapMgr.getInstance().setDownloadDomain(downloadUrl);
	}

	@Override
	public void onInitDuid() {

		// User id 0 is sent together with the device id; the same device id also becomes the
		// session's DeviceID.
		HPKintrAPI.setUserInfo(0L, CldKDeviceAPI.getDuid());
		CldSession session = new CldSession();
		session.DeviceID = CldKDeviceAPI.getDuid();
		CldKclanEnv.getInstanc().setSession(session);
		CldLog.d("ols", "onInitDuid:"+session.DeviceID);
		
		// The callback is optional; when none is set, only the native and session state are
		// updated. It must be set before this event fires to receive it.
		if(null != callBack)
			callBack.onInitDuid();
	}
	@Override
	public void onModuleInit() {
		// Tests the same bit 4 that updateSvrDomain uses to choose its domain routing.
		if((CldEngine.getInstance().enginInitType & 4) > 0){
			CldKSearchAPI.setNoFilterMenu(true);
			CldKSearchAPI.setUnUseCach(false);
		}
	}

	public ICldOlsInitCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(ICldOlsInitCallBack callBack) {
		this.callBack = callBack;
	}
}
