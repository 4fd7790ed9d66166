/*
 * Shows the user's saved frequent places as a list. Tapping a row either starts route calculation
 * or hands the place to the planning page, and the settings button picks a new place to save. The
 * static lists hOffenUsedItems and mUsedItems are filled by getadressdata from OffenUsedManager
 * and are read by the adapter, the row click handler and the visibility checks in refreshData.
 * Each path that changes saved places reloads the lists and then posts message 2119, whose handler
 * redraws the list and updates the empty label and button. Route-calculation results come back as
 * messages 2011 to 2013 on the same handler.
 */
package com.belbetra.cm.ui.route.mode;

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
import com.belbetra.cm.ui.search.mode.CldModeS1_H;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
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

/**
 * @说明：我的常用地址
 */
public class CldModeR51B extends BaseHFModeFragment implements CldProgress.CldProgressListener {
    /**
     * Rows shown in the list, shared statically by every instance; getadressdata clears and
     * refills it.
     */
    public static List<FavoritePoiInfo> hOffenUsedItems = new ArrayList<FavoritePoiInfo>();
    /**
     * Parallel to hOffenUsedItems: for each row, its position in the list returned by
     * OffenUsedManager.
     */
    public static List<Integer> mUsedItems = new ArrayList<Integer>();

    /**
     * Limit passed to getAllOffenUsedInfos when loading rows.
     */
    private static int maxCount = 5;

    private final int WIDGET_ID_BTN_POINT = 1; // 地图点
    private final int WIDGET_ID_LBL_NONHISTORY = 2; // 没有常用地址
    private final int WIDGET_ID_BTN_NAVHISTORY = 3; // 设置
   
    private HFExpandableListWidget mListWidget;
    private ListAdapter mListAdapter;
    private HMIONCtrlClickListener mClickListener = null;
    private HFLabelWidget lblTitle1; // 常用
    private HFLabelWidget lblTitle2; // 地点
    private HFLabelWidget nonHistory;
    private int operateType = -1;
    /**
     * Set from the "FromMode" extra; on a row click, true starts route calculation and false opens
     * the planning page.
     */
    private boolean isNavtion = true;

    private HFButtonWidget btnSet;

    private Resources mReources;

    @Override
    protected String getModeName() {
    	return "R51.lay";
    }

    @Override
    protected boolean onInit() {
    	// Defaults to true when the launching intent carries no "FromMode" extra.
    	isNavtion = getIntent().getBooleanExtra("FromMode", true);
		initData();
		// initLayers must run before initControls because it creates mClickListener, which
		// initControls hands to the common controls; refreshData then needs nonHistory, btnSet and
		// the loaded rows from both.
		initLayers();
		initControls();
		refreshData();
    	return super.onInit();
    }

    @Override
    protected boolean initControls() {
		// 通用控件
		CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
		// 加载没有常用。。。。。。
		bindControl(WIDGET_ID_LBL_NONHISTORY, "lblNoneHistory");
		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
		nonHistory = getLabel(WIDGET_ID_LBL_NONHISTORY);

		return true;
    }
    

    @Override
    protected boolean initLayers() {
		mClickListener = new HMIONCtrlClickListener();
		setOnMessageListener(new HMIOnMessageListener());
		lblTitle1 = (HFLabelWidget) findWidgetByName("lblTitle1");
		lblTitle2 = (HFLabelWidget) findWidgetByName("lblTitle2");
		mListWidget = (HFExpandableListWidget) findWidgetByName("ListHistory");
		bindControl(WIDGET_ID_BTN_NAVHISTORY, "btnSet", mClickListener, true, true);
		btnSet = getButton(WIDGET_ID_BTN_NAVHISTORY);
		
		lblTitle1.setText("常用");
		lblTitle2.setText("地点");

		mListAdapter = new ListAdapter();
		// The adapter reads hOffenUsedItems directly, so the list only redraws when
		// notifyDataChanged is called after a reload.
		mListWidget.setAdapter(mListAdapter);
		mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
		
		getadressdata();
		
		return false;
    }
    
    /**
     * 初始化数据数据
     */
    public void getadressdata() {
    	// Both lists are cleared together so the positions in mUsedItems keep matching the rows.
    	hOffenUsedItems.clear();
    	mUsedItems.clear();
		List<FavoritePoiInfo> offenUsedItems = OffenUsedManager.getInstance().getAllOffenUsedInfos(maxCount);
		// Starts at position 2, so the first two entries from the manager are never shown.
		// Example: with five entries where entry 3 has an empty name, rows come from entries 2 and
		// 4, and mUsedItems becomes [2, 4].
		for (int i = 2; i < offenUsedItems.size(); i++) {
			FavoritePoiInfo favoritePoiInfo = offenUsedItems.get(i);
			if (favoritePoiInfo != null && !TextUtils.isEmpty(favoritePoiInfo.displayName)) {
				mUsedItems.add(i);
				hOffenUsedItems.add(favoritePoiInfo);
			}
		}
	}
    
