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

/**
 * Because this class implements java.util.Observer, it receives update calls from every Observable
 * it has been added to. Those calls arrive on the thread that notifies, not necessarily the UI
 * thread.
 */
public class CM_Mode_A1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId,Observer {
	/**
	 * A single static slot shared by every instance. Whichever instance assigns it last replaces
	 * any earlier one, and the reference stays reachable for as long as the class is loaded.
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
	 * The path is read once, when the instance is built. If NaviAppCtx reports a different path
	 * later, this instance does not see the change.
	 */
	private String systemDataFilePath = NaviAppCtx.getSystemDataFilePath();
	/**
	 * Static flags like this one are shared across all instances and survive the fragment being
	 * recreated. Each new instance sees whatever value was last written, not the initial one.
	 */
	public static boolean isSamePosition = true;
	/**
	 * This is shared static state, so there is only one slide menu reference across all instances.
	 */
	public static HFSlideMenu mSlideMenu = null;
	public static Map<String, String> modeMap = new HashMap<String, String>();
	private String currentKcode = "";
	private int ornViewMode = 0;
	private int operationType = -1;
	private boolean isShowControls = true;
	public static String newsMapVersion = "-1";

	private HFImageWidget imgFunction = null;
	private HFLabelWidget lblStarNum = null;
	
	// 平台离线地图
	private HFLayerWidget layOfflineMaps = null;
	private HFLabelWidget lblOfflineMaps = null;
	private HFLabelWidget lblCloudShare = null;

	public static boolean isDisplayOffline = true;
	public static boolean isCheckOfflineUpdate = true;
	
	private int NewsType = 0;

	// 先锋
	private HFImageWidget imgPioneer = null;
	// wifi创建控件
	private HFImageWidget imgWireless = null;

	/**
	 * This Timer is created when the instance is constructed, and java.util.Timer starts its
	 * background thread right away. That thread keeps running until cancel() is called on it.
	 */
	private Timer voiceTimer=new Timer();
	
	/**
	 * Static, so every instance of this fragment shares one one-key call helper.
	 */
	private static CldAKeyCall cldAKeyCall = null;
	
	private boolean isFirstFlag = true;
	
	private boolean isFirstUpdate = true ;
	
	/**
	 * Public and static, so any class can read or overwrite this value between instances.
	 */
	public static String QRurl= "";
	
	/**一键拨号请求Id*/
	private static final int REQUEST_ID_UPLOAD_EVENT = 1000;
	
	private boolean isHasRoute = false;
	
	private boolean isDialogShow = false;
	
	private boolean isShowContinueNavigationDialog = false;

	private boolean isHideCenterCtrls = true;

	private int[] willHidedLayers = null;

	private HPDefine.HPWPoint gtRCstartPoint = null;

	private HPMathAPI hpMathAPI = null;

	private int showingLayerId = 0;
	
	public HFBaseWidget widgetImgUpdate;
	
	public static HFBaseWidget widgetImgUpdate_;

	HFImageWidget imgZoomIn;
	HFImageWidget imgZoomOut;
	HFButtonWidget zoomIn;
	HFButtonWidget zoomOut;

	private boolean isZoomBegin;
	private float lastScale;

	/**
	 * Plain decimal widget IDs, numbered from 1 to 53 in sequence.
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
	 * The hex IDs continue the decimal numbering above: 0x36 through 0x41 are 54 through 65, so
	 * this group fills the gap between 53 and the plain 66 used for the one-key call button.
	 */
	public static final int WIDGET_ID_IMG_UPDATE = 0x00000041;

	/**
	 * These four layer IDs are public static, so other classes can refer to them directly, unlike
	 * most IDs here.
	 */
	public static final int WIDGET_ID_LAY_CTMCWIDGET_Y = 0x00000036;

	public static final int WIDGET_ID_LAY_CTMCWIDGET_N = 0x00000037;

	public static final int WIDGET_ID_LAY_CTMCWIDGET_HIGHWAY_Y = 0x00000038;

	public static final int WIDGET_ID_LAY_CTMCWIDGET_HIGHWAY_N = 0x00000039;

	private static final int WIDGET_ID_BTN_CTMCWIDGET_Y_SWITCH = 0x0000003a;

	private static final int WIDGET_ID_BTN_CTMCWIDGET_N_SWITCH = 0x0000003b;

	private static final int WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_Y_SWITCH = 0x0000003c;

	private static final int WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_N_SWITCH = 0x0000003d;

	private static final int WIDGET_ID_LAY_CTMC_SWITCH = 0x0000003e;

	private static final int WIDGET_ID_BTN_CTMC_SWITCH = 0x0000003f;

	private static final int WIDGET_ID_IMG_CTMC_SWITCH = 0x00000040;

	private static final int WIDGET_ID_BTN_AKEYCALL_CALL = 66;

	private KLDTMCWidgetHelp kldtmcWidgetHelp = null;
	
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

	private Timer tmcTime = null;
	
	/**
	 * The social service is obtained at construction with a fixed descriptor and the SOCIAL
	 * request type. It exists before any view is set up.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	protected String districtName = null;

	protected String poiName = null;
	
	private CldNewsApi cldNewsApi;
	
	private int lastType = 0;

	private boolean isGetRc = false;
	
	private int countGetRcStatus = 0;

	private String currentParentDistrictName = "";

	private int currentParentId = 0;

	/**
	 * Unlike the other points, which start as null, this one is allocated up front. Code can write
	 * into it without checking for null first.
	 */
	private HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
	private OclockTimerTask oclockTimerTask = null;
	/**
	 * This list starts empty rather than null, so it can be iterated before anything is added.
	 */
	private List<String> oClockList = new ArrayList<String>();
	int qr_condition = 0;
	HPRoutePlanAPI.HPRPPosition qr_startPosition = null;
	HPRoutePlanAPI.HPRPPosition qr_destinationPosition = null;
	HPRoutePlanAPI.HPRPPosition qr_passPosition = null;
	private CldSystemMsg sm;
	private CldShareNewCount csnc;
	private boolean isGettingShareInfos;
	private CldAkeyCallMsg akeyMsg;
	private CldShareMsg csMsg;
}
