/*
 * Feedback entry screen: it reads a feedback key, id, type and mode name from the launching
 * intent, titles itself by that mode name, and fills a five-group expandable list with a required
 * description editor (group 0), an image picker (group 2) and a link editor (group 4). A shared
 * text listener keeps a character counter and the submit button's enabled state in step with the
 * description. On submit, the feedback type is mapped to a parent type, and the text, link, POI
 * data and image paths go to the matching CldFeedbackUtils submit method. The title, hints and
 * image paths all read fields that getIntentData fills.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields such as imgPath, btnSubmit, mList, lblNum and count are not declared here, so they come
 * from CldModeE11 or above.
 */
public class CldModeE44 extends CldModeE11 {

    /**
     * These ids are used both to bind the buttons in initControls and to pick the branch in
     * HMIOnCtrlClickListener.onClick.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;         // 返回
    private final int WIDGET_ID_BTN_SUBMIT = 2;         // 提交
    private HFEditWidget editWidgetLink = null;
    private HFEditWidget editWidgetError = null;    // 点评对象
    private EditText editLink = null; // 提交链接
    private EditText editError = null;    // 提交点评

    /**
     * Used as the list's group count; getGroupData fills only groups 0, 2 and 4, so groups 1 and 3
     * keep their layout content.
     */
    private final int LISTNUM = 5; //点评列表个数

    private String mFeedbackKey;//反馈关键字
    private String mFeedbackId; //反馈ID
    private CldSearchSpec.CldPoiInfo mPoiSpec;
    private HFLabelWidget mLblTitle = null;
    /**
     * -1 is also the intent default, so it stands for no type being supplied.
     */
    private int mFeedbackType = -1;
    private String modeName;
    /**
     * One instance serves both buttons, which onClick tells apart by widget id.
     */
    private HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();

