/*
 * Shows a paged list of search results (POIs or geocoded places) held by the CldPoiSearch
 * singleton and hands the item the user taps to CldPoiSearchUtil as a PoiSelectedBean. When the
 * intent carries selectRoute, the rows come from the origin or destination candidates of the
 * routing result and are paged locally out of routeList; otherwise each page change re-runs the
 * search through poiSearch and the new page arrives in onGetPoiSearchResult. The fields
 * currentPage, pageCount and pageCapacity are shared by the gesture listener, the search callback
 * and updateHeadAndFoot, which keeps the pull labels in step with them. updateListData refreshes
 * the adapter and then calls updatePosition, which moves the list panel using bounds saved in
 * initControls, so initControls has to run before any list update.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldLVWGestureListener;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.ui.search.util.SearchHistoryBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.search.parse.ProtGeo;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the search listener in onInit, so pages requested by poiSearch come back
 * through onGetPoiSearchResult on this instance.
 */
public class CldModeF4 extends BaseHFModeFragment implements CldOnPoiSearchResultListener {
    /**
     * Widget ids that CMOnCtrlClickListener reads back through widget.getId(); cancel and the
     * dimmed background image share one branch there.
     */
    private final int WIDGET_ID_BTN_CANCEL = 1;
    private final int WIDGET_ID_BTN_ROUTE = 2;
    private final int WIDGET_ID_BTN_NAVIGATION = 3;
    private final int WIDGET_ID_IMG_IMGASHES = 4;
    private HFExpandableListWidget searchResultLstCircum = null;
    private HMIsearchResultAdapterer searchResultAdapter = null;
    private HFImageWidget mImgAshes;
    HFLayerWidget layCancel = null, layList1 = null,mFootLayer=null,mHeadLayer=null;
    int count = 0;
    private HFBaseWidget.HFOnWidgetClickInterface listener = null;
    /**
     * Single bean reused for every tap; fields that a tap does not set keep the values from an
     * earlier tap.
     */
    private PoiSelectedBean mPoiSelected = null; // 选中poi信息
    HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
    /**
     * Read from the intent in onInit; it picks local paging over routeList and the route-location
     * callback instead of a new search and selectedPoi.
     */
    private boolean selectRoute=false;
    private int selectType=0;// 0起点 其他终点
    /**
     * currentPage is one-based. pageCount is the total divided by pageCapacity, rounded up; for
     * example 23 results at 10 per page give 3 pages.
     */
    int pageCount=0,totalCount=0,currentPage=0,pageCapacity=0;
    /**
     * Holds either CldPoiInfo or ProtGeo.GeoItem objects, which is why it is typed as Object and
     * the list code checks each item's type.
     */
    private List<Object> routeList= new ArrayList<>(); // 规划里面的 poilist,geoList

    // 位置坐标
    private int layList1Top = 0, layList1Height = 0;// 列表容器layer
    /**
     * Original layout bounds, captured once in initControls; updatePosition always works from
     * these values, so repeated calls do not pile offsets on top of each other.
     */
    private int searchResultLstCircumTop = 0, searchResultLstCircumHeight = 0;// 列表容器layer
    private int imgRoundBgTop = 0, imgRoundBgHeight = 0;// 小图标
    private int lblSetpointTop = 0, lblSetpointHeight = 0;// 确认起点
    private int layCancelHeight = 0;// 底部item
    /**
     * Pixel height assumed for one row; updatePosition multiplies it by the row count.
     */
    int item_height=0;
    private HFLabelWidget lblDrop,lblPull,lblMiddleDrop,lblMiddlePull,lblSetpoint;
    private HFImageWidget imgDrop,imgPull,imgRoundBg;