    private void initData() {
    	mReources = this.getActivity().getResources();
	}
    
    /**
	 * 主要用于刷新视图，使刷新后显示结果的变化
	 */
	private void refreshData() {
		// Shows the empty-list prompt only when no row was loaded.
		if(hOffenUsedItems.size() == 0){
			nonHistory.setVisible(true);
			nonHistory.setText("您还没有添加常用地点");
		}else{
			nonHistory.setVisible(false);
		}
		// Three or more rows hide the settings button, so no further place can be picked from
		// here; fewer rows show it again.
		if(hOffenUsedItems.size() >= 3){
			btnSet.setVisible(false);
		}else{
			btnSet.setVisible(true);
		}
	}

    /**添加新地点到常用地点对话框
     * @param offenUsedInfo */
	public void notifyaddress(final Context context, final FavoritePoiInfo offenUsedInfo) {
		// Called when isExsit reports -2. Opens an edit dialog titled as a name clash and
		// prefilled with the current name, so the user can save the place under another name; 14
		// is passed to the dialog along with the hint text.
		final String hitString = "请输入地点名";
		CldEditDialog.createEditDialog(context,
				CldEditDialog.DialogType.CommonAddress, "该名称已存在",
				context.getString(R.string.save),
				context.getString(R.string.cancel), offenUsedInfo.displayName,
				hitString, 14, new CldEditDialog.EditDialogListener() {
					@Override
					public void onSure(String editContent, int recode) {
						// Saving sets the edited text as the display name before adding, then
						// reloads rows and posts 2119 so the list and button refresh; cancelling
						// leaves the place unsaved.
						offenUsedInfo.displayName = editContent;
						OffenUsedManager.getInstance().add(offenUsedInfo);
						ToastDialog.showToast(context, "添加成功");
						getadressdata();
						sendEmptyMessage(2119);
					}

					@Override
					public void onCancel() {

					}
				});
	}
	
	/**
	 * 添加常用地点。
	 * 
	 * @param offenUsedInfo
	 */
	private void setOfftenUse(final FavoritePoiInfo offenUsedInfo,int exsitIndex) {
		// Adds without a duplicate check; the only caller reaches this after isExsit returned
		// neither a match index nor -2.
		OffenUsedManager.getInstance().add(offenUsedInfo);
		getadressdata();
		sendEmptyMessage(2119);
	}
	
    /**
	 * 获取常用地点的真实数量。
	 */
	public static int getOfftenUsedRealCount() {
		// Reports the manager's own count, which can differ from the row count because rows leave
		// out positions 0 and 1 and nameless entries.
		return OffenUsedManager.getInstance().getCount();
	}

    
    @Override
	public void onCancel() {
		// Progress-listener callback: cancelling the progress aborts the route plan.
		CldDriveRouteUtil.cancleRoutePlan();
	}
    
