/*
 * Collects a name-correction report: the current name is shown struck through and read-only, the
 * user types the correct name, and may add a photo and fill a link field before submitting. onInit
 * keeps the keyboard hidden on entry, reads the key, id, type and source mode from the intent and
 * the POI held by CldFeedbackMgr, then binds the list and the buttons. The adapter looks up the
 * three EditText fields only when the list builds rows 0, 1 and 5, and it attaches text watchers
 * that call checkSubmitStatus to enable or disable the submit button. On submit, the parent type
 * from CldFeedbackUtils.checkParentType_FeedBack chooses between road and station details, and
 * other parent types send nothing.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;

/**
 * 描述：名称错误
 */

public class CldModeE31 extends CldModeBaseE {

    /**
     * Button ids used both in bindControl and in HMIOnCtrlClickListener.onClick; each pair must
     * match.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_SUBMIT = 2;
    /**
     * Six list rows; getGroupData leaves rows 2 and 4 as the layout defines them.
     */
    private final int LISTNUM = 6;

    private HFButtonWidget mbtnSubmit = null;
    private HFEditWidget mEditWidgetOldName = null;
    private HFEditWidget mEditWidgetNewName = null;
    private HFEditWidget mEditWidgetLink = null;

    /**
     * These stay null until getGroupData builds rows 0, 1 and 5, which is why the submit handler
     * falls back to an empty string for each missing field.
     */
    private EditText mEditOldName = null;
    private EditText mEditNewName = null;
    private EditText mEditLink = null;

    private String mFeedbackKey = "";
    private String mFeedbackId = "";
    /**
     * Stays -1 when the intent has no tag_feedback_type; checkParentType_FeedBack turns it into
     * the parent type that picks the submit branch, the required fields and the photo tip.
     */
    private int mFeedbackType = -1;
    private HFLabelWidget mLblTitle;
    // 来源场景
    private String modeName = "";
    private int mAddPhotoNum = 0;
    private int mAddPhotoFlag = 0;
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    private HMIListAdapter mAdapter = new HMIListAdapter();

    /**
     * POI read from CldFeedbackMgr at init; on submit it supplies the coordinates, and for
     * stations also the uid and address.
     */
    private CldSearchSpec.CldPoiInfo mPoiSpec;
    private HPRoutePlanAPI.HPRPPosition mReturnRPPoint;


    private String photoPath = null;
    private Uri uri = null;

    @Override
    protected boolean onInit() {
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed on entry, and ADJUST_PAN pans the
        // window instead of resizing it when an edit field takes focus.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getIntentData();
        initControls();
        return super.onInit();
    }

    /**
     * 得到插入的参数
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");// 描述键值
            mFeedbackId = intent.getStringExtra("tag_feedback_id");// 数字id
            mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
            // modeName sets the title in initControls, so it has to be read before initControls
            // runs.
            modeName = intent.getStringExtra("tag_feedback_modename");

        }

        // The POI comes from the shared manager, not the intent, and may be null; each use of
        // mPoiSpec below checks it first.
        mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
        CldLog.p("CldFeedBackParam---mFeedbackKey" + mFeedbackKey
                + "-mFeedbackId-" + mFeedbackId);
    }

    @Override
    protected boolean initControls() {
        // mList is inherited rather than declared in this class; the adapter is set only when the
        // layout has a ListRoad widget.
        mList = (HFExpandableListWidget) findWidgetByName("ListRoad");

        if (mList != null) {
            mList.setEnableLayoutChildFocus(false);
            mList.setAdapter(mAdapter);
        }

        // 控件事件绑定
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, false);
        mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        mLblTitle = (HFLabelWidget) findWidgetByName("lblTitle");

        // The title changes only when the screen was opened from mode E63; otherwise the layout's
        // title stays.
        if ("E63".equals(modeName))
            mLblTitle.setText("站点名称错误");
        return true;
    }

    /**
     * 判断必填项
     */
    private void checkSubmitStatus() {
        // A new name is always required. The old name is required only for parent types other than
        // 5 and 7. For example, parent type 7 with an empty old name and the new name "B" enables
        // submit, while any other type with an empty old name keeps it disabled.
        boolean b1 = false;
        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        if (parent_type == 5) {
            b1 = true;
        } else if (parent_type == 7) {
            b1 = true;
        } else if (mEditOldName != null && mEditOldName.length() > 0) {
            b1 = true;
        }
        if (b1 && mEditNewName != null && mEditNewName.length() > 0) {
            mbtnSubmit.setEnabled(true);
        } else {
            mbtnSubmit.setEnabled(false);
        }

    }

