/*
 * Shows one shared map as a draggable detail layer over a map widget; the layer holds an
 * expandable list with an optional description row, a row before the spots and one row per spot.
 * onInit runs initLayers, initControls, initData and initMapView in that order. initData takes the
 * detail from CldShareMapUtil.mShareMapDetail, builds the row mapping and places spot markers. Two
 * touch handlers, one on the layer and one on the list, drag the layer's top between mTopT,
 * mMiddleT and mBottomT and snap it on release; moveMapToTop then recenters the map above the
 * layer and setMoveChangeView swaps the title bar drawables. Map overlays are hidden on entry and
 * restored from saved flags in onClose.
 */
package com.belbetra.cm.ui.sharemap.mode;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.share.mode.CldModeF20;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCollectionManager;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCreateUtil;
import com.belbetra.cm.ui.sharemap.util.CldShareMapUtil;
import com.belbetra.cm.ui.travel.util.CldModeG3Util;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapDetail;
import com.belbetra.ols.module.sharemap.bean.CldSMapPoiDetail;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPShareMapAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * K2.lay 分享-分享地图详情页
 */
public class CldModeK2 extends BaseHFModeFragment {

    /**
     * Row type for each list position: 0 for the description row, 1 for the single row placed
     * before the spots, 2 for each spot. It is built in setListIndex, passed to the list as its
     * group index mapping and read by HMIListAdapter.
     */
    private List<Integer> mListItemIndex;

    private HFButtonWidget mHFButtonCollection;  //收藏
    private HFButtonWidget mHFButtonMenu;    //更多
    private HFButtonWidget mHFButtonShare;   //分享
    private HFButtonWidget mHFButtonPrivate;   //可见性设置

    private HFButtonWidget mHFButtonLeft;

    private HFImageWidget mImgColletion; //收藏 
    private HFImageWidget mImgMenu;  //更多
    private HFImageWidget mImgShare; //分享
    private HFImageWidget mImgNavBg;   //导航条背景

    private HFImageListWidget mImgLeft;   //导航栏返回
    private HFImageWidget mImgBGTheme;   //主题背景
    private HFLabelWidget mHFLblTitle;  //标题文字
    private HFLabelWidget mHFlblTheme;  //标题  
    private HFLabelWidget mHFLblLike;
    private HFLabelWidget mHFLblName;
    private HFLabelWidget mHFLblPlace;
    private HFButtonWidget mBtnType;
    private HFExpandableListWidget mListWidget;

    /**
     * Ids tied to layout names by bindControl in initControls and matched by the case labels in
     * HMIOnclickListener.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_SHARE = 2;
    private final int WIDGET_ID_BTN_COLLECTION = 3;
    private final int WIDGET_ID_BTN_MENU = 4;
    private final int WIDGET_ID_LBL_THEME = 5;
    private final int WIDGET_ID_BTN_SET_PRIVATE = 6;
    private final int WIDGET_ID_BTN_EDIT = 7;
    private final int WIDGET_ID_BTN_GO_SHARE = 8;  //再次分享
    private final int WIDGET_ID_IMG_ASHES = 9;

    private HPSysEnv mSysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;

    private HFLayerWidget mLayerDetail = null;
    private HFLayerWidget mLayerMenu = null;

    /** 是否收藏了当前分享地图 */
    private boolean mIsCollection = false;
    /** 是否是我创建的地图 */
    private boolean mCreate = false;

    /**
     * Number of list rows; after setListIndex it equals the size of mListItemIndex. It stays 0
     * until setListIndex runs, so the adapter reports no rows before that.
     */
    private int mListItemNum = 0;

    private boolean mHasDesc = false;  //地图是否有描述

    /**
     * Three snap positions for the top of the detail layer, in scaled pixels; the top stays at 0
     * while middle and bottom come from getScaleY. setListIndex can move mMiddleT further down and
     * setLayerDesc can shift it when the description is short.
     */
    private int mTopT = 0;
    private int mMiddleT = CldModeUtils.getScaleY(600);
    private int mBottomT = CldModeUtils.getScaleY(1130);
    /**
     * Design-unit height, passed through getScaleY on every touch event in the list listener
     * before the layer bound is used.
     */
    private int mLayerDetailHeight = 1230;
    private int mListHeightT = 1020;  //列表实际高度
    /**
     * The snap position the layer was last placed at. initLayers places the layer here,
     * moveMapToTop reads it to offset the map center, and setLayerDesc compares it with the three
     * snap values.
     */
    private int mCurrentT = mMiddleT;
    private CldSMapDetail mShareMap;
    private HPShareMapAPI mShareMapAPI;

    /**
     * Set by HMIScrollListener, and true only when the layer sits at mTopT and the list shows its
     * first row with no offset; it lets a downward drag on the list pull the layer down.
     */
    private boolean mIsListTop = false;
    /**
     * Set when a drag on the list moves more than 50 px. It decides whether ACTION_UP snaps the
     * layer and makes HMIListItemOnclickListener ignore the tap that ends the drag.
     */
    private boolean mIsScroll = false;

    /**
     * True when a visibility change was started from the re-share button, so a successful switch
     * to public in changePrivate goes on to share through CldModeG3Util.
     */
    private boolean ifToG3 = false;


    /**
     * Overlay and view settings read in initData before changeKRTmc(false) overwrites them;
     * changeKRTmc(true) writes these values back when the mode closes.
     */
    private boolean isRcEventOpen = false;
    private boolean isKFellowOpen = false;
    private boolean isCollectIconShow = false;
    private boolean isOffenUseIconShow = false;
    private boolean isTMC = false;
    private boolean isTeam = false;

    private int mMapViewMode = 0;

    private boolean mIsShowAllDesc = false;   //界面是否显示完整的详情
    /**
     * Layout values for the description row. mDescHeight and mDescLayerHeight are cached on the
     * first setLayerDesc call, with 0 meaning not yet cached. mLineNums is measured once, with 0
     * meaning not measured. mShowAllBtn turns false once the text is expanded or fits in two
     * lines.
     */
    private int mDescHeight = 0;
    private int mDescLayerHeight = 0;
    private int mBtnAllTop = 0;
    private boolean mShowAllBtn = true;
    private int mLineNums = 0;

    /**
     * While true, each layout pass of a short description adds the row's shrink to mMiddleT. It is
     * cleared only after the layer has been moved onto the new middle position.
     */
    private boolean isNeedChangeDetailLayerHeight = true;

    /**
     * Set on ACTION_DOWN when the layer's top is below mMiddleT. A gesture that starts there, a
     * plain tap included, then ends with the layer at the middle position.
     */
    private boolean mIsBottomClick = false;

    /**
     * A back key Up closes the mode only when this flag shows a matching Down was received first.
     */
    private boolean isClickBackDown = false;  //点击返回按钮时是否按下，防止不按下返回返回多次

