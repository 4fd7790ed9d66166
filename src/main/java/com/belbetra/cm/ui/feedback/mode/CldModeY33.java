/*
 * Runs a feedback form screen whose 13-row list collects a name, a location picked on a map,
 * vehicle height, width and weight, a truck-restriction toggle, a photo, a link and a free-text
 * description. onInit reads the intent extras and the shared POI spec first, then initControls
 * binds the buttons and installs HMIListAdapter, whose getGroupData fills each row and wires its
 * listeners. Map picks start from the location field or map button through startChoosePoi and come
 * back through OnPoiSelectedListner, which refreshes the list and the submit state. Shared fields
 * such as curName, curAddr, mReturnRPPoint, isShowClickOn and reFlag carry state between these
 * callbacks. The submit click validates the inputs and sends them to one of four CldFeedbackUtils
 * submit methods, chosen by parent type.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CldModeY33 extends CldModeBaseE {

    /**
     * Widget ids matched in HMIOnCtrlClickListener's switch; they only need to differ from each
     * other among the ids passed to bindControl and initLayControl.
     */
    private final int WIDGET_ID_BTN_RETURN = 0x01;
    private final int WIDGET_ID_BTN_SUBMIT = 0x02;
    private final int WIDGET_ID_BTN_CHOOSEPOINTONMAP = 0x03;
    private final int WIDGET_ID_LBL_CHOOSEPOINTONMAP = 0x04;

    /**
     * Message sent to mHandler when a touch on the location field should open map selection with
     * isFirstSelect set to true.
     */
    private final int MSG_ID_CHOOSEPOINTONMAP = 0x01;
    /**
     * The no-argument Handler constructor ties this handler to the Looper of the thread that
     * builds the mode.
     */
    private AddPicHandler mHandler = new AddPicHandler();
    /**
     * The list reports this many group rows; getGroupData sets up rows 0, 1, 3, 5, 6, 7, 8, 10 and
     * 12 and returns rows 2, 4, 9 and 11 unchanged.
     */
    private final int LISTNUM = 13;

    private HFButtonWidget mbtnSubmit = null;
    private EditText mEditName = null;
    private EditText mEditLocation = null;
    private EditText mEditLink = null;
    private EditText mEditError = null;

    /**
     * Limit shown in the description counter label as "length/300".
     */
    private int mCount = 300;
    private HFLabelWidget mLblNum = null;
    protected String mFeedbackKey = null;
    private int mFeedbackType = -1;
    private String mFeedbackId;
    private View mBlankView;

    private HFWidgetBound mapBound;

    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    private HMIListAdapter mAdapter = new HMIListAdapter();

    /**
     * Point chosen on the map; it stays null until a selection arrives. For parent types other
     * than 3 and 10, submit stays disabled while it is null.
     */
    private CldSearchSpec.CldPoiInfo mReturnRPPoint;
    /**
     * POI taken from CldFeedbackMgr; for parent types 3 and 10 it supplies the initial address and
     * the fallback coordinates, name, address and uid at submit time.
     */
    private CldSearchSpec.CldPoiInfo mPoiSpec;
    private String curName;
    private String curAddr;
    /**
     * Set once updateSubmitStatus writes a non-empty curAddr into the location field; from then on
     * getGroupData stops attaching onTouchListener, and that listener no longer starts map
     * selection.
     */
    private boolean reFlag = false;
    private EditText edit1;
    private EditText edtText3;
    private EditText edtText1;
    /**
     * Toggled by the row 8 button; when true, submit puts a restriction marker in front of the
     * description text.
     */
    private boolean isLimitTruck = false;

    private HFImageListWidget hfimgWidget;
    private HFDynamicDrawable noCheckIcon;
    private HFDynamicDrawable checkIcon;
    /**
     * When true, the location field shows the map-pick hint instead of an address and the map
     * button is collapsed to zero width. It starts true for parent types 1 and 2 and is recomputed
     * after each POI result.
     */
    private boolean isShowClickOn;
    /**
     * Set by a row click in clickAndGetFocus so that the next focus gain in MyFocusChangeListener
     * opens the soft keyboard; it is cleared after that one use.
     */
    private boolean getFocusFromOut;
    /**
     * True when the typed address differs from the picked POI's debugInfo; while true, a later POI
     * result leaves curAddr unchanged.
     */
    private boolean isLockAddr;
    private HFLayerWidget mLayerQuestion;
    private HFImageWidget imgLine5;

    /**
     * The numeric field that mLimitWatcher currently edits; MyFocusChangeListener reassigns it on
     * every focus change.
     */
    EditText editText = null;
    /**
     * One watcher is shared by the height, width and weight fields; it is created on first focus
     * and moved to whichever field gains or loses focus.
     */
    private TextWatcher mLimitWatcher = null;

    @Override
    protected boolean onInit() {
        // The order matters here: getIntentData must fill mFeedbackType, curName and curAddr
        // before initControls reads them.
        CldFeedbackUtils.adjustSoftInputMode(getActivity());
        getIntentData();
        initControls();
        return super.onInit();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // With no intent, the key and id stay null and the type stays -1.
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
        }
        // The POI spec is read even when no intent is present.
        mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
        curName = mFeedbackKey;
        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        // For parent types 3 and 10 the address is the POI name followed directly by its address,
        // so name "A" and address "B" give "AB", and a null spec gives "". Other types leave
        // curAddr null until the user picks a point or types.
        if (parent_type == 3 || parent_type == 10) {
            curAddr = mPoiSpec == null?"":mPoiSpec.name + mPoiSpec.address;
        }
        CldLog.p("CldFeedBackParam---curName-" + curName + "-curAddr-" + curAddr);
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, false);
        // The submit button must be looked up before updateSubmitStatus runs below, because that
        // method enables or disables it.
        mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        mList = (HFExpandableListWidget)findWidgetByName("ListRoad");
        if (mList != null) {
            int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
            // Parent types 1 and 2 have no preset location, so the location row starts in map-pick
            // hint mode.
            if (parent_type == 2 || parent_type == 1) {
                isShowClickOn = true;
            }
            mList.setAdapter(mAdapter);
            mList.notifyDataChanged();
            // updateSubmitStatus checks every edit field for null before using it, so calling it
            // before the rows have been filled does nothing harmful.
            updateSubmitStatus(true);
            ((ExpandableListView)mList.getObject()).setPadding(0, 0, 0,
                    CldModeUtils.getScaleY(30));
            ((ExpandableListView)mList.getObject()).setClipToPadding(false);

        }
        return true;
    }

    /**
     * Copies curAddr into the location field when that field already exists.
     */
    private void updateDataStatus() {
        CldLog.p("updateDataStatus-----curName--" + curName + "curAddr" + curAddr);
        if(this.mEditLocation != null){
            mEditLocation.setText(curAddr);
        }
    }
    
    /**
     * Submit is enabled only when the name is non-empty and the location counts as valid. For
     * parent types 3 and 10 the location is always valid; for other types it needs both a map pick
     * and non-empty location text. For example, type 1 with the name "X" and no pick stays
     * disabled. Hints are set only on empty fields.
     */
    private void updateSubmitStatus(boolean isUpdateName) {
        // 是否必须填写地址（决定地址输入框的提示语）
        boolean isAddrRequired = false;
        boolean isLocationValid = false;
        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        if (parent_type == 3 || parent_type == 10) {
            isAddrRequired = false;
            isLocationValid = true;
        } else {
            isAddrRequired = true;
            isLocationValid = false;
            // Typed text alone is not enough for these types; mReturnRPPoint must also be set by a
            // map pick.
            if (mReturnRPPoint != null && mEditLocation != null && mEditLocation.length() > 0) {
                isLocationValid = true;
            }
        }
        String name = null;
        if (mEditName != null) {
            if (mEditName.length() > 0 && isLocationValid) {
                mbtnSubmit.setEnabled(true);
            } else {
                mbtnSubmit.setEnabled(false);
            }
            
            if (mEditName.length() == 0) {
                name = CldNaviUtil.getString(R.string.feedback_input_need_name);
                String hint = name;
                mEditName.setHint(hint);
            }
            
        }
        
        if (mEditLocation != null) {
            if (mEditLocation.length() == 0) {
                
                String hint = isAddrRequired ? CldNaviUtil
                        .getString(R.string.feedback_input_need_addr) : CldNaviUtil
                        .getString(R.string.feedback_input_addr);
                mEditLocation.setHint(hint);
            }
        }
        
        // Callers pass true after list setup and after a POI result, and false from the
        // text-change callback, so the field is not rewritten while its own text change is being
        // handled.
        if (isUpdateName) {
            CldLog.p("updateDataStatus-----curName--" + curName + "curAddr" + curAddr);
            if (mEditLocation != null && !TextUtils.isEmpty(curAddr)) {
                // Recording that curAddr has been written here switches the location field from
                // opening the map on touch to the setEditClickListener behaviour.
                reFlag = true;
                mEditLocation.setText(curAddr);
            }
        }
    }

    private void startChoosePoi(boolean isFirstSelect) {
        // The keyboard is hidden before leaving for the map. The result comes back to
        // OnPoiSelectedListner, which keeps isFirstSelect and uses it to set isShowClickOn.
        CldInputMethodHelper.hideSoftInput(getActivity());
        CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec,
                new OnPoiSelectedListner(isFirstSelect));
    }

    /**
     * Handles focus for the height, width and weight fields. It picks the target field and its
     * integer-digit limit by tag: height and width allow 1 digit, weight allows 2. It attaches the
     * shared length watcher and, when focus is lost, rewrites the value in two-decimal form.
     */
    private class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View arg0, boolean arg1) {
            CldLog.v("==MyFocusChangeListener==" + arg0.getTag());
            // Only focus that comes from a row click opens the keyboard here; focus gained in
            // other ways leaves the keyboard as it is.
            if (arg1 && getFocusFromOut) {
                CldFeedbackUtils.adjustSoftInputMode(getActivity());
                InputMethodManager inputManager = (InputMethodManager)getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(arg0, 0);
                getFocusFromOut = false;
            }
            // The tags compared here are set in getGroupData, which is the only place this
            // listener is installed.
            if (arg0.getTag().equals("height")) {
                editText = edtText1;
                MAX_Cont = 1;
            } else if (arg0.getTag().equals("width")) {
                editText = edit1;
                MAX_Cont = 1;
            } else if (arg0.getTag().equals("weight")) {
                editText = edtText3;
                MAX_Cont = 2;
            }
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                    // IME_NULL is the action id reported for a plain Enter key, so Enter closes
                    // the keyboard and the event is consumed.
                    if (arg1 == EditorInfo.IME_NULL) {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        return true;
                    }
                    return false;
                }
            });
            // The watcher is built only once; the editText and MAX_Cont fields it reads are
            // updated on each focus change instead.
            if (mLimitWatcher == null) {
            mLimitWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    CldLog.v("==onTextChanged:" + arg0.toString() + "start="
                            + arg1 + "----before=" + arg2 + "*****count=" + arg3);
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                        int arg3) {
                    CldLog.v("==beforeTextChanged:" + arg0.toString() + "start="
                            + arg1 + "----count=" + arg2);
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    CldLog.v("==onTextChanged:arg0=" + arg0.toString());
                    editText.setTextColor(Color.BLACK);
                    // MAX_Cont is static and shared by all three fields, so the weight field sets
                    // its own limit again on every edit.
                    if (editText.getTag().equals("weight")) {
                        MAX_Cont = 2;
                    }
                    // The text is kept in the static textInput; the focus-loss branch below works
                    // on this stored value.
                    textInput = arg0.toString();
                    int index = textInput.indexOf(".");
                    if (textInput.contains(".")) {
                        // The decimals are cut to two: "1.234" has its point at index 1 and 3
                        // digits after it, which is more than 2, so it becomes subSequence(0, 4),
                        // "1.23".
                        if ((textInput.length() - 1 - index) > PONTINT_LENGTH) {
                            textInput = (String)textInput.subSequence(0, index + 3);
                            editText.setText(textInput);
                        }
                        // A long integer part is cut back: with MAX_Cont 1, "12.5" has its point
                        // at index 2, so it keeps the text from index 0 and then drops the first
                        // character, giving "2.5".
                        if (index > MAX_Cont) {
                            textInput = (String)textInput.subSequence(index - 2,
                                    textInput.length());
                            textInput = (String)textInput.subSequence(1,
                                    textInput.length());
                            editText.setText(textInput);
                        }
                    } else {
                        // Without a point the text is cut to MAX_Cont characters, so weight "123"
                        // becomes "12".
                        if (textInput.length() > MAX_Cont) {
                            textInput = (String)textInput.subSequence(0, MAX_Cont);
                            // setText runs this watcher again, but the shortened text is already
                            // within the limits, so the second pass changes nothing.
                            editText.setText(textInput);
                        }
                    }
                    // After setText the cursor would go to the start, so it is moved back to the
                    // end of the text.
                    editText.setSelection(textInput.length());
                }
            };
            }
            // Removing the watcher before adding it keeps it from being attached twice to a field
            // that gains focus more than once.
            editText.removeTextChangedListener(mLimitWatcher);
            editText.addTextChangedListener(mLimitWatcher);
            // On focus loss a leading zero is dropped and the value is padded to two decimals.
            if (!arg1) {
                CldInputMethodHelper.hideSoftInput(getActivity());
                String firstWord = "";
                if (textInput.length() > 0) {
                    firstWord = textInput.substring(0, 1);
                }
                if (textInput.contains(".")) {// 有小数点的情况
                    if (textInput.indexOf(".") > 1) {// 小数点前面不止一位了
                        if (firstWord.equals("0")) {
                            textInput = textInput.substring(1);
                            editText.setText(textInput);
                        }
                    }

                } else {
                    // A lone "0" is kept, while "05" becomes "5".
                    if (firstWord.equals("0")) {
                        if (textInput.equals("0")) {
                            editText.setText(textInput);
                        } else {
                            textInput = textInput.substring(1);
                            editText.setText(textInput);
                        }
                    }

                }
                // The length and index are taken before the "0" prefix is added, so ".5" gives
                // length 2 and index 0, a difference of 2, and the field is set to "0.5" plus "0",
                // which is "0.50".
                if (textInput.contains(".")) {// 有小数点的情况
                    int length = textInput.length();
                    int index = textInput.indexOf(".");
                    if (textInput.startsWith(".")) {
                        textInput = "0" + textInput;
                    }
                    // "3." has its point at index 1 and length 2, so the field becomes "3.00".
                    if (length - index == 1) {// 小数点后面没有数字
                        editText.setText(textInput + "00");
                    } else if (length - index == 2) {// 小数点后面只有一位
                        editText.setText(textInput + "0");
                    }
                } else {// 无小数点的情况
                    // A whole number such as "5" becomes "5.00"; an empty field stays empty.
                    if (!textInput.equals("")) {// 输入框不是空的
                        editText.setText(textInput + ".00");
                    }
                }
            }
        }

    }

    /**
     * These fields are static, so all instances of the mode and all three numeric fields share
     * them.
     */
    public static String textInput = "";
    public static int PONTINT_LENGTH = 2;
    public static int MAX_Cont = 2;

    /**
     * Makes a whole row clickable so that a click focuses its field. Setting getFocusFromOut first
     * means MyFocusChangeListener opens the keyboard for that focus.
     */
    public void clickAndGetFocus(HFLayerWidget widget, final EditText et) {
        widget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFocusFromOut = true;
                et.requestFocus();
                et.setFocusable(true);
                et.requestFocusFromTouch();
            }
        });
    }

    /**
     * Builds the path <app param path>/cache/camera/IMG_<yyyyMMdd_HHmmss>.jpg and creates the
     * directory if it is missing. Two calls within the same second give the same name.
     */
    protected String getPhotoFileName() {
        String szPath = CldNaviCtx.getAppParamFilePath();
        // A trailing slash is added so the cache subpath joins the base path correctly.
        if (!szPath.endsWith("/"))
            szPath += "/";

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String szFileName = dateFormat.format(date) + ".jpg";

        String temp = szPath + "cache/camera/";

        File f = new File(temp);
        if (!f.exists())
            f.mkdirs();

        temp += szFileName;
        return temp;
    }

    /**
     * 设置地址输入框的内容及点击地图选点事件
     * 
     * @param mText
     */
    private void setEditClickListener(EditText mText) {
        if (mText == null) {
            return;
        }

        // In hint mode any text is cleared so the green map-pick hint shows; otherwise curAddr is
        // shown in gray.
        if (isShowClickOn) {
            mText.setText("");
            mText.setHint("地图选点");
            mText.setHintTextColor(Color.parseColor("#00c670"));
        } else {
            mText.setText(curAddr);
            mText.setTextColor(Color.parseColor("#777777"));
        }
        // Resetting isLock allows one map-selection message per setup; later touches are passed on
        // until the row is rebuilt and this method runs again.
        isLock = false;
        mText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowClickOn && !isLock) {
                    isLock = true;
                    mHandler.sendEmptyMessage(MSG_ID_CHOOSEPOINTONMAP);
                    // The touch is consumed, so the field does not handle it itself.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected boolean refreshList() {
        if (layerImgs != null) {
            String tipsStr = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener, tipsStr);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Flat adapter: 13 groups with no children. Rows are populated by position inside
     * getGroupData.
     */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupPos) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPos, View groupView) {
            HFLayerWidget layout = (HFLayerWidget)groupView;
            // FOCUS_AFTER_DESCENDANTS lets an edit field inside the row take focus before the row
            // does.
            layout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupPos) {
                case 0:
                    CldFeedbackUtils.addEmptyView(layout, getContext());
                    HFEditWidget edtText = (HFEditWidget)CldModeUtils.findWidgetByName(
                            layout, "edtText");
                    if (edtText != null) {
                        // curName starts from the intent key and follows the user's typing, so a
                        // rebuilt row keeps what was typed.
                        String name = TextUtils.isEmpty(curName) ? "" : curName;
                        edtText.setText(name);
                        mEditName = (EditText)edtText.getObject();
                        mEditName.setTag("name");
                        mEditName.setOnFocusChangeListener(focusChangeLis);
                        // Hooks MyOnTextChangeListener to the field, so typing updates curName and
                        // the submit state.
                        CldFeedbackUtils.checkValid_RealTime(
                                0, mEditName,
                                new MyOnTextChangeListener());
                    }

                    break;
                case 1:
                    CldFeedbackUtils.addEmptyView(layout, getContext());
                    HFEditWidget edtText2 = (HFEditWidget)CldModeUtils.findWidgetByName(
                            layout, "edtText2");
                    if (edtText2 != null) {
                        mEditLocation = (EditText)edtText2.getObject();
                        mEditLocation.setTag("location");
                        mEditLocation.setOnFocusChangeListener(focusChangeLis);
                        CldFeedbackUtils.checkValid_RealTime(
                                1, mEditLocation,
                                new MyOnTextChangeListener());
                    }
                    HFLabelWidget lblClickOn = (HFLabelWidget)CldModeUtils
                            .findWidgetByName(layout, "lblClickOn");
                    HFButtonWidget btnMap = (HFButtonWidget)CldModeUtils
                            .findWidgetByName(layout, "btnMap");
                    HFLabelWidget lblRed = (HFLabelWidget)CldModeUtils.findWidgetByName(
                            layout, "lblRed1");

                    // Both the map button and the hint label send clicks to mListener under their
                    // own ids; the button passes isFirstSelect false and the label passes true.
                    CldModeUtils.initLayControl(WIDGET_ID_BTN_CHOOSEPOINTONMAP, layout,
                            "btnMap", mListener);
                    CldModeUtils.initLayControl(WIDGET_ID_LBL_CHOOSEPOINTONMAP, layout,
                            "lblClickOn", mListener);
                    CldFeedbackUtils.resetBtnMapBg(layout);

                    CldModeUtils.setWidgetVisible(false, lblClickOn);
                    CldModeUtils.setWidgetVisible(true, edtText2);

                    HFWidgetBound bound = btnMap.getBound();
                    // The button's first bound is cached once, so its full width can be restored
                    // after hint mode has collapsed it to zero.
                    if (mapBound == null && bound != null) {
                        mapBound = new HFWidgetBound(bound.getLeft(), bound.getTop(),
                                bound.getWidth(), bound.getHeight());
                    }
                    if (mapBound != null) {
                        if (!isShowClickOn) {
                            btnMap.setBound(new HFWidgetBound(mapBound.getLeft(),
                                    mapBound.getTop(), mapBound.getWidth(), mapBound
                                            .getHeight()));
                        } else {
                            btnMap.setBound(new HFWidgetBound(mapBound.getLeft(),
                                    mapBound.getTop(), 0, mapBound.getHeight()));
                        }
                    }
                    int parent_type = CldFeedbackUtils
                            .checkParentType_FeedBack(mFeedbackType);
                    if (mEditLocation != null) {
                        // setEditClickListener sets the field's text and hint according to
                        // isShowClickOn and installs its own touch listener.
                        setEditClickListener(mEditLocation);
                        if (parent_type == 3 || parent_type == 10) {// 周边加点 、我的位置
                            String hint = CldNaviUtil
                                    .getString(R.string.feedback_input_addr);
                            mEditLocation.setHint(hint);
                        }
                    }
                    
                    // Until reFlag is set, onTouchListener replaces the touch listener just
                    // installed, and touching the field or its row opens the map. Once reFlag is
                    // set, the setEditClickListener listener stays.
                    if(!reFlag){
                        mEditLocation.setOnTouchListener(onTouchListener);
                        groupView.setOnTouchListener(onTouchListener);
                    }

                    break;

                case 3:
                    String tipsStr = getString(R.string.feedback_image_tips_road);
                    // Photo row with the road-specific tips text.
                    setupImageItem(layout, mListener, tipsStr);
                    break;
                case 12:
                    CldFeedbackUtils.addEmptyView(layout, getContext());
                    HFEditWidget edtNumber = (HFEditWidget)CldModeUtils.findWidgetByName(
                            layout, "edtNumber");
                    if (edtNumber != null) {
                        mEditLink = (EditText)edtNumber.getObject();
                        mEditLink.setTag("link");
                        mEditLink.setOnFocusChangeListener(focusChangeLis);
                        CldFeedbackUtils.checkValid_RealTime(
                                3, mEditLink,
                                new MyOnTextChangeListener());
                    }

                    break;
                case 5:
                    CldFeedbackUtils.addEmptyView(layout, getContext());
                    HFEditWidget etText1 = (HFEditWidget)CldModeUtils.findWidgetByName(
                            layout, "edtText1");
                    if (etText1 != null) {
                        edtText1 = (EditText)etText1.getObject();
                        edtText1.setTag("height");
                        // Numeric keyboard with a decimal point; the length and decimal limits
                        // come from MyFocusChangeListener.
                        edtText1.setInputType(InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        edtText1.setOnFocusChangeListener(new MyFocusChangeListener());
                    }
                    
                    // A click on the row focuses the height field and opens the keyboard.
                    clickAndGetFocus(layout,edtText1);

                    break;
                case 6:
                    HFEditWidget etEdit1 = (HFEditWidget)CldModeUtils.findWidgetByName(
                            layout, "Edit1");
                    if (etEdit1 != null) {
                        edit1 = (EditText)etEdit1.getObject();
                        edit1.setTag("width");
                        edit1.setInputType(InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        edit1.setOnFocusChangeListener(new MyFocusChangeListener());
                    }
                    clickAndGetFocus(layout,edit1);
                    break;
                case 10:
                    mLayerQuestion = layout;
                    imgLine5 = (HFImageWidget)layout.findWidgetByName("imgLine5");
                    // The empty view added to the description row is kept, so onTextChange can
                    // resize it to the row's measured height.
                    mBlankView = CldFeedbackUtils.addEmptyView(layout, getContext());
                    HFEditWidget editorML = (HFEditWidget)CldModeUtils.findWidgetByName(
                            layout, "edtEditor_ML");
                    String strHint = "请描述其他详细信息，如限行对象、时段、车牌号等";
                    ((EditText)editorML.getObject()).setHint(strHint);
                    if (editorML != null) {
                        mEditError = (EditText)editorML.getObject();
                        mEditError.setTag("issue");
                        mEditError.setOnFocusChangeListener(focusChangeLis);
                        if (mEditError != null) {
                            mEditError.setSingleLine(false);
                            CldFeedbackUtils.checkValid_RealTime(
                                    5, mEditError,
                                    new MyOnTextChangeListener());
                        }
                    }
                    // The counter label is looked up only once and starts at "0/300".
                    if (mLblNum == null) {
                        mLblNum = (HFLabelWidget)CldModeUtils.findWidgetByName(layout,
                                "lblPages");
                        if (mLblNum != null) {
                            String num = "0" + "/" + mCount;
                            mLblNum.setText(num);
                        }
                    }
                    
                    // The divider under the description starts at zero height; onTextChange later
                    // moves it to the bottom of the measured row.
                    if (imgLine5 != null) {
                        HFWidgetBound imgBound = imgLine5.getBound();
                        if (imgBound != null) {
                            imgBound.setHeight(0);
                            imgLine5.setBound(imgBound);
                        }
                    }
                    break;
                case 7:
                    HFEditWidget etText3 = (HFEditWidget)CldModeUtils.findWidgetByName(
                            layout, "edtText3");
                    if (etText3 != null) {
                        edtText3 = (EditText)etText3.getObject();
                        edtText3.setTag("weight");
                        edtText3.setInputType(InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        edtText3.setOnFocusChangeListener(new MyFocusChangeListener());
                    }
                    clickAndGetFocus(layout,edtText3);
                    break;
                case 8:
                    HFButtonWidget chooseBtn = (HFButtonWidget)CldModeUtils
                            .findWidgetByName(layout, "btnChoose1");
                    hfimgWidget = (HFImageListWidget)CldModeUtils.findWidgetByName(layout,
                            "imgChoose1");
                    // Two drawables for the unchecked and checked states, built from the image
                    // list's resource ids.
                    noCheckIcon = new HFDynamicDrawable(hfimgWidget,
                            42820, false, null);
                    checkIcon = new HFDynamicDrawable(hfimgWidget,
                            42821, false, null);
                    chooseBtn.setOnClickListener(new HFImageOnWidgetClickInterface());
                // Case 8 falls through into default, which only breaks.
                default:
                    break;
            }
            return groupView;
        }

        @Override
        public View getChildData(int groupPos, int childPos, View childView) {
            return null;
        }
    }

    /**
     * Flips isLimitTruck and sets all four state drawables to the same icon, so the image looks
     * the same in every widget state.
     */
    private class HFImageOnWidgetClickInterface implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            if (isLimitTruck) {
                isLimitTruck = false;
                hfimgWidget.resetStateListDrawable(noCheckIcon, noCheckIcon, noCheckIcon,
                        noCheckIcon);
            } else {
                isLimitTruck = true;
                hfimgWidget.resetStateListDrawable(checkIcon, checkIcon, checkIcon,
                        checkIcon);
            }

        }
    }

    // 地图选点消息处理
    class AddPicHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Starting map selection through the handler runs it outside the touch callback that
            // sent the message.
            if (msg.what == MSG_ID_CHOOSEPOINTONMAP) {
                startChoosePoi(true);
            }

            super.handleMessage(msg);
        }

    };

    protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {
        public OnPoiSelectedListner(boolean isFirstSelect) {
            super(isFirstSelect);
        }

        /**
         * A null result is ignored, so the earlier pick and address stay as they were.
         */
        @Override
        public void onPoiselectedResult(CldSearchSpec.CldPoiInfo selectPoi) {
            if (selectPoi == null) {
                return;
            }
            mReturnRPPoint = selectPoi;
            // A POI with a non-empty debugInfo replaces curAddr unless the user has edited the
            // address into something else (isLockAddr).
            if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo) && !isLockAddr) {
                curAddr = mReturnRPPoint.debugInfo;
            }
            // Posting to the main Looper makes the list and field updates run on the main thread,
            // whichever thread delivers the result.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mList == null)
                        return;

                    boolean isaddr = !TextUtils.isEmpty(mReturnRPPoint.debugInfo);
                    // Hint mode stays on only when the pick started from the hint (first select)
                    // and returned no address text; any pick that started from the map button
                    // turns it off.
                    isShowClickOn = isFirstSelect() && !isaddr;
                    mList.notifyDataChanged();
                    updateSubmitStatus(true);
                }
            });
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
                case WIDGET_ID_BTN_RETURN:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SUBMIT:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    // Every field is read with a null check, so a row that was never built sends
                    // "" instead.
                    String strLink = mEditLink == null ? "" : mEditLink.getText()
                            .toString();
                    String strIssue = mEditError == null ? "" : mEditError.getText()
                            .toString();
                    if(isLimitTruck){
                        strIssue = "有货车限行|"+strIssue;
                    }
                    String name = mEditName == null ? "" : mEditName.getText().toString();
                    String addr = mEditLocation == null ? "" : mEditLocation.getText()
                            .toString();
                    float height = CldNumber.parseFloat(edtText1 == null ? "" : edtText1
                            .getText().toString());
                    float width = CldNumber.parseFloat(edit1 == null ? "" : edit1
                            .getText().toString());
                    float weight = CldNumber.parseFloat(edtText3 == null ? "" : edtText3
                            .getText().toString());
                    // The map pick gives the coordinates; for parent types 3 and 10 without a
                    // pick, the POI spec's x and y are used instead.
                    HPDefine.HPWPoint point = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(
                            mReturnRPPoint);
                    int parent_type = CldFeedbackUtils
                            .checkParentType_FeedBack(mFeedbackType);
                    if ((parent_type == 3 || parent_type == 10) && point == null && mPoiSpec != null) {
                        point = new HPDefine.HPWPoint();
                        point.x = mPoiSpec.getX();
                        point.y = mPoiSpec.getY();
                    }
                    List<String> imglist = new ArrayList<String>();
                    // The image list holds one empty string; the photo itself is passed separately
                    // through imgPath.
                    imglist.add("");
                    boolean check_name = CldFeedbackUtils.checkValid_Feedback_Name(
                            mEditName, true);
                    boolean check_addr = true;
                    // Parent types 3 and 10 skip address validation, matching updateSubmitStatus,
                    // where their location always counts as valid.
                    check_addr = (parent_type == 3 || parent_type == 10) ? true
                            : CldFeedbackUtils.checkValid_Feedback_Addr(mEditLocation,
                                    true);
                    boolean check_link = CldFeedbackUtils.checkValid_Feedback_LinkInfo(
                            mEditLink, true);
                    // Only when all three checks pass is a submit method called; parent types
                    // other than 1, 2, 3 and 10 send nothing.
                    if (check_addr && check_name && check_link) {
                        int parent_type2 = CldFeedbackUtils
                                .checkParentType_FeedBack(mFeedbackType);

                        CldLog.p("parent_type---" + parent_type2);
                        if (parent_type2 == 1) {
                            CldFeedbackUtils.submitFeedback_AppFeedback(mFeedbackType,
                                    strIssue, strLink, imglist, name, addr, "", "",
                                    point, imgPath, height, width, weight);
                        } else if (parent_type2 == 2) {// 搜索反馈
                            CldFeedbackUtils.submitFeedback_Searchpage(mFeedbackType,
                                    strIssue, strLink, imglist, name, addr, "", "",
                                    point, imgPath, height, width, weight);
                        } else if (parent_type2 == 3) {// 周边加点
                            // An empty typed address or name is replaced by the POI spec's value,
                            // and the POI uid is sent with it.
                            String newAddr = TextUtils.isEmpty(addr) ? (mPoiSpec == null? "":mPoiSpec.address) : addr;
                            String newName = TextUtils.isEmpty(name) ? (mPoiSpec == null? "":mPoiSpec.name) : name;
                            String uid = mPoiSpec == null?"":mPoiSpec.uid;
                            CldFeedbackUtils.submitFeedback_AddNew(mFeedbackType,
                                    strIssue, strLink, imglist, newName, uid,
                                    newAddr, "", point, imgPath, height, width, weight);
                        } else if (parent_type2 == 10) {
                            String newAddr = TextUtils.isEmpty(addr) ? (mPoiSpec == null? "":mPoiSpec.address) : addr;
                            String newName = TextUtils.isEmpty(name) ? (mPoiSpec == null? "":mPoiSpec.name) : name;
                            String uid = mPoiSpec == null?"":mPoiSpec.uid;
                            CldFeedbackUtils.submitFeedback_MyLoc(mFeedbackType,
                                    strIssue, strLink, imglist, newName, uid,
                                    newAddr, "", point, imgPath, height, width, weight);
                        }
                    }
                    break;
                case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
                    // The map button passes isFirstSelect false, so any pick it returns ends hint
                    // mode.
                    startChoosePoi(false);
                    break;
                case WIDGET_ID_LBL_CHOOSEPOINTONMAP:
                    startChoosePoi(true);
                    break;
            }
            // The base class's click handling runs after every click, whichever id matched.
            onCtrlClick(widget);

        }
    }

    /**
     * Shows the cursor only while one of the name, description, location or link fields has focus.
     */
    View.OnFocusChangeListener focusChangeLis = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View arg0, boolean arg1) {
            EditText mCurrent = null;
            CldLog.i("==eddonFocusChange==" + arg0.getTag());
            if (arg0.getTag().equals("name")) {
                mCurrent = mEditName;
            } else if (arg0.getTag().equals("issue")) {
                mCurrent = mEditError;
            } else if (arg0.getTag().equals("location")) {
                mCurrent = mEditLocation;
            } else if (arg0.getTag().equals("link")) {
                mCurrent = mEditLink;
            }
            if (arg1) {
                mCurrent.setCursorVisible(true);
            } else {
                mCurrent.setCursorVisible(false);
            }
        }
    };

    /**
     * Consumes every touch event, so the field does not handle the touch itself. ACTION_DOWN opens
     * map selection while reFlag is still false.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                CldLog.i("czy","==MotionEvent.ACTION_UP==");
            }else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if(reFlag == false){
                    startChoosePoi(false);
                }
            }
            return true;
        }
    };

    private boolean isLock = false;

    @Override
    protected String getModeName() {
        // Name of the layout file loaded for this mode.
        return "Y33.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    // 输入框文字变化监听
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {
        @Override
        public void onTextChange(EditText edtText) {
            // Text changes that arrive when isAdded() is false are ignored.
            if (!isAdded()) {
                return;
            }

            if (edtText == mEditError) {
                // Up to the limit the counter shows the description length, for example "12/300".
                if (mEditError.length() <= mCount) {
                    String num = "";
                    if (mEditError.length() == 0) {
                        num = "0" + "/" + mCount;
                        mLblNum.setText(num);
                    } else {
                        num = mEditError.length() + "/" + mCount;
                        mLblNum.setText(num);
                    }
                }
                if (mEditError.length() > mCount && mLblNum != null) {
                    String num = null;
                    if (mLblNum != null) {
                        num = mLblNum.getText().toString().length() + "/" + mCount;
                        mLblNum.setText(num);
                    }
                }

                // After the description row is measured, the divider is placed at its bottom; a
                // row 200 high with a 2-high line puts the line's top at 198.
                HFModesManager.measureView(mEditError);
                if (mLayerQuestion != null) {
                    HFModesManager.measureView(mLayerQuestion);
                    if (imgLine5 != null) {
                        HFWidgetBound boundline = imgLine5.getBound();
                        if (boundline != null) {
                            boundline.setTop(mLayerQuestion.getMeasuredHeight()
                                    - boundline.getHeight());
                            imgLine5.setBound(boundline);
                        }
                    }
                    if (mBlankView == null) {
                        View txt = mLayerQuestion.findViewWithTag("text");
                        if (txt != null && (txt instanceof TextView)) {
                            mBlankView = (TextView)txt;
                        }
                    }
                    // The empty view is stretched to the row's measured height; if it has no
                    // layout params yet, new ones are made at the row's current size.
                    if (mBlankView != null) {
                        AbsoluteLayout.LayoutParams layPar = (AbsoluteLayout.LayoutParams)mBlankView
                                .getLayoutParams();
                        if (layPar == null) {
                            layPar = new AbsoluteLayout.LayoutParams(mLayerQuestion
                                    .getWidth(), mLayerQuestion.getHeight(), 0, 0);
                        }
                        layPar.height = mLayerQuestion.getMeasuredHeight();
                        mBlankView.setLayoutParams(layPar);
                    }
                }
            } else if (edtText == mEditName) {
                curName = mEditName.getText().toString();
            } else if (edtText == mEditLocation) {
                curAddr = mEditLocation.getText().toString();
                // Locked only when a POI is picked, the address is non-empty and differs from that
                // POI's debugInfo. For example, with debugInfo "X", typing "XY" locks the address
                // and clearing the field unlocks it.
                isLockAddr = mReturnRPPoint == null|| TextUtils.isEmpty(curAddr) ?false:(curAddr.equals(mReturnRPPoint.debugInfo)?false:true);
            }
            // Passing false updates only the enabled state and hints, without rewriting the
            // location text.
            updateSubmitStatus(false);
        }

        @Override
        public boolean isInputValid(EditText edtText, String source) {
            boolean isEmoji = CldFeedbackUtils.hasEmojiCharacter(source);
            if (edtText == mEditError) {
                return true;
            } else {
                if (isEmoji) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }
}
