/*
 * Shows a details panel for a map spot the user picked: a line or point traffic event, a user
 * report, a fellow user, or a company warning. The panel has two forms: in the mode named "A" it
 * fills four RelativeLayouts registered through the setA*Layout methods, and in other modes it
 * fills HF widgets that initKclanControls creates under numeric IDs. showKclanPanel picks the
 * spot, either directly or through a list dialog, moves the map and a marker to it, and calls
 * showKClanInfor to fill the panel with loading text and a distance. Reverse-geocode, event-detail
 * and user-info lookups then post Messages to one static Handler, which replaces the loading text.
 * Everything is static, so the layouts must be registered and initControls must run (it stores
 * upLayerId) before a panel is shown.
 */
package com.belbetra.cm.ui.navi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.hotspots.CldSpot;
import com.belbetra.cm.ui.navi.util.CldKuEventListDialog.CldKuEventListClickListener;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldModeUtils.ISmoothMoveMapListener;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvTmc.IKtmcEvDetailListener;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.CldKAccountAPI.ICldGetUIListener;
import com.belbetra.ols.module.account.bean.CldUserInfo;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpWarning;
import com.belbetra.ols.module.position.bean.CldKFellow;

import hmi.packages.HPDefine.HPWPoint;

import java.util.List;

/**
 * Stateless apart from its static view references, the stored layer ID and the Handler, so all
 * callers share one panel state and the last registration wins.
 */
public class CldPanelUtil {
    /**
     * Message "what" codes for mHandler. Each lookup is tagged with the code of the label its
     * reply should fill, and handleMessage switches on that code.
     */
    private static final int MSG_ID_GET_POINT_RC_ADDRESS = 101;
    private static final int MSG_ID_GET_LINE_RC_ADDRESS = 102;
    private static final int MSG_ID_GET_KF_ADDRESS = 103;
    private static final int MSG_ID_GET_RP_ADDRESS = 104;
    private static final int MSG_ID_GET_CW_ADDRESS = 105;
    private static final int MSG_ID_GET_RP_KU_NAME = 106;
    private static final int MSG_ID_GET_LINE_RC_SEDESC = 107;
    private static final int MSG_ID_GET_POINT_RC_DETAIL = 108;
    private static final int MSG_ID_GET_LINE_RC_DETAIL = 109;

    /**
     * Stays -1 until initControls stores the caller's layer ID. It is passed as the second
     * argument to every CldModeUtils.showPushUpLay call in the non-A branches.
     */
    private static int upLayerId = -1;
    /**
     * Root layouts for mode "A", set by the setA*Layout methods. showKClanInfor makes one of them
     * VISIBLE and sets the others to GONE, so all four must be registered before a spot is shown
     * in that mode.
     */
    private static RelativeLayout mAReportLayout;
    private static RelativeLayout mARemindLayout;
    private static RelativeLayout mAKYLayout;
    private static RelativeLayout mARoadLayout;
    /**
     * Child views looked up once when their layout is registered. The A-mode branches of
     * showKClanInfor and the Handler write to these directly, with no lookup of their own.
     */
    private static CustomTextView mReportTitle;
    private static CustomTextView mReportdistance;
    private static ImageView mReportimg;
    private static CustomTextView mReportName;
    private static CustomTextView mReportLocation;
    private static CustomTextView mRemindTitle;
    private static CustomTextView mReminddistance;
    private static ImageView mRemindimg;
    private static CustomTextView mRemindName;
    private static CustomTextView mkyTitle;
    private static CustomTextView mkydistance;
    private static ImageView mkyimg;
    private static CustomTextView mkyspeed;
    private static CustomTextView mkyLocation;
    private static CustomTextView mRoadTitle;
    private static CustomTextView mRoadLocation;
    private static CustomTextView mRoaddistance;
    private static ImageView mRoadimg;
    private static CustomTextView mReportTime;
    private static CustomTextView mRoadName;

    /**
     * Stores the report layout and caches its child views. A null argument is ignored, so the
     * previous layout and children stay in place. A missing child ID leaves its field null,
     * because findViewById returns null.
     */
    public static void setAReportLayout(RelativeLayout mAReportLayout) {
        if (mAReportLayout != null) {
            CldPanelUtil.mAReportLayout = mAReportLayout;
            mReportimg = (ImageView) mAReportLayout
                    .findViewById(R.id.image_report_type);
            mReportTitle = (CustomTextView) CldPanelUtil.mAReportLayout
                    .findViewById(R.id.tv_report_type);
            mReportdistance = (CustomTextView) CldPanelUtil.mAReportLayout
                    .findViewById(R.id.tv_report_distance);
            mReportName = (CustomTextView) CldPanelUtil.mAReportLayout
                    .findViewById(R.id.tv_report_name);
            mReportLocation = (CustomTextView) CldPanelUtil.mAReportLayout
                    .findViewById(R.id.tv_report_info);
            mReportTime = (CustomTextView) CldPanelUtil.mAReportLayout
                    .findViewById(R.id.tv_report_time);
        }
    }

    /**
     * Same pattern for the company-warning layout: it keeps the layout and caches the icon, type,
     * distance and name views, and ignores a null argument.
     */
    public static void setAReMindLayout(RelativeLayout mARemindLayout) {
        if (mARemindLayout != null) {
            CldPanelUtil.mARemindLayout = mARemindLayout;
            mRemindimg = (ImageView) mARemindLayout
                    .findViewById(R.id.image_remind_type);
            mRemindTitle = (CustomTextView) CldPanelUtil.mARemindLayout
                    .findViewById(R.id.tv_remind_type);
            mReminddistance = (CustomTextView) CldPanelUtil.mARemindLayout
                    .findViewById(R.id.tv_remind_distance);
            mRemindName = (CustomTextView) CldPanelUtil.mARemindLayout
                    .findViewById(R.id.tv_remind_name);
        }
    }

    /**
     * Same pattern for the road-event layout, which both line and point events use. The name view
     * later shows the geocoded address, and the info view shows the event detail text.
     */
    public static void setARoadLayout(RelativeLayout mARoadLayout) {
        if (mARoadLayout != null) {
            CldPanelUtil.mARoadLayout = mARoadLayout;
            mRoadimg = (ImageView) mARoadLayout
                    .findViewById(R.id.image_road_type);
            mRoadTitle = (CustomTextView) CldPanelUtil.mARoadLayout
                    .findViewById(R.id.tv_road_type);
            mRoaddistance = (CustomTextView) CldPanelUtil.mARoadLayout
                    .findViewById(R.id.tv_road_distance);
            mRoadName = (CustomTextView) CldPanelUtil.mARoadLayout
                    .findViewById(R.id.tv_road_name);
            mRoadLocation = (CustomTextView) CldPanelUtil.mARoadLayout
                    .findViewById(R.id.tv_road_info);
        }
    }

