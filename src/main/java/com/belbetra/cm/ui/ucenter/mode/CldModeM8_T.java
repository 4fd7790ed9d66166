/*
 * Shows a message centre with two tabs over one expandable list: system messages (CldKMessageEnity
 * rows from getMessageHistory) and, for logged-in users, travel and team messages (CldKMessage
 * rows from getHistoryTravelMsg). The flag mTabSwitch picks the tab, and the adapter, the click,
 * long-click and pull-gesture listeners and onResume all branch on it. onInit reads the intent,
 * starts a load through CldKMessageUtil, then binds widgets and the empty-state layer. Numeric
 * messages handled by HMIOnMessageListener copy fresh data into the adapter, show the list or the
 * "无消息" hint, reset the pull header or footer and dismiss the progress dialog. Travel messages
 * opened here are set to status 3 and kept in mAlreadySeeLst, which updateMsgStatus sends to the
 * server on open and again on leaving the travel tab.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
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

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sharemap.util.CldShareMapUtil;
import com.belbetra.cm.ui.travel.mode.CldModeG19;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldShareContentMgr;
import com.belbetra.cm.util.team.CldTeamMessageUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.message.CldKMessageAPI;
import com.belbetra.ols.module.message.CldKMessageHitroyDB;
import com.belbetra.ols.module.message.bean.CldKMessage;
import com.belbetra.ols.module.mimessage.CldKMiMessageAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 消息中心
 * 
 */
public class CldModeM8_T extends BaseHFModeFragment {

    /**
     * Widget ids passed to bindControl and bindLayer and matched by HMIOnCtrlClickListener; each
     * id maps to a layout name, e.g. the travel tab id is bound to "btnAccount" and the system tab
     * id to "btnPhone".
     */
    private final int      WIDGET_ID_BTN_LEFT        = 1;
    private final int      WIDGET_ID_BTN_MY_NEWS     = 2;
    private final int      WIDGET_ID_BTN_TRAVEL_NEWS = 3;
    private final int      WIDGET_ID_LBL_TITLE       = 4;
    private final int      WIDGET_ID_LBL_NO_NEWS     = 5;
    private final int      WIDGET_ID_IMG_NO_NEWS     = 6;
    private final int      WIDGET_ID_LAY_NO_NEWS     = 7;
    
    /**
     * Tab buttons; initControls labels btnTravelNews "我的消息" and btnMyNews "系统消息", and setTabState
     * and switchTabLay keep exactly one of them bold and selected.
     */
    private HFButtonWidget btnMyNews;
    private HFButtonWidget btnTravelNews;
    /**
     * One list widget serves both tabs; which data it shows depends only on mTabSwitch when the
     * adapter is asked for rows.
     */
    private HFExpandableListWidget lstMyNewsWidget                   = null;
    /**
     * Holds both tab lists at once, so switching tabs needs only a flag change and a reload, not a
     * new adapter.
     */
    private HMIMyNewsAdapter lstMyNewsAdapter                 = null;

    /**
     * Footer label and arrow, looked up lazily from the footer layer by initFooterView the first
     * time a pull-up gesture reports it.
     */
    private HFLabelWidget lblPullUp;
    private HFImageWidget imgPullUp;
    /**
     * Both animations are shared by the header and the footer: mArrowAnim flips the arrow when a
     * pull starts, mLoadingAnim spins the loading image while a refresh runs.
     */
    private RotateAnimation mArrowAnim;
    private RotateAnimation mLoadingAnim;
    private HFLayerWidget mLayerHead;
    /**
     * Header and footer layers of lstMyNewsWidget; only the footer visibility is toggled, by tab
     * and by the paging check in getGroupData.
     */
    private HFLayerWidget mLayerFoot;
    
    private HFLabelWidget lblPullDown;
    private HFImageWidget imgPullDown;
    private HFLabelWidget lblTitle                    = null;
    
    /**
     * True while the travel tab is shown. Starts from the "msg_switch" extra, is forced to false
     * in initControls when not logged in, and is changed by switchTabLay.
     */
    private boolean        mTabSwitch                         = false;
    /**
     * Travel messages marked read on this screen and waiting for a server status update; initDatas
     * empties it on every reload.
     */
    private List<CldKMessage> mAlreadySeeLst;
    /**
     * Rows per travel page used by the footer check; e.g. on page 2 the footer stays visible only
     * while at least 20 travel messages are listed.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Travel page counter: reset to 1 by a pull-down on the travel tab, increased by one on each
     * pull-up there.
     */
    private int currentPage = 1;

    /**
     * initIntent must run before initDatas because initDatas picks the travel or system load from
     * mTabSwitch; initLayers binds the empty-state layer that switchListState later shows or
     * hides.
     */
    @Override
    protected boolean onInit() {
        initIntent();
        initDatas();
        initControls();
        initLayers();
        return super.onInit();
    }
    
    /**
     * A missing extra defaults to false, which opens the system tab.
     */
    private void initIntent(){
        mTabSwitch = this.getIntent().getBooleanExtra("msg_switch", false);
    }
    
    /**
     * Empties the pending read list, then starts a load for the current tab. When the intent
     * carries a positive "msgKuid" and no user is logged in, login mode opens first, and the load
     * starts only from its callbacks. Also reached from the system tab button, a tap on the
     * empty-state image and message 2300.
     */
    private void initDatas() {
        if(mAlreadySeeLst == null){
            mAlreadySeeLst = new ArrayList<CldKMessage>();
        }else{
            mAlreadySeeLst.clear();
        }
        // A default of 0 means no account-bound message, so the login step is skipped and the load
        // starts at once.
        long msgKuid = getIntent().getLongExtra("msgKuid", 0);
        if (msgKuid > 0 && !CldKAccountAPI.getInstance().isLogined()) {
            CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
                @Override
                public void onReturnResult() {
                    // Both login callbacks run the same steps: return from the mode opened by
                    // turnLoginMode, show a loading dialog, then start the load for the tab chosen
                    // by mTabSwitch.
                    HFModesManager.returnMode();
                    CldProgress.showProgress(getContext().getResources().getString(R.string.loading), new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                            // Cancelling the loading dialog also calls returnMode, so the user can
                            // leave while the load is still running.
                            HFModesManager.returnMode();
                        }
                    });
                    if(mTabSwitch){
                        CldKMessageUtil.getInstance().initTravelMsgData(false);
                    }else{
                        CldKMessageUtil.getInstance().initData();
                    }
                }

