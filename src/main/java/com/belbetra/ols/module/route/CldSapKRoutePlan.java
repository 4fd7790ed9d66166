/*
 * Builds the GET URL for an ETA route request. One data entry carries the start point, a
 * destination list, the plan mode and the avoid-busy flag; common user, session, device and app
 * fields are added at the top level, and the map is serialized to JSON and appended as the params
 * query value on the navi server's eta_rp.ums path.
 */
package com.belbetra.ols.module.route;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.tools.MD5Util;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldSapParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CldSapKRoutePlan {

	private static int	version	= 1;

	public static CldKReturn getMetroRoutePlan(OlsRoutePlanParam param) {

		Map<String, Object> map = new HashMap<String, Object>();
		// 第二层：data字段
		Map<String, Object> mapData = new HashMap<String, Object>();
		// mStarted and mDes must be non-null; CldBllRoutePlan checks this before calling.
		mapData.put("ds", param.mStarted.valueOfDot());

		ArrayList<String> deList = new ArrayList<String>();
		// The destination is sent as a one-element list.
		deList.add(param.mDes.valueOfDot());

		mapData.put("de", deList);
		mapData.put("p", param.mPlanMode);
		// The boolean is sent as 1 or 0.
		mapData.put("atj", param.isAvoidBusy ? 1 : 0);
		int tlnt = param.tlnt;


		ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		dataList.add(mapData);

		map.put("data", dataList);

		/********************* 通用上传参数 **************************/
		CldSapParser
				.putLongToMap(map, "userid", CldKDecoupAPI.getInstance().getKuid());
		CldSapParser.putStringToMap(map, "session", CldKDecoupAPI.getInstance()
				.getSession());

		CldSapParser.putIntToMap(map, "bussinessid", CldOlsEnv.getInstance().getBussinessid());
		map.put("duid", CldKDeviceAPI.getDuid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("version", version);
		map.put("prover", CldOlsEnv.getInstance().getProver());
		/********************* 通用上传参数 **************************/

		// 转Json串
		String sSend = CldSapParser.mapToJson(map);

		String urlTmp = CldDalKConfig.getNaviSvrON() + "eta_rp.ums";

		urlTmp += "?params=" + sSend;

		CldKReturn ckr = new CldKReturn();
		ckr.url = urlTmp;

		CldLog.i("ols", ckr.url);

		return ckr;
	}

	/**
	 * Appends an scode parameter holding the MD5 of the current URL concatenated with the server
	 * time; an empty or null URL is left unchanged.
	 */
	private static void addParam(CldKReturn ckr) {

		if (TextUtils.isEmpty(ckr.url))
			return;
		String tempUrl = ckr.url;

		tempUrl += CldKDeviceAPI.getSvrTime();
		ckr.url = ckr.url + "&scode=" + MD5Util.MD5(tempUrl);

		CldLog.i("ols", ckr.url);
	}

}