    /**
     * Same pattern for the fellow-user layout. The view with ID tv_ky_name is stored as mkyspeed,
     * and showKClanInfor writes the speed text into it.
     */
    public static void setAKYLayout(RelativeLayout mAKYLayout) {
        if (mAKYLayout != null) {
            CldPanelUtil.mAKYLayout = mAKYLayout;
            mkyimg = (ImageView) mAKYLayout.findViewById(R.id.image_ky_type);
            mkyTitle = (CustomTextView) CldPanelUtil.mAKYLayout
                    .findViewById(R.id.tv_ky_type);
            mkydistance = (CustomTextView) CldPanelUtil.mAKYLayout
                    .findViewById(R.id.tv_ky_distance);
            mkyspeed = (CustomTextView) CldPanelUtil.mAKYLayout
                    .findViewById(R.id.tv_ky_name);
            mkyLocation = (CustomTextView) CldPanelUtil.mAKYLayout
                    .findViewById(R.id.tv_ky_info);
        }
    }

    /**
     * Creates the panel widgets, hides them, then records layerId for later push-up calls. A null
     * mode makes this a no-op, and upLayerId then keeps its earlier value. The boolean returned by
     * initKclanControls is ignored.
     */
    public static void initControls(HFModeWidget currentMode, int layerId) {
        if (currentMode != null) {
            initKclanControls(currentMode);
            hideKclanLay(currentMode);
            upLayerId = layerId;
        }
    }

    /**
     * Entry point for showing a panel. A null or empty list does nothing. A single spot is shown
     * at once. Several spots open a dialog, and only the item the user clicks is shown.
     */
    public static void showKclanPanel(final List<CldSpot> hotSpots,
            final Context mContext, final boolean isSmoothMoveMap,
            final CldPanelShowListener listener) {
        if (hotSpots != null && hotSpots.size() > 0) {
            CldMapApi.setMapCursorMode(1);
            if (hotSpots.size() == 1) {
                showKClanInfor(hotSpots.get(0), mContext, listener);

                // With smooth moving, the map animates from its current center to the spot, and
                // the marker is placed at the point reported when the animation ends. This point
                // is not necessarily the exact spot point.
                if (isSmoothMoveMap) {
                    CldModeUtils.smoothMoveMap(HFModesManager.getCurrentMode(), CldMapApi.getBMapCenter(), getSpotPoint(hotSpots.get(0)), true, new ISmoothMoveMapListener() {

                        @Override
                        public void onMoveEnd(HPWPoint point) {
                            CldWaterManager.setWaterPos(point, null);
                            CldWaterManager.setVisible(true);
                        }
                    });
                } else {
                    // Without animation, the marker is placed and the map is centered on the spot
                    // in the same call. If getSpotPoint returns null for an unsupported spot type,
                    // null is passed on to both calls.
                    CldWaterManager.setWaterPos(getSpotPoint(hotSpots.get(0)), null);
                    CldWaterManager.setVisible(true);
                    CldMapApi.setBMapCenter(getSpotPoint(hotSpots.get(0)));
                }
            } else {
                // The dialog gets the full spot list, and its click callback indexes back into the
                // same list. The list is captured as final, so it must not be changed while the
                // dialog is open.
                CldKuEventListDialog.createKuEventListDialog(mContext,
                        null, hotSpots,
                        new CldKuEventListClickListener() {

                            @Override
                            public void onDialogItemClick(int positon) {
                                // The same show, move and marker sequence as the single-spot path,
                                // applied to the spot at the clicked position.
                                showKClanInfor(hotSpots.get(positon), mContext, listener);
                                if (isSmoothMoveMap) {
                                    CldModeUtils.smoothMoveMap(HFModesManager.getCurrentMode(), CldMapApi.getBMapCenter(),
                                            getSpotPoint(hotSpots.get(positon)), true, new ISmoothMoveMapListener() {

                                                @Override
                                                public void onMoveEnd(HPWPoint point) {
                                                    CldWaterManager.setWaterPos(point, null);
                                                    CldWaterManager.setVisible(true);
                                                }
                                            });
                                } else {
                                    CldWaterManager.setWaterPos(getSpotPoint(hotSpots.get(positon)), null);
                                    CldWaterManager.setVisible(true);
                                    CldMapApi.setBMapCenter(getSpotPoint(hotSpots.get(positon)));
                                }
                            }
                        });
            }

        }
    }

    /**
     * Converts a spot into a map point by reading coordinates from its data object. The data class
     * depends on the spot type. It returns null for a null spot, for null data, or for any type
     * the switch does not list.
     */
    public static HPWPoint getSpotPoint(CldSpot spot) {
        if (spot != null && spot.getData() != null) {
            HPWPoint changedPoint = new HPWPoint();
            switch (spot.getType()) {
            case NORVITIA:
                MapMarker marketSpot = (MapMarker) spot.getData();
                if (marketSpot == null) {
                    return null;
                }
                changedPoint.x = marketSpot.getPosition().x;
                changedPoint.y = marketSpot.getPosition().y;
                return changedPoint;
            // All three event types carry CldEventInfo, and their start point is used, so a line
            // event is located at its start rather than its middle.
            case LINERC:
            case POINTRC:
            case REPORT:
                CldEventInfo event = (CldEventInfo) spot.getData();
                if (event == null) {
                    return null;
                }
                changedPoint.x = event.Start.getX();
                changedPoint.y = event.Start.getY();
                return changedPoint;
            case KFELLOW:
                CldKFellow fellow = (CldKFellow) spot.getData();
                if (fellow == null) {
                    return null;
                }
                changedPoint.x = fellow.getX();
                changedPoint.y = fellow.getY();
                return changedPoint;
            case CORPWARNING:
                CldDeliCorpWarning deliverInfor = (CldDeliCorpWarning) spot
                        .getData();
                if (deliverInfor == null) {
                    return null;
                }
                changedPoint.x = deliverInfor.x;
                changedPoint.y = deliverInfor.y;
                return changedPoint;
            }
        }
        // Reached for null input and for spot types without a case. Callers such as showKclanPanel
        // pass this null on unchecked.
        return null;
    }

