/*
 * Watches map downloads and reports to the statistics service when one ends or runs too slowly.
 * downLoadStateChange remembers the task URL when a download starts and reports the outcome when
 * it finishes. update takes one speed sample per call, keeps a running average over about 15
 * samples, and rescales that average when the network switches between mobile and wifi. After each
 * sample, checkIsUpdate compares the average with the threshold for the current network; if it is
 * too slow, it reports and clears the statistics. The counters are public fields on one eager
 * singleton, so every caller shares the same running state.
 */
package com.belbetra.cm.ui.mapmgr.util;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.download.CnvDownloadTaskInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.stat.CldKStatAPI;
import com.belbetra.ols.module.stat.bean.CldDownloadFailedInfo;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPDefine;

public class CldMapStatiApi {

    /**
     * Created when the class loads; the private constructor means getInstance is the only way to
     * reach it.
     */
    private static CldMapStatiApi mMapApi = new CldMapStatiApi();

    private CldMapStatiApi() {
    }

    public static CldMapStatiApi getInstance() {
        return mMapApi;
    }

    /**
     * These thresholds are 30720 and 51200. A settled average below the one for the current
     * network triggers a slow-speed report.
     */
    public static final long MOBIL_UPDATE_SPEED = 30 * 1024;// 当前网络下该速度没达上传不更新
    public static final long WIFI_UPDATE_SPEED = 50 * 1024;

    /**
     * mAverSpeed, count and mTotalSpeed together form the sliding average; checkIsUpdate resets
     * all three after each slow report.
     */
    public long mAverSpeed = 0;
    public int count = 0;
    public long mTotalSpeed = 0;
    public long mLastUpdateTime = 0;
    /**
     * Starts at -1, the same value as CldMapmgrUtil.NONETWORK, and is refreshed at the end of each
     * update call.
     */
    public int mLastNetType = -1;
    /**
     * Fallback URL for reports whose task no longer carries its own URL.
     */
    public String mDownLoadUrl = "";

    /**
     * Status 1 only records the URL. Statuses 4 and 6 send a type-1 report that carries the task's
     * own error code. All other statuses are ignored.
     */
    public void downLoadStateChange(int status, CnvDownloadTaskInfo taskInfo) {
        if (1 == status) {
            mDownLoadUrl = taskInfo.mURL;
        } else if (4 == status || 6 == status) {
            // 更新下载结束状态上传后台
            report(1, taskInfo);
        }

    }

    public void update(CnvDownloadTaskInfo taskInfo) {
        int mCurNetType = CldMapmgrUtil.aboutNetwork(HFModesManager
                .getContext());
        // The average is rescaled only when the network type changed and an average exists.
        // Example: 40960 on wifi becomes 40960*30720/51200 = 24576 on mobile. The rescaled value
        // matters in the steady-state branch below, where it is subtracted from the total. During
        // the first 15 samples it is replaced by mTotalSpeed / count.
        if (mCurNetType != mLastNetType && 0 != mAverSpeed) {
            // 网络状态改变时 将平均速度转换到当前网络环境下
            if (mCurNetType == CldMapmgrUtil.MOBILE_NET
                    && mLastNetType == CldMapmgrUtil.WIFI_NET) {
                mAverSpeed = mAverSpeed * MOBIL_UPDATE_SPEED / WIFI_UPDATE_SPEED;
            } else if (mCurNetType == CldMapmgrUtil.WIFI_NET
                    && mLastNetType == CldMapmgrUtil.MOBILE_NET) {
                mAverSpeed = mAverSpeed * WIFI_UPDATE_SPEED / MOBIL_UPDATE_SPEED;
            }
            CldLog.i("clp", "net change ; mCurNetType="
                    + mCurNetType + ";mLastNetType=" + mLastNetType);
        }
        // The first 15 samples are summed. After that, each new sample replaces one average's
        // worth of the total, which approximates a 15-sample moving window. Example: total 600000
        // at count 15 with a new sample of 10000 gives 570000 and an average of 38000.
        if (15 > count) {
            mTotalSpeed += taskInfo.mCurSpeed;
            count++;
        } else {
            mTotalSpeed += taskInfo.mCurSpeed - mAverSpeed;
        }
        // count is at least 1 here, because it was either just incremented or is already 15 or
        // more.
        mAverSpeed = mTotalSpeed / count;
        CldLog.i("clp",
                "mCurSpeed=" + taskInfo.mCurSpeed + "mAverSpeed=" + mAverSpeed
                        + ";count=" + count + ";mTotalSpeed=" + mTotalSpeed
                        + ";mCurNetType=" + mCurNetType);
        checkIsUpdate(taskInfo);
        // The network is read again after the check, so the next call compares against the network
        // as it was when this call ended.
        mLastNetType = CldMapmgrUtil.aboutNetwork(HFModesManager.getContext());
    }

