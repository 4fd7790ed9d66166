/*
 * Shows a five-row station error menu and, when a row is tapped, opens the feedback form for that
 * row. It passes along the feedback id and key taken from the launching intent. It reuses the list
 * field, return button id and click listener inherited from CldModeE4. It replaces the adapter,
 * the group click handler, the intent reading and the layout name with its own.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;

public class CldModeE6 extends CldModeE4 {
    /**
     * Row count for this menu; cases 0 to 4 in the group click listener give each row a target.
     */
    private final int LISTNUM = 5;
    /**
     * Declared here rather than inherited, so the values stored by this class's getIntentData are
     * the ones its own click listener forwards.
     */
    private String mFeedbackKey;
    private String mFeedbackId;

    @Override
    protected boolean onInit() {
        getIntentData();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        // The list is looked up under the name lstErro; if it is not found, no adapter or click
        // handling is attached, but the return button and title are still set.
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstErro");
        if (mList != null) {
            mList.setAdapter(new HMIListAdapter());
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener);
        getLabel("lblTitle").setText("站点报错");
        return true;
    }
    
    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
        }
    }
    
    // 重入本模式（从下级模式返回本模式，本模式被再次压入ModeStack）的时候被调用
    @Override
    protected boolean onReEnter() {
        if (mList != null) {
            // Redraws the list after coming back from a form that was opened by a row tap.
            mList.notifyDataChanged();
        }
        return super.onReEnter();
    }
    
    @Override
    protected String getModeName() {
        return "E6.lay";
    }

    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // Rows have no children and act as plain entries whose taps go to
            // HMIListGroupClickListener.
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View contentView) {
            HFLayerWidget w = (HFLayerWidget) contentView;
            if (w == null) {
                return contentView;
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
            // Each position picks a target form, a tag string and a number. CldModeE44 is opened
            // by rows 0, 3 and 4, which differ only in their tags ("E62", "E64" and an empty tag)
            // and their numbers (23, 26 and 27). Unlike the transfer menu, no loading indicator is
            // shown before the form opens.
            switch (position) {
                case 0:
                    CldFeedbackUtils.createIntentMode(
                            CldModeE44.class,
                            mFeedbackId,
                            mFeedbackKey,
                            "E62", 23);
                    break;
                case 1:
                    CldFeedbackUtils.createIntentMode(
                            CldModeE61.class,
                            mFeedbackId,
                            mFeedbackKey,
                            "", 24);
                    break;
                case 2:
                    CldFeedbackUtils.createIntentMode(
                            CldModeE31.class,
                            mFeedbackId,
                            mFeedbackKey,
                            "E63", 25);
                    break;
                case 3:
                    CldFeedbackUtils.createIntentMode(
                            CldModeE44.class,
                            mFeedbackId,
                            mFeedbackKey,
                            "E64", 26);
                    break;
                case 4:
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "", 27);
                    break;
            }
        }
    }
}
