/*
 * Shows a fixed four-row list of bus-line error categories and opens the matching follow-up
 * feedback mode when a row is tapped. onInit first reads the feedback key and id from the
 * launching intent, then binds the list and the return button. The row click listener forwards
 * those two values unchanged to CldFeedbackUtils.createIntentMode, together with a per-row target
 * class, extra string and number. When the mode is entered again, the list is asked to redraw.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;

public class CldModeE5 extends BaseHFModeFragment {
    
    private String modeName = null;
    /**
     * Set only by getIntentData. It stays null when there is no intent or the extra is absent, and
     * it is passed on as is to the next mode, together with mFeedbackId.
     */
    private String mFeedbackKey;
    private String mFeedbackId;
    
    /**
     * Assigned to "btnLeft" by bindControl; onClick dispatches on this id.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    /**
     * Row count; it must match the cases 0 to 3 handled in getGroupData and in
     * HMIListGroupClickListener.
     */
    private final int LISTNUM  = 4;
    private HFExpandableListWidget mList = null;
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    
    @Override
    protected String getModeName() {
        return "E4.lay";
    }
    
    @Override
    protected boolean onInit() {
        // Intent data is read before the controls are bound, so the ids are already set by the
        // time a row can be clicked.
        getIntentData();
        initControls();
        return super.onInit();
    }
    
    /**
     * 功能：获取传入的反馈参数
     * */
    protected void getIntentData(){
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            CldLog.p("CldFeedBackParam---buslineid" + mFeedbackId);
        }
    }
    

    @Override
    protected boolean initLayers() {

        return false;
    }
    
    /**
     * 功能：创建绑定控件
     * */
    @Override
    protected boolean initControls() {
        // 列表初始化
        mList = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "ListError");
        // If the layout has no "ListError" widget, mList stays null; onReEnter checks for this
        // before it refreshes.
        if (mList != null){
            mList.setAdapter(new HMIListAdapter());
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
         }
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft",mListener);
        // The label lookup result is used directly, so the layout must contain "lblTitle".
        getLabel("lblTitle").setText("线路报错");
        return true;
    }
    
    /**
     * 功能：点击按钮处理事件
     * */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
                case WIDGET_ID_BTN_RETURN://返回
                    HFModesManager.returnMode();
                    break;
                
                default:
                    break;
            }
        }
    }
    
    /**
     * 功能：绑定数据
     * */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        
        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // Rows have no children, so getChildData is never needed to fill a row.
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View mView) {
            HFLayerWidget listGroupLayer = (HFLayerWidget) mView;
            // A null row view is handed back untouched.
            if (listGroupLayer == null) {
                return mView;
            }
            // Each row layer is searched for its own label name, and only that label gets text; if
            // the name is not found, the row is left as laid out.
            switch (groupPosition) {
                case 0:
                    HFLabelWidget lblInformation = (HFLabelWidget) CldModeUtils.findWidgetByName(listGroupLayer, "lblInformation");
                    if (lblInformation != null) {
                        lblInformation.setText("线路不存在");
                    }
                    break;
                    
                case 1:
                    HFLabelWidget lblLocation = (HFLabelWidget) CldModeUtils.findWidgetByName(listGroupLayer, "lblLocation");
                    if (lblLocation != null) {
                        lblLocation.setText("线路调整");
                    }
                    break;
                
                case 2:
                    HFLabelWidget lblNothingness = (HFLabelWidget) CldModeUtils.findWidgetByName(listGroupLayer, "lblNothingness");
                    if (lblNothingness != null) {
                        lblNothingness.setText("站点错误");
                    }
                    break;
                    
                case 3:
                    HFLabelWidget lblOtherQuestions = (HFLabelWidget) CldModeUtils.findWidgetByName(listGroupLayer, "lblOtherQuestions");
                    if (lblOtherQuestions != null) {
                        lblOtherQuestions.setText("其他问题");
                    }
                    break;

                default:
                    break;
                    
            }
            return mView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View mView) {
            return mView;
        }

    }
    
    
    /**
     * 功能：点击跳转事件
     * */
    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget listGroupLayer, int groupPosition) {
            // Row 0 and row 3 both open CldModeE44 but differ in the extra string ("E56" versus
            // empty) and in the number; rows 1 and 2 open CldModeE51 and CldModeE52.
            switch (groupPosition) {
                case 0://线路不存在
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey,"E56", 28);
                    break;

                case 1://线路调整
                    CldFeedbackUtils.createIntentMode(CldModeE51.class, mFeedbackId, mFeedbackKey,"", 29);
                    break;
            
                case 2://站点错误
                    CldFeedbackUtils.createIntentMode(CldModeE52.class, mFeedbackId, mFeedbackKey,"", 30);
                    break;
                        
                case 3://其他问题
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey,"", 31);
                    break;
                    
                default:
                    break;
            }
        }

    }
    
    
    @Override
    protected boolean onReEnter() {
        // The list is redrawn on return from a follow-up mode, and only if it was found during
        // initControls.
        if(mList!=null){
            mList.notifyDataChanged();
        }
        return super.onReEnter();
    }
}
