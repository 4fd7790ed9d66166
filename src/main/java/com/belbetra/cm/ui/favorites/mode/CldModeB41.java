/*
 * Shows one map point as a single entry in a detail list. onInit takes the point from a
 * FavoritePoiInfo in the "PoiInfo" bundle and centres the map on it. It then either shows the
 * point at once or first looks up a district name to use as its address. The fields poiname,
 * address, poiX, PoiY and isM4 hold the current point, and every path that redraws the list
 * through displayPoiInfor reads them. HMIOnMessageListener changes that point when the map is
 * tapped: a blank-area tap runs a reverse geocode, and a POI-label tap recentres the map and
 * repeats the district lookup. Message 2253, sent by that lookup, redraws the list.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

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
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 *描述：地图上的点
 */

// 点击地图点标签进入详情
public class CldModeB41 extends BaseHFModeFragment {

    /**
     * Title label; it shows poiname, else displayName, else the fixed fallback text that onInit
     * also stores in poiname.
     */
    private HFLabelWidget lblTitle;
    // 控件id
    private final int WIDGET_ID_BTN_RETURN = 1;
    /**
     * Ids bound to btnLeft (return) and btnRight (close) in initControls and matched again in
     * HMIOnCtrlClickListener.
     */
    private final int WIDGET_ID_BTN_CLOSE = 2;
    private HPSysEnv mSysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    /**
     * The "PoiInfo" extra, which may be null; then the point stays at 0,0, the type code is 0 and
     * isM4 is false.
     */
    private Bundle poiBundle = null;
    private HFLayerWidget layResults = null;
    private String address = "";
    private String poiname = "";
    private String displayName = "";
    /**
     * Integer world coordinates of the current point; locations are cut down by the int cast, so a
     * longitude of 123.9 is stored as 123.
     */
    private int poiX = 0;
    private int PoiY = 0;
    private int poiTypeCode;
    /**
     * False until a tap on the map picks a new point (messages 2009 and 2013); it chooses the
     * boolean passed to addSearchDetailLsv.
     */
    private boolean isM4 = false;
    //反地址解析用
    private CldGeoCoder cldGeoCoder = CldGeoCoder.newInstance();
    /**
     * Passed unchanged to every list rebuild, even after a tap has moved the point somewhere else.
     */
    private FavoritePoiInfo favoriteInfo;

    @Override
    protected boolean onInit() {
        // The map view and the controls are set up first, because lblTitle and layResults must
        // exist before the title and the list are filled below.
        initMapView();
        initControls();
        setOnMessageListener(new HMIOnMessageListener());
        poiBundle = getIntent().getBundleExtra("PoiInfo");
        // Coordinates are copied only when the favourite has a location, so a favourite without
        // one keeps the point at 0,0.
        if (poiBundle != null && poiBundle.containsKey("info")) {
            favoriteInfo = (FavoritePoiInfo) poiBundle.get("info");
            if (favoriteInfo.location != null) {
                this.poiX = (int) favoriteInfo.location.longitude;
                this.PoiY = (int) favoriteInfo.location.latitude;
            }

            this.poiname = favoriteInfo.name;
            this.address = favoriteInfo.address;
            this.displayName = favoriteInfo.displayName;
        }
        // Both values are read even without the "info" key; a null bundle gives false and 0.
        isM4 = poiBundle != null && poiBundle.getBoolean("isM4", false);
        poiTypeCode = poiBundle == null ? 0 : poiBundle.getInt("poiTypeCode");
        // Title fallback order is poiname, then displayName, then the literal, which is written
        // into poiname so the list and later redraws show the same name.
        if (!TextUtils.isEmpty(poiname)) {
            lblTitle.setText(poiname);
        } else if (!TextUtils.isEmpty(displayName)) {
            lblTitle.setText(displayName);
        } else {
            this.poiname = "地图上的点";
            lblTitle.setText(poiname);
        }

        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = poiX;
        point.y = PoiY;
        // false skips the immediate widget update; the drop is placed only when the smooth move
        // ends.
        setMapCenter(poiX, PoiY, false);

        // With no address, the list is drawn only after the district lookup posts 2253; with an
        // address, it is drawn at once.
        if (TextUtils.isEmpty(address)) {
            getDistrictName(point);  //根据poi获取名称
        } else {
            displayPoiInfor(address, poiname, poiX, PoiY);
        }
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        // Redraws from the fields as last set, so a point picked by a tap before leaving the mode
        // is shown again, not the original favourite.
        displayPoiInfor(address, poiname, poiX, PoiY);
        CldSearchResultUtil.setSearchMarkerShowVisible(false);
        onUpdate();
        return super.onReEnter();
    }

