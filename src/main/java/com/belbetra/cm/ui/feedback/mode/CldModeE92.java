/*
 * Runs a feedback form: a multi-line problem text box with a live character counter, a contact
 * field, six toggle buttons for problem categories, and a submit button. onInit sets the keyboard
 * mode and calls initControls, which binds the buttons and installs the list adapter. The
 * adapter's getGroupData later finds the two text fields inside the list rows, so mEditError and
 * mEditLink stay null until those rows are built. The six mflag fields and the error text together
 * decide whether submit is enabled: flag_ setters and non-blank text enable it, while checkSubmit
 * and onTextChange disable it only when the text is blank and no flag is set. On submit, the
 * selected button labels, the text and the contact are gathered and sent if the contact passes
 * validation.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeE92 extends BaseHFModeFragment {
    private       boolean                           isCancel                   = false;
    /**
     * Local ids that pair each bindControl call with a case in HMIOnCtrlClickListener.onClick; a
     * new button needs both a bindControl line and a matching case.
     */
    private final int                               WIDGET_ID_BTN_RETURN       = 1;
    private final int                               WIDGET_ID_BTN_SUBMIT       = 2;
    private final int                               WIDGET_ID_BTN_SUBMITPIC1   = 3;
    private final int                               WIDGET_ID_BTN_SUBMITPIC2   = 4;
    private final int                               WIDGET_ID_BTN_SUBMITPIC3   = 5;
    private final int                               WIDGET_ID_BTN_DELETEPIC1   = 6;
    private final int                               WIDGET_ID_BTN_DELETEPIC2   = 7;
    private final int                               WIDGET_ID_BTN_DELETEPIC3   = 8;
    private final int                               WIDGET_ID_BTN_NOTLOCATION  = 9;
    private final int                               WIDGET_ID_BTN_NOTFIND      = 10;
    private final int                               WIDGET_ID_BTN_UNSTABLE     = 11;
    private final int                               WIDGET_ID_BTN_NOTNICE      = 12;
    private final int                               WIDGET_ID_BTN_FUNCTION     = 13;
    private final int                               WIDGET_ID_BTN_NOTUSE       = 14;
    private final int                               WIDGET_ID_BTN_NEW          = 15;
    private final int                               WIDGET_ID_BTN_ADVICE       = 16;
    /**
     * Group count for the expandable list; group 0 holds the problem text box, group 2 the contact
     * field, and group 1 is returned as built.
     */
    private final       int                         LISTNUM                    = 3;
    /**
     * mEditError and mEditLink are assigned only inside getGroupData, so any code reading them
     * must allow for null until the list has rendered those groups.
     */
    private                 HFExpandableListWidget mList                      = null;
    private                 HFButtonWidget         mBtnSubmit                 = null;
    private                 HFEditWidget           mEditWidgetLink            = null;
    private                 HFEditWidget           mEditWidgetError           = null;
    private                 EditText               mEditLink                  = null;
    private                 EditText               mEditError                 = null;
    /**
     * Rebuilt from scratch by getCheckBtnInfo just before each submit, so it never carries
     * selections from an earlier submit.
     */
    private List<String> userSelectItem = new ArrayList<>();
    private Button mBtnNotLocation = null;
    private Button mBtnNotFind = null;
    private Button mBtnUnstable = null;
    private Button mBtnNotNice = null;
    private Button mBtnFunction = null;
    private Button mBtnNotUse = null;
    /**
     * Each flag mirrors the selected state of one category button and is read by checkSubmit and
     * onTextChange to decide if submit stays enabled.
     */
    private boolean mflagNotLocation = false;
    private boolean mflagNotFind = false;
    private boolean mflagUnstable = false;
    private boolean mflagNotNice = false;
    private boolean mflagFunction = false;
    private boolean mflagNotUse = false;
    /**
     * Upper bound shown in the counter label, as in "42/300".
     */
    private int mCount = 300;
    private HFLabelWidget mLblNum = null;
    /**
     * Created at field initialisation so both exist before onInit calls initControls, which hands
     * them to bindControl and setAdapter.
     */
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    private HMIListAdapter mAdapter=new HMIListAdapter();
    @Override
    protected boolean onInit() {
        // ADJUST_PAN shifts the window so the focused field stays visible without resizing the
        // layout, and STATE_HIDDEN keeps the keyboard closed when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initControls();
        return super.onInit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Android rejects adding a view that already has a parent, so the container is cleared
        // before the layout root is placed inside a ScrollView that fills it; this makes the whole
        // form scrollable when the keyboard pans the window.
        ViewGroup rootview= (ViewGroup) view;
        rootview.setBackgroundColor(Color.parseColor("#F5F5F5"));
        View newView=getRootView();
        rootview.removeAllViews();
        ScrollView scrollView=new ScrollView(getContext());
        scrollView.addView(newView);
        rootview.addView(scrollView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Supplies three groups with no children; its only real work is wiring the text fields inside
     * group rows as they are built.
     */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public View getGroupData(int groupPosition, View convertView) {
            // convertView must be an HFLayerWidget or the cast throws; FOCUS_AFTER_DESCENDANTS
            // lets the edit fields inside the row take focus before the row itself.
            HFLayerWidget layerWidget = (HFLayerWidget) convertView;
            layerWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupPosition){
                case 0:{ //问题
                    // Each build of group 0 looks the field up again and reassigns
                    // mEditWidgetError and mEditError, and attaches a new text listener to
                    // whatever EditText it finds.
                    mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(layerWidget, "edtEditor_ML");
                    if (null != mEditWidgetError) {
                        CldLog.d("E12", "mEditWidgetError != null");
                        mEditError = (EditText) mEditWidgetError.getObject();
                        if(null != mEditError){
                            CldLog.d("E12", "mEditError != null");
                            mEditError.setHint("您遇到什么问题啦，或者有什么功能建议吗？欢迎提给我们，谢谢！");
                            mEditError.setSingleLine(false);
                            CldFeedbackUtils.checkValid_RealTime(5, mEditError, new MyOnTextChangeListener());
                        }else{
                            CldLog.d("E12", "mEditError == null");
                        }
                    }else{
                        CldLog.d("E12", "mEditWidgetError == null");
                    }
                    // The counter label is looked up only once; later builds of group 0 keep the
                    // first label found.
                    if(null == mLblNum){
                        mLblNum = (HFLabelWidget)CldModeUtils.findWidgetByName(layerWidget, "lblPages");
                        if(null != mLblNum){
                            mLblNum.setText("0/" + mCount);
                        }

                    }
                    CldLog.d("getGroupData","wenti"+groupPosition);

                    break;
                }
                case 2:{ //电话
                    mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(layerWidget, "edtNumber");
                    if(null != mEditWidgetLink){
                        mEditLink = (EditText) mEditWidgetLink.getObject();
                        if(null != mEditLink){
                            mEditLink.setHint("电话/邮箱/QQ");
                        }
                    }
                    CldLog.d("getGroupData","dianhua"+groupPosition);
                    break;
                }
                // Group 1 and any other position are returned unchanged.
                default:
            }
            return convertView;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // No group has children, so getChildData has nothing to supply.
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }
    }

    @Override
    protected boolean initControls() {
        mList = (HFExpandableListWidget) findWidgetByName("ListOffer");
        // If the layout lacks "ListOffer", no adapter is set and the text fields are never found.
        if(null != mList){
            mList.setEnableLayoutChildFocus(false);
            mList.setAdapter(mAdapter);
        }
        bindControl(WIDGET_ID_BTN_RETURN,"btnLeft",mListener,true,true);
        bindControl(WIDGET_ID_BTN_SUBMIT,"btnSubmit",mListener,true,false);
        bindControl(WIDGET_ID_BTN_NOTLOCATION,"btnNotAllowed",mListener,true,true);
        bindControl(WIDGET_ID_BTN_NOTFIND,"btnNotFound",mListener,true,true);
        bindControl(WIDGET_ID_BTN_UNSTABLE,"btnUnstable",mListener,true,true);
        bindControl(WIDGET_ID_BTN_NOTNICE,"btnNotBeautiful",mListener,true,true);
        bindControl(WIDGET_ID_BTN_FUNCTION,"btnFunction",mListener,true,true);
        bindControl(WIDGET_ID_BTN_NOTUSE,"btnNotUse",mListener,true,true);
        // getButton works here only because bindControl has registered these ids above; the
        // getObject casts assume each named button exists in the layout, otherwise the chained
        // call throws.
        mBtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        mBtnNotLocation = (Button) getButton(WIDGET_ID_BTN_NOTLOCATION).getObject();
        mBtnNotFind = (Button) getButton(WIDGET_ID_BTN_NOTFIND).getObject();
        mBtnUnstable = (Button) getButton(WIDGET_ID_BTN_UNSTABLE).getObject();
        mBtnNotNice = (Button) getButton(WIDGET_ID_BTN_NOTNICE).getObject();
        mBtnFunction = (Button) getButton(WIDGET_ID_BTN_FUNCTION).getObject();
        mBtnNotUse = (Button) getButton(WIDGET_ID_BTN_NOTUSE).getObject();
        return true;
    }

    /**
     * Collects the visible text of every selected category button in a fixed order: function, not
     * found, not location, not nice, not use, unstable. A selected button shows the formatted
     * feedback_btn_text version, so that text is what is sent. Example: with only "not find" and
     * "unstable" selected, the list holds those two texts in that order.
     */
    private void getCheckBtnInfo(){
        userSelectItem.clear();
        if(mBtnFunction.isSelected()){
            userSelectItem.add(mBtnFunction.getText().toString());
        }
        if(mBtnNotFind.isSelected()){
            userSelectItem.add(mBtnNotFind.getText().toString());
        }
        if(mBtnNotLocation.isSelected()){
            userSelectItem.add(mBtnNotLocation.getText().toString());
        }
        if(mBtnNotNice.isSelected()){
            userSelectItem.add(mBtnNotNice.getText().toString());
        }
        if(mBtnNotUse.isSelected()){
            userSelectItem.add(mBtnNotUse.getText().toString());
        }
        if(mBtnUnstable.isSelected()){
            userSelectItem.add(mBtnUnstable.getText().toString());
        }

    }
    /**
     * Only ever disables submit: when the problem text is blank after trimming and no flag is set.
     * Example: the text is "   " and the last selected category is cleared, so submit is disabled;
     * with any flag still set, it is left as it was. mEditError must be non-null here.
     */
    private void checkSubmit() {
        boolean has = TextUtils.isEmpty(mEditError.getText().toString().trim());
        boolean isPass = mflagFunction || mflagNotFind || mflagNotLocation
                || mflagNotNice || mflagNotUse || mflagUnstable;
        if (has && !isPass) {
            mBtnSubmit.setEnabled(false);
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:{
                    // The keyboard is hidden before leaving the mode so it does not stay open over
                    // the next screen.
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnToMode("M");
                    break;
                }
                case WIDGET_ID_BTN_NEW:{
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                }
                // Each category button toggles. The first tap sets its flag through flag_, which
                // enables submit, marks the button selected and wraps its label in
                // feedback_btn_text. The second tap clears the flag, rechecks submit and restores
                // the plain label. The five cases below follow the same pattern.
                case WIDGET_ID_BTN_NOTLOCATION:{
                    if (mflagNotLocation == false) {
                        flag_NotLocation(true);
                        mBtnNotLocation.setSelected(true);
                        mBtnNotLocation.setText(getString(R.string.feedback_btn_text, getString(R.string.feedback_not_location)));
                    } else {
                        // The flag is cleared before checkSubmit so that the check sees the new
                        // state; reversing the order would keep submit enabled after the last
                        // category is removed.
                        mflagNotLocation = false;
                        checkSubmit();
                        mBtnNotLocation.setSelected(false);
                        mBtnNotLocation.setText(getString(R.string.feedback_not_location));
                    }
                    break;
                }
                case WIDGET_ID_BTN_NOTFIND:{
                    if (mflagNotFind == false) {
                        flag_NotFind(true);
                        mBtnNotFind.setSelected(true);
                        mBtnNotFind.setText(getString(R.string.feedback_btn_text, getString(R.string.feedback_cant_find)));
                    } else {
                        mflagNotFind = false;
                        checkSubmit();
                        mBtnNotFind.setSelected(false);
                        mBtnNotFind.setText(getString(R.string.feedback_cant_find));
                    }
                    break;
                }
                case WIDGET_ID_BTN_UNSTABLE:{
                    if (mflagUnstable == false) {
                        flag_Unstable(true);
                        mBtnUnstable.setSelected(true);
                        mBtnUnstable.setText(getString(R.string.feedback_btn_text, getString(R.string.feedback_not_stable)));
                    } else {
                        mflagUnstable = false;
                        checkSubmit();
                        mBtnUnstable.setSelected(false);
                        mBtnUnstable.setText(getString(R.string.feedback_not_stable));
                    }
                    break;
                }
                case WIDGET_ID_BTN_NOTNICE:{
                    if (mflagNotNice == false) {
                        flag_NotNice(true);
                        mBtnNotNice.setSelected(true);
                        mBtnNotNice.setText(getString(R.string.feedback_btn_text, getString(R.string.feedback_not_nice)));
                    } else {
                        mflagNotNice = false;
                        checkSubmit();
                        mBtnNotNice.setSelected(false);
                        mBtnNotNice.setText(getString(R.string.feedback_not_nice));
                    }
                    break;
                }
                case WIDGET_ID_BTN_FUNCTION:{
                    if (mflagFunction == false) {
                        flag_Function(true);
                        mBtnFunction.setSelected(true);
                        mBtnFunction.setText(getString(R.string.feedback_btn_text, getString(R.string.feedback_less_function)));
                    } else {
                        mflagFunction = false;
                        checkSubmit();
                        mBtnFunction.setSelected(false);
                        mBtnFunction.setText(getString(R.string.feedback_less_function));
                    }
                    break;
                }
                case WIDGET_ID_BTN_NOTUSE:{
                    if (mflagNotUse == false) {
                        flag_NotUse(true);
                        mBtnNotUse.setSelected(true);
                        mBtnNotUse.setText(getString(R.string.feedback_btn_text, getString(R.string.feedback_cant_use)));
                    } else {
                        mflagNotUse = false;
                        checkSubmit();
                        mBtnNotUse.setSelected(false);
                        mBtnNotUse.setSelected(false);
                        mBtnNotUse.setText(getString(R.string.feedback_cant_use));
                    }
                    break;
                }
                case WIDGET_ID_BTN_SUBMIT:{
                    //提交
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    // Falls back to empty strings because the fields exist only after the list has
                    // built groups 0 and 2.
                    String content = (null == mEditError) ? "" : mEditError.getText().toString();
                    String linkPhone = (null == mEditLink) ? "" : mEditLink.getText().toString();
                    // Refreshes userSelectItem from the current button states so that the
                    // submitted list matches what is on screen.
                    getCheckBtnInfo();
                    // 验证联系方式是否合法
                    boolean isCheckedLink = CldFeedbackUtils.checkValid_Feedback_LinkInfo(
                            mEditLink, true);
                    // Nothing is sent unless the contact field passes
                    // checkValid_Feedback_LinkInfo; no message is shown here when it fails.
                    if (isCheckedLink) {
                        CldFeedbackUtils.submitFeedback_AppFeedback(1, content,
                                userSelectItem, linkPhone, null);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Attached to mEditError in getGroupData through checkValid_RealTime, which calls back for
     * validation and after text changes.
     */
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener{

        @Override
        public boolean isInputValid(EditText inputEditer, String str) {
            boolean hasEmoji = CldFeedbackUtils
                    .hasEmojiCharacter(str);
            // Text typed into mEditError is always accepted, emoji included; for any other editor,
            // input containing an emoji is rejected.
            return inputEditer == mEditError ? true : !hasEmoji;
        }

        @Override
        public void onTextChange(EditText inputEditer) {
            // Skips all updates once the fragment is no longer attached to its activity, since the
            // views and the host may be gone.
            if(!isAdded()){
                return;
            }
            if (inputEditer.equals(mEditError)) {
                // Counter for lengths up to mCount: empty text shows "0/300" and 42 characters
                // show "42/300".
                if (mEditError.length() <= mCount) {
                    if (mEditError.length() == 0) {
                        mLblNum.setText("0/" + mCount);
                    } else {
                        mLblNum.setText(mEditError.length() + "/" + mCount);
                    }
                }
                if (mEditError.length() > mCount) {
                    if (null != mLblNum) {
                        mLblNum.setText(mLblNum.getText().toString().length()
                                + "/" + mCount);
                    }
                }
            }
            // Non-blank text (after trimming) enables submit; blank text disables it only if no
            // category is selected. Example: the text is cleared while "not find" is selected, so
            // submit stays enabled.
            boolean has = TextUtils.isEmpty(mEditError.getText().toString().trim());
            if (!has) {
                mBtnSubmit.setEnabled(true);
            } else {
                boolean isPass = mflagFunction == true || mflagNotFind == true
                        || mflagNotLocation == true || mflagNotNice == true
                        || mflagNotUse == true || mflagUnstable == true;
                if (!isPass) {
                    mBtnSubmit.setEnabled(false);
                }
            }
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgument) {
        // Only the key-up of BACK is handled; it returns to mode "M" and reports the event as
        // consumed, while every other event returns false.
        if (eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
                && eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                && eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            HFModesManager.returnToMode("M");
            return true;
        }
        return false;
    }

    @Override
    protected String getModeName() {
        return "M32.lay";
    }

    /**
     * Each flag_ setter stores its flag and enables submit unconditionally; in this class they are
     * called only with true, and clearing is done by assigning the field directly.
     */
    private void flag_NotLocation(boolean isNotLocationed){
        mflagNotLocation = isNotLocationed;
        mBtnSubmit.setEnabled(true);
    }

    private void flag_NotFind(boolean isFinded){
        mflagNotFind = isFinded;
        mBtnSubmit.setEnabled(true);
    }

    private void flag_Unstable(boolean isUnstabled){
        mflagUnstable = isUnstabled;
        mBtnSubmit.setEnabled(true);
    }

    private void flag_NotNice(boolean isNotNiced){
        mflagNotNice = isNotNiced;
        mBtnSubmit.setEnabled(true);
    }

    private void flag_Function(boolean isFunctioned){
        mflagFunction = isFunctioned;
        mBtnSubmit.setEnabled(true);
    }

    private void flag_NotUse(boolean isNotUsed){
        mflagNotUse = isNotUsed;
        mBtnSubmit.setEnabled(true);
    }

    @Override
    protected boolean initLayers() {
        return false;
    }
}
