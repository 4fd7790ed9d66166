/*
 * Shows the address favorite groups in an expandable list that has no child rows, lets the user
 * tick groups to delete, and opens mode M15 to edit a single group. onInit binds the buttons and
 * loads the groups into the adapter. Group clicks toggle positions in selectedList, which then
 * sets the delete button's label, whether it is enabled, and the check state of each drawn row.
 * Delete opens confirmation dialog 6, and confirming it deletes the selection and reloads the
 * list; onReEnter also reloads. Destroying the mode starts an automatic sync of address favorites.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.favorites.CldAddrFavorites;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录分组模式M12
 * 
 * 
 */
public class CM_Mode_M12 extends BaseHFModeFragment implements
		HMIModeUtils.OnAlertSelectId {

	/** 布局名称 */
	@Override
	protected String getModeName() {
		// Layout file that the base fragment loads for this mode; initControls looks its widgets
		// up by id and name.
		return "M12.lay";
	}

	/** 按钮 */
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_COMPLEMENT = 2;
	private static final int WIDGET_ID_BTN_DELETE = 3;
	private HFExpandableListWidget mLstCircum = null;// 列表
	/**
	 * Group positions ticked for deletion. They index the list as it is loaded now, and positions
	 * 0 and 1 never get in because the group click listener filters them out.
	 */
	private List<Integer> selectedList = new ArrayList<Integer>();
	private List<HPDefine.HPStringResult> groupList = new ArrayList<HPDefine.HPStringResult>();
	private HMIMenusAdapter adpter = null;
	@Override
	protected boolean onInit() {
		sysEnv = NaviAppCtx.getHPSysEnv();
		initControls();
		return true;
	}

	private boolean initControls() {
		// 绑定控件
		HMIOnCtrlClickListener hmiOnCtrlClickListener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_COMPLEMENT, this, "btnOn",
				hmiOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_DELETE, this, "btnDelete",
				hmiOnCtrlClickListener, true, true);
		// Loaded before the adapter is built so that the list shows data on first display.
		groupList = CldAddrFavorites.getAddressGroupsData();
		HFButtonWidget btn = (HFButtonWidget)HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_DELETE);
		// With nothing selected yet, the delete button starts at a count of zero and is disabled.
		if(btn!=null){
			btn.setText("删除(0)");
			btn.setEnabled(false);
		}

		mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(
				this, "lstGrouping");
		if (mLstCircum != null) {
			adpter = new HMIMenusAdapter();
			adpter.setList(groupList);
			mLstCircum.setAdapter(adpter);
			mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
		}

		this.setOnMessageListener(new HMIOnMessageListener());
		return true;
	}
	/**
	 * Uses remove(Object) through an Integer wrapper, because remove(int) would remove by index
	 * instead. For example, with [2, 4], clicking 4 leaves [2] and the label reads 删除(1); clicking
	 * 3 then gives [2, 3] and 删除(2), and the button is enabled.
	 */
	private void selectedGroup(int group){
		if(selectedList.contains(new Integer(group))){
			selectedList.remove(new Integer(group));
		}else{
			selectedList.add(new Integer(group));
		}
		HFButtonWidget btn = (HFButtonWidget)HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_DELETE);
		if(btn!=null){
			btn.setText("删除("+selectedList.size()+")");
			if(selectedList.size()>0){
				btn.setEnabled(true);
			}else{
				btn.setEnabled(false);
			}
		}
	}

	// 列表的group
	protected class HMIListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget sender, HFLayerWidget child,
				int groupPosition) {
			// Rows 0 and 1 cannot be selected, which matches getGroupData hiding their checkbox
			// and edit button.
			if (groupPosition > 1) {// 选择目录
				selectedGroup(groupPosition);
			}
		}
	}
	// 按钮的点击事件
	class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			int id = sender.getId();
			switch (id) {
			case WIDGET_ID_BTN_DELETE:
				// The dialog's answer comes back through onDialogItemClick with id 6.
				CldCustomDialogUtil.showDialog(getActivity(), 6,
						CM_Mode_M12.this);
				break;
			case WIDGET_ID_BTN_COMPLEMENT:// 返回
				// 退出模式
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onDialogItemClick(int id, int item) {
		switch (id) {
		case 6:
			// Only item 0 goes on to delete; any other item leaves the selection and the list as
			// they are.
			if (item != 0)
				return;
			// The selection goes through dataRank before deletion, and the result replaces
			// selectedList.
			selectedList = CldAddrFavorites.dataRank(selectedList);
			CldAddrFavorites.deleteGroupSelectedList(selectedList);
			groupList = CldAddrFavorites.getAddressGroupsData();
			if (adpter != null) {
				// Clears the list the adapter holds now, which is the previous groupList, and then
				// points the adapter at the fresh list.
				adpter.getList().clear();
				adpter.setList(groupList);
			}
			mLstCircum.notifyDataChanged();
			HFButtonWidget btn = (HFButtonWidget) HMIModeUtils
					.findWidgetById(this, WIDGET_ID_BTN_DELETE);
			if (btn != null) {
				btn.setText("删除(" + selectedList.size() + ")");
				// Disabled after a deletion whatever count the label shows.
				btn.setEnabled(false);
			}
			break;
		}
	}

	@Override
	protected boolean onReEnter() {
		// Reloads on return, so changes made in M15 or elsewhere show up in the list.
		groupList = CldAddrFavorites.getAddressGroupsData();
		if (adpter != null) {
			adpter.getList().clear();
			adpter.setList(groupList);
		}
		if (mLstCircum != null) {
			mLstCircum.notifyDataChanged();
			mLstCircum.expandGroup(-1);
		}
		return super.onReEnter();
	}
	@Override
	public void onDestroy() {
		// The sync is started before the base class tears the mode down.
		CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
		super.onDestroy();
	}

	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		/**
		 * setList keeps the caller's list by reference, so clearing getList() empties that same
		 * list object.
		 */
		private List<HPDefine.HPStringResult> list = new ArrayList<HPDefine.HPStringResult>();

		public List<HPDefine.HPStringResult> getList() {
			return list;
		}

		public void setList(List<HPDefine.HPStringResult> list) {
			this.list = list;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public int getChildCount(int iGroupIndex) {
			// Groups only, with no child rows, so getChildData is never given any content.
			return 0;
		}

		@Override
		public View getGroupData(int iGroupIndex, View clChild) {
			HFLayerWidget clGroup = (HFLayerWidget) clChild;
			// Leaves the view untouched when it is missing or the index is past the end of the
			// list.
			if (clGroup == null || iGroupIndex >= list.size()) {
				return clChild;
			}
			HFLabelWidget lblFirst = (HFLabelWidget) HMIModeUtils
					.findWidgetByName(clGroup, "lblBeer_Skittles_");
			HFLabelWidget lblOther = (HFLabelWidget) HMIModeUtils
					.findWidgetByName(clGroup, "lblNewly_Built");
			HFCheckBoxWidget cbRadio = (HFCheckBoxWidget) HMIModeUtils
					.findWidgetByName(clGroup, "cbRadio_Group");
			HFButtonWidget btn = (HFButtonWidget) HMIModeUtils
					.findWidgetByName(clGroup, "btnPacket_Editing_");
			HFImageWidget imgLine = (HFImageWidget) HMIModeUtils
					.findWidgetByName(clGroup, "imgline");
			HFImageWidget line1 = (HFImageWidget) HMIModeUtils
					.findWidgetByName(clGroup, "imgline1");
			HFButtonWidget btnRedact = (HFButtonWidget) HMIModeUtils
					.findWidgetByName(clGroup, "btnRedact");
			final String name = list.get(iGroupIndex).getArrayList();
			if(cbRadio!=null){
				// The check state is set on every call, so a reused row view shows its own
				// selection and not the one it had before.
				if(selectedList.contains(new Integer(iGroupIndex))){
					cbRadio.setChecked(true);
				}else{
					cbRadio.setChecked(false);
				}
			}
			if (lblFirst != null && lblOther != null && cbRadio != null
					&& imgLine != null && btn != null) {
				// The first two rows show their name in lblFirst only; later rows use lblOther
				// with a checkbox and an edit button.
				if(iGroupIndex<2){
					lblFirst.setText(name);
					cbRadio.setVisible(false);
					line1.setVisible(false);
					btnRedact.setVisible(false);
					lblFirst.setVisible(true);
					lblOther.setVisible(false);
				}else{
					lblOther.setText(name);
					lblOther.setVisible(true);
					lblFirst.setVisible(false);
					cbRadio.setVisible(true);
					btnRedact.setVisible(true);
					line1.setVisible(true);
				}
			}
			if(btnRedact!=null){
				// Final copies are captured so that each row's listener opens the group it was
				// drawn for.
				final int index = iGroupIndex;
				final String groupname = name;
				btnRedact.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget sender) {
						Intent it = new Intent();
						it.putExtra("groupIndex", index);
						it.putExtra("fromMode", "M12");
						it.putExtra("groupName", groupname);
						// M15 gets the group index, the origin "M12" and the group name, and is
						// started through HFModesManager.createMode.
						it.setClass(getActivity(), CM_Mode_M15.class);
						HFModesManager.createMode(it, 0);
					}
				});
			}

			return clChild;
		}

		@Override
		public View getChildData(int iGroupIndex, int iChildIndex, View clChild) {
			return null;
		}
	}

	/**
	 * 消息事件
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			int msgType = msg.what;
			switch (msgType) {
			case 10006:// 退出模式
				HFModesManager.returnMode();
				break;
			}
		}
	}

}
