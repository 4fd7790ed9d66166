/*
 * Shows the planned route as a list of road segments next to a map in mode "A7.lay", and lets the
 * user step through segments, view one on the map, avoid a segment or replan under another
 * preference. onInit loads the segment list and captures the whole-route scale and center, then
 * binds the widgets. Clicks, list taps and framework messages all move the shared index
 * hmi_gvp_position and redraw the map section. Closing, returning or a finished avoid puts the
 * route display back through restoreScene. The list rows are drawn by hand on a canvas, with
 * traffic-event icons, wrapped names and colors for passed segments.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetDrawInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableListItem;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.navi.api.CldGuide;
import com.belbetra.cm.navi.api.CldHmiRDBean;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.online.api.CldKUserUtil;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI.HPGDInfo;
import hmi.packages.HPGuidanceAPI.HPGDRDInfo;
import hmi.packages.HPPOISearchAPI.HPPSGetNearestInfoInterface;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyArgument;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.List;

public class CldModeA7 extends BaseHFModeFragment{
	private final int WIDGET_ID_LAY_ALL_GRAY = 1;//所有控件
	private final int WIDGET_ID_LAY_BOTTOM_NEXTFORWARD = 2;//下一路口和前一路口
	private final int WIDGET_ID_LAY_RIGHT_SCALE = 3;//右侧比例尺放大、缩小
	private final int WIDGET_ID_LAY_CENTER_CTROL = 4;//地图选择,改道,路线,全程6个按钮;
	private final int WIDGET_RD_LAY_MAPTOOLS = 5;//地图选择,改道,路线,全程6个按钮;
	private final int WIDGET_RD_LBL_POINAME = 6;//当前显示路段名
	private final int WIDGET_RD_IMG_MAPBAVGGROUND = 7;//列表背景
	private final int WIDGET_RD_LST_DETAILLIST = 8;//列表
	private final int WIDGET_RD_BTN_MAP = 9;//地图按钮
	private final int WIDGET_RD_BTN_LIST = 10;//列表按钮
	private final int MSG_ID_BTN_AVOIDMANAGE = 11;//规避.不规避为唯一带gif图片控件
	private final int WIDGET_RD_BTN_WHOLE = 12;//全程按钮
	private final int WIDGET_RD_BTN_LAST = 13;//前一路口
	private final int WIDGET_RD_BTN_NEXT = 14;//下一路口
	private final int WIDGET_RD_BTN_RETURNBACK = 15;//返回
	private final int WIDGET_RD_IMG_FERRYICON = 16;//渡轮标志
	private final int WIDGET_RD_BTN_CHOOSE = 17;//偏好选择.同原有普通控件;
	private Resources resources = null;
	private HPSysEnv sysEnv = null;
	private HPMapView mapView = null;
	private HFMapWidget mMapWidget = null;
	/**
	 * Map center read just after the whole route is shown; used to tell whether the user has
	 * panned away and to re-center on the whole-route button.
	 */
	private HPWPoint centerPoint = null;
	private HFExpandableListWidget rdListView = null;
	private InitializationBeansKey initializationBeansKey;
	private int m_iFontHeight;
	private Paint mPaint = null;
	private List<CldHmiRDBean> rdLst;
	private HFButtonWidget listBtn = null, mapBtn = null;
	/**
	 * roadNums is the size of rdLst, and crossedNum is the count from getRdCrossedCount; the car's
	 * row is roadNums - 1 - crossedNum.
	 */
	private int roadNums, crossedNum;
	/**
	 * Upper bound for the scale index used when a single segment is shown on the map.
	 */
	private final int LIMITSCALEINDEX = 4;
	/**
	 * Index into rdLst of the segment shown on the map: index 0 is the destination end and
	 * roadNums - 1 is the start, so it begins at the start.
	 */
	private int hmi_gvp_position = 0;
	private int ornScaleIndex = 0;//原始比例尺
	private int viewScaleIndex = LIMITSCALEINDEX;//地图可视按钮.默认为LIMITSCALEINDEX
	private HFBaseWidget wholeRouteBtn;
	
	/**
	 * Direction codes for handleNextAndLast; NEXT moves toward index 0 (the destination) and
	 * PREVIOUS toward roadNums - 1.
	 */
	private class ACTIONTYPE{
		public static final int NEXT = 1;
		public static final int PREVIOUS = 0;
	}
	
	@Override
	protected String getModeName() {
		return "A7.lay";
	}
	
	@Override
	protected boolean onInit() {
		// Order matters: initDatas fills rdLst and the scale fields that initControls and
		// initWidgetsattribute read, and initPaint must set the font height before any list row is
		// drawn.
		initDatas();
		initPaint();
		initControls();
		initWidgetsattribute();
		setOnMessageListener(new CMOnMessageListener());
		return super.onInit();
	}
	
	@Override
	protected boolean onUpdate() {
		// Returning false leaves any further update handling to the framework after the map is
		// redrawn.
		mMapWidget.update(true);
		return false;
	}
	
	@Override
	protected boolean onClose() {
		// Puts back the normal route display if a whole or section view is still showing.
		restoreScene();
		return true;
	}
	
	private void initDatas(){
		resources = getResources();
		sysEnv = getSysEnv();
		mMapWidget = getMapWidget();
		mapView = sysEnv.getMapView();
		mMapWidget.bindMapView();
		// Row 0 is the destination segment and the last row is the start, as the name lookup in
		// HMIPSGetNearestInfo shows.
		rdLst = CldRouteUtil.getRDLst(getContext(),false);
		roadNums = rdLst.size();
		
		hmi_gvp_position = roadNums -1;
		initializationBeansKey = HMIModeUtils.initializationBeansKey;
		
		crossedNum = CldRouteUtil.getRdCrossedCount();
		// The car's row counts back from the start; with 10 segments and 3 crossed, num = 10 - 1 -
		// 3 = 6.
		int num = roadNums - 1 - crossedNum;
		if(num < rdLst.size()){
			//当前车位所在路段显示车标
			rdLst.get(num).setIconType(42860);
		}
		// The whole route is shown before the scale and center are read, so ornScaleIndex and
		// centerPoint describe the whole-route view.
		CldRouteUtil.showWholeRoute(this);
		ornScaleIndex = mapView.getScaleIndex();
		// Caps the section zoom: a whole-route scale of 7 gives 4, while a scale of 2 stays 2.
		viewScaleIndex = ornScaleIndex > LIMITSCALEINDEX ? LIMITSCALEINDEX : ornScaleIndex;
		centerPoint = new HPWPoint();
		mapView.getCenter(1, centerPoint);
	}
	
	private void initControls(){
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initCommonControls(this, listener);
		HMIModeUtils.initControl(WIDGET_RD_IMG_MAPBAVGGROUND, this, "imgBGNavigationHistory",null,true,false);
		HMIModeUtils.initControl(WIDGET_RD_LBL_POINAME, this,"lblclick1",listener);
		HMIModeUtils.initControl(WIDGET_RD_BTN_MAP, this,"btnMap",listener);
		HMIModeUtils.initControl(WIDGET_RD_BTN_LIST, this,"btnList",listener);
		HMIModeUtils.initControl(MSG_ID_BTN_AVOIDMANAGE, this,"btnAvoidManage",listener);
		// The route-preference button; its label is set from the current plan condition in
		// initDistanceAndTime.
		HMIModeUtils.initControl(WIDGET_RD_BTN_CHOOSE, this,"btnRecommendSystem",listener);
		HMIModeUtils.initControl(WIDGET_RD_BTN_WHOLE, this,"btnLocation", listener);
		// The widget named "btnForward" is bound to the LAST id and "btnBackward" to the NEXT id;
		// the click switch relies on these ids, not the names.
		HMIModeUtils.initControl(WIDGET_RD_BTN_LAST, this,"btnForward",listener);
		HMIModeUtils.initControl(WIDGET_RD_BTN_NEXT, this,"btnBackward",listener);
		HMIModeUtils.initControl(WIDGET_RD_BTN_RETURNBACK, this,"btnReturn",listener);
		// The ferry icon is shown only when the route contains a ferry.
		HMIModeUtils.initControl(WIDGET_RD_IMG_FERRYICON, this,"imgFerry",null,CldRoute.containFerry(),false);
		HMIModeUtils.initLayer(WIDGET_ID_LAY_RIGHT_SCALE, this, "layScale", false);
		HMIModeUtils.initLayer(WIDGET_ID_LAY_BOTTOM_NEXTFORWARD, this, "layall", false);
        // Each group row is drawn by RDListViewAdapter, and a tap goes to
        // RDListViewGroupClickListener.
        rdListView = HMIModeUtils.initListView(WIDGET_RD_LST_DETAILLIST, this,"lstbox",new RDListViewAdapter(),new RDListViewGroupClickListener());
        rdListView.setVisible(true);
        // Kept so the map-update message can enable or disable it without a lookup.
        wholeRouteBtn = findWidgetById(WIDGET_RD_BTN_WHOLE);
        
        listBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_LIST);
        mapBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_MAP);
	}
	
	private void initWidgetsattribute(){
		HFButtonWidget xqBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_LAST);
		HFButtonWidget htBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_NEXT);
		if(xqBtn != null && htBtn != null){
			// Matches the starting position roadNums - 1 (the start segment): there is no earlier
			// segment, but a next one may exist.
			xqBtn.setEnabled(false);
			htBtn.setEnabled(true);
		}
		HFLabelWidget currentShowRoadLbl = (HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME);
		currentShowRoadLbl.setText(resources.getString(R.string.mode_a7_lbl_tips));
		((TextView) (((HFLabelWidget)findWidgetById(WIDGET_RD_LBL_POINAME)).getObject())).setEllipsize(TruncateAt.END);
		((TextView) (((HFLabelWidget)findWidgetById(WIDGET_RD_LBL_POINAME)).getObject())).setLines(2);
		initDistanceAndTime();
		// Opens in list mode, not map mode.
		updateMapLstBtnStatus(false);
		// Scrolls so the car's row is visible.
		setRDLisViewtPos();
	}
	
	private void initDistanceAndTime(){
		HFLabelWidget  lblDistance = (HFLabelWidget) this.findWidgetByName("lbltimedisfour");
        HFLabelWidget lblDistancetTime = (HFLabelWidget) this.findWidgetByName("lbltimedisseven");
        HPGDInfo gdInfo = CldGuide.getGdInfo();
        // meterDisToString returns a value and a unit; formatKeyword colors the first part white
        // inside the second.
        String[] dis = NaviAppUtil.meterDisToString(getContext(), gdInfo.getTotalDistance());
        lblDistance.setText(HMIModeUtils.formatKeyword(dis[0], dis[1], "#ffffff"));
        HFButtonWidget btnRecommendSystem = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_RD_BTN_CHOOSE);
        btnRecommendSystem.setText(HMIMapSurround.getSelectedConditionTxt(this, CldRoute.getPlanCondition()));

        String timeKeyString = HMIModeUtils.formatTime(gdInfo.getTotalTime());
        // The formatted time is colored again inside the full "title + time" string.
        String timeOrcString = resources.getString(R.string.mode_a7_title_part_time) + timeKeyString;
        lblDistancetTime.setText(HMIModeUtils.formatKeyword(timeKeyString, timeOrcString, "#ffffff"));
	}
	
	private void initPaint(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Font height is 30 times the smaller scale factor; factors 1.5 and 1.2 give 36 pixels.
		m_iFontHeight = (int) (30.0F * Math.min(getXScaleFactor(), getYScaleFactor()));
		mPaint.setTextSize(m_iFontHeight);
	}
	
	private void handleNextAndLast(int actionType){
		// NEXT lowers the index toward the destination row 0, and stops with no change once it is
		// there.
		if(ACTIONTYPE.NEXT ==  actionType){ //下一路口
			if(hmi_gvp_position == 0){//当前position为0,已是最后一个路段,不再移动
				return;
			}else{
				hmi_gvp_position--;
			}
		}else if(actionType ==  ACTIONTYPE.PREVIOUS){
			// PREVIOUS raises the index toward the start row roadNums - 1, and stops once it is
			// there.
			if(hmi_gvp_position == roadNums - 1){//当前position为最后一项,已是第一个路段,不再移动
				return;
			}else{
				hmi_gvp_position++;
			}
		}
		// Each step zooms to the capped section scale before showing the segment.
		mapView.setScaleIndex(viewScaleIndex);
		// Clamp before indexing rdLst, so a position above the last row cannot be used to read the
		// list.
		if(hmi_gvp_position > roadNums - 1){
			hmi_gvp_position = roadNums - 1;
		}
		CldRouteUtil.showSectionRoute(this,rdLst.get(hmi_gvp_position));
		((HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME)).setText(rdLst.get(hmi_gvp_position).getItemContent());
		updateNextPreviousBtnStatus();
		// A toast appears on the step that reaches either end, not on a later press once movement
		// has stopped.
		if(hmi_gvp_position == 0 && actionType == ACTIONTYPE.NEXT){
			Toast.makeText(getActivity(), resources.getString(R.string.mode_a7_toast_tips_last), Toast.LENGTH_SHORT).show();
		}else if(hmi_gvp_position == roadNums - 1 && actionType == 0){
			Toast.makeText(getActivity(), resources.getString(R.string.mode_a7_toast_tips_first), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Aims to show the car's row at the bottom of the list view.
	 */
	private void setRDLisViewtPos(){
		HFExpandableListItem listItem = rdListView.getItem(0);
		HFWidgetBound bounder = listItem.getBound();
		HFWidgetBound bound = rdListView.getBound();
		// List height minus one row height; with a 600-pixel list and 100-pixel rows the row's top
		// sits 500 pixels down, so it is the last visible row.
		int y = bound.getHeight() - bounder.getHeight();
		((ListView)rdListView.getObject()).setSelectionFromTop(roadNums-1 - crossedNum, y);
	}
	
	/**
	 * Turns the LAST and NEXT buttons on or off from hmi_gvp_position, so neither button can move
	 * past an end of rdLst.
	 */
	private void updateNextPreviousBtnStatus(){
		HFButtonWidget xqBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_LAST);
		HFButtonWidget htBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_NEXT);
		int maxNum = rdLst.size();
		// At the destination row only LAST can still move.
		if(hmi_gvp_position == 0){
			if(xqBtn != null && htBtn != null){
				xqBtn.setEnabled(true);
				htBtn.setEnabled(false);
			}
		}else if(hmi_gvp_position == maxNum - 1){
			// With one segment there is nowhere to move either way.
			if(maxNum == 1){
				if(htBtn != null && xqBtn != null){
					htBtn.setEnabled(false);
					xqBtn.setEnabled(false);
				}
			}else{
				if(htBtn != null && xqBtn != null){
					htBtn.setEnabled(true);
					xqBtn.setEnabled(false);
				}
			}
		}else{
			if(htBtn != null && xqBtn != null){
				htBtn.setEnabled(true);
				xqBtn.setEnabled(true);
			}
		}
	}
	
	/**
	 * Switches between list mode (false) and map mode (true); the map widget stays visible in both
	 * and only what covers it changes.
	 */
	private void updateMapLstBtnStatus(boolean isVis){
		mMapWidget.setVisible(true);
		HMIModeUtils.setWidgetVisible(this, WIDGET_RD_IMG_MAPBAVGGROUND, !isVis);
		HMIModeUtils.setWidgetVisible(this, WIDGET_RD_LST_DETAILLIST, !isVis);
		// Widget 201301061 is shown only in map mode, together with the step and scale layers.
		HMIModeUtils.setWidgetVisible(this, 201301061, isVis);
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BOTTOM_NEXTFORWARD, isVis);
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_RIGHT_SCALE, isVis);
		// The selected tab gets the dynamic drawable 42900 and white text; the other tab gets a
		// white background and the normal text color.
		Drawable draw = new HFDynamicDrawable(null, 42900, false, null);
		if(isVis){
			mapBtn.getObject().setBackgroundDrawable(draw);
			listBtn.getObject().setBackgroundColor(0xffffffff);
			((Button)mapBtn.getObject()).setTextColor(getResources().getColor(R.color.white));
			((Button)listBtn.getObject()).setTextColor(getResources().getColor(R.color.routeplan_btn_textcolor));
		}else{
			listBtn.getObject().setBackgroundDrawable(draw);
			mapBtn.getObject().setBackgroundColor(0xffffffff);
			((Button)mapBtn.getObject()).setTextColor(getResources().getColor(R.color.routeplan_btn_textcolor));
			((Button)listBtn.getObject()).setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	@Override
	public void onDialogItemClick(int dialogType, int which) {
		// Choosing the last entry of the preference array does nothing; any other entry maps to a
		// plan condition.
		if(which != resources.getStringArray(R.array.routeplan_diaog_type).length - 1){
			int condition = HMIMapSurround.getClickRoutePlanContion(which);
			// The section view is put back before replanning so the new route is not drawn in a
			// section view.
			restoreScene();
			// Replans from the current start through the first pass point to the destination.
			CldRouteUtil.calcRoute(this, CldRoute.getStart(), CldRoute.getPass(0), CldRoute.getDestination(), condition, 3, true);
		}
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEventArgument event) {
		boolean isProc = false;
		if(event.getEventType() == HPWidgetEventType.eWidgetEventType_Key){
			HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			// Only the key-up of Back is handled: it first closes a progress dialog if one is
			// open, otherwise it leaves the mode; either way the event is consumed.
			if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up){
				if(HFModesManager.isShowingProgress()){
	   				 HFModesManager.closeProgress();
	   				 isProc = true;
	   			 }else{
	   				HFModesManager.returnMode();
	   				isProc = true;
	   			 }
			}
		}
		return isProc;
	}
	
	protected void restoreScene(){
		// Mode 0 is taken as the normal display; any other mode is put back to it.
		int curRouteMode = CldRouteUtil.getCurRouteShowMode();
		if(curRouteMode != 0)
			CldRouteUtil.showNormalRoute(this);
	}
	
	/**
	 * Handles framework messages for avoid results, route calculation results, list refresh and
	 * map changes.
	 */
	protected class CMOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Avoid succeeded: the route has changed, so the scene is put back and the mode exits.
			case 10008://规避成功
				HFModesManager.closeProgress();
				Toast.makeText(getActivity(), resources.getString(R.string.mode_a7_toast_avoid_success), Toast.LENGTH_SHORT).show();
				restoreScene();
				HFModesManager.exitMode();
				break;
			case 10009://规避失败
				HFModesManager.closeProgress();
				Toast.makeText(getActivity(), resources.getString(R.string.mode_a7_toast_avoid_failed), Toast.LENGTH_SHORT).show();
				break;
			// Progress is closed only if showing; the route clock is reset, and the mode exits
			// after the scene is put back.
			case 10015:
				if(HFModesManager.isShowingProgress()){
	   				 HFModesManager.closeProgress();
	   			}
	   			CldKUserUtil.resetRouteKUClock();
	   			restoreScene();
	   			HFModesManager.exitMode();
	   			break;
			case 10017://路径计算失败
				if(HFModesManager.isShowingProgress()){
					HFModesManager.closeProgress();
				}
				Toast.makeText(getActivity(), "路径计算失败", Toast.LENGTH_SHORT).show();
				break;
			case 10014:
				Toast.makeText(getActivity(), resources.getString(R.string.mode_t3_toast_cancel_avoid_limit), Toast.LENGTH_SHORT).show();
				break;
			// Sent by HMIPSGetNearestInfo after it appends a place name to a row, so the row is
			// drawn again.
			case 10045://刷新路段列表
	   			rdListView.notifyDataChanged();
	   			break;
			case 1027:
			case 10000:
	   			mMapWidget.update(true);
	   			// At the whole-route scale the whole button is on only if the center has moved
	   			// from centerPoint; at any other scale it is always on.
	   			if(mapView.getScaleIndex() == ornScaleIndex){//限制 ,如果在原始比例尺中,判断是否在全程中
	   				HPWPoint mPoint = new HPWPoint();
	   				mapView.getCenter(1, mPoint);
	   				boolean isEnable = mPoint.getX() != centerPoint.getX() || mPoint.getY() != centerPoint.getY() ? true : false;
	   				wholeRouteBtn.setEnabled(isEnable);
	   			}else{
	   				wholeRouteBtn.setEnabled(true);
	   			}
	   			int curRouteMode = CldRouteUtil.getCurRouteShowMode();
	   			// The zoom the user picks is kept for the next section view, except in route show
	   			// mode 1, where the capped whole-route scale is used instead.
	   			if(curRouteMode != 1){
	   				viewScaleIndex = mapView.getScaleIndex();
	   			}else{
	   				viewScaleIndex = ornScaleIndex > LIMITSCALEINDEX ? LIMITSCALEINDEX : ornScaleIndex;
	   			}
	   			break;
			default:
				break;
			}
		}
		
		
	}
	
	private class HMIOnCtrlClickListener implements HFOnWidgetClickInterface{
		
		@Override
		public void onClick(HFBaseWidget sender) {
			// Shared controls go to the common handler first; the switch runs only if it returns
			// false.
			if(!HMIModeUtils.onCommClickHandler(CldModeA7.this, sender.getId(), sysEnv, resources, getApplication())){
	        	switch (sender.getId()) {
					case WIDGET_RD_BTN_LAST:
						handleNextAndLast(ACTIONTYPE.PREVIOUS);
						break;
					case WIDGET_RD_BTN_NEXT:
						handleNextAndLast(ACTIONTYPE.NEXT);
						break;
					case WIDGET_RD_BTN_MAP:
						updateMapLstBtnStatus(true);
						break;
					case WIDGET_RD_BTN_LIST:
						updateMapLstBtnStatus(false);
						break;
					case MSG_ID_BTN_AVOIDMANAGE:
						// Opens the avoid-management mode.
						HFModesManager.createMode(CM_Mode_T3.class);
						break;
					case WIDGET_RD_BTN_CHOOSE:
						// The chosen item comes back through onDialogItemClick.
						CldCustomDialogUtil.showDialog(getActivity(), 0, CldModeA7.this);
						break;
					case WIDGET_RD_BTN_RETURNBACK:
						restoreScene();
						HFModesManager.returnMode();
						break;
					case WIDGET_RD_BTN_WHOLE:
						CldRouteUtil.showWholeRoute(CldModeA7.this);
						// Restores the center and scale captured in initDatas so the view matches
						// the starting whole-route view, which the map message uses to disable
						// this button.
						mapView.setCenter(1,centerPoint);
						mapView.setScaleIndex(ornScaleIndex);
						break;
					default:
						break;
				}
	        }
		}
	}
	
	/**
	 * Feeds rdLst to the expandable list as groups only; every group has zero children.
	 */
	public class RDListViewAdapter implements HFExpandableAdapterWidget{
		public RDListViewAdapter(){};
		
		@Override
		public int getGroupCount() {
			return rdLst.size();
		}
		
		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}
		
		@Override
		public View getGroupData(final int groupIndex, View listItem) {
			HFLayerWidget rdItemLay = (HFLayerWidget)listItem;
			final HFLabelWidget rdContent = (HFLabelWidget)rdItemLay.findWidgetByName("lblPlaceName1");
			HFImageWidget roadTypeIcon = (HFImageWidget) rdItemLay.findWidgetByName("imgStroke");
			HFButtonWidget btnAvoid = (HFButtonWidget) rdItemLay.findWidgetByName("btnAvoid");
			final HFImageWidget topLine = (HFImageWidget)rdItemLay.findWidgetByName("imgListline2");
			final HFImageWidget bottomLine = (HFImageWidget)rdItemLay.findWidgetByName("imgListline1");
			HFImageWidget imgListline4 = (HFImageWidget)rdItemLay.findWidgetByName("imgListline4");
			// A row layout missing any needed child gives a null row instead of a partly bound
			// one.
			if(rdContent == null || roadTypeIcon == null || btnAvoid == null || topLine == null || bottomLine == null || imgListline4 == null){
				return listItem = null;
			}
			final CldHmiRDBean cldHmiRDBean = rdLst.get(groupIndex);
			// The row text and traffic events are drawn on the canvas, not set as label text, so
			// the line count and positions are worked out here.
			rdContent.setOnDrawListener(new HFOnWidgetDrawInterface() {
				
				@Override
				public boolean onDraw(HFBaseWidget sender, Canvas canvas) {
					Resources resource = getContext().getResources();
					int width = 0,height = 0;
					int tmcBitmapHeight = 0;
					int itemWidth = rdContent.getBound().getWidth();
					int itemHeight = rdContent.getBound().getHeight();
					int size = cldHmiRDBean.getTmcCount();
					String testStr = cldHmiRDBean.getItemContent();
					// flag is the wrap point returned by checkTextContent; a value above 0 means
					// the name does not fit on one line, and it is used as the split index below.
					int flag = HMIRouteUtils.checkTextContent(mPaint,testStr, itemWidth);
					int row;
					// The line count splits the row height into equal bands: the start row uses 3
					// lines, or 4 with events; other rows use 2, plus 1 for a wrap and 1 for
					// events.
					if(groupIndex == roadNums - 1){//起点路段
						if(size > 0){//有事件
							row = 4;//4行
						}else{
							row = 3;
						}
					}else{
						if(size > 0){
							if(flag > 0){//超一行
								row = 4;
							}else{
								row = 3;
							}
						}else{
							if(flag > 0){//超一行
								row = 3;
							}else{
								row = 2;
							}
						}
					}
					
					// Event icons and text are drawn only in the mode that supports them and only
					// when the segment has events.
					if(initializationBeansKey.getRcmode() && NaviAppCtx.isSupportRcKuser() && size > 0){
						CldEventInfo[] eventInfos = cldHmiRDBean.getArrEvnetInfos();
						// At most five icons are drawn, even when there are more events.
						int tmc = (size > 5) ? 5 : size;
						for (int i = 0; i < tmc; i++) {
							if(eventInfos[i] != null){
								Drawable drawable = CldKtmcUtil.getIconDrawable(eventInfos[i], 5);
								if(drawable == null){
									continue;
								}
								Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
								if(bitmap != null){
									float scaleFactor = Math.min(getXScaleFactor(), getYScaleFactor());
									if(scaleFactor != 0){
										Matrix matrix = new Matrix();  
										matrix.postScale(scaleFactor, scaleFactor);//长和宽放大缩小的比例
										// Icons are scaled by the smaller screen factor so they
										// match the scaled font.
										bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
									}
									if(i == 0){
										tmcBitmapHeight = bitmap.getHeight();
										// The first drawn icon fixes the icon row: its top sits
										// half an icon above the first line band, e.g. 120/4 -
										// 20/2 = 20.
										height = itemHeight/row - tmcBitmapHeight/2;
									}
									canvas.drawBitmap(bitmap, width, height, null);
									if(i == 0){
										// A 10-pixel gap follows the first icon, then each icon
										// moves the x position by its own width.
										width = width + 10 ;//图标左侧margin，默认10
									}
									width = width + bitmap.getWidth();
								}
							}
						 }
						
						mPaint.setColor(resource.getColor(R.color.orange));
						StringBuilder eventStr = new StringBuilder();
						// More than five events shows "5+", two to five shows the count, and a
						// single event shows its description when it has one, else the count.
						if(size > 1){
							if(size > 5){
								eventStr.append("5+");
							}else
								eventStr.append(size);
							eventStr.append(resource.getString(R.string.mode_a3_tmc_tips));
						}else{
							String eventDesc = eventInfos[0] != null ? eventInfos[0].eventDesc.EventDesc : null;
							if(TextUtils.isEmpty(eventDesc)){
								eventStr.append(size);
								eventStr.append(resource.getString(R.string.mode_a3_tmc_tips));
							}else
								eventStr.append(eventDesc);
						}
						// Because + binds tighter than >>, the y offset is (font height + icon
						// height) / 2 below the icon top.
						canvas.drawText(eventStr.toString(), width + 10, height + (m_iFontHeight + tmcBitmapHeight>>1), mPaint);
					}
					HPGDRDInfo hpRDinfo = cldHmiRDBean.getHpRDinfo();
					// Passed segments draw in gray, except the destination row 0.
					if(hpRDinfo.isPassed() && groupIndex != 0){
						mPaint.setColor(Color.GRAY);
					}else{
						mPaint.setColor(Color.BLACK);
					}
					topLine.setVisible(true);
					bottomLine.setVisible(true);
					// The start row shows its start name on one line and the segment text on the
					// next; if the start name overflows, its tail moves in front of the segment
					// text after a divider.
					if(groupIndex == roadNums - 1){
						bottomLine.setVisible(false);
						String startName = cldHmiRDBean.getStartedInfo();
						String startTextStr = startName;
						String textStr = cldHmiRDBean.getItemContent();//有两行数据
						int fitCount = HMIRouteUtils.checkTextContent(mPaint, startName, itemWidth);
						if(fitCount > 0){
							startTextStr = startName.substring(0,fitCount);
							textStr = startName.substring(fitCount,startName.length()) + resource.getString(R.string.rodeinfo_divide_)
										    + cldHmiRDBean.getItemContent();
						}
						// The start text is green only while no segment has been crossed; after
						// that both lines are gray.
						mPaint.setColor(crossedNum == 0 ? resource.getColor(R.color.c_1DBC3C):Color.GRAY);
						// Baselines sit at band 1 or 2 plus half a font height; with a 120-pixel
						// row, 3 lines and a 30-pixel font, band 1 gives 40 + 15 = 55.
						canvas.drawText(startTextStr, 0, size > 0 ? itemHeight*2/ row + m_iFontHeight/2:itemHeight/row + m_iFontHeight/2, mPaint);
						mPaint.setColor(crossedNum == 0 ? Color.BLACK:Color.GRAY);
						canvas.drawText(textStr, 0, size > 0 ? itemHeight*3/ row + m_iFontHeight/2:itemHeight*2/ row + m_iFontHeight/2, mPaint);
					}else {
						if(groupIndex == 0){
							topLine.setVisible(false);
						}
						// The car's row is drawn in green once at least one segment has been
						// crossed.
						if(crossedNum > 0 && groupIndex == roadNums -1 - crossedNum){
							mPaint.setColor(resource.getColor(R.color.c_1DBC3C));
						}
						if(flag > 0){
							String rdStr2 = testStr.substring(0, flag);
							String rdStr3 = testStr.substring(flag, testStr.length());
							canvas.drawText(rdStr2, 0, size > 0 ? itemHeight*2/ row + m_iFontHeight/2:itemHeight/ row + m_iFontHeight/2, mPaint);
							canvas.drawText(rdStr3, 0, size > 0 ? itemHeight*3/ row + m_iFontHeight/2:itemHeight*2/ row + m_iFontHeight/2, mPaint);
						}else{
							// For a one-line name without events, precedence gives (font height +
							// row height) / 2, centering the text; with events it goes at
							// two-thirds of the height.
							canvas.drawText(cldHmiRDBean.getItemContent(), 0, size > 0 ? itemHeight*2/3 + m_iFontHeight/2 : m_iFontHeight + itemHeight>>1, mPaint);
						}
					}
					return false;
				}
			});
			// The row index is stored as the button id so the shared click listener knows which
			// segment to avoid.
			btnAvoid.setId(groupIndex);
			if(CldRoute.isPlannedRoute()){
				//起点、终点、收费站、车标所在及已走过的路段不可规避
				if(groupIndex == 0 || groupIndex == roadNums - 1
					|| (groupIndex != 0 && 14270 == cldHmiRDBean.getIconType()) 
					|| (groupIndex != 0 && 42860 == cldHmiRDBean.getIconType()) || cldHmiRDBean.getHpRDinfo().isPassed()){
					btnAvoid.setVisible(false);
				}else{
					btnAvoid.setVisible(true);
				}
			}else{
				btnAvoid.setVisible(false);
			}
			// The divider next to the avoid button is shown only along with the button.
			imgListline4.setVisible(btnAvoid.getVisible());
			btnAvoid.setOnClickListener(new HFOnWidgetClickInterface() {
				
				@Override
				public void onClick(HFBaseWidget sender) {
					int id = sender.getId();
					// Only inner rows can be avoided, matching the visibility rule above.
					if(id > 0 && id < roadNums - 1){
						CldRouteUtil.avoidRoadByRDItem(id, rdLst);
					}
				}
			});
			int  iconType = cldHmiRDBean.getIconType();
			// Passed rows other than row 0 and the car's row use icon type + 2.
			if(cldHmiRDBean.getHpRDinfo().isPassed() && groupIndex != 0 &&  42860 !=  iconType){
				iconType += 2;
			}
			HMIModeUtils.setWidgetDrawable(roadTypeIcon, iconType);
			return listItem;
		}
		
		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}

	}
	
	/**
	 * Tapping a segment not yet passed opens it on the map; taps on passed segments are ignored.
	 */
	protected class RDListViewGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
			final CldHmiRDBean cldHmiRDBean = rdLst.get(groupPosition);
			HPGDRDInfo hpRDinfo = cldHmiRDBean.getHpRDinfo();
			if(!hpRDinfo.isPassed()){
				HFButtonWidget btnMap = getButton("btnMap");
				// Runs the map button's own listener so the screen switches to map mode the same
				// way a tap on the map button would.
				btnMap.getOnClickListener().onClick(btnMap);
				hmi_gvp_position = groupPosition;
				// The saved zoom is capped again, since viewScaleIndex can follow the user above
				// LIMITSCALEINDEX.
				mapView.setScaleIndex(viewScaleIndex > LIMITSCALEINDEX ? LIMITSCALEINDEX : viewScaleIndex);//选中项缩放比例不超过LIMITSCALEINDEX
				CldRouteUtil.showSectionRoute(CldModeA7.this, cldHmiRDBean);
				((HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME)).setText(cldHmiRDBean.getItemContent());
				updateNextPreviousBtnStatus();
			}
		}
	}
	
	/**
	 * Adds a district and place name in brackets to the destination or start row, based on
	 * in_reserve.
	 */
	private class HMIPSGetNearestInfo implements HPPSGetNearestInfoInterface{

		@Override
		public void OnGetNearestInfo(int in_uiType, int in_reserve, String out_puiName,
				int out_piDistance) {
			// Locks on the list widget while rdLst entries are changed.
			synchronized (rdListView) {
				if(rdLst.size() > 0){
					// The district is looked up from out_piDistance as passed in, then turned into
					// a display name; an empty name becomes "".
					long parentDistrictID = HMISearchUtils.getParentDistrictID(sysEnv,out_piDistance);
					String patentDistrictName = HMIModeUtils.getAdaptiveDistrictName(sysEnv,(int)parentDistrictID);
					
					// in_reserve 0 selects the destination row and changes its item content.
					if(in_reserve == 0 ){//终点名字
						CldHmiRDBean info = rdLst.get(0);
						if(!TextUtils.isEmpty(info.getItemContent()) && !TextUtils.isEmpty(out_puiName)){
							StringBuffer infoStr = new StringBuffer();
							infoStr.append(info.getItemContent());
							infoStr.append(resources.getString(R.string.rodeinfo_leftbractket));
							if(TextUtils.isEmpty(patentDistrictName)){
								patentDistrictName = "";
							}
							infoStr.append(patentDistrictName);
							infoStr.append(out_puiName);
							infoStr.append(resources.getString(R.string.rodeinfo_rightbractket));
							info.setItemContent(infoStr.toString());
							// The list is refreshed through message 10045, not drawn again here.
							sendEmptyMessage(10045);
						}
					}else if (in_reserve == roadNums - 1){//起点名字
						CldHmiRDBean info = rdLst.get(in_reserve);
						if(!TextUtils.isEmpty(info.getStartedInfo()) && !TextUtils.isEmpty(out_puiName)){
							StringBuffer infoStr = new StringBuffer();
							infoStr.append(info.getStartedInfo());
							infoStr.append(resources.getString(R.string.rodeinfo_leftbractket));
							if(TextUtils.isEmpty(patentDistrictName)){
								patentDistrictName = "";
							}
							infoStr.append(patentDistrictName);
							infoStr.append(out_puiName);
							infoStr.append(resources.getString(R.string.rodeinfo_rightbractket));
							info.setStartedInfo(infoStr.toString());
							sendEmptyMessage(10045);
						}
					}
				}
			}
		}
		
	}
}
