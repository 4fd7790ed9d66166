/*
 * Lets the user pick a city for the subscription screens and hands the choice back through
 * CldTmcSubUtil.mSelectCityToRefresh. initBefore builds the current city from the intent extras,
 * and then requestSupCityList fetches the supported cities when the network is up. refreshData
 * then shows either the "no network" layer or the two-group list. Group 0 always holds the current
 * city, and group 1 holds the fetched cities only when there are any. A tap on a child stores the
 * chosen city and returns to the previous mode.
 */
package com.belbetra.cm.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sub.util.CldRtiApi;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.rti.CldKRtiAPI;
import com.belbetra.ols.module.rti.bean.CldSpicDistBean;
import com.belbetra.ols.tools.model.CldErrCode;

import java.util.List;

public class CldModeT8 extends BaseHFModeFragment {
	private final int	            WIDGET_ID_BTN_BACK	       = 1;
	private final int	            WIDGET_ID_LAY_NO_NETWORK	= 2;
	private final int	            WIDGET_ID_LAY_LIST	       = 3;
	private HMIOnCtrlClickListener	listener	               = new HMIOnCtrlClickListener();
	private List<CldSpicDistBean>	mList;
	private CityListAdapter mListAdapter;
	private HFExpandableListWidget mListWidget;
	/**
	 * City preselected by the caller, replaced by whatever the user taps in the second group.
	 */
	private CldSpicDistBean mCurDistBean;

	@Override
	protected boolean onInit() {
		initBefore();
		initLayers();
		initControls();
		requestSupCityList();
		return super.onInit();
	}

	private void initBefore() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			int lCityid = bundle.getInt("cityId", 0);
			String cityName = bundle.getString("cityName", "");
			int lProId = bundle.getInt("spicId", 0);
			// The extras count as a city only when both the name is non-empty and the id is
			// non-zero. Otherwise mCurDistBean stays null.
			if (!TextUtils.isEmpty(cityName) && lCityid != 0) {
				mCurDistBean = new CldSpicDistBean();
				mCurDistBean.distId = lCityid;
				mCurDistBean.distName = cityName;
				mCurDistBean.spicId = lProId;
			}
		}
	}

	/** 初始化层信息 **/
	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAY_NO_NETWORK, "layNoNetwork", false);
		bindLayer(WIDGET_ID_LAY_LIST, "layList", false);
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListCity");
		mListWidget.setOnChildClickListener(new OnChildClickListener());
		mListWidget.expandGroup(-1);
		((ExpandableListView)mListWidget.getObject()).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		return false;
	}

	/**
	 * 初始化控件信息
	 */
	@Override
	protected boolean initControls() {
		setListener(listener);
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
		return true;
	}
	
	/**
	 * 获取支持的所有市
	 */
	private void requestSupCityList() {
		// When offline, no request is made and refreshData runs at once with whatever city came
		// from the extras.
		if (CldPhoneNet.isNetConnected()) {
			CldRtiApi.getInstance().getSupCityList(new CldKRtiAPI.ICldGetSpicDistListListener() {
						@Override
						public void onGetDistList(CldErrCode errorCode, List<CldSpicDistBean> list) {
							// On error mList keeps its previous value, null on first load, and
							// refreshData still runs.
							if (errorCode.errCode == 0) {
								mList = list;
							} else {
								CldTmcSubUtil.dealErrorMsg(errorCode);
								CldPndAppUpgradeUtil.trace("login.log", "requestSupCityList");
							}
							refreshData();
						}
					});
		} else {
			refreshData();
		}
	}

	/**
	 * 刷新列表数据
	 */
	private void refreshData(){
		// 初始化数据列表
		HFLayerWidget layNoNetwork = getLayer(WIDGET_ID_LAY_NO_NETWORK);
		HFLayerWidget layList = getLayer(WIDGET_ID_LAY_LIST);
		// The "no network" layer appears only when there is neither a fetched list nor a
		// preselected city. A preselected city alone is enough to show the list.
		if (mList == null && mCurDistBean == null) {
			layNoNetwork.setVisible(true);
			layList.setVisible(false);
		} else {
			layNoNetwork.setVisible(false);
			layList.setVisible(true);
			// 初始化adapter;
			mListAdapter = new CityListAdapter();
			mListWidget.setAdapter(mListAdapter);
			mListWidget.expandGroup(-1);
		}
	}

	public int getCityListSize() {

		if (mList == null) {
			return 0;
		} else {
			return mList.size();
		}
	}

	@Override
	protected String getModeName() {
		return "T8.lay";
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
				case WIDGET_ID_BTN_BACK :
					HFModesManager.returnMode();
					break;
			}
		}

	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context pContext, Message pMsg) {
			switch (pMsg.what) {

			}
		}

	}

	public class CityListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			// Both null and empty lists give a single group, so group 1 and its mList access are
			// never reached in that case.
			if(mList == null || mList.size() == 0){
				//城市列表为空，只显示当前所选城市
				return 1;
			}else{
				return 2;
			}
		}

		@Override
		public int getChildCount(int groupPosition) {
			CldLog.i("clp","getChildCount="+groupPosition);
			if(groupPosition == 0){
				return 1;
			}else if(groupPosition == 1){
				return mList.size();
			}
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View groupView) {
			CldLog.i("clp","getGroupData="+groupPosition);
			HFLayerWidget groupLayer = (HFLayerWidget) groupView;
			if (groupLayer != null) {
				HFLabelWidget lblGroup = (HFLabelWidget) CldModeUtils.findWidgetByName(groupLayer, "lbllocation");
				if(groupPosition == 0){
					lblGroup.setText("当前所选城市");
				}else if(groupPosition == 1){
					lblGroup.setText("所有城市");
				}
			}
			return groupView;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View childView) {
			CldLog.i("clp","getChildData="+groupPosition);
			HFLayerWidget childLayer = (HFLayerWidget) childView;
			if (childLayer != null) {
				HFLabelWidget lblCity = (HFLabelWidget) CldModeUtils.findWidgetByName(childLayer, "lblCity");
				if(groupPosition == 0){
					// Group 0 always has one child. It shows the preselected city, or a fixed
					// default name when none was passed in.
					if(mCurDistBean !=null){
						lblCity.setText(mCurDistBean.distName);
					}else{
						lblCity.setText("北京市");
					}
				}else if(groupPosition == 1){
					CldSpicDistBean bean = mList.get(childPosition);
					if (bean != null) {
						lblCity.setText(bean.distName);
					}
				}
			}
			return null;
		}

	}

	public class OnChildClickListener implements HFExpandableListWidget.HFOnListChildClickInterface {

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget childView, int grouppos, int childpos) {
			// Only taps in group 1 change the selection. A tap in group 0 keeps the current
			// mCurDistBean.
			if(grouppos == 1){
				// 子列表被触发
				CldSpicDistBean bean = mList.get(childpos);
				if (bean != null) {
					mCurDistBean = bean;
				}
			}
			// Nothing happens when no city is selected, so tapping the default name in group 0
			// with no preselected city leaves the screen open.
			if (mCurDistBean != null) {
				// 跳转到刷新页面
				CldTmcSubUtil.mSelectCityToRefresh = mCurDistBean;
				HFModesManager.returnMode();
			}
		}

	}

}
