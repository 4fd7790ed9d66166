/*
 * Runs a feedback screen for reporting bus-route errors, backed by a 13-group expandable list
 * whose rows are rebuilt from the current selection state. At start-up it reads the feedback key,
 * id and type from the Intent and collects station names from the selected bus line. For one
 * parent feedback type it also attaches a map snapshot. Choosing one of four category buttons sets
 * mType (1 to 4) and clears the station selection. The list adapter then shows or hides the
 * station picker, the name and location correction rows and the description field for that
 * category. checkSubmitStatus re-evaluates the submit button after every click, text change or row
 * refresh, and submit gathers the chosen stations, entered texts, picked location and images into
 * one feedback call.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.TransferSegment;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldModeE53 extends CldModeBaseE {

    private HFLabelWidget lbtitle; 
    private HFLabelWidget lblPlace;
    private HFButtonWidget btnSubmit;
    private String modeName;
    
    /**
     * Filled by the adapter when group 1 is built; slot i belongs to category mType i+1, so it
     * stays empty until that row has been drawn.
     */
    protected HFButtonWidget[] checkBtns = new HFButtonWidget[4];
    protected HFEditWidget editWidgetAddress = null;
    protected HFEditWidget editWidgetLink = null;
    protected HFEditWidget editWidgetError = null;
    
    protected EditText nameEdit = null;
    protected EditText editAddress = null;
    protected EditText editLink = null;
    protected EditText editError = null;

    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    
    /**
     * Total group count of the list; the adapter addresses rows as LISTNUM minus an offset, so
     * changing this shifts groups 5, 6, 7, 8, 10 and 12 together.
     */
    private final int LISTNUM = 13;
    private HFLabelWidget lblNum;
    /**
     * Maximum description length shown in the counter label, e.g. "45/300".
     */
    private int count = 300;

    /**
     * Selected category: 0 means nothing chosen yet, and 1 to 4 correspond to the four check
     * buttons in order.
     */
    private int mType = 0;
    protected String mFeedbackKey = null;
    private int mFeedbackType = -1;
    /**
     * Holds the text of the chosen category button; getCheckButtonInfo clears it first, so it
     * never has more than one entry.
     */
    private List<String> userSelectItem = new ArrayList<String>();
    /**
     * Station names in list order; child index i of group 3 and selectedStation[i] both refer to
     * entry i.
     */
    private List<String> busStation = new ArrayList<String>();
    /**
     * Last trimmed description text, used to refill the description field when its row is rebuilt.
     */
    private String curtext = "";
    /**
     * Selection flags parallel to busStation, sized once in getIntentData after the names are
     * collected.
     */
    private boolean[] selectedStation;
    /**
     * Location picked on the map for the location-error category; checkSubmitStatus requires it
     * for category 3, and submit converts it to a point.
     */
    private CldSearchSpec.CldPoiInfo mReturnRPPoint;
    private CldSearchSpec.CldPoiInfo mPoiSpec;
    private String mFeedbackId;

    @Override
    protected boolean initLayers() {
        return false;
    }
    
    private final int WIDGET_ID_BTN_RETURN = 1;
	private final int WIDGET_ID_BTN_SUBMIT = 2;
    private final int WIDGET_ID_BTN_NOT_EXIST = 3;
    private final int WIDGET_ID_BTN_NAME_ERROR = 4;
    private final int WIDGET_ID_BTN_LOC_ERROR = 5;
    private final int WIDGET_ID_BTN_OTHER = 6;
    
    @Override
    protected boolean onInit() {
        // Intent data must come first because the list adapter installed by initControls reads
        // busStation and selectedStation while it builds rows.
        getIntentData();
        initControls();
        return super.onInit();
    }
    
    /**
     * Reads the feedback parameters, builds the station list and selection array, and takes the
     * POI spec from the feedback manager for later map selection.
     */
    protected void getIntentData() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mFeedbackKey = mIntent.getStringExtra("tag_feedback_key");
            mFeedbackId = mIntent.getStringExtra("tag_feedback_id");
            mFeedbackType = mIntent.getIntExtra("tag_feedback_type", -1);
            modeName = mIntent.getStringExtra("tag_feedback_modename");
            
        }
        // getBusStation appends into the busStation field and returns that same list, so the array
        // below always matches its size, e.g. 4 names give 4 flags.
        busStation = getBusStation();
        selectedStation = new boolean[busStation.size()];
        mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
        CldLog.p("CldFeedBackParam---mFeedbackKey" + mFeedbackKey + "-mFeedbackId-" + mFeedbackId);
        // When the parent feedback type is 11, the map widget is captured into a file at the
        // picture path. The path joins imgPath, which submit sends along, only if shotMapBitmap
        // reports success.
        if (CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType) == 11) {
            String tempDir = CldFeedbackImageUtils.getPicPath(getContext());
            boolean bRet = CldFeedbackImageUtils.shotMapBitmap(tempDir, getMapWidget());
            if (bRet) 
                imgPath.add(tempDir);
        }
        
    }
    
    @Override
    protected boolean initControls() {
        lbtitle = getLabel("lblTitle");
        // 软键盘
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The list carries every input row; its adapter decides per group what is visible for the
        // current category.
        mList = (HFExpandableListWidget) findWidgetByName("lstErro");
        if (mList != null) {
            mList.setEnableLayoutChildFocus(false);
            mList.setAdapter(new HMIListAdapter());
            refreshHistoryList();
            mList.setOnChildClickListener(new HFExpandableListWidget.HFOnListChildClickInterface() {
                @Override
                public void OnClick(HFBaseWidget widget, HFLayerWidget view, int groupIndex, int childIndex) {
                    // Only group 3 has children, the stations. Categories 1 and 4 allow several
                    // stations, and categories 2 and 3 allow exactly one.
                    if (groupIndex == 3) {
                        if (mType == 1 || mType == 4) {
                            
                            // Toggles the tapped station, e.g. tapping child 1 twice returns it to
                            // unselected.
                            if (selectedStation[childIndex] == false) {
                                selectedStation[childIndex] = true;
                            } else {
                                selectedStation[childIndex] = false;
                            }
                        } else if (mType == 2 || mType == 3) {
                            // Single choice: tapping child 2 of four stations leaves [false,
                            // false, true, false], clearing any earlier pick.
                            for (int i = 0; i < selectedStation.length; i++) {
                                selectedStation[i] = childIndex == i;
                            }
                            mList.collapseGroup(-1);
                        }
                        checkSubmitStatus();
                        mList.notifyDataChanged();
                    }
                }
            });
        }

        // Submit starts disabled and is enabled only by checkSubmitStatus once the chosen
        // category's requirements are met.
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, true);
        btnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        btnSubmit.setEnabled(false);
        return true;
    }

    /**
     * Maps each of the 13 groups to itself (0 to 12) so group indexes seen by the adapter equal
     * list positions.
     */
    private void refreshHistoryList() {
        int[] groupIndexMapping = new int[LISTNUM];
        for (int i = 0; i <= LISTNUM - 1; i++) {
            groupIndexMapping[i] = i;
        }
        mList.setGroupIndexsMapping(groupIndexMapping);
        mList.notifyDataChanged();
    }

    /**
     * Receives mType, e.g. 3 becomes index 2, so the text of checkBtns[2] is stored. It resets all
     * station selections because their meaning changes with the category, then redraws and
     * re-checks submit.
     */
    private void getCheckButtonInfo(int index) {
        index -= 1;// index从1开始，全0表示没有选中;
        for (int i = 0; i < selectedStation.length; i++) {
            selectedStation[i] = false;
        }
        userSelectItem.clear();
        userSelectItem.add(checkBtns[index].getText().toString());
        mList.notifyDataChanged();
        checkSubmitStatus();
    }
    
    /**
     * The button needs a category, plus per category: 1 needs a station; 2 needs a station and a
     * non-empty corrected name; 3 needs a station, a picked location and a non-empty address text;
     * 4 needs only a non-empty description. Station requirements are checked by scanning
     * selectedStation for any true flag.
     */
    private void checkSubmitStatus() {
        boolean btnEnable = mType > 0;
        boolean state = false;
        for (boolean b : selectedStation) {
            if (b) {
                state = true;
                break;
            }
        }
        switch (mType) {
        case 1:
            btnEnable &= state;
            break;
            
        case 2:
            btnEnable &= (state && !TextUtils.isEmpty(nameEdit.getText()));
            break;
            
        case 3:
            btnEnable &= (state && mReturnRPPoint != null && !TextUtils.isEmpty(editAddress.getText()));
            break;
            
        case 4:
            btnEnable &= !TextUtils.isEmpty(editError.getText());
            break;
            
        default:
            break;
        }
        
        btnSubmit.setEnabled(btnEnable);
    }

    
    /**
     * For each ride segment of the selected bus line it adds the first and last pass station, e.g.
     * segments A..B and C..D give [A, B, C, D].
     */
    protected List<String> getBusStation() {
        String name1;
        String name2;
        List <TransferSegment>busStops= CldBusRouteUtil.getSelectBusLine().ridePlan;
        for(int i = 0;i<busStops.size();i++)
        {
            List <BusStation> busStations = busStops.get(i).passStations;            
            name1 =busStations.get(0).name;
            name2 = busStations.get(busStations.size() - 1).name;
            // A segment is skipped entirely if either end name is empty, so names are always added
            // in pairs.
            if (TextUtils.isEmpty(name1) || TextUtils.isEmpty(name2)) {
                continue;
            }
            busStation.add(name1);
            busStation.add(name2);
   
        }
        
        return busStation;
    }
    
    
    @Override
    public void onPause() {
        // Hides the soft keyboard before leaving so it does not stay over the next screen.
        CldInputMethodHelper.hideSoftInput(getActivity());
        super.onPause();
    }

    @Override
    protected boolean onReEnter() {
        // Moves focus to the title label so no edit field regains focus and reopens the keyboard,
        // then redraws rows that may depend on a newly picked location.
        if (lbtitle != null) {
            ((TextView) lbtitle.getObject()).requestFocus();
        }
        if (mList != null)
            mList.notifyDataChanged();
        return super.onReEnter();
    }
    
    @Override
    protected boolean refreshList() {
        if (layerImgs != null) {
            String strTips = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener, strTips);
            return true;
        }
        return false;
    }

    /**
     * Shared click handler for the top buttons, the four category buttons and the image row. Every
     * click is also forwarded to onCtrlClick for subclass handling.
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_SUBMIT:
                CldInputMethodHelper.hideSoftInput(getActivity());
                // The link and description fields exist only after their rows were built, so
                // unbuilt fields are sent as empty strings.
                String str = editLink == null ? "" : editLink.getText().toString();
                String descri = editError == null ? "" : editError.getText().toString();
                String feedBackKey = mFeedbackKey;
                HPDefine.HPWPoint wPoi = null;
                if (mReturnRPPoint != null) {
                    wPoi = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
                }
                // Category 1 sends every selected station. Categories 2 and 3 send the first
                // selected station followed by the corrected name or address text, and category 4
                // sends only the first selected station.
                List<String> stationName = new ArrayList<String>();
                if (mType == 1) {
                    for (int i = 0; i < selectedStation.length; i++) {
                        if (selectedStation[i]) {
                            stationName.add(busStation.get(i));
                        }
                    }
                } else if (mType == 2) {
                    for (int i = 0; i < selectedStation.length; i++) {
                        if (selectedStation[i]) {
                            stationName.add(busStation.get(i));
                            break;
                        }
                    }
                    stationName.add(nameEdit.getText().toString());
                } else if (mType == 3) {
                    for (int i = 0; i < selectedStation.length; i++) {
                        if (selectedStation[i]) {
                            stationName.add(busStation.get(i));
                            break;
                        }
                    }
                    stationName.add(editAddress.getText().toString());
                 } else if (mType == 4) {
                     for (int i = 0; i < selectedStation.length; i++) {
                         if (selectedStation[i]) {
                             stationName.add(busStation.get(i));
                             break;
                         }
                     }
                 }
                // 提交前检查联系方式的合法性
                if (CldFeedbackUtils.checkValid_Feedback_LinkInfo(editLink, true)) {
                    // Sends type, description, contact, category text, station names, key,
                    // optional point and image paths together; an invalid contact means nothing is
                    // sent and the screen stays open.
                    CldFeedbackUtils.submitFeedback_BusNavi(mFeedbackType, descri, str, userSelectItem, null, stationName, feedBackKey, wPoi, null, imgPath);

                }
                break;

            case WIDGET_ID_BTN_RETURN:
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
                break;

            // Each category button stores its number in mType before getCheckButtonInfo, which
            // derives the button index from it.
            case WIDGET_ID_BTN_NOT_EXIST:
                mType = 1;
                getCheckButtonInfo(mType);
                break;
                
            case WIDGET_ID_BTN_NAME_ERROR:
                mType = 2;
                getCheckButtonInfo(mType);
                break;
                
            case WIDGET_ID_BTN_LOC_ERROR:
                mType = 3;
                getCheckButtonInfo(mType);
                break;
                
            case WIDGET_ID_BTN_OTHER:
                mType = 4;
                getCheckButtonInfo(mType);
                break;
                
            default:
                break;
            }

            // 子类需要对事件响应过程进行子类处理都重写此方法
            onCtrlClick(widget);
        }
    }

    /**
     * Builds group rows by index: 1 category buttons, 3 station picker header, 5 name or location
     * correction, 6 address, 7 category-4 marker, 8 description, 10 contact, 12 images. Every row
     * rebuild ends by re-evaluating the submit button.
     */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public View getGroupData(int item, View itemView) {

            HFLayerWidget it = (HFLayerWidget) itemView;
            it.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            switch (item) {
            case 1:
                checkBtns[0] = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_NOT_EXIST, it, "btnDiverted", mListener);
                checkBtns[1] = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_NAME_ERROR, it, "btnAdjustment", mListener);
                checkBtns[2] = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_LOC_ERROR, it, "btnStop", mListener);
                checkBtns[3] = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_OTHER, it, "btnChange", mListener);
                // With mType 2, btnType is 1, so only checkBtns[1] is highlighted; with mType 0 it
                // is -1 and none is.
                int btnType = mType - 1;// btnType从1开始，全0表示没有选中
                for (int i = 0; i < checkBtns.length; i++) {
                    if (i == btnType) {
                        checkBtns[i].setSelected(true);
                    } else {
                        checkBtns[i].setSelected(false);
                    }
                }
                break;
            // Header of the station picker: lists the chosen stations joined by ";" and is hidden
            // when no category is chosen.
            case 3:
                HFLabelWidget lblRed1 = (HFLabelWidget) CldModeUtils.findWidgetByName(it, "lblRed1");
                HFLabelWidget lblNone = (HFLabelWidget) CldModeUtils.findWidgetByName(it, "lblNone");
                HFLabelWidget lblInevitable = (HFLabelWidget) CldModeUtils.findWidgetByName(it, "lblInevitable");
                StringBuilder place = new StringBuilder();
                for (int i = 0; i < selectedStation.length; i++) {
                    if (selectedStation[i]) {
                        place.append(busStation.get(i)).append(";");
                    }
                }
                // Drops the trailing separator, e.g. "A;C;" becomes "A;C".
                if (place.length() > 0) {
                    place.deleteCharAt(place.length() - 1);
                    lblInevitable.setText(place.toString());
                    lblInevitable.setVisible(true);
                } else {
                    lblInevitable.setVisible(false);
                }
                // Required-field marker shows for categories 1 to 3 (and 0, while the row itself
                // is hidden), but not for category 4, where stations are optional.
                lblRed1.setVisible(mType >= 0 && mType < 4);
                switch (mType) {
                case 1:
                    it.setVisible(true);
                    CldFeedbackUtils.setListLayerVisible(true, it);
                    lblNone.setText("选择不存在的站点");
                    break;

                case 2:
                case 3:
                case 4:
                    it.setVisible(true);
                    CldFeedbackUtils.setListLayerVisible(true, it);
                    lblNone.setText("选择错误的站点");
                    break;

                default:
                    it.setVisible(false);
                    CldFeedbackUtils.setListLayerVisible(false, it);
                    break;

                }
                break;

            // Group 12 hosts the attached-image row.
            case LISTNUM - 1:
                String strTips = getString(R.string.feedback_image_tips_other);
                setupImageItem(it, mListener, strTips);
                break;

            // Group 10: contact field, validated live with rule 3 and checked again before submit.
            case LISTNUM - 3:
                CldFeedbackUtils.addEmptyView(it, getContext());
                editLink = CldFeedbackUtils.initEdit(it, editWidgetLink, editLink, "edtNumber");
                editLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                CldFeedbackUtils.checkValid_RealTime(3, editLink, new MyOnTextChangeListener());
                break;
            // Group 8: description field. The current focus is cleared first so the rebuilt row
            // does not keep a stale focused view.
            case LISTNUM - 5:
                View focusView = getActivity().getCurrentFocus();
                if (focusView != null)
                    focusView.clearFocus();
                CldFeedbackUtils.addEmptyView(it, getContext());
                editError = CldFeedbackUtils.initEdit(it, editWidgetError, editError, "edtDescribe_ML");
                editError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                if (editError != null) {
                    editError.setSingleLine(false);
                    // Restores text typed before the row was rebuilt, since the field is
                    // re-obtained here.
                    if (!curtext.equals("")) {
                        editError.setText(curtext);
                    }
                    CldFeedbackUtils.checkValid_RealTime(5, editError, new MyOnTextChangeListener());
                }
                // The counter label is looked up only once and starts at "0/300".
                if (lblNum == null) {
                    lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(it, "lblPages");
                    if (lblNum != null) {
                        lblNum.setText("0" + "/" + count);
                    }
                }
                break;
            // Group 7 shows its required marker only for category 4, where the description is
            // mandatory.
            case LISTNUM - 6:
                ((HFLabelWidget) CldModeUtils.findWidgetByName(it, "lblRed4")).setVisible(mType == 4);
                break;
            // Group 6: address field, prefilled from the picked location's debugInfo. It is
            // limited to two lines and shown only for category 3 after a location was picked.
            case LISTNUM - 7:
                CldFeedbackUtils.addEmptyView(it, getContext());
                editAddress = CldFeedbackUtils.initEdit(it, editWidgetAddress, editAddress, "edtText_ML");
                editAddress.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                if (editAddress != null) {
                    editAddress.setMaxLines(2);
                    if (mReturnRPPoint != null && !TextUtils.isEmpty(mReturnRPPoint.debugInfo)) {
                        editAddress.setText(mReturnRPPoint.debugInfo);
                    }
                    CldFeedbackUtils.checkValid_RealTime(1, editAddress, new MyOnTextChangeListener());
                }
                boolean addressVisible = mType == 3 && mReturnRPPoint != null;
                CldFeedbackUtils.setListLayerVisible(addressVisible, it);
                it.setVisible(addressVisible);
                break;
            // Group 5 depends on the category: 2 shows an editable corrected-name field, 3 shows a
            // tappable row that opens map selection, and any other category hides the row.
            case LISTNUM - 8:
                CldFeedbackUtils.addEmptyView(it, getContext());
                lblPlace = (HFLabelWidget) CldModeUtils.findWidgetByName(it, "lblPlace");
                HFImageWidget imgAn = (HFImageWidget) CldModeUtils.findWidgetByName(it, "imgAn");
                HFLabelWidget lblCorrectName = (HFLabelWidget) CldModeUtils.findWidgetByName(it, "lblCorrectName");
                HFEditWidget edtText = (HFEditWidget) CldModeUtils.findWidgetByName(it, "edtText");
                // The click listener is cleared first so only category 3 leaves the row tappable.
                it.setOnClickListener(null);
                switch (mType) {
                case 2:
                    it.setVisible(true);
                    CldFeedbackUtils.setListLayerVisible(true, it);
                    lblPlace.setVisible(false);
                    imgAn.setVisible(false);
                    lblCorrectName.setVisible(true);
                    edtText.setVisible(true);
                    if (edtText != null) {
                        nameEdit = (EditText) edtText.getObject();
                        nameEdit.setSingleLine(false);
                        CldFeedbackUtils.checkValid_RealTime(0, nameEdit, new MyOnTextChangeListener());
                    }
                    break;

                case 3:
                    it.setVisible(true);
                    CldFeedbackUtils.setListLayerVisible(true, it);
                    lblPlace.setVisible(true);
                    imgAn.setVisible(true);
                    lblCorrectName.setVisible(false);
                    edtText.setVisible(false);
                    // Text reflects whether a location with a non-empty debugInfo has been picked.
                    String placeMsg = (mReturnRPPoint != null && !TextUtils.isEmpty(mReturnRPPoint.debugInfo))
                            ? "已选择新的位置" : "请选择正确的位置";
                    lblPlace.setText(placeMsg);
                    it.setOnClickListener(chooseLocLinstener);
                    break;

                default:
                    it.setVisible(false);
                    CldFeedbackUtils.setListLayerVisible(false, it);
                    break;
                }
                break;
            default:
                break;
            }
            checkSubmitStatus();
            return itemView;
        }

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupIndex) {
            switch (groupIndex) {
            case 3:
                return busStation.size();
            default:
                return 0;
            }
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View itemView) {
            switch (groupIndex) {
            case 3:
                HFLayerWidget it = (HFLayerWidget) itemView;
                HFLabelWidget choose = (HFLabelWidget) CldModeUtils.findWidgetByName(it, "lblChoose");
                HFImageWidget imageChoose = (HFImageWidget) CldModeUtils.findWidgetByName(it, "imgChoose");
                choose.setText(busStation.get(childIndex));
                CldModeUtils.setWidgetDrawable(imageChoose, (selectedStation[childIndex] == true ? 0xa745 : 0xa744));
                break;
            default:
                return null;
            }
            return itemView;
        }
    }

    /**
     * Reacts to edits in the description, name and address fields by updating the length counter
     * and the submit button.
     */
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public void onTextChange(EditText editext) {
            // Ignores changes after the screen is detached, when widgets may no longer be usable.
            if (!isAdded())
                return;

            if (editext.equals(editError)) {
                // Shows the current length against the limit, e.g. 45 characters give "45/300".
                if (editError.length() <= count) {
                    if (editError.length() == 0) {
                        lblNum.setText("0" + "/" + count);
                    } else
                        lblNum.setText(editError.length() + "/" + count);
                }
                if (editError.length() > count && lblNum != null) {
                    lblNum.setText(lblNum.getText().toString().length() + "/" + count);
                }
                checkSubmitStatus();
            } else if (editext.equals(nameEdit) || editext.equals(editAddress)) {
                checkSubmitStatus();
            }          
            // Saved on every change of any watched field, so the description can be restored when
            // its row is rebuilt.
            curtext = editError.getText().toString().trim();  
        }

        @Override
        public boolean isInputValid(EditText editText, String str) {
            boolean isEmpty = CldFeedbackUtils.hasEmojiCharacter(str);
            if (editText == editError) {
                return true;
            } else {
                return !isEmpty;
            }
        }

    }

    /**
     * Receives the map-picked location, updates the location label and address field, then
     * refreshes the list.
     */
    protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {
        @Override
        public void onPoiselectedResult(CldSearchSpec.CldPoiInfo result) {
            if (result == null) {
                return;
            }
            mReturnRPPoint = result;
            
            // An empty debugInfo is treated as no usable location for the label text.
            String msg = TextUtils.isEmpty(mReturnRPPoint.debugInfo) ?  "请选择正确的位置" : "已选择新的位置";
            lblPlace.setText(msg);
            if (editAddress != null) {
                editAddress.setText(mReturnRPPoint.debugInfo);
            }
            // The list refresh and submit check are posted to the main looper so the widget work
            // runs on the UI thread.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mList != null){
                        mList.notifyDataChanged();
                        checkSubmitStatus();
                    }
                }
            });
        }
    }

    /**
     * Opens map selection seeded with the current pick and the feedback POI spec; the result
     * arrives in OnPoiSelectedListner.
     */
    private View.OnClickListener chooseLocLinstener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec, new OnPoiSelectedListner());
        }
    };

    @Override
    protected String getModeName() {
        return "E53.lay";
    }

}
