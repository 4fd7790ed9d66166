/*
 * Mode screen that puts a grid of common functions, taken from the configuration list, into the
 * "layOwner" layer, with a left button and back key that return to the previous mode. refreshData
 * rebuilds that grid from mList on init, on layout reset, on some numbered app messages, and when
 * a repeating task posts MSG_ID_HANDLER_BTSTATUS while the current mode is named "M". The task is
 * started in onAttach and cancelled in onDetach, and its messages pass through a weakly bound
 * handler so a dropped mode ignores them. onResume queues one check of pending call-navigation
 * messages.
 */
package com.belbetra.cm.ui.more.mode;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.hy.ui.more.util.CldDriverUtil;
import com.belbetra.log.CldLog;
import com.belbetra.ols.env.config.CldBllKConfig;
import com.belbetra.ols.env.config.parse.ProtGetConfig;
import com.belbetra.utils.CldTask;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

public class CldModeM11 extends BaseHFModeFragment {

    @Override
    public void onResume() {
        CldLog.p("onResume---");
        if (handler != null) {
            handler.removeMessages(MSG_ID_HANDLER_CHECKCALLNAVIMSG);
            handler.sendEmptyMessage(MSG_ID_HANDLER_CHECKCALLNAVIMSG);
        }
        super.onResume();
    }

    private void dealMsg(Message msg) {
        // MSG_ID_HANDLER_BTSTATUS rebuilds the grid, MSG_ID_HANDLER_CHECKCALLNAVIMSG checks
        // call-navigation messages, and other ids are ignored.
        switch (msg.what) {
            case MSG_ID_HANDLER_BTSTATUS: {
                refreshData();
            }
            break;
            case MSG_ID_HANDLER_CHECKCALLNAVIMSG: {
                CldCallNaviUtil.checkoutCallNaviMsg();
            }
            break;
            default:
                break;
        }
    }

    /**
     * IDs shared between bindControl/bindLayer and the lookups in refreshData and the click
     * listener.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_LAYER_OWNER = 2;

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    /**
     * Replaced in initDataBefore by the configured function list, which the grid adapter and item
     * listener both read.
     */
    private List<ProtGetConfig.ProtConfigItem.ProtItem.CldFunctionsItem> mList = new ArrayList<>();

    /**
     * Last driver-button visibility seen by message 2192; the grid is rebuilt only when that value
     * changes.
     */
    private boolean mIsShowCZB = false;
    private final int MSG_ID_HANDLER_BUBLE = 221;
    private final int MSG_ID_HANDLER_BTSTATUS = 222;
    private final int MSG_ID_HANDLER_CHECKCALLNAVIMSG = 223;

    private ScheduledFuture<?> updateTimer = null;
    /**
     * Skips when there is no current mode, when the manager is saving instance state, or when the
     * current mode is not named "M"; otherwise it posts to the handler so refreshData runs on the
     * handler's thread.
     */
    private TimerTask updateTimerTask = new TimerTask() {
        @Override
        public void run() {
            HFModeWidget mode = HFModesManager.getCurrentMode();
            if (mode == null || HFModesManager.isSaveInstanceState()) {
                return;
            }

            String name = mode.getName();
            if (TextUtils.isEmpty(name) || !name.equals("M")) {
                return;
            }
            if (handler != null) {
                handler.sendEmptyMessage(MSG_ID_HANDLER_BTSTATUS);
            }

        }
    };

    /**
     * 异步处理消息
     */
    static class MyHandler extends Handler {
        /**
         * A weak reference lets messages still queued after the mode is dropped be discarded
         * instead of keeping it alive.
         */
        private WeakReference<CldModeM11> mWeakRe;

        public MyHandler(CldModeM11 mode) {
            this.mWeakRe = new WeakReference<CldModeM11>(mode);
        }

        @Override
        public void handleMessage(Message msg) {
            CldModeM11 mainMode = mWeakRe.get();
            if (mainMode != null) {
                mainMode.dealMsg(msg);
            }
        }

    }

