/*
 * Searches for a point of interest by keyword around a reference point and sends the hits on to
 * the result and history helpers. On init the controls are bound and the search hint is chosen
 * from CldPoiSearchUtil.getType(). The reference point is then taken from the intent, or from
 * CldModeUtils.getCenter(2) when either coordinate is missing. A reverse lookup refines the
 * district to search in. poiSearch starts a city search on the shared CldPoiSearch instance, whose
 * listener is this object, and onGetPoiSearchResult handles the reply differently for each result
 * type.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeM41;
import com.belbetra.cm.ui.route.mode.CldModeF35;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldModeS2H extends BaseHFModeFragment implements
        CldOnPoiSearchResultListener {

	private final int WIDGET_ID_EDIT_SEARCH = 1;
	private final int WIDGET_ID_BTN_SEARCH = 2;
	private final int WIDGET_ID_BTN_LEFT = 3;
	private final int WIDGET_ID_BTN_VOICE = 4;
	private final int WIDGET_ID_BTN_MORE = 5;
	private final int WIDGET_ID_BTN_LOCATION = 6;
	private final int WIDGET_ID_BTN_PICK_POINT = 7;
	private final int WIDGET_ID_BTN_COLLECT = 8;
	private final int WIDGET_ID_BTN_HISTORY = 9;
	private HFEditWidget edtSearch;
	private String searchKey;
	/**
	 * Reference point of the search: X is sent as longitude and Y as latitude in poiSearch.
	 */
	HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
	/**
	 * Set by the progress dialog's cancel callback and cleared at the start of each search, so a
	 * result that arrives after the user cancelled is dropped.
	 */
	private boolean cancelSearch;
	private OnControlClickLinstener mListener;
	/**
	 * Default district id and name, used until getCurrentDistrict's callback overwrites them;
	 * poiSearch prefers the id whenever it is positive.
	 */
	private int districtId = 440300;
	private String districtName = "深圳市";

	@Override
	protected String getModeName() {
		return "S2.lay";
	}

	@Override
	protected boolean onInit() {
		// Controls are bound before initData runs, so edtSearch already exists by the time any
		// search callback can reach it.
		initControls();
		initData();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		mListener = new OnControlClickLinstener();
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mListener);
		bindControl(WIDGET_ID_BTN_VOICE, "btnVoice", mListener);
		bindControl(WIDGET_ID_BTN_MORE, "btnMore", mListener);
		bindControl(WIDGET_ID_BTN_LOCATION, "btnLocation", mListener);
		bindControl(WIDGET_ID_BTN_PICK_POINT, "btnCollection", mListener);
		bindControl(WIDGET_ID_BTN_COLLECT, "btnPoint", mListener);
		bindControl(WIDGET_ID_BTN_HISTORY, "btnHistory", mListener);
		bindControl(WIDGET_ID_EDIT_SEARCH, "edtSearch", mListener);
		edtSearch = (HFEditWidget) findWidgetById(WIDGET_ID_EDIT_SEARCH);

		// An incoming "PoiName" pre-fills the box, and canSearch is then passed as the last
		// argument when the confirm button is bound.
		String poiName = getIntent().getStringExtra("PoiName");
		boolean canSearch = false;
		if (!TextUtils.isEmpty(poiName)) {
			edtSearch.setText(poiName);
			canSearch = true;
		}
		bindControl(WIDGET_ID_BTN_SEARCH, "btnConfirm", mListener, true,
				canSearch);
		EditText editText = (EditText) edtSearch.getObject();
		// The field takes no keyboard focus, so a tap on it reaches the click listener, which
		// opens CldModeS1_H instead of editing in place.
		editText.setFocusable(false);
		// hint depends on which kind of point is being searched for
		switch (CldPoiSearchUtil.getType()) {
		case 1:
			editText.setHint(getResources().getString(
					R.string.mode_m1_label_tips_started));
			break;
		case 2:
			editText.setHint(getResources().getString(
					R.string.mode_m1_label_tips_passed));
			break;
		case 3:
			editText.setHint(getResources().getString(
					R.string.mode_m1_label_tips_destination));
			break;
		case 4:
			editText.setHint(getResources().getString(
					R.string.mode_m1_label_tips_adress));
			break;
		case 5:
			editText.setHint(getResources().getString(
					R.string.mode_m1_label_tips_home));
			break;
		case 6:
			editText.setHint(getResources().getString(
					R.string.mode_m1_label_tips_company));
			break;
		default:
			break;
		}

		return false;
	}

	private void initData() {
		// Registers this mode as the receiver of results from the shared search instance before
		// any search can start.
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		Intent intent = getIntent();
		int poiX = intent.getIntExtra("poiX", 0);
		int poiY = intent.getIntExtra("poiY", 0);
		// A zero in either coordinate counts as missing, and both are replaced by the point from
		// CldModeUtils.getCenter(2).
		if (poiX == 0 || poiY == 0) {
			HPDefine.HPWPoint mHPWPoint = CldModeUtils.getCenter(2);
			poiX = (int) mHPWPoint.getX();
			poiY = (int) mHPWPoint.getY();
		}

		mCurrentPoint.setX(poiX);
		mCurrentPoint.setY(poiY);
		// Runs last, because the district lookup reads mCurrentPoint.
		getCurrentDistrict();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	class OnControlClickLinstener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_LEFT:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SEARCH:
				searchKey = edtSearch.getText().toString();
				poiSearch(searchKey);
				break;
			case WIDGET_ID_BTN_MORE:
				HFModesManager.addMode(CldModeF35.class);
				break;
			case WIDGET_ID_BTN_VOICE:
				// On success the speech mode returns to "S2", puts the recognised text in the box
				// and searches it, but only while the fragment is still attached to an activity.
				CldModeUtils.secondComeIn = true;
				CldSpeachUtils.createSpeachMode(new CldSpeachUtils.SpeachListener() {

					@Override
					public void onSuccess(String msg) {
						HFModesManager.returnToMode("S2");
						if (getActivity() != null) {
							searchKey = msg;
							edtSearch.setText(searchKey);
							poiSearch(searchKey);
						}
					}

					@Override
					public void onFailed() {

					}

					@Override
					public void onCancel() {

					}
				});
				break;
			case WIDGET_ID_BTN_PICK_POINT:
				HFModesManager.createMode(CldModeB5.class, 0);
				break;
			case WIDGET_ID_BTN_COLLECT:
				HFModesManager.createMode(CldModeM41.class);
				break;
			case WIDGET_ID_BTN_HISTORY:
				HFModesManager.createMode(CldModeS51.class, 0);
				break;
			case WIDGET_ID_BTN_LOCATION:
				CldPoiSearchUtil.getMyLocation();
				break;
			case WIDGET_ID_EDIT_SEARCH:
				HFModesManager.createMode(CldModeS1_H.class);
				break;
			}
		}
	}

	@Override
	protected boolean onReEnter() {
		// Registers this mode again on re-entry, so searches started after coming back deliver
		// their results here.
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		return super.onReEnter();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 当前所在地区
	 */
	private void getCurrentDistrict() {
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT,
				mCurrentPoint, getContext(), false,
				new CldPositonInfos.PositionListener() {

					@Override
					public void onPositionCallBack(CldPositonInfos.PositionInfor mPositionInfor, boolean isSuccessGet) {
						// The defaults are replaced only when the lookup reports a positive
						// districtId; element 0 of getSingleDistrict's result is read as the id
						// and element 1 as the name.
						if (mPositionInfor.districtId > 0) {
							districtId = (Integer) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[0];
							districtName = (String) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[1];
							CldLog.p("onPisitionCallBack districtId ="+districtId);
							CldLog.p("onPisitionCallBack districtName ="+districtName);
						}
					}
				}, false, false);
	}

	public void poiSearch(String searchKey) {
		// An empty or null key does nothing: no progress dialog is shown and no request is sent.
		if (!TextUtils.isEmpty(searchKey)) {
			CldStatisticUtils.startSearchInit();
			cancelSearch = false;
			CldProgress.showProgress(R.string.search_loading,
					new CldProgress.CldProgressListener() {
						@Override
						public void onCancel() {
							cancelSearch = true;
						}
					});
			CldPoiCitySearchOption mPoiNearbySearchOption = new CldPoiCitySearchOption();
			if (districtId > 0) {
				// A positive id is sent as its decimal string, for example 440300 becomes
				// "440300"; only otherwise is the district name used.
				mPoiNearbySearchOption.city = "" + districtId;
			} else {
				mPoiNearbySearchOption.city = districtName;
			}
			mPoiNearbySearchOption.location.longitude = mCurrentPoint.getX();
			mPoiNearbySearchOption.location.latitude = mCurrentPoint.getY();
			// Always asks for the first page, with the page size taken from
			// CldPoiSearchUtil.getPagecapacity().
			mPoiNearbySearchOption.pageNum = 0;
			mPoiNearbySearchOption.pageCapacity = CldPoiSearchUtil
					.getPagecapacity();
			mPoiNearbySearchOption.keyword = searchKey;
			mPoiNearbySearchOption.isRoutEnd = true;
			mPoiNearbySearchOption.searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
			mPoiNearbySearchOption.searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
			CldPoiSearch.getInstance().searchJustPOI(mPoiNearbySearchOption);
		}
	}

	@Override
	public void onGetPoiSearchResult(final int errorCode, final CldSearchResult result) {
		// The progress dialog is closed on every reply, including one that arrives after a cancel
		// or after the fragment has detached.
		CldProgress.cancelProgress();
		if (!cancelSearch && getActivity() != null) {
			final List<CldSearchSpec.CldPoiInfo> list;
			// A missing result or POI list becomes an empty list, so the size check in the
			// RESULT_SEARCH branch never meets null.
			if (result != null && result.pois != null) {
				list = result.pois;
			} else {
				list = new ArrayList<CldSearchSpec.CldPoiInfo>();
			}
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					CldModeUtils.displayEditClear(edtSearch);
					if (result == null) {
						// With no result, a non-zero errorCode shows the network-error message and
						// zero shows the no-result message.
						Toast.makeText(getContext(), getString(errorCode != 0 ? R.string.common_network_abnormal : R.string.searchnoresult), Toast.LENGTH_SHORT).show();
						return;
					}
					switch (result.resultType) {
					case RESULT_RGEO:
						List<Object> currentList = new ArrayList<Object>();
						// For a reverse-geocode result, the first POI is saved to history as a
						// full point; a result with no POIs only shows the no-result message.
						if (result.rgeo != null && result.rgeo.pois.size() > 0) {
							currentList.addAll(result.rgeo.pois);
							CldSearchSpec.CldPoiInfo poiInfo = result.rgeo.pois.get(0);
							String POiName = poiInfo.name;
							// This local districtName holds the POI's address and hides the field,
							// so the address is what goes to history and to getHSearchResult.
							String districtName = poiInfo.address;
							String poiId = poiInfo.uid;
							HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
							mPoint.setX(poiInfo.getX());
							mPoint.setY(poiInfo.getY());
							int naviPoiX = 0;
							int naviPoiY = 0;
							// The navigation point is the first routing coordinate, truncated to
							// int; with no routing coordinates it stays (0, 0).
							if (poiInfo.routingLatLngs.size() > 0) {
								naviPoiX = (int) poiInfo.routingLatLngs.get(0).longitude;
								naviPoiY = (int) poiInfo.routingLatLngs.get(0).latitude;
							}
							HPDefine.HPWPoint navPoint = new HPDefine.HPWPoint();
							navPoint.setX(naviPoiX);
							navPoint.setY(naviPoiY);
							CldPoiSearchUtil.addSearchHistory(POiName,
									districtName, poiId, mPoint, navPoint, true);
							CldPoiSearchUtil.getHSearchResult(getContext(),
									searchKey, districtName, districtId);
						} else {
							Toast.makeText(getContext(), getString(R.string.searchnoresult), Toast.LENGTH_SHORT).show();
						}
						break;
					case RESULT_SEARCH:
						// A keyword search saves only the keyword to history and opens the results
						// with an empty district and id 0, but only when there is no error and at
						// least one POI came back.
						if (errorCode != 0) {
							Toast.makeText(getContext(), getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
						} else {
							if (list.size() > 0) {
								CldPoiSearchUtil.addSearchHistory(searchKey,
										null, "", null, null, false);
								CldPoiSearchUtil.getHSearchResult(getContext(),
										searchKey, "", 0);
						} else {
								Toast.makeText(getContext(), getString(R.string.searchnoresult), Toast.LENGTH_SHORT).show();
							}
						}
						break;
					case RESULT_LOCATION:
						// A location result is saved and opened unconditionally, using the field
						// district, without checking errorCode or the POI list.
						CldPoiSearchUtil.addSearchHistory(searchKey, null, "",
								null, null, false);
						CldPoiSearchUtil.getHSearchResult(getContext(),
								searchKey, districtName, districtId);
						break;
					default:
						break;
					}

				}
			});
		}

	}

}
