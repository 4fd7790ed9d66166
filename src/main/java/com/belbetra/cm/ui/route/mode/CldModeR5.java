/*
 * Lets the user choose a start, an optional via point and a destination, fill them from saved home
 * or company entries, history or common places, and then request a route calculation. An
 * expandable list with two groups holds the widgets: group 0 has the start, via and destination
 * buttons with their icons, and group 1 has the home, company, common-place and history shortcuts.
 * The three chosen points live in mStarted, mPassed and mDestination. The setters keep button text
 * in step with them, updateStatus recolours from them, and isPlanedEmpty reads the button text to
 * decide whether planning may go ahead. normalPlan passes the points to CldDriveRouteUtil, and the
 * message listener handles the asynchronous result. Points picked on the search screen come back
 * through OnPoiSelectedListner, which either fills a route slot or saves the point as home or
 * company.
 */
package com.belbetra.cm.ui.route.mode;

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
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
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
 * Hosts the route-planning screen. As a progress listener it also cancels an in-flight route
 * calculation when the progress dialog is cancelled.
 */
public class CldModeR5 extends BaseHFModeFragment implements CldProgress.CldProgressListener {

    /**
     * Both groups of this list carry every route and shortcut widget, and exchangeIsUseThough
     * resizes the layer of group 0.
     */
    private HFExpandableListWidget mListWidget;

    private ListAdapter mListAdapter;

    /**
     * These widget fields are assigned only when getGroupData renders group 0, so they stay null
     * until the list has drawn that group. They are reassigned on every later render.
     */
    private HFButtonWidget btnAdd;
    private HFButtonWidget btnDestination;
    private HFButtonWidget btnOrigin;
    private HFButtonWidget btnShortest;
    private HFButtonWidget btnSwap;
    private HFButtonWidget btnThrough;
    /**
     * The single via point. normalPlan sends it as a one-element pass list, or as an empty list
     * when it is null.
     */
    private HPRoutePlanAPI.HPRPPosition mPassed;
    private HFImageListWidget imgAdd;
    private HFImageListWidget imgDestination;
    private HFImageListWidget imgOrigin;
    private HFImageListWidget imgSwap;
    private HFImageListWidget imgThrough;
    private HFLabelWidget lblShortest;
    /**
     * The destination position. It is read by updateStatus, normalPlan and the swap, and it can be
     * restored from CldRouteCacheUtil on first render.
     */
    private HPRoutePlanAPI.HPRPPosition mDestination;

    /**
     * The start position. It is set from the cache, the current location, the car position or a
     * search result, and is null after a reset.
     */
    private HPRoutePlanAPI.HPRPPosition mStarted;

    /**
     * Filled in initData before the layers are built. The setters and updateStatus read
     * placeholder strings and colours from it.
     */
    private Resources mReources;

    /**
     * Ids given to widgets in initControls and getGroupData and matched in onClick. They must stay
     * distinct from each other or two buttons would share a branch.
     */
    private final int WIDGET_ID_BTN_ADD = 1;
    private final int WIDGET_ID_BTN_DESTINATION = 2;
    private final int WIDGET_ID_BTN_SWAP = 3;
    private final int WIDGET_ID_BTN_SHOTTEST = 4;
    private final int WIDGET_ID_LBL_SHOTTEST = 5;
    private final int WIDGET_ID_BTN_THROUGH = 6;
    private final int WIDGET_ID_IMG_ADD = 7;
    private final int WIDGET_ID_IMG_DES = 8;
    // 行程那一块
    private final int WIDGET_ID_BTN_HOME = 9;
    private final int WIDGET_ID_BTN_COMPANY = 10;
    private final int WIDGET_ID_BTN_COMMON_PLACE = 11;
    private final int WIDGET_ID_BTN_HISTORY = 12;
    private final int WIDGET_ID_BTN_SEARCH = 13;
    private final int WIDGET_ID_BTN_RESET = 14;
    private final int WIDGET_ID_BTN_ORIGIN = 15;

    /**
     * Upper limit passed when the saved places are read in initLayers. Only the first two entries
     * are used.
     */
    private int maxCount = 5;

    /**
     * The saved home entry: index 0 of the saved places, or the entry just picked as home in the
     * selection listener.
     */
    private FavoritePoiInfo home_pOffenUsed;

    /**
     * The saved company entry: index 1 of the saved places, or the entry just picked as company.
     */
    private FavoritePoiInfo commpany_OffenUsed;

    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    /**
     * Set just before a selector is launched and read when its result arrives. It is read again
     * inside the delayed planning runnable, so the value at run time decides whether to plan.
     */
    private int pointSelectType;// 选择点的类型 1:起点，2:途经点，3:终点，5:家，6:公司
    /**
     * Flipped by the add button and forced to false by the home and company shortcuts.
     * isPlanedEmpty checks the via text only while it is true.
     */
    private boolean isHasTorough = false;// 记录是否有途经点
    /**
     * True until group 0 has been rendered once. The first render restores points from the route
     * cache, and later renders re-apply the fields instead.
     */
    private boolean isFirstInit = true;
    /**
     * The message handler reads this on a successful calculation to choose between entering
     * navigation and opening the route mode.
     */
    private int operation = 1;// 2立即导航 1开始算路

    /**
     * The name of the layout file the base fragment loads for this mode.
     */
    @Override
    protected String getModeName() {
        return "R5.lay";
    }

    /**
     * initData runs first so the message listener and resources exist before initLayers attaches
     * the adapter, whose rendering reads them.
     */
    @Override
    protected boolean onInit() {
        initData();
        initLayers();
        initControls();
        return super.onInit();
    }

