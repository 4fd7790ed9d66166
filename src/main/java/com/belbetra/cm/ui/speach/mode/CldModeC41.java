/*
 * Runs a voice-input screen that drives one speech-recognition session through a small message
 * state machine on a Handler. Init inserts a waveform view, shows the microphone and, if the
 * network is up, posts START. START plays a cue and after 500 ms RECORD starts recognition and
 * arms a 5 s no-voice timeout. The recognizer callbacks in mSpeachListener only post handler
 * messages (PARSE, SUCCESS, ERROR, ADVICE, NOVOICE), which update the UI, play the result or leave
 * the mode. The field reuslt holds the recognized text shared between those callbacks and the
 * NOVOICE and SUCCESS steps.
 */
package com.belbetra.cm.ui.speach.mode;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.broadcast.CldNetConnectionChangeReceiver;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.speach.BezierView;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.cm.util.speach.SpeachManager;
import com.belbetra.cm.util.speach.SpeachUIUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;

/**
 * 描述：通用语音
 */
public class CldModeC41 extends BaseHFModeFragment {

    private final String TAG = "CldModeC41";

    private HFImageWidget imgBGVoice, imgVoice, imgMicrophone, imgline, imgPrompt;// 背景
    private HFLabelWidget lblPrompt;
    private HFLayerWidget layVoice;
    private HFButtonWidget btnSaidAll, btnCancel, btnCancel1;

    /** 波形视图 */
    private BezierView bezierView;

    /**
     * Ids passed to bindControl in initControls and matched again in
     * HMIOnCtrlClickListener.onClick, so each value must stay unique and in step between the two
     * places.
     */
    private final int WIDGET_ID_BTN_SPEAK = 1;
    private final int WIDGET_ID_BTN_CANCEL = 2;
    private final int WIDGET_ID_BTN_CANCEL1 = 3;

    private HMIOnCtrlClickListener mListener;
    private SpeachManager mSpeachMgr;
    /**
     * Recognized text; RECORD resets it to empty, onResult fills it, NOVOICE only leaves the mode
     * while it is still empty, and SUCCESS hands it to CldSpeachUtils.handleSpeachResult.
     */
    private String reuslt;
    private SpeachHandler handler = null;
    /**
     * States of the session; every message is posted through submitHandlerMsg and all of them are
     * dropped together by clearHandlerMsgQueue, so a new id must be added to both.
     */
    private final int MSG_ID_HANDLER_START = 255;
    private final int MSG_ID_HANDLER_NOVOICE = 256;
    private final int MSG_ID_HANDLER_ADVICE = 257;
    private final int MSG_ID_HANDLER_SUCCESS = 258;
    private final int MSG_ID_HANDLER_ERROR = 259;
    private final int MSG_ID_HANDLER_PARSE = 260;
    private final int MSG_ID_HANDLER_RECORD = 261;
    private final int TIME_SECOND = 1000;

    /**
     * Set once by showPermissionDialog and never cleared here, so the permission prompt appears at
     * most once per instance of this mode.
     */
    private boolean isDialog = false;
    private boolean isOuttime = false;

    @Override
    protected boolean onInit() {
        // Order matters: initDatas reads widgets fetched by initControls and posts START through
        // the handler created in initParams; with handler still null the post would silently do
        // nothing.
        initParams();
        initControls();
        initDatas();
        return super.onInit();
    }