    /**
     * Order matters: the listener and initControls come first because updateListData and
     * updatePosition need the list widget and the saved bounds, and the footer and header lookups
     * must finish before updateHeadAndFoot reads those label fields.
     */
    @Override
    protected boolean onInit() {
        CldPoiSearch.getInstance().setPoiSearchListner(this);
        // Search coordinates are cast to long, so any fractional part is dropped.
        mCurrentPoint.x = (long) CldPoiSearch.getInstance().getPoiSearchOption().location.longitude;
        mCurrentPoint.y = (long) CldPoiSearch.getInstance().getPoiSearchOption().location.latitude;

        initControls();
        // Used as a divisor in the page-count arithmetic below; a capacity of zero would throw
        // ArithmeticException.
        pageCapacity= CldPoiSearch.getInstance().getPageCapacity();
        // poi 更新缓存列表
        CldSearchResult result=CldPoiSearch.getInstance().getSearchResult();
        // A missing intent or missing extras leave normal search mode with selectType 0.
        Intent intent=getIntent();
        if(null!=intent){
            selectRoute=intent.getBooleanExtra("selectRoute", false);
            selectType=intent.getIntExtra("selectType", 0);
        }
        List<Object> moreLst = new ArrayList<Object>();

        currentPage=1;

        HFLabelWidget lblSetpoint= getLabel("lblSetpoint");

        // Falls back to 100 when the scaled value is not positive.
        item_height=CldModeUtils.getScaleY(100)>0?CldModeUtils.getScaleY(100):100;

        if (selectRoute){
            // 规划来的
            if(selectType==0) {
                // 添加起点
                if (CldPoiSearch.getInstance().getSearchResult().routingResult.origin.pois.size() > 0) {
                    // Only one source is taken: POIs when there are any, otherwise geocoded items,
                    // never both.
                    routeList.addAll(CldPoiSearch.getInstance().getSearchResult().routingResult.origin.pois);
                } else if (CldPoiSearch.getInstance().getSearchResult().routingResult.origin.geos.size() > 0) {
                    routeList.addAll(CldPoiSearch.getInstance().getSearchResult().routingResult.origin.geos);
                }

                lblSetpoint.setText("确认起点");
            }else{
                if (CldPoiSearch.getInstance().getSearchResult().routingResult.destination.pois.size() > 0) {
                    routeList.addAll(CldPoiSearch.getInstance().getSearchResult().routingResult.destination.pois);
                } else if (CldPoiSearch.getInstance().getSearchResult().routingResult.destination.geos.size() > 0) {
                    routeList.addAll(CldPoiSearch.getInstance().getSearchResult().routingResult.destination.geos);
                }
                lblSetpoint.setText("确认终点");
            }

            moreLst.addAll(routeList);

            // Route mode counts pages from the local list size; for example 23 candidates at 10
            // per page give 23 / 10 + 1 = 3 pages.
            pageCount=(moreLst.size()%pageCapacity) ==0? moreLst.size()/pageCapacity: moreLst.size()/pageCapacity+1;

        }else {
            // getPageNum() is treated as one-based, so subtracting one gives the index of the
            // cached page; the page count comes from the server total, not from this page's size.
            moreLst.addAll(CldPoiSearch.getInstance().getPoiList(CldPoiSearch.getInstance().getPageNum() - 1));
            int totalCount = result.count;
            pageCount = totalCount % pageCapacity != 0 ? totalCount / pageCapacity + 1 : totalCount / pageCapacity;
            int type=CldPoiSearchUtil.getType();

            // Any type other than 1 to 4 leaves the label text from the layout unchanged.
            switch (type) {
                case 1:// 起点
                    lblSetpoint.setText("确认起点");
                    break;
                case 2:// 途经点
                    lblSetpoint.setText("确认途经点");
                    break;
                case 3:// 终点
                    lblSetpoint.setText("确认终点");
                    break;
                case 4:// 选点
                    lblSetpoint.setText("确认选点");
                    break;
            }
        }

        // Shows at most one page; with 23 route candidates at 10 per page the first view is
        // subList(0, 10).
        if (pageCount>1) {
            updateListData(moreLst.subList(0, moreLst.size()<pageCapacity ? moreLst.size() : pageCapacity));
        }else {
            updateListData(moreLst);
        }
        searchResultLstCircum.setPullUpEnable(true);
        searchResultLstCircum.setPullDownEnable(true);
        // Footer and header each get their own CldLVWGestureListener; the boolean argument tells
        // them apart, and both report to mOnLVWGestureEventListener.
        searchResultLstCircum.setOnFootorPullUpListener(new CldLVWGestureListener(true, mOnLVWGestureEventListener));
        searchResultLstCircum.setOnHeaderPullDownListener(new CldLVWGestureListener(false, mOnLVWGestureEventListener));
        View footorView=searchResultLstCircum.getFootorView();
        View headorView=searchResultLstCircum.getHeaderView();
        // The footer and header views are cast to layers so their labels and images can be found
        // by name; updateHeadAndFoot needs these fields to be set.
        mFootLayer=(HFLayerWidget)footorView;
        mHeadLayer=(HFLayerWidget)headorView;
        lblDrop=(HFLabelWidget)mHeadLayer.findWidgetByName("lblPull");
        imgDrop=(HFImageWidget)mHeadLayer.findWidgetByName("imgPull");
        lblPull=(HFLabelWidget)mFootLayer.findWidgetByName("lblPull1");
        imgPull=(HFImageWidget)mFootLayer.findWidgetByName("imgPull1");

        lblDrop=(HFLabelWidget)mHeadLayer.findWidgetByName("lblPull");
        lblMiddleDrop=(HFLabelWidget)mHeadLayer.findWidgetByName("lblPull2");
        lblMiddleDrop.setText("当前是第一页，没有上一页~");
        imgDrop=(HFImageWidget)mHeadLayer.findWidgetByName("imgPull");

        lblPull=(HFLabelWidget)mFootLayer.findWidgetByName("lblPull1");
        lblMiddlePull=(HFLabelWidget)mFootLayer.findWidgetByName("lblPull3");
        lblMiddlePull.setText("没有更多结果啦~");
        imgPull=(HFImageWidget)mFootLayer.findWidgetByName("imgPull1");

        updateHeadAndFoot();

        return super.onInit();
    }

