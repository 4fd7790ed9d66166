/*
 * Runs a route-planning screen that collects a start, an optional via point and a destination,
 * shows them on buttons in group 0 of an expandable list, and asks CldDriveRouteUtil to calculate
 * a route. Clicks reach HMIONCtrlClickListener, which opens POI selection with a type code; the
 * chosen POI comes back through OnPoiSelectedListner, which stores it in mStarted, mPassed or
 * mDestination through the set methods. It then recolors the rows with updateStatus, enables or
 * disables the search button with isPlanedEmpty, and plans after a 500 ms delay. Plan results
 * arrive as messages in HMIOnMessageListener, which caches the via point and either enters
 * navigation or opens mode A2, depending on operation. The button and image fields are only filled
 * once getGroupData has built group 0, so every method that touches them relies on that having
 * happened first.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.mode.CldModeF3;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划界面
 */
public class CldModeR5 extends BaseHFModeFragment implements CldProgress.CldProgressListener {

    /**
     * Holds two groups: group 0 has the point rows and group 1 has the shortcut buttons. Group 0
     * is fetched again with getGroup(0) whenever the via row is shown or hidden after a click.
     */
    private HFExpandableListWidget mListWidget;
    /**
     * One listener serves every clickable widget and tells them apart by the ids below, which are
     * assigned through bindControl or setId.
     */
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    private ListAdapter mListAdapter;

    /**
     * Ids handed to widgets so the onClick switch can branch on widget.getId(); each value must
     * stay distinct from the others.
     */
    private final int WIDGET_ID_BTN_ADD = 1;//添加途经点
    private final int WIDGET_ID_BTN_DESTINATION = 2;//目的地
    private final int WIDGET_ID_BTN_SWAP = 3;//交换起点  目的
    private final int WIDGET_ID_BTN_SHOTTEST = 4; //最短时间
    private final int WIDGET_ID_LBL_SHOTTEST = 5; //最短文本
    private final int WIDGET_ID_BTN_THROUGH = 6; //途经点
    private final int WIDGET_ID_IMG_ADD = 7;
    private final int WIDGET_ID_IMG_DES = 8;

    private final int WIDGET_ID_BTN_HOME = 9;
    private final int WIDGET_ID_BTN_COMPANY = 10;
    private final int WIDGET_ID_BTN_COMMON_PLACE = 11;
    private final int WIDGET_ID_BTN_HISTORY = 12;
    private final int WIDGET_ID_BTN_SEARCH = 13;
    private final int WIDGET_ID_BTN_RESET = 14;
    private final int WIDGET_ID_BTN_ORIGIN = 15;

    private HFButtonWidget btnAdd;
    private HFButtonWidget btnSwap;
    private HFButtonWidget btnOrigin;
    private HFButtonWidget btnDestination;
    private HFButtonWidget btnThrough;
    private HFButtonWidget btnShortest;
    private HFLabelWidget lblShortest;
    private HFImageListWidget imgAdd;
    private HFImageListWidget imgSwap;
    private HFImageListWidget imgThrough;
    private HFImageListWidget imgOrigin;
    private HFImageListWidget imgDestination;

    /**
     * Records which slot the next POI selection fills: 1 start, 2 via, 3 destination, 5 home, 6
     * company. It is set before the picker opens and read by OnPoiSelectedListner and its delayed
     * runnables.
     */
    private int pointSelectType;
    private Resources mReources;
    /**
     * The current route points; null means unset, and the matching button then shows its tip
     * string instead of a name.
     */
    private HPRoutePlanAPI.HPRPPosition mStarted;
    private HPRoutePlanAPI.HPRPPosition mPassed;
    private HPRoutePlanAPI.HPRPPosition mDestination;
    /**
     * Limit passed to getAllOffenUsedInfos when the home and company entries are read.
     */
    private int maxCount = 5;
    /**
     * Saved home and company places. They are reloaded from OffenUsedManager in initLayers and at
     * the start of every click, and replaced after a home or company POI is picked.
     */
    private FavoritePoiInfo home_pOffenUsed;
    private FavoritePoiInfo commpany_OffenUsed;
    /**
     * True while the via row is visible. isPlanedEmpty and the auto-plan in OnPoiSelectedListner
     * read it, and exchangeIsUseThough writes it.
     */
    private boolean isHasTorough = false;
    /**
     * The first build of group 0 loads points from CldRouteCacheUtil; later builds restore them
     * from the fields above.
     */
    private boolean isFirstInit = true;
    /**
     * Chooses the action after a successful plan (message 2022): 2 enters navigation, and any
     * other value opens mode A2.
     */
    private int operation = 1;

    @Override
    protected boolean onInit() {
        // initData runs first so mReources and the message listener exist before the list adapter
        // fills the buttons, because the set methods read mReources.
        initData();
        initLayers();
        initControls();
        return super.onInit();
    }

    @Override
    protected String getModeName() {
        return "R5.lay";
    }

    @Override
    protected boolean initControls() {
        // Only the search and reset buttons are bound here; the point and shortcut buttons live
        // inside the list groups and get their ids in getGroupData.
        bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch",
                mClickListener);
        bindControl(WIDGET_ID_BTN_RESET, "btnReset",
                mClickListener);

