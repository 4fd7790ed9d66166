/*
 * Shows the user's frequently used places as a list of rows, and lets the user add, re-point,
 * rename, delete and sync them through the shared OffenUsedManager store. onInit registers the
 * sync callback, binds the buttons and list, then calls updateData, which reloads the store into
 * HMISetAdapter and shows or hides the add button. Add and edit actions open a POI picker whose
 * result comes back to OnPoiSelectedListner. The isadd and curOffenUsedInfo fields carry the
 * pending operation from the click into that callback and into the rename dialog. Each successful
 * store change ends in updateData so the list matches the store.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeB41;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavoriteUtil;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.CldOffenUsedSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用地点
 */
public class CldModeM21A extends BaseHFModeFragment{

	/**
	 * Widget ids passed to bindControl and matched in HMIOnCtrlClickListener.onClick; the row edit
	 * buttons are given WIDGET_ID_BTN_EDIT at render time so the same listener can route them.
	 */
	private final int WIDGET_ID_BTN_BACK = 1; //返回  
	private final int WIDGET_ID_BTN_ADD = 2; //添加   
	private final int WIDGET_ID_BTN_SYNCH = 3; //同步   
	private final int WIDGET_ID_BTN_EDIT = 4; //编辑  

	
	private HFExpandableListWidget mListSetUp;  
	private HFButtonWidget addButton; //常用地点添加按钮
	
	/**
	 * Set to a list index or entry id when an add or edit starts, and reset to -1 by updateList
	 * after every reload.
	 */
	private int operateType = -1;  
	private HMISetAdapter hmisetAdapter; //常用地点列表
	
	/**
	 * Shared by the header buttons and every row's edit button; initControls creates it before the
	 * adapter renders any row.
	 */
	HMIOnCtrlClickListener mListener = null ;
	
	/**
	 * Caps both how many entries updateData fetches and the stored count at which the add button
	 * is hidden.
	 */
	private int maxCount = 5; //常用地点最大个数
	/**
	 * The item order must match the which values 0 to 3 handled in setChangeAdress; index 3 has no
	 * branch, so choosing it only closes the menu.
	 */
	private String[] menuItems = new String[] { "编辑此地址", "重命名", "删除", "取消" };
	/**
	 * True for an add and false for an edit; it decides whether OnPoiSelectedListner and
	 * notifyaddress call add or modify.
	 */
	private boolean isadd = false;
	/**
	 * Last district name stored by the getDistrictName callback, returned on later calls.
	 */
	private String address = "";
	/**
	 * Entry being edited, kept here because the POI picker reports back asynchronously.
	 */
	private FavoritePoiInfo curOffenUsedInfo = null;
	private int offenUsedCount = 0;
	@Override
	protected String getModeName() {
		return "M21.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onInit() {
		// Registered before the first load so a sync that finishes while this screen is open
		// refreshes the list.
		CldOffenUsedSync.getInstance().setOnSyncListener(mOnSyncListener);
		initControls();
		updateData();
		
		return true;
	}
	
