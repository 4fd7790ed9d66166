package com.belbetra.navicm.activity;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFSlideMenu;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.broadcast.CldCloudShareReceiver;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.kyun.CldAkeyCallMsg;
import com.belbetra.navicm.kyun.CldNewsApi;
import com.belbetra.navicm.kyun.CldShareMsg;
import com.belbetra.navicm.kyun.CldSystemMsg;
import hmi.mapctrls.HPMapView;

import java.util.ArrayList;
import java.util.Observer;
import java.util.Timer;

public class CM_Mode_A1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId, Observer {

    public static CM_Mode_A1 mode_A1;


    public static HFSlideMenu mSlideMenu = null;
    HFButtonWidget zoomIn;
    HFButtonWidget zoomOut;

    HFImageWidget imgZoomIn;
    HFImageWidget imgZoomOut;

    public static String newsMapVersion = "-1";

    private CldShareMsg csMsg;
    private CldAkeyCallMsg akeyMsg;
    private CldSystemMsg sm;
    private CldNewsApi cldNewsApi;
    private InitializationBeansKey initializationBeansKey = null;
    private int NewsType = 0;


    private Timer voiceTimer = new Timer();


    private String currentParentDistrictName = "";
    private int currentParentId = 0;


    private OclockTimerTask oclockTimerTask = null;
    private String getCloudShareText = "";

