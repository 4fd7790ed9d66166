/*
 * Shows the detail page of a searched bus line. The top shows the line name, station count, first
 * and last bus times, distance and fare. Below is a list of every station, with the one nearest
 * the user highlighted. All data comes from the shared CldSearchBusLineUtil instance; initData
 * copies the station list and nearest index from it before the list is built. Tapping a station
 * opens CldModeB7 with that station's index, the search button opens CldModeB7 without one, and
 * the error button starts a feedback report for the line.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;

import java.util.List;

/**  
* @Description: 搜索线路结果详情
*
*/

public class CldModeP3 extends BaseHFModeFragment{

	/** 返回按钮 		*/
	private final int WIDGET_ID_BTN_LEFT        = 1;
	/** 回主界面按钮 		*/
	private final int WIDGET_ID_BTN_RIGHT       = 2;
	/** 标题 		*/
	private final int WIDGET_ID_LBL_TITLE       = 3;
	/** 线路列表 		*/
	private final int WIDGET_ID_LAY_LIST        = 4;
	/** 总站数 		*/
	private final int WIDGET_ID_LBL_BUS        = 5;
	/** 首班车 		*/
	private final int WIDGET_ID_LBL_FIRST        = 6;
	/**末班车 		*/
	private final int WIDGET_ID_LBL_END        = 7;
	/** 票价 		*/
	private final int WIDGET_ID_LBL_PRICE        = 8;
	
	private final int WIDGET_ID_BTN_SEARCH         = 9;
	private final int WIDGET_ID_BTN_ERROE         = 10;
	
	/**  列表适配器 */
	private ListAdapter                  mListAdapter;
	/**  列表控件  */
	private HFExpandableListWidget       mListWidget;
	/**  点击监听 */
	private HMIOnCtrlClickListener       mClickListener        = new HMIOnCtrlClickListener();
	/** 线路站点列表  **/
	private List<CldSearchSpec.CldBusStation> mBusList=null;
	/** 离我最近站点索引 **/
	private int minDisIndex=0;
	
	@Override
	protected String getModeName() {
		return "P3.lay";
	}

	@Override
	protected boolean onInit() {
		
		// initData must run before initLayers, because refreshHistoryList and the adapter both
		// read mBusList.size(), so the station list has to be loaded by then.
		initData();
		initControls();
		initLayers();
		return super.onInit();
	}

	private void initData() {
		mBusList=CldSearchBusLineUtil.getInstance().getmBusLineSpec().getBusStations();
		minDisIndex=CldSearchBusLineUtil.getInstance().getNearStationNum();
	}

	/*****
	 * 刷新列表
	 */
	private void refreshHistoryList() {
		
			// Builds one mapping entry per station with every entry set to 0, hands the array to
			// the list widget, then asks the widget to redraw from the adapter.
			int[] map = new int[mBusList.size()];
			for (int i = 0; i < mBusList.size(); i++) {
				map[i] = 0;
			}
			mListWidget.setGroupIndexsMapping(map);
			mListWidget.notifyDataChanged();
	}
	
	@Override
	protected boolean initControls() {
		
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
		bindControl(WIDGET_ID_LBL_TITLE, "lblTitle");
		bindControl(WIDGET_ID_LBL_BUS, "lblBus");
		bindControl(WIDGET_ID_LBL_FIRST, "lblFirst");
		bindControl(WIDGET_ID_LBL_END, "lblEnd");
		bindControl(WIDGET_ID_LBL_PRICE, "lblPrice");
		bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch");
		bindControl(WIDGET_ID_BTN_ERROE, "btnAnError");
		
		HFLabelWidget lbl_title = getLabel(WIDGET_ID_LBL_TITLE);
		lbl_title.setText(CldSearchBusLineUtil.getInstance().getName());
		HFLabelWidget lbl_bus = getLabel(WIDGET_ID_LBL_BUS);
		lbl_bus.setText(CldSearchBusLineUtil.getInstance().getPlatForm());
		HFLabelWidget lbl_first= getLabel(WIDGET_ID_LBL_FIRST);
		lbl_first.setText(CldSearchBusLineUtil.getInstance().getStartTime());
		HFLabelWidget lbl_end= getLabel(WIDGET_ID_LBL_END);
		lbl_end.setText(CldSearchBusLineUtil.getInstance().getEndTime());
		HFLabelWidget lbl_price= getLabel(WIDGET_ID_LBL_PRICE);
		lbl_price.setText(getDisAndPrice());
		
		return false;
	}