    private void initParams() {
        mSpeachMgr = SpeachManager.getInstance(getContext());
        handler = new SpeachHandler();
        // Registered here and unregistered in onClose, so the two calls stay paired over the
        // mode's life.
        CldNetConnectionChangeReceiver.getInstance().registerNetChangeReceiver(getContext());
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {

        mListener = new HMIOnCtrlClickListener();

        imgBGVoice = getImage("imgBGVoice");
        imgVoice = getImage("imgVoice");
        imgMicrophone = getImage("imgMicrophone");
        imgline = getImage("imgline");
        imgPrompt = getImage("imgPrompt");

        lblPrompt = getLabel("lblPrompt");
        layVoice = getLayer("layVoice");
        btnSaidAll = getButton("btnSaidAll");
        btnCancel = getButton("btnCancel");
        btnCancel1 = getButton("btnCancel1");

        ImageView img = (ImageView) getImage("imgAshes").getObject();
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay image, so taps never reach
                // widgets beneath it.
                return true;// 拦截触摸，不传到下层
            }
        });

        bindControl(WIDGET_ID_BTN_SPEAK, "btnSaidAll", mListener);
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mListener);
        bindControl(WIDGET_ID_BTN_CANCEL1, "btnCancel1", mListener);

        return true;
    }

    private void initDatas() {
        bezierView = new BezierView(getContext());
        int with = CldModeUtils.dip2px(6.5f);
        HFWidgetBound imgVoiceBound = imgVoice.getBound();
        HFWidgetBound layVoiceBound = layVoice.getBound();
        // Places the waveform inside layVoice with a margin of `with` on both sides and at
        // imgVoice's vertical offset relative to the layer; for example, with a 400 px layer and
        // `with` of 13 px, the view is 374 px wide at x = 13.
        AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(layVoiceBound.getWidth() - with * 2,
                imgVoiceBound.getHeight(), with, imgVoiceBound.getTop() - layVoiceBound.getTop());
        layVoice.addView(bezierView, 1, param);

        // 开始显示麦克风
        CldModeUtils.setWidgetVisible(false, imgVoice, btnCancel1, imgPrompt, lblPrompt);
        CldModeUtils.setWidgetVisible(true, btnCancel, btnSaidAll, imgline, imgMicrophone);
        SpeachUIUtils.setSpeakBgAnim(imgVoice, imgMicrophone, 2);
        // Without a network, START is never posted, so the screen stays on the idle microphone
        // until the user taps a button.
        if (!CldNaviUtil.isNetConnected()) {
            CldModeUtils.showToast(R.string.common_network_abnormal);
            return;
        }
        submitHandlerMsg(MSG_ID_HANDLER_START, 0);// 开启语音
    }

    /**
     * 清除handler消息队列
     *
     * @return void
     */
    private void clearHandlerMsgQueue() {
        // Removes every pending state message so no earlier timeout, such as the 5 s NOVOICE or 10
        // s ERROR, fires after the state has moved on.
        removeHandlerMsg(MSG_ID_HANDLER_START);
        removeHandlerMsg(MSG_ID_HANDLER_NOVOICE);
        removeHandlerMsg(MSG_ID_HANDLER_ADVICE);
        removeHandlerMsg(MSG_ID_HANDLER_SUCCESS);
        removeHandlerMsg(MSG_ID_HANDLER_ERROR);
        removeHandlerMsg(MSG_ID_HANDLER_PARSE);
        removeHandlerMsg(MSG_ID_HANDLER_RECORD);
    }

    /**
     * 删除Handler消息
     *
     * @param msgId
     * @return void
     */
    private void removeHandlerMsg(int msgId) {
        if (handler != null) {
            handler.removeMessages(msgId);
        }
    }

    /**
     * Handler 提交消息
     *
     * @param msgId
     * @param delay
     * @return void
     */
    private void submitHandlerMsg(int msgId, long delay) {
        if (handler != null) {
            // Dropping any queued copy first keeps at most one pending message per id, so
            // re-arming a timeout restarts its delay instead of adding a second one; a delay of 0
            // still runs later on the handler's thread, not inline.
            handler.removeMessages(msgId);
            handler.sendEmptyMessageDelayed(msgId, delay);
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
        // Ends recognition and drops all timers so nothing calls returnMode or touches the UI
        // while the mode is paused.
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

    private void setWaveAnimVisible(boolean isVisible) {
        if (bezierView != null) {
            bezierView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that called
     * initParams; recognizer callbacks go through it to serialize state changes.
     */
    class SpeachHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_HANDLER_START:// 开启语音录入
                    CldLog.v(TAG + "---开启语音录入");
                    // Cancelling and clearing first makes START a full reset, whether it comes
                    // from init, the speak button or a retry.
                    cancelSpeachService();
                    clearHandlerMsgQueue();
                    setWaveAnimVisible(false);
                    SpeachUIUtils.setSpeakBgAnim(imgVoice, imgMicrophone, 2);
                    CldSpeachUtils.playWarningSound(100);
                    // The 500 ms gap lets the cue sound play before recording begins.
                    submitHandlerMsg(MSG_ID_HANDLER_RECORD, 500);
                    break;
                case MSG_ID_HANDLER_RECORD:// 开始录音
                    CldLog.p(TAG + "开始录音");
                    reuslt = "";
                    isOuttime = false;
                    SpeachUIUtils.setSpeakBgAnim(imgVoice, imgMicrophone, 0);
                    setWaveAnimVisible(true);
                    startSpeachService();
                    // Arms the silence timeout; mSpeachListener.onStart removes it again, and
                    // onError with code 10118 posts NOVOICE with no delay.
                    submitHandlerMsg(MSG_ID_HANDLER_NOVOICE, TIME_SECOND * 5);
                    break;
                case MSG_ID_HANDLER_NOVOICE:
                    CldLog.p(TAG + "5秒内没说话");
                    // If a result already arrived, this message is ignored and the screen stays.
                    if (TextUtils.isEmpty(reuslt)) {
                        setWaveAnimVisible(false);
                        cancelSpeachService();
                        clearHandlerMsgQueue();
                        HFModesManager.returnMode();
                    }
                    break;
                case MSG_ID_HANDLER_ADVICE:// 建议
                    CldLog.p(TAG + " 建议");
                    setWaveAnimVisible(false);
                    clearHandlerMsgQueue();
                    SpeachUIUtils.setSpeakBgAnim(imgVoice, imgMicrophone, 2);
                    break;
                case MSG_ID_HANDLER_SUCCESS: // 成功处理
                    CldLog.p(TAG + "成功处理");
                    // Recognition is over once text has been parsed, so the session is torn down
                    // before the result is handled.
                    cancelSpeachService();// 语义解析完毕,此时应解除连接语音识别服务
                    clearHandlerMsgQueue();
                    CldSpeachUtils.playWarningSound(101);
                    CldSpeachUtils.handleSpeachResult(getContext(), reuslt);
                    break;
                case MSG_ID_HANDLER_ERROR:// 无法识别
                    CldSpeachUtils.startPlayVoice("无法识别，请虫说");
                    // Switches to the retry layout; tapping btnSaidAll then goes through the
                    // "start speaking" branch of onClick, which posts START again.
                    btnSaidAll.setText("重说");
                    CldModeUtils.setWidgetVisible(false, imgMicrophone, imgVoice, btnCancel1);
                    CldModeUtils.setWidgetVisible(true, btnCancel, btnSaidAll, imgPrompt, lblPrompt, imgline);
                    SpeachUIUtils.setSpeakBgAnim(imgVoice, imgMicrophone, 2);
                    // After 5 s ADVICE hides the wave, clears any pending messages and resets the
                    // background animation, leaving the retry layout in place.
                    submitHandlerMsg(MSG_ID_HANDLER_ADVICE, TIME_SECOND * 5);
                    break;
                case MSG_ID_HANDLER_PARSE:// 录音结束，处理语义中...
                    setWaveAnimVisible(false);
                    SpeachUIUtils.setSpeakBgAnim(imgVoice, imgMicrophone, 1);
                    // Fallback if no result or error arrives within 10 s; SUCCESS or onError clear
                    // this pending ERROR when they come first.
                    submitHandlerMsg(MSG_ID_HANDLER_ERROR, TIME_SECOND * 10);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    private SpeachManager.OnSpeachListener mSpeachListener = new SpeachManager.OnSpeachListener() {
        @Override
        public void onStart() {
            CldLog.p(TAG + "---onStart");
            // Stops the silence timeout armed by RECORD once the recognizer reports it has
            // started.
            removeHandlerMsg(MSG_ID_HANDLER_NOVOICE);
        }

        @Override
        public void onVoice(int voiceLevel) {
            CldLog.p(TAG + "---onVoice:" + voiceLevel);
            // Scales the level so 15 maps to full amplitude; for example, a level of 6 gives 0.4.
            float amplitude = ((float) voiceLevel / 15.0f);
            // A floor of 0.1 keeps the wave visibly moving during silence: a level of 0 gives 0.0,
            // raised to 0.1.
            amplitude = amplitude < 0.1f ? 0.1f : amplitude;
            bezierView.setAmplitude(amplitude);
        }

        @Override
        public void onEnd() {
            CldLog.p(TAG + "---onEnd");
            // Flattens the wave before PARSE hides it.
            bezierView.setAmplitude(0.0f);
            submitHandlerMsg(MSG_ID_HANDLER_PARSE, 0);
        }

        @Override
        public void onError(String message, int errorCode) {
            CldLog.p(TAG + "---onError:" + message);
            // Clearing first means only the branch chosen below decides the next state; stale
            // timers cannot override it.
            clearHandlerMsgQueue();
            if (!CldNaviUtil.isNetConnected()) {
                CldModeUtils.showToast(R.string.common_network_abnormal);
                // With no network, ADVICE resets the screen to idle instead of showing the "cannot
                // recognize" retry layout.
                submitHandlerMsg(MSG_ID_HANDLER_ADVICE, 0);
            } else if (errorCode == 20006) {//无权限
                showPermissionDialog();
            } else if (errorCode == 10118) {
                //无说话，应该给提示
                reuslt = "";
                submitHandlerMsg(MSG_ID_HANDLER_NOVOICE, 0);
            } else {
                submitHandlerMsg(MSG_ID_HANDLER_ERROR, 0);
            }
        }

        @Override
        public void onResult(String reuslt) {
            CldLog.p(TAG + "---onResult:" + reuslt);
            // An empty result counts as a recognition failure and takes the same path as an error.
            if (TextUtils.isEmpty(reuslt)) {
                submitHandlerMsg(MSG_ID_HANDLER_ERROR, 0);
            } else {
                // The parameter shadows the field, so the outer instance is named explicitly to
                // store it.
                CldModeC41.this.reuslt = reuslt;
                submitHandlerMsg(MSG_ID_HANDLER_SUCCESS, 0);
            }
        }
    };

    private void showPermissionDialog() {
        if (!isDialog) {
            isDialog = true;// 禁止重复弹窗
            // Stops the session and timers before the prompt so no timeout leaves the mode behind
            // the dialog.
            cancelSpeachService();
            clearHandlerMsgQueue();
            CldSpeachUtils.setSpeacPermissionDialog();
        }
    }

    private boolean startSpeachService() {
        if (mSpeachMgr != null && mSpeachListener != null) {
            // Cancels any running session before starting, so at most one listener-driven session
            // is active at a time.
            mSpeachMgr.cancelService();
            mSpeachMgr.startService(mSpeachListener);
            return true;
        } else {
            return false;
        }
    }

    private boolean cancelSpeachService() {
        if (mSpeachMgr == null) {
            return false;
        }
        return mSpeachMgr.cancelService();
    }

    private boolean stopSpeachService() {
        if (mSpeachMgr == null) {
            return false;
        }
        // Unlike cancelService, this ends the current recording; the listener callbacks that
        // follow drive the next state.
        return mSpeachMgr.stopService();
    }

    private boolean isOnSpeachService() {
        if (mSpeachMgr == null) {
            return false;
        }
        return mSpeachMgr.isOnService();
    }

    /**
     * 图标事件监听类
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // Both cancel buttons leave the mode the same way, after ending recognition and
            // dropping pending messages.
            switch (widget.getId()) {
                case WIDGET_ID_BTN_CANCEL:// 取消
                case WIDGET_ID_BTN_CANCEL1:// 重说取消
                    cancelSpeachService();
                    clearHandlerMsgQueue();
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SPEAK:// 说话
                    CldLog.p("WIDGET_ID_BTN_SPEAK---" + isOnSpeachService());
                    // Without a network, tapping speak leaves the mode instead of trying to
                    // record.
                    if (!CldNaviUtil.isNetConnected()) {
                        CldModeUtils.showToast(R.string.common_network_abnormal);
                        HFModesManager.returnMode();
                        return;
                    }
                    // The speak button toggles: while a session is active it ends recording and
                    // shows only btnCancel1, otherwise it restores the recording layout and
                    // restarts through START.
                    if (isOnSpeachService()) {// 结束说话
                        stopSpeachService();
                        CldModeUtils.setWidgetVisible(false, btnSaidAll, btnCancel, imgline);
                        CldModeUtils.setWidgetVisible(true, btnCancel1);
                    } else {// 开始说话
                        btnSaidAll.setText("说完了");
                        CldModeUtils.setWidgetVisible(false, imgVoice, btnCancel1, imgPrompt, lblPrompt);
                        CldModeUtils.setWidgetVisible(true, imgMicrophone, btnCancel, btnSaidAll, imgline);
                        CldModeUtils.setWidgetDrawable(imgMicrophone, 52080);
                        submitHandlerMsg(MSG_ID_HANDLER_START, 0);// 开启语音
                    }
                    break;
            }
        }

    }

    @Override
    protected String getModeName() {
        // Returns the layout name for this mode.
        return "C41.lay";
    }

}
