/*
 * Runs a keyword search screen that switches between the stored search history and a live
 * suggestion list as the user types, and hands finished searches to result, detail, bus-line or
 * route-planning screens. Each text change is posted to a Handler, which drops repeats, cuts input
 * to 31 characters and starts the suggestion pass. Submitting from the keyboard, the search
 * button, voice, a history row or a category button goes through search(), which picks a keyword
 * POI search or a nearby search from searchType and currentSearchType. Results come back through
 * the listener callbacks and are routed by result type on the UI thread. The two display flags
 * decide, in movePosition, which layers are shown and where they sit, measured from bounds cached
 * by initMeasure, and a non-empty searchContent turns on the spoken feedback of
 * playSearchResultVoice.
 */
package com.belbetra.hy.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.emode.CldEModeActivity;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeB1;
import com.belbetra.cm.ui.search.mode.CldModeF4;
import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.ui.search.mode.CldModeP3;
import com.belbetra.cm.ui.search.mode.CldModeS11;
import com.belbetra.cm.ui.search.mode.CldModeS61;
import com.belbetra.cm.ui.search.util.CldBuslineSearchUtil;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.ui.search.util.SearchHistoryBean;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnBuslineSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnSuggestSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldSuggestSearchOption;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.app.model.CldProtSearch;
import com.belbetra.mapapi.search.app.model.CldSearchGeo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSuggestionResult;
import com.belbetra.mapapi.search.busline.BusLineDetailSearchOption;
import com.belbetra.mapapi.search.busline.CldBuslineSearch;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.mapapi.search.suggest.CldSuggestSearch;
import com.belbetra.nv.api.hotword.CldHotWordUtil;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both the POI and bus-line result listeners, so one instance receives keyword, nearby
 * and transit results; onInit and onReEnter register it on the shared search objects.
 */
public class CldModeS1H extends BaseHFModeFragment implements CldOnPoiSearchResultListener,CldOnBuslineSearchResultListener {
	
	/**
	 * Widget IDs are dispatched in CMOnCtrlClickListener.onClick by widget.getId(); IDs 6, 7 and 9
	 * are set on buttons or handed to adapters rather than bound by name, so several widgets share
	 * one ID and are told apart by their tag.
	 */
	private final int WIDGET_ID_BTN_SEARCH = 1;// 搜索
	private final int WIDGET_ID_EDIT_SEARCH = 2;
	private final int WIDGET_ID_BTN_BACK = 3;// 返回按钮
	private final int WIDGET_ID_BTN_VOICE = 4;// 语音
	private final int WIDGET_ID_BTN_CATEGORY_MORE = 5;// 分类搜索更多
	private final int WIDGET_ID_BTN_CATEGORY = 6;// 快捷搜索，如：美食，酒店等
	private final int WIDGET_ID_BTN_CHILDPOI = 7;// 子卡片
	private final int WIDGET_ID_ACTION = 8;// 获取广告状态，点击后跳转
	private final int WIDGET_ID_BTN_GOHERE = 9;// 去这里按钮
	private final int WIDGET_ID_IMG_SEARCH = 10;// 搜索icon
	
	/**
	 * mHistoryLstCircum is sized together with layList and shows stored history in normal mode;
	 * mAssociateLstCircum is sized together with layList1 and shows suggestions, and in nearby
	 * mode also the history rows.
	 */
	private HFExpandableListWidget mHistoryLstCircum = null;
	private HFExpandableListWidget mAssociateLstCircum = null;

	/**
	 * historyAdapt is created in initControls only when searchType is not 1; associateAdapt is
	 * created on the first displayAssociateList call and reused afterwards.
	 */
	private CldPoiSearchUtil.HMIHistoryAdapter historyAdapt= null;
	private CldPoiSearchUtil.HMIAssociateAdapter associateAdapt = null;
	
	private HFEditWidget edtSearch = null;
	
	private HFLayerWidget layHistory = null;
	private HFLayerWidget layList = null;
	private HFLayerWidget layList1 = null;
	private HFLayerWidget layLottery = null;
	private HFLayerWidget layFood = null;
	
	/**
	 * Maximum keyword length; the MSG_SEARCH handler cuts longer input, e.g. a 35-character paste
	 * becomes its first 31 characters with the cursor placed at 31.
	 */
	private final int searchCount = 31;
	/**
	 * historyPoiInfo mirrors the stored history and is reloaded by displaySearchHistory and
	 * onReEnter; displayPoiInfo is what the current list shows, history rows and suggestion POIs
	 * mixed, hence the Object element type.
	 */
	private List<SearchHistoryBean> historyPoiInfo = new ArrayList<>();
	private List<Object> displayPoiInfo  = new ArrayList<>();//包含关联搜索，主要是子卡片显示问题
	private HPRoutePlanAPI.HPRPPosition mDestination;
	
	int count = 0;
	private int searchType = 0;// 搜索类型，0-普通搜索，1-周边搜索
	/**
	 * currentSearchType becomes 1 when a category button is pressed in normal mode, which turns
	 * later search() calls into nearby searches and is reported as searchType to the result
	 * screens; typing a new keyword sets it back to 0.
	 */
	private int currentSearchType = 0;

	// 控件点击事件
	private HFBaseWidget.HFOnWidgetClickInterface listener = null;
	HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();;
	/**
	 * districtId and districtName are filled asynchronously by getCurrentDistrict; search(Object)
	 * also overwrites districtName with the clicked item's district or address text.
	 */
	private int districtId = 0;
	private String districtName = "深圳市";// 区域名称
	private String searchKey = "";// 搜索关键字
	/**
	 * District chosen on the S11 screen after a search found nothing; poiSearch uses it as the
	 * city of one request and then clears it, and onReEnter uses its presence to trigger an
	 * offline search.
	 */
	private HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfoSelected = null;
	/**
	 * 0 while the route start is being resolved, 1 while the destination is; selectRoute and its
	 * picker callback move it between the two and set it back to 0 once a destination is chosen.
	 */
	private int selectPoiType = 0;// 出发地、目的地选择
	
	/**
	 * mStarted (with mDestination) holds a resolved route end across the picker round-trip that
	 * selectRoute may start.
	 */
	private HPRoutePlanAPI.HPRPPosition mStarted;
	private HPRoutePlanAPI.HPRPPosition mPassed;
	 
	/**
	 * These two flags pick the layout branch in movePosition and are passed to associateAdapt:
	 * history only, suggestions only, or both; the group-click listener also reads them to decide
	 * whether the row after the last entry clears history.
	 */
	private boolean isDisplayHistoryResult = true;//是否显示历史列表
	private boolean isDispalyAssociateResult = false; //是否显示关联搜索列表
	private List<String> searchCategoryList = new ArrayList<>();// 分类搜索词
	
	/**
	 * Non-empty only for queries from the launch intent or voice input; it enables spoken feedback
	 * in playSearchResultVoice, which clears it after speaking.
	 */
	private String searchContent = "";//搜索内容
	
	private final int MSG_SEARCH = 100;// 开始搜索
	/**
	 * Posted with a 200 ms delay by the back button on one device model instead of returning at
	 * once.
	 */
	private final int MSG_RETURN_MODE = 120;
	/**
	 * bFirstInput and lFirstInputMs time the typing: the first text change records the start time,
	 * and each suggestion result logs the milliseconds since that mark and then moves the mark to
	 * now.
	 */
	private boolean bFirstInput = true;//第一次敲入文字
	private long lFirstInputMs = 0;
	/**
	 * Tags each request with its origin (input, voice, history, suggestion, category); poiSearch
	 * and searchNear copy it into the request options.
	 */
	private ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
	
	/**
	 * Original tops and heights of the layers, captured by initMeasure; movePosition computes new
	 * bounds from these stored values, so calling it again with the same flags gives the same
	 * layout instead of stacking shifts.
	 */
	private int layLotteryTop = 0;
	private int layLotteryHeight = 0;
	private int layFoodTop = 0;
	private int layFoodHeight = 0;
	private int layHistoryTop = 0;
	private int layHistoryHeight = 0;
	private int layList1Top = 0;
	private int layList1Height = 0;
	private int layListTop = 0;
	private int layListHeight = 0;
	/**
	 * Device location read in onInit and handed to both adapters.
	 */
	private HPDefine.HPWPoint locationPosition = null;
	/**
	 * Set by a successful voice result so that the next onReEnter skips reopening the soft
	 * keyboard once.
	 */
	private boolean isReturnFromSpeach = false;
	
	private String TAG;
	private CldBuslineSearch buslineSearch;
	private CldSuggestSearch suggestSearch;
	/**
	 * Filled asynchronously in onResume and sent with each suggestion request; it stays empty
	 * until the lookup returns a non-empty name.
	 */
	private String centerCity = "";//地图中心点城市
	private String startName = "";
	/**
	 * Handler bound to the thread that creates the mode; CMOnTextChangedListener posts MSG_SEARCH
	 * with the current text on every change.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SEARCH) {
				// Removes other queued MSG_SEARCH messages, so only this one is handled now.
				mHandler.removeMessages(MSG_SEARCH);
				CldLog.v("onTextChanged search");
				if (msg.obj == null) {
					return;
				}
				
				// Unchanged text is dropped below: if searchKey is already "park" and the field
				// reads "park" again, nothing is requested; empty text skips that check, so
				// clearing the field always reaches the history branch.
				String sKey = (String) msg.obj;

				// 搜索值未变化,则不搜索
				if (!TextUtils.isEmpty(sKey) && searchKey.equals(sKey)) {
					return;
				}
				
				// searchKey is updated before the branches so the suggestion pass and its history
				// filter read the new value.
				searchKey = sKey;
				
				searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
				
				// 如输入值为空，则显示历史
				if (!TextUtils.isEmpty(sKey)) {
					// Input made only of spaces counts as empty: the field is cleared and history
					// is shown.
					if (sKey.trim().length() <= 0) {// 输入内容全为空格
						edtSearch.setText("");
						displaySearchHistory();
					} else {// 输入立即显示
						// Truncation stores the shortened text as searchKey and returns without a
						// suggestion pass; if setText raises a new change event, the handler sees
						// the 31-character text equal to searchKey and stops there.
						if (sKey.length() > searchCount) {
							promptSearch(getResources().getString(R.string.keyprompty));
							edtSearch.setText(sKey.subSequence(0, searchCount));
							edtSearch.setCursorPosition(searchCount);
							searchKey = sKey.subSequence(0, searchCount).toString();
							CldModeUtils.displayEditClear(edtSearch);
							return;
						}
						
						// Typing replaces a category search, so the next submit runs a keyword
						// search again.
						if(currentSearchType == 1) {
							currentSearchType = 0; 
						}
						
						searchAssociate(sKey);
					}
				} else {
					if (sKey == null || sKey.equals("")) {
						displaySearchHistory();
					}
				}

			} else if (msg.what == MSG_RETURN_MODE) {
				HFModesManager.returnMode();
			}
		}
	};


	/**
	 * Bus-line and suggestion helpers are obtained once per instance; their listeners are attached
	 * later, in onInit and associateSearch.
	 */
	public CldModeS1H() {
		super();
		TAG = getClass().getSimpleName();
        buslineSearch = CldBuslineSearchUtil.getBuslineSearch();
        suggestSearch = CldSuggestSearch.newInstance();
	}

	@Override
	protected String getModeName() {
		return "S1.lay";
	}

