/*
 * Shows the "M17.lay" screen, which offers a manual sync of saved routes. It follows the same flow
 * as M16 without a map view or progress dialog. On init it reads the optional "fromMode" extra and
 * registers the back, editor and sync buttons. It gives the cloud label and image field to the
 * CldSynchUtil singleton and installs a message listener for sync result codes. The back key and
 * back button go to M19 when fromMode is non-empty and otherwise pop the mode. The success code
 * triggers updateDateList, which returns to M33 when at least one route exists.
 */
package com.belbetra.navicm.activity;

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

import com.belbetra.cm.navi.api.favorites.CldRouteFavorites;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 线路收藏夹
 *
 */
public class CM_Mode_M17 extends BaseHFModeFragment implements
        HMIModeUtils.OnAlertSelectId {
    /**
     * Ids used for registration, for the onClick switch, and for findWidgetById in the message
     * handler.
     */
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_EDITOR = 2;
    private static final int WIDGET_ID_BTN_SYNCHRONIZATION = 3;
    /**
     * Null when the intent has no "fromMode" extra. M18 opens this screen with "M18", so back then
     * goes to M19.
     */
    private String fromMode = "";

    private HFLabelWidget lblcloudd = null;
    private HFImageWidget imgCloud;

    @Override
    protected String getModeName() {
        return "M17.lay";
    }

    @Override
    protected boolean onInit() {
        // Stored in the sysEnv field inherited from the base class, since this class declares
        // none.
        sysEnv = NaviAppCtx.getHPSysEnv();

        Intent it = getIntent();
        if (it != null) {
            fromMode = it.getStringExtra("fromMode");
        }

        initControls();

        return true;
    }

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

        // Only the label is looked up by name here. Both fields are then handed to the sync
        // singleton.
        lblcloudd = (HFLabelWidget) HMIModeUtils.findWidgetByName(
                this, "lblcloudd");

        CldSynchUtil.getInstance().setSynchTvw(lblcloudd);
        CldSynchUtil.getInstance().setSynchImg(imgCloud);

        // Needed so the sync result codes handled below reach this screen.
        setOnMessageListener(new HMIOnMessageListener());

        return true;
    }

    /**
     * 返回键监听函数
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        // Non-key events return false and are left unhandled.
        boolean bRet = true;

        switch (arg.getEventType()) {
            case HPWidgetEventType.eWidgetEventType_Key: {
                HPWidgetEvent.HPWidgetKeyArgument kEvent = arg
                        .getKeyEventArgs();
                // Only the back key release acts. The press returns true without navigating.
                if (kEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && arg.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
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
        // If the route count is positive, it returns to M33 whether or not M33 exists. If the
        // count is 0, this screen stays.
        boolean bExist = HFModesManager.existMode("M33");
        int nSum = CldRouteFavorites.getRouteCount();
        // 只有收藏夹中个数不为0再创建
        if (nSum > 0) {
            if (bExist) {
                HFModesManager.returnToMode("M33");
            } else {
                HFModesManager.returnToMode("M33");
            }
        }
    }

    /**
     * 控件监听函数
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_BACK:
                    if (fromMode != null && fromMode.length() > 0) {
                        HFModesManager.returnToMode("M19", 0);
                    } else {
                        HFModesManager.returnMode();
                    }
                    break;
                // 同步
                case WIDGET_ID_BTN_SYNCHRONIZATION: {
                    // Starts a manual route sync. Its result comes back as a message, not as a
                    // return value.
                    CldSynchUtil.getInstance().manualSync(CldFavorites.SynchType.SYNCH_ROUTE);
                }
                break;
                default:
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
                // 同步成功
                case 10054:
                    Toast.makeText(HFModesManager.getCurrentContext(), "同步成功",
                            Toast.LENGTH_SHORT).show();
                    updateDateList();
                    CldSynchUtil.getInstance().setSynchTvw(lblcloudd);
                    CldSynchUtil.getInstance().setSynchImg(imgCloud);
                    break;
                // Runs the sync button's onClick by simulating a tap on the underlying Android
                // Button.
                case 10057:
                    ((Button) HMIModeUtils.findWidgetById(CM_Mode_M17.this,
                            WIDGET_ID_BTN_SYNCHRONIZATION).getObject()).performClick();
                    break;
                case 10055:
                    // Toast with the synchFail resource string.
                    Toast.makeText(HFModesManager.getCurrentContext(),
                            HFModesManager.getCurrentContext().getString(
                                    R.string.synchFail), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 10056:
                    // Toast with the synchLogining resource string.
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
