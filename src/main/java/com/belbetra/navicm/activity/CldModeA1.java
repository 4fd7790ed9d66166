/*
 * Runs the main map screen of the navigation app. It builds the map view and widget layers, then
 * routes widget clicks, map gestures, engine messages and dialog answers, and keeps four on-screen
 * states (no route, expanded route panel, collapsed route panel, panels hidden while driving) in
 * line with whether a route is planned. Work from engine callbacks and helper objects reaches the
 * screen by two paths: the private handler, for delayed UI tasks that are cancelled with
 * removeMessages, and HMIOnMessageListener, for numbered messages sent through the mode framework.
 * Setup runs once in onInit in a fixed order, each refresh goes through onUpdate and changeUI, and
 * each return from another mode goes through onReEnter. Shared state includes the static mode_A1
 * and mSlideMenu, the settings object initializationBeansKey, curView, and a KLDTMCWidgetHelp that
 * exists only while a route is planned.
 */
package com.belbetra.navicm.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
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

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.misc.CldOnTimeAlarm;
import com.belbetra.cm.misc.CldSensor;
import com.belbetra.cm.navi.api.CldGuide;
import com.belbetra.cm.navi.api.CldGuideListener;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.navi.ui.utils.CldCommonUiUtil;
import com.belbetra.cm.navi.ui.utils.CldGuideUtil;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.navi.ui.utils.UserOpRoute;
import com.belbetra.cm.norvitia.CldNorvitiaApi;
import com.belbetra.cm.online.api.CldCallNaviUtil;
import com.belbetra.cm.online.api.CldCloudDestination;
import com.belbetra.cm.online.api.CldKrcReportUtil;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.cm.share.CldQrScanShare;
import com.belbetra.cm.share.CldShareParse;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIGroupsCoupons;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.broadcast.CldPhoneStateReceiver;
import com.belbetra.navicm.cldbluegps.BlueGpsLocationUtil;
import com.belbetra.navicm.cldbluegps.CldPioneerBlueGPS;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.SystemDataDeal;
import com.belbetra.navicm.extended.ExtendedFunction;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.navicm.hotspot.HotSpotHelper;
import com.belbetra.navicm.message.CldCloudMsgHelper;
import com.belbetra.navicm.notice.CldSimpleTips;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.navicm.util.CustomToast;
import com.belbetra.navicm.util.KLDTMCWidgetHelp;
import com.belbetra.cm.util.SmartBarUtils;
import com.belbetra.norvitia.CldNorvitiaInfo;
import com.belbetra.ols.api.CldKUpdateAPI;
import com.belbetra.wifiap.ProtocalData;
import com.belbetra.wifiap.WifiApOp;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPVoiceAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 第一个界面（主界面）
 * 
 */
public class CldModeA1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId,Observer {
    /**
     * Screen states applied by A1View_Controller. While a route is planned, changeUI reapplies the
     * state held in curView on every refresh. Without a route it always falls back to NOROUTE,
     * whatever curView holds.
     */
    public enum A1view{
        NOROUTE,//无路线界面
        ROUTE_CONTINUENAVI_OPEN,//有路线界面_继续导航
        ROUTE_CONTINUENAVI_CLOSE,//有路线界面_继续导航_隐藏
        ROUTE_HIDE,//有路线界面_导航
    }
    /**
     * Set by A1View_Controller and again inside each A1View_* helper. Clicks, gestures and the
     * back key read it to decide whether to collapse the route panel or let the event pass.
     */
    private A1view curView = A1view.NOROUTE;//当前界面：无路线界面
    /**
     * Recomputed on every single-finger down as "current view is not ROUTE_HIDE". onPanEvent
     * passes a drag to the default recognizer only while this is true, so a drag in the driving
     * view skips the default pan handling.
     */
    private boolean pullMap2B1SWitch = true;
	private static final String TAG = "A1";
	/**
	 * Request code used when the feedback button opens mode M34 through createMode.
	 */
	private static final int REQUEST_ID_UPLOAD_EVENT = 1000;
	/**
	 * Set to the live instance at the start of onInit. showDialogRules posts message 10083 through
	 * it and the one-key call helper is fetched with it, so both need onInit to have run first.
	 */
	public static CldModeA1 mode_A1;
	/**
	 * True when onInit found the map centre exactly on the located position. Any difference, or no
	 * known position, makes it false and starts a district lookup.
	 */
	public static boolean isSamePosition = true;
	protected String districtName = null;
	protected String poiName = null;
	public static HFSlideMenu mSlideMenu = null;
	/**
	 * Cleared in onInit and again on every re-entry, so each visit starts with an empty map.
	 */
	public static Map<String, String> modeMap = new HashMap<String, String>();
	/**地图资源更新最新版本号*/
	public static String newsMapVersion = "-1";
	private HPSysEnv mSysEnv = null;// 上下文环境
	private HPVoiceAPI voiceAPI = null;
	public HPLocAPI locator = null;
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;// 地图显示
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;// 全局变量
	private HPGlobalVars hp_gvp;
	private InitializationBeansKey initializationBeansKey = null;// 系统参数实体类
	/**
	 * Read once when the object is built. initMapView loads the settings from this path; onClose
	 * writes them back and reloads them only when the path is non-empty.
	 */
	private String systemDataFilePath = NaviAppCtx.getSystemDataFilePath();// 系统参数保存文件路径
	private int ornViewMode = 0;// 2d/3d视图
	/**
	 * Marks which route calculation is pending. 2 means dialog 0 was shown to pick a condition
	 * before adding a pass point; 3 means the user confirmed deleting a pass point; re-entry
	 * resets it to 0. The route-success message 10015 checks for 3 to stay on this screen, and
	 * dialog 0 adds the pass point only while it is 2.
	 */
	private int operationType = -1;
	/**
	 * Widget ids shared by initLayerS and initControls, which bind each id to a layout name, by
	 * the visibility helpers, and by the single click switch. They must stay unique within this
	 * mode, because the click switch tells widgets apart by id alone.
	 */
	private final static int WIDGET_ID_LAY_ALL_GRAY = 1;
	private final static int WIDGET_ID_IMG_ALL_GRAY = 2;
	private final static int WIDGET_ID_LAY_TOP_NOGPS = 3;
	private final static int WIDGET_ID_LAY_RIGHT_SCALE = 4;
	private final static int WIDGET_ID_LAY_RIGHT_CONTROL = 5;
	private final static int WIDGET_ID_BTN_RIGHT_CONTROL = 6;
	private final static int WIDGET_ID_BTN_RIGHT_CONTROL_ = 7;
	private final static int WIDGET_SM_BTN_JVSHOW = 8;
	private final static int WIDGET_SM_BTN_JVHIDE = 9;
	private final static int WIDGET_ID_BTN_RIGHT_VIEWSWITCH = 10;
	private final static int WIDGET_ID_LAY_CENTER_CTROL = 11;
	private final static int WIDGET_ID_LAY_BOTTOM_DISCOUNT = 12;
	private final static int WIDGET_ID_BTN_BOTTOM_SEARCH = 13;
	private final static int WIDGET_ID_BTN_BOTTOM_AMBITUS = 14;
	private final static int WIDGET_ID_BTN_BOTTOM_PATHPGM = 15;
	private final static int WIDGET_ID_BTN_BOTTOM_MORE = 16;
	private final static int WIDGET_ID_BTN_BOTTOM_SERVICE = 17;
	private final static int WIDGET_ID_BTN_STRATEDNAVI_REPEATVOICE = 18;
	private final static int WIDGET_ID_BTN_STRATEDNAVI_RPROUTERXPLAIN = 19;
	private final static int WIDGET_ID_BTN_STRATEDNAVI_CONTINUENAVI = 20;
	private final static int WIDGET_ID_BTN_PATHCTRL_REPEATVOICE = 21;
	private final static int WIDGET_ID_BTN_PATHCTRL_NAVIWHOLELOOK = 22;
	private final static int WIDGET_ID_BTN_PATHCTRL_CONTINUENAVI = 23;
	private final static int WIDGET_ID_BTN_CHANGEDESTINATION = 24;
	private final static int WIDGET_ID_BTN_CHANGESTART = 25;
	private final static int WIDGET_ID_BTN_PATHCTRL_CTRLPASSED = 26;
	private final static int WIDGET_ID_BTN_PATHCTRL_FULLGUIDE = 27;
	private final static int WIDGET_ID_BTN_PATHCTRL_EMULATE = 28;
	private final static int WIDGET_ID_BTN_PATHCTRL_STOP = 29;
	private final static int WIDGET_ID_BTN_PATHCTRL_SEARCH = 30;
	private final static int WIDGET_ID_BTN_PATHCTRL_AVOID = 31;
	private final static int WIDGET_ID_LAY_BOTTOM_TOOL1 = 32;
	private final static int WIDGET_ID_LAY_BOTTOM_POIRODE = 33;
	/**
	 * Public so that other classes can address these bottom layers by id.
	 */
	public final static int WIDGET_ID_LAY_BOTTOM_POIRODE1 = 34;
	public final static int WIDGET_ID_LAY_BOTTOM_POIRODE2 = 35;
	public final static int WIDGET_ID_LAY_BOTTOM_POIRODE3 = 36;
	private final static int WIDGET_ID_LAY_BOTTOM_POIRODE4 = 37;
	private final static int WIDGET_ID_LBL_CB = 38;
	private final static int WIDGET_ID_BTN_SUPENDED = 39;
	private final static int WIDGET_ID_LBL_WZFX = 40;
	/**
	 * The four candidate traffic-widget layers. getCurrentCTMCWidgetType picks one of them,
	 * together with a matching switch id, from the route, highway and view state.
	 */
	public final static int WIDGET_ID_LAY_CTMCWIDGET_Y = 41;//转向提示界面有路况显示
	public final static int WIDGET_ID_LAY_CTMCWIDGET_N = 42;//转向提示界面有路况隐藏
	public final static int WIDGET_ID_LAY_CTMCWIDGET_HIGHWAY_Y = 43;//隐藏状态有路况
	public final static int WIDGET_ID_LAY_CTMCWIDGET_HIGHWAY_N = 44;//隐藏状态无路况
	private final static int WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_Y_SWITCH = 45;//转向提示界面有路况显隐开关
	private final static int WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_N_SWITCH = 46;//转向提示界面隐藏开关状态无路况
	private final static int WIDGET_ID_LAY_CTMC_SWITCH = 47;//开关界面
	private final static int WIDGET_ID_BTN_CTMC_SWITCH = 48;//开关按钮
	private final static int WIDGET_ID_IMG_CTMC_SWITCH = 49;//开关状态
	public final static int WIDGET_ID_IMG_UPDATE = 50;//最下方控件界面提示更新图标
	private final static int WIDGET_ID_BTN_AKEYCALL_CALL = 51;//一键通拨打图标
	private final static int WIDGET_ID_LBL_OFFLINELOAD = 52;//离线图加载图标
	private final static int WIDGET_ID_LBL_OFFLINECHECK = 53;//离线图更新按钮
	private final static int WIDGET_ID_BTN_SOURCE = 54;//反馈按钮
	private final static int WIDGET_ID_LBL_NAVIGATION = 55;//导航文字
	private final static int WIDGET_ID_BTN_NAVIGATION = 56;//导航按钮
	private final static int WIDGET_ID_IMAGELINE = 57;//细线
	private final static int WIDGET_ID_LBL_GROUP_DISCOUNT = 58;//团购、优惠信息文字
	private final static int WIDGET_ID_BTN_GROUP_CLOSE = 59;//团购、优惠信息关闭
	private final static int WIDGET_ID_LAY_EXTENDSICON=60;//扩展功能图标界面
	private final static int WIDGET_ID_LAY_CONTINUENAVI_OPEN = 61;//有路线界面_继续导航
	private final static int WIDGET_ID_LAY_CONTINUENAVI_HIDE = 62;//有路线界面_继续导航_隐藏
	private final static int WIDGET_ID_IMG_UPARROW = 63;//上箭头
	private final static int WIDGET_ID_IMG_DOWNARROW = 64;//下箭头
	private final static int WIDGET_ID_LAY_SATELLITE = 65;//底部卫星图标
	/**
	 * Id of the layer currently shown over the frosted background, or -1 when there is none.
	 * hideFrostDlg hides that layer and resets this to -1.
	 */
	private int showingLayerId =-1 ;// 显示layer的ID
	private KLDTMCWidgetHelp kldtmcWidgetHelp = null;
	/**
	 * True from the start of a location share until both names arrive, the 10 s timeout fires or
	 * back closes the progress. Message 10114 ignores lookup results once this is false.
	 */
	private boolean isGetingShareInfo;
	private Resources resources = null;
	/**
	 * Social share controller. onActivityResult hands each activity result to the SSO handler it
	 * has registered for that request code, if there is one.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);
	// 是否隐藏中心控件
	private boolean isHideCenterCtrls = true;
	/**
	 * Source bounds of the camera, scale and traffic-switch layers, captured once by
	 * initControlsPos. updateWidgetPos starts from these every time, so repeated moves never
	 * stack. They stay 0 if the capture threw.
	 */
	private int camraTop_src = 0;
	private int camraLeft_src = 0;
	private int camraWidth_src = 0;
	private int camraHeight_src = 0;
	private int scalLeft_src = 0;
	private int tmcSwitchLeft_src = 0;
	private int tmcSwitchTop_src = 0;
	/**
	 * Frosted cover shown together with the slide menu. Every path in this class that closes the
	 * menu also hides it.
	 */
	private HFLayerWidget layMenu = null;// 侧滑菜单进程遮罩
	private MyGetDistrictListener getDistrictListener = new MyGetDistrictListener();
	private HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
	protected HotSpotHelper.HotSpotDrawEvent drawEvent;
	private HFButtonWidget zoomIn;
	private HFButtonWidget zoomOut;
	private HFImageWidget imgZoomIn;
	private HFImageWidget imgZoomOut;
	private HFImageWidget imgThough;
	private HFButtonWidget btnThough;
	/**
	 * State of the road-condition voice thread started by message 10121. The thread resets both to
	 * false and 0 when it ends.
	 */
	private boolean isGetRc = false;
	private int countGetRcStatus = 0;
	/**
	 * Returns the continue-last-navigation tip, which is assigned in onInit; before that it
	 * returns null.
	 */
	public CldSimpleTips.CldContinueLastNaviTips getContinueTip() {
		return continueTip;
	}

	private CldSimpleTips.CldContinueLastNaviTips continueTip = null;
	private CldSimpleTips.CldOffLineMapTip offLineTips = null;
	private CldCloudMsgHelper cldCloudMsgHelper = null;
	private CldGuideUtil cldGuideUtil;

	/**
	 * Layout file the mode framework loads for this screen.
	 */
	@Override
	protected String getModeName() {
		return "A1.lay";
	}

	/**
	 * Builds the screen in dependency order. initMapView sets mMapView and the settings object;
	 * initLayerS and initControls bind widgets by name; initControlsPos records the source bounds
	 * that updateWidgetPos later relies on. It then schedules a one-off recentre after 1 s and a
	 * location-status report after QueryInterval, sets up the slide menu, starts auto login, the
	 * road-condition task, the timed time announcement and the sensors, and shows the
	 * last-destination tip if it is not showing yet. Always returns true.
	 */
	@Override
	protected boolean onInit() {
		// Published first so that helpers built below, and messages they post, can reach this
		// instance.
		mode_A1 = this;
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 初始化全局资源文件
		HMIModeUtils.application = this.getApplication();
		// 1.初始化地图以及地图相关信息
		initMapView();
		// 2.初始化控件Layer
		initLayerS();
		// 3.为控件事件监听
		initControls();
		// 4.初始化控件位置
		initControlsPos();
		
		// isFirstFlag starts true, so the map-centre control is set up only on the first init of
		// this object.
		if (isFirstFlag) {
			HMIModeUtils.setMapcenterControl(this, mMapView, sysEnv);
			isFirstFlag = false;
		}
		offLineTips = CldSimpleTips.CldOffLineMapTip.getInstance();
		//初始化定位图标
		NaviAppBL.initMapLoction();
		// Both messages are one-shot: the handler cases do not post them again.
		handler.sendEmptyMessageDelayed(MSG_CHANGE_POSITION, 1000);
		handler.sendEmptyMessageDelayed(MSG_REPORT_LOCSTATUS, QueryInterval);
		CldSynchUtil.getInstance().setSynchingFlag(0);
		/* 获取侧边滑动控件 */
		mSlideMenu = this.getSlideMenu();
		if (mSlideMenu != null) {
			/* 加载侧边菜单控件mode */
			mSlideMenu.setMenu(CM_Mode_Menu.class, 1);
			mSlideMenu.setOnTouchListener(new HMIModeUtils.MenuTouchListener(mSlideMenu));
		}
		HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 1;
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		modeMap.clear();
		CldUserCenterUtil.getInstance(getApplication()).startAutoLogin();
		cldCloudMsgHelper = new CldCloudMsgHelper(this,listener);
		cldGuideUtil = new CldGuideUtil(this,listener);
		// Starts the periodic road-condition task for this screen with the argument 6000;
		// onDestroy stops it.
		CldKtmcUtil.getInstance().startGetRCTask(this,6000);
		SmartBarUtils.hide(getActivity().getWindow().getDecorView());
		CldOnTimeAlarm.getInstance().startOclockPlayTask(); //开启定时播报报时任务
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		HPMapView pMapView = mSysEnv.getMapView();
		pMapView.getCenter(0, wPoint);
		HPDefine.HPWPoint locationPoint= NaviAppUtil.getLocationPosition();
		// Positions are compared by exact X and Y. Any difference, or no located position, counts
		// as moved and requests the current district for the offline-map tip.
		if (locationPoint != null&&locationPoint.getX()==wPoint.getX()&&locationPoint.getY()==wPoint.getY()) {
			isSamePosition=true;
		}else {
			initDistrict();
			isSamePosition=false;
		}
		// Shows a toast when the map manager reports at least one map waiting to load.
		if (CnvMapMgr.getInstance().getLoadMapNum()>0) {
			CldDialog.showToast(getContext(), R.string.offlinemap_has_new_map);
		}
		// Road-condition results are posted to this handler (MSG_UPDATE_CTMC and its siblings);
		// onDestroy removes the handler again.
		CldKtmcUtil.getInstance().setUpdateTmcHandler(handler);
		HMIModeUtils.displaySatelliteInfo(this);
		qrScan = new CldQrScanShare(this);
		this.continueTip = CldSimpleTips.CldContinueLastNaviTips.getInstance();
		// The last-destination tip is shown only when it is not already showing.
		if (continueTip != null) {
			if (!continueTip.isShow()) {
				continueTip.showLastDstTips();
			}
		}
		// When a route is already planned, this arms the 10 s auto-hide so the panel drops to
		// ROUTE_HIDE on its own.
		if(HMIMapSurround.isPlanedRoute(sysEnv)){
			autoEnterHide(true);
		}
		CldGuide.setGuideListener(new CldGuideListener());
		CldSensor.getInstance().onInit();
		return true;
	}

