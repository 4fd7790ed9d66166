/*
 * Shows a list of nearby places handed over in a shared result list, lets the user pick one to
 * share as a POI, and loads further pages when the list is pulled up. onInit reads the shared
 * list, finds the widgets and then binds the list adapter, in that order. A pull-up gesture starts
 * a nearby search around the first entry; the search callback stores its result in mCurResult and
 * posts a message, and the main-thread handler appends the page and updates the footer and pull
 * state. Picking a row or pressing the search button closes this mode and starts a share of the
 * selected place.
 */
package com.belbetra.cm.ui.search.mode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.share.mode.CldModeS32;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 功    能：搜索结果普通界面
 */
public class CldModeS3 extends BaseHFModeFragment {
    private final String       TAG                 = "CldModeS3";
    private final static int   WIDGET_ID_BTN_LEFT  = 1;
    private final static int   WIDGET_ID_BTN_SEARCH= 2;
    private final static int   WIDGET_ID_BTN_CHOOSE= 3;
    private final static int   WIDGET_ID_BTN_VOICE= 4;
    private final static int   WIDGET_ID_EDIT_SEARCH= 5;
    
    /** 消息参数 */
    private final int   MSG_ID_HANDLER_UPDATELIST = 0xff;


    /** 点击事件监听 */
    private HMIONCtrlClickListener mClickListener        = new HMIONCtrlClickListener();
    /**
     * Page number of the last page requested; it starts at 1 for the handed-over list, so pull-ups
     * ask for pages 2 to MAX_INDEX, and it is stepped back by one when a page fails.
     */
    private int                    mSearchIndex         = 1;
    /**
     * Written by the search callback just before it posts MSG_ID_HANDLER_UPDATELIST, and read by
     * the handler; null means the request failed.
     */
    private CldSearchResult        mCurResult;
    private RotateAnimation        mLoadingAnim;
    private RotateAnimation        mArrowAnim;
    /**
     * Once true, the footer shows the end label and the pull gestures do nothing further.
     */
    private boolean                isNoMoreResult  = false ;
    private HFLabelWidget          lblPull, lblPull_NoMore;
    private HFImageWidget          imgPull;

    private HFExpandableListWidget mListWidget;
    /**
     * First entry of the handed-over list, used as the center of every follow-up nearby search; it
     * stays null when that list is empty, and then no pages are requested.
     */
    private CldSearchSpec.CldPoiInfo     mLocPoiSpec;
    private final int              COUNT_PAGE = 20;
    private final int              MAX_INDEX= 5;// 最大搜索页 
    private final int             RADIUS_SEACH = 100;// 搜索范围
    /**
     * The place that gets shared; it starts as the first entry and follows the row the user taps.
     */
    private CldSearchSpec.CldPoiInfo curPoiInfo;
    private HFEditWidget           edtSearch;
    /**
     * Static, so it is shared by every instance of this mode; initIntent points it at the shared
     * list, so pages added later go into that same list object.
     */
    public static List<CldSearchSpec.CldPoiInfo>       cldSearchResult    = new ArrayList<CldSearchSpec.CldPoiInfo>(); // 搜索到的数据
    private HFLayerWidget          layPrompt;                                            //无结果显示界面

    /**
     * Index of the row that shows the check image; the default 0 matches curPoiInfo starting at
     * the first entry.
     */
    private int curIndex;

    
    @Override
    protected boolean onInit() {
        // initIntent must run before initDatas, which reads the list it sets, and initControls
        // must also come first because initDatas uses the widgets it looks up.
        initIntent();
        initControls();
        initDatas();
        return super.onInit();
    }

    private void initIntent() {
        // The list is emptied before the field is pointed at the shared list.
        cldSearchResult.clear();
        cldSearchResult = CldShareUtil.cldShareSearchResult;
        if(cldSearchResult != null && cldSearchResult.size()>0){
            mLocPoiSpec = CldShareUtil.cldShareSearchResult.get(0);//将第一个作为本地中心点
        }
    }

    @Override
    protected boolean initLayers() {

        // No extra layers are set up here.
        return false;
    }

