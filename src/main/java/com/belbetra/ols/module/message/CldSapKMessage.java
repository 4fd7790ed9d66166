/*
 * Builds the GET requests of the message server. Each public method starts from getPubMap, which
 * holds the fixed version fields and the current app, business, device, user and session. The
 * method adds its own fields and hands the map to get, which joins the message server's base
 * address with the script name. The CldKReturn comes back to the caller without being read here.
 */
package com.belbetra.ols.module.message;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.message.bean.CldKMessage;
import com.belbetra.ols.tools.parse.CldKBaseParse;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Requests of the K message server. */
public class CldSapKMessage {
	private static final int APIVER = 1;
	private static final int RSCHARSET = 1;
	private static final int RSFORMAT = 1;

	/**
	 * A new map on each call keeps the fields one request adds out of the next. kuid and session
	 * are read at each call, so a request sent after a login carries the new user.
	 */
	private static Map<String, Object> getPubMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("rscharset", RSCHARSET);
		map.put("rsformat", RSFORMAT);
		map.put("appid", CldOlsEnv.getInstance().getAppid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("bussinessid", CldOlsEnv.getInstance().getBussinessid());
		map.put("duid", CldKDeviceAPI.getDuid());
		map.put("kuid", CldKDecoupAPI.getInstance().getKuid());
		map.put("session", CldKDecoupAPI.getInstance().getSession());
		return map;
	}

	private static CldKReturn get(Map<String, Object> map, String api) {
		// The api name is appended as is, so the configured base must end where the script name
		// begins.
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrMsg() + api);
	}

	/** 新消息: newer than lastId, of the types in filter. */
	public static CldKReturn recMessage(int messagetype, long lastId, long lastTime, String filter) {
		Map<String, Object> map = getPubMap();
		map.put("messagetype", messagetype);
		map.put("lastid", lastId);
		map.put("lasttime", lastTime);
		// The filter string is sent as given, with no check or encoding here.
		map.put("filter", filter);
		return get(map, "kmsg_rec_msg.php");
	}

	/** 历史消息: count messages of a type older than messageid (0: the newest). */
	public static CldKReturn getMessageHistory(int messagetype, int count, long messageid, long downloadtime) {
		Map<String, Object> map = getPubMap();
		map.put("messagetype", messagetype);
		map.put("count", count);
		map.put("messageid", messageid);
		map.put("downloadtime", downloadtime);
		return get(map, "kmsg_get_history.php");
	}

	/** 未读消息 of the types, comma separated. */
	public static CldKReturn getUnreadMessage(String messagetypes) {
		Map<String, Object> map = getPubMap();
		// Several types go as one comma-separated string, under the same key that recMessage fills
		// with a single int.
		map.put("messagetype", messagetypes);
		return get(map, "kmsg_get_unread.php");
	}

	/** 标记已读, ids comma separated. */
	public static CldKReturn updateMessageStatus(String messageids) {
		Map<String, Object> map = getPubMap();
		// The ids travel as one comma-separated string, so the caller joins them before the call.
		map.put("messageids", messageids);
		return get(map, "kmsg_update_status.php");
	}

	/** 消息列表 */
	public static class ProtKMessages extends CldKBaseParse.ProtBase {
		public List<CldKMessage> data;
	}
}