	/**
	 * Moves the camera, scale and traffic-switch layers, always starting from their stored source
	 * bounds. When the satellite layer is hidden, the camera layer's right edge is aligned with
	 * it. When it is visible and the guidance junction-view number is above 1, the camera is also
	 * lifted above it: satellite left 600, width 100 and top 400, with camera width 80 and height
	 * 60, give camera left 620 and top 335. Any exception silently stops the remaining moves.
	 */
	private void updateWidgetPos() {
		try {
			HFLayerWidget pCameraLayer = getLayer("layCamera");
			HFLayerWidget layGps = HMIModeUtils.findLayerByName(this, "laySatellite");
			if (pCameraLayer != null && layGps != null) {
				HPGuidanceAPI.HPGDInfo gdInfo = sysEnv.getGuidanceAPI().getInfo(false);
				HFWidgetBound bound_dst = new HFWidgetBound();
				// One bound object is reused for all three layers; each block first reloads it
				// with setBound before editing it.
				bound_dst.setBound(pCameraLayer.getBound());
				bound_dst.setTop(camraTop_src);
				bound_dst.setLeft(camraLeft_src);
				HFWidgetBound gpsBound = layGps.getBound();
				if (!layGps.getVisible()) {
					bound_dst.setLeft(gpsBound.getLeft() + gpsBound.getWidth() - camraWidth_src);
				} else if (gdInfo.getJv().getNumber() > 1) {
					bound_dst.setTop(gpsBound.getTop()-5 - camraHeight_src);
					bound_dst.setLeft(gpsBound.getLeft() + gpsBound.getWidth() - camraWidth_src);
				}
				pCameraLayer.setBound(bound_dst);
				pCameraLayer.invalidate();

				HFLayerWidget pLayScal = getLayer("layScale");
				HFButtonWidget pbtnAvoid=getButton("btnAvoid");
				bound_dst.setBound(pLayScal.getBound());
				bound_dst.setLeft(scalLeft_src);
				// In ROUTE_HIDE the scale layer's right edge lines up with btnAvoid's: avoid left
				// 500 and width 80, with scale width 120, give left 460.
				if (A1view.ROUTE_HIDE.compareTo(this.curView) == 0) {
					int left = pbtnAvoid.getBound().getLeft() + pbtnAvoid.getBound().getWidth() - pLayScal.getWidth();
					bound_dst.setLeft(left);	
				}
				pLayScal.setBound(bound_dst);
				pLayScal.invalidate();				
				
				HFLayerWidget pLayTmcSwitch = getLayer("layRoadSwitch");
				bound_dst.setBound(pLayTmcSwitch.getBound());
				bound_dst.setLeft(tmcSwitchLeft_src);
				bound_dst.setTop(tmcSwitchTop_src);
				// On a highway with a planned route, the switch layer takes layRoad_'s position
				// instead of its source position.
				if(sysEnv.getLocAPI().isHighWay()&&HMIMapSurround.isPlanedRoute(mSysEnv)){
					bound_dst.setLeft(getLayer("layRoad_").getLeft());
					bound_dst.setTop(getLayer("layRoad_").getTop());
				}				
				pLayTmcSwitch.setBound(bound_dst);
				pLayTmcSwitch.invalidate();
			}
		} catch (Exception e) {
		}
	}

	/*
	 * 界面UI更新
	 */
	@Override
	protected boolean onUpdate() {
		// Runs on every refresh, including from location ticks, route success and dialog answers.
		// The cursor mode is forced to 0 except in whole-route view (show mode 1). changeUI
		// reapplies visibility before the guide info and road name are drawn, and the map is
		// redrawn last.
		if (CldRouteUtil.getCurRouteShowMode() != 1) {
			mMapView.setCursorMode(0);
		}
		changeUI();
		cldGuideUtil.drawGuideInfo();
		HMIModeUtils.autoChangeUI(mSysEnv,this);
		HMIMapSurround.drawRoadName(mSysEnv,this);
		CldSimpleTips.setInertiaNavigationTips(this);
		updateMap();
		return true;
	}

	/**
	 * 从模块返回时刷新界面
	 */
	@Override
	protected boolean onReEnter() {
		// Runs when the user returns from another mode. With a route it leaves whole-route view,
		// starts guidance when coming from mode 3, arms auto-hide, collapses NOROUTE or the
		// expanded panel to ROUTE_CONTINUENAVI_CLOSE, and jumps to ROUTE_HIDE when UserOpRoute
		// recorded a user action. Without a route it shows NOROUTE and refreshes the district.
		// After that it reacts to the source mode and clears the hand-off fields. It always
		// returns false.
		HMIModeUtils.clearModeNum();
		HMIModeUtils.currentModeId = 0;
		if (layMenu != null) {
			layMenu.setVisible(false);
		}

		hp_gvp.setGestureRecognizerListener(new OnGestureRecognizeListener());

		cldGuideUtil.updateGuideUi();
		if(HMIMapSurround.isPlanedRoute(sysEnv)){//有路线
			if (CldRouteUtil.getCurRouteShowMode() == 1) {
				wholeViewSwitch(false);
			}
			// fromModeId 3 is reset to 0 before guidance starts, so guidance starts only once per
			// return.
			if(HMIModeUtils.fromModeId==3){//有路线-》导航
				HMIModeUtils.fromModeId=0;
				startGuide();
			}
			autoEnterHide(true);
			if (layOfflineMaps!=null) {
				layOfflineMaps.setVisible(false);
			}
			if (A1view.NOROUTE.equals(curView)||curView.equals(A1view.ROUTE_CONTINUENAVI_OPEN)) {
				A1View_Controller(A1view.ROUTE_CONTINUENAVI_CLOSE);
			}
			// A non-zero user operation skips the auto-hide and goes straight to ROUTE_HIDE; the
			// operation is then reset to 0 so the next return does not repeat it.
			if (UserOpRoute.getInstance().getUserOp()!=0) {
				autoEnterHide(false);
				A1View_Controller(A1view.ROUTE_HIDE);
				UserOpRoute.getInstance().setUserOp(0);
			}
		}else {//无路线
			A1View_Controller(A1view.NOROUTE);
			if (layOfflineMaps!=null) {
				layOfflineMaps.setVisible(false);
			}
			initDistrict();
		}
		operationType = 0;
		// Coming from B1 with a chosen pass point: if the settings say to calculate directly, the
		// pass point is added with the current route condition. Otherwise operationType becomes 2
		// and dialog 0 asks for the condition, which onDialogItemClick handles.
		if (hmiGvp.fromModeName == "B1") {
			if (hmiGvp.currentRPPosition != null) {
				if (initializationBeansKey.isCalculationPathValue()) {
					int condition = HMIMapSurround.getCurrentSelectRouteWays();
					addPassed(condition);
				} else {
					// 询问框
					operationType = 2;
					CldCustomDialogUtil.showDialog(getContext(), 0,this);
				}
			}
		} else if(hmiGvp.fromModeName.equals("M24")){
			// Coming back from M24 refreshes the user controls in the menu when the main screen is
			// showing, and otherwise closes the menu.
			if (mSlideMenu!=null) {
				if (mSlideMenu.isMainScreenShowing()) {
					CM_Mode_Menu.mode_Menu.updateUserControls();
				}else {
					mSlideMenu.closeMenu();
				}
			}
		} else if (hmiGvp.fromModeName.equals("A2")) {
			// Returning from A2 restores the scale index saved before simulated navigation.
			mMapView.setScaleIndex(HMIModeUtils.preNavigationScale);
			mMapWidget.update(true);
		}else {
			// Any other source closes a still-open slide menu, unless a QR scan is in progress.
			if (mSlideMenu!=null&&!HMIModeUtils.is_QRscan_open) {
				if (!mSlideMenu.isMainScreenShowing()) {
					mSlideMenu.closeMenu();
				}
			}
		}
		
		// The hand-off fields are cleared after use, so a later return without a hand-off cannot
		// be mistaken for one from B1.
		hmiGvp.position = -1;
		hmiGvp.fromModeName = "";
		hmiGvp.currentPoiName = "";
		hmiGvp.nearPoint.setX(0);
		hmiGvp.nearPoint.setY(0);
		HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 47;
		modeMap.clear();
		CM_Mode_N1.isClose = false;
		mMapView.setCursorMode(0);
		HFImageWidget img_dh = (HFImageWidget) HMIModeUtils
				.findWidgetByName(this, "imgDH");
		HFButtonWidget btnFuck = (HFButtonWidget) HMIModeUtils
				.findWidgetByName(this, "btnFuck");
		// The view-mode icon follows map view mode 0, 1 or 2. Modes 0 and 1 enable the icon and
		// its button, mode 2 disables both, and any other value leaves them unchanged.
		int oldModeId = mMapView.getViewMode();
		if (oldModeId == 0) {// 北向上
			HMIModeUtils.setWidgetDrawable(img_dh, 40840);
			img_dh.setEnabled(true);
			btnFuck.setEnabled(true);
		} else if (oldModeId == 1) {// 车向上
			HMIModeUtils.setWidgetDrawable(img_dh, 40850);
			img_dh.setEnabled(true);
			btnFuck.setEnabled(true);
		} else if (oldModeId == 2) {
			HMIModeUtils.setWidgetDrawable(img_dh, 40852);
			img_dh.setEnabled(false);
			btnFuck.setEnabled(false);
		}
		HMIModeUtils.updateZoomAndIn(this);

		HPMapView pMapView = sysEnv.getMapView();
		boolean isDispJv = pMapView.isDisplayJV();
		// Layer 100219 is hidden while the junction view is displayed, the same rule changeUI
		// applies.
		if (isDispJv) {
			HMIModeUtils.setLayerVisible(this.getCurrentMode(), 100219, false);
		}
		HMIModeUtils.tryToUpdateKClanEvent(true);
		offLineTips.updateOfflineMapTip(this);
		return false;
	}

	/**
	 * Switches between whole-route view (show mode 1) and normal view. Entering needs a different
	 * current mode and a successful showWholeRoute; it then cancels auto-hide and starts the 10 s
	 * auto-exit. Leaving needs mode 1 and a successful showNormalRoute; it then re-arms auto-hide
	 * unless the view is ROUTE_HIDE, and cancels the auto-exit. A failed show call leaves the mode
	 * unchanged.
	 */
	private void wholeViewSwitch(boolean action) {
		if (CldGuide.isDisplayJvPic()) {
			cldGuideUtil.updateGuideUi();
		}
		if (action) {
			if (CldRouteUtil.getCurRouteShowMode() != 1 && CldRouteUtil.showWholeRoute(this)) {
				autoEnterHide(false);
				CldRouteUtil.setCurRouteShowMode(1);
				resetAutoExitWholeViewLcok(0);
			}
		} else if (CldRouteUtil.getCurRouteShowMode() == 1 && CldRouteUtil.showNormalRoute(this)) {
			if (!A1view.ROUTE_HIDE.equals(curView)) {
				autoEnterHide(true);
			}
			CldRouteUtil.setCurRouteShowMode(0);
			resetAutoExitWholeViewLcok(1);
		}
	}

	/**
	 * 0：重新计时自动退出全程，1：取消自动退出全程
	 */
	protected void resetAutoExitWholeViewLcok(int actionType) {
		// Type 0 restarts the 10 s auto-exit, but only in whole-route view. The pending message is
		// removed first, so each touch extends the window instead of queuing extra exits. Type 1
		// only cancels it; any other value does nothing.
		if (actionType == 0) {
			if (CldRouteUtil.getCurRouteShowMode() == 1) {
				handler.removeMessages(MSG_AUTO_WAOLE_ROUTE);
				handler.sendEmptyMessageDelayed(MSG_AUTO_WAOLE_ROUTE, 10000);
			}
		} else if (1 == actionType) {
			handler.removeMessages(MSG_AUTO_WAOLE_ROUTE);
		}
	}

