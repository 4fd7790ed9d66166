/*
 * Shows the end-of-trip summary screen after a navigation session. It fills labels with drive
 * statistics from CldDriveAchievement, offers thumbs-up and thumbs-down rating buttons, an
 * optional promotional activity banner, and a button that returns to a calling app. onInit records
 * whether navigation came from an external standard call and keeps the caller's package name. It
 * then runs initLayers and initControls, and initControls ends with initdata, so widgets are
 * looked up before initdata fills them. All clicks go through one listener that switches on widget
 * ids; the close, back-key, return-to-app and both rating paths call closeR12, which resets map,
 * route and guidance display state and clears the standard-call context.
 */
package com.belbetra.cm.ui.route.mode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.util.CldCustomVerUtil;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.ui.popularize.util.CldActivityApi;
import com.belbetra.cm.ui.popularize.util.CldPopularizeTipsUtil;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;

import hmi.packages.HPGLRenderer;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.List;

public class CldModeR12 extends BaseHFModeFragment {

    private HFButtonWidget btnToUse, btnNotGreat, btnClick, btnToUse1, btnNotGreat1, btnClick1;
    private HFLabelWidget lblNumber, lblNumber1, lblKm, lblMinutes, lblKmh, lblKM, lblAttitude, lblAttitude1, lblAttitude2, lblAttitude3;
    private HFImageWidget imgGift, imgGift1;
    private HFLayerWidget layTimesaving, layTimesaving1;
    /**
     * Ids that bindControl attaches to named layout widgets; the click listener switches on them.
     * The second group (7 to 12) shares case branches with the first, so both ids of a pair behave
     * the same.
     */
    private final int WIDGET_ID_BTN_CANEL = 1, WIDGET_ID_IMGTOUSE = 2, WIGET_ID_IMGNOTGREAT = 3, WIGET_ID_YUNYING = 4, WIGET_ID_CLICK = 5, WIGET_ID_RETURN_OTHER = 6;
    private final int WIDGET_ID_BTN_CANEL1 = 7, WIDGET_ID_IMGTOUSE1 = 8, WIGET_ID_IMGNOTGREAT1 = 9, WIGET_ID_YUNYING1 = 10, WIGET_ID_CLICK1 = 11, WIGET_ID_RETURN_OTHER1 = 12;
    /**
     * True only in project type 2 when the activity API returns at least one activity for the
     * drive-over page; it decides whether the gift image and banner button are shown.
     */
    private boolean hasweb;

    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();

    private HFLabelWidget lblKm1, lblKmh1, lblKM1, lblNumber2, lblLimit, lblLimit1, lblMinutes1, lblYaw, lblYaw1, lblNumber3;

    /**
     * Set in onInit from whether CldNaviCtx holds a standard call; it gates the visibility of the
     * return-to-app button.
     */
    private boolean isStdNavi = false;

    private String mStdPkgName;

    /**
     * Last rating passed to ChangePraiseimg; it starts as thumbs up.
     */
    private boolean mbThumbup = true;

    @Override
    protected boolean onInit() {
        // This must be read before anything calls closeR12, which sets the standard call to null.
        isStdNavi = CldNaviCtx.getmStdCall() != null;
        mStdPkgName = isStdNavi ? CldNaviCtx.getmStdCall().pkgname : null;
        initLayers();
        initControls();
        CldGuideCommentUtils.addRecodeTimes();
        HPGLRenderer.setMapGLRenderer(true);
        HPGLRenderer.setMapUpdateEnable(true);
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_CANEL, "btnClose", mClickListener, true, true);
        bindControl(WIDGET_ID_IMGTOUSE, "btnToUse", mClickListener);
        bindControl(WIGET_ID_IMGNOTGREAT, "btnNotGreat", mClickListener);
        bindControl(WIGET_ID_CLICK, "btnClick", mClickListener);
        // The return-to-app button is shown only when the intent has extras, navigation came from
        // a standard call, and the extras' "type" is 1. A missing "type" defaults to 2, which
        // hides it.
        if(CldNvBaseEnv.getProjectType() == 2){
            boolean isShow;
            if (getIntent().getExtras() != null && isStdNavi
                    && getIntent().getExtras().getInt("type", 2) == 1) {
                isShow = true;
            }else{
                isShow = false;
            }
            bindControl(WIGET_ID_RETURN_OTHER, "btnClose1", mClickListener, isShow, true);
        }

