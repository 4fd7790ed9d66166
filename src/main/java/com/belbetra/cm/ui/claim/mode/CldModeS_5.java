/*
 * Runs a merchant search screen with a keyword box, a paged result list with pull-down and pull-up
 * paging, and an optional no-result layer. Typing posts handler messages that clear the list and
 * run a text association query. A search button or keyboard action starts a paged merchant search.
 * Results come back through onGetPoiSearchResult, which sets the page counters and fills
 * merchantDatas, and UIHandler then redraws the list on the UI thread. The extra "type" picks the
 * mode: with 1, a tapped item opens the audit flow; any other value sends it to feedback.
 */
package com.belbetra.cm.ui.claim.mode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFTextItem;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.claim.util.CldUiClaimSearchUtil;
import com.belbetra.cm.ui.feedback.util.CldAuditUtil;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户搜索
 */
public class CldModeS_5 extends BaseHFModeFragment implements CldOnPoiSearchResultListener{
	
	/**
	 * These values double as the pullType recorded by handleSearch and as the arg given to
	 * refreshMerchantList: 1 means the association list or a pull-down, and 2 means search results
	 * or a pull-up.
	 */
	private static final int ACTION_TYPE＿ASSOCIATE = 1;
	private static final int ACTION_TYPE＿SEARCH = 2;
	
	/**
	 * Widget and layer IDs passed to bindControl, bindLayer and initEdit, then matched in the
	 * click listener's switch.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_SUBMIT = 2;
	private final int WIDGET_ID_BTN_SEARCH = 3;
	private final int WIDGET_ID_EDIT_SEARCH = 4;
	private final int LAYER_ID_NORESULT = 5;
	private final int WIDGET_ID_TITLE = 6;
	private final int WIDGET_ID_NO_RESULT = 7;
	private final int IMG_ID_NO_RESULT = 8;
	
	private HFExpandableListWidget mSearchListWidget;
	private HFLayerWidget layerHeader ;
	private HFLayerWidget layerFooter ;
	private HFEditWidget editSearch;
	private HFLabelWidget lblPullDown;
	private HFLabelWidget lblPullDownNomore;
	private HFImageWidget imgPullDown;
	private HFTextItem txtTitle;
	private HFLabelWidget lblNoResult;
	private HFImageWidget imgNoResult;
	private HFLabelWidget lblPullUp;
	private HFLabelWidget lblPullUpNomore;
	private HFImageWidget imgPullUp;
	/**
	 * The arrow animation flips the pull arrow, and the loading animation spins the pull image
	 * while a page request runs; both are built in initControls.
	 */
	private RotateAnimation mArrowAnim;
	private RotateAnimation mLoadingAnim;
	
    private HMIOnCtrlClickListener mClickListener = null;
    private UIHandler mHandler =  null;
    /**
     * Shared list behind the adapter; it is filled by association results and by search results,
     * and cleared on each text change.
     */
    private List<CldSearchSpec.CldPoiInfo> merchantDatas = new ArrayList<CldSearchSpec.CldPoiInfo>();
    
    /**
     * Zero-based index of the page shown, taken from the search singleton's page number minus one;
     * totalPage is the page count worked out from the result total.
     */
    private int currentPage = 0;
	private int totalPage = 0;
	/**
	 * Set by handleSearch to 1 for pull-down or 2 for search and pull-up, so sendGetResultMsg can
	 * choose which handler message to post.
	 */
	private int pullType = 0;
	
	/**
	 * Mode flag read from the intent extras; it defaults to 1 when the extra is absent.
	 */
	private int type = 1;
	
	private static final int MSG_ID_CLAIM_ASSOCIATE = 99;
	private static final int MSG_ID_REFRESH_LV = 100;
	private static final int MSG_ID_EDIT_TEXT_CHANGED = 101;
	private static final int MSG_ID_PULL_UP_SUCCESS = 102;
	private static final int MSG_ID_PULL_UP_FAIL = 103;
	private static final int MSG_ID_PULL_UP_NOMORE = 104;
	private static final int MSG_ID_PULL_DOWN_SUCCESS = 105;
	private static final int MSG_ID_PULL_DOWN_FAIL = 106;
	private static final int MSG_ID_PULL_DOWN_NOMORE = 107;
	
