/*
 * Shows one shared location on the map and lets the user plan a route to it. onInit reads a name,
 * address and map coordinates from the launching intent, centres the map and marker there and
 * fills the info panel; when the address is empty or the generic "point on the map" text, an
 * asynchronous reverse lookup fills it and posts message 2253, which redraws the panel from the
 * fields address, poiname, poiX and PoiY. Tapping a POI label on the map (messages 2012 then 2013)
 * replaces those fields and repeats the lookup. The go-here button starts route planning, and
 * messages 2021 to 2023 show progress or failure, or switch to navigation.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享位置
 */
public class CldModeB52_Share extends BaseHFModeFragment {

    private final String TAG = "CldModeB52_Share";
    /**
     * Ids given to CldModeUtils.initControl in initControls and matched in
     * HMIOnCtrlClickListener.onClick, so each must stay distinct.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_CLOSE = 2;
    private final int WIDGET_ID_BTN_GOHERE = 3;

    /**
     * Self reference kept so the inner listeners and the smooth-move callback can hand this
     * fragment to utility calls.
     */
    private CldModeB52_Share mMode;
    private HPSysEnv mSysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    private HFLayerWidget laySetpoint;
    private HFLabelWidget lblTitle, lblKwords, lblAddress, lblName;
    private HFImageWidget imgLine1, imgSLine;
    private HFButtonWidget btnZoomOut, btnZoomIn, btnLast, btnFirst;

    /**
     * Current point shown in the panel: set from the intent, replaced when a POI label is tapped,
     * and read again by onReEnter and message 2253; getStringExtra returns null for a missing
     * extra, which displayPoiInfor treats as empty.
     */
    private String address = "";
    private String poiname = "";
    private int poiX = 0;
    private int PoiY = 0;
    /**
     * Last POI built by displayPoiInfor; the go-here button plans to it and does nothing while it
     * is null.
     */
    private CldSearchSpec.CldPoiInfo mPoiSpec;
    private List<Object> currentList = new ArrayList<>();


    @Override
    protected boolean onInit() {
        // Order matters: the map view must be set before initIntent reaches setCurrentPOiData,
        // which calls mMapView, and the labels must be bound by initControls before
        // displayPoiInfor writes to them.
        initMapView();
        initControls();
        initIntent();
        this.setOnMessageListener(new HMIOnMessageListener());
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        // Rebuilds the panel and republishes the one-item search result from the stored fields,
        // since onClose and route planning clear the shared search data.
        displayPoiInfor(address, poiname, poiX, PoiY);
        CldHotSpotManager.getInstatnce().isDrawHotSpot = false;
        onUpdate();
        return super.onReEnter();
    }


    @Override
    public void onResume() {
        CldKclanUtil.initTmcSwitch(this);
        super.onResume();
    }