    @Override
	protected boolean onClose() {
		return super.onClose();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			// One group per row; getChildCount returns 0, so rows never expand.
			return hOffenUsedItems.size();
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int index, View layer) {
			HFLayerWidget layerWidget = (HFLayerWidget) layer;
			HFLabelWidget lblNodeText = (HFLabelWidget) layerWidget
					.findWidgetByName("lblHistory");
			
			HFImageWidget img = (HFImageWidget) layerWidget.findWidgetByName("imgHistory");
			
			CldModeUtils.setWidgetDrawable(img, 43930);
			
			// index is a row position, matching hOffenUsedItems as loaded by getadressdata.
			lblNodeText.setText(hOffenUsedItems.get(index).displayName);
			
			return layer;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View layerWidget) {
			return layerWidget;
		}
	}
    
    class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer,
				int groupPostion) {
			HPRoutePlanAPI.HPRPPosition mdes = new HPRoutePlanAPI.HPRPPosition();
			HPDefine.HPWPoint point = new HPDefine.HPWPoint();
			// Coordinates are cast to long, dropping any fractional part, before being used as the
			// route destination.
			point.setX((long) hOffenUsedItems.get(groupPostion).location.longitude);
			point.setY((long) hOffenUsedItems.get(groupPostion).location.latitude);
			mdes.setName(hOffenUsedItems.get(groupPostion).displayName);
			mdes.setPoint(point);
			// Route calculation reports back through messages 2011 to 2013 handled below.
			if (isNavtion) {
				CldDriveRouteUtil.calRoute(mdes);
			}else{
				CldUiRouteUtil.jumpHomePageToPlan(mdes);
			}
		}
	}
    

    protected class HMIONCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// Shared landscape controls are handled first; only clicks the common handler does not
			// consume reach the switch below.
			if (CldModeUtils.onCommClickLandHandler(CldModeR51B.this,
					widget.getId(), CldNvBaseEnv.getHpSysEnv(), mReources,
					getApplication())) {

			} else {
				// Clears any earlier point-selection listener before a new one is registered.
				CldPoiSearchUtil.setmPoiSelectedListner(null);
				switch (widget.getId()) {
				case WIDGET_ID_BTN_NAVHISTORY:// 设置常用地址
					operateType = hOffenUsedItems.size();
					// Registers OnPointSelectedListner for the pick, then opens the search mode
					// where the point is chosen; the choice returns through onPoiselected.
					CldModeUtils.getPointFromS1H(getContext(),
							8,
							new OnPointSelectedListner());
					Intent mIntent = new Intent(getContext(), CldModeS1_H.class);
					HFModesManager.createMode(mIntent, 0);
					break;
				default:
					break;
				}
			}
		};
	}
    
    /** 监听地图点击选点回调接口 */
	protected class OnPointSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {
		@Override
		public void onPoiselected(PoiSelectedBean poiInfo) {
			// Returns to this mode first, even when nothing was selected.
			HFModesManager.returnToMode(getName());
			if (poiInfo != null) {
				HPRoutePlanAPI.HPRPPosition mReturnRPPoint = new HPRoutePlanAPI.HPRPPosition();
				HPDefine.HPWPoint mReturnPoint = new HPDefine.HPWPoint();
				mReturnPoint.setX(poiInfo.getPoiX());
				mReturnPoint.setY(poiInfo.getPoiY());
				mReturnRPPoint.setName(poiInfo.getPoiName());
				mReturnRPPoint.setPoint(mReturnPoint);

				final FavoritePoiInfo offenUsedInfo = new FavoritePoiInfo();
				// Name, display name and address are filled only for a non-empty name; otherwise
				// the new entry keeps its defaults.
				if (poiInfo.getPoiName() != null && poiInfo.getPoiName().length() > 0) {
					offenUsedInfo.displayName = poiInfo.getPoiName();
					offenUsedInfo.name = poiInfo.getPoiName();
					offenUsedInfo.address = poiInfo.getDistrictName();
				}

				// Location is set only when both coordinates are positive.
				if (poiInfo != null && poiInfo.getPoiX() > 0
						&& poiInfo.getPoiY() > 0) {
					LatLng latLng = new LatLng();
					latLng.longitude = poiInfo.getPoiX();
					latLng.latitude = poiInfo.getPoiY();
					offenUsedInfo.location = latLng;
				}

				// isExsit picks the path: an index of zero or more asks to replace the existing
				// entry, -2 asks for another name, and any other value adds directly.
				int index = OffenUsedManager.getInstance().isExsit(
						offenUsedInfo);
				if (index >= 0) {
					CldPromptDialog.createPromptDialog(getContext(),
							getString(R.string.alreadly_address),
							getString(R.string.countie_tips),
							getString(R.string.countie),
							getString(R.string.cancel),
							new com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener() {
								@Override
								public void onSure() {
									// Deleting before adding replaces the matched entry instead of
									// keeping both.
									OffenUsedManager.getInstance().delete(offenUsedInfo);
									OffenUsedManager.getInstance().add(
											offenUsedInfo);
									getadressdata();
									sendEmptyMessage(2119);
									ToastDialog.showToast(getContext(), "添加成功!");
								}
								@Override
								public void onCancel() {
								}
							});
				}else if(index == -2){
					notifyaddress(getContext(), offenUsedInfo);
				}else{
					setOfftenUse(offenUsedInfo, -1);
					ToastDialog.showToast(getContext(), "添加成功!");
				}
			}
		}
	}

	protected class HMIOnMessageListener implements
			HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 2011:// 路线计算开始。
				CldUiRouteUtil.showCalStartToast(CldModeR51B.this);
				break;
			case 2012: // 路线计算成功。
				// Closes the calculation progress before switching into navigation.
				CldProgress.cancelProgress();
				CldModeUtils.enterNaviGationMode(2);
				break;
			case 2013: // 路线计算失败。
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			case 2119:
				if (hOffenUsedItems.size() >= 3) {
					btnSet.setVisible(false);
				}
				// Posted after each change to saved places; the list is told its data changed
				// before refreshData recomputes the empty label and button.
				mListWidget.notifyDataChanged();
				refreshData();
				break;
			default:
				break;
			}
		}
	}
}
