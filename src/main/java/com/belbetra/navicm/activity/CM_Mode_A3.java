/*
 * Drives the single-route result screen. It shows the planned route on the map or as a
 * road-by-road list, steps the map between roads, toggles the route in the saved-route store,
 * re-plans with another condition, applies road avoidance and hands off to real or simulated
 * guidance. onInit runs its helpers in a fixed order: APIs and map first, then the paint, widgets
 * and list, then labels, then the whole-route viewport. The list model cldRoadInfos is built in
 * reverse of the guidance road items, so list row i is road item roadNums-1-i, while
 * hmi_gvp_position holds a guidance index. Asynchronous results such as avoidance, re-planning,
 * map changes and nearest-name lookups come back as message codes that CMOnMessageListener handles
 * by rebuilding the list and labels, and on close the timer is cancelled and the full-screen
 * viewport is restored around the route start.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;
import cnv.hf.widgets.HFWidgetEvent;

import com.belbetra.kclan.jtype.JIntObject;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.navicm.appframe.HMIFavoritesUtils;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIModeUtils.HMIGlobalVars;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldAvoidBean;
import com.belbetra.navicm.entity.CldRoadInfo;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.kclan.ku.KClanKUHelper;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.DateHelper;
import com.belbetra.navicm.util.KLDTMCWidgetHelp;
import com.belbetra.wifiap.WifiApOp;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPGuidanceAPI.HPGDRDInfo;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPRoutePlanAPI.HPRPRouteSchemeItem;
import hmi.packages.HPRoutePlanAPI.HPRPRouteSchemePos;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 功能描述：普通单方案界面
 */
public class CM_Mode_A3 extends BaseHFModeFragment implements KLDTMCWidgetHelp.OnTmcSwitchListener,HMIModeUtils.OnAlertSelectId {
	
	/**
	 * Widget ids passed to HMIModeUtils.initControl/initLayer and matched in
	 * HMIOnCtrlClickListener; the avoid-manage button is registered and matched under the literal
	 * 11, the same value as MSG_ID_BTN_AVOIDMANAGE.
	 */
	private static final int WIDGET_ID_LAY_ALL_GRAY = 1;
	private static final int WIDGET_ID_LAY_BOTTOM_NEXTFORWARD = 2;
	private static final int WIDGET_ID_LAY_RIGHT_SCALE = 3;
	private static final int WIDGET_ID_LAY_CENTER_CTROL = 4;
	private static final int WIDGET_RD_LAY_MAPTOOLS = 5;
	private static final int WIDGET_RD_LBL_POINAME = 6;
	private static final int WIDGET_RD_IMG_MAPBAVGGROUND = 7;
	private static final int WIDGET_RD_LST_DETAILLIST = 8;
	private static final int WIDGET_RD_BTN_MAP = 9;
	private static final int WIDGET_RD_BTN_LIST = 10;
	private static final int WIDGET_RD_BTN_WHOLE = 12;
	private static final int WIDGET_RD_BTN_NEXT = 14;
	/**
	 * WIDGET_RD_BTN_LAST is wired to "btnForward" and runs handleNextAndLast(0), the previous-road
	 * step; WIDGET_RD_BTN_NEXT runs the next-road step.
	 */
	private static final int WIDGET_RD_BTN_LAST = 13;
	private static final int WIDGET_RD_BTN_RETURNBACK = 15;
	private static final int WIDGET_RD_BTN_RETURNTONAVI = 16;
	private static final int WIDGET_RD_IMG_FERRYICON = 17;
	private static final int WIDGET_RD_BTN_STARTNAVI = 18;
	private static final int WIDGET_RD_BTN_SUMULATE = 19;
	private static final int WIDGET_RD_BTN_SACEROUTE = 20;
	private static final int WIDGET_RD_BTN_CHOOSE = 21;
	private static final int WIDGET_RD_LAY_CTMCWIDGET = 22;
	public static final int WIDGET_ID_LAY_NOTBESTPLANTIPS = 23;
	private static final int MSG_ID_BTN_AVOIDMANAGE = 11;
	
	/**
	 * Holds a guidance road index in 0 .. roadNums-1, not a list row; getCurrentRDInfo returns
	 * null while it is outside that range, so setMapCenter then falls back to the map center.
	 */
	private int hmi_gvp_position = -1; 			// 全屏角标(当前道路) -1 为选择
	/**
	 * Set in initMapCenter to the scale that fits the whole route; the whole-view and return
	 * buttons restore it, and message 1027 compares against it.
	 */
	private int ornScaleIndex=0;// 初始比例尺大小
	/**
	 * Scale reused when jumping to a single road; it is capped at 5 wherever it is applied, so a
	 * zoomed-out whole view still jumps in to at most index 5.
	 */
	private int viewScaleIndex=5;// 当前比例尺大小
	//用来判断是地图还是列表
	private boolean isMap = true ;
	/**
	 * Set by message 1027 while the map still shows the recorded whole-route scale and center;
	 * while it is false, viewScaleIndex follows the user's zoom.
	 */
	private boolean isRouteWholeView = true;
	
	private Resources resources = null;
	private HPSysEnv sysEnv = null;
	private HMIGlobalVars hmi_gvp = null;
	private HPRoutePlanAPI routePlanAPI = null;
	private HPGuidanceAPI guidanceAPI = null;
	private HPMapView mapView = null;
	private HFMapWidget mMapWidget = null;
	/**
	 * Map center read right after showWholeRoute in initMapCenter; the whole-view button returns
	 * to it and message 1027 compares the current center with it.
	 */
	private HPWPoint centerPoint =null;
	private HFExpandableListWidget routeDetailLst = null;
	/**
	 * Filled by getAllRoadInfos in reverse road order: row i holds guidance item roadNums-1-i, so
	 * row 0 is the last road item and the last row is item 0.
	 */
	private List<CldRoadInfo> cldRoadInfos = null;
	private String collectTime ="";//记录收藏的时间
	private Paint mPaint = null;
	/**
	 * Text size in pixels for mPaint, set in initPaint; list rows add half of it to each band
	 * position to place text baselines.
	 */
	private int m_iFontHeight = 0;
	private InitializationBeansKey initializationBeansKey = null;
	/**
	 * Marks how many roads count as already driven; getAllRoadInfos and the row drawing use it
	 * only when it is greater than 0.
	 */
	private int crossedNum;
	private List<CldAvoidBean> avoidLst = null;
	/**
	 * The whole-route button, enabled or disabled by message 1027 depending on whether the whole
	 * route is on screen.
	 */
	private HFBaseWidget baseWidget;
	HFButtonWidget mapBtn = null;
	HFButtonWidget listBtn = null;
	/**
	 * Number of guidance road items, read again in getAllRoadInfos; it is the list's group count
	 * and the bound for the previous/next steps.
	 */
	private int roadNums;
	/**
	 * One-shot timer started by onInit when HMIModeUtils.qrscan_route is non-zero; CanleTask
	 * cancels it and sets it to null, which also keeps a pending QRtipTask from acting.
	 */
	private Timer QRtipTimer = null;
	@Override
	protected String getModeName() {
		return "A3.lay";// 返回模式图资名，用与加载控件
	}
	@Override
	protected boolean onInit() {
		// Marks mode 3 as current in HMIMapSurround; onReEnter sets it again when this mode comes
		// back to the front.
		HMIMapSurround.cuurrentModeId = 3;
		initializationBeansKey = HMIModeUtils.initializationBeansKey;
		// initDatas must come first because the later helpers use the sysEnv, routePlanAPI,
		// guidanceAPI and mMapWidget it sets, and initWidgetsattribute reads widgets that
		// initControls registers.
		initDatas();// 初始化mode初始化数据
		initPaint();
		initControls();// 初始化控件
		initWidgetsattribute();// 初始化控件属性
		initMapCenter();
		setOnMessageListener(new CMOnMessageListener());
		// A non-zero qrscan_route arms a one-second timer; QRtipTask decides what to show when it
		// fires.
		if (HMIModeUtils.qrscan_route != 0) {
			StartQRtipTimer();
		}
		mapBtn = getButton("btnMap");
		listBtn = getButton("btnList");
		// The screen opens in map view, so the map button gets the selected drawable and white
		// text and the list button the plain look, matching isMap = true.
		if(mapBtn!=null){
			HMIModeUtils.setWidgetDrawable(mapBtn, 42900);
			HMIModeUtils.setWidgetDrawable(listBtn, 0);
			((Button)mapBtn.getObject()).setTextColor(getResources().getColor(R.color.white));
			((Button)listBtn.getObject()).setTextColor(getResources().getColor(R.color.routeplan_btn_textcolor));
			}
		//通过KFriends请求附近的车友
		KClanKUHelper.getInstance(getApplication()).getRoadKFellows(routePlanAPI);
		avoidLst = HMIRouteUtils.getAvoidList();
		return super.onInit();
	}

