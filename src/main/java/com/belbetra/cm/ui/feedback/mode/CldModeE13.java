/*
 * Feedback form laid out as a seven-row list. Row 0 holds the name field, row 2 an image picker,
 * row 4 a multi-line problem description with a live character counter, and row 6 a link field.
 * Initial values come from the launching intent and from the POI info held by the shared feedback
 * manager. Text-change callbacks copy the name and description back into fields, so the rows
 * refill correctly when the list rebinds them, and they re-evaluate whether submit is allowed. On
 * submit the field values are gathered, the name and link are validated, and the data goes to one
 * of four submit routines chosen by the parent type derived from the feedback type.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/** 
 * 错误反馈-Content界面
 */
public class CldModeE13 extends CldModeBaseE {

    /** 控件ID-返回按钮 */
    private final int WIDGET_ID_BTN_RETURN = 1;
    /** 控件ID-提交按钮 */
    private final int WIDGET_ID_BTN_SUBMIT = 2;
    /** Content部分的ListView的个数 */
    private final int LISTNUM = 7;

    /** 按钮控件 */
    private HFButtonWidget mbtnSubmit = null;
    /** 问题描述布局中的占位View */
    private View mBlankView;
    /** 名称 */
    private HFEditWidget mEditWidgetName = null;
    /** 链接 */
    private HFEditWidget mEditWidgetLink = null;
    /** 问题 */
    private HFEditWidget mEditWidgetError = null;
    /** 名称输入框View */
    private EditText mEditName = null;
    /** 链接输入框View */
    private EditText mEditLink = null;
    /** 问题描述输入框View */
    private EditText mEditError = null;
    /** 限制数 */
    private int mCount = 300;
    /** 问题描述字数统计 */
    private HFLabelWidget mLblNum = null;
    /** 问题描述输入的内容 */
    private String mStrError;
    /** 按钮点击事件监听 */
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    /** list Adapter */
    private HMIListAdapter mAdapter = new HMIListAdapter();
    /** 问题描述布局 */
    private HFLayerWidget mLayerQuestion;
    /** 分割线 */
    private HFImageWidget imgLine5;
    /** 传递参数 -反馈名称 */
    protected String mFeedbackKey = null;
    /** 传递参数 -反馈type */
    private int mFeedbackType = -1;
    /** 站点信息 */
    private CldSearchSpec.CldPoiInfo mPoiSpec;
    /** 站点坐标 */
    private HPRoutePlanAPI.HPRPPosition mReturnRPPoint;
    /**线路id**/
    private String mFeedbackId;
    private int edtErrorBaseHeight = 0;

    private int lblBaseTop = 0;
    @Override
    protected boolean onInit() {
        // Keeps the soft keyboard hidden when the screen opens. When the keyboard does appear, the
        // window pans instead of resizing, so the focused field stays in view without relaying out
        // the list.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getIntentData();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected String getModeName() {
        return "E13.lay";
    }