	/**
	 * Binds this screen to the engine environment, marks A1 as the main mode, caches the voice,
	 * location and map APIs, and loads the settings. Without a saved settings file it creates the
	 * parameter file, initializes defaults and takes the object HMIModeUtils holds. Otherwise it
	 * switches ring-on-time on, publishes the loaded object to HMIModeUtils, and applies the POI
	 * interest list to the map unless the hobby count is 300. Finally it installs the message and
	 * gesture listeners.
	 */
	protected boolean initMapView() {
		resources = getActivity().getResources();
		mSysEnv = NaviAppCtx.getHPSysEnv();
		mSysEnv.getMapView().setDisplayJV(true);
		HFModesManager.setMainMode("A1");
		HMIModeUtils.currentModeId = 0;
		hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
		hmiGvp.position = -1;
		hmiGvp.currentPoiName = "";
		voiceAPI = mSysEnv.getVoiceAPI();
		locator = mSysEnv.getLocAPI();
		hpMathAPI = new HPMathAPI();
		// Copies the route engine's planned state into HMIMapSurround before any view decision
		// reads it.
		HMIMapSurround.isPlanedRoute = CldRoute.isPlannedRoute();
		mMapWidget = getMapWidget();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			mMapView.setCursorMode(0);
		}
		InitializationBeansKey initializationBeansKey_ = SystemDataDeal.getLocalObject(systemDataFilePath);// 获得设置对象
		if (initializationBeansKey_ == null) {
			SystemDataDeal.CreateParamFile("systemsetting.cld");
			SystemDataDeal.SystemInitData(systemDataFilePath);
			initializationBeansKey = HMIModeUtils.initializationBeansKey;
		} else {
			initializationBeansKey_.setRingOnTimeValue(true);
			HMIModeUtils.initializationBeansKey = initializationBeansKey_;
			initializationBeansKey = HMIModeUtils.initializationBeansKey;
			if (initializationBeansKey.getInterestsBean().getHobbyCount() != 300) {
				mMapView.setDisPoiTypeList(initializationBeansKey.getInterestsBean().getHobbyInterests(),
						initializationBeansKey.getInterestsBean().getHobbyCount());
			}
		}
		setOnMessageListener(new HMIOnMessageListener());
		if (HMIMapSurround.isPlanedRoute(sysEnv)) {
			autoEnterHide(true);
		}
		mMapWidget.update(true);
		hp_gvp = mSysEnv.getGlobalVars();
		hp_gvp.setGestureRecognizerListener(new OnGestureRecognizeListener());
		return true;
	}

	/**
	 * Runs delayed and internal UI tasks on the looper of the thread that builds this object.
	 * Several cases are scheduled with a delay and cancelled with removeMessages elsewhere, so a
	 * given code has at most one pending copy on the paths that remove it first.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fires 10 s after entering whole-route view, unless a touch or click restarted the
			// timer.
			case MSG_AUTO_WAOLE_ROUTE:
				wholeViewSwitch(false);
				break;
			// Fires 10 s after the right-side controls opened, unless a click restarted the timer.
			case MSG_AUTO_HIDE_CENTECTROLS:
				isHideCenterCtrls = true;
				hideFrostDlg();
				HMIModeUtils.setLayerVisible(CldModeA1.this, WIDGET_ID_LAY_RIGHT_CONTROL, false);
				handler.removeMessages(MSG_AUTO_HIDE_CENTECTROLS);
				break;
			//校准图标的显示
			case MSG_SHOW_GPS:
				// Posts itself again every second, until the close button or hideFrostDlg removes
				// it.
				HMIModeUtils.displayGPS(CldModeA1.this);
				handler.sendEmptyMessageDelayed(MSG_SHOW_GPS, 1000);
				break;
			case MSG_UPDATE_CTMC: {//更新TMC
				// Acts only when road-condition mode is on and the network is up. With a planned
				// route and a traffic widget, the first update stores the current position in
				// gtRCstartPoint. The widget is shown only without the junction view, in
				// ROUTE_HIDE. The success toast and voice are given once, because
				// isToastUpdateTMCSuccess is cleared right after use.
				if (initializationBeansKey.getRcmode() && NaviAppUtil.isNetConnected()) {
					CldKtmcUtil.getInstance().updateNoRouteSwitchStatus(CldModeA1.this, WIDGET_ID_IMG_CTMC_SWITCH);
					if (HMIMapSurround.isPlanedRoute(sysEnv) && kldtmcWidgetHelp!=null) {
						if (gtRCstartPoint==null) {
							gtRCstartPoint = locator.getCurrentPosition().getPosition();
						}
						HPMapView pMapView = sysEnv.getMapView();
						boolean isDispJv = pMapView.isDisplayJV();
						showCTMCWidget(!isDispJv&&HMIMapSurround.isPlanedRoute(sysEnv)&&A1view.ROUTE_HIDE.equals(curView)&&initializationBeansKey.getRcmode());
					}
					//有路线更新路径成功或者无路线更新TMC状态成功
					if ((HMIMapSurround.isPlanedRoute(sysEnv)&&CldKtmcUtil.isUpdateTMCRoadSuccess||(!HMIMapSurround.isPlanedRoute(sysEnv)&&CldKtmcUtil.isUpdateTMCTitleSuccess))) {
						if (CldKtmcUtil.isToastUpdateTMCSuccess) {
							CldKtmcUtil.isToastUpdateTMCSuccess = false;
							String content = resources.getString(R.string.ctmc_init_ctmc_success);
							CustomToast.showToast(getContext(), content, Toast.LENGTH_SHORT);
							HMIModeUtils.voicePlay(new String[]{content}, 1, 12);	
						}
					}
					mMapWidget.update(true);
				}
				break;
			}
			case MSG_UPDATE_TMC_FAIL: {//更新TMC失败
				String str = resources.getString(R.string.ctmc_noupdate_ctmc_failed_checknet);
				Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
				CldKtmcUtil.getInstance().updateNoRouteSwitchStatus(CldModeA1.this, WIDGET_ID_IMG_CTMC_SWITCH);
				break;
			}
			case MSG_INIT_CTMC_SUCCESS: {
				String tips = resources.getString(R.string.ctmc_init_ctmc_success);
				Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
				CldKtmcUtil.getInstance().updateNoRouteSwitchStatus(CldModeA1.this, WIDGET_ID_IMG_CTMC_SWITCH);
				break;
			}
			case MSG_PLAY_TMC_VOICE: {
				// If voice is already playing or road-condition mode is off, the status is kept in
				// lastSwithStatus instead of being spoken.
				KLDTMCWidgetHelp.KTMCWgtSwhStatus status_=(KLDTMCWidgetHelp.KTMCWgtSwhStatus) msg.obj;
				if (!voiceAPI.isPlaying()&&initializationBeansKey.getRcmode()) {
					CldKtmcUtil.getInstance().playRcStatusVoice(status_);
				}else {
					CldKtmcUtil.getInstance().lastSwithStatus=status_;
				}
				break;
			}
			// Posted by autoEnterHide; fires 10 s after the last arming.
			case MSG_AUTO_HIDE_NAVIGATION_LBL:
				A1View_Controller(A1view.ROUTE_HIDE);
				break;
			case MSG_VIEWMODE_HIDE_SEARCH_OTHER://位置分享获取信息超时
				// Share timeout, 10 s after the share started. If either name is still missing, or
				// the POI name is the placeholder, the progress closes with a timeout toast; a
				// share with both real names is left alone.
				if (poiName==null || districtName==null || poiName.equals("地图上的点")) {
					HFModesManager.closeProgress();
					isGetingShareInfo = false;
					Toast.makeText(NaviAppCtx.getCurrentContext(),
							NaviAppUtil.getString(R.string.timeout),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_UPDATE_DISTRICT_SUCCESS:
				offLineTips.updateOfflineMapTip(CldModeA1.this);
				break;
			// The tip is refreshed first; then the stored parent district is reset to id 0 and an
			// empty name.
			case MSG_UPDATE_DISTRICT_FAIL:
				offLineTips.updateOfflineMapTip(CldModeA1.this);
				offLineTips.setCurParentDistrictId(0);
				offLineTips.setCurParentDistrictName("");
				break;
			case MSG_CHANGE_POSITION: {
				// One-shot recentre onto the last located position, 1 s after init; it is skipped
				// when no position is known.
				HPDefine.HPWPoint pt = CldLocator.getLocationPosition();
				if (pt!=null) {
					mMapView.setCenter(0, pt);
					mMapWidget.update(true);
				}
				break;
			}
			case MSG_REPORT_LOCSTATUS:
				// Posted once, QueryInterval after init; this case does not post it again.
				CldLocator.reportLocStatus();
				break;
			case MSG_ONLINE_CLOSE_DISCOUNT_IMG:
				HMIModeUtils.setLayerVisible(CldModeA1.this, WIDGET_ID_LAY_BOTTOM_DISCOUNT, false);
				break;
			case MSG_MODEA2FIRST_EMULATE: {
				// Plays the guidance prompt; dialog 56 posts this right after continuing the last
				// navigation.
				HPVoiceAPI voiceAPI = sysEnv.getVoiceAPI();
				voiceAPI.playGD();
				break;
			}
			default:
				break;
			}
		}
	};
	private HFLayerWidget layExtendsIcon=null;
	private HFButtonWidget extendsButton=null;
	private HFImageWidget imgWireless = null;
	private HFImageWidget imgPioneer = null;
	private HFLayerWidget layOfflineMaps = null;
	private HFLabelWidget lblOfflineMaps = null;
	private HFBaseWidget widgetImgUpdate;
	private CldQrScanShare qrScan = null;
	/**
	 * Message codes. The handler's cases are posted inside this class; the listener's numbered
	 * cases arrive through sendMessage or HFModesManager.sendMessageDelayed.
	 */
	private final static int MSG_AUTO_WAOLE_ROUTE = 10023;//自动退出全程
	private final static int MSG_AUTO_HIDE_CENTECTROLS = 10024;//自动隐藏中心控件
	private final static int MSG_SHOW_GPS = 10033;//GPS信号更新
	private final static int MSG_UPDATE_CTMC = 10034;//更新TMC状态
	private final static int MSG_UPDATE_TMC_FAIL = 10035;//更新TMC失败
	private final static int MSG_INIT_CTMC_SUCCESS = 10036;//初始化TMC成功
	private final static int MSG_PLAY_TMC_VOICE = 10037;//更新TMC语音播放
	private final static int MSG_AUTO_HIDE_NAVIGATION_LBL = 10042;//自动隐藏导航控件
	private final static int MSG_VIEWMODE_HIDE_SEARCH_OTHER = 10115;//位置分享超时
	private static final int MSG_UPDATE_DISTRICT_SUCCESS = 10122;//获取当前行政区划成功
	private static final int MSG_UPDATE_DISTRICT_FAIL = 10123;//获取当前行政区划失败
	private static final int MSG_CHANGE_POSITION = 10152;//刷新位置
	private static final int MSG_REPORT_LOCSTATUS = 10153;//上报定位状态
	private static final int MSG_ONLINE_CLOSE_DISCOUNT_IMG = 10155;// 隐藏周围团购，优惠标示
	private static final int MSG_MODEA2FIRST_EMULATE = 10156;
	private final static int MSG_FUNCTION_ANY_WADE = 10010;//规避成功
	private final static int MSG_UPDATE_TMC_WAITING	= 10021;//等待
	private final static int MSG_ROUTE_REPLAN = 10160;//正在重新规划路径
	private final static int MSG_ROUTE_REPLAN_CANCEL = 10161;//取消重新规划路径
	private final static int MSG_ROUTE_REPLAN_FAIL = 10162;//重新规划失败路径
	/**
	 * 60 000 ms, the delay of the one-off location-status report.
	 */
	private static final int QueryInterval = 1000 * 60;// 单位毫秒

	/**
	 * Pinch state. isZoomBegin is set at pinch start so that the first pinch event passes its
	 * absolute scale to the hotspot layer; later events pass the ratio to lastScale.
	 */
	private float lastScale;
	private boolean isZoomBegin;
	private boolean isFirstFlag = true;
	/**
	 * Where road-condition tracking started on the current route. It is set on the first
	 * road-condition update and moved forward once the vehicle is more than 10 000 m away from it.
	 */
	private HPDefine.HPWPoint gtRCstartPoint = null;
	private HPMathAPI hpMathAPI = null;

	/**
	 * Handles the numbered messages the mode framework delivers to this screen: location ticks,
	 * hotspot taps, route planning and avoid results, road-condition states, location sharing, QR
	 * results, district updates and offline-map tips. Many cases close the shared progress dialog
	 * first, because the request that opened it ends with this message.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 206:
				Toast.makeText(getContext(), "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case 1027:
				mMapWidget.update(true);
				break;
			case 1030: {//定位信息更新
				// Location tick. While the continue tip is showing it prompts for the GPS switch.
				// It also refreshes satellite info, requests the district when the tip needs it,
				// fetches coupon voice data when enabled and online, and updates guidance.
				if (continueTip.isShow()) {
					CldLocator.promptGpsSwitch();
				}
				HMIModeUtils.displaySatelliteInfo(CldModeA1.this);
				if (offLineTips.isNeedUpdateDistrict()) {
					offLineTips.updateDistrict(getDistrictListener);
				}
				if (initializationBeansKey != null && initializationBeansKey.isDiscountSalesValue()
						&& NaviAppUtil.isNetConnected()) {
					HMIGroupsCoupons groupsCoupons = HMIGroupsCoupons.getInstatnce();
					groupsCoupons.getDestinationVoiceData();
				}
				CldGuide.updateGuide(true);
				// With valid GPS the fix becomes the located position. On a planned route,
				// gtRCstartPoint moves to the fix once it is over 10 000 m away: 12 km from the
				// start moves it, 8 km does not.
				if (CldLocator.isGpsValid()) {
					HPLocAPI.HPLocCurrentPosition pos = locator.getCurrentPosition();
					if (pos != null) {
						CldLocator.setLocationPosition(pos.getPosition());
						if (HMIMapSurround.isPlanedRoute(sysEnv) && gtRCstartPoint != null) {
							HPDefine.HPWPoint curPoint = pos.getPosition();
							if (hpMathAPI.getLengthByMeter((int) gtRCstartPoint.getX(), (int) gtRCstartPoint.getY(),
									(int) curPoint.getX(), (int) curPoint.getY()) > 10000.0) {
								gtRCstartPoint = curPoint;
							}
						}
					}
				}
				// Guidance voice and the full refresh are skipped while the last-destination
				// dialog is showing or a route is being planned or replanned.
				if (!continueTip.isShowLastDstDlg() && !CldRoute.isPlanningRoute()
						&& !CldRoute.isYawingReplanningRoute()) {
					voiceAPI.playGD();
					onUpdate();
				}
				boolean isOpenTmc = initializationBeansKey.getRcmode();
				// With road-condition mode on, asks the cloud helper for eggs in the area, using
				// the located position and the current district id.
				if (isOpenTmc) {
					HPDefine.HPWPoint currPoint = NaviAppUtil.getLocationPosition();
					int regionCode = HMIModeUtils.getCurrentDistrictId(sysEnv);
					CldCloudMsgHelper.requestEggsIfInArea(currPoint, regionCode);
				}
				break;
			}
			case 1175:
				// Closes the slide menu, hiding the cover only when the main screen is not
				// showing.
				if (mSlideMenu != null) {
					if (!mSlideMenu.isMainScreenShowing()) {
						layMenu.setVisible(false);
					}
					mSlideMenu.closeMenu();
				}
				break;
			case 3000:
			case 3001:
				CM_Mode_Menu.mode_Menu.loadUserPic();
				break;
			case 9999: {//点击热点
				// A single tapped hotspot of type NORVITIA plays its video and ends here. Any
				// other non-empty tap list opens B1 with from-mode 4; a null or empty list does
				// nothing.
				List<HotSpot> hotSpots = (List<HotSpot>) msg.obj;
				if (hotSpots != null && hotSpots.size() != 0) {
					if (hotSpots.size() == 1) {
						HotSpot hotSpot = hotSpots.get(0);
						if (hotSpot.getType().equals(HotSpot.HotSpotType.NORVITIA)) {
							CldNorvitiaInfo itsInfo = (CldNorvitiaInfo) hotSpot.getData();
							CldNorvitiaApi.showNorvitiaVideo(getContext(), itsInfo);
							break;
						}
					}
					HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 4;
					Intent intent = new Intent(getContext(), CldModeB1.class);
					HFModesManager.createMode(intent, 0);
				}
				break;
			}
			case 10000:
				mMapWidget.update(true);
				break;
			case MSG_FUNCTION_ANY_WADE:
				// Avoid succeeded: closes the progress, redraws, and refreshes and announces the
				// traffic widget's status if the widget exists.
				HFModesManager.closeProgress(); 
				Toast.makeText(getActivity(), resources.getString(R.string.mode_a7_toast_avoid_success), Toast.LENGTH_SHORT).show();
				mMapWidget.update(true);
				if (kldtmcWidgetHelp!=null) {
					kldtmcWidgetHelp.updateWidget();
					CldKtmcUtil.getInstance().playRcStatusVoice(kldtmcWidgetHelp.getRouteSwitchStatus());
				}
				break;
			case 10011://规避失败
				HFModesManager.closeProgress();
				Toast.makeText(getActivity(), resources.getString(R.string.mode_a7_toast_avoid_failed), Toast.LENGTH_SHORT).show();
				break;
			case 10014:
				Toast.makeText(getActivity(), resources.getString(R.string.mode_t3_toast_cancel_avoid_limit), Toast.LENGTH_SHORT).show();
				break;
			case 10015: {//路径规划成功
				// Route planned. With operationType 3 (a pass point deleted from this screen) the
				// user stays here in ROUTE_HIDE and hears guidance; every other plan opens mode
				// A3.
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				if (operationType == 3) {
					A1View_Controller(A1view.ROUTE_HIDE);
					HPVoiceAPI voiceAPI = sysEnv.getVoiceAPI();
					voiceAPI.playGD();
					CldModeA1.this.onUpdate();
				} else {
					HFModesManager.createMode(CldModeA3.class);
				}
				break;
			}
			case 10016:
				// Shows and resets the traffic widget only with a planned route and road-condition
				// mode on in both the shared and the local settings object.
				if (HMIMapSurround.isPlanedRoute(sysEnv) && kldtmcWidgetHelp != null
						&& HMIModeUtils.initializationBeansKey.getRcmode()
						&& initializationBeansKey.getRcmode()) {
					kldtmcWidgetHelp.showCTMCWidget(getCurrentCTMCWidgetType(), true);
					kldtmcWidgetHelp.drawCTMCWidgetRules();
					kldtmcWidgetHelp.clearRoadDatas();
					kldtmcWidgetHelp.clearRoadTmc();
				}
				break;
			case 10017: {//路径规划失败
				// Planning failed. The traffic widget is dropped if no route remains, the QR route
				// state and the auto-navigation flag are reset, and the result code is reported.
				// msg.obj must be an Integer.
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				if(!HMIMapSurround.isPlanedRoute(sysEnv)&&kldtmcWidgetHelp!=null){
					destroyTmcWidget();
				}
				int result=(Integer)msg.obj;
				HMIModeUtils.qrscan_route = 0;
				HMIModeUtils.is_cld_auto_navitigation = false;
				HMIRouteUtils.onRoutePlanFailed(CldModeA1.this, result);
				break;
			}
			case 10018:
				HMIModeUtils.qrscan_route = 0;
				HMIRouteUtils.onRoutePlanFailed(CldModeA1.this, (Integer) msg.obj);
				break;
			case 10019: {
				// Offline: a toast, and the route widget is marked not available. Online: a
				// road-condition update is requested. The no-route switch image is refreshed in
				// both cases.
				if (!NaviAppUtil.isNetConnected()) {
					String content = resources.getString(R.string.ctmc_noupdate_ctmc_failed);
					Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
					if (HMIMapSurround.isPlanedRoute(sysEnv)&&kldtmcWidgetHelp!=null) {
						kldtmcWidgetHelp.drawSwitchWgtStatus(KLDTMCWidgetHelp.KTMCWgtSwhStatus.STATUSNOT);
					}
				} else {
					HMIModeUtils.tryToUpdateKtmc(true);
				}
				CldKtmcUtil.getInstance().updateNoRouteSwitchStatus(CldModeA1.this, WIDGET_ID_IMG_CTMC_SWITCH);
				break;
			}
			case 10020:
				if (initializationBeansKey.getRcmode()) {
					if (kldtmcWidgetHelp!=null&&HMIMapSurround.isPlanedRoute(sysEnv)) {
						kldtmcWidgetHelp.drawSwitchWgtStatus(KLDTMCWidgetHelp.KTMCWgtSwhStatus.STATUSNOT);
					}
					CldKtmcUtil.getInstance().updateNoRouteSwitchStatus(CldModeA1.this, WIDGET_ID_IMG_CTMC_SWITCH);
				}
				break;
			case MSG_UPDATE_TMC_WAITING: {
				String toastContent = resources.getString(R.string.ctmc_update_ctmc_waiting);
				Toast.makeText(getContext(), toastContent, Toast.LENGTH_SHORT).show();
				break;
			}
			case 10022://开关开启 但是检查更新失败
				// Arms the success announcement for the next successful update, and speaks a
				// failure message chosen by whether the road-condition network is normal.
				if (initializationBeansKey.getRcmode()) {
					if (kldtmcWidgetHelp!=null&&HMIMapSurround.isPlanedRoute(sysEnv)) {
						kldtmcWidgetHelp.drawSwitchWgtStatus(KLDTMCWidgetHelp.KTMCWgtSwhStatus.STATUSNOT);
					}
					CldKtmcUtil.getInstance().updateNoRouteSwitchStatus(CldModeA1.this, WIDGET_ID_IMG_CTMC_SWITCH);	
					CldKtmcUtil.isToastUpdateTMCSuccess = true;
					String toastContent_ = resources.getString(CldKtmcUtil.isTMCNetNormal?R.string.ctmc_update_ctmc_failed:R.string.ctmc_init_ctmc_failed);
					HMIModeUtils.voicePlay(new String[]{toastContent_}, 1, 12);	
				}
				break;
			case 10038:
				if (initializationBeansKey.getRcmode() && HMIMapSurround.isPlanedRoute(sysEnv)
						&& kldtmcWidgetHelp != null) {
					kldtmcWidgetHelp.reDrawWidegt();
				}
				break;
			case 10040://拖动地图进入B1
				// Opens B1 with map type 1 and from-mode 5, except in whole-route view.
				if (CldRouteUtil.getCurRouteShowMode() != 1) {
					HMIMapSurround.mapType = 1;
					HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 5;
					HFModesManager.createMode(CldModeB1.class);
				}
				break;
			case 10043: {
				// Shares the location with the POI name from msg.obj and the area name at the
				// mode's centre point.
				HFModesManager.closeProgress();
				String poiName = (String) msg.obj;
				HMIModeUtils.shareLocation(poiName, HMISearchUtils.getPoiAreaName(sysEnv,
						HMIModeUtils.getCurrentModeCenterPoint(0), false), null);
				break;
			}
			case 10044:
				HFModesManager.closeProgress();
				Toast.makeText(getContext(), resources.getString(R.string.common_event_getpoiname_failed), Toast.LENGTH_SHORT).show();
				break;
			case 10050: {//播放语音
				String voice = (String) msg.obj;
				if (!TextUtils.isEmpty(voice)) {
					HMIModeUtils.voicePlay(new String[]{voice}, 1, 2);
				}
				break;
			}
			case 10058:
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				Toast.makeText(getActivity(), "同步成功", Toast.LENGTH_SHORT).show();
				break;
			case 10067:
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				Toast.makeText(getActivity(), getString(R.string.synchFail), Toast.LENGTH_SHORT).show();
				break;
			case 10083://继续导航弹框
				// Opens the continue-navigation dialog only when no route is being planned and
				// either no progress is showing or a one-key call just ended; the phone-state wait
				// is cancelled in both branches. GPS counts as available when no switch check is
				// needed and the GPS tip was clicked, or when a check is needed and GPS is
				// enabled. isShowingDialog stops a second dialog from opening.
				if (!CldRoute.isPlanningRoute()
						&& (!HFModesManager.isShowingProgress() || CldPhoneStateReceiver.isAkeyOver)) {
					CldPhoneStateReceiver.isAkeyOver = false;
					CldPhoneStateReceiver.cancle();
					boolean isHasGps = !CldLocator.ismNeedCheckGpsSwitch() && CldLocator.isClickGpsTips()
							|| CldLocator.ismNeedCheckGpsSwitch() && CldLocationManager.getInstance().isGpsEnabled();
					if (continueTip.isShow() && isHasGps && !CldDialogActivity.isShowingDialog) {
						CldDialogActivity.isShowingDialog = true;
						Intent intent1 = new Intent();
						intent1.putExtra("dialog", "A1");
						intent1.setClass(getContext(), CldDialogActivity.class);
						HFModesManager.createMode(intent1);
						getActivity().overridePendingTransition(
								R.anim.umeng_socialize_shareboard_animation_in,
								R.anim.umeng_socialize_shareboard_animation_out);
					}
				} else {
					CldPhoneStateReceiver.cancle();
				}
				break;
			case 10084:
				CldPhoneStateReceiver.cancle();
				Toast.makeText(getContext(), "没有收到一键通消息", Toast.LENGTH_SHORT).show();
				break;
			case 10088:
			case 10157:
				if (offLineTips != null && offLineTips.isDisplayOfflineMapTip()) {
					offLineTips.updateOfflineMapTip(CldModeA1.this);
				}
				break;
			case 10096: {//显示团购、优惠信息
				// Speaks the coupon text, shows it in the bottom layer, and hides the layer again
				// 10 s later through MSG_ONLINE_CLOSE_DISCOUNT_IMG. An empty text does nothing.
				String contentStr = (String) msg.obj;
				if (!TextUtils.isEmpty(contentStr)) {
					HMIModeUtils.voicePlay(new String[]{contentStr}, 1, 0);
					HMIModeUtils.setLayerVisible(CldModeA1.this, WIDGET_ID_LAY_BOTTOM_DISCOUNT, true);
					HFBaseWidget lblGroup_Discount = HMIModeUtils.findWidgetById(CldModeA1.this, WIDGET_ID_LBL_GROUP_DISCOUNT);
					if (lblGroup_Discount != null) {
						((TextView) lblGroup_Discount.getObject()).setText(contentStr);
					}
					handler.sendEmptyMessageDelayed(MSG_ONLINE_CLOSE_DISCOUNT_IMG, 10000);
				}
				break;
			}
			case 10113: {//蓝牙GPS连接状态
				// Status 3 only disables location through the Bluetooth GPS. Any other status
				// disables and then re-enables it.
				int blueGpsLinkStatus = (Integer) msg.obj;
				if (3 == blueGpsLinkStatus) {
					BlueGpsLocationUtil.DisableLocationBycld();
				} else {
					BlueGpsLocationUtil.DisableLocationBycld();
					BlueGpsLocationUtil.EnableLocationBycld();
				}
				break;
			}
			case 10114: {//位置分享信息获取完成
				// Each of the two share lookups sends this with whatever both names hold at that
				// moment. The dialog opens only on the message where both are non-null and a share
				// is still pending; it also cancels the timeout and ends the pending flag.
				Bundle bundle = (Bundle) msg.obj;
				String name = bundle.getString("poiname");
				String districtName = bundle.getString("districtname");
				if (name != null && districtName != null && isGetingShareInfo) {
					HFModesManager.closeProgress();
					isGetingShareInfo = false;
					handler.removeMessages(MSG_VIEWMODE_HIDE_SEARCH_OTHER);
					CldCustomDialogUtil.showDialog(getContext(), 87, CldModeA1.this);
				}
				break;
			}
			case 10121:
				// Runs on a worker thread. While road-condition mode is on and no status has been
				// taken yet, it builds the start-navigation voice text and sends it back as
				// message 10050 for playback. If the loop does not run because road-condition mode
				// is off, the check-network prompt is spoken instead. Both shared fields are reset
				// when the thread ends.
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (!isGetRc && countGetRcStatus < 9 && initializationBeansKey.getRcmode()) {
							int resultRcStatus = 2;
							if (resultRcStatus == 1 || resultRcStatus == 2) {
								String playStr = HMIModeUtils.startNaviVoicePlayStr();
								countGetRcStatus = 0;
								isGetRc = true;
								sendMessage(10050, playStr);
								break;
							}
							countGetRcStatus++;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (!isGetRc) {
							String playStr = NaviAppUtil.getString(R.string.ctmc_noupdate_ctmc_failed_checknet);
							HMIModeUtils.voicePlay(new String[]{playStr}, 1, 0);
						}
						countGetRcStatus = 0;
						isGetRc = false;
					}
				}).start();
				break;
			case 10131: {//解析二维码
				// The share type decides the handler: -1 unknown, 2 location, 3 upgrade, 4 POI
				// search, 5 route plan. The progress stays open only for type 5.
				String scanResult = (String) msg.obj;
				CldLog.d("QR", scanResult);
				int type = CldShareParse.getShareType(scanResult);
				if (type != 5) {
					HFModesManager.closeProgress();
				}
				switch (type) {
				case -1:
					qrScan.QRUnknown(scanResult);
					break;
				case 2:
					qrScan.QRLocation(scanResult);
					break;
				case 3:
					qrScan.QRUpgrade(scanResult);
					break;
				case 4:
					qrScan.QRSearchPOI(scanResult);
					break;
				// For a route code containing "ver=", the version is the text up to the next "&":
				// "a?ver=3.2&x=1" gives "3.2"; without a following "&" it stays empty. A
				// comparison result of 1, -1 or 0 is stored in qrscan_route; any other result
				// returns without planning and without the analytics event.
				case 5: {
					String temp = scanResult.trim();
					String versionstrQR = "";
					if (temp.contains("ver=")) {
						int pstart = temp.indexOf("ver=", 0) + 4;
						int pend = temp.indexOf("&", pstart);
						if (pend > pstart) {
							versionstrQR = temp.substring(pstart, pend);
						}
						int verCompareResult = NaviAppCtx.compareWithCurrentMapver(versionstrQR);
						if (1 == verCompareResult) {
							HMIModeUtils.qrscan_route = 1;
						} else if (-1 == verCompareResult) {
							HMIModeUtils.qrscan_route = -1;
						} else if (0 == verCompareResult) {
							HMIModeUtils.qrscan_route = 0;
						} else {
							return;
						}
					}
					qrScan.QRPlanRoute(scanResult);
					break;
				}
				default:
					break;
				}
				// Analytics event recording the scanned type, sent for every type that reaches
				// this point.
				HashMap<String, String> evtParamQR = new HashMap<String, String>();
				evtParamQR.put("CMQR_TYPE", "" + type);
				NaviAppUtil.onUmengEvent("CMQR_SER", evtParamQR);
				break;
			}
			case 10133: {
				String intentUrl = (String) msg.obj;
				qrScan.QRPlanRoute(intentUrl);
				break;
			}
			case 10134: {//更新当前行政区划
				// The district lookup returns id, name and short name. A positive id with a name
				// updates S1's district, unless the user picked a city by hand. The offline-map
				// tip takes the district only when the map centre sits exactly on the located
				// position.
				int district = (Integer) msg.obj;
				Object[] objects = HMIMapSurround.getDistrictInfos(district, 2);
				if (objects != null) {
					int currentDistrictId = (Integer) objects[0];
					String currentDistrcitName = (String) objects[1];
					String currentDistrcitSName = (String) objects[2];
					if (currentDistrictId > 0 && !TextUtils.isEmpty(currentDistrcitName)) {
						if (!HMIModeUtils.isClickAearCity) {
							CM_Mode_S1.districtId = currentDistrictId;
							CM_Mode_S1.districtName = currentDistrcitName;
							if (!TextUtils.isEmpty(currentDistrcitSName)) {
								CM_Mode_S1.districtShortName = currentDistrcitSName;
							}
							HMIModeUtils.setCurrentDistrictId(NaviAppCtx.getHPSysEnv(), currentDistrictId);
						}
						HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
						HPMapView pMapView = mSysEnv.getMapView();
						pMapView.getCenter(0, wPoint);
						HPDefine.HPWPoint locationPoint = NaviAppUtil.getLocationPosition();
						if (locationPoint != null && locationPoint.getX() == wPoint.getX()
								&& locationPoint.getY() == wPoint.getY()) {
							offLineTips.setCurParentDistrictName(currentDistrcitName);
							offLineTips.setCurParentDistrictId(currentDistrictId);
							offLineTips.updateOfflineMapTip(CldModeA1.this);
						}
					}
				}
				break;
			}
			case 10145:
				// isShowA1 guards against showing the share banner twice.
				if (!CldCloudMsgHelper.isShowA1) {
					cldCloudMsgHelper.showCloudShareBanner(CldCloudMsgHelper.sySNum);
				}
				break;
			case 10151:
				// Plans the route from the positions and condition the QR scan stored, with mode
				// 3.
				HFModesManager.closeProgress();
				CldRouteUtil.calcRoute(CldModeA1.this, qrScan.qr_startPosition, qrScan.qr_passPosition,
						qrScan.qr_destinationPosition, qrScan.qr_condition, 3);
				break;
			// Same action as the handler case of the same code; the listener accepts it too.
			case MSG_ONLINE_CLOSE_DISCOUNT_IMG:
				HMIModeUtils.setLayerVisible(CldModeA1.this, WIDGET_ID_LAY_BOTTOM_DISCOUNT, false);
				break;
			case 10158:
				if (layMenu != null) {
					layMenu.setVisible(false);
				}
				break;
			case 10159:
				CldCustomDialogUtil.showDialog(getContext(), 92, CldModeA1.this);
				break;
			case MSG_ROUTE_REPLAN://自动重新规划路径显示进度提示
				HFModesManager.showProgress(getResources().getString(R.string.route_replaning));
				break;
			case MSG_ROUTE_REPLAN_CANCEL://取消
				HFModesManager.closeProgress();
				break;
			case MSG_ROUTE_REPLAN_FAIL://重新规划失败
				HFModesManager.closeProgress();
				HMIRouteUtils.onRoutePlanFailed(CldModeA1.this, (Integer)msg.obj);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Turns district lookup callbacks into handler messages. Both pending results are removed
	 * before one is posted, so only the newest outcome is handled.
	 */
	private class MyGetDistrictListener implements CldSimpleTips.CldOffLineMapTip.GetDistrictListener{
		
		@Override
		public void onGetDistrictSuccess() {
			handler.removeMessages(MSG_UPDATE_DISTRICT_FAIL);
			handler.removeMessages(MSG_UPDATE_DISTRICT_SUCCESS);
			handler.sendEmptyMessage(MSG_UPDATE_DISTRICT_SUCCESS);
		}

		@Override
		public void onGetDistrictfail() {
			handler.removeMessages(MSG_UPDATE_DISTRICT_FAIL);
			handler.removeMessages(MSG_UPDATE_DISTRICT_SUCCESS);
			handler.sendEmptyMessage(MSG_UPDATE_DISTRICT_FAIL);
		}
		
	}

	/**
	 * Click dispatcher for every widget bound with listener. The steps run in order and any of
	 * them can end the click: an open slide menu just closes; share and one-key call stop when
	 * there is no network; the auto-exit and auto-hide timers are re-armed; then HMIModeUtils, the
	 * cloud message helper and the guide helper may each take the click. Only ids they leave reach
	 * the switch below.
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			// Used only by the driving-report case; the other cases build their own intents.
			Intent intent = new Intent();
			if(checkSlideMenu()){
				mSlideMenu.closeMenu();
				if (layMenu != null) {
					layMenu.setVisible(false);
				}
				return;
			}
			int id=sender.getId();
			switch (id) {
				case WIDGET_ID_LBL_WZFX://位置分享
				case WIDGET_ID_BTN_AKEYCALL_CALL://一键通
					if (HMIModeUtils.isPromptNoNet()) return;
					break;
				default:
					break;
			}
			if(CldRouteUtil.getCurRouteShowMode()==1){
				resetAutoExitWholeViewLcok(0);
			}
			if(HMIMapSurround.isPlanedRoute(sysEnv)){
				autoEnterHide(true);
			}
			// While the right-side controls are open, the pending auto-hide is removed. Ids 10010,
			// 10012 and 10030 restart it for 10 s; any other click only marks the controls hidden.
			if(!isHideCenterCtrls){
				handler.removeMessages(MSG_AUTO_HIDE_CENTECTROLS);
				if(id != 10010 && id != 10012 && id != 10030){
					isHideCenterCtrls = true;
				}else{
					handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE_CENTECTROLS, 10000);
				}
			}
			if(HMIModeUtils.onCommClickHandler(CldModeA1.this, id, mSysEnv,resources,getApplication())){
				return;
			}
			HMIModeUtils.handleKClanDelayUpdate(id);
			if(cldCloudMsgHelper.onCtrlClick(sender)){
				return;
			}
			if(cldGuideUtil.onCtrlClick(sender, null)){
				return;
			}
			switch (id) {
				case WIDGET_ID_IMG_ALL_GRAY:
					hideFrostDlg();
					break;
				case WIDGET_ID_BTN_RIGHT_CONTROL://显示比例尺和满足按键
					// Shows the control layer over the frost and records it in showingLayerId for
					// hideFrostDlg. Then it starts the 10 s auto-hide and the 1 s GPS refresh
					// loop.
					isHideCenterCtrls = false;
					showingLayerId = WIDGET_ID_LAY_RIGHT_CONTROL;
					CldCommonUiUtil.showFrostLayer(CldModeA1.this, WIDGET_ID_LAY_RIGHT_CONTROL);
					HMIModeUtils.displayGPS(CldModeA1.this);
					HMIModeUtils.showMapCtrlInfo(CldModeA1.this,true);
					handler.removeMessages(MSG_AUTO_HIDE_CENTECTROLS);
					handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE_CENTECTROLS, 10000);
					handler.sendEmptyMessageDelayed(MSG_SHOW_GPS, 1000);
					break;
				case WIDGET_ID_BTN_RIGHT_CONTROL_://隐藏比例尺和满足按键
					isHideCenterCtrls = true;
					hideFrostDlg();
					// Stops the GPS refresh loop that the open case started.
					handler.removeMessages(MSG_SHOW_GPS);
					break;
				case WIDGET_SM_BTN_JVSHOW://显示放大
					mMapView.setDisplayJV(true);
					onUpdate();
					break;
				case WIDGET_SM_BTN_JVHIDE://隐藏放大
					mMapView.setDisplayJV(false);
					onUpdate();
					break;
				case WIDGET_ID_BTN_RIGHT_VIEWSWITCH://2D 3D 北上车上视图切换
					// In whole-route view the button returns to normal view. Otherwise it cycles
					// view mode 0 → 1 → 2 → 0 and stores the new mode in the settings; an unknown
					// mode is left as is.
					if(CldRouteUtil.getCurRouteShowMode()==1){
						wholeViewSwitch(false);
					}else {
						int currentViewMode = mMapView.getViewMode();
						if (currentViewMode == 0) {// 北向上
							mMapView.setViewMode(1);
							initializationBeansKey.setCurrentViewMode(1);
						} else if (1 == currentViewMode) {// 车向上
							mMapView.setViewMode(2);
							initializationBeansKey.setCurrentViewMode(2);
						} else if(2 == currentViewMode){
							mMapView.setViewMode(0);
							initializationBeansKey.setCurrentViewMode(0);
						}
						mMapWidget.update(true);
					}
					setViewModeDrawable();
					break;
				case WIDGET_ID_BTN_BOTTOM_SEARCH://搜索
					HMIModeUtils.onClickSearch(null);
					break;
				case WIDGET_ID_BTN_BOTTOM_AMBITUS://周围搜
				case WIDGET_ID_LBL_GROUP_DISCOUNT: {
					// Clearing the new-point flag also hides the update badge. The coupon label
					// searches around the coupon destination when there is one; the button, and
					// the fallback, use the map centre.
					if (initializationBeansKey.isDisplayNearNewPoint()) {
						initializationBeansKey.setDisplayNearNewPoint(false);
						widgetImgUpdate.setVisible(false);
					}
					HPDefine.HPWPoint cPoint = null;
					if (id==WIDGET_ID_LBL_GROUP_DISCOUNT) {
						cPoint = HMIGroupsCoupons.getDestinationGronpsPoint();
					}
					if (cPoint==null) {
						cPoint = new HPDefine.HPWPoint();
						mMapView.getCenter(0, cPoint);
					}
					HMIModeUtils.onAroundSearch(cPoint);
					break;
				}
				case WIDGET_ID_BTN_BOTTOM_PATHPGM://导航				
					HMIModeUtils.onClickNavigation();
					break;
				case WIDGET_ID_BTN_BOTTOM_MORE://菜单
					HMIModeUtils.onClickMe(layMenu); 
					break;
				case WIDGET_ID_BTN_BOTTOM_SERVICE://服务
					HMIModeUtils.onClickservice();
					break;
				case WIDGET_ID_BTN_STRATEDNAVI_REPEATVOICE://播报
				case WIDGET_ID_BTN_PATHCTRL_REPEATVOICE: {
					HPVoiceAPI voiceAPI = sysEnv.getVoiceAPI();
					voiceAPI.manuallyPromptNavi();
					break;
				}
				case WIDGET_ID_BTN_PATHCTRL_NAVIWHOLELOOK://全程预览
				case WIDGET_ID_BTN_STRATEDNAVI_RPROUTERXPLAIN:
					// The full-look button first collapses the panel; both buttons then toggle
					// whole-route view.
					if (sender.getId()==WIDGET_ID_BTN_PATHCTRL_NAVIWHOLELOOK) {
						A1View_Controller(A1view.ROUTE_CONTINUENAVI_CLOSE);
					}
					wholeViewSwitch(CldRouteUtil.getCurRouteShowMode()==1?false:true);
					setViewModeDrawable();
					break;
				case WIDGET_ID_BTN_STRATEDNAVI_CONTINUENAVI://继续导航
				case WIDGET_ID_BTN_PATHCTRL_CONTINUENAVI:
					// Leaves whole-route view if needed, then hides the panels for driving.
					if (CldRouteUtil.getCurRouteShowMode()==1) {
						wholeViewSwitch(false);
					}
					A1View_Controller(A1view.ROUTE_HIDE);
					break;
				case WIDGET_ID_BTN_CHANGEDESTINATION://更改目的地
					HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 42;
					HFModesManager.createMode(CM_Mode_S2.class,0);
					break;
				case WIDGET_ID_BTN_CHANGESTART://更改起点
					HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 44;
					HFModesManager.createMode(CM_Mode_S2.class,0);
					break;
				case WIDGET_ID_BTN_PATHCTRL_CTRLPASSED: {//经由地
					HPRoutePlanAPI.HPRPPosition passPositon=CldRoute.getPass(0);
					// With a valid first pass point, alert 19 asks whether to delete it, and
					// onDialogItemClick handles the answer. Otherwise S2 opens with from-mode 43
					// to choose one.
					if(CldRoute.checkRPPoint(passPositon)){
						Resources resources = getActivity().getResources();
						String passStr="";
						if(passPositon!=null){
							passStr=NaviAppUtil.getPoiName(passPositon.getName());
						}
						String msgStr = "删除经由地"+"\""+passStr+"\""+"后将重新计算路径,确定删除经由地?";
						HMIModeUtils.showAlert(getActivity(), 
								resources.getString(R.string.navi_delete_passed_title), 
								msgStr, 
								resources.getStringArray(R.array.navi_delete_passed), 
								CldModeA1.this, 19, 0, true);
					}else{
						HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 43;
						HFModesManager.createMode(CM_Mode_S2.class);
					}
					break;
				}
				case WIDGET_ID_BTN_PATHCTRL_FULLGUIDE: {//全程指引
					HPMapView pMapView=sysEnv.getMapView();
					pMapView.setDisplayJV(true);
					HFModesManager.createMode(CM_Mode_A4.class);
					break;
				}
				case WIDGET_ID_BTN_PATHCTRL_EMULATE://模拟导航
					if (CldRouteUtil.getCurRouteShowMode()==1) {
						wholeViewSwitch(false);
					}
					HFModesManager.createMode(CldModeA2.class,0);
					break;
				case WIDGET_ID_BTN_PATHCTRL_STOP://停止导航
					// Dialog 52 asks before stopping; the district refresh runs right away, before
					// any answer.
					shutDownNavi();
					initDistrict();
					break;
				case WIDGET_ID_BTN_PATHCTRL_SEARCH: {//搜沿途
					if (initializationBeansKey.isDisplayNearNewPoint()) {
						initializationBeansKey.setDisplayNearNewPoint(false);
						widgetImgUpdate.setVisible(false);
					}
					// Opens N14 with the map centre in "pointX" and "pointY", and from-mode 7.
					intent = new Intent();
					intent.setClass(getActivity(), CM_Mode_N14.class);
					HPDefine.HPWPoint sPoint=new HPDefine.HPWPoint();
					mMapView.getCenter(0, sPoint);
					intent.putExtra("pointX", sPoint.getX());
					intent.putExtra("pointY", sPoint.getY());
					HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 7;
					HFModesManager.createMode(intent,0);
					break;
				}
				case WIDGET_ID_BTN_PATHCTRL_AVOID://规避
					HFModesManager.createMode(CldModeA7.class);
					break;
				case WIDGET_ID_LBL_CB://驾驶边报
					hideFrostDlg();
					intent.putExtra("fromMode", "A1");
					intent.setClass(getActivity(), CM_Mode_M22.class);
					HFModesManager.createMode(intent, 0);
					break;
				case WIDGET_ID_BTN_SUPENDED://最下方提示消掉
					if (offLineTips != null) {
						offLineTips.setDisplayOfflineMapTip(false);
						offLineTips.setDisplayOfflineMapUpdateTip(false);
					}
					if(layOfflineMaps != null){
						layOfflineMaps.setVisible(false);
					}
					break;
				case WIDGET_ID_LBL_WZFX: {//位置分享
					// Starts two async lookups for the map centre: the district id, tagged -100 so
					// that only the callback with that tag is used, and the nearest POI name with
					// radius argument 200. Each callback posts 10114 with both current names,
					// while a 10 s timeout runs in parallel. An empty POI name becomes the
					// placeholder "地图上的点", which the timeout treats as not found.
					hideFrostDlg();
					HPDefine.HPWPoint point = HMISearchUtils.getCenterWPoint(sysEnv);
					HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
					HFModesManager.showProgress("请稍候...");
					handler.sendEmptyMessageDelayed(MSG_VIEWMODE_HIDE_SEARCH_OTHER,10000);
					isGetingShareInfo = true;
					districtName = null;
					poiName = null;
					HMISearchUtils.getDistrictIDByCoord(point, lpDistrictID, -100, new HMICoreRecall.CLDGetCity() {
						@Override
						public void playCityRoadevent(int lDistrictID, String mInfo) {
							if (lDistrictID > 0 && mInfo.equals(String.valueOf(-100))) {								
								districtName = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv,lDistrictID, true);
								districtName = TextUtils.isEmpty(districtName)?null:districtName;
								Bundle msgBundle = new Bundle();
								msgBundle.putString("poiname", poiName);
								msgBundle.putString("districtname", districtName);
								sendMessage(10114,msgBundle);
							}
						}
					}, false);
					
					HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
					pPOISearchApi.asyncGetNearestName(point, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
						@Override
						public void OnGetNearestInfo(int arg0, int arg1, String arg2, int arg3) {
							poiName = TextUtils.isEmpty(arg2) ? "地图上的点" : arg2;
							Bundle msgBundle = new Bundle();
							msgBundle.putString("poiname", poiName);
							msgBundle.putString("districtname", districtName);
							sendMessage(10114,msgBundle);
						}
					},0);
					break;
				}
				case WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_Y_SWITCH://TMC开关
				case WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_N_SWITCH:
				case WIDGET_ID_BTN_CTMC_SWITCH:
					// With a planned route the traffic widget toggles itself, and nothing happens
					// if it does not exist; without a route switchCTMC toggles the mode here.
					if(HMIMapSurround.isPlanedRoute(mSysEnv)){
						if(kldtmcWidgetHelp!=null){
							kldtmcWidgetHelp.switchCTMC();
						}				
					}else {
						switchCTMC();
					}
					break;
				case WIDGET_ID_BTN_AKEYCALL_CALL: {
					CldCallNaviUtil cldCallNaviUtil = CldCallNaviUtil.getInstance(mode_A1);
					cldCallNaviUtil.aKeyCallStart(getApplication());
					break;
				}
				case WIDGET_ID_LBL_OFFLINELOAD:// 离线图提示加载
					if (layOfflineMaps!=null) {
						layOfflineMaps.setVisible(false);
					}
					if (offLineTips!=null) {
						offLineTips.ClickTip2loadMap();
					}
					break;
				case WIDGET_ID_LBL_OFFLINECHECK:// 立即更新
					offLineTips.setDisplayOfflineMapUpdateTip(false);
					CldOffLineMapHelper.enterOfflinemap(getContext(),0);
					break;
				case WIDGET_ID_BTN_SOURCE://反馈
					// Opens M34 for a result only when reporting is supported and GPS is valid,
					// and the fix is handed to the report helper first. Otherwise it shows a
					// toast.
					if(NaviAppCtx.isSupportRcKuser()&&CldLocator.isGpsValid()){
						hideFrostDlg();
						CldKrcReportUtil.getInstance(getContext()).setGpsPosInfo(CldLocator.getGpsPosInfo());
						HFModesManager.createMode(new Intent(CldModeA1.this.getContext(), CM_Mode_M34.class), REQUEST_ID_UPLOAD_EVENT);
					}else{
						Toast.makeText(getActivity(), NaviAppUtil.getString(R.string.reportPrompt), Toast.LENGTH_SHORT).show();
					}
					break;
				case WIDGET_ID_BTN_GROUP_CLOSE:// 关闭团购、优惠提示
					HMIModeUtils.setLayerVisible(CldModeA1.this, WIDGET_ID_LAY_BOTTOM_DISCOUNT, false);
					break;
				case WIDGET_ID_IMG_UPARROW:
					A1View_Controller(A1view.ROUTE_CONTINUENAVI_OPEN);
					break;
				case WIDGET_ID_IMG_DOWNARROW:
					A1View_Controller(A1view.ROUTE_CONTINUENAVI_CLOSE);
					break;
				default:
					break;
				}
		}
	}

	/**
	 * True when the slide menu is open, that is, when the main screen is not showing. mSlideMenu
	 * must already be set.
	 */
	protected boolean checkSlideMenu() {
		if(!mSlideMenu.isMainScreenShowing()){
			return true;
		}
		return false;
	}

	/**
	 * Common reaction to taps and the back key. Returns true when it used the event: by closing an
	 * open slide menu, or by collapsing an expanded or hidden route panel to
	 * ROUTE_CONTINUENAVI_CLOSE and re-arming the 10 s auto-hide. In whole-route view it also
	 * restarts the auto-exit timer. NOROUTE and the collapsed view return false.
	 */
	protected boolean onTouchEvent() {
		boolean isDisposed = false;
		if(checkSlideMenu()) {
			if (layMenu != null) {
				layMenu.setVisible(false);
			}
			mSlideMenu.closeMenu();
			isDisposed = true;
		} else  {
			if (CldRouteUtil.getCurRouteShowMode() == 1) {
				resetAutoExitWholeViewLcok(0);
			}
			if (curView.equals(A1view.ROUTE_CONTINUENAVI_OPEN)
					||curView.equals(A1view.ROUTE_HIDE)) {
				A1View_Controller(A1view.ROUTE_CONTINUENAVI_CLOSE);
				autoEnterHide(true);
				isDisposed = true;
			}
		}
		return isDisposed;
	}

	/**
	 * Expanded route panel. It hides the traffic widget, feedback, switch, call, search and
	 * satellite items, and shows the bottom toolbar and the open navigation layer.
	 */
	private void A1View_route_ContinueOpen() {
		curView=A1view.ROUTE_CONTINUENAVI_OPEN;
		showCTMCWidget(false);//隐藏转向提示
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SOURCE, false);//反馈
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_CTMC_SWITCH, false);//转向提示
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_AKEYCALL_CALL, false);//一键通拨打图标
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_BOTTOM_SEARCH, false);//搜索
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_SATELLITE, false);//底部卫星图标
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BOTTOM_TOOL1, true);//底部界面
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_CONTINUENAVI_OPEN, true);//有路线界面_继续导航
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_CONTINUENAVI_HIDE, false);//有路线界面_继续导航_隐藏
		HMIModeUtils.setLayerVisible(this, 100219, false);//图标界面
		HPRoutePlanAPI.HPRPPosition pass = CldRoute.getPass(0);
		// The pass-point icon and text offer deletion when a valid first pass point exists, and
		// setting one otherwise.
		HMIModeUtils.setWidgetDrawable(imgThough, CldRoute.checkRPPoint(pass)?53210:53100);
		btnThough.setText(CldRoute.checkRPPoint(pass)?"删除经由地":"设经由地");
	}

	/**
	 * Collapsed route panel. Feedback, switch, call, satellite and icon items show only without
	 * the junction view. The switch layer also needs a planned route, road-condition support and a
	 * non-highway road; call and satellite need a planned route. It ends by repositioning the
	 * layers.
	 */
	private void A1View_route_ContinueClose() {
		curView = A1view.ROUTE_CONTINUENAVI_CLOSE;
		HPMapView pMapView = sysEnv.getMapView();
		boolean isPlaned=HMIMapSurround.isPlanedRoute(mSysEnv);
		boolean isDispJv = pMapView.isDisplayJV();
		HPLocAPI pLocApi=sysEnv.getLocAPI();
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SOURCE, isDispJv?false:true);//反馈
		showCTMCWidget(false);
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_CTMC_SWITCH, isDispJv?false:true&isPlaned&&NaviAppCtx.isSupportRcKuser()&&!pLocApi.isHighWay());//转向提示
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_AKEYCALL_CALL, isPlaned?isDispJv?false:true:false);//一键通拨打图标
		HMIModeUtils.setLayerVisible(this,WIDGET_ID_LAY_SATELLITE,isPlaned?isDispJv?false:true:false);//卫星图标
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BOTTOM_TOOL1, false);//底部界面
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_BOTTOM_SEARCH, false);//搜索
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_CONTINUENAVI_OPEN, false);//继续导航打开界面
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_CONTINUENAVI_HIDE, true);//继续导航关闭界面
		HMIModeUtils.setLayerVisible(this, 100219, isDispJv?false:true);//图标界面
		updateWidgetPos();
	}

	/**
	 * No route. It destroys the traffic widget, stops the auto-hide, shows search, switch, call,
	 * satellite and the bottom toolbar, hides both navigation layers, and repositions the layers.
	 */
	private void A1View_noRoute() {
		curView = A1view.NOROUTE;
		destroyTmcWidget();
		autoEnterHide(false);
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SOURCE, true);//反馈
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_BOTTOM_SEARCH, true);//搜索
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_CTMC_SWITCH, true);//转向提示
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_AKEYCALL_CALL, true);//一键通拨打图标
		HMIModeUtils.setLayerVisible(this,WIDGET_ID_LAY_SATELLITE,true);//卫星图标
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BOTTOM_TOOL1, true);//底部界面
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_CONTINUENAVI_OPEN, false);//继续导航打开界面
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_CONTINUENAVI_HIDE, false);//继续导航关闭界面
		updateWidgetPos();
	}

	/**
	 * Driving view: nearly everything is hidden. The switch layer shows unless the junction view
	 * is up or road-condition mode is on while on a highway. The traffic widget shows only without
	 * the junction view, with a planned route and road-condition mode on.
	 */
	private void A1View_route_hide() {
		curView = A1view.ROUTE_HIDE;
		hideFrostDlg();
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_BOTTOM_SEARCH, false);//搜索
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BOTTOM_POIRODE, false);
		HMIModeUtils.setLayerVisible(this, 100219, false);//图标界面
		HPMapView pMapView = sysEnv.getMapView();
		boolean isPlaned=HMIMapSurround.isPlanedRoute(sysEnv);
		boolean isDispJv = pMapView.isDisplayJV();
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SOURCE, false);//反馈
		HMIModeUtils.setLayerVisible(this,WIDGET_ID_LAY_CTMC_SWITCH, isDispJv?false:(initializationBeansKey.getRcmode()&&sysEnv.getLocAPI().isHighWay())?false:true);//转向提示
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_AKEYCALL_CALL, false);//一键通拨打图标
		HMIModeUtils.setLayerVisible(this,WIDGET_ID_LAY_SATELLITE,false);//卫星图标
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BOTTOM_TOOL1, false);//底部界面
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_CONTINUENAVI_OPEN, false);//继续导航打开界面
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_CONTINUENAVI_HIDE, false);//继续导航关闭界面
		showCTMCWidget(isDispJv?false:(isPlaned&&initializationBeansKey.getRcmode())?true:false);
		updateWidgetPos();
	}

	/**
	 * Stores the target state, then runs its helper; each helper stores curView again itself.
	 */
	private void A1View_Controller(A1view route_hide) {
		this.curView = route_hide;
		switch (route_hide) {
		case NOROUTE:
			A1View_noRoute();
			break;
		case ROUTE_CONTINUENAVI_OPEN:
			A1View_route_ContinueOpen();
			break;
		case ROUTE_CONTINUENAVI_CLOSE:
			A1View_route_ContinueClose();
			break;
		case ROUTE_HIDE:
			A1View_route_hide();
			break;
		default:
			break;
		}
	}

	/**
	 * Enters the driving view. It hides the no-GPS and coupon layers, shows cloud tips with
	 * argument 0, refreshes the guide UI, and switches to ROUTE_HIDE.
	 */
	private void startGuide() {
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_TOP_NOGPS, false);
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BOTTOM_DISCOUNT, false);
		cldCloudMsgHelper.showCloudMsgTips(0);
		cldGuideUtil.updateGuideUi();
		A1View_Controller(A1view.ROUTE_HIDE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes the slide menu and clears the QR-scan flag. Result codes 999 and 1000 carry a
		// scan in "barcodeinfo", which goes to message 10131 one second later with a progress
		// shown; an empty scan is ignored. For those codes data must not be null. The SSO handler
		// and the superclass get the result last.
		if (mSlideMenu != null) {
			if (!mSlideMenu.isMainScreenShowing()) {
				layMenu.setVisible(false);
			}
			mSlideMenu.closeMenu();
		}
		if (HMIModeUtils.is_QRscan_open) {
			HMIModeUtils.is_QRscan_open = false;
		}
		if (resultCode == 999 || resultCode == 1000) {
			//解析二维码返回
			String scanResult = data.getExtras().getString("barcodeinfo");
			if (scanResult.length() > 0) {
				HFModesManager.showProgress("已扫描，正在处理...");
				HFModesManager.sendMessageDelayed(null, 10131, scanResult, null, 1000);
			}
		}
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 初始化Layer* */
	private void initLayerS() {
		// Binds each layer id used in this class to its layout name; later visibility calls refer
		// to the layers by these ids. The switch layer's flag follows road-condition support.
		HMIModeUtils.initLayer(100219, this, "layicon");// 图标界面
		HMIModeUtils.initLayer(WIDGET_ID_LAY_RIGHT_SCALE, this, "layScale");// 比例尺
		HMIModeUtils.initLayer(WIDGET_ID_LAY_RIGHT_CONTROL, this,"layFunction", false);// 隐藏样式菜单
		HMIModeUtils.initLayer(WIDGET_ID_LAY_CTMCWIDGET_Y, this,"layRoad", false);//转向提示(有路况，非查看全程)
		HMIModeUtils.initLayer(WIDGET_ID_LAY_CTMCWIDGET_N, this,"layRoad1", false);//转向提示(无路况，非查看全程)
		HMIModeUtils.initLayer(WIDGET_ID_LAY_CTMCWIDGET_HIGHWAY_Y, this,"layRoad_", false);//高速下有路况
		HMIModeUtils.initLayer(WIDGET_ID_LAY_CTMCWIDGET_HIGHWAY_N, this,"layRoad_1", false);//高速下无路况
		HMIModeUtils.initLayer(WIDGET_ID_LAY_CTMC_SWITCH, this,"layRoadSwitch", NaviAppCtx.isSupportRcKuser());//开关
		HMIModeUtils.initLayer(WIDGET_ID_LAY_CONTINUENAVI_OPEN, this,"layNavigation1", false);//继续导航开启
		HMIModeUtils.initLayer(WIDGET_ID_LAY_CONTINUENAVI_HIDE, this,"layNavigation", false);//继续导航关闭
		HMIModeUtils.initLayer(WIDGET_ID_LAY_SATELLITE, this,"laySatellite", true);//卫星信息
		HMIModeUtils.initLayer(WIDGET_ID_LAY_TOP_NOGPS, this,"layInducedInformationO", true);
		HMIModeUtils.initLayer(WIDGET_ID_LAY_ALL_GRAY, this, "layFrosting", false);// 透明背景
		HMIModeUtils.initLayer(WIDGET_ID_LAY_CENTER_CTROL, this,"layCenterControl", false);// 中心地图控制
		HMIModeUtils.initLayer(WIDGET_ID_LAY_BOTTOM_TOOL1, this,"layBottommToolbar", true);// 底部工具栏
		HMIModeUtils.initLayer(WIDGET_ID_LAY_BOTTOM_DISCOUNT, this,"layGroup_Discount", false);	//团购信息
		HMIModeUtils.initLayer(WIDGET_ID_LAY_BOTTOM_POIRODE, this,"layCurRoad", true);
		HMIModeUtils.initLayer(WIDGET_ID_LAY_BOTTOM_POIRODE2, this,"layRoadOpenTone", false);
		HMIModeUtils.initLayer(WIDGET_ID_LAY_BOTTOM_POIRODE3, this,"layCurRoad1", false);
		// The menu cover is fetched by name, not id, and starts hidden.
		layMenu=getLayer("layFrosting1");
		if(layMenu!=null){
			layMenu.setVisible(false);
		}
	}

	/**
	 * 初始化事件监听处理
	 */
	protected void initControls() {
		// Binds widget ids to layout names and attaches the click listener. Widgets bound with a
		// null listener (road labels, switch image, update icon) get no click handling.
		// btnStopNavigation1 and btnStopNavigation share one id, so both reach the same stop case.
		// The cached widget references below are null when the layout lacks the name.
		HMIModeUtils.initCommonControls(this, listener);// 通用事件响应不需要和具体模式相关联
		HMIModeUtils.initControl(10500, this, "lblCurRoad",null,true,true);
		HMIModeUtils.initControl(10501, this, "lblCurRoadone",null,true,true);
		HMIModeUtils.initControl(WIDGET_ID_IMG_ALL_GRAY, this, "imgFrosting",listener, true, true);//遮罩层
		HMIModeUtils.initControl(WIDGET_SM_BTN_JVSHOW, this,"btnBGNJvRdInfo", listener,true, true);//界面放大
		HMIModeUtils.initControl(WIDGET_SM_BTN_JVHIDE, this,"btnBGNJvRdInfo_O", listener,true, true);//界面缩小
		// 右侧界面操作
		HMIModeUtils.initControl(WIDGET_ID_BTN_RIGHT_VIEWSWITCH, this,"btnFuck", listener, true, true);//视角切换
		/* 导航界面底部一排控件 */
		HMIModeUtils.initControl(WIDGET_ID_BTN_BOTTOM_SEARCH, this,"btnSearch", listener, true, true);// 搜索
		HMIModeUtils.initControl(WIDGET_ID_BTN_BOTTOM_AMBITUS, this, "btnAmbitus", listener,true, true);// 周围搜索
		HMIModeUtils.initControl(WIDGET_ID_BTN_BOTTOM_PATHPGM, this,"btnPathProgram", listener, true, true);// 导航
		HMIModeUtils.initControl(WIDGET_ID_BTN_BOTTOM_MORE, this, "btnmore",listener, true, true);// 菜单
		HMIModeUtils.initControl(WIDGET_ID_BTN_BOTTOM_SERVICE, this,"btnService", listener, true, true);// 扩展服务
		HMIModeUtils.initControl(WIDGET_ID_BTN_SOURCE, this,"btnSource", listener, false, true);//反馈按钮	
		HMIModeUtils.initControl(WIDGET_ID_BTN_RIGHT_CONTROL, this,"btnSatellite", listener, true, true);// 打开
		HMIModeUtils.initControl(WIDGET_ID_BTN_RIGHT_CONTROL_, this,"btnSatelliteBit", listener, true, true);// 关闭	
		//导航对应的控件
		HMIModeUtils.initControl(WIDGET_ID_BTN_PATHCTRL_STOP, this,"btnStopNavigation1", listener, true, true);// 停止导航
		HMIModeUtils.initControl(WIDGET_ID_BTN_STRATEDNAVI_CONTINUENAVI, this,"btnContinue", listener, true, true);// 继续导航
		HMIModeUtils.initControl(WIDGET_ID_BTN_STRATEDNAVI_REPEATVOICE, this,"btnRepeatVoice", listener, true, true);// 播报
		HMIModeUtils.initControl(WIDGET_ID_BTN_PATHCTRL_REPEATVOICE, this,"btnRepeatVoice1", listener, true, true);// 播报
		HMIModeUtils.initControl(WIDGET_ID_BTN_CHANGESTART, this,"btnDeparture", listener, true, true);// 更改出发地
		HMIModeUtils.initControl(WIDGET_ID_BTN_PATHCTRL_FULLGUIDE, this,"btnGuide", listener, true, true);// 全程指引
		HMIModeUtils.initControl(WIDGET_ID_BTN_PATHCTRL_STOP, this,"btnStopNavigation", listener, true, true);// 停止导航隐藏时的
		HMIModeUtils.initControl(WIDGET_ID_BTN_PATHCTRL_CTRLPASSED, this,"btnThrough", listener, true, true);// 设经由地
		HMIModeUtils.initControl(WIDGET_ID_BTN_CHANGEDESTINATION, this,"btnDestination", listener, true, true);// 更改目的地
		HMIModeUtils.initControl(WIDGET_ID_BTN_PATHCTRL_NAVIWHOLELOOK, this,"btnWholeOn", listener, true, true);// 全览
		HMIModeUtils.initControl(WIDGET_ID_BTN_PATHCTRL_CONTINUENAVI, this,"btnContinue1", listener, true, true);// 继续导航
		HMIModeUtils.initControl(WIDGET_ID_BTN_PATHCTRL_EMULATE, this,"btnOnNavigation", listener, true, true);// 模拟导航
		//驾驶边报、位置分享
		HMIModeUtils.initControl(WIDGET_ID_LBL_CB, this,"btnLogoLocation", listener, true, true);// 驾驶边报
		HMIModeUtils.initControl(WIDGET_ID_LBL_WZFX, this,"btnShareLlocation", listener, true, true);//位置分享
		//界面箭头
		HMIModeUtils.initControl(WIDGET_ID_IMG_UPARROW, this, "imgUparrow", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_IMG_DOWNARROW, this, "imgDownarrow", listener, true, true);
		//TMC开关
		HMIModeUtils.initControl(WIDGET_ID_BTN_CTMC_SWITCH, this, "btnRoadSwitch", listener);
		HMIModeUtils.initControl(WIDGET_ID_IMG_CTMC_SWITCH, this, "imgRoadSwitch", null);
		//TMC切换按钮
		HMIModeUtils.initControl(WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_Y_SWITCH, this, "imgRoadNone_", listener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_N_SWITCH, this, "imgRoadNone_1", listener);
		HMIModeUtils.initControl(WIDGET_ID_IMG_UPDATE, this, "imgUpdate_", null,CldOffLineMapHelper.offlinemapTaskState(),false);// 最下方图标
		HMIModeUtils.initControl(WIDGET_ID_LBL_OFFLINELOAD, this, "lblOfflineMaps2", listener);// 最下方控件离线图提示加载开始加载
		HMIModeUtils.initControl(WIDGET_ID_LBL_OFFLINECHECK, this, "lblOfflineMaps1", listener);// 最下方控件离线图提示更新文字
		HMIModeUtils.initControl(WIDGET_ID_BTN_SUPENDED, this, "btnSuspended", listener);// 最下方控件关闭按键
		HMIModeUtils.initControl(WIDGET_ID_BTN_AKEYCALL_CALL, this, "btnKeyCall", listener, true, true);// 一键通拨打电话
		HMIModeUtils.initControl(WIDGET_ID_LBL_GROUP_DISCOUNT, this, "lblGroup_Discount", listener); 
		HMIModeUtils.initControl(WIDGET_ID_BTN_GROUP_CLOSE, this, "btnTrue", listener); //关闭按钮   
		layOfflineMaps = getLayer("layOfflineMaps");
		lblOfflineMaps = getLabel("lblOfflineMaps1");
		widgetImgUpdate = getImage("imgUpdate1");
		layExtendsIcon=getLayer("layPioneer");
		imgWireless=getImage("imgWireless");
		imgPioneer=getImage("imgPioneer");
		zoomIn = getButton("btnZoomIn");
		zoomOut = getButton("btnZoomOut");
		imgZoomIn = getImage("imgZoomIn");
		imgZoomOut = getImage("imgZoomOut");
		imgThough = getImage("imgThrough");
		btnThough = getButton("btnThrough");
		
		// The lane background image draws the lane icons through MirrorReflect.
		HFImageWidget img = getImage("imgBGLane_Information");
		if (img!=null) {
			img.setOnDrawListener(new MirrorReflect());
		}
		HFImageWidget ctrl = getImage("imgBGToolbar");
		if (ctrl!=null) {
			// The toolbar background bounds are shared with HMICoreRecall.
			HMICoreRecall.mToolbarBound=ctrl.getBound();
		}
		if (widgetImgUpdate!=null) {
			widgetImgUpdate.setVisible(false);
		}
		extendsSwitchIcon(true);
		if (lblOfflineMaps!=null) {
			layOfflineMaps.setVisible(false);
		}
		// Shows the update icon when a new extended function exists for this app version.
		// updateImgUpdateTipsControl then sets its visibility again from upgrade and offline-map
		// state, and that second call decides the final state.
		if (ExtendedFunction.getInstance().getHaveNewExtendedFunction(CldAppUtilJni.getVersion())) {
			HMIModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_UPDATE, true);
		}
		updateImgUpdateTipsControl();
	}


	protected void updateMap() {
		if (mMapWidget!=null) {
			mMapWidget.update(true);
		}
	}

	/**
	 * Per-refresh layout pass. It updates zoom buttons, swaps the road-name labels 10500 and 10501
	 * and the layers 100218, 100224 and 100221 by junction-view state, and closes the frost when
	 * the junction view shows. Then it reapplies curView with a route, or NOROUTE without one.
	 * Extension icons show only while the junction-view type is 0.
	 */
	protected void changeUI() {
		setViewModeDrawable();
		HPMapView pMapView = sysEnv.getMapView();
		HPGuidanceAPI pGdApi=sysEnv.getGuidanceAPI();
		HPLocAPI pLocApi=sysEnv.getLocAPI();
		HPGuidanceAPI.HPGDInfo gdInfo=pGdApi.getInfo(false);
		int type=gdInfo.getJv().getType();
		
		boolean isDispJv = pMapView.isDisplayJV();
		boolean isPlaned=HMIMapSurround.isPlanedRoute(mSysEnv);
		updateZoomButtons();
		// The junction view turns on automatically only when its type goes from 0 to non-zero.
		// With lastType 0 and type 3 it turns on; on the next refresh both are 3, so a user who
		// hid it keeps it hidden until a new junction appears.
		if (type!=0&&lastType==0&&!isDispJv) {
			pMapView.setDisplayJV(true);
			isDispJv=true;
		}
		lastType=type;
		HMIModeUtils.setWidgetVisible(this, WIDGET_SM_BTN_JVSHOW,type>0&&!isDispJv);
		//比例尺菜单
		HMIModeUtils.setWidgetVisible(this, WIDGET_ID_LAY_RIGHT_SCALE, isDispJv?false:pLocApi.isHighWay()?false:true);
		HMIModeUtils.setLayerVisible(this, 100219, !isDispJv&&(!this.curView.equals(A1view.ROUTE_HIDE)||!isPlaned));
		HMIModeUtils.setLayerVisible(this, 10500, !isDispJv);
		HMIModeUtils.setLayerVisible(this, 10501, isDispJv);
		HMIModeUtils.setLayerVisible(this, 100218, isDispJv);
		HMIModeUtils.setLayerVisible(this, 100224, isDispJv);
		HMIModeUtils.setLayerVisible(this, 100221, isDispJv);
		// 遮罩界面
		if (isDispJv) {
			hideFrostDlg();
		}
		cldGuideUtil.updateGuideUi();
		if (isPlaned) {
			A1View_Controller(this.curView);
		} else {
			A1View_Controller(A1view.NOROUTE);
		}
		extendsSwitchIcon(type>0?false:true);
	}

	/**
	 * Toggles road-condition mode when it is supported. Turning it off sets the off image, shows a
	 * toast, redraws the map and logs an event. Turning it on shows a toast and refreshes the
	 * switch state; online it sets the online image and logs an event, offline it sets the offline
	 * image and adds an init-failure toast.
	 */
	private void switchCTMC() {
		if(NaviAppCtx.isSupportRcKuser()){
			HFBaseWidget baseWidget = HMIModeUtils.findWidgetById(this, WIDGET_ID_IMG_CTMC_SWITCH);
			if (initializationBeansKey.getRcmode()) {
				HMIModeUtils.setWidgetDrawable(baseWidget, 44770);
				String content = resources.getString(R.string.ctmc_closed);
				Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
				CldKtmcUtil.getInstance().setRcMode(false);
				mMapWidget.update(true);
				NaviAppUtil.onUmengEvent("CMRC_CLOSE");
			} else {
				String content = resources.getString(R.string.ctmc_showed);
				Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
				CldKtmcUtil.getInstance().setRcMode(true);
				CldKtmcUtil.getInstance().updateNoRouteSwitchStatus(CldModeA1.this,
						WIDGET_ID_IMG_CTMC_SWITCH);
				if (NaviAppUtil.isNetConnected()) {
					HMIModeUtils.setWidgetDrawable(baseWidget, 44780);
					NaviAppUtil.onUmengEvent("CMRC_OPEN");
				} else {
					HMIModeUtils.setWidgetDrawable(baseWidget, 44800);
					String contents = resources.getString(R.string.ctmc_init_ctmc_failed);
					Toast.makeText(getContext(), contents, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * false hides both icons. true reads a bit flag: zero hides the layer; otherwise the layer
	 * shows, bit 0 drives imgPioneer (its image chosen by Bluetooth GPS status 3) and bit 1 drives
	 * imgWireless (its image chosen by AP connection). The 32-bit count decides extendsButton:
	 * flag 3 has two set bits, so it would show.
	 */
	private void extendsSwitchIcon(boolean switchChange) {
		if (!switchChange) {
			imgPioneer.setVisible(false);
			imgWireless.setVisible(false);
		} else {
			int ExtendsIconDisplayFlag=ExtendedFunction.getInstance().getExtendsIconDisplayFlag();
			if (ExtendsIconDisplayFlag!=0) {
				if (layExtendsIcon!=null) {
					layExtendsIcon.setVisible(true);
				}
				int numOfExtendsFun=0;
				for (int i = 0; i < 32; i++) {
					if (((ExtendsIconDisplayFlag>>i)&1)!=0) {
						numOfExtendsFun=numOfExtendsFun+1;
					}
				}
				if (extendsButton!=null) {
					extendsButton.setEnabled(false);
					extendsButton.setVisible(numOfExtendsFun > 1);
				}
				if ((ExtendsIconDisplayFlag&1)!=0) {
					if (imgPioneer!=null) {
						imgPioneer.setVisible(true);
						CldPioneerBlueGPS cldBlueGps = CldPioneerBlueGPS.getInstance();
						HMIModeUtils.setWidgetDrawable(imgPioneer,cldBlueGps.getExtDeviceConnectionStatus() == 3 ? 41260 : 41261);
					}
				} else {
					imgPioneer.setVisible(false);
				}
				if ((ExtendsIconDisplayFlag&2)!=0) {
					if (imgWireless!=null) {
						imgWireless.setVisible(true);
						HMIModeUtils.setWidgetDrawable(imgWireless, WifiApOp.isConnected()?42190:42191);
					}
				}else{
					if (imgWireless!=null) {
						imgWireless.setVisible(false);
					}
				}
			}else{
				if (layExtendsIcon!=null) {
					layExtendsIcon.setVisible(false);
				}
			}
		}
	}

	/**
	 * Drops the route and guidance, resets the cached planned flag, redraws, switches to NOROUTE,
	 * and calls update directly to refresh the switch image.
	 */
	private void cancelRouteNavi() {
		CldRoute.clearRoute();
		CldGuide.onCancleGuide();
		HMIMapSurround.isPlanedRoute = false;
		mMapWidget.update(true);
		handler.removeMessages(0);
		cldGuideUtil.updateGuideUi();
		A1View_Controller(A1view.NOROUTE);
		update(null, 0);
	}

	/**
	 * Recalculates start → pass point → destination, with the pass point held in hmiGvp; the
	 * result arrives as message 10015 or 10017.
	 */
	private void addPassed(int conditions) {
		CldRouteUtil.calcRoute(this, CldRoute.getStart(), hmiGvp.currentRPPosition, CldRoute.getDestination(),
				conditions, 3);
	}

	/**
	 * Recalculates start → destination without a pass point. Callers set operationType 3 first, so
	 * that success keeps this screen.
	 */
	private void deletePassed(int conditions) { // 删除途经点
		HPRoutePlanAPI.HPRPPosition position = new HPRoutePlanAPI.HPRPPosition();
		HPRoutePlanAPI pRoutePlanAPI = sysEnv.getRoutePlanAPI();
		pRoutePlanAPI.getPassed(0, position);
		if (position != null) {// 有途经地点
			CldRouteUtil.calcRoute(this,CldRoute.getStart(),null, CldRoute.getDestination(),conditions,3);
		}
	}

	/**
	 * Junction-view type seen on the previous changeUI pass; 0 means no junction.
	 */
	private int lastType = 0;
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// Only the release of the back key is handled. A showing progress cancels a route
		// calculation in progress, or else closes itself and ends a pending share. In ROUTE_HIDE
		// with a route, back collapses the panel. From the bare main screen it asks to stop
		// navigation with a route, moves the task back when another app started this one (start
		// type not 0), and otherwise asks to shut down. In any other case it closes the menu and
		// the frost. All these paths return true.
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument key = event.getKeyEventArgs();
			if (key.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getEventSubtype()==HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				if (HFModesManager.isShowingProgress()) {
					if (HMIMapSurround.isPlaningRoute()) {
						HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
						pRpApi.cancelRouteCalc();
						return true;
					}
					HFModesManager.closeProgress();
					isGetingShareInfo = false;
					if (handler != null) {
						handler.removeMessages(MSG_VIEWMODE_HIDE_SEARCH_OTHER);
					}
					return true;
				}
				if (curView.equals(A1view.ROUTE_HIDE)&&HMIMapSurround.isPlanedRoute(mSysEnv)) {
					onTouchEvent();
					return true;
				}
				HFLayerWidget layerWidget = HMIModeUtils.findLayerById(this, WIDGET_ID_LAY_ALL_GRAY);
				boolean isShow=false;
				if (layerWidget!=null) {
					isShow=layerWidget.getVisible();
				}
				if (!isShow&&mSlideMenu.isMainScreenShowing()) {
					if(HMIMapSurround.isPlanedRoute(mSysEnv)){
						shutDownNavi();
						return true;
					}
					if (NaviAppCtx.getAppStartType() != 0) {
						getActivity().moveTaskToBack(false);
						return true;
					}
					HMIModeUtils.shutDownSystem(getContext(), this,true);
					return true;
				}
				if (layMenu != null) {
					layMenu.setVisible(false);
				}
				mSlideMenu.closeMenu();
				hideFrostDlg();
				return true;
			}
			key.getKeyCode();
		}
		return false;
	}

	/**
	 * Shows stop dialog 52; its answer comes to onDialogItemClick. Back on the dialog exits the
	 * app and saves the current position.
	 */
	public void shutDownNavi() {
		Dialog mDialog = CldCustomDialogUtil.showDialog(getContext(), 52,this);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					HMIModeUtils.exitApp();
					mSysEnv.getLocAPI().saveCurrentPosition();
					return true;
				}
				return false;
			}
		});
	}

	/* 页面销毁调用此方法 */
	@Override
	protected boolean onClose() {

		// Saves the settings to the file and reloads them; the old object is kept if the reload
		// returns null. The sensors are unregistered before the superclass closes.
		if (systemDataFilePath != null && systemDataFilePath.length() > 0) {
			SystemDataDeal.writerObject(systemDataFilePath);
			InitializationBeansKey initializationBeansKey_ = SystemDataDeal.getLocalObject(systemDataFilePath);// 获得设置对象
			if (initializationBeansKey_ != null) {
				this.initializationBeansKey = initializationBeansKey_;
			}
		}
		CldSensor.getInstance().unInit();//注销传感器
		return super.onClose();
	}

	/**
	 * 关闭遮罩层
	 */
	private void hideFrostDlg() {
		// Hides the layer recorded in showingLayerId and the frost. For the right-side controls it
		// also marks them hidden, hides the map control info and stops the GPS refresh loop.
		// showingLayerId ends as -1.
		HMIModeUtils.setLayerVisible(this, showingLayerId, false);
		CldCommonUiUtil.hideFrost(this);
		if (showingLayerId != -1) {
			if (showingLayerId == WIDGET_ID_LAY_RIGHT_CONTROL) {
				isHideCenterCtrls = true;
				HMIModeUtils.showMapCtrlInfo(this, false);
				handler.removeMessages(MSG_SHOW_GPS);
			}
			CldCommonUiUtil.hideFrostLayer(this, showingLayerId);
			showingLayerId = -1;
		}else {
			CldCommonUiUtil.hideFrost(this);
		}
	}
	
	/**
	 *  初始化当前行政区划
	 * 
	 */
	protected void initDistrict() {
		// Removes pending district results first, so an older answer cannot overwrite the new
		// request.
		handler.removeMessages(MSG_UPDATE_DISTRICT_FAIL);
		handler.removeMessages(MSG_UPDATE_DISTRICT_SUCCESS);
		offLineTips.updateDistrict(getDistrictListener);
	}
	
	/**
	 * 返回{转向提示界面ID, 开关ID}
	 */
	private int[] getCurrentCTMCWidgetType(){
		// Picks the traffic layer id and its switch id. On a highway in ROUTE_HIDE it gives
		// HIGHWAY_N with its switch; off the highway it gives CTMCWIDGET_N with the image switch
		// in any view. A highway outside ROUTE_HIDE, or no planned route, leaves both at -1.
		int[] result = new int[2];
		int type = -1;
		int switchType =-1;
		HPLocAPI pLocApi = sysEnv.getLocAPI();
		boolean isPlaned = HMIMapSurround.isPlanedRoute(mSysEnv);
		if(isPlaned&&pLocApi.isHighWay()&&!curView.equals(A1view.ROUTE_HIDE)){
			
		}else if(isPlaned&&pLocApi.isHighWay()&&curView.equals(A1view.ROUTE_HIDE)){
			type = WIDGET_ID_LAY_CTMCWIDGET_HIGHWAY_N;
			switchType= WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_N_SWITCH;
		}else if(isPlaned&&!pLocApi.isHighWay()&&!curView.equals(A1view.ROUTE_HIDE)){
			 type = WIDGET_ID_LAY_CTMCWIDGET_N;
			 switchType= WIDGET_ID_IMG_CTMC_SWITCH;
		}else if(isPlaned&&!pLocApi.isHighWay()&&curView.equals(A1view.ROUTE_HIDE)){
			 type=WIDGET_ID_LAY_CTMCWIDGET_N;
			 switchType= WIDGET_ID_IMG_CTMC_SWITCH;
		}
		result[0] = type;
		result[1] = switchType;
		return result;
	}
	
	private void showCTMCWidget(boolean isVisible){
		// Does nothing without a planned route, road-condition support or a live traffic widget.
		// Otherwise it lays out the chosen widget, refreshes it, announces its status and sets the
		// widget and switch visibility together.
		if(!HMIMapSurround.isPlanedRoute(mSysEnv)||!NaviAppCtx.isSupportRcKuser()||kldtmcWidgetHelp==null) return;
		kldtmcWidgetHelp.showCTMCWidget(getCurrentCTMCWidgetType(), isVisible);
		kldtmcWidgetHelp.updateWidget();
		CldKtmcUtil.getInstance().playRcStatusVoice(kldtmcWidgetHelp.getRouteSwitchStatus());
		kldtmcWidgetHelp.setTMCWidgetVisible(isVisible);
		kldtmcWidgetHelp.setTMCSwitchVisible(isVisible);
	}
	
	
	@Override
	public void onPause() {
		// Leaving the screen cancels the whole-route auto-exit and the route auto-hide, so neither
		// fires while the screen is paused.
		if (CldRouteUtil.getCurRouteShowMode()==1) {
			resetAutoExitWholeViewLcok(1);
		}
		autoEnterHide(false);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// On resume, dialog rules run first, then the traffic widget is created, refreshed or
		// dropped to match the route. After that it shows the K-code share dialog once, hides the
		// icon layer under the junction view, clears the update badge, and opens C3 with
		// "whichMsg_" 2 when a notice asked for it.
		showDialogRules();
		handleTMCWidget();
		if(HMIModeUtils.is_KcodeShare_show){
			CldCustomDialogUtil.showDialog(getContext(),70,this);
			HMIModeUtils.is_KcodeShare_show = false;
		}
		HPMapView pMapView = sysEnv.getMapView();
		boolean isDispJv = pMapView.isDisplayJV();
		if (isDispJv) {
			HMIModeUtils.setLayerVisible(getCurrentMode(), 100219, false);
		}
		if (widgetImgUpdate!=null&&!initializationBeansKey.isDisplayNearNewPoint()) {
			widgetImgUpdate.setVisible(false);
		}
		if (HMIModeUtils.is_notice_enter_navi) {
			HMIModeUtils.is_notice_enter_navi = false;
			Intent kIntent = new Intent();
			kIntent.setClass(getActivity(), CldModeC3.class);//拉起队员同意列表界面
			kIntent.putExtra("whichMsg_", 2);
			HFModesManager.createMode(kIntent,0);
		}
		super.onResume();
	}

	private void showDialogRules(){
		//继续导航弹框 如果定位弹框需要等待定位弹框消掉以后弹框
		if (continueTip.isShow()) {
			// GPS counts as ready when no switch check is needed and the GPS tip was clicked, or
			// when a check is needed and GPS is enabled. The continue dialog is then requested
			// only when the cloud destination needs a sync prompt and no dialog is showing.
			boolean isHasGps = false;
			if (!CldLocator.ismNeedCheckGpsSwitch() &&  CldLocator.isClickGpsTips()) {
				isHasGps = true;
			}
			
			boolean isHasSs = false;
			if (CldLocator.ismNeedCheckGpsSwitch() && CldLocationManager.getInstance().isGpsEnabled() ) {
				isHasSs = true;
			}
			if ((isHasGps || isHasSs)&&CldCloudDestination.getInstance().isNeedsynchPrompty() ) {
				if (!CldDialogActivity.isShowingDialog) {
					mode_A1.sendEmptyMessage(10083);
				}	
			}	
		}
		if (!CldCloudMsgHelper.isShowA1) {//避免重复提交
			cldCloudMsgHelper.showCloudShareBanner(CldCloudMsgHelper.sySNum);
		}
	}
	
	private void initControlsPos(){
		try{
			// Records the source bounds once at init. A missing layer throws, which skips the rest
			// and leaves those fields at 0.
			HFLayerWidget pCameraLayer = getLayer("layCamera");
			HFWidgetBound bound_src = pCameraLayer.getBound();
			camraTop_src = bound_src.getTop();
			camraLeft_src = bound_src.getLeft();
			camraWidth_src = bound_src.getWidth();
			camraHeight_src = bound_src.getHeight();
			
			HFLayerWidget pScal = getLayer("layScale");
			scalLeft_src = pScal.getBound().getLeft();
			
			HFLayerWidget ptmcSwitch = getLayer("layRoadSwitch");
			bound_src=ptmcSwitch.getBound();
			tmcSwitchLeft_src = bound_src.getLeft();
			tmcSwitchTop_src = bound_src.getTop();
		}catch(Exception e){}
	}
	
	public void updateImgUpdateTipsControl() {
        // The icon shows when the upgrade flag is 1, or when an offline-map task exists and
        // isLookIntoOffLineMap reports true.
        boolean b = CldKUpdateAPI.getInstance().getUpgradeInfo().getUpgradeFlag() == 1;
        // 若有离线图更新任务，则离线图更新图标显现提示
        boolean isOffLineMap = CldOffLineMapHelper.offlinemapTaskState();
        boolean isLookIntoOffLineMap = CldOffLineMapHelper.isLookIntoOffLineMap();
        if (isOffLineMap && isLookIntoOffLineMap) {
            b = true;
        }
        HMIModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_UPDATE, b);
    }
	
	@Override
    public void onDestroy() {
		// Drops the traffic widget, stops the road-condition task and detaches this handler from
		// it before the superclass is destroyed.
		destroyTmcWidget();
		CldKtmcUtil.getInstance().stopGetRCTask();
		CldKtmcUtil.getInstance().setUpdateTmcHandler(null);
        super.onDestroy();
    }
	
	/**
	 * 比例尺的最大、最小设置
	 */
	public void updateZoomButtons() {
		// At the largest scale index zoomOut is disabled, at index 0 zoomIn is disabled, and each
		// gets its matching image. With either button missing nothing changes.
		if (zoomOut!=null&&zoomIn!=null) {
			HPMapView pMapView = sysEnv.getMapView();
			if (pMapView.getScaleIndex() == pMapView.getMaxScaleIndex()) {
				zoomOut.setEnabled(false);
				HMIModeUtils.setWidgetDrawable(imgZoomOut, 40632);
			} else {
				zoomOut.setEnabled(true);
				HMIModeUtils.setWidgetDrawable(imgZoomOut, 40630);
			}
			if (pMapView.getScaleIndex() == 0) {
				zoomIn.setEnabled(false);
				HMIModeUtils.setWidgetDrawable(imgZoomIn, 40612);
			} else {
				zoomIn.setEnabled(true);
				HMIModeUtils.setWidgetDrawable(imgZoomIn, 40610);
			}
		}
	}
	
	/**
	 * Draws the lane icons of the current junction view, centred in the widget, at most 12 lanes.
	 * The spacing is drawable 50240's width times the smaller of the mode's X and Y scale factors:
	 * widget width 600, spacing 40 and 5 lanes give a first left of (600 - 200) / 2 = 200. A lane
	 * whose drawable is missing is skipped without advancing left, so the next lanes close the
	 * gap. With no lanes both lane images are hidden.
	 */
	public class MirrorReflect implements HFBaseWidget.HFOnWidgetDrawInterface{
		@Override
		public boolean onDraw(HFBaseWidget sender, Canvas canvas) {
			HFImageWidget img = (HFImageWidget) HMIModeUtils
					.findWidgetByName(CldModeA1.this, "imgBGLane_Information");
			HFImageWidget img_ = (HFImageWidget) HMIModeUtils
					.findWidgetByName(CldModeA1.this, "imgBGLane_Information_");
			HPGuidanceAPI pGdApi=sysEnv.getGuidanceAPI();
			HPGuidanceAPI.HPGDInfo gdInfo=pGdApi.getInfo(false);
			int laneNums=gdInfo.getJv().getNumOfLanes();
			if (laneNums>0) {
				if (laneNums>12) {
					laneNums=12;
				}
				img.setVisible(true);
				img_.setVisible(true);
				HFModeWidget mode = CldModeA1.this.getCurrentMode();
				float scale =1;
				Matrix matirx = new Matrix();
				matirx.postScale(1, 1);
				if(mode!=null){
					scale = Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());
					matirx.postScale(mode.getXScaleFactor(), mode.getYScaleFactor());
				}
				int space=(int) (HFModesManager.getDrawable(50240).getBounds().width()*scale);
				int left = (sender.getBound().getWidth()-(space*laneNums))/2;
				for (int i = 0; i < laneNums; i++) {
					byte type=gdInfo.getJv().getByteLaneStates(i);
					int laneImage=HMIMapSurround.getLaneImage(type);
					Drawable drawable = HFModesManager.getDrawable(laneImage);
					if(drawable == null){
						continue;
					}
					BitmapDrawable bd = (BitmapDrawable) drawable;
					Bitmap bitmap = bd.getBitmap();
					// Bitmaps are rescaled by both factors only when the smaller factor differs
					// from 1; otherwise they are drawn as loaded.
					if(scale!=1){
						bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matirx, true);
					}
					canvas.drawBitmap(bitmap, left, 0, new Paint());
					left += space;
				}
				return false;
			}else {
				img.setVisible(false);
				img_.setVisible(false);
				return false;
			}
		}
	}

	/**
	 * Restarts the 10 s auto-hide that switches to ROUTE_HIDE. Pending copies are removed first,
	 * so repeated arming postpones the hide instead of queuing several; false only cancels it.
	 */
	private void autoEnterHide(boolean isAuto){
    	synchronized (this.handler) {
    		handler.removeMessages(MSG_AUTO_HIDE_NAVIGATION_LBL);
    		if (isAuto) {
    			handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE_NAVIGATION_LBL, 10000);
    		}
		}
    }
	
	/**
	 * Sets the view-mode icon: the whole-route icon in show mode 1, otherwise one per view mode 0,
	 * 1 or 2. Mode 1 changes only the image and leaves the enabled state as it was.
	 */
	private void setViewModeDrawable() {// 视图模式
		HFImageWidget viewMode = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgDH");
		int currentViewMode=mMapView.getViewMode();
		if(CldRouteUtil.getCurRouteShowMode()==1){	
			HMIModeUtils.setWidgetDrawable(viewMode, 40860);
			HMIModeUtils.setWidgetEnabled(this, -1, "imgDH", true);
			HMIModeUtils.setWidgetEnabled(this, -1, "btnFuck", true);
		}else {
			if (currentViewMode == 0) {//北向上
				HMIModeUtils.setWidgetDrawable(viewMode, 40840);
				HMIModeUtils.setWidgetEnabled(this, -1, "imgDH", true);
				HMIModeUtils.setWidgetEnabled(this, -1, "btnFuck", true);
			}else if (1 == currentViewMode) {// 车向上
				HMIModeUtils.setWidgetDrawable(viewMode, 40850);
			}else if (2 == currentViewMode) {// 3D
				HMIModeUtils.setWidgetDrawable(viewMode, 41020);
				HMIModeUtils.setWidgetEnabled(this, -1, "imgDH", true);
				HMIModeUtils.setWidgetEnabled(this, -1, "btnFuck", true);
			}
		}
	}

	@Override
	public void onDialogItemClick(int dialogType, int buttonId) {
		// Routes dialog answers by dialog type. Button 0 is the confirming choice in the delete,
		// stop, exit and continue dialogs.
		switch (dialogType) {
		case 0:
			// Buttons 0 to 3 map to a route condition, which is used only while operationType is 2
			// (add pass point).
			if (buttonId < 4) {
				int condition = HMIMapSurround.getClickRoutePlanContion(buttonId);
				if (operationType == 2) {
					addPassed(condition);
				}
			}
			break;
		case 19://删除经由地
			// Confirmed deletion sets operationType 3 before recalculating, so the success message
			// keeps the driving view.
			if (buttonId==0) {
				operationType = 3;
				int condition = HMIMapSurround.getCurrentSelectRouteWays();
				deletePassed(condition);
			}
			break;
		case 52://停止导航
			// Stop confirmed: leaves whole-route view, cancels auto-hide, clears the route and the
			// traffic widget, and refreshes the district only when online. Button 1 exits and
			// saves the position unless the app start type is 1.
			if (buttonId == 0) {
				if (CldRouteUtil.getCurRouteShowMode()==1) {
					wholeViewSwitch(false);
				}
				autoEnterHide(false);
				cancelRouteNavi();
				destroyTmcWidget();
				if (HMIModeUtils.isNetworkConnected()) {
					initDistrict();
				}
			} else if (buttonId == 1) {
				if (1 != NaviAppCtx.getAppStartType()) {
				    HMIModeUtils.exitApp();
				    sysEnv.getLocAPI().saveCurrentPosition();
				}
			}
			break;
		case 54:
		case 55:
			if (buttonId == 0) {
				HMIModeUtils.exitApp();
				sysEnv.getLocAPI().saveCurrentPosition();
			}
			break;
		case 56://继续上次导航
			// Continue accepted: restarts the last navigation, enters ROUTE_HIDE with a 10 s
			// auto-hide, plays guidance through the handler, and rebuilds the tip and the traffic
			// widget. Declined: cancels it and shows NOROUTE. Both mark the tip as shown and
			// refresh.
			if (buttonId == 0) {
				CldSimpleTips.CldContinueLastNaviTips.getInstance().setShow(true);
				initDistrict();
				continueTip.StartContinueNavi();
				handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE_NAVIGATION_LBL, 10000);
				A1View_Controller(A1view.ROUTE_HIDE);
				handler.sendEmptyMessage(MSG_MODEA2FIRST_EMULATE);
				offLineTips.updateOfflineMapTip(this);
				handleTMCWidget();
				onUpdate();
			} else {
				CldSimpleTips.CldContinueLastNaviTips.getInstance().setShow(true);
				continueTip.cancleContinueNavi();
				A1View_Controller(A1view.NOROUTE);
				onUpdate();
			}
			break;
		case 73:
			if (buttonId == 0) {
				qrScan.QROpenUrl();
			}
			break;
		case 78:
			// Button 4 opens share dialog 87; any other button is sent over the AP link as type
			// button + 1.
			if(buttonId==4){
				CldCustomDialogUtil.showDialog(getActivity(), 87, this);
			}else {
				sendConnectedMessage(buttonId+1);
			}
			break;
		case 87:
			// Without an AP connection the button index is shifted by 1 before sharing, so button
			// 0 is passed as 1.
			if (!WifiApOp.isConnected()) {
				buttonId+=1;
			}
			HMIModeUtils.sharePos(poiName, districtName,buttonId);			
			break;
		case 92:
			HMIModeUtils.restartApp();	
			break;
		default:
			break;
		}
	}
    /**
     * Sends the share names and the current K-code, with all spaces removed ("12 34 56" becomes
     * "123456"), over the AP connection.
     */
    private void sendConnectedMessage(int type){
		ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
		poi.name = poiName;
		String kcode = HMIModeUtils.getCurrentKcode(this);
		poi.kcode= kcode != null ? kcode.replaceAll(" ", "") : null;
		poi.addr = districtName;
		poi.selType = type;
		Hotline_ap.getInstance().sendConnectedMessage(poi,getActivity());
	}

	/**
	 * Observer callback from the traffic widget helper, also called directly by cancelRouteNavi;
	 * both arguments are ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		CldKtmcUtil.getInstance().updateNoRouteSwitchStatus(
				CldModeA1.this, WIDGET_ID_IMG_CTMC_SWITCH);
	}

	/**
	 * Reloads the shared settings, then keeps the traffic widget in line with the route. With a
	 * planned route and road-condition support it creates the widget once, registers this class as
	 * its observer and announces its status; an existing widget is only shown or hidden. Without a
	 * route the widget is destroyed.
	 */
	private void handleTMCWidget(){//如果有起点终点的路线
		initializationBeansKey = HMIModeUtils.initializationBeansKey;
		CldKtmcUtil.getInstance().updateNoRouteSwitchStatus(CldModeA1.this, WIDGET_ID_IMG_CTMC_SWITCH);
		if (HMIMapSurround.isPlanedRoute(sysEnv)) {
			if (kldtmcWidgetHelp==null) {
				if (NaviAppCtx.isSupportRcKuser()) {
					kldtmcWidgetHelp = new KLDTMCWidgetHelp(this);
					kldtmcWidgetHelp.initCTMCWidget(HMIRouteUtils.getRouteTotalDis(sysEnv));
					kldtmcWidgetHelp.showCTMCWidget(getCurrentCTMCWidgetType(), true);
					kldtmcWidgetHelp.addObserver(this);
					kldtmcWidgetHelp.updateWidget();
					CldKtmcUtil.getInstance().playRcStatusVoice(kldtmcWidgetHelp.getRouteSwitchStatus());
				}					
			}else {
				HPMapView pMapView = sysEnv.getMapView();
				boolean isDispJv = pMapView.isDisplayJV();
				showCTMCWidget(isDispJv?false:HMIMapSurround.isPlanedRoute(sysEnv)&&A1view.ROUTE_HIDE.equals(curView)&&initializationBeansKey.getRcmode()?true:false);				
			}
		}
		if (!HMIMapSurround.isPlanedRoute(sysEnv)&&kldtmcWidgetHelp!=null) {
			destroyTmcWidget();
		}
	}
	
	/**
	 * Closes the slide menu if it is open; mSlideMenu must already be set.
	 */
	public static void  closeSolidMenu() {
		if(!mSlideMenu.isMainScreenShowing()){
			mSlideMenu.closeMenu();
		}
	}
	
	/**
	 * Refreshes the switch image, releases the widget and deregisters this observer. Setting the
	 * field to null makes showCTMCWidget a no-op until handleTMCWidget builds a new widget.
	 */
	private void destroyTmcWidget(){
		if (kldtmcWidgetHelp!=null) {
			CldKtmcUtil.getInstance().updateNoRouteSwitchStatus(CldModeA1.this, WIDGET_ID_IMG_CTMC_SWITCH);
			kldtmcWidgetHelp.recycleWidget();
			kldtmcWidgetHelp.cancelCTMCWidget();
			kldtmcWidgetHelp.deleteObserver(this);
			kldtmcWidgetHelp= null;
		}
	}
	
	/**
	 * Called from outside this class; in ROUTE_HIDE it brings back the collapsed panel for 10 s.
	 */
	public void showServiceExtendLbl(){
		if(A1view.ROUTE_HIDE.equals(curView)){
			A1View_Controller(A1view.ROUTE_CONTINUENAVI_CLOSE);
			autoEnterHide(true);
		}
	}

	/**
	 * Map gesture handling. Every handler first lets an open slide menu swallow the gesture and
	 * close. Otherwise most handlers restart the whole-route auto-exit, collapse the route panel,
	 * store the scale index in the settings, and then hand the gesture to the default recognizer.
	 */
	class OnGestureRecognizeListener extends HPGestureRecognizer.HPOnGestureRecognizeListener {

		@Override
		public boolean onPanEvent(HPVector2D downPoint, HPVector2D movePoint) {
			boolean isHandled = true;
			if (checkSlideMenu()) {
				if (layMenu != null) {
					layMenu.setVisible(false);
				}
				mSlideMenu.closeMenu();
			} else {
				resetAutoExitWholeViewLcok(0);
				initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
				if (CldRouteUtil.getCurRouteShowMode() == 1) {
					sendEmptyMessage(10040);
				}
				if (curView.equals(A1view.ROUTE_HIDE) || curView.equals(A1view.ROUTE_CONTINUENAVI_OPEN)) {
					A1View_Controller(A1view.ROUTE_CONTINUENAVI_CLOSE);
				}
				if (pullMap2B1SWitch) {
					isHandled = super.onPanEvent(downPoint, movePoint);
				}
			}
			return isHandled;
		}

		@Override
		public boolean onLongPress(HPVector2D pressPoint) {
			if (checkSlideMenu()) {
				if (layMenu != null) {
					layMenu.setVisible(false);
				}
				mSlideMenu.closeMenu();
			} else {
				resetAutoExitWholeViewLcok(0);
				if (curView.equals(A1view.ROUTE_HIDE) || curView.equals(A1view.ROUTE_CONTINUENAVI_OPEN)) {
					A1View_Controller(A1view.ROUTE_CONTINUENAVI_CLOSE);
				}
				HMIModeUtils.LongPressChoiceMapPoint(mMapWidget, pressPoint.getX(), pressPoint.getY(), hp_gvp, 1);
			}
			return true;
		}

		@Override
		public boolean onFlingEvent(HPVector2D position) {
			if (checkSlideMenu()) {
				mSlideMenu.closeMenu();
				if (layMenu != null) {
					layMenu.setVisible(false);
				}
				return true;
			}
			return super.onFlingEvent(position);
		}

		@Override
		public boolean onSingleFingerDown(HPVector2D position) {
			boolean isHandled = true;
			if (checkSlideMenu()) {
				mSlideMenu.closeMenu();
				if (layMenu != null) {
					layMenu.setVisible(false);
				}
			} else {
				resetAutoExitWholeViewLcok(0);
				// Decided here for the drag that may follow: in ROUTE_HIDE the default pan
				// handling is skipped.
				pullMap2B1SWitch = !curView.equals(A1view.ROUTE_HIDE);
				initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
				isHandled = super.onSingleFingerDown(position);
			}
			return isHandled;
		}

		@Override
		public boolean onSingleFingerSingleTap(HPVector2D position) {
			// A tap on a hotspot is left to the hotspot helper; any other tap runs the common tap
			// reaction.
			HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(getApplication());
			boolean isClickHotSpot = hotSpotHelper.clickHotspot((int) position.getX(), (int) position.getY());
			if (!isClickHotSpot) {
				onTouchEvent();
			}
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			return super.onSingleFingerSingleTap(position);
		}

		@Override
		public boolean onPinchEvent(float degrees, float scaleX, float scaleY, HPVector2D centerPoint) {
			if (checkSlideMenu()) {
				mSlideMenu.closeMenu();
				return true;
			}
			onTouchEvent();
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(getApplication());
			// The first event after a pinch begins passes its absolute scale to the hotspot layer;
			// later ones pass the step: scaleX 1.2 then 1.5 gives zoom(1.2) then zoom(1.25).
			if (isZoomBegin) {
				hotSpotHelper.zoom(scaleX);
				lastScale = scaleX;
				isZoomBegin = false;
			} else {
				hotSpotHelper.zoom(scaleX / lastScale);
				lastScale = scaleX;
			}
			return super.onPinchEvent(degrees, scaleX, scaleY, centerPoint);
		}

		@Override
		public boolean onPinchEventBegin(HPVector2D point1, HPVector2D point2) {
			boolean isHandled = true;
			if (checkSlideMenu()) {
				if (layMenu != null) {
					layMenu.setVisible(false);
				}
				mSlideMenu.closeMenu();
			} else {
				// Marks a new pinch so the next pinch event sends an absolute scale.
				isZoomBegin = true;
				initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
				isHandled = super.onPinchEventBegin(point1, point2);
			}
			return isHandled;
		}

		@Override
		public boolean onPinchEventEnd() {
			boolean isHandled = true;
			if (checkSlideMenu()) {
				if (layMenu != null) {
					layMenu.setVisible(false);
				}
				mSlideMenu.closeMenu();
			} else {
				// Flags that the map was touched, then stores the scale index the pinch ended at.
				HMIModeUtils.isTouchMap = true;
				initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
				isHandled = super.onPinchEventEnd();
			}
			return isHandled;
		}

		@Override
		public boolean onSingleFingerDoubleTap(HPVector2D prevous, HPVector2D current) {
			onTouchEvent();
			HMIModeUtils.isTouchMap = true;
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			return super.onSingleFingerDoubleTap(prevous, current);
		}

		@Override
		public boolean onMultiFingersSingleTap(HPVector2D point1, HPVector2D point2) {
			boolean isHandled = true;
			if (checkSlideMenu()) {
				mSlideMenu.closeMenu();
			} else {
				onTouchEvent();
				HMIModeUtils.isTouchMap = true;
				initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
				isHandled = super.onMultiFingersSingleTap(point1, point2);
			}
			return isHandled;
		}
	}
}