	/**
	 * Reads the launch intent, registers this mode as search listener, loads history and hot words
	 * before initControls because the lists and category buttons are built from them, then starts
	 * the district lookup and, if the intent carried searchContent, runs that search straight
	 * away.
	 */
	@Override
	protected boolean onInit() {
		CldNvStatistics.mbSearch = true;
		bFirstInput = true;
		
		// Keeps the keyboard hidden at window level; initControls may still open it explicitly for
		// typed input.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		currentSearchType = 0;
		selectPoiType = 0;// 选择类型初始化
		
		Intent data = getIntent();
		searchContent = data.getStringExtra("searchContent");
		searchType = data.getIntExtra("searchType", 0);
		
		// poiX and poiY give the search centre; if either is 0 the centre from
		// CldModeUtils.getCenter(2) is used instead, and the result goes into mCurrentPoint for
		// keyword and nearby searches.
		int mX = data.getIntExtra("poiX", 0);
		int mY = data.getIntExtra("poiY", 0);
		
		boolean thirdApp = data.getBooleanExtra("thirdApp", false);
		CldLog.p("S1 S1 searchType = " + searchType);
		this.locationPosition = CldLocator.getLocationPosition();
		
		if (mX == 0 || mY == 0) {
			HPDefine.HPWPoint center = CldModeUtils.getCenter(2);
			mX = (int) center.x;
			mY = (int) center.y;
		}
		
		mCurrentPoint.x = mX;
		mCurrentPoint.y = mY;
		// Ties the shared POI, nearby and bus-line search objects to this instance; onReEnter
		// repeats it when the mode is shown again.
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		buslineSearch.setOnBuslineSearchResultListener(this);
		// Cleared first so the list holds exactly the stored history.
		historyPoiInfo.clear();
		historyPoiInfo.addAll(CldPoiSearchUtil.getSearchHistoryLst());
		
	
		// Hot words feed up to seven category buttons in initCatogoryLay, so they must be loaded
		// before initControls runs.
		searchCategoryList.addAll(CldHotWordUtil.getHotWord());

		// 初始化控件
		initControls();

		// 获取当前行政区域id
		getCurrentDistrict();

		setSearchStatus();// 显示搜索按钮状态

		CldPoiSearch.updateHotWord();

		// An intent keyword is searched at once with the online-then-offline pattern; for a call
		// marked thirdApp searchContent is cleared, so no spoken feedback is given.
		if (!TextUtils.isEmpty(searchContent)) {
			searchKey = searchContent;
			if (thirdApp) {
				searchContent = "";
			}

			// An all-space keyword shows a prompt and returns false without calling super.onInit.
			if (searchKey.trim().length() < 1) {
				promptSearch(getResources().getString(R.string.keyprompty));
				searchContent = "";
				return false;
			}
			searchFrom = ProtSearch.SearchFrom.FROM_VOICE;
			
			edtSearch.setText(searchKey);
			
			showProgress(getResources().getString(R.string.loading));
			search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
		}
		// An empty field gets a single space; if a change event follows, the MSG_SEARCH handler
		// treats it as blank, clears the field and shows history.
		if (TextUtils.isEmpty(edtSearch.getText().toString())) {
			edtSearch.setText(" ");
		}
		return super.onInit();
	}

