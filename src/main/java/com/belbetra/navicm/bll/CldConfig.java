/*
 * Answers queries for server-controlled settings: feature switches, network timeouts, and server
 * domains or SMS numbers. Each public getter first requests a control-list entry from the
 * CldSapConfig singleton for the group the type belongs to. It then passes the same type to a
 * private lookup that reads one field from the matching CldSapConfig section. Types outside the
 * known groups skip the request and return -1 for switches and timeouts, or an empty string for
 * domains. initCofig requests nine entries in one call, and the nested classes define the int type
 * constants callers pass in.
 */
package com.belbetra.navicm.bll;

import com.belbetra.navicm.sap.CldSapConfig;

public class CldConfig {

	/**
	 * Shared instance, created by the first getInstance call.
	 */
	private static CldConfig cldConfig;

	private CldConfig() {
	}

	public static CldConfig getInstance() {
		if (cldConfig == null) {
			cldConfig = new CldConfig();
		}
		return cldConfig;
	}

	public void initCofig() {
		// Nine "code,flag" pairs joined by '|', all with flag 0; the single-group queries below
		// send the same codes with flag 1, except the domain query, which keeps 0.
		String classtypes = "1001001000,0|1001002000,0|1002001000,0|1002002000,0|1003001000,0|2001001000,0|2002001000,0|2002002000,0|2003001000,0";
		CldSapConfig.getInstance().downloadControlList(classtypes);
	}

	/**
	 * Switch types that share a config section share one list entry. E.g. CONFIG_SWITCH_GPS (6)
	 * falls in the log group, so "1002002000,1" is requested and getLocSwitch(6) then reads
	 * getGpsOpen from the log config. Types outside 0 to 15 return -1 with no request.
	 */
	public int getSvrSwitch(int type) {
		int switchResult = -1;
		switch (type) {
		//数据采集类
		case ConfigSwitchType.CONFIG_SWITCH_IMEI:
		case ConfigSwitchType.CONFIG_SWITCH_WIFIMAC:
		case ConfigSwitchType.CONFIG_SWITCH_BLUETOOTHMAC:
		case ConfigSwitchType.CONFIG_SWITCH_MOBILE:
		case ConfigSwitchType.CONFIG_SWITCH_VINDOR:
			String type1 = "1001001000,1";
			CldSapConfig.getInstance().downloadControlList(type1);
			// The read comes after the download request for this group; it returns whatever the
			// collect config holds when getLocSwitch runs.
			int switch1 = getLocSwitch(type);
			switchResult = switch1;
			break;
		//日志相关
		case ConfigSwitchType.CONFIG_SWITCH_APPDEBUG:
		case ConfigSwitchType.CONFIG_SWITCH_GPS:
		case ConfigSwitchType.CONFIG_SWITCH_LOGUPLOAD:
			String type2 = "1002002000,1";
			CldSapConfig.getInstance().downloadControlList(type2);
			int switch2 = getLocSwitch(type);
			switchResult = switch2;
			break;
		//第三方软件相关
		case ConfigSwitchType.CONFIG_SWITCH_BAIDUSEARCH:
		case ConfigSwitchType.CONFIG_SWITCH_BAIDULOCATE:
		case ConfigSwitchType.CONFIG_SWITCH_SHOULEI:
		case ConfigSwitchType.CONFIG_SWITCH_YOUMENGTOTAL:
		case ConfigSwitchType.CONFIG_SWITCH_YOUMENGSHARE:
			String type3 = "1002001000,1";
			CldSapConfig.getInstance().downloadControlList(type3);
			int switch3 = getLocSwitch(type);
			switchResult = switch3;
			break;
		//在线导航服务相关
		case ConfigSwitchType.CONFIG_SWITCH_ROADCONDITION:
			String type4 = "2001001000,1";
			CldSapConfig.getInstance().downloadControlList(type4);
			int switch4 = getLocSwitch(type);
			switchResult = switch4;
			break;
		case ConfigSwitchType.CONFIG_SWITCH_POSREPORT:
			String type5 = "2002001000,1";
			CldSapConfig.getInstance().downloadControlList(type5);
			int switch5 = getLocSwitch(type);
			switchResult = switch5;
			break;
		// 卡友相关
		case ConfigSwitchType.CONFIG_SWITCH_DROPDOWNKU:
			String type6 = "2002002000,1";
			CldSapConfig.getInstance().downloadControlList(type6);
			int switch6 = getLocSwitch(type);
			switchResult = switch6;
			break;
		default:
			break;
		}
		return switchResult;
	}