        return true;
    }

    @Override
    protected boolean initLayers() {
        CldModeUtils.initCommonLandControls(getCurrentMode(),
                mClickListener);

        // The adapter is attached only when the list widget is found; otherwise the point rows are
        // never built and the widget fields stay null.
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                this, "lstRoutePlan");
        mListAdapter = new ListAdapter();
        if (mListWidget != null) {
            mListWidget.setAdapter(mListAdapter);
            CldModeUtils.deleteFadingEdge(mListWidget);
        }

        // Entry 0 becomes the home place and entry 1 the company place, the same order as the
        // modify types 0 and 1 that setOfftenUse uses when saving them.
        List<FavoritePoiInfo> offenUsedInfos = OffenUsedManager.getInstance().getAllOffenUsedInfos(maxCount);
        for (int i = 0; i < offenUsedInfos.size(); i++) {
            home_pOffenUsed = offenUsedInfos.get(0);
            commpany_OffenUsed = offenUsedInfos.get(1);
        }
        return false;
    }

    private void initData() {
        // Route-plan progress messages (2021 to 2023) are delivered to this listener.
        setOnMessageListener(new HMIOnMessageListener());
        mReources = getActivity().getResources();


    }

    /**
     * Two groups with no children. Group 0 builds the start, via and destination rows and decides
     * their initial contents; group 1 wires the home, company, common-place and history shortcuts.
     */
    private class ListAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public View getGroupData(int groupPosition, View group) {
            HFLayerWidget layerWidget = (HFLayerWidget) group;
            // Every point-row widget field is assigned here, which is why the other methods can
            // only act once this group has been built.
            if (groupPosition == 0) {
                btnAdd = (HFButtonWidget) layerWidget
                        .findWidgetByName("btnAdd");
                btnAdd.setId(WIDGET_ID_BTN_ADD);
                btnAdd.setOnClickListener(mClickListener);

                //起点
                btnOrigin = (HFButtonWidget) layerWidget
                        .findWidgetByName("btnOrigin");
                btnOrigin.setId(WIDGET_ID_BTN_ORIGIN);
                btnOrigin.setOnClickListener(mClickListener);

                //目的
                btnDestination = (HFButtonWidget) layerWidget
                        .findWidgetByName("btnDestination");
                btnDestination.setId(WIDGET_ID_BTN_DESTINATION);
                btnDestination.setOnClickListener(mClickListener);
                //途经点
                btnThrough = (HFButtonWidget) layerWidget
                        .findWidgetByName("btnThrough");
                btnThrough.setId(WIDGET_ID_BTN_THROUGH);
                btnThrough.setOnClickListener(mClickListener);
                //最短时间
                btnShortest = (HFButtonWidget) layerWidget
                        .findWidgetByName("btnShortest");
                btnShortest.setId(WIDGET_ID_BTN_SHOTTEST);
                btnShortest.setOnClickListener(mClickListener);

                lblShortest = (HFLabelWidget) layerWidget.findWidgetByName("lblShortest");

                imgAdd = (HFImageListWidget) layerWidget.findWidgetByName("imgAdd");
                imgAdd.setId(WIDGET_ID_IMG_ADD);

                imgSwap = (HFImageListWidget) layerWidget.findWidgetByName("imgSwap");

                btnSwap = (HFButtonWidget) layerWidget.findWidgetByName("btnSwap");
                btnSwap.setId(WIDGET_ID_BTN_SWAP);
                btnSwap.setOnClickListener(mClickListener);

                imgDestination = (HFImageListWidget) layerWidget.findWidgetByName("imgDestination");
                imgDestination.setId(WIDGET_ID_IMG_DES);

                imgThrough = (HFImageListWidget) layerWidget.findWidgetByName("imgThrough");

                imgOrigin = (HFImageListWidget) layerWidget.findWidgetByName("imgOrigin");


                //处理文字时候换行
                Button origin = (Button) btnOrigin.getObject();
                // Single-line mode keeps long place names from wrapping and breaking the fixed row
                // layout.
                origin.setSingleLine(true);
                Button through = (Button) btnThrough.getObject();
                through.setSingleLine(true);
                Button destination = (Button) btnDestination.getObject();
                destination.setSingleLine(true);


                if (isFirstInit) {

                    // A cached start always wins. Without one, the current location becomes the
                    // start only when neither a destination nor a via point is cached and the
                    // first location fix has succeeded.
                    if (CldRouteCacheUtil.mStarted != null) {
                        mStarted = CldRouteCacheUtil.mStarted;
                        setStarted(mStarted, btnOrigin);
                    } else {
                        if (CldRouteCacheUtil.mDestination == null
                                && CldRouteCacheUtil.mPassed == null
                                && CldNaviCtx.isFirstLocSuccess()) {
                            setStarted(CldModeUtils.getLocPosition(),
                                    btnOrigin);
                        }

                    }

                    if (CldRouteCacheUtil.mDestination != null) {
                        mDestination = CldRouteCacheUtil.mDestination;
                        setDestination(mDestination, btnDestination);

                    }
                    // A cached via keeps the via row visible. isHasTorough has just been set, so
                    // imgAdd gets the 43900 drawable for all four states, the same one
                    // exchangeIsUseThough uses when it shows the row.
                    if (CldRouteCacheUtil.mPassed != null) {
                        isHasTorough = true;
                        mPassed = CldRouteCacheUtil.mPassed;
                        setPassed(mPassed, btnThrough);
                        HFDynamicDrawable wDynamicDrawable = new HFDynamicDrawable(imgAdd, 43890, false, null);
                        HFDynamicDrawable wDynamicDrawable1 = new HFDynamicDrawable(imgAdd, 43900, false, null);
                        if (isHasTorough) {

                            imgAdd.resetStateListDrawable(wDynamicDrawable1, wDynamicDrawable1, wDynamicDrawable1, wDynamicDrawable1);
                        } else {
                            imgAdd.resetStateListDrawable(wDynamicDrawable, wDynamicDrawable, wDynamicDrawable, wDynamicDrawable);

                        }
                    } else {
                        //设置不使用途经点
                        exchangeIsUseThough(false, btnThrough, imgAdd, imgSwap, btnDestination, imgDestination, btnShortest, lblShortest, btnSwap, layerWidget);
                    }
                    //判断起点、终点是否同时填写
                    isPlanedEmpty(btnOrigin, btnThrough, btnDestination, false);
                    //刷新三个的状态
                    updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);


                    // The isNavi extra selects navigation after success. selectRoute plans at
                    // once, and normalPlan resets operation from isNavi.
                    if (getIntent().getExtras() != null) {
                        if (getIntent().getExtras().getBoolean("isNavi", false)) {
                            operation = 2;
                        }
                        if (getIntent().getExtras().getBoolean("selectRoute", false)) {
                            updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);
                            boolean isNavi = getIntent().getExtras().getBoolean("isNavi", false);
                            // isToNavi is false, so if the via row is visible but empty,
                            // isPlanedEmpty returns true and this automatic plan is skipped.
                            normalPlan(false, isNavi);

                        }

                    }
                    isFirstInit = false;

                } else {
                    // A rebuilt group redraws its texts from the fields, since the widget state
                    // cannot be relied on to carry them over.
                    setStarted(mStarted, btnOrigin);
                    setPassed(mPassed, btnThrough);
                    setDestination(mDestination, btnDestination);
                    //判断起点、终点是否同时填写
                    isPlanedEmpty(btnOrigin, btnThrough, btnDestination, false);
                    updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);
                    // Collapsing again is harmless if the row is already collapsed, because
                    // exchangeIsUseThough skips the shift when the destination already sits in the
                    // via slot.
                    if (!isHasTorough) {
                        //设置不使用途经点
                        exchangeIsUseThough(isHasTorough, btnThrough, imgAdd, imgSwap, btnDestination, imgDestination, btnShortest, lblShortest, btnSwap, layerWidget);
                    }
                }




            } else if (groupPosition == 1) {
                // Shortcut widgets stay local; only their ids and the shared listener matter for
                // handling clicks.
                HFButtonWidget btnHome = (HFButtonWidget) layerWidget
                        .findWidgetByName("btnHome");
                btnHome.setId(WIDGET_ID_BTN_HOME);
                btnHome.setOnClickListener(mClickListener);

                HFButtonWidget btnCompany = (HFButtonWidget) layerWidget
                        .findWidgetByName("btnCompany");
                btnCompany.setId(WIDGET_ID_BTN_COMPANY);
                btnCompany.setOnClickListener(mClickListener);

                HFButtonWidget btnCommonPlace = (HFButtonWidget) layerWidget
                        .findWidgetByName("btnCommonPlace");
                btnCommonPlace.setId(WIDGET_ID_BTN_COMMON_PLACE);
                btnCommonPlace.setOnClickListener(mClickListener);

                HFButtonWidget btnHistory = (HFButtonWidget) layerWidget
                        .findWidgetByName("btnHistory");
                btnHistory.setId(WIDGET_ID_BTN_HISTORY);
                btnHistory.setOnClickListener(mClickListener);
            }

            return group;
        }

        @Override
        public int getGroupCount() {

            // Fixed at two groups to match the two branches in getGroupData.
            return 2;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // No group expands into children, so getChildData just returns the view it receives.
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition,
                                 View childConvertView) {

            return childConvertView;
        }

    }

    /**
     * Shows or hides the via row by shifting the widgets below it by the via button height,
     * halving the shift for widgets centered between rows, then resizing the list item.
     */
    private void exchangeIsUseThough(boolean isShowThought, HFButtonWidget btnThrough, HFImageListWidget imgAdd,
                                     HFImageListWidget imgSwap, HFButtonWidget btnDestination,
                                     HFImageListWidget imgDestination, HFButtonWidget shortest,
                                     HFLabelWidget shortestText, HFButtonWidget btnSwap, HFLayerWidget layerWidget) {

        isHasTorough = isShowThought;
        //设置途经点是否显示
        HFWidgetBound boundThought = btnThrough.getBound();
        int throughHeight = boundThought.getHeight();
        btnThrough.setVisible(isShowThought);
        int top = boundThought.getTop();

        HFWidgetBound boundDesation = btnDestination.getBound();
        int desatinationTop = boundDesation.getTop();


        // The distance between the via and destination tops shows whether the destination already
        // occupies the via slot, which is the collapsed state.
        int result = Math.abs(top - boundDesation.getTop());

        // With a 5 px tolerance. Example: via top 120, height 80, destination top 200. The first
        // hide moves the destination to 120; on a second hide |120-120| = 0 < 5, so nothing moves
        // twice.
        boolean isExchange = result < 5 ? true : false;
        //处理终点位置
        if (isShowThought || !isExchange) {
            boundDesation.setTop(isShowThought ? desatinationTop + throughHeight : desatinationTop - throughHeight);
            btnDestination.setBound(boundDesation);
            //设置图片位置
            HFWidgetBound boundImgAdd = imgAdd.getBound();
            int imgAddTop = boundImgAdd.getTop();
            // The add and swap icons and the shortest label move by half a row. The span between
            // start and destination grows or shrinks by a full row, so this keeps them centered on
            // it.
            boundImgAdd.setTop(isShowThought ? imgAddTop + throughHeight / 2 : imgAddTop - throughHeight / 2);
            imgAdd.setBound(boundImgAdd);


            //设置状态图标
            HFDynamicDrawable wDynamicDrawable = new HFDynamicDrawable(imgAdd, 43890, false, null);
            HFDynamicDrawable wDynamicDrawable1 = new HFDynamicDrawable(imgAdd, 43900, false, null);
            if (isShowThought) {
                imgAdd.resetStateListDrawable(wDynamicDrawable1, wDynamicDrawable1, wDynamicDrawable1, wDynamicDrawable1);
            } else {
                imgAdd.resetStateListDrawable(wDynamicDrawable, wDynamicDrawable, wDynamicDrawable, wDynamicDrawable);
            }

            //设置交换图片位置
            HFWidgetBound boundImgSwap = imgSwap.getBound();
            int imgSwapTop = boundImgSwap.getTop();
            boundImgSwap.setTop(isShowThought ? imgSwapTop + throughHeight / 2 : imgSwapTop - throughHeight / 2);
            imgSwap.setBound(boundImgSwap);

            //设置目的地图标左边布局
            HFWidgetBound boundimgDestination = imgDestination.getBound();
            int imgDestinationTop = boundimgDestination.getTop();
            boundimgDestination.setTop(isShowThought ? imgDestinationTop + throughHeight : imgDestinationTop - throughHeight);
            imgDestination.setBound(boundimgDestination);

            //设置最短
            HFWidgetBound boundShotest = shortest.getBound();
            int shotestHeight = boundShotest.getHeight();
            // The shortest and swap buttons stretch across the rows, so their height changes by a
            // whole via row instead of their position.
            boundShotest.setHeight(isShowThought ? shotestHeight + throughHeight : shotestHeight - throughHeight);
            shortest.setBound(boundShotest);

            //设置点位置
            HFWidgetBound boundShortestText = shortestText.getBound();
            int shortTextTop = boundShortestText.getTop();
            boundShortestText.setTop(isShowThought ? shortTextTop + throughHeight / 2 : shortTextTop - throughHeight / 2);
            shortestText.setBound(boundShortestText);


            //交换按钮高度及位置
            HFWidgetBound boundSwap = btnSwap.getBound();
            int swapHeight = boundSwap.getHeight();
            boundSwap.setHeight(isShowThought ? swapHeight + throughHeight : swapHeight - throughHeight);
            btnSwap.setBound(boundSwap);

            // Measures the layer before its bound is read. The measured height is used as-is when
            // showing and reduced by one via row when hiding.
            CldModeUtils.measureView(layerWidget);
            HFWidgetBound layerBound = layerWidget.getBound();
            int layerHeight = isShowThought ? layerBound.getHeight()
                    : (layerBound
                    .getHeight() - throughHeight);
            AbsListView.LayoutParams hfLayoutParams = (AbsListView.LayoutParams) layerWidget
                    .getLayoutParams();
            // The list item may not have layout params yet; MATCH_PARENT width is used when they
            // are created here.
            if (hfLayoutParams == null) {
                hfLayoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        layerHeight);
            }
            hfLayoutParams.height = layerHeight;
            layerWidget.setLayoutParams(hfLayoutParams);
            layerWidget.postInvalidate();
            // Uses the widget fields, not the parameters, for the recolor; in this file both refer
            // to the same widgets.
            updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);
            // A hidden via row also drops mPassed, so normalPlan will not route through a point
            // the user can no longer see.
            if (!isShowThought) {
                setPassed(null, btnThrough);
            }
        }
    }

    //设置起点
    private void setStarted(HPRoutePlanAPI.HPRPPosition pTaroed, HFButtonWidget btnStarted) {
        // When mStarted is null, the button gets the start tip string, which isPlanedEmpty treats
        // as an empty start. A position whose uiName is "" shows the fixed label "地图上的点" instead
        // of a blank button.
        mStarted = pTaroed;
        if (btnStarted != null) {
            if (mStarted == null) {

                btnStarted
                        .setText(mReources
                                .getString(R.string.mode_m1_label_tips_started));
            } else {
                if ("".equals(mStarted.uiName)) {
                    btnStarted.setText("地图上的点");

                } else {
                    btnStarted.setText(mStarted.uiName);
                }
            }
        }

    }

    //设置途经点
    private void setPassed(HPRoutePlanAPI.HPRPPosition pPassed, HFButtonWidget btnThrough) {
        // A null via shows the via tip string, which isPlanedEmpty compares against to detect an
        // empty via.
        mPassed = pPassed;
        if (btnThrough != null) {
            if (mPassed == null) {
                btnThrough
                        .setText(mReources
                                .getString(R.string.mode_m1_label_tips_passed));
            } else
                btnThrough.setText(mPassed.uiName);
        }

    }

    //设置终点
    private void setDestination(HPRoutePlanAPI.HPRPPosition pDestination, HFButtonWidget btnDestination) {
        // A null destination shows the destination tip string; isPlanedEmpty disables search while
        // that text is shown.
        mDestination = pDestination;
        if (btnDestination != null) {
            if (mDestination == null) {
                btnDestination
                        .setText(mReources
                                .getString(R.string.mode_m1_label_tips_destination));
            } else {

                btnDestination.setText(mDestination.uiName);

            }
        }

    }

    /**
     * 普通路线规划
     */
    private void normalPlan(boolean isToNavi, boolean isDirct) {
        // isDirct decides what happens once message 2022 arrives: true sets operation to 2
        // (navigate), and false sets it to 1 (open A2).
        if (isDirct) {
            operation = 2;
        } else {
            operation = 1;
        }

        updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);
        // isToNavi is passed as isToast. From the search button (true), an empty visible via is
        // ignored and planning goes ahead; from automatic calls (false), it blocks the plan.
        if (isPlanedEmpty(btnOrigin, btnThrough, btnDestination, isToNavi))
            return;
        // At most one via point is sent, and none when mPassed is null, including when the via row
        // is hidden.
        ArrayList<HPRoutePlanAPI.HPRPPosition> Passeds = new ArrayList<>();
        // 途径点
        if (mPassed != null) {
            Passeds.add(mPassed);
        }
        // The outcome comes back through HMIOnMessageListener as message 2022 or 2023.
        CldDriveRouteUtil.calRoute(mStarted, mDestination, Passeds);

    }

    /**
     * The temporary copy is needed because setStarted overwrites mStarted before the old start is
     * given to the destination. The via point stays where it is.
     */
    private void exchangeStartAndDestination() {
        //交换起点和终点
        HPRoutePlanAPI.HPRPPosition tempStarted = mStarted;
        setStarted(mDestination, btnOrigin);
        setDestination(tempStarted, btnDestination);
        updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);
    }


    //更新三个图标状况
    private void updateStatus(HFButtonWidget btnOrigin, HFImageListWidget imgOrigin, HFButtonWidget btnThrough, HFImageListWidget imgThrough, HFButtonWidget btnDestination, HFImageListWidget imgDestination) {
        // For each slot, checkPointIsValid chooses between grey text (c_8996a2) with the first
        // drawable and white text with the second. Validity is read from the fields, while the
        // widgets come from the parameters.
        HFDynamicDrawable wDynamicDrawable4 = new HFDynamicDrawable(imgOrigin, 43910, false, null);
        HFDynamicDrawable wDynamicDrawable5 = new HFDynamicDrawable(imgOrigin, 43911, false, null);
        if (!CldRouteUtil.checkPointIsValid(mStarted)) {
            ((TextView) btnOrigin.getObject()).setTextColor(mReources.getColor(R.color.c_8996a2));
            imgOrigin.resetStateListDrawable(wDynamicDrawable4, wDynamicDrawable4, wDynamicDrawable4, wDynamicDrawable4);

        } else {
            ((TextView) btnOrigin.getObject()).setTextColor(mReources.getColor(R.color.white));
            imgOrigin.resetStateListDrawable(wDynamicDrawable5, wDynamicDrawable5, wDynamicDrawable5, wDynamicDrawable5);

        }
        HFDynamicDrawable wDynamicDrawable7 = new HFDynamicDrawable(imgThrough, 43920, false, null);
        HFDynamicDrawable wDynamicDrawable8 = new HFDynamicDrawable(imgThrough, 43921, false, null);
        if (!CldRouteUtil.checkPointIsValid(mPassed)) {
            ((TextView) btnThrough.getObject()).setTextColor(mReources.getColor(R.color.c_8996a2));
            imgThrough.resetStateListDrawable(wDynamicDrawable7, wDynamicDrawable7, wDynamicDrawable7, wDynamicDrawable7);

        } else {
            ((TextView) btnThrough.getObject()).setTextColor(mReources.getColor(R.color.white));
            imgThrough.resetStateListDrawable(wDynamicDrawable8, wDynamicDrawable8, wDynamicDrawable8, wDynamicDrawable8);

        }
        HFDynamicDrawable wDynamicDrawable10 = new HFDynamicDrawable(imgDestination, 43930, false, null);
        HFDynamicDrawable wDynamicDrawable11 = new HFDynamicDrawable(imgDestination, 43931, false, null);
        if (!CldRouteUtil.checkPointIsValid(mDestination)) {
            ((TextView) btnDestination.getObject()).setTextColor(mReources.getColor(R.color.c_8996a2));
            imgDestination.resetStateListDrawable(wDynamicDrawable10, wDynamicDrawable10, wDynamicDrawable10, wDynamicDrawable10);

        } else {
            ((TextView) btnDestination.getObject()).setTextColor(mReources.getColor(R.color.white));
            imgDestination.resetStateListDrawable(wDynamicDrawable11, wDynamicDrawable11, wDynamicDrawable11, wDynamicDrawable11);

        }
    }


    /**
     * 控制界面上搜索按钮状态
     **/
    public boolean isPlanedEmpty(HFButtonWidget btnStarted, HFButtonWidget btnPassed, HFButtonWidget btnDestination, boolean isToast) {
        // Enables the search button only when both the start and destination texts are non-empty
        // and differ from their tip strings. The return value is true when a plan must not start.
        boolean isEmpty = true;
        HFButtonWidget m_pBtnStartPlan = getButton(WIDGET_ID_BTN_SEARCH);
        String startedPlan = btnStarted.getText().toString();
        if (TextUtils.isEmpty(startedPlan)
                || startedPlan.equals(getCurrentMode().getContext()
                .getResources().getString(R.string.mode_m1_label_tips_started))) {
            // A missing start disables search and returns true, whatever the via or destination
            // holds.
            m_pBtnStartPlan.setEnabled(false);
        } else {

            String destinationPlan = btnDestination.getText().toString();
            if (TextUtils.isEmpty(destinationPlan)
                    || destinationPlan.equals(getCurrentMode().getContext()
                    .getResources()
                    .getString(R.string.mode_m1_label_tips_destination))) {
                m_pBtnStartPlan.setEnabled(false);
            } else {

                // With the via row visible: an empty via still enables search and returns
                // !isToast; a filled via returns false. With the via row hidden, start and
                // destination alone are enough.
                if (isHasTorough) {
                    String pManyPlan = btnPassed.getText().toString();
                    if (TextUtils.isEmpty(pManyPlan)
                            || pManyPlan.equals(getCurrentMode()
                            .getContext()
                            .getResources()
                            .getString(R.string.mode_m1_label_tips_passed))) {
                        m_pBtnStartPlan.setEnabled(true);
                        isEmpty = !isToast;
                    } else {
                        m_pBtnStartPlan.setEnabled(true);
                        isEmpty = false;
                    }
                } else {
                    m_pBtnStartPlan.setEnabled(true);
                    isEmpty = false;
                }
            }
        }
        return isEmpty;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        //返回键
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key && event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
            // Only a back key-down event returns to mode A0. The method returns false for every
            // event, including this one.
            HFModesManager.returnToMode("A0");
        }
        return false;
    }


    protected class HMIONCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // Shared landing controls are handled first; if the common handler takes the click,
            // the handling here stops.
            if (CldModeUtils.onCommClickLandHandler(CldModeR5.this,
                    widget.getId(), CldNvBaseEnv.getHpSysEnv(), mReources,
                    getApplication())) {
                return;
            }
            // Reloads the favorites on each click so the home and company shortcuts see places
            // saved since the screen was built.
            List<FavoritePoiInfo> offenUsedInfos = OffenUsedManager.getInstance().getAllOffenUsedInfos(maxCount);
            for (int i = 0; i < offenUsedInfos.size(); i++) {
                home_pOffenUsed = offenUsedInfos.get(0);
                commpany_OffenUsed = offenUsedInfos.get(1);
            }
            switch (widget.getId()) {

                // The selection type passed (1, 2 or 3) matches pointSelectType. The slot's
                // current name, or "" when it is unset, is passed along with it.
                case WIDGET_ID_BTN_ORIGIN:
                    pointSelectType = 1;
                    CldSelectPoiUtil.getInstance().getRoutePoiSelected(1, 0,
                            new OnPoiSelectedListner(),
                            mStarted != null ? mStarted.uiName : "");
                    CldNvStatistics.onEvent("eSearch_Enter_Event",
                            "eSearchEnter_Navi");
                    break;
                case WIDGET_ID_BTN_THROUGH:
                    pointSelectType = 2;
                    CldSelectPoiUtil.getInstance().getRoutePoiSelected(2, 0,
                            new OnPoiSelectedListner(),
                            mPassed != null ? mPassed.uiName : "");
                    CldNvStatistics.onEvent("eSearch_Enter_Event",
                            "eSearchEnter_Navi");
                    break;
                case WIDGET_ID_BTN_DESTINATION:
                    pointSelectType = 3;

                    CldSelectPoiUtil.getInstance().getRoutePoiSelected(3, 0,
                            new OnPoiSelectedListner(),
                            mDestination != null ? mDestination.uiName : "");
                    CldNvStatistics.onEvent("eSearch_Enter_Event",
                            "eSearchEnter_Navi");
                    break;
                case WIDGET_ID_BTN_HISTORY:
                    // History and common places open their own modes with FromMode=false; nothing
                    // is written to the point fields here.
                    Intent intent = new Intent();
                    intent.putExtra("FromMode", false);
                    intent.setClass(getContext(), CldModeR51.class);
                    HFModesManager.createMode(intent, 0);
                    break;
                case WIDGET_ID_BTN_COMMON_PLACE:
                    Intent intent2 = new Intent();
                    intent2.putExtra("FromMode", false);
                    intent2.setClass(getContext(), CldModeR51B.class);
                    HFModesManager.createMode(intent2, 0);
                    break;
                case WIDGET_ID_BTN_HOME:
                    pointSelectType = 5;
                    // A saved home with a non-empty name plans straight away; otherwise the user
                    // is sent to pick one.
                    if (home_pOffenUsed != null && !TextUtils.isEmpty(home_pOffenUsed.displayName)) {
                        // Without a first location fix there is no car position to start from, so
                        // the user is prompted to turn on GPS and the click ends.
                        if (!CldNaviCtx.isFirstLocSuccess()) {
                            CldModeUtils.promptOpenGpsSwitch();
                            return;
                        }
                        HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
                        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                        // The (long) casts drop the fractional part of the stored coordinates
                        // before they go into the route point.
                        wPoint.x = (long) home_pOffenUsed.location.longitude;
                        wPoint.y = (long) home_pOffenUsed.location.latitude;
                        end.setPoint(wPoint);
                        end.setPoint(wPoint);
                        end.uiName = home_pOffenUsed.displayName;
                        // Starts at the car position and removes the via row. normalPlan(false,
                        // true) then sets operation 2, so a successful plan enters navigation
                        // directly.
                        setStarted(CldModeUtils.getCarPosition(), btnOrigin);
                        setDestination(end, btnDestination);
                        //去掉途径点
                        isHasTorough = false;
                        if (mListWidget != null) {
                            exchangeIsUseThough(isHasTorough, btnThrough, imgAdd, imgSwap, btnDestination, imgDestination, btnShortest, lblShortest, btnSwap, (HFLayerWidget) mListWidget.getGroup(0));
                        }
                        normalPlan(false, true);
                    } else {
                        // The picker result comes back with pointSelectType 5, so
                        // OnPoiSelectedListner saves it as home instead of filling a route slot.
                        CldModeUtils.getPointFromS1H(getContext(), 5, new OnPoiSelectedListner());
                        Intent intent1 = new Intent();
                        intent1.putExtra("FromMode", "Home");
                        HFModesManager.addMode(intent1, CldModeF34.class);

                    }
                    break;
                case WIDGET_ID_BTN_COMPANY:
                    pointSelectType = 6;

                    // Same flow as home, but for the company entry and picker code 6.
                    if (commpany_OffenUsed != null && !TextUtils.isEmpty(commpany_OffenUsed.displayName)) {
                        if (!CldNaviCtx.isFirstLocSuccess()) {
                            CldModeUtils.promptOpenGpsSwitch();
                            return;
                        }
                        HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
                        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                        wPoint.x = (long) commpany_OffenUsed.location.longitude;
                        wPoint.y = (long) commpany_OffenUsed.location.latitude;
                        end.setPoint(wPoint);
                        end.setPoint(wPoint);
                        end.setPoint(wPoint);
                        end.uiName = commpany_OffenUsed.displayName;
                        setStarted(CldModeUtils.getCarPosition(), btnOrigin);
                        setDestination(end, btnDestination);
                        //去掉途径点
                        isHasTorough = false;
                        if (mListWidget != null) {
                            exchangeIsUseThough(isHasTorough, btnThrough, imgAdd, imgSwap, btnDestination, imgDestination, btnShortest, lblShortest, btnSwap, (HFLayerWidget) mListWidget.getGroup(0));
                        }
                        normalPlan(false, true);
                    } else {
                        CldModeUtils.getPointFromS1H(getContext(), 6, new OnPoiSelectedListner());
                        Intent intent3 = new Intent();
                        intent3.putExtra("FromMode", "Company");
                        HFModesManager.addMode(intent3, CldModeF34.class);

                    }

                    break;
                case WIDGET_ID_BTN_SEARCH:
                    //规划路线
                    normalPlan(true, false);

                    break;
                case WIDGET_ID_BTN_RESET:
                    //清空起点终点等
                    setStarted(null, btnOrigin);
                    setDestination(null, btnDestination);
                    setPassed(null, btnThrough);
                    updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);
                    isPlanedEmpty(btnOrigin, btnThrough, btnDestination, false);

                    break;
                case WIDGET_ID_BTN_ADD:
                    // Toggles the via row. When it is hidden, exchangeIsUseThough also clears
                    // mPassed.
                    isHasTorough = !isHasTorough;
                    //需要调整起点、终点、途径点位置
                    if (mListWidget != null) {
                        exchangeIsUseThough(isHasTorough, btnThrough, imgAdd, imgSwap, btnDestination, imgDestination, btnShortest, lblShortest, btnSwap, (HFLayerWidget) mListWidget.getGroup(0));

                    }
                    break;
                case WIDGET_ID_BTN_SWAP:
                    exchangeStartAndDestination();
                    break;
                case WIDGET_ID_BTN_SHOTTEST:
                    // Opens mode F3; nothing in this file reads a result back from it.
                    HFModesManager.addMode(CldModeF3.class);
                    break;
                default:
                    break;
            }
        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {

            switch (msg.what) {
                // 开始规划
                case 2021: {

                    CldUiRouteUtil.showCalStartToast(CldModeR5.this);

                    break;
                }
                // 规划成功
                case 2022: {
                    // Stores the via point of the planned route, or null, so a later first build
                    // of group 0 can restore it from the cache.
                    if (CldDriveRouteUtil.getFramePassed() == null) {
                        CldRouteCacheUtil.mPassed = null;
                    } else {
                        CldRouteCacheUtil.mPassed = CldDriveRouteUtil
                                .getFramePassed();
                    }
                    CldProgress.cancelProgress();
                    // operation was set by normalPlan or by the isNavi extra.
                    if (operation == 2) {
                        CldModeUtils.enterNaviGationMode(2);
                    } else {
                        Class<?> cls = CldNaviCtx.getClass("A2");
                        HFModesManager.createMode(cls);
                    }


                    break;
                }
                // 规划失败
                case 2023: {
                    // The failure message is passed whole to the toast helper.
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                }

                default: {
                }
            }

        }


    }

    private void setOfftenUse(FavoritePoiInfo offenUsed, int code, int type) {
        // Only types 0 (home) and 1 (company) are written; the success toast is shown for any
        // type.
        if (type == 0 || type == 1) {
            OffenUsedManager.getInstance().modify(type, offenUsed);
        }
        ToastDialog.showToast(getContext(), "设置成功！");


    }

    private void notifyaddress(final FavoritePoiInfo out_pOffenUsed, String dialogTitle, final
    int offenUsedType) {
        // Opens an edit dialog prefilled with the place's current display name, so the user can
        // rename a place whose name clashes.
        CldEditDialog.createEditDialog(getContext(),
                CldEditDialog.DialogType.CommonAddress,
                dialogTitle, (getString(R.string.save)),
                (getString(R.string.cancel)),
                out_pOffenUsed.displayName, ("请输入地点名"), 14,
                new CldEditDialog.EditDialogListener() {

                    @Override
                    public void onSure(String content, int requestCode) {
                        // Nothing is saved when the name is unchanged. A modify result of 1 is the
                        // only case that shows the saved toast.
                        if (!out_pOffenUsed.displayName.equals(content)) {
                            out_pOffenUsed.displayName = content;
                            int resultCode = OffenUsedManager
                                    .getInstance()
                                    .modify(offenUsedType, out_pOffenUsed);
                            // onPoiselected passes this title, so after a rename from a name clash
                            // the POI selection listener is cleared.
                            if ("该名称已存在".equals(dialogTitle)) {
                                CldPoiSearchUtil.setmPoiSelectedListner(null);
                            }
                            if (resultCode == 1) {
                                ToastDialog.showToast(getContext(), "保存成功");

                            }
                        }
                    }


                    @Override
                    public void onCancel() {
                    }
                });
    }

    class OnPoiSelectedListner implements
            CldPoiSearchUtil.PoiSelectedListner {

        @Override
        public void onPoiselected(PoiSelectedBean Poi) {
            // Returns to R5 before checking the POI, so a cancelled pick still lands back on this
            // screen.
            HFModesManager.returnToMode("R5");
            if (Poi == null) {
                return;
            }

            HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
            wPoint.x = Poi.getPoiX();
            wPoint.y = Poi.getPoiY();
            end.uiName = Poi.getPoiName();
            end.setPoint(wPoint);

            // Used so that "my location" never sits in two slots at once: picking it for one slot
            // clears any other slot that holds it.
            String myLocation = CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation);

            if (pointSelectType == 5 || pointSelectType == 6) {
                FavoritePoiInfo out_pOffenUsed = new FavoritePoiInfo();

                // Name fields are filled only for a non-empty POI name, and the location only when
                // both coordinates are positive.
                if (Poi.getPoiName() != null && Poi.getPoiName().length() > 0) {
                    out_pOffenUsed.displayName = Poi.getPoiName();
                    out_pOffenUsed.name = Poi.getPoiName();
                    out_pOffenUsed.address = Poi.getDistrictName();
                }

                if (Poi != null && Poi.getPoiX() > 0 && Poi.getPoiY() > 0) {
                    LatLng position = new LatLng();
                    position.longitude = Poi.getPoiX();
                    position.latitude = Poi.getPoiY();
                    out_pOffenUsed.location = position;
                }
                // isExist of 0 or more asks before replacing the existing entry, -2 opens the
                // rename dialog, and any other value saves directly.
                int isExist = OffenUsedManager.getInstance().isExist(out_pOffenUsed);
                int type = 0;
                if (pointSelectType == 5) {
                    type = 0;
                } else {
                    type = 1;
                }
                if (isExist >= 0) {
                    final int setNum = type;
                    CldPromptDialog.createPromptDialog(getContext(), getString(R.string.alreadly_address), getString
                            (R.string.countie_tips), getString(R.string.countie), getString(R.string.cancel), new
                            CldPromptDialog.PromptDialogListener() {

                                @Override
                                public void onSure() {
                                    //如果是已经存在的点 先删除之前的点
                                    OffenUsedManager.getInstance().delete(out_pOffenUsed);
                                    setOfftenUse(out_pOffenUsed, -1, setNum);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });

                } else if (isExist == -2) {
                    notifyaddress(out_pOffenUsed, "该名称已存在", type);
                } else {
                    setOfftenUse(out_pOffenUsed, -1, type);
                }
                // The cached favorite is replaced at once, whatever the user later chooses in
                // either dialog.
                if (pointSelectType == 5) {
                    home_pOffenUsed = out_pOffenUsed;
                } else {
                    commpany_OffenUsed = out_pOffenUsed;
                }


            } else if (pointSelectType == 1) {
                setStarted(end, btnOrigin);
                // Compares with equals on the POI name, so a POI without a name cannot reach this
                // check safely.
                if (Poi.getPoiName().equals(myLocation)) {
                    if (mPassed != null && mPassed.uiName.equals(myLocation))
                        setPassed(null, btnThrough);
                    if (mDestination != null && mDestination.uiName.equals(myLocation))
                        setDestination(null, btnDestination);
                }
            } else if (pointSelectType == 2) {
                setPassed(end, btnThrough);
                if (Poi.getPoiName().equals(myLocation)) {
                    if (mStarted != null && mStarted.uiName.equals(myLocation))
                        setStarted(null, btnOrigin);
                    if (mDestination != null && mDestination.uiName.equals(myLocation))
                        setDestination(null, btnDestination);
                }
            } else if (pointSelectType == 3) {
                setDestination(end, btnDestination);
                if (Poi.getPoiName().equals(myLocation)) {

                    if (mStarted != null && mStarted.uiName.equals(myLocation))
                        setStarted(null, btnOrigin);
                    if (mPassed != null && mPassed.uiName.equals(myLocation))
                        setPassed(null, btnThrough);
                }
            }
            // Recolors the rows and re-gates the search button after any slot change, including
            // the home and company branches.
            updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);
            isPlanedEmpty(btnOrigin, btnThrough, btnDestination, false);

            // Auto-planning needs a start and destination, plus a filled via when the via row is
            // visible. The 500 ms delay lets the return to R5 finish before planning.
            if (mStarted != null && mDestination != null) {

                if (isHasTorough) {
                    if (mPassed != null) {
                        //延时进行路线规划
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // pointSelectType is read when the runnable runs, so a home or
                                // company pick never triggers a plan; normalPlan(false, false)
                                // leads to mode A2 on success.
                                if (pointSelectType != 5 && pointSelectType != 6) {
                                    normalPlan(false, false);
                                }

                            }
                        }, 500);
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pointSelectType != 5 && pointSelectType != 6) {
                                normalPlan(false, false);
                            }
                        }
                    }, 500);

                }
            }
        }
    }

    @Override
    public void onCancel() {
        // Cancelling the progress dialog cancels the route calculation that normalPlan started.
        CldDriveRouteUtil.cancleRoutePlan();
    }
}
