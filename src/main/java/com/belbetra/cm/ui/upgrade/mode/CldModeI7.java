/*
 * Shows the phone-side screen that pushes map data, a car-unit app install package or special data
 * over the wifi sync link, along with the success, failure and disconnect states that follow. An
 * integer type read from the intent picks one of ten layouts, and refreshView draws it. For the
 * three sending types, refreshView also starts a background watchdog that asks for a resend every
 * five seconds until progress arrives, sending completes or sixteen seconds pass.
 * HMIOnMessageListener moves the type forward on progress, completion, error, disconnect and
 * reconnect messages, and HMIOnClickListener acts on the confirm and agreement buttons according
 * to the current type. Throughout, the screen is kept on and dimmed after a minute without input,
 * and location is stopped until the fragment is destroyed.
 */
package com.belbetra.cm.ui.upgrade.mode;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldPndDataDLUtil;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeDataMgr;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.misc.wifisync.util.SyncCommand;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.view.RoundProgressBar;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.location.CldLocationManager;
import com.belbetra.utils.CldTask;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.IOException;

/**
 * 类说明：发送地图/App等
 * 
 */
public class CldModeI7 extends BaseHFModeFragment {

    /** 息屏时间 */
    public static final long DENYTIME = 60 * 1000;

    /**
     * IDs passed to bindControl in initControls, so that HMIOnClickListener.onClick can switch on
     * widget.getId() to tell the confirm button from the agreement button.
     */
    private final int         WIDGET_ID_BTN_COMFIRM   = 1;
    private final int         WIDGET_ID_BTN_AGREEMENT = 2;
    private final int         WIDGET_ID_IMG_ASHE      = 3;
    /**
     * Current screen, as dispatched by refreshView: 0, 1 and 8 are map, app and special-data
     * sending; 2, 3 and 9 are their success screens; 4 is a broken connection; 5, 6 and 7 are
     * failures. Message handlers change it and then call refreshView.
     */
    private int               mType                   = 0;
    /**
     * Type shown before the last message-driven change, or -1 if there has been none. The
     * reconnect message uses it to find which send to restart after the type has moved to 4.
     */
    private int               mLastType               = -1;

    private HFLabelWidget     mLblSend                = null;
    private HFLabelWidget     mLblState               = null;
    private HFImageWidget     mImgState               = null;
    private HFImageWidget     mImgBGState             = null;
    private HFButtonWidget    mBtnConfirm             = null;
    private HFButtonWidget    mBtnAgreement           = null;
    private HFImageListWidget mImgAgreement           = null;
    private HFLabelWidget     mLblAgreement           = null;
    private HFLabelWidget     mLblPercentage          = null;
    private HFLabelWidget     mLblDelivery            = null;
    private RoundProgressBar  mRoundProgressBar       = null;
    /** 等待进度中，收到进度后置为false */
    private volatile boolean  mBRate                  = true;
    /**
     * Set by the completion message; the watchdog stops once it sees this flag.
     */
    private volatile boolean  mBSendOver              = false;
    /** 检测不到进度重发 */
    private MyRunnable        mRunnable               = null;
    /** 看门狗循环是否在运行，受本对象锁保护 */
    private boolean           mWatchdogRunning        = false;
    private boolean           mIsDeleteData           = false;
    /**
     * Seconds counted by the watchdog while no progress has arrived. It is written on the watchdog
     * thread and reset to 0 by refreshView on each sending screen.
     */
    private volatile int      mFailCount              = 0;
    private int               mReRequest              = 0;
    private int               mReRequestLimt          = 3;                               // 请求重发次数
    private int               mReRequestWaitTimt      = 5;                               // 多少秒后重发
    private HMIOnClickListener   mListener          = null;

    /** 城市总数 */
    private int               mTotalNums              = 0;
    /** 已经下载的 */
    private int               mDownloadedIndex        = 0;                               // 初始化为0，当为-1时，需要看到“正在发送全国基础包”

    /**
     * Data must be read before the controls, because initControls ends with refreshView, which
     * dispatches on the mType that initData sets.
     */
    protected boolean onInit() {
        initData();
        initControls();
        initDingSound();
        
        return super.onInit();
    }

    protected boolean initLayers() {
        return false;
    }

