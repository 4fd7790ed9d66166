/*
 * Shows one chosen search result on the map with a result panel under it, and lets the user pick
 * more points by tapping or long-pressing the map. On init, displayPoiInfor reads the intent to
 * find where the POI comes from: nearby search, keyword or detail search, reverse geocode, a
 * preset POI, or a bundle. It puts that POI in the group list and its sub POIs in the child list,
 * draws the markers and centres the map. updateMapContent keeps currentGroupIndex,
 * currentChildIndex and mCurrentPoiInfo in step with the panel, the marker highlight and the map
 * centre. Map events arrive as numbered messages in HMIOnMessageListener, and updateLayerVisable
 * fills or hides the bubble layer "layResults1". Async geocode and POI lookups post their answers
 * back as messages 2099 and 2101, so the bubble is only rebuilt inside the message handler.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.navi.util.CldNvPayPoi;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.ViewPageAdapter;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.ols.module.paypoi.CldBllKPayPoi;
import com.belbetra.ols.module.paypoi.CldKPayPoiAPI;
import com.belbetra.ols.module.paypoi.bean.CldPayPoi;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CldModeP7.P7Observer so that onCdzIdleChange can write into the shown POI while this
 * mode is alive; it is registered in onInit and removed in onDestroy.
 */
public class CldModeB4 extends BaseHFModeFragment implements CldModeP7.P7Observer {
    /**
     * Local widget IDs given to CldModeUtils.initControl for "btnLeft" and "btnRight"; the click
     * switch matches on them, next to the literal 10008.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_CLOSE = 2;

    private HPSysEnv mSysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;

    private Bundle poiBundle = null;

    private HFLayerWidget layResults = null;
    private HFLayerWidget layTitlebar = null;

    /**
     * Both indices use -1 for "nothing selected"; updateMapContent tests currentChildIndex < 0 to
     * decide whether the child list view must be built or only paged.
     */
    private int currentGroupIndex = -1;
    private int currentChildIndex = -1;
    /**
     * Sub POIs of the displayed POI, copied from its subPois in displayPoiInfor; the list is only
     * replaced when that POI has at least one sub POI.
     */
    private List<Object> currentChildPoiList = new ArrayList<Object>();
    /**
     * Holds at most one entry, the POI picked in displayPoiInfor; it is the list drawn as search
     * markers, both there and again in onReEnter.
     */
    private List<Object> currentGroupPoiList = new ArrayList<Object>();
    /**
     * Selected POI, replaced by a list entry in updateMapContent or by a marker's data in
     * onClickSearchResultMark.
     */
    private Object mCurrentPoiInfo = new Object();
    private int searchType = 0;
    /**
     * Free map area between the scale label, the zoom-in button, the title bar and the result
     * layer, measured from widget bounds in initControls.
     */
    private int mapLeft = 0, mapRight = 0, mapTop = 0, mapBottom = 0;
    /**
     * World coordinates of the last tapped map label, saved in case 2013 so the async POI callback
     * can copy them back onto the PositionInfor it receives.
     */
    private long poiX = 0L, poiY = 0L;
    /**
     * Bubble type last passed to updateLayerVisable; types 2, 3 and 4 show the bubble and 5 hides
     * it, and the message handler then sets this to 0 or 1 after some bubbles.
     */
    private int poitype = 5;
    /**
     * Set by onCdzIdleChange and cleared in onPause, so the next onResume rebuilds the bubble from
     * mPoiSpec once per change.
     */
    private boolean isCdzIdleChange = false;
    /**
     * A plain map tap (2012) clears this, while a long press, a label tap and bubble types 4 and 6
     * set it; the reverse-geocode callback posts its result only while it is true, so a tap made
     * before the answer arrives keeps the bubble hidden.
     */
    boolean isNeedShowLayer = true;

    /**
     * Given to the list views built in updateMapContent; a page or item change re-selects that
     * group/child, and a null view is ignored.
     */
    CldPoiSearchUtil.OnUpdateActivity mOnUpdateActivity = new CldPoiSearchUtil.OnUpdateActivity() {
        @Override
        public void onUpdate(Object viewObject, int groupPosition, int childPosition, int position) {
            if (null == viewObject) {
                return;
            }
            updateMapContent(groupPosition, childPosition);
        }
    };