    @Override
    protected boolean refreshList() {
        // Rebuilds the image row with the generic photo tip whenever the image layer exists. It
        // returns false when there is no image layer yet.
        if (layerImgs != null) {
            String photoTip = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener, photoTip);
            return true;
        }
        return false;
    }

    protected class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            if (id == WIDGET_ID_BTN_RETURN) {
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();

            } else if (id == WIDGET_ID_BTN_SUBMIT) {
                //隐藏键盘
                CldInputMethodHelper.hideSoftInput(getActivity());
                // Each field that has not been built yet becomes an empty string, so the joined
                // names below always have two sides.
                String linkInfo = null;
                if (mEditLink != null) {
                    linkInfo = mEditLink.getText().toString();
                } else {
                    linkInfo = "";
                }
                String oldName = null;
                if (mEditOldName != null) {
                    oldName = mEditOldName.getText().toString();
                } else {
                    oldName = "";
                }
                String newName = null;
                if (mEditNewName != null) {
                    newName = mEditNewName.getText().toString();
                } else {
                    newName = "";
                }
                HPDefine.HPWPoint GDPoint = null;
                if (mReturnRPPoint != null) {
                    GDPoint = mReturnRPPoint.getPoint();
                }

                HPDefine.HPWPoint poiPoint = null;
                // The POI's coordinates are copied into a new HPWPoint for the submit calls;
                // poiPoint stays null when no POI was stored.
                if (mPoiSpec != null) {
                    poiPoint = new HPDefine.HPWPoint();
                    poiPoint.x = mPoiSpec.getX();
                    poiPoint.y = mPoiSpec.getY();
                }

                CldFeedbackMgr.getInstance().getFeedBack_Roadid();
                // The new name and the link must both pass validation before anything is sent. If
                // either fails, nothing is submitted, but onCtrlClick still runs below.
                boolean b1 = CldFeedbackUtils.checkValid_Feedback_Name(mEditNewName, true);
                boolean b2 = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);
                if (b1 && b2) {
                    // 提交
                    // 如果是road（道路）
                    int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                    CldLog.p("parent_type---" + parent_type);
                    if (parent_type == 7) {
                        CldSearchSpec.CldPoiInfo poiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
                        // Old and new names are joined with a pipe, so "A St" and "B St" give "A
                        // St|B St". The uid comes from a fresh read of the manager's POI, not from
                        // mPoiSpec.
                        String names = oldName + "|" + newName;
                        String uid = "";
                        if (poiSpec != null) {
                            uid = poiSpec.uid;
                        }
                        CldFeedbackUtils.submitFeedback_RoadDetails(mFeedbackType,
                                "", linkInfo, names, uid, poiPoint, imgPath);

                        // 如果是station站点
                    } else if (parent_type == 5) {
                        // The station branch also sends the POI address, the route-plan point and
                        // an empty line-number list.
                        String address = "";
                        if (mPoiSpec != null) {
                            address = mPoiSpec.address;
                        }
                        String names = oldName + "|" + newName;
                        String uid = "";
                        if (mPoiSpec != null) {
                            uid = mPoiSpec.uid;
                        }
                        ArrayList<String> lineNos = new ArrayList<String>();
                        CldFeedbackUtils.submitFeedback_StationDetails(mFeedbackType,
                                "", linkInfo, lineNos, names, uid, address, GDPoint, poiPoint, imgPath);
                    }

                }
            }
            // Every click reaches onCtrlClick after the button handling, including clicks on
            // widgets whose id is neither button. setupImageItem is given this same listener.
            onCtrlClick(widget);

        }
    }

    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public View getGroupData(int index, View old) {
            // Rows are set up each time the list requests them, so the fields and watchers are
            // looked up again on each call. FOCUS_AFTER_DESCENDANTS lets the edit box inside a row
            // take focus before the row itself.
            HFLayerWidget childLayer = (HFLayerWidget) old;
            //用于解决多控件处理
            childLayer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (index) {
                case 0:
                    CldFeedbackUtils.addEmptyView(childLayer, getContext());
                    mEditWidgetOldName = (HFEditWidget) CldModeUtils.findWidgetByName(childLayer,
                            "edtText");
                    if (mEditWidgetOldName != null) {
                        mEditOldName = (EditText) mEditWidgetOldName.getObject();
                        mEditOldName.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                        if (mEditOldName != null) {
                            // The incoming feedback key is shown as the old name, and the field is
                            // disabled so it cannot be edited.
                            mEditOldName.setText(mFeedbackKey);
                            // 添加划线
                            mEditOldName.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            mEditOldName.setEnabled(false);
                            CldFeedbackUtils.checkValid_RealTime(
                                    0,
                                    mEditOldName,
                                    new MyOnTextChangeListener());
                        }
                    }
                    break;
                case 1:
                    CldFeedbackUtils.addEmptyView(childLayer, getContext());
                    mEditWidgetNewName = (HFEditWidget) CldModeUtils.findWidgetByName(childLayer,
                            "edtText2");
                    if (mEditWidgetNewName != null) {
                        mEditNewName = (EditText) mEditWidgetNewName.getObject();
                        mEditNewName.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                        if (mEditNewName != null) {
                            // The new-name field is the one the user must fill; its watcher drives
                            // checkSubmitStatus.
                            mEditNewName.setHint("请输入正确名称");
                            CldFeedbackUtils.checkValid_RealTime(
                                    0,
                                    mEditNewName,
                                    new MyOnTextChangeListener());
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    //图片描述类型
                    String imgTip;
                    // The photo tip follows the parent type: 7 gets the road tip, 5 the station
                    // tip, and any other type the generic tip.
                    int fb_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                    if (fb_type == 7) {
                        imgTip = getString(R.string.feedback_image_tips_road);
                    } else if (fb_type == 5) {
                        imgTip = getString(R.string.feedback_image_tips_station);
                    } else {
                        imgTip = getString(R.string.feedback_image_tips_other);
                    }
                    setupImageItem(childLayer, mListener, imgTip);
                    break;
                case 4:
                    break;

                case 5:
                    CldFeedbackUtils.addEmptyView(childLayer, getContext());

                    mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(childLayer,
                            "edtNumber");
                    if (mEditWidgetLink != null) {
                        mEditLink = (EditText) mEditWidgetLink.getObject();
                        mEditLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                        // The link field is registered with the value 3, where both name fields
                        // use 0.
                        CldFeedbackUtils.checkValid_RealTime(
                                3,
                                mEditLink,
                                new MyOnTextChangeListener());
                    }
                    break;

                default:
                    break;
            }
            return old;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // No row has children, so getChildData is given nothing to build.
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View old) {
            return null;
        }

    }


    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public void onTextChange(EditText editView) {
            // Skips the update once the fragment is no longer added to its activity.
            if (!isAdded()) {
                return;
            }
            // The strike-through flag is set again whenever the old name has text; then the submit
            // button state is recomputed.
            if (mEditOldName.length() > 0) {
                // 添加划线
                mEditOldName.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            checkSubmitStatus();
        }

        @Override
        public boolean isInputValid(EditText editView, String input) {
            // Every input is accepted; validation happens only on submit.
            return true;
        }
    }

    @Override
    protected String getModeName() {
        // Names the layout file this mode loads.
        return "E31.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

}
