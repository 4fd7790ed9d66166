/*
 * Shows one bus line's details: the title, the start label, first and last bus times, whole-route
 * distance and fare, and the ordered list of stops with subway transfer badges. All data comes
 * from the CldSearchBusLineUtil singleton, which is read in onInit before the controls and list
 * are built. The list adapter draws each stop as a group row with no children. Tapping a stop or
 * the search button opens CldModeP1 with a stop index. The back and home buttons clear the
 * singleton's bus-line state before leaving.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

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
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.typecode.CldTypeCode;
import com.belbetra.utils.CldNumber;

import java.util.List;

/**
 * 公交详情
 *
 */
public class CldModeP3 extends BaseHFModeFragment {

	/**
	 * These ids are what HMIOnCtrlClickListener switches on, so each must stay distinct;
	 * bindControl ties each id to a widget name in the layout.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;             // 返回按钮
	private final int WIDGET_ID_BTN_RIGHT = 2;            // 返回主界面按钮
	private final int WIDGET_ID_LBL_TITLE = 3;            // 标题
	private final int WIDGET_ID_LAY_LIST = 4;             // 历史列表
	private final int WIDGET_ID_LBL_BUS = 5;             // 公交名
	private final int WIDGET_ID_LBL_FIRST = 6;             //首班车
	private final int WIDGET_ID_LBL_END = 7;             // 末班车
	private final int WIDGET_ID_LBL_PRICE = 8;            // 价格
	private final int WIDGET_ID_BTN_SEARCH = 9;
	private final int WIDGET_ID_BTN_ERROE = 10;             // 错误反馈
	private final int WIDGET_ID_LBL_FIRST1= 11;             //首班车背景
	private final int WIDGET_ID_LBL_END1 	= 12;             // 末班车背景
	private HFExpandableListWidget mListWidget;         // 点击列表widget
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();// 控件点击监听器
	private ListAdapter mListAdapter;                   // 全局listadapter
	/**
	 * Filled by initData from the shared bus-line spec; the group count, row drawing and stop
	 * clicks all read it, so a null list would throw in refreshHistoryList.
	 */
	private List<CldSearchSpec.CldBusStation> mBusList = null;                // 全程公交信息
	/**
	 * Stop index that getGroupData compares with each row index to mark the nearest stop.
	 */
	private int minDisIndex = 0;                  //距离我最近的站点

	@Override
	protected boolean onInit() {
		// Order matters: initData must fill mBusList and minDisIndex before initLayers builds the
		// adapter and refreshHistoryList reads the list size.
		initData();
		initControls();
		initLayers();
		return super.onInit();
	}

	/**
	 * 重新进入该界面
	 */
	@Override
	protected boolean onReEnter() {
		// Redraws the rows on return, for example from CldModeP1; mBusList is not reloaded here,
		// so rows show the list read at init.
		mListWidget.notifyDataChanged();
		return super.onReEnter();
	}
	
	private void initData(){
		mBusList = CldSearchBusLineUtil.getInstance().getmBusLineSpec().getBusStations();
		minDisIndex = CldSearchBusLineUtil.getInstance().getNearStationNum();
	}
	
