/*
 * Runs the main map screen of the navigation app as a mode fragment. onInit wires the map view,
 * persisted settings, widgets and listeners in a fixed order, and onUpdate recomputes which layers
 * and widgets show from a few pieces of state: whether a route is planned, whether the junction
 * view is displayed, whether the controls are shown, and the highway flag. Timed UI work goes
 * through one Handler whose numeric message codes are posted by this class, by helpers given the
 * handler and by the mode message listener, for example the 10-second auto-hide of controls during
 * navigation and the 10-second exit from the whole-route view. A one-second Timer polls live
 * traffic and posts status messages, and a second Timer checks for on-the-hour and half-hour
 * announcements. Widget clicks go through HMIOnCtrlClickListener and dialog answers through
 * onDialogItemClick, which share fields such as operationType, NewsType, csMsg and showingLayerId.
 */
package com.belbetra.navicm.activity;

import android.content.res.Resources;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFSlideMenu;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldShareNewCount;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.hotspot.HotSpotHelper;
import com.belbetra.navicm.kyun.CldAkeyCallMsg;
import com.belbetra.navicm.kyun.CldNewsApi;
import com.belbetra.navicm.kyun.CldShareMsg;
import com.belbetra.navicm.kyun.CldSystemMsg;
import com.belbetra.navicm.util.CldAKeyCall;
import com.belbetra.navicm.util.KLDTMCWidgetHelp;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Timer;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import cld.navi.mainframe.R;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.appframe.HMIFavoritesUtils;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.bll.CldBllUtil;
import com.belbetra.navicm.broadcast.CldCloudShareReceiver;
import com.belbetra.navicm.message.CldCloudMsgHelper;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.kclan.ku.KClanKUHelper;
import com.belbetra.navicm.kclan.uc.HMILoginContext;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.cm.util.SmartBarUtils;
import android.content.Intent;
import com.belbetra.kclan.ku.CldKUser;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.entity.SystemDataDeal;
import com.belbetra.ols.sap.bean.CldSapKAParm;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import hmi.packages.HPGuidanceAPI;
import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.extended.ExtendedFunction;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.wifiap.WifiApOp;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.cldbluegps.CldPioneerBlueGPS;
import com.belbetra.navicm.kyun.CldPosition;
import com.belbetra.navicm.util.ShareMethod;
import com.umeng.socialize.sso.UMSsoHandler;
import hmi.packages.HPOffenUsedAPI;
import hmi.packages.HPPOISearchAPI;
import android.net.Uri;
import android.view.MotionEvent;
import com.belbetra.navicm.util.device.CldPhoneManager;
import com.belbetra.navicm.entity.CldSharePosBean;
import com.belbetra.navicm.entity.CldShareTypeFactory;
import com.belbetra.navicm.util.CldMyNewsgroup;
import com.belbetra.navicm.util.CldMyRouteNews;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import cnv.hf.widgets.HFAnimationWidget;
import cnv.hf.widgets.HFWidgetEvent;
import com.belbetra.cm.emode.EngineeringModeUtil;
import com.belbetra.location.CldLocationManager;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.utils.Digit2Cnchars;
import com.belbetra.wifiap.ProtocalData;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.cm.share.CldUMengShare;
import java.util.Observable;
import java.util.TimerTask;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFWidgetBound;
import com.belbetra.navicm.appframe.HMIGroupsCoupons;
import hmi.packages.HPTMCAPI;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * Implements OnAlertSelectId so custom dialogs report their answers to onDialogItemClick. It
 * implements Observer so the traffic widget helper can trigger a redraw of the traffic switch
 * icon, and cancelRouteNavi calls update directly for the same redraw.
 */
public class CM_Mode_A1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId,Observer {
	/**
	 * Set to the live instance in onInit. Banner and navigation code address widgets through it,
	 * so it points at the most recently initialised A1 until another onInit replaces it.
	 */
	public static CM_Mode_A1 mode_A1;
	private static final String TAG = "A1";
	private int m_iReplanFailCount = 0;
	private long m_lLastReplanTime = 0;
	private boolean m_bReplaning = false;
	
	private HPSysEnv mSysEnv = null;
	private HPVoiceAPI voiceAPI = null;
	public HPLocAPI locator = null;
	protected HotSpotHelper.HotSpotDrawEvent drawEvent;
	private HPRoutePlanAPI routePlanAPI = null;
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
	private HPGlobalVars hp_gvp;
	HPRoutePlanAPI.HPRPPosition passPositon = null;
	private InitializationBeansKey initializationBeansKey = null;
	/**
	 * Read once when the instance is built. initMapView loads the saved settings object from this
	 * path, and onClose writes it back, skipping the write when the path is null or empty.
	 */
	private String systemDataFilePath = NaviAppCtx.getSystemDataFilePath();
	/**
	 * Set in onInit. It is true when the map center equals the last located position, and false
	 * when they differ or no position is known; in that case initDistrict runs as well.
	 */
	public static boolean isSamePosition = true;
	public static HFSlideMenu mSlideMenu = null;
	/**
	 * Cleared in onInit and on every onReEnter.
	 */
	public static Map<String, String> modeMap = new HashMap<String, String>();
	private String currentKcode = ""; // K码
    /**
     * View mode to restore when leaving the whole-route view. The whole-route button stores the
     * current mode here and forces mode 0. The other exit paths set the mode back from this field,
     * except message 10018, which keeps the mode in use.
     */
    private int ornViewMode = 0;
	// 選中常跑點的類型
	private int operationType = -1; // -1初始類型 0家 1公司 2經過點 3刪除經過點
	/**
	 * Cleared by message 10037 when controls auto-hide during navigation, and set again by
	 * onTouchEvent or showNaviControls. When it is false, getCurrentCTMCWidgetType picks the
	 * locked traffic widget variants and changeUI shows layer 49.
	 */
	private boolean isShowControls = true;//是否显示地图上的控件
	public static String newsMapVersion = "-1";

	private HFImageWidget imgFunction = null;
	private HFLabelWidget lblStarNum = null;
	
	// 平台离线地图
	private HFLayerWidget layOfflineMaps = null;
	private HFLabelWidget lblOfflineMaps = null;
	private HFLabelWidget lblCloudShare = null;
    /**
     * Static, so once button 52 clears both flags the offline prompt stays off for every later A1
     * instance in the same process. Button 69 clears only the update check.
     */
    public static boolean isDisplayOffline = true;
	public static boolean isCheckOfflineUpdate = true;
	
	/**
	 * The banner case showCloudShareBanner last chose, 0 to 8. startNavigation, the banner label
	 * click and messages 10125 and 10126 all branch on it. Types 7 and 8 keep the system message
	 * count alive for a second banner.
	 */
	private int NewsType = 0;

	// 先锋盲操作
	private HFImageWidget imgPioneer = null;
	// wifi创建控件
	private HFImageWidget imgWireless = null;

	/**
	 * Holds the on-the-hour task. startOclockPlayTask cancels any earlier task before scheduling a
	 * new one on this same timer.
	 */
	private Timer voiceTimer=new Timer();
	
	/**
	 * Static and created only while null, so later A1 instances reuse the object built with the
	 * first instance's application and context.
	 */
	private static CldAKeyCall cldAKeyCall = null;
	
	/**
	 * Makes onInit install the map center control only on its first run for this instance.
	 */
	private boolean isFirstFlag = true;
    /**
     * True until the first live traffic result is announced. While it stays true, the traffic
     * timer posts 10014 on every tick; handlers 10029 and 10030 clear it when they show the first
     * toast.
     */
    private boolean isFirstUpdate = true;// 第一次更新--- 提示信息-成功或者失败
	
	public static String QRurl= "";
	
	/**一键拨号请求Id*/
	private static final int REQUEST_ID_UPLOAD_EVENT = 1000;
	
	/**
	 * Remembers whether the previous traffic tick saw a planned route. Each change between route
	 * and no route resets updateTMCfailTimeCount to 1, so retry counting starts over.
	 */
	private boolean isHasRoute = false;
	
	/**
	 * True after showLayer opens a panel and false after concealShowedLayer. changeUI uses it to
	 * close an open panel once the junction view appears.
	 */
	private boolean isDialogShow = false;
	
	private boolean isShowContinueNavigationDialog = false;
    /**
     * False while the function panel is open. The click listener then restarts the 10-second panel
     * hide for the panel's own check boxes; any other click sets this flag instead.
     */
    private boolean isHideCenterCtrls = true;

	/**
	 * Layers hidden by the auto-hide message 10037 and shown again by onTouchEvent. It is null
	 * until initControls fills it, and 10037 iterates it.
	 */
	private int[] willHidedLayers = null;
    /**
     * Captured the first time message 10029 runs with a route and the widget helper present, then
     * left unchanged.
     */
    private HPDefine.HPWPoint gtRCstartPoint = null;//开启实况路况时定位的点

	private HPMathAPI hpMathAPI = null;
	/**
	 * Layer currently opened by showLayer (7, 30 or 31), or 0 when none. concealShowedLayer hides
	 * the layer this names and resets it.
	 */
	private int showingLayerId = 0;  //点击后展现的图层
	
	public HFBaseWidget widgetImgUpdate;
	
	public static HFBaseWidget widgetImgUpdate_;

	HFImageWidget imgZoomIn;
	HFImageWidget imgZoomOut;
	HFButtonWidget zoomIn;
	HFButtonWidget zoomOut;

	/**
	 * Pinch state for the hotspot helper. isZoomBegin is set at pinch start so the first pinch
	 * event passes its raw scale, and lastScale holds the scale of the previous event.
	 */
	private boolean isZoomBegin;
	private float lastScale;

	/**
	 * Named forms of the numeric widget and layer ids. The methods below pass the numbers
	 * directly, so changing a value here does not change which widget they address.
	 */
	private static final int WIDGET_ID_LAY_ALL_GRAY = 1;
	private static final int WIDGET_ID_IMG_ALL_GRAY = 2;
	private static final int WIDGET_ID_LAY_HIGHIWAGFAST = 3;
	private static final int WIDGET_ID_LAY_HIGHIWAGNEAR = 4;
	private static final int WIDGET_ID_LAY_TOP_NOGPS = 5;
	private static final int WIDGET_ID_LAY_RIGHT_SCALE = 6;
	private static final int WIDGET_ID_LAY_RIGHT_CONTROL = 7;
	private static final int WIDGET_ID_BTN_RIGHT_CONTROL = 8;
	private static final int WIDGET_ID_BTN_RIGHT_CONTROL_ = 9;
	private static final int WIDGET_SM_BTN_JVSHOW = 10;
	private static final int WIDGET_SM_BTN_JVHIDE = 11;
	private static final int WIDGET_ID_BTN_RIGHT_ZOOMIN = 12;
	private static final int WIDGET_ID_BTN_RIGHT_ZOOMOUT = 13;
	private static final int WIDGET_ID_IMG_RIGHT_DH = 14;
	private static final int WIDGET_ID_IMG_RIGHT_SCALE = 15;
	private static final int WIDGET_ID_BTN_RIGHT_VIEWSWITCH = 16;
	private static final int WIDGET_ID_BTN_LEFT_ROADTMC = 17;
	private static final int WIDGET_ID_BTN_BOTTOM_SEARCH = 18;
	private static final int WIDGET_ID_BTN_BOTTOM_AMBITUS = 19;
	private static final int WIDGET_ID_BTN_BOTTOM_PATHPGM = 20;
	private static final int WIDGET_ID_BTN_BOTTOM_MORE = 21;
	private static final int WIDGET_ID_BTN_BOTTOM_MORE_ = 22;
	private static final int WIDGET_ID_BTN_STRATEDNAVI_STOP = 23;
	private static final int WIDGET_ID_BTN_STRATEDNAVI_RPUTRBROWSE = 24;
	private static final int WIDGET_ID_BTN_STRATEDNAVI_REPEATVOICE = 25;
	private static final int WIDGET_ID_BTN_STRATEDNAVI_MORE = 26;
	private static final int WIDGET_ID_BTN_STRATEDNAVI_MORE_ = 27;
	private static final int WIDGET_ID_LAY_RIGHT_MORE = 28;
	private static final int WIDGET_ID_LAY_CENTER_CTROL = 29;
	private static final int WIDGET_ID_LAY_BOTTOM_PATHPGM = 30;
	private static final int WIDGET_ID_LAY_BOTTOM_PATHCTRL = 31;
	private static final int WIDGET_ID_LAY_BOTTOM_DISCOUNT = 32;
	private static final int WIDGET_ID_BTN_PATHPGM_PATHPGM = 33;
	private static final int WIDGET_ID_BTN_PATHCTRL_FULLGUIDE = 34;
	private static final int WIDGET_ID_BTN_PATHCTRL_SEARCH = 35;
	private static final int WIDGET_ID_BTN_PATHCTRL_CTRLPASSED = 36;
	private static final int WIDGET_ID_BTN_PATHCTRL_AVOID = 37;
	private static final int WIDGET_ID_BTN_PATHCTRL_NAVIVIEW = 38;
	private static final int WIDGET_ID_BTN_PATHCTRL_EMULATE = 39;
	private static final int WIDGET_ID_LAY_BOTTOM_DITK = 40;
	private static final int WIDGET_ID_IMG_DITK_DTBC = 41;
	private static final int WIDGET_ID_IMG_DITK_BL = 42;
	private static final int WIDGET_ID_LAY_CENTER_BCABL = 43;
	private static final int WIDGET_ID_LAY_BOTTOM_TOOL1 = 44;
	private static final int WIDGET_ID_LAY_LEFT_HIGHWAY = 45;
	private static final int WIDGET_ID_LAY_BOTTOM_POIRODE = 46;
	public static final int WIDGET_ID_LAY_BOTTOM_POIRODE1 = 47;
	public static final int WIDGET_ID_LAY_BOTTOM_POIRODE2 = 48;
	public static final int WIDGET_ID_LAY_BOTTOM_POIRODE3 = 49;
	private static final int WIDGET_ID_LAY_BOTTOM_POIRODE4 = 50;
	private static final int WIDGET_ID_LBL_CB = 51;
	private static final int WIDGET_ID_BTN_SUPENDED = 52;
	private static final int WIDGET_ID_LBL_WZFX = 53;
	
	/**
	 * 0x41 is 65, the id imgUpdate_ is registered under in initControls.
	 */
	public static final int WIDGET_ID_IMG_UPDATE = 0x00000041;

	/**
	 * 0x36 to 0x39 are 54 to 57, the ids of layRoad, layRoad1, layRoad_ and layRoad_1, which
	 * getCurrentCTMCWidgetType returns as widget types.
	 */
	public static final int WIDGET_ID_LAY_CTMCWIDGET_Y = 0x00000036;

	public static final int WIDGET_ID_LAY_CTMCWIDGET_N = 0x00000037;

	public static final int WIDGET_ID_LAY_CTMCWIDGET_HIGHWAY_Y = 0x00000038;

	public static final int WIDGET_ID_LAY_CTMCWIDGET_HIGHWAY_N = 0x00000039;

	/**
	 * 0x3a to 0x3d are 58 to 61, the imgRoadNone widgets returned as switch types. 0x3e to 0x40
	 * are 62 to 64: layRoadSwitch, btnRoadSwitch and imgRoadSwitch.
	 */
	private static final int WIDGET_ID_BTN_CTMCWIDGET_Y_SWITCH = 0x0000003a;

	private static final int WIDGET_ID_BTN_CTMCWIDGET_N_SWITCH = 0x0000003b;

	private static final int WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_Y_SWITCH = 0x0000003c;

	private static final int WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_N_SWITCH = 0x0000003d;

	private static final int WIDGET_ID_LAY_CTMC_SWITCH = 0x0000003e;

	private static final int WIDGET_ID_BTN_CTMC_SWITCH = 0x0000003f;

	private static final int WIDGET_ID_IMG_CTMC_SWITCH = 0x00000040;

	private static final int WIDGET_ID_BTN_AKEYCALL_CALL = 66;
    private KLDTMCWidgetHelp kldtmcWidgetHelp = null;//实况路况控件
	
	private Resources resources = null;
	
	private static final int WIDGET_ID_BTN_LOAD = 67;
	private static final int WIDGET_ID_LBL_OFFLINELOAD = 68;
	private static final int WIDGET_ID_LBL_OFFLINECHECK = 69;
	
	private static final int WIDGET_ID_BTN_BOTTOM_SERVICE = 70;

	private static final int WIDGET_ID_BTN_SOURCE = 71;
	private static final int WIDGET_ID_BTN_SOURCE_1 = 72;
	private static final int WIDGET_ID_BTN_CHANGEDESTINATION = 73;

	private static final int WIDGET_ID_LBL_CLOUD_SHARE = 74;
	private static final int WIDGET_ID_LAY_CLOUD_SHARE = 75;
	private static final int WIDGET_ID_BTN_CLOUD_SHARE_NAVIGATION = 75;
	private static final int WIDGET_ID_LBL_NAVIGATION = 76;
	private static final int WIDGET_ID_BTN_NAVIGATION = 77;
	private static final int WIDGET_ID_IMAGELINE = 78;
	private static final int WIDGET_ID_LBL_GROUP_DISCOUNT = 79;
	private static final int WIDGET_ID_BTN_GROUP_CLOSE = 80;

	/**
	 * Non-null while the traffic polling timer exists. startGetRCTask creates it only when null
	 * and stopGetRCTask cancels and clears it, so one poller runs per instance.
	 */
	private Timer tmcTime = null;
	
	/**
	 * Social share service. onActivityResult forwards single-sign-on results to it, and
	 * shareLocation passes it to the share object.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	/**
	 * Filled asynchronously by the share-location click (53). Message 10101 treats null here as a
	 * timed-out lookup, and share dialogs 72 and 79 send these values.
	 */
	protected String districtName = null;   //按屏幕中心位置获得的区域名称(数据之外没有的)

	/**
	 * Nearest POI name for the same share. It is set to a placeholder when the lookup returns
	 * empty, and 10101 treats that placeholder like a missing name.
	 */
	protected String poiName = null;
	
	private CldNewsApi cldNewsApi;
	
	/**
	 * Junction view type seen by the previous changeUI run, so the junction view is forced on only
	 * when the type changes from 0 to nonzero.
	 */
	private int lastType = 0;

	private boolean isGetRc = false;
	
	private int countGetRcStatus = 0;
       
    /** 当前上级行政区名称及ID */
	private String currentParentDistrictName = "";
    /**
     * Parent district for the offline map prompt. The district lookups and upDateOfflinePrompt
     * write these values and updateOfflineMapPrompt reads them; message 10109 resets both after
     * its refresh.
     */
    private int currentParentId = 0;                //当前区域父类Id

	/**
	 * Map center at the last district lookup. upDateOffLineDisplay starts a new lookup only when
	 * the center has moved more than 10000 on either axis from here.
	 */
	private HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
	private OclockTimerTask oclockTimerTask = null;
	/**
	 * Holds at most the one "hour:minute" key of the last announcement. The timer task runs every
	 * second, and this key stops it from repeating the announcement within the same minute.
	 */
	private List<String> oClockList = new ArrayList<String>();
	/**
	 * Route from a scanned code, filled by QRPlanRoute before it posts message 10134. qr_condition
	 * keeps its previous value when the code has no parsable condition.
	 */
	int qr_condition = 0;
	HPRoutePlanAPI.HPRPPosition qr_startPosition = null;
	HPRoutePlanAPI.HPRPPosition qr_destinationPosition = null;
	HPRoutePlanAPI.HPRPPosition qr_passPosition = null;
	/**
	 * First entries of the message lists, captured by showCloudShareBanner. startNavigation, the
	 * banner click and dialog 83 use them later, so they stay as the last banner left them.
	 */
	private CldSystemMsg sm;
	private CldShareNewCount csnc;
    /**
     * Set while the share-location lookups run. The back key and message 10101 clear it when they
     * close the progress.
     */
    private boolean isGettingShareInfos;  //判断当前云分享是否正在获取信息
	private CldAkeyCallMsg akeyMsg;
	private CldShareMsg csMsg;


    /**
     * 云分享超链接
     */
    private class CloudShareUrlSpan extends ClickableSpan {

