/*
 * Drives a place-search screen in which each edit to the search box either shows the stored search
 * history or filters that history and asks for online suggestions. Pressing search, using voice,
 * or clicking an item that has no coordinates runs a full POI search through the shared
 * CldPoiSearch instance. The screen registers itself as that instance's result listener in onInit
 * and again in onReEnter. onGetPoiSearchResult selects a single hit, a geocoded place or a
 * reverse-geocoded point at once, opens a result list for several hits, and opens a city picker
 * when nothing is found. The flags isDisplayHistoryResult and isDispalyAssociateResult, and the
 * field searchKey, are shared by both list adapters, the click handlers and the name highlighting,
 * so each flag must be set before the list it governs is refreshed.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeM41A;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.ui.search.util.SearchHistoryBean;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnSuggestSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldSuggestSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchGeo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSuggestionResult;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.mapapi.search.suggest.CldSuggestSearch;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
public class CldModeS2 extends BaseHFModeFragment implements CldOnPoiSearchResultListener{
	/**
	 * Widget ids handed to CldModeUtils.initControl; CMOnCtrlClickListener switches on
	 * pWidget.getId() against these values, and initCatogoryLay gives two buttons each the collect
	 * and select-point ids so both copies of a button take the same case.
	 */
	private final int WIDGET_ID_BTN_SEARCH = 1;
	private final int WIDGET_ID_EDIT_SEARCH = 2;
	private final int WIDGET_ID_BTN_BACK = 3;
	private final int WIDGET_ID_BTN_MYPOSITION = 4;
	/* 我的收藏 */
	private final int WIDGET_ID_BTN_COLLECT = 5;
	/* 地图选点 */
	private final int WIDGET_ID_BTN_SELECTPOINT = 6;
	/* 语音搜索 */
	private final int WIDGET_ID_BTN_VOICE = 7;
	/* 路径规划 */
	private final int WIDGET_ID_BTN_ROUTE = 8;
	/* 导航 */
	private final int WIDGET_ID_BTN_NAVIGATION = 9;
	/* 进入子fagment */
	private final int WIDGET_ID_BTN_CHILDPOI = 10;

	/** 搜索地点列表 */
	private HFExpandableListWidget mHistoryLstCircum = null;

	/**
	 * Backs mHistoryLstCircum; its list is a separate copy filled from historyPoiInfo whenever
	 * history is shown and emptied while suggestions are shown.
	 */
	private HMIHistoryAdapter historyAdapt = null;

	/**
	 * Created by the first displayAssociateList call and reused afterwards, with its list replaced
	 * wholesale on every later call.
	 */
	private HMIAssociateAdapter associateAdapt = null;

	/**
	 * List widget inside layList1 that shows filtered history followed by online suggestions.
	 */
	private HFExpandableListWidget mAssociateLstCircum = null;

	/** 搜索框 */
	private HFEditWidget edtSearch = null;

	/**
	 * layList holds the history list and layList1 the suggestion list; displaySearchHistory and
	 * displayAssociateList each make one of them visible and hide the other.
	 */
	private HFLayerWidget layList = null;
	private HFLayerWidget layList1 = null;

	/**
	 * layLayer1 sits above layList and is hidden while suggestions show and for search type 8;
	 * layLocation is hidden once in initControls.
	 */
	private HFLayerWidget layLayer1 = null;
	private HFLayerWidget layLocation = null;
	
	/** 搜索关键字的最大长度 */
	private final int searchCount = 31;

	/** 输入框提示文字 */
	private String mHintString;
	/** 历史记录 */
	private List<SearchHistoryBean> historyPoiInfo = new ArrayList<SearchHistoryBean>();
	/** 最终显示结果 */
	private List<Object> displayPoiInfo = new ArrayList<Object>();

	int count = 0;

	/* 侦听 */
	private HFBaseWidget.HFOnWidgetClickInterface listener = null;

	/**
	 * Created once in initControls and refilled with name, district and point on each group click
	 * that has coordinates, then handed to CldPoiSearchUtil.selectedPoi.
	 */
	private PoiSelectedBean mPoiSelected = null;

	/**
	 * Search centre: the intent's poiX and poiY, or the map centre when either is 0; used as the
	 * request location and for the district lookup.
	 */
	HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
	/* 当前城市ID */
	private int districtId = 440300;
	/* 当前城市名 */
	private String districtName = "深圳市";

	/* 搜索关键字 */
	private String searchKey = "";

	/* 是否显示搜索历史 */
	private boolean isDisplayHistoryResult = true;

	/* 是否显示联想词搜索结果 */
	private boolean isDispalyAssociateResult = false;

	/* 用户选择的城市信息 */
	private HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfoSelected = null;

	/**
	 * Marks the search as active for statistics, resets first-input timing, registers this screen
	 * for POI results and fixes the search centre, then builds widgets; initData runs after
	 * initControls because it writes the hint into edtSearch, which initControls looks up.
	 */
	@Override
	protected boolean onInit() {
		CldNvStatistics.mbSearch = true;
		bFirstInput = true;
		Intent intent = this.getIntent();
		CldPoiSearch.getInstance().setPoiSearchListner(this);

		// A zero in either coordinate counts as missing: poiX 1200 with poiY 0 replaces both with
		// the centre from CldModeUtils.getCenter.
		int poiX = intent.getIntExtra("poiX", 0);
		int poiY = intent.getIntExtra("poiY", 0);
		/* 如果坐标为空,就取中心点 */
		if (poiX == 0 || poiY == 0) {
			HPDefine.HPWPoint center = CldModeUtils.getCenter(2);
			poiX = (int) center.x;
			poiY = (int) center.y;
		}
		mCurrentPoint.x = poiX;
		mCurrentPoint.y = poiY;

		initControls();
		initData();
		return super.onInit();
	}

	@Override
	protected String getModeName() {
		return "S2.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	/**
	 * Looks up widgets and layers by name, attaches click, text, scroll, touch and editor
	 * listeners, loads the saved history, pre-fills any keyword from the intent and starts the
	 * district lookup.
	 */
	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		mHistoryLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(CldModeS2.this, "ListHistory");
		mAssociateLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(CldModeS2.this, "ListHistory1");
		layList = CldModeUtils.findLayerByName(this, "layList");
		layList1 = CldModeUtils.findLayerByName(this, "layList1");
		layLayer1 = CldModeUtils.findLayerByName(this, "layLayer1");
		layLocation = CldModeUtils.findLayerByName(this, "layLocation");
		layLocation.setVisible(false);

		// listener must be assigned here, before the initControl calls and initCatogoryLay, which
		// pass it to each button.
		listener = new CMOnCtrlClickListener();

		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", listener);
		CldModeUtils.initControl(WIDGET_ID_BTN_VOICE, this, "btnVoice", listener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_SEARCH, this, "btnSearch", listener, false, false);
		getImage("imgSearch").setVisible(false);
		initCatogoryLay();

		// Both lists get the same group-click, scroll and touch listeners; bottom padding with
		// clipping turned off lets rows draw into the padding so the last row can scroll clear of
		// the bottom edge.
		if (mHistoryLstCircum != null) {
			mHistoryLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
			((ExpandableListView) mHistoryLstCircum.getObject()).setOnScrollListener(new ListViewScrollListener());
			((ExpandableListView) mHistoryLstCircum.getObject()).setOnTouchListener(new ListViewOnTouchListener());

			((ExpandableListView) mHistoryLstCircum.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
			(((ExpandableListView) mHistoryLstCircum.getObject())).setClipToPadding(false);
		}

		mAssociateLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(CldModeS2.this, "ListHistory1");
		if (mAssociateLstCircum != null) {
			mAssociateLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
			((ExpandableListView) mAssociateLstCircum.getObject()).setOnScrollListener(new ListViewScrollListener());
			((ExpandableListView) mAssociateLstCircum.getObject()).setOnTouchListener(new ListViewOnTouchListener());
			((ExpandableListView) mAssociateLstCircum.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
			(((ExpandableListView) mAssociateLstCircum.getObject())).setClipToPadding(false);
		}

		// Giving the box IME_ACTION_SEARCH makes the keyboard's action key report the search
		// action handled by the editor listener attached further down.
		edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtSearch");
		((EditText) edtSearch.getObject()).setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// CMOnTextChangedListener runs on every change of the box text, including text set from
		// code in onResume, the message handler and the click handlers.
		CldModeUtils.initEdit(WIDGET_ID_EDIT_SEARCH, this, "edtSearch", new CMOnTextChangedListener());

		// Android 7.0 及以上的 OPPO 机型不在此处主动弹出键盘
		if (Build.VERSION.SDK_INT < 24 || !Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
			// The box is enabled, made focusable and focused before showSoftInput, which acts only
			// on the view that holds input focus.
			edtSearch.getObject().setEnabled(true);
			edtSearch.getObject().setFocusable(true);
			edtSearch.getObject().requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(edtSearch.getObject(), 3);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}

		CldModeUtils.editLoadInit(edtSearch , getContext());

		final Intent intent = this.getIntent();
		layList.setVisible(true);
		layList1.setVisible(false);
		// The adapter list is filled by copying from historyPoiInfo, so filtering can clear the
		// adapter list while historyPoiInfo keeps the full history for matching.
		historyAdapt = new HMIHistoryAdapter();
		historyAdapt.getList().clear();
		historyPoiInfo.addAll(CldPoiSearchUtil.getSearchHistoryLst());
		historyAdapt.getList().addAll(historyPoiInfo);
		// The group mapping is set after the adapter list is filled, because its length comes from
		// the list size.
		setSearchHistoryList(historyAdapt.getList());
		if (mHistoryLstCircum != null) {
			mHistoryLstCircum.setAdapter(historyAdapt);
			mHistoryLstCircum.expandGroup(-1);
		}

		mPoiSelected = new PoiSelectedBean();
		/*
		 * 如果带入了搜索词,则填入搜索输入框
		 */
		final EditText edit = (EditText) edtSearch.getObject();
		// A keyword passed as PoiName becomes searchKey before it is put in the box, so when the
		// text listener runs for it the text equals searchKey and no suggestion search starts.
		if (intent != null) {
			String keyword = intent.getStringExtra("PoiName");
			if (!TextUtils.isEmpty(keyword)) {
				searchKey = keyword;
				edit.setText(searchKey);
				edtSearch.setCursorPosition(searchKey.length());
			}
		}
		
		if (edtSearch != null) {
			((EditText) edtSearch.getObject()).setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The editor callback can run after the fragment is detached, and getResources
					// and getContext below need an attached activity; every path returns false.
					if (getActivity() == null) {
						return false;
					}
					if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {

						// Search and Done both hide the keyboard and then either run a full search
						// or, for empty or whitespace-only text, show a toast.
						searchKey = v.getText().toString();
						CldModeUtils.hideEdit(getContext(), edtSearch);
						if (!TextUtils.isEmpty(searchKey.trim())) {
							if (searchKey.trim().length() < 1) {
								promptSearch(getResources().getString(R.string.keyprompty));
								return false;
							}
							// searchFrom is a field read inside poiSearch, so it must be set
							// before that call to tag the request as typed input.
							searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
							showProgress(getResources().getString(R.string.loading));
							searchKey = edtSearch.getText().toString();
							// Searches page 0 online with offline fallback; poiSearch applies
							// districtId or districtName as the city only when a city was picked
							// after a failed search.
							poiSearch(0, SearchPattern.SEARCH_ONLINE_TO_OFFLINE, districtId, districtName);
						} else {
							Toast.makeText(getContext(), "输入不能为空",Toast.LENGTH_SHORT).show();
						}
					}
					return false;
				}
			});
		}
		// The district lookup answers asynchronously; until then districtId and districtName keep
		// their initial values.
		getCurrentDistrict();
		// Matches the voice and search buttons to whether the box already holds text, such as a
		// keyword from the intent.
		setSearchStatus();
		// For search type 8 the upper layer is hidden and layList moves up by its height: a list
		// at top 300 under a layer 200 high moves to top 100.
		if (CldPoiSearchUtil.getType() == 8) {
			layLayer1.setVisible(false);
			HFWidgetBound bound = layList.getBound();
			bound.setTop(bound.getTop() - layLayer1.getBound().getHeight());
			layList.setBound(bound);
		}
		return true;
	}

	/**
	 * Picks the hint for the box: a non-empty hintString extra wins; otherwise the hint follows
	 * CldPoiSearchUtil.getType(), and a type without a case keeps the extra's value, which is then
	 * null or empty.
	 */
	private void initData() {
		Intent intent = this.getIntent();
		mHintString = "";
		if (intent != null) {
			mHintString = intent.getStringExtra("hintString");
		}
		if (TextUtils.isEmpty(mHintString)) {
			switch (CldPoiSearchUtil.getType()) {
			case 1:
				mHintString = getResources().getString(R.string.mode_m1_label_tips_started);
				break;
			case 2: {
				mHintString = getResources().getString(R.string.mode_m1_label_tips_passed);
				break;
			}
			case 3: {
				mHintString = getResources().getString(R.string.mode_m1_label_tips_destination);
				break;
			}
			case 4: {
				mHintString = getResources().getString(R.string.mode_m1_label_tips_adress);
				break;
			}
			case 5:
				mHintString = getResources().getString(R.string.mode_m1_label_tips_home);
				break;
			case 6: {
				mHintString = getResources().getString(R.string.mode_m1_label_tips_company);
				break;
			}
			case 8:
				mHintString = "请输入地点";
				break;
			default:
				break;
			}
		}
		((EditText) edtSearch.getObject()).setHint(mHintString);
	}

	/**
	 * 获取当前城市ID
	 */
	private void getCurrentDistrict() {
		// Requests district-level position info for mCurrentPoint; the callback overwrites
		// districtId and districtName only when it reports a positive district id, otherwise the
		// earlier values stay.
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, mCurrentPoint, getContext(), false,
				new CldPositonInfos.PositionListener() {

					@Override
					public void onPositionCallBack(CldPositonInfos.PositionInfor infor, boolean bNoNet) {
						if (infor.districtId <= 0) {
							return;
						}
						// getSingleDistrict is called twice with the same arguments, taking
						// element 0 as an Integer id and element 1 as a String name.
						districtId = (Integer) CldSearchUtils.getSingleDistrict(infor.districtId, 2)[0];
						districtName = (String) CldSearchUtils.getSingleDistrict(infor.districtId, 2)[1];
						CldLog.p("onPisitionCallBack districtId =" + districtId);
						CldLog.p("onPisitionCallBack districtName =" + districtName);
					}
				}, false, false);
	}

	/**
	 * 历史记录
	 * 
	 * @param list
	 */
	private void setSearchHistoryList(List<Object> list) {
		/** Group－ child 对应关系设置 */
		int[] mapping = null;
		// Builds one entry per adapter row: 3 history items give 5 rows and the mapping
		// {0,1,1,1,1}, entry 0 for the header row and 1 for each item row and the trailing
		// clear-history row; an empty list passes null, matching the adapter's zero rows.
		if (list.size() > 0) {
			mapping = new int[list.size() + 2];
			mapping[0] = 0;
			for (int i = 1; i < list.size() + 2; i++) {
				mapping[i] = 1;
			}
		}
		if (mHistoryLstCircum != null) {
			mHistoryLstCircum.setGroupIndexsMapping(mapping);
		}
	}

	/**
	 * 选择点后规划 or 导航
	 * 
	 * @param flag
	 * @param poiName
	 * @param poiX
	 * @param poiY
	 */
	private void playRoute(int flag, String poiName, int poiX, int poiY) {
		// Wraps the name and coordinates into a destination; flag 0 hands it to home-page route
		// planning, and any other flag starts a drive route calculation to it.
		HPRoutePlanAPI.HPRPPosition mPassed = CldRouteCacheUtil.mPassed;
		HPRoutePlanAPI.HPRPPosition rpDest = new HPRoutePlanAPI.HPRPPosition();

		rpDest.uiName = poiName;
		HPDefine.HPWPoint rgDest = new HPDefine.HPWPoint();
		rgDest.x = poiX;
		rgDest.y = poiY;
		rpDest.setPoint(rgDest);

		if (flag == 0) {

			// 传递了终点，规划路径
			CldUiRouteUtil.jumpHomePageToPlan(rpDest);
		} else {
			// 传递了终点，开始导航
			HPRoutePlanAPI.HPRPPosition rpStart = new HPRoutePlanAPI.HPRPPosition();
			// The start point is the map's current centre, labelled as my position, not
			// mCurrentPoint.
			rpStart.setPoint(CldMapApi.getNMapCenter());
			rpStart.uiName = "我的位置";
			CldDriveRouteUtil.calRoute(rpStart, rpDest, null);
		}

	}

	/**
	 * 删除搜索历史记录
	 */
	private void clearSearchHistory() {
		// Nothing is deleted until the user confirms; onSure deletes every stored
		// SearchHistoryBean, then displaySearchHistory reloads history from storage and shows the
		// empty result.
		CldPromptDialog.createPromptDialog(getContext(), null, "确定要清空历史记录吗?", "确定", "取消", new CldPromptDialog.PromptDialogListener() {

			@Override
			public void onSure() {
				CldDbUtils.deleteAll(SearchHistoryBean.class);
				displaySearchHistory();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * @param object
	 * @return
	 */
	private Object[] getSearchItemInfor(Object object) {
		// Flattens a history bean or a suggestion POI into {poiX, poiY, districtName, poiName,
		// poiId, naviX, naviY}, which the group click listener unpacks by position with matching
		// casts; it also sets searchKey to the item's name and searchFrom to history or
		// suggestion, while any other object yields zeros and empty strings and leaves both fields
		// alone.
		String districtName = "";
		String poiName = "";
		int poiX = 0;
		int poiY = 0;
		String poiId = "";
		int naviPoiX = 0;
		int naviPoiY = 0;
		if (object instanceof SearchHistoryBean) {
			SearchHistoryBean bean = (SearchHistoryBean) object;
			searchKey = bean.getPoiName();
			searchFrom = ProtSearch.SearchFrom.FROM_HISTORY;

			poiX = bean.getPoiX();
			poiY = bean.getPoiY();
			naviPoiX = bean.getNavPoiX();
			naviPoiY = bean.getNavPoiY();
			districtName = bean.getDistrictName();
			poiName = bean.getPoiName();
			poiId = bean.getPoiId();

		} else if (object instanceof CldSearchSpec.CldPoiInfo) {
			CldSearchSpec.CldPoiInfo info = (CldSearchSpec.CldPoiInfo) object;
			searchKey = info.name;
			searchFrom = ProtSearch.SearchFrom.FROM_SUGGEST;

			poiX = info.getX();
			poiY = info.getY();

			// For a suggestion, the address takes the place of the district name.
			districtName = info.address;
			poiName = info.name;
			poiId = info.uid;

			// The first routing point, when present, gives the guidance point, longitude as x and
			// latitude as y, truncated to int; with no routing points both stay 0, which the click
			// handler treats as no guidance point.
			if (info.routingLatLngs.size() > 0) {
				naviPoiX = (int) info.routingLatLngs.get(0).longitude;
				naviPoiY = (int) info.routingLatLngs.get(0).latitude;
			}
		}
		return new Object[]{poiX, poiY, districtName, poiName, poiId, naviPoiX, naviPoiY};
	}

	/**
	 * Posts the toast to the UI thread, so search callbacks on other threads can call it;
	 * getActivity() must be non-null when it is called.
	 */
	private void promptSearch(final String promptStr) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getContext(), promptStr, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 根据搜索词找联想词
	 * 
	 * @param key
	 */
	private synchronized void searchAssociate(String key) {
		// Switches to suggestion-only mode even when the fragment is detached and the method
		// returns early right after.
		isDisplayHistoryResult = false;
		isDispalyAssociateResult = true;
		if (getActivity() == null) {
			return;
		}
		// displayPoiInfo is also cleared and refilled by the suggestion callback; here it receives
		// each history entry for which CldPoiSearchUtil.isContains(name, key) holds.
		displayPoiInfo.clear();
		for (int index = 0; index < historyPoiInfo.size(); index++) {
			if (CldPoiSearchUtil.isContains(historyPoiInfo.get(index).getPoiName(), key)) {
				displayPoiInfo.add(historyPoiInfo.get(index));
			}
		}
		setSearchStatus();
		// Emptying the history adapter makes the following setSearchHistoryList call pass a null
		// mapping, so the hidden history list reports no rows.
		historyAdapt.getList().clear();

		setSearchHistoryList(historyAdapt.getList());
		if (mHistoryLstCircum != null) {
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);
		}

		displayAssociateList(displayPoiInfo);
		// Offline, only the history matches stay on screen, and the edit clear control is
		// refreshed here because associateSearch, which does it otherwise, is skipped.
		if (!CldPhoneNet.isNetConnected()) {
			CldModeUtils.displayEditClear(edtSearch);
			return;
		}
		associateSearch();
	}

	/**
	 * 在线搜索 或 回车操作里调用
	 * 
	 * @param count
	 * @param pattern
	 * @param districtId
	 * @param districtName
	 */
	public void poiSearch(int count, SearchPattern pattern, int districtId, String districtName) {
		// Builds one request from the screen's world rectangle, searchKey, the paging size, the
		// search centre, searchFrom and centerCity, and hands it to the shared CldPoiSearch; the
		// answer comes back through onGetPoiSearchResult.
		CldStatisticUtils.startSearchInit();
		CldPoiSearchOption searchOption = new CldPoiSearchOption();
		HPDefine.HPLRect screenRect = CldBaseGlobalvas.getInstance().screenRect;
		// getWinWorldRect maps the screen's corners to world points; element 1 becomes northeast
		// and element 0 southwest, with x used as longitude and y as latitude.
		HPDefine.HPWPoint[] rect = CldMapApi.getWinWorldRect(0L, 0L, screenRect.right, screenRect.bottom);
		LatLngBounds bounds = new LatLngBounds();
		bounds.northeast.latitude = rect[1].y;
		bounds.northeast.longitude = rect[1].x;
		bounds.southwest.latitude = rect[0].y;
		bounds.southwest.longitude = rect[0].x;
		searchOption.latLngBounds = bounds;
		searchOption.keyword = searchKey;
		searchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		// count is the page number, not a result count; every call in this class passes 0.
		searchOption.pageNum = count;
		// The location is mCurrentPoint, fixed on entry, not the live map centre.
		searchOption.location.longitude = mCurrentPoint.x;
		searchOption.location.latitude = mCurrentPoint.y;
		searchOption.searchFrom = searchFrom;
		searchOption.isRoutEnd = true;
		// centerCity comes from an asynchronous lookup in onResume and stays empty until that
		// lookup first answers with a name.
		searchOption.cityTX = centerCity;
		searchOption.searchPattern = pattern;
		// A city chosen in the picker is searched in, by its id or else its name. Otherwise the
		// city stays empty and the screen bounds are searched.
		if (mHPPSDistrictInfoSelected != null) {
			searchOption.city = districtId > 0 ? "" + districtId : districtName;
		}

		CldPoiSearch.getInstance().search(searchOption);

		// A picked city applies to one request only; clearing it afterwards sends the next search
		// back to screen bounds and stops onReEnter from repeating the city search.
		if (mHPPSDistrictInfoSelected != null) {
			mHPPSDistrictInfoSelected = null;
		}
	}

	/**
	 * 显示联想词列表
	 */
	private void displayAssociateList(List<Object> displayPoiInfo) {
		// Shows the suggestion layer, hides the history and upper layers, and copies the given
		// items into the adapter, so later clears of displayPoiInfo leave the rows on screen until
		// the next call.
		layLayer1.setVisible(false);
		layList.setVisible(false);
		layList1.setVisible(true);
		int displaySize = displayPoiInfo.size();
		if (associateAdapt == null) {
			associateAdapt = new HMIAssociateAdapter();
			associateAdapt.getList().addAll(displayPoiInfo);
			if (mAssociateLstCircum != null){
				mAssociateLstCircum.setAdapter(associateAdapt);
			}
			
		} else {
			associateAdapt.getList().clear();
			associateAdapt.getList().addAll(displayPoiInfo);
		}
		if (mAssociateLstCircum != null) {
			mAssociateLstCircum.notifyDataChanged();
			mAssociateLstCircum.expandGroup(-1);
		}
	}

	/**
	 * Any text, even a single space, shows and enables the search button and hides the voice
	 * button; an empty box does the reverse.
	 */
	private void setSearchStatus() {
		HFButtonWidget searchBtn = getButton("btnVoice");
		HFButtonWidget btnSearch = getButton("btnSearch");
		if (edtSearch.getText().toString().length() > 0) {
			searchBtn.setEnabled(false);
			searchBtn.setVisible(false);
			btnSearch.setEnabled(true);
			btnSearch.setVisible(true);
		} else {
			searchBtn.setEnabled(true);
			searchBtn.setVisible(true);
			btnSearch.setEnabled(false);
			btnSearch.setVisible(false);
		}
	}
	
	/** 显示搜索历史 */
	private void displaySearchHistory(){
		
		// Reloads history from storage into historyPoiInfo and the adapter, rebuilds the mapping
		// and refreshes the list; the mode flags are left for the caller to set.
		layList.setVisible(true);
		layList1.setVisible(false);
		// Type 8 keeps the upper layer hidden, matching the layout shift made in initControls.
		if (CldPoiSearchUtil.getType() != 8) {
			layLayer1.setVisible(true);
		}
		CldModeUtils.displayEditClear(edtSearch);
		historyPoiInfo.clear();
		historyPoiInfo.addAll(CldPoiSearchUtil.getSearchHistoryLst());
		layList.setVisible(true);
		historyAdapt.getList().clear();
		historyAdapt.getList().addAll(historyPoiInfo);
		setSearchHistoryList(historyAdapt.getList());
		if (mHistoryLstCircum != null) {
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);
		}
		setSearchStatus();
	}

	@Override
	protected boolean onClose() {
		// Hides the keyboard and clears the statistics flag set in onInit.
		CldModeUtils.hideEdit(getContext(),edtSearch);
		CldNvStatistics.mbSearch = false;
		return false;
	}

	@Override
	public void onResume() {
		// An empty box gets a single space, which runs the text listener: the space is non-empty
		// but trims to nothing, so the listener clears the box again and shows history.
		if (TextUtils.isEmpty(edtSearch.getText().toString())) {
			edtSearch.setText(" ");
		}
		// centerCity is refreshed asynchronously from the map centre; an empty answer keeps the
		// old value, and searches sent before the answer carry the old or empty city.
		CldSearchUtils.getCityNameByPointAsync(CldMapApi.getMapCenter(), new CldSearchUtils.DistrictListener() {
			
			@Override
			public void onGetDistrictName(String districtName) {
				if (!TextUtils.isEmpty(districtName)) {
					centerCity = districtName;
				}
			}

		});
		super.onResume();
	}

	@Override
	public void onPause() {
		 CldModeUtils.hideEdit(getContext(),edtSearch);
		 CldModeUtils.displayEditClear(edtSearch);
		super.onPause();
	}

	/**
	 * Runs inside initControls after listener is assigned; two buttons share each of the collect
	 * and select-point ids, so both copies reach the same click case.
	 */
	private void initCatogoryLay() {
		CldModeUtils.initControl(WIDGET_ID_BTN_MYPOSITION, this, "btnLocation", listener);
		CldModeUtils.initControl(WIDGET_ID_BTN_COLLECT, this, "btnPoint", listener);
		CldModeUtils.initControl(WIDGET_ID_BTN_SELECTPOINT, this, "btnCollection", listener);
		CldModeUtils.initControl(WIDGET_ID_BTN_COLLECT, this, "btnPoint1", listener);
		CldModeUtils.initControl(WIDGET_ID_BTN_SELECTPOINT, this, "btnCollection1", listener);
	}

	@Override
	protected boolean onReEnter() {
		// The POI result listener is set again on return, so search results are delivered to this
		// screen.
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		// With text in the box, a city picked in the picker triggers an immediate offline search
		// there; poiSearch uses the city id when it is positive and the name otherwise.
		if (edtSearch.getText().length() > 0) {
			// 显示历史记录
			isDisplayHistoryResult = true;
			// 联想记录
			isDispalyAssociateResult = true;
			if (mHPPSDistrictInfoSelected != null) {
				CldLog.p("onReEnter 111");
				showProgress(getResources().getString(R.string.loading));
				poiSearch(0, SearchPattern.SEARCH_OFFLINE, (int) mHPPSDistrictInfoSelected.ID,
						mHPPSDistrictInfoSelected.Name);
				return true;
			}
			// Without a picked city, stored history goes into the suggestion list in combined
			// mode, then the flag drops to history-only and displaySearchHistory switches the view
			// back to the history list.
			List<Object> data = new ArrayList<Object>();
			data.addAll(CldPoiSearchUtil.getSearchHistoryLst());
			displayAssociateList(data);
			isDispalyAssociateResult = false;
		} else {
			isDisplayHistoryResult = true;
			isDispalyAssociateResult = false;
		}
		displaySearchHistory();
		
		return super.onReEnter();
	}
	
	/**
	 * 无搜索结果时进入城市选择,选择后返回本界面
	 */
	private void searchNoResult() {
		// Registers a one-shot district listener and opens the city picker CldModeS11 tagged with
		// mode S2; choosing a city stores it in mHPPSDistrictInfoSelected, removes the listener
		// and returns to S2 for onReEnter to use.
		Intent intent = new Intent();
		CldModeUtils.displayEditClear(edtSearch);
		CldPoiSearchUtil.setPoiSelectedDistrictListner(new CldPoiSearchUtil.PoiSelectedDistrictListner() {
			@Override
			public void onPoiselected(HPPOISearchAPI.HPPSDistrictInfo poiInfo) {
				mHPPSDistrictInfoSelected = poiInfo;
				CldPoiSearchUtil.setPoiSelectedDistrictListner(null);
				HFModesManager.returnToMode("S2");
			}
		});
		intent.putExtra("searchMode", "S2");
		intent.setClass(getContext(), CldModeS11.class);

		HFModesManager.createMode(intent, 0, "S2");
	}
	
	/**
	 * 显示进度框
	 * 
	 * @param promptMsg
	 */
	private void showProgress(String promptMsg) {
		// Cancelling the dialog does nothing, so a running search still delivers its result;
		// onGetPoiSearchResult dismisses the dialog.
		CldProgress.showProgress(promptMsg, new CldProgress.CldProgressListener() {
			@Override
			public void onCancel() {

			}
		});
	}
	
	/** 联想词检索 */
	private void associateSearch()
	{
		// Sets a fresh listener on suggestSearch on every call, then requests suggestions for
		// searchKey within the screen bounds and centerCity; the answer merges matching history
		// with online suggestions.
		suggestSearch.setOnSuggestSearchResultListener(new CldOnSuggestSearchResultListener() {

			@Override
			public void onSuggestResult(int type, CldSuggestionResult arg1) {
				// Logs the time from the first keystroke, or from the previous answer, to this
				// one, then moves the base to now, so each later event measures the gap since the
				// previous answer.
				long time = System.currentTimeMillis();
				// 从首次输入到联想结果返回的耗时
				CldNvStatistics.onEvent("eSearchClock_Event",
						"" + (System.currentTimeMillis() - lFirstInputMs));
				lFirstInputMs = time;
				final CldSuggestionResult suggestionResult = arg1;
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 关键字为空则显示历史
						if (TextUtils.isEmpty(searchKey)) {
							displaySearchHistory();
							return;
						}
						// 先找出包含关键字的历史记录
						List<Object> poiHistory = new ArrayList<Object>();
						// searchKey is read when this runnable runs, so a key typed after the
						// request decides which history entries match.
						displayPoiInfo.clear();
						for (int index = 0; index < historyPoiInfo.size(); index++) {
							if (CldPoiSearchUtil.isContains(historyPoiInfo.get(index).getPoiName(), searchKey)) {
								poiHistory.add(historyPoiInfo.get(index));
							}
						}
						displayPoiInfo.addAll(poiHistory);
						List<CldSearchSpec.CldPoiInfo> listDatas = suggestionResult.pois;
						// A suggestion is dropped when a matching history entry has the same name,
						// x and y: a "Cafe" at (100,200) in both leaves only the history row;
						// history rows come first, suggestions after.
						if (listDatas.size() > 0) {
							for (int j = 0; j < listDatas.size(); j++) {
								// 已在历史记录中的联想结果不再重复显示
								CldSearchSpec.CldPoiInfo poiInfo = listDatas.get(j);
								boolean isContainded = false;
								for (int k = 0; k < poiHistory.size(); k++) {
									SearchHistoryBean bean = (SearchHistoryBean) poiHistory.get(k);
									if (poiInfo.name.equals(bean.getPoiName())
											&& poiInfo.getX() == bean.getPoiX()
											&& poiInfo.getY() == bean.getPoiY()) {
										isContainded = true;
									}
								}
								if (isContainded) {
									continue;
								}
								displayPoiInfo.add(poiInfo);
							}
						}
						CldModeUtils.displayEditClear(edtSearch);
						displayAssociateList(displayPoiInfo);
					}
				});
			}
		});

		CldSuggestSearchOption sozSearchOption = new CldSuggestSearchOption();
		sozSearchOption.keyword = searchKey;
		
		HPDefine.HPLRect screenRect = CldBaseGlobalvas.getInstance().screenRect;
		HPDefine.HPWPoint[] rect = CldMapApi.getWinWorldRect(0L, 0L, screenRect.right, screenRect.bottom);
		LatLngBounds bounds = new LatLngBounds();
		bounds.northeast.longitude = rect[1].x;
		bounds.northeast.latitude = rect[1].y;
		bounds.southwest.longitude = rect[0].x;
		bounds.southwest.latitude = rect[0].y;
		sozSearchOption.latLngBounds = bounds;
		sozSearchOption.city = centerCity;
		suggestSearch.requestSuggestion(sozSearchOption);
	}
	
	/**
	 * Set on back-key down and consumed on key up, so a key up with no matching down does nothing.
	 */
	private boolean isKeyDown = false;

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument widgetArg) {
		// Consumes back-key down and up, calling selectPoiCallBack on an up that follows a down,
		// the same call the back button makes; other back subtypes and all other events go to the
		// base class.
		switch (widgetArg.eventType) {
		// 按键事件
		case HPWidgetEventType.eWidgetEventType_Key: {
			HPWidgetEvent.HPWidgetKeyArgument arg = widgetArg.getKeyEventArgs();
			switch (arg.keyCode) {
			case KeyEvent.KEYCODE_BACK:
				switch (widgetArg.eventSubtype) {
				// 按下
				case HPWidgetKeyEvent.eWidgetKeyEvent_Down:
					isKeyDown = true;
					return true;
				// 抬起
				case HPWidgetKeyEvent.eWidgetKeyEvent_Up:
					if (isKeyDown) {
						isKeyDown = false;
						CldPoiSearchUtil.selectPoiCallBack();
					}
					return true;
				}
			}
		}
		}
		return super.onMessageProc(widgetArg);
	}

	@Override
	public void onGetPoiSearchResult(final int error, CldSearchResult rs) {
		// The progress dialog is dismissed on the calling thread and the POI list is captured
		// before any UI work, which all runs on the UI thread.
		CldProgress.cancelProgress();
		final CldSearchResult result = rs;
		final List mPoiSpecList = result.pois;
		final List mBuslinesList;
		// A missing bus-line result becomes an empty list, so the size checks below need no null
		// tests.
		if (result.busLineResult != null && result.busLineResult.buslines != null) {
			mBuslinesList = result.busLineResult.buslines;
		} else {
			mBuslinesList = new ArrayList<Object>();
		}

		// When detached, the result is dropped after the progress dialog was already cancelled.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CldModeUtils.displayEditClear(edtSearch);
				// Any nonzero error code shows the network-abnormal toast and skips result
				// handling.
				if (error != 0) {
					promptSearch(getResources().getString(R.string.common_network_abnormal));
					return;
				}
				List<Object> listDatas = new ArrayList<Object>();
				SINGLE: switch (result.resultType) {
				case RESULT_SEARCH:// 查询的结果
					// No POIs and no bus lines counts as no result and opens the city picker.
					if (mPoiSpecList.size() <= 0 && mBuslinesList.size() <= 0) {
						searchNoResult();
						break;
					}
					listDatas.addAll(mPoiSpecList);
					listDatas.addAll(mBuslinesList);
					// Exactly one POI skips the list: it is saved to history with its guidance
					// point and selected at once; zero POIs with bus lines, or two or more POIs,
					// open the result list mode CldModeF4 instead.
					if (mPoiSpecList.size() == 1) {
						// 名称
						CldSearchSpec.CldPoiInfo poiInfo = result.pois.get(0);
						String poiName = poiInfo.name;
						// 地址
						String districtName = poiInfo.address;
						// uid
						String uid = poiInfo.uid;
						// 坐标
						HPDefine.HPWPoint rp = new HPDefine.HPWPoint();
						rp.x = poiInfo.getX();
						rp.y = poiInfo.getY();

						int naviPoiX = 0;
						int naviPoiY = 0;
						if (poiInfo.routingLatLngs.size() > 0) {
							naviPoiX = (int) poiInfo.routingLatLngs.get(0).longitude;
							naviPoiY = (int) poiInfo.routingLatLngs.get(0).latitude;
						}

						HPDefine.HPWPoint cp = new HPDefine.HPWPoint();
						 cp.x = naviPoiX;
						 cp.y = naviPoiY;

						CldPoiSearchUtil.addSearchHistory(poiName, districtName, uid, rp, cp, true);
						PoiSelectedBean bean = new PoiSelectedBean();
						bean.setPoiName(poiName);
						bean.setDisplayName(poiName);
						bean.setDistrictName(districtName);
						// The guidance point is copied into the bean only when both values are
						// positive; the bean's own point stays the POI's location.
						if (naviPoiX > 0 && naviPoiY > 0) {
							bean.naviX = naviPoiX;
							bean.naviY = naviPoiY;
						}
						bean.setPoiX((int) rp.x);
						bean.setPoiY((int) rp.y);

						bean.setTypeCode(poiInfo.typeCode);
						CldPoiSearchUtil.selectedPoi(bean);
						break;
					}
					HFModesManager.addMode(new Intent(), 0, 6, CldModeF4.class, false);
					break SINGLE;
				case RESULT_LOCATION:
					// A geocode hit becomes a point named by province, city and district joined;
					// when that string is empty the search key names it, and history stores it
					// with id "0" and the same point as guidance point.
					if (result.geoInfo == null) {
						searchNoResult();
						break SINGLE;
					}
					String cityName = "";
					CldSearchGeo.CldGeoInfo geo = result.geoInfo;
					// Longitude becomes x and latitude y, truncated to int, as elsewhere in this
					// class.
					int[] xy = {(int) geo.location.longitude, (int) geo.location.latitude};
					HPDefine.HPWPoint rp = new HPDefine.HPWPoint();
					rp.x = xy[0];
					rp.y = xy[1];
					cityName += geo.pcd.province + geo.pcd.city + geo.pcd.district;
					 PoiSelectedBean bean = new PoiSelectedBean();
					 if (CldRouteUtil.isEmpty(cityName)) {
						bean.setPoiName(searchKey);
						bean.setDisplayName(searchKey);
					 }else {
						 bean.setPoiName(cityName);
						 bean.setDisplayName(cityName);
					 }
					
					 bean.setDistrictName("");
					 bean.setPoiX((int) rp.x);
					 bean.setPoiY((int) rp.y);
					
					 CldPoiSearchUtil.selectedPoi(bean);
					CldPoiSearchUtil.addSearchHistory(bean.getPoiName(), "", "0", rp, rp, false);
					break;
				case RESULT_RGEO:
					// Only the first reverse-geocoded POI is used, and unlike a single search hit,
					// a guidance point with both values positive replaces the selected point: a
					// POI at (500,600) with guidance (510,605) is selected at (510,605), while
					// history keeps both.
					listDatas = new ArrayList<Object>();
					if (result.rgeo == null) {
						searchNoResult();
						break SINGLE;
					}
					listDatas.addAll(result.rgeo.pois);
					if (result.rgeo.pois.size() > 0) {
						// 名称
						CldSearchSpec.CldPoiInfo poiInfo = result.rgeo.pois.get(0);
						String poiName = poiInfo.name;
						// 地址
						String districtName = poiInfo.address;
						// uid
						String uid = poiInfo.uid;
						// 坐标
						rp = new HPDefine.HPWPoint();
						rp.x = poiInfo.getX();
						rp.y = poiInfo.getY();

						int naviPoiX = 0;
						int naviPoiY = 0;
						if (poiInfo.routingLatLngs.size() > 0) {
							naviPoiX = (int) poiInfo.routingLatLngs.get(0).longitude;
							naviPoiY = (int) poiInfo.routingLatLngs.get(0).latitude;
						}

						HPDefine.HPWPoint cp = new HPDefine.HPWPoint();
						cp.x = naviPoiX;
						cp.y = naviPoiY;

						CldPoiSearchUtil.addSearchHistory(poiName, districtName, uid, rp, cp, true);
						PoiSelectedBean bean1 = new PoiSelectedBean();
						bean1.setPoiName(poiName);
						bean1.setDisplayName(poiName);
						bean1.setDistrictName(districtName);

						bean1.setTypeCode(poiInfo.typeCode);
					if (naviPoiX > 0 && naviPoiY > 0) {
						bean1.setPoiX(naviPoiX);
						bean1.setPoiY(naviPoiY);
						} else {
							bean1.setPoiX((int) rp.x);
							bean1.setPoiY((int) rp.y);
					}
						CldPoiSearchUtil.selectedPoi(bean1);
						break;
					}
					// A reverse geocode with no POIs also opens the city picker.
					searchNoResult();
					break;
				default:
					break;
			}
			}
		});
	}

	/**
	 * Handles numbered messages for this mode: one case replaces the search text and reopens the
	 * keyboard, the other three follow a route calculation through failure, start and success.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// msg.obj must be a non-null String; setting it as the text runs the text listener,
			// which starts a suggestion search for it.
			case 2267: {
				// 更新搜索条件
				String pkey = (String) msg.obj;
				if (edtSearch != null) {
					EditText editText = (EditText) edtSearch.getObject();
					editText.setText(pkey);
					editText.setSelection(pkey.length());
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();
					CldInputMethodHelper.showSoftInput(HFModesManager.getMapMode(), editText);

				}
			}
				break;
			case 2023: {
				// 计算失败
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
			}
				break;
			case 2021: {
				// 开始计算
				CldModeUtils.hideEdit(getContext(),edtSearch);
				// Cancelling the start progress cancels the route plan under way.
				CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {

					@Override
					public void onCancel() {
						CldDriveRouteUtil.cancleRoutePlan();
					}
				});
			}
				break;
			case 2022: {
				// 计算成功,取消进度框并进入导航
				CldProgress.cancelProgress();
				CldModeUtils.enterNaviGationMode(1);
				break;
			}
			default:
				break;
			}

		}
	}

	/**
	 * Written by ListViewOnTouchListener and read by ListViewScrollListener; both lists share
	 * these two fields.
	 */
	private float startY = 0;

	private float endY = 0;

	class ListViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Records only down and up positions and returns false, leaving the list to handle the
			// touch and scroll as usual.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startY = event.getY();
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				endY = event.getY();
			}
			return false;
		}
	}

	private class ListViewScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			CldLog.p("ListViewScrollListener 滚动监听  scrollState =" + scrollState);
			// Hides the keyboard when scrolling settles after a drag longer than 50 pixels: down
			// at 100 and up at 180 gives 80 and hides it, a 30-pixel drag does not; the distance
			// comes from the last completed touch on either list.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && Math.abs(startY - endY) > 50) {
				CldModeUtils.hideEdit(getContext(), edtSearch);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

	}

	/**
	 * Set again in onInit; the first text change after that records lFirstInputMs, the base time
	 * for the suggestion timing event.
	 */
	private boolean bFirstInput = true; // 是否是初次输入
	private long lFirstInputMs = 0; // 第一次输入的时刻

	/**
	 * Origin tag sent with each POI search; typed input, voice, history clicks and suggestion
	 * clicks set it, and otherwise it keeps its last value.
	 */
	private ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
	/**
	 * One suggestion client for this screen; associateSearch replaces its result listener before
	 * each request.
	 */
	private CldSuggestSearch suggestSearch = CldSuggestSearch.newInstance();
	private String centerCity = "";

	/**
	 * 搜索编辑框监听器
	 */
	protected class CMOnTextChangedListener implements HFEditWidget.HFOnTextChangedInterface {

		@Override
		public void onTextChanged(HFEditWidget editWidget, Editable s) {
			
			if (bFirstInput) {
				lFirstInputMs = System.currentTimeMillis();
				bFirstInput = false;
			}
			String searchContent = editWidget.getText().toString();
			
			// Non-empty text equal to searchKey is treated as no change, so text set from code
			// after searchKey was updated starts no second search; only the clear control is
			// refreshed.
			if (!TextUtils.isEmpty(searchContent) && searchKey.equals(searchContent)) {
				CldModeUtils.displayEditClear(edtSearch);
				return;
			} else {
				searchKey = searchContent;
			}
			/* 如果搜索内容过长则给出提示,只有内容在范围内才进行查询. */
			if ((searchKey != null) && (!searchKey.equals("")) && (searchKey.length() > 0)) {
				if (searchKey.trim().length() <= 0) {
					editWidget.setText("");
					isDisplayHistoryResult = true;
					isDispalyAssociateResult = false;
					displaySearchHistory();
				} else {
					if (searchKey.length() > searchCount) {
						promptSearch(getResources().getString(R.string.keyprompty));
						editWidget.setText(searchContent.subSequence(0, searchCount));
						editWidget.setCursorPosition(searchCount);
						CldModeUtils.displayEditClear(edtSearch);
						return;
					}
					/* 根据搜索词找联想词 */
					searchAssociate(searchKey);
				}
			} else if (searchKey == null || searchKey.equals("")) {
				// Empty text returns to history mode.
				isDisplayHistoryResult = true;
				isDispalyAssociateResult = false;
				displaySearchHistory();
			}
		}
	}

	/**
	 * Rows for the suggestion list, counted by the mode flags: combined mode adds a clear-history
	 * row after the items, suggestion-only mode shows one row per item, and any other mode reports
	 * no rows.
	 */
	private class HMIAssociateAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		/** 联想结果数据 */
		private List<Object> list = new ArrayList<Object>();

		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			// With 4 items, combined mode gives 5 rows, suggestion-only mode 4, and history-only
			// mode 0.
			if (list.size() == 0) {
				return 0;
			}
			if (isDisplayHistoryResult && isDispalyAssociateResult) {
				// 末尾多一行用于清空历史记录
				return list.size() + 1;
			}
			if (!isDisplayHistoryResult && isDispalyAssociateResult) {
				return list.size();
			}
			return 0;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int position, View convertView) {
			HFLayerWidget cld = (HFLayerWidget) convertView;
			HFImageWidget imgHistory = (HFImageWidget) CldModeUtils.findWidgetByName(cld, "imgHistory1");
			HFLabelWidget lblHistoryName = (HFLabelWidget) CldModeUtils.findWidgetByName(cld, "lblHistory1");
			HFImageWidget imgRubbish = (HFImageWidget) CldModeUtils.findWidgetByName(cld, "imgRubbish1");
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(cld, "lblName1");
			HFLabelWidget lblAddress = (HFLabelWidget) CldModeUtils.findWidgetByName(cld, "lblArea1");
			HFLabelWidget lblNaviHistoryName = (HFLabelWidget) CldModeUtils.findWidgetByName(cld, "lblNavigationHistory1");
			imgRubbish.setVisible(false);
			lblNaviHistoryName.setVisible(false);
			// A single row gets the all-round background; otherwise the first, last and middle
			// rows each get their own shape.
			if (getGroupCount() == 1) {
				cld.setBackgroundDrawable(CldModeS2.this.getResources().getDrawable(R.drawable.all_circle_last_1));
			} else if (position == 0) {
				cld.setBackgroundDrawable(CldModeS2.this.getResources().getDrawable(R.drawable.circle_top2));
			} else if (position == getGroupCount() - 1) {
				cld.setBackgroundDrawable(CldModeS2.this.getResources().getDrawable(R.drawable.bottom_last));
			} else {
				cld.setBackgroundDrawable(CldModeS2.this.getResources().getDrawable(R.drawable.mid));
			}
			// 清空历史记录一行
			if (isDisplayHistoryResult && isDispalyAssociateResult && position == list.size()) {
				lblNaviHistoryName.setVisible(true);
				imgRubbish.setVisible(true);
				lblName.setVisible(false);
				lblAddress.setVisible(false);
				imgHistory.setVisible(false);
				lblHistoryName.setVisible(false);
				return convertView;
			}
			// A default icon is set first and replaced by a second icon when the item has positive
			// x and y.
			HFModesManager.setDrawable(imgHistory, 52210);
			imgHistory.setVisible(true);
			Object itemObject = list.get(position);
			((ImageView) imgHistory.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
			String districtName = "";
			String poiName;
			boolean isInRGPoi;
			if (itemObject instanceof SearchHistoryBean) {
				SearchHistoryBean historyBean = (SearchHistoryBean) itemObject;
				poiName = historyBean.getPoiName();
				districtName = historyBean.getDistrictName();
				isInRGPoi = historyBean.getPoiX() > 0 && historyBean.getPoiY() > 0;
			} else if (itemObject instanceof CldSearchSpec.CldPoiInfo) {
				CldSearchSpec.CldPoiInfo poiInfo = (CldSearchSpec.CldPoiInfo) itemObject;
				poiName = CldPoiSearchUtil.getPoiName(poiInfo);
				String address = poiInfo.address;
				// 地址与名称相同时不显示地址
				if (!poiName.equals(address)) {
					districtName = address;
				}
				isInRGPoi = poiInfo.getX() > 0 && poiInfo.getY() > 0;
			} else {
				poiName = "";
				isInRGPoi = false;
			}

			if (isInRGPoi) {
				HFModesManager.setDrawable(imgHistory, 44240);
			}

			// Rows with a district or address show the name and address labels; rows without show
			// the single-line name label instead.
			if (TextUtils.isEmpty(districtName)) {
				lblName.setVisible(false);
				lblAddress.setVisible(false);
				lblHistoryName.setVisible(true);
			} else {
				lblName.setVisible(true);
				lblAddress.setVisible(true);
				lblHistoryName.setVisible(false);
			}
			// The name is formatted against the current searchKey in the given colour and set on
			// both name labels, so whichever is visible shows it.
			Spannable name = CldModeUtils.formateName(
					getContext().getResources().getColor(R.color.c_00C670),
					searchKey, poiName, true);
			((TextView) lblName.getObject()).setText(name);
			((TextView) lblHistoryName.getObject()).setText(name);
			lblAddress.setText(districtName);
			return convertView;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertView) {
			return convertView;
		}
	}

	/**
	 * Rows for the history list with n items: row 0 is a header left as it is, rows 1 to n show
	 * items 0 to n-1, and row n+1 is the clear-history row; an empty list gives no rows, header
	 * included.
	 */
	private class HMIHistoryAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		/** 搜索历史数据 */
		private List<Object> list = new ArrayList<Object>();

		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			if (list.size() > 0) {
				return list.size() + 2;
			}
			return 0;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int position, View convertView) {
			HFLayerWidget cld = (HFLayerWidget) convertView;
			// Position 0 returns its view untouched.
			if (position > 0) {
				HFImageWidget imgHistory = (HFImageWidget) CldModeUtils.findWidgetByName(cld, "imgHistory");
				HFLabelWidget lblHistoryName = (HFLabelWidget) CldModeUtils.findWidgetByName(cld, "lblHistory");
				HFImageWidget imgRubbish = (HFImageWidget) CldModeUtils.findWidgetByName(cld, "imgRubbish");
				HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(cld, "lblName");
				HFLabelWidget lblAddress = (HFLabelWidget) CldModeUtils.findWidgetByName(cld, "lblArea");
				HFLabelWidget lblNaviHistoryName = (HFLabelWidget) CldModeUtils.findWidgetByName(cld, "lblNavigationHistory");
				((ImageView)imgHistory.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
				
				// Every part starts hidden, and only the parts this row needs are shown
				// afterwards.
				lblNaviHistoryName.setVisible(false);
				imgRubbish.setVisible(false);
				lblName.setVisible(false);
				lblAddress.setVisible(false);
				imgHistory.setVisible(false);
				lblHistoryName.setVisible(false);
				// With one history item there are 2 rows and the item row at position 1 gets the
				// all-round background; otherwise position 1 is the top and the clear row the
				// bottom.
				if (getGroupCount() == 2) {
					cld.setBackgroundDrawable(CldModeS2.this.getResources().getDrawable(R.drawable.all_circle_last_1));
				} else if (position == 1) {
					cld.setBackgroundDrawable(CldModeS2.this.getResources().getDrawable(R.drawable.circle_top2));
				} else if (position == getGroupCount() - 1) {
					cld.setBackgroundDrawable(CldModeS2.this.getResources().getDrawable(R.drawable.bottom_last));
				} else {
					cld.setBackgroundDrawable(CldModeS2.this.getResources().getDrawable(R.drawable.mid));

				}
				// Position n+1, after the last item, is the clear-history row.
				if (position >= list.size() + 1) {
					lblNaviHistoryName.setVisible(true);
					imgRubbish.setVisible(true);
					return convertView;
				}
				HFModesManager.setDrawable(imgHistory, 52210);
				// Item rows are shifted by one because row 0 is the header.
				Object itemObject = list.get(position - 1);
				String districtName = "";
				String poiName = "";
				boolean isInRGPoi = false;
				if (itemObject instanceof SearchHistoryBean) {
					SearchHistoryBean historyBean = (SearchHistoryBean) itemObject;
					poiName = historyBean.getPoiName();
					districtName = historyBean.getDistrictName();
					isInRGPoi = historyBean.getPoiX() > 0 && historyBean.getPoiY() > 0;
				} else if (itemObject instanceof CldSearchSpec.CldPoiInfo) {
					CldSearchSpec.CldPoiInfo poiInfo = (CldSearchSpec.CldPoiInfo) itemObject;
					poiName = poiInfo.name;
					districtName = poiInfo.address;
					isInRGPoi = poiInfo.getX() > 0 && poiInfo.getY() > 0;
				}

				if (isInRGPoi) {
					HFModesManager.setDrawable(imgHistory, 44240);
				}

				imgHistory.setVisible(true);
				if (TextUtils.isEmpty(districtName)) {
					lblName.setVisible(false);
					lblAddress.setVisible(false);
					lblHistoryName.setVisible(true);
				} else {
					lblName.setVisible(true);
					lblAddress.setVisible(true);
					lblHistoryName.setVisible(false);
				}
				lblAddress.setText(districtName);
				Spannable name = CldModeUtils.formateName(
						getContext().getResources().getColor(R.color.c_00C670),
						searchKey, poiName, true);
				((TextView) lblName.getObject()).setText(name);
				((TextView) lblHistoryName.getObject()).setText(name);
			}
			return convertView;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertView) {
			return convertView;
		}
	}

	/**
	 * Maps a clicked row back to its item according to the mode flags, logs the position, then
	 * either selects the item directly when it has coordinates or searches for its name.
	 */
	protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget pWidget, HFLayerWidget clickLayer, int groupIndex) {
			if (isDispalyAssociateResult) {
				CldNvStatistics.onEvent("eSugClick_Event", "" + groupIndex); // 联想词列表位置
			} else {
				CldNvStatistics.onEvent("eHistoryClick_Event", "" + groupIndex); // 历史联想词列表位置
			}
			CldStatisticUtils.startSearchInit();
			Object tagObj = null;
			CldModeUtils.hideEdit(getContext(), edtSearch);
			// Combined mode: an index equal to the item count is the clear row, so with 3 items
			// index 3 asks to clear history.
			if (isDispalyAssociateResult && isDisplayHistoryResult) {
				// 如果联想词和历史记录同时存在
				if (associateAdapt.getList().size() == groupIndex) {
					clearSearchHistory();
					return;
				}
				if (associateAdapt.getList().size() > groupIndex) {
					tagObj = associateAdapt.getList().get(groupIndex);
				}
			} else if (isDisplayHistoryResult && !isDispalyAssociateResult) {
				// 如果只显示历史记录，不显示联想词
				if (groupIndex < 1) {
					return;
				}
				if (historyAdapt.getList().size() == groupIndex - 1) {
					clearSearchHistory();
					return;
				}
				if (historyAdapt.getList().size() > groupIndex - 1) {
					tagObj = historyAdapt.getList().get(groupIndex - 1);
				}
			} else if (isDispalyAssociateResult && !isDisplayHistoryResult) {
				// 如果只显示联想词，不显示历史记录
				if (associateAdapt.getList().size() > groupIndex) {
					tagObj = associateAdapt.getList().get(groupIndex);
				}
			}
			// A click past the data, or in a mode that has no rows, selects nothing.
			if (tagObj == null) {
				return;
			}

			// getSearchItemInfor also sets searchKey to the item's name, which is used below as
			// the selected and stored name.
			Object[] objInfo = getSearchItemInfor(tagObj);
			int poiX = (Integer) objInfo[0];
			int poiY = (Integer) objInfo[1];
			String districtName = (String) objInfo[2];
			String poiName = (String) objInfo[3];
			String poiId = (String) objInfo[4];
			int naviX = (Integer) objInfo[5];
			int naviY = (Integer) objInfo[6];

			// An item with a usable point or guidance point is selected directly, preferring the
			// guidance point: (500,600) with guidance (510,605) selects (510,605), and with
			// guidance (0,0) selects (500,600); history keeps both points.
			if ((poiX > 0 && poiY > 0) || (naviX > 0 && naviY > 0)) {
				if (naviX > 0 && naviY > 0) {
					mPoiSelected.setPoiX(naviX);
					mPoiSelected.setPoiY(naviY);

				} else {
					mPoiSelected.setPoiX(poiX);
					mPoiSelected.setPoiY(poiY);
				}
				mPoiSelected.setDistrictName(districtName);
				mPoiSelected.setPoiName(searchKey);
				/** 显示时取poiName的值 */
				mPoiSelected.setDisplayName(poiName);

				// 坐标
				HPDefine.HPWPoint rp = new HPDefine.HPWPoint();
				rp.x = poiX;
				rp.y = poiY;
				// 引导点
				HPDefine.HPWPoint cp = new HPDefine.HPWPoint();
				cp.x = naviX;
				cp.y = naviY;
				CldPoiSearchUtil.addSearchHistory(searchKey, districtName, poiId, rp, cp, true);
				CldPoiSearchUtil.selectedPoi(mPoiSelected);
			} else {
				// Without positive coordinates the item's name is searched: filling the box first
				// makes the text listener find it equal to searchKey and skip a suggestion search,
				// and the districtName passed is this item's local value, used by poiSearch only
				// when a picked city has no positive id.
				edtSearch.setText(searchKey);
				edtSearch.setCursorPosition(searchKey.length());
				showProgress(getResources().getString(R.string.loading));
				poiSearch(0, SearchPattern.SEARCH_ONLINE_TO_OFFLINE, districtId, districtName);
			}

		}
	}

	/**
	 * 点击事件监听
	 */
	private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget pWidget) {
			int tag = 0;
			// Dispatches on the id given by initControl; buttons sharing an id share a case.
			switch (pWidget.getId()) {
			case WIDGET_ID_BTN_SEARCH:
				CldModeUtils.hideEdit(getContext(), edtSearch);
				// Re-reads the box into searchKey and searches page 0 online with offline
				// fallback, or shows a toast for whitespace-only text; searchFrom is not set here
				// and keeps its last value.
				if (!TextUtils.isEmpty(edtSearch.getText().toString().trim())) {
					if (searchKey.trim().length() < 1) {
						promptSearch(getResources().getString(R.string.keyprompty));
						return;
					}
					showProgress(getResources().getString(R.string.loading));
					searchKey = edtSearch.getText().toString();
					poiSearch(0, SearchPattern.SEARCH_ONLINE_TO_OFFLINE, districtId, districtName);
				} else {
					Toast.makeText(getContext(), "输入不能为空",Toast.LENGTH_SHORT).show();
				}
				break;
			/* 点击我的位置 */
			case WIDGET_ID_BTN_MYPOSITION:
				// Before the first successful location fix, the no-location handling runs instead
				// of fetching my location.
				if (!CldNaviCtx.isFirstLocSuccess()) {
					CldLocationUtil.dealClickNoLoc();
				} else {
					CldPoiSearchUtil.getMyLocation();
				}
				break;
			case WIDGET_ID_BTN_SELECTPOINT:
				HFModesManager.createMode(CldModeB5.class, 0);
				break;
			case WIDGET_ID_BTN_COLLECT:
				/* 从搜索进入收藏夹 */
				HFModesManager.createMode(CldModeM41A.class);
				break;
			case WIDGET_ID_BTN_BACK: {
				// On Android N and up for these two makers, the box takes focus first; then the
				// keyboard is shown and at once hidden through the box's window token before the
				// back callback runs.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N&&(Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || Build.MANUFACTURER.equalsIgnoreCase("OPPO"))){
					if(!edtSearch.getObject().hasFocus()){
						edtSearch.getObject().requestFocus();
					}

				}
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput((EditText)edtSearch.getObject(), 2);
                imm.hideSoftInputFromWindow(((EditText)edtSearch.getObject()).getWindowToken(), 0);
				
				// Back reports through selectPoiCallBack, the same call the hardware back key
				// makes.
				CldPoiSearchUtil.selectPoiCallBack();
				break;
			}

			case WIDGET_ID_BTN_VOICE:
				CldModeUtils.hideEdit(getContext(), edtSearch);
				CldNvStatistics.onEvent("eAllSpeech_Event", "eAllSpeech_S2Value"); // 统计语音搜索按钮
				// A recognised phrase replaces searchKey, is tagged as voice input and returns to
				// S2; the detached check comes after returnToMode, so a detached screen is still
				// returned to but not searched.
				CldSpeachUtils.createSpeachDialog(new CldSpeachUtils.SpeachListener() {

					@Override
					public void onSuccess(String speech) {
						searchKey = speech;
						searchFrom = ProtSearch.SearchFrom.FROM_VOICE;
						HFModesManager.returnToMode("S2");
						if (getActivity() == null) {
							return;
						}
						// The text is set after searchKey already equals it, so the text listener
						// returns early instead of starting a suggestion search.
						edtSearch.setText(searchKey);
						setSearchStatus();
						showProgress(getResources().getString(R.string.loading));
						poiSearch(0, SearchPattern.SEARCH_ONLINE_TO_OFFLINE, districtId, districtName);
					}

					@Override
					public void onFailed() {

					}

					@Override
					public void onCancel() {
					}
				});
				break;
			case WIDGET_ID_BTN_NAVIGATION:

			// Both ids read an index from the widget tag into the history adapter's list and take
			// name and point from the item, also recording statistics for a POI item; the route id
			// calls playRoute with flag 0 for planning and the navigation id with flag 1.
			case WIDGET_ID_BTN_ROUTE: {
				tag = (Integer) pWidget.getTag();
				Object tagObj = historyAdapt.getList().get(tag);
				String poiName = "";
				int keyX = 0;
				int keyY = 0;
				if (tagObj instanceof SearchHistoryBean) {
					SearchHistoryBean bean = (SearchHistoryBean) tagObj;
					poiName = bean.getPoiName();
					keyX = bean.getPoiX();
					keyY = bean.getPoiY();
				} else if (tagObj instanceof CldSearchSpec.CldPoiInfo) {
					CldSearchSpec.CldPoiInfo poiInfo = (CldSearchSpec.CldPoiInfo) tagObj;
					poiName = poiInfo.name;
					keyX = poiInfo.getX();
					keyY = poiInfo.getY();
					CldNvStatistics.mRoute.EndPOIType = poiInfo.typeCode;
					CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
				} else if (tagObj instanceof CldSearchSpec.CldPoiInfo) {
					CldSearchSpec.CldPoiInfo poiInfo = (CldSearchSpec.CldPoiInfo) tagObj;
					poiName = poiInfo.name;
					keyX = poiInfo.getX();
					keyY = poiInfo.getY();
					CldNvStatistics.mRoute.EndPOIType = poiInfo.typeCode;
					CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
				}
				if (pWidget.getId() == WIDGET_ID_BTN_ROUTE) {
					playRoute(0, poiName, keyX, keyY);
				} else {
					playRoute(1, poiName, keyX, keyY);
				}
			}
				break;
			default:
				break;
			}
		}
	}
	
}