    @Override
    protected boolean initControls() {
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListLocation");
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch", mClickListener);
        bindControl(WIDGET_ID_EDIT_SEARCH, "edtSearch", mClickListener);
        
        // The edit box cannot take focus, so tapping it only fires the click bound above.
        edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtSearch");
        if (edtSearch != null) {
            EditText edit = (EditText) edtSearch.getObject();
            edit.clearFocus();
            edit.setFocusable(false);
        }
        
        
        layPrompt = getLayer("layPrompt");
  
        
        //翻页动画
        LinearInterpolator lir = new LinearInterpolator();
        // Arrow flip: a half turn about the image's center over 650 ms, kept at its end position
        // by setFillAfter so the arrow stays flipped.
        mArrowAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(lir);
        mArrowAnim.setDuration(650);
        mArrowAnim.setFillAfter(true);
        
        // Loading spinner: one turn of 0 to 359 degrees over 650 ms, without fill-after.
        mLoadingAnim = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnim.setInterpolator(lir);
        mLoadingAnim.setDuration(650);
  
        return true;
    }

    private void initDatas() {
        // With an empty list curPoiInfo stays null, which makes the share actions return early.
        if(cldSearchResult.size() > 0){
            curPoiInfo = cldSearchResult.get(0);
        }
        
        if (mListWidget != null) {
            mListWidget.setAdapter(this.new ListAdapter());
            // Only pull-up is used, to load the next page; pull-down refresh is turned off.
            mListWidget.setPullUpEnable(true);
            mListWidget.setPullDownEnable(false);
            mListWidget.setOnFootorPullUpListener(new HMOnPullGestureListener());
            mListWidget.setOnGroupClickListener(new HMIListGroupClickListener());
            
            View footor = mListWidget.getFootorView();
            if (footor != null) {
                HFLayerWidget layer = (HFLayerWidget) footor;
                lblPull = (HFLabelWidget) layer.findWidgetByName("lblPull1");
                imgPull = (HFImageWidget) layer.findWidgetByName("imgPull1");
                lblPull_NoMore = (HFLabelWidget) layer.findWidgetByName("lblPull3");
                footor.setVisibility(View.VISIBLE);
                if (lblPull_NoMore != null) {
                    HFWidgetBound bound = lblPull_NoMore.getBound();
                    // Moves the end label right by 10 units scaled to the screen width.
                    bound.setLeft(bound.getLeft() + CldModeUtils.getScaleX(10));
                    lblPull_NoMore.setBound(bound);
                    lblPull_NoMore.setText("\u6ca1\u6709\u66f4\u591a\u7ed3\u679c\u5566");
                }
                // At first the footer shows the pull hint and arrow, and the end label stays
                // hidden until a short or final page arrives.
                CldModeUtils.setWidgetVisible(true, lblPull, imgPull);
                CldModeUtils.setWidgetVisible(false, lblPull_NoMore);
            }
            mListWidget.notifyDataChanged();
        }
        
        switchListLay();
    }
    
