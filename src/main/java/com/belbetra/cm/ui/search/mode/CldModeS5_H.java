/*
 * Shows the sub-districts of the district passed in the intent as a two-column list, with an extra
 * entry for the parent itself at index 0 labelled as the whole province. The title shows the
 * parent's short name when one exists, otherwise the passed name. Tapping the parent entry, or a
 * child with no children of its own, saves it through CldPoiSearchUtil as the switched city and
 * notifies the selected-district listener. Tapping a child that has children opens CldModeS6_H for
 * it.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 纵向列表
 * */
public class CldModeS5_H extends BaseHFModeFragment {

	private final int WIDGET_ID_BTN_RETURN = 1;// 返回按钮
	private final int WIDGET_ID_LIST_LEFT1 = 2;// 列表左控件 groupIndex*2
	private final int WIDGET_ID_LIST_RIGHT = 3;// 列表右控件变 groupIndex*2+1
	private HFExpandableListWidget lstCity = null;
	private HMILstAdapter mAdapter = null;
	private String districtName = "";
	private String shortName = "";
	/**
	 * Stays 0 when the intent carries no districtId extra.
	 */
	private int districtId = 0;
	private HFLabelWidget lblTitle1;
	/**
	 * Children of districtId with the parent entry inserted at index 0; the adapter keeps its own
	 * list holding these entries.
	 */
	private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list = null;

	@Override
	protected String getModeName() {
		return "S421.lay";
	}

	@Override
	protected boolean onInit() {

		sysEnv = CldNvBaseEnv.getHpSysEnv();
		Intent intent = getIntent();
		districtId = intent.getIntExtra("districtId", 0);
		districtName = intent.getStringExtra("districtName");
		shortName = intent.getStringExtra("shortName");
		list = CldSearchUtils.getChildrenList(districtId);
		// The parent entry is built from the intent extras, so it needs no lookup; the short name
		// is copied only when non-empty.
		HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		mHPPSDistrictInfo.setName(districtName);
		mHPPSDistrictInfo.setID(districtId);
		if (!TextUtils.isEmpty(shortName)) {
			mHPPSDistrictInfo.setShortName(shortName);
		}
		// Index 0 is reserved for the parent: the adapter labels it as the whole province and the
		// click handler selects it directly.
		list.add(0, mHPPSDistrictInfo);
		// lstCity must be bound here, before the adapter is set on it.
		initControls();
		mAdapter = new HMILstAdapter();
		mAdapter.getList().addAll(list);
		lstCity.setAdapter(mAdapter);
		getDistrictName();
		lstCity.expandGroup(-1);
		return super.onInit();

	}

	private void getDistrictName() {
		lblTitle1 = getLabel("lblTitle1");
		// Falls back to the name passed in the intent when no short name is found.
		String disName = CldSearchUtils.getDistrictShortName(districtId);
		if (TextUtils.isEmpty(disName)) {
			lblTitle1.setText(districtName);
		} else {
			lblTitle1.setText("" + disName);
		}
	}

	@Override
	protected boolean onReEnter() {
		// Redraws and re-expands the list each time the screen is entered again.
		lstCity.notifyDataChanged();
		lstCity.expandGroup(-1);
		return super.onReEnter();
	}

	HMIOnCtrlClickListener mClickListener = null;

	@Override
	protected boolean initControls() {
		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
		mClickListener = new HMIOnCtrlClickListener();
		CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
		lstCity = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
				"lstCity");
		lstCity.setOnGroupClickListener(new HMIPlaceListGroupClickListener());

		CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft",
				mClickListener, true, true);
		getDistrictName();
		return true;
	}

	@Override
	protected boolean onUpdate() {
		return super.onUpdate();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		List<Object> list = new ArrayList<Object>();

		HMILstAdapter() {
		}

		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			// One row per pair of entries, rounded up: 5 entries give 3 rows, 4 give 2, and an
			// empty list gives none.
			int size = 0;
			if (list.size() > 0) {
				if (list.size() % 2 == 0) {
					size = list.size() / 2;
				} else {
					size = list.size() / 2 + 1;
				}
			}
			return size;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;

			HFButtonWidget btnLeft1 = (HFButtonWidget) CldModeUtils
					.findWidgetByName(layer, "btnLeft1");
			HFButtonWidget btnRight = (HFButtonWidget) CldModeUtils
					.findWidgetByName(layer, "btnRight");
			HFImageWidget imgAn2 = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgAn2");

			btnLeft1.setId(WIDGET_ID_LIST_LEFT1);
			btnRight.setId(WIDGET_ID_LIST_RIGHT);
			btnLeft1.setOnClickListener(mClickListener);
			btnRight.setOnClickListener(mClickListener);

			// Row groupIndex holds entries groupIndex*2 and groupIndex*2+1. The tags carry these
			// indexes to the click handler, since the buttons share their IDs across all rows.
			btnLeft1.setTag(groupIndex * 2); // 用来区分listview
												// item 点击事件

			btnRight.setTag(groupIndex * 2 + 1);// 用来区分listview
			HPPOISearchAPI.HPPSDistrictInfo mLeftHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list
					.get(groupIndex * 2);

			// The right button is hidden only on the last row of an odd-length list: with 5
			// entries, row 2 gives 6>=5 and shows entry 4 alone. The whole-province label is set
			// only in the two-button branch, so a list holding just the parent entry shows the
			// parent's own name.
			if ((groupIndex + 1) * 2 >= list.size() && list.size() % 2 != 0) {
				btnRight.setVisible(false);
				imgAn2.setVisible(false);
				btnLeft1.setText(mLeftHPPSDistrictInfo.getName());
			} else {
				btnRight.setVisible(true);
				imgAn2.setVisible(true);
				if (groupIndex == 0) {
					btnLeft1.setText("全省");
				} else {
					btnLeft1.setText(mLeftHPPSDistrictInfo.getName());
				}
				HPPOISearchAPI.HPPSDistrictInfo mRightHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list
						.get(groupIndex * 2 + 1);
				btnRight.setText(mRightHPPSDistrictInfo.getName());
			}
			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			// No children: each row is a group, and its clicks go to its buttons.
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}

	}

	/************************* 监听处理 *******************************/

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			// The shared landscape handler sees every click first; the switch runs only when it
			// returns false.
			if (!CldModeUtils.onCommClickLandHandler(CldModeS5_H.this,
					sender.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(),
					getApplication())) {
				switch (sender.getId()) {

				case WIDGET_ID_BTN_RETURN:
					HFModesManager.returnMode();
					break;

				case WIDGET_ID_LIST_LEFT1:

				case WIDGET_ID_LIST_RIGHT:
					int index = ((Integer) sender.getTag());
					HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) mAdapter
							.getList().get(index);

					// Index 0 is the parent entry, which is saved and reported without going
					// deeper.
					if (index == 0) {
						CldPoiSearchUtil
								.sethDistrictId((int) mHPPSDistrictInfo
										.getID());
						CldPoiSearchUtil.setHdistrictName(mHPPSDistrictInfo
								.getName());
						CldPoiSearchUtil.sethShortName(mHPPSDistrictInfo
								.getShortName());
						CldPoiSearchUtil.setSwitchedCity(true);
						if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
							CldPoiSearchUtil.getPoiSelectedDistrictListner()
									.onPoiselected(mHPPSDistrictInfo);
						}
					} else {
						int id = (int) mHPPSDistrictInfo.getID();
						// A child with children of its own opens the next level. A null or empty
						// child list counts as a leaf, which is selected the same way as the
						// parent.
						ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list = CldSearchUtils
								.getChildrenList(id);
						if (list != null && list.size() > 0) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), CldModeS6_H.class);
							intent.putExtra("districtId", id);
							intent.putExtra("districtName",
									mHPPSDistrictInfo.getName());
							if (!TextUtils.isEmpty(mHPPSDistrictInfo
									.getShortName())) {
								intent.putExtra("shortName",
										mHPPSDistrictInfo.getShortName());
							}
							HFModesManager.createMode(intent, 0);
						} else {
							CldPoiSearchUtil
									.sethDistrictId((int) mHPPSDistrictInfo
											.getID());
							CldPoiSearchUtil
									.setHdistrictName(mHPPSDistrictInfo
											.getName());
							CldPoiSearchUtil
									.sethShortName(mHPPSDistrictInfo
											.getShortName());
							CldPoiSearchUtil.setSwitchedCity(true);
							if (CldPoiSearchUtil
									.getPoiSelectedDistrictListner() != null) {
								CldPoiSearchUtil
										.getPoiSelectedDistrictListner()
										.onPoiselected(mHPPSDistrictInfo);
							}
						}
					}

					break;
				}
			}
		}

	}

	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		/**
		 * Row clicks are ignored; selection happens only through the row buttons.
		 */
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition) {
		}
	}

}