	@Override
	protected boolean onUpdate() {
		// Redraws the map on every update. A pending automatic-navigation request or plan-type
		// flag is cleared before message 500 is posted, so the request fires once; in this mode
		// 500 centers on the start, refreshes TMC and starts guidance.
		mMapWidget.update(true);
		if (HMIModeUtils.is_cld_auto_navitigation || NaviAppCtx.getPlanType()) {
			HMIModeUtils.is_cld_auto_navitigation = false;
			HFModesManager.getCurrentMode().sendEmptyMessage(500);
			NaviAppCtx.setPlanType(false);
		}
		return true;
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	protected boolean onReEnter() {
		HMIMapSurround.cuurrentModeId = 3;
		return super.onReEnter();
	}
	@Override
	protected boolean onClose() {		
		// Cancelling the timer first stops a pending QRtipTask; restoreScene then hands the
		// full-screen viewport back to the next mode.
		CanleTask();
		restoreScene();
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDialogItemClick(int dialogType,int which) {
		// Dialog 84 is the one the start-navigation button opens when WifiApOp.isConnected().
		// Items 0 and 1 both start guidance, and item 1 first sends the destination's KCode and
		// POI name to the connected device if the link is still up. Other items of that dialog do
		// nothing.
		if( 84 == dialogType){
			switch (which) {
			case 0:
			case 1:
				if (which != 0 && WifiApOp.isConnected()) {
					HPRoutePlanAPI pRpApi = this.sysEnv.getRoutePlanAPI();
					HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
					pRpApi.getDestination(destination);
					String kCode = NaviAppCtx.getHPSysEnv().getCommonAPI()
							.worldToKCode(destination.getPoint());
					HMIFavoritesUtils.sendDataToDevice(kCode,
							NaviAppUtil.getPoiName(destination.getName()), null);
				}
				mMapWidget.setVisible(true);
				routeNavi();
				break;
			}
		} else if (dialogType != 74 && dialogType != 75
				&& which != resources.getStringArray(R.array.routeplan_diaog_type).length - 1) {
			// Any other dialog except 74 and 75 is treated as the condition chooser. Its last
			// array entry does nothing; any other index is mapped into hmi_gvp.routePlanCondition
			// and the route is re-planned. For example, index 2 sets condition 16 and passes
			// getClickRoutePlanContion(2) to planRoute.
			getMappingRPCondition(which);
			HMIMapSurround.planRoute(this, sysEnv,
					null,
					HMIMapSurround.getClickRoutePlanContion(which) ,
					4);
		}
	}
	
	private void initDatas() {
		resources	= getResources();
		sysEnv = getSysEnv();
		mMapWidget = this.getMapWidget();
		mapView = this.sysEnv.getMapView();
		mMapWidget.bindMapView();
		mMapWidget.setVisible(true);
		// 全局参数类
		hmi_gvp = (HMIGlobalVars) sysEnv.getHmiGvp();
		routePlanAPI = sysEnv.getRoutePlanAPI();
		guidanceAPI = sysEnv.getGuidanceAPI();
		cldRoadInfos = new LinkedList<CldRoadInfo>();
		// roadNums is read here and again in getAllRoadInfos, so the list count follows the
		// current guidance data.
		roadNums = guidanceAPI.getRDCount();
		String map = CldModeA1.newsMapVersion;
		// When newsMapVersion is anything but "-1", the result of compareWithCurrentMapver picks
		// the response: -1 shows dialog 75, 1 shows dialog 74, -2 a version-error toast, and any
		// other result a same-version toast.
		if(!map.equals("-1")){
			int mapVer = NaviAppCtx.compareWithCurrentMapver(map);
			if(-1 == mapVer){
					CldCustomDialogUtil.showDialog(getActivity(),75,this);
			}else if(1 == mapVer){
					CldCustomDialogUtil.showDialog(getActivity(),74,this);
			}
			else if (-2 == mapVer) {
				CldDialog.showToast(getContext(), "路线地图版本错误！");
			} 
			 else {
				CldDialog.showToast(getContext(), "路线地图版本相同！");
			}
		}		
	}

	private void initControls() {
		// One listener serves every button; HMIOnCtrlClickListener first offers each click to
		// HMIModeUtils.onCommClickHandler and only then switches on the widget id.
		com.belbetra.navicm.activity.CM_Mode_A3.HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initCommonControls(this, listener);
		HMIModeUtils.initControl(WIDGET_RD_IMG_MAPBAVGGROUND, this, "imgBGNavigationHistory", null,false,false);//不可点击
		
		// 名称
		HMIModeUtils.initControl(WIDGET_RD_LBL_POINAME, this, "lblclick1", listener);
		// 地图列表
		HMIModeUtils.initControl(WIDGET_RD_BTN_MAP, this, "btnMap",	listener);
		HMIModeUtils.initControl(WIDGET_RD_BTN_LIST, this, "btnList", listener);
		HMIModeUtils.initControl(11, this, "btnAvoidManage", listener);
		HMIModeUtils.initControl(WIDGET_RD_BTN_WHOLE, this, "btnLocation", listener);
		HMIModeUtils.initControl(WIDGET_RD_BTN_LAST , this,"btnForward", listener);
		HMIModeUtils.initControl(WIDGET_RD_BTN_NEXT , this, "btnBackward", listener);
		HMIModeUtils.initControl(WIDGET_RD_BTN_RETURNBACK , this,	"btnReturn", listener);
		// 渡船
		HMIModeUtils.initControl(WIDGET_RD_IMG_FERRYICON, this,"imgFerry", null, routePlanAPI.containFerry(routePlanAPI.getCurSelectedCondition()),false);
		// 底部按钮
		HMIModeUtils.initControl(WIDGET_RD_BTN_STARTNAVI, this,"btnStartNavigation", listener);
		HMIModeUtils.initControl(WIDGET_RD_BTN_SUMULATE, this,	"btnSimulationNavigation", listener);
		HMIModeUtils.initControl(WIDGET_RD_BTN_SACEROUTE, this,	"btnCollectRoute", listener);
		HMIModeUtils.initControl(WIDGET_RD_BTN_CHOOSE, this,	"btnRecommendSystem", listener);
		
		// 比例尺
		HMIModeUtils.initLayer(WIDGET_ID_LAY_RIGHT_SCALE, this,"layScale", true);
		HMIModeUtils.initLayer(WIDGET_RD_LAY_CTMCWIDGET, this,"layRoad", false);
		
		// 按钮层
		HMIModeUtils.initLayer(WIDGET_ID_LAY_BOTTOM_NEXTFORWARD, this,"layall", true);
		
		//多方案推荐说明
		HMIModeUtils.initLayer(WIDGET_ID_LAY_NOTBESTPLANTIPS, this,"layWarnPathSelection", false);
		
		// 列表
		routeDetailLst = HMIModeUtils.initListView(WIDGET_RD_LST_DETAILLIST, this, "lstbox",
						new CMSearchResultAdapter(),new CMListGroupClickListener());
		// The list starts hidden because the screen opens in map view; the list button shows it.
		routeDetailLst.setVisible(false);
		// Cached for message 1027, which toggles whether the whole-route button can be pressed.
		baseWidget = findWidgetById(WIDGET_RD_BTN_WHOLE);
		// Fills cldRoadInfos and notifies the list, so it must run after routeDetailLst is created
		// above.
		getAllRoadInfos();
	}

	/**
	 * 动态赋值
	 */
	private void initWidgetsattribute() {
		// The position starts at -1 (no road yet), so previous starts disabled and next enabled;
		// the first next press moves to road item 0.
		HFButtonWidget xqBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_LAST);
		HFButtonWidget htBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_NEXT);
		if (xqBtn != null && htBtn != null) {
			xqBtn.setEnabled(false);
			htBtn.setEnabled(true);
		}
		HFLabelWidget currentShowRoadLbl = (HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME);
		// The title starts with a tips string and wraps to at most two lines with an ellipsis;
		// setMapCenter later replaces it with road names.
		currentShowRoadLbl.setText(resources.getString(R.string.mode_a7_lbl_tips));
		((TextView) ((HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME)).getObject())
				.setEllipsize(TruncateAt.END);
		((TextView) ((HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME)).getObject())
				.setLines(2);
		initDistanceAndTime();
		// With false, dealMyRouteCollected only reads the saved-route store to set the collect
		// label and icon; it adds or deletes nothing.
		dealMyRouteCollected(false);
	}

