/*
 * Lists the traffic-picture areas of one city and marks each one as subscribed or not. onInit
 * reads the city id, city name and enterType from the intent extras and reuses the list cached in
 * CldTmcSubUtil if one exists. It then binds layers and controls and calls getSubData, which
 * either shows that cached list or requests the city's areas from CldRtiApi. mLoadType and mList
 * decide, in updateData, whether the list layer, the no-data layer or neither is visible.
 * onReEnter reloads when CldTmcSubUtil.mSelectCityToRefresh names a different city. A row click
 * goes to presenter jumpToT7, and the row button toggles the subscription through addOrDel.
 */
package com.belbetra.cm.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sub.presenter.CldSubPresenter;
import com.belbetra.cm.ui.sub.util.CldRtiApi;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.ols.module.rti.CldKRtiAPI;
import com.belbetra.ols.module.rti.bean.CldSpicAreaBean;
import com.belbetra.ols.module.rti.bean.CldSpicDistBean;
import com.belbetra.ols.tools.model.CldErrCode;

import java.util.List;

/**
 * TMC选择城市
 *
 */
public class CldModeT6 extends BaseHFModeFragment {
	@SuppressWarnings("unused")
	private final int WIDGET_ID_BTN_BACK = 1;
	@SuppressWarnings("unused")
	private final int WIDGET_ID_LAY_NO_NETWORK = 2;//无数据时显示
	private final int WIDGET_ID_LAY_LIST = 3;//显示城市列表
	@SuppressWarnings("unused")
	private final int WIDGET_ID_LBL_TITLE = 4;
	@SuppressWarnings("unused")
	private final int WIDGET_ID_BTN_SWITCHCITY = 5;
	private final int WIDGET_ID_BTN_ADD = 6;
	private CldSubPresenter mSubPresenter;
	/**
	 * City whose areas are listed; values of 0 or below skip the network request in getSubData.
	 */
	private int mCityId;
	private String mCityName;
	/**
	 * 1 hides each row's subscribe toggle; 2 shows the switch-city button.
	 */
	private int enterType;

	/**
	 * Null means no data is available; it is also the field that CityListAdapter reads.
	 */
	private List<CldSpicAreaBean> mList;
	private HFExpandableListWidget mListWidget;
	
	private HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
	private CityListAdapter mListAdapter;
	/**
	 * Starts as UN_LOAD, so both layers stay hidden until a load finishes.
	 */
	private int mLoadType = LoadType.UN_LOAD; 
	private class LoadType{
		public static final int UN_LOAD = 1;
		public static final int LOADING = 2;
		public static final int LOAD_DONE = 3;
	}
	@Override
	protected boolean onInit() {
		initBeforeData();
		initLayers();
		initControls();
		getSubData(false);
		return super.onInit();
	}

	@Override
	protected boolean onReEnter() {
		checkIsUpdate();
		return super.onReEnter();
	}

	/**
	 * Reloads only when the chosen city id differs from mCityId; for the same city, or with no
	 * selection, it just redraws the rows so the subscription icons are refreshed.
	 */
	private void checkIsUpdate() {
		CldSpicDistBean selectCity = CldTmcSubUtil.mSelectCityToRefresh;
		if (selectCity != null) {
			if (selectCity.distId != mCityId) {
				mCityId = selectCity.distId;
				mCityName = CldModeUtils.getCityNameById(selectCity.distId);
				getSubData(true);
			}
		} else if (mListWidget != null) {
			mListWidget.notifyDataChanged();
		}
	}

	private void initBeforeData() {
		Bundle bundle = getIntent().getExtras();
		mCityId = bundle.getInt("cityId");
		enterType = bundle.getInt("enterType");
		mCityName = bundle.getString("cityName");
		// An empty or missing name is resolved from the city id.
		if (TextUtils.isEmpty(mCityName)) {
			mCityName = CldModeUtils.getCityNameById(mCityId);
		}
		if(CldTmcSubUtil.getmCitySpicList() != null){
			mList = CldTmcSubUtil.getmCitySpicList();
			// A cached list counts as loaded, so getSubData(false) shows it without a request.
			mLoadType = LoadType.LOAD_DONE;
		}
		mSubPresenter = new CldSubPresenter();
	}