        /**
         * The span only styles the banner's message text with the c_3b8acc color and an underline.
         * Its onClick is empty; taps on the label reach the click listener as widget 74.
         */
        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.c_3b8acc));
            ds.setUnderlineText(true);
        }
    }
    
    
    /**
     * All timed UI work for this mode runs here. Codes are posted by this class, by
     * HMIOnMessageListener, and by the traffic and user helpers given this handler in onInit.
     * Callers often remove a code before posting it, so the delay restarts from the latest event.
     */
    private Handler handler = new Handler(){//处理消息Handler
        public void handleMessage(Message msg) {
           switch (msg.what) 
           {
              // Posted by onReEnter when friends are known; cancelRouteNavi removes it.
              case 0:  //实况路况气泡中的车队信息
                  if (kldtmcWidgetHelp != null) {
                      kldtmcWidgetHelp.updateKFellows();
                  }
                  break;
                  
              case 50://刷新实况路况开关状态
                  if (kldtmcWidgetHelp != null) {
                      kldtmcWidgetHelp.drawSwitchWgtStatus(KLDTMCWidgetHelp.KTMCWgtSwhStatus.STATUSUPD);
                  }
                  break;
                  
              // Posted 10 seconds after the function panel opens, or after a tap on one of its
              // check boxes.
              case 10019://隐藏功能性控件
                  isHideCenterCtrls = true;
                  concealShowedLayer(0);
                  HMIModeUtils.setLayerVisible(CM_Mode_A1.this, 7, false);
                  handler.removeMessages(10019);
                  break;
                  
              // Announces the first event on the route. The first run after off-line counting
              // resets the off-line counters and sets a 900-tick interval. The traffic timer ticks
              // once a second, so it refreshes the route about every 15 minutes while live traffic
              // is off.
              case 10032:
                  if (KClanKTMCHelper.isDrawTMCIcon) {//播报路线上的路况事件
                      if (KClanKTMCHelper.isOFFFIrstToastRC) {
                          KClanKTMCHelper.offUpdateTMCfailTimeCount = 0;
                          KClanKTMCHelper.isOFFFIrstToastRC = false;
                          KClanKTMCHelper.offUpdateTMCTimeIntervel = 900;
                      }
                      if(KClanKTMCHelper.getRouteEventNum() > 0 ){
                          CldEventInfo cldEventInfo = KClanKTMCHelper.getRouteEventInfos()[0];
                          // Builds the voice text from the event description and its distance. An
                          // empty result skips the announcement.
                          String voiceContent = HMIRouteUtils.getOffRcVoiceContent(cldEventInfo.eventDesc.EventDesc, cldEventInfo.Distance);
                          if(!TextUtils.isEmpty(voiceContent)){
                              int length = voiceContent.length();
                              // Replaces each "1" with the Chinese numeral for one, one occurrence
                              // per pass; for example, "a1b1" becomes "a一b1" and then "a一b一". One
                              // character replaces one, so the length saved before the loop stays
                              // valid.
                              while (voiceContent.indexOf("1")!= -1) {
                                  int index = voiceContent.indexOf("1");
                                 voiceContent = voiceContent.substring(0, index) + "一" + voiceContent.substring(index+1, length);
                              }
                              HMIModeUtils.voicePlay(new String[] { voiceContent }, 1,12);
                          }
                      }
                  }
                  break;
                  
              // Live traffic refresh, run only while traffic mode is on and the network is up. The
              // first run shows a success or failure toast. A failure breaks out before the
              // counters are reset and before the map redraws, with isFirstUpdate already cleared.
              case 10029://更新实况路况相关信息
                  if (initializationBeansKey.getRcmode() && NaviAppUtil.isNetConnected()) {
                      drawNoRouteSwitchStatus();
                      if (HMIMapSurround.isPlanedRoute(sysEnv) && kldtmcWidgetHelp != null) {
                          if (gtRCstartPoint == null) {
                              gtRCstartPoint = locator.getCurrentPosition().getPosition();
                          }
                          kldtmcWidgetHelp.showCTMCWidget(getCurrentCTMCWidgetType(), true);
                          kldtmcWidgetHelp.updateWidget();
                      }
                      if (isFirstUpdate) {//获取实况路况数据，提示信息
                          isFirstUpdate = false;
                          String content;
                          if (HMIMapSurround.isPlanedRoute(sysEnv)) {
                              if (KClanKTMCHelper.isUpdateTMCRoadSuccess) {
                                  content = resources.getString(R.string.ctmc_init_ctmc_success);
                              } else {
                                  content = resources.getString(R.string.ctmc_noupdate_ctmc_failed_checknet);
                                  Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                                  break;
                              }
                          } else {
                              if (KClanKTMCHelper.isUpdateTMCTitleSuccess) {
                                  content = resources.getString(R.string.ctmc_init_ctmc_success);
                              } else {
                                  content = resources.getString(R.string.ctmc_noupdate_ctmc_failed_checknet);
                                  Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                                  break;
                              }
                          }
                          // Resets both counters to 1, so the traffic timer's modulo schedule
                          // restarts from the first tick after a success.
                          KClanKTMCHelper.lTmcUpdataCount = 1;
                          KClanKTMCHelper.updateTMCfailTimeCount = 1;//正常情况    
                          Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                          break;
                      } else {
                          // Later runs toast and speak success once each time a helper sets
                          // isToastUpdateTMCSuccess. This happens only when the refresh matching
                          // the current state (route data with a route, title data without)
                          // succeeded. The flag is then cleared so the message is not repeated.
                          if ((HMIMapSurround.isPlanedRoute(sysEnv) && KClanKTMCHelper.isUpdateTMCRoadSuccess || !HMIMapSurround.isPlanedRoute(sysEnv)
                                  && KClanKTMCHelper.isUpdateTMCTitleSuccess) && KClanKTMCHelper.isToastUpdateTMCSuccess) {
                              KClanKTMCHelper.isToastUpdateTMCSuccess = false;
                              String content = resources.getString(R.string.ctmc_init_ctmc_success);
                              Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                              HMIModeUtils.voicePlay(new String[] { content }, 1, 0);
                          }
                      }
                      mMapWidget.update(true);
                  }
                  break;
                  
              // Failure prompt for the first update with a route. It clears isFirstUpdate and
              // resets the counters only when the title update failed. The switch icon is redrawn
              // only when that break is not taken.
              case 10030://没拿到实况路况数据的提示信息
                  if (HMIMapSurround.isPlanedRoute(sysEnv) && isFirstUpdate) {
                      if (!KClanKTMCHelper.isUpdateTMCTitleSuccess) {
                          isFirstUpdate = false;
                          KClanKTMCHelper.lTmcUpdataCount = 1;
                          KClanKTMCHelper.updateTMCfailTimeCount = 1;//正常情况 
                          String content = resources.getString(R.string.ctmc_noupdate_ctmc_failed_checknet);
                          Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                          break;
                      }
                  }
                  drawNoRouteSwitchStatus();
                  break;
                  
              // Auto-hide of controls during navigation, posted 10 seconds after the last
              // interaction. It hides the willHidedLayers set and shows layer 49. The traffic
              // widget is shown only when the junction view is off and a route exists.
              case 10037://隐藏地图上的控件及图层，根据是否规划路线设置路况控件的显示
                  isShowControls = false;
                  concealShowedLayer(0);
                  for (int layerId : willHidedLayers) {
                      HMIModeUtils.setLayerVisible(CM_Mode_A1.this, layerId, false);
                  }
                  HMIModeUtils.setLayerVisible(CM_Mode_A1.this, 49, true);
                  HMIModeUtils.hideHWService(CM_Mode_A1.this);
                  boolean isDispJv = sysEnv.getMapView().isDisplayJV();
                  showCTMCWidget(!isDispJv && HMIMapSurround.isPlanedRoute(sysEnv));
                  //隐藏点路况，实况路况
                  HMIModeUtils.setWidgetVisible(CM_Mode_A1.this, 71, false);
                  HMIModeUtils.setWidgetVisible(CM_Mode_A1.this, 72, false);
                  break;
                 
              // Timeout for the share lookups started by click 53, 10 seconds later. If either
              // name is still missing or is the placeholder, the progress closes with a timeout
              // toast; otherwise nothing happens.
              case 10101:
              	if (districtName == null || poiName == null || poiName.equals("地图上的点")) {
              		HFModesManager.closeProgress();
              		isGettingShareInfos = false;
          			Toast.makeText(NaviAppCtx.getCurrentContext(), NaviAppUtil.getString(R.string.timeout), Toast.LENGTH_SHORT).show();
              	}
              	break;
              // Leaves the whole-route view after 10 seconds without interaction. The view mode
              // read before cancelWholeRoute is set back afterwards, so the mode in use during the
              // whole view stays in effect.
              case 10018:
              	//取消全览，恢复之前的视图模式并刷新地图
              	HMIMapSurround.isWholeView = false;
  				int tempViewMode = mMapView.getViewMode();
                  mMapWidget.cancelWholeRoute();
                  mMapView.setViewMode(tempViewMode);
  				mMapView.setCursorMode(0);
  				mMapWidget.update(true);
  				handler.removeMessages(10018);
  				break;
  		
              // Repeats every second while the function panel is open. Closing layer 7 through
              // concealShowedLayer, or button 9, removes it to stop the loop.
              case 10028://GPS信息更新，每隔1秒循环执行
            	  updateGPSInfo();
            	  handler.sendEmptyMessageDelayed(10028, 1000);
               	break;
              // Hides the banner 10 seconds after 10125. For types 7 and 8 the system count
              // survives, so showCloudShareBanner runs again with only that count. For example,
              // type 7 with two system messages calls (0, 0, 2), which gives type 6, the text for
              // two system messages and a new 10125/10126 pair.
              case 10126://隐藏推送滚动消息，NewsType为7或8时显示最新消息提示，否则清空推送标记和推送消息
                  HMIModeUtils.setLayerVisible(mode_A1, 75, false);
                  if (NewsType == 7 || NewsType == 8){
                      //显示最新消息提示
                      CldCloudMsgHelper.cloudNum = 0;
                      CldCloudMsgHelper.aKeyNum = 0;
                      cloudShareText = "";
                      showCloudShareBanner(CldCloudMsgHelper.cloudNum, CldCloudMsgHelper.aKeyNum, CldCloudMsgHelper.sySNum);
                  } else {
                      //清除显示推送消息标记
                      CldCloudMsgHelper.cloudNum = 0;
                      CldCloudMsgHelper.aKeyNum = 0;
                      CldCloudMsgHelper.sySNum = 0;
                      cloudShareText = "";
                  }
                  break;
                  
              // Shows the banner layer only when no route is planned, and writes the prefix and
              // accumulated text into the label. The system prefix is used only when system
              // messages are pending and no cloud share is. Afterwards the counts and text are
              // cleared, except the system count for types 7 and 8.
              case 10125://显示推送滚动消息
                  if (!HMIMapSurround.isPlanedRoute(mSysEnv)){
                      HMIModeUtils.setLayerVisible(mode_A1, 75, true);
                  }
                  if (!TextUtils.isEmpty(cloudShareText)) { //系统消息及云分享消息
                      String cloudShareContent;
                      if (CldCloudMsgHelper.sySNum>0 &&  CldCloudMsgHelper.cloudNum == 0) {
                          cloudShareContent = "系统消息:" + cloudShareText;
                      } else {
                          cloudShareContent = "远航云分享:" + cloudShareText;
                      }
                      SpannableString ss = new SpannableString(cloudShareContent);
                      CloudShareUrlSpan csus = new CloudShareUrlSpan();
                      // Start of the message text inside the prefixed string, so the span covers
                      // the message text without the prefix.
                      int lengthCloud = cloudShareContent.indexOf(cloudShareText);
                      ss.setSpan(csus, lengthCloud, lengthCloud + cloudShareText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                      if (lblCloudShare != null) {
                          ((TextView) lblCloudShare.getObject()).setText(ss);
                      }
                  }
                  if (NewsType == 7 || NewsType == 8){
                      //显示最新消息提示
                      CldCloudMsgHelper.cloudNum = 0;
                      CldCloudMsgHelper.aKeyNum = 0;
                      cloudShareText = "";
                  } else {
                      //清除显示推送消息标记
                      CldCloudMsgHelper.cloudNum = 0;
                      CldCloudMsgHelper.aKeyNum = 0;
                      CldCloudMsgHelper.sySNum = 0;
                      cloudShareText = "";
                  }
                  break;
              // Posted one second after onInit; centers the map on the located K code when one is
              // known.
              case 10135:
                  String locKCode = NaviAppBL.getLocationKCode();
                  if(locKCode != null){
                      mMapView.setCenterByKCode(0, locKCode);
                      mMapWidget.update(true);
                  }
                  break;
              // Posted one minute after onInit.
              case 10136:
                  NaviAppBL.reportLocStatus();
                  break;
              case 10138:
                  //触发隐藏点路况缩放等级提示控件
                  HMIModeUtils.setLayerVisible(CM_Mode_A1.this, 32, false);
                  break;         
              // Posted right after navigation starts from dialog 56.
              case 10139:
                  HPVoiceAPI voiceAPI = sysEnv.getVoiceAPI();
                  voiceAPI.playGD();
                  break;
              case 10102://显示重新算路进度
                  HFModesManager.showProgress(getResources().getString(R.string.route_replaning));
                  break;
              case 10105:
                  HFModesManager.closeProgress();
                  break;
              // Only acts while A1 is the current mode and a context exists, so results from
              // lookups that finish after leaving A1 are dropped. On 10109 the prompt is refreshed
              // with the old parent first, and the parent is then cleared for the next refresh.
              case 10108:
              case 10109://刷新离线地图显示，10109时重置当前上级行政区信息
                  Context mCtx = getContext();
                  HFModeWidget mode = HFModesManager.getCurrentMode();
                  if (mCtx != null && mode != null && "A1".equals(mode.getName())) {
                      updateOfflineMapPrompt();
                      if (msg.what == 10109) {
                          currentParentId = 0;
                          currentParentDistrictName = "";
                      }
                  }
                  break;
              default:
                  break;
           }
        }
    };
    /**
     * Banner text accumulator. showCloudShareBanner appends to it, and 10125 and 10126 reset it,
     * so text from an earlier call that was never shown stays in front of the new text.
     */
    private String cloudShareText = "";
    
	@Override
    protected String getModeName() {
        return "A1.lay";
    }
	
    /**
     * Order matters: initMapView sets mSysEnv, mMapView and initializationBeansKey, which
     * initWidgtVisible, initControls and the later steps read. The traffic poller starts 6 seconds
     * later and then ticks every second. Returns true to report success.
     */
    @Override
    protected boolean onInit() {
    	mode_A1= this;
    	getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	HMIModeUtils.application = getApplication();//全局变量赋值
    	//------------------地图初始化工作
        initMapView();//初始化地图
        initWidgtVisible();//初始化控件可见性
        initControls();
        if(isFirstFlag){//只在首次初始化时设置
            HMIModeUtils.setMapcenterControl(this, mMapView, sysEnv);// 设置地图中心点信息显示控件        	
            isFirstFlag = false;
        }
        
        //------------------地图显示中心点初始化
        NaviAppBL.initMapLoction();    
        handler.sendEmptyMessageDelayed(10135, 1000);//地图启动后，调用到地图中心点
        handler.sendEmptyMessageDelayed(10136, 60*1000);//地图启动1分钟后，上报自己的位置
        HMIFavoritesUtils.synchingFlag = 0;   
                  
        //------------------获取侧滑菜单
        mSlideMenu = this.getSlideMenu();
	    if(mSlideMenu != null){
	        	mSlideMenu.setMenu(CM_Mode_Menu.class, 1);
		}	
	    ((HMIModeUtils.HMIGlobalVars)mSysEnv.getHmiGvp()).position = -1;
	    HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 1; 
	    
	    //------------------获取屏幕尺寸
	    DisplayMetrics dm = new DisplayMetrics();
	    this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    
	    //------------------续上次导航
	    modeMap.clear();
	    // Either offers to continue the last route or clears it; see
	    // isShowContinueNavigationLastTimeTips.
	    isShowContinueNavigationLastTimeTips();
	    CldBllUtil.getInstance().initData(getApplication());
        
	    //------------------自动登录
	    KClanUCHelper userApi = KClanUCHelper.getInstance(getApplication());
        userApi.autoLogin();
        
        //------------------实况路况定时任务
        startGetRCTask(6 * 1000);//进入导航地图6s后开始实况路况定时拉取    
        SmartBarUtils.hide(getActivity().getWindow().getDecorView());
        
        //------------------检测开启定时播报
        startOclockPlayTask();
        
        //------------------获取MapView的中心点坐标
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        // If the map is centered exactly on the last location, that point is remembered without a
        // lookup. Otherwise initDistrict resolves the district, which also remembers the center.
        mSysEnv.getMapView().getCenter(0, wPoint);
        HPDefine.HPWPoint locationPoint = NaviAppUtil.getLocationPosition();
        if (locationPoint != null && locationPoint.getX() == wPoint.getX() && locationPoint.getY() == wPoint.getY()) {
            mCurrentPoint.setX(wPoint.getX());
            mCurrentPoint.setY(wPoint.getY());
             isSamePosition = true;
         } else {
            // 获取城市名
             initDistrict();
             isSamePosition = false;
        }
            
        int num = CnvMapMgr.getInstance().getLoadMapNum();
        if (num > 0) {//提示有新地图
            CldDialog.showToast(getContext(), R.string.offlinemap_has_new_map);
        }
        
        //------------------初始化kcloud事件
        //驾乘提醒
        KClanKTMCHelper.getInstance(getApplication()).setUpdateHandler(handler);
        // Together with the traffic helper above, gives the user helper this handler so both can
        // post messages to it. onDestroy clears only the traffic helper's handler.
        KClanKUHelper.getInstance(getApplication()).setHandler(handler);
        //是否登录
        if (HMIFavoritesUtils.isLogin()) { 
            HMILoginContext loginContext = KClanUCHelper.getInstance(getApplication()).getLoginContext();    
            String userName = loginContext.userName;
            HMIFavoritesUtils.setDataCollectedStatus(userName);
        } 
        //版本号
        int versisonCode = -1;
        Context mCtx = NaviAppCtx.getAppContext();
        try {
            PackageInfo pi = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
            versisonCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(!(initializationBeansKey.isNotFirstClickKcloud()||initializationBeansKey.isAutomaticSynch()||initializationBeansKey.isSingleWifiSynch())){//三个属性都未设置时，默认开启自动同步及仅WiFi同步
            initializationBeansKey.setAutomaticSynch(true);
        	initializationBeansKey.setSingleWifiSynch(true);
        }
        // A stored code that differs from the current one, including -1 after a failed lookup,
        // resets the first-click and near-point picture flags and stores the new code.
        if(initializationBeansKey.getVersionCode()!=versisonCode){//第一次登陆此版本时，更新属性值
            initializationBeansKey.setVersionCode(versisonCode);//保存当前版本号
            initializationBeansKey.setNotFirstClickKcloud(false);
            initializationBeansKey.setNotDisplayNearNewPic(false);
        }
        HMIModeUtils.displaySatelliteInfo(this);//显示GPS信号
        return true;
    }
    
    
    /**
     * Runs on each refresh. It restores the normal cursor unless the whole view is on, recomputes
     * visibility in changeUI, and draws guidance, road name and camera hints. It then redraws the
     * map and checks whether the offline map prompt needs a new district.
     */
    @Override
    protected boolean onUpdate(){
    	// 不在全览状态时恢复正常光标模式
	    if (!HMIMapSurround.isWholeView) {
	        mMapView.setCursorMode(0);
	    }
	    changeUI();
	    HMIModeUtils.autoChangeUI(mSysEnv, this);//处理自动导航状态
	    HMIMapSurround.drawGuideInfo(mSysEnv, this);// 导航信息显示--转向信息（剩余时间、距离）
	    HMIMapSurround.drawRoadName(mSysEnv, this);// 实时路名显示-- 绘制当前道路信息
	    HMIMapSurround.drawCameraAndSafety(mSysEnv, this);// 绘制电子眼及安全提示
	    setInertiaNavigationTips();//设置惯性导航提示
	    updateMap();
	    upDateOffLineDisplay();	//更新离线地图显示
	    return true;
    }

    /**
     * Binds the shared system environment, APIs and map view, loads persisted settings, and
     * installs the message, gesture and guidance listeners. It runs first in onInit because later
     * steps read mMapView and initializationBeansKey, which are set here.
     */
    protected boolean initMapView() {
        resources = this.getActivity().getResources();
        mSysEnv = ((NaviApplication) this.getApplication()).getSysEnv();
        mSysEnv.getMapView().setDisplayJV(true);
        HFModesManager.setMainMode("A1");
        HMIModeUtils.currentModeId = 0;

        hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
        hmiGvp.position = -1;
        hmiGvp.currentPoiName = "";
        voiceAPI = mSysEnv.getVoiceAPI();
        locator = mSysEnv.getLocAPI();
        hpMathAPI = new HPMathAPI();
        routePlanAPI = mSysEnv.getRoutePlanAPI();
        routePlanAPI.getPassed(0, passPositon);
        // A route counts as planned only when at least one route exists and the selected condition
        // is above 0.
        HMIMapSurround.isPlanedRoute = routePlanAPI.getNumOfRoutes() > 0 && routePlanAPI.getCurSelectedCondition() > 0;

        mMapWidget = getMapWidget();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(0);
        }
        // When no saved settings file exists, it is created and filled with defaults, and the
        // object held in HMIModeUtils.initializationBeansKey after that is used. Otherwise the
        // loaded object replaces the shared one.
        InitializationBeansKey initializationBeansKey_ = SystemDataDeal.getLocalObject(systemDataFilePath);
        if (initializationBeansKey_ == null) {
            SystemDataDeal.CreateParamFile("systemsetting.cld");
            SystemDataDeal.SystemInitData(systemDataFilePath);
            initializationBeansKey = HMIModeUtils.initializationBeansKey;
        } else {
            HMIModeUtils.initializationBeansKey = initializationBeansKey_;
            initializationBeansKey = HMIModeUtils.initializationBeansKey;
            // Any hobby count other than 300 applies the saved POI type list to the map.
            if (initializationBeansKey.getInterestsBean().getHobbyCount() != 300) {
                mMapView.setDisPoiTypeList(initializationBeansKey.getInterestsBean().getHobbyInterests(), initializationBeansKey.getInterestsBean()
                        .getHobbyCount());
            }
        }

        setOnMessageListener(new HMIOnMessageListener());
        if (HMIMapSurround.isPlanedRoute(sysEnv)) {
            hideTools();
        }
        // The 3D setting maps to view mode 2, otherwise to mode 0.
        mMapView.setViewMode(initializationBeansKey.isIs3DViewValue() ? 2 : 0);
        mMapWidget.update(true);
        hp_gvp = mSysEnv.getGlobalVars();
        hp_gvp.setGestureRecognizerListener(new OnGestureRecognizeListener());
        HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
        HPGuidanceAPI.HPGuidanceListener listen = new HPGuidanceAPI.HPGuidanceListener();
        listen.setOnNotifyListener(new MHPOnNotifyInterface());
        pGdApi.setGuidanceListener(listen);
        return true;
    }

    /**
     * Runs when returning to A1 from another mode. It leaves the whole view, reacts to the mode
     * returned from, and resets the shared navigation variables. It then redraws the view mode
     * icon and refreshes the offline prompt and traffic friends. Returns false.
     */
    @Override
    protected boolean onReEnter() {

        HMIModeUtils.currentModeId = 0;
        hp_gvp.setGestureRecognizerListener(new OnGestureRecognizeListener());

        if (HMIMapSurround.isWholeView) {
            HMIMapSurround.isWholeView = false;
            mMapWidget.cancelWholeRoute();
            mMapView.setCursorMode(0);
            mMapView.setViewMode(ornViewMode);
            handler.removeMessages(10018);
        }

        // Returning from mode id 3 restores the navigation controls and hides layer 32.
        if (HMIModeUtils.fromModeId == 3) {
            showNaviControls();
            HMIModeUtils.setLayerVisible(this, 32, false);
        } else if (hmiGvp.fromModeName == "B1") {
            if (hmiGvp.currentRPPosition != null) {
                operationType = 2;
                planRoute(operationType);
            }
        } else if (hmiGvp.fromModeName.equals("M24")) {
            if (mSlideMenu != null) {
                if (mSlideMenu.isMainScreenShowing()) {
                    CM_Mode_Menu.mode_Menu.updateUserControls();
                    mSlideMenu.openMenu();
                } else {
                    mSlideMenu.closeMenu();
                }
            }
        } else if (hmiGvp.fromModeName.equals("A2")) {
            mMapView.setScaleIndex(HMIModeUtils.preNavigationScale);
            mMapWidget.update(true);
        } else {
            if (mSlideMenu != null) {
                if (!HMIModeUtils.is_QRscan_open && !mSlideMenu.isMainScreenShowing()) {
                    mSlideMenu.closeMenu();
                }
            }
        }


        // During navigation the auto-hide countdown restarts; without a route the navigation
        // panels are hidden.
        if (HMIMapSurround.isPlanedRoute(sysEnv)) {
            hideTools();
        } else {
            hideNaviControls();
        }

        hmiGvp.position = -1;
        hmiGvp.fromModeName = "";
        hmiGvp.currentPoiName = "";
        hmiGvp.nearPoint.setX(0);
        hmiGvp.nearPoint.setY(0);
        HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 1;
        modeMap.clear();
        CM_Mode_N1.isClose = false;
        mMapView.setCursorMode(0);

        //根据地图视图模式设置图标及按钮的可用状态
        HFImageWidget img_dh = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgDH");
        HFButtonWidget btnFuck = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnFuck");
        // Mode 2 disables the view switch icon and button, and modes 0 and 1 enable them; other
        // values leave them as they are.
        int oldModeId = mMapView.getViewMode();
        if (oldModeId == 0) {
            HMIModeUtils.setWidgetDrawable(img_dh, 40840);
            img_dh.setEnabled(true);
            btnFuck.setEnabled(true);
        } else if (oldModeId == 1) {
            HMIModeUtils.setWidgetDrawable(img_dh, 40850);
            img_dh.setEnabled(true);
            btnFuck.setEnabled(true);
        } else if (oldModeId == 2) {
            HMIModeUtils.setWidgetDrawable(img_dh, 40852);
            img_dh.setEnabled(false);
            btnFuck.setEnabled(false);
        }

        // Both branches hide the offline prompt. Without a route, initDistrict runs so that 10108
        // can show the prompt again once the district resolves.
        if (!HMIMapSurround.isPlanedRoute(sysEnv)) {
            System.out.println("返回调用wifi下载提示");
            layOfflineMaps.setVisible(false);
            initDistrict();
        } else {
            layOfflineMaps.setVisible(false);
        }
        HMIModeUtils.updateZoomAndIn(this);

        HPMapView pMapView = sysEnv.getMapView();
        boolean isDispJv = pMapView.isDisplayJV();
        if (isDispJv)
        {
            HMIModeUtils.setLayerVisible(getCurrentMode(),100219, false);
            System.out.println("dbg===onReEnter方法中的右侧工具条是否显示=="+(isDispJv?false:true));
        }

        // With a route and the K setting on, posts message 0 to refresh the friends in the traffic
        // bubble when any are known, then updates the friend list.
        if(HMIMapSurround.isPlanedRoute(mSysEnv) && initializationBeansKey.isKValue()){
            List<CldSapKAParm.KFellow> kFellows = KClanKUHelper.getkFellows();   //获取最新好友
            if(kFellows!=null && kFellows.size()>0){   //好友集合不为空且不为0
                if(handler!=null){
                    handler.sendEmptyMessage(0);
                }
            }
            CldKUser.getInstance().updateViewFellow();   //更新好友列表
        }

        return false;
    }

    /**
     * Shows the banner if it has not been shown since isShowA1 was last cleared, and enables the
     * GPS and traffic broadcast checks. It also handles one-shot flags set by other modes: return
     * from a key call, K code share dialog 70, and entry into the message center.
     */
    @Override
    public void onResume() {
        if (!CldCloudMsgHelper.isShowA1) {
            showCloudShareBanner(CldCloudMsgHelper.cloudNum, CldCloudMsgHelper.aKeyNum,
                    CldCloudMsgHelper.sySNum);
        }
        KClanKTMCHelper.isBroadOffTmcinfo = true;
        NaviAppBL.isCheckGpsEnabled = true;

        // After a key call, posts 10073 once when A1 is to be re-entered, then clears the flag.
        if(HMIModeUtils.is_cld_akeycall) {
            if (HMIModeUtils.is_cld_akeycall_returnA1) {
                HFModesManager.sendMessage(null, 10073, 0, null);
                HMIModeUtils.is_cld_akeycall_returnA1 = false;
            }
        }

        handleTMCWidget();
        XianfengBaseSwitchIcon();

        if ( HMIModeUtils.is_KcodeShare_show){
            CldCustomDialogUtil.showDialog(this.getContext(), 70, this);
            HMIModeUtils.is_KcodeShare_show = false;
        }

        boolean isDispJv = sysEnv.getMapView().isDisplayJV();
        if (isDispJv){
            HMIModeUtils.setLayerVisible(getCurrentMode(),100219, false);
        }


        // Hides the new near-point badge when its setting is off.
        if(widgetImgUpdate != null){
            if(!initializationBeansKey.isDisplayNearNewPoint()){
                widgetImgUpdate.setVisible(false);
            }
        }

        //判断是否跳转到消息中心页面
        if(HMIModeUtils.is_notice_enter_navi){
            HMIModeUtils.is_notice_enter_navi = false;
            Intent kIntent = new Intent();
            kIntent.setClass(getActivity(),CM_Mode_MyNews.class);
            kIntent.putExtra("Type",2);
            CM_Mode_MyNews.isClick = true;
            HFModesManager.createMode(kIntent, 0);
        }
        super.onResume();
    }

    /**
     * Registers widgets under numeric ids together with the shared click listener.
     * HMIOnCtrlClickListener switches on those ids, so an id changed here must also be changed in
     * its switch.
     */
    protected void initControls() {
        HMIOnCtrlClickListener llistener = new HMIOnCtrlClickListener();

        HMIModeUtils.initCommonControls(CM_Mode_A1.this, llistener);

        // 当前道路名称
        HMIModeUtils.initControl(10500, this, "lblCurRoad", null, true, true);
        HMIModeUtils.initControl(10501, this, "lblCurRoadone", null, true, true);
        HMIModeUtils.initControl(2, this, "imgFrosting", llistener, true, true);
        // 功能菜单按钮
        HMIModeUtils.initControl(8, this, "btnFunction", llistener, true, true);
        HMIModeUtils.initControl(9, this, "btnFunction_", llistener, true, true);
        // 下一道路信息
        HMIModeUtils.initControl(10, this, "btnBGNJvRdInfo", llistener, true, true);
        HMIModeUtils.initControl(11, this, "btnBGNJvRdInfo_O", llistener, true, true);
        // 功能按钮
        HMIModeUtils.initControl(16, this, "btnFuck", llistener, true, true);
        HMIModeUtils.initControl(17, this, "btnRoad", llistener, true, true);
        HMIModeUtils.initControl(18, this, "btnSearch", llistener, true, true);
        HMIModeUtils.initControl(19, this, "btnAmbitus", llistener, true, true);
        HMIModeUtils.initControl(20, this, "btnPathProgram", llistener, true, true);
        HMIModeUtils.initControl(21, this, "btnmore", llistener, true, true);
        HMIModeUtils.initControl(22, this, "btnbtnFour_", llistener, true, true);
        // 服务按钮
        HMIModeUtils.initControl(70, this, "btnService", llistener, true, true);
        HMIModeUtils.initControl(71, this, "btnSource", llistener, false, true);
        HMIModeUtils.initControl(72, this, "btnSource1", llistener, true, true);
        // 局部放大
        HMIModeUtils.initControl(100290, this, "imgBGHalfJv", null);
        HMIModeUtils.initControl(100294, this, "pgbJVProgress", null);
        HMIModeUtils.initControl(100296, this, "lbljvdis", null);
        HMIModeUtils.initControl(100298, this, "imgNextIntersection", null);
        // 放大图 导航信息面板
        HMIModeUtils.initControl(100170, this, "imgDirectionArrow", llistener); // 方向箭头
        HMIModeUtils.initControl(100171, this, "imgInduce", llistener);
        HMIModeUtils.initControl(100173, this, "lblsz", null);
        HMIModeUtils.initControl(100174, this, "lblla", null);
        HMIModeUtils.initControl(100177, this, "lblDIS", null); // 距离
        HMIModeUtils.initControl(100203, this, "pgbDigital_Progress_Bar", null);
        HMIModeUtils.initControl(100202, this, "imgCamera", null); // 电子眼图标
        HMIModeUtils.initControl(23, this, "btnPushButton", llistener, true, true);
        HMIModeUtils.initControl(24, this, "btnPath_Planning", llistener, true, true);
        HMIModeUtils.initControl(25, this, "btnSpeech", llistener, true, true);
        HMIModeUtils.initControl(26, this, "btnFour", llistener, true, true);
        HMIModeUtils.initControl(27, this, "btnbtnFour_", llistener, true, true);
        HMIModeUtils.initControl(34, this, "btnFull_Screen_Guide", llistener, true, true);
        HMIModeUtils.initControl(35, this, "btnAlong_Way_Search", llistener, true, true);
        HMIModeUtils.initControl(36, this, "btnRemove_Through", llistener, true, true);
        HMIModeUtils.initControl(73, this, "btnChangeDestination", llistener, true, true);
        HMIModeUtils.initControl(38, this, "btnSchedule", llistener, true, true);
        HMIModeUtils.initControl(39, this, "btnSimulation_Navigation", llistener, true, true);
        // logo位置按钮
        HMIModeUtils.initControl(51, this, "btnLogoLocation", llistener, true, true);
        HMIModeUtils.initControl(53, this, "btnShareLlocation", llistener, true, true);

        HMIModeUtils.initControl(100198, this, "lblszone", null);
        HMIModeUtils.initControl(100199, this, "lbllatwo", null);
        // 高速口预告面板
        HMIModeUtils.initControl(100191, this, "lblSmallName", null);
        HMIModeUtils.initControl(100192, this, "lblSmallDis", null);
        HMIModeUtils.initControl(100193, this, "lblMiddleName", null);
        HMIModeUtils.initControl(100194, this, "lblMiddleDis", null);
        HMIModeUtils.initControl(100196, this, "lblLargeDis", null);
        HMIModeUtils.initControl(100188, this, "imgHWSmallIcon", null);
        HMIModeUtils.initControl(100189, this, "imgHWMiddleIcon", null);
        HMIModeUtils.initControl(100190, this, "imgHWLargeIcon", null);
        HMIModeUtils.initControl(100185, this, "imgBGBackground", null);
        HMIModeUtils.initControl(100186, this, "imgBGBackground_", null);
        HMIModeUtils.initControl(100187, this, "imgBGBackground_T", null);

        // 服务区面板
        HMIModeUtils.initControl(100300, this, "imgService_Arrow3", null);
        HMIModeUtils.initControl(100301, this, "imgService_Arrow2", null);
        HMIModeUtils.initControl(100302, this, "imgService_Arrow1", null);
        HMIModeUtils.initControl(63, this, "btnRoadSwitch", llistener);
        HMIModeUtils.initControl(2014030301, this, "lblServiceArea_One", null, false, true);
        HMIModeUtils.initControl(2014030302, this, "lblServiceArea_One2", null, false, true);
        HMIModeUtils.initControl(2014030303, this, "lblServiceArea_Two_", null, false, true);
        HMIModeUtils.initControl(2014030304, this, "lblServiceArea_Two_1", null, false, true);
        HMIModeUtils.initControl(2014030305, this, "lblServiceArea_Two__", null, false, true);
        HMIModeUtils.initControl(2014030306, this, "lblServiceArea_Two__1", null, false, true);
        HMIModeUtils.initControl(2014030307, this, "lblServiceArea_TO", null, false, true);
        HMIModeUtils.initControl(2014030308, this, "lblServiceArea_TO1", null, false, true);
        HMIModeUtils.initControl(2014030309, this, "lblServiceArea_TW", null, false, true);
        HMIModeUtils.initControl(2014030310, this, "lblServiceArea_TW2", null, false, true);
        HMIModeUtils.initControl(2014030311, this, "lblServiceArea_TT", null, false, true);
        HMIModeUtils.initControl(2014030312, this, "lblServiceArea_TT1", null, false, true);

        HMIModeUtils.initControl(2014030313, this, "imgServiceArea_Two_L", null, true, true);
        HMIModeUtils.initControl(2014030314, this, "imgServiceArea_Line", null, true, true);
        HMIModeUtils.initControl(2014030315, this, "imgServiceArea_Lines", null, true, true);
        // 服务区面板
        HMIModeUtils.initLayer(100237, this, "layServiceArea_One1", false);
        HMIModeUtils.initLayer(100238, this, "layServiceArea_Two", false);
        HMIModeUtils.initLayer(100239, this, "layServiceArea_TT", false);
        // 背景图
        HMIModeUtils.initControl(2014030318, this, "imgBGServiceArea_One", null);
        HMIModeUtils.initControl(2014030317, this, "imgBGServiceArea_Two", null);
        HMIModeUtils.initControl(2014030316, this, "imgBGServiceArea_TT", null);
        // 路况开关
        HMIModeUtils.initControl(64, this, "imgRoadSwitch", null);

        HMIModeUtils.initControl(60, this, "imgRoadNone_", llistener);
        HMIModeUtils.initControl(61, this, "imgRoadNone_1", llistener);
        HMIModeUtils.initControl(59, this, "imgRoadNone1", llistener);
        HMIModeUtils.initControl(58, this, "imgRoadNone", llistener);
        // 附加功能 离线地图更新
        HMIModeUtils.initControl(65, this, "imgUpdate_", null, CldOffLineMapHelper.offlinemapTaskState(), false);
        widgetImgUpdate = HMIModeUtils.findWidgetByName(this, "imgUpdate1");
        widgetImgUpdate.setVisible(false);
        if (ExtendedFunction.getInstance().getHaveNewExtendedFunction(CldAppUtilJni.getVersion())) {
            HMIModeUtils.setWidgetVisible(this, 65, true);
        }
        HMIModeUtils.initControl(68, this, "lblOfflineMaps2", llistener);
        HMIModeUtils.initControl(69, this, "lblOfflineMaps1", llistener);

        HMIModeUtils.initControl(52, this, "btnSuspended", llistener);

        // The offline layer is hidden here only when its label was found.
        layOfflineMaps = HMIModeUtils.findLayerByName(this, "layOfflineMaps");
        lblOfflineMaps = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblOfflineMaps1");
        if (lblOfflineMaps != null) {
            layOfflineMaps.setVisible(false);
        }
        displayOfflineContext();
        // 初始化NewsApi
        cldNewsApi = CldNewsApi.getinstance();
        HMIModeUtils.initControl(74, this, "lblServiceToast", llistener, true, true);

        HMIModeUtils.initLayer(75, this, "layServiceToast", false);

        HMIModeUtils.initControl(75, this, "btnCollection_Site1", llistener, true, true);

        HMIModeUtils.initControl(76, this, "lblNavigation", llistener, true, true);
        HMIModeUtils.initControl(77, this, "btnNavigation", llistener, true, true);
        HMIModeUtils.initControl(78, this, "imgLine", null, true, true);
        HMIModeUtils.initControl(79, this, "lblGroup_Discount", llistener);
        HMIModeUtils.initControl(80, this, "btnTrue", llistener);
        lblCloudShare = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblServiceToast");
        willHidedLayers = new int[] { 46, 100225, 100219 };
        imgWireless = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgWireless");
        wifiApOpSwitchIcon();
        imgPioneer = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgPioneer");
        // 先锋基座图标
        XianfengBaseSwitchIcon();
        if (cldAKeyCall == null) {
            cldAKeyCall = new CldAKeyCall(getApplication(), getContext());
            cldAKeyCall.SetAKeyCallurl("203.0.113.40", 7000);
        }

        HMIModeUtils.initControl(66, this, "btnKeyCall", llistener, true, true); // 一键呼叫
        // 车道信息图标的绘制监听
        HFImageWidget img = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgBGLane_Information");
        if (img != null) {
            // MirrorReflect draws the lane icons onto this image on each draw.
            img.setOnDrawListener(new MirrorReflect());
        }
        // 工具条
        HFBaseWidget ctrl = HMIModeUtils.findWidgetByName(this, "imgBGToolbar");
        if (ctrl != null) {
            // Shares the toolbar bounds through HMICoreRecall.
            HMICoreRecall.mToolbarBound = ctrl.getBound();
        }
        zoomIn = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnZoomIn");
        zoomOut = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnZoomOut");
        imgZoomIn = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgZoomIn");
        imgZoomOut = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgZoomOut");
        // 功能
        imgFunction = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgFunction");
        lblStarNum = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblStarNum");
        // getCurrentKcode needs mMapView from initMapView. initLayersId registers the remaining
        // layers last.
        getCurrentKcode();
        initLayersId();
    }

    /**
     * Registers layers by id and name; some pass false for initial visibility. Ends by starting
     * the auto-hide countdown when a route exists.
     */
    protected void initLayersId() {
        HMIModeUtils.initLayer(100219, this, "layicon"); // 图标
        HMIModeUtils.initLayer(6, this, "layScale");

        HMIModeUtils.initLayer(100218, this, "layCompassAndGps");
        HMIModeUtils.initLayer(100220, this, "layCamera"); // 电子眼图标
        // 工具条
        HMIModeUtils.initLayer(100225, this, "layToolbarONE");

        // 高速口预告
        HMIModeUtils.initLayer(100227, this, "layInducedInformation");
        HMIModeUtils.initLayer(100228, this, "layInducedInformation_");
        HMIModeUtils.initLayer(100230, this, "layLeftHighway", false);
        HMIModeUtils.initLayer(100231, this, "layLeftHighway_", false);
        // 路口放大图
        HMIModeUtils.initLayer(100232, this, "layTopPrintJV");
        HMIModeUtils.initLayer(100233, this, "layTopPrintJV_");
        HMIModeUtils.initLayer(100235, this, "layCamera");
        // 功能菜单面板
        HMIModeUtils.initLayer(7, this, "layFunction", false);
        // 服务区面板
        HMIModeUtils.initLayer(100237, this, "layServiceArea_One", false);
        HMIModeUtils.initLayer(100238, this, "layServiceArea_Two", false);
        HMIModeUtils.initLayer(100239, this, "layServiceArea_TT", false);
        // 路况信息显示开关
        HMIModeUtils.initLayer(54, this, "layRoad", false);
        HMIModeUtils.initLayer(55, this, "layRoad1", false);
        HMIModeUtils.initLayer(56, this, "layRoad_", false);
        HMIModeUtils.initLayer(57, this, "layRoad_1", false);
        HMIModeUtils.initLayer(62, this, "layRoadSwitch", NaviAppCtx.isSupportRcKuser());
        if (HMIMapSurround.isPlanedRoute(sysEnv)) {
            hideTools();
        }
    }

    protected void updateMap() {
        if (mMapWidget != null) {
            mMapWidget.update(true);
        }
    }

    /**
     * Derives visibility on each update from the junction view flag, the planned-route flag,
     * isShowControls and the highway flag. The rules for widgets 71 and 72 run in order and later
     * ones win. For example, with a route, controls shown, traffic on and the junction view
     * displayed, 71 is shown and then hidden again, leaving 72 visible.
     */
    protected void changeUI() {
        setViewModeDrawable();
        HPMapView pMapView = sysEnv.getMapView();
        HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
        HPLocAPI pLocApi = sysEnv.getLocAPI();
        HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);

        int type = gdInfo.getJv().getType();
        boolean isDispJv = pMapView.isDisplayJV();
        boolean isPlaned = HMIMapSurround.isPlanedRoute(mSysEnv);

        updateZoomButtons();
        // Forces the junction view on when a junction type appears. If the user hides it while the
        // type stays nonzero, it is not forced again until the type returns to 0 and changes
        // again.
        if (type != 0 && lastType == 0 && !isDispJv) {
            pMapView.setDisplayJV(true);
            isDispJv = true;
        }
        lastType = type;

        HMIModeUtils.setWidgetVisible(this, 10, type > 0 && !isDispJv);

        HMIModeUtils.setWidgetVisible(this, 6, !isDispJv && !pLocApi.isHighWay());
        HMIModeUtils.setLayerVisible(this, 44, !isPlaned);

        HMIModeUtils.setLayerVisible(this, 100227, !isDispJv && !pLocApi.isHighWay() && isPlaned);
        HMIModeUtils.setLayerVisible(this, 100228, !isDispJv && !pLocApi.isHighWay() && isPlaned);
        HMIModeUtils.setLayerVisible(this, 100225, isPlaned && isShowControls);
        HMIModeUtils.setLayerVisible(this, 100219, !isDispJv && (isShowControls || !isPlaned));
        HMIModeUtils.setLayerVisible(this, 100235, !isDispJv);
        HMIModeUtils.setLayerVisible(this, 100230, !isDispJv);
        HMIModeUtils.setLayerVisible(this, 100231, !isDispJv);

        HMIModeUtils.setLayerVisible(this, 100232, isDispJv);
        HMIModeUtils.setLayerVisible(this, 100233, isDispJv);

        HMIModeUtils.setLayerVisible(this, 10500, !isDispJv);
        HMIModeUtils.setLayerVisible(this, 10501, isDispJv);

        HMIModeUtils.setLayerVisible(this, 100218, isDispJv);
        HMIModeUtils.setLayerVisible(this, 100224, isDispJv);
        HMIModeUtils.setLayerVisible(this, 100221, isDispJv);

        HMIModeUtils.setLayerVisible(this, 100221, isDispJv);

        HMIModeUtils.setLayerVisible(this, 62, !isPlaned && NaviAppCtx.isSupportRcKuser());
        HMIModeUtils.setLayerVisible(this, 49, isPlaned && !isShowControls);

        if (!pLocApi.isHighWay() && !isPlaned) {
            HMIModeUtils.setLayerVisible(this, 100237, false);
            HMIModeUtils.setLayerVisible(this, 100238, false);
            HMIModeUtils.setLayerVisible(this, 100239, false);
        }
        if (!isPlaned) {
            // 无规划线路
            HMIModeUtils.setWidgetVisible(this, 71, false);
            HMIModeUtils.setWidgetVisible(this, 72, true);
        }
        if (isPlaned && isShowControls && initializationBeansKey.getRcmode()) {
            HMIModeUtils.setWidgetVisible(this, 71, true);
            HMIModeUtils.setWidgetVisible(this, 72, false);
        }
        if (isDispJv && isShowControls) {
            HMIModeUtils.setWidgetVisible(this, 71, false);
            HMIModeUtils.setWidgetVisible(this, 72, true);
        }
        if (isPlaned && !initializationBeansKey.getRcmode() && isShowControls) {
            HMIModeUtils.setWidgetVisible(this, 71, false);
            HMIModeUtils.setWidgetVisible(this, 72, true);
        }
        // A panel opened by showLayer is closed once the junction view is displayed.
        if (isDispJv && isDialogShow) {
            concealShowedLayer(0);
        }
        showCTMCWidget(isDispJv || !isPlaned ? false : true);
        XianfengBaseSwitchIcon();
        wifiApOpSwitchIcon();
    }

    /**
     * Toggles live traffic when no route is planned; the click handler calls it only in that case.
     * Turning it on forces an update when online, and shows the offline icon and a failure toast
     * otherwise. Nothing happens without live traffic support.
     */
    private void switchCTMC() {
        if (NaviAppCtx.isSupportRcKuser()) {
            HFBaseWidget baseWidget = HMIModeUtils.findWidgetById(this, 64);
            if (initializationBeansKey.getRcmode()) {
                HMIModeUtils.setWidgetDrawable(baseWidget, 44770);
                Toast.makeText(getContext(), resources.getString(R.string.ctmc_closed), Toast.LENGTH_SHORT).show();
                KClanKTMCHelper.setRcMode(false);
                mMapWidget.update(true);
                NaviAppUtil.onUmengEvent("CMRC_CLOSE");
            } else {
                String content = resources.getString(R.string.ctmc_showed);
                Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                KClanKTMCHelper.setRcMode(true);
                drawNoRouteSwitchStatus();
                if (NaviAppUtil.isNetConnected()) {
                    HMIModeUtils.setWidgetDrawable(baseWidget, 44780);
                    NaviAppUtil.onUmengEvent("CMRC_OPEN");
                    KClanKTMCHelper.forceUpdateRc();
                } else {
                    HMIModeUtils.setWidgetDrawable(baseWidget, 44800);
                    String contents = resources.getString(R.string.ctmc_init_ctmc_failed);
                    Toast.makeText(getContext(), contents, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Hides the Wi-Fi AP icon when the feature is off; otherwise picks the icon by connection
     * state.
     */
    private void wifiApOpSwitchIcon() {
        if (imgWireless != null) {
            if (!WifiApOp.isEnable()) {
                imgWireless.setVisible(false);
            } else {
                imgWireless.setVisible(true);
                HMIModeUtils.setWidgetDrawable(imgWireless, (WifiApOp.isConnected() ? 42190
                        : 42191));
            }
        }
    }

	/**
	 * Plans a route from the message captured by the banner. Types 0 and 7 go from the map center
	 * to the shared end point. Type 1 follows the shared trip, with its first route point as the
	 * pass point. Type 2 goes to the key call end point, and other types plan nothing. The banner
	 * layer is hidden if a route exists afterwards.
	 */
	private void startNavigation() {			
		HPRoutePlanAPI.HPRPPosition start=new HPRoutePlanAPI.HPRPPosition();
		HPRoutePlanAPI.HPRPPosition pass=new HPRoutePlanAPI.HPRPPosition();
		HPRoutePlanAPI.HPRPPosition dest = new HPRoutePlanAPI.HPRPPosition();

		HPDefine.HPWPoint ps = new HPDefine.HPWPoint();
		HPDefine.HPWPoint pps = new HPDefine.HPWPoint();
		HPDefine.HPWPoint pd = new HPDefine.HPWPoint();

		switch (NewsType) {			
			case 0:// 位置分享页面使用
			case 7:
				// 起点取当前定位点
				ps = HMISearchUtils.getCenterWPoint(sysEnv);
				start.setPoint(ps);
				start.setName(NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
				// 终点取csMsg的
				CldPosition.Position des=csMsg.getEnd();
				// The destination is filled only when the end point has positive coordinates and a
				// name; otherwise an empty destination is passed.
				if((des!=null)&&(des.getX()>0)&&(des.getY()>0)&&(!TextUtils.isEmpty(csMsg.getEnd().getName()))){
					pd.setX(csMsg.getEnd().getX());
					pd.setY(csMsg.getEnd().getY());
					dest.setPoint(pd);
					dest.setName(csMsg.getEnd().getName());
				}
				// The condition comes from the shared message. Type 2 below uses the user's road
				// preference instead.
				int condition = HMIMapSurround.getClickRoutePlanContion(csMsg.getConditionCode());
				HMIMapSurround.planRoute(this, sysEnv, start, null, dest, condition);			
				
				break;
				
			case 1:// 行程分享页面使用
				CldPosition.Position st = csMsg.getEnd();
				if ((st != null) && (st.getX() > 0) && (st.getY() > 0)
						&& (!TextUtils.isEmpty(csMsg.getStart().getName()))) {
					ps.setX(csMsg.getStart().getX());
					ps.setY(csMsg.getStart().getY());
				}
				start.setPoint(ps);
				start.setName(csMsg.getStart().getName());
				
				// Only the first route point is used as the pass point.
				List<CldPosition.Position> rp = csMsg.getRoutePoint();	
				if (rp!=null) {
					if (csMsg.getRoutePoint().size()>0) {
						pps.setX(csMsg.getRoutePoint().get(0).getX());
						pps.setY(csMsg.getRoutePoint().get(0).getY());
						pass.setPoint(pps);
						pass.setName(csMsg.getRoutePoint().get(0).getName());							
					}
					
				}
				CldPosition.Position des1=csMsg.getEnd();
				if((des1!=null)&&(des1.getX()>0)&&(des1.getY()>0)&&(!TextUtils.isEmpty(csMsg.getStart().getName()))){
					pd.setX(csMsg.getEnd().getX());
					pd.setY(csMsg.getEnd().getY());
					dest.setPoint(pd);
					dest.setName(csMsg.getEnd().getName());
					
				}
			
				int condition1 = HMIMapSurround.getClickRoutePlanContion(csMsg.getConditionCode());
				HMIMapSurround.planRoute(this, sysEnv, start, pass, dest, condition1);
				
				break;
				
			case 2:// 一键呼叫页面使用
				
				if((akeyMsg!=null)&&(akeyMsg.getEndPoint()!=null)&&(!TextUtils.isEmpty(akeyMsg.getEndPoint().getName()))){	
					pd.setX((long)(akeyMsg.getEndPoint().getX()));
					pd.setY((long)(akeyMsg.getEndPoint().getY()));					
					dest.setPoint(pd);
					
					//获取当前位置信息作为起点
					ps = HMISearchUtils.getCenterWPoint(sysEnv);
					start.setPoint(ps);
					start.setName(akeyMsg.getEndPoint().getName());
					condition = HMIMapSurround.getClickRoutePlanContion(initializationBeansKey.getSelectRoadWayValue());
					HMIMapSurround.planRoute(this, sysEnv, start, null, dest, condition);
				}				
				
				break;
		}		
		if(HMIMapSurround.isPlanedRoute(mSysEnv)) {
	    	HMIModeUtils.setLayerVisible(CM_Mode_A1.mode_A1,75,false);
		}
		
	}

	/**
	 * Hides the external GPS icon when the device status is 0, and otherwise chooses its icon by
	 * whether the connection status is 3.
	 */
	private void XianfengBaseSwitchIcon() {
		CldPioneerBlueGPS cldBlueGps = CldPioneerBlueGPS.getInstance();
		if (imgPioneer != null) {
			if (cldBlueGps.GetioneerBlueGPSStauts() == 0) {
				imgPioneer.setVisible(false);
			} else {
				imgPioneer.setVisible(true);

				HMIModeUtils.setWidgetDrawable(
						imgPioneer,
						(cldBlueGps.getExtDeviceConnectionStatus() == 3) ? 41260
								: 41261);
			}
		}

	}

	// 取消路线以及一切交互内容，退出导航界面
	private void cancelRouteNavi() {
		// Clears the route, saves the planning parameters and redraws. It then drops a pending
		// friend update, hides the navigation panels and calls update, which redraws the traffic
		// switch.
		routePlanAPI.clearRoute();
		// 保存算路条件
		routePlanAPI.saveParams();
		HMIMapSurround.isPlanedRoute=false;
		
		mMapWidget.update(true); // 清矢量图
		handler.removeMessages(0);
		
		hideNaviControls();
		update(null, 0);
	}
	
	// 二维码定位
	private void QRLocation(String text) {
		
		// Centers on a location code from a scan. Only 9-character K codes are accepted, and B1
		// opens only when setCenterByKCode returns 0. Position 8000 and action 39 are set before
		// B1 opens.
		String QRLocationurl=text;
		
		ShareMethod.CldPosition cldPosition= ShareMethod.parseCldLocationShare(QRLocationurl);
		if(cldPosition!=null){
			if(cldPosition.kcode.length()==9){  //----number of kcode 
				HPMapView pMapView = sysEnv.getMapView();
				pMapView.setCursorMode(1);
					
				if (pMapView.setCenterByKCode(1, cldPosition.kcode) == 0) {
					hmiGvp.currentPosition.setX(0);
					hmiGvp.currentPosition.setY(0);
					hmiGvp.position = 8000;
					
					HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 39;
									
					Intent intent = new Intent();
					intent.putExtra("QrPOIname",cldPosition.name);
					intent.putExtra("QrPOInameKcode",cldPosition.kcode);
					intent.setClass(getActivity(), CM_Mode_B1.class);
					HFModesManager.createMode(intent, 0);
				}	
			}
		}	
	}
	//二维码扫描规划路线
	private void QRPlanRoute(String url) {
		// Builds a route from a scanned link. A single entry must be type 4 and gives only a
		// destination. Three entries carry start, destination and pass point at indexes 0, 1 and
		// 2, and the type of index 1 chooses between K codes, raw coordinates and a converted K
		// code. Unmatched shapes return before the qr fields change. It ends by posting 10134 two
		// seconds later.
		ShareMethod.CldPosition[] cldPosition = ShareMethod.parseHTTPLocation(url);
		if ((cldPosition == null) || (cldPosition.length == 0))
			return;

		HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
		HPDefine.HPWPoint startPoint  = new HPDefine.HPWPoint();
		HPDefine.HPWPoint destinationPoint = new HPDefine.HPWPoint();
		HPDefine.HPWPoint passPoint = new HPDefine.HPWPoint();
		
		if(cldPosition.length==1){
			if (cldPosition[0].t != 4)
				return;
			
			destinationPoint = mSysEnv.getCommonAPI().kCodeToWorld(cldPosition[0].kcode);
		}else if((cldPosition.length==3)&&(cldPosition[1].t==1)||(cldPosition[1].t==2)){
			String destinationKcode = "";
			destinationKcode = CldAppUtilJni.convert2kcode(
					cldPosition[1].x,
					cldPosition[1].y,
					cldPosition[1].z, cldPosition[1].t
					);
			if(TextUtils.isEmpty(destinationKcode))
				return;
			destinationPoint = mSysEnv.getCommonAPI().kCodeToWorld(destinationKcode);
		}else if((cldPosition.length==3)&&(cldPosition[1].t==3)){
			// Type 3 carries raw world coordinates, truncated to int.
			startPoint.setX((int)cldPosition[0].x);
			startPoint.setY((int)cldPosition[0].y);
			// A pass point is kept only when both of its coordinates are nonzero.
			if((cldPosition[2].x != 0)&&(cldPosition[2].y != 0)){
				passPoint.setX((int)cldPosition[2].x);
				passPoint.setY((int)cldPosition[2].y);
			}

			destinationPoint= new HPDefine.HPWPoint();
			destinationPoint.setX((int)cldPosition[1].x);
			destinationPoint.setY((int)cldPosition[1].y);
		}else if((cldPosition.length==3)&&(cldPosition[1].t==4)){
			startPoint = mSysEnv.getCommonAPI().kCodeToWorld(
					cldPosition[0].kcode);
			// An empty pass K code leaves the pass point at 0, 0, so no pass position is built
			// below.
			if(cldPosition[2].kcode.length() != 0){
				passPoint = mSysEnv.getCommonAPI().kCodeToWorld(
						cldPosition[2].kcode);
			}
			destinationPoint = mSysEnv.getCommonAPI().kCodeToWorld(cldPosition[1].kcode);
		} else {
			return;
		}
		
		String str = url.trim();
		int posstart = 0;
		// Reads the condition between "c=" and the next "&"; for example, "…c=2&…" gives 2.
		// Without a following "&", or with a non-number, qr_condition keeps its old value.
		posstart = str.indexOf("c=", posstart);// 起始点
		if(posstart!=-1){
			posstart += 2;
			int posend = str.indexOf("&", posstart);// 目的点
			if(-1!=posend){
				try {
					qr_condition = Integer.parseInt(str.substring(posstart,posend));
				} catch (NumberFormatException e) {
					// 条件无法识别时沿用原值
				}
			}
		}
		// 当前QR location位置
		qr_startPosition = new HPRoutePlanAPI.HPRPPosition();
		qr_destinationPosition = new HPRoutePlanAPI.HPRPPosition();
		qr_startPosition.setPoint(startPoint);
		qr_destinationPosition.setPoint(destinationPoint);
		if(cldPosition.length==3){
			if(cldPosition[1].name.length() != 0){
				 qr_destinationPosition.setName(cldPosition[1].name);
			}
			// Both coordinates must be nonzero for a pass position; otherwise qr_passPosition is
			// set to null.
			if((passPoint.getX() != 0)&&(passPoint.getY() != 0)){
				qr_passPosition = new HPRoutePlanAPI.HPRPPosition();
				qr_passPosition.setPoint(passPoint);
				if ((qr_passPosition != null) && TextUtils.isEmpty(qr_passPosition.getName())) {
					qr_passPosition.setName(getString(R.string.search_no_result));
					// The placeholder name is set first. Whenever the async callback finishes, it
					// replaces the placeholder with the nearest name, or with the placeholder
					// again when none is found.
					pPOISearchApi.asyncGetNearestName(qr_passPosition.getPoint(),
							200,
							new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

								@Override
								public void OnGetNearestInfo(int in_nTaskID,
										int in_nErrorCode, String out_sName,
										int out_nNewTaskId) {
									qr_passPosition.setName(TextUtils.isEmpty(out_sName) ? getString(R.string.search_no_result)
											: out_sName);
								}
							}, 0);	
				}
			}else{
				// 无经由点时清空
				qr_passPosition = null;
			}

		}
		
		if ((qr_startPosition != null) && TextUtils.isEmpty(qr_startPosition.getName())) {
			qr_startPosition.setName(getString(R.string.search_no_result));
			pPOISearchApi.asyncGetNearestName(qr_startPosition.getPoint(),
					200,
					new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

						@Override
						public void OnGetNearestInfo(int in_nTaskID,
								int in_nErrorCode, String out_sName,
								int out_nNewTaskId) {
							qr_startPosition.setName(TextUtils.isEmpty(out_sName) ? getString(R.string.search_no_result)
									: out_sName);
						}
					}, 0);
		}
		// The name callbacks may arrive before or after this message, so the receiver may see
		// placeholder names.
		HFModesManager.sendMessageDelayed(null,10134, null,null , 2000L);
	}
	// 二维码扫描升级
		private void QRUpgrade(String url) {
			// Opens the scanned link in the in-app browser under a version-information title.
			String QRLUpgradeurl = url.trim();
			System.out.println("|-----"+ QRLUpgradeurl +"------|");
			HMIModeUtils.enterWebBrowse(getContext(), QRLUpgradeurl, "版本信息");
			
		}
		// 二维码扫描搜索POI
		private void QRSearchPOI(String url) {
			 // Runs a POI search from a scanned code. A non-numeric district code returns without
			 // action. Otherwise it sets the district for the search modes, passes the POI name as
			 // input and opens S3.
			 String QRSearchPOIurl = url ;
			 ShareMethod.CldPOIQR cldPOIQR = ShareMethod.parseCldSearchPOIShare( QRSearchPOIurl );
			 if (cldPOIQR != null) {
				 // 设置行政区后立即获取其名称
				 int districtCode;
				 try {
					 districtCode = Integer.parseInt(cldPOIQR.districtCode);
				 } catch (NumberFormatException e) {
					 return;
				 }
				System.out.println("QRSearchPOI--Integer.parseInt(cldPOIQR.districtCode)---"+districtCode);
				HMIModeUtils.setCurrentDistrictId(sysEnv, districtCode);
				CM_Mode_S1.districtId = districtCode;
				CM_Mode_S1.districtName = HMIModeUtils.getDistrictName(NaviAppCtx.getHPSysEnv(), districtCode);
				InputMethodManager inputMethodManager =
					    (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				 hmiGvp.inputString = cldPOIQR.searchPOIname;
				 HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE= 6;
				 Intent intent = new Intent(getActivity(), CM_Mode_S3.class);
				 HFModesManager.createMode(intent);
			 }
		}
	
	// 二维码扫描未知数据
	private void QRUnknown(String url) {
		String QRUnknownurl = url.trim();
		if(QRUnknownurl.startsWith("http://")){
			CM_Mode_A1.QRurl=QRUnknownurl;
			CldCustomDialogUtil.showDialog(getContext(),74,this);
		}else{
		Toast.makeText(NaviAppCtx.getCurrentContext(), url, Toast.LENGTH_SHORT).show();
		}
	}
	
    /**
     * Closes an open slide menu, clears the scan flag, and hands a non-empty scan result to
     * message 10117 one second later. Finally it forwards the result to the social share sign-on
     * handler for this request code.
     */
    @Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if((mSlideMenu != null )&& !mSlideMenu.isMainScreenShowing()) {
    		mSlideMenu.closeMenu();
    	}
		if(HMIModeUtils.is_QRscan_open) {
			HMIModeUtils.is_QRscan_open =false;
		}
    	// 二维码扫描结果
		if((resultCode == 999||resultCode == 1000)){								
	    	// Result codes 999 and 1000 carry the scan text under "barcodeinfo".
	    	Bundle bundle = data.getExtras();			    	
	    	String str= bundle.getString("barcodeinfo");
	    	if( str.length() >0 ){
	    		HFModesManager.showProgress("已扫描，正在处理...");
	    		HFModesManager.sendMessageDelayed(null,10117,str,null,1000);
	    	}
			
		}

		//友盟
		UMSsoHandler ssoHandler = mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * 初始化各图层的显示和隐藏
     */
    private void initWidgtVisible() {
    	//---------------------------隐藏图层---------------------------
    	HMIModeUtils.initLayer(100218, this, "layCompassAndGps", false);
    	HMIModeUtils.initLayer(100227, this, "layInducedInformation", false);
    	HMIModeUtils.initLayer(100228, this, "layInducedInformation_", false);
    	HMIModeUtils.initLayer(100230, this, "layLeftHighway", false);
    	HMIModeUtils.initLayer(100231, this, "layLeftHighway_", false);
    	HMIModeUtils.initLayer(100232, this, "layTopPrintJV", false);
    	HMIModeUtils.initLayer(100233, this, "layTopPrintJV", false);
    	HMIModeUtils.initLayer(100235, this, "layCamera", false);
    	//---------------------------隐藏图层---------------------------
    	
    	HMIModeUtils.initLayer(5, this, "layInducedInformationO", true);
    	HMIModeUtils.initLayer(1, this, "layFrosting", false);
    	HMIModeUtils.initLayer(45, this, "layLeftHighway", false);
    	HMIModeUtils.initLayer(28, this, "layRightCld", true);
    	HMIModeUtils.initLayer(29, this, "layCenterControl", false);
    	HMIModeUtils.initLayer(43, this, "laybl", false);
    	HMIModeUtils.initLayer(30, this, "laygh", false);
    	HMIModeUtils.initLayer(31, this, "layAdd_Through", false);
    	HMIModeUtils.initLayer(100225, this, "layBottomanToolbarONE", false);
    	HMIModeUtils.initLayer(44, this, "layBottommToolbar", true);
    	HMIModeUtils.initLayer(32, this, "layGroup_Discount", false);
    	HMIModeUtils.initLayer(46, this, "layCurRoad", true);
    	HMIModeUtils.initLayer(47, this, "layRoadOpenT", false);
    	HMIModeUtils.initLayer(48, this, "layRoadOpenTone", false);
    	HMIModeUtils.initLayer(49, this, "layCurRoad1", false);
    	HMIModeUtils.initLayer(50, this, "layCurRoad2", false);
    	HMIModeUtils.initLayer(40, this, "lsyditK", false);
    }
    
	/**
	 * 回家
	 */
	private void toHome(int condition) {
		// Plans from the current navigation position to the saved home item (index 0); an unset
		// home opens M2 instead. The path panel layer 30 is hidden before planning.
		HPOffenUsedAPI api = sysEnv.getOffenUsedAPI();
		HPOffenUsedAPI.HPOffenUsedItem out_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
		api.getItem(0, out_pOffenUsed);

		HPRoutePlanAPI.HPRPPosition mstarted=HMIMapSurround.getCurrentNaviPosition();
		//回家终点
		HPRoutePlanAPI.HPRPPosition mdestination = new HPRoutePlanAPI.HPRPPosition();
		if ((out_pOffenUsed.getName() != null)
				&& (out_pOffenUsed.getName().length() > 0)) {
			mdestination.setName(out_pOffenUsed.getName());
			mdestination.setPoint(out_pOffenUsed.getPoint());
			HFLayerWidget bottomPathPgm1 = HMIModeUtils.findLayerById(this, 30);
			bottomPathPgm1.setVisible(false);
			HMIMapSurround.planRoute(this, sysEnv, mstarted, null, mdestination, condition);
		} else {
			//如果主页为空，跳转主页设置
			HFModesManager.createMode(CM_Mode_M2.class, 0);
		}
	}

	/**
	 * 公司
	 */
	private void toCompany(int condition) {
		// Same as toHome, for the saved company item at index 1.
		HPOffenUsedAPI api = sysEnv.getOffenUsedAPI();
		HPOffenUsedAPI.HPOffenUsedItem out_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
		api.getItem(1, out_pOffenUsed);

		HPRoutePlanAPI.HPRPPosition mstarted=HMIMapSurround.getCurrentNaviPosition();
		//公司终点
		HPRoutePlanAPI.HPRPPosition mdestination = new HPRoutePlanAPI.HPRPPosition();
		if ((out_pOffenUsed.getName() != null)
				&& (out_pOffenUsed.getName().length() > 0)) {
			mdestination.setName(out_pOffenUsed.getName());
			mdestination.setPoint(out_pOffenUsed.getPoint());
			HFLayerWidget bottomPathPgm1 = HMIModeUtils.findLayerById(this, 30);
			bottomPathPgm1.setVisible(false);
			HMIMapSurround.planRoute(this, sysEnv, mstarted, null, mdestination, condition);
		} else {
			// 公司为空，跳转公司设置
			HFModesManager.createMode(CM_Mode_M2.class, 0);
		}
	}

	/**
	 * 添加经由点
	 */
	private void addPassed(int condition) {
		// Mode 2 adds hmiGvp.currentRPPosition as a pass point. deletePassed uses mode 3 with the
		// first stored pass point, matching operationType 2 and 3.
		HMIMapSurround.planRoute(this, mSysEnv, hmiGvp.currentRPPosition, condition, 2);	
	}
	/**
	 * 删除经由点
	 */
	private void deletePassed(int condition) {
		HPRoutePlanAPI.HPRPPosition position = new HPRoutePlanAPI.HPRPPosition();
		sysEnv.getRoutePlanAPI().getPassed(0, position);
		if (position != null) {
			HMIMapSurround.planRoute(this, mSysEnv, position, condition, 3);
		}
	}

	// 检查常跑点
	private void planRoute(int type) {
		// Type 3 deletes the pass point at once. Types 0 and 1 first check the saved item and open
		// M2 when it is unset. With the saved calculation setting on, the preferred road condition
		// is used directly. Otherwise dialog 0 asks, and its answer comes back to
		// onDialogItemClick case 0, which reads operationType.
		int condition = HMIMapSurround.getClickRoutePlanContion(initializationBeansKey.getSelectRoadWayValue());
		// 设置的常用点
		if (type == 3) {// 删除经过点，不检测
			deletePassed(condition);
		} else {
			if (type == 0) {	// 家
				HPOffenUsedAPI api = sysEnv.getOffenUsedAPI();
				HPOffenUsedAPI.HPOffenUsedItem out_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
				api.getItem(0, out_pOffenUsed);
				if (out_pOffenUsed.getName() == null || out_pOffenUsed.getName().length() <= 0) {
					HFModesManager.createMode(CM_Mode_M2.class, 0);
					return;
				}
			}
			if (type == 1) {// 公司
				HPOffenUsedAPI api = sysEnv.getOffenUsedAPI();
				HPOffenUsedAPI.HPOffenUsedItem out_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
				api.getItem(1, out_pOffenUsed);
				if (out_pOffenUsed.getName() == null || out_pOffenUsed.getName().length() <= 0) {
					HFModesManager.createMode(CM_Mode_M2.class, 0);
					return;
				}
			}
			
			if (initializationBeansKey.isCalculationPathValue())  {// 设置的常用点  
				switch (type) {
				case 0:// 家
					toHome(condition);
					break;
				case 1:// 公司
					toCompany(condition);
					break;
				case 2:// 经过点
					addPassed(condition);
					break;
				}
			} else { 
				CldCustomDialogUtil.showDialog(getContext(), 0, this);
			}
		}
	}

	protected boolean getToolsVisibility() {
		return isShowControls;
	}

	/**
	 * True when the slide menu is open; the click listener ignores clicks then.
	 */
	protected boolean checkSlideMenu() {
		return !mSlideMenu.isMainScreenShowing();
	}

	/**
	 * True when the touch lies to the right of the menu edge, which is the screen width minus the
	 * menu's horizontal scroll offset.
	 */
	protected boolean checkClickArea(MotionEvent event) {
		boolean isClick = false;
		int left = CldPhoneManager.getInstance(getContext()).getScreenWidth()
				- mSlideMenu.getScrollX();
		if (event.getX() > left) {
			isClick = true;
		}
		return isClick;
	}

	/**
	 * Closes an open slide menu and reports the touch as consumed. Otherwise it restarts the
	 * 10-second auto-hide and whole-view timeouts. If controls were hidden during navigation, it
	 * restores them and re-arms the auto-hide, so they hide again 10 seconds after the last touch.
	 */
	protected boolean onTouchEvent() {
		boolean isDisposed = false;
		if (checkSlideMenu()) {
			isDisposed = true;
			mSlideMenu.closeMenu();
		} else { // 地图事件
			if (isShowControls) { // 控件显示
				if(HMIMapSurround.isPlanedRoute(mSysEnv)) {
					handler.removeMessages(10037);
					handler.sendEmptyMessageDelayed(10037, 10000);
				}
			} 
			if (HMIMapSurround.isWholeView) {// 全览
				handler.removeMessages(10018);
				handler.sendEmptyMessageDelayed(10018, 10000);
			}

			if (!isShowControls ) {
				if (HMIMapSurround.isPlanedRoute(mSysEnv)) {
					HPMapView pMapView = sysEnv.getMapView();
					boolean isDispJv = pMapView.isDisplayJV();
					isShowControls = true;
					// With the junction view on, the hidden layers stay hidden.
					if (!isDispJv) {
						for (int layer : willHidedLayers) {
							HMIModeUtils.setLayerVisible(this, layer, true );
						}
					}
					HMIModeUtils.setLayerVisible(this, 49, false ); 
					HMIModeUtils.setLayerVisible(this, 7, false );
					boolean isPlaned = HMIMapSurround.isPlanedRoute(mSysEnv);
					// 导航
					if (isPlaned && isShowControls && initializationBeansKey.getRcmode()) {
						HMIModeUtils.setWidgetVisible(this, 71, true);
						HMIModeUtils.setWidgetVisible(this, 72, false);
					}  
					// 放大地图
					if (isDispJv && isShowControls ) { 
						HMIModeUtils.setWidgetVisible(this, 71, false);
						HMIModeUtils.setWidgetVisible(this, 72, true);
					}
					// 模拟导航
					if (isPlaned && !initializationBeansKey.getRcmode() && isShowControls ) {
						HMIModeUtils.setWidgetVisible(this, 71, false);
						HMIModeUtils.setWidgetVisible(this, 72, true);
					}
					hideTools(); 
					showCTMCWidget(!isDispJv && HMIMapSurround.isPlanedRoute(sysEnv));
				}
			}
		}
		return isDisposed;
	}

	/**
	 * Opposite of hideNaviControls: shows the navigation layers and widget 71, and hides layers 5
	 * and 44 and widget 72.
	 */
	private void showNaviControls() {
		isShowControls = true;
		HMIModeUtils.setLayerVisible(this, 5, false ); 
		HMIModeUtils.setLayerVisible(this, 100227, true );
		HMIModeUtils.setLayerVisible(this, 100229, true );
		HMIModeUtils.setLayerVisible(this, 100228, true );
		HMIModeUtils.setLayerVisible(this, 100225, true );
		HMIModeUtils.setLayerVisible(this, 44, false );
		HMIModeUtils.setWidgetVisible(this, 71, true); 
		HMIModeUtils.setWidgetVisible(this, 72, false);
	}

	private void hideNaviControls() {
		HMIModeUtils.setLayerVisible(this, 100227,false);
		HMIModeUtils.setLayerVisible(this, 100229, false);
		HMIModeUtils.setLayerVisible(this, 100228, false);
		HMIModeUtils.setLayerVisible(this, 100225,false);
		HMIModeUtils.setLayerVisible(this, 44, true );
		HMIModeUtils.setWidgetVisible(this, 71, false);
		HMIModeUtils.setWidgetVisible(this, 72, true);
	}

	/**
	 * Removing before posting restarts the 10-second countdown from this call.
	 */
	private void hideTools() {
		synchronized (handler) {
			handler.removeMessages(10037);
			handler.sendEmptyMessageDelayed(10037, 10000);
		}
	}


	// 方向
 
	private void setViewModeDrawable() {
		HFImageWidget viewMode = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgDH");
		int currentViewMode = mMapView.getViewMode();

		if (HMIMapSurround.isWholeView) {
			HMIModeUtils.setWidgetDrawable(viewMode, 40860);
			HMIModeUtils.setWidgetEnabled(this,-1, "imgDH", true);
			HMIModeUtils.setWidgetEnabled(this,-1, "btnFuck", true);
		} else if (currentViewMode == 0) {
			HMIModeUtils.setWidgetDrawable(viewMode, 40840);
			HMIModeUtils.setWidgetEnabled(this,-1, "imgDH", true);
			HMIModeUtils.setWidgetEnabled(this,-1, "btnFuck", true);
		} else if (1 == currentViewMode) {
			HMIModeUtils.setWidgetDrawable(viewMode, 40850);
		} else if (2 == currentViewMode) {
			HMIModeUtils.setWidgetDrawable(viewMode, 40852);
			HMIModeUtils.setWidgetEnabled(this,-1, "imgDH", false);
			HMIModeUtils.setWidgetEnabled(this,-1, "btnFuck", false);
		}
	}

	/*
	 * 获取地图当前的K码
	 */
	private void getCurrentKcode()
	{
		// Formats the center K code into three groups; for example, "123456789" becomes "123 456
		// 789". Results shorter than 9 characters leave currentKcode unchanged.
		HPDefine.HPStringResult strKCode = new HPDefine.HPStringResult();
		mMapView.getKCodeCenter(0x02, strKCode, 16);
		if(strKCode.getLength() >= 9)
		{	
			String txtKCode = strKCode.getArrayList();
			String kcodestr = txtKCode.substring(0,3)+" "+txtKCode.substring(3,6)+" "+txtKCode.substring(6,9);
			
			if(kcodestr != null && kcodestr.length()>0)
			{
				currentKcode = kcodestr;
			}
		}
	}

	/**
	 * Receives the answer of each dialog shown with this as listener, keyed by dialog type;
	 * whichButton is the index of the chosen answer.
	 */
	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
		switch (dialogType) {
		case 0: {
			int selectedRoad = whichButton;
			// Choices 0 to 3 map to a route condition for the pending operationType; other answers
			// do nothing.
			if (selectedRoad < 4) {
				int condition = HMIMapSurround.getClickRoutePlanContion(selectedRoad);
				if(operationType==0)
				{
					toHome(condition);
				}
				else if(operationType==1)
				{
					toCompany(condition);
				}
				else if(operationType==2)
				{
					addPassed(condition);
				}
			}
		}
			break;
		case 19: {
			if (whichButton == 0) {
				operationType = 3;
				planRoute(operationType);
			}
		}
			break;
		// Sync choice: button 1 loads and syncs collected data, otherwise a plain sync runs. It
		// then falls through to 83 with the same whichButton.
		case 26: {
			if (whichButton == 1) {
				HMIFavoritesUtils.loadDateCollectedAndSynch(2, false);
			} else {
				HMIFavoritesUtils.dealSynch(3, false);
			}
		}
			// 继续执行下一分支
		case 83:{
			 // Button 1 sends the shared end point and its POI name to the connected device, with
			 // the K code's spaces removed, then navigates. Button 0 only navigates.
			 if (whichButton == 1) {
				 if(csMsg!=null)
				 {
					 HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
					 pt.setX(csMsg.getEnd().getX());
					 pt.setY(csMsg.getEnd().getY());
					 String sKCode = NaviAppCtx.getHPSysEnv().getCommonAPI().worldToKCode(pt)
								.replaceAll(" ", "");
					 HMIFavoritesUtils.sendDataToDevice(sKCode, NaviAppUtil.getPoiName(csMsg.getEnd().getName()), null);
					 
					 startNavigation();
				 }
			 }else if(whichButton == 0){
				 startNavigation();
			 }
			break;
		}
		// Exit dialogs: button 0 exits and saves the current position.
		case 54:
		case 55:
			if (whichButton == 0) {
				HMIModeUtils.exitApp();
				sysEnv.getLocAPI().saveCurrentPosition();
			}
			break;
		// Continue-navigation dialog. Button 0 shows the saved route for its condition (codes not
		// listed show nothing), starts the auto-hide, forces a road traffic update, starts
		// guidance voice through 10139 and sets up the traffic widget. Any other button drops the
		// traffic widget and the route, restores hidden controls, recenters on the location and
		// refreshes.
		case 56: {
			if (whichButton == 0) { // 开始导航
				switch(routePlanAPI.getCurSelectedCondition())
				{
				case 0:
					routePlanAPI.display(0);
					break;
				case 1:
					routePlanAPI.display(1);
					break;
				case 2:
					routePlanAPI.display(2);
					break;
				case 8:
					routePlanAPI.display(8);
					break;
				case 16:
					routePlanAPI.display(16);
					break;
				case 32:
					routePlanAPI.display(32);
					break;
				case 255:
					routePlanAPI.display(255);
					break;
				default:
					break;
				}
				
				handler.sendEmptyMessageDelayed(10037, 10 * 1000);
				// 先获取当前道路tmc信息 优先获取当前道的路信息
				KClanKTMCHelper.forceUpdateRoadTmc();
				handler.sendEmptyMessage(10139);
				mMapWidget.update();
				handleTMCWidget();
				isShowContinueNavigationDialog = false;
			} else { // 移动到小地图
				// 小地图移动到中心点
				if(kldtmcWidgetHelp!=null)
				{
					kldtmcWidgetHelp.cancelCTMCWidget();
				}
				routePlanAPI.clearRoute();
				
				routePlanAPI.saveParams();

				if (!isShowControls) {onTouchEvent();}

				if (NaviAppBL.getLocationKCode()!=null)
				{
					HPSysEnv env = NaviAppCtx.getHPSysEnv() ;
					HPMapView mapView = env.getMapView();
					mapView.setCenterByKCode(0, NaviAppBL.getLocationKCode());
			
					HMIModeUtils.updateMap();
				}
				
				handler.removeMessages(10037);
				handler.removeMessages(0);
				onUpdate();
				isShowContinueNavigationDialog = false;
			}
		}
			break;
		// Stop-navigation dialog. Button 0 leaves the whole view, cancels the route and the
		// traffic widget, and re-resolves the district when online. Button 1 exits. Banner types 7
		// and 8 are shown again either way.
		case 52: {
			// 全览
			if (whichButton == 0) {
				HMIModeUtils.hideHWService(getCurrentMode());
				if(HMIMapSurround.isWholeView)
				{
					mMapView.setCursorMode(0);
					mMapWidget.cancelWholeRoute();
					// 放大地图
					if(sysEnv.getMapView().isDisplayJV() )
					{ 
						HMIModeUtils.setLayerVisible(getCurrentMode(),100232, true );
		    			HMIModeUtils.setLayerVisible(getCurrentMode(),100233, true );
					}
					HMIMapSurround.isWholeView = false;
					mMapView.setViewMode(ornViewMode);
					mMapWidget.update(true);
					handler.removeMessages(10018);
				}

				HMIModeUtils.setLayerVisible(this, 62, true ); 

				handler.removeMessages(10037);
				cancelRouteNavi();
				if(kldtmcWidgetHelp!=null)
				{
					kldtmcWidgetHelp.cancelCTMCWidget();
					kldtmcWidgetHelp.recycleWidget();
					kldtmcWidgetHelp.deleteObserver(this);
					kldtmcWidgetHelp = null;
				}
				if (HMIModeUtils.isNetworkConnected())
					initDistrict();
				CM_Mode_A2.layInducedInfoHeight = 0;
			} else if (whichButton == 1) {
				HMIModeUtils.exitApp();
				sysEnv.getLocAPI().saveCurrentPosition();
				KClanUCHelper.getInstance(getApplication()).isUserLogined();
			}
			if (NewsType == 7 || NewsType ==8) {
				showCloudShareBanner(CldCloudMsgHelper.cloudNum,CldCloudMsgHelper.aKeyNum, CldCloudMsgHelper.sySNum);
			}
			break;
		}
		// Key call dialog: button 0 places the call. The retry count is reset and an analytics
		// event is sent for every answer.
		case 66: { // A-key对话框
			/** A-key拨打客服电话 */
			if (whichButton == 0) { // 是，拨打报警服务电话
				cldAKeyCall.CallToHDSC(this, getContext());
			}
			CldAKeyCall.resetRetryFetchMsgNum();
			HashMap<String, String> evtParam = new HashMap<String, String>();
			if (whichButton == 0) {
				evtParam.put("CMOK_DIA_STATUS", "OK");
			} else {
				evtParam.put("CMOK_DIA_STATUS", "CANCEL");
			}
			NaviAppUtil.onUmengEvent("CMOK_DIA");
			break;
		}
		// K code share dialog from onResume. Button 0 plans to the end point of the first route
		// news item with its navigation mode, when that item has a name.
		case 70: {
			if (whichButton == 0) {
				if (CldMyRouteNews.GetWholeNewsList().size() > 0) {
					CldMyNewsgroup.RouteNewsinfo routeNewsinfo = CldMyRouteNews.GetWholeNewsList().get(0);
					HPRoutePlanAPI.HPRPPosition mstarted = new HPRoutePlanAPI.HPRPPosition();
					HPRoutePlanAPI.HPRPPosition mdestination = new HPRoutePlanAPI.HPRPPosition();
					HPDefine.HPWPoint point = new HPDefine.HPWPoint();
					mstarted = HMIMapSurround.getCurrentNaviPosition();
					if (routeNewsinfo.EndPoint_name != null && routeNewsinfo.EndPoint_name.length() > 0) {
						mdestination.setName(routeNewsinfo.EndPoint_name);
						point.setX(routeNewsinfo.EndPoint_lx);
						point.setY(routeNewsinfo.EndPoint_ly);
						mdestination.setPoint(point);
						int condition = HMIMapSurround.getClickRoutePlanContion(routeNewsinfo.NavigationMode);
						HMIMapSurround.planRoute(this,sysEnv, mstarted, null, mdestination, condition);
					}
				}
			}
			HashMap<String, String> evtParam = new HashMap<String, String>();
			if (whichButton == 0) {
				evtParam.put("CMOK_NAVI_STATUS", "OK");
			} else {
				evtParam.put("CMOK_NAVI_STATUS", "CANCEL");
			}
			NaviAppUtil.onUmengEvent("CMOK_MSG_NAVI");
			break;
		}
		// Share menu. With the Wi-Fi AP connected, an extra first choice opens dialog 79 and the
		// other choices move down by one index. For example, social share is button 3 when
		// connected and button 2 otherwise. Logged-out users are sent to M23 first.
		case 72:
			if(WifiApOp.isConnected())
			{
				if (whichButton == 0) {
					CldCustomDialogUtil.showDialog(getActivity(), 79, this);
				} else if(whichButton == 1){
					if (KClanUCHelper.getInstance(getApplication()).isUserLogined()) {
						Intent intent = new Intent(getActivity(), CM_Mode_M481.class);
						CldSharePosBean sharePos=(CldSharePosBean)CldShareTypeFactory.createObject(1);
						Bundle bundle=new Bundle();	
						sharePos.setPosName(poiName);
						sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
						sharePos.setAreaName(districtName);
						bundle.putSerializable("sharePos", sharePos);								
						intent.putExtras(bundle);
						HFModesManager.createMode(intent, 0);
					} else {
						Intent intent = new Intent(getActivity(), CM_Mode_M23.class);
						intent.putExtra("shareModeM481",getCurrentMode().getName());
						HFModesManager.createMode(intent, 0);
					}
				}else if(whichButton == 2){
					if (!HMIModeUtils.isPromptNoNet()) {
						Intent intent = new Intent(getActivity(), CM_Mode_M46.class);
						intent.putExtra("M46_POINAME", poiName);
						intent.putExtra("M46_KCODE", HMIModeUtils.getCurrentKcode(this));
						HFModesManager.createMode(intent, 0);
					}
				} else if (whichButton == 3) {
					shareLocation(poiName, districtName, null);
				}
			}
			else
			{
				if (whichButton == 0) {
					if (KClanUCHelper.getInstance(getApplication()).isUserLogined()) {
						Intent intent = new Intent(getActivity(), CM_Mode_M481.class);
						CldSharePosBean sharePos=(CldSharePosBean)CldShareTypeFactory.createObject(1);
						Bundle bundle=new Bundle();	
						sharePos.setPosName(poiName);
						sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
						sharePos.setAreaName(districtName);
						bundle.putSerializable("sharePos", sharePos);								
						intent.putExtras(bundle);
						HFModesManager.createMode(intent, 0);
					} else {
						Intent intent = new Intent(getActivity(), CM_Mode_M23.class);
						intent.putExtra("shareMode",getCurrentMode().getName());
						CldSharePosBean sharePos=(CldSharePosBean)CldShareTypeFactory.createObject(1);
						Bundle bundle=new Bundle();	
						sharePos.setPosName(poiName);
						sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
						sharePos.setAreaName(districtName);
						bundle.putSerializable("sharePos", sharePos);								
						intent.putExtras(bundle);
						intent.putExtra("shareModeM481", "a1");
						HFModesManager.createMode(intent, 0);
					}
				}else if(whichButton == 1){
					if (!HMIModeUtils.isPromptNoNet()) {
						Intent intent = new Intent(getActivity(), CM_Mode_M46.class);
						intent.putExtra("M46_POINAME", poiName);
						intent.putExtra("M46_KCODE", HMIModeUtils.getCurrentKcode(this));
						HFModesManager.createMode(intent, 0);
					}
				} else if (whichButton == 2) {
					shareLocation(poiName, districtName, null);
				}
			}
			
			break;
		// Button 4 returns to the share menu. The others send the location to the connected device
		// with a selType one higher than the button, so button 0 sends 1.
		case 79:
			if (whichButton == 4) {
				CldCustomDialogUtil.showDialog(getActivity(), 72, this);
			}else{
				sendConnectedMessage(whichButton + 1);
			}	
			break;
		// Confirmation for a scanned http link; button 0 opens QRurl.
		case 74:
			if (whichButton == 0) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(QRurl));
				getActivity().startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the shared location to the Wi-Fi AP peer. Spaces are stripped from the K code, and a
	 * null code stays null.
	 */
	private void sendConnectedMessage(int type){
		ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
		poi.name = poiName;
		String kcode = HMIModeUtils.getCurrentKcode(this);
		poi.kcode = kcode != null ? kcode.replaceAll(" ", "") : null;
		poi.addr = districtName;
		poi.selType = type;
		Hotline_ap.getInstance().sendConnectedMessage(poi,getActivity());
	}

	public void shutDownNavi(){

		CldCustomDialogUtil.showDialog(getContext(), 52, this);

	}

	/**
	 * Handles the back key on release. A visible progress either cancels route calculation or
	 * closes the share lookup, and hidden navigation controls are restored. On the bare main
	 * screen it asks to stop navigation or shut down; otherwise it closes the menu and panels.
	 * Volume down takes a screenshot. Returns true when the event is consumed.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			// back key pressed
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK &&
					event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {

				if (HFModesManager.isShowingProgress()) {
					//计算路线过程中允许退出路线规划
					if(HMIMapSurround.isPlaningRoute()){
						HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
						pRpApi.cancelRouteCalc();
					}else{
						HFModesManager.closeProgress();
						isGettingShareInfos = false;
						if(handler!=null){
							handler.removeMessages(10101);
						}
					}
					return true;
				} else if(!isShowControls && HMIMapSurround.isPlanedRoute(mSysEnv)){
					onTouchEvent();
					return true;
				}
				else{
					boolean isShow = false;
					HFLayerWidget layerWidget = HMIModeUtils.findLayerById(CM_Mode_A1.this, 1);
					if(layerWidget!=null)
						isShow = layerWidget.getVisible();
					// Layer 1 is the frosting layer that showLayer shows under panels, so a
					// visible frosting means a panel is open.
					if(!isShow && mSlideMenu.isMainScreenShowing()){
						if(HMIMapSurround.isPlanedRoute(mSysEnv))
						{	
							shutDownNavi();
							return true;
						}
						else	
						HMIModeUtils.shutDownSystem(getContext(), this, true);

						return true;
					}
					mSlideMenu.closeMenu();
					concealShowedLayer(0); //点击BACK 隐藏所有展现的图层
					return true;
				}
			} 
			else if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				return EngineeringModeUtil.screenShot(getContext(), mMapWidget);
			}
		}
		return false;
	}

	/**
	 * Writes the settings to the data file and reloads them, keeping the current object when the
	 * reload returns null.
	 */
	@Override
	protected boolean onClose() {
		if (systemDataFilePath != null && systemDataFilePath.length() > 0) {
			SystemDataDeal.writerObject(systemDataFilePath);
			InitializationBeansKey initializationBeansKey_ = SystemDataDeal.getLocalObject(systemDataFilePath);
			if (initializationBeansKey_ != null) {
				initializationBeansKey = initializationBeansKey_;
			}
		}
		return super.onClose();
	}

	/**
	 * Fills the GPS panel when its layer and satellite icon exist. The values from
	 * HMIModeUtils.getGPSdate are read as satellite count, time, speed and icon id, in that order.
	 */
	private void updateGPSInfo() {
		HFLayerWidget layCenterControl = findLayerByName("layCenterControl");
		HFImageWidget imgSatellite = (HFImageWidget) HMIModeUtils
				.findWidgetByName(this, "imgSatellite");
		if(layCenterControl != null && imgSatellite != null){
			HFLabelWidget lblgpstime = (HFLabelWidget) HMIModeUtils
					.findWidgetByName(this, "lblGPS");
			HFLabelWidget lblsd = (HFLabelWidget) HMIModeUtils
					.findWidgetByName(this, "lblSpeed");
			HFLabelWidget lblwxs = (HFLabelWidget) HMIModeUtils
					.findWidgetByName(this, "lblSatellitesNumber");

			HFLabelWidget lblcb = (HFLabelWidget) HMIModeUtils
					.findWidgetByName(this, "lblLogoLocation");

			getCurrentKcode();
			if(currentKcode!=null && currentKcode.length()>0){
				if(lblcb != null)
					lblcb.setText("车标位置："+currentKcode);
			}

			Object[] gpsDates = HMIModeUtils.getGPSdate();
			lblwxs.setText(gpsDates[0].toString());

			lblgpstime.setText(gpsDates[1].toString());

			lblsd.setText(gpsDates[2].toString());

			HMIModeUtils.setWidgetDrawable(imgSatellite,(Integer)gpsDates[3]);

		}
	}

	/**
	 * With a planned route, centers on its start and asks through dialog 56 whether to continue to
	 * the destination. A missing name, or the text "null", skips the dialog.
	 */
	private void continueNavigationLastTimeTips() {
		if(HMIMapSurround.isPlanedRoute(mSysEnv)){
			HPRoutePlanAPI.HPRPPosition origin = new HPRoutePlanAPI.HPRPPosition();
			HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
			HPRoutePlanAPI planAPI = sysEnv.getRoutePlanAPI();
			planAPI.getStarted(origin);
			planAPI.getDestination(destination);
			mMapView.setCenter(0, origin.getPoint());
			if(TextUtils.isEmpty(destination.getName()) || destination.getName().equals("null")){
				return ;
			}

			CldCustomDialogUtil.showDialog(getContext(), "是否继续导航到"+destination.getName()+"？", 56, this);

			isShowContinueNavigationDialog = true;
		}
	}

	/**
	 * Without a destination from CM_Mode_Map, the last route is offered and displayed with
	 * condition 0. With one, the old route is cleared and saved.
	 */
	private void isShowContinueNavigationLastTimeTips() {
		if(CM_Mode_Map.destinationPosition==null){
			continueNavigationLastTimeTips();
			routePlanAPI.display(0);
		}else{
			routePlanAPI.clearRoute();
			routePlanAPI.saveParams();
			updateMap();
		}
	}

	/**
	 * Builds the spoken time: minute 0 gives the whole-hour form and any other minute the
	 * half-past form. The remaining distance is converted to Chinese characters. The traffic
	 * sentence depends on traffic mode, network and the route event count, and is appended only
	 * when the TG setting is on.
	 */
	private void oclockPlayContentDeal(int hour,int minute){
		String playStr;
		String timeStr ;
		if(minute == 0){
			timeStr = Digit2Cnchars.numberToChinese(hour)+"点整"+",";
		}else{
			timeStr = Digit2Cnchars.numberToChinese(hour)+"点三十分"+",";
		}

		String distance = getRemainDistance();
		distance = Digit2Cnchars.numberIncStrToChinese(distance);
		String roadStr = "";
		if(!KClanKTMCHelper.isRcMode()){
			playStr = "现在时刻,"+timeStr+"距离目的地还有"+distance;
			roadStr = ",路况未开启。";
		}else if(!NaviAppUtil.isNetConnected()){
			playStr = "现在时刻,"+timeStr+"距离目的地还有"+distance;
			roadStr = ",无法更新路况，请连接网络。";
		}else{
			int iCount = KClanKTMCHelper.getRouteEventNum();
			if(iCount == 0){
				playStr = "现在时刻,"+timeStr+"距离目的地还有"+distance;
				roadStr = ",前方未发现交通事件。";
			}else if(iCount == 1){
				playStr = "现在时刻,"+timeStr+"距离目的地还有"+distance;
				roadStr = ",前方发现一条交通事件，请注意安全驾驶。";
			}else{
				playStr = "现在时刻,"+timeStr+"距离目的地还有"+distance;
				roadStr = ",前方发现"+iCount+"条交通事件，请注意安全驾驶。";
			}
		}

		if(initializationBeansKey.isTGValue()){
			playStr = playStr + roadStr;
		}
		System.out.println("播报完毕前--oClockList.size()-" +oClockList.size()+ "playStr" +playStr);
		HPVoiceAPI voiceAPI = mSysEnv.getVoiceAPI();
		// Nothing is queued while voice is playing; the announcement is dropped and oClockList
		// keeps its old time.
		if(!voiceAPI.isPlaying()){
			oClockList.clear();
			oClockList.add(hour + ":" + minute);
			HMIModeUtils.voicePlay(new String[]{playStr}, 1, 12);
		}
		System.out.println("播报完毕--oClockList.size()-"+oClockList.size() +"playStr"+playStr);
	}

	/**
	 * 设置惯性导航的提示信息
	 */
	private void setInertiaNavigationTips(){

		// Layer 5 shows a tunnel message in a tunnel without valid GPS, and a no-GPS animation
		// when navigating without a valid location. Otherwise it is hidden.
		HPLocAPI pLocApi = sysEnv.getLocAPI();
		HFLayerWidget layerWidget = HMIModeUtils.findLayerById(this,5);
		if(layerWidget!=null){
			HFBaseWidget nogps = HMIModeUtils.findWidgetByName(this, "lblInformation");
			HFAnimationWidget nogpsicon = (HFAnimationWidget)HMIModeUtils.findWidgetByName(this, "Animation1");
			if(pLocApi.isTunnel() && !NaviAppUtil.isGpsValid()){

				HMIModeUtils.setLayerVisible(this, 5, true);
				nogps.setVisible(false);
				nogpsicon.setVisible(false);
				if(3 != CldPioneerBlueGPS.getInstance().getExtDeviceConnectionStatus()){
					// The layer has three children of its own. The tunnel TextView is added once
					// as the fourth and later re-shown as child 3; all of this is skipped when the
					// external GPS status is 3.
					if(layerWidget.getChildCount()<4){
						TextView textView = new TextView(getContext());
						textView.setText(resources.getString(R.string.mode_a1_tunnelguide_naving));
						// Text size 20 is scaled by the smaller screen scale factor; for example,
						// factors 1.5 and 1.2 give 24.
						textView.setTextSize(20*Math.min(getXScaleFactor(), getYScaleFactor()));
						textView.setTextColor(Color.WHITE);
						textView.setGravity(Gravity.CENTER);
						textView.setWidth(layerWidget.getBound().getWidth());
						textView.setHeight(layerWidget.getBound().getHeight());
						layerWidget.addView(textView);
					}else{
						layerWidget.getChildAt(3).setVisibility(View.VISIBLE);
					}
				}
			}else if(HMIMapSurround.isPlanedRoute() && !CldLocationManager.getInstance().isLocationValid()){
				HMIModeUtils.setLayerVisible(this, 5, true);
				if(layerWidget.getChildCount()>=4){
					layerWidget.getChildAt(3).setVisibility(View.INVISIBLE);
				}
				nogpsicon.start();
				nogps.setVisible(true);
				nogpsicon.setVisible(true);
				((TextView) nogps.getObject()).setText(resources.getString(R.string.mode_a1_nogps_tips));
			}else{
				HMIModeUtils.setLayerVisible(this, 5, false);
			}
		}
	}

	/**
	 * Closes the panel named by showingLayerId together with the frosting layer, and resets
	 * showingLayerId to 0. For the function panel it also shrinks the center control and stops the
	 * GPS loop. Layer 40 starts a 500 ms fade first.
	 */
	private void concealShowedLayer(int layerId){

		isDialogShow = false;
		if (showingLayerId == 7){
			isHideCenterCtrls = true;
			HMIModeUtils.setLayerVisible(this,7, false);	
			HFLayerWidget layCenterControl = HMIModeUtils.findLayerById(this,29);
			if(layCenterControl != null) {	
				// Scales from 1 to 0 around the right edge and vertical middle; height >> 1 halves
				// the height, for example 200 gives 100.
				layCenterControl.startScaleAnimation(1.0F, 0.0F, 1.0F,
						0.0F,layCenterControl.getBound().getWidth(),layCenterControl.getBound().getHeight() >> 1, 500L, null, null);
				layCenterControl.setVisible(false);
			}
			handler.removeMessages(10028);
		}  else if (showingLayerId == 40){
			HFLayerWidget lsyditK = HMIModeUtils.findLayerById(this, 40);
			lsyditK.startAlphaAnimation(1.0F, 0.0F, 500L, null, null);
		}
		HMIModeUtils.setLayerVisible(this, showingLayerId, false);
		HMIModeUtils.setLayerVisible(this, 1, false);
		showingLayerId = 0;
	}

	/**
	 * Maps button ids to panels: 8 opens function panel 7 with a grow animation, 20 opens 30 and
	 * 26 opens 31. Every call shows the frosting layer 1 and sets isDialogShow.
	 */
	private void showLayer(int layerId){
		isDialogShow = true;
		switch (layerId) {		
		case 8:
			isHideCenterCtrls = false;
			showingLayerId = 7;
			HMIModeUtils.setLayerVisible(this,7, true);	

			//调动画
			HFLayerWidget layCenterControl = HMIModeUtils.findLayerById(this,29);			
			if(layCenterControl != null) {
				layCenterControl.setVisible(true);
				layCenterControl.startScaleAnimation(0.0F, 1.0F, 0.0F,
						1.0F,layCenterControl.getBound().getWidth(),layCenterControl.getBound().getHeight() >> 1, 500L, null, null);
			}
			break;

		case 20:
			showingLayerId = 30;
			HMIModeUtils.setLayerVisible(this, 30, true);
			break;

		case 26:
			showingLayerId = 31;
			HMIModeUtils.setLayerVisible(this, 31, true);
			break;
		default:
			break;
		}

		HMIModeUtils.setLayerVisible(this, 1, true);
	}

	private String getRemainDistance(){

		HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
		HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);
		int lDis = gdInfo.getRemDistance(); // 拿到剩余里程信息
		String strDis = NaviAppUtil.meterDisToString(lDis, false); // 转成字符串
		return strDis;
	}

	/**
	 * Resolves the district of the map center for the offline prompt. It stores the center, drops
	 * pending 10108 and 10109 messages, and starts an async lookup tagged 5. For a level 3 or
	 * level 2 district the parent is looked up. A named parent is stored and 10108 is posted; a
	 * failed parent lookup posts 10109.
	 */
	protected void initDistrict(){
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();  //获得中间点
		HPMapView pMapView = mSysEnv.getMapView(); 
		pMapView.getCenter(0,wPoint);
		System.out.println("initDistrict--wPoint.getX()"+wPoint.getX());
		System.out.println("initDistrict--wPoint.getY()"+wPoint.getY());
		mCurrentPoint.setX(wPoint.getX());
		mCurrentPoint.setY(wPoint.getY());
		handler.removeMessages(10109);
		handler.removeMessages(10108);
		HMISearchUtils.getDistrictIDByCoord(wPoint, null, 5, new HMICoreRecall.CLDGetCity() {

			@Override
			public void playCityRoadevent(int lDistrictID, String tag) {

				System.out.println("initDistrict--lDistrictID"+lDistrictID+"tag--"+tag);
				// Only results with a positive id and tag 5 are used.
				if (lDistrictID > 0 && tag.equals(String.valueOf(5))) {
					System.out.println("initDistrict--lDistrictID1111"+lDistrictID+"tag--"+tag);
					HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
					HPPOISearchAPI pPoiSearch = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
					System.out.println("initDistrict--pPoiSearch.getDistrictInfo(lDistrictID, out_pDistrictInfo,null)"+pPoiSearch.getDistrictInfo(lDistrictID, out_pDistrictInfo,
							null));
					if(pPoiSearch.getDistrictInfo(lDistrictID, out_pDistrictInfo,
							null) == 0){
						int levelFlag = out_pDistrictInfo.getLevelFlag();
						HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(CM_Mode_A1.this.sysEnv, lDistrictID, false);

						if(levelFlag == 3){
							long parentId = HMISearchUtils.getParentDistrictID(
									NaviAppCtx.getHPSysEnv(), lDistrictID);

							String districNname = HMIModeUtils.getDistrictName(NaviAppCtx.getHPSysEnv(), (int)parentId);
							if(pPoiSearch.getDistrictInfo((int)parentId, out_pDistrictInfo,
									null) == 0){
								int levelFlag_ = out_pDistrictInfo.getLevelFlag();
								System.out.println("levelFlaglevelFlagaaa"+levelFlag_);
								if(parentId>0 && !TextUtils.isEmpty(districNname)){
									currentParentId = (int)parentId;
									currentParentDistrictName = districNname;
									handler.sendEmptyMessage(10108);
								}
							} else{
								handler.sendEmptyMessage(10109);
							}
						}
						else if(levelFlag == 2){  
							long parentId = HMISearchUtils.getParentDistrictID(
									NaviAppCtx.getHPSysEnv(), lDistrictID);
							String districNname = HMIModeUtils.getDistrictName(NaviAppCtx.getHPSysEnv(), (int)parentId);
							if(pPoiSearch.getDistrictInfo((int)parentId, out_pDistrictInfo,
									null) == 0){
								out_pDistrictInfo.getLevelFlag();
								if(parentId>0 && !TextUtils.isEmpty(districNname)){
									currentParentId = (int)parentId;
									currentParentDistrictName = districNname;
									handler.sendEmptyMessage(10108);
								}
							} else{
								handler.sendEmptyMessage(10109);
							}
						}
					}
				}
			}
		},false);
	}

	/**
	 * 按导航状态、是否高速及是否锁定返回当前控件类型和切换类型
	 * @return [类型, 切换类型]，未规划路线时均为 -1
	 */
	private int[] getCurrentCTMCWidgetType(){

		int[] result = new int[2];
		int type = -1 ;
		int switchType = -1 ;

		HPLocAPI pLocApi = sysEnv.getLocAPI();
		boolean isPlaned = HMIMapSurround.isPlanedRoute(mSysEnv);

		// For example, a route on a highway with controls hidden gives {57, 61}, which are
		// layRoad_1 and imgRoadNone_1.
		if(	isPlaned &&	pLocApi.isHighWay() &&	isShowControls){    // 导航期间 高速 没有锁定
			type = 56 ;
			switchType = 60 ;
		} else if(isPlaned && pLocApi.isHighWay() && !isShowControls){// 导航期间 高速 锁定
			type = 57 ;
			switchType = 61 ;
		} else if(isPlaned && !pLocApi.isHighWay() && isShowControls){// 导航期间 非高速 没有锁定
			type = 54 ;
			switchType = 58 ;
		} else if(isPlaned && !pLocApi.isHighWay() && !isShowControls){// 导航期间 非高速 锁定
			type = 55 ;
			switchType = 59 ;
		}

		result[0] = type ;
		result[1] = switchType ;
		return result ;

	}
    
    /**
     * Colors the offline prompt phrases without an underline; onClick is empty, so the spans only
     * style the text.
     */
    private class MyURLSpan extends ClickableSpan {
		MyURLSpan(String url) {			
		}
		@Override
		public void onClick(View widget) {			
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(getResources().getColor(R.color.c_3b8acc));
			ds.setUnderlineText(false);
		}
	}
    /**
     * Changes the traffic widget only with a route, live traffic support and an existing helper;
     * otherwise it does nothing.
     */
    private void showCTMCWidget(boolean isVisible) {
        if(HMIMapSurround.isPlanedRoute(mSysEnv) && NaviAppCtx.isSupportRcKuser()) {
            if(kldtmcWidgetHelp != null) {
                kldtmcWidgetHelp.showCTMCWidget(getCurrentCTMCWidgetType(), isVisible);
                kldtmcWidgetHelp.setTMCWidgetVisible(isVisible);
                kldtmcWidgetHelp.setTMCSwitchVisible(isVisible);    
            }
        }
    }
    private void shareLocation(String locationName, String value,Bitmap bitMap) {
		new CldUMengShare(getActivity(),mController, locationName, HMIModeUtils.getCurrentKcode(this),value,bitMap);
	}
    
    private HPDefine.HPWPoint getCurrentCenterPoint()
    {

        HPDefine.HPWPoint wCenter = new HPDefine.HPWPoint();
        mMapView.getCenter(0, wCenter);
        return wCenter;
    }
    
    /**
     * Sets the switch icon from traffic mode and network state, then creates the one-second
     * polling timer if none exists. The task runs on the timer's thread and requests UI changes
     * with sendEmptyMessage.
     */
    private void startGetRCTask(long delay) {
        final CldKtmc mktmc = CldKtmc.getInstance();
        HFBaseWidget tmcitem = HMIModeUtils.findWidgetById(this, 64);
        HMIModeUtils.setWidgetDrawable(tmcitem, !initializationBeansKey.getRcmode() ? 44770 
                : NaviAppUtil.isNetConnected() ? 44780 
                        : 44800);  
        if(tmcTime == null) {
            tmcTime = new Timer();
            tmcTime.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean isLocationValid = NaviAppUtil.isGpsValid();
                    boolean isPlanedRoute = HMIMapSurround.isPlanedRoute(mSysEnv);               
                    // Roam broadcast runs only with valid GPS, no route and the TG setting on; the
                    // static flag keeps start and stop from repeating.
                    if (isLocationValid && !isPlanedRoute && initializationBeansKey.isTGValue()) {
						if (!KClanKTMCHelper.isRoamBroadcastTaskRun) {
							KClanKTMCHelper.isRoamBroadcastTaskRun = true;
							KClanKTMCHelper.getInstance(getApplication()).startRoamBroadcastTask();
						}
					} else {
						if (KClanKTMCHelper.isRoamBroadcastTaskRun) {
						   KClanKTMCHelper.isRoamBroadcastTaskRun = false;
						   KClanKTMCHelper.getInstance(getApplication()).stopRoamBroadcastTask();
				        }
					}
                    if(initializationBeansKey.getRcmode()) {
                        boolean isNetConnected = NaviAppUtil.isNetConnected();                       
                        // Until the first traffic result is announced, 10014 is posted on every
                        // tick.
                        if(isFirstUpdate) {
                            sendEmptyMessage(10014);
                        } else if(!isNetConnected) {
                            if(KClanKTMCHelper.isTMCNetNormal) {
                                sendEmptyMessage(10015);
                            }
                            KClanKTMCHelper.updateTMCfailTimeCount++;
                            if(KClanKTMCHelper.updateTMCfailTimeCount == 3 * 60 || KClanKTMCHelper.updateTMCfailTimeCount % 1800 == 0) {
                                KClanKTMCHelper.lTmcUpdataCount = 1;
                                sendEmptyMessage(10017);
                            }
                        } else { // 网络正常
                            // When the network returns, title and route data are refreshed at
                            // once, and the counters and success flags are reset.
                            if(isNetConnected && !KClanKTMCHelper.isTMCNetNormal) {
                                KClanKTMCHelper.isTMCNetNormal = true;
                                sendEmptyMessage(10016);
                                mktmc.update(2, 1, 0, 0);
                                if(isPlanedRoute) {
                                    mktmc.update(1, 1, 1, 0);
                                }
                                KClanKTMCHelper.lTmcUpdataCount = 1;
                                KClanKTMCHelper.updateTMCfailTimeCount = 1;
                                KClanKTMCHelper.isUpdateTMCTitleSuccess = true;
                                KClanKTMCHelper.isUpdateTMCRoadSuccess = true;
                            }
                            if(isPlanedRoute) {
                                if(!isHasRoute) {
                                    isHasRoute = true;
                                    KClanKTMCHelper.updateTMCfailTimeCount = 1;
                                }
                                // Failed route updates retry every 60 ticks until the count passes
                                // 3600, then every 180. For example, count 120 retries, and so
                                // does count 3780, a multiple of 180.
                                if(!KClanKTMCHelper.isUpdateTMCRoadSuccess) {
                                    KClanKTMCHelper.updateTMCfailTimeCount++;
                                    if(KClanKTMCHelper.updateTMCfailTimeCount == 3 * 60 || KClanKTMCHelper.updateTMCfailTimeCount % 1800 == 0) {
                                        KClanKTMCHelper.lTmcUpdataCount = 1;
                                        sendEmptyMessage(10017);
                                    }
                                    KClanKTMCHelper.updateTMCfailTimeIntervel = 
                                            KClanKTMCHelper.updateTMCfailTimeCount <= 60 * 60 ? 60 : 3 * 60;
                                    if(KClanKTMCHelper.updateTMCfailTimeCount % KClanKTMCHelper.updateTMCfailTimeIntervel == 0) {
                                        mktmc.update(1, 1, 0, 0);
                                    }
                                } else if (KClanKTMCHelper.isUpdateTMCRoadSuccess && KClanKTMCHelper.lTmcUpdataCount % (5 * 60) == 0) {
									mktmc.update(1, 1, 0, 0);
								}
                                if(KClanKTMCHelper.lTmcUpdataCount % 30 == 0) {
									mktmc.update(2, 1, 1, 0);
									KClanKUHelper.getInstance(getApplication()).getRoadKFellows(routePlanAPI);
                                }                                
                            } else {
                                // Without a route, the same retry schedule applies to the title
                                // data.
                                if(isHasRoute) {
                                   isHasRoute = false;
                                   KClanKTMCHelper.updateTMCfailTimeCount = 1;
                                }
                                if(!KClanKTMCHelper.isUpdateTMCTitleSuccess) {
                                    KClanKTMCHelper.updateTMCfailTimeCount++;
                                    if(KClanKTMCHelper.updateTMCfailTimeCount == 3 * 60 || KClanKTMCHelper.updateTMCfailTimeCount % 1800 == 0) {
                                        KClanKTMCHelper.lTmcUpdataCount = 1;
                                        sendEmptyMessage(10017);
                                    }
                                    KClanKTMCHelper.updateTMCfailTimeIntervel = 
                                            KClanKTMCHelper.updateTMCfailTimeCount <= 60 * 60 ? 60 : 3 * 60;
                                    if(KClanKTMCHelper.updateTMCfailTimeCount % KClanKTMCHelper.updateTMCfailTimeIntervel == 0) {
                                        mktmc.update(2, 1, 1, 0);
                                    }
                                } else if (KClanKTMCHelper.lTmcUpdataCount % 30 == 0) {
                                   mktmc.update(2, 1, 1, 0);
                                }                                
                            }
                            KClanKTMCHelper.lTmcUpdataCount++;
                        }                        
                    } else {
                        // With live traffic off and a route, the route is still refreshed every
                        // offUpdateTMCTimeIntervel ticks while online.
                        if(isPlanedRoute) {
                            KClanKTMCHelper.offUpdateTMCfailTimeCount++;
                            if(NaviAppUtil.isNetConnected() && KClanKTMCHelper.offUpdateTMCfailTimeCount % 
                                    KClanKTMCHelper.offUpdateTMCTimeIntervel == 0) {
                                mktmc.update(1, 1, 0, 0);
                            }
                        }
                    }  
                }

                
            }, delay, 1000);
        }
    }
    
    /**
     * purge and cancel stop future runs; a run already in progress finishes.
     */
    private void stopGetRCTask() {
        if(tmcTime != null) {
            tmcTime.purge();
            tmcTime.cancel();
            tmcTime = null;
        }        
    }

    
   
    /**
     * Turns off the traffic broadcast and GPS checks, and drops the pending auto-hide and
     * whole-view timeouts. onResume turns the checks back on.
     */
    @Override
    public void onPause() {
        KClanKTMCHelper.isBroadOffTmcinfo = false;
        NaviAppBL.isCheckGpsEnabled = false;
        if(HMIMapSurround.isWholeView) {        
            handler.removeMessages(10018);        
        }     
        handler.removeMessages(10037);
        super.onPause();
    }

    /**
     * Detaches from the traffic widget helper, stops polling, and unregisters the handler from the
     * traffic helper so it no longer posts here.
     */
    @Override
    public void onDestroy() {
        if(kldtmcWidgetHelp != null) {
            kldtmcWidgetHelp.recycleWidget();
            kldtmcWidgetHelp.deleteObserver(this);
        }
        stopGetRCTask();   
        KClanKTMCHelper.getInstance(getApplication()).setUpdateHandler(null);
        super.onDestroy();
    }
    /**
     * Called by the traffic widget helper, which this registers with, and directly by
     * cancelRouteNavi. Both only need the switch icon redrawn.
     */
    @Override
    public void update(Observable observable, Object data) {
        drawNoRouteSwitchStatus();
    }
    
    
    /**
     * Shows the offline prompt only without a route and while the banner layer is hidden. Map
     * status 0 with prompting on shows label 68 when a parent district is known, and hides the
     * layer otherwise. Status 1 to 3, with a new map version and update checks on, shows label 69.
     * Other cases leave the layer unchanged.
     */
    private void updateOfflineMapPrompt(){
        boolean isPlanRoute = HMIMapSurround.isPlanedRoute(mSysEnv);
        HFLayerWidget layServiceToast = this.findLayerById(75);
        if(!isPlanRoute && layServiceToast!=null &&!(layServiceToast.getVisible())){
            boolean isMapUpdate = NaviAppCtx.hasNewMapVer();
            int downResult= CnvMapMgr.getInstance().getMapStatusByNo(currentParentId+"");
            System.out.println("isDisplayOfflineMap--downResult"+downResult);
            if(downResult== 0 && isDisplayOffline){
                if(!TextUtils.isEmpty(currentParentDistrictName)&&currentParentId>0){
                    layOfflineMaps.setVisible(true);
                    HMIModeUtils.findWidgetById(this,69).setVisible(false);
                    // 显示文字
                	HFLabelWidget offlineLoad = (HFLabelWidget) HMIModeUtils.findWidgetById(this, 68);
                    HMIModeUtils.findWidgetById(this,68).setVisible(true);
                    offlineLoad.setVisible(true);
                }else{
                    layOfflineMaps.setVisible(false);
                }
             

            }else if((downResult==1 ||downResult==2 
                 || downResult==3)&& isMapUpdate &&isCheckOfflineUpdate){
                layOfflineMaps.setVisible(true);
                HMIModeUtils.findWidgetById(this,68).setVisible(false);
                HMIModeUtils.findWidgetById(this,69).setVisible(true);
            }
        }else{
            layOfflineMaps.setVisible(false);
        }
    }

   
    private void loadMap() {
		CldOffLineMapHelper.enterOfflinemap(getContext(), 1);
    }

    /**
     * Refreshes the settings reference and the switch icon. When a route exists and live traffic
     * is supported, it creates the traffic widget helper on first use; it releases the helper when
     * no route exists.
     */
    private void handleTMCWidget() {
        initializationBeansKey = HMIModeUtils.initializationBeansKey;
        drawNoRouteSwitchStatus();
        if(HMIMapSurround.isPlanedRoute(sysEnv)) {
            if(kldtmcWidgetHelp == null) {
                if(NaviAppCtx.isSupportRcKuser()) {
                    kldtmcWidgetHelp = new KLDTMCWidgetHelp(this);
                    kldtmcWidgetHelp.initCTMCWidget(HMIRouteUtils.getRouteTotalDis(sysEnv));                    
                    kldtmcWidgetHelp.showCTMCWidget(getCurrentCTMCWidgetType(), true);                   
                    kldtmcWidgetHelp.addObserver(this);
                    kldtmcWidgetHelp.updateWidget();
                }
            } else {
                kldtmcWidgetHelp.showCTMCWidget(getCurrentCTMCWidgetType(), true); 
                kldtmcWidgetHelp.updateWidget();
            }
        }     
        if(!HMIMapSurround.isPlanedRoute(sysEnv) && kldtmcWidgetHelp != null) {
            kldtmcWidgetHelp.cancelCTMCWidget();
            kldtmcWidgetHelp.recycleWidget();
            kldtmcWidgetHelp = null;
        }
    }

    /**
     * 控制更新是否显示. 是否有更新/下载任务/正在更新.
     */
    public void updateImgUpdateTipsControl() {
        // Once visible, the icon stays visible; otherwise it shows when map downloads are queued.
        HMIModeUtils.setWidgetVisible(this, 65, HMIModeUtils.findWidgetById(this, 65).getVisible()
                        || CnvMapMgr.getInstance().getMapDLTaskCount() > 0);
    }
    /**
     * 根据当前位置更新离线地图的显示
     */
    private void upDateOffLineDisplay() {
        // Runs on each update. Only a move of more than 10000 on either axis starts a new district
        // lookup; for example, a center moving from x 500000 to 510001 triggers it, but a move to
        // 510000 does not. Pending prompt messages are dropped first, and results are tagged 2.
        synchronized (this) {
            HPDefine.HPWPoint wCenter = new HPDefine.HPWPoint();           
            mSysEnv.getMapView().getCenter(0, wCenter);
            // 中心点移动超过10000时才重新获取行政区
            if (CM_Mode_A1.isDisplayOffline && (Math.abs(mCurrentPoint.getX() - wCenter.getX()) > 10000
                    || Math.abs(mCurrentPoint.getY() - wCenter.getY()) > 10000)) {
                // 先移除前面循环数据不准确的消息
                handler.removeMessages(10108);
                handler.removeMessages(10109);
                mCurrentPoint.setX(wCenter.getX());
                mCurrentPoint.setY(wCenter.getY());
                HMISearchUtils.getDistrictIDByCoord(wCenter, null, 
                        2, new HMICoreRecall.CLDGetCity() {
                    @Override
                    public void playCityRoadevent(int districtID, String strId) {
                        System.out.println("upDateOffLineDisplay--lDistrictID"+districtID+"tag--"+strId);
                        if (districtID > 0 && strId.equals(String.valueOf(2))) {
                            HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
                            HPPOISearchAPI mpOiSearchAPI = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
                            if (mpOiSearchAPI.getDistrictInfo(districtID, districtInfo, null) == 0) {
                                int levelFlag = districtInfo.getLevelFlag();
                                HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv, districtID, false);  
                                System.out.println("levelFlaglevelFlag"+levelFlag);
                                if (levelFlag == 3) {
                                    // 如果当前位置时县级那么根据当前位置获取对应市的parentId
                                    long parentId = HMISearchUtils.getParentDistrictID(NaviAppCtx.getHPSysEnv(), districtID);                                   
                                    String districNname = HMIModeUtils.getDistrictName(
                                            NaviAppCtx.getHPSysEnv(), (int) parentId);    
                                    if (mpOiSearchAPI.getDistrictInfo((int) parentId, districtInfo,
                                             null) == 0) {
                                        int levelFlag_ = districtInfo.getLevelFlag();
                                        System.out.println("levelFlaglevelFlagaaa"+levelFlag_);
                                        if(parentId>0 && !TextUtils.isEmpty(districNname)	){
                                        	currentParentId=(int) parentId;
	                               			currentParentDistrictName = districNname;
                                            handler.sendEmptyMessage(10108);
                                            System.out.println("upDateOffLineDisplay--parentId"+parentId+"districNname--"+districNname);

                                        }
	                                   
                                       
                                    } else {
                                        handler.sendEmptyMessage(10109);
                                    
                                    }                                  
                                } else if (levelFlag == 2) {
                                	long parentId = HMISearchUtils.getParentDistrictID(NaviAppCtx.getHPSysEnv(), districtID);
                                    String districNname = HMIModeUtils.getDistrictName(
                                            NaviAppCtx.getHPSysEnv(), (int) parentId);                                    
                                    if (mpOiSearchAPI.getDistrictInfo((int) parentId, districtInfo,
                                             null) == 0) {
                                        districtInfo.getLevelFlag();    
                                       	if(parentId>0 && !TextUtils.isEmpty(districNname)	){
                                           	currentParentId=(int) parentId;
                                            currentParentDistrictName = districNname;
                                            System.out.println("initDistrict333  parentId"+parentId);
                                            System.out.println("initDistrict333  districNname"+districNname);

                                            handler.sendEmptyMessage(10108);
                                       	}                                      
                                    } else {
                                        handler.sendEmptyMessage(10109);
                                          
                                    }                                  
                                }
                            }
                        }
                    }
                }, false);
            }
        }
    }
    
    
    
    /**
     * 显示离线地图提示内容
     */
    private void displayOfflineContext() {
        // 显示文字
        HFLabelWidget offlineLoad = (HFLabelWidget) findWidgetById(68);
       
        // Sets the fixed prompt text and styles its two phrases with MyURLSpan. Both phrases are
        // in that text, so the indexOf results are valid.
        if (offlineLoad != null) {
        	offlineLoad.setText("未下载当前区域离线地图，下载后可节约流量，点击下载。(正在使用在线地图，需消耗相应的流量)");
        	String text = (String) offlineLoad.getText();
    		String matchText1 = "下载后可节约流量，";
    		String matchText2 = "(正在使用在线地图，需消耗相应的流量)";
    		int start1 = text.indexOf(matchText1);
    		int start2 = text.indexOf(matchText2);
    		SpannableString sp = new SpannableString(text);
    		MyURLSpan span1 = new MyURLSpan(matchText1);
    		MyURLSpan span2 = new MyURLSpan(matchText2);
    		sp.setSpan(span1, start1, start1 + matchText1.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    		sp.setSpan(span2, start2, start2 + matchText2.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    		((TextView) offlineLoad.getObject()).setText(sp);
    		((TextView) offlineLoad.getObject()).setMovementMethod(LinkMovementMethod.getInstance());
        
        }
        
    }

    /**
     * Counts select the banner. Exactly one message shows its own text; several show a summary.
     * NewsType records which case applied (0-8). Text is appended to cloudShareText rather than
     * replacing it, so whatever it held before is kept in front. CldCloudMsgHelper.isShowA1 is
     * set even when all counts are zero.
     */
    private void showCloudShareBanner(int cloud, int aKey, int sys) {
        CldCloudMsgHelper.isShowA1 = true;
        // Worked cases: (1,0,0) gives type 0 or 1 from the message flag. (0,0,3) gives type 6 and
        // the text for three system messages. (1,0,2) gives type 7 with the cloud share text.
        // (1,2,0) gives type 4 with only the key call count, because the cloud summary is built
        // only when the cloud count is above 1.
        if (cloud + aKey + sys > 0) {
            if (cloud + aKey + sys == 1) {
                if (cloud == 1) {
                    // 云分享
                    HMIModeUtils.setWidgetVisible(mode_A1, 74, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 78, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 76, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 77, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 75, true);
                    ArrayList<CldShareMsg> msgList = cldNewsApi.getmCldNewsCloudInfoLst_new();
                    if (msgList != null && msgList.size() > 0) {
                        csMsg = msgList.get(0);
                        if (csMsg != null) {
                            if (csMsg.getFlag() == 1) {
                                NewsType = 0;
                                cloudShareText = cloudShareText + csMsg.getEnd().getName();
                            } else if (csMsg.getFlag() == 2) {
                                NewsType = 1;
                                newsMapVersion = csMsg.getVersion();
                                cloudShareText = cloudShareText + csMsg.getStart().getName() + "--" + csMsg.getEnd().getName();
                            }
                        }
                    }
                } else if (aKey == 1) {
                    HMIModeUtils.setWidgetVisible(mode_A1, 74, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 78, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 76, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 77, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 75, true);
                    NewsType = 2;
                    ArrayList<CldAkeyCallMsg> msgList = cldNewsApi.getmCldNewsakeyCallInfoLst_new();
                    if (msgList != null && msgList.size() > 0) {
                        akeyMsg = msgList.get(0);
                        cloudShareText = cloudShareText + akeyMsg.getEndPoint().getName();
                    }
                } else {
                    HMIModeUtils.setWidgetVisible(mode_A1, 74, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 78, false);
                    HMIModeUtils.setWidgetVisible(mode_A1, 76, false);
                    HMIModeUtils.setWidgetVisible(mode_A1, 77, false);
                    HMIModeUtils.setWidgetVisible(mode_A1, 75, false);
                    ArrayList<CldSystemMsg> sysMsgList = cldNewsApi.getmCldNewsSystemInfoLst_new();
                    NewsType = 3;
                    if (sysMsgList != null && sysMsgList.size() > 0) {
                        sm = sysMsgList.get(0);
                        cloudShareText = cloudShareText + sm.getTitle();
                    }
                }
            } else {
                HMIModeUtils.setWidgetVisible(mode_A1, 74, true);
                HMIModeUtils.setWidgetVisible(mode_A1, 78, false);
                HMIModeUtils.setWidgetVisible(mode_A1, 76, false);
                HMIModeUtils.setWidgetVisible(mode_A1, 77, false);
                HMIModeUtils.setWidgetVisible(mode_A1, 75, false);
                // Several messages: type 6 is system only, 5 key calls only, 7 one cloud share
                // plus system, 8 several cloud shares plus system, and 4 any other mix.
                if (cloud == 0 && aKey == 0 && sys > 0) {
                    NewsType = 6;
                } else if (cloud == 0 && aKey > 0 && sys == 0) {
                    NewsType = 5;
                } else if (cloud == 1 && sys > 0) {
                    NewsType = 7;
                    HMIModeUtils.setWidgetVisible(mode_A1, 74, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 78, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 76, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 77, true);
                    HMIModeUtils.setWidgetVisible(mode_A1, 75, true);
                    ArrayList<CldShareMsg> msgList = cldNewsApi.getmCldNewsCloudInfoLst_new();
                    if (msgList != null && msgList.size() > 0) {
                        csMsg = msgList.get(0);
                        if (csMsg != null) {
                            if (csMsg.getFlag() == 1) {
                                cloudShareText = cloudShareText + csMsg.getEnd().getName();
                            } else if (csMsg.getFlag() == 2) {
                                newsMapVersion = csMsg.getVersion();
                                cloudShareText = cloudShareText + csMsg.getStart().getName() + "--"
                                        + csMsg.getEnd().getName();
                            }
                        }
                    }
                } else if (cloud > 1 && sys > 0) {
                    NewsType = 8;
                } else {
                    NewsType = 4;
                }
                if (cloud > 1) {
                    ArrayList<CldShareMsg> cloudShareList = CldNewsApi.getinstance().getmCldNewsCloudInfoLst_new();
                    if (cloudShareList != null && cloudShareList.size() > 0) {
                        int poiNewCount = 0;
                        int routeNewsCount = 0;
                        // Counts cloud shares by flag, 1 for destinations and 2 for routes, and
                        // appends a summary of the nonzero counts.
                        for(int i=0;i<cloudShareList.size();i++){
                            if (cloudShareList.get(i).getFlag() == 1) {
                                poiNewCount++; // 云分享
                            } else if (cloudShareList.get(i).getFlag() == 2) {
                                routeNewsCount++; // 云分享线路
                            }
                        }
                        if (routeNewsCount > 0 && poiNewCount > 0) {
                            cloudShareText = cloudShareText + poiNewCount + "个目的地," + routeNewsCount + "条路线。";
                        } else if (poiNewCount > 0 && routeNewsCount == 0) {
                            cloudShareText = cloudShareText + poiNewCount + "个目的地。";
                        } else if (poiNewCount == 0 && routeNewsCount > 0) {
                            cloudShareText = cloudShareText + routeNewsCount + "条路线。";
                        }
                    }
                }
                if (aKey > 0) {
                    cloudShareText = cloudShareText + aKey + "条一键通消息。";
                }
                // System counts are appended only when no cloud share is pending, which matches
                // the system prefix rule in 10125.
                if (sys > 0 && cloud == 0) {
                    cloudShareText = cloudShareText + sys + "条系统消息。";
                }
            }
            // Any pending show and hide are replaced. With text present the banner shows now and
            // hides 10 seconds later; with all counts zero nothing is posted.
            handler.removeMessages(10125);
            handler.removeMessages(10126);
            if (!TextUtils.isEmpty(cloudShareText)) {
                handler.sendEmptyMessage(10125);
                handler.sendEmptyMessageDelayed(10126, 10 * 1000);
            }
        }
    }


    /**
     * Static; needs mSlideMenu to have been set by an earlier onInit.
     */
    public static void closeSolidMenu() {
        if (!mSlideMenu.isMainScreenShowing()) {
            mSlideMenu.closeMenu();
        }
    }

    /**
     * 判断当前地图缩放级别，
     */
    public void updateZoomButtons() {

        // At the largest scale index zoom-out is disabled, and at index 0 zoom-in is disabled,
        // each with its matching icon.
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

    /**
     * Public entry for a known parent district; invalid input is ignored. Dropping a pending 10109
     * keeps it from clearing the values just set.
     */
    public void upDateOfflinePrompt(String districtName, int districtId) {
        if (districtId <= 0 || TextUtils.isEmpty(districtName)) {
            return;
        }
        System.out.println("upDateOfflinePromptupDateOfflinePrompt11111");
        currentParentId = districtId;
        currentParentDistrictName = districtName;
        handler.removeMessages(10109);
        handler.sendEmptyMessage(10108);
    }

    /**
     * Switch icon: traffic off gives one icon. Traffic on gives the normal icon only when the
     * title update succeeded and the network is marked normal, and the offline icon otherwise.
     */
    private void drawNoRouteSwitchStatus() {
        HFBaseWidget switchWidget = HMIModeUtils.findWidgetById(this,
                64);
        if (switchWidget != null) {
            if (initializationBeansKey.getRcmode()) {//选中在线TMC
                if (KClanKTMCHelper.isUpdateTMCTitleSuccess&&KClanKTMCHelper.isTMCNetNormal) {
                    HMIModeUtils.setWidgetDrawable(switchWidget, 44780);
                } else {
                    HMIModeUtils.setWidgetDrawable(switchWidget, 44800);
                }
            } else {//未选中在线TMC
                HMIModeUtils.setWidgetDrawable(switchWidget, 44770);
            }
        }
    }
    private void cancelOclockPlayTask() {
        if (oclockTimerTask != null) {
            oclockTimerTask.cancel();
            oclockTimerTask = null;
        }
    }
    /**
     * First check after 3 seconds, then every second.
     */
    private void startOclockPlayTask() {
        cancelOclockPlayTask();
        oclockTimerTask = new OclockTimerTask();
        voiceTimer.schedule(oclockTimerTask,3000,1000);
    }

    // Handles clicks on the map screen's controls.
    /** Messages sent to this mode go to the same handler as its own. */
    class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        /**
         * Copies each incoming message with Message.obtain so the handler owns its own instance,
         * then handles it like a locally posted code.
         */
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            handler.sendMessage(Message.obtain(msg));
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        /**
         * Ignores clicks while the slide menu is open, and ids 41, 42, 53 and 66 need a network.
         * Before dispatch it restarts the whole-view and auto-hide timeouts, updates the function
         * panel's hide state, and stops when controls are hidden during navigation.
         * HMIModeUtils.onCommClickHandler gets the first chance at each id.
         */
        @Override
        public void onClick(HFBaseWidget sender) {
            if (!checkSlideMenu()) {
                switch (sender.getId()) {
                case 41:
                case 42:
                case 53:
                case 66:
                    if (HMIModeUtils.isPromptNoNet()) {
                        return;
                    }
                    break;
                default:
                    break;
                }
                if (HMIMapSurround.isWholeView) {
                    handler.removeMessages(10018);
                    handler.sendEmptyMessageDelayed(10018, 10000L);
                }
                if (HMIMapSurround.isPlanedRoute(sysEnv)) {
                    hideTools();
                }
                // Clicks on check box ids 10010, 10012 and 10030 keep the function panel open and
                // restart its 10-second hide. Any other click cancels the pending hide and sets
                // isHideCenterCtrls.
                if (!isHideCenterCtrls) {
                    handler.removeMessages(10019);
                    if (sender.getId() == 10010 
                            || sender.getId() == 10012 
                            || sender.getId() == 10030)  {
                        handler.sendEmptyMessageDelayed(10019, 10000L);
                    } else {
                        isHideCenterCtrls = true;
                    }
                }
                // During navigation with hidden controls, clicks stop here after restarting the
                // timers.
                if (!isShowControls && HMIMapSurround.isPlanedRoute(mSysEnv)) {
                    return;
                }
                if (HMIModeUtils.onCommClickHandler(CM_Mode_A1.this,
                        sender.getId(), mSysEnv, resources, getApplication())) {
                    return;
                }
                HFLayerWidget bottomPathPgm1 = HMIModeUtils.findLayerById(CM_Mode_A1.this, 30);
                switch (sender.getId()) {
                case 2:
                    concealShowedLayer(2);
                    break;
                // Opens the function panel. It syncs the panel's check boxes from settings,
                // treating view mode 2 as 3D, and fills the GPS panel. It then schedules the panel
                // hide after 10 seconds and starts the one-second GPS loop.
                case 8: {
                    isHideCenterCtrls = false;
                    HFCheckBoxWidget rdShowCenterCtrl = (HFCheckBoxWidget)HMIModeUtils.findWidgetById(CM_Mode_A1.this, 10010);
                    HFCheckBoxWidget rdshowMap_ = (HFCheckBoxWidget)HMIModeUtils.findWidgetById(CM_Mode_A1.this, 10012);
                    HFCheckBoxWidget rdKfriend_ = (HFCheckBoxWidget)HMIModeUtils.findWidgetById(CM_Mode_A1.this, 10030);
                    HPTMCAPI tmcApi_ = sysEnv.getTMCAPI();
                    HPTMCAPI.HPTMCUserSettings out_pUserSettings_ = new HPTMCAPI.HPTMCUserSettings();
                    tmcApi_.getUserSettings(out_pUserSettings_);
                    int oldModeId = mMapView.getViewMode();
                    if (rdShowCenterCtrl != null && rdshowMap_ != null && rdKfriend_ != null) {
                        if (oldModeId == 2) {
                            initializationBeansKey.setIs3DViewValue(true);
                            rdShowCenterCtrl.setChecked(true);
                        } else {
                            initializationBeansKey.setIs3DViewValue(false);
                            rdShowCenterCtrl.setChecked(false);
                        }
                        rdshowMap_.setChecked(initializationBeansKey.isDetatilsValue());
                        rdKfriend_.setChecked(initializationBeansKey.isKValue());
                    }
                    updateGPSInfo();
                    showLayer(8);
                    handler.removeMessages(10019);
                    handler.sendEmptyMessageDelayed(10019, 10000L);
                    handler.sendEmptyMessageDelayed(10028, 1000L);
                    break;
                }
                case 9:
                    isHideCenterCtrls = true;
                    concealShowedLayer(9);
                    handler.removeMessages(10028);
                    break;
                // Buttons 10 and 11 show and hide the junction view, then run onUpdate at once so
                // the layers follow.
                case 10:
                { 
                    mMapView.setDisplayJV(true);
                    onUpdate();
                    break;
                }
                case 11:
                { 
                    mMapView.setDisplayJV(false);
                    onUpdate();
                    break;
                }
                // Outside the whole view, toggles between modes 0 and 1 and saves the choice; in
                // mode 2 only the icon is refreshed.
                case 16: {
                    if (HMIMapSurround.isWholeView)
                    {
                        HMIMapSurround.isWholeView = false;
                        mMapWidget.cancelWholeRoute();
                        mMapView.setCursorMode(0);
                        mMapView.setViewMode(ornViewMode);
                        mMapWidget.update(true);
                        handler.removeMessages(10018);
                    }
                    else
                    {
                        int currentViewMode = mMapView.getViewMode();
                        if (currentViewMode == 0)  {
                            mMapView.setViewMode(1);
                            initializationBeansKey.setCurrentViewMode(1);
                        }
                        else if (1 == currentViewMode ) {
                            mMapView.setViewMode(0);
                            initializationBeansKey.setCurrentViewMode(0);
                        }
                        mMapWidget.update(true);
                    }

                    setViewModeDrawable();
                    break;
                }
                case 18: {
                    HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 6;
                    Intent intent = new Intent(getActivity(), CM_Mode_S2.class);
                    HFModesManager.createMode(intent, 0);
                    break;
                }
                case 19:
                case 79: {
                    if(initializationBeansKey.isDisplayNearNewPoint()){
                        initializationBeansKey.setDisplayNearNewPoint(false);
                        widgetImgUpdate.setVisible(false);
                    }
                    
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CM_Mode_N1.class);

                    HPDefine.HPWPoint cPoint = null;
                    if (sender.getId() == 79) {
                        cPoint = HMIGroupsCoupons.getDestinationGronpsPoint();
                    }
                    if (cPoint == null) {
                        cPoint = new HPDefine.HPWPoint();
                        mMapView.getCenter(0, cPoint);
                    }
                    intent.putExtra("pointX", cPoint.getX());
                    intent.putExtra("pointY", cPoint.getY());
                    HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 7;
                    HFModesManager.createMode(intent, 0);
                    break;
                }
                case 20:
                    HFModesManager.createMode(CM_Mode_M1.class, 0);
                    break;
                case 21:
                    if (mSlideMenu != null) {
                        if (mSlideMenu.isMainScreenShowing()) {
                            mSlideMenu.openMenu();
                            CM_Mode_Menu.mode_Menu.updateUserControls();
                        } else {
                            mSlideMenu.closeMenu();
                        }
                    }
                    break;
                case 23: {
                    shutDownNavi();
                    initDistrict();
                    break;
                }
                // Enters the whole-route view: saves the view mode, forces mode 0, sets the master
                // rectangle to the widget bounds and the center to its middle, shows the whole
                // route and arms the 10-second exit. A second press leaves the view.
                case 24: {
                    if(!HMIMapSurround.isWholeView){
                        if(sysEnv.getMapView().isDisplayJV()){
                            HMIModeUtils.setLayerVisible(getCurrentMode(), 100232, false);
                            HMIModeUtils.setLayerVisible(getCurrentMode(), 100233, false);
                        }
                        if(mMapView.getViewMode() != 0)
                        {
                            ornViewMode = mMapView.getViewMode();
                            mMapView.setViewMode(0);
                        }
                        else
                        {
                            ornViewMode = 0;
                        }
                        HMIMapSurround.isWholeView = true;
                        mMapView.setCursorMode(1);
                        HFWidgetBound bound = mMapWidget.getBound();
                        HMIModeUtils.HMIGlobalVars hmi_gvp = (HMIModeUtils.HMIGlobalVars)sysEnv.getHmiGvp();
                        hmi_gvp.getMaster().setTop(0L);
                        hmi_gvp.getMaster().setLeft(0L);
                        hmi_gvp.getMaster().setRight(bound.getWidth() - 1);
                        hmi_gvp.getMaster().setBottom(bound.getHeight() - 1);
                        // For example, an 800 by 480 widget gives right 799, bottom 479, and
                        // center 399, 239 by integer division.
                        hmi_gvp.getCenter().setX((short)((bound.getWidth() - 1) / 2));
                        hmi_gvp.getCenter().setY((short)((bound.getHeight() - 1) / 2));
                        mMapWidget.showWholeRoute();
                        mMapWidget.update(true);
                        handler.removeMessages(10018);
                        handler.sendEmptyMessageDelayed(10018, 10000L);
                    } else {
                        if( sysEnv.getMapView().isDisplayJV()) {
                            HMIModeUtils.setLayerVisible(getCurrentMode(), 100232, true);
                            HMIModeUtils.setLayerVisible(getCurrentMode(), 100233, true);
                        }
                        HMIMapSurround.isWholeView = false;
                        mMapWidget.cancelWholeRoute();
                        mMapView.setCursorMode(0);
                        mMapView.setViewMode(ornViewMode);
                        mMapWidget.update(true);
                        handler.removeMessages(10018);
                    }
                    setViewModeDrawable();      
                    break;
                }
                case 25: {
                    sysEnv.getVoiceAPI().manuallyPromptNavi();
                    break;
                }
                // Before opening the route panel, leaves the junction view. It sets the pass point
                // item to delete or add, depending on whether a stored pass point has a name.
                case 26: {
                    HPMapView pView = mSysEnv.getMapView();
                    if (pView != null && pView.isDisplayJV()) {
                    	pView.setDisplayJV(false);
                    	onUpdate();
                    }
                    HFImageWidget imageWidget = (HFImageWidget) HMIModeUtils.findWidgetByName(CM_Mode_A1.this, "imgRemove_Through");
                    HFLabelWidget labelWidget = (HFLabelWidget) HMIModeUtils.findWidgetByName(CM_Mode_A1.this, "lblRemove_Through");
                    HPRoutePlanAPI.HPRPPosition mPosition = new HPRoutePlanAPI.HPRPPosition();
                    sysEnv.getRoutePlanAPI().getPassed(0, mPosition);
                    if (mPosition.getName() != null) {
                        HMIModeUtils.setWidgetDrawable(imageWidget, 46000);
                        labelWidget.setText("删除经由地");
                    } else {
                        HMIModeUtils.setWidgetDrawable(imageWidget, 45970);
                        labelWidget.setText("添加经由地");
                    }

                    showLayer(26);

                    break;
                }
                case 27: {
                    concealShowedLayer(27);
                    break;
                }
                // Copies the center kept under index 2 into index 0 before opening M1.
                case 33: {
                    HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                    HPMapView pMapView = mSysEnv.getMapView();
                    pMapView.getCenter(2, wPoint);
                    mMapView.setCenter(0, wPoint);
                    mMapView.setCursorMode(0);
                    bottomPathPgm1.setVisible(false);
                    HFModesManager.createMode(CM_Mode_M1.class, 0);
                    concealShowedLayer(33);
                    break;
                }
                case 34: {
                    sysEnv.getMapView().setDisplayJV(true);
                    HFModesManager.createMode(CM_Mode_A4.class);
                    concealShowedLayer(34);
                    break;
                }
                case 35:
                {
                    if(initializationBeansKey.isDisplayNearNewPoint()){
                        initializationBeansKey.setDisplayNearNewPoint(false);
                        widgetImgUpdate.setVisible(false);
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CM_Mode_N14.class);
                    HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
                    mMapView.getCenter(0, sPoint);
                    intent.putExtra("pointX", sPoint.getX());
                    intent.putExtra("pointY", sPoint.getY());
                    HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 7;
                    HFModesManager.createMode(intent, 0);
                    concealShowedLayer(35);
                    break;
                }
                // Without a pass point, opens search S2 to add one. With one, asks through dialog
                // 19, whose button 0 deletes it through planRoute(3).
                case 36: {
                    HPRoutePlanAPI.HPRPPosition position = new HPRoutePlanAPI.HPRPPosition();
                    sysEnv.getRoutePlanAPI().getPassed(0, position);
                    if (position.getName() == null) {
                        HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 2;
                        HFModesManager.createMode(CM_Mode_S2.class);
                    } else {
                        Resources resources = getActivity().getResources();
                        HPRoutePlanAPI.HPRPPosition passPositon = new HPRoutePlanAPI.HPRPPosition();
                        routePlanAPI.getPassed(0, passPositon);
                        String passStr = "";
                        if (passPositon != null) {
                            passStr = NaviAppUtil.getPoiName(passPositon.getName());
                        }
                        String msgStr = "删除经由地\"" + passStr + "\"后将重新计算路径,确定删除经由地?";
                        HMIModeUtils.showAlert(getActivity(), resources
                                .getString(R.string.navi_delete_passed_title), msgStr,
                                resources.getStringArray(R.array.navi_delete_passed),
                                CM_Mode_A1.this, 19, 0,
                                true);
                    }
                    concealShowedLayer(36);
                    break;
                }
                case 37: {
                    concealShowedLayer(37);
                    HFModesManager.createMode(CM_Mode_A7.class);
                    break;
                }
                case 38: {
                    HFModesManager.createMode(CM_Mode_A7.class);
                    concealShowedLayer(38);
                    break;
                }
                case 39: {
                    if(HMIMapSurround.isWholeView){
                        HMIMapSurround.isWholeView = false;
                        mMapWidget.cancelWholeRoute();
                        mMapView.setCursorMode(0);
                        mMapView.setViewMode(ornViewMode);
                        mMapWidget.update(true);
                        handler.removeMessages(10018);
                    }
                    HFModesManager.createMode(CM_Mode_A2.class, 0);
                    concealShowedLayer(39);
                    break;
                }
                case 51: {
                    concealShowedLayer(0);
                    Intent kIntent = new Intent();
                    kIntent.putExtra("fromMode", "A1");
                    kIntent.setClass(getActivity(), CM_Mode_M22.class);
                    HFModesManager.createMode(kIntent, 0);
                    break;
                }
                case 52: {
                    isDisplayOffline = false;
                    isCheckOfflineUpdate = false;
                    layOfflineMaps.setVisible(false);
                    break;
                }
                // Share location: shows progress, arms the 10-second timeout 10101, and starts two
                // async lookups for the map center. Each callback posts 10100 with both names as
                // they stand, so the receiver can get one name still null. Tag -100 marks this
                // district result.
                case 53: {
                    concealShowedLayer(0);
                    // 获取分享时的终点信息
                    HPDefine.HPWPoint point = HMISearchUtils.getCenterWPoint(CM_Mode_A1.this.sysEnv);
                    final HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
                    HFModesManager.showProgress("请稍候...");
                    handler.sendEmptyMessageDelayed(10101,
                            10000L);
                    isGettingShareInfos = true;
                    districtName = null;
                    poiName = null;
                    HMISearchUtils.getDistrictIDByCoord(point, lpDistrictID, -100,
                            new HMICoreRecall.CLDGetCity() {
                        @Override
                        public void playCityRoadevent(int lDistrictID, String tag) {
                            if (lDistrictID <= 0 || !tag.equals(String.valueOf(-100))) {
                                return;
                            }
                            districtName = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv,
                                    lDistrictID, true);
                            districtName = TextUtils.isEmpty(districtName) ? null : districtName;
                            Bundle bundle = new Bundle();
                            bundle.putString("poiname", poiName);
                            bundle.putString("districtname", districtName);
                            sendMessage(10100, bundle);
                        }
                    }, false);
                    HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv()
                            .getPOISearchAPI();
                    pPOISearchApi.asyncGetNearestName(point, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
                        @Override
                        public void OnGetNearestInfo(int arg0, int arg1, String arg2, int arg3) {
                            // An empty nearest name becomes the placeholder that 10101 treats as
                            // missing.
                            poiName = TextUtils.isEmpty(arg2) ? "地图上的点" : arg2;
                            Bundle bundle = new Bundle();
                            bundle.putString("poiname", poiName);
                            bundle.putString("districtname", districtName);
                            sendMessage(10100, bundle);
                        }
                    }, 0);
                    break;
                }
                // Traffic switch widgets: during navigation the helper toggles live traffic, and
                // otherwise switchCTMC does. Widgets 71 and 72 then follow the new traffic mode.
                case 58:
                case 59:
                case 60:
                case 61:
                case 63:
                {
                    boolean isPlaned = HMIMapSurround.isPlanedRoute(mSysEnv);
                    if (isPlaned) {
                        if (kldtmcWidgetHelp != null) {
                            kldtmcWidgetHelp.switchCTMC();
                        }
                    } else {
                        switchCTMC();
                    }
                    if (isPlaned && isShowControls && initializationBeansKey.getRcmode()) {
                        HMIModeUtils.setWidgetVisible(CM_Mode_A1.this, 71,
                                true);
                        HMIModeUtils.setWidgetVisible(CM_Mode_A1.this, 72,
                                false);
                    }
                    if (isPlaned && !initializationBeansKey.getRcmode() && isShowControls){
                        HMIModeUtils.setWidgetVisible(CM_Mode_A1.this, 71,
                                false);
                        HMIModeUtils.setWidgetVisible(CM_Mode_A1.this, 72,
                                true);
                    }
                    break;
                }
                case 66:
                {
                    CldAKeyCall.onAkeyCallClicked(getContext(), CM_Mode_A1.this, CM_Mode_A1.this);
                    break;
                }
                case 68:
                    loadMap();
                    break;
                case 69: {
                    isCheckOfflineUpdate = false;
                    CldOffLineMapHelper.enterOfflinemap(getContext(), 0);
                    break;
                }
                case 70: {
                    Intent intent = new Intent(getActivity(), CM_Mode_M48.class);
                    HFModesManager.createMode(intent, 0);
                    break;
                }
                // Opens M34 with request code 1000 only with live traffic support and valid GPS;
                // otherwise shows a prompt toast.
                case 71:
                case 72: {
                    if(NaviAppCtx.isSupportRcKuser() && NaviAppUtil.isGpsValid()) {
                        concealShowedLayer(0);
                        HFModesManager.createMode(new Intent(getContext(), CM_Mode_M34.class), 1000);
                    }else {
                        Toast.makeText(getActivity(), NaviAppUtil.getString(R.string.reportPrompt), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 73: {
                    HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 40;
                    HFModesManager.createMode(CM_Mode_S2.class, 0);
                    concealShowedLayer(35);
                    break;
                }
                // Banner label: cancels the pending hide, hides the banner and opens what NewsType
                // points to. Single messages open their item, and summaries open the message list
                // with Type extra 0, 1 or 2.
                case 74:
                    handler.removeMessages(10126);
                    HMIModeUtils.setLayerVisible(mode_A1, 75, false);
                    // Types 7 and 8 clear CldCloudMsgHelper.isShowA1 before dispatching.
                    if (NewsType == 7 || NewsType == 8) {
                        CldCloudMsgHelper.isShowA1 = false;
                    }
                    switch (NewsType) {
                    case 0:
                    case 7:
                        if (csMsg != null) {
                            HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36;
                            hmiGvp.position = -1;
                            Intent intentToMap = new Intent(getContext(), CM_Mode_B1.class);
                            long x = csMsg.getEnd().getX();
                            long y = csMsg.getEnd().getY();
                            String name = csMsg.getEnd().getName();
                            intentToMap.putExtra("x", x);
                            intentToMap.putExtra("y", y);
                            intentToMap.putExtra("name", name);
                            HFModesManager.createMode(intentToMap, 0);
                        }
                        break;

                    case 1:
                    case 2:
                        planRtAndNavigation();
                        break;
                    case 3: {
                        SystemFragment sf = new SystemFragment();
                        if (sm != null && getContext() != null)
                            sf.showSysMsg(sm, getContext());
                        break;
                    }
                    case 4:
                    case 8: {
                        Intent intentMyNews = new Intent(getContext(), CM_Mode_MyNews.class);
                        intentMyNews.putExtra("Type", 0);
                        HFModesManager.createMode(intentMyNews);
                        break;
                    }
                    case 5: {
                        Intent intentMyNews = new Intent(getContext(), CM_Mode_MyNews.class);
                        intentMyNews.putExtra("Type", 1);
                        HFModesManager.createMode(intentMyNews);
                        break;
                    }
                    case 6: {
                        Intent intentMyNews = new Intent(getContext(), CM_Mode_MyNews.class);
                        intentMyNews.putExtra("Type", 2);
                        CM_Mode_MyNews.isClick = true;
                        HFModesManager.createMode(intentMyNews);
                        break;
                    }
                    default:
                        break;
                    }
                    break;
                    
                // The GO buttons on the banner allow automatic navigation and plan the route from
                // the current message.
                case 75:
                case 76:
                case 77:
                    handler.removeMessages(10126);
                    //设置允许自动算路启动导航
                    HMIModeUtils.is_cld_auto_navitigation = true;
                    //取消掉桌面图层滚动
                    HMIModeUtils.setLayerVisible(mode_A1, 75, false);
                    //点击GO后计算路径开始导航去往目的地
                    planRtAndNavigation();
                    break;
                case 80:
                    HMIModeUtils.setLayerVisible(CM_Mode_A1.this, 32, false);
                    break;

                case 100170:
                case 100171:
                    HFModesManager.createMode(CM_Mode_A7.class);
                    break;
                case 100172:
                    HFModesManager.createMode(CM_Mode_A7.class);
                    break;
                default:
                    break;
                }
            }
        }

        /**
         * With the Wi-Fi AP connected, dialog 83 asks first and its answer calls startNavigation;
         * otherwise navigation starts directly.
         */
        private void planRtAndNavigation() {
            //开启热点,提示
            if (WifiApOp.isConnected()) {
                CldCustomDialogUtil.showDialog(getActivity(),
                        83, CM_Mode_A1.this);
                return;
            }
            startNavigation();
        }
    }
	
	/**
	 * Guidance notifications. For type 0 with TMC icons on, emulated arrivals hide the symbol and
	 * others are marked deleted. Type 1 drops the traffic widget and, with discounts on, the
	 * network up and coupons fetched, posts the coupon voice 3.5 seconds later. Returns false.
	 */
	class MHPOnNotifyInterface implements HPGuidanceAPI.HPOnNotifyInterface {
		@Override
		public boolean onNotify(int iNotifyType, Object ptParams) {
			if (iNotifyType == 0) {
				if (KClanKTMCHelper.isDrawTMCIcon) {
					HPGuidanceAPI.HPGDNTFParamsArrival params = (HPGuidanceAPI.HPGDNTFParamsArrival) ptParams;
					boolean bl = params.isBlEmu();
					if (bl) {
						params.setShowSymbol(false);
					} else {
						params.setDeleted(true);
					}
				}
			} else if (iNotifyType == 1) {
				if (kldtmcWidgetHelp != null) {
					kldtmcWidgetHelp.recycleWidget();
					// 取消Widget的绘制
					kldtmcWidgetHelp.cancelCTMCWidget();
					kldtmcWidgetHelp.deleteObserver(CM_Mode_A1.this);
					kldtmcWidgetHelp = null;
				}

				// 有优惠信息时延时播报优惠语音
				if(initializationBeansKey != null &&
						initializationBeansKey.isDiscountSalesValue() &&
						NaviAppUtil.isNetConnected()) {
					if(HMIGroupsCoupons.isGetCoupons) {
						HMIGroupsCoupons groupsCoupons = HMIGroupsCoupons.getInstatnce();
						String voiceStr = groupsCoupons.getCouponsPlayVoiceStr();
						if(!TextUtils.isEmpty(voiceStr)) {
							HFModesManager.sendMessageDelayed(null, 10082, voiceStr, null, 3500L);
						}
					}
				}
			}

			return false;
		}
	}

	/**
	 * Records the map scale index into the settings on most gestures, so it is saved with them. A
	 * pan during the whole view posts 10035.
	 */
	class OnGestureRecognizeListener extends HPGestureRecognizer.HPOnGestureRecognizeListener {
		@Override
		public boolean onPanEvent(HPVector2D current, HPVector2D delta) {
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			if(HMIMapSurround.isWholeView){
				sendEmptyMessage(10035);
			}
			return super.onPanEvent(current, delta);
		}

		@Override
		public boolean onFlingEvent(HPVector2D direction) {
			return super.onFlingEvent(direction);
		}

		@Override
		public boolean onSingleFingerDown(HPVector2D current) {
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			return super.onSingleFingerDown(current);
		}

		@Override
		public boolean onSingleFingerSingleTap(HPVector2D tocuhDownPos) {


			//热点服务
			HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(getApplication());
			// Tap coordinates go to the hotspot helper as ints. layicon is hidden while the
			// junction view shows, and 10036 goes to whichever mode is current.
			hotSpotHelper.clickHotspot((int)tocuhDownPos.getX(),(int)tocuhDownPos.getY());

			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());

			HPMapView pMapView = sysEnv.getMapView();
			boolean isDispJv = pMapView.isDisplayJV();
			if (isDispJv) {
				// 显示路口放大图时隐藏其图层
				HMIModeUtils.setLayerVisible(getCurrentMode(), 100219, false);
			}
			HFModesManager.getCurrentMode().sendEmptyMessage(10036);
			return super.onSingleFingerSingleTap(tocuhDownPos);
		}

		@Override
		public boolean onPinchEvent(float degrees, float scale, float velocity,
				HPVector2D center) {

			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			
			//热点服务
			HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(getApplication());
			if(isZoomBegin){
				hotSpotHelper.zoom(scale);
				lastScale = scale;
				isZoomBegin = false;
			}else{
				// When isZoomBegin is set, the raw pinch scale is passed on and kept in lastScale.
				// The other branch passes the scale relative to that stored value, e.g. 1.5 after
				// a stored 1.2 gives 1.25, and then stores the new scale.
				hotSpotHelper.zoom(scale/lastScale);
				lastScale = scale;
			}

			return super.onPinchEvent(degrees, scale, velocity, center);

		}

		@Override
		public boolean onPinchEventBegin(HPVector2D point1, HPVector2D point2) {
			isZoomBegin = true;
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			return super.onPinchEventBegin(point1, point2);
		}

		@Override
		public boolean onPinchEventEnd() {
			// Pinch end, double tap and two-finger tap all mark the map as touched.
			HMIModeUtils.isTouchMap = true;
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			return super.onPinchEventEnd();
		}

		@Override
		public boolean onSingleFingerDoubleTap(HPVector2D prevous,HPVector2D current ) {
			HMIModeUtils.isTouchMap = true;
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			return super.onSingleFingerDoubleTap(prevous,current);
		}

		@Override
		public boolean onMultiFingersSingleTap(HPVector2D point1, HPVector2D point2) {
			HMIModeUtils.isTouchMap = true;
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			return super.onMultiFingersSingleTap(point1, point2);
		}
	}

	/**
	 * 车道线绘制
	 */
	public class MirrorReflect implements HFBaseWidget.HFOnWidgetDrawInterface {
	    /**
	     * Draws up to 6 lane icons centered in the widget, spaced by the width of drawable 50240.
	     * For example, a 300-wide widget with spacing 40 and 4 lanes starts at 70 and draws at 70,
	     * 110, 150 and 190. A lane without a drawable is skipped without advancing, and no lanes
	     * hides both images. Returns false.
	     */
	    @Override
	    public boolean onDraw(HFBaseWidget sender, Canvas canvas) {
	    	
	    	HFImageWidget img = (HFImageWidget) HMIModeUtils.findWidgetByName(CM_Mode_A1.this, "imgBGLane_Information");
	        HFImageWidget img_ = (HFImageWidget) HMIModeUtils.findWidgetByName(CM_Mode_A1.this, "imgBGLane_Information_");
	        
            HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
            HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);
            
            int laneNums = gdInfo.getJv().getNumOfLanes();
            if(laneNums > 0) {
                if(laneNums > 6) {
                    laneNums = 6;
                }
	        	img.setVisible(true);
	            img_.setVisible(true);
	            
            	int space = HFModesManager.getDrawable(50240).getBounds().width(); 
                int left = (sender.getBound().getWidth()-(space * laneNums))/2;
                for (int i = 0; i < laneNums; i++) {

                    byte type = gdInfo.getJv().getByteLaneStates(i);
                    int laneImage = HMIMapSurround.getLaneImage(type);
                    Drawable drawable = HFModesManager.getDrawable(laneImage);
                    if(drawable != null) {
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        Bitmap bitmap = bd.getBitmap();
                        canvas.drawBitmap(bitmap, left, 0, new Paint());
                        left  = left + space;  
                    }
                }
                
	        } else {
	        	img.setVisible(false);
	            img_.setVisible(false);
	        }
	        return false;
	    }
	}
	
		  // 整点、半点时检查是否需要播报
		  class OclockTimerTask extends TimerTask {
		      /**
		       * Runs every second once startOclockPlayTask schedules it, and acts only with the
		       * on-time setting on, a route and valid GPS. A failure to read the time reschedules
		       * the task.
		       */
		      @Override
		      public void run() {
		            
	                if (initializationBeansKey.isRingOnTimeValue() &&
	                		HMIMapSurround.isPlanedRoute(sysEnv)
	                        &&NaviAppUtil.isGpsValid()
	                ) {
	                	int[] times = new int[2];
	                	try {
	                		times = HMIModeUtils.getCurrentTime();
						} catch (Exception e) {
							startOclockPlayTask();
							e.printStackTrace();
						}
	                	System.out.println("times【0】--" + times[0]);
	                    System.out.println("times【1】--" + times[1]);
	                    
	                    // Each such minute is seen about 60 times. For example, at 14:30 the first
	                    // tick with no voice playing announces and records "14:30", and later
	                    // ticks find it and skip. If voice was playing, the key is not recorded
	                    // and the next tick tries again.
	                    if(times[1] == 0 || times[1] == 30){
	                    	
	                        if(initializationBeansKey.isRingOnTimeValue() && HMIMapSurround.isPlanedRoute(sysEnv)) {
	                        	HPVoiceAPI voiceAPI_ = mSysEnv.getVoiceAPI();
	                        	boolean isplay = voiceAPI_.isPlaying();
	                        	System.out.println("isplayisplay--" + isplay);
	                        	if(oClockList.contains(times[0] + ":" + times[1])) {
	                        		System.out.println("isPlayedOclockisPlayedOclock--" + "oClockList.size()" +
	                        				oClockList.size() + "true");
	                        	}else {
	                            	System.out.println("isPlayedOclockisPlayedOclock--" + "未进行整点播报");
	                        	}
	                        	// The announcement plays only when this hour and minute are not yet
	                        	// in oClockList and no voice is playing. The list is cleared first.
	                        	if(!oClockList.contains(times[0] + ":" + times[1])) {
	                        		oClockList.clear();
		                            if(!voiceAPI_.isPlaying()) { 
		                            	oclockPlayContentDeal(times[0], times[1]);
		                            }
	                        	}
	                        }
	                    }
	                }
		      }
		  }
}
