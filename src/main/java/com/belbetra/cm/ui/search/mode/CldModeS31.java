/*
 * Shows the outcome of a POI keyword search and lets the user refine it. It reads the last search
 * option and result from the CldPoiSearch singleton, then shows either a paged result list or a
 * no-result list of suggestions. Editing the keyword, switching city, tapping a correction or
 * pulling the list starts a new search through poiSearch or poiSearch2. The answer arrives
 * asynchronously in onGetPoiSearchResult, which is registered as the listener in initControls and
 * again in onReEnter. Paging state and the isSuggest flag are shared by onInit, the result
 * callback, searchNoResult and the pull-gesture listener.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldLVWGestureListener;
import com.belbetra.cm.ui.search.util.CldLVWGestureListener.OnLVWGestureEventListener;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil.PoiSelectedDistrictListner;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.cm.util.speach.CldSpeachUtils.SpeachListener;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.SearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchGeo.CldGeoInfo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionListener;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSearch.AdviceType;
import com.belbetra.ols.module.search.parse.ProtSearch.CitySuggestion;
import com.belbetra.ols.module.search.parse.ProtSearch.QueryAdvice;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchFrom;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A search-result mode that also receives POI search results. Tapping a row either passes the POI
 * to a selection listener waiting in CldPoiSearchUtil or opens a detail mode.
 */
