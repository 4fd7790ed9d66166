/*
 * Manages favorite groups: it lists them, lets the user rename or delete the non-default ones, and
 * creates new ones. initControls binds the back and add buttons and the list. refreshHistoryList
 * reloads groupInfos from FavoriteManager and redraws, and it runs again after each successful
 * create, rename or delete. HMListEditGroupAdapter draws each row and attaches to each button a
 * MyOnClickListener that carries that row's group and opens either a rename dialog or a delete
 * prompt. onDestroy requests an address sync through CldFavoritesSync when the screen is torn
 * down.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.mapapi.favorites.FavoriteGroupInfo;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;

import java.util.ArrayList;
import java.util.List;

public class CldModeM45 extends BaseHFModeFragment {

	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	private HMListEditGroupAdapter listEditGroupAdapter;
	private HFExpandableListWidget listEditGroupCircum;
	private static final int WIDGET_ID_BTN_LEFT = 1;
	private static final int WIDGET_ID_EDITGROUP = 2;
	private static final int WIDGET_ID_BTNRIGHT = 3;
	private static final int WIDGET_ID_BTNCOMPLETE = 4;

	/**
	 * Filled in place by refreshHistoryList. The adapter indexes it by row position and hands its
	 * entries to the per-row button listeners.
	 */
	private List<FavoriteGroupInfo> groupInfos = new ArrayList<FavoriteGroupInfo>();

	@Override
	protected boolean onInit() {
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
		bindControl(WIDGET_ID_BTNRIGHT, "btnRight", mClickListener, true, true);

		listEditGroupCircum = (HFExpandableListWidget) findWidgetByName("ListEditGroup");
		listEditGroupAdapter = new HMListEditGroupAdapter();
		listEditGroupCircum.setAdapter(listEditGroupAdapter);
		refreshHistoryList();
		return true;
	}

	/**
	 * 刷新
	 */
	private void refreshHistoryList() {
		// The list is cleared and refilled rather than replaced, so the same object stays shared
		// with the adapter.
		groupInfos.clear();
		groupInfos.addAll(FavoriteManager.getInstance().getAllGroups());
		int count = groupInfos.size();
		// The group mapping is sized to the group count, and every entry is 0.
		int[] mapping = new int[count];
		for (int i = 0; i < count; i++) {
			mapping[i] = 0;
		}
		listEditGroupCircum.setGroupIndexsMapping(mapping);
		// After this redraw, the underlying ExpandableListView gets a bottom padding of 30 scaled
		// units with clipping turned off, so rows scroll through the padding and the last row can
		// rise above the bottom edge.
		listEditGroupCircum.notifyDataChanged();
		((ExpandableListView)listEditGroupCircum.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
		((ExpandableListView)listEditGroupCircum.getObject()).setClipToPadding(false);
	}

	private class HMListEditGroupAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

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
		public View getGroupData(int gpos, View view) {

			HFLayerWidget childLayer = (HFLayerWidget) view;
			HFLabelWidget lblEditGroup = (HFLabelWidget) childLayer.findWidgetByName("lblEditGroup");
			HFButtonWidget btnEdit = (HFButtonWidget) childLayer.findWidgetByName("btnEdit");
			HFButtonWidget btnDelete = (HFButtonWidget) childLayer.findWidgetByName("btnDelete");
			HFLabelWidget lblDefault = (HFLabelWidget) childLayer.findWidgetByName("lblDefault");

			// The last-row check comes first, so when there is a single group, row 0 gets the
			// bottom background rather than the top one.
			if (gpos == groupInfos.size() - 1) {
				childLayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_last));
			} else if (gpos == 0) {
				childLayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top));
			} else {
				childLayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_midle));
			}

			// Positions 0 and 1 are shown as default groups, with no edit or delete button and
			// only the default label. From position 2 on, both buttons are shown.
			if (gpos <= 1) {
				btnDelete.setVisible(false);
				btnEdit.setVisible(false);
				lblDefault.setVisible(true);
			} else {
				lblDefault.setVisible(false);
				btnDelete.setVisible(true);
				btnEdit.setVisible(true);
			}

			FavoriteGroupInfo info = groupInfos.get(gpos);
			lblEditGroup.setText(info.groupName);
			// Fresh listeners are attached on every bind, each holding this row's group, so an
			// action always targets the group currently drawn in the row.
			btnEdit.setOnClickListener(new MyOnClickListener(info, 1));
			btnDelete.setOnClickListener(new MyOnClickListener(info, 2));
			return view;
		}
	}

	private class MyOnClickListener implements android.view.View.OnClickListener {
		private FavoriteGroupInfo groupInfo;
		/** 1是输入框，2是对话框 */
		private int type;

		public MyOnClickListener(FavoriteGroupInfo group, int viewType) {
			this.groupInfo = group;
			this.type = viewType;
		}

		@Override
		public void onClick(View view) {
			// Any type other than 1 opens the delete prompt, so 2 and any other value behave the
			// same.
			if (type == 1) {
				CldEditDialog.createEditDialog(getContext(), getString(R.string.rename_group), getString(R.string.save), getString(R.string.cancel), groupInfo.groupName, getString(R.string.input_str), 14, new CldEditDialog.EditDialogListener() {
					@Override
					public void onSure(String editContent, int viewType) {
						// The rename targets the group captured when the row was bound, with its
						// id narrowed to int.
						RenameGroup(editContent, (int)groupInfo.groupId);
					}

					@Override
					public void onCancel() {
					}
				});

			} else {
				CldPromptDialog.createPromptDialog(getContext(), getString(R.string.sure_deletegroup), getString(R.string.delete_tips), getString(R.string.delete), getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {
						deleteGroup((int) groupInfo.groupId);
					}

					@Override
					public void onCancel() {
						// Cancelling the delete prompt also dismisses the soft keyboard if it is
						// showing.
						if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
							CldInputMethodHelper.hideSoftInput(getActivity());
						}
					}
				});
			}
		}
	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			int widgetID = widget.getId();
			switch (widgetID) {
			case WIDGET_ID_BTN_LEFT:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTNRIGHT:
				addGroup();
				break;
			case WIDGET_ID_BTNCOMPLETE:
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}

	private void deleteGroup(int groupId) {
		// The keyboard is hidden here as well as on cancel, so it goes away whichever button
		// closes the prompt.
		if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
			CldInputMethodHelper.hideSoftInput(getActivity());
		}
		// If the delete fails, no message is shown and the list is not reloaded.
		boolean isSucess = FavoriteManager.getInstance().deleteGroup(groupId);
		if (isSucess) {
			Toast.makeText(getContext(), getString(R.string.delete_suecess), Toast.LENGTH_SHORT).show();
			if (listEditGroupAdapter != null) {
				refreshHistoryList();
			}
		}
	}

	@Override
	protected String getModeName() {
		return "M45.lay";
	}

	private void addGroup() {
		// This overload takes DialogType.Group, and its confirm callback reports an outcome in
		// viewType instead of this class calling createGroup. The codes are 0 for a name already
		// taken, 1 for saved with the list reloaded, and 2 for the limit reached; other values
		// show nothing.
		CldEditDialog.createEditDialog(getContext(), CldEditDialog.DialogType.Group, getString(R.string.new_group), getString(R.string.save), getString(R.string.cancel), null, getString(R.string.input_str), 14, new CldEditDialog.EditDialogListener() {
			@Override
			public void onSure(String editContent, int viewType) {
				if (viewType == 0) {
					ToastDialog.showToast(getContext(), getString(R.string.already_group));
				} else if (viewType == 1) {
					ToastDialog.showToast(getContext(), getString(R.string.save_sucess));
					refreshHistoryList();
				} else if (viewType == 2) {
					ToastDialog.showToast(getContext(), getString(R.string.savegroup_max));
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void RenameGroup(String groupName, int groupId) {
		// renameGroup status 1 reloads the list before the success toast, and -1 means the name is
		// taken. Any other status shows nothing.
		int status = FavoriteManager.getInstance().renameGroup(groupId, groupName);
		if (status == 1) {
			refreshHistoryList();
			Toast.makeText(getContext(), getString(R.string.save_sucess), Toast.LENGTH_LONG).show();
		} else if (status == -1) {
			Toast.makeText(getActivity(), getString(R.string.already_group), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onDestroy() {
		// A sync is requested on every teardown without checking the auto-sync setting or the
		// network, unlike CldModeM412.synch.
		CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
		super.onDestroy();
	}

}
