/*
 * Runs a feedback screen where the user toggles up to six problem-category buttons, writes a
 * multi-line description with a live character counter, attaches images and enters contact
 * details, then submits them together. The category flags and the description text decide whether
 * the submit button is enabled. The list adapter builds the description, image and contact rows on
 * demand, and only then are the edit-box fields filled in. Clicks go through one listener that
 * toggles the flags, navigates or submits, and then always forwards the widget to the base class.
 * A back-key press leaves the screen only after a matched down and up event.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CldModeE91 extends CldModeBaseE {
    /**
     * Widget IDs given to bindControl; the click listener's switch dispatches on the same values.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_SUBMIT = 2;
    private final int WIDGET_ID_BTN_NOTLOCATION = 3;
    private final int WIDGET_ID_BTN_NOTFIND = 4;
    private final int WIDGET_ID_BTN_UNSTABLE = 5;
    private final int WIDGET_ID_BTN_NOTNICE = 6;
    private final int WIDGET_ID_BTN_FUNCTION = 7;
    private final int WIDGET_ID_BTN_NOTUSE = 8;
    private final int WIDGET_ID_BTN_NEW = 9;
    private final int WIDGET_ID_BTN_ADVICE = 10;
    /**
     * Number of groups the list adapter reports; only groups 0, 2 and 4 get content.
     */
    private final int LISTNUM = 5;

    private boolean isCancel;
    private HFButtonWidget  mBtnSubmit           = null;
    private HFEditWidget mEditWidgetLink=null;
    private HFEditWidget mEditWidgetError=null;
    private android.widget.EditText mEditLink=null;
    private android.widget.EditText mEditError=null;
    /**
     * Labels of the selected category buttons; rebuilt from the buttons' selected state just
     * before each submit.
     */
    private List<String> userSelectItem = new ArrayList<>();

    private Button mBtnNotLocation=null;//定位不准
    private Button mBtnNotFind=null;//找不到地点
    private Button mBtnUnstable=null;//软件运行不稳定
    private Button mBtnNotNice=null;//界面不好看
    private Button mBtnFunction=null;//功能太少
    private Button mBtnNotUse=null;//不会使用

    /**
     * Each flag is mirrored into its button's selected state by the click listener; checkSubmit
     * reads the flags, and getCheckBtnInfo reads the buttons.
     */
    private boolean mflagNotLocation = false;//定位不准
    private boolean mflagNotFind = false;//找不到地点
    private boolean mflagUnstable = false;//软件运行不稳定
    private boolean mflagNotNice = false;//界面不好看
    private boolean mflagFunction = false;//功能太少
    private boolean mflagNotUse = false;//不会使用
    /**
     * Holds the last description text so it can be put back when group 0 is rebuilt and a new
     * EditText is bound.
     */
    private String mStrError;
    /**
     * Limit shown after the slash in the counter label, e.g. "42/300".
     */
    private int mCount = 300;  // 问题描述最大字数
    private HFLabelWidget mLblNum=null;

    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    private HMIListAdapter mAdapter = new HMIListAdapter();
    private int curLay = 0;
    /**
     * Chooses where back and return go: true pops to the previous mode, false (no "action" extra)
     * returns to mode "M".
     */
    private boolean retunLastMode = false;
    private TranslateAnimation switchAnim;
    private TranslateAnimation switchBackAnim;

    @Override
    protected boolean onInit() {
        // The "action" extra is optional; without it retunLastMode keeps its false default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("action")) {
            retunLastMode = bundle.getBoolean("action");
        }
        CldFeedbackUtils.adjustSoftInputMode(getActivity());
        initControls();
        CldLog.d("E91", "root view" + " = view " + (getRootView() == getView()));
        return super.onInit();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean initControls() {
        // The list may be absent from the layout; without it no rows are built, so the edit boxes
        // stay unbound.
        mList = (HFExpandableListWidget) findWidgetByName("ListOffer");
        if (mList != null) {
            mList.setEnableLayoutChildFocus(false);
            mList.setAdapter(mAdapter);
        }
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, false);
        bindControl(WIDGET_ID_BTN_NEW, "btnNew", mListener, true, true);
        bindControl(WIDGET_ID_BTN_NOTLOCATION, "btnNotAllowed", mListener, true, true);
        bindControl(WIDGET_ID_BTN_NOTFIND, "btnNotFound", mListener, true, true);
        bindControl(WIDGET_ID_BTN_UNSTABLE, "btnUnstable", mListener, true, true);
        bindControl(WIDGET_ID_BTN_NOTNICE, "btnNotBeautiful", mListener, true, true);
        bindControl(WIDGET_ID_BTN_FUNCTION, "btnFunction", mListener, true, true);
        bindControl(WIDGET_ID_BTN_NOTUSE, "btnNotUse", mListener, true, true);
        bindControl(WIDGET_ID_BTN_ADVICE, "btnAdvice", mListener, true, false);


        // The category buttons are unwrapped to plain Android Buttons so setSelected and
        // isSelected can be used as toggle state.
        mBtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        mBtnNotLocation = (android.widget.Button) getButton(WIDGET_ID_BTN_NOTLOCATION).getObject();
        mBtnNotFind = (android.widget.Button) getButton(WIDGET_ID_BTN_NOTFIND).getObject();
        mBtnUnstable = (android.widget.Button) getButton(WIDGET_ID_BTN_UNSTABLE).getObject();
        mBtnNotNice = (android.widget.Button) getButton(WIDGET_ID_BTN_NOTNICE).getObject();
        mBtnFunction = (android.widget.Button) getButton(WIDGET_ID_BTN_FUNCTION).getObject();
        mBtnNotUse = (android.widget.Button) getButton(WIDGET_ID_BTN_NOTUSE).getObject();
        android.widget.Button mBtnADVICE = (android.widget.Button) getButton(WIDGET_ID_BTN_ADVICE).getObject();
        // The advice button is only restyled here; its clicks have no case in the listener and
        // reach only onCtrlClick.
        mBtnADVICE.setTextColor(Color.parseColor("#2962ff"));
        mBtnADVICE.setTypeface(Typeface.DEFAULT_BOLD);

        return true;
    }

    /**
     * Submit is enabled when the description has any text or at least one category flag is set;
     * e.g. an empty box with only mflagNotFind true enables it. It reads mEditError, so group 0
     * must already have been built.
     */
    private void checkSubmit() {
        if (mEditError.length() == 0
                && !mflagFunction
                && !mflagNotFind
                && !mflagNotLocation
                && !mflagNotNice
                && !mflagNotUse
                && !mflagUnstable) {
            mBtnSubmit.setEnabled(false);
        } else {
            mBtnSubmit.setEnabled(true);
        }
    }

    /**
     * Builds a timestamped JPEG path under the app parameter path's cache/camera/ folder, e.g.
     * "IMG_" plus yyyyMMdd_HHmmss digits plus ".jpg", and creates the folder if it does not exist.
     * The quotes around IMG make it literal text in the pattern.
     */
    protected String getPhotoFileName() {
        String filePath = CldNaviCtx.getAppParamFilePath();
        String dir = filePath.endsWith("/") ? filePath : filePath + "/";
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
        String photoName = dateFormat.format(date) + ".jpg";
        dir = dir + "cache/camera/";
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir + photoName;
    }

    /**
     * Set on back-key down and cleared on up, so that an up event with no matching down does not
     * navigate.
     */
    private boolean isKeyDown = false;
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArg) {
        if (eventArg.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyArg = eventArg.getKeyEventArgs();
            // Both back down and back up are consumed here, so the base class never sees a back
            // key.
            if (keyArg.keyCode == KeyEvent.KEYCODE_BACK
                    && eventArg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
                isKeyDown = true;
                return true;
            } else if (keyArg.keyCode == KeyEvent.KEYCODE_BACK
                    && eventArg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                if (isKeyDown) {
                    isKeyDown = false;
                    if (retunLastMode) {
                        HFModesManager.returnMode();
                    } else {
                        HFModesManager.returnToMode("M");
                    }
                }
                return true;
            }
        }
        return super.onMessageProc(eventArg);
    }

    /**
     * Collects the text of every selected category button in a fixed order: function, not found,
     * location, not nice, not use, unstable. That order differs from the widget ID order. The list
     * is cleared first so that repeated submits do not add labels twice.
     */
    private void getCheckBtnInfo() {

        userSelectItem.clear();

        if (mBtnFunction.isSelected()) {
            userSelectItem.add(mBtnFunction.getText().toString());
        }
        if (mBtnNotFind.isSelected()) {
            userSelectItem.add(mBtnNotFind.getText().toString());
        }
        if (mBtnNotLocation.isSelected()) {
            userSelectItem.add(mBtnNotLocation.getText().toString());
        }
        if (mBtnNotNice.isSelected()) {
            userSelectItem.add(mBtnNotNice.getText().toString());
        }
        if (mBtnNotUse.isSelected()) {
            userSelectItem.add(mBtnNotUse.getText().toString());
        }
        if (mBtnUnstable.isSelected()) {
            userSelectItem.add(mBtnUnstable.getText().toString());
        }


    }

    @Override
    public void onResume() {
        // The soft input mode is set again on resume, re-entry and layer init, because the adapter
        // changes the window mode while it builds rows.
        CldFeedbackUtils.adjustSoftInputMode(getActivity());
        super.onResume();
    }

    @Override
    protected boolean onReEnter() {
        CldFeedbackUtils.adjustSoftInputMode(getActivity());
        return super.onReEnter();
    }

    @Override
    protected boolean initLayers() {
        CldFeedbackUtils.adjustSoftInputMode(getActivity());
        // Returns false after only setting the soft input mode.
        return false;
    }

    @Override
    protected boolean refreshList() {
        // Rebuilds the image row with the same tip text as group 2 of the adapter, and returns
        // false when no image layer has been created yet.
        if (layerImgs != null) {
            String tips = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener, tips);
            return true;
        }
        return false;
    }
    
    @Override
    protected String getModeName() {
        // Name of the layout file this mode loads.
        return "E91.lay";
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // Any ID without a case here still falls through to onCtrlClick below.
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    // The keyboard is hidden before leaving so it does not stay open over the next
                    // mode.
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    // 退出
                    if (retunLastMode) {
                        HFModesManager.returnMode();
                    } else {
                        HFModesManager.returnToMode("M");
                    }
                    break;
                case WIDGET_ID_BTN_SUBMIT:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    // Either edit box may still be null if its row was never built, so empty
                    // strings stand in for their text.
                    String mEditText = mEditError == null ? "" : mEditError.getText().toString();
                    String mEditLinkText = mEditLink == null ? "" : mEditLink.getText().toString();
                    getCheckBtnInfo();//获取按钮状态，已选择了哪条
                    // The feedback is sent only when the contact field passes the link check;
                    // otherwise the submit click does nothing more here.
                    if (CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true)) {
                        CldFeedbackUtils
                                .submitFeedback_AppFeedback(1, mEditText,userSelectItem, mEditLinkText, imgPath);
                    }
                    break;
                case WIDGET_ID_BTN_NOTLOCATION:
                    // Toggle pattern for the six categories: flip the flag, show it as the
                    // button's selected state, then recompute whether submit is enabled.
                    mflagNotLocation = !mflagNotLocation;
                    mBtnNotLocation.setSelected(mflagNotLocation);
                    checkSubmit();
                    CldLog.p("checkSubmit---定位不准" + mflagNotLocation);
                    break;
                case WIDGET_ID_BTN_NOTFIND:
                    mflagNotFind = !mflagNotFind;
                    mBtnNotFind.setSelected(mflagNotFind);
                    checkSubmit();
                    CldLog.p("checkSubmit---找不到地点" + mflagNotFind);
                    break;
                case WIDGET_ID_BTN_UNSTABLE:
                    mflagUnstable = !mflagUnstable;
                    mBtnUnstable.setSelected(mflagUnstable);
                    checkSubmit();
                    CldLog.p("checkSubmit---软件运行不稳定" + mflagUnstable);
                    break;
                case WIDGET_ID_BTN_NOTNICE:
                    mflagNotNice = !mflagNotNice;
                    mBtnNotNice.setSelected(mflagNotNice);
                    checkSubmit();
                    CldLog.p("checkSubmit---界面不好看" + mflagNotNice);
                    break;
                case WIDGET_ID_BTN_FUNCTION:
                    mflagFunction = !mflagFunction;
                    mBtnFunction.setSelected(mflagFunction);
                    checkSubmit();
                    CldLog.p("checkSubmit---功能太少" + mflagFunction);
                    break;
                case WIDGET_ID_BTN_NOTUSE:
                    mflagNotUse = !mflagNotUse;
                    mBtnNotUse.setSelected(mflagNotUse);
                    checkSubmit();
                    CldLog.p("checkSubmit---不会使用" + mflagNotUse);
                    break;
                case WIDGET_ID_BTN_NEW:
                    // Clears the stored POI spec before opening CldModeE9, so the new mode starts
                    // without a carried-over value.
                    CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
                    HFModesManager.createMode(CldModeE9.class);
                    break;

            }
            // Every click, including submit, return and image-row clicks, is passed on to the base
            // class after the switch.
            onCtrlClick(widget);
        }
    }

    /**
     * Supplies five flat groups with no children. Each group view is configured from the widgets
     * found inside it.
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
        public View getGroupData(int groupPosition, View convertView) {
            // Applied each time a row is built; hides the keyboard initially and pans the window
            // instead of resizing it.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            HFLayerWidget widget = (HFLayerWidget) convertView;
            // Lets the edit boxes inside the row take focus before the row itself does.
            widget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            switch (groupPosition) {
                case 0:
                    // Group 0 is the description row. Its EditText is rebound each time the row is
                    // built, and mStrError restores the text typed earlier.
                    mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(widget, "edtEditor_ML");
                    if (mEditWidgetError != null) {
                        mEditError = (android.widget.EditText) mEditWidgetError.getObject();
                        mEditError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                        if (mEditError != null) {
                            mEditError.setText(TextUtils.isEmpty(mStrError) ? "" : mStrError);
                            mEditError.setHint("您遇到什么问题啦，或者有什么功能建议吗？欢迎提给我们，谢谢！");
                            mEditError.setSingleLine(false);
                            // The watcher's callbacks go to MyOnTextChangeListener, which keeps
                            // mStrError, the counter and the submit state up to date.
                            CldFeedbackUtils.checkValid_RealTime(5, mEditError, new MyOnTextChangeListener());
                        }
                    }
                    mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(widget, "lblPages");
                    if (mLblNum != null) {
                        // The counter starts from the restored text's length, e.g. a 12-character
                        // saved text shows "12/300".
                        int len = TextUtils.isEmpty(mStrError) ? 0 : mStrError.length();
                        mLblNum.setText((len) + "/" + mCount);
                    }
                    break;
                case 2:
                    // Group 2 holds the image picker row; it uses the same tip text as
                    // refreshList.
                    String tips = getString(R.string.feedback_image_tips_other);
                    setupImageItem(widget, mListener, tips);
                    break;
                case 4:
                    // Group 4 is the contact row; its text is checked at submit time and sent as
                    // the link info.
                    mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(widget, "edtNumber");
                    if (mEditWidgetLink != null) {
                        mEditLink = (android.widget.EditText) mEditWidgetLink.getObject();
                        mEditLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                        CldFeedbackUtils.checkValid_RealTime(3, mEditLink, new MyOnTextChangeListener());
                    }
                    break;
                default:
                    break;
            }
            return convertView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }
    }

    /**
     * Receives text changes from both edit boxes and filters their input.
     */
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public void onTextChange(android.widget.EditText view) {
            // Ignores callbacks that arrive when the fragment is not attached to its activity.
            if (!isAdded()) {
                return;
            }
            if (view.equals(mEditError)) {
                // Saves the description on every change so a rebuilt row can show it again.
                mStrError = mEditError.getText().toString();
                // Within the limit the label shows the current length, e.g. 42 characters gives
                // "42/300", and an empty box gives "0/300".
                if (mEditError.length() <= mCount) {
                    if (mEditError.length() == 0) {
                        mLblNum.setText("0/" + mCount);
                    } else {
                        mLblNum.setText(mEditError.length() + "/" + mCount);
                    }
                }
                if (mEditError.length() > mCount) {
                    if (mLblNum != null) {
                        mLblNum.setText(mLblNum.getText().toString().length() + "/" + mCount);
                    }
                }
            }
            // Runs for changes in either box, although only the description length affects the
            // result.
            checkSubmit();
        }

        @Override
        public boolean isInputValid(android.widget.EditText view, String value) {
            // The description accepts any value; other boxes, such as the contact field, reject
            // values with emoji characters.
            boolean isWrong = CldFeedbackUtils.hasEmojiCharacter(value);
            return view == mEditError || !isWrong;
        }
    }
}