	/**
	 * City name used to scope association queries; onResume fills it from the map center and keeps
	 * the old value when the lookup returns an empty name.
	 */
	private String centerCity = "";
	/**
	 * Set when a back key-down arrives, so that a back key-up without a matching down does not
	 * leave the screen.
	 */
	private boolean isClickBackDown = false;
	
	@Override
	protected boolean onInit() {
		// initData must run after initControls because it uses txtTitle, lblNoResult, imgNoResult
		// and the list widget, which are only assigned there.
		super.onInit();
		initControls();
		initLayers();
		initData();
		return true;
	}

	
	private void initData() {
		
		mHandler = new UIHandler(this);
		
		Bundle bundle = this.getIntent().getExtras();
		// Any mode other than 1 hides the submit button, shows the no-result layer with a prompt,
		// and turns off paging until a search succeeds.
		if(bundle != null && bundle.containsKey("type")){
			type =  bundle.getInt("type");
		}
		if(type == 1){
			txtTitle.setText("\u9009\u62e9\u95e8\u5e97");
		}else{
			txtTitle.setText("\u5730\u70b9\u62a5\u9519");
			if(editSearch != null){
				((EditText)editSearch.getObject()).setHint("\u641c\u7d22\u5730\u70b9\u3001\u9053\u8def\u3001\u7ad9\u70b9\u3001\u5546\u6237");
			}
			this.getButton(WIDGET_ID_BTN_SUBMIT).setVisible(false);
			this.getLayer(LAYER_ID_NORESULT).setVisible(true);
			lblNoResult.setText("\u8bf7\u641c\u7d22\u62a5\u9519\u7684\u5730\u70b9");
			mSearchListWidget.setPullDownEnable(false);
			mSearchListWidget.setPullUpEnable(false);
			imgNoResult.setImageDrawable(HFModesManager.getDrawable(53240));
		}
	}