	private void initDistanceAndTime(){
		// Fills the distance and time labels from the totals of the selected condition, shows the
		// not-best-plan tip layer whenever getOnlineType() is not 1, sets the chooser button text
		// and stamps collectTime for generated route names. It is rerun after avoidance (10008)
		// and re-planning (10017) so the labels follow the new route.
		HPDefine.HPLongResult remDistance = new HPDefine.HPLongResult();
		HPDefine.HPLongResult remTime = new HPDefine.HPLongResult();
		HFLabelWidget lblDistance = (HFLabelWidget) findWidgetByName("lbltimedisfour");
		HFLabelWidget lblDistancetTime = (HFLabelWidget) findWidgetByName("lbltimedisseven");
		// 行驶距离
		HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
		HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
		pGdApi.getTotalDistanceAndTime(pRpApi.getCurSelectedCondition(), remDistance,remTime);
		String[] dis = NaviAppUtil.meterDisToString(getContext(),remDistance.getData());
		lblDistance.setText(HMIModeUtils.formatKeyword(dis[0], dis[1], "#ffffff"));
		// 行驶时间
		String timeKeyString = HMIModeUtils.formatTime(remTime.getData());
		String timeOrcString = resources.getString(R.string.mode_a7_title_part_time) + timeKeyString;
		lblDistancetTime.setText(HMIModeUtils.formatKeyword(timeKeyString,timeOrcString, "#ffffff"));
		// 方案路线
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_NOTBESTPLANTIPS,
				(pRpApi.getOnlineType() != 1) ? true : false);
		HFButtonWidget btnRecommendSystem = (HFButtonWidget) findWidgetByName("btnRecommendSystem");
		btnRecommendSystem.setText(HMIMapSurround.getSelectedConditionTxt(this,
				pRpApi.getCurDisplayedCondition()));
		collectTime = DateHelper.getStringDate();
	}
	
	
	private void initPaint(){
		this.mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Scales a base of 30 by the smaller screen scale factor so text fits both axes; e.g.
		// factors 1.5 and 1.2 give (int)(30*1.2) = 36 pixels.
		this.m_iFontHeight = (int)(30.0F * Math.min(getXScaleFactor(),getYScaleFactor()));
		this.mPaint.setTextSize(m_iFontHeight);
	}
	/**
	 * 处理下一处、上一处点击事件
	 * @param type
	 */
	private void handleNextAndLast(int type) {
		HFButtonWidget xqBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_LAST);
		HFButtonWidget htBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_NEXT);
		// type 0 steps to the previous road item and any other value to the next. At either end it
		// shows the first/last toast, fixes the buttons and returns without moving; otherwise it
		// moves one step and recenters.
		if (type == 0) {
			// 上一处
			if (hmi_gvp_position == 0) {// 如果是第一处
				Toast.makeText(this.getActivity(),
				resources.getString(R.string.mode_a7_toast_tips_first), Toast.LENGTH_SHORT)
				.show();
				htBtn.setEnabled(true);
				xqBtn.setEnabled(false);
				return;
			} else {
				hmi_gvp_position--;
			}
		} else {
			if (hmi_gvp_position == roadNums - 1) {
				Toast.makeText(this.getActivity(),
				resources.getString(R.string.mode_a7_toast_tips_last), Toast.LENGTH_SHORT)
				.show();
				htBtn.setEnabled(false);
				xqBtn.setEnabled(true);
				return;
			} else {
				hmi_gvp_position++;
			}
		}
		// Zeroing the stored position makes setMapCenter look up the new road's point instead of
		// reusing the previous road's coordinates.
		hmi_gvp.currentPosition.setX(0);
		hmi_gvp.currentPosition.setY(0);
		// Caps the zoom at index 5; e.g. a saved viewScaleIndex of 8 is applied as 5, while 3
		// stays 3.
		mapView.setScaleIndex(viewScaleIndex<=5?viewScaleIndex:5);
		setMapCenter();
		// Landing on an end after a step also shows the toast; e.g. with roadNums 4, next from 2
		// to 3 reports the last road at once.
		if((hmi_gvp_position == 0) && (type == 0)){
			Toast.makeText(this.getActivity(),resources.getString(R.string.mode_a7_toast_tips_first), Toast.LENGTH_SHORT).show();
		}else if(hmi_gvp_position == roadNums - 1 && (type == 1)){
			Toast.makeText(this.getActivity(),resources.getString(R.string.mode_a7_toast_tips_last), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 将地图移动到当前道路，无道路坐标时使用当前地图中心
	 */
	private void setMapCenter() {
		HPWPoint pt = new HPWPoint();
		// A stored position with both coordinates at or below 0 counts as unset. The current road
		// item's point is used if either coordinate is positive, otherwise the current map center,
		// and the result is written back to hmi_gvp.currentPosition so later calls reuse it.
		if (hmi_gvp.currentPosition.getX() <= 0 && hmi_gvp.currentPosition.getY() <= 0) {
			HPGDRDInfo rdInfo = getCurrentRDInfo();
			if (rdInfo != null && ((rdInfo.getPoint().getX() > 0 || rdInfo.getPoint().getY() > 0))) {
				hmi_gvp.currentPosition.setX((int)rdInfo.getPoint().getX());
				hmi_gvp.currentPosition.setY((int)rdInfo.getPoint().getY());
			} else {
				mMapWidget.getMapView().getCenter(1, pt);
				hmi_gvp.currentPosition.setX((int)pt.getX());
				hmi_gvp.currentPosition.setY((int)pt.getY());
			}
		}
		pt.setX(hmi_gvp.currentPosition.getX());
		pt.setY(hmi_gvp.currentPosition.getY());
		mMapWidget.getMapView().setCenter(1, pt);
		mMapWidget.update(true);
		// 改变标题
		((HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME))
				.setText(HMIMapSurround.getStartedRoadName(getContext(),roadNums, hmi_gvp_position,sysEnv) +
						HMIMapSurround.getRoadName(getContext(),roadNums, hmi_gvp_position,sysEnv));
		// The title has just been set to the start-road name plus the road name for
		// hmi_gvp_position; the previous/next buttons are now re-evaluated for the new position.
		updateNextForward();
	}
	
	/**
	 * Sets the master viewport to the map widget bounds so the whole route fits the map area; e.g.
	 * an 800x480 widget gives right 799, bottom 479 and center (399, 239). The center and scale
	 * read after showWholeRoute become the whole-view reference for the whole-view button and
	 * message 1027.
	 */
	private void initMapCenter() {
		HFWidgetBound bound = mMapWidget.getBound();
		HMIGlobalVars hmi_gvp = (HMIGlobalVars) sysEnv.getHmiGvp();
		hmi_gvp.getMaster().setTop(0);
		hmi_gvp.getMaster().setLeft(0);
		hmi_gvp.getMaster().setRight(bound.getWidth()-1);
		hmi_gvp.getMaster().setBottom(bound.getHeight()-1);
		hmi_gvp.getCenter().setX((short)((bound.getWidth()-1)/2));
		hmi_gvp.getCenter().setY((short)((bound.getHeight()-1)/2));
		// 显示全程路线
		mMapWidget.showWholeRoute();
		centerPoint = new HPWPoint();
		mapView.getCenter(1, centerPoint);
		ornScaleIndex=mapView.getScaleIndex();
		viewScaleIndex = ornScaleIndex<=5?ornScaleIndex:5;
	}

	/**
	 * Undoes the whole-route setup: it cancels the whole-route display, resets the master viewport
	 * to the full display size and centers the map on the route start with center mode 0. An
	 * exception while reading the display, such as a detached fragment, is printed and skipped, so
	 * the start is still centered.
	 */
	protected void restoreScene() {
		// 恢复全屏视图并以起点居中
		HPRPPosition startPos = new HPRPPosition();
		HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
		HPMapView pMapView = sysEnv.getMapView();
		mMapWidget.cancelWholeRoute();
		HMIGlobalVars hmi_gvp = (HMIGlobalVars) sysEnv.getHmiGvp();
		// 设置全局视图大小
		try{
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			hmi_gvp.getMaster().setTop(0);
			hmi_gvp.getMaster().setLeft(0);
			hmi_gvp.getMaster().setRight(display.getWidth()-1);
			hmi_gvp.getMaster().setBottom(display.getHeight()-1);
			hmi_gvp.getCenter().setX((short)((display.getWidth()-1)/2));
			hmi_gvp.getCenter().setY((short)((display.getHeight()-1)/2));
		}catch(Exception e){
			e.printStackTrace();
		}
		pRpApi.getStarted(startPos);
		pMapView.setCenter(0, startPos.getPoint());
	}
	/**
	 * 更新下一处、上一处
	 */
	private void updateNextForward() {

		// Enables previous and next from hmi_gvp_position: at 0 only next, at the last road item
		// only previous, and in between both. The road count comes from the guidance API, and null
		// buttons are left untouched.
		HFButtonWidget xqBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_LAST);
		HFButtonWidget htBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_NEXT);
		int maxNum = sysEnv.getGuidanceAPI().getRDCount();

		if (hmi_gvp_position == 0) {// 如果是第一处
			if (xqBtn != null && htBtn != null) {
				xqBtn.setEnabled(false);
				htBtn.setEnabled(true);
			}
		} else if (hmi_gvp_position == maxNum - 1) {
			if (maxNum == 1) {
				if (htBtn != null && xqBtn != null) {
					htBtn.setEnabled(false);
					xqBtn.setEnabled(false);
				}
			} else {
				if (htBtn != null && xqBtn != null) {
					htBtn.setEnabled(false);
					xqBtn.setEnabled(true);
				}
			}

		} else {
			if (htBtn != null && xqBtn != null) {
				htBtn.setEnabled(true);
				xqBtn.setEnabled(true);
			}
		}
	}

	/**
	 * 获取当前道路信息
	 * 
	 * @return
	 */
	private HPGDRDInfo getCurrentRDInfo() {

		// Returns the guidance road item at hmi_gvp_position, or null when the position is outside
		// 0 .. count-1, such as the initial -1.
		HPGuidanceAPI pGuidanceApi = sysEnv.getGuidanceAPI();
		int position = hmi_gvp_position;
		int  maxNum = pGuidanceApi.getRDCount();
		HPGDRDInfo info = null;
		if (position >= 0 && position < maxNum) {
			info = new HPGDRDInfo();
			pGuidanceApi.getRDItem(position, info);
		}
		return info;
	}
	
	private void getAllRoadInfos(){
		// Rebuilds the list model from scratch. Row i reads guidance item roadNums-i-1, so with
		// roadNums 5 row 0 is item 4 and row 4 is item 0.
		cldRoadInfos.clear();
		roadNums = guidanceAPI.getRDCount();
		for (int i = 0; i < roadNums; i ++) {
			CldEventInfo[] arrEvnetInfos =null;
			Integer Count = new Integer(0);
			// TMC events are fetched only with RC support and RC mode on: five event slots are
			// allocated, and the count comes from jCount when getRDEvents returns 0, else 0.
			// Otherwise Count stays 0 and the slots stay null.
			if (NaviAppCtx.isSupportRcKuser() && KClanKTMCHelper.isRcMode()) {
				Count = 0;
				arrEvnetInfos = new CldEventInfo[5];
				for (int j = 0; j < 5; j++) {
					arrEvnetInfos[j] = new CldEventInfo();
				}
				JIntObject jCount = new JIntObject(0);
				int result = CldKtmc.getInstance().getRDEvents(roadNums-i-1,
						arrEvnetInfos, jCount);
				if (result == 0) {
					Count = jCount.getInt();
				} else {
					Count = 0;
				}
			}
			CldRoadInfo cldRoadInfo = new CldRoadInfo();
			HPGDRDInfo rdInfo = new HPGDRDInfo();
			guidanceAPI.getRDItem(roadNums- i-	 1, rdInfo);
			//起点和终点始终设置为经过，crossedNum之后的一处也设置为经过，其他按道路实际情况设置
			if (i == 0 || i == roadNums - 1) {
				cldRoadInfo.setPassed(true);
			} else if (crossedNum > 0 && crossedNum < roadNums - 2 && i == crossedNum + 1) {
				cldRoadInfo.setPassed(true);
			} else {
				cldRoadInfo.setPassed(rdInfo.isPassed());
			}
			//如果是最后一处需获取起点信息
			if(i == roadNums-1){
				// Only the last row (guidance item 0) gets started info, which the row drawing
				// prints before the road name.
				cldRoadInfo.setStartedInfo(HMIMapSurround.getStartedRoadName(getContext(),roadNums, roadNums-1-i,sysEnv));
			}
			cldRoadInfo.setIconType( HMIMapSurround.getRoadIconId(rdInfo.getIconType()));
			cldRoadInfo.setTmcCount(Count);
			cldRoadInfo.setTmcInfo(HMIMapSurround.getRoadName(getContext(), roadNums, roadNums-1-i, sysEnv));
			// Event slots are kept only with RC support; the drawing also checks RC mode and a
			// positive count before reading them.
			if(NaviAppCtx.isSupportRcKuser()){
				cldRoadInfo.setArrEvnetInfos(arrEvnetInfos);
			}else{
				cldRoadInfo.setArrEvnetInfos(null);
			}
			cldRoadInfos.add(cldRoadInfo);
		}
		routeDetailLst.notifyDataChanged();
	}
	/**
	 * Starts real guidance: records mode 3 as the source mode, starts guidance voice, restores the
	 * full-screen viewport and then calls HFModesManager.exitMode().
	 */
	private void routeNavi(){
		HMIModeUtils.fromModeId = 3;
		HPVoiceAPI voiceAPI = sysEnv.getVoiceAPI();
		voiceAPI.playGD();
		restoreScene();
		HFModesManager.exitMode();
	}
	/**
	 * 设置起点至中心位置
	 */
	private void setStartToCenter() {
		// Centers the map on the route start only when it is not there already, which avoids a
		// redundant map update.
		HPRoutePlanAPI routeApi = sysEnv.getRoutePlanAPI();
		HPRPPosition currentStarted = new HPRPPosition();
		routeApi.getStarted(currentStarted);
		HPWPoint cPoint = new HPWPoint();
		mapView.getCenter(0, cPoint);
		if (currentStarted.getPoint().getX() != cPoint.getX() || currentStarted.getPoint().getY() != cPoint.getY()) {
			mapView.setCenter(0, currentStarted.getPoint());
			mMapWidget.update(true);
		}
	}
	/**
	 * 按键点击RoutePlanCondition
	 */
	protected void getMappingRPCondition(int groupPosition){
		// Maps a chooser index to a route-plan condition code: 0→1, 1→2, 2→16, 3→8, anything
		// else→1. Index 4 keeps the current scene; every other index restores the full-screen
		// scene first.
		if (groupPosition != 4) {
			restoreScene();
		}
		int condition;
	
		switch (groupPosition) {
		case 0:
			condition = 1;
			break;
		case 1:
			condition = 2;
			break;
		case 2:
			condition = 16;
			break;
		case 3:
			condition = 8;
			break;
		default:
			condition = 1;
			break;
		}
		hmi_gvp.routePlanCondition = condition;
	}
	/**
	 * Keeps the collect button in step with the saved-route store and, when clickFlag is true,
	 * toggles the route in it. The name comes from the intent extra "routeName" or is built as
	 * start-destination; a stored route matches when its name is a prefix of that name and its
	 * start and destination points are equal.
	 */
	private void dealMyRouteCollected(boolean clickFlag)
	{
		System.out.println("dealMyRouteCollected --clickFlag"+clickFlag);
		HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
		
		int condition = pRpApi.getCurSelectedCondition();
	
		HPRPPosition startPos = new HPRPPosition();
		pRpApi.getStarted(startPos);
		HPRPPosition destinationPos = new HPRPPosition();
		pRpApi.getDestination(destinationPos);
		HPRPPosition passPositon = new HPRPPosition();
		// Only the first via point is read; it is attached to the item, with one pass counted,
		// when both its coordinates are positive.
		pRpApi.getPassed(0, passPositon);
		HPRPRouteSchemePos startedPos = new HPRPRouteSchemePos();
		startedPos.setPoint(startPos.getPoint());
		startedPos.setName(startPos.getName());
		HPRPRouteSchemePos destinationPos_ = new HPRPRouteSchemePos();
		destinationPos_.setPoint(destinationPos.getPoint());
		destinationPos_.setName(destinationPos.getName());
		
		HPRPRouteSchemeItem in_pRoute = new HPRPRouteSchemeItem();
		in_pRoute.setCondition(condition);
		in_pRoute.setStartedPos(startedPos);
		in_pRoute.setDestinationPos(destinationPos_);
		
		HPRPRouteSchemePos[] hPRPRouteSchemePos = {new HPRPRouteSchemePos()};
		if(passPositon!= null && passPositon.getPoint().getX() >0 && passPositon.getPoint().getY() >0){
		hPRPRouteSchemePos[0].setName(NaviAppUtil.getPoiName(passPositon.getName()));
		hPRPRouteSchemePos[0].setPoint(passPositon.getPoint());
		in_pRoute.setpPassedPos(hPRPRouteSchemePos);
		in_pRoute.setUiNumberOfPass(1);
		}
		String routename = "";
		Intent intent = getIntent();
		if(intent!=null){
			String routeName = intent.getStringExtra("routeName");
			if(routeName!=null&&routeName.length()>0){
				routename = routeName;
			}
		}
		// Generated names look like "Start-End"; when neither POI name is effective, collectTime
		// is appended in parentheses.
		if(routename==null||routename.length()<=0){
			routename = NaviAppUtil.getPoiName(startPos.getName());
			routename += "-" + NaviAppUtil.getPoiName(destinationPos.getName());
	
			if (!HMIRouteUtils.isPoiNameEffective(resources,
					NaviAppUtil.getPoiName(startPos.getName()))
					&& !HMIRouteUtils.isPoiNameEffective(resources,
							NaviAppUtil.getPoiName(destinationPos.getName()))) {
				routename += "("	+ collectTime + ")";
			}
		
		}
		HFLabelWidget lblCollectRoute = (HFLabelWidget) HMIModeUtils
				.findWidgetByName(this, "lblCollectRoute");
		HFImageWidget imgCollectRoute = (HFImageWidget) HMIModeUtils
				.findWidgetByName(this, "imgCollectRoute");
		if (routename != null && routename.length() > 0)
		{
			int samePosition = -1;
			// When rsIsSameName returns 0 or more, the store is scanned for the exact item. The
			// prefix test lets a stored "A-B" match a current "A-B(...)" as long as start and
			// destination coordinates agree.
			int isSame = pRpApi.rsIsSameName(routename);
			if (isSame >= 0)
			{
				System.out.println("dealMyRouteCollected --isSame"+isSame);
				for (int i = 0; i < pRpApi.rsGetCount(); i++)
				{
					HPRPRouteSchemeItem out_pRoute = new HPRPRouteSchemeItem();
					pRpApi.rsGetItem(i, out_pRoute);
					if (out_pRoute.getName() != null && out_pRoute.getName().length() > 0
							&& out_pRoute.getName().length() <= routename.length()
							&& out_pRoute.getName().equals(
									routename.subSequence(0, out_pRoute
											.getName().length()))
							&& out_pRoute.getStartedPos().getPoint().getX() == startPos
									.getPoint().getX()
							&& out_pRoute.getStartedPos().getPoint().getY() == startPos
									.getPoint().getY()
							&& out_pRoute.getDestinationPos().getPoint().getX() == destinationPos
									.getPoint().getX()
							&& out_pRoute.getDestinationPos().getPoint().getY() == destinationPos
									.getPoint().getY())
					{
						samePosition = i;
						break;
					}
				}
				// On click, a found item is deleted and the button reverts to uncollected with a
				// cancel toast; if the name matched but no item matched by points, CM_Mode_M15
				// opens with the proposed name.
				if (clickFlag)
				{
					System.out.println("dealMyRouteCollected --clickFlag111"+clickFlag);
					if (samePosition >= 0)
					{
						pRpApi.rsDelete(samePosition);
						System.out.println("dealMyRouteCollected --samePosition"+samePosition);
						if (lblCollectRoute != null && imgCollectRoute != null) {
							lblCollectRoute.setText("收藏路线");
							HMIModeUtils.setWidgetDrawable(imgCollectRoute,
									42830);
						}
						// autoSynchProcess(2) runs after both delete and add, so each change to
						// the store triggers the same sync call.
						HMIFavoritesUtils.autoSynchProcess(2);
						Toast.makeText(getActivity(), "已取消收藏", Toast.LENGTH_SHORT)
								.show();
						
					}
					else
					{
						
						System.out.println("dealMyRouteCollected --in_pRoute.getName()"+in_pRoute.getName());
						Intent renameIntent = new Intent();
						renameIntent.setClass(this.getActivity(), CM_Mode_M15.class);
						renameIntent.putExtra("fromMode", "A3");
						renameIntent.putExtra("routeName", routename);
						HFModesManager.createMode(renameIntent);
					}		
					
				}
				else
				{
					if (lblCollectRoute != null && imgCollectRoute != null)
					{
						if (samePosition >= 0)
						{
							lblCollectRoute.setText("已收藏路线");
							HMIModeUtils.setWidgetDrawable(imgCollectRoute,
									42831);
						}
						else
						{
							lblCollectRoute.setText("收藏路线");
							HMIModeUtils.setWidgetDrawable(imgCollectRoute,
									42830);
						}
					}
				}
			}
			else
			{
				// No stored name matches: a click adds the route unless 500 or more are already
				// stored, in which case only the limit toast is shown; the label and icon then
				// follow the toast text.
				if (clickFlag)
				{
					String infor;
					if (pRpApi.rsGetCount() >= 500)
					{
						infor = "已达最多收藏个数";
					}
					else
					{
						infor = "已收藏";
						in_pRoute.setName(((routename)));
						String routeName_ = in_pRoute.getName();
						System.out.println("routeName_routeName_--"+routeName_);
						pRpApi.rsAdd(in_pRoute);
						System.out.println("dealMyRouteCollected --in_pRoute.getName()11111111111"+in_pRoute.getName());
						HMIFavoritesUtils.autoSynchProcess(2);
					}
					if (getActivity() != null)
					{
						Toast.makeText(getActivity(), infor, 50).show();
					}
					if (lblCollectRoute != null && imgCollectRoute != null)
					{
						if (infor.equals("已收藏"))
						{
							lblCollectRoute.setText("已收藏路线");
							HMIModeUtils.setWidgetDrawable(imgCollectRoute,
									42831);
						}
						else if (infor.equals("已达最多收藏个数"))
						{
							lblCollectRoute.setText("收藏路线");
							HMIModeUtils.setWidgetDrawable(imgCollectRoute,
									42830);
						}
					}
				}
				else
				{
					if (lblCollectRoute != null && imgCollectRoute != null)
					{
						lblCollectRoute.setText("收藏路线");
						HMIModeUtils.setWidgetDrawable(imgCollectRoute,
								42830);
					}
				}
			}
		}
	
	}

	/**
	 * Handles only the back key on release. With no progress dialog it returns to the previous
	 * mode; while a route is being planned it cancels the calculation; every other event returns
	 * false.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				if (!HFModesManager.isShowingProgress()) {
					HFModesManager.returnMode();
					return true;
				}
				if (HMIMapSurround.isPlaningRoute()) {
					HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
					pRpApi.cancelRouteCalc();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 道路详情列表适配器
	 */
	private class CMSearchResultAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return  roadNums;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		/**
		 * All binding is skipped when the row has no lblPlaceName1 label, and the item is returned
		 * unchanged. labelWidth is captured once so the draw listener splits text against the
		 * label's width.
		 */
		@Override
		public View getGroupData(final int groupPosition, View listItem) {
			final HFLayerWidget layer = (HFLayerWidget) listItem;
			final HFLabelWidget hfLabelWidget = (HFLabelWidget) layer
					.findWidgetByName("lblPlaceName1");
			int width = 0;
			if(hfLabelWidget != null){
			HFWidgetBound bound = hfLabelWidget.getBound();
			if(bound != null){
				width = bound.getWidth();
			}
			final int labelWidth = width;
			final HFImageWidget roadType = (HFImageWidget) layer
					.findWidgetByName("imgStroke");
			final HFButtonWidget btnAvoid = (HFButtonWidget) layer.findWidgetByName("btnAvoid");
			final HFImageWidget topLine = (HFImageWidget) layer.findWidgetByName("imgListline2");
			final HFImageWidget bottomLine = (HFImageWidget) layer.findWidgetByName("imgListline1");
			final HFImageWidget imgListline4 = (HFImageWidget) layer.findWidgetByName("imgListline4");
			final CldRoadInfo cldRoadInfo = cldRoadInfos.get(groupPosition);
			final int tmcCount = cldRoadInfo.getTmcCount();
				hfLabelWidget.setOnDrawListener(new HFBaseWidget.HFOnWidgetDrawInterface() {
					@Override
					public boolean onDraw(HFBaseWidget sender, Canvas canvas) {
						// The label height is split into lineCounts equal bands, and each text
						// baseline sits at a band plus half the font height. A TMC summary adds a
						// top band and a second text line adds another, and the last row always
						// sizes for two lines. E.g. height 120, lineCounts 4, font 30: icons
						// centered on 30, first line at 2*120/4+15 = 75, second at 105.
						int toPictruelineWidth = 10;// 图标与文字的间距
						int height = hfLabelWidget.getBound().getHeight();
						int lineCounts = 0;
						String content = cldRoadInfo.getTmcInfo();
						int index = HMIRouteUtils.checkTextContent(
								mPaint, content, labelWidth);
						if (groupPosition == roadNums - 1) {
							if (tmcCount > 0) {
								lineCounts = 4;
							} else {
								lineCounts = 3;
							}
						} else {
							if (tmcCount > 0) {
								if (index > 0) {
									lineCounts = 4;
								} else {
									lineCounts = 3;
								}
							} else {

								if (index > 0) {
									lineCounts = 3;
								} else {
									lineCounts = 2;
								}
							}
						}
						int leftMargin = 0;
						int topMargin = 0;
						int bitmapHeight = 0;
						int halfPaintHeigt = m_iFontHeight >> 1;
						// TMC icons are drawn left to right with a 10-pixel gap after the first,
						// then an orange summary: the count plus a tips suffix for several events,
						// or the single event's description when it is non-empty.
						if (initializationBeansKey.getRcmode() && NaviAppCtx.isSupportRcKuser() && tmcCount > 0) {
							//绘制TMC事件
							CldEventInfo[] infos = cldRoadInfo.getArrEvnetInfos();
							Bitmap bitmap = null;
							int iconRes = -1;
							for (int i = 0; i < tmcCount; i++) {
								if (infos[i] != null) {
									iconRes = KClanKTMCHelper
											.getTMCWidgetRoadIcon(infos[i], 1);
									bitmap = HMIModeUtils.getIconBitmap(iconRes);

									if (bitmap != null) {
										if (i == 0) {
											bitmapHeight = bitmap.getHeight();
											topMargin = height / lineCounts
													- (bitmapHeight >> 1);
										}
										canvas.drawBitmap(bitmap, leftMargin,
												topMargin, null);
										if (i == 0) {
											leftMargin += toPictruelineWidth;
										}
										leftMargin += bitmap.getWidth();
									}
								}
							}
							mPaint.setColor(resources
									.getColor(R.color.orange));
							StringBuilder tmcStr = new StringBuilder();
							if (tmcCount > 1) {
								tmcStr.append(tmcCount).append(
										resources.getString(R.string.mode_a3_tmc_tips));
							} else {
								String info  = infos[0] != null ? infos[0].eventDesc.EventDesc : null;
								if (TextUtils.isEmpty(info)) {
									tmcStr.append(tmcCount).append(
											resources.getString(R.string.mode_a3_tmc_tips));
								} else {
									tmcStr.append(info);
								}
							}
							canvas.drawText(tmcStr.toString(), leftMargin
									+ toPictruelineWidth, ((m_iFontHeight + bitmapHeight) >> 1)
									+ topMargin, mPaint);
						}
						// Passed rows are drawn gray except row 0, which stays black.
						mPaint.setColor((cldRoadInfo.isPassed() && groupPosition != 0)  ? Color.GRAY : Color.BLACK);
						topLine.setVisible(true);
						bottomLine.setVisible(true);
						// The last row prints the started info first, in the highlight color while
						// crossedNum is 0 and gray otherwise, then the rest of the started info
						// with a divider and the road name.
						if (groupPosition == roadNums - 1) {
							bottomLine.setVisible(false);
							//最后一处，需展示最后一处的起点信息
							String startInfo = cldRoadInfo.getStartedInfo();
							if (!TextUtils.isEmpty(startInfo)) {
								String firstLine = null;
								String secondLine = null;
								int maxOneLineCount = startInfo.length();
								int index_ = HMIRouteUtils.checkTextContent(
										mPaint, content, labelWidth);
								// The split index is clamped to startInfo.length()-1 so at least
								// one character moves to the second line; e.g. a 5-character
								// startInfo with index 8 splits after 4 characters.
								index_ = index_ >= maxOneLineCount ? maxOneLineCount - 1: index_;
								if (index_ > 0) {
									firstLine = startInfo.substring(0, index_);
									StringBuilder secondBuilder = new StringBuilder();
									secondBuilder.append(startInfo.substring(index_,startInfo.length()))
									.append(resources.getString(R.string.rodeinfo_divide_))
									.append(cldRoadInfo.getTmcInfo());
									secondLine = secondBuilder.toString();
								} else {
									firstLine = startInfo;
									secondLine = cldRoadInfo.getTmcInfo();
								}
								mPaint.setColor(crossedNum == 0 ? resources.getColor(R.color.c_1DBC3C)
										: Color.GRAY);
								canvas.drawText(firstLine, 0,
										(tmcCount > 0 ? 2 : 1) * height/ lineCounts+ halfPaintHeigt,
										mPaint);
								mPaint.setColor(crossedNum == 0 ? Color.BLACK : Color.GRAY);
								canvas.drawText(secondLine, 0,
										(tmcCount > 0 ? 3 : 2) * height / lineCounts + halfPaintHeigt,
										mPaint);
							}
						} else {
							// Row 0 hides its top separator, and with crossedNum > 0 the row for
							// guidance item crossedNum gets the highlight color.
							if (groupPosition == 0) {
								topLine.setVisible(false);
							}
							if (crossedNum > 0 && groupPosition == roadNums- 1- crossedNum) {
								mPaint.setColor(resources.getColor(R.color.c_1DBC3C));
							}

							if (index > 0) {
								// 绘制两行
								String firstLine = content.substring(0, index);
								String secondLine = content.substring(index,
										content.length());
								canvas.drawText(firstLine, 0,
										(tmcCount > 0 ? 2 : 1) * height
												/ lineCounts + halfPaintHeigt,
										mPaint);
								canvas.drawText(secondLine, 0,
										(tmcCount > 0 ? 3 : 2) * height
												/ lineCounts + halfPaintHeigt,
										mPaint);
							} else {
								String firstLine = cldRoadInfo.getTmcInfo();
								// A single-line name sits at two thirds of the height when a TMC
								// band is present, otherwise at the vertical center; e.g. height
								// 120 and font 30 give 80+15 = 95 or (30+120)/2 = 75.
								float baseLine = tmcCount > 0 ? height * 2/  3 + (m_iFontHeight >> 1) : (m_iFontHeight + height) >> 1;
								canvas.drawText(firstLine, 0, baseLine,
										mPaint);
							}
						}
						return false;
					}
				});
			// The avoid button carries its row's guidance index as its id, which
			// HMIOnAvoidButtonClickListener reads back.
			btnAvoid.setId(roadNums-groupPosition-1);
			// The avoid button shows only on a planned route and is hidden for row 0, the last
			// row, passed roads and the two icon types checked below; imgListline4 follows its
			// visibility.
			boolean isPlaned = HMIMapSurround.isPlanedRoute(sysEnv);
			if(isPlaned){
				if(groupPosition == 0){
					btnAvoid.setVisible(false);
				}else{
					btnAvoid.setVisible(true);
				}
				if(groupPosition == roadNums-1){
					btnAvoid.setVisible(false);
				}
				if(14270 == cldRoadInfo.getIconType()){
					btnAvoid.setVisible(false);
				}
				if(42860 == cldRoadInfo.getIconType()){
					btnAvoid.setVisible(false);
				}
				if(cldRoadInfo.isPassed()){
					btnAvoid.setVisible(false);
				}
			}else{
				btnAvoid.setVisible(false);
			}
			imgListline4.setVisible(btnAvoid.getVisible());
			btnAvoid.setOnClickListener(new HMIOnAvoidButtonClickListener());
			HMIModeUtils.setWidgetDrawable(roadType,
					cldRoadInfo.getIconType());
			}
			return listItem;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View listItem) {
			return null;
		}

	}

	protected class CMListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int in_uiGroupPosition) {
			// A tap on an unpassed road switches to map view by invoking the map button's own
			// listener, then jumps to that road the way previous/next do; taps on passed roads are
			// ignored. Row r maps to guidance item roadNums-r-1.
			HPGDRDInfo rdInfo = new HPGDRDInfo();
			HPGuidanceAPI pGuidanceApi = sysEnv.getGuidanceAPI();
			pGuidanceApi.getRDItem(roadNums- in_uiGroupPosition - 1, rdInfo);
			if (!rdInfo.isPassed()) {
				HFButtonWidget buttonWidget = (HFButtonWidget) HMIModeUtils.findWidgetById(
						CM_Mode_A3.this, WIDGET_RD_BTN_MAP);
				buttonWidget.getOnClickListener().onClick(buttonWidget);
				HMIGlobalVars hmiGvp = (HMIGlobalVars) sysEnv.getHmiGvp();
				hmi_gvp_position = roadNums- in_uiGroupPosition - 1;
				hmiGvp.currentPosition.setX(0);
				hmiGvp.currentPosition.setY(0);
				mMapWidget.getMapView().setCursorMode(1);
				mapView.setScaleIndex(viewScaleIndex<=5?viewScaleIndex:5);
				setMapCenter();
			}
		}
	}

	/**
	 * 地图列表切换点击事件类
	 */
	private class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// onCommClickHandler gets the first chance; only ids it does not handle reach this
			// switch.
			if (!HMIModeUtils.onCommClickHandler(CM_Mode_A3.this,sender.getId(), sysEnv,resources, getApplication())) {
				switch (sender.getId()) {
				case WIDGET_RD_BTN_MAP:// 地图
					// The isMap guard means pressing the active tab again changes nothing. List
					// view shows the background image and list and hides the next/forward layer;
					// map view reverses that.
					if(!isMap){
						mMapWidget.setVisible(true);
						HMIModeUtils.setWidgetVisible(CM_Mode_A3.this,WIDGET_RD_IMG_MAPBAVGGROUND, false);
						HMIModeUtils.setWidgetVisible(CM_Mode_A3.this,WIDGET_RD_LST_DETAILLIST, false);
						HMIModeUtils.setWidgetVisible(CM_Mode_A3.this,201301061, true);//对应ntmc的id
						HMIModeUtils.setLayerVisible(CM_Mode_A3.this, WIDGET_ID_LAY_BOTTOM_NEXTFORWARD, true);
						HMIModeUtils.setWidgetDrawable(mapBtn, 42900);
						HMIModeUtils.setWidgetDrawable(listBtn, 0);
						((Button)mapBtn.getObject()).setTextColor(getResources().getColor(R.color.white));
						((Button)listBtn.getObject()).setTextColor(getResources().getColor(R.color.routeplan_btn_textcolor));
					}
					isMap = true;
					break;
				case WIDGET_RD_BTN_LIST:// 列表
					if(isMap){
						mMapWidget.setVisible(true);
						HMIModeUtils.setWidgetVisible(CM_Mode_A3.this,WIDGET_RD_IMG_MAPBAVGGROUND, true);
						HMIModeUtils.setWidgetVisible(CM_Mode_A3.this,WIDGET_RD_LST_DETAILLIST, true);
						HMIModeUtils.setWidgetVisible(CM_Mode_A3.this,201301061, false);//对应ntmc的id
						HMIModeUtils.setLayerVisible(CM_Mode_A3.this, WIDGET_ID_LAY_BOTTOM_NEXTFORWARD, false);
						HFButtonWidget listBtn = (HFButtonWidget) sender;
						HFButtonWidget mapBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_MAP);
						HMIModeUtils.setWidgetDrawable(listBtn, 42900);
						HMIModeUtils.setWidgetDrawable(mapBtn, 0);
						((Button)mapBtn.getObject()).setTextColor(getResources().getColor(R.color.routeplan_btn_textcolor));
						((Button)listBtn.getObject()).setTextColor(getResources().getColor(R.color.white));
					}
					isMap = false;
					break;
				case 11:// 避让管理
					Intent intent  = new Intent(getActivity(), CM_Mode_T3.class);
					HFModesManager.createMode(intent, 0);
					break;
				// Restores the center and scale recorded by initMapCenter, the same reference
				// values that message 1027 checks.
				case WIDGET_RD_BTN_WHOLE:// 全览路线
					isRouteWholeView = true;
					mapView.setCenter(1, centerPoint);
					mapView.setScaleIndex(ornScaleIndex);
					mMapWidget.update(true);
					break;
				case WIDGET_RD_BTN_LAST:// 上一处
					handleNextAndLast(0);
					break;
				case WIDGET_RD_BTN_NEXT:// 下一处
					handleNextAndLast(1);
					break;
				case WIDGET_RD_BTN_RETURNBACK:// 返回
					// Restores the whole-route scale, then returns to the previous mode.
					mapView.setScaleIndex(ornScaleIndex);
					HFModesManager.returnMode();
					break;
				case WIDGET_RD_BTN_RETURNTONAVI:// 返回导航
					mMapWidget.setVisible(true);
					// Clears the planned route and saves route parameters before exiting.
					routePlanAPI.clearRoute();
					routePlanAPI.saveParams();
					HFModesManager.exitMode();
					break;
				case WIDGET_RD_BTN_STARTNAVI:// 开始导航
					// With a connected Wi-Fi AP link, dialog 84 asks first and onDialogItemClick
					// then starts guidance; otherwise guidance starts at once.
					if(WifiApOp.isConnected()){
						CldCustomDialogUtil.showDialog(getActivity(),84, CM_Mode_A3.this);
					}else{
						mMapWidget.setVisible(true);
						routeNavi();
					}
					break;
				case WIDGET_RD_BTN_SUMULATE:// 模拟导航
						// Simulation centers on the start, restores the full-screen scene, then
						// opens CM_Mode_A2.
						setStartToCenter();
						mMapWidget.setVisible(true);
						restoreScene();
						HFModesManager.createMode(CM_Mode_A2.class);
					break;
				case WIDGET_RD_BTN_SACEROUTE:// 收藏路线
					dealMyRouteCollected(true);
					break;
				case WIDGET_RD_BTN_CHOOSE:// 推荐方案
					// Dialog 0 is the condition chooser, handled by the generic branch of
					// onDialogItemClick.
					CldCustomDialogUtil.showDialog(getActivity(),0, CM_Mode_A3.this);
					break;
				}
			}
		}
	}

	/**
	 * 避让按钮监听事件
	 */
	private class HMIOnAvoidButtonClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// The sender's id is the guidance index set in getGroupData. Index 0 and any index
			// above size-2 are ignored; otherwise the row is roadNums-index-1, e.g. roadNums 5 and
			// index 3 gives row 1, and avoidEvent reports back through mOnAvoidListner.
			int index = sender.getId();
			if (index == 0) {
				return;
			}
			if(index > cldRoadInfos.size()-2){
				return;
			}
			CldRoadInfo mCldRoadInfo = cldRoadInfos.get(roadNums - index-1);
			HMIRouteUtils.avoidEvent(1,index,mCldRoadInfo,mOnAvoidListner);
		}
	}
	/**
	 * Avoid results: 0 clears the list model and posts 10008 to rebuild it, -2 posts 10016 to the
	 * current mode, and any other value posts 10009.
	 */
	KLDTMCWidgetHelp.OnAvoidListner mOnAvoidListner = new KLDTMCWidgetHelp.OnAvoidListner() {
		@Override
		public void onAvoid(int result) {
			if (result == 0) {
				cldRoadInfos.clear();
				sendEmptyMessage(10008);
			} else if (result == -2) {
				HFModesManager.getCurrentMode().sendEmptyMessage(10016);
			} else {
				sendEmptyMessage(10009);
			}
		}

		@Override
		public void onCancelAvoid(int result) {

		}
	};

	protected class CMOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// 500 is posted by onUpdate for a pending automatic start; guidance then starts
			// without the dialog 84 check.
			case 500:
				setStartToCenter();
				KClanKTMCHelper.forceUpdateRoadTmc();
				routeNavi();
				break;
			// 1027 re-checks whether the whole route is on screen, meaning the same scale as
			// ornScaleIndex and the same center X as centerPoint. The whole-route button is
			// disabled only in that state; otherwise viewScaleIndex follows the user's zoom.
			case 1027:
				mMapWidget.update(true);
				if(mapView.getScaleIndex()==ornScaleIndex){
					HPWPoint mPoint = new HPWPoint();
					mapView.getCenter(1, mPoint);
					if(mPoint.getX()==centerPoint.getX()){
						isRouteWholeView = true;
						baseWidget.setEnabled(false);
					}else{
						isRouteWholeView = false;
						baseWidget.setEnabled(true);
					}
				}else{
					isRouteWholeView = false;
					baseWidget.setEnabled(true);
				}
				if(!isRouteWholeView){
					viewScaleIndex = mapView.getScaleIndex();
				}else{
					viewScaleIndex = ornScaleIndex <= 5 ? ornScaleIndex : 5;
				}
				break;
				case 10000:
					mMapWidget.update(true);
					break;
				// 10008 follows a successful avoidance: it closes the progress dialog, refreshes
				// labels and TMC, then rebuilds the list that onAvoid cleared.
				case 10008:
					// 关闭动画框
					HFModesManager.closeProgress();
					Toast.makeText(
							getActivity(),
							resources
									.getString(R.string.mode_a7_toast_avoid_success),
							Toast.LENGTH_SHORT).show();
					mMapWidget.update(true);
					initDistanceAndTime();
					KClanKTMCHelper.forceUpdateRoadTmc();
					getAllRoadInfos();
					break;
				// 10009 reports a failed avoidance after closing the progress dialog.
				case 10009:
					// 关闭动画框
					HFModesManager.closeProgress();
					Toast.makeText(
							getActivity(),
							resources
									.getString(R.string.mode_a7_toast_avoid_failed),
							Toast.LENGTH_SHORT).show();
					break;
				case 10016:
					// 友好提示Toast
					Toast.makeText(
							getActivity(),
							resources
									.getString(R.string.mode_t3_toast_cancel_avoid_limit),
							Toast.LENGTH_SHORT).show();
					break;
				// 10017 refreshes after a re-plan: labels, chooser text (the final text comes from
				// getCurSelectedCondition), the list, a map-sized viewport showing the whole
				// route, and a new nearby-fellows request.
				case 10017:
					initDistanceAndTime();
					HFButtonWidget buttonWidget = (HFButtonWidget) HMIModeUtils.findWidgetById(
							CM_Mode_A3.this, WIDGET_RD_BTN_CHOOSE);
					buttonWidget.setText(HMIMapSurround.getSelectedConditionTxt(
							CM_Mode_A3.this, hmi_gvp.routePlanCondition));
					int condition = routePlanAPI.getCurSelectedCondition();
					buttonWidget.setText(HMIMapSurround.getSelectedConditionTxt(
							CM_Mode_A3.this, condition));
					
					getAllRoadInfos();
					routeDetailLst.notifyDataChanged();
					HFWidgetBound bound = mMapWidget.getBound();
					HMIGlobalVars hmi_gvp = (HMIGlobalVars) sysEnv.getHmiGvp();
					hmi_gvp.getMaster().setTop(0);
					hmi_gvp.getMaster().setLeft(0);
					hmi_gvp.getMaster().setRight(bound.getWidth()-1);
					hmi_gvp.getMaster().setBottom(bound.getHeight()-1);
					hmi_gvp.getCenter().setX((short)((bound.getWidth()-1)/2));
					hmi_gvp.getCenter().setY((short)((bound.getHeight()-1)/2));
					// 显示全程路线
					mMapWidget.showWholeRoute();
					mMapWidget.update(true);
					KClanKUHelper.getInstance(getApplication()).getRoadKFellows(routePlanAPI);
					break;
				// 10047 is posted by the nearest-info callback after it changes a row's text.
				case 10047:
					routeDetailLst.notifyDataChanged();
					break;
			}
		}
	}
	
	/**
	 * Receives nearest-name lookups with ulParam as the list row. For row 0 the district and name
	 * are appended in brackets to the road name, for the last row to the started info, and 10047
	 * repaints the list; empty names or empty existing text leave the row unchanged.
	 */
	public class HMIPSGetNearestInfo implements HPPOISearchAPI.HPPSGetNearestInfoInterface{

		@Override
		public void OnGetNearestInfo(int lRet, int ulParam, String out_puiName,
				int lDistrictID) {
			// Locks on routeDetailLst while reading and changing cldRoadInfos.
			synchronized (routeDetailLst) {
				if (cldRoadInfos.size() > 0) {
					long cityId = HMISearchUtils.getParentDistrictID(sysEnv,
							lDistrictID);
					String districtName = HMIModeUtils
							.getAdaptiveDistrictName(sysEnv, (int) cityId);
					if (ulParam == 0) {
						CldRoadInfo info = cldRoadInfos.get(0);
						if (!TextUtils.isEmpty(info.getTmcInfo())
								&& !TextUtils.isEmpty(out_puiName)) {
							info.setTmcInfo(info
									.getTmcInfo()
									+ resources
											.getString(R.string.rodeinfo_leftbractket)
									+ (TextUtils.isEmpty(districtName) ? ""
											: districtName)
									+ out_puiName
									+ resources
											.getString(R.string.rodeinfo_rightbractket));
							sendEmptyMessage(10047);
						}
					} else if (ulParam == roadNums - 1) {
						CldRoadInfo info = cldRoadInfos.get(ulParam);
						if (!TextUtils.isEmpty(info.getStartedInfo())
								&& !TextUtils.isEmpty(out_puiName)) {
							info.setStartedInfo(info
									.getStartedInfo()
									+ resources
											.getString(R.string.rodeinfo_leftbractket)
									+ (TextUtils.isEmpty(districtName) ? ""
											: districtName)
									+ out_puiName
									+ resources
											.getString(R.string.rodeinfo_rightbractket));
							sendEmptyMessage(10047);
						}

					}
				}
			}
		}
	}
	/**
	 * Cancels and drops the timer; with no timer it does nothing.
	 */
	public void CanleTask(){
		if(QRtipTimer!=null){
			QRtipTimer.cancel();
			QRtipTimer = null;
		}
	}
	/**
	 * Any earlier timer is cancelled first, so only one QRtipTask is pending, and it fires once
	 * after 1000 ms.
	 */
	public void StartQRtipTimer(){
		CanleTask();
		if(QRtipTimer == null){
			QRtipTimer = new Timer();
		}
		QRtipTimer.schedule(new QRtipTask(), 1000);
	}
	/**
	 * Bound to the looper of the thread that creates the mode, so the timer thread asks for
	 * dialogs through it: 1024 opens dialog 74 and 1025 opens dialog 75.
	 */
	private Handler QRtipHandler = new Handler(){
		public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1024:
				CldCustomDialogUtil.showDialog(getContext(), 74,CM_Mode_A3.this);
			break;
			case 1025:
				CldCustomDialogUtil.showDialog(getContext(), 75,CM_Mode_A3.this);
			break;
		}
		};
		};
		public class QRtipTask extends TimerTask{

			@Override
			public void run() {
				// Acts only while the timer is still set; a qrscan_route of -1 asks for dialog 75,
				// and the flag is reset to 0 either way so the tip shows once.
				if(QRtipTimer != null){
				if (HMIModeUtils.qrscan_route == -1) {
					QRtipHandler.sendEmptyMessage(1025);
				} 
				HMIModeUtils.qrscan_route = 0;
			}
		}}
		
		/**
		 * Repaints the list when the TMC display is switched.
		 */
		@Override
		public void onTmcSwich() {
			routeDetailLst.notifyDataChanged();
		}

}
