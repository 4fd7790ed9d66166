/*
 * Builds the requests of the public services and returns each CldKReturn unread. getPubMap gives
 * only the three version fields. Each method then adds the identity and query fields its server
 * needs, mostly from its arguments, and sends a GET to a script under the map, RTI or public
 * server base. shareKCItem alone sends a POST, to the open platform. The navigation device calls
 * build their map with kpndMap instead, and all of them go to one device server address, differing
 * only by "act".
 */
package com.belbetra.ols.module.pub;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.pub.bean.CldShareItem;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Requests of the public services: versions, limits, sharing, navigation devices. */
public class CldSapKCommon {
	private static final int APIVER = 1;
	private static final int RSCHARSET = 1;
	private static final int RSFORMAT = 1;
	private static final int UMSAVER = 2;

	/**
	 * A new map each call keeps one request's fields out of the next. The map carries no identity,
	 * which the callers add when their server needs it.
	 */
	private static Map<String, Object> getPubMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("rscharset", RSCHARSET);
		map.put("rsformat", RSFORMAT);
		return map;
	}

	/** 在线地图版本 */
	public static CldKReturn checkOnlineMapVersion(int rstype, int product, int version, int mapCode) {
		Map<String, Object> map = getPubMap();
		map.put("rstype", rstype);
		map.put("product", product);
		map.put("version", version);
		map.put("mapcode", mapCode);
		// Unlike the arguments, apptype and prover are read from CldOlsEnv at the time of the
		// call.
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("prover", CldOlsEnv.getInstance().getProver());
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrPub() + "get_map_version.php");
	}

	/** 路况版本 */
	public static CldKReturn checkKrtiVersion() {
		Map<String, Object> map = getPubMap();
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrRTI() + "get_rti_version.php");
	}

	/** 支持路况的城市 */
	public static CldKReturn updateCityId(int bussinessid, int version, int apptype, long duid) {
		Map<String, Object> map = getPubMap();
		// Every value of this request comes from the caller, with nothing read from the
		// environment.
		map.put("bussinessid", bussinessid);
		map.put("version", version);
		map.put("apptype", apptype);
		map.put("duid", duid);
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrRTI() + "get_rti_city.php");
	}

	/** 分享条目: a post of the items to the users they are shared with. */
	public static CldKReturn shareKCItem(long kuid, String session, int bussinessid, int version, long duid,
			String nickname, int type, long itemid, String srpid, int flag, List<CldShareItem> items) {
		Map<String, Object> map = getPubMap();
		// umsaver 2 is sent only with the share request.
		map.put("umsaver", UMSAVER);
		map.put("kuid", kuid);
		map.put("session", session);
		map.put("bussinessid", bussinessid);
		map.put("version", version);
		map.put("duid", duid);
		map.put("appid", CldOlsEnv.getInstance().getAppid());
		map.put("nickname", nickname);
		map.put("type", type);
		map.put("itemid", itemid);
		// A null srpid leaves the key out rather than sending it as null.
		if (srpid != null) {
			map.put("srpid", srpid);
		}
		map.put("flag", flag);
		List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
		// A null items list sends an empty "vershareitems" list. Each item becomes a map of name,
		// type, x and y, and a null entry in the list throws at item.name.
		if (items != null) {
			for (CldShareItem item : items) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("name", item.name);
				m.put("type", item.type);
				m.put("x", item.x);
				m.put("y", item.y);
				lst.add(m);
			}
		}
		map.put("vershareitems", lst);
		// This is a POST, unlike the other requests. The third argument is passed as an empty
		// string.
		return CldOlsNetUtils.getPostParms(map, CldDalKConfig.getNaviSvrOpenPlatform() + "kcloud/kcshareitem", "");
	}

	/** 地域限行信息 */
	public static CldKReturn getDistLimitInfo(int type, int distId, long duid, long kuid, String session,
			int bussinessid, int version, int apptype, String appver, int cid) {
		Map<String, Object> map = getPubMap();
		map.put("type", type);
		map.put("districtid", distId);
		map.put("duid", duid);
		map.put("kuid", kuid);
		map.put("session", session);
		map.put("bussinessid", bussinessid);
		map.put("version", version);
		map.put("apptype", apptype);
		map.put("appver", appver);
		map.put("cid", cid);
		// Identity and version values are all passed in by the caller and sent as given.
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrPub() + "get_limit_info.php");
	}

	/** 附近加油站 */
	public static CldKReturn checkCZBGas(double lat, double lon) {
		Map<String, Object> map = getPubMap();
		map.put("lat", lat);
		map.put("lon", lon);
		// Only the position and the version fields are sent, with no user or device identity.
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrPub() + "czb_gas.php");
	}

	public static CldKReturn checkKpndUpdate(String sn, String ver, String ano, String safecode, String bluetooth,
			String wifi, String iccid, String spno, String camerano) {
		// province 0 asks for the plain check, and checkKpndUpdateByProvince sends 1.
		return kpndUpdate(sn, ver, ano, safecode, bluetooth, wifi, iccid, spno, camerano, 0);
	}

	/** The same check with the province's area code. */
	public static CldKReturn checkKpndUpdateByProvince(String sn, String ver, String ano, String safecode,
			String bluetooth, String wifi, String iccid, String spno, String camerano) {
		return kpndUpdate(sn, ver, ano, safecode, bluetooth, wifi, iccid, spno, camerano, 1);
	}

	private static CldKReturn kpndUpdate(String sn, String ver, String ano, String safecode, String bluetooth,
			String wifi, String iccid, String spno, String camerano, int province) {
		Map<String, Object> map = kpndMap(sn, ver, ano, bluetooth, wifi, iccid);
		// safecode, spno and camerano are added on top of the device fields from kpndMap.
		map.put("safecode", safecode);
		map.put("spno", spno);
		map.put("camerano", camerano);
		map.put("province", province);
		map.put("act", "checkupdate");
		// No script name is appended. Every device request goes to the same address and differs
		// only by its act value.
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrKPnd());
	}

	/** 提交升级结果 */
	public static CldKReturn noticeKpndUpdateResult(String sn, String ver, String ano, int state, String message,
			String bluetooth, String wifi, String iccid) {
		Map<String, Object> map = kpndMap(sn, ver, ano, bluetooth, wifi, iccid);
		map.put("state", state);
		map.put("message", message);
		map.put("act", "noticeupdate");
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrKPnd());
	}

	/** 验证正品 */
	public static CldKReturn checkKpndGenuine(String sn, String ver, String ano, String safecode) {
		// The genuine check passes null for bluetooth, wifi and iccid, so those keys are present
		// with null values, which a HashMap accepts.
		Map<String, Object> map = kpndMap(sn, ver, ano, null, null, null);
		map.put("safecode", safecode);
		map.put("act", "checkgenuine");
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrKPnd());
	}

	/** FF激活码: code9 is a random number the reply is bound to. */
	public static CldKReturn getFFActiveCode(String duid, String security, String code9) {
		// Built without getPubMap or kpndMap, so no version fields are sent, and duid comes from
		// the argument, not from the device.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("duid", duid);
		map.put("security", security);
		map.put("code9", code9);
		map.put("act", "activecode");
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrKPnd());
	}

	private static Map<String, Object> kpndMap(String sn, String ver, String ano, String bluetooth, String wifi,
			String iccid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sn", sn);
		map.put("ver", ver);
		map.put("ano", ano);
		map.put("bluetooth", bluetooth);
		map.put("wifi", wifi);
		map.put("iccid", iccid);
		// duid is always the device's own, from CldKDeviceAPI, while the other values come from
		// the caller.
		map.put("duid", CldKDeviceAPI.getDuid());
		return map;
	}
}
