/*
 * Shows a menu that recommends the app by SMS, WeChat chat, WeChat Moments or Weibo. initIntent
 * chooses the promotion text and link from the project type, with type 2 getting its own link. A
 * click on any channel except SMS first checks the network. setSendSahrMenu then shows a progress
 * dialog (not for Weibo), leaves the mode and dispatches sendShare one second later. Cancelling
 * the progress sets isCloseSendMsg, which makes setSendSahrMenu ignore later requests from this
 * instance.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.Animation;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;

public class CldModeF22 extends BaseHFModeFragment {

    private final int WIDGET_ID_BTN_SMS = 1;
    private final int WIDGET_ID_BTN_WX = 2;
    private final int WIDGET_ID_BTN_CIRCLE = 3;
    private final int WIDGET_ID_BTN_SINA = 4;
    private final int WIDGET_ID_BTN_CANCEL = 5;
    private final int WIDGET_ID_IMG_ASHES = 6; // 底层灰色块
    /**
     * Promotion text chosen in initIntent and used by every channel.
     */
    private String push_text;
    /**
     * Set only by the progress cancel; once true, this instance sends nothing more.
     */
    private boolean isCloseSendMsg = false;
    
    /**
     * Default link; initIntent swaps it when the project type is 2.
     */
    private String pushurl = "https://share.example/NnUjay";

    @Override
    protected String getModeName() {
        return "F22.lay";
    }

    @Override
    protected boolean onInit() {
        initIntent();
        initControls();
        initDatas();
        return super.onInit();
    }

    private void initIntent() {
        String appName = "";
        // If the package lookup fails, appName stays empty and the error is only printed.
        try {
            PackageManager packageManager = getContext().getPackageManager();
            appName = packageManager.getPackageInfo(getApplication().getPackageName(), 0).applicationInfo
                    .loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CldLog.p("appName---" + appName);
        if (TextUtils.isEmpty(appName)) {
            // Project type 2 gets its own wording; every other type gets the other text.
            if (CldNvBaseEnv.getProjectType() == 2) {
                push_text = "我正在用星途货车导航，真的很不错，你也试试吧";
            } else {
                push_text = "我正在用星途手机导航，真的很不错，你也试试吧";
            }
        } else {
            if (CldNvBaseEnv.getProjectType() == 2) {
                push_text = "我正在用星途货车导航，真的很不错，你也试试吧";
            } else {
                push_text = "我正在用星途手机导航，真的很不错，你也试试吧";
            }
        }
        // The link switches together with the text, so type 2 shares its own text and link.
        if (CldNvBaseEnv.getProjectType() == 2) {
        	pushurl = "https://share.example/FrARF3";
        }

    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        // The grey background takes the same listener, so a tap on it is handled like Cancel.
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", listener);
        bindControl(WIDGET_ID_BTN_SMS, "btnMobile", listener);
        bindControl(WIDGET_ID_BTN_WX, "btnWeChat", listener);
        bindControl(WIDGET_ID_BTN_CIRCLE, "btnFriends", listener);
        bindControl(WIDGET_ID_BTN_SINA, "btnSina", listener);
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", listener);
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            // Cancel or a background tap closes any progress and returns mode 4 without sending.
            if (id == WIDGET_ID_BTN_CANCEL || id == WIDGET_ID_IMG_ASHES) {
                CldProgress.cancelProgress();
                HFModesManager.returnMode(4);
            } else {
                // SMS goes ahead without a network check; the other channels stop with a toast
                // when offline.
                if (id == WIDGET_ID_BTN_SMS) {
                    setSendSahrMenu(id);
                } else {
                    if (!CldNaviUtil.isNetConnected()) {
                        CldModeUtils.showToast(R.string.common_network_abnormal);
                        return;
                    }
                    setSendSahrMenu(id);
                }
            }

        }
    }

    private void sendShare(int id) {
        switch (id) {
        case WIDGET_ID_BTN_SMS:
            // The recipient is left empty; the body is the text, then the link, then a tab and a
            // bracketed tag.
            CldShareUtil.sendSystemSMS("", push_text + pushurl + "\t [星途导航]");
            CldNvStatistics.onEvent("eShare_Event", "eShare_SMSValue");
            break;
        case WIDGET_ID_BTN_WX:
            // Channel 0 is chat, 1 is Moments and 2 is Weibo; only Weibo also gets the link
            // appended to its text.
            CldShareUtil.sendPushMedia(pushurl, push_text, 0);
            CldNvStatistics.onEvent("eShare_Event", "eShare_WeiXinValue");
            break;
        case WIDGET_ID_BTN_CIRCLE:
            CldShareUtil.sendPushMedia(pushurl, push_text, 1);
            CldNvStatistics.onEvent("eShare_Event", "eShare_QQFriendValue");
            break;
        case WIDGET_ID_BTN_SINA:
            CldShareUtil.sendPushMedia(pushurl, push_text + pushurl, 2);
            CldNvStatistics.onEvent("eShare_Event", "eShare_WeiboValue");
            break;
        default:
            break;
        }
    }

    /**
     * A user cancel sets the flag first, so later taps are ignored, then closes the progress and
     * leaves the mode.
     */
    private CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {
        @Override
        public void onCancel() {
            isCloseSendMsg = true;
            CldProgress.cancelProgress();
            HFModesManager.returnMode(4);
        }

    };

    /**
     * The progress is shown before the mode is left, and the send runs 1000 ms later on the main
     * looper. The runnable does not check isCloseSendMsg again, so a cancel made during that
     * second does not stop a send that is already posted.
     */
    private void setSendSahrMenu(final int id) {
        if (!isCloseSendMsg) {
            // 微博分享不显示进度框
            if (WIDGET_ID_BTN_SINA != id) {
                CldProgress.showProgress(getString(R.string.share_loading), mProgressListener);
            }
            HFModesManager.returnMode(4);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Weibo never showed a progress, so it has none to cancel.
                    if (WIDGET_ID_BTN_SINA != id) {
                        CldProgress.cancelProgress();
                    }
                    sendShare(id);
                }
            }, 1000);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The background is hidden before every transition. On enter, 2072 is posted 500 ms later
        // and the message listener shows it again; on exit it stays hidden.
        HFImageWidget image = getImage("imgAshes");
        image.setVisible(false);
        if (enter) {
            sendMessageDelayed(this, 2072, 0, 0, 500);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    private void initDatas() {

    }

    /**
     * Handles only message 2072 and ignores all others.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context mContext, Message msg) {
            switch (msg.what) {
            case 2072:
                HFImageWidget image = getImage("imgAshes");
                image.setVisible(true);
                break;
            default:
                break;
            }
        }
    }

}
