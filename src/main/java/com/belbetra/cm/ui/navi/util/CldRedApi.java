/*
 * Decides whether a red badge dot should be shown by OR-ing several update and guide checks. Both
 * entry points run the checks on a new thread and deliver the result to the listener on the main
 * thread. isShowARed adds activity, user-center and message checks to the five used by isShowMRed.
 * Three flags, set through setters, suppress the map, Jv and car checks on the shared singleton.
 */
package com.belbetra.cm.ui.navi.util;

import com.belbetra.cm.misc.wifisync.CldPndUpgradeDataMgr;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothUtil;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.popularize.util.CldActivityApi;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.ols.tools.CldToolKit;
import com.belbetra.setting.CldSetting;

public class CldRedApi {
	/**
	 * Created eagerly when the class loads, so every caller shares the suppression flags.
	 */
	private static CldRedApi mApi = new CldRedApi();

	/**
	 * Once set true, each flag hides its update check until it is set back to false.
	 */
	private boolean isShowMap = false;
	private boolean isShowJv = false;
	private boolean isShowCar = false;
	private CldRedApi() {

	}

	public static CldRedApi getInstance() {
		return mApi;
	}

	public interface ICldShowRedListenter {
		public void isShow(boolean show);
	}

	public void isShowARed(final ICldShowRedListenter listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// || short-circuits, so once one check is true the later checks and their log
				// lines do not run. A null listener discards the result.
				final boolean isShowRed = checkMap() || checkTravelTeam()
						|| checkDidi() || checkJVUpdate() || checkCarUpdate()
						|| checkActivity() || checkCenter() || checkMsg();
				CldToolKit.runOnMainThreadAsync(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.isShow(isShowRed);
						}

					}
				});

			}
		}).start();
	}

	public void isShowMRed(final ICldShowRedListenter listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses only the first five checks of isShowARed, in the same order.
				final boolean isShowRed = checkMap() || checkTravelTeam()
						|| checkDidi() || checkJVUpdate() || checkCarUpdate();
				CldToolKit.runOnMainThreadAsync(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.isShow(isShowRed);
						}

					}
				});

			}
		}).start();
	}

	public boolean checkMap() {
		// This local hides the field of the same name; the result is true only when the map check
		// is not suppressed and an update exists.
		boolean isShowMap =  !this.isShowMap && CldMapmgrUtil.hasUpdate();
		CldLog.i("clp", "isMap=" + isShowMap);
		return isShowMap;

	}

	public boolean checkActivity() {
		boolean isShowActivity =  CldActivityApi.getInstance().hasFilterActivity(CldKLogoAPI.CldActivityPage.MOREPAGE);
		CldLog.i("clp", "isActivity=" + isShowActivity);
		return isShowActivity;

	}
	
	public boolean checkMsg() {
		// Any positive new-message count shows the dot, and nothing is logged.
		return CldKMessageUtil.getInstance().getNewMessageCount() > 0;

	}

	public boolean checkTravelTeam() {
		// The dot shows while CldMoreUtil does not report the red guide for function "5";
		// checkDidi does the same for "14".
		boolean isShowTeam = !CldMoreUtil.isFunctionRedGuide("5");
		CldLog.i("clp", "isTeam=" + isShowTeam);
		return isShowTeam;
	}

	public boolean checkDidi() {
		boolean isShowDidi = !CldMoreUtil.isFunctionRedGuide("14");
		CldLog.i("clp", "isDidi=" + isShowDidi);
		return isShowDidi;
	}

	public boolean checkJVUpdate() {
		boolean hasJvUpdate = !this.isShowJv && CldBluetoothUtil.hasJvUpdate();
		CldLog.i("clp", "isJv=" + hasJvUpdate);
		return hasJvUpdate;
	}
	
	public void setShowMap(boolean isShow){
		isShowMap = isShow;
	}
	
	public void setShowJv(boolean isShow){
		isShowJv = isShow;
	}

	public void setShowCar(boolean isShow){
		isShowCar = isShow;
	}

	public boolean checkCarUpdate() {
		// All three must hold: not suppressed, the first-show flag set, and a newer PND package
		// reported.
		boolean hasCarUpdate=  !isShowCar&&CldWifiSync.getFirstShow()&&CldPndUpgradeDataMgr.isPNDHasNew();
		CldLog.i("clp", "isCar=" + hasCarUpdate);
		return hasCarUpdate;
	}
	
	/**
	 * 是否开启用户中心红点提醒
	 */
	private boolean checkCenter() {
		// Requires project type 2, a logged-in account and "statGuideFirstShow" being false; the
		// default false counts when the setting is absent.
		boolean isShowCenter = CldNvBaseEnv.getProjectType() == 2 && CldKAccountUtil.getInstance().isLogined()
				&& !CldSetting.getBoolean("statGuideFirstShow",false);
		CldLog.i("clp", "isUserStart=" + isShowCenter);
		return isShowCenter;
	}
}