    /**
     * Location is stopped here for the lifetime of this screen and restarted only in onDestroy.
     */
    protected boolean initControls() {
        /* 停止定位服务 */
        CldLocationManager.getInstance().stopLocation();
        mListener = new HMIOnClickListener();
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mListener);
        bindControl(WIDGET_ID_BTN_COMFIRM, "btnConfirm");
        bindControl(WIDGET_ID_BTN_AGREEMENT, "btnAgreement");
        bindControl(WIDGET_ID_IMG_ASHE, "imgAshes");
        mLblAgreement = getLabel("lblAgreement");
        mLblSend = getLabel("lblSend");
        mLblState = getLabel("lblState");
        mLblPercentage = getLabel("lblPercentage");
        mLblDelivery = getLabel("lblDelivery");
        mLblPercentage.setText("0.0%");
        mImgAgreement = getImageList("imgAgreement");
        mImgState = getImage("imgState");
        mImgBGState = getImage("imgBGState");
        mBtnAgreement = getButton("btnAgreement");
        mBtnConfirm = getButton("btnConfirm");
        
        // Makes the state image square. A tall bound is cut to its width; a wide bound is cut to
        // its height and shifted right by the difference. For example, width 200 and height 120
        // give left + 80 and width 120, so the square sits against the right edge.
        HFWidgetBound imgStateBound = mImgState.getBound();
        if (imgStateBound.getHeight() >= imgStateBound.getWidth()) {
            imgStateBound.setHeight(imgStateBound.getWidth());
            mImgState.setBound(imgStateBound);
        } else {
            imgStateBound.setLeft(imgStateBound.getLeft()
                    + (imgStateBound.getWidth() - imgStateBound.getHeight()));
            imgStateBound.setWidth(imgStateBound.getHeight());
            mImgState.setBound(imgStateBound);
        }
        
        HFWidgetBound imgBGStateBound = mImgBGState.getBound();
        if (imgBGStateBound.getHeight() >= imgBGStateBound.getWidth()) {
            imgBGStateBound.setHeight(imgBGStateBound.getWidth());
            mImgBGState.setBound(imgBGStateBound);
        } else {
            imgBGStateBound.setLeft(imgBGStateBound.getLeft()
                    + (imgBGStateBound.getWidth() - imgBGStateBound.getHeight()));
            imgBGStateBound.setWidth(imgBGStateBound.getHeight());
            mImgBGState.setBound(imgBGStateBound);
        }
        
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View mRoundViewLayout = mInflater.inflate(R.layout.roundprogressbar, null);
        mRoundProgressBar = (RoundProgressBar) mRoundViewLayout
                .findViewById(R.id.roundProgressBar2);
        HFLayerWidget layer = getLayer("laySend");
        // After the squaring above, width equals height, so left is (0 + 20) / 2 = 10. The
        // progress ring is therefore inset 10 px on every side of the square: a 120 px image gives
        // a 100 x 100 ring at (left + 10, top + 10).
        int lite = 10;
        int left = (imgStateBound.getWidth() - imgStateBound.getHeight() + 2 * lite) / 2;
        AbsoluteLayout.LayoutParams layoutParam = new AbsoluteLayout.LayoutParams(
                imgStateBound.getHeight() - 2 * lite, imgStateBound.getHeight() - 2 * lite,
                imgStateBound.getLeft() + left, imgStateBound.getTop() + lite);
        layer.addView(mRoundProgressBar, layoutParam);
        
        refreshView();