	/**
	 * Joins distance and fare, each only when CldRouteUtil.isEmpty reports it present. A distance
	 * of 1200 and a fare of 2 give 全程1200米 票价2元. A fare alone gives 票价2元 with a leading space, and
	 * neither gives an empty string.
	 */
	private String getDisAndPrice() {
		String mDisAndPrice="";
		if(!CldRouteUtil.isEmpty(CldSearchBusLineUtil.getInstance().getDis())){
			mDisAndPrice=mDisAndPrice+"全程"+CldSearchBusLineUtil.getInstance().getDis()+"米";
		}
		if(!CldRouteUtil.isEmpty(CldSearchBusLineUtil.getInstance().getPrice())){
			mDisAndPrice=mDisAndPrice+" 票价"+CldSearchBusLineUtil.getInstance().getPrice()+"元";
        }
		return mDisAndPrice;
	}

	@Override
	protected boolean initLayers() {
		// The list widget is looked up by name, so ListDetails must exist in P3.lay. The group
		// click listener and the first refresh are set only after the adapter is attached.
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
		mListAdapter = new ListAdapter();
		mListWidget.setAdapter(mListAdapter);
		mListWidget.setOnGroupClickListener(new HmiOnGroupClickListener());
		refreshHistoryList();
		return false;
	}
	