                @Override
                public void onLoginResult(int errCode) {
                    // errCode is not checked, so a failed login still leads to the same
                    // return-and-load path as a successful one.
                    HFModesManager.returnMode();
                    CldProgress.showProgress(getContext().getResources().getString(R.string.loading), new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                            HFModesManager.returnMode();
                        }
                    });
                    if(mTabSwitch){
                        CldKMessageUtil.getInstance().initTravelMsgData(false);
                    }else{
                        CldKMessageUtil.getInstance().initData();
                    }
                }
            });
        } else {
            if(mTabSwitch){
                CldKMessageUtil.getInstance().initTravelMsgData(false);
            }else{
                CldKMessageUtil.getInstance().initData();
            }
        }
    }

    /**
     * Registers the message and click listeners, binds widgets by layout name and hides the
     * empty-state hint. It then chooses between a single title (not logged in) and the two tabs,
     * builds the pull animations and connects the adapter and gesture listeners to the list.
     */
    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(new HMIOnCtrlClickListener());

        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_LBL_TITLE, "lblTitle");
        bindControl(WIDGET_ID_BTN_TRAVEL_NEWS, "btnAccount");
        bindControl(WIDGET_ID_BTN_MY_NEWS, "btnPhone");
        bindControl(WIDGET_ID_LBL_NO_NEWS, "lblNoNews");
        bindControl(WIDGET_ID_IMG_NO_NEWS, "imgNoNews");
        // The hint starts hidden; switchListState shows it once a refresh finds no data.
        getLabel(WIDGET_ID_LBL_NO_NEWS).setVisible(false);
        getImage(WIDGET_ID_IMG_NO_NEWS).setVisible(false);
        
        btnMyNews = getButton(WIDGET_ID_BTN_MY_NEWS);
        btnTravelNews = getButton(WIDGET_ID_BTN_TRAVEL_NEWS);
        lblTitle = getLabel(WIDGET_ID_LBL_TITLE);
        // Travel messages need an account, so a user who is not logged in gets only the system
        // list under a plain title, whatever the intent asked for.
        if (!CldKAccountUtil.getInstance().isLogined()) {
        	mTabSwitch = false;
            CldModeUtils.setWidgetVisible(false, getButton(WIDGET_ID_BTN_MY_NEWS), getButton(WIDGET_ID_BTN_TRAVEL_NEWS));
            CldModeUtils.setWidgetVisible(true, lblTitle);
            lblTitle.setSelected(true);
            lblTitle.setText("系统消息");
        } else {
            CldModeUtils.setWidgetVisible(false, lblTitle);
            CldModeUtils.setWidgetVisible(true, getButton(WIDGET_ID_BTN_MY_NEWS), getButton(WIDGET_ID_BTN_TRAVEL_NEWS));
            setTabState(mTabSwitch);
            btnTravelNews.setText("我的消息");
            btnMyNews.setText("系统消息");
        }

        LinearInterpolator mInterpolator = new LinearInterpolator();

        // Turns the arrow from 0 to -180 degrees about its centre in 650 ms; setFillAfter keeps it
        // flipped until clearAnimation is called in onRefresh or onFinish.
        mArrowAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(mInterpolator);
        mArrowAnim.setDuration(650);
        mArrowAnim.setFillAfter(true);

        // One turn of 0 to 359 degrees in 650 ms about the centre; no repeat count is set here, so
        // each startAnimation runs a single turn.
        mLoadingAnim = new RotateAnimation(0, +359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnim.setInterpolator(mInterpolator);
        mLoadingAnim.setDuration(650);

        // Filled with the cached system history so the first frame has rows; the travel list stays
        // empty until refreshTravelMsgData runs.
        lstMyNewsAdapter = new HMIMyNewsAdapter();
        lstMyNewsAdapter.setData(CldKMessageUtil.getInstance().getMessageHistory());
        // The list is looked up by name and may be absent, so every later use checks
        // lstMyNewsWidget for null.
        lstMyNewsWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstMyNews");
        if (lstMyNewsWidget != null) {
            lstMyNewsWidget.setAdapter(lstMyNewsAdapter);
            // 设置子项点击事件
            lstMyNewsWidget.setOnGroupClickListener(new HMIOnListGroupClickListener());
            lstMyNewsWidget.setOnItemLongClick(new HMIOnItemLongClickListener());

            lstMyNewsWidget.setOnHeaderPullDownListener(new ListNewsPullDownListener());
            lstMyNewsWidget.setOnFootorPullUpListener(new ListNewsPullUpListener());
            
    		// Header and footer come from the list widget itself; the footer starts hidden because
    		// paging applies only to the travel tab.
    		mLayerHead = (HFLayerWidget) lstMyNewsWidget.getHeaderView();
    		mLayerFoot = (HFLayerWidget) lstMyNewsWidget.getFootorView();
    		if(mLayerFoot != null){
    			mLayerFoot.setVisible(false);
    		}

        }
        return true;
    }

    /**
     * Binds the empty-state layer under WIDGET_ID_LAY_NO_NEWS so getLayer can reach it in
     * switchListState.
     */
    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_NO_NEWS, "layNoNews", false);
        return true;
    }

    // 初始化FOOT类型View，主要为了更新箭头样式
    private void initFooterView(View view) {
        // Looks the widgets up only while one of them is still null; after that the cached ones
        // are reused whatever view the gesture passes in.
        if (lblPullUp == null || imgPullUp == null) {
            HFLayerWidget layer = (HFLayerWidget) view;
            lblPullUp = (HFLabelWidget) layer.findWidgetByName("lblPull1");
            imgPullUp = (HFImageWidget) layer.findWidgetByName("imgPull1");
        }
    }

    // 初始化HEADER类型View，获取下拉提示文字和箭头图标
    private void initHeaderView(View view) {
        // Same lazy lookup as initFooterView, using the header's "lblPull" and "imgPull" names.
        if (lblPullDown == null || imgPullDown == null) {
            HFLayerWidget layer = (HFLayerWidget) view;
            lblPullDown = (HFLabelWidget) layer.findWidgetByName("lblPull");
            imgPullDown = (HFImageWidget) layer.findWidgetByName("imgPull");
        }
    }

    /**
     * Tells the list the header refresh is done and puts back the "下拉刷新" text and arrow drawable;
     * called for messages 2110, 2111 and 2114.
     */
    private void uninitHeaderView() {
        if (lstMyNewsWidget != null) {
            lstMyNewsWidget.onHeaderRefreshComplete();
        }

        if (lblPullDown != null || imgPullDown != null) {
            lblPullDown.setText("下拉刷新");
            Drawable arrowDrawable = HFModesManager.getDrawable(44250);
            if (arrowDrawable != null) {
                imgPullDown.setImageDrawable(arrowDrawable);
            }
        }
    }

    /**
     * Ends the footer refresh, stops the loading spin and restores the "上拉加载更多" text and arrow;
     * called for messages 2112, 2113 and 2115.
     */
    private void uninitFooterView() {
        if (lstMyNewsWidget != null) {
            lstMyNewsWidget.onFooterRefreshComplete();
        }
        if (lblPullUp != null || imgPullUp != null) {
            lblPullUp.setText("上拉加载更多");
            ((ImageView) imgPullUp.getObject()).clearAnimation();
            Drawable drawable = HFModesManager.getDrawable(44260);
            if (drawable != null) {
                imgPullUp.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Fills one travel-tab row. The raw content goes to the share-map parser when isMap matches
     * and to the team parser otherwise, and result.type then picks title and body text. A null
     * parse result leaves the row's labels as they were for this call, and a type not listed
     * leaves title and body empty.
     */
    private void setTravelItemContent(HFImageWidget imgMyNews, HFImageWidget imgUpdate,
            HFLabelWidget lblTitleNews, HFLabelWidget lblContent, HFLabelWidget lblTime,
            int groupPosition, List<CldKMessage> travelLst) {
        
        // Any missing child widget or a null list ends the call without touching the row.
        if (imgMyNews == null || imgUpdate == null || lblTitleNews == null || lblContent == null
                || lblTime == null) {
            return;
        }
        
        if(travelLst == null){
            return;
        }
        
        CldModeUtils.setWidgetDrawable(imgMyNews, 51720);
        CldModeUtils.setWidgetDrawable(imgUpdate, 40900);
        // groupPosition comes from the list, whose row count on this tab is travelLst.size().
        CldKMessage entity = travelLst.get(groupPosition);
        CldLog.i("clp", "MessageId--" + entity.messageid + "--Title--" + entity.title + "--内容--" + entity.content);
        // result is final so each switch branch reads one parse result.
        final CldTeamMessageUtil.CldTeamMsgEnity result;
        if (isMap(entity)) {
            result = CldTeamMessageUtil.parseShareMapMessage(entity.content, entity.createuser);
        } else {
            result = CldTeamMessageUtil.parseTeamMessage(entity.content, entity.createuser);
        }
        if (result != null) {
            String title = "";
            String content = "";
            // result.data is cast to CldTeamComd, so the parsers must store that type in data.
            CldTeamMessageUtil.CldTeamComd comd = ((CldTeamMessageUtil.CldTeamComd) result.data);
            CldLog.i("clp", "消息列表--" + comd.toString());
            // 按消息类型设置标题和内容
            switch (result.type) {
                // Case 1001: when there is content, its message text is used with the trailing
                // phrase swapped for "。"; the phrase must match exactly, exclamation mark
                // included, for the swap to happen.
                case 1001:
                    if (!TextUtils.isEmpty(comd.content)) {
                        content = CldShareContentMgr.getMsgContent(comd.content);
                        if (content.contains(",一起快乐出行吧!")) {
                            content = content.replace(",一起快乐出行吧!", "。");
                        }
                    } else {
                        // No content: falls back to the team_invite_609 string formatted with the
                        // team name and the team id as text.
                        content = getString(R.string.team_invite_609, comd.teamName,
                                comd.teamId + "");
                    }
                    title = "车队邀请";
                    break;
                // Cases 1006, 1007 and 1008 build the body from a string resource and the team
                // name alone.
                case 1006:
                    content = getString(R.string.team_dissolve, comd.teamName);
                    title = "车队解散";
                    break;
                case 1007:
                    content = getString(R.string.team_kick_out, comd.teamName);
                    title = "移出提示";
                    break;
                case 1008:
                    content = getString(R.string.team_out_time, comd.teamName);
                    title = "车队解散";
                    break;
                case 1010:
                    if (!TextUtils.isEmpty(comd.content)) {
                        content = CldShareContentMgr.getMsgContent(comd.content);
                        if (content.contains(",一起快乐出行吧！")) {
                            content = content.replace(",一起快乐出行吧！", "。");
                        }
                    } else {
                        content = getString(R.string.team_invite_609, comd.teamName,
                                comd.teamId + "");
                    }
                    title = "归队邀请";
                    break;
                case 1011:
                    String carUser = "";
                    if (!TextUtils.isEmpty(comd.content)) {
                        // The seventh "::"-separated field names the sharing user. If it is missing
                        // or empty, the team invite text is shown instead.
                        String[] cut = comd.content.split("::");
                        carUser = cut.length > 6 ? cut[6] : "";
                    }
                    // Example: "a::b::c::d::e::f::g" splits into 7 fields, so carUser is "g" and
                    // the shared-trip sentence is shown; with only 6 fields carUser stays "" and
                    // the team invite text is used.
                    if (!TextUtils.isEmpty(carUser)) {
                        content = carUser + "向您共享了TA的本次行程，点击查看";
                    } else {
                        content = getString(R.string.team_invite_609, comd.teamName,
                                comd.teamId + "");
                    }
                    title = "共享行程";
                    break;
                // Cases 3001 and 1012 show the parsed content as is; 1013 uses a fixed sentence.
                case 3001:
                    content = comd.content;
                    title = "共享地图";
                    break;
                case 1012:
                    content = comd.content;
                    title = "同路人邀请";
                    break;
                case 1013:
                    content = "您所在的车队:同路车队已过有效期,自动解散";
                    title = "车队解散";
                    break;
            }

            // Time text is built for every parsed row, even one whose type set no title.
            String timeTxt = null;
            SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // downloadtime is in seconds; multiplying by 1000L gives the milliseconds Date expects
            // in long arithmetic, e.g. 86400 becomes 86,400,000.
            long downLoadtime = entity.downloadtime * 1000L;
            Date date = new Date(downLoadtime);
            timeTxt = mSdf.format(date);
            // 修改已读/未读标识
            if (entity.status != 3) {
                // Status 3 is the value onTravelMsgItemClick writes on a tap, so the unread badge
                // shows for any other status.
                imgUpdate.setVisible(true);
            } else {
                imgUpdate.setVisible(false);
            }
            lblTitleNews.setText(title);
            lblContent.setText(content);
            lblTime.setText(timeTxt);
        }
    }
    
    /**
     * On the back key's release, the travel tab first sends pending read statuses, then the mode
     * closes and the event is consumed; other events go to the base class.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // 返回键抬起
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key && event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            // mAlreadySeeLst fills only on the travel tab, so only that tab needs the flush.
            if(mTabSwitch){
                updateMsgStatus();
            }
            HFModesManager.returnMode();
            return true;
        }
        return super.onMessageProc(event);
    }
    
    /**
     * initDatas reads mTabSwitch, so switchTabLay must set it to false first or the travel data
     * would load again.
     */
    private void initSystemMsg(){
        switchTabLay(false);
        initDatas();
    }
    
    /**
     * Passes false here; a pull-down on this tab passes true instead.
     */
    private void initTravelMsg(){
        switchTabLay(true);
        CldKMessageUtil.getInstance().initTravelMsgData(false);
    }
    
    /**
     * Unlike setTabState, this also sets mTabSwitch and hides the list; the list reappears when a
     * load message calls switchListState(true).
     */
    private void switchTabLay(boolean isTravelMsg){
        // Hidden so rows of the old tab are not seen before the new tab's data arrives.
        lstMyNewsWidget.setVisible(false);
        if(isTravelMsg){
            mTabSwitch = true;
            if(mLayerFoot != null){
                mLayerFoot.setVisible(true);
            }
            CldRouteUtil.setBold(btnMyNews, false);
            CldRouteUtil.setBold(btnTravelNews, true);
            btnMyNews.setSelected(false);
            btnTravelNews.setSelected(true);
        }else{
            if(mLayerFoot != null){
                mLayerFoot.setVisible(false);
            }
            mTabSwitch = false;
            CldRouteUtil.setBold(btnTravelNews, false);
            CldRouteUtil.setBold(btnMyNews, true);
            btnTravelNews.setSelected(false);
            btnMyNews.setSelected(true);
        }
    }
    
    /**
     * Handles a tap on a travel row: an unread message is set to status 3, queued and reported
     * straight away, then the content is parsed again and a screen is opened by command type.
     * Nothing happens when the read list, the list widget or the adapter is null.
     */
    private void onTravelMsgItemClick(int position){
        if(mAlreadySeeLst == null){
            return;
        }
        if(lstMyNewsWidget == null){
            return;
        }
        if (lstMyNewsAdapter == null) {
            return;
        }
        // position is a group index from the list, which on this tab is sized by travelMsgLst.
        CldKMessage msg = lstMyNewsAdapter.travelMsgLst.get(position);
        if(msg == null){
            return;
        }
        // The status is changed on the cached object, so the badge goes away at the next redraw
        // without a reload; the queue is not emptied after sending, so every later tap sends
        // earlier entries again too.
        if (msg.status != 3) {
            msg.status = 3;
            mAlreadySeeLst.add(msg);
            updateMsgStatus();
        }
        // Same parser choice as setTravelItemContent so the opened screen matches the row's text.
        final CldTeamMessageUtil.CldTeamMsgEnity result;
        if (isMap(msg)) {
            result = CldTeamMessageUtil.parseShareMapMessage(msg.content, msg.createuser);
        } else {
            result = CldTeamMessageUtil.parseTeamMessage(msg.content, msg.createuser);
        }
        if (result != null) {
            // 跳转界面
            CldTeamMessageUtil.CldTeamComd comd = ((CldTeamMessageUtil.CldTeamComd) result.data);
            // The destination is chosen by comd.type, while the row text in setTravelItemContent
            // is chosen by result.type.
            switch (comd.type) {
                // 1001 opens the "G11" mode with team id, name, creator, destination from
                // getCldKTeamAddr and message text; "msg" is 0 here, 2 for case 1010 and 3 for
                // case 1012.
                case 1001: {
                    Intent intent = new Intent(HFModesManager.getContext(),
                            CldNaviCtx.getClass("G11"));
                    intent.putExtra("id", comd.teamId);
                    intent.putExtra("msg", 0);
                    intent.putExtra("name", comd.teamName);
                    intent.putExtra("caruser", comd.createUser);
                    intent.putExtra("dest", CldShareContentMgr.getCldKTeamAddr(comd.content));
                    intent.putExtra("content", CldShareContentMgr.getMsgContent(comd.content));
                    HFModesManager.createMode(intent);
                }

                    break;

                // 1006, 1007 and 1008 open "G11" with only the team name and "type" 1, 2 or 4.
                case 1006: {
                    Intent intent = new Intent(HFModesManager.getContext(),
                            CldNaviCtx.getClass("G11"));
                    intent.putExtra("name", comd.teamName);
                    intent.putExtra("type", 1);
                    HFModesManager.createMode(intent);
                }
                    break;
                case 1007: {
                    Intent intent = new Intent(HFModesManager.getContext(),
                            CldNaviCtx.getClass("G11"));
                    intent.putExtra("name", comd.teamName);
                    intent.putExtra("type", 2);
                    HFModesManager.createMode(intent);
                }
                    break;
                case 1008: {
                    Intent intent = new Intent(HFModesManager.getContext(),
                            CldNaviCtx.getClass("G11"));
                    intent.putExtra("name", comd.teamName);
                    intent.putExtra("type", 4);
                    HFModesManager.createMode(intent);
                }
                    break;
                case 1010: {
                    Intent intent = new Intent(HFModesManager.getContext(),
                            CldNaviCtx.getClass("G11"));
                    intent.putExtra("id", comd.teamId);
                    intent.putExtra("msg", 2);
                    intent.putExtra("name", comd.teamName);
                    intent.putExtra("caruser", comd.createUser);
                    // Case 1010 takes the destination from getMsgAddr rather than getCldKTeamAddr,
                    // and also records a statistics event.
                    intent.putExtra("dest", CldShareContentMgr.getMsgAddr(comd.content));

                    intent.putExtra("content", CldShareContentMgr.getMsgContent(comd.content));
                    HFModesManager.createMode(intent);
                    CldNvStatistics.onEvent("eTeam_Travel", "eTeam_Share_H5_In_App");
                }
                    break;
                // A shared map opens through CldShareMapUtil with comd.teamId as the map's id.
                case 3001:
                    CldShareMapUtil.enterMapDateail(comd.teamId,false,"");
                    break;
                // Case 1012 passes no creator or destination, unlike 1001 and 1010.
                case 1012: {
                    Intent intent1 = new Intent(HFModesManager.getContext(),
                            CldNaviCtx.getClass("G11"));
                    intent1.putExtra("id", comd.teamId);
                    intent1.putExtra("msg", 3);
                    intent1.putExtra("name", comd.teamName);
                    intent1.putExtra("content", CldShareContentMgr.getMsgContent(comd.content));
                    HFModesManager.createMode(intent1);
                }
                    break;
                // The shared trip opens CldModeG19 directly, with the raw content rather than the
                // parsed message text, and logs the same statistics event as 1010.
                case 1011: {
                    Intent intent2 = new Intent(HFModesManager.getContext(),
                            CldModeG19.class);
                    intent2.putExtra("tid", comd.teamId);
                    intent2.putExtra("kuid", comd.kuid);
                    intent2.putExtra("content", comd.content);
                    HFModesManager.createMode(intent2);
                    CldNvStatistics.onEvent("eTeam_Travel", "eTeam_Share_H5_In_App");
                }
                break;
                // Case 1013 opens "G11" with a fixed team name and "type" 1, the same type as case
                // 1006.
                case 1013: {
                    Intent intent = new Intent(HFModesManager.getContext(),
                            CldNaviCtx.getClass("G11"));
                    intent.putExtra("name", "同路车队");
                    intent.putExtra("type", 1);
                    HFModesManager.createMode(intent);
                }
                    break;
            }
        }
    }
    
    /**
     * Needs both markers: e.g. "3001|…地图…" goes to the share-map parser, while "3001|x" without
     * "地图" goes to the team parser; null or empty content is never treated as a map.
     */
    private boolean isMap(CldKMessage msg){
        return !TextUtils.isEmpty(msg.content) && msg.content.contains("3001|") && msg.content.contains("地图");
    }
    
    /**
     * Does nothing when the queue is empty; otherwise sends the whole queue in one request.
     */
    private void updateMsgStatus() {
        if (mAlreadySeeLst != null && mAlreadySeeLst.size() > 0) {
            CldKMessageAPI.getInstance().updateMsgStatus(mAlreadySeeLst,
                    new CldKMessageAPI.ICldKMStatusListener() {

                        @Override
                        public void onUpdateResult(int errCode, List<CldKMessage> messages) {
                            // Runs whatever errCode is, writing the read state of the queued
                            // messages into the local history store with false as the second
                            // argument.
                            CldKMessageHitroyDB.updateReadStatus(mAlreadySeeLst, false);
                        }
                    });
        }
    }
    
    /**
     * Only changes how the tab buttons look; mTabSwitch and list visibility are left alone. Used
     * once in initControls.
     */
    private void setTabState(boolean isTravelMsg){
        if(isTravelMsg){
            CldRouteUtil.setBold(btnTravelNews, true);
            CldRouteUtil.setBold(btnMyNews, false);
            btnMyNews.setSelected(false);
            btnTravelNews.setSelected(true);
        }else{
            CldRouteUtil.setBold(btnTravelNews, false);
            CldRouteUtil.setBold(btnMyNews, true);
            btnTravelNews.setSelected(false);
            btnMyNews.setSelected(true);
        }
    }

    /**
     * synchronized keeps message handlers, clicks and onResume from mixing their updates to the
     * adapter. A non-empty history replaces the adapter's system list; an empty or null one shows
     * the empty-state hint.
     */
    private synchronized void refreshData() {
        if (lstMyNewsWidget == null) {
            return;
        }
        if (lstMyNewsAdapter == null) {
            return;
        }
        // Callers that want the list shown call switchListState(true) first, because this method
        // only fills the adapter when data exists.
        List<CldKMessageEnity> dataList = CldKMessageUtil.getInstance().getMessageHistory();
        if (dataList != null && dataList.size() > 0) {
            lstMyNewsAdapter.setData(dataList);
            lstMyNewsWidget.notifyDataChanged();
        } else {
        	switchListState(false);
        }
    }
    
    /**
     * Loads the cached travel messages into the adapter after removing entries whose content
     * contains "|同路车队|车队即将于". Emptiness is checked before that removal, so a list whose entries
     * are all removed still reaches the adapter and the empty-state hint is not shown.
     */
    private synchronized void refreshTravelMsgData() {
        if (lstMyNewsWidget == null) {
            return;
        }
        if (lstMyNewsAdapter == null) {
            return;
        }
        // Pending push notifications are cleared every time the travel list is shown.
        CldMiPushAPI.cleanNotification();
        List<CldKMessage> travelMsgLst = CldKMessageUtil.getInstance().getHistoryTravelMsg();
        if (travelMsgLst != null && travelMsgLst.size() > 0) {
            // Entries are removed through the iterator, since calling remove on the list while
            // iterating it throws ConcurrentModificationException.
            for(Iterator<CldKMessage> itr = travelMsgLst.iterator(); itr.hasNext(); ) {
                CldKMessage msg = itr.next();
                if(!TextUtils.isEmpty(msg.content) && msg.content.contains("|同路车队|车队即将于")){
                    itr.remove();
                }
            }
            // requestLayout before notifyDataChanged makes the list lay out again for the new row
            // count.
            lstMyNewsAdapter.setTravelMsgData(travelMsgLst);
            lstMyNewsWidget.getObject().requestLayout();
            lstMyNewsWidget.notifyDataChanged();
        } else {
        	switchListState(false);
        }
    }
    
    /**
     * Returning to this screen, e.g. from a detail or team mode, redraws the current tab from
     * cached data; no network load is started here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the visible tab is refreshed; the other tab's adapter list keeps its old contents
        // until a tab switch.
        if(mTabSwitch){
            refreshTravelMsgData();
        }else{
            refreshData();    
        }
    }

    /**
     * Adapter with one group per message and no children. Rows are filled in place by
     * getGroupData, which returns null, and the list shown depends on mTabSwitch at call time.
     */
    private class HMIMyNewsAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        /**
         * Both lists are created in the constructor, so they start empty, not null.
         */
        private List<CldKMessageEnity> msgLst  = null;
        private List<CldKMessage> travelMsgLst = null;

        public HMIMyNewsAdapter() {
            msgLst = new ArrayList<CldKMessageEnity>();
            travelMsgLst = new ArrayList<CldKMessage>();
        }
        
        /**
         * Returns the first entry, like getHeaderMessage, or null when the list is empty.
         */
        public CldKMessageEnity getFooterMessage() {
            if (msgLst == null) {
                return null;
            }
            if (msgLst.size() > 0) {
                return msgLst.get(0);
            }
            return null;
        }
        
        public CldKMessage getTravelFooterMsg() {
            if (travelMsgLst == null) {
                return null;
            }
            if (travelMsgLst.size() > 0) {
                return travelMsgLst.get(0);
            }
            return null;
        }

        /**
         * ListNewsPullDownListener passes this first system message's id to downLoadingDeal.
         */
        public CldKMessageEnity getHeaderMessage() {
            if (msgLst == null) {
                return null;
            }
            if (msgLst.size() > 0) {
                return msgLst.get(0);
            }
            return null;
        }
        
        public CldKMessage getTravelHeaderMsg() {
            if (travelMsgLst == null) {
                return null;
            }
            if (travelMsgLst.size() > 0) {
                return travelMsgLst.get(0);
            }
            return null;
        }
        
        /**
         * Replaces the contents rather than keeping the caller's list, so later edits to the
         * source list do not reach the adapter; a null data argument throws from addAll.
         */
        public void setTravelMsgData(List<CldKMessage> data){
            if(travelMsgLst == null){
                travelMsgLst = new ArrayList<CldKMessage>();
            }
            travelMsgLst.clear();
            travelMsgLst.addAll(data);
        }

        /**
         * Same copy-in-place rule as setTravelMsgData, for the system list.
         */
        public void setData(List<CldKMessageEnity> data) {
            if (msgLst == null) {
                msgLst = new ArrayList<CldKMessageEnity>();
            }
            msgLst.clear();
            msgLst.addAll(data);
        }

        /**
         * Reads mTabSwitch each time, so a tab switch followed by notifyDataChanged changes the
         * row count.
         */
        @Override
        public int getGroupCount() {
            if(mTabSwitch){
                return travelMsgLst.size();
            }else{
                return msgLst.size();
            }
        }

        /**
         * Rows never expand; getChildData also returns null.
         */
        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        /**
         * Finds the row's child widgets by name in the reused group view and writes into them;
         * content is limited to two lines with a trailing ellipsis. On the travel tab it also sets
         * footer visibility before delegating; on the system tab it hides the footer and fills
         * title, body, time and badge.
         */
        @Override
        public View getGroupData(int groupPosition, View groupView) {

            HFLayerWidget layItem = (HFLayerWidget) groupView;
            HFImageWidget imgMyNews = (HFImageWidget) CldModeUtils.findWidgetByName(layItem,
                    "imgMyNews");
            HFImageWidget imgMiddleLine = (HFImageWidget) CldModeUtils.findWidgetByName(layItem,
                    "imgMiddleLine");
            HFImageWidget imgUpdate = (HFImageWidget) CldModeUtils.findWidgetByName(layItem,
                    "imgUpdate");
            HFLabelWidget lblTitle = (HFLabelWidget) CldModeUtils.findWidgetByName(layItem,
                    "lblTitleNews");
            HFLabelWidget lblTime = (HFLabelWidget) CldModeUtils.findWidgetByName(layItem, "lblTime");
            HFLabelWidget lblContent = (HFLabelWidget) CldModeUtils.findWidgetByName(layItem,
                    "lblContent");
            // Lines and ellipsis are set on the underlying TextView, since the label wrapper is
            // used here only for text and visibility.
            if(lblContent != null){
                ((TextView)lblContent.getObject()).setLines(2);
                ((TextView)lblContent.getObject()).setEllipsize(TextUtils.TruncateAt.END);
            }
            // Worked out for every row drawn: page 1 needs 10 travel messages, so 10 shows the
            // footer and 9 hides it.
            int nextPageCount = PAGE_SIZE * currentPage;
            if(mTabSwitch){
                if(mLayerFoot != null){
                    if(travelMsgLst.size() >= nextPageCount){
                        mLayerFoot.setVisible(true);
                    }else{
                        mLayerFoot.setVisible(false);
                    }
                }
                setTravelItemContent(imgMyNews, imgUpdate, lblTitle, lblContent, lblTime, groupPosition, travelMsgLst);
                return null;
            }else{
                // The system tab never shows the footer, whatever its row count.
                if(mLayerFoot != null){
                    mLayerFoot.setVisible(false);
                }
                if (msgLst.get(groupPosition) == null) {
                    return null;
                }
                if(groupPosition >= msgLst.size()){
                    return null;
                }
                // 刷新数据
                CldKMessageEnity entity = msgLst.get(groupPosition);
                CldModeUtils.setWidgetDrawable(imgMyNews, 51720);
                CldModeUtils.setWidgetDrawable(imgMiddleLine, 43800);
                CldLog.i("clp", "MessageId--" + entity.getMessageId() + "--Title--"
                        + entity.getTitle() + "--内容--" + entity.getDescription());

                String timeTxt = null;
                String title = "";
                String content = "";
                // A missing title becomes " " and a missing description "  ", so the labels are
                // never given null.
                title = entity.getTitle() == null ? " " : entity.getTitle();
                content = entity.getDescription() == null ? "  " : entity.getDescription();

                SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Same seconds-to-milliseconds conversion as for travel rows.
                long downLoadtime = entity.getDownloadtime() * 1000L;
                Date date = new Date(downLoadtime);
                timeTxt = mSdf.format(date);
                // 修改已读/未读标识
                if (entity.getReadmark() != 1) {
                    // A readmark of 1 marks a system message as read; any other value shows the
                    // badge.
                    if (imgUpdate != null) {
                        imgUpdate.setVisible(true);
                    }
                } else {
                    if (imgUpdate != null) {
                        imgUpdate.setVisible(false);
                    }
                }
                if (lblTitle != null) {
                    lblTitle.setText(title);
                }
                if (lblContent != null) {
                    lblContent.setText(content);
                }
                if (lblTime != null) {
                    lblTime.setText(timeTxt);
                }
                return null;
            }
            
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View childView) {
            return null;
        }

    }

    /**
     * Turns load results into screen updates. Most codes run the same steps: show the list,
     * refresh the current tab, cancel any progress dialog and toast the error code. Some also
     * reset the pull header or footer.
     */
    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            	case 2107:
                    // The list is shown before the refresh so that an empty refresh can still
                    // switch to the empty-state hint afterwards.
                    switchListState(true);
                    if(mTabSwitch){
                        refreshTravelMsgData();
                    }else{
                        refreshData();
                    }
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
            	    handleErrCode(msg);
            	    break;
                // 2108 and 2109 cancel progress first; on the system tab the list is shown only
                // when hasMsg reports messages.
                case 2108:
                case 2109:
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    if(mTabSwitch){
                        switchListState(false);
                        refreshTravelMsgData();
                    }else{
                        switchListState(CldKMessageUtil.getInstance().hasMsg());
                        refreshData();
                    } 
                    handleErrCode(msg);
                    break;
                // 2110, 2111 and 2114 end a pull-down, so the header is reset.
                case 2110:
                    switchListState(true);
                    if(mTabSwitch){
                        refreshTravelMsgData();
                    }else{
                        refreshData();
                    } 
                    uninitHeaderView();
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    handleErrCode(msg);
                    break;
                case 2111:
                    switchListState(true);
                    if(mTabSwitch){
                        refreshTravelMsgData();
                    }else{
                        refreshData();
                    } 
                    uninitHeaderView();
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    handleErrCode(msg);
                    break;
                case 2112:
                    switchListState(true);
                    if(mTabSwitch){
                        refreshTravelMsgData();
                    }else{
                        refreshData();
                    } 
                    // 2112, 2113 and 2115 end a pull-up, so the footer is reset; 2112 is also what
                    // a system-tab pull-up sends.
                    uninitFooterView();
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    handleErrCode(msg);
                    break;
                case 2113:
                    switchListState(true);
                    if(mTabSwitch){
                        refreshTravelMsgData();
                    }else{
                        refreshData();
                    } 
                    uninitFooterView();
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    // For 2113 and 2115 the travel tab shows no error toast.
                    if(!mTabSwitch){
                        handleErrCode(msg);
                    }
                    break;
                case 2114 : 
                    switchListState(true);
                    if(mTabSwitch){
                        refreshTravelMsgData();
                    }else{
                        refreshData();
                    } 
                    uninitHeaderView(); 
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress(); 
                    }
                    handleErrCode(msg);
                    break;
                case 2115 : 
                    switchListState(true);
                    if(mTabSwitch){
                        refreshTravelMsgData();
                    }else{
                        refreshData();
                    } 
                    uninitFooterView(); 
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress(); 
                    }
                    if(!mTabSwitch){
                        handleErrCode(msg);
                    }
                    break;
                // 2300 reloads from scratch through initDatas, clearing the read queue.
                case 2300 :
                    initDatas();
                    break;
            }

        }

    }

    /**
     * Handles taps on the bound widgets; ids not listed are ignored.
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                // Left button: on the travel tab it first sends pending read statuses, then shows
                // the comment guide, then leaves the mode.
                case WIDGET_ID_BTN_LEFT:
                    if(mTabSwitch){
                        updateMsgStatus();
                    }
                    CldGuideCommentUtils.showCommentGuide();
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_MY_NEWS:
                    initSystemMsg();
                    break;
                case WIDGET_ID_BTN_TRAVEL_NEWS:
                    initTravelMsg();
                    break;
                    
                // Tapping the empty-state image retries the load for the current tab.
                case WIDGET_ID_IMG_NO_NEWS:
                    initDatas();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On the travel tab the tap goes to onTravelMsgItemClick. On the system tab an unread message
     * is reported read by id and marked locally. Its follow action then decides: 3 opens a web
     * page, 4 may start an auth flow, anything else opens the detail mode.
     */
    private class HMIOnListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupPos) {
            if(mTabSwitch){
                onTravelMsgItemClick(groupPos);
                return;
            }
            if (lstMyNewsAdapter == null) {
                return;
            }
            if(lstMyNewsAdapter.msgLst == null){
                return;
            }
            CldKMessageEnity msg = lstMyNewsAdapter.msgLst.get(groupPos);
            if (msg == null) {
            		return;
            }
            // readmark is set locally to 1 right after the request, and refreshData redraws the
            // row without waiting for the server's answer.
            if (msg.getReadmark() != 1) {
                // 标记本次消息为已读，并进行更新请求
                CldKMiMessageAPI.getInstance().updateMessageStatus(msg.getMessageId());
                msg.setReadmark(1);
                refreshData();
            }
            // An empty follow value for action 3 or 4 falls back to the detail mode.
            String url = msg.getFollowActVal();
            int followAct = msg.getFollowAct();
            switch (followAct) {
                case 3:
                    // 打开网页
                    if(!TextUtils.isEmpty(url)){
                        // With no network only a toast is shown and nothing opens.
                        if(CldPhoneNet.isNetConnected()){
                            CldKMessageUtil.getInstance().enterH5Activity(msg, 4);
                        }else{
                            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        enterMsgDetail(msg);
                    }
                    break;
                case 4:
                    // Action 4 needs project type 2 as well as a URL; the user info request must
                    // succeed (errCode 0) before turnStarAuthMode runs.
                    if(!TextUtils.isEmpty(url) && CldNvBaseEnv.getProjectType() == 2){
                    	CldProgress.showProgress();
                    	CldKAccountAPI.getInstance().requestUserInfo(new CldKAccountAPI.ICldGetUserInfoListener() {
							@Override
							public void onGetUserInfoResult(int errCode) {
								CldProgress.cancelProgress();
								if(errCode == 0){
									CldKAccountUtil.getInstance().turnStarAuthMode(true);
								}else{
									CldModeUtils.showToast(R.string.common_network_abnormal);
								}
							}
						});
                    }else{
                        enterMsgDetail(msg);
                    }
                    break;
                default:
                    enterMsgDetail(msg);
            }

        }
    }

    /**
     * Long-pressing a system message asks for confirmation and then deletes it; the index is
     * checked against msgLst first, and travel-tab rows return without a dialog.
     */
    private class HMIOnItemLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener {

        @Override
        public void onItemLongClick(View view, boolean isGroup, int groupPos, int childPos) {
            if(lstMyNewsAdapter.msgLst == null){
                return;
            }
            if(groupPos < 0 || groupPos >= lstMyNewsAdapter.msgLst.size()){
                return;
            }
            final CldKMessageEnity msg = lstMyNewsAdapter.msgLst.get(groupPos);
            if (msg == null) {
                return;
            }
            if(mTabSwitch){
                return;
            }
            // "确定" runs onSure; "取消" does nothing.
            CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, "确定删除此条消息?", "确定", "取消", new CldPromptDialog.PromptDialogListener() {
				
				@Override
				public void onSure() {
                    // The "删除中..." progress is shown only for messages with a positive kuid, and
                    // the result callback cancels it only if it is showing.
                    if(msg.getKuid() > 0) {
                        CldProgress.showProgress("删除中...");
                    }
				    CldKMessageUtil.getInstance().deleteMessage(msg, new ICldResultListener() {
						
						@Override
						public void onGetResult(int errCode) {
						    if(CldProgress.isShowProgress()){
						        CldProgress.cancelProgress();
						    }
							// On success the list is rebuilt from getMessageHistory; 10001 gives
							// the network toast and any other non-zero code the server toast.
							if (errCode == 0) {
								ToastDialog.showToast(getContext(), "删除成功");
								refreshData();
							}else if(errCode == 10001){
								Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getContext(), R.string.common_server_abnormal, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				
				@Override
				public void onCancel() {
					
				}
			});
        }

    }

    /**
     * Drives the pull-down header: onBegin flips the arrow, onRefresh spins the loading image and
     * starts a reload, onFinish puts the arrow back. The header is reset once more by
     * uninitHeaderView when a load message arrives.
     */
    private class ListNewsPullDownListener implements HFExpandableListWidget.OnPullGestureListener {

        @Override
        public void onBegin(View view) {
            initHeaderView(view);
            if (lblPullDown != null && imgPullDown != null) {
                imgPullDown.setImageDrawable(HFModesManager
                        .getDrawable(44250));
                ((ImageView) imgPullDown.getObject()).startAnimation(mArrowAnim);
                lblPullDown.setText(getResources().getString(R.string.release_to_refresh));
            }
        }

        /**
         * UI changes happen only when both header widgets were found; otherwise no reload starts
         * either.
         */
        @Override
        public void onRefresh(View view) {
            initHeaderView(view);
            if (lblPullDown != null && imgPullDown != null) {
                lblPullDown.setText(getResources().getString(R.string.loading));
                ((ImageView) imgPullDown.getObject()).clearAnimation();
                imgPullDown.setImageDrawable(HFModesManager
                        .getDrawable(41760));
                ((ImageView) imgPullDown.getObject()).startAnimation(mLoadingAnim);
                
                if(lstMyNewsAdapter == null){
                    return;
                }
                lstMyNewsAdapter.getTravelHeaderMsg();
                CldKMessageEnity headerMsg = lstMyNewsAdapter.getHeaderMessage();
                // The travel tab restarts at page 1 and asks for fresh data with true. The system
                // tab fetches relative to the first listed message, or does a full initData when
                // the list is empty.
                if(mTabSwitch){
                    currentPage = 1;
                    //下拉刷新动作
                    CldKMessageUtil.getInstance().initTravelMsgData(true);
                }else{
                    if(headerMsg != null) {
                        CldKMessageUtil.getInstance().downLoadingDeal(headerMsg.getMessageId());
                    }else{
                        CldKMessageUtil.getInstance().initData();
                    }
                }
            }
        }

        @Override
        public void onFinish(View view) {
            initHeaderView(view);
            if (lblPullDown != null && imgPullDown != null) {
                imgPullDown.setImageDrawable(HFModesManager
                        .getDrawable(44250));
                ((ImageView) imgPullDown.getObject()).clearAnimation();
                lblPullDown.setText(getResources().getString(R.string.release_to_refresh));

            }
        }

        @Override
        public void onFlingStop(View view) {

        }

        @Override
        public void onTouchScroll(View view, int offset) {

        }

    }

    /**
     * Drives the pull-up footer in the same way as the header listener. A refresh pages forward on
     * the travel tab, while on the system tab it only sends message 2112, whose handler refreshes
     * from cache and resets the footer.
     */
    private class ListNewsPullUpListener implements HFExpandableListWidget.OnPullGestureListener {

        @Override
        public void onBegin(View view) {
            initFooterView(view);
            if (lblPullUp != null && imgPullUp != null) {
                lblPullUp.setText(getResources().getString(R.string.release_to_refresh));
                imgPullUp.setImageDrawable(HFModesManager.getDrawable(44260));
                ((ImageView) imgPullUp.getObject()).startAnimation(mArrowAnim);
            }
        }

        @Override
        public void onRefresh(View view) {
            initFooterView(view);
            if (lblPullUp != null && imgPullUp != null) {
                lblPullUp.setText(getResources().getString(R.string.loading));
                ((ImageView) imgPullUp.getObject()).clearAnimation();
                imgPullUp.setImageDrawable(HFModesManager
                        .getDrawable(41760));
                ((ImageView) imgPullUp.getObject()).startAnimation(mLoadingAnim);
                //上拉下一页
                if(mTabSwitch){
                    // Counted before the request, so the footer check in getGroupData expects the
                    // next page's row count at once.
                    currentPage ++;
                    CldKMessageUtil.getInstance().dealTravelPullUpEvent();
                }else{
                    HFModesManager.sendMessage(null, 2112, null, null);
                }
                
            }
        }

        /**
         * Restores the text with pullup_to_load, while onBegin shows release_to_refresh.
         */
        @Override
        public void onFinish(View view) {
            initFooterView(view);
            if (lblPullUp != null && imgPullUp != null) {
                lblPullUp.setText(getResources().getString(R.string.pullup_to_load));
                imgPullUp.setImageDrawable(HFModesManager.getDrawable(44260));
                ((ImageView) imgPullUp.getObject()).clearAnimation();
            }
        }

        @Override
        public void onFlingStop(View view) {

        }

        @Override
        public void onTouchScroll(View view, int offset) {

        }

    }

    /**
     * Shows either the list or the empty-state layer with its label and image, never both; the
     * hint text is "无消息" on both tabs.
     */
    private void switchListState(boolean isShowList) {
        if (isShowList) {
            if(lstMyNewsWidget != null){
                lstMyNewsWidget.setVisible(true); 
            }
            getLayer(WIDGET_ID_LAY_NO_NEWS).setVisible(false);
            getLabel(WIDGET_ID_LBL_NO_NEWS).setVisible(false);
            getImage(WIDGET_ID_IMG_NO_NEWS).setVisible(false);
        } else {
            //设置无数据提示
            if(lstMyNewsWidget != null){
                lstMyNewsWidget.setVisible(false); 
            }
            getLayer(WIDGET_ID_LAY_NO_NEWS).setVisible(true);
            getLabel(WIDGET_ID_LBL_NO_NEWS).setVisible(true);
            getImage(WIDGET_ID_IMG_NO_NEWS).setVisible(true);
            if(mTabSwitch){
                getLabel(WIDGET_ID_LBL_NO_NEWS).setText("无消息");
            }else{
                getLabel(WIDGET_ID_LBL_NO_NEWS).setText("无消息");
            }
        }
    }
    
    /**
     * msg.obj must be an Integer error code or null; any other type fails the cast. -1, 10001 and
     * 10002 show the network toast, 10003 and 10005 the server toast, and other codes such as 0
     * show nothing.
     */
    private void handleErrCode(Message msg) {
        if(msg != null && msg.obj != null) {
            int errCode = (Integer) msg.obj;
            switch (errCode) {
                case -1:
                case 10001:
                case 10002:
                    Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                    break;
                case 10003:
                case 10005:
                    Toast.makeText(getContext(), R.string.common_server_abnormal, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected String getModeName() {
        return "M8.lay";
    }
    
    /**
     * Opens the message detail mode with the whole message object in the "msg" extra.
     */
    private void enterMsgDetail(CldKMessageEnity msg) {
        Intent intent = new Intent();
        intent.setClass(getContext(), CldModeM84.class);
        // This putExtra overload accepts only Serializable or Parcelable values, so
        // CldKMessageEnity must be one of them for this line to compile.
        intent.putExtra("msg", msg);
        HFModesManager.createMode(intent);
    }
}
