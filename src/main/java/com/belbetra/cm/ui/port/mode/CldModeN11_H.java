/*
 * Lets the user pick a nearby-search category in two linked lists and then searches around a
 * point. onInit registers this fragment as the listener on the shared near-search singleton. It
 * takes the point from the intent, or from the map center when a coordinate is 0, loads the
 * first-level categories and builds the lists. Tapping a left row stores its index and reloads the
 * right list with that row's second-level names. Tapping a right row uses its text as the keyword
 * and searches page 0. onGetPoiSearchResult closes the progress dialog and, on the UI thread,
 * either opens mode B6 or shows a toast.
 */
package com.belbetra.cm.ui.port.mode;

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

import com.belbetra.cm.frame.CldNaviCtx;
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

public class CldModeN11_H extends BaseHFModeFragment implements CldOnPoiSearchResultListener {

	/**
	 * x is sent as longitude and y as latitude in searchNear.
	 */
	private HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
	private String poiName = "";
	private String searchKey = "";
	final private int WIDGET_ID_CATEGORY = 1000 ;
	final private int WIDGET_ID_BTN_BACK = 1;
	/**
	 * Index of the highlighted left row. It starts at -1, is set to 0 in initControls, and is
	 * compared in LeftHMIMenusAdapter.getGroupData.
	 */
	private int selectLeftPosition = -1;

	private HFBaseWidget.HFOnWidgetClickInterface listener = null;