    /**
     * Creates the widget tree for the non-A panels: four layers, each with its labels and icon. It
     * returns false and creates nothing unless CldKclanUtil.isKClanClickableMode() is true.
     * Callers that then write to widget IDs rely on CldModeUtils to handle widgets that do not
     * exist.
     */
    private static boolean initKclanControls(HFModeWidget currentMode) {
        if (!CldKclanUtil.isKClanClickableMode()) {
            return false;
        }
        // kf 3004
        CldModeUtils.initLayer(3004, currentMode,
                "layKFriends");
        // An empty click listener still makes the layer clickable, as View.setOnClickListener does
        // on Android. Taps on the panel are therefore consumed by the layer and do not reach the
        // views under it.
        CldModeUtils.findLayerById(currentMode,
                3004).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
        // Each layer starts hidden. It is later revealed through showPushUpLay, which receives the
        // layer ID as its last argument.
        CldModeUtils.setLayerVisible(currentMode,
                3004, false);
        // init widget for kf
        CldModeUtils.initControl(
                10016, currentMode, "imgKF",
                null);
        CldModeUtils.initControl(
                10017, currentMode, "lblName",
                null);
        CldModeUtils.initControl(
                10018, currentMode, "lblDistanse",
                null);
        CldModeUtils.initControl(
                10019, currentMode, "lblSpeedDisplay",
                null);
        CldModeUtils.initControl(
                10020, currentMode, "lblPlace",
                null);

        // traffic 3005
        CldModeUtils.initLayer(3005, currentMode,
                "layTraffic");
        CldModeUtils.findLayerById(currentMode,
                3005).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
        CldModeUtils.setLayerVisible(currentMode,
                3005, false);
        // init wiget for event
        CldModeUtils.initControl(
                10021, currentMode, "imgIcon",
                null);
        // Kept as a variable, because the event title label needs extra text settings after
        // creation.
        HFLabelWidget lblTrafficName = (HFLabelWidget) CldModeUtils
                .initControl(10022, currentMode,
                        "lblTrafficName", null);
        // A title limited to two lines, with an ellipsis at the end, keeps a long event
        // description plus the source suffix from growing the layer.
        if (lblTrafficName != null) {
            ((TextView) lblTrafficName.getObject()).setLines(2);
            ((TextView) lblTrafficName.getObject())
                    .setEllipsize(TextUtils.TruncateAt.END);
        }

        CldModeUtils.initControl(10024, currentMode, "lblRoad", null);
        CldModeUtils.initControl(
                10023, currentMode, "lblDirection",
                null);
        CldModeUtils.initControl(10025, currentMode, "lblDistanceLine",
                null);

        // report 3006
        CldModeUtils.initLayer(3006, currentMode,
                "laySource");
        CldModeUtils.findLayerById(currentMode,
                3006).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
        CldModeUtils.setLayerVisible(currentMode,
                3006, false);
        CldModeUtils.initControl(10026, currentMode,
                "imgSourceIcon", null);
        CldModeUtils.initControl(10027, currentMode,
                "lblSource", null);
        CldModeUtils.initControl(
                10028, currentMode, "lblDisSource",
                null);
        CldModeUtils.initControl(
                10029, currentMode, "lblAddress",
                null);
        CldModeUtils.initControl(
                10030, currentMode, "lblAddress1",
                null);
        CldModeUtils.initControl(
                10031, currentMode, "lblMinutes1",
                null);
        // The remind layer (3007) exists only when the project type is 2. hideKclanLay and the
        // company-warning code check the same condition before they touch it.
        if (CldNvBaseEnv.getProjectType() == 2) {
            // remind 3007
            CldModeUtils.initLayer(3007,
                    currentMode, "layRemind");
            CldModeUtils.findLayerById(currentMode,
                    3007).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
            CldModeUtils.setLayerVisible(currentMode,
                    3007, false);
            CldModeUtils.initControl(10032,
                    currentMode, "imgRemind1", null);
            CldModeUtils.initControl(10033,
                    currentMode, "lblRemind1", null);
            CldModeUtils.initControl(10034,
                    currentMode, "lblDistance5", null);
            CldModeUtils.initControl(10035,
                    currentMode, "lblLogistics", null);
        }
        // True means the widgets were created. It does not report whether each initLayer or
        // initControl call succeeded.
        return true;
    }

    /**
     * Hides all panel layers, but only on a portrait screen and when the current mode is not "A".
     * In any other state the call changes nothing. currentMode must not be null, because its name
     * is read.
     */
    public static void hideKclanLay(HFModeWidget currentMode) {
        // Mode "A" uses the RelativeLayouts, not these widget layers, so in that mode there are no
        // layers for this method to hide.
        if (CldModeUtils.isPortraitScreen()
                && !currentMode.getName().equals("A")) {
            CldModeUtils.setLayerVisible(currentMode,
                    3004, false);
            CldModeUtils.setLayerVisible(currentMode,
                    3005, false);
            CldModeUtils.setLayerVisible(currentMode,
                    3006, false);
            if (CldNvBaseEnv.getProjectType() == 2) {
                CldModeUtils.setLayerVisible(currentMode,
                        3007, false);
            }
        }
    }

