/*
 * Shows a picker of regions that have offline map data, as a two-level expandable list of
 * provinces and their child districts, with the current area in a label above it. onInit loads the
 * province list and filters it in getListdata into districts_new and childMap. initControls then
 * inflates the layout and binds the adapter. setCurrentLocation fills the label from the
 * "searchArea" intent extra or from an asynchronous reverse lookup of the current position. The
 * adapter reads groups from districts_new and children from childMap keyed by each group's ID, and
 * a tapped child is handed to the listener registered with CldPoiSearchUtil.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 离线搜索页面
 */
public class CldModeS8  extends BaseHFModeFragment implements ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener,View.OnClickListener{

	private final int WIDGET_ID_BTN_RETURN = 1;
	private HFLayerWidget layMode;
	private RelativeLayout rl_return;
	private CustomTextView tv_location;
	/**
	 * Stays null until the reverse lookup in getLocation returns a district with a positive ID.
	 */
	private HPPOISearchAPI.HPPSDistrictInfo mCurrentHPPSDistrictInfo = null;

	private ExpandableListView expandableListView;
	private MyExpandableListAdapter adapter;
	/**
	 * Groups actually shown, in two blocks: first the four special IDs that have offline maps,
	 * then other provinces with at least one downloaded city.
	 */
	private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts_new = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
	private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts;
	/**
	 * Keyed by the group's ID widened to long; every entry of districts_new gets a list here,
	 * which the adapter's lookups rely on.
	 */
	private HashMap<Long, List<HPPOISearchAPI.HPPSDistrictInfo>> childMap = new HashMap<Long, List<HPPOISearchAPI.HPPSDistrictInfo>>();
	/**
	 * Position of the group opened through onGroupClick, or -1 when none is open.
	 */
	int currenIndex = -1;
	@Override
	protected boolean onInit() {
		CldProgress.cancelProgress();
		sysEnv = CldNvBaseEnv.getHpSysEnv();
		// getListdata must run before initControls binds the adapter, and setCurrentLocation after
		// it, because it writes to tv_location.
		districts = CldSearchUtils.getProvinceList();
		getListdata();
		initControls();
		setCurrentLocation();
		return super.onInit();
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected String getModeName() {
		return "S8.lay";
	}

	@Override
	protected boolean initControls() {
		layMode = getLayer("Mode_Layer");
		View view  = View.inflate(getActivity(), R.layout.view_search_offline, layMode);
		rl_return = (RelativeLayout) view.findViewById(R.id.rl_search_offline_return);
		tv_location = (CustomTextView) view.findViewById(R.id.tv_search_offline_location);
		expandableListView = (ExpandableListView) view.findViewById(R.id.expand_list_search_offline);
		adapter = new MyExpandableListAdapter();
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);
		expandableListView.setOnGroupClickListener(this);
		expandableListView.setOnChildClickListener(this);
		rl_return.setOnClickListener(this);
		// After the first layout, sizes the mode layer to screen height minus status bar height,
		// then unregisters itself so it runs once; below API 16 only the older
		// removeGlobalOnLayoutListener name exists.
		expandableListView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int statusBarHeight = CldModeUtils
								.getStatusBarHeight();
						AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) layMode
								.getLayoutParams();
						layoutParams.height = HFModesManager.getScreenHeight()- statusBarHeight;
						layMode.setLayoutParams(layoutParams);
						if (Build.VERSION.SDK_INT < 16) {
							expandableListView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							expandableListView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					}
				});
		return true;
	}


	@Override
	protected boolean onUpdate() {
		return super.onUpdate();
	}
	
	/**
	 * Reverse-looks up the district containing point; the result is applied on the UI thread, and
	 * is dropped if the fragment has no activity by then.
	 */
	private void getLocation(HPDefine.HPWPoint point){
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, point, getContext(), false,new CldPositonInfos.PositionListener() {
			
			@Override
			public void onPositionCallBack(final CldPositonInfos.PositionInfor mPositionInfor,boolean isPoi) {
				if (getActivity() == null)
					return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A non-positive district ID means no district was resolved, so the label
						// keeps its previous text.
						if(mPositionInfor.districtId <= 0){
							return ;
						}
						mCurrentHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
						// getSingleDistrict with level 2 is read as an array whose element 0 is
						// the ID and element 1 is the name.
						mCurrentHPPSDistrictInfo.ID= (Integer) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[0];
						mCurrentHPPSDistrictInfo.Name=  (String) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[1];
						tv_location.setText(mCurrentHPPSDistrictInfo.Name);
					}
				});
			}
		}, false, false);
	}
	
	
	
	/**
	 * Runs two passes over the province list so the four special IDs always come first in
	 * districts_new, whatever their position in the source list.
	 */
	private void getListdata() {
		if (null != districts && districts.size() > 0) {
			int id;
			for (int i = 0; i < districts.size(); i++) {
				HPPOISearchAPI.HPPSDistrictInfo districtInfo = districts.get(i);
				if(districtInfo == null)
					continue;
				id = (int) districtInfo.ID;
				// 这四个特定行政区且已有离线地图时，子列表首项为“全市”
				if((id == 10000|| id == 20000 || id == 30000|| id == 40000) && CldMapMgrUtil.isOfflineMapExist(id)){
					districts_new.add(districtInfo);
					ArrayList<HPPOISearchAPI.HPPSDistrictInfo> mListDistrictInfos = CldSearchUtils.getChildrenList((int)districtInfo.ID);
					HPPOISearchAPI.HPPSDistrictInfo mDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
					mDistrictInfo.Name ="全市";
					mDistrictInfo.ID= districtInfo.ID;
					mListDistrictInfos.add(0, mDistrictInfo);
					childMap.put((long) districtInfo.ID, mListDistrictInfos);
				}
			}
			for (int i = 0; i < districts.size(); i++) {
				HPPOISearchAPI.HPPSDistrictInfo districtInfo = districts.get(i);
				if(districtInfo == null)
					continue;
				id = (int) districtInfo.ID;
				// Keeps only the children that have an offline map: a province with three cities,
				// one downloaded, shows one child; with none downloaded the province is left out.
				if(id != 10000&& id != 20000&& id != 30000&& id != 40000){
					ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districtList = CldSearchUtils.getChildrenList(id);
					ArrayList<HPPOISearchAPI.HPPSDistrictInfo> cityList = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
					for(int j= 0;j < districtList.size();j++){
						HPPOISearchAPI.HPPSDistrictInfo cityInfo = districtList.get(j);
						if(CldMapMgrUtil.isOfflineMapExist((int)cityInfo.ID)){
							cityList.add(cityInfo);
						}
					}
					if(cityList.size() > 0){
						districts_new.add(districtInfo);
						childMap.put((long) id, cityList);
					}
				}
			}
		}
	}
	
	
	@Override
	protected boolean onClose() {
		return super.onClose();
	}
	
	private void setCurrentLocation(){
		Intent intent = getIntent();
		String searchArea = "";
		if (intent != null) 
			searchArea = intent.getStringExtra("searchArea");
		// isEmpty covers both a missing extra (null) and an empty string, and falls back to the
		// current position.
		if(TextUtils.isEmpty(searchArea)){
			// With no valid fix the label keeps the text from the layout.
			if (CldLocator.isLocationValid())
				getLocation(CldLocator.getLocationPosition());
		}else{
			tv_location.setText(searchArea);
		}
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rl_search_offline_return){
			HFModesManager.returnMode();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Looks the child up through the group's ID, matching the adapter's getChild.
		HPPOISearchAPI.HPPSDistrictInfo districtInfo = childMap.get((long) districts_new.get(groupPosition).ID).get(childPosition);
		// The click is consumed even when no listener is registered.
		if(CldPoiSearchUtil.getPoiSelectedDistrictListner() != null){
			CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(districtInfo);
		}
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		CldLog.i("expand", "onGroupClick");
		// Tapping the open group closes it. Tapping another group closes all others, opens that
		// one and scrolls to it, so at most one group is open after a tap.
		if (currenIndex == groupPosition) {
			currenIndex = -1;
			expandableListView.collapseGroup(groupPosition);
		} else {
			currenIndex = groupPosition;
			int count = adapter.getGroupCount();
			for (int i = 0; i < count; i++) {
				if (currenIndex != i) {
					expandableListView.collapseGroup(i);
				} else {
					expandableListView.expandGroup(i);
				}
			}
			expandableListView.setSelectedGroup(currenIndex);
		}
		// Returning true stops the list from also toggling the group on its own.
		return true;
	}
	
	
	class MyExpandableListAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return districts_new.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Throws if a group's ID has no childMap entry; getListdata adds both together.
			return childMap.get((long) districts_new.get(groupPosition).ID).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return districts_new.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childMap.get((long) districts_new.get(groupPosition).ID).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// IDs are plain positions; they stay stable only because the lists are never changed
			// after onInit.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			HPPOISearchAPI.HPPSDistrictInfo districtInfo = districts_new.get(groupPosition);
			GroupHolder holder = null;
			// Reuses recycled rows, keeping the looked-up child views in the tag so findViewById
			// runs once per row.
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.item_search_offline_group, null);
				holder = new GroupHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (GroupHolder) convertView.getTag();
			}
			holder.iv.setVisibility(View.VISIBLE);
			// The arrow shows up when the group is open and the plain icon when it is closed.
			if(isExpanded){
				holder.iv.setImageResource(R.drawable.an_icon_up);
			}else{
				holder.iv.setImageResource(R.drawable.an_icon);
			}
			holder.tv.setText(districtInfo.Name);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			HPPOISearchAPI.HPPSDistrictInfo districtInfo = childMap.get((long) districts_new.get(groupPosition).ID).get(childPosition);
			ChildHolder holder = null;
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.item_search_offline_child, null);
				holder = new ChildHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ChildHolder) convertView.getTag();
			}
			holder.tv.setText(districtInfo.Name);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * Caches the arrow and title views of a group row.
		 */
		class GroupHolder{
			ImageView iv;
			CustomTextView tv;
			public GroupHolder(View convertView) {
				iv = (ImageView) convertView.findViewById(R.id.iv_item_search_offline_group);
				tv = (CustomTextView) convertView.findViewById(R.id.tv_item_search_offline_group);
			}
		}
		
		/**
		 * Caches the name view of a child row.
		 */
		class ChildHolder{
			CustomTextView tv;
			public ChildHolder(View convertView) {
				tv = (CustomTextView) convertView.findViewById(R.id.tv_item_search_offline_child);
			}
		}
		
	}
	
	 @Override
	protected void resetLayout() {
        super.resetLayout();
        int statusBarHeight = CldModeUtils.getStatusBarHeight();
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) layMode.getLayoutParams();
        layoutParams.height = HFModesManager.getScreenHeight() - statusBarHeight;
        layMode.setLayoutParams(layoutParams);
    }

	
	
}