    @Override
    protected boolean onInit() {
        // Set before delegating so that super.onInit already sees the value.
        isFather = false;
        return super.onInit();
    }

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent !=null){
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            // Falls back to -1 when the extra is absent.
            mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
            modeName = intent.getStringExtra("tag_feedback_modename");
        }
        CldLog.p("CldFeedBackParam---mFeedbackKey" + mFeedbackKey
                + "-mFeedbackId-" + mFeedbackId);
        // The POI comes from the shared CldFeedbackMgr singleton, not the intent, and may be null;
        // the submit branch substitutes empty strings and null points in that case.
        mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        // For parent types 8 and 11, a map screenshot is saved to a fresh picture path, and that
        // path is added to imgPath only if shotMapBitmap reports success.
        if (parent_type == 8 || parent_type == 11) {
            String path = CldFeedbackImageUtils.getPicPath(getContext());
            if (CldFeedbackImageUtils.shotMapBitmap(path, getMapWidget())) {
                imgPath.add(path);
            }
        }
    }

    @Override
    protected boolean initControls() {
        // The keyboard starts hidden, and the window pans rather than resizes when it opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mList = (HFExpandableListWidget) findWidgetByName("ListQuestion");
        if (mList != null) {
            mList.setEnableLayoutChildFocus(false);
            mList.setAdapter(new HMIListAdapter());
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", listener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnRefer", listener, true, false);
        // Kept so the text listener and the list adapter can enable or disable submit later.
        btnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        mLblTitle = (HFLabelWidget) findWidgetByName("lblTitle");
        // Titles are chosen by modeName; E22 and E102 share one title, and any mode not listed
        // keeps the layout's own title.
        if ("E55".equals(modeName)) {
            mLblTitle.setText("方案不合理");
        } else if ("E56".equals(modeName)) {
            mLblTitle.setText("线路不存在");
        } else if ("E22".equals(modeName)) {
            mLblTitle.setText("方案绕路");
        } else if ("E25".equals(modeName)) {
            mLblTitle.setText("有不可通行道路");
        } else if ("E26".equals(modeName)) {
            mLblTitle.setText("其他问题");
        } else if ("E62".equals(modeName)) {
            mLblTitle.setText("该站点不存在");
        } else if ("E64".equals(modeName)) {
            mLblTitle.setText("途经线路错误");
        } else if ("E32".equals(modeName)) {
            mLblTitle.setText("道路不可通行");
        } else if ("E102".equals(modeName)) {
            mLblTitle.setText("方案绕路");
        } else if ("E103".equals(modeName)) {
            mLblTitle.setText("有不可通行道路");
        } else if ("E10_12".equals(modeName)) {
            mLblTitle.setText("规划路线不合理");
        } else if ("E10_13".equals(modeName)) {
            mLblTitle.setText("换乘站点不合理");
        }
        return true;
    }

    @Override
    public boolean isCanSubmit() {
        // Only the description is required; the link is checked at submit time instead. A single
        // space counts as non-empty here, because isEmpty tests length only.
        if (editError == null || TextUtils.isEmpty(editError.getText().toString())) {
            return false;
        }
        return true;
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
                case WIDGET_ID_BTN_RETURN:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();

                    break;

                case WIDGET_ID_BTN_SUBMIT:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    // The editors exist only after list groups 0 and 4 have been bound, so an
                    // unbound editor yields an empty string.
                    String link = editLink == null ? "" : editLink.getText().toString();
                    String question = editError == null ? "" : editError.getText().toString();
                    String value_key = mFeedbackKey;
                    // hpwpoint and endPoint carry the same POI coordinates but are separate
                    // objects, so clearing one (as for type 23) leaves the other intact.
                    HPDefine.HPWPoint hpwpoint = null;
                    if (mPoiSpec != null) {
                        hpwpoint = new HPDefine.HPWPoint();
                        hpwpoint.x = mPoiSpec.getX();
                        hpwpoint.y = mPoiSpec.getY();
                    }
                    String addr = (mPoiSpec == null ? "" : mPoiSpec.address);
                    String poiid = (mPoiSpec == null ? "" : mPoiSpec.uid);
                    String busline_id = mFeedbackId;
                    HPDefine.HPWPoint endPoint = null;
                    if (mPoiSpec != null) {
                        endPoint = new HPDefine.HPWPoint();
                        endPoint.x = mPoiSpec.getX();
                        endPoint.y = mPoiSpec.getY();
                    }
                    // This road id list is passed on only in the parent-type-9 branch.
                    List<String> list = CldFeedbackMgr.getInstance().getFeedBack_Roadid();
                    // If link validation fails, nothing is submitted, but onCtrlClick still runs
                    // below.
                    if (CldFeedbackUtils.checkValid_Feedback_LinkInfo(editLink, true)) {
                        //这里根据type所属的父节点进行处理
                        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                        CldLog.p("parent_type---" + parent_type);
                        if (parent_type == 8) {
                            CldFeedbackUtils.submitFeedback_CarNavi(mFeedbackType, question,
                                    link, value_key, hpwpoint, imgPath);
                        } else if (parent_type == 4) {
                            CldFeedbackUtils.submitFeedback_POIDetails(mFeedbackType, question, null, link, value_key, poiid, addr, "", hpwpoint,
                                    endPoint, imgPath);
                        } else if (parent_type == 9) {
                            CldFeedbackUtils.submitFeedback_CarNaviOver(mFeedbackType, question,
                                    link, value_key, list, hpwpoint, imgPath);
                        } else if (parent_type == 7) {

                            // The POI is read again at click time, and its uid is sent as the road
                            // id, or an empty string if there is no POI.
                            CldSearchSpec.CldPoiInfo poiInfo = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
                            String roadId = "";
                            if (poiInfo!=null){
                                roadId = poiInfo.uid;
                            }

                            CldFeedbackUtils.submitFeedback_RoadDetails(mFeedbackType, question, link,
                                    value_key,roadId, endPoint, imgPath);

                        } else if (parent_type == 5) {
                            // For type 23 the start point is dropped, while endPoint still holds
                            // the POI coordinates.
                            if (mFeedbackType == 23) {
                                hpwpoint = null;
                            }

                            ArrayList<String> lineList = new ArrayList<String>();
                            CldFeedbackUtils.submitFeedback_StationDetails(mFeedbackType, question, link,
                                    lineList, value_key, poiid, addr, hpwpoint, endPoint, imgPath);
                        } else if (parent_type == 6) {
                            CldFeedbackUtils.submitFeedback_BuslineDetails(mFeedbackType, question, null,
                                    link, value_key, busline_id, imgPath);
                        } else if (parent_type == 11 && !"walk".equals(mFeedbackId)) {
                            CldFeedbackUtils.submitFeedback_BusNavi(mFeedbackType, question, link,
                                    null, null, null, value_key, null, null, imgPath);
                        } else if (parent_type == 11) {
                            CldFeedbackUtils.submitFeedback_WalkNavi(mFeedbackType, question, link, value_key,
                                    hpwpoint, imgPath);
                        }
                    }

                    break;

            }
            // Runs after the switch for every clicked widget, the return button included.
            onCtrlClick(widget);
        }

    }

    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {


        public int getGroupCount() {
            return LISTNUM;
        }

        /**
         * No group has children, which is why getChildData returns null.
         */
        public int getChildCount(int groupPosition) {
            return 0;
        }

        public View getGroupData(int groupPosition, View groupView) {
            HFLayerWidget widget = (HFLayerWidget) groupView;
            // FOCUS_AFTER_DESCENDANTS lets the editors inside a group take focus; the list itself
            // has child-focus layout disabled in initControls.
            widget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupPosition) {
                case 0:
                    // initEdit receives the current EditText and its result replaces the field, so
                    // rebinding the group updates editError.
                    editError = CldFeedbackUtils.initEdit(widget, editWidgetError, editError, "edtEditor_ML");
                    editError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    if (editError != null) {
                        editError.setSingleLine(false);
                        // Attaches MyOnTextChangeListener so each edit refreshes the counter and
                        // the submit button.
                        CldFeedbackUtils.checkValid_RealTime(5, editError,
                                new MyOnTextChangeListener());
                        // For E56 and E62, a non-empty key prefills the text as the key followed
                        // by "已不存在", and submit is enabled at once because the description is
                        // already non-empty.
                        if (modeName.equals("E56")) {
                            if (!TextUtils.isEmpty(mFeedbackKey)) {
                                editError.setText(mFeedbackKey + "已不存在");
                                String feedback_hint = CldNaviUtil.getString(R.string.feedback_error_hint);
                                editError.setHint(feedback_hint);
                                btnSubmit.setEnabled(true);
                            }
                        } else if (modeName.equals("E62")) {
                            if (!TextUtils.isEmpty(mFeedbackKey)) {
                                editError.setText(mFeedbackKey + "已不存在");
                                String feedback_hint = CldNaviUtil.getString(R.string.feedback_error_hint);
                                editError.setHint(feedback_hint);
                                btnSubmit.setEnabled(true);
                            }
                        } else if (modeName.equals("E102")) {
                            editError.setHint("请描述路线中哪里有更合适的路线可以选择，以便我们及时为您解决（必填）");
                        } else if (modeName.equals("E103")) {
                            editError.setHint("请描述该道路不可通行原因，例如施工、道路质量差等（必填）");
                        } else {
                            String feedback_hint = CldNaviUtil.getString(R.string.feedback_error_hint);
                            editError.setHint(feedback_hint);
                        }

                        // This second chain overrides the hint from the first chain for E22, E25,
                        // E64 and E32; the empty branches for E26, E10_12 and E10_13 keep the
                        // general hint set above.
                        if (modeName.equals("E22")) {
                            editError.setHint("请描述路线中哪里有更合适的路线可以选择，以便我们及时为您解决（必填）");
                        } else if (modeName.equals("E25")) {
                            editError.setHint("请描述该道路不可通行原因，例如施工、道路质量差等（必填）");
                        } else if (modeName.equals("E26")) {
                        } else if (modeName.equals("E64")) {
                            editError.setHint("请描述多了/少了+错误线路名称，会提升审核效率（必填）");
                        } else if (modeName.equals("E32")) {
                            editError.setHint("请描述该道路不可通行原因，例如施工、道路质量差等（必填）");
                        } else if (modeName.equals("E10_12")) {
                        } else if (modeName.equals("E10_13")) {
                        }

                    }

                    // The counter label is looked up only once and starts at "0/" plus count.
                    if (lblNum == null) {
                        lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(widget, "lblPages");
                        if (lblNum != null) {
                            lblNum.setText("0/" + count);
                        }
                    }
                    break;
                case 2:
                    // The road-image tip is shown only when the parent type is 5 and the type is
                    // 26; every other case gets the general tip.
                    final String hint = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType) == 5
                            && mFeedbackType == 26? getString(R.string.feedback_image_tips_road) : getString(R.string.feedback_image_tips_other);
                    setupImageItem(widget, mListener, hint);
                    break;
                case 4:
                    // The empty view is added before the link editor is set up within the same
                    // group.
                    CldFeedbackUtils.addEmptyView(widget, getContext());
                    editLink = CldFeedbackUtils.initEdit(widget, editWidgetLink, editLink, "edtNumber");
                    editLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    CldFeedbackUtils.checkValid_RealTime(3, editLink,
                            new MyOnTextChangeListener());
                    break;
                default:
                    break;
            }
            return groupView;
        }

        public View getChildData(int groupPosition, int childPosition,
                                 View childView) {
            return null;
        }

    }

    @Override
    protected String getModeName() {
        // Names the layout file this mode loads.
        return "E44.lay";
    }

    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public void onTextChange(EditText editText) {
            // Ignores callbacks that arrive while the screen is not attached.
            if(!isAdded()){
                return;
            }

            // Only the description drives the counter and button; changes to the link editor are
            // ignored here.
            if (editText.equals(editError)) {
                // With count at 100, typing 12 characters shows "12/100" and enables submit, and
                // clearing the text shows "0/100" and disables it.
                if (editError.length() <= count) {
                    if (lblNum != null) {
                        if (editError.length() == 0) {
                            lblNum.setText("0" + "/" + count);
                            btnSubmit.setEnabled(false);
                        } else {
                            btnSubmit.setEnabled(true);
                            lblNum.setText(editError.length() + "/" + count);
                        }
                    }
                }
                if (editError.length() > count) {
                    if (lblNum != null) {
                        lblNum.setText(lblNum.getText().toString().length() + "/" + count);
                    }
                }
            }
        }

        @Override
        public boolean isInputValid(EditText editText, String inputStr) {
            boolean hasEmoji = CldFeedbackUtils.hasEmojiCharacter(inputStr);
            // Emoji are allowed in the description but rejected in any other editor, such as the
            // link field.
            return editText == editError ? true : !hasEmoji;
        }
    }

}
