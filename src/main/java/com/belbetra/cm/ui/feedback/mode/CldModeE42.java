/*
 * Runs a feedback screen where the user reports a wrong location or a wrong road segment, then
 * submits the report through CldFeedbackUtils. Setup reads the intent extras, may save a map
 * screenshot into imgPath, and binds an eight-row list whose rows are bound lazily by
 * HMIListAdapter. modeName picks one of two flows. For "E23" and "E24" the user picks road
 * segments in CldModeE15, and submitting depends on the roads CldFeedbackMgr holds. For the other
 * names the user picks a point on the map and types a place name. The map callback and the text
 * watchers update the shared fields curAddr, isLockAddr and mReturnRPPoint, then call
 * checkSubmitStatus, which enables the submit button.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback mode built from the "E42.lay" layout; mList, imgPath and layerImgs are inherited from
 * CldModeBaseE.
 */
public class CldModeE42 extends CldModeBaseE {
    private final String TAG = "CldModeE42";

    /**
     * Ids given to bindControl and matched in the switch of HMIOnCtrlClickListener.onClick.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_SUBMIT = 2;
    private final int WIDGET_ID_BTN_CHOOSEPOINTONMAP = 3;
    /**
     * Number of group rows in the list; getGroupData binds rows 0, 1, 3, 5 and 7 and returns the
     * others unchanged.
     */
    private final int LISTNUM = 8;

    private HFButtonWidget mbtnSubmit = null;
    private HFLabelWidget mLabAddress = null;
    private HFEditWidget mEditWidgetLink = null;
    private HFEditWidget mEditWidgetError = null;
    private HFEditWidget mEditWidgetText = null;
    private TextView mTextAddress = null;
    private EditText mEdtText;
    private EditText mEditLink = null;
    private EditText mEditError = null;
    protected String mFeedbackKey;
    private String mFeedbackId;
    /**
     * Character limit for the error description, shown in the counter label as "count/300".
     */
    private int mCount = 300;
    private HFLabelWidget mLblNum = null;
    /**
     * Point returned by the map selection callback; it stays null until a selection arrives, and
     * non-road modes need it before submit is enabled.
     */
    private CldSearchSpec.CldPoiInfo mReturnRPPoint;
    /**
     * POI held by the CldFeedbackMgr singleton; it is read again at submit time.
     */
    private CldSearchSpec.CldPoiInfo mPoiSpec;
    private String curAddr;//地图传回来的地址或用户输入的地址
    private boolean isLockAddr;//用户修改过地址后不再用地图返回的地址覆盖
    private HFLabelWidget mLblMode = null;
    private HMIListAdapter mAdapter;
    /**
     * Stays -1 when the intent has no type extra; checkParentType_FeedBack maps it to the parent
     * type that picks the submit call.
     */
    private int mFeedbackType = -1;
    /**
     * Chooses the title, the flow (road selection or map point) and the preset error text.
     */
    private String modeName = "";

    @Override
    protected boolean onInit() {
        // The soft input mode is adjusted before any edit field is bound.
        CldFeedbackUtils.adjustSoftInputMode(getActivity());
        // Must run before initControls, which reads modeName to set the title.
        getIntentData();
        initControls();
        return super.onInit();
    }