public class CldModeS31 extends BaseHFModeFragment implements
		CldOnPoiSearchResultListener {

	/**
	 * Widget ids passed to CldModeUtils.initControl and matched in HMIOnCtrlClickListener.onClick.
	 * Each must be unique within this mode.
	 */
	private final int WIDGET_ID_BTN_SEARCH = 1;
	private final int WIDGET_ID_EDIT_SEARCH = 2;
	private final int WIDGET_ID_BTN_BACK = 3;
	private final int WIDGET_ID_BTN_VOICE = 4;
	private final int WIDGET_ID_BTN_SWITCH_CITY = 5;
	private final int WIDGET_ID_BTN_CONFIRM = 6;
	private final int WIDGET_ID_IMG_PROMPTY = 7;
	private final int WIDGET_ID_IMG_PROMPTY_CLOSE = 8;
	private final int WIDGET_ID_LBL_FIND = 9;
	/**
	 * Result list for normal results, filled by HMIHistoryAdapter. The list below it is the
	 * no-result list, filled by HMISearchAdapter. Only one of their enclosing layers is visible at
	 * a time.
	 */
	private HFExpandableListWidget mHistoryLstCircum = null;
	private HFExpandableListWidget mNoresultListSearch = null;
	private HFLayerWidget layHistory1 = null;
	private HFEditWidget edtSearch = null;
	private HFLayerWidget layList = null;
	private HFLayerWidget layList1 = null;
	private HFLabelWidget lblLocal = null;
	private HFLabelWidget lblTry = null;
	HFBaseWidget.HFOnWidgetClickInterface mClickListener = null;

	private HMIHistoryAdapter historyAdapt = null;
	private HMISearchAdapter searchAdapt = null;
	/**
	 * Default district, used when the intent, a stored city switch and the located city all leave
	 * it unchanged. setSearchCity, getLocation, switchCity and suggestion taps overwrite it.
	 */
	private int districtId = 440300;
	private String districtName = "深圳市";
	private String shortName = "";
	private String searchKey = "";
	/**
	 * Search centre copied from the stored search option in onInit, and only when both coordinates
	 * are positive. poiSearch2 sends it as the search location.
	 */
	HPWPoint mCurrentPoint = new HPWPoint();
	private int type = 0;

	/**
	 * District last chosen in the city picker opened by switchCity. Its short name or name becomes
	 * the city button text.
	 */
	private HPPSDistrictInfo mHPPSDistrictInfoSelected = null;
	/**
	 * True when the intent asks to pick a route start or end. The list then pages the routing
	 * result locally instead of issuing new searches, and back goes to the route selection
	 * listener.
	 */
	private boolean selectRoute = false;
	/**
	 * With selectRoute, 0 takes the routing origin's POIs and any other value takes the
	 * destination's.
	 */
	private int selectType = 0;
	/**
	 * Original bounds of the labels, lists and layers, captured once after the layout loads.
	 * movePosition and searchNoResult compute new bounds from these values, so repeated calls do
	 * not add offsets on top of each other.
	 */
	private int lblLocalTop = 0;
	private int lblLocalHeight = 0;
	private int lblTryTop = 0;
	private int mListSearchTop = 0;
	private int mListSearchHeight = 0;
	private int mlayListTop = 0;
	private int mlayListHeight = 0;
	private int mlayHistory1Top = 0;
	private int mlayHistory1Height = 0;
	/**
	 * True while the no-result list is shown. The gesture listener uses it to choose which header
	 * and footer widgets to update, and which list to page.
	 */
	private boolean isSuggest = false;
	/**
	 * Location captured in onInit. HMIHistoryAdapter shows distances only when this is non-null.
	 */
	private HPWPoint locationPosition = null;
	/**
	 * Full list of city suggestions or correction advice. The no-result list shows it in local
	 * pages of ten.
	 */
	private List<Object> suggestList = new ArrayList<Object>();

	/**
	 * Search option of the search currently shown. poiSearch edits this object in place and sends
	 * a copy of its fields. The result callback replaces it after each first page.
	 */
	private CldPoiSearchOption mCldPoiSearchOption = null;
	/**
	 * Keyword in effect before the latest search started. A failed search restores it, and any
	 * completed result clears it.
	 */
	private String oldSearchKey = "";
	private int oldDistrictId = 0;
	private String oldDistrictName = "";
	// 搜索类型
	private int searchKind = 0;
	// 当前区域
	private String currentDistrictName = "";

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {

			default:

				break;
			}
			return true;
		}
	});

	/**
	 * Rebuilds the whole screen from the search state stored in CldPoiSearch. Controls and the
	 * city are set up first, then the stored result fills the first page, then the pull header and
	 * footer widgets are wired. If there is nothing to show, the no-result view is built instead.
	 * resetLayout calls this again after a layout reset.
	 */
	@Override
	protected boolean onInit() {

		// 设置输入模式
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The keyword, page size, result and option all come from the singleton, which the
		// previous mode filled before opening this one.
		Intent intent = getIntent();
		searchKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
		pageCapacity = CldPoiSearch.getInstance().getPageCapacity();
		CldSearchResult result = CldPoiSearch.getInstance().getSearchResult();
		if (intent != null) {
			selectRoute = intent.getBooleanExtra("selectRoute", false);
			selectType = intent.getIntExtra("selectType", 0);
		}
		mCldPoiSearchOption = CldPoiSearch.getInstance().getPoiSearchOption();
		locationPosition = CldLocator.getLocationPosition();
		List<CldPoiInfo> poiList = CldPoiSearch.getInstance().getPoiList(CldPoiSearch.getInstance().getPageNum() - 1);
		// initControls must run first: it finds the list widgets, sets searchKey into the edit box
		// and records the label bounds that searchNoResult depends on.
		initControls();
		setSearchCity();
		if (mCldPoiSearchOption.location != null
				&& mCldPoiSearchOption.location.longitude > 0
				&& mCldPoiSearchOption.location.latitude > 0) {
			mCurrentPoint.x = (long) mCldPoiSearchOption.location.longitude;
			mCurrentPoint.y = (long) mCldPoiSearchOption.location.latitude;
		}

		// For routing, location and reverse-geocode results, the whole result is in memory and
		// paging slices it locally. Keyword results are fetched page by page.
		currentPage = 1;
		List<Object> list = new ArrayList<Object>();
		switch (result.resultType) {
			case RESULT_SEARCH:
	
				if (poiList != null) {
					list.addAll(poiList);
				}
				// Keyword results are paged by total hit count, rounding up. For example, 23 hits
				// at 10 per page gives 23 / 10 = 2 with remainder 3, so 3 pages.
				int tc = CldPoiSearch.getInstance().getTotalCount();
				int apc = tc % pageCapacity;
				int apc1 = tc / pageCapacity;
				pageCount = apc == 0 ? apc1 : apc1 + 1;
	
				break;
			// The route origin or destination candidates are only used when the intent asked for
			// route selection. Otherwise the list stays empty and searchNoResult is shown.
			case RESULT_ROUTING:
				if (selectRoute) {
					if (result.routingResult != null) {
						if (selectType == 0) {
							if (result.routingResult.origin != null
									&& result.routingResult.origin.pois != null
									&& result.routingResult.origin.pois.size() > 0)
								list.addAll(result.routingResult.origin.pois);
						} else {
							if (result.routingResult.destination != null
									&& result.routingResult.destination.pois != null
									&& result.routingResult.destination.pois.size() > 0)
								list.addAll(result.routingResult.destination.pois);
						}
					}
				}
				// Same rounding up, taken from the size of the list in memory. For example, 7
				// candidates at 10 per page gives 1 page.
				pageCount = list.size() % pageCapacity == 0 ? list.size()
						/ pageCapacity : list.size() / pageCapacity + 1;
				break;
			case RESULT_LOCATION:
				list.add(result.geoInfo);
				pageCount = list.size() % pageCapacity == 0 ? list.size()
						/ pageCapacity : list.size() / pageCapacity + 1;
				break;
			case RESULT_RGEO:
				list.addAll(result.rgeo.pois);
				pageCount = list.size() % pageCapacity == 0 ? list.size()
						/ pageCapacity : list.size() / pageCapacity + 1;
				break;
			default:
				break;
		}

		// Both pull directions feed one shared gesture listener. The boolean tells it whether the
		// event came from the footer (true) or the header (false).
		if (mHistoryLstCircum != null) {
			mHistoryLstCircum.setPullUpEnable(true);
			mHistoryLstCircum.setPullDownEnable(true);
			mHistoryLstCircum
					.setOnFootorPullUpListener(new CldLVWGestureListener(true,
							mOnLVWGestureEventListener));
			mHistoryLstCircum
					.setOnHeaderPullDownListener(new CldLVWGestureListener(
							false, mOnLVWGestureEventListener));
			View footorView = mHistoryLstCircum.getFootorView();
			View headerView = mHistoryLstCircum.getHeaderView();
			mFootLayer = (HFLayerWidget) footorView;
			mHeadLayer = (HFLayerWidget) headerView;
		}
		// The header and footer labels and images are looked up outside the null check above, so
		// the layout must supply both pull layers. The first-page and last-page texts are fixed
		// here once.
		lblDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull");
		lblMiddleDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull3");
		lblMiddleDrop.setText("当前是第一页，没有上一页~");
		imgDrop = (HFImageWidget) mHeadLayer.findWidgetByName("imgPull");
		lblPull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull1");
		lblMiddlePull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull2");
		lblMiddlePull.setText("没有更多结果啦~");
		imgPull = (HFImageWidget) mFootLayer.findWidgetByName("imgPull1");

		// The no-result list gets its own set of pull widgets (the n_ fields). This lets both
		// lists show their own paging state.
		if (mNoresultListSearch != null) {
			mNoresultListSearch.setPullUpEnable(true);
			mNoresultListSearch.setPullDownEnable(true);
			mNoresultListSearch
					.setOnFootorPullUpListener(new CldLVWGestureListener(true,
							mOnLVWGestureEventListener));
			mNoresultListSearch
					.setOnHeaderPullDownListener(new CldLVWGestureListener(
							false, mOnLVWGestureEventListener));
			View footorViewNo = mNoresultListSearch.getFootorView();
			View headerViewNo = mNoresultListSearch.getHeaderView();
			mNFootLayer = (HFLayerWidget) footorViewNo;
			mNHeadLayer = (HFLayerWidget) headerViewNo;
		}
		n_lblDrop = (HFLabelWidget) mNHeadLayer.findWidgetByName("Label3");
		n_lblMiddleDrop = (HFLabelWidget) mNHeadLayer.findWidgetByName("Label6");
		n_lblMiddleDrop.setText("当前是第一页，没有上一页~");
		n_imgDrop = (HFImageWidget) mNHeadLayer.findWidgetByName("Image1");
		n_lblPull = (HFLabelWidget) mNFootLayer.findWidgetByName("lblPull4");
		n_lblMiddlePull = (HFLabelWidget) mNFootLayer
				.findWidgetByName("lblPull5");
		n_lblMiddlePull.setText("没有更多结果啦~");
		mNFootLayer.setBackgroundColor(getResources().getColor(R.color.six_1e242a));
		n_lblMiddlePull.getObject().setBackgroundColor(getResources().getColor(R.color.c_272f37));
		n_imgPull = (HFImageWidget) mNFootLayer.findWidgetByName("imgPull3");
		
		
		
		// The layer bounds are read before movePosition, which computes its shifted bounds from
		// these originals.
		layHistory1 = getLayer("layHistory1");
		layList = getLayer("layList");
		mlayHistory1Top = layHistory1.getBound().getTop();
		mlayHistory1Height = layHistory1.getBound().getHeight();
		mlayListTop = layList.getBound().getTop();
		mlayListHeight = layList.getBound().getHeight();


		// Collecting the suggestions also sets isHaveAdvice and isHaveLocCity, which movePosition
		// then reads. The three calls must stay in this order.
		List<Object> suggestionList = suggestionList();
		aotuTurnCityPrompty(suggestionList);
		movePosition();

		// With more than one page, only the first pageCapacity entries are shown now. The rest are
		// reached through the pull-up gesture.
		if (list.size() > 0) {
			if (pageCount > 1) {
				if (list.size() >= pageCapacity)
					displayResultList(list.subList(0, pageCapacity));
			} else
				displayResultList(list);
			updateHeadAndFoot();
		} else {
			searchNoResult();
		}
			
		return super.onInit();
	}

	/**
	 * Records a search-statistics event each time the mode comes to the front.
	 */
	public void onResume() {
		CldStatisticUtils.statisticSearchInit();// 统计
		super.onResume();
	}
	/**
	 * Collects every non-empty string from correction and city advice, keeping the order of the
	 * result. Both flags are reset first. isHaveAdvice becomes true only when a correction
	 * contributes a string, so city advice alone does not enable the tap-to-search on the advice
	 * bar.
	 */
	private List<Object> suggestionList(){
		List<Object> list = new ArrayList<Object>();
		isHaveAdvice = false;
		isHaveLocCity = false;
		List<QueryAdvice> advices = CldPoiSearch.getInstance().getSearchResult().advices;
		for (int i = 0; i < advices.size(); i++) {
			QueryAdvice advice = advices.get(i);
			AdviceType adviceType = advices.get(i).type;
			if (adviceType == AdviceType.ADVICE_CORRECT
					|| adviceType == AdviceType.ADVICE_CITY) {
				// Empty advice strings are skipped, so an advice entry that holds only blanks adds
				// nothing and sets no flag.
				for (int j = 0; j < advice.advice.size(); j++){
					if(!TextUtils.isEmpty(advice.advice.get(j))){
						if (adviceType == AdviceType.ADVICE_CORRECT)
							isHaveAdvice = true;
						list.add(advice.advice.get(j));
					}
				}
			}
		}
		return list;
	}
	/**
	 * After the base class handles the orientation change, the advice bar and list bounds are
	 * applied again from the saved originals.
	 */
	protected void changeOrientation(int orientation) {
		super.changeOrientation(orientation);
		movePosition();
	}

	/**
	 * Shows or hides the advice bar and resizes the result list to match. The values come from the
	 * bounds saved in onInit, so repeated calls give the same result.
	 */
	private void movePosition() {
		if (mHistoryLstCircum == null)
			return;
		// With no advice, the list moves up by the bar's height and grows by the same amount. For
		// example, a list at top 200 with height 400 and a bar 60 high becomes top 140, height
		// 460.
		if (!isHaveAdvice && !isHaveLocCity) {
			layHistory1.setVisible(false);
			HFWidgetBound layListBound = new HFWidgetBound();
			layListBound.setBound(layList.getBound());
			layListBound.setTop(mlayListTop - mlayHistory1Height);
			layListBound.setHeight(mlayListHeight + mlayHistory1Height);
			layList.setBound(layListBound);

			HFWidgetBound mLvwPoiBound = new HFWidgetBound();
			mLvwPoiBound.setBound(mHistoryLstCircum.getBound());
			mLvwPoiBound.setTop(mlayListTop - mlayHistory1Height);
			mLvwPoiBound.setHeight(mlayListHeight + mlayHistory1Height);
			mHistoryLstCircum.setBound(mLvwPoiBound);
		} else {
			HFWidgetBound layListBound = new HFWidgetBound();
			layListBound.setBound(layList.getBound());
			layListBound.setTop(mlayListTop);
			layListBound.setHeight(mlayListHeight);
			layList.setBound(layListBound);

			HFWidgetBound mLvwPoiBound = new HFWidgetBound();
			mLvwPoiBound.setBound(mHistoryLstCircum.getBound());
			mLvwPoiBound.setTop(mlayListTop);
			mLvwPoiBound.setHeight(mlayListHeight);
			mHistoryLstCircum.setBound(layListBound);

			layHistory1.setVisible(true);
		}
	}

	/**
	 * Shows the first suggestion in the advice bar with a "did you mean" prefix. When the result
	 * came with a new city, that city is also announced in a toast. An empty or null list hides
	 * the bar.
	 */
	private void aotuTurnCityPrompty(List<Object> list) {
		if (list != null && list.size() > 0) {
			if (isHaveLocCity) {
				String new_city = CldPoiSearch.getInstance().getSearchResult().searchInfo.new_city;
				if (!TextUtils.isEmpty(new_city)) {
					String text = "已切换至" + new_city;
					Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
				}
			}
			// Only a String entry is written into the label. suggestionList adds only strings, so
			// its first element always qualifies.
			Object advice = list.get(0);
			if (advice instanceof String) {
				String text = (String) advice;
				HFLabelWidget lblBeijing = getLabel("lblBeijing");
				HFLabelWidget lblFind = getLabel("lblFind");
				lblBeijing.setText(text);
				lblFind.setText("您是不是要找：");
			}
			layHistory1.setVisible(true);
		} else {
			layHistory1.setVisible(false);
		}
	}

	/**
	 * Chooses the search district in order of precedence. First come intent extras (a non-empty
	 * name and a positive id), then a city switch stored in CldPoiSearchUtil, then the located
	 * district raised to city level. Last is an asynchronous reverse geocode of the location or
	 * the map centre. The city button shows the short name when one exists, otherwise the full
	 * name.
	 */
	private void setSearchCity() {
		CldLog.i("-setSearchCity-");
		CldLog.p("getLocation CldLocator.isLocationValid()=" + CldLocator.isLocationValid());
		Intent intent = getIntent();
		currentDistrictName = intent.getStringExtra("districtName");
		String sn= intent.getStringExtra("shortName");
		int id = intent.getIntExtra("districtId", 0);
		// The extras take effect only when both are present. A name with id 0 falls through to the
		// stored or located city.
		if (!TextUtils.isEmpty(currentDistrictName) && id > 0) {
			districtName = currentDistrictName;
			districtId = id;
			HFButtonWidget btnCity = getButton("btnCity");
			if (!TextUtils.isEmpty(sn)) {
				shortName = sn;
				btnCity.setText(sn);
			} else {
				btnCity.setText(districtName);
			}
		} else {
			// A city switch stored in CldPoiSearchUtil outlives this mode, so reopening the search
			// keeps the city the user picked earlier.
			if (CldPoiSearchUtil.isSwitchedCity()) {
				districtName = CldPoiSearchUtil.getHdistrictName();
				districtId = CldPoiSearchUtil.gethDistrictId();
				shortName = CldPoiSearchUtil.gethShortName();
				HFButtonWidget btnCity = getButton("btnCity");
				if (!TextUtils.isEmpty(shortName)) {
					btnCity.setText(shortName);
				} else
					btnCity.setText(districtName);

			} else {// 没有切换过城市
				// The button shows the default name at once. It is replaced if the location
				// resolves to a city, either here or later in the getLocation callback.
				HFButtonWidget btnCity = getButton("btnCity");
				btnCity.setText(districtName);
				if (CldLocator.isLocationValid()) {// 检测位置是否有效
					HPWPoint location = CldLocator.getLocationPosition();
					int districtIddd = CldLocator.getLocationDistrictID();
					// The located district id is mapped to its city entry: element 0 is the id and
					// element 1 the name. The short name is then looked up by that city id.
					if (districtIddd > 0) {
						districtId = (Integer) CldSearchUtils.getSingleDistrict(districtIddd, 2)[0];// 所在城市id
						districtName = (String) CldSearchUtils.getSingleDistrict(districtIddd, 2)[1];// 所在城市name
						shortName = CldSearchUtils.getDistrictShortName(districtId);
						if (!TextUtils.isEmpty(shortName)) {
							btnCity.setText(shortName);
						} else
							btnCity.setText(districtName);
					} else {
						// The fix is valid but has no district id, so the district is resolved
						// from the coordinates asynchronously.
						getLocation(location);
					}
				} else {
					// Without a valid fix, the map centre stands in for the user's position when
					// resolving the city.
					getLocation(CldMapApi.getNMapCenter());
				}
			}
		}
	}

	/**
	 * Reverse-geocodes the given location into a city and updates the city button. The callback bails
	 * out if the fragment is detached and ignores a non-positive district id, leaving the current
	 * district in place.
	 */
	private void getLocation(HPWPoint location) {
		CldLog.i("-getLocation-");
		CldPoiSearchUtil.getPoiInforByPoint(
				CldPositonInfos.PositionType.POSITION_DISTRICT, location,
				getContext(), false, new PositionListener() {

					@Override
					public void onPositionCallBack(
							final PositionInfor mPositionInfor,
							boolean isSuccessFlag) {
						if (getActivity() == null)
							return;
						// Widget updates are posted to the UI thread, since this callback is not
						// guaranteed to arrive on it.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mPositionInfor.districtId <= 0)
									return;
								// The same lookup as in setSearchCity: element 0 of the city-level
								// entry is the id, element 1 is the name.
								districtId = (Integer) CldSearchUtils
										.getSingleDistrict(
												mPositionInfor.districtId, 2)[0];
								districtName = (String) CldSearchUtils
										.getSingleDistrict(
												mPositionInfor.districtId, 2)[1];
								shortName = CldSearchUtils.getDistrictShortName(districtId);
								HFButtonWidget btnCity = getButton("btnCity");
								if (!TextUtils.isEmpty(shortName)) {
									btnCity.setText(shortName);
								} else
									btnCity.setText(districtName);
							}
						});

					}
				}, true, false);
	}

	/**
	 * Binds every control, registers this mode as the receiver of search results, and prepares the
	 * edit box and its hint. It also records the original label and list bounds. It runs before
	 * the stored result is displayed, and onInit relies on the widget fields it assigns.
	 */
	protected boolean initControls() {

		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");

		// Registering here routes every result from poiSearch and poiSearch2 to
		// onGetPoiSearchResult.
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		
		// One click listener serves all controls and switches on the widget id given to
		// initControl.
		mClickListener = new HMIOnCtrlClickListener();
		CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_SEARCH, this, "edtSearch",
				mClickListener, true, false);
		CldModeUtils.initControl(WIDGET_ID_BTN_SWITCH_CITY, this, "btnCity",
				mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft",
				mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_CONFIRM, this, "btnConfirm",
				mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_IMG_PROMPTY, this, "lblBeijing",
				mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_IMG_PROMPTY_CLOSE, this,
				"imgUnfold", mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_LBL_FIND, this,
				"lblFind", mClickListener, true, true);
		CldRouteUtil.setLineNum(this.getButton("btnCity"), 1);
		// Group type 0 marks taps on the result list. Type 1 marks taps on the no-result list,
		// whose meaning then depends on the adapter type.
		mHistoryLstCircum = (HFExpandableListWidget) CldModeUtils
				.findWidgetByName(this, "ListHistory");

		if (mHistoryLstCircum != null) {
			mHistoryLstCircum
					.setOnGroupClickListener(new HMIPlaceListGroupClickListener(
							0));
		}
		mNoresultListSearch = (HFExpandableListWidget) CldModeUtils
				.findWidgetByName(this, "ListSearch");

		if (mNoresultListSearch != null) {
			mNoresultListSearch
					.setOnGroupClickListener(new HMIPlaceListGroupClickListener(
							1));
		}
		// The edit box comes with a text-changed listener. Clearing the text there leaves this
		// mode.
		edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this,
				"edtSearch");
		CldModeUtils.editLoadInit(edtSearch, getContext());
		CldModeUtils.initEdit(WIDGET_ID_EDIT_SEARCH, this, "edtSearch",
				new CMOnTextChangedListener());
		List<CldPoiInfo> list = new ArrayList<CldPoiInfo>();
		// The stored keyword is put back into the edit box so the user can refine it.
		if (!TextUtils.isEmpty(searchKey)) {
			list.addAll(CldPoiSearch.getInstance().getPoiList(0));
			edtSearch.setText(searchKey);
		}
		edtSearch.getObject().setEnabled(true);
		edtSearch.getObject().setFocusable(true);
		edtSearch.getObject().requestFocus();
		((EditText) edtSearch.getObject()).setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The hint depends on what the caller is searching for, as stored by
		// CldPoiSearchUtil.getType() from 1 to 6. Any other value gets the generic address hint.
		switch (CldPoiSearchUtil.getType()) {
		case 1:
			((EditText) edtSearch.getObject())
					.setHint(getResources().getString(
							R.string.mode_m1_label_tips_started));
			break;
		case 2:
			((EditText) edtSearch.getObject()).setHint(getResources().getString(
					R.string.mode_m1_label_tips_passed));
			break;
		case 3:
			((EditText) edtSearch.getObject())
					.setHint(getResources().getString(
							R.string.mode_m1_label_tips_destination));
			break;
		case 4:
			((EditText) edtSearch.getObject()).setHint(getResources()
					.getString(R.string.mode_m1_label_tips_adress));
			break;
		case 5:
			((EditText) edtSearch.getObject()).setHint(getResources()
					.getString(R.string.mode_m1_label_tips_home));
			break;
		case 6:
			((EditText) edtSearch.getObject()).setHint(getResources()
					.getString(R.string.mode_m1_label_tips_company));
			break;
		default:
			((EditText) edtSearch.getObject()).setHint(getResources()
					.getString(R.string.mode_m1_label_tips_input_adress));
			break;
		}
		((EditText) edtSearch.getObject())
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// If the fragment is detached, the action is ignored. Returning false lets
						// the editor go on with its default handling.
						if (getActivity() == null) {
							return false;
						}
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE) {
							CldLog.i("-onEditorAction-");
							// The current keyword is kept in oldSearchKey so a failed search can
							// restore it in onGetPoiSearchResult.
							oldSearchKey = searchKey;
							searchKey = v.getText().toString();
							CldModeUtils.hideEdit(getContext(), edtSearch);

							// Whitespace-only input is refused with a toast and sends no search.
							if (!TextUtils.isEmpty(searchKey.trim())) {
								if (searchKey.trim().length() < 1) {
									promptSearch(getResources().getString(
											R.string.keyprompty));
									return false;
								}
								showProgress(getResources().getString(R.string.loading));
								// searchKind is left as it is here. The search reuses the stored
								// option and sets a city only from a positive district id.
								poiSearch(0, searchKey, districtId,
										districtName, null);
							} else
								Toast.makeText(getContext(), "输入不能为空",
										Toast.LENGTH_SHORT).show();
						}
						return false;
					}
				});
		// The layer lookups repeat the ones done in onInit. The label and list bounds read below
		// become the fixed baseline that searchNoResult shifts from.
		layHistory1 = getLayer("layHistory1");
		layList = getLayer("layList");
		layList1 = getLayer("layList1");
		lblLocal = getLabel("lblLocal");
		lblTry = getLabel("lblTry");
		lblLocalTop = lblLocal.getBound().getTop();
		lblLocalHeight = lblLocal.getBound().getHeight();
		lblTryTop = lblTry.getBound().getTop();
		if (mNoresultListSearch != null) {
			mListSearchTop = mNoresultListSearch.getBound().getTop();
			mListSearchHeight = mNoresultListSearch.getBound().getHeight();
		}
		// The confirm button starts enabled only when the restored keyword is non-blank.
		setSearchStatus();
		return true;
	}

	/**
	 * Switches to the result list and replaces its contents with the given page. A non-empty list
	 * leaves suggestion mode, so the pull gestures page the results again. A single adapter is
	 * created the first time and reused afterwards.
	 */
	private void displayResultList(List<Object> list) {
		if (mHistoryLstCircum == null)
			return;
		if (list.size() > 0) {
			isSuggest = false;
			suggestList.clear();
		}
		layList1.setVisible(false);
		layList.setVisible(true);

		// The adapter is attached only once. Later calls swap its backing list and notify the
		// widget.
		if (historyAdapt == null) {
			historyAdapt = new HMIHistoryAdapter();
			historyAdapt.getList().clear();
			historyAdapt.getList().addAll(list);
			mHistoryLstCircum.setAdapter(historyAdapt);
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);

		} else {
			historyAdapt.getList().clear();
			historyAdapt.getList().addAll(list);
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);

		}
		// Jumps back to the top row, so a newly loaded page starts at its first entry.
		if (historyAdapt.getList().size() > 0)
			((ExpandableListView) mHistoryLstCircum.getObject()).setSelection(0);
	}

	/**
	 * Starts a first-page keyword search built from scratch rather than from the stored option. It
	 * uses the current district, the mCurrentPoint centre and the page size from CldPoiSearchUtil.
	 * Blank input does nothing. The result arrives in onGetPoiSearchResult.
	 */
	public void poiSearch2(String poiSearchKey) {
		if (TextUtils.isEmpty(poiSearchKey)) {
			return;
		}
		CldStatisticUtils.startSearchInit();// 统计
		// Cancelling the progress dialog only sets cancelSearch. The request itself is not
		// withdrawn here.
		cancelSearch = false;
		CldProgress.showProgress(R.string.search_loading,
				new CldProgressListener() {

					@Override
					public void onCancel() {
						cancelSearch = true;
					}
				});

		// A positive district id is sent as the city id together with its full name. Otherwise the
		// district name is sent as the city.
		CldPoiCitySearchOption poiSearchOption = new CldPoiCitySearchOption();
		if (districtId > 0) {
			poiSearchOption.city = "" + districtId;
			poiSearchOption.cityTX = CldSearchUtils.getDistrictFullName(districtId, false);
		} else {
			poiSearchOption.city = districtName;
		}
		poiSearchOption.location.longitude = mCurrentPoint.x;
		poiSearchOption.location.latitude = mCurrentPoint.y;
		poiSearchOption.pageNum = 0;
		poiSearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		poiSearchOption.keyword = poiSearchKey;
		poiSearchOption.isRoutEnd = true;
		poiSearchOption.searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
		poiSearchOption.searchFrom = SearchFrom.FROM_INPUT;
		CldPoiSearch.getInstance().searchJustPOI(poiSearchOption);
	}

	/**
	 * The confirm button is enabled only for a non-blank keyword. For example, "  " disables it
	 * and " a " enables it.
	 */
	private void setSearchStatus() {
		HFButtonWidget btnConfirm = getButton("btnConfirm");

		if (TextUtils.isEmpty(searchKey) || searchKey.trim().length() <= 0) {
			btnConfirm.setEnabled(false);
		} else {
			btnConfirm.setEnabled(true);
		}
	}

	/**
	 * Opens the city picker mode and waits for a choice through a listener registered in
	 * CldPoiSearchUtil. On a choice it comes back to this mode, updates the district and button,
	 * and searches the current keyword again in the new city.
	 */
	private void switchCity() {
		CldPoiSearchUtil
				.setPoiSelectedDistrictListner(new PoiSelectedDistrictListner() {

					@Override
					public void onPoiselected(HPPSDistrictInfo mDistrictInfo) {
						CldLog.i("-switchCity-");
						// Returning to this mode comes before the widgets are touched, so the
						// update lands on this screen after the picker closes.
						HFModesManager.returnToMode("S31");
						if (mDistrictInfo != null) {
							mHPPSDistrictInfoSelected = mDistrictInfo;
							HFButtonWidget btnCity = getButton("btnCity");
							districtId = (int) mDistrictInfo.ID;
							districtName = mDistrictInfo.Name;
							// The button text falls back from short name to full name to the
							// district taken from the intent.
							if (!TextUtils.isEmpty(mHPPSDistrictInfoSelected.pShortName)) {
								btnCity.setText(mHPPSDistrictInfoSelected.pShortName);
							} else if (!TextUtils
									.isEmpty(mHPPSDistrictInfoSelected.Name)) {
								btnCity.setText(mHPPSDistrictInfoSelected.Name);
							} else if (!TextUtils.isEmpty(currentDistrictName)) {
								btnCity.setText(currentDistrictName);
							}
							// With a blank keyword, the city changes but no search starts, and a
							// prompt is shown instead.
							if (searchKey.trim().length() < 1) {
								promptSearch(getResources().getString(R.string.keyprompty));
								return;
							}
							showProgress(getResources().getString(R.string.loading));
							searchKind = 0;
							poiSearch(0, searchKey, districtId, districtName, SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
						}
						// The listener is cleared after use so a later pick elsewhere does not
						// reach this mode.
						CldPoiSearchUtil.setPoiSelectedDistrictListner(null);
					}
				});
		HFModesManager.createMode(CldNaviCtx.getClass("S4_H"));
	}

	/**
	 * 发起poi搜索(根据关键字搜索)
	 */
	public void poiSearch(int pageNum, String keyword, int districtId,
			String districtName, SearchPattern searchPattern) {
		// A statistics timer starts for each search request.
		CldStatisticUtils.startSearchInit();// 统计
		CldPoiSearchOption poiSearchOption = new CldPoiSearchOption();
		// Kinds 0 and 2 write into the stored option mCldPoiSearchOption rather than a new one.
		// Its fields therefore carry over between searches. A blank keyword falls back to
		// searchKey. A null pattern keeps the stored pattern.
		switch (searchKind) {
		case 0:
			poiSearchOption = mCldPoiSearchOption;
			poiSearchOption.pageNum = pageNum;
			if (!TextUtils.isEmpty(keyword))
				poiSearchOption.keyword = keyword;
			else
				poiSearchOption.keyword = searchKey;
			if (searchPattern != null)
				poiSearchOption.searchPattern = searchPattern;
			// The positive test reads the districtId parameter, but the city written is the field
			// this.districtId. Callers that change city set the field before calling, as the
			// city-suggestion tap does.
			if (districtId > 0) {
				poiSearchOption.city = "" + this.districtId;
				poiSearchOption.cityTX = CldSearchUtils.getDistrictFullName(this.districtId, false);
			} else if (!TextUtils.isEmpty(districtName)) {
				poiSearchOption.city = districtName;
			}
			break;
		case 1:
			poiSearchOption.pageNum = pageNum;
			poiSearchOption = mCldPoiSearchOption;
			if (!TextUtils.isEmpty(keyword))
				poiSearchOption.keyword = keyword;
			else
				poiSearchOption.keyword = searchKey;
			if (searchPattern != null)
				poiSearchOption.searchPattern = searchPattern;
			if (districtId > 0) {
				poiSearchOption.city = "" + this.districtId;
				poiSearchOption.cityTX = CldSearchUtils
						.getDistrictFullName(this.districtId, false);
			} else if (!TextUtils.isEmpty(districtName)) {
				poiSearchOption.city = districtName;
			}
			break;
		// Kind 2, the correction search, keeps the option's city as it was and changes only the
		// page, keyword and pattern.
		case 2:
			poiSearchOption = mCldPoiSearchOption;
			poiSearchOption.pageNum = pageNum;
			if (!TextUtils.isEmpty(keyword))
				poiSearchOption.keyword = keyword;
			else
				poiSearchOption.keyword = searchKey;
			if (searchPattern != null)
				poiSearchOption.searchPattern = searchPattern;
	
			break;
		}
		 
		 
		// The prepared option is copied field by field into a city search option, which
		// searchJustPOI sends.
		CldPoiCitySearchOption poiSearchOption1 = new CldPoiCitySearchOption();
		poiSearchOption1.city = poiSearchOption.city;
		poiSearchOption1.cityTX = poiSearchOption.cityTX;
		poiSearchOption1.keyword = poiSearchOption.keyword;
		poiSearchOption1.isAutoExpand = poiSearchOption.isAutoExpand;
		poiSearchOption1.isHorizontal = poiSearchOption.isHorizontal;
		poiSearchOption1.isRoutEnd = poiSearchOption.isRoutEnd;
		poiSearchOption1.noJump = poiSearchOption.noJump;
		poiSearchOption1.location = poiSearchOption.location;
		poiSearchOption1.lstOfCatgory = poiSearchOption.lstOfCatgory;
		poiSearchOption1.pageCapacity = poiSearchOption.pageCapacity;
		poiSearchOption1.pageNum = poiSearchOption.pageNum;
		poiSearchOption1.searchFrom = poiSearchOption.searchFrom;
		poiSearchOption1.searchPattern = poiSearchOption.searchPattern;
		CldPoiSearch.getInstance().searchJustPOI(poiSearchOption1);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Back in front, this mode registers again as the search listener and refreshes both lists.
	 */
	@Override
	protected boolean onReEnter() {
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		if (mHistoryLstCircum != null) {
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);
		}
		if (mNoresultListSearch != null) {
			mNoresultListSearch.notifyDataChanged();
			mNoresultListSearch.expandGroup(-1);
		}
		return super.onReEnter();
	}

	/**
	 * Shows a progress dialog whose cancel does nothing. The dialog is closed when
	 * onGetPoiSearchResult runs.
	 */
	private void showProgress(String message) {
		CldProgress.showProgress(message, new CldProgressListener() {

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Builds the no-result view. What it shows depends on the search: an offline search gets a "no
	 * results in <city>" line with three fixed actions (adapter type 1). An online search gets
	 * city suggestions or correction advice, paged in tens (type 2), or a single "try another
	 * word" action (type 0).
	 */
	private void searchNoResult() {
		if (mNoresultListSearch == null)
			return;
		// Entering suggestion mode resets paging to page 1 and clears the previous suggestions.
		isSuggest = true;
		suggestList.clear();
		currentPage = 1;
		layList.setVisible(false);
		layList1.setVisible(true);
		lblTry.setVisible(true);
		lblLocal.setVisible(true);

		// Both bounds start as copies of the current widget bounds. Each branch below sets the top
		// (and sometimes the height) from the baselines saved in initControls.
		List<Object> displayList = new ArrayList<Object>();
		int displayCurrentList = 0;
		HFWidgetBound lsItemBound = new HFWidgetBound();
		lsItemBound.setBound(mNoresultListSearch != null ? mNoresultListSearch
				.getBound() : null);
		HFWidgetBound lsTryBound = new HFWidgetBound();
		lsTryBound.setBound(lblTry.getBound());
		CldPoiSearchOption poiSearchOption = CldPoiSearch.getInstance()
				.getPoiSearchOption();
		// The "search offline" branch runs only when the last search went offline.
		if (CldPoiSearch.getInstance().getCurrentSearchType() != null
				&& CldPoiSearch.getInstance().getCurrentSearchType() == SearchType.OFFLINE) {
			if (TextUtils.isEmpty(CldPoiSearch.getInstance()
					.getPoiSearchOption().city)) {
				// Without a city in the option, the city name is resolved from mCurrentPoint
				// asynchronously. A non-positive district id leaves the prompt label unchanged.
				CldPoiSearchUtil.getPoiInforByPoint(
						CldPositonInfos.PositionType.POSITION_DISTRICT,
						mCurrentPoint, getContext(), false,
						new PositionListener() {

							@Override
							public void onPositionCallBack(
									final PositionInfor mPositionInfor,
									boolean isSuccessFlag) {
								if (getActivity() == null)
									return;
								if (mPositionInfor.districtId <= 0)
									return;
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										String city = (String) CldSearchUtils
												.getSingleDistrict(
														mPositionInfor.districtId,
														2)[1];
										String promptText = "在"
												+ city + "搜索无结果";
										Spannable span = CldModeUtils
												.formateName(
														getContext()
																.getResources()
																.getColor(
																		R.color.c_00C670),
														city, promptText, false);
										TextView tv = ((TextView) lblLocal
												.getObject());
										tv.setText(span);
									}
								});
							}
						}, false, false);

			} else {
				// A numeric city is treated as a district id and replaced by its name. The city
				// button text takes precedence over both whenever it is non-empty.
				String city = CldPoiSearch.getInstance().getPoiSearchOption().city;
				if (SearchUtils.isNumeric(city)) {
					try {
						city = (String) CldSearchUtils.getSingleDistrict(
								Integer.parseInt(city), 2)[1];
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				HFButtonWidget button = getButton("btnCity");
				String buttonText = button.getText().toString();
				if (!TextUtils.isEmpty(buttonText))
					city = buttonText;
				String promptText = "在" + city + "搜索无结果";
				Spannable span = CldModeUtils.formateName(getContext()
						.getResources().getColor(R.color.c_00C670), city,
						promptText, false);
				TextView tv = ((TextView) lblLocal.getObject());
				tv.setText(span);
			}

			// Fixed actions: row 0 switches city, row 1 edits the keyword, row 2 has no action in
			// the click handler.
			displayList.add("在  其他区域  搜索");
			displayList.add("换个词搜索看");
			displayList.add("连接网络后在线搜索");
			displayCurrentList = 1;
			lsTryBound.setTop(lblTryTop);
			lblTry.setBound(lsTryBound);
			lsItemBound.setTop(mListSearchTop);
			lsItemBound.setHeight(mListSearchHeight);
			if (mNoresultListSearch != null)
				mNoresultListSearch.setBound(lsItemBound);
		} else {
			// Only correction advice whose first string is non-empty is kept. City suggestions are
			// preferred over corrections when both are present.
			List<ProtSearch.CitySuggestion> citySuggestion = CldPoiSearch
					.getInstance().getSearchResult().city_suggestion;
			List<QueryAdvice> advice = CldPoiSearch.getInstance()
					.getSearchResult().advices;
			List<QueryAdvice> citySuggestionList = new ArrayList<ProtSearch.QueryAdvice>();
			for (int i = 0; i < advice.size(); i++) {
				QueryAdvice q = advice.get(i);
				QueryAdvice queryAdvice;
				AdviceType type = advice.get(i).type;
				if (type == AdviceType.ADVICE_CORRECT) {
					if (q.advice.size() > 0
							&& !TextUtils.isEmpty(q.advice.get(0))) {
						queryAdvice = q;
						citySuggestionList.add(queryAdvice);

					}
				}

			}

			if (citySuggestion != null && citySuggestion.size() > 0) {
				lblTry.setText("当前区域没找到结果,试试其他区域吧");
				suggestList.addAll(citySuggestion);
				lblLocal.setVisible(false);
				lsTryBound.setTop(lblLocalTop);
				lblTry.setBound(lsTryBound);
				// The location label is hidden and everything below moves up into its space. For
				// example, with lblLocal at top 100 and lblTry at top 140, lblTry moves to 100 and
				// the list top rises by 40 while its height grows by 40.
				lsItemBound.setTop(mListSearchTop - (lblTryTop - lblLocalTop));
				lsItemBound.setHeight((lblTryTop - lblLocalTop) + mListSearchHeight);

				if (mNoresultListSearch != null)
					mNoresultListSearch.setBound(lsItemBound);

				displayCurrentList = 2;
			} else if (citySuggestionList.size() > 0) {
				lblTry.setText("您是不是要找:");
				suggestList.addAll(citySuggestionList);
				lblLocal.setVisible(false);
				lsTryBound.setTop(lblLocalTop);
				lblTry.setBound(lsTryBound);
				lsItemBound.setTop(mListSearchTop - (lblTryTop - lblLocalTop));
				lsItemBound.setHeight((lblTryTop - lblLocalTop) + mListSearchHeight);

				if (mNoresultListSearch != null)
					mNoresultListSearch.setBound(lsItemBound);
				displayCurrentList = 2;

			} else {
				// With nothing to suggest, a single "try another word" row remains and the labels
				// keep their original positions.
				lblLocal.setText("抱歉,未找到结果");
				lblTry.setText("您可以试试：");
				displayList.add("换个词搜索看");
				displayCurrentList = 0;
				lsTryBound.setTop(lblTryTop);
				lblTry.setBound(lsTryBound);
				lsItemBound.setTop(mListSearchTop);
				if (mNoresultListSearch != null)
					mNoresultListSearch.setBound(lsItemBound);
			}
		}

		// Suggestions are paged locally with a fixed size of ten, which overrides pageCapacity
		// until the next result resets it. For example, 25 suggestions give 3 pages, and page 1
		// shows entries 0 to 9.
		if (displayCurrentList == 2) {
			int size = suggestList.size();
			pageCapacity = 10;
			int apc = size % pageCapacity;
			int apc1 = size / pageCapacity;
			pageCount = apc == 0 ? apc1 : apc1 + 1;
			// The end index is capped at the list size, so with 6 suggestions page 1 shows all 6.
			int currentpage = size > currentPage * pageCapacity ? currentPage
					* pageCapacity : suggestList.size();
			mNoresultListSearch.setPullUpEnable(true);
			mNoresultListSearch.setPullDownEnable(true);
			mNFootLayer.setVisible(true);
			updateSearchList(displayCurrentList,
					suggestList.subList(0, currentpage));
			updateSuggestHeadAndFoot();
		} else {
			// The fixed action lists do not page, so both pull directions and the footer are
			// turned off.
			mNoresultListSearch.setPullUpEnable(false);
			mNoresultListSearch.setPullDownEnable(false);
			mNFootLayer.setVisible(false);
			updateSearchList(displayCurrentList, displayList);
		}

	}

	/**
	 * Fills the no-result list and sets the adapter type, which governs both row styling and what
	 * a tap does. Only the paged suggestion type scrolls back to the top.
	 */
	private void updateSearchList(int displayList, List<Object> list) {
		if (mNoresultListSearch == null)
			return;
		if (searchAdapt != null) {
			searchAdapt.setType(displayList);
			searchAdapt.getList().clear();
			searchAdapt.getList().addAll(list);
			mNoresultListSearch.notifyDataChanged();
			mNoresultListSearch.expandGroup(-1);

		} else {
			searchAdapt = new HMISearchAdapter();
			searchAdapt.setType(displayList);
			searchAdapt.getList().clear();
			searchAdapt.getList().addAll(list);
			mNoresultListSearch.setAdapter(searchAdapt);
			mNoresultListSearch.notifyDataChanged();
		}
		if (displayList == 2 && searchAdapt.getList().size() > 0) {
			((ExpandableListView) mNoresultListSearch.getObject()).setSelection(0);
		}
	}

	/**
	 * Shows a short toast on the UI thread, so it can be called from callbacks. It needs the
	 * fragment to still be attached.
	 */
	private void promptSearch(final String promptStr) {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getContext(), promptStr, Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	/**
	 * Focuses the edit box and forces the soft keyboard open. The "try another word" rows use it.
	 */
	private void activateEdit() {
		edtSearch.getObject().setEnabled(true);
		edtSearch.getObject().setFocusable(true);
		edtSearch.getObject().requestFocus();
		
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edtSearch.getObject(),
				InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);

		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Adapter for the no-result list. Its rows have no children. The type field chooses the
	 * styling here and the tap action in HMIPlaceListGroupClickListener.
	 */
	private class HMISearchAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		private int type = 0;
		private List<Object> list = new ArrayList<Object>();

		public List<Object> getList() {
			return list;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getGroupData(int index, View priView) {

			// The row layer is reused and its label and arrow image are found by name. The arrow
			// is hidden unless the row is a suggestion.
			HFLayerWidget cityLayer = (HFLayerWidget) priView;
			HFLabelWidget lblText = (HFLabelWidget) CldModeUtils
					.findWidgetByName(cityLayer, "lblSearch");
			HFImageWidget imgAn = (HFImageWidget) CldModeUtils.findWidgetByName(
					cityLayer, "imgAn");

			imgAn.setVisible(false);
			String text = "";
			// City suggestions read as name plus hit count, e.g. "Foshan(12)". Advice rows show
			// their first string, and plain strings show as they are.
			if (list.get(index) instanceof CitySuggestion) {

				CitySuggestion citySuggestion = (CitySuggestion) list
						.get(index);

				String cityName = citySuggestion.name;

				text = cityName + "(" + citySuggestion.count + ")";
				imgAn.setVisible(true);

			} else if (list.get(index) instanceof QueryAdvice) {
				QueryAdvice adviceList = (QueryAdvice) list.get(index);
				text = adviceList.advice.get(0);
				imgAn.setVisible(true);
			} else if (list.get(index) instanceof String) {
				text = (String) list.get(index);
			}
			// Type 0 shows green text. Type 2 shows grey suggestion rows.
			switch (type) {
			case 0:

				lblText.setText(text);
				((TextView) lblText.getObject()).setTextColor(getResources()
						.getColor(R.color.c_00C670));
				break;
			case 1:
				// In the offline action list, row 0 highlights the "other area" phrase inside its
				// text, row 1 is green and row 2 is plain.
				switch (index) {
				case 0:

					Spannable span = CldModeUtils
							.formateName(
									getContext().getResources().getColor(
											R.color.c_00C670), "其他区域", text, true);
					TextView tv = ((TextView) lblText.getObject());
					tv.setText(span);
					break;
				case 1:

					lblText.setText(text);
					((TextView) lblText.getObject()).setTextColor(getResources()
							.getColor(R.color.c_00C670));
					break;

				case 2:

					lblText.setText(text);
					break;
				}
				break;
			case 2:
				lblText.setText(text);
				((TextView) lblText.getObject()).setTextColor(getResources()
						.getColor(R.color.c_8996a2));
				break;
			}
			return priView;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View childView) {
			return childView;
		}
	}

	/**
	 * Adapter for the result list. POI rows show name, address and distance. Geo rows show
	 * province, city and district joined, plus a distance.
	 */
	private class HMIHistoryAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		private List<Object> list = new ArrayList<Object>();

		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getGroupData(int index, View priView) {
			HFLayerWidget cityLayer = (HFLayerWidget) priView;
			String name = "";
			String cityName = "";
			String distense = "";
			if (list.get(index) instanceof CldPoiInfo) {

				CldPoiInfo poiInfo = (CldPoiInfo) list.get(index);

				name = poiInfo.name;
				cityName = poiInfo.address;

				// A distance appears only when a location was captured in onInit and the first
				// location fix succeeded. Otherwise the label is blank.
				if (locationPosition != null && CldNaviCtx.isFirstLocSuccess()) {
					distense = CldModeUtils.getDistanceByLoc(
							CldModeUtils.getDistance(poiInfo.getX(), poiInfo.getY()), false);
				} else {
					distense = "";
				}

			} else if (list.get(index) instanceof CldGeoInfo) {

				CldGeoInfo geo = (CldGeoInfo) list.get(index);
				// Geo coordinates are truncated to int before the distance is computed from the
				// captured location.
				name = geo.pcd.province + geo.pcd.city + geo.pcd.district;

				if (locationPosition != null && CldNaviCtx.isFirstLocSuccess()) {
					int latitude = (int)geo.location.latitude;
					int longitude = (int) geo.location.longitude;
					distense = CldPoiSearchUtil.getDistance((int) locationPosition.x, (int)locationPosition.y,
							longitude, latitude, false);
				} else {
					distense = "";
				}

			}

			HFImageWidget imgHistory = (HFImageWidget) CldModeUtils
					.findWidgetByName(cityLayer, "imgHistory");
			HFLabelWidget lblHistory = (HFLabelWidget) CldModeUtils
					.findWidgetByName(cityLayer, "lblHistory");
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils
					.findWidgetByName(cityLayer, "lblName");
			HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils
					.findWidgetByName(cityLayer, "lblArea");
			HFLabelWidget lblDistense = (HFLabelWidget) CldModeUtils
					.findWidgetByName(cityLayer, "lblDistense");
			// An empty address switches the row to a single-line layout with only the name.
			if (TextUtils.isEmpty(cityName)) {
				lblName.setVisible(false);
				lblArea.setVisible(false);
				lblHistory.setVisible(true);
			} else {
				lblName.setVisible(true);
				lblArea.setVisible(true);
				lblHistory.setVisible(false);
			}
			lblHistory.setText(name);
			lblName.setText(name);
			lblArea.setText(cityName);
			lblDistense.setText(distense);
			return priView;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View childView) {
			return childView;
		}

	}

	/**
	 * Takes over only the release of the back key and sends every other event to the base class.
	 * Returning true stops the base class from handling back as well.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument msgArg) {
		if (msgArg.eventType == HPWidgetEventType.eWidgetEventType_Key) {
			if (msgArg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
					&& msgArg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
				// On the back key, a waiting POI or route listener receives a null
				// selection. Otherwise the mode returns to the previous one, passing the current
				// key with message 1001.
				if (!selectRoute) {
					if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
						CldPoiSearchUtil.selectedPoi(null);
					} else {
						HFModesManager.sendMessage(null, 1001, searchKey, null);
						HFModesManager.returnMode();
					}

				} else {
					if (CldPoiSearchUtil.getPoiSelectedRoute() != null) {

						CldPoiSearchUtil.seleteRouteLocation(null);
					} else
						HFModesManager.returnMode();
				}
				return true;
			}
		}
		return super.onMessageProc(msgArg);
	}

	/**
	 * Receives every search issued from this mode. It closes the progress dialog, then does all
	 * widget work on the UI thread. An error restores the keyword. A success updates paging,
	 * history, the advice bar and the list, or shows the no-result view.
	 */
	@Override
	public void onGetPoiSearchResult(final int errorCode,
			final CldSearchResult result) {
		// The dialog is closed before the detachment check, so it does not stay up when the mode
		// has gone.
		CldProgress.cancelProgress();
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				CldStatisticUtils.statisticSearchInit();// 统计
				CldModeUtils.displayEditClear(edtSearch);
				// On failure the keyword goes back to oldSearchKey and searchKind resets to 0. The
				// pull refresh is ended so the list stops its loading animation, and the current
				// page stays on screen.
				if (errorCode != 0) {
					if (searchKind == 1) {
						mCldPoiSearchOption.city = mCldPoiSearchOption.city;

					} else if (searchKind == 2) {
						// 搜索失败恢复之前关键字
						if (!TextUtils.isEmpty(oldSearchKey)) {
							searchKey = oldSearchKey;
							mCldPoiSearchOption.keyword = oldSearchKey;
							oldSearchKey = "";
						}

					} else if (!TextUtils.isEmpty(oldSearchKey)) {
						searchKey = oldSearchKey;
					}
					oldSearchKey = "";
					searchKind = 0;
					promptSearch(getResources().getString(
							R.string.common_network_abnormal));
					if (mHistoryLstCircum != null) {
						mHistoryLstCircum.onFooterRefreshComplete();
						mHistoryLstCircum.onHeaderRefreshComplete();
					}
					updateHeadAndFoot();
					return;
				}
				// The page number comes from the singleton and is 1 for the first page. Anything
				// at or below 0 is treated as page 1 here.
				currentPage = CldPoiSearch.getInstance().getPageNum();
				pageCapacity = CldPoiSearch.getInstance().getPageCapacity();
				if (currentPage <= 0)
					currentPage = 1;
				List<Object> list = new ArrayList<Object>();
				switch (result.resultType) {
					case RESULT_SEARCH:
			
						// Total pages are derived only when page 1 arrives, and later pages keep
						// that count. For example, totalCount 45 at 10 per page gives 4 remainder
						// 5, so 5 pages.
						if (CldPoiSearch.getInstance().getPageNum() == 1) {
							int tc = result.totalCount;
							int apc = tc % pageCapacity;
							int apc1 = tc / pageCapacity;
							pageCount = apc == 0 ? apc1 : apc1 + 1;
							currentPage = CldPoiSearch.getInstance().getPageNum();
						}
						List<CldPoiInfo> poiList = result.pois;
						list.addAll(poiList);
						if (poiList.size() > 0) {
							// A single hit is stored in history as that POI. Several hits store
							// the keyword alone.
							if (poiList.size() == 1) {
								CldPoiInfo cldPoiInfo = result.pois.get(0);
								String poiName = cldPoiInfo.name;
								String address = cldPoiInfo.address;
								String uid = cldPoiInfo.uid;
								HPWPoint mapPoint = new HPWPoint();
								mapPoint.x = cldPoiInfo.getX();
								mapPoint.y = cldPoiInfo.getY();
								int realX = 0;
								int realY = 0;
								// The first routing coordinate, truncated to int, becomes the real
								// point. Without one it stays 0,0.
								if (cldPoiInfo.routingLatLngs.size() > 0) {
									realX = (int) cldPoiInfo.routingLatLngs.get(0).longitude;
									realY = (int) cldPoiInfo.routingLatLngs.get(0).latitude;
								}
								HPWPoint realPoint = new HPWPoint();
								realPoint.x = realX;
								realPoint.y = realY;
								CldPoiSearchUtil.addSearchHistory(poiName,
										address, uid, mapPoint, realPoint, true);
							} else {
								CldPoiSearchUtil.addSearchHistory(searchKey, null, "",
										null, null, false);
							}
						}
			
						break;
					// A location result is one geo entry, so paging is fixed at one page and the
					// keyword goes into history.
					case RESULT_LOCATION:
						CldPoiSearchUtil.addSearchHistory(searchKey, null, "",
								null, null, false);
						list.add(result.geoInfo);
						pageCount = 1;
						currentPage = 1;
						break;
					case RESULT_RGEO:
						// Only the first reverse-geocode POI is written to history, but all of
						// them are listed on a single page.
						if (result.rgeo != null && result.rgeo.pois.size() > 0) {
							list.addAll(result.rgeo.pois);
							CldPoiInfo cldPoiInfo = result.rgeo.pois.get(0);
							String poiName = cldPoiInfo.name;
							String address = cldPoiInfo.address;
							String uid = cldPoiInfo.uid;
							HPWPoint mapPoint = new HPWPoint();
							mapPoint.x = cldPoiInfo.getX();
							mapPoint.y = cldPoiInfo.getY();
							int realX = 0;
							int realY = 0;
							if (cldPoiInfo.routingLatLngs.size() > 0) {
								realX = (int) cldPoiInfo.routingLatLngs.get(0).longitude;
								realY = (int) cldPoiInfo.routingLatLngs.get(0).latitude;
							}
							HPWPoint realPoint = new HPWPoint();
							realPoint.x = realX;
							realPoint.y = realY;
							CldPoiSearchUtil.addSearchHistory(poiName,
									address, uid, mapPoint, realPoint, true);
							pageCount = 1;
							currentPage = 1;
						}
						break;
					default:
						break;
				}

				// Any result that got this far clears the saved old keyword.
				oldSearchKey = "";
				// The stored option is refreshed only on page 1. Later page requests from
				// poiSearch therefore start from the option of the search that produced page 1.
				if (currentPage == 1)
					mCldPoiSearchOption = CldPoiSearch.getInstance().getPoiSearchOption();
				if (list.size() > 0) {
					if (currentPage == 1) {
						// The advice bar and list offsets are recomputed only for a new first
						// page, not while paging.
						List<Object> suggestionList = suggestionList();
						aotuTurnCityPrompty(suggestionList);
						movePosition();
					}
					// After a correction or city search, the edit box shows the keyword that was
					// actually searched, with the cursor at its end.
					if ((searchKind == 1 || searchKind == 2)
							&& !TextUtils.isEmpty(searchKey)) {
						edtSearch.setText(searchKey);
						edtSearch.setCursorPosition(searchKey.length());
					}
					displayResultList(list);
				} else if (CldPoiSearch.getInstance().getPageNum() == 0) {
					searchNoResult();
					return;
				}
				if (mHistoryLstCircum != null) {
					mHistoryLstCircum.onFooterRefreshComplete();
					mHistoryLstCircum.onHeaderRefreshComplete();
				}
				updateHeadAndFoot();
			}
		});
	}

	/**
	 * Handles taps on the mode's controls. Shared land controls are handled first by CldModeUtils,
	 * and a true return there ends the tap.
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget baseWidget) {

			if (CldModeUtils.onCommClickLandHandler(CldModeS31.this,
					baseWidget.getId(), CldNvBaseEnv.getHpSysEnv(),
					getResources(), getApplication()))
				return;

			switch (baseWidget.getId()) {
				// Tapping the advice bar shows the route-calculation toast, whose cancel stops
				// route planning. With a correction present, it then searches online for the first
				// suggestion as kind 2, keeping the old keyword so a failure can restore it.
				case WIDGET_ID_IMG_PROMPTY:
				case WIDGET_ID_IMG_PROMPTY_CLOSE:
					CldUiRouteUtil.showCalStartToast(new CldProgressListener(){

						@Override
						public void onCancel() 
						{
							CldDriveRouteUtil.cancleRoutePlan();
						}});
					
					if(isHaveAdvice) {
						searchKind = 2;
						oldSearchKey = searchKey;
						List<Object> suggestionList = suggestionList();
						if (suggestionList != null && suggestionList.size() > 0) {
							searchKey = (String) suggestionList.get(0);
							poiSearch(0, searchKey, districtId, districtName, SearchPattern.SEARCH_ONLINE);
						}
					}
					break;
				case WIDGET_ID_BTN_BACK:
					// When CldModeUtils.getSecondComeIn() is true, the back button opens speech
					// input instead of leaving. A recognised phrase returns to mode S2 and starts
					// a fresh search through poiSearch2.
					if (CldModeUtils.getSecondComeIn()) {
						CldSpeachUtils
								.createSpeachMode(new SpeachListener() {

									@Override
									public void onSuccess(String text) {
										HFModesManager.returnToMode("S2");
										if (getActivity() == null)
											return;
										searchKey = text;
										edtSearch.setText(searchKey);
										poiSearch2(searchKey);
									}

									@Override
									public void onFailed() {

									}

									@Override
									public void onCancel() {

									}
								});
					} else {
						// Otherwise back does what the hardware back key does in onMessageProc: it
						// notifies a waiting selection listener with null, or returns with message
						// 1001 carrying the keyword.
						if (!selectRoute) {
							if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
								CldPoiSearchUtil.selectedPoi(null);
							} else {
								HFModesManager.sendMessage(null, 1001,
										searchKey, null);
								HFModesManager.returnMode();
							}

						} else {
							if (CldPoiSearchUtil.getPoiSelectedRoute() != null) {

								CldPoiSearchUtil.seleteRouteLocation(null);
							} else
								HFModesManager.returnMode();
						}
					}
					break;
				// Voice input returns to mode S1 and puts the recognised text into the edit box.
				// The search runs only if searchKey is non-blank at that point. Otherwise
				// searchKey falls back to oldSearchKey.
				case WIDGET_ID_BTN_VOICE:
					CldNvStatistics.onEvent("eAllSpeech_Event",
							"eAllSpeech_S31Value");
					CldSpeachUtils
							.createSpeachMode(new SpeachListener() {

								@Override
								public void onSuccess(String text) {
									HFModesManager.returnToMode("S1");
									if (getActivity() == null)
										return;
									edtSearch.setText(text);
									if (!TextUtils.isEmpty(searchKey.trim())) {
										oldSearchKey = searchKey;
										searchKey = text;
										showProgress(getResources().getString(R.string.loading));
										searchKind = 0;
										poiSearch(0, searchKey, districtId, districtName, SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
									} else
										searchKey = oldSearchKey;
								}

								@Override
								public void onFailed() {

								}

								@Override
								public void onCancel() {

								}
							});
					break;
				// Opens the city picker. The search then reruns from switchCity's listener.
				case WIDGET_ID_BTN_SWITCH_CITY:
					switchCity();
					break;
				// Confirm reads the edit box directly, applies the same blank check as the
				// keyboard search action, and starts a first-page search as kind 0.
				case WIDGET_ID_BTN_CONFIRM:
					oldSearchKey = searchKey;
					searchKey = edtSearch.getText().toString();

					CldModeUtils.hideEdit(getContext(), edtSearch);
					if (!TextUtils.isEmpty(searchKey.trim())) {
						if (searchKey.trim().length() < 1) {
							searchKey = oldSearchKey;
							promptSearch(getResources().getString(
									R.string.keyprompty));
							return;
						}
						showProgress(getResources().getString(R.string.loading));
						searchKind = 0;
						poiSearch(0, searchKey, districtId, districtName,
								SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
					} else
						Toast.makeText(getContext(), "输入不能为空",
								Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Name of the layout file this mode loads.
	 */
	@Override
	protected String getModeName() {
		return "S31.lay";
	}

	/**
	 * Handles row taps. Type 0 means the result list, where a row is selected or opened. Type 1
	 * means the no-result list, where the action depends on the adapter type set by
	 * searchNoResult.
	 */
	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		int type = 0;

		public HMIPlaceListGroupClickListener(int type) {
			this.type = type;
		}

		@Override
		public void OnClick(HFBaseWidget baseWidget, HFLayerWidget hfLayerWidget,
				int nItemID) {
			switch (type) {
			case 0:

				// With no selection listener waiting, the row opens mode B52 and passes its row
				// index as the "position" extra.
				if (CldPoiSearchUtil.getmPoiSelectedListner() == null && CldPoiSearchUtil.getPoiSelectedRoute() == null) {
					Intent intent = new Intent(getContext(), CldNaviCtx.getClass("B52"));
					intent.putExtra("position", nItemID);
					HFModesManager.createMode(intent);
				} else {
					PoiSelectedBean mPoiSelectedBean = new PoiSelectedBean();

					// nItemID indexes the adapter's list, which holds only the page on screen, so
					// it is a position within that page.
					Object object = historyAdapt.getList().get(nItemID);
					CldPoiInfo poiInfo = null;
					if (null != object) {
						if (object instanceof CldPoiInfo) {
							poiInfo = (CldPoiInfo) object;
						} else if (object instanceof CldGeoInfo) {
							// A geo result is turned into a POI whose name joins province, city
							// and district, taking the address and location from the geo entry.
							CldGeoInfo geoInfo = (CldGeoInfo) object;
							poiInfo = new CldPoiInfo();
							if (geoInfo.pcd != null)
								poiInfo.name = geoInfo.pcd.province + geoInfo.pcd.city + geoInfo.pcd.district;
							poiInfo.address = geoInfo.address;
							poiInfo.location = geoInfo.location;
						}
					}
					if (poiInfo == null)
						return;
					mPoiSelectedBean.setPoiName(poiInfo.name);
					mPoiSelectedBean.setDistrictName(poiInfo.address);
					mPoiSelectedBean.setTypeCode(poiInfo.typeCode);
					int poiX = poiInfo.getX();
					int poiY = poiInfo.getY();
					HPWPoint mapPoint = new HPWPoint();
					mapPoint.x  = poiX;
					mapPoint.y = poiY;
					int realX = 0;
					int realY = 0;
					// The first routing coordinate, if any, is the preferred target.
					if (poiInfo.routingLatLngs.size() > 0) {
						realX = (int) poiInfo.routingLatLngs.get(0).longitude;
						realY = (int) poiInfo.routingLatLngs.get(0).latitude;
					}
					// The routing point is used only when both of its coordinates are positive.
					// Otherwise the display coordinates are used. For example, a routing point of
					// 0,0 falls back to getX and getY.
					if (realX > 0 && realY > 0) {
						mPoiSelectedBean.setPoiX(realX);
						mPoiSelectedBean.setPoiY(realY);
					} else {
						mPoiSelectedBean.setPoiX(poiX);
						mPoiSelectedBean.setPoiY(poiY);
					}
					// A POI selection listener takes priority over a route selection listener when
					// both are set.
					if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
						CldPoiSearchUtil.selectedPoi(mPoiSelectedBean);
					} else if (CldPoiSearchUtil.getPoiSelectedRoute() != null) {
						CldPoiSearchUtil.getPoiSelectedRoute().onPoiselected(
								mPoiSelectedBean);
					}
				}
				break;

			case 1:
				if (searchAdapt == null)
					return;
				// Type 0 row 0 and type 1 row 1 open the keyboard. Type 1 row 0 switches city.
				// Other rows of these types do nothing.
				switch (searchAdapt.getType()) {
				case 0:
					if (nItemID == 0) {
						activateEdit();
					}

					break;
				case 1:
					if (nItemID == 0) {
						switchCity();
					} else if (nItemID == 1) {
						activateEdit();
					}

					break;
				case 2:

					// Tapping a suggestion starts a new first-page search.
					Object object = searchAdapt.getList().get(nItemID);
					if (object instanceof QueryAdvice) {
						QueryAdvice advicesList = (QueryAdvice) object;
						showProgress(getResources().getString(R.string.loading));
						searchKind = 0;
						// A correction is searched with district 0 and an empty name, so poiSearch
						// leaves the option's city as it was.
						poiSearch(0, advicesList.advice.get(0), 0, "",
						SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
					} else if (object instanceof CitySuggestion) {
						CitySuggestion mCitySuggestion = (CitySuggestion) object;
						CldLog.p("mCitySuggestion.getAdcode()="
								+ mCitySuggestion.adcode);
						CldLog.p("mCitySuggestion.getName()="
								+ mCitySuggestion.name);
						// A city suggestion is stored as the switched city in CldPoiSearchUtil, so
						// it also applies the next time this search is opened. The original
						// keyword from the stored option is then searched again in that city.
						CldPoiSearchUtil.sethDistrictId(mCitySuggestion.adcode);
						CldPoiSearchUtil
								.setHdistrictName(mCitySuggestion.name);
						districtName = CldPoiSearchUtil.getHdistrictName();
						districtId = CldPoiSearchUtil.gethDistrictId();
						HFButtonWidget btnCity = getButton("btnCity");
						btnCity.setText(districtName);
						showProgress(getResources().getString(R.string.loading));
						poiSearch(0, CldPoiSearch.getInstance()
								.getPoiSearchOption().keyword,
								mCitySuggestion.adcode, mCitySuggestion.name,
								SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
					}
					break;
				}
			}
		}
	}

	/**
	 * Keeps searchKey in step with the edit box and updates the confirm button and clear icon.
	 */
	protected class CMOnTextChangedListener implements
			HFEditWidget.HFOnTextChangedInterface {

		@Override
		public void onTextChanged(HFEditWidget editWidget, Editable editable) {
			searchKey = editWidget.getText().toString();
			// Clearing the box leaves this mode, sending message 1001 with the empty keyword to
			// the previous mode.
			if (TextUtils.isEmpty(searchKey)) {
				CldModeUtils.hideEdit(getContext(), edtSearch);

				HFModesManager.sendMessage(null, 1001, searchKey, null);
				HFModesManager.returnMode();
			}
			setSearchStatus();
			CldModeUtils.displayEditClear(edtSearch);
		}
	}

	/**
	 * Handles pull gestures on both lists. isBottom tells the footer from the header, and
	 * isSuggest chooses the list. Event 0 shows a release-to-load hint, event 1 loads the adjacent
	 * page, and event 2 redraws the labels.
	 */
	private OnLVWGestureEventListener mOnLVWGestureEventListener = new OnLVWGestureEventListener() {

		@Override
		public void OnLVWGestureEvent(int eventType, boolean isBottom) {
			if (getActivity() == null)
				return;
			Log.v("CLDLOG", "eventType:" + eventType);
			if (isBottom) {
				switch (eventType) {
				case 0:

					// On the last page the footer shows the "no more results" label instead of the
					// page hint.
					if (currentPage >= pageCount) {
						if (isSuggest) {
							n_imgPull.setVisible(false);
							n_lblPull.setVisible(false);
							n_lblMiddlePull.setVisible(true);
						} else {
							imgPull.setVisible(false);
							lblPull.setVisible(false);
							lblMiddlePull.setVisible(true);
						}
					} else {
						if (isSuggest) {
							n_lblPull.setText("松开加载第" + (currentPage + 1) + "页");
							n_imgPull.setImageDrawable(HFModesManager.getDrawable(44250));
							n_imgPull.setVisible(true);
							n_lblPull.setVisible(true);
							lblMiddlePull.setVisible(false);
						} else {
							lblPull.setText("松开加载第" + (currentPage + 1) + "页");
							imgPull.setImageDrawable(HFModesManager.getDrawable(44250));
							imgPull.setVisible(true);
							lblPull.setVisible(true);
							lblMiddlePull.setVisible(false);
						}

					}
					break;
				// Suggestions are paged locally in the shared suggestList. The next page ends at
				// the next multiple of pageCapacity, or at the list end if that comes first.
				case 1:
					if (isSuggest) {
						n_lblPull.setText(getResources().getString(R.string.listloading));
						n_imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
						n_imgPull.setVisible(true);
						n_lblPull.setVisible(true);
						n_lblMiddlePull.setVisible(false);
						if (currentPage < pageCount) {
							// For example, with 25 suggestions on page 2 of 10 each, the end is
							// min(30, 25) = 25, so entries 20 to 24 are shown and currentPage
							// becomes 3.
							int currentpage = suggestList.size() > (currentPage + 1) * pageCapacity ? (currentPage + 1)
									* pageCapacity : suggestList.size();
							updateSearchList(2, suggestList.subList(currentPage * pageCapacity, currentpage));
							currentPage++;
						}
						if (mNoresultListSearch != null) {
							mNoresultListSearch.onFooterRefreshComplete();
							mNoresultListSearch.onHeaderRefreshComplete();
						}
						updateSuggestHeadAndFoot();
					} else {
						lblPull.setText(getResources().getString(R.string.listloading));
						imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
						imgPull.setVisible(true);
						lblPull.setVisible(true);
						lblMiddlePull.setVisible(false);

						// Keyword results request the next page from the server. The index passed
						// is currentPage, one below the page number it loads. The refresh is
						// finished later in onGetPoiSearchResult, hence the early return.
						if (currentPage < pageCount) {
							List<Object> list = new ArrayList<Object>();
							if (!selectRoute) {
								searchKind = 0;
								poiSearch(currentPage, searchKey, districtId, districtName, null);
								return;
							} else {
								if (selectType == 0)
									list.addAll(CldPoiSearch.getInstance().getSearchResult().routingResult.origin.pois);
								else
									list.addAll(CldPoiSearch.getInstance().getSearchResult().routingResult.destination.pois);
							}
							// The slice runs from currentPage * pageCapacity to the next multiple,
							// capped at the list size. For example, 14 candidates on page 1 of 10
							// show entries 10 to 13.
							int currentpage = list.size() > (currentPage + 1) * pageCapacity ? (currentPage + 1)
									* pageCapacity : list.size();
							displayResultList(list.subList(currentPage * pageCapacity, currentpage));
							currentPage++;
						}
						if (mHistoryLstCircum != null) {
							mHistoryLstCircum.onFooterRefreshComplete();
							mHistoryLstCircum.onHeaderRefreshComplete();
						}
						updateHeadAndFoot();
					}
					break;
				case 2:
					if (isSuggest)
						updateSuggestHeadAndFoot();
					else
						updateHeadAndFoot();
					break;
				}

			} else {

				// Header gestures page backwards. There is no earlier page on page 1.
				switch (eventType) {

				case 0:
					if (isSuggest) {
						if (currentPage <= 1) {
							n_imgDrop.setVisible(false);
							n_lblDrop.setVisible(false);
							n_lblMiddleDrop.setVisible(true);
						} else {
							n_lblDrop.setText("松开加载第" + (currentPage - 1) + "页");
							n_imgDrop.setImageDrawable(HFModesManager.getDrawable(44260));
							n_lblDrop.setVisible(true);
							n_imgDrop.setVisible(true);
							n_lblMiddleDrop.setVisible(false);
						}
					} else {
						if (currentPage <= 1) {
							imgDrop.setVisible(false);
							lblDrop.setVisible(false);
							lblMiddleDrop.setVisible(true);
						} else {
							lblDrop.setText("松开加载第" + (currentPage - 1) + "页");
							imgDrop.setImageDrawable(HFModesManager.getDrawable(44260));
							imgDrop.setVisible(true);
							lblDrop.setVisible(true);
							lblMiddleDrop.setVisible(false);
						}
					}
					break;
				// The previous suggestion page is the slice from (currentPage - 2) * pageCapacity
				// to (currentPage - 1) * pageCapacity. For example, on page 3 with 10 per page it
				// shows entries 10 to 19.
				case 1:
					if (isSuggest) {
						n_lblDrop.setText(getResources().getString(R.string.listloading));
						n_imgDrop.setImageDrawable(HFModesManager.getDrawable(41760));
						n_imgDrop.setVisible(true);
						n_lblDrop.setVisible(true);
						n_lblMiddleDrop.setVisible(false);
						if (currentPage >= 2) {
							int endIndex = suggestList.size() > currentPage + pageCapacity * 1 ?
									currentPage + pageCapacity * 1 : suggestList.size();
							updateSearchList(2, suggestList.subList((currentPage - 2) * pageCapacity, (currentPage - 1)
									* pageCapacity));
							currentPage--;
						}
						if (mNoresultListSearch != null) {
							mNoresultListSearch.onFooterRefreshComplete();
							mNoresultListSearch.onHeaderRefreshComplete();
						}
						updateSuggestHeadAndFoot();
					} else {
						lblDrop.setText(getResources().getString(R.string.listloading));
						imgDrop.setImageDrawable(HFModesManager.getDrawable(41760));
						imgDrop.setVisible(true);
						lblDrop.setVisible(true);
						lblMiddleDrop.setVisible(false);

						List<Object> list = new ArrayList<Object>();

						// Route candidates are sliced locally with the same backward formula.
						if (selectRoute) {
							if (selectType == 0)
								list.addAll(CldPoiSearch.getInstance().getSearchResult().routingResult.origin.pois);
							else
								list.addAll(CldPoiSearch.getInstance().getSearchResult().routingResult.destination.pois);
							if (currentPage >= 2) {
								displayResultList(list.subList((currentPage - 2) * pageCapacity, (currentPage - 1)
										* pageCapacity));
								currentPage--;
							}
						} else {
							// Keyword results request index currentPage - 2, which loads page
							// currentPage - 1. For example, from page 3 the request is index 1,
							// which is page 2.
							if (currentPage >= 2) {
								searchKind = 0;
								poiSearch(currentPage - 2, searchKey, districtId, districtName, null);
								return;
							}
						}
						if (mHistoryLstCircum != null) {
							mHistoryLstCircum.onFooterRefreshComplete();
							mHistoryLstCircum.onHeaderRefreshComplete();
						}
						updateHeadAndFoot();
					}
					break;
				case 2:
					if (isSuggest)
						updateSuggestHeadAndFoot();
					else
						updateHeadAndFoot();
					break;
				}
			}
		}
	};

	/**
	 * Returning false leaves layer setup to the base class.
	 */
	@Override
	protected boolean initLayers() {
		return false;
	}

	/**
	 * After the base layout is reset, onInit runs again to rebuild widget references and the
	 * displayed result.
	 */
	protected void resetLayout() {
		super.resetLayout();
		this.onInit();
	}

	/**
	 * Pull header and footer layers of both lists. Those with N belong to the no-result list.
	 */
	HFLayerWidget mNFootLayer = null;
	HFLayerWidget mNHeadLayer = null;
	HFLayerWidget mFootLayer = null;
	HFLayerWidget mHeadLayer = null;
	/**
	 * Paging state shared by onInit, the result callback, searchNoResult and the gesture listener.
	 * currentPage counts from 1, and pageCount is the rounded-up page total.
	 */
	int pageCount = 0;
	int totalCount = 0;
	int currentPage = 0;
	/**
	 * Page size taken from the singleton, except in suggestion mode, where searchNoResult fixes it
	 * at 10.
	 */
	int pageCapacity = 0;
	HFImageWidget imgPull;
	HFImageWidget imgDrop;
	HFLabelWidget lblPull;
	HFLabelWidget lblDrop;
	HFImageWidget n_imgPull;
	HFImageWidget n_imgDrop;
	HFLabelWidget n_lblPull;
	HFLabelWidget n_lblDrop;
	HFLabelWidget lblMiddlePull;
	HFLabelWidget lblMiddleDrop;
	HFLabelWidget n_lblMiddlePull;
	HFLabelWidget n_lblMiddleDrop;
	boolean cancelSearch = false;
	private boolean isHaveAdvice = false;
	private boolean isHaveLocCity = false;

	/**
	 * Refreshes the result list's pull labels for the current page. The footer shows the next page
	 * number or the end-of-results label, with a different list background in each case. The
	 * header shows the previous page number or the first-page label.
	 */
	private void updateHeadAndFoot() {
		if (mFootLayer != null) {
			// With no pages at all, the footer is hidden entirely.
			if (pageCount < 1) {
				mFootLayer.setVisibility(View.GONE);
			} else {
				mFootLayer.setVisible(true);
			}
		}

		// For example, on page 2 of 3 the footer offers page 3 and the header offers page 1.
		if (currentPage >= pageCount) {
			layList.setBackgroundColor(Color.parseColor("#272f37"));
			lblMiddlePull.setVisible(true);
			imgPull.setVisible(false);
			lblPull.setVisible(false);
		} else {
			layList.setBackgroundColor(Color.parseColor("#171c21"));
			lblPull.setText("上拉加载第" + (currentPage + 1) + "页");
			imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
			lblPull.setVisible(true);
			imgPull.setVisible(true);
			lblMiddlePull.setVisible(false);
		}
		if (currentPage <= 1) {

			lblDrop.setVisible(false);
			imgDrop.setVisible(false);
			lblMiddleDrop.setVisible(true);
		} else {
			lblDrop.setText("下拉加载第" + (currentPage - 1) + "页");
			imgDrop.setImageDrawable(HFModesManager.getDrawable(44250));
			imgDrop.setVisible(true);
			lblDrop.setVisible(true);
			lblMiddleDrop.setVisible(false);
		}

	}

	/**
	 * Does the same as updateHeadAndFoot for the no-result list's pull widgets. It leaves the
	 * footer's visibility and the list background unchanged.
	 */
	private void updateSuggestHeadAndFoot() {

		if (currentPage >= pageCount) {
			n_imgPull.setVisible(false);
			n_lblPull.setVisible(false);
			n_lblMiddlePull.setVisible(true);
		} else {
			n_lblPull.setText("上拉加载第" + (currentPage + 1) + "页");
			n_imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
			n_imgPull.setVisible(true);
			n_lblPull.setVisible(true);
			n_lblMiddlePull.setVisible(false);
		}

		if (currentPage <= 1) {

			n_lblDrop.setVisible(false);
			n_imgDrop.setVisible(false);
			n_lblMiddleDrop.setVisible(true);
		} else {
			n_lblDrop.setText("下拉加载第" + (currentPage - 1) + "页");
			n_imgDrop.setImageDrawable(HFModesManager.getDrawable(44250));
			n_lblDrop.setVisible(true);
			n_imgDrop.setVisible(true);
			n_lblMiddleDrop.setVisible(false);
		}
	}

}
