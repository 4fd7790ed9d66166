/*
 * Shows the points task screen: a list of daily tasks and basic tasks, each labelled with its
 * reward or as finished. onInit runs initDataBefore first; only when points data exists does it
 * build the list, wire the buttons and return the base result, and otherwise it leaves the mode.
 * initListView fills a row-type map that M15Adapter reads back by position, so both must agree on
 * where titles, task rows and the separator sit. isContainsTask decides each row's done state from
 * the report records loaded up front plus account, address and map state. The buttons and back key
 * lead to the M13 mode, the experience tab or a rule web page.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.kfriends.CldIntegralApi;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapListInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.kfriend.CldKFriendAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.List;

public class CldModeM15 extends BaseHFModeFragment{

    /**
     * Ids given to bindControl in initControls; onClick switches on the same values, so each must
     * stay distinct.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;

    private final int WIDGET_ID_BTN_INTEGRAL = 2;
    private final int WIDGET_ID_BTN_EXPERIENCE = 3;
    private final int WIDGET_ID_BTN_H5 = 4;

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    
    protected HFExpandableListWidget mListLine = null;
    private CldIntegralApi.IntegralInfo mIntegralInfo;
    /**
     * Task report records loaded once in initDataBefore; isContainsTask scans the whole list for
     * every task row drawn.
     */
    List<CldKfriendsReportApi.KReportTaskDB> mReportList;
    private M15Adapter mAdapter;
    /**
     * Read from the launching intent and passed on unchanged when switching to the experience tab,
     * which uses it for its login task.
     */
    private boolean isConLogin = false;
    
    @Override
    protected boolean onInit() {
        // Stops without building anything when there is no points data; initDataBefore has already
        // asked the mode manager to go back in that case.
        if (!initDataBefore()) {
            return false;
        }
        // The list is built before initControls because the bound changes there only run when
        // mListLine is non-null.
        initListView();
        initLayers();
        initControls();
        refreshData();
        return super.onInit();
    }
    
    protected boolean initDataBefore(){
        isConLogin = getIntent().getBooleanExtra("isConLogin",false);
        mIntegralInfo = CldIntegralApi.getInstance().getIntegralList();
        mReportList = CldKfriendsReportApi.getInstance().getReportDbList(true);
        // Test builds write each report record's task code, reported flag and time, joined with
        // semicolons, to a log file.
        if (CldNaviUtil.isTestVerson()) {
            StringBuilder str = new StringBuilder();
            for (CldKfriendsReportApi.KReportTaskDB taskDB : mReportList) {
                str.append(";taskCode=" + taskDB.getkTaskCode() + ";isReport:" + taskDB.getIsReport() + ";time="
                        + taskDB.getReportTime());
            }
            CldModeUtils.logToFile("m15 report:" + str.toString(), "kfriend.txt");
        }
        if(mIntegralInfo == null){
            HFModesManager.returnMode();
            return false;
        }
        
        return true;
    }
    
    private void initListView() {
        // Both task lists are required, since the row map below indexes past the end of each.
        if (null == mIntegralInfo || null == mIntegralInfo.day || null == mIntegralInfo.normal) {
            return;
        }
        mListLine = (HFExpandableListWidget) CldModeUtils.findWidgetByName(getCurrentMode(), "ListLine");
        CldModeUtils.deleteFadingEdge(mListLine);
        if (null != mListLine) {
            // Row types: 0 is a group title, 1 the separator, 2 a task row. With 2 daily and 3
            // basic tasks getListSize gives 8 and the map becomes [0,2,2,1,0,2,2,2].
            int[] indexList = new int[getListSize()];
            //日常任务标题
            indexList[0] = 0;
            for (int i = 0; i < mIntegralInfo.day.size(); i++) {
                indexList[i + 1] = 2;
            }
            // 分隔行
            indexList[mIntegralInfo.day.size() + 1] = 1;
            // 基本任务标题
            indexList[mIntegralInfo.day.size() + 2] = 0;
            // 基本任务
            for (int i = 0; i < mIntegralInfo.normal.size(); i++) {
                indexList[mIntegralInfo.day.size() + 3 + i] = 2;
            }
            
            // The map has getListSize entries, the same count getGroupCount reports, so every
            // position the adapter serves has a type.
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
       
        // On this tab the rule-book button is hidden and its space is given to the list layer and
        // the list.
        HFBaseWidget integralBookWidget =this.findWidgetById(WIDGET_ID_BTN_H5);
        if (mListLine != null) {
            if(integralBookWidget != null){
                integralBookWidget.setVisibility(View.GONE);        
  
                HFWidgetBound integralBookBound = integralBookWidget.getBound();
                HFLayerWidget layer = findLayerByName("layList");
                if(layer != null){
                    HFWidgetBound layerBound = layer.getBound();
                    // The layer starts where the button started and grows by the button's height:
                    // button top 100 and height 60 with layer top 160 and height 500 gives layer
                    // top 100 and height 560, and the list takes the same top and height.
                    layerBound.setTop(integralBookBound.getTop());
                    layerBound.setHeight(layerBound.getHeight()+integralBookBound.getHeight());
                    layer.setBound(layerBound);
                    
                    HFWidgetBound listBound = mListLine.getBound();
                    listBound.setTop(layerBound.getTop());
                    listBound.setHeight(layerBound.getHeight());
                    mListLine.setBound(listBound);
                    
                    HFLayerWidget integrallayer1 = findLayerByName("layIntegralBook1");
                    if(integrallayer1 != null){
                        integrallayer1.setVisibility(View.GONE);  
                    }
                    
                }
            }
        }

        HFButtonWidget integralButton = this.getButton(WIDGET_ID_BTN_INTEGRAL);
        HFButtonWidget experienceButton = this.getButton(WIDGET_ID_BTN_EXPERIENCE);
        // The points tab is marked as the current one.
        integralButton.setSelected(true);
        experienceButton.setSelected(false);
        
        // The label shared with the experience tab is hidden on this tab.
        getLabel("lblExperience").setText("积分宝典");
        getLabel("lblExperience").setVisibility(View.GONE);
        return false;
    }
    private void refreshData() {
        if (null == mIntegralInfo) {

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
     * 积分任务列表Adapter内部类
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
            // Returns the layer untouched when it or any task list is missing.
            if (null == groupCurrentLayer || mIntegralInfo == null || mIntegralInfo.day == null ||mIntegralInfo.normal==null) {
                return groupCurrentLayer;
            }
            // 日常任务
            if (groupPosition == 0) {
                HFLabelWidget lblIntegralBook = (HFLabelWidget) groupCurrentLayer.findWidgetByName("lblIntegralBook");
                HFImageWidget imgAn = (HFImageWidget) groupCurrentLayer.findWidgetByName("imgAn");
                imgAn.setVisible(false);
                lblIntegralBook.setText("日常任务");
            } else if (groupPosition > 0 && groupPosition <= mIntegralInfo.day.size()) {
                CldIntegralApi.TtemInfo ttemInfo = mIntegralInfo.day.get(groupPosition - 1);
                if (null != ttemInfo) {
                    HFLabelWidget lblName = (HFLabelWidget) groupCurrentLayer.findWidgetByName("lblDaily");
                    HFLabelWidget lblintegral = (HFLabelWidget) groupCurrentLayer.findWidgetByName("lblintegral");
                    if (null != lblName) {
                        lblName.setText(ttemInfo.name);
                    }
                    // Done tasks show grey text; open ones show the daily reward in yellow.
                    if (isContainsTask(ttemInfo)) {
                        lblintegral.setText("已完成");
                        ((TextView) lblintegral.getObject()).setTextColor(Color.parseColor("#a0a0a0"));
                    } else {
                        lblintegral.setText("+" + ttemInfo.integral + " 积分/天");
                        ((TextView) lblintegral.getObject()).setTextColor(Color.rgb(245, 206, 10));
                    }
                }
            } else if (groupPosition == mIntegralInfo.day.size() + 2) {
                HFLabelWidget lblIntegralBook = (HFLabelWidget) groupCurrentLayer.findWidgetByName("lblIntegralBook");
                HFImageWidget imgAn = (HFImageWidget) groupCurrentLayer.findWidgetByName("imgAn");
                imgAn.setVisible(false);
                lblIntegralBook.setText("基本任务");
            } else if (groupPosition > mIntegralInfo.day.size() + 2) {
                // 基本任务
                groupPosition = groupPosition - mIntegralInfo.day.size() - 3;
                // Basic rows follow the daily rows, the separator and the second title: with 2
                // daily tasks, position 5 maps to normal index 0.
                CldIntegralApi.TtemInfo ttemInfo = mIntegralInfo.normal.get(groupPosition);
                if (null != ttemInfo) {
                    HFLabelWidget lblName = (HFLabelWidget) groupCurrentLayer.findWidgetByName("lblDaily");
                    if (null != lblName) {
                        lblName.setText(ttemInfo.name);
                    }
                    HFLabelWidget lblintegral = (HFLabelWidget) groupCurrentLayer.findWidgetByName("lblintegral");
                    if (isContainsTask(ttemInfo)) {
                        lblintegral.setText("已完成");
                        ((TextView) lblintegral.getObject()).setTextColor(Color.parseColor("#a0a0a0"));
                    } else {
                        // Basic rewards are shown without the per-day suffix.
                        lblintegral.setText("+" + ttemInfo.integral + " 积分");
                        ((TextView) lblintegral.getObject()).setTextColor(Color.rgb(245, 206, 10));
                    }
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
     * Counts both task lists plus two titles and one separator; returns 0 when the data or either
     * list is missing, which leaves the list empty.
     */
    public int getListSize() {
        int size = 0;
        if (null == mIntegralInfo || mIntegralInfo.day == null || mIntegralInfo.normal==null) {
            return size;
        }
        if (null != mIntegralInfo.day) {
            size = size + mIntegralInfo.day.size();
        }
        if (null != mIntegralInfo.normal) {
            size = size + mIntegralInfo.normal.size();
        }
        //两个分组标题加一行分隔行
        size=size+3;
        return size;
    }
    /**
     * Returns true when the task row should read as done; report records are checked first and the
     * per-code account checks only run while nothing has marked it done.
     */
    private boolean isContainsTask(CldIntegralApi.TtemInfo ttemInfo) {
        boolean isComplete = false;
        for (CldKfriendsReportApi.KReportTaskDB reportTaskDB : mReportList) {
            // Report codes are strings, so the int code is turned into text first: task code 2003
            // matches a record whose code is "2003".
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
        //完善个人信息
        if (!isComplete && ttemInfo.taskCode == 2001 && !TextUtils.isEmpty(CldKAccountUtil.getInstance().getUseralias())&&!"未设置".equals(CldKAccountUtil.getInstance().getUseralias())) {
            isComplete = true;
        }
        // 该任务始终视为已完成
        if (!isComplete && ttemInfo.taskCode == 2005) {
            isComplete = true;
        }
        // 绑定注册手机号
        if (!isComplete && ttemInfo.taskCode == 2002) {
            if (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindMobile())) {
                isComplete = true;
            }
        }
        // 绑定邮箱
        if (!isComplete && ttemInfo.taskCode == 2009) {
            if (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindEmail())) {
                isComplete = true;
            }
        }
        // 已设置第一个常用地址
        if (!isComplete && ttemInfo.taskCode == 2008) {
            // Common addresses are checked by slot: index 0 for code 2008, index 1 for code 2017.
            if (CldComAddressUtil.checkHasDataByIndex(0)) {
                isComplete = true;
            }
        }
        // 已设置第二个常用地址
        if (!isComplete && ttemInfo.taskCode == 2017) {
            if (CldComAddressUtil.checkHasDataByIndex(1)) {
                isComplete = true;
            }
        }
        // 绑定车牌号
        if (!isComplete && ttemInfo.taskCode == 2016) {
            if (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getCustomVehicleNum())) {
                isComplete = true;
            }
        }
        // 车辆类型
        if (!isComplete && ttemInfo.taskCode == 2007) {
            if (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getVehicleType())) {
                isComplete = true;
            }
        }
        // 下载离线地图
        if (!isComplete && ttemInfo.taskCode == 2012) {
            // Code 2012 counts as done if any map download task exists or any download has
            // finished.
            List<CnvMapDLTaskInfo> taskLists = CnvMapMgr.getInstance().getAllMapDLTask();
            List<CnvMapListInfo.CnvProvince> cityLists = CnvMapMgr.getInstance().getAllFinishedTaskInfo();
            if (taskLists != null && taskLists.size() > 0) {
                isComplete = true;
            } else if (cityLists != null && cityLists.size() > 0) {
                isComplete = true;
            }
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
            case WIDGET_ID_BTN_EXPERIENCE:
                // Opens the experience tab as a new mode, carrying the login flag on.
                Intent intent = new Intent();
                intent.setClass(getContext(), CldModeM15_2.class);
                intent.putExtra("isConLogin", isConLogin);
                HFModesManager.createMode(intent);
                break;
            case WIDGET_ID_BTN_H5:
                // Opens the points rule page in the in-app browser under the given title.
                CldModeUtils.enterCldModeWebBrowse(getContext(), CldKFriendAPI.getInstance().getKToolUrl(CldKFriendAPI.KToolType.IntegralRule), "积分宝典");
                break;

            default:
                break;
            }
        }

    }
    @Override
    protected String getModeName() {
        // Both tabs load this same layout, so the widget names looked up here exist on either
        // screen.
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