	/**
	 * Reads one field per switch type from the collect, log, third-party, online-navi,
	 * position-report or kU section, with no download of its own. Unknown types give -1.
	 */
	private int getLocSwitch(int type) {
		int switchResult = -1;
		switch (type) {

		case ConfigSwitchType.CONFIG_SWITCH_IMEI:
			switchResult = CldSapConfig.getInstance().getCollectOpenConfig()
					.getImeiOpen();
			break;
		case ConfigSwitchType.CONFIG_SWITCH_WIFIMAC:
			switchResult = CldSapConfig.getInstance().getCollectOpenConfig()
					.getWifiMacOpen();
			break;
		case ConfigSwitchType.CONFIG_SWITCH_BLUETOOTHMAC:
			switchResult = CldSapConfig.getInstance().getCollectOpenConfig()
					.getBluetoothMacOpen();
			break;
		case ConfigSwitchType.CONFIG_SWITCH_MOBILE:
			switchResult = CldSapConfig.getInstance().getCollectOpenConfig()
					.getMobileOpen();
			break;
		case ConfigSwitchType.CONFIG_SWITCH_VINDOR:
			switchResult = CldSapConfig.getInstance().getCollectOpenConfig()
					.getVindorOpen();
			break;
		// 日志相关
		case ConfigSwitchType.CONFIG_SWITCH_APPDEBUG:
			switchResult = CldSapConfig.getInstance().getLogConfig()
					.getAppDebugOpen();
			break;
		case ConfigSwitchType.CONFIG_SWITCH_GPS:
			switchResult = CldSapConfig.getInstance().getLogConfig()
					.getGpsOpen();
			break;
		case ConfigSwitchType.CONFIG_SWITCH_LOGUPLOAD:
			switchResult = CldSapConfig.getInstance().getLogConfig()
					.getLogUploadOpen();
			break;

		// 第三方软件相关

		case ConfigSwitchType.CONFIG_SWITCH_BAIDUSEARCH:
			switchResult = CldSapConfig.getInstance().getThirdPartConfig()
					.getBaidusearchOpen();
			break;
		case ConfigSwitchType.CONFIG_SWITCH_BAIDULOCATE:
			switchResult = CldSapConfig.getInstance().getThirdPartConfig()
					.getBaidulocateOpen();
			break;
		case ConfigSwitchType.CONFIG_SWITCH_SHOULEI:
			switchResult = CldSapConfig.getInstance().getThirdPartConfig()
					.getShouleiOpen();
			break;
		case ConfigSwitchType.CONFIG_SWITCH_YOUMENGTOTAL:
			switchResult = CldSapConfig.getInstance().getThirdPartConfig()
					.getYoumengtotalOpen();
			break;
		case ConfigSwitchType.CONFIG_SWITCH_YOUMENGSHARE:
			switchResult = CldSapConfig.getInstance().getThirdPartConfig()
					.getYoumengshareOpen();
			break;
		// 在线导航服务

		case ConfigSwitchType.CONFIG_SWITCH_ROADCONDITION:
			switchResult = CldSapConfig.getInstance().getOnlineNaviConfig()
					.getRoadConditionOpen();
			break;
		case ConfigSwitchType.CONFIG_SWITCH_POSREPORT:
			switchResult = CldSapConfig.getInstance().getPosReportConfig()
					.getReportOpen();
			break;
		// 卡友相关
		case ConfigSwitchType.CONFIG_SWITCH_DROPDOWNKU:
			switchResult = CldSapConfig.getInstance().getkUConfig()
					.getKfriendOpen();
			break;
		default:
			break;
		}
		return switchResult;
	}

