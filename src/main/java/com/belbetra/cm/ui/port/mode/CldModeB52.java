/*
 * Shows the current POI search results on a map in a portrait list-map screen, lets the user step
 * through the results and their sub-POIs, and starts route planning to the selected one. onInit
 * fills currentList from the search result in initControls, draws the markers and zooms to fit
 * them, then setCurrentPOiData fills the labels. The selection is the pair
 * currentGroupPosition/currentChildPosition. The previous/next buttons, marker taps arriving
 * through HMIOnMessageListener and the go-here button all read or change that pair, and most then
 * refresh through setCurrentPOiData. Overlays hidden while the mode is shown are made visible
 * again in onPause and onClose.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchGeo.CldGeoInfo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.ols.module.search.parse.ProtGeo.GeoItem;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表-地图模式 
 */
public class CldModeB52 extends BaseHFModeFragment {
    
    
    // 后退
    private final int WIDGET_ID_BTN_BACK     = 1;
    // 关闭
    private final int WIDGET_ID_BTN_CLOSE    = 2;
    // 去这里
    private final int WIDGET_ID_BTN_GOHERE   = 3;
    // 上一个
    private final int WIDGET_ID_BTN_LAST     = 4;
    // 下一个
    private final int WIDGET_ID_BTN_NEXT     = 5;
    /** 模式控件点击事件接口 */
    HFBaseWidget.HFOnWidgetClickInterface mClickListener = null;
    
    /**
     * Search keyword shown in the title label; it is read from the search option in both onInit
     * and initControls.
     */
    String searchKey = "";
    
