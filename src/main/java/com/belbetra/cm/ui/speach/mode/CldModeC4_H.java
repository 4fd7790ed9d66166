/*
 * Runs a voice-search screen: it records speech, shows a wave animation and prompt labels while
 * listening, then searches for the recognized text. Recognizer callbacks in mSpeachListener only
 * post message ids to SpeachHandler, and the handler's cases move the screen through its states
 * (start, record, parse, success, error, no voice, advice) and chain the next step with delayed
 * messages. The listener and handler share reuslt, isOuttime and isStopHandleResult. The
 * recognized text first goes to the home/company key check and, if that does not handle it, to a
 * POI search whose result type picks the follow-up action.
 */
package com.belbetra.cm.ui.speach.mode;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.broadcast.CldNetConnectionChangeReceiver;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.speach.BezierView;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.cm.util.speach.SpeachManager;
import com.belbetra.cm.util.speach.SpeachUIUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

public class CldModeC4_H extends BaseHFModeFragment {
    private final String      TAG = "CldModeC4_H";
    private HMIOnCtrlClickListener mListener;
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_RIGHT = 2;
    private final int WIDGET_ID_BTN_SPEAK = 3;
    
    private HFButtonWidget    btnLeft, btnSpeak;
    private HFExpandableListWidget lstGuide;
    private HFLayerWidget laySpeak, layPrompt, layList;
    private HFImageWidget imgBGBbottom, imgPro;
    private SpeachManager mSpeachMgr;
    private SpeachHandler handler;
    private final int MSG_ID_HANDLER_START = 255;
    private final int MSG_ID_HANDLER_NOVOICE = 256;
    private final int MSG_ID_HANDLER_ADVICE = 257;
    private final int MSG_ID_HANDLER_SUCCESS = 258;
    private final int MSG_ID_HANDLER_ERROR = 259;
    private final int MSG_ID_HANDLER_PARSE = 260;
    private final int MSG_ID_HANDLER_CURTIME = 261;
    /**
     * Set by each MSG_ID_HANDLER_RECORD step, so a 5-second timeout left from an earlier session
     * cannot report silence for a new one.
     */
    private final int MSG_ID_HANDLER_RECORD = 262;
    private BezierView bezierView;
    private final int TIME_SECOND = 1000;
    private int mCurCount_SpeakText = 0;
    private boolean isDialog = false;
    /**
     * Set when the user leaves through the right button, so a success message that arrives
     * afterwards still updates the labels but starts no search.
     */
    private boolean isStopHandleResult = false;
    /**
     * Set once the no-voice timeout has fired, so that prompt and voice play only once per
     * recording session.
     */
    private boolean isOuttime = false;
    /**
     * Holds the latest recognized text; the success case reads it, and an empty value is how the
     * no-voice case tells that nothing was recognized.
     */
    private String reuslt;
    /**
     * Names of every prompt label that setPromptLbl hides before it shows the requested ones; a
     * label left out of this list would stay visible across state changes.
     */
    private List<String> labelList = new ArrayList<String>();
    @Override
    protected String getModeName() {
        return "C4.lay";
    }

