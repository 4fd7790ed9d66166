/*
 * Queries getCZBGas with the car's current position, converted to GCJ coordinates, on background
 * tasks, and stores the answer in a static flag that isShowDriverButton reads. init polls in a
 * loop while mIsCheckCZB is true, and checkCZB runs a single query after a short delay. Both
 * callbacks apply the same rule: a positive result count shows the button, and in test builds an
 * existing czb.log file in the app path also forces it on. Every callback then sends mode message
 * 2192 so the screens can refresh. trace writes logs only in test builds or E mode.
 */
package com.belbetra.hy.ui.more.util;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.bean.CldCZBGasBean;
import com.belbetra.utils.CldTask;

import java.io.File;

public class CldDriverUtil {

    /**
     * Loop condition for the polling task started by init; the loop keeps running while this is
     * true.
     */
    private static boolean mIsCheckCZB = true;
    /**
     * Poll interval in seconds: 3600 * 30 = 108000 s, which is 30 hours. It is multiplied by 1000
     * at the sleep call, giving 108,000,000 ms, still well within int range.
     */
    private static int mSleepTime = 3600 * 30;

    /**
     * Written from the query callbacks and by setShowDriverButton, and read by isShowDriverButton;
     * it stays false until a callback or the setter changes it.
     */
    private static boolean mIsShowButton;

    public static void init() {
        CldTask.execute(new Runnable() {

            @Override
            public void run() {
                while (mIsCheckCZB) {
                    // The position is converted to GCJ before the query, and getCZBGas takes
                    // longitude before latitude.
                    LatLng cur = CldCoordUtil.cldToGCJ(CldModeUtils.getLocPosition().getPoint());
                    trace("lat:" + cur.latitude + ",lng:" + cur.longitude);
                    CldKCommonAPI.getInstance().getCZBGas(cur.longitude, cur.latitude, new CldKCommonAPI.ICldCheckCZBGasNumListener() {

                        @Override
                        public void onRetrun(int errType, CldCZBGasBean result) {
                            if (result != null) {
                                // Only a count above zero shows the button; 0 or a negative count
                                // falls through to the hidden case.
                                if (result.result > 0) {
                                    mIsShowButton = true;
                                    trace("true");
                                } else {
                                    trace("false 0");
                                    mIsShowButton = false;
                                    // Test builds can force the button on by placing a czb.log
                                    // file in the app path, even when the query finds nothing.
                                    if (CldNaviUtil.isTestVerson()) {
                                        File log = new File(CldNvBaseEnv.getAppPath() + "/czb.log");
                                        if (log.exists()) {
                                            mIsShowButton = true;
                                        }
                                    }
                                }
                            } else {
                                trace("false null");
                                mIsShowButton = false;
                                if (CldNaviUtil.isTestVerson()) {
                                    File log = new File(CldNvBaseEnv.getAppPath() + "/czb.log");
                                    if (log.exists()) {
                                        mIsShowButton = true;
                                    }
                                }
                            }

                            // Sent after every callback, whichever branch set the flag, so
                            // listeners re-read it even when it did not change.
                            HFModesManager.sendMessage(null, 2192, null, null);
                        }

                    });
                    // Blocks this task thread for the whole interval before the next query; the
                    // loop re-checks mIsCheckCZB only after waking.
                    CldTask.sleep(mSleepTime * 1000);
                }

            }

        });
    }

    public static void checkCZB() {
        CldTask.execute(new Runnable() {

            @Override
            public void run() {
                // Waits 3 s before reading the position, then runs the same query and flag rule as
                // the polling loop, but only once.
                CldTask.sleep(3000);
                LatLng cur = CldCoordUtil.cldToGCJ(CldModeUtils.getLocPosition().getPoint());
                trace("lat:" + cur.latitude + ",lng:" + cur.longitude);
                CldKCommonAPI.getInstance().getCZBGas(cur.longitude, cur.latitude, new CldKCommonAPI.ICldCheckCZBGasNumListener() {

                    @Override
                    public void onRetrun(int errType, CldCZBGasBean result) {
                        if (result != null) {
                            if (result.result > 0) {
                                mIsShowButton = true;
                                trace("true");
                            } else {
                                trace("false 0");
                                mIsShowButton = false;
                                if (CldNaviUtil.isTestVerson()) {
                                    File log = new File(CldNvBaseEnv.getAppPath() + "/czb.log");
                                    if (log.exists()) {
                                        mIsShowButton = true;
                                    }
                                }
                            }
                        } else {
                            trace("false null");
                            mIsShowButton = false;
                            if (CldNaviUtil.isTestVerson()) {
                                File log = new File(CldNvBaseEnv.getAppPath() + "/czb.log");
                                if (log.exists()) {
                                    mIsShowButton = true;
                                }
                            }
                        }

                        HFModesManager.sendMessage(null, 2192, null, null);
                    }

                });
            }

        });
    }

    public static boolean isShowDriverButton() {
        return mIsShowButton;
    }

    public static void setShowDriverButton(boolean showButton) {
        mIsShowButton = showButton;
    }

    public static void trace(String msg) {
        trace("", msg);
    }

    /**
     * An empty sLOg writes to CldCZB.log in the app log directory; otherwise sLOg is used as the
     * file name in that directory.
     */
    public static void trace(String sLOg, String msg) {
        if (CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode()) {
            CldLog.i("CldCZB", msg);
            CldLog.logToFile(TextUtils.isEmpty(sLOg) ? CldNvBaseEnv.getAppLogFilePath() + "/CldCZB.log" : CldNvBaseEnv.getAppLogFilePath() + "/" + sLOg,
                    CldDriverUtil.getLogTagSufix(msg));
        }
    }

    public static String getLogTagSufix(String tag) {
        StackTraceElement elm = getStackTraceElement();
        String name = elm.getClassName();
        name = name.substring(name.lastIndexOf(".") + 1);
        return tag + String.format(" @%s:%s(%d)", elm.getMethodName(), elm.getFileName(), elm.getLineNumber());
    }

    public static StackTraceElement getStackTraceElement() {
        // Takes a fixed depth, index 5, of the current thread's stack, so the frame it reports
        // depends on how many calls sit between this method and the logging site.
        return (Thread.currentThread().getStackTrace())[5];
    }

}
