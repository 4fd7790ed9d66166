package com.belbetra.ols.api;

import com.belbetra.ols.base.CldOlsBase;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.bll.CldBllKMessage;
import com.belbetra.ols.bll.CldBllKMessage.ProtMessages;
import com.belbetra.ols.bll.CldBllKMessage.ProtSysMessages;
import com.belbetra.ols.dal.CldDalKAccount;
import com.belbetra.ols.sap.bean.CldSapKMParm;
import com.belbetra.ols.tools.CldSapReturn;

import java.util.List;
import java.util.Map;

/**
 * The account as a background service (push process) sees it: read from the settings the
 * application keeps, and the system messages for the device.
 */
public class CldKServiceAPI {
	private static CldKServiceAPI instance;

	private CldKServiceAPI() {
	}

	public static synchronized CldKServiceAPI getInstance() {
		if (instance == null) {
			instance = new CldKServiceAPI();
		}
		return instance;
	}

	public void init(CldServiceParam param) {
		CldOlsBase.CldOlsBaseParam base = new CldOlsBase.CldOlsBaseParam();
		base.appid = param.appid;
		base.apptype = param.apptype;
		base.bussinessid = param.bussinessid;
		base.isTestVersion = param.isTestVer;
		base.appPath = param.appPath;
		CldOlsBase.getInstance().initBaseEnv(base);
		CldBllKMessage.getInstance().initKey(null);
	}

	public void init(boolean isTestVer, String appPath) {
		CldServiceParam param = new CldServiceParam();
		param.isTestVer = isTestVer;
		param.appPath = appPath;
		init(param);
	}

	public long getKuid() {
		return CldDalKAccount.getInstance().getKuid();
	}

	public String getSession() {
		return CldDalKAccount.getInstance().getSession();
	}

	public long getDuid() {
		return CldDalKAccount.getInstance().getDuid();
	}

	public int getApptype() {
		return CldOlsEnv.getInstance().getApptype();
	}

	/** Whether the code says the session ran out. */
	public boolean isSessionInValid(int errCode) {
		return errCode == 500 || errCode == 501;
	}

	/**
	 * 接收系统消息 (blocking) newer than regId, near the point; running tells whether the navigation
	 * is in the foreground. The messages are added to list.
	 */
	public int recMessage(List<CldSapKMParm.CldSysMessage> list, String appver, int regId, long x, long y,
			boolean running) {
		Map<String, Object> map = CldBllKMessage.getInstance().pubMap();
		map.put("appver", appver);
		map.put("regid", regId);
		map.put("x", x);
		map.put("y", y);
		map.put("running", running ? 1 : 0);
		CldSapReturn ret = new CldSapReturn();
		ProtSysMessages prot = CldBllKMessage.getInstance().get("kmessage_receive_sys_message.php", map,
				ProtSysMessages.class, ret);
		if (prot != null && prot.data != null) {
			list.addAll(prot.data);
		}
		return ret.errCode;
	}

	/**
	 * 接收用户消息 (blocking) of region regId near the point, for the given device and user (kuid 0
	 * and session null without an account). The messages are added to list.
	 */
	public int recMessage(long duid, int apptype, String appver, List<CldSapKMParm> list, long kuid,
			int regId, long x, long y, int bussinessid, String session, int appid) {
		Map<String, Object> map = CldBllKMessage.getInstance().pubMap();
		map.put("duid", duid);
		map.put("apptype", apptype);
		map.put("prover", appver);
		map.put("kuid", kuid);
		map.put("regioncode", regId);
		map.put("x", x);
		map.put("y", y);
		map.put("bussinessid", bussinessid);
		if (session != null) {
			map.put("session", session);
		} else {
			map.remove("session");
		}
		map.put("appid", appid);
		CldSapReturn ret = new CldSapReturn();
		ProtMessages prot = CldBllKMessage.getInstance().get("kmessage_download_message.php", map,
				ProtMessages.class, ret);
		if (prot != null && prot.data != null) {
			list.addAll(prot.data);
		}
		return ret.errCode;
	}

	/** 服务的启动参数 */
	public static class CldServiceParam {
		public int appid = 9;
		public int apptype = 1;
		public int bussinessid = 1;
		public boolean isTestVer = false;
		public String appPath = "";
	}
}
