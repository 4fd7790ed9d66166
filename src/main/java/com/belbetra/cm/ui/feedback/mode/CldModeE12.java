/*
 * Builds a feedback form on an expandable list whose rows hold edit fields for a name, a road
 * name, a location, a problem description and contact details, plus an image row, with a submit
 * button that sends the entered data. onInit reads the intent extras and the manager's POI before
 * initControls attaches the adapter, so the cached name and address exist when the rows are first
 * built. Picking a point on the map goes through CldFeedbackMgr.selectPoiFromMap; its listener
 * stores the returned point, may replace the cached address, then rebuilds the list and re-checks
 * the submit button on the main looper. Text watchers copy each field into fields so that rebuilt
 * rows refill themselves, and every change re-runs updateSubmitStatus. On submit, the parent type
 * of the feedback type picks one of four CldFeedbackUtils submit calls.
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
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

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

import java.util.ArrayList;
import java.util.List;

public class CldModeE12 extends CldModeBaseE {
    /**
     * Ids passed to bindControl and initLayControl and matched in HMIOnCtrlClickListener.onClick;
     * they must stay distinct from each other.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_SUBMIT = 2;                                         // 提交按钮
    private final int WIDGET_ID_BTN_CHOOSEPOINTONMAP = 3;                               // 地图选点按钮
    private final int WIDGET_ID_LBL_CHOOSEPOINTONMAP = 4;
    
    /**
     * The only message AddPicHandler acts on; it opens map point selection with inited set to
     * true.
     */
    private final int MSG_ID_CHOOSEPOINTONMAP = 1;                                      // 地图选点消息

    /**
     * Group count reported to the list; getGroupData fills only positions 0, 1, 2, 4, 6 and 8, and
     * returns the other rows as they came.
     */
    private final int LISTNUM = 9;                                                      // 列表布局中控件的数量

    private HFButtonWidget mbtnSubmit = null;
    // -------------纠错名称-----------------
    private HFEditWidget mEditWidgetName = null;
    // -------------位置-----------------
    private HFEditWidget mEditWidgetLocation = null;
    // -------------路名-----------------
    private HFEditWidget mEditWidgetRoute = null;
    // -------------联系方式-----------------
    private HFEditWidget mEditWidgetLink = null;
    // -------------问题描述-----------------
    private HFEditWidget mEditWidgetError = null;
    /**
     * Raw EditText objects taken from the HF edit widgets when their rows are built; they stay
     * null until then, which is why updateSubmitStatus and the submit branch check for null.
     */
    private EditText mEditName = null;
    private EditText mEditLocation = null;
    private EditText mEditRoute = null;
    private EditText mEditLink = null;
    private EditText mEditError = null;
    private HFImageWidget mImageChooseMap = null;                       // 地图选点按钮

    /**
     * Empty view added to the question layer; onTextChange stretches it to the layer's measured
     * height as the description grows.
     */
    private View mBlankView;

    /**
     * Upper bound shown in the description counter, e.g. "12/300".
     */
    private int mCount = 300;
    private HFLabelWidget mLblNum = null;
    /**
     * Stays -1 when the intent lacks the extra; every branch is chosen from
     * checkParentType_FeedBack of this value.
     */
    private int mFeedbackType = -1;

    protected String mFeedbackKey;
    private CldSearchSpec.CldPoiInfo mPoiSpec;
    /**
     * Set only by OnPoiSelectedListner; for parent types other than 3 and 10 the submit button
     * stays disabled until it is non-null.
     */
    private CldSearchSpec.CldPoiInfo mReturnRPPoint;      // 地图选点后回来的点
    private HFLayerWidget mLayerQuestion;
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    private HMIListAdapter mAdapter = new HMIListAdapter();
    private String mFeedbackId;
    /**
     * Cached field texts so that a row rebuilt by notifyDataChanged gets its previous text back.
     */
    private String curName;
    private String mStrError;
    private String curAddr;
    private String mStrRoute;
    
    /**
     * Created in onInit with the default constructor, so it runs on the looper of the thread that
     * calls onInit.
     */
    private AddPicHandler mHandler;
    
    /**
     * Neither value is read by any code shown here.
     */
    private int edtErrorBaseHeight = 0;
    private int lblBaseTop = 0;

    /**
     * Original bounds of btnMap, captured once, so its width can be zeroed while the prompt shows
     * and restored afterwards.
     */
    private HFWidgetBound mapBound;
    /**
     * True while the location field shows the map-pick prompt instead of an address; initControls
     * sets it for parent types 1 and 2, and each map selection result recomputes it.
     */
    private boolean isShowClickOn;
    /**
     * Becomes true on the first updateSubmitStatus(true); from then on onTouchListener no longer
     * starts selection and is not attached to newly built rows.
     */
    private boolean reFlag = false;

    /**
     * True after the user types an address that differs from the returned point's debugInfo; it
     * keeps later selections from overwriting curAddr.
     */
    private boolean isLockAddr;
    private HFImageWidget imgLine5;
    
    @Override
    protected boolean onInit() {
        // Keeps the keyboard hidden on entry and pans the window rather than resizing it when the
        // keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mHandler = new AddPicHandler();
        // Must run before initControls, because initControls and the adapter read mFeedbackType,
        // curName and curAddr.
        getIntentData();
        initControls();
        return super.onInit();
    }

    private void getIntentData() {
        Intent it = getIntent();
        if (null != it) {
            mFeedbackKey = it.getStringExtra("tag_feedback_key");
            mFeedbackType = it.getIntExtra("tag_feedback_type", -1);
            mFeedbackId = it.getStringExtra("tag_feedback_id");
        }
        mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
        // The name field starts out with the key passed in the intent.
        curName = mFeedbackKey;
        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        
        // 新增地点(3)或我的位置(10)
        if(parent_type == 3 || parent_type == 10 ){
            // The address is name and address joined without a separator, e.g. "A" and "B" give
            // "AB"; for other types curAddr stays null until a point is selected.
            curAddr = mPoiSpec == null ? "" : mPoiSpec.name + mPoiSpec.address;
        }
        CldLog.p("CldFeedBackParam---curName-" + curName + "-curAddr-"
                + curAddr);
    }

    @Override
    protected boolean initControls() {
        // The last two arguments differ between the return and submit buttons; submit is then
        // fetched so updateSubmitStatus can enable or disable it.
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, false);
        mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        mList = (HFExpandableListWidget)findWidgetByName("ListStation");
        if (mList != null){
            mList.setEnableLayoutChildFocus(false);
            int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
            // Set before setAdapter so that row 2 draws the map prompt on its first build.
            if (parent_type == 2 || parent_type == 1) {
                isShowClickOn = true;
            }
            mList.setAdapter(mAdapter);
            mList.notifyDataChanged();
            // Passing true also writes curAddr into the location field, unless the prompt is
            // showing.
            updateSubmitStatus(true);
        }
        return true;
    }
    
    /**
     * Enables submit only when name and route are non-empty and, for types other than 3 and 10, a
     * point was returned and the location is non-empty and not the prompt. Example: type 1 with no
     * returned point gives state_addr false, so the button stays disabled even with name and route
     * filled; type 3 keeps state_addr true.
     */
    private void updateSubmitStatus(boolean self) {
        boolean state_addr = true;// 先默认不需要地址
        boolean state_case = false;
        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        // 新增地点(3)和我的位置(10)以外的类型需要地址
        if (parent_type != 3
                && parent_type != 10) {            
            state_case = true;
            if(null !=mReturnRPPoint && mEditLocation != null && mEditLocation.length() > 0 && !isPromptShown()){
                // 需要地址的，已经选择了rppoi
                state_addr = true;
            }else{
                state_addr = false;
            }
        }
        // Before rows 0 and 1 are built both fields are null and the button is left as it is.
        if (mEditName != null && mEditRoute != null) {
            
            if (mEditName.length() > 0 && mEditRoute.length() > 0 && state_addr) {
                mbtnSubmit.setEnabled(true);
            } else {
                mbtnSubmit.setEnabled(false);
            }

            if (mEditName.length() == 0) {
                String strHintName = CldNaviUtil
                        .getString(R.string.feedback_input_need_name);
                mEditName.setHint(strHintName);
            }
        }

        // For types that require an address the empty location field shows the "address needed"
        // hint, otherwise the plain address hint.
        if (mEditLocation != null && mEditLocation.length() == 0) {
            String strHintLocation = null;
            if (state_case) {
                strHintLocation = CldNaviUtil.getString(R.string.feedback_input_need_addr);
            } else {
                //提示文字
                strHintLocation = CldNaviUtil.getString(R.string.feedback_input_addr);
            }
            mEditLocation.setHint(strHintLocation);
        }

        if (self) {
            CldLog.p("updateDataStatus-----curName--" + curName + "curAddr"
                    + curAddr);
            if (mEditLocation != null) {
                reFlag = true;
                if (!isPromptShown()) {
                    mEditLocation.setText(curAddr);
                }
            }
        }
    }
    
    /**
     * Passes both the last returned point and the original POI; inited reaches the listener as
     * isFirstSelect, which later decides whether the prompt stays in the field.
     */
    private void startChoosePoi(boolean inited){
        CldInputMethodHelper.hideSoftInput(getActivity()); // 隐藏软键盘
        CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec, new OnPoiSelectedListner(inited));
    }

    @Override
    protected boolean onReEnter() {
        // Rebuilds every row so the fields are refilled from the cached strings.
        mList.notifyDataChanged();
        return super.onReEnter();
    }

    /**
     * Shows either the map-pick prompt in the given colour or the cached address in grey; the
     * touch listener set here replaces any earlier one on the field.
     */
    private void setEditClickListener(final EditText edt) {
        if (null == edt) {
            return;
        }
        if(isShowClickOn){
            edt.setText("地图选点");
            edt.setTextColor(Color.parseColor("#00c670"));
        }else{
            edt.setText(curAddr); 
            edt.setTextColor(Color.parseColor("#777777"));
        }
        
        // Reset on each row build so one touch can post the selection message again.
        isLock = false;
        edt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {  //文本框中间被替换成地图选点文字了，点击需要触发startChoosePoi
                    // Consumes the touch only while the prompt shows; isLock lets a single gesture
                    // post at most one message, and the handler starts selection outside the touch
                    // callback.
                    if(isShowClickOn && !isLock){
                        isLock = true;
                        mHandler.sendEmptyMessage(MSG_ID_CHOOSEPOINTONMAP);
                        return true;
                    }
                return false;
            }
        });
    }
    
    private boolean isLock ;

    /**
     * Compares the field text against the same literal that setEditClickListener writes, so the
     * two strings must stay identical.
     */
    private boolean isPromptShown() {
        return isShowClickOn && mEditLocation != null
                && "地图选点".equals(mEditLocation.getText().toString());
    }

    /**
     * 刷新图片控件
     */
    @Override
    protected boolean refreshList() {
        // Rebuilds the image row with the generic tips text when the image layer exists; it
        // returns false when there is nothing to refresh.
        if (layerImgs != null) {
            String strTips = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener, strTips);
            return true;
        }
        return false;
    }

    @Override
    protected String getModeName() {
        return "E12.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    protected class HMIListAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public View getGroupData(int groupPosition, View groupView) {
            // Every group view is used as an HFLayerWidget; FOCUS_AFTER_DESCENDANTS lets the edit
            // field inside take focus before the row does.
            HFLayerWidget lay = (HFLayerWidget)groupView;
            lay.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupPosition) {
            case 0:
                CldFeedbackUtils
                        .addEmptyView(lay, getContext());
                // Each field gets a tag that focusChangeLis maps back to it; the first number
                // passed to checkValid_RealTime differs per field.
                mEditWidgetName = (HFEditWidget)CldModeUtils.findWidgetByName(lay, "edtText");
                if (mEditWidgetName != null) {
                    mEditWidgetName.setText(TextUtils.isEmpty(curName) ? "" : curName);
                    mEditName = (EditText)mEditWidgetName.getObject();
                    mEditName.setTag("name");
                    mEditName.setOnFocusChangeListener(focusChangeLis);
                    CldFeedbackUtils.checkValid_RealTime(0, mEditName, new MyOnTextChangeListener());
                }
                break;
            case 1:
                CldFeedbackUtils.addEmptyView(lay, getContext());
                mEditWidgetRoute = (HFEditWidget)CldModeUtils.findWidgetByName(lay, "edtText2");
                if (mEditWidgetRoute != null) {
                    mEditRoute = (EditText)mEditWidgetRoute.getObject();
                    mEditRoute.setTag("route");
                    mEditRoute.setOnFocusChangeListener(focusChangeLis);
                    mEditRoute.setText(TextUtils.isEmpty(mStrRoute) ? "" : mStrRoute);
                    CldFeedbackUtils.checkValid_RealTime(2, mEditRoute, new MyOnTextChangeListener());
                }
                break;
            case 2:
                CldFeedbackUtils.addEmptyView(lay, getContext());
                // The location row also contains the map button, the map label and the marker for
                // a required field.
                mEditWidgetLocation = (HFEditWidget)CldModeUtils.findWidgetByName(lay, "edtText3");      //带地图的搜索栏
                if (mEditWidgetLocation != null) {
                    mEditLocation = (EditText)mEditWidgetLocation.getObject();
                    mEditLocation.setTag("location");
                    mEditLocation.setOnFocusChangeListener(focusChangeLis);
                    CldFeedbackUtils.checkValid_RealTime(1, mEditLocation, new MyOnTextChangeListener());
                }
                HFLabelWidget mRed2 = (HFLabelWidget)CldModeUtils.findWidgetByName(lay, "lblRed2");
                HFLabelWidget mlblMap = (HFLabelWidget)CldModeUtils.findWidgetByName(lay, "lblClickOn");   //地图选点文字
                HFButtonWidget mbtnMap = (HFButtonWidget)CldModeUtils.findWidgetByName(lay, "btnMap");      //地图选点按钮
                CldModeUtils.initLayControl(WIDGET_ID_BTN_CHOOSEPOINTONMAP, lay, "btnMap", mListener);
                CldModeUtils.initLayControl(WIDGET_ID_LBL_CHOOSEPOINTONMAP, lay, "lblClickOn", mListener);
                HFImageListWidget imgMap = (HFImageListWidget)CldModeUtils.findWidgetByName(lay, "imgMap");
                CldFeedbackUtils.resetBtnMapBg(lay);
                
                CldLog.p("getGroupData---isShowClickOn--" + isShowClickOn);
                
                // The label is hidden on every build; prompt text in the field takes its place.
                CldModeUtils.setWidgetVisible(false, mlblMap);
                CldModeUtils.setWidgetVisible(true, mEditWidgetLocation);
                
                HFWidgetBound bound = mbtnMap.getBound();
                // Bounds are copied only on the first build, so later zero-width bounds never
                // overwrite the saved original.
                if(null == mapBound && null != bound){
                   mapBound = new HFWidgetBound(bound.getLeft(), bound.getTop(), bound.getWidth(), bound.getHeight());
                }
                if(null != mapBound){
                    if(!isShowClickOn){    /*地图选点按钮还原*/
                        mbtnMap.setBound(new HFWidgetBound(mapBound.getLeft(), mapBound.getTop(), mapBound.getWidth(), mapBound.getHeight()));
                    }else{    /*地图选点按钮消失，无点击区域*/
                        // Zero width leaves the button without a hit area while the prompt is
                        // shown, so taps go to the field instead.
                        mbtnMap.setBound(new HFWidgetBound(mapBound.getLeft(), mapBound.getTop(), 0, mapBound.getHeight()));
                    }
                }
              
                int parent_type3 = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                // For these two types the address is optional, so the required marker is hidden
                // and the plain hint is used.
                if (parent_type3 == 3 || parent_type3 == 10) {
                    CldModeUtils.setWidgetVisible(false, mRed2);
                }
                if(mEditLocation != null){
                    setEditClickListener(mEditLocation);
                    if(parent_type3 == 3 || parent_type3 == 10){
                        String strHint = CldNaviUtil.getString(R.string.feedback_input_addr);                  //输入地址信息
                        mEditLocation.setHint(strHint);
                    }
                }
                if(!reFlag){
                    // Set after setEditClickListener, so until reFlag is set this listener wins,
                    // and touching the field or its row starts selection with inited false.
                    mEditLocation.setOnTouchListener(onTouchListener);   /*当文本框中间被点击，会触发startChoosePoi事件*/
                    lay.setOnTouchListener(onTouchListener);
                }
                break;
            case 4:
                // Position 4 holds the images and uses the station tips text.
                String tips = getString(R.string.feedback_image_tips_station);
                setupImageItem(lay, mListener, tips);
                break;
            case 6:
                // Kept so onTextChange can re-measure the layer and move the divider and blank
                // view as the description grows.
                mLayerQuestion = lay;
                
                imgLine5 = (HFImageWidget) lay.findWidgetByName("imgLine4");
                mBlankView = CldFeedbackUtils.addEmptyView(lay, getContext());
                mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(lay, "edtEditor_ML");
                if (mEditWidgetError != null) {
                    mEditError = (EditText) mEditWidgetError.getObject();
                    mEditError.setTag("issue");
                    mEditError.setOnFocusChangeListener(focusChangeLis);
                    if (mEditError != null) {
                        mEditError.setText(TextUtils.isEmpty(mStrError) ? ""
                                : mStrError);
                        // Multi-line entry for the description, and the counter starts from the
                        // cached text length, e.g. an empty cache gives "0/300".
                        mEditError.setSingleLine(false);
                        CldFeedbackUtils
                                .checkValid_RealTime(
                                        5,
                                        mEditError, new MyOnTextChangeListener());
                    }
                }
                mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "lblPages");
                if (mLblNum != null) {
                   int length = TextUtils.isEmpty(mStrError) ? 0 : mStrError.length();
                    mLblNum.setText(length + "/" + mCount);
                }
                break;
            case 8:
                CldFeedbackUtils.addEmptyView(lay, getContext());
                // The contact field restores no cached text on rebuild, unlike the others.
                mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(lay, "edtNumber");
                if (mEditWidgetLink != null) {
                    mEditLink = (EditText) mEditWidgetLink.getObject();
                    mEditLink.setTag("link");
                    mEditLink.setOnFocusChangeListener(focusChangeLis);
                    CldFeedbackUtils
                            .checkValid_RealTime(3,
                                    mEditLink, new MyOnTextChangeListener());
                }
                break;
            }
            return groupView;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // Rows have no children; all content lives in group views.
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition,
                View childView) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

    }
    
    
    /**
     * Finds the field for the view's tag and shows its cursor only while it has focus.
     */
    View.OnFocusChangeListener focusChangeLis = new View.OnFocusChangeListener() {
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            CldLog.i("==eddonFocusChange=="+v.getTag());
            EditText edt = null;
            if(v.getTag().equals("name")){
                edt = mEditName;
            }else if(v.getTag().equals("route")){
                edt = mEditRoute;
            }else if(v.getTag().equals("location")){
                edt = mEditLocation;
            }else if(v.getTag().equals("issue")){
                edt = mEditError;
            }else if(v.getTag().equals("link")){
                edt = mEditLink;
            }
            
            if(hasFocus){
                edt.setCursorVisible(true);
            }else{
                edt.setCursorVisible(false);
            }
        }
    };
    
    /**
     * Consumes every event it receives; only ACTION_DOWN does anything, and only before reFlag is
     * set.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP){
                
            }else if(event.getAction() == MotionEvent.ACTION_DOWN){
                if(!reFlag){
                    startChoosePoi(false);
                }
            }
            return true;
        }
    };
    

    /**
     * Handles the buttons and the map label; after the switch, onCtrlClick is called for every
     * widget, whichever branch ran.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_RETURN:
                CldInputMethodHelper.hideSoftInput(getActivity()); // 隐藏软键盘
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_SUBMIT:
                CldInputMethodHelper.hideSoftInput(getActivity()); // 隐藏软键盘
                //联系方式
                String linkInfo = (mEditLink == null) ? "": mEditLink.getText().toString();
                //问题描述
                String strEditor = (mEditError == null) ? "": mEditError.getText().toString();
                //反馈标题
                String strName = (mEditName == null) ? "" : mEditName.getText().toString();
                //位置信息
                String strLocation = (mEditLocation == null) ? "" : mEditLocation.getText().toString();
                //路名
                String strRoute = (mEditRoute == null) ? "" : mEditRoute.getText().toString();
                
                // The coordinate comes from the returned point; for types 3 and 10 without one it
                // falls back to the original POI's x and y.
                HPDefine.HPWPoint pt = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
                int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                if( (parent_type == 3 || parent_type == 10) 
                        && pt == null && null!=mPoiSpec){
                    pt = new HPDefine.HPWPoint();
                    pt.x = mPoiSpec.getX();
                    pt.y = mPoiSpec.getY();
                }
                List<String> rlist = new ArrayList<String>();
                // The road name is sent as a one-element list.
                rlist.add(strRoute);
                
                // All four checks run with true before anything is sent; the address check is
                // skipped for types 3 and 10, so s2 stays true for them.
                boolean s1 = CldFeedbackUtils.checkValid_Feedback_Name(mEditName, true);
                //新增地点和我的位置不验证地址
                boolean s2 = true;
                if (parent_type != 3
                        && parent_type != 10) {
                    s2 = CldFeedbackUtils.checkValid_Feedback_Addr(
                            mEditLocation, true);
                }
                boolean s3 = CldFeedbackUtils.checkValid_Feedback_RouteName(mEditRoute, true);
                boolean s4 = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);
                if (s2 && s1 && s3 && s4) {
                    // 开始组包并发送
                    parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                    CldLog.p("parent_type---"+parent_type);
                    // Types other than 1, 2, 3 and 10 pass validation but send nothing.
                    if(parent_type == 1){
                        CldFeedbackUtils.submitFeedback_AppFeedback(mFeedbackType,
                                strEditor, linkInfo, rlist, strName,
                                strLocation, "", "", pt, imgPath);
                    }else if(parent_type == 2){
                        CldFeedbackUtils.submitFeedback_Searchpage(mFeedbackType,
                                strEditor, linkInfo, rlist, strName,
                                strLocation, "", "", pt, imgPath);
                    }else if(parent_type == 3){
                        // An empty address or name falls back to the original POI's address and
                        // name, and its uid is sent when the POI exists.
                        String addr = strLocation;
                        if (TextUtils.isEmpty(addr)) {
                            addr = mPoiSpec == null ? "" : mPoiSpec.address;
                        }
                        String name = strName;
                        if (TextUtils.isEmpty(name)) {
                            name = mPoiSpec == null ? "" : mPoiSpec.name;
                        }
                        String uid = mPoiSpec == null ? "" : mPoiSpec.uid;
                        CldFeedbackUtils.submitFeedback_AddNew(mFeedbackType, strEditor,
                                linkInfo, rlist, name, uid, addr, "", pt, imgPath);
                    }else if(parent_type == 10){
                        String addr = strLocation;
                        if (TextUtils.isEmpty(addr)) {
                            addr = mPoiSpec == null ? "" : mPoiSpec.address;
                        }
                        String name = strName;
                        if (TextUtils.isEmpty(name)) {
                            name = mPoiSpec == null ? "" : mPoiSpec.name;
                        }
                        String uid = "";
                        if (null != mPoiSpec ) {
                            uid = mPoiSpec.uid;
                        }
                        CldFeedbackUtils.submitFeedback_MyLoc(mFeedbackType, strEditor,
                                linkInfo, rlist, name, uid, addr,
                                "", pt, imgPath);
                    }
                }
                break;
            case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
                // The button passes false, the label passes true, which changes whether the prompt
                // can remain after selection.
                startChoosePoi(false);
                break;
            case WIDGET_ID_LBL_CHOOSEPOINTONMAP:
                startChoosePoi(true);
                break;
            }
            onCtrlClick(widget);
        }
    }
    
    /**
     * Receives the map selection; isFirstSelect carries the inited flag given to startChoosePoi.
     */
    protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {
        
        public OnPoiSelectedListner(boolean isFirstSelect){
            super(isFirstSelect);
        }

        @Override
        public void onPoiselectedResult(CldSearchSpec.CldPoiInfo poiInfo) {
            // A null result leaves the previous point and the form unchanged.
            if(poiInfo == null){
                return;
            }
            mReturnRPPoint = poiInfo;
          
            if(!TextUtils.isEmpty(mReturnRPPoint.debugInfo)){
                // A non-empty debugInfo replaces the cached address unless the user has locked in
                // typed text.
                if(!isLockAddr){
                    curAddr = mReturnRPPoint.debugInfo;
                }
            }
            // The list rebuild and the submit check are posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                
                @Override
                public void run() {
                    if(mList != null){
                        boolean debugInfoNull = TextUtils.isEmpty(mReturnRPPoint.debugInfo);
                        // The prompt stays only for a first selection whose point has no
                        // debugInfo; any non-empty debugInfo makes the field show the address.
                        isShowClickOn = isFirstSelect() && debugInfoNull;
                        mList.notifyDataChanged();
                        updateSubmitStatus(true);
                    }
                }
            });
        }

    }
    
    
    
    /**
     * Runs map selection with inited true, posted by the touch listener on the location field.
     */
    class AddPicHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ID_CHOOSEPOINTONMAP:
                startChoosePoi(true);
                break;

            default:
                break;
            } 
            super.handleMessage(msg);
        }
        
    }
    
    /**
     * Keeps the cached strings and the description layout in step with typing; every change ends
     * with updateSubmitStatus(false).
     */
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener{
        public MyOnTextChangeListener() {
            
        }
        
        @Override
        public void onTextChange(EditText editText) {
            // Ignores changes that arrive while the mode is not added.
            if(!isAdded()){
                return;
            }
            if (editText.equals(mEditError)) {
                mStrError = mEditError.getText().toString();
                // Within the limit the counter shows the current length, e.g. 12 characters give
                // "12/300".
                if (mEditError.length() <= mCount) {
                    if(mEditError.length()==0){
                        mLblNum.setText("0/" + mCount);
                    }else{
                        mLblNum.setText(mEditError.length() + "/" + mCount);
                    }
                }
                if (mEditError.length() > mCount) {
                    if (mLblNum != null) {
                        mLblNum.setText(mLblNum.getText().toString().length()
                                + "/" + mCount);
                    }
                }
                // Re-measures so the layer's height follows the wrapped description.
                HFModesManager.measureView(mEditError);
                if(null != mLayerQuestion){
                    HFModesManager.measureView(mLayerQuestion);
                    if(null != imgLine5){
                     HFWidgetBound bound = imgLine5.getBound();
                     if(bound != null){
                         // Moves the divider to the layer's bottom edge, e.g. a 400-pixel layer
                         // with a 2-pixel line puts its top at 398.
                         bound.setTop(mLayerQuestion.getMeasuredHeight() - bound.getHeight());
                         imgLine5.setBound(bound);
                     }
                    }
                    
                    // When the blank view was not kept, it falls back to a child tagged "text".
                    if(mBlankView == null){
                        View textv = mLayerQuestion.findViewWithTag("text");
                        if(null != textv && textv instanceof TextView){
                            mBlankView = (TextView)textv;
                        }
                    }
                    if(null != mBlankView){
                        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)mBlankView.getLayoutParams();
                        if(null == params){
                            params = new AbsoluteLayout.LayoutParams(mLayerQuestion.getWidth() , mLayerQuestion.getHeight() , 0, 0);
                        }
                        // Stretches the blank view to the layer's new measured height so it covers
                        // the whole row.
                        params.height = mLayerQuestion.getMeasuredHeight();
                        mBlankView.setLayoutParams(params);
                    }
                }
            } else {
                if (editText == mEditName) {
                    curName = mEditName.getText().toString();
                } else if (editText == mEditLocation) {
                    // The prompt text is not cached as an address.
                    if (!isPromptShown()) {
                    curAddr = mEditLocation.getText().toString();
                    // Locks the address when a point exists and the text is non-empty and differs
                    // from its debugInfo, e.g. typing "B" over "A" locks it.
                    isLockAddr =  (mReturnRPPoint != null && !TextUtils.isEmpty(curAddr) && !curAddr.equals(mReturnRPPoint.debugInfo));
                    }
                } else if (editText == mEditRoute) {
                    mStrRoute = mEditRoute.getText().toString();
                }
            }
            updateSubmitStatus(false); // 更新提交按钮状态
        }

        @Override
        public boolean isInputValid(EditText editText, String value) {
            boolean hasemoji = CldFeedbackUtils.hasEmojiCharacter(value);
            // Only the description field accepts emoji; the other fields reject any value that
            // contains one.
            if(editText == mEditError || !hasemoji){
                return true;
            }
            return false;
        }
        
    }

}
