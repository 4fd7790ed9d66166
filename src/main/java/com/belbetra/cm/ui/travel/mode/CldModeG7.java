/*
 * Lets the user choose a profile picture from six preset images, a camera shot or a gallery image.
 * Clicks go through HMIOnCtrlClickListener. Preset picks are written at once by saveAndReturn to
 * the cache path that initDatas stores in mTeamPath. Camera and gallery picks go out as activity
 * requests and come back in onActivityResult, which may chain a crop request before finishing.
 * Each finishing path sends message 1 to MyHandler, whose dealMsg sets CldUiTravel's isSelectPhoto
 * flag and returns to the previous mode.
 */
package com.belbetra.cm.ui.travel.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldPhotoHelper;
import com.belbetra.cm.util.api.CldImageViewUtil;
import com.belbetra.log.CldLog;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 我的头像
 */
public class CldModeG7 extends BaseHFModeFragment {
    /**
     * Widget ids bound to layout controls in initControls; the click listener switches on these
     * values, so each must stay unique within this mode.
     */
    private final int WIDGET_ID_BTN_BACK = 1;
    private final int WIDGET_ID_IMG_ASHES = 2;
    private final int WIDGET_ID_BTN_HEAD1 = 3;
    private final int WIDGET_ID_BTN_HEAD2 = 4;
    private final int WIDGET_ID_BTN_HEAD3 = 5;
    private final int WIDGET_ID_BTN_HEAD4 = 6;
    private final int WIDGET_ID_BTN_HEAD5 = 7;
    private final int WIDGET_ID_BTN_HEAD6 = 8;
    private final int WIDGET_ID_BTN_TAKING = 9;
    private final int WIDGET_ID_BTN_LOCAL = 10;
    private final int WIDGET_ID_BTN_CANCEL = 11;
    /**
     * Request codes handed to CldPhotoHelper and matched again in onActivityResult; a result for
     * REQUEST_PHOTO_CUT always ends the flow.
     */
    private final int REQUEST_PHOTO_TAKE = 100; // 请求拍照
    private final int REQUEST_PHOTO_GALLERY = 101; // 请求相册
    private final int REQUEST_PHOTO_CUT = 102; // 请求裁剪
    private MyHandler myHandler;
    private String mTeamPath = null;
    /**
     * Passed with 1, 1 as the size arguments to the pick-and-crop and crop helpers, so the cropped
     * picture is asked for at 150 by 150.
     */
    private int PHOTOSIZE = 150;
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    /**
     * Set on a back key-down and checked on the key-up, so only a full press leaves the mode, not
     * a key-up whose key-down was consumed elsewhere.
     */
    private boolean isClickBackDown = false;

    /**
     * Holds the mode through a WeakReference so a queued message does not keep a discarded
     * fragment reachable; if the mode is gone when the message runs, nothing happens.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CldModeG7> mRefre;

        private MyHandler(CldModeG7 ref) {
            mRefre = new WeakReference<CldModeG7>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            CldModeG7 mode = mRefre.get();
            if (mode != null) {
                mode.dealMsg();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handler's no-argument constructor binds to the looper of the constructing thread, so dealMsg
     * runs on that thread after the current event finishes.
     */
    public CldModeG7() {
        myHandler = new MyHandler(this);
    }

    /**
     * Reached only through myHandler; the flag tells the previous mode that a new picture was
     * stored at the team cache path before this mode is popped.
     */
    private void dealMsg() {
        CldLog.i("clp", "g7 dealMsg");
        CldUiTravel.getInstance().isSelectPhoto = true;
        HFModesManager.returnMode();
    }

    /**
     * initDatas must run before initControls so mTeamPath is set before any click can use it.
     */
    @Override
    protected boolean onInit() {
        initDatas();
        initControls();
        initLayers();
        refreshDatas();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
        bindControl(WIDGET_ID_BTN_HEAD1, "btnHeadPortrait1");
        bindControl(WIDGET_ID_BTN_HEAD2, "btnHeadPortrait2");
        bindControl(WIDGET_ID_BTN_HEAD3, "btnHeadPortrait3");
        bindControl(WIDGET_ID_BTN_HEAD4, "btnHeadPortrait4");
        bindControl(WIDGET_ID_BTN_HEAD5, "btnHeadPortrait5");
        bindControl(WIDGET_ID_BTN_HEAD6, "btnHeadPortrait6");
        bindControl(WIDGET_ID_BTN_TAKING, "btnTaking");
        bindControl(WIDGET_ID_BTN_LOCAL, "btnLocal");
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
        initDrawable();
        return true;
    }

    /**
     * Backgrounds are reapplied on re-entry and on resume so the preset buttons show their images
     * again after the mode was left.
     */
    @Override
    protected boolean onReEnter() {
        initDrawable();
        return super.onReEnter();
    }

    @Override
    public void onResume() {
        initDrawable();
        super.onResume();
    }

    /**
     * 设置头像背景
     */
    private void initDrawable() {
        ((Button) getButton(WIDGET_ID_BTN_HEAD1).getObject())
                .setBackgroundDrawable(HFModesManager.getDrawable(52710));
        ((Button) getButton(WIDGET_ID_BTN_HEAD2).getObject())
                .setBackgroundDrawable(HFModesManager.getDrawable(52720));
        ((Button) getButton(WIDGET_ID_BTN_HEAD3).getObject())
                .setBackgroundDrawable(HFModesManager.getDrawable(52730));
        ((Button) getButton(WIDGET_ID_BTN_HEAD4).getObject())
                .setBackgroundDrawable(HFModesManager.getDrawable(52740));
        ((Button) getButton(WIDGET_ID_BTN_HEAD5).getObject())
                .setBackgroundDrawable(HFModesManager.getDrawable(52750));
        ((Button) getButton(WIDGET_ID_BTN_HEAD6).getObject())
                .setBackgroundDrawable(HFModesManager.getDrawable(52760));
    }