	@Override
	protected boolean initControls() {
		
		// One click listener serves the left, submit and search buttons; onClick dispatches on the
		// widget ID.
		mClickListener = new HMIOnCtrlClickListener();
		this.setListener(mClickListener);
		this.setOnMessageListener(new HMIOnMessageListener());
		
		this.bindControl(WIDGET_ID_BTN_LEFT, "btnLeft" ,mClickListener);
		this.bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit" ,mClickListener);
		this.bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch" ,mClickListener);
		this.bindControl(WIDGET_ID_TITLE,  "lblTitle", null);
		this.bindControl(WIDGET_ID_NO_RESULT,  "lblNoResult", null);
		this.bindLayer(LAYER_ID_NORESULT, "layNoResult", false);
	    this.bindControl(IMG_ID_NO_RESULT,  "imgNoResult", null);
		
	    // 添加下拉刷新动画	
	    LinearInterpolator lin = new LinearInterpolator();
		// The arrow turns 0 to -180 degrees around its center in 650 ms and keeps its end pose;
		// the loading icon turns 0 to 359 degrees forever at the same speed.
		mArrowAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(lin);
		mArrowAnim.setDuration(650);
		mArrowAnim.setFillAfter(true);
		mLoadingAnim = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mLoadingAnim.setInterpolator(lin);
		mLoadingAnim.setDuration(650);
		mLoadingAnim.setRepeatCount(Animation.INFINITE);
		mLoadingAnim.setFillAfter(true);
		
		this.mSearchListWidget = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "ListSearch");
		if(mSearchListWidget != null){
			mSearchListWidget.setAdapter(new HMIListAdapter());
			((ListView)mSearchListWidget.getObject()).setVerticalScrollBarEnabled(false);
			mSearchListWidget.setOnGroupClickListener(new HMIOnGroupClickListener());
			// The list's header and footer layers hold the pull-down and pull-up labels; the
			// footer stays hidden until a search returns rows.
			layerHeader = (HFLayerWidget)mSearchListWidget.getHeaderView();
			layerFooter = (HFLayerWidget)mSearchListWidget.getFootorView();
			if(layerFooter != null){
				layerFooter.setVisible(false);
			}
			mSearchListWidget.setOnHeaderPullDownListener(new HMIListPullDownListener());
			mSearchListWidget.setOnFootorPullUpListener(new HMIListPullUpListener());
		}
		CldModeUtils.initEdit(WIDGET_ID_EDIT_SEARCH, this, "edtSearch", new HMITextChangedListener());
		editSearch = (HFEditWidget)CldModeUtils.findWidgetById(this, WIDGET_ID_EDIT_SEARCH);
		// Sets the search IME action, shows the keyboard and focuses the box; the search button is
		// then hidden while the box is blank.
		initSearchEditState();
		if(editSearch != null){
			if( TextUtils.isEmpty(editSearch.getText().toString().trim())){
				this.getButton(WIDGET_ID_BTN_SEARCH).setVisible(false);
			}
			((EditText)editSearch.getObject()).setOnEditorActionListener(new HMIEditorActionListener());
		}
		txtTitle = (HFTextItem)CldModeUtils.findWidgetById(this, WIDGET_ID_TITLE);
		lblNoResult = (HFLabelWidget)CldModeUtils.findWidgetById(this, WIDGET_ID_NO_RESULT);
		imgNoResult = (HFImageWidget)CldModeUtils.findWidgetById(this, IMG_ID_NO_RESULT);
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registers this screen with the shared search singleton each time it resumes, so merchant
		// search results come back to onGetPoiSearchResult.
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		CldSearchUtils.getCityNameByPointAsync(CldMapApi.getMapCenter(), new CldSearchUtils.DistrictListener() {
			
			@Override
			public void onGetDistrictName(String name) {
				if(!TextUtils.isEmpty(name)){
					centerCity = name;
				}
			}
		});
	}
	
	private void initSearchEditState(){
		if(editSearch == null){
			return;
		}
		((EditText)editSearch.getObject()).setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		CldInputMethodHelper.showSoftInput(getActivity(), (EditText)editSearch.getObject());
		CldModeUtils.editDeleteInit(editSearch, getContext());
		CldModeUtils.displayEditClear(editSearch);
		editSearch.getObject().setEnabled(true);
		editSearch.getObject().setFocusable(true);
		editSearch.getObject().requestFocus(); 
	}
	
	@Override
	protected String getModeName() {
		return "S5.lay";
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// Consumes the back key-down and only records it; the screen is left on the matching
		// key-up.
		if(event.eventType == HPWidgetEventType.eWidgetEventType_Key && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down && event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK){
			isClickBackDown = true;
			return true;
		}
		
		if(event.eventType == HPWidgetEventType.eWidgetEventType_Key && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up && event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK){
			// Returns only when a down was seen, and the flag is then cleared either way so each
			// press is handled once.
			if(isClickBackDown){
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
			}
			isClickBackDown = false;
			return true;
		}
		return false;
	}

	private void initFooterView(View footerView) {
		// Looks up the footer labels and image once; after that, all three are non-null and later
		// calls do nothing.
		if (lblPullUp == null || imgPullUp == null || lblPullUpNomore == null) {
			HFLayerWidget layFooter = (HFLayerWidget)footerView;
			lblPullUp = (HFLabelWidget)layFooter.findWidgetByName("lblPull1");
			lblPullUpNomore = (HFLabelWidget)layFooter.findWidgetByName("lblPull3");
			imgPullUp = (HFImageWidget)layFooter.findWidgetByName("imgPull1");
		}
	}
	
	private void initHeaderView(View headerView) {
		if (lblPullDown == null || imgPullDown == null || lblPullDownNomore == null) {
			HFLayerWidget layHeader = (HFLayerWidget)headerView;
			lblPullDown = (HFLabelWidget)layHeader.findWidgetByName("lblPull");
			lblPullDownNomore = (HFLabelWidget)layHeader.findWidgetByName("lblPull2");
			imgPullDown = (HFImageWidget)layHeader.findWidgetByName("imgPull");
		}
	}
	
	/**
	 * Ends the header refresh state and then redraws the header: on page 0 it shows the
	 * no-previous-page label, and otherwise it shows the arrow with currentPage as the one-based
	 * previous page. Example: currentPage 2 is the third page, so the prompt offers page 2.
	 */
	private void resetHeaderView() {
		if (mSearchListWidget != null) {
			mSearchListWidget.onHeaderRefreshComplete();
		}
		if (lblPullDown == null || imgPullDown == null || lblPullDownNomore == null) {
			return;
		}
		((ImageView)imgPullDown.getObject()).clearAnimation();
		if(currentPage == 0){
			lblPullDownNomore.setText("\u5f53\u524d\u662f\u7b2c\u4e00\u9875,\u6ca1\u6709\u4e0a\u4e00\u9875~");
			CldModeUtils.setWidgetVisible(false, lblPullDown, imgPullDown);
			CldModeUtils.setWidgetVisible(true, lblPullDownNomore);
		}else{
			Drawable drawable = HFModesManager.getDrawable(44250);
			imgPullDown.setImageDrawable(drawable);
			if(isAdded()){
				lblPullDown.setText(getResources().getString(R.string.pull_down_to_refresh, currentPage));
			}
			CldModeUtils.setWidgetVisible(true, lblPullDown, imgPullDown);
			CldModeUtils.setWidgetVisible(false, lblPullDownNomore);
		}	
	}
	
	/**
	 * Ends the footer refresh state and then redraws the footer: it offers page currentPage + 2
	 * while a further page exists. Example: currentPage 0 and totalPage 3 make 1 < 3 true, so the
	 * prompt offers page 2; currentPage 2 gives 3 < 3, false, so the no-more label shows.
	 */
	private void resetFooterView(){
		if (mSearchListWidget != null) {
			mSearchListWidget.onFooterRefreshComplete();
		}
		if (lblPullUp == null || imgPullUp == null || lblPullUpNomore == null) {
			return;
		}
		((ImageView)imgPullUp.getObject()).clearAnimation();
		if(currentPage + 1 < totalPage){
			if(isAdded()){
				lblPullUp.setText(getResources().getString(R.string.pull_up_to_refresh, currentPage + 2));
			}
			Drawable drawable = HFModesManager.getDrawable(44260);
			imgPullUp.setImageDrawable(drawable);
			CldModeUtils.setWidgetVisible(true, lblPullUp, imgPullUp);
			CldModeUtils.setWidgetVisible(false, lblPullUpNomore);
		}else{
			lblPullUpNomore.setText("\u6ca1\u6709\u66f4\u591a\u7ed3\u679c\u5566~");
			CldModeUtils.setWidgetVisible(false, lblPullUp, imgPullUp);
			CldModeUtils.setWidgetVisible(true, lblPullUpNomore);
		}	
	}
	
	/**
	 * arg 1 shows the list for association results with paging off; arg 2 shows search results
	 * with paging on, or the no-result layer when nothing came back. Header and footer are reset
	 * in both cases, before the adapter is notified.
	 */
	private void refreshMerchantList(int arg){
		if(mSearchListWidget == null){
			return;
		}
		if(arg == 1){
			this.getLayer(LAYER_ID_NORESULT).setVisible(false);
			mSearchListWidget.setVisible(true);
			mSearchListWidget.setPullDownEnable(false);
			mSearchListWidget.setPullUpEnable(false);
			layerFooter.setVisible(false);
		}else if(arg == 2){
			imgNoResult.setImageDrawable(HFModesManager.getDrawable(53230));
			mSearchListWidget.setPullDownEnable(true);
			mSearchListWidget.setPullUpEnable(true);
			if(merchantDatas == null || merchantDatas.size() == 0){
				this.getLayer(LAYER_ID_NORESULT).setVisible(true);
				mSearchListWidget.setVisible(false);
				layerFooter.setVisible(false);
				lblNoResult.setText("\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c");
			}else{
				this.getLayer(LAYER_ID_NORESULT).setVisible(false);
				mSearchListWidget.setVisible(true);
				layerFooter.setVisible(true);
			}
		}
		initHeaderView(layerHeader);
		initFooterView(layerFooter);
		resetHeaderView();
		resetFooterView();
		mSearchListWidget.notifyDataChanged();
	}
	
	/**
	 * 点击商户列表
	 */
	private class HMIOnGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{

		@Override
		public void OnClick(HFBaseWidget currentWiget, HFLayerWidget layout,
				int attachIndex) {
			// attachIndex is used as a direct index into merchantDatas, so it must match the
			// adapter's group positions.
			CldSearchSpec.CldPoiInfo poiPlcae = merchantDatas.get(attachIndex);
			if(poiPlcae !=null){
				CldModeUtils.hideEdit(getContext(), editSearch);
				// Mode 1 passes the chosen place's uid, name, address and coordinates to the audit
				// screen; other modes create a feedback entry and, when the statistics flag is
				// set, log the search.
				if(type == 1){
			    	CldAuditUtil.jumpToAudit(getContext(), true,poiPlcae.uid, poiPlcae.name, poiPlcae.address, 
			    			poiPlcae.getX(), poiPlcae.getY(), "S51");
				}else{
				    CldFeedbackUtils.createFeedback(poiPlcae);
				    if(CldNvStatistics.mbSearch){
				    	CldNvStatistics.POISearch(poiPlcae.uid, 18);
				    }
				}
			}
		}
	}
	
	/**
	 * Flat adapter: each merchant is a group and no group has children.
	 */
	private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			if(merchantDatas == null){
				return 0;
			}
			return merchantDatas.size();
		}

		@Override
		public int getChildCount(int nGroupPos) {
			return 0;
		}

		@Override
		public View getGroupData(int nGroupPos, View convertView) {
			HFLayerWidget layerWidget = (HFLayerWidget)convertView;
			HFLabelWidget lblName = (HFLabelWidget)CldModeUtils.findWidgetByName(layerWidget, "lblName");
			HFLabelWidget lblArea = (HFLabelWidget)CldModeUtils.findWidgetByName(layerWidget, "lblArea");
			if(lblName != null && lblArea != null){
				// Picks a corner style by position: 0 for a single row, 1 for the first, 2 for the
				// last, 3 for the middle. With three rows, positions 0, 1, 2 get 1, 3, 2.
				if(merchantDatas.size() == 1){
					CldModeUtils.setCornerListItem(0, convertView, false);
				}else if(nGroupPos == 0){
					CldModeUtils.setCornerListItem(1, convertView, false);
				}else if(nGroupPos == merchantDatas.size() -1){
					CldModeUtils.setCornerListItem(2, convertView, false);
				}else{
					CldModeUtils.setCornerListItem(3, convertView, false);
				}
				
				CldSearchSpec.CldPoiInfo poiPlcae = merchantDatas.get(nGroupPos);
				if(poiPlcae != null){
					lblName.setText(poiPlcae.name);
					lblArea.setText(poiPlcae.address);
				}
			}
			return convertView;
		    
		}

		@Override
		public View getChildData(int nGroupPos, int nChildPos, View convertView) {
			return null;
		}	
	}
	
	private class HMITextChangedListener implements HFEditWidget.HFOnTextChangedInterface{

		@Override
		public void onTextChanged(HFEditWidget widget, Editable s) {
			if(widget != null){
				// The trimmed keyword drives both the search-button visibility and the
				// 30-character limit.
				String search_key = widget.getText().toString().trim();
				if(TextUtils.isEmpty(search_key)){
					getButton(WIDGET_ID_BTN_SEARCH).setVisible(false);
				}else{
					getButton(WIDGET_ID_BTN_SEARCH).setVisible(true);
					// Longer input is cut to 30 characters with the caret at the end and a toast,
					// and the method returns before clearing the list or querying.
					if(search_key.length() > 30){
						widget.setText(search_key.substring(0, 30));
						widget.setSelection(30, 30);
						Toast.makeText(getContext(), "\u5173\u952e\u5b57\u57281~30\u5b57\u7b26\u5185", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The list is cleared and redrawn as an association list first; the association
				// query is posted after it, so it runs second on the handler.
				merchantDatas.clear();
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_ID_REFRESH_LV;
				msg.obj = new Integer(ACTION_TYPE＿ASSOCIATE);
				mHandler.sendMessage(msg);
				
				Message msg2 = mHandler.obtainMessage();
				msg2.what = MSG_ID_CLAIM_ASSOCIATE;
				msg2.obj = search_key;
				mHandler.sendMessage(msg2);
			}
		}
	}
	
	private void handleAssociate(String arg){
		// A blank keyword only leaves the list empty; no association query is made.
		if(TextUtils.isEmpty(arg)){
			return;
		}
		
		CldUiClaimSearchUtil.doTextAssociate(arg, new CldUiClaimSearchUtil.ICldTextAssociateListener() {
			
			@Override
			public void onGetAssociateResult(int errorCode,
					List<CldSearchSpec.CldPoiInfo> poiInfos) {
				// Nonzero error codes are ignored, so the list stays empty from the earlier clear;
				// on success the list is redrawn through the handler.
				if (errorCode == 0) {			
					merchantDatas.clear();
					if(poiInfos != null){
						merchantDatas.addAll(poiInfos);
					}
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_ID_REFRESH_LV;
					msg.obj = new Integer(ACTION_TYPE＿ASSOCIATE);
					mHandler.sendMessage(msg);
				}
			}
		}, centerCity);
	}
	
	private class HMIListPullDownListener implements
	    HFExpandableListWidget.OnPullGestureListener {
		@Override
		public void onBegin(View headerView) {
			initHeaderView(headerView);
			if(lblPullDown == null || imgPullDown == null){
			    return;
			}
			// On page 0 there is no previous page, so the gesture leaves the header unchanged and
			// onRefresh posts the no-more message.
			if(currentPage > 0){
				lblPullDown.setText(getResources().getString(R.string.release_to_refresh_info, currentPage));
				((ImageView)imgPullDown.getObject()).startAnimation(mArrowAnim);
			}
		}
	
		@Override
		public void onFinish(View headerView) {
			initHeaderView(headerView);
			if(lblPullDown == null || imgPullDown == null){
			    return;
			}
			if(currentPage > 0){
				lblPullDown.setText(getResources().getString(R.string.pull_down_to_refresh, currentPage));
				imgPullDown.setImageDrawable(HFModesManager.getDrawable(44250));
				((ImageView)imgPullDown.getObject()).clearAnimation();
			}
			
		}
	
		@Override
		public void onRefresh(View headerView) {
			initHeaderView(headerView);
			if(lblPullDown == null || imgPullDown == null){
			    return;
			}
			if(currentPage > 0){
				lblPullDown.setText(getResources().getString(R.string.loading));
				imgPullDown.setImageDrawable(HFModesManager.getDrawable(41760));
				((ImageView)imgPullDown.getObject()).startAnimation(mLoadingAnim);
				String key = editSearch.getText().toString().trim();
				// Requests page currentPage - 1 with no progress dialog and pullType 1, so the
				// result posts a pull-down message.
				handleSearch(false, 1, key, currentPage - 1);
			}else{
				mHandler.sendEmptyMessage(MSG_ID_PULL_DOWN_NOMORE);
			}	
		}
	
		@Override
		public void onTouchScroll(View view, int distance) {
		}
	
		@Override
		public void onFlingStop(View view) {
		}
	}
	
	private class HMIListPullUpListener implements
	    HFExpandableListWidget.OnPullGestureListener {
		@Override
		public void onBegin(View footorView) {
			initFooterView(footorView);
			if(lblPullUp == null || imgPullUp == null){
			    return;
			}
			// Pull-up works only while currentPage + 1 < totalPage; the label shows the one-based
			// next page number currentPage + 2.
			if(currentPage + 1 < totalPage){
				lblPullUp.setText(getResources().getString(R.string.release_to_refresh_info, currentPage + 2));
				((ImageView)imgPullUp.getObject()).startAnimation(mArrowAnim);
			}
		}
	
		@Override
		public void onFinish(View footorView) {
			initFooterView(footorView);
			if(lblPullUp == null || imgPullUp == null){
			    return;
			}
			if(currentPage + 1 < totalPage){
				lblPullUp.setText(getResources().getString(R.string.pull_up_to_refresh, currentPage + 2));
				imgPullUp.setImageDrawable(HFModesManager.getDrawable(44260));
				((ImageView)imgPullUp.getObject()).clearAnimation();
			}
			
		}
	
		@Override
		public void onRefresh(View footorView) {
			initFooterView(footorView);
			if(lblPullUp == null || imgPullUp == null){
			    return;
			}
			if(currentPage + 1 < totalPage){
				lblPullUp.setText(getResources().getString(R.string.loading));
				imgPullUp.setImageDrawable(HFModesManager.getDrawable(41760));
				((ImageView)imgPullUp.getObject()).startAnimation(mLoadingAnim);
				String key = editSearch.getText().toString().trim();
				// Requests page currentPage + 1 with pullType 2; on the last page the no-more
				// message only resets the header and footer.
				handleSearch(false, 2, key, currentPage + 1);
			}else{
				mHandler.sendEmptyMessage(MSG_ID_PULL_UP_NOMORE);
			}	
		}
	
		@Override
		public void onTouchScroll(View view, int distance) {
		}
	
		@Override
		public void onFlingStop(View view) {
		}
	}
	
	private class HMIOnCtrlClickListener implements
	HFBaseWidget.HFOnWidgetClickInterface {
		
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT:
				InputMethodManager m =   (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard by the edit box's window token before going back.
				m.showSoftInput((EditText)editSearch.getObject(),  InputMethodManager.SHOW_FORCED); m.hideSoftInputFromWindow(((EditText)editSearch.getObject()).getWindowToken(), 0);
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SEARCH:
				// Repeated taps in quick succession are dropped, so one search starts per tap.
				if(CldShareUtil.isFastDoubleClick())
					return;
				CldInputMethodHelper.hideSoftInput(getActivity());
				String key = editSearch.getText().toString().trim();
				// Starts a new search at page 0 with a progress dialog; handleSearch records
				// pullType 2, so its result arrives as a pull-up success.
				handleSearch(key, 0);
				break;
			case WIDGET_ID_BTN_SUBMIT:
				CldAuditUtil.jumpToAudit(getContext(), true, "", "", "", 0L, 0L, "S51");
				break;
			default:
				break;
			}
		}
	}
	
	private void handleSearch(String key,int page_num){
		handleSearch(true, ACTION_TYPE＿SEARCH, key, page_num);
	}
	
	private void handleSearch(boolean shown_progress,final int action_type,String key,int page_num){
		// A blank key or a negative page makes no request, and pullType keeps its old value.
		if(TextUtils.isEmpty(key)||page_num<0){
			return;
		}
		this.pullType = action_type;
		if(shown_progress){
			CldProgress.showProgress();
		}
		CldUiClaimSearchUtil.doMerchantSearch(key, page_num, SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
	}
	
	private class HMIEditorActionListener implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(getActivity() == null){
				return false;
			}
			// Both the search and done IME actions search, and a blank entry shows a toast
			// instead; returning false lets the system handle the action as well.
			if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE){
				String key = v.getText().toString();
				CldModeUtils.hideEdit(getContext(), editSearch);
				if(!TextUtils.isEmpty(key.trim())){
					handleSearch(key, 0);
				}else{
					Toast.makeText(getContext(), "\u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
		
	}
	
	private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
		}

	}
	
	@Override
	public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
		
		// The progress dialog is closed for every result, including pull requests that never
		// showed it.
		CldProgress.cancelProgress();
		switch (errorCode) {
		case 0:{
			if(result != null){
				// Only RESULT_SEARCH results change the data; for other result types with code 0
				// no message is posted, so a running pull keeps its loading state.
				switch (result.resultType) {
				case RESULT_SEARCH:{
					int pageSize = CldPoiSearch.getInstance().getPageCapacity();
					int totalCount = CldPoiSearch.getInstance().getTotalCount();
					// Ceiling division for the page count. Example: 23 results at 10 per page
					// gives 23 % 10 = 3 and 23 / 10 = 2, so totalPage is 3.
					int m = totalCount%pageSize;
					int divisor = totalCount/pageSize;
					if(m!=0){
						divisor+=1;
					}
					totalPage = divisor;
					currentPage = CldPoiSearch.getInstance().getPageNum() - 1;
					merchantDatas.clear();
					if(result.pois != null){
						merchantDatas.addAll(result.pois);
					}
					sendGetResultMsg(1);
					break;
				}
				default:
					break;
				}
			}
			break;
		}
		default:{
			// Failures are passed to dealErrorMsg and then reported as a failed pull, which only
			// resets the header and footer.
			CldModeUtils.dealErrorMsg(errorCode);
			sendGetResultMsg(2);
			break;
		}
			
		}
	}
	
	// arg: 1 搜索成功, 2 搜索失败
	private void sendGetResultMsg(int arg) {
		// pullType 1 maps to pull-down messages and 2 to pull-up messages; any other value posts
		// nothing.
		if (pullType == 1) {
			if (arg == 1) {
				mHandler.sendEmptyMessage(MSG_ID_PULL_DOWN_SUCCESS);
			} else if (arg == 2) {
				mHandler.sendEmptyMessage(MSG_ID_PULL_DOWN_FAIL);
			}
		}else if(pullType == 2){
			if (arg == 1) {
				mHandler.sendEmptyMessage(MSG_ID_PULL_UP_SUCCESS);
			} else if (arg == 2) {
				mHandler.sendEmptyMessage(MSG_ID_PULL_UP_FAIL);
			}
		}
	}
	
	static class UIHandler extends BaseUIHandler<CldModeS_5> {
		protected UIHandler(CldModeS_5 reference) {
			super(reference);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// get() can yield no instance, and then the message is dropped.
			final CldModeS_5 instance = get();
			if (instance == null) {
				return;
			}
			switch (msg.what) {
			case MSG_ID_REFRESH_LV:{
				if(msg.obj instanceof Integer){
					int arg = (Integer)msg.obj;
					instance.refreshMerchantList(arg);
				}
				break;
			}
			case MSG_ID_CLAIM_ASSOCIATE:{
				if(msg.obj instanceof String){
					instance.handleAssociate((String)msg.obj);
				}
				break;
			}
			case MSG_ID_PULL_DOWN_SUCCESS:
            case MSG_ID_PULL_UP_SUCCESS:{
				// Success in either direction redraws the full list in search mode, which also
				// resets the header and footer.
				instance.refreshMerchantList(2);
				break;
			}
			// The no-more and fail cases all reset the header and footer without changing the
			// data.
			case MSG_ID_PULL_DOWN_NOMORE:{
				instance.resetHeaderView();
				instance.resetFooterView();
				break;
			}
			case MSG_ID_PULL_DOWN_FAIL:{
				instance.resetHeaderView();
				instance.resetFooterView();
				break;
			}
			case MSG_ID_PULL_UP_FAIL:{
				instance.resetHeaderView();
				instance.resetFooterView();
				break;
			}
			case MSG_ID_PULL_UP_NOMORE:{
				instance.resetHeaderView();
				instance.resetFooterView();
				break;
			}
			default:
				break;
		}
		}
	}

	@Override
	protected boolean initLayers() {
		return true;
	}

}
