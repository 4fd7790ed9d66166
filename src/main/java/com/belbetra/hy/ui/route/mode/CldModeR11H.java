/*
 * Shows a planned driving route as an expandable list of route items (start, pass points, end),
 * followed by two extra rows, along with route-restriction counts, distance and time labels, and
 * action buttons. Restriction data is read from CldRouteLimit on the UI thread into limitInfos and
 * the limit label. refreshDataView reloads it only when CldLimitRefreshApi flags the "R11" key.
 * The route item list mRoadList is loaded by a background AsyncTask, and ListAdapter and
 * HmiOnGroupClickListener both use its size to tell route rows from the two trailing rows. Button
 * taps are dispatched by widget id in HMIOnCtrlClickListener, and mode messages reload the list
 * after a road-avoid request.
 */
package com.belbetra.hy.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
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

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.hy.truck.limit.CldLimitRefreshApi;
import com.belbetra.hy.ui.truck.mode.CldModeY36;
import com.belbetra.hy.util.route.CldHYAvoidBean;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.base.NarrowRoad;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.listener.ItfSets;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.tools.CldToolKit;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 路线规划结果模式，展示的是驾车方案 R11_h.lay
 * 
 */
public class CldModeR11H extends BaseHFModeFragment implements ItfSets.IRefreshAfter {
    /**
     * These ids are the keys passed to bindControl in initControls and matched in
     * HMIOnCtrlClickListener's switch, so each value must stay distinct.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_RIGHT = 2;
    private final int WIDGET_ID_LBL_TITLE = 3;
    private final int WIDGET_ID_LAY_LIST = 4;
    private final int WIDGET_ID_BTN_SHARE = 5;
    private final int WIDGET_ID_BTN_COLLECT = 6;
    private final int WIDGET_ID_BTN_NAVIGATION = 7;
    private final int WIDGET_ID_BTN_ERROR = 8;
    private final int WIDGET_ID_LBL_END = 9;
    private final int WIDGET_ID_LBL_START = 10;

    /**
     * This id and the one below both open the restriction list mode when clicked.
     */
    private final int WIDGET_ID_BTN_LIMIT_LIST = 11;//列表
    private final int WIDGET_ID_LBL_LIMIT = 12;
    /**
     * One listener instance is shared by every bound control through setListener, and it tells
     * them apart by id.
     */
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    private HFExpandableListWidget mListWidget;

    /**
     * This field is replaced, not mutated, by the background load in refreshHistoryList and by the
     * avoid-success message task, so readers always see a whole list. Its size marks where route
     * rows end and the two trailing rows begin.
     */
    private List<CldHmiRDBean> mRoadList = new ArrayList<>();
    private ListAdapter mListAdapter;
    /**
     * Cleared and refilled on the UI thread in updateData, and its size after filtering is the
     * count shown in the limit label.
     */
    private List<RouLimitObject> limitInfos = new Vector<RouLimitObject>();
    /**
     * Replaced by reference with the route attribute's own narrow-road list in updateData, not
     * copied.
     */
    private List<NarrowRoad> naRoadInfos = new Vector<NarrowRoad>();

    /**
     * Filled in initControls with start, destination and at most the first pass point, then passed
     * to the favorites helper at init and on every collect tap.
     */
    private FavoriteRouteInfo routeInfo = new FavoriteRouteInfo();

    /**
     * updateData's label work is posted back through runOnUiThread from another thread, so if
     * onInit runs on the UI thread, it runs after initLayers and initControls have finished. That
     * later result replaces the initial count set in initControls.
     */
    @Override
    protected boolean onInit() {
        updateData();
        initData();
        initLayers();
        initControls();
        return super.onInit();
    }

    /**
     * On re-entry only the restriction data is reloaded, and only when flagged; the route list is
     * not refetched here.
     */
    @Override
    protected boolean onReEnter() {
        refreshDataView();
        return super.onReEnter();
    }

