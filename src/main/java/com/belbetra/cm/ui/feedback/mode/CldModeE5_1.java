/*
 * Shows a fixed four-row menu of error categories for a bus transfer plan and opens the matching
 * feedback form when a row is tapped. At init the feedback id and key are read from the launching
 * intent. The list widget then gets an adapter that labels each row and a group listener that
 * starts the next mode with those two values, a per-row tag string and a per-row number. The left
 * button returns to the previous mode. Closing the mode clears the plan position held by the
 * feedback manager singleton.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;

public class CldModeE5_1 extends BaseHFModeFragment {

    /**
     * Id given to the btnLeft widget through bindControl; the click listener compares
     * widget.getId() against it to recognise the return button.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;

    /**
     * Row count reported by the adapter; it must match cases 0 to 3 in getGroupData and in the
     * group click listener, or extra rows stay unlabelled and do nothing when tapped.
     */
    private final int LISTNUM = 4;

    private HFExpandableListWidget mList = null;

    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    
    /**
     * Both values come from the launching intent and are forwarded unchanged to every form opened
     * from this menu; a missing extra leaves the field null, and that null is passed on as is.
     */
    private String mFeedbackKey;

    private String mFeedbackId;
    
    @Override
    protected boolean onInit() {
        // Intent data is read first so the id and key fields are already set when the list and its
        // click listener are wired up.
        getIntentData();
        initControls();
        return super.onInit();
    }
    
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            CldLog.p("CldFeedBackParam---buslineid" + mFeedbackId);
        }
    }

    @Override
    protected boolean initControls() {
        // If no widget named ListError is found, no adapter or group listener is attached and the
        // menu has no rows, while the return button and title are still set up.
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListError");
        if (mList != null) {
            mList.setAdapter(new HMIListAdapter());
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener);
        getLabel("lblTitle").setText("公交换乘方案报错");
        return true;
    }
    
    private void showProgress(String msg) {
        CldProgress.showProgress( msg, null);
    }

    // 重入本模式（从下级模式返回本模式，本模式被再次压入ModeStack）的时候被调用
    @Override
    protected boolean onReEnter() {
        if (mList != null) {
            // Asks the list to redraw after coming back from a form, so rows are filled again
            // through getGroupData.
            mList.notifyDataChanged();
        }
        return super.onReEnter();
    }

    @Override
    protected boolean onClose() {
        // The plan position stored in the shared feedback manager is cleared before the base close
        // runs, so it does not remain set after this menu is gone.
        CldFeedbackMgr.getInstance().clearPlanPosition();
        return super.onClose();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected String getModeName() {
        return "E4.lay";
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // Only the return button is bound to this listener; any other id falls through the
            // switch with no effect.
            int id = widget.getId();
            switch (id) {
                case WIDGET_ID_BTN_RETURN:
                    HFModesManager.returnMode();
                    break;
            }
        }
    }

    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // No row has children, so the rows act as plain menu entries whose taps are handled by
            // HMIListGroupClickListener.
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View contentView) {
            // Each row layer holds a label with its own name, so each case looks up only the label
            // for its position and sets its text; a null view, a missing label, or a position
            // outside 0 to 3 leaves the view unchanged.
            HFLayerWidget w = (HFLayerWidget) contentView;
            if (w == null) {
                return contentView;
            }
            switch (groupPosition) {
                case 0:
                    HFLabelWidget lblInformation = (HFLabelWidget) CldModeUtils.findWidgetByName(w, "lblInformation");
                    if (lblInformation != null) {
                        lblInformation.setText("方案不合理");
                    }
                    break;
                case 1:
                    HFLabelWidget lblLocation = (HFLabelWidget) CldModeUtils.findWidgetByName(w, "lblLocation");
                    if (lblLocation != null) {
                        lblLocation.setText("线路信息错误");
                    }
                    break;
                case 2:
                    HFLabelWidget lblNothingness = (HFLabelWidget) CldModeUtils.findWidgetByName(w, "lblNothingness");
                    if (lblNothingness != null) {
                        lblNothingness.setText("站点信息错误");
                    }
                    break;
                case 3:
                    HFLabelWidget lblOtherQuestions = (HFLabelWidget) CldModeUtils.findWidgetByName(w, "lblOtherQuestions");
                    if (lblOtherQuestions != null) {
                        lblOtherQuestions.setText("其他问题");
                    }
                    break;
            }
            return contentView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View contentView) {
            return contentView;
        }
    }

    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget group, int position) {
            // The loading indicator is shown before the switch, ahead of creating the next mode.
            showProgress(CldNaviUtil.getString(R.string.common_loading));
            switch (position) {
                case 0:
                    // Rows 0 and 3 both open CldModeE44 but pass different values: row 0 sends the
                    // tag "E55" with 45, while row 3 sends an empty tag with 46.
                    CldFeedbackUtils.createIntentMode(
                            CldModeE44.class,
                            mFeedbackId,
                            mFeedbackKey,
                            "E55", 45);
                    break;
                case 1:
                    CldFeedbackUtils.createIntentMode(
                            CldModeE54.class,
                            mFeedbackId,
                            mFeedbackKey,
                            "", 47);
                    break;
                case 2:
                    CldFeedbackUtils.createIntentMode(
                            CldModeE53.class,
                            mFeedbackId,
                            mFeedbackKey,
                            "", 48);
                    break;
                case 3:
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "", 46);
                    break;
            }
        }
    }
    
}
