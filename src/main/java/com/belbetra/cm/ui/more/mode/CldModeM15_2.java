/*
 * Shows the experience task screen, the tab beside the points screen: one flat list of experience
 * tasks, each with its daily reward or a done mark. onInit loads the login flag, the experience
 * data and the report records, leaves the mode when there is no experience data, and otherwise
 * builds the list and wires the controls. The adapter maps each list position straight to an index
 * in the experience list, and isContainsTask sets the done mark from report records plus two fixed
 * rules. The tab buttons swap between this mode and CldModeM15, passing the login flag along.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.kfriends.CldIntegralApi;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.kfriend.CldKFriendAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.List;

public class CldModeM15_2 extends BaseHFModeFragment{

    private final int WIDGET_ID_BTN_LEFT = 1;

    private final int WIDGET_ID_BTN_INTEGRAL = 2;
    private final int WIDGET_ID_BTN_EXPERIENCE = 3;
    private final int WIDGET_ID_BTN_H5 = 4;

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    protected HFExpandableListWidget mListLine = null;
    private CldIntegralApi.ExperienceInfo mExperienceInfo;
    List<CldKfriendsReportApi.KReportTaskDB> mReportList;
    private M15Adapter mAdapter;
    /**
     * Read from the launching intent; it makes task 900 count as done and is passed on when
     * switching to the points tab.
     */
    private boolean isConLogin = false;

    @Override
    protected boolean onInit() {
        // Stops without building anything when there is no experience data; initDataBefore has
        // already asked the mode manager to go back.
        if (!initDataBefore()) {
            return false;
        }
        initListView();
        initLayers();
        initControls();
        refreshData();
        return super.onInit();
    }

    protected boolean initDataBefore(){
        isConLogin = getIntent().getBooleanExtra("isConLogin",false);
        mExperienceInfo = CldIntegralApi.getInstance().getExperienceInfo();
        mReportList = CldKfriendsReportApi.getInstance().getReportDbList(true);
        // Test builds write each report record's task code, reported flag and time to a log file.
        if (CldNaviUtil.isTestVerson()) {
            StringBuilder str = new StringBuilder();
            for (CldKfriendsReportApi.KReportTaskDB taskDB : mReportList) {
                str.append(";taskCode=" + taskDB.getkTaskCode() + ";isReport:" + taskDB.getIsReport() + ";time="
                        + taskDB.getReportTime());
            }
            CldModeUtils.logToFile("m15 report:" + str.toString(), "kfriend.txt");
        }
        if(mExperienceInfo == null){
            HFModesManager.returnMode();
            return false;
        }
        return true;
    }

    private void initListView() {
        if (null == mExperienceInfo) {
            return;
        }
        mListLine = (HFExpandableListWidget) CldModeUtils.findWidgetByName(getCurrentMode(), "ListLine");
        CldModeUtils.deleteFadingEdge(mListLine);
        if (null != mListLine) {
            // Every row is a task row of type 2; with no titles or separator, the map length
            // equals the experience list size.
            int[] indexList = new int[getListSize()];
            for (int i = 0; i < getListSize(); i++) {
                indexList[i] = 2;
            }

            mListLine.setGroupIndexsMapping(indexList);
            mListLine.setVisible(true);
            mAdapter = new M15Adapter();
            mListLine.setAdapter(mAdapter);
            mListLine.notifyDataChanged();
            ((ListView) mListLine.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(100));
            ((ListView)mListLine.getObject()).setClipToPadding(false);
        }
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_INTEGRAL, "btnIntegral");
        bindControl(WIDGET_ID_BTN_EXPERIENCE, "btnExperience");
        bindControl(WIDGET_ID_BTN_H5, "btnIntegralBook");

        HFButtonWidget integralButton = this.getButton(WIDGET_ID_BTN_INTEGRAL);
        HFButtonWidget experienceButton = this.getButton(WIDGET_ID_BTN_EXPERIENCE);
        // Marks the experience tab as current and sets the label text that the points tab hides.
        integralButton.setSelected(false);
        experienceButton.setSelected(true);
        getLabel("lblExperience").setText("经验宝典");
        return false;
    }
    private void refreshData() {
        if (null == mExperienceInfo) {

        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eveArgument) {
        // Back key down only records that the press began in this mode and consumes the event.
        if (eveArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
                && eveArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && eveArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {

            isClickBackDown = true;
            return true;
        } else if (eveArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
                && eveArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && eveArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {

            // Key up returns to M13 only after a matching key down; the flag is cleared either
            // way.
            if(isClickBackDown){
                HFModesManager.returnToMode("M13");
            }
            isClickBackDown = false;
            return true;
        }


        return false;
    }



    /**
     *
     * 经验任务列表Adapter内部类
     *
     */
    public class M15Adapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return getListSize();
        }


        /**
         * Rows never expand; every row is a group.
         */
        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public android.view.View getGroupData(int groupPosition, android.view.View groupObj) {
            HFLayerWidget groupCurrentLayer = (HFLayerWidget) groupObj;
            // Returns the layer untouched when it, the data or the experience list is missing.
            if (null == groupCurrentLayer||mExperienceInfo==null || mExperienceInfo.experience == null) {
                return groupCurrentLayer;
            }

            // The position is the list index directly, since there are no header rows.
            CldIntegralApi.TtemInfo ttemInfo = mExperienceInfo.experience.get(groupPosition);
            if (null != ttemInfo) {
                HFLabelWidget lblName = (HFLabelWidget) groupCurrentLayer.findWidgetByName("lblDaily");
                if (null != lblName) {
                    lblName.setText(ttemInfo.name);
                }
                HFLabelWidget lblintegral = (HFLabelWidget) groupCurrentLayer.findWidgetByName("lblintegral");
                // Done tasks show grey text; open ones show the daily experience reward in yellow.
                if (isContainsTask(ttemInfo)) {
                    lblintegral.setText("已完成");
                    ((TextView) lblintegral.getObject()).setTextColor(Color.parseColor("#a0a0a0"));
                } else {
                    lblintegral.setText("+" + ttemInfo.integral + " 经验/天");
                    ((TextView) lblintegral.getObject()).setTextColor(Color.rgb(245, 206, 10));
                }
            }
            return groupCurrentLayer;
        }

        @Override
        public android.view.View getChildData(int groupPosition, int childPosition, android.view.View childObj) {
            return null;
        }

    }
    /**
     * Returns the experience count, or 0 when the data or its list is missing.
     */
    public int getListSize() {
        int size = 0;
        if (null == mExperienceInfo || mExperienceInfo.experience == null) {
            return size;
        }
        if (null != mExperienceInfo.experience) {
            size = size + mExperienceInfo.experience.size();
        }
        return size;
    }
    private boolean isContainsTask(CldIntegralApi.TtemInfo ttemInfo) {
        boolean isComplete = false;
        // Report codes are strings, so the int code is turned into text before comparing. A
        // once-only task is done after any matching report, a repeating one only if reported
        // today.
        for (CldKfriendsReportApi.KReportTaskDB reportTaskDB : mReportList) {
            if (reportTaskDB.getkTaskCode().equals("" + ttemInfo.taskCode)){
                //如果任务内容是一次性的，则认为已经完成
                if(ttemInfo.isOnce()){
                    isComplete=true;
                    break;
                }

                String reportTime = reportTaskDB.getReportTime();
                if (CldTmcSubUtil.isToday(reportTime)) {
                    isComplete = true;
                    break;
                }
            }
        }
        // 该任务始终视为已完成
        if (!isComplete && ttemInfo.taskCode == 1001) {
            isComplete = true;
        }
        //登录任务：已登录时视为完成
        if (!isComplete && ttemInfo.taskCode == 900 && isConLogin) {
            isComplete = true;
        }
        return isComplete;
    }
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_LEFT:
                HFModesManager.returnToMode("M13");
                break;
            // Switches to the points tab as a new mode, passing the login flag on.
            case WIDGET_ID_BTN_INTEGRAL:
                Intent intent = new Intent();
                intent.setClass(getContext(), CldModeM15.class);
                intent.putExtra("isConLogin", isConLogin);
                HFModesManager.createMode(intent);
                break;
            // Already on this tab, so nothing happens.
            case WIDGET_ID_BTN_EXPERIENCE:

                break;
            case WIDGET_ID_BTN_H5:
                // Opens the experience rule page in the in-app browser under the given title.
                CldModeUtils.enterCldModeWebBrowse(getContext(), CldKFriendAPI.getInstance().getKToolUrl(CldKFriendAPI.KToolType.KGrowthBible), "经验宝典");
                break;

            default:
                break;
            }
        }

    }
    @Override
    protected String getModeName() {
        // Uses the same layout as the points tab, so both share widget names.
        return "M15.lay";
    }
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {

            default:
                break;
            }
        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Set on back key down and read on key up, so a key up whose press began elsewhere does not
     * navigate.
     */
    private boolean isClickBackDown = false;
}
