/*
 * Form for a bus-line adjustment report, built on CldModeE11 and using its inherited edit fields,
 * counter label, submit button, image path and list. The seven-row list fills only rows 0, 2, 4
 * and 6: four choice buttons, a description box with a character counter, an image picker and a
 * contact box. Their widgets are captured only when each row is first drawn, so those fields are
 * null until then. Pressing a choice button stores that button's text in userSelectItem and
 * enables submit. Submit hides the keyboard, checks the contact field, derives a parent type from
 * the feedback type and sends the report only when that type is 6.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;

import java.util.ArrayList;
import java.util.List;

public class CldModeE51 extends CldModeE11 {

    private final int WIDGET_ID_BTN_RETURN = 1;
    // 完成按钮
    private final int WIDGET_ID_BTN_SUBMIT = 2;

    /**
     * Ids 3 to 6 are set on the row-0 buttons with setId so the shared click listener can route
     * them to getCheckButtonInfo; they must stay distinct from 1 and 2.
     */
    private final int WIDGET_ID_BTN_DIVERTED = 3;

    private final int WIDGET_ID_BTN_STOP = 4;

    private final int WIDGET_ID_BTN_ADJUSTMENT = 5;

    private final int WIDGET_ID_BTN_CHANGE = 6;

    private final int LISTNUM = 7;

    private HMIOnBtnClickListener listener;

    private HFButtonWidget mBtnDiverted, mBtnStop, mBtnAdjustment, mBtnChange;

    /**
     * Holds at most one entry, the text of the most recently chosen button, because each choice
     * clears the list before adding.
     */
    List<String> userSelectItem = new ArrayList<String>();

    private String mFeedbackKey = "";

    private String mFeedbackId = "";

    /**
     * Stays -1 when no intent is given; getIntEntra also yields -1 when the extra is missing.
     */
    private int mFeedbackType = -1;

    private String modeName = "";

    @Override
    protected boolean onInit() {
        getActivity().getWindow().setSoftInputMode(34);
        getIntentData();
        initControls();
        // Set after initControls and before the superclass init runs.
        isFather = false;
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        getActivity().getWindow().setSoftInputMode(34);
        listener = new HMIOnBtnClickListener();
        mList = (HFExpandableListWidget) findWidgetByName("lstErro");
        if (mList != null) {
            mList.setEnableLayoutChildFocus(false);
            mList.setAdapter(new HMIListAdapter());
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", listener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", listener, true, true);

        // Submit starts disabled and is enabled only in getCheckButtonInfo, so a report cannot be
        // sent before a choice is made.
        btnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        btnSubmit.setEnabled(false);
        return true;
    }

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null for a missing extra, so these fields can change from ""
            // to null whenever an intent exists.
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
            modeName = intent.getStringExtra("tag_feedback_modename");
        }

        CldLog.p("CldFeedBackParam---mFeedbackId" + mFeedbackId);
    }

    // 设置绑定的对象
    private class HMIOnBtnClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            // 返回
                case WIDGET_ID_BTN_RETURN:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                // 提交
                case WIDGET_ID_BTN_SUBMIT:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    // A row that has not been drawn leaves its edit null, and the code sends an
                    // empty string in its place.
                    String linkInfo = (editLink == null ? "" : editLink.getText().toString());
                    String editInfo = (editError == null ? "" : editError.getText().toString());
                    String feedbackID_1 = mFeedbackId;
                    String feedbackKey_1 = mFeedbackKey;
                    // 验证联系方式信息复合规则
                    boolean isLinkInfoOk = CldFeedbackUtils.checkValid_Feedback_LinkInfo(editLink, true);
                    // Validation failure stops here with nothing sent; the keyboard has already
                    // been hidden.
                    if (!isLinkInfoOk) {
                        return;
                    }
                    int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                    CldLog.p("parent_type---" + parent_type);
                    // For any other parent type, the submit press only hides the keyboard.
                    if (parent_type == 6) {
                        CldFeedbackUtils.submitFeedback_BuslineDetails(mFeedbackType, editInfo, userSelectItem,
                                linkInfo, feedbackKey_1, feedbackID_1, imgPath);
                    }
                    break;

                case WIDGET_ID_BTN_DIVERTED:
                case WIDGET_ID_BTN_STOP:
                case WIDGET_ID_BTN_ADJUSTMENT:
                case WIDGET_ID_BTN_CHANGE:
                    getCheckButtonInfo(widget.getId());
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
            return 0;
        }

        @SuppressWarnings("unused")
        @Override
        public View getGroupData(int groupPosition, View mView) {
            HFLayerWidget listGroupLayer = (HFLayerWidget) mView;
            // Lets the edit fields inside a row take focus ahead of the row layer itself.
            listGroupLayer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupPosition) {
                case 0:
                    mBtnDiverted = (HFButtonWidget) CldModeUtils.findWidgetByName(listGroupLayer, "btnDiverted");
                    mBtnAdjustment = (HFButtonWidget) CldModeUtils.findWidgetByName(listGroupLayer, "btnAdjustment");
                    mBtnStop = (HFButtonWidget) CldModeUtils.findWidgetByName(listGroupLayer, "btnStop");
                    mBtnChange = (HFButtonWidget) CldModeUtils.findWidgetByName(listGroupLayer, "btnChange");
                    // The layout's own ids are replaced so that widget.getId() in
                    // HMIOnBtnClickListener matches the constants; every redraw of row 0 attaches
                    // new listener instances.
                    mBtnDiverted.setId(WIDGET_ID_BTN_DIVERTED);
                    mBtnAdjustment.setId(WIDGET_ID_BTN_ADJUSTMENT);
                    mBtnStop.setId(WIDGET_ID_BTN_STOP);
                    mBtnChange.setId(WIDGET_ID_BTN_CHANGE);
                    mBtnDiverted.setOnClickListener(new HMIOnBtnClickListener());
                    mBtnAdjustment.setOnClickListener(new HMIOnBtnClickListener());
                    mBtnStop.setOnClickListener(new HMIOnBtnClickListener());
                    mBtnChange.setOnClickListener(new HMIOnBtnClickListener());
                    break;
                case 2:
                    editError = CldFeedbackUtils.initEdit(listGroupLayer, editWidgetError, editError, "edtDescribe_ML");
                    editError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    if (editError != null) {
                        // The description box gets a hint, allows multiple lines and gets a
                        // watcher so the counter follows typing.
                        String hingInfo = CldNaviUtil.getString(R.string.feedback_error_hint);
                        editError.setHint(hingInfo);
                        editError.setSingleLine(false);
                        CldFeedbackUtils.checkValid_RealTime(5,
                                editError, new MyOnTextChangeListener());
                    }

                    // 获取文本描述长度标签控件
                    if (lblNum == null) {
                        // The counter label is looked up only once and starts at "0/count"; with
                        // count 200 it reads "0/200".
                        lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(listGroupLayer, "lblPages");
                        if (lblNum != null) {
                            String str = "0" + "/" + count;
                            lblNum.setText(str);
                        }
                    }
                    break;
                case 4:
                	// Row 4 is the image picker, built with the inherited mListener; refreshList
                	// rebuilds it with the same hint.
                	String hint = getString(R.string.feedback_image_tips_other);
                	setupImageItem(listGroupLayer, mListener,hint);
                	break;
                case 6:
                    editLink = CldFeedbackUtils.initEdit(listGroupLayer, editWidgetLink, editLink, "edtNumber");
                    editLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    CldFeedbackUtils.checkValid_RealTime(3, editLink,
                            new MyOnTextChangeListener());
                    break;
            }

            return mView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View mView) {
            return null;
        }
    }

    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public void onTextChange(EditText editCtrl) {
            // Text events that arrive after the fragment is detached are ignored.
            if (!isAdded()) {
                return;
            }
            if (editCtrl.equals(editError)) {
                // Only the description box drives the counter; for example, 15 characters with
                // count 200 shows "15/200".
                if (editError.length() <= count) {
                    if (editError.length() == 0) {
                        String str = "0" + "/" + count;
                        lblNum.setText(str);
                    } else {
                        lblNum.setText(editError.length() + "/" + count);
                    }
                }
                if (editError.length() > count) {
                    if (lblNum != null) {
                        String str = lblNum.getText().toString().length() + "/" + count;
                        lblNum.setText(str);
                    }
                }
            }
        }

        @Override
        public boolean isInputValid(EditText editCtrl, String inputText) {
            // Emoji are rejected in every field except the description box; typing one into the
            // contact box returns false.
            boolean bRet = CldFeedbackUtils.hasEmojiCharacter(inputText);
            if (bRet && editCtrl != editError) {
                return false;
            }
            return true;
        }
    }

    /**
     * 功能：从按钮中获取选择数据
     * */
    private void getCheckButtonInfo(int id) {
        // Compares each captured button with the pressed id. The match is marked selected and its
        // text is recorded, the rest are deselected, and buttons not yet captured are skipped.
        HFButtonWidget[] buttons = { mBtnDiverted, mBtnAdjustment, mBtnStop, mBtnChange };
        for (int i = 0; i < buttons.length; i++) {
            HFButtonWidget btn = buttons[i];
            if (btn != null) {
                if (btn.getId() == id) {
                    btn.setSelected(true);
                    userSelectItem.clear();
                    userSelectItem.add(btn.getText().toString());
                } else {
                    btn.setSelected(false);
                }
            }
        }
        btnSubmit.setEnabled(true);
    }

    /*
     * 重新实现父类的这个方法
     */
    @Override
    protected boolean refreshList() {
        // layerImgs is null until the image row has been built, and in that case nothing is
        // refreshed and false is returned.
        if (layerImgs != null) {
            String hint = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener,hint);
            return true;
        }
        return false;
    }

    @Override
    public boolean isCanSubmit() {
        // Submission is allowed once any choice button has filled userSelectItem.
        if (userSelectItem == null || userSelectItem.size() <= 0) {
            return false;
        }
        return true;
    }

    @Override
    protected String getModeName() {
        return "E51.lay";
    }
}
