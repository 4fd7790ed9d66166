/*
 * Bridges the older update interface onto the scat module and the update logic layer. checkUpgrade
 * asks the scat module, copies a successful result field by field into the older bean held by
 * CldDalKUpdate, and then calls the registered listener. getOnlineMapVersion passes the result
 * code of CldBllKUpdate through to that same listener. The two getters read whatever CldDalKUpdate
 * currently holds, so they return fresh data only after the matching check has reported errCode 0.
 */
package com.belbetra.ols.api;

import com.belbetra.ols.bll.CldBllKUpdate;
import com.belbetra.ols.dal.CldDalKUpdate;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.ols.module.scat.bean.CldUpgradeInfo;
import com.belbetra.ols.sap.bean.CldSapKUpdateParm;

/** The older layer's update checks: the application upgrade and the online map version. */
public class CldKUpdateAPI {
	/**
	 * Lazily created under the class lock in getInstance, so every caller shares one listener.
	 */
	private static CldKUpdateAPI instance;
	/**
	 * Read when each callback fires, not when the request starts, so a listener set or cleared in
	 * between decides who hears the result; while null, results are dropped.
	 */
	private ICldKUpdateListener listener;

	private CldKUpdateAPI() {
	}

	public static synchronized CldKUpdateAPI getInstance() {
		if (instance == null) {
			instance = new CldKUpdateAPI();
		}
		return instance;
	}

	public void setCldKUpdateListener(ICldKUpdateListener listener) {
		this.listener = listener;
	}

	/** 检查应用升级 from version curVersion; the result is kept for getUpgradeInfo. */
	public void checkUpgrade(int curVersion) {
		CldKScatAPI.getInstance().checkUpgrade(curVersion, new CldKScatAPI.ICldScatCheckUpgradeListener() {
			@Override
			public void onUpgradeCheckResult(int errCode) {
				// Copying only on 0 means a failed check leaves the previously stored upgrade info
				// as it was.
				if (errCode == 0) {
					CldUpgradeInfo src = CldKScatAPI.getInstance().getUpgradeInfo();
					// This is the same object getUpgradeInfo returns, so it is filled in place
					// rather than replaced.
					CldSapKUpdateParm.CldUpgradeInfo info = CldDalKUpdate.getInstance().getCldUpgradeInfo();
					info.setCurVersionNum(src.getCurVersionNum());
					info.setCurVersionExpiredtime(src.getCurVersionExpiredtime());
					info.setUpgradeVersionNum(src.getUpgradeVersionNum());
					info.setUpgradeVersionPublishtime(src.getUpgradeVersionPublishtime());
					info.setUpgradeVersionExpiredtime(src.getUpgradeVersionExpiredtime());
					info.setFilesize(src.getFilesize());
					info.setUpgradeFlag(src.getUpgradeFlag());
					info.setForceFlag(src.getForceFlag());
					info.setDownloadtype(src.getDownloadtype());
					info.setZipflag(src.getZipflag());
					info.setFilepath(src.getFilepath());
					info.setMark(src.getMark());
				}
				// Called for success and failure alike, after the copy, so getUpgradeInfo already
				// holds the new values inside the callback.
				if (listener != null) {
					listener.onUpgradeCheckResult(errCode);
				}
			}
		});
	}

	public CldSapKUpdateParm.CldUpgradeInfo getUpgradeInfo() {
		return CldDalKUpdate.getInstance().getCldUpgradeInfo();
	}

	/** 获取在线地图版本; the result is kept for getMapVerInfo. */
	public void getOnlineMapVersion() {
		CldBllKUpdate.getInstance().getOnlineMapVersion(new ICldKCheckMapVerListener() {
			@Override
			public void onGetVersionResult(int errCode) {
				if (listener != null) {
					listener.onGetVersionResult(errCode);
				}
			}
		});
	}

	public CldSapKUpdateParm.CldVersionInfo getMapVerInfo() {
		return CldDalKUpdate.getInstance().getCldVersionInfo();
	}

	public interface ICldKCheckMapVerListener {
		void onGetVersionResult(int errCode);
	}

	public interface ICldKUpdateListener {
		void onGetVersionResult(int errCode);

		void onUpgradeCheckResult(int errCode);
	}
}