	private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget hfWidget) {
			// Shared landscape controls are handled first. A true result means the click was
			// consumed, and the local switch is skipped.
			if (CldModeUtils.onCommClickLandHandler(CldModeN11_H.this, hfWidget.getId(),
					CldNvBaseEnv.getHpSysEnv(), getResources(), getApplication())) {
				return;
			}

			switch (hfWidget.getId()) {
				case WIDGET_ID_BTN_BACK:
					HFModesManager.returnMode();
					break;

			}
		}
	}

	// ***Group点击事件监听类***
	protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		/**
		 * 0 marks the left list. Any other value is treated as the right list.
		 */
		private int type = 0;

		public HMIPlaceListGroupClickListener(int type) {
			this.type = type;
		}

		@Override
		public void OnClick(HFBaseWidget listWidget, HFLayerWidget subButton, int id) {
			if (type == 0) { // 左
				selectLeftPosition = id;
				List<String> menuList = CldPoiSearchUtil.getNearHot2Level(id);
				updateRightList(menuList);
			} else {
				// The right list item's text becomes the search keyword, so the right adapter must
				// already hold the list shown on screen.
				searchKey = rightAdapt.getList().get(id).toString();
				searchNear(0);
			}
		}
	}

	// ***List左端***
	private HFExpandableListWidget lstLeft = null;

	// ***List右端***
	private HFExpandableListWidget lstRight = null;

	// ***List左端Adapter***
	private LeftHMIMenusAdapter leftAdapt = null;

	// ***List右端Adapter***
	private RightHMIMenusAdapter rightAdapt = null;

	private List<String> hotTypes = null;

	@Override
	protected boolean onInit() {
		// The near-search object is a singleton with one result listener, so this mode claims it
		// here and again in onReEnter.
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		Intent intent = getIntent();
		poiName = intent.getStringExtra("poiName");
		int intentPoiX = intent.getIntExtra("poiX", 0);
		int intentPoiY = intent.getIntExtra("poiY", 0);
		// If either coordinate is 0, both are replaced by the map center. For example, poiX=0 and
		// poiY=400 gives the center's x and y, not (0, 400).
		if(intentPoiX == 0 || intentPoiY == 0){
			HPDefine.HPWPoint pCenter2 = CldModeUtils.getCenter(0);
			intentPoiX = (int) pCenter2.x;
			intentPoiY = (int) pCenter2.y;
		}
		mCurrentPoint.x = intentPoiX;
		mCurrentPoint.y = intentPoiY;
		// Must be loaded before initControls, which copies it into the left adapter.
		hotTypes = CldPoiSearchUtil.getNearHotType(4);
		CldLog.p("hotTypes.size() ="+hotTypes.size());
		initControls();
		return super.onInit();
	}

	private void searchNear(int pageNum) {
		CldStatisticUtils.startSearchInit();
		// The dialog opened here is closed in onGetPoiSearchResult when the result arrives.
		showProgress(getResources().getString(R.string.loading));
		CldPoiNearSearchOption option = new CldPoiNearSearchOption();
		option.location.longitude = mCurrentPoint.x;
		option.location.latitude = mCurrentPoint.y;
		option.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
		// Passed unchanged, with the default sort and the page size from CldPoiSearchUtil.
		option.radius = -1;
		option.pageNum = pageNum;
		option.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		option.keyword = searchKey;
		option.searchFrom = ProtSearch.SearchFrom.FROM_CATEGORY;
		CldPoiNearSearch.getInstance().searchNearby(option);
	}

	@Override
	protected boolean initControls() {
		listener = new CMOnCtrlClickListener();
		CldModeUtils.initCommonLandControls(getCurrentMode(), listener);
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", listener);
		lstLeft = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstLeft");
		lstRight = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstRight");
		// 注册左右点击事件
		lstLeft.setOnGroupClickListener(new HMIPlaceListGroupClickListener(0));
		lstRight.setOnGroupClickListener(new HMIPlaceListGroupClickListener(1));
		// Left Adapter
		leftAdapt = new LeftHMIMenusAdapter();
		leftAdapt.getList().addAll(hotTypes);
		lstLeft.setAdapter(leftAdapt);
		lstLeft.notifyDataChanged();
		lstLeft.expandGroup(-1);
		// Row 0 is highlighted, and its second-level list fills the right side, so both lists
		// start consistent.
		selectLeftPosition = 0;
		updateRightList(CldPoiSearchUtil.getNearHot2Level(0));
		return true;
	}

	private void updateRightList(List<String> listNearbyType) {
		// The right adapter is created on first use. Later calls clear its list and refill it in
		// place rather than replacing the adapter.
		if (rightAdapt == null) {
			// Right Menu Adapter
			rightAdapt = new RightHMIMenusAdapter();
			rightAdapt.getList().addAll(listNearbyType);
			lstRight.setAdapter(rightAdapt);
			lstRight.notifyDataChanged();
		} else {
			// 清掉全部
			rightAdapt.getList().clear();
			rightAdapt.getList().addAll(listNearbyType);
			lstRight.notifyDataChanged();
		}
		lstRight.expandGroup(-1);
		// The left list is redrawn as well, so the highlight moves to the newly selected row.
		if (lstLeft != null) {
			lstLeft.notifyDataChanged();
			lstLeft.expandGroup(-1);
		}
	}

	// 左
	@SuppressWarnings("unchecked")
	private class LeftHMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		/**
		 * Holds the first-level category strings. getGroupData casts each entry back to String.
		 */
		private List<Object> list = new ArrayList<Object>();

		@Override
		public int getGroupCount() {
			CldLog.p("list.size() ="+list.size());
			return list.size();
		}

		public List<Object> getList() {
			return list;
		}

		@Override
		public View getGroupData(int nGrouPosition, View convView) {
			View v = convView;
			HFLayerWidget ly = (HFLayerWidget) v;
			HFLabelWidget tv1 = (HFLabelWidget) CldModeUtils.findWidgetByName(ly, "lblLeft");

			final String strText = (String) list.get(nGrouPosition);
			tv1.setText(strText);
			// The selected row gets a highlight text color and a darker background. Every other
			// row is reset, because row views are reused.
			if (selectLeftPosition == nGrouPosition) {
				TextView tv = (TextView) (tv1.getObject());
				tv.setTextColor(getResources().getColor(R.color.c_00C670));
				ly.setBackgroundColor(getResources().getColor(R.color.six_303b46));
			} else {
				TextView tv = (TextView) (tv1.getObject());
				tv.setTextColor(getResources().getColor(R.color.six_8996a2));
				ly.setBackgroundColor(getResources().getColor(R.color.six_1e242a));
			}
			return convView;
		}

		@Override
		public int getChildCount(int groupPosition) {
			// No rows have children, so the list behaves as a flat list.
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convView) {
			return convView;
		}

	}

	// 右
	@SuppressWarnings("unchecked")
	private class RightHMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		private List<Object> list = new ArrayList<Object>();

		@Override
		public int getGroupCount() {

			return list.size();
		}

		public List<Object> getList() {
			return list;
		}

		@Override
		public View getGroupData(int nGrouPosition, View convView) {
			View v = convView;
			HFLayerWidget ly = (HFLayerWidget) v;
			HFLabelWidget tv1 = (HFLabelWidget) CldModeUtils.findWidgetByName(ly, "lblRight");
			// Uses toString rather than a cast, which matches how the click listener reads the
			// same entries.
			final String strText = list.get(nGrouPosition).toString();
			tv1.setText(strText);
			return convView;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convView) {
			return convView;
		}
	}

	@Override
	protected String getModeName() {
		// Loads the "N21.lay" layout, not one named after this class.
		return "N21.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onReEnter() {
		// Takes the search listener back from any mode that replaced it while this one was
		// covered, then refreshes both lists.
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

	private void showProgress(String title) {
		CldProgress.showProgress(title, new CldProgress.CldProgressListener() {
			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
		// The progress dialog is closed before the attachment check, so it does not stay open when
		// the fragment is detached.
		CldProgress.cancelProgress();
		if (getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any non-zero error code shows the offline-map message and skips the result
				// check.
				if(errorCode != 0){
					Toast.makeText(getContext(), getResources().getString(R.string.common_network_offline_map), Toast.LENGTH_SHORT).show();
					return ;
				}
				// Opens mode B6 only when at least one POI came back. A null result and an empty
				// result both show the no-result toast.
				if (result != null && result.pois.size() > 0) {
					HFModesManager.createMode(CldNaviCtx.getClass("B6"));
				} else {
					Toast.makeText(getContext(), getResources().getString(R.string.searchnoresult), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}
}
