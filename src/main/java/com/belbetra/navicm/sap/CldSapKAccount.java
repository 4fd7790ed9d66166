/*
 * Builds one GET request per account operation. params() starts every map with the four protocol
 * fields, each method adds its own values, and request() signs the map with the decoded keyCode,
 * fetches the answer and parses it as json. errCode turns that json into the return value, so -1
 * covers no answer, an answer that cannot be parsed and one without errcode. The result setters
 * run whenever json arrived, whatever errcode says, and optLong or optString give 0 or "" for a
 * missing field. The instance is a lazily made singleton, and keyCode is shared by every request
 * it sends.
 */
package com.belbetra.navicm.sap;

import com.belbetra.navicm.sap.bean.CldSapKAParm;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the K account server, as CldSapKMessage makes those of the message server: GET
 * requests signed with the account key, answered in json. Each request returns the server's
 * errcode (0 success), -1 when there is no answer, and writes what the answer carries into parm.
 */
public class CldSapKAccount {
	/**
	 * Sent with every request by params(), in this order.
	 */
	private static final int APIVER = 1;
	private static final int RSCHARSET = 1;
	private static final int RSFORMAT = 1;
	private static final int UMSAVER = 2;

	private static CldSapKAccount cldSapKAccount;

	/** Set by initKeyCode() or setKeyCode(); it signs every request. */
	private String keyCode = "";

	private CldSapKAccount() {
	}

	public static CldSapKAccount getInstance() {
		if (cldSapKAccount == null) {
			cldSapKAccount = new CldSapKAccount();
		}
		return cldSapKAccount;
	}

