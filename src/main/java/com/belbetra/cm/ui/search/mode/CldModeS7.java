/*
 * Shows a two-level district picker: provinces that have a downloaded map form the groups, and
 * tapping a group loads its child districts beneath it, with the group itself as the first entry.
 * onInit reads the province list and filters it against the download task list in getListdata.
 * initControls then binds the filtered list to the expandable list widget and starts a reverse
 * lookup of the current location to label the city button. The adapter keeps each group's children
 * and the one expanded group under string keys of the group position, which the group click
 * listener fills and toggles. Picking a child passes that district to the listener held by
 * CldPoiSearchUtil.
 */
package com.belbetra.cm.ui.search.mode;

import android.view.View;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.mapmgr.util.CldMapDownLoadService;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapListInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: xml file S7.lay
 */
public class CldModeS7 extends BaseHFModeFragment {

	/**
	 * Passed to CldModeUtils.initControl in initControls and compared with widget.getId() in
	 * HMIOnCtrlClickListener.
	 */
	private final int WIDGET_ID_BTN_RETURN = 1;
	private final int WIDGET_ID_BTN_CURRENT_CITY = 2;
	
	private HFExpandableListWidget mListSearch = null;
	private HMILstAdapter mAdapter = null;
	/**
	 * Full province list; getListdata reads it to build districts_new, which is what the list
	 * actually shows.
	 */
	private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts;
	/**
	 * Filled only by the location callback, once the lookup returns a positive district ID.
	 */
	private HPPOISearchAPI.HPPSDistrictInfo mCurrentHPPSDistrictInfo = null;
	/**
	 * Stays null when there is no download data or no provinces, so the list starts empty.
	 */
	private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts_new = null;

	@Override
	protected boolean onInit() {
		// getListdata must run before initControls, because initControls copies districts_new into
		// the adapter.
		sysEnv = CldNvBaseEnv.getHpSysEnv();
		districts = CldSearchUtils.getProvinceList();
		getListdata();
		initControls();
		return super.onInit();
	}

	/**
	 * 
	 * @Title: setCurrentLocation
	 * @Description: 设置当前城市
	 */
	private void setCurrentLocation() {
		HFButtonWidget btnCity = getButton("btnCity");
		if (CldLocator.isLocationValid()) {
			HPDefine.HPWPoint normalPt = CldLocator.getLocationPosition();
			btnCity.setText("正在定位");
			getLocation(normalPt);
		} else {
			btnCity.setText("正在定位");
		}
	}