    @Override
    protected boolean onInit() {
        CldKfriendsReportApi.getInstance().reportTask(1003);
        CldStatisticUtils.startSearchResult();
        // initMapView must run first: it sets mMapWidget and mMapView, which the update below and
        // updateMapContent inside displayPoiInfor use.
        initMapView();
        initControls();
        CldMapApi.setZoomLevel(2);
        mMapWidget.update(true);
        CldMapSurround.drawScal();
        displayPoiInfor();
        // Registered after displayPoiInfor, so mPoiSpec is already assigned when P7 callbacks can
        // arrive.
        CldModeP7.addP7Observer(this);
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        CldKclanUtil.setKFellowVisible(false);
        CldKclanUtil.setRcEventVisible(false);
        CldMapSurround.setIsDisplayNear(true);// 添加周边搜显示
        CldMapApi.setZoomLevel(2);
        mMapWidget.update(true);
        CldMapSurround.drawScal();
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        // Redraws markers from the saved group list and restores the saved selection; if both
        // indices are still -1, neither list branch runs and only the highlight and map centre are
        // refreshed.
        CldSearchResultUtil.searchResult(currentGroupPoiList);
        updateMapContent(currentGroupIndex, currentChildIndex);
        onUpdate();
        return super.onReEnter();
    }

    @Override
    public void onResume() {
        CldMapSurround.setIsDisplayNear(true);// 添加周边搜显示
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
        CldKclanUtil.setKFellowVisible(false);
        CldKclanUtil.setRcEventVisible(false);
        CldKclanUtil.initTmcSwitch(this);
        CldStatisticUtils.statisticSearchInit();
        onUpdate();

        // When onCdzIdleChange stored a new value in mPoiSpec, the bubble is rebuilt as type 3
        // from it and poitype is set to 0, matching what message 2101 does.
        if (isCdzIdleChange) {
            updateLayerVisable(3, mPoiSpec);
            poitype = 0;
        }
        super.onResume();
    }