        lblNumber = (HFLabelWidget) findWidgetByName("lblNumber");
        lblNumber1 = (HFLabelWidget) findWidgetByName("lblNumber1");
        lblKm = (HFLabelWidget) findWidgetByName("lblKm");
        lblMinutes = (HFLabelWidget) findWidgetByName("lblMinutes");
        lblKmh = (HFLabelWidget) findWidgetByName("lblKmh");
        lblKM = (HFLabelWidget) findWidgetByName("lblKM");
        lblAttitude = (HFLabelWidget) findWidgetByName("lblAttitude");
        lblAttitude1 = (HFLabelWidget) findWidgetByName("lblAttitude1");

        imgGift = getImage("imgGift");

        lblLimit = getLabel("lblLimit");
        lblYaw = getLabel("lblYaw");


        btnToUse = getButton(WIDGET_ID_IMGTOUSE);
        btnNotGreat = getButton(WIGET_ID_IMGNOTGREAT);

        btnClick = getButton(WIGET_ID_CLICK);

        // Runs last because it writes into the widgets looked up above.
        initdata();
        return true;
    }

    protected void initdata() {
        CldKLogoAPI.getInstance();
        int distance = CldDriveAchievement.getInstance().getDriveDistance();
        List<CldBllKLogo.CldWebActivity> mList = null;
        if (CldNvBaseEnv.getProjectType() == 2) {
            mList = CldActivityApi.getInstance().getAllActivitys(CldKLogoAPI.CldActivityPage.DRIVEOVERPAGE);
            hasweb = (mList != null && mList.size() > 0);
            CldNvStatistics.onEvent("eActivity_Event", "eAct_NaviDown");
        } else {
            hasweb = false;
        }
        // When hasweb is true, mList is non-null and non-empty, so get(0) below has an element.
        if (hasweb && distance >= 0) {
            String bottomTitle = CldActivityApi.getInstance().getTitleByPage(mList.get(0), CldKLogoAPI.CldActivityPage.DRIVEOVERPAGE);

            // An empty or null title hides both the gift image and the banner button, even though
            // the icon is still loaded below.
            if (!TextUtils.isEmpty(bottomTitle)) {
                imgGift.setVisible(true);
                btnClick.setVisible(true);
                btnClick.setText(bottomTitle);
            } else {
                imgGift.setVisible(false);
                btnClick.setVisible(false);
            }

            String iconUrl = CldActivityApi.getInstance().getIconByPage(mList.get(0), CldKLogoAPI.CldActivityPage.DRIVEOVERPAGE);
            CldPopularizeTipsUtil.loadImage(iconUrl, getActivity(), new CldPopularizeTipsUtil.ImageLoadListener() {
                @Override
                public void onLoadDrawable(final Bitmap drawable) {
                    // The image callback can arrive after the fragment has been detached; with no
                    // activity the bitmap is dropped.
                    if (CldModeR12.this.getActivity() == null) {
                        return;
                    }
                    // The widget update is posted to the activity's UI thread because the callback
                    // thread is not the caller's.
                    CldModeR12.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgGift.setImageDrawable(new BitmapDrawable(drawable));
                        }
                    });
                }
            });
        } else {
            imgGift.setVisible(false);
            btnClick.setVisible(false);
        }

        if (lblKm != null) {
            lblKm.setText(getdistance());
        }

        if (lblMinutes != null) {
            lblMinutes.setText(gettime());
        }

        lblNumber.setText(String.valueOf(CldDriveAchievement.getInstance().getNumOfOverSpeed()) + "次");
        // The top speed is rounded up and its ".0" removed, e.g. 87.2 becomes 88.0, then "88",
        // giving "88km/h".
        lblNumber1.setText(String.valueOf(Math.ceil(CldDriveAchievement.getInstance().getHighSpeed())).replace(".0", "") + "km/h");
        // One decimal place, e.g. an average of 45.67 becomes "45.7km/h".
        lblKmh.setText(String.format("%.1f", CldDriveAchievement.getInstance().getSpeedAverage()) + "km/h");
        lblKM.setText(String.valueOf(CldDriveAchievement.getInstance().getNumOfYaWing()) + "次");
        lblAttitude.setText("小凯本次表现怎么样？");
        lblAttitude.setVisible(true);

        // In both branches lblAttitude1 is hidden and the two caption labels get the same text.
        // Only the second branch also forces lblNumber and lblNumber1 visible.
        if ((CldDriveAchievement.getInstance().getNumOfOverSpeed() == 0) && (CldDriveAchievement.getInstance().getNumOfYaWing() == 0)) {
            lblAttitude1.setVisible(false);
            lblLimit.setText("超速");
            lblYaw.setText("最高速度");
        } else {
            lblNumber.setVisible(true);
            lblNumber1.setVisible(true);
            lblAttitude1.setVisible(false);
            lblLimit.setText("超速");
            lblYaw.setText("最高速度");
        }
    }

    /**
     * Stores the rating and selects or clears the thumbs-up button. The statistics event fires
     * only when the button goes from unselected to selected, so repeated likes are counted once.
     */
    protected void ChangePraiseimg(boolean bThumbup) {
        mbThumbup = bThumbup;
        if (mbThumbup) {
            if (!btnToUse.getObject().isSelected()) {
                CldNvStatistics.onEvent("eNaviEnd_Event", "eNaviEnd_LikeValue");
            }
            btnToUse.setSelected(true);
        } else {
            btnToUse.setSelected(false);
        }
    }

    /**
     * Same pattern for the dislike button: its event fires only on the unselected-to-selected
     * transition.
     */
    protected void ChangeUnhappyimg(boolean bThumbup) {
        if (bThumbup) {
            if (!btnNotGreat.getObject().isSelected()) {
                CldNvStatistics.onEvent("eNaviEnd_Event", "eNaviEnd_DislikeValue");
            }
            btnNotGreat.setSelected(true);
        } else {
            btnNotGreat.setSelected(false);
        }
    }

    @Override
    protected boolean initLayers() {
        layTimesaving = getLayer("layTimesaving");

        return false;
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget control) {
            // Rating clicks call closeR12 but stay in this mode. Only the close branch switches
            // back to mode "A" here.
            switch (control.getId()) {
                case WIDGET_ID_BTN_CANEL:
                case WIDGET_ID_BTN_CANEL1:
                    closeR12();
                    HFModesManager.returnToMode("A");
                    CldNvStatistics.onEvent("eNaviEnd_Event", "eNaviEnd_CancelValue");
                    break;
                case WIDGET_ID_IMGTOUSE:
                case WIDGET_ID_IMGTOUSE1:
                    closeR12();
                    // Selecting one rating clears the other, so at most one of the two buttons is
                    // selected after a click.
                    ChangePraiseimg(true);
                    ChangeUnhappyimg(false);
                    CldKfriendsReportApi.getInstance().reportTask(1014);
                    break;

                case WIGET_ID_IMGNOTGREAT:
                case WIGET_ID_IMGNOTGREAT1:
                    closeR12();
                    CldKfriendsReportApi.getInstance().reportTask(1014);
                    ChangePraiseimg(false);
                    ChangeUnhappyimg(true);
                    // The feedback form for route details is opened only in portrait. In landscape
                    // the dislike click just updates the selection and reports the task.
                    if (CldModeUtils.isPortraitScreen()) {
                        if (CldNaviUtil.isNetConnected()) {
                            CldModeUtils.showToast(R.string.mode_navi_help);

                            List<CldHmiRDBean> beanList = CldUiGuideUtil.getRDBeanList();
                            List<List<String>> ids = CldUiGuideUtil.getRDBeanIds();
                            CldFeedbackUtils.createFeedback_CarNaviOver(CldUiGuideUtil.getRDBeanName(), beanList, ids);

                        } else {
                            CldModeUtils.showToast(R.string.common_network_abnormal);
                        }
                    }
                    break;

                case WIGET_ID_CLICK:
                case WIGET_ID_CLICK1:
                    // The activity list is fetched again here from CldKLogoAPI rather than reusing
                    // the one from initdata; the first entry is opened.
                    List<CldBllKLogo.CldWebActivity> lists = CldKLogoAPI.getInstance().getWebActivities(CldKLogoAPI.CldActivityPage.DRIVEOVERPAGE);
                    if (lists != null && lists.size() > 0) {
                        CldPopularizeUtil.enterActivity(lists.get(0), 2);
                    }
                    break;

                case WIGET_ID_RETURN_OTHER:
                case WIGET_ID_RETURN_OTHER1:
                    // The caller's package name is kept from onInit(), because closeR12() sets the
                    // standard-call context to null.
                    CldCustomVerUtil.returnStdApp(HFModesManager.getContext(), mStdPkgName);
                    closeR12();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgs) {
        // Only the key-up of BACK is handled, so the key-down does not also trigger an exit. The
        // event is consumed by returning true.
        if (eventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key &&
                eventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up &&
                eventArgs.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {

            closeR12();
            // Clears the shared more-fragment flag so that mode "A" does not reopen that fragment
            // on return.
            CldMoreUtil.mIsShowMoreFragment = false;
            HFModesManager.returnToMode("A");

            return true;

        }
        // All other events, including other keys, go to the base class.
        return super.onMessageProc(eventArgs);
    }

    /**
     * Zero becomes "1秒". Values from 1 to 59 are shown as seconds. Larger values are shown in
     * whole minutes by integer division, e.g. 125 gives "2分钟".
     */
    private String gettime() {
        int time = CldDriveAchievement.getInstance().getDriveTime();
        if (time != 0) {
            if (time > 0 && time < 60) {
                return time + "秒";
            } else {
                return time / 60 + "分钟";
            }
        } else {
            return "1秒";
        }

    }

    /**
     * Zero becomes "1m". At 100 km or more it shows whole kilometres, e.g. 250000 gives "250km".
     * Between 1 and 99 km it uses CldDataFromat.m2Km with one decimal place and strips a ".0".
     * Below 1 km it shows metres, e.g. 850 gives "850m".
     */
    private String getdistance() {
        int distance = CldDriveAchievement.getInstance().getDriveDistance();
        if (distance != 0) {
            int temp = distance / 1000;
            int temp1 = distance % 1000;
            String dis;
            if (temp >= 100) {
                dis = String.format(temp + "km");
            } else if (temp > 0 && temp < 100) {
                dis = String.format(("" + CldDataFromat.m2Km(distance, 1)).replace(".0", "") + "km");
            } else {
                dis = String.format(temp1 + "m");
            }

            return dis;
        } else {
            return "1m";
        }
    }

    @Override
    public void onResume() {
        // A progress dialog still showing from earlier work is dismissed before the base resume
        // runs.
        if (CldProgress.isShowProgress()) {
            CldProgress.cancelProgress();
        }

        super.onResume();
    }

    // Restores map display state and clears navigation caches before leaving this mode
    private void closeR12() {
        CldDNPoiSearchUtil.clearDNData();
        CldMapSetting.setMapRenderMode(1);
        CldModeUtils.switchMapShowCtrl(false);
        CldLocationUtil.updateBuildVisible();
        CldRoute.setRouteShowMode(0);
        CldGuide.setNaviRefreshType(1);
        CldModeUtils.clearNvCache();
        // Any later call to CldNaviCtx.getmStdCall() returns null, which is why the caller's
        // package name is kept in mStdPkgName.
        CldNaviCtx.setmStdCall(null);
    }

    @Override
    protected void changeOrientation(int orientation) {
        super.changeOrientation(orientation);
    }

    @Override
    protected String getModeName() {
        // Name of the layout file that defines the widgets looked up by name in this class.
        return "R12.lay";
    }
}
