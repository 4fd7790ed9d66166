/*
 * Shows the screen after a team is created: one list group shows the team id, name and optional
 * destination read from the launching intent, plus an invite button. onInit loads the intent
 * extras, binds the buttons, attaches the list adapter, then announces the creation through a
 * local broadcast. Buttons open the invite flow, return, or return and jump to G5 while setting
 * the static enterG5 flag, which initDatas resets to false each time the mode starts.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.travel.util.CldModeG3Util;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldModeUtils;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 车队创建成功G8模式
 * */
public class CldModeG8 extends BaseHFModeFragment {
    /**
     * Static and public, so one value is shared by all instances and code outside this class; true
     * only after the finish button since the last init.
     */
    public static boolean enterG5 = false;
    private ListAdapter mListAdapter;
    private HFExpandableListWidget mListWidget;
    private String teamName, destName;
    private String TAG = getClass().getSimpleName();

    private final int WIDGET_ID_BTN_BACK = 1;
    private final int WIDGET_ID_BTN_ENTER = 2;
    private final int WIDGET_ID_BTN_INVI = 3;

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    /**
     * Stays 0 when the intent has no "teamId" extra, and 0 is then what the list shows.
     */
    private int teamId = 0;
    private boolean isClickBackDown = false;

    @Override
    protected boolean onInit() {
        initDatas();
        initControls();
        initLayers();
        refreshDatas();
        // Sent after the list is set up, through LocalBroadcastManager, so only receivers in this
        // app process get it; receivers must match the action string exactly as spelled here, and
        // the "mContent" extra names this mode.
        Intent intent = new Intent();
        intent.setAction("cld.team.create.sucess");
        intent.putExtra("mContent", "G8");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        bindControl(WIDGET_ID_BTN_ENTER, "btnEnter");
        return true;
    }

    @Override
    protected boolean onReEnter() {
        return super.onReEnter();
    }

    private void initDatas() {
        Intent intent = getIntent();
        teamId = intent.getIntExtra("teamId", 0);
        teamName = intent.getStringExtra("teamName");
        destName = intent.getStringExtra("destName");
        // Cleared on every start so a finish press from an earlier instance does not carry over.
        enterG5 = false;
    }

    @Override
    protected boolean initLayers() {
        // The layout must contain a widget named "lstList" of the expandable list type, or the
        // cast fails.
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstList");
        // 设置适配器
        mListAdapter = new ListAdapter();
        // After the adapter is attached, a bottom padding of 30 scaled units is added, and
        // clipToPadding false lets rows draw into that padding while scrolling.
        mListWidget.setAdapter(mListAdapter);
        ((ExpandableListView) mListWidget.getObject()).setPadding(0, 0, 0,
                CldModeUtils.getScaleY(30));
        ((ExpandableListView) mListWidget.getObject()).setClipToPadding(false);
        return true;
    }

    /**
     * Same back handling as other modes: a key-down only arms the flag, and the matching key-up
     * returns.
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

    private void refreshDatas() {

    }

    @Override
    protected String getModeName() {
        return "G8.lay";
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
     * 列表适配器数据集
     * */
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        /**
         * One group with no children, so the list holds a single card built in getGroupData.
         */
        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View view) {
            // A null view is returned unchanged with nothing filled in.
            HFLayerWidget v = (HFLayerWidget) view;
            if (v != null) {
                if (groupPosition == 0) {
                    final HFLabelWidget lblNumber = (HFLabelWidget) CldModeUtils.findWidgetByName(v,
                            "lblNumber");
                    final HFLabelWidget lblDestination = (HFLabelWidget) CldModeUtils
                            .findWidgetByName(v, "lblDestination");
                    final HFLabelWidget lblTeamName = (HFLabelWidget) CldModeUtils.findWidgetByName(
                            v, "lblTeamName");
                    HFButtonWidget btnInvitation = (HFButtonWidget) CldModeUtils.findWidgetByName(
                            v, "btnInvitation");
                    // Concatenation with an empty string turns the int id into label text, for
                    // example 0 becomes "0".
                    lblNumber.setText(teamId + "");
                    // The button lives inside the list row, so it gets its id and the shared click
                    // listener each time the row is bound; the listener routes it by that id.
                    btnInvitation.setId(WIDGET_ID_BTN_INVI);
                    btnInvitation.setOnClickListener(mClickListener);
                    lblTeamName.setText(teamName);
                    // The destination label is hidden when destName is null or empty, and
                    // otherwise shows it after a fixed prefix.
                    if (TextUtils.isEmpty(destName)) {
                        lblDestination.setVisible(false);
                    } else {
                        lblDestination.setVisible(true);
                        lblDestination.setText("目的地：" + destName);
                    }
                }
            }
            return view;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return view;
        }

    }

    /**
     * ** 点击事件处理类 **
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget ctrl) {
            switch (ctrl.getId()) {
                case WIDGET_ID_BTN_INVI: {// 邀请联系人
                    // Opens the invite screen with this team's id, name and destination; this mode
                    // stays on the stack.
                    CldModeG3Util.jumpToG3(teamId, teamName, destName, false);
                }
                    break;
                case WIDGET_ID_BTN_ENTER:// 完成
                    // The mode is popped first, then the flag is set and G5 is opened, so G5 can
                    // read enterG5 as true.
                    HFModesManager.returnMode();
                    enterG5 = true;
                    CldUiTravel.getInstance().jumpToG5(false);
                    break;
                case WIDGET_ID_BTN_BACK:// 返回
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }
    }
}