    /**
     * Looks up the map widget and system env, puts the map into cursor mode 1 with a flat view
     * angle, and installs the message listener that handles every map event below.
     */
    private void initMapView() {
        mMapWidget = getMapWidget();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        // mMapView is only set when a map widget exists; later methods call it without a check.
        if (null != mMapWidget) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
            CldMapApi.setMapAngleView(0);// 地图俯仰角
            CldModeUtils.updateBuildShow(false);
        }
        CldKclanUtil.setKFellowVisible(false);
        CldKclanUtil.setRcEventVisible(false);
        setOnMessageListener(new HMIOnMessageListener());
    }

    @Override
    public void onCdzIdleChange(String cdz_idle) {
        if (null == mPoiSpec) {
            return;
        }
        isCdzIdleChange = true;
        mPoiSpec.deepInfo.cdz_idle = cdz_idle;
    }

    @Override
    public void onDestroy() {
        // Unregister so CldModeP7 stops calling into this mode once it is destroyed.
        CldModeP7.removeP7Observer(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        CldSearchResultUtil.setSearchMarkerShowVisible(false);
        super.onStop();
    }

    @Override
    protected boolean onClose() {
        // Puts back the overlays hidden during the search and clears the search markers' data
        // before leaving.
        CldKclanUtil.setKFellowVisible(true);
        CldKclanUtil.setRcEventVisible(true);
        CldMapSurround.setIsDisplayNear(false); // 隐藏周边搜图层
        CldMapSurround.setNear_center_wPoint(null);
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        CldSearchResultUtil.clearSearchResultData();
        Long cost = CldStatisticUtils.getSearchExitTime();
        // The exit-time event is only sent when CldNvStatistics.mbSearch is set; the cost is
        // logged either way.
        if (CldNvStatistics.mbSearch) {
            CldNvStatistics.onEvent("eSearchExit_Time_Event", cost.toString());
        }
        CldLog.i("B4", "onClose search cost time = " + cost);
        CldVoiceApi.PlayVoice(".", -1);
        CldStatisticUtils.onExitRouteResult();
        return super.onClose();
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // Shared buttons are handled by CldModeUtils first; when it returns true the click is
            // consumed, so only the remaining IDs reach the switch.
            if (CldModeUtils.onCommClickHandler(CldModeB4.this, widget.getId(), mSysEnv, getResources(),
                    getApplication())) {
                return;
            }
            int id = widget.getId();
            switch (id) {
                case WIDGET_ID_BTN_RETURN:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_CLOSE:
                    // 回到E模式需保持A模式的状态
                    if (CldNvBaseEnv.isEMode()) {
                        CldModeB4.this.reTurnToA();
                    }
                    // Unlike the return button, which steps back one mode, close hides the A layer
                    // and exits the mode.
                    CldModeUtils.hideALayer();
                    HFModesManager.exitMode();
                    break;
                // Widget 10008 hides the bubble through type 5.
                case 10008:
                    updateLayerVisable(5, null);
                    break;
            }
        }
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        CldModeUtils.initCommonControls(CldModeB4.this, listener);
        CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, CldModeB4.this, "btnRight", listener, true, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, CldModeB4.this, "btnLeft", listener, true, true);

        HFButtonWidget btnZoomIn = getButton("btnZoomIn");
        HFLabelWidget lblScale = getLabel("lblScale");
        // Map bounds: left is the scale label's right edge, right is the zoom-in button's left
        // edge, top is 100 below the title bar and bottom is 50 above the result layer; e.g. a
        // title bar at top 0 with height 80 gives mapTop 180.
        mapRight = btnZoomIn.getBound().getLeft();
        mapLeft = lblScale.getBound().getLeft() + lblScale.getBound().getWidth();
        layTitlebar = getLayer("layTitlebar");
        mapTop = layTitlebar.getBound().getTop() + layTitlebar.getBound().getHeight() + 100;
        layResults = getLayer("layResults");
        mapBottom = layResults.getBound().getTop() - 50;
        // Also called in onResume, so the switch is set up again after every resume.
        CldKclanUtil.initTmcSwitch(this);
        return true;

    }

    @Override
    protected boolean onUpdate() {
        // Draws the scale before forcing the map widget to redraw.
        CldMapSurround.drawScal();
        mMapWidget.update(true);
        return super.onUpdate();
    }

    /**
     * POI shown when the mode opened; it stays null until the end of displayPoiInfor, and
     * onCdzIdleChange and onResume both check or use it.
     */
    private CldSearchSpec.CldPoiInfo mPoiSpec;

    /**
     * Picks the POI to show by searchType from the intent: 1 for nearby search, 0 for keyword or
     * detail search, 4 for CldModeUtils.poispec, and any other value for the "PoiInfo" bundle. It
     * then sets the title, fills the lists, draws the marker and centres the map on that POI.
     */
    private void displayPoiInfor() {
        String title = "";
        String searchKey = "";
        int x = 0, y = 0;
        int idx = 0;
        boolean isDetail = false;
        CldSearchSpec.CldPoiInfo mpoiSpec = null;
        Intent intent = this.getIntent();

        // Resetting both indices makes the updateMapContent call below take the group branch
        // instead of paging an old child list.
        currentGroupIndex = -1;
        currentChildIndex = -1;
        if (null != intent) {
            searchType = intent.getIntExtra("searchType", 0);
            // A missing "result_idx" means index 0; an index past the end of the list leaves
            // mpoiSpec null, so no marker is drawn.
            idx = intent.getIntExtra("result_idx", 0);
            isDetail = intent.getBooleanExtra("isDetail", false);
        }
        if (searchType == 1) {
            // 周边搜列表列表
            searchKey = CldPoiNearSearch.getInstance().getPoiNearbySearchOption().keyword;
            if (CldPoiNearSearch.getInstance().getSearchResult().pois.size() > idx) {
                CldSearchSpec.CldPoiInfo poi = CldPoiNearSearch.getInstance().getSearchResult().pois.get(idx);
                title = poi.name;
                CldPoiSearchUtil.getPoiAddress(poi);
                x = poi.getX();
                y = poi.getY();
                mpoiSpec = poi;
            }

        } else if (searchType == 0) {
            CldSearchResult searchResult = null;
            // isDetail reads the detail search's result; in that case the title key is the POI's
            // own name instead of the typed keyword.
            if (isDetail) {
                searchResult = CldPoiDetail.getInstance().getSearchResult();
            } else {
                searchResult = CldPoiSearch.getInstance().getSearchResult();
            }
            switch (searchResult.resultType) {
                case RESULT_SEARCH:
                    if (searchResult.pois.size() > idx) {
                        CldSearchSpec.CldPoiInfo poi = searchResult.pois.get(idx);
                        if (isDetail) {
                            searchKey = searchResult.pois.get(idx).name;
                        } else {
                            searchKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
                        }
                        title = poi.name;
                        CldPoiSearchUtil.getPoiAddress(poi);
                        x = poi.getX();
                        y = poi.getY();
                        mpoiSpec = poi;
                    }
                    break;
                case RESULT_RGEO:
                    // Reverse-geocode results take the POI from rgeo.pois at the same index; a
                    // null rgeo or list leaves nothing selected.
                    if (null != searchResult.rgeo) {
                        if (null != searchResult.rgeo.pois) {
                            if (searchResult.rgeo.pois.size() > idx) {
                                searchKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
                                CldSearchSpec.CldPoiInfo poi = searchResult.rgeo.pois.get(idx);
                                title = poi.name;
                                CldPoiSearchUtil.getPoiAddress(poi);
                                x = poi.getX();
                                y = poi.getY();
                                mpoiSpec = poi;
                                CldLog.p("b4b4 poiX = " + x + "--poiY=" + y);
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        } else if (searchType == 4) {
            CldSearchSpec.CldPoiInfo searchResult = CldModeUtils.poispec;
            x = searchResult.getX();
            y = searchResult.getY();
            title = searchResult.name;
            mpoiSpec = searchResult;
        } else {
            // Fallback source: the POI is built from bundle values, and a missing poiX or poiY
            // becomes 0; e.g. searchType 3 lands here.
            poiBundle = intent.getBundleExtra("PoiInfo");
            searchKey = poiBundle.getString("searchKey");
            title = poiBundle.getString("poiName");
            String address = poiBundle.getString("address");
            x = poiBundle.getInt("poiX", 0);
            y = poiBundle.getInt("poiY", 0);
            mpoiSpec = new CldSearchSpec.CldPoiInfo();
            if (null != title) {
                mpoiSpec.name = title;
            }
            mpoiSpec.address = address;
            mpoiSpec.location.longitude = x;
            mpoiSpec.location.latitude = y;
        }
        HFLabelWidget lblTitle = getLabel("lblTitle");
        // The search keyword is preferred as the title, and the POI name is used only when the
        // keyword is empty.
        if (TextUtils.isEmpty(searchKey)) {
            lblTitle.setText(title);
        } else {
            lblTitle.setText(searchKey);
        }
        // The group list gets at most this one POI; when it has no sub POIs, the child list keeps
        // whatever it held before.
        List<Object> groupPois = new ArrayList<Object>();
        if (mpoiSpec != null) {
            groupPois.add(mpoiSpec);
            if (mpoiSpec.subPois.pois.size() > 0) {
                currentChildPoiList.clear();
                currentChildPoiList.addAll(mpoiSpec.subPois.pois);
            }
        }
        currentGroupPoiList.clear();
        currentGroupPoiList.addAll(groupPois);
        // Old markers are cleared before the new list is drawn; updateMapContent(0, -1) then
        // builds the detail list for group 0 and sets currentGroupIndex to 0.
        CldSearchResultUtil.clearSearchResultData();
        CldSearchResultUtil.searchResult(currentGroupPoiList);
        updateMapContent(0, currentChildIndex);
        CldSearchResultUtil.setSelectImg(0, currentChildIndex);
        // isRoute false centres on the POI without forcing a widget update here.
        setMapCenter(x, y, false);
        displayNearImg();
        // Assigned last, so onCdzIdleChange stays a no-op until the lists and map are ready.
        mPoiSpec = mpoiSpec;
    }

    @Override
    public void onPause() {
        CldKclanUtil.setKFellowVisible(true);
        CldKclanUtil.setRcEventVisible(true);
        CldMapSurround.setIsDisplayNear(false);
        CldSearchResultUtil.setSearchMarkerShowVisible(false);
        // Clearing the flag here means onResume only rebuilds the bubble for changes that arrive
        // after this pause.
        isCdzIdleChange = false;
        super.onPause();
    }

    // 显示周边搜索界面x,y
    private void displayNearImg() {
        // Only nearby search marks a centre: the search option's location, cast to long, becomes
        // the centre drawn by CldMapSurround.
        if (searchType == 1) {
            HPDefine.HPWPoint near_center_wPoint = new HPDefine.HPWPoint();
            near_center_wPoint.x = (long) CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.longitude;
            near_center_wPoint.y = (long) CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.latitude;
            CldMapSurround.setNear_center_wPoint(near_center_wPoint);
            CldMapSurround.setIsDisplayNear(true);
        }
    }

    @SuppressWarnings("unchecked")
    private void onClickSearchResultMark(List<MapMarker> mapmarklist) {
        // Only the first marker in the list is used; its data becomes the current POI before the
        // selection is applied.
        MapMarker mapMarker = mapmarklist.get(0);
        mCurrentPoiInfo = mapMarker.getDataEx();
        Bundle bundle = mapMarker.getBundle();
        int parentIndex = bundle.getInt("parentIndex", -1);
        int childIndex = bundle.getInt("childIndex", -1);
        int drawIndex = bundle.getInt("drawIndex", -1);
        // Indices missing from the marker bundle default to -1; with all three negative, the click
        // is ignored.
        if (parentIndex < 0 && childIndex < 0 && drawIndex < 0) {
            return;
        }
        // drawIndex wins and selects a group with no child; otherwise both parent and child must
        // be set, e.g. parentIndex 0, childIndex 2 and drawIndex -1 give updateMapContent(0, 2).
        if (drawIndex >= 0) {
            updateMapContent(drawIndex, -1);
        } else if (parentIndex >= 0 && childIndex >= 0) {
            updateMapContent(parentIndex, childIndex);
        }
    }

    /**
     * Moves the selection to a group or child, updates the list view, sets mCurrentPoiInfo to the
     * matching entry and centres the map on it.
     */
    private void updateMapContent(int groupIndex, int childIndex) {
        if (childIndex >= 0) {
            // On the first child pick the child list view is built; later picks only page it, e.g.
            // calling (0, 3) twice builds once and then pages to 3. If the child list is empty,
            // currentChildIndex stays -1.
            if (currentChildIndex < 0) {
                if (currentChildPoiList.size() > 0) {
                    currentChildIndex = childIndex;
                    CldPoiSearchUtil.addSearchChildLsv(layResults, currentChildPoiList, getContext(),
                            layResults.getBound().getHeight(), groupIndex, childIndex, mOnUpdateActivity, null);
                }
            } else {
                currentChildIndex = childIndex;
                if (currentChildPoiList.size() > 0) {
                    CldPoiSearchUtil.displayPageIndex(childIndex, layResults, currentChildPoiList);
                }
            }
            currentGroupIndex = groupIndex;
            // The index is range-checked, so an out-of-range child keeps the earlier
            // mCurrentPoiInfo.
            if (currentChildPoiList.size() > childIndex) {
                mCurrentPoiInfo = currentChildPoiList.get(childIndex);
            }
        } else if (groupIndex >= 0) {
            // A group-only pick rebuilds the detail list and clears the child index.
            CldPoiSearchUtil.addSearchDetailLsv(layResults, currentGroupPoiList, getContext(),
                    layResults.getBound().getHeight(), mOnUpdateActivity, false, groupIndex, null);
            currentGroupIndex = groupIndex;
            currentChildIndex = -1;
            if (currentGroupPoiList.size() > groupIndex) {
                mCurrentPoiInfo = currentGroupPoiList.get(groupIndex);
            }
        }
        // The highlight follows the stored indices even when neither branch above ran.
        CldSearchResultUtil.setSelectImg(currentGroupIndex, currentChildIndex);
        // In cursor mode 0 the map is switched back to mode 1 before centring, so the POI view
        // replaces the other view.
        if (mMapView.getCursorMode() == 0) {
            mMapView.setCursorMode(1);
            CldLocationUtil.setPositionDrawable(this, 0);
            setMapCenter(((CldSearchSpec.CldPoiInfo) mCurrentPoiInfo).getX(),
                    ((CldSearchSpec.CldPoiInfo) mCurrentPoiInfo).getY(), true);
            CldLocationUtil.setPositionDrawable(this, 0);
        } else {
            CldLocationUtil.setPositionDrawable(this, 0);
            if (null == mCurrentPoiInfo) {
                return;
            }
            if (mCurrentPoiInfo instanceof CldSearchSpec.CldPoiInfo) {
                setMapCenter(((CldSearchSpec.CldPoiInfo) mCurrentPoiInfo).getX(),
                        ((CldSearchSpec.CldPoiInfo) mCurrentPoiInfo).getY(), true);
            }
        }
    }

    /**
     * Stores the bubble type and shows or hides "layResults1". Types 2, 3 and 4 rebuild the bubble
     * as a one-page pager for mPoistInfo, and type 5 hides it and the water marker. Any other
     * value only updates poitype; e.g. 1 changes nothing on screen.
     */
    protected void updateLayerVisable(int poitype, CldSearchSpec.CldPoiInfo mPoistInfo) {
        this.poitype = poitype;
        HFLayerWidget layResults1 = getLayer("layResults1");
        if (poitype == 6 || poitype == 4) {
            isNeedShowLayer = true;
        }
        if (poitype == 4 || poitype == 2 || poitype == 3) {
            CldMapApi.setMapCursorMode(1);
            CldLocationUtil.updatePostionDrawable(this);
            layResults1.setVisible(true);
            // A fresh bubble is inflated on every call, and removeAllViews ensures the layer holds
            // only that one.
            RelativeLayout relBubble = (RelativeLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.search_poi_item, null);
            CldModeUtils.formatViewSize(relBubble);
            LinearLayout linShow = (LinearLayout) relBubble.findViewById(R.id.point_liner);
            // The R.id.point_liner row is made invisible but still takes up its space in the
            // layout.
            linShow.setVisibility(View.INVISIBLE);
            layResults1.removeAllViews();
            layResults1.addView(relBubble);

            ArrayList<View> listView = new ArrayList<View>();
            listView.clear();
            List<Object> lstpoi = new ArrayList<Object>();
            lstpoi.add(mPoistInfo);
            View view = CldPoiSearchUtil.getGroupItemView(layResults1, lstpoi, getContext(), false, 0, null);
            listView.add(view);
            ViewPager viewPager = (ViewPager) relBubble.findViewById(R.id.viewPager_poi);
            ViewPageAdapter viewPageAdapter = new ViewPageAdapter(getActivity(), listView);
            // The page listener is cleared before the single-page adapter is attached, and page 0
            // is selected.
            viewPager.setOnPageChangeListener(null);
            viewPager.setAdapter(viewPageAdapter);
            viewPager.setCurrentItem(0);
        } else if (poitype == 5) {
            layResults1.setVisible(false);
            CldWaterManager.setVisible(false);
        }
    }

    /**
     * Turns the pressed screen point into world coordinates and plays a drop animation at the
     * screen position. A type 4 bubble with a fixed default name appears at once, and then a
     * reverse geocode starts whose answer comes back as message 2099.
     */
    private void long_press_map(Message msg) {
        HPVector2D mouseCoord = (HPVector2D) msg.obj;
        // Screen coordinates are rounded to whole pixels before the conversion to world
        // coordinates.
        int x = Math.round(mouseCoord.x);
        int y = Math.round(mouseCoord.y);
        HPDefine.HPWPoint wpos = CldCoordUtil.screen2World(x, y);
        CldWaterManager.startDropAni(mouseCoord.x, mouseCoord.y, null);
        isNeedShowLayer = true;
        CldWaterManager.setVisible(true);
        // 标记气泡
        CldPositonInfos.PositionInfor inf = new CldPositonInfos.PositionInfor();
        inf.poiX = wpos.x;
        inf.poiY = wpos.y;
        inf.poiName = "地图上的点";
        CldStatisticUtils.setKUShareSource(1);
        updateLayerVisable(4, CldPoiSearchUtil.positionInfoToPoiSpec(inf));

        // 显示周边逆地理信息
        CldReverseGeoCodeOption reverseGeoCodeOption = new CldReverseGeoCodeOption();
        reverseGeoCodeOption.location.longitude = wpos.x;
        reverseGeoCodeOption.location.latitude = wpos.y;
        reverseGeoCodeOption.isFilter = false;
        reverseGeoCodeOption.isFullAddress = true;
        // An invalid option only prints the stack trace, and the placeholder bubble stays.
        try {
            cldGeoCoder.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {

                @Override
                public void onGetGeoCodeResult(CldGeoCodeResult arg0) {

                }

                @Override
                public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {
                    if (result != null && result.getPoiInfos().size() > 0) {
                        if (isNeedShowLayer) { // 异步返回后判断是否需要显示气泡
                            List<CldSearchSpec.CldPoiInfo> cldInfos = result.getPoiInfos();
                            CldModeB4.this.sendMessage(2099, cldInfos);
                        }
                    }
                }
            });
            cldGeoCoder.reverseGeoCode(reverseGeoCodeOption);
        } catch (IllegalSearchArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * One geocoder is used for the whole mode, and each long press sets a new result listener on
     * it.
     */
    private CldGeoCoder cldGeoCoder = CldGeoCoder.newInstance();

    /**
     * Sets the map centre through index 1, the same one reTurnToA reads; isRoute true also forces
     * the widget to redraw.
     */
    private void setMapCenter(int wX, int wY, boolean isRoute) {
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = wX;
        point.y = wY;
        mMapView.setCenter(1, point);
        if (isRoute) {
            mMapWidget.update(true);
        }
    }

    /**
     * Copies the centre from index 1 to index 0 while switching to cursor mode 0, so the map stays
     * on the same spot after the mode exits.
     */
    private void reTurnToA() {
        HPDefine.HPWPoint center = new HPDefine.HPWPoint();
        mMapView.getCenter(1, center);
        mMapView.setCursorMode(0);
        mMapView.setCenter(0, center);
        mMapWidget.update(true);
    }

    @Override
    protected String getModeName() {
        return "B4.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Dispatches map, route and search events by msg.what; 2099 and 2101 are posted by this
     * class's own async callbacks.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @SuppressWarnings("unchecked")
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                // These two messages only redraw the map.
                case 1027:
                case 2002:
                    mMapWidget.update(true);
                    break;
                case 2004:
                    CldLocationUtil.setPositionDrawable(CldModeB4.this, 0);
                    break;
                case 2009:
                    long_press_map(msg);
                    break;
                case 2021:
                    // Shows the route-calculation progress; cancelling it stops the route plan.
                    CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    });
                    break;
                case 2022:
                    // Route ready: the progress is closed and the search data cleared before
                    // entering navigation.
                    CldProgress.cancelProgress();
                    CldSearchResultUtil.clearSearchResultData();
                    CldModeUtils.enterNaviGationMode(1);
                    break;
                case 2023:
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                case 2065:
                    // A marker click changes the selection and always hides any map-point bubble.
                    ArrayList<MapMarker> overLaymarklist = (ArrayList<MapMarker>) msg.obj;
                    onClickSearchResultMark(overLaymarklist);
                    updateLayerVisable(5, null);
                    break;
                case 2071:
                    // Any payload that is not a POI is ignored.
                    if (null == msg.obj || !(msg.obj instanceof CldSearchSpec.CldPoiInfo)) {
                        break;
                    }
                    final CldSearchSpec.CldPoiInfo info = (CldSearchSpec.CldPoiInfo) msg.obj;
                    CldMapApi.setMapCursorMode(1);
                    CldLocationUtil.setPositionDrawable(CldModeB4.this, 0);
                    final HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
                    mPoint.x = info.getX();
                    mPoint.y = info.getY();
                    // The map glides to the POI, and the water marker is placed only when the move
                    // ends; the type 4 bubble below appears before that.
                    CldModeUtils.smoothMoveMap(CldModeB4.this, CldMapApi.getBMapCenter(), mPoint, true,
                            new CldModeUtils.ISmoothMoveMapListener() {
                                @Override
                                public void onMoveEnd(HPDefine.HPWPoint wCenter) {
                                    CldWaterManager.setWaterPos(mPoint, null);
                                }
                            });
                    updateLayerVisable(4, info);

                    // 查询是否是已缓存的付费搜
                    CldKPayPoiAPI.getInstance().getPayPoiDetail(info.uid,
                            new CldBllKPayPoi.ICldGetPayPoiDetailListener() {

                        @Override
                        public void onGetPayPoiDetailResult(int errId, CldPayPoi poi) {
                            if (errId == 0 && null != poi) {
                                List<CldSearchSpec.CldPoiInfo> mPois = new ArrayList<CldSearchSpec.CldPoiInfo>();
                                mPois.add(CldNvPayPoi.getInstance().convertPayPoi2Info(poi));
                                sendMessage(2101, mPois);
                            }
                        }
                    });
                    break;
                case 2013: // 地图上点位选中
                    // The label point is copied into poiX and poiY because the callback below
                    // overwrites the PositionInfor coordinates with them.
                    poitype = 0;
                    isNeedShowLayer = true;
                    final HPMapAPI.HPMdPoiLabel label = (HPMapAPI.HPMdPoiLabel) msg.obj;
                    final HPDefine.HPWPoint poiPoint = label.getPoint();
                    CldMapApi.setMapCursorMode(1);
                    CldLocationUtil.setPositionDrawable(CldModeB4.this, 0);
                    CldWaterManager.setVisible(true);
                    CldModeUtils.smoothMoveMap(CldModeB4.this, CldMapApi.getBMapCenter(), poiPoint, true,
                            new CldModeUtils.ISmoothMoveMapListener() {
                                @Override
                                public void onMoveEnd(HPDefine.HPWPoint wCenter) {
                                    CldWaterManager.setWaterPos(poiPoint, null);
                                }
                            });

                    CldPositonInfos.PositionInfor mPi = new CldPositonInfos.PositionInfor();
                    // An empty label name falls back to a fixed default name, both here and in the
                    // callback.
                    if (TextUtils.isEmpty(label.wstrName)) {
                        mPi.poiName = "地图上的点";
                    } else {
                        mPi.poiName = label.wstrName;
                    }
                    mPi.poiX = poiPoint.x;
                    mPi.poiY = poiPoint.y;
                    poiX = poiPoint.x;
                    poiY = poiPoint.y;
                    mPi.typeCode = (int) label.ulTypeCode;
                    // A type 4 bubble is shown at once from the label, and the lookup below may
                    // replace it through 2101.
                    updateLayerVisable(4, CldPoiSearchUtil.positionInfoToPoiSpec(mPi));

                    CldPoiSearchUtil.getPoiInforByPoint2(CldPositonInfos.PositionType.POSITION_ALL, poiPoint,
                            label.lPoiID, label.wstrName, false, new CldPoiSearchUtil.PoiCallBackListener() {

                                @Override
                                public void onPoiCallBack(CldPositonInfos.PositionInfor inf, boolean flag,
                                        CldSearchSpec.CldPoiInfo info) {
                                    boolean isHaveAddr = false;
                                    // With no POI info, the position info only updates the bubble
                                    // when it has a district id above 0 or a district name; e.g.
                                    // id 0 with an empty name leaves the placeholder.
                                    if (null == info) {
                                        if (null != inf) {
                                            if (TextUtils.isEmpty(label.wstrName)) {
                                                inf.poiName = "地图上的点";
                                            } else {
                                                inf.poiName = label.wstrName;
                                            }
                                            inf.poiId = "" + label.lPoiID;
                                        }
                                        if (null != inf && (inf.districtId > 0 || !"".equals(inf.districtName))) {
                                            isHaveAddr = true;
                                        }
                                        if (null != inf && isHaveAddr) {
                                            List<CldSearchSpec.CldPoiInfo> mPoiInfos =
                                                    new ArrayList<CldSearchSpec.CldPoiInfo>();
                                            inf.poiX = poiX;
                                            inf.poiY = poiY;
                                            mPoiInfos.add(CldPoiSearchUtil.positionInfoToPoiSpec(inf));
                                            CldModeB4.this.sendMessage(2101, mPoiInfos);
                                        }
                                    } else {
                                        // A full POI is posted unchanged as the new bubble
                                        // content.
                                        List<CldSearchSpec.CldPoiInfo> mPois = new ArrayList<CldSearchSpec.CldPoiInfo>();
                                        mPois.add(info);
                                        CldModeB4.this.sendMessage(2101, mPois);
                                    }
                                }
                            }, true, false);
                    break;

                case 2099:
                    // Reverse-geocode answer: the first POI becomes a type 2 bubble and poitype
                    // becomes 1; an empty list is ignored.
                    List<CldSearchSpec.CldPoiInfo> results = (List<CldSearchSpec.CldPoiInfo>) msg.obj;
                    if (null != results && results.size() > 0) {
                        updateLayerVisable(2, results.get(0));
                        poitype = 1;
                    }
                    break;
                case 2101:
                    // Detailed POI answer: the first entry becomes a type 3 bubble and poitype
                    // becomes 0.
                    List<CldSearchSpec.CldPoiInfo> subresults = (List<CldSearchSpec.CldPoiInfo>) msg.obj;
                    if (null != subresults && subresults.size() > 0) {
                        updateLayerVisable(3, subresults.get(0));
                        poitype = 0;
                    }
                    break;
                case 2012: // 点击地图
                    // Cleared first, so any reverse-geocode answer still pending is dropped.
                    isNeedShowLayer = false;
                    HPVector2D mouseCoord = (HPVector2D) msg.obj;
                    HPDefine.HPLPoint wPoint = new HPDefine.HPLPoint();
                    wPoint.x = (long) mouseCoord.x;
                    wPoint.y = (long) mouseCoord.y;
                    HPMapAPI.HPMdPoiLabel poiLabel = new HPMapAPI.HPMdPoiLabel();
                    CldNvBaseEnv.getHpSysEnv().getMapView().hittestPoiLabel(wPoint, poiLabel);
                    // A label hit with a non-zero point is sent again as 2013 and handled by the
                    // label case above. An empty hit, e.g. a tap on bare map, hides the bubble
                    // through type 5.
                    if (poiLabel.getPoint() != null && poiLabel.getPoint().x != 0 && poiLabel.getPoint().y != 0) {
                        HFModesManager.sendMessage(null, 2013, poiLabel, null);
                    } else {
                        updateLayerVisable(5, null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
