/*
 * Drives the car route-planning screen in portrait and landscape layouts. It binds the layers and
 * controls for the current orientation and fits the whole route into the free map area. It starts
 * a search for parking near the destination and fills route cards for one, two or three
 * alternative routes. The search reply arrives as message 2084 in onHanderPrimaryMsg. That handler
 * saves the results and calls dealTips, which decides between the walking prompt and the driving
 * prompt. Clicks then start bus or walking routing, zoom to the parking markers, or dismiss the
 * driving prompt.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.route.util.CldRSPoiUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.RouteOverview;

import hmi.packages.HPDefine;

import java.util.ArrayList;

/**
 * 驾车规划主页面 竖屏 A2B2 <br>
 * 横屏 A2B2
 */
public class CldModeA2 extends CldModeBaseA2 {
    /**
     * Driving prompt layer "layDriPrompt". It starts hidden, dealTips shows it when parking
     * markers are found, and the set-end, prompt-label and ignore clicks hide it again.
     */
    protected HFLayerWidget mDriPromptWidget;

    /**
     * Binds different layers per orientation. mWalkPromptWidget is assigned only on the portrait
     * branch here, while landscape binds the single-route panel layPath1 instead. Both prompt
     * layers end up hidden until a search reply or route check decides otherwise.
     */
    @Override
    protected boolean initLayers() {
        if (isPortrait) {
            bindLayer(WIDGET_ID_LAYER_WALK_PROMOTE, "layPrompt", false);
            mWalkPromptWidget = getLayer("layPrompt");
            mWalkPromptWidget.setVisible(false);
        } else {
            bindLayer(WIDGET_ID_LAYER_PATH1, "layPath1", true);
        }
        bindLayer(WIDGET_ID_LAYER_POI, "layPOI", false);
        bindLayer(3000, "layPage", false);
        bindLayer(WIDGET_ID_LAYER_PATH2, "layPath2", false);
        bindLayer(WIDGET_ID_LAYER_PATH3, "layPath3", false);
        // The driving prompt layer is only looked up by name, not bound to an id. Its clicks
        // therefore come through the lblDriPrompt control bound in initControls, not through the
        // layer.
        mDriPromptWidget = getLayer("layDriPrompt");
        if (isPortrait) {
            mWalkPromptWidget.setVisible(false);
        }
        mDriPromptWidget.setVisible(false);
        return false;
    }