	/**
	 * Only the three timeout types are accepted. All of them request the same entry as the
	 * data-collection switches, "1001001000,1"; anything else returns -1.
	 */
	public int getSvrTimeOut(int type) {
		int timeoutResult = -1;
		switch (type) {
		case ConfigTimeOutType.CONFIG_TIMEOUT_CONNECT:
		case ConfigTimeOutType.CONFIG_TIMEOUT_REQUEST:
		case ConfigTimeOutType.CONFIG_TIMEOUT_RESPONSE:
			String type1 = "1001001000,1";
			CldSapConfig.getInstance().downloadControlList(type1);
			int timeout1 = getLocTimeOut(type);
			timeoutResult = timeout1;
			break;
		default:
			break;
		}

		return timeoutResult;
	}

	/**
	 * All three timeout types are read from the connect config section, with no download of its
	 * own; unknown types give -1.
	 */
	private int getLocTimeOut(int type) {
		int timeoutResult = -1;
		switch (type) {
		// 连接超时
		case ConfigTimeOutType.CONFIG_TIMEOUT_CONNECT:
			timeoutResult = CldSapConfig.getInstance().getConnectConfig()
					.getConnectTimeOut();
			break;
		// 请求超时
		case ConfigTimeOutType.CONFIG_TIMEOUT_REQUEST:
			timeoutResult = CldSapConfig.getInstance().getConnectConfig()
					.getRequestTimeOut();
			break;
		// 应答超时
		case ConfigTimeOutType.CONFIG_TIMEOUT_RESPONSE:
			timeoutResult = CldSapConfig.getInstance().getConnectConfig()
					.getResponseTimeOut();
			break;
		default:
			break;
		}
		return timeoutResult;
	}

	/**
	 * Uses flag 0 in its entry, unlike the switch and timeout queries. Unknown types return an
	 * empty string rather than null.
	 */
	public String getSvrDomain(int type) {
		String domainResult = "";
		switch (type) {
		case CofigDomainType.NAVI_SVR_KZ:
		case CofigDomainType.NAVI_SVR_KACCOUNT:
		case CofigDomainType.NAVI_SVR_MSG:
		case CofigDomainType.NAVI_SVR_BD:
		case CofigDomainType.NAVI_SMS_NUM_CMCC:
		case CofigDomainType.NAVI_SMS_NUM_CTCC:
		case CofigDomainType.NAVI_SMS_NUM_CUCC:
			String type1 = "1001002000,0";
			CldSapConfig.getInstance().downloadControlList(type1);
			String domain1 = getLocSvrDomain(type);
			domainResult = domain1;
			break;
		default:
			break;
		}

		return domainResult;
	}

	/**
	 * All seven types read from the domain config section. The last three return SMS platform
	 * numbers, not server addresses, through the same section.
	 */
	private String getLocSvrDomain(int type) {
		String domainResult = "";
		switch (type) {
		// 开智服务器地址
		case CofigDomainType.NAVI_SVR_KZ:
			domainResult = CldSapConfig.getInstance().getDomainConfig()
					.getKzDomain();
			break;
		// 卡友服务器地址
		case CofigDomainType.NAVI_SVR_KACCOUNT:
			domainResult = CldSapConfig.getInstance().getDomainConfig()
					.getKaDomain();
			break;
		// 消息服务器地址
		case CofigDomainType.NAVI_SVR_MSG:
			domainResult = CldSapConfig.getInstance().getDomainConfig()
					.getMsgDomain();
			break;
		// 百度服务器地址
		case CofigDomainType.NAVI_SVR_BD:
			domainResult = CldSapConfig.getInstance().getDomainConfig()
					.getBdDomain();
			break;
		// 短信平台手机号码
		case CofigDomainType.NAVI_SMS_NUM_CMCC:
			domainResult = CldSapConfig.getInstance().getDomainConfig()
					.getCmccDomain();
			break;
		case CofigDomainType.NAVI_SMS_NUM_CTCC:
			domainResult = CldSapConfig.getInstance().getDomainConfig()
					.getCtccDomain();
			break;
		case CofigDomainType.NAVI_SMS_NUM_CUCC:
			domainResult = CldSapConfig.getInstance().getDomainConfig()
					.getCuccDomain();
			break;
		default:
			break;

		}
		return domainResult;
	}

