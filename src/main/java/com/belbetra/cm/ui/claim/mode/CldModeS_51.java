/*
 * Shows the account's claim records one page of ten at a time, with pull-down on the list header
 * loading the previous page and pull-up on the footer loading the next. onInit sets up widgets
 * before data. initData seeds recordDatas from CldUiClaimUtil's cache and posts a refresh to
 * UIHandler, which calls refreshRecordsList on the handler's thread. Each pull gesture calls
 * requestClaimRecords, whose callback replaces recordDatas, updates currentPage and totalPage, and
 * posts a success or failure message back to UIHandler. The adapter, the pull listeners and the
 * header/footer reset methods all read this shared recordDatas, currentPage and totalPage state.
 */
package com.belbetra.cm.ui.claim.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.ui.feedback.util.CldAuditCacheUtil;
import com.belbetra.cm.ui.feedback.util.CldAuditUtil;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.feedback.bean.CldMarkClaimBean;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeS_51 extends BaseHFModeFragment {

    /**
     * Message ids handled by UIHandler: the success ids and MSG_ID_REFRESH_LIST rebuild the whole
     * list, while the fail and nomore ids only reset the header and footer.
     */
    private static final int MSG_ID_PULL_UP_SUCCESS = 100;
    private static final int MSG_ID_PULL_UP_FAIL = 101;
    private static final int MSG_ID_PULL_UP_NOMORE = 102;
    private static final int MSG_ID_PULL_DOWN_SUCCESS = 103;
    private static final int MSG_ID_PULL_DOWN_FAIL = 104;
    private static final int MSG_ID_PULL_DOWN_NOMORE = 105;
    private static final int MSG_ID_REFRESH_LIST = 99;
    
    /**
     * Ids passed to bindControl and bindLayer, then matched in HMIOnCtrlClickListener.onClick and
     * used with getButton/getLayer.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_ADD = 2;
    private final int WIDGET_ID_LAYER_HISTORY = 3;
    
    /**
     * Flips the pull arrow half a turn when a pull starts; setFillAfter keeps it flipped until
     * clearAnimation is called.
     */
    private RotateAnimation mArrowAnim;
    /**
     * Spins the pull image without end while a page request is running; it stops only when
     * resetHeaderView, resetFooterView or a pull listener's onFinish clears it.
     */
    private RotateAnimation mLoadingAnim;
    
    private HMIOnCtrlClickListener mClickListener;
    private HFExpandableListWidget recordsListWidget = null;
    /**
     * Holds only the records of the currently shown page; requestClaimRecords clears it before
     * adding a new page, and the adapter and group click listener index into it by list position.
     */
    private List<CldMarkClaimBean> recordDatas = new ArrayList<CldMarkClaimBean>();
    
    private UIHandler mHandler;
    
    private HFLayerWidget layerHeader;
    private HFLayerWidget layerFooter;
    
    private HFLabelWidget lblPullUp;
    private HFImageWidget imgPullUp;
    private HFLabelWidget lblPullUpNomore;
    private HFLabelWidget lblPullDown;
    private HFImageWidget imgPullDown;
    private HFLabelWidget lblPullDownNomore;
    
    /**
     * Read from the "from" intent extra: 2 changes the title, button and empty-list texts and
     * makes the add button open CldModeS_5, 1 makes it open the feedback add-new flow.
     */
    private int from = 0;
    /**
     * currentPage is zero-based; totalPage is the page total from the last successful request.
     * With currentPage 0 and totalPage 3, the footer offers page 2 (1-based) and the header shows
     * the first-page notice.
     */
    private int currentPage = 0; //当前页数 0开始计数
    private int totalPage = 0; // 总页数
    /**
     * Empty or null means back navigation simply returns to the previous mode; any other value
     * sends back navigation to mode "M".
     */
    private String returnMode = ""; 
   
    /**
     * Set on back key down so that the key up only navigates when this screen also saw the
     * matching down event.
     */
    private boolean isClickBackDown = false;
    
    @Override
    protected boolean onInit() {
        super.onInit();
        initControls();
        initLayers();
        initData();
        return true;
    }

    private void initData() {
        mHandler = new UIHandler(this);
        Intent preIntent = getIntent();
        from = preIntent.getIntExtra("from", 0);
        // The "count" extra seeds totalPage until the first successful request overwrites it with
        // the server total.
        totalPage = preIntent.getIntExtra("count", 0);
        returnMode = preIntent.getStringExtra("mode_return");
        
        initWidgets();
        
        // Cached records are shown first without a request; onDestroy frees this cache through
        // freeCacheClaimDatas.
        List<CldMarkClaimBean> initClaimDatas = CldUiClaimUtil.getInitClaimDatas();
        if(initClaimDatas != null){
            recordDatas.addAll(initClaimDatas);
        }
        // The list is rebuilt through the handler's message queue, the same path a successful page
        // request takes.
        mHandler.sendEmptyMessage(MSG_ID_REFRESH_LIST);
    	
    }
    @Override
    protected boolean initControls() {
        mClickListener = new HMIOnCtrlClickListener();
        setListener(mClickListener);
        // The registered message listener's OnHandleMessage is empty, so mode messages delivered
        // to it are ignored here.
        HMIOnMessageListener mMessageListener = new HMIOnMessageListener();
        setOnMessageListener(mMessageListener);
    	
    	bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
    	bindControl(WIDGET_ID_BTN_ADD, "btnNewly", mClickListener);
    	
    	//初始化没有记录提示图层
    	HFLayerWidget norecordLayer = getLayer("layNorecord");
        // Stays hidden until refreshRecordsList finds the record list empty.
        norecordLayer.setVisible(false);
        
        final LinearInterpolator interpolator = new LinearInterpolator();
        // Rotates from 0 to -180 degrees about the image centre (0.5 of its own width and height)
        // over 650 ms at constant speed.
        mArrowAnim = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(interpolator);
        mArrowAnim.setDuration(650);
        mArrowAnim.setFillAfter(true);

        // Rotates from 0 to 359 degrees about the centre every 650 ms and repeats with
        // RotateAnimation.INFINITE.
        mLoadingAnim = new RotateAnimation(0, 359,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnim.setInterpolator(interpolator);
        mLoadingAnim.setDuration(650);
        mLoadingAnim.setRepeatCount(RotateAnimation.INFINITE);
        // 根据动画执行后的状态保留
        mLoadingAnim.setFillAfter(true);
        
        recordsListWidget = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "ListHistory");
        if(recordsListWidget != null){
            // The list's own header and footer layers; initHeaderView and initFooterView look up
            // their child labels and images later.
            layerHeader = (HFLayerWidget) recordsListWidget.getHeaderView();
            layerFooter = (HFLayerWidget) recordsListWidget.getFootorView();
            
            if (null != layerFooter) {
                // The footer stays hidden until refreshRecordsList sees more than one page.
                layerFooter.setVisible(false);
            }
            
        	// These inner-class callbacks all read recordDatas and currentPage, so they see each
        	// page as soon as a request replaces it.
        	recordsListWidget.setAdapter(new HMIListAdapter());
        	recordsListWidget.setOnGroupClickListener(new HMIListGroupClickListener());
        	recordsListWidget.setOnHeaderPullDownListener(new HMIListPullDownListener());
        	recordsListWidget.setOnFootorPullUpListener(new HMIListPullUpListener());
        }
        
    	return true;
    }

    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAYER_HISTORY, "layHistory", true);
    	return true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        /* 记录有变化且已登录时重新请求第一页 */
        if(CldAuditCacheUtil.mIsOrderChanged && CldKAccountAPI.getInstance().isLogined()){
            CldAuditCacheUtil.mIsOrderChanged = false;
            requestClaimRecords(false, 2, 0);
        }
    }

    private void initWidgets() {
        // For from == 2 the add button text changes and its icon bound moves left by 15 scaled
        // pixels to fit the longer text.
        if(from == 2){
            getButton(WIDGET_ID_BTN_ADD).setText("添加新门店");
            HFWidgetBound bound = getImageList("imgNewly").getBound();
            if(bound != null){
                bound.setLeft(bound.getLeft() - CldModeUtils.getScaleX(15));
                getImageList("imgNewly").setBound(bound);
            }
            HFLabelWidget title = getLabel("lblTitle");
            title.setText("商家认领管理");
        }
        // The history layer starts hidden and refreshRecordsList shows it again when records
        // exist; its height is read here to shift layList and the list.
        getLayer(WIDGET_ID_LAYER_HISTORY).setVisibility(View.GONE);
        HFWidgetBound bound = getLayer(WIDGET_ID_LAYER_HISTORY).getBound();
        int animHeight = bound.getHeight();
        HFLayerWidget searchLista = getLayer("layList");
        if(recordsListWidget != null && searchLista != null && bound != null){
            // Each of layList and the list is moved by the history layer's height twice, once by
            // -animHeight with flags (true, false) and once by +animHeight with flags (false,
            // true).
            CldModeUtils.moveWidgetY(-animHeight, true, false, searchLista);
            CldModeUtils.moveWidgetY(animHeight, false, true, searchLista);
            CldModeUtils.moveWidgetY(-animHeight, true, false, recordsListWidget);
            CldModeUtils.moveWidgetY(animHeight, false, true, recordsListWidget);
        }
    }
    
    private void refreshRecordsList(){
        if(recordsListWidget == null) {
            return;
        }
        // Empty page: the no-record prompt replaces the list, and the footer and history layer are
        // hidden so no paging controls show.
        if(recordDatas.size() == 0){
            HFLayerWidget norecordLayer = getLayer("layNorecord");
            norecordLayer.setVisible(true);
            if(from == 2){
                HFLabelWidget uploadLabel = getLabel("lblUploading");
                uploadLabel.setText("您还没有门店");
                getLabel("lblAdd").setText("点击上方按钮添加新的门店");
            }
            recordsListWidget.setVisible(false);
            layerFooter.setVisible(false);
            getLayer(WIDGET_ID_LAYER_HISTORY).setVisibility(View.GONE);
        } else {
            getLayer("layNorecord").setVisible(false);
            getLayer(WIDGET_ID_LAYER_HISTORY).setVisibility(View.VISIBLE);
            recordsListWidget.setVisible(true);
            // The footer shows only when more than one page exists; totalPage 0 leaves the footer
            // visibility as it was.
            if(totalPage == 1){
                layerFooter.setVisible(false);
            } else if (totalPage > 1) {
                layerFooter.setVisible(true);
            }
            // Child widgets are looked up before the reset calls, which compute labels from the
            // new currentPage and totalPage; notifyDataChanged then redraws rows through
            // HMIListAdapter.
            initHeaderView(layerHeader);
            initFooterView(layerFooter);
            
            resetHeaderView();
            resetFooterView();
            recordsListWidget.notifyDataChanged();
        }
    }
    
    /**
     * Asks CldUiClaimUtil for page pageNum with page size 10. pullFlag 1 (pull-down) and 2
     * (pull-up and onResume) choose which message is posted; any other value posts none. On
     * failure currentPage, totalPage and recordDatas keep their previous values.
     */
    private void requestClaimRecords(boolean isShowWaitDialog, final int pullFlag, final int pageNum) { // pullFlag 1=下拉 2=上拉
        
        CldUiClaimUtil.getClaimInfoDatas(isShowWaitDialog, from, pageNum, 10, new CldUiClaimUtil.ICldClaimInfosListener() {

            @Override
            public void onGetClaimDatas(CldErrCode errorCode, List<CldMarkClaimBean> datas, int total) {
                // errCode 0 is the only value treated as success; total is stored as the page
                // count used by the footer test currentPage + 1 < totalPage.
                if(errorCode.errCode == 0){
                    totalPage = total;
                    currentPage = pageNum;
                    // Replacing rather than appending keeps one page in the list; the adapter
                    // offsets row numbers by currentPage * 10 to number rows across pages.
                    recordDatas.clear();
                    if(datas != null)
                        recordDatas.addAll(datas);
                    if(pullFlag == 1){
                        mHandler.sendEmptyMessage(MSG_ID_PULL_DOWN_SUCCESS);
                    } else if(pullFlag == 2){
                        mHandler.sendEmptyMessage(MSG_ID_PULL_UP_SUCCESS);
                    }
                } else {
                    // The failure message is posted before the error prompt so the loading
                    // animation stops whatever the error code.
                    if(pullFlag == 1){
                        mHandler.sendEmptyMessage(MSG_ID_PULL_DOWN_FAIL);
                    } else if(pullFlag == 2){
                        mHandler.sendEmptyMessage(MSG_ID_PULL_UP_FAIL);
                    }
                    if(errorCode.errCode == 504){ // 已被替换
                        CldUiClaimUtil.showBeReplacedPrompt();
                    } else {
                        CldAuditUtil.dealErrorMessage(getContext(), errorCode);
                    }
                }
                
            }
        });
    }
    
    private void initFooterView( View footer){
        // The lookup runs only while one of the three footer widgets is still null; once all are
        // found they are reused on every later call.
        if (null == lblPullUp || null == imgPullUp ||  null == lblPullUpNomore) {
            HFLayerWidget itemLayout = (HFLayerWidget)footer;
            lblPullUp = (HFLabelWidget)itemLayout.findWidgetByName("lblPull1");
            lblPullUpNomore = (HFLabelWidget)itemLayout.findWidgetByName("lblPull3");
            imgPullUp = (HFImageWidget)itemLayout.findWidgetByName("imgPull1");
        }
    }
    
    private void initHeaderView( View header){
        // Same lazy lookup as initFooterView, using the header's lblPull, lblPull2 and imgPull
        // widgets.
        if (null == lblPullDown || null == imgPullDown ||  null == lblPullDownNomore) {
            HFLayerWidget itemLayout = (HFLayerWidget)header;
            lblPullDown = (HFLabelWidget)itemLayout.findWidgetByName("lblPull");
            lblPullDownNomore = (HFLabelWidget)itemLayout.findWidgetByName("lblPull2");
            imgPullDown = (HFImageWidget)itemLayout.findWidgetByName("imgPull");
        }
    }
    
    
    /**
     * Ends the header's refresh state, stops any arrow or spinner animation, then picks the header
     * text from currentPage.
     */
    private void resetHeaderView() {
        if(recordsListWidget != null){
            recordsListWidget.onHeaderRefreshComplete();
        }
        if(null != lblPullDown && null != imgPullDown && null != lblPullDownNomore) {
            ImageView imageView = (ImageView)imgPullDown.getObject();
            imageView.clearAnimation();
            
            // On page 0 there is no previous page, so only the first-page notice is shown.
            if(currentPage == 0){
                lblPullDownNomore.setText("当前是第一页,没有上一页~");
                CldModeUtils.setWidgetVisible(false, lblPullDown, imgPullDown);
                CldModeUtils.setWidgetVisible(true, lblPullDownNomore);
            } else {
                Drawable drawable1 = HFModesManager.getDrawable(44250);
                imgPullDown.setImageDrawable(drawable1);
                if (isAdded()) {
                    // The label shows currentPage, which is the 1-based number of the previous
                    // page: with currentPage 2 (third page) it shows 2. isAdded guards
                    // getResources, which needs an attached fragment.
                    lblPullDown.setText(getResources().getString(R.string.pull_down_to_refresh, currentPage));
                }
                CldModeUtils.setWidgetVisible(true, lblPullDown, imgPullDown);
                CldModeUtils.setWidgetVisible(false, lblPullDownNomore);
            }
        }
        
    }
    
    private void resetFooterView() {
        // Ends the footer's refresh state before its labels are recomputed.
        if(recordsListWidget != null)
            recordsListWidget.onFooterRefreshComplete();
        if ( null != lblPullUp && null != imgPullUp && null != lblPullUpNomore) {
            ImageView imageView = (ImageView)imgPullUp.getObject();
            imageView.clearAnimation();
            // A next page exists while currentPage + 1 < totalPage. With currentPage 1 and
            // totalPage 3, 2 < 3 holds and the label shows page 3 (currentPage + 2, the next
            // page's 1-based number); with currentPage 2, 3 < 3 fails and the no-more notice
            // shows.
            if (currentPage + 1 < totalPage){
                if (isAdded()) {
                    lblPullUp.setText(getResources().getString(R.string.pull_up_to_refresh, currentPage + 2));
                }
                Drawable drawable1 = HFModesManager.getDrawable(44260);
                imgPullUp.setImageDrawable(drawable1);
                CldModeUtils.setWidgetVisible(true, lblPullUp, imgPullUp);
                CldModeUtils.setWidgetVisible(false, lblPullUpNomore);
            } else {
                lblPullUpNomore.setText("没有更多结果啦~");
                CldModeUtils.setWidgetVisible(false, lblPullUp, imgPullUp);
                CldModeUtils.setWidgetVisible(true, lblPullUpNomore);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the cached records that initData copied from getInitClaimDatas.
        CldUiClaimUtil.freeCacheClaimDatas();
    }
    
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        /* 使用返回键，替代返回按钮的单击处理事件 */
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        } else if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            if (isClickBackDown) {
                // The soft keyboard is hidden before leaving so it does not stay open over the
                // next mode.
                CldInputMethodHelper.hideSoftInput(getActivity());
                // 返回按钮
                if(TextUtils.isEmpty(returnMode)){
                    HFModesManager.returnMode();
                } else {
                    // If mode "M" already exists the app returns to it, otherwise a new one is
                    // created from CldNaviCtx's class for "M", unlike btnLeft, which falls back to
                    // mode "A".
                    if (HFModesManager.existMode("M")) {
                        HFModesManager.returnToMode("M");
                    } else {
                        HFModesManager.createMode(CldNaviCtx.getClass("M"));
                    }
                }
            }
            // Cleared on every key up so a later up without a new down does nothing.
            isClickBackDown = false;
            return true;
        }
        return false;
    }
    
    /**
     * Runs list updates for the host fragment obtained through BaseUIHandler; messages arriving
     * when get() yields no host are dropped.
     */
    static class UIHandler extends BaseUIHandler<CldModeS_51>{

        protected UIHandler(CldModeS_51 host) {
            super(host);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CldModeS_51 host = get();
            if(host == null){
                return;
            }
            switch (msg.what) {
            	case MSG_ID_REFRESH_LIST:
            	case MSG_ID_PULL_UP_SUCCESS:
                case MSG_ID_PULL_DOWN_SUCCESS: {
                    host.refreshRecordsList();
                    break;
                }
                // The fail and nomore cases only stop the pull animations and rebuild header and
                // footer text from the unchanged currentPage and totalPage.
                case MSG_ID_PULL_UP_FAIL: {
                    host.resetHeaderView();
                    host.resetFooterView();
                    break;
                }
                case MSG_ID_PULL_UP_NOMORE: {
                    host.resetHeaderView();
                    host.resetFooterView();
                    break;
                }
                case MSG_ID_PULL_DOWN_FAIL: {
                    host.resetHeaderView();
                    host.resetFooterView();
                    break;
                }
                case MSG_ID_PULL_DOWN_NOMORE: {
                    host.resetHeaderView();
                    host.resetFooterView();
                    break;
                }
            }
        }
        
    }
    
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
                // Back button: same rule as the back key, except that when mode "M" does not exist
                // it clears CldMoreUtil.mIsShowMoreFragment and returns to mode "A".
                case WIDGET_ID_BTN_LEFT: {
                    // 返回按钮
                    if(TextUtils.isEmpty(returnMode)){
                        HFModesManager.returnMode();
                    } else {
                        if (HFModesManager.existMode("M")) {
                            HFModesManager.returnToMode("M");
                        } else {
                            CldMoreUtil.mIsShowMoreFragment = false;
                            HFModesManager.returnToMode("A");
                        }
                    }
                    break;
                }
                case WIDGET_ID_BTN_ADD: { //添加新门店 or 添加新数据
                    // For from values other than 1 and 2 the add button does nothing.
                    if(from == 2) {
                        //跳转到添加商家
                        HFModesManager.createMode(CldModeS_5.class);
                    } else if(from == 1){
                        CldFeedbackUtils.createFeedback_AddNew(null, "S51");
                    }
                    break;
                }
            }
            
        }
        
    }
    
    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context arg0, Message arg1) {
            
        }
        
    }
    
    /**
     * Supplies one group row per record in recordDatas and no child rows, so the list never
     * expands.
     */
    private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public View getGroupData(int position, View convertView) {
            HFLayerWidget layWidget = (HFLayerWidget) convertView;
            HFLabelWidget lblResultWidget = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblResult");
            HFLabelWidget lblName1Widget = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblName1");
            HFLabelWidget lblArea2Widget = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblArea2");
            HFLabelWidget lblName2Widget = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblName2");
            HFLabelWidget lblDateWidget = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblDate");
            
            if(lblResultWidget != null && lblName1Widget != null && lblArea2Widget != null && lblName2Widget != null &&lblDateWidget != null) {
                // Picks the corner style from the row's position: a single row gets 0, the first
                // row 1, the last row 2, others 3. With three rows, positions 0, 1 and 2 get 1, 3
                // and 2.
                if (recordDatas.size() == 1) {
                    CldModeUtils.setCornerListItem(0, convertView, false);
                } else {
                    if (position == 0) {
                        CldModeUtils.setCornerListItem(1, convertView, false);
                    } else if (position == (recordDatas.size() - 1)) {
                        CldModeUtils.setCornerListItem(2, convertView, false);
                    } else {
                        CldModeUtils.setCornerListItem(3, convertView, false);
                    }
                }
                TextView lblResult = (TextView) lblResultWidget.getObject();
                // Grey is set before the status switch, which overrides it only for status 2
                // (green) and 3 (red).
                lblResult.setTextColor(Color.rgb(117, 117, 117));
                CldMarkClaimBean bean = recordDatas.get(position);
                if(bean != null) {
                    // add_time is parsed as a number of seconds and scaled by 1000 to milliseconds
                    // before formatting.
                    lblDateWidget.setText(CldTmcSubUtil.formatSubTime((long)CldNumber.parseLong(bean.add_time) * 1000L));
                    String status = "";
                    // A status outside -1 to 4 leaves the result label empty.
                    switch (bean.status) {
                        case -1: {// 待提交
                            status = "待提交";
                            break;
                        }
                        case 0: {//待审核
                            status = "待审核";
                            break;
                        }
                        case 1: {//审核中
                            status = "审核中";
                            break;
                        }
                        case 2: {//通过
                            lblResult.setTextColor(Color.rgb(0, 190, 58));
                            status = "已通过";
                            break;
                        }
                        case 3: {//不通过
                            lblResult.setTextColor(Color.rgb(228, 57, 57));
                            status = "未通过";
                            break;
                        }
                        case 4: {//撤销
                            status = "已撤销";
                            break;
                        }
                    }
                    lblResultWidget.setText(status);
                    // All three text labels are cleared first, so only the layout chosen below
                    // shows text.
                    lblName1Widget.setText("");
                    lblArea2Widget.setText("");
                    lblName2Widget.setText("");
                    // With both name and address, the numbered name goes on the first line and the
                    // address below it in up to two lines. The number is currentPage * 10 +
                    // position + 1: page index 2, position 4 gives "25." before the name.
                    if(!TextUtils.isEmpty(bean.name) && !TextUtils.isEmpty(bean.address)){
                        String lblString = currentPage*10+(position+1)+"."+bean.name;
                        // Text over 14 characters, number included, is cut to its first 14
                        // characters and followed by "...".
                        if(!TextUtils.isEmpty(lblString) && lblString.length() > 14){
                            lblString = lblString.substring(0, 14);
                            lblString += "...";
                        }
                        lblName1Widget.setText(lblString);
                        TextView lblArea2 = (TextView) lblArea2Widget.getObject();
                        lblArea2.setMaxLines(2);
                        lblArea2.setEllipsize(TextUtils.TruncateAt.END);
                        lblArea2Widget.setText(bean.address);
                    } else if(TextUtils.isEmpty(bean.address)) {
                        lblName2Widget.setText(bean.name);
                    } else {
                        lblName2Widget.setText(bean.address);
                    }
                }
            }
            return convertView;
        }

        @Override
        public int getGroupCount() {
            if(recordDatas == null) {
                return 0;
            } else {
                return recordDatas.size();
            }
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }
    }
    
    private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int position) {
            // position indexes the current page only; the record's id and the source tag "S51" go
            // to the audit screen.
            CldMarkClaimBean bean = recordDatas.get(position);
            
            if(bean != null) {
                CldAuditUtil.jumpToAudit(getContext(), bean.id, "S51");
            }
            
        }
    }
    
    private class HMIListPullDownListener implements HFExpandableListWidget.OnPullGestureListener {

        @Override
        public void onBegin(View headView) {
            initHeaderView(headView);
            // The arrow flips and the text asks the user to release only when a previous page
            // exists (currentPage > 0); on page 0 the first-page notice stays.
            if(null != lblPullDown && null != imgPullDown && currentPage > 0){
                lblPullDown.setText(getResources().getString(R.string.release_to_refresh_info,  currentPage));
                ImageView imageView = (ImageView)imgPullDown.getObject();
                imageView.startAnimation(mArrowAnim);
            }
        }

        @Override
        public void onFinish(View headView) {
            initHeaderView(headView);
            // Restores the pull-down text and arrow image and stops the flip when the gesture ends
            // without a refresh.
            if(null != lblPullDown && null != imgPullDown && currentPage > 0){
                lblPullDown.setText(getResources().getString(R.string.pull_down_to_refresh, currentPage));
                imgPullDown.setImageDrawable(HFModesManager.getDrawable(44250));
                ImageView imageView = (ImageView)imgPullDown.getObject();
                imageView.clearAnimation();
            }
            
        }

        @Override
        public void onRefresh(View headView) {
            initHeaderView(headView);
            // Loading text and the spinning image always replace the first-page notice, even on
            // page 0.
            if(null != lblPullDown && null != imgPullDown){
                CldModeUtils.setWidgetVisible(true, lblPullDown, imgPullDown);
                CldModeUtils.setWidgetVisible(false, lblPullDownNomore);
                lblPullDown.setText(getResources().getString(R.string.loading));
                imgPullDown.setImageDrawable(HFModesManager.getDrawable(41760));
                ImageView imageView = (ImageView)imgPullDown.getObject();
                imageView.startAnimation(mLoadingAnim);
                // On page 0 a pull-down reloads page 0; otherwise it loads page currentPage - 1.
                // The final branch posts MSG_ID_PULL_DOWN_NOMORE, which just resets header and
                // footer.
                if(currentPage == 0) {
                    requestClaimRecords(false, 1, 0);
                } else if(currentPage > 0){
                    requestClaimRecords(false, 1, currentPage-1);
                } else{
                    mHandler.sendEmptyMessage(MSG_ID_PULL_DOWN_NOMORE);
                }
                
            }
        }

        @Override
        public void onFlingStop(View headView) {
            
        }

        @Override
        public void onTouchScroll(View headView, int fristVisibleItem) {
            
        }
        
    }
    
    private class HMIListPullUpListener implements HFExpandableListWidget.OnPullGestureListener {

        @Override
        public void onBegin(View headView) {
            // The pull-up listener receives the footer view through this parameter, and the footer
            // widgets are looked up from it.
            initFooterView(headView);
            // Flips the arrow and shows the release text for the next page (currentPage + 2,
            // 1-based) only while a next page exists.
            if(null != lblPullUp && null != imgPullUp && currentPage+1 < totalPage){
                lblPullUp.setText(getResources().getString(R.string.release_to_refresh_info, currentPage + 2));
                ImageView imageView = (ImageView)imgPullUp.getObject();
                imageView.startAnimation(mArrowAnim);
            }
        }

        @Override
        public void onFinish(View headView) {
            initFooterView(headView);
            if(null != lblPullUp && null != imgPullUp && currentPage+1 < totalPage){
                lblPullUp.setText(getResources().getString(R.string.pull_up_to_refresh, currentPage + 2));
                imgPullUp.setImageDrawable(HFModesManager.getDrawable(44260));
                ImageView imageView = (ImageView)imgPullUp.getObject();
                imageView.clearAnimation();
            }
        }

        @Override
        public void onRefresh(View headView) {
            initFooterView(headView);
            if(null != lblPullUp && null != imgPullUp){
                // Requests page currentPage + 1 only while a next page exists; otherwise
                // MSG_ID_PULL_UP_NOMORE resets header and footer, which ends the footer's refresh
                // state.
                if(currentPage + 1 < totalPage){
                    lblPullUp.setText(getResources().getString(R.string.loading));
                    imgPullUp.setImageDrawable(HFModesManager.getDrawable(41760));
                    ImageView imageView = (ImageView)imgPullUp.getObject();
                    imageView.startAnimation(mLoadingAnim);
                    requestClaimRecords(false, 2, currentPage+1);
                } else{
                    mHandler.sendEmptyMessage(MSG_ID_PULL_UP_NOMORE);
                }
                
            }
        }

        @Override
        public void onFlingStop(View headView) {
            
        }

        @Override
        public void onTouchScroll(View headView, int fristVisibleItem) {
            
        }
        
    }

    @Override
    protected String getModeName() {
        // Name of the layout that defines the widgets looked up by name in this mode.
        return "S51.lay";
    }


}
