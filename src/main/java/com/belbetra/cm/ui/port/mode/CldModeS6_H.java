/*
 * Shows a district and its child districts as a two-column grid, and records the tapped district
 * for the search code. onInit reads the district id, name and short name from the intent and
 * fetches the children. It puts the parent entry at index 0 and copies everything into the
 * adapter. The adapter maps group i to list items 2i and 2i+1 and tags each cell button with its
 * item index. The click listener reads that tag back to index the adapter's list. It then writes
 * the chosen district into CldPoiSearchUtil's static setters and calls the registered selection
 * listener, if there is one.
 */
package com.belbetra.cm.ui.port.mode;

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

public class CldModeS6_H extends BaseHFModeFragment {

	/**
	 * Click ids. Every row's left button gets id 2 and every right button id 3, so only the tag
	 * set in getGroupData tells cells apart.
	 */
	private final int WIDGET_ID_BTN_RETURN = 1;
	private final int WIDGET_ID_LIST_LEFT1 = 2;
	private final int WIDGET_ID_LIST_RIGHT = 3;

	
	private HFExpandableListWidget lstCity = null;
	private HMILstAdapter mAdapter = null;
	private String districtName = "";
	private String shortName = "";
	private int districtId = 0;
	/**
	 * The child districts from CldSearchUtils with the parent entry inserted at index 0.
	 */
	private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list = null;
	HMIOnCtrlClickListener mClickListener = null;
	
	@Override
	protected String getModeName() {
		return "S421.lay";
	}

	@Override
	protected boolean initLayers() {
			return false;
	}

	
	@Override
	protected boolean onInit() {
		sysEnv = CldNvBaseEnv.getHpSysEnv();
		Intent intent = getIntent();
		// A missing extra gives id 0, which is then used to fetch children.
		districtId   = intent.getIntExtra("districtId",0);
		districtName = intent.getStringExtra("districtName");
		shortName    = intent.getStringExtra("shortName");
		// The returned list must be non-null and modifiable, because the parent entry is inserted
		// into it right after.
		list = CldSearchUtils.getChildrenList(districtId);
		HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		districtInfo.Name = districtName;
		districtInfo.ID = districtId;
		// An empty short name leaves pShortName at whatever HPPSDistrictInfo holds by default.
		if (!TextUtils.isEmpty(shortName)) {
			districtInfo.pShortName = shortName;
		}
		// Index 0 becomes the left cell of group 0, which getGroupData labels with a fixed text
		// instead of the name.
		list.add(0,districtInfo);
		// Must run before setAdapter below, because initControls is what assigns lstCity.
		initControls();
		mAdapter = new HMILstAdapter();
		// The adapter keeps its own copy, and the click handler indexes that copy, not this field.
		for(HPPOISearchAPI.HPPSDistrictInfo item : list)
		{
			mAdapter.getList().add(item);
		}
		lstCity.setAdapter(mAdapter);
		lstCity.expandGroup(-1);
		return super.onInit();
	}

	@Override
	protected boolean onReEnter() {
		// Rebuilds rows from the adapter's list on return to this mode, with the same expand call
		// as onInit.
		lstCity.notifyDataChanged();
		lstCity.expandGroup(-1);
		return super.onReEnter();
	}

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
		HFLabelWidget label = getLabel("lblTitle1");
		// The title prefers the short name looked up by districtId and falls back to the intent's
		// districtName.
		String districtShortName = CldSearchUtils.getDistrictShortName(districtId);
		if (TextUtils.isEmpty(districtShortName)) {
			label.setText(districtName);
		}else{
			label.setText(districtShortName + "");
		}
		
