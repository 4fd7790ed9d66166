/*
 * Tracks a local and a new map version for each district id and applies the online/offline data
 * preference to the native engine. putInCache fills a staging map under one lock. synCache moves
 * the staging map into the in-use map under both locks, always taking the cache lock before the
 * in-use lock, and marks the online preference. hasNewVer and resetOnlineMapVer read the in-use
 * map under its lock. resetOnlineMapVer pushes each district's chosen version to HPCommonAPI and
 * then resets restriction parameters and refreshes the map and districts.
 */
package com.belbetra.nv.hy.utils;

import android.text.TextUtils;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.hy.base.HyObject;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPCommonAPI;

import java.util.HashMap;

public class DistCache extends HyObject {

    /**
     * Guards sMapVerCache, including its replacement by null in synCache.
     */
    private static Object osynLockOfCache = new Object();
    /**
     * Staging map; synCache sets it to null after moving its entries, and putInCache recreates it
     * on the next put.
     */
    private static HashMap<String, DistVer> sMapVerCache = new HashMap<String, DistVer>();
    private static Object osynLockOfInUse = new Object();
    private static HashMap<String, DistVer> sMapVerInUse = new HashMap<String, DistVer>();

    /**
     * Written by synCache and by a successful reset in resetOnlineMapVer; isOnlineMapFlag reads it
     * without locking.
     */
    private static int mLastOnlineFlag = -1;

    private static class DistVer {
        // 按行政区ID存放本地版本和新版本
        public String localVersion = "";
        public String newVersion = "";
    }

    /**
     * The id is stored as its decimal string, and a second put for the same id replaces the first
     * entry.
     */
    public static void putInCache(int id, String szMyDistVer, String szNewVer) {
        synchronized (osynLockOfCache) {
            String szId = String.valueOf(id);

            DistVer distVer = new DistVer();
            distVer.localVersion = szMyDistVer;
            distVer.newVersion = szNewVer;

            if (sMapVerCache == null) {
                sMapVerCache = new HashMap<String, DistVer>();
            }
            sMapVerCache.put(szId, distVer);
        }
    }

    public static void synCache() {

        synchronized (osynLockOfCache) {
            synchronized (osynLockOfInUse) {
                // An empty or null staging map leaves the in-use map and the flag untouched. Each
                // new batch replaces the whole in-use map rather than merging into it.
                if (sMapVerCache != null && sMapVerCache.size() > 0) {
                    if (sMapVerInUse.size() > 0) {
                        sMapVerInUse.clear();
                    }
                    sMapVerInUse.putAll(sMapVerCache);
                    sMapVerCache = null;
                    // Setting the flag to 1 here makes a later resetOnlineMapVer(true) see no
                    // change and skip pushing versions to the engine.
                    mLastOnlineFlag = 1;
                }
            }
        }
    }

    public static boolean hasNewVer(int id) {
        synchronized (osynLockOfInUse) {
            String szId = String.valueOf(id);
            if (sMapVerInUse.containsKey(szId)) {
                DistVer distVer = sMapVerInUse.get(szId);
                // Any non-empty newVersion counts here, even one equal to the local version, which
                // resetOnlineMapVer would not treat as newer.
                if (!TextUtils.isEmpty(distVer.newVersion)) {
                    return true;
                }
            }
            return false;
        }

    }

    public static boolean resetOnlineMapVer(boolean bCurOlineFlag) {
        // The value returned is the preference in force before this call, read before the lock is
        // taken; on the first call (-1) it is the requested flag itself.
        boolean bOldFlag = (1 == mLastOnlineFlag) ? true : false;
        DebugUtil.log("hy268_olprior", "resetOnlineMapVer:bOnlineFlag="
                + bCurOlineFlag + ",curOnlineFlag=" + (bCurOlineFlag ? 1 : 0)
                + ",mLastOnlineFlag=" + mLastOnlineFlag + ",sMapVerInUse.size()="
                + sMapVerInUse.size());
        synchronized (osynLockOfInUse) {
            boolean bOnlineFlag = bCurOlineFlag;

            boolean bIsReset = false;
            if (mLastOnlineFlag == -1) {
                bOldFlag = bCurOlineFlag;
                bIsReset = true;
            } else {
                // -1:第一次初始化，0:离线数据优先，1:在线数据优先
                if (mLastOnlineFlag != (bCurOlineFlag ? 1 : 0))
                    bIsReset = true;
            }

            // The flag is updated only inside this block, so with an empty in-use map it stays at
            // -1 or the old value and the next call tries to reset again.
            if (bIsReset && sMapVerInUse.size() > 0) {

                HPCommonAPI commAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();

                DistVer distVer = null;
                String szLocalVer = null, szNewVer = null;
                for (String szId : sMapVerInUse.keySet()) {
                    distVer = sMapVerInUse.get(szId);
                    if (null != distVer) {
                        int id = CldNumber.parseInt(szId);
                        boolean bIsNew = false;
                        // A version counts as newer only if it is non-empty, differs from the
                        // local version, and either there is no local version or it sorts higher
                        // ignoring case. The comparison is by characters, so a new "v10" against a
                        // local "v2" does not count as newer.
                        if (!TextUtils.isEmpty(distVer.newVersion)
                                && !distVer.newVersion.equals(distVer.localVersion)
                                && (TextUtils.isEmpty(distVer.localVersion) || distVer.newVersion
                                        .compareToIgnoreCase(distVer.localVersion) > 0)) {
                            bIsNew = true;
                        }
                        if (bOnlineFlag && bIsNew) {// 在线数据优先，命令设置新版本
                            commAPI.setOnlineMapVersion(id, distVer.newVersion);
                        } else {// 命令设置为本地版本

                            commAPI.setOnlineMapVersion(id, "");
                        }
                        // Keeps the first non-empty values met in HashMap iteration order, only
                        // for the log line below.
                        if (TextUtils.isEmpty(szLocalVer)) {
                            szLocalVer = distVer.localVersion;
                        }
                        if (TextUtils.isEmpty(szNewVer)) {
                            szNewVer = distVer.newVersion;
                        }
                    }
                }
                DebugUtil.log("hy268_olprior", "resetOnlineMapVer:szLocalVer="
                        + szLocalVer + ",szNewVer=" + szNewVer);
                // 重新设置限行参数
                CldDisLimit.getIns().resetHcParamOfVeh();
                // The preference is recorded only after every district's version has been pushed.
                mLastOnlineFlag = bOnlineFlag ? 1 : 0;
                // 刷新地图
                rstApi.setParams(6, null);

                // 行政区升级了需要替换
                if (ExtPrUtil.isDistrictFileExist()) {
                    // 刷新行政区
                    commAPI.setOnlineParams(1, null);
                }
            }
        }
        return bOldFlag;
    }

    /**
     * True only after synCache has moved a batch or a reset has applied the online preference.
     */
    public static boolean isOnlineMapFlag() {
        return 1 == mLastOnlineFlag;
    }

}