    /**
     * Controls bound with a null listener are display-only labels. Those with mClickListener are
     * routed to onClickPrimary. The three-route and two-route card controls are bound in both
     * orientations because updatePathCard writes to them either way.
     */
    @Override
    protected boolean initControls() {
        CldModeUtils.initCommonControls(this, mClickListener);
        if (isPortrait) {
            bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mClickListener);
            bindControl(WIDGET_ID_BTN_BUS, "btnBus", mClickListener);
            bindControl(WIDGET_ID_BTN_WALK, "btnWalk", mClickListener);
            bindControl(WIDGET_ID_LBL_NAME, "lblName", null);
            bindControl(WIDGET_ID_LBL_DISTANCE, "lblDistance", null);
            bindControl(WIDGET_ID_IMG_TOOLBAR, "imgToolbar", mClickListener);
            bindControl(WIDGET_ID_IMG_RECOMMEND, "imgRecommended2", mClickListener);
            bindControl(WIDGET_ID_THREE_LBL_ROAD3, "lblDistance2", mClickListener);
            bindControl(WIDGET_ID_TWO_LBL_ROAD2, "lblDistance1", mClickListener);
            bindControl(WIDGET_ID_BTN_REC, "btnRecommended2", mClickListener);
            bindControl(WIDGET_ID_TWO_LBL_TAG, "lblRecommended1", mClickListener);
            bindControl(WIDGET_ID_TWO_LBL_TAG2, "lblShortest1", mClickListener);
            bindControl(WIDGET_ID_THREE_LBL_TAG1, "lblRecommended", mClickListener);
            bindControl(WIDGET_ID_THREE_LBL_TAG2, "lblShortest", mClickListener);
            bindControl(WIDGET_ID_THREE_LBL_TAG3, "lblOther", mClickListener);
            bindControl(WIDGET_ID_LBL_TRAFFIC, "lblTraffic2", null);
            bindControl(WIDGET_ID_THREE_LBL_TRAFFIC3, "lblTraffic", null);
            bindControl(WIDGET_ID_TWO_LBL_TRAFFIC2, "lblTraffic1", null);
        } else {
            bindControl(WIDGET_ID_LBL_MINUTES6, "lblMinutes6", null);
            bindControl(WIDGET_ID_LBL_KM6, "lblKM6", null);
            bindControl(WIDGET_ID_BTN_TIME, "btnTime", mClickListener);
            // Bottom edge of layBottom, taken as its top plus its height. For example, a top of
            // 600 and a height of 120 give 720.
            mLayBottom = getLayer("layBottom").getBound().getTop() + getLayer("layBottom").getBound().getHeight();
        }
        bindControl(WIDGET_ID_BTN_DETAIL, "btnDetails", mClickListener);
        bindControl(WIDGET_ID_BUTTON_EMUNAVI, "btnSimulation", mClickListener);
        bindControl(WIDGET_ID_BUTTON_STARTNAVI, "btnStart", mClickListener);
        bindControl(WIDGET_ID_BUTTON_PREFERENCE, "btnPreferences", mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        bindControl(WIDGET_ID_LBL_DRIPROMPT, "lblDriPrompt", mClickListener);
        bindControl(WIDGET_ID_BTN_SENDEND, "btnSetEnd", mClickListener);
        bindControl(WIDGET_ID_BTN_IGNORE, "btnIgnore", mClickListener);
        bindControl(WIDGET_ID_BTN_NEARROUTE, "imgFoundWay", null);

        bindControl(WIDGET_ID_THREE_BTN_PATH1, "btnRecommended", mClickListener);
        bindControl(WIDGET_ID_THREE_BTN_PATH2, "btnShortest", mClickListener);
        bindControl(WIDGET_ID_THREE_BTN_PATH3, "btnOther", mClickListener);
        bindControl(WIDGET_ID_THREE_LBL_TIME1, "lblMinutes1", null);
        bindControl(WIDGET_ID_THREE_LBL_TIME2, "lblMinutes2", null);
        bindControl(WIDGET_ID_THREE_LBL_TIME3, "lblMinutes3", null);
        bindControl(WIDGET_ID_THREE_LBL_DIS1, "lblKM1", null);
        bindControl(WIDGET_ID_THREE_LBL_DIS2, "lblKM2", null);
        bindControl(WIDGET_ID_THREE_LBL_DIS3, "lblKM3", null);

        bindControl(WIDGET_ID_TWO_BTN_PATH1, "btnRecommended1", mClickListener);
        bindControl(WIDGET_ID_TWO_BTN_PATH2, "btnShortest1", mClickListener);
        bindControl(WIDGET_ID_TWO_LBL_TIME1, "lblMinutes4", null);
        bindControl(WIDGET_ID_TWO_LBL_TIME2, "lblMinutes5", null);
        bindControl(WIDGET_ID_TWO_LBL_DIS1, "lblKM4", null);
        bindControl(WIDGET_ID_TWO_LBL_DIS2, "lblKM5", null);

        // Called last because updatePathCard reads labels through getLabel by widget id, which
        // needs the bindControl calls above to have run.
        updatePathCard();
        return false;
    }

