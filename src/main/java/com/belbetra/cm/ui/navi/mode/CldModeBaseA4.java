/*
 * Drives a guidance screen with two states: a half-screen junction-view picture, or normal turn,
 * road-name and distance widgets. It can also flip its guidance layers upside down. onInit runs
 * initData, initLayers and initControls in that order, and changeOrientation runs it again to
 * rebuild for the new orientation. Guidance message 1030 fetches fresh guidance data and lets
 * check decide whether a handler-driven blink loop keeps calling onUpdate. onUpdate picks the
 * visible layers through autoChangeUI and hands drawing to CldGuideDrawer. The mirror flag and
 * blink state are static, so they carry over between instances. A progress cancel posts a handler
 * message that clears the route and returns to mode "A" or "A0".
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.listener.ICldMessageCallBack;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.displayer.CldGuideDrawer;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldMapSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.Date;

/**
 * 巡航 -HUD大障碍面板。
 *
 */
public abstract class CldModeBaseA4 extends BaseHFModeFragment implements CldProgress.CldProgressListener,
        ICldMessageCallBack {

    /**
     * Local widget and layer ids passed to bindControl and bindLayer, then used for lookups in
     * onClick, setWidgetVisible and setLayerVisible. Each must stay distinct from the literal ids
     * bound below (5000, 5001 and the 11000 range).
     */
    private final int WIDGRT_BTN_RETURN = 1;
    private final int WIDGRT_LBL_CARDIRECTION = 2;
    private final int WIDGRT_IMG_CARDIRECTION = 3;
    private final int WIDGRT_LBL_GPSCONTENT = 4;
    protected final int WIDGRT_BTN_REFLECTION = 5;
    private final int WIDGRT_LAY_GPS = 6;
    private final int WIDGRT_LAY_INERTIAL = 7;
    private final int WIDGRT_LAY_BOTTOM = 8;
    private final int WIDGRT_IMG_MAIN_BG = 9;
    private final int WIDGRT_LAY_NORMAL = 10;
    private final int WIDGRT_IMG_CITY = 11;
    private final int WIDGRT_LBL_CITY = 12;
    private final int WIDGRT_LBL_JV_TIME = 13;
    private final int WIDGRT_LBL_JV_DIS = 14;
    private final int WIDGRT_IMG_JV_TIME = 15;
    private final int WIDGRT_IMG_JV_DIS = 16;
    private final int WIDGRT_LBL_GPS_TIP = 17;
    private final int WIDGRT_LBL_NEXT_ENTER = 18;
    private final int WIDGRT_LBL_JV_NEXT_ENTER = 19;
    private final int WIDGRT_LIMIT = 20;

    private HMIOnCtrlClickListener mClickListener;
    protected CldGuider guider;
    /**
     * Static, so it outlives this instance; set true when the mode is left, by Back or the return
     * button, in an orientation other than enterOritation.
     */
    public static boolean isChangeOration = false;
    public static int enterOritation;
    /**
     * True only while changeOrientation rebuilds the screen; message 1030 and JVDrawer skip their
     * work while it is set.
     */
    private boolean isChangeOrationning;

    private HPSysEnv mSysEnv;
    private HFLayerWidget layHalfJv, layInformation, layNormal, layBottom;
    private HFLayerWidget layCamera;

    private HFImageWidget jvWidget;
    /**
     * Scratch pixel buffer of width times height ints, passed to getJvPicJoinTurn; mJvBuffSize
     * tracks its length so it only grows, and recycle drops it on close.
     */
    private int[] jvScreenBuffer32;
    /**
     * Static, so the flip and the button's label survive re-entry and rebuilds after rotation.
     */
    private static boolean isMirror = false;


    /**
     * Shared by layHalfJv, layInformation and layNormal; it applies the vertical flip while
     * isMirror is set.
     */
    protected HFLayerWidget.ILayerDrawListener drawListener;

    /**
     * Blink loop state: 1 means stopped and 2 means running. It starts at 0, and in that state
     * startPlayGlintFrame does nothing until stopPlayGlintFrame has run once and set it to 1.
     */
    private static int playGlintstatus;
    private HFButtonWidget mirrorBtn = null;

    private int mJvBuffSize = 0;

    /**
     * Must run before initLayers and initControls, since initControls needs mClickListener and
     * mirrorBtn set here.
     */
    private void initData() {
        CldGuide.setNaviRefreshType(1);
        guider = CldGuide.getNavigator();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        mClickListener = new HMIOnCtrlClickListener();
        mirrorBtn = getButton("btnMirror");
    }

    /**
     * Also called again from changeOrientation, so each step here must be safe to repeat on a live
     * instance.
     */
    @Override
    protected boolean onInit() {
        isChangeOrationNeedRenewModeData = true;
        CldModeUtils.enableChangeOration(this, true);
        initData();
        initLayers();
        initControls();
        setOnMessageListener(new HMIOnMessageListener());
        return super.onInit();
    }

    /**
     * The JV picture is switched off and its draw listener detached first, so no frame is drawn
     * while the widgets are rebuilt. isChangeOrationning fences message 1030 and JVDrawer for the
     * same span. At the end the JV picture is switched on whatever its state was before rotation.
     */
    @Override
    protected void changeOrientation(int ori) {
        isChangeOrationning = true;
        CldGuide.setDisplayJvPic(false);
        jvWidget.setOnDrawListener(null);
        super.changeOrientation(ori);
        onInit();
        onResume();
        onUpdate();
        isChangeOrationning = false;
        CldLog.i("jv", "A4--changeOrientation--setDisplayJvPic--true");
        CldGuide.setDisplayJvPic(true);
    }

    private void recycle() {
        jvScreenBuffer32 = null;
        System.gc();
    }

    /**
     * Widgets bound with a trailing null are only displayed or looked up by id. The JV toggles
     * 11037, 11042 and 11052 are bound without it and are handled in onClick.
     */
    @Override
    protected boolean initControls() {
        setListener(mClickListener);
        // 返回
        bindControl(WIDGRT_BTN_RETURN, "btnReturn");
        // 镜像按钮
        bindControl(WIDGRT_BTN_REFLECTION, "btnMirror");
        // 引导界面
        bindControl(WIDGRT_IMG_MAIN_BG, "imgBGMain");
        // JV引导界面
        HFImageWidget halfJvWidget = getImage("imgBGHalfJv");
        // The image may be absent from the layout, so the buffer and drawer are set up only when
        // it exists. For example, a 400 by 240 bound needs 96000 ints. The buffer is reallocated
        // only when a larger bound appears, so a smaller layout after rotation reuses the bigger
        // array.
        jvWidget = halfJvWidget;
        if (halfJvWidget != null) {
            HFWidgetBound jvBound = halfJvWidget.getBound();
            int jvBSize = jvBound.getWidth() * jvBound.getHeight();
            if ((jvScreenBuffer32 == null) || (mJvBuffSize < jvBSize)) {
                jvScreenBuffer32 = null;
                jvScreenBuffer32 = new int[jvBSize];
                mJvBuffSize = jvBSize;
            }
            jvWidget.setOnDrawListener(new JVDrawer());
        }
        bindControl(11005, "lblKmDistance", null);
        bindControl(11000, "imgDirection", null);
        bindControl(11017, "lblDistance", null);
        bindControl(11003, "imgMute", null);
        // Landscape binds lblTime and the 11052 JV toggle, while portrait binds the 11042 close
        // button instead; onClick treats 11042 and 11052 alike.
        if (!CldModeUtils.isPortraitScreen()) {
            bindControl(11018, "lblTime", null);
            bindControl(11052, "btnBGNJvRdInfo_1");
        } else {
            bindControl(11042, "btnClose");
        }
        // 当前地址
        bindControl(WIDGRT_LBL_CITY, "lblCity", null);
        bindControl(WIDGRT_IMG_CITY, "imgCity", null);
        bindControl(11038, "pgbJVProgress", null);
        bindControl(11039, "lblJVName", null);
        bindControl(11040, "lbljvdis", null);
        // 巡航/行驶部分
        bindControl(11010, "lblAlong", null);
        bindControl(11009, "lblAnterograde", null);
        // 进入部分
        // 正常引导进入名称
        bindControl(WIDGRT_LBL_NEXT_ENTER, "lblNext", null);
        // 下个路口条路名称
        bindControl(11008, "lblNextRoad", null);
        // 进入方向图标
        bindControl(11041, "imgNext", null);
        bindControl(WIDGRT_LBL_GPS_TIP, "lblPosition", null);
        // 进入Jv 进入方向name
        bindControl(WIDGRT_LBL_JV_NEXT_ENTER, "lblNext1", null);

        bindControl(11037, "imgBGHalfJv");
        bindControl(11004, "imgMute1");
        // The label is set from the static flag on every init, so after rotation it matches the
        // mirror state already in force.
        mirrorBtn.setText(isMirror ? "正像" : "镜像");

        return false;
    }

    /**
     * Returns 1 for day and 0 for night. Render mode 1 gives day and 2 gives night; any unlisted
     * mode falls to day. Mode 0 asks the native helper using the current position. It uses GPS
     * time when GPS is valid, otherwise the device clock with day-of-week passed as 0. Only a
     * helper result of 2 means night. A missing position, or valid GPS without a time, leaves the
     * day default.
     */
    private int getDayOrNight() {
        int dayOrNight = 1;
        int mapLightType = CldMapSetting.getMapRenderMode();
        switch (mapLightType) {
        // 日间
        case 1:
            break;

        // 夜间
        case 2:
            dayOrNight = 0;
            break;
        // 自动切换
        case 0:
            HPDefine.HPWPoint curPt = CldLocator.getLocationPosition();
            if (curPt != null) {
                int mapMode = 0;
                // The coordinates are truncated to int for the native call.
                int cx = (int) (curPt.x);
                int cy = (int) (curPt.y);
                CldLocator.GPSInfo curGps = CldLocator.getGpsInfo();
                HPDefine.HPSysTime time = null;
                if (CldLocator.isGpsValid() && curGps != null) {
                    time = curGps.time;
                    if (time != null) {
                        mapMode = CldAppUtilJni.getMapDisplayMode(time.Year, // 年
                                time.Month, // 月
                                time.DayOfWeek, // 星期
                                time.Day, // 日
                                time.Hour, // 时
                                time.Minute, // 分
                                time.Second, // 秒
                                cx, cy// 经纬度
                                );
                    }
                } else {
                    Date date = new Date();
                    // Date reports the year minus 1900 and a zero-based month, hence the two
                    // offsets; for example, a getMonth value of 0 is passed as month 1.
                    mapMode = CldAppUtilJni.getMapDisplayMode(date.getYear() + 1900, date.getMonth() +1, 0, date.getDate(), date.getHours(), date.getMinutes(),
                            date.getSeconds(), cx, cy);
                }

                switch (mapMode) {
                    // 夜间
                    case 2:
                        dayOrNight = 0;
                        break;

                    default:
                        break;

                }
            }

            break;

        default:
            break;

        }

        return dayOrNight;
    }

    private View mView;

    /**
     * Layers 5000 and 5001 use literal ids that autoChangeUI refers to. In landscape the
     * full_guide_line view is inflated into layHalfJv. In portrait mView stays null, and
     * autoChangeUI checks for that.
     */
    @Override
    protected boolean initLayers() {
        bindLayer(5001, "layHalfJv", false);
        bindLayer(5000, "layInformation", false);
        bindLayer(WIDGRT_LIMIT, "layLimit", false);
        bindLayer(WIDGRT_LAY_BOTTOM, "layBottom", true);
        getLayer(WIDGRT_LAY_BOTTOM).setVisibility(View.VISIBLE);
        bindLayer(WIDGRT_LAY_NORMAL, "layNormal", true);
        layHalfJv = getLayer("layHalfJv");
        if (!CldModeUtils.isPortraitScreen()) {
            mView = LayoutInflater.from(getContext()).inflate(R.layout.full_guide_line, null);
            layHalfJv.addView(mView);
        }
        layInformation = getLayer("layInformation");
        layNormal = getLayer("layNormal");
        layBottom = getLayer("layBottom");
        // When mirrored, scale(1, -1) about the layer centre maps y to height minus y; with a
        // height of 480, y 0 lands at 480 and y 100 at 380. save and restore keep the flip from
        // leaking into later drawing on the same canvas.
        drawListener = new HFLayerWidget.ILayerDrawListener() {

            @Override
            public void draw(Canvas canvas, AbsoluteLayout layer) {

                CldLog.d("anim", "isMirror = " + isMirror);
                if (isMirror) {
                    CldLog.d("anim", "isMirror");
                    canvas.save();
                    canvas.scale(1.0f, -1.0f, layer.getWidth() / 2, layer.getHeight() / 2);

                    ((HFLayerWidget) layer).superDraw(canvas);
                    canvas.restore();
                } else {
                    ((HFLayerWidget) layer).superDraw(canvas);
                }
            }
        };
        layHalfJv.setBackgroundColor(Color.TRANSPARENT);
        layInformation.setBackgroundColor(Color.TRANSPARENT);
        layNormal.setBackgroundColor(Color.TRANSPARENT);
        // layBottom gets neither the transparent background nor the flip listener, so the bottom
        // bar is never drawn mirrored.
        layHalfJv.setLayerDrawListener(drawListener);
        layInformation.setLayerDrawListener(drawListener);
        layNormal.setLayerDrawListener(drawListener);
        // 延时隐藏底部栏
        mHandle.removeMessages(1);
        mHandle.sendEmptyMessageDelayed(1, 10000L);

        return false;
    }

    /**
     * 根据数据动态切换UI
     */
    private void autoChangeUI(HPGuidanceAPI.HPGDInfo mGDInfo) {
        HPSysEnv mSysEnv = CldNvBaseEnv.getHpSysEnv();
        HPLocAPI mLocAPI = mSysEnv.getLocAPI();
        if (mGDInfo.getJv() == null || mLocAPI == null) {
            return;
        }
        CldModeUtils.setLayerVisible(this, 5001, CldGuide.isDisplayJvPic());
        // In landscape the inflated guide-line view follows the JV picture, and the time label
        // 11018 is shown only while the picture is hidden.
        if (!CldModeUtils.isPortraitScreen()) {
            View mvView = mView;
            if (mvView != null) {
                View rootView = mvView;
                rootView.setVisibility(CldGuide.isDisplayJvPic() ? View.VISIBLE : View.GONE);
            }
            CldModeUtils.setWidgetVisible(this, 11018, !CldGuide.isDisplayJvPic());
        }
        // 显示图
        if (CldGuide.isDisplayJvPic()) {
            CldModeUtils.setLayerVisible(this, WIDGRT_LAY_BOTTOM, false);
            CldModeUtils.setLayerVisible(this, WIDGRT_LAY_NORMAL, false);
            getLayer(WIDGRT_LAY_BOTTOM).setVisibility(View.GONE);
            getLayer(WIDGRT_LAY_NORMAL).setVisibility(View.GONE);
        } else {
            // 半屏引导
            CldModeUtils.setLayerVisible(this, WIDGRT_LAY_NORMAL, true);
            getLayer(WIDGRT_LAY_NORMAL).setVisibility(View.VISIBLE);
        }
        // 关闭大障碍
        CldModeUtils.setLayerVisible(this, 5000, !CldGuide.isDisplayJvPic());

        // 正常引导
        CldModeUtils.setWidgetVisible(this, 11005,
                CldGuideRecord.getInStance().isLocFInish());
        CldModeUtils.setWidgetVisible(this, 11000,
                CldGuideRecord.getInStance().isLocFInish());

		CldModeUtils.setWidgetVisible(this, WIDGRT_LBL_GPS_TIP, !CldGuideRecord.getInStance().isLocFInish());
		CldModeUtils.setWidgetVisible(this, WIDGRT_LBL_NEXT_ENTER,
                CldGuideRecord.getInStance().isLocFInish());

        // 巡航
		CldModeUtils.setWidgetVisible(this, 11010,
                CldGuideUtils.isShowAlong(mGDInfo));
		CldModeUtils.setWidgetVisible(this, 11009,
                CldGuideUtils.isShowAlong(mGDInfo));
		CldModeUtils.setWidgetVisible(this, 11005,
                !CldGuideUtils.isShowAlong(mGDInfo));

    }

    /**
     * Shows the fixed text for the along-road case, otherwise the next-enter tip. Skips silently
     * when the label is not found in the container.
     */
    public void drawNormalEnter(HFModeWidget container, HPGuidanceAPI.HPGDInfo mGDInfo) {
        HFLabelWidget lblNextEnter = (HFLabelWidget) CldModeUtils.findWidgetById(container, WIDGRT_LBL_NEXT_ENTER);
        if (lblNextEnter != null) {
            if (CldGuideUtils.isShowAlong(mGDInfo)) {
                lblNextEnter.setText("行驶");
            } else {
                String nextEnter = CldGuideUtils.getNextEnterTip(mGDInfo);
                lblNextEnter.setText(nextEnter);
            }
        }
    }

    /**
     * Same lookup as drawNormalEnter, but always shows the next-enter tip, with no along-road
     * case.
     */
    public void drawJVEnter(HFModeWidget container, HPGuidanceAPI.HPGDInfo mGDInfo) {
        HFLabelWidget lblNextEnter1 = (HFLabelWidget) CldModeUtils.findWidgetById(container,
                WIDGRT_LBL_JV_NEXT_ENTER);
        if (lblNextEnter1 != null) {
            String nextEnter = CldGuideUtils.getNextEnterTip(mGDInfo);
            lblNextEnter1.setText(nextEnter);
        }

	}

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Only key-up events are intercepted, so key-down for Back and the volume keys still
        // reaches super.onMessageProc.
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            if (event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                HPWidgetEvent.HPWidgetKeyArgument keyArgument = event.getKeyEventArgs();
                // Back marks that the
                // mode is left in a different orientation from the one it was entered in. Volume
                // keys only refresh the screen, and both are consumed.
                if (keyArgument.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (enterOritation != HFModesManager.getOrientation()) {
                        isChangeOration = true;
                    }
                    HFModesManager.returnMode();
                    return true;
                } else if (keyArgument.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyArgument.keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    onUpdate();
                    return true;
                }
            }
        }

        return super.onMessageProc(event);
    }

    @Override
    protected boolean onReEnter() {
        layBottom.setVisible(true);
        mHandle.removeMessages(1);
        mHandle.sendEmptyMessageDelayed(1, 10000L);
        return super.onReEnter();
    }

    @Override
    protected boolean onUpdate() {
        if (guider == null) {
            return false;
        }
        HPGuidanceAPI.HPGDInfo mGDInfo = guider.getNavigationInfomation();
        HPLocAPI locAPI = CldNvBaseEnv.getHpSysEnv().getLocAPI();
        if (mGDInfo.getJv() == null || locAPI == null) {
            return false;
        }
        CldGuideRecord gdRd = CldGuideRecord.getInStance();
        // The fix is latched: once GPS has been valid, setLocFInish(true) stays and this code
        // never clears it.
        if (!gdRd.isLocFInish()) {
            if (CldLocator.isGpsValid()) {
                gdRd.setLocFInish(true);
            }
        }
        if (locAPI.isHighWay() && !CldGuide.isDisplayJvPic()) {
            CldGuide.filterNoNameICJCSA(mGDInfo);
        }
        // 自动切换UI
        autoChangeUI(mGDInfo);
        if (CldGuide.isDisplayJvPic()) {
            // 横幅显示
            // 下一转向距离
            CldGuideDrawer.drawNexCrossDistance(1, this, mGDInfo);
            // 下一路口名称
            CldGuideDrawer.drawNextCrossRoadName(1, this, mGDInfo, false);
            // 横幅JV进度
            CldGuideDrawer.drawHalfJVProgress(this, mGDInfo, false);
            // 剩余时间和距离
            CldGuideDrawer.drawRemainDistanceAndTime(this, mGDInfo);
            // 正常引导
            CldGuideDrawer.drawNormalDirection(1, this, mGDInfo);
            drawJVEnter(this, mGDInfo);
        } else {
            // 大障碍显示
            if (CldGuideRecord.getInStance().isLocFInish()) {
                // 转向
                CldGuideDrawer.drawNormalDirection(0, this, mGDInfo);
                drawNormalEnter(this, mGDInfo);
                // 下一路口名称
                CldGuideDrawer.drawNextCrossRoadName(0, this, mGDInfo, true);
                CldGuideDrawer.drawNexCrossDistance(0, this, mGDInfo);
            }
            // 剩余时间和距离
            CldGuideDrawer.drawRemainDistanceAndTime(this, mGDInfo);
        }
        CldGuideDrawer.drawNormalMuitImg(this);
        // 显示当前位置或者城市
        drawCityName(this);
		// Re-evaluated on every update, so orientation changes follow the current rotation-lock
		// setting.
		CldModeUtils.enableChangeOration(this, !CldModeUtils.isRotationLocked());
        return super.onUpdate();
    }

    // 显示当前位置或者城市
    private void drawCityName(HFModeWidget container) {
        if (container == null) {
            return;
        }
        boolean isUpdateAllUI = CldGuide.isDisplayJvPic();
        if (isUpdateAllUI) {
            return;
        }
        HFLabelWidget lblCity = (HFLabelWidget) container.findWidgetById(WIDGRT_LBL_CITY);
        HFImageWidget imgCity = (HFImageWidget) container.findWidgetById(WIDGRT_IMG_CITY);
        if (lblCity == null || imgCity == null) {
            return;
        }
        String currentCity = CldUiGuideUtil.getmCurrentCity();
        String startCity = CldUiGuideUtil.getmStartCity();
        // 删除城市名称最后的“市”
        if (startCity != null && startCity.endsWith("市")) {
            startCity = startCity.substring(0, startCity.length() - 1);
        }
        boolean isShowCurrentCity = true;
        if (CldRouteUtil.isEmpty(currentCity) || CldRouteUtil.isEmpty(startCity) || currentCity.equals(startCity)
                || CldGuide.isDisplayJvPic()) {
            isShowCurrentCity = false;
        }

        if (isShowCurrentCity) {
            lblCity.setText(currentCity);
            lblCity.setVisibility(View.VISIBLE);
            imgCity.setVisibility(View.VISIBLE);
        } else {
            lblCity.setVisibility(View.GONE);
            imgCity.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Handler message codes: 1 hides the bottom bar, 5 is a blink tick and 6 tears down the route.
     */
    private final int MSG_A1_GlINT_UPDATE = 5;
    private final int MSG_A4_CANCEL_ROUTE = 6;

    /**
     * A Handler built without a Looper is bound to the thread that creates this instance, and
     * every case below runs on that thread.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            // Each tick redraws and then schedules the next one glintTimeGap later. Removing first
            // leaves exactly one pending tick, and the loop runs until stopPlayGlintFrame removes
            // it.
            case MSG_A1_GlINT_UPDATE: // 主要是图标的闪烁
                onUpdate();
                mHandle.removeMessages(MSG_A1_GlINT_UPDATE);
                mHandle.sendEmptyMessageDelayed(MSG_A1_GlINT_UPDATE, glintTimeGap);
                break;
            case 1:// 隐藏底部栏

                if (layBottom.getVisible()) {
                    layBottom.setVisible(false);
                }
                break;
            // Zoom is saved before cancelWholeRoute and restored after, so the map keeps its
            // scale. It then forces day render mode, recentres on the current position, restores
            // backMapAngleView and returns to "A" in portrait or "A0" in landscape.
            case MSG_A4_CANCEL_ROUTE:
                int backZoom = CldMapApi.getZoomLevel();
                CldMapApi.cancelWholeRoute();
                CldRoute.clearRoute(); // 清除线路数据
                CldNRPoiSearchUtil.clearNearRouteData();
                CldModeUtils.clearNvCache();
                CldMapApi.setZoomLevel(backZoom);
                CldMapSetting.setMapRenderMode(1);
                CldModeUtils.switchMapShowCtrl(false);
                HPDefine.HPWPoint curPos = CldLocator.getLocationPosition();
                CldMapApi.setNMapCenter(curPos);
                CldMapApi.setMapAngleView(CldModeUtils.backMapAngleView);
                String returnModeName = null;
                if (CldModeUtils.isPortraitScreen()) {
                    returnModeName = "A";
                } else {
                    returnModeName = "A0";
                }
                HFModesManager.returnToMode(returnModeName);
                break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Delay in milliseconds between blink ticks.
     */
    private int glintTimeGap = 400;

    @Override
    protected boolean onClose() {
        stopPlayGlintFrame();
        recycle();
        CldLog.i("A4", "onClose");
        return super.onClose();
    }

    /**
     * Every message goes through the switch and then onHanderPrimaryMsg. The early return in case
     * 1030 skips onHanderPrimaryMsg for that message.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            /******************* 策略相关 ********************/
            case 2090:
                CldModeUtils.promptOpenGpsSwitch();
                break;
            case 2022:// 重算路线成功
                CldProgress.cancelProgress();

                // Tests bit 8 of the plan option. An option of 12 gives 12 and 8 = 8 and matches;
                // an option of 4 gives 0 and does not. When it matches, multiple routes exist and
                // none is chosen, route 1 is selected.
                if (8 == (CldRoute.getPlanOption() & 8) &&
                        CldRoute.getNumOfMulRoute() > 0 && !CldRoute.isMulRouteSelected()) { // 多路线未选择时, 选上一条
                    CldRoute.selectMulRoute(1);
                }

                // Zoom and centre are read and written back and the view angle reset to 0. The
                // thread then waits 500 ms before the map moves smoothly from the B-map centre to
                // the N-map centre. The catch exists only for that sleep.
                try {
                    int zoom = CldMapApi.getZoomLevel();
                    HPDefine.HPWPoint bMapPt = CldMapApi.getMapCenter();
                    CldMapApi.setZoomLevel(zoom);
                    CldMapApi.setBMapCenter(bMapPt);
                    CldMapApi.setMapAngleView(0);
                    Thread.sleep(500);
                    CldModeUtils.smoothMoveMap(CldModeBaseA4.this, CldMapApi.getBMapCenter(), CldMapApi.getNMapCenter(),
                            true,
                            new CldModeUtils.ISmoothMoveMapListener() {

                                @Override
                                public void onMoveEnd(HPDefine.HPWPoint mapPt) {

                                }
                            });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                break;
            case 2023:
                // 算路失败
                CldUiRouteUtil.showCalFailToast(CldModeBaseA4.this.getContext(), msg);
                break;
            case 2021:
                // 算路准备开始
                CldUiRouteUtil.showCalStartToast(CldModeBaseA4.this);
                break;
            case 2034:
                CldProgress.showProgress("正在重新规划... ");
                break;
            case 2035:
                CldModeUtils.playWarningVoice();
                CldProgress.cancelProgress();
                break;
            case 2036:
                CldProgress.cancelProgress();
                // The failure toast appears only in E mode, and there msg.obj must hold an Integer
                // for the cast.
                if (CldNvBaseEnv.isEMode()) {
                    Integer errCode = (Integer) msg.obj;
                    Toast.makeText(CldModeBaseA4.this.getContext(),
                            "路径重算失败,错误码:" + errCode,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 2037:
                guider.doDestroy();
                CldRoute.clearRoute();
                break;
            // Skipped during rotation or without a guider. It pulls fresh guidance data and
            // resyncs the located position. When check passes, onUpdate is called directly only
            // while the loop is stopped, because a running loop redraws on its own ticks.
            // Otherwise one redraw is done and the loop stopped. Voice and statistics run in both
            // cases.
            case 1030:

                if (isChangeOrationning || guider == null) {
                    return;
                }
                HPGuidanceAPI.HPGDInfo mGDInfo = guider.requestNewGuideInfomation();
                HPDefine.HPWPoint p = CldLocator.getCurrentPositionEx();
                CldLocator.setLocationPosition(p);
                if (check(mGDInfo)) {
                    // 启动播放
                    if (playGlintstatus == 1) {
                        onUpdate();
                    }
                    startPlayGlintFrame();
                } else {
                    onUpdate();
                    stopPlayGlintFrame();
                }
                mSysEnv.getVoiceAPI().playGD();
                CldNvStatistics.updateNaviData(mGDInfo);
                break;
            default:
                break;
            }
            if (onHanderPrimaryMsg(context, msg)){
                return;
            }
        }
    }

    /**
     * onClickPrimary can consume a click before the mode's own ids are checked.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            if (onClickPrimary(widget)) {
                return;
            }
            int id = widget.getId();
            switch (id) {
            // 返回
            case WIDGRT_BTN_RETURN:
                if (enterOritation != HFModesManager.getOrientation()) {
                    isChangeOration = true;
                }
                HFModesManager.returnMode();
                break;
            // 镜像切换
            case WIDGRT_BTN_REFLECTION:
                // Flipping the static flag alone does not repaint; the three flipped layers are
                // invalidated so drawListener redraws them. The bottom bar is shown either way and
                // its 10 s hide timer restarted.
                isMirror = !isMirror;
                if (isMirror) {
                    layBottom.setVisible(true);
                    mirrorBtn.setText("正像");
                } else {
                    layBottom.setVisible(true);
                    mirrorBtn.setText("镜像");
                }
                layHalfJv.invalidate();
                layInformation.invalidate();
                layNormal.invalidate();
                mHandle.removeMessages(1);
                mHandle.sendEmptyMessageDelayed(1, 10000L);
                break;
            // 点击引导界面
            case WIDGRT_IMG_MAIN_BG:
                // A tap while the JV picture is shown switches it off and refreshes map and
                // screen. Every tap then shows the normal layer and bottom bar and restarts the
                // hide timer.
                if (CldGuide.isDisplayJvPic()) {
                    CldLog.i("jv",
                            "A4--onClick--setDisplayJvPic--false--\u5982\u679c\u70b9\u51fb\u5c4f\u5e55\u7684\u65f6\u5019\u663e\u793a\u534a\u5c4fJV\uff0c\u90a3\u4e48\u9690\u85cf\u6b64JV");
                    CldGuide.setDisplayJvPic(!CldGuide.isDisplayJvPic());
                    CldMapController.getInstatnce().updateMap(true);
                    onUpdate();
                }
                getLayer(WIDGRT_LAY_NORMAL).setVisible(true);
                layBottom.setVisible(true);
                mHandle.removeMessages(1);
                mHandle.sendEmptyMessageDelayed(1, 10000L);
                break;
            // 切换JV显示
            case 11037:
            case 11042:
            case 11052:
                CldLog.i("jv", "A4--onClick--setDisplayJvPic--!CldGuide.isDisplayJvPic()v");
                CldGuide.setDisplayJvPic(!CldGuide.isDisplayJvPic());
                CldMapController.getInstatnce().updateMap(true);
                onUpdate();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Draws nothing during rotation, and draws only for JV data with a nonzero eType. The bitmap
     * is built at the widget's size using the scratch buffer and drawn into those bounds. It is
     * recycled straight after, so each frame gets a fresh one. Returns false only when no bitmap
     * came back.
     */
    private class JVDrawer implements HFBaseWidget.HFOnWidgetDrawInterface {
        @Override
        public boolean onDraw(HFBaseWidget widget, Canvas canvas) {
            if (isChangeOrationning) {
                return false;
            }
            HPGuidanceAPI.HPGDInfo mGDInfo = guider.getNavigationInfomation();
            if (mGDInfo != null && mGDInfo.getJv() != null && mGDInfo.getJv().eType != 0) {
                int jvw = jvWidget.getBound().getWidth();
                int jvh = jvWidget.getBound().getHeight();
                Bitmap jvPic = CldGuide.getJvPicJoinTurn(getDayOrNight(), jvw, jvh, jvScreenBuffer32);
                if (jvPic == null) {
                    return false;
                }
                BitmapDrawable drawable = new BitmapDrawable(jvPic);
                drawable.setBounds(0, 0, jvw, jvh);
                drawable.draw(canvas);
                jvPic.recycle();
            }
            return true;
        }
    }

    /**
     * True only when all of these hold: the JV has at least one pin and the first pin exists with
     * a type other than 1 or 2; its lRemLength is at most 50; GPS is valid with average speed
     * above 5 or emulation is active; and the JV direction is neither 0 nor 7. For example,
     * lRemLength 30, speed 10 and direction 3 pass, while lRemLength 51 fails.
     */
    private boolean check(HPGuidanceAPI.HPGDInfo guideInfo) {
        if (guideInfo == null) {
            return false;
        }
        HPGuidanceAPI.HPGDJV jv = guideInfo.getJv();
        if (jv != null && jv.ucNumber > 0) {
            HPGuidanceAPI.HPGDPinInfo pinInfo = jv.getPinInfo(0);
            short type = pinInfo == null ? 0 : pinInfo.eSPGPType;
            CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();

            if (pinInfo == null || type == 1 || type == 2) {
                return false;
            }
            if (pinInfo.lRemLength > 50) {
                return false;
            }
            if ((CldLocator.isGpsValid() && gpsInfo != null && gpsInfo.dAvgSpeed > 5) ||
                    CldGuide.isInNaviEmuStatus()) {
                if (jv.eDirection == 7) {
                    return false;
                }
                if (jv.eDirection == 0) {// 无方向
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Starts only from state 1, and moving to 2 stops repeated 1030 messages from queueing extra
     * ticks while the loop runs.
     */
    public void startPlayGlintFrame() {
        if (1 == playGlintstatus) {
            playGlintstatus = 2;
            mHandle.sendEmptyMessageDelayed(MSG_A1_GlINT_UPDATE, glintTimeGap);
        }
    }

    /**
     * Removes any pending tick and returns to state 1, so the next startPlayGlintFrame call can
     * run.
     */
    public void stopPlayGlintFrame() {
        mHandle.removeMessages(MSG_A1_GlINT_UPDATE);
        playGlintstatus = 1;

    }

    @Override
    public void onCancel() {
        CldDriveRouteUtil.cancleRoutePlan();
        if (mHandle != null) {
            mHandle.sendEmptyMessage(MSG_A4_CANCEL_ROUTE);
        }
    }

    @Override
    protected String getModeName() {
        return "A4.lay";
    }
}
