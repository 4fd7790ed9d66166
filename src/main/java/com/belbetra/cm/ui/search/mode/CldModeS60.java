/*
 * Runs a bus line search screen that lists saved transit history, takes a keyword typed (up to 31
 * characters) or spoken, and searches bus lines in the current city. onInit fixes the search
 * point, builds the widgets and loads history, then asks for the district at that point so the
 * title and the search city follow it. The search button and the voice result both call search(0),
 * whose answer comes back in onGetBuslineSearchResult. That method either opens CldModeB1 for
 * several lines, or runs a detail search and opens CldModeP3 for exactly one. searchKey,
 * districtId, districtName and mCurrentPoint are shared by these steps.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldTransitUtil;
import com.belbetra.cm.ui.search.util.TransitHistoryBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldBusLineSearchOption;
import com.belbetra.mapapi.search.app.api.CldOnBuslineSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.busline.BusLineDetailSearchOption;
import com.belbetra.mapapi.search.busline.CldBuslineSearch;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.ols.module.search.parse.ProtSpec;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldModeS60 extends BaseHFModeFragment implements CldOnBuslineSearchResultListener {
	private final int WIDGET_ID_BTN_SEARCH = 1;
	private final int WIDGET_ID_EDIT_SEARCH = 2;
	private final int WIDGET_ID_BTN_BACK = 3;
	private final int WIDGET_ID_BTN_VOICE = 4;
	private final int WIDGET_ID_SWITCHCITY = 5;
	/**
	 * List widget named ListHistory; its rows are built by mAdapter from the adapter's own list.
	 */
	private HFExpandableListWidget mLstCircum = null;
	private HMImAdapterer mAdapter = null;
	private HFEditWidget edtSearch = null;
	private HFLabelWidget lblTitle = null;
	/**
	 * Maximum keyword length; onTextChanged cuts longer input back to this many characters.
	 */
	private final int searchCount = 31;
	/**
	 * Cached copy of the transit history, reloaded from CldTransitUtil by displaySearchHistory.
	 */
	private List<TransitHistoryBean> historyPoiInfo = new ArrayList<TransitHistoryBean>();
	private List<Object> displayPoiInfo = new ArrayList<Object>();
	int count = 0;

	private HFBaseWidget.HFOnWidgetClickInterface listener = null;

	HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
	/**
	 * Defaults used for the search city and title until the district lookup returns a positive id.
	 */
	private int districtId = 10000;
	private String districtName = "北京市"; // 当前城市名称
	/**
	 * Last keyword seen or submitted; onTextChanged compares against it to skip repeated text, and
	 * search sends it as the keyword.
	 */
	private String searchKey = "";

	private CldBuslineSearch buslineSearch;

	public CldModeS60() {
		super();
		buslineSearch = CldBuslineSearch.newInstance();

	}

	@Override
	protected boolean onInit() {

		Intent intent = this.getIntent();
		// The listener must be set before any search runs, or results from buslineSearch would not
		// reach this screen.
		buslineSearch.setOnBuslineSearchResultListener(this);

		int poiX = intent.getIntExtra("poiX", 0);
		int poiY = intent.getIntExtra("poiY", 0);
		// If either coordinate is missing or zero, both are replaced by the point from
		// CldModeUtils.getCenter(2), so a half-given point is never used.
		if (poiX == 0 || poiY == 0) {
			HPDefine.HPWPoint pt = CldModeUtils.getCenter(2);
			poiX = (int) pt.x;
			poiY = (int) pt.y;
		}
		mCurrentPoint.x = poiX;
		mCurrentPoint.y = poiY;
		// Controls are built before getCurrentDistrict, because its callback writes into lblTitle.
		initControls();
		getCurrentDistrict();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {

		mLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "ListHistory");

		listener = new CMOnCtrlClickListener();
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", listener);
		CldModeUtils.initControl(WIDGET_ID_BTN_VOICE, this, "btnVoice",
				listener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_SEARCH, this, "btnSearch",
				listener, false, false);
		CldModeUtils.initControl(WIDGET_ID_SWITCHCITY, this, "btnCity",
				listener, true, true);

		mLstCircum
				.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		CldModeUtils.initEdit(WIDGET_ID_EDIT_SEARCH, this, "edtSearch",
				new CMOnTextChangedListener());

		// The edit widget gets focus and the soft keyboard is requested both with showSoftInput
		// and with a forced toggle, so typing can start at once.
		edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this,
				"edtSearch");
		lblTitle = getLabel("lblTitle");
		edtSearch.getObject().setEnabled(true);
		edtSearch.getObject().setFocusable(true);
		edtSearch.getObject().requestFocus();
		((EditText) edtSearch.getObject()).setBackgroundDrawable(null);

		InputMethodManager inputManager = null;
		inputManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(edtSearch.getObject(),
				InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

		mAdapter = new HMImAdapterer();
		mAdapter.getList().clear();
		// The adapter starts with the stored history, so the list shows history rows before any
		// search.
		historyPoiInfo.addAll(CldTransitUtil.getTransitHistoryList());
		mAdapter.getList().addAll(historyPoiInfo);
		mLstCircum.setAdapter(mAdapter);
		// expandGroup(-1) is repeated after every list refresh in this class; getChildCount is
		// always 0, so rows have no children.
		mLstCircum.expandGroup(-1);
		updateTitlt();
		return true;

	}

	/**
	 * 依据当前中心点请求数据
	 */
	private void getCurrentDistrict() {

		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT,
				mCurrentPoint, getContext(), false,
				new CldPositonInfos.PositionListener() {

					@Override
					public void onPositionCallBack(
							CldPositonInfos.PositionInfor positionInfor, boolean bSuccess) {

						// A non-positive district id leaves the previous city id, name and title
						// unchanged.
						if (positionInfor.districtId <= 0)
							return;
						// getSingleDistrict returns an array whose element 0 is taken as the
						// Integer id and element 1 as the String name.
						districtId = (Integer) CldSearchUtils
								.getSingleDistrict(positionInfor.districtId, 2)[0];
						districtName = (String) CldSearchUtils
								.getSingleDistrict(positionInfor.districtId, 2)[1];
						updateTitlt();
					}
				}, false, false);
	}

	/**
	 * 更新标题
	 */
	private void updateTitlt() {
		// Posted to the UI thread so it can be called from the position callback as well as from
		// initControls.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lblTitle.setText(districtName);

			}
		});
	}

	/**
	 * 搜索达到最多
	 */
	private void promptSearchMax() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), "搜索达到最大数", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 联想词
	 */
	private synchronized void searchAssociate(final String key) {
		if (getActivity() == null) {
			return;
		}
		displayPoiInfo.clear();
		// Keeps only history entries whose name contains the key as a substring; an empty key
		// matches every entry.
		for (int i = 0; i < historyPoiInfo.size(); i++) {
			if (historyPoiInfo.get(i).getPoiName()
					.indexOf(key) >= 0) {
				displayPoiInfo.add(historyPoiInfo.get(i));
			}
		}

		HFButtonWidget btnSearch = getButton("btnSearch");
		btnSearch.setEnabled(true);
		btnSearch.setVisible(true);

		HFButtonWidget btnVoice = getButton("btnVoice");
		btnVoice.setEnabled(false);
		btnVoice.setVisible(false);
		mAdapter.getList().clear();
		displayAssociateList(displayPoiInfo);
		search(0);

	}

	public void search(int page) {
		CldBusLineSearchOption options = new CldBusLineSearchOption();
		// The city is sent as the numeric id in text form when it is positive, for example 10000
		// becomes "10000"; otherwise the city name is sent.
		if (districtId > 0) {
			options.city = districtId + "";
		} else {
			options.city = districtName;
		}
		options.keyword = searchKey;// 关键字
		// The page size comes from CldPoiSearchUtil; page is the zero-based page number passed in,
		// and every caller here asks for page 0.
		options.pageCapacity = CldPoiSearchUtil.getPagecapacity();// 分页时每页的页面大小
		options.pageNum = page;

		// The point's x is sent as longitude and y as latitude.
		options.location.longitude = mCurrentPoint.x;
		options.location.latitude = mCurrentPoint.y;
		buslineSearch.searchBusLine(options);

	}

	/**
	 * 显示联想列表
	 */
	private void displayAssociateList(List<Object> poiInfos) {

		mAdapter.getList().addAll(poiInfos);
		mLstCircum.notifyDataChanged();
		mLstCircum.expandGroup(-1);

	}

	/**
	 * 显示搜索历史记录
	 */
	private void displaySearchHistory() {

		// History is reloaded from storage each time, so entries saved since the screen opened
		// also appear.
		historyPoiInfo.clear();
		historyPoiInfo.addAll(CldTransitUtil.getTransitHistoryList());
		mAdapter.getList().clear();
		mAdapter.getList().addAll(historyPoiInfo);
		mLstCircum.notifyDataChanged();
		mLstCircum.expandGroup(-1);
		setSearchStatus();
	}

	@Override
	protected boolean onClose() {

		CldModeUtils.hideEdit(getContext(), edtSearch);

		return false;
	}

	@Override
	public void onPause() {
		CldModeUtils.hideEdit(getContext(), edtSearch);
		super.onPause();
	}

	@Override
	protected String getModeName() {

		return "S6.lay";
	}

	@Override
	protected boolean initLayers() {

		return false;
	}

	protected class CMOnTextChangedListener implements
			HFEditWidget.HFOnTextChangedInterface {

		@Override
		public void onTextChanged(HFEditWidget widget, Editable s) {
			String word = widget.getText().toString();
			// Returning early on unchanged non-empty text stops the truncating setText below, and
			// the voice handler's setText, from running the checks a second time.
			if (!TextUtils.isEmpty(word) && searchKey.equals(word)) {
				return;
			}
			setSearchStatus();
			searchKey = word;
			if (word != null && !word.equals("") && word.length() > 0) {
				// Text made only of spaces is cleared, and the history list is shown again.
				if (word.trim().length() <= 0) {
					widget.setText("");
					displaySearchHistory();
					return;
				}
				// For example, 32 typed characters show the limit toast, the text is cut to its
				// first 31, and the cursor is put at the end.
				if (word.length() > searchCount) {
					promptSearchMax();
					widget.setText((word.subSequence(0, searchCount)));
					widget.setCursorPosition(searchCount);
					return;
				}
			} else if (word == null || word.equals("")) {
				displaySearchHistory();
				return;
			}

		}
	}

	/**
	 * 列表项点击监听器
	 */
	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		public void OnClick(HFBaseWidget widget, HFLayerWidget widgetLayer,
				int position) {
			// Every row, including the footer row, opens CldModeS61; the clicked position is not
			// used.
			HFModesManager.createMode(CldModeS61.class);

		}
	}

	/**
	 * Adapter for the history list; its rows show names taken from the three item types handled in
	 * getGroupData.
	 */
	private class HMImAdapterer implements HFExpandableListWidget.HFExpandableAdapterWidget {

		private boolean isDisplayHistory = true;
		private List<Object> list = new ArrayList<Object>();

		public boolean isDisplayHistory() {
			return isDisplayHistory;
		}

		public void setDisplayHistory(boolean isDisplayHistory) {
			this.isDisplayHistory = isDisplayHistory;
		}

		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			// An empty list gives no rows at all, so the footer row is not shown either.
			if (list.size() > 0) {
				if (isDisplayHistory) {
					// While history is displayed, one extra row is added for the footer; for
					// example, 3 entries give 4 rows, with row 3 as the footer.
					return list.size() + 1;
				} else {
					return list.size();
				}
			}
			return 0;
		}

		@Override
		public View getGroupData(int position, View conVertView) {
			HFLayerWidget widgetLayer = (HFLayerWidget) conVertView;

			HFImageWidget imgHistory = (HFImageWidget) CldModeUtils
					.findWidgetByName(widgetLayer, "imgHistory");
			HFLabelWidget lblHistory = (HFLabelWidget) CldModeUtils
					.findWidgetByName(widgetLayer, "lblHistory");

			HFImageWidget imgRubbish = (HFImageWidget) CldModeUtils
					.findWidgetByName(widgetLayer, "imgRubbish");

			HFImageWidget imgBottomLine = (HFImageWidget) CldModeUtils
					.findWidgetByName(widgetLayer, "imgBottomLine");
			HFLabelWidget lblNavigationHistory = (HFLabelWidget) CldModeUtils
					.findWidgetByName(widgetLayer, "lblNavigationHistory");

			HFImageWidget imgMiddleLine = (HFImageWidget) CldModeUtils
					.findWidgetByName(widgetLayer, "imgMiddleLine");

			// The footer row shows the bottom line, lblNavigationHistory and imgRubbish, hides the
			// item label and icon, and returns before any list lookup.
			if (isDisplayHistory) {
				if (position == list.size()) {
					imgBottomLine.setVisible(true);
					imgMiddleLine.setVisible(false);
					lblNavigationHistory.setVisible(true);
					imgRubbish.setVisible(true);

					lblHistory.setVisible(false);
					imgHistory.setVisible(false);
					return conVertView;
				} else {
					imgBottomLine.setVisible(false);
					imgMiddleLine.setVisible(true);
					imgRubbish.setVisible(false);
					lblNavigationHistory.setVisible(false);
					imgHistory.setVisible(true);
				}
			} else {
				// Without the history flag, the last list item's row is used as the footer, so
				// that item's name is not shown.
				if (position == list.size() - 1) {
					imgBottomLine.setVisible(true);
					imgMiddleLine.setVisible(false);
					lblNavigationHistory.setVisible(true);
					imgRubbish.setVisible(true);

					lblHistory.setVisible(false);
					imgHistory.setVisible(false);
					return conVertView;
				} else {
					imgBottomLine.setVisible(false);
					imgMiddleLine.setVisible(true);
					imgRubbish.setVisible(false);
					lblNavigationHistory.setVisible(false);
					imgHistory.setVisible(true);
				}
			}
			Object V = list.get(position);
			String name = "";
			// Names come from a history entry, a bus line or a bus platform; any other item type
			// shows an empty label.
			if (V instanceof TransitHistoryBean) {
				TransitHistoryBean poi = (TransitHistoryBean) V;
				name = poi.getPoiName();
				poi.getAddress();
			} else if (V instanceof CldSearchSpec.CldBusLine) {
				name = ((CldSearchSpec.CldBusLine) V).name;
			} else if (V instanceof ProtSpec.BusPlatformSpec) {
				name = ((ProtSpec.BusPlatformSpec) V).name;
			}

			lblHistory.setText(name);

			return conVertView;
		}

		@Override
		public int getChildCount(int groupPosition) {

			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View conVertView) {
			return conVertView;
		}

	}

	private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			int widgetID = widget.getId();
			switch (widgetID) {

			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SEARCH:
				CldModeUtils.hideEdit(getContext(), edtSearch);
				// Empty text does not start a search; the keyboard is hidden either way.
				if (!TextUtils.isEmpty(edtSearch.getText().toString())) {
					// 搜索
					showProgress(getResources().getString(R.string.loading));
					searchKey = edtSearch.getText().toString();
					search(0);
				}

				break;
			case WIDGET_ID_BTN_VOICE:
				CldNvStatistics.onEvent("eAllSpeech_Event",
						"eAllSpeech_S6Value");
				CldSpeachUtils.createSpeachMode(new CldSpeachUtils.SpeachListener() {
					@Override
					public void onSuccess(String sResult) {
						searchKey = sResult;
						// After the speech mode returns to S1, the screen may be detached, so
						// widgets are touched only while an activity is still attached.
						HFModesManager.returnToMode("S1");
						if (getActivity() == null) {
							return;
						}
						edtSearch.setText(searchKey);
						// Called directly because onTextChanged returns early when the new text
						// already equals searchKey.
						setSearchStatus();
						showProgress(getResources().getString(R.string.loading));

						search(0);
					}

					@Override
					public void onFailed() {
					}

					@Override
					public void onCancel() {
					}
				});

				break;

			}
		}

	}

	@Override
	protected boolean onReEnter() {

		// Registers this screen again as the result listener each time the mode is re-entered.
		buslineSearch.setOnBuslineSearchResultListener(this);

		return super.onReEnter();
	}

	@Override
	public void onGetBuslineSearchResult(final int errorCode,
			final CldBuslineResult poiResult) {

		// The callback may arrive after the screen is detached. The progress closes on every
		// result even then; all other UI work is posted to the UI thread.
		CldProgress.cancelProgress();
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (errorCode != 0) {

					Toast.makeText(
							getContext(),
							getResources().getString(
									R.string.common_network_abnormal),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A null line list only closes the progress; no message is shown.
				if (poiResult.buslines != null) {

					List<CldSearchSpec.CldBusLine> mLines = poiResult.buslines;

					if (mLines.size() > 0) {
						Intent intent = new Intent();
						// More than one line opens B1 with searchType 2. A single line goes
						// straight to its page, as on the main search. No line shows the
						// no-result toast.
						if (mLines.size() != 1) {
							intent.setClass(CldModeS60.this.getContext(),
									CldModeB1.class);
							intent.putExtra("searchType", 2);
							HFModesManager.createMode(intent);
						} else {
							BusLineDetailSearchOption option = new BusLineDetailSearchOption();
							option.id = mLines.get(0).id;
							// A new detail listener is set for every single-line result; it keeps
							// only the first returned line and passes it on through
							// CldSearchBusLineUtil for CldModeP3.
							buslineSearch.setOnBuslineDetailSearchResultListener(new CldOnBuslineSearchResultListener() {
								@Override
								public void onGetBuslineSearchResult(int error, CldBuslineResult result) {
									// An error code, a null result or an empty line list shows the
									// failure toast instead of opening the detail page.
									if (error == 0 && result != null && result.buslines.size() > 0) {
										CldSearchBusLineUtil.getInstance().setmBusLineSpec(result.buslines.get(0));
										HFModesManager.createMode(CldModeP3.class);
									} else {
										ToastDialog.showToast(getContext(), "获取数据失败");
									}
								}
							});
							buslineSearch.searchBusLineDetail(option);
						}
					}else{
						Toast.makeText(
								getContext(),
								getResources().getString(
										R.string.searchnoresult),
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

	}

	/**
	 * 设置搜索状态
	 */
	private void setSearchStatus() {

		// Non-empty text shows only the search button; empty text shows only the voice button.
		// Text made of spaces counts as non-empty here.
		HFButtonWidget btnVoice = getButton("btnVoice");

		HFButtonWidget btnSearch = getButton("btnSearch");
		if (edtSearch.getText().toString().length() > 0) {
			btnVoice.setEnabled(false);
			btnVoice.setVisible(false);

			btnSearch.setEnabled(true);
			btnSearch.setVisible(true);
		} else {
			btnVoice.setEnabled(true);
			btnVoice.setVisible(true);

			btnSearch.setEnabled(false);
			btnSearch.setVisible(false);
		}

	}

	/**
	 * Cancelling the progress does nothing; it closes only through CldProgress.cancelProgress in
	 * the result callback.
	 */
	private void showProgress(String content) {
		CldProgress.showProgress(content, new CldProgress.CldProgressListener() {
			@Override
			public void onCancel() {
			}

		});
	}

}
