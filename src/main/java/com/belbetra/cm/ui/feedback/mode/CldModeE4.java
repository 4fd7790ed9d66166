/*
 * Shows a four-row error-type menu in which each row opens a different detail screen. onInit reads
 * the feedback key and id from the intent before binding the list and the return button, so a row
 * click always forwards the values read at start. Rows 0 to 3 open CldModeE41 to CldModeE44 in
 * order, each with an empty mode tag and the values 19 to 22. Most fields and inner classes are
 * protected, so a subclass can reuse the list, the listener and getIntentData.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;

public class CldModeE4 extends BaseHFModeFragment {

    /**
     * Id shared by bindControl and HMIOnCtrlClickListener; the two must match for the return
     * button to work.
     */
    protected final int WIDGET_ID_BTN_RETURN = 1;
    /**
     * Must stay equal to the number of cases in HMIListGroupClickListener, or the extra rows click
     * through to the default branch and do nothing.
     */
    protected final int LISTNUM = 4;
    protected HFExpandableListWidget mList = null;

    protected HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();

    protected String mFeedbackKey;

    private String mFeedbackId;

    @Override
    protected boolean onInit() {
        getIntentData();
        initControls();
        return super.onInit();
    }

    /**
     * 得到插入的参数
     */
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");// 描述键值
            mFeedbackId = intent.getStringExtra("tag_feedback_id");// 数字id
        }
    }

    @Override
    protected boolean initControls() {
        // If the layout has no ListError widget, the list stays unbound and no row click is
        // handled.
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListError");
        if (mList != null) {
            mList.setAdapter(new HMIListAdapter());
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        bindControl(
                WIDGET_ID_BTN_RETURN,
                "btnLeft",
                mListener
        );
        return true;
    }

    @Override
    protected boolean onReEnter() {
        // On return from a detail screen the list is told to redraw its rows.
        if (mList != null) {
            mList.notifyDataChanged();
        }
        return super.onReEnter();
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            if (id == WIDGET_ID_BTN_RETURN) {
                HFModesManager.returnMode();
            }
        }
    }

    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public View getGroupData(int index, View old) {
            // The recycled row view is returned as it is, so every row shows its layout content.
            HFLayerWidget childLayer = (HFLayerWidget) old;
            return old;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View old) {
            return old;
        }

    }

    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget groupWidget, int groupPosition) {
            switch (groupPosition) {
                case 0:
                    // Each row forwards the same key and id. Only the target class and the
                    // trailing value change, from 19 for row 0 up to 22 for row 3.
                    CldFeedbackUtils.createIntentMode(CldModeE41.class, mFeedbackId, mFeedbackKey, "", 19);
                    break;
                case 1:
                    CldFeedbackUtils.createIntentMode(CldModeE42.class, mFeedbackId, mFeedbackKey, "", 20);
                    break;
                case 2:
                    CldFeedbackUtils.createIntentMode(CldModeE43.class, mFeedbackId, mFeedbackKey, "", 21);
                    break;
                case 3:
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "", 22);
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    protected String getModeName() {
        // Names the layout file this mode loads.
        return "E4.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

}
