/*
 * Presents an editable screen that posts the text and image held in the static
 * CldShareUtil.cldShareBean to Weibo. onInit binds the confirm, cancel and edit widgets, fills the
 * edit box and image from the bean, then initialises the Weibo share API. Confirm trims and checks
 * the text, writes it back into the bean, obtains an access token and then sends either a text
 * share or a quick message, depending on the bean's share type. Cancel, the back key, a successful
 * upload and every result from the Weibo client all leave through HFModesManager.returnMode().
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldWBManager;
import com.belbetra.log.CldLog;
import com.sina.weibo.sdk.share.WbShareCallback;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 分享到新浪微博编辑框
 */
public class CldModeS33 extends BaseHFModeActivity {
    /**
     * Ids passed to bindControl and matched in HMIOnCtrlClickListener.onClick; each widget click
     * is routed by these values.
     */
    private final int WIDGET_ID_BTN_CONFIRM = 1;
    private final int WIDGET_ID_BTN_CANCEL = 2;
    private final int EDIT_ID_SINA = 3;
    
    private HFImageWidget mImage_qr;
    private HFEditWidget edtWidget;
    private CldShareBean shareBean;
    @Override
    protected boolean onInit() {
        CldLog.d("wjx", "S33--onInit");
        // 初始化工作放在这里进行
        initControls();
        // Must run after initControls, because it reads mImage_qr and edtWidget, which
        // initControls assigns.
        initDatas();
        CldWBManager.getInstance().initWeiboShareAPI();
        return true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-locks the orientation after each configuration change: reverse portrait when
        // CldModeUtils reports portrait, otherwise landscape.
        if (CldModeUtils.isPortraitScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    protected boolean initControls() {
        HFBaseWidget.HFOnWidgetClickInterface listener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnPublish", listener);
        bindControl(WIDGET_ID_BTN_CANCEL, "btnLeft", listener);
        bindControl(EDIT_ID_SINA, "edtText", listener);
        if (!CldModeUtils.isPortraitScreen()) {
            // In landscape, "btnRight" is also bound to the cancel id, so both buttons reach the
            // same cancel case in onClick.
            bindControl(WIDGET_ID_BTN_CANCEL, "btnRight", listener);
        }
        // Looked up after binding; initDatas and checkMsg2Weibo still null-check it before use.
        edtWidget = (HFEditWidget)findWidgetById(EDIT_ID_SINA);
        // 预留,默认隐藏掉二维码
        getImage("imgQuickmark").setVisible(false);
        // The share bitmap is shown in this widget, while the separate quick-mark image stays
        // hidden.
        mImage_qr = getImage("imgLocation");
        // 为activity 初始化Message监听回调，（相当于Hander方法）。
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从第三方到微博客户端回调function
        CldWBManager.getInstance().getIWeiboShareAPI().doResultIntent(intent, new WbShareCallback() {

            @Override
            public void onWbShareCancel() {
                HFModesManager.returnMode();
            }

            @Override
            public void onWbShareFail() {
                HFModesManager.returnMode();
            }

            @Override
            public void onWbShareSuccess() {
                HFModesManager.returnMode();
            }

        });
    }
    
    private void initDatas() {
        // Reads the static bean set before this mode opened; when it is null, the image and edit
        // box keep their layout defaults.
        shareBean = CldShareUtil.cldShareBean;
        if (shareBean != null) {
            // mImage_qr is dereferenced whenever a bean exists, so the layout must contain
            // "imgLocation".
            ImageView view = (ImageView)mImage_qr.getObject();
            if (shareBean.getBmp() != null) {
                view.setImageBitmap(shareBean.getBmp());
            }
            // Multi-line mode, left gravity and the watcher that toggles the confirm button are
            // set up only when the bean has non-empty text.
            if (!TextUtils.isEmpty(shareBean.getText()) && edtWidget != null) {
                edtWidget.setText(shareBean.getText());
                EditText editText = (EditText) edtWidget.getObject();
                editText.setSingleLine(false);
                editText.setGravity(Gravity.LEFT);
                editText.addTextChangedListener(new SinaEditWatcher());
                
                // 判断是否为终端共享设置编辑框高度
                if (shareBean instanceof CldShareBean.CldKTeamShareBean) {
                    // For a KTeam bean the edit box grows by CldModeUtils.getScaleY(100) on top of
                    // its current layout height.
                    ViewGroup.LayoutParams params = editText.getLayoutParams();
                    params.height += CldModeUtils.getScaleY(100);
                    editText.setLayoutParams(params);
                }
            }
        }
    }
    
    private void checkMsg2Weibo() {
        if (edtWidget != null) {
            // Trimmed before the check, so input of only spaces counts as empty: a toast is shown
            // and no token request is made.
            String contents = edtWidget.getText().toString().trim();
            CldLog.p("sendMsg2Weibo----" + contents);
            if (TextUtils.isEmpty(contents)) {
                CldModeUtils.showToast("输入内容为空");
                return;
            } 
            if (shareBean != null) {
                shareBean.setText(contents);
                // Stores the edited text back into the bean and reassigns the static field, so
                // sendMsg2Weibo and CldWBManager use the user's wording.
                CldShareUtil.cldShareBean = shareBean;
            }
        }
        // If edtWidget is null, the empty-text check is skipped and authorisation still proceeds.
        CldWBManager.getInstance().initWeiboShareAPI();
        // Sending happens only in onSuccess; on a failed token request the progress indicator is
        // just cancelled and the screen stays open.
        CldWBManager.getInstance().initAccessToken(getContext(), new CldWBManager.WeiboAuthCallback() {
            
            @Override
            public void onSuccess() {
                sendMsg2Weibo();
            }

            @Override
            public void onFailed() {
                CldProgress.cancelProgress();
            }
        });
    }
    
    /**
     * 发送分享消息至微博
     */
    private void sendMsg2Weibo() {
        // Every exit path of sending cancels the progress indicator, including this null-bean
        // path.
        if (shareBean == null) {
            CldProgress.cancelProgress();
            return;
        }
        // Share type 1 uses the text upload; any other value goes through sendQuickMessage2Weibo.
        // In both branches a failed upload only shows a toast and leaves the screen open, so the
        // user can press publish again.
        if (shareBean.getShareType() == 1) {
            // 文字型分享处理
            CldWBManager.getInstance().shareTxt2Weibo(shareBean, new CldWBManager.UploadWeiboCallback() {
                
                @Override
                public void onUploadSuccess() {
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(R.string.share_success);
                    HFModesManager.returnMode();
                }
                
                @Override
                public void onUploadFailed() {
                    CldProgress.cancelProgress();
                    CldLog.d("wjx", "分享失败");
                    CldModeUtils.showToast(R.string.share_failed);
                }
            });
           
            
        } else {
            CldWBManager.getInstance().sendQuickMessage2Weibo(shareBean, new CldWBManager.UploadWeiboCallback() {
                
                @Override
                public void onUploadSuccess() {
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(R.string.share_success);
                    HFModesManager.returnMode();
                }
                
                @Override
                public void onUploadFailed() {
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(R.string.share_failed);
                }
            });
        }
    }
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument uiMessage) {
        // 按键事件
        if (uiMessage.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            switch (uiMessage.getKeyEventArgs().keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 返回键抬起时关闭当前界面
                if (uiMessage.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                    CldInputMethodHelper.hideSoftInput(this);
                    HFModesManager.returnMode();
                    return true;
                }
                break;
            }
        }
        return super.onMessageProc(uiMessage);
    }

    /**
     * 授权结束回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CldLog.p("onActivityResult---");
        // Passes the authorisation result to CldWBManager first, then finishes this activity
        // before calling the superclass.
        CldWBManager.getInstance().authorizeCallBack(requestCode, resultCode, data);
        this.finish();
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * activity 定制个性化消息，和定制Hander 效果类似
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // No custom message ids are handled; every message is ignored.
            switch (msg.what) {
            default:
                break;
            }
        }
    }

    /**
     * Button点击事件监听回调，（前提条件是回调在bindControl进行绑定）
     *
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
            case WIDGET_ID_BTN_CANCEL:
                // 返回键关闭当前界面
                CldInputMethodHelper.hideSoftInput(CldModeS33.this);
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_CONFIRM:
                checkMsg2Weibo();
                break;
            }
        }
    }

    @Override
    protected String getModeName() {
        // Layout file this mode loads; the widget names bound in initControls must exist in it.
        return "S33.lay";
    }
    
    class SinaEditWatcher implements TextWatcher {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
           // Runs on every edit: when the text becomes empty, for example after deleting its last
           // character, publish is disabled until something is typed again.
           boolean isEnable = !TextUtils.isEmpty(s.toString());
           getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(isEnable);
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