	@Override
	protected boolean initControls() {
		// The listener is created inline and stored in mListener, then reused for the other two
		// buttons.
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener = new HMIOnCtrlClickListener());
		bindControl(WIDGET_ID_BTN_SYNCH, "butSynchronous", mListener);
		bindControl(WIDGET_ID_BTN_ADD, "btnRight",mListener);
		addButton = getButton(WIDGET_ID_BTN_ADD);
		sysEnv = CldNvBaseEnv.getHpSysEnv(); 
		hmisetAdapter = new HMISetAdapter();
		mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
		mListSetUp.setAdapter(hmisetAdapter);
		mListSetUp.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		
		return true; 
	}
		

	/**更新常用地点列表*/
	private void updateData() {
		// Entries are copied into a List<Object> because the adapter list and refreshHistoryList
		// work on plain objects.
		List<Object> list = new ArrayList<Object>();
		List<FavoritePoiInfo> offenList = OffenUsedManager.getInstance().getAllOffenUsedInfos(maxCount);
		if (offenList != null) {
			for (FavoritePoiInfo offenUsedInfo : offenList) {
				list.add(offenUsedInfo); 
			}
		}
		refreshHistoryList(list);
		// The button uses the store's total count rather than the fetched list size, which
		// getAllOffenUsedInfos already limits to maxCount.
		offenUsedCount = getOfftenUsedRealCount();
		if (offenUsedCount >= maxCount) {
			addButton.setVisible(false);
		} else {
			addButton.setVisible(true);
		}
		updateList(list);
	}

	/** 更新列表数据 */
	private void updateList(List<Object> list) {
		if (hmisetAdapter != null) {
			// The list is refilled in place so the adapter already attached to mListSetUp sees the
			// new data.
			hmisetAdapter.getList().clear();
			hmisetAdapter.getList().addAll(list);
		} else {
			hmisetAdapter = new HMISetAdapter();
			hmisetAdapter.getList().addAll(list);
			mListSetUp.setAdapter(hmisetAdapter);
		}
		mListSetUp.notifyDataChanged();
		mListSetUp.expandGroup(-1);
		operateType = -1;
	}


	/**
	 * 在地图上定位常用地点
	 */
	private void locationToMap(FavoritePoiInfo offenUsedInfo) {
		Intent intent = new Intent();
		intent.putExtra("searchType", 3);//标识由常用地点进入地点详情
		intent.setClass(getContext(), CldModeB41.class); 
		Bundle bundle = new Bundle();
		bundle.putBoolean("isM4", true);//标识由常用地点进入地点详情
		bundle.putParcelable("info", offenUsedInfo);
		intent.putExtra("PoiInfo", bundle);
		HFModesManager.createMode(intent, 0, "B1");
	}

	/** 刷新 列表 */
	private void refreshHistoryList(List<Object> list) {
		// A null or empty list leaves the previous group mapping untouched.
		if (list != null) {
			if (list.size() > 0) {
				// Every group maps to 0 except the last, which maps to 1; for three entries the
				// mapping is {0, 0, 1}.
				int[] groupIndexsMapping = new int[list.size()];
				for (int i = 0; i < groupIndexsMapping.length; i++) {
					groupIndexsMapping[i] = 0;
				}
				groupIndexsMapping[groupIndexsMapping.length - 1] = 1;
				mListSetUp.setGroupIndexsMapping(groupIndexsMapping);
				mListSetUp.notifyDataChanged();
			}
		}
	}

	/** 根据坐标查询行政区名称，结果异步回调，返回最近一次得到的名称 */
	public String getDistrictName(FavoritePoiInfo info) {
		// If info or its location is null the point keeps its default coordinates and is still
		// queried.
		HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		if (info != null && info.location != null) {
			// The casts drop the fractional part, so a longitude of 116.7 becomes 116.
			point.x = (long) info.location.longitude;
			point.y = (long) info.location.latitude;
		}
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, point, getContext(), false,
				new CldPositonInfos.PositionListener() {

					@Override
					public void onPositionCallBack(CldPositonInfos.PositionInfor infor, boolean success) {
						if (success && infor != null && !TextUtils.isEmpty(infor.districtName)
								&& !"地图上的点".equals(infor.districtName)) {
							address = infor.districtName;
						}
					}
				}, true, false);
		// The lookup reports through the callback, so the value returned is whatever address holds
		// at this moment, usually a name from an earlier lookup.
		return address;
	}

	/**
	 * Holds the raw entry list; list index 0 and 1 are never rendered, and row n always shows
	 * list.get(n + 2).
	 */
	public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		private List<Object> list;

		public List<Object> getList() {
			return list;
		}

		public HMISetAdapter() {
			list = new ArrayList<Object>();
		}

		@Override
		public View getGroupData(int groupIndex, View groupWidget) {
			HFLayerWidget clh = (HFLayerWidget) groupWidget;
			HFLabelWidget lblName = (HFLabelWidget) clh
					.findWidgetByName("lblName"); 
			
			HFLabelWidget lblAddress = (HFLabelWidget) clh
					.findWidgetByName("lblAddress"); 
			HFImageWidget imgAdd = (HFImageWidget) clh.findWidgetByName("imgAdd"); 
			HFLabelWidget lblAdd = (HFLabelWidget) clh.findWidgetByName("lblAdd"); 
			HFButtonWidget btnEdit = (HFButtonWidget) clh.findWidgetByName("btnEdit"); 
			HFLabelWidget btnHome = (HFLabelWidget) clh.findWidgetByName("lblHome");
			// Every row first hides the optional labels and images, so a reused row widget keeps
			// nothing from its previous use.
			btnHome.setVisible(false);
			HFLabelWidget lblClick = (HFLabelWidget)clh.findWidgetByName("lblClick");
			HFImageWidget imgAN = (HFImageWidget)clh.findWidgetByName("imgAn");
			HFImageWidget imgHome = (HFImageWidget)clh.findWidgetByName("imgHome");
			lblAddress.setVisible(false);
			imgAdd.setVisible(false);
			lblAdd.setVisible(false);
			lblClick.setVisible(false);
			imgAN.setVisible(false);
			// Rows with an empty displayName keep whatever text the label already had.
			if(list.get(groupIndex + 2) instanceof FavoritePoiInfo){
				FavoritePoiInfo mFavoritePoiInfo = (FavoritePoiInfo) list.get(groupIndex + 2);
				if (mFavoritePoiInfo != null && !TextUtils.isEmpty(mFavoritePoiInfo.displayName)) { 
					lblName.setText(mFavoritePoiInfo.displayName); 
				}
			}
			CldModeUtils.setWidgetDrawable(imgHome,
					44240);
			
			// The tag stores the list index rather than the row index, so the edit handler can
			// call list.get directly without adding 2.
			btnEdit.setTag(groupIndex + 2);
			btnEdit.setId(WIDGET_ID_BTN_EDIT);
			btnEdit.setOnClickListener(mListener);
			
			// Background follows the row's position: a lone row is fully rounded, and with three
			// rows row 0 gets the top, row 1 the middle and row 2 the bottom shape.
			int groupCount = getGroupCount();
			if (groupCount == 1) {
				clh.setBackgroundDrawable(getResources().getDrawable(R.drawable.one_circle));
			} else if (groupIndex == 0) {
			
				clh.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top2));
			} else if (groupIndex == getGroupCount() - 1) {
			
				clh.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bottom));
			} else {
			
				clh.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_midle));
			}
			return groupWidget;
		}
		@Override 
		public int getGroupCount() {
			// Subtracts the two unrendered leading entries; a list of five gives three rows.
			return list.size() - 2;
		}

		@Override
		public int getChildCount(int groupIndex) {
			// Rows never expand into children; the list is used only for its grouped row layout.
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View childWidget) {
			return null;
		}
	}

	protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget childWidget, int position) {
			if (hmisetAdapter != null) {
				List<Object> list = hmisetAdapter.getList();
				// Applies the same +2 offset as getGroupData, so a tap on row n opens list entry n
				// + 2.
				if(list.get(position + 2) instanceof FavoritePoiInfo){
					FavoritePoiInfo info = (FavoritePoiInfo) hmisetAdapter.getList().get(position + 2);
					locationToMap(info);
				}
			}
		}
	}
	/**
	 * 控件监听类：返回、同步、添加、编辑
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SYNCH:
				// The progress box is dismissed only in mOnSyncListener.onSync, once
				// CldOffenUsedSync reports a result.
				showProgress("正在同步");
				CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_OFFTENUSED, new CldKAccountUtil.ICldLoginModeListener() {
					
					@Override
					public void onReturnResult() { 
						HFModesManager.returnMode();
					}
					
					@Override
					public void onLoginResult(int requestCode) {
						CldLog.d("bug", "sync return 4");
						// Only requestCode 0 brings the user back to this screen and starts a
						// manual sync; other codes leave the progress box open.
						if (requestCode == 0) {
							HFModesManager.returnToMode("M21");
							CldOffenUsedSync.getInstance().manualSync();
						}
					}
				});
				
				break;
			case WIDGET_ID_BTN_ADD: // 添加
				isadd = true;
				// Records the current list size as the target position of the new entry.
				if (hmisetAdapter != null) {
					operateType = hmisetAdapter.getList().size(); 
				}
				CldSelectPoiUtil.getInstance().getAdressPoiSelected(getContext(), 4, new OnPoiSelectedListner(),null);
				CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_SetValue");
				break;
			case WIDGET_ID_BTN_EDIT:// 编辑
				isadd = false;
				// The tag holds the list index set in getGroupData.
				int index = (Integer) widget.getTag();
				Object obj = hmisetAdapter.getList().get(index); 
					if(obj instanceof FavoritePoiInfo){
						FavoritePoiInfo offenUsedInfo_Singal = (FavoritePoiInfo)obj;  
						operateType = index;
						// A named entry opens the edit menu; an unnamed one goes straight to the
						// POI picker and is later saved with modify.
						if (!TextUtils.isEmpty(offenUsedInfo_Singal.displayName)) {
							setChangeAdress(index,offenUsedInfo_Singal);
						} else {
							curOffenUsedInfo = offenUsedInfo_Singal;
							CldSelectPoiUtil.getInstance().getAdressPoiSelected(getContext(), 4, new OnPoiSelectedListner(),null);
							CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_SetValue");
						}
					}
				break; 
			default:
				break;
			}
		}
	}
	 
	// 监听Poi选择的回调
	class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {
		
		/**
		 * Starts at 0 for every new listener and is set only by add or modify, so the check at the
		 * end of onPoiselected fires only after a direct store call.
		 */
		int result = 0; 

		@Override
		public void onPoiselected(PoiSelectedBean poiBean) {
			// Returns to this screen before any prompt or dialog is shown, including when the
			// selection is null.
			HFModesManager.returnToMode("M21");
			if(poiBean == null){
				CldPoiSearchUtil.setmPoiSelectedListner(null);
				return;
			}
			// Builds a new entry, trimming both names with getFavoriteMaxLength and taking
			// longitude from getPoiX and latitude from getPoiY.
			if (isadd) {
				final FavoritePoiInfo info = new FavoritePoiInfo();
				info.displayName = CldFavoriteUtil.getFavoriteMaxLength(poiBean.getDisplayName());
				info.name = CldFavoriteUtil.getFavoriteMaxLength(poiBean.getPoiName());
				info.location = new LatLng();
				info.location.longitude=poiBean.getPoiX();
				info.location.latitude = poiBean.getPoiY(); 
				info.address = poiBean.getDistrictName();
				// A result of 0 or more triggers the overwrite prompt, -2 the rename dialog, and
				// any other value a direct add.
				int isExit = OffenUsedManager.getInstance().isExist(info);
				if(isExit >= 0){
					CldPromptDialog.createPromptDialog(getContext(), getString(R.string.alreadly_address) , getString(R.string.countie_tips),
							getString(R.string.countie), getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {
						
						@Override
						public void onSure() {
							// The picker callback is cleared only once the user confirms, so a
							// cancel leaves it registered.
							CldPoiSearchUtil.setmPoiSelectedListner(null); 
							// The matching entry is deleted before the add, so the store does not
							// keep both; a failed delete skips the add.
							if(OffenUsedManager.getInstance().delete(info) >= 0){
								result = OffenUsedManager.getInstance().add(info);
								if (result == 1) {
									ToastDialog.showToast(getContext(), "设置成功!");
									updateData();
								} else {
									ToastDialog.showToast(getContext(), "设置失败!");
								}
							} else {
								ToastDialog.showToast(getContext(), "设置失败!");
							}
						}
						
						@Override
						public void onCancel() {
							updateData();
						}
					});
				} else if(isExit == -2){
					notifyaddress(info,"该名称已存在");
				} else {
					result = OffenUsedManager.getInstance().add(info);
				}
			} else {
				// A new FavoritePoiInfo is created when no entry was recorded, for example when
				// the edit started from the menu without a stored entry.
				if (curOffenUsedInfo==null) {
					curOffenUsedInfo = new FavoritePoiInfo();
				}
				curOffenUsedInfo.displayName = CldFavoriteUtil.getFavoriteMaxLength(poiBean.getDisplayName());
				curOffenUsedInfo.name = CldFavoriteUtil.getFavoriteMaxLength(poiBean.getPoiName());
				// Uses the LatLng constructor with getPoiY first and getPoiX second, where the add
				// path assigns the two fields by name.
				curOffenUsedInfo.location = new LatLng(poiBean.getPoiY(), poiBean.getPoiX());
				curOffenUsedInfo.address = poiBean.getDistrictName();
				int isExit = OffenUsedManager.getInstance().isExist(curOffenUsedInfo);
				if(isExit >= 0){
					CldPromptDialog.createPromptDialog(getContext(), getString(R.string.alreadly_address) , getString(R.string.countie_tips),
							getString(R.string.countie), getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {
						
						@Override
						public void onSure() {
							CldPoiSearchUtil.setmPoiSelectedListner(null); 
							if(OffenUsedManager.getInstance().delete(curOffenUsedInfo) >= 0){
								// The edited entry is written back under its own id, cast from its
								// id field to int.
								result = OffenUsedManager.getInstance().modify((int) curOffenUsedInfo.id, curOffenUsedInfo);
								if (result == 1) {
									ToastDialog.showToast(getContext(), "设置成功!");
									updateData();
								} else {
									ToastDialog.showToast(getContext(), "设置失败!");
								}
							} else {
								ToastDialog.showToast(getContext(), "设置失败!");
							}
						}
						
						@Override
						public void onCancel() {
							updateData();
						}
					});
				} else if(isExit == -2){
					notifyaddress(curOffenUsedInfo,"重命名地点");
				} else {
					result = OffenUsedManager.getInstance().modify((int) curOffenUsedInfo.id, curOffenUsedInfo);
				}
			}
			
			
			// Only direct add or modify calls reach this with result 1; the prompt branches run
			// their store calls later in onSure and show their own toast there.
			if (result == 1) {
				ToastDialog.showToast(getContext(), "设置成功!");
				updateData();
			}
		}
	}
	

	/**更改地址名字*/
	public void setChangeAdress(final int position,final FavoritePoiInfo out_pOffenUsed) {
		CldFavoriteUtil.getFavoriteMaxLength(out_pOffenUsed.name); 
		CldFavoriteUtil.getFavoriteMaxLength(out_pOffenUsed.displayName); 
		// Opens the four-item menu; the shared entry object is captured by the callbacks, so edits
		// made through them change the same instance.
		CldMenuDialog.createMenuDialog(getContext(), getResources().getString(R.string.edit_adress), "",
				menuItems, new CldMenuDialog.CldListItemClickListener() {
					@Override
					public void onDialogItemClick(int which) { 
						if (which == 0) {
							CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_EditValue");
							if(out_pOffenUsed instanceof FavoritePoiInfo){
								curOffenUsedInfo = out_pOffenUsed;
								// Here operateType takes the entry id, whereas the direct edit
								// path stores the list index.
								operateType = (int) out_pOffenUsed.id;
								String poidisPlayName = ((out_pOffenUsed != null && !TextUtils.isEmpty(out_pOffenUsed.displayName))
										? out_pOffenUsed.displayName : "");
								// The picker is pre-filled with the current display name, or an
								// empty string when there is none.
								CldSelectPoiUtil.getInstance().getAdressPoiSelected(getContext(), 4, new OnPoiSelectedListner(),poidisPlayName);
							}
						}
						if (which == 1) {
							// The menu flow does not change isadd, so this rename uses whatever
							// the last add or edit click left in isadd.
							notifyaddress(out_pOffenUsed, "常用地点重命名");
						}
						if (which == 2) {// 删除
							CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_DeleteValue");

							String title = getResources().getString(R.string.delete_adress);

							CldPromptDialog.createPromptDialog(getContext(), title, null,
									getResources().getString(R.string.prompt_dialog_sure),
									getResources().getString(R.string.prompt_dialog_cancel),
									new CldPromptDialog.PromptDialogListener() {

										@Override
										public void onSure() {
											// The store is reloaded even if the delete fails, so
											// the list always shows the store's current state.
											OffenUsedManager.getInstance().delete(out_pOffenUsed);
											updateData();
										}

										@Override
										public void onCancel() {

										}
									});
							
						}

					}

					@Override
					public void onBack() {
					}
				}, true, true); 
	}
	

	/**编辑界面*/
	private void notifyaddress(final FavoritePoiInfo out_pOffenUsed,final String title)
	{
		CldFavoriteUtil.getFavoriteMaxLength(out_pOffenUsed.displayName);
		CldFavoriteUtil.getFavoriteMaxLength(out_pOffenUsed.name);  
		// The dialog starts with the entry's current display name, so a save with unchanged text
		// does nothing.
		CldEditDialog.createEditDialog(getContext(),  CldEditDialog.DialogType.CommonAddress, title, getString(R.string.save),
				getString(R.string.cancel), out_pOffenUsed.displayName, "请输入地点名", 14, 
				new CldEditDialog.EditDialogListener() {
					
					@Override
					public void onSure(String editStr,int type) { 
						
						if (!out_pOffenUsed.displayName.equals(editStr)) {
							out_pOffenUsed.displayName= editStr;
							int result = 0;
							// isadd decides between a new entry and an update of the entry with
							// this id.
							if (isadd) {
								result = OffenUsedManager.getInstance().add(out_pOffenUsed);
							} else {
								result = OffenUsedManager.getInstance().modify((int) out_pOffenUsed.id, out_pOffenUsed);
							}
							// Only a rename started from the duplicate-name case of an add, which
							// uses this title, clears the picker callback.
							if ("该名称已存在".equals(title)) {
								CldPoiSearchUtil.setmPoiSelectedListner(null); 
							}
							if (result == 1) {
								ToastDialog.showToast(getContext(), "保存成功");
							}
							// The list reloads after any changed name, even when the store call
							// did not return 1.
							updateData();
						}
					}
					
					@Override
					public void onCancel() {
						
					}
				}); 
	}
	
	@Override
	protected boolean onReEnter() {
		// Redraws from the current adapter data without reading the store again; store changes
		// reach the list only through updateData.
		mListSetUp.notifyDataChanged();
		mListSetUp.expandGroup(-1);
		return super.onReEnter();
	}
	
	/** 展示同步进度框 */
	private void showProgress(String msg) {
		// Cancelling does nothing, so the box stays until the sync callback dismisses it.
		CldProgress.showProgress(msg, new CldProgress.CldProgressListener() {

			@Override
			public void onCancel() {
			}
		});
	}
	/**
	 * Handles every sync result: it dismisses the progress box, shows the outcome from the
	 * SyncError and reloads the list.
	 */
	OnSyncListener mOnSyncListener = new OnSyncListener() {
		
		@Override
		public void onSync(SyncError err) {
			CldProgress.cancelProgress(); 
			CldFavoritesUtil.syncPromty(err);
			updateData();
		}
	};
	@Override
	protected boolean onClose() { 
		return super.onClose();
	}
	
	@Override
	public void onDestroy() { 
		super.onDestroy();
		// The listener is removed before autoSync starts, so that sync cannot call back into this
		// closed screen.
		CldOffenUsedSync.getInstance().setOnSyncListener(null);
		CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_OFFTENUSED);
	}

	/**
	 * 获取实际常用地点个数 
	 * @return
	 */
	private int getOfftenUsedRealCount() {
		// Counts every stored entry, without the maxCount limit used when fetching the list.
		return OffenUsedManager.getInstance().getCount();
	}
	
}
