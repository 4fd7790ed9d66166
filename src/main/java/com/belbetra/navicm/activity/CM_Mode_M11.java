/*
 * Shows which favorite groups one saved address belongs to and lets the user toggle membership,
 * add a group or open group editing. The address is rebuilt from the intent, by name and point, at
 * childIndex of the serialized GroupIndexData. Then the indices of the groups holding that name
 * are loaded into selectedList. An expandable list with two fixed groups renders group 0 as group
 * names with checkboxes taken from selectedList, and uses a click on group 1 to open M15 for a new
 * group. onReEnter reloads names and selection, and onDestroy starts an address favorites sync.
 */
package com.belbetra.navicm.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.favorites.CldAddrFavorites;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.GroupIndexData;
import com.belbetra.navicm.entity.HPAddressBookItemBean;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏收藏夹设置界面
 */
 
public class CM_Mode_M11 extends BaseHFModeFragment {
	private HFExpandableListWidget mLstCircum = null;
	/**
	 * Holds the indices of the groups that contain the target address; the adapter compares them
	 * with child positions and the child click passes the list to CldAddrFavorites.group.
	 */
	private List<Short> selectedList = new ArrayList<Short>();
	/**
	 * Filled from the intent; its name is the key for looking up group membership.
	 */
	private HPAddressBookAPI.HPAddressBookItem targetAddressBook = new HPAddressBookAPI.HPAddressBookItem();
	/**
	 * The adapter holds this same list object after setList, not a copy.
	 */
	private List<HPDefine.HPStringResult> groupList = new ArrayList<HPDefine.HPStringResult>();
	private HMIMenusAdapter adpter = null;

	@Override 
	protected String getModeName() { 
		return "M11.lay"; 
	}
	
	private static final int WIDGET_ID_BTN_BACK = 1;    //返回
	private static final int WIDGET_ID_BTN_EDITOR = 2;
  
    @Override
    protected boolean onInit() {
    	sysEnv = NaviAppCtx.getHPSysEnv();
    	initControls();
        return true;
    }

	private boolean initControls()
	{
		HMIOnCtrlClickListener ctrlClickListener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", ctrlClickListener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_EDITOR, this, "btnEditor", ctrlClickListener, true, true);
		//获取当前的分组内容
		groupList = CldAddrFavorites.getAddressGroupsData();
		//获取当前项  
		Intent intent = getIntent();
		if (intent != null) {
			// childIndex defaults to 0, and groupIndexData is expected whenever an intent is
			// present.
			int childIndex = intent.getIntExtra("childIndex", 0);
			GroupIndexData groupIndexData = (GroupIndexData) intent.getSerializableExtra("groupIndexData");
			HPAddressBookItemBean item=groupIndexData.getAddressList().get(childIndex);
			targetAddressBook.setName(item.getAddressName());
			HPDefine.HPWPoint point=new HPDefine.HPWPoint();
			point.setX(item.getAddressPointX());
			point.setY(item.getAddressPointY());
			targetAddressBook.setPoint(point);
			}
		selectedList.clear();
		// Membership is looked up by the address name alone.
		selectedList.addAll(CldAddrFavorites.getGroupLstsByPoi(targetAddressBook.getName()));
		//设置适配器
		mLstCircum =  (HFExpandableListWidget)HMIModeUtils.findWidgetByName(this, "lstGrouping");
		if(null!= mLstCircum){
			adpter =  new HMIMenusAdapter();
			adpter.setList(groupList);
			mLstCircum.setAdapter(adpter);
			mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
			mLstCircum.setOnChildClickListener(new OnListChildClickGroupInterface());
			// Builds {0, 1}, covering both fixed groups, for setMaskCollapseGroups.
			int[] groups = new int[2];
			for (int i = 0; i < groups.length; i++) {
				groups[i] = i;
			}
			mLstCircum.setMaskCollapseGroups(groups);
			mLstCircum.expandGroup(-1);
		}
		return true;
	}
	
