/*
 * Shows a fixed six-row menu of error-report categories, whose row content comes from the layout
 * because the adapter returns views unchanged. Tapping a row opens a follow-up mode through
 * CldFeedbackUtils.createIntentMode, passing the feedback id and key read from the intent together
 * with a per-row code string and number. The back button and a back-key release both clear
 * CldMoreUtil.mIsShowMoreFragment and return to mode A.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeE2 extends BaseHFModeFragment {
    private final int WIDGET_ID_BTN_RETURN = 1;
    private HFExpandableListWidget mList = null;
    private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
    private String modeName = "";
    /**
     * The row count is fixed at 6, matching click cases 0 to 5.
     */
    private final int LISTNUM = 6;
    /**
     * Stay null when the mode is started without an intent, and are passed on to the next mode as
     * they are.
     */
    private String mFeedbackKey, mFeedbackId;


    @Override
    protected boolean onInit() {
        // Intent data is read first so the ids are set before any row can be tapped.
        getIntentData();
        initControls();
        return super.onInit();
    }

    /**
     * 获取启动该模式的Activity传来的意图
     */
    private void getIntentData() {
        Intent intentData = getIntent();
        if (intentData != null) {
            mFeedbackKey = intentData.getStringExtra("tag_feedback_key");
            mFeedbackId = intentData.getStringExtra("tag_feedback_id");
        }
    }

    @Override
    protected String getModeName() {
        return "E2.lay";
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", new HMIOnCtrlClickListener());
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstErro");
        if (mList != null) {
            mList.setAdapter(mAdapter);
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        getLabel("lblTitle").setText("导航报错");
        return true;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        // Back key released: return to mode A
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            // Same exit as the return button; back-key presses and all other events fall through
            // to the base class.
            CldMoreUtil.mIsShowMoreFragment = false;
            HFModesManager.returnToMode("A");
            return true;
        }
        return super.onMessageProc(arg);
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean onReEnter() {
        // Redraws the list whenever the mode is shown again.
        if (mList != null) {
            mList.notifyDataChanged();
        }
        return super.onReEnter();
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            int widgetId = widget.getId();
            // Only the return button is handled; other ids are ignored.
            switch (widgetId) {
                case WIDGET_ID_BTN_RETURN:
                    CldMoreUtil.mIsShowMoreFragment = false;
                    HFModesManager.returnToMode("A");
                    break;
            }
        }
    }

    protected class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int position, View view) {
            // The row view is returned unchanged, so its content is whatever the layout defines.
            HFLayerWidget hfButtonWidgetLayer = (HFLayerWidget) view;
            return view;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return view;

        }

    }

    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget lay, int index) {
            switch (index) {
                case 0:
                    // Rows 0, 2 and 3 open CldModeE42, while rows 1 and 5 open CldModeE44; each
                    // row passes its own code and number.
                    CldFeedbackUtils.createIntentMode(CldModeE42.class, mFeedbackId, mFeedbackKey, "E21", 39);
                    break;
                case 1:
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "E22", 40);
                    break;
                case 2:
                    CldFeedbackUtils.createIntentMode(CldModeE42.class, mFeedbackId, mFeedbackKey, "E23", 41);
                    break;
                case 3:
                    CldFeedbackUtils.createIntentMode(CldModeE42.class, mFeedbackId, mFeedbackKey, "E24", 42);
                    break;
                case 4:
                    // Row 4 depends on the project type: 2 opens CldModeY31, 1 opens CldModeE44,
                    // and any other value opens nothing.
                    if (CldNvBaseEnv.getProjectType() == 2) {
                        CldFeedbackUtils.createIntentMode(CldModeY31.class, mFeedbackId, mFeedbackKey, "E25", 43);
                    } else if (CldNvBaseEnv.getProjectType() == 1) {
                        CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "E25", 43);
                    }
                    break;
                case 5:
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "E26", 44);
                    break;
            }

        }
    }

}
