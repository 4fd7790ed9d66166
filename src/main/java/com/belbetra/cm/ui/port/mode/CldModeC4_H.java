/*
 * Runs a voice-input screen: it records speech through SpeachManager, shows prompt labels and a
 * waveform while listening, and passes the recognised text either to the home/company keyword
 * handler or to a POI search. Every screen change goes through SpeachHandler messages handled in
 * dealMsg. The recogniser callbacks in mSpeachListener only post messages or update the waveform.
 * State is shared across these steps in reuslt, isOuttime and isStopHandleResult. onInit must run
 * initParams (handler, label list) and initControls (widgets) before initDatas, because initDatas
 * uses the widgets and posts the first START message that begins the record cycle.
 */
package com.belbetra.cm.ui.port.mode;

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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CldModeC4_H extends BaseHFModeFragment {

    private  final String TAG=CldModeC4_H.class.getSimpleName();
    private final int WIDGET_ID_BTN_LEFT=1;
    private final int WIDGET_ID_BTN_RIGHT=2;
    private final int WIDGET_ID_BTN_SPEAK=3;

    /**
     * Each MSG_ID value is a Message.what handled by one case of dealMsg; submitHandlerMsg keeps
     * at most one pending message per id.
     */
    private   final int MSG_ID_HANDLER_START=255;

    private   final int MSG_ID_HANDLER_NOVOICE=256;

    private   final int MSG_ID_HANDLER_ADVICE=257;

    private   final int MSG_ID_HANDLER_SUCCESS=258;

    private   final int MSG_ID_HANDLER_ERROR=259;

    private final int MSG_ID_HANDLER_PARSE=260;

    private final int MSG_ID_HANDLER_CURTIME=261;

    private final int MSG_ID_HANDLER_RECORD=262;


    /**
     * Used only for the parse timeout: 10 * TIME_SECOND gives 10000 ms before ERROR fires.
     */
    private   final int TIME_SECOND=1000;

    private HFButtonWidget btnSpeak;

    private HFButtonWidget btnLeft;


    private HFImageWidget imgBGBbottom;
    private HFImageWidget imgPro;

    private  BezierView bezierView;
    private SpeachHandler mHandler = null;
    private HFExpandableListWidget lstGuide;

    private HFLayerWidget layList;
    private HFLayerWidget layPrompt;
    private HFLayerWidget laySpeak;

    private boolean isDialog=false;


    /**
     * Drives the dot animation: the value mod 4 picks zero to three dots, e.g. 5 % 4 = 1 gives one
     * dot.
     */
    private int mCurCount_SpeakText = 0;

    /**
     * Holds the fragment only weakly, so delayed messages do not keep it reachable; once it is
     * collected, incoming messages are dropped. The no-argument Handler constructor binds to the
     * Looper of the thread that creates it.
     */
    static class SpeachHandler extends Handler {
        private final WeakReference<CldModeC4_H> mService;

        SpeachHandler(CldModeC4_H service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            CldModeC4_H service = mService.get();
            if (service != null) {
                service.dealMsg(msg);
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Cancels any running session before starting a new one, so a restart never overlaps the old
     * session; returns false when the manager or listener is null.
     */
    private boolean startSpeachService(){
        if(mSpeachMgr!=null&&mSpeachListener!=null){
            mSpeachMgr.cancelService();
            mSpeachMgr.startService( mSpeachListener);
            return true;
        }
        return false;
    }
    private boolean cancelSpeachService(){
        if(mSpeachMgr==null){
            return false;
        }
        return mSpeachMgr.cancelService();
    }
    private boolean stopSpeachService(){
        if(mSpeachMgr==null){
            return false;
        }
        return mSpeachMgr.stopService();
    }
    /**
     * Lets the speak button toggle between stopping an active session and starting a new cycle.
     */
    private boolean isOnSpeachService(){
        if(mSpeachMgr==null){
            return false;
        }
        return  mSpeachMgr.isOnService();
    }
    private SpeachManager mSpeachMgr;

    private HMIOnCtrlClickListener mListener;
    /**
     * btnRight sets isStopHandleResult so that a SUCCESS arriving after leaving still updates
     * labels but skips the search. btnSpeak stops recording if active, else posts START.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick( HFBaseWidget widget) {
            int id = widget.getId(); // 获取控件ID，根据ID 判断是哪个控件
            switch (id) {
                case WIDGET_ID_BTN_RIGHT:
                    isStopHandleResult=true;
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SPEAK:
                    if(isOnSpeachService()){
                        stopSpeachService();
                    }else {
                        submitHandlerMsg(MSG_ID_HANDLER_START,0);
                    }
                    break;
            }
        }
    }
    @Override
    protected boolean onInit() {
            initParams();
            initControls();
            initDatas();
        return super.onInit();
    }

    @Override
    protected String getModeName() {
        return "C4.lay";
    }

    /**
     * labelList is the full set of prompt labels that setPromptLbl hides before showing the
     * requested ones; the handler is created only once and reused on later onInit calls.
     */
    private void initParams(){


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
        mSpeachMgr=SpeachManager.getInstance(getContext());
        if(mHandler==null){
            mHandler=new SpeachHandler(this);
        }
        // Registered here and unregistered in onClose.
        CldNetConnectionChangeReceiver.getInstance().registerNetChangeReceiver(getContext());
    }
    private List<String> labelList=new ArrayList<>();
    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        // mListener is created in this first call and reused for btnSpeak, so this order must
        // stay.
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mListener = new HMIOnCtrlClickListener());
        bindControl(WIDGET_ID_BTN_SPEAK, "btnSpeak", mListener);
        lstGuide = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstGuide");
        getLayer("layGuide").setVisible(false);
        laySpeak = getLayer("laySpeak");

        btnSpeak=getButton("btnSpeak");
        imgBGBbottom=getImage("imgBGBbottom");

        imgPro=getImage("imgPro");
        return true;
    }

    /**
     * A wave view from an earlier onInit (re-enter or rotation) is removed first, so the layer
     * does not collect several. Its bounds are the bottom image's width and the speak button's
     * height, placed at x 0 and at the button's top relative to the bottom image: with tops 400
     * and 300 it sits at y 100.
     */
    private void initDatas() {
        if (lstGuide != null) {
            lstGuide.setAdapter(new HMISpeachAdapter());
            lstGuide.notifyDataChanged();
        }
        if(bezierView!=null){
            laySpeak.removeView(bezierView);
        }
        HFWidgetBound boundSpeak=btnSpeak.getBound();
        HFWidgetBound bottomBound=imgBGBbottom.getBound();
        AbsoluteLayout.LayoutParams lp=new AbsoluteLayout.LayoutParams(bottomBound.getWidth(),boundSpeak.getHeight(),0,(boundSpeak.getTop()-bottomBound.getTop()));
        bezierView=new BezierView(getContext());

        laySpeak.addView(bezierView,1,lp);
        CldModeUtils.setWidgetDrawable(btnSpeak, 52100);

        SpeachUIUtils.setBtnSpeakBackground(btnSpeak);
        setPromptLbl("lblKnock");
        setWaveAnimVisible(false);
        // Recording starts automatically when the screen opens.
        submitHandlerMsg(MSG_ID_HANDLER_START,0);
    }
    /**
     * Clears the stop flag so results are handled again. onInit already posted START; posting it
     * again replaces that pending message, so only one START runs.
     */
    @Override
    protected boolean onReEnter() {
        CldLog.p("CldModeC4_H---onReEnter");
        isStopHandleResult=false;
        onInit();
        submitHandlerMsg(MSG_ID_HANDLER_START,0);
        return super.onReEnter();
    }
    /**
     * Makes layPrompt visible, hides every label in labelList, then shows only the named ones;
     * empty names are skipped. Each call therefore replaces the previous visible set.
     */
    private void setPromptLbl(String... name) {
        getLayer("layPrompt").setVisible(true);
        for (String item : labelList) {
            if(!TextUtils.isEmpty(item)){
                getLabel(item).setVisible(false);
            }
        }
        for (String itemName : name) {
            if(!TextUtils.isEmpty(itemName)){
                getLabel(itemName).setVisible(true);
            }
        }

    }

    /**
     * Only ever shows layers and never hides them; an empty name is skipped, so setPrompLay("")
     * changes nothing.
     */
    private void setPrompLay(String... name) {
        for (String item : name) {
            if(!TextUtils.isEmpty(item)){
                getLayer(item).setVisible(true);
            }
        }
    }

    private void dealMsg(Message msg){
        switch (msg.what){
            // Resets to idle: it cancels the session, drops every pending message and plays the
            // warning sound. It then posts RECORD 500 ms later to begin listening.
            case MSG_ID_HANDLER_START:{
                CldLog.p("CldModeC4_H开启语音录入");
                cancelSpeachService();
                clearHandlerMsgQueue();
                setPrompLay("layList");
                setPromptLbl("lblKnock");
                SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak,2);
                setWaveAnimVisible(false);
                CldSpeachUtils.playWarningSound(100);
                submitHandlerMsg(MSG_ID_HANDLER_RECORD,500);

            }break;
           // Posted 5000 ms after RECORD and removed by onStart once speech begins. It acts only
           // when nothing was recognised and no timeout was handled yet. Setting isOuttime makes
           // repeat NOVOICE messages no-ops until RECORD clears it.
           case MSG_ID_HANDLER_NOVOICE:{
               CldLog.p("CldModeC4_H5秒内没说话");
               if(!isOuttime&&TextUtils.isEmpty(reuslt)){
                   cancelSpeachService();
                   // 1. 无语音提示
                   CldSpeachUtils.startPlayVoice(R.string.speach_novoice);

                   //2.弹出建议对话框
                   submitHandlerMsg(MSG_ID_HANDLER_ADVICE, 5000);

                   setPrompLay("");
                   setPromptLbl("lblKnock","lblNoneVoice");
                   SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak,2);
                   setWaveAnimVisible(false);
                   isOuttime=true;
               }
          } break;
            // Clearing the queue also stops the CURTIME dot animation; recording is not restarted,
            // so the user must tap speak.
            case MSG_ID_HANDLER_ADVICE:{
                  CldLog.p("CldModeC4_H 建议");
                clearHandlerMsgQueue();
                setPrompLay("layList");
                setPromptLbl("lblKnock");
                SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak,2);
            }break;
            // reuslt was stored by onResult before this message was posted. Clearing the queue
            // also drops the 10 s ERROR armed by PARSE.
            case MSG_ID_HANDLER_SUCCESS:{
                CldLog.p("CldModeC4_H成功处理");
                cancelSpeachService();
                clearHandlerMsgQueue();
                CldSpeachUtils.playWarningSound(101);
                setPrompLay("");
                setPromptLbl("lblSearch");
                setPromptLbl("lblAddress");
                getLabel("lblAddress").setVisible(true);
                getLabel("lblAddress").setText(reuslt);
                SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak,1);
                setWaveAnimVisible(false);
                // Set when the user left through btnRight; the text is still shown but nothing is
                // searched.
                if(isStopHandleResult){
                    break;
                }
                //精准匹配
                boolean isContainKey=CldSpeachUtils.handleKey_Home_Company(getContext(),reuslt);
                CldLog.p("isContainKey---"+isContainKey);
                if(!isContainKey){
                    searchSpeachResult(reuslt);
                }
            }break;
            // Removes only CURTIME, stopping the dot animation; ADVICE then returns the screen to
            // idle 5000 ms later.
            case MSG_ID_HANDLER_ERROR:{
                cancelSpeachService();
                // 1. 发送语音提示语
                CldSpeachUtils.startPlayVoice(R.string.speach_parse_error);
                // 2. 参数设置
                setPrompLay("");
                setPromptLbl("lblKnock","lblTry","lblReminder");
                SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak,2);
                removeHandlerMsg(MSG_ID_HANDLER_CURTIME);

                // 3. 5秒跳转建议
                submitHandlerMsg(MSG_ID_HANDLER_ADVICE, 5000);

            }break;
            // Posted by onEnd once speech stops. It arms ERROR 10000 ms later, which SUCCESS
            // cancels through clearHandlerMsgQueue if a result arrives first.
            case MSG_ID_HANDLER_PARSE:{
                setPrompLay("");
                setPromptLbl("lblNow");
                submitHandlerMsg(MSG_ID_HANDLER_ERROR, 10 * TIME_SECOND);
                SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak,1);
                setWaveAnimVisible(false);
            }break;
            // Reposts itself every 400 ms, so the dots keep cycling until clearHandlerMsgQueue or
            // the ERROR case removes it.
            case MSG_ID_HANDLER_CURTIME:{
                CldLog.p("MSG_ID_HANDLER_CURTIME---");
                switch (mCurCount_SpeakText % 4) {
                    case 0:
                    { // 请说话(...)，正在识别（...）
                        getLabel("lblSpeak").setText("请说话");
                        getLabel("lblNow").setText("正在识别");
                        getLabel("lblSearch").setText("正在搜索");
                    }
                    break;
                    case 1:
                    {
                        getLabel("lblSpeak").setText("请说话.");
                        getLabel("lblNow").setText("正在识别.");
                        getLabel("lblSearch").setText("正在搜索.");

                    }
                    break;

                    case 2:
                    {
                        getLabel("lblSpeak").setText("请说话..");
                        getLabel("lblNow").setText("正在识别..");
                        getLabel("lblSearch").setText("正在搜索..");
                    }
                    break;

                    case 3:
                    {
                        getLabel("lblSpeak").setText("请说话...");
                        getLabel("lblNow").setText("正在识别...");
                        getLabel("lblSearch").setText("正在搜索...");
                    }
                    break;
                }
                mCurCount_SpeakText++;
                submitHandlerMsg(MSG_ID_HANDLER_CURTIME,400);

            }break;
            // Clears reuslt and isOuttime before listening, so the NOVOICE check sees this attempt
            // only. It then starts the dot animation at once and arms the 5000 ms silence timeout.
            case MSG_ID_HANDLER_RECORD:{
                CldLog.p("CldModeC4_H开始录音");
                reuslt="";
                isOuttime=false;
                setPrompLay("layList");
                setPromptLbl("lblSpeak");
                SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak,0);
                setWaveAnimVisible(true);
                startSpeachService();
                submitHandlerMsg(MSG_ID_HANDLER_CURTIME,0);
                submitHandlerMsg(MSG_ID_HANDLER_NOVOICE,5000);
            }break;
        }
    }

    /**
     * Removes all eight message ids, leaving no pending state transition.
     */
    private void clearHandlerMsgQueue(){
        removeHandlerMsg(MSG_ID_HANDLER_START);
        removeHandlerMsg(MSG_ID_HANDLER_NOVOICE);
        removeHandlerMsg(MSG_ID_HANDLER_ADVICE);
        removeHandlerMsg(MSG_ID_HANDLER_SUCCESS);
        removeHandlerMsg(MSG_ID_HANDLER_ERROR);
        removeHandlerMsg(MSG_ID_HANDLER_PARSE);
        removeHandlerMsg(MSG_ID_HANDLER_CURTIME);
        removeHandlerMsg(MSG_ID_HANDLER_RECORD);
    }
    private void removeHandlerMsg(int msgId){
        if(mHandler!=null){
            mHandler.removeMessages(msgId);
        }
    }
    /**
     * Removing first means a repeated id replaces the pending one, and the latest delay wins.
     */
    private   void submitHandlerMsg(int msgId,long delayDataMillis){
        if(mHandler!=null){
            mHandler.removeMessages(msgId);
            mHandler.sendEmptyMessageDelayed(msgId,delayDataMillis);
        }
    }
    @Override
    protected boolean onClose() {
        CldLog.p("CldModeC4_H---onClose");
        CldNetConnectionChangeReceiver.getInstance().unregisterNetChangeReceiver(getContext());
        return super.onClose();
    }

    @Override
    public void onPause() {
        CldLog.p("CldModeC4_H---onPause");
        cancelSpeachService();
        clearHandlerMsgQueue();
        setWaveAnimVisible(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        CldLog.p("CldModeC4_H---onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        CldLog.p("CldModeC4_H---onStop");
        super.onStop();
    }

    @Override
    protected void changeOrientation(int orientation) {
        CldLog.p("CldModeC4_H---changeOrientation");
        super.changeOrientation(orientation);
        if (isAdded()) {
            onInit();
            onResume();
        }
    }
    /**
     * Callbacks post handler messages instead of changing the screen directly; only onVoice and
     * onEnd touch bezierView.
     */
    private SpeachManager.OnSpeachListener mSpeachListener=new SpeachManager.OnSpeachListener() {
        @Override
        public void onResult(String reuslt) {
            CldLog.p("CldModeC4_H---onResult:"+reuslt);
            if(TextUtils.isEmpty(reuslt)){
                submitHandlerMsg(MSG_ID_HANDLER_ERROR,0);
            }else{
                CldModeC4_H.this.reuslt=reuslt;
                submitHandlerMsg(MSG_ID_HANDLER_SUCCESS,0);
            }
        }

        @Override
        public void onError(String errorMsg,int errorCode) {
            CldLog.p("CldModeC4_H---onError:"+errorMsg);
             clearHandlerMsgQueue();
            if(!CldNaviUtil.isNetConnected()){
                CldModeUtils.showToast(R.string.common_network_abnormal);
                submitHandlerMsg(MSG_ID_HANDLER_ADVICE,0);
            }else{
                if(errorCode==20006){
                    showPermissionDialog();
                }else if(errorCode==10118){
                    reuslt="";
                    submitHandlerMsg(MSG_ID_HANDLER_NOVOICE,0);
                }else {
                    submitHandlerMsg(MSG_ID_HANDLER_ERROR,0);
                }
            }
        }

        @Override
        public void onVoice(int voicenum) {
            CldLog.p("CldModeC4_H---onVoice:"+voicenum);
            float amplitude=voicenum/15.0f;
            if(amplitude<0.1){
                amplitude=0.1f;
            }
            bezierView.setAmplitude(amplitude);
        }

        @Override
        public void onStart() {
            CldLog.p("CldModeC4_H---onStart");
            // Speech has begun, so the 5000 ms silence timeout is cancelled.
            removeHandlerMsg(MSG_ID_HANDLER_NOVOICE);
        }

        @Override
        public void onEnd() {
            CldLog.p("CldModeC4_H---onEnd");
            // Flattens the waveform, then moves to the parsing prompt.
            bezierView.setAmplitude(0);
            submitHandlerMsg(MSG_ID_HANDLER_PARSE,0);
        }
    };
    /**
     * Latest recognised text, written by the listener and read by the NOVOICE and SUCCESS cases.
     */
    private String reuslt;


    /**
     * Reports one group with no children and returns the given view unchanged.
     */
    public class HMISpeachAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public View getGroupData(int groupPosition, View convertView) {
            return convertView;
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
    /**
     * isDialog is never cleared in this class, so the dialog is requested at most once per
     * instance; recording and pending messages are stopped before it opens.
     */
    private void showPermissionDialog(){
        if(isDialog){
            return;
        }
        isDialog=true;
        cancelSpeachService();
        clearHandlerMsgQueue();
        CldSpeachUtils.setSpeacPermissionDialog();
    }
    /**
     * GONE rather than INVISIBLE, so the hidden wave view takes no layout space; the null check
     * covers calls before initDatas creates it.
     */
    private void setWaveAnimVisible(boolean isVisible){
        if(bezierView!=null){
            bezierView.setVisibility(isVisible?View.VISIBLE:View.GONE);
        }
    }
    private boolean isStopHandleResult=false;
    private boolean isOuttime=false;
    /**
     * A null result is spoken and toasted. Search and reverse-geocode results both hand the
     * keyword to handleSpeachResult, routing results choose navigation via isNav, and location
     * results are only logged.
     */
    private void searchSpeachResult(String keyWord) {
        CldPoiSearchUtil.poiSearch(0, keyWord,new CldOnPoiSearchResultListener() {
            @Override
            public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
                if (result == null) {
                    CldSpeachUtils.startPlayVoice("没有找到相关结果");
                    CldModeUtils.showToast("没有找到相关结果");
                    return;
                }
                ProtSearch.SearchResultType resultType = result.resultType;

                switch (resultType) {
                    case RESULT_SEARCH:
                    {
                        CldLog.i("CldModeC4_H搜过结果");
                        CldSpeachUtils.handleSpeachResult(getContext(), keyWord);
                    }
                    break;
                    case RESULT_ROUTING:
                    {
                        CldLog.i("CldModeC4_H路线");
                        boolean isNav=CldPoiSearchUtil.isNav(result.routingResult);
                        CldSpeachUtils.selectSpeachRoute(0, keyWord, isNav);
                    }
                    break;
                    case RESULT_LOCATION:
                    {
                        CldLog.p("onLocation---");
                    }

                    break;
                    case RESULT_RGEO:
                    {
                        CldSpeachUtils.handleSpeachResult(getContext(), keyWord);
                    }
                    break;
                }
            }
        });

    }
}