	public String getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}

	/** Fetches the account key; 0 when the server gave one. */
	public int initKeyCode() {
		JSONObject json = request("kaccount_get_code.php", params());
		// The key is replaced only when the answer has a code field; otherwise the earlier key
		// stays in use for later requests.
		if (json != null && json.has("code")) {
			keyCode = json.optString("code");
		}
		return errCode(json);
	}

	/** Registers the device; 0, or 301 when it was registered before. Both give the duid. */
	public int deviceRegister(String deviceCode, String deviceName, int osType, String apptype, CldSapKAParm parm,
			String osVersion, String model, String wifiMac, String blueMac, String imei, String sn, String prover,
			String imsi, String appver, String mapver) {
		Map<String, Object> map = params();
		map.put("devicecode", deviceCode);
		putDevice(map, deviceName, osType, apptype, osVersion, model, wifiMac, blueMac, imei, sn, prover, imsi,
				appver, mapver);
		JSONObject json = request("kaccount_device_register.php", map);
		if (json != null) {
			// Written for any answer, so with an errcode other than 0 or 301 the duid is whatever
			// the answer holds, or 0 when it has none.
			parm.setDuid(json.optLong("duid"));
		}
		return errCode(json);
	}

	public int updateDeviceInfo(long duid, String deviceName, int osType, String apptype, String osVersion,
			String model, String wifiMac, String blueMac, String imei, String sn, String prover, String imsi,
			String appver, String mapver) {
		Map<String, Object> map = params();
		map.put("duid", duid);
		putDevice(map, deviceName, osType, apptype, osVersion, model, wifiMac, blueMac, imei, sn, prover, imsi,
				appver, mapver);
		return errCode(request("kaccount_update_device_info.php", map));
	}

	/** 101 when the name is taken; then parm holds its kuid. */
	public int isRegisterUser(String username, long svrTime, CldSapKAParm parm) {
		Map<String, Object> map = params();
		map.put("loginname", username);
		map.put("timestamp", svrTime);
		JSONObject json = request("kaccount_is_register.php", map);
		if (json != null) {
			// Stored even when the name is free, so the kuid is then 0 unless the answer carries
			// one.
			parm.setKuid_reg_user(json.optLong("kuid"));
		}
		return errCode(json);
	}

	/** Asks whether the registration SMS of guid has arrived; 0 gives the new kuid and name. */
	public int registerBySms(String guid, String lip, CldSapKAParm parm) {
		Map<String, Object> map = params();
		map.put("guid", guid);
		map.put("lip", lip);
		JSONObject json = request("kaccount_register_by_sms.php", map);
		if (json != null) {
			parm.setKuid_reg_sms(json.optLong("kuid"));
			parm.setLoginname_reg_sms(json.optString("loginname"));
		}
		return errCode(json);
	}

	public int login(String loginName, String pwd, String apptype, CldSapKAParm parm) {
		Map<String, Object> map = params();
		map.put("loginname", loginName);
		map.put("loginpwd", pwd);
		map.put("apptype", apptype);
		JSONObject json = request("kaccount_login.php", map);
		if (json != null) {
			// These are what later calls take: kuid and session for sessionParams, and crc as the
			// crcSession of getRoadKFellows.
			parm.setKuid_login(json.optLong("kuid"));
			parm.setSession_login(json.optString("session"));
			parm.setCrc_session(json.optLong("crc"));
		}
		return errCode(json);
	}

	public int loginOut(long kuid, String session, int bussinessid) {
		// sessionParams adds kuid, session and bussinessid after the protocol fields.
		return errCode(request("kaccount_login_out.php", sessionParams(kuid, session, bussinessid)));
	}

	public int getUserInfo(long kuid, String session, int bussinessid, CldSapKAParm parm) {
		JSONObject json = request("kaccount_get_user_info.php", sessionParams(kuid, session, bussinessid));
		if (json != null) {
			// A new CldUserInfo replaces any earlier one on each answer; missing text fields
			// become "" and a missing sex becomes 0.
			CldSapKAParm.CldUserInfo info = new CldSapKAParm.CldUserInfo();
			info.setLoginName(json.optString("loginname"));
			info.setUserName(json.optString("username"));
			info.setUserAlias(json.optString("useralias"));
			info.setEmail(json.optString("email"));
			info.setMobile(json.optString("mobile"));
			info.setSex(json.optInt("sex"));
			parm.setUserInfo(info);
		}
		return errCode(json);
	}

	/** Reports the device and its use before the K friend service is first used. */
	public int uploadData(long kuid, String apptype, long duid, String prover, int screenW, int screenH,
			int osType, int uimtype, String wifiMac, String imei, String blueMac, String appver, String model,
			String sn, String osVersion, String osRelease) {
		// Built by hand rather than through putDevice: it adds screen size, uimtype and osrelease,
		// and it leaves out devicename, imsi and mapver.
		Map<String, Object> map = params();
		map.put("kuid", kuid);
		map.put("apptype", apptype);
		map.put("duid", duid);
		map.put("prover", prover);
		map.put("screenw", screenW);
		map.put("screenh", screenH);
		map.put("ostype", osType);
		map.put("uimtype", uimtype);
		map.put("wifimac", wifiMac);
		map.put("imei", imei);
		map.put("bluemac", blueMac);
		map.put("appver", appver);
		map.put("model", model);
		map.put("sn", sn);
		map.put("osver", osVersion);
		map.put("osrelease", osRelease);
		return errCode(request("kaccount_upload_data.php", map));
	}

	/** Server settings; parm gets the server time in seconds. */
	public int getKAconfig(CldSapKAParm parm) {
		JSONObject json = request("kaccount_get_config.php", params());
		if (json != null) {
			// svrtime becomes 0 when the answer lacks it.
			parm.setSvr_time(json.optLong("svrtime"));
		}
		return errCode(json);
	}

	/** K friends on the roads of ktags (road ids joined by commas). */
	public int getRoadKFellows(long kuid, String ktags, long crcSession, CldSapKAParm parm) {
		Map<String, Object> map = params();
		map.put("kuid", kuid);
		map.put("ktags", ktags);
		map.put("crc", crcSession);
		JSONObject json = request("kaccount_get_road_kfellows.php", map);
		if (json != null) {
			List<CldSapKAParm.KFellow> fellows = new ArrayList<CldSapKAParm.KFellow>();
			JSONArray data = json.optJSONArray("data");
			// The null check on data lets an answer without a data array give an empty list
			// instead of stopping the loop.
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject item = data.optJSONObject(i);
				CldSapKAParm.KFellow fellow = new CldSapKAParm.KFellow();
				fellow.setKuid(item.optLong("kuid"));
				fellow.setKuName(item.optString("kuname"));
				fellow.setX(item.optInt("x"));
				fellow.setY(item.optInt("y"));
				fellow.setSpeed(item.optLong("speed"));
				fellow.setDirection(item.optInt("direction"));
				fellow.setTime(item.optLong("time"));
				fellows.add(fellow);
			}
			// The new list replaces the previous one rather than being added to it.
			parm.setkFellows(fellows);
			// When usercount is absent the list length is used, so an answer with three items and
			// no usercount gives 3.
			parm.setkUserCount(json.optInt("usercount", fellows.size()));
		}
		return errCode(json);
	}

	public int getUserKbeans(long kuid, String session, String apptype, CldSapKAParm parm) {
		Map<String, Object> map = params();
		map.put("kuid", kuid);
		map.put("session", session);
		map.put("apptype", apptype);
		JSONObject json = request("kaccount_get_kbeans.php", map);
		if (json != null) {
			// kbeans becomes 0 when the answer lacks it.
			parm.setkBeans(json.optInt("kbeans"));
		}
		return errCode(json);
	}

	/**
	 * Sends a verification code to the phone. kuid, session and bussinessid belong to the types
	 * that need a login; 0, null and -1 leave them out.
	 */
	public int getVerifyCode(String phoneNum, int bussinessType, long timeStamp, long kuid, String session,
			int bussinessid) {
		Map<String, Object> map = params();
		map.put("mobile", phoneNum);
		map.put("bussinesstype", bussinessType);
		map.put("timestamp", timeStamp);
		// Example: kuid 0 and bussinessid -1 send only mobile, bussinesstype and timestamp after
		// the protocol fields; kuid 12 adds kuid and session, even when session is null.
		if (kuid != 0) {
			map.put("kuid", kuid);
			map.put("session", session);
		}
		if (bussinessid != -1) {
			map.put("bussinessid", bussinessid);
		}
		return errCode(request("kaccount_get_verifycode.php", map));
	}

	public int register(String loginName, String pwd, String smsCode, String email, String lip, CldSapKAParm parm) {
		Map<String, Object> map = params();
		map.put("loginname", loginName);
		map.put("loginpwd", pwd);
		map.put("verifycode", smsCode);
		map.put("email", email);
		map.put("lip", lip);
		JSONObject json = request("kaccount_register.php", map);
		// Writes the same kuid_reg_user field as isRegisterUser, so whichever of the two answers
		// arrives last decides its value.
		if (json != null) {
			parm.setKuid_reg_user(json.optLong("kuid"));
		}
		return errCode(json);
	}

	public int retrievePwd(String userName, String newPwd, String verifyCode) {
		Map<String, Object> map = params();
		map.put("loginname", userName);
		map.put("newpwd", newPwd);
		map.put("verifycode", verifyCode);
		return errCode(request("kaccount_retrieve_pwd.php", map));
	}

	public int revisePwd(String oldPwd, String newPwd, long kuid, String session, int bussinessid) {
		// The session fields are put before the passwords, so the map holds kuid, session,
		// bussinessid, oldpwd and newpwd after the protocol fields.
		Map<String, Object> map = sessionParams(kuid, session, bussinessid);
		map.put("oldpwd", oldPwd);
		map.put("newpwd", newPwd);
		return errCode(request("kaccount_revise_pwd.php", map));
	}

	/** Values that are null (and a birthday of -1) stay as they are on the server. */
	public int updateUserInfo(long kuid, String session, int bussinessid, String username, String useralias,
			String email, String mobile, int sex, int birthday, String address, String photo) {
		Map<String, Object> map = sessionParams(kuid, session, bussinessid);
		map.put("username", username);
		map.put("useralias", useralias);
		map.put("email", email);
		map.put("mobile", mobile);
		map.put("sex", sex);
		// Only the birthday is checked here; the text values are put into the map as they are,
		// null included, and passed on to getGetParms.
		if (birthday != -1) {
			map.put("birthday", birthday);
		}
		map.put("address", address);
		map.put("photo", photo);
		return errCode(request("kaccount_update_user_info.php", map));
	}

	private static Map<String, Object> params() {
		// LinkedHashMap keeps insertion order, so the parameters reach getGetParms in the order
		// each method puts them.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("rscharset", RSCHARSET);
		map.put("rsformat", RSFORMAT);
		map.put("umsaver", UMSAVER);
		return map;
	}

	private static Map<String, Object> sessionParams(long kuid, String session, int bussinessid) {
		Map<String, Object> map = params();
		map.put("kuid", kuid);
		map.put("session", session);
		map.put("bussinessid", bussinessid);
		return map;
	}

	/**
	 * Shared by deviceRegister and updateDeviceInfo, which differ only in putting devicecode or
	 * duid before these thirteen fields.
	 */
	private static void putDevice(Map<String, Object> map, String deviceName, int osType, String apptype,
			String osVersion, String model, String wifiMac, String blueMac, String imei, String sn, String prover,
			String imsi, String appver, String mapver) {
		map.put("devicename", deviceName);
		map.put("ostype", osType);
		map.put("apptype", apptype);
		map.put("osver", osVersion);
		map.put("model", model);
		map.put("wifimac", wifiMac);
		map.put("bluemac", blueMac);
		map.put("imei", imei);
		map.put("sn", sn);
		map.put("prover", prover);
		map.put("imsi", imsi);
		map.put("appver", appver);
		map.put("mapver", mapver);
	}

	/** Sends the signed request; the json answer, or null without one. */
	private JSONObject request(String api, Map<String, Object> map) {
		// The configured account server address plus the api file name gives the URL; getGetParms
		// builds the signed request from the map and the decoded key, and only ret.url is used.
		CldKReturn ret = CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrKA() + api,
				CldSapUtil.decodeKey(keyCode));
		String content = CldSapUtil.getStringContentByUrl(ret.url);
		// No body means the request failed, which errCode reports as -1.
		if (content == null) {
			return null;
		}
		try {
			return new JSONObject(content);
		} catch (JSONException e) {
			return null;
		}
	}

	private static int errCode(JSONObject json) {
		// Example: {"errcode":101,"kuid":7} gives 101, {"kuid":7} gives -1, and null gives -1.
		return json == null ? -1 : json.optInt("errcode", -1);
	}
}