    /**
     * Counts select the banner. Exactly one message shows its own text; several show a summary.
     * NewsType records which case applied (0-8). Text is appended to getCloudShareText rather than
     * replacing it, so whatever it held before is kept in front. CldCloudShareReceiver.isShowA1 is
     * set even when all counts are zero.
     */
    private void isShowCloudShare(int cloud, int aKey, int sys) {
        CldCloudShareReceiver.isShowA1 = true;
        // A total of zero leaves NewsType, the text and the handler untouched.
        if (cloud + aKey + sys > 0) {
            if (cloud + aKey + sys == 1) {
                if (cloud == 1) {
                    // 云分享
                    HMIModeUtils.setWidgetVisible(mode_A1, 74, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 78, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 76, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 77, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 75, true);
                    // Only the first share drives the text. Flag 1 shows the end name and flag 2
                    // shows "start--end"; any other flag adds no text.
                    ArrayList<CldShareMsg> msgList = cldNewsApi.getmCldNewsCloudInfoLst_new();
                    if (msgList != null && msgList.size() > 0) {
                        csMsg = msgList.get(0);
                        if (csMsg != null) {
                            // NewsType 0 marks a single destination share. Flag 2 sets 1 and also
                            // records the share's map version.
                            if (csMsg.getFlag() == 1) {
                                NewsType = 0;
                                getCloudShareText = getCloudShareText + csMsg.getEnd().getName();
                            } else if (csMsg.getFlag() == 2) {
                                NewsType = 1;
                                newsMapVersion = csMsg.getVersion();
                                getCloudShareText = getCloudShareText + csMsg.getStart().getName() + "--" + csMsg.getEnd().getName();
                            }
                        }
                    }
                } else if (aKey == 1) {
                    HMIModeUtils.setWidgetVisible(mode_A1, 74, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 78, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 76, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 77, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 75, true);
                    NewsType = 2;
                    ArrayList<CldAkeyCallMsg> msgList = cldNewsApi.getmCldNewsakeyCallInfoLst_new();
                    if (msgList != null && msgList.size() > 0) {
                        akeyMsg = msgList.get(0);
                        getCloudShareText = getCloudShareText + akeyMsg.getEndPoint().getName();
                    }
                } else {
                    // A single system message shows only widget 74; widgets 75-78 appear only for
                    // a single share or one-key message.
                    HMIModeUtils.setWidgetVisible(mode_A1, 74, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 78, false);
                    HMIModeUtils.setWidgetVisible(mode_A1, 76, false);
                    HMIModeUtils.setWidgetVisible(mode_A1, 77, false);
                    HMIModeUtils.setWidgetVisible(mode_A1, 75, false);
                    ArrayList<CldSystemMsg> sysMsgList = cldNewsApi.getmCldNewsSystemInfoLst_new();
                    NewsType = 3;
                    if (sysMsgList != null && sysMsgList.size() > 0) {
                        sm = sysMsgList.get(0);
                        getCloudShareText = getCloudShareText + sm.getTitle();
                    }
                }
            } else {
                HMIModeUtils.setWidgetVisible(mode_A1, 74, true);
                HMIModeUtils.setWidgetVisible(mode_A1, 78, false);
                HMIModeUtils.setWidgetVisible(mode_A1, 76, false);
                HMIModeUtils.setWidgetVisible(mode_A1, 77, false);
                HMIModeUtils.setWidgetVisible(mode_A1, 75, false);
                // Example for the branches below: cloud=3 (two flag-1, one flag-2), aKey=2, sys=0
                // falls through to NewsType 4 and appends "2个目的地,1条路线。2条一键通消息。".
                if (cloud == 0 && aKey == 0 && sys > 0) {
                    NewsType = 6;
                } else if (cloud == 0 && aKey > 0 && sys == 0) {
                    NewsType = 5;
                } else if (cloud == 1 && sys > 0) {
                    NewsType = 7;
                    HMIModeUtils.setWidgetVisible(mode_A1, 74, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 78, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 76, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 77, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 75, true);
                    ArrayList<CldShareMsg> msgList = cldNewsApi.getmCldNewsCloudInfoLst_new();
                    if (msgList != null && msgList.size() > 0) {
                        csMsg = msgList.get(0);
                        if (csMsg != null) {
                            if (csMsg.getFlag() == 1) {
                                getCloudShareText = getCloudShareText + csMsg.getEnd().getName();
                            } else if (csMsg.getFlag() == 2) {
                                newsMapVersion = csMsg.getVersion();
                                getCloudShareText = getCloudShareText + csMsg.getStart().getName() + "--"
                                        + csMsg.getEnd().getName();
                            }
                        }
                    }
                } else if (cloud > 1 && sys > 0) {
                    NewsType = 8;
                } else {
                    NewsType = 4;
                }
                // A summary by kind is built only for more than one share. The list is re-read
                // through getinstance() rather than the cldNewsApi field.
                if (cloud > 1) {
                    ArrayList<CldShareMsg> cloudShareList = CldNewsApi.getinstance().getmCldNewsCloudInfoLst_new();
                    if (cloudShareList != null && cloudShareList.size() > 0) {
                        int poiNewCount = 0;
                        int routeNewsCount = 0;
                        for(int i=0;i<cloudShareList.size();i++){
                            if (cloudShareList.get(i).getFlag() == 1) {
                                poiNewCount++; // 云分享
                            } else if (cloudShareList.get(i).getFlag() == 2) {
                                routeNewsCount++; // 云分享线路
                            }
                        }
                        if (routeNewsCount > 0 && poiNewCount > 0) {
                            getCloudShareText = getCloudShareText + poiNewCount + "个目的地," + routeNewsCount + "条路线。";
                        } else if (poiNewCount > 0 && routeNewsCount == 0) {
                            getCloudShareText = getCloudShareText + poiNewCount + "个目的地。";
                        } else if (poiNewCount == 0 && routeNewsCount > 0) {
                            getCloudShareText = getCloudShareText + routeNewsCount + "条路线。";
                        }
                    }
                }
                if (aKey > 0) {
                    getCloudShareText = getCloudShareText + aKey + "条一键通消息。";
                }
                if (sys > 0 && cloud == 0) {
                    getCloudShareText = getCloudShareText + sys + "条系统消息。";
                }
            }
            // Pending show/hide messages are dropped first, so repeated calls restart the 10 s
            // window instead of stacking. 10125 shows the text and 10126 follows 10 s later.
            handler.removeMessages(10125);
            handler.removeMessages(10126);
            // Empty text posts nothing.
            if (!TextUtils.isEmpty(getCloudShareText)) {
                handler.sendEmptyMessage(10125);
                handler.sendEmptyMessageDelayed(10126, 10 * 1000);
            }
        }
    }