	/**
	 * Three cases. First, with a list and no forced refresh, the list is shown at once. Second,
	 * with a valid city id, it is fetched. Otherwise the state becomes LOAD_DONE with whatever
	 * list exists. Example: mCityId 0 and mList null leads to the no-data layer.
	 */
	private void getSubData(boolean forceRefresh) {
		if(mList != null && !forceRefresh){//已有数据
			mLoadType = LoadType.LOAD_DONE;
			updateData();
		}else if (mCityId > 0) {
			CldProgress.showProgress("正在加载...",
					new CldProgress.CldProgressListener() {
						@Override
						public void onCancel() {
						}
					});
			// Stays LOADING until the callback below sets LOAD_DONE.
			mLoadType = LoadType.LOADING;
			CldRtiApi.getInstance().getSpicAreaList(mCityId,
					new CldKRtiAPI.ICldGetSpicAreaListListener() {
						@Override
						public void onGetSpicAreaList(CldErrCode err,
								List<CldSpicAreaBean> list) {
							// The progress dialog is closed whatever the result.
							CldProgress.cancelProgress();
							mLoadType = LoadType.LOAD_DONE;
							// On error mList keeps its earlier value, so the no-data layer appears
							// only if no list was ever loaded.
							if (err.errCode == 0) {
								mList = CldTmcSubUtil.filterCityAreaBean(list);
							} else {
								CldTmcSubUtil.dealErrorMsg(err);
								CldPndAppUpgradeUtil.trace("login.log","onGetSpicAreaList" );
							}
							updateData();
						}
					});
		}else{
			mLoadType = LoadType.LOAD_DONE;
			updateData();
		}
	}

	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAY_NO_NETWORK, "layNoNetwork", false);
		bindLayer(WIDGET_ID_LAY_LIST, "layList", false);
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "ListCity");
		// The adapter is created once; later calls only refresh the existing rows.
		if (mListAdapter == null) {
			mListAdapter = new CityListAdapter();
			mListWidget.setAdapter(mListAdapter);
		} else {
			mListWidget.notifyDataChanged();
		}
		mListWidget.setOnGroupClickListener(new OnGroupClickListener());
		return false;
	}

	@Override
	protected boolean initControls() {
		setListener(listener);
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
		bindControl(WIDGET_ID_LBL_TITLE, "lblTitle");
		bindControl(WIDGET_ID_BTN_SWITCHCITY, "btnRight");
		HFButtonWidget buttonWidget = getButton(WIDGET_ID_BTN_SWITCHCITY);	
		if(null != buttonWidget){
			buttonWidget.setText("切换城市");
			// The switch-city button shows only when enterType is 2.
			buttonWidget.setVisible(enterType == 2);
		}
		return true;
	}
	private void updateData() {
		HFLayerWidget layerNoNetwork = getLayer(WIDGET_ID_LAY_NO_NETWORK);
		HFLayerWidget layerTip = getLayer(WIDGET_ID_LAY_LIST);
		// While loading, or before any load, both layers are hidden; after a load, a null list
		// shows the no-data layer.
		if(mLoadType == LoadType.LOADING || mLoadType == LoadType.UN_LOAD){
			layerNoNetwork.setVisible(false);
			layerTip.setVisible(false);
		}else if (mList == null) {
			layerNoNetwork.setVisible(true);
			layerTip.setVisible(false);
		} else {
			layerNoNetwork.setVisible(false);
			layerTip.setVisible(true);
			if (mListWidget != null) {
				mListWidget.notifyDataChanged();
			}
		}
		HFLabelWidget title = getLabel(WIDGET_ID_LBL_TITLE);
		if (!TextUtils.isEmpty(mCityName)) {
			title.setText(mCityName);
		} else {			
			// A fixed default name is used when no city name is known.
			title.setText("北京市");
		}
	}
	
	public int getCityListSize() {
		// Returning 0 for a null list makes the adapter report no rows.
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	public class CityListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return getCityListSize();
		}

		@Override
		public View getGroupData(int groupPosition, View convertView) {			
			// A row is filled only when convertView is non-null; its label, icon and button are
			// found by name.
			HFLayerWidget layerWidget = (HFLayerWidget) convertView;		
			if (layerWidget != null) {
				HFLabelWidget totalCityName = (HFLabelWidget) CldModeUtils
						.findWidgetByName(layerWidget, "lblAreaName");
				HFImageWidget removeIcon = (HFImageWidget) CldModeUtils
						.findWidgetByName(layerWidget, "imgRemove");
				
				HFButtonWidget removeBtn = (HFButtonWidget) CldModeUtils
						.findWidgetByName(layerWidget, "btnRemove");
				
				removeBtn.setOnClickListener(listener);
				// Every row button shares this id so the common click listener can route it. Its
				// tag holds position + 1, for example 1 for row 0, and the listener subtracts 1
				// again.
				removeBtn.setId(WIDGET_ID_BTN_ADD);
				removeBtn.setTag(groupPosition+1);
				if(enterType==1){
					removeIcon.setVisible(false);
					removeBtn.setVisible(false);
				}else{
					removeIcon.setVisible(true);
					removeBtn.setVisible(true);
				}
				
				CldSpicAreaBean cityBean = mList.get(groupPosition);
				if(cityBean != null){
					totalCityName.setText(cityBean.distName);
				}
				// The icon drawable is chosen by whether the area already has a subscription.
				if(CldTmcSubUtil.hasSubItem(mList.get(groupPosition))){//已订阅				
					CldModeUtils.setWidgetDrawable(removeIcon, HFModesManager.getDrawable(47910));
				}				
				else{
					CldModeUtils.setWidgetDrawable(removeIcon, HFModesManager.getDrawable(47900));
					
				}
			}
			return convertView;
		}

		@Override
		public int getChildCount(int groupPosition) {
			// No row has children, so the expandable list behaves as a flat list.
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View convertView) {
			return null;
		}
	}

	public class OnGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget hfLayerWidget,
				int nIndex) {
			// Guards against a click index past the end of the current list.
			if(mList.size()>nIndex){
				CldSpicAreaBean cityBean = mList.get(nIndex);
				mSubPresenter.jumpToT7(cityBean);
			}
		}
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SWITCHCITY:
				mSubPresenter.jumpToT8(mCityId, mCityName,0);
				break;
			case WIDGET_ID_BTN_ADD:
				Object tag = widget.getTag();
				if(tag instanceof Integer){
					int index = (Integer)tag;
					// Only a true result from addOrDel marks the subscriptions as changed and
					// redraws the rows.
					if(mSubPresenter.addOrDel(mList.get(index-1))){
						CldTmcSubUtil.isSubChange = true;
						updateData();
					}
				}				
				break;
			default:
				break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// The switch has only a default branch, so every message is ignored.
			switch (msg.what) {

			default:
				break;
			}
		}
	}

	@Override
	protected String getModeName() {
		// Name of the layout file this mode loads.
		return "T6.lay";
	}

}