    /**
     * Prepares the screen state. It clears earlier search results, resets the map angle and makes
     * route 1 the selection. It records the destination, starts the parking search unless the
     * destination is already flagged as parking, and frames the whole route in the visible map
     * area.
     */
    @Override
    protected void initData() {
        mMapWidget = getMapWidget();
        mMapView = sysEnv.getMapView();
        CldSearchResultUtil.clearSearchResultData();
        CldMapApi.setMapAngleView(0);
        rSPoiUtil = new CldRSPoiUtil(this);
        // Route indices passed to CldRoute here are 1-based (1 to 3). getRouteAttr takes a 0-based
        // index and adds 1 itself.
        curSelectPathIndex = 1;
        CldGuideRecord.getInStance().setUserSetDest(CldRoute.getDestination());
        // Skipped when CldRouteCacheUtil already marks the destination as a park. In that case no
        // 2084 reply is triggered from here and the driving prompt stays hidden.
        if (!CldRouteCacheUtil.ismIsDesPark()) {
            CldDNPoiSearchUtil.clearSearchEvent();
            // The reply arrives through onHanderPrimaryMsg as message 2084 with dn_type DN_PARK_A2.
            // The markers are later read back with getMapMarkLst(DN_PARK).
            CldDNPoiSearchUtil.searchNearPoi(CldDNPoiSearchUtil.DN_SEARCH_TYPE.DN_PARK_A2, CldRoute.getDestination().getPoint(),
                    "停车场", 5, 500);
            CldLog.i("A2", "searchDestNearPark");
        }
        CldWaterManager.setVisible(false);

        // 显示全路径区域
        if (CldModeUtils.isPortraitScreen()) {
            HFLayerWidget titlebar = getLayer("layTitlebar");
            HFLayerWidget toolbar = getLayer("layToolbar");
            // Portrait viewport starts under the title bar and leaves out the toolbar, the title
            // bar and a scaled 100-unit margin. For example, a map height of 1920, a toolbar of
            // 200, a title bar of 150 and getScaleY(100)=100 give a height of 1470.
            wholeRouteWidthP = mMapWidget.getObject().getWidth();
            wholeRouteHeightP = mMapWidget.getObject().getHeight() - toolbar.getBound().getHeight()
                    - titlebar.getBound().getHeight() - CldModeUtils.getScaleY(100);
            wholeRouteLeftP = 0;
            wholeRouteTopP = titlebar.getBound().getTop() + titlebar.getBound().getHeight();
        } else {
            HFLayerWidget path3 = getLayer("layPath3");
            HFLayerWidget toolbar = getLayer("layToolbar");
            // Landscape viewport subtracts the width of the layPath3 side panel so the route is
            // not drawn beneath it. For example, 1280 minus a 400-wide panel gives 880. The height
            // loses only the toolbar.
            wholeRouteWidthP = mMapWidget.getObject().getWidth() - path3.getBound().getWidth();
            wholeRouteHeightP = mMapWidget.getObject().getHeight() - toolbar.getBound().getHeight();
            wholeRouteLeftP = 0;
            wholeRouteTopP = 0;
        }
        // Reframes only when the map is not already in whole-route state, then forces a redraw so
        // the new framing shows at once.
        if (!CldMapApi.isWholeRoute()) {
            CldLog.i("rp", "CldMapApi.isWholeRoute()2" + CldMapApi.isWholeRoute());
            CldMapApi.showWholeRoute(wholeRouteLeftP, wholeRouteTopP, wholeRouteWidthP, wholeRouteHeightP);
            CldLog.i("wr", "输入：wholeRouteLeftP:" + wholeRouteLeftP + "  wholeRouteTopP:" + wholeRouteTopP
                    + "  wholeRouteWidthP:" + wholeRouteWidthP + "  wholeRouteHeightP:" + wholeRouteHeightP);
            CldLog.i("rp", "CldMapApi.isWholeRoute()3" + CldMapApi.isWholeRoute());
            CldMapController.getInstatnce().updateMap(true);
        }
        CldModeUtils.switchMapShowCtrl(true);
        CldRoute.setRouteShowMode(1);
    }

    // *************底部路线提示逻辑*************
    private void dealTips() {
        // The walking advice takes precedence and hides the driving prompt. The driving prompt is
        // shown only when DN_PARK markers exist and isDesPark is false.
        if (CldWalkRouteUtil.isAdviceWalk(sysEnv)) {
            mWalkPromptWidget.setVisible(true);
            mDriPromptWidget.setVisible(false);
            return;
        } else {
            if (isPortrait) {
                mWalkPromptWidget.setVisible(false);
            }

            // These markers are the ones stored by saveDNSearchResult in onHanderPrimaryMsg.
            // Before any reply they may be null or empty, which keeps the driving prompt hidden.
            ArrayList<Overlay> overlays = CldDNPoiSearchUtil.getMapMarkLst(CldDNPoiSearchUtil.DN_SEARCH_TYPE.DN_PARK);
            if (overlays != null && overlays.size() > 0
                    && !CldDriveRouteUtil.isDesPark(overlays)) {
                mDriPromptWidget.setVisible(true);
            } else {
                if (isPortrait) {
                    mWalkPromptWidget.setVisible(false);
                }
                mDriPromptWidget.setVisible(false);
            }
        }
    }

