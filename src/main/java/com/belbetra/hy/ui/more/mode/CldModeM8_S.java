/*
 * Shows a message list screen that holds one of two feeds: enterprise messages (CldKMessage) when
 * msgSwitch is true, and system messages (CldKMessageEnity) when it is false. onInit reads the
 * feed flag from the intent, binds the widgets and picks the tab, and then initData asks
 * CldKMessageUtil to load that feed. Results come back later as mode messages that
 * HMIOnMessageListener handles: it switches between the list and the empty layout, copies the
 * util's history into MessageAdapter and resets the pull header or footer. msgSwitch is shared by
 * the adapter, the click, pull and message handlers, so a tab switch sets it before reloading.
 * Enterprise messages opened while unread are queued in lstMessages and uploaded as read.
 */
package com.belbetra.hy.ui.more.mode;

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

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.mode.CldModeM84;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.hy.CldDeliTmsMessageUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.message.CldKMessageAPI;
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
import java.util.List;

public class CldModeM8_S extends BaseHFModeFragment {
	private final static String TAG = "CldModeM8_S";
	/**
	 * Local widget ids given to bindControl and bindLayer; HMIOnCtrlClickListener switches on
	 * them, so each id bound to that listener must be distinct.
	 */
	private final int LAY_ID_TITLE_BAR = 100;
	private final int LBL_ID_TITLE = 101;
	private final int BTN_ID_RERURN = 102;
	private final int LST_ID_MSG = 103;
	private final int LBL_ID_NO_MSG = 104;
	private final int IMG_ID_NO_MSG = 105;
	private final int BTN_ID_PHONE = 106;
	private final int BTN_ID_ACCOUNT = 107;
	private final int LAY_ID_NONEWS = 108;
	private HFLayerWidget layList;
	private HFButtonWidget btn_phone;
	private HFButtonWidget btn_account;
	private HFExpandableListWidget messageLstWidget;
	private MessageAdapter messageAdapter;
	/**
	 * Starts true, but initIntent replaces it with the intent extra (default false), and
	 * initControls forces false when no account is logged in.
	 */
	private boolean msgSwitch = true; // true 集团消息， false 系统消息
	/**
	 * Enterprise messages marked read on this screen that are waiting to be sent by
	 * updateMessageStatus; only initData clears it.
	 */
	private List<CldKMessage> lstMessages;
	private RotateAnimation mArrowAnim;
	private RotateAnimation mLoadingAnim;
	private HMIOnCtrlClickListener listener;
	/**
	 * Paging for the enterprise feed: the footer stays visible while the loaded count is at least
	 * currentPage*currentPageSize, e.g. page 2 of size 10 needs 20 or more rows.
	 */
	private int currentPage = 1;
	private int currentPageSize = 10;
	/**
	 * Header and footer views taken from the list widget in initControls; the footer is shown or
	 * hidden per feed.
	 */
	private HFLayerWidget mFootLayer;
	private HFLayerWidget mHeadLayer;
	/**
	 * Looked up lazily from the pull header and footer by initHeaderView and initFooterView, then
	 * cached.
	 */
	private HFLabelWidget lblDown, lblUp;
	/**
	 * imageStatus is reassigned on every getGroupData call, so it always points at the unread
	 * badge of the row bound last.
	 */
	private HFImageWidget imgDown, imgUp, imageStatus;

    @Override
    protected boolean onInit() {
    	// initIntent must run before initControls, which reads msgSwitch to choose the tab;
    	// initData runs last so it loads the feed that the login check finally left selected.
    	initIntent();
        initLayers();
        initControls();
        initData();
        return super.onInit();
    }
    
    private void initIntent(){
    	Intent intent = getIntent();
    	if(intent != null){
    		// A missing extra gives false, so an intent without it opens the system feed.
    		msgSwitch = intent.getBooleanExtra("msg_switch", false);
    	}
    }

