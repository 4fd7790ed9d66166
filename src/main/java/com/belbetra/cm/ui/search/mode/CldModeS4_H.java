/*
 * Shows a nationwide district picker: a header row with the current district, then a two-column
 * list of provinces with IDs 10000, 20000, 30000 and 40000 moved to the front. onInit loads the
 * provinces and binds the controls. It then finds the current district from a stored selection,
 * from the locator, or from an asynchronous reverse lookup that redraws the header when it
 * returns. Next it reorders the list and installs the group-layout mapping and the adapter, whose
 * group counts must agree. Tapping a province opens the next-level screen with its ID, name and
 * short name. Tapping the header commits the current district through CldPoiSearchUtil and
 * notifies its selected-district listener.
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
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 全国纵向列表
 * */
public class CldModeS4_H extends BaseHFModeFragment {

	private final int WIDGET_ID_BTN_RETURN = 1;// 返回按钮
	/**
	 * Every list row reuses IDs 2 and 3 for its two buttons, so the click handler tells rows apart
	 * only by the button tag, which holds an index into the adapter list.
	 */
	private final int WIDGET_ID_LIST_LEFT1 = 2;// 列表左控件 groupIndex*2
	private final int WIDGET_ID_LIST_RIGHT = 3;// 列表右控件变 groupIndex*2+1
	private HFExpandableListWidget lstCity = null;
	private HMILstAdapter mAdapter = null;
	private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts;
	/**
	 * Provinces in display order, filled by getListdata; it must be complete before the adapter
	 * copies it and the group mapping is sized from it.
	 */
	private List<Object> districts_new = new ArrayList<Object>();
	/**
	 * District shown in the header row; while null the header reads as still fetching. When it is
	 * built from a stored ID or from the locator it carries only an ID, so its name stays null.
	 */
	private HPPOISearchAPI.HPPSDistrictInfo mCurrentHPPSDistrictInfo = null;
	private String name;

	@Override
	protected String getModeName() {
		return "S42.lay";
	}


	@Override
	protected boolean onInit() {

		sysEnv = CldNvBaseEnv.getHpSysEnv();
		districts = CldSearchUtils.getProvinceList();
		// Controls are bound first because lstCity is used below by the group mapping and the
		// adapter, and later by the lookup callback.
		initControls();

		setCurrentLocation();

		getListdata();

		mAdapter = new HMILstAdapter();
		// The adapter keeps its own list holding the ordered entries; the click handler indexes
		// that list, not districts_new.
		mAdapter.getList().addAll(districts_new);
		setSearchHistoryList(districts_new);
		lstCity.setAdapter(mAdapter);
		lstCity.expandGroup(-1);
		return super.onInit();

	}

	/**
	 * 设置列表分组的布局映射
	 * */
	private void setSearchHistoryList(List<Object> districts_new) {
		// Two entries share a row, so count is half the size rounded up; 5 entries give count 3
		// and the map {0,1,2,2,2}: layouts 0 and 1 for the two fixed groups, layout 2 for each
		// button row. Its length equals getGroupCount for the same list.
		int count = 0;
		if (districts_new.size() > 0) {
			if (districts_new.size() % 2 == 0) {
				count = districts_new.size() / 2;
			} else {
				count = districts_new.size() / 2 + 1;
			}
		}
		int[] map = new int[count + 2];
		map[0] = 0;
		map[1] = 1;

		for (int i = 2; i < count + 2; i++) {
			map[i] = 2;
		}
		lstCity.setGroupIndexsMapping(map);
	}
	
	/**
	 * A city switched by the user takes priority over the position fix, and the isLocation setting
	 * records which source was used so the header can compose the name. A position without a
	 * district ID starts an asynchronous lookup, leaving the header in its fetching state until
	 * then. With no valid position nothing is set.
	 */
	private void setCurrentLocation() {
		if (CldPoiSearchUtil.isSwitchedCity()) {
			int districtId = CldPoiSearchUtil.gethDistrictId();
			if (districtId > 0) {
				mCurrentHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
				mCurrentHPPSDistrictInfo.setID(districtId);
			}
			CldSetting.put("isLocation", false);
		} else {
			if (CldLocator.isLocationValid()) {
				HPDefine.HPWPoint mHPWPoint = CldLocator
						.getLocationPosition();
				int locationId = CldLocator.getLocationDistrictID();
				if (locationId <= 0) {
					getLocation(mHPWPoint);
				} else {
					mCurrentHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
					mCurrentHPPSDistrictInfo.setID(locationId);
					CldSetting.put("isLocation", true);
				}
			}
		}
	}