	private void getLocation(HPDefine.HPWPoint point) {
		// The callback may arrive after the fragment has detached, hence the getActivity() check
		// before posting to the UI thread.
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, point, getContext(), false, new CldPositonInfos.PositionListener() {
			@Override
			public void onPositionCallBack(CldPositonInfos.PositionInfor mPositionInfor, boolean isNotExcute) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A non-positive district ID is ignored, so the button keeps its previous
						// text.
						if (mPositionInfor.districtId <= 0) {
							return;
						}
						mCurrentHPPSDistrictInfo = new HPPSDistrictInfo();
						// Entries 0 and 1 of the array returned by getSingleDistrict give the ID
						// and name; both calls pass the same arguments.
						mCurrentHPPSDistrictInfo.ID = (int) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[0];
						mCurrentHPPSDistrictInfo.Name = (String) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[1];
						getButton("btnCity").setText(mCurrentHPPSDistrictInfo.Name);
					}
				});

			}
		}, false, false);
	}
	
	/**
	 * 重新显示时调用
	 */
	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}


	@Override
	protected String getModeName() {
		return "S7.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {

		HFBaseWidget.HFOnWidgetClickInterface onClickListener = new HMIOnCtrlClickListener();
		mListSearch = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSearch");
		mListSearch.setOnChildClickListener(new OnListChildClickGroupInterface());
		mListSearch.setOnGroupClickListener(new HMIPlaceListGroupClickListener());

		CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", onClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_CURRENT_CITY, this, "btnCity", onClickListener, true, true);

		// A fresh adapter has empty child and expand maps, so every group starts collapsed with no
		// children loaded.
		mAdapter = new HMILstAdapter();
		mAdapter.getGroupList().clear();
		if (districts_new != null) {
			mAdapter.getGroupList().addAll(districts_new);
		}

		mListSearch.setAdapter(mAdapter);
		mListSearch.notifyDataChanged();
		mListSearch.expandGroup(-1);
		

		setCurrentLocation();
		return true;
	}

	@Override
	protected boolean onUpdate() {
		return super.onUpdate();
	}

	@SuppressWarnings("unchecked")
	private void getListdata() {
		// Each guard that fails leaves districts_new null.
		Object[] obj = CldMapDownLoadService.getDLTaskList();
		if (obj != null) {
			// index 7 holds the list of provinces with downloaded maps
			if (obj.length > 7) {
				List<CnvMapListInfo.CnvProvince> list = (List<CnvMapListInfo.CnvProvince>) obj[7];
				if (list != null && list.size() > 0) {

					// Flattens every province's city maps into one list, which the matching below
					// searches linearly.
					List<CnvMapInfo> mapListInfo = new ArrayList<CnvMapInfo>();
					for (CnvMapListInfo.CnvProvince province : list) {
						CnvMapInfo[] cmis = province.city;
						if (cmis != null && cmis.length > 0) {
							for (CnvMapInfo cmi : cmis) {
								mapListInfo.add(cmi);
							}
						}
					}
					if (districts != null && districts.size() > 0) {
						districts_new = new ArrayList<>();
						HPPSDistrictInfo bean = null;
						//添加四大直辖市到新集合
						for (int i = 0; i < districts.size(); i++) {
							bean = districts.get(i);
							if (bean == null) {
								continue;
							}
							int id = (int) bean.ID;
							if (id == 10000 || id == 20000 || id == 30000 || id == 40000) {
								for (CnvMapInfo map : mapListInfo) {
									if (map.DistNo.equals("" + id)) {
										districts_new.add(bean);
										break;
									}
								}

							}
						}
						//添加其他城市到新集合
						for (int i = 0; i < districts.size(); i++) {
							bean = districts.get(i);
							if (bean == null) {
								continue;
							}
							int id = (int) bean.ID;
							if (id != 10000 && id != 20000 && id != 30000 && id != 40000) {
								for (CnvMapInfo map : mapListInfo) {
									if (map.DistNo.equals("" + id)) {
										districts_new.add(bean);
										break;
									}
								}

							}
						}

					}
				}
			}
		}
	}

	/**
	 * 仅不是四大直辖市、香港、澳门时把箭头显示出来
	 * 
	 * @param id
	 * @return
	 */
	private boolean isShowArrow(int id) {
		if (id == 10000 || id == 20000 || id == 30000 || id == 40000 || id == 853000 || id == 852000) {
			return false;
		}
		return true;
	}

	private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		private ArrayList<HPPSDistrictInfo> groupList = new ArrayList<HPPSDistrictInfo>();
		private HashMap<String, ArrayList<HPPSDistrictInfo>> childMapList = new HashMap<String, ArrayList<HPPSDistrictInfo>>();
		/**
		 * Holds at most one key, because the group click listener clears it before adding.
		 */
		private ArrayList<String> expandList = new ArrayList<String>();

		public ArrayList<HPPSDistrictInfo> getGroupList() {
			return groupList;
		}

		public HashMap<String, ArrayList<HPPSDistrictInfo>> getChildMapList() {
			return childMapList;
		}

		public ArrayList<String> getExpandList() {
			return expandList;
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public View getGroupData(int groupPosition, View convertView) {
			HFLayerWidget layerGpl_2 = (HFLayerWidget) convertView;
			HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils.findWidgetByName(layerGpl_2, "lblAreaName1");
			HFImageWidget imgArrows = (HFImageWidget) CldModeUtils.findWidgetByName(layerGpl_2, "imgAll");
			HPPSDistrictInfo bean = groupList.get(groupPosition);
			lblArea.setText(bean.Name);

			// The arrow drawable depends only on whether this group's position key is in
			// expandList.
			if (expandList.contains(String.valueOf(groupPosition))) {
				HFModesManager.setDrawable(imgArrows, 44510);
			} else {
				HFModesManager.setDrawable(imgArrows, 44500);
			}
			return convertView;
		}

		@Override
		public int getChildCount(int groupPosition) {
			// Collapsing is done by reporting zero children: a group shows rows only while it is
			// the expanded key and its children are loaded.
			if (expandList.contains(String.valueOf(groupPosition))) {
				if (childMapList.containsKey(String.valueOf(groupPosition))) {
					return childMapList.get(String.valueOf(groupPosition)).size();
				}
			}
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertView) {
			HFLayerWidget layerGpl_3 = (HFLayerWidget) convertView;
			HFButtonWidget btnAreaName = (HFButtonWidget) CldModeUtils.findWidgetByName(layerGpl_3, "btnAreaName2");
			if (childMapList.containsKey(String.valueOf(groupPosition))) {
				HPPSDistrictInfo bean = childMapList.get(String.valueOf(groupPosition)).get(childPosition);
				// Position 0 is the group itself, inserted by the group click listener, so it gets
				// an area-wide label instead of its name. The four IDs get "全市", 853000 and 852000
				// get "全区", and all others get "全省".
				if (childPosition == 0) {
					int id = (int) bean.ID;
					if (id == 10000 || id == 20000 || id == 30000 || id == 40000) {
						btnAreaName.setText("全市");
					} else if (id == 853000 || id == 852000) {
						btnAreaName.setText("全区");
					} else {
						btnAreaName.setText("全省");
					}
				} else {
					btnAreaName.setText(bean.Name);
				}
			}
			return convertView;
		}

	}

	public class OnListChildClickGroupInterface implements HFExpandableListWidget.HFOnListChildClickInterface {

		@Override
		public void OnClick(HFBaseWidget m_Widget, HFLayerWidget gpl_List, int groupPosition, int childPosition) {
			// Child rows only appear once the group click listener has stored this group's list,
			// so the lookup finds a key.
			HPPOISearchAPI.HPPSDistrictInfo bean = mAdapter.getChildMapList().get(String.valueOf(groupPosition)).get(childPosition);
			if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
				CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(bean);
			}
		}
	}

	protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget m_Widget, HFLayerWidget sourceGpl_Item, int groupPosition) {
			// Children are loaded lazily on a group's first click and then cached under its
			// position key for later clicks.
			if (!mAdapter.getChildMapList().containsKey(String.valueOf(groupPosition))) {
				HPPOISearchAPI.HPPSDistrictInfo bean = mAdapter.getGroupList().get(groupPosition);

				ArrayList<HPPSDistrictInfo> centerList = CldSearchUtils.getChildrenList((int) bean.ID);
				// the group itself is the first child entry ("whole province/city")
				centerList.add(0, bean);
				mAdapter.getChildMapList().put(String.valueOf(groupPosition), centerList);
			}

			// Works as an accordion. Clicking group 3 gives ["3"], clicking group 5 then gives
			// ["5"], and clicking 5 again gives [] so everything collapses.
			if (mAdapter.getExpandList().contains(String.valueOf(groupPosition))) {
				mAdapter.getExpandList().remove(String.valueOf(groupPosition));
				mAdapter.getExpandList().clear();
			} else {
				mAdapter.getExpandList().clear();
				mAdapter.getExpandList().add(String.valueOf(groupPosition));
			}

			((ExpandableListView) mListSearch.getObject()).setSelectedGroup(groupPosition);

			mListSearch.expandGroup(-1);

			// The list is redrawn so getChildCount and the arrows pick up the new expand state.
			mListSearch.notifyDataChanged();

		}
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {

			// IDs come from the initControl calls in initControls. Only the return button is acted
			// on here, and it leaves this mode through the mode manager.
			int index = widget.getId();

			if (index == WIDGET_ID_BTN_RETURN) {
				/** 返回 **/
				HFModesManager.returnMode();
			}
		}
	}

}
