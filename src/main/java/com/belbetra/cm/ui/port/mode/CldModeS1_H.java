/*
 * Runs a POI keyword-search screen: it picks a search district, takes a keyword from the launching
 * intent, the edit box, its IME search key or a confirm button, and sends a city search through
 * the shared CldPoiSearch instance. Results come back through onGetPoiSearchResult, which is set
 * as the listener in initControls and again in onReEnter. The listener then writes search history
 * and passes the keyword or the first reverse-geocoded POI to CldPoiSearchUtil.getHSearchResult.
 * The district shown on the "btnSearch" button comes from a switched city, the current fix, or an
 * asynchronous district lookup, and can be changed through CldModeS4_H. Back presses go to
 * CldPoiSearchUtil.selectPoiCallBack.
 */
package com.belbetra.cm.ui.port.mode;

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
import com.belbetra.cm.ui.search.mode.CldModeS31;
import com.belbetra.cm.ui.search.mode.CldModeS51;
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
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeS1_H extends BaseHFModeFragment implements CldOnPoiSearchResultListener {

	/**
	 * Widget ids passed to CldModeUtils.initControl and initEdit and matched again in
	 * CMOnCtrlClickListener; note that the "btnSearch" widget is bound with
	 * WIDGET_ID_BTN_SWITCH_CITY, so it acts as the city button.
	 */
	private final int WIDGET_ID_BTN_SEARCH = 1;
	private final int WIDGET_ID_EDIT_SEARCH = 2;
	private final int WIDGET_ID_BTN_BACK = 3;
	private final int WIDGET_ID_BTN_SWITCH_CITY = 4;
	private final int WIDGET_ID_BTN_CONFIRM = 5;
	/**
	 * Set only from message 1001 in HMIOnMessageListener; onReEnter copies it into the edit box,
	 * or clears the box when it is empty.
	 */
	private String searchPoiKey;
	private HFExpandableListWidget mListHistory = null;
	private HMIHistoryAdapter mHistoryAdapter = null;

	private String searchContent;
	/**
	 * Search origin sent as longitude/latitude by poiSearch; starts as the map center and is
	 * replaced by the location fix in setSearchCity when the fix is valid.
	 */
	HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
	/**
	 * Default district used until setSearchCity, the district lookup or onReEnter replaces it;
	 * poiSearch sends the id when it is above zero, otherwise the name.
	 */
	private int districtId = 440300;
	private String districtName = "深圳市";
	private String shortName = "";
	private HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfoSelected = null;
	/**
	 * Keyword actually sent by poiSearch; kept in step with the edit box by
	 * CMOnTextChangedListener and read again when the search is confirmed.
	 */
	private String searchKey = "";
	/**
	 * Stays FROM_UNKNOWN for a search started from the intent and becomes FROM_INPUT once the user
	 * confirms a typed search.
	 */
	private ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
	private HFEditWidget edtSearch = null;
	private boolean isVoice = false;
	/**
	 * False while the only search so far came from the intent; onGetPoiSearchResult then announces
	 * the found result with searchContent.
	 */
	private boolean fromSearch = false;
	/**
	 * Set on a back-key press seen by this screen, so a back release alone does not trigger the
	 * back callback.
	 */
	private boolean isKeyDown = false;

	@SuppressWarnings("unused")
	@Override
	protected boolean onInit() {
		// Flag stays true while this screen is open and is cleared in onClose.
		CldNvStatistics.mbSearch = true;
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = getIntent();
		if (intent != null) {
			searchContent = intent.getStringExtra("searchContent");
			isVoice = intent.getBooleanExtra("isVoice", false);
		}
		// Map center is truncated to whole units; for example 113.9 becomes 113.
		HPDefine.HPWPoint currentPoint = CldModeUtils.getCenter(0);
		int mapCenterX = (int) currentPoint.x;
		int mapCenterY = (int) currentPoint.y;

		mCurrentPoint.x = mapCenterX;
		mCurrentPoint.y = mapCenterY;

		// initControls must run first: setSearchCity reads the "btnSearch" widget, and the search
		// listener has to be registered before poiSearch(0) so that its result reaches this
		// screen.
		initControls();
		setSearchCity();

		// An intent keyword starts a first-page search at once and fills the edit box to match;
		// setSearchStatus then turns on the confirm button for that keyword.
		if (!TextUtils.isEmpty(searchContent)) {
			searchKey = searchContent;
			if (edtSearch != null) {
				edtSearch.setText(searchKey);
			}
			showProgress(getResources().getString(R.string.loading));
			poiSearch(0);
		}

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
	 * Picks the district in priority order: a city already switched in CldPoiSearchUtil wins and
	 * returns early; otherwise the default label is shown and replaced by the location's district,
	 * either directly or through the asynchronous getLocation lookup.
	 */
	private void setSearchCity() {
		CldLog.p("getLocation CldLocator.isLocationValid()=" + CldLocator.isLocationValid());
		if (CldPoiSearchUtil.isSwitchedCity()) {
			districtName = CldPoiSearchUtil.getHdistrictName();
			districtId = CldPoiSearchUtil.gethDistrictId();
			shortName = CldPoiSearchUtil.gethShortName();
			HFButtonWidget widget = getButton("btnSearch");
			if (!TextUtils.isEmpty(districtName)) {
				widget.setText(districtName);
			} else {
				widget.setText(shortName);
			}
			return;
		}

		HFButtonWidget widget = getButton("btnSearch");
		widget.setText(districtName);

		// Without a valid fix, the district is looked up asynchronously and the default label
		// stays until the callback arrives.
		if (!CldLocator.isLocationValid()) {
			getLocation(CldMapApi.getNMapCenter());
			return;
		}

		HPDefine.HPWPoint point = CldLocator.getLocationPosition();
		mCurrentPoint = point;

		// A fix with no district id (zero or negative) falls back to the point lookup; otherwise
		// element 0 of getSingleDistrict is used as the id and element 1 as the name.
		int districtId = CldLocator.getLocationDistrictID();
		if (districtId <= 0) {
			getLocation(point);
			return;
		}

		this.districtId = (Integer) CldSearchUtils.getSingleDistrict(districtId, 2)[0];
		districtName = (String) CldSearchUtils.getSingleDistrict(districtId, 2)[1];

		shortName = CldSearchUtils.getDistrictShortName(this.districtId);

		// The short name is preferred for the label, and the full district name is used when the
		// short name is empty.
		if (!TextUtils.isEmpty(shortName)) {
			widget.setText(shortName);
		} else {
			widget.setText(districtName);
		}

	}

	/**
	 * Sends a district position query and updates districtId, districtName, shortName and the
	 * button label when it answers; a result with districtId of zero or below leaves the earlier
	 * values in place.
	 */
	private void getLocation(HPDefine.HPWPoint Location) {

		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, mCurrentPoint,
				getContext(), false, new CldPositonInfos.PositionListener() {
					@Override
					public void onPositionCallBack(CldPositonInfos.PositionInfor mPositionInfor, boolean fromNet) {
						// The callback can arrive after the screen is detached, so it stops when
						// there is no activity and otherwise moves the widget update onto the UI
						// thread.
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mPositionInfor.districtId <= 0) {
									return;
								}

								districtId = (Integer) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId,
										2)[0];
								districtName = (String) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId,
										2)[1];

								shortName = CldSearchUtils.getDistrictShortName(districtId);

								HFButtonWidget widget = getButton("btnSearch");
								if (!TextUtils.isEmpty(shortName)) {
									widget.setText(shortName);
								} else {
									widget.setText(districtName);
								}
							}
						});

					}
				}, true, false);
	}

	/**
	 * Builds one page of a city POI search from the current origin, district and keyword and hands
	 * it to the shared CldPoiSearch; the answer arrives later in onGetPoiSearchResult.
	 */
	public void poiSearch(int page) {
		CldStatisticUtils.startSearchInit();

		CldPoiCitySearchOption options = new CldPoiCitySearchOption();
		if (mCurrentPoint != null) {
			options.location.longitude = mCurrentPoint.x;
			options.location.latitude = mCurrentPoint.y;
		}
		// With a positive id the city is sent as the id text, for example "440300", plus its full
		// name; otherwise only districtName is sent.
		if (districtId > 0) {
			options.city = districtId + "";
			options.cityTX = CldSearchUtils.getDistrictFullName(districtId, false);
		} else {
			options.city = districtName;
		}

		options.pageNum = page;
		options.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		options.keyword = searchKey;
		options.searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
		options.searchFrom = searchFrom;
		options.noJump = false;
		CldPoiSearch.getInstance().searchJustPOI(options);
	}

	@Override
	protected String getModeName() {
		return "S1.lay";
	}

	/**
	 * Registers the message listener and this screen as the POI search listener, binds the
	 * buttons, sets up the edit box and history list, and attaches the IME search handler; it
	 * returns true in every case.
	 */
	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		CMOnCtrlClickListener clickListener = new CMOnCtrlClickListener();
		CldModeUtils.initCommonLandControls(getCurrentMode(), clickListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", clickListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_SWITCH_CITY, this, "btnSearch", clickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_CONFIRM, this, "btnConfirm", clickListener, true, true);

		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");

		mListHistory = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListHistory");

		HFButtonWidget btnSearch = getButton("btnSearch");
		CldRouteUtil.setLineNum(btnSearch, 1);

		// The text-change listener keeps searchKey and the confirm button state in step with each
		// edit.
		CldModeUtils.initEdit(WIDGET_ID_EDIT_SEARCH, this, "edtSearch", new CMOnTextChangedListener());
		edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtSearch");
		if (edtSearch != null) {
			edtSearch.getObject().setEnabled(true);
			edtSearch.getObject().setFocusable(true);
			edtSearch.getObject().requestFocus();
			edtSearch.setAutoSetText(false);
			CldModeUtils.editLoadInit(edtSearch, getContext());
			CldModeUtils.displayEditClear(edtSearch);
			((EditText) edtSearch.getObject()).setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			// The hint follows CldPoiSearchUtil.getType(): values 1 to 6 each choose their own
			// prompt string, and any other value gets the generic address prompt.
			switch (CldPoiSearchUtil.getType()) {
			case 1:
				((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_started));
				break;
			case 2:
				((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_passed));
				break;
			case 3:
				((EditText) edtSearch.getObject())
						.setHint(getResources().getString(R.string.mode_m1_label_tips_destination));
				break;
			case 4:
				((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_adress));
				break;
			case 5:
				((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_home));
				break;
			case 6:
				((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_company));
				break;
			default:
				((EditText) edtSearch.getObject()).setHint(getResources().getString(
						R.string.mode_m1_label_tips_input_adress));
				break;
			}
		}

		if (mListHistory != null) {
			mListHistory.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
			mHistoryAdapter = new HMIHistoryAdapter();
			mListHistory.setAdapter(mHistoryAdapter);
		}

		// The IME search or done action behaves like the confirm button: it hides the keyboard,
		// then searches page 0 for a non-blank keyword or shows a toast for blank input.
		if (edtSearch != null) {
			((EditText) edtSearch.getObject()).setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (getActivity() == null) {
						return false;
					}
					if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
						fromSearch = true;
						searchKey = v.getText().toString();
						CldModeUtils.hideEdit(getContext(), edtSearch);

						if (!TextUtils.isEmpty(searchKey.trim())) {
							if (searchKey.trim().length() < 1) {
								promptSearch(getResources().getString(R.string.keyprompty));
								return false;
							}
							showProgress(getResources().getString(R.string.loading));
							searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
							poiSearch(0);
						} else {
							Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
						}
					}
					// It always returns false, so the default handling of the editor action still
					// runs afterwards.
					return false;
				}
			});
		}
		return true;
	}

	/**
	 * The confirm button is enabled only for a non-blank keyword; for example "  " trims to length
	 * 0 and disables it.
	 */
	private void setSearchStatus() {
		HFButtonWidget btnSearch = getButton("btnConfirm");
		if (TextUtils.isEmpty(searchKey) || searchKey.trim().length() <= 0) {
			btnSearch.setEnabled(false);
		} else {
			btnSearch.setEnabled(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the screen pauses.
		CldInputMethodHelper.hideSoftInput(getActivity());
	}

	@Override
	public void onStop() {
		CldLog.p("onStoponStop");
		super.onStop();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {

			// Common landscape controls are handled by CldModeUtils first; the switch below runs
			// only when that call returns false.
			if (CldModeUtils.onCommClickLandHandler(CldModeS1_H.this, widget.getId(), CldNvBaseEnv.getHpSysEnv(),
					getResources(), getApplication())) {
				return;
			}
			int id = widget.getId();
			switch (id) {
			case WIDGET_ID_BTN_BACK:
				CldPoiSearchUtil.selectPoiCallBack();
				break;
			case WIDGET_ID_BTN_CONFIRM:
				if (edtSearch == null) {
					return;
				}
				fromSearch = true;
				searchKey = edtSearch.getText().toString();
				CldModeUtils.hideEdit(getContext(), edtSearch);

				if (!TextUtils.isEmpty(searchKey.trim())) {
					if (searchKey.trim().length() < 1) {
						promptSearch(getResources().getString(R.string.keyprompty));
						return;
					}
					showProgress(getResources().getString(R.string.loading));
					searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
					poiSearch(0);
				} else {
					Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case WIDGET_ID_BTN_SWITCH_CITY:
				// Registers a one-shot district listener that clears itself, returns to mode "S1"
				// and, for a named district, shows its short name or full name on the city button;
				// CldModeS4_H is opened to make the choice.
				CldPoiSearchUtil.setPoiSelectedDistrictListner(new CldPoiSearchUtil.PoiSelectedDistrictListner() {
					@Override
					public void onPoiselected(HPPOISearchAPI.HPPSDistrictInfo hppsDistrictInfo) {
						CldPoiSearchUtil.setPoiSelectedDistrictListner(null);
						HFModesManager.returnToMode("S1");
						if (hppsDistrictInfo != null && hppsDistrictInfo.Name != null) {
							shortName = "";
							mHPPSDistrictInfoSelected = hppsDistrictInfo;
							HFButtonWidget btnSearch = getButton("btnSearch");
							shortName = mHPPSDistrictInfoSelected.pShortName;

							if (!TextUtils.isEmpty(shortName)) {
								btnSearch.setText(shortName);
							} else {
								btnSearch.setText(mHPPSDistrictInfoSelected.Name);
							}

						}

					}
				});
				HFModesManager.createMode(CldModeS4_H.class);
				break;
			default:
				break;
			}

		}

	}

	private void showProgress(String message) {
		// The cancel callback is empty, so cancelling the progress dialog does not stop a search
		// that is already running.
		CldProgress.showProgress(message, new CldProgress.CldProgressListener() {

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Toasts are posted to the UI thread so that callers on other threads can use this method.
	 */
	private void promptSearch(final String promptStr) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), promptStr, Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument hpWidgetEventArgument) {
		// eventType 1: key event; keyCode 4: back; subtype 1: down, 2: up
		if (hpWidgetEventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key) {
			// A back press is consumed and only remembered; the matching release runs
			// selectPoiCallBack once and resets the flag, and any other event goes to the
			// superclass.
			HPWidgetEvent.HPWidgetKeyArgument key = hpWidgetEventArgument.getKeyEventArgs();
			if (key.keyCode == KeyEvent.KEYCODE_BACK && hpWidgetEventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
				isKeyDown = true;
				return true;
			} else if (key.keyCode == KeyEvent.KEYCODE_BACK && hpWidgetEventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				if (isKeyDown) {
					isKeyDown = false;
					CldPoiSearchUtil.selectPoiCallBack();
				}
				return true;
			}
		}
		return super.onMessageProc(hpWidgetEventArgument);
	}

	@Override
	public void onGetPoiSearchResult(final int errorCode, final CldSearchResult result) {
		// Progress is cancelled before the activity check, so the dialog closes even when the
		// screen has already been detached.
		CldProgress.cancelProgress();
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				CldModeUtils.displayEditClear(edtSearch);
				// Any non-zero error code is shown as a network error, and a null result is
				// ignored without any message.
				if (errorCode != 0) {
					promptSearch(getResources().getString(R.string.common_network_abnormal));
					return;
				}
				if (result == null) {
					return;
				}
				switch (result.resultType) {
				case RESULT_SEARCH:
					// An empty keyword result opens CldModeS31 and, in voice mode, first speaks a
					// short notice.
					if (result.pois == null || result.pois.size() <= 0) {
						if (isVoice) {
							CldSpeachUtils.startPlayVoice("没有找到相关结果");
						}
						HFModesManager.createMode(CldModeS31.class);
						return;
					}
					if (isVoice) {
						// In voice mode, a playing prompt gets a PlayVoice call and is then polled
						// up to 10 times at 100 ms, so this waits at most about one second on the
						// UI thread before the next announcement.
						if (CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()){
							CldVoiceApi.PlayVoice(".", -1);
							for (int i = 0; i < 10; i++) {
								if (!CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
									break;
								}
								CldTask.sleep(100);
							}
						}
					}
					if (!fromSearch) {
						CldSpeachUtils.startPlayVoice("已为您找到" + searchContent + "的相关结果");
					}
					// The keyword is saved to history without a position before the results are
					// shown for the current district.
					CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);
					CldPoiSearchUtil.getHSearchResult(getContext(), searchKey, districtName, districtId);
					break;
				case RESULT_RGEO:

					List<CldSearchSpec.CldPoiInfo> rgeo = new ArrayList<CldSearchSpec.CldPoiInfo>();
					// A reverse-geocode answer with no POIs opens CldModeS31; otherwise only the
					// first POI is used.
					if (result.rgeo == null || result.rgeo.pois == null || result.rgeo.pois.size() <= 0) {
						HFModesManager.createMode(CldModeS31.class);
						break;
					}
					rgeo.addAll(result.rgeo.pois);
					CldSearchSpec.CldPoiInfo poi = result.rgeo.pois.get(0);
					String poiName = poi.name;
					String address = poi.address;
					String uid = poi.uid;
					HPDefine.HPWPoint mapPoint = new HPDefine.HPWPoint();
					mapPoint.x = poi.getX();
					mapPoint.y = poi.getY();
					// The routing point is the first routing coordinate truncated to int, or (0,
					// 0) when the POI has none.
					int routingX = 0, routingY = 0;
					if (poi.routingLatLngs.size() > 0) {
						routingX = (int) poi.routingLatLngs.get(0).longitude;
						routingY = (int) poi.routingLatLngs.get(0).latitude;
					}
					HPDefine.HPWPoint routingPoint = new HPDefine.HPWPoint();
					routingPoint.x = routingX;
					routingPoint.y = routingY;
					// The chosen POI is stored in history with its map and routing points, and it
					// is shown with its address in place of the district name.
					CldPoiSearchUtil.addSearchHistory(poiName, address, uid, mapPoint, routingPoint, true);

					CldPoiSearchUtil.getHSearchResult(getContext(), poiName, address, districtId);
					break;
				// A location result is handled like a keyword hit: the keyword goes to history and
				// the results are shown for the current district.
				case RESULT_LOCATION:
					CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);
					CldPoiSearchUtil.getHSearchResult(getContext(), searchKey, districtName, districtId);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Tapping the history group opens CldModeS51.
	 */
	protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget listwidget, HFLayerWidget groupLayerWdt, int groupId) {
			HFModesManager.createMode(CldModeS51.class);
		}

	}

	/**
	 * Supplies one group and no children: the group shows only the history label and hides the
	 * area label, name label and collection image.
	 */
	private class HMIHistoryAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View groupLayerWdtObj) {
			HFLayerWidget historyLayer = (HFLayerWidget) groupLayerWdtObj;
			HFImageWidget ImgHistory = (HFImageWidget) CldModeUtils.findWidgetByName(historyLayer, "imgHistory");
			HFImageWidget imgCollection = (HFImageWidget) CldModeUtils.findWidgetByName(historyLayer, "imgCollection");
			HFLabelWidget LabelHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(historyLayer, "lblHistory");
			HFLabelWidget LabelArea = (HFLabelWidget) CldModeUtils.findWidgetByName(historyLayer, "lblArea");
			HFLabelWidget LabelName = (HFLabelWidget) CldModeUtils.findWidgetByName(historyLayer, "lblName");

			LabelHistory.setText("历史记录");

			LabelArea.setVisible(false);
			LabelName.setVisible(false);
			if (imgCollection != null) {
				imgCollection.setVisible(false);
			}

			return historyLayer;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View subLayerWdtObj) {

			return subLayerWdtObj;
		}

	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// Message 1001 carries a keyword string that onReEnter later places in the edit box.
			if (msg.what == 1001) {
				searchPoiKey = (String) msg.obj;
			}

		}
	}

	protected class CMOnTextChangedListener implements HFEditWidget.HFOnTextChangedInterface {
		@Override
		public void onTextChanged(HFEditWidget editWdt, Editable s) {
			CldLog.i("-onTextChanged----s1_h");
			// 获取输入框中的关键字
			searchKey = editWdt.getText().toString();
			CldModeUtils.displayEditClear(edtSearch);

			setSearchStatus();
			// Typing exactly "*147#" hides the keyboard and starts CldEModeActivity.
			if (searchKey.equals("*147#")) {
				CldInputMethodHelper.hideSoftInput(getActivity());
				startActivity(new Intent(getContext(), CldEModeActivity.class));
			}
		}
	}

	/**
	 * On return, this screen registers itself again as the listener of the shared CldPoiSearch
	 * instance and takes any switched city from CldPoiSearchUtil.
	 */
	@Override
	protected boolean onReEnter() {
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		if (CldPoiSearchUtil.isSwitchedCity()) {
			districtName = CldPoiSearchUtil.getHdistrictName();
			districtId = CldPoiSearchUtil.gethDistrictId();
			shortName = CldPoiSearchUtil.gethShortName();
			HFButtonWidget Searchbtn = getButton("btnSearch");
			if (!TextUtils.isEmpty(shortName)) {
				Searchbtn.setText(shortName);
			} else {
				Searchbtn.setText(districtName);
			}
		}

		if (edtSearch != null) {
			// Any typed text is replaced by the keyword from message 1001, or cleared when there
			// is none.
			if (!TextUtils.isEmpty(searchPoiKey)) {
				edtSearch.setText(searchPoiKey);
			} else {
				edtSearch.setText("");
			}
		}
		// The history list is refreshed and its group expanded each time the screen is re-entered.
		if (mListHistory != null) {
			mListHistory.notifyDataChanged();
			mListHistory.expandGroup(-1);
		}
		return super.onReEnter();
	}

}
