/*
 * Drives the map-browsing screen built from "B1.lay". The user pans the map to a point, and the
 * screen shows that point's POI and district names, or details of a tapped hotspot (K friend,
 * report or traffic event, camera video). Its buttons set the point as origin, destination or
 * waypoint, collect it, share it or send it. getPoiInfor starts lookups through ViewLoad, which
 * replies to the inner handler with the message ids it was given (50000/50001 for names,
 * 50002/50003 for routes). District results and other app events arrive through
 * HMIOnMessageListener. The panning, key and gesture listeners post message 10027 when movement
 * ends, and that refreshes the names through updateDistrictOrPoiName. onInit fills hmiGvp, the map
 * view and the layer fields before anything reads them, and setIconPosition places the icon layer
 * from heights captured once by initHeight.
 */
package com.belbetra.navicm.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSlideMenu;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.emode.EngineeringModeUtil;
import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.navi.ui.utils.CldFavoritesUtil;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.navi.ui.utils.UserOpRoute;
import com.belbetra.cm.norvitia.CldNorvitiaApi;
import com.belbetra.cm.online.api.CldCloudDestination;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.cm.share.CldUMengShare;
import com.belbetra.cm.util.CldTxtFileUtil;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIGroupsCoupons;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.broadcast.CldPhoneStateReceiver;
import com.belbetra.navicm.entity.CldEventBean;
import com.belbetra.navicm.entity.CldEventDetailBean;
import com.belbetra.navicm.entity.CldSharePosBean;
import com.belbetra.navicm.entity.CldShareTypeFactory;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.ViewLoad;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.navicm.hotspot.HotSpotHelper;
import com.belbetra.navicm.message.CldCloudMsgHelper;
import com.belbetra.navicm.notice.CldSimpleTips;
import com.belbetra.navicm.timer.CldTimerHelper;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldMyNewsgroup;
import com.belbetra.navicm.util.CldMyRouteNews;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.navicm.util.KLDTMCWidgetHelp;
import com.belbetra.norvitia.CldNorvitiaInfo;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.sap.bean.CldSapKPParm;
import com.belbetra.wifiap.WifiApOp;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapEvent;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPVoiceAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 地图模式
 */
public class CldModeB1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {
	/**
	 * Also the mode name compared with HFModesManager.getCurrentMode().getName() in handler and
	 * HMIOnMessageListener, and sent as the "dialog" extra to CldDialogActivity. Changing it stops
	 * those handlers from acting while this mode is current.
	 */
	private static final String TAG = "B1";
	/**
	 * Widget ids bound to layout names in initControls and dispatched by HMIOnCtrlClickListener;
	 * an id and its underscored twin (18 and 19, for example) lead to the same action.
	 */
	public static final int WIDGET_ID_BTN_DESTINATION = 18; //目的地
	public static final int WIDGET_ID_BTN_DESTINATION_ = 19;//目的地_
	public static final int WIDGET_ID_BTN_ORIGIN = 22;//起点
	public static final int WIDGET_ID_BTN_ORIGIN_ = 20;//起点_
	public static final int WIDGET_ID_BTN_THROUGH = 24;//途径
	public static final int WIDGET_ID_BTN_THROUGH_ = 21;//途径_
	public static final int WIDGET_ID_BTN_COLLECTION =23;//我的收藏 
	public static final int WIDGET_ID_BTN_FUCK = 25;
	/**
	 * Back control, handled together with WIDGET_ID_BTN_FUCK; its drawable is set again by
	 * setViewModeDrawable and onReEnter.
	 */
	private static final int WIDGET_ID_IMG_DH = 28;
	private static final int WIDGET_ID_BTN_CENTERCONTROL = 27;// 中心区域
	private static final int  WIDGET_ID_IMG_FROSTING = 26; //黑色阴影
	private static final int WIDGET_ID_BTN_SEARCH = 1;// 搜索按钮
	private static final int WIDGET_ID_BTN_AKEYCALL = 2;// 一键通
	private static final int WIDGET_ID_BTN_ROADDETAILS = 3;// 路况详情
	private static final int WIDGET_ID_IMG_ROAD_UP_ARROW = 4;// 上箭头
	private static final int WIDGET_ID_IMG_KFRIEND_UP_ARROW = 5;// 上箭头
	private static final int WIDGET_ID_IMG_REPORT_UP_ARROW = 6;// 上箭头
	private static final int WIDGET_ID_IMG_POI_UP_ARROW = 7;// 上箭头
	private static final int WIDGET_ID_IMG_POI_BELOW_ARROW = 8;// 下箭头
	private static final int WIDGET_ID_BTN_POI_UP_DETAILS = 9;// 详情按钮
	private static final int WIDGET_ID_BTN_SENDCAR = 10;// 发送车机控件
	private static final int WIDGET_ID_BTN_SENDTOCAR1 = 37;// 发送车机控件
	private static final int WIDGET_ID_BTN_KWAY = 11;// K友设路控件
	private static final int WIDGET_ID_BTN_KWAY1 = 38;// K友设路控件
	private static final int WIDGET_ID_BTN_SHARE = 12;// 分享
	private static final int WIDGET_ID_BTN_POI_BELOW_DETAILS = 13;// 详情
	private static final int WIDGET_ID_BTN_NEAR = 14;// 附近
	private static final int WIDGET_ID_BTN_NAVI = 15;// 路程
	private static final int WIDGET_ID_BTN_SERVICE = 16;// 服务
	private static final int WIDGET_ID_BTN_MY = 17;// 我的
	private static final int WIDGET_ID_IMG_BGBBOTTOM = 35;
	private static final int WIDGET_ID_IMG_ROADCONSTRUCTION = 36;
	private static final int WIDGET_ID_IMG_BGBBOTTOM_ = 34;
	private static final int WIDGET_ID_BTN_LOAD = 29;
	private static final int WIDGET_ID_LBL_OFFLINELOAD = 30;
	private static final int WIDGET_ID_BTN_SUPENDED = 31;
	private static final int WIDGET_ID_IMG_BGGOLD1 = 32;
	private static final int WIDGET_ID_IMG_BGGOLD = 33;
	/**
	 * Ids handed to KLDTMCWidgetHelp and CldKtmcUtil for the traffic switch; the container id is
	 * also shown or hidden through HMIModeUtils.setLayerVisible in setIconPosition.
	 */
	private static final int WIDGET_RD_LAY_CTMCWIDGET = 39;//地图模式KTMC容器
	private static final int WIDGET_RD_BTN_CTMCWIDGET_SWIRCH = 40;//地图模式KTMC开关
	private static final int WIDGET_RD_IMG_CTMCWIDGET_SWIRCH = 41;//地图模式KTMC开关图片
	/**
	 * Shared HMI state taken from the system environment in initMapView; this mode reads and
	 * writes position, fromModeName, lastPoint, nearPoint and currentRPPosition on it.
	 */
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
	private CldEventInfo currentCldEventInfor = null;//当前点击的路况或者报料
	private CldEventBean currentCldEventBean = null;//当前点击的路况或者报料
	private CldSapKPParm.CldKFellow kUserInfo = null;//用户每次点击的K友信息
	/**
	 * Floating icon layer whose top setIconPosition recomputes from whichever panel is visible
	 * below it.
	 */
	HFLayerWidget layicon = null;
	HFLayerWidget layRoadConstruction;
	HFLayerWidget layGoldfinger1 = null;
	HFLayerWidget layGoldfinger = null;
	HFLayerWidget layBottommToolbar = null;
	HFLayerWidget layOfflineMaps = null;
	HFLayerWidget layFunction = null;
	HFLayerWidget layCenterControl = null;
	HFLayerWidget layFrosting = null;
	HFLayerWidget laySatellite = null;
	HFLayerWidget layBbottom;
	HFLayerWidget layBbottom_;
	HFButtonWidget btnKeyCall = null;
	HPRoutePlanAPI routePlanAPI;// 路线规划API
	/**
	 * Read when a route lookup replies on 50002/50003 to choose setStarted, setDestinationed or
	 * setPassed, so it must be set before getPoiInfor type 2 starts.
	 */
	private int operateType = -1; // 0置起点，1置终点,2置途经点
	private Resources resources = null;// 系统资源
	private HPSysEnv mSysEnv = null;// 当前系统环境句柄
	private HFMapWidget mMapWidget = null;//地图
	private HPMapView mMapView = null;
	private ViewLoad viewLoad = null;
	private HPGlobalVars hp_gvp;
	/**
	 * True once a district lookup has answered. getDistrictStr clears it and sets it again only
	 * for a code of 0 or less, message 10047 and updateDistrictOrPoiName case 0 set it, and
	 * panning start clears it. jumpToS6 and the nearby button only show a toast while it is false.
	 */
	private boolean isGetAear = false;
	private Dialog mDialog = null;
	protected String districtName;//区域名称
	protected String sharePoiName = "";// Poi详情名称
	private int currentDistrictId = 0;//当前区域ID
	private String currentDistrictName = "";//当前区域名称
	/**
	 * Saved by onStop from hmiGvp.nearPoint (or the center read with index 0) and copied back into
	 * hmiGvp.nearPoint by onReEnter when either coordinate is positive.
	 */
	private HPDefine.HPWPoint mNearPoint = new HPDefine.HPWPoint();//最后点的x,y值
	/**
	 * Center read with index 2, saved by onStop and used by onReEnter to put the view back with
	 * setCenter(1, ...).
	 */
	private HPDefine.HPWPoint mCurrentPonit = new HPDefine.HPWPoint(); 
	/**
	 * -2 means nothing was saved; onStop stores hmiGvp.position here and onReEnter writes it back
	 * only when it is -1 or more.
	 */
	private int currentPosition = -2;
	private InitializationBeansKey initializationBeansKey = null;
	/**
	 * Snapshot of ACTION_CURRENT_FROMMODE taken when search is pressed; onReEnter writes it back
	 * when it is positive.
	 */
	int currentModeFlag = -1;// 当前模式ID
	/**
	 * Social share controller used by CldUMengShare and by onActivityResult to finish single
	 * sign-on callbacks.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	/**
	 * Created in initTimer; its tasks are restarted on clicks and map moves and cancelled in
	 * onStop, onClose and onReEnter.
	 */
	public CldTimerHelper mCldTimerHelper = null;
	/**
	 * Parallel lists filled in initTimer: entry i of msgIdLst is the message id and entry i of
	 * periodLst its period in milliseconds.
	 */
	private List<Integer> msgIdLst = new ArrayList<Integer>();
	private List<Long> periodLst = new ArrayList<Long>();
	/**
	 * "fromMode" extra of the launching intent; "M22" makes setDisplayData start with the empty
	 * POI state instead of the ACTION_CURRENT_FROMMODE switch.
	 */
	private String fromMode = "";
	public HFSlideMenu mSlideMenu = null;
	private HFLayerWidget layMenu = null;
	/**
	 * Guards updateDistrictOrPoiName case 0 so the district is added to the K friend place label
	 * once per shown friend; showHotSpot clears it for each new friend.
	 */
	private boolean setKDistrictName;//设置K翻设置路显示判断
	/**
	 * Hotspots last passed to showHotSpot, kept so the answer to chooser dialog 53 can be mapped
	 * back from its index.
	 */
	private List<HotSpot> listHotSpots; //热点列表
	/**
	 * Set when the back key cancels a running route calculation in onMessageProc.
	 */
	private boolean isCilckBack;
	/**
	 * True from getPoiAndDistrict until message 10114 completes the request, message 10115 times
	 * out, or the back key cancels; message 10114 is ignored once it is false.
	 */
	private boolean isGettingShareInfos;
	/**
	 * Coordinates and name read from the intent when ACTION_CURRENT_FROMMODE is 36.
	 */
	private long teambuyX;
	private long teambuyY;
	private String teambuyPoiName;
	/**
	 * Created in onInit only when NaviAppCtx.isSupportRcKuser() holds; recycled and set back to
	 * null in onClose.
	 */
	private KLDTMCWidgetHelp kldtmcWidgetHelp = null;
	/**
	 * Created in initControls with the shared click listener; it sees each click after the common
	 * HMIModeUtils handler and may consume it before this mode's switch.
	 */
	private CldCloudMsgHelper cldCloudMsgHelper = null;

	@Override
	protected String getModeName() {
		return "B1.lay";
	}

	@Override
	protected boolean onInit() {
		Intent intent = getIntent();
		// Without an intent fromMode stays empty, and setDisplayData then goes by
		// ACTION_CURRENT_FROMMODE.
		if (intent != null) {
			fromMode = intent.getStringExtra("fromMode");
		}
		initMapView();
		// -1 is the plain browse state: the back button returns to A1 for it and onReEnter cancels
		// the timer tasks for it.
		hmiGvp.position = -1;
		initTimer();
		HMIModeUtils.setModeNum(true,0);
		initControls();
		// Must follow initControls, which fills the layer fields it reads, and come before
		// setIconPosition, which offsets from the heights saved here.
		initHeight();
		// Hides the menu, the three road panels and the POI, toolbar, center-control and function
		// layers; setDisplayData then shows only what the entry path needs.
		initLayersId();
		setViewModeDrawable();
		HMIModeUtils.setThroughWidgetEnable();
		setDisplayData();
		// The offline map prompt stays hidden until message 10047 or 10085 runs
		// updateOfflineMapPrompt.
		layOfflineMaps.setVisible(false);
		HMIModeUtils.displaySatelliteInfo(this);
		setIconPosition();
		// A long press handled elsewhere leaves a pending point in HMIModeUtils; it is applied
		// here once and the flag cleared so a later init does not apply it again.
		if (HMIModeUtils.isLongpress) { 
			HMIModeUtils.LongPressChoiceMapPoint(mMapWidget, HMIModeUtils.tempPoint_x, HMIModeUtils.tempPoint_y, hp_gvp,2);
			mMapWidget.update(true);
			HMIModeUtils.isLongpress=false;
		}
		mSlideMenu = getSlideMenu();
		if (mSlideMenu != null) {
			mSlideMenu.setOnTouchListener(new HMIModeUtils.MenuTouchListener(mSlideMenu));
		}
		if(NaviAppCtx.isSupportRcKuser()){
			//初始化K路带路况开关容器
			kldtmcWidgetHelp = new KLDTMCWidgetHelp(this);
			kldtmcWidgetHelp.initCTMCWidget(HMIRouteUtils.getRouteTotalDis(sysEnv));
			kldtmcWidgetHelp.showCTMCWidget(new int[]{WIDGET_RD_LAY_CTMCWIDGET,WIDGET_RD_IMG_CTMCWIDGET_SWIRCH,-1}, true);
			kldtmcWidgetHelp.updateWidget();
		}
		// Without a planned route the switch image is still refreshed, using CldKtmcUtil instead
		// of the helper.
		if(!HMIMapSurround.isPlanedRoute()){
			CldKtmcUtil.getInstance().updateNoRouteSwitchStatus(this,WIDGET_RD_IMG_CTMCWIDGET_SWIRCH);
		}
		return true;
	}

