/*
 * Runs a voice-input screen: it plays a cue, records through the shared SpeachManager, and moves
 * the prompts through listening, parsing, success, no-voice and error states. Every state change
 * is a SpeachHandler message, posted by button clicks, by the speech listener callbacks or by
 * earlier states as timeouts. Each submit replaces a pending message of the same code, so a
 * timeout can be rescheduled or cancelled. A recognised phrase goes to the traffic answer lookup
 * when it has a traffic keyword, and to the general speech result handler otherwise. Mode message
 * 2377 then picks the follow-up mode, and 2378 posts an error.
 */
package com.belbetra.cm.ui.speach.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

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

import com.belbetra.cm.broadcast.CldNetConnectionChangeReceiver;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.mode.CldModeS11;
import com.belbetra.cm.ui.tmcanswer.mode.CldModeT4;
import com.belbetra.cm.ui.tmcanswer.mode.CldModeT42;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTMCAnswerUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.speach.BezierView;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.cm.util.speach.SpeachManager;
import com.belbetra.cm.util.speach.SpeachUIUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeC4 extends BaseHFModeFragment {

    private final String TAG = CldModeC4.class.getSimpleName();

    /**
     * Obtained in initParams; every start, stop, cancel and state query goes through the
     * null-checked wrappers near the end of the class.
     */
    private SpeachManager mSpeachMgr;
    // layer
    private HFLayerWidget laySpeak;
    private HFLayerWidget layPrompt;
    // button
    private HFButtonWidget btnLeft;
    private HFButtonWidget btnSpeak;
    // image
    private HFImageWidget imgPro;
    // list
    private HFExpandableListWidget mListGuide;
	/**
	 * Created in code by initDatas and inserted into laySpeak rather than taken from the layout;
	 * onVoice drives its amplitude.
	 */
	private BezierView bezierView;
    
    // 控件-按钮标识
    private final int WIDGET_ID_BTN_LEFT = 1;
    /**
     * Ids given to bindControl and matched in HMIOnCtrlClickListener.onClick.
     */
    private final int WIDGET_ID_BTN_RIGHT = 2;
    private final int WIDGET_ID_BTN_SPEAK = 3;
    
    // 语音控制标识
    private final int MSG_ID_HANDLER_START = 0XFF;
    /**
     * A normal cycle runs START, then RECORD after 500 ms, then CURTIME repeating with a 5 s
     * NOVOICE timeout, then PARSE with a 10 s ERROR timeout, and ends in SUCCESS or ERROR.
     */
    private final int MSG_ID_HANDLER_NOVOICE = 0X100;
    private final int MSG_ID_HANDLER_ADVICE = 0X101;
    private final int MSG_ID_HANDLER_SUCCESS = 0X102;
    private final int MSG_ID_HANDLER_ERROR = 0X103;
    private final int MSG_ID_HANDLER_PARSE = 0X104;
    private final int MSG_ID_HANDLER_CURTIME = 0X105;
    private final int MSG_ID_HANDLER_RECORD = 0X106;
    
    /**
     * Created once in initParams; while it is null the submit and remove helpers do nothing.
     */
    private SpeachHandler handler = null;
    private HMIOnCtrlClickListener mListener;
    /**
     * Last recognised text. It is cleared when each recording starts and on error 10118, and it is
     * read by SUCCESS, NOVOICE and message 2377 as the search word.
     */
    private String reuslt;
    
    /**
     * Incremented for each 2377 message that passes the direct-search branch, and reset to 0 when
     * a traffic keyword is found.
     */
    private int mTime = 0;
    private final int TIME_SECOND = 1000;
    /**
     * Set the first time the permission dialog is requested and never cleared here, so the dialog
     * is requested at most once per instance.
     */
    private boolean isDialog = false;
	/**
	 * Drives the animated dots; only its value modulo 4 is used.
	 */
	private int mCurCount_SpeakText = 0;
    /**
     * Set when leaving through the right button or the back key. SUCCESS still updates the screen
     * but then skips dispatching the result; the flag is never reset here.
     */
    private boolean isStopHandleResult = false;
    /**
     * Lets NOVOICE act only once per recording; RECORD resets it.
     */
    private boolean isOuttime = false;
    /**
     * Names of every prompt label; setPromptLbl hides all of them before showing the chosen ones.
     */
    private List<String> labelList = new ArrayList<String>();
    
	@Override
	protected boolean onInit() {
	    // The order matters. initParams creates the handler and manager, initControls finds the
	    // widgets, and initDatas reads their bounds and posts START, which needs the handler.
	    initParams();
		initControls();
		initDatas();
		return super.onInit();
	}

	/*初始化参数*/
	private void initParams() {
	    labelList.add("lblSpeak");
	    labelList.add("lblKnock");
	    labelList.add("lblAdvice");
	    labelList.add("lblNow");
	    labelList.add("lblAddress");
	    labelList.add("lblNoneVoice");
	    labelList.add("lblSearch");
	    labelList.add("lblTry");
	    labelList.add("lblReminder");
	    labelList.add("lblSlowly");
		labelList.add("lblClickOn");
	    
	    mSpeachMgr = SpeachManager.getInstance(getContext());
	    // The guard keeps one handler when onResume runs onInit again.
	    if (handler == null) handler = new SpeachHandler();
	    // Paired with the unregister call in onClose.
	    CldNetConnectionChangeReceiver.getInstance().registerNetChangeReceiver(getContext());
    }

	@Override
	protected String getModeName() {
		return "C4.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
	    setOnMessageListener(new HMIOnMessageListener());
        mListener = new HMIOnCtrlClickListener();
        // May be null; initDatas checks before setting the adapter.
        mListGuide = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "lstGuide");
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mListener);
        bindControl(WIDGET_ID_BTN_SPEAK, "btnSpeak", mListener);
        
        getLayer("layGuide").setVisible(false);
        laySpeak = getLayer("laySpeak");
        btnSpeak = getButton("btnSpeak");
        
        imgPro = getImage("imgPro");
		return true;
	}

	private void initDatas() {
		HFWidgetBound btnBound = btnSpeak.getBound();
		HFWidgetBound layBound = laySpeak.getBound();
		
		// The wave view spans the layer's width and the button's height, offset to the button's
		// row inside the layer. For example, a layer top of 100, a button top of 340 and a height
		// of 120 give y 240 and height 120.
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(layBound.getWidth(), btnBound.getHeight(), 0, btnBound.getTop() - layBound.getTop());
		// On a repeat init from onResume the old wave view is removed first, so views do not
		// stack.
		if (bezierView != null) {
			laySpeak.removeView(bezierView);
		}
		bezierView = new BezierView(getContext());
		// Index 1 inserts it after the layer's first child.
		laySpeak.addView(bezierView, 1, lp);
		CldModeUtils.setWidgetDrawable(btnSpeak, 52080);
		SpeachUIUtils.setBtnSpeakBackground(btnSpeak);
	    
        if (mListGuide != null) {
            mListGuide.setAdapter(new ListAdapter());
            mListGuide.notifyDataChanged();
        }
        setPromptLbl("lblKnock");
        setWaveAnimVisible(false);
        // Posting START at once makes recognition begin as soon as the screen is set up.
        submitHandlerMsg(MSG_ID_HANDLER_START, 0);
	}
	
	/**
	 * Hides every label in labelList, then shows each named one, skipping empty names. For
	 * example, ("lblKnock","lblNoneVoice") leaves just those two visible.
	 */
	private void setPromptLbl(String...ids) {
	    getLayer("layPrompt").setVisible(true);
	    for (String tag : labelList) {
	    	if(TextUtils.isEmpty(tag)){
	    		continue;
	    	}
        	getLabel(tag).setVisible(false);
        }
	    for (String id : ids) {
	    	if(TextUtils.isEmpty(id)){
	    		continue;
	    	}
	        getLabel(id).setVisible(true);
        }
	}
	
	/**
	 * Always hides layList first, then shows each named layer. setPrompLay("") leaves the list
	 * hidden because empty names are skipped, while setPrompLay("layList") shows it again.
	 */
	private void setPrompLay(String ...laynames) {
        getLayer("layList").setVisible(false);
        for (String name : laynames) {
        	if(TextUtils.isEmpty(name)){
	    		continue;
	    	}
            getLayer(name).setVisible(true);
        }
    }
	
	/**
	 * Drops all eight codes, so no timeout from an earlier state fires into a later one.
	 */
	private void clearHandlerMsgQueue() {
        removeHandlerMsg(MSG_ID_HANDLER_START);
        removeHandlerMsg(MSG_ID_HANDLER_NOVOICE);
        removeHandlerMsg(MSG_ID_HANDLER_ADVICE);
        removeHandlerMsg(MSG_ID_HANDLER_SUCCESS);
        removeHandlerMsg(MSG_ID_HANDLER_ERROR);
        removeHandlerMsg(MSG_ID_HANDLER_PARSE);
        removeHandlerMsg(MSG_ID_HANDLER_CURTIME);
        removeHandlerMsg(MSG_ID_HANDLER_RECORD);
    }
	
	private void removeHandlerMsg(int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }
	
	/**
	 * Removing before sending keeps at most one pending message per code, and a repost restarts
	 * its delay; CURTIME uses this to tick every 400 ms.
	 */
	private void submitHandlerMsg(int what, long delay) {
        if (handler != null) {
            handler.removeMessages(what);
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }
    
	@Override
	protected boolean onClose() {
	    CldLog.p(TAG + "---onClose");
	    CldNetConnectionChangeReceiver.getInstance().unregisterNetChangeReceiver(getContext());
	    return super.onClose();
	}
	
	@Override
    public void onPause() {
	    CldLog.p(TAG + "---onPause");
	    // Stops recognition and drops every pending message, so neither a timeout nor a queued
	    // RECORD fires while paused.
	    cancelSpeachService();
	    clearHandlerMsgQueue();
	    setWaveAnimVisible(false);
        super.onPause();
	}
	
	@Override
	public void onResume() {
		CldLog.p(TAG + "---onResume");
		// Each resume while attached reruns onInit, which rebuilds the wave view and posts START,
		// so recognition restarts on every return.
		if (isAdded()) {
			onInit();
		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
	    CldLog.p(TAG + "---onStop");
	    super.onStop();
	}
	
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    break;
                case WIDGET_ID_BTN_RIGHT:
                    // The queue is not cleared here; the flag stops an already queued SUCCESS from
                    // dispatching its result.
                    isStopHandleResult = true;
					cancelSpeachService();
					CldMoreUtil.mIsShowMoreFragment = false;
					HFModesManager.returnToMode("A");
					CldSpeachUtils.stopPlaySystemVoice();
                    break;
                case WIDGET_ID_BTN_SPEAK:
                    // While the manager reports it is in service, a press stops the service;
                    // otherwise it restarts the whole cycle through START.
                    if (isOnSpeachService()) {
						stopSpeachService();
					} else {
						submitHandlerMsg(MSG_ID_HANDLER_START, 0);
					}
                    break;
                default:
                    break;
            }
        }
	
	}
	
	@Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument msgEvent) {
        if (msgEvent.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            // Only the key-up of back is consumed; every other event goes to the superclass.
            if (msgEvent.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK && msgEvent.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                isStopHandleResult = true;
				cancelSpeachService();
				HFModesManager.returnMode();
                CldSpeachUtils.stopPlaySystemVoice();
                return true;
            }
        }
        return super.onMessageProc(msgEvent);
    }
	
	/**
	 * Each case sets the prompt layer, the labels and the button animation state, then schedules
	 * the next step. The state is 0 while recording, 1 while parsing or on success, and 2 when
	 * idle.
	 */
	class SpeachHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_HANDLER_START:// 开始识别
                    SpeachUIUtils.printLog(TAG + "开启服务");
                    // Cancels any running session and pending messages before the cue; the 500 ms
                    // RECORD delay separates the cue from the start of recording.
                    cancelSpeachService();
                    clearHandlerMsgQueue();
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 2);
                    setWaveAnimVisible(false);
                    setPrompLay("layList");
                    CldSpeachUtils.stopPlaySystemVoice();
                    CldSpeachUtils.playWarningSound(100);
                    submitHandlerMsg(MSG_ID_HANDLER_RECORD, 500);
                    break;
                case MSG_ID_HANDLER_NOVOICE:// 未识别
                    SpeachUIUtils.printLog(TAG + "没说话");
                    // Acts only once per recording and only when nothing has been recognised;
                    // ADVICE follows after 5 s.
                    if(!isOuttime && TextUtils.isEmpty(reuslt)){
						cancelSpeachService();
						CldSpeachUtils.startPlayVoice(R.string.speach_novoice);
						submitHandlerMsg(MSG_ID_HANDLER_ADVICE, 5000);
						setPrompLay("");
						setPromptLbl("lblKnock","lblNoneVoice");
						SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 2);
						setWaveAnimVisible(false);
						isOuttime = true;
					}
                    break;
                case MSG_ID_HANDLER_ADVICE:// 未识别建议
                    SpeachUIUtils.printLog(TAG + " 建议");
                    // Leaves nothing pending, so recording restarts only when the speak button is
                    // pressed.
                    clearHandlerMsgQueue();
                    setPrompLay("layList");
                    setPromptLbl("lblKnock");
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 2);
                    break;
                case MSG_ID_HANDLER_SUCCESS:// 成功
                    SpeachUIUtils.printLog(TAG + "成功");
                    // Clearing the queue also drops the pending 10 s ERROR timeout that PARSE
                    // posted.
                    cancelSpeachService();
                    clearHandlerMsgQueue();
                    CldSpeachUtils.playWarningSound(101);
                    setPrompLay("");
                    setPromptLbl("lblSearch", "lblAddress");
                    getLabel("lblAddress").setText(reuslt);
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 1);
                    setWaveAnimVisible(false);
                    // The flag is checked after the screen update, so the recognised text stays
                    // visible even when dispatch is skipped.
                    if(isStopHandleResult){
						/*语音栏目取消-停止处理语音返回结果*/
						break;
					}
                    // A non-empty keyword sends the text to the traffic answer lookup; otherwise
                    // the generic speech handler gets the full text.
                    String key = CldTMCAnswerUtil.getTMCAnswerKeyWord(reuslt);
                    if (!TextUtils.isEmpty(key)) { // 如果是交通事件关键字
                        CldTMCAnswerUtil.getTMCAnswerResult(key);
                        mTime = 0;
                    } else { // 否则交由通用语音结果处理
                        CldSpeachUtils.handleSpeachResult(getContext(), reuslt);
                    }
                    break;
                case MSG_ID_HANDLER_ERROR:// 错误识别
                    SpeachUIUtils.printLog(TAG + "错误");
                    cancelSpeachService();
                    CldSpeachUtils.startPlayVoice(R.string.speach_parse_error);
                    setPrompLay("");
                    setPromptLbl("lblKnock", "lblTry", "lblReminder");
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 2);
                    // Ends the dots loop; ADVICE after 5 s restores the idle prompt.
                    removeHandlerMsg(MSG_ID_HANDLER_CURTIME);
                    submitHandlerMsg(MSG_ID_HANDLER_ADVICE, 5000);
                    break;
                case MSG_ID_HANDLER_PARSE:// 解析中
                    SpeachUIUtils.printLog(TAG + " 解析中");
                    setPrompLay("");
                    setPromptLbl("lblNow");
                    // If no result arrives within 10 s, ERROR fires; SUCCESS, or an empty result,
                    // clears it first.
                    submitHandlerMsg(MSG_ID_HANDLER_ERROR, 10 * TIME_SECOND);
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 1);
                    setWaveAnimVisible(false);
                    break;
                case MSG_ID_HANDLER_CURTIME:// 当前动画状态
                    // For example, a count of 5 gives 5 % 4 = 1, which shows one dot. The count is
                    // never reset, so a new cycle continues from where the last one stopped.
                    switch (mCurCount_SpeakText%4){
                        case 0:
                            getLabel("lblSpeak").setText("请说话");
                            getLabel("lblNow").setText("正在识别");
                            getLabel("lblSearch").setText("正在搜索");
                    		break;
    					case 1:
    						getLabel("lblSpeak").setText("请说话.");
                            getLabel("lblNow").setText("正在识别.");
                            getLabel("lblSearch").setText("正在搜索.");
    						break;
    					case 2:
    						getLabel("lblSpeak").setText("请说话..");
                            getLabel("lblNow").setText("正在识别..");
                            getLabel("lblSearch").setText("正在搜索..");
    						break;
                        case 3:
                            getLabel("lblSpeak").setText("请说话...");
                            getLabel("lblNow").setText("正在识别...");
                            getLabel("lblSearch").setText("正在搜索...");
                            break;
    					default:
    						break;
                    }
                    mCurCount_SpeakText++;
                    submitHandlerMsg(MSG_ID_HANDLER_CURTIME, 400);
                    break;
                case MSG_ID_HANDLER_RECORD:// 开始录音
                    SpeachUIUtils.printLog(TAG + "开始录音");
                    // Each recording starts with no result and the no-voice guard open.
                    reuslt = "";
        			isOuttime = false;
                    setPrompLay("layList");
                    setPromptLbl("lblSpeak");
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 0);
                    setWaveAnimVisible(true);
                    // CURTIME starts the dots now. The 5 s NOVOICE timer fires only if the
                    // listener's onStart has not removed it.
                    startSpeachService();
                    submitHandlerMsg(MSG_ID_HANDLER_CURTIME, 0);
                    submitHandlerMsg(MSG_ID_HANDLER_NOVOICE, 5000);
                    break;
            }
            super.handleMessage(msg);
        }
    }
	
	/**
	 * Handles mode-level messages 2377 and 2378 that are delivered to this mode.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            int what = msg.what;
            switch (what) {
                // The type comes from msg.obj and defaults to 0. Types 3 and 0 open S11 directly.
                // Otherwise a non-empty description list opens T4 when there are pictures, and T42
                // when there are none and both coordinates are non-zero. Every other case opens
                // S11 with istmcanswer set to 1.
                case 2377: {
                    synchronized (this) {
                        int tmcTimeType = 0;
                        if (msg.obj != null) {
                            // msg.obj must be an Integer here, or the cast throws
                            // ClassCastException.
                            tmcTimeType = (Integer) msg.obj;
                        }
                        if (tmcTimeType == 3 || tmcTimeType == 0) { // 类型为3或0时直接进入搜索
                            Intent intent = new Intent();
                            intent.setClass(getContext(), CldModeS11.class);
                            intent.putExtra("searchword", reuslt);
                        	intent.putExtra("istmcanswer", 1);
                            HFModesManager.createMode(intent);
                            return;
                        }
                        mTime++;
                        if (CldTMCAnswerUtil.getTMCDescList() != null) {
                            if (CldTMCAnswerUtil.getTMCDescList().size() > 0) {
                                Intent intent = new Intent();
                                if (CldTMCAnswerUtil.getTMCPicList() != null && CldTMCAnswerUtil.getTMCPicList().size() > 0) {
                                    intent.setClass(getContext(), CldModeT4.class);
                                } else {
									int pointx = CldTMCAnswerUtil.getX();
									int pointy = CldTMCAnswerUtil.getY();
									// A zero x or y falls back to the keyword search instead of
									// T42.
									if(pointx==0 || pointy == 0){
										intent.setClass(getContext(), CldModeS11.class);
										intent.putExtra("searchword", reuslt);
										intent.putExtra("istmcanswer", 1);
										HFModesManager.createMode(intent);
										return;
									}
                                    intent.setClass(getContext(), CldModeT42.class);
                                }
                                // T4 and T42 get the type and the search word but not the
                                // istmcanswer flag.
                                intent.putExtra("type", tmcTimeType);
                                intent.putExtra("searchword", reuslt);
                                HFModesManager.createMode(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), CldModeS11.class);
                                intent.putExtra("searchword", reuslt);
                            	intent.putExtra("istmcanswer", 1);
                                HFModesManager.createMode(intent);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), CldModeS11.class);
                            intent.putExtra("searchword", reuslt);
                        	intent.putExtra("istmcanswer", 1);
                            HFModesManager.createMode(intent);
                        }
                    }
                }
                    break;
                case 2378: {
                	// Shows the error state after a 2 s delay.
                	submitHandlerMsg(MSG_ID_HANDLER_ERROR, 2 * TIME_SECOND);
                }
                    break;
                default:
                    break;
            }
        }
    }
	
	/**
	 * One group with no children; the only group view gets example text in its lblExample label.
	 */
	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int position, View pView) {
            HFLabelWidget label = (HFLabelWidget)CldModeUtils.findWidgetByName((HFLayerWidget)pView, "lblExample");
            if (label != null) {
                label.setText("“西单” “停车场”");
            }
            return pView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View pView) {
            return pView;
        }

    }
	
	private void setWaveAnimVisible(boolean show) {
		if (bezierView != null) {
			// GONE rather than INVISIBLE, so the hidden wave view takes no layout space.
			bezierView.setVisibility( show ?  View.VISIBLE : View.GONE );
		}
	}
	
	private void showPermissionDialog() {
		if (!isDialog) {
			isDialog = true;
			cancelSpeachService();
			clearHandlerMsgQueue();
			CldSpeachUtils.setSpeacPermissionDialog();
	    }
	}
	
    /**
     * Cancelling first keeps a single session; the method returns false without starting when the
     * manager or the listener is null.
     */
    private boolean startSpeachService() {
        if (mSpeachMgr != null && mSpeachListener != null) {
            mSpeachMgr.cancelService();
            mSpeachMgr.startService(mSpeachListener);
            return true;
        }
        return false;
    }

    private boolean cancelSpeachService() {
        return mSpeachMgr != null ? mSpeachMgr.cancelService() : false;
    }

    private boolean stopSpeachService() {
        return mSpeachMgr != null ? mSpeachMgr.stopService() : false;
    }

    private boolean isOnSpeachService() {
        return mSpeachMgr != null ? mSpeachMgr.isOnService() : false;
    }
    
    /**
     * The callbacks only post handler messages or move the wave view, so every prompt change
     * happens in SpeachHandler.
     */
    private SpeachManager.OnSpeachListener mSpeachListener = new SpeachManager.OnSpeachListener() {
		
		@Override
		public void onVoice(int voice) {
			// The amplitude is voice / 15, with a floor of 0.1 and no upper bound. For example, 3
			// gives 0.2, 1 gives about 0.067 and is raised to 0.1, and 30 gives 2.0.
			final float amplitude = (float) voice / 15;
			float f = amplitude < 0.1f ? 0.1f : amplitude;
			bezierView.setAmplitude(f);
		}
		
		@Override
		public void onStart() {
			CldLog.p(TAG + "---onStart");
			// Speech has started, so the 5 s no-voice timeout is cancelled.
			removeHandlerMsg(MSG_ID_HANDLER_NOVOICE);
		}
		
		@Override
		public void onResult(String text) {
			CldLog.p(TAG + "---onResult:" + text);
			// An empty result clears the queue first, so the pending PARSE timeout cannot post
			// ERROR a second time.
			if (TextUtils.isEmpty(text)) {
                clearHandlerMsgQueue();
                submitHandlerMsg(MSG_ID_HANDLER_ERROR,0);
            } else {
                reuslt = text;
                submitHandlerMsg(MSG_ID_HANDLER_SUCCESS,0);
            }
		}
		
		@Override
		public void onError(String errText, int errorCode) {
		    CldLog.p(TAG + "---onError:" + errText);
        	clearHandlerMsgQueue();
        	// No network wins over any error code: it shows a toast and goes straight to ADVICE.
        	// Then 20006 requests the permission dialog and 10118 goes to NOVOICE; every other
        	// code shows ERROR.
        	if(!CldNaviUtil.isNetConnected()){
				CldModeUtils.showToast(R.string.common_network_abnormal);
				submitHandlerMsg(MSG_ID_HANDLER_ADVICE,0);
			} else if (errorCode == 20006) {
				showPermissionDialog();
		   } else if(errorCode == 10118) {
				// NOVOICE acts on this only if the current recording has not already timed out.
				reuslt = "";
		        submitHandlerMsg(MSG_ID_HANDLER_NOVOICE,0);
            } else {
				submitHandlerMsg(MSG_ID_HANDLER_ERROR,0);
			}
		}

		@Override
		public void onEnd() {
		    CldLog.p(TAG + "---onEnd");
			// Flattens the wave; PARSE then starts the 10 s wait for a result.
			bezierView.setAmplitude(0f);
            submitHandlerMsg(MSG_ID_HANDLER_PARSE, 0);
		}
	};
    
}
