/*
 * Shows the map-update settings screen from the "M29.lay" layout. It has a one-row expandable list
 * whose row ties a check box to the automatic offline-map download flag, and a left button that
 * goes back. onInit prepares data, sets up layers, binds controls and refreshes, in that order, so
 * the list widget and its adapter exist before any refresh. Switching the check box on while Wi-Fi
 * is connected stores the flag and also starts an update check through the download service.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import android.content.Context;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeLibA;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;

/**
 * 设置－地图更新
 */
public class CldModeDSetting extends BaseHFModeFragment {
    /**
     * Id given to the "btnLeft" widget by bindControl; the click listener compares widget ids with
     * it to go back.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;// 左一

    /**
     * One listener instance serves every bound control; initControls registers it with
     * setListener.
     */
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();// 按钮监听
    private SetListAdapter mListAdapter;
    private HFExpandableListWidget mListWidget;

    @Override
    protected boolean onInit() {
        initDataBefore();
        initLayers();
        initControls();
        refreshData();
        return super.onInit();
    }

    @Override
    protected String getModeName() {
        return "M29.lay";
    }

    @Override
    protected boolean initLayers() {
        // If the layout has no "ListSetUp" widget, no adapter is created and the list stays empty.
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
        if (mListWidget != null) {
            mListAdapter = new SetListAdapter();
            mListWidget.setAdapter(mListAdapter);
        }
        return false;
    }

    @Override
    protected boolean initControls() {
        // 添加消息监听器
        setOnMessageListener(new HMIOnMessageListener());
        // bindControl maps the layout's "btnLeft" widget to WIDGET_ID_BTN_LEFT, so the listener's
        // onClick can dispatch on that id.
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");

        HFLabelWidget mLblTitle = getLabel("lblTitle");
        if (mLblTitle != null) {
            mLblTitle.setText("\u8bbe\u7f6e");
        }
        return false;
    }

    /**
     * 在界面初始化之前调用
     */
    protected void initDataBefore() {
    }

    /**
     * 进行一些页面组件刷新
     */
    private void refreshData() {
    }

    /**
     * 重载消息处理接口,主界面消息处理
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // No message type is handled; every message falls through to the default branch.
            int subType = msg.what;
            switch (subType) {
                default:
                    break;
            }
        }
    }

    /**
     * 控件动作点击事件监听器
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
                case WIDGET_ID_BTN_LEFT:// 左一
                    // Leaves this screen by returning to the previous mode.
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }
    }

    private class SetListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            // One group row, the auto-update toggle, and no children, so getGroupData only sees
            // position 0.
            return 1;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View convertView) {
            // Rows are filled in place on the layer passed in; nothing happens when it is null.
            // The two widgets found below are used without null checks, so the row layout must
            // contain "lblElectronic" and "CheckBox1".
            HFLayerWidget layer = (HFLayerWidget) convertView;
            if (layer != null) {
                HFLabelWidget lblElectronic = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                        "lblElectronic");
                HFCheckBoxWidget checkBox = (HFCheckBoxWidget) CldModeUtils.findWidgetByName(layer,
                        "CheckBox1");
                if (0 == groupPosition) {
                    lblElectronic.setText("WI-FI\u72b6\u6001\u81ea\u52a8\u66f4\u65b0\u79bb\u7ebf\u5730\u56fe");
                    // Each time the row is rebound, the box shows the stored auto-download flag.
                    checkBox.setChecked(CldDownLoadUtil.getAutoDl());
                    checkBox.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
                        @Override
                        public void onCheckedChanged(HFBaseWidget view, boolean ischecked) {
                            // The flag is saved first and then read back through getAutoDl. The
                            // update check runs only when the box was switched on and Wi-Fi is
                            // connected, so switching off, or staying on mobile data, never starts
                            // a check.
                            CldDownLoadUtil.isAutoDL(ischecked);
                            if (ischecked && CldDownLoadUtil.getAutoDl() && CldPhoneNet.isWifiConnected()) {
                                CldAUtil.checkIsUpdate(HFModesManager.getContext(), CldModeLibA.downLoadService);
                            }
                        }
                    });
                }
            }
            // Returns null because the row content is edited directly on convertView.
            return null;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }
    }
}