    /**
     * Binds the search and reset buttons from the layout to the shared click listener under their
     * ids.
     */
    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch", mClickListener);// 搜索
        bindControl(WIDGET_ID_BTN_RESET, "btnReset", mClickListener);// 重置
        return true;
    }

    /**
     * <功能简述> 初始化组件 <功能详细描述>
     * 
     * @see [类、类#方法、类#成员]
     */
    @Override
    protected boolean initLayers() {
        CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstRoutePlan");
        mListAdapter = new ListAdapter();
        mListWidget.setAdapter(mListAdapter);
        CldModeUtils.deleteFadingEdge(mListWidget);

        // Entry 0 is taken as home and entry 1 as company. The size checks cover lists with zero
        // or one entry.
        List<FavoritePoiInfo> offenusedinfos = OffenUsedManager.getInstance().getAllOffenUsedInfos(maxCount);
        // 第一个为家，第二个为公司
        if (offenusedinfos.size() > 0) {
            home_pOffenUsed = offenusedinfos.get(0);
        }
        if (offenusedinfos.size() > 1) {
            commpany_OffenUsed = offenusedinfos.get(1);
        }

        return false;
    }

    /**
     * <功能简述> 数据初始化 <功能详细描述>
     * 
     * @see [类、类#方法、类#成员]
     */
    private void initData() {
        setOnMessageListener(new HMIOnMessageListener());
        mReources = getActivity().getResources();
    }

    /**
     * <功能简述> 添加或删除途经点 <功能详细描述>
     * 
     * @param isShowThrough
     * @see [类、类#方法、类#成员]
     */
    private void exchangeIsUseThough(boolean isShowThrough,
            HFButtonWidget mButtonThrough, HFImageListWidget mImageAdd,
            HFImageListWidget mImageSwap, HFButtonWidget mDestination, HFImageListWidget mDesImg,
            HFButtonWidget btnShortest, HFLabelWidget lblShortest, HFButtonWidget btnSwap,
            HFLayerWidget layer) {
        // Shows or hides the via row and shifts the widgets below it by that row's height. The
        // destination button and icon move a full height, the add icon, swap icon and shortest
        // label move half a height, and the shortest and swap buttons grow or shrink by a full
        // height. Finally the group layer's height is set. Example: with a via height of 60 and a
        // destination top of 120, showing the row moves the destination to 180 and the add icon
        // down by 30. isHasTorough is updated first so later checks see the new state.
        isHasTorough = isShowThrough;
        // One bound object is reused across widgets. Each one is read, edited and set back before
        // the next widget's bound is fetched.
        HFWidgetBound mBound = mButtonThrough.getBound();

        // The via button's height is the distance everything else moves. It is read before any
        // bound changes.
        int mMoveHeight = mBound.getHeight();
        // 先设置Visible状态
        mButtonThrough.setVisible(isShowThrough);

        // 如果在可见与不可见状态在同样的位置
        int mThroughTop = mBound.getTop();
        // The via and destination tops are compared to tell whether the via row is already
        // collapsed under the destination.
        mBound = mDestination.getBound();
        int mDesShowTop = mBound.getTop();

        // 5像素判断为同样的位置
        boolean isEqual;
        // Tops less than 5 pixels apart count as the same position. For example, 100 and 103 give
        // equal, while 100 and 160 do not.
        if (Math.abs(mThroughTop - mBound.getTop()) < 5) {
            isEqual = true;
        } else {
            isEqual = false;
        }

        // Hiding an already collapsed row returns here, so nothing below runs on this path,
        // including clearing the via point. This keeps repeated hide calls from moving widgets
        // further up.
        if (!isShowThrough && isEqual) {
            // 如果是同样的位置，并且设置不可见直接返回
            return;
        }

        // 处理"btnDestination"位置
        // 如果可见向下移,不可见时向上移动,上边的坐标代表可见时的状态
        mBound.setTop(isShowThrough ? (mDesShowTop + mMoveHeight)
                : (mDesShowTop - mMoveHeight));
        // Destination moves a full row height, down when showing and up when hiding.
        mDestination.setBound(mBound);

        // 处理"imgAdd"位置
        mBound = mImageAdd.getBound();
        int mAddShowTop = mBound.getTop();

        // 可见时向下移动，不可见时向上移动
        mBound.setTop(isShowThrough ? (mAddShowTop + mMoveHeight / 2)
                : (mAddShowTop - mMoveHeight / 2));
        // The add icon sits between rows, so it moves only half the row height.
        mImageAdd.setBound(mBound);
        // 修改图像资源
        HFDynamicDrawable add_through = new HFDynamicDrawable(mImageAdd,
                43890, false, null);
        // Two drawables are built from numeric ids, and the one applied depends on whether the via
        // row is now visible. All four state slots get the same drawable, so pressing does not
        // change the image.
        HFDynamicDrawable del_through = new HFDynamicDrawable(mImageAdd,
                43900, false, null);
        if (isShowThrough) {
            mImageAdd.resetStateListDrawable(del_through, del_through, del_through, del_through);
        } else {
            mImageAdd.resetStateListDrawable(add_through, add_through, add_through, add_through);
        }

        // 处理"imgSwap"
        mBound = mImageSwap.getBound();
        int mSwapShowTop = mBound.getTop();

        // 可见时向下移动，不可见时向上移动
        mBound.setTop(isShowThrough ? (mSwapShowTop + mMoveHeight / 2)
                : (mSwapShowTop - mMoveHeight / 2));
        // The swap icon moves half a row, matching the add icon.
        mImageSwap.setBound(mBound);

        // 处理"imgDes"
        mBound = mDesImg.getBound();
        int mDesImgTop = mBound.getTop();

        // 可见时向下移动，不可见时向上移动
        mBound.setTop(isShowThrough ? (mDesImgTop + mMoveHeight)
                : (mDesImgTop - mMoveHeight));
        // The destination icon follows its button by a full row height.
        mDesImg.setBound(mBound);

        // 处理"btnShortest"
        mBound = btnShortest.getBound();
        int mShortTestHeight = mBound.getHeight();
        // 高度
        mBound.setHeight(isShowThrough ? (mShortTestHeight + mMoveHeight)
                : (mShortTestHeight - mMoveHeight));
        // The shortest button spans all rows, so its height rather than its top changes by a full
        // row.
        btnShortest.setBound(mBound);

        // label
        // "lblShortest"
        mBound = lblShortest.getBound();
        int mLblShortTestTop = mBound.getTop();
        mBound.setTop(isShowThrough ? (mLblShortTestTop + mMoveHeight / 2)
                : (mLblShortTestTop - mMoveHeight / 2));
        // The shortest label is kept centred on the resized button by moving it half a row.
        lblShortest.setBound(mBound);

        // 处理"btnSwap"
        mBound = btnSwap.getBound();
        int mBtnSwapHeight = mBound.getHeight();

        // 可见时向下移动，不可见时向上移动
        mBound.setHeight(isShowThrough ? (mBtnSwapHeight + mMoveHeight)
                : (mBtnSwapHeight - mMoveHeight));
        // The swap button spans the start and destination rows, so its height changes by a full
        // row.
        btnSwap.setBound(mBound);
        View mView = layer;
        // The layer is measured before its bound is read, so the height below reflects the widgets
        // just moved.
        CldModeUtils.measureView(mView);
        // 处理第一层Layer
        mBound = layer.getBound();
        int height;
        // When showing, the measured height is used as is. When hiding, the row height is
        // subtracted. For example, a 300 measured height with a 60 row gives 240.
        if (isShowThrough) {
            height = mBound.getHeight();
        } else {
            height = mBound.getHeight() - mMoveHeight;
        }

        // The layer is a list item, so its params are AbsListView.LayoutParams. If none are set
        // yet, a new one is created with the computed height.
        AbsListView.LayoutParams mLp = (AbsListView.LayoutParams) layer.getLayoutParams();
        // 为了防止 mLp 为空，所以new了一个对象，没有其他意义
        if (mLp == null)
            mLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        mLp.height = height;
        layer.setLayoutParams(mLp);
        // postInvalidate redraws the layer with its new height.
        layer.postInvalidate();
        // Recolours all three rows from the current points. This runs before the via point is
        // cleared just below.
        updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);

        // Hiding the row also drops the via point and restores its placeholder text, so a hidden
        // via never reaches normalPlan.
        if (!isShowThrough) {
            setPassed(null, btnThrough);
        }
    }

    /**
     * <功能简述> 3.3 设置起始点 <功能详细描述>
     * 
     * @see [类、类#方法、类#成员]
     */
    private void setStarted(HPRoutePlanAPI.HPRPPosition started, HFButtonWidget btnStarted) {
        {
            // Stores the start and updates the button text. Null shows the start placeholder
            // resource, an empty name shows a fixed label, and any other name is shown as is.
            // isPlanedEmpty compares the text against the same placeholder resource, so the two
            // must stay matched.
            mStarted = started;
            if (btnStarted != null) {
                if (mStarted == null)
                    btnStarted.setText(mReources
                            .getString(R.string.mode_m1_label_tips_started));
                else
                    if ("".equals(mStarted.getName()))
                    {
                        btnStarted.setText("地图上的点");
                    }
                    else
                    {
                        btnStarted.setText(mStarted.getName());
                    }
            }
        }
    }

    /**
     * <功能简述> 3.4 设置经过点 <功能详细描述>
     * 
     * @param btnPassed
     *            为空时，不刷新界面，否则同时刷新
     * @see [类、类#方法、类#成员]
     */
    private void setPassed(HPRoutePlanAPI.HPRPPosition mPassed, HFButtonWidget btnPassed) {
        // Stores the via point and, when a button is given, shows its name or the via placeholder.
        // A null button updates only the field.
        this.mPassed = mPassed;
        if (btnPassed != null) {
            btnPassed.setText(mPassed == null ? mReources
                    .getString(R.string.mode_m1_label_tips_passed)
                    : mPassed.getName());
        }
    }

    /**
     * <功能简述> 3.5 设置目的地 <功能详细描述>
     * 
     * @see [类、类#方法、类#成员]
     */
    private void setDestination(HPRoutePlanAPI.HPRPPosition destination, HFButtonWidget btnDest) {
        // Stores the destination and shows its name or the destination placeholder. isPlanedEmpty
        // relies on that placeholder to detect an empty destination.
        mDestination = destination;
        if (btnDest != null) {
            btnDest.setText(mDestination == null ? mReources
                    .getString(R.string.mode_m1_label_tips_destination) : mDestination
                            .getName());
        }
    }

    /**
     * <功能简述> 3.6 检测是否算路 <功能详细描述>
     * 
     * @see [类、类#方法、类#成员]
     */
    private void normalPlan(boolean isClickSearch, boolean isNavi) {
        // Records the operation for the message handler, refreshes the icons and validates through
        // isPlanedEmpty, which reads button text. It then hands the start, destination and a zero-
        // or one-element via list to calRoute. The result arrives later as messages handled by
        // HMIOnMessageListener.
        if (isNavi)
            operation = 2;
        else
            operation = 1;
        updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);
        boolean isEmpty = isPlanedEmpty(btnOrigin, btnThrough, btnDestination, isClickSearch);
        if (!isEmpty) {
            // A fresh list is built on each call, so only the current via point is sent.
            ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
            if (mPassed != null)
                mPassList.add(mPassed);
            // Start and destination are passed as they are. isPlanedEmpty has only confirmed that
            // the buttons do not show placeholders.
            CldDriveRouteUtil.calRoute(mStarted, mDestination, mPassList);
        }
    }

    /**
     * <功能简述> 3.2 交换起始，目的 <功能详细描述>
     * 
     * @see [类、类#方法、类#成员]
     */
    private void exchangeStartAndDestination() {
        // Swaps start and destination and leaves the via point unchanged. The old start is held
        // first because setStarted overwrites mStarted before setDestination reads it.
        HPRoutePlanAPI.HPRPPosition cashed = mStarted;
        setStarted(mDestination, btnOrigin);
        setDestination(cashed, btnDestination);

        updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);
    }

    /**
     * 
     * 功能描述:设置状态
     */
    private void updateStatus(HFButtonWidget btnOrigin,
            HFImageListWidget imgOrigin,
            HFButtonWidget btnThrough, HFImageListWidget imgThrough,
            HFButtonWidget btnDestination, HFImageListWidget imgDestination) {
        // 更新起点
        HFDynamicDrawable start_no = new HFDynamicDrawable(imgOrigin, 43910,
                false, null);
        // For each of the three rows, checkPointIsValid on the matching field chooses grey text
        // with one drawable or white text with the other. The widgets come in as parameters, but
        // the points are always read from the fields.
        HFDynamicDrawable start_yes = new HFDynamicDrawable(imgOrigin, 43911,
                false, null);
        if (!CldRouteUtil.checkPointIsValid(mStarted)) {
            ((TextView)btnOrigin.getObject()).setTextColor(mReources.getColor(R.color.c_8996a2));
            imgOrigin.resetStateListDrawable(start_no, start_no, start_no, start_no);
        } else {
            ((TextView)btnOrigin.getObject()).setTextColor(mReources.getColor(R.color.white));
            imgOrigin.resetStateListDrawable(start_yes, start_yes, start_yes, start_yes);
        }

        // 更新经过点
        HFDynamicDrawable pass_no = new HFDynamicDrawable(imgThrough, 43920,
                false, null);
        HFDynamicDrawable pass_yes = new HFDynamicDrawable(imgThrough, 43921,
                false, null);
        // The via row is coloured from mPassed even when the row is hidden.
        if (!CldRouteUtil.checkPointIsValid(mPassed)) {
            ((TextView)btnThrough.getObject()).setTextColor(mReources.getColor(R.color.c_8996a2));
            imgThrough.resetStateListDrawable(pass_no, pass_no, pass_no, pass_no);
        } else {
            ((TextView)btnThrough.getObject()).setTextColor(mReources.getColor(R.color.white));
            imgThrough.resetStateListDrawable(pass_yes, pass_yes, pass_yes, pass_yes);
        }

        // 更新终点
        HFDynamicDrawable des_no = new HFDynamicDrawable(imgDestination, 43930,
                false, null);
        HFDynamicDrawable des_yes = new HFDynamicDrawable(imgDestination, 43931,
                false, null);
        // The destination row follows the same valid or invalid rule as the start.
        if (!CldRouteUtil.checkPointIsValid(mDestination)) {
            ((TextView)btnDestination.getObject()).setTextColor(mReources.getColor(R.color.c_8996a2));
            imgDestination.resetStateListDrawable(des_no, des_no, des_no, des_no);
        } else {
            ((TextView)btnDestination.getObject()).setTextColor(mReources.getColor(R.color.white));
            imgDestination.resetStateListDrawable(des_yes, des_yes, des_yes, des_yes);
        }
    }

    /**
     * Returns true when planning should not go ahead, and enables or disables search as a side
     * effect. It reads the displayed text: an empty or placeholder start or destination disables
     * search and returns true. The via text is checked only when isHasTorough is set. For example,
     * with start and destination set and the via row shown but empty, an automatic call returns
     * true, while a search click returns false and plans without a via point.
     */
    public boolean isPlanedEmpty(HFButtonWidget btnStart, HFButtonWidget btnThrough,
            HFButtonWidget btnDes, boolean isClickSearch) {
        boolean isEmpty = false;
        // The search button is looked up by the id bound in initControls.
        HFButtonWidget mSearch = getButton(WIDGET_ID_BTN_SEARCH); // 搜索
        String startedTxt, detinationTxt, passedTxt = null;
        // 检查起点是否为空
        startedTxt = btnStart.getText().toString();
        // The placeholder is fetched through the mode's context. A start label that matches the
        // placeholder counts as empty even if a point is stored.
        if (TextUtils.isEmpty(startedTxt) || startedTxt.equals(getCurrentMode()
                .getContext().getResources().getString(R.string.mode_m1_label_tips_started))) {
            mSearch.setEnabled(false);
            isEmpty = true;
        } else {
            // 检查终点是否为空
            detinationTxt = btnDes.getText().toString();
            // The destination is checked only after the start passes, so an empty start alone
            // decides the result.
            if (TextUtils.isEmpty(detinationTxt)
                    || detinationTxt.equals(getCurrentMode().getContext()
                            .getResources().getString(R.string.mode_m1_label_tips_destination))) {
                mSearch.setEnabled(false);
                isEmpty = true;
            } else {
                // 检查途经点，如果开启途经点的情况下才检查途经点是否为空
                if (isHasTorough) {
                    passedTxt = btnThrough.getText().toString();
                    if (TextUtils.isEmpty(passedTxt)
                            || passedTxt.equals(getCurrentMode().getContext().getResources()
                                    .getString(R.string.mode_m1_label_tips_passed))) {
                        // 途经点为空时仍可搜索，仅点击搜索时才算路
                        mSearch.setEnabled(true);
                        // An empty via keeps search enabled, but only a search click lets planning
                        // go ahead.
                        isEmpty = isClickSearch ? false : true;
                    } else {
                        mSearch.setEnabled(true);
                    }
                } else {
                    // 起点不为空并且没有开启途径点属性
                    mSearch.setEnabled(true);
                }
            }
        }
        return isEmpty;
    }

    /**
     * <一句话功能简述> 处理HMI 通知信息 <功能详细描述>
     * 
     * @param event
     * @return
     * @see [类、类#方法、类#成员]
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Only a back-key press is handled, on key down, by returning to mode A0. Every path
        // returns false.
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // 返回
                    if (event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
                        HFModesManager.returnToMode("A0");
                    }
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Called when the progress dialog is cancelled. It stops the route calculation that normalPlan
     * started.
     */
    @Override
    public void onCancel() {
        // 取消当前算路
        CldDriveRouteUtil.cancleRoutePlan();
    }

    /**
     * Routes every widget click in this mode. The shared landscape handler is tried first, and the
     * switch runs only if that handler returns false.
     */
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget arg0) {
            // 如果已有共同方法处理 ，应该在返回true。
            if (CldModeUtils.onCommClickLandHandler(CldModeR5.this, arg0.getId(),
                    CldNvBaseEnv.getHpSysEnv(), mReources, getApplication())) {
                return;
            }
            switch (arg0.getId()) {
                case WIDGET_ID_BTN_ADD:// 添加途经点
                    // 添加途经点
                    isHasTorough = !isHasTorough;
                    // The flag has just been flipped, and the layout is moved to match using the
                    // layer of list group 0.
                    exchangeIsUseThough(isHasTorough, btnThrough, imgAdd, imgSwap, btnDestination, imgDestination,
                            btnShortest, lblShortest, btnSwap, (HFLayerWidget)mListWidget.getGroup(0));
                    break;
                case WIDGET_ID_BTN_ORIGIN:
                    // 起点
                    pointSelectType = 1;
                    // The slot type is recorded before the selector opens so the listener knows
                    // where the result goes. The current name, or an empty string, is passed as
                    // the starting text.
                    CldModeUtils.getRoutePoiSelected(1, 0, new OnPoiSelectedListner(), mStarted == null ? "" :
                        mStarted.getName());
                    // 点击搜索
                    CldNvStatistics.onEvent("eSearch_Enter_Event", "eSearchEnter_Navi");
                    break;
                case WIDGET_ID_BTN_DESTINATION:
                    // 终点
                    pointSelectType = 3;
                    // Type 3 marks a destination pick, and the current destination name seeds the
                    // selector.
                    CldModeUtils.getRoutePoiSelected(3, 0, new OnPoiSelectedListner(), mDestination == null ? "" :
                        mDestination.getName());
                    // 点击搜索
                    CldNvStatistics.onEvent("eSearch_Enter_Event", "eSearchEnter_Navi");
                    break;
                case WIDGET_ID_BTN_THROUGH:
                    // 途经点
                    pointSelectType = 2;
                    // Type 2 marks a via pick. The via row is expected to be visible for this
                    // button to be reached.
                    CldModeUtils.getRoutePoiSelected(2, 0, new OnPoiSelectedListner(), mPassed == null ? "" :
                        mPassed.getName());
                    // 点击搜索
                    CldNvStatistics.onEvent("eSearch_Enter_Event", "eSearchEnter_Navi");
                    break;
                case WIDGET_ID_BTN_SWAP:
                    // 交换起始，目的地
                    exchangeStartAndDestination();
                    break;
                case WIDGET_ID_BTN_SHOTTEST:
                    // Opens the route-preference mode on top of this one.
                    HFModesManager.addMode(CldModeF3.class);
                    break;
                case WIDGET_ID_BTN_HOME:// 家
                    // The home shortcut has three paths. With no saved home name, it starts the
                    // picking flow, opens mode F34 tagged Home and returns. Without a first
                    // location fix, it prompts to enable GPS. Otherwise it routes from the car
                    // position to home with navigation chosen.
                    pointSelectType = 5;
                    if (home_pOffenUsed == null
                            || TextUtils.isEmpty(home_pOffenUsed.displayName)) {
                        CldModeUtils.getPointFromS1H(getContext(), 5, new OnPoiSelectedListner());
                        Intent intent = new Intent();
                        intent.putExtra("FromMode", "Home");
                        HFModesManager.addMode(intent, CldModeF34.class);
                        return;
                    }
                    if (!CldNaviCtx.isFirstLocSuccess()) {
                        CldModeUtils.promptOpenGpsSwitch();
                        break;
                    }
                    HPRoutePlanAPI.HPRPPosition mDesPosition;
                    HPDefine.HPWPoint point;
                    mDesPosition = new HPRoutePlanAPI.HPRPPosition();
                    point = new HPDefine.HPWPoint();

                    // Longitude becomes X and latitude becomes Y, each cast to long as the point
                    // type requires.
                    point.setX((long)home_pOffenUsed.location.longitude);
                    point.setY((long)home_pOffenUsed.location.latitude);

                    mDesPosition.setPoint(point);
                    mDesPosition.setPoint(point);

                    mDesPosition.setName(home_pOffenUsed.displayName);

                    // The car position becomes the start, replacing any chosen start.
                    setStarted(CldModeUtils.getCarPosition(), btnOrigin);
                    setDestination(mDesPosition, btnDestination);
                    // The via row is collapsed before planning so the request carries no via
                    // point. normalPlan(false, true) sets operation 2, so a successful result
                    // enters navigation.
                    isHasTorough = false;
                    exchangeIsUseThough(isHasTorough, btnThrough, imgAdd, imgSwap, btnDestination, imgDestination,
                            btnShortest, lblShortest, btnSwap, (HFLayerWidget)mListWidget.getGroup(0));
                    normalPlan(false, true);
                    break;
                case WIDGET_ID_BTN_COMMON_PLACE:// 常用地点
                    // Opens the common-places mode with FromMode false as a new mode.
                    Intent common_place_intent = new Intent();
                    common_place_intent.putExtra("FromMode", false);
                    common_place_intent.setClass(getContext(), CldModeR51B.class);
                    HFModesManager.createMode(common_place_intent, 0);
                    break;
                case WIDGET_ID_BTN_COMPANY:// 公司
                    // Mirrors the home branch with type 6, the company entry and F34 tagged
                    // Company.
                    pointSelectType = 6;
                    if (commpany_OffenUsed == null || TextUtils.isEmpty(commpany_OffenUsed.displayName)) {
                        CldModeUtils.getPointFromS1H(getContext(), 6, new OnPoiSelectedListner());
                        Intent companyintent = new Intent();
                        companyintent.putExtra("FromMode", "Company");
                        HFModesManager.addMode(companyintent, CldModeF34.class);
                        return;
                    }
                    if (!CldNaviCtx.isFirstLocSuccess()) {
                        CldModeUtils.promptOpenGpsSwitch();
                        break;
                    }
                    HPRoutePlanAPI.HPRPPosition mDesPosition2;
                    HPDefine.HPWPoint point2;

                    mDesPosition2 = new HPRoutePlanAPI.HPRPPosition();
                    point2 = new HPDefine.HPWPoint();
                    // Company coordinates are mapped the same way as home: longitude to X and
                    // latitude to Y.
                    point2.setX((long)commpany_OffenUsed.location.longitude);
                    point2.setY((long)commpany_OffenUsed.location.latitude);
                    mDesPosition2.setPoint(point2);
                    mDesPosition2.setPoint(point2);
                    mDesPosition2.setPoint(point2);

                    mDesPosition2.setName(commpany_OffenUsed.displayName);
                    // As with home, the start becomes the car position and the via row is
                    // collapsed before planning for navigation.
                    setStarted(CldModeUtils.getCarPosition(), btnOrigin);
                    setDestination(mDesPosition2, btnDestination);
                    isHasTorough = false;
                    exchangeIsUseThough(isHasTorough, btnThrough, imgAdd, imgSwap, btnDestination, imgDestination,
                            btnShortest, lblShortest, btnSwap, (HFLayerWidget)mListWidget.getGroup(0));
                    normalPlan(false, true);
                    break;
                case WIDGET_ID_BTN_HISTORY:// 历史
                    // Opens the history mode with FromMode false as a new mode.
                    Intent hintent = new Intent();
                    hintent.putExtra("FromMode", false);
                    hintent.setClass(getContext(), CldModeR51.class);
                    HFModesManager.createMode(hintent, 0);
                    break;
                case WIDGET_ID_BTN_SEARCH:// 搜索
                    // A search click lets an empty via through and keeps operation 1, so success
                    // opens the route mode.
                    normalPlan(true, false);
                    break;
                case WIDGET_ID_BTN_RESET:// 重置
                    // Clears all three points and shows the placeholders. The later isPlanedEmpty
                    // call then disables search. The via row's visibility is left as it is.
                    setStarted(null, btnOrigin);
                    setDestination(null, btnDestination);
                    setPassed(null, btnThrough);
                    updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);
                    isPlanedEmpty(btnOrigin, btnThrough, btnDestination, false);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * <Handler>
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        /**
         * Handles route-calculation messages; the cases carry their own comments.
         */
        @Override
        public void OnHandleMessage(Context context, Message msg) {

            switch (msg.what) {

                case 2013:
                    // 算路失败
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                case 2011:
                    // 开始算路
                    CldUiRouteUtil.showCalStartToast(CldModeR5.this);
                    break;
                case 2012:
                    // 算路成功
                    if (CldDriveRouteUtil.getFramePassed() == null) {
                        CldRouteCacheUtil.mPassed = null;
                    }
                    else
                    {
                        CldRouteCacheUtil.mPassed = CldDriveRouteUtil.getFramePassed();
                    }
                    // The progress dialog closes before leaving. Operation 2 enters navigation,
                    // and any other value creates the A2 mode.
                    CldProgress.cancelProgress();
                    if (operation == 2)
                        CldModeUtils.enterNaviGationMode(2);
                    else
                        HFModesManager.createMode(CldNaviCtx.getClass("A2"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 
     * UI-Adapter， 经典式 <一句话功能简述> <功能详细描述>
     */
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            // Each group item is an HF layer, so widgets are looked up by name inside it.
            HFLayerWidget layer = (HFLayerWidget)listItem;
            // Group 0 fills the route widget fields used everywhere else. The ids set here are the
            // ones onClick matches.
            if (groupIndex == 0) {
                btnAdd = (HFButtonWidget)layer.findWidgetByName("btnAdd");
                btnAdd.setId(WIDGET_ID_BTN_ADD);
                btnAdd.setOnClickListener(mClickListener);

                btnOrigin = (HFButtonWidget)layer.findWidgetByName("btnOrigin");
                btnOrigin.setId(WIDGET_ID_BTN_ORIGIN);
                btnOrigin.setOnClickListener(mClickListener);

                btnDestination = (HFButtonWidget)layer.findWidgetByName("btnDestination");
                btnDestination.setId(WIDGET_ID_BTN_DESTINATION);
                btnDestination.setOnClickListener(mClickListener);

                btnThrough = (HFButtonWidget)layer.findWidgetByName("btnThrough");
                btnThrough.setId(WIDGET_ID_BTN_THROUGH);
                btnThrough.setOnClickListener(mClickListener);

                btnShortest = (HFButtonWidget)layer.findWidgetByName("btnShortest");
                btnShortest.setId(WIDGET_ID_BTN_SHOTTEST);
                btnShortest.setOnClickListener(mClickListener);

                lblShortest = (HFLabelWidget)layer.findWidgetByName("lblShortest");

                imgAdd = (HFImageListWidget)layer.findWidgetByName("imgAdd");
                imgAdd.setId(WIDGET_ID_IMG_ADD);

                imgSwap = (HFImageListWidget)layer.findWidgetByName("imgSwap");

                btnSwap = (HFButtonWidget)layer.findWidgetByName("btnSwap");
                btnSwap.setId(WIDGET_ID_BTN_SWAP);
                btnSwap.setOnClickListener(mClickListener);

                imgDestination = (HFImageListWidget)layer.findWidgetByName("imgDestination");
                imgDestination.setId(WIDGET_ID_IMG_DES);

                imgThrough = (HFImageListWidget)layer.findWidgetByName("imgThrough");
                imgOrigin = (HFImageListWidget)layer.findWidgetByName("imgOrigin");
                ((Button)btnOrigin.getObject()).setSingleLine(true);
                ((Button)btnThrough.getObject()).setSingleLine(true);
                ((Button)btnDestination.getObject()).setSingleLine(true);

                // The first render restores points from CldRouteCacheUtil. The start comes from
                // the cache, or from the current location when nothing at all is cached and a
                // first fix has succeeded.
                if (isFirstInit) {

                    if (CldRouteCacheUtil.mStarted != null) {
                        mStarted = CldRouteCacheUtil.mStarted;
                        setStarted(mStarted, btnOrigin);
                    } else {
                        // The location is used as start only when there is no cached destination
                        // or via either, so a cached route is not mixed with a new start.
                        if (CldRouteCacheUtil.mDestination == null
                                && CldRouteCacheUtil.mPassed == null && CldNaviCtx.isFirstLocSuccess()) {
                            setStarted(CldModeUtils.getLocPosition(), btnOrigin);
                        }
                    }
                    if (CldRouteCacheUtil.mDestination != null) {
                        mDestination = CldRouteCacheUtil.mDestination;
                        setDestination(mDestination, btnDestination);
                    }
                    // With a cached via point, the via row stays in place and only the add icon is
                    // switched. exchangeIsUseThough is not called here.
                    if (CldRouteCacheUtil.mPassed != null) {
                        isHasTorough = true;
                        mPassed = CldRouteCacheUtil.mPassed;
                        setPassed(mPassed, btnThrough);
                        // 修改图像资源
                        HFDynamicDrawable add_through = new HFDynamicDrawable(imgAdd, 43890, false, null);
                        HFDynamicDrawable del_through = new HFDynamicDrawable(imgAdd, 43900, false, null);
                        if (isHasTorough) {
                            imgAdd.resetStateListDrawable(del_through, del_through, del_through, del_through);
                        } else {
                            imgAdd.resetStateListDrawable(add_through, add_through, add_through, add_through);
                        }
                    } else {
                        // With no cached via point, the row is collapsed on this first render.
                        exchangeIsUseThough(false, btnThrough, imgAdd, imgSwap, btnDestination, imgDestination,
                                btnShortest, lblShortest, btnSwap, layer);
                    }
                    // 更新搜索按钮状态
                    isPlanedEmpty(btnOrigin, btnThrough, btnDestination, false);
                    // Search state and icons are refreshed after all restored points are set,
                    // since both read the current text and fields.
                    updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);

                    // 根据传入参数直接算路
                    if (getIntent().getExtras() != null) {
                        if (getIntent().getExtras().getBoolean("isNavi", false)) {
                            operation = 2;
                        }
                        if (getIntent().getExtras().getBoolean("selectRoute", false)) {
                            updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);
                            boolean isNavi = getIntent().getExtras().getBoolean("isNavi", false);
                            normalPlan(false, isNavi);
                        }
                    }

                    // Cleared at the end, so later renders take the else branch and do not restore
                    // from the cache again.
                    isFirstInit = false;
                } else {
                    // Later renders get freshly bound widgets, so the stored points are re-applied
                    // to them. The 5-pixel check in exchangeIsUseThough keeps an already collapsed
                    // row from moving again.
                    setStarted(mStarted, btnOrigin);
                    setPassed(mPassed, btnThrough);
                    setDestination(mDestination, btnDestination);
                    isPlanedEmpty(btnOrigin, btnThrough, btnDestination, false);
                    updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);

                    if (!isHasTorough) {
                        exchangeIsUseThough(isHasTorough, btnThrough, imgAdd, imgSwap, btnDestination, imgDestination,
                                btnShortest, lblShortest, btnSwap, layer);
                    }
                }

            } else if (groupIndex == 1) {

                // Group 1 shortcut buttons are kept as locals, since only their ids and click
                // handler matter.
                HFButtonWidget btnHome = (HFButtonWidget)layer.findWidgetByName("btnHome");
                btnHome.setId(WIDGET_ID_BTN_HOME);
                btnHome.setOnClickListener(mClickListener);

                HFButtonWidget btnCompany = (HFButtonWidget)layer.findWidgetByName("btnCompany");
                btnCompany.setId(WIDGET_ID_BTN_COMPANY);
                btnCompany.setOnClickListener(mClickListener);

                HFButtonWidget btnCommonPlace = (HFButtonWidget)layer.findWidgetByName("btnCommonPlace");
                btnCommonPlace.setId(WIDGET_ID_BTN_COMMON_PLACE);
                btnCommonPlace.setOnClickListener(mClickListener);

                HFButtonWidget btnHistory = (HFButtonWidget)layer.findWidgetByName("btnHistory");
                btnHistory.setId(WIDGET_ID_BTN_HISTORY);
                btnHistory.setOnClickListener(mClickListener);

            }
            return listItem;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            // There are no children, so the item is returned unchanged.
            return listItem;
        }
    }

    /**
     * Receives a search result. It first returns to mode R5, then builds a position from the
     * result's coordinates and name and acts on it according to pointSelectType.
     */
    class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {

        @Override
        public void onPoiselected(PoiSelectedBean poiInfo) {

            HFModesManager.returnToMode("R5");
            if (poiInfo != null) {
                HPRoutePlanAPI.HPRPPosition mReturnRPPoint = new HPRoutePlanAPI.HPRPPosition();
                HPDefine.HPWPoint mReturnPoint = new HPDefine.HPWPoint();
                mReturnPoint.setX(poiInfo.getPoiX());
                mReturnPoint.setY(poiInfo.getPoiY());
                mReturnRPPoint.setName(poiInfo.getPoiName());
                mReturnRPPoint.setPoint(mReturnPoint);
                // The my-location label. Choosing it for one slot clears any other slot with that
                // same name, so it is used at most once.
                String myLoc = CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation);
                // Types 5 and 6 save the point as home or company. isExsit decides the outcome: a
                // non-negative index asks to overwrite by delete then add, -2 opens a rename
                // dialog, and any other value writes slot 0 or 1 directly.
                if (pointSelectType == 5 || pointSelectType == 6) {
                    FavoritePoiInfo in_pOffenUsed = new FavoritePoiInfo();
                    if (poiInfo.getPoiName() != null
                            && poiInfo.getPoiName().length() > 0) {
                        in_pOffenUsed.displayName = poiInfo.getPoiName();
                        in_pOffenUsed.name = poiInfo.getPoiName();
                        in_pOffenUsed.address = poiInfo.getDistrictName();
                    }
                    if (poiInfo != null && poiInfo.getPoiX() > 0
                            && poiInfo.getPoiY() > 0) {
                        LatLng latLng = new LatLng();
                        latLng.longitude = (poiInfo.getPoiX());
                        latLng.latitude = (poiInfo.getPoiY());
                        in_pOffenUsed.location = latLng;
                    }
                    int index = OffenUsedManager.getInstance().isExsit(in_pOffenUsed);
                    // Home saves to slot 0 and company to slot 1.
                    int setNum = (pointSelectType == 5) ? 0 : 1;
                    if (index >= 0) {
                        CldPromptDialog.createPromptDialog(getContext(), getString(R.string.alreadly_address),
                                getString(R.string.countie_tips), getString(R.string.countie),
                                getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {

                                    @Override
                                    public void onSure() {// 覆盖
                                        OffenUsedManager.getInstance().delete(in_pOffenUsed);
                                        OffenUsedManager.getInstance().add(in_pOffenUsed);
                                    }

                                    @Override
                                    public void onCancel() {// 取消
                                    }

                                });
                    } else if (index == -2) {
                        // This title is also checked inside notifyaddress's confirm handler.
                        String title = "该名称已存在";
                        notifyaddress(in_pOffenUsed, title, setNum);
                    } else {
                        setOfftenUse(in_pOffenUsed, -1, setNum);
                    }
                    // The in-memory entry is replaced right away, whatever the dialog outcome, so
                    // the next shortcut click uses it.
                    if (pointSelectType == 5) {
                        home_pOffenUsed = in_pOffenUsed;
                    } else {
                        commpany_OffenUsed = in_pOffenUsed;
                    }
                } else if (pointSelectType == 1) {
                	// 起点
                    setStarted(mReturnRPPoint, btnOrigin);
                    if (poiInfo.getPoiName().equals(myLoc)) {
                        if (mPassed != null && mPassed.getName().equals(myLoc)) {
                            setPassed(null, btnThrough);
                        }

                        if (mDestination != null
                                && mDestination.getName().equals(myLoc)) {
                            setDestination(null, btnDestination);
                        }
                    }
                } else if (pointSelectType == 2) {
                	// 途经点
                    setPassed(mReturnRPPoint, btnThrough);
                    if (poiInfo.getPoiName().equals(myLoc)) {
                        if (mStarted != null && mStarted.getName().equals(myLoc)) {
                            setStarted(null, btnOrigin);
                        }

                        if (mDestination != null
                                && mDestination.getName().equals(myLoc)) {
                            setDestination(null, btnDestination);
                        }
                    }
                } else if (pointSelectType == 3) {
                	// 终点
                    setDestination(mReturnRPPoint, btnDestination);
                    if (poiInfo.getPoiName().equals(myLoc)) {
                        if (mStarted != null && mStarted.getName().equals(myLoc)) {
                            setStarted(null, btnOrigin);
                        }

                        if (mPassed != null && mPassed.getName().equals(myLoc)) {
                            setPassed(null, btnThrough);
                        }
                    }
                }

                // The icons and search state are refreshed, then planning is scheduled 500 ms
                // later when start and destination are set and the via row is off or filled.
                updateStatus(btnOrigin, imgOrigin, btnThrough, imgThrough, btnDestination, imgDestination);
                isPlanedEmpty(btnOrigin, btnThrough, btnDestination, false);
                if (mStarted != null && mDestination != null) {
                    if (!isHasTorough
                            || (isHasTorough && mPassed != null)) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // pointSelectType is read when the runnable runs, so a home or
                                // company save never plans automatically.
                                if (!(pointSelectType == 5 || pointSelectType == 6)) {
                                    normalPlan(false, false);
                                }
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    /**
     * Writes the entry into slot 0 or 1 and always shows the success toast. Other slot values only
     * show the toast.
     */
    private void setOfftenUse(FavoritePoiInfo mHPOffenUsedItem, int exsitIndex, int index) {
        if (index == 0 || index == 1) {
            OffenUsedManager.getInstance().modify(index, mHPOffenUsedItem);
        }
        ToastDialog.showToast(getContext(), "设置成功！");
    }

    // 保存地址常用地点
    private void notifyaddress(final FavoritePoiInfo out_pOffenUsed, String title, final int setNum) {
        // Opens an edit dialog seeded with the entry's current name. On confirm with a different
        // name, it renames the entry and writes it to the slot. A result of 1 shows a toast, and
        // the name-conflict title also clears the search-selection listener.
        String hitString = "请输入地点名";
        CldEditDialog.createEditDialog(getContext(),
                CldEditDialog.DialogType.CommonAddress,
                title, getString(R.string.save), getString(R.string.cancel),
                out_pOffenUsed.displayName,
                hitString, 14,
                new CldEditDialog.EditDialogListener() {
                    @Override
                    public void onSure(String string, int recode) {
                        // Confirming an unchanged name does nothing.
                        if (out_pOffenUsed.displayName.equals(string)) {
                        } else {
                            out_pOffenUsed.displayName = string;
                            int result = OffenUsedManager.getInstance().modify(setNum, out_pOffenUsed);
                            if ("该名称已存在".equals(title)) {
                                CldPoiSearchUtil.setmPoiSelectedListner(null);
                            }
                            if (result == 1)
                                ToastDialog.showToast(getContext(), "保存成功");
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }
                );
    }
}