    /**
     * Index into currentList of the selected result. It starts from the intent's "position" extra,
     * which defaults to 0.
     */
    private int currentGroupPosition = -1;
    /**
     * Index into the selected group's subPois.pois, or -1 when the group item itself is selected.
     * Starting at -1 means the screen opens on a top-level result.
     */
    private int currentChildPosition = -1;
    /** 当前可选数据 */
    List<Object> currentList = new ArrayList<Object>();
    /**
     * Passed to CldModeUtils.onCommClickHandler in the click listener.
     */
    private HPSysEnv mSysEnv = null;

    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    /**
     * Screen-pixel rectangle set in onInit. When setCurrentPOiData is not forced,
     * isMoveToMapCenter tests the selected point against this rectangle to decide whether to
     * recentre the map.
     */
    private int mapLeft = 0;
    private int mapRight = 0;
    private int mapTop = 0;
    private int mapBottom = 0;
    /** 拦截标题栏和底栏的点击 */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Empty body: it is attached to the title and foot bar layers in initControls so those
        // layers receive the tap and do nothing with it.
        @Override
        public void onClick(View view) {
        }
    };
    
    /**
     * Order matters here: initMapView must set mMapView before setCurrentPOiData uses it, and
     * initControls must fill currentList before setCurrentPOiData reads it.
     */
    @Override
    protected boolean onInit() {
        // 默认软键盘不自动弹出
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        Intent mIntent = getIntent();
        searchKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
        // A position beyond the list leaves setCurrentPOiData with empty labels, because every
        // lookup checks the index against currentList.size().
        currentGroupPosition = mIntent.getIntExtra("position", 0);
        
        initMapView();
        initControls();
        CldKclanUtil.initTmcSwitch(this);
        // isForce true with showDetail false goes to setMapCenter, which returns without moving.
        // Only the labels and marker highlight are refreshed, so the view set by zoomToFitSize is
        // kept.
        setCurrentPOiData(false,true);
        
        HFButtonWidget btnZoomOut = getButton("btnZoomOut");
        HFLayerWidget layBtfBar = getLayer("laySetpoint");
        // These bounds are computed after the first setCurrentPOiData call, which is safe because
        // the forced call does not read them. Example: zoom button top 900 gives mapBottom 850; a
        // 720-pixel-wide screen gives mapRight 670.
        mapBottom = btnZoomOut.getBound().getTop() - 50;
        mapTop = layBtfBar.getBound().getTop() + 100;
        HFLabelWidget lblScal = getLabel("lblScale");
        mapRight = HFModesManager.getScreenWidth() - 50;
        mapLeft = lblScal.getBound().getLeft() + lblScal.getBound().getWidth()+30;

        // 设置地图区域
        CldMapUpdateListener.setmMapBoundportrait(getLayer("layTitlebar").getBound());
        
        return super.onInit();
    }

    @Override
    public void onResume() {
        // Re-applies the TMC switch and travel overlay each time the mode comes back, then redraws
        // the scale and map through onUpdate.
        CldKclanUtil.initTmcSwitch(this);
        CldStatisticUtils.statisticSearchInit();
        // 更新出行图层显示
        CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
        onUpdate();
        super.onResume();
    }
    
    @Override
    protected boolean onReEnter() {
        // onPause makes these overlays visible again, so they are hidden once more when the mode
        // is re-entered.
        CldKclanUtil.setKFellowVisible(false);
        CldKclanUtil.setRcEventVisible(false);
        onUpdate();
        return super.onReEnter();
    }
    
    /**
     * 初始化地图
     */
    private void initMapView() {
        // Only the map view setup is guarded against a null widget; the marker, listener and
        // overlay calls below always run.
        mMapWidget = getMapWidget();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        if (null != mMapWidget) {
            mMapView = mMapWidget.getMapView();
            // Cursor mode 1 is also restored by setCurrentPOiData whenever it finds the mode at 0.
            mMapView.setCursorMode(1);
            // 2D模式显示
            CldMapApi.setMapAngleView(0);
        }
        
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        // Map messages, including marker taps, reach this mode through HMIOnMessageListener.
        this.setOnMessageListener(new HMIOnMessageListener());
        CldKclanUtil.setKFellowVisible(false);
        CldKclanUtil.setRcEventVisible(false);
    }
    
    /**
     * 处理点击地图图标的回调
     */
    private void onClickSearchResultMark(List<MapMarker> markerList) {
        // Only the first marker's bundle is read; missing keys default to -1. A non-negative
        // drawIndex wins and selects that top-level item. Otherwise both parentIndex and
        // childIndex must be non-negative, and parentIndex must name a CldPoiInfo in currentList,
        // to select a sub-POI. Example: parentIndex 2, childIndex 0 with five POIs selects group
        // 2, child 0.
        CldLog.i("==onClickSearchResultMark==");
        Bundle bunble = markerList.get(0).getBundle();
        int parentIndex = bunble.getInt("parentIndex", -1);
        int childIndex = bunble.getInt("childIndex", -1);
        int drawIndex = bunble.getInt("drawIndex", -1);
        if (0 > parentIndex && 0 > childIndex && 0 > drawIndex) {
            return;
        }
        if (0 <= drawIndex) {
            CldSearchResultUtil.setSelectImg(drawIndex, -1);
            currentGroupPosition = drawIndex;
            currentChildPosition = -1;
        }else if(0 <= parentIndex && 0 <= childIndex){
            if (currentList.size() > 0) {
                if (currentList.size() > parentIndex
                        && currentList.get(parentIndex) instanceof CldPoiInfo) {
                    CldSearchResultUtil.setSelectImg(parentIndex, childIndex);
                    currentGroupPosition = parentIndex;
                    currentChildPosition = childIndex;
                }
            }
        }
        // Reached whenever at least one index was non-negative, even if the selection did not
        // change. The map is recentred only if the point falls inside the map bounds rectangle.
        setCurrentPOiData(true, false);
    }

    @Override
    protected boolean initControls() {
        // btnFirst acts as "previous" and btnLast as "next"; the IDs map them to
        // WIDGET_ID_BTN_LAST and WIDGET_ID_BTN_NEXT.
        mClickListener = new HMIOnCtrlClickListener();
        CldModeUtils.initCommonControls(this, mClickListener);
        
        CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", mClickListener);
        // 去这里
        CldModeUtils.initControl(WIDGET_ID_BTN_GOHERE, this, "btnSetpoint", mClickListener);
        // 关闭
        CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, this, "btnRight", mClickListener);
        // 上一个
        CldModeUtils.initControl(WIDGET_ID_BTN_LAST, this, "btnFirst", mClickListener);
        // 下一个
        CldModeUtils.initControl(WIDGET_ID_BTN_NEXT, this, "btnLast", mClickListener);

        CldSearchResult result = CldPoiSearch.getInstance().getSearchResult();
        // Takes the POIs of the current page; the page number is 1-based, so page 1 reads list
        // index 0.
        List<CldPoiInfo> poiList = CldPoiSearch.getInstance().getPoiList(CldPoiSearch.getInstance().getPageNum()-1);
        // currentList holds CldPoiInfo entries for keyword and reverse-geocode results, or one
        // CldGeoInfo for an address result. The selection, zoom and go-here code branch on these
        // element types.
        switch (result.resultType) {
            case RESULT_SEARCH:
                if (null != poiList) {
                     currentList.addAll(poiList);
                }
                break;
            case RESULT_LOCATION: // 地址解析
                CldGeoInfo geoInfo = result.geoInfo;
                currentList.add(geoInfo);
                break;
            case RESULT_RGEO: // 地理位置解析
                if (null != result.rgeo && null != result.rgeo.pois) {
                    currentList.addAll(result.rgeo.pois);
                }
            default:
                break;
        }
        searchKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
        
        HFLayerWidget layFootBar = getLayer("laySetpoint");
        HFLayerWidget layTitleBar = getLayer("layTitlebar");
        getLayer("layMiddle");
        getLayer("layBottom");
        layFootBar.setOnClickListener(mOnClickListener);
        layTitleBar.setOnClickListener(mOnClickListener);
        
        HFLabelWidget lblTitle = getLabel("lblTitle");
        lblTitle.setText(searchKey);
        CldRouteUtil.setLineNum(lblTitle, 2);
        
        // Clears the old markers, draws one set for currentList, then highlights the group from
        // the intent with no sub-POI selected.
        CldSearchResultUtil.clearSearchResultData();
        CldSearchResultUtil.searchResult(currentList);
        CldSearchResultUtil.setSelectImg(currentGroupPosition, -1);
        zoomToFitSize(currentList);
        return true;
    }
    
    /**
     * Does nothing unless showDetail is true, so callers that pass false only get a label refresh.
     */
    private void setMapCenter(int poi_x ,int poi_y, boolean showDetail){
        if (showDetail) {
            
            HPWPoint point = new HPWPoint();
            point.x = poi_x;
            point.y = poi_y;
            mMapView.setCenter(1, point);
            mMapWidget.update(true);
        }
    }
    /**
     * 缩放至适当的比例尺
     */
    private void zoomToFitSize(List<Object> currentList) {
        // Zooms only when the first element is a CldPoiInfo, so address results keep the current
        // scale. The box covers the first item, its own sub-POIs and every other item's point;
        // other items' sub-POIs are not included. Example: points (10,20), (30,5) and (15,40) give
        // x 10..30 and y 5..40.
        if (currentList.size() > 0) {

            if (currentList.get(0) instanceof CldPoiInfo) {
                CldPoiInfo poiParentInfo = (CldPoiInfo) currentList.get(0);
                int poiParentX = poiParentInfo.getX();
                int poiParentY = poiParentInfo.getY();
                // tempX/tempY 为最大值, tempX2/tempY2 为最小值
                int tempX = poiParentX;
                int tempX2 = poiParentX;
                int tempY = poiParentY;
                int tempY2 = poiParentY;
                if (null != poiParentInfo.subPois && null != poiParentInfo.subPois.pois
                        && poiParentInfo.subPois.pois.size() > 0) {
                    for (int i = 0; i < poiParentInfo.subPois.pois.size(); i++) {
                        CldPoiInfo poiInfo = poiParentInfo.subPois.pois.get(i);
                        int poi_X = poiInfo.getX();
                        int poi_Y = poiInfo.getY();
                        tempX= tempX > poi_X ? tempX : poi_X;
                        tempX2= tempX2 < poi_X ? tempX2 : poi_X;
                        tempY = tempY > poi_Y ? tempY : poi_Y;
                        tempY2 = tempY2 < poi_Y ? tempY2 : poi_Y;
                    }
                } 
                // Starts at 1 because element 0 already seeded the bounds; each later element is
                // cast to CldPoiInfo.
                for (int k = 1; k < currentList.size(); k++) {
                    CldPoiInfo poiInfo = (CldPoiInfo) currentList.get(k);
                    int poi_X = poiInfo.getX();
                    int poi_Y = poiInfo.getY();
                    tempX= tempX > poi_X ? tempX : poi_X;
                    tempX2= tempX2 < poi_X ? tempX2 : poi_X;
                    tempY = tempY > poi_Y ? tempY : poi_Y;
                    tempY2 = tempY2 < poi_Y ? tempY2 : poi_Y;
                }
                    HFLayerWidget hfTitleLayer = CldModeUtils.findLayerByName(this, "layTitlebar");
                    // The usable width excludes the title layer. Example: title at left 0, width
                    // 300, on a 1280-wide screen gives w = 980.
                    int nRight = hfTitleLayer.getBound().getLeft() + hfTitleLayer.getBound().getWidth();

                    int w = HFModesManager.getScreenWidth() - nRight;
                    int h = HFModesManager.getScreenHeight();
                    // Argument order is min x, max x, min y, max y, then the visible width and
                    // height.
                    CldMapApi.zoomProperScal(tempX2, tempX, tempY2, tempY, w, h, true, 8);
            }
        }
    }
    
	/**
	 * 刷新当前数据
	 * @param showDetail 是否将地图移到当前点
	 * @param isForce 忽略标注点是否显示在界面上,是否强制居中
	 */
	private void setCurrentPOiData(boolean showDetail, boolean isForce) {
        // Restores cursor mode 1 if it has dropped to 0, matching the setting from initMapView.
        if (mMapView.getCursorMode() == 0) {
            mMapView.setCursorMode(1);
        }
	    // Button enable states depend only on the selection pair and currentList, so they are set
	    // before the labels.
	    setLastNextStatus();
	    String street = "";
	    String name = "";
	    String poiDistance = "";
	    int px = 0;
	    int py = 0;
	    // With a sub-POI selected, its name, address, point and distance are shown. An
	    // out-of-range index leaves empty text and point (0,0).
	    if (currentChildPosition >= 0) {
            if (currentList.size() > 0) {
                if (currentList.size() > currentGroupPosition && 0 <= currentGroupPosition) {
                    if (currentList.get(currentGroupPosition) instanceof CldPoiInfo) {
                        CldPoiInfo poiParentInfo = (CldPoiInfo) currentList.get(currentGroupPosition);
                        if (poiParentInfo.subPois.pois.size() > currentChildPosition) {
                            CldPoiInfo poiInfo = poiParentInfo.subPois.pois.get(currentChildPosition);
                            name = poiInfo.name;
                            street = poiInfo.address;
                            px = poiInfo.getX();
                            py = poiInfo.getY();
                            poiDistance = CldModeUtils.getDistanceByLoc(poiInfo.distance, false);
                        }
                    }
                }
            }
        } else {
            if (currentList.size() > 0) {
                if (currentList.size() > currentGroupPosition && 0 <= currentGroupPosition) {
                    if (currentList.get(currentGroupPosition) instanceof CldPoiInfo) {
                        CldPoiInfo poiParentInfo = (CldPoiInfo) currentList.get(currentGroupPosition);
                        name = poiParentInfo.name;
                        street = poiParentInfo.address;
                        px = poiParentInfo.getX();
                        py = poiParentInfo.getY();
                        poiDistance = CldModeUtils.getDistanceByLoc(poiParentInfo.distance, false);
                    }else if (currentList.get(currentGroupPosition) instanceof GeoItem) {
                        CldGeoInfo geoInfo = (CldGeoInfo) currentList.get(currentGroupPosition);
                        px = (int) geoInfo.location.longitude;
                        py = (int) geoInfo.location.latitude;
                        if (null!= geoInfo.pcd) {
                            name = geoInfo.pcd.province+geoInfo.pcd.city+geoInfo.pcd.district;
                        }
                        poiDistance = CldModeUtils.getDistanceByLoc(px, py, false);
                    }else if (currentList.get(currentGroupPosition) instanceof CldGeoInfo) {
                        CldGeoInfo geoInfo = (CldGeoInfo) currentList.get(currentGroupPosition);
                        name = geoInfo.address;
                        px = (int) geoInfo.location.longitude;
                        py = (int) geoInfo.location.latitude;
                        poiDistance = CldModeUtils.getDistanceByLoc(px, py, false);
                    }
                }
            }
        }
        
            // 根据坐标点换算成K码
            HPWPoint point = new HPWPoint();
            point.x = px;
            point.y = py;
            String KCode = CldCoordUtil.cldToKCode(point);
            
        HFLabelWidget poi_name = getLabel("lblName");
        CldRouteUtil.setLineNum(poi_name, 2);
        HFLabelWidget poi_distance = getLabel("lblDistance");
        HFLabelWidget kCode = getLabel("lblKwords");
        poi_name.setText(name);
        // lblDistance shows the street address; the distance text goes into lblKwords together
        // with the K code.
        poi_distance.setText(street);
        if (!TextUtils.isEmpty(KCode)) {
            // A nine-character code is split into three groups of three, so "ABCDEFGHI" becomes
            // "ABC DEF GHI" before the prefix is added.
            if (KCode.length() == 9) {
                KCode = KCode.substring(0, 3) + " " + KCode.substring(3, 6) + " " + KCode.substring(6, 9);
            }
            KCode = "k码：" + KCode;
        }
        // If the distance is empty the label shows only the K code; otherwise the code is appended
        // after three spaces. If both are empty the label is blank.
        if (TextUtils.isEmpty(poiDistance)) {
            poiDistance = KCode;
        } else {
            if (TextUtils.isEmpty(KCode) == false) {
                poiDistance = poiDistance + "   " + KCode;
            }
        }
        kCode.setText(poiDistance);
        
        // Highlights the selected marker; a child index of -1 marks the group itself.
        CldSearchResultUtil.setSelectImg(currentGroupPosition, currentChildPosition);
        
        // Forced calls centre whenever showDetail is true. Otherwise the map is centred only when
        // isMoveToMapCenter accepts the point for the bounds rectangle, and is just redrawn
        // otherwise.
        if (isForce) {
            setMapCenter(px, py, showDetail);
        } else {
            if (CldPoiSearchUtil.isMoveToMapCenter(mapLeft, mapRight, mapTop, mapBottom, point.x, point.y)) {
                setMapCenter(px, py, showDetail);
            }else{
                mMapWidget.update(true);
            }
        }
	}
	/**
	 * Uses the same selection rules as setCurrentPOiData and returns {name, street, px, py,
	 * typeCode}, with the ints autoboxed. For a sub-POI the type code comes from its parent group;
	 * address entries leave it at 0.
	 */
	private Object[] getPOi() {
	    Object object[] = new Object[5];
	    String street = "";
	    String name = "";
	    int px = 0;
	    int py = 0;
	    int nType = 0;
	    if (currentChildPosition >= 0) {
            if (currentList.size() > 0) {
                if (currentList.size() > currentGroupPosition && 0 <= currentGroupPosition) {
                    if (currentList.get(currentGroupPosition) instanceof CldPoiInfo) {
                        CldPoiInfo poiParentInfo = (CldPoiInfo) currentList.get(currentGroupPosition);
                        if (poiParentInfo.subPois.pois.size() > currentChildPosition) {
                            CldPoiInfo poiInfo = poiParentInfo.subPois.pois.get(currentChildPosition);
                            name = poiInfo.name;
                            street = poiInfo.address;
                            px = poiInfo.getX();
                            py = poiInfo.getY();
                            nType= poiParentInfo.typeCode;
                        }
                    }
                }
            }
        } else {
            if (currentList.size() > 0) {
                if (currentList.size() > currentGroupPosition && 0 <= currentGroupPosition) {
                    if (currentList.get(currentGroupPosition) instanceof CldPoiInfo) {
                        CldPoiInfo poiParentInfo = (CldPoiInfo) currentList.get(currentGroupPosition);
                        name = poiParentInfo.name;
                        street = poiParentInfo.address;
                        px = poiParentInfo.getX();
                        py = poiParentInfo.getY();
                        nType= poiParentInfo.typeCode;
                    }else if (currentList.get(currentGroupPosition) instanceof GeoItem) {
                        CldGeoInfo geoInfo = (CldGeoInfo) currentList.get(currentGroupPosition);
                        px = (int) geoInfo.location.longitude;
                        py = (int) geoInfo.location.latitude;
                        if (null!= geoInfo.pcd) {
                            name = geoInfo.pcd.province+geoInfo.pcd.city+geoInfo.pcd.district;
                        }
                    }else if (currentList.get(currentGroupPosition) instanceof CldGeoInfo) {
                        CldGeoInfo geoInfo = (CldGeoInfo) currentList.get(currentGroupPosition);
                        name = geoInfo.address;
                        px = (int) geoInfo.location.longitude;
                        py = (int) geoInfo.location.latitude;
                    }
                }
            }
        }
	    object[0] = name;
	    object[1] = street;
	    object[2] = px;
	    object[3] = py;
	    object[4] = nType;
        return object;
	}

    /**
     * Both buttons are disabled only when the selection is the sole candidate: child 0 of a group
     * with exactly one sub-POI, or group 0 of a one-item list. Every other case this method
     * handles enables both, because stepping wraps around.
     */
    private void setLastNextStatus() {
        HFButtonWidget last = getButton("btnFirst");
        HFButtonWidget next = getButton("btnLast");
        if (currentChildPosition >= 0) {
            if (currentList.size() > 0) {
                if (currentList.size() > currentGroupPosition && 0 <= currentGroupPosition) {
                    if (currentList.get(currentGroupPosition) instanceof CldPoiInfo) {
                        CldPoiInfo poiParentInfo = (CldPoiInfo) currentList.get(currentGroupPosition);
                        if (poiParentInfo.subPois.pois.size() == 1) {
                            if (currentChildPosition == 0) {
                                last.setEnabled(false);
                                next.setEnabled(false);
                            }else{
                                last.setEnabled(true);
                                next.setEnabled(true); 
                            }
                        }else{
                            last.setEnabled(true);
                            next.setEnabled(true); 
                        }
                    }
                }else{
                    last.setEnabled(true);
                    next.setEnabled(true);
                }
            }else{
                last.setEnabled(true);
                next.setEnabled(true);
            }
        }else {
            if (currentGroupPosition == 0 && currentList.size() == 1) {
                last.setEnabled(false);
                next.setEnabled(false);
            }else{
                last.setEnabled(true);
                next.setEnabled(true);
            }
        }
    }
	
	private void promptSearch(final String promptStr){
	    // Posts the toast to the UI thread, so it can be called from any thread.
	    this.getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                Toast.makeText(getContext(), promptStr, Toast.LENGTH_SHORT).show();
            }
        });
	}
	/**
     * 更新比例尺
     */
    @Override
    protected boolean onUpdate() {
        // 绘制比例尺
        CldMapSurround.drawScal();
        // Redraws the map after the scale is drawn so both show together.
        mMapWidget.update(true);
        return super.onUpdate();
    }
    
    @Override
    protected boolean onClose() {
        // Undoes what initMapView and onReEnter hid and removes the search markers before the mode
        // closes.
        CldKclanUtil.setKFellowVisible(true);
        CldKclanUtil.setRcEventVisible(true);
        CldSearchResultUtil.clearSearchResultData();
        return super.onClose();
    }
    
    @Override
    public void onPause() {
        // Restores the overlays while the mode is in the background; onReEnter hides them again.
        CldKclanUtil.setKFellowVisible(true);
        CldKclanUtil.setRcEventVisible(true);
        super.onPause();
    }

    protected class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // Shared controls are handled first; when the common handler returns true, the
            // mode-specific switch is skipped.
            if(CldModeUtils.onCommClickHandler(CldModeB52.this, widget.getId(),mSysEnv,getActivity().getResources(),getApplication())){
                return;
            }
            
            switch (widget.getId()) {
                case WIDGET_ID_BTN_BACK: {
                    HFModesManager.returnMode();
                }
                    break;
                case WIDGET_ID_BTN_CLOSE: {
                    HFModesManager.exitMode();
                }
                    break;
                case WIDGET_ID_BTN_GOHERE: {
                    /* --去这里的事件处理-- */
                    Object[] POiInfo = getPOi();
                    String name = (String) POiInfo[0];
                    int px = (Integer) POiInfo[2];
                    int py = (Integer) POiInfo[3];
                    int nType = (Integer) POiInfo[4];
                    HPRPPosition dstPoiInfo = new HPRPPosition();
                    dstPoiInfo.uiName = name;
                    HPWPoint  point = new HPWPoint();
                    point.x = px;
                    point.y = py;
                    dstPoiInfo.setPoint(point);
                    /* --转到路线规划-- */
                    CldUiRouteUtil.jumpHomePageToPlan(dstPoiInfo);
                    // Markers are cleared after the jump to route planning, so they do not stay on
                    // the map there.
                    CldSearchResultUtil.clearSearchResultData();
                    // 发送统计事件
                    CldNvStatistics.mRoute.EndPOIType = nType;
                    CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
                    if(CldNvStatistics.mbSearch){
                        CldNvStatistics.onEvent("eLandscapeSearchGo_Event", "eLandscapeSearchGo_GoValue"); 
                    }
                } 
                break;
                case WIDGET_ID_BTN_LAST: {
                    // Inside a group, previous wraps from child 0 to the last sub-POI (four
                    // sub-POIs: 0 → 3). At group level it wraps from 0 to size-1 (five items: 0 →
                    // 4).
                    if (currentChildPosition >= 0) {
                        if (currentList.size() > 0) {
                            if (currentList.size() > currentGroupPosition && 0 <= currentGroupPosition) {
                                if (currentList.get(currentGroupPosition) instanceof CldPoiInfo) {
                                    CldPoiInfo poiParentInfo = (CldPoiInfo) currentList
                                            .get(currentGroupPosition);
                                    if (poiParentInfo.subPois.pois.size() > 0) {
                                        if (currentChildPosition == 0) {
                                            currentChildPosition = poiParentInfo.subPois.pois
                                                    .size() - 1;
                                        } else if (currentChildPosition >= 1) {
                                            currentChildPosition--;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (currentGroupPosition == 0) {
                            currentGroupPosition = currentList.size() - 1;
                        } else if (currentGroupPosition >= 1) {
                            currentGroupPosition--;
                        }
                    }
                    setCurrentPOiData(true,false);
                }
                    break;
                case WIDGET_ID_BTN_NEXT: {
                    // Next wraps the same way: with three sub-POIs, child 2 goes back to 0; at
                    // group level the last index goes back to 0. An empty list leaves the group
                    // index unchanged.
                    if (currentChildPosition >= 0) {
                        if (currentList.size() > 0) {
                            if (currentList.size() > currentGroupPosition && 0 <= currentGroupPosition) {
                                if (currentList.get(currentGroupPosition) instanceof CldPoiInfo) {
                                    CldPoiInfo poiParentInfo = (CldPoiInfo) currentList
                                            .get(currentGroupPosition);
                                    if (poiParentInfo.subPois.pois.size() - 1 > currentChildPosition) {
                                        currentChildPosition++;
                                    } else {
                                        currentChildPosition = 0;
                                    }
                                }
                            }
                        }
                    } else if (currentList.size() > 0) {
                        if (currentList.size() - 1 > currentGroupPosition) {
                            currentGroupPosition++;
                        } else {
                            currentGroupPosition = 0;
                        }
                    }
                    setCurrentPOiData(true,false);
                }
                    break;
                default:
                    break;
            }
        }

    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {

            // Every case except marker taps only redraws the map widget.
            switch (msg.what) {
            //缩放消息
            case 2085:
            case 2088:
                CldLog.p("B52  HMIOnMessageListener"+(msg.what == 2088));
                mMapWidget.update(true);
                break;
            //图标点击
            case 2065: {
                // msg.obj is cast without a check, so the sender must post an ArrayList of
                // MapMarker with this message.
                ArrayList<MapMarker> skOverlayItemArrayList = (ArrayList<MapMarker>)msg.obj;
                onClickSearchResultMark(skOverlayItemArrayList);
            }
            break;
            case 2002:
                mMapWidget.update(true);
                break;
            case 1027:
                mMapWidget.update(true);
            default:
                break;
            }
        }
    }
    @Override
    protected String getModeName() {
        // Layout resource this mode is built from.
        return "B52.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }
}
