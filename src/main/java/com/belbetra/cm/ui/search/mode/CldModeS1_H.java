/*
 * Implements a POI search entry screen. It works out which district to search in, takes a keyword
 * from an edit field, sends a city POI search, and routes the result to the next screen. onInit
 * records the map center as the reference point, builds the widgets and resolves the city; when
 * the launching intent carries searchContent, it starts a search at once. Requests go through the
 * CldPoiSearch singleton with this fragment registered as the listener, and onGetPoiSearchResult
 * handles each result type on the UI thread. The fields searchKey, districtId, districtName and
 * shortName are written by the text listener, the city callbacks and the click handler, and are
 * read only when a request is built.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.emode.CldEModeActivity;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索首页
 * 
 *
 */
public class CldModeS1_H extends BaseHFModeFragment implements CldOnPoiSearchResultListener{

	/**
	 * Ids passed to CldModeUtils.initControl; the back, switch-city and confirm ids are matched in
	 * CMOnCtrlClickListener.onClick, while the edit id goes to initEdit.
	 */
	private final int WIDGET_ID_BTN_SEARCH						= 1;								//城市选择
	private final int WIDGET_ID_EDIT_SEARCH						= 2;								//搜索文本编辑框
	private final int WIDGET_ID_BTN_BACK						= 3;								//返回按钮
	private final int WIDGET_ID_BTN_SWITCH_CITY					= 4;								//切换城市
	private final int WIDGET_ID_BTN_CONFIRM						= 5;								//确认按钮
	/**
	 * searchPoiKey is set only by HMIOnMessageListener and written into the edit field in
	 * onReEnter; searchContent is the intent's initial query and is reused in the spoken prompt
	 * after results.
	 */
	private String searchPoiKey, searchContent;

	private HFExpandableListWidget mListHistory = null;
	private HMIHistoryAdapter mHistoryAdapter = null;
	 
	 /**
	  * Reference point sent with every request: onInit sets it to the map center, and
	  * setSearchCity replaces it with the located position when a fix is valid.
	  */
	 HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();

    /**
     * Default district kept until a switched city, a location fix or a reverse lookup overrides
     * it; poiSearch sends the id when positive, otherwise the name.
     */
    private int districtId = 440300;
    private String districtName = "深圳市";
    private String shortName="";
    /**
     * Holds the district last picked on the CldModeS4_H city screen.
     */
    private HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfoSelected = null;
	/**
	 * Current keyword; an empty or blank value leaves the confirm button disabled through
	 * setSearchStatus.
	 */
	private String searchKey = "";
	/**
	 * Stays FROM_UNKNOWN for the intent-driven search in onInit and becomes FROM_INPUT once the
	 * user submits from the keyboard or the confirm button.
	 */
	private ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
	private HFEditWidget edtSearch = null;
	/**
	 * When true, the RESULT_SEARCH branch speaks a prompt for found or empty results.
	 */
	private boolean isVoice = false;
	 

	@Override
	protected String getModeName() {
		// Layout name the base fragment loads for this screen.
		return "S1.lay";
	}

	@Override
	protected boolean onInit() {
		// Cleared again in onClose, so the flag is true only while this screen is open.
		CldNvStatistics.mbSearch = true;
		// Keeps the keyboard hidden on entry even though initControls later requests focus on the
		// edit field.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Intent intent = getIntent();
		if(intent != null){
			searchContent = intent.getStringExtra("searchContent");
			isVoice = intent.getBooleanExtra("isVoice", false);
		}
		
        // Map center fetched with index 0, truncated to int before it is stored as the reference
        // point.
        HPDefine.HPWPoint mHPWPoint = CldModeUtils.getCenter(0);
        
        int poiX = (int) mHPWPoint.getX();
        int poiY = (int) mHPWPoint.getY();
        
        mCurrentPoint.setX(poiX);
        mCurrentPoint.setY(poiY);
		
		// Must run before setSearchCity and before edtSearch.setText, because the button lookups
		// and edtSearch are set up here; otherwise edtSearch is still null.
		initControls();
		setSearchCity();
		// The intent-driven search skips the two-character minimum that the keyboard and confirm
		// paths apply.
		if (!TextUtils.isEmpty(searchContent)) {
			searchKey = searchContent;
			edtSearch.setText(searchContent);
			showProgress(getResources().getString(R.string.loading));
			poiSearch(0);
		}
		// Runs after searchKey may be prefilled from the intent, so the confirm button matches the
		// initial text.
		setSearchStatus();
		return super.onInit();
	}

