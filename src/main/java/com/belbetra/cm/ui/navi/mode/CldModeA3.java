/*
 * Shows the transit transfer plans for one trip as a swipeable pager over a map, with one page per
 * plan, and handles moving to detail, whole-route, share and favorite actions. onInit runs in a
 * fixed order: initData sizes the map area and fits the trip, initLayers fills the pager from the
 * bus-line singleton, and initControls binds the title buttons and start/destination labels.
 * Swiping a page records that plan as the selected bus line, which the detail button later reads.
 * The favorite state lives in the shared routeInfo field, rebuilt whenever a page is built.
 * Route-planning results arrive as numbered messages that refresh the map, show toasts or switch
 * to another mode.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.route.mode.CldModeR22;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.route.CldBusLine;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * 类描述：换乘线路详情
 ******************************************************************************/
public class CldModeA3 extends BaseHFModeFragment implements
        CldProgress.CldProgressListener {

    /** 按钮：左侧 */
    private final int WIDGET_ID_BTN_LEFT = 1;
    /** 按钮：右侧 */
    private final int WIDGET_ID_BTN_RIGHT = 2;
    /** 按钮：浏览全程 */
    private final int WIDGET_ID_BTN_BROWSE = 3;
    /** 按钮：分享 */
    private final int WIDGET_ID_BTN_POI_SHARE = 4;
    /** 按钮：收藏 */
    private final int WIDGET_ID_BTN_POI_COLLECTION = 5;
    private final int WIDGET_ID_BTN_LBL_INFO = 6;
    /** 按钮：详情 */
    private final int WIDGET_ID_BTN_POI_DETAIL = 7;
    /** label：起点 */
    private final int WIDGET_ID_LBL_START = 8;
    /** label：终点 */
    private final int WIDGET_ID_LBL_DES = 9;
    /** 路线列表 */
    private final int WIDGET_ID_PAGER_BUSLINE = 10;
    /** 按钮：找路 */
    private final int WIDGET_ID_NEAR_SEARCH = 11;
    /**
     * Transfer plans backing the pager. initData fills it from CldBusRouteUtil, then initLayers
     * replaces it with the CldBusLine singleton's list, so the later assignment is what the pages
     * show.
     */
    private List<TransferPlan> mBusLineList;
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    private PoiMarkerAdapter poiMarkAdapter;
    private HFViewPagerWidget busLinePager;
    private HFMapWidget mMapWidget = null;
    private boolean isfitMap = false;
    /**
     * One favorite record shared by all pages. Every instantiateItem call overwrites its start,
     * destination, name and type, and the favorite button adds planMode before passing it on. It
     * therefore always describes the same trip, whichever page set it last.
     */
    private FavoriteRouteInfo routeInfo = new FavoriteRouteInfo();
    @Override
    protected boolean onInit() {
        // Common controls are set up first, with the map angle set to 0 before the trip is fitted.
        // initData must run before anything calls onUpdate, because it is the only place
        // mMapWidget is assigned.
        CldModeUtils.initCommonControls(this, mClickListener);
        CldMapApi.setMapAngleView(0);
        initData();
        initLayers();
        initControls();
        return super.onInit();
    }

    @Override
    public void onResume() {
        // The traffic switch and travel overlay are refreshed on every resume, and the map is
        // redrawn before the base class resumes.
        CldKclanUtil.initTmcSwitch(this);
        CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
        onUpdate();
        super.onResume();
    }

    @Override
    protected boolean initLayers() {
        // The starting page comes from the "position" extra. It stays 0 when there is no bundle or
        // no such key.
        Bundle bundle = getIntent().getExtras();
        int position = 0;

        if (bundle != null && bundle.containsKey("position")) {
            position = bundle.getInt("position", 0);
        }
        CldModeUtils.initControl(WIDGET_ID_PAGER_BUSLINE, getCurrentMode(),
                "PageControl1", mClickListener, true,
                true);
        busLinePager = (HFViewPagerWidget) (CldModeUtils.findWidgetById(
                getCurrentMode(), WIDGET_ID_PAGER_BUSLINE));
        mBusLineList = CldBusLine.getInstance().getAllBusLine();
        // Page indicator dots are shown only when there are at least two plans. A single plan gets
        // null drawables, so no dot appears.
        if (mBusLineList.size() > 1) {
            busLinePager.setGuideDrawable(R.drawable.n_point);
            busLinePager.setGuideSelectedDrawable(R.drawable.s_point);
        } else {
            busLinePager.setGuideDrawable(null);
            busLinePager.setGuideSelectedDrawable(null);
        }
        busLinePager.setVisible(true);
        ViewPager viewPager = busLinePager.getViewPager();
        poiMarkAdapter = new PoiMarkerAdapter();
        busLinePager.setAdapter(poiMarkAdapter);
        // The listener is attached before setCurrentItem, so a jump to a nonzero position can also
        // reach onPageSelected and mark that plan as selected.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        busLinePager.notifyDataChanged();
        busLinePager.setCurrentItem(position);
        
        // The offscreen limit equals the plan count, so every page stays built once created. With
        // zero plans the support ViewPager raises the limit to its minimum of 1.
        viewPager.setOffscreenPageLimit(mBusLineList.size());
        return false;
    }
    
    private void initData() {
        CldDNPoiSearchUtil.clearDNData();
        CldModeUtils.switchMapShowCtrl(false);
        mBusLineList = CldBusRouteUtil.getAllBusLine();
        mMapWidget = getMapWidget();
        int width = mMapWidget.getObject().getWidth();
        int height = mMapWidget.getObject().getHeight();

        // Both trip endpoints are passed in a list named for interest points. fitMap below frames
        // the trip inside the bound set here.
        ArrayList<HPDefine.HPWPoint> interestPoints = new ArrayList<HPDefine.HPWPoint>();
        interestPoints.add(CldBusLine.getInstance().getStart().getPoint());
        interestPoints.add(CldBusLine.getInstance().getDestination().getPoint());
        HFWidgetBound bound = new HFWidgetBound();
        HFLayerWidget titleLayer = getLayer("layTitlebar");
        HFLayerWidget pageLayer = getLayer("layPage");
        // The visible map area runs from just under the title bar to just above the page layer,
        // and overlaps each by cutHeight. For example, if getScaleY(20) gives 20, the title bar
        // sits at top 0 with height 100, the map is 1000 tall and the page layer is 300 tall. Then
        // top is 0+100-20=80 and height is 1000-300-100+40=640, so the area ends at 720, 20 pixels
        // into the page layer that starts at 700.
        int cutHeight = CldModeUtils.getScaleY(20);
        bound.setLeft(mMapWidget.getBound().getLeft());
        bound.setTop(titleLayer.getBound().getTop()
                + titleLayer.getBound().getHeight() - cutHeight);
        bound.setWidth(width);
        bound.setHeight(height - pageLayer.getBound().getHeight()
                - titleLayer.getBound().getHeight() + cutHeight * 2);
        CldMapUpdateListener.setmMapBoundportrait(bound);
        // The cursor mode is set and the portrait bound is stored before fitMap, so the fit uses
        // the reduced area and not the full widget.
        CldMapApi.setMapCursorMode(1);
        CldBusLine.getInstance().fitMap();

    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);

        // The title buttons and endpoint labels are bound by their layout names. The ids given
        // here are the ones HMIOnCtrlClickListener switches on.
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
        bindControl(WIDGET_ID_LBL_START,
                "lblLocation");
        bindControl(WIDGET_ID_LBL_DES,
                "lblLocation1");
        // The find-way button is bound with the shared click listener and two false flags. No case
        // in onClick handles its id, so any handling must come from the common click handler.
        bindControl(WIDGET_ID_NEAR_SEARCH, "btnFoundWay", mClickListener, false, false);
        getLabel(WIDGET_ID_LBL_START).setText(CldBusRouteUtil.getStartName());
        getLabel(WIDGET_ID_LBL_DES).setText(CldBusRouteUtil.getDesName());
        return false;
    }

    @Override
    protected boolean onUpdate() {
        // Every page change, resume and related map message comes through here, redrawing the map
        // widget and then the scale indicator.
        mMapWidget.update(true);
        CldMapSurround.drawScal();
        return super.onUpdate();
    }

    @Override
    protected boolean onReEnter() {
        // Rebuilding the pages on return redraws the favorite icon, which may have changed in
        // another mode. The null check covers a re-entry before initLayers has created the pager.
        if (busLinePager != null) {
            busLinePager.notifyDataChanged();
        }
        return super.onReEnter();
    }

    @Override
    public void onCancel() {
        // Called back through CldProgressListener. It cancels route planning through the
        // drive-route helper even though this screen shows bus plans.
        CldDriveRouteUtil.cancleRoutePlan();
    }

    @Override
    protected String getModeName() {
        return "A3.lay";
    }

    /*******************************************************************************
     * 类描述：Page改变监听
     * 
     ******************************************************************************/
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int index) {
            // Indexes outside the plan list are ignored. A valid index becomes the selected bus
            // line that the detail button checks, and the map is redrawn for it.
            if (index < mBusLineList.size()) {
                CldBusRouteUtil.setSelectBusLine(mBusLineList.get(index));
                busLinePager.setCurrentItem(index);
                onUpdate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }

    /*******************************************************************************
     * 内部类：viewpager填充
     * 
     ******************************************************************************/
    private class PoiMarkerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {

        @Override
        public int getCount() {
            // The page count is read live from mBusLineList, so notifyDataChanged picks up a
            // replaced or shortened list.
            return mBusLineList.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {

            HFLayerWidget poiLayer = (HFLayerWidget) view;
            // A missing layer, a missing list or an out-of-range position returns the layer as it
            // is, with none of its widgets bound.
            if (poiLayer == null || mBusLineList == null
                    || position >= mBusLineList.size()) {
                return poiLayer;
            }
            //公交名称和路程时间
            HFLabelWidget lblInformation = (HFLabelWidget) poiLayer
                    .findWidgetByName("lblInformation");
            lblInformation.setText(CldBusRouteUtil.getBusLineInfo(mBusLineList
                    .get(position)));
            // 分享
            HFButtonWidget btnShare = (HFButtonWidget) poiLayer
                    .findWidgetByName("btnPoiShare");
            // Every page's buttons get the same fixed ids and the shared listener, so onClick
            // cannot tell which page was tapped. Detail relies on the selected bus line instead.
            btnShare.setId(WIDGET_ID_BTN_POI_SHARE);
            btnShare.setOnClickListener(mClickListener);
            // 收藏
            HFButtonWidget btnPoiCollection = (HFButtonWidget) poiLayer
                    .findWidgetByName("btnPoiCollection");
            btnPoiCollection.setId(WIDGET_ID_BTN_POI_COLLECTION);
            btnPoiCollection.setOnClickListener(mClickListener);
            HFImageListWidget imgList = (HFImageListWidget) poiLayer
                    .findWidgetByName("imgPoiCollection");

            // The endpoints are copied into routeInfo with the point's y as the first LatLng
            // argument and x as the second. refreshFavoriteRouteView then sets the collection
            // button and image from this record.
            String routeName = CldBusRouteUtil.getStartName() + "→" + CldBusRouteUtil.getDesName();
            routeInfo.start = new CoordinatePoint();
            HPDefine.HPWPoint start = CldBusRouteUtil.getStart().getPoint();
            routeInfo.start.location = new LatLng(start.y, start.x);
            routeInfo.start.name = CldBusRouteUtil.getStart().uiName;
            routeInfo.destination = new CoordinatePoint();
            HPDefine.HPWPoint destination = CldBusRouteUtil.getDes().getPoint();
            routeInfo.destination.location = new LatLng(destination.y,
                    destination.x);
            routeInfo.destination.name = CldBusRouteUtil.getDes().uiName;
            routeInfo.routeName = routeName;
            FavoriteRouteManager.getInstance();
            routeInfo.type = 1;
            CldFavoritesUtil.refreshFavoriteRouteView(btnPoiCollection,
                    imgList, routeInfo);
            // 浏览全程
            HFButtonWidget btnBrowse = (HFButtonWidget) poiLayer
                    .findWidgetByName("btnBrowse");
            btnBrowse.setId(WIDGET_ID_BTN_BROWSE);
            btnBrowse.setOnClickListener(mClickListener);
            // 详情
            HFButtonWidget btnDetail = (HFButtonWidget) poiLayer
                    .findWidgetByName("btnPoiDetails");
            btnDetail.setId(WIDGET_ID_BTN_POI_DETAIL);
            btnDetail.setOnClickListener(mClickListener);
            // 路线信息
			HFLabelWidget lblBus = (HFLabelWidget) poiLayer
					.findWidgetByName("lblBus");
			// The route label takes the detail id but gets no click listener here. It is limited
			// to two lines and then filled from the plan's ride segments.
			lblBus.setId(WIDGET_ID_BTN_POI_DETAIL);
            CldRouteUtil.setLineNum(lblBus, 2);
           CldUiRouteUtil.addRouteInfoItem(getContext(),
                    (TextView) lblBus.getObject(),
                    mBusLineList.get(position).ridePlan);
            return view;
        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Map-refresh codes redraw the widget. Each calculation start code shows a start
            // toast, each failure code shows a toast built from the message, and each success code
            // first closes the progress dialog. Unlisted codes are ignored.
            switch (msg.what) {
            case 1027:
            case 2002:
                mMapWidget.update(true);
                break;
            // Both codes open the whole-route mode, the same target as the browse button.
            case 2074:
            case 2076:
                HFModesManager.createMode(CldModeA31.class);
                break;
            case 2031:
                CldUiRouteUtil.showCalStartToast(CldModeA3.this);
                break;
            case 2032:
                CldProgress.cancelProgress();
                HFModesManager.createMode(CldModeA6.class);
                break;
            case 2033:
                CldUiRouteUtil.showWalkFailToast(getContext(), msg);
                break;
            case 2021:
            	CldUiRouteUtil.showCalStartToast(CldModeA3.this);
                break;
            case 2022:
                CldProgress.cancelProgress();
                // The bus route is cleared before the result mode is changed with argument 0.
                CldBusRouteUtil.clearBusRoute();
                CldUiRouteUtil.changeResultMode(getCurrentMode(), 0);
                break;
            case 2023:
                CldUiRouteUtil.showCalFailToast(getContext(), msg);
                break;
            case 2008:
                // The bus line drawing is rebuilt for the current map level before the map redraw,
                // so the redraw shows the rebuilt lines.
                CldBusLine.getInstance().updateBusLineViewInCurMapLevel();
                CldMapController.getInstatnce().updateMap(true);
                break;
            case 2012:
                CldBusLine.getInstance().hidePopStation();
                break;
            default:
                break;
            }
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // Ids claimed by the shared handler stop here, so the switch only sees this screen's
            // own buttons.
            if (CldModeUtils.onCommClickHandler(CldModeA3.this,
                    widget.getId(), CldNvBaseEnv.getHpSysEnv(),
                    getResources(), getApplication())) {
                return;
            }
            switch (widget.getId()) {
            case WIDGET_ID_BTN_LEFT:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_RIGHT:
                CldRouteUtil.clearAllAndReturn();
                break;
            case WIDGET_ID_BTN_BROWSE:
                HFModesManager.createMode(CldModeA31.class);
                break;
            case WIDGET_ID_BTN_POI_SHARE:
                CldShareUtil.createRouteShare(2);
                break;
            case WIDGET_ID_BTN_POI_COLLECTION:
            	String routeName = CldBusRouteUtil.getStartName() + "-" + CldBusRouteUtil.getDesName();
            	// The current plan mode is added to the shared record before it is toggled. The
            	// pager is then rebuilt so each page redraws its favorite icon, and a route sync
            	// is started.
            	routeInfo.planMode = CldBusLine.getInstance().getPlanMode();
                CldFavoritesUtil.changeFavoriteRoute(routeInfo);
                busLinePager.notifyDataChanged();
                CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ROUTE);
                break;
            case WIDGET_ID_BTN_POI_DETAIL:
                // The detail mode opens only when the plan chosen by the last page selection
                // passes the scheme check. Otherwise a "failed to get details" toast appears.
                if (CldBusRouteUtil
                        .checkCldPtsChangeSchemeValid(CldBusRouteUtil
                                .getSelectBusLine())) {
                    HFModesManager.createMode(CldModeR22.class);
                } else {
                    ToastDialog.showToast(getContext(), "获取详情失败");
                }
                break;
            default:
                break;
            }
        }
    }

}
