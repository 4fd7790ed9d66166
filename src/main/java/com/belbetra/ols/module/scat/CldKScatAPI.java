/*
 * Sends three kinds of requests through CldHttpClient: the app upgrade check, the HUD version
 * query and the traffic event report. When the phone is offline, each method reports
 * ERR_NO_NETWORK through its listener and sends nothing. Otherwise it sends asynchronously and
 * reports one error code from either the response callback or the error callback. Only the upgrade
 * check keeps state: on success it fills the shared upgradeInfo that getUpgradeInfo returns. The
 * event report posts a binary body and reads a json status back.
 */
package com.belbetra.ols.module.scat;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.scat.CldSapKScatParse.ProtUpgradeInfo.ProtOnlineJvVersion;
import com.belbetra.ols.module.scat.bean.CldEventReportInfor;
import com.belbetra.ols.module.scat.bean.CldUpgradeInfo;
import com.belbetra.ols.module.scat.parse.ProtUpgradeInfo;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.HashMap;
import java.util.Map;

/** 升级检测、HUD版本和路况事件上报 */
public class CldKScatAPI {
	private static final String TAG = "ols_scat";
	private static CldKScatAPI instance;
	/**
	 * One object shared by all checks. checkUpgrade fills it in place, so a reference taken from
	 * getUpgradeInfo sees later results.
	 */
	private final CldUpgradeInfo upgradeInfo = new CldUpgradeInfo();

	private CldKScatAPI() {
	}

	public static synchronized CldKScatAPI getInstance() {
		if (instance == null) {
			instance = new CldKScatAPI();
		}
		return instance;
	}

	/**
	 * Creates a new HashMap each call with the five fields the scat requests share. checkUpgrade
	 * adds version and prover; checkOnlineJvVer sends the map as is.
	 */
	private static Map<String, Object> getPubMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", 1);
		map.put("appid", CldOlsEnv.getInstance().getAppid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("cid", CldOlsEnv.getInstance().getCid());
		map.put("duid", CldKDeviceAPI.getDuid());
		return map;
	}

	/** 升级信息 as the last check left it. */
	public CldUpgradeInfo getUpgradeInfo() {
		// Returns the shared object even before any check has run, holding whatever a new
		// CldUpgradeInfo starts with.
		return upgradeInfo;
	}

