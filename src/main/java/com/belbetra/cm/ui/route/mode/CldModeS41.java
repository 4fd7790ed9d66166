/*
 * Lists the cities that have metro data and hands the chosen city to the CldModeR21 screen. onInit
 * runs initControls first, which finds the list widget, then initDatas, which fetches and sorts
 * the supported cities and attaches CityListAdapter. Tapping a row saves its index, id and name in
 * CldSetting and opens CldModeR21 with that city; the back key and the left button instead reopen
 * CldModeR21 with the city saved earlier. Rows for the located city or the saved index are drawn
 * in red.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;

import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.ui.route.util.CldCityListSortUtil;
import com.belbetra.cm.ui.route.util.CldSubWayUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.metro.CldKMetroAPI;
import com.belbetra.ols.module.metro.bean.CldMetroSupportCity;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 地铁城市选择列表
 *
 */
public class CldModeS41 extends BaseHFModeActivity {
	private HFExpandableListWidget listCity = null;//在此ListWidget中展示城市列表
	private CityListAdapter cityListAdapter = null;

	private HFLabelWidget lblAreaName;
	private static final int WIDGET_ID_BTN_LEFT = 1;//返回按钮
	private HMIOnCtrlClickListener mListener;

	/**
	 * Suffix appended to the row whose name matches the located city.
	 */
	private final String locationCityName = "(您所在城市)";//定位城市后面所标注的字符串

	/**
	 * Settings key for the last tapped row index, read back by the adapter to highlight that row.
	 */
	public static final String ITEM = "item";

	private final String cityTextColor = "#e43939";

	/**
	 * Sorted list of supported cities; row positions and the index saved under ITEM refer to this
	 * order.
	 */
	private List<CldMetroSupportCity> metroSupportCityList;

	/**
	 *
	 * 初始化操作
	 */
	@Override
	protected boolean onInit() {
		// initControls must come first, since initDatas attaches the adapter only when listCity
		// was found.
		initControls();
		initLayers();
		initDatas();
		return super.onInit();
	}

	/**
	 * 初始化控件
	 */
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mListener = new HMIOnCtrlClickListener());
		listCity = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListCity");
		return true;
	}

	/**
	 * 初始化当前地址
	 */
	private void initCurAddr() {
		CldLocator.isLocationValid();
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		//获取在KMentra中有地铁数据的城市列表，不具有地铁数据的城市需要在当前页面中剔除
		metroSupportCityList = new ArrayList<CldMetroSupportCity>();
		// Replaces the empty list created above with the API result; an empty result skips sorting
		// and leaves zero rows.
		metroSupportCityList = CldKMetroAPI.getInstance().getSupportCity();
		if (metroSupportCityList.size() > 0) {
			if (metroSupportCityList != null) {
				CldCityListSortUtil.sortCity(metroSupportCityList);
			}
		}

		//构建适配器
		if (cityListAdapter == null) {
			cityListAdapter = new CityListAdapter();
		}
		if (listCity != null) {
			listCity.setAdapter(cityListAdapter);
			listCity.notifyDataChanged();
			listCity.setOnGroupClickListener(new OnListGroupClickInterface());
		}
	}

	private class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface{

		@Override
		public void OnClick(HFBaseWidget widget,HFLayerWidget view,int index) {
			// The index is saved before the range check, so a negative index is stored too; only a
			// non-negative one saves the city and opens R21.
			CldSetting.put(ITEM,index);
			if(index >= 0){
				CldSetting.put("cityId",metroSupportCityList.get(index).cityId);
				CldSetting.put("cityName",metroSupportCityList.get(index).cityName);
				startR21Activity(index, 0);
			}
			// The activity closes after any row tap, whether or not R21 was started.
			finish();
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 启动R21页面
	 *
	 * @param index
	 * @param flag 0：选择列表城市 1：使用已保存的城市
	 */
	private void startR21Activity(int index, int flag) {
		Intent intent = new Intent(this, CldModeR21.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Flag 1 ignores index and uses the saved city, with id 10 when none was saved; this path
		// finishes the activity itself, while flag 0 leaves that to the caller.
		if (flag == 1) {
			intent.putExtra("cityId", CldSetting.getInt("cityId", 10));
			intent.putExtra("cityName", CldSetting.getString("cityName"));
			finish();
		} else {
			CldMetroSupportCity city = metroSupportCityList.get(index);
			intent.putExtra("cityId", city.cityId);
			intent.putExtra("cityName", city.cityName);
		}
		intent.putExtra("selectCtiy", false);
		CldModeS41.this.startActivity(intent);
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
		// 按键消息监控（返回键）
		if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
				&& arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
			// Only the key-up of the back key is handled here; every other event returns false.
			startR21Activity(0, 1);
			return true;
		}
		return false;
	}

	/**
	 * Widget控件的点击事件
	 */
	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			int id = widget.getId();
			if (id == WIDGET_ID_BTN_LEFT) {// 左上角的返回按钮
				startR21Activity(0, 1);
				return;
			}
		}
	}

	private class CityListAdapter implements	HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return metroSupportCityList.size();
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int position, View view) {
			HFLayerWidget item = (HFLayerWidget) view;
			// The lblAreaName field is overwritten for every row drawn, so it points at the last
			// row built.
			lblAreaName = (HFLabelWidget) CldModeUtils.findWidgetByName(item,"lblAreaName");
			HFImageWidget paddingLine = (HFImageWidget) CldModeUtils.findWidgetByName(item,"imgBottomLine");
			paddingLine.setVisible(false);
			if (metroSupportCityList != null && metroSupportCityList.size() > 0) {
				// Example: if the located name equals this row's cityName, the row reads the name
				// plus "(您所在城市)" in #e43939.
				String curChooseCityName = CldSubWayUtil.getLocationDistrictIDByName();
				String cityName = metroSupportCityList.get(position).cityName;
				if(curChooseCityName.equals(cityName)){
					lblAreaName.setText(metroSupportCityList.get(position).cityName + locationCityName);
					((TextView) lblAreaName.getObject()).setTextColor(Color.parseColor(cityTextColor));
				}else{
					lblAreaName.setText(metroSupportCityList.get(position).cityName);
					// Otherwise the row is red when the index saved under ITEM equals this
					// position, and #434343 if not.
					if(CldSetting.getInt(ITEM) == position || CldSubWayUtil.getLocationDistrictIDByName()
							.equals(metroSupportCityList.get(position).cityName)){
						((TextView) lblAreaName.getObject()).setTextColor(Color.parseColor(cityTextColor));
					}else{
						((TextView) lblAreaName.getObject()).setTextColor(Color.parseColor("#434343"));
					}
				}
			}
			return view;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,	View view) {
			return null;
		}

	}

	@Override
	protected String getModeName() {
		return "S41.lay";
	}

	protected boolean initLayers() {
		return true;
	}


}
