/*
 * Public entry of the common services, a lazily created singleton. Checks and queries that take
 * listeners go to CldBllKCommon. Version values are read back from CldDalKCommon as they stand at
 * the time of the call. Partner page addresses are built here from CldDalKConfig's web server
 * base, a page path, the query values and userParams. The listener interfaces at the end carry
 * each result with an error code.
 */
package com.belbetra.ols.module.pub;

import android.net.Uri;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.pub.bean.CldCZBGasBean;
import com.belbetra.ols.module.pub.bean.CldKpndCheckGenuineParm;
import com.belbetra.ols.module.pub.bean.CldKpndCheckUpParam;
import com.belbetra.ols.module.pub.bean.CldKpndNoticeUpParam;
import com.belbetra.ols.module.pub.bean.CldKpndUpdateInfo;
import com.belbetra.ols.module.pub.bean.CldLimitInfo;
import com.belbetra.ols.module.pub.bean.CldShareItem;
import com.belbetra.ols.module.pub.bean.CldVersionInfo;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.List;

/** 公共服务: versions, limits, sharing, navigation devices and the partner pages. */
public class CldKCommonAPI {
	private static CldKCommonAPI instance;
	/** 分享是否走开放平台的应答格式 */
	public boolean useOpenDomain_share = true;

	private CldKCommonAPI() {
	}

	public static synchronized CldKCommonAPI getInstance() {
		if (instance == null) {
			instance = new CldKCommonAPI();
		}
		return instance;
	}

	public void checkOnlineMapVersion(ICldKCheckMapVerListener listener) {
		CldBllKCommon.getInstance().checkOnlineMapVersion(listener);
	}

	/** 在线地图版本, as the last check left it. */
	public CldSapKCommonParm.CldVersionInfo getMapVerInfo() {
		// A field-by-field copy into a new object, so the caller cannot change the stored version
		// info through it. A field added to the version type needs its own line here, or it
		// arrives unset.
		CldVersionInfo src = CldDalKCommon.getInstance().getCldVersionInfo();
		CldSapKCommonParm.CldVersionInfo info = new CldSapKCommonParm.CldVersionInfo();
		info.setT(src.getT());
		info.setVer(src.getVer());
		info.setIsbn(src.getIsbn());
		info.setCheck(src.getCheck());
		info.setProduct(src.getProduct());
		info.setPublish(src.getPublish());
		info.setCameraMap(src.getCameraMap());
		info.setCameraSp(src.getCameraSp());
		info.setPatchMap(src.getPatchMap());
		info.setPatchSp(src.getPatchSp());
		info.setCloseMap(src.getCloseMap());
		info.setCloseSp(src.getCloseSp());
		info.setSymbolVer(src.getSymbolVer());
		info.setSymbolMd5(src.getSymbolMd5());
		info.setOnlinever(src.getOnlinever());
		return info;
	}

	public void checkKrtiVersion() {
		CldBllKCommon.getInstance().checkKrtiVersion();
	}

	/** 路况版本 */
	public String getKrtiVersion() {
		// Reads the stored RTI version object each time, so the value follows the last
		// checkKrtiVersion that stored one.
		return CldDalKCommon.getInstance().getCldKrtiVersion().getVer();
	}

	/** 分享条目 to users (flag 0). */
	public void shareKCItem(int type, long itemid, String srpid, List<CldShareItem> items,
			ICldResultListener listener) {
		// The business layer takes a flag, and this entry always passes 0.
		CldBllKCommon.getInstance().shareKCItem(type, itemid, srpid, 0, items, listener);
	}

	public void getDistLimitInfo(int distId, ICldKGetDistLimitListener listener) {
		CldBllKCommon.getInstance().getDistLimitInfo(distId, listener);
	}

	public void getCZBGas(double lat, double lon, ICldCheckCZBGasNumListener listener) {
		CldBllKCommon.getInstance().getCZBGas(lat, lon, listener);
	}

