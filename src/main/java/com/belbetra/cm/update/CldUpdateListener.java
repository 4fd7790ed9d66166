/*
 * Handles the results of the online map version request and the upgrade check. For a map version
 * it checks the 16-character string, works out the patch level, compares the version with the
 * current map, and records any newer map with the map manager and the settings. It then clears the
 * engine's online map cache when the cached version differs, stores the new version, and runs the
 * same cache comparison for traffic data in handleTmcCache. A successful upgrade check is passed
 * on as a broadcast.
 */
package com.belbetra.cm.update;

import android.content.Intent;
import android.text.TextUtils;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.mapmgr.CldMapLoader;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.ols.api.CldKRtinforAPI;
import com.belbetra.ols.api.CldKUpdateAPI;
import com.belbetra.ols.bll.CldKRtinfor;
import com.belbetra.ols.sap.bean.CldSapKUpdateParm;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;

/**
 * 检查升级和在线地图版本结果监听
 */
public class CldUpdateListener implements CldKUpdateAPI.ICldKUpdateListener {

	@Override
	public void onGetVersionResult(int result) {
		// The cached online map version is read under key OLMAPVER before anything changes, so it
		// can be compared with the new version further down.
		HPCommonAPI commonapi = NaviAppCtx.getHPSysEnv().getCommonAPI();
		HPCommonAPI.HPCachedVersion version = new HPCommonAPI.HPCachedVersion();
		version.setKey("OLMAPVER");
		commonapi.getVersion(3, version);
		String cacheVer = version.getVersion();
		CldSapKUpdateParm.CldVersionInfo ver = CldKUpdateAPI.getInstance().getMapVerInfo();
		String mapver = ver.getVer();
		// Only a non-empty 16-character version is processed; anything else is logged as an error
		// and no state is changed.
		if (!TextUtils.isEmpty(mapver) && 16 == mapver.length()) {
			CldMapLoader.updateMapInfo(ver);
			String patver = ver.getPatchMap();
			String spver = ver.getPatchSp();
			// 前缀
			String ss = mapver.substring(0, 3);
			String ddd = mapver.substring(7, 11);
			String shortv = ss + ddd;
			// The server's patch level counts only when its patch map equals the short version;
			// otherwise the remote level is taken as "0".
			if (TextUtils.isEmpty(patver) || !shortv.equals(patver)) {
				spver = "0";
			}
			int remoteSp = NaviAppUtil.parseInt(spver);
			int localSp = NaviAppCtx.getSpCode();
			// When the base patch file for the lowercased short version and remote level already
			// exists locally, the local level becomes the remote one and the manager is told.
			if (CldMapLoader.isBasePatchExist(shortv.toLowerCase(), remoteSp)) {
				// 本地已有该地图的补丁文件
				localSp = remoteSp;
				CnvMapMgr.getInstance().setNewMapVersion(mapver, remoteSp, 0);
			}
			CldLog.i("map:" + mapver + ",patver:" + patver + ",rmote sp:"
					+ remoteSp + ",local sp:" + localSp);
			int down = 0;
			int ret = 0;
			int iRet = NaviAppCtx.compareWithCurrentMapver(mapver);
			CldLog.i("verCmp: " + iRet);
			// A positive comparison marks a newer map with bit 1 of ret; a negative one registers
			// the map with the local patch level.
			if (iRet > 0) {
				ret = 1;
			} else if (iRet < 0){
				down = 0;
				CnvMapMgr.getInstance().setNewMapVersion(mapver, localSp, 0);
			}
			// && binds tighter than ||, so a negative local level alone is enough to set bit 2 and
			// download the patch list synchronously into the app path.
			if (localSp < 0 || ret == 1 && down > 0) {
				ret |= 2;
				String name = CnvMapMgr.getInstance().getPatchListUrl(
						shortv.toLowerCase(), down);
				String target = NaviAppCtx.getAppPath();
				CldFileDownloader dl = new CldFileDownloader();
				dl.downloadFileSync(name, target, false, null);
				CldLog.i("sp file: " + name + ", target:" + target);
			}
			// For a newer map, the new-map flag is set and the version is saved under
			// ONLINE_MAP_VERSION.
			if (ret > 0) {
				NaviAppCtx.setNewMapVer(true);
				CnvMapMgr.getInstance().setNewMapVersion(mapver, down, ret);
				CldSetting.put("ONLINE_MAP_VERSION", mapver);
			}
			// The current map version is updated whatever the comparison gave, so the next
			// comparison is made against this version.
			NaviAppCtx.setCurrentMapVer(mapver);
			if (CnvMapMgr.getInstance().hasNewTask()) {
				KClanUCHelper.handleMapUpdateMessage();
			}
			if (TextUtils.isEmpty(cacheVer) || !cacheVer.equals(mapver)) {
				String vstr = Integer.toHexString(CldAppUtilJni.getIntVersion());
				commonapi.setOnlineParams(1, null);
				CldLog.w("checkOnlineMapVerion clear cache!!! app ver: "
						+ NaviAppCtx.getAppVersion() + "(" + vstr
						+ "), map ver: " + NaviAppCtx.getCurrentMapVer());
			}
			// Storing the version after the check means the next result with the same version
			// leaves the cache alone.
			version.setVersion(mapver);
			commonapi.setOnlineParams(7, version);
			handleTmcCache();
			HPDefine.HPLongResult pParams = new HPDefine.HPLongResult();
			pParams.setData(1);
			commonapi.setOnlineParams(3, pParams);
		} else {
			CldLog.e("map version error !!:" + mapver);
		}
	}

	@Override
	public void onUpgradeCheckResult(int result) {
		CldLog.i("UpGrade 2 检查 升级 errCode = " + result);
		// Only result 0 sends the broadcast; any other code is just logged.
		if (0 == result) {
			NaviAppCtx.getAppContext().sendBroadcast(
					new Intent("upgrade_broadcasereceiver_mainframe"));
		}
	}

	/**
	 * TMC缓存管理
	 */
	private void handleTmcCache() {
		// The traffic version is refreshed before it is read; when it comes back empty, the cache
		// is left untouched.
		CldKRtinfor.getInstance().checkKrtiVersion();
		String tmcVer = CldKRtinforAPI.getInstance().getKrtiVersion();
		CldLog.i("handleTmcCache get online tmc version: " + tmcVer);
		if (!TextUtils.isEmpty(tmcVer)) {
			HPCommonAPI commonapi = NaviAppCtx.getHPSysEnv().getCommonAPI();
			HPCommonAPI.HPCachedVersion version = new HPCommonAPI.HPCachedVersion();
			version.setKey("TMC_DATA");
			commonapi.getVersion(3, version);
			String cacheVer = version.getVersion();
			// Same rule as for the map: the cache is cleared when the cached TMC_DATA version is
			// empty or different, and the new version is stored afterwards.
			if (TextUtils.isEmpty(cacheVer) || !cacheVer.equals(tmcVer)) {
				String vstr = Integer.toHexString(CldAppUtilJni.getIntVersion());
				commonapi.setOnlineParams(4, null);
				CldLog.w("handleTmcCache clear cache!!! app ver: "
						+ NaviAppCtx.getAppVersion() + "(" + vstr
						+ "), tmc ver: " + tmcVer);
			}
			version.setVersion(tmcVer);
			commonapi.setOnlineParams(7, version);
		}
	}

}
