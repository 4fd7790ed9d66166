/*
 * Builds and runs a feedback form with five problem-category buttons, a multi-line description box
 * with a character counter, an image row and a contact field, all laid out as rows of an
 * expandable list. onInit reads the feedback key, id, type and mode name from the Intent, then
 * initControls attaches HMIListAdapter, whose getGroupData finds and wires each row's widgets by
 * position as the list binds it. A category click goes through getCheckButtonInfo, which keeps
 * exactly one button selected and stores its text in userSelectItem. Text edits in the description
 * update the counter and re-decide whether submit is enabled. Submit checks the contact field and
 * then hands every value to CldFeedbackUtils when the parent type is 6.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class CldModeE52 extends CldModeE11 {
    /**
     * Supplies LISTNUM groups with no children; all row setup happens in getGroupData, keyed by
     * group position.
     */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View view) {
            // Assumes every group view is an HFLayerWidget; the row's widgets are looked up by
            // name inside it.
            HFLayerWidget item = (HFLayerWidget) view;
            item.getBound();
            // FOCUS_AFTER_DESCENDANTS lets edit fields inside a row take focus before the row
            // itself.
            item.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupPosition) {
            case 0:
                // The category button fields are only set once row 0 is bound, so until then
                // getCheckButtonInfo skips them as null.
                mBtnLocation = (HFButtonWidget) CldModeUtils.findWidgetByName(
                        item, "btnLocation");
                mBtnName = (HFButtonWidget) CldModeUtils.findWidgetByName(item,
                        "btnName");
                mBtnOrder = (HFButtonWidget) CldModeUtils.findWidgetByName(item,
                        "btnOrder");
                mBtnRedundant = (HFButtonWidget) CldModeUtils
                        .findWidgetByName(item, "btnRedundant");
                mBtnSite = (HFButtonWidget) CldModeUtils.findWidgetByName(item,
                        "btnSite");
                lblLine = (HFLabelWidget) CldModeUtils.findWidgetByName(item,
                        "lblLine");
                lblLine.setText("站点问题");

                // These ids match the WIDGET_ID constants that HMIOnBtnClickListener.onClick
                // switches on.
                mBtnLocation.setId(WIDGET_ID_BTN_LOCATION);
                mBtnName.setId(WIDGET_ID_BTN_NAME);
                mBtnOrder.setId(WIDGET_ID_BTN_ORDER);
                mBtnRedundant.setId(WIDGET_ID_BTN_REDUNDANT);
                mBtnSite.setId(WIDGET_ID_BTN_SITE);

                // The listener has no fields, so a new instance per button acts the same as a
                // shared one.
                mBtnLocation.setOnClickListener(new HMIOnBtnClickListener());
                mBtnName.setOnClickListener(new HMIOnBtnClickListener());
                mBtnOrder.setOnClickListener(new HMIOnBtnClickListener());
                mBtnRedundant.setOnClickListener(new HMIOnBtnClickListener());
                mBtnSite.setOnClickListener(new HMIOnBtnClickListener());
                break;
            case 1:
                break;
            case 2:
                editError = CldFeedbackUtils.initEdit(item, editWidgetError,
                        editError, "edtDescribe_ML");
                editError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);

                if (editError != null) {
                    editError.setSingleLine(false);
                    String sHint = CldNaviUtil.getString(R.string.feedback_error_hint);
                    editError.setHint(sHint);
                    // Registers MyOnTextChangeListener so each edit refreshes the counter and the
                    // submit button state.
                    CldFeedbackUtils.checkValid_RealTime(5, editError,
                            new MyOnTextChangeListener());
                }

                // The counter label is looked up only while lblNum is null, so a rebound row keeps
                // the first label found; it starts at "0/" plus count.
                if (lblNum == null) {
                    lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(
                            item, "lblNumber");
                    if (lblNum != null) {
                        lblNum.setText("0/" + count);
                    }
                }

                break;
            case 3:
                break;
            case 4:
                // No break here: control falls into case 5, which only breaks.
                String sTips = getString(R.string.feedback_image_tips_other);
                setupImageItem(item, mListener, sTips);
            case 5:
                break;
            case 6:
                // No break after this row either: control falls into case 7, which only breaks.
                editLink = CldFeedbackUtils.initEdit(item, editWidgetLink,
                        editLink, "edtNumber");
                editLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                // 联系人
                CldFeedbackUtils.checkValid_RealTime(3, editLink,
                        new MyOnTextChangeListener());
            case 7:
                break;
            default:
                break;
            }
            return view;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return null;
        }

    }

    /**
     * Distinct ids from 1 to 7; onClick tells the return, submit and five category buttons apart
     * only by these values.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_SUBMIT = 2;
    private final int WIDGET_ID_BTN_SITE = 3;
    private final int WIDGET_ID_BTN_REDUNDANT = 4;
    private final int WIDGET_ID_BTN_LOCATION = 5;
    private final int WIDGET_ID_BTN_ORDER = 6;
    private final int WIDGET_ID_BTN_NAME = 7;

    private HFButtonWidget mBtnLocation, mBtnName, mBtnOrder, mBtnRedundant,
            mBtnSite;
    private HFLabelWidget lblLine;

    /**
     * Group count reported to the list, so positions 0 through 6 are the ones bound.
     */
    private final int LISTNUM = 7;

    /**
     * Holds at most one entry, the text of the selected category, because it is cleared before
     * each add; isCanSubmit and the text listener check that it is non-empty.
     */
    List<String> userSelectItem = new ArrayList<String>();
    private String mFeedbackKey = "", mFeedbackId = "";
    /**
     * -1 matches the getIntExtra default when no type is passed.
     */
    private int mFeedbackType = -1;
    private String modeName = "";

    @Override
    protected boolean onInit() {
        // Keeps the soft keyboard hidden on entry and pans the window instead of resizing it when
        // the keyboard opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Intent data is read before controls are built, and isFather is set before the base
        // class's onInit runs.
        getIntentData();
        initControls();
        isFather = false;
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // If the layout has no "lstErro" list, no rows are bound and the category buttons and
        // edits stay unset.
        mList = (HFExpandableListWidget) findWidgetByName("lstErro");
        if (null != mList) {
            mList.setEnableLayoutChildFocus(false);
            mList.setAdapter(new HMIListAdapter());
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }

        HMIOnBtnClickListener clickListener = new HMIOnBtnClickListener();
        // 设置点击事件
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", clickListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", clickListener, true,
                true);
        btnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        // Submit starts disabled; a category click or a qualifying text change enables it.
        btnSubmit.setEnabled(false);
        return true;
    }

    @Override
    protected void getIntentData() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mFeedbackKey = mIntent.getStringExtra("tag_feedback_key");
            mFeedbackId = mIntent.getStringExtra("tag_feedback_id");
            mFeedbackType = mIntent.getIntExtra("tag_feedback_type", -1);
            modeName = mIntent.getStringExtra("tag_feedback_modename");
        }
        CldLog.p("CldFeedBackParam---mFeedbackId" + mFeedbackId);
    }

    /**
     * Radio-style selection: for example, clicking the button with WIDGET_ID_BTN_NAME (7) selects
     * mBtnName, sets userSelectItem to its text alone and deselects the other four.
     */
    private void getCheckButtonInfo(int buttonID) {
        HFButtonWidget[] btnWidgets = new HFButtonWidget[] { mBtnLocation,
                mBtnName, mBtnOrder, mBtnRedundant, mBtnSite };
        for (int i = 0; i < btnWidgets.length; i++) {
            HFButtonWidget hfButtonWidget = btnWidgets[i];
            if (hfButtonWidget == null)
                continue;
            int id = hfButtonWidget.getId();
            if (id == buttonID) {
                hfButtonWidget.setSelected(true);
                userSelectItem.clear();
                userSelectItem.add(hfButtonWidget.getText().toString());
            } else {
                hfButtonWidget.setSelected(false);
            }
        }
        // Enabled even while the description is empty; the next text change may disable it again.
        btnSubmit.setEnabled(true);
    }

    protected class HMIOnBtnClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_RETURN:
                CldInputMethodHelper.hideSoftInput(getActivity());
                // The keyboard is hidden before leaving so it does not stay open over the previous
                // mode.
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_SUBMIT:
                CldInputMethodHelper.hideSoftInput(getActivity());
                // A missing edit field is read as an empty string rather than dereferenced.
                String link_number = editLink == null ? "" : editLink
                        .getText().toString();
                String error_describe = editError == null ? "" : editError
                        .getText().toString();
                String feedBackId = mFeedbackId;
                String feedBackKey = mFeedbackKey;

                // An invalid contact entry stops submission here, before the type is checked.
                boolean valid = CldFeedbackUtils.checkValid_Feedback_LinkInfo(
                        editLink, true);
                if (!valid) {
                    return;
                }
                int parentType = CldFeedbackUtils
                        .checkParentType_FeedBack(mFeedbackType);
                CldLog.p("parent_type---" + parentType);
                // Only parent type 6 submits; any other type ends at the break with nothing sent.
                // The call passes the description, the one-item category list, the contact, key,
                // id and imgPath.
                if (parentType == 6) {
                    CldFeedbackUtils.submitFeedback_BuslineDetails(
                            mFeedbackType, error_describe, userSelectItem,
                            link_number, feedBackKey, feedBackId, imgPath);
                }
                break;
            case WIDGET_ID_BTN_LOCATION:
            case WIDGET_ID_BTN_NAME:
            case WIDGET_ID_BTN_ORDER:
            case WIDGET_ID_BTN_REDUNDANT:
            case WIDGET_ID_BTN_SITE:
                // All five category ids share one handler that picks the selection by id.
                getCheckButtonInfo(widget.getId());
                break;
            default:
                break;
            }
        }

    }

    @Override
    protected boolean refreshList() {
        // Returns false when the image row has not been bound yet; otherwise it rebuilds that row
        // with the same tip text used in getGroupData.
        if (layerImgs == null) {
            return false;
        } else {
            String sTips = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener, sTips);
            return true;
        }
    }
    @Override
    public boolean isCanSubmit() {
        // True once any category is picked, whatever the description holds.
        if(userSelectItem != null && userSelectItem.size() > 0) {
            return true;
        }
        return false;
    }
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public void onTextChange(EditText editView) {
            // Ignores text callbacks once isAdded() is false, so widgets are not touched after
            // this mode is detached.
            if (!isAdded()) {
                return;
            }
            if (editView.equals(editError)) {
                // 错误原因描述
                if (editError.length() <= count) {
                    if (editError.length() == 0) {
                        lblNum.setText("0/" + count);
                    } else {
                        lblNum.setText(editError.length() + "/" + count);
                    }
                }
                if (editError.length() > count) {
                    if (lblNum != null) {
                        lblNum.setText(lblNum.getText().toString().length()
                                + "/" + count);
                    }
                }
                // Here submit needs both a selected category and a non-empty description, a
                // stricter rule than getCheckButtonInfo, which enables it on selection alone.
                if (userSelectItem != null && userSelectItem.size() > 0
                        && editError.length() > 0) {
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setEnabled(false);
                }
            }
        }

        @Override
        public boolean isInputValid(EditText editView, String content) {
            // 处理表情符号，只允许在备注框输入表情符号
            boolean mValid = CldFeedbackUtils.hasEmojiCharacter(content);
            // Emoji content is refused in every edit except editError, which accepts it.
            if (editView != editError && mValid) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected String getModeName() {
        // Layout name that identifies this mode's screen to the base class.
        return "E52.lay";
    }

}