    /**
     * The order of these calls matters. initLayers must come first because the list touch listener
     * in initControls captures mLayerDetail's bound and showInfo reads the layer top. initData
     * needs the buttons found by initControls. mMapWidget is only set by initMapView, so update
     * comes after it.
     */
    @Override
    protected boolean onInit() {
        initLayers();
        initControls();

        initData();

        initMapView();

        mMapWidget.update(true);

        CldNvStatistics.onEvent("eShare_Map", "eShare_Map_Detail");

        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        // The listener is set before the bindControl calls; every id bound below is handled in
        // HMIOnclickListener.
        setListener(new HMIOnclickListener());

        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_SHARE, "btnShare");
        bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection");
        bindControl(WIDGET_ID_BTN_MENU, "btnMenu");
        bindControl(WIDGET_ID_BTN_GO_SHARE, "btGoShare");
        bindControl(WIDGET_ID_BTN_EDIT, "btnEdit");
        bindControl(WIDGET_ID_BTN_SET_PRIVATE, "btnSelfVisible");
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");

        mHFButtonCollection = getButton(WIDGET_ID_BTN_COLLECTION);
        mHFButtonMenu = getButton(WIDGET_ID_BTN_MENU);
        mHFButtonShare = getButton(WIDGET_ID_BTN_SHARE);
        mHFButtonPrivate = getButton(WIDGET_ID_BTN_SET_PRIVATE);
        mHFButtonLeft = getButton(WIDGET_ID_BTN_LEFT);

        mImgColletion = getImage("imgCollection");
        mImgMenu = getImage("imgMenu");
        mImgBGTheme = getImage("imgBGTheme");
        mImgShare = getImage("imgShare");

        mHFLblTitle = getLabel("lblTitle");
        mHFlblTheme = getLabel("lblTheme");
        mHFLblName = getLabel("lblCreator");
        mHFLblPlace = getLabel("lblPlace");
        mHFLblLike = getLabel("lblGiveALike");
        mImgLeft = getImageList("imgLeft");
        mBtnType = getButton("btnTheme");
        mImgNavBg = getImage("imgNavBg");
        // This uses the same nav bar drawable id that setMoveChangeView applies while the layer
        // top is below 10 px, so the bar starts in its lowered-layer look.
        CldModeUtils.setWidgetDrawable(mImgNavBg, 80740);

        mListWidget = (HFExpandableListWidget) findWidgetByName("lstList");

        HFImageWidget imgTLine = getImage("imgTLine");

        //让下面一条线不可见
        imgTLine.setVisible(false);

        // During onInit mShareMap is still null here because initData runs afterwards, so this
        // block only takes effect on a later call of initControls. Category 1 gets one label and
        // any other value gets the other.
        if (mShareMap != null) {

            if (mCurrentT != mTopT) {
                mHFLblTitle.setText(mShareMap.title);
            } else {
                mHFLblTitle.setText("");
            }
            mHFlblTheme.setText(mShareMap.title);

            if (mShareMap.category == 1) {
                mBtnType.setText("美食");
            } else {
                mBtnType.setText("出游");
            }
        }