    /**
     * 初始化地图
     */
    private void initMapView() {
        mMode = this;
        mMapWidget = getMapWidget();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
            // Hot-spot drawing stays off while this mode is shown; onReEnter and onStop turn it
            // off again and only onClose turns it back on.
            CldHotSpotManager.getInstatnce().isDrawHotSpot = false;
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            address = intent.getStringExtra("address");
            poiname = intent.getStringExtra("name");
            // Missing coordinates default to 0.
            poiX = intent.getIntExtra("x", 0);
            PoiY = intent.getIntExtra("y", 0);
            setModePoiInfo(address, poiname, poiX, PoiY);
        }
    }

    private void setModePoiInfo(String adrress, String name, int x, int y) {
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = x;
        point.y = y;
        CldMapApi.setMapCenter(point);
        CldMapApi.setMapCursorMode(1);
        CldWaterManager.setWaterPos(point, null);
        // With a real address the panel is filled at once; otherwise nothing is shown until the
        // reverse lookup posts message 2253.
        if (!TextUtils.isEmpty(adrress) && !adrress.equals("地图上的点")) {
            displayPoiInfor(adrress, name, poiX, y);
        } else {
            getDistrictName(point);
        }
    }

    @Override
    public void onStop() {
        CldHotSpotManager.getInstatnce().isDrawHotSpot = false;
        super.onStop();
    }

    @Override
    protected boolean onClose() {
        // Restores the hot-spot drawing the other lifecycle methods switched off, and drops the
        // search result this mode published.
        CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
        CldSearchResultUtil.clearSearchResultData();
        return super.onClose();
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener ctrlClickListener = new HMIOnCtrlClickListener();
        CldModeUtils.initCommonControls(this, ctrlClickListener);
        CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, this, "btnRight", ctrlClickListener, true, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", ctrlClickListener, true, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_GOHERE, this, "btnSetpoint", ctrlClickListener, true, true);

        laySetpoint = this.getLayer("laySetpoint");
        lblTitle = this.getLabel("lblTitle");
        lblKwords = this.getLabel("lblKwords");
        // The address label is the layout's lblDistance widget; setCurrentPOiData writes the
        // address into it.
        lblAddress = this.getLabel("lblDistance");
        lblName = this.getLabel("lblName");
        imgLine1 = this.getImage("imgLine1");
        imgSLine = this.getImage("imgSLine");
        btnZoomOut = this.getButton("btnZoomOut");
        btnZoomIn = this.getButton("btnZoomIn");
        btnLast = this.getButton("btnLast");
        btnFirst = this.getButton("btnFirst");
        //地图中心更新
        CldMapUpdateListener
                .setmMapBoundportrait(this.getLayer("layTitlebar").getBound());
        // The paging buttons and divider images stay hidden in this mode.
        CldModeUtils.setWidgetVisible(false, btnLast, btnFirst);
        CldModeUtils.setWidgetVisible(false, imgLine1, imgSLine);
        zoomToFitSize(currentList);
        return true;
    }

    @Override
    protected boolean onUpdate() {
        // Redraws the scale first, then forces a map widget refresh so both appear in the same
        // update.
        CldMapSurround.drawScal();
        mMapWidget.update(true);
        return super.onUpdate();
    }

    private void displayPoiInfor(String adrress, String name, int x, int y) {
        CldLog.p(TAG + "---displayPoiInfor" + "-address" + adrress + "-poiname-" + name + "-poix-" + poiX + "-poiY-" + y);
        String labelname = "";
        // A null or empty name leaves the title blank rather than showing null.
        if (!(TextUtils.isEmpty(name))) {
            labelname = name;
        }
        lblTitle.setText(labelname);
        List<Object> searchRes = new ArrayList<Object>();
        CldSearchSpec.CldPoiInfo cldPoiInfo = new CldSearchSpec.CldPoiInfo();
        // Name and address default to empty strings so the labels set in setCurrentPOiData never
        // receive null.
        cldPoiInfo.name = "";
        cldPoiInfo.address = "";
        if (!(TextUtils.isEmpty(name))) {
            cldPoiInfo.name = name;
        }
        if (!(TextUtils.isEmpty(adrress))) {
            cldPoiInfo.address = adrress;
        }
        // LatLng takes latitude first, so y is stored as latitude and x as longitude; x=100, y=200
        // gives latitude 200, longitude 100.
        cldPoiInfo.location = new LatLng(y, x);
        mPoiSpec = cldPoiInfo;
        if (mPoiSpec != null) {
            setCurrentPOiData(mPoiSpec);
            searchRes.add(mPoiSpec);
            // The published list always holds this single POI, replacing any earlier result.
            CldSearchResultUtil.searchResult(searchRes);
        }
    }

    public void getDistrictName(HPDefine.HPWPoint point) {
        // The callback runs later, so address is changed outside the call that asked for it; when
        // the success flag is false or the info is null, nothing is posted and the panel keeps its
        // current text.
        CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, point, getContext(), false, new CldPositonInfos.PositionListener() {
            @Override
            public void onPositionCallBack(CldPositonInfos.PositionInfor positionInfor, boolean b) {
                if (b) {
                    if (positionInfor != null) {
                        String curAddr = positionInfor.districtName;
                        CldLog.p(TAG + "---getDistrictName" + "-curAddr" + curAddr + "-curName-" + positionInfor.poiName);
                        if (!(TextUtils.isEmpty(curAddr)) && !(curAddr.equals("地图上的点"))) {
                            address = curAddr;
                        }
                        // Message 2253 is handled by displayPoiInfor with the current fields, so
                        // address must be assigned before this post. It is posted even when the
                        // district name is empty or the placeholder, so the panel still refreshes
                        // with the address held before the lookup.
                        HFModesManager.sendMessage(null, 2253, null, null);
                    }
                }
            }
        }, true, false);


    }

    /**
     * 切换回A0之前恢复默认地图绘制方式
     */
    private void reTurnToA() {
        if (mMapView != null) {
            HPDefine.HPWPoint point = new HPDefine.HPWPoint();
            // The centre is read with argument 1 and written back with argument 0 around the
            // switch to cursor mode 0, so the map keeps its position while the default drawing is
            // restored.
            mMapView.getCenter(1, point);
            mMapView.setCursorMode(0);
            mMapView.setCenter(0, point);
        }
        if (mMapWidget != null) {
            mMapWidget.update(true);
        }
    }

    /**
     * 缩放到适合尺寸
     */
    private void zoomToFitSize(List<Object> searchRes) {
        List<Object> searchPoiData = searchRes;
        // An empty list returns without zooming.
        if (searchPoiData.size() > 0) {
            // Only the first entry's type is checked; the loop then casts every later entry to
            // CldPoiInfo, so a mixed list would throw.
            if (searchPoiData.get(0) instanceof CldSearchSpec.CldPoiInfo) {// poi信息
                CldSearchSpec.CldPoiInfo poiSpec = (CldSearchSpec.CldPoiInfo) searchPoiData
                        .get(0);
                int minX = poiSpec.getX();
                int maxX = poiSpec.getX();
                int minY = poiSpec.getY();
                int maxY = poiSpec.getY();
                // Grows a bounding box over all points; for (10,40) and (30,20) it ends as minX
                // 10, maxX 30, minY 20, maxY 40.
                for (int i = 1; i < searchPoiData.size(); i++) {
                    CldSearchSpec.CldPoiInfo cldPoiSpec = (CldSearchSpec.CldPoiInfo) searchPoiData.get(i);
                    if (cldPoiSpec.getX() < minX) {
                        minX = cldPoiSpec.getX();
                    }
                    if (cldPoiSpec.getX() > maxX) {
                        maxX = cldPoiSpec.getX();
                    }
                    if (cldPoiSpec.getY() < minY) {
                        minY = cldPoiSpec.getY();
                    }
                    if (cldPoiSpec.getY() > maxY) {
                        maxY = cldPoiSpec.getY();
                    }
                }
                HFLayerWidget layer = (HFLayerWidget) CldModeUtils
                        .findLayerByName(this, "layTitlebar");
                // The usable width is the screen width minus the title bar's right edge; a 1280
                // wide screen with a bar at left 0 and width 400 gives 880, while the full screen
                // height is used.
                CldMapApi.zoomProperScal(minX, maxX, minY, maxY,
                        HFModesManager.getScreenWidth()
                                - (layer.getBound().getLeft() + layer.getBound()
                                .getWidth()),
                        HFModesManager.getScreenHeight(), true,
                        8);
            }
        }
    }

    private void setCurrentPOiData(CldSearchSpec.CldPoiInfo cldPoiSpec) {
        // The panel relies on cursor mode 1, which reTurnToA switches off, so it is switched back
        // on here when needed.
        if (mMapView.getCursorMode() == 0) {
            mMapView.setCursorMode(1);
        }
        if (cldPoiSpec != null) {
            lblName.setText(cldPoiSpec.name);
            lblAddress.setText(cldPoiSpec.address);
            // The name label is limited to two lines.
            CldRouteUtil.setLineNum(lblName, 2);
            HPDefine.HPWPoint point = new HPDefine.HPWPoint();
            point.x = cldPoiSpec.getX();
            point.y = cldPoiSpec.getY();
            // The K code is derived from the same map coordinates the POI was built with.
            String code = CldCoordUtil.cldToKCode(point);
            if (!TextUtils.isEmpty(code)) {
                code = "k码：" + code;
                lblKwords.setText(code);
            }
            // With no code the label is hidden and keeps its old text; with one it shows the code
            // after the "k码：" prefix.
            CldModeUtils.setWidgetVisible(!TextUtils.isEmpty(code), lblKwords);
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arguments) {
        // 返回键抬起
        if (arguments.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arguments.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                && arguments.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            backToA0();
            return true;
        }
        return super.onMessageProc(arguments);
    }

    /**
     * Unlike the close button, this path never calls reTurnToA; it cancels any route progress
     * dialog and disables orientation changes before returning to mode A0.
     */
    private void backToA0() {
        CldProgress.cancelProgress();
        CldModeUtils.enableChangeOration(this, false);
        HFModesManager.returnToMode("A0");
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // Common title-bar buttons are handled by CldModeUtils first; a true result means the
            // click is consumed.
            if (CldModeUtils.onCommClickHandler(mMode, widget.getId(), mSysEnv, getResources(),
                    getApplication())) {
                return;
            }

            switch (widget.getId()) {
                case WIDGET_ID_BTN_CLOSE:
                    // The map's cursor drawing is restored only in E mode before the layer is
                    // hidden and the mode exits.
                    if (CldNvBaseEnv.isEMode()) {
                        reTurnToA();
                    }
                    CldModeUtils.hideALayer();
                    HFModesManager.exitMode();
                    break;
                case WIDGET_ID_BTN_GOHERE:
                    if (mPoiSpec != null) {
                        HPRoutePlanAPI.HPRPPosition position = new HPRoutePlanAPI.HPRPPosition();
                        position.uiName = mPoiSpec.name;
                        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                        LatLng naviLocation = CldModeUtils.getNaviLocation(mPoiSpec);
                        // Longitude becomes x and latitude y, matching the LatLng(y, x) order used
                        // when the POI was built; the casts drop any fractional part.
                        point.x = (long) naviLocation.longitude;
                        point.y = (long) naviLocation.latitude;
                        position.setPoint(point);
                        CldUiRouteUtil.jumpHomePageToPlan(position);
                        // 开启路线规划前把搜索数据清空
                        CldSearchResultUtil.clearSearchResultData();
                        // Marks the route end as chosen from search for statistics; the event
                        // itself is only sent when the search flag is set.
                        CldNvStatistics.mRoute.EndPOIType = 0;
                        CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
                        if (CldNvStatistics.mbSearch) {
                            CldNvStatistics.onEvent("eLandscapeSearchGo_Event",
                                    "eLandscapeSearchGo_GoValue");
                        }
                    }
                    break;
                case WIDGET_ID_BTN_RETURN: // 返回
                    backToA0();
                    break;
                default:
                    break;
            }


        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message message) {

            switch (message.what) {
                // Refreshes the map widget, if one exists.
                case 2002:
                    if (mMapWidget != null) {
                        mMapWidget.update(true);
                    }
                    break;
                case 2012: {
                    // 点击地图，检测是否点中POI标签
                    HPVector2D vVector = (HPVector2D) message.obj;
                    HPDefine.HPLPoint pt = new HPDefine.HPLPoint();
                    pt.x = (long) vVector.x;
                    pt.y = (long) vVector.y;
                    HPMapAPI.HPMdPoiLabel label = new HPMapAPI.HPMdPoiLabel();
                    CldNvBaseEnv.getHpSysEnv().getMapView()
                            .hittestPoiLabel(pt, label);
                    // A label is forwarded only when its point exists and both coordinates are
                    // non-zero, so a miss, or a label lying on either axis, is ignored.
                    if (label.getPoint() != null && label.getPoint().x != 0
                            && label.getPoint().y != 0) {
                        HFModesManager.sendMessage(null, 2013, label, null);
                    }
                    break;
                }
                case 2013: {
                    HPMapAPI.HPMdPoiLabel label = (HPMapAPI.HPMdPoiLabel) message.obj;
                    // The marker shows at once but is only moved to the label's point when the
                    // smooth map move ends.
                    CldWaterManager.setVisible(true);
                    final HPDefine.HPWPoint poiPoint = label.getPoint();
                    CldMapApi.setMapCursorMode(1);
                    CldLocationUtil.setPositionDrawable(mMode, 0);
                    CldModeUtils.smoothMoveMap(mMode, CldMapApi.getBMapCenter(), poiPoint, true, new CldModeUtils.ISmoothMoveMapListener() {
                        @Override
                        public void onMoveEnd(HPDefine.HPWPoint poitCurrent) {
                            CldWaterManager.setWaterPos(poiPoint, null);
                        }
                    });
                    // Only the name and coordinates come from the label. The panel and the
                    // stored point move to it at once, with no address until the getDistrictName
                    // callback finds one. The long coordinates are narrowed to int.
                    poiname = label.wstrName;
                    poiX = (int) (poiPoint.x);
                    PoiY = (int) (poiPoint.y);
                    address = "";
                    displayPoiInfor(address, poiname, poiX, PoiY);
                    getDistrictName(poiPoint);
                    break;
                }
                case 2004:
                    // Resets the position drawable for this mode.
                    CldLocationUtil.setPositionDrawable(mMode, 0);
                    break;
                case 2065:
                    // Resets the search-result selection image with 0 and -1.
                    CldSearchResultUtil.setSelectImg(0, -1);
                    break;
                case 2253:
                    displayPoiInfor(address, poiname, poiX, PoiY);
                    break;
                case 2023:
                    CldUiRouteUtil.showCalFailToast(getContext(), message);
                    break;
                case 2021:
                    CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                            // Cancelling the progress dialog also cancels the route plan in
                            // progress.
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    });
                    break;
                case 2022: {
                    // Route planning finished: the progress dialog and search data are cleared
                    // before navigation mode 2 starts.
                    CldProgress.cancelProgress();
                    CldSearchResultUtil.clearSearchResultData();
                    CldModeUtils.enterNaviGationMode(2);
                    break;
                }
                default:
                    break;
            }
        }
    }


    @Override
    protected String getModeName() {
        // Layout file whose widget names, such as btnSetpoint and layTitlebar, are looked up in
        // initControls.
        return "B52.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

}