	/**
	 * 设置控件位置
	 * @param lblName
	 * @param metroName
	 * @param imgBGMetro
	 * @param listItem
	 */
	private void updateControlPos(HFLabelWidget lblName,
			HFLabelWidget metroName, HFImageWidget imgBGMetro, View listItem) {
		// The room for the station name runs from the name label's left edge to the screen's right
		// edge. Both texts are measured at scaled size 32 in the normal typeface.
		int mScreenWidth = CldRouteUtil.getDisplayW(getActivity());
		HFWidgetBound mBound = lblName.getBound();
		int mAvailableWidth = mScreenWidth - mBound.getLeft();
		if (metroName.getVisible()) {
			int minMetroNameWidth = CldModeUtils.getStringWidth(getContext(),
					metroName.getText().toString(), CldModeUtils.getScaleX(32),
					Typeface.NORMAL);
			int mLblNameWidth = CldModeUtils.getStringWidth(getContext(),
					lblName.getText().toString(), CldModeUtils.getScaleX(32),
					Typeface.NORMAL);
			int mDividerWidth = CldModeUtils.getScaleX(10);
			int mRightWidth = CldModeUtils.getScaleX(10);
			// When the name, metro label, scaled 10 divider and scaled 10 right margin do not fit,
			// the name is narrowed and the metro label and its background are pinned to the right
			// edge. Example: screen 1080, name left 100, metro width 200, name width 800 and gaps
			// of 10 give 1020, which is over the 980 available. The name then gets 980 - 200 - 20
			// = 760 and the metro label starts at 1080 - 200 - 10 = 870.
			if (minMetroNameWidth + mLblNameWidth + mDividerWidth + mRightWidth > mAvailableWidth) {
				mBound = lblName.getBound();
				mBound.setWidth(mAvailableWidth - minMetroNameWidth
						- mDividerWidth - mRightWidth);
				lblName.setBound(mBound);

				mBound = metroName.getBound();
				mBound.setLeft(mScreenWidth - minMetroNameWidth - mRightWidth);
				mBound.setWidth(minMetroNameWidth);
				metroName.setBound(mBound);
				
				mBound = imgBGMetro.getBound();
				mBound.setLeft(mScreenWidth - minMetroNameWidth - mRightWidth);
				mBound.setWidth(minMetroNameWidth);
				imgBGMetro.setBound(mBound);
			} else {
				// Otherwise the name shrinks to its measured text width, and the metro label and
				// its background sit right after it, one divider away.
				mBound = lblName.getBound();
				mBound.setWidth(mLblNameWidth);
				lblName.setBound(mBound);

				int mMetroNameLeft = mBound.getLeft() + mLblNameWidth
						+ mDividerWidth;
				mBound = metroName.getBound();
				mBound.setLeft(mMetroNameLeft);
				mBound.setWidth(minMetroNameWidth);
				metroName.setBound(mBound);
				
				mBound = imgBGMetro.getBound();
				mBound.setLeft(mMetroNameLeft);
				mBound.setWidth(minMetroNameWidth);
				imgBGMetro.setBound(mBound);
			}
		} else {
			// With no metro label visible, the name may use all of the available width.
			mBound.setWidth(mAvailableWidth);
			lblName.setBound(mBound);
		}
	}
	
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			int what = msg.what;
		}
	}
	
	
	class HmiOnGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget sender, HFLayerWidget layer, int groupIndex) {
			// Only indexes inside the station list open the map mode. The searchResultTag hot
			// spots are hidden first, and clickIndex tells CldModeB7 which station was tapped. Any
			// other index starts a feedback report for the line instead.
			if (groupIndex < mBusList.size()) {
				CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("searchResultTag", false);
				Intent map_intent = new Intent();
				map_intent.setClass(getContext(), CldModeB7.class);
				// 设置当前点击的item的索引
				map_intent.putExtra("clickIndex", groupIndex);
				HFModesManager.createMode(map_intent);
			} else {
				CldFeedbackUtils.createFeedback_BuslineDetails(CldSearchBusLineUtil.getInstance().getmBusLineSpec().name,
						CldSearchBusLineUtil.getInstance().getmBusLineSpec().id );
			}
		}
	}
	
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_LEFT: // 退出
				// Both exit paths clear the shared CldSearchBusLineUtil state that initData and
				// the header labels read from.
				CldSearchBusLineUtil.getInstance().clear();
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_RIGHT: // 转主界面
				CldModeUtils.hideALayer();
				CldSearchBusLineUtil.getInstance().clear();
				HFModesManager.returnToMode("A");
				break;
				
			case WIDGET_ID_BTN_SEARCH:
				// Opens CldModeB7 without a clickIndex extra, unlike a station tap; the
				// searchResultTag hot spots are hidden first in both cases.
				CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("searchResultTag", false);
				HFModesManager.createMode(CldModeB7.class);
				break;
				
			case WIDGET_ID_BTN_ERROE:
				CldFeedbackUtils.createFeedback_BuslineDetails(CldSearchBusLineUtil.getInstance().getmBusLineSpec().name,
						CldSearchBusLineUtil.getInstance().getmBusLineSpec().id );
				break;

			default:
				break;
			}
		}
	}
	
	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		/**
		 * 返回组个数
		 * 
		 * @return
		 * 
		 */
		@Override
		public int getGroupCount() {

			// There is one group per station; getChildCount returns 0, so the list is flat with no
			// expandable children.
			return mBusList.size();
		}

		/**
		 * 组数据
		 * 
		 * @param groupIndex
		 * @param listItem
		 * @return
		 */
		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			if (groupIndex < mBusList.size()) {
				CldSearchSpec.CldBusStation mBusPlatformSpec =mBusList.get(groupIndex);		
				/* 填充数据 */
				HFLabelWidget metroName = (HFLabelWidget) layer.findWidgetByName("lblMetroName");
				HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblName");
				HFLabelWidget lblDigital = (HFLabelWidget) layer.findWidgetByName("lblDigital");// 站点序号
				HFImageWidget imgListline1 = (HFImageWidget) layer.findWidgetByName("imgListline1");// 上半条线
				HFImageWidget imgListline2 = (HFImageWidget) layer.findWidgetByName("imgListline2");// 下半条线
				HFImageWidget imgStroke = (HFImageWidget) layer.findWidgetByName("imgStroke");// 灰点
				HFImageWidget imgBGMetro = (HFImageWidget) layer.findWidgetByName("imgBGMetro");// 背景框
				HFImageWidget imgBottomLine = (HFImageWidget) layer.findWidgetByName("imgBottomLine");// 底线

				
				
				// The connecting line is drawn in halves. The first station drops its upper half,
				// the last drops its lower half and shows the bottom divider, and middle stations
				// show both halves. A list with one station takes the first branch, so its bottom
				// divider stays hidden.
				if (groupIndex == 0) {
					imgListline1.setVisible(false);
					imgListline2.setVisible(true);
					imgBottomLine.setVisible(false);
				} else if (groupIndex == mBusList.size() - 1) {
					imgListline1.setVisible(true);
					imgListline2.setVisible(false);
					imgBottomLine.setVisible(true);
				} else {
					imgListline1.setVisible(true);
					imgListline2.setVisible(true);
					imgBottomLine.setVisible(false);
				}
				CldModeUtils.setWidgetDrawable(imgStroke, 14250);
				imgStroke.setVisible(true);
				lblDigital.setVisible(true);
				// Numbering is 1-based. The int sum is done before the string concatenation, so
				// groupIndex 2 shows 3.
				lblDigital.setText(groupIndex + 1 + "");
				// The station at minDisIndex gets a nearest-to-me suffix and green text. Every
				// other row has its text set back to black explicitly.
				if (minDisIndex==groupIndex) {
					//先设置靠近点
					lblName.setText(mBusPlatformSpec.name+"(离我最近)");
					((TextView)lblName.getObject()).setTextColor(Color.parseColor("#00c670"));
				} else {
					lblName.setText(mBusPlatformSpec.name);
					((TextView)lblName.getObject()).setTextColor(Color.parseColor("#000000"));
				}
				// Layout runs after the texts are set, because updateControlPos measures the
				// current name and metro texts.
				updateControlPos(lblName, metroName ,imgBGMetro,listItem);
			}
			return listItem;
		}

		/****
		 * 返回item个数
		 * 
		 * @param groupIndex
		 * @return
		 */
		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		/**
		 * item数据
		 * 
		 * @param groupIndex
		 * @param itemIndex
		 * @param listItem
		 * @return
		 */
		@Override
		public View getChildData(int groupIndex, int itemIndex, View listItem) {
			return listItem;
		}
	}

}