    /**
     * 获取传递的数据
     */
    private void getIntentData() {
        // Without an intent, the key and id stay null and the type stays -1. The POI info is
        // fetched from the feedback manager in either case.
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
        }
        mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
    }

    @Override
    protected boolean initControls() {
        // Both buttons share one listener, and its switch tells them apart by ids 1 and 2.
        mList = (HFExpandableListWidget) findWidgetByName("ListLine");
        if (mList != null) {
            mList.setEnableLayoutChildFocus(false);
            mList.setAdapter(mAdapter);
        }
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, true);
        mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        // With no prefilled name, submit starts disabled. It is re-checked when row 0 binds its
        // name field and after every text change.
        if (null == mFeedbackKey) {
            mbtnSubmit.setEnabled(false);
        }
        return true;
    }
    
    /**
     * 检查提交按钮是否可用
     */
    private void checkSubmitStatus() {
        // Submit is enabled only while the name field holds at least one character. When the field
        // is empty, the required-name hint is also shown. Before row 0 has been bound, mEditName
        // is null and the button state is left as it is.
        if (mEditName != null) {
            if (mEditName.length() > 0) {
                mbtnSubmit.setEnabled(true);
            } else {
                mbtnSubmit.setEnabled(false);
                // 提示文字
                if (mEditName.length() == 0) {
                    String str = CldNaviUtil
                            .getString(R.string.feedback_input_need_name);
                    mEditName.setHint(str);
                }
            }
        }
    }

    @Override
    protected boolean refreshList() {
        // Does nothing and reports false until layerImgs exists. After that, it rebuilds the image
        // item with the generic image tip and the shared click listener.
        if (null != layerImgs) {
            String pre_tip = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener, pre_tip);
            return true;
        }
        return false;
    }

    /** 控件事件监听 */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN: {
                    // Hides the keyboard before returning, so it does not stay open over the
                    // previous mode.
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                }
                    break;
                case WIDGET_ID_BTN_SUBMIT: {
                    CldInputMethodHelper.hideSoftInput(getActivity());// 隐藏键盘
                    // A field whose row was never bound contributes "" instead of throwing. The
                    // position and POI-derived values also fall back to null or "".
                    String linkInfo = (null == mEditLink) ? "" : mEditLink
                            .getText().toString();
                    String feedbackDetail = (null == mEditError) ? ""
                            : mEditError.getText().toString();
                    String feedbackName = (null == mEditName) ? ""
                            : mEditName.getText().toString();                  
                    HPDefine.HPWPoint wPoint = (null == mReturnRPPoint) ? null
                            : mReturnRPPoint.getPoint();
                    String address = (null == mPoiSpec) ? ""
                            : mPoiSpec.address;
                    String uid = (null == mPoiSpec) ? ""
                            : mPoiSpec.uid;
                    List<String> feedbackId = new ArrayList<String>();
                    feedbackId.add("");
                    // Both validators run before the combined test, so the link check still runs
                    // when the name check fails.
                    boolean checkName = CldFeedbackUtils
                            .checkValid_Feedback_Name(mEditName, true);
                    boolean checkLink = CldFeedbackUtils
                            .checkValid_Feedback_LinkInfo(mEditLink, true);
                    if (checkName && checkLink) {
                        // 区分类型
                        int parent_type = CldFeedbackUtils
                                .checkParentType_FeedBack(mFeedbackType);
                        CldLog.p("parent_type---" + parent_type);
                        // 我的页面
                        if (parent_type == 1) {
                            CldFeedbackUtils.submitFeedback_AppFeedback(
                                    mFeedbackType, feedbackDetail, linkInfo,
                                    feedbackId, feedbackName, address, "",
                                    "", wPoint, imgPath);
                        }
                        // 搜索结果页
                        else if (parent_type == 2) {
                            CldFeedbackUtils.submitFeedback_Searchpage(
                                    mFeedbackType, feedbackDetail, linkInfo,
                                    feedbackId, feedbackName, address, "",
                                    "", wPoint, imgPath);
                        }
                        // 新增
                        else if (parent_type == 3) {
                            CldFeedbackUtils.submitFeedback_AddNew(mFeedbackType,
                                    feedbackDetail, linkInfo, feedbackId,
                                    feedbackName, uid, address, "",  
                                    wPoint, imgPath);
                        } else if (parent_type == 10) {
                            CldFeedbackUtils.submitFeedback_MyLoc(mFeedbackType,
                                    feedbackDetail, linkInfo, feedbackId,
                                    feedbackName, uid, address, "",
                                    wPoint, imgPath);
                        }
                    }
                }
                    break;
                default:
                    break;
            }
            // Runs for every click after the switch, including return, submit and image-item
            // clicks routed here through setupImageItem, so the base class also handles each one.
            onCtrlClick(widget);
        }
    }

    /** Adapter */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public View getGroupData(int groupPosition, View ItemView) {
            View convertView = ItemView;
            HFLayerWidget itemLayer = (HFLayerWidget) convertView;
            // Lets the edit fields inside a row take focus before the row layer itself does.
            itemLayer.setDescendantFocusability(HFLayerWidget.FOCUS_AFTER_DESCENDANTS);   
            int length = 0;
            // 区分布局
            switch (groupPosition) {
                // Row 0 adds a blank view and binds the name field. Its text comes from
                // mFeedbackKey, which onTextChange keeps current, so a rebound row shows what the
                // user last typed rather than the original intent value.
                case 0:
                    CldFeedbackUtils.addEmptyView(itemLayer,getContext());
                    mEditWidgetName = (HFEditWidget) CldModeUtils.findWidgetByName(
                            itemLayer, "edtText");
                    if (null != mEditWidgetName) {
                        mEditName = (EditText) mEditWidgetName.getObject();
                        mEditName.setTag("name");
                        mEditName.setOnFocusChangeListener(focusChangeLis);
                        if (null != mEditName) {
                            mEditName.setText(mFeedbackKey);
                            CldFeedbackUtils.checkValid_RealTime(
                                    0, mEditName,
                                    new MyOnTextChangeListener());
                        }
                        checkSubmitStatus();
                    }
                    break;
                // Rows 1, 3 and 5 need no binding and are used as laid out.
                case 1:
                    break;
                case 2:
                    // Row 2 sets up the image picker with the station-specific tip, unlike the
                    // generic tip used by refreshList.
                    String tips = getString(R.string.feedback_image_tips_station);
                    setupImageItem(itemLayer, mListener, tips);
                    break;
                case 3:
                    break;
                case 4:
                    // Keeps the description row, its divider and its blank view, so onTextChange
                    // can remeasure them as the text grows.
                    mLayerQuestion = itemLayer;
                    imgLine5 = (HFImageWidget) itemLayer.findWidgetByName("imgLine4");
                    mBlankView = CldFeedbackUtils.addEmptyView(itemLayer,getContext());
                    mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(
                            itemLayer, "edtEditor_ML");
                    if (null != mEditWidgetError) {
                        mEditError = (EditText) mEditWidgetError.getObject();
                        mEditError.setTag("issue");
                        mEditError.setOnFocusChangeListener(focusChangeLis);
                        if (null != mEditError) {
                            // Restores the saved description when the row is rebound, and allows
                            // it to wrap over several lines.
                            mEditError
                                    .setText(TextUtils.isEmpty(mStrError) ? ""
                                            : mStrError);
                            mEditError.setSingleLine(false);
                            CldFeedbackUtils.checkValid_RealTime(
                                    5, mEditError,
                                    new MyOnTextChangeListener());
                        }
                        // 区分类型
                        int parent_type = CldFeedbackUtils
                        .checkParentType_FeedBack(mFeedbackType);
                        CldLog.p("parent_type---" + parent_type);
                        // All four known parent types set the same hint. Any other type keeps the
                        // hint from the layout.
                        if (parent_type == 1) {
                            mEditError.setHint("请描述新增线路的详细信息，如首站与末站的名称等");
                        } else if (parent_type == 2) {
                            mEditError.setHint("请描述新增线路的详细信息，如首站与末站的名称等");
                        } else if (parent_type == 3) {
                            mEditError.setHint("请描述新增线路的详细信息，如首站与末站的名称等");
                        } else if (parent_type == 10) {
                            mEditError.setHint("请描述新增线路的详细信息，如首站与末站的名称等");
                        }
                    }
                    // 计算字数
                    mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(
                            itemLayer, "lblPages");
                    // Shows the saved description length against the limit. For example, 12 saved
                    // characters display "12/300", and no saved text displays "0/300".
                    if (null != mLblNum) {
                        if (!TextUtils.isEmpty(mStrError)) {
                            length = mStrError.length();
                        }
                        mLblNum.setText(length + "/" + mCount);
                    }
                    break;
                case 5:
                    break;
                case 6:
                    CldFeedbackUtils.addEmptyView(itemLayer,getContext());
                    mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(
                            itemLayer, "edtNumber");
                    if (null != mEditWidgetLink) {
                        // Row 6 binds the link field and tags it for the shared focus listener,
                        // like the other two fields.
                        mEditLink = (EditText) mEditWidgetLink.getObject();
                        mEditLink.setTag("link");
                        mEditLink.setOnFocusChangeListener(focusChangeLis);
                        // 链接格式限制
                        CldFeedbackUtils.checkValid_RealTime(
                                3, mEditLink,
                                new MyOnTextChangeListener());
                    }
                    break;

                default:
                    break;
            }
            return convertView;
        }

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition,
                View ItemView) {
            return null;
        }
    }

    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {
        @Override
        public void onTextChange(EditText editText) {
            // Skips callbacks that arrive after the fragment is detached, because the widgets and
            // activity may no longer be usable.
            if(!isAdded()){
                return ;
            }
            if (editText.equals(mEditError)) {
                // Saves the description so it survives a rebind, and updates the counter while
                // within the limit. For example, 45 characters show "45/300".
                mStrError = mEditError.getText().toString();
                if (mEditError.length() <= mCount) {
                    if (mEditError.length() == 0) {
                        mLblNum.setText("0" + "/" + mCount);
                    } else {
                        mLblNum.setText(mEditError.length() + "/" + mCount);
                    }
                }
                if (mEditError.length() > mCount && mLblNum != null) {
                    mLblNum.setText(mLblNum.getText().toString().length()
                            + "/" + mCount);
                }
                // Remeasures the edit field and then its row, so the row's measured height follows
                // the wrapped text. The divider height is then set to zero.
                HFModesManager.measureView(mEditError);

                if (mLayerQuestion != null) {
                    HFModesManager.measureView(mLayerQuestion);
                    if (imgLine5 != null) {
                        HFWidgetBound bound = imgLine5.getBound();
                        if (bound != null) {
                            bound.setHeight(0);
                            imgLine5.setBound(bound);
                        }
                    }
                    // When no blank view was kept from binding, looks in the row for a view tagged
                    // "text" and uses that instead.
                    if (mBlankView == null) {
                        View view = mLayerQuestion.findViewWithTag("text");
                        if (null != view && view instanceof TextView) {
                            mBlankView = (TextView) view;
                        }
                    }
                    if (null != mBlankView) {
                        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) mBlankView
                                .getLayoutParams();
                        // Without existing layout params, new ones are created at the origin using
                        // the row's current size. Either way, the height is then set to the row's
                        // measured height, for example 240 px if the row measures 240.
                        if (layoutParams == null) {
                            layoutParams = new AbsoluteLayout.LayoutParams(
                                    mLayerQuestion.getWidth(),
                                    mLayerQuestion.getHeight(), 0, 0);
                        }
                        layoutParams.height = mLayerQuestion.getMeasuredHeight();
                        mBlankView.setLayoutParams(layoutParams);
                    }
                }
            }

            // Copies name edits into mFeedbackKey, which both the submit path and row 0's
            // rebinding read. Submit status is re-checked after a change in any field.
            if (editText.equals(mEditName)) {
                mFeedbackKey = mEditName.getText().toString();
            }
            checkSubmitStatus();
        }

        @Override
        public boolean isInputValid(EditText editText, String content) {
            // The description accepts any content. The name and link fields reject input whenever
            // hasEmojiCharacter reports an emoji in it.
            boolean isPass = false;
            isPass = CldFeedbackUtils.hasEmojiCharacter(content);
            if (editText == mEditError) {
                return true;
            }
            return !isPass;
        }
    }

    /**
     * Finds the matching EditText from the tag set when each row was bound, and shows its cursor
     * only while it has focus.
     */
    View.OnFocusChangeListener focusChangeLis = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            CldLog.i("==eddonFocusChange==" + v.getTag());
            EditText mEdit = null;
            if (v.getTag().equals("name")) {
                mEdit = mEditName;
            } else if (v.getTag().equals("issue")) {
                mEdit = mEditError;
            } else if (v.getTag().equals("link")) {
                mEdit = mEditLink;
            }
            if (hasFocus) {                
                mEdit.setCursorVisible(true);
            } else {
                mEdit.setCursorVisible(false);
            }
        }
    };

}
