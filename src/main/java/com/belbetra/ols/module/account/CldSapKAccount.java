/*
 * Builds one request object for each K account server call. Each public method fills a field map
 * and hands it, together with the endpoint URL and CldSapKDevice.key, to
 * CldOlsNetUtils.getPostParms. The CldKReturn it gets back is what CldKAccountAPI passes to
 * CldBllKAccount.request. Calls made on behalf of the logged-in user start from getSessionMap, the
 * others from getPubMap, and both read state at build time. The nested classes describe profile
 * replies.
 */
package com.belbetra.ols.module.account;

import android.util.Base64;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.bean.CldKuidUserInfoKV;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.env.device.CldSapKDevice;
import com.belbetra.ols.module.account.bean.CldLicenceInfo;
import com.belbetra.ols.module.account.bean.CldUpdateUserInfoParm;
import com.belbetra.ols.tools.parse.CldKBaseParse;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldPubFuction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the K account requests: json posts to the account server, signed with the device key.
 * Login names, mobiles and e-mail addresses travel encrypted with that key, passwords as MD5.
 */
public class CldSapKAccount {
	/**
	 * Fixed protocol values that getPubMap puts into every request.
	 */
	private static final int APIVER = 1;
	private static final int RSCHARSET = 1;
	private static final int RSFORMAT = 1;
	private static final int UMSAVER = 2;