	public void checkKpndUpdate(CldKpndCheckUpParam param, ICldKCheckKpndUpdateListener listener) {
		CldBllKCommon.getInstance().checkKpndUpdate(param, listener);
	}

	public void checkKpndUpdateByProvince(CldKpndCheckUpParam param, ICldKCheckKpndUpdateListener listener) {
		CldBllKCommon.getInstance().checkKpndUpdateByProvince(param, listener);
	}

	public void noticeKpndUpdateResult(CldKpndNoticeUpParam param, ICldResultListener listener) {
		CldBllKCommon.getInstance().noticeKpndUpdateResult(param, listener);
	}

	public void checkKpndGenuine(CldKpndCheckGenuineParm param, ICldKCheckKpndGenuineListener listener) {
		CldBllKCommon.getInstance().checkKpndGenuine(param, listener);
	}

	public void getFFActiveCode(String duid, String security, ICldGetFFActiveCodeListener listener) {
		CldBllKCommon.getInstance().getFFActiveCode(duid, security, listener);
	}

	/** 车主邦 page at a position (GCJ). */
	public String getCZBURL(double longitude, double latitude) {
		// The coordinates join the address as Java prints doubles, for example 116.4 as "116.4",
		// with no encoding.
		return CldDalKConfig.getNaviSvrWS() + "czb/index.php?" + userParams() + "&lon=" + longitude
				+ "&lat=" + latitude;
	}

	/** 不停车服务 page at a position, with the user's picture. */
	public String getNoStopCarURL(double longitude, double latitude, String photoUrl) {
		// photoUrl is appended as given, with no encoding.
		return CldDalKConfig.getNaviSvrWS() + "nostopcar/index.php?" + userParams() + "&lon=" + longitude
				+ "&lat=" + latitude + "&photo=" + photoUrl;
	}

	/** 滴滴出行 page from the car's position. */
	public String getDidiToolBoxURL(int x, int y, String destName) {
		// Only destName goes through Uri.encode, so a space or an "&" in it cannot split the
		// query.
		return CldDalKConfig.getNaviSvrWS() + "didi/index.php?" + userParams() + "&x=" + x + "&y=" + y
				+ "&dest=" + Uri.encode(destName);
	}

	/** A function page of the tool box, with who is asking. */
	public String getToolBoxURL(String wapUrl) {
		// The separator depends on whether wapUrl already has a query. "a?x=1" becomes
		// "a?x=1&appid=…", and "a" becomes "a?appid=…". A null wapUrl throws at contains.
		return wapUrl + (wapUrl.contains("?") ? "&" : "?") + userParams();
	}

	private String userParams() {
		// kuid and session are read at each call, so an address built after a login carries the
		// new user.
		return "appid=" + CldOlsEnv.getInstance().getAppid() + "&duid=" + CldKDeviceAPI.getDuid() + "&kuid="
				+ CldKDecoupAPI.getInstance().getKuid() + "&session=" + CldKDecoupAPI.getInstance().getSession();
	}

	public interface ICldKCheckMapVerListener {
		void onGetVersionResult(int errCode);
	}

	public interface ICldKGetDistLimitListener {
		void onGetLimitInfo(int errCode, CldLimitInfo limitInfo);
	}

	public interface ICldCheckCZBGasNumListener {
		void onRetrun(int errCode, CldCZBGasBean result);
	}

	public interface ICldKCheckKpndUpdateListener {
		/**
		 * errMsg comes beside the code, and info holds the update information when one is found.
		 */
		void onGetResult(int errCode, String errMsg, CldKpndUpdateInfo info);
	}

	public interface ICldKCheckKpndGenuineListener {
		/**
		 * isValid gives the genuine check's verdict beside its error code.
		 */
		void onGetResult(int errCode, boolean isValid);
	}

	public interface ICldGetFFActiveCodeListener {
		void onGetActiveCode(int errCode, String errMsg, String code);
	}
}
