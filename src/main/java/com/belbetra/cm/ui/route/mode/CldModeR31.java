/*
 * Shows the details of a walking route: start and destination names, the route's distance and
 * time, an estimated calorie figure, a list of walking steps, and buttons for going back, clearing
 * the route, sharing, saving to favourites and reporting road errors. onInit first loads the step
 * list into mRoadList, then initLayers wires the list widget to ListAdapter, which reads that list
 * for every row, and finally initControls fills the labels and the favourite state.
 * ResfeshColltect rebuilds routeInfo from the current walking start and destination, and the
 * favourite button toggles that same object before rebuilding it.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRDBean;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldModeR31 extends BaseHFModeFragment {
	/**
	 * Ids passed to bindControl and matched again in HMIONCtrlClickListener.onClick; each must
	 * stay distinct or two buttons would land in the same switch case.
	 */
	private final int 					WIDGET_ID_BTN_LEFT 			= 1;
	private final int 					WIDGET_ID_BTN_RIGHT 		= 2;
	private final int 					WIDGET_ID_LBL_TIME 			= 3;
	private final int 					WIDGET_ID_LBL_DETAILS 		= 4;
	private final int 					WIDGET_ID_BTH_SHARE 		= 5;
	private final int 					WIDGET_ID_BTH_COLLECTION 	= 6;
	private final int 					WIDGET_ID_BTH_ERROR 	= 7;

	private HFExpandableListWidget 		mListWidget;
	private HMIONCtrlClickListener      mClickListener 				= new HMIONCtrlClickListener();//监听按钮点击事件
	
	private ListAdapter 				mListAdapter;
	/**
	 * Walking steps shown in the list; row 0 is drawn as the start, the last row as the arrival,
	 * and the rows between as steps.
	 */
	private List<CldWalkRDBean> 		mRoadList 					= new ArrayList<CldWalkRDBean>();
	private HFButtonWidget btn_Collection;					//收藏/已收藏
	private HFImageListWidget imgCollection;					//小图标 
	/**
	 * Reused across refreshes: ResfeshColltect overwrites its fields, and the favourite toggle
	 * passes this same object.
	 */
	private FavoriteRouteInfo routeInfo = new FavoriteRouteInfo();	//收藏路线信息，用于判断是否收藏过
	@Override
	protected boolean onInit(){
	    // Must run before initLayers, because refreshHistoryList and the adapter size themselves
	    // from mRoadList.
	    mRoadList = CldWalkRouteUtil.getWalkInfoList(getContext(), true);
		initLayers();
		initControls();
		return super.onInit();
	}
	@Override
	protected boolean onReEnter() {
		// Redraws the rows from mRoadList when the mode comes back into view.
		if(mListWidget != null) {
			mListWidget.notifyDataChanged();
		}
	    return super.onReEnter();
	}

	@Override
	protected boolean	initControls() {
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mClickListener);
		bindControl(WIDGET_ID_BTH_SHARE, "btnShare", mClickListener);
		bindControl(WIDGET_ID_BTH_COLLECTION, "btnCollection", mClickListener);
		bindControl(WIDGET_ID_BTH_ERROR, "btnError", mClickListener);
		
	    HFLabelWidget lblName = getLabel("lblLocation");
	    HFLabelWidget lblName2 = getLabel("Label2");
	    HFLabelWidget lblTime =getLabel("lblTime");
	    HFLabelWidget lblDetail =getLabel("lblDetails");
	    lblName.setText(CldWalkRouteUtil.getStart().uiName);
	    lblName2.setText(CldWalkRouteUtil.getDes().uiName);
	    HPDefine.HPLongResult lDisOut = new HPDefine.HPLongResult();
        HPDefine.HPLongResult pLTime = new HPDefine.HPLongResult();
        // Reads the distance and time of route index 1 into the two result holders; the distance
        // is kept as an int because it also feeds the calorie estimate below.
        CldRoute.getMulRouteDisAndTime(1, lDisOut, pLTime);
        int routeDistance = lDisOut.getData();
        lblTime.setText(CldDataFromat.formateDis(routeDistance)+ "  "+CldDataFromat.formatTime_1(pLTime.getData()));

        String routeHeat = this.getString(R.string.navi_walk_take_heat, CldWalkRouteUtil.calWalkCalorie(routeDistance));
        // 耗热量的数字橙色显示
        SpannableStringBuilder style = new SpannableStringBuilder(routeHeat);
        // Colours the calorie figure. It assumes the resource text has exactly two characters
        // before the number and four after it.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), 2,
                routeHeat.length() - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        lblDetail.setText(style);
        // Runs last so the favourite button and icon match the route already shown in the labels.
        ResfeshColltect();
		return true;
	}

	@Override
	protected boolean	initLayers() {
		//步行信息点列表
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
		// Tapping a row opens mode A21 with the tapped row index as clickIndex and type 2, so the
		// detail screen knows which step was chosen.
		mListWidget.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {
			@Override
			public void OnClick(HFBaseWidget widget, HFLayerWidget view, int index) {	
				Intent intent = new Intent();  //步行方案详情
				intent.putExtra("perviewType", 1);
				intent.setClass(getContext(), CldNaviCtx.getClass("A21"));
				intent.putExtra("name", "步行方案");
				intent.putExtra("clickIndex", index);
				intent.putExtra("type", 2);
				HFModesManager.createMode(intent);
			}
		});
		mListAdapter = new ListAdapter(); 
		mListWidget.setAdapter(mListAdapter);
		((ExpandableListView) mListWidget.getObject()).setPadding(0, 0, 0, CldModeUtils.dip2px(6));

		refreshHistoryList();
		return false;
	}
	 /**
     * 刷新步行信息列表
     */
    private void refreshHistoryList() {
    	// Builds one zero entry per row as the group index mapping, so its length matches
    	// getGroupCount.
    	int[] groupIndexs =  new int[mRoadList.size()]; 
    	for(int i = 0;i < mRoadList.size();i++){
    		groupIndexs[i] = 0;
    	}
    	mListWidget.setGroupIndexsMapping(groupIndexs);
    	
        mListWidget.notifyDataChanged();
    }
  
    /**
	 * 设置收藏
	 */
	private void ResfeshColltect(){
		// Start and destination names joined by an arrow, stored below as routeName.
		String name = CldWalkRouteUtil.getStart().uiName + "→" + CldWalkRouteUtil.getDes().uiName;
		btn_Collection = getButton(WIDGET_ID_BTH_COLLECTION);
		imgCollection = getImageList("imgCollection");	
		routeInfo.start  = new  CoordinatePoint();
		HPDefine.HPWPoint start = CldWalkRouteUtil.getStart().getPoint();
		// HPWPoint y goes in as latitude and x as longitude; swapping them would store a different
		// place.
		LatLng latlng = new LatLng(start.y,start.x);
		routeInfo.start.location = latlng;
		routeInfo.start.name = CldWalkRouteUtil.getStart().uiName;
		routeInfo.destination  = new  CoordinatePoint();
		HPDefine.HPWPoint dest = CldWalkRouteUtil.getDes().getPoint();
		LatLng end = new LatLng(dest.y,dest.x);
		routeInfo.destination.location = end;
		routeInfo.destination.name = CldWalkRouteUtil.getDes().uiName;
		routeInfo.routeName = name;
		FavoriteRouteManager.getInstance();
		routeInfo.type = 2;
		// Sets the button text and small icon according to whether routeInfo is already in
		// favourites.
		CldFavoritesUtil.refreshFavoriteRouteView(btn_Collection, imgCollection, routeInfo);	
	}
	@Override
	protected String	getModeName() {
		return "R31.lay";
	}
	

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_RIGHT:
				// Clears the route and leaves, whereas the left button only returns one mode.
				CldRouteUtil.clearAllAndReturn();
				break;
			case WIDGET_ID_BTH_SHARE:
				CldShareUtil.createRouteShare(1);
				break;	
			case WIDGET_ID_BTH_COLLECTION:  
				CldFavoritesUtil.changeFavoriteRoute(routeInfo);// 新增/删除收藏夹
				ResfeshColltect();							//刷新收藏/已收藏图标
				break;
			// The feedback title uses CldRoute's start and destination names, and the step list
			// comes from CldDriveRouteUtil.
			case WIDGET_ID_BTH_ERROR:
				//道路纠错
				CldFeedbackUtils.createFeedback_WalkNavi(CldRoute.getStart().uiName+ "→"+CldRoute.getDestination().uiName, CldDriveRouteUtil.getRDLst(getContext(), true));
				break;
			default:
				break;
			}
		}

	}
	/**
	 * Feeds mRoadList to the list widget as flat rows: every group reports zero children.
	 */
	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return mRoadList.size();
		}
		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}
		@Override
		public View getGroupData(int position, View view) {
			
			HFLayerWidget item = (HFLayerWidget) view;
			// A row index beyond the current list is returned unchanged.
			if(position < mRoadList.size()){
				HFLabelWidget lblName = (HFLabelWidget) item.findWidgetByName("lblName");
				HFImageWidget imgDirection=(HFImageWidget) item.findWidgetByName("imgStroke");
				HFImageWidget imgListLine1 = (HFImageWidget) item.findWidgetByName("imgListline1");
				HFImageWidget imgListLine2 = (HFImageWidget)item.findWidgetByName("imgListline2");
				SpannableStringBuilder style = new SpannableStringBuilder();
				CldWalkRDBean bean = mRoadList.get(position);
				// A one-item list takes this branch, so its only row is styled as the start.
				// Example: startedInfo "AB" gives "从 AB 出发" (7 chars); the dark 30-size span
				// covers 2..4 ("AB"), and grey covers 0..1 and 5..7.
				if(position == 0){//起点
					CldModeUtils.setCornerListItem(1, view, true);
					imgListLine1.setVisible(false);
					imgListLine2.setVisible(true);
					style.append("从 ").append(bean.getStartedInfo()).append(" 出发");
					style.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 2, 2+bean.getStartedInfo().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)),2, 2+bean.getStartedInfo().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 3+bean.getStartedInfo().length(), style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				    ((TextView) lblName.getObject()).setText(style);
				    CldModeUtils.setWidgetDrawable(imgDirection, 14260);
				}else if(position == mRoadList.size() -1){//终点
					// Arrival text is "到达" plus two spaces, then the content; grey covers the
					// first two chars, and the dark 30-size span starts at index 3, the second
					// space, and runs to the end.
					CldModeUtils.setCornerListItem(2, view, true);
					imgListLine1.setVisible(true);
					imgListLine2.setVisible(false);
					style.append("到达  ").append(bean.getItemContent());
					style.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 3, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)),3, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView) lblName.getObject()).setText(style);
					CldModeUtils.setWidgetDrawable(imgDirection, 14280);
				}else{//途中详情
					// Middle rows are steps; the span offsets below depend on the layout of the
					// two string resources, so changing either resource means updating the
					// offsets.
					CldModeUtils.setCornerListItem(4, view, true);
					String contentName =  bean.getItemContent();
					String contentDis = bean.getDistance();
					short iconType = bean.getHpRDinfo().eIconType;
					// noColorLen counts leading characters of the name left out of the dark span:
					// 1 for icon types 17 and 19, 2 for 18, 0 otherwise.
					int noColorLen = 0;
					if (iconType == 17 || iconType == 19) {
                        noColorLen += 1;
                    } else if (iconType == 18) {
                        noColorLen += 2;
                    }
					// The first step is worded with a direction computed from the step point
					// relative to the walking start.
					if(position == 1){//起点规整信息
						String dir = CldWalkRouteUtil.getDirection(bean.getHpRDinfo().getPoint(),CldWalkRouteUtil.getStart().getPoint());
						// An empty or null direction falls back to "前", so dir.length() below is
						// never zero.
						dir =  TextUtils.isEmpty(dir) ? "前" : dir;
						style.append(getString(R.string.walk_rodeinfo_go_along,contentName,dir,contentDis));
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Offsets assume the resource puts one character before the name and one
						// between name and direction. Example: a 4-char name and a 1-char dir give
						// grey 0..1, dark 1..5, grey 5..6, dark 6..7, and grey from 7 to the end.
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 1+noColorLen, 1+contentName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)),1+noColorLen, 1+contentName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 1+contentName.length(), 2+contentName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 2+contentName.length(), 2+contentName.length()+dir.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)),2+contentName.length(), 2+contentName.length()+dir.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 2+contentName.length()+dir.length(), style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The first character is removed only after every span is placed, so the
						// spans shift left with the text.
						if (noColorLen > 0) {
						    style.delete(0, 1);
						}

					}else{//其他细分信息
						// Later steps start with the turn text, followed by a three-character
						// connector, then the name and distance, as the offsets below assume.
						String dis =bean.getTurnContent();
						style.append(getString(R.string.walk_rodeinfo_go_detail,dis,contentName,contentDis));
						if(!TextUtils.isEmpty(dis)){
							style.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), noColorLen, dis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							style.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)),noColorLen, dis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						// Example: a 2-char turn text and a 3-char name give grey 2..5, dark
						// 30-size 5..8, and grey from 8 to the end.
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), dis.length(), dis.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), dis.length()+3, contentName.length()+dis.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)),dis.length()+3,contentName.length()+dis.length()+3 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), contentName.length()+dis.length()+3, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// With no turn text, the leading character is dropped after the spans are
						// set.
						if(TextUtils.isEmpty(dis)) {
						    style.delete(0, 1);
						}
						// For icon types 17, 18 and 19 the connector and name are cut out, leaving
						// the turn text and what follows.
						if (iconType == 17 || iconType == 18 || iconType == 19) {
						    style.delete(dis.length(), dis.length() + contentName.length()+3);
                        }
					}
					lblName.setText(style);
					// The icon comes from the step's own icon type, while the start and arrival
					// rows use fixed drawable ids.
					CldModeUtils.setWidgetDrawable(imgDirection, mRoadList.get(position).getIconType());
				}
			}
			return view;
		}
		@Override
		public View getChildData(int groupPosition, int childPosition,
				View view) {
			return null;
		}
	
	}
}
