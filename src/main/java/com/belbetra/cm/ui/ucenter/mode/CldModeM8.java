/*
 * Shows the user's message inbox as a pull-to-refresh list, with an empty-state placeholder when
 * there are no messages. initData starts a load through the CldKMessageUtil singleton behind a
 * progress dialog, and the load's outcome comes back as handler messages to HMIOnMessageListener.
 * That listener toggles between list and placeholder, copies the current history into
 * MessageAdapter, finishes the pull header, dismisses progress and toasts error codes. A row tap
 * marks the message read and routes it by its follow action, a long press deletes it after
 * confirmation, and a pull-down asks for messages newer than the top row.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.mimessage.CldKMiMessageAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CldModeM8 extends BaseHFModeFragment {
    
    /**
     * Widget ids passed to bindControl and then used by getLabel, getImage, findWidgetById and the
     * click switch to reach the bound widgets.
     */
    private final int    LAY_ID_TITLE_BAR =   100;
    private final int    LBL_ID_TITLE     =   101;
    private final int    BTN_ID_RERURN    =   102;
    private final int    LST_ID_MSG       =   103;
    private final int    LBL_ID_NO_MSG    =   104;
    private final int    IMG_ID_NO_MSG    =   105;
    
    private final int    BTN_ID_PHONE     =   105;
    private final int    BTN_ID_ACCOUNT   =   105;
    private RotateAnimation            mArrowAnim;                                       // 下拉刷新箭头旋转动画
    private RotateAnimation            mLoadingAnim;                                     // 下拉刷新加载动画
    private HFExpandableListWidget    messageLstWidget;
    private MessageAdapter            messageAdapter;
    /**
     * Pull-header label and arrow image, looked up lazily by initHeaderView on the first pull
     * callback and null until then.
     */
    private HFLabelWidget            lblDown;
    private HFImageWidget            imgDown;
    /**
     * One click handler shared by the return button and the empty-state image, which are told
     * apart by widget id.
     */
    private HMIOnCtrlClickListener listener;
    
    @Override
    protected boolean onInit() {
        // Layers and controls are bound before initData, because initData can show progress and
        // start the load whose results need the message listener registered in initControls.
        initLayers();
        initControls();
        initData();
        return super.onInit();
    }

    @Override
    protected boolean initLayers(){
        bindLayer(LAY_ID_TITLE_BAR, "layTitlebar", true);
        return true;
    }
    
    @Override
    protected boolean initControls(){
        // Registered before any load starts so result messages posted by the message utility reach
        // this mode.
        setOnMessageListener(new HMIOnMessageListener());
        listener = new HMIOnCtrlClickListener();
        bindControl(LBL_ID_TITLE, "lblTitle",null, true, true);
        getLabel(LBL_ID_TITLE).setText("我的消息");
        
        bindControl(BTN_ID_RERURN, "btnLeft", listener, true, true);
        bindControl(LST_ID_MSG, "lstMyNews", null, false, true);
        bindControl(LBL_ID_NO_MSG, "lblNoNews", null, false, true);
        // Phone and account buttons are bound only when the project type is 2, and without a click
        // listener.
        if(CldNvBaseEnv.getProjectType() == 2){
            bindControl(BTN_ID_PHONE, "btnPhone",null , false, false);
            bindControl(BTN_ID_ACCOUNT, "btnAccount",null , false,false);
        }
        getLabel(LBL_ID_NO_MSG).setText("无消息");
        // The empty-state image gets the click listener, so tapping it re-runs initData as a
        // retry.
        bindControl(IMG_ID_NO_MSG, "imgNoNews", listener, false, true);
            
        // 箭头动画
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // The arrow turns from 0 to -180 degrees about its own center over 650 ms; setFillAfter
        // keeps it flipped after the pull begins until onFinish or onRefresh clears the animation.
        mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(linearInterpolator);
        mArrowAnim.setDuration(650);
        mArrowAnim.setFillAfter(true);
        // 加载动画
        mLoadingAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnim.setInterpolator(linearInterpolator);
        mLoadingAnim.setDuration(650);
        
        // 消息列表
        messageAdapter = new MessageAdapter();
        // Seeds the adapter with the cached history so rows exist before any load result arrives;
        // the list itself stays hidden until a result message switches the layout.
        messageAdapter.setData(CldKMessageUtil.getInstance().getMessageHistory());
        messageLstWidget = (HFExpandableListWidget) CldModeUtils.findWidgetById(this, LST_ID_MSG);
        if (messageLstWidget != null) {
            messageLstWidget.setVisible(false); // 默认隐藏消息列表，根据实际情况显示
            messageLstWidget.setAdapter(messageAdapter);
            messageLstWidget.setOnGroupClickListener(new MsgGroupClickListener());
            messageLstWidget.setOnItemLongClick(new OnItemLongClickListener());
            messageLstWidget.setOnHeaderPullDownListener(new MsgListDownListener());
        }
        return true;
    }
    
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface{

        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
                // Shows the comment guide, then leaves this mode for the previous one.
                case BTN_ID_RERURN:
                    CldGuideCommentUtils.showCommentGuide();
                    HFModesManager.returnMode();
                    break;
                case IMG_ID_NO_MSG:
                    // Retries loading from the empty state, with progress and, for a positive
                    // msgKuid while logged out, the login detour.
                    initData();
                    break;
                default:
                    break;
            }
            
        }
        
    }
    
    /**
     * Receives load results; message.what picks the case and message.obj must hold an Integer
     * error code for handleErrCode.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface{

        @Override
        public void OnHandleMessage(Context context, Message message) {
            switch (message.what) {
                // For 2110, 2111 and 2114 the list is first forced visible, and refreshData
                // switches back to the placeholder if the history turns out empty; the pull header
                // is then completed and progress dismissed.
                case 2110:
                    switchLay(true);
                    refreshData();
                    uninitHeaderView();
                    if(CldProgress.isShowProgress()){
                        CldProgress.cancelProgress();
                    }
                    handleErrCode(message);
                    break;
                case 2111:
                    switchLay(true);
                    refreshData();
                    uninitHeaderView();
                    if(CldProgress.isShowProgress()){
                        CldProgress.cancelProgress();
                    }
                    handleErrCode(message);
                    break;
                case 2114:
                    switchLay(true);
                    refreshData();
                    uninitHeaderView();
                    if(CldProgress.isShowProgress()){
                        CldProgress.cancelProgress();
                    }
                    handleErrCode(message);
                    break;
                case 2108:
                // Unlike the cases above, visibility follows hasMsg directly and the pull header
                // is not completed here.
                case 2109:
                    if(CldProgress.isShowProgress()){
                        CldProgress.cancelProgress();
                    }
                    switchLay(CldKMessageUtil.getInstance().hasMsg());
                    refreshData();
                    handleErrCode(message);
                    break;
                // Same steps as 2110 except that uninitHeaderView is not called, so a pending pull
                // header stays in its refreshing state.
                case 2107:
                    switchLay(true);
                    refreshData();
                    if(CldProgress.isShowProgress()){
                        CldProgress.cancelProgress();
                    }
                    handleErrCode(message);
                    break;
                default:
                    break;
            }
        }
        
    }
    /**
     * Loads messages for this screen, first routing through login when the intent names a user id
     * and nobody is logged in. The progress dialog's cancel leaves the mode, and the load result
     * arrives later in HMIOnMessageListener.
     */
    private void initData() {
        Intent intent = getIntent();
        // With no intent, an empty one makes getLongExtra return the default 0, which takes the
        // direct-load branch.
        if(intent == null){
            intent = new Intent();
        }
        long kuid =  intent.getLongExtra("msgKuid", 0);
        // Example: msgKuid 123 while logged out opens the login mode, and msgKuid 0 loads straight
        // away even when logged out.
        if(kuid > 0&& !CldKAccountAPI.getInstance().isLogined()){
            CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
                
                @Override
                public void onReturnResult() {
                    // Both login callbacks first pop the login mode, then show progress and start
                    // the same load, so login success and a plain return behave alike.
                    HFModesManager.returnMode();
                    CldProgress.showProgress(getContext().getResources().getString(R.string.loading),new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                            HFModesManager.returnMode();
                        }
                        });
                    CldKMessageUtil.getInstance().initData();
                }
                
                @Override
                public void onLoginResult(int statusCode) {
                    HFModesManager.returnMode();
                    CldProgress.showProgress(getContext().getResources().getString(R.string.loading),new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                            HFModesManager.returnMode();
                        }
                        });
                    CldKMessageUtil.getInstance().initData();
                }
            });
        }else{
            CldProgress.showProgress(getContext().getResources().getString(R.string.loading),new CldProgress.CldProgressListener() {
                @Override
                public void onCancel() {
                    HFModesManager.returnMode();
                }
                });
            CldKMessageUtil.getInstance().initData();
        }
    }
    /**
     * Re-reads the history into the adapter and redraws; an empty or null history switches to the
     * placeholder, but a non-empty one does not switch the list visible, which is left to callers.
     */
    private void refreshData() {
        if (messageLstWidget == null || messageAdapter == null) {
            return;
        }
        // Posted notifications are cleared each time the list is refreshed.
        CldMiPushAPI.cleanNotification();
        List<CldKMessageEnity> lst = CldKMessageUtil.getInstance().getMessageHistory();
        if (lst != null && lst.size() > 0) {
            messageAdapter.setData(lst);
            // The underlying view is asked to relayout and the widget is notified, so rows rebuild
            // from the replaced adapter list.
            messageLstWidget.getObject().requestLayout();
            messageLstWidget.notifyDataChanged();
        }else{
            switchLay(false);
        }
    }
    
    /**
     * true shows the list and hides the placeholder label and image, and false does the reverse,
     * so only one of the two is visible after the call.
     */
    private void switchLay(boolean isOK){
        if(isOK){
            findWidgetById(LST_ID_MSG).setVisible(true);
            getLabel(LBL_ID_NO_MSG).setVisible(false);
            getImage(IMG_ID_NO_MSG).setVisible(false);
        }else{
            findWidgetById(LST_ID_MSG).setVisible(false);
            getLabel(LBL_ID_NO_MSG).setVisible(true);
            getImage(IMG_ID_NO_MSG).setVisible(true);
        }
    }
    
    /**
     * Maps the Integer in message.obj to a toast: 10003 and 10005 give the server-error text,
     * while -1, 10001 and 10002 give the network-error text. Any other code, such as 0, shows
     * nothing.
     */
    private void handleErrCode(Message message) {
        if(message == null){
            return;
        }
        int errCode = (Integer) message.obj;
        switch (errCode) {
            case 10003:
            case 10005:
                Toast.makeText(getContext(), R.string.common_server_abnormal, Toast.LENGTH_SHORT).show();
                break;
            case -1:
            case 10001:
            case 10002:
                Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected boolean onReEnter() {
        return super.onReEnter();
    }
    
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument e) {
        if (e.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            // Back on key-up returns straight to mode "M" instead of the previous mode and
            // consumes the event; all other events go to the base class.
            if (KeyEvent.KEYCODE_BACK == e.getKeyEventArgs().keyCode && e.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                HFModesManager.returnToMode("M");
                return true;
            }
        }
        return super.onMessageProc(e);
    }
    
    /**
     * Opens CldModeM84 for one message, passing the whole message object as the "msg" extra.
     */
    private void enterMsgDetail(CldKMessageEnity msg) {
        Intent intent = new Intent();
        intent.setClass(getContext(), CldModeM84.class);
        intent.putExtra("msg", msg);
        HFModesManager.createMode(intent);
    }
    
    @Override
    protected String getModeName() {
        // Layout file this mode is built from.
        return "M8.lay";
    }
    /**
     * Presents messages as flat groups with no children, holding its own list that changes only
     * through setData, so rows do not follow the utility's history until refreshData copies it in.
     */
    private class MessageAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{

        private List<CldKMessageEnity> messageLst;
        
        public MessageAdapter(){
            messageLst = new ArrayList<CldKMessageEnity>();
        }
        /**
         * The first row is the newest anchor that pull-to-refresh downloads from; null on an empty
         * list.
         */
        public CldKMessageEnity getHeaderMessage(){
            if(messageLst != null && messageLst.size()>0){
                return messageLst.get(0);
            }
            return null;
        }
        /**
         * Replaces contents in place, so the list object read by the click and long-press
         * listeners stays the same instance.
         */
        public void setData(List<CldKMessageEnity> list){
            if (messageLst == null) {
                messageLst = new ArrayList<CldKMessageEnity>();
            }
            messageLst.clear();
            messageLst.addAll(list);
        }
        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View childView) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return messageLst.size();
        }
        
        /**
         * Fills the recycled row layer's named widgets for one message; the content label is
         * limited to two lines with a trailing ellipsis.
         */
        @Override
        public View getGroupData(int groupPosition, View groupView) {
            HFLayerWidget itemLayer = (HFLayerWidget)groupView;
            HFImageWidget imgMyNews = (HFImageWidget) CldModeUtils.findWidgetByName(itemLayer, "imgMyNews");
            HFImageWidget imgMiddleLine = (HFImageWidget) CldModeUtils.findWidgetByName(itemLayer, "imgMiddleLine");
            HFImageWidget imgUpdate = (HFImageWidget) CldModeUtils.findWidgetByName(itemLayer, "imgUpdate");
            HFLabelWidget lblTitleNews = (HFLabelWidget) CldModeUtils.findWidgetByName(itemLayer, "lblTitleNews");
            HFLabelWidget lblTime = (HFLabelWidget) CldModeUtils.findWidgetByName(itemLayer, "lblTime");
            HFLabelWidget lblContent = (HFLabelWidget) CldModeUtils.findWidgetByName(itemLayer, "lblContent");
            if(lblContent != null){
                ((TextView)lblContent.getObject()).setLines(2);
                ((TextView)lblContent.getObject()).setEllipsize(TextUtils.TruncateAt.END);
            }
            if (messageLst.get(groupPosition) != null  && groupPosition < messageLst.size()) {
                CldKMessageEnity data = messageLst.get(groupPosition);
                CldModeUtils.setWidgetDrawable(imgMyNews, 51720);
                CldModeUtils.setWidgetDrawable(imgMiddleLine, 43800);                
                CldLog.i("clp",data.getTitle() + "--新增消息--" + data.getDescription());
                // A null title becomes one space and a null description two spaces, so the labels
                // never receive null.
                String title = data.getTitle() == null ? " " : data.getTitle();
                String content = data.getDescription() == null ? "  " : data.getDescription();
                // The download time is taken as seconds and scaled to milliseconds for Date; for
                // example 60 becomes 60000 ms, formatted as yyyy-MM-dd HH:mm in the default time
                // zone.
                long timeStamp = data.getDownloadtime() * 1000L;
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String time = sd.format(new Date(timeStamp));
                // Read mark 1 hides the unread badge; any other value shows it.
                if(data.getReadmark() != 1){
                    if(imgUpdate != null){
                        imgUpdate.setVisible(true);
                    }
                }else{
                    if(imgUpdate != null){
                        imgUpdate.setVisible(false);
                    }
                }
                if(lblTitleNews != null){
                    lblTitleNews.setText(title);
                }
                if(lblContent != null){
                    lblContent.setText(content);
                }
                if(lblTime != null){
                    lblTime.setText(time);
                }
                return itemLayer;
            } 
            return null;
        }
        
    }
    
    /**
     * On a tap the message at idx is marked read if needed and then routed by its follow action.
     * Action 3 with a URL opens the web page when online, action 4 with a URL on project type 2
     * fetches user info before the auth mode, and everything else opens the detail mode.
     */
    private class MsgGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{

        @Override
        public void OnClick(HFBaseWidget hfBaseWidget, HFLayerWidget groupLayer, final int idx) {
            if(messageAdapter != null && messageAdapter.messageLst != null){
                final CldKMessageEnity msg = messageAdapter.messageLst.get(idx);
                if(msg == null){
                    return;
                }
                if(msg.getReadmark() != 1){//未读状态
                    CldKMiMessageAPI.getInstance().updateMessageStatus(msg.getMessageId());
                    // The local mark is set before refreshData so the redraw hides the badge at
                    // once, without waiting for the server.
                    msg.setReadmark(1);
                    refreshData();
                }
                String exturl = msg.getFollowActVal();
                int type = msg.getFollowAct();
                switch (type) {
                    case 3:
                        // Action 3 without a URL falls back to the detail mode, and without a
                        // network connection only a toast is shown.
                        if(!TextUtils.isEmpty(exturl)){
                            if (CldPhoneNet.isNetConnected()) {
                                CldKMessageUtil.getInstance().enterH5Activity(msg,4);
                            } else {
                                Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }else{
                            enterMsgDetail(msg);
                        }
                        break;
                    case 4:
                        if(!TextUtils.isEmpty(exturl) && CldNvBaseEnv.getProjectType() == 2){
                            CldProgress.showProgress();
                            // Progress stays up until the user-info callback; status 0 leads on to
                            // the auth mode and any other status shows the network-error toast.
                            CldKAccountAPI.getInstance().requestUserInfo(new CldKAccountAPI.ICldGetUserInfoListener() {
                                
                                @Override
                                public void onGetUserInfoResult(int statusCode) {
                                    CldProgress.cancelProgress();
                                    if(statusCode == 0){
                                        if (CldNvBaseEnv.getProjectType() == 1) {
                                            return;
                                        }else{
                                            CldKAccountUtil.getInstance().turnStarAuthMode(true);
                                        }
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
                        break;
                }
            }
            
        }
        
    }
    
    /**
     * Long press asks for confirmation and deletes the chosen message through the message utility.
     * The list index comes from currentChilidPos, which is bounds-checked against the adapter
     * list.
     */
    private class OnItemLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener {
        
        @Override
        public void onItemLongClick(View view, boolean isChild, int currentChilidPos, int currentGroupPos) {
            if (messageAdapter.messageLst != null
                    && (currentChilidPos >= 0 && currentChilidPos < messageAdapter.messageLst.size())) {
                final CldKMessageEnity msg = messageAdapter.messageLst.get(currentChilidPos);
                if (msg == null) {
                    return;
                }
                    CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, "确定删除此条消息?","确定","取消", new CldPromptDialog.PromptDialogListener() {
                        @Override
                        public void onSure() {
                            // The deleting progress dialog is shown only for messages with a
                            // positive kuid; the callback dismisses it only if it is showing.
                            if (msg.getKuid() > 0 ) {
                                    CldProgress.showProgress("删除中...");
                            }
                            CldKMessageUtil.getInstance().deleteMessage(msg, new ICldResultListener() {
                                @Override
                                public void onGetResult(int resultCode) {
                                    if(CldProgress.isShowProgress()){
                                        CldProgress.cancelProgress();
                                    }
                                    // 0 reports success and re-reads the history, 10001 shows the
                                    // network-error toast, and any other code shows the
                                    // server-error toast.
                                    if(resultCode == 0){
                                        ToastDialog.showToast(getContext(), "删除成功");
                                        refreshData();
                                    }else if(resultCode == 10001){
                                        Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        Toast.makeText(getContext(), R.string.common_server_abnormal,
                                                Toast.LENGTH_SHORT).show();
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
    }
    /**
     * Caches the header's lblPull and imgPull widgets; the lookup is skipped once both are set.
     */
    private void initHeaderView(View header) {
        if(lblDown == null || imgDown == null){
            HFLayerWidget item = (HFLayerWidget) header;
            lblDown = (HFLabelWidget) item.findWidgetByName("lblPull");
            imgDown = (HFImageWidget) item.findWidgetByName("imgPull");
        }
    }
    
    /**
     * Tells the list the header refresh has finished, then resets the header text and arrow
     * drawable when the cached widgets exist.
     */
    private void uninitHeaderView() {
        if(messageLstWidget != null){
            messageLstWidget.onHeaderRefreshComplete();
        }
        if (lblDown == null && imgDown == null) {
            return;
        }
        lblDown.setText("下拉刷新");
        Drawable draw = HFModesManager.getDrawable(44250);
        if (draw != null) {
            imgDown.setImageDrawable(draw);
        }
    }

    
    /**
     * Drives the pull header through its states: onBegin flips the arrow and shows the release
     * hint, onFinish unflips it and shows the pull hint, and onRefresh spins the loader and
     * requests data. The header returns to rest when a result message calls uninitHeaderView.
     */
    private class MsgListDownListener implements HFExpandableListWidget.OnPullGestureListener{

        @Override
        public void onBegin(View header) {
            CldModeM8.this.initHeaderView(header);
            if (lblDown == null || imgDown == null) {
                return;
            }
            imgDown.setImageDrawable(HFModesManager.getDrawable(44250));
            ((ImageView)imgDown.getObject()).startAnimation(mArrowAnim);
            lblDown.setText(getResources().getString(R.string.release_to_refresh));
        }

        @Override
        public void onTouchScroll(View view, int distance) {
            
        }

        @Override
        public void onFinish(View header) {
            CldModeM8.this.initHeaderView(header);
            if (lblDown == null || imgDown == null) {
                return;
            }
            imgDown.setImageDrawable(HFModesManager.getDrawable(44250));
            ((ImageView)imgDown.getObject()).clearAnimation();
            lblDown.setText(getResources().getString(R.string.pullup_to_load));
            
        }

        @Override
        public void onRefresh(View header) {
            CldModeM8.this.initHeaderView(header);
            if (lblDown == null || imgDown == null) {
                return;
            }
            lblDown.setText(getResources().getString(R.string.loading));
            ((ImageView)imgDown.getObject()).clearAnimation();
            // The arrow animation is cleared before the drawable is swapped, so the spinner starts
            // from an unrotated image.
            imgDown.setImageDrawable(HFModesManager.getDrawable(41760));
            ((ImageView)imgDown.getObject()).startAnimation(mLoadingAnim);
            // With a top row, only messages after that row's id are requested; with an empty list
            // the utility's full load runs instead.
            if(messageAdapter != null){
                CldKMessageEnity message = messageAdapter.getHeaderMessage();
                if(message != null){
                    CldKMessageUtil.getInstance().downLoadingDeal(message.getMessageId());
                }else{
                    // This calls the utility's initData, not this mode's, so no progress dialog or
                    // login check is involved.
                    CldKMessageUtil.getInstance().initData();
                }
            }
            
        }

        @Override
        public void onFlingStop(View view) {
            
        }
        
    }
}