		return true;
	}
	
	@Override
	protected boolean onUpdate() {
		return super.onUpdate();
	}

	private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		private List<Object> list = new ArrayList<Object>();

		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			// Rounds size/2 up. For example, 5 items give 3 rows, 4 items give 2, and an empty
			// list gives none.
			if (list.size() > 0) {
				int count = 0;
				if (list.size() % 2 == 0) {
					count = list.size() / 2;
				} else {
					count = list.size() / 2 + 1;
				}
				return count;
			} else {
				return 0;
			}
		}

		@Override
		public int getChildCount(int iGroupPosition) {
			// Rows never expand; each group is one row of two buttons.
			return 0;
		}

		@Override
		public View getGroupData(int iGroupPosition, View pRecyclingView) {
			// Assumes the recycled view is a layer holding btnLeft1, btnRight and imgAn2.
			HFLayerWidget layer = (HFLayerWidget) pRecyclingView;
			HFButtonWidget lblNameLeft =  (HFButtonWidget) CldModeUtils.findWidgetByName(layer,"btnLeft1");
			HFButtonWidget lblNameRight =  (HFButtonWidget) CldModeUtils.findWidgetByName(layer,"btnRight");
			HFImageWidget img =  (HFImageWidget) CldModeUtils.findWidgetByName(layer,"imgAn2");
			lblNameLeft.setId(WIDGET_ID_LIST_LEFT1);
			lblNameRight.setId(WIDGET_ID_LIST_RIGHT);
			lblNameLeft.setOnClickListener(mClickListener);
			lblNameRight.setOnClickListener(mClickListener);

			// For example, group 2 covers list items 4 and 5.
			int leftIndex = iGroupPosition * 2;
			int rightIndex = leftIndex + 1;
			// The tag is boxed to an Integer here and unboxed by the click listener.
			lblNameLeft.setTag(leftIndex);
			lblNameRight.setTag(rightIndex);
			HPPOISearchAPI.HPPSDistrictInfo itemDataleft = null;
			HPPOISearchAPI.HPPSDistrictInfo itemDataRight = null;
			itemDataleft = (HPPOISearchAPI.HPPSDistrictInfo) list.get(leftIndex);
			// True only for the last row. With 5 items, group 2 gives 6 >= 5, and with 4 items,
			// group 1 gives 4 >= 4.
			if ((iGroupPosition + 1) * 2 >= list.size()) {
				// An odd count leaves the last row with a left item only, so the right button and
				// imgAn2 are hidden. With a single item (just the parent), that row shows the
				// parent's plain name, not the fixed label.
				if (list.size() % 2 != 0) {
					lblNameRight.setVisible(false);
					img.setVisible(false);
					lblNameLeft.setText(itemDataleft.Name);
				} else {
					lblNameRight.setVisible(true);
					lblNameRight.setVisible(true);
					img.setVisible(true);
					itemDataRight = (HPPOISearchAPI.HPPSDistrictInfo) list.get(rightIndex);
					// Group 0's left cell is the parent entry, and its ID picks one of two fixed
					// labels.
					if (iGroupPosition == 0) {
						if ((int) itemDataleft.ID == 853000 || (int) itemDataleft.ID == 852000) {
							lblNameLeft.setText("全区");
						} else {
							lblNameLeft.setText("全市");
						}
					}else {
						lblNameLeft.setText(itemDataleft.Name);
					}
					lblNameRight.setText(itemDataRight.Name);
				}
			} else {
				lblNameRight.setVisible(true);
				lblNameRight.setVisible(true);
				img.setVisible(true);
				itemDataRight = (HPPOISearchAPI.HPPSDistrictInfo) list.get(rightIndex);
				if (iGroupPosition == 0) {
					if ((int) itemDataleft.ID == 853000 || (int) itemDataleft.ID == 852000) {
						lblNameLeft.setText("全区");
					} else {
						lblNameLeft.setText("全市");
					}
				}else {
					lblNameLeft.setText(itemDataleft.Name);
				}
				lblNameRight.setText(itemDataRight.Name);
			}

			return pRecyclingView;
		}

		@Override
		public View getChildData(int iGroupPosition, int iChildPosition,
				View pSectionView) {
			return pSectionView;
		}
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget uiWidget) {
			// The shared landscape handler gets the first chance, and if it consumes the click
			// nothing below runs.
			if (CldModeUtils.onCommClickLandHandler(
					CldModeS6_H.this,
					uiWidget.getId(), CldNvBaseEnv.getHpSysEnv(),
					getResources(), getApplication())) {
				return;
			}
			int id = uiWidget.getId();
			switch (id) {
			case WIDGET_ID_BTN_RETURN:// 返回按钮
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_LIST_LEFT1:
			case WIDGET_ID_LIST_RIGHT:
				// Index set as the tag in getGroupData. Left buttons carry even indices and right
				// buttons odd.
				int index = (Integer) uiWidget.getTag();
				HPPOISearchAPI.HPPSDistrictInfo itemDataLeft = (HPPOISearchAPI.HPPSDistrictInfo) mAdapter.getList().get(index);
				// Stores the choice in CldPoiSearchUtil's static state and marks the city as
				// switched. This mode stays open; it does not return here.
				CldPoiSearchUtil.sethDistrictId((int) itemDataLeft.ID);
				CldPoiSearchUtil.setHdistrictName(itemDataLeft.Name);
				CldPoiSearchUtil.sethShortName(itemDataLeft.pShortName);
				CldPoiSearchUtil.setSwitchedCity(true);
				if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
					CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(itemDataLeft);
				}
				break;
			default:
				break;
			}
		}
	}

	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		/**
		 * Does nothing, so row taps only act through the cell buttons.
		 */
		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer,
				int groupPosition) {
		}
	}
}