    private void switchListLay() {
        // Data is present only when the list is non-null and non-empty; the prompt layer takes the
        // list's place otherwise.
        boolean hasData = ((cldSearchResult == null || cldSearchResult.size() == 0) ? false : true);
        if (mListWidget != null) {
            mListWidget.setVisible(hasData);
        }
        layPrompt.setVisible(!hasData);
    }


    
    @Override
    protected String getModeName() {
        // Name of the layout file this mode is built from.
        return "S3.lay";
    }

   
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget basewidget) {
            int id = basewidget.getId();
            switch (id) {
                // Left button: leaves this mode.
                case WIDGET_ID_BTN_LEFT:{
                    HFModesManager.returnMode();
                    break;
                }
                case WIDGET_ID_EDIT_SEARCH:{
                    // The current mode is closed before the other search mode is created, so the
                    // new one takes its place.
                    HFModesManager.returnMode();
                    HFModesManager.createMode(CldModeS32.class);
                    break;
                }
                // 分享当前选中的POI
                case WIDGET_ID_BTN_SEARCH :{
                    // Nothing is shared when no place has been picked, which happens when the list
                    // was empty.
                    if(null==curPoiInfo){
                        return;
                    }
                    HFModesManager.returnMode();
                    CldShareUtil.createPoiShare(curPoiInfo.name, curPoiInfo.address, curPoiInfo.getX(), curPoiInfo.getY());  
                    break;
                }
                default :
                    break;
            }
        }
    }
    
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            // Rows are groups only, one per result; getChildCount returns 0, so no child rows
            // exist.
            return (cldSearchResult == null) ? 0 : cldSearchResult.size();
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex, View groupView) {
            CldLog.i(TAG, "groupIndex=" + groupIndex);
            HFLayerWidget group = (HFLayerWidget) groupView;
            if (group != null) {
                group.setVisible(true);
                HFLabelWidget  lblName    = (HFLabelWidget) group.findWidgetByName("lblName");
                HFLabelWidget  lblArea    = (HFLabelWidget) group.findWidgetByName("lblArea");
                HFLabelWidget  lblPrompt    = (HFLabelWidget) group.findWidgetByName("lblPrompt");
                HFImageWidget  imgChoose    = (HFImageWidget) group.findWidgetByName("imgChoose");
                HFImageWidget  imgMiddleLine    = (HFImageWidget) group.findWidgetByName("imgMiddleLine");
                HFImageWidget  imgBottomLine    = (HFImageWidget) group.findWidgetByName("imgBottomLine");
                // Row views for indexes outside the list are returned without their texts being
                // changed.
                if (-1 < groupIndex && groupIndex < cldSearchResult.size()) {
                    CldSearchSpec.CldPoiInfo item = cldSearchResult.get(groupIndex);
                    CldModeUtils.setWidgetVisible(false, lblPrompt,imgBottomLine);
                    CldModeUtils.setWidgetVisible(true, lblName,lblArea,imgMiddleLine);
                    // The check image appears only on the row at curIndex, so notifyDataChanged
                    // after a tap moves it.
                    CldModeUtils.setWidgetVisible(curIndex == groupIndex, imgChoose);
                    // Numbering is one-based: index 0 shows as "1." followed by the name.
                    lblName.setText((groupIndex + 1)+ "." +item.name);
                    lblArea.setText("  "+item.address);
                } 
            }
            return groupView;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View childView) {
            return null;
        }
    }

    /**
     * @category 点击
     */
    private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupIndex) {
            // An index equal to the list size, one past the last result, is ignored.
            if(cldSearchResult.size() == groupIndex){
                return;
            }
            curIndex = groupIndex;
            if(cldSearchResult.size() > curIndex){
                curPoiInfo = cldSearchResult.get(curIndex);
                CldLog.p("getGroupData---" + groupIndex +"poiName--" + curPoiInfo.name);
            }
            // Redrawing first moves the check image to the tapped row before the mode closes.
            if(null!=mListWidget){
                mListWidget.notifyDataChanged();
            }
            if(null==curPoiInfo){
                return;
            }
            // Tapping a row both selects it and shares it at once, the same way as the search
            // button.
            HFModesManager.returnMode();
            CldShareUtil.createPoiShare(curPoiInfo.name, curPoiInfo.address, curPoiInfo.getX(), curPoiInfo.getY());
        }
    }

    /**
     * 上拉加载更多
     */
    private class HMOnPullGestureListener implements HFExpandableListWidget.OnPullGestureListener {

        @Override
        public void onBegin(View layer) {
            CldLog.i(TAG, "onBegin");
            // After the last page the arrow and text no longer react to the gesture.
            if (isNoMoreResult) {
                return;
            }
            if(null!=imgPull&&null!=lblPull ){
                ((ImageView) imgPull.getObject()).startAnimation(mArrowAnim);
                lblPull.setText(getResources().getString(R.string.release_to_refresh));
            }
        }

        @Override
        public void onFinish(View layer) {
            CldLog.i(TAG, "onFinish");
            if (isNoMoreResult) {
                return;
            }
            if(null!=imgPull&&null!=lblPull){
                ((ImageView) imgPull.getObject()).startAnimation(mArrowAnim);
                lblPull.setText(getResources().getString(R.string.pullup_to_load));
            }
        }

        @Override
        public void onRefresh(View layer) {
            CldLog.i(TAG, "onRefresh");
            if (getActivity() == null)
                return;
            if(null!=imgPull&&null!=lblPull && null != mListWidget){
                // The footer is told the refresh is complete at once; the loading text and spinner
                // shown next stay visible until the handler swaps the footer state.
                lblPull.setText(getResources().getString(R.string.load_end));
                imgPull.setImageDrawable(null);
                mListWidget.onFooterRefreshComplete();
                lblPull.setText(getResources().getString(R.string.loading));
                imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
                ((ImageView) imgPull.getObject()).startAnimation(mLoadingAnim);
            }
            CldModeUtils.setWidgetVisible(!isNoMoreResult, lblPull, imgPull);
            CldModeUtils.setWidgetVisible(isNoMoreResult, lblPull_NoMore);
            // Quick repeated pulls are dropped before the page number changes.
            if (CldShareUtil.isFastDoubleClick()) {
                return;
            }
            if (isNoMoreResult) {
                return;
            }

            // With MAX_INDEX 5 the index goes 1→2, 2→3 … 4→5; at 5 no request is sent.
            if (mSearchIndex < MAX_INDEX  ) {
                mSearchIndex++;
                CldLog.p("getMoreData---" + mSearchIndex );
                getMorePoiResult( mSearchIndex);
            }
        }

        @Override
        public void onFlingStop(View layer) {
        }

        @Override
        public void onTouchScroll(View layer, int dx) {
        }
    }
    
    // 收到搜索结果后刷新列表
    private Handler         mHandler            = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper, so list and footer widgets are updated on the UI thread
        // whatever thread the search callback used.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ID_HANDLER_UPDATELIST) {
                CldProgress.cancelProgress();
                // The progress dialog is cancelled even when the request failed (no result, or null
                // pois). The list is then left untouched, the user is told, and the next pull asks
                // for the page again.
                if (mCurResult == null || mCurResult.pois == null) {
                    // Undoing the page step means the next pull asks for the same page again; for
                    // example, failing on page 3 returns mSearchIndex to 2.
                    mSearchIndex--;
                    ToastDialog.showToast(getContext(), R.string.common_network_abnormal);
                    return;
                }
                // Appends to the shared list, so the new rows follow the handed-over ones.
                cldSearchResult.addAll(mCurResult.pois);
                int allresult = 0;

                int sumnum = mCurResult.pois.size();
                allresult = cldSearchResult.size();
                CldLog.p("CldModeS3onGetPoiResult---" + sumnum + "---allResult:" + allresult);
                // A page shorter than 20 means the server has no more. Otherwise the cap is 5 × 20
                // − 1 = 99, so a total of 100 or more also ends paging; a total of 80 after a full
                // page keeps it open.
                if (sumnum < COUNT_PAGE) {
                    isNoMoreResult = true;
                } else if (MAX_INDEX * COUNT_PAGE -1 < allresult) {
                    isNoMoreResult = true;
                }else {
                    isNoMoreResult = false;
                }
                CldModeUtils.setWidgetVisible(!isNoMoreResult, lblPull, imgPull);
                CldModeUtils.setWidgetVisible(isNoMoreResult, lblPull_NoMore);

                if (mListWidget != null) {
                    // Pull-up is turned off once the end is reached, so no further gestures reach
                    // onRefresh.
                    mListWidget.setPullUpEnable(!isNoMoreResult);

                    mListWidget.notifyDataChanged();
                }
                // 无结果图层显示切换
                switchListLay();
            }
        }
    };

    private void getMorePoiResult(int mcurrentIndex) {
        // Without a center point no search is sent, so no handler message follows and the page
        // number stays advanced.
        if (mLocPoiSpec == null) {
            return;
        }
        CldPoiNearSearchOption op = new CldPoiNearSearchOption();
        op.location.longitude = mLocPoiSpec.getX();
        op.location.latitude = mLocPoiSpec.getY();
        op.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        // Searches within RADIUS_SEACH around the first entry with an empty keyword, asking for
        // page mcurrentIndex of 20 entries each.
        op.radius = RADIUS_SEACH;
        op.pageNum = mcurrentIndex;
        op.pageCapacity = COUNT_PAGE;
        op.keyword = "";
        op.searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
        // The listener is set on the shared search instance before each request, replacing any
        // earlier one, so only this mode's latest request is handled here.
        CldPoiNearSearch.getInstance().setPoiSearchListner(new CldOnPoiSearchResultListener() {

            @Override
            public void onGetPoiSearchResult(int sum, CldSearchResult searchResult) {
                // sum is the error code: a failed request is stored as no result.
                mCurResult = sum == 0 ? searchResult : null;
                // Posting hands the result to the main thread; mCurResult is written first so the
                // handler sees it.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_ID_HANDLER_UPDATELIST);
                }
            }
        });
        CldPoiNearSearch.getInstance().searchNearby(op);
    }

}
