/*
 * Shows bus-line search results one page at a time from the shared busline search object, and
 * moves between pages with pull gestures. initControls reads the last result and the search option
 * to fill the list, set the title and work out the page count. The footer and header gestures call
 * searchTransit, and the asynchronous answer arrives in onGetBuslineSearchResult, which replaces
 * the list and redraws the page hints. currentPage and pageCount are shared by the gesture
 * listener, updateHeadAndFoot and the result callback. Tapping a line requests its detail by id
 * and opens CldModeP3 when that succeeds.
 */
package com.belbetra.cm.ui.search.mode;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.search.util.CldBuslineSearchUtil;
import com.belbetra.cm.ui.search.util.CldLVWGestureListener;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldBusLineSearchOption;
import com.belbetra.mapapi.search.app.api.CldOnBuslineSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.busline.BusLineDetailSearchOption;
import com.belbetra.mapapi.search.busline.CldBuslineSearch;
import com.belbetra.nv.util.CldNaviUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路搜索结果列表
 */
public class CldModeS61 extends BaseHFModeFragment implements CldOnBuslineSearchResultListener {

	/**
	 * Id given to the back button in initControls; CMOnCtrlClickListener matches this id to return
	 * to the previous mode.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;//返回按钮
	private HMITransitAdapter adapter;
	private HFLabelWidget lblDrop;
	private HFImageWidget imgDrop;
	private HFLabelWidget lblPull;
	private HFImageWidget imgPull;
	HFLayerWidget mFootLayer;
	HFLayerWidget mHeadLayer;
	private HFLabelWidget lblMiddleDrop;
	private HFLabelWidget lblMiddlePull;

	private HFExpandableListWidget mSearchLstCircum = null;

	/**
	 * Shared search object obtained from CldBuslineSearchUtil; it holds the last option and
	 * results that initControls reads, and this mode registers itself on it as the result
	 * listener.
	 */
	private CldBuslineSearch buslineSearch = CldBuslineSearchUtil.getBuslineSearch();

	@Override
	protected boolean onInit() {
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		// The listener has to be set before any page request from the gestures, since page answers
		// come back only through onGetBuslineSearchResult.
		buslineSearch.setOnBuslineSearchResultListener(this);
		mSearchLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListBus");
		listener = new CMOnCtrlClickListener();
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", listener);
		mSearchLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		// The footer gets true and the header false; that flag arrives as the direction argument
		// of OnLVWGestureEvent, so true means a pull-up for the next page.
		mSearchLstCircum.setOnFootorPullUpListener(new CldLVWGestureListener(true, mOnLVWGestureEventListener));
		mSearchLstCircum.setOnHeaderPullDownListener(new CldLVWGestureListener(false, mOnLVWGestureEventListener));
		mSearchLstCircum.setPullUpEnable(true);
		mSearchLstCircum.setPullDownEnable(true);
		CldBusLineSearchOption busLineSearchOption = buslineSearch.getBusLineSearchOption();
		String keyword = busLineSearchOption.keyword;
		getLabel("lblTitle").setText(keyword);//搜索关键字
		// The screen opens on the first page, using the results the search object already holds.
		currentPage = 1;
		ArrayList<Object> list = new ArrayList<>();
		list.addAll(buslineSearch.getLastBusLines().buslines);
		updateSearchList(list);

		int totalCount = buslineSearch.getLastBusLines().totalCount;
		pageCapacity = buslineSearch.getBusLineSearchOption().pageCapacity;
		// Rounds up: totalCount 23 with pageCapacity 10 leaves remainder 3, giving 2 + 1 = 3
		// pages; totalCount 20 gives exactly 2; totalCount 0 gives 0, so the footer shows the
		// no-more message at once.
		int pageIndu = totalCount % pageCapacity;//页数不满每页搜索上限时
		pageCount = pageIndu == 0 ? totalCount / pageCapacity : totalCount / pageCapacity + 1;

		View footorView = mSearchLstCircum.getFootorView();
		View headerView = mSearchLstCircum.getHeaderView();

		// The list's footer and header views are layers holding the hint labels and arrow images
		// that updateHeadAndFoot and the gesture listener toggle.
		mFootLayer = (HFLayerWidget) footorView;
		mHeadLayer = (HFLayerWidget) headerView;
		lblDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull");
		lblMiddleDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull2");
		lblMiddleDrop.setText("当前是第一页，没有上一页~");
		imgDrop = (HFImageWidget) mHeadLayer.findWidgetByName("imgPull");
		lblPull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull1");
		lblMiddlePull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull3");
		lblMiddlePull.setText("没有更多结果啦~");
		imgPull = (HFImageWidget) mFootLayer.findWidgetByName("imgPull1");
		updateHeadAndFoot();
		return true;
	}


	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected String getModeName() {
		return "S61.lay";
	}

