/*
 * Singleton that, once the HUD parser reports a connection, checks whether the online JV data
 * version is newer than the locally stored one. If it is, each of two folders (finished and
 * download) is scanned for an update file matching that version pair. If either folder lacks one,
 * the string "online_local" is stored as the version to download. The constructor registers an
 * anonymous parser callback that forwards results to this instance's own handlers, and only the
 * connection result leads to any work.
 */
package com.belbetra.cm.misc.hud;

import android.content.Context;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.io.File;
import java.util.ArrayList;

public class CldHudManager implements ICldJvDataCB {

	private Context mCtx;
	private static CldHudManager mHudManager = null;

	/**
	 * Lazy creation under the class lock, so concurrent first calls still share one instance and
	 * register the parser callback once.
	 */
	public static synchronized CldHudManager getInstance() {
		if (mHudManager == null) {
			mHudManager = new CldHudManager();
		}
		return mHudManager;
	}

	private CldHudManager() {
		init();
	}

	private void init() {
		// The app context is captured once here, when the singleton is built.
		mCtx = CldNaviCtx.getAppContext();
		// The parser reports through TCHudManager's callback; its answers are passed on here.
		CldHudDataParser.getInstance().setJvStatusCB(new TCHudManager.ICldJvDataCB() {
			@Override
			public void onJvUpRes(int isUpdate) {
				CldHudManager.this.onJvUpRes(isUpdate);
			}

			@Override
			public void onWifiInfoRes(String wifiSsid, String wifiPassword, String uploadIp,
					String uploadPort) {
				// The Wi-Fi details from the parser are dropped; only the fact of the reply is
				// passed on.
				CldHudManager.this.onWifiInfoRes();
			}

			@Override
			public void onConnRes(String deviceName, String mac, int isSupportWifi) {
				// A connection report is what triggers the version check through onJvVerRes.
				CldHudManager.this.onJvVerRes();
			}
		});
	}

	public void checkJvDataUpdate() {
		String jvOnline = CldHudUtils.getOnlineJvVer();
		String jvLocal = CldHudUtils.getLocalJVVer();

		// The check is strict and needs equal-length strings, so a missing stored version (null)
		// or a version of another length skips the whole check.
		if (CldHudUtils.compareJvVer(jvOnline, jvLocal)) {
			String pathDone = CldNvBaseEnv.getAppPath()
					+ "/C730/";
			String pathUnDone = CldNvBaseEnv.getAppPath()
					+ "/download/";
			boolean updateDone = calJvVerRelation(pathDone);
			boolean updateUndone = calJvVerRelation(pathUnDone);

			// Either folder returning true is enough to record the pending download.
			if (updateDone || updateUndone) {
				CldHudUtils.saveDownloadJvVer(jvOnline.concat("_").concat(
						jvLocal));
			}
		}
	}

	/**
	 * Returns false when the folder cannot be listed, for example because it does not exist. It
	 * also returns false as soon as a file's version pair satisfies both comparisons in the loop.
	 * Otherwise it returns true, which includes a folder with no .CDT files at all.
	 */
	private boolean calJvVerRelation(String jvPath) {
		boolean result = false;
		String jvOnline = CldHudUtils.getOnlineJvVer();
		String jvLocal = CldHudUtils.getLocalJVVer();

		File fileDone = new File(jvPath);

		ArrayList<String> JvDoneList = new ArrayList<String>();
		File[] files = fileDone.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// contains matches ".CDT" anywhere in the name, not only at the end.
				if (files[i].isFile() && files[i].getName().contains(".CDT")) {
					JvDoneList.add(files[i].getName());
				}
			}

			// file names look like "<newVer>_<oldVer>.CDT"
			for (int i = 0; i < JvDoneList.size(); i++) {
				// For example, "B2300_B2100.CDT" splits into "B2300" and "B2100.CDT", and the
				// second split gives the old version "B2100".
				String[] jvTmp = JvDoneList.get(i).split("_");
				String jvNewVer = jvTmp[0];
				String jvOldVer = jvTmp[1].split("\\.")[0];
				
				if ( CldHudUtils.compareJvVer(jvLocal, jvOldVer) && CldHudUtils.compareJvVer(jvNewVer, jvOnline)){
					return result;
				}
			} 
			
			return true;
		}
		
		return result;
	}

	@Override
	public void onJvVerRes() {
		// 判断是否有更新的JV数据，有的话记录版本号
		checkJvDataUpdate();
	}

	@Override
	public void onJvUpRes(int status) {
	}

	@Override
	public void onWifiInfoRes() {
	}

}