    /**
     * 云分享超链接
     */
    private class CloudShareUrlSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super runs first so the color and underline set below override the default link
            // style.
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.c_3b8acc));
            ds.setUnderlineText(true);
        }
    }


    /**
     * mSlideMenu must already be assigned. The menu is closed only while it covers the main
     * screen.
     */
    public static void closeSolidMenu() {
        if (!mSlideMenu.isMainScreenShowing()) {
            mSlideMenu.closeMenu();
        }
    }

    /**
     * 判断当前地图缩放级别，
     */
    public void isMapMaxOrMin() {

        HPMapView pMapView = sysEnv.getMapView();
        // At the maximum scale index zoomOut is disabled; at index 0 zoomIn is disabled. Call this
        // after every scale change to keep the buttons in step.
        if (pMapView.getScaleIndex() == pMapView.getMaxScaleIndex()) {
            zoomOut.setEnabled(false);
            HMIModeUtils.setWidgetDrawable(imgZoomOut, 40632);
        } else {
            zoomOut.setEnabled(true);
            HMIModeUtils.setWidgetDrawable(imgZoomOut, 40630);
        }
        if (pMapView.getScaleIndex() == 0) {
            zoomIn.setEnabled(false);
            HMIModeUtils.setWidgetDrawable(imgZoomIn, 40612);
        } else {
            zoomIn.setEnabled(true);
            HMIModeUtils.setWidgetDrawable(imgZoomIn, 40610);
        }
    }

    public void upDateOfflinePrompt(String districtName, int districtId) {
        // A non-positive id or empty name leaves the stored district and the prompt unchanged.
        if (districtId <= 0 || TextUtils.isEmpty(districtName)) {
            return;
        }
        System.out.println("upDateOfflinePromptupDateOfflinePrompt11111");
        currentParentId = districtId;
        currentParentDistrictName = districtName;
        // The district is stored before 10108 is posted, so its handler reads the new values. Any
        // pending 10109 is cancelled first.
        handler.removeMessages(10109);
        handler.sendEmptyMessage(10108);
    }

    private void drawNoRouteSwitchStatus() {
        HFBaseWidget switchWidget = HMIModeUtils.findWidgetById(this,
                64);
        if (switchWidget != null) {
            if (initializationBeansKey.getRcmode()) {//选中在线TMC
                // The normal online-TMC image needs both a successful title update and a normal
                // network; otherwise 44800 is shown.
                if (KClanKTMCHelper.isUpdateTMCTitleSuccess&&KClanKTMCHelper.isTMCNetNormal) {
                    HMIModeUtils.setWidgetDrawable(switchWidget, 44780);
                } else {
                    HMIModeUtils.setWidgetDrawable(switchWidget, 44800);
                }
            } else {//未选中在线TMC
                HMIModeUtils.setWidgetDrawable(switchWidget, 44770);
            }
        }
    }
    private void cancelOclockPlayTask() {
        if (oclockTimerTask != null) {
            // A cancelled TimerTask cannot be scheduled again, so the reference is dropped and a
            // new instance is made on restart.
            oclockTimerTask.cancel();
            oclockTimerTask = null;
        }
    }
    private void startOclockPlayTask() {
        // Cancelling first keeps at most one task on voiceTimer. The task runs on the Timer's
        // background thread: first after 3 s, then every 1 s.
        cancelOclockPlayTask();
        oclockTimerTask = new OclockTimerTask();
        voiceTimer.schedule(oclockTimerTask,3000,1000);
    }
}
