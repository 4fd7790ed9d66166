/*
 * Handles the result of an online map-version check. A result of errCode 0 starts a new thread
 * that updates the offline map version, map list, TMC cache, online flag and symbol file in order.
 * Any other code does nothing. Each step compares a version reported by the service with a version
 * cached in the engine's common API or with local map data. It clears a cache when they differ and
 * downloads patch lists, the map list or the symbol file synchronously. The map list and symbol
 * file move into the app path only after a self-check or MD5 match. An exception stops the
 * remaining steps and is only printed.
 */
package com.belbetra.nv.update;

import android.content.Intent;
import android.text.TextUtils;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.mapmgr.CldMapOnlineCheck;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.CldSapKCommonParm;
import com.belbetra.typecode.CldTypeCode;
import com.belbetra.utils.CldAlg;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;

public class CldCheckMapVerListener implements CldKCommonAPI.ICldKCheckMapVerListener {

    @Override
    public void onGetVersionResult(int errCode) {
        if (errCode == 0) {
            // A new thread runs the synchronous downloads, so the thread delivering the callback
            // is not blocked.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // One try block covers every step, so an exception in an early step skips all
                    // later ones.
                    try {
                        handleVersion();
                        CldMapLoader.notifyMapListCheck();
                        handleTmcCache();
                        String olver = CldKCommonAPI.getInstance().getMapVerInfo().getOnlinever();
                        if (!TextUtils.isEmpty(olver)) {
                            HPDefine.HPLongResult pParams = new HPDefine.HPLongResult();
                            pParams.setData(1);
                            CldNvBaseEnv.getHpSysEnv().getCommonAPI().setOnlineParams(3, pParams);
                        }
                        handleSymbol();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The cached "OLMAPVER" value is read before anything changes it, because the online version
     * is compared against it at the end.
     */
    private void handleVersion() {
        HPCommonAPI commonapi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
        HPCommonAPI.HPCachedVersion version = new HPCommonAPI.HPCachedVersion();
        version.setKey("OLMAPVER");
        commonapi.getVersion(3, version);
        String cacheVer = version.getVersion();

        CldSapKCommonParm.CldVersionInfo info = CldKCommonAPI.getInstance().getMapVerInfo();
        String mapver = info.getVer();
        // A missing version, or one that is not exactly 16 characters, returns before the map info
        // is updated. That also skips the online cache handling below.
        if (TextUtils.isEmpty(mapver) || mapver.length() != 16) {
            CldLog.e("map version error !!:" + mapver);
            return;
        }
        CldMapLoader.updateMapInfo(info);

        String patver = info.getPatchMap();
        String spver = info.getPatchSp();
        // The short version is characters 0 to 2 plus 7 to 10. Example: "ABCDEFGHIJKLMNOP" gives
        // "ABCHIJK".
        String shortv = mapver.substring(0, 3) + mapver.substring(7, 11);
        // The remote sp code counts only when the patch map equals the short version. Otherwise it
        // is treated as "0".
        if (TextUtils.isEmpty(patver) || !shortv.equals(patver))
            spver = "0";
        int remoteSp = CldNaviUtil.parseInt(spver);
        int localSp = CldMapMgrUtil.getSpCode();
        // When the base patch for the remote sp already exists, the local sp takes the remote
        // value. The new version is then recorded with update flag 0.
        if (CldMapLoader.isBasePatchExist(shortv.toLowerCase(), remoteSp)) {
            localSp = remoteSp;
            CnvMapMgr.getInstance().setNewMapVersion(mapver, remoteSp, 0);
        }
        CldLog.i("map:" + mapver + ",patver:" + patver + ",rmote sp:" + remoteSp + ",local sp:" + localSp + ",olver:" + info.getOnlinever());

        remoteSp = 0;
        int updateFlag = 0;
        // A positive result means the service version is newer than the offline map. That sets
        // flag bit 1 and may fetch a new map list. A negative result records the version with the
        // local sp instead.
        int verCmp = CldMapMgrUtil.compareMapver(mapver, CldMapLoader.getOfflineMapver());
        CldLog.i("verCmp: " + verCmp);
        if (verCmp > 0) {
            updateFlag = 1;
            handleMapList(shortv.toLowerCase());
        } else if (verCmp < 0) {
            remoteSp = 0;
            CnvMapMgr.getInstance().setNewMapVersion(mapver, localSp, 0);
        }

        // A negative local sp adds flag bit 2, and the patch list is downloaded synchronously into
        // the app path.
        if (localSp < 0 || (updateFlag == 1 && remoteSp > 0)) {
            updateFlag |= 2;
            String url = CnvMapMgr.getInstance().getPatchListUrl(shortv.toLowerCase(), remoteSp);
            String target = CldNvBaseEnv.getAppPath();
            final CldFileDownloader dl = new CldFileDownloader();
            dl.downloadFileSync(url, target, false, null);
            CldLog.i("sp file: " + url + ", target:" + target);
        }
        // Here updateFlag is 1, 2 or 3. Any of these marks a new offline map version and passes
        // the flag to the map manager.
        if (updateFlag > 0) {
            CldMapMgrUtil.setNewOffLineMapVer(true);
            CnvMapMgr.getInstance().setNewMapVersion(mapver, remoteSp, updateFlag);
        }
        // The broadcast goes out whenever the map manager reports a new task, including tasks that
        // existed before this check.
        if (CnvMapMgr.getInstance().hasNewTask())
            CldNvBaseEnv.getAppContext().sendBroadcast(new Intent("CnvMapMgr_has_newDownTask"));

        String olver = info.getOnlinever();
        if (!TextUtils.isEmpty(olver)) {
            // a changed online map version invalidates the cached online data
            if (TextUtils.isEmpty(cacheVer) || !cacheVer.equals(olver)) {
                // The hex app version is used only in the log line.
                String intVer = Integer.toHexString(CldAppUtilJni.getIntVersion());
                commonapi.setOnlineParams(1, null);
                CldLog.w("checkOnlineMapVerion clear cache!!! app ver: " + CldNvBaseEnv.getAppVersion() + "(" + intVer + "), online map ver: " + olver);
            }
            // The cached online version is written back with parameter 7 every time, whether or
            // not the cache was cleared.
            version.setVersion(olver);
            commonapi.setOnlineParams(7, version);
        }
    }

    /**
     * Uses the same pattern as the online map version, with key "TMC_DATA" and clear parameter 4.
     * When the service gives no TMC version, the method returns before reading or touching the
     * cache.
     */
    private void handleTmcCache() {
        CldKCommonAPI.getInstance().checkKrtiVersion();
        String tmcVer = CldKCommonAPI.getInstance().getKrtiVersion();
        CldLog.i("handleTmcCache get online tmc version: " + tmcVer);
        if (TextUtils.isEmpty(tmcVer))
            return;
        HPCommonAPI commonapi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
        HPCommonAPI.HPCachedVersion version = new HPCommonAPI.HPCachedVersion();
        version.setKey("TMC_DATA");
        commonapi.getVersion(3, version);
        String cacheVer = version.getVersion();
        if (TextUtils.isEmpty(cacheVer) || !cacheVer.equals(tmcVer)) {
            String intVer = Integer.toHexString(CldAppUtilJni.getIntVersion());
            commonapi.setOnlineParams(4, null);
            CldLog.w("handleTmcCache clear cache!!! app ver: " + CldNvBaseEnv.getAppVersion() + "(" + intVer + "), tmc ver: " + tmcVer);
        }
        version.setVersion(tmcVer);
        commonapi.setOnlineParams(7, version);
    }

    /**
     * Runs only on Wi-Fi with symbol updates enabled, and only when the service gives both a
     * symbol version and an MD5.
     */
    private void handleSymbol() {
        if (!CldPhoneNet.isWifiConnected() || !CldMapOnlineCheck.isEnableSymbolUpdate())
            return;
        CldSapKCommonParm.CldVersionInfo info = CldKCommonAPI.getInstance().getMapVerInfo();
        String expver = info.getSymbolVer();
        String expmd5 = info.getSymbolMd5();

        CldLog.i(expver + ", md5:" + expmd5);
        if (TextUtils.isEmpty(expver) || TextUtils.isEmpty(expmd5))
            return;
        boolean bUpdate = false;

        // the last three characters are the version flag
        expver = expver.trim().replace(",", "");
        // Example: "12345XYZ" splits into version "12345" and flag "XYZ". A version of 4 or fewer
        // characters never updates.
        if (expver.length() > 4) {
            String exver = expver.substring(expver.length() - 3);
            expver = expver.substring(0, expver.length() - 3);
            CldLog.i("expver: " + expver + "[" + exver + "]");
            bUpdate = isSymbolUpdate(expver, exver);
        }

        if (!bUpdate)
            return;

        // The download URL is built from the version without its flag.
        String url = "http://download.navi-data.example/data/" + expver + "/symbol.ndz";
        String target = CldNvBaseEnv.getAppDownloadFilePath();
        CldLog.i("symbol file: " + url + ", target:" + target);
        final CldFileDownloader dl = new CldFileDownloader();
        dl.downloadFileSync(url, target, false, null);

        String fileName = target + "/symbol.ndz";
        String md5 = CldAlg.getMd5(fileName);
        // On an MD5 mismatch the downloaded file stays in the download path and is not moved.
        if (!expmd5.equalsIgnoreCase(md5)) {
            CldLog.e("symbol download fail!, md5: " + md5 + ", expmd5: " + expmd5);
            return;
        }
        target = CldNvBaseEnv.getAppPath() + "/symbol.ndz_new";
        // The verified file gets the name "symbol.ndz_new" in the app path, not "symbol.ndz".
        CldFile.rename(fileName, target);
    }

    /**
     * Returns false when any value is empty, when the local version already contains the remote
     * one, or when the flag is not 3 characters. Otherwise it decides from the version prefix and
     * the flag.
     */
    private boolean isSymbolUpdate(String ver, String verFlag) {
        boolean isUpdate = false;
        String localVer = CldTypeCode.getSymbolVersion();
        if (TextUtils.isEmpty(localVer) || TextUtils.isEmpty(ver) || TextUtils.isEmpty(verFlag) || localVer.contains(ver) || verFlag.length() != 3)
            return false;
        // A local prefix that sorts after the remote version means the local symbol data is newer,
        // so nothing is updated.
        if (localVer.substring(0, ver.length()).compareTo(ver) > 0)
            return false;
        // A flag of "000" updates with no map-version check.
        if (verFlag.equals("000"))
            return true;
        String mapVer = CldMapLoader.getAutoMapver();
        // The values come from character codes, not digit values. Example: flag "0AB" gives
        // 65*36+66 = 2406. Map version characters 9 and 10 are scored the same way, and the update
        // happens only when the map's score is higher.
        int olver = verFlag.charAt(1) * 36 + verFlag.charAt(2);
        int mpver = mapVer.charAt(9) * 36 + mapVer.charAt(10);
        if (mpver > olver)
            isUpdate = true;
        return isUpdate;
    }

    /**
     * Downloads only when the service version compares as exactly 1 against the current map list
     * version. An empty version on either side returns first.
     */
    private void handleMapList(String shortVer) {
        String mapver = CldKCommonAPI.getInstance().getMapVerInfo().getVer();
        String cmpVer = CnvMapMgr.getInstance().getMapListVer();
        if (TextUtils.isEmpty(mapver) || TextUtils.isEmpty(cmpVer))
            return;
        int cmp = CldMapMgrUtil.compareMapver(mapver, cmpVer);
        if (1 != cmp)
            return;
        String url = "http://download.navi-data.example/data/" + shortVer + "/MDMAPLST.CLD";
        String target = CldNvBaseEnv.getAppDownloadFilePath();
        CldLog.i("map list file: " + url + ", target:" + target);
        final CldFileDownloader dl = new CldFileDownloader();
        dl.downloadFileSync(url, target, false, null);

        String fileName = target + "/MDMAPLST.CLD";
        int ret = CnvMapMgr.getInstance().selfCheck(fileName);
        // Only a self-check result of 1 moves the file into the app path. Any other result leaves
        // it in the download path.
        if (1 != ret) {
            CldLog.e("map list download fail!, selt check fail!");
            return;
        }
        target = CldNvBaseEnv.getAppPath() + "/MDMAPLST.CLD";
        CldFile.rename(fileName, target);
    }
}
