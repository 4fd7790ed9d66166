/*
 * Opens activity pages, reports entry-source statistics, and routes the user to login or mobile
 * binding for activity pages. enterActivity either hands the URL to the system browser or creates
 * a CldModeM12 mode with url, title and source extras, then saves the new current mode's name in
 * modeName. onMapResume later uses modeName to return to that mode when goBack is set.
 * prepareLogin and prepareBindMobile keep the caller's listener in a static field that the account
 * callbacks read and then clear, so only one pending login or bind listener exists at a time.
 * getLastDays converts an activity's server times into remaining days.
 */
package com.belbetra.cm.ui.popularize.util;

import android.content.Intent;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.popularize.CldModeM12;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CldPopularizeUtil {

    //开屏 banner
    public static final int SOURCE_TYPE_BANNER = 1;
    // 算路结束
    public static final int SOURCE_TYPE_NAVI_END = 2;
    // push
    public static final int SOURCE_TYPE_PUSH = 3;
    // 消息盒子
    public static final int SOURCE_TYPE_MSG_BOX = 4;
    // 分享
    public static final int SOURCE_TYPE_USER_SHARE = 5;
    //附近
    public static final int SOURCE_TYPE_NEAR_BANNER = 6;
    //HOME TIPS
    public static final int SOURCE_TYPE_HOME_TIPS = 7;

    //主页面 浮动弹框
    public static final int SOURCE_TYPE_MAIN_POPUP = 8;

    /**
     * Set from outside; onMapResume acts on it once and resets it to false.
     */
    public static boolean goBack;
    private static boolean goBindMobile;
    /**
     * Name of the mode that was current right after an activity mode was created; empty means
     * onMapResume falls back to mode "A".
     */
    public static String modeName = "";

    /**
     * Shared with the anonymous callbacks in prepareLogin; a second prepareLogin before a result
     * replaces the listener that receives it.
     */
    private static OnGoLoginListener onloginListener;
    private static OnBindMobileListener onBindMobileListener;

    public static boolean isShowMHot() {
        return CldActivityApi.getInstance().hasFilterActivity(CldKLogoAPI.CldActivityPage.MOREPAGE);
    }

    /**
     * 进入活动
     *
     * @param mWebActivity 活动内容
     * @param source       进入来源
     * @return 是否直接进入活动
     */
    public static boolean enterActivity(CldBllKLogo.CldWebActivity mWebActivity, int source) {
        // Both statistics are sent before opening, whichever way the page opens.
        record(source);
        record(mWebActivity);

        // Opens the system browser only for open type "1" with a non-null context; anything else
        // uses the in-app CldModeM12 mode. Returns true in both cases.
        if ("1".equals(mWebActivity.getOpentype()) && HFModesManager.getContext() != null) { // 是否系统默认浏览器打开
            CldModeUtils.openOutWebView(HFModesManager.getContext(), mWebActivity.getUrl());
        } else {
            Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeM12.class);
            intent.putExtra("Argument_url", mWebActivity.getUrl());
            intent.putExtra("Argument_title", mWebActivity.getTitle());
            intent.putExtra("Argument_enter_source", source);
            intent.putExtra("is_login_return", false);
            HFModesManager.createMode(intent);
            if (HFModesManager.getCurrentMode() != null) {
                modeName = HFModesManager.getCurrentMode().getName();
            }
        }
        return true;
    }

    /**
     * 进入活动
     *
     * @param url    网页url
     * @param source 进入来源
     * @return 是否能直接进入活动
     */
    public static boolean enterActivity(String url, int source) {
        // Unlike the activity overload, this one checks connectivity first. Offline, it shows the
        // network toast and returns false without creating a mode, but still records the source.
        if (CldNaviUtil.isNetConnected()) {
            Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeM12.class);
            intent.putExtra("Argument_url", url);
            intent.putExtra("Argument_enter_source", source);
            intent.putExtra("is_login_return", false);
            HFModesManager.createMode(intent);
            record(source);
            if (HFModesManager.getCurrentMode() != null) {
                modeName = HFModesManager.getCurrentMode().getName();
            }
            return true;
        } else {
            Toast.makeText(HFModesManager.getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
            record(source);
            return false;
        }
    }

    /**
     * 计算时间剩余周期
     */
    public static int getLastDays(CldBllKLogo.CldWebActivity mWebActivity) {
        // Server time and the activity's start and end are multiplied by 1000L in long arithmetic,
        // giving the millisecond values that Date and the comparisons below use.
        long current = CldKDeviceAPI.getSvrTime() * 1000L;
        long start = mWebActivity.getStarttime() * 1000L;
        long end = mWebActivity.getEndtime() * 1000L;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        CldLog.d("CldModeM1", "current = " + formatter.format(new Date(current))
                + ", start = " + formatter.format(new Date(start))
                + ", end = " + formatter.format(new Date(end)));

        // Not started gives -1 and ended gives 0. Otherwise whole days left are truncated and one
        // is added: with 36 hours to the end, 36/24 truncates to 1, giving 2. An end equal to now
        // gives 1.
        if (start > current) {
            return -1; // 活动未开始
        } else if (end < current) {
            return 0; // 活动已结束
        }
        return (int) ((end - current) / (24 * 60 * 60 * 1000)) + 1;
    }

    /**
     * 预登录：帐号是否登录 , 在调用具体业务前先调用此接口
     *
     * @param onLoginListener 登录回调
     */
    public static void prepareLogin(OnGoLoginListener onLoginListener) {
        // Must be called before the business action that needs an account; the listener is
        // notified once, then cleared.
        CldPopularizeUtil.onloginListener = onLoginListener;

        HFModeWidget curMode = HFModesManager.getCurrentMode();
        CldLog.d("CldModeM12", "current mode = " + curMode.getName());
        // When the current mode is L2, its return mode is cleared before switching to the login
        // mode.
        if (curMode.getName().equals("L2")) {
            CldModeL2.setReturnMode(null);
        }

        CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {

            @Override
            public void onReturnResult() {
                if (onloginListener != null) {
                    onloginListener.cancelLogin();
                    onloginListener = null;
                }

            }

            @Override
            public void onLoginResult(int ret) {
                CldLog.d("CldModeM12", "errCode = " + ret);
                // 0 means success; any other code goes to afterLoginFailed. The listener is
                // dropped after either outcome, so later results reach no one.
                if (ret == 0) {
                    if (onloginListener != null) {
                        onloginListener.afterLogined();
                    }
                } else {
                    if (onloginListener != null) {
                        onloginListener.afterLoginFailed();
                    }
                }
                onloginListener = null;
            }

        });
    }

    /**
     * map onResume
     */
    public static void onMapResume() {
        // Returns to the saved mode, or to "A" with mIsShowMoreFragment cleared when no name was
        // saved. Resetting goBack makes this run only once per request.
        if (goBack) {
            if (CldRouteUtil.isEmpty(modeName)) {
                CldMoreUtil.mIsShowMoreFragment = false;
                HFModesManager.returnToMode("A");
            } else {
                HFModesManager.returnToMode(modeName);
            }
            goBack = false;
        }

    }

    // 跳转到绑定手机号页面
    public static void prepareBindMobile(OnBindMobileListener onBindMobileListener) {
        // Same pattern as prepareLogin: the listener lives in a static field, 0 means bound, and
        // the listener is cleared after a result or a cancel.
        CldPopularizeUtil.onBindMobileListener = onBindMobileListener;
        goBindMobile = true;

        goBindMobile = false;
        CldKAccountUtil.ICldBindMobileListner listner = new CldKAccountUtil.ICldBindMobileListner() {

            @Override
            public void onReturnResult() {
                if (CldPopularizeUtil.onBindMobileListener != null) {
                    CldPopularizeUtil.onBindMobileListener.onBindCancel();
                    CldPopularizeUtil.onBindMobileListener = null;
                }
            }

            @Override
            public void onBindResult(int bindResult) {
                if (CldPopularizeUtil.onBindMobileListener != null) {
                    if (bindResult == 0) {
                        CldPopularizeUtil.onBindMobileListener.onBindSucceed();
                    } else {
                        CldPopularizeUtil.onBindMobileListener.onBindFailed();
                    }
                    CldPopularizeUtil.onBindMobileListener = null;
                }
            }
        };
        CldKAccountUtil.getInstance().turnBindMobileMode(listner);
    }

    //来源统计
    private static void record(int source) {
        String sourceStr = null;
        // Maps a source to its statistic tag. SOURCE_TYPE_MAIN_POPUP, SOURCE_TYPE_USER_SHARE and
        // unknown values leave sourceStr null, so no event is sent for them.
        switch (source) {
            case SOURCE_TYPE_BANNER:
                sourceStr = "eAct_Banner";
                break;
            case SOURCE_TYPE_PUSH:
                sourceStr = "eAct_PushClick";
                break;
            case SOURCE_TYPE_MSG_BOX:
                sourceStr = "eAct_MsgBoxClick";
                break;
            case SOURCE_TYPE_NAVI_END:
                sourceStr = "eAct_Navi_End";
                break;
            case SOURCE_TYPE_NEAR_BANNER:
                sourceStr = "eAct_NearBanner";
                break;
            case SOURCE_TYPE_HOME_TIPS:
                sourceStr = "eAct_HomeTips";
                break;
            case SOURCE_TYPE_MAIN_POPUP:
                break;
            default:
                break;
        }

        if (null != sourceStr) {
            CldNvStatistics.onEvent("eActivity_Event", sourceStr);
        }
    }

    private static void record(CldBllKLogo.CldWebActivity webActivity) {
        CldNvStatistics.onEventActivity("eActivity_Click", webActivity);
    }

    public interface OnGoLoginListener {

        public void afterLogined();

        public void afterLoginFailed();

        public void cancelLogin();
    }

    public interface OnBindMobileListener {

        public void onBindSucceed();

        public void onBindFailed();

        public void onBindCancel();
    }

}