	@Override
	protected boolean onReEnter() {
		groupList=CldAddrFavorites.getAddressGroupsData();
		if(adpter!=null ){
			// Empties the adapter's current list before pointing it at the newly fetched one.
			adpter.getList().clear();
			adpter.setList(groupList);
		}
		selectedList.clear();
		selectedList.addAll(CldAddrFavorites.getGroupLstsByPoi(targetAddressBook.getName()));
		// Redraws the rows so the names and checkboxes match the reloaded data.
		mLstCircum.notifyDataChanged();
		return super.onReEnter();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	protected boolean onClose() {
		System.out.println("m11 onclose");
		return super.onClose();

	}
	
	@Override
	public void onDestroy() {  
		// Starts an address-favorites sync whenever this screen is destroyed.
		CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
		super.onDestroy();
	}

	protected class HMIListGroupClickListener implements  HFExpandableListWidget.HFOnListGroupClickInterface {

  		@Override  
  		public void OnClick(HFBaseWidget wdg1, HFLayerWidget wdg2, int nIndex) { 
  			// Group 1 acts as the add-group entry; with 20 or more groups only a toast shows, and
  			// with 19, for example, M15 opens with the address name and the selected-group count.
  			if(1==nIndex){
  				if(groupList.size()>=20){
  					Toast.makeText(getActivity(), "已达最多分组数", 500).show();
  				}else{
  					Intent intent = new Intent();
  					intent.setClass(getActivity(), CM_Mode_M15.class);
  					intent.putExtra("fromMode", "M11");
  					intent.putExtra("addressName", targetAddressBook.getName());
  					intent.putExtra("groupCount",selectedList.size());
  					HFModesManager.createMode(intent, 0);
  				}
  			}
  		}

  	 }
	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		private List<HPDefine.HPStringResult> list = new ArrayList<HPDefine.HPStringResult>();
		public List<HPDefine.HPStringResult> getList() {
			return list;
		}

		public void setList(List<HPDefine.HPStringResult> list) {
			this.list = list;
		}

		@Override
		public int getGroupCount() {
			// Group 0 lists the favorite groups, while group 1 has no children and serves only as
			// a clickable header.
			return 2;
		}

		@Override
		public View getGroupData(int groupPosition, View item) {
			return item;
		}

		@Override
		public int getChildCount(int groupPosition) {
			//0，代表第一组
			return groupPosition==0? list.size():0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,View item) {
			//第一组数据
			if(0==groupPosition){
				HFLayerWidget layer=(HFLayerWidget)item;
				// groupPosition is 0 here, so this test only requires a non-empty list and a row
				// layer.
				if (groupPosition < list.size() && layer != null) {
					HFLabelWidget group_nameLbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblBack");
					HFCheckBoxWidget cbCheck = (HFCheckBoxWidget) HMIModeUtils.findWidgetByName(layer, "cbComeOnone");
					String name=list.get(childPosition).getArrayList();
					if (null!= group_nameLbl && !TextUtils.isEmpty(name)) {
						group_nameLbl.setText(name);
					}
					if(null!=cbCheck){
						// The cast to short is needed because the list holds Short, and an int
						// would box to Integer and never match.
						if(selectedList.contains((short)childPosition)){
							cbCheck.setChecked(true);
						}else{
							cbCheck.setChecked(false);
						}
					}
				}
				}
				return item;
		}

	}

	 class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			Intent intent = new Intent();
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_EDITOR:
				// Opens M12; onReEnter refreshes this screen on return so changes made there
				// appear.
				intent.setClass(getActivity(), CM_Mode_M12.class);
				HFModesManager.createMode(intent, 0);
				break;
			}
		}
	}
	public class OnListChildClickGroupInterface implements HFExpandableListWidget.HFOnListChildClickInterface {
		@Override
		public void OnClick(HFBaseWidget wdg1, HFLayerWidget wdg2, int nGroupIndex,
				int nIndex) {
			// Only rows of group 0 are group entries, and nIndex is the group's index in
			// groupList.
			if (0 == nGroupIndex) {
				CldAddrFavorites.group(nIndex, selectedList, targetAddressBook,CM_Mode_M11.this);
			}
		}
	}
}