	@Override
	public void onGetBuslineSearchResult(int errorCode, final CldBuslineResult result) {
		// Progress is closed before the detach check, so it is dismissed even when the mode has no
		// activity any more.
		CldProgress.cancelProgress();
		if(getActivity()==null) return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The page number is read from the search object rather than from the request, so
				// the hints follow the page the search object reports.
				currentPage = buslineSearch.getPageNum();
				if (errorCode == 0) {
					// A successful but empty answer keeps the rows already shown; only a non-empty
					// page replaces them.
					if (result != null && result.buslines != null && result.buslines.size() > 0) {
						ArrayList<Object> list = new ArrayList<>();
						list.addAll(result.buslines);
						updateSearchList(list);
					}
				} else {
					Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
				}
				// Both refresh states are ended whichever gesture started the request, and on
				// error as well, so the list leaves its loading state.
				mSearchLstCircum.onFooterRefreshComplete();
				mSearchLstCircum.onHeaderRefreshComplete();
				updateHeadAndFoot();
			}
		});
	}

	/**
	 * Replaces the whole row list instead of appending, since each page is shown on its own; the
	 * adapter is created and attached only on the first call.
	 */
	private void updateSearchList(List<Object> list){
		if (adapter != null) {
			adapter.getList().clear();
			adapter.getList().addAll(list);
			mSearchLstCircum.notifyDataChanged();
			mSearchLstCircum.expandGroup(-1);
		} else {
			adapter = new HMITransitAdapter();
			adapter.getList().addAll(list);
			mSearchLstCircum.setAdapter(adapter);
			mSearchLstCircum.notifyDataChanged();
			mSearchLstCircum.expandGroup(-1);
		}
	}

	private void showProgress(String msg){
		CldProgress.showProgress(msg, new CldProgress.CldProgressListener() {
			@Override
			public void onCancel() {

			}
		});
	}

	private void promptSearchMax(){
		// The toast is posted through runOnUiThread, so the caller need not be on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), "搜索达到最大数", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected boolean onClose() {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected boolean onReEnter() {
		// Registering again on re-entry points the shared search's result callback back at this
		// mode before further pages are requested.
		buslineSearch.setOnBuslineSearchResultListener(this);
		return super.onReEnter();
	}

	/**
	 * Draws the idle hints from currentPage and pageCount. Example: page 2 of 3 shows pull up for
	 * page 3 in the footer and pull down for page 1 in the header; page 3 of 3 shows the no-more
	 * label in the footer.
	 */
	private void updateHeadAndFoot() {
		if (currentPage >= pageCount) {
			lblMiddlePull.setVisible(true);
			imgPull.setVisible(false);
			lblPull.setVisible(false);
		} else {//表示不止一页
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
		} else {//表示不止一页
			lblDrop.setText("下拉加载第" + (currentPage - 1) + "页");
			imgDrop.setImageDrawable(HFModesManager.getDrawable(44250));
			imgDrop.setVisible(true);
			lblDrop.setVisible(true);
			lblMiddleDrop.setVisible(false);
		}
	}

	/**
	 * Each group row is one CldSearchSpec.CldBusLine from list; getChildCount returns 0, so groups
	 * never open into sub-rows.
	 */
	private class HMITransitAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		private List<Object> list = new ArrayList<>();

		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public View getGroupData(int position, View contentView) {
			// The row view passed in is filled and returned; its labels are looked up by name each
			// time it is bound.
			HFLayerWidget layer = (HFLayerWidget) contentView;
			CldSearchSpec.CldBusLine info = (CldSearchSpec.CldBusLine) list.get(position);
			String starttime = info.startTime;//首班时间
			String endtime = info.endTime;//末班时间
			String name = info.name;//公交名字
			HFImageWidget imgHistory = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgHistory");
			HFLabelWidget lblBus = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblBus");
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName");
			HFLabelWidget lblFirst = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblFirst");
			HFLabelWidget lblEnd = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblEnd");

			HFLabelWidget lblFirst1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblFirst1");
			HFLabelWidget lblEnd1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblEnd1");
			lblFirst1.getObject().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_busline_first));
			lblEnd1.getObject().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_busline_end));
			String names = "";
			String busName = name;
			// A name like "15(A-B)" is split: busName keeps the text before the first '(', here
			// "15", and names is filled by subBusLineName only when a ')' is also present;
			// otherwise names stays empty.
			if (!TextUtils.isEmpty(info.name)) {
				if (info.name.contains("(")) {
					busName = info.name.substring(0, info.name.indexOf("("));
					if (info.name.contains(")")) {
						names = CldPoiSearchUtil.subBusLineName(info.name);
					}
				}
			} else {
				busName = info.name;
			}
			// Lines under construction (1) or planned (2) get a prefix and hide all four time
			// labels, and the else branch turns them back on for operating lines, so every row
			// sets all four explicitly.
			if (info.status == 1) {
				busName = "(在建)" + busName;
				lblFirst.setVisibility(View.GONE);
				lblEnd.setVisibility(View.GONE);
				lblFirst1.setVisibility(View.GONE);
				lblEnd1.setVisibility(View.GONE);
			} else if (info.status == 2) {//状态0表示该站点正常运营；1表示：在建； 2 ：规划;
				busName = "(规划)" + busName;
				lblFirst.setVisibility(View.GONE);
				lblEnd.setVisibility(View.GONE);
				lblFirst1.setVisibility(View.GONE);
				lblEnd1.setVisibility(View.GONE);
			} else {
				lblFirst.setVisibility(View.VISIBLE);
				lblEnd.setVisibility(View.VISIBLE);
				lblFirst1.setVisibility(View.VISIBLE);
				lblEnd1.setVisibility(View.VISIBLE);
			}
			lblBus.setText(busName);//公交线路
			lblName.setText(names);//途经车站
			lblFirst.setText(CldSearchUtils.formTime(starttime));//发车开始时间
			lblEnd.setText(CldSearchUtils.formTime(endtime));//发车结束时间

			return contentView;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View contentView) {
			return contentView;
		}
	}


	/**
	 * 控件事件
	 *
	 */
	private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget hfBaseWidget) {
			switch (hfBaseWidget.getId()) {
				case WIDGET_ID_BTN_BACK:
					HFModesManager.returnMode();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Transit列表事件
	 *
	 */
	protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget hfBaseWidget, HFLayerWidget hfLayerWidget, int index) {
			// The group index maps straight into the adapter list, so the tapped row's CldBusLine
			// supplies the id for the detail request.
			CldSearchSpec.CldBusLine mCldBusLine = (CldSearchSpec.CldBusLine) adapter.getList().get(index);
			if (CldPhoneNet.isNetConnected()) {
				CldProgress.showProgress(CldNaviUtil.getString(R.string.loading_data));
				BusLineDetailSearchOption busLineOption = new BusLineDetailSearchOption();
				busLineOption.id = mCldBusLine.id;
				buslineSearch.searchBusLineDetail(busLineOption);
				// Detail answers go to this separate listener, leaving this mode's page listener
				// in place.
				buslineSearch.setOnBuslineDetailSearchResultListener(new CldOnBuslineSearchResultListener() {
					@Override
					public void onGetBuslineSearchResult(int erroCode, CldBuslineResult result) {
						CldProgress.cancelProgress();
						// Only the first line of the detail answer is handed to
						// CldSearchBusLineUtil before CldModeP3 is created to show it.
						if (erroCode == 0 && result != null && result.buslines.size() > 0) {
							CldSearchBusLineUtil.getInstance().setmBusLineSpec(result.buslines.get(0));
							HFModesManager.createMode(CldModeP3.class);
						} else {
							ToastDialog.showToast(getContext(), "获取数据失败");
						}
					}
				});
			} else {
				ToastDialog.showToast(getContext(), getResources().getString(R.string.common_network_abnormal));
			}
		}
	}

	private HFBaseWidget.HFOnWidgetClickInterface listener = null;
	/**
	 * Page state shared by the gesture listener, updateHeadAndFoot and the result callback;
	 * currentPage counts from 1 as shown on screen, and pageCount is worked out in initControls.
	 */
	int pageCount = 0;
	int totalCount = 0;
	int currentPage = 0;
	int pageCapacity = 0;
	CldLVWGestureListener.OnLVWGestureEventListener mOnLVWGestureEventListener = new CldLVWGestureListener.OnLVWGestureEventListener() {

		@Override
		public void OnLVWGestureEvent(int event, boolean direction) {
			Log.v("CLDLOG", "eventType:" + event);
			if (getActivity() == null) return;
			if (direction) {
				switch (event) {
					case 0://松开加载提示
						if (currentPage >= pageCount) {
							imgPull.setVisible(false);
							lblPull.setVisible(false);
							lblMiddlePull.setVisible(true);
						} else {
							lblPull.setText("松开加载第" + (currentPage + 1) + "页");
							imgPull.setImageDrawable(HFModesManager.getDrawable(44250));
							imgPull.setVisible(true);
							lblPull.setVisible(true);
							lblMiddlePull.setVisible(false);
						}
						break;
					case 2:
						updateHeadAndFoot();
						break;
					case 1://开始加载
						lblPull.setText(getResources().getString(R.string.listloading));
						imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
						imgPull.setVisible(true);
						lblPull.setVisible(true);
						lblMiddlePull.setVisible(false);
						// The request index is currentPage itself: on page 2 of 3 the option's
						// pageNum becomes 2, while the footer label promised page 3. On the last
						// page no request is made and the refresh is ended at once, so the footer
						// does not stay in its loading state.
						if (currentPage < pageCount) {
							searchTransit(currentPage);
						} else {
							mSearchLstCircum.onFooterRefreshComplete();
							mSearchLstCircum.onHeaderRefreshComplete();
							updateHeadAndFoot();
						}
						break;
					default:
						break;
				}
			} else {
				switch (event) {
					case 0://松开加载提示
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
						break;
					case 2:
						updateHeadAndFoot();
						break;
					case 1://开始加载
						lblDrop.setText(getResources().getString(R.string.listloading));
						imgDrop.setImageDrawable(HFModesManager.getDrawable(41760));
						imgDrop.setVisible(true);
						lblDrop.setVisible(true);
						lblMiddleDrop.setVisible(false);
						// For the previous page the request index is currentPage - 2: from page 3
						// it sends pageNum 1, matching the next-page rule where the index is one
						// less than the page shown.
						if (currentPage >= 2) {
							lblDrop.setText("下拉加载第" + (currentPage - 1) + "页");
							searchTransit(currentPage - 2);
						} else {
							mSearchLstCircum.onFooterRefreshComplete();
							mSearchLstCircum.onHeaderRefreshComplete();
							updateHeadAndFoot();
						}
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Reuses the stored search option and changes only pageNum, so the keyword and page size stay
	 * those of the original search; the answer arrives in onGetBuslineSearchResult.
	 */
	public void searchTransit(int pageNum) {
		CldBusLineSearchOption busLineSearchOption = buslineSearch.getBusLineSearchOption();
		busLineSearchOption.pageNum = pageNum;
		buslineSearch.searchBusLine(busLineSearchOption);
	}
}
