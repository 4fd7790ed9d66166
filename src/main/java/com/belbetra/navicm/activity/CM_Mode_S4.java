/*
 * Lists the roads that cross a chosen road. initControls reads the intent extras (keywords, road
 * index, road name, district and road count), fills the title labels and, when an index is given,
 * posts a search runnable onto the UI thread. The runnable calls HMISearchUtils.searchCrossRoads
 * and sends message 10006. The message handler and onReEnter both set crossRoad from
 * POISearchApi.getResultNum(8), and crossRoad sets the number of list rows. Drawing a row and
 * tapping it both fetch the item by index through getItem; a tap stores the index in the shared
 * hmiGvp and opens CldModeB3 or CldModeB2.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Spannable;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;

import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

/**
 * S4用于查询详细的交叉口信息
 *
 */
public class CM_Mode_S4 extends BaseHFModeFragment{
	private static final int SEARCH_ONE_CROSSROAD = 5;					// 搜索下面的交叉口信息
	private static final int WIDGET_ID_RETURN = 1; 						// 返回按钮
	private static final int WIDGET_ID_LBL_CORSSRODENUM = 2;			// 交叉路口名称
	private static final int WIDGET_ID_LBL_CORSSRODRESULT = 3;			// 交叉路口搜索结果列表
	private static final int WIDGET_ID_LBL_INTERSECTION = 4;			// “XX上的交叉路口”，如“建设路上的交叉路口”
	private HFExpandableListWidget lstCross = null;					// 交叉路口列表
	private HPSysEnv sysEnv = null;
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
	private HPPOISearchAPI POISearchApi = null;							// 搜索接口
	private String keyWords = "";										// 关键字
	private int crossRoadsIdx = -1;										// 交叉口ID
	private String crossRoadsName = "";									// 交叉口名称
	private String districtName = "";									// 区域名称
	/**
	 * Row count of the list; it stays 0 until message 10006 arrives or the mode is re-entered.
	 */
	private int crossRoad = 0;											// 查询结果
	private int searchType = 0;

	@Override
	protected String getModeName() {
		return "S4.lay";
	}

	@Override
	protected boolean onInit() {
		initControls();
		return true;
	}

	/**
	 * 初始化所有控件
	 */
	protected void initControls() {
		sysEnv = NaviAppCtx.getHPSysEnv();
		POISearchApi = sysEnv.getPOISearchAPI();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
		// This value is replaced a few lines below by the "searchKeyWords" intent extra.
		keyWords = hmiGvp.inputString;
		POISearchApi.getResultNum(8);
		setOnMessageListener(new HMIOnMessageListener());
		HFBaseWidget.HFOnWidgetClickInterface listener = new HMIOnCtrlClickListener();			// 控件点击监听
		// 初始化控件
		HMIModeUtils.initControl(WIDGET_ID_RETURN, this, "btnReturn", listener); 						// 返回
		HMIModeUtils.initControl(WIDGET_ID_LBL_CORSSRODENUM, this, "lblSearch",null); 					// 需要显示交叉路口的值
		HMIModeUtils.initControl(WIDGET_ID_LBL_INTERSECTION, this, "lblIntersection", null); 			// 交叉路口名称
		HMIModeUtils.findWidgetByName(this, "lblIntersection").setVisible(true);
		setTitle();
		lstCross = HMIModeUtils.initListView(WIDGET_ID_LBL_CORSSRODRESULT, this, "ListBoxitem", new HMICrossSearchResultAdapter(), new HMICrossListGroupClickListener());		// 初始化列表数据
		Intent intent = getIntent();
		keyWords = intent.getStringExtra("searchKeyWords");
		crossRoadsIdx = intent.getIntExtra("crossRoadsIdx", -1);
		crossRoadsName = intent.getStringExtra("crossRoadsName");
		districtName = intent.getStringExtra("districtName");
		HFLabelWidget intetsection = (HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_ID_LBL_INTERSECTION);
		HFLabelWidget crossroadNum = (HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_ID_LBL_CORSSRODENUM);
		// For a road named X, the text reads 与"X"交叉的道路, and formateName receives the highlight
		// colour, the road name and this full text.
		String roadname = "与\"" + crossRoadsName + "\"交叉的道路";
		Spannable spanned = HMIModeUtils.formateName(getResources().getColor(R.color.high_on_color), crossRoadsName, roadname);
		// Brackets in the district name become the vertical forms ︵ and ︶. When a district is
		// given, this also overwrites the road-count title that setTitle wrote into the same
		// label.
		if(districtName != null && districtName.length() > 0 && intetsection != null && crossroadNum != null){
			districtName = districtName.replace("(", "︵");
			districtName = districtName.replace(")", "︶");
			intetsection.setText(districtName);
			crossroadNum.setText(spanned);
		}
		// The search runs only when the intent supplied a road index.
		if (crossRoadsIdx != -1 && keyWords != "") {
			searchCrossRoads(crossRoadsIdx, keyWords);																//交叉路口查询
		}
	}