        // The screen is kept on during the transfer and dimmed after DENYTIME without touch or
        // click instead. maxLight is the 0-1 window brightness used while awake.
        maxLight = CldPndUpgradeUtil.screenLight;
        this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startSleepTask();
        // Every touch restarts the one-minute dimming timer. The listener returns false, so the
        // touch still reaches the widgets underneath.
        getRootView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                startSleepTask();
                return false;
            }

        });
        return true;
    }

    /**
     * 功能说明：初始化数据
     */
    private void initData() {
        // If the intent has no "type" extra, the result is 0, which opens the map-sending screen.
        mType = getIntent().getIntExtra("type", 0);
    }

    /**
     * 功能说明：根据type刷新界面
     */
    private void refreshView() {

        // Any value outside 0 to 9 changes no widgets, but it still takes the else branch below,
        // which clears mBRate.
        if (mType == 0) {
            sendMapData();// 发送地图中
        } else if (mType == 1) {
            sendAppData();// 发送程序中
        } else if (mType == 2) {
            sendMapOK();// 地图成功
        } else if (mType == 3) {
            sendAppOK();// 程序发送完成
        } else if (mType == 4) {
            connectionBreak();
        } else if (mType == 5) {
            sendfail1();
        } else if (mType == 6) {
            sendfail2();
        } else if (mType == 7) {// 传输异常(车机)
            sendfail3();
        } else if (mType == 8) {// 发送专项信息
            sendProjectData();
        } else if (mType == 9) {// 专项信息发送完成
            sendProjectDataOK();
        }
        
        // Each time a sending screen is shown, the progress wait restarts with a fresh 16-second
        // budget. This includes re-entry after a reconnect and calls from resetLayout.
        if (mType == 0 || mType == 1 || mType ==8 ) { // 发送地图/App/专项数据
            CldPndAppUpgradeUtil.trace("", "mType == 0 || mType == 1 ||mType == 8");
            // The lock is shared with MyRunnable, so mWatchdogRunning is only tested and set
            // together with the loop's exit check. This lets at most one watchdog loop run at a
            // time; a new one is started only after the old one has cleared the flag.
            synchronized (this) {
                mBRate = true;
                mFailCount = 0;
                mBSendOver = false;
                if (mRunnable == null) {
                    mRunnable = new MyRunnable();
                }
                if (!mWatchdogRunning) {
                    mWatchdogRunning = true;
                    CldTask.execute(mRunnable);
                }
            }
        } else {
            // On non-sending screens, clearing mBRate makes a running watchdog exit at its next
            // check.
            mBRate = false;
        }
    }

    /**
     * Watchdog run on a CldTask thread. Once per second it decides whether to post another resend
     * request, and it stops as soon as progress or completion is seen or 16 ticks have passed.
     */
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            // 1、已经收到进度，不重发
            // 1) 已经发送完成，不重发
            // 2) 未发送完成，不重发
            // 2、没收到进度，重发
            // 1) 已发送计时16秒，不重发，传输异常
            // 2) 未发送计时16秒，重发
            CldPndAppUpgradeUtil.trace("", 
                    "检测收不到进度重发,  是否收到进度" + mBRate + "  是否发送完成：" + mBSendOver + " 计数：" + mFailCount);
            while (true) {
                synchronized (CldModeI7.this) {
                    // The loop continues only while progress is still awaited, sending is not
                    // complete and fewer than 16 seconds have been counted. On exit it clears
                    // mWatchdogRunning under the lock, so refreshView can start a new loop.
                    if (!(mBRate && !mBSendOver && mFailCount < 16)) {// 16秒内没收到进度，每5秒重发一次
                        mWatchdogRunning = false;
                        return;
                    }
                }
                CldPndAppUpgradeUtil.trace("", "mBRate && !mBSendOver && mFailCount < 16");
                // With counts 0, 5, 10 and 15, this posts message 2345 four times within the 16
                // ticks. Case 2345 of HMIOnMessageListener handles that code by re-issuing the
                // send that matches mType.
                if (mFailCount % 5 == 0) {// 一直没收到进度条推送请求
                    CldPndAppUpgradeUtil.trace("", 
                            "收不到进度，推送指令重发");
                    HFModesManager.sendMessage(null, 2345, null,
                            null);
                }
                // Sleeping outside the lock keeps the lock free, so refreshView and the message
                // handler are not blocked for a second at a time.
                CldTask.sleep(1000);
                synchronized (CldModeI7.this) {
                    mFailCount++;
                }
            }
        }
    }

    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            // A progress interruption leaves this screen for mode I8.
            case 2341: // 进度条中断
                ((Integer) msg.obj).intValue();
                HFModesManager.returnToMode("I8");
                break;
            case 2353: // 车机终止发送1002
                // Each handler that changes mType first saves it in mLastType, so a later
                // reconnect can tell which send was running.
                mLastType = mType;
                mType = 6;
                refreshView();
                break;
            case 2354: // 传输异常
                mBRate = false;
                // Codes 1001 to 1005 get dedicated texts; any other code is shown with its number.
                // The text stays on screen because sendfail3, unlike the other failure screens,
                // does not overwrite mLblState.
                int error = (Integer) msg.obj;
                if (error == 1001) {
                    mLblState.setText("车机空间不足,您可在车机\n设置中管理存储空间");
                } else if (error == 1002) {
                    mLblState.setText("车机已终止发送");
                } else if (error == 1003) {
                    mLblState.setText("与车机连接的网络出现异常，\n请重新尝试");
                } else if (error == 1004) {
                    mLblState.setText("未找到传输文件");
                } else if (error == 1005) {
                    mLblState.setText("车机导航文件读写异常");
                } else {
                    mLblState.setText("传输异常，车机错误码：" + error);
                }
                mLastType = mType;
                mType = 7;
                refreshView();
                break;
            case 2358: // 发送完成
                mLastType = mType;
                // Setting this flag ends the watchdog. Only the three sending types move to their
                // success screens (0 to 2, 1 to 3, 8 to 9); in any other type, just the flags
                // change.
                mBSendOver = true;
                if (mType == 0) {
                    mType = 2;
                    refreshView();
                } else if (mType == 1) {
                    mType = 3;
                    refreshView();
                } else if (mType ==8) {
                    mType = 9;
                    refreshView();
                }
                break;
            case 2359: // 进度
                // Any progress message, even one without a payload, stops the watchdog's resend
                // cycle.
                mBRate = false;
                if (msg.obj != null) {
                    CldWifiSync.DownloadRate rate = (CldWifiSync.DownloadRate) msg.obj;
                    mRoundProgressBar.setProgress(rate.rate);
                    mLblPercentage.setText(rate.rate + "%");
                    mDownloadedIndex = rate.down;
                    mTotalNums = rate.total;
                    // A down value of -1 means the base package is being sent and -2 means
                    // unpacking; any other value is shown as down/total cities.
                    if (mDownloadedIndex == -1) {
                        mLblDelivery.setText("正在发送全国基础包");
                        mLblState.setText("车机缺少全国基础包需优先发送全国基础包" + "\n"
                                + "数据发送中 请勿进行其他操作");
                    } else if (mDownloadedIndex == -2) {
                        mLblDelivery.setText("正在解压中");
                        mLblState.setText("正在解压中");
                    } else {
                        mLblDelivery.setText("已发送" + rate.down + "/" + rate.total + "城市");
                        mLblState.setText("数据发送中" + "\n" + "请勿进行其他操作");
                    }

                }
                break;
            // A send is restarted if either the saved or the current type is a sending type,
            // checked in the order map, app, special data. For example, after a break during a map
            // send (mLastType 0, mType 4), the map send is re-issued and mType returns to 0.
            case 2344: // 重新连接
                CldPndAppUpgradeUtil.trace("", 
                        "I7 Reconnect  mLastType:" + mLastType + "  mType" + mType);
                // (投送数据)1.已发送-数据(地图)成功; 2.已发送-车机程序安装包;
                // 3.已发送-终止发送;4. 已连接但未选择手机接受/拒绝 5.车机空间不足
                if (mLastType == 0 || mType == 0) {
                    // 重新连接发送地图
                    mLastType = mType;
                    mType = 0;
                    // Clears the cancel flag that the stop dialog's onSure sets, before the map
                    // data is requested again.
                    CldPndUpgradeDataMgr.setIsCancelSendData(false);
                    SyncCommand.sendMapData(CldPndUpgradeUtil.mFlMap,
                            CldPndUpgradeUtil.mAsnList);
                    refreshView();
                } else if (mLastType == 1 || mType == 1) {
                    // 重新连接发送车机程序安装包
                    mLastType = mType;
                    mType = 1;
                    SyncCommand.sendAppData(CldPndUpgradeUtil.mAppVer,
                            CldPndUpgradeUtil.mCompactVer, CldPndUpgradeUtil.mFlApp);
                    refreshView();
                } else if (mLastType == 8 || mType == 8) {
                    // 重新连接发送专项数据
                    mLastType = mType;
                    mType = 8;
                    SyncCommand.sendProjectData(CldPndUpgradeUtil.mProjectDataVer,
                            CldPndUpgradeUtil.mFlProjectData);
                    refreshView();
                } else { // 重新连接
                    // No send is in progress, so the previous mode is restored.
                    if (mType != 0 && mType != 1) {
                        HFModesManager.returnMode();
                    } // 车机空间不足-重新连接
                }
                break;
            case 2345: // 进度5秒中断, 再次请求发送
                // Answers the watchdog's resend request by re-issuing the send for the current
                // type. In any other type, the message does nothing.
                if (mType == 0 ) {
                    CldPndAppUpgradeUtil.trace("", "5秒收到进度重新请求发送地图");
                    SyncCommand.sendMapData(CldPndUpgradeUtil.mFlMap,
                            CldPndUpgradeUtil.mAsnList);
                } else if (mType == 1) {
                    CldPndAppUpgradeUtil.trace("", "5秒收到进度重新请求发送程序");
                    SyncCommand.sendAppData(CldPndUpgradeUtil.mAppVer,
                            CldPndUpgradeUtil.mCompactVer, CldPndUpgradeUtil.mFlApp);
                } else if (mType == 8) {
                    CldPndAppUpgradeUtil.trace("", "5秒收到进度重新请求发送专项数据");
                    SyncCommand.sendProjectData(CldPndUpgradeUtil.mProjectDataVer,
                            CldPndUpgradeUtil.mFlProjectData);
                }
                break;
            // Ignored once map, app or special data sending has succeeded, so the success screen is
            // not replaced by the reconnect screen.
            case 2346: // 连接中断（发送成功后不处理）
                if (mType != 2 && mType != 3 && mType != 9) {
                    mLastType = mType;
                    mType = 4;
                    refreshView();
                }
                break;
            default:
                break;
            }
        }
    }

    class HMIOnClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // Any button click also restarts the dimming timer and restores full brightness.
            startSleepTask();
            int id = 0;
            id = widget.getId();
            switch (id) {
            case WIDGET_ID_BTN_COMFIRM:
                // While sending, confirm asks before stopping. Only onSure marks the data as
                // cancelled, tells the car unit to cancel and leaves the mode; onCancel keeps the
                // send running.
                if (mType == 0) {
                    // 发送过程中取消
                    CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
                            -1, R.string.pnd_stop_send_tips,
                            R.string.pnd_stop_send_sure, R.string.pnd_stop_send_cancel, 
                            new CldPromptDialog.PromptDialogListener() {
                        @Override
                        public void onSure() {
                            CldPndUpgradeDataMgr.setIsCancelSendData(true);
                            SyncCommand.sendCancel();
                            HFModesManager.returnMode();
                        }
                        
                        @Override
                        public void onCancel() {
                        }
                        
                    });
                } else if (mType == 1) { // 发送车机程序中取消
                    CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
                            -1,R.string.pnd_stop_send_tips,
                            R.string.pnd_stop_send_sure, R.string.pnd_stop_send_cancel, 
                            new CldPromptDialog.PromptDialogListener() {
                        
                        @Override
                        public void onSure() {
                            CldPndUpgradeDataMgr.setIsCancelSendData(true);
                            SyncCommand.sendCancel();
                            HFModesManager.returnMode();
                        }
                        
                        @Override
                        public void onCancel() {
                        }
                    });
                } else if (mType == 2) { // 成功发送 >>知道了
                    HFModesManager.returnMode();
                } else if (mType == 3) { // 1.发送程序成功; 2.放弃发送3.关闭页面
                    // The agreement box, shown only on the app-success screen, asks for the
                    // downloaded package to be deleted. The package is deleted, the bean is marked
                    // as having no downloaded app, and the info is saved, all only when a
                    // connection app bean exists.
                    if (mIsDeleteData && CldPndAppUpgradeUtil.getmConnectionAppBean() != null) {
                        CldPndDataDLUtil.deletePndDataDLAPK(CldPndAppUpgradeUtil
                                .getmConnectionAppBean().getDlAppVer());
                        CldPndAppUpgradeUtil.getmConnectionAppBean().setHasDLApp(false);
                        CldPndAppUpgradeUtil.savePndAppInfo(CldPndAppUpgradeUtil
                                .getmConnectionAppBean());
                    }
                    // Both the app-success and the broken-connection screens stop the sync server
                    // before going back to mode I5.
                    CldWifiSync.stopServer();
                    HFModesManager.returnToMode("I5");
                } else if (mType == 4) { // 连接中断再次连接
                    CldWifiSync.stopServer();
                    HFModesManager.returnToMode("I5");
                } else if (mType == 5) { // 车机空间不足OK
                    HFModesManager.returnMode();
                } else if (mType == 6) { // 已发送-车机终止发送
                    HFModesManager.returnMode();
                } else if (mType == 7) { // 车机传输异常处理 OK
                    HFModesManager.returnMode();
                } else if (mType == 8) { // 专项数据发送中 >> 停止发送
                    CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
                            -1,R.string.pnd_stop_send_tips,
                            R.string.pnd_stop_send_sure, R.string.pnd_stop_send_cancel, 
                            new CldPromptDialog.PromptDialogListener() {
                        
                        @Override
                        public void onSure() {
                            CldPndUpgradeDataMgr.setIsCancelSendData(true);
                            SyncCommand.sendCancel();
                            HFModesManager.returnMode();
                        }
                        
                        @Override
                        public void onCancel() {
                        }
                    });
                }else if ( mType == 9 ) { // 专项数据发送成功 >> 知道了
                    HFModesManager.returnMode();
                } 
                break;
            case WIDGET_ID_BTN_AGREEMENT:
                // Toggles the delete choice that the type-3 confirm reads. d1 is drawn while the
                // choice is on and d2 while it is off, in all four widget states. The choice
                // starts off.
                HFDynamicDrawable d1 = new HFDynamicDrawable(mImgAgreement, 42830, false, null);
                HFDynamicDrawable d2 = new HFDynamicDrawable(mImgAgreement, 42820, false, null);
                if (mIsDeleteData) {
                    mIsDeleteData = false;
                    mImgAgreement.resetStateListDrawable(d2, d2, d2, d2);
                } else {
                    mIsDeleteData = true;
                    mImgAgreement.resetStateListDrawable(d1, d1, d1, d1);
                }
                break;
            default:
                break;
            }

        }
    }

    @Override
    protected String getModeName() {
        return "I7.lay";
    }

    @Override
    public void onDestroy() {
        // Clearing mBRate makes a still-running watchdog exit at its next check instead of posting
        // resend requests after the screen is gone.
        mBRate = false;
        CldLocationManager.getInstance().startLocation();
        super.onDestroy();
    }

    /**
     * 功能说明：发送地图数据中
     */
    private void sendMapData() {
        mLblSend.setText("地图数据发送中");
        mLblState.setText("数据发送中" + "\n" + "请勿进行其他操作");
        mBtnConfirm.setText("停止发送");
        mLblAgreement.setVisible(false);
        mBtnAgreement.setVisible(false);
        mImgAgreement.setVisible(false);
        mImgState.setVisible(false);
        mLblPercentage.setVisible(true);
        mLblDelivery.setVisible(true);
        mRoundProgressBar.setVisibility(View.VISIBLE);
    }

    /*** 显示发送数据中效果 **/
    public void sendAppData() {
        mLblSend.setText("程序安装包发送中");
        mLblState.setText("数据发送中 请勿进行其他操作");
        mBtnConfirm.setText("停止发送");
        mLblAgreement.setVisible(false);
        mBtnAgreement.setVisible(false);
        mImgAgreement.setVisible(false);
        mImgState.setVisible(false);
        mLblPercentage.setVisible(true);
        mLblDelivery.setVisible(false); // 发送APP时不显示城市信息
        mRoundProgressBar.setVisibility(View.VISIBLE);
    }

    /*** 成功发送 **/
    public void sendMapOK() {
        mLblSend.setText("发送成功");
       
        // A total of 0 is reported as the base data package. A positive total is shown as n/n, for
        // example 12/12, using the last total from a progress message. A negative total leaves the
        // state text unchanged.
        if (mTotalNums == 0) {
            mLblState.setText("成功发送基础数据包");
        } else if (mTotalNums > 0) {
            mLblState.setText("成功发送" + mTotalNums + "/" + mTotalNums + "个城市数据包");
        }
        
        mBtnConfirm.setText("知道了");
        mImgState.setVisible(true);
        mRoundProgressBar.setVisibility(View.INVISIBLE);
        CldModeUtils.setWidgetDrawable(mImgState, 0xD174);
        mLblAgreement.setVisible(false);
        mBtnAgreement.setVisible(false);
        mImgAgreement.setVisible(false);
        mLblPercentage.setVisible(false);
        mLblDelivery.setVisible(false);
    }

    /*** 程序发送完成 **/
    public void sendAppOK() {
        mLblSend.setText("发送成功");
        mLblState.setText("成功发送车机程序安装包，车机将自动安装" + "\n" + "点击确定退出与车机连接");
        mBtnConfirm.setText("确定");
        mImgState.setVisible(true);
        mRoundProgressBar.setVisibility(View.INVISIBLE);
        CldModeUtils.setWidgetDrawable(mImgState, 0xD174);
        // The delete-package agreement controls are shown only on this screen, which matches the
        // only confirm branch that reads mIsDeleteData.
        mLblAgreement.setVisible(true);
        mBtnAgreement.setVisible(true);
        mImgAgreement.setVisible(true);
        mLblPercentage.setVisible(false);
        mLblDelivery.setVisible(false);
    }

    /*** 连接已断开 **/
    public void connectionBreak() {
        mLblSend.setText("连接已断开 正在请求连接");
        mLblState.setText("请检查您的手机热点是否正常 车机连接是否正常 请勿将手机远离车机");
        mBtnConfirm.setText("取消请求");
        CldModeUtils.setWidgetDrawable(mImgState, 0xD17E);
        if (mRoundProgressBar != null) {
            mRoundProgressBar.setVisibility(View.INVISIBLE);
        }
        mImgState.setVisible(true);
        mLblAgreement.setVisible(false);
        mBtnAgreement.setVisible(false);
        mImgAgreement.setVisible(false);
        mLblPercentage.setVisible(false);
        mLblDelivery.setVisible(false);
    }

    /*** 车机空间不足 **/
    public void sendfail1() {
        mLblSend.setText("发送失败");
        mLblState.setText("车机空间不足，您可在车机设置中管理存储空间");
        mBtnConfirm.setText("知道了");
        CldModeUtils.setWidgetDrawable(mImgState, 0xD188);
        if (mRoundProgressBar != null) {
            mRoundProgressBar.setVisibility(View.INVISIBLE);
        }
        mImgState.setVisible(true);
        mLblAgreement.setVisible(false);
        mBtnAgreement.setVisible(false);
        mImgAgreement.setVisible(false);
        mLblPercentage.setVisible(false);
        mLblDelivery.setVisible(false);
    }

    /*** 车机终止发送（已发送-车机终止发送） **/
    public void sendfail2() {
        mLblSend.setText("发送失败");
        mLblState.setText("车机已终止发送");
        mBtnConfirm.setText("知道了");
        CldModeUtils.setWidgetDrawable(mImgState, 0xD188);
        if (mRoundProgressBar != null) {
            mRoundProgressBar.setVisibility(View.INVISIBLE);
        }
        mImgState.setVisible(true);
        mLblAgreement.setVisible(false);
        mBtnAgreement.setVisible(false);
        mImgAgreement.setVisible(false);
        mLblPercentage.setVisible(false);
        mLblDelivery.setVisible(false);
    }

    /*** 传输异常（车机） **/
    public void sendfail3() {
        // The state label is left as the error-code handler set it.
        mLblSend.setText("发送失败");
        mBtnConfirm.setText("知道了");
        CldModeUtils.setWidgetDrawable(mImgState, 0xD188);
        if (mRoundProgressBar != null) {
            mRoundProgressBar.setVisibility(View.INVISIBLE);
        }
        mImgState.setVisible(true);
        mLblAgreement.setVisible(false);
        mBtnAgreement.setVisible(false);
        mImgAgreement.setVisible(false);
        mLblPercentage.setVisible(false);
        mLblDelivery.setVisible(false);
    }

    /** 专项数据发送中 */
    public void sendProjectData() {
        mLblSend.setText("专属数据发送中");
        mLblState.setText("数据发送中\n请勿进行其他操作");
        mBtnConfirm.setText("停止发送");
        mLblAgreement.setVisible(false);
        mBtnAgreement.setVisible(false);
        mImgAgreement.setVisible(false);
        mImgState.setVisible(false);
        mLblPercentage.setVisible(true);
        mLblDelivery.setVisible(false);
        mRoundProgressBar.setVisibility(View.VISIBLE);
    }

    /*** 专属数据发送完成 **/
    public void sendProjectDataOK() {
        mLblSend.setText("发送成功");
        // The special-data success screen clears the status text that the sending screen left.
        mLblState.setText("");
        mBtnConfirm.setText("知道了");
        mImgState.setVisible(true);
        mRoundProgressBar.setVisibility(View.INVISIBLE);
        CldModeUtils.setWidgetDrawable(mImgState, 0xD174);
        mLblAgreement.setVisible(false);
        mBtnAgreement.setVisible(false);
        mImgAgreement.setVisible(false);
        mLblPercentage.setVisible(false);
        mLblDelivery.setVisible(false);
    }

    private MediaPlayer                    mediaPlayer  = null;
    /**
     * Rewinds the player after each playback, so the next start plays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener dingListener = new MediaPlayer.OnCompletionListener() {
                                                                    public void onCompletion(
                                                                            MediaPlayer mp) {
                                                                        mp.seekTo(0);
                                                                    }
                                                                };

    private void initDingSound() {
        if (mediaPlayer == null) {
            // While this activity is in front, the hardware volume keys control the music stream
            // that the beep plays on.
            this.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(dingListener);
            final AssetFileDescriptor soundFile = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(soundFile.getFileDescriptor(), soundFile.getStartOffset(),
                        soundFile.getLength());
                // The asset descriptor is closed once setDataSource has been given its file
                // descriptor, offset and length.
                soundFile.close();
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed load leaves the player null, which turns playDingSound into a no-op.
                mediaPlayer = null;
            }
        }
    }

    @SuppressWarnings("unused")
    private void playDingSound() {
        // Plays the beep only if initDingSound prepared a player.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Set while the back key is held down and cleared when it is released.
     */
    private boolean isClickBackDown = false;

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        // 返回键按下
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key's down event is consumed here, while the up
            // event below is passed on.
            isClickBackDown = true;
            return true;
        }
        // 返回键抬起
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = false;
        }
        return false;
    }
    
    /**
     * Handles only what = 1, the dimming message that startSleepTask posts with a delay of
     * DENYTIME. It drops the screen to brightness 1 of 255.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Removes any other pending dim message before dimming.
                    removeMessages(1);
                    setLight(getActivity(), 1);
                    break;
            }
        }
    };

    float currentLight;//当前屏幕亮度 
    float maxLight;//最大亮度

    /**
     * Takes brightness on a 0 to 255 scale and stores it in the window as a fraction. For example,
     * 255 gives 1.0, 1 gives about 0.004 and -255 gives -1.0, which Android treats as no override,
     * so the system brightness applies.
     */
    void setLight(Activity activity, int brightness) { 
        currentLight=brightness; 
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();    
        float percentage = (float)brightness/255.0f;
        attributes.screenBrightness = percentage; 
        activity.getWindow().setAttributes(attributes); 
    } 

    /**
     * Returns the window's current brightness fraction; a negative value means no override is set.
     */
    float getLightness(){
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes(); ;
        return params.screenBrightness;
    }
    
    void  startSleepTask() { 
        // Scales maxLight back to 0 to 255 before setLight divides it again. For example, 0.8
        // gives 204, which becomes 0.8 in the window. It then re-arms the single pending dim
        // message so that it fires 60 s after the latest input.
        setLight(getActivity(), (int) (maxLight * 255));
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, DENYTIME);//等待1分钟后实行
    } 
    void  stopSleepTask() {
        handler.removeMessages(1);
        // Cancels the pending dim and hands brightness back to the system through the -1.0
        // fraction.
        setLight(getActivity(),-255);
    } 
    
    @Override
    protected boolean onClose() {
        // Closing the mode stops the dimming timer and restores system brightness before the base
        // class closes.
        stopSleepTask();
        return super.onClose();
    }
    
    @Override
    protected void resetLayout() {
        super.resetLayout();
        
        // After the base class lays out again, the state images are squared once more in the same
        // way as in initControls.
        HFWidgetBound imgStateBound = mImgState.getBound();
        if (imgStateBound.getHeight() >= imgStateBound.getWidth()) {
            imgStateBound.setHeight(imgStateBound.getWidth());
            mImgState.setBound(imgStateBound);
        } else {
            imgStateBound.setLeft(imgStateBound.getLeft()
                    + (imgStateBound.getWidth() - imgStateBound.getHeight()));
            imgStateBound.setWidth(imgStateBound.getHeight());
            mImgState.setBound(imgStateBound);
        }
        
        HFWidgetBound imgBGStateBound = mImgBGState.getBound();
        if (imgBGStateBound.getHeight() >= imgBGStateBound.getWidth()) {
            imgBGStateBound.setHeight(imgBGStateBound.getWidth());
            mImgBGState.setBound(imgBGStateBound);
        } else {
            imgBGStateBound.setLeft(imgBGStateBound.getLeft()
                    + (imgBGStateBound.getWidth() - imgBGStateBound.getHeight()));
            imgBGStateBound.setWidth(imgBGStateBound.getHeight());
            mImgBGState.setBound(imgBGStateBound);
        }
        
        // The progress ring is moved with setLayoutParams instead of being added again, and keeps
        // its 10 px inset inside the new square.
        if (mRoundProgressBar != null) {
            int lite = 10;
            int left = (imgStateBound.getWidth() - imgStateBound.getHeight() + 2 * lite) / 2;
            AbsoluteLayout.LayoutParams layoutParam = new AbsoluteLayout.LayoutParams(
                    imgStateBound.getHeight() - 2 * lite, imgStateBound.getHeight() - 2 * lite,
                    imgStateBound.getLeft() + left, imgStateBound.getTop() + lite);
            mRoundProgressBar.setLayoutParams(layoutParam);
        }
        // Redraws the current type's screen. For a sending type, this also resets the watchdog's
        // counters and restarts it if it has stopped.
        refreshView();
    }
    
}
