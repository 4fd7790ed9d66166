/*
 * Runs cloud sync of frequently used places through CldFavorites and turns the engine's finish
 * message into a SyncError for the listener. mSynchingFlag links the steps: an accepted manual or
 * automatic request sets it to 1 or 2, and the finish handler reads and clears it, reporting only
 * manual syncs. The engine listener is registered only when the singleton is first created, so
 * getInstance must run before a finish message can be handled.
 */
package com.belbetra.nv.favorites;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;

/**
 * 常用地点云同步：手动同步把结果通知监听，自动同步只在满足自动同步设置时进行
 */
public class CldOffenUsedSync {
    private static CldOffenUsedSync mInstance = null;
    private OnSyncListener mOnSyncListener = null;
    /** 0:未同步 1:手动同步 2:自动同步 */
    private int mSynchingFlag = 0;

    private CldOffenUsedSync() {
    }

    public static synchronized CldOffenUsedSync getInstance() {
        if (mInstance == null) {
            mInstance = new CldOffenUsedSync();
            CldEngine.getInstance().registEngineListener(new ICldEngineMsgListener() {
                @Override
                public boolean isNeedHandle(int msgId) {
                    // Only engine message 1036 reaches onMessageReceive.
                    return 1036 == msgId;
                }

                @Override
                public void onMessageReceive(int msgId, int dataType, int status) {
                    // status 32 表示该类数据同步完成
                    if (CldFavorites.KCLOUD_OFFENUSED == dataType && 32 == status) {
                        // Other data types and statuses are ignored.
                        mInstance.synchFinish();
                    }
                }
            });
        }
        return mInstance;
    }

    public void setOnSyncListener(OnSyncListener listener) {
        mOnSyncListener = listener;
    }

    public void manualSync() {
        // Checks run in order: network, login in progress, then logged in; each failure is
        // reported at once and sends no request.
        if (!CldPhoneNet.isNetConnected() || CldKDecoupAPI.getInstance() == null) {
            notifyStatus(SyncError.SYNC_NET_EXCEPTION);
            return;
        }
        if (CldKDecoupAPI.CldLoginStatus.LOGIN_DOING == CldKDecoupAPI.getInstance().getLoginStatus()) {
            notifyStatus(SyncError.SYNC_LOGINING);
            return;
        }
        if (!CldKDecoupAPI.getInstance().isLogined()) {
            notifyStatus(SyncError.SYNC_NO_LOGIN);
            return;
        }
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is set only after the engine call returns, and a rejection is reported
                // from inside this Runnable.
                if (CldFavorites.sync(CldFavorites.SynchType.SYNCH_OFFTENUSED)) {
                    mSynchingFlag = 1;
                } else {
                    mSynchingFlag = 0;
                    notifyStatus(SyncError.SYNC_OTHER_RESULT);
                }
            }
        });
    }

    public void autoSync() {
        // Skips while any sync, manual or automatic, is marked as running.
        if (mSynchingFlag != 0) {
            return;
        }
        // Needs a network, auto-sync enabled, a logged-in account and, when Wi-Fi-only is on, a
        // Wi-Fi connection; any miss returns silently.
        if (!CldPhoneNet.isNetConnected() || !CldFavorSetting.isAutoSyncKCloud() || CldKDecoupAPI.getInstance() == null
                || !CldKDecoupAPI.getInstance().isLogined()
                || (CldFavorSetting.isAutoSyncForWifi() && !CldPhoneNet.isWifiConnected())) {
            return;
        }
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike manualSync, a rejected request is not reported.
                mSynchingFlag = CldFavorites.sync(CldFavorites.SynchType.SYNCH_OFFTENUSED) ? 2 : 0;
            }
        });
    }

    private void synchFinish() {
        HPDefine.HPLongResult download = new HPDefine.HPLongResult();
        HPDefine.HPLongResult upload = new HPDefine.HPLongResult();
        CldNvBaseEnv.getHpSysEnv().getCommonAPI().getKCloudUpdatingStatus(CldFavorites.KCLOUD_OFFENUSED, download, upload);
        CldLog.p("offen used sync finish, download:" + download.getData() + ", upload:" + upload.getData());
        int flag = mSynchingFlag;
        // The flag is cleared before notifying, so a listener may start a new sync from onSync.
        mSynchingFlag = 0;
        // Automatic syncs end here without a callback.
        if (flag != 1) {
            return;
        }
        // 501 in either direction is checked before 37, so download 37 with upload 501 reports
        // SYNC_LOGIN_SQUEEZED, after the session is marked invalid.
        if (download.getData() == 0 && upload.getData() == 0) {
            notifyStatus(SyncError.SYNC_SUCCESS);
        } else if (download.getData() == 501 || upload.getData() == 501) {
            CldKDecoupAPI.getInstance().sessionInvalid(501, 100);
            notifyStatus(SyncError.SYNC_LOGIN_SQUEEZED);
        } else if (download.getData() == 37) {
            notifyStatus(SyncError.SYNC_OVERFLOW);
        } else {
            notifyStatus(SyncError.SYNC_OTHER_RESULT);
        }
    }

    private void notifyStatus(SyncError error) {
        // Without a listener, results are dropped.
        if (mOnSyncListener != null) {
            mOnSyncListener.onSync(error);
        }
    }
}