	/** 检测应用升级 from version curVersion. */
	public void checkUpgrade(int curVersion, final ICldScatCheckUpgradeListener listener) {
		// When offline, the listener gets ERR_NO_NETWORK right away on the calling thread and no
		// request is made.
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				listener.onUpgradeCheckResult(CldOlsErrManager.ERR_NO_NETWORK);
			}
			return;
		}
		Map<String, Object> map = getPubMap();
		map.put("version", curVersion);
		map.put("prover", CldOlsEnv.getInstance().getProver());
		final CldKReturn request = CldOlsNetUtils.getGetParms(map, CldDalKConfig.getSvrAddr(15) + "check_upgrade.php");
		// The callbacks capture errRes and use it to carry the parse or network error code to the
		// listener.
		final CldKReturn errRes = new CldKReturn();
		CldHttpClient.get(request.url, ProtUpgradeInfo.class, new CldResponse.ICldResponse<ProtUpgradeInfo>() {
			@Override
			public void onResponse(ProtUpgradeInfo prot) {
				// errRes is filled here and read by the lines that follow.
				CldSapParser.parseObject(prot, ProtUpgradeInfo.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_checkUpgrade");
				CldOlsErrManager.handleErr(request, errRes);
				// upgradeInfo changes only when a reply object arrived and its code is 0; any
				// other result leaves the last check's data in place.
				if (prot != null && errRes.errCode == 0) {
					prot.protParse(upgradeInfo);
					// The flag is copied only when both nested objects exist; otherwise
					// setUpgradeFlag is not called.
					if (prot.upgrade != null && prot.upgrade.upgrade_version != null) {
						upgradeInfo.setUpgradeFlag(prot.upgrade.upgrade_version.upgradeflag);
					}
				}
				if (listener != null) {
					// Runs for every response, success or not, after upgradeInfo is updated, so
					// the listener can read getUpgradeInfo straight away.
					listener.onUpgradeCheckResult(errRes.errCode);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// handlerException turns the network failure into an error code; upgradeInfo is
				// left unchanged.
				CldOlsErrManager.handlerException(error, errRes);
				if (listener != null) {
					listener.onUpgradeCheckResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
			}
		});
	}

	/** HUD（JV）在线版本 */
	public void checkOnlineJvVer(final ICldScatCheckOnlineJvListener listener) {
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				listener.onGetJvVer(CldOlsErrManager.ERR_NO_NETWORK, null);
			}
			return;
		}
		final CldKReturn request = CldOlsNetUtils.getGetParms(getPubMap(),
				CldDalKConfig.getSvrAddr(15) + "get_jv_version.php");
		final CldKReturn errRes = new CldKReturn();
		CldHttpClient.get(request.url, ProtOnlineJvVersion.class, new CldResponse.ICldResponse<ProtOnlineJvVersion>() {
			@Override
			public void onResponse(ProtOnlineJvVersion prot) {
				CldSapParser.parseObject(prot, ProtOnlineJvVersion.class, errRes);
				CldOlsErrManager.handleErr(request, errRes);
				if (listener != null) {
					// The version is passed whenever a reply object arrived, even with a nonzero
					// errCode, so listeners check errCode first.
					listener.onGetJvVer(errRes.errCode, prot != null ? prot.version : null);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (listener != null) {
					listener.onGetJvVer(errRes.errCode, null);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
			}
		});
	}

	/** 上报路况事件, with its photo and voice files when given. */
	public void reportKtmcEvent(CldEventReportInfor ev, final ICldResultListener listener) {
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				listener.onGetResult(CldOlsErrManager.ERR_NO_NETWORK);
			}
			return;
		}
		CldSapKScatParse.ProtEventReport report = new CldSapKScatParse.ProtEventReport();
		report.lKuid = CldKDecoupAPI.getInstance().getKuid();
		report.lAppType = CldOlsEnv.getInstance().getApptype();
		report.lUtcTime = CldKDeviceAPI.getSvrTime();
		report.lRegionCode = ev.lRegionCode;
		report.lX = ev.lX;
		report.lY = ev.lY;
		report.lZ = ev.lZ;
		report.lSpeed = ev.lSpeed;
		report.lSpeedAvg = ev.lSpeedAvg;
		report.lCellId = ev.lCellId;
		report.lRoadUid = ev.lRoadUid;
		report.iDirection = ev.iDirection;
		report.iEventDirect = ev.iEventDirect;
		report.iEventType = ev.iEventType;
		report.iEventSource = ev.iEventSource;
		report.sEventContent = ev.sEventContent;
		report.sRoadDescribe = ev.sRoadDescribe;
		// The sizes count bytes in the platform default charset, not characters; for example, two
		// Chinese characters in UTF-8 give 6. A null sEventContent or sRoadDescribe throws
		// NullPointerException here, before any request is sent.
		report.lSizeOfEventContent = ev.sEventContent.getBytes().length;
		report.lSizeOfRoadDescribe = ev.sRoadDescribe.getBytes().length;
		// Photo and voice are optional. With an empty path, the data and size fields keep their
		// defaults; when fileToByte returns null, the size becomes 0.
		if (!TextUtils.isEmpty(ev.photoPath)) {
			report.sPhotoData = CldFile.fileToByte(ev.photoPath);
			report.lSizeOfPhoto = report.sPhotoData != null ? report.sPhotoData.length : 0;
		}
		if (!TextUtils.isEmpty(ev.voicePath)) {
			report.sVoiceData = CldFile.fileToByte(ev.voicePath);
			report.lSzieOfVoice = report.sVoiceData != null ? report.sVoiceData.length : 0;
		}
		// The body carries the binary report, so duid and session go in the query string.
		final String url = CldDalKConfig.getNaviSvrRTI() + "ktmc_event_report.php?duid=" + CldKDeviceAPI.getDuid()
				+ "&session=" + CldKDecoupAPI.getInstance().getSession();
		final CldKReturn errRes = new CldKReturn();
		CldHttpClient.post(url, report.getByteData(), false, new CldResponse.ICldResponse<byte[]>() {
			@Override
			public void onResponse(byte[] data) {
				// The reply is json, read as ProtBase only for its error code. A null body is
				// passed to parseJson as null.
				CldSapParser.parseJson(data != null ? new String(data) : null, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_reportKtmcEvent");
				if (listener != null) {
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (listener != null) {
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
			}
		});
	}

	public interface ICldScatCheckUpgradeListener {
		/**
		 * Only a code is delivered; the upgrade details are read from getUpgradeInfo.
		 */
		void onUpgradeCheckResult(int errCode);
	}

	public interface ICldScatCheckOnlineJvListener {
		/**
		 * jvVer is null when offline, on a network error, or when no reply object arrived.
		 */
		void onGetJvVer(int errCode, String jvVer);
	}
}
