/*
 * Runs a place-feedback form whose eleven-row list holds edit fields for name, address, phone,
 * problem description and link, plus a place-type picker and an image slot. On init it reads the
 * feedback key, id and type from the intent and the shared POI from the feedback manager, then
 * binds the return and submit buttons and installs the list adapter, which assigns and wires each
 * EditText field when its row is rendered. Text watchers, map-pick callbacks and the type picker
 * write into shared fields (curName, curAddr, mReturnRPPoint, category) and then call
 * updateSubmitStatus, which enables or disables submit. Submitting validates the fields and calls
 * one of four submit routines, chosen by the parent type of the feedback type.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldModeE11 extends CldModeBaseE{
	private final String TAG = "CldModeE11";
	protected static final String tag = "E11";
	
	/**
	 * Ids 1 to 4 are the cases HMIOnCtrlClickListener switches on.
	 */
	protected final int WIDGET_ID_BTN_RETURN = 1;
	protected final int WIDGET_ID_BTN_SUBMIT = 2;
	protected final int WIDGET_ID_BTN_CHOOSEPOINTONMAP = 3;
	protected final int WIDGET_ID_LBL_CHOOSEPOINTONMAP = 4;
	protected final int REQUEST_CHOOSE_MAP = 1;
	/**
	 * Posted by the address touch listener from setEditClickListener and handled in AddPicHandler.
	 */
	private final int MSG_ID_CHOOSEPOINTONMAP = 2;
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that constructs
	 * this mode.
	 */
	protected AddPicHandler handler = new AddPicHandler();
	/**
	 * Row count returned by getGroupCount; rows 3, 5, 7 and 9 get no setup in getGroupData.
	 */
	protected final int LISTNUM = 11;
	
	protected HFButtonWidget btnSubmit = null;
	protected HFEditWidget editWidgetName = null;
	protected HFEditWidget editWidgetAddress = null;
	protected HFEditWidget editWidgetPhone = null;
	protected HFEditWidget editWidgetLink = null;
	protected HFEditWidget editWidgetError = null;
	protected EditText editName = null;
	protected EditText editAddress = null;
	protected EditText editPhone = null;
	protected EditText editLink = null;
	protected EditText editError = null;
	/**
	 * Character limit shown in the description counter, e.g. "42/300".
	 */
	protected int count = 300;
	protected HFLabelWidget lblNum = null;
	protected String mFeedbackKey = null;
	/**
	 * Stays -1 when the intent is null or lacks the extra.
	 */
	private int mFeedbackType = -1;
	private String mFeedbackId;
	protected HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
	protected Uri uri = null;
	/**
	 * Mirrors of the name and address text, so a re-rendered row gets its text back.
	 */
	private String curName;
	private String curAddr;
	private int edtErrorBaseHeight = 0;
	private int lblBaseTop = 0;
	private HFLayerWidget mLayerQuestion;
	private View mBlankView;
	/**
	 * When true, updateSubmitStatus applies the name and address rules; when false it defers to
	 * isCanSubmit.
	 */
	protected boolean isFather = true;
	/**
	 * POI supplied by the feedback manager at init; it gives the initial address, the phone and
	 * the fallback coordinates for parent types 3 and 10.
	 */
	private CldSearchSpec.CldPoiInfo mPoiSpec;
	/**
	 * POI picked on the map; null until a pick returns, and address-type feedback cannot be
	 * submitted without it.
	 */
	private CldSearchSpec.CldPoiInfo mReturnRPPoint;
	private String category;
	private HFLabelWidget lblRequired;
	/**
	 * Original bounds of btnMap, captured once, so its width can be restored after being set to 0.
	 */
	private HFWidgetBound mapBound;
	/**
	 * True when the address field acts as a map-pick prompt instead of showing text.
	 */
	private boolean isShowClickOn;
	/**
	 * Set when updateSubmitStatus writes curAddr into the address field; after that, ACTION_DOWN
	 * no longer opens map selection and newly built address rows skip onTouchListener.
	 */
	private boolean reFlag = false ;
	/**
	 * True when the typed address differs from the picked POI's debugInfo, so a later pick does
	 * not overwrite it.
	 */
	private boolean isLockAddr;
	private HFImageWidget imgLine5;
	@Override
	protected boolean onInit() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 不启动输入框软盘
		getIntentData();
		initControls();
		initTel();
		return super.onInit();
	}

	/**
	 * Fills curAddr only for parent types 3 and 10, as the POI name followed by its address (name
	 * "A", address "B" gives "AB"), or "" with no POI; for other types curAddr stays null until a
	 * map pick.
	 */
	protected void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mFeedbackKey = intent
					.getStringExtra("tag_feedback_key");
			mFeedbackId = intent.getStringExtra("tag_feedback_id");
			mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
		}
		mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
		curName = mFeedbackKey;
		int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
		if(parent_type == 3 || parent_type == 10){
			curAddr = mPoiSpec == null ? "" : mPoiSpec.name + mPoiSpec.address;
		}
		CldLog.p("CldFeedBackParam---curName-" + curName + "-curAddr-"
				+ curAddr);
	}
	

	@Override
	protected boolean initLayers() {
		return false;
	}
	
	@Override
	protected boolean initControls(){
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 不启动输入框软盘
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
		bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, true);
		btnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
		
		btnSubmit.setEnabled(false);
		
		mList = (HFExpandableListWidget) findWidgetByName("ListLocation");
		if(mList != null){
			mList.setEnableLayoutChildFocus(false);
			int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
			if( parentType == 2 || parentType == 1){
				isShowClickOn = true;
			}
			mList.setAdapter(new HMIListAdapter());
			mList.notifyDataChanged();
			mList.setOnGroupClickListener(new HMIListGroupClickListener());
			//请检查当前listitem的值，来更新提交按钮的
			updateSubmitStatus(true);
		}
		return true;
	}
	
	/**
	 * Consulted only when isFather is false.
	 */
	public boolean isCanSubmit(){
		return true;
	}
	
	/**
	 * Guards the address touch listener so a touch sequence posts one map-pick message; reset each
	 * time setEditClickListener runs.
	 */
	private boolean isLock;

	private void initTel() {
		if(mPoiSpec !=null){
			if(editPhone !=null){
				editPhone.setText("" + mPoiSpec.telNum);
			}
		}
	}

	/**
	 * With isFather, types 3 and 10 need only a non-empty name; every other type also needs a
	 * picked POI and non-empty address text, and its address hint becomes the required-address
	 * text. Example: type 1 with a name typed but no map pick leaves submit disabled. getFeedName
	 * counts an image file name as a name.
	 */
	private void updateSubmitStatus(boolean isRefrushEidt) {
		boolean canSub = true;
		boolean needAddr = false;
		if (isFather) {
			int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType) ;
			if (parent_type == 3|| parent_type == 10) {
				canSub = true;
			} else {
				if (mReturnRPPoint != null && editAddress != null  && editAddress.length() > 0) {
					canSub = true;
				} else {
					canSub = false;
				}
				needAddr = true;
			}
			if(!TextUtils.isEmpty(getFeedName()) && canSub){
				btnSubmit.setEnabled(true);
			}else{
				btnSubmit.setEnabled(false);
			}
		} else {
			btnSubmit.setEnabled(isCanSubmit());
		}
		// The hint is refreshed whenever the field is empty, so it follows the needAddr choice
		// above.
		if(editAddress != null && editAddress.length() == 0){//只要为空就显示提示信息
			String addt_Hit = CldNaviUtil.getString(R.string.feedback_input_addr);
			if(needAddr){
				addt_Hit = CldNaviUtil.getString(R.string.feedback_input_need_addr);
			}
			editAddress.setHint(addt_Hit);
		}
		// Only callers passing true overwrite the address text; text-change callbacks pass false
		// so typing is not replaced.
		if(isRefrushEidt){
			CldLog.p("updateDataStatus-----curName--" + curName + "curAddr" +  curAddr);
			if(editAddress != null){
				reFlag = true;
				editAddress.setText(curAddr);
			}
		}
	}

	/**
	 * Fields whose rows were never built read as ""; the location is the map pick, falling back to
	 * the original POI's coordinates for types 3 and 10.
	 */
	private void clickSub() {
		CldInputMethodHelper.hideSoftInput(getActivity());
		//数据校验以及提交服务器
		String remarkInfo = editLink == null ? "" : editLink.getText().toString();
		String feedbackRemark = editError == null ? "" : editError.getText().toString();
		String place = getFeedName();//名称
		String address = editAddress == null ? "" : editAddress.getText().toString();//地址
		String tel = editPhone == null ? "" : editPhone.getText().toString();//电话
		List<String> flag_category = new ArrayList<String>();
		flag_category.add("");
		HPDefine.HPWPoint locpoint = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
		int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType) ;
		if(parent_type == 3|| parent_type == 10){//新增点
			if(locpoint == null && mPoiSpec != null){
				locpoint = new HPDefine.HPWPoint();
				locpoint.x = mPoiSpec.getX();
				locpoint.y = mPoiSpec.getY();
			}
		}
		
		boolean checkedName = checkName();
		boolean checkedAddr = true;
		// Types 3 and 10 skip the address check.
		if(parent_type != 3 && parent_type != 10){//非新增点、我的位置需要地址
			checkedAddr = CldFeedbackUtils.checkValid_Feedback_Addr(editAddress , true);
		}
		boolean checkedTel = CldFeedbackUtils.checkValid_Feedback_Tel(editPhone, true);
		boolean checkedLink = CldFeedbackUtils.checkValid_Feedback_LinkInfo(editLink , true);
		if(!checkedName){
			checkedName = TextUtils.isEmpty(getFeedName());
		}
		// Nothing is submitted unless all four checks pass. Types 3 and 10 pass "" where types 1
		// and 2 pass the address and pass the address where they pass the phone, so no phone is
		// sent; other parent types send nothing.
		if (checkedAddr && checkedName && checkedTel && checkedLink) {
			int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
			CldLog.p("parent_type---" + parentType);
			if(parentType == 1){//APP反馈
				CldFeedbackUtils.submitFeedback_AppFeedback(mFeedbackType,feedbackRemark, remarkInfo, flag_category, place, address, tel, category, locpoint, imgPath);
			}else if(parentType == 2){//搜索页
				CldFeedbackUtils.submitFeedback_Searchpage(mFeedbackType,feedbackRemark, remarkInfo, flag_category, place, address, tel, category, locpoint, imgPath);
			}else if(parentType == 3){//新增点重新选点后data2传""
				CldFeedbackUtils.submitFeedback_AddNew(mFeedbackType,feedbackRemark, remarkInfo, flag_category, place, "", address, category, locpoint, imgPath);
			}else if(parentType == 10){//我的位置
				CldFeedbackUtils.submitFeedback_MyLoc(mFeedbackType,feedbackRemark, remarkInfo, flag_category, place, "", address, category, locpoint, imgPath);
			}
		}
	}

	/**
	 * Shows a toast and returns false for an empty name or one over 256 characters; 1 to 256
	 * characters pass, 257 fail.
	 */
	private boolean checkName() {
		String v = getFeedName();
		boolean check = false;
		if(TextUtils.isEmpty(v)){
			CldModeUtils.showToast(R.string.feedback_err_name);
		}else{
			if(v.length() > 256){
				CldModeUtils.showToast(R.string.feedback_err_name_limit);
			}else{
				check = true;
			}
		}
		return check;
	
	}
	
	/**
	 * Returns "" before the name row is built; with empty text and at least one image, the first
	 * image's file name stands in.
	 */
	protected String getFeedName(){
		if(editName == null){
			return "";
		}
		String v = editName.getText().toString();
		if(TextUtils.isEmpty(v) && imgPath != null && imgPath.size() > 0){
			v = CldFile.getFileName(imgPath.get(0));
		}
		return v;
	}

	@Override
	protected boolean onReEnter() {
		if(editAddress != null){
			editAddress.setCursorVisible(true);
		}
		if(editError != null){
			editError.setCursorVisible(true);
		}
		if(editLink != null){
			editLink.setCursorVisible(true);
		}
		if(editName != null){
			editName.setCursorVisible(true);
		}
		if(editPhone != null){
			editPhone.setCursorVisible(true);
		}
		return super.onReEnter();
	}

	
	/**
	 * Shows either a map-pick hint with empty text or curAddr in grey. The listener consumes the
	 * touch and defers the pick to the handler. A View keeps one OnTouchListener, so in
	 * getGroupData this one is replaced by onTouchListener whenever reFlag is false.
	 */
	private void setEditClickListener(EditText editAddress) {
		if(editAddress == null){
			return;
		}
		if(isShowClickOn){
			editAddress.setText("");
			editAddress.setHint("地图选点");
			editAddress.setHintTextColor(Color.parseColor("#00c670"));
		}else{
			editAddress.setText(curAddr);
			editAddress.setTextColor(Color.parseColor("#777777"));
		}
		isLock = false;
		CldLog.p("CldModeE11---mAddrEdit.setOnTouchListener");
		editAddress.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!isShowClickOn || isLock){
					return false;
				}
				CldLog.p("CldModeE11---mAddrEdit.onClick");
				isLock = true;
				handler.sendEmptyMessage(MSG_ID_CHOOSEPOINTONMAP);
				return true;
			}
		});
	}

	@Override
	protected boolean refreshList() {
		if(editName != null){
			if (imgPath != null && imgPath.size() > 0) {
				editName.setHint("选填");
			} else {
				editName.setHint("必填");
			}
		}
		boolean refreshed = false;
		updateSubmitStatus(false);
		if(layerImgs != null){
			String descStr = getString(R.string.feedback_image_tips_other);
			setupImageItem(layerImgs, mListener, descStr);
			refreshed = true;
		}
		return refreshed;
	}

	@Override
	protected String getModeName() {
		return "E11.lay";
	}
	
	/**
	 * Returns true for every event, so touches never reach the field; only ACTION_DOWN opens map
	 * selection, and only while reFlag is false, so a drag does not trigger repeats.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() != MotionEvent.ACTION_UP){
				if(event.getAction() == MotionEvent.ACTION_DOWN && !reFlag ){
					//点击文本框功能。滑动没有点击效果
					CldInputMethodHelper.hideSoftInput(getActivity());
					CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint , mPoiSpec, new OnPoiSelectedListner(false));
				}
			}
			return true;
		}
	};
	/**
	 * Maps the tag set in getGroupData back to its field and shows the cursor only while that
	 * field has focus.
	 */
	View.OnFocusChangeListener focusChangeLis = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			CldLog.i("==eddonFocusChange==" + v.getTag());
			EditText edit = null;
			if(v.getTag().equals("name")){
				edit = editName;
			}else if(v.getTag().equals("address")){
				edit = editAddress;
			}else if(v.getTag().equals("phone")){
				edit = editPhone;
			}else if(v.getTag().equals("issue")){
				edit = editError;
			}else if(v.getTag().equals("link")){
				edit = editLink;
			}
			if (hasFocus) {
				edit.setCursorVisible(true);
			} else {
				edit.setCursorVisible(false);
			}
		}
	};
	
	/**
	 * Eleven childless rows configured by index; each render reassigns the matching field from the
	 * row's layer.
	 */
	protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{
		
		@Override
		public int getGroupCount() {
			return LISTNUM;
		}
		
		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}
		
		@Override
		public View getGroupData(int groupIndex, View groupView) {
			HFLayerWidget layer = (HFLayerWidget)groupView;
			// Lets the edit fields inside a row take focus before the row itself.
			layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			switch (groupIndex) {
			case 0:
				CldFeedbackUtils.addEmptyView(layer, getContext());
				editName = CldFeedbackUtils.initEdit(layer, editWidgetName , editName ,"edtText");
				if(editName != null){
					editName.setTag("name");
					editName.setOnFocusChangeListener(focusChangeLis);
					// Restores the name typed before the row was rebuilt.
					editName.setText(TextUtils.isEmpty(curName)?"":curName);
				}
				CldFeedbackUtils.checkValid_RealTime(0 , editName ,new MyOnTextChangeListener());
				
				if (imgPath != null && imgPath.size() > 0) {
					editName.setHint("选填");			
				} else { 
					editName.setHint("必填");			
				}
				lblRequired = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblRequired");

				break;
			case 1://地图选点
				
				CldFeedbackUtils.addEmptyView(layer, getContext());
				HFLabelWidget lblClickOn = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblClickOn");
				HFButtonWidget btnMap = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnMap");
				HFEditWidget valueText2 = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtText2");
				editAddress = CldFeedbackUtils.initEdit(layer, editWidgetAddress , editAddress ,"edtText2");
				editAddress.setTag("address");
				editAddress.setOnFocusChangeListener(focusChangeLis);
				CldFeedbackUtils.checkValid_RealTime(1 , editAddress ,new MyOnTextChangeListener());
				CldModeUtils.initLayControl(WIDGET_ID_BTN_CHOOSEPOINTONMAP , layer , "btnMap", mListener);
				CldModeUtils.initLayControl(WIDGET_ID_LBL_CHOOSEPOINTONMAP , layer , "lblClickOn", mListener);
				CldFeedbackUtils.resetBtnMapBg(layer);
				CldLog.p("getGroupData---isShowClickOn--" + isShowClickOn );
				CldModeUtils.setWidgetVisible(false, lblClickOn);
				// The label is always hidden here; the prompt shows through the edit field's hint
				// instead.
				CldModeUtils.setWidgetVisible(true, valueText2);
				
				HFWidgetBound btnMapBound = btnMap.getBound();
				// Example: a first bound of (600, 10, 80, 60) is kept, and while the prompt is
				// shown the button becomes (600, 10, 0, 60).
				if (mapBound == null && btnMapBound != null) {
					mapBound = new HFWidgetBound(btnMapBound.getLeft(), btnMapBound.getTop(), btnMapBound.getWidth(), btnMapBound.getHeight());
				}
				if(mapBound != null){
					if(!isShowClickOn){
						btnMap.setBound(new HFWidgetBound(mapBound.getLeft(), mapBound.getTop(), mapBound.getWidth(), mapBound.getHeight()));
					} else {//显示地图选点时地图按钮宽度为0
						btnMap.setBound(new HFWidgetBound(mapBound.getLeft(), mapBound.getTop(), 0, mapBound.getHeight()));
					}
				}
				if(editAddress != null){
					setEditClickListener(editAddress);
					int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
					if(parentType == 3 || parentType == 10){
						String addt_Hit = CldNaviUtil.getString(R.string.feedback_input_addr);
						editAddress.setHint(addt_Hit);
					}
				}
				if(!reFlag){
					editAddress.setOnTouchListener(onTouchListener);
					layer.setOnTouchListener(onTouchListener);
				}
				break;
			case 2://联系电话
				CldFeedbackUtils.addEmptyView(layer, getContext());
				editPhone = CldFeedbackUtils.initEdit(layer, editWidgetPhone , editPhone ,"edtText3");
				editPhone.setTag("phone");
				// The hint appears only when no number, e.g. one filled by initTel, is present.
				if(TextUtils.isEmpty(editPhone.getText().toString())){
					editPhone.setHint("请输入地点座机或手机号码");
				}
				editPhone.setOnFocusChangeListener(focusChangeLis);
				CldFeedbackUtils.checkValid_RealTime(4 , editPhone , new MyOnTextChangeListener());
				break;
				
			case 4://地点类型
				// Its clicks go to HMIListGroupClickListener, which writes the chosen category
				// here.
				lblType = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblType1");
				break;
			case 6:
				String descStr = getString(R.string.feedback_image_tips_loc);
				setupImageItem(layer, mListener, descStr);
				break;
			case 8://问题描述
				// The layer, divider line and blank view are kept so the description watcher can
				// resize them as the text grows.
				mLayerQuestion = layer;
				imgLine5 = (HFImageWidget) layer.findWidgetByName("imgLine5");
				mBlankView = CldFeedbackUtils.addEmptyView(layer, getContext());
				editError = CldFeedbackUtils.initEdit(layer, editWidgetError , editError ,"edtEditor_ML");
				editError.setTag("issue");
				editError.setOnFocusChangeListener(focusChangeLis);
				if(editError != null){
					editError.setSingleLine(false);
					CldFeedbackUtils.checkValid_RealTime(5 , editError ,new MyOnTextChangeListener());
				}
				// The counter label is looked up once and starts at "0/300".
				if(lblNum == null){
					lblNum  = (HFLabelWidget)CldModeUtils.findWidgetByName(layer, "lblPages");
					if(lblNum != null){
						lblNum.setText("0/"+count);
					}
				}
				break;
			case 10:
				CldFeedbackUtils.addEmptyView(layer, getContext());
				editLink = CldFeedbackUtils.initEdit(layer, editWidgetLink , editLink ,"edtNumber");
				editLink.setTag("link");
				editLink.setOnFocusChangeListener(focusChangeLis);
				CldFeedbackUtils.checkValid_RealTime(3 , editLink ,new MyOnTextChangeListener());
				break;
				
			default:
				break;
			}
			if(layer != null){
				// Re-lays out and redraws the reused layer after its widgets change.
				layer.forceLayout();
				layer.postInvalidate();
			}
			return groupView;
		}
		
		@Override
		public View getChildData(int groupIndex, int childIndex, View childView) {
			return null;
		}
	}
	/**
	 * Runs the map pick after the touch callback has returned; passing true is the same flag the
	 * label click uses.
	 */
	class AddPicHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_ID_CHOOSEPOINTONMAP){
				CldInputMethodHelper.hideSoftInput(getActivity());
				CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint , mPoiSpec, new OnPoiSelectedListner(true));
			}
			super.handleMessage(msg);
		}
	}
	
	
	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{
		@Override
		public void OnClick(HFBaseWidget control, HFLayerWidget widget, int index) {
			switch (index) {
			case 4:
				CldInputMethodHelper.hideSoftInput(getActivity());
				editAddress.setCursorVisible(false);
				editError.setCursorVisible(false);
				editLink.setCursorVisible(false);
				editName.setCursorVisible(false);
				editPhone.setCursorVisible(false);
				CldFeedbackMgr.getInstance().createPoiTypeMode(new CldFeedbackMgr.FeedBackPOITypeListener() {
					
					@Override
					public void onComplete(String strPoiType) {
						category = strPoiType;
						if(lblType !=null && !TextUtils.isEmpty(category)){
							lblType.setText(category);
						}
					}
					
					@Override
					public void onFailed() {
						
					}
				});
				break;
			default:
				break;
			}


		}

	}
	private HFLabelWidget lblType ;
	/**
	 * The map button and label both open map selection; they differ only in the flag passed to
	 * OnPoiSelectedListner. onCtrlClick runs after every click, handled or not.
	 */
	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_RETURN:
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SUBMIT:
				clickSub();
				break;
			case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
				CldInputMethodHelper.hideSoftInput(getActivity());
				CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint , mPoiSpec, new OnPoiSelectedListner(false));
				break;
			case WIDGET_ID_LBL_CHOOSEPOINTONMAP:
				CldInputMethodHelper.hideSoftInput(getActivity());
				CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint , mPoiSpec, new OnPoiSelectedListner(true));
				break;
			default:
				break;
			}
			onCtrlClick(widget);
		}

	}
	class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener{
		
		@Override
		public void onTextChange(EditText editView) {
			// Ignores changes once the mode is no longer added.
			if(!isAdded()){
				return;
			}
			if(editView.equals(editError)){
				// At or under the limit the counter shows the current length, e.g. 42 characters
				// gives "42/300".
				if(editError.length() <= count){
					if(editError.length() == 0){
						lblNum.setText("0/"+count);
					}else{
						lblNum.setText(editError.length()+"/"+count);
					}
				}
				if(editError.length() > count){//超过字数上限
					if(lblNum != null){
						lblNum.setText((lblNum.getText().toString().length() + "/" + count));
					}
				}
				//适配
				HFModesManager.measureView(editError);//获得editError宽高
				if(mLayerQuestion != null){
					HFModesManager.measureView(mLayerQuestion);//获得问题描述所在的布局的 宽高
					if(imgLine5 != null){
						HFWidgetBound bound = imgLine5.getBound();
						if(bound != null){
							// Pins the divider to the layer's bottom: a measured height of 240 and
							// a line height of 2 put its top at 238.
							bound.setTop(mLayerQuestion.getMeasuredHeight() - bound.getHeight());
							imgLine5.setBound(bound);
						}
					}
					// Falls back to a child tagged "text" when addEmptyView returned nothing.
					if(mBlankView == null){//有可能为空
						View childView = mLayerQuestion.findViewWithTag("text");
						if(childView != null && childView instanceof TextView){
							mBlankView  = (TextView)childView;
						}
					}
					if(mBlankView != null){
						AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mBlankView.getLayoutParams();
						if(lp == null){
							lp = new AbsoluteLayout.LayoutParams(mLayerQuestion.getWidth(), mLayerQuestion.getHeight(), 0, 0);
						}
						// Stretches the blank view to the layer's measured height so it covers the
						// grown description.
						lp.height = mLayerQuestion.getMeasuredHeight();
						mBlankView.setLayoutParams(lp);
					}
				}
			}else if(editView == editName){
				curName = editName.getText().toString();
			}else if(editView == editAddress){
				curAddr = editAddress.getText().toString();
				// Example: a picked POI's debugInfo "X" with typed text "Y" locks the address;
				// retyping "X" unlocks it.
				isLockAddr = (mReturnRPPoint != null && !TextUtils.isEmpty(curAddr) && !curAddr.equals(mReturnRPPoint.debugInfo));
			}
			updateSubmitStatus(false);
		}

		@Override
		public boolean isInputValid(EditText editView, String content) {
			boolean hasEmojiChar = CldFeedbackUtils.hasEmojiCharacter(content);
			if(editView != editError && hasEmojiChar){//只有问题描述可以输入表情
				return false;
			}
			if(editView == editPhone){
				return content.matches("^\\d+$");
			}
			return true;
		}
	}
	
	protected class OnPoiSelectedListner extends CldFeedbackPoiSelect{

		public OnPoiSelectedListner(boolean isClearBegin) {
			super(isClearBegin);
		}

		@Override
		public void onPoiselectedResult(CldSearchSpec.CldPoiInfo poiSpec) {
			if(poiSpec == null){
				return;
			}
			mReturnRPPoint = poiSpec;
			if(!TextUtils.isEmpty(mReturnRPPoint.debugInfo) && !isLockAddr){//地址被手动修改过时不覆盖
				curAddr = mReturnRPPoint.debugInfo;
			}
			CldLog.p("onPoiselected---curAddr--" + curAddr);
			Handler mainHandler = new Handler(Looper.getMainLooper());
			// Posts the UI update to the main Looper, so list and button changes run on the main
			// thread whichever thread delivers the result.
			mainHandler.post( new Runnable() {
				@Override
				public void run() {
					if(mList != null){
						boolean notclick = TextUtils.isEmpty(mReturnRPPoint.name);
						// The prompt stays only when isFirstSelect() holds and the POI has no
						// name; notifyDataChanged rebuilds the rows, and updateSubmitStatus(true)
						// writes curAddr into the field and sets reFlag.
						isShowClickOn = isFirstSelect() && notclick;
						mList.notifyDataChanged();
						updateSubmitStatus(true);
					}
				}
			});
		
		}

	}
	
}