    @Override
    public void onResume() {
        CldWaterManager.setVisible(true);
        CldKclanUtil.initTmcSwitch(this);
        super.onResume();
    }

    private void initMapView() {
        mMapWidget = getMapWidget();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            // Cursor mode 1 is set again through CldMapApi in setMapCenter; reTurnToA switches the
            // view back to mode 0.
            mMapView.setCursorMode(1);
            CldSearchResultUtil.setSearchMarkerShowVisible(false);
        }
    }

    @Override
    public void onStop() {
        CldWaterManager.setVisible(false);
        CldSearchResultUtil.setSearchMarkerShowVisible(false);
        super.onStop();
    }

    @Override
    protected boolean onClose() {
        // Unlike onStop, leaving the mode for good shows the search markers again and clears the
        // stored search results.
        CldWaterManager.setVisible(false);
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        CldSearchResultUtil.clearSearchResultData();
        return super.onClose();
    }

    @Override
    protected String getModeName() {
        return "B4.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        CldModeUtils.initCommonControls(this, listener);
        // Both buttons share one listener, which first gives the common handler a chance to
        // consume the click.
        CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, this, "btnRight", listener, true, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", listener, true, true);
        layResults = getLayer("layResults");
        lblTitle = getLabel("lblTitle");
        CldKclanUtil.initTmcSwitch(this);
        return true;
    }

    @Override
    protected boolean onUpdate() {
        CldMapSurround.drawScal();
        mMapWidget.update(true);
        return super.onUpdate();
    }

    /**
     * 点数据显示在列表
     *
     * @param address 地址
     * @param name    点标签
     * @param x       经度
     * @param y       纬度
     */
    private void displayPoiInfor(String address, String name, int x, int y) {
        // The list holds at most one entry, built from the arguments and not from the fields, so
        // callers pass the current point explicitly.
        Intent intent = getIntent();
        // searchType defaults to 0 with no intent or no extra; only the value 3 builds an entry,
        // and any other value passes an empty list.
        int searchType = 0;
        if (intent != null) {
            searchType = intent.getIntExtra("searchType", 0);
        }
        CldSearchSpec.CldPoiInfo poi = null;
        switch (searchType) {
            case 3: {
                poi = new CldSearchSpec.CldPoiInfo();
                if (name != null) {
                    poi.name = name;
                    // An empty but non-null name falls back to displayName; a null name leaves
                    // poi.name as the new object holds it.
                    if (TextUtils.isEmpty(poi.name) && !TextUtils.isEmpty(displayName)) {
                        poi.name = displayName;
                    }
                }
                if (address != null) {
                    poi.address = address;
                }
                poi.typeCode = poiTypeCode;
                poi.location.longitude = x;
                poi.location.latitude = y;
            }
            break;
        }
        List<Object> lists = new ArrayList<Object>();
        if (poi != null)
            lists.add(poi);
         // isM4 picks the boolean argument: false after a map tap, true for the point passed in;
         // the list height comes from the layer bound each time.
         if(isM4){
			 CldPoiSearchUtil.addSearchDetailLsv(layResults, lists, getContext(), layResults.getBound().getHeight(),
					 null, false, -1, favoriteInfo);
		 }else{
			 CldPoiSearchUtil.addSearchDetailLsv(layResults, lists, getContext(), layResults.getBound().getHeight(),
					 null, true, -1, favoriteInfo);
		 }
    }

    public void getDistrictName(HPDefine.HPWPoint point) {
        // Asynchronous lookup; the callback acts only when isOffline is true and a position came
        // back, so otherwise the list is not redrawn.
        CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, point, getContext(), false,
                new CldPositonInfos.PositionListener() {
                    @Override
                    public void onPositionCallBack(CldPositonInfos.PositionInfor position, boolean isOffline) {
                        if (isOffline && position != null) {
                            CldLog.i("DistrictName========" + position.districtName);
                            // An empty district name, or one equal to the fallback title, keeps
                            // the current address; 2253 is still sent once the result is accepted.
                            if (!TextUtils.isEmpty(position.districtName) && !"地图上的点".equals(position.districtName)) {
                                address = position.districtName;
                            }
                            HFModesManager.sendMessage(null, 2253, null, null);
                        }
                    }
                }, true, false);
    }

    private void setMapCenter(int x, int y, boolean update) {
        final HPDefine.HPWPoint in_wPoint = new HPDefine.HPWPoint();
        in_wPoint.x = x;
        in_wPoint.y = y;
        // Zoom level 2 and cursor mode 1 are applied before the move starts, so the move runs at
        // that zoom.
        CldMapApi.setZoomLevel(2);
        CldMapApi.setMapCursorMode(1);
        CldLocationUtil.setPositionDrawable(this, 0);
        // 平滑移动到点后放置水滴
        CldModeUtils.smoothMoveMap(this, CldMapApi.getBMapCenter(), in_wPoint, true,
                new CldModeUtils.ISmoothMoveMapListener() {
                    @Override
                    public void onMoveEnd(HPDefine.HPWPoint point) {
                        // in_wPoint is final and captured, so the drop goes on the requested
                        // point, not on the point the move reports.
                        CldWaterManager.setWaterPos(in_wPoint, null);
                    }
                });
        if (update) {
            mMapWidget.update(true);
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // A true result means the common handler consumed the click, and the buttons below are
            // not checked.
            if (CldModeUtils.onCommClickHandler(CldModeB41.this, widget.getId(), mSysEnv, getResources(),
                    getApplication()))
                return;
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    // Return removes the water drop before going back; Close leaves it to onClose,
                    // which only hides it.
                    CldWaterManager.destroy();
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_CLOSE:
                    // In E mode the map is first put back on the centre read from index 1 before
                    // the mode exits.
                    if (CldNvBaseEnv.isEMode()) {
                        reTurnToA();
                    }
                    CldModeUtils.hideALayer();
                    HFModesManager.exitMode();
                    break;
                default:
            }
        }
    }

    private void reTurnToA() {
        HPDefine.HPWPoint carPoint = new HPDefine.HPWPoint();
        // Reads the centre at index 1, switches to cursor mode 0, then sets the centre at index 0
        // to that same point and redraws.
        mMapView.getCenter(1, carPoint);
        mMapView.setCursorMode(0);
        mMapView.setCenter(0, carPoint);
        mMapWidget.update(true);
    }

    /**
     * 点击键盘事件
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument args) {
        // Only subtype 2 acts, the same way as the return
        // button. All other events go to the base class.
        switch (args.eventType) {
            case HPWidgetEventType.eWidgetEventType_Key:
                switch (args.getKeyEventArgs().keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        switch (args.eventSubtype) {
                            case HPWidgetKeyEvent.eWidgetKeyEvent_Up:
                                CldWaterManager.destroy();
                                HFModesManager.returnMode();
                                return true;
                        }
                }
        }
        return super.onMessageProc(args);
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                // Posted by getDistrictName after it accepts a result; it redraws with the address
                // it may just have stored.
                case 2253://移点后执行
                    CldLog.i("区域地址-------" + address + "poiname--" + poiname + "poix---" + poiX + "poiY---" + PoiY);
                    displayPoiInfor(address, poiname, poiX, PoiY);
                    break;
                case 2002:
                    // 2002 only redraws the map widget; 2010 and 2011 also redraw the scale
                    // through onUpdate.
                    mMapWidget.update(true);
                    break;
                case 2010:
                case 2011:
                    onUpdate();
                    break;
                case 2009:// 点击在空白处，没有发生触碰任何控件
                    HPVector2D pt = (HPVector2D) msg.obj;
                    // Screen floats are rounded before conversion, so a tap at (10.4, 20.6) is
                    // converted as (10, 21).
                    HPDefine.HPWPoint pos = CldCoordUtil.screen2World(Math.round(pt.x), Math.round(pt.y));
                    //移点并且请求维度获取地址信息代替点搜索功能，
                    isM4 = true;
                    HPVector2D pData = (HPVector2D) msg.obj;
                    //点水滴效果
                    CldWaterManager.startDropAni(pData.x, pData.y, null);
                    CldWaterManager.setVisible(true);
                    CldPositonInfos.PositionInfor positionInfor = new CldPositonInfos.PositionInfor();
                    positionInfor.poiX = pos.x;
                    positionInfor.poiY = pos.y;
                    CldReverseGeoCodeOption reverseGeoCodeOption = new CldReverseGeoCodeOption();
                    reverseGeoCodeOption.location.longitude = pos.x;
                    reverseGeoCodeOption.location.latitude = pos.y;
                    reverseGeoCodeOption.isFilter = false;
                    reverseGeoCodeOption.isFullAddress = true;
                    try {
                        // The listener is set again on every tap, replacing the one on the shared
                        // geocoder; only the reverse-geocode result is handled.
                        cldGeoCoder.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {
                            @Override
                            public void onGetGeoCodeResult(CldGeoCodeResult geoCodeResult) {

                            }

                            @Override
                            public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult reverseGeoCodeResult) {
                                // Only the first returned POI is shown. It updates the title, the
                                // list and the stored poiname, poiX, PoiY and address.
                                if (reverseGeoCodeResult != null && reverseGeoCodeResult.getPoiInfos().size() > 0) {
                                    PoiInfo info = (PoiInfo) reverseGeoCodeResult.getPoiInfos().get(0);
                                    if (info != null) {
                                        poiname = info.name;
                                        address = info.address;
                                        poiX = (int) info.location.longitude;
                                        PoiY = (int) info.location.latitude;
                                        lblTitle.setText(poiname);
                                        displayPoiInfor(address, poiname, poiX, PoiY);
                                    }
                                }

                            }
                        });
                        // If the option is rejected, the trace is printed and the stored point,
                        // title and list keep their previous values.
                        cldGeoCoder.reverseGeoCode(reverseGeoCodeOption);
                    } catch (IllegalSearchArgumentException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2012:
                    HPDefine.HPLPoint point = new HPDefine.HPLPoint();
                    HPVector2D Vec = (HPVector2D) msg.obj;
                    point.x = (long) Vec.x;
                    point.y = (long) Vec.y;
                    HPMapAPI.HPMdPoiLabel poiLabel = new HPMapAPI.HPMdPoiLabel();
                    CldNvBaseEnv.getHpSysEnv().getMapView().hittestPoiLabel(point, poiLabel);
                    // 判断是否有效，无效就不必处理了
                    if ((poiLabel.getPoint() == null) || poiLabel.getPoint().x == 0 || poiLabel.getPoint().y == 0) {
                        break;
                    }
                    // The hit label is handed on as message 2013 rather than handled here, and
                    // return leaves the handler at once.
                    HFModesManager.sendMessage(null, 2013, poiLabel,
                            null);
                    return;
                case 2013:
                    // Like a blank-area tap, a label tap sets isM4, so later list rebuilds pass
                    // false.
                    isM4 = true;
                    CldWaterManager.setVisible(true);
                    final HPMapAPI.HPMdPoiLabel poilabel = (HPMapAPI.HPMdPoiLabel) msg.obj;
                    final HPDefine.HPWPoint poiPoint = poilabel.getPoint();
                    CldMapApi.setMapCursorMode(1);
                    //设置手指状态
                    CldLocationUtil.setPositionDrawable(CldModeB41.this, 0);
                    CldModeUtils.smoothMoveMap(CldModeB41.this, CldMapApi.getBMapCenter(), poiPoint, true,
                            new CldModeUtils.ISmoothMoveMapListener() {

                                @Override
                                public void onMoveEnd(HPDefine.HPWPoint in_wPoint) {
                                    CldWaterManager.setWaterPos(poiPoint, null);
                                }
                            });
                    // The name and coordinates change at once; the address changes only if the
                    // district lookup returns a usable name, and the list is redrawn only when
                    // that lookup posts 2253.
                    poiname = poilabel.wstrName;
                    poiX = (int) poiPoint.x;
                    PoiY = (int) poiPoint.y;

                    lblTitle.setText(poiname);
                    getDistrictName(poiPoint);
                    break;
                case 2021:
                    // Shown while a route is calculated; cancelling the progress aborts the route
                    // plan.
                    CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    });
                    break;
                case 2023:
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                case 2022:
                    // The progress closes and the search results are cleared before navigation
                    // mode 2 is entered.
                    CldProgress.cancelProgress();
                    CldSearchResultUtil.clearSearchResultData();
                    // 进入导航播报画面
                    CldModeUtils.enterNaviGationMode(2);
                    break;
                case 2004:
                    CldLocationUtil.setPositionDrawable(CldModeB41.this, 0);
                    break;
                case 2065:
                    CldSearchResultUtil.setSelectImg(0, -1);
                    break;
                default:
                    break;
            }

        }
    }
}