    /**
     * Both the flagged restriction reload and a full route list reload run on every resume, so the
     * distance, time and main-road labels are also refreshed.
     */
    @Override
    public void onResume() {
        refreshDataView();
        refreshHistoryList();
        super.onResume();
    }


    /**
     * 线程获取限行信息
     */
    private void updateData() {
        //数据更新
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the fragment is detached by the time the thread runs, the update is dropped.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HFLabelWidget labelLimit = getLabel(WIDGET_ID_LBL_LIMIT);
                        RouteAttInfo info = CldRouteLimit.getIns().getRouteAtt();
                        if (info != null) {
                            if (limitInfos != null) {
                                limitInfos.clear();
                            }
                            // The hide-not-impact flag filters which restrictions are counted; a
                            // null result leaves limitInfos empty, so the label falls to the
                            // no-restriction text.
                            List<RouLimitObject> temp = info.getRouLimitList(CldDisLimit.getIns().isHideNotImpact());
                            if (temp != null) {
                                limitInfos.addAll(temp);
                            }
                            naRoadInfos = info.lstNarrRoad;
                            if (mListWidget != null) {
                                mListWidget.notifyDataChanged();
                            }
                            // The count is taken after filtering; for example, three restriction
                            // objects give the text "3" followed by the restriction suffix.
                            int count = limitInfos.size();
                            if (count > 0){
                                labelLimit.setText(count + "个限行");
                            } else {
                                labelLimit.setText("没有限行");
                            }
                        } else {
                            labelLimit.setText("没有限行");
                        }

                    }
                });
            }
        }).start();

    }

    /**
     * The "R11" flag is cleared before reloading, so repeated onResume and onReEnter calls query
     * restrictions again only after some other code sets the flag back to true.
     */
    private void refreshDataView() {
        boolean needSetLimit = CldLimitRefreshApi.getInstance().isNeedRefresh("R11");
        if (needSetLimit) {
            CldLog.i("clp", "R11界面数据刷新");
            CldLimitRefreshApi.getInstance().setNeedRefresh("R11", false);
            updateData();
        }
    }


    /**
     * The title joins the start and destination names with an arrow and keeps only the first 18
     * characters. For example, a 12-character start, the arrow and a 10-character destination make
     * 23 characters, cut to 18. The title becomes the favorite route name.
     */
    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
        bindControl(WIDGET_ID_BTN_SHARE, "btnShare");
        bindControl(WIDGET_ID_BTN_COLLECT, "btnCollection");
        bindControl(WIDGET_ID_BTN_NAVIGATION, "btnNavigation");
        bindControl(WIDGET_ID_BTN_ERROR, "btnError");
        bindControl(WIDGET_ID_LBL_END, "Label2");
        bindControl(WIDGET_ID_LBL_START, "lblLocation");

        bindControl(WIDGET_ID_BTN_LIMIT_LIST, "btnLimitList");
        bindControl(WIDGET_ID_LBL_LIMIT, "lblLimit");

        String title = CldRoute.getStart().uiName + "→" + CldRoute.getDestination().uiName;
        if (title.length() > 18) {
            title = title.substring(0, 18);
        }

        routeInfo.start = new CoordinatePoint();
        HPDefine.HPWPoint mPoint = CldRoute.getStart().getPoint();
        // The point's y is passed as LatLng's first argument and x as the second; the destination
        // below uses the same order.
        routeInfo.start.location = new LatLng(mPoint.y, mPoint.x);
        routeInfo.start.name = CldRoute.getStart().uiName;

        routeInfo.destination = new CoordinatePoint();
        mPoint = CldRoute.getDestination().getPoint();
        routeInfo.destination.location = new LatLng(mPoint.y, mPoint.x);
        routeInfo.destination.name = CldRoute.getDestination().uiName;

        routeInfo.routeName = title;

        // Only the first framed pass point is stored. When there are none, passPoints is left as
        // the FavoriteRouteInfo default.
        ArrayList<HPRoutePlanAPI.HPRPPosition> positions = CldDriveRouteUtil.getFramePassedList();
        if (positions != null && positions.size() > 0) {
            CoordinatePoint point = new CoordinatePoint();
            HPDefine.HPWPoint position = positions.get(0).getPoint();
            point.location = new LatLng(position.y, position.x);
            point.name = positions.get(0).uiName;
            List<CoordinatePoint> passPoints = new ArrayList<CoordinatePoint>();
            passPoints.add(point);
            routeInfo.passPoints = passPoints;
        }

        FavoriteRouteManager.getInstance();
        routeInfo.type = 0;
        // The same refresh call runs again after changeFavoriteRoute in the collect handler.
        CldFavoritesUtil.refreshFavoriteRouteView(routeInfo);


        // Despite the variable names, the start label receives the start name and the end label
        // receives the destination name.
        HFLabelWidget totalTimeTvShow = getLabel(WIDGET_ID_LBL_START);
        HFLabelWidget titleTvShow = getLabel(WIDGET_ID_LBL_END);
        totalTimeTvShow.setText(CldRoute.getStart().uiName);
        titleTvShow.setText(CldRoute.getDestination().uiName);


        getLabel("lblRecommended2").setVisible(false);
        getImage("imgRecommended").setVisible(false);

        getLabel("lblLimitList").setText("限行列表");
        HFLabelWidget labelLimit = getLabel(WIDGET_ID_LBL_LIMIT);
        // This count uses getLimitNums(true) and is replaced once updateData's posted runnable
        // sets the label from the filtered limitInfos.
        int nums = CldRouteLimit.getIns().getRouteAtt().getLimitNums(true);
        if (nums > 0){
            labelLimit.setText(nums + "个限行");
        } else {
            labelLimit.setText("没有限行");
        }

        return false;
    }

    /**
     * The list widget is found by its layout name. Only when it exists does it get the group click
     * listener and the first route list load, so later code that uses mListWidget depends on this
     * lookup.
     */
    @Override
    protected boolean initLayers() {
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
        CldModeUtils.deleteFadingEdge(mListWidget);
        if (mListWidget != null) {
            mListWidget.setOnGroupClickListener(new HmiOnGroupClickListener());
            refreshHistoryList();
        }
        return false;
    }

    /**
     * Runs in onInit after updateData and before the layers and controls are built.
     */
    private void initData() {
        CldGuide.setNaviRefreshType(1);
    }

    /**
     * Has two parts: an asynchronous reload of mRoadList on the thread-pool executor, and a
     * synchronous update of the distance, time and main-road labels from the current guidance
     * info. The list part rebuilds the group-to-layout mapping each time, because the row count
     * follows mRoadList.
     */
    private void refreshHistoryList() {
        new android.os.AsyncTask<Void, Integer, List<CldHmiRDBean>>() {
            @Override
            protected List<CldHmiRDBean> doInBackground(Void... params) {
                // mRoadList is replaced from the worker thread, so the adapter may still be
                // drawing the previous list until onPostExecute notifies the widget.
                mRoadList = CldDriveRouteUtil.getRDLst(getContext(), true);
                return mRoadList;
            }

            @Override
            protected void onPostExecute(List<CldHmiRDBean> result) {
                // A detached fragment skips rebinding, so the widget keeps its previous mapping.
                if (getActivity() == null) return;
                // Route rows map to layout group 0, the row after them to 1, and the last row to
                // 2. For example, four route items give {0,0,0,0,1,2}, and an empty list gives
                // {1,2}.
                int[] groupIndexs = new int[mRoadList.size() + 2];
                for (int i = 0; i < mRoadList.size(); i++) {
                    groupIndexs[i] = 0;
                }
                groupIndexs[mRoadList.size()] = 1;
                groupIndexs[mRoadList.size() + 1] = 2;
                mListWidget.setGroupIndexsMapping(groupIndexs);
                // The adapter is created and attached on the first completed load; later loads
                // only notify the widget to redraw with the new list.
                if (mListAdapter == null) {
                    mListAdapter = new ListAdapter();
                    mListWidget.setAdapter(mListAdapter);
                } else {
                    mListWidget.notifyDataChanged();
                }
            }
        }.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);


        // These labels do not wait for the background load and read guidance data directly.
        HFLabelWidget lblMinutes = getLabel("lblMinutes");
        HFLabelWidget lblLights = getLabel("lblLights");
        HPGuidanceAPI.HPGDInfo gdInfo = CldGuide.getGdInfo(false);
        // The text is the formatted remaining distance followed by the formatted remaining time in
        // parentheses.
        lblMinutes.setText(CldDataFromat.formateDis(gdInfo.lRemDistance) + "("
                + CldDataFromat.formatTime_1(gdInfo.lRemTime) + ")");
        // The main-road summary is requested with argument 3 and then limited to a single line by
        // setLineNum.
        lblLights.setText(CldRoute.getRouteMainRoadSimpleDescEx(3));
        CldRouteUtil.setLineNum(lblLights, 1);
    }


    @Override
    protected String getModeName() {
        return "R11_h.lay";
    }

    /**
     * IRefreshAfter callback. The message id is ignored, and a list redraw is posted to the main
     * thread. The adapter passes this fragment to getRDImgageIdList as the listener argument, so
     * that call can trigger redraws here.
     */
    @Override
    public void refresh(int msgId) {
        CldToolKit.runOnMainThreadAsync(new Runnable() {
            @Override
            public void run() {
                if (mListWidget != null) {
                    mListWidget.notifyDataChanged();
                }
            }
        });
    }

    /**
     * Indices below the route item count open the item's detail mode with its index and type 2;
     * the next index opens CldModeT3H, and the one after that enters simulation. For example, with
     * four items, 0–3 open details, 4 opens T3H and 5 simulates; with an empty list, 0 opens T3H.
     */
    class HmiOnGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget control, HFLayerWidget layer, int index) {
            if (index <= mRoadList.size() - 1) {
                CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_BrowserValue");
                Intent intent = new Intent();
                intent.setClass(getContext(), CldModeA21H.class);
                intent.putExtra("clickIndex", index);
                intent.putExtra("name", "驾车方案");
                intent.putExtra("type", 2);
                HFModesManager.createMode(intent);
            } else if (index == mRoadList.size()) {
                HFModesManager.createMode(CldModeT3H.class);
            } else if (index == mRoadList.size() + 1) {
                CldModeUtils.enterSimulateMode(CldModeR11H.this);
            }

        }
    }

    /**
     * Has no child rows, so each route item and each trailing row is a group. The group count is
     * always two more than the route item count.
     */
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return mRoadList.size() + 2;
        }

        @Override
        public View getGroupData(int iGroupIndex, View view) {
            HFLayerWidget groupLayer = (HFLayerWidget) view;
            int groupCount = mRoadList.size();
            if (iGroupIndex < groupCount) {
                HFImageWidget imgStroke = (HFImageWidget) groupLayer.findWidgetByName("imgStroke");
                HFLabelWidget lblName = (HFLabelWidget) groupLayer.findWidgetByName("lblName");
                HFLabelWidget lblName1 = (HFLabelWidget) groupLayer.findWidgetByName("lblName1");
                HFImageWidget imgListLine1 = (HFImageWidget) groupLayer.findWidgetByName("imgListline1");
                HFImageWidget imgListLine2 = (HFImageWidget) groupLayer.findWidgetByName("imgListline2");
                HFImageWidget imgSLine2 = (HFImageWidget) groupLayer.findWidgetByName("imgSLine2");
                HFButtonWidget btnAvoid = (HFButtonWidget) groupLayer.findWidgetByName("btnAvoid");
                HFLabelWidget lblAddress = (HFLabelWidget) groupLayer.findWidgetByName("lblAddress");
                HFLabelWidget lblArea = (HFLabelWidget) groupLayer.findWidgetByName("lblArea");
                HFLabelWidget lblAddress1 = (HFLabelWidget) groupLayer.findWidgetByName("lblAddress1");
                HFLabelWidget lblArea1 = (HFLabelWidget) groupLayer.findWidgetByName("lblArea1");
                HFImageWidget[] imgLickArr = new HFImageWidget[]{
                        (HFImageWidget) groupLayer.findWidgetByName("img1"),
                        (HFImageWidget) groupLayer.findWidgetByName("img2"),
                        (HFImageWidget) groupLayer.findWidgetByName("img3"),
                        (HFImageWidget) groupLayer.findWidgetByName("img4"),
                        (HFImageWidget) groupLayer.findWidgetByName("img5"),
                };
                HFLabelWidget lblLick = (HFLabelWidget) groupLayer.findWidgetByName("lbl1");

                CldHmiRDBean item = mRoadList.get(iGroupIndex);

                boolean needJudgeLimit = false;
                List<Integer> imgList = null;

                //条目是否有限行图标显示
                if (CldNvBaseEnv.getProjectType() == 2) {
                    int size = mRoadList != null ? mRoadList.size() : 0;
                    imgList = CldRouteLimit.getIns().getRouteAtt().getRDImgageIdList(iGroupIndex, size,
                            item.getHpRDinfo().lLength, item.getDistanceVaule(),
                            CldDisLimit.getIns().isHideNotImpact(), CldModeR11H.this, 0, 101);
                    if (imgList != null && imgList.size() > 0) {
                        needJudgeLimit = true;
                    }
                }
                //添加限行图标
                imgLickArr[0].setVisible(false);
                imgLickArr[1].setVisible(false);
                imgLickArr[2].setVisible(false);
                imgLickArr[3].setVisible(false);
                imgLickArr[4].setVisible(false);

                if (needJudgeLimit && imgList != null && imgList.size() > 0) {
                    // Only the first five icon ids are shown; for example, seven ids fill slots
                    // 0–4 and the rest are ignored. A slot whose drawable cannot be loaded stays
                    // hidden.
                    for (int index = 0; index < 5; index++) {
                        if(index < 5 && index < imgList.size()){//寻找限行图标位置
                            HFImageWidget widget = imgLickArr[index];
                            Drawable drawable = HFModesManager.getDrawable(imgList.get(index));
                            if(drawable != null){
                                widget.setImageDrawable(drawable);
                                widget.setVisible(true);
                            }

                        }
                    }
                }

                // The first row is treated as the start even when the list has one item. When
                // icons are shown, lblName1 with two lines is used instead of lblName with four,
                // and the two visibility calls below override the earlier setting for lblName.
                if (iGroupIndex == 0) {
                    CldModeUtils.setWidgetVisible(false, lblAddress, lblArea, lblAddress1, lblArea1, imgListLine1, imgSLine2, btnAvoid);
                    CldModeUtils.setWidgetVisible(true, lblName, imgListLine2);
                    CldModeUtils.setWidgetVisible(needJudgeLimit, lblName1);
                    CldModeUtils.setWidgetVisible(!needJudgeLimit, lblName);

                    // Only the start name keeps the default color: the first character and the
                    // text from the name's length plus 2 to the end are grey. For a
                    // three-character name, the string is 8 characters long, and the grey spans
                    // are [0,1) and [5,8).
                    String name = "从 " + item.getStartedInfo() + " 出发";
                    SpannableStringBuilder style = new SpannableStringBuilder(name);
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置颜色
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), item.getStartedInfo().length() + 2, name.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置颜色
                    TextView textView;
                    if (needJudgeLimit) {
                        textView = (TextView) lblName1.getObject();
                    } else {
                        textView = (TextView) lblName.getObject();
                    }
                    textView.setMaxLines(needJudgeLimit ? 2 : 4);
                    textView.setEllipsize(TextUtils.TruncateAt.END);//加上就显示省略号
                    textView.setText(style);
                    // start point icon
                    CldModeUtils.setWidgetDrawable(imgStroke, 14260);

                    CldModeUtils.setCornerListItem(1, view, true);
                } else if (iGroupIndex == mRoadList.size() - 1) {
                    CldModeUtils.setWidgetVisible(false, lblAddress, lblArea, lblAddress1, lblArea1, imgSLine2, imgListLine2, btnAvoid);
                    CldModeUtils.setWidgetVisible(true, lblName, imgListLine1);
                    CldModeUtils.setWidgetVisible(needJudgeLimit, lblName1);
                    CldModeUtils.setWidgetVisible(!needJudgeLimit, lblName);
                    TextView textView;
                    if (needJudgeLimit) {
                        textView = (TextView) lblName1.getObject();
                    } else {
                        textView = (TextView) lblName.getObject();
                    }
                    textView.setMaxLines(needJudgeLimit ? 2 : 4);
                    textView.setEllipsize(TextUtils.TruncateAt.END);//加上就显示省略号

                    textView.setText(item.getItemContent());
                    // end point icon
                    CldModeUtils.setWidgetDrawable(imgStroke, 14280);

                    CldModeUtils.setCornerListItem(3, view, true);
                } else {
                    CldModeUtils.setCornerListItem(3, view, true);
                    CldModeUtils.setWidgetVisible(true, imgListLine1, imgListLine2, imgSLine2, btnAvoid, lblArea, lblAddress);
                    CldModeUtils.setWidgetVisible(false, lblName, lblName1);
                    // pass point item
                    if (item.getIconType() == 14270) {
                        // For pass points, the avoid button is hidden and the text comes from the
                        // framed pass point's name rather than from the item. Its first two
                        // characters, the prefix, are grey, and the distance still comes from the
                        // item.
                        CldModeUtils.setWidgetVisible(false, imgSLine2, btnAvoid);
                        CldModeUtils.setWidgetVisible(needJudgeLimit, lblAddress, lblArea);
                        CldModeUtils.setWidgetVisible(!needJudgeLimit, lblAddress1, lblArea1);

                        String name = "经过" + CldDriveRouteUtil.getFramePassed().uiName;

                        SpannableStringBuilder style = new SpannableStringBuilder(name);
                        style.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, 2,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置颜色
                        if (needJudgeLimit) {
                            lblAddress.setText(style);
                            lblArea.setText(item.getDistance());
                        } else {
                            lblAddress1.setText(style);
                            lblArea1.setText(item.getDistance());
                        }

                    } else {
                        CldModeUtils.setWidgetVisible(needJudgeLimit, lblAddress, lblArea);
                        CldModeUtils.setWidgetVisible(!needJudgeLimit, lblAddress1, lblArea1);
                        if (needJudgeLimit) {
                            lblAddress.setText(item.getItemContent());
                            lblArea.setText(item.getDistance());
                        } else {
                            lblAddress1.setText(item.getItemContent());
                            lblArea1.setText(item.getDistance());
                        }

                    }
                    // The row icon uses the item's own icon type, so pass points and ordinary
                    // steps differ only by that value.
                    CldModeUtils.setWidgetDrawable(imgStroke, item.getIconType());
                    // A new listener is set on each bind and captures this row's index. The avoid
                    // bean is built and submitted on a CldTask worker so the UI thread is not
                    // blocked. The outcome cases in HMIOnMessageListener cancel the progress
                    // indicator.
                    btnAvoid.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
                        @Override
                        public void onClick(HFBaseWidget control) {
                            CldTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    CldHYAvoidBean bean = CldHyRouteUtil.createHyAvoidBeanByRDItem(iGroupIndex, mRoadList);
                                    CldDriveRouteUtil.avoidRoadByRDItem(iGroupIndex, bean);
                                }
                            });
                        }
                    });
                }
            } else if (iGroupIndex == mRoadList.size() + 2) {
                groupLayer.setVisible(true);
                CldModeUtils.setCornerListItem(0, view, true);
            } else {
                if (iGroupIndex == mRoadList.size()) {
                    CldModeUtils.setCornerListItem(2, view, true);
                }
            }
            return view;
        }


        /**
         * No group has children, so getChildData is never needed to build rows.
         */
        @Override
        public int getChildCount(int iGroupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int iGroupIndex, int iChildIndex, View view) {
            return view;
        }
    }

    /**
     * Dispatches on the bound widget id; ids not listed in the switch do nothing.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget control) {
            switch (control.getId()) {
                case WIDGET_ID_BTN_COLLECT:

                    String name = CldRoute.getStart().uiName + "→" + CldRoute.getDestination().uiName;
                    if (name.length() > 18) {
                        name = name.substring(0, 18);
                    }
                    // Toggles the favorite state of the routeInfo built in initControls, then
                    // refreshes its view so the collect button reflects the new state.
                    CldFavoritesUtil.changeFavoriteRoute(routeInfo);
                    CldFavoritesUtil.refreshFavoriteRouteView(routeInfo);

                    break;
                case WIDGET_ID_BTN_NAVIGATION:
                    CldNvStatistics.onEvent("eGoRoute_Event", "eGoRoute_RouteValue");
                    // Records the statistics event, then starts navigation with mode argument 2.
                    CldModeUtils.enterNaviGationMode(2);
                    break;
                case WIDGET_ID_BTN_ERROR:
                    // The feedback title uses a hyphen instead of the arrow, and the route list is
                    // fetched again on the UI thread instead of reusing mRoadList.
                    String title1 = CldRoute.getStart().uiName + "-" + CldRoute.getDestination().uiName;
                    CldFeedbackUtils.createFeedback_CarNavi(title1, CldDriveRouteUtil.getRDLst(getContext(), true));

                    break;
                case WIDGET_ID_BTN_SHARE:
                    CldShareUtil.createRouteShare(0);
                    break;
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_RIGHT:
                    // Hides a layer and clears the more-fragment flag before returning to mode
                    // "A", so that mode does not reopen the more view.
                    CldModeUtils.hideALayer();
                    CldMoreUtil.mIsShowMoreFragment = false;
                    HFModesManager.returnToMode("A");
                    break;
                case WIDGET_ID_BTN_LIMIT_LIST://列表
                case WIDGET_ID_LBL_LIMIT:
                    HFModesManager.createMode(CldModeY36.class);
                    break;
            }
        }
    }

    /**
     * Handles mode messages for this fragment. The reload case reruns refreshHistoryList, and the
     * avoid outcome cases each close the progress indicator.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                // reload the route item list
                case 2382:
                    refreshHistoryList();
                    break;
                // avoiding a road succeeded
                case 2158:
                    // On success, the list is reloaded on a worker, and then the reload message is
                    // sent, which runs refreshHistoryList and loads the list once more. After a
                    // 500 ms pause, this mode is left with returnMode.
                    CldProgress.cancelProgress();
                    CldTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            mRoadList = CldDriveRouteUtil.getRDLst(getContext(), true);
                            HFModesManager.sendMessage(null, 2382, null, null);
                            CldTask.sleep(500L);
                            HFModesManager.returnMode();
                        }
                    });
                    break;
                // avoid limit reached
                case 2160:
                    // The limit and failure cases show a short toast and close the progress
                    // indicator; mRoadList is left unchanged.
                    android.widget.Toast.makeText(getContext(), cld.navi.mainframe.R.string.mode_t1_toast_avoid_limit,
                            android.widget.Toast.LENGTH_SHORT).show();
                    CldProgress.cancelProgress();
                    break;
                // avoiding a road failed
                case 2159:
                    android.widget.Toast.makeText(getContext(), cld.navi.mainframe.R.string.mode_t1_toast_avoid_failed,
                            android.widget.Toast.LENGTH_SHORT).show();
                    CldProgress.cancelProgress();
                    break;
            }
        }
    }

}