	/**
	 * Wires widget listeners, both lists, the edit box and its IME search action, caches layer
	 * bounds, then fills the history list (normal mode) or the suggestion list (nearby mode);
	 * initMeasure must run before movePosition because the layout is computed from the cached
	 * bounds.
	 */
	@Override
	protected boolean initControls() {
		// 画面控件事件监听
		setOnMessageListener(new HMIOnMessageListener());

		// 消息按钮响应
		listener = new CMOnCtrlClickListener();
		// imgSearch is bound to the listener but hidden further down, and its click case does
		// nothing.
		CldModeUtils.initControl(WIDGET_ID_IMG_SEARCH, this, "imgSearch", listener, false, false);
		// 返回按钮监听
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", listener);

		// 搜索按钮监听
		CldModeUtils.initControl(WIDGET_ID_BTN_SEARCH, this, "btnSearch", listener, false, false);
		// 语音输入按钮响应
		CldModeUtils.initControl(WIDGET_ID_BTN_VOICE, this, "btnVoice",listener, true, true);

		// Uses listener, so it has to follow the assignment above.
		initCatogoryLay();

		// 监听历史记录列表
		mHistoryLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListHistory");
		// Both lists share one group-click class, which tells them apart by which of layList and
		// layList1 is visible; the touch and scroll listeners hide the keyboard after a long drag,
		// and the bottom padding with clipToPadding off lets the last rows scroll clear of the
		// bottom edge.
		mHistoryLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		
		
		((ExpandableListView)mHistoryLstCircum.getObject()).setOnScrollListener(new ListViewScrollListener());
		((ExpandableListView)mHistoryLstCircum.getObject()).setOnTouchListener(new ListViewOnTouchListener());
		
		((ExpandableListView)mHistoryLstCircum.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
		((ExpandableListView)mHistoryLstCircum.getObject()).setClipToPadding(false);

		// 监听关联搜索列表
		mAssociateLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListHistory1");
		mAssociateLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		
		((ExpandableListView)mAssociateLstCircum.getObject()).setOnScrollListener((new ListViewScrollListener()));
		((ExpandableListView)mAssociateLstCircum.getObject()).setOnTouchListener(new ListViewOnTouchListener());
		
		((ExpandableListView)mAssociateLstCircum.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
		((ExpandableListView)mAssociateLstCircum.getObject()).setClipToPadding(false);

		// 搜索输入框
		edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtSearch");
		// The SEARCH IME action makes the keyboard's search key reach the editor-action listener
		// below.
		EditText editText = (EditText) edtSearch.getObject();
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		CldModeUtils.editDeleteInit(edtSearch, getContext());
		CldModeUtils.initEdit(WIDGET_ID_EDIT_SEARCH, this, "edtSearch", new CMOnTextChangedListener());
		CldRouteUtil.setLineNum(edtSearch, 1);
		// 根据来源重新加载搜索输入框提示内容
		if (searchType == 1) {
			// In nearby mode the hint reads "search near <poiName>" with the name highlighted in
			// c_00C670; a missing name leaves an empty highlight.
			String keyWord = getIntent().getStringExtra("poiName");

			if(TextUtils.isEmpty(keyWord)){
				keyWord = "";
			}
			String value = "在" + keyWord + "附近搜索";

			Spannable span = CldModeUtils.formateName(getContext().getResources().getColor(R.color.c_00C670), keyWord, value, true); // 字符串任意处理的方法
			editText.setHint(span);
		}

		// The keyboard is opened only when no intent keyword is being searched, and not on API 24+
		// devices from one particular manufacturer.
		if (TextUtils.isEmpty(searchContent)
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !Build.MANUFACTURER.equalsIgnoreCase("OPPO"))) {
			edtSearch.getObject().setEnabled(true);
			edtSearch.getObject().setFocusable(true);
			edtSearch.getObject().requestFocus();
			EditText et=(EditText)edtSearch.getObject();
			InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			m.showSoftInput(edtSearch.getObject(), 3);
			m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
		}

		HFImageWidget imageWidget = this.getImage("imgSearch");
		imageWidget.setVisible(false);

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Keyboard submit runs the same checks as the search button: blank input shows a
				// toast, the fixed "my location" phrase sends message 2089 and returns to mode A,
				// anything else starts a keyword search; returning false leaves the IME's default
				// handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					searchKey = v.getText().toString();

					CldModeUtils.hideEdit(getContext(), edtSearch);
					if (TextUtils.isEmpty(searchKey.trim())) {
						Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
						return false;
					}
					
					if(!TextUtils.isEmpty(searchKey) && searchKey.trim().equals("我的位置")){
						HFModesManager.sendMessage(null, 2089, null, null);
						CldMoreUtil.mIsShowMoreFragment = false;
        				HFModesManager.returnToMode("A");
						
						return false;
					}

					if (searchKey.trim().length() < 1) {
						promptSearch(getResources().getString(R.string.keyprompty));
						return false;
					}
					showProgress(getResources().getString(R.string.loading));
					searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
					search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
				}

				return false;
			}
		});

		layHistory = CldModeUtils.findLayerByName(this, "layHistory");
		layList = CldModeUtils.findLayerByName(this, "layList");
		layList1 = CldModeUtils.findLayerByName(this, "layList1");
		layLottery = CldModeUtils.findLayerByName(this, "layLottery");
		layFood = CldModeUtils.findLayerByName(this, "layFood");

		// Must run after the five layers are found above.
		initMeasure();
		
		// The screen starts in the history-only state with displayPoiInfo equal to the history.
		displayPoiInfo.addAll(historyPoiInfo);
		 
		 isDisplayHistoryResult = true;
		 isDispalyAssociateResult = false;
		
		movePosition(displayPoiInfo);
		
		// Normal mode fills the history adapter; nearby mode has no history list and shows the
		// history rows in the suggestion list.
		if(searchType != 1){
			historyAdapt = new CldPoiSearchUtil.HMIHistoryAdapter();
			historyAdapt.setGoHereMsgId(WIDGET_ID_BTN_GOHERE);
			historyAdapt.setLocationPosition(locationPosition);
			historyAdapt.setSearchKey(searchKey);
			historyAdapt.setListener(listener);
			historyAdapt.getList().clear();
			historyAdapt.getList().addAll(historyPoiInfo);
			mHistoryLstCircum.setAdapter(historyAdapt);
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);
		}else{
			displayAssociateList(displayPoiInfo);
		}
		
		setSearchStatus();// 显示搜索按钮状态

		return true;
	}
	
	/**
	 * Captures each layer's original top and height; resetLayout calls it again before
	 * movePosition.
	 */
	private void initMeasure() {
		layLotteryTop = layLottery.getBound().getTop();
		layLotteryHeight = layLottery.getBound().getHeight();
		
		layFoodTop = layFood.getBound().getTop();
		layFoodHeight = layFood.getBound().getHeight();
		
		layHistoryTop = layHistory.getBound().getTop();
		layHistoryHeight = layHistory.getBound().getHeight();
		
		layList1Top = layList1.getBound().getTop();
		layList1Height = layList1.getBound().getHeight();
		
		layListTop = layList.getBound().getTop();
		layListHeight = layList.getBound().getHeight();
	}
	
	/**
	 * 初始化搜索分类
	 */
	private void initCatogoryLay() {
		// Hot words fill seven fixed buttons in order; with 4 hot words, buttons 0–3 get the
		// words, tags 0–3 and the shared ID 6, and buttons 4–6 are hidden; with an empty list no
		// button is touched.
		CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY_MORE, this, "btnMore", listener, true, true);
		if (searchCategoryList != null && searchCategoryList.size() > 0) {
			// 热门搜索，服务器下发关键词7个
			for (int i = 0; i < 7; i++) {
				
				 boolean isLess = i > this.searchCategoryList.size() - 1;
				/**
				 * 如果服务不足7个，则只显示已有的，多余的隐藏
				 */
				String categoryName ="";
				if(!isLess){
					categoryName = searchCategoryList.get(i);
				}
				HFButtonWidget btn = null;
				switch (i) {
				case 0:
					btn = getButton("btnFood");
					break;
				case 1:
					btn = getButton("btnHotel");
					break;
				case 2:
					btn = getButton("btnGasStation");
					break;
				case 3:
					btn = getButton("btnParking");
					break;
				case 4:
					btn = getButton("btnFood1");
					break;
				case 5:
					btn = getButton("btnHotel1");
					break;
				case 6:
					btn = getButton("btnGasStation1");
					break;
				default:
					break;
				}

				if(isLess){
					btn.setVisible(false);
				}else {
					btn.setId(WIDGET_ID_BTN_CATEGORY);
					btn.setTag(i);
					btn.setOnClickListener(listener);
					btn.setVisible(true);
					btn.setText(categoryName);
					CldLog.i(TAG, "Tag--" + i + "categoryName--" + categoryName);
				}
			}
		}
	}

	/**
	 * 获取当前点所在区域Id
	 */
	private void getCurrentDistrict() {
		// Asynchronous lookup of mCurrentPoint's district; the callback ignores a detached
		// fragment and keeps the defaults when districtId is 0 or less. getSingleDistrict returns
		// an array with the id at index 0 and the name at index 1.
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, mCurrentPoint, getContext(), false,
				new CldPositonInfos.PositionListener() {
					@Override
					public void onPositionCallBack(CldPositonInfos.PositionInfor positionInfor, boolean isSearchName) {
						if (getActivity() == null) {
							return;
						}
						if (positionInfor.districtId > 0) {
							districtId = (int) CldSearchUtils.getSingleDistrict(positionInfor.districtId, 2)[0];
							districtName = (String)CldSearchUtils.getSingleDistrict(positionInfor.districtId, 2)[1];
						}
					}
				},false,false);
	}

	/**
	 * Lays out the layers for the current flags; list only decides whether the history header
	 * layer is shown, non-empty meaning visible. In nearby mode the lottery, food and full-list
	 * layers are always hidden.
	 */
	private void movePosition(List<Object> list){
		layFood.setBackgroundColor(getResources().getColor(R.color.transparent));
		int histroyHeight = layHistory.getBound().getHeight();
		if(searchType == 1) {//周边搜索
			layList.setVisible(false);
			layList1.setVisible(true);
			layLottery.setVisible(false);
			layFood.setVisible(false);
			
			// History and suggestions share the layList1 area: history sits at the original top
			// and the list is pushed down by its height, e.g. layList1Top 200, layList1Height 800,
			// history height 100 put history at 200 and the list at 300 with height 700.
			if(isDisplayHistoryResult) {
				HFWidgetBound bound;
				 bound = new HFWidgetBound();
				 bound.setBound(layHistory.getBound());
				 bound.setTop(layList1Top);
				 bound.setHeight(histroyHeight);
				 layHistory.setBound(bound);
				 
				 bound = new HFWidgetBound();
				 bound.setBound(layList1.getBound());
				 bound.setTop(layList1Top+histroyHeight);
				 bound.setHeight(layList1Height - histroyHeight);
				 layList1.setBound(bound);
				 
				bound = new HFWidgetBound();
				bound.setBound(mAssociateLstCircum.getBound());
				bound.setTop(layList1Top+histroyHeight);
				bound.setHeight(layList1Height - histroyHeight);
				mAssociateLstCircum.setBound(bound);
				
				layList1.setVisible(true);
				
					if(list.size() > 0){
					layHistory.setVisible(true);
				}else{
					layHistory.setVisible(false);
				}
			}else{//不显示历史，其他都显示
				// Without history the suggestion list takes back the whole original area.
				layHistory.setVisible(false);
				
				HFWidgetBound bound = new HFWidgetBound();
				bound.setBound(layList1.getBound());
				 bound.setTop(layList1Top);
				 bound.setHeight(layList1Height);
				layList1.setBound(bound);
				 
				bound = new HFWidgetBound();
				bound.setBound(mAssociateLstCircum.getBound());
				bound.setTop(layList1Top);
				bound.setHeight(layList1Height);
				mAssociateLstCircum.setBound(bound);
			}
			
		}else if(searchType == 0){//普通搜索
			
			// History-only normal layout: the lottery layer is hidden, so food, history and the
			// list move up by layLotteryHeight and the list grows by it, e.g. lottery height 120
			// with list top 500 and height 600 gives top 380 and height 720.
			if(isDisplayHistoryResult && !isDispalyAssociateResult){//只显示全部和历史
			
				layList.setVisible(true);
				layFood.setVisible(true);
				layList1.setVisible(false);
				layLottery.setVisible(false);
				
				HFWidgetBound bound = new HFWidgetBound();
				bound.setBound(layFood.getBound());
				bound.setTop(layFoodTop- layLotteryHeight);
				bound.setHeight(layFoodHeight);
				layFood.setBound(bound);
				
				bound = new HFWidgetBound();
				bound.setBound(layHistory.getBound());
				bound.setTop(layHistoryTop- layLotteryHeight);
				bound.setHeight(layHistoryHeight);
				layHistory.setBound(bound);
				
				bound = new HFWidgetBound();
				bound.setBound(layList.getBound());
				bound.setTop(layListTop- layLotteryHeight);
				bound.setHeight(layListHeight + layLotteryHeight);
				layList.setBound(bound);
				
				if (mHistoryLstCircum != null) {
					bound = new HFWidgetBound();
					bound.setBound(mHistoryLstCircum.getBound());
					bound.setTop(layListTop- layLotteryHeight);
					bound.setHeight(layListHeight + layLotteryHeight);
					mHistoryLstCircum.setBound(bound);
				}
				
				// The food layer gets a background drawable here, replacing the transparent colour
				// set at the top.
				layFood.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle_last_1));
				
				if(list.size() > 0) {
					layHistory.setVisible(true);
				} else {
					layHistory.setVisible(false);
				}
			}else if(!isDisplayHistoryResult && isDispalyAssociateResult){//不显示历史只显示关联
				
				// Suggestions only: every layer but layList1 is hidden and it fills its original
				// area.
				layLottery.setVisible(false);
				layList.setVisible(false);
				layFood.setVisible(false);
				layHistory.setVisible(false);
				layList1.setVisible(true);
				
				HFWidgetBound  bound = new HFWidgetBound();
				bound.setBound(layList1.getBound());
				bound.setTop(layList1Top);
				bound.setHeight(layList1Height);
				layList1.setBound(bound);
				
				bound = new HFWidgetBound();
				bound.setBound(mAssociateLstCircum.getBound());
				bound.setTop(layList1Top);
				bound.setHeight(layList1Height);
				mAssociateLstCircum.setBound(bound);
			}else if(isDisplayHistoryResult && isDispalyAssociateResult){//显示历史和关联
				layLottery.setVisible(false);
				layList.setVisible(false);
				layFood.setVisible(false);
				layHistory.setVisible(false);
				layList1.setVisible(true);
				
				HFWidgetBound bound = new HFWidgetBound();
				bound.setBound(layHistory.getBound());
				bound.setTop(layList1Top);
				bound.setHeight(histroyHeight);
				layHistory.setBound(bound);
				
				bound = new HFWidgetBound();
				bound.setBound(layList1.getBound());
				bound.setTop(layList1Top+histroyHeight);
				bound.setHeight(layList1Height - histroyHeight);
				layList1.setBound(bound);
				
				bound = new HFWidgetBound();
				bound.setBound(mAssociateLstCircum.getBound());
				bound.setTop(layList1Top+histroyHeight);
				bound.setHeight(layList1Height - histroyHeight);
				mAssociateLstCircum.setBound(bound);
				
				layList1.setVisible(true);
				
				if(list.size() > 0 ){
					layHistory.setVisible(true);
				}else{
					layHistory.setVisible(false);
				}
			}
		}
	}
	
	/**
	 * 清空历史记录
	 */
	private void clearSearchHistory() {
		// All stored history is deleted only after the dialog is confirmed, then the now empty
		// history is reloaded and shown.
		CldPromptDialog.createPromptDialog(getContext(), null, "确定要清空历史记录吗?", "清空", "取消", new CldPromptDialog.PromptDialogListener() {
			@Override
			public void onSure() {
				CldDbUtils.deleteAll(SearchHistoryBean.class);
				displaySearchHistory();// 显示搜索历史列表
			}

			@Override
			public void onCancel() {

			}
		});

	}

	/**
	 * 开始搜索
	 */
	private void search(SearchPattern pattern) {
		// In normal mode a category search (currentSearchType 1) becomes a nearby search and
		// anything else a keyword POI search with the given pattern; nearby mode always uses
		// searchNear, so pattern matters only for poiSearch. Other searchType values send nothing.
		CldStatisticUtils.startSearchInit();
		switch (searchType) {
		case 0:
			if (currentSearchType == 1) {
				searchNear(0, searchKey, true);

			} else {
				poiSearch(0, searchKey, pattern);
			}

			break;

		case 1:
			if (currentSearchType == 1) {
				searchNear(0,searchKey, true);

			} else {
				searchNear(0,searchKey, false);
			}

			break;
		}
	}

	/**
	 * poi 搜索
	 * 
	 * @param searchKey
	 */
	public void poiSearch(int pageNumber,String searchKey, SearchPattern searchType) {
		// Builds a keyword request bounded by the visible map rectangle and centred on
		// mCurrentPoint; results arrive in onGetPoiSearchResult.
		CldPoiSearchOption mSearchOption = new CldPoiSearchOption();
		//通过联想方式，直接搜索的poi点，加上选择的区域id,用于离线搜索
		if(mHPPSDistrictInfoSelected != null){
			// A district picked on S11 narrows the request through its id as city text; it is used
			// for this one request and cleared after sending.
			long districtId = mHPPSDistrictInfoSelected.ID;
			mSearchOption.city = (int) districtId + "";
		}
		
		//设置优先离线还是在线
		if(searchType != null){
			mSearchOption.searchPattern = searchType;
		}
		
		// Window corners (0,0) and (right,bottom) are converted to world coordinates; element 0
		// becomes the south-west and element 1 the north-east corner, as also in associateSearch
		// and onGetPoiSearchResult.
		HPDefine.HPLRect screenRect = CldBaseGlobalvas.getInstance().screenRect;
		HPDefine.HPWPoint[] rect = CldMapApi.getWinWorldRect(0L, 0L, screenRect.right, screenRect.bottom); 
		
		LatLngBounds llb = new LatLngBounds();
		llb.northeast.longitude = rect[1].x;
		llb.northeast.latitude = rect[1].y;
		llb.southwest.longitude = rect[0].x;
		llb.southwest.latitude = rect[0].y;
		
		mSearchOption.latLngBounds = llb;
		mSearchOption.keyword = searchKey;
		mSearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		mSearchOption.pageNum = pageNumber;
		mSearchOption.location.longitude = mCurrentPoint.x;
		mSearchOption.location.latitude = mCurrentPoint.y;
		mSearchOption.searchFrom = searchFrom;
		CldPoiSearch.getInstance().search(mSearchOption);
		
		if(mHPPSDistrictInfoSelected != null){
			mHPPSDistrictInfoSelected = null;
		}
	}

	@Override
	public void onPause() {
		CldLog.i(TAG, "onPauseonPause");
		CldModeUtils.displayEditClear(edtSearch);
		CldModeUtils.hideEdit(getContext(), edtSearch);
		super.onPause();
	}

	@Override
	public void onStop() {
		CldLog.p("onStoponStop");
		super.onStop();
	}

	/**
	 * 无结果提示
	 * */
	private void searchNoResult() {
		// Normal keyword searches with no result open S11 with the keyword for picking a district;
		// the one-shot listener stores the pick and returns to S1, where onReEnter reruns the
		// search offline in that district. Category and nearby searches just show a toast.
		searchContent = "";
		Intent intent = new Intent();// 创建Intent对象
		CldModeUtils.displayEditClear(edtSearch);
		if (searchType == 0
				&& currentSearchType == 0) {
			intent.putExtra("searchType", searchType);
			intent.putExtra("searchKey", searchKey);
			intent.putExtra("searchMode", "S1");
			
			CldPoiSearchUtil.setPoiSelectedDistrictListner(new CldPoiSearchUtil.PoiSelectedDistrictListner() {
				
				@Override
				public void onPoiselected(HPPOISearchAPI.HPPSDistrictInfo hPPSDistrictInfo) {
					mHPPSDistrictInfoSelected = hPPSDistrictInfo;
					CldPoiSearchUtil.setPoiSelectedDistrictListner(null);
					HFModesManager.returnToMode("S1");
				}
			});
			
			intent.setClass(getContext(), CldModeS11.class);// 设置跳转模块
			HFModesManager.createMode(intent, 0);// 跳转到相应模块
		} else {
			Toast.makeText(getContext(), getResources().getString(R.string.searchnoresult), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 搜索历史、关联、周边、Home、公司 poi信息
	 * 
	 * @param obj
	 */
	private void search(Object obj) {
		// Acts on a clicked history or suggestion item: its name becomes the keyword in the field;
		// with both coordinates positive the POI opens directly through getSingLePoi, otherwise
		// the name is searched as a keyword.
		Object[] infor = getSearchItemInfor(obj);
		int poiX = (int) infor[0];
		int poiY = (int) infor[1];
		districtName = (String) infor[2];
		String poiName = (String) infor[3];

		final HPDefine.HPWPoint locationPcitinf = new HPDefine.HPWPoint();
		locationPcitinf.x = poiX;
		locationPcitinf.y = poiY;
		searchKey = poiName;
		edtSearch.setText(searchKey); // 得到点击项内容值显示在editView中
		edtSearch.setCursorPosition(searchKey.length());//将光标设置到最后

		setSearchStatus();

		CldModeUtils.hideEdit(getContext(), edtSearch);
		if (poiX > 0 && poiY > 0) {
			CldStatisticUtils.startSearchInit();
			CldPoiSearchUtil.getSingLePoi(obj, getContext(),searchType);
		} else {
			showProgress(getResources().getString(R.string.loading));
			search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
		}
	}


	/**
	 * 设置搜索按钮状态
	 */
	private void setSearchStatus() {
		// Shows exactly one of the voice and search buttons: search when the field has any text, a
		// single space included, voice when it is empty.
		HFButtonWidget voiceBtn = getButton("btnVoice");
		HFButtonWidget searchBtn = getButton("btnSearch");
		if (edtSearch.getText().toString().length() > 0) {
			voiceBtn.setEnabled(false);
			voiceBtn.setVisible(false);
			searchBtn.setEnabled(true);
			searchBtn.setVisible(true);
		} else {
			voiceBtn.setEnabled(true);
			voiceBtn.setVisible(true);
			searchBtn.setEnabled(false);
			searchBtn.setVisible(false);
		}

	}

	/**
	 * Returns {x, y, district text, name, id} for a SearchHistoryBean or a suggestion POI and sets
	 * searchFrom to match; any other object yields 0, 0 and empty strings with searchFrom
	 * unchanged.
	 */
	private Object[] getSearchItemInfor(Object obj) {
		int poiX = 0;
		int poiY = 0;
		String districtName = "";
		String poiName = "";
		String sourceId = "";

		if (obj instanceof SearchHistoryBean) {
			poiName = ((SearchHistoryBean) obj).getPoiName();
			poiX = ((SearchHistoryBean) obj).getPoiX();
			poiY = ((SearchHistoryBean) obj).getPoiY();
			districtName = ((SearchHistoryBean) obj).getDistrictName();
			sourceId = ((SearchHistoryBean) obj).getPoiId();
			searchFrom = ProtSearch.SearchFrom.FROM_HISTORY;
		} else if (obj instanceof CldSearchSpec.CldPoiInfo) {
			poiName = ((CldSearchSpec.CldPoiInfo) obj).name;
			poiX = ((CldSearchSpec.CldPoiInfo) obj).getX();
			poiY = ((CldSearchSpec.CldPoiInfo) obj).getY();
			districtName = ((CldSearchSpec.CldPoiInfo) obj).address;
			sourceId = ((CldSearchSpec.CldPoiInfo) obj).uid;
			searchFrom = ProtSearch.SearchFrom.FROM_SUGGEST;
		}
		return new Object[] { poiX, poiY, districtName, poiName, sourceId };
	}

	/**
	 * 请求结果返回后，决定跳转到那个模块
	 * 
	 * @param mPoiSpecList
	 */
	private void toSearchResult(List<Object> mPoiSpecList) {

		// One item opens P1, carrying poiInfo only when it is a POI; several open B1; an empty
		// list opens nothing. In normal mode the reported searchType is currentSearchType, so a
		// category search reports 1.
		CldLog.p("跳转到搜索结果");
		if (getActivity() == null) {
			return;
		}

		Intent intent = new Intent();
		if (searchType == 0) {
			intent.putExtra("searchType", currentSearchType);
		} else {
			intent.putExtra("searchType", searchType);
		}

		// One POI plus one bus line makes two items, so B1 opens, not P1.
		if (mPoiSpecList.size() >= 1) {
			if (mPoiSpecList.size() == 1) {
				
				intent.setClass(getContext(), CldModeP1.class);// 设置跳转模块
				if(mPoiSpecList.get(0) instanceof CldSearchSpec.CldPoiInfo){
					intent.putExtra("poiInfo", (CldSearchSpec.CldPoiInfo) mPoiSpecList.get(0));
				}
				// 如果Poi点只有一个的话，则跳转至P1模块，设置P1模块为列表项
				if(searchType == 0){
					intent.putExtra("searchType", currentSearchType);
				}else{
					intent.putExtra("searchType", searchType);
				}
				intent.putExtra("isDetail", false);

			} else if (mPoiSpecList.size() > 1) {
				intent.setClass(getContext(), CldModeB1.class);// 设置跳转模块
			}
			HFModesManager.createMode(intent, 0, "B1");
		}
	}
	
	/**
	 * 进入工程模式
	 */
	public void GoInProjectMode() {
		// Reached when the fixed code is typed; hides the keyboard before starting
		// CldEModeActivity.
		CldInputMethodHelper.hideSoftInput(getActivity());
		startActivity(new Intent(getContext(), CldEModeActivity.class));
	}

	/**
	 * 提示搜索
	 * 
	 * @param promptStr
	 */
	private void promptSearch(final String promptStr) {
		// The toast is posted to the UI thread, so callers on any thread can use it.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), promptStr, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 关联搜索
	 */
	private synchronized void searchAssociate(final String key) {
		
		// Switches to the suggestion layout, at once shows up to 10 history entries whose names
		// match searchKey and, when online, asks for server suggestions that later replace the
		// list; synchronized, so concurrent callers run one at a time.
		if (getActivity() == null) {
			return;
		}
		
		isDisplayHistoryResult = false;
		isDispalyAssociateResult = true;
		// An empty list hides the history header while suggestions are loading.
		movePosition(new ArrayList<>());
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CldLog.v("searchAssociate");
				displayPoiInfo.clear();
				//先取历史项
				for (int i = 0; i < historyPoiInfo.size(); i++) {
					// The check after each add stops the loop as soon as the tenth match is in, so
					// at most 10 are kept.
					if (CldPoiSearchUtil.isContains(historyPoiInfo.get(i).getPoiName(), searchKey)) {
						displayPoiInfo.add(historyPoiInfo.get(i));
					}
					if (displayPoiInfo.size() >= 10) {
						break;
					}
				}
				
					layList.setVisible(false);
					layList1.setVisible(true);
				
				setSearchStatus();
				
				// The adapter is emptied here and refilled with displayPoiInfo by
				// displayAssociateList.
				if (associateAdapt != null) {
					associateAdapt.getList().clear();
					associateAdapt.setSearchKey(searchKey);
				}
				
				displayAssociateList(displayPoiInfo);
				
				if (!CldPhoneNet.isNetConnected()) {
					CldModeUtils.displayEditClear(edtSearch);
				}
			}
		});
		
		// Offline typing gets only the local history matches; the server request is skipped.
		if (CldPhoneNet.isNetConnected()) {
			associateSearch();
		}
	}

	/**
	 * 周边搜索
	 * @param pageNumber
	 * @param searchKey
	 * @param isCategory
	 */
	private void searchNear(final int pageNumber,final String searchKey, boolean isCategory) {
		// Shows the loading dialog itself, then sends a nearby request around mCurrentPoint with
		// default sort, radius -1 and the given page; the keyword sent is the searchKey field.
		// Results arrive in onGetPoiSearchResult.
		showProgress(getResources().getString(R.string.loading));
		CldPoiNearSearchOption mNearSearchOption = new CldPoiNearSearchOption();
		//设置周边搜索数据参数
		mNearSearchOption.location.longitude = mCurrentPoint.x;
		mNearSearchOption.location.latitude = mCurrentPoint.y;
		ProtCommon.SortType sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
		mNearSearchOption.sortType = sortType;
		mNearSearchOption.radius = -1;
		mNearSearchOption.pageNum = pageNumber;
		mNearSearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		mNearSearchOption.keyword = this.searchKey;
		mNearSearchOption.searchFrom = searchFrom;
		//搜索poi信息
		CldPoiNearSearch.getInstance().searchNearby(mNearSearchOption);
	}

	/**
	 * Only the first POI with sub-POIs gets child rows: up to 6, plus a trailing "view all" label
	 * when there are more; e.g. 9 sub-POIs give 6 children and a label with the total 9, stored
	 * under that POI's index in the child map.
	 */
	private void displayAssociateList(List<Object>result) {
		List childs = new ArrayList<>();// 子节点集
		int groupPosition = -1;
		if (result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				Object res = result.get(i);
				if (res instanceof CldSearchSpec.CldPoiInfo){
					CldSearchSpec.CldPoiInfo poi = (CldSearchSpec.CldPoiInfo) res;
					if (poi.subPois != null && poi.subPois.pois.size() > 0) {
						groupPosition = i;
						if (poi.subPois.pois.size() > 6) {
							childs.addAll(poi.subPois.pois.subList(0, 6));
							childs.add("查看全部(共" + poi.subPois.pois.size() + "个)");
						} else {
							childs.addAll(poi.subPois.pois);
						}
						break;
					}
				}
				
			}
		}

		// The first call creates and attaches the adapter with message IDs, listener and location;
		// later calls replace its rows and child map and refresh the flags and search key.
		if(associateAdapt == null){
			associateAdapt = new CldPoiSearchUtil.HMIAssociateAdapter();
			associateAdapt.setChildMsgId(WIDGET_ID_BTN_CHILDPOI);
			associateAdapt.setGoHereMsgId(WIDGET_ID_BTN_GOHERE);
			associateAdapt.setDispalyAssociateResult(isDispalyAssociateResult);
			associateAdapt.setDisplayHistoryResult(isDisplayHistoryResult);
			associateAdapt.setListener(listener);
			associateAdapt.setSearchKey(searchKey);
			associateAdapt.setLocationPosition(locationPosition);
			associateAdapt.setmAssociateLstCircum(mAssociateLstCircum);
			
			if(childs.size()> 0 && groupPosition >=0){
				associateAdapt.getChildMap().put(groupPosition, childs);
			}
			
			associateAdapt.getList().addAll(result);
			mAssociateLstCircum.setAdapter(associateAdapt);
		}else{
			associateAdapt.getList().clear();
			associateAdapt.getList().addAll(result);
			
			associateAdapt.getChildMap().clear();
			associateAdapt.setSearchKey(searchKey);
			associateAdapt.setDispalyAssociateResult(isDispalyAssociateResult);
			associateAdapt.setDisplayHistoryResult(isDisplayHistoryResult);
			
			if(childs.size()> 0 && groupPosition >=0){
				associateAdapt.getChildMap().put(groupPosition, childs);
			}
		}

		mAssociateLstCircum.notifyDataChanged();
		mAssociateLstCircum.expandGroup(-1);
		
	}

	/**
	 * 显示搜索历史
	 */
	private void displaySearchHistory() {
		// Returns to the history-only state: reloads stored history, resets both lists and the
		// button state, and redoes the layout. Normal mode refreshes historyAdapt, which
		// initControls created for searchType 0; nearby mode shows the history in the suggestion
		// list.
		isDisplayHistoryResult = true;
		isDispalyAssociateResult = false;
		CldModeUtils.displayEditClear(edtSearch);
		historyPoiInfo.clear();
		displayPoiInfo.clear();
		historyPoiInfo.addAll(CldPoiSearchUtil.getSearchHistoryLst());
		displayPoiInfo.addAll(historyPoiInfo);;
		
		setSearchStatus();
		movePosition(displayPoiInfo);
		
		if(searchType == 0){//普通搜索
			if(historyPoiInfo.size() > 0){
			layHistory.setVisible(true);
			}else{
				layHistory.setVisible(false);
			}
			
			CldKLogoAPI.getInstance().hasWebActivity(CldKLogoAPI.CldActivityPage.MAINPAGE);
			layLottery.setVisible(false);
			layFood.setVisible(true);
			layList.setVisible(true);
			layList1.setVisible(false);
			
			
			historyAdapt.getList().clear();
			historyAdapt.setSearchKey(searchKey);
			historyAdapt.getList().addAll(historyPoiInfo);
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);
		}else{//周边搜索，相当于没有历史
			displayAssociateList(displayPoiInfo);
		}
		
	}
	/**
	 * Hides the keyboard, clears the search flag in statistics and calls PlayVoice(".", -1), the
	 * same call playSearchResultVoice makes before waiting for playback to stop.
	 */
	@Override
	protected boolean onClose() {
		CldLog.i(TAG, "onClose");
		// 关闭软件盘
		CldModeUtils.hideEdit(getContext(), edtSearch);
		
		CldNvStatistics.mbSearch = false;
		CldVoiceApi.PlayVoice(".", -1);
		return false;
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
	
	/**
	 * Runs when the mode is shown again: listeners are registered again, a pending S11 district
	 * pick reruns the search offline, text in the field shows history and suggestions together,
	 * and an empty field returns to history only.
	 */
	@Override
	protected boolean onReEnter() {
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		buslineSearch.setOnBuslineSearchResultListener(this);
		setSearchStatus();

		if (edtSearch.getText().toString().length() > 0) {
			if (mHPPSDistrictInfoSelected != null) {
				CldLog.p("onReEnter 111");
				showProgress(getResources().getString(R.string.loading));
				search(SearchPattern.SEARCH_OFFLINE);
				return true;
			}

			// After a voice result the keyboard stays closed this once and the flag is reset.
			if (isReturnFromSpeach == false) {
				displayInput();
			} else {
				isReturnFromSpeach = false;
			}

			historyPoiInfo.clear();
			displayPoiInfo.clear();
			historyPoiInfo.addAll(CldPoiSearchUtil.getSearchHistoryLst());
			displayPoiInfo.addAll(historyPoiInfo);

			// Both flags true select the combined layout, with the history rows shown in the
			// suggestion list.
			isDispalyAssociateResult = true;
			isDisplayHistoryResult = true;
			movePosition(displayPoiInfo);
			displayAssociateList(displayPoiInfo);

		} else {
			displaySearchHistory();
		}

		return super.onReEnter();
	}
	
	/**
	 * Resolves the map-centre city asynchronously on each resume; an empty answer keeps the
	 * previous centerCity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		CldSearchUtils.getCityNameByPointAsync(CldMapApi.getMapCenter(), new CldSearchUtils.DistrictListener() {

			@Override
			public void onGetDistrictName(String district) {
				if (!TextUtils.isEmpty(district)) {
					centerCity = district;
				}
			}
		});
	}
	
	/**
	 * The detail listener closes the progress dialog, stores the first returned line and opens P3,
	 * or toasts on error or an empty result; offline, no request is sent and the dialog is closed
	 * at once.
	 */
	private void getBuslineDetail(final CldSearchSpec.CldBusLine line) {
		buslineSearch.setOnBuslineDetailSearchResultListener(new CldOnBuslineSearchResultListener() {
			@Override
			public void onGetBuslineSearchResult(int error, CldBuslineResult result) {
				CldProgress.cancelProgress();
				if (error == 0 && result != null && result.buslines.size() > 0) {
					CldSearchBusLineUtil.getInstance().setmBusLineSpec(result.buslines.get(0));
					HFModesManager.createMode(CldModeP3.class);
				} else {
					ToastDialog.showToast(getContext(), "获取数据失败");
				}
			}
		});
		if (CldPhoneNet.isNetConnected()) {
			BusLineDetailSearchOption option = new BusLineDetailSearchOption();
			option.id = line.id;
			buslineSearch.searchBusLineDetail(option);
		} else {
			CldProgress.cancelProgress();
			ToastDialog.showToast(getContext(), getResources().getString(R.string.common_network_abnormal));
		}
	}

	/**
	 * Turns a routing result into a route in two phases, start (selectPoiType 0) then destination
	 * (1); a phase with "my location" or exactly one POI or geo candidate resolves itself, while
	 * several candidates fall through to the F4 picker, whose callback resumes here.
	 */
	private void selectRoute() {
		final CldProtSearch.CldRoutingResult mRoutingResult = CldPoiSearch.getInstance().getSearchResult().routingResult;
		boolean drievRoute = mRoutingResult.type == ProtCommon.RoutingType.ROUTING_DRIVE ? true : false;
		// 选择出发地
		if (selectPoiType == 0) {
			// Start phase; with no origin of any kind the phase still advances, leaving mStarted
			// null.
			mStarted = null;
			startName = "";
			CldNvStatistics.mRoute.StartPOIType = 0;
			CldNvStatistics.mRoute.StartSelType = CldNvStatistics.POISELTYPE_SEARCH;
			if (mRoutingResult.origin.my_loc) {// 我的位置
				mStarted = CldModeUtils.getCarPosition();
				
				selectPoiType = 1;

			} else if (mRoutingResult.origin.pois.size() > 0) {
				List<CldSearchSpec.CldPoiInfo> poiLst = mRoutingResult.origin.pois;
				
				// A single POI uses its first routing point when both coordinates are positive,
				// otherwise its own coordinates, e.g. routing point (0,0) falls back to
				// getX()/getY(); with several POIs nothing is set and selectPoiType stays 0 for
				// the picker.
				if (poiLst.size() == 1) {
					CldSearchSpec.CldPoiInfo ele = poiLst.get(0);

					mStarted = new HPRoutePlanAPI.HPRPPosition();
					mStarted.uiName = ele.name;
					int x = 0;
					int y = 0;
					if (ele.routingLatLngs.size() > 0) {
						x = (int) ele.routingLatLngs.get(0).longitude;
						y = (int) ele.routingLatLngs.get(0).latitude;
					}
					HPDefine.HPWPoint posinf = new HPDefine.HPWPoint();
					posinf.x = x;
					posinf.y = y;
					HPDefine.HPWPoint posinf1 = new HPDefine.HPWPoint();
					if (x > 0 && y > 0) {
						posinf1.x = x;
						posinf1.y = y;
					} else {
						posinf1.x = ele.getX();
						posinf1.y = ele.getY();
					}
					mStarted.setPoint(posinf1);

					selectPoiType = 1;
					CldNvStatistics.mRoute.StartPOIType = ele.typeCode;
					// startName is used only for spoken feedback, so it is filled only for voice
					// or intent queries.
					if (!TextUtils.isEmpty(searchContent)) {
						startName = ele.name;
					}
				}
			} else if (mRoutingResult.origin.geos.size() > 0) {
				List<CldSearchGeo.CldGeoInfo> geoLst = mRoutingResult.origin.geos;
				
				if (geoLst.size() == 1) {
					
					String geoName = mRoutingResult.origin.name;
					mStarted = new HPRoutePlanAPI.HPRPPosition();
					mStarted.uiName = geoName;

					CldSearchGeo.CldGeoInfo geo = geoLst.get(0);
					HPDefine.HPWPoint posinf1 = new HPDefine.HPWPoint();
					posinf1.x = (long) geo.location.longitude;
					posinf1.y = (long) geo.location.latitude;
					mStarted.setPoint(posinf1);

					selectPoiType = 1;
					if (!TextUtils.isEmpty(searchContent)) {
						if(!TextUtils.isEmpty(geoName)){
						startName = geoName;
						}
					}
				}
			} else {
				selectPoiType = 1;
			}
		}

		// 选择目的地
		if (selectPoiType == 1) {
			CldNvStatistics.mRoute.EndPOIType = 0;
			CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
			
			// Destination is the car position; without a start the plan screen opens with only a
			// destination, otherwise driving routes are calculated directly and other types open
			// the plan screen.
			if (mRoutingResult.destination.my_loc) {// 我的位置
				mDestination = CldModeUtils.getCarPosition();
				selectPoiType = 0;
				if (mStarted == null) {
					Toast.makeText(getContext(), "没有找到出发地", Toast.LENGTH_SHORT).show();
					CldUiRouteUtil.jumpHomePageToPlan(null, mDestination);
					return;
				}

				if (!TextUtils.isEmpty(searchContent)) {
					playSearchResultVoice("我的位置", 2, drievRoute);
				}

				if (mRoutingResult.type == ProtCommon.RoutingType.ROUTING_DRIVE) {

					CldDriveRouteUtil.calRoute(mStarted, mDestination, null);
				} else {
					CldUiRouteUtil.jumpHomePageToPlan(mStarted, mDestination);
				}
				return;
			} else if (mRoutingResult.destination.pois.size() > 0) {
				List<CldSearchSpec.CldPoiInfo> poiLst = CldPoiSearch.getInstance().getSearchResult().routingResult.destination.pois;

				if (poiLst.size() == 1) {
					CldSearchSpec.CldPoiInfo ele = poiLst.get(0);

					mDestination = new HPRoutePlanAPI.HPRPPosition();
					mDestination.uiName = ele.name;
					int x = 0;
					int y = 0;
					if (ele.routingLatLngs.size() > 0) {
						x = (int) ele.routingLatLngs.get(0).longitude;
						y = (int) ele.routingLatLngs.get(0).latitude;
					}
					HPDefine.HPWPoint posinf = new HPDefine.HPWPoint();
					posinf.x = x;
					posinf.y = y;
					HPDefine.HPWPoint posinf1 = new HPDefine.HPWPoint();
					if (x > 0 && y > 0) {
						posinf1.x = x;
						posinf1.y = y;
					} else {
						posinf1.x = ele.getX();
						posinf1.y = ele.getY();
					}
					mDestination.setPoint(posinf1);

					// selectPoiType returns to 0 once a destination is set, so the next routing
					// result starts from the origin phase.
					selectPoiType = 0;

					if (mStarted == null) {
						Toast.makeText(getContext(), "没有找到起点", Toast.LENGTH_SHORT).show();
						if (!TextUtils.isEmpty(searchContent)) {
							playSearchResultVoice("没有找到起点", 3, drievRoute);
						}
						CldUiRouteUtil.jumpHomePageToPlan(null, mDestination);
						return;
					}
					if (!TextUtils.isEmpty(searchContent)) {
						playSearchResultVoice(ele.name, 2, drievRoute);
					}
					
					
					if (mRoutingResult.type == ProtCommon.RoutingType.ROUTING_DRIVE) {
						CldDriveRouteUtil.calRoute(mStarted, mDestination, null);
					} else {
						CldUiRouteUtil.jumpHomePageToPlan(mStarted, mDestination);
					}
					
					CldNvStatistics.mRoute.EndPOIType = ele.typeCode;
					return;
				}
			} else if (mRoutingResult.destination.geos.size() > 0) {
				List<CldSearchGeo.CldGeoInfo> geoLst = mRoutingResult.destination.geos;
				
				if (geoLst.size() == 1) {
					
					String geoName = mRoutingResult.destination.name;
					
					mDestination = new HPRoutePlanAPI.HPRPPosition();
					mDestination.uiName = geoName;

					CldSearchGeo.CldGeoInfo geo = geoLst.get(0);
					HPDefine.HPWPoint posinf1 = new HPDefine.HPWPoint();
					posinf1.x = (long) geo.location.longitude;
					posinf1.y = (long) geo.location.latitude;
					mDestination.setPoint(posinf1);

					selectPoiType = 0;
					if (mStarted == null) {
						Toast.makeText(getContext(), "没有找到起点", Toast.LENGTH_SHORT).show();
						CldUiRouteUtil.jumpHomePageToPlan(null, mDestination);
						return;
					}
					if (!TextUtils.isEmpty(searchContent)) {
						playSearchResultVoice(geoName, 2, drievRoute);
					}
					
					if (mRoutingResult.type == ProtCommon.RoutingType.ROUTING_DRIVE) {
						CldDriveRouteUtil.calRoute(mStarted, mDestination, null);
					} else {
						CldUiRouteUtil.jumpHomePageToPlan(mStarted, mDestination);
					}
					return;
				}
			} else {
				// No destination candidates: with a start the plan screen opens with only that
				// start; with neither end, searchNoResult runs.
				if (mStarted != null) {
					Toast.makeText(getContext(), "没有找到目的地", Toast.LENGTH_SHORT).show();
					if (!TextUtils.isEmpty(searchContent)) {
						playSearchResultVoice("没有找到目的地", 3, drievRoute);
					}

					CldUiRouteUtil.jumpHomePageToPlan(mStarted, null);
				} else {
					searchNoResult();
				}
				return;
			}
		}

		// Reached only when a phase has several candidates. Null cancels and resets; a start pick
		// sets mStarted, moves to phase 1 and calls selectRoute again; a destination pick plans
		// the route and resets to phase 0. E.g. three origin POIs and one destination POI: the
		// picker opens for the start, then the second call resolves the single destination.
		CldPoiSearchUtil.setPoiSelectedRoute(new CldPoiSearchUtil.PoiSelectedListner() {
			@Override
			public void onPoiselected(PoiSelectedBean listBean) {

				CldPoiSearchUtil.setPoiSelectedRoute(null);
				if (listBean == null) {
					HFModesManager.returnToMode("S1");
					searchContent = "";
					selectPoiType = 0;
				} else {

					if (selectPoiType == 0) {
						HPRoutePlanAPI.HPRPPosition selectPoint = new HPRoutePlanAPI.HPRPPosition();
						HPDefine.HPWPoint coordinate1 = new HPDefine.HPWPoint();
						coordinate1.x = listBean.getPoiX();
						coordinate1.y = listBean.getPoiY();
						selectPoint.uiName = listBean.getPoiName();
						selectPoint.setPoint(coordinate1);
						if (!TextUtils.isEmpty(searchContent)) {
							startName = listBean.getPoiName();
						}
						mStarted = selectPoint;

						HFModesManager.returnToMode("S1");
						selectPoiType = 1;
						selectRoute();
					} else if (selectPoiType == 1) {
						HFModesManager.returnToMode("S1");
						HPRoutePlanAPI.HPRPPosition selectPoint = new HPRoutePlanAPI.HPRPPosition();
						HPDefine.HPWPoint coordinate1 = new HPDefine.HPWPoint();
						coordinate1.x = listBean.getPoiX();
						coordinate1.y = listBean.getPoiY();
						selectPoint.uiName = listBean.getPoiName();
						selectPoint.setPoint(coordinate1);
						if (!TextUtils.isEmpty(searchContent)) {
							if (mRoutingResult.type == ProtCommon.RoutingType.ROUTING_DRIVE) {
								playSearchResultVoice(listBean.getPoiName(), 2, true);
							} else {
								playSearchResultVoice(listBean.getPoiName(), 2, false);
							}
						}
						if (mStarted != null) {
							
							if (mRoutingResult.type == ProtCommon.RoutingType.ROUTING_DRIVE) {
								CldDriveRouteUtil.calRoute(mStarted, selectPoint, null);
								playSearchResultVoice(selectPoint.uiName, 2, true);
							} else {
								playSearchResultVoice(selectPoint.uiName, 2, false);
								CldUiRouteUtil.jumpHomePageToPlan(mStarted, selectPoint);
							}
						} else if (mStarted == null) {
							Toast.makeText(getContext(), "没有找到起点", Toast.LENGTH_SHORT).show();

							if (!TextUtils.isEmpty(searchContent)) {
								playSearchResultVoice("没有找到起点", 3, false);
							}

							CldUiRouteUtil.jumpHomePageToPlan(null, selectPoint);
						}
						selectPoiType = 0;
					}
				}
			}
		});

		// 跳转到选择模块
		Intent intent = new Intent();
		intent.putExtra("selectRoute", true);
		intent.putExtra("selectType", selectPoiType);// 设定返回类型
		// F4 is added over this mode with selectRoute true and selectType set to the unresolved
		// phase.
		HFModesManager.addMode(intent, 0, 6, CldModeF4.class, false);
	}
	
	/**
	 * The dialog's cancel does nothing; it is closed by CldProgress.cancelProgress in the result
	 * callbacks.
	 */
	private void showProgress(String text) {
		CldProgress.showProgress(text, new CldProgress.CldProgressListener() {

			@Override
			public void onCancel() {
			}
		});
	}
	

	/**
	 * Replaces the suggestion listener on each call and requests suggestions for searchKey within
	 * the visible map bounds and centerCity; the callback rebuilds displayPoiInfo on the UI thread
	 * with up to 10 matching history rows first, then the server POIs.
	 */
	private void associateSearch() {
		suggestSearch.setOnSuggestSearchResultListener(new CldOnSuggestSearchResultListener() {
			@Override
			public void onSuggestResult(int error, final CldSuggestionResult result) {
				long Ms = System.currentTimeMillis();
				// Logs the milliseconds since the first keystroke or the previous suggestion
				// result, then moves the mark to now.
				CldNvStatistics.onEvent("eSearchClock_Event", (System.currentTimeMillis() - lFirstInputMs) + "");
				lFirstInputMs = Ms;
				
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If the field was cleared while the request was in flight, history is
						// shown instead of the late suggestions.
						if (TextUtils.isEmpty(searchKey)) {
							displaySearchHistory();
							return;
						}
						List<Object> historyDisPlayList = new ArrayList<Object>();
						displayPoiInfo.clear();
						int count = 0;
						for (int i = 0; i < historyPoiInfo.size(); i++) {
							if (CldPoiSearchUtil.isContains(historyPoiInfo.get(i).getPoiName(), searchKey)) {
								historyDisPlayList.add(historyPoiInfo.get(i));
								count++;
								if (count >= 10) {
									break;
								}
							}
						}
						displayPoiInfo.addAll(historyDisPlayList);

						List<CldSearchSpec.CldPoiInfo> cldPoiInfos = result.pois;
						if (cldPoiInfos.size() > 0) {
							for (int i = 0; i < cldPoiInfos.size(); i++) {
								CldSearchSpec.CldPoiInfo poi = cldPoiInfos.get(i);
								boolean isBreak = false;
								// A suggestion is dropped when a shown history row has the same
								// name and exactly the same coordinates; a same-name POI elsewhere
								// is kept.
								for (int j = 0; j < historyDisPlayList.size(); j++) {
									SearchHistoryBean hb = (SearchHistoryBean) historyDisPlayList.get(j);
									if (poi.name.equals(hb.getPoiName())) {
										if (poi.getX() == (hb.getPoiX())&& poi.getY() == (hb.getPoiY())) {
											isBreak = true;// 当查询是历史记录
										}
									}
								}
								if (!isBreak) {
									displayPoiInfo.add(poi);
								}
							}
						}
						CldModeUtils.displayEditClear(edtSearch);
						displayAssociateList(displayPoiInfo);
					}
				});
			}
		});

		CldSuggestSearchOption option = new CldSuggestSearchOption();
		option.keyword = searchKey;
		
		HPDefine.HPLRect screenRect = CldBaseGlobalvas.getInstance().screenRect;
		HPDefine.HPWPoint[] rect = CldMapApi.getWinWorldRect(0L, 0L, screenRect.right, screenRect.bottom); 
		
		LatLngBounds llb = new LatLngBounds();
		llb.northeast.longitude = rect[1].x;
		llb.northeast.latitude = rect[1].y;
		llb.southwest.longitude = rect[0].x;
		llb.southwest.latitude = rect[0].y;
		
		option.latLngBounds = llb;
		option.city = centerCity;
		suggestSearch.requestSuggestion(option);
	}

	/**
	 * Result of the multi-line transit search started from onGetPoiSearchResult: closes the
	 * progress dialog, opens S61 for a non-empty result and toasts on error; a success with no
	 * lines only closes the dialog.
	 */
	@Override
	public void onGetBuslineSearchResult(final int errorCode, final CldBuslineResult result) {
		CldProgress.cancelProgress();
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (errorCode == 0) {
					if (result != null && result.buslines.size() > 0) {
						HFModesManager.createMode(CldModeS61.class);
					}
				} else {
					Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Routes a result by its type on the UI thread. For RESULT_SEARCH the progress dialog stays
	 * open until a result screen or bus-line request takes over; other types close it at once. Any
	 * non-zero errorCode shows a network toast and, for voice queries, speaks the no-result
	 * message.
	 */
	@Override
	public void onGetPoiSearchResult(final int errorCode, final CldSearchResult result) {
		final List poiList = result.pois;
		// A missing bus-line result becomes an empty list, so the size checks below need no null
		// test for it.
		final List busLineList = result.busLineResult != null ? result.busLineResult.buslines : new ArrayList<>();
		if (result.resultType != ProtSearch.SearchResultType.RESULT_SEARCH) {
			CldProgress.cancelProgress();
		}
		if (getActivity() == null) {
			CldProgress.cancelProgress();
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CldModeUtils.displayEditClear(edtSearch);
				if (errorCode != 0) {
					CldProgress.cancelProgress();
					promptSearch(getResources().getString(R.string.common_network_abnormal));
					if (!TextUtils.isEmpty(searchContent)) {
						playSearchResultVoice("", 0, false);
						searchContent = "";
					}
					return;
				}
				switch (result.resultType) {
				case RESULT_SEARCH: {
					// Nothing found at all: no-result voice, then searchNoResult, which opens the
					// district picker or shows a toast.
					if ((poiList == null || poiList.size() <= 0) && (busLineList == null || busLineList.size() <= 0)) {
						CldProgress.cancelProgress();
						if (!TextUtils.isEmpty(searchContent)) {
							playSearchResultVoice("", 0, false);
							searchContent = "";
						}
						searchNoResult();
						break;
					}
					if (!TextUtils.isEmpty(searchContent)) {
						playSearchResultVoice("", 1, false);
					}
					// History gets the POI itself when it is the only result, with its first
					// routing point or (0,0); any other mix stores the keyword.
					List<Object> resultList = new ArrayList<>();
					resultList.addAll(poiList);
					resultList.addAll(busLineList);
					// 只有一个poi时，保存该poi到历史，否则保存关键字
					if (poiList.size() == 1 && busLineList.size() == 0) {
						CldSearchSpec.CldPoiInfo poi = result.pois.get(0);
						HPDefine.HPWPoint posinf = new HPDefine.HPWPoint();
						posinf.x = poi.getX();
						posinf.y = poi.getY();
						int x = 0;
						int y = 0;
						if (poi.routingLatLngs.size() > 0) {
							x = (int) poi.routingLatLngs.get(0).longitude;
							y = (int) poi.routingLatLngs.get(0).latitude;
						}
						HPDefine.HPWPoint routingPoint = new HPDefine.HPWPoint();
						routingPoint.x = x;
						routingPoint.y = y;
						CldPoiSearchUtil.addSearchHistory(poi.name, poi.address, poi.uid, posinf, routingPoint, true);
					} else {
						CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);
					}
					// 只有公交线路结果
					if (poiList.size() == 0 && busLineList.size() > 0) {
						// Bus lines only: one line opens its detail through getBuslineDetail,
						// several run a transit search in the last request's bounds (the current
						// screen if none); both leave the dialog to their own callbacks.
						if (busLineList.size() == 1) {
							getBuslineDetail((CldSearchSpec.CldBusLine) busLineList.get(0));
						} else {
							LatLngBounds llb = CldPoiSearch.getInstance().getPoiSearchOption().latLngBounds;
							if (llb == null) {
								HPDefine.HPLRect screenRect = CldBaseGlobalvas.getInstance().screenRect;
								HPDefine.HPWPoint[] rect = CldMapApi.getWinWorldRect(0L, 0L, screenRect.right, screenRect.bottom);
								llb = new LatLngBounds();
								llb.northeast.longitude = rect[1].x;
								llb.northeast.latitude = rect[1].y;
								llb.southwest.longitude = rect[0].x;
								llb.southwest.latitude = rect[0].y;
							}
							if (llb != null) {
								CldPoiSearchUtil.searchTransit(llb, 0, null, buslineSearch);
							}
						}
						return;
					}
					CldProgress.cancelProgress();
					toSearchResult(resultList);
					break;
				}
				case RESULT_ROUTING:
					// The keyword is saved only when either end had POI candidates, then
					// selectRoute resolves start and destination.
					if (result.routingResult.origin.pois.size() > 0 || result.routingResult.destination.pois.size() > 0) {
						CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);
					}
					selectRoute();
					break;
				case RESULT_LOCATION:
					// A location result exits this mode and sends message 2086 with the whole
					// search result; without geoInfo it is handled as no result.
					if (result.geoInfo != null) {
						if (!TextUtils.isEmpty(searchContent)) {
							playSearchResultVoice("", 1, false);
						}
						CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);
						HFModesManager.exitMode();
						HFModesManager.sendMessage(null, 2086, CldPoiSearch.getInstance().getSearchResult(), null);
						break;
					}
					if (!TextUtils.isEmpty(searchContent)) {
						playSearchResultVoice("", 0, false);
						searchContent = "";
					}
					searchNoResult();
					break;
				case RESULT_RGEO: {
					// Reverse-geocode POIs go to toSearchResult, and the first is saved to history
					// with its location cut to whole numbers; a null rgeo gives an empty list,
					// which opens no screen.
					List<Object> rgeoList = new ArrayList<>();
					if (result.rgeo != null) {
						rgeoList.addAll(result.rgeo.pois);
						if (result.rgeo.pois.size() > 0) {
							CldSearchSpec.CldPoiInfo poi = result.rgeo.pois.get(0);
							if (!TextUtils.isEmpty(searchContent)) {
								playSearchResultVoice("", 1, false);
							}
							HPDefine.HPWPoint posinf = new HPDefine.HPWPoint();
							posinf.x = (long) poi.location.longitude;
							posinf.y = (long) poi.location.latitude;
							int x = 0;
							int y = 0;
							if (poi.routingLatLngs.size() > 0) {
								x = (int) poi.routingLatLngs.get(0).longitude;
								y = (int) poi.routingLatLngs.get(0).latitude;
							}
							HPDefine.HPWPoint routingPoint = new HPDefine.HPWPoint();
							routingPoint.x = x;
							routingPoint.y = y;
							CldPoiSearchUtil.addSearchHistory(poi.name, poi.address, poi.uid, posinf, routingPoint, true);
						}
					}
					toSearchResult(rgeoList);
					break;
				}
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * One click handler for every widget bound with listener, including adapter rows that carry
	 * the child-card or go-here IDs.
	 */
	private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget){

			switch (widget.getId()) {

			case WIDGET_ID_BTN_SEARCH:

				CldModeUtils.hideEdit(getContext(), edtSearch);

				// Same checks as the keyboard's search action.
				searchKey = edtSearch.getText().toString();
				if (TextUtils.isEmpty(searchKey.trim())) {
					Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				if(searchKey.trim().length() < 1){
					promptSearch(getResources().getString(R.string.keyprompty));
					return;
				}
				
				if(!TextUtils.isEmpty(searchKey) && searchKey.trim().equals("我的位置")){
					HFModesManager.sendMessage(null, 2089, null, null);
					CldMoreUtil.mIsShowMoreFragment = false;
    				HFModesManager.returnToMode("A");
					return;
				}
				
				showProgress(getResources().getString(R.string.loading));
				
				search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
				break;

			case WIDGET_ID_IMG_SEARCH:
				break;
				
			case WIDGET_ID_BTN_CATEGORY_MORE:// 显示分类搜索更多
				
				// The "more" button opens nearby search at mCurrentPoint with an empty keyword.
				int mX = (int) mCurrentPoint.x;
				int mY = (int) mCurrentPoint.y;
				
				CldPoiSearchUtil.jumpNear("", mX, mY);
				break;

			case WIDGET_ID_BTN_CATEGORY:

				// Category buttons carry their hot word as text; in normal mode pressing one sets
				// currentSearchType to 1 and runs a nearby search at once, tagged FROM_CATEGORY.
				String keyWord = ((HFButtonWidget) widget).getText().toString();

				// 搜索关键字
				CldModeS1H.this.searchKey = keyWord;
				searchFrom = ProtSearch.SearchFrom.FROM_CATEGORY;
				edtSearch.setText(keyWord);
				edtSearch.setCursorPosition(keyWord.length());
				if (currentSearchType == 0) {
					currentSearchType = 1;
				}

				// 关闭虚拟键盘
				CldModeUtils.hideEdit(getContext(), edtSearch);
				
				CldStatisticUtils.startSearchInit();
				searchNear(0,keyWord, true);
				break;

			case WIDGET_ID_BTN_VOICE:
				
				CldNvStatistics.onEvent("eAllSpeech_Event", "eAllSpeech_S1Value");

				CldModeUtils.hideEdit(getContext(), edtSearch);
				// A recognised phrase is treated like submitted text: it becomes searchKey and
				// searchContent, enabling spoken feedback, the mode returns to S1, blank or "my
				// location" input is handled as in the keyboard action, and anything else is
				// searched. Nearby mode asks through a dialog, normal mode through a separate
				// speech mode.
				CldSpeachUtils.SpeachListener speachListener = new CldSpeachUtils.SpeachListener() {
					@Override
					public void onSuccess(String result) {
						isReturnFromSpeach = true;
						searchKey = result;
						searchFrom = ProtSearch.SearchFrom.FROM_VOICE;
						// 关闭对话框
						HFModesManager.returnToMode("S1");

						searchContent = searchKey;
						if (getActivity() == null) {
							searchContent = "";
							return;
						}
						
						if (!TextUtils.isEmpty(searchContent) && searchKey.trim().length() < 1){
							promptSearch(getResources().getString(R.string.keyprompty));
							searchContent = "";
							return;
						}
						
						if(!TextUtils.isEmpty(searchKey) && searchKey.trim().equals("我的位置")){
							HFModesManager.sendMessage(null, 2089, null, null);
							CldMoreUtil.mIsShowMoreFragment = false;
            				HFModesManager.returnToMode("A");
							return;
						}
						
						edtSearch.setText(searchKey);
						setSearchStatus();
						showProgress(getResources().getString(R.string.loading));
						search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
					}
					
					@Override
					public void onCancel() {
						
					}
					
					@Override
					public void onFailed() {
					}
					
				};
				if(searchType == 1){
					CldSpeachUtils.createSpeachDialog(speachListener);
				}else{
					CldSpeachUtils.createSpeachMode(speachListener);
				}
				
				break;
				
			case WIDGET_ID_BTN_BACK:
				
				// On API 24+ devices from one manufacturer the field is focused first; the
				// keyboard is then forced open and immediately hidden before leaving.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&  Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
							if (!edtSearch.getObject().hasFocus()) {
								edtSearch.getObject().requestFocus();
							}
					}
				
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput((EditText) edtSearch.getObject(),InputMethodManager.SHOW_FORCED);  
		        imm.hideSoftInputFromWindow(((EditText) edtSearch.getObject()).getWindowToken(),0);  
				CldSpeachUtils.stopPlaySystemVoice();
				
				// One device model leaves through MSG_RETURN_MODE 200 ms later; all others return
				// at once.
				if(CldModeUtils.getMobileModel().equals("L55u")){
					mHandler.sendEmptyMessageDelayed(MSG_RETURN_MODE, 200);
				} else {
					HFModesManager.returnMode();
				}
				break;

			case WIDGET_ID_BTN_CHILDPOI:// 关联搜索中点击子卡片
				// Child-card tags read "group;child", e.g. "2;4" gives group 2, child 4; the child
				// is searched only when that group key exists in the child map and the index is
				// inside its list.
				String value = widget.getTag().toString();
				String tag[] = value.split(";");
				int groupPosition = CldNumber.parseInt(tag[0]);
				int childPosition = CldNumber.parseInt(tag[1]);
				if (associateAdapt != null && associateAdapt.getChildMap().containsKey(groupPosition)) {
					List<Object> items = (List) associateAdapt.getChildMap().get(groupPosition);
					if (items.size() > childPosition) {
						Object result = items.get(childPosition);
						search(result);
					}
				}
				
				break;
				
			case WIDGET_ID_ACTION:

				// The image or label tag is an index into the main-page web activity list; indexes
				// outside the list are ignored.
				int buttonId = 0;
				if (widget instanceof HFImageWidget) {
					buttonId = (int) ((HFImageWidget) widget).getTag();
				} else if (widget instanceof HFLabelWidget) {
					buttonId = (int) ((HFLabelWidget) widget).getTag();
				}
				
				List<CldBllKLogo.CldWebActivity> webActivities = CldKLogoAPI.getInstance().getWebActivities(CldKLogoAPI.CldActivityPage.MAINPAGE);
				
				if (buttonId >= 0 && webActivities != null && webActivities.size() > 0 && webActivities.size() > buttonId) {
					CldBllKLogo.CldWebActivity webActivity = webActivities.get(buttonId);
					CldPopularizeUtil.enterActivity(webActivity, 1);
				}
				break;
				
			case WIDGET_ID_BTN_GOHERE:
				
				String poiName = "";
				int poiX = 0;
				int poiY = 0;
				
				// The go-here tag is the row position, read from historyAdapt when layList is
				// visible, otherwise from associateAdapt; only an item with a name and both
				// coordinates above 0 is handed to jumpHomePageToPlan.
				int position = 0;
				if (widget instanceof HFButtonWidget) {
					position = (int) ((HFButtonWidget) widget).getTag();
				}
				
				if (layList.getVisible()){//全部+我的list
					if (historyAdapt != null && position >= 0 && historyAdapt.getList().size() > position) {// 历史列表
						Object obj = historyAdapt.getList().get(position);
						SearchHistoryBean bean = (SearchHistoryBean) obj;
						poiName = bean.getPoiName();
						poiX = bean.getPoiX();
						poiY = bean.getPoiY();
					}
				} else if (layList1.getVisible()) {// 关联list
					if (associateAdapt != null && position >= 0 && associateAdapt.getList().size() > position) {
						Object obj = associateAdapt.getList().get(position);
						if (obj instanceof SearchHistoryBean) {
							SearchHistoryBean bean = (SearchHistoryBean) obj;
							poiName = bean.getPoiName();
							poiX = bean.getPoiX();
							poiY = bean.getPoiY();
						} else if (obj instanceof CldSearchSpec.CldPoiInfo) {
							CldSearchSpec.CldPoiInfo poi = (CldSearchSpec.CldPoiInfo) obj;
							poiName = poi.name;
							poiX = poi.getX();
							poiY = poi.getY();
						}					
					}
				}
				
				if (!TextUtils.isEmpty(poiName) && poiX > 0 && poiY > 0) {
					HPRoutePlanAPI.HPRPPosition rpPosition = new HPRoutePlanAPI.HPRPPosition();
					rpPosition.uiName = poiName;

					HPDefine.HPWPoint poinf = new HPDefine.HPWPoint();
					poinf.x = poiX;
					poinf.y = poiY;
					rpPosition.setPoint(poinf);
					CldUiRouteUtil.jumpHomePageToPlan(rpPosition);
				}

			}
		}
	}
	
	// 历史/关联列表点击
	protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		/**
		 * Logs the click as suggestion or history, then acts on the row in whichever list layer is
		 * visible; in either list the position equal to the row count is the row after the last
		 * entry and clears history, except when only suggestions are shown.
		 */
		@Override
		public void OnClick(HFBaseWidget object, HFLayerWidget parent, int groupPosition) {
			if(isDispalyAssociateResult){
				CldNvStatistics.onEvent("eSugClick_Event", groupPosition+"");
			}else{
				CldNvStatistics.onEvent("eHistoryClick_Event", groupPosition+"");
			}
			
			CldStatisticUtils.startSearchInit();
			
			boolean isHistory = layList.getVisible();
			int groupCount = 0;
			if (isHistory) {
				// A history click ends any category search; rows with both coordinates positive
				// open directly, others are searched by name.
				currentSearchType = 0;
				groupCount = historyAdapt.getList().size();
				
				if (groupCount == groupPosition) {
					clearSearchHistory(); // 清空历史记录
				} else {
					SearchHistoryBean bean = (SearchHistoryBean) historyAdapt.getList().get(groupPosition);
					searchKey = bean.getPoiName();
					searchFrom = ProtSearch.SearchFrom.FROM_HISTORY;
					edtSearch.setText(bean.getPoiName());//得到当前item所带的值
					edtSearch.setCursorPosition(bean.getPoiName().length());//将光标设置到最后
					
					CldModeUtils.hideEdit(getContext(), edtSearch);// 隐藏软键盘
					setSearchStatus();
					if (bean.getPoiX() > 0 && bean.getPoiY() > 0) {
						CldPoiSearchUtil.getSingLePoi(bean, getContext(),searchType);
					} else {
						showProgress(getResources().getString(R.string.loading));
						CldModeUtils.hideEdit(getContext(), edtSearch);// 隐藏软键盘
						search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
					}
				}
			} else if (layList1.getVisible()) {
				boolean isDisplaySearch = true;
				groupCount = associateAdapt.getList().size();
				// isDisplaySearch is false only in the suggestions-only state, where no
				// clear-history row is handled.
				if(isDispalyAssociateResult == false || isDisplayHistoryResult == true){
					isDisplaySearch = true;
				}else{
					isDisplaySearch = false;
				}
				
				if(!isDisplaySearch){
				CldModeUtils.hideEdit(getContext(), edtSearch);// 隐藏软键盘
					if(associateAdapt.getList().size() <= groupPosition){
						return;
					}
					Object obj = associateAdapt.getList().get(groupPosition);
					search(obj);
				}else{
					CldModeUtils.hideEdit(getContext(), edtSearch);// 隐藏软键盘
					if (associateAdapt.getList().size() == groupPosition) {
						clearSearchHistory(); // 清空历史记录
					} else {
						if(associateAdapt.getList().size() <= groupPosition){
							return;
						}
						Object obj = associateAdapt.getList().get(groupPosition);

						search(obj);
					}
				}
			}
		}
	}
	
	/**
	 * Route calculation messages: 2021 shows the calculating toast, 2022 closes progress, clears
	 * the nearby markers and search results and enters navigation, 2023 shows the failure toast.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case 2021: // 计算 开始消息
                CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 2022:// plan 路线成功消息
            		CldProgress.cancelProgress();
            		// 清空周边搜索的poi点
            		CldMapSurround.setIsDisplayNear(false);
            		CldMapSurround.setNear_center_wPoint(null);
            		CldSearchResultUtil.clearSearchResultData();
                CldModeUtils.enterNaviGationMode(1);
                
                break;
            case 2023:// 路线计算失败消息
                CldUiRouteUtil.showCalFailToast(getContext(), msg);
                break;
            default:
                break;
            }
        }
	}

	/**
	 * 语音播报搜索后状态
	 * @param poiName 搜索结果名称
	 * @param type 类型(0:无结果 1:搜索成功 2:路线规划 3:没有找到起点/终点)
	 * @param isDriveRoute 是否驾车路线
	 */
	private void playSearchResultVoice(String poiName, int type, boolean isDriveRoute) {
		// Unless the intent sets isVoice, nearby and category searches return here at once, before
		// searchContent is cleared; otherwise each message is spoken only when searchContent is
		// non-empty, and searchContent is cleared at the end.
		Intent intent = getIntent();
		if(intent == null || !intent.getBooleanExtra("isVoice", false)){
			if(searchType  == 1 || (searchType == 0 &&
					currentSearchType == 1)){//如果是分类检索或周边检索不播报
				return;
			}
		}
		
		// If the voice engine is still speaking, it is sent "." with -1 and the calling thread
		// polls up to 10 times at 100 ms, waiting at most about one second before the new message.
		if (CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
			CldVoiceApi.PlayVoice(".", -1);
			int i = 0;
			while (i < 10 && CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
				i++;
				try {
					new Thread();
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Type 1 wording depends on the search kind: a plain keyword search announces results
		// related to the keyword, a category or nearby search announces nearby results.
		switch (type) {
		case 0: // 无结果
			if (!TextUtils.isEmpty(searchContent)) {
				CldVoiceApi.PlayVoice("没有找到相关结果" , 0);
			}
			break;
		case 1: // 搜索成功
			if (!TextUtils.isEmpty(searchContent)) {
				String voiceStr = "";
				if(currentSearchType != 1 && searchType != 1){
					voiceStr = "已为您找到"+searchContent+"相关结果";
				}else{
					voiceStr = "已为您找到附近的"+searchContent;
				}
				CldVoiceApi.PlayVoice(voiceStr, 0);
			}
			break;
		case 2: // 2出发去目的地....
			if (!TextUtils.isEmpty(searchContent)) {
				String startMsg = "";
			
				if (!TextUtils.isEmpty(startName)) {
					if (!TextUtils.isEmpty(poiName)) {
						if (isDriveRoute) {
							startMsg = "已为您规划从"+startName+"导航到"+poiName+"的路线";
						} else {
							CldVoiceApi.PlayVoice("已为您规划从"+startName+"到"+poiName+"的路线"  , 0);
						}
					}
				}else {
					if (!TextUtils.isEmpty(poiName)) {
						if (isDriveRoute) {
							startMsg = "已为您规划导航到"+poiName+"的路线";
						}else {
							CldVoiceApi.PlayVoice("已为您规划去"+poiName+"的路线"  , 0);
						}
					}
				}
			}
			break;
		case 3: // 3没有找到起点/终点
			if (!TextUtils.isEmpty(searchContent)) {
				if (!TextUtils.isEmpty(poiName)) {
					CldVoiceApi.PlayVoice(poiName, 0);
				}
			}
			break;
		}

		searchContent = "";
	}
	
	/***
	 * 显示键盘
	 */
	private void displayInput(){
		// The same keyboard opening as in initControls, used by onReEnter after text input.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
			edtSearch.getObject().setEnabled(true);
			edtSearch.getObject().setFocusable(true);
			edtSearch.getObject().requestFocus();
			EditText et=(EditText)edtSearch.getObject();
			InputMethodManager m = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			m.showSoftInput(edtSearch.getObject(), 3);
			m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
		}
	}
	
	/**
	 * Consumes every key-up event; the back key also stops system voice and returns from the mode
	 * on the UI thread, and other events go to the base class.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
		
	    if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
	        // 按键消息，实体按键
	        if (arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
	        	
	        	CldLog.p("s1s1s1 PlayVoice");
	        	
	        	if (getActivity() == null) {
	    			return true;
	    		}
	        	
        		getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						CldSpeachUtils.stopPlaySystemVoice();
						HFModesManager.returnMode();
					}
				});
	            return true;
	        }

	        return true;
	    }

	    return super.onMessageProc(arg);
	}
	
	/**
	 * After the base reset, bounds are measured again and the layout is redone for the current
	 * list; displayPoiInfo is assigned at construction, so the first branch is the one taken.
	 */
	@Override
	protected void resetLayout() {
		super.resetLayout();
		CldLog.i(TAG, "resetLayout");
		initMeasure();
		if(displayPoiInfo != null){
			movePosition(displayPoiInfo);
		}else{
			movePosition(new ArrayList<>());
		}
	}
	
	/**
	 * Every change goes through the Handler rather than being handled here; the handler removes
	 * other queued MSG_SEARCH messages and skips unchanged keys.
	 */
	protected class CMOnTextChangedListener implements HFEditWidget.HFOnTextChangedInterface {

		@Override
		public void onTextChanged(HFEditWidget object, Editable s) {
			
			// The first keystroke starts the timer used by the suggestion timing log and the input
			// statistics.
			if (bFirstInput) {
				lFirstInputMs = System.currentTimeMillis();
				CldStatisticUtils.startSearchInput();
				bFirstInput = false;
			}
			
			// 搜索内容输入
			String key = object.getText().toString();
			// Typing this exact code opens CldEModeActivity instead of searching.
			if(key.equals("*147#")){
				GoInProjectMode();
				return;
			}
			
			// 搜索关键字变化时，触发
			CldLog.v("onTextChanged");
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SEARCH;
			msg.obj = key;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * When scrolling ends (state 0, idle), the keyboard is hidden if the last finger drag covered
	 * more than 50 px vertically, e.g. down at 400 and up at 320 gives 80.
	 */
	private class ListViewScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// scrollState有三种状态，分别是SCROLL_STATE_IDLE、SCROLL_STATE_TOUCH_SCROLL、SCROLL_STATE_FLING
			// SCROLL_STATE_IDLE是当屏幕停止滚动时
			// SCROLL_STATE_TOUCH_SCROLL是当用户在以触屏方式滚动屏幕并且手指仍然还在屏幕上时；
			// SCROLL_STATE_FLING是当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
			CldLog.i(TAG, "ListViewScrollListener 滚动监听  scrollState =" + scrollState);
			if(scrollState ==0 ){
				if(Math.abs(startY-endY) > 50){
					CldModeUtils.hideEdit(getContext(), edtSearch);
				}
			}
		}

	}

	/**
	 * Shared by both lists' touch listeners; they hold the Y positions of the last ACTION_DOWN and
	 * ACTION_UP.
	 */
	float startY = 0;
	float endY = 0;
	class ListViewOnTouchListener implements View.OnTouchListener{

		// 记录按下和抬起时的Y坐标，用于滚动时判断是否隐藏键盘
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the list still receive the touch and scroll normally.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startY = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				endY = event.getY();
			}

			return false;
		}
	}
}