	/**
	 * 确定标题
	 */
	private void setTitle() {
		HFLabelWidget lblTitle = (HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_ID_LBL_CORSSRODENUM);
		if (lblTitle != null){
			// A "crossroadnum" extra of 4 gives the title "4条道路"; a missing extra gives 0.
			int crossroadnum = getIntent().getIntExtra("crossroadnum", 0);
			lblTitle.setText(String.format("%d条道路", crossroadnum));
		}
	}

	/** 搜索交叉路口 */
	protected void searchCrossRoads(int roadIndex, String keyWords) {
		// The runnable is posted to the UI thread, so the search runs there and its result comes
		// back through message 10006.
		getActivity().runOnUiThread(new HMISearchRunnable(roadIndex, keyWords));
	}

	@Override
	protected boolean onReEnter() {
		// Reads the count again and redraws, so the list matches the search API's current results
		// after returning from another mode.
		crossRoad = POISearchApi.getResultNum(8);
		lstCross.notifyDataChanged();
		return super.onReEnter();
	}

	/**
	 * 控件点击监听
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface{
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
				case WIDGET_ID_RETURN: 				// 返回
					HFModesManager.returnMode();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 事件处理
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
				case 10006:				// 交叉口搜索结果
					// The row count is taken from the search API, not from the message argument.
					crossRoad = POISearchApi.getResultNum(8);
					lstCross.notifyDataChanged();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 交叉路口搜索适配器
	 */
	private class HMICrossSearchResultAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return crossRoad;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}

		/**
		 * 加载组详细信息
		 */
		@Override
		public View getGroupData(int groupIndex, View listItem) {
			// getItem fills poi for this index; the label is set only when the call returns 0 and
			// both row widgets are found, otherwise the row keeps what it showed before.
			HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
			HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
            int result = POISearchApi.getItem(groupIndex, poi, description);
            String poiname = poi.getName();
			if (result == 0) {
				HFLayerWidget layer = (HFLayerWidget) listItem;
				HFImageWidget roadNameImg = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgCrossRoadIcon"); 			// 交叉路口的图标
				HFLabelWidget  lblCrossRoadKLbl = (HFLabelWidget)HMIModeUtils.findWidgetByName(layer, "lblCrossRoadK");			// 交叉路口的名称
				if (roadNameImg != null && lblCrossRoadKLbl != null) {
                    lblCrossRoadKLbl.setText(poiname);
                }
            }
			return listItem;
		}
	}

	/**
	 * 交叉路口列表点击监听
	 */
	protected class HMICrossListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
			HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
			HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
			int result = POISearchApi.getItem(groupPosition, poi, description);		// 搜索交叉路口信息
			if (result == 0) {
				Intent intent;
				if (HMIModeUtils.isSelectData()) { 				// 选择是进入终点进入 B3 界面，不是进入 B2 界面
					intent = new Intent(getContext(), CldModeB3.class);
				} else {
					intent = new Intent(getContext(), CldModeB2.class);
				}
				// Stores the tapped index in the shared globals and zeroes the current position
				// before the next mode opens; the road name is forwarded only when it is
				// non-empty.
				hmiGvp.position = groupPosition;
				hmiGvp.currentPosition.setX(0);
				hmiGvp.currentPosition.setY(0);
				if (crossRoadsName != null && crossRoadsName.length() > 0) {
					intent.putExtra("crossRoadsName", crossRoadsName);
				}
				HFModesManager.createMode(intent,0);
			}
		}
	}

	/**
	 * 执行道路查找
	 *
	 */
	protected class HMISearchRunnable implements Runnable{
		/**
		 * Holds the road index and keywords captured when the runnable is created, for use when
		 * run executes later.
		 */
		private int roadIndex = -1;
		private String keyWords = "";

		public HMISearchRunnable(int roadIndex, String keyWords) {
			this.keyWords = keyWords;
			this.roadIndex = roadIndex;
		}

		public void run() {
			// The search result is sent as message 10006, which HMIOnMessageListener handles by
			// reloading the count.
			int result=  HMISearchUtils.searchCrossRoads(sysEnv, keyWords, roadIndex);
			sendMessage(10006, result);
		}
	}
}
