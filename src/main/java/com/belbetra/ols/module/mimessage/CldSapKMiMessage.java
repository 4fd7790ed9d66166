/*
 * Builds the GET requests of the message-history server. Each method takes the common map from
 * getPubMap, adds a messageid where one is needed, and sends it through get, which puts that
 * server's base address before the script name. The common map carries the version fields and the
 * current app, device, user and session, read anew for each request.
 */
package com.belbetra.ols.module.mimessage;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.HashMap;
import java.util.Map;

/** Requests of the message server: the user's message history and its upkeep. */
public class CldSapKMiMessage {
	private static final int APIVER = 1;
	private static final int RSCHARSET = 1;
	private static final int RSFORMAT = 1;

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
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrMiMessage() + api);
	}

	/** 最新的消息 */
	public static CldKReturn getLastestMessageHistory() {
		// Sends only the common fields, with no message id.
		return get(getPubMap(), "get_lastest_msg.php");
	}

	/** 比messageId新的消息 */
	public static CldKReturn getNewMessageHistory(String messageId) {
		Map<String, Object> map = getPubMap();
		// The id is sent as the caller's string, unparsed.
		map.put("messageid", messageId);
		return get(map, "get_new_msg.php");
	}

	public static CldKReturn deleteMessageHistory(String messageId) {
		Map<String, Object> map = getPubMap();
		map.put("messageid", messageId);
		return get(map, "delete_msg.php");
	}

	/** 把推送收到的消息记入用户的消息历史 */
	public static CldKReturn uploadMessage(String messageId, long kuid) {
		Map<String, Object> map = getPubMap();
		map.put("messageid", messageId);
		// This put replaces the kuid that getPubMap stored, since a HashMap keeps one value per
		// key. The message is therefore recorded for the kuid passed in, not for the logged-in
		// user.
		map.put("kuid", kuid);
		return get(map, "upload_msg.php");
	}
}
