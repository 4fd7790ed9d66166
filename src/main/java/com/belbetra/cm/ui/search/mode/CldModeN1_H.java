/*
 * Offers quick category buttons for a nearby search around a point, plus a button that opens
 * CldModeN11_H with the full category list. onInit hides the soft keyboard and takes the search
 * point from the intent extras or from CldModeUtils.getCenter(0). It then loads five category
 * names, after which initControls binds and labels the eight hot buttons and getCurrentDistrict
 * writes the prompt label. A category click maps its widget id back to a slot index, copies that
 * category into searchKey and starts a search through the shared CldPoiNearSearch instance. The
 * result returns in onGetPoiSearchResult.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

import java.util.List;

public class CldModeN1_H extends BaseHFModeFragment implements
		CldOnPoiSearchResultListener {

	final private int WIDGET_ID_BTN_BACK = 1;

	/**
	 * Base id for the eight hot buttons: slot i gets WIDGET_ID_BTN_CATEGORY + i, so ids 2 to 9,
	 * none of which collides with the back id 1.
	 */
	final private int WIDGET_ID_BTN_CATEGORY = 2;

	private HFEditWidget edtSearch;
	/**
	 * Search centre; searchNear sends X as longitude and Y as latitude.
	 */
	HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
	/**
	 * 我的位置所在的区域id
	 */
	private int districtId = 440300;
	/**
	 * 我的位置所在的区域名称
	 */
	private String districtName = "深圳市";
	private HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfoSelected = null;

	private String searchKey = "";

	
	/**
	 * Names for button slots 0 to 6. They are loaded in onInit before initControls, which reads
	 * their count to decide which buttons to hide.
	 */
	private List<String> shortTypes = null;


	@Override
	protected String getModeName() {
		return "N2.lay";
	}

	@Override
	protected boolean onInit() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Intent intent = getIntent();
		int poiX = intent.getIntExtra("poiX", 0);
		int poiY = intent.getIntExtra("poiY", 0);
		// A zero in either coordinate replaces both with the values from getCenter(0); the int
		// casts drop any fraction.
		if(poiX == 0||poiY==0){

			HPDefine.HPWPoint mHPWPoint =CldModeUtils.getCenter(0);
			poiX =  (int) mHPWPoint.getX();
			poiY =  (int) mHPWPoint.getY();

		}

		mCurrentPoint.setX(poiX);
		mCurrentPoint.setY(poiY);

		shortTypes = CldPoiSearchUtil.getNearHotType(5);
		initControls();
		getCurrentDistrict();
		return super.onInit();
	}

	private void getCurrentDistrict() {
		HFLabelWidget lblLocation = getLabel("lblLocation");
		lblLocation.setAutoSetText(false);

		String poiName = "\"我的位置\"";
		String searchPromty = "在  " + poiName + "  附近搜索";
		Spannable spanned = CldModeUtils.formateName(getContext().getResources().getColor(R.color.white), poiName, searchPromty, true);
		((TextView) lblLocation.getObject()).setText(spanned);
	}

	@Override
	protected boolean initControls() {
		// The listener is registered here rather than in onInit, so every call to initControls
		// registers this mode again.
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		CMOnCtrlClickListener listener = new CMOnCtrlClickListener();
		CldModeUtils.initCommonLandControls(getCurrentMode(), listener);

		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", listener);



		// Slot i is paired with the buttons in the order btnHot4-7, then btnHot1-3, then btnHot8.
		// Slots without a category are hidden. For example, with 5 types, btnHot4-7 and btnHot1
		// are shown, while btnHot2 and btnHot3 are hidden. btnHot8, the last slot, is always
		// shown and keeps its own label.
		for (int i = 0; i < 8; i++) {
			
			// Only slots 0 to 6 can be over, and only when no name exists for them; e.g. with 5
			// names, i=5 and i=6 are over.
			boolean isOver = false;
			if(i < 7 && i > (shortTypes.size()-1)){
				isOver = true;
			}
			String categoryName = "";
			// Slot 7 never takes a name from shortTypes, so its categoryName stays empty and its
			// text is not set below.
			if(!isOver && i < 7){
				categoryName = shortTypes.get(i);
			}
			
			HFButtonWidget btnHot = null;
			
			switch (i) {
			case 0:
				CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + i, this,
						"btnHot4", listener, true,true);
				btnHot = getButton("btnHot4");
				
				break;
			case 1:
				CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + i, this,
						"btnHot5", listener, true,true);
				btnHot = getButton("btnHot5");
				

				break;
			case 2:
				CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + i, this,
						"btnHot6", listener, true,true);
				btnHot = getButton("btnHot6");
				

				break;
			case 3:
				CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + i, this,
						"btnHot7", listener, true,true);
				btnHot = getButton("btnHot7");
				

				break;
			case 4:
				CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + i, this,
						"btnHot1", listener, true,true);
				btnHot = getButton("btnHot1");

				break;
			case 5:
				CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + i, this,
						"btnHot2", listener, true,true);
				btnHot = getButton("btnHot2");
				

				break;
			case 6:
				CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + i, this,
						"btnHot3", listener, true,true);
				btnHot = getButton("btnHot3");
				

				break;
			case 7:
				CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + i, this,
						"btnHot8", listener, true,true);
				btnHot = getButton("btnHot8");

				break;
			default:
				break;
			}
			
			// btnHot is never null here because every i from 0 to 7 matches a case above.
			if(isOver){
				btnHot.setVisible(false);
			} else {
				btnHot.setVisible(true);
				if(i < 7){
					btnHot.setText(categoryName);
				}
			}
			

		}

		return true;
	}

	/**
	 * index is the slot number decoded from the button id. Only slots below shortTypes.size() are
	 * left visible by initControls, so get(index) reads an existing name for a shown button.
	 */
	private void searchNearHot(int index) {
		CldStatisticUtils.startSearchInit();
		searchKey =  shortTypes.get(index);
		searchNear(0);
	}
	
	/**
	 * Builds a category-sourced nearby search for the current searchKey around mCurrentPoint. The
	 * loading progress stays up until onGetPoiSearchResult cancels it; callers here pass page 0.
	 */
	private void searchNear(int pageNum) {
		showProgress(getResources().getString(R.string.loading));

		CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
		mPoiNearbySearchOption.location.longitude = mCurrentPoint.getX();
		mPoiNearbySearchOption.location.latitude = mCurrentPoint.getY();
		mPoiNearbySearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
		mPoiNearbySearchOption.radius = -1;
		mPoiNearbySearchOption.pageNum = pageNum;
		mPoiNearbySearchOption.pageCapacity = CldPoiSearchUtil
				.getPagecapacity();
		mPoiNearbySearchOption.keyword = searchKey;
		mPoiNearbySearchOption.searchFrom = ProtSearch.SearchFrom.FROM_CATEGORY;
		CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);

	}


	/**
	 * 内部类--按钮点击事件
	 * 
	 */
	private class CMOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {

			// The common landscape handler gets the click first; when it returns true, the switch
			// below is skipped.
			if (CldModeUtils.onCommClickLandHandler(CldModeN1_H.this,
					widget.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(),
					getApplication())) {
				return;
			}
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			// Ids 2 to 8 map to slots 0 to 6 by subtracting WIDGET_ID_BTN_CATEGORY; e.g. id 5 is
			// slot 3 (btnHot7) and searches shortTypes.get(3).
			case WIDGET_ID_BTN_CATEGORY:
				searchNearHot(0);
				break;
				
			case WIDGET_ID_BTN_CATEGORY +1:
				searchNearHot(1);
				break;
			case WIDGET_ID_BTN_CATEGORY +2:
				searchNearHot(2);
				break;
			case WIDGET_ID_BTN_CATEGORY +3:
				searchNearHot(3);
				break;
			case WIDGET_ID_BTN_CATEGORY +4:
				searchNearHot(4);
				break;
			case WIDGET_ID_BTN_CATEGORY +5:
				searchNearHot(5);
				break;
			case WIDGET_ID_BTN_CATEGORY +6:
				searchNearHot(6);
				break;
				
			// Id 9 (btnHot8, slot 7) opens the full two-level list mode instead of searching.
			case WIDGET_ID_BTN_CATEGORY +7:
				HFModesManager.createMode(CldModeN11_H.class);
				break;
				

			}
		}

	}

	/**
	 * 内部类--搜素内容改变事件
	 * 
	 */
	protected class CMOnTextChangedListener implements
			HFEditWidget.HFOnTextChangedInterface {

		@Override
		public void onTextChanged(HFEditWidget sender, Editable s) {
			// Typed text replaces searchKey, so the next searchNear uses it as the keyword.
			searchKey = sender.getText().toString();
			CldModeUtils.displayEditClear(edtSearch);

		}
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onReEnter() {
		// Registers again because CldModeN11_H, opened from btnHot8, sets itself as listener on
		// the same shared instance.
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		return super.onReEnter();
	}

	@Override
	public void onPause() {
		
		super.onPause();

	}

	@Override
	public void onStop() {

		CldLog.p("onStoponStop");
		super.onStop();
	}

	/**
	 * 
	 * @param msgStr
	 *            提示文本
	 */
	private void showProgress(String msgStr) {
		CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {
			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Posts the toast to the UI thread, so it can be called from any thread.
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

	@Override
	public void onGetPoiSearchResult(final int errorCode,
			final CldSearchResult result) {
		// The progress is cancelled before the activity check, so it closes even when the fragment
		// is detached and the result is dropped.
		CldProgress.cancelProgress();
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The error branch goes through promptSearch, which posts a second Runnable,
					// so that toast appears one UI message later than the no-result toast would.
					if (errorCode != 0) {
						promptSearch(getResources().getString(
								R.string.common_network_offline_map));
					} else if (result != null && result.pois.size() > 0) {
						HFModesManager.createMode(CldModeB6.class);
					} else {
						Toast.makeText(
								getContext(),
								getResources().getString(
										R.string.searchnoresult),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

}