    @Override
    protected boolean onInit() {
        // The order matters: initDatas reads btnSpeak, imgBGBbottom and laySpeak from initControls
        // and posts to the handler created in initParams.
        initParams();
        initControls();
        initDatas();
        return super.onInit();
    }

 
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
         // The handler is created only once, so messages queued on it survive re-initialization
         // and are removed only through clearHandlerMsgQueue.
         if (handler == null) handler = new SpeachHandler();
         // Registered here and unregistered in onClose.
         CldNetConnectionChangeReceiver.getInstance().registerNetChangeReceiver(getContext());
    }
    
    @Override
    protected boolean initControls() {
        mListener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mListener);
        bindControl(WIDGET_ID_BTN_SPEAK, "btnSpeak", mListener);
        lstGuide = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstGuide");
        getLayer("layGuide").setVisible(false);
        laySpeak = getLayer("laySpeak");
        btnSpeak = getButton("btnSpeak");
        imgBGBbottom = getImage("imgBGBbottom");
        imgPro = getImage("imgPro");
        return true;
    }

    private void initDatas() {
         if (lstGuide != null) {
            lstGuide.setAdapter(new HMISpeachAdapter());
            lstGuide.notifyDataChanged();
        }
         // Re-initialization after re-entry or an orientation change would otherwise stack a
         // second wave view on the layer.
         if (bezierView != null) {
             laySpeak.removeView(bezierView);
         }
         HFWidgetBound bound = btnSpeak.getBound();
         HFWidgetBound layBound = imgBGBbottom.getBound();
         // The wave view spans the width of the bottom background and the height of the speak
         // button, and it sits at the button's height inside the background. For example, a button
         // top of 400 and a background top of 350 give y = 50.
         AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(layBound.getWidth(), bound.getHeight(), 0, bound.getTop() - layBound.getTop());
         bezierView = new BezierView(getContext());
         laySpeak.addView(bezierView, 1, layoutParams);
         CldModeUtils.setWidgetDrawable(btnSpeak, 52100);
         SpeachUIUtils.setBtnSpeakBackground(btnSpeak);
         setPromptLbl("lblKnock");
         setWaveAnimVisible(false);
         submitHandlerMsg(MSG_ID_HANDLER_START, 0);
    }
    
    @Override
    protected boolean onReEnter() {
        CldLog.p(TAG + "---onReEnter");
        isStopHandleResult = false;
        onInit();
        // submitHandlerMsg first removes any pending start message, so the start already posted by
        // onInit runs only once.
        submitHandlerMsg(MSG_ID_HANDLER_START, 0);
        return super.onReEnter();
    }
    
    /**
     * Each call replaces the visible set: every listed label is hidden, then only the named ones
     * are shown, so of two calls in a row the last one wins.
     */
    private void setPromptLbl(String...str){
        getLayer("layPrompt").setVisible(true);
        for (String name : labelList) {
            if(!TextUtils.isEmpty(name)){
                getLabel(name).setVisible(false);
            }
        }
        for (String name : str) {
            if(!TextUtils.isEmpty(name)){
                getLabel(name).setVisible(true);
            }
        }
    }
    
    /**
     * Only shows layers and never hides any; empty names are skipped, so a call with "" changes
     * nothing.
     */
    private void setPrompLay(String...str){
        for (String name : str) {
            if(!TextUtils.isEmpty(name)){
                getLayer(name).setVisible(true);
            }
        }
    }
    
    private SpeachManager.OnSpeachListener mSpeachListener = new SpeachManager.OnSpeachListener() {
        @Override
        public void onVoice(int volume) {
            CldLog.p(TAG + "---onVoice:" + volume);
            // The volume is scaled by 1/15 and given a floor of 0.1 so the wave keeps moving
            // during silence. For example, volume 6 gives 0.4, and volume 1 gives 0.067, which is
            // raised to 0.1.
            float amplitude = volume / 15f;
            if (amplitude < 0.1f) {
                amplitude = 0.1f;
            }
            bezierView.setAmplitude(amplitude);
        }

        @Override
        public void onStart() {
            CldLog.p(TAG + "---onStart");
            // Cancels the 5-second silence timeout that was scheduled when recording began.
            removeHandlerMsg(MSG_ID_HANDLER_NOVOICE);
        }

        @Override
        public void onResult(String result) {
            CldLog.p(TAG + "---onResult:" + result);
            if (TextUtils.isEmpty(result)) {
                submitHandlerMsg(MSG_ID_HANDLER_ERROR, 0);
            } else {
                reuslt = result;
                submitHandlerMsg(MSG_ID_HANDLER_SUCCESS, 0);
            }
        }

        @Override
        public void onError(String desc, int errorId) {
            CldLog.p(TAG + "---onError:" + desc);
            // Pending timers are dropped first so a delayed no-voice or error step cannot
            // overwrite the state chosen below.
            clearHandlerMsgQueue();
            if (!CldNaviUtil.isNetConnected()) {
                CldModeUtils.showToast(R.string.common_network_abnormal);
                submitHandlerMsg(MSG_ID_HANDLER_ADVICE, 0);
            } else {
                // 20006: no recording permission, 10118: nothing was said
                if (errorId == 20006) {
                    showPermissionDialog();
                } else if(errorId == 10118){
                    reuslt="";
                    submitHandlerMsg(MSG_ID_HANDLER_NOVOICE, 0);
                }else{
                    submitHandlerMsg(MSG_ID_HANDLER_ERROR, 0);
                }
            }
        }

        @Override
        public void onEnd() {
            CldLog.p(TAG + "---onEnd");
            bezierView.setAmplitude(0);
            // The parse step waits for onResult and schedules its own error timeout.
            submitHandlerMsg(MSG_ID_HANDLER_PARSE, 0);
        }
    };
    
    /**
     * Supplies one group and no children; the group view is handed back unchanged.
     */
    public class HMISpeachAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public View getGroupData(int groupPosition, View view) {
            return view;
        }

    }
    
    class SpeachHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_HANDLER_NOVOICE:  
                    CldLog.p(TAG + "5秒内没说话");
                    // Acts only when no text has arrived and this session has not already timed
                    // out.
                    if(!isOuttime && TextUtils.isEmpty(reuslt)){
                        cancelSpeachService();
                        CldSpeachUtils.startPlayVoice(R.string.speach_novoice);
                        // Five seconds later the advice step resets the prompt to its idle look.
                        submitHandlerMsg(MSG_ID_HANDLER_ADVICE, TIME_SECOND*5);
                        setPrompLay("");
                        setPromptLbl("lblKnock","lblNoneVoice");
                        SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 2);
                        setWaveAnimVisible(false);
                        isOuttime = true;
                    }
                    break;
                case MSG_ID_HANDLER_START:
                    CldLog.p(TAG + "开启语音录入");
                    cancelSpeachService();
                    // Clears every queued step, including timers from an earlier session, before
                    // the new session is scheduled.
                    clearHandlerMsgQueue();
                    setPrompLay("layList");
                    setPromptLbl("lblKnock");
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 2);
                    setWaveAnimVisible(false);
                    CldSpeachUtils.playWarningSound(100);
                    // Recording starts half a second later (1000/2 = 500 ms), after the warning
                    // sound.
                    submitHandlerMsg(MSG_ID_HANDLER_RECORD, TIME_SECOND/2);
                    break;
                case MSG_ID_HANDLER_RECORD:
                    CldLog.p(TAG + "开始录音");
                    reuslt ="";
                    isOuttime = false;
                    setPrompLay("layList");
                    setPromptLbl("lblSpeak");
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 0);
                    setWaveAnimVisible(true);
                    startSpeachService();
                    // Starts the dot-animation ticker together with the silence timeout, which
                    // fires after 5000 ms unless onStart cancels it.
                    submitHandlerMsg(MSG_ID_HANDLER_CURTIME, 0);
                    submitHandlerMsg(MSG_ID_HANDLER_NOVOICE, TIME_SECOND * 5);
                    break;
                case MSG_ID_HANDLER_SUCCESS:
                    CldLog.p(TAG + "成功处理");
                    cancelSpeachService();
                    // Removes the pending parse timeout and the ticker so neither fires after a
                    // successful result.
                    clearHandlerMsgQueue();
                    CldSpeachUtils.playWarningSound(101);
                    setPrompLay("");
                    setPromptLbl("lblSearch");
                    setPromptLbl("lblAddress");
                    // The recognized text is shown in the address label.
                    getLabel("lblAddress").setVisible(true);
                    getLabel("lblAddress").setText(reuslt);
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 1);
                    setWaveAnimVisible(false);
                    if(!isStopHandleResult){
                        // A true return means the text was handled as a home/company request, so
                        // no POI search runs.
                        boolean isContainKey = CldSpeachUtils.handleKey_Home_Company(getContext(), reuslt);
                        CldLog.p("isContainKey---"+isContainKey);
                        if(!isContainKey) searchSpeachResult(reuslt);
                    }
                    break;
                case MSG_ID_HANDLER_ERROR:
                    cancelSpeachService();
                    CldSpeachUtils.startPlayVoice(R.string.speach_parse_error);
                    setPrompLay("");
                    setPromptLbl("lblKnock","lblTry","lblReminder");
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 2);
                    // Stops the dot ticker; the recording prompt is already hidden by the label
                    // change above.
                    removeHandlerMsg(MSG_ID_HANDLER_CURTIME);
                    submitHandlerMsg(MSG_ID_HANDLER_ADVICE, TIME_SECOND*5);
                    break;
                case MSG_ID_HANDLER_ADVICE:  
                    CldLog.p(TAG + " 建议");
                    // Idle state: nothing stays queued until the user taps the speak button or the
                    // screen starts again.
                    clearHandlerMsgQueue();
                    setPrompLay("layList");
                    setPromptLbl("lblKnock");
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 2);
                    break; 
                case MSG_ID_HANDLER_CURTIME:
                    CldLog.p("MSG_ID_HANDLER_CURTIME---");
                    // The counter picks how many dots follow each text. For example, a count of 6
                    // gives 6 % 4 = 2, so two dots. The count keeps growing across sessions.
                    switch (mCurCount_SpeakText % 4) {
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
                    // Reposts itself every 1000*2/5 = 400 ms until a queue clear or a removal
                    // stops it.
                    submitHandlerMsg(MSG_ID_HANDLER_CURTIME, TIME_SECOND * 2/5);
                    break;
                case MSG_ID_HANDLER_PARSE:
                    setPrompLay("");
                    setPromptLbl("lblNow");
                    // If no result arrives within 10 seconds after recording ends, the error step
                    // runs; success removes this pending message.
                    submitHandlerMsg(MSG_ID_HANDLER_ERROR, TIME_SECOND * 10);
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 1);
                    setWaveAnimVisible(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
    /**
     * Removes all eight step ids, which leaves no delayed step to run.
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
    
    private void removeHandlerMsg(int msgId) {
        if (handler != null) {
            handler.removeMessages(msgId);
        }
    }
    
    /**
     * Any pending message with the same id is removed first, so at most one of each id is ever
     * queued and a new post moves its time instead of adding a duplicate.
     */
    private void submitHandlerMsg(int msgId, long waitTime) {
        if (handler != null) {
            handler.removeMessages(msgId);
            handler.sendEmptyMessageDelayed(msgId, waitTime);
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
        cancelSpeachService();
        clearHandlerMsgQueue();
        setWaveAnimVisible(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        CldLog.p(TAG + "---onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        CldLog.p(TAG + "---onStop");
        super.onStop();
    }
    
    @Override
    protected void changeOrientation(int newOrientation) {
        CldLog.p(TAG + "---changeOrientation");
        super.changeOrientation(newOrientation);
        // The screen is rebuilt for the new layout only while the fragment is attached; onInit
        // re-creates the wave view and posts a new start.
        if (isAdded()) {
            onInit();
            onResume();
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget hfBaseWidget) {
            switch (hfBaseWidget.getId()) {
                case WIDGET_ID_BTN_RIGHT:
                    isStopHandleResult = true;
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SPEAK:
                    // A tap while recognizing ends the current recording; otherwise it starts a
                    // new session from the start step.
                    if(isOnSpeachService()){
                        stopSpeachService();
                    }else{
                        submitHandlerMsg(MSG_ID_HANDLER_START, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }
    
    /**
     * Any running session is cancelled before a new one starts with the shared listener; the
     * method returns false only when the manager is missing.
     */
    private boolean startSpeachService(){
        if(mSpeachMgr != null && mSpeachListener != null){
            mSpeachMgr.cancelService();
            mSpeachMgr.startService(mSpeachListener);
            return true;
        }
        return false;
    }
    
    private boolean cancelSpeachService() {
        if(mSpeachMgr == null){
            return false;
        }
        return mSpeachMgr.cancelService();
    }
    
    private boolean stopSpeachService() {
        if(mSpeachMgr == null){
            return false;
        }
        return mSpeachMgr.stopService();
    }
    
    private boolean isOnSpeachService() {
        if(mSpeachMgr == null){
            return false;
        }
        return mSpeachMgr.isOnService();
    }
    
    private void showPermissionDialog(){
        // The dialog is shown at most once, because nothing in this class sets isDialog back to
        // false; recording and queued steps stop before it opens.
        if(!isDialog){
            isDialog = true;
            cancelSpeachService();
            clearHandlerMsgQueue();
            CldSpeachUtils.setSpeacPermissionDialog();
        }
    }
    
    /**
     * Hiding uses GONE, so the wave view takes no space in the layer while it is hidden.
     */
    private void setWaveAnimVisible(boolean isVisible){
        if(bezierView!=null){
            bezierView.setVisibility(isVisible? View.VISIBLE : View.GONE);
        }
    }
    
    
    private void searchSpeachResult(final String speachResult){
        CldPoiSearchUtil.poiSearch(0, speachResult,
            new CldOnPoiSearchResultListener() {
                @Override
                public void onGetPoiSearchResult(int type, CldSearchResult result) {
                    
                    // A null result is reported both by voice and by toast.
                    if(result == null){
                        CldSpeachUtils.startPlayVoice("没有找到相关结果");
                        CldModeUtils.showToast("没有找到相关结果");
                    }else{
                        ProtSearch.SearchResultType mResultType = result.resultType;
                        switch (mResultType) {
                        // Plain search and reverse-geocode results both pass the spoken text on to
                        // handleSpeachResult; location results are only logged.
                        case RESULT_SEARCH:
                            CldLog.i("CldModeC4_H搜过结果");
                            CldSpeachUtils.handleSpeachResult(getContext(), speachResult);
                            break;
                        case RESULT_LOCATION:
                            CldLog.p("onLocation---");
                            break;
                        case RESULT_RGEO:
                            CldSpeachUtils.handleSpeachResult(getContext(), speachResult);
                            break;
                        case RESULT_ROUTING:
                            CldLog.i("CldModeC4_H路线");
                            // Whether the route goes straight into guidance is taken from the
                            // routing result and passed on to selectSpeachRoute with the spoken
                            // text.
                            boolean isQuickGuide = CldPoiSearchUtil.isNav(result.routingResult);
                            CldSpeachUtils.selectSpeachRoute(0, speachResult,
                                    isQuickGuide);
                            break;
                        default:
                            break;
                        }
                    }
                }
            });
    }
    
}