    private void checkIsUpdate(CnvDownloadTaskInfo taskInfo) {
        boolean isUpdate = false;
        // Nothing is reported until 15 samples exist. A network that is neither mobile nor wifi,
        // including no network, never triggers a report.
        if (15 <= count) {
            int mCurNetType = CldMapmgrUtil.aboutNetwork(HFModesManager
                    .getContext());
            // 平均速度低于当前网络的阈值时上报
            if (mCurNetType == CldMapmgrUtil.MOBILE_NET) {
                isUpdate = mAverSpeed < MOBIL_UPDATE_SPEED;
            } else if (mCurNetType == CldMapmgrUtil.WIFI_NET) {
                isUpdate = mAverSpeed < WIFI_UPDATE_SPEED;
            }
        }
        // After a report all statistics restart, so the next slow report needs another 15 fresh
        // samples.
        if (isUpdate) {
            CldLog.i("clp", "CldMapStatiApi update");
            report(2, taskInfo);
            mLastUpdateTime = System.currentTimeMillis();
            mAverSpeed = 0;
            count = 0;
            mTotalSpeed = 0;
        }
    }

    private void report(int type, CnvDownloadTaskInfo taskInfo) {
        // When server switch 1 returns 0, both end-of-download and slow-speed reports are dropped.
        int downloadState = CldKConfigAPI.getInstance().getSvrSwitch(1);
        if (0 == downloadState) {
            // 上传关闭,不计入下载流量统计
            return;
        }

        CldDownloadFailedInfo mFailInfo = new CldDownloadFailedInfo();

        // An empty task URL falls back to the URL remembered when the download started.
        mFailInfo.url = TextUtils.isEmpty(taskInfo.mURL) ? mDownLoadUrl
                : taskInfo.mURL;
        // Slow-speed reports (type 2) carry the fixed code "-666"; end reports carry the task's
        // own error code.
        if (2 == type) {
            mFailInfo.errcode = "-666";
        } else {
            mFailInfo.errcode = taskInfo.mErrCode + "";
        }
        mFailInfo.ip = taskInfo.mIPAddress;
        mFailInfo.nettype = getNetType();
        mFailInfo.dns = CldPhoneNet.getDNS();
        mFailInfo.location = getLoc();
        // The server time is narrowed to int to fit the report field.
        mFailInfo.time = (int) CldKDeviceAPI.getSvrTime();
        mFailInfo.reqheader = taskInfo.RequestHeader;
        mFailInfo.respheader = taskInfo.ResponseHeader;
        mFailInfo.count = taskInfo.RedirectTimes;

        // A report without a URL or an error code is only logged, never sent.
        if (TextUtils.isEmpty(mFailInfo.url)
                || TextUtils.isEmpty(mFailInfo.errcode)) {
            CldLog.i("clp", "param is null ;mFailInfo.url ="
                    + mFailInfo.url + ";mFailInfo.errcode="
                    + mFailInfo.errcode);
            return;
        }
        CldLog.i("clp", "type=" + type + ";"
                + mFailInfo.toJson().toString());
        // The upload result is only logged; a failed upload is not retried.
        CldKStatAPI.upDownloadFailed(mFailInfo, new ICldResultListener() {
            @Override
            public void onGetResult(int aStatus) {
                CldLog.i("clp", "onGetResult=" + aStatus);
            }
        });
    }

    private String getLoc() {
        // The district name and the "x,y" car coordinates are joined with no separator between
        // them.
        String gpsDistName = CldSearchUtils.getDistrictFullName(
                CldLocator.getLocationDistrictID(), false);
        HPDefine.HPWPoint curLoc = CldModeUtils.getCarPosition().getPoint();
        String userloc = "" + curLoc.x + "," + curLoc.y;
        return gpsDistName + userloc;
    }

    private String getNetType() {
        // Network types 8, 4, 32, 64 and 2 map to codes 1 to 5 in that order; any other value is
        // reported as "0".
        int curNetType = CldPhoneNet.getNetworkType();
        String nettype;
        int ops_i = 0;
        if (8 == curNetType) {
            ops_i = 1;
        } else if (4 == curNetType) {
            ops_i = 2;
        } else if (32 == curNetType) {
            ops_i = 3;
        } else if (64 == curNetType) {
            ops_i = 4;
        } else if (2 == curNetType) {
            ops_i = 5;
        }
        nettype = "" + ops_i;
        return nettype;
    }

}
