/*
 * Front for the K友 features. The info queries are passed on to the CldBllKFriendNavi instance, and
 * the kept info is returned at once. The tool pages are built as URLs from the K友 server address
 * plus the app id, user id and session of the moment. The nested listener interfaces are the
 * callbacks through which the module's calls report.
 */
package com.belbetra.ols.module.kfriend;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.module.kfriend.bean.CldDriveActInfo;
import com.belbetra.ols.module.kfriend.bean.CldKFriendOtherInfo;
import com.belbetra.ols.module.kfriend.bean.CldKFrientInfo;
import com.belbetra.ols.tools.model.CldErrCode;

/** K友: level, growth, points and the tool pages. */
public class CldKFriendAPI {
	private static CldKFriendAPI instance;

	private CldKFriendAPI() {
	}

	public static synchronized CldKFriendAPI getInstance() {
		if (instance == null) {
			instance = new CldKFriendAPI();
		}
		return instance;
	}

	/** 当前用户的K友信息 from the server. */
	public void getKFriendInfo(IGetInfoListener listener) {
		CldBllKFriendNavi.getInstance().kGetInfo(listener);
	}

	/** 当前用户的K友信息 as last kept. */
	public void getKFriendLocalInfo(IGetInfoListener listener) {
		// With a null listener nothing is read; otherwise the answer comes synchronously, and the
		// code is always a fresh CldErrCode because no request is made.
		if (listener != null) {
			listener.onGetInfo(new CldErrCode(), CldBllKFriendNavi.getInstance().getKFriendLocalInfo());
		}
	}

	/** 其他K友的信息, by road id or by account. */
	public void getOtherKFreindInfo(int roadid, String kXX, IGetOtherKFriendInfoListener listener) {
		CldBllKFriendNavi.getInstance().getOtherKFreindInfo(roadid, kXX, listener);
	}

	/** K友工具页面 */
	public String getKToolUrl(KToolType type) {
		String page;
		// Any type without its own case, which here is only KMarket, opens market.php.
		switch (type) {
		case CarUpdate:
			page = "car_update.php";
			break;
		case IntegralRule:
			page = "integral_rule.php";
			break;
		case KGrowthBible:
			page = "growth_bible.php";
			break;
		case KGrowthRule:
			page = "growth_rule.php";
			break;
		default:
			page = "market.php";
			break;
		}
		// Example: KGrowthRule gives <server>h5/growth_rule.php?appid=..&kuid=..&session=..; the
		// values are appended as they are, so the URL belongs to whoever is logged in when it is
		// built.
		return CldDalKConfig.getNaviSvrKFriend() + "h5/" + page + "?appid=" + CldOlsEnv.getInstance().getAppid()
				+ "&kuid=" + CldKDecoupAPI.getInstance().getKuid() + "&session="
				+ CldKDecoupAPI.getInstance().getSession();
	}

	public enum KToolType {
		/** 车辆升级 */
		CarUpdate,
		/** 积分规则 */
		IntegralRule,
		/** 成长宝典 */
		KGrowthBible,
		/** 成长规则 */
		KGrowthRule,
		/** K友商城 */
		KMarket
	}

	public interface IKFriendLoginListener {
		void onLoginResult(CldErrCode code);
	}

	public interface IDriveActUpResultListener {
		void onGetResult(CldErrCode code);
	}

	public interface IDriveActQueryListener {
		void onQueryResult(int errCode, CldDriveActInfo info);
	}

	public interface IKFupdateTaskListListener {
		void onGetResult(CldErrCode code);
	}

	public interface IKFriendUpdateNaviListener {
		void onUpdateResult(CldErrCode code);
	}

	public interface IKFrientListener {
		void onGetResult(CldErrCode code, CldKFrientReportBean.ReportResult result);
	}

	public interface IGetInfoListener {
		void onGetInfo(CldErrCode code, CldKFrientInfo.KFriendInfo info);
	}

	public interface IGetOtherKFriendInfoListener {
		void onGetInfo(int errCode, String errMsg, CldKFriendOtherInfo info);
	}
}