	@Override
	public void onResume() {
		super.onResume();
		CldStatisticUtils.statisticSearchInit();
	}
	
	@Override
	protected boolean onClose() {
		CldNvStatistics.mbSearch = false;
		return super.onClose();
	}

	/**
	 * 定位获取城市
	 */
	private void setSearchCity() {
		
		// Priority for the city: a city switched elsewhere wins; otherwise a valid location fix
		// supplies its district; otherwise the map center is reverse-looked-up. The button shows
		// the short name when it is non-empty, else the full name.
		CldLog.p("getLocation CldLocator.isLocationValid()="+CldLocator.isLocationValid());
		// 处理是否有通过请求城市建议而改变的城市;
		if (CldPoiSearchUtil.isSwitchedCity()) {
			districtName = CldPoiSearchUtil.getHdistrictName();
			districtId = CldPoiSearchUtil.gethDistrictId();
			shortName = CldPoiSearchUtil.gethShortName();
			HFButtonWidget btnSearch = getButton("btnSearch");
			if(!TextUtils.isEmpty(shortName)){
				btnSearch.setText(shortName);
			}else{
				btnSearch.setText(districtName);
			}
		} else {
            HFButtonWidget btn = getButton("btnSearch");
			btn.setText(districtName);
			if(CldLocator.isLocationValid()){
				HPDefine.HPWPoint mHPWPoint = CldLocator.getLocationPosition();
				mCurrentPoint = mHPWPoint;
				int locationId = CldLocator.getLocationDistrictID();
				// A non-positive district id from the locator means the fix gave no district, so
				// the asynchronous lookup is used instead.
				if(locationId <= 0){
					getLocation(mHPWPoint);
				}else{
					// getSingleDistrict is called twice with the same arguments; element 0 is read
					// as the id and element 1 as the name.
					districtId = (Integer) CldSearchUtils.getSingleDistrict(locationId, 2)[0];
					districtName = (String) CldSearchUtils.getSingleDistrict(locationId, 2)[1];
					shortName = CldSearchUtils.getDistrictShortName(districtId);
					if(!TextUtils.isEmpty(shortName)){
						btn.setText(shortName);
					}else{
						btn.setText(districtName);
					}
				}
			}else{
				// Without a fix, mCurrentPoint keeps the map center set in onInit.
				getLocation(CldMapApi.getNMapCenter());
			}
		}
	}
	