	// 获取配置开关类型定义
	public static class ConfigSwitchType {

		/************************* 数据采集类 *****************************************/
		// 获取IMEI 开关
		public static final int CONFIG_SWITCH_IMEI = 0;
		// 获取iwifimac 开关
		public static final int CONFIG_SWITCH_WIFIMAC = 1;
		// 获取bluetoothmac 开关
		public static final int CONFIG_SWITCH_BLUETOOTHMAC = 2;
		// 获取mobile 开关
		public static final int CONFIG_SWITCH_MOBILE = 3;
		// 获取vindor 开关
		public static final int CONFIG_SWITCH_VINDOR = 4;
		/************************* 日志相关 *****************************************/
		// 开启应用Log日志 开关
		public static final int CONFIG_SWITCH_APPDEBUG = 5;
		// 开启GPS日志 开关
		public static final int CONFIG_SWITCH_GPS = 6;
		// 日志上报 开关
		public static final int CONFIG_SWITCH_LOGUPLOAD = 7;
		/************************* 第三方软件相关 *****************************************/
		// 百度搜索 开关
		public static final int CONFIG_SWITCH_BAIDUSEARCH = 8;
		// 百度定位 开关
		public static final int CONFIG_SWITCH_BAIDULOCATE = 9;
		// 手雷 开关
		public static final int CONFIG_SWITCH_SHOULEI = 10;
		// YoumengTotal 开关
		public static final int CONFIG_SWITCH_YOUMENGTOTAL = 11;
		// YoumengShare 开关
		public static final int CONFIG_SWITCH_YOUMENGSHARE = 12;
		/************************* 在线导航服务相关 *****************************************/
		// RoadCondition 开关
		public static final int CONFIG_SWITCH_ROADCONDITION = 13;
		// PosReport 开关
		public static final int CONFIG_SWITCH_POSREPORT = 14;
		// 下拉KU项 开关
		public static final int CONFIG_SWITCH_DROPDOWNKU = 15;

	}

	// 配置服务器地址、短信平台号码 类型定义
	public static class CofigDomainType {
		// 开智服务器地址
		public static final int NAVI_SVR_KZ = 0;
		// 卡友服务器地址
		public static final int NAVI_SVR_KACCOUNT = 1;
		// 消息服务器地址
		public static final int NAVI_SVR_MSG = 2;
		// 百度服务器地址
		public static final int NAVI_SVR_BD = 3;
		// 短信平台手机号码
		public static final int NAVI_SMS_NUM_CMCC = 4;
		/**
		 * Also an SMS platform number, read by getLocSvrDomain through getCtccDomain.
		 */
		public static final int NAVI_SMS_NUM_CTCC = 5;
		/**
		 * Also an SMS platform number, read by getLocSvrDomain through getCuccDomain.
		 */
		public static final int NAVI_SMS_NUM_CUCC = 6;
	}

	// 获取配置超时参数类型定义
	public static class ConfigTimeOutType {
		// 连接超时
		public static final int CONFIG_TIMEOUT_CONNECT = 0;
		// 请求超时
		public static final int CONFIG_TIMEOUT_REQUEST = 1;
		// 应答超时
		public static final int CONFIG_TIMEOUT_RESPONSE = 2;
	}
}
