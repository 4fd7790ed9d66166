/*
 * Responds to connectivity-change broadcasts. It notifies HFModesManager and reconciles the last
 * and current download data types in CldDownloadStatusUtil. It then asks each download service
 * with a non-null static reference to adjust its tasks for the new network type, mostly through
 * CldTask. Once the engine core reports initialization OK, it records network statistics and sets
 * the invalid-network flag in HPKintrAPI.
 */
package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDlService;
import com.belbetra.cm.misc.wifisync.CldPndDataDLService;
import com.belbetra.cm.ui.mapmgr.mode.CldModeD1;
import com.belbetra.cm.ui.mapmgr.util.CldDownloadStatusUtil;
import com.belbetra.cm.ui.navi.mode.CldModeLibA;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.utils.CldTask;

import hmi.packages.HPKintrAPI;

/**
 * 网络状态变化Receive
 */
public class CldNetChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            // Message 2360 is posted before any download handling.
            HFModesManager.sendMessage(null, 2360, null, null);

            final int netType = CldPhoneNet.getNetworkType();
            //region 网络变化后下载状态处理逻辑 
            if (CldDownloadStatusUtil.lastDownloadDataType != CldDownloadStatusUtil.currentDownloadDataType) {
                if (CldDownloadStatusUtil.currentDownloadDataType != 0) {
                    // 更新最后一次下载数据类型
                    CldDownloadStatusUtil.lastDownloadDataType = CldDownloadStatusUtil.currentDownloadDataType;
                }
            } else {
                CldDownloadStatusUtil.lastDownloadDataType = CldDownloadStatusUtil.currentDownloadDataType;
            }
            CldLog.d("CldPndCarMapDlService", "lastDownloadDataType:" + CldDownloadStatusUtil.lastDownloadDataType);
            if (CldModeD1.downLoadService != null) {
                // Each service update is handed to CldTask.execute. Re-checking the static field
                // inside run covers it being cleared before the task runs. netType is read once
                // above, so every task sees the same value.
                CldTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (CldModeD1.downLoadService != null)
                            CldModeD1.downLoadService.changeTaskStaticByNetStatic(netType);
                    }
                });
            }

            // This update check runs directly in onReceive, and only while Wi-Fi is connected.
            if (CldModeLibA.downLoadService != null && CldPhoneNet.isWifiConnected()) {
                CldAUtil.checkIsUpdate(HFModesManager.getContext(), CldModeLibA.downLoadService);
            }

            if (CldPndDataDLService.instance != null) {
                CldTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (CldPndDataDLService.instance != null)
                            CldPndDataDLService.instance.changeTaskStatusOnNetChanged(netType);
                    }
                });
            }

            if (CldPndCarMapDlService.mCarMapDlService != null) {
                CldTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (CldPndCarMapDlService.mCarMapDlService != null)
                            CldPndCarMapDlService.mCarMapDlService
                                    .changeTaskStaticByNetStatic(netType);
                    }
                });
            }
            // endregion

            if (CldEngine.getInstance().isCoreInitOK()) {
                // Statistics and the network flag are touched only after the engine core is
                // initialized.
                CldNvStatistics.gatherNetwork();
                // 根据联网情况设置联网功能
                CldLog.d("net type: " + netType + ", conn: "
                        + CldPhoneNet.isNetConnected());
                // The flag is 1 only when the type is 0 and no connection is reported. Any nonzero
                // type, or a reported connection, sets it to 0.
                if (netType == 0
                        && !CldPhoneNet.isNetConnected()) {
                    HPKintrAPI.setInvalidNetWork(1);
                } else {
                    HPKintrAPI.setInvalidNetWork(0);
                }
            }
        }
    }

}
