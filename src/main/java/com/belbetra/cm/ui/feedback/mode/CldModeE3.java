/*
 * Shows a three-row road-error menu and forwards the user to a follow-up feedback screen. onInit
 * reads the feedback key and id from the launching intent, then binds the return button and the
 * list, so both values are ready before any row can be clicked. HMIListGroupClickListener maps
 * each row position to a target screen through CldFeedbackUtils.createIntentMode and passes the
 * key and id on unchanged. The rows' look comes from the E3.lay layout, because the adapter
 * returns each recycled view as it is.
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
import com.belbetra.nv.env.CldNvBaseEnv;

/**
 * 描述：道路错误
 */

public class CldModeE3 extends BaseHFModeFragment {

    /**
     * Id given to btnLeft in bindControl and compared in HMIOnCtrlClickListener; the two must stay
     * equal for the return button to act.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;

    private HFExpandableListWidget mList = null;

    private HMIMenusAdapter mAdapter = new HMIMenusAdapter();

    protected String mFeedbackKey = null;

    private String mFeedbackId;

    // 来源场景
    private String modeName = "";

    /**
     * Row count the adapter reports; it must stay in step with the three cases in
     * HMIListGroupClickListener, because any row past position 2 falls into the default branch and
     * does nothing.
     */
    private final int LISTNUM = 3;

    @Override
    protected boolean onInit() {
        // Extras are read before the controls are bound so that mFeedbackKey and mFeedbackId are
        // set before a row click forwards them.
        getIntentData();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", new HMIOnCtrlClickListener());

        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstErro");

        getLabel("lblTitle").setText("道路报错");
        // If the layout has no lstErro widget, the list stays unbound and no row click is handled.
        if (mList != null) {
            mList.setAdapter(mAdapter);
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        return true;
    }

    /**
     * 得到插入的参数
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");// 描述键值
            mFeedbackId = intent.getStringExtra("tag_feedback_id");// 数字id

        }
    }

    @Override
    protected boolean onReEnter() {
        // Coming back from a child screen asks the list to redraw its rows.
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

    protected class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        /**
         * Returns the recycled row view untouched, so each row shows what the layout defines; no
         * row has children.
         */
        @Override
        public View getGroupData(int index, View old) {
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
                    // Row 0 opens CldModeE31 with the mode tag E31 and the value 32.
                    CldFeedbackUtils.createIntentMode(CldModeE31.class, mFeedbackId, mFeedbackKey, "E31", 32);
                    break;
                case 1:
                    // With project type 2 the second row opens CldModeY31; any other type opens
                    // CldModeE44. Both get the tag E32 and the value 33.
                    if (CldNvBaseEnv.getProjectType() == 2) {
                        CldFeedbackUtils.createIntentMode(CldModeY31.class, mFeedbackId, mFeedbackKey, "E32", 33);
                    } else {
                        CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "E32", 33);
                    }
                    break;
                case 2:
                    // The third row passes an empty tag rather than a mode name, together with the
                    // value 34.
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "", 34);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected String getModeName() {
        // Names the layout file this mode loads.
        return "E3.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

}