    @Override
    protected boolean initLayers() {
    	// Title bar starts visible and the empty-state layer hidden until a load result arrives.
    	bindLayer(LAY_ID_TITLE_BAR, "layTitlebar", true);
    	bindLayer(LAY_ID_NONEWS, "layNoNews", false);
        return true;
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        // The same click listener instance is stored in the field and reused for the empty-state
        // image and both tab buttons.
        bindControl(BTN_ID_RERURN, "btnLeft", listener = new HMIOnCtrlClickListener(), true, true);
        bindControl(LST_ID_MSG, "lstMyNews", null,  false, true);
        bindControl(LBL_ID_NO_MSG, "lblNoNews", null,  false, true);
        // Label starts blank and hidden; switchLay(false) fills in feed-specific text later.
        getLabel(LBL_ID_NO_MSG).setText("");
        getLabel(LBL_ID_NO_MSG).setVisible(false);
        bindControl(IMG_ID_NO_MSG, "imgNoNews", listener, false, true);
        
		bindControl(BTN_ID_PHONE, "btnPhone", listener);
		bindControl(BTN_ID_ACCOUNT, "btnAccount", listener);

		HFLabelWidget labelwidget = getLabel("lblTitle");
		labelwidget.setVisible(false);
		layList = CldModeUtils.findLayerByName(this, "layList");
		btn_phone = getButton(BTN_ID_PHONE);
		btn_account = getButton(BTN_ID_ACCOUNT);
		// Without login only the system feed is available: msgSwitch is forced false, both tabs
		// are hidden and a fixed bold title reading system messages replaces them.
		if(!CldKAccountUtil.getInstance().isLogined()){
			msgSwitch = false;
			CldModeUtils.setWidgetVisible(false, getButton(BTN_ID_PHONE), getButton(BTN_ID_ACCOUNT));
			CldModeUtils.setWidgetVisible(true, labelwidget);
			CldRouteUtil.setBold(labelwidget, true);
			labelwidget.setSelected(true);
			labelwidget.setText("系统消息");
		}else{
			CldModeUtils.setWidgetVisible(false, labelwidget);
			CldModeUtils.setWidgetVisible(true, getButton(BTN_ID_PHONE), getButton(BTN_ID_ACCOUNT));
			// Logged in: the title label is hidden and the tab styling follows the current
			// msgSwitch.
			if(msgSwitch){
				setSwitchTab(true);
			}else{
				setSwitchTab(false);
			}
		}
        
        //设置下拉/上拉箭头和加载图标的旋转动画
        LinearInterpolator lir = new LinearInterpolator();
        // Arrow flips half a turn about its own center over 650 ms; fillAfter keeps it flipped
        // until clearAnimation is called in onFinish or onRefresh.
        mArrowAnim = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(lir);
        mArrowAnim.setDuration(650);
        mArrowAnim.setFillAfter(true);

        // Loading spinner turns once around its center in 650 ms; no repeat count is set, so each
        // start plays one turn.
        mLoadingAnim = new RotateAnimation(0, 359,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnim.setInterpolator(lir);
        mLoadingAnim.setDuration(650);

        messageAdapter = new MessageAdapter();
        // Adapter is seeded with the cached system history before any load, but the list stays
        // hidden until a load message calls switchLay(true).
        messageAdapter.setData(CldKMessageUtil.getInstance().getMessageHistory());
        messageLstWidget = (HFExpandableListWidget) CldModeUtils.findWidgetById(this, LST_ID_MSG);
        if (messageLstWidget != null) {
            messageLstWidget.setVisible(false);
            messageLstWidget.setAdapter(messageAdapter);
            messageLstWidget.setOnGroupClickListener(new MsgGroupClickListener());
            messageLstWidget.setOnItemLongClick(new OnItemLongClickListener());
            messageLstWidget.setOnHeaderPullDownListener(new MsgListDownListener());//上拉下拉动态
            messageLstWidget.setOnFootorPullUpListener(new MsgListUpListener());

            // Both views are cast to HFLayerWidget; getGroupData and setSwitchTabLay use
            // mFootLayer without a null check, so they rely on the list widget having been found
            // here.
            View bottomView = messageLstWidget.getFootorView();
            View topView = messageLstWidget.getHeaderView();
            mFootLayer = (HFLayerWidget) bottomView;
            mHeadLayer = (HFLayerWidget) topView;
        }
        return true;
    }
    
    /**
     * Only visual state: the active tab is disabled so it cannot be clicked again, and it is made
     * bold and selected. It neither changes msgSwitch nor starts a load.
     */
    private void setSwitchTab(boolean flag){
    	if(flag){
    		btn_phone.setEnabled(false);
			btn_account.setEnabled(true);
			CldRouteUtil.setBold(getButton(BTN_ID_ACCOUNT),false);
			CldRouteUtil.setBold(getButton(BTN_ID_PHONE),true);
			getButton(BTN_ID_PHONE).setSelected(true);
			getButton(BTN_ID_ACCOUNT).setSelected(false);
    	}else{
    		btn_phone.setEnabled(true);
			btn_account.setEnabled(false);
			CldRouteUtil.setBold(getButton(BTN_ID_ACCOUNT),true);
			CldRouteUtil.setBold(getButton(BTN_ID_PHONE),false);
			getButton(BTN_ID_ACCOUNT).setSelected(true);
			getButton(BTN_ID_PHONE).setSelected(false);
    	}
    }
    
    /**
     * Clears or creates the read queue, then starts an async load of the current feed. If the
     * intent carries a positive msgKuid and nobody is logged in, it first opens the login mode,
     * and both login callbacks load afterwards; otherwise it loads at once. Results come back as
     * mode messages.
     */
    private void initData(){
    	Intent intent = getIntent();
    	if(intent == null){
    		intent = new Intent();
    	}
    	if(lstMessages != null){
    		lstMessages.clear();
    	}else{
    		lstMessages = new ArrayList<CldKMessage>();
    	}
    	
    	// Only a positive msgKuid leads to the login check; 0 or a missing extra loads straight
    	// away.
    	if(intent.getLongExtra("msgKuid", 0) > 0){
    		if(!CldKAccountAPI.getInstance().isLogined()){
    			CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
        			@Override
        			public void onReturnResult() {
        				// Leaves the login mode first so the progress dialog and the load happen
        				// back on this screen; cancelling the progress leaves this screen too.
        				HFModesManager.returnMode();
        				CldProgress.showProgress(getContext().getResources().getString(R.string.loading), new CldProgress.CldProgressListener() {
    						@Override
    						public void onCancel() {
    							HFModesManager.returnMode();
    						}
    					});
        				// msgSwitch is read when the callback fires, so a tab change made in the
        				// meantime decides which feed loads.
        				if (msgSwitch) {
							CldKMessageUtil.getInstance().initMessageData(false);
						} else {
							CldKMessageUtil.getInstance().initData();
						}
        			}

        			@Override
        			public void onLoginResult(int nRetCode) {
        				HFModesManager.returnMode();
        				CldProgress.showProgress(getContext().getResources().getString(R.string.loading), new CldProgress.CldProgressListener() {
							
							@Override
							public void onCancel() {
								HFModesManager.returnMode();
							}
						});
        				if (msgSwitch) {
							CldKMessageUtil.getInstance().initMessageData(false);
						} else {
							CldKMessageUtil.getInstance().initData();
						}
        			}
        		});
    		}else{
    			if (msgSwitch) {
    				CldKMessageUtil.getInstance().initMessageData(false);
				} else {
					CldKMessageUtil.getInstance().initData();
				}
    		}
    	}else{
    		if (msgSwitch) {
				CldKMessageUtil.getInstance().initMessageData(false);
			} else {
				CldKMessageUtil.getInstance().initData();
			}
    	}
    }

    /**
     * Clears pending push notifications and copies the util's system history into the adapter.
     * When that history is null or empty, the empty-state layout is shown and the adapter keeps
     * its previous rows.
     */
    private void refreshData() {
        if (messageLstWidget == null || messageAdapter == null) {
            return;
        }
        CldMiPushAPI.cleanNotification();
        List<CldKMessageEnity> messageHistory = CldKMessageUtil.getInstance().getMessageHistory();
        if (messageHistory != null && messageHistory.size() > 0) {
            messageAdapter.setData(messageHistory);
            // Asks the underlying view to lay out again before the widget is told that its row
            // data changed.
            messageLstWidget.getObject().requestLayout();
            messageLstWidget.notifyDataChanged();
        } else {
        	switchLay(false);
        }
    }
    
    /**
     * Same flow as refreshData, but for the enterprise history, which is passed to setMsgData.
     */
    private void refreshMsgData() {
        if (messageLstWidget == null || messageAdapter == null) {
            return;
        }
        CldMiPushAPI.cleanNotification();
        List<CldKMessage> messageHistory = CldKMessageUtil.getInstance().getMsgHistory();
        if (messageHistory != null && messageHistory.size() > 0) {
        	CldLog.i("CldModeM8_S","-refreshMsgData-");
            messageAdapter.setMsgData(messageHistory);
            messageLstWidget.getObject().requestLayout();
            messageLstWidget.notifyDataChanged();
        } else {
        	switchLay(false);
        }
    }

    /**
     * Holds both feeds at once; msgSwitch picks which list drives the row count and the row
     * binding. Child counts are zero, so every entry is a flat group row.
     */
    private class MessageAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
    	private List<CldKMessageEnity> messageLst = new ArrayList<CldKMessageEnity>();
    	private List<CldKMessage> msgLst = new ArrayList<CldKMessage>();
    	
    	/**
    	 * Both footer getters return the first element, or null when the list is empty.
    	 */
    	public CldKMessageEnity getFooterMessage(){
    		if (messageLst != null && messageLst.size() > 0) {
    			return messageLst.get(0);
			}
    		return null;
    	}
    	
    	public CldKMessage getFooterMsg(){
    		if (msgLst != null && msgLst.size() > 0) {
    			return msgLst.get(0);
			}
    		return null;
    	}
    	
        /**
         * The first system row; the pull-down refresh uses its message id as the anchor for
         * downLoadingDeal.
         */
        public CldKMessageEnity getHeaderMessage() {
            if (messageLst != null && messageLst.size() > 0) {
                return messageLst.get(0);
            }
            return null;
        }
        
        public CldKMessage getHeaderMsg() {
            if (msgLst != null && msgLst.size() > 0) {
                return msgLst.get(0);
            }
            return null;
        }

        public MessageAdapter() {
        }
        /**
         * Replaces the contents with the given list: the list is copied, but the message objects
         * are shared, so setting status on an adapter row also changes the object the caller
         * passed. A null argument would throw in addAll.
         */
        public void setMsgData(List<CldKMessage> lst) {
            if (msgLst == null) {
            	msgLst = new ArrayList<CldKMessage>();
            }
            msgLst.clear();
            msgLst.addAll(lst);
        }
        
        public void setData(List<CldKMessageEnity> lst) {
            if (messageLst == null) {
                messageLst = new ArrayList<CldKMessageEnity>();
            }
            messageLst.clear();
            messageLst.addAll(lst);
        }

        @Override
        public int getGroupCount() {
        	if(msgSwitch){
        		return msgLst.size();
        	}else{
        		return messageLst.size();
        	}
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View reuseView) {
            HFLayerWidget layerWidget = (HFLayerWidget) reuseView;
            HFImageWidget myNewsIcon = (HFImageWidget) CldModeUtils.findWidgetByName(layerWidget, "imgMyNews");
            HFImageWidget lineIcon = (HFImageWidget) CldModeUtils.findWidgetByName(layerWidget, "imgMiddleLine");
            imageStatus = (HFImageWidget) CldModeUtils.findWidgetByName(layerWidget, "imgUpdate");
            HFLabelWidget titleLabel = (HFLabelWidget) CldModeUtils.findWidgetByName(layerWidget, "lblTitleNews");
            HFLabelWidget timeLabel = (HFLabelWidget) CldModeUtils.findWidgetByName(layerWidget, "lblTime");
            HFLabelWidget descLabel = (HFLabelWidget) CldModeUtils.findWidgetByName(layerWidget, "lblContent");
            // Description is limited to two lines and cut with an ellipsis at the end.
            if(descLabel != null){
            	((TextView) descLabel.getObject()).setLines(2);
            	((TextView) descLabel.getObject()).setEllipsize(TextUtils.TruncateAt.END);
            }
            
            // Decides the footer for the enterprise feed from the page threshold: on page 1
            // (threshold 10), 9 loaded rows hide the footer and 10 show it, so paging is offered
            // only when the last page came back full. The system feed always hides it.
            int currentMaxcount = currentPage*currentPageSize;
            if(msgSwitch){
            	if(msgLst.size() >= currentMaxcount){
                    mFootLayer.setVisible(true);
                } else {
                	mFootLayer.setVisible(false);
                }
            	setMsgList(groupPosition,myNewsIcon, lineIcon, titleLabel, descLabel, timeLabel,imageStatus,msgLst);
            }else{
            	mFootLayer.setVisible(false);
            	// System row: readmark 1 means read, and any other value shows the unread badge.
            	if (messageLst.get(groupPosition) != null && groupPosition < messageLst.size()) {
                    CldKMessageEnity msg = messageLst.get(groupPosition);
                    CldModeUtils.setWidgetDrawable(myNewsIcon, 51720);
                    CldModeUtils.setWidgetDrawable(lineIcon, 43800);
                    String title = msg.getTitle() == null ? " " : msg.getTitle();
                    String desc = msg.getDescription() == null ? "  " : msg.getDescription();
                    // downloadtime is in seconds and is converted to milliseconds for Date, e.g.
                    // 60 becomes 60000 ms; it is then formatted in the device time zone.
                    long time = msg.getDownloadtime() * 1000L;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String timeStr = sdf.format(new Date(time));
                    if (msg.getReadmark() != 1) {
                    	if(imageStatus != null)
                        imageStatus.setVisible(true);
                    } else {
                        if (imageStatus != null)
                        imageStatus.setVisible(false);
                    }
                    if (titleLabel != null) {
                        titleLabel.setText(title);
                    }

                    if (descLabel != null) {
                        descLabel.setText(desc);
                    }

                    if (timeLabel != null) {
                        timeLabel.setText(timeStr);
                    }

                } else {
                    // A null entry returns no view for that row.
                    return null;
                }
            }

            return layerWidget;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View reuseView) {
            return null;
        }
    }
    
    /**
     * true shows the list and hides the empty state. false hides the list and shows the empty
     * layer, label and retry image, with feed-specific text: for enterprise, a note that messages
     * appear after joining an enterprise; for system, no messages.
     */
    private void switchLay(boolean lay){
    	if(lay){
    		findWidgetById(LST_ID_MSG).setVisible(true);
    		messageLstWidget.setVisible(true);
    		getLayer(LAY_ID_NONEWS).setVisible(false);
            getLabel(LBL_ID_NO_MSG).setVisible(false);
            getImage(IMG_ID_NO_MSG).setVisible(false);
    	}else{
    		messageLstWidget.setVisible(false);
    		getLayer(LAY_ID_NONEWS).setVisible(true);
    		findWidgetById(LST_ID_MSG).setVisible(false);
    		getLabel(LBL_ID_NO_MSG).setVisible(true);
    		getImage(IMG_ID_NO_MSG).setVisible(true);
    		if(msgSwitch){
    			getLabel(LBL_ID_NO_MSG).setText("加入企业后，将看到企业发送的消息");
    		}else{
    			getLabel(LBL_ID_NO_MSG).setText("无消息");
    		}
    		
    	}
    }
    
    /**
     * Binds one enterprise row. The message content is parsed as a freight command, and the title
     * and description are built from the type of payload; unknown payloads fall back to the raw
     * title and content. Labels, time and badge are only written when parsing returns an entity.
     */
    private void setMsgList(int groupPosition,HFImageWidget myNewsIcon, HFImageWidget lineIcon,
    		HFLabelWidget titleLabel, HFLabelWidget descLabel,HFLabelWidget timeLabel,
    		HFImageWidget updateStatus, List<CldKMessage> msgList){
    	if (msgList.get(groupPosition) != null && groupPosition < msgList.size()) {
            CldKMessage msg = msgList.get(groupPosition);
            CldModeUtils.setWidgetDrawable(myNewsIcon, 51720);
            CldModeUtils.setWidgetDrawable(lineIcon, 43800);
            String title;
            String desc;
            String timeStr;
            CldDeliTmsMessageUtil.CldTmsMsgEnity message = CldDeliTmsMessageUtil.parseTmsMessage(msg.content);
            if(message != null){
            	if(message.data != null && message.data instanceof CldDeliTmsMessageUtil.CldTmsJoinGroupComd){
            		CldDeliTmsMessageUtil.CldTmsJoinGroupComd teamSelfInfo = (CldDeliTmsMessageUtil.CldTmsJoinGroupComd)message.data;
            		desc = "示例物流邀请您加入" + teamSelfInfo.groupName + ",点击进详情查看";
            		title = "邀请加入车队：" + teamSelfInfo.corpName;
            	}else if(message.data != null && message.data instanceof CldDeliTmsMessageUtil.CldTmsDispatchComd){
            		CldDeliTmsMessageUtil.CldTmsDispatchComd teamDispatchInfo = (CldDeliTmsMessageUtil.CldTmsDispatchComd)message.data;
            		desc = "收到调度消息,点击进详情查看位置点";
            		title = "调度消息：" + teamDispatchInfo.corpName;
            	}else if(message.data != null && message.data instanceof CldDeliTmsMessageUtil.CldTmsKickOutComd){
            		CldDeliTmsMessageUtil.CldTmsKickOutComd teamOutInfo = (CldDeliTmsMessageUtil.CldTmsKickOutComd)message.data;
            		desc = "您已退出" + teamOutInfo.groupName;
            		title = "退出车队：" + teamOutInfo.corpName;
            	}else if(message.data != null && message.data instanceof CldDeliTmsMessageUtil.CldTmsNewTaskComd){
            		CldDeliTmsMessageUtil.CldTmsNewTaskComd newTask = (CldDeliTmsMessageUtil.CldTmsNewTaskComd)message.data;
            		title = "运货单消息：" + newTask.corpName;
            		// Description is the task id followed by the store count in brackets, e.g. id
            		// 42 with 3 stops gives 42(共3个送货点).
            		desc = newTask.taskId + "(共" + newTask.storeCount + "个送货点)";
            	}else if(message.data != null && message.data instanceof CldDeliTmsMessageUtil.CldTmsTaskStatusComd){
            		CldDeliTmsMessageUtil.CldTmsTaskStatusComd taskstatus = (CldDeliTmsMessageUtil.CldTmsTaskStatusComd)message.data;
            		title = "更新运货单：" + taskstatus.corpName;
            		desc = "运货单" + taskstatus.taskId + "已更新";
            	}else if(message.data != null && message.data instanceof CldDeliTmsMessageUtil.CldTmsTaskCancelComd){
            		CldDeliTmsMessageUtil.CldTmsTaskCancelComd taskCancel = (CldDeliTmsMessageUtil.CldTmsTaskCancelComd)message.data;
            		title = "取消运货单：" + taskCancel.corpName;
            		desc = "运货单" + taskCancel.taskId + "已取消";
            	}else if(message.data != null && message.data instanceof CldDeliTmsMessageUtil.CldTmsCommonComd){
            		CldDeliTmsMessageUtil.CldTmsCommonComd taskCancel = (CldDeliTmsMessageUtil.CldTmsCommonComd)message.data;
            		title = "货运消息：" + taskCancel.corpName;
            		desc = taskCancel.content;
            	}else{
            		// Blank placeholders of one and two spaces stand in for a null title or
            		// content.
            		title = msg.title == null ? " " : msg.title;
            		desc = msg.content == null ? "  " : msg.content;
            	}
                // Seconds to milliseconds, the same as the system-row timestamp.
                long time = msg.downloadtime*1000L;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                timeStr = sdf.format(new Date(time));
                // 状态 3 表示已读
                if (msg.status != 3) {
                	if(updateStatus != null)
                	updateStatus.setVisible(true);
                } else {
                    if (updateStatus != null)
                    updateStatus.setVisible(false);
                }
                if (titleLabel != null) {
                    titleLabel.setText(title);
                }

                if (descLabel != null) {
                    descLabel.setText(desc);
                }

                if (timeLabel != null) {
                    timeLabel.setText(timeStr);
                }
            }

        }
    }
    
    /**
     * Long press deletes a system message after a confirm dialog; the enterprise feed is ignored.
     * The index is checked against messageLst before it is read.
     */
    private class OnItemLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener {

        @Override
        public void onItemLongClick(View converView, boolean headerOrFooter, int groupPosition, int childPosition) {
            if (messageAdapter.messageLst != null) {
                if (groupPosition >= 0 && groupPosition < messageAdapter.messageLst.size()) {
                    final CldKMessageEnity msg = messageAdapter.messageLst.get(groupPosition);
                    if (msg == null) {
                        return;
                    }
                    if(msgSwitch){
                    	return;
                    }
                    CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, "确定删除此条消息?", "确定", "取消", new CldPromptDialog.PromptDialogListener() {

                        @Override
                        public void onSure() {
                            // Progress is shown only when the message has a positive kuid, which
                            // is why the result handler checks isShowProgress before cancelling.
                            if (msg.getKuid() > 0) {
                                CldProgress.showProgress("删除中...");
                            }

                            CldKMessageUtil.getInstance().deleteMessage(msg, new ICldResultListener() {

                                @Override
                                public void onGetResult(int rt) {
                                    if(CldProgress.isShowProgress()) {
                                        CldProgress.cancelProgress();
                                    }
                                    // 0 means deleted, and the rows are then reloaded from the
                                    // util's history; 10001 shows the network error toast, and any
                                    // other code shows the server error toast.
                                    if (rt == 0) {
                                        ToastDialog.showToast(getContext(), "删除成功");
                                        refreshData();
                                    } else if (rt == 10001) {
                                        Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                                    } else {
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
        }
    }

    /**
     * Opens an enterprise message. If it is unread, it is marked read (status 3) locally, added to
     * the read queue, and the whole queue is sent at once; then parseMsgData handles the message.
     * The queue is not cleared here, so it grows until initData runs.
     */
    private void enterpriseMsgItemClick(int groupPosition) {
        if (lstMessages == null) {
            return;
        }
        if (messageAdapter == null || messageAdapter.msgLst == null) {
            return;
        }
        CldKMessage msg = messageAdapter.msgLst.get(groupPosition);
        if (msg == null) {
            return;
        }
        if (msg.status != 3) {
            if (messageAdapter.msgLst != null && messageAdapter.msgLst.size() > 0) {
            	// msg is the same object as this list element, so msg.status becomes 3 as well.
            	messageAdapter.msgLst.get(groupPosition).status = 3;//标签改为已读
            	lstMessages.add(messageAdapter.msgLst.get(groupPosition));
            }
            updateMessageStatus();
        }
        List<Object> objs = new ArrayList<Object>();
        objs.add(msg);
        CldKMessageUtil.getInstance().parseMsgData(objs,getActivity(),0);
        
    }
    
    // 消息item点击
    private class MsgGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        /**
         * Enterprise rows go to enterpriseMsgItemClick. A system row is marked read on the server
         * and locally, and then routed by followAct: 3 opens the URL in an H5 page when it is set
         * and the network is up; 4 fetches user info and then opens the authentication mode; any
         * other value opens the detail screen.
         */
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layerWidget, int groupPosition) {
        	if(msgSwitch){
        		enterpriseMsgItemClick(groupPosition);
        	}else{
        		if (messageAdapter == null || messageAdapter.messageLst == null) {
                    return;
                }
                CldKMessageEnity msg = messageAdapter.messageLst.get(groupPosition);
                if (msg == null) {
                    return;
                }
                if (msg.getReadmark() != 1) {
                    // Sets the flag locally and refreshes straight after the server call, so the
                    // unread badge disappears without waiting for a reply.
                    CldKMiMessageAPI.getInstance().updateMessageStatus(msg.getMessageId());
                    msg.setReadmark(1);
                    refreshData();
                }
                String activityUrl = msg.getFollowActVal();
                int followAct = msg.getFollowAct();
                switch (followAct) {
                    case 3:
                        // With no URL, both 3 and 4 fall back to the detail screen.
                        if (TextUtils.isEmpty(activityUrl)) {
                            enterMsgDetail(msg);
                        } else if (CldPhoneNet.isNetConnected()) {
                            CldKMessageUtil.getInstance().enterH5Activity(msg, 4);
                        } else {
                            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 4:
                        if (TextUtils.isEmpty(activityUrl)) {
                            enterMsgDetail(msg);
                        } else {
                            CldProgress.showProgress();
                            // Progress is closed on every result; only errorCode 0 goes on to the
                            // auth mode.
                            CldKAccountAPI.getInstance().requestUserInfo(new CldKAccountAPI.ICldGetUserInfoListener() {
                                @Override
                                public void onGetUserInfoResult(int errorCode) {
                                    CldProgress.cancelProgress();
                                    if (errorCode == 0) {
                                        CldKAccountUtil.getInstance().turnStarAuthMode(true);
                                    } else {
                                        CldModeUtils.showToast(R.string.common_network_abnormal);
                                    }
                                }
                            });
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
     * msg.obj must be an Integer error code, since any other type makes the cast throw. 10003 and
     * 10005 show the server error toast; -1, 10001 and 10002 show the network error toast;
     * anything else, including 0, stays silent.
     */
    private void handleErrCode(Message msg) {
        if (msg == null || msg.obj == null) {
            return;
        }
        int errCode = (Integer) msg.obj;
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

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2107:
                    switchLay(true);
                    if (msgSwitch) {
                    	refreshMsgData();
					} else {
						refreshData();
					}
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    handleErrCode(msg);
                    break;
                case 2108:
                case 2109:
                	// For 2108 and 2109 the enterprise feed shows the empty layout, while the
                	// system feed picks its layout from hasMsg().
                	if (CldProgress.isShowProgress()) {
                		CldProgress.cancelProgress();
                	}
                	if (msgSwitch) {
                		switchLay(false);
                		refreshMsgData();
					} else {
						switchLay(CldKMessageUtil.getInstance().hasMsg());
						refreshData();
					}
                	handleErrCode(msg);
                    break;
                case 2110:
                    switchLay(true);
                    if (msgSwitch) {
                    	refreshMsgData();
					} else {
						refreshData();
					}
                    uninitHeaderView();
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    handleErrCode(msg);
                    break;
                case 2111:
                    switchLay(true);
                    if (msgSwitch) {
                    	refreshMsgData();
					} else {
						refreshData();
					}
                    uninitHeaderView();
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    handleErrCode(msg);
                    break;
                //上拉加载更多
                case 2112:
                    // Also posted directly by the footer's pull-up in the system feed, which has
                    // no paging, so the footer resets without a load.
                    switchLay(true);
                    if (msgSwitch) {
                    	refreshMsgData();
					} else {
						refreshData();
					}
                    uninitFooterView();
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    handleErrCode(msg);
                    break;
                case 2113:
                    switchLay(true);
                    if (msgSwitch) {
                    	refreshMsgData();
					} else {
						refreshData();
					}
                    uninitFooterView();
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    // Errors from 2113 and 2115 are only shown for the system feed.
                    if (!msgSwitch) {
                    	 handleErrCode(msg);
					}
                   
                    break;
                case 2300:
                	// Reloads the current feed from scratch, which also clears the read queue.
                	initData();
                    break;
                case 2114:
                    switchLay(true);
                    if (msgSwitch) {
                    	refreshMsgData();
					} else {
						refreshData();
					}
                    uninitHeaderView();
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    handleErrCode(msg);
                    break;
                case 2115:
                    switchLay(true);
                    if (msgSwitch) {
                    	refreshMsgData();
					} else {
						refreshData();
					}
                    uninitFooterView();
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                     
                    if (!msgSwitch) {
                    	handleErrCode(msg);
					}
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Switches to the enterprise feed: the list is hidden and msgSwitch set before the tab
     * styling, then a fresh enterprise load starts; the list reappears when a result message
     * arrives.
     */
    private void getEnterpriseMsg() {
    	setSwitchTabLay(true);
		CldRouteUtil.setBold(getButton(BTN_ID_PHONE), true);
		CldRouteUtil.setBold(getButton(BTN_ID_ACCOUNT), false);
		getButton(BTN_ID_PHONE).setSelected(true);
		getButton(BTN_ID_ACCOUNT).setSelected(false);
		CldKMessageUtil.getInstance().initMessageData(false);
    }

    /**
     * Switches to the system feed; initData also empties the enterprise read queue.
     */
    private void getSystemMsg() {
    	setSwitchTabLay(false);
        CldRouteUtil.setBold(getButton(BTN_ID_ACCOUNT), true);
        CldRouteUtil.setBold(getButton(BTN_ID_PHONE), false);
        getButton(BTN_ID_ACCOUNT).setSelected(true);
        getButton(BTN_ID_PHONE).setSelected(false);
    	initData();
    }
    
    /**
     * Sets msgSwitch and hides the list, so no rows of the old feed show while the new one loads.
     * The footer is only shown for the enterprise feed, which pages.
     */
    private void setSwitchTabLay(boolean flag){
    	messageLstWidget.setVisible(false);
    	findWidgetById(LST_ID_MSG).setVisible(false);
    	if(flag){
    		msgSwitch = true;
    		mFootLayer.setVisible(true);
    	}else{
    		mFootLayer.setVisible(false);
    		msgSwitch = false;
    	}
    }
    
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
	            case BTN_ID_RERURN:
	            	// Sends the enterprise read queue before leaving; the system feed marks
	            	// messages read on click instead.
	            	if(msgSwitch){
	        			updateMessageStatus();
	        		}
		            CldGuideCommentUtils.showCommentGuide();
		        	HFModesManager.returnToMode("M");
	                break;
	            case BTN_ID_PHONE:
	            	// Repeats the enable state from setSwitchTab so the tab cannot be clicked
	            	// twice while the load runs.
	            	btn_phone.setEnabled(false);
	    			btn_account.setEnabled(true);
	                getEnterpriseMsg();
	                break;
	            case BTN_ID_ACCOUNT:
	            	btn_phone.setEnabled(true);
	    			btn_account.setEnabled(false);
	                getSystemMsg();
	                break;
                case IMG_ID_NO_MSG:
                    // Tapping the empty-state image retries the load for the current feed.
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    // 下拉刷新逻辑
    private class MsgListDownListener implements HFExpandableListWidget.OnPullGestureListener {
        /**
         * Binds the header widgets on first use, then shows the arrow and flips it to hint that
         * releasing will refresh.
         */
        @Override
        public void onBegin(View header) {
            initHeaderView(header);
            if(lblDown == null || imgDown == null) {
                return;
            }

            imgDown.setImageDrawable(HFModesManager.getDrawable(44250));
            ((ImageView) imgDown.getObject()).startAnimation(mArrowAnim);
            lblDown.setText(getResources().getString(R.string.release_to_refresh));
        }

        @Override
        public void onFinish(View header) {
            initHeaderView(header);
            if(lblDown == null || imgDown == null) {
                return;
            }

            // Same arrow drawable, with the flip cleared, so the arrow points back down.
            imgDown.setImageDrawable(HFModesManager.getDrawable(44250));
            ((ImageView) imgDown.getObject()).clearAnimation();
            lblDown.setText(getResources().getString(R.string.release_to_refresh));

        }

        @Override
        public void onRefresh(View header) {

            // Shows the spinner and refreshes. The enterprise feed goes back to page 1 and
            // reloads; the system feed asks for messages newer than the first row, or runs a full
            // load when the list is empty.
            initHeaderView(header);
            if(lblDown == null || imgDown == null) {
                return;
            }

            lblDown.setText(getResources().getString(R.string.loading));
            ((ImageView) imgDown.getObject()).clearAnimation();
            imgDown.setImageDrawable(HFModesManager.getDrawable(41760));
            ((ImageView) imgDown.getObject()).startAnimation(mLoadingAnim);

            if (messageAdapter != null) {
            	messageAdapter.getHeaderMsg();
                CldKMessageEnity messageEnity = messageAdapter.getHeaderMessage();
                if(msgSwitch){
                	currentPage = 1;
                	// Resetting currentPage also lowers the footer threshold in getGroupData back
                	// to one page.
                	CldKMessageUtil.getInstance().initMessageData(true);
                }else{
                	if (messageEnity != null) {
                		CldKMessageUtil.getInstance().downLoadingDeal(messageEnity.getMessageId());
                	} else {
                		CldKMessageUtil.getInstance().initData();
                	}
                }
            }
        }

        @Override
        public void onFlingStop(View header) {
        }

        @Override
        public void onTouchScroll(View header, int scrollY) {

        }
    }


    // 上拉加载更多逻辑
    private class MsgListUpListener implements HFExpandableListWidget.OnPullGestureListener {

        @Override
        public void onBegin(View header) {
            // Same as the header, but using the footer widgets and the up-arrow drawable.
            initFooterView(header);
            if(lblUp == null || imgUp == null) {
                return;
            }

            lblUp.setText(getResources().getString(R.string.release_to_refresh));

            imgUp.setImageDrawable(HFModesManager.getDrawable(44260));
            ((ImageView) imgUp.getObject()).startAnimation(mArrowAnim);
        }

        @Override
        public void onFinish(View header) {
            initFooterView(header);
            if(lblUp == null || imgUp == null) {
                return;
            }

            // Back to the idle pull-up prompt with the arrow flip cleared.
            lblUp.setText(getResources().getString(R.string.pullup_to_load));
            imgUp.setImageDrawable(HFModesManager.getDrawable(44260));
            ((ImageView) imgUp.getObject()).clearAnimation();
        }

        @Override
        public void onRefresh(View header) {
            // Shows the spinner and asks for the next page. The enterprise feed raises currentPage
            // first, e.g. 1 to 2, so the footer stays only if at least 20 rows arrive; the system
            // feed only posts 2112 to close the footer.
            initFooterView(header);
            if(lblUp == null || imgUp == null) {
                return;
            }

            lblUp.setText(getResources().getString(R.string.loading));
            ((ImageView) imgUp.getObject()).clearAnimation();
            imgUp.setImageDrawable(HFModesManager.getDrawable(41760));
            ((ImageView) imgUp.getObject()).startAnimation(mLoadingAnim);
            if(msgSwitch){
            	currentPage++;
            	CldKMessageUtil.getInstance().upLoadingDeal();
            }else{
            	HFModesManager.sendMessage(null, 2112, null, null);
            }
            
        }

        @Override
        public void onFlingStop(View header) {
        }

        @Override
        public void onTouchScroll(View header, int scrollY) {

        }
    }

    /**
     * Looks the widgets up once from the header layer; later calls reuse the cache, which assumes
     * the list keeps the same header view.
     */
    private void initHeaderView(View header) {
        if(lblDown == null || imgDown == null) {
            HFLayerWidget layerWidget = (HFLayerWidget) header;
            lblDown = (HFLabelWidget) layerWidget.findWidgetByName("lblPull");
            imgDown = (HFImageWidget) layerWidget.findWidgetByName("imgPull");
        }
    }

    private void initFooterView(View footer) {
        if(lblUp == null || imgUp == null) {
            HFLayerWidget layerWidget = (HFLayerWidget) footer;
            lblUp = (HFLabelWidget) layerWidget.findWidgetByName("lblPull1");
            imgUp = (HFImageWidget) layerWidget.findWidgetByName("imgPull1");
        }

    }

    /**
     * Tells the list that the header refresh is done and restores the idle pull-down text and
     * arrow drawable.
     */
    private void uninitHeaderView() {
        if(messageLstWidget != null) {
            messageLstWidget.onHeaderRefreshComplete();
        }

        if(lblDown != null || imgDown != null) {
            lblDown.setText("下拉刷新");
            Drawable drawable = HFModesManager.getDrawable(44250);
            if (drawable != null) {
                imgDown.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Footer counterpart of uninitHeaderView; it also stops the spinner before restoring the
     * up-arrow drawable.
     */
    private void uninitFooterView() {
        if(messageLstWidget != null) {
            messageLstWidget.onFooterRefreshComplete();
        }

        if(lblUp != null || imgUp != null) {
            lblUp.setText("上拉加载更多");
            ((ImageView) imgUp.getObject()).clearAnimation();
            Drawable drawable = HFModesManager.getDrawable(44260);
            if (drawable != null) {
                imgUp.setImageDrawable(drawable);
            }
        }

    }

    /**
     * Sends every queued read message in one request; the result is ignored, and the queue is left
     * as it is.
     */
    private void updateMessageStatus() {
        if (lstMessages != null && lstMessages.size() > 0) {
            CldKMessageAPI.getInstance().updateMsgStatus(lstMessages, new CldKMessageAPI.ICldKMStatusListener() {
                @Override
                public void onUpdateResult(int nRetCode, List<CldKMessage> lstMsg) {
                }
            });
        }
    }

    /**
     * Re-renders the rows from the adapter's current lists without a new load, so read flags set
     * while away show up.
     */
    @Override
    protected boolean onReEnter() {
        messageLstWidget.notifyDataChanged();
        return super.onReEnter();
    }
    
    /**
     * Opens the detail mode with the whole entity passed as the intent extra "msg".
     */
    private void enterMsgDetail(CldKMessageEnity msg){
    	Intent intent = new Intent();
        intent.setClass(getContext(), CldModeM84.class);
        intent.putExtra("msg", msg);
        HFModesManager.createMode(intent);
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument argument) {
        // 返回键抬起
        if (argument.eventType == HPWidgetEventType.eWidgetEventType_Key && argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                && argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            if(msgSwitch){
    			updateMessageStatus();
    		}
            HFModesManager.returnToMode("M");
            return true;
        }

        return super.onMessageProc(argument);
    }

    @Override
    protected String getModeName() {
        return "M8.lay";
    }
}
