/*
 * Builds team-server requests as CldKReturn values and returns them without sending. Most calls
 * start from getPubMap, which adds app, device and user identity. Calls about one team add its tid
 * through getTeamMap. Each call then adds its own fields and finishes in get or post, which sign
 * with keyCode. keyCode starts empty and is replaced through setKeyCode, so it needs setting
 * before the signed calls; initKeyCode itself sends only version fields and the app type, without
 * a key.
 */
package com.belbetra.ols.module.team;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.team.bean.CldKMobileMsg;
import com.belbetra.ols.module.team.bean.CldKTeamShareParam;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldSapParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the team server. All but the key request are signed with the team key (see
 * initKeyCode); queries go as GET, changes as json POST.
 */
public class CldSapKTeam {

	private static final int APIVER = 1;
	private static final int RSCHARSET = 1;
	private static final int RSFORMAT = 1;

	/** 签名用的队组键值 */
	private static String keyCode = "";

	/**
	 * Stored as given and read by every later get and post. Requests built earlier keep the key
	 * they were signed with.
	 */
	public static void setKeyCode(String key) {
		keyCode = key;
	}

	/** 获取队组键值 */
	public static CldKReturn initKeyCode() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("rscharset", RSCHARSET);
		map.put("rsformat", RSFORMAT);
		map.put("src", CldOlsEnv.getInstance().getApptype());
		// Uses the two-argument form, so this request carries no team key.
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrTeam() + "get_code.php");
	}

	private static Map<String, Object> getPubMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("rscharset", RSCHARSET);
		map.put("rsformat", RSFORMAT);
		map.put("appid", CldOlsEnv.getInstance().getAppid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("duid", CldKDeviceAPI.getDuid());
		// kuid and session are read fresh on each call, so a later change in CldKDecoupAPI shows
		// up in the next request.
		map.put("kuid", CldKDecoupAPI.getInstance().getKuid());
		map.put("session", CldKDecoupAPI.getInstance().getSession());
		return map;
	}

	/**
	 * Same fields as getPubMap, plus the team id under tid.
	 */
	private static Map<String, Object> getTeamMap(int tid) {
		Map<String, Object> map = getPubMap();
		map.put("tid", tid);
		return map;
	}

	private static CldKReturn get(Map<String, Object> map, String api) {
		// Queries go as GET to the team base address plus the endpoint, signed with the current
		// keyCode.
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrTeam() + api, keyCode);
	}

	private static CldKReturn post(Map<String, Object> map, String api) {
		// Changes go as POST, with the same signing.
		return CldOlsNetUtils.getPostParms(map, CldDalKConfig.getNaviSvrTeam() + api, keyCode);
	}

	/** 我加入的队组列表 */
	public static CldKReturn requestMyTeam() {
		return get(getPubMap(), "get_my_team.php");
	}

	public static CldKReturn requestTeamInfo(int tid) {
		return get(getTeamMap(tid), "get_team_info.php");
	}

	/** 队员列表；queryflag为1时只取资料，否则带位置 */
	public static CldKReturn requestTeamMembers(int tid, int queryflag) {
		Map<String, Object> map = getTeamMap(tid);
		map.put("queryflag", queryflag);
		return get(map, "get_team_members.php");
	}

	public static CldKReturn createTeam(String destname, String destaddr, int destx, int desty,
			String name, String nickname, int type, int expTime, int limitUser, int joinFlag,
			int inviteFlag, String remark, String roomId, String openId, int createMode, int groupFlag) {
		Map<String, Object> map = getPubMap();
		// Destination and rules are written through shared helpers, so createTeam and updateTeam
		// send identical keys for them.
		putDest(map, destname, destaddr, destx, desty);
		CldSapParser.putStringToMap(map, "name", name);
		CldSapParser.putStringToMap(map, "nickname", nickname);
		map.put("teamtype", type);
		putRules(map, expTime, limitUser, joinFlag, inviteFlag, remark);
		CldSapParser.putStringToMap(map, "roomid", roomId);
		CldSapParser.putStringToMap(map, "openid", openId);
		map.put("createmode", createMode);
		map.put("groupflag", groupFlag);
		return post(map, "create_team.php");
	}

	public static CldKReturn updateTeam(int tid, String destname, String destaddr, int destx, int desty,
			String name, int expTime, int limitUser, int joinFlag, int inviteFlag, String remark) {
		Map<String, Object> map = getTeamMap(tid);
		putDest(map, destname, destaddr, destx, desty);
		CldSapParser.putStringToMap(map, "name", name);
		putRules(map, expTime, limitUser, joinFlag, inviteFlag, remark);
		// updateTeam, updateTeamName, updateTeamDest and updateTeamRoomId all post to
		// update_team.php and differ only in which keys they add.
		return post(map, "update_team.php");
	}

	public static CldKReturn updateTeamName(int tid, String name) {
		Map<String, Object> map = getTeamMap(tid);
		CldSapParser.putStringToMap(map, "name", name);
		return post(map, "update_team.php");
	}

	/**
	 * The argument order differs from putDest, since destaddr comes last here; it is passed in its
	 * proper place below.
	 */
	public static CldKReturn updateTeamDest(int tid, String destname, int destx, int desty, String destaddr) {
		Map<String, Object> map = getTeamMap(tid);
		putDest(map, destname, destaddr, destx, desty);
		return post(map, "update_team.php");
	}

	public static CldKReturn updateTeamRoomId(int tid, String roomId) {
		Map<String, Object> map = getTeamMap(tid);
		CldSapParser.putStringToMap(map, "roomid", roomId);
		return post(map, "update_team.php");
	}

	public static CldKReturn inviteTeam(int tid, long invitekuid, String invitename) {
		Map<String, Object> map = getTeamMap(tid);
		map.put("invitekuid", invitekuid);
		CldSapParser.putStringToMap(map, "invitename", invitename);
		return post(map, "invite_team.php");
	}

	/** 加入队组；password为加入口令，可为null */
	public static CldKReturn joinTeam(int tid, String nickname, String password, String openid) {
		Map<String, Object> map = getTeamMap(tid);
		// Each optional text goes through putStringToMap rather than map.put, keeping the handling
		// of these strings in one helper.
		CldSapParser.putStringToMap(map, "nickname", nickname);
		CldSapParser.putStringToMap(map, "password", password);
		CldSapParser.putStringToMap(map, "openid", openid);
		return post(map, "join_team.php");
	}

	public static CldKReturn quitTeam(int tid) {
		return post(getTeamMap(tid), "quit_team.php");
	}

	public static CldKReturn kickOutTeamMember(int tid, long memberkuid) {
		Map<String, Object> map = getTeamMap(tid);
		map.put("memberkuid", memberkuid);
		return post(map, "kick_team_member.php");
	}

	public static CldKReturn dissolveTeam(int tid) {
		return post(getTeamMap(tid), "dissolve_team.php");
	}

	/** 解散已过期的队组 */
	public static CldKReturn dissolveTeamByExp(int tid) {
		Map<String, Object> map = getTeamMap(tid);
		// Same endpoint as dissolveTeam; only the added expire=1 tells the two apart.
		map.put("expire", 1);
		return post(map, "dissolve_team.php");
	}

	public static CldKReturn setNickName(int tid, String nickname) {
		Map<String, Object> map = getTeamMap(tid);
		CldSapParser.putStringToMap(map, "nickname", nickname);
		return post(map, "set_nickname.php");
	}

	/** 上报本设备在队组中的位置，位置由服务器从位置服务取 */
	public static CldKReturn updatePos(int tid, long duid) {
		Map<String, Object> map = getTeamMap(tid);
		// Replaces the duid that getPubMap set from the device, since a HashMap keeps one value
		// per key. The caller's duid is the one sent.
		map.put("duid", duid);
		return post(map, "update_pos.php");
	}

	/** 比msgId新的消息，最多count条 */
	public static CldKReturn recTeamMessage(int tid, long msgId, int count) {
		Map<String, Object> map = getTeamMap(tid);
		map.put("msgid", msgId);
		map.put("count", count);
		return get(map, "rec_team_msg.php");
	}

	/** activetype：0上线，1下线 */
	public static CldKReturn setTeamActive(int tid, int activetype) {
		Map<String, Object> map = getTeamMap(tid);
		map.put("activetype", activetype);
		// activetype is sent unchecked, so any value reaches the server as given.
		return post(map, "set_team_active.php");
	}

	public static CldKReturn updateOpenId(int tid, int intflag, int memflag) {
		Map<String, Object> map = getTeamMap(tid);
		map.put("intflag", intflag);
		map.put("memflag", memflag);
		return post(map, "update_openid.php");
	}

	/** 回到队组；flag可为空 */
	public static CldKReturn returnTeam(int tid, int... flag) {
		Map<String, Object> map = getTeamMap(tid);
		// Only the first flag is sent: returnTeam(7) sends no flag key, and returnTeam(7, 2) sends
		// flag=2. returnTeam(7, 2, 5) drops the 5, and a null array is also tolerated.
		if (flag != null && flag.length > 0) {
			map.put("flag", flag[0]);
		}
		return post(map, "return_team.php");
	}

	/** 行程同步 */
	public static CldKReturn tripShare(CldKTeamShareParam param) {
		return post(getTeamMap(param.tid), "trip_share.php");
	}

	/** 位置共享心跳 */
	public static CldKReturn sendShareHeart(int tid, int upnum, int joinnum, int destx, int desty,
			long uptm, String token) {
		Map<String, Object> map = getTeamMap(tid);
		map.put("upnum", upnum);
		map.put("joinnum", joinnum);
		map.put("destx", destx);
		map.put("desty", desty);
		map.put("uptm", uptm);
		// The token goes through the shared string helper, while the counts, coordinates and
		// timestamp are put as numbers.
		CldSapParser.putStringToMap(map, "token", token);
		return post(map, "share_heart.php");
	}

	/** 短信邀请 */
	public static CldKReturn sendMobileMsg(CldKMobileMsg msg) {
		// Uses getPubMap, so no tid is sent; only msg.mobile is read.
		Map<String, Object> map = getPubMap();
		CldSapParser.putStringToMap(map, "mobile", msg.mobile);
		return post(map, "send_mobile_msg.php");
	}

	public static CldKReturn getShareState(int tid, int shareid) {
		Map<String, Object> map = getTeamMap(tid);
		map.put("shareid", shareid);
		// A state query, yet sent as POST like the changes.
		return post(map, "get_share_state.php");
	}

	/** 即时共享行程与目的地 */
	public static CldKReturn shareTrip(int tid, int shareid, int shareId, int vehicleId, int isTrafficShare,
			int inviteFlag, int ipcAliveSec, String rotinglandmaker, String userPhotoUrl, String camInfo,
			String configparam) {
		Map<String, Object> map = getTeamMap(tid);
		map.put("shareid", shareid);
		// The two share ids go to different keys: shareid takes the first and sharetype the
		// second.
		map.put("sharetype", shareId);
		map.put("vehicleid", vehicleId);
		map.put("trafficshare", isTrafficShare);
		map.put("inviteflag", inviteFlag);
		map.put("ipcalivesec", ipcAliveSec);
		CldSapParser.putStringToMap(map, "rotinglandmaker", rotinglandmaker);
		CldSapParser.putStringToMap(map, "userphotourl", userPhotoUrl);
		CldSapParser.putStringToMap(map, "caminfo", camInfo);
		CldSapParser.putStringToMap(map, "configparam", configparam);
		return post(map, "share_trip.php");
	}

	public static CldKReturn getTrafficEventMsg(int tid) {
		// Signed like other queries; only the common fields and tid are sent.
		return get(getTeamMap(tid), "get_traffic_event.php");
	}

	/**
	 * Coordinates are always put, even when 0, unlike the rule fields.
	 */
	private static void putDest(Map<String, Object> map, String destname, String destaddr, int destx,
			int desty) {
		CldSapParser.putStringToMap(map, "destname", destname);
		CldSapParser.putStringToMap(map, "destaddr", destaddr);
		map.put("destx", destx);
		map.put("desty", desty);
	}

	/** 值为0的规则不传，由服务器决定或保持不变 */
	private static void putRules(Map<String, Object> map, int expTime, int limitUser, int joinFlag,
			int inviteFlag, String remark) {
		putIfSet(map, "exptime", expTime);
		putIfSet(map, "limituser", limitUser);
		putIfSet(map, "joinflag", joinFlag);
		putIfSet(map, "inviteflag", inviteFlag);
		CldSapParser.putStringToMap(map, "remark", remark);
	}

	private static void putIfSet(Map<String, Object> map, String key, int value) {
		// Zero means unset: with expTime 0, limitUser 5 and joinFlag 0, the map gets limituser=5
		// and neither exptime nor joinflag. Negative values are still sent.
		if (value != 0) {
			map.put(key, value);
		}
	}
}