        // The mapping is copied from mListItemIndex into an int array. On the first call
        // mListItemNum is 0, so the mapping is empty until setListIndex installs it again with the
        // real rows.
        if (mListWidget != null) {
            mListWidget.getBound();
            int[] index = new int[mListItemNum];
            for (int i = 0; i < mListItemNum; i++) {
                index[i] = mListItemIndex.get(i);
            }

            ((ExpandableListView) mListWidget.getObject()).setOnScrollListener(new HMIScrollListener());
            mListWidget.setGroupIndexsMapping(index);
            mListWidget.setAdapter(new HMIListAdapter());
            mListWidget.setOnGroupClickListener(new HMIListItemOnclickListener());
            mListWidget.notifyDataChanged();

            ((ExpandableListView) mListWidget.getObject()).setOnTouchListener(new View.OnTouchListener() {
                // The list touch listener lets a vertical drag on the list move the detail layer
                // in two cases: when the layer sits at the middle position, or when the list is at
                // its top and the finger moves down. Otherwise it returns false so the list
                // scrolls itself. yDown is the gesture start, yDown1 the previous move, yMove the
                // latest move and yup the release point.
                int yDown = 0;
                int yDown1 = 0;
                int yMove = 0;
                int yup = 0;
                // Both bounds are fetched once, when the listener is created, and are then changed
                // in place and set back on every event.
                HFWidgetBound bound = mLayerDetail.getBound();
                HFWidgetBound listbound = mListWidget.getBound();

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The layer height is reset to the scaled design height before each event;
                    // with a scale of 1 this is 1230 px.
                    bound.setHeight(CldModeUtils.getScaleY(mLayerDetailHeight));

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mIsScroll = false;
                            yDown = (int) event.getRawY();
                            yDown1 = (int) event.getRawY();

                            break;
                        case MotionEvent.ACTION_MOVE:
                            yMove = (int) event.getRawY();
                            // At the middle position every move drags the layer and returns true,
                            // so the list itself does not scroll.
                            if (mCurrentT == mMiddleT) {

                                if (Math.abs(yMove - yDown) > 50) {
                                    mIsScroll = true;
                                }

                                // New top = current top minus the finger travel since the previous
                                // event, clamped to [mTopT, mBottomT]. Example: top 600, yDown1
                                // 800, yMove 760 gives 600 - 40 = 560.
                                if (bound.getTop() - (yDown1 - yMove) < mTopT) { // 向上滑动时
                                    bound.setTop(mTopT);
                                    mLayerDetail.setBound(bound);
                                } else if ((bound.getTop() - (yDown1 - yMove)) > mBottomT) {

                                    bound.setTop(mBottomT);
                                    mLayerDetail.setBound(bound);

                                } else {
                                    bound.setTop(bound.getTop() - (yDown1 - yMove));
                                    mLayerDetail.setBound(bound);
                                }
                                setMoveChangeView();
                                yDown1 = yMove;
                                return true;
                            } else if (mIsListTop) {

                                if ((yMove - yDown) > 0) {
                                    if (Math.abs(yMove - yDown) > 50) {
                                        mIsScroll = true;

                                    }

                                    if (bound.getTop() - (yDown1 - yMove) < mTopT) { // 向上滑动时
                                        bound.setTop(mTopT);
                                        mLayerDetail.setBound(bound);
                                    } else if ((bound.getTop() - (yDown1 - yMove)) > mBottomT) {

                                        bound.setTop(mBottomT);
                                        mLayerDetail.setBound(bound);

                                    } else {
                                        bound.setTop(bound.getTop() - (yDown1 - yMove));
                                        mLayerDetail.setBound(bound);
                                    }
                                    yDown1 = yMove;
                                    setMoveChangeView();
                                    return true;
                                }
                            }
                            return false;
                        case MotionEvent.ACTION_UP:

                            // The layer snaps only after a real drag. When the last move was
                            // applied, yDown1 equals yMove, so bound.getTop() - (yDown1 - yMove)
                            // is simply the current top.
                            if (mIsScroll) {
                                CldLog.d("zpx", "up");
                                yup = (int) event.getRawY();

                                // For a downward drag that ends above the middle, a top still
                                // within the first tenth of the top-to-middle range returns to
                                // mTopT; otherwise the layer snaps to the middle. With a scale of
                                // 1 and the default 0 and 600, that tenth ends at 60.
                                if (yMove > yDown) {  // 向下滑动时

                                    if ((bound.getTop() - (yDown1 - yMove)) < mMiddleT) {

                                        if (bound.getTop() < mTopT + (mMiddleT - mTopT) / 10) {
                                            bound.setTop(mTopT);
                                            mCurrentT = mTopT;

                                            mLayerDetail.setBound(bound);
                                        } else if ((bound.getTop() - (yDown1 - yMove)) > mMiddleT + 10) {
                                            bound.setTop(mBottomT);
                                            mCurrentT = mBottomT;
                                            mLayerDetail.setBound(bound);
                                            moveMapToTop();
                                        } else {
                                            bound.setTop(mMiddleT);
                                            mCurrentT = mMiddleT;
                                            mLayerDetail.setBound(bound);
                                            moveMapToTop();
                                        }

                                    } else {
                                        // For a downward drag that ends below the middle, a top
                                        // within the first tenth of the middle-to-bottom range
                                        // returns to the middle and the list height is recomputed.
                                        // With 600 and 1130 that threshold is 600 + 53 = 653;
                                        // anything lower snaps to the bottom.
                                        if (bound.getTop() < mMiddleT + (mBottomT - mMiddleT) / 10) {
                                            bound.setTop(mMiddleT);
                                            mCurrentT = mMiddleT;
                                            mLayerDetail.setBound(bound);

                                            listbound.setHeight(CldModeUtils.getScaleY(1230) - mMiddleT
                                                    - mImgBGTheme.getBound().getHeight());
                                            moveMapToTop();
                                        } else {
                                            bound.setTop(mBottomT);
                                            mCurrentT = mBottomT;
                                            mLayerDetail.setBound(bound);
                                            moveMapToTop();
                                        }

                                    }

                                } else { //向上滑动时
                                    // For an upward drag that ends above the middle, a top more
                                    // than 10 px above mMiddleT snaps to mTopT and otherwise goes
                                    // back to the middle.
                                    if ((bound.getTop() - (yDown1 - yMove)) < mMiddleT) {

                                        if (bound.getTop() < mMiddleT - 10) {
                                            bound.setTop(mTopT);
                                            mCurrentT = mTopT;
                                            mLayerDetail.setBound(bound);
                                        } else if (bound.getTop() < mTopT + (mMiddleT - mTopT) / 10 * 9) {
                                            bound.setTop(mTopT);
                                            mCurrentT = mTopT;
                                            mLayerDetail.setBound(bound);
                                            listbound.setHeight(CldModeUtils.getScaleY(mListHeightT));
                                        } else {
                                            bound.setTop(mMiddleT);
                                            mCurrentT = mMiddleT;
                                            mLayerDetail.setBound(bound);
                                            moveMapToTop();
                                        }
                                    } else {
                                        // For an upward drag that ends below the middle, the layer
                                        // returns to the middle once it has passed nine tenths of
                                        // the range. With 600 and 1130: 600 + 53 * 9 = 1077, so a
                                        // top of 900 goes to the middle and 1100 stays at the
                                        // bottom.
                                        if (bound.getTop() < mMiddleT + (mBottomT - mMiddleT) / 10 * 9) {
                                            bound.setTop(mMiddleT);
                                            mCurrentT = mMiddleT;
                                            mLayerDetail.setBound(bound);
                                            moveMapToTop();
                                        } else {
                                            bound.setTop(mBottomT);
                                            mCurrentT = mBottomT;
                                            mLayerDetail.setBound(bound);
                                            moveMapToTop();
                                        }
                                    }

                                }
                                //还原listbound
                                listbound.setTop(bound.getTop() + mImgBGTheme.getBound().getHeight());
                                // The list top follows the layer top plus the theme image height,
                                // but it is only applied when the finger travelled more than 10 px
                                // between down and up.
                                if (Math.abs(yup - yDown) > 10) {
                                    mListWidget.setBound(listbound);
                                }
                                setMoveChangeView();

                            }

                        // ACTION_UP has no break, so after snapping it also reaches this return
                        // false.
                        default:
                            return false;

                    }
                    return false;
                }
            });

        }
        return true;
    }

    /**
     * The overlay flags and map angle must be read before changeKRTmc(false) overwrites them, or
     * onClose would restore the hidden state. mCreate decides which title buttons show, and the
     * detail is taken from the shared static field.
     */
    private void initData() {

        isRcEventOpen = CldKclanSetting.isViewRcEventOpen();
        isKFellowOpen = CldKclanSetting.isViewKFellowOpen();
        isTMC = CldKclanSetting.isViewTmcOpen();
        isTeam = CldTravelOverlayUtil.isTravelDestDrawed();
        isCollectIconShow = CldMapSetting.isShowCollectionIcon();
        isOffenUseIconShow = CldMapSetting.isShowOffenUseIcon();
        mMapViewMode = CldMapApi.getMapAngleView();

        changeKRTmc(false);

        mCreate = getIntent().getBooleanExtra(CldShareMapUtil.MY_CREATE_MAP, false);
        mShareMap = CldShareMapUtil.mShareMapDetail;

        updateTitleBtn();
        showInfo();
        updateCollectionBtn();

        setListIndex();
    }

    /**
     * Fills the header labels from mShareMap; it does nothing when there is no detail. It is
     * called again from onReEnter and resetLayout.
     */
    private void showInfo() {

        if (mShareMap != null) {
            //先画点，移动地图时要用到layerdetail

            if (mShareMap.spot != null && mShareMap.spot.size() > 0) {
                // Spot markers are drawn first, and the map is recentered only when the detail has
                // at least one spot.
                CldShareMapUtil.addShareMapPoiMarker(mShareMap.category, mShareMap.spot);
                moveMapToTop();
            }

            setMoveChangeView();

            //标题
            mHFlblTheme.setText(mShareMap.title);
            // The title label is sized to its measured text plus 10 px, capped at scaled 520, and
            // centered on a 720-wide design. Example with a scale of 1: text 300 px gives width
            // 310 and left 360 - 155 = 205.
            TextView tvTitle = (TextView) mHFlblTheme.getObject();
            float width = tvTitle.getPaint().measureText(mShareMap.title);
            width += 10;
            if (width > CldModeUtils.getScaleX(520)) {
                width = CldModeUtils.getScaleX(520);
            }
            HFWidgetBound bound = mHFlblTheme.getBound();
            bound.setWidth((int) width);
            bound.setLeft(CldModeUtils.getScaleX(720) / 2 - (int) (width / 2));
            bound.setTop(mLayerDetail.getBound().getTop());
            mHFlblTheme.setBound(bound);

            //按钮
            HFWidgetBound btntype = mBtnType.getBound();
            // The category button sits 10 scaled px right of the title and 38 scaled px below the
            // layer top. Continuing the example: 205 + 310 + 10 = 525.
            btntype.setLeft(bound.getLeft() + bound.getWidth() + CldModeUtils.getScaleY(10));
            btntype.setTop(mLayerDetail.getBound().getTop() + CldModeUtils.getScaleY(38));
            mBtnType.setBound(btntype);
            if (mShareMap.category == 1) {
                mBtnType.setText("美食");
            } else {
                mBtnType.setText("出游");
            }

            //点赞
            mHFLblLike.setText(mShareMap.like + "");
            //城市
            String cityname;
            // District 0 shows the nationwide label; any other id is looked up as a city name.
            if (mShareMap.district == 0) {

                cityname = "全国";
            } else {
                cityname = CldModeUtils.getCityNameById(mShareMap.district);
            }
            mHFLblPlace.setText(cityname);

            //作者
            mHFLblName.setText(mShareMap.name);

        }

    }

    /**
     * Builds the row types and a design-unit height for the list: 220 base, plus 158 for a
     * description, plus 60 for the pre-spot row, plus 110 per spot. The description adds one row,
     * and spots add their count plus one.
     */
    private void setListIndex() {

        if (mShareMap != null) {
            mListItemNum = 0;
            int iHeight = 220;

            mListItemIndex = new ArrayList<Integer>();

            if (!TextUtils.isEmpty(mShareMap.desc)) {
                mHasDesc = true;
                mListItemNum++;
                iHeight += 158;
                mListItemIndex.add(0);
            } else {
                mHasDesc = false;
            }

            if (mShareMap.spot != null && mShareMap.spot.size() > 0) {
                mListItemNum += mShareMap.spot.size();
                mListItemNum++;
                iHeight += 60;
                mListItemIndex.add(1);
                for (int i = 0; i < mShareMap.spot.size(); i++) {
                    iHeight += 110;
                    mListItemIndex.add(2);
                }
            }

            // 1280 minus the content height gives a candidate middle position. It is only used
            // when it lies lower than the current mMiddleT, so this never moves the middle up.
            // Example: no description and 1 spot gives 390, so 890; a description with 3 spots
            // gives 768, so 512, which does not beat 600.
            int tempT = 1280 - iHeight;

            if (CldModeUtils.getScaleY(tempT) > mMiddleT) {
                // If the layer currently sits at the old middle, it is moved together with the new
                // middle so mCurrentT keeps matching a snap position.
                if (mCurrentT == mMiddleT) {
                    mMiddleT = CldModeUtils.getScaleY(tempT);
                    HFWidgetBound bound = mLayerDetail.getBound();
                    bound.setTop(mMiddleT);
                    mLayerDetail.setBound(bound);
                    mCurrentT = mMiddleT;
                } else {
                    mMiddleT = CldModeUtils.getScaleY(tempT);
                }
            }


            // The adapter and click listener are installed again so the list picks up the new row
            // count and mapping.
            if (mListWidget != null) {

                int[] index = new int[mListItemNum];
                for (int i = 0; i < mListItemNum; i++) {
                    index[i] = mListItemIndex.get(i);
                }
                mListWidget.setGroupIndexsMapping(index);
                mListWidget.setAdapter(new HMIListAdapter());
                mListWidget.setOnGroupClickListener(new HMIListItemOnclickListener());
                mListWidget.notifyDataChanged();
            }
        }

    }

    /**
     * Fetches the map widget and view, registers HMIOnMessageListener for mode messages and sets
     * the cursor mode to 1.
     */
    private void initMapView() {
        mMapWidget = getMapWidget();

        if (mSysEnv == null) {
            mSysEnv = CldNvBaseEnv.getHpSysEnv();
        }
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();

            mMapView.setCursorMode(1);
        }

        setOnMessageListener(new HMIOnMessageListener());
    }

    /**
     * 更新收藏按钮状态
     */
    private void updateCollectionBtn() {
        // Looks up whether the map is collected on a background thread. onPostExecute runs on the
        // UI thread, stores the result and redraws the collection icon through setMoveChangeView.
        new AsyncTask<CldSMapDetail, Void, Boolean>() {

            protected Boolean doInBackground(CldSMapDetail... params) {
                if (null != params && params.length >= 1) {
                    return CldShareMapCollectionManager.getInstance().isCollection(params[0].mid);
                }
                return false;
            };

            @Override
            protected void onPostExecute(Boolean result) {
                mIsCollection = result;
                setMoveChangeView();
                super.onPostExecute(result);
            };
        }.execute(mShareMap);

    }

    /**
     * Maps the user created show only the menu button; other maps show the collect and share
     * buttons instead.
     */
    private void updateTitleBtn() {
        if (mCreate) {
            mHFButtonCollection.setVisible(false);
            mHFButtonShare.setVisible(false);
            mImgColletion.setVisible(false);
            mImgShare.setVisible(false);
            mHFButtonMenu.setVisible(true);
            mImgMenu.setVisible(true);
        } else {
            mHFButtonCollection.setVisible(true);
            mHFButtonShare.setVisible(true);
            mImgColletion.setVisible(true);
            mImgShare.setVisible(true);
            mHFButtonMenu.setVisible(false);
            mImgMenu.setVisible(false);
        }
    }

    /**
     * The new pub value is chosen from the button's current text: when it reads the make-private
     * label pub becomes 0, otherwise 1. The old value is kept in pub1 so a failed request can put
     * it back. A result code of 0 counts as success.
     */
    private void changePrivate() {
        String text = mHFButtonPrivate.getText().toString();
        final int pub1 = mShareMap.pub;
        if (text.equals("设为仅自己可见")) {
            mShareMap.pub = 0;
        } else {
            mShareMap.pub = 1;
        }

        CldKShareMapAPI.getInstance().updateShareMap(mShareMap, new ICldResultListener() {
            @Override
            public void onGetResult(int cmd) {
                // On success the button text flips to the opposite action. A switch to public
                // shares on G3 only when the re-share button started it, and the new pub is copied
                // to the shared detail.
                if (cmd == 0) {
                    if (mShareMap.pub == 1) {
                        mHFButtonPrivate.setText("设为仅自己可见");
                        ToastDialog.showToast("已设为所有人可见");
                        if (ifToG3) {
                            CldModeG3Util.shareMapOnG3(mShareMap.mid, mShareMap.category);
                        }
                    } else {
                        mHFButtonPrivate.setText("设为所有人可见");
                        ToastDialog.showToast("已设为仅自己可见");
                    }
                    CldShareMapUtil.mShareMapDetail.pub = mShareMap.pub;
                } else {
                    // On failure pub is restored to the value it had before the request.
                    mShareMap.pub = pub1;
                    ToastDialog.showToast("设置失败");
                }
            }
        });
    }

    /**
     * Fills the description row, or hides it when the description is empty. The line count is only
     * known after layout, so the sizing happens in a one-shot global layout listener. Each call
     * for row 0 from the adapter registers a new listener.
     */
    private void setLayerDesc(HFLayerWidget topLayer) {
        if (topLayer == null) {
            return;
        }

        if (mShareMap == null) {
            return;
        }

        if (TextUtils.isEmpty(mShareMap.desc)) {
            CldFeedbackUtils.setListLayerUnVisible(topLayer);
        } else {
            final HFLabelWidget lblIntroduction = (HFLabelWidget) CldModeUtils.findWidgetByName(topLayer,
                    "lbDetails1");

            final HFButtonWidget btnAll = (HFButtonWidget) CldModeUtils.findWidgetByName(topLayer, "btnBeginSee");
            HFImageWidget imgLine = (HFImageWidget) CldModeUtils.findWidgetByName(topLayer, "imgLine1");
            imgLine.setVisible(false);

            if (lblIntroduction != null && btnAll != null) {
                final TextView tvDesc = (TextView) lblIntroduction.getObject();
                lblIntroduction.setText(mShareMap.desc);
                final HFWidgetBound boundDesc = lblIntroduction.getBound();

                // The label and row heights from the layout are cached once. Later passes compute
                // from these, so repeated calls do not keep shrinking or growing the sizes.
                if (mDescHeight == 0) {
                    mDescHeight = boundDesc.getHeight();
                }

                final HFWidgetBound boundBtn = btnAll.getBound();
                mBtnAllTop = boundBtn.getTop();

                final HFWidgetBound boundLayer = topLayer.getBound();
                if (mDescLayerHeight == 0) {
                    mDescLayerHeight = boundLayer.getHeight();
                }

                tvDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    public void onGlobalLayout() {
                        CldLog.d("zpx", mLineNums + "");
                        // The line count is measured only on the first layout pass; text of two
                        // lines or fewer hides the show-all button for good.
                        if (mLineNums == 0) {
                            mLineNums = tvDesc.getLineCount();
                            if (mLineNums <= 2) {
                                mShowAllBtn = false;
                            }
                        }

                        int textSize = tvDesc.getLineHeight();

                        if ((mLineNums <= 2) && (!mShowAllBtn)) {

                            boundDesc.setHeight(mDescHeight - ((2 - mLineNums) * textSize));

                            lblIntroduction.setBound(boundDesc);
                            btnAll.setVisible(false);

                            int layoutH = boundLayer.getHeight() - ((2 - mLineNums) * textSize) - boundBtn.getHeight()
                                    + textSize / 3;
                            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, layoutH);

                            // setListIndex counted 158 design units for this row, so the middle
                            // position moves down by the amount the row shrank. In the example,
                            // 158 - 91 = 67.
                            if (isNeedChangeDetailLayerHeight) {
                                mMiddleT = mMiddleT + (CldModeUtils.getScaleY(158) - layoutH);
                            }
                            // If mCurrentT no longer matches any snap position because the middle
                            // just moved, the layer is placed on the new middle and further shifts
                            // stop.
                            if ((mCurrentT != mTopT) && (mCurrentT != mMiddleT) && (mCurrentT != mBottomT)) {
                                HFWidgetBound bound1 = mLayerDetail.getBound();
                                bound1.setTop(mMiddleT);
                                mLayerDetail.setBound(bound1);
                                mCurrentT = mMiddleT;

                                isNeedChangeDetailLayerHeight = false;
                            }
                            topLayer.setLayoutParams(params);

                            boundBtn.setHeight(0);
                            btnAll.setBound(boundBtn);

                        } else {

                            // Long text still collapsed is limited to two lines with an end
                            // ellipsis, using the cached sizes. Text already expanded keeps all
                            // lines, and the row grows by the extra lines minus the hidden button.
                            if (mShowAllBtn) {
                                tvDesc.setMaxLines(2);
                                tvDesc.setEllipsize(TextUtils.TruncateAt.END);
                                boundDesc.setHeight(mDescHeight);
                                lblIntroduction.setBound(boundDesc);

                                boundBtn.setTop(mBtnAllTop);
                                btnAll.setBound(boundBtn);
                                btnAll.setVisible(true);

                            } else {
                                boundDesc.setHeight(mDescHeight + ((mLineNums - 2) * textSize) + 1);
                                lblIntroduction.setBound(boundDesc);

                                tvDesc.setMaxLines(Integer.MAX_VALUE);

                                mShowAllBtn = false;

                                int heightchange = mDescLayerHeight + ((mLineNums - 2) * textSize)
                                        - boundBtn.getHeight() + textSize / 3;
                                AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, heightchange);
                                topLayer.setLayoutParams(params1);
                                btnAll.setVisible(false);
                            }

                            // Tapping the button expands the text. The label and row grow by
                            // (lines - 2) * line height; for 5 lines of 40 px that is 120 px more.
                            btnAll.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if (mShowAllBtn) {
                                        boundDesc.setHeight(boundDesc.getHeight() + ((mLineNums - 2) * textSize) + 1);
                                        lblIntroduction.setBound(boundDesc);
                                        tvDesc.setMaxLines(Integer.MAX_VALUE);
                                        mShowAllBtn = false;
                                        int heightchange = boundLayer.getHeight() + ((mLineNums - 2) * textSize)
                                                - boundBtn.getHeight() + textSize / 3;
                                        AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, heightchange);
                                        topLayer.setLayoutParams(params1);
                                        btnAll.setVisible(false);
                                    }
                                }
                            });

                        }

                        // The listener removes itself, so the sizing above runs once per
                        // setLayerDesc call.
                        tvDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * With false, hides the road-event, fellow, traffic, collection and frequent-use overlays,
     * clears team drawings and resets the map angle to 0. With true, restores the values saved in
     * initData and redraws the team destination only if it was drawn at entry.
     */
    private void changeKRTmc(boolean isShow) {
        if (!isShow) {

            CldKclanUtil.setKFellowVisible(false);
            CldKclanUtil.setRcEventVisible(false);
            CldKclanSetting.setViewTmcOpen(false);
            CldMapSetting.setShowCollectionIcon(false);
            CldMapSetting.setShowOffenUseIcon(false);

            CldTravelOverlayUtil.clearTeamMembers();
            CldTravelOverlayUtil.clearTeamDest();

            CldMapApi.setMapAngleView(0);
        } else {
            CldKclanUtil.setKFellowVisible(isKFellowOpen);
            CldKclanUtil.setRcEventVisible(isRcEventOpen);
            CldKclanSetting.setViewTmcOpen(isTMC);
            CldMapSetting.setShowCollectionIcon(isCollectIconShow);
            CldMapSetting.setShowOffenUseIcon(isOffenUseIconShow);

            CldMapApi.setMapAngleView(mMapViewMode);

            if (isTeam) {
                CldTravelOverlayUtil.drawTeamDest(CldKTeamAPI.getInstance().getMyJoinedTeam());
            }

        }
    }

    /**
     * Switches the title bar between two looks. When the layer top is more than 10 px down, the
     * title text is cleared and one set of drawables is used. Otherwise the map title is shown
     * with the other set. The collection icon follows mIsCollection in both cases.
     */
    private void setMoveChangeView() {

        if (mLayerDetail.getBound().getTop() > 10) {
            mHFLblTitle.setText("");

            CldModeUtils.setWidgetDrawable(mImgNavBg, 80740);

            HFDynamicDrawable drawable = new HFDynamicDrawable(mImgLeft, 47610, false, null);
            mImgLeft.resetStateListDrawable(drawable, drawable, drawable, drawable);
            CldModeUtils.setWidgetDrawable(mImgMenu, 80670);
            CldModeUtils.setWidgetDrawable(mImgShare, 80660);

            CldModeUtils.setWidgetDrawable(mHFButtonCollection, 80780);
            CldModeUtils.setWidgetDrawable(mHFButtonMenu, 80780);
            CldModeUtils.setWidgetDrawable(mHFButtonShare, 80780);
            CldModeUtils.setWidgetDrawable(mHFButtonLeft, 80780);

            if (mIsCollection) {
                CldModeUtils.setWidgetDrawable(mImgColletion, 80520);
            } else {
                CldModeUtils.setWidgetDrawable(mImgColletion, 80650);
            }

        } else {

            if (mShareMap != null) {
                if (!TextUtils.isEmpty(mShareMap.title)) {
                    mHFLblTitle.setText(mShareMap.title);
                }
            }

            CldModeUtils.setWidgetDrawable(mImgNavBg, 80741);

            HFDynamicDrawable drawable = new HFDynamicDrawable(mImgLeft, 43820, false, null);
            mImgLeft.resetStateListDrawable(drawable, drawable, drawable, drawable);

            CldModeUtils.setWidgetDrawable(mImgMenu, 80540);
            CldModeUtils.setWidgetDrawable(mImgShare, 80530);

            CldModeUtils.setWidgetDrawable(mHFButtonCollection, 80741);
            CldModeUtils.setWidgetDrawable(mHFButtonMenu, 80741);
            CldModeUtils.setWidgetDrawable(mHFButtonShare, 80741);
            CldModeUtils.setWidgetDrawable(mHFButtonLeft, 80741);

            if (mIsCollection) {
                CldModeUtils.setWidgetDrawable(mImgColletion, 80520);
            } else {
                CldModeUtils.setWidgetDrawable(mImgColletion, 80510);
            }
        }

    }

    /**
     * Redraws the map on every mode update.
     */
    @Override
    protected boolean onUpdate() {
        mMapWidget.update(true);

        return super.onUpdate();
    }

    /**
     * Hides the menu and places the detail layer at mCurrentT, so on re-enter or a layout reset
     * the layer keeps its last snap position. It also attaches the layer drag handler.
     */
    @Override
    protected boolean initLayers() {

        mLayerDetail = getLayer("layList");
        mLayerMenu = getLayer("layMenu");
        mLayerMenu.setVisible(false);

        HFWidgetBound bound = mLayerDetail.getBound();
        bound.setTop(mCurrentT);
        mLayerDetail.setBound(bound);
        mLayerDetail.setOnTouchListener(new HMIOnTouchListener());
        return false;
    }

    /**
     * Both the Down and Up of the back key are consumed. Only an Up that follows a Down clears the
     * shared detail and returns, the same way the left button does.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        // 返回键事件处理
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {

            isClickBackDown = true;

            return true;
        }
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            if (isClickBackDown) {
                CldShareMapUtil.unInitMapDetail();
                HFModesManager.returnMode();
            }
            isClickBackDown = false;
            return true;
        }
        return false;
    }

    /**
     * Restores the overlays hidden on entry before the base class closes the mode.
     */
    @Override
    protected boolean onClose() {

        changeKRTmc(true);

        return super.onClose();
    }

    /**
     * Reloads the shared detail and rebuilds the rows and labels, which also redraws the markers.
     * It hides the overlays again and repositions the layers.
     */
    @Override
    protected boolean onReEnter() {
        mShareMap = CldShareMapUtil.mShareMapDetail;
        setListIndex();
        showInfo();

        changeKRTmc(false);
        initLayers();
        return super.onReEnter();
    }

    /**
     * After the base layout reset, the layer position and the header label bounds are applied
     * again.
     */
    @Override
    protected void resetLayout() {
        super.resetLayout();
        initLayers();
        showInfo();
    }

    /**
     * Recenters the map on the spots 100 ms later, posted on the detail layer. It does nothing
     * when there is no layer or no spots.
     */
    private void moveMapToTop() {

        if (mLayerDetail == null) {
            return;
        }

        mLayerDetail.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mShareMap != null) {
                    if (mShareMap.spot == null || mShareMap.spot.size() == 0) {
                        return;
                    }

                    List<CldSMapPoiDetail> listPoi = mShareMap.spot;

                    int destYBottom = 0;
                    int destXLeft = 0;
                    int destYTop = 0;
                    int destXRight = 0;

                    // Builds the spots' bounding box. destXLeft and destYBottom collect the
                    // largest x and y, while destXRight and destYTop collect the smallest, using 0
                    // as the not-yet-set marker; null spots are skipped.
                    for (CldSMapPoiDetail cldSMapPoiDetail : listPoi) {
                        if (cldSMapPoiDetail != null) {
                            if (cldSMapPoiDetail.y > destYBottom) {
                                destYBottom = cldSMapPoiDetail.y;
                            }
                            if (cldSMapPoiDetail.x > destXLeft) {
                                destXLeft = cldSMapPoiDetail.x;
                            }
                            if (destYTop == 0) {
                                destYTop = cldSMapPoiDetail.y;
                            } else if (cldSMapPoiDetail.y < destYTop) {
                                destYTop = cldSMapPoiDetail.y;
                            }

                            if (destXRight == 0) {
                                destXRight = cldSMapPoiDetail.x;
                            } else if (cldSMapPoiDetail.x < destXRight) {
                                destXRight = cldSMapPoiDetail.x;
                            }
                        }
                    }

                    // The midpoint of the box becomes the new center; for y values 1000 and 3000
                    // it is 2000.
                    int latD = (destYBottom + destYTop) / 2;
                    int lonD = (destXLeft + destXRight) / 2;

                    // Projects the current center and a point 10000 units lower in y to the
                    // screen; their pixel distance gives the scale used to turn the layer top into
                    // map units.
                    HPMapProjection projection = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapProjection();
                    HPDefine.HPWPoint bMapCenter = CldMapApi.getBMapCenter();

                    HPDefine.HPWPoint point1 = new HPDefine.HPWPoint();
                    point1.x = bMapCenter.x;
                    point1.y = bMapCenter.y - 10000;

                    HPDefine.HPPoint pointcenter = new HPDefine.HPPoint();
                    HPDefine.HPPoint point11 = new HPDefine.HPPoint();

                    projection.worldToWinByVsn(CldNvBaseEnv.getHpSysEnv().getDrawingMode(), bMapCenter, pointcenter);
                    projection.worldToWinByVsn(CldNvBaseEnv.getHpSysEnv().getDrawingMode(), point1, point11);

                    // 10000个地图单位在屏幕上对应的像素数
                    int pixMap = Math.abs(point11.y - pointcenter.y);
                    // The positive check keeps the offset formulas from dividing by zero.
                    if (pixMap > 0) {
                        HPDefine.HPLRect lRect = CldBaseGlobalvas.getInstance().screenRect;
                        if (lRect != null) {
                            int screenH = (int) (lRect.bottom - lRect.top);
                            int offsetY = 0;
                            // Shifts the center so the spots appear in the part of the map above
                            // the layer. With pixMap
                            // 100 and a 1280-px screen, a top of 600 gives 600 * 10000 / 200 =
                            // 30000 units. A top of 1130 gives 56500 - 490 * 10000 / 100 = 7500.
                            if (mCurrentT > screenH / 2) {
                                offsetY = mCurrentT * 10000 / ((pixMap * 2)) - (mCurrentT - (screenH / 2)) * 10000
                                        / (pixMap);
                            } else {
                                offsetY = (mCurrentT) * 10000 / (pixMap * 2);
                            }

                            // The center x goes to the box midpoint, and y is shifted by offsetY
                            // so the spots sit in the visible area above the layer.
                            bMapCenter.x = lonD;

                            bMapCenter.y = latD - offsetY;
                            CldMapApi.setBMapCenter(bMapCenter);
                        }
                    }
                }
            }
        }, 100);

    }

    @Override
    protected String getModeName() {
        return "K2.lay";
    }

    /**
     * Drag handler on the detail layer itself. Unlike the list handler it moves on every event
     * with no threshold, always snaps on release and always consumes the event. y is the gesture
     * start, y1 the previous move, y2 the latest move and yup the release point.
     */
    class HMIOnTouchListener implements View.OnTouchListener {

        int y = 0;
        int y1 = 0;
        int y2 = 0;
        int yup = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            HFLayerWidget layerDetail = (HFLayerWidget) v;
            HFWidgetBound bound = layerDetail.getBound();
            HFWidgetBound listbound = mListWidget.getBound();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    y1 = (int) event.getRawY();
                    y = (int) event.getRawY();

                    // A gesture starting with the layer below the middle is remembered so the
                    // release can bring it back to the middle.
                    if (bound.getTop() > mMiddleT) {
                        mIsBottomClick = true;
                    } else {
                        mIsBottomClick = false;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    y2 = (int) event.getRawY();

                    // Same clamped movement as the list handler: the top moves by the finger
                    // travel since the previous event and stays within [mTopT, mBottomT].
                    if (bound.getTop() - (y1 - y2) < mTopT) { // 向上滑动时
                        bound.setTop(mTopT);
                        layerDetail.setBound(bound);
                    } else if ((bound.getTop() - (y1 - y2)) > mBottomT) {

                        bound.setTop(mBottomT);
                        layerDetail.setBound(bound);

                    } else {
                        bound.setTop(bound.getTop() - (y1 - y2));
                        layerDetail.setBound(bound);
                    }
                    y1 = y2;
                    setMoveChangeView();

                    break;

                case MotionEvent.ACTION_UP:
                    yup = (int) event.getRawY();

                    // The snap rules match the list handler: downward releases use tenths of the
                    // range to fall back, and upward releases use nine tenths to pass on.
                    if (y2 > y) {  // 向下滑动时

                        if ((bound.getTop() - (y1 - y2)) < mMiddleT) {

                            if (bound.getTop() < mTopT + (mMiddleT - mTopT) / 10) {
                                bound.setTop(mTopT);
                                mCurrentT = mTopT;

                                layerDetail.setBound(bound);
                            } else if ((bound.getTop() - (y1 - y2)) > mMiddleT + 10) {
                                bound.setTop(mBottomT);
                                mCurrentT = mBottomT;
                                layerDetail.setBound(bound);
                                moveMapToTop();
                            } else {
                                bound.setTop(mMiddleT);
                                mCurrentT = mMiddleT;
                                layerDetail.setBound(bound);
                                moveMapToTop();
                            }

                        } else {
                            if (bound.getTop() < mMiddleT + (mBottomT - mMiddleT) / 10) {
                                bound.setTop(mMiddleT);
                                mCurrentT = mMiddleT;
                                layerDetail.setBound(bound);
                                moveMapToTop();
                            } else {
                                bound.setTop(mBottomT);
                                mCurrentT = mBottomT;
                                layerDetail.setBound(bound);
                                moveMapToTop();
                            }

                        }

                    } else { //向上滑动时
                        if ((bound.getTop() - (y1 - y2)) < mMiddleT) {

                            if (bound.getTop() < mMiddleT - 10) {
                                bound.setTop(mTopT);
                                mCurrentT = mTopT;
                                // Snapping to the top clears the bottom-start flag, so this is the
                                // one outcome that overrides it.
                                mIsBottomClick = false;
                                layerDetail.setBound(bound);
                            } else if (bound.getTop() < mTopT + (mMiddleT - mTopT) / 10 * 9) {
                                bound.setTop(mTopT);
                                mCurrentT = mTopT;
                                layerDetail.setBound(bound);
                            } else {
                                bound.setTop(mMiddleT);
                                mCurrentT = mMiddleT;
                                layerDetail.setBound(bound);
                                moveMapToTop();
                            }
                        } else {
                            if (bound.getTop() < mMiddleT + (mBottomT - mMiddleT) / 10 * 9) {
                                bound.setTop(mMiddleT);
                                mCurrentT = mMiddleT;
                                layerDetail.setBound(bound);
                                moveMapToTop();
                            } else {
                                bound.setTop(mBottomT);
                                mCurrentT = mBottomT;
                                layerDetail.setBound(bound);
                                moveMapToTop();
                            }
                        }

                    }

                    // Any other gesture that began below the middle ends at the middle, so a tap
                    // on the lowered layer raises it.
                    if (mIsBottomClick) {
                        mIsBottomClick = false;
                        bound.setTop(mMiddleT);
                        mCurrentT = mMiddleT;
                        layerDetail.setBound(bound);
                        moveMapToTop();
                    }

                    //还原listbound
                    listbound.setTop(bound.getTop() + mImgBGTheme.getBound().getHeight());
                    // As in the list handler, the list top follows the layer only after more than
                    // 10 px of finger travel.
                    if (Math.abs(yup - y) > 10) {
                        mListWidget.setBound(listbound);
                    }

                    setMoveChangeView();
                // ACTION_UP has no break and falls through here, which only ends the switch.
                default:
                    break;

            }
            return true;
        }

    }

    /**
     * Handles the title bar and menu buttons by the ids bound in initControls.
     */
    private class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    CldShareMapUtil.unInitMapDetail();
                    HFModesManager.returnMode();

                    break;
                case WIDGET_ID_BTN_SHARE:
                    // Sharing needs a network connection. Logged-in users share on G3 directly;
                    // others open CldModeF20 with the map id and category.
                    if (CldPhoneNet.isNetConnected()) {

                        if (mShareMap != null) {
                            if (CldKAccountUtil.getInstance().isLogined()) {
                                CldModeG3Util.shareMapOnG3(mShareMap.mid, mShareMap.category);
                            } else {
                                getIntent().getIntExtra("mapid", 0);

                                //单独分享
                                Intent intent = new Intent();
                                intent.putExtra("mapid", mShareMap.mid);
                                intent.putExtra("mapcategory", mShareMap.category);
                                HFModesManager.addMode(intent, CldModeF20.class, 6);
                            }

                        }
                    } else {
                        ToastDialog.showToast(R.string.common_network_abnormal);
                    }

                    break;
                case WIDGET_ID_BTN_COLLECTION:

                    if (mShareMap == null) {
                        break;
                    }

                    // Collecting is refused once 50 maps are collected, but uncollecting is always
                    // allowed. The manager toggles the state and reports through one of four
                    // callbacks, each of which sets mIsCollection to the resulting state and
                    // redraws the icon.
                    if (CldShareMapCollectionManager.getInstance().getCollectionMapNum() >= 50
                            && !mIsCollection) {
                        ToastDialog.showToast("已达最多收藏个数");
                        break;
                    }

                    CldShareMapCollectionManager.getInstance()
                            .changeCollectionMapStatus(
                                    mShareMap,
                                    new CldShareMapCollectionManager.IShareMapChangeCollectionStatusListener() {

                                        @Override
                                        public void onCollectionSucess() {
                                            ToastDialog.showToast("收藏成功");
                                            mIsCollection = true;
                                            setMoveChangeView();
                                            CldNvStatistics.onEvent("eShare_Map", "eShare_Map_Colletcion");
                                        }

                                        @Override
                                        public void onCollectionFail() {
                                            ToastDialog.showToast("收藏失败");
                                            mIsCollection = false;
                                            setMoveChangeView();
                                        }

                                        @Override
                                        public void cancelCollectionSucess() {
                                            ToastDialog.showToast("已取消收藏");
                                            mIsCollection = false;
                                            setMoveChangeView();
                                        }

                                        @Override
                                        public void cancelCollectionFail() {
                                            ToastDialog.showToast("取消收藏失败");
                                            mIsCollection = true;
                                            setMoveChangeView();
                                        }
                                    });

                    break;

                // Opens the menu and labels the visibility button from pub: 1 offers to make the
                // map private, any other value offers to make it public.
                case WIDGET_ID_BTN_MENU:
                    if (mShareMap != null) {
                        mLayerMenu.setVisible(true);
                        if (mShareMap.pub == 1) {
                            mHFButtonPrivate.setText("设为仅自己可见");
                        } else {
                            mHFButtonPrivate.setText("设为所有人可见");
                        }
                    }
                    break;
                case WIDGET_ID_BTN_SET_PRIVATE:
                    // ifToG3 is cleared so a direct visibility change never shares afterwards.
                    ifToG3 = false;
                    changePrivate();
                    break;
                case WIDGET_ID_BTN_EDIT:

                    // Closes the menu and opens CldModeK12 in edit mode, since the create flag is
                    // false, passing the return name from this mode's intent through.
                    mLayerMenu.setVisible(false);

                    Intent intent = new Intent();
                    intent.putExtra(CldShareMapCreateUtil.CREATETAG, false);
                    intent.putExtra(CldShareMapCreateUtil.DELETERETURNNAME,
                            getIntent().getStringExtra(CldShareMapCreateUtil.DELETERETURNNAME));
                    intent.setClass(getContext(), CldModeK12.class);
                    HFModesManager.createMode(intent);

                    break;
                case WIDGET_ID_BTN_GO_SHARE:
                    // Re-sharing needs a network connection. A private map first asks for
                    // confirmation; confirming calls changePrivate, which shares after a
                    // successful switch because ifToG3 is true, while cancelling clears the flag.
                    // A public map is shared at once.
                    if (!CldPhoneNet.isNetConnected()) {
                        ToastDialog.showToast(R.string.common_network_abnormal);

                        break;
                    } else {

                        if (mShareMap != null) {
                            ifToG3 = true;
                            if (mShareMap.pub == 0) {
                                CldPromptDialog.PromptDialogListener promptDialogListener = new CldPromptDialog.PromptDialogListener() {

                                    public void onSure() {
                                        changePrivate();
                                    }

                                    @Override
                                    public void onCancel() {
                                        ifToG3 = false;
                                    }
                                };

                                CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null,
                                        "当前内容仅自己可见,是否设为所有人可见并分享?", "设置并分享", "取消", promptDialogListener, false);
                            } else {
                                CldModeG3Util.shareMapOnG3(mShareMap.mid, mShareMap.category);

                            }
                        }
                    }
                    break;
                // Tapping this image closes the menu layer.
                case WIDGET_ID_IMG_ASHES:
                    mLayerMenu.setVisible(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Message 2371 opens CldModeK21 with the spot index carried in msg.obj; message 2002 redraws
     * the map.
     */
    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context con, Message msg) {
            switch (msg.what) {
                case 2371:

                    Integer index = (Integer) msg.obj;

                    Intent intent = new Intent();
                    intent.putExtra("index", index);
                    intent.setClass(getContext(), CldModeK21.class);
                    HFModesManager.createMode(intent);
                    break;

                case 2002:
                    mMapWidget.update(true);
                    break;
                default:
                    break;
            }
        }
    }

    private class HMIListItemOnclickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupPosition) {

            // A tap that ends a list drag is ignored.
            if (mIsScroll) {
                return;
            }
            int iType = 2;

            if (mHasDesc) {
                iType = 2;
            } else {
                iType = 1;

            }

            // Rows before the spots number 2 with a description and 1 without. The spot index is
            // the row minus that count; for example, row 4 with a description opens spot 2.
            if (groupPosition < iType) {
                //地图描述点击

            } else {
                if (mShareMap == null) {
                    return;
                }

                //跳转显示poi详情
                Intent intent = new Intent();
                intent.putExtra("index", groupPosition - iType);
                intent.putExtra("isclicklistitem", true);
                intent.setClass(getContext(), CldModeK21.class);
                HFModesManager.createMode(intent);

            }
        }
    }

    /**
     * Flat adapter: it has mListItemNum groups and no children. Row type 0 fills the description,
     * type 2 fills a spot, and the row of type 1 is returned as laid out.
     */
    private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return mListItemNum;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View convertView) {
            HFLayerWidget topLayer = (HFLayerWidget) convertView;

            int iType = mListItemIndex.get(groupPosition);

            switch (iType) {
                case 0:

                    setLayerDesc(topLayer);

                    break;
                case 2:
                    HFLabelWidget lblName = (HFLabelWidget) topLayer.findWidgetByName("lblName");
                    HFLabelWidget lblArea = (HFLabelWidget) topLayer.findWidgetByName("lblArea");
                    HFLabelWidget lblATA = (HFLabelWidget) topLayer.findWidgetByName("lblGiveALike1");

                    // Uses the same offset rule as the click listener, and the label number is
                    // 1-based. Example: row 3 with a description shows spot 1 as "2." plus its
                    // title.
                    int iCount = 2;

                    if (mHasDesc) {
                        iCount = 2;
                    } else {
                        iCount = 1;
                    }
                    if (mShareMap != null) {

                        List<CldSMapPoiDetail> shareMapDetails = mShareMap.spot;
                        CldSMapPoiDetail bean = shareMapDetails.get(groupPosition - iCount);

                        lblName.setText((groupPosition - iCount + 1) + "." + bean.title);

                        lblArea.setText(bean.addr);
                        // The like label is shown only for spots with at least one like.
                        if (bean.like > 0) {
                            lblATA.setVisible(true);
                            lblATA.setText(bean.like + "赞");
                        } else {
                            lblATA.setVisible(false);
                        }
                    }

                    break;
                default:
                    break;
            }
            return topLayer;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;

        }
    }

    /**
     * Refreshes the list once per scroll state when it scrolls back to its first row, and keeps
     * mIsListTop current for the list drag handler.
     */
    private class HMIScrollListener implements AbsListView.OnScrollListener {

        boolean isupdate = false;
        boolean isFirst = true;
        int lastVisibleItemPosition;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            CldLog.d("zpx", "onScrollStateChanged");
            // A new scroll state re-arms the one-time refresh and the recording of the starting
            // row.
            isupdate = false;
            isFirst = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (!isupdate) {
                CldLog.d("zpx", "onScroll firstVisibleItem" + firstVisibleItem);
                CldLog.d("zpx", "onScroll lastVisibleItemPosition" + lastVisibleItemPosition);

                // A refresh fires when the first visible row drops below the one recorded at the
                // start of this scroll state and reaches 0; isupdate keeps it to once per state.
                if (firstVisibleItem < lastVisibleItemPosition && firstVisibleItem == 0) {
                    CldLog.d("zpx", "onScroll");
                    mListWidget.notifyDataChanged();
                    isupdate = true;
                }

                if (isFirst) {
                    lastVisibleItemPosition = firstVisibleItem;
                    isFirst = false;
                }
            }

            // mIsListTop is true only when row 0 is visible with its top at 0 and the layer sits
            // at mTopT.
            if (firstVisibleItem == 0) {
                View firstChild = mListWidget.getChildAt(0);

                if (!(mCurrentT == mTopT && firstChild != null && firstChild.getTop() == 0)) {
                    mIsListTop = false;
                } else {
                    mIsListTop = true;
                }
            } else {
                mIsListTop = false;
            }
        }

    }
}