    /**
     * Picks one of four card layouts from the route state. The first branch covers the case where
     * a multi-route is already chosen, the route is offline or no alternatives exist, and it shows
     * only the selected route. A count of 1 selects route 1 explicitly. Counts of 2 or 3 show the
     * matching panel with time and distance for each route. Any other count matches no branch and
     * leaves the widgets unchanged.
     */
    @Override
    protected void updatePathCard() {
        if (CldRoute.isMulRouteSelected() || !CldRoute.isOnlineRoute() || CldRoute.getNumOfMulRoute() <= 0) {
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH2, false);
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH3, false);
            HPDefine.HPLongResult disL = new HPDefine.HPLongResult();
            HPDefine.HPLongResult timeL = new HPDefine.HPLongResult();
            // Uses whichever route is currently selected, not a fixed index. disL and timeL are
            // out-parameters filled by this call.
            CldRoute.getMulRouteDisAndTime(CldRoute.getSelectMulRouteIndex(), disL, timeL);
            if (isPortrait) {
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NAME, true);
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_DISTANCE, true);
                HFLabelWidget lblName = getLabel(WIDGET_ID_LBL_NAME);
                HFLabelWidget lblDistance = getLabel(WIDGET_ID_LBL_DISTANCE);
                // Portrait card text is the formatted distance followed by the formatted time in
                // parentheses, with the main-road summary on the second label.
                lblName.setText(CldDriveRouteUtil.formateTime(disL.getData()) + "("
                        + CldDriveRouteUtil.formateString(timeL.getData()) + ")");
                lblDistance.setText(CldRoute.getRouteMainRoadSimpleDescEx(3));
                // Passing 0 forces getTrafficContent to look up the light count itself, with route
                // index -1.
                getLabel(WIDGET_ID_LBL_TRAFFIC).setText(getTrafficContent(0, -1));
            } else {
                // In landscape, layPath1 is the single-route panel. It is hidden again
                // when two or three routes are offered.
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH1, true);
                HFLabelWidget lblName = getLabel(WIDGET_ID_LBL_MINUTES6);
                HFLabelWidget lblDistance = getLabel(WIDGET_ID_LBL_KM6);
                lblName.setText(CldDriveRouteUtil.formateString(timeL.getData()));
                lblDistance.setText(CldDriveRouteUtil.formateTime(disL.getData()));
            }
        } else if (CldRoute.getNumOfMulRoute() == 1) {
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH2, false);
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH3, false);
            HPDefine.HPLongResult disL = new HPDefine.HPLongResult();
            HPDefine.HPLongResult timeL = new HPDefine.HPLongResult();
            CldRoute.getMulRouteDisAndTime(1, disL, timeL);
            // With a single alternative, route 1 is selected here so later actions use it without
            // a user tap.
            CldRoute.selectMulRoute(1);
            if (isPortrait) {
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NAME, true);
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_DISTANCE, true);
                HFLabelWidget lblName = getLabel(WIDGET_ID_LBL_NAME);
                HFLabelWidget lblDistance = getLabel(WIDGET_ID_LBL_DISTANCE);
                lblName.setText(CldDriveRouteUtil.formateTime(disL.getData()) + "("
                        + CldDriveRouteUtil.formateString(timeL.getData()) + ")");
                lblDistance.setText(CldRoute.getRouteMainRoadSimpleDescEx(3));
                getLabel(WIDGET_ID_LBL_TRAFFIC).setText(getTrafficContent(0, -1));
            } else {
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH1, true);
                HFLabelWidget lblName = getLabel(WIDGET_ID_LBL_MINUTES6);
                HFLabelWidget lblDistance = getLabel(WIDGET_ID_LBL_KM6);
                lblName.setText(CldDriveRouteUtil.formateString(timeL.getData()));
                lblDistance.setText(CldDriveRouteUtil.formateTime(disL.getData()));
            }
        } else if (CldRoute.getNumOfMulRoute() == 2) {
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH2, true);
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH3, false);
            HPDefine.HPLongResult disL = new HPDefine.HPLongResult();
            HPDefine.HPLongResult timeL = new HPDefine.HPLongResult();
            // The portrait description and traffic lines follow curSelectPathIndex, while the time
            // and distance rows below always list routes 1 and 2 in order.
            if (isPortrait) {
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NAME, false);
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_DISTANCE, false);
                HFLabelWidget lblName = getLabel(WIDGET_ID_TWO_LBL_ROAD2);
                RouteOverview routeOverview = CldRoute.getMulRouteDesc(curSelectPathIndex);
                String desc = routeOverview != null ? routeOverview.routeDesc : "";
                lblName.setText(desc);
                HFLabelWidget lblRecommended1 = getLabel(WIDGET_ID_TWO_LBL_TAG);
                HFLabelWidget lblShortest1 = getLabel(WIDGET_ID_TWO_LBL_TAG2);
                lblRecommended1.setText(getRouteAttr(0));
                lblShortest1.setText(getRouteAttr(1));
                // A missing overview gives 0, which makes getTrafficContent fall back to looking
                // up the count for that route.
                int trafficLightNum = routeOverview != null ? routeOverview.trafficLightNum : 0;
                getLabel(WIDGET_ID_TWO_LBL_TRAFFIC2).setText(getTrafficContent(trafficLightNum, curSelectPathIndex));
            } else {
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH1, false);
            }
            // The same disL and timeL objects are reused as out-parameters, first for route 1 and
            // then for route 2. Each label is set before the next call refills them.
            CldRoute.getMulRouteDisAndTime(1, disL, timeL);
            HFLabelWidget lblMinutes4 = getLabel(WIDGET_ID_TWO_LBL_TIME1);
            HFLabelWidget lblKM4 = getLabel(WIDGET_ID_TWO_LBL_DIS1);
            lblMinutes4.setText(CldDriveRouteUtil.formateString(timeL.getData()));
            lblKM4.setText(CldDriveRouteUtil.formateTime(disL.getData()));
            CldRoute.getMulRouteDisAndTime(2, disL, timeL);
            HFLabelWidget lblMinutes5 = getLabel(WIDGET_ID_TWO_LBL_TIME2);
            HFLabelWidget lblKM5 = getLabel(WIDGET_ID_TWO_LBL_DIS2);
            lblMinutes5.setText(CldDriveRouteUtil.formateString(timeL.getData()));
            lblKM5.setText(CldDriveRouteUtil.formateTime(disL.getData()));
            // Passes the current selection to the base class after the labels are filled, so the
            // selected-route state matches curSelectPathIndex.
            setSelectPathBtn(curSelectPathIndex);
        } else if (CldRoute.getNumOfMulRoute() == 3) {
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH3, true);
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH2, false);
            HPDefine.HPLongResult disL = new HPDefine.HPLongResult();
            HPDefine.HPLongResult timeL = new HPDefine.HPLongResult();
            if (isPortrait) {
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NAME, false);
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_DISTANCE, false);
                HFLabelWidget lblName = getLabel(WIDGET_ID_THREE_LBL_ROAD3);
                RouteOverview routeOverview = CldRoute.getMulRouteDesc(curSelectPathIndex);
                String desc = routeOverview != null ? routeOverview.routeDesc : "";
                lblName.setText(desc);
                HFLabelWidget route1 = getLabel(WIDGET_ID_THREE_LBL_TAG1);
                HFLabelWidget route2 = getLabel(WIDGET_ID_THREE_LBL_TAG2);
                HFLabelWidget route3 = getLabel(WIDGET_ID_THREE_LBL_TAG3);
                // Tag labels take 0-based indices 0 to 2, which getRouteAttr maps to routes 1 to
                // 3.
                route1.setText(getRouteAttr(0));
                route2.setText(getRouteAttr(1));
                route3.setText(getRouteAttr(2));
                int trafficLightNum = routeOverview != null ? routeOverview.trafficLightNum : 0;
                getLabel(WIDGET_ID_THREE_LBL_TRAFFIC3).setText(getTrafficContent(trafficLightNum, curSelectPathIndex));
            } else {
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH1, false);
            }
            CldRoute.getMulRouteDisAndTime(1, disL, timeL);
            getLabel(WIDGET_ID_THREE_LBL_TIME1).setText(CldDriveRouteUtil.formateString(timeL.getData()));
            getLabel(WIDGET_ID_THREE_LBL_DIS1).setText(CldDriveRouteUtil.formateTime(disL.getData()));
            CldRoute.getMulRouteDisAndTime(2, disL, timeL);
            getLabel(WIDGET_ID_THREE_LBL_TIME2).setText(CldDriveRouteUtil.formateString(timeL.getData()));
            getLabel(WIDGET_ID_THREE_LBL_DIS2).setText(CldDriveRouteUtil.formateTime(disL.getData()));
            // Third fill of the shared out-parameters, for route 3. The order of calls and label
            // writes must stay paired.
            CldRoute.getMulRouteDisAndTime(3, disL, timeL);
            getLabel(WIDGET_ID_THREE_LBL_TIME3).setText(CldDriveRouteUtil.formateString(timeL.getData()));
            getLabel(WIDGET_ID_THREE_LBL_DIS3).setText(CldDriveRouteUtil.formateTime(disL.getData()));
            setSelectPathBtn(curSelectPathIndex);
        }
    }

    /**
     * Returns an empty string when no positive count is known, so the label shows nothing rather
     * than zero lights. For example, a count of 5 gives "红绿灯:5个". A given count of 0 with a route
     * count of 0 gives "".
     */
    private String getTrafficContent(int trafficLightNum, int routeIndex) {
        // 未给出红绿灯数时取该路线的红绿灯数
        if (trafficLightNum <= 0) {
            trafficLightNum = CldRoute.getMulTrafficLightCount(routeIndex);
        }
        return trafficLightNum > 0 ? "红绿灯:" + trafficLightNum + "个" : "";
    }

    /**
     * Takes the engine's tag for route index+1. When that is empty or null, it falls back to a
     * fixed label. Index 0 reflects the avoid-congestion setting first, then preference 16 or 2.
     * Index 1 and index 2 get numbered plan names. Any other index returns the empty tag
     * unchanged.
     */
    private String getRouteAttr(int index) {
        String attr = CldRoute.getRouteTag(index + 1, "");
        if (TextUtils.isEmpty(attr)) {
            if (index == 0) {
                if (CldRoutePreUtil.getAvoidBusy()) {
                    attr = "躲避拥堵";
                } else {
                    int preference = CldRoutePreUtil.getPreference();
                    if (preference == 16) {
                        attr = "少走高速";
                    } else if (preference == 2) {
                        attr = "高速优先";
                    } else {
                        attr = "推荐路线";
                    }
                }
            } else if (index == 1) {
                attr = "方案二";
            } else if (index == 2) {
                attr = "方案三";
            }
        }
        return attr;
    }

    /**
     * Returns false for every message other than 2084, so those stay unhandled here. For 2084,
     * msg.obj must be a Bundle carrying "dn_type" and, for parking replies,
     * "dn_searchResult_value".
     */
    @Override
    public boolean onHanderPrimaryMsg(Context context, Message msg) {
        if (msg.what != 2084) {
            return false;
        }
        final Bundle bundle = (Bundle) msg.obj;
        int ntype = bundle.getInt("dn_type", -1);
        // Message 2084 with any other dn_type is still consumed (returns true) but ignored. Only
        // DN_PARK_A2 is the reply to the search started in initData.
        if (ntype != CldDNPoiSearchUtil.DN_SEARCH_TYPE.DN_PARK_A2) {
            return true;
        }
        // Raw list read from the bundle. A null or empty list, or one that isDesPark accepts,
        // takes the removal branch.
        ArrayList list = (ArrayList) bundle.getSerializable("dn_searchResult_value");
        if (list != null && list.size() > 0
                && !CldDriveRouteUtil.isDesPark(list)) {
            // The result is saved before dealTips runs, because dealTips reads the markers back
            // through getMapMarkLst rather than from this bundle.
            CldDNPoiSearchUtil.saveDNSearchResult(bundle);
            dealTips();
        } else {
            // Drops the "dn_park" hotspot group when there is nothing useful to show. dealTips
            // still runs to reset the prompts against whatever markers remain.
            CldHotSpotManager.getInstatnce().removeHotSpotGroup("dn_park");
            dealTips();
        }
        return true;
    }

    /**
     * Returns true for the ids handled here and false for any other id.
     */
    @Override
    public boolean onClickPrimary(HFBaseWidget widget) {
        switch (widget.getId()) {
            case WIDGET_ID_BTN_BUS:
                CldBusRouteUtil.calBusRoute(CldRoute.getStart(), CldRoute.getDestination());
                return true;
            case WIDGET_ID_BTN_WALK:
                // When isNoWalk judges walking unsuitable for this start and destination, only a
                // toast is shown and no walking route is calculated.
                if (CldWalkRouteUtil.isNoWalk(sysEnv, CldRoute.getStart(), CldRoute.getDestination())) {
                    ToastDialog.showToast(getContext(),
                            getContext().getResources().getString(R.string.suggest_bus_notto_walk));
                } else {
                    CldWalkRouteUtil.calWalkRoute(CldRoute.getStart(), CldRoute.getDestination());
                }
                return true;
            // Both the driving prompt label and the set-end button zoom the map to show every
            // parking marker, then hide the prompt.
            case WIDGET_ID_LBL_DRIPROMPT:
            case WIDGET_ID_BTN_SENDEND:
                ArrayList<HPDefine.HPWPoint> pointList = new ArrayList<HPDefine.HPWPoint>();
                ArrayList<Overlay> overlays = CldDNPoiSearchUtil
                        .getMapMarkLst(CldDNPoiSearchUtil.DN_SEARCH_TYPE.DN_PARK);
                // A null marker list returns early and leaves the prompt visible. An empty list
                // skips the zoom but still hides the prompt.
                if (overlays == null) {
                    return true;
                } else {
                    for (int i = 0; i < overlays.size(); i++) {
                        pointList.add(overlays.get(i).getPosition());
                    }
                }
                if (pointList.size() > 0) {// 缩放到包含所有标注点的有效区域
                    int width = 0;
                    int height = 0;
                    if (CldModeUtils.isPortraitScreen()) {
                        HFLayerWidget toolbar = getLayer("layToolbar");
                        HFLayerWidget titlebar = getLayer("layTitlebar");
                        if (toolbar == null || titlebar == null) {
                            return true;
                        }
                        // Portrait zoom area is the band between the bottom of the title bar and
                        // the top of the toolbar, across the full screen width. For example, a
                        // toolbar top of 1700 and a title bottom of 150 give a height of 1550.
                        height = toolbar.getBound().getTop();
                        int titleBottom = titlebar.getBound().getTop() + titlebar.getBound().getHeight();
                        height = height - titleBottom;
                        width = HFModesManager.getScreenWidth();
                    } else {
                        HFLayerWidget toolbar = getLayer("layToolbar");
                        HFLayerWidget detailbar = getLayer("layPath1");
                        if (toolbar == null || detailbar == null) {
                            return true;
                        }
                        // Landscape zoom area runs from the left screen edge to the left edge of
                        // layPath1, and down to the top of the toolbar.
                        height = toolbar.getBound().getTop();
                        width = detailbar.getLeft();
                    }
                    // Cursor mode is set to 1 before zooming, and only when it differs.
                    if (CldMapApi.getMapCursorMode() != 1) {
                        CldMapApi.setMapCursorMode(1);
                    }

                    // Fits all parking points into the computed width and height. The scale
                    // indicator is then redrawn and the map refreshed so the new zoom shows at
                    // once.
                    CldMapApi.zoomProperScal(pointList, width, height, true, 8);
                    CldMapSurround.drawScal();
                    CldMapController.getInstatnce().updateMap(true);
                }
                mDriPromptWidget.setVisible(false);
                return true;
            // Only hides the prompt. The parking markers and search results stay as they are.
            case WIDGET_ID_BTN_IGNORE:
                mDriPromptWidget.setVisible(false);
                return true;
        }
        return false;
    }
}