	/**
	 * Looks up the district for the point; the result is applied on the activity's UI thread and
	 * is dropped if the fragment no longer has an activity.
	 */
	private void getLocation(HPDefine.HPWPoint mHPWPoint) {
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, mHPWPoint,
				getContext(), false, new CldPositonInfos.PositionListener() {	
					@Override
					public void onPositionCallBack(final CldPositonInfos.PositionInfor mPositionInfor, boolean isSuccessGet) {
						if(getActivity() != null){
							getActivity().runOnUiThread(new Runnable() {						
								@Override
								public void run() {
									// Only a positive district ID is used. With argument 2,
									// getSingleDistrict returns the ID in element 0 and the name
									// in element 1, so this header entry carries a name, unlike
									// the ones built in setCurrentLocation.
									if (mPositionInfor.districtId > 0) {
										mCurrentHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
										mCurrentHPPSDistrictInfo.setID(((Integer) CldSearchUtils.getSingleDistrict(
												mPositionInfor.districtId, 2)[0]).intValue());
										mCurrentHPPSDistrictInfo.setName((String) CldSearchUtils.getSingleDistrict(
												mPositionInfor.districtId, 2)[1]);
										// Redraws the list so group 0 shows the new name.
										lstCity.notifyDataChanged();
										lstCity.expandGroup(-1);
									}									
								}
							});
						}
						
					}
				}, false, false);
	}


	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	HMIOnCtrlClickListener mClickListener = null;

	@Override
	protected boolean initControls() {
		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
		mClickListener = new HMIOnCtrlClickListener();
		CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
		lstCity = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstCity");
		lstCity.setOnGroupClickListener(new HMIPlaceListGroupClickListener());

		CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft",
				mClickListener, true, true);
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

	/**
	 * 获取列表数据
	 * */
	private void getListdata() {
		// Two passes keep the source order: the first appends IDs 10000, 20000, 30000 and 40000 as
		// they appear, the second appends every other entry. Null entries are dropped. A null or
		// empty province list leaves districts_new empty, which gives just the two fixed groups.
		if (districts == null || districts.size() <= 0) {
			return;
		}
		for (int i = 0; i < districts.size(); i++) {
			HPPOISearchAPI.HPPSDistrictInfo mInfo = districts.get(i);
			if (mInfo != null) {
				int mID = (int) mInfo.getID();
				if (mID == 10000 || (mID == 20000) || mID == 30000
						|| mID == 40000) {// 这几个区域排在前面
					districts_new.add(mInfo);
				}
			}
		}

		for (int i = 0; i < districts.size(); i++) {
			HPPOISearchAPI.HPPSDistrictInfo mInfo = districts.get(i);
			if (mInfo != null) {
				int mID = (int) mInfo.getID();
				if (mID != 10000 && mID != 20000 && mID != 30000
						&& mID != 40000) {// 排除上面已加入的区域
					districts_new.add(mInfo);
				}
			}
		}
	}

	private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		List<Object> list = new ArrayList<Object>();
		
		public List<Object> getList() {
			return list;
		}
		
		public HMILstAdapter() {
		}

		@Override
		public int getGroupCount() {
			// Two fixed groups plus one row per pair of entries, rounded up: 4 entries give 4
			// groups, 5 give 5, and an empty list gives 2.
			int size = 2;
			if (list.size() > 0) {
				if (list.size() % 2 == 0) {
					size = list.size() / 2 + 2;
				} else {
					size = list.size() / 2 + 3;
				}
			}
			return size;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			// Groups 0 and 1 use their own layouts; only group 0 is filled in, with the current
			// district.
			if (groupIndex < 2) {
				if (groupIndex == 0) {
					HFLabelWidget lblCity = (HFLabelWidget) CldModeUtils
							.findWidgetByName(layer, "lblCity");

					if(mCurrentHPPSDistrictInfo == null){						
						lblCity.setText("正在获取");
					}else{
						int distridctId = (int) mCurrentHPPSDistrictInfo.getID();
						// A locator-derived district outside the four front IDs is named by
						// joining the names getSingleDistrict returns for arguments 1 and 2; every
						// other case uses the full name.
						if (CldSetting.getBoolean("isLocation")){
							if (distridctId != 10000 && distridctId != 20000 && distridctId != 30000
									&& distridctId != 40000) {
								name = (String)CldSearchUtils.getSingleDistrict(distridctId, 1)[1] + 
										(String)CldSearchUtils.getSingleDistrict(distridctId, 2)[1];
							} else {
								name = getSelectName(distridctId);
							}					
						} else{
							name = getSelectName(distridctId);
						}						
						// An empty name, for example from a non-positive ID, keeps the fetching
						// text.
						if(!TextUtils.isEmpty(name)){
							lblCity.setText("当前已选：" + name);
						}else{
							lblCity.setText("正在获取");
						}	
					}
				}
			} else {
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

				// Row groupIndex holds entries (groupIndex-2)*2 and the one after it; group 3 maps
				// to entries 2 and 3.
				btnLeft1.setTag((groupIndex - 2) * 2); // 用来区分listview  item 点击事件

				btnRight.setTag((groupIndex - 2) * 2 + 1);// 用来区分listview 
				HPPOISearchAPI.HPPSDistrictInfo mLeftHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list
						.get((groupIndex - 2) * 2);

				// The right button is hidden only on the last row of an odd-length list. With 5
				// entries, group 4 gives (4-1)*2=6>=5 and shows entry 4 alone; group 3 gives 4<5
				// and shows entries 2 and 3.
				if ((groupIndex - 1) * 2 >= list.size() && list.size() % 2 != 0) {
					btnRight.setVisible(false);
					imgAn2.setVisible(false);
					btnLeft1.setText(mLeftHPPSDistrictInfo.getName());
				} else {
					btnRight.setVisible(true);
					imgAn2.setVisible(true);
					HPPOISearchAPI.HPPSDistrictInfo mRightHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list
							.get((groupIndex - 2) * 2 + 1);
					btnLeft1.setText(mLeftHPPSDistrictInfo.getName());
					btnRight.setText(mRightHPPSDistrictInfo.getName());
				}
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
			if (!CldModeUtils.onCommClickLandHandler(CldModeS4_H.this,
					sender.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(),
					getApplication())) {
				switch (sender.getId()) {

				case WIDGET_ID_BTN_RETURN:
					HFModesManager.returnMode();
					break;

				case WIDGET_ID_LIST_LEFT1:

				case WIDGET_ID_LIST_RIGHT:
					// The tag is the adapter-list index set in getGroupData.
					int index = ((Integer) sender.getTag());
					HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) mAdapter
							.getList().get(index);
					int id = (int) mHPPSDistrictInfo.getID();
					Intent intent = new Intent();
					// IDs 10000, 20000, 30000, 40000, 853000 and 852000 open CldModeS6_H; every
					// other province opens CldModeS5_H. Both get the same extras, with shortName
					// added only when it is non-empty.
					if ((id != 10000) && (id != 20000) && (id != 30000)&&(id != 40000)
							&& (id != 853000)&&(id != 852000)) {
						intent.setClass(getActivity(), CldModeS5_H.class);
					} else {
						intent.setClass(getActivity(), CldModeS6_H.class);
					}			
					intent.putExtra("districtId", (int) mHPPSDistrictInfo.getID());
					intent.putExtra("districtName", mHPPSDistrictInfo.getName());
					if (!TextUtils.isEmpty(mHPPSDistrictInfo.getShortName())) {
						intent.putExtra("shortName",mHPPSDistrictInfo.getShortName());
					}
					HFModesManager.createMode(intent, 0);
					break;
				}
			}
		}

	}

	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition) {
			// Only the header row reacts, and only once a current district exists. With no name
			// yet, as for the ID-only entries from setCurrentLocation, the listener is notified
			// without storing anything. With a name, the district is first saved as the switched
			// city, so the next setCurrentLocation picks it up.
			if (groupPosition == 0 && mCurrentHPPSDistrictInfo!=null) {
				if (mCurrentHPPSDistrictInfo.getName()==null) {//区域名称未获取时
					if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
						CldPoiSearchUtil.getPoiSelectedDistrictListner()
								.onPoiselected(mCurrentHPPSDistrictInfo);
					}
				} else {
					CldPoiSearchUtil.setSwitchedCity(true);
					CldPoiSearchUtil.sethDistrictId((int) mCurrentHPPSDistrictInfo.getID());
					CldPoiSearchUtil.setHdistrictName(mCurrentHPPSDistrictInfo.getName());
					CldPoiSearchUtil.sethShortName(mCurrentHPPSDistrictInfo.getShortName());
					if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
						CldPoiSearchUtil.getPoiSelectedDistrictListner()
								.onPoiselected(mCurrentHPPSDistrictInfo);
					}
				}
			}
		}

	}


	/**
	 * 获取区域名称
	 * */
	private String getSelectName(int in_lDistrictID) {
		// Non-positive IDs give an empty name, which getGroupData shows as still fetching.
		if (in_lDistrictID <= 0) {
			return "";
		}
		return CldSearchUtils.getDistrictFullName(in_lDistrictID, false);
	}
}
