/*
 * Lets the user choose which favorite groups a point of interest is filed into, and create new
 * groups. onInit copies the POI passed in the intent's "PoiInfo" bundle into poiInfo and preloads
 * selectedList with the ids of groups that already hold a favorite with that display name.
 * initControls then binds the back and add buttons and fills the group list through
 * HMListEditAdapter, which reads groupInfos and selectedList. Tapping a group row files the POI
 * through FavoriteManager and may start a cloud sync. The add button opens a name dialog whose
 * result goes to addGroup, which reloads groupInfos when the group is created.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.mapapi.favorites.FavoriteGroupInfo;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.nv.util.CldNaviUtil;

import java.util.ArrayList;
import java.util.List;

public class CldModeM412 extends BaseHFModeFragment {

	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	private HMListEditAdapter listAddAdapter;
	private HFExpandableListWidget listaddCircum;
	private static final int WIDGET_ID_BTN_LEFT = 1;
	private static final int WIDGET_LISTADD = 2;
	private static final int WIDGET_ID_LAYLIST = 3;
	private static final int WIDGET_ID_BTNADD = 4;

	/**
	 * Groups shown as list rows. refreshHistoryList replaces this reference, and both the adapter
	 * and the row click handler index into it by row position.
	 */
	private List<FavoriteGroupInfo> groupInfos = new ArrayList<FavoriteGroupInfo>();

	private HFImageWidget imgChoose1;

	private FavoritePoiInfo poiInfo;
	/**
	 * Ids of groups that already hold this POI, filled in onInit. The adapter draws a row as
	 * chosen when its position, cast to short, is in this list, and the list is passed to
	 * addFavPoi2Group on each row tap.
	 */
	private List<Short> selectedList;

	private Bundle poiBundle = null;
	private String poiName = "";
	private String OriginalName = "";
	private String address = "";

	public CldModeM412() {
		poiInfo = new FavoritePoiInfo();
		selectedList = new ArrayList<Short>();
	}

	@Override
	protected boolean onInit() {
		// Without the bundle, poiInfo keeps its defaults and selectedList stays empty, but the
		// controls are still set up.
		poiBundle = getIntent().getBundleExtra("PoiInfo");
		if (poiBundle != null) {
			poiName = poiBundle.getString("poiName");
			address = poiBundle.getString("address");
			OriginalName = poiBundle.getString("OriginalName");
			if (!TextUtils.isEmpty(poiName)) {
				poiInfo.displayName = poiName;
			}
			if (!TextUtils.isEmpty(address)) {
				poiInfo.address = address;
			}
			// The stored name falls back to the display name when no original name was passed; for
			// example, poiName "A" with an empty OriginalName gives name "A".
			if (!TextUtils.isEmpty(OriginalName)) {
				poiInfo.name = OriginalName;
			} else {
				poiInfo.name = poiName;
			}
			LatLng lagLng = new LatLng();
			// Coordinates arrive as ints and default to 0 when the keys are absent.
			lagLng.longitude = poiBundle.getInt("poiX", 0);
			lagLng.latitude = poiBundle.getInt("poiY", 0);
			poiInfo.location = lagLng;
			// Group membership is looked up by the display name set above, so the preselected rows
			// depend on poiName having been non-empty.
			selectedList.clear();
			selectedList.addAll(FavoriteManager.getInstance().getGroupIdsContainFavPoi(poiInfo.displayName));
		}
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {

		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener, true, true);
		bindControl(WIDGET_ID_BTNADD, "btnRight", mClickListener, true, true);
		listAddAdapter = new HMListEditAdapter();
		// The adapter must be set before refreshHistoryList, because that method asks the widget
		// to redraw.
		listaddCircum = (HFExpandableListWidget) findWidgetByName("ListAddGroup");
		listaddCircum.setAdapter(listAddAdapter);
		refreshHistoryList();
		listaddCircum.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {
			@Override
			public void OnClick(HFBaseWidget baseWidget, HFLayerWidget hfLayerWidget, int position) {
				// A return of -1 is reported with a fixed message about a five-group limit. The
				// sync and redraw run whether or not the add succeeded.
				int poiId = FavoriteManager.getInstance().addFavPoi2Group((int) groupInfos.get(position).groupId, selectedList, poiInfo);
				if (poiId == -1) {
					Toast.makeText(getContext(), "最多只能添加到5个分组", 100).show();
				}
				synch();
				listaddCircum.notifyDataChanged();
			}
		});
		return true;
	}

	/**
	 * 刷新
	 */
	private void refreshHistoryList() {
		// Reloads the group list and builds a group index mapping of two entries, 0 and 1,
		// whatever the number of groups loaded, then redraws.
		groupInfos = FavoriteManager.getInstance().getAllGroups();
		int count = 2;
		int[] mapping = new int[count];
		for (int i = 0; i < count; i++) {
			mapping[i] = i;
		}
		listaddCircum.setGroupIndexsMapping(mapping);
		listaddCircum.notifyDataChanged();
	}

	private class HMListEditAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return groupInfos.size();
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View view) {
			return null;
		}

		@Override
		public View getGroupData(int position, View view) {
			HFLayerWidget childLayer = (HFLayerWidget) view;
			HFLabelWidget lblAddGroup = (HFLabelWidget) childLayer.findWidgetByName("lblAddGroup");
			imgChoose1 = (HFImageWidget) childLayer.findWidgetByName("imgChoose1");
			FavoriteGroupInfo info = groupInfos.get(position);
			lblAddGroup.setText(info.groupName);
			// The two image calls differ only in the drawable id, which marks the row as chosen or
			// not chosen.
			if (selectedList.contains((short) position)) {
				CldModeUtils.setWidgetDrawable(imgChoose1, 42821);
			} else {
				CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
			}
			// The last-row check comes first, so when there is a single group, row 0 gets the
			// bottom background rather than the top one.
			if (position == groupInfos.size() - 1) {
				childLayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_last));
			} else if (position == 0) {
				childLayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top));
			} else {
				childLayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_midle));
			}
			return view;
		}

	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			int widgetID = widget.getId();
			switch (widgetID) {
			case WIDGET_ID_BTN_LEFT:
				// Back returns to mode M411 by name rather than to the previous mode.
				HFModesManager.returnToMode("M411");
				break;
			case WIDGET_ID_BTNADD:
				// The dialog is passed 14 as its input limit. Only confirming calls addGroup;
				// cancelling does nothing.
				CldEditDialog.createEditDialog(getContext(), getString(R.string.new_group), getString(R.string.save), getString(R.string.cancel), null, getString(R.string.input_str), 14, new CldEditDialog.EditDialogListener() {
					@Override
					public void onSure(String editContent, int viewType) {
						addGroup(editContent);
					}

					@Override
					public void onCancel() {
					}
				});
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected String getModeName() {
		return "M412.lay";
	}

	private void addGroup(String groupName) {
		// createGroup statuses: -1 means the name is taken, 0 means the limit is reached, and 1
		// means the group was created. Only 1 reloads the list, and any other value shows no
		// message.
		int status = FavoriteManager.getInstance().createGroup(groupName);
		if (status == -1) {
			ToastDialog.showToast(getContext(), getString(R.string.already_group));
		} else if (status == 0) {
			ToastDialog.showToast(getContext(), getString(R.string.savegroup_max));
		} else if (status == 1) {
			ToastDialog.showToast(getContext(), getString(R.string.save_sucess));
			refreshHistoryList();
		}
	}
	
	private void synch() {
		// A sync runs only when automatic cloud sync is enabled in settings and the device has a
		// network connection.
		if(CldFavorSetting.isAutoSyncKCloud()) {
			if(CldNaviUtil.isNetConnected()){
				CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
			}
		}
	}
}
