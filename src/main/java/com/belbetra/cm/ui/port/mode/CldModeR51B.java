/*
 * Shows the user's frequently used places, lets them add a new one by picking a point in another
 * mode, and for a tapped row either plans a route or jumps to the home page's plan screen.
 * getadressdata reloads the static lists hOffenUsedItems and mUsedItems from OffenUsedManager. The
 * list adapter, refreshData and the row click handler all read those two lists. Changes are made
 * by the add flow in OnPointSelectedListner, notifyaddress and setOfftenUse. Each of these reloads
 * the lists and posts message 2163, so the list and the empty label are redrawn in
 * HMIOnMessageListener rather than at the point of change. The lists are public and static, so
 * every instance of this class shares them.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeR51B extends BaseHFModeFragment implements CldProgress.CldProgressListener {
	private final int WIDGET_ID_BTN_POINT = 1;
	private final int WIDGET_ID_LBL_NONHISTORY = 2;
	private final int WIDGET_ID_BTN_NAVHISTORY = 3;
	private Resources mReources;
	private HFLabelWidget lblTitle1;
	private HFLabelWidget lblTitle2;
	private HFExpandableListWidget mListWidget;
	private HFLabelWidget nonHistory;
	private HFButtonWidget btnSet;
	private ListAdapter mListAdapter;
	private HMIONCtrlClickListener mClickListener = null;
	/**
	 * Passed to getAllOffenUsedInfos as the limit when the data is loaded.
	 */
	private static int maxCount = 5;
	public static List<FavoritePoiInfo> hOffenUsedItems = new ArrayList<FavoritePoiInfo>();
	/**
	 * Holds, for each kept entry, its index in the list OffenUsedManager returned, in step with
	 * hOffenUsedItems.
	 */
	public static List<Integer> mUsedItems = new ArrayList<Integer>();
	/**
	 * Set to the current entry count when the add button is pressed; not read anywhere in the
	 * shown code.
	 */
	private int operateType = -1;
	/**
	 * Taken from the "FromMode" intent extra, defaulting to true; it picks between calRoute and
	 * jumpHomePageToPlan when a row is tapped.
	 */
	private boolean isNavtion = true;

	@Override
	protected boolean onInit() {
		// Read before anything else so that the row click handler sees the right flag.
		isNavtion =  getIntent().getBooleanExtra("FromMode", true);
		initData();

		initLayers();

		initControls();

		// Needs nonHistory from initControls and btnSet from initLayers; run earlier, it would
		// dereference nulls.
		refreshData();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		// mClickListener must already exist, which holds only because initLayers runs first.
		CldModeUtils.initCommonLandControls(getCurrentMode(),mClickListener);
		bindControl(WIDGET_ID_LBL_NONHISTORY, "lblNoneHistory");
		   // 弹出层蓝线背景控件
		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
		nonHistory =  getLabel(WIDGET_ID_LBL_NONHISTORY);

		return true;
	}

	@Override
	protected String getModeName() {
		return "R51.lay";
	}

	@Override
	protected boolean initLayers() {

		mClickListener = new HMIONCtrlClickListener();
		setOnMessageListener(new HMIOnMessageListener());

		lblTitle1 = (HFLabelWidget) findWidgetByName("lblTitle1");
		lblTitle2 = (HFLabelWidget) findWidgetByName("lblTitle2");
		mListWidget = (HFExpandableListWidget) findWidgetByName("ListHistory");
		// The click listener created a few lines above is attached to btnSet here, so those lines
		// cannot swap order.
		bindControl(WIDGET_ID_BTN_NAVHISTORY, "btnSet", mClickListener,true,true);
		btnSet = getButton(WIDGET_ID_BTN_NAVHISTORY);

		if (lblTitle1 != null) {
			lblTitle1.setText("常用");
		}
		if (lblTitle2 != null) {
			lblTitle2.setText("地点");
		}
		mListAdapter = new ListAdapter();
		if (mListWidget != null) {
			mListWidget.setAdapter(mListAdapter);
			mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
		}
		// The lists are loaded here, before the adapter is first asked for its count.
		getadressdata();
		return false;
	}

	

	public void getadressdata() {
		// 常常去,上限是5个
		hOffenUsedItems.clear();
		mUsedItems.clear();
		List<FavoritePoiInfo> mOffenUsedItems = OffenUsedManager.getInstance()
				.getAllOffenUsedInfos(maxCount);

		// Starts at index 2, so the first two entries from the manager never appear here. Empty or
		// null entries are also dropped. If five items come back, only indices 2 to 4 are checked,
		// giving at most three rows, the count at which refreshData hides btnSet.
		for (int i = 2; i < mOffenUsedItems.size(); i++) {
			FavoritePoiInfo item = mOffenUsedItems.get(i);
			if (item != null && !TextUtils.isEmpty(item.displayName)) {
				mUsedItems.add(i);
				hOffenUsedItems.add(item);
			}
		}
	}

	private void initData() {
		mReources = getActivity().getResources();
	}

	private void refreshData() {
		
		if (hOffenUsedItems.size() == 0) {
			nonHistory.setVisible(true);
			nonHistory.setText("您还没有添加常用地点");
		} else {
			nonHistory.setVisible(false);
		}

		// Three or more rows hide the add button; fewer rows show it again, so deletions elsewhere
		// bring it back on the next refresh.
		if (hOffenUsedItems.size() >= 3) {
			btnSet.setVisible(false);
		} else
			btnSet.setVisible(true);

	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// 底部栏按钮点击
			if (CldModeUtils.onCommClickLandHandler(CldModeR51B.this, widget.getId(),
					CldNvBaseEnv.getHpSysEnv(), mReources, getApplication())) {
				return;
			}
			// Clears any earlier point-selection listener before a new one is registered below.
			CldPoiSearchUtil.setmPoiSelectedListner(null);
			if (widget.getId() == WIDGET_ID_BTN_NAVHISTORY) {
				operateType = hOffenUsedItems.size();
				CldModeUtils
				.getPointFromS1H(
						CldModeR51B.this.getContext(),
								9,
								new OnPointSelectedListner());
				
				// The selection mode is opened after the listener is registered, so the pick
				// result arrives at OnPointSelectedListner.
				HFModesManager.createMode(new Intent(CldModeR51B.this.getContext(), CldModeS1_H.class),  0);

			}
		}
	}
	
	protected class OnPointSelectedListner implements
	CldPoiSearchUtil.PoiSelectedListner {
		@Override
		public void onPoiselected(PoiSelectedBean bean) {
			// Returns to this mode first, even when nothing was picked.
			HFModesManager.returnToMode(getName());

			if (bean == null) {
				return;
			}

			final HPRoutePlanAPI.HPRPPosition hpwpoiinfo = new HPRoutePlanAPI.HPRPPosition();
			HPDefine.HPWPoint hpWPoint = new HPDefine.HPWPoint();
			hpWPoint.x = bean.getPoiX();
			hpWPoint.y = bean.getPoiY();
			hpwpoiinfo.uiName = bean.getPoiName();
			hpwpoiinfo.setPoint(hpWPoint);
			final FavoritePoiInfo out_pOffenUsed = new FavoritePoiInfo();

			// Name and address are copied only for a non-empty name, and location is copied only
			// when both coordinates are positive. Otherwise those fields keep FavoritePoiInfo's
			// defaults.
			if (bean.getPoiName() != null && bean.getPoiName().length() > 0) {
				out_pOffenUsed.displayName = bean.getPoiName();
				out_pOffenUsed.name = bean.getPoiName();
				out_pOffenUsed.address = bean.getDistrictName();
			}

			if (bean != null && bean.getPoiX() > 0 && bean.getPoiY() > 0) {
				LatLng point = new LatLng();
				point.longitude = bean.getPoiX();
				point.latitude = bean.getPoiY();
				out_pOffenUsed.location = point;
			}

			int result = OffenUsedManager.getInstance().isExist(out_pOffenUsed);
			// A non-negative result asks for confirmation, then deletes and re-adds the place. A
			// result of -2 opens a rename dialog. Any other result adds the place straight away.
			if (result >= 0) {
				CldPromptDialog.createPromptDialog(
						getContext(),
						getString(R.string.alreadly_address),
						getString(R.string.countie_tips),
						getString(R.string.countie),
						getString(R.string.cancel),
						new CldPromptDialog.PromptDialogListener() {
							@Override
							public void onSure() {
								OffenUsedManager.getInstance().delete(
										out_pOffenUsed);
								OffenUsedManager.getInstance().add(
										out_pOffenUsed);
								getadressdata();
								sendEmptyMessage(2163);
								ToastDialog.showToast(getContext(),
										"添加成功!");
							}

							@Override
							public void onCancel() {
							}
						});
			} else if (result == -2) {
				notifyaddress(getContext(),out_pOffenUsed);
			} else {
				setOfftenUse(out_pOffenUsed, -1);
				ToastDialog.showToast(getContext(), "添加成功!");

			}
		}

	}

	public void notifyaddress(final Context context,final FavoritePoiInfo out_pOffenUsed) {
		 
			 // The edit dialog is prefilled with the current displayName; on confirm the entered
			 // text replaces it before the entry is stored.
			 CldEditDialog.createEditDialog(context, CldEditDialog.DialogType.CommonAddress, "该名称已存在", context.getString(R.string.save), context.getString(R.string.cancel), out_pOffenUsed.displayName, "请输入地点名", 14, new CldEditDialog.EditDialogListener() {
				  public void onSure(String text, int requestCode){
					  out_pOffenUsed.displayName = text;
		              OffenUsedManager.getInstance().add(out_pOffenUsed);
		              ToastDialog.showToast(context, "添加成功");
		              getadressdata();
		              sendEmptyMessage(2163);
				  }
				  
				  public void onCancel(){
					  
				  }
			}); 
		
	}

	/**
	 * The type argument is not read; every call adds the entry, reloads the lists and posts 2163
	 * to redraw.
	 */
	private void setOfftenUse(FavoritePoiInfo poiInfo, int type) {
		OffenUsedManager.getInstance().add(poiInfo);
		getadressdata();
		sendEmptyMessage(2163);

	}

	
	/**
	 * Counts every stored entry, including the two that getadressdata skips, so it can exceed the
	 * number of rows shown.
	 */
	public static int getOfftenUsedRealCount() {
		return OffenUsedManager.getInstance().getCount();
	}

	public void onCancel() {
		CldDriveRouteUtil.cancleRoutePlan();
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message message) {
			switch (message.what) {
			case 2021:
				CldUiRouteUtil.showCalStartToast(CldModeR51B.this);
				break;
			case 2022:
				CldProgress.cancelProgress();
				CldModeUtils.enterNaviGationMode(2);
				break;
			case 2023:
				CldUiRouteUtil.showCalFailToast(getContext(), message);
				break;
			case 2163:
				// Hides the add button once there are three rows; refreshData below applies the
				// same rule and also shows or hides the empty label.
				if (hOffenUsedItems.size() >= 3) {
					btnSet.setVisible(false);
				}
				 if (mListWidget != null) {
					  mListWidget.notifyDataChanged();
			        }
				refreshData();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected boolean onClose() {
		return super.onClose();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget view, HFLayerWidget item, int index) {
			HPRoutePlanAPI.HPRPPosition hpwpoiinfo = new HPRoutePlanAPI.HPRPPosition();
			HPDefine.HPWPoint hpWPoint = new HPDefine.HPWPoint();
			// The coordinates are cast from the stored location to long, dropping any fractional
			// part.
			hpWPoint.x = (long) hOffenUsedItems.get(index).location.longitude;
			hpWPoint.y = (long) hOffenUsedItems.get(index).location.latitude;
			hpwpoiinfo.uiName = hOffenUsedItems.get(index).displayName;
			hpwpoiinfo.setPoint(hpWPoint);
			if(isNavtion)
				CldDriveRouteUtil.calRoute(hpwpoiinfo);
			else{
				CldUiRouteUtil.jumpHomePageToPlan(hpwpoiinfo);
			}
					
		}

	}

	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return hOffenUsedItems.size();
		}

		@Override
		public int getChildCount(int index) {
			return 0;
		}

		@Override
		public View getGroupData(int index, View item) {
			HFLayerWidget layItem = (HFLayerWidget) item;
			HFLabelWidget lblName = (HFLabelWidget) layItem.findWidgetByName("lblHistory");
			HFImageWidget img = (HFImageWidget) layItem.findWidgetByName("imgHistory");
			// Every row gets the same fixed drawable, whatever the entry is.
			CldModeUtils.setWidgetDrawable(img, 43930);

			lblName.setText(hOffenUsedItems.get(index).displayName);
			return item;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View item) {
			return item;
		}

	}

}