	/**
	 * Picks the first panel from how the screen was entered: fromMode "M22" shows the empty POI
	 * state; otherwise ACTION_CURRENT_FROMMODE 4 shows the clicked hotspots, 5 moves cursor center
	 * 1 onto center 0 and looks it up, 36 centers on a point and name from the intent, and any
	 * other value shows the empty short POI panel.
	 */
	private void setDisplayData() {
		if (!TextUtils.isEmpty(fromMode) && fromMode.equals("M22")) {
			updateDistrictOrPoiName(1, NaviAppUtil.getString(R.string.search_no_result),null,-1);
			updateDistrictOrPoiName(2, null,null,-1);
		} else {
			switch (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE) {
			case 4: 
				Intent intent = getIntent();
				if(intent != null) {
					// The hotspot list comes from HotSpotHelper, not from the intent; the intent
					// check only decides whether it is shown.
					List<HotSpot> hotSpots = HotSpotHelper.getInstance(getApplication()).getClickHotspots();
					showHotSpot(hotSpots, true);
				}
				break;
			case 5:
				HPDefine.HPWPoint tempPoint = new HPDefine.HPWPoint();
				// Copies the center read with index 0 into index 1, so the lookup below runs for
				// that position.
				mMapView.getCenter(0, tempPoint);
				mMapView.setCenter(1, tempPoint);
				mMapWidget.update(true);
				layGoldfinger.setVisible(true);
				updateDistrictOrPoiName(1,NaviAppUtil.getString(R.string.search_no_result),null,-1);
				// Type 3 runs without a progress dialog; the name comes back on message 50000 or
				// 50001.
				getPoiInfor(tempPoint, 3,-1);
				// Only a code of 0 or less puts the returned text into lblAddress2 here.
				Object [] objects = getDistrictStr(tempPoint,false);
				int type = (Integer) objects[0];
				if(type <= 0) {
					HFLabelWidget lblPoiDistrict = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress2");
					lblPoiDistrict.setText((String)objects[1]);
				}
				break;
			case 36:
				Intent intent0 = getIntent();
				// Missing extras leave -1 as the coordinate.
				teambuyX = intent0.getLongExtra("x", -1);
				teambuyY = intent0.getLongExtra("y", -1);
				teambuyPoiName = intent0.getStringExtra("name");
				HPDefine.HPWPoint tempPoint_0 = new HPDefine.HPWPoint();
				tempPoint_0.setX(teambuyX);
				tempPoint_0.setY(teambuyY);
				mMapView.setCenter(1, tempPoint_0);
				mMapWidget.update(true);
				// Shows only the short POI panel, so the name and district updates below land in
				// lblAddress1 and lblAddress2.
				setPoiDisplayLay(false,true,false);
				String poiname = NaviAppUtil.getPoiName(teambuyPoiName);
				Object [] objects1 = getDistrictStr(tempPoint_0,false);
				int type1 = (Integer) objects1[0];
				if(type1 <= 0) {
					updateDistrictOrPoiName(0, (String)objects1[1],null,-1);
				} 
				updateDistrictOrPoiName(1, null, poiname,-1);
				break;
			default:
				setPoiDisplayLay(false,true,false);
				updateDistrictOrPoiName(1, NaviAppUtil.getString(R.string.search_no_result),null,-1);
				updateDistrictOrPoiName(2, null,null,-1);
				layGoldfinger.setVisible(true);
				break;
			}
		}
		HMIModeUtils.tryToUpdateKtmc(true);
	}
	// 点击热点点
	private boolean showHotSpot(HotSpot hotSpot, boolean shouldMoveMap) {
		boolean retVal = false;
		long _x = 0;
		long _y = 0;
		switch (hotSpot.getType()) {
		case KFELLOW:
			setPoiDisplayLay(false, false, false);
			// This local hides the field of the same name; displayKFellowInfo sets the field
			// itself.
			CldSapKPParm.CldKFellow kUserInfo = (CldSapKPParm.CldKFellow)hotSpot.getData();
			if (null != kUserInfo) {
				// Cleared so updateDistrictOrPoiName may add the district once to the new friend's
				// place label.
				setKDistrictName = false;
				_x = kUserInfo.getX();
				_y = kUserInfo.getY();
				displayKFellowInfo(hotSpot);
				setIconPosition();
				retVal = true;
			}
			break;
		case REPORT:
		case RC:
			setPoiDisplayLay(false, false, false);
			currentCldEventInfor = (CldEventInfo)hotSpot.getData();
			// Report and traffic events are centered on their Start point.
			_x = currentCldEventInfor.Start.getX();
			_y = currentCldEventInfor.Start.getY();
			displayEvent(currentCldEventInfor, currentCldEventInfor.Source, null);
			setIconPosition();
			retVal = true;
			NaviAppUtil.onUmengEvent("CMRC_CLICK");
			break;
		case NORVITIA: //电子眼视频缩略图点击
				CldNorvitiaInfo itsInfo = (CldNorvitiaInfo)hotSpot.getData();
				CldNorvitiaApi.showNorvitiaVideo(getContext(), itsInfo);
				retVal = true;
				// Forced false so the map stays where it is behind the video.
				shouldMoveMap = false;
				layGoldfinger.setVisible(true);
				NaviAppUtil.onUmengEvent("CMRC_NORVITIA_CLICK");
				break;
		default:
			retVal = false;
			break;
		}
		if (retVal) {
			if (shouldMoveMap) {
				HPDefine.HPWPoint tempPoint = new HPDefine.HPWPoint();
				tempPoint.setX(_x);
				tempPoint.setY(_y);
				mMapView.setCenter(1, tempPoint);
				mMapWidget.update(true);
			}
		}
		// Runs for every type, so the icon follows whatever layers are visible now.
		setIconPosition();
		return retVal;
	}
	/**
	 * Null or empty lists are ignored. The current event and friend are cleared first, and the
	 * list is kept for the chooser. One hotspot is shown directly, and several open alert 53 with
	 * the list as items, whose answer returns through onDialogItemClick.
	 */
	private void showHotSpot(List<HotSpot> list, boolean shouldMoveMap) {
		if (list != null && list.size() > 0) {
			currentCldEventBean = null;
			currentCldEventInfor = null;
			kUserInfo = null;
			listHotSpots = list;
			if (1 == list.size()) {
				setPoiDisplayLay(false, false, false);
				showHotSpot(list.get(0), shouldMoveMap);
			} else {
				updateDistrictOrPoiName(1, NaviAppUtil.getString(R.string.search_no_result),null,-1);
				updateDistrictOrPoiName(2, null,null,-1);
				mDialog = HMIModeUtils.showAlert(getContext(), "你要查看的是", null,
						listHotSpots.toArray(), this, 53,-1,true);
			}
		}
	}
	/**
	 * Sets the expanded POI panel, the short POI panel and the bottom toolbar; callers run
	 * setIconPosition afterwards because the icon offset depends on these.
	 */
	private void setPoiDisplayLay(boolean goldfinger1, boolean goldfinger,boolean bottommToolbar) {
		layGoldfinger1.setVisible(goldfinger1);
		layGoldfinger.setVisible(goldfinger);
		layBottommToolbar.setVisible(bottommToolbar);
	}
	/**
	 * Fills the K friend panel with name, speed, distance from the center read with index 0, and
	 * the district under the friend. The POI name arrives later from a type 3 lookup and is merged
	 * into lblPlace by updateDistrictOrPoiName case 1.
	 */
	private void displayKFellowInfo(HotSpot hotSpot) {
		kUserInfo = (CldSapKPParm.CldKFellow)hotSpot.getData();
		setDisplayRoadLay(true, false,false);
		HFImageWidget imgKDistanse = (HFImageWidget) HMIModeUtils
				.findWidgetByName(this, "imgKDistanse");
		HFLabelWidget lblDistanse = (HFLabelWidget) HMIModeUtils
				.findWidgetByName(this, "lblDistanse");
		HFLabelWidget lblName = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				this, "lblName");
		HFLabelWidget lblSpeed = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				this, "lblSpeedDisplay");
		HFLabelWidget lblPlace = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				this, "lblPlace");
		//地址
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		wPoint.setX(kUserInfo.getX());
		wPoint.setY(kUserInfo.getY());
		getPoiInfor(wPoint,3,-1);
		//距离
		HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
		sysEnv.getMapView().getCenter(0, cPoint);
		HPMathAPI mathAPI = sysEnv.getMathAPI();
		// Metres between friend and center, truncated to int before formatting.
		float distance = (float) mathAPI.getLengthByMeter(kUserInfo.getX(),
				kUserInfo.getY(), (int) cPoint.getX(), (int) cPoint.getY());
		// Labels are filled only when the name label exists and the friend has a name.
		if (null != lblName && (null != kUserInfo.getKuName())) {
			lblName.setText(kUserInfo.getKuName());
			lblSpeed.setText("速度 : " + HMIModeUtils.getKspeed(kUserInfo.getSpeed())
					+ "km/h");
			// Emptied so no place text from a previous friend remains.
			lblPlace.setText("");
			Object [] objects = getDistrictStr(wPoint, false);
			int type = (Integer) objects[0];
			if(type <= 0) {
				updateDistrictOrPoiName(0, (String)objects[1],null,-1);
				lblPlace.setText((String) objects[1]);
			}
			if(type <= 0) {
				lblPlace.setText((String) objects[1]);
			} 
			HMIModeUtils.setWidgetDrawable(imgKDistanse,
					(Integer) hotSpot.getDefaultImgData());
			lblDistanse.setText(NaviAppUtil.meterDisToString((int) distance,
					false));
		}
	}

	/**
	 * Caches the system environment, route API, map widget and global variables, sets cursor mode
	 * 1, and registers the panning, key, touch and gesture listeners that end in message 10027.
	 * onClose removes only the two panning listeners.
	 */
	private boolean initMapView() {
		resources = getContext().getResources();
		mSysEnv = NaviAppCtx.getHPSysEnv();
		routePlanAPI = mSysEnv.getRoutePlanAPI();
		mMapWidget = getMapWidget();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			mMapView.setCursorMode(1);
		}
		hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
		// Replaces the route API taken from mSysEnv with the one from the inherited sysEnv.
		routePlanAPI = sysEnv.getRoutePlanAPI();
		initializationBeansKey = HMIModeUtils.initializationBeansKey;
		hp_gvp = mSysEnv.getGlobalVars();
		HPMapEvent hPMapEvent = hp_gvp.getMapEvent();
		hPMapEvent.setOnPanningStartListener(new HMIOnPanningStartInterface());
		hPMapEvent.setOnPanningStopListener(new HMIOnPanningStopInterface());
		hPMapEvent.setOnKeyUpListener(new HmiOnKeyUpInterface());
		hPMapEvent.setOnKeyDownListener(new HmiOnKeyDownInterface());
		hPMapEvent.setOnTouchListener(new OnToucnListener());
		hp_gvp.setGestureRecognizerListener(new onGestureRecognizeListener());
		return true;
	}

	/**
	 * Receives ViewLoad replies and the share timeout. Messages arriving while another mode is
	 * current are dropped, so a lookup started here never acts on another screen. obj carries the
	 * raw POI name, cleaned by NaviAppUtil.getPoiName before use.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			HFModeWidget mode = HFModesManager.getCurrentMode();
			if (mode == null || TextUtils.isEmpty(mode.getName())
					|| !mode.getName().equals(TAG)) {
				return;
			}
			String poiName = (String)msg.obj;
			// Collecting uses the center read with index 2.
			HPDefine.HPWPoint wPoint = HMIModeUtils.getCurrentModeCenterPoint(2);
			poiName = NaviAppUtil.getPoiName(poiName);
			switch (msg.what) {
			// Success id set by getPoiInfor for types 0, 1 and 3; arg1 0 collects, 1 opens
			// CM_Mode_S6 with the panel's district and this name, 3 writes the POI name label.
			case 50000:
				switch (msg.arg1) {
				case 0:
					System.out.println("收藏--");
					if (HFModesManager.isShowingProgress()) {
						HFModesManager.closeProgress();
					}
					CldFavoritesUtil.collectProcess(CldModeB1.this,wPoint,poiName,2);
					break;
				case 1:
					if (HFModesManager.isShowingProgress()) {
						HFModesManager.closeProgress();
					}
					Context ctx = getContext();
					String modeName = HFModesManager.getCurrentMode().getName();
					System.out.println("详情详情详情详情详情1111 modeName--"+modeName);
					if(ctx != null) {
						Intent intent = new Intent(ctx,CM_Mode_S6.class);
						intent.putExtra("addr", getPoiDestrictInfor()[1]);
						intent.putExtra("poiNmame", poiName);
						HFModesManager.createMode(intent);  
					}
					break;
				case 3:
					updateDistrictOrPoiName(1,null,poiName,-1);
					break;
				default:
					break;
				}
			 break;	
			case 50001:
				// Failure id for the same lookups; the pending 50000 is removed so a queued
				// success cannot run after it, and the same arg1 actions still run with the name
				// received.
				ViewLoad.curAsynTag++;
				CldModeB1.this.handler.removeMessages(50000);
				switch (msg.arg1) {
				case 0:
					if (HFModesManager.isShowingProgress()) {
						HFModesManager.closeProgress();
					}
					CldFavoritesUtil.collectProcess(CldModeB1.this,wPoint, poiName,2);
					break;
				case 1:
					if (HFModesManager.isShowingProgress()) {
						HFModesManager.closeProgress();
					}
					Context ctx = getContext();
					System.out.println("ctxctxctxctxctx--"+ctx);
					if(ctx != null) {
						Intent intent = new Intent(ctx,CM_Mode_S6.class);
						intent.putExtra("addr", getPoiDestrictInfor()[1]);
						intent.putExtra("poiNmame", poiName);
						HFModesManager.createMode(intent);  
					}
					break;
				case 3:
					updateDistrictOrPoiName(1,null,poiName,-1);
					break;
				default:
					break;
				}
				break;
			// Success id for route lookups; only arg1 2 plans. arg2 above 0 is taken as the route
			// condition, otherwise the currently selected route way is used.
			case 50002:
				if (msg.arg1 == 2) {
					// msg.arg2：用户选择的路线规划条件 
					int mCondition ;
					if (msg.arg2 > 0) {
						mCondition = msg.arg2;
					} else {
						mCondition =  HMIMapSurround.getCurrentSelectRouteWays();
					}
					System.out.println("msg.arg2---"+msg.arg2);
					System.out.println("poiName ---"+poiName+"-----mCondition---"+mCondition);
					// operateType decides whether the point becomes origin, destination or
					// waypoint.
					planRoute(operateType, poiName,mCondition);
				} 
				break;
			case 50003:
				// The failure path removes the pending success and still plans, with no name for
				// the point.
				ViewLoad.curAsynTag++;
				handler.removeMessages(50002);
				if (msg.arg1 == 2) {
					int mCondition ;
					if (msg.arg2 > 0) {
						mCondition = msg.arg2;
					} else {
						mCondition =  HMIMapSurround.getCurrentSelectRouteWays();
					}
					planRoute(operateType, null,mCondition);
				}
				break;
			// Timeout posted by getPoiAndDistrict ten seconds after it starts; it closes the
			// progress and toasts when the district or POI name is still missing or the name is
			// still the placeholder.
			case 10115:
				if(districtName == null || poiName == null || poiName.equals("地图上的点")) {
					HFModesManager.closeProgress();
					isGettingShareInfos = false;
					Toast.makeText(NaviAppCtx.getCurrentContext(), NaviAppUtil
							.getString(R.string.timeout), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	}; 

	/**
	 * Opens CM_Mode_S6 for the point under the cursor, but only after a district answer and while
	 * no pan is running; otherwise a toast. If offline map data covers the point, the names shown
	 * in the panel are passed on directly. Otherwise, unless HMIModeUtils.isPromptNoNet() returns
	 * true, a type 1 lookup fetches the name and the handler opens S6.
	 */
	private void jumpToS6() {
		if (isGetAear&& !istranslate) {
			Intent intent = new Intent(getActivity(),CM_Mode_S6.class);
			HPDefine.HPWPoint wPoint = HMIModeUtils.getCurrentModeCenterPoint(2);
			boolean isExistPoi = NaviAppCtx.isOfflineMapExist(wPoint, null);
			System.out.println("WIDGET_ID_IMG_BGBBOTTOM--isExistPoi--"+isExistPoi);
			String[] poiInfos = getPoiDestrictInfor();
			String poiNameStr = poiInfos[0];
			String poiDestrictStr = poiInfos[1];
			if (isExistPoi) {
				intent.putExtra("addr", poiDestrictStr);
				intent.putExtra("poiNmame", NaviAppUtil.getPoiName(poiNameStr));
				HFModesManager.createMode(intent);  
			} else {
				if(!HMIModeUtils.isPromptNoNet()) {
					getPoiInfor(null,1,-1);
				}
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.getdatestring),
					Toast.LENGTH_SHORT).show();
		}
	}
	

	/**
	 * Central click dispatcher for every control bound in initControls. Each click restarts timer
	 * task 1. While HMIModeUtils.isDisplayMenu() is false the click only goes to onClickMe with
	 * layMenu. Otherwise HMIModeUtils and the cloud message helper may consume it before this
	 * mode's switch.
	 */
	private class HMIOnCtrlClickListener implements
	HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			mCldTimerHelper.startTask(1);
			if (!HMIModeUtils.isDisplayMenu()){
				HMIModeUtils.onClickMe(layMenu);
			} else { 
				if (HMIModeUtils.onCommClickHandler(CldModeB1.this, sender.getId(),
						mSysEnv,resources,getApplication())) {
					return;
				}
				HMIModeUtils.handleKClanDelayUpdate(sender.getId());
				if (cldCloudMsgHelper.onCtrlClick(sender)) {
					return;
				}
				switch (sender.getId()) {
				case WIDGET_ID_BTN_SEARCH:
					// Saved so onReEnter can restore the entry action after search returns.
					currentModeFlag = HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE;
					HMIModeUtils.onClickSearch(null);
					break;
				case WIDGET_ID_BTN_SENDCAR:
				case WIDGET_ID_BTN_SENDTOCAR1:
					// Type 2 ends in HMIModeUtils.sendToCar once both names arrive through message
					// 10114.
					getPoiAndDistrict(2);
					break;
				case WIDGET_ID_BTN_ROADDETAILS:// 路况详情
					HMIModeUtils.getRoadEventOrReportDetail(currentCldEventInfor);
					break;
				case WIDGET_ID_BTN_POI_UP_DETAILS:
				case WIDGET_ID_BTN_POI_BELOW_DETAILS:
					jumpToS6();
					break;
				case WIDGET_ID_IMG_ROAD_UP_ARROW:
				case WIDGET_ID_IMG_KFRIEND_UP_ARROW:
				case WIDGET_ID_IMG_REPORT_UP_ARROW:
				case WIDGET_ID_IMG_ROADCONSTRUCTION:
				case WIDGET_ID_IMG_BGBBOTTOM:
				case WIDGET_ID_IMG_BGBBOTTOM_:
					// Toggles the bottom toolbar, then places the icon again because its offset
					// includes the toolbar height.
					if (layBottommToolbar.getVisible()) {
						layBottommToolbar.setVisible(false);
						setIconPosition();
					} else {
						layBottommToolbar.setVisible(true);
						setIconPosition();
					}
					break;
			case WIDGET_ID_IMG_BGGOLD:
			case WIDGET_ID_IMG_POI_UP_ARROW:// POI向上三角箭头图标点击
					setPoiDisplayLay(true, false, true);
					setIconPosition();
					// Copies the short panel's name and district into the expanded panel so both
					// show the same POI.
					disPlayMore(0);
				break;
			case WIDGET_ID_IMG_BGGOLD1:
			case WIDGET_ID_IMG_POI_BELOW_ARROW:
					setPoiDisplayLay(false,true,false);
					setIconPosition();
					// Copies the expanded panel's texts back into the short panel.
					disPlayMore(1);
				break;
			case WIDGET_ID_BTN_SHARE:
				// Type 0 ends in share dialog 87 once message 10114 has both names.
				getPoiAndDistrict(0); 
				break;
			case WIDGET_ID_BTN_KWAY:
			case WIDGET_ID_BTN_KWAY1:
				// Type 1 ends in HMIModeUtils.kFriendToWay.
				getPoiAndDistrict(1);
				break;
			case WIDGET_ID_BTN_NEAR:
				// Around search needs a finished district lookup and searches around the center
				// read with index 2.
				if (isGetAear) {
					HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
					mMapView.getCenter(2, cPoint);
					HMIModeUtils.onAroundSearch(cPoint);
				} else {
					Toast.makeText(getActivity(), getString(R.string.getdatestring),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case WIDGET_ID_BTN_NAVI:
				HMIModeUtils.onClickNavigation();
				break;
			case WIDGET_ID_BTN_SERVICE:
				HMIModeUtils.onClickservice();
				break;
			case WIDGET_ID_BTN_MY:
				HMIModeUtils.onClickMe(layMenu);
				break;
			case WIDGET_ID_BTN_DESTINATION:
			case WIDGET_ID_BTN_DESTINATION_:
				if(CldOffLineMapHelper.isFastDoubleClick()) {//防止快速点击获取网络数据提示错误
					// Destination path: in test builds a sync record is logged, the destination is
					// pushed to the cloud, then getPoiNameAndPlanRoute starts planning.
					operateType = 1;
					CldKAccountAPI.getInstance().getSvrTime();
					// Fourteen-digit local timestamp, year first down to seconds.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					String datime = sdf.format(new Date(System.currentTimeMillis()));
					String poiName = getPoiDestrictInfor()[0];
					String content = CldTxtFileUtil.setTxtContent(7, poiName,
							HMIModeUtils.getCurrentKcode(CldModeB1.this), datime, "");
					try {
						if(NaviAppUtil.isTestVerson()) {
							CldLog.logToFile(NaviAppCtx.getSynchTxtFile(),content);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					CldCloudDestination.getInstance().sendToCloud();
					getPoiNameAndPlanRoute();
				}
				break;
			case WIDGET_ID_BTN_ORIGIN:
			case WIDGET_ID_BTN_ORIGIN_:
				// With a planned route, dialog 31 asks whether to set this point as the origin;
				// without one, reTurnToA resets to the current position and returns to A1.
				boolean isRoutede = HMIMapSurround.isPlanedRoute(sysEnv);
				if (isRoutede) {
					operateType = 0;
					mDialog = CldCustomDialogUtil.showDialog(
							getActivity(),
							31,CldModeB1.this);
				}
				else{
					reTurnToA();
				}
				break;
			case WIDGET_ID_BTN_THROUGH:
			case WIDGET_ID_BTN_THROUGH_:
				// Dialog 15 when waypoints already exist, 16 otherwise; both answers set
				// operateType 2 in onDialogItemClick.
				int count = routePlanAPI.getPassedCount();
				if (count > 0) {
					mDialog = CldCustomDialogUtil.showDialog(getActivity(),
							15,CldModeB1.this);
				} else {
					mDialog = CldCustomDialogUtil.showDialog(getActivity(),
							16,CldModeB1.this);
				}
				break;
			case WIDGET_ID_BTN_COLLECTION:
				saveCurrentPoi();
				break;
			case WIDGET_ID_BTN_FUCK:
			case WIDGET_ID_IMG_DH:
				//返回
				int position = hmiGvp.position;
				if (position == -1) {
					CM_Mode_M2.CurrentCategory = "";
					hmiGvp.fromModeName = "";
					HFModesManager.returnToMode("A1");
				} else if (position >= 0) {
					HMIModeUtils.viewModeChange();
				}
				mMapWidget.update(true);
				setViewModeDrawable();
				break;
			case WIDGET_ID_LBL_OFFLINELOAD:
				layOfflineMaps.setVisible(false);
				HMIModeUtils.enterLoadOrManageMap(0);
				break;
			case WIDGET_ID_BTN_SUPENDED:
				layOfflineMaps.setVisible(false);
				CldSimpleTips.CldOffLineMapTip.getInstance().setDisplayOfflineMapTip(false);
				break;
			// Switches traffic display; the map is redrawn here only when getRcmode() is false.
			case WIDGET_RD_BTN_CTMCWIDGET_SWIRCH:
			case WIDGET_RD_IMG_CTMCWIDGET_SWIRCH:
				kldtmcWidgetHelp.switchCTMC();
				if(!initializationBeansKey.getRcmode()) {
					mMapWidget.update(true);
				}
				break;
			default:
				break;
		}
		}
		}
	}
	/**
	 * 获取源点 目的地，以及途经点
	 * 0.起点，1.终点，2.途经点
	 */
	private void getPoiNameAndPlanRoute() {
		// A waypoint always starts a type 2 lookup. For origin or destination it starts with the
		// current condition when isCalculationPathValue() holds; otherwise dialog 0 asks for a
		// condition and onDialogItemClick continues.
		int mCondition =  HMIMapSurround.getCurrentSelectRouteWays();
		if (operateType == 2) {
			getPoiInfor(null,2,-1);
		} else {
			if (initializationBeansKey.isCalculationPathValue()) {
				getPoiInfor(null,2,mCondition);
			} else {
				switch (operateType) {
					case 0:
					case 1:
						mDialog = CldCustomDialogUtil
								.showDialog(
										getContext(),
										0,CldModeB1.this);
						break;
					default:
					break;
				}
			}
		}
	}
	/**
	 * 设置 起点,D点以及途径点
	 */
	private void planRoute(int type,String content,int mCondition) {
		// Any other type plans nothing.
		switch (type) {
		case 0:
			setStarted(mCondition,content);
			break;
		case 1:
			//目的地
			setDestinationed(mCondition,content);
			break;
		case 2:
			//途径点
			setPassed(mCondition,content);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Plans from the center read with index 0, named by the mode_m1_label_lbl_mylocation string,
	 * to the center read with index 2 under the looked-up name.
	 */
	private void setDestinationed(int condition, String destinationName) {
		HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
		HPRoutePlanAPI.HPRPPosition destinationed = new HPRoutePlanAPI.HPRPPosition();
		// 获取当前MapView中心点
		HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
		mMapView.getCenter(0, sPoint);
		// 停车点为当前位置
		started.setPoint(sPoint);
		started.setName(
				NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
		// 获取当前MapView中心点
		HPDefine.HPWPoint dPoint = new HPDefine.HPWPoint();
		mMapView.getCenter(2, dPoint);
		destinationed.setName(destinationName);
		destinationed.setPoint(dPoint);
		CldRouteUtil.calcRoute(this,started, null, destinationed,condition,
				3);
	}

	/**
	 * Without a planned route it resets instead; otherwise the center read with index 2 becomes
	 * the origin and the route planner's current destination is kept.
	 */
	private void setStarted(int condition,String startName) {
		HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
		HPRoutePlanAPI.HPRPPosition destinationed = new HPRoutePlanAPI.HPRPPosition();
		if (!HMIMapSurround.isPlanedRoute(mSysEnv)) {
			reTurnToA();
		}else {
			// 获取当前MapView中心点
			HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
			mMapView.getCenter(2, sPoint);
			started.setName(startName);
			started.setPoint(sPoint);
			HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
			pRpApi.getDestination(destinationed);
			CldRouteUtil.calcRoute(this, started, null, destinationed,
					condition, 3);
		}
	}

	/**
	 * Inserts the center read with index 2 as a waypoint between CldRoute's current start and
	 * destination; setUserOp(1) is set before the calculation.
	 */
	private void setPassed(int condition,String passName) {
		HPRoutePlanAPI.HPRPPosition passed = new HPRoutePlanAPI.HPRPPosition();
		HPDefine.HPWPoint pPoint = new HPDefine.HPWPoint();
		mMapView.getCenter(2, pPoint);
		passed.setName(passName);
		passed.setPoint(pPoint);
		UserOpRoute.getInstance().setUserOp(1);
		CldRouteUtil.calcRoute(this, CldRoute.getStart(), passed,
				CldRoute.getDestination(), condition,
				3);
	}

	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
		switch (dialogType) {
		case 0:
			// Button 4 plans nothing; other buttons map to a condition through
			// getClickRoutePlanContion.
			if (whichButton != 4) {
				int mCondition = HMIMapSurround.getClickRoutePlanContion(whichButton);
				getPoiInfor(null,2,mCondition);
			}
			break;
		case 15:
		case 16:
			operateType = 2;
			if (whichButton == 0) {
				getPoiNameAndPlanRoute();
			}
			break;
		case 30:
			if (whichButton == 0) {
				//键入名称并且提交
				HPDefine.HPWPoint wPoint = HMIModeUtils.getCurrentModeCenterPoint(2);
				CldFavoritesUtil.renamePoiCollected(NaviAppUtil.getPoiName(getPoiDestrictInfor()[0]), this, wPoint);
			}
			break;
		case 31:
			if (whichButton == 0) {
				operateType = 0;	
				getPoiNameAndPlanRoute();
			}
			else if (whichButton == 1) {
				reTurnToA();
			}
			break;
		case 53:
			// The index must fall inside the list kept by showHotSpot, e.g. a list of 3 accepts 0
			// to 2.
			if (listHotSpots != null && listHotSpots.size() > 0 && listHotSpots.size()-1 >= whichButton) {
				showHotSpot(listHotSpots.get(whichButton), true);
			}
			break;
		case 78:
			// Button 4 opens dialog 87; buttons 0 to 3 are sent as 1 to 4, e.g. button 2 sends 3.
			if (whichButton == 4) {
				mDialog = CldCustomDialogUtil.showDialog(
						getActivity(),
						87,CldModeB1.this);
			} else {
				HMIModeUtils.sendConnectedMessage(whichButton + 1,sharePoiName,districtName);
			}
			break;
		case 87:
			// Names shown in the panel win; an empty panel name falls back to sharePoiName, and an
			// empty panel district keeps districtName.
			String [] poiInfors = getPoiDestrictInfor();
			String poiName = poiInfors[0];
			String areaName = poiInfors[1];
			if (TextUtils.isEmpty(poiName)) {
				poiName = sharePoiName;
			}
			if(!TextUtils.isEmpty(areaName)) {
				districtName = areaName;
			}
			// When WifiApOp.isConnected() the buttons map straight to share types 0 to 4;
			// otherwise the list starts one entry later, so button 0 shares as type 1 and button 2
			// as type 3.
			if (WifiApOp.isConnected()) {
				switch (whichButton) {
				case 0:
					HMIModeUtils.sharePos(poiName, districtName,0);
					break;
				case 1:
					HMIModeUtils.sharePos(poiName,districtName,1);
					break;
				case 2:
					HMIModeUtils.sharePos(poiName,districtName,2);
					break;
				case 3:
					HMIModeUtils.sharePos(poiName,districtName,3);
					break;
				case 4:
					HMIModeUtils.sharePos(poiName,districtName,4);
					break;
				default:
					break;
				}
			} else {
				switch (whichButton) {
				case 0:
					HMIModeUtils.sharePos(poiName, districtName,1);
					break;
				case 1:
					HMIModeUtils.sharePos(poiName,districtName,2);
					break;
				case 2:
					HMIModeUtils.sharePos(poiName,districtName,3);
					break;
				case 3:
					HMIModeUtils.sharePos(poiName,districtName,4);
					break;
				default:
					break;
				}
			}
			break;
		case 90:
			CldSharePosBean  sharePos = (CldSharePosBean) CldShareTypeFactory
			.createObject(1);
			Bundle bundle = new Bundle();
			String [] poiInfors1 = getPoiDestrictInfor();
			String poiName1 = poiInfors1[0];
			String areaName1 = poiInfors1[1];
			if (!TextUtils.isEmpty(poiName1)) {
				sharePos.setPosName(poiName1);
			} else {
				sharePos.setPosName(sharePoiName);
			}
			sharePos.setkCode(HMIModeUtils.getCurrentKcode(CldModeB1.this));
			if (!TextUtils.isEmpty(areaName1)) {
				sharePos.setAreaName(areaName1);
			} else {
				sharePos.setAreaName(districtName);//区域名
			}
			bundle.putSerializable("sharePos", sharePos);
			// When connected, button 0 opens dialog 78; without a connection the eWeiMaMethord
			// entry moves up to button 0 and the share SDK to button 1.
			if (WifiApOp.isConnected()) {
				switch (whichButton) {
				case 0:
					mDialog = CldCustomDialogUtil.showDialog(getActivity(),
							78,CldModeB1.this);
					break;
				case 1:
					HMIModeUtils.eWeiMaMethord(sharePoiName);
					break;
				case 2:
					//SDK平台
					new CldUMengShare(getActivity(), mController,sharePoiName, 
							HMIModeUtils.getCurrentKcode(CldModeB1.this),districtName
							,null);
					break;
				default:
					break;
				}
			}else {
				switch (whichButton) {
				case 0:
					HMIModeUtils.eWeiMaMethord(sharePoiName);
					break;
				case 1:
					//SDK平台
					new CldUMengShare(getActivity(), mController,sharePoiName, 
							HMIModeUtils.getCurrentKcode(CldModeB1.this),districtName
							,null);
					break;
				default:
					break;
				}
			}
		break;
		case 92:
			HMIModeUtils.restartApp();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Returns to the current position: takes the center read with index 1, sets cursor mode 0 and
	 * that point as center 0, disables AGPS, makes it the route start, clears and saves the route,
	 * then returns to A1.
	 */
	private void reTurnToA() {
		 HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		 mMapView.getCenter(1, wPoint);
		 mMapView.setCursorMode(0);
	     mMapView.setCenter(0, wPoint);
	     mMapWidget.update(true);
	     CldLocator.enableAGps(false);
	     routePlanAPI.setStarted(wPoint, null);
	     routePlanAPI.clearRoute();
	     routePlanAPI.saveParams();
	     HFModesManager.returnToMode("A1");
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("onPauseonPause");
	}

	@Override
	protected boolean onUpdate() {
		mMapWidget.update(true);
		mMapWidget.update(true);
		return true;
	}

	// 显示路况或报料详情
	private void displayEvent(CldEventInfo cldEventInfo, int source, CldEventDetailBean cldEventDetailBean) {
		if (cldEventInfo == null) {
			return;
		}
		if (source == 0) {
			setDisplayRoadLay(false, true, false);
			if ((cldEventInfo.eventDesc != null && cldEventInfo.eventDesc.DistDesc != null
					&& cldEventInfo.eventDesc.DistDesc.length() > 0) || cldEventDetailBean != null) {
				CldEventDetail eventDetail = null;
				// Bean fields are copied into a CldEventDetail; UserDesc and EventDesc both come
				// from getEventDetailEventDesc.
				if (cldEventDetailBean != null) {
					eventDetail = new CldEventDetail();
					eventDetail.RoadDesc = cldEventDetailBean.getEventDes();
					eventDetail.DistDesc = cldEventDetailBean.getEventDetailDistDesc();
					eventDetail.EventTime = cldEventDetailBean.getEventDetailEventTime();
					eventDetail.UserDesc = cldEventDetailBean.getEventDetailEventDesc();
					eventDetail.EventDesc = cldEventDetailBean.getEventDetailEventDesc();
					eventDetail.UserName = cldEventDetailBean.getEventDetailUserName();
				}
				HFLabelWidget lblTrafficjam = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblTrafficjam");
				HFLabelWidget lblRoad = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblRoad");
				HFLabelWidget lblDistanse_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblDistanse_");
				HFLabelWidget lblRoadAddress = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblRoadAddress");
				HFLabelWidget lblPrompt = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPrompt");
				HFLabelWidget lblTime = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblTime");
				HFImageWidget imgKDistanse_ = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgKDistanse_");
				HFImageWidget imgRoadAddress = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgRoadAddress");
				HFImageWidget imgPrompt = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgPrompt");
				String rcDesc = CldKtmcUtil.getRcDescByEvent(cldEventInfo, 2);
				// Every label and image must exist; otherwise the panel keeps its old content.
				if (lblTrafficjam != null && lblRoad != null && lblDistanse_ != null && lblRoadAddress != null
						&& lblPrompt != null && lblTime != null && imgRoadAddress != null && imgPrompt != null
						&& imgKDistanse_ != null) {
					CldEventDesc eventDesc = cldEventInfo.eventDesc;
					lblTrafficjam.setText(rcDesc);
					HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
					wPoint.setX(cldEventInfo.Start.getX());
					wPoint.setY(cldEventInfo.Start.getY());
					String addr = "";
					if (eventDetail != null) {
						Log.d(TAG, "报料, 道路 : " + eventDetail.RoadDesc + ", 区域： " + eventDetail.DistDesc);
						// Address from road and district: either one alone when the other is
						// empty, or "road(district)" when both exist, e.g. road A and district B
						// give "A(B)".
						if (TextUtils.isEmpty(eventDetail.DistDesc)) {
							addr = eventDetail.RoadDesc;
						} else if (TextUtils.isEmpty(eventDetail.RoadDesc)) {
							addr = eventDetail.DistDesc;
						} else {
							addr = eventDetail.RoadDesc + "(" + eventDetail.DistDesc + ")";
						}
						String dateTime = HMIModeUtils.getReportTime(eventDetail.EventTime);
						if (!TextUtils.isEmpty(dateTime)) {
							lblTime.setText(dateTime);
						}
						lblRoadAddress.setText(eventDetail.UserName);
						lblPrompt.setText(eventDetail.UserDesc);
					} else {
						// Without a bean, the event description fills the prompt and a district
						// lookup at the event start gives the address.
						if (!TextUtils.isEmpty(eventDesc.EventDesc)) {
							lblPrompt.setText(eventDesc.EventDesc);
						}
						Object [] objects = getDistrictStr(wPoint, false);
						if ((Integer) objects[0] <= 0) {
							addr = (String) objects[1];
						}
					}
					if (!TextUtils.isEmpty(addr)) {
						lblRoad.setText(addr);
					} else {
						lblRoad.setText("");
					}
					//距离
					HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
					// Distance is measured from the center read with index 0 to the event start,
					// in metres truncated to int.
					sysEnv.getMapView().getCenter(0, cPoint);
					HPMathAPI mathAPI = sysEnv.getMathAPI();
					float distance = (float) mathAPI.getLengthByMeter((int) wPoint.getX(), (int) wPoint.getY(),
							(int) cPoint.getX(), (int) cPoint.getY());
					lblDistanse_.setText(NaviAppUtil.meterDisToString((int) distance, false));
					HMIModeUtils.setWidgetDrawable(imgKDistanse_, CldKtmcUtil.getIconDrawable(cldEventInfo, 6));
				}
			} else {
				HMIModeUtils.getRoadEventOrReportDetail(currentCldEventInfor);
			}
		} else {
			setDisplayRoadLay(false, false, true);
			HFLabelWidget lbllName_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lbllName_");
			HFImageWidget imgAccident = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgAccident");
			HFLabelWidget lblRoadConstruction = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
					"lblRoadConstruction");
			if (lbllName_ != null && imgAccident != null && lblRoadConstruction != null) {
				HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
				wPoint.setX(cldEventInfo.Start.getX());
				wPoint.setY(cldEventInfo.Start.getY());
				if (cldEventInfo.eventDesc != null && !TextUtils.isEmpty(cldEventInfo.eventDesc.EventDesc)) {
					lblRoadConstruction.setText(cldEventInfo.eventDesc.EventDesc);
				} else {
					String rcDesc = CldKtmcUtil.getRcDescByEvent(cldEventInfo, 0);
					lblRoadConstruction.setText(rcDesc);
				}
				if (cldEventInfo.eventDesc != null && cldEventInfo.eventDesc.DistDesc != null
						&& cldEventInfo.eventDesc.DistDesc.length() > 0) {
					// A numeric DistDesc is treated as a district id and resolved to its name; any
					// other text is shown as is.
					if (NaviAppUtil.isNumeric(cldEventInfo.eventDesc.DistDesc)) {
						String areaStr = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv,
								NaviAppUtil.parseInt(cldEventInfo.eventDesc.DistDesc), false);
						areaStr = NaviAppUtil.getPoiName(areaStr);
						lbllName_.setText(areaStr);
					} else {
						lbllName_.setText(cldEventInfo.eventDesc.DistDesc);
					}
				} else {
					Object [] objects = getDistrictStr(wPoint, false);
					if ((Integer) objects[0] <= 0) {
						lbllName_.setText((String) objects[1]);
					}
				}
				HMIModeUtils.setWidgetDrawable(imgAccident, CldKtmcUtil.getIconDrawable(cldEventInfo, 6));
			}
		}
	}

	@Override
	protected boolean onClose() {
		HMIModeUtils.setModeNum(false,0);
		HPGlobalVars hp_gvp = mSysEnv.getGlobalVars();
		HPMapEvent hPMapEvent = hp_gvp.getMapEvent();
		if(hPMapEvent != null) {
			hPMapEvent.setOnPanningStartListener(null);
			hPMapEvent.setOnPanningStopListener(null);
		}
		mCldTimerHelper.cancelTask(-1);
        hmiGvp.fromModeName = "";
        // Drops queued name replies; the handler would ignore them anyway once another mode is
        // current.
        handler.removeMessages(50000);
        handler.removeMessages(50001);
        HPDefine.HPWPoint pt = HMIModeUtils.getCurrentModeCenterPoint(1);
		hmiGvp.lastPoint.setX(pt.getX());
		hmiGvp.lastPoint.setY(pt.getY());
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if(kldtmcWidgetHelp != null) {
			kldtmcWidgetHelp.recycleWidget();
			kldtmcWidgetHelp.setTmcSwitchListener(null);
			kldtmcWidgetHelp=null;
		}
		return true;
	}

	/**
	 * Collects at once with the panel's name when offline map data covers the point; otherwise a
	 * type 0 lookup fetches the name and the reply on 50000 or 50001 collects it.
	 */
	private void saveCurrentPoi() {
		HPDefine.HPWPoint wPoint = HMIModeUtils.getCurrentModeCenterPoint(2);
		boolean isExistPoi = NaviAppCtx.isOfflineMapExist(wPoint, null);
		String[] poiInfors = getPoiDestrictInfor();
		if (isExistPoi) {
			CldFavoritesUtil.collectProcess(this, wPoint, NaviAppUtil.getPoiName(poiInfors[0]), 2);
		} else {
			getPoiInfor(wPoint,0,-1);
		}
	}
	
	@Override
	protected boolean onReEnter() {
		if (layMenu != null) {
			layMenu.setVisible(false);
		}
		
		// Only positive values are written back; -1 means search was never pressed here.
		if (currentModeFlag > 0) {
			HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = currentModeFlag;
		}
		if (HFModesManager.getCurrentMode().getName() == null
				|| HFModesManager.getCurrentMode().getName().equals("B1")) {
			HMIMapSurround.cuurrentModeId = 1;
			if (hmiGvp.position == -1) {
				mCldTimerHelper.cancelTask(-1);
			}
			HMIModeUtils.updateZoomAndIn(this);
			// Zero coordinates mean onStop saved nothing.
			if(mNearPoint != null && (mNearPoint.getX() >0 || mNearPoint.getY() >0)) {
				hmiGvp.nearPoint.setX(mNearPoint.getX());
				hmiGvp.nearPoint.setY(mNearPoint.getY());
			}
			mSysEnv = NaviAppCtx.getHPSysEnv();
			HMIModeUtils.setThroughWidgetEnable();
			mCldTimerHelper.startTask(1);
			// Coming back from M22 resets to the short POI panel, refreshes names for the center
			// and returns to the browse position -1.
			if (hmiGvp.fromModeName.equals("M22")) {
				layBbottom.setVisible(false);
				layBbottom_.setVisible(false);
				layRoadConstruction.setVisible(false);
				setDisplayRoadLay(false,false,false);
				setPoiDisplayLay(false,true,false);
				HMIModeUtils.setWidgetDrawable((HFImageWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_IMG_DH), 40860);
				getPoiInfor(null, 3, -1);
	    		getDistrictStr(null,false); 
				hmiGvp.position = -1;
				currentPosition = -2;
			} else {
				if(mCurrentPonit != null && (mCurrentPonit.getX() > 0 || mCurrentPonit.getY() > 0)) {
					mMapView.setCenter(1, mCurrentPonit);
				}
				// -2 is the unset value, so only a saved position is written back.
				if(currentPosition >= -1) {
					hmiGvp.position = currentPosition;
				}
			}
			// Layer 10018 and widget 10013 are looked up by id here, not through the fields filled
			// in initControls.
			HFLayerWidget layCenterControl = HMIModeUtils.findLayerById(this, 10018);
			if(layCenterControl != null && layCenterControl.getVisible()) {
				layCenterControl.setVisible(false);
				HFImageWidget imgFrosting = (HFImageWidget) HMIModeUtils.findWidgetById(
												this, 10013);
				if(imgFrosting != null) {
					imgFrosting.setVisible(false);
				}
				
			}
			HFLayerWidget layFunction = HMIModeUtils.findLayerById(this, 10022);
			if(layFunction != null) {
				layFunction.setVisible(false);
			}
			mMapView.setCursorMode(1);
			mMapWidget.update(true);
			// Satellite info is hidden while the expanded POI panel is showing, as setIconPosition
			// does.
			if(layGoldfinger1.getVisible()) {
				laySatellite.setVisible(false);
			} else {
				laySatellite.setVisible(true);
			}
			if(kldtmcWidgetHelp != null) {
				kldtmcWidgetHelp.showCTMCWidget(new int[]{WIDGET_RD_LAY_CTMCWIDGET,WIDGET_RD_IMG_CTMCWIDGET_SWIRCH,-1}, true);
			}
		} 
		return false;
	}

	public boolean onPanEvent(HPVector2D downPoint, HPVector2D movePoint) {
		return false;
	}

	@Override
	public void onStop() {
		System.out.println("onStoponStop");
	    if(hmiGvp.nearPoint != null && (hmiGvp.nearPoint.getX() >0 || hmiGvp.nearPoint.getY() >0)) {
	    	mNearPoint.setX(hmiGvp.nearPoint.getX());
	    	mNearPoint.setY(hmiGvp.nearPoint.getY());
		} else {
			HPDefine.HPWPoint wPoint_ = new HPDefine.HPWPoint();
			mMapView.getCenter(0, wPoint_); 
			mNearPoint.setX(wPoint_.getX());
			mNearPoint.setY(wPoint_.getY());
		}
	    HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
	    mMapView.getCenter(2, wPoint);
	    mCurrentPonit.setX(wPoint.getX());
	    mCurrentPonit.setY(wPoint.getY());
	    currentPosition = hmiGvp.position;
		mCldTimerHelper.cancelTask(-1);
		super.onStop();
	}

    /**
     * Binds the message listener, the shared click listener and every layer field; initHeight,
     * setIconPosition and all click handling depend on what is filled here.
     */
    protected void initControls() { 
		setOnMessageListener(new HMIOnMessageListener());
		HMIOnCtrlClickListener ctrlClickListener = new HMIOnCtrlClickListener();
		cldCloudMsgHelper = new CldCloudMsgHelper(this,ctrlClickListener);
		layRoadConstruction = HMIModeUtils.findLayerByName(this, "layRoadConstruction");
		layicon = HMIModeUtils.findLayerByName(this,"layicon");
		layGoldfinger1 = HMIModeUtils.findLayerByName(this,"layGoldfinger1");
		layGoldfinger = HMIModeUtils.findLayerByName(this,"layGoldfinger");
		layBottommToolbar  = HMIModeUtils.findLayerByName(this,"layBottommToolbar");
		layOfflineMaps  = HMIModeUtils.findLayerByName(this,"layOfflineMaps");
		layFunction = HMIModeUtils.findLayerByName(this, "layFunction");
		layBbottom = HMIModeUtils.findLayerByName(this, "layBbottom");
		layBbottom_ = HMIModeUtils.findLayerByName(this, "layBbottom_");
		layCenterControl = HMIModeUtils.findLayerByName(this, "layCenterControl");
		layFrosting = HMIModeUtils.findLayerByName(this, "layFrosting");
		laySatellite = HMIModeUtils.findLayerByName(this, "laySatellite");
		btnKeyCall = (HFButtonWidget) HMIModeUtils.findWidgetByName(this,"btnKeyCall");
		// Common controls first, then this screen's ids, all served by the same listener.
		HMIModeUtils.initCommonControls(this, ctrlClickListener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_FUCK, this,
				"btnFuck", ctrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_IMG_DH, this,
				"imgDH", ctrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_SEARCH, this,
				"btnSearch", ctrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_ROADDETAILS, this,
				"btnTrue_", ctrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_IMG_ROAD_UP_ARROW, this,
				"imgUparrow", ctrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_IMG_KFRIEND_UP_ARROW, this,
				"imgUparrow3", ctrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_IMG_REPORT_UP_ARROW, this,
				"imgUparrow4", ctrlClickListener, true,true); 
		HMIModeUtils.initControl(WIDGET_ID_IMG_BGBBOTTOM_, this,
				"imgBGBbottom_", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_IMG_BGBBOTTOM, this,
				"imgBbottom", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_IMG_ROADCONSTRUCTION, this,
				"imgRoadConstruction", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_IMG_POI_BELOW_ARROW, this,
				"imgUparrow2", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_IMG_POI_UP_ARROW, this,
				"imgUparrow1", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_POI_UP_DETAILS, this,
				"btnDetails1", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_SENDCAR, this,
				"btnSendCar", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_SENDTOCAR1, this,
				"btnSendCar1", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_KWAY, this,
				"btnKWay", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_KWAY1, this,
				"btnKWay1", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_SHARE, this,
				"btnShare", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_POI_BELOW_DETAILS, this,
				"btnDetails", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_DESTINATION, this,
				"btnDestination", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_DESTINATION_, this,
				"btnDestination1", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_THROUGH_, this,
				"btnThrough1", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_ORIGIN_, this,
				"btnOrigin1", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_NEAR, this,
				"btnAmbitus", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_NAVI, this,
				"btnPathProgram", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_SERVICE, this,
				"btnService", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_MY, this,
				"btnmore", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_COLLECTION, this,
				"btnMyCollect", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_IMG_BGGOLD1, this,
				"imgBGGold1", ctrlClickListener, true,true);
		HMIModeUtils.initControl(WIDGET_ID_IMG_BGGOLD, this,
				"imgBGGold", ctrlClickListener, true,true);
		HFImageWidget imgUpdate1 = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgUpdate1");
		if(imgUpdate1 != null) {
			imgUpdate1.setVisible(false);
		}
		HFImageWidget imgUpdate_ = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgUpdate_");
		if(imgUpdate_ != null) {
			imgUpdate_.setVisible(false);
		}
		HFImageWidget imgUparrow2 = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgUparrow2");
		HMIModeUtils.setWidgetDrawable(imgUparrow2, 53170);
		HMIModeUtils.initControl(WIDGET_ID_LBL_OFFLINELOAD, this, "lblOfflineMaps2", ctrlClickListener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_SUPENDED, this, "btnSuspended", ctrlClickListener);
		HMIModeUtils.initLayer(WIDGET_RD_LAY_CTMCWIDGET, this, "layRoadSwitch",true);
		HMIModeUtils.initControl(WIDGET_RD_BTN_CTMCWIDGET_SWIRCH, this, "btnRoadSwitch",ctrlClickListener);
		HMIModeUtils.initControl(WIDGET_RD_IMG_CTMCWIDGET_SWIRCH, this, "imgRoadSwitch",ctrlClickListener);
	}

	/**
	 * Hides the menu layer "layFrosting1", the three road panels and the center, POI, toolbar and
	 * function layers.
	 */
	protected void initLayersId() { 
		layMenu = getLayer("layFrosting1");
		if (layMenu != null) {
			layMenu.setVisible(false);
		}
		setDisplayRoadLay(false,false,false);
		initWigetDisplay(false,false,false,false,false);
	}
	
	/**
	 * Sets center control, expanded POI, short POI, toolbar and function layers in one call.
	 */
	private void initWigetDisplay(boolean centerControl,boolean goldfinger1,boolean goldfinger,boolean bottommToolbar,boolean function) {
		layCenterControl.setVisible(centerControl);
		layGoldfinger1.setVisible(goldfinger1);
		layGoldfinger.setVisible(goldfinger);
		layBottommToolbar.setVisible(bottommToolbar);
		layFunction.setVisible(function);
	}
	
    /**
     * Shows at most the panels asked for: K friend (layBbottom), report (layBbottom_) and road
     * construction.
     */
    private void setDisplayRoadLay(boolean kFriend, boolean report, boolean roadConstruction) {
    	layBbottom.setVisible(kFriend);
    	layBbottom_.setVisible(report);
    	layRoadConstruction.setVisible(roadConstruction);
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			// 返回键抬起
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				if (!HFModesManager.isShowingProgress()) {
					handler.removeMessages(50000);
					hmiGvp.currentRPPosition = null;
					HFModesManager.returnMode();
					return true;
				}
				if (HMIMapSurround.isPlaningRoute()) {
					HFModesManager.closeProgress();
					HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
					pRpApi.cancelRouteCalc();
					isCilckBack = true;
					return true;
				}
				if (isGettingShareInfos) {
					HFModesManager.closeProgress();
					isGettingShareInfos = false;
					handler.removeMessages(10115);
					return true;
				}
			} else if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				handler.removeMessages(50000);
				hmiGvp.currentRPPosition = null;
			return EngineeringModeUtil.screenShot(getContext(), mMapWidget);
			}
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

    public class HmiOnKeyUpInterface implements HPMapEvent.HPOnKeyUpInterface {
        @Override
        public int OnKeyUp(HPWidgetEvent.HPWidgetEventArgument event) {
        	// Key release ends a pan and posts 10027 so names refresh for the new center.
        	istranslate = false;
        	HFModesManager.sendMessage(null,10027, 0, null);
            return 0;
        }
    }
    /**
     * True while the map is panning: OnPanningStart sets it, and key release, panning stop, double
     * and multi-finger taps and message 10028 clear it. jumpToS6 refuses while it is set, and
     * message 10027 picks its branch by it.
     */
    boolean istranslate = false;
    protected class OnToucnListener implements HPMapEvent.HPOnToucnInterface {
        @Override
        public boolean OnTouch(HPWidgetEvent.HPWidgetEventArgument event)
        {
            // Only event subtype 2 refreshes the map; the touch is never consumed.
            if(event.getEventSubtype() == 2){
            	HMIModeUtils.updateMap();
            }
            return false;
        }
    }
    protected class OnJumpListener implements HPMapEvent.HPOnJumpInterface   
    {
        public boolean OnJump(HPDefine.HPPoint pintCenter) {
        	HMIModeUtils.updateMap();
            return false;
        } 
    }
    public class HmiOnKeyDownInterface implements HPMapEvent.HPOnKeyDownInterface {
        public int OnKeyDown(HPWidgetEvent.HPWidgetEventArgument event) { 
            return 0;
        }
    }

	// 地图平移

	public class HMIOnPanningStartInterface implements
			HPMapEvent.HPOnPanningStartInterface {

		@Override
		public boolean OnPanningStart() {
			Log.i(TAG, "OnPanningStart");
			System.out.println("HMIOnPanningStartInterfaceHMIOnPanningStartInterface--");
			if(!istranslate) {
				istranslate = true;
				isGetAear = false;
				HMIModeUtils.tryToUpdateKClanEvent(false);
				setPoiDisplayLay(false,true,false);
				setDisplayRoadLay(false,false,false);
				setIconPosition();
			}
			return false;
		}
	}
	public interface HPOnGestureEventInterface {
		public int OnGestureEvent(HPDefine.HPPoint point, int type,
				int eventSubType);
	}
	// 地图平移结束
	public class HMIOnPanningStopInterface implements
			HPMapEvent.HPOnPanningStopInterface {

		@Override
		public int OnPanningStop() {
			Log.i(TAG, "OnPanningStop");
			istranslate = false;
			System.out.println("HMIOnPanningStopInterfaceHMIOnPanningStopInterface--");
			HFModesManager.sendMessageDelayed(null,10027, null, null,500);
			return 0;
		}

	}
	/**
	 * Layer tops captured once by initHeight from the layout; setIconPosition offsets from these
	 * originals, not from bounds it has already moved.
	 */
	int goldfingerTop = 0;
	int goldfingerTop1 = 0;
	int iconTop = 0;
	int iconBottom = 0;
	int kFriendTop = 0;
	int reportTop = 0;
	int roadTop = 0;
	/**
	 * Leaves every value at 0 when any layer is missing; iconBottom is the icon layer's top plus
	 * its height.
	 */
	private void initHeight() {
		if(layGoldfinger == null || layGoldfinger1 == null || layBbottom == null 
				|| layBbottom_ == null || layRoadConstruction == null || layicon == null) {
			return;
		}
		goldfingerTop = layGoldfinger.getBound().getTop();
		goldfingerTop1 = layGoldfinger1.getBound().getTop();
		kFriendTop = layBbottom.getBound().getTop();
		reportTop = layBbottom_.getBound().getTop();
		roadTop = layRoadConstruction.getBound().getTop();
		iconTop = layicon.getBound().getTop();
		iconBottom = layicon.getBound().getTop()+layicon.getBound().getHeight();
	}
	
	/**
	 * Places the icon layer above the visible panel, tested in this order: report, K friend, short
	 * POI, expanded POI, road construction, toolbar alone, nothing. When the toolbar also shows,
	 * the panel itself is lifted by the toolbar height less 15 scaled pixels. With the expanded
	 * POI panel the icon, key call, satellite and traffic switch are hidden.
	 */
	private void setIconPosition() {
		// The smaller scale factor keeps the 20 and 15 pixel margins in proportion.
		float scaleFactor = Math.min(getXScaleFactor(), getYScaleFactor()); 
		HFWidgetBound bound = new HFWidgetBound();
		HFWidgetBound bound1 = layicon.getBound();
		bound.setBound(bound1);
		HFWidgetBound bound_ = new HFWidgetBound();
		HFWidgetBound bound1_ = layRoadConstruction.getBound();
		bound_.setBound(bound1_);
		HFWidgetBound bound_k = new HFWidgetBound();
		HFWidgetBound bound1_k = layBbottom.getBound();
		bound_k.setBound(bound1_k);
		HFWidgetBound bound_r = new HFWidgetBound();
		HFWidgetBound bound1_r = layBbottom_.getBound();
		bound_r.setBound(bound1_r);
		int defaultHeight = 20;
		if(layBottommToolbar.getVisible() && layBbottom_.getVisible()){
			layicon.setVisible(true);
			layFunction.setVisible(false);
	    	btnKeyCall.setVisible(true);
	    	laySatellite.setVisible(true);
	    	HMIModeUtils.setLayerVisible(this, WIDGET_RD_LAY_CTMCWIDGET, true);
	    	// E.g. iconTop 600, iconBottom 700, reportTop 900, toolbar 100, scale 1: icon top 600
	    	// + 200 - 20 - 100 = 680 and report top 900 - 100 + 15 = 815.
	    	bound.setTop(iconTop - (iconBottom-reportTop) - defaultHeight - layBottommToolbar.getBound().getHeight());
	    	bound_r.setTop(reportTop - layBottommToolbar.getBound().getHeight() + (int)(15 * scaleFactor));
	    	layBbottom_.setBound(bound_r);
			HMIModeUtils.setWidgetDrawable((HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgUparrow4"), 53170);
	    } else if(layBbottom_.getVisible()) {
	    	// E.g. iconTop 600, iconBottom 700, reportTop 900, scale 1: 600 + 200 - 20 = 780, so
	    	// the icon's bottom sits 20 pixels above the report panel.
	    	bound.setTop(iconTop - (iconBottom-reportTop) - (int)(defaultHeight * scaleFactor));
	    	bound_r.setTop(reportTop);
	    	layBbottom_.setBound(bound_r);
			HMIModeUtils.setWidgetDrawable((HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgUparrow4"), 53160);
	    	layicon.setVisible(true);
	    	layFunction.setVisible(false);
	    	btnKeyCall.setVisible(true);
	    	laySatellite.setVisible(true);
	    	HMIModeUtils.setLayerVisible(this, WIDGET_RD_LAY_CTMCWIDGET, true);
		} else if(layBottommToolbar.getVisible()&&layBbottom.getVisible()) {
			layicon.setVisible(true);
			layFunction.setVisible(false);
	    	btnKeyCall.setVisible(true);
	    	laySatellite.setVisible(true);
	    	bound.setTop(iconTop - (iconBottom-kFriendTop)- (int)(defaultHeight * scaleFactor) - layBottommToolbar.getBound().getHeight());
	    	bound_k.setTop(kFriendTop - layBottommToolbar.getBound().getHeight() + (int)(15 * scaleFactor));
	    	layBbottom.setBound(bound_k);
			HMIModeUtils.setWidgetDrawable((HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgUparrow3"), 53170);
			HMIModeUtils.setLayerVisible(this, WIDGET_RD_LAY_CTMCWIDGET, true);
		} else if(layBbottom.getVisible()) {
			bound.setTop(iconTop - (iconBottom-kFriendTop) - (int)(defaultHeight * scaleFactor));
			bound_k.setTop(kFriendTop);
			layBbottom.setBound(bound_k);
			HMIModeUtils.setWidgetDrawable((HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgUparrow3"), 53160);
			layicon.setVisible(true);
			layFunction.setVisible(false);
			btnKeyCall.setVisible(true);
			laySatellite.setVisible(true);
			HMIModeUtils.setLayerVisible(this, WIDGET_RD_LAY_CTMCWIDGET, true);
		} else if(layGoldfinger.getVisible()) {
			bound.setTop(iconTop - (iconBottom-goldfingerTop)- (int)(defaultHeight * scaleFactor));
			layicon.setVisible(true);
			layFunction.setVisible(false);
	    	btnKeyCall.setVisible(true);
	    	laySatellite.setVisible(true);
	    	HMIModeUtils.setLayerVisible(this, WIDGET_RD_LAY_CTMCWIDGET, true);
		} else if(layGoldfinger1.getVisible()) {
			bound.setTop(iconTop - (iconBottom-goldfingerTop1)- (int)(defaultHeight * scaleFactor));
			layicon.setVisible(false);
			layFunction.setVisible(false);
	    	btnKeyCall.setVisible(false);
	    	laySatellite.setVisible(false);
	    	HMIModeUtils.setLayerVisible(this, WIDGET_RD_LAY_CTMCWIDGET, false);
		}  else if(layBottommToolbar.getVisible()&&layRoadConstruction.getVisible()) {
			layicon.setVisible(true);
			layFunction.setVisible(false);
	    	btnKeyCall.setVisible(true);
	    	laySatellite.setVisible(true);
	    	bound.setTop(iconTop- layBottommToolbar.getBound().getHeight()- (int)(defaultHeight * scaleFactor));
	    	bound_.setTop(roadTop - layBottommToolbar.getBound().getHeight() + (int)(15 * scaleFactor));
	    	layRoadConstruction.setBound(bound_);
			HMIModeUtils.setWidgetDrawable((HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgUparrow"), 53170);
			HMIModeUtils.setLayerVisible(this, WIDGET_RD_LAY_CTMCWIDGET, true);
		} else if(layRoadConstruction.getVisible()) {
			layicon.setVisible(true);
			bound.setTop(iconTop - (iconBottom-roadTop)- (int)(defaultHeight * scaleFactor));
			bound_.setTop(roadTop);
			layRoadConstruction.setBound(bound_);
			HMIModeUtils.setWidgetDrawable((HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgUparrow"), 53160);
			layFunction.setVisible(false);
			btnKeyCall.setVisible(true);
			laySatellite.setVisible(true);
			HMIModeUtils.setLayerVisible(this, WIDGET_RD_LAY_CTMCWIDGET, true);
		} else if(layBottommToolbar.getVisible()) {
			layicon.setVisible(true);
			bound.setTop(iconTop - (iconBottom-roadTop- (int)(defaultHeight * scaleFactor)));
			bound_.setTop(roadTop);
			layRoadConstruction.setBound(bound_);
			layFunction.setVisible(false);
			btnKeyCall.setVisible(true);
			laySatellite.setVisible(true);
			HMIModeUtils.setLayerVisible(this, WIDGET_RD_LAY_CTMCWIDGET, true);
		}
		else {
			layicon.setVisible(true);
			bound.setTop(iconTop);
			bound_.setTop(roadTop);
			layRoadConstruction.setBound(bound_);
			layRoadConstruction.invalidate();
			layFunction.setVisible(false);
	    	btnKeyCall.setVisible(true);
	    	laySatellite.setVisible(true);
	    	HMIModeUtils.setLayerVisible(this, WIDGET_RD_LAY_CTMCWIDGET, true);
		}
		layicon.setBound(bound);
		layicon.invalidate(); 
	}
    private void setViewModeDrawable() {
			 HFImageWidget imgDH = (HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgDH");
			 HMIModeUtils.setWidgetDrawable(imgDH, 40860);
	}
    /**
     * Shows the download prompt only when the tip is enabled, message 10047 has stored a district
     * id and name, and the map manager reports status 0 for that district's province.
     */
    private void updateOfflineMapPrompt() {
		if (CldSimpleTips.CldOffLineMapTip.getInstance().isDisplayOfflineMapTip() && !TextUtils.isEmpty(currentDistrictName) && currentDistrictId > 0 ) {
			long proviceID = HMIModeUtils.getProviceIDByCityID(currentDistrictId);
			int downResult = CnvMapMgr.getInstance().getMapStatusByNo(proviceID+"");
			if(downResult == 0) {
				layOfflineMaps.setVisible(true);
			} else {
				layOfflineMaps.setVisible(false);
			}
		} else {
			layOfflineMaps.setVisible(false);
		}
	}
    /**
     * Registers two periodic tasks in list order, message 100 every 1000 ms and 50014 every 15000
     * ms, then starts task 1.
     */
    private void initTimer() {
		mCldTimerHelper = new CldTimerHelper();
		mCldTimerHelper.setmTaskListener(mTaskListener);
		for (int i = 0; i < 2; i++) {
			switch (i) {
			case 0:
				msgIdLst.add(100);
				periodLst.add((long) 1000);
				break;
			case 1:
				msgIdLst.add(50014);
				periodLst.add((long) 15000);
				break;
			default:
				break;
			}
		}
		mCldTimerHelper.setMsgIdLst(msgIdLst);
		mCldTimerHelper.setPeriodLst(periodLst);
		mCldTimerHelper.addTask();
		mCldTimerHelper.startTask(1);
	}
	// TimerTask回调 对2个操作进行分发
	CldTimerHelper.TaskListener mTaskListener = new CldTimerHelper.TaskListener() {
		@Override
		public void onTimer(int result) {
			switch (result) {
			case 100://GPS
				HMIModeUtils.displayGPS(CldModeB1.this);
				mCldTimerHelper.startTask(0);
				break;
			case 50014:
				if(HFModesManager.isShowingProgress()) {
					mCldTimerHelper.startTask(1);
					return;
				}
				HMIModeUtils.checkGpsRate(mCldTimerHelper);
				break;
			}
		}
	};
	// TimerTask 回调结束
	public void getPoiAndDistrict(int type) {
		if(!HMIModeUtils.isPromptNoNet()) {
			HPDefine.HPWPoint point = HMISearchUtils.getCenterWPoint(sysEnv);
			HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
			HFModesManager.showProgress("请稍候...");
			isGettingShareInfos = true;
			handler.sendEmptyMessageDelayed(10115, 10 * 1000);
			// Cleared so 10114 cannot act on names from an earlier request.
			districtName = null;
			sharePoiName = null;
			HMISearchUtils.getDistrictIDByCoord(point, lpDistrictID, -100,
					new HMICoreRecall.CLDGetCity() {
						@Override
						public void playCityRoadevent(int lDistrictID, String tag) {
							// District ids of 0 or less post nothing, and only the timeout then
							// ends the wait.
							if (lDistrictID > 0) {
								districtName = HMIModeUtils
										.cnv_hmi_GetAdaptiveDistrictName(sysEnv, lDistrictID, true);
								districtName = TextUtils.isEmpty(districtName) ? null : districtName;
								Bundle bundle = new Bundle();
								bundle.putString("poiname", sharePoiName);
								bundle.putString("districtname", districtName);
								bundle.putInt("type", type);
								CldModeB1.this.sendMessage(10114, bundle);
							}
						}
					}, false);
			HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
			// Searches within 200 around the point; an empty result becomes the placeholder
			// "地图上的点", which the timeout still treats as missing.
			pPOISearchApi.asyncGetNearestName(point, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

					@Override
					public void OnGetNearestInfo(int result, int index,
							String poiName, int flag) {
						sharePoiName = TextUtils.isEmpty(poiName) ? "地图上的点": poiName;
						Bundle bundle = new Bundle();
						bundle.putString("poiname", sharePoiName);
						bundle.putString("districtname", districtName);
						bundle.putInt("type", type);
						CldModeB1.this.sendMessage(10114, bundle);
					}

				}, 0);
		}
	}

	/**
	 * Resolves the district at wPoint, or at center point 2 when it is null, and returns [code,
	 * text]. objects[0] holds the code. When it is 0 or less, isGetAear is set and objects[1] is
	 * the "no result" text. Otherwise objects[1] is the adaptive
	 * district name. 10047 is passed as the message id that the 10047 handler consumes.
	 */
	private Object [] getDistrictStr (HPDefine.HPWPoint wPoint,boolean isCache) {
		Object [] objects = new Object[2];
		HPDefine.HPWPoint point = wPoint == null ? HMIModeUtils.getCurrentModeCenterPoint(2) : wPoint;
		isGetAear = false;
		HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
	    // The reply id 10047 lets the listener show the district when the lookup answers later;
	    // isCache is passed through unchanged.
	    int [] ret = HMISearchUtils.getDistrictIDByCoord(point, lpDistrictID, 10047, null,isCache);
	    objects[0] = ret[0];
	    if (ret[0] <=0) {
			isGetAear = true;
		}
	    CldLog.p("ret[0]ret[0]--"+ret[0]);
	    if (ret[0] <= 0) {
	    	objects[1] = NaviAppUtil.getString(R.string.search_no_result);
		} else {
			String areastr = NaviAppUtil.getPoiName(HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv, lpDistrictID.getData(), false));
			objects[1] = areastr;
		}
	    return objects;
	}
	 /**
	  * Starts an asynchronous name lookup through ViewLoad at the given point, or the center read
	  * with index 1 when null. type sets progress text and reply ids: 0 (collect) and 1 (details)
	  * are delayed and reply on 50000/50001, 3 replies there without progress, 2 (route) replies
	  * on 50002/50003. Pending replies with the same ids are removed first so only the newest
	  * request answers.
	  */
	 private void getPoiInfor(HPDefine.HPWPoint wPoint_,int type,int mConditon) {
		HPDefine.HPWPoint wPoint = wPoint_ == null ? HMIModeUtils.getCurrentModeCenterPoint(1) : wPoint_;
		String progressInfor = "";
		boolean isShowProgress = true;
		switch (type) {
		case 0:
			progressInfor = "正在收藏...";
			break;
		case 1:
			progressInfor = "正在获取详情,请稍候...";
			break;
		case 2:
			// Waypoint edits show the recalculation text, others the calculation text.
			if (operateType == 2) {
				 progressInfor = "路径重新计算中...";
			} else {
				progressInfor = "正在计算路径...";
			}
			isShowProgress = true;
			break;
		case 3:
			isShowProgress = false;
			break;
		default:
			break;
		}
		viewLoad = new ViewLoad(wPoint,isShowProgress,progressInfor,type,mConditon);
		if (type ==0 || type == 1) {
			viewLoad.setDelay(true);
		}
		if(type ==0 || type == 1 || type == 3) {
			handler.removeMessages(50000);
			handler.removeMessages(50001);
			viewLoad.setMsgWhatSucced(50000);
			viewLoad.setMsgWhatFail(50001);
		} else if (type == 2) {
			handler.removeMessages(50002);
			handler.removeMessages(50003);
			viewLoad.setMsgWhatSucced(50002);
			viewLoad.setMsgWhatFail(50003);
		}
		viewLoad.setHandler(handler);
		viewLoad.showAsyn();
	}
	 @Override
		public void onResume() {
			if (CldCloudDestination.getInstance().isNeedsynchPrompty()
					&& !CldDialogActivity.isShowingDialog 
					&& !CldLocator.ismNeedCheckGpsSwitch()) {
				CldDialogActivity.isShowingDialog = true;
				Intent intent = new Intent();
				intent.putExtra("dialog", TAG);
				intent.setClass(getContext(), CldDialogActivity.class);
				HFModesManager.createMode(intent);
				getActivity().overridePendingTransition(R.anim.umeng_socialize_shareboard_animation_in,
						R.anim.umeng_socialize_shareboard_animation_out);
			}
			if (CldCloudDestination.getInstance().isNeedsynchPrompty()) { 
				HFModesManager.sendMessage(null, 10083, null, null);
			}
			// Unless the A1 banner is showing, the offline prompt is hidden in favor of the cloud
			// share banner.
			if(!CldCloudMsgHelper.isShowA1) {
				layOfflineMaps.setVisible(false);
				cldCloudMsgHelper.showCloudShareBanner(CldCloudMsgHelper.sySNum);
			}
			super.onResume();
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected class HMIOnMessageListener implements
	HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			Context mCtx = getContext();
			HFModeWidget modeWidget = HFModesManager.getCurrentMode();
			String modeName = null;
			if (modeWidget != null) {
				modeName = modeWidget.getName();
			}
			switch (msg.what) {
			case 10047:
			case 10052:
			case 10094:
			case 10095:
				if (mCtx == null || TextUtils.isEmpty(modeName)
						|| !modeName.equals(TAG)) {
					if(HFModesManager.isShowingProgress()) {
						HFModesManager.closeProgress();
					}
					return;
				}
				break;
			case 10083: //一键通
				// Opens the one-key-call dialog only when no route is planning and either no
				// progress shows or isAkeyOver is set; otherwise the call is cancelled and nothing
				// else runs.
				if(!CldRoute.isPlanningRoute()
						&& (!HFModesManager.isShowingProgress() || CldPhoneStateReceiver.isAkeyOver)) {
					CldPhoneStateReceiver.isAkeyOver = false;
					CldPhoneStateReceiver.cancle();
					if (!CldDialogActivity.isShowingDialog ) {
						CldDialogActivity.isShowingDialog = true;
						Intent intent = new Intent();
						intent.putExtra("dialog", TAG);
						intent.setClass(getContext(), CldDialogActivity.class);
						HFModesManager.createMode(intent);
						getActivity().overridePendingTransition(R.anim.umeng_socialize_shareboard_animation_in,
								R.anim.umeng_socialize_shareboard_animation_out);
					}
				} else {
					CldPhoneStateReceiver.cancle();
					return;
				}
				break;
			case 10084: 
				CldPhoneStateReceiver.cancle();
				Toast.makeText(getContext(), "没有收到一键通消息",
						Toast.LENGTH_SHORT).show();
				break;
			case 10159:
				CldCustomDialogUtil.showDialog(getContext(),92,CldModeB1.this);
				break;
			case 10145:
				if (!CldCloudMsgHelper.isShowA1) {
					layOfflineMaps.setVisible(false);
					cldCloudMsgHelper.showCloudShareBanner(CldCloudMsgHelper.sySNum);
				}
				break;
			default:
				break;
			}
			switch (msg.what) {
			case 1027:
			case 10000:
				mMapWidget.update(true);
				break;
			case 1030:
				HMIModeUtils.displaySatelliteInfo(CldModeB1.this);
				HMIGroupsCoupons groupsCoupons = HMIGroupsCoupons.getInstatnce();
				groupsCoupons.getDestinationVoiceData();
				if(kldtmcWidgetHelp!=null && HMIMapSurround.isPlanedRoute()) {
					kldtmcWidgetHelp.updateWidget();
				}else{
					CldKtmcUtil.getInstance().updateNoRouteSwitchStatus(CldModeB1.this,WIDGET_RD_IMG_CTMCWIDGET_SWIRCH);
				}
				break;
			case 1175: 
				if(mSlideMenu != null) {
					if(!mSlideMenu.isMainScreenShowing() && layMenu != null) {
						layMenu.setVisible(false);
					}
					mSlideMenu.closeMenu();
				}
				break;
			case 9999:
				Log.i(TAG, "OnHandleMessage, MSG_ID_CLICK_HOTSPOT");
				CldLog.p("点击热区点击热区");
				// Carries the clicked hotspots; an empty tap refreshes the names for the center
				// instead.
				List<HotSpot> hotSpots = (List<HotSpot>)msg.obj;
				if(hotSpots == null || hotSpots.size() == 0) {
					updateDistrictOrPoiName(2, null,null,-1);
					setIconPosition();
					return;
				}
				showHotSpot(hotSpots, true);
				break;
			case 10017: //路线规划失败
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				HMIRouteUtils.onRoutePlanFailed(CldModeB1.this, (Integer) msg.obj);
				break;
			case 10027: 
				System.out.println("HMIMessageId.MSG_ID_MOVE--istranslate"+istranslate);
				// While panning, hide the panels; once stopped, refresh names and call
				// tryToUpdateKClanEvent(true). Timer task 1 restarts either way.
				if(istranslate) {
					HMIModeUtils.tryToUpdateKClanEvent(false);
					setPoiDisplayLay(false,true,false);
					setDisplayRoadLay(false,false,false);
					setIconPosition();
				} else {
					updateDistrictOrPoiName(2, null,null,-1);
					HMIModeUtils.tryToUpdateKClanEvent(true);
				}
				mCldTimerHelper.startTask(1);
				break;
			case 10053:
				Toast.makeText(getActivity(),"已达最多收藏个数", Toast.LENGTH_SHORT).show();
				break;
			case 10047:
				// District answer for getDistrictStr: obj is the district id. Its name is shown,
				// then the id and name from getDistrictInfos(id, 2) are stored for
				// updateOfflineMapPrompt when both are valid, else the prompt is hidden.
				isGetAear = true;
				System.out.println("GetMsg 更新成功更新成功更新成功更新成功");
				if(msg.obj !=null) {
					String areaStr = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv,(Integer) msg.obj,false);
					areaStr = NaviAppUtil.getPoiName(areaStr);
					System.out.println("MSG_ID_UPDATE_DISTINFO areaStr"+areaStr);
					updateDistrictOrPoiName(0, areaStr,null,-1);
					int currentDistrictId_ = 0;
					String currentDistrictName_ = "";
					Object [] objects = HMIMapSurround.getDistrictInfos((Integer) msg.obj, 2);
					if(objects != null) {
						currentDistrictId_ = (Integer)objects[0];
						currentDistrictName_ = (String) objects[1];
					}
					if(currentDistrictId_ > 0  && !TextUtils.isEmpty(currentDistrictName_)) {
						currentDistrictId = currentDistrictId_;
						currentDistrictName = currentDistrictName_;
						updateOfflineMapPrompt();
					} else {
						layOfflineMaps.setVisible(false);
					}
				}
				break;
			case 10052:
				Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT).show();
				break;
			case 10015:
				//判断路径类型 是路径计算 还是路径修改
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				// Waypoint edits and entries from action 2 play a voice cue and return to A1;
				// other routes open CldModeA3 with B1 as the source.
				if(HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 2
						|| operateType == 2) {
					HPVoiceAPI voiceAPI = sysEnv.getVoiceAPI();
					voiceAPI.playGD();
					HFModesManager.returnToMode("A1",0);
					break;
				}
				hmiGvp.fromModeName = "B1";
				Intent intent0 = new Intent();
				intent0.setClass(getActivity(),CldModeA3.class);
				HFModesManager.createMode(intent0);
				break;
			case 10028:
				istranslate = false;
				updateDistrictOrPoiName(2, null,null,-1);
				break;
			case 10034:
				mMapWidget.update(true);
				if(kldtmcWidgetHelp != null) {
					kldtmcWidgetHelp.updateWidget();
				}
				break;
			case 10085: 
				updateOfflineMapPrompt();
				break;
			case 10094: //成功获取道路事件
				System.out.println("获取路况成功获取路况成功");
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				CldEventDetailBean cldEventDetailBean = (CldEventDetailBean) msg.obj;
				// Source 0 shows the bean in the report panel; other sources go to the detail
				// screen.
				if(currentCldEventInfor.Source == 0) {
					displayEvent(currentCldEventInfor,currentCldEventInfor.Source,cldEventDetailBean);
				} else {
					HMIModeUtils.toDedatail(cldEventDetailBean);
				}
				break;
			case 10095: //获取道路事件失败 
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				Toast.makeText(getActivity(),getString(R.string.getroadEventFali),
						Toast.LENGTH_SHORT).show();
				System.out.println("获取路况失败获取路况失败");
				break;
			case 10104:
				// Plans from the current navigation position to the first route news entry's end
				// point, with its navigation mode as condition, when that entry has an end name.
				List<CldMyNewsgroup.RouteNewsinfo> routeNews = CldMyRouteNews.GetWholeNewsList();
				if (routeNews != null && routeNews.size() > 0) {
					HPRoutePlanAPI.HPRPPosition mstarted = HMIMapSurround.getCurrentNaviPosition();
					HPRoutePlanAPI.HPRPPosition mdestination = new HPRoutePlanAPI.HPRPPosition();
						CldMyNewsgroup.RouteNewsinfo routeNewsinfo = routeNews.get(0);
						if (routeNewsinfo.EndPoint_name != null
								&& routeNewsinfo.EndPoint_name.length() > 0) {
							mdestination.setName(routeNewsinfo.EndPoint_name);
							HPDefine.HPWPoint point = new HPDefine.HPWPoint();
							point.setX(routeNewsinfo.EndPoint_lx);
							point.setY(routeNewsinfo.EndPoint_ly);
							mdestination.setPoint(point);
							int condition = HMIMapSurround.getClickRoutePlanContion(routeNewsinfo.NavigationMode);
							CldRouteUtil.calcRoute(CldModeB1.this, mstarted, null,
									mdestination, condition,
									3);
						}
				}
				break;
			case 10114:
				Bundle bundle = (Bundle) msg.obj;
				String poiName1 = bundle.getString("poiname");
				int type = bundle.getInt("type");
				String districtName = bundle.getString("districtname");
				// Partial callbacks from getPoiAndDistrict stop here until both names exist and
				// the request is still open.
				if(poiName1 == null || districtName == null || !isGettingShareInfos) {
					return;
				}
				HFModesManager.closeProgress();
				isGettingShareInfos = false;
				handler.removeMessages(10115);
				CldSharePosBean  sharePos = (CldSharePosBean) CldShareTypeFactory
				.createObject(1);
				Bundle bundle1 = new Bundle();
				String [] poiInfors = getPoiDestrictInfor();
				String poiName2 = poiInfors[0];
				String areaName = poiInfors[1];
				// Names shown in the panel win over the fetched ones, as in dialog 90.
				if (!TextUtils.isEmpty(poiName2)) {
					sharePos.setPosName(poiName2);
				} else {
					sharePos.setPosName(sharePoiName);
				}
				sharePos.setkCode(HMIModeUtils.getCurrentKcode(CldModeB1.this));
				if (!TextUtils.isEmpty(areaName)) {
					sharePos.setAreaName(areaName);//区域名
				} else {
					sharePos.setAreaName(districtName);//区域名
				}
				bundle1.putSerializable("sharePos", sharePos);
				if(type == 0) {
					mDialog = CldCustomDialogUtil.showDialog(getContext(),87,CldModeB1.this);
				} else {
					switch (type) {
					case 1:
						HMIModeUtils.kFriendToWay(bundle1);
						break;
					case 2:
						HMIModeUtils.sendToCar(bundle1);
						break;
					case 3:
						new CldUMengShare(getActivity(), mController,sharePoiName,
								HMIModeUtils.getCurrentKcode(CldModeB1.this),districtName,null);
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Reads name and district from the visible POI panel; the short panel wins when both are
	 * visible, and both strings are empty when neither is.
	 */
	public String[] getPoiDestrictInfor() {
		String poiNameStr = "";
		String poiDestrictStr = "";
		String[] poiInfos = new String[2];
		if(layGoldfinger1.getVisible()) {
			HFLabelWidget lblPoiDistrict = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress5");
			HFLabelWidget lblPoiName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress4");
			poiDestrictStr = lblPoiDistrict.getText().toString();
			poiNameStr = lblPoiName.getText().toString();
		}
		if(layGoldfinger.getVisible()) {
			HFLabelWidget lblPoiDistrict = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress2");
			HFLabelWidget lblPoiName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress1");
			poiDestrictStr = lblPoiDistrict.getText().toString();
			poiNameStr = lblPoiName.getText().toString();
		}
		poiInfos[0] = poiNameStr;
		poiInfos[1] = poiDestrictStr;
		return poiInfos;
	}

	/**
	 * 0 copies the short panel's texts to the expanded panel; 1 copies them back.
	 */
	private void disPlayMore(int type){
		HFLabelWidget lblPoiName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress1");
		HFLabelWidget lblPoiName_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress4");
		HFLabelWidget lblPoiDistrict = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress2");
		HFLabelWidget lblPoiDistrict_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress5");
		switch (type) {
		case 0:
			lblPoiName_.setText(lblPoiName.getText().toString());
			lblPoiDistrict_.setText(lblPoiDistrict.getText().toString());
			break;
		case 1:
			lblPoiName.setText(lblPoiName_.getText().toString());
			lblPoiDistrict.setText(lblPoiDistrict_.getText().toString());
			break;
		default:
			break;
		}
	}
	/**
	 * 根据当前模式更新信息
	 * @param type 0,表示当前是区域名，1表示当前是poi名称，2表示都没有
	 */

	private void updateDistrictOrPoiName(int type,String districtName_,String poiName_,int mConditon) {
		HPDefine.HPWPoint wPoint = HMIModeUtils.getCurrentModeCenterPoint(2);
		switch (type) {
		case 0:
				isGetAear = true;
				String areastr = districtName_;
				// Case 0 writes the district into the first visible panel, in the order road
				// construction, K friend, report, then POI panel.
				if (layRoadConstruction.getVisible()) {
					HFLabelWidget lbllName_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lbllName_");
					if(isGetAear) {
						lbllName_.setText(areastr);
					} else {
						lbllName_.setText(getString(R.string.getdatestring));
					}
				}else if(layBbottom.getVisible()) {
					HFLabelWidget lblPlace = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPlace");
					// The no-result text never overwrites a K friend place.
					if(districtName_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
						if(TextUtils.isEmpty(lblPlace.getText().toString())){
							lblPlace.setText("");
						}
						break;
					}
					// Added once: a place "X" becomes "X(district)"; later calls change nothing
					// until showHotSpot clears the flag.
					if(!setKDistrictName) {
						if(!TextUtils.isEmpty(lblPlace.getText().toString())) {
							lblPlace.setText(lblPlace.getText().toString()+"("+districtName_+")");
						} else {
							lblPlace.setText(districtName_);
						}
						setKDistrictName = true;
					}
				} else if (layBbottom_.getVisible()) {
					HFLabelWidget lblRoad = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblRoad");
					if(districtName_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
						if(TextUtils.isEmpty(lblRoad.getText().toString())){
							lblRoad.setText("");
						}
						break;
					}
					// Written only while no event bean is selected.
					if(currentCldEventBean == null) {
						lblRoad.setText(districtName_);
					}
				} else {
			          HFLabelWidget lblPoiDistrict = null;
			          if(layGoldfinger1.getVisible()) {
			        	  lblPoiDistrict = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress5");
			          }
			          if(layGoldfinger.getVisible()) {
			        	  lblPoiDistrict = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress2");
			          }
			          if(lblPoiDistrict != null) {
			        	  lblPoiDistrict.setText(NaviAppUtil.getPoiName(areastr));
			          }
				}
			break;
		case 1:
			System.out.println("updateDistrictOrPoiName--poiName_-"+poiName_);
			if(layRoadConstruction.getVisible() || layBbottom.getVisible() || layBbottom_.getVisible()) {
				if(layBbottom.getVisible()) {
					HFLabelWidget lblPlace = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPlace");
					// A real name merges with the label: an empty label takes the name, a
					// no-result text inside it is replaced, anything else becomes
					// "name(existing)".
					if(!TextUtils.isEmpty(poiName_) && !poiName_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
						if(TextUtils.isEmpty(lblPlace.getText().toString())) {
							lblPlace.setText(poiName_);
						} else {
							if(lblPlace.getText().toString().contains(NaviAppUtil.getString(R.string.search_no_result))) {
								lblPlace.setText(lblPlace.getText().toString().replaceAll(NaviAppUtil.getString(R.string.search_no_result), poiName_));
							} else {
								lblPlace.setText(poiName_+"("+lblPlace.getText().toString()+")");
							}
						}
					} else if(TextUtils.isEmpty(lblPlace.getText().toString()) || lblPlace.getText().toString()
							.equals(NaviAppUtil.getString(R.string.search_no_result)))
					{
						lblPlace.setText("");
					}
				}
			} else {
		          HFLabelWidget lblPoiName = null;
		          if(layGoldfinger1.getVisible()) {
		        	  lblPoiName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress4");
		          }
		          if(layGoldfinger.getVisible()) {
		        	  lblPoiName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress1");
		          }
		          if(lblPoiName != null) {
		        	  lblPoiName.setText(NaviAppUtil.getPoiName(poiName_));
		          }
			}
			break;
		case 2:
			// Case 2 resets to the short POI panel for the center: the name comes from a type 3
			// lookup when offline data covers it, otherwise it is blanked; then the district is
			// resolved.
			setDisplayRoadLay(false,false,false);
			setPoiDisplayLay(false,true,false);
			boolean isExistPoi = NaviAppCtx.isOfflineMapExist(wPoint, null);
			if(isExistPoi) {
				getPoiInfor(null, 3, -1);
			} else {
				updateDistrictOrPoiName(1, null,"",-1);
			}
			Object [] objects;
			String district_ = "";
			objects = getDistrictStr(null,false);
			if(objects != null && objects.length > 0) {
				if(objects[0] != null) {
					int type1 = (Integer)objects[0];
					if(type1 <= 0) {
						district_ = (String) objects[1];
					} 
				}
			}
			if(!TextUtils.isEmpty(district_) && !district_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
				updateDistrictOrPoiName(0, district_,null,-1);
			}
			setIconPosition();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Map gesture callbacks. Taps and pinch end by posting 10027 so names refresh, and when
	 * HMIModeUtils.isDisplayMenu() is false a touch goes to onClickMe first.
	 */
	class onGestureRecognizeListener extends HPGestureRecognizer.HPOnGestureRecognizeListener {
		public float lastScale;
		public boolean isZoomBegin;
		
		@Override
		public boolean onFlingEvent(HPVector2D velocity){
			return super.onFlingEvent(velocity);
		}
		
		@Override
		public boolean onLongPress(HPVector2D endPoint){
			// Long press posts 10027 without changing istranslate.
			HFModesManager.sendMessage(null,10027, 0, null);
			return super.onLongPress(endPoint);
		}
		
		@Override
		public boolean onMultiFingersSingleTap(HPVector2D position1, HPVector2D positon2){
			if (!HMIModeUtils.isDisplayMenu()){
				HMIModeUtils.onClickMe(layMenu);
			} else {
				System.out.println("onMultiFingersSingleTaponMultiFingersSingleTap");
				HMIModeUtils.isTouchMap = true;
				istranslate = false;
				HFModesManager.sendMessage(null,10027, 0, null);
				return super.onMultiFingersSingleTap(position1, positon2);
			}
			return true;
		}
		
		@Override
		public boolean onPanEvent(HPVector2D previous, HPVector2D current){
			HotSpotHelper.getInstance(getApplication()); 
			return super.onPanEvent(previous, current);
		}
		
		@Override
		public boolean onPinchEvent(float degrees, float scaleX, float scaleY, HPVector2D center)
		{
			if (!HMIModeUtils.isDisplayMenu()){
				HMIModeUtils.onClickMe(layMenu);
			}
			
			int x = (int) center.getX();
			int y = (int) center.getY();
		    Log.i(TAG, "onPinchEvent, x : " + x 
		    		+ ", y : " + y 
		    		+ ", scaleX : " + scaleX 
		    		+ ", scaleY : " + scaleY);
			Log.i(TAG, "onPinchEvent, scale index : " + mMapView.getScaleIndex() );
			
			HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(getApplication()); 
			// Passes the hotspot helper the relative scale: the first event after begin passes
			// scaleX, later ones its ratio to the previous, e.g. 1.2 then 1.5 passes 1.2 then
			// 1.25.
			if(isZoomBegin) {
				hotSpotHelper.zoom(scaleX);
				lastScale = scaleX;
				isZoomBegin = false;
			} else {
				hotSpotHelper.zoom(scaleX/lastScale);
				lastScale = scaleX;
			}
			
			return super.onPinchEvent(degrees, scaleX, scaleY, center);
		}

		@Override
		public boolean onPinchEventBegin(HPVector2D position1, HPVector2D position2){
			isZoomBegin = true;
			return super.onPinchEventBegin(position1, position2);
		}

		@Override
		public boolean onPinchEventEnd(){
			Log.i(TAG, "onPinchEventEnd");
			HMIModeUtils.isTouchMap = true;
			HFModesManager.sendMessage(null, 10027, 0, null);
			return super.onPinchEventEnd();
		}
		
		@Override
		public boolean onSingleFingerDoubleTap(HPVector2D position1, HPVector2D position2){
			HMIModeUtils.isTouchMap = true;
			istranslate = false;
			HFModesManager.sendMessage(null,10027, 0, null);
			return super.onSingleFingerDoubleTap(position1, position2);
		}
		
		@Override
		public boolean onSingleFingerDown(HPVector2D point){
			if (!HMIModeUtils.isDisplayMenu()){
				HMIModeUtils.onClickMe(layMenu);
			}
			return super.onSingleFingerDown(point);
		}
		
		@Override
		public boolean onSingleFingerSingleTap(HPVector2D position){
			// With the menu displayed, the tap's screen position goes to the hotspot helper; the
			// tap is always consumed.
			if (!HMIModeUtils.isDisplayMenu()){
				HMIModeUtils.onClickMe(layMenu);
			} else {
				HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(getApplication()); 
				hotSpotHelper.clickHotspot((int)position.getX(), (int)position.getY());
			}
			return true;
		}
	
	}

}
