/*
 * Builds the request URLs of the K友 server. Each call starts from a fresh common parameter map,
 * adds its own fields and hands the map, the endpoint and a key to CldOlsNetUtils, returning the
 * CldKReturn without sending anything here. initKeyCode needs no key of its own. The code it
 * fetches must reach setKeyCode before the other requests, since they all pass the static keyCode,
 * which is null until then.
 */
package com.belbetra.ols.module.kfriend;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldPubFuction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Requests of the K friend server, signed with the module key. */
public class CldSapKFriendNavi {
	private static final int APIVER = 1;
	private static final int RSCHARSET = 1;
	private static final int RSFORMAT = 1;

	/**
	 * Holds the decoded form of the server's code and is shared by every request built after
	 * setKeyCode.
	 */
	private static String keyCode;

	/**
	 * A new map on each call, so fields added by one request never carry over into the next.
	 */
	private static Map<String, Object> getPubMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("rscharset", RSCHARSET);
		map.put("rsformat", RSFORMAT);
		map.put("appid", CldOlsEnv.getInstance().getAppid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("duid", CldKDeviceAPI.getDuid());
		map.put("kuid", CldKDecoupAPI.getInstance().getKuid());
		map.put("session", CldKDecoupAPI.getInstance().getSession());
		return map;
	}

	private static CldKReturn get(Map<String, Object> map, String api) {
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrKFriend() + api, keyCode);
	}

	/** Signed with the fixed id, so it works before any key exists. */
	public static CldKReturn initKeyCode() {
		String authId;
		// Test builds and release builds each use their own fixed id as the key for this one
		// request.
		if (CldOlsEnv.getInstance().isTestVersion()) {
			authId = "TEST_AUTH_ID_PLACEHOLDER";
		} else {
			authId = "AUTH_ID_PLACEHOLDER";
		}
		// Only apiver and apptype are sent, not the user or device fields of getPubMap.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrKFriend() + "get_code.php", authId);
	}

	public static void setKeyCode(String code) {
		keyCode = CldPubFuction.decodeKey(code);
	}

	/** K友登录 (daily sign-in) */
	public static CldKReturn kFriendLogin() {
		// Carries only the common fields.
		return get(getPubMap(), "kfriend_login.php");
	}

	/** 驾驶行为上传 */
	public static CldKReturn driveActUpload(int type, int time, int drivetime, int trarvelmileage, int burloil,
			int burloilPer100km, int averagespeed) {
		Map<String, Object> map = getPubMap();
		map.put("type", type);
		map.put("time", time);
		map.put("drivetime", drivetime);
		map.put("trarvelmileage", trarvelmileage);
		map.put("burloil", burloil);
		map.put("burloilper100km", burloilPer100km);
		map.put("averagespeed", averagespeed);
		return get(map, "drive_act_upload.php");
	}

	public static CldKReturn driveActQuery(int taskoid) {
		Map<String, Object> map = getPubMap();
		map.put("taskoid", taskoid);
		return get(map, "drive_act_query.php");
	}

	/** 完成的任务, codes comma separated. */
	public static CldKReturn updateKFriend(List<String> taskCodes) {
		StringBuilder codes = new StringBuilder();
		// Joins with commas, with a separator only between items: ["a", "b"] gives "a,b", and an
		// empty list gives an empty string.
		for (String code : taskCodes) {
			codes.append(codes.length() > 0 ? "," : "").append(code);
		}
		Map<String, Object> map = getPubMap();
		map.put("taskcodes", codes.toString());
		return get(map, "update_task.php");
	}

	/** 导航任务 of a drive of distance metres. */
	public static CldKReturn updateNaviTask(int distance) {
		Map<String, Object> map = getPubMap();
		map.put("distance", distance);
		return get(map, "update_navi_task.php");
	}

	public static CldKReturn updateKGoCity(int areaCode, int cityCode, String areaName, String cityName) {
		Map<String, Object> map = getPubMap();
		map.put("areacode", areaCode);
		map.put("citycode", cityCode);
		map.put("areaname", areaName);
		map.put("cityname", cityName);
		return get(map, "update_city.php");
	}

	/** 当前用户的K友信息 */
	public static CldKReturn getInfo() {
		return get(getPubMap(), "get_info.php");
	}

	/** 其他K友的信息, by road id or by account (kXX). */
	public static CldKReturn getOtherKFriendInfo(int roadid, String kXX) {
		Map<String, Object> map = getPubMap();
		map.put("roadid", roadid);
		// roadid is always sent; kxx only when given, so a null account sends roadid alone.
		if (kXX != null) {
			map.put("kxx", kXX);
		}
		return get(map, "get_other_info.php");
	}

	/** The same query as a post. */
	public static CldKReturn getOtherKFriendInfoEx(int roadid, String kXX) {
		Map<String, Object> map = getPubMap();
		map.put("roadid", roadid);
		if (kXX != null) {
			map.put("kxx", kXX);
		}
		// Same fields as getOtherKFriendInfo, but sent with getPostParms to its own endpoint.
		return CldOlsNetUtils.getPostParms(map, CldDalKConfig.getNaviSvrKFriend() + "get_other_info_ex.php", keyCode);
	}
}