	private static Map<String, Object> getPubMap() {
		// A new map each call, so each request adds its own fields without touching another's.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("rscharset", RSCHARSET);
		map.put("rsformat", RSFORMAT);
		map.put("umsaver", UMSAVER);
		map.put("appid", CldOlsEnv.getInstance().getAppid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("bussinessid", CldOlsEnv.getInstance().getBussinessid());
		map.put("duid", CldKDeviceAPI.getDuid());
		return map;
	}

	/** The common fields plus the logged-in user's kuid and session. */
	private static Map<String, Object> getSessionMap() {
		Map<String, Object> map = getPubMap();
		// Read from CldDalKAccount when the request is built, so after clearLogin these are 0 and
		// "".
		map.put("kuid", CldDalKAccount.getInstance().getKuid());
		map.put("session", CldDalKAccount.getInstance().getSession());
		return map;
	}

	private static String aes(String text) {
		// Uses the same device key that post passes for the whole request.
		return CldPubFuction.CldAescrpy.encrypt(CldSapKDevice.key, text);
	}

	private static CldKReturn post(Map<String, Object> map, String api) {
		// The URL is the configured account server base with the endpoint file name appended, for
		// example the base followed by "kaccount_login.php".
		return CldOlsNetUtils.getPostParms(map, CldDalKConfig.getNaviSvrKA() + api, CldSapKDevice.key);
	}

	public static CldKReturn login(String loginName, String pwdMd5, int pwdType) {
		Map<String, Object> map = getPubMap();
		map.put("loginname", aes(loginName));
		// The pwd field takes the caller's value unchanged; no hashing is done in this class.
		map.put("pwd", pwdMd5);
		map.put("pwdtype", pwdType);
		return post(map, "kaccount_login.php");
	}

	/** 快速登录: an empty verifycode asks for the code. */
	public static CldKReturn fastLogin(String mobile, String verifycode) {
		Map<String, Object> map = getPubMap();
		map.put("mobile", aes(mobile));
		map.put("verifycode", verifycode);
		return post(map, "kaccount_fast_login.php");
	}

	public static CldKReturn thirdLogin(String openid, int type) {
		Map<String, Object> map = getPubMap();
		// The openid goes in plain text, unlike login names, mobiles and e-mail addresses, which
		// pass through aes.
		map.put("openid", openid);
		map.put("type", type);
		return post(map, "kaccount_third_login.php");
	}

	public static CldKReturn loginByQRcode(String guid) {
		// The session fields identify the user on this device who approves the code guid.
		Map<String, Object> map = getSessionMap();
		map.put("guid", guid);
		return post(map, "kaccount_qrcode_login.php");
	}

	public static CldKReturn loginOut() {
		return post(getSessionMap(), "kaccount_login_out.php");
	}

	public static CldKReturn isRegisterUser(String loginName) {
		Map<String, Object> map = getPubMap();
		map.put("loginname", aes(loginName));
		return post(map, "kaccount_is_register.php");
	}

	public static CldKReturn getUserInfo() {
		return post(getSessionMap(), "kaccount_get_user_info.php");
	}

	public static CldKReturn getUserInfoByKuid(long kuid) {
		Map<String, Object> map = getPubMap();
		// Sent as querykuid so that it does not clash with a kuid field; the request carries no
		// session.
		map.put("querykuid", kuid);
		return post(map, "kaccount_get_user_info_by_kuid.php");
	}

	public static CldKReturn getUserInfoByKuids(long[] kuids) {
		Map<String, Object> map = getPubMap();
		map.put("kuids", kuids);
		return post(map, "kaccount_get_user_infos.php");
	}

	public static CldKReturn updateUserInfo(CldUpdateUserInfoParm parm) {
		Map<String, Object> map = getSessionMap();
		// Only the fields set in parm go out: null strings, a null photo and a sex or birthday of
		// 0 are left out. A parm with only useralias set yields the common fields, kuid, session
		// and useralias.
		if (parm.useralias != null) {
			map.put("useralias", parm.useralias);
		}
		if (parm.sex != 0) {
			// The sex is encrypted as its decimal text, so 1 is sent as aes("1"); the birthday
			// goes as a plain number.
			map.put("sex", aes(String.valueOf(parm.sex)));
		}
		if (parm.birthday != 0) {
			map.put("birthday", parm.birthday);
		}
		if (parm.address != null) {
			map.put("address", parm.address);
		}
		if (parm.photoData != null) {
			// NO_WRAP keeps the Base64 text free of line breaks.
			map.put("photo", Base64.encodeToString(parm.photoData, Base64.NO_WRAP));
		}
		if (parm.customVehicleNum != null) {
			map.put("custom_vehicle_num", parm.customVehicleNum);
		}
		if (parm.customVehicleType != null) {
			map.put("custom_vehicle_type", parm.customVehicleType);
		}
		return post(map, "kaccount_update_user_info.php");
	}

	public static CldKReturn getMobileVeriCode(String mobile, int bussinessCode, String oldMobile) {
		Map<String, Object> map = getPubMap();
		map.put("mobile", aes(mobile));
		map.put("bussinesscode", bussinessCode);
		// A null old mobile leaves the field out; CldKAccountAPI.getMobileVeriCode passes null,
		// while getVerCodeToReviseMobile passes the old number.
		if (oldMobile != null) {
			map.put("oldmobile", aes(oldMobile));
		}
		return post(map, "kaccount_get_mobile_vericode.php");
	}

	public static CldKReturn checkMobileVeriCode(String mobile, String verifycode, int bussinessCode) {
		Map<String, Object> map = getPubMap();
		map.put("mobile", aes(mobile));
		map.put("verifycode", verifycode);
		map.put("bussinesscode", bussinessCode);
		return post(map, "kaccount_check_mobile_vericode.php");
	}

	public static CldKReturn getEmailVeriCode(String email, int bussinessCode) {
		Map<String, Object> map = getPubMap();
		map.put("email", aes(email));
		map.put("bussinesscode", bussinessCode);
		return post(map, "kaccount_get_email_vericode.php");
	}

	public static CldKReturn checkEmailVeriCode(String email, String verifycode, int bussinessCode) {
		Map<String, Object> map = getPubMap();
		map.put("email", aes(email));
		map.put("verifycode", verifycode);
		map.put("bussinesscode", bussinessCode);
		return post(map, "kaccount_check_email_vericode.php");
	}

	public static CldKReturn retrievePwdByMobile(String mobile, String newPwdMd5, String verifycode) {
		Map<String, Object> map = getPubMap();
		map.put("mobile", aes(mobile));
		map.put("newpwd", newPwdMd5);
		map.put("verifycode", verifycode);
		return post(map, "kaccount_retrieve_pwd_by_mobile.php");
	}

	public static CldKReturn retrievePwdByEmail(String email, String newPwdMd5, String verifycode) {
		Map<String, Object> map = getPubMap();
		map.put("email", aes(email));
		map.put("newpwd", newPwdMd5);
		map.put("verifycode", verifycode);
		return post(map, "kaccount_retrieve_pwd_by_email.php");
	}

	public static CldKReturn revisePwd(String oldPwdMd5, String newPwdMd5) {
		Map<String, Object> map = getSessionMap();
		map.put("oldpwd", oldPwdMd5);
		map.put("newpwd", newPwdMd5);
		return post(map, "kaccount_revise_pwd.php");
	}

	/** 临时账号设置密码 */
	public static CldKReturn revisePwdByFastPwd(String newPwdMd5) {
		Map<String, Object> map = getSessionMap();
		map.put("newpwd", newPwdMd5);
		return post(map, "kaccount_revise_pwd_by_fastpwd.php");
	}

	public static CldKReturn bindMobile(String mobile, String verifycode) {
		Map<String, Object> map = getSessionMap();
		map.put("mobile", aes(mobile));
		map.put("verifycode", verifycode);
		return post(map, "kaccount_bind_mobile.php");
	}

	public static CldKReturn bindEmail(String email, String verifycode) {
		Map<String, Object> map = getSessionMap();
		map.put("email", aes(email));
		map.put("verifycode", verifycode);
		return post(map, "kaccount_bind_email.php");
	}

	public static CldKReturn reviseMobile(String mobile, String oldMobile, String verifycode) {
		Map<String, Object> map = getSessionMap();
		map.put("mobile", aes(mobile));
		// Both the new and the old number are encrypted; the old one is always sent here.
		map.put("oldmobile", aes(oldMobile));
		map.put("verifycode", verifycode);
		return post(map, "kaccount_revise_mobile.php");
	}

	public static CldKReturn reviseEmail(String email, String oldEmail, String verifycode) {
		Map<String, Object> map = getSessionMap();
		map.put("email", aes(email));
		map.put("oldemail", aes(oldEmail));
		map.put("verifycode", verifycode);
		return post(map, "kaccount_revise_email.php");
	}

	/** 星级认证: the two licence photos as base64. */
	public static CldKReturn uploadStarAuth(String name, String number, byte[] driveLicence,
			byte[] vehicleLicence) {
		Map<String, Object> map = getSessionMap();
		map.put("name", name);
		map.put("number", number);
		// Either photo may be null and is then left out, while name and number are always sent.
		if (driveLicence != null) {
			map.put("drive_licence", Base64.encodeToString(driveLicence, Base64.NO_WRAP));
		}
		if (vehicleLicence != null) {
			map.put("vehicle_licence", Base64.encodeToString(vehicleLicence, Base64.NO_WRAP));
		}
		return post(map, "kaccount_upload_star_auth.php");
	}

	/** 注册: mobile, password and the verification code. */
	public static CldKReturn register(String mobile, String pwdMd5, String verifycode) {
		Map<String, Object> map = getPubMap();
		map.put("mobile", aes(mobile));
		map.put("pwd", pwdMd5);
		map.put("verifycode", verifycode);
		return post(map, "kaccount_register.php");
	}

	/** 短信注册: the account is made for the mobile the registration message came from. */
	public static CldKReturn registerBySms(String pwdMd5) {
		Map<String, Object> map = getPubMap();
		// Only the password is added; no mobile or e-mail field is sent.
		map.put("pwd", pwdMd5);
		return post(map, "kaccount_register_by_sms.php");
	}

	public static CldKReturn unbindMobile(String mobile, String verifycode) {
		Map<String, Object> map = getSessionMap();
		map.put("mobile", aes(mobile));
		map.put("verifycode", verifycode);
		return post(map, "kaccount_unbind_mobile.php");
	}

	public static CldKReturn unbindEmail(String email, String verifycode) {
		Map<String, Object> map = getSessionMap();
		map.put("email", aes(email));
		map.put("verifycode", verifycode);
		return post(map, "kaccount_unbind_email.php");
	}

	/** 登录二维码 of the given side length. */
	public static CldKReturn getQRcode(int sideLength) {
		// Built from getPubMap, so no stored login is needed to ask for a code.
		Map<String, Object> map = getPubMap();
		map.put("size", sideLength);
		return post(map, "kaccount_get_qrcode.php");
	}

	/** 二维码登录状态: whether another device has logged in with the code guid. */
	public static CldKReturn getLoginStatusByQRcode(String guid) {
		Map<String, Object> map = getPubMap();
		// Also built without kuid or session, so a device that is not logged in can poll with the
		// guid.
		map.put("guid", guid);
		return post(map, "kaccount_qrcode_login_status.php");
	}

	public static CldKReturn updateTeamInfo(byte[] image, String teamName, String desc) {
		Map<String, Object> map = getSessionMap();
		if (image != null) {
			// The team photo is optional; name and desc are always put, even when null.
			map.put("photo", Base64.encodeToString(image, Base64.NO_WRAP));
		}
		map.put("name", teamName);
		map.put("desc", desc);
		return post(map, "kaccount_update_team_info.php");
	}

	/** 用户资料 with what the basic reply lacks. */
	public static class ProtUserDetail extends CldSapKAccountParse.ProtUserInfo {
		/**
		 * Initialized so that a reader gets an empty extra, "" vehicle fields and an empty
		 * licence, rather than null, when nothing fills them.
		 */
		public ProtExtra extra = new ProtExtra();

		public static class ProtExtra {
			public int birthday;
			public int kbeans;
			public String custom_vehicle_num = "";
			public String custom_vehicle_type = "";
			public CldLicenceInfo licence = new CldLicenceInfo();
		}
	}

	/** Public profiles of a list of users. */
	public static class ProtUserInfos extends CldKBaseParse.ProtBase {
		public List<CldKuidUserInfoKV> data;
	}
}
