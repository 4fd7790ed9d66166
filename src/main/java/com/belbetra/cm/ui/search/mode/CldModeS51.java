/*
 * Shows the stored search history as a list and, when an entry is tapped, runs a keyword POI
 * search around a current point in the current district. onInit takes the point from intent extras
 * or a map centre, registers this fragment as the search listener, builds the controls, and then
 * works out the district. The district comes from a switched city, from the locator's district, or
 * from an asynchronous reverse lookup. When the history has entries, the list gets one extra row
 * after them; tapping it clears the history once the user confirms. Search results return through
 * onGetPoiSearchResult, which closes the progress box and handles each result type on the UI
 * thread.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.SearchCityBean;
import com.belbetra.cm.ui.search.util.SearchHistoryBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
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
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeS51 extends BaseHFModeFragment implements
		CldOnPoiSearchResultListener {
	/**
	 * Id that initControl binds to the top-left button; HMIOnCtrlClickListener matches it to call
	 * selectPoiCallBack.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	private HFExpandableListWidget mHistoryLstCircum = null;
	HFBaseWidget.HFOnWidgetClickInterface mClickListener = null;
	private HMIHistoryAdapter historyAdapt = null;
	private List<SearchHistoryBean> historyPoiInfo;
	/**
	 * These default district values stay in place until setSearchCity or the asynchronous lookup
	 * replaces them.
	 */
	private int districtId = 440300;
	private String districtName = "\u6df1\u5733\u5e02";
	private String shortName = "";
	private String searchKey = "";
	/**
	 * Search point: poiSearch sends x as longitude and y as latitude.
	 */
	HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();

	public CldModeS51() {
		historyPoiInfo = new ArrayList<SearchHistoryBean>();
	}

	@Override
	protected boolean onInit() {
		// 隐藏软键盘
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = this.getIntent();
		int poiX = intent.getIntExtra("poiX", 0);
		int poiY = intent.getIntExtra("poiY", 0);
		// If either extra is missing or zero, both come from CldModeUtils.getCenter(2); for
		// example, poiX=5 with poiY=0 still falls back to the centre.
		if (poiX == 0 || poiY == 0) {
			HPDefine.HPWPoint center = CldModeUtils.getCenter(2);
			poiX = (int) center.x;
			poiY = (int) center.y;
		}
		mCurrentPoint.x = poiX;
		mCurrentPoint.y = poiY;
		// 注册监听
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		initControls();
		setSearchCity();
		return super.onInit();
	}

	/**
	 * @Title: setSearchCity
	 * @Description: 判断当前定位城市
	 */
	private void setSearchCity() {
		CldLog.p("getLocation CldLocator.isLocationValid()="
				+ CldLocator.isLocationValid());
		// A switched city takes priority. Next comes a valid locator fix, and the map centre is
		// the last resort.
		if (CldPoiSearchUtil.isSwitchedCity()) {
			districtName = CldPoiSearchUtil.getHdistrictName();
			districtId = CldPoiSearchUtil.gethDistrictId();
			shortName = CldPoiSearchUtil.gethShortName();
		} else {
			if (CldLocator.isLocationValid()) {// 如果定位有效
				HPDefine.HPWPoint pt = CldLocator.getLocationPosition();
				// getLocation queries around mCurrentPoint, so the locator position has to be
				// stored before the call.
				mCurrentPoint = pt;
				getLocation(pt);// 获取城市信息
				mCurrentPoint = pt;
				int cityDis = CldLocator.getLocationDistrictID();
				if (cityDis <= 0) {
					getLocation(pt);
				} else {
					// getSingleDistrict(id, 2) returns an array; index 0 is cast to the Integer id
					// and index 1 to the String name.
					districtId = (Integer) CldSearchUtils.getSingleDistrict(
							cityDis, 2)[0];
					districtName = (String) CldSearchUtils.getSingleDistrict(
							cityDis, 2)[1];
					shortName = CldSearchUtils.getDistrictShortName(districtId);
				}
			} else {
				getLocation(CldMapApi.getNMapCenter());
			}
		}
	}

	/**
	 * @Title: getLocation
	 * @Description: 根据点获取地点信息
	 * @param point
	 * @return void
	 */
	private void getLocation(HPDefine.HPWPoint point) {
		// The lookup is asynchronous, so the district fields can still hold their earlier values
		// if a search starts before the callback arrives.
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT,
				mCurrentPoint, getContext(), false, new CldPositonInfos.PositionListener() {
					@Override
					public void onPositionCallBack(
							final CldPositonInfos.PositionInfor mPositionInfor, boolean isCancel) {
						// The callback can arrive after the fragment has detached; with no
						// activity it returns before posting to the UI thread.
						if (getActivity()==null){
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							  @Override
							public void run() {
								// Only a positive district id replaces the fields; otherwise the
								// previous district stays.
								if (mPositionInfor.districtId > 0) {
									districtId = (Integer) CldSearchUtils
											.getSingleDistrict(
													mPositionInfor.districtId,
													2)[0];
									districtName = (String) CldSearchUtils
											.getSingleDistrict(
													mPositionInfor.districtId,
													2)[1];
									shortName = CldSearchUtils
											.getDistrictShortName(districtId);
								}
							}
						});
					}
				}, true,false);
	}

	@Override
	protected boolean initControls() {
		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
		// 顶栏左侧图标事件监听
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft",
				mClickListener = new HMIOnCtrlClickListener());
		// 通用横竖屏控件管理
		CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
		// The list widget must be found before displaySearchHistory, which sets its visibility and
		// adapter.
		mHistoryLstCircum = (HFExpandableListWidget) CldModeUtils
				.findWidgetByName(this, "ListHistory");
		mHistoryLstCircum
				.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		displaySearchHistory();

		return true;
	}

	private void clearSearchHistory() {
		// On confirmation, every SearchHistoryBean row is deleted and the list reloads, so the
		// empty label appears.
		CldPromptDialog.createPromptDialog(getContext(), null, "\u786e\u5b9a\u8981\u6e05\u7a7a\u5386\u53f2\u8bb0\u5f55\u5417?",
				"\u6e05\u7a7a", "\u53d6\u6d88", new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {
						CldDbUtils.deleteAll(SearchHistoryBean.class);
						ToastDialog.showToast(getContext(), "\u5220\u9664\u6210\u529f!");
						displaySearchHistory();
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * @Title: displaySearchHistory
	 * @Description: 显示搜索历史
	 */
	private void displaySearchHistory() {
		// Reloads the history from CldPoiSearchUtil on every call and copies it into the adapter's
		// own list.
		historyPoiInfo.clear();
		historyPoiInfo.addAll(CldPoiSearchUtil.getSearchHistoryLst());
		HFLabelWidget labelW = this.getLabel("lblNoneHistory");
		// With no history, the list is hidden and the none label is shown instead.
		if (historyPoiInfo.size() <= 0) {
			mHistoryLstCircum.setVisible(false);
			labelW.setVisible(true);
		} else {
			labelW.setVisible(false);
			mHistoryLstCircum.setVisible(true);
		}
		// The adapter is created and attached only once; later calls refill its list in place,
		// notify the widget and expand the groups again.
		if (historyAdapt == null) {
			historyAdapt = new HMIHistoryAdapter();
			historyAdapt.getList().clear();
			historyAdapt.getList().addAll(historyPoiInfo);
			mHistoryLstCircum.setAdapter(historyAdapt);
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);
		} else {
			historyAdapt.getList().clear();
			historyAdapt.getList().addAll(historyPoiInfo);
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);
		}
	}

	/**
	 * 搜索
	 */
	private void search() {
		poiSearch(0, searchKey);
	}

	/**
	 * 按关键字在当前城市搜索POI
	 * @param pageNum
	 * @param keyword
	 */
	public void poiSearch(int pageNum, String keyword) {
		CldPoiCitySearchOption option = new CldPoiCitySearchOption();
		// A positive id is sent as a string along with its full name, for example 123 becomes
		// "123". Otherwise the district name is sent as the city.
		if (districtId > 0) {
			option.city = districtId + "";
			option.cityTX = CldSearchUtils.getDistrictFullName(districtId,
					false);
		} else {
			option.city = districtName;
		}
		option.keyword = keyword;
		// pageNum comes from the caller; search() always asks for page 0.
		option.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		option.pageNum = pageNum;
		option.searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
		if (mCurrentPoint != null) {
			option.location.longitude = mCurrentPoint.x;
			option.location.latitude = mCurrentPoint.y;
		}
		option.isRoutEnd = true;
		option.searchFrom = ProtSearch.SearchFrom.FROM_HISTORY;
		// The result arrives asynchronously through onGetPoiSearchResult.
		CldPoiSearch.getInstance().searchJustPOI(option);
	}

	@Override
	public void onStop(){
		CldLog.p("onStoponStop");
		super.onStop();
	}
	
	private void promptSearch(final String promptStr) {
		// Posting to the UI thread lets this be called from any thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), promptStr, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	protected boolean onReEnter() {
		// 注册监听
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		return super.onReEnter();
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument argument) {
		// 按键事件：返回键回调选点
		if (argument.eventType == HPWidgetEventType.eWidgetEventType_Key && argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
			// Every event of this type is consumed, including
			// other keys, so none of them reach the base class.
			if (argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
				CldPoiSearchUtil.selectPoiCallBack();
			}
			return true;
		}
		return super.onMessageProc(argument);
	}

	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget ctrl) {
			//处理通用按钮
			if (CldModeUtils.onCommClickLandHandler(CldModeS51.this,
					ctrl.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(),
					getApplication()))
				return;
			switch (ctrl.getId()) {
				case WIDGET_ID_BTN_BACK:
					CldPoiSearchUtil.selectPoiCallBack();
					break;
			}
		}
	};

	private void showProgress(String message) {
		CldProgress.showProgress(message, new CldProgress.CldProgressListener() {

			@Override
			public void onCancel() {
			}
		});
	}

	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget arg0, HFLayerWidget arg1,
				int groupPosition) {
			// Because of the extra trailing row, a position equal to the entry count is the clear
			// row. With 3 entries, positions 0 to 2 search and position 3 clears. Clicks on an
			// empty list are ignored.
			if (historyAdapt.getList().size() > 0) {
				if (historyAdapt.getList().size() == groupPosition) {
					clearSearchHistory();
				} else {
					SearchHistoryBean history = (SearchHistoryBean) historyAdapt
							.getList().get(groupPosition);
					history.getPoiX();
					history.getPoiY();
					String keyString = history.getPoiName();
					history.getPoiId();
					// searchKey has to be set before search(), because poiSearch and the result
					// handler both read it.
					searchKey = keyString;
					// The progress box is dismissed at the start of onGetPoiSearchResult.
					showProgress(getResources().getString(R.string.loading));
					search();
				}
			}
		}
	}

	/**
	 * Adapter with one group per history entry plus a trailing row and no children.
	 */
	private class HMIHistoryAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		private List<Object> list = new ArrayList<Object>();

		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			// The trailing row is added only when there are entries, so an empty history gives 0
			// groups.
			if (list.size() > 0) {
				return list.size() + 1;
			}
			return list.size();
		}

		@Override
		public View getGroupData(int gidx, View v) {
			HFLayerWidget in_out_circum = (HFLayerWidget) v;
			HFImageWidget imgHistory = (HFImageWidget) CldModeUtils
					.findWidgetByName(in_out_circum, "imgHistory");
			HFLabelWidget lblHistory = (HFLabelWidget) CldModeUtils
					.findWidgetByName(in_out_circum, "lblHistory");
			HFLabelWidget lblEmpty = (HFLabelWidget) CldModeUtils
					.findWidgetByName(in_out_circum, "lblEmpty");
			@SuppressWarnings("unused")
			HFButtonWidget btnDelete = (HFButtonWidget) CldModeUtils
					.findWidgetByName(in_out_circum, "btnDelete");
			// An index past the end of the list is the trailing row; it shows lblEmpty and hides
			// the name and icon.
			if (list.size() > gidx) {
				SearchHistoryBean historyItem = (SearchHistoryBean) list
						.get(gidx);
				String cityName = historyItem.getPoiName();
				historyItem.getDistrictName();
				lblHistory.setText(cityName);
				lblEmpty.setVisible(false);
				lblHistory.setVisible(true);
				imgHistory.setVisible(true);
			} else {
				lblEmpty.setVisible(true);
				lblHistory.setVisible(false);
				imgHistory.setVisible(false);
			}
			return v;
		}

		@Override
		public int getChildCount(int arg0) {
			return 0;
		}

		@Override
		public View getChildData(int arg0, int arg1, View v) {
			return v;
		}
	}

	class OnItemLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener {

		@Override
		public void onItemLongClick(View arg0, boolean arg1, final int position,
				int arg2) {
			// Long clicks on an empty list or on the trailing row (position >= size) do nothing.
			if (historyAdapt.getList().size() <= 0
					|| position >= historyAdapt.getList().size())
				return;
			CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
					null, "\u786e\u5b9a\u5220\u9664\u6b64\u6761\u641c\u7d22\u5386\u53f2?", "\u786e\u5b9a", "\u53d6\u6d88",
					new CldPromptDialog.PromptDialogListener() {

						@Override
						public void onSure() {
							try {
								CldDbUtils.getDbInstance().delete(
										SearchCityBean.class,
										WhereBuilder
												.b("poiName",
														"=",
														((SearchHistoryBean) historyAdapt
																.getList().get(
																		position))
																.getPoiName()));
							} catch (DbException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	@Override
	public void onGetPoiSearchResult(final int errorCode,
			final CldSearchResult result) {
		// The progress box is closed first, even when the fragment has already detached.
		CldProgress.cancelProgress();
		if (getActivity() == null) {
			return;
		}
		// A null result or a null poi list becomes an empty list, so the size checks below are
		// safe.
		final List<CldSearchSpec.CldPoiInfo> mPoiSpecList;
		if (result != null && result.pois != null) {
			mPoiSpecList = result.pois;
		} else {
			mPoiSpecList = new ArrayList<CldSearchSpec.CldPoiInfo>();
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any nonzero error code shows the network message, and the result is ignored.
				if (errorCode != 0) {
					promptSearch(getResources().getString(
							R.string.common_network_abnormal));
					return;
				}
				switch (result.resultType) {
				case RESULT_SEARCH: {
					// A non-empty search result stores the keyword in the history and calls
					// getHSearchResult with the current district; an empty one opens CldModeS31.
					if (mPoiSpecList.size() > 0) {
						//设置历史记录
						CldPoiSearchUtil.addSearchHistory(searchKey, null, "",
								null, null, false);
						CldPoiSearchUtil.getHSearchResult(getContext(),
								searchKey, districtName, districtId);
					} else {
						HFModesManager
								.createMode(CldModeS31.class);
					}
					break;
				}
				// Location results are recorded and forwarded without checking how many pois came
				// back.
				case RESULT_LOCATION: {
					//设置历史记录
					CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null,
							null, false);
					CldPoiSearchUtil.getHSearchResult(getContext(), searchKey,
							districtName, districtId);
					break;
				}
				case RESULT_RGEO: {
					List<CldSearchSpec.CldPoiInfo> poiResult = new ArrayList<CldSearchSpec.CldPoiInfo>();
					// Uses the first reverse-geocoded poi: its name, address, uid, position and
					// first routing point go into the history with the flag set to true, and the
					// address is passed where other cases pass the district name.
					if (result.rgeo != null && result.rgeo.pois.size() > 0) {
						poiResult.addAll(result.rgeo.pois);
						String name = result.rgeo.pois.get(0).name;
						String address = result.rgeo.pois.get(0).address;
						String uid = result.rgeo.pois.get(0).uid;
						// This local point shadows the field, so the field's search point stays
						// unchanged.
						HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
						mCurrentPoint.x = result.rgeo.pois.get(0).getX();
						mCurrentPoint.y = result.rgeo.pois.get(0).getY();
						int x = 0;
						int y = 0;
						// Routing coordinates are cast to int, and with no routing points the
						// start point stays (0,0).
						if (result.rgeo.pois.get(0).routingLatLngs.size() > 0) {
							x = (int) result.rgeo.pois.get(0).routingLatLngs.get(0).longitude;
							y = (int) result.rgeo.pois.get(0).routingLatLngs.get(0).latitude;
						}
						HPDefine.HPWPoint mBeginPoint = new HPDefine.HPWPoint();
						mBeginPoint.x = x;
						mBeginPoint.y = y;
						//设置历史记录
						CldPoiSearchUtil.addSearchHistory(name, address, uid,
								mCurrentPoint, mBeginPoint, true);
						CldPoiSearchUtil.getHSearchResult(getContext(), name,
								address, districtId);
					} else {
						HFModesManager
								.createMode(CldModeS31.class);
					}
					break;
				}
				default:
					break;
				}
			}
		});
	}

	@Override
	protected String getModeName() {
		return "R52.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
}
