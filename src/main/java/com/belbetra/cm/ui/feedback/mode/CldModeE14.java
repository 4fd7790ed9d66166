/*
 * Builds a feedback form as an eight-row expandable list with name, address, photo, remark and
 * contact rows, then submits it through one of four CldFeedbackUtils submit calls chosen by the
 * parent type of mFeedbackType. onInit reads the intent extras first, because initControls and
 * every row binding branch on that type. Typing updates curName, curAddr and mStrError through
 * MyOnTextChangeListener, and each change re-runs updateSubmitStatus to enable or disable the
 * submit button. Touching or clicking the address row opens map point selection. The chosen POI
 * lands in mReturnRPPoint and curAddr, and the list is re-bound on the main looper so the rows
 * show it.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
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

import hmi.packages.HPDefine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CldModeE14 extends CldModeBaseE {
    /**
     * Set to true once updateSubmitStatus has written curAddr into the address field. While it is
     * true, the address row no longer installs onTouchListener, and an ACTION_DOWN in that
     * listener no longer opens the map picker.
     */
    private boolean reFlag;

    private String curName;
    private String curAddr;
    private HFLayerWidget mLayerQuestion; //备注问题布局项
    /**
     * Set at init for parent types 1 and 2. While true, the address row shrinks btnMap to zero
     * width and lets a tap on the address field start map selection.
     */
    private boolean isShowClickOn; // 是否显示点击在地图上选点
    private boolean isLockAddr; // 已选点且地址与选点名称不同

    private HFImageWidget imgLine5; // 备注问题底部应的分隔线
    private View mBlankView; // 备注问题布局底部应位置占位
    /**
     * Copy of btnMap's bound taken the first time the address row is bound. Later bindings rebuild
     * the button's bound from this copy, so a width once set to 0 can be restored to the original
     * width.
     */
    private HFWidgetBound mapBound; // 点击地图按钮边界
    private String mFeedbackId; // 反馈内容id
    private CldSearchSpec.CldPoiInfo mPoiSpec;

    /**
     * POI returned by the map picker. Outside parent types 3 and 10, submit stays disabled until
     * this is set and the address field holds text.
     */
    private CldSearchSpec.CldPoiInfo mReturnRPPoint; // 选中的点
    private final int WIDGET_ID_BTN_RETURN = 1; // 返回
    private final int WIDGET_ID_BTN_SUBMIT = 2; // 提交
    private final int WIDGET_ID_BTN_CHOOSEPOINTONMAP = 3;
    private final int WIDGET_ID_LBL_CHOOSEPOINTONMAP = 4;
    private final int MSG_ID_CHOOSEPOINTONMAP = 1; // 打开地图选点
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * mode.
     */
    private AddPicHandler mHandler = new AddPicHandler(); // 地图选点消息

    private String mStrError; // 备注问题
    /**
     * Number of group rows. Only positions 0, 1, 3, 5 and 7 get content in getGroupData; the other
     * rows are returned unchanged.
     */
    private final int LISTNUM = 8;

    private HFButtonWidget mbtnSubmit = null; // 提交按钮

    private HFEditWidget mEditWidgetName = null; // 名称
    private HFEditWidget mEditWidgetLocation = null; // 地址
    private HFEditWidget mEditWidgetLink = null; // 联系方式
    private HFEditWidget mEditWidgetError = null; // 备注问题

    private EditText mEditName = null;
    private EditText mEditLocation = null;
    private EditText mEditLink = null;
    private EditText mEditError = null;

    /**
     * Character limit shown as the denominator of the remark counter, e.g. "12/300".
     */
    private int mCount = 300; // 最大字数
    private HFLabelWidget mLblNum = null; // 数字显示

    protected String mFeedbackKey;
    /**
     * Stays -1 when there is no intent or the extra is absent.
     */
    private int mFeedbackType = -1;
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    private HMIListAdapter mAdapter = new HMIListAdapter();

    /**
     * One-shot guard for the address field's tap-to-pick listener. It is reset to false each time
     * setEditClickListener runs, so at most one map selection starts per row binding.
     */
    private boolean isLock;

    private int edtErrorBaseHeight = 0;
    private int lblBaseTop = 0;

    @Override
    protected boolean onInit() {
        // Soft input mode is set before any controls are built.
        CldFeedbackUtils.adjustSoftInputMode(getActivity());
        // The intent must be read before initControls, because initControls uses mFeedbackType to
        // decide isShowClickOn.
        getIntentData();
        initControls();
        return super.onInit();
    }

    private void getIntentData() {
        Intent i = getIntent();
        if (i != null) {
            mFeedbackKey = i.getStringExtra("tag_feedback_key");
            mFeedbackId = i.getStringExtra("tag_feedback_id");
            mFeedbackType = i.getIntExtra("tag_feedback_type", -1);
        }
        // POI taken from the shared feedback manager. It prefills the address and supplies the
        // coordinates, name and uid fallbacks used at submit.
        mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
        curName = mFeedbackKey;

        // Only parent types 3 and 10 prefill the address. It is name and address joined with no
        // separator: name "A" and address "B" give "AB". For other types curAddr stays null until
        // the user picks or types one.
        int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        if (parentType == 3//
                || parentType == 10) {
            curAddr = (mPoiSpec == null) ? "" : (mPoiSpec.name + mPoiSpec.address);
        }

        CldLog.p("CldFeedBackParam---curName-" + curName + "-curAddr-" + curAddr);
    }

    @Override
    protected boolean initControls() {
        this.bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        this.bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, false);
        mbtnSubmit = this.getButton(WIDGET_ID_BTN_SUBMIT);

        // isShowClickOn is decided only when the layout actually contains the "ListRoad" list.
        mList = (HFExpandableListWidget) this.findWidgetByName("ListRoad");
        if (mList != null) {
            int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
            if (parentType == 2//
                    || parentType == 1) {
                isShowClickOn = true;
            }
        }
        if (mList != null) {
            mList.setEnableLayoutChildFocus(false);

            mList.setAdapter(mAdapter);
            mList.notifyDataChanged();
            // Rows may not be bound yet, so mEditName and mEditLocation can still be null here.
            // updateSubmitStatus checks each of them before use.
            updateSubmitStatus(true);
        }

        return true;
    }

    /**
     * Enables submit only when the name is non-empty and the address requirement holds. Types 3
     * and 10 always meet the address requirement; other types need mReturnRPPoint set and
     * non-empty address text. Example: type 1 with name "x" and no picked point leaves submit
     * disabled.
     */
    private void updateSubmitStatus(boolean isReloadText) {
        boolean isLandmark = false, isNeedAddr = false;
        int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        if (parentType == 3//
                || parentType == 10) {
            isLandmark = true;
            isNeedAddr = true;
        }
        if (!isLandmark) {
            if (mReturnRPPoint != null && mEditLocation != null && mEditLocation.length() > 0) {
                isNeedAddr = true;
            } else {
                isNeedAddr = false;
            }
        }
        boolean isNeedEnable = false;
        if (mEditName != null) {
            if (mEditName.length() > 0 && isNeedAddr) {
                isNeedEnable = true;
            }
            if (isNeedEnable)
                mbtnSubmit.setEnabled(true);
            else
                mbtnSubmit.setEnabled(false);

            // An empty name field shows the "required" hint; a filled one keeps its current hint.
            if (mEditName.length() == 0) {
                String value = CldNaviUtil.getString(R.string.feedback_input_need_name);// 必填写
                mEditName.setHint(value);
            }
        }

        // The address hint reads "required" for non-landmark types and "optional" for types 3 and
        // 10.
        if (mEditLocation != null && mEditLocation.length() == 0) {
            String hint = !isLandmark ? CldNaviUtil.getString(R.string.feedback_input_need_addr)// 必填写
                    : CldNaviUtil.getString(R.string.feedback_input_addr);

            mEditLocation.setHint(hint);
        }
        // Only init and the POI-selection callback pass true. The text-change path passes false,
        // so typing never overwrites the field from curAddr.
        if (isReloadText) {
            CldLog.p("updateDataStatus-----curName--" + curName + "curAddr" + curAddr);

            if (mEditLocation != null && !TextUtils.isEmpty(curAddr)) {
                // reFlag is raised before the text is set, so every later binding of the address
                // row skips the onTouchListener setup.
                reFlag = true;
                mEditLocation.setText(curAddr);
            }
        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected String getModeName() {
        return "E14.lay";
    }

    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        public int getGroupCount() {
            return LISTNUM;
        }

        public int getChildCount(int groupPosition) {
            return 0;
        }

        /**
         * Runs for every group row on each notifyDataChanged. It re-finds the row's widgets,
         * stores them in fields and re-attaches listeners, so text is restored from curName,
         * curAddr and mStrError rather than kept in the views.
         */
        public View getGroupData(int groupPosition, View convertView) {// 列表显示
            HFLayerWidget layer = (HFLayerWidget) convertView;
            layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            HFButtonWidget btnMap = null;
            HFLabelWidget lblClickOn = null, lblRed1 = null;
            String strImage = "";
            switch (groupPosition) {
                case 0:// 名称
                    CldFeedbackUtils.addEmptyView(
                            layer, CldModeE14.this.getContext());
                    mEditWidgetName = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtText");
                    if (mEditWidgetName != null) {
                        // Name text comes from curName, which follows typing, so a re-bind shows
                        // what the user last entered.
                        mEditWidgetName.setText(!TextUtils.isEmpty(curName) ? curName : "");
                        mEditName = (EditText) mEditWidgetName.getObject();
                        mEditName.setTag("name");
                        mEditName.setOnFocusChangeListener(focusChangeLis);
                        CldFeedbackUtils.checkValid_RealTime(0, mEditName, new MyOnTextChangeListener());
                    }
                    break;
                case 1://地址
                    CldFeedbackUtils.addEmptyView(
                            layer, CldModeE14.this.getContext());
                    mEditWidgetLocation = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtText2");
                    if (mEditWidgetLocation != null) {
                        mEditLocation = (EditText) mEditWidgetLocation.getObject();
                        mEditLocation.setTag("location");
                        mEditLocation.setOnFocusChangeListener(focusChangeLis);
                        CldFeedbackUtils.checkValid_RealTime(1, mEditLocation, new MyOnTextChangeListener());
                    }
                    lblRed1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblRed1");
                    lblClickOn = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                            "lblClickOn");
                    btnMap = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnMap");
                    CldModeUtils.initLayControl(WIDGET_ID_BTN_CHOOSEPOINTONMAP, layer, "btnMap", mListener);
                    CldModeUtils.initLayControl(WIDGET_ID_LBL_CHOOSEPOINTONMAP, layer, "lblClickOn", mListener);
                    CldFeedbackUtils.resetBtnMapBg(layer);
                    // The map button shows only once an address is known. The click-on label is
                    // always hidden here.
                    CldModeUtils.setWidgetVisible(!TextUtils.isEmpty(curAddr), btnMap);
                    CldModeUtils.setWidgetVisible(false, lblClickOn);

                    CldModeUtils.setWidgetVisible(true, mEditWidgetLocation);
                    HFWidgetBound bound = btnMap.getBound();
                    // The original bound is captured once, before any width change, so a later
                    // restore uses the real width rather than 0.
                    if (mapBound == null && bound != null) {
                        mapBound = new HFWidgetBound(bound.getLeft(), bound.getTop(), //
                                bound.getWidth(), bound.getHeight());
                    }
                    if (mapBound != null) {
                        // Example: while isShowClickOn is true the button gets width 0, and the
                        // address field itself acts as the picker trigger. Once a selection clears
                        // isShowClickOn, the next binding restores the saved width.
                        if (!isShowClickOn) {
                            btnMap.setBound(new HFWidgetBound(mapBound.getLeft(), //
                                    mapBound.getTop(), mapBound.getWidth(), //
                                    mapBound.getHeight()));
                        } else {
                            btnMap.setBound(new HFWidgetBound(mapBound.getLeft(), //
                                    mapBound.getTop(), 0, mapBound.getHeight()));
                        }
                    }

                    int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                    if (parentType == 3//
                            || parentType == 10) {// 添加设施点||我的所在地
                        CldModeUtils.setWidgetVisible(false, lblRed1);
                    }
                    if (mEditLocation != null) {
                        // Writes curAddr (or the map-pick hint) into the field and attaches the
                        // tap-to-pick listener.
                        setEditClickListener(mEditLocation);
                        if (parentType == 3//
                                || parentType == 10) {// 添加设施点||我的所在地
                            String value = CldNaviUtil.getString(R.string.feedback_input_addr);// 选填写

                            mEditLocation.setHint(value);
                        }
                    }
                    // Android keeps one touch listener per view. While reFlag is false, this
                    // replaces the listener just set by setEditClickListener, and a touch opens
                    // the picker with isFirst false on ACTION_DOWN.
                    if (!reFlag) {
                        mEditLocation.setOnTouchListener(onTouchListener);
                        convertView.setOnTouchListener(onTouchListener);
                    }
                    break;
                case 3://道路照片
                    strImage = CldModeE14.this.getString(R.string.feedback_image_tips_road);
                    setupImageItem(layer, mListener, strImage);
                    break;
                case 5://备注问题
                    // The remark row and its blank view are kept so onTextChange can remeasure
                    // them and resize them as the text grows.
                    mLayerQuestion = layer;
                    imgLine5 = (HFImageWidget) layer.findWidgetByName("imgLine5");
                    mBlankView = CldFeedbackUtils.addEmptyView(
                            layer, CldModeE14.this.getContext());
                    mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtEditor_ML");
                    if (mEditWidgetError != null) {
                        mEditError = (EditText) mEditWidgetError.getObject();
                        mEditError.setTag("issue");
                        mEditError.setOnFocusChangeListener(focusChangeLis);
                        if (mEditError != null) {
                            // Remark text is restored from mStrError, which onTextChange keeps up
                            // to date.
                            mEditError.setText(!TextUtils.isEmpty(mStrError) ? mStrError : "");
                            mEditError.setSingleLine(false);
                            CldFeedbackUtils.checkValid_RealTime(5, mEditError, new MyOnTextChangeListener());
                        }
                    }
                    mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPages");
                    if (mLblNum != null) {

                        int length = 0;
                        if (!TextUtils.isEmpty(mStrError)) {
                            length = mStrError.length();
                        }
                        // Counter starts at the saved remark length, e.g. 12 characters show
                        // "12/300".
                        mLblNum.setText(length + "/" + mCount);
                    }
                    // The divider starts at zero height. onTextChange later moves its top to the
                    // bottom of the measured remark layer.
                    if (imgLine5 != null) {
                        bound = imgLine5.getBound();
                        if (bound != null) {
                            bound.setHeight(0);
                            imgLine5.setBound(bound);
                        }
                    }
                    break;
                case 7://联系方式
                    CldFeedbackUtils.addEmptyView(
                            layer, CldModeE14.this.getContext());
                    // The contact field is looked up only on the first binding. Later re-binds
                    // keep the same EditText and do not attach another listener.
                    if (mEditWidgetLink == null) {
                        mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtNumber");
                        if (mEditWidgetLink != null) {
                            mEditLink = (EditText) mEditWidgetLink.getObject();
                            mEditLink.setTag("link");
                            mEditLink.setOnFocusChangeListener(focusChangeLis);
                            CldFeedbackUtils.checkValid_RealTime(3, mEditLink, new MyOnTextChangeListener());
                        }
                    }
                    break;

            }
            return convertView;
        }

        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }
    }

    /**
     * Maps the focused view's tag to its EditText and shows the cursor only while that field has
     * focus.
     */
    View.OnFocusChangeListener focusChangeLis = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText editText = null;
            CldLog.i("==eddonFocusChange==" + v.getTag());
            if (v.getTag().equals("name"))
                editText = mEditName;
            if (v.getTag().equals("issue"))
                editText = mEditError;
            if (v.getTag().equals("location"))
                editText = mEditLocation;
            if (v.getTag().equals("link"))
                editText = mEditLink;
            if (hasFocus) {
                editText.setCursorVisible(true);
            } else {
                editText.setCursorVisible(false);
            }
        }
    };

    /**
     * Fills the address field from curAddr, or shows a map-pick hint in a fixed color when curAddr
     * is empty. It then installs a touch listener that starts map selection once.
     */
    private void setEditClickListener(EditText editText) {
        if (editText == null)
            return;
        if (TextUtils.isEmpty(curAddr)) {
            editText.setText("");
            editText.setHint("地图选点");
            editText.setHintTextColor(Color.parseColor("#00c670"));
        } else {
            editText.setText(curAddr);
            editText.setTextColor(Color.parseColor("#777777"));
        }

        isLock = false;
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is consumed only when tap-to-pick is active and has not fired yet.
                // Otherwise it falls through to normal EditText handling.
                if (isShowClickOn && !isLock) {
                    isLock = true;
                    // Selection is queued on mHandler, so it starts after the current touch
                    // dispatch returns.
                    mHandler.sendEmptyMessage(MSG_ID_CHOOSEPOINTONMAP);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Handles only MSG_ID_CHOOSEPOINTONMAP and opens the picker as a first selection.
     */
    class AddPicHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ID_CHOOSEPOINTONMAP) {
                startChoosePoi(true);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Dispatches return, submit and the two map-pick widgets by id. Every click, matched or not,
     * is then forwarded to onCtrlClick.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SUBMIT:
                    CldInputMethodHelper.hideSoftInput(getActivity());

                    String linkNum = "";
                    if (mEditLink != null) {
                        linkNum = mEditLink.getText().toString();
                    }
                    String issue = "";
                    if (mEditError != null) {
                        issue = mEditError.getText().toString();
                    }
                    String title = "";
                    if (mEditName != null) {
                        title = mEditName.getText().toString();
                    }
                    String address = "";
                    if (mEditLocation != null) {
                        address = mEditLocation.getText().toString();
                    }
                    // Coordinates come from the picked POI. For types 3 and 10, when nothing was
                    // picked, they fall back to the x and y of the POI from the manager.
                    HPDefine.HPWPoint point = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
                    int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                    if ((parentType == 3//
                            || parentType == 10) && point == null//
                            && mPoiSpec != null) {
                        point = new HPDefine.HPWPoint();
                        point.x = mPoiSpec.getX();
                        point.y = mPoiSpec.getY();
                    }
                    // The image list always holds exactly one empty string. Photo paths go through
                    // imgPath instead.
                    List<String> itemImages = new ArrayList<String>();
                    itemImages.add("");
                    boolean isNameValid = true;
                    boolean isAddrValid = true;
                    boolean isTelValid = true;

                    // Name and contact are always validated; the address is validated only outside
                    // types 3 and 10. Nothing is submitted unless all three checks pass.
                    isNameValid = CldFeedbackUtils.checkValid_Feedback_Name(mEditName, true);

                    if (parentType != 3 && parentType != 10) {
                        isAddrValid = CldFeedbackUtils.checkValid_Feedback_Addr(mEditLocation, true);
                    }
                    isTelValid = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);

                    if (isAddrValid && isNameValid && isTelValid) {
                        parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                        CldLog.p("parent_type---" + parentType);

                        if (parentType == 1) {// 应用反馈
                            CldFeedbackUtils.submitFeedback_AppFeedback(mFeedbackType, issue, linkNum, //
                                    itemImages, title, address, "", "", point, imgPath);
                        } else if (parentType == 2) {//搜索结果页反馈
                            CldFeedbackUtils.submitFeedback_Searchpage(mFeedbackType, issue, linkNum, //
                                    itemImages, title, address, "", "", point, imgPath);
                        } else if (parentType == 3) {// 添加设施点
                            // For types 3 and 10, a blank address or title falls back to the
                            // manager POI's address or name, and the POI uid is sent alongside.
                            address = TextUtils.isEmpty(address) ? (mPoiSpec == null ? "" : mPoiSpec.address) : address;
                            title = TextUtils.isEmpty(title) ? (mPoiSpec == null ? "" : mPoiSpec.name) : title;
                            String uuid = mPoiSpec == null ? "" : mPoiSpec.uid;
                            CldFeedbackUtils.submitFeedback_AddNew(mFeedbackType, issue, linkNum, //
                                    itemImages, title, uuid, address, "", point, imgPath);
                        } else if (parentType == 10) {// 我的所在地
                            address = TextUtils.isEmpty(address) ? (mPoiSpec == null ? "" : mPoiSpec.address) : address;
                            title = TextUtils.isEmpty(title) ? (mPoiSpec == null ? "" : mPoiSpec.name) : title;
                            String uuid = mPoiSpec == null ? "" : mPoiSpec.uid;
                            CldFeedbackUtils.submitFeedback_MyLoc(mFeedbackType, issue, linkNum, //
                                    itemImages, title, uuid, address, "", point, imgPath);
                        }
                    }
                    break;
                case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
                case WIDGET_ID_LBL_CHOOSEPOINTONMAP:
                    startChoosePoi(true);
                    break;
            }
            onCtrlClick(widget);
        }
    }

    /**
     * Receives the map picker's result. It stores the POI and takes its debugInfo as the address
     * text when that is non-empty.
     */
    protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {

        public OnPoiSelectedListner(boolean isFirst) {
            super(isFirst);
        }

        @Override
        public void onPoiselectedResult(CldSearchSpec.CldPoiInfo poiSpec) {
            // A null result leaves the previous selection and form state unchanged.
            if (poiSpec == null)
                return;
            mReturnRPPoint = poiSpec;

            if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo)) {
                curAddr = mReturnRPPoint.debugInfo;

            }

            // The UI update is posted to the main looper, so list and edit changes run on the UI
            // thread whichever thread delivers the result.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mList != null) {
                        // isShowClickOn goes back to true only for a first selection that returned
                        // no address text. Otherwise the next binding restores the map button's
                        // width.
                        boolean isAddrEmpty = TextUtils.isEmpty(mReturnRPPoint.debugInfo);
                        isShowClickOn = false;
                        if (isFirstSelect() && isAddrEmpty) {
                            isShowClickOn = true;
                        }

                        mList.notifyDataChanged();
                        // Reload mode writes the new curAddr into the address field and sets
                        // reFlag.
                        updateSubmitStatus(true);
                    }
                }
            });
        }

    }

    /**
     * Hides the keyboard, then hands the picker both the current pick and the original POI.
     * isFirst reaches the result listener through its constructor.
     */
    private void startChoosePoi(boolean isFirst) {
        CldInputMethodHelper.hideSoftInput(getActivity());

        CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, //
                mPoiSpec, new OnPoiSelectedListner(isFirst));
    }

    /**
     * 文件名：当前时间的年月日-时分秒.jpg
     */
    protected String getPhotoFileName() {
        // Builds a path under the app parameter directory. A trailing slash is added if missing,
        // so "/x" becomes "/x/" before "cache/camera/" is appended.
        String appFilePath = CldNaviCtx.getAppParamFilePath();
        String appEndStr = "/";
        if (!appFilePath.endsWith(appEndStr)) {
            appFilePath = appFilePath + appEndStr;
        }
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text. The name is IMG_ followed by the date as
        // yyyyMMdd_HHmmss and the ".jpg" suffix, formatted in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String fileName = dateFormat.format(date) + ".jpg";
        String cacheFilePath = "cache/camera/";
        String filePath = appFilePath + cacheFilePath;
        File file = new File(filePath);
        // The camera cache directory is created on demand, so the returned path's parent exists
        // when the call returns.
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath + fileName;
    }

    @Override
    protected boolean refreshList() {// 更新图片列表
        if (layerImgs != null) {
            String strImage = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener, strImage);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onReEnter() {// 返回时刷新列表
        mList.notifyDataChanged();
        return super.onReEnter();
    }

    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public boolean isInputValid(EditText v, String str) {
            // Emoji are rejected in every field except the remark.
            boolean isEmoji = CldFeedbackUtils.hasEmojiCharacter(str);
            if (v != mEditError && isEmoji) {
                return false;
            }
            return true;
        }

        @Override
        public void onTextChange(EditText edt) {
            // Text events that arrive after the mode is no longer added are ignored.
            if (!isAdded()) {
                return;
            }
            if (edt == mEditError) {
                mStrError = mEditError.getText().toString();
                // Within the limit the counter shows the current length, e.g. 45 characters show
                // "45/300".
                if (mEditError.length() <= mCount) {
                    if (mEditError.length() == 0) {
                        mLblNum.setText("0" + "/" + mCount);
                    } else {
                        mLblNum.setText((mEditError.length()) + "/" + mCount);
                    }
                }

                if (mEditError.length() > mCount) {
                    if (mLblNum != null) {
                        int length = mLblNum.getText().toString().length();
                        mLblNum.setText(length + "/" + mCount);
                    }
                }
                // Remeasuring the editor and its layer yields the new height after multi-line text
                // wraps.
                HFModesManager.measureView(mEditError);
                if (mLayerQuestion != null) {
                    HFModesManager.measureView(mLayerQuestion);

                    if (imgLine5 != null) {
                        HFWidgetBound mBound = imgLine5.getBound();
                        if (mBound != null) {
                            // The divider is pinned to the layer's bottom. With a measured height
                            // of 200 and a divider height of 0, its top becomes 200.
                            mBound.setTop(mLayerQuestion.getMeasuredHeight() - mBound.getHeight());
                            imgLine5.setBound(mBound);
                        }
                    }
                    // When no blank view was stored at binding time, the view tagged "text" in the
                    // remark layer is used instead.
                    if (mBlankView == null) {
                        View view = mLayerQuestion.findViewWithTag("text");
                        if (view != null && view instanceof TextView) {
                            mBlankView = (TextView) view;
                        }
                    }
                    if (mBlankView != null) {
                        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mBlankView.getLayoutParams();
                        if (params == null) {
                            params = new AbsoluteLayout.LayoutParams(mLayerQuestion.getWidth(), mLayerQuestion.getHeight(), 0, 0);
                        }
                        // The blank view takes the remark layer's measured height, so the space
                        // below the remark grows with the text.
                        params.height = mLayerQuestion.getMeasuredHeight();
                        mBlankView.setLayoutParams(params);
                    }
                }
            } else if (edt == mEditName) {
                curName = mEditName.getText().toString();
            } else if (edt == mEditLocation) {
                curAddr = mEditLocation.getText().toString();
                isLockAddr = mReturnRPPoint != null && !TextUtils.isEmpty(curAddr)//
                        && !curAddr.equals(mReturnRPPoint.name);
            }

            // Passes false so submit state and hints refresh without rewriting the address field.
            updateSubmitStatus(false);
        }

    }

    /**
     * Consumes every event, so neither the address field nor its row gets normal touch handling.
     * ACTION_DOWN opens the picker with isFirst false while reFlag is still false.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                CldLog.i("czy", "==MotionEvent.ACTION_UP==");
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!reFlag) {
                    startChoosePoi(false);
                }
            }
            return true;
        }
    };

}