    private void refreshDatas() {
    }

    private void initDatas() {
        // May give null or empty; the camera button checks this and only logs, but the gallery
        // branch builds a File from it without a check.
        mTeamPath = CldUiTravel.getInstance().getTeamCachePath();
    }

    @Override
    protected boolean initLayers() {
        return true;
    }

    @Override
    protected String getModeName() {
        return "G7.lay";
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context activity, Message msg) {
            int nParam = msg.what;
            switch (nParam) {
                default:
                    break;
            }
        }

    }

    /**
     * 保存并更新图片
     * 
     * @param skinType 头像图片的资源编号
     */
    @SuppressWarnings("deprecation")
    private void saveAndReturn(int skinType) {
        // Writes the preset drawable to mTeamPath, the same file the camera and gallery flows
        // target, so every source leaves the chosen picture at one location before the return
        // message is sent.
        CldImageViewUtil.getInstance().saveToCard(HFModesManager.getDrawable(skinType), mTeamPath);
        myHandler.sendEmptyMessage(1);
    }

    /**
     * ** 点击事件处理类 **
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget ctrl) {
            switch (ctrl.getId()) {
                // These controls leave without messaging the handler, so isSelectPhoto is not set
                // and the caller keeps its old picture.
                case WIDGET_ID_BTN_BACK:
                case WIDGET_ID_IMG_ASHES:
                case WIDGET_ID_BTN_CANCEL:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_TAKING:// 拍照
                    if (!TextUtils.isEmpty(mTeamPath)) {
                        CldPhotoHelper.takePhoto(getActivity(), new File(mTeamPath),
                                REQUEST_PHOTO_TAKE);
                    } else {
                        CldLog.d("G7", "未获取到保存图片的路径");
                    }
                    break;
                case WIDGET_ID_BTN_LOCAL:// 相册
                    // On models flagged by isSpecModel, pick and crop are two requests (pick here,
                    // startCrop in onActivityResult); other models pick and crop in one request
                    // that writes straight to mTeamPath.
                    if (CldPhotoHelper.isSpecModel()) {
                        CldPhotoHelper.startPhotoPick(getActivity(), REQUEST_PHOTO_GALLERY);
                    } else {
                        CldPhotoHelper.pickAndCropPhoto(getActivity(), Uri.fromFile(new File(
                                mTeamPath)), 1, 1, PHOTOSIZE, PHOTOSIZE, REQUEST_PHOTO_GALLERY);
                    }
                    break;
                // Each preset button passes the same drawable number that initDrawable used for
                // its background, so the saved image matches the button pressed.
                case WIDGET_ID_BTN_HEAD1:// 头像1
                    saveAndReturn(52710);
                    break;
                case WIDGET_ID_BTN_HEAD2:// 头像2
                    saveAndReturn(52720);
                    break;
                case WIDGET_ID_BTN_HEAD3:// 头像3
                    saveAndReturn(52730);
                    break;
                case WIDGET_ID_BTN_HEAD4:// 头像4
                    saveAndReturn(52740);
                    break;
                case WIDGET_ID_BTN_HEAD5:// 头像5
                    saveAndReturn(52750);
                    break;
                case WIDGET_ID_BTN_HEAD6:// 头像6
                    saveAndReturn(52760);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CldLog.d("G7", "onActivityResult");
        // Cancelled or failed requests leave the mode open with no change.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PHOTO_TAKE: {// 拍照后结果
                int sdkVersion = Build.VERSION.SDK_INT;
                String BRAND = android.os.Build.MODEL;
                // For two listed model strings (the second only above SDK 20) the crop step is
                // skipped and the photo is kept as taken; every other device gets a crop request
                // writing over mTeamPath. For example, the second model on SDK 20 is still
                // cropped, because its clause needs sdkVersion > 20.
                if (!"MI 2".equals(BRAND) && !("Moto X Pro".equals(BRAND) && (sdkVersion > 20))) {// 重新裁减
                    FragmentActivity fa = getActivity();
                    File imageFile = new File(mTeamPath);
                    Uri uri = Uri.fromFile(imageFile);
                    CldPhotoHelper.cropImageUri(fa, uri, 1, 1, PHOTOSIZE, PHOTOSIZE,
                            REQUEST_PHOTO_CUT);
                } else {
                    myHandler.sendEmptyMessage(1);
                }
            }
                break;
            case REQUEST_PHOTO_GALLERY: {
                // Only the two-step path needs the picked image's URI from data; the one-step path
                // already wrote the cropped file, so it finishes straight away.
                if (CldPhotoHelper.isSpecModel()) {
                    Uri uri = data.getData();
                    File imageFile = new File(mTeamPath);
                    CldPhotoHelper.startCrop(getActivity(), uri, Uri.fromFile(imageFile),
                            REQUEST_PHOTO_CUT);
                } else {
                    myHandler.sendEmptyMessage(1);
                }
            }
                break;
            case REQUEST_PHOTO_CUT: {
                myHandler.sendEmptyMessage(1);
            }
                break;
        }
        // Calls the base class after the request is handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Consumes both halves of a back press so the base never sees them; returning false passes
     * every other event on.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgs) {
        // 事件类型1为按键，子类型1为按下、2为抬起
        if (eventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key && eventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && eventArgs.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        }
        if (eventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key && eventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && eventArgs.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            if (isClickBackDown) {
                HFModesManager.returnMode();
            }
            isClickBackDown = false;
            return true;
        }
        return false;
    }
}