    /**
     * Fills the panel for one spot in a fixed order: synchronous text, icon and distance first,
     * loading placeholders for remote data, then the lookups whose replies reach mHandler. Which
     * fields exist, and where they go, depends on the spot type and on whether the current mode is
     * "A". A null spot returns at once, and context must not be null.
     */
    private static void showKClanInfor(CldSpot spot, final Context context,
            CldPanelShowListener listener) {
        if (spot == null) {
            return;
        }
        // The map center is read once, and every distance in this method is measured from this
        // point to the spot.
        HPWPoint center = new HPWPoint();
        CldNvBaseEnv.getHpSysEnv().getMapView().getCenter(0, center);
        // Placeholder text for every field that an asynchronous lookup fills later. If the lookup
        // fails, the placeholder stays, because no message is sent.
        String loadingData = context.getResources()
                .getString(R.string.loading_data_from_web);
        float distance;
        switch (spot.getType()) {
        case LINERC:
            // 线上事件
            CldEventInfo lineEventInfo = (CldEventInfo) spot.getData();

            if (lineEventInfo != null) {
                HPWPoint startPoint = new HPWPoint();
                startPoint.x = lineEventInfo.Start.getX();
                startPoint.y = lineEventInfo.Start.getY();
                // Starts a reverse geocode of the event start. The first POI name returned goes,
                // under code MSG_ID_GET_LINE_RC_ADDRESS, to the road name label (mRoadName or
                // 10024).
                getPointAddress(startPoint.x, startPoint.y,
                        MSG_ID_GET_LINE_RC_ADDRESS, null);
                // 查询事件详情，取得EventDesc
                CldKNvTmc.getInstance().getEventDetail(lineEventInfo.ID,
                        new IKtmcEvDetailListener() {
                            @Override
                            public void onGetResult(int result,
                                    CldEventDetail eventDetail) {
                                if (result == 0
                                        && eventDetail != null) {
                                    // The detail callback may run on another thread, so it only
                                    // hands the detail to mHandler, and the labels are changed in
                                    // handleMessage.
                                    Message msg = mHandler.obtainMessage();
                                    msg.obj = eventDetail;
                                    msg.what = MSG_ID_GET_LINE_RC_DETAIL;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        });
                HPWPoint endPoint = new HPWPoint();
                CldNvBaseEnv.getHpSysEnv().getMapView()
                        .getCenter(0, endPoint);
                // Straight distance in meters from the event start to the map center, truncated to
                // int for getStrByMeterDis. For example, 1234.7 meters becomes 1234.
                distance = (float) CldNvBaseEnv
                        .getHpSysEnv()
                        .getMathAPI()
                        .getLengthByMeter((int) startPoint.x,
                                (int) startPoint.y, (int) center.x,
                                (int) center.y);

                // FOR A
                if (HFModesManager.getCurrentMode().getName().equals("A")) {
                    // Am
                    mRoadTitle.setText(loadingData);
                    mRoadLocation.setText(loadingData);
                    mRoadName.setText(loadingData);
                    mRoaddistance
                            .setText(CldSearchUtils.getStrByMeterDis(
                                    (int) distance, false));

                    // For a line event, mode "A" shows only the road layout and hides the fellow,
                    // report and remind layouts.
                    mAKYLayout.setVisibility(View.GONE);
                    mARoadLayout.setVisibility(View.VISIBLE);
                    mAReportLayout.setVisibility(View.GONE);
                    mARemindLayout.setVisibility(View.GONE);
                } else {
                    // Fm
                    CldModeUtils.setLabWidgetText2(
                            HFModesManager.getCurrentMode(), 10022, loadingData);
                    // The non-A branch writes the same values to widget IDs: 10022 is the title,
                    // 10024 the road, 10023 the direction or detail line, and 10025 the distance.
                    // The title goes through setLabWidgetText2, and the other labels through
                    // setLabWidgetText.
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10024, loadingData);
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10023, loadingData);
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10025, CldSearchUtils
                                    .getStrByMeterDis((int) distance, false));
                }

                // 显示图片和描述
                String sed = CldKclanUtil.getRcDescribe(lineEventInfo);
                // 渲染源颜色
                if (lineEventInfo.Source == 10) {
                    // Source 10 gets a fixed suffix: a space, a bar, a space and a four-character
                    // label, 7 characters in all. For a description "AB", the string is 9
                    // characters long, and the span runs from index 2 to index 9.
                    String describe = sed + " | 深圳交警";
                    int sourceColorStart = describe.length();
                    SpannableStringBuilder style = new SpannableStringBuilder(
                            describe);
                    // Grays only the 7-character suffix, so the description keeps the label's
                    // normal color. SPAN_EXCLUSIVE_EXCLUSIVE stops the gray from spreading to text
                    // inserted at either edge.
                    style.setSpan(new ForegroundColorSpan(Color
                            .parseColor("#a0a0a0")), sourceColorStart - 7,
                            sourceColorStart,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 渲染完成
                    // FOR A
                    if (HFModesManager.getCurrentMode().getName().equals("A")) {
                        // Am
                        mRoadTitle.setText(style);
                    } else {
                        // Fm
                        CldModeUtils.setLabWidgetText2(
                                HFModesManager.getCurrentMode(), 10022, style);
                    }
                } else {
                    // FOR A
                    if (HFModesManager.getCurrentMode().getName().equals("A")) {
                        // Am
                        mRoadTitle.setText(sed);
                    } else {
                        // Fm
                        CldModeUtils.setLabWidgetText2(
                                HFModesManager.getCurrentMode(), 10022, sed);
                    }
                }
                // Called once the synchronous content is in place. The address and detail replies
                // arrive later and are not reported through this listener.
                if (listener != null) {
                    listener.onShowLayerResult();
                }
                // Mode "A" sets the event icon as the background of mRoadimg. Other modes resize
                // widget 10021 and draw into it.
                if (HFModesManager.getCurrentMode().getName().equals("A")) {
                    // Am
                    Drawable drawable = CldKclanUtil.getRcEventIcon(
                            lineEventInfo,
                            2, false);
                    mRoadimg.setBackgroundDrawable(drawable);
                } else {
                    // Fm
                    HFImageWidget imageWidget = (HFImageWidget) CldModeUtils
                            .findWidgetById(HFModesManager.getCurrentMode(),
                                    10021);
                    // The same widget is found twice: through CldModeUtils for the drawable call,
                    // and directly on the mode for the resize. Only the direct lookup is checked
                    // for null.
                    HFImageWidget image = (HFImageWidget) HFModesManager
                            .getCurrentMode().findWidgetById(10021);
                    if (image != null) {
                        HFWidgetBound bound = image.getBound();
                        int height = bound.getHeight();
                        int width = bound.getWidth();
                        // The icon is forced into a square of 40 scaled units, using the shared
                        // base scale, whatever size the layout gave it.
                        bound.setHeight((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));
                        bound.setWidth((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));

                        // Shifts the smaller square by half the size change, so it stays centered
                        // in the old bound. For example, with an old height of 60, a new height of
                        // 40 and a top of 100, the new top is 100 + (60 - 40) / 2 = 110. A bound
                        // smaller than the square moves up instead.
                        bound.setTop(bound.getTop() + (height - bound.getHeight()) / 2);
                        bound.setLeft(bound.getLeft() + (width - bound.getWidth()) / 2);
                        image.setBound(bound);
                    }
                    CldModeUtils.setWidgetDrawable(
                            imageWidget,
                            CldKclanUtil
                                    .getRcEventIcon(
                                            lineEventInfo,
                                            2,
                                            false));
                    // Shows the push-up layer only if it is not already shown. Showing a second
                    // spot while the panel is open only updates the contents of layer 3005.
                    if (!CldModeUtils.isShowPushUpLay()) {
                        CldModeUtils.showPushUpLay(
                                (HFModeFragment) HFModesManager
                                        .getCurrentMode(), upLayerId, 0, 3005);
                    }
                }

            }
            break;
        case POINTRC:
            // 点事件
            CldEventInfo pointEventInfo = (CldEventInfo) spot.getData();
            // A point event sets its title and icon before its distance and address. Apart from
            // that, it uses the same road layout and widgets as a line event.
            if (pointEventInfo != null) {
                // 显示图片和描述
                String sed = CldKclanUtil.getRcDescribe(pointEventInfo);
                // 渲染源颜色
                if (pointEventInfo.Source == 10) {
                    String describe = sed + " | 深圳交警";
                    int sourceColorStart = describe.length();
                    SpannableStringBuilder style = new SpannableStringBuilder(
                            describe);
                    style.setSpan(new ForegroundColorSpan(Color
                            .parseColor("#a0a0a0")), sourceColorStart - 7,
                            sourceColorStart,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 渲染完成
                    // FOR A
                    if (HFModesManager.getCurrentMode().getName().equals("A")) {
                        // Am
                        mRoadTitle.setText(style);
                    } else {
                        // Fm
                        CldModeUtils.setLabWidgetText2(
                                HFModesManager.getCurrentMode(), 10022, style);
                    }
                } else {
                    // FOR A
                    if (HFModesManager.getCurrentMode().getName().equals("A")) {
                        // Am
                        mRoadTitle.setText(sed);
                    } else {
                        // Fm
                        CldModeUtils.setLabWidgetText2(
                                HFModesManager.getCurrentMode(), 10022, sed);
                    }
                }
                // In mode "A", the icon and both placeholder lines go into the road layout before
                // the distance is known.
                if (HFModesManager.getCurrentMode().getName().equals("A")) {
                    // 显示图片和描述
                    Drawable drawable = CldKclanUtil
                            .getRcEventIcon(
                                    pointEventInfo,
                                    2,
                                    false);
                    mRoadimg.setBackgroundDrawable(drawable);

                    mRoadName.setText(loadingData);
                    mRoadLocation.setText(loadingData);
                } else {
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10024, loadingData);
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10023, loadingData);

                    CldModeUtils
                            .setWidgetDrawable(
                                    (HFImageWidget) CldModeUtils.findWidgetById(
                                            HFModesManager.getCurrentMode(),
                                            10021),
                                    CldKclanUtil
                                            .getRcEventIcon(
                                                    pointEventInfo,
                                                    2,
                                                    false));
                    // Same 40-unit centered resize as for line events, applied to widget 10021
                    // after its drawable is set.
                    HFImageWidget image = (HFImageWidget) HFModesManager
                            .getCurrentMode().findWidgetById(10021);
                    if (image != null) {
                        HFWidgetBound bound = image.getBound();
                        int height = bound.getHeight();
                        int width = bound.getWidth();
                        bound.setHeight((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));
                        bound.setWidth((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));

                        bound.setTop(bound.getTop() + (height - bound.getHeight()) / 2);
                        bound.setLeft(bound.getLeft() + (width - bound.getWidth()) / 2);
                        image.setBound(bound);
                    }
                }
                // The reply comes back under MSG_ID_GET_POINT_RC_ADDRESS. The Handler treats this
                // code the same way as the line-event address code.
                HPWPoint startPoint = new HPWPoint();
                startPoint.x = pointEventInfo.Start.getX();
                startPoint.y = pointEventInfo.Start.getY();
                getPointAddress(startPoint.x, startPoint.y,
                        MSG_ID_GET_POINT_RC_ADDRESS, null);
                // 查询事件详情，取得EventDesc
                CldKNvTmc.getInstance().getEventDetail(pointEventInfo.ID,
                        new IKtmcEvDetailListener() {
                            @Override
                            public void onGetResult(int result,
                                    CldEventDetail eventDetail) {
                                if (result == 0
                                        && eventDetail != null) {
                                    Message msg = mHandler.obtainMessage();
                                    msg.obj = eventDetail;
                                    msg.what = MSG_ID_GET_POINT_RC_DETAIL;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        });

                HPWPoint endPoint = new HPWPoint();
                CldNvBaseEnv.getHpSysEnv().getMapView()
                        .getCenter(0, endPoint);
                // The float distance is cast to int before formatting, so fractional meters are
                // dropped, as for line events.
                int distance1 = (int) (float) CldNvBaseEnv.getHpSysEnv().getMathAPI()
                        .getLengthByMeter((int) startPoint.x,
                                (int) startPoint.y, (int) center.x,
                                (int) center.y);

                if (HFModesManager.getCurrentMode().getName().equals("A")) {
                    mRoaddistance.setText(CldSearchUtils.getStrByMeterDis(
                            distance1, false));
                } else {
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10025, CldSearchUtils
                                    .getStrByMeterDis(distance1, false));
                }
                if (listener != null) {
                    listener.onShowLayerResult();
                }
                // The road layout becomes visible only after all its text is set, and the other
                // three layouts are hidden.
                if (HFModesManager.getCurrentMode().getName().equals("A")) {
                    mAKYLayout.setVisibility(View.GONE);
                    mARoadLayout.setVisibility(View.VISIBLE);
                    mAReportLayout.setVisibility(View.GONE);
                    mARemindLayout.setVisibility(View.GONE);
                } else {
                    if (!CldModeUtils.isShowPushUpLay()) {
                        CldModeUtils.showPushUpLay(
                                (HFModeFragment) HFModesManager
                                        .getCurrentMode(), upLayerId, 0, 3005);
                    }
                }
            }
            break;
        case REPORT:
            // 用户上报事件
            CldEventInfo reportEventInfo = (CldEventInfo) spot.getData();

            // A user report. Its title is the event description, its name line is the geocoded
            // address, and its info line is the report time, which the user's alias extends later.
            if (reportEventInfo != null) {
                HPWPoint startPoint1 = new HPWPoint();
                startPoint1.x = reportEventInfo.Start.getX();
                startPoint1.y = reportEventInfo.Start.getY();
                CldLog.d("rc", startPoint1.x + "," + startPoint1.y);
                getPointAddress(startPoint1.x, startPoint1.y,
                        MSG_ID_GET_RP_ADDRESS, null);
                HPWPoint endPoint = new HPWPoint();
                CldNvBaseEnv.getHpSysEnv().getMapView()
                        .getCenter(0, endPoint);
                int distance1 = (int) (float) CldNvBaseEnv.getHpSysEnv().getMathAPI()
                        .getLengthByMeter((int) startPoint1.x,
                                (int) startPoint1.y, (int) center.x,
                                (int) center.y);

                // The formatted time is captured here, so the alias reply can be built from it
                // without reading the label back.
                String repTime = CldModeUtils
                        .getReportTime(reportEventInfo.StartTime);
                // FOR A
                if (HFModesManager.getCurrentMode().getName().equals("A")) {
                    // Am
                    mReportTitle
                            .setText(CldKclanUtil.getRcDescribe(reportEventInfo));
                    mReportName.setText(loadingData);
                    mReportdistance.setText(CldSearchUtils.getStrByMeterDis(
                            distance1, false));
                    mReportLocation.setText(repTime);
                    // 更新事件icon
                    Drawable drawable = CldKclanUtil
                            .getRcEventIcon(
                                    reportEventInfo,
                                    2,
                                    false);
                    mReportimg.setBackgroundDrawable(drawable);

                    mARemindLayout.setVisibility(View.GONE);
                    mAKYLayout.setVisibility(View.GONE);
                    mARoadLayout.setVisibility(View.GONE);
                    // Only the report layout stays visible in mode "A".
                    mAReportLayout.setVisibility(View.VISIBLE);
                } else {
                    // Fm
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10029, loadingData);
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10028, CldSearchUtils
                                    .getStrByMeterDis(distance1, false));
                    // Widget 10027 holds the title, 10028 the distance, 10029 the address and
                    // 10030 the time line.
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10027,
                            CldKclanUtil.getRcDescribe(reportEventInfo));

                    HFImageWidget widget = (HFImageWidget) CldModeUtils
                            .findWidgetById(HFModesManager.getCurrentMode(),
                                    10026);
                    HFImageWidget image = (HFImageWidget) HFModesManager
                            .getCurrentMode().findWidgetById(10026);
                    if (image != null) {
                        HFWidgetBound bound = image.getBound();
                        int height = bound.getHeight();
                        int width = bound.getWidth();
                        bound.setHeight((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));
                        bound.setWidth((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));

                        bound.setTop(bound.getTop() + (height - bound.getHeight()) / 2);
                        bound.setLeft(bound.getLeft() + (width - bound.getWidth()) / 2);
                        image.setBound(bound);
                    }
                    CldModeUtils
                            .setWidgetDrawable(
                                    widget,
                                    CldKclanUtil
                                            .getRcEventIcon(
                                                    reportEventInfo,
                                                    2,
                                                    false));

                    // 更新事件时间
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10030, repTime);
                }
                // 查询用户别名
                if (reportEventInfo.KUID > 0) {
                    // Only positive KUID values trigger a lookup. The alias then replaces the time
                    // line; with any other KUID the line keeps just the time.
                    CldKAccountAPI.getInstance().getUserInfoByKuid(
                            reportEventInfo.KUID,
                            new ICldGetUIListener() {

                                @Override
                                public void onGetUserInfo(int error,
                                        CldUserInfo ui) {
                                    if (error == 0 && ui != null) {
                                        String userAlias = ui.getUserAlias();
                                        Message msg = mHandler.obtainMessage();
                                        // For example, a time "T" and an alias "U" produce "T  U",
                                        // with two spaces. This string replaces the time label
                                        // under MSG_ID_GET_RP_KU_NAME.
                                        msg.obj = repTime + "  " + userAlias;
                                        msg.what = MSG_ID_GET_RP_KU_NAME;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            });
                } else {
                    // A non-positive KUID is only logged, and no message is sent for it.
                    CldLog.d("kclan",
                            reportEventInfo.KUID + "");
                }
                if (listener != null) {
                    listener.onShowLayerResult();
                }
                // Mode "A" has already set the layout visibility above, so only non-A modes need
                // the push-up layer (3006).
                if (!HFModesManager.getCurrentMode().getName().equals("A")) {
                    if (!CldModeUtils.isShowPushUpLay()) {
                        CldModeUtils.showPushUpLay(
                                (HFModeFragment) HFModesManager
                                        .getCurrentMode(), upLayerId, 0, 3006);
                    }
                }
            }
            break;
        case KFELLOW:
            // KU
            CldKFellow fellow = (CldKFellow) spot.getData();

            // A fellow user has integer coordinates, so they go to the distance call without the
            // casts the event branches need.
            if (fellow != null) {
                distance = (float) CldNvBaseEnv
                        .getHpSysEnv()
                        .getMathAPI()
                        .getLengthByMeter(fellow.getX(), fellow.getY(), (int) center.x, (int) center.y);
                // FOR A
                if (HFModesManager.getCurrentMode().getName().equals("A")) {
                    // In mode "A", nothing is filled and the listener is not called unless the
                    // fellow layout has been registered.
                    if (mAKYLayout != null) {
                        // 填充A模控件
                        mkyTitle.setText(fellow.getKuName());
                        mkyLocation.setText(loadingData);
                        mkydistance.setText(CldSearchUtils.getStrByMeterDis(
                                (int) distance, false));
                        // The speed is inserted as given after a fixed label, with "km/h"
                        // appended. For a speed of 60, the label gets "60km/h".
                        mkyspeed.setText("速度：" + fellow.getSpeed() + "km/h");
                        Drawable drawable = HFModesManager
                                .getDrawable(CldKclanUtil
                                        .getKFellowIcon(fellow));
                        if (drawable != null) {
                            // The icon resource is cast to BitmapDrawable, so only bitmap
                            // drawables can be used here. A null drawable leaves the previous
                            // image in place.
                            Bitmap btp = ((BitmapDrawable) drawable)
                                    .getBitmap();
                            mkyimg.setImageBitmap(btp);
                        }
                        mARoadLayout.setVisibility(View.GONE);
                        mAReportLayout.setVisibility(View.GONE);
                        mARemindLayout.setVisibility(View.GONE);
                        mAKYLayout.setVisibility(View.VISIBLE);
                        // Here the listener fires only inside the registered-layout check, unlike
                        // the event branches, which always call it when their data is present.
                        if (listener != null) {
                            listener.onShowLayerResult();
                        }
                    }
                } else {
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10017,
                            fellow.getKuName());

                    HFImageWidget imageWidget = (HFImageWidget) HFModesManager
                            .getCurrentMode().findWidgetById(10016);

                    // Here the drawable is set by widget ID, and the bound of the same widget is
                    // then resized with the 40-unit centered rule.
                    CldModeUtils.setWidgetDrawableById(
                            HFModesManager.getCurrentMode(), 10016,
                            CldKclanUtil.getKFellowIcon(fellow));
                    if (imageWidget != null) {
                        HFWidgetBound bound = imageWidget.getBound();
                        int height = bound.getHeight();
                        int width = bound.getWidth();
                        bound.setHeight((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));
                        bound.setWidth((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));

                        bound.setTop(bound.getTop() + (height - bound.getHeight()) / 2);
                        bound.setLeft(bound.getLeft() + (width - bound.getWidth()) / 2);
                        imageWidget.setBound(bound);
                    }
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10020,
                            loadingData);
                    getPointAddress(fellow.getX(), fellow.getY(),
                            MSG_ID_GET_KF_ADDRESS, null);
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10018,
                            CldSearchUtils.getStrByMeterDis((int) distance,
                                    false));
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10019,
                            "速度：" + fellow.getSpeed() + "km/h");
                    if (listener != null) {
                        listener.onShowLayerResult();
                    }
                    if (!CldModeUtils.isShowPushUpLay()) {
                        CldModeUtils.showPushUpLay(
                                (HFModeFragment) HFModesManager
                                        .getCurrentMode(), upLayerId, 0, 3004);
                    }
                }
                // This request runs in both modes. In mode "A" its reply fills mkyLocation, and in
                // other modes widget 10020, replacing the loading text set above.
                getPointAddress(fellow.getX(), fellow.getY(),
                        MSG_ID_GET_KF_ADDRESS, null);
            }
            break;
        case CORPWARNING:
            // Company warnings are handled only when the project type is 2, matching the creation
            // of the remind layer. Otherwise the method returns without calling the listener.
            if (CldNvBaseEnv.getProjectType() != 2) {
                return;
            }
            CldDeliCorpWarning deliCorpWarning = (CldDeliCorpWarning) spot
                    .getData();
            if (deliCorpWarning != null) {
                HPWPoint startPoint1 = new HPWPoint();
                startPoint1.x = deliCorpWarning.x;
                startPoint1.y = deliCorpWarning.y;
                CldLog.d("rc", startPoint1.x + "," + startPoint1.y);
                // The company name is looked up by corpid and passed to getPointAddress as its
                // extra text. The Handler later puts it in front of the address, as "name |
                // address".
                String licence = CldKDeliveryAPI.getInstance().getCorpNameById(
                        deliCorpWarning.corpid);
                getPointAddress(startPoint1.x, startPoint1.y,
                        MSG_ID_GET_CW_ADDRESS, licence);
                HPWPoint endPoint = new HPWPoint();
                CldNvBaseEnv.getHpSysEnv().getMapView()
                        .getCenter(0, endPoint);
                int distance1 = (int) (float) CldNvBaseEnv.getHpSysEnv().getMathAPI()
                        .getLengthByMeter((int) startPoint1.x,
                                (int) startPoint1.y, (int) center.x,
                                (int) center.y);

                if (HFModesManager.getCurrentMode().getName().equals("A")) {
                    // Am
                    mRemindTitle.setText(deliCorpWarning.voiceContent);
                    mRemindName.setText(loadingData);
                    mReminddistance.setText(CldSearchUtils.getStrByMeterDis(
                            distance1, false));
                    // 显示图片
                    Drawable drawable = CldMapApi
                            .getPicDrawable(74530);
                    mRemindimg.setBackgroundDrawable(drawable);

                    mAKYLayout.setVisibility(View.GONE);
                    mARoadLayout.setVisibility(View.GONE);
                    mAReportLayout.setVisibility(View.GONE);
                    mARemindLayout.setVisibility(View.VISIBLE);
                } else {
                    // Fm
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10035, loadingData);
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10034, CldSearchUtils
                                    .getStrByMeterDis(distance1, false));
                    // 更新事件内容
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(), 10033,
                            deliCorpWarning.voiceContent);

                    HFImageWidget widget = (HFImageWidget) CldModeUtils
                            .findWidgetById(HFModesManager.getCurrentMode(),
                                    10032);
                    HFImageWidget image = (HFImageWidget) HFModesManager
                            .getCurrentMode().findWidgetById(10032);
                    if (image != null) {
                        HFWidgetBound bound = image.getBound();
                        int height = bound.getHeight();
                        int width = bound.getWidth();
                        bound.setHeight((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));
                        bound.setWidth((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));

                        bound.setTop(bound.getTop() + (height - bound.getHeight()) / 2);
                        bound.setLeft(bound.getLeft() + (width - bound.getWidth()) / 2);
                        image.setBound(bound);
                    }
                    CldModeUtils.setWidgetDrawable(widget, CldMapApi
                            .getPicDrawable(74530));
                    if (!CldModeUtils.isShowPushUpLay()) {
                        CldModeUtils.showPushUpLay(
                                (HFModeFragment) HFModesManager
                                        .getCurrentMode(), upLayerId, 0, 3007);
                    }
                }
                // Called in both modes once the warning data is non-null. The address still
                // arrives later.
                if (listener != null) {
                    listener.onShowLayerResult();
                }
            }
            // Logged for every company-warning spot that passes the project-type check, even when
            // its data is null.
            CldLog.d("kclan", "click corpwarning!");
            break;
        }
    }

    /**
     * Created when the class is initialized, with the no-argument constructor, so it is bound to
     * the Looper of that thread, and every reply is applied on that thread. Each case checks the
     * current mode again, because the mode may change between request and reply.
     */
    private static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each case decides the mode and checks that the text is non-empty before writing, so
            // a late or empty reply does not clear a label.
            switch (msg.what) {
            case MSG_ID_GET_POINT_RC_ADDRESS:
            // Both event address codes write the road name. In mode "A" an empty address is
            // written as well, which replaces the placeholder with blank text; other modes skip
            // empty addresses.
            case MSG_ID_GET_LINE_RC_ADDRESS: {
                if (msg.obj != null
                        && msg.obj instanceof CldPannelMsgObj) {
                    String address = ((CldPannelMsgObj) msg.obj).address;
                    if (HFModesManager.getCurrentMode().getName()
                            .equals("A")) {
                        mRoadName.setText(address);
                    } else {
                        if (!TextUtils.isEmpty(address)) {

                            CldModeUtils.setLabWidgetText(
                                    HFModesManager.getCurrentMode(), 10024,
                                    address);
                        }
                    }
                }
                break;
            }
            case MSG_ID_GET_KF_ADDRESS: {
                if (msg.obj != null
                        && msg.obj instanceof CldPannelMsgObj) {
                    String address = ((CldPannelMsgObj) msg.obj).address;
                    // An empty address leaves the loading text in place. Mode "A" writes only if
                    // the fellow layout has been registered.
                    if (!TextUtils.isEmpty(address)) {
                        if (HFModesManager.getCurrentMode().getName()
                                .equals("A")) {
                            if (mAKYLayout != null) {
                                mkyLocation.setText(address);
                            }
                        } else {
                            CldModeUtils.setLabWidgetText(
                                    HFModesManager.getCurrentMode(), 10020,
                                    address);
                        }
                    }
                }
                break;
            }
            case MSG_ID_GET_RP_ADDRESS: {
                if (msg.obj != null
                        && msg.obj instanceof CldPannelMsgObj) {
                    String address = ((CldPannelMsgObj) msg.obj).address;
                    if (!TextUtils.isEmpty(address)) {
                        if (HFModesManager.getCurrentMode().getName()
                                .equals("A")) {
                            mReportName.setText(address);
                        } else {
                            CldModeUtils.setLabWidgetText(
                                    HFModesManager.getCurrentMode(), 10029,
                                    address);

                        }
                    }
                }
                break;
            }
            case MSG_ID_GET_CW_ADDRESS: {
                // A warning address reply is dropped when the project type is not 2, since the
                // remind layer then does not exist.
                if (CldNvBaseEnv.getProjectType() != 2) {
                    return;
                }
                if (msg.obj != null
                        && msg.obj instanceof CldPannelMsgObj) {
                    CldPannelMsgObj mObj = ((CldPannelMsgObj) msg.obj);
                    String address = mObj.address;
                    if (!TextUtils.isEmpty(address)) {
                        // If the company name is present, it is put in front. For example, the
                        // name "C" and the address "X" give "C | X". An empty or null name leaves
                        // just the address.
                        String add = mObj.add;
                        if (!TextUtils.isEmpty(add)) {
                            address = add + " | " + address;
                        }
                        if (HFModesManager.getCurrentMode().getName()
                                .equals("A")) {
                            mRemindName.setText(address);
                        } else {
                            CldModeUtils.setLabWidgetText(
                                    HFModesManager.getCurrentMode(), 10035,
                                    address);
                        }
                    }
                }
                break;
            }
            case MSG_ID_GET_RP_KU_NAME: {
                // This code carries a plain String (time plus alias), not a CldPannelMsgObj, so
                // the cast depends on the sender in showKClanInfor.
                String address = (String) msg.obj;
                if (!TextUtils.isEmpty(address)) {
                    if (HFModesManager.getCurrentMode().getName()
                            .equals("A")) {
                        // Am
                        mReportLocation.setText(address);
                    } else {
                        CldModeUtils.setLabWidgetText(
                                HFModesManager.getCurrentMode(), 10030, address);
                    }
                }
                break;
            }
            case MSG_ID_GET_LINE_RC_DETAIL: {
                // Builds the line event's detail text from start, end, direction and length, then
                // updates the title if the detail has its own description.
                CldEventDetail eventDetail  = (CldEventDetail) msg.obj;
                if (eventDetail != null) { 
                    String dir = eventDetail.Direction;
                    // With a start "A", an end "B" and direction text "东…", the result is "A -
                    // B,由西向东,长约" followed by the formatted length. The end-only case drops " - B",
                    // and an empty start clears the road part entirely.
                    String roadName = eventDetail.StartDesc + " - " + eventDetail.EndDesc + ",";
                    // 去掉路名中的-
                    if (TextUtils.isEmpty(eventDetail.EndDesc)) {
                        roadName = eventDetail.StartDesc + ",";
                    }
                    // Checked after the end check, so an empty start wins even when the end is
                    // present, and the text begins directly with the direction or length.
                    if (TextUtils.isEmpty(eventDetail.StartDesc)) {
                        roadName = "";
                    }
                    // 如果有行驶方向，拼接之
                    if (!TextUtils.isEmpty(dir)) {
                        // Only the first character of the direction is read. The four compass
                        // characters are replaced by a fixed from-to phrase; any other first
                        // character leaves the original direction text unchanged.
                        String dr = (String) dir.subSequence(0, 1);
                        if ("东".equals(dr)) {
                            dir = "由西向东";
                        } else if ("西".equals(dr)) {
                            dir = "由东向西";
                        } else if ("南".equals(dr)) {
                            dir = "由北向南";
                        } else if ("北".equals(dr)) {
                            dir = "由南向北";
                        }
                        // The direction and the formatted event length are appended after the road
                        // part, separated by commas.
                        roadName += dir + ",长约"
                                + CldSearchUtils.getStrByMeterDis(eventDetail.Distance, false); 
                    } else {
                        // Without a direction, only the length phrase follows the road part.
                        roadName += "长约"
                                + CldSearchUtils.getStrByMeterDis(eventDetail.Distance, false); 
                    }
                    if (HFModesManager.getCurrentMode().getName().equals("A")) {
                        // Am 
                        mRoadLocation.setText(roadName);
                    } else {
                        // Fm    
                        CldModeUtils.setLabWidgetText2(
                                HFModesManager.getCurrentMode(), 10023, roadName);
                    }
                    // 显示事件标题
                    Log.i("clp", "EventDesc=" +  eventDetail.EventDesc);
                    // An empty EventDesc keeps the title that showKClanInfor set from
                    // getRcDescribe. A non-empty one replaces it, with the same gray suffix rule
                    // for source 10.
                    if (!TextUtils.isEmpty(eventDetail.EventDesc)) {
                        String sed = eventDetail.EventDesc;
                        // 渲染源颜色
                        if (eventDetail.Source == 10) {
                            // Same 7-character gray suffix as in showKClanInfor, applied to the
                            // detail's description.
                            String describe = sed + " | 深圳交警";
                            int sourceColorStart = describe.length();
                            SpannableStringBuilder style = new SpannableStringBuilder(
                                    describe);
                            style.setSpan(new ForegroundColorSpan(Color
                                    .parseColor("#a0a0a0")), sourceColorStart - 7,
                                    sourceColorStart,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // 渲染完成
                            // FOR A
                            if (HFModesManager.getCurrentMode().getName().equals("A")) {
                                // Am
                                mRoadTitle.setText(style);
                            } else {
                                // Fm
                                CldModeUtils.setLabWidgetText2(
                                        HFModesManager.getCurrentMode(), 10022, style);
                            }
                        } else {
                            // FOR A
                            if (HFModesManager.getCurrentMode().getName().equals("A")) {
                                // Am
                                mRoadTitle.setText(sed);
                            } else {
                                // Fm
                                CldModeUtils.setLabWidgetText2(
                                        HFModesManager.getCurrentMode(), 10022, sed);
                            }
                        }
                    }
                }
                break;
            }
            case MSG_ID_GET_POINT_RC_DETAIL: {
                // For point events, only StartDesc goes on the detail line, with no end, direction
                // or length. The title update follows the same rules as for line events.
                CldEventDetail eventDetail  = (CldEventDetail) msg.obj;
                if (eventDetail != null) { 
                    if (HFModesManager.getCurrentMode().getName().equals("A")) {
                        // Am 
                        mRoadLocation.setText(eventDetail.StartDesc);
                    } else {
                        // Fm 
                        CldModeUtils.setLabWidgetText(
                                HFModesManager.getCurrentMode(), 10023,
                                eventDetail.StartDesc);
                    }
                    // 显示事件标题
                    Log.i("clp", "EventDesc=" +  eventDetail.EventDesc);
                    // As for line events, the title is replaced only by a non-empty EventDesc.
                    if (!TextUtils.isEmpty(eventDetail.EventDesc)) {
                        String sed = eventDetail.EventDesc;
                        // 渲染源颜色
                        if (eventDetail.Source == 10) {
                            String describe = sed + " | 深圳交警";
                            int sourceColorStart = describe.length();
                            SpannableStringBuilder style = new SpannableStringBuilder(
                                    describe);
                            style.setSpan(new ForegroundColorSpan(Color
                                    .parseColor("#a0a0a0")), sourceColorStart - 7,
                                    sourceColorStart,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // 渲染完成
                            // FOR A
                            if (HFModesManager.getCurrentMode().getName().equals("A")) {
                                // Am
                                mRoadTitle.setText(style);
                            } else {
                                // Fm
                                CldModeUtils.setLabWidgetText2(
                                        HFModesManager.getCurrentMode(), 10022, style);
                            }
                        } else {
                            // FOR A
                            if (HFModesManager.getCurrentMode().getName().equals("A")) {
                                // Am
                                mRoadTitle.setText(sed);
                            } else {
                                // Fm
                                CldModeUtils.setLabWidgetText2(
                                        HFModesManager.getCurrentMode(), 10022, sed);
                            }
                        }
                    }
                }
                break; 
            }
            default:
            }
        }
    };

    /**
     * Payload of a geocode reply. The Handler reads it for the address codes only.
     */
    public static class CldPannelMsgObj {
        /**
         * Name of the first POI in the reverse-geocode result.
         */
        public String address;
        /**
         * Optional text placed in front of the address. Only the company-warning path sets it, to
         * the company name; other callers pass null.
         */
        public String add;
    }

    /**
     * Starts an asynchronous reverse geocode of (x, y) and posts the first POI name to mHandler
     * under whatCode, together with add. Each call creates its own CldGeoCoder and listener, so
     * several requests can be pending at once, and the last reply for a code sets the label.
     */
    private static void getPointAddress(long x, long y, final int whatCode,
            final String add) {
        // 创建GeoCoder实例对象
        CldGeoCoder mSearch = CldGeoCoder.newInstance();
        // 设置地址或地理位置检索结果监听，检索结果以回调的方式来获取
        mSearch.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {

            // Forward geocoding is never requested here, so this callback is left empty.
            @Override
            public void onGetGeoCodeResult(CldGeoCodeResult result) {

            }

            // The reply is tagged with the whatCode captured by this call, which routes it to the
            // right label in handleMessage.
            @Override
            public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {
                // 获取反向地理编码结果
                Message msg = mHandler.obtainMessage();
                msg.what = whatCode;
                // No message is sent when the result is null or has no POIs, or when the first POI
                // is null. The label then keeps its loading text.
                if (result != null && result.getPoiInfos() != null && result.getPoiInfos().size() > 0
                        && result.getPoiInfos().get(0) != null && msg != null) {
                    CldPannelMsgObj objMsg = new CldPannelMsgObj();
                    // Only the name of the first POI is used, even when the result holds several.
                    objMsg.address = ((CldSearchSpec.CldPoiInfo) result.getPoiInfos().get(0)).name;
                    objMsg.add = add;
                    msg.obj = objMsg;
                    mHandler.sendMessage(msg);
                }
            }
        });
        CldReverseGeoCodeOption opt = new CldReverseGeoCodeOption();
        try {
            // x is assigned to longitude and y to latitude, so callers must pass the map point's x
            // and y in that order.
            opt.location.longitude = x;
            opt.location.latitude = y;
            mSearch.reverseGeoCode(opt);
        } catch (IllegalSearchArgumentException e) {
            // A rejected argument is printed and swallowed, so no reply is posted and the loading
            // text remains.
            e.printStackTrace();
        }

    }

    /**
     * Callback fired by showKClanInfor after it has filled the panel's synchronous content. It is
     * not called for spots whose data is null, nor for company warnings outside project type 2.
     */
    public interface CldPanelShowListener {
        public void onShowLayerResult();
    }
}
