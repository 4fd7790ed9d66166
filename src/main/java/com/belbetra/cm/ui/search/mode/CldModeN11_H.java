/*
 * Shows a two-column category picker around a point and starts a nearby search when an entry in
 * the right column is tapped. onInit registers this fragment as the result listener of the shared
 * CldPoiNearSearch instance. It then takes the search point from the intent or from
 * CldModeUtils.getCenter(0), loads the first-level names and calls initControls, which fills the
 * left list and the right list for left row 0. Tapping a left row stores selectLeftPosition and
 * reloads the right list; tapping a right row copies its text into searchKey and calls searchNear.
 * The result comes back in onGetPoiSearchResult, which opens CldModeB6 or shows a toast.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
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

import java.util.ArrayList;
import java.util.List;

public class CldModeN11_H extends BaseHFModeFragment implements
		CldOnPoiSearchResultListener {

	/**
	 * Id given to btnLeft in initControls; CMOnCtrlClickListener matches it to return to the
	 * previous mode.
	 */
	final private int WIDGET_ID_BTN_BACK = 1;
	final private int WIDGET_ID_CATEGORY = 1000;


	/**
	 * First-level category names, set in onInit before initControls copies them into leftAdapt, so
	 * initControls must not run before onInit has loaded them.
	 */
	private List<String> hotTypes = null;
	
	private HFExpandableListWidget lstLeft = null;
	private HFExpandableListWidget lstRight = null;
	private LeftHMIMenusAdapter leftAdapt = null;
	private RightHMIMenusAdapter rightAdapt = null;

	/**
	 * Search centre; searchNear sends X as longitude and Y as latitude.
	 */
	private HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();

	private HFBaseWidget.HFOnWidgetClickInterface listener = null;

	private String poiName = "";
	/**
	 * Keyword for the next search, set from the tapped right-list row just before searchNear reads
	 * it.
	 */
	private String searchKey = "";
	
	/**
	 * Index of the highlighted left row: -1 until initControls sets it to 0, then updated on each
	 * left tap and read by LeftHMIMenusAdapter.getGroupData to pick row colors.
	 */
	private int selectLeftPosition = -1;
	

	@Override
	protected String getModeName() {
		return "N21.lay";
	}

	@Override
	protected boolean onInit() {

		// Registered before any search can start, so results from the shared near-search instance
		// are delivered to this mode.
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);

		Intent intent = getIntent();

		poiName = intent.getStringExtra("poiName");
		int poiX = intent.getIntExtra("poiX", 0);
		int poiY = intent.getIntExtra("poiY", 0);
		// A zero in either coordinate counts as missing and both are replaced; e.g. poiX=1200,
		// poiY=0 ends with both X and Y taken from getCenter(0), not only Y.
		if(poiX == 0||poiY==0){

			// The int casts drop any fractional part of the returned coordinates.
			HPDefine.HPWPoint mHPWPoint =CldModeUtils.getCenter(0);
			poiX =  (int) mHPWPoint.getX();
			poiY =  (int) mHPWPoint.getY();

		}

		mCurrentPoint.setX(poiX);
		mCurrentPoint.setY(poiY);

		hotTypes = CldPoiSearchUtil.getNearHotType(4);
		CldLog.p("hotTypes.size() ="+hotTypes.size());
		initControls();

		return super.onInit();
	}
	
	/**
	 * Builds a category-sourced nearby search around mCurrentPoint for the current searchKey. It
	 * shows a loading progress that stays up until onGetPoiSearchResult cancels it; the only
	 * caller here passes page 0.
	 */
	private void searchNear(int pageNum) {
		CldStatisticUtils.startSearchInit();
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
	

	@Override
	protected boolean initControls() {

		
		listener = new CMOnCtrlClickListener();
		// The shared landscape controls get the same listener as the back button, so
		// CMOnCtrlClickListener handles their clicks first through onCommClickLandHandler.
		CldModeUtils.initCommonLandControls(getCurrentMode(), listener);

		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", listener);
		
		lstLeft = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
				"lstLeft");
		lstRight = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
				"lstRight");

		// The constructor argument picks the behavior in HMIPlaceListGroupClickListener: 0 selects
		// a left category, 1 runs a search for a right entry.
		lstLeft.setOnGroupClickListener(new HMIPlaceListGroupClickListener(0));
		lstRight.setOnGroupClickListener(new HMIPlaceListGroupClickListener(1));
		leftAdapt = new LeftHMIMenusAdapter();
		leftAdapt.getList().addAll(hotTypes);
		lstLeft.setAdapter(leftAdapt);

		lstLeft.notifyDataChanged();
		// Expand List
		lstLeft.expandGroup(-1);
		
		// Left row 0 starts selected, so the right list opens with the second-level entries of the
		// first category and row 0 is drawn highlighted.
		selectLeftPosition = 0;
		List<String> rightList = CldPoiSearchUtil.getNearHot2Level(selectLeftPosition);
		updateRightList(rightList);
	
		

		return true;
	}

	
	/**
	 * Replaces the right list content with list. The first call creates and attaches the adapter;
	 * later calls clear and refill that same adapter. Callers set selectLeftPosition before
	 * calling, because the left list is redrawn here so its highlight follows the new selection.
	 */
	private void updateRightList(List<String> list){

		if (rightAdapt == null) {
			rightAdapt = new RightHMIMenusAdapter();
			rightAdapt.getList().addAll(list);

			lstRight.setAdapter(rightAdapt);
			lstRight.notifyDataChanged();
		} else {
			rightAdapt.getList().clear();
			rightAdapt.getList().addAll(list);
			lstRight.notifyDataChanged();
		}
		
		lstRight.expandGroup(-1);

		if (lstLeft != null) {
			lstLeft.notifyDataChanged();
			lstLeft.expandGroup(-1);
		}
	}
	
	/**
	 * 一级 适配器
	 */
	private class LeftHMIMenusAdapter implements
	HFExpandableListWidget.HFExpandableAdapterWidget {

		/**
		 * getGroupData casts each entry to String, so only strings may be added here.
		 */
		private List<Object> list = new ArrayList<Object>();

		public List<Object> getList() {
			return list;
		}

		public int getGroupCount() {
			
			CldLog.p("list.size() ="+list.size());
			
			return list.size();
		}

		/**
		 * Fills a row layer with the name at groupIndex and colors it by comparing groupIndex with
		 * selectLeftPosition. For example, with selectLeftPosition 2, row 2 gets c_00C670 text on
		 * six_303b46 and every other row gets six_8996a2 text on six_1e242a.
		 */
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;

			HFLabelWidget lblLeft = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblLeft");
			lblLeft.setText((String) list.get(groupIndex));			

		if(selectLeftPosition == groupIndex) {
			((TextView) lblLeft.getObject()).setTextColor(getResources()
					.getColor(R.color.c_00C670));
			layer.setBackgroundColor(getResources().getColor(
					R.color.six_303b46));
			} else {
				((TextView) lblLeft.getObject()).setTextColor(getResources()
						.getColor(R.color.six_8996a2));
				layer.setBackgroundColor(getResources().getColor(
						R.color.six_1e242a));
		}
			
			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}

	}

	/**
	 * 二级 适配器
	 */
	private class RightHMIMenusAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {

		private List<Object> list = new ArrayList<Object>();

		public List<Object> getList() {
			return list;
		}

		public int getGroupCount() {
			return list.size();
		}

		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFLabelWidget lblRight = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblRight");
			// The row text shown here is the same string the group click listener later reads back
			// as the search keyword.
			lblRight.setText(list.get(groupIndex).toString());

			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}

	}
	

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onReEnter() {
		// Registers again on return because another mode, such as CldModeN1_H, sets itself as
		// listener on the same shared instance.
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		if (lstLeft != null) {
			lstLeft.notifyDataChanged();
			lstLeft.expandGroup(-1);
		}
		if (lstRight != null) {
			lstRight.notifyDataChanged();
			lstRight.expandGroup(-1);
		}
		return super.onReEnter();
	}

	/**
	 * 内部类--控件点击事件
	 * 
	 */
	private class CMOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			// The common landscape handler gets the click first; when it returns true, the
			// mode-specific switch is skipped.
			if (CldModeUtils.onCommClickLandHandler(CldModeN11_H.this,
					widget.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(),
					getApplication())) {
				return;
			}
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			
			default:
				break;

			}
		}

	}
	
	/**
	 * 地点一级菜单点击事件
	 */
	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		/**
		 * 0 for the left list, anything else for the right list, as checked in OnClick.
		 */
		private int type = 0;
		
		/**
		 * @param type 0 left , 1 right 
		 */
		public HMIPlaceListGroupClickListener(int type) {
			this.type = type;
		}

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition) {
			
			if(type == 0){
				//left 不跳转
				selectLeftPosition = groupPosition;
				List<String> rightList = CldPoiSearchUtil.getNearHot2Level(groupPosition);
				updateRightList(rightList);

			}else{
				// The text of the tapped right row becomes the keyword, and the search starts from
				// page 0.
				searchKey = rightAdapt.getList().get(groupPosition).toString();
				searchNear(0);
			}
		}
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

	@Override
	public void onGetPoiSearchResult(final int errorCode,
			final CldSearchResult result) {
		// The progress is cancelled before the activity check, so it is closed even when the
		// fragment is no longer attached and the result is dropped.
		CldProgress.cancelProgress();
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A non-zero error shows the offline-map message. Success with at least one
					// POI opens CldModeB6. Anything else shows the no-result message.
					if (errorCode != 0) {
						Toast.makeText(
								getContext(),
								getResources().getString(
										R.string.common_network_offline_map),
								Toast.LENGTH_SHORT).show();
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