    /**
     * Hides the dimmed background image at once; on enter it posts message 2072 after 500 ms, and
     * HMIOnMessageListener makes the image visible again when that message arrives.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        mImgAshes.setVisible(false);
        if (enter) {
            sendMessageDelayed(this,2072,0,0,500);//发消息，显示灰阶页
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    // 初始化控件
    @Override
    protected boolean initControls() {
        // Installed first so that messages posted later, such as the delayed one from
        // onCreateAnimation, have a handler.
        setOnMessageListener(new HMIOnMessageListener());

        searchResultLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListBox1");
        listener = new CMOnCtrlClickListener();
        // Both widgets go through the same click listener, so tapping the background acts the same
        // as Cancel.
        CldModeUtils.initControl(WIDGET_ID_BTN_CANCEL, this, "btnCancel", listener);
        CldModeUtils.initControl(WIDGET_ID_IMG_IMGASHES, this, "imgAshes", listener);

        searchResultLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());

        getImage("imgAshes").setOnClickListener(new CMOnCtrlClickListener() {
        });

        // Created once here and filled in by each row tap in HMIPlaceListGroupClickListener.
        mPoiSelected = new PoiSelectedBean();

        mImgAshes = getImage("imgAshes");
        // layer 位置信息初始化，用于动态调整位置
        HFLayerWidget layCancelLayer = getLayer("layCancel");
        // Only the footer layer height is stored; the other bounds below keep both top and height
        // for updatePosition.
        layCancelHeight = layCancelLayer.getBound().getHeight();

        layList1 = getLayer("layList1");
        layList1Top = layList1.getBound().getTop();
        layList1Height = layList1.getBound().getHeight();

        searchResultLstCircumTop = searchResultLstCircum.getBound().getTop();
        searchResultLstCircumHeight = searchResultLstCircum.getBound().getHeight();

        imgRoundBg = getImage("imgRoundBg");
        imgRoundBgTop = imgRoundBg.getBound().getTop();
        imgRoundBgHeight = imgRoundBg.getBound().getHeight();
        lblSetpoint = getLabel("lblSetpoint");
        lblSetpointTop = lblSetpoint.getBound().getTop();
        lblSetpointHeight = lblSetpoint.getBound().getHeight();
        return true;
    }

    // 列表项点击事件
    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface  {

        /**
         * Reads the tapped row from the adapter list, copies its name, map point and optional
         * routing point into mPoiSelected, records a search-history entry, then passes the bean on
         * to route-location or POI selection.
         */
        @Override
        public void OnClick(HFBaseWidget ctrl, HFLayerWidget layer, int groupPostion) {
            int poiX = 0;
            int poiY = 0,naviX=0,naviY=0;
            String poiName = "";
            String districtName = "";
            String uid="";

            // Geocoded items take their name and point from the first matched entry and store the
            // uid "0".
            if (searchResultAdapter.getList().get(groupPostion) instanceof ProtGeo.GeoItem) {
                ProtGeo.GeoItem geoItem = (ProtGeo.GeoItem) searchResultAdapter.getList().get(groupPostion);
                poiX = geoItem.matched.get(0).xy.x;
                poiY = geoItem.matched.get(0).xy.y;
                poiName = geoItem.matched.get(0).name;
                uid="0";
            } else if (searchResultAdapter.getList().get(groupPostion) instanceof CldSearchSpec.CldPoiInfo) {
                CldSearchSpec.CldPoiInfo TMPoiinfo = (CldSearchSpec.CldPoiInfo) searchResultAdapter.getList().get(groupPostion);
                mPoiSelected.setDistrictName(TMPoiinfo.address);
                mPoiSelected.setTypeCode(TMPoiinfo.typeCode);
                poiX = TMPoiinfo.getX();
                poiY = TMPoiinfo.getY();
                // Routing coordinates are used only when the POI has at least one routing point;
                // each value is cast to int.
                if(TMPoiinfo.routingLatLngs.size()>0){
                    naviX=(int)TMPoiinfo.routingLatLngs.get(0).longitude;
                    naviY=(int)TMPoiinfo.routingLatLngs.get(0).latitude;
                }
                poiName = TMPoiinfo.name;
                uid=TMPoiinfo.uid;
                districtName=TMPoiinfo.address;
            }

            HPDefine.HPWPoint hpwPoint = new HPDefine.HPWPoint();
            hpwPoint.x = poiX;
            hpwPoint.y = poiY;
            mPoiSelected.setPoiName(poiName);
            mPoiSelected.setDisplayName(poiName);

            HPDefine.HPWPoint nappoint=new HPDefine.HPWPoint();
            nappoint.x=naviX;
            nappoint.y=naviY;

            // The navigation point is stored only when both coordinates are positive, so a zero
            // point leaves whatever an earlier tap set.
            if(naviX>0&&naviY>0){
                mPoiSelected.naviX=naviX;
                mPoiSelected.naviY=naviY;
            }
            mPoiSelected.setPoiX(poiX);
            mPoiSelected.setPoiY(poiY);
            // 存入本地 搜索历史
            CldPoiSearchUtil.addSearchHistory(poiName, districtName, uid, hpwPoint,nappoint, true);
            if(selectRoute){
                CldPoiSearchUtil.seleteRouteLocation(mPoiSelected);
            }else{
                CldPoiSearchUtil.selectedPoi(mPoiSelected);//选择了一个点 处理
            }
        }

    }

    /*
     * 更新列表数据,刷新列表
     */
    private void updateListData(List<Object> list) {
        // The first call creates the adapter and attaches it; later calls replace the contents of
        // the same list, so the widget keeps its adapter.
        if (searchResultAdapter == null) {
            searchResultAdapter = new HMIsearchResultAdapterer();
            searchResultAdapter.getList().addAll(list);
            searchResultLstCircum.setAdapter(searchResultAdapter);
        } else {
            searchResultAdapter.getList().clear();
            searchResultAdapter.getList().addAll(list);
        }
        // Scrolls back to the first row after a page swap, but only when there is at least one
        // row.
        if (searchResultAdapter.getList().size() > 0) {
            ((ExpandableListView) searchResultLstCircum.getObject()).setSelection(0);
        }
        searchResultLstCircum.notifyDataChanged();
        searchResultLstCircum.expandGroup(-1);

        // Resizes the panel to fit the new row count; see updatePosition.
        updatePosition(list);
    }

    /*
     * 适配器
     */
    private class HMIsearchResultAdapterer implements HFExpandableListWidget.HFExpandableAdapterWidget {

        private List<Object> list;

        public HMIsearchResultAdapterer() {
            list = new ArrayList<Object>();
        }

        public List<Object> getList() {
            return list;
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public View getGroupData(int groupPosition, View childView) {
            // Fills the recycled row layer passed in with the name, the address line and the
            // distance text.
            HFLayerWidget lst = (HFLayerWidget) childView;
            HPDefine.HPWPoint tmppoint = new HPDefine.HPWPoint() ;
            String poiName = "";
            String districtName = "";
            String distance = "";
            String distanceLbl = "";
            String numberLbl = "";

            if (list.get(groupPosition) instanceof CldSearchSpec.CldPoiInfo) {
                CldSearchSpec.CldPoiInfo TMPoiinfo = (CldSearchSpec.CldPoiInfo) list.get(groupPosition);
                poiName = TMPoiinfo.name;
                districtName = TMPoiinfo.address;
                distance = CldModeUtils.getDistanceByLoc(TMPoiinfo.getX(), TMPoiinfo.getY(), false);
                tmppoint.x = TMPoiinfo.getX();
                tmppoint.y = TMPoiinfo.getY();
                distanceLbl = CldCoordUtil.cldToKCode(tmppoint);
            } else if (searchResultAdapter.getList().get(groupPosition) instanceof ProtGeo.GeoItem) {
                ProtGeo.GeoItem geoItem = (ProtGeo.GeoItem) searchResultAdapter.getList().get(groupPosition);
                tmppoint.x = geoItem.matched.get(0).xy.x;
                tmppoint.y = geoItem.matched.get(0).xy.y;
                poiName = geoItem.matched.get(0).name;
                distanceLbl = CldCoordUtil.cldToKCode(tmppoint);
                distance = CldModeUtils.getDistanceByLoc(tmppoint.x, tmppoint.y, false);
            }

            // In E mode the address line starts with the coordinate code, two spaces, then the
            // address.
            if (CldNvBaseEnv.isEMode()) {
                districtName = distanceLbl + "  " + districtName;
            }

            if (!TextUtils.isEmpty(districtName)) {
                numberLbl = districtName;
            }

            HFButtonWidget btnRoute1 = (HFButtonWidget) CldModeUtils.findWidgetByName(lst, "btnRoute1");
            HFImageWidget imgLocation1 = (HFImageWidget) CldModeUtils.findWidgetByName(lst, "imgLocation1");
            HFLabelWidget lblName1 = (HFLabelWidget) CldModeUtils.findWidgetByName(lst, "lblName1");
            HFLabelWidget lblDistance = (HFLabelWidget) CldModeUtils.findWidgetByName(lst, "lblDistance");
            HFLabelWidget lblName2 = (HFLabelWidget) CldModeUtils.findWidgetByName(lst, "lblName2");
            HFLabelWidget lblDistance2 = (HFLabelWidget) CldModeUtils.findWidgetByName(lst, "lblDistance2");
            HFLabelWidget lblKM = (HFLabelWidget) CldModeUtils.findWidgetByName(lst, "lblKM");

            // The per-row route button and second distance label are always hidden here.
            lblDistance2.setVisible(false);
            btnRoute1.setVisible(false);

            lblName1.setText(poiName);
            lblDistance.setText(numberLbl);
            lblKM.setText(distance);

            return lst;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition,
                                 View midChild) {
            HFLayerWidget lstChild = (HFLayerWidget) midChild;
            return midChild;
        }

        @Override
        public int getChildCount(int group) {
            return 0;
        }
    }

    /**
     * Handles cancel and the background tap, which both end selection with null, and the route and
     * navigation buttons, whose tag holds the row position.
     */
    private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        public void onClick(HFBaseWidget widget) {
            int poiX = 0;
            int poiY = 0;
            String poiName = "";
            switch (widget.getId()) {
                case WIDGET_ID_BTN_CANCEL:
                case WIDGET_ID_IMG_IMGASHES:
                    // Cancel goes through the same utility calls as a real choice, with null in
                    // place of a bean.
                    if (!selectRoute){
                        CldPoiSearchUtil.selectedPoi(null);
                    }else{
                        CldPoiSearchUtil.seleteRouteLocation(null);
                    }
                    break;
                case WIDGET_ID_BTN_ROUTE:
                case WIDGET_ID_BTN_NAVIGATION:
                    // The tag must be an Integer row position; the row can be a SearchHistoryBean
                    // or a CldPoiInfo, and any other type leaves the name empty and the point at
                    // 0, 0.
                    int pos = (Integer) widget.getTag();
                    if (searchResultAdapter.getList().get(pos) instanceof SearchHistoryBean) {
                        SearchHistoryBean objBean = (SearchHistoryBean) searchResultAdapter.getList()
                                .get(pos);
                        poiName = objBean.getPoiName();
                        poiX = objBean.getPoiX();
                        poiY = objBean.getPoiY();
                    } else if (searchResultAdapter.getList().get(pos) instanceof CldSearchSpec.CldPoiInfo) {
                        CldSearchSpec.CldPoiInfo poiInfo = (CldSearchSpec.CldPoiInfo) searchResultAdapter.getList().get(pos);
                        poiName = poiInfo.name;
                        poiX = poiInfo.getX();
                        poiY = poiInfo.getY();
                    }

                    // The route button plans from the home page (playType 0); the navigation
                    // button calculates the route straight away (playType 1).
                    if (widget.getId() == WIDGET_ID_BTN_ROUTE) {
                        playRoute(0, poiName, poiX, poiY);
                    } else {
                        playRoute(1, poiName, poiX, poiY);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Handles the delayed message that shows the dimmed background and the three route-calculation
     * messages named in the case comments.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2072:// 显示灰阶页
                    mImgAshes.setVisible(true);
                    break;
                case 2021:// 开始算路
                    // Cancelling the progress dialog cancels the route plan in progress.
                    CldProgress.CldProgressListener listener = new CldProgress.CldProgressListener() {
                        public void onCancel() {
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    };
                    CldUiRouteUtil.showCalStartToast(listener);
                    break;
                case 2023:// 算路失败
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                case 2022:// 算路成功
                    CldProgress.cancelProgress();
                    // On success the progress dialog is closed before switching to navigation mode
                    // with argument 1.
                    CldModeUtils.enterNaviGationMode(1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected String getModeName() {
        // Name of the layout file this mode is built from.
        return "F4.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean onReEnter() {
        return super.onReEnter();
    }

    /**
     * Shows a progress dialog whose cancel callback does nothing.
     */
    private void showProgress(String msg) {

        CldProgress.CldProgressListener listener = new CldProgress.CldProgressListener() {
            public void onCancel() {
            }
        };

        CldProgress.showProgress(msg, listener);
    }

    /**
     * playType 0 passes the destination to the home-page planner; any other value calculates a
     * route from the current map centre, labelled as my location, to the destination and records
     * the start statistics. The end statistics are set in both cases.
     */
    private void playRoute(final int iPlayType, String poiName, int poiX, int poiY) {
        HPRoutePlanAPI.HPRPPosition mPassed = CldRouteCacheUtil.mPassed;

        final HPRoutePlanAPI.HPRPPosition passedPos = new HPRoutePlanAPI.HPRPPosition();
        passedPos.uiName = poiName;
        HPDefine.HPWPoint tempPass = new HPDefine.HPWPoint();
        tempPass.x = poiX;
        tempPass.y = poiY;
        passedPos.setPoint(tempPass);
        if (iPlayType == 0) {
            CldUiRouteUtil.jumpHomePageToPlan(passedPos);
        } else {
            HPRoutePlanAPI.HPRPPosition startPos = new HPRoutePlanAPI.HPRPPosition();
            HPDefine.HPWPoint mapPoint = CldMapApi.getNMapCenter();
            startPos.setPoint(mapPoint);
            startPos.uiName = "我的位置";
            CldDriveRouteUtil.calRoute(startPos, passedPos, null);
            CldNvStatistics.mRoute.StartPOIType = 0;
            CldNvStatistics.mRoute.StartSelType = CldNvStatistics.POISELTYPE_MYPLACE;
        }
        CldNvStatistics.mRoute.EndPOIType = 0;
        CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument args) {
        // Acts only on key release; Back closes the list the same way Cancel does, and every other
        // event goes to the base class.
        if (args.eventType == HPWidgetEventType.eWidgetEventType_Key// 按键
                && args.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {

            if (args.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                if (!selectRoute) {
                    CldPoiSearchUtil.selectedPoi(null);
                } else {
                    CldPoiSearchUtil.seleteRouteLocation(null);
                }
                return true;
            } else {
                return super.onMessageProc(args);
            }
        } else {
            return super.onMessageProc(args);
        }
    }

    /**
     * Drives paging from footer and header pull gestures using currentPage, pageCount and
     * pageCapacity. In search mode it hands off to poiSearch and returns, leaving refresh
     * completion to onGetPoiSearchResult; in route mode it slices routeList and completes the
     * refresh itself.
     */
    CldLVWGestureListener.OnLVWGestureEventListener mOnLVWGestureEventListener = new CldLVWGestureListener.OnLVWGestureEventListener() {

        @Override
        public void OnLVWGestureEvent(int eventType, boolean isFooter) {
            Log.v("CLDLOG", "eventType:"+eventType);
            // Gesture events can still arrive after the mode is detached; without an activity,
            // getResources below could not be used.
            if(getActivity() == null) {
                return ;
            }
            if(isFooter){
                switch(eventType){
                    case 0:// 松开加载
                        // On the last page the footer shows only the "no more results" label.
                        if(currentPage>=pageCount) {
                            imgPull.setVisible(false);
                            lblPull.setVisible(false);
                            lblMiddlePull.setVisible(true);
                        }else{
                            lblPull.setText("松开加载第" + (currentPage + 1) + "页");
                            imgPull.setImageDrawable(HFModesManager.getDrawable(44250));
                            imgPull.setVisible(true);
                            lblPull.setVisible(true);
                            lblMiddlePull.setVisible(false);
                        }
                        break;
                    case 1:// 正在加载
                        lblPull.setText(getResources().getString(R.string.listloading));
                        imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
                        imgPull.setVisible(true);
                        lblPull.setVisible(true);
                        lblMiddlePull.setVisible(false);
                        //加载更多
                        if(currentPage<pageCount) {
                            if(!selectRoute) {
                                poiSearch(currentPage);
                                // Returns without completing the refresh; onGetPoiSearchResult
                                // does that once the page arrives.
                                return;
                            }else{

                                // Clamps the slice end to the list size; for example 23 items, 10
                                // per page, on page 2: 30 > 23, so subList(20, 23) is shown and
                                // currentPage becomes 3.
                                int toIndex = routeList.size() > (currentPage+1)*pageCapacity?(currentPage+1)*pageCapacity:routeList.size();
                                updateListData(routeList.subList(currentPage*pageCapacity,toIndex));
                                currentPage=currentPage+1;
                            }
                        }

                        // Reached in route mode and also when there is no further page, so the
                        // footer spinner is always stopped.
                        searchResultLstCircum.onFooterRefreshComplete();
                        searchResultLstCircum.onHeaderRefreshComplete();
                        updateHeadAndFoot();
                        break;
                    case 2:// 加载完成
                        updateHeadAndFoot();
                        break;
                    default:
                        break;
                }
            }else{
                switch(eventType){
                    case 0:// 松开加载
                        if(currentPage<=1) {
                            imgDrop.setVisible(false);
                            lblDrop.setVisible(false);
                            lblMiddleDrop.setVisible(true);
                        }else{
                            lblDrop.setText("松开加载第" + (currentPage - 1) + "页");
                            imgDrop.setImageDrawable(HFModesManager.getDrawable(44260));
                            imgDrop.setVisible(true);
                            lblDrop.setVisible(true);
                            lblMiddleDrop.setVisible(false);
                        }
                        break;
                    case 1:// 正在加载

                        // 加载上一页数据
                        lblDrop.setText(getResources().getString(R.string.listloading));
                        imgDrop.setImageDrawable(HFModesManager.getDrawable(41760));
                        imgDrop.setVisible(true);
                        lblDrop.setVisible(true);
                        lblMiddleDrop.setVisible(false);
                        List<CldSearchSpec.CldPoiInfo> moreArray = new ArrayList<>();
                        if(selectRoute){
                              if(selectType==0) {
                                  moreArray = CldPoiSearch.getInstance().getSearchResult().routingResult.origin.pois;
                              }else{
                                  moreArray = CldPoiSearch.getInstance().getSearchResult().routingResult.destination.pois;
                              }
                              if(currentPage>=2) {
                                  // Earlier pages are always full, so the slice is exact; from
                                  // page 3 with 10 per page it shows subList(10, 20) and moves to
                                  // page 2.
                                  updateListData(routeList.subList((currentPage - 2) * pageCapacity, (currentPage - 1) * pageCapacity));
                                  currentPage = currentPage - 1;
                              }
                        }else{
                            // On page 1 there is no earlier page, so the code falls through and
                            // just completes the refresh.
                            if(currentPage>=2) {
                                lblDrop.setText("下拉加载第" + (currentPage - 1) + "页");
                                poiSearch(currentPage - 2);
                                return;
                            }
                        }
                        Log.v("CLDLOG", "eventType111111111112222222222:"+eventType);
                        searchResultLstCircum.onFooterRefreshComplete();
                        searchResultLstCircum.onHeaderRefreshComplete();
                        updateHeadAndFoot();
                        break;
                    case 2:// 加载完成
                        updateHeadAndFoot();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Moves the list panel down and shrinks it when the rows do not fill the list box. For
     * example, 3 rows of 100 in a 700-high box give an offset of 400; with several pages an
     * 80-high footer is kept, so each top moves by 320 and each height shrinks by 320. A list that
     * is full or taller restores the saved bounds.
     */
    private void updatePosition(List<Object> items) {
        int count=items.size();
        int listHeight=item_height*count;
        // 根据item数量 来调整界面位置
        int footorHeight=80;
        // The scaled footer height is used when it is positive; otherwise 80 is kept.
        if(CldModeUtils.getScaleY(80)>0){
            footorHeight=CldModeUtils.getScaleY(80);
        }

        int listBoxHeight = searchResultLstCircumHeight;

        if (listBoxHeight > listHeight) {//需向上移动
            int offsetHeight = listBoxHeight - listHeight;//自适应调整高度

            HFWidgetBound bound;
            // With a single page the footer is hidden (see updateHeadAndFoot), so no space is kept
            // for it.
            if(pageCount<=1){
                footorHeight=0;
            }

            // The panel, its round background, the confirm label and the list all shift by the
            // same amount, so they stay aligned.
            bound = layList1.getBound();
            bound.setTop(layList1Top + offsetHeight -footorHeight);
            bound.setHeight(layList1Height - offsetHeight + footorHeight);
            layList1.setBound(bound);

            bound = imgRoundBg.getBound();
            bound.setTop(imgRoundBgTop + offsetHeight - footorHeight);
            bound.setHeight(imgRoundBgHeight - offsetHeight + footorHeight);
            imgRoundBg.setBound(bound);

            bound = lblSetpoint.getBound();
            bound.setTop(lblSetpointTop + offsetHeight - footorHeight);
            bound.setHeight(lblSetpointHeight - offsetHeight + footorHeight);
            lblSetpoint.setBound(bound);

            bound = searchResultLstCircum.getBound();
            bound.setTop(searchResultLstCircumTop + offsetHeight - footorHeight);
            bound.setHeight(searchResultLstCircumHeight - offsetHeight + footorHeight);
            searchResultLstCircum.setBound(bound);
        } else {
            HFWidgetBound bound;

            bound = layList1.getBound();
            bound.setTop(layList1Top);
            bound.setHeight(layList1Height);
            layList1.setBound(bound);

            bound = imgRoundBg.getBound();
            bound.setTop(imgRoundBgTop);
            bound.setHeight(imgRoundBgHeight);
            imgRoundBg.setBound(bound);

            bound = lblSetpoint.getBound();
            bound.setTop(lblSetpointTop);
            bound.setHeight(lblSetpointHeight);
            lblSetpoint.setBound(bound);

            bound = searchResultLstCircum.getBound();
            bound.setTop(searchResultLstCircumTop);
            bound.setHeight(searchResultLstCircumHeight);
            searchResultLstCircum.setBound(bound);
        }


        searchResultLstCircum.notifyDataChanged();
        searchResultLstCircum.expandGroup(-1);
    }

    /**
     * Pages by swipe distance: when scrolling stops, a swipe of more than 50 pixels upward with
     * the last row visible requests the next page, and one of more than 50 pixels downward from
     * the top requests the previous page. It relies on startY and endY from
     * ListViewOnTouchListener and on firstItem and lastItem from onScroll.
     */
    private class ListViewScrollListener implements android.widget.AbsListView.OnScrollListener {
        public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            CldLog.p("ListViewScrollListener 滚动监听  scrollState =" + scrollState);
            if (scrollState == android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 滚动停止
                int count = searchResultAdapter.getList().size();
                CldLog.p("ListViewScrollListener 滚动监听  count =" + count);

                CldLog.p("ListViewScrollListener 滚动监听  lastItem =" + lastItem);
                CldLog.p("ListViewScrollListener 滚动监听  startY - endY > 50 =" + (startY - endY));

                // 加载更多
                if (startY - endY > 50 && lastItem == count && count > 0) {
                    int touchPageCount = CldPoiSearch.getInstance().getTotalCount();

                    int pageCapacity = CldPoiSearch.getInstance().getPageCapacity();
                    // Rounds up; when the page count equals getPageNum() the current page is the
                    // last, so only a toast is shown.
                    int pages = (touchPageCount % pageCapacity) != 0 ? touchPageCount / pageCapacity + 1
                            : touchPageCount / pageCapacity;

                    if (pages == CldPoiSearch.getInstance().getPageNum()) {
                        Toast.makeText(getContext(), "已是最后一页", Toast.LENGTH_SHORT).show();
                    } else {
                        CldLog.p("ListViewScrollListener 滚动监听  CldPoiSearch.getInstance().getPageNum() =" + CldPoiSearch.getInstance().getPageNum());
                        poiSearch(CldPoiSearch.getInstance().getPageNum());
                    }
                }
                // 下拉加载
                else if (endY - startY > 50 && firstItem == 0 && count > 0) {

                    // Pages are one-based here, so going back needs at least page 2; passing
                    // getPageNum() - 2 asks for the zero-based index of the previous page.
                    if (CldPoiSearch.getInstance().getPageNum() >= 2) {
                        CldLog.p("ListViewScrollListener 下拉滚动监听  CldPoiSearch.getInstance().getPageNum()-2 =" + (CldPoiSearch.getInstance().getPageNum() - 2));
                        poiSearch((CldPoiSearch.getInstance().getPageNum() - 2));
                    }
                }
            }
        }

        /**
         * 当可视的item项发生改变，则会触发该方法 firstVisibleItem 当前第一个可见的item项，即依赖于列表的顶部。为0时表示列表滚动到最顶端。
         *
         * @param view
         * @param firstVisibleItem
         * @param visibleItemCount
         * @param totalItemCount
         */
        public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            CldLog.p("onScroll  firstVisibleItem =" + firstVisibleItem + "--visibleItemCount =" + visibleItemCount + "--totalItemCount =" + totalItemCount);
            firstItem = firstVisibleItem;
            lastItem = firstVisibleItem + visibleItemCount;
        }
    }

    /**
     * Records the vertical position of touch down and up; it returns false, so the list still gets
     * every touch event.
     */
    class ListViewOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                endY = event.getY();
            }
            return false;
        }

    }


    /**
     * Changes the page number on the search option object shared through the CldPoiSearch
     * singleton, then starts a search; the result reaches this mode through onGetPoiSearchResult,
     * the listener registered in onInit.
     */
    public void poiSearch(int pageNum){
        CldPoiSearchOption option=CldPoiSearch.getInstance().getPoiSearchOption();
        option.pageNum = pageNum;
        CldPoiSearch.getInstance().search(option);
    }

    //设置layer高度
    private void resetLayerHeight(View layer,int height){
        if(layer==null||layer.getParent()==null) return;
        View viewParent=(View)layer.getParent();
        AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT ,height);
        viewParent.setLayoutParams(layoutParams);
    }

    /**
     * Set by onScroll: firstItem is the index of the first visible row, and lastItem is one past
     * the last visible row, so it equals the row count when the list end is on screen.
     */
    private int firstItem;// 位于第一个的项 为0，向下依次+1
    private int lastItem;// 位于最后一个的项 往下依次+1
    /**
     * Vertical touch positions from ListViewOnTouchListener; their difference gives the swipe
     * direction and distance.
     */
    private float startY= 0;
    private float endY = 0;

    //更新数据
    @Override
    public void onGetPoiSearchResult(final int error, final CldSearchResult result){
         // Takes the page number from the search singleton as one-based. A failed search keeps
         // the page that is shown.
         if(error==0) {
             currentPage= CldPoiSearch.getInstance().getPageNum();
         }
         // The progress dialog is closed before the activity check, so it closes even when the
         // mode has already left its activity.
         CldProgress.cancelProgress();
        if(getActivity()==null) return;

        // Widget updates are posted to the UI thread, since this callback may come from another
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 刷新当前页poi列表
                if(error==0&&result!=null&&result.pois!=null&&result.pois.size()>0){
                    List<Object> moreArray=new ArrayList<>();
                    moreArray.addAll(result.pois);
                    updateListData(moreArray);
                }

                searchResultLstCircum.onFooterRefreshComplete();
                searchResultLstCircum.onHeaderRefreshComplete();
                updateHeadAndFoot();
            }
        });
    }

    /**
     * Keeps the footer and header in step with currentPage and pageCount: a single page hides the
     * footer and turns pull-up off, and for example page 1 of 3 shows the prompt for page 2 in the
     * footer and the "no earlier page" label in the header.
     */
    private void updateHeadAndFoot(){
        if(mFootLayer!=null){
            if(pageCount<=1){
                mFootLayer.setVisibility(View.GONE);
                searchResultLstCircum.setPullUpEnable(false);
            }else {
                mFootLayer.setVisible(true);
                searchResultLstCircum.setPullUpEnable(true);
            }
        }

        // At or past the last page only the "no more results" label is visible.
        if(currentPage>= pageCount){
            lblMiddlePull.setVisible(true);
            imgPull.setVisible(false);
            lblPull.setVisible(false);
        }else{
            lblPull.setText("上拉加载第" + (currentPage + 1) + "页");
            imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
            lblPull.setVisible(true);
            imgPull.setVisible(true);
            lblMiddlePull.setVisible(false);
        }

        // On page 1 the header shows only the "this is the first page" label.
        if(currentPage<=1){
            lblDrop.setVisible(false);
            imgDrop.setVisible(false);
            lblMiddleDrop.setVisible(true);
        }else{
            lblDrop.setText("下拉加载第" + (currentPage-1 ) + "页");
            imgDrop.setImageDrawable(HFModesManager.getDrawable(44250));
            imgDrop.setVisible(true);
            lblDrop.setVisible(true);
            lblMiddleDrop.setVisible(false);
        }
    }
}
