/*
 * Lists a district and its child districts so one can be chosen. onInit reads the district id and
 * name from the intent, fetches the children through CldSearchUtils.getChildrenList, puts the
 * district itself first, and binds the list. Tapping a row passes that district to the registered
 * selected-district listener and records it in the district history; with no listener registered,
 * the tap does nothing. The top-left button returns to the previous mode.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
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
 * 区域选择列表
 */
public class CldModeS6 extends BaseHFModeFragment {
	private final int WIDGET_ID_BTN_RETURN = 1;
	private HFExpandableListWidget ListSearch = null;
	HFLayerWidget layList = null;
	HFLayerWidget layList1 = null;
	private HMILstAdapter mAdapter = null;
	private String districtName = "";
	private int districtId = 0;
	private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list = null;

	@Override
	protected boolean onInit() {
		sysEnv = CldNvBaseEnv.getHpSysEnv();
		Intent intent = this.getIntent();
		districtId = intent.getIntExtra("districtId", 0);
		// The name has to be read before initControls, which puts it in the title label.
		districtName = intent.getStringExtra("districtName");
		list = CldSearchUtils.getChildrenList(districtId);
		// 自身区域
		HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		districtInfo.Name = districtName;
		districtInfo.ID = districtId;
		// Inserting at index 0 makes the parent district the first row; children A and B give the
		// order [self, A, B].
		list.add(0, districtInfo);
		// initControls has to run first because it finds ListSearch, which the adapter is attached
		// to.
		initControls();
		mAdapter = new HMILstAdapter();
		mAdapter.getList().addAll(list);
		ListSearch.setAdapter(mAdapter);
		ListSearch.expandGroup(-1);
		return super.onInit();
	}

	@Override
	protected boolean onReEnter() {
		// The rows are redrawn and expanded again when the mode comes back to the front.
		ListSearch.notifyDataChanged();
		ListSearch.expandGroup(-1);
		return super.onReEnter();
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
		// 显示数据列表
		ListSearch = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "ListSearch");
		ListSearch.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		layList = this.getLayer("layList");
		layList1 = this.getLayer("layList1");
		// 标题区域名称
		HFLabelWidget labelWidget = this.getLabel("lblTitle");
		labelWidget.setText(districtName);
		layList1.setVisible(false);
		// 顶部返回
		CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft",
				clickListener, true, true); 

		return true;
	}

	@Override
	protected boolean onUpdate() {
		return super.onUpdate();
	}

	@Override
	protected String getModeName() {
		return "S4.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget ctrl) {
			switch (ctrl.getId()) {
			case WIDGET_ID_BTN_RETURN: // 顶部返回
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	};

	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget arg0, HFLayerWidget arg1, int groupPosition) {
			// groupPosition indexes the adapter list directly, so position 0 picks the parent
			// district itself.
			HPPOISearchAPI.HPPSDistrictInfo mPOISearchInfo = (HPPOISearchAPI.HPPSDistrictInfo) mAdapter.getList().get(groupPosition);
			if (CldPoiSearchUtil.getPoiSelectedDistrictListner()!=null){
				CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(mPOISearchInfo);
				// The district is recorded in the history only when a listener took the selection.
				CldPoiSearchUtil.addSearchDistrictHistory(mPOISearchInfo);
			}
		}
	}

	private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		List<Object> list = new ArrayList<Object>();

		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			// One row per district with no child rows; each row's label shows the district's Name.
			return list.size();
		}

		@Override
		public View getGroupData(int gidx, View v) {
			HFLayerWidget mList1A = (HFLayerWidget) v;
			HFLabelWidget lblAreaName = (HFLabelWidget) CldModeUtils
					.findWidgetByName(mList1A, "lblAreaName");
			HPPOISearchAPI.HPPSDistrictInfo pointInfo = (HPPOISearchAPI.HPPSDistrictInfo) list.get(gidx);
			// 设置名称
			String poiName = pointInfo.Name;
			lblAreaName.setText(poiName);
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
}
