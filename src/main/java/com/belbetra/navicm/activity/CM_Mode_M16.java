/*
 * Shows the "M16.lay" screen, which offers a manual sync of saved addresses. On init it gets the
 * system environment and map view and builds a progress dialog. It registers the back, editor and
 * sync buttons and hands the cloud label and image to the shared CldSynchUtil singleton. It also
 * reads an optional "fromMode" extra, which decides where the back key and back button go. Results
 * come back as Message codes to HMIOnMessageListener. On the success code it shows a toast, and if
 * addresses exist it moves to mode M13.
 */
package com.belbetra.navicm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.favorites.CldAddrFavorites;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CM_Mode_M16 extends BaseHFModeFragment implements
        HMIModeUtils.OnAlertSelectId {
    /**
     * Ids each control is registered under in initControls. onClick switches on them, and the
     * message handler passes the sync id to findWidgetById.
     */
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_EDITOR = 2;
    private static final int WIDGET_ID_BTN_GENERATIONS = 3;
    private static final int WIDGET_ID_BTN_SYNCHRONIZATION = 4;
    private HPMapView mapView;
    private HPSysEnv sysEnv = null;

    private HFLabelWidget lblcloudd = null;
    private HFImageWidget imgCloud;

    ProgressDialog progress = null;

    /**
     * Stays "" only if there is no intent. Otherwise it takes getStringExtra, which is null when
     * the extra is absent. The back checks treat null and empty the same way.
     */
    private String fromMode = "";

    @Override
    protected String getModeName() {
        // Layout the base fragment loads for this mode.
        return "M16.lay";
    }

    @Override
    protected boolean onInit() {
        sysEnv = NaviAppCtx.getHPSysEnv();
        mapView = sysEnv.getMapView();

        // 初始化进度栏
        progress = new ProgressDialog(getActivity());
        // The dialog is never shown here. Only the message handler for code 1 touches it, and it
        // only calls dismiss.
        progress.setMessage("正在获取数据");

        initControls();
        return true;
    }

    /**
     * 初始化控件,为控件添加监听事件
     *
     * @return
     */
    private boolean initControls() {
        HMIOnCtrlClickListener ctrlCickListener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
                ctrlCickListener, true, true);
        // 编辑
        HMIModeUtils.initControl(WIDGET_ID_BTN_EDITOR, this, "btnEditor",
                ctrlCickListener, true, false);

        // 同步
        HMIModeUtils.initControl(WIDGET_ID_BTN_SYNCHRONIZATION, this,
                "btnSynchronous", ctrlCickListener, true, true);

        lblcloudd = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
                "lblcloudd");
        imgCloud = (HFImageWidget) HMIModeUtils.findWidgetByName(this,
                "imgCloud");

        // Gives the singleton this screen's label and image so sync status can appear on them.
        // They are handed over again after each successful sync.
        CldSynchUtil.getInstance().setSynchTvw(lblcloudd);
        CldSynchUtil.getInstance().setSynchImg(imgCloud);

        Intent it = getIntent();
        if (it != null) {
            fromMode = it.getStringExtra("fromMode");
        }

        // Without this listener, neither the sync codes nor the message from displayData would
        // reach this screen.
        setOnMessageListener(new HMIOnMessageListener());

        return true;
    }

    // 模拟系统预处理
    private void displayData() {
        // Sleeps 3000 ms on a background thread, then posts what == 1. If the thread is
        // interrupted, the message is never sent and the progress dialog is not dismissed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        // Only key events count as handled. Every other event type returns false.
        boolean bRet = true;

        switch (arg.getEventType()) {
            case HPWidgetEventType.eWidgetEventType_Key: {
                HPWidgetEvent.HPWidgetKeyArgument kEvent = arg
                        .getKeyEventArgs();
                // Acts only on the release of the back key. A back key press still returns true
                // but does nothing.
                if (kEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && arg.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                    // Same rule as the back button. If opened with a non-empty fromMode such as
                    // "M18", back returns to M19. If opened with no extra, it pops to the previous
                    // mode.
                    if (fromMode != null && fromMode.length() > 0) {
                        HFModesManager.returnToMode("M19", 0);
                    } else {
                        HFModesManager.returnMode();
                    }
                }
            }
            break;

            default:
                bRet = false;
                break;
        }
        return bRet;
    }

    /**
     * 数据列表刷新函数
     */
    public void updateDateList() {

        // Checked first so that an M13 already open is returned to instead of a second one being
        // created.
        boolean bExist = HFModesManager.existMode("M13");
        int nSum = CldAddrFavorites.getAddressCount();
        // 只有收藏夹中个数不为0再创建
        if (nSum > 0) {
            if (bExist) {
                HFModesManager.returnToMode("M13");
            } else {
                Intent it = new Intent();
                it.setClass(getActivity(), CM_Mode_M13.class);
                // The new M13 gets "fromMode" set to "M13".
                it.putExtra("fromMode", "M13");
                HFModesManager.createMode(it);
            }
        }
    }

    /**
     * 控件监听函数
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // Only the back and sync ids have cases here. Any other id is ignored.
            switch (widget.getId()) {
                case WIDGET_ID_BTN_BACK:
                    if (fromMode != null && fromMode.length() > 0) {
                        HFModesManager.returnToMode("M19", 0);
                    } else {
                        HFModesManager.returnMode();
                    }
                    break;
                case WIDGET_ID_BTN_SYNCHRONIZATION:
                    // Starts a manual sync of the address type. Nothing is returned here; the
                    // outcome is handled in OnHandleMessage.
                    CldSynchUtil.getInstance().manualSync(CldFavorites.SynchType.SYNCH_ADDRESS);

                    break;

            }
        }
    }

    @Override
    public void onDialogItemClick(int id, int which) {
        super.onDialogItemClick(id, which);
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context ctx, Message msg) {
            switch (msg.what) {
                // 模拟系统预处理
                case 1:
                    // Dismissed before leaving so the dialog does not outlive the screen.
                    progress.dismiss();
                    HFModesManager.returnToMode("M19");
                    break;
                // 同步成功
                case 10054:
                    Toast.makeText(HFModesManager.getCurrentContext(), "同步成功",
                            Toast.LENGTH_SHORT).show();
                    // Runs after the toast. It may switch to M13, and the widgets are registered
                    // again with the singleton afterwards.
                    updateDateList();
                    CldSynchUtil.getInstance().setSynchTvw(lblcloudd);
                    CldSynchUtil.getInstance().setSynchImg(imgCloud);
                    break;
                // Taps the sync button in code so the onClick path runs again. The cast assumes
                // the widget's underlying object is an Android Button.
                case 10057:
                    ((Button) HMIModeUtils.findWidgetById(CM_Mode_M16.this,
                            WIDGET_ID_BTN_SYNCHRONIZATION).getObject()).performClick();
                    break;
                case 10055:
                    // Shows the synchFail string resource from the current context.
                    Toast.makeText(HFModesManager.getCurrentContext(),
                            HFModesManager.getCurrentContext().getString(
                                    R.string.synchFail), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 10056:
                    // Shows the synchLogining string resource.
                    Toast.makeText(HFModesManager.getCurrentContext(),
                            HFModesManager.getCurrentContext().getString(
                                    R.string.synchLogining), Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    }
}