	/**
	 * The lookup runs asynchronously with mCurrentPoint as its point. The district is applied only
	 * when the returned districtId is positive; otherwise the current defaults stay on the button.
	 */
	private void getLocation(HPDefine.HPWPoint mHPWPoint){
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, mCurrentPoint, getContext(), false, new CldPositonInfos.PositionListener() {
			
			@Override
			public void onPositionCallBack(final CldPositonInfos.PositionInfor mPositionInfor,
					boolean isSuccessGet) {
				// Once the fragment is detached getActivity is null, so the result is dropped
				// rather than touching widgets.
				if (getActivity() != null) {
			        getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							 if (mPositionInfor.districtId > 0) {
					            	districtId = (Integer) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[0];
									districtName = (String) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[1];
									shortName = CldSearchUtils.getDistrictShortName(districtId);
					                    HFButtonWidget btn = getButton("btnSearch");
					                    if(!TextUtils.isEmpty(shortName)){
					                    	btn.setText(shortName);
					                    }else{
					                    	btn.setText(districtName);
					                    }
					                } 
						}
					});
				}
	        }            
		}, true, false);
	}

	/**
	 * 发起检索请求
	 * 
	 * @param pageNum
	 */
	public void poiSearch(int pageNum) {
		// Builds the request from the shared fields at call time, so a city switch or keyword
		// change affects only the next request; the answer arrives in onGetPoiSearchResult.
		// Example: with districtId 0, city is set to districtName instead of an id string.
		CldStatisticUtils.startSearchInit();
		CldPoiCitySearchOption mPoiNearbySearchOption = new CldPoiCitySearchOption();
		if (mCurrentPoint != null) {
			mPoiNearbySearchOption.location.longitude = mCurrentPoint.getX();
			mPoiNearbySearchOption.location.latitude = mCurrentPoint.getY();
		}
		if (districtId > 0) {
			mPoiNearbySearchOption.city = "" + districtId;
		} else {
			mPoiNearbySearchOption.city = districtName;
		}
		mPoiNearbySearchOption.pageNum = pageNum;
		// Page size comes from CldPoiSearchUtil; every caller in this class asks for page 0.
		mPoiNearbySearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		mPoiNearbySearchOption.keyword = searchKey;
		mPoiNearbySearchOption.searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
		mPoiNearbySearchOption.searchFrom = searchFrom;
		// The result reaches this class only while it is the singleton's registered listener,
		// which initControls and onReEnter both set.
		CldPoiSearch.getInstance().searchJustPOI(mPoiNearbySearchOption);
	}
	
	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		// The singleton keeps the listener it was given, which is why onReEnter registers this
		// fragment again.
		CldPoiSearch.getInstance().setPoiSearchListner(this);
        CMOnCtrlClickListener listener = new CMOnCtrlClickListener();
		CldModeUtils.initCommonLandControls(getCurrentMode(), listener);
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", listener);// 返回
		CldModeUtils.initControl(WIDGET_ID_BTN_SWITCH_CITY, this, "btnSearch",
				listener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_CONFIRM, this, "btnConfirm",
				listener, true, true);
		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
		mListHistory = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "ListHistory");// 历史地址

		// The city button is limited to one text line so long district names stay on a single row.
		final HFButtonWidget btnSearch = getButton("btnSearch");
		CldRouteUtil.setLineNum(btnSearch, 1);
		CldModeUtils.initEdit(WIDGET_ID_EDIT_SEARCH, this, "edtSearch",
				new CMOnTextChangedListener());
		edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this,
				"edtSearch");
		
		// Focus goes to the edit field so the keyboard search action can be used straight away.
		edtSearch.getObject().setEnabled(true);
		edtSearch.getObject().setFocusable(true);
		edtSearch.getObject().requestFocus();
		
		edtSearch.setAutoSetText(false);
		CldModeUtils.editLoadInit(edtSearch, getContext());
		CldModeUtils.displayEditClear(edtSearch);
		((EditText)edtSearch.getObject()).setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// 按选点类型设置输入框提示
		switch (CldPoiSearchUtil.getType()) {
		// Hint chosen by CldPoiSearchUtil.getType; any value outside 1 to 6 falls to the generic
		// input hint in default.
		case 1:
			((EditText)edtSearch.getObject()).setHint(getResources().getString(
					R.string.mode_m1_label_tips_started));
			break;

		case 2:
			((EditText)edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_passed));
			break;
		case 3:
			((EditText)edtSearch.getObject()).setHint(getResources().getString(
					R.string.mode_m1_label_tips_destination));
			break;
		case 4:
			((EditText)edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_adress));
			break;
		case 5:
			((EditText)edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_home));
			break;
		case 6:
			((EditText)edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_company));
			break;
		default:
			((EditText)edtSearch.getObject()).setHint(getResources().getString(
					R.string.mode_m1_label_tips_input_adress));
			break;
		}

		mListHistory.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		mHistoryAdapter = new HMIHistoryAdapter();
		mListHistory.setAdapter(mHistoryAdapter);
		((EditText)edtSearch.getObject()).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			// The field is set to IME_ACTION_SEARCH above; both SEARCH and DONE trigger a search
			// here.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Same checks as the confirm button: blank input shows a toast, a trimmed length
				// of 1 shows the keyprompty text, anything longer searches. Example: "  a " trims
				// to "a", length 1, so only the prompt appears. searchKey itself is stored
				// untrimmed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {

					searchKey = v.getText().toString();
					CldModeUtils.hideEdit(getContext(),edtSearch);

					if (!TextUtils.isEmpty(searchKey.trim())) {
						if(searchKey.trim().length() < 2){
							promptSearch(getResources().getString(R.string.keyprompty));
						}else{
							showProgress(getResources().getString(R.string.loading));
							searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
							poiSearch(0);
						}
						
					} else {
						Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false lets the editor's own handling of the action continue.
				return false;
			}
		});
		return true;
	}

	private void setSearchStatus() {
		HFButtonWidget btnConfirm = getButton("btnConfirm");
		// The trim check means input of only spaces, such as "   ", still leaves the button
		// disabled.
		if (!TextUtils.isEmpty(searchKey) && searchKey.trim().length() > 0) {
			btnConfirm.setEnabled(true);
		} else {
			btnConfirm.setEnabled(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen is paused.
		CldInputMethodHelper.hideSoftInput(getActivity());
	}
	
	@Override
	public void onStop() {
		CldLog.p("onStoponStop");
		super.onStop();
	}
	

	@Override
	protected boolean initLayers() {
		// Returns false without creating any layers.
		return false;
	}

	@Override
	protected boolean onReEnter() {
		// Registers again because another screen may have replaced the singleton's listener while
		// this one was hidden.
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		if (CldPoiSearchUtil.isSwitchedCity()) {
			districtName = CldPoiSearchUtil.getHdistrictName();
			districtId = CldPoiSearchUtil.gethDistrictId();
			shortName = CldPoiSearchUtil.gethShortName();
			HFButtonWidget btn = getButton("btnSearch");
			if(!TextUtils.isEmpty(shortName)){
				btn.setText(shortName);
			}else{
				btn.setText(districtName);
			}
		}
		// The edit text is replaced on every re-entry: it gets searchPoiKey if a message supplied
		// one, and is cleared otherwise, dropping earlier typed text.
		if (!TextUtils.isEmpty(searchPoiKey)) {
			edtSearch.setText(searchPoiKey);
		} else {
			edtSearch.setText("");
		}
		if (mListHistory != null) {
			mListHistory.notifyDataChanged();
			mListHistory.expandGroup(-1);// 展开全部
		}
		return super.onReEnter();
	}

	private void showProgress(String msgStr) {
		// The dialog is dismissed by the cancelProgress call at the start of onGetPoiSearchResult.
		CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {

			@Override
			public void onCancel() {
				//TODO:取消原因;				
			}
		});
	}
	
	private void promptSearch(final String promptStr) {
		// Posting to the UI thread lets this be called from the result callback as well as from UI
		// handlers.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getContext(), promptStr, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	/**
	 * 按键消息响应
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// A key-up BACK calls selectPoiCallBack; every key-up event returns true and is not passed
		// to the base class, while all other events go to super.onMessageProc.
		boolean processed = true;
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				CldPoiSearchUtil.selectPoiCallBack();
				break;
			default:
				break;
			}
		} else {
			processed = super.onMessageProc(event);
		}
		return processed;
	}

	/**
	 * The progress dialog is cancelled before the activity check, so it closes even when the
	 * fragment has been detached.
	 */
	@Override
	public void onGetPoiSearchResult(final int errorCode, final CldSearchResult result) {
		CldProgress.cancelProgress();

		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CldModeUtils.displayEditClear(edtSearch);
					// Any non-zero errorCode is shown as a network error and the result is
					// ignored.
					if(errorCode != 0){
						promptSearch(getResources().getString(R.string.common_network_abnormal));
					}else{
						if(result != null){
							switch (result.resultType) {
							// RESULT_LOCATION stores the keyword as a history entry without points
							// and hands the keyword and current district to getHSearchResult.
							case RESULT_LOCATION:
								CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);//添加历史收藏
								CldPoiSearchUtil.getHSearchResult(getContext(), searchKey, districtName, districtId);
								break;
							// RESULT_RGEO uses only the first POI: the local districtName holds
							// that POI's address, passed as the history detail and to
							// getHSearchResult. An empty or missing list opens CldModeS31 instead.
							case RESULT_RGEO: {
								List<Object> currentList = new ArrayList<Object>();
								if(result.rgeo != null && result.rgeo.pois != null && result.rgeo.pois.size() > 0){
									currentList.addAll(result.rgeo.pois);
									CldSearchSpec.CldPoiInfo poiInfo = result.rgeo.pois.get(0);
									String POiName = poiInfo.name;
									String districtName = poiInfo.address;
									String poiId = poiInfo.uid;
									HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
									mPoint.setX(poiInfo.getX());
									mPoint.setY(poiInfo.getY());
									
									int naviPoiX = 0;
									int naviPoiY = 0;
									// The navigation point comes from the first routing coordinate
									// cast to int; with no routing coordinates it stays (0, 0).
									if(poiInfo.routingLatLngs.size() > 0){
										naviPoiX = (int) poiInfo.routingLatLngs.get(0).longitude;
										naviPoiY = (int) poiInfo.routingLatLngs.get(0).latitude;
									}
									
									HPDefine.HPWPoint navPoint = new HPDefine.HPWPoint();
									navPoint.setX(naviPoiX);
									navPoint.setY(naviPoiY);
									CldPoiSearchUtil.addSearchHistory(POiName, districtName, poiId, mPoint, navPoint, true);//添加历史收藏
									CldPoiSearchUtil.getHSearchResult(getContext(), POiName, districtName, districtId);
								}else{
									HFModesManager.createMode(CldModeS31.class);
								}
								
								break;
							}
							case RESULT_SEARCH:
									// A non-empty POI list saves history and opens results; an
									// empty one opens CldModeS31. The spoken text uses
									// searchContent from the intent, not the current searchKey.
									if(result.pois != null && result.pois.size() > 0){
										if(isVoice){
											CldSpeachUtils.startPlayVoice("已为您找到"+ searchContent +"的相关结果");
										}
										CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);//添加历史收藏
										CldPoiSearchUtil.getHSearchResult(getContext(), searchKey, districtName, districtId);
									}else{
										if(isVoice){
											CldSpeachUtils.startPlayVoice("没有找到相关结果");
										}
										HFModesManager.createMode(CldModeS31.class);
									}
								break;
							default:
								break;
							}
						}
					}
				}
			});
		}
	}

	private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// The shared handler gets each click first; only when it returns false are this
			// screen's own ids handled.
			if (!CldModeUtils.onCommClickLandHandler(CldModeS1_H.this,
					widget.getId(), CldNvBaseEnv.getHpSysEnv(),
					CldModeS1_H.this.getResources(), CldModeS1_H.this.getApplication()))
				switch (widget.getId()) {
				case WIDGET_ID_BTN_BACK:
					CldPoiSearchUtil.selectPoiCallBack();
					break;
				// Registers a one-shot listener and then opens CldModeS4_H. On selection the
				// listener unregisters itself, returns to S1, and updates the district fields and
				// button. A null district or null name leaves the city unchanged.
				case WIDGET_ID_BTN_SWITCH_CITY:
					// 切换城市
                    CldPoiSearchUtil.setPoiSelectedDistrictListner(new CldPoiSearchUtil.PoiSelectedDistrictListner() {
                        
                        @Override
                        public void onPoiselected(HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo) {
                            CldPoiSearchUtil.setPoiSelectedDistrictListner(null);
                            HFModesManager.returnToMode("S1");
                            
                            if (mHPPSDistrictInfo != null && mHPPSDistrictInfo.getName() != null) {
                                
                                shortName="";
                                
                                mHPPSDistrictInfoSelected = mHPPSDistrictInfo;
                                // The district id from getID is cast to int before it is stored.
                                districtId = (int) mHPPSDistrictInfoSelected.getID();
                                districtName = mHPPSDistrictInfoSelected.getName();
                                
                                HFButtonWidget btnSearch = getButton("btnSearch");
                                
                                shortName = mHPPSDistrictInfoSelected.getShortName();
                                if(!TextUtils.isEmpty(shortName)){
                                    btnSearch.setText(shortName);
                                }else{
                                    btnSearch.setText(mHPPSDistrictInfoSelected.getName());
                                }
                                
                            } 
                            
                        }
                    });
				    HFModesManager.createMode(CldModeS4_H.class);
					break;
				// Mirrors the keyboard action: blank input shows a toast, one trimmed character
				// shows the prompt, otherwise the search runs with FROM_INPUT.
				case WIDGET_ID_BTN_CONFIRM:
					//搜索
					
					searchKey = edtSearch.getText().toString();
					CldModeUtils.hideEdit(getContext(),edtSearch);
			
					if (!TextUtils.isEmpty(searchKey.trim())) {
						if (searchKey.trim().length() < 2) {
							promptSearch(getResources().getString(R.string.keyprompty));
						}else {
							showProgress(getResources().getString(R.string.loading));
							searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
							poiSearch(0);
						}
						
					} else {
						Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
					}
					break;
				}
		}
	}
	
	/**
	 * Runs on every edit: keeps searchKey in sync, refreshes the clear icon and the confirm button
	 * state, and opens CldEModeActivity when the text equals a fixed code string.
	 */
	protected class CMOnTextChangedListener implements HFEditWidget.HFOnTextChangedInterface {

		@Override
		public void onTextChanged(HFEditWidget sender, Editable s) {
			CldLog.i("-onTextChanged----s1_h");
			searchKey = sender.getText().toString();
			CldModeUtils.displayEditClear(edtSearch);
			setSearchStatus();
			
			// 输入暗码进入工程模式
			if(searchKey.equals("*147#")) {
				CldInputMethodHelper.hideSoftInput(getActivity());
                startActivity(new Intent(getContext(), CldEModeActivity.class));
            }
		}
	}

	// //////////////////// 搜索历史 begin ///////////////////////////
	private class HMIHistoryAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		/**
		 * The list always has one group header labelled as history and no children; tapping that
		 * group opens CldModeS51.
		 */
		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFImageWidget info = (HFImageWidget) CldModeUtils.findWidgetByName(layer,
					"imgHistory");
			HFImageWidget imgCollection = (HFImageWidget) CldModeUtils.findWidgetByName(layer,
					"imgCollection");
			HFLabelWidget name = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblHistory");
			HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblArea");
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName");
			
			// The area, name and collection widgets of the row layout are hidden, so only the
			// label and history icon stay visible.
			name.setText("历史记录");
			lblArea.setVisible(false);
			lblName.setVisible(false);
			imgCollection.setVisible(false);
			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			// Zero children, so expanding the group in onReEnter never reveals rows.
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}
	}

	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition) {
			// Any group tap opens CldModeS51, whatever groupPosition is.
			HFModesManager.createMode(CldModeS51.class);
		}
	};

	// //////////////////// 搜索历史 end ///////////////////////////

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// A message with what 1001 must carry a String in obj; it is stored as searchPoiKey
			// and shown on the next onReEnter. Other codes are ignored.
			switch (msg.what) {
			case 1001:
				searchPoiKey = (String) msg.obj;
				break;
			default:
				break;
			}
		}
	}
}