    /**
     * Created with the default constructor, so it runs messages on the looper of the thread that
     * builds this fragment.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected boolean onInit() {
        // Order matters: mList must be loaded and the owner layer bound before refreshData reads
        // them.
        initDataBefore();
        initLayers();
        initControls();
        refreshData();
        return super.onInit();
    }

    protected void initDataBefore() {
        mList = CldBllKConfig.getInstance().getFuncationsConfigLst();
    }

    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAYER_OWNER, "layOwner", true);
        return false;
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        return false;
    }

    private void refreshData() {
        // Without an activity there is no context for inflating, so nothing is rebuilt.
        if (getActivity() == null) {
            return;
        }
        // A fresh layout, adapter and item listener are built on each call over the current mList.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.f29_layout, null);
        GridView gridview = (GridView) view.findViewById(R.id.f29_gridview);
        gridview.setAdapter(new CommonFunAdapter(getContext(), mList));
        gridview.setOnItemClickListener(new CommonFunItemListener(getContext(), mList, WIDGET_ID_LAYER_OWNER, handler));
        HFLayerWidget layer = getLayer(WIDGET_ID_LAYER_OWNER);
        // The old grid is removed first so repeated refreshes replace the contents instead of
        // stacking grids.
        if (layer.getChildCount() > 0) {
            layer.removeAllViews();
        }
        layer.addView(view);
    }

    @Override
    public void onDetach() {
        if (updateTimer != null) {
            // Passing true also interrupts a run already in progress.
            updateTimer.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        // A new task is scheduled on each attach, and the reference is overwritten with its
        // future.
        updateTimer = CldTask.schedule(updateTimerTask, 1000, 2000);
        super.onAttach(activity);
    }

    /*是否已收到返回键的第一个事件*/
    private boolean isClickBackDown = false;

    /**
     * 返回键（keyCode 4）：收到完整的两次按键事件后才返回
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument msgEntity) {
        if (msgEntity.eventType == HPWidgetEventType.eWidgetEventType_Key ) {
            // Both the down and up of the back key are consumed; anything else returns false.
            if (msgEntity.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down && msgEntity.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                isClickBackDown = true;
                return true;
            } else if (msgEntity.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up && msgEntity.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                // Leaves only when this mode saw the down, and goes to the previous mode rather
                // than a fixed one.
                if (isClickBackDown) {
                    HFModesManager.returnMode();
                }
                isClickBackDown = false;
                return true;
            }

        }
        return false;
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Each numbered message maps to a fixed action; unlisted ids are ignored.
            switch (msg.what) {
                case 2214:
                    CldProgress.cancelProgress();
                    break;

                case 2153:
                    HFModesManager.returnMode();
                    break;

                case 2213:
                    CldProgress.cancelProgress();
                    // Clears the flag, goes back to mode "A", then pushes the call-navigation
                    // message.
                    CldMoreUtil.mIsShowMoreFragment = false;
                    HFModesManager.returnToMode("A");
                    CldCallNaviUtil.PushCallNaviMsg();
                    break;
                case 2346:
                    // The long toast is skipped when the Wi-Fi sync reports that the user broke
                    // the link.
                    if (!CldWifiSync.getBreakByUser()) {
                        Toast.makeText(HFModesManager.getContext(), "车机升级异常断开", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2341:
                    Toast.makeText(HFModesManager.getContext(), "车机升级连接成功", Toast.LENGTH_LONG).show();
                    break;
                case 2183:
                    CldLog.p("WIFIAPOP_CONNECT---Open");
                    refreshData();
                    break;
                case 2192:
                    // The visibility is read, compared and stored, so an unchanged value skips the
                    // costly rebuild.
                    if (mIsShowCZB != CldDriverUtil.isShowDriverButton()) {
                        mIsShowCZB = CldDriverUtil.isShowDriverButton();
                        refreshData();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void resetLayout() {
        // The grid is rebuilt after the base layout reset so it is shown in the new layout.
        super.resetLayout();
        refreshData();
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // Only the left button reacts; clicks from other bound widgets are ignored.
            if (widget.getId() == WIDGET_ID_BTN_LEFT) {
                HFModesManager.returnMode();
            }
        }
    }

    @Override
    protected String getModeName() {
        return "M11.lay";
    }
}