	private void refreshHistoryList() {
		// Every group gets mapping value 0; a new int array already holds zeros, so the loop only
		// restates that.
		int[] indexs = new int[mBusList.size()];
		for(int i = 0; i < mBusList.size(); i++){
			indexs[i] = 0;
		}
		//设置分组映射，并刷新
		mListWidget.setGroupIndexsMapping(indexs);
		// The 30-unit scaled bottom padding, with clipping to padding turned off on the next line,
		// lets the last row scroll fully into view instead of ending flush with the list's bottom
		// edge.
		mListWidget.notifyDataChanged();
		((ExpandableListView)mListWidget.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
		((ExpandableListView)mListWidget.getObject()).setClipToPadding(false);
	}

	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT,"btnLeft");   // 左边返回按钮
		bindControl(WIDGET_ID_BTN_RIGHT,"btnRight"); // 返回主界面
		bindControl(WIDGET_ID_LBL_TITLE, "lblTitle"); // 标题
		bindControl(WIDGET_ID_LBL_BUS,"lblBus");    // 公交名
		bindControl(WIDGET_ID_LBL_FIRST,"lblFirst"); // 首班车
		bindControl(WIDGET_ID_LBL_END,"lblEnd");    // 末班车
		bindControl(WIDGET_ID_LBL_PRICE,"lblPrice");  //  价格
		bindControl(WIDGET_ID_BTN_SEARCH,"btnSearch");
		bindControl(WIDGET_ID_BTN_ERROE,"btnAnError");  // 错误反馈
		bindControl(WIDGET_ID_LBL_FIRST1,"lblFirst1");  //  首班车背景
		bindControl(WIDGET_ID_LBL_END1,"lblEnd1");  //  末班车背景
		getLabel(WIDGET_ID_LBL_TITLE).setText(CldSearchBusLineUtil.getInstance().getName()); // 设置标题
		HFLabelWidget lblBuslineQidian =  getLabel(WIDGET_ID_LBL_BUS); // 公交名
		HFLabelWidget lblFirst = getLabel(WIDGET_ID_LBL_FIRST);   //首班车
		HFLabelWidget lblEnd = getLabel(WIDGET_ID_LBL_END);      // 末班车
		HFLabelWidget lblFirst1= getLabel(WIDGET_ID_LBL_FIRST1);   //首班车背景
		HFLabelWidget lblEnd1= getLabel(WIDGET_ID_LBL_END1);      // 末班车背景
		// Shape drawables are set on the background labels behind the first and last bus times.
		lblFirst1.getObject().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_busline_first)); //首班车背景color
		lblEnd1.getObject().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_busline_end)); //末班车背景color
		lblBuslineQidian.setText(CldSearchBusLineUtil.getInstance().getPlatForm()); //起点及公交名
		// Any status other than 0 hides both time labels and their backgrounds, so no times are
		// shown at all.
		if(CldSearchBusLineUtil.getInstance().getBusLineStatus() == 0){  //已开放
			lblFirst.setVisibility(View.VISIBLE);		
			lblEnd.setVisibility(View.VISIBLE);	
			lblFirst1.setVisibility(View.VISIBLE);		
			lblEnd1.setVisibility(View.VISIBLE);		
			lblFirst.setText(CldSearchBusLineUtil.getInstance().getStartTime());      			
			lblEnd.setText(CldSearchBusLineUtil.getInstance().getEndTime());      			
		}else{
			lblFirst.setVisibility(View.GONE);		
			lblEnd.setVisibility(View.GONE);
			lblFirst1.setVisibility(View.GONE);		
			lblEnd1.setVisibility(View.GONE);
		}

		getLabel(WIDGET_ID_LBL_PRICE).setText(getDisAndPrice()); //获取价格,距离
		return false;
	}
	
	//得到 距离 及 价格
	private String getDisAndPrice(){
		// Builds "全程<dis>米" when a distance is present, then appends "票价<price>元" when a price is
		// present; distance "12000" and price "2" give "全程12000米票价2元", and with both empty the
		// label is blank.
		boolean isEmptyName = CldRouteUtil.isEmpty(CldSearchBusLineUtil.getInstance().getDis());
		String strPice="";
		strPice = isEmptyName ? strPice : "全程" + CldSearchBusLineUtil.getInstance().getDis() + "米";
		String price = CldSearchBusLineUtil.getInstance().getPrice();
		strPice = TextUtils.isEmpty(price) ? strPice : strPice + "票价"+price +"元";
        return strPice;
	}
	
	@Override
	protected boolean initLayers() {
		// The layout must contain a widget named "ListDetails", or setAdapter on the next lines
		// throws.
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
		// 公交列表
		mListAdapter = new ListAdapter();
		mListWidget.setAdapter(mListAdapter);
		mListWidget.setOnGroupClickListener(new HmiOnGroupClickListener());
		refreshHistoryList();
		return false;
	}
	
	/**
	 * One group per stop and zero children, so rows never expand.
	 */
	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return mBusList.size();
		}

		@Override
		public View getGroupData(int index, View v) {
			HFLayerWidget listLayer = (HFLayerWidget) v;
			if (index < mBusList.size()) {
				CldSearchSpec.CldBusStation busStations = mBusList.get(index);
				HFLabelWidget  lblMetroName = (HFLabelWidget) listLayer.findWidgetByName("lblMetroName");
				HFLabelWidget  lblName = (HFLabelWidget) listLayer.findWidgetByName("lblName");
				HFLabelWidget  lblDigital= (HFLabelWidget) listLayer.findWidgetByName("lblDigital");
				HFImageWidget img1 = (HFImageWidget) listLayer.findWidgetByName("imgListline1");
				HFImageWidget img2 = (HFImageWidget) listLayer.findWidgetByName("imgListline2");
				HFImageWidget stroke = (HFImageWidget) listLayer.findWidgetByName("imgStroke");
				HFImageWidget imgMetro = (HFImageWidget) listLayer.findWidgetByName("imgBGMetro");
				
				//首项没有上线
				if(index == 0){
					// The first row hides the upper connector and keeps the lower one; with a
					// single stop this branch wins, so the lower line still shows. End rows show
					// no number.
					img1.setVisible(false);
					img2.setVisible(true);
					CldModeUtils.setWidgetDrawable(stroke, 14260);
					lblDigital.setText("");
				}else if(index == mBusList.size()-1){  //最后一向没有下线
					img1.setVisible(true);
					img2.setVisible(false);
					CldModeUtils.setWidgetDrawable(stroke, 14280);
					lblDigital.setText("");
				}else {
					//中间项都有上线下线
					img1.setVisible(true);
					img2.setVisible(true);
					CldModeUtils.setWidgetDrawable(stroke, 14250);
					// Middle rows show their 1-based position, e.g. index 2 shows "3".
					lblDigital.setText(""+(index + 1));

				}
				stroke.setVisible(true);
				lblDigital.setVisible(true);
				
				//最近站点和其他站设置
				if(minDisIndex == index){
					// The nearest stop gets the suffix and green text; other rows reset to black,
					// since a row view passed back in would otherwise keep an earlier colour.
					lblName.setText(busStations.name + "(离我最近)");
					((TextView)lblName.getObject()).setTextColor(Color.parseColor("#00c670"));
				}else{
					lblName.setText(busStations.name);
					((TextView)lblName.getObject()).setTextColor(Color.parseColor("#000000"));
					
				}

				// Badges for the second and third subway lines are created once per row view and
				// found by tag afterwards; both are hidden first so a row does not keep badges
				// from another stop.
				CustomTextView lblMetroName2 = (CustomTextView) v.findViewWithTag("lblMetroName2");
				if(lblMetroName2 == null){
					lblMetroName2 = new CustomTextView(getContext());
					lblMetroName2.setTag("lblMetroName2");
					listLayer.addView(lblMetroName2);
				}
				lblMetroName2.setVisibility(View.GONE);

				CustomTextView lblMetroName3 = (CustomTextView) v.findViewWithTag("lblMetroName3");
				if(lblMetroName3 == null){
					lblMetroName3 = new CustomTextView(getContext());
					lblMetroName3.setTag("lblMetroName3");
					listLayer.addView(lblMetroName3);
				}
				lblMetroName3.setVisibility(View.GONE);

				//对地铁名、背景、颜色等控件刷新
				if(busStations.subways != null && busStations.subways.size() > 0 && busStations.subways.get(0) != null){
					ProtCommon.KVPair pair = busStations.subways.get(0);
					lblMetroName.setText(pair.key.replace("地铁", ""));
					// The first subway's key loses "地铁", and its value is parsed to pick the line
					// colour through getMetroColor and longToIntColor.
					int argb = CldSearchBusLineUtil.getInstance().longToIntColor(CldTypeCode.getMetroColor(CldNumber.parseInt(pair.value)));
					((TextView)lblMetroName.getObject()).setBackgroundColor(0);

					// mutate gives this view its own copy of the drawable, so setColor on the
					// GradientDrawable recolours only this badge and not others sharing the
					// resource.
					imgMetro.setImageDrawable(null);
					((ImageView)imgMetro.getObject()).setBackgroundDrawable(getResources().getDrawable(R.drawable.p3_subway_bg).mutate());
					GradientDrawable gradient =  (GradientDrawable)((ImageView)imgMetro.getObject()).getBackground();
					gradient.setColor(argb);

					lblMetroName.setVisible(true);
					imgMetro.setVisible(true);
				}else {
					lblMetroName.setVisible(false);
					imgMetro.setVisible(false);
				}

				//更新控件位置
				updateControlPos(lblName, lblMetroName, imgMetro, v);
				//设置地铁2，3的位置
				if(busStations.subways != null && busStations.subways.size() > 1){
					// The second badge starts 20 scaled px right of the first badge's bound, which
					// updateControlPos has just set.
					lblMetroName2.setVisibility(View.VISIBLE);

					ProtCommon.KVPair pair = busStations.subways.get(1);
					HFWidgetBound bound = lblMetroName.getBound();
					int x = bound.getLeft() + bound.getWidth() + (int)(HFModesManager.getMinScale() * 20);
					addMetroLine(listLayer, lblMetroName2, bound.getHeight(), x , pair);
					if(busStations.subways.size() > 2) {
						// The third badge's x advances by an estimate of the second badge's width:
						// with scale 1, 8dp = 8px and a 3-character name, that is 3*22 + 5 + 16 =
						// 87 px.
						x += lblMetroName2.getText().toString().length() * HFModesManager.getMinScale() * 22 + (int)(HFModesManager.getMinScale() * 5) + CldModeUtils.dip2px(8) * 2;
						// The third badge shows only if its left edge is more than 40dp from the
						// screen's right edge; a fourth or later subway is never drawn.
						if(x < (HFModesManager.getScreenWidth() - CldModeUtils.dip2px(40))) {
							lblMetroName3.setVisibility(View.VISIBLE);
							pair = busStations.subways.get(2);
							addMetroLine(listLayer, lblMetroName3, bound.getHeight(), x , pair);
						}
					}
				}
			}
			return v;
		}

		@Override
		public int getChildCount(int groupIndex) {
			// Zero children keep every group a single flat row.
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View view) {
			return view;
		}
		
	}

	/**
	 * Styles a badge like the first one (white text, 22 scaled px, line colour) and places it at
	 * x. The height is taken from the first badge. y centres it in the row: a row 80 high and
	 * badge 40 high give y = 20. Missing layout params are replaced by new wrap-content ones at
	 * 0,0.
	 */
	private void addMetroLine(HFLayerWidget listLayer, CustomTextView lblMetroName, int height, int x , ProtCommon.KVPair pair){
		lblMetroName.setText(pair.key.replace("地铁", ""));
		int argb = CldSearchBusLineUtil.getInstance().longToIntColor(CldTypeCode.getMetroColor(CldNumber.parseInt(pair.value)));
		lblMetroName.setBackgroundColor(0);

		lblMetroName.setBackgroundDrawable(getResources().getDrawable(R.drawable.p3_subway_bg).mutate());
		GradientDrawable gradient = (GradientDrawable) lblMetroName.getBackground();
		gradient.setColor(argb);
		lblMetroName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * HFModesManager.getMinScale());
		lblMetroName.setTextColor(0xffffffff);
		AbsoluteLayout.LayoutParams Alp = (AbsoluteLayout.LayoutParams)lblMetroName.getLayoutParams();
		if(Alp == null){
			Alp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		}
		Alp.x = x;
		Alp.width = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
		Alp.height = height;
		Alp.y = listLayer.getBound().getHeight() / 2 - height / 2;
		lblMetroName.setPadding(CldModeUtils.dip2px(8), 0, CldModeUtils.dip2px(8), 0);
		lblMetroName.setGravity(Gravity.CENTER);
		lblMetroName.setMinWidth(CldModeUtils.getScaleX(32));
		lblMetroName.setLayoutParams(Alp);
	}

	/**
	 * Measures the name and first badge at scaled size 32. With screen 720 and name left 100 there
	 * are 620 px of room. Text 500, badge 80 and margins 10+10 total 600, which fits, so the badge
	 * left is 100+500+10 = 610. With text 560 the total is 660, which does not fit, so the name
	 * width becomes 620-80-20 = 520 and the badge is pinned at 720-80-10 = 630.
	 */
	private void updateControlPos(HFLabelWidget lblName, HFLabelWidget lblMetroName, HFImageWidget imgMetro,View v){
		int screenWidth = CldRouteUtil.getDisplayW(getActivity());
		HFWidgetBound newBound = lblName.getBound();
		int maxTextWidth = screenWidth - newBound.getLeft();
		if(lblMetroName.getVisible()) {
			int metroWidth = CldModeUtils.getStringWidth(getContext(), lblMetroName.getText().toString(), CldModeUtils.getScaleX(32), 0);
			int textWidth = CldModeUtils.getStringWidth(getContext(), lblName.getText().toString(), CldModeUtils.getScaleX(32), 0);
			int marginLeft = CldModeUtils.getScaleX(10);
			int marginRight = CldModeUtils.getScaleX(10);
			if (textWidth + metroWidth + marginLeft + marginRight > maxTextWidth) {
				newBound = lblName.getBound();
				newBound.setWidth(maxTextWidth - metroWidth - marginLeft - marginRight);
				lblName.setBound(newBound);

				HFWidgetBound bound = lblMetroName.getBound();
				bound.setLeft(screenWidth - metroWidth - marginRight);
				bound.setWidth(metroWidth);
				lblMetroName.setBound(bound);

				bound = imgMetro.getBound();
				bound.setLeft(screenWidth - metroWidth - marginRight);
				bound.setWidth(metroWidth);
				imgMetro.setBound(bound);
			} else {
				newBound = lblName.getBound();
				newBound.setWidth(textWidth);
				lblName.setBound(newBound);

				int left = newBound.getLeft() + textWidth + marginLeft;
				HFWidgetBound bound = lblMetroName.getBound();
				bound.setLeft(left);
				bound.setWidth(metroWidth);
				lblMetroName.setBound(bound);

				bound = imgMetro.getBound();
				bound.setLeft(left);
				bound.setWidth(metroWidth);
				imgMetro.setBound(bound);
			}
		}else{
			// With no badge the name gets all the width up to the screen edge.
			newBound.setWidth(maxTextWidth);
			lblName.setBound(newBound);
		}
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch(widget.getId()){
			case WIDGET_ID_BTN_LEFT:
				// Clears the shared bus-line state before leaving, so the singleton no longer
				// holds this line.
				CldSearchBusLineUtil.getInstance().clear();
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SEARCH:
			{
				   // 隐藏搜索结果热点
					CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("searchResultTag", false);
					// The search button hides search-result hot spots and opens CldModeP1 with
					// index -1; stop taps pass their own index instead.
					Intent intent = new Intent();
					intent.setClass(getContext(), CldModeP1.class);
					intent.putExtra("busPlatformIndex", -1);
					HFModesManager.createMode(intent);
			}
				break;
			case WIDGET_ID_BTN_ERROE:     // 错误反馈
				// Feedback is filed with the current line's name and id.
				CldFeedbackUtils.createFeedback_BuslineDetails(CldSearchBusLineUtil.getInstance().getmBusLineSpec().name, CldSearchBusLineUtil.getInstance().getmBusLineSpec().id);
				break;
			case WIDGET_ID_BTN_RIGHT: // 返回主界面
				// 清除公交搜索相关内容
				CldModeUtils.hideALayer();
				// Besides clearing bus state, home hides the A layer and resets the more-fragment
				// flag before returning to mode "A".
				CldSearchBusLineUtil.getInstance().clear();
				CldMoreUtil.mIsShowMoreFragment = false;
				HFModesManager.returnToMode("A");
				break;
			}
		}
	}
	/**
	 * 消息处理
	 *
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// No message is handled; every message falls to the empty default.
			switch (msg.what) {
			default:
				break;
			}
		}
	}
	
	class HmiOnGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int idx) {
			// An index inside the stop list opens CldModeP1 at that stop; any larger index files
			// bus-line feedback instead.
			if(idx < mBusList.size()){
				 // 隐藏搜索结果热点
					CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("searchResultTag", false);
					Intent intent = new Intent();
					intent.setClass(getContext(), CldModeP1.class);
					intent.putExtra("busPlatformIndex", idx);
					HFModesManager.createMode(intent);
			}else{
				CldFeedbackUtils.createFeedback_BuslineDetails(CldSearchBusLineUtil.getInstance().getmBusLineSpec().name, CldSearchBusLineUtil.getInstance().getmBusLineSpec().id);
			}
		}
		
	}

	@Override
	protected String getModeName() {
		// Name of the layout file the base class loads for this mode.
		return "P3.lay";
	}
}
