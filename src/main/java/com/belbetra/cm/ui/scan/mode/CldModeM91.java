/*
 * Runs the confirmation screen for a QR login, reading the scanned payload from the EXTRA_QR_DATA
 * intent extra. Pressing confirm takes parameter "p" from that URL and calls loginByQRCode with
 * mHandler. UIHandler maps each reply code to a toast, returns on success, and on "already used"
 * switches the screen into a rescan state. In that state the same button opens CldModeM9 and
 * leaves this screen. The back key acts only on a down followed by an up received here.
 */
package com.belbetra.cm.ui.scan.mode;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.ols.tools.URLAnalysis;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 
 * Zxing条形码识别结果界面
 */
public class CldModeM91 extends BaseHFModeFragment  {
    /**
     * Ids passed to bindControl; the click listener switches on them.
     */
    private final static int WIDGET_ID_BTN_BACK = 1;// 返回按钮
    private final static int WIDGET_ID_BTN_LOGIN= 2;// 登录按钮    
    private final static int WIDGET_ID_BTN_CANCEL= 3;// 取消按钮
    /** 登录二维码 */
    public static final String EXTRA_QR_DATA = "QrData";
    /**
     * Read once in initData from the extra named EXTRA_QR_DATA.
     */
    private String QrData;
    /**
     * Set only by onQRCodeUsed; once true, the confirm button rescans instead of logging in.
     */
    private boolean isReScan;
    private HFLabelWidget loginErrorLabel;
    private HFButtonWidget confirmBtn;
    private HFButtonWidget cancelBtn;
    /** handler 消息对象 */
    private UIHandler mHandler;
    // 增加为取消的情况下点击back回到更多页面
    private boolean isClickBackDown = false;

    @Override
    protected boolean onInit() {
        initData();
        initLayers();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initLayers() {
        // This screen builds no layers.
        return false;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument args) {
        // 返回键按下
        if (args.eventType == HPWidgetEventType.eWidgetEventType_Key
                && args.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
            if (args.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                isClickBackDown = true;
                return true;
            }
        }
        // 返回键抬起
        if (args.eventType == HPWidgetEventType.eWidgetEventType_Key
                && args.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            if (args.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                if (isClickBackDown) {
                    CldMoreUtil.mIsShowMoreFragment = true;
                    HFModesManager.returnMode();
                }
                // Reset so that each return needs a fresh down/up pair.
                isClickBackDown = false;
                return true;
            }
        }
        // Other events are not consumed and go on to the default handling.
        return false;
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        bindControl(WIDGET_ID_BTN_LOGIN, "btnConfirm", mListener);
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mListener);
        // Looked up by its layout name; it stays hidden until onQRCodeUsed shows it.
        loginErrorLabel = (HFLabelWidget) findWidgetByName("lblFailure");
        loginErrorLabel.setVisible(false);
        confirmBtn = getButton(WIDGET_ID_BTN_LOGIN);
        cancelBtn = getButton(WIDGET_ID_BTN_CANCEL);
        return false;
    }

    /**
     * 监听器
     */
    private HFBaseWidget.HFOnWidgetClickInterface mListener = new HFBaseWidget.HFOnWidgetClickInterface() {
        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
            case WIDGET_ID_BTN_BACK:
            case  WIDGET_ID_BTN_CANCEL:
                CldMoreUtil.mIsShowMoreFragment = true;
                HFModesManager.returnMode();
                break;

            case WIDGET_ID_BTN_LOGIN: {
                if (isReScan) {
                    // Starts the scanner activity and closes this mode, so the user scans a new
                    // code.
                    startActivity(new Intent(getContext(), CldModeM9.class));
                    HFModesManager.returnMode();
                } else {
                    URLAnalysis analysis = new URLAnalysis();
                    analysis.analysis(QrData);
                    // The login code is the "p" query parameter of the scanned URL.
                    String qrcode = analysis.getParam("p");
                    CldProgress.showProgress(R.string.scan_result_loging);
                    // The progress stays up until UIHandler receives a message, since it cancels
                    // the progress first.
                    CldKAccountUtil.getInstance().loginByQRCode(mHandler, qrcode);
                }
                break;
            }
            default:
                break;
            }
        }
    };

    private void initData() {
        // A missing extra leaves QrData null.
        QrData = getIntent().getStringExtra(EXTRA_QR_DATA);
        mHandler = new UIHandler(this);
    }

    /**
     * Reply codes 1 to 7 from the login request. Failures only show a toast and keep the screen,
     * so confirm can be pressed again; success returns, and an already-used code switches to
     * rescan.
     */
    static class UIHandler extends BaseUIHandler<CldModeM91> {
        private static final int MSG_LOGIN_TIMEOUT = 0x01;// 登录操作超时

        private static final int MSG_LOGIN_SUCCESS = 0x02; // 登录成功

        private static final int MSG_LOGIN_FAILURE = 0x03; // 登录失败

        private static final int MSG_QR_CODE_USED = 0x04; // 二维码已使用

        private static final int MSG_NETWORK_ERROR = 0x05; // 登录失败-网络异常

        private static final int MSG_LOGIN_ON_OTHER_DEVICE = 0x06; // 在其他设备上登录过

        private static final int MSG_QR_CODE_INVALID = 0x07; // 二维码无效

        protected UIHandler(CldModeM91 fragment) {
            super(fragment);
        }
        
        @Override
        public void handleMessage(Message msg) {
            
            super.handleMessage(msg);
            // Dismissed for every reply, even when the fragment is no longer reachable.
            CldProgress.cancelProgress();
            CldModeM91 fragment = this.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS: {// 登录成功，关闭当前界面
                    fragment.showToast(R.string.scan_result_verify_success);
                    HFModesManager.returnMode();
                    break;
                }
                case MSG_LOGIN_TIMEOUT: {// 登录超时提示
                    fragment.showToast(R.string.scan_result_timeout);
                    break;
                }
                case MSG_LOGIN_FAILURE: {// 登录失败提示
                    fragment.showToast(R.string.scan_result_verify_failure);
                    break;
                }
                case MSG_NETWORK_ERROR: {
                    fragment.showToast(R.string.common_network_abnormal);
                    break;
                }
                case MSG_LOGIN_ON_OTHER_DEVICE: {
                    fragment.showToast(R.string.scan_result_relogined);
                    break;
                }
                case MSG_QR_CODE_USED: {// 二维码已经被使用，提示用户重新扫码
                    fragment.onQRCodeUsed();
                    break;
                }
                case MSG_QR_CODE_INVALID: {// 二维码失效
                    fragment.showToast(R.string.scan_result_invalid);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * 验证失败(二维码已使用)
     */
    private void onQRCodeUsed() {
        // Turns confirm into a rescan button, shows the failure label and hides cancel, so only
        // back or rescan remain.
        isReScan = true;
        confirmBtn.setText(getText(R.string.scan_rescan_QR_code));
        loginErrorLabel.setVisible(true);
        cancelBtn.setVisible(false);
    }

    /**
     * 显示提示文字
     * 
     * @param id
     */
    private void showToast(int id) {
        // Short toast built from a string resource id in the screen's context.
        Toast.makeText(getContext(), id, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected String getModeName() {
        // Names the layout this mode loads; initControls finds its widgets by name in it.
        return "M91.lay";
    }
}