    private void getIntentData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
            modeName = intent.getStringExtra("tag_feedback_modename");
        }

        mPoiSpec =CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();

        // Only for parent types 8 and 11 is the current map saved as an image and sent with the
        // report; the path is added to imgPath only when the shot succeeds.
        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        if (parent_type == 8 || parent_type == 11) {
            String picPath = CldFeedbackImageUtils.getPicPath(getContext());
            boolean isSuc = CldFeedbackImageUtils.shotMapBitmap(picPath, getMapWidget());
            if (isSuc) {
                imgPath.add(picPath);
            }
        }
    }

    @Override
    protected boolean initControls() {

        // 列表
        mList = (HFExpandableListWidget) findWidgetByName("ListError");
        // The adapter is created even when no list widget is found; onReEnter and the map callback
        // still call notifyDataChanged on mList.
        mAdapter = new HMIListAdapter();
        if (mList != null) {
            mList.setEnableLayoutChildFocus(false);
            mList.setAdapter(mAdapter);
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
            // Triggers getGroupData for each row, which fills the widget and EditText fields used
            // below.
            mList.notifyDataChanged();
        }
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnRefer", mListener, true, true);
        mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        // Submit starts disabled; only checkSubmitStatus and onReEnter turn it on.
        mbtnSubmit.setEnabled(false);
        mLblMode = (HFLabelWidget) findWidgetByName("lblTitle");
        // Names with no branch here keep the title from the layout.
        if (modeName.equals("E101") || modeName.equals("E21")) {
            mLblMode.setText("目的地位置错误");
        } else if (modeName.equals("E10_11")) {
            mLblMode.setText("站点位置错误");
        } else if (modeName.equals("E23")) {
            mLblMode.setText("电子眼错误");
        } else if (modeName.equals("E24")) {
            mLblMode.setText("播报错误");
        }
        return true;
    }

    /**
     * For "E23"/"E24" input is valid when the manager's road list is non-empty. Otherwise the name
     * field must hold text and a map point must be chosen: for example, typing a name with no
     * point keeps submit disabled and shows the "choose the correct position" prompt. It returns
     * before any change while row 0's label or the submit button is not yet bound.
     */
    private void checkSubmitStatus() {
        boolean valid;
        if (modeName.equals("E23") || modeName.equals("E24")) {
            List<CldHmiRDBean> roadBeanList = CldFeedbackMgr.getInstance().getFeedBack_Road();
            valid = roadBeanList != null && roadBeanList.size() > 0;
        } else {
            valid = mEdtText.length() > 0 && mReturnRPPoint != null;
        }
        if (mLabAddress == null || mbtnSubmit == null) {
            return;
        }
        mbtnSubmit.setEnabled(valid);
        if (modeName.equals("E23") || modeName.equals("E24")) {
            mLabAddress.setText(valid ? "已选择有错误的路段" : "请选择有错误的路段");
        } else {
            mLabAddress.setText(valid ? "已选择新的位置" : "请选择正确的位置");
        }
    }

    /**
     * Runs when the user comes back from another mode such as CldModeE15. In road modes it checks
     * the road ids selected under the mode's pattern id and sets the button and label. It then
     * rebinds the list so rows show the current curAddr.
     */
    @Override
    protected boolean onReEnter() {
        CldLog.p("onReEnter---");
        if (modeName.equals("E23") || modeName.equals("E24")) {
            int pattern_id = -1;
            if (modeName.equals("E23")) {
                pattern_id = 256;
            } else if (modeName.equals("E24")) {
                pattern_id = 257;
            }
            List<Integer> id_list = CldFeedbackMgr.getInstance().getFeedBack_SelectRoad(pattern_id);
            boolean valid = id_list != null && id_list.size() > 0;
            if (mLabAddress != null && mbtnSubmit != null) {
                mbtnSubmit.setEnabled(valid);
                mLabAddress.setText(valid ? "已选择有错误的路段" : "请选择有错误的路段");
            }
        }
        mList.notifyDataChanged();
        return super.onReEnter();
    }

    /**
     * Handles the return and submit buttons. After its own switch it always passes the widget on
     * to onCtrlClick.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            int widgetid = widget.getId();
            switch (widgetid) {
                case WIDGET_ID_BTN_RETURN:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SUBMIT:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    // Unbound fields give empty strings, so a submit before a row is bound still
                    // has values.
                    String link = mEditLink == null ? "" : mEditLink.getText().toString();
                    String textError = mEditError == null ? "" : mEditError.getText().toString();
                    String id = mFeedbackKey;
                    HPDefine.HPWPoint p = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
                    String poiName = mEdtText == null ? "" : mEdtText.getText().toString();
                    String poiId = "";
                    HPDefine.HPWPoint pp = null;
                    // The POI spec is read again so that a change in the manager since init is
                    // used; pp carries its coordinates only when a spec exists.
                    mPoiSpec =CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
                    if (mPoiSpec != null) {
                        poiId = mPoiSpec.uid;
                        pp = new HPDefine.HPWPoint();
                        pp.x = mPoiSpec.getX();
                        pp.y = mPoiSpec.getY();
                    }

                    // Road modes skip the name check. Other modes need a non-empty name, and an
                    // empty one shows a toast and submits nothing.
                    boolean cur_valid = !TextUtils.isEmpty(poiName);
                    if (modeName.equals("E23") || modeName.equals("E24")) {
                        cur_valid = true;
                    } else {
                        if (TextUtils.isEmpty(poiName)) {
                            CldModeUtils.showToast("位置名称不能为空");
                        }
                    }
                    // A report is sent only when both the name rule and the link check pass.
                    boolean valid_link = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);
                    if (cur_valid && valid_link) {
                        // The parent type picks the submit call: 8 goes to CarNavi, 4 to
                        // POIDetails (with both the spec's name and the typed name), 9 to
                        // CarNaviOver with road ids, and 11 to WalkNavi. Any other parent type
                        // sends nothing.
                        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                        CldLog.p("parent_type---" + parent_type);
                        if (parent_type == 8) {
                            CldFeedbackUtils.submitFeedback_CarNavi(mFeedbackType, textError, link, id, p, imgPath);
                        } else if (parent_type == 4) {
                            String poiname = mPoiSpec != null ? mPoiSpec.name : "";

                            CldFeedbackUtils.submitFeedback_POIDetails(mFeedbackType, textError, null, link, poiname, poiId, poiName, "", p, pp, imgPath);
                        } else if (parent_type == 9) {
                            // By default this takes every road id the manager holds. In
                            // "E23"/"E24" it is replaced by the ids selected under pattern id 256
                            // or 257.
                            List<String> list = CldFeedbackMgr.getInstance().getFeedBack_Roadid();
                            if (modeName.equals("E23") || modeName.equals("E24")) {
                                int pattern_id = -1;
                                if (modeName.equals("E23")) {
                                    pattern_id = 256;
                                } else if (modeName.equals("E24")) {
                                    pattern_id = 257;
                                }
                                list = CldFeedbackMgr.getInstance().getFeedBack_SelectRoadid(pattern_id);
                            }

                            List<String> keys = new ArrayList<String>();
                            keys.add(mFeedbackKey);
                            CldFeedbackUtils.submitFeedback_CarNaviOver(mFeedbackType, textError, link, id, list, p, imgPath);

                        } else if (parent_type == 11) {
                            CldFeedbackUtils.submitFeedback_WalkNavi(mFeedbackType, textError, link, id, p, imgPath);
                        }
                    }
                    break;
                case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
                    choosePointMap();
                    break;
            }
            onCtrlClick(widget);
        }
    }

    /**
     * Hides the keyboard and starts a selection. Road modes open CldModeE15 with
     * "select_road_type" set to 256 for "E23" or 257 for "E24". "E21" and "E101" seed the map with
     * the last road bean in the manager's list, converted to a POI, and pass false. Other names
     * seed it with mPoiSpec. The result arrives through OnPoiSelectedListner.
     */
    private void choosePointMap() {
        CldInputMethodHelper.hideSoftInput(getActivity());
        if (modeName.equals("E23") || modeName.equals("E24")) {
            Intent intent = new Intent();
            int pattern_id = -1;
            if (modeName.equals("E23")) {
                pattern_id = 256;
            } else if (modeName.equals("E24")) {
                pattern_id = 257;
            }
            intent.putExtra("select_road_type", pattern_id);
            HFModesManager.addMode(intent, CldModeE15.class);
        } else {
            CldLog.i("CldModeE42---mFeedbackType" + mFeedbackType);
            if (modeName.equals("E21") || modeName.equals("E101")) {
                CldSearchSpec.CldPoiInfo poiSpec = null;
                List<CldHmiRDBean> mRoadList = CldFeedbackMgr.getInstance().getFeedBack_Road();
                // A null road list counts as empty, so poiSpec stays null and the map gets no
                // starting POI.
                int count = mRoadList == null ? 0 : mRoadList.size();
                if (count > 0) {
                    CldHmiRDBean road = mRoadList.get(count - 1);
                    CldLog.i("CldModeE42---地图选点位置对象-" + road.getItemContent());
                    poiSpec = CldFeedbackMgr.getInstance().HPWPoint2PoiSpec(road);
                }
                CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, poiSpec, false, new OnPoiSelectedListner());
            } else {
                CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec, new OnPoiSelectedListner());
            }
        }
    }

    /**
     * Receives the map selection. A null result is ignored and the earlier point is kept. The
     * point's debugInfo becomes the address only while the user has not edited it. For example, if
     * the map returns "A Street", curAddr becomes "A Street". Once the user types "B Road",
     * isLockAddr is true and a later selection keeps "B Road".
     */
    protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {
        @Override
        public void onPoiselectedResult(CldSearchSpec.CldPoiInfo spec) {
            if (spec == null) {
                return;
            }
            mReturnRPPoint = spec;
            if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo) && !isLockAddr) {  //用户未修改过地址时,显示地图返回的地址
                curAddr = mReturnRPPoint.debugInfo;
            }
            CldLog.p("curAddr---" + curAddr);
            // Posts to the main looper so that the list refresh and button update run on the main
            // thread, whichever thread delivers the result.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mList != null) {
                        mList.notifyDataChanged();
                        // The submit state is rechecked only when the list exists, because its
                        // binding sets the fields the check reads.
                        checkSubmitStatus();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the image row with the "other" tips text when its layer exists, and reports whether
     * it did so.
     */
    @Override
    protected boolean refreshList() {
        if (layerImgs != null) {
            String text = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener, text);
            return true;
        }
        return false;
    }

    /**
     * Flat adapter: a fixed number of groups with no children. Each bind stores the found widgets
     * in the mode's fields, so submit, the watchers and checkSubmitStatus depend on the rows
     * having been bound at least once.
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
        public View getGroupData(int groupPosition, View childView) {
            HFLayerWidget layer = (HFLayerWidget) childView;
            layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupPosition) {
                case 0:
                    // Row 0 holds the selection prompt label; a click on this row opens the
                    // selection through HMIListGroupClickListener.
                    mLabAddress = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblChoose");
                    if (mLabAddress != null) {
                        mTextAddress = (TextView) mLabAddress.getObject();
                    }
                    if (modeName.equals("E23") || modeName.equals("E24")) {
                        mLabAddress.setText("请选择有错误的路段");
                    }
                    break;
                case 1:
                    CldFeedbackUtils.addEmptyView(layer, getContext());
                    mEditWidgetText = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtText");
                    if (mEditWidgetText != null) {
                        mEdtText = (EditText) mEditWidgetText.getObject();
                        mEdtText.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                        if (mEdtText != null) {
                            mEdtText.setSingleLine(false);
                            // Each rebind resets the name field to curAddr. The watcher keeps
                            // curAddr equal to typed text, so a refresh does not lose what the
                            // user typed.
                            mEdtText.setText(curAddr);
                            String ntext = mEdtText.getText().toString();
                            CldLog.p("curAddr---" + curAddr + "/ntext--" + ntext);
                        }
                        CldFeedbackUtils.checkValid_RealTime(1, mEdtText, new MyOnTextChangeListener());
                    }
                    // Passes 1 while no map point is chosen and 100 once one is.
                    CldFeedbackUtils.setListLayerHeight(mReturnRPPoint == null ? 1 : 100, layer);
                    break;
                case 3:
                    String text = getString(R.string.feedback_image_tips_other);
                    setupImageItem(layer, mListener, text);
                    break;
                case 5:
                    mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtEditor_ML");
                    if (mEditWidgetError != null) {
                        // The counter label is looked up once. Its start value is set only when
                        // mEditError already exists from an earlier bind.
                        if (mLblNum == null) {
                            mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPages");
                            if (mLblNum != null && mEditError != null) {
                                int num = mEditError.getText().toString().length();
                                mLblNum.setText(num + "/" + mCount);
                            }
                        }
                        mEditError = (EditText) mEditWidgetError.getObject();
                        mEditError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                        if (mEditError != null) {
                            mEditError.setSingleLine(false);
                            CldFeedbackUtils.checkValid_RealTime(5, mEditError, new MyOnTextChangeListener());
                            int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                            CldLog.p("parent_type---" + parent_type);
                            // Only parent type 9 changes this field: "E24" and "E23" get preset
                            // error text, and "E21" gets a hint from resources.
                            if (parent_type == 8) {
                                if (modeName.equals("E101")) {
                                } else if (modeName.equals("E10_11")) {
                                }
                            } else if (parent_type == 4) {

                            } else if (parent_type == 9) {
                                if (modeName.equals("E24")) {
                                    mEditError.setText("导航路径中语音播报存在错误");
                                } else if (modeName.equals("E23")) {
                                    mEditError.setText("导航路径中电子眼提醒存在错误");
                                } else if (modeName.equals("E21")) {
                                    String errorHint = CldNaviUtil.getString(R.string.feedback_error_hint);
                                    mEditError.setHint(errorHint);
                                }
                            }
                        }
                    }
                    break;
                case 7:
                    CldFeedbackUtils.addEmptyView(layer, getContext());
                    // Row 7 is the contact or link field; the link check at submit reads it
                    // through mEditLink.
                    mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtNumber");
                    if (mEditWidgetLink != null) {
                        mEditLink = (EditText) mEditWidgetLink.getObject();
                        mEditLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                        CldFeedbackUtils.checkValid_RealTime(3, mEditLink, new MyOnTextChangeListener());
                    }
                    break;
            }
            return childView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View childView) {
            return null;
        }

    }

    /**
     * Reacts to edits in the bound fields. It does nothing once the mode is detached. It
     * recomputes the submit state after each handled edit.
     */
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public void onTextChange(EditText edt) {
            if (!isAdded()) {
                return;
            }
            if (edt == mEditError) {
                // Within the limit the counter shows the length, e.g. 42 characters gives "42/300"
                // and an empty field gives "0/300".
                if (mEditError.length() <= mCount) {
                    if (mEditError.length() == 0) {
                        mLblNum.setText("0/" + mCount);
                    } else {
                        mLblNum.setText(mEditError.length() + "/" + mCount);
                    }
                }
                if (mEditError.length() > mCount && mLblNum != null) {
                    int num = mLblNum.getText().toString().length();
                    mLblNum.setText(num + "/" + mCount);
                }
            } else if (mEdtText != null && edt == mEdtText) {
                curAddr = mEdtText.getText().toString();
                // The address is locked only when a map point exists and the typed text is
                // non-empty and differs from that point's debugInfo. Clearing the field, or typing
                // the map's text back, unlocks it.
                isLockAddr = mReturnRPPoint != null && !TextUtils.isEmpty(curAddr) && !curAddr.equals(mReturnRPPoint.debugInfo);
            }
            checkSubmitStatus();
        }

        /**
         * Rejects input with emoji in every watched field except the error description.
         */
        @Override
        public boolean isInputValid(EditText edt, String source) {
            boolean isemojiInput = CldFeedbackUtils.hasEmojiCharacter(source);
            boolean cantEmoji = edt != mEditError;
            return !(isemojiInput && cantEmoji);
        }

    }

    /**
     * Only group 0 responds, by starting the map or road selection.
     */
    private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget widLayer, int nIndex) {
            if (nIndex == 0) {
                choosePointMap();
            }

        }
    }

    /**
     * One listener instance serves the bound buttons and the image row set up by setupImageItem.
     */
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected String getModeName() {
        // Layout name loaded for this mode.
        return "E42.lay";
    }

    private String photoPath = null;

}
