/*
 * Shows the detail panel for one selected map point inside the B2 map mode. The point comes either
 * from a list chosen earlier or from a hotspot the user taps; for a list, hmiGvp.position packs
 * the source category and the index as category*1000+index. onInit loads the list from the intent,
 * a shared store or the search engine, fills one bottom panel (a POI bubble, a K-fellow panel or
 * one of two road-event panels) and centers the map, while the before and after buttons walk the
 * list by changing that same position value. Taps, pans and engine callbacks arrive as mode
 * messages handled by HMIOnMessageListener, and asynchronous name lookups return through the
 * handler field as messages 50000 and 50001. From the panel the user can plan a route through the
 * point, save it, share it or open further detail modes; onStop, onReEnter and onClose save and
 * restore the center, list position and scale around leaving the mode.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.navi.ui.utils.CldFavoritesUtil;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.navi.ui.utils.UserOpRoute;
import com.belbetra.cm.norvitia.CldNorvitiaApi;
import com.belbetra.cm.online.api.CldKUserUtil;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.cm.share.CldUMengShare;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIGroupsCoupons;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.HMITypeCode;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CLDNearHotel;
import com.belbetra.navicm.entity.CldEventBean;
import com.belbetra.navicm.entity.CldEventDetailBean;
import com.belbetra.navicm.entity.CldNearByentity;
import com.belbetra.navicm.entity.CldNearListBean;
import com.belbetra.navicm.entity.CldSharePosBean;
import com.belbetra.navicm.entity.CldShareTypeFactory;
import com.belbetra.navicm.entity.GroupIndexData;
import com.belbetra.navicm.entity.HPAddressBookItemBean;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.ViewLoad;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.navicm.hotspot.HotSpotHelper;
import com.belbetra.navicm.timer.CldTimerHelper;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldMyNewsgroup;
import com.belbetra.navicm.util.CldMyRouteNews;
import com.belbetra.navicm.util.search.net.PoiEntity;
import com.belbetra.norvitia.CldNorvitiaInfo;
import com.belbetra.ols.api.CldKBDevelopAPI;
import com.belbetra.ols.sap.bean.CldSapKBDParm;
import com.belbetra.ols.sap.bean.CldSapKPParm;
import com.belbetra.wifiap.WifiApOp;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapEvent;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnAlertSelectId so that every dialog or alert opened here with this mode as listener
 * reports its choice back to onDialogItemClick, keyed by the dialog id passed when it was shown.
 */
public class CldModeB2 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {

    private static final String TAG = "CldModeB2";

    /**
     * Ids handed to HMIModeUtils.initControl in initControls and matched again in the switch of
     * HMIOnCtrlClickListener.onClick. Several ids share one branch there, such as the up arrow and
     * the collapsed gold background, which both expand the POI panel.
     */
    private static final int WIDGET_ID_IMG_POI_UP_ARROW = 1;
    private static final int WIDGET_ID_IMG_POI_BELOW_ARROW = 2; // 判断点击的是非箭头图片，从而展开进入详情
    private static final int WIDGET_ID_BTN_POI_UP_DETAILS = 3;
    private static final int WIDGET_ID_BTN_POI_BELOW_DETAILS = 4;
    private static final int WIDGET_ID_BTN_ROADDETAILS = 5;
    public static final int WIDGET_ID_BTN_DESTINATION = 6;
    public static final int WIDGET_ID_BTN_DESTINATION_ = 7;
    public static final int WIDGET_ID_BTN_ORIGIN_ = 8;
    public static final int WIDGET_ID_BTN_THROUGH_ = 9;
    public static final int WIDGET_ID_BTN_ORIGIN = 10; // 设为起点
    public static final int WIDGET_ID_BTN_COLLECTION = 11; // 我的收藏
    public static final int WIDGET_ID_BTN_THROUGH = 12;
    private static final int WIDGET_ID_BTN_SENDCAR = 13; // 发送
    private static final int WIDGET_ID_BTN_KWAY = 14;
    private static final int WIDGET_ID_BTN_SHARE = 15;
    private static final int WIDGET_ID_BTN_NEAR = 16;
    private static final int WIDGET_ID_BTN_NEAR_ = 17;
    private static final int WIDGET_ID_BTN_RE = 18;
    private static final int WIDGET_ID_BTN_RETURN = 19;
    private static final int WIDGET_ID_BTN_AFTER = 20;
    private static final int WIDGET_ID_BTN_BEFORE = 21;
    private static final int WIDGET_ID_BTN_FUCK = 22;
    private static final int WIDGET_ID_IMG_DH = 23;

    private static final int WIDGET_ID_IMG_BGGOLD1 = 24;
    private static final int WIDGET_ID_IMG_BGGOLD = 25;
    private static final int WIDGET_ID_IMG_BGBBOTTOM_ = 26;
    private static final int WIDGET_ID_IMG_BGBBOTTOM = 27;
    private static final int WIDGET_ID_IMG_ROADCONSTRUCTION = 28;
    private static final int WIDGET_ID_BTN_SENDTOCAR1 = 29; // 发送
    private static final int WIDGET_ID_BTN_KWAY1 = 30; // k路界面

    private static final int WIDGET_ID_BTN_DESTINATION1 = 31; // 去这里
    
    //小黄包面板
    HFLayerWidget layGoldfinger;
    // 左滑小黄包面板
    HFLayerWidget layGoldfinger1;
    HFLayerWidget layLocation;// ICON箭头面板
    HFLayerWidget layTitle;// 顶部面板
    HFLayerWidget layCenterControl;
    HFLayerWidget laySatellite;
    HFLayerWidget layicon;
    HFLayerWidget layFunction;
    // 右滑路况小黄包面板
    HFLayerWidget layBbottom;
    HFLayerWidget layBbottom_;
    HFLayerWidget layRoadConstruction;
    /**
     * One listener instance is shared by every control set up in initControls, so all widget
     * clicks of this mode pass through its single switch after the common handler has had its
     * turn.
     */
    HMIOnCtrlClickListener listener;
    HFLabelWidget lblAddressd;
    HPRoutePlanAPI routePlanAPI;
    private HPGlobalVars hp_gvp;
    HFButtonWidget btnKeyCall = null;
    /**
     * Shared global variables. Their position field encodes the entry category as position/1000
     * and the list index as position%1000; for example 1003 is item 3 of the nearby list (category
     * 1). The display, navigation and lifecycle methods below all read or write it.
     */
    private HMIModeUtils.HMIGlobalVars hmiGvp = null;
    private ArrayList<CldMyNewsgroup.RouteNewsinfo> mywholeRoutenews = new ArrayList<CldMyNewsgroup.RouteNewsinfo>();
    /**
     * Road event on display. displayLstInfor sets it for category 6 and showHotSpot sets it for a
     * tapped RC or REPORT hotspot; message 10094 reads it again when the requested detail arrives,
     * and the road-details button passes it to the detail request.
     */
    private CldEventInfo currentCldEventInfor=null;
    private CldEventBean currentCldEventBean=null;
    private CldSapKPParm.CldKFellow kUserInfo=null;
    /**
     * Route action in progress: 0 start, 1 destination, 2 pass-through, the same codes as the type
     * switch in planRoute. It stays -1 until a route button or dialog sets it. The handler reuses
     * it when an asynchronous name lookup of type 2 returns, so it has to be set before that
     * lookup starts.
     */
    private int operateType = -1;
    private Resources resources = null;
    private GroupIndexData groupIndexData=null;
    /**
     * Filled by getLstTatal from the entry intent (category 1 here, category 10 in listBuyings).
     * getCurrentPOI indexes into it with position%1000, and the details button reads it again
     * through clickPostion.
     */
    private List<CldNearByentity> nearList=null;
    private ArrayList<CldSapKBDParm.CldNearCoupon> listBuyings = null;
    public String currentKcode = "";// 当前位置k码
    /**
     * Read from the intent for the default search category. When it is non-empty, displayLstInfor
     * shows the POI as crossRoadsName-poiName and jumpToS6 strips that prefix off again before
     * opening the detail mode.
     */
    public String crossRoadsName="";
    private HPSysEnv mSysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    /**
     * Cancelled in onDestroy. The periodic GPS refresh is driven by mCldTimerHelper, which onStop
     * and onClose stop separately.
     */
    public Timer timer = new Timer();
    TimerTask gpsGask = null;
    /**
     * Event details taken from the intent's eventInfor bean in getLstTatal. For category 6,
     * getCurrentPOI turns the selected entry into a CldEventInfo.
     */
    private CldEventDetailBean[] arrEvnetInfos = null;// 主要用于请求详情刷新
    private  HPPOISearchAPI  pPOISearchApi;
    private ViewLoad viewLoad = null;
    /**
     * Set true once a district lookup has finished, whether through getDistrictStr, a district
     * label update or message 10048, and set false when panning starts. The near and details
     * actions do nothing, or show a wait toast, while it is false.
     */
    private boolean isGetAear = false;
    protected String sharePoiName = "";
    protected String districtName;// 本地区域名称
    private ArrayList<PoiEntity> netPoiList;
    /**
     * Copies saved in onStop and restored in onReEnter. A point whose coordinates are both zero
     * counts as not set and is not restored.
     */
    private HPDefine.HPWPoint mNearPoint = new HPDefine.HPWPoint();
    private HPDefine.HPWPoint mCurrentPonit =new HPDefine.HPWPoint();
    /**
     * hmiGvp.position as saved in onStop. It starts at -2 so that onReEnter, which restores only
     * values of -1 or more, leaves the position alone if onStop never ran.
     */
    private int currentPosition=-2;
    private InitializationBeansKey initializationBeansKey=null;
    /**
     * True while getPoiAndDistrict waits for both share lookups. Message 10114 acts only while it
     * is set; the 10114 success path and the 10115 timeout both clear it.
     */
    private boolean isGettingShareInfos;
    //CldTimerHelper for handling GPS signal class member definitions
    public CldTimerHelper mCldTimerHelper = null;
    /** The message id lst. */
    private List<Integer> msgIdLst = new ArrayList<Integer>();
    /** The period lst. */
    private List<Long> periodLst = new ArrayList<Long>();
    /**
     * Keeps the district from being appended to lblPlace more than once for the same K-fellow.
     * showHotSpot resets it for each fellow, and updateDistrictOrPoiName sets it after appending.
     */
    private  boolean setKDistrictName;
    /**
     * Hotspots offered in the multi-choice alert. onDialogItemClick case 53 picks one by its
     * button index, after checking the index is inside the list.
     */
    private List<HotSpot> listHotSpots;

    //友盟分享
    private  UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share", RequestType.SOCIAL);

    /**
     * scaleIndex and scale3DIndex hold the map's own scale indexes saved by keepScaleSize, while
     * the current* pair holds the values it forces onto the map. All start at -1: keepScaleSize
     * replaces a negative current* value with 2, and setScaleSize restores nothing for a saved
     * value of 0 or less.
     */
    private int scaleIndex=-1;
    private int scale3DIndex=-1;
    private int currentScaleIndex=-1;
    private int currentScale3DIndex=-1;

    private ArrayList<CldSapKBDParm.CldNearBean> cldNearBeanList = new ArrayList<CldSapKBDParm.CldNearBean>();
    private List<CldSapKBDParm.CldNearBean> hotels=null;
    /**
     * Entry count of the list from getLstTatal. beforeAndAfterBtnStatus and clickNext use
     * lstMaxNum - 1 as the last valid index.
     */
    private int lstMaxNum = 0;
    /**
     * Original top edges of the bottom panels and the top and bottom of the icon and arrow layers,
     * captured once by initHeight. setIconPosition always computes from these saved values, not
     * from a bound it has already moved, so repeated calls do not drift.
     */
    int goldfingerTop = 0;
    int goldfingerTop1 = 0;
    int iconBottom = 0;
    int arrowBottom = 0;
    int kFriendTop = 0;
    int reportTop = 0;
    int iconTop = 0;
    int arrowTop = 0;
    int roadTop = 0;
    int currentModeFlag=-1;
    /**
     * Which list the details button consults: 1 for the nearby list and 5 for network search
     * results, with clickPostion as the index inside it. getCurrentPOI writes both while reading
     * the current entry.
     */
    private int comeInPostion=0;
    private int clickPostion=0;
    private CldNearByentity cldNearByentity_=null;
    /**
     * Coordinates of the last entry read by getCurrentPOI, used as the bubble point. They keep
     * their old values when the current position matches no entry.
     */
    private long hPoiX=0;
    private long hPoiY=0;
    /**
     * Replaced in getLstTatal by the list held in HMIModeUtils.kFellows for category 12.
     */
    private ArrayList<CldSapKPParm.CldKFellow> kFellows=new ArrayList<CldSapKPParm.CldKFellow>();
    private CldSapKPParm.CldKFellow kFellow=null;
    /**
     * True between the start of a pan and its stop, a key-up or a multi-finger tap. While it is
     * true, message 10027 skips the name refresh and jumpToS6 does nothing.
     */
    boolean istranslate = false;


    @Override
    protected String getModeName() {
        // Names the layout this mode loads; every widget and layer name looked up in initControls
        // and the display methods refers to it.
        return "B2.lay";

    }

    @Override
    protected boolean onInit() {
        // The order matters: the engine objects come first because initMapView uses hp_gvp, the
        // layers must be found before initLayersId and initHeight read them, and initHeight must
        // run before any call to setIconPosition. setDisplayData needs the engine ready so it can
        // load the list and pick the current entry.
        mSysEnv = NaviAppCtx.getHPSysEnv();
        hmiGvp = (HMIModeUtils.HMIGlobalVars)mSysEnv.getHmiGvp();
        hp_gvp = mSysEnv.getGlobalVars();
        resources = getContext().getResources();
        routePlanAPI = mSysEnv.getRoutePlanAPI();
        pPOISearchApi=mSysEnv.getPOISearchAPI();
        initializationBeansKey=HMIModeUtils.initializationBeansKey;
        initMapView();
        HMIModeUtils.setModeNum(true, 0);
        initControls();
        initLayersId();
        initTimer();
        initHeight();
        setDisplayData();
        HMIModeUtils.displaySatelliteInfo(this);
        setIconPosition();
        return true;
    }

    /**
     * Takes the map view from the mode's map widget, puts it in cursor mode 1, and registers this
     * mode's pan, key, touch and gesture listeners on the shared map event object from the global
     * variables. onClose removes only the two panning listeners again.
     */
    private boolean initMapView() {
        // 1.获取mapwidget 对象
        mMapWidget = getMapWidget();
        if (mMapWidget != null) {
            // 2.获取mapview 对象进行相关操作
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
        }
        HPMapAPI.HPMapSysSettings out_pSysSettings = null;
        mMapView.getSysSettings(out_pSysSettings, null);

        HPMapEvent hPMapEvent = hp_gvp.getMapEvent();
        hPMapEvent.setOnPanningStartListener(new HMIOnPanningStartInterface());
        hPMapEvent.setOnPanningStopListener(new HMIOnPanningStopInterface());
        hPMapEvent.setOnKeyUpListener(new HmiOnKeyUpInterface());
        hPMapEvent.setOnKeyDownListener(new HmiOnKeyDownInterface());
        hPMapEvent.setOnTouchListener(new OnToucnListener());
        hp_gvp.setGestureRecognizerListener(new onGestureRecognizeListener());
        return true;
    }

    protected void initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        // A single listener instance is kept in a field and passed to every initControl call below
        // and to the common controls.
        listener = new HMIOnCtrlClickListener();
        layTitle =HMIModeUtils.findLayerByName(this, "layTitle");
        layLocation = HMIModeUtils.findLayerByName(this, "layLocation");
        layicon=HMIModeUtils.findLayerByName(this, "layicon");
        layGoldfinger = HMIModeUtils.findLayerByName(this, "layGoldfinger");
        layGoldfinger1 = HMIModeUtils.findLayerByName(this, "layGoldfinger1");
        laySatellite=HMIModeUtils.findLayerByName(this, "laySatellite");
        layCenterControl=HMIModeUtils.findLayerByName(this, "layCenterControl");
        layFunction=HMIModeUtils.findLayerByName(this, "layFunction");
        layRoadConstruction = HMIModeUtils.findLayerByName(this, "layRoadConstruction");
        layBbottom = HMIModeUtils.findLayerByName(this, "layBbottom");
        layBbottom_ = HMIModeUtils.findLayerByName(this, "layBbottom_");
        lblAddressd =(HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblAddressd");
        // The common map controls are set up first; onClick later gives
        // HMIModeUtils.onCommClickHandler the first chance at every click and stops if it reports
        // the click handled.
        HMIModeUtils.initCommonControls(this,listener);
        HMIModeUtils.initControl(WIDGET_ID_BTN_RETURN, this,
                "btnReturn", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_IMG_POI_UP_ARROW, this,
                "imgUparrow1", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_IMG_POI_BELOW_ARROW,this, "imgUparrow2", listener,
                true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_SENDCAR, this,
                "btnSendCar", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_SENDTOCAR1, this,
                "btnSendCar1", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KWAY, this, "btnKWay",
                listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_KWAY1, this, "btnKWay1",
                listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_SHARE, this, "btnShare",
                listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_POI_BELOW_DETAILS, this,
                "btnDetails1", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_POI_UP_DETAILS, this,
                "btnDetails", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_DESTINATION, this, "btnDestination",
                listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_DESTINATION1, this, "btnDestination1",
                listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_THROUGH_, this,
                "btnThrough1", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_THROUGH, this,
                "btnThrough1", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_ORIGIN_, this,
                "btnOrigin1", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_ROADDETAILS, this, "btnTrue_",
                listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_RE, this, "btnRe", listener,
                true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_AFTER, this, "btnAfter",
                listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_BEFORE, this, "btnBefore",
                listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_NEAR, this,
                "btnSurround", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_NEAR_, this,
                "btnSurround1", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_IMG_DH, this,
                "imgDH", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_IMG_BGGOLD1, this,
                "imgBGGold1", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_IMG_BGGOLD, this,
                "imgBGGold", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_IMG_BGBBOTTOM_, this,
                "imgBGBbottom_", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_IMG_BGBBOTTOM, this,
                "imgBbottom", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_IMG_ROADCONSTRUCTION, this,
                "imgRoadConstruction", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_FUCK, this,
                "btnFuck", listener, true, true);
        // The call button is not given an id or the listener here; setIconPosition only toggles
        // its visibility together with the icon layer.
        btnKeyCall = (HFButtonWidget) HMIModeUtils.findWidgetByName(this,
                "btnKeyCall");
        HMIModeUtils.initControl(WIDGET_ID_BTN_COLLECTION, this, "btnMyCollect",
                listener, true, true);
        HFImageWidget imgKKCall = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgUparrow2");
        HMIModeUtils.setWidgetDrawable(imgKKCall, 53170);

    }

    /**
     * Inits the layers id 设置图层Id
     * 
     * 
     */
    protected void initLayersId() {
        // Starts from the base layout, then shows the collapsed POI panel for every category
        // except 6, whose road-event panels are chosen later by displayEvent.
        initWigetDisplay();
        //入口模块
        int position =hmiGvp.position/1000;
        System.out.println("initLayersId  HMIMODEACTIONId.ACTION_CURRENT_FROMMODE" + HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE);
        if (position == 6) {
            layGoldfinger.setVisible(false);
        } else {
            layGoldfinger.setVisible(true);
        }
        
    }

    /**
     * 发起路线算路
     * 
     * @param type 0 起点，1 终点，2 途经点
     */
    private void planRoute(int type, String name,int mCondition) {
        // type is operateType: 0 replaces the start, 1 routes from the current position to the
        // point, and 2 adds the point as a pass-through. Each path ends in CldRouteUtil.calcRoute
        // with mCondition, and HMIOnMessageListener handles route success and failure as messages
        // 10015 and 10017.
        switch (type) {
            case 0:
                setStarted(mCondition,name);
                break;
            case 1:
                setDestinationed(mCondition,name);
                break;
            case 2:
                setPassed(mCondition, name);
                break;
            default:
                break;
        }
    }

    /**
     * 起点算路
     */
    private void setStarted(int condition,String name) {
        // Without a planned route there is no destination to keep, so reTurnToA makes the point
        // the start and goes home. Otherwise the selected point (center mode 2) becomes the start,
        // the existing destination is read back from the route API, and user op 7 marks the
        // change.
        HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
        HPRoutePlanAPI.HPRPPosition destinationed = new HPRoutePlanAPI.HPRPPosition();
        if (!HMIMapSurround.isPlanedRoute(mSysEnv)) {
            reTurnToA();
        }else {
            HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
            mMapView.getCenter(2, sPoint);
            started.setName(name);
            started.setPoint(sPoint);
            HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
            pRpApi.getDestination(destinationed);
            UserOpRoute.getInstance().setUserOp(7);
            CldRouteUtil.calcRoute(this, started, null, destinationed, condition, 3);
        }
    }
    private void reTurnToA() {
        // The selected point (center mode 2) becomes the new start of an empty route. The map is
        // switched to cursor mode 0 and centered on that point, simulated GPS is turned off, any
        // route is cleared, the parameters are saved, and the mode stack goes back to A1.
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, wPoint);
        // 设置地图为浏览状态
        mMapView.setCursorMode(0);
        mMapView.setCenter(0, wPoint);
        mMapWidget.update(true);
        // 关闭模拟gps，恢复真实gps
        CldLocator.enableAGps(false);
        
        routePlanAPI.setStarted(wPoint, null);
        routePlanAPI.clearRoute();// 清除路线
        routePlanAPI.saveParams();
        HFModesManager.returnToMode("A1");
    }


    /**
     * 终点算路
     */
    private void setDestinationed(int condition,String name) {
        // Builds a route from the position at center mode 0, named with the my-location string, to
        // the selected point at center mode 2. Unlike the start and pass-through cases, no user op
        // is recorded.
        HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
        HPRoutePlanAPI.HPRPPosition destinationed = new HPRoutePlanAPI.HPRPPosition();

        HPDefine.HPWPoint sPoint =new HPDefine.HPWPoint();
        mMapView.getCenter(0, sPoint);
        started.setPoint(sPoint);
        String sCurPos = NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation);
        started.setName(sCurPos);
        HPDefine.HPWPoint dPoint =new HPDefine.HPWPoint();
        mMapView.getCenter(2, dPoint);
        destinationed.setName(name);
        destinationed.setPoint(dPoint);
        CldRouteUtil.calcRoute(this, started, null, destinationed, condition, 3);
    }
    /**
     * 途径点算路
     */
    private void setPassed(int mCondition, String name) {
        // Keeps the current route's start and destination from CldRoute and inserts the selected
        // point as the pass-through, tagging the operation with user op 1.
        HPRoutePlanAPI.HPRPPosition passed = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint  pPoint=new  HPDefine.HPWPoint();
        mMapView.getCenter(2, pPoint);
        passed.setName(name);
        passed.setPoint(pPoint);
        // 添加状态标识
        UserOpRoute.getInstance().setUserOp(1);
        CldRouteUtil.calcRoute(this, CldRoute.getStart(), passed,
                CldRoute.getDestination(), mCondition, 3);
    }

    /**
     * 异步获取地图点的名称，结果通过handler返回
     */
    private void getPoiInfor(HPDefine.HPWPoint wPoint_,int type,int mConditon) {
        // Starts an asynchronous name lookup at wPoint_ or, when that is null, at the center in
        // mode 1. type chooses what the handler does once the name comes back: 0 saves a favorite,
        // 1 opens details, 2 plans a route, and 3 only fills the name label. Only type 3 runs
        // without a progress text, and mConditon is carried along for the route case.
        HPDefine.HPWPoint wPoint;
        if (wPoint_ == null) {
            wPoint = HMIModeUtils.getCurrentModeCenterPoint(1);
        } else {
            wPoint = wPoint_;
        }
        String progressInfor="";
        boolean isShowProgress = true;
        switch (type) {
            case 0:
                progressInfor = "正在收藏...";
            break;
            case 1:
                progressInfor = "正在获取详情,请稍候...";
            break;
            case 2:
                // A route action of 2 (pass-through) shows the recalculating text instead of the
                // first-calculation text.
                if (operateType ==2) {
                    progressInfor="路径重新计算中...";
                }else {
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
        // Results of an earlier lookup that are still queued are dropped, so they cannot act on
        // this new request.
        handler.removeMessages(50000);
        handler.removeMessages(50001);
        viewLoad = new ViewLoad(wPoint, isShowProgress, progressInfor, type,mConditon);
        // Only the favorite and details lookups are marked delayed; route and silent lookups are
        // not.
        if (type == 0 || type == 1) {
            viewLoad.setDelay(true);
        }
        // The result returns to the handler as 50000 on success or 50001 on failure; the handler's
        // arg1 cases use the same 0 to 3 codes as type, and arg2 carries the route condition.
        viewLoad.setMsgWhatSucced(50000);
        viewLoad.setMsgWhatFail(50001);
        viewLoad.setHandler(handler);
        viewLoad.showAsyn();
    }

    /**
     * Returns {code, name}, where code is ret[0] of the district lookup at wPoint, or at the
     * center in mode 2 when wPoint is null. When the code is 0 or less, the name is the no-result
     * string and isGetAear becomes true; otherwise it is the adaptive district name of the id
     * found. 10048 is also the message id HMIOnMessageListener handles to write a district from
     * msg.obj.
     */
    private Object[] getDistrictStr(HPDefine.HPWPoint wPoint, boolean isCache) {
        Object[] objects = new Object[2];
        HPDefine.HPWPoint point = null;
        if (wPoint == null) {
            point = HMIModeUtils.getCurrentModeCenterPoint(2);
        } else {
            point = wPoint;
        }
        // Reset first, so a positive code leaves isGetAear false until the district label is
        // updated by another path.
        isGetAear=false;
        HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
        int[] ret = HMISearchUtils.getDistrictIDByCoord(point, lpDistrictID, 10048, null, isCache);
        CldLog.p("getDistrictStr--ret[0]" + ret[0]);
        objects[0] = ret[0];
        if (ret[0] <= 0) {
            isGetAear = true;
        } 
        if(ret[0] <= 0) {
            objects[1] = NaviAppUtil.getString(R.string.search_no_result);
        } else {
            String areastr = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv, lpDistrictID.getData(), false);
            areastr = NaviAppUtil.getPoiName(areastr);
            objects[1] = areastr;
        }
        return objects;
    }

    /**
     * Opens the nearby mode N1 for the selected point, but only once a district is known. It
     * records 18 as the current from-mode action and passes the point's coordinates and name. The
     * near button in onClick runs the same launch with an extra view-mode flag.
     */
    public void createSurroundMode() {
        if (isGetAear) {
            Intent intent = new Intent(getActivity(),
                    CM_Mode_N1.class);
            // When the previous action was 6, N1 is told that the user came from a search.
            if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 6) {
                intent.putExtra("lastAction", "searchAction");
            }
            String [] poiInfors=getPoiDestrictInfor(); 
            intent.putExtra("poiName", NaviAppUtil.getPoiName(poiInfors[0]));
            HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 18;
            // 点击附近
            HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
            mMapView.getCenter(2, cPoint);
            intent.putExtra("pointX", cPoint.getX());
            intent.putExtra("pointY", cPoint.getY());
            HFModesManager.createMode(intent);
        }
    }

    /**
     * Returns {name, district} read from whichever POI panel is visible: labels 4 and 5 of the
     * expanded panel, or labels 1 and 2 of the collapsed one. The collapsed panel is checked last,
     * so it wins if both are visible; with neither visible both strings stay empty.
     */
    public String [] getPoiDestrictInfor() {
        String poiNameStr = "";
        String poiDestrictStr = "";
        String [] poiInfos = new String[2];
        if (layGoldfinger1.getVisible()) {
            HFLabelWidget lblPoiDistrict = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblAddress5");
            HFLabelWidget lblPoiName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblAddress4");
            poiDestrictStr = lblPoiDistrict.getText().toString();
            poiNameStr = lblPoiName.getText().toString();
        }
        if (layGoldfinger.getVisible()) {
            HFLabelWidget lblPoiDistrict = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblAddress2");
            HFLabelWidget lblPoiName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblAddress1");
            poiDestrictStr = lblPoiDistrict.getText().toString();
            poiNameStr = lblPoiName.getText().toString();
        }
        poiInfos[0] = poiNameStr;
        poiInfos[1] = poiDestrictStr;
        return poiInfos;
    }
    /**
     * Picks the view-mode button image from the map's view mode 0, 1 or 2 and enables both
     * view-mode controls. Any other mode leaves the image and enabled state as they were.
     */
    private void setViewModeDrawable() {
        HFImageWidget viewMode = (HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgDH");

        //判断当前地图的视图模式
        int currentViewMode= mMapView.getViewMode();
        if (currentViewMode==0) {
           
            HMIModeUtils.setWidgetDrawable(viewMode, 40840);
            HMIModeUtils.setWidgetEnabled(this, -1,
                    "imgDH", true);
            HMIModeUtils.setWidgetEnabled(this, -1,
                    "btnFuck", true);
        } else if (1==currentViewMode) {
          
            HMIModeUtils.setWidgetDrawable(viewMode, 40850);
            HMIModeUtils.setWidgetEnabled(this, -1,
                    "imgDH", true);
            HMIModeUtils.setWidgetEnabled(this, -1,
                    "btnFuck", true);
        } else if (2 == currentViewMode) {
            
            HMIModeUtils.setWidgetDrawable(viewMode, 41020);
            HMIModeUtils.setWidgetEnabled(this, -1,
                    "imgDH", true);
            HMIModeUtils.setWidgetEnabled(this, -1,
                    "btnFuck", true);
        }
       
    }

    private void setDisplayData() {
        // 根据入口模块标识显示
        lstMaxNum = getLstTatal();
        setViewModeDrawable();
        beforeAndAfterBtnStatus();

        CldLog.p("TAG--setDisplayData-lstMaxNum" + lstMaxNum);
        displayLstInfor();
        HMIModeUtils.setThroughWidgetEnable();
        HMIModeUtils.tryToUpdateKtmc(true);
        
    }
    private void beforeAndAfterBtnStatus() {
       
        // Enables the before and after buttons from the index position%1000 within lstMaxNum
        // entries. With 5 entries, index 0 disables only before, index 4 disables only after, and
        // a middle index enables both. One entry disables both, and an empty list leaves them
        // untouched.
        HFButtonWidget beforeBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_BEFORE);
        HFButtonWidget afterBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_AFTER);
        if (lstMaxNum > 0) {
            if (lstMaxNum == 1) {
               
                beforeBtn.setEnabled(false);
                afterBtn.setEnabled(false);
            } else {
                
                int position = hmiGvp.position % 1000;
                if (position == 0) {
                   
                    beforeBtn.setEnabled(false);
                    afterBtn.setEnabled(true);

                } else if(position == lstMaxNum - 1) {
                   
                    beforeBtn.setEnabled(true);
                    afterBtn.setEnabled(false);
                } else {
               
                    beforeBtn.setEnabled(true);
                    afterBtn.setEnabled(true);
                }
            
            }
        }
    
    }
    private void displayLstInfor() {
        // Shows the entry at hmiGvp.position: category 6 goes to displayEvent, 12 to
        // displayKFellowInfo, and every other category to displayPoiInfor with the name and
        // district from getCurrentPOI. The map is then centered on the entry's point.
        String poiName;
        String poiDistrict;
        HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
        // 显示详情数据
        int position = hmiGvp.position / 1000;
        CldLog.p("TAG--displayLstInfor-position" + position);
        Object[] objects = getCurrentPOI();        
        CldLog.p("TAG--objects" + objects);
        // getCurrentPOI leaves slot 0 null when the index is outside the list or the list is
        // missing, and then nothing changes on screen.
        if (objects == null || objects[0] == null) {
            return;
        }
            CldLog.p("TAG--objects  position" + position);
            switch (position) {
                case 6:// 路况
                    currentCldEventInfor = (CldEventInfo) objects[0];
                    if ((hmiGvp.position / 1000) == 6) {
                        if (currentCldEventInfor != null) {
                            displayEvent(currentCldEventInfor, currentCldEventInfor.Source, null);
                        }
                    }
                    mHPWPoint.setX((int) currentCldEventInfor.Start.getX());
                    mHPWPoint.setY((int) currentCldEventInfor.Start.getY());
                    // Forces the map scale for events opened with action 37; setScaleSize restores
                    // the saved scale in onClose.
                    keepScaleSize();
                    CldKtmcUtil.getInstance().update(false);
                break;
                case 12:// K友
                    kFellow = (CldSapKPParm.CldKFellow) objects[0];
                    if (kFellow != null) {
                        displayKFellowInfo(null, kFellow);
                    }
                    mHPWPoint.setX(kFellow.getX());
                    mHPWPoint.setY(kFellow.getY());
                    setPoiDisplayLay(false, false);
                    break;
                default:
                    HPPOISearchAPI.HPPOI poi = (HPPOISearchAPI.HPPOI) objects[0];
                    poiName = poi.getName();
                    poiDistrict = (String) objects[1];
                    mHPWPoint.setX(poi.getX());
                    mHPWPoint.setY(poi.getY());
                    CldLog.p("TAG--poiName  " + poiName);
                    CldLog.p("TAG--poi.getX()  " + poi.getX());
                    CldLog.p("TAG--poi.getY()  " + poi.getY());
                    // Example: crossRoadsName "Main St" and poi "Cafe" give "Main St-Cafe";
                    // jumpToS6 cuts at the first hyphen to get "Cafe" back.
                    if (crossRoadsName!=null&&crossRoadsName.length()>0) {
                        poiName = crossRoadsName+"-"+poiName;
                    }
                    displayPoiInfor(poiName, poiDistrict, mHPWPoint);
                break;
            }
            CldLog.p("TAG--displayLstInfor-mHPWPoint.getX()" + mHPWPoint.getX());
            // A point with both coordinates at zero or below is treated as missing, and the map is
            // not moved.
            if (mHPWPoint.getX() > 0 || mHPWPoint.getY() > 0) {
                CldLog.p("TAG--displayLstInfor-mHPWPoint.getY()" + mHPWPoint.getY());
                mMapView.setCenter(1, mHPWPoint);
                mMapWidget.update(true);
            }

    }

    private void displayPoiInfor(String poiName, String poiDistrict ,HPDefine.HPWPoint mHPWPoint ) {
        // Sets the name first, then the district: the given one when it is non-empty, otherwise a
        // synchronous lookup at the point, used only when its text is not the no-result string.
        updateDistrictOrPoiName(1, null, poiName, -1);
        if (TextUtils.isEmpty(poiDistrict)) {
            String district_="";
            Object[] objects_ = getDistrictStr(mHPWPoint, false);
            // Only a code of 0 or less yields a string here; a positive code leaves district_
            // empty and the label untouched.
            if ((Integer)objects_[0] <= 0) {
                district_=(String) objects_[1];
            }
            if (!TextUtils.isEmpty(district_) && !district_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                updateDistrictOrPoiName(0, district_, null, -1);
            }
        } else {
            updateDistrictOrPoiName(0, poiDistrict, null, -1);
        }
    }

    /**
     * 获取当前点击的详情信息
     * 
     * @return
     */
    private Object[] getCurrentPOI() {

        // Returns {entry, district-or-address} for the entry at hmiGvp.position, switching on the
        // category position/1000 and indexing with position%1000. Slot 0 holds an HPPOI except for
        // category 6 (a CldEventInfo) and 12 (a CldKFellow). As side effects it records the
        // entry's coordinates in hPoiX and hPoiY, sets comeInPostion and clickPostion for the
        // lists the details button reads, and hands the point to HMIModeUtils.setBubblePoint.
        Object[] objectValue = new Object[2];
        HPPOISearchAPI poiSearchApi = mSysEnv.getPOISearchAPI();
        int position = hmiGvp.position;
        CldLog.p("TAG--getCurrentPOI-position" + position);
        switch (position / 1000) {
            case 1:// 附近
                int maxNum = nearList.size();
                position = position % 1000;
                comeInPostion=1;
                if (position >= 0 && position < maxNum) {
                    CldNearByentity cldNearByentity = nearList.get(position);
                    HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                    poi.setX(cldNearByentity.getPoiX());
                    poi.setY(cldNearByentity.getPoiY());
                    poi.setName(cldNearByentity.getName());
                    clickPostion=position;
                    objectValue[0] = poi;
                    objectValue[1] = cldNearByentity.getDistrictName();
                    hPoiX= cldNearByentity.getPoiX();
                    hPoiY =cldNearByentity.getPoiY();
                }
                break;

            case 10:// 团购
                int maxNums = listBuyings.size();
                position = position % 1000;
                comeInPostion = 1;
                if (position >= 0 && position < maxNums) {
                    CldSapKBDParm.CldNearCoupon cldNearByentity = listBuyings.get(position);
                    HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                    // A group-buy entry is shown at the position, name and address of its first
                    // shop.
                    poi.setX((int)((CldSapKBDParm.CldNearBean) cldNearByentity.getShops().get(0)).getX());
                    poi.setY((int)((CldSapKBDParm.CldNearBean) cldNearByentity.getShops().get(0)).getY());
                    poi.setName(((CldSapKBDParm.CldNearBean) cldNearByentity.getShops().get(0)).getName());
                    clickPostion = position;
                    objectValue[0] = poi;
                    objectValue[1] =  ((CldSapKBDParm.CldNearBean) cldNearByentity.getShops().get(0)).getAddr();
                    hPoiX = ((CldSapKBDParm.CldNearBean) cldNearByentity.getShops().get(0)).getX();
                    hPoiY = ((CldSapKBDParm.CldNearBean) cldNearByentity.getShops().get(0)).getY();
                }
                break;
            case 4: // 导航景点
                // Category 4 reads result set 7 of the POI search engine, while the default case
                // reads result set 1.
                maxNum = pPOISearchApi.getResultNum(7);
                position = position % 1000;
                if (position >= 0 && position < maxNum) {
                    HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                    HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
                    pPOISearchApi.getNARItem(position, 1, poi, description);
                    objectValue[0] = poi;
                    objectValue[1] = description.getDistrictName();
                    hPoiX = poi.getX();
                    hPoiY = poi.getY();
                }
                break;
            case 5://联网搜索
              position = position % 1000;
              comeInPostion=5;
              CldLog.p("TAG--联网搜索联网搜索 netPoiList.size()"+(netPoiList == null ? 0 : netPoiList.size()));
              if (position >= 0 && netPoiList!=null && position < netPoiList.size()) {
                    PoiEntity poiEntity  = netPoiList.get(position);
                    HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                    poi.setX(poiEntity.getCldX());
                    poi.setY(poiEntity.getCldY());
                    poi.setName(poiEntity.getName());
                    clickPostion=position;
                    objectValue[0] = poi;
                    objectValue[1] =poiEntity.getAdress();
                    CldLog.p("TAG--poiEntity.getName()"+poiEntity.getName());
                    hPoiX= poiEntity.getCldX();
                    hPoiY =poiEntity.getCldY();
                }
                break;
            case 2:// 通讯录
                maxNum = groupIndexData.getAddressList().size();
                position = position % 1000;
                if (position >= 0 && position < maxNum) {
                    HPAddressBookItemBean addressbookItem = groupIndexData.getAddressList()
                            .get(position);
                    HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                    poi.setX((int)addressbookItem.getAddressPointX());
                    poi.setY((int)addressbookItem.getAddressPointY());
                    poi.setName(addressbookItem.getAddressName());
                    objectValue[0] = poi;
                    objectValue[1] = null;
                    hPoiX = addressbookItem.getAddressPointX();
                    hPoiY = addressbookItem.getAddressPointY();
                }
                break;

            case 9:// 附近商家
                Intent intent = getIntent();
                // The shop list is taken from the intent again here when it carries one, as
                // getLstTatal does.
                if (intent.hasExtra("shops")) {
                    cldNearBeanList = (ArrayList<CldSapKBDParm.CldNearBean>) intent.getSerializableExtra("shops");                    
                }                
                position = position % 1000;
                if (position >= 0&& cldNearBeanList!=null && position <  cldNearBeanList.size()) {
                    CldSapKBDParm.CldNearBean cldNearBean =  cldNearBeanList.get(position);
                    HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                    poi.setX((int)cldNearBean.getX());
                    poi.setY((int)cldNearBean.getY());
                    poi.setName(cldNearBean.getName());
                    clickPostion = position;
                    objectValue[0] = poi;
                    objectValue[1] = cldNearBean.getAddr();
                    hPoiX =  cldNearBean.getX();
                    hPoiY =  cldNearBean.getY();
                }
                
                break;
            case 7://最新路线新闻进入
                position = position % 1000;
                if (position >= 0  && position < mywholeRoutenews.size()) {
                    HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                    CldMyNewsgroup.RouteNewsinfo routeNewsinfo = mywholeRoutenews.get(position);
                    poi.setX((int)routeNewsinfo.EndPoint_lx);
                    poi.setY((int)routeNewsinfo.EndPoint_ly);
                    poi.setName(routeNewsinfo.EndPoint_name);
                    objectValue[0]=poi;
                    objectValue[1]=null;
                    hPoiX =poi.getX();
                    hPoiY =poi.getY();
                }
                break;
            case 6://路况
                position = position % 1000;
                // Each detail field is copied into a new CldEventInfo, so displayEvent receives
                // the same type as it does for a tapped event hotspot.
                if (position >= 0 && arrEvnetInfos!=null && position < arrEvnetInfos.length && arrEvnetInfos[position]!=null) {
                    CldEventDetailBean cldEventDetailBean = arrEvnetInfos[position];
                    CldEventInfo cldEventInfo = new CldEventInfo();
                    cldEventInfo.ID = cldEventDetailBean.getEventId();
                    cldEventInfo.Type = cldEventDetailBean.getEventType();
                    cldEventInfo.Reason = cldEventDetailBean.getEventReason();
                    cldEventInfo.Level = cldEventDetailBean.getEventLevel();
                    cldEventInfo.Source = cldEventDetailBean.getEventSource();
                    cldEventInfo.Start.setX(cldEventDetailBean.getStartPointX());
                    cldEventInfo.Start.setY(cldEventDetailBean.getStartPointY());
                    cldEventInfo.End.setX(cldEventDetailBean.getEndPointX());
                    cldEventInfo.End.setY(cldEventDetailBean.getEndPointY());
                    cldEventInfo.Property = cldEventDetailBean.getProperty();
                    cldEventInfo.StartTime = cldEventDetailBean.getEventDetailEventTime();
                    cldEventInfo.eventDesc.EventDesc = cldEventDetailBean.getEventDes();
                    cldEventInfo.eventDesc.DistDesc = cldEventDetailBean.getEventDescDistDesc();
                    cldEventInfo.eventDesc.RoadDesc = cldEventDetailBean.getEventDescRoadDesc();
                    cldEventInfo.eventDesc.StartDesc = cldEventDetailBean.getEventDescStartDesc();
                    cldEventInfo.eventDesc.EndDesc = cldEventDetailBean.getEventDescEndDesc();
                    cldEventInfo.eventDesc.Distance = cldEventDetailBean.getEventDescDistance();
                    objectValue[0]=cldEventInfo;
                }
                break;
            case 8://二维码生成的poi
                // A scanned code provides a display name and a K code; the point comes from
                // kCodeToWorld, and nothing is returned unless both extras are present.
                intent = getIntent();
                String qrPoiName_= intent.getStringExtra("QrPOIname");//扫码得到的poi显示的名称
                String qrPOInameKcode_ = intent.getStringExtra("QrPOInameKcode");
                if (qrPoiName_!=null&&qrPOInameKcode_!=null) {
                    HPDefine.HPWPoint poiPoint = mSysEnv.getCommonAPI().kCodeToWorld(qrPOInameKcode_);
                    HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                    poi.setX((int)poiPoint.getX());
                    poi.setY((int)poiPoint.getY());
                    poi.setName(qrPoiName_);
                    objectValue[0]=poi;
                    objectValue[1]=null;
                    hPoiX =poiPoint.getX();
                    hPoiY =poiPoint.getY();
                }
                break;
            case 11://酒店
                maxNum=hotels.size();
                position = position % 1000;
                if (position >= 0 && position < maxNum) {
                    CldSapKBDParm.CldNearBean mCldNearBean =hotels.get(position);                   
                    HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                    poi.setX((int)mCldNearBean.getX());
                    poi.setY((int)mCldNearBean.getY());
                    poi.setName(mCldNearBean.getName());
                    objectValue[0] = poi;
                    objectValue[1] = mCldNearBean.getAddr();
                    hPoiX =mCldNearBean.getX();
                    hPoiY =mCldNearBean.getY();
                }
                break;
            // Unlike the other cases, the K-fellow object itself is returned, and hPoiX and hPoiY
            // keep their previous values.
            case 12://K友
                position = position % 1000;
                if (position >= 0&&position<kFellows.size()&& kFellows!=null) {
                    CldSapKPParm.CldKFellow kFellow = kFellows.get(position);
                    objectValue[0]=kFellow;
                }                
                break;
            default:// 普通POI
                // For category 0 the whole position is the index, because position/1000 is 0. A
                // position of -1, set by the home button, matches no entry.
                int maxNum_ = poiSearchApi.getResultNum(1);
                if (position >= 0 && position < maxNum_) {
                    HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                    HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
                    poiSearchApi.getItem(position, poi, description);
                    objectValue[0] = poi;
                    objectValue[1] = description.getDistrictName();
                    hPoiX = poi.getX();
                    hPoiY = poi.getY();
                }
                break;
        }
        // Runs for every category, so the bubble follows the last recorded coordinates even when
        // no entry matched.
        HPDefine.HPWPoint bubblePoint = new HPDefine.HPWPoint();
        bubblePoint.setX(hPoiX);
        bubblePoint.setY(hPoiY);
        HMIModeUtils.setBubblePoint(bubblePoint);
        return objectValue;
       
    }

    /**
     * 获取入口点击模块POI总个数
     * 
     * @return
     */
    private int getLstTatal() {
        Intent intent;
        // Loads the list for the entry category from the intent, the route-news store, the shared
        // K-fellow list or the search engine, keeps it in a field for getCurrentPOI, and returns
        // its size. Category 8 always counts as one entry.
        int sum = 0;
        //入口标志
        int position =hmiGvp.position/1000;
        switch (position) {
            case 1:// 附近
                intent = getIntent();
                if (intent != null) {
                    CldNearListBean cldNearListBean = (CldNearListBean) intent.getSerializableExtra("nearListBean");
                    nearList= cldNearListBean.getNearList();
                    sum = nearList.size();
                }
                break;          
            case 10:// 团购
                intent = getIntent();
                if (intent != null) {
                    listBuyings = intent.getParcelableArrayListExtra("N11");
                }
                if (listBuyings != null && listBuyings.size() > 0) {
                    sum = listBuyings.size();
                }
                break;
            case 4: // 导航景点
                sum = pPOISearchApi.getResultNum(7);
                break;
            case 5://联网搜索
                intent = getIntent();
                if (intent != null) {
                    netPoiList =intent.getParcelableArrayListExtra("netPoiList");
                   
                }
                 if(netPoiList!=null&&netPoiList.size()>0){
                    sum=netPoiList.size();
                }
                break;
            case 6://路况
                CldEventBean cldEventBean = (CldEventBean) getIntent().getSerializableExtra("eventInfor");
                System.out.println("getPoiTatal--hmiGvp.position--" + hmiGvp.position);
                // The count comes from getRoadEventCount rather than from the array length, and
                // the array is kept only when both are positive.
                if (cldEventBean != null && cldEventBean.getCldEventDetails()!= null && cldEventBean.getCldEventDetails().length > 0 &&cldEventBean.getRoadEventCount()>0) {
                    System.out.println("CM_Mode_B1 --cldEventBean.getCldEventDetails()---" + cldEventBean.getCldEventDetails().toString());
                    sum = cldEventBean.getRoadEventCount();
                    arrEvnetInfos=cldEventBean.getCldEventDetails();
                }
                break;
            case 7://最新路线新闻进入全部路线新闻
                mywholeRoutenews = (ArrayList<CldMyNewsgroup.RouteNewsinfo>) CldMyRouteNews.GetWholeNewsList();
                if (mywholeRoutenews != null && mywholeRoutenews.size() > 0) {
                    sum = mywholeRoutenews.size();
                }
                break;
            case 8://二维码扫码
                sum = 1;
                break;
            case 11://酒店
                intent = getIntent();
                if(intent!= null){
                    CLDNearHotel mCLDNearHotel = (CLDNearHotel) intent.getSerializableExtra("hotels");
                    hotels=mCLDNearHotel.getHotels();
                    sum = hotels.size();
                }            
                break;
            case 12://K友
                intent=getIntent();
                if (intent!=null) {
                    // The field now holds the same list object as HMIModeUtils.kFellows, so
                    // getCurrentPOI indexes into that shared list.
                    kFellows=HMIModeUtils.kFellows;
                    sum=kFellows.size();
                }
                
                break;
            case 9:// 附近商家
                intent = getIntent();
                if (intent.hasExtra("shops")) {
                    cldNearBeanList = (ArrayList<CldSapKBDParm.CldNearBean>) intent.getSerializableExtra("shops");
                }
                sum = cldNearBeanList.size();
                break;       
            case 2:// 通讯录
                 groupIndexData = (GroupIndexData) getIntent().getSerializableExtra("addressDate");
                sum = groupIndexData.getAddressList().size();
                break;
            default:
                    // The default category is a plain search: the count comes from result set 1,
                    // and the optional cross-road name comes from the intent.
                    intent = getIntent();
                    sum = pPOISearchApi.getResultNum(1);
                    crossRoadsName=intent.getStringExtra("crossRoadsName");
                break;  
        }
        return sum;   
    }
   
    /**
     * 处理路况事件或是举报事件数据进行更新
     * 
     * @param cldEventInfo
     * @param source
     */
    
    private void displayEvent(CldEventInfo cldEventInfo, int source,CldEventDetailBean cldEventDetailBean) {
        // Source 0 fills the report panel (layBbottom_) from a detail: the fetched bean when one
        // is given, otherwise the event's own description when it has a DistDesc. With neither, it
        // requests the detail and stops, and message 10094 calls it again with the received bean.
        // Any other source fills the road-construction panel directly from the event.
        if (cldEventInfo != null) {
            if (source == 0) {// 路况事件
                setDisplayRoadLay(false, true, false);
                setIconPosition();
                CldEventDetail eventDetail = null;
                // && binds tighter than ||, so this branch runs when DistDesc is non-empty or when
                // a detail bean was passed.
                if (cldEventInfo.eventDesc != null && cldEventInfo.eventDesc.DistDesc != null && cldEventInfo.eventDesc.DistDesc.length() > 0 || cldEventDetailBean != null) {
                    if (cldEventDetailBean != null) {
                        eventDetail = new CldEventDetail();
                        eventDetail.RoadDesc = cldEventDetailBean.getEventDes();
                        eventDetail.DistDesc = cldEventDetailBean.getEventDetailDistDesc();
                        eventDetail.EventTime = cldEventDetailBean.getEventDetailEventTime();
                        eventDetail.UserDesc = cldEventDetailBean.getEventDetailEventDesc();
                        eventDetail.EventDesc = cldEventDetailBean.getEventDetailEventDesc();
                        eventDetail.UserName = cldEventDetailBean.getEventDetailUserName();
                    } else {
                        if (cldEventInfo.Source == 0) {
                            eventDetail = new CldEventDetail();
                            eventDetail.RoadDesc = cldEventInfo.eventDesc.RoadDesc;
                            eventDetail.DistDesc = cldEventInfo.eventDesc.DistDesc;
                            eventDetail.EventTime = cldEventInfo.StartTime;
                            eventDetail.UserDesc = cldEventInfo.eventDesc.EventDesc;
                            eventDetail.EventDesc = cldEventInfo.eventDesc.EventDesc;
                        }
                    }
                    // 控件
                    HFLabelWidget lblTrafficjam = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblTrafficjam"); // 发生路况
                    HFLabelWidget lblRoad = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblRoad"); // 道路和地址
                    HFLabelWidget lblDistanse_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblDistanse_");// 当前位置距离
                    HFLabelWidget lblRoadAddress = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblRoadAddress");// 举报人
                    HFLabelWidget lblPrompt = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPrompt");// 描述
                    HFLabelWidget lblTime = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblTime");// 发布时间
                    HFImageWidget imgKDistanse_ = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgKDistanse_");// 距离图标
                    HFImageWidget imgRoadAddress = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgRoadAddress");// 举报人图标
                    HFImageWidget imgPrompt = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgPrompt");// 描述图标
                       // 发生的路况
                        String rcDesc = CldKtmcUtil.getRcDescByEvent(cldEventInfo, 2);
                        // The labels are filled only when all nine widgets are found in the
                        // layout.
                        if (lblTrafficjam != null && lblRoad != null && lblDistanse_ != null
                                && lblRoadAddress != null && lblPrompt != null
                                && lblTime != null && imgRoadAddress != null
                                && imgPrompt != null && imgKDistanse_ != null) {
                            CldEventDesc eventDesc = cldEventInfo.eventDesc;
                            lblTrafficjam.setText(rcDesc);// 发生路况
                            lblAddressd.setText(rcDesc);
                            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                            wPoint.setX(cldEventInfo.Start.getX());
                            wPoint.setY(cldEventInfo.Start.getY());
                            String addr = "";

                            /*************************** 道路和地址 ***************************/
                            if (eventDetail != null) {
                                {// 调试代码
                                    Log.d(TAG, "报料, 道路 : " + eventDesc.RoadDesc + ", 区域： " + eventDesc.DistDesc);
                                }
                                // 道路和地址信息
                                if (TextUtils.isEmpty(eventDetail.DistDesc)) {
                                    addr = eventDetail.RoadDesc;
                                } else if (TextUtils.isEmpty(eventDetail.RoadDesc)) {
                                    addr = eventDetail.DistDesc;
                                } else {
                                    addr = eventDetail.RoadDesc + "(" + eventDetail.DistDesc + ")";
                                }
                                // 时间
                                String strTime = HMIModeUtils.getReportTime(eventDetail.EventTime);// 如果strTime转换失败事件的显示就使用为空
                                if (!TextUtils.isEmpty(strTime)) {
                                    lblTime.setText(strTime);
                                }
                                // 举报人
                                lblRoadAddress.setText(eventDetail.UserName);
                                // 描述
                                lblPrompt.setText(eventDetail.UserDesc);
                            } else {
                                // Without a detail object, the description comes from the event
                                // itself and the address from a synchronous district lookup at the
                                // event start.
                                if (!TextUtils.isEmpty(eventDesc.EventDesc)) {
                                    lblPrompt.setText(eventDesc.EventDesc);
                                }
                                Object[] objects = getDistrictStr(wPoint,false);
                                if ((Integer) objects[0] <= 0) {
                                    addr = (String) objects[1];
                                }
                            }
                            // 设置
                            if (!TextUtils.isEmpty(addr)) {
                                lblRoad.setText(addr); // 将求出的地址显示
                            } else {
                                lblRoad.setText("");
                            }
                            /****************************************************/
                            String strTime = HMIModeUtils.getReportTime(cldEventInfo.StartTime); // 如果strTime转换失败则显示为空
                            if (!TextUtils.isEmpty(strTime)) {
                                lblTime.setText(strTime);
                            }
                            /************************** 与当前位置的距离 **************************/
                            // 注意这个距离的点是路况事件的点。
                            HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
                            sysEnv.getMapView().getCenter(0, cPoint);
                            HPMathAPI mathAPI = sysEnv.getMathAPI();
                            float distance = (float) mathAPI.getLengthByMeter(
                                    (int) wPoint.getX(), (int) wPoint.getY(),
                                    (int) cPoint.getX(), (int) cPoint.getY());
                            lblDistanse_.setText(NaviAppUtil.meterDisToString((int) distance, false));
                            /**************************************************/
                            HMIModeUtils.setWidgetDrawable(imgKDistanse_,
                                    CldKtmcUtil.getIconDrawable(cldEventInfo, 6));
                        }
                } else {// 没数据再掉请求数据
                    // HMIOnMessageListener handles 10094 by calling this method again with the
                    // received bean, and handles 10095 with a failure toast.
                    HMIModeUtils.getRoadEventOrReportDetail(currentCldEventInfor);
                }
            } else { // 其他来源的事件
                setDisplayRoadLay(false, false, true);
                setIconPosition();
                HFLabelWidget lbllName_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lbllName_"); // 区域
                HFImageWidget imgAccident = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgAccident"); // 发生的路况
                HFLabelWidget lblRoadConstruction = (HFLabelWidget) HMIModeUtils.findWidgetByName(
                        this, "lblRoadConstruction"); // 描述

                if (lbllName_ != null
                        && imgAccident != null && lblRoadConstruction != null) {
                    HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                    wPoint.setX(cldEventInfo.Start.getX());
                    wPoint.setY(cldEventInfo.Start.getY());
                    if (!TextUtils.isEmpty(cldEventInfo.eventDesc.EventDesc)) {
                        lblRoadConstruction.setText(cldEventInfo.eventDesc.EventDesc);
                        lblAddressd.setText(cldEventInfo.eventDesc.EventDesc);
                    } else {
                        String rcDesc = CldKtmcUtil.getRcDescByEvent(cldEventInfo, 0);
                        lblRoadConstruction.setText(rcDesc);
                        lblAddressd.setText(rcDesc);
                    }

                    if (cldEventInfo.eventDesc != null
                            && cldEventInfo.eventDesc.DistDesc != null
                            && cldEventInfo.eventDesc.DistDesc.length() > 0) {

                        // A numeric DistDesc is taken as a district id and turned into a district
                        // name; any other text is shown as it is.
                        if (NaviAppUtil.isNumeric(cldEventInfo.eventDesc.DistDesc)) {
                            String areaStr = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv,
                                    NaviAppUtil.parseInt(cldEventInfo.eventDesc.DistDesc), false);
                            areaStr = NaviAppUtil.getPoiName(areaStr);
                            lbllName_.setText(areaStr);
                        } else {
                            lbllName_.setText(cldEventInfo.eventDesc.DistDesc);
                        }
                    } else {
                        Object[] objects = getDistrictStr(wPoint,false);
                        if ((Integer) objects[0] <= 0) {
                            lbllName_.setText((String) objects[1]);
                        }
                    }
                    HMIModeUtils.setWidgetDrawable(imgAccident,
                            CldKtmcUtil.getIconDrawable(cldEventInfo, 6));
                }
            }
        }
    }

    /*
     * 显示K友信息
     * @param hotSpot
     */
    private void displayKFellowInfo(HotSpot hotSpot,CldSapKPParm.CldKFellow kFellow) {
        // Shows a K-fellow from the list (category 12) or from a tapped hotspot; when both are
        // given, the hotspot's data wins because it is read second. The place label is filled from
        // a silent name lookup (type 3) and a synchronous district lookup, and the distance and
        // speed icon come from the fellow's position and speed.
        long wPointX = 0;
        long wPointY = 0;
        long avgSpeed = 0;
        String userName = "";
        if ((hmiGvp.position/1000)==12&&kFellow!=null) {
            wPointX = kFellow.getX();
            wPointY = kFellow.getY();
            avgSpeed = kFellow.getSpeed();
            userName = kFellow.getKuName();
        }
        if (hotSpot != null) {
            // Also kept in kUserInfo, which showHotSpot(list) clears before showing a new
            // selection.
            kUserInfo = (CldSapKPParm.CldKFellow) hotSpot.getData();
            wPointX = kUserInfo.getX();
            wPointY = kUserInfo.getY();
            avgSpeed = kUserInfo.getSpeed();
            userName = kUserInfo.getKuName();
        }
        setDisplayRoadLay(true, false, false);
        HFImageWidget imgKDistanse = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgKDistanse"); // K距离
        HFLabelWidget lblDistanse = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
                "lblDistanse"); // K距离
        HFLabelWidget lblName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblName"); // k友姓名
        HFLabelWidget lblSpeed = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSpeedDisplay"); // 速度
        HFLabelWidget lblPlace = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPlace"); // 位置
      
            // 显示地址            
            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
            wPoint.setX(wPointX);
            wPoint.setY(wPointY);
            // The name arrives later through the handler's type-3 branch, which passes it to
            // updateDistrictOrPoiName(1).
            getPoiInfor(wPoint, 3, -1);
            // 计算当前K友与当前位置的距离
            HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
            sysEnv.getMapView().getCenter(0, cPoint);
            HPMathAPI mathAPI = sysEnv.getMathAPI();
            float distance = (float) mathAPI.getLengthByMeter((int)wPointX, (int)wPointY, (int)cPoint.getX(), (int)cPoint.getY());
            if (lblName != null) {
                if (userName != null) {
                    lblName.setText(userName);
                    lblAddressd.setText(userName);
                }
                // The same getKspeed value is printed here and used below to choose the speed
                // icon.
                lblSpeed.setText("速度 : " + HMIModeUtils.getKspeed(avgSpeed) + "km/h");
                lblPlace.setText("");
                Object[] objects = getDistrictStr(wPoint,false);
                if ((Integer) objects[0] <= 0) {
                    updateDistrictOrPoiName(0, (String) objects[1], null, -1);
                    lblPlace.setText((String) objects[1]);
                }

                if ((Integer) objects[0] <= 0) {
                    lblPlace.setText((String) objects[1]);
                } 
                int iconIdx = CldKUserUtil.getKFellowListIcon((int)HMIModeUtils.getKspeed(avgSpeed));
                if (imgKDistanse != null) {
                    HMIModeUtils.setWidgetDrawable(imgKDistanse, iconIdx);
                }
                lblDistanse.setText(NaviAppUtil.meterDisToString((int)distance, false));
            }
        
    }

    /**
     * Shows one tapped hotspot by type: a K-fellow panel, a road-event or report panel, or a video
     * for NORVITIA, which keeps the map where it is. It returns false for any other type, and
     * recenters the map (mode 1) on the hotspot only when it was handled and moving was requested.
     */
    private boolean showHotSpot(HotSpot hotSpot, boolean isShouldMoveMap) {
        boolean retVal = false;
        long x = 0;
        long y = 0;
        switch (hotSpot.getType()) {
            case KFELLOW: // K友
                setPoiDisplayLay(false, false);
                CldSapKPParm.CldKFellow kUserInfo = (CldSapKPParm.CldKFellow) hotSpot.getData();
                if (kUserInfo != null) {
                     // Lets updateDistrictOrPoiName append the district once to this fellow's
                     // place label.
                     setKDistrictName=false;
                    x=kUserInfo.getX();
                    y=kUserInfo.getY();
                    displayKFellowInfo(hotSpot, null);
                    setIconPosition();
                    retVal = true;
                }
                break;
            case REPORT: // 举报
            case RC: {
                    setPoiDisplayLay(false, false);
                    currentCldEventInfor=(CldEventInfo)hotSpot.getData();
                    x=currentCldEventInfor.Start.getX();
                    y=currentCldEventInfor.Start.getY();
                    displayEvent(currentCldEventInfor,currentCldEventInfor.Source,null);
                    setIconPosition();
                    retVal = true;
                    NaviAppUtil.onUmengEvent("CMRC_CLICK");
                }
                break;
            case NORVITIA:
                layGoldfinger.setVisible(true);
                CldNorvitiaInfo itsInfo = (CldNorvitiaInfo)hotSpot.getData();
                CldNorvitiaApi.showNorvitiaVideo(getContext(), itsInfo);
                isShouldMoveMap = false;
                retVal = true;
                NaviAppUtil.onUmengEvent("CMRC_NORVITIA_CLICK");
                break;
            default:
                retVal = false;
        }
        if (retVal && isShouldMoveMap) {
            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
            wPoint.setX(x);
            wPoint.setY(y);
            mMapView.setCenter(1, wPoint);//将地图中心移动到点压点
            mMapWidget.update(true);
        }
        // Runs even for unhandled types, so the icons follow whichever panel is visible now.
        setIconPosition();
        return retVal;
    }
    
    
    private void showHotSpot(List<HotSpot> list, boolean shouldMoveMap) {
        // Clears the previous event and user, then shows a single hotspot directly. Several
        // hotspots are offered in alert 53, and the chosen index returns through
        // onDialogItemClick.
        if (list != null && list.size() > 0) {
            currentCldEventBean = null;
            currentCldEventInfor = null;
            kUserInfo = null;
            listHotSpots = list;
            if (1 == list.size()) {
                setPoiDisplayLay(false, false);
                showHotSpot(list.get(0), shouldMoveMap);
            } else {
                // While the user chooses among several hotspots, the name is set to the no-result
                // text and type 2 reloads the collapsed POI panel for the center.
                updateDistrictOrPoiName(1, NaviAppUtil.getString(R.string.search_no_result), null, -1);
                updateDistrictOrPoiName(2, null, null, -1);
                HMIModeUtils.showAlert(getContext(), "你要查看的是", null, listHotSpots.toArray(), this, 53, -1, true);
            }
        }

    }

    private void updateDistrictOrPoiName(int type, String districtName_,
            String poiName_, int mConditon) {
        // Sends a name into whichever panel is visible: type 0 writes a district, type 1 a POI
        // name, and type 2 switches back to the collapsed POI panel and refreshes both for the map
        // center (mode 2). The road-construction, K-fellow and report panels are checked before
        // the POI panels, so a visible event panel takes the text.
        HPDefine.HPWPoint wPoint = HMIModeUtils.getCurrentModeCenterPoint(2);
        switch (type) {
            case 0:
                System.out.println("updateDistrictOrPoiName--districtName_-" + districtName_);
                // Reaching this branch means a district was obtained, which unlocks the near and
                // details actions.
                isGetAear=true;
                String areastr = districtName_;
                // 根据区域设置显示
                if (layRoadConstruction.getVisible()) {
                    HFLabelWidget lbllName_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lbllName_"); // 道路施工显示位置
                    if (isGetAear) {
                        lbllName_.setText(areastr);
                    } else {
                        lbllName_.setText(getString( R.string.getdatestring));
                    }
                }else if (layBbottom.getVisible()) {
                    HFLabelWidget lblPlace = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPlace"); // k友当前位置
                    if(districtName_.equals(NaviAppUtil.getString(R.string.search_no_result))){
                        if (TextUtils.isEmpty(lblPlace.getText().toString())) {
                            lblPlace.setText("");
                        }
                    }else {
                        // Example: place "Main St" and district "East" become "Main St(East)";
                        // setKDistrictName stops a second append for the same fellow.
                        if (!setKDistrictName) {
                            if (!TextUtils.isEmpty(lblPlace.getText().toString())) {
                                lblPlace.setText((lblPlace.getText().toString() + "(" + districtName_ + ")"));
                            } else {
                                lblPlace.setText(districtName_);
                            }
                            setKDistrictName=true;
                        }
                    }
                } else if (layBbottom_.getVisible()) {
                    HFLabelWidget lblRoad = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblRoad"); // 路况显示位置
                    if (districtName_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                        if (TextUtils.isEmpty(lblRoad.getText().toString())) {
                            lblRoad.setText("");
                        }
                    } else if (currentCldEventBean==null) {
                        lblRoad.setText(districtName_);
                    }
                } else {
                    HFLabelWidget lblPoiDistrict = null;
                    if (layGoldfinger1.getVisible()) {
                        lblPoiDistrict = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress5");
                    }
                    // The collapsed panel is checked last, so it wins if both are visible, as in
                    // getPoiDestrictInfor.
                    if (layGoldfinger.getVisible()) {  
                        lblPoiDistrict = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress2");
                    }
                    if (lblPoiDistrict!=null) {
                        lblPoiDistrict.setText(NaviAppUtil.getPoiName(areastr));
                    }  
                }       
                break;
            case 1:
                System.out.println("updateDistrictOrPoiName--poiName_-" + poiName_);
                 if (layRoadConstruction.getVisible()||layBbottom.getVisible()||layBbottom_.getVisible()) {
                    if (layBbottom.getVisible()) {
                        HFLabelWidget lblPlace = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPlace"); // k友当前位置                    
                        // A real name goes in front, with any existing text moved into
                        // parentheses, or it replaces a no-result marker in the label; for
                        // example, label "East" and name "Cafe" give "Cafe(East)".
                        if (!TextUtils.isEmpty(poiName_)
                                && !poiName_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                            if (TextUtils.isEmpty(lblPlace.getText().toString())) {
                                lblPlace.setText(poiName_);
                            } else {
                                if (lblPlace.getText().toString().contains(NaviAppUtil.getString(R.string.search_no_result))) {
                                    lblPlace.setText(lblPlace.getText().toString().replaceAll(NaviAppUtil.getString(R.string.search_no_result), poiName_));
                                } else {
                                    lblPlace.setText((poiName_ + "(" + lblPlace.getText().toString() + ")"));
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(lblPlace.getText().toString()) || lblPlace.getText().toString().equals(NaviAppUtil.getString(R.string.search_no_result))) {
                                lblPlace.setText("");
                            }
                        }
                    }
                }
                else {
                    HFLabelWidget lblPoiName = null;
                    if (layGoldfinger1.getVisible()) {
                        lblPoiName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblAddress4");
                    }
                    if (layGoldfinger.getVisible()) {
                        lblPoiName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblAddress1");
                    }
                    if (lblPoiName!=null) {
                        lblPoiName.setText(NaviAppUtil.getPoiName(poiName_));
                        lblAddressd.setText(NaviAppUtil.getPoiName(poiName_));
                    }
                    
                }
                break;
            case 2:
                setDisplayRoadLay(false, false, false);
                setPoiDisplayLay(false, true);
                // With offline data at the center, the name is fetched silently (type 3) and
                // arrives through the handler; without it, the name label is emptied at once.
                boolean isExistPoi=NaviAppCtx.isOfflineMapExist(wPoint, null);
                if (isExistPoi) {
                    getPoiInfor(null, 3, -1);
                } else {
                    updateDistrictOrPoiName(1, null, "", -1);
                }
                Object[] objects;
                String poidistrct_="";
                objects = getDistrictStr(null,false);
                if ((Integer) objects[0] <= 0) {
                    poidistrct_ = (String) objects[1];
                }
                
                // The district lookup runs synchronously, and only text other than the no-result
                // string reaches the district label.
                if (!TextUtils.isEmpty(poidistrct_)&&!poidistrct_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                    updateDistrictOrPoiName(0, poidistrct_,null, -1);
                }
                setIconPosition();
                break;

            default:
        }

    }
   

    private void initHeight() {
        // Records the layout's original top of each bottom panel and the top and bottom of the
        // icon and arrow layers. setIconPosition depends on these values staying fixed after it
        // moves the layers, so this must run once before the first move.
        goldfingerTop = layGoldfinger.getBound().getTop();
        goldfingerTop1 = layGoldfinger1.getBound().getTop();
        kFriendTop = layBbottom.getBound().getTop();
        reportTop = layBbottom_.getBound().getTop();
        roadTop = layRoadConstruction.getBound().getTop();
        arrowTop = layLocation.getBound().getTop();
        iconTop=layicon.getBound().getTop();
        iconBottom=layicon.getBound().getTop()+layicon.getBound().getHeight();
        arrowBottom=layLocation.getBound().getTop()+ layLocation.getBound().getHeight();
    }

    private void setIconPosition() {
        // Places the icon layer so that its bottom sits defaultHeight*scale above the top of the
        // first visible bottom panel, and shifts the arrow layer by the same amount. Example: icon
        // top 500 and bottom 560, report top 700, scale 1, giving 500 - (560 - 700) - 20 = 620 as
        // the new top, so its bottom lands at 680, 20 above the panel. With no bottom panel
        // visible, both layers keep their current bounds.
        float scaleFactor = Math.min(getXScaleFactor(), getYScaleFactor());
        HFWidgetBound iconBound = new HFWidgetBound();
        HFWidgetBound iconCurrentBound = layicon.getBound();
        int defaultHeight = 20;
        iconBound.setBound(iconCurrentBound);
        HFWidgetBound locationBound = new HFWidgetBound();
        HFWidgetBound locationCurrentBound = layLocation.getBound();
        locationBound.setBound(locationCurrentBound);
        if (layBbottom_.getVisible()) {
            iconBound.setTop(iconTop- (iconBottom-reportTop)-(int)(defaultHeight*scaleFactor));
            locationBound.setTop(arrowTop -(iconBottom-reportTop)-(int)(defaultHeight*scaleFactor));
            layicon.setVisible(true);
            layFunction.setVisible(false);
            btnKeyCall.setVisible(true);
            laySatellite.setVisible(true);
        } else if (layBbottom.getVisible()) {
            iconBound.setTop(iconTop- (iconBottom-kFriendTop)-(int)(defaultHeight*scaleFactor));
            locationBound.setTop(arrowTop -(iconBottom-kFriendTop)-(int)(defaultHeight*scaleFactor));
            layicon.setVisible(true);
            layFunction.setVisible(false);
            btnKeyCall.setVisible(true);
            laySatellite.setVisible(true);
        } else if (layGoldfinger.getVisible()) {
            iconBound.setTop(iconTop- (iconBottom-goldfingerTop)-(int)(defaultHeight*scaleFactor));
            locationBound.setTop(arrowTop -(iconBottom-goldfingerTop)-(int)(defaultHeight*scaleFactor));
            layicon.setVisible(true);
            layFunction.setVisible(false);
            btnKeyCall.setVisible(true);
            laySatellite.setVisible(true);
        } else if (layGoldfinger1.getVisible()) {
            iconBound.setTop(iconTop- (iconBottom-goldfingerTop1)-(int)(defaultHeight*scaleFactor));
            locationBound.setTop(arrowTop -(iconBottom-goldfingerTop1)-(int)(defaultHeight*scaleFactor));
            // The expanded POI panel hides the icon, function, call and satellite controls instead
            // of moving them above itself.
            layicon.setVisible(false);
            layFunction.setVisible(false);
            btnKeyCall.setVisible(false);
            laySatellite.setVisible(false);
        }else if (layRoadConstruction.getVisible()) {
            iconBound.setTop(iconTop- (iconBottom-roadTop)-(int)(defaultHeight*scaleFactor));
            locationBound.setTop(arrowTop -(iconBottom-roadTop)-(int)(defaultHeight*scaleFactor));
            layicon.setVisible(true);
            layFunction.setVisible(false);
            btnKeyCall.setVisible(true);
            laySatellite.setVisible(true);
        }
        layicon.setBound(iconBound);
        layicon.invalidate();
        layLocation.setBound(locationBound);
        layLocation.invalidate();
    }
    /**
     * 去S6详情
     */
    private void jumpToS6() {
       
        // Opens the detail mode S6 for the selected point, but only once a district is known and
        // the map is not panning. With offline data it goes straight there. Online it first checks
        // the network, then uses the shown name if it is valid, or starts a type-1 lookup whose
        // handler opens S6 when the name arrives.
        if (isGetAear && !istranslate) {
            Intent intent = new Intent(getActivity(), CM_Mode_S6.class);
            
            HPDefine.HPWPoint cPoint = HMIModeUtils.getCurrentModeCenterPoint(2);
            boolean isExistPoi=NaviAppCtx.isOfflineMapExist(cPoint, null);
            String[] poiInfors=getPoiDestrictInfor();
            String poiNameStr=poiInfors[0];
            String poiDestrictStr=poiInfors[1];
            if (isExistPoi) {
                intent.putExtra("addr", poiDestrictStr);
                if (!TextUtils.isEmpty(poiNameStr)) {
                    // Removes the cross-road prefix added by displayLstInfor by keeping the text
                    // after the first hyphen.
                    if(!TextUtils.isEmpty(crossRoadsName)&&poiNameStr.contains(crossRoadsName)){
                        intent.putExtra("poiNmame",poiNameStr.substring(poiNameStr.indexOf("-")+1));
                    } else {
                        intent.putExtra("poiNmame", poiNameStr);
                    }
                }else {
                    intent.putExtra("poiNmame", NaviAppUtil.getPoiName(poiNameStr));
                }
                HFModesManager.createMode(intent);
            } else {
                if (HMIModeUtils.isPromptNoNet()) {
                    return;
                }
                if (currentPoiHaveName()) {
                    intent.putExtra("addr", poiDestrictStr);
                    if(!TextUtils.isEmpty(crossRoadsName)&&poiNameStr.contains(crossRoadsName)){
                        intent.putExtra("poiNmame",poiNameStr.substring(poiNameStr.indexOf("-")+1));
                    }else {
                        intent.putExtra("poiNmame", poiNameStr);
                    }
                    HFModesManager.createMode(intent);
                } else {
                    getPoiInfor(null, 1, -1);
                }
            }
        }
    }

    private void disPlayMore(int type) {
        // Copies name and district between the collapsed pair (labels 1 and 2) and the expanded
        // pair (labels 4 and 5): type 0 fills the expanded panel, type 1 the collapsed one, so the
        // panel that becomes visible shows the same text.
        HFLabelWidget lblPoiName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblAddress1");
        HFLabelWidget lblPoiName_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblAddress4");
        HFLabelWidget lblPoiDistrict = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblAddress2");
        HFLabelWidget lblPoiDistrict_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblAddress5");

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
    
    private  boolean  currentPoiHaveName () {
        // True when lblAddressd holds text other than the no-result string. Route and detail
        // actions use it to decide whether a name lookup has to run first.
        boolean haveName;
        if (lblAddressd.getText().toString()!=null&&lblAddressd.getText().toString().length()>0
                &&!NaviAppUtil.getString(R.string.search_no_result).equals(lblAddressd.getText().toString())) {
            haveName=true;
            
        }else {
            haveName=false;
        }
        System.out.println("currentPoiHaveName--haveName--"+haveName);
        return haveName;
        
    } 
    
    private void getPoiNameAndPlanRoute(){
        // Plans a route for operateType with the name shown in lblAddressd, or starts a type-2
        // lookup when no name is shown. A pass-through always uses the current route condition.
        // Start and destination use it only when isCalculationPathValue is set; otherwise dialog 0
        // asks for a condition and onDialogItemClick continues.
        int mCondition = HMIMapSurround.getCurrentSelectRouteWays();
        boolean haveName;
        haveName =currentPoiHaveName();
        String poiName;
        poiName=lblAddressd.getText().toString();
        if (operateType == 2) {//途径点
            if (haveName) {
                planRoute(operateType,poiName,mCondition);
            }else {
                getPoiInfor(null, 2, -1);
            } 
        } else if(initializationBeansKey.isCalculationPathValue()){//起点&&终点算路
            if (haveName){
                planRoute(operateType, poiName, mCondition);     
            }else {
                getPoiInfor(null, 2, mCondition);
            }
        }else {
            switch (operateType) {
                case 0:   
                case 1:
                    CldCustomDialogUtil.showDialog(getContext(),0, this);
                    break;
                default:
                break;
            }
        }
    }
    private void saveCurrentPoi(){
        // Saves the selected point (center mode 2) as a favorite under the shown name. When
        // offline data is missing and no real name is shown, a type-0 lookup runs first, and the
        // handler saves the point under the name it returns.
        HPDefine.HPWPoint wPoint = HMIModeUtils.getCurrentModeCenterPoint(2);
        boolean isExistPoi=NaviAppCtx.isOfflineMapExist(wPoint, null);
        String [] poiInfors=getPoiDestrictInfor(); 
        if (isExistPoi) {
            CldFavoritesUtil.collectProcess(this, wPoint, NaviAppUtil.getPoiName(poiInfors[0]), 2);
        } else {
            if (TextUtils.isEmpty(NaviAppUtil.getPoiName(poiInfors[0])) || NaviAppUtil.getPoiName(poiInfors[0]).equals(NaviAppUtil.getString(R.string.search_no_result))) {

                getPoiInfor(wPoint, 0, -1);
            } else {
                CldFavoritesUtil.collectProcess(this, wPoint, NaviAppUtil.getPoiName(poiInfors[0]), 2);
            }
        }
    }
    
    private void clickNext (){
        //入口标志
        int position = hmiGvp.position / 1000;
        if (position == 6 || position == 12) {
            setPoiDisplayLay(false, false);
        } else {
            setDisplayRoadLay(false, false, false);
            setPoiDisplayLay(false, true);
            setIconPosition();
        }
        
        HFButtonWidget beforeBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_BEFORE);
        HFButtonWidget afterBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_AFTER);
        hmiGvp.position = hmiGvp.position + 1;
        position = hmiGvp.position % 1000;
        if (position == lstMaxNum - 1) {
           
            beforeBtn.setEnabled(true);
            afterBtn.setEnabled(false);
            Toast.makeText(getActivity(), "已是最后一个", 100).show();
           
        } else {
           
            beforeBtn.setEnabled(true);
            afterBtn.setEnabled(true);
        }
        displayLstInfor();
    }
    
    private void  clickLast (){
      //入口标志
        int position = hmiGvp.position / 1000;
        if (position == 6 || position == 12) {
            setPoiDisplayLay(false, false);
        } else {
            setDisplayRoadLay(false, false, false);
            setPoiDisplayLay(false, true);
            setIconPosition();
        }
        HFButtonWidget beforeBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_BEFORE);
        HFButtonWidget afterBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_AFTER);
        if (hmiGvp.position % 1000 > 0) {
            hmiGvp.position = hmiGvp.position - 1;
        }
        if (hmiGvp.position % 1000 > 0) {
            
            beforeBtn.setEnabled(true);
            afterBtn.setEnabled(true);
        } else {
            
            Toast.makeText(getActivity(), "已是第一个", 100).show();
            beforeBtn.setEnabled(false);
            afterBtn.setEnabled(true);
        }
        displayLstInfor();
    }
    //发送
    private void sendToCar(Bundle bundle) {
        // Opens M49 with the bundle when the user is logged in; otherwise it opens M23 with the
        // same bundle plus this mode's name under shareModeM49.
        if (CldUserCenterUtil.getInstance(getApplication()).isLogined()) {
            Intent intent = new Intent(getActivity(), CM_Mode_M49.class);
            intent.putExtras(bundle);
            HFModesManager.createMode(intent, 0);
        } else {
           Intent intent = new Intent(getActivity(), CM_Mode_M23.class);
            intent.putExtra("shareModeM49", getCurrentMode().getName());
           intent.putExtras(bundle);
           HFModesManager.createMode(intent, 0);
        }
    }
 private void setDisplayRoadLay (boolean kFriend,boolean report,boolean roadConstruction) {
       
        // Sets the three event panels independently. setIconPosition checks report, K-fellow,
        // collapsed POI, expanded POI and then road construction, so when several are visible the
        // first in that order decides the icon position.
        layBbottom.setVisible(kFriend); // k友
        layBbottom_.setVisible(report); // 举报
        layRoadConstruction.setVisible(roadConstruction); // 道路施工
      
    }
    
    private void setPoiDisplayLay(boolean goldfinger1,boolean goldfinger) {
        // The first flag is the expanded panel and the second the collapsed one.
        layGoldfinger1.setVisible(goldfinger1);
        layGoldfinger.setVisible(goldfinger);
    }
    
    private void initWigetDisplay() {
        // Base state before any entry is shown: title, arrow, icon and satellite layers visible,
        // the center and function layers hidden, and every bottom panel hidden.
        layTitle.setVisible(true);
        layLocation.setVisible(true);
        layicon.setVisible(true);
        laySatellite.setVisible(true);
        layCenterControl.setVisible(false);
        layFunction.setVisible(false);
        setPoiDisplayLay(false, false); 
        setDisplayRoadLay(false, false, false);
       
    }

    private void keepScaleSize() {
        // For road events opened with action 37, saves the map's 2D and 3D scale indexes and
        // forces the map to the current* values, which default to 2. The view mode decides which
        // index is read from the map and which from the stored settings. Example: in view mode 2
        // with map scale 5, scale3DIndex becomes 5 and scaleIndex the stored 2D value, and both
        // map scales are then set to 2.
        if (mSysEnv!=null&&mSysEnv.getMapView()!=null) {
           int viewModeId=mSysEnv.getMapView().getViewMode();
            HPMapAPI.HPMapUserSettings userSettings = new HPMapAPI.HPMapUserSettings();
            mMapView.getUserSettings(userSettings);
                if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 37 &&
                        hmiGvp.position/1000 == 6) {
                    // 2D/3D切换
                    if (currentScale3DIndex < 0) {
                        currentScale3DIndex = 2;
                    }
    
                    if (currentScaleIndex < 0) {
                        currentScaleIndex = 2;
                    }
                    if (viewModeId == 2) {
                        scale3DIndex = mMapView.getScaleIndex();
                        scaleIndex = initializationBeansKey.getScaleIndex();
                    } else {
                        scaleIndex = mMapView.getScaleIndex();
                        scale3DIndex = initializationBeansKey.getScale3DIndex();
                    }
    
                    initializationBeansKey.setScale3DIndex(currentScale3DIndex);
                    initializationBeansKey.setScaleIndex(currentScaleIndex);
                    userSettings.setScaleIndexOf3D(currentScale3DIndex);
                    userSettings.setScaleIndex(currentScaleIndex);
                    mMapView.setUserSettings(userSettings);
                    mMapWidget.update(true);
                    }
            
           }
        
    }

    private void setScaleSize() {
        // Reverses keepScaleSize when the mode closes. It first takes the stored indexes as the
        // next forced values, then writes each saved index above 0 back to the map and to the
        // stored settings; a saved index of 0 or -1 is not restored.
        HPMapAPI.HPMapUserSettings userSettings = new HPMapAPI.HPMapUserSettings();
        mMapView.getUserSettings(userSettings);
        if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 37 &&  hmiGvp.position/1000 == 6) {
            // 2D/3D切换
            currentScaleIndex = initializationBeansKey.getScaleIndex();
            currentScale3DIndex = initializationBeansKey.getScale3DIndex();
            if (scale3DIndex>0) {
                userSettings.setScaleIndexOf3D(scale3DIndex);
                initializationBeansKey.setScale3DIndex(scale3DIndex);
            }
            if (scaleIndex>0) {
                userSettings.setScaleIndex(scaleIndex);
                initializationBeansKey.setScaleIndex(scaleIndex);
            }
            mMapView.setUserSettings(userSettings);
            mMapWidget.update(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean onReEnter() {
        // When B2 becomes current again, restores what onStop saved: the nearby point and the map
        // center (skipped while both coordinates are zero) and the list position. It also hides
        // the center-control and function layers again and returns the map to cursor mode 1.
        if (currentModeFlag>0) {
            HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE=currentModeFlag;
        }
        // Everything below runs only when the top mode is B2 or has no name.
        if (HFModesManager.getCurrentMode().getName() == null
                || HFModesManager.getCurrentMode().getName()
                        .equals("B2")) {
            HMIMapSurround.cuurrentModeId=1;
            HMIModeUtils.updateZoomAndIn(this);
            if (mNearPoint!=null&&(mNearPoint.getX() > 0||mNearPoint.getY()>0)) {
               hmiGvp.nearPoint.setX(mNearPoint.getX());
               hmiGvp.nearPoint.setY(mNearPoint.getY());
            }
            mSysEnv = NaviAppCtx.getHPSysEnv();
            HMIModeUtils.setThroughWidgetEnable();
            if (mCurrentPonit!=null&&(mCurrentPonit.getX()>0||mCurrentPonit.getY()>0)) {
                mMapView.setCenter(1, mCurrentPonit);
            }
            if (currentPosition>=-1) {
                hmiGvp.position=currentPosition;
            }
            
            HFLayerWidget layCenterControl=HMIModeUtils.findLayerById(this, 10018);
            if (layCenterControl!=null&&layCenterControl.getVisible()) {
                layCenterControl.setVisible(false);
                HFImageWidget imgFrosting = (HFImageWidget)HMIModeUtils.findWidgetById(this, 10013);
                if (imgFrosting!=null) {
                    imgFrosting.setVisible(false);
                }
            }
            HFLayerWidget layFunction=HMIModeUtils.findLayerById(this, 10022);
            if (layFunction!=null) {
                layFunction.setVisible(false);
            }
            // The satellite layer stays hidden while the expanded panel shows, matching
            // setIconPosition.
            if (layGoldfinger1.getVisible()) {
                laySatellite.setVisible(false);
            } else {
                laySatellite.setVisible(true);
            }
            mMapView.setCursorMode(1);
            mMapWidget.update(true);
            
        }
        return false;
    }

    @Override
    protected boolean onClose() {

        // Undoes onInit for a closing mode: clears this mode's count entry, detaches the panning
        // listeners and stops every timer task. It also drops any pending lookup result, stores
        // the center (mode 1) as lastPoint, and restores the scale changed by keepScaleSize.
        HMIModeUtils.setModeNum(false, 0);
        HPGlobalVars hp_gvp = mSysEnv.getGlobalVars();
        HPMapEvent hPMapEvent = hp_gvp.getMapEvent();
        if (hPMapEvent != null) {
            hPMapEvent.setOnPanningStartListener(null);
            hPMapEvent.setOnPanningStopListener(null);
        }
        mCldTimerHelper.cancelTask(-1); // 取消所有的定时器
        hmiGvp.fromModeName = "";
        handler.removeMessages(50000);
        handler.removeMessages(50001);
        HPDefine.HPWPoint pt = HMIModeUtils.getCurrentModeCenterPoint(1);
        hmiGvp.lastPoint.setX(pt.getX());
        hmiGvp.lastPoint.setY(pt.getY());
        setScaleSize();
        return true;
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected boolean onUpdate() {

        mMapWidget.update(true);
        return true;
    }

    /**
     * 处理获取点名称的异步结果及分享超时
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores every message unless B2 is the current mode, so a lookup that finishes after
            // leaving the mode does nothing. msg.obj carries the looked-up name, and each action
            // works on the center in mode 2.
            HFModeWidget mode = HFModesManager.getCurrentMode();
            if (mode == null || TextUtils.isEmpty(mode.getName()) || !mode.getName().equals("B2")) {
                return;
            }
            String poiName = (String) msg.obj;
            HPDefine.HPWPoint wPoint =HMIModeUtils.getCurrentModeCenterPoint(2);
            poiName = NaviAppUtil.getPoiName(poiName);
            switch (msg.what) {
                // Success: arg1 is the type that getPoiInfor received, and arg2 is the route
                // condition.
                case 50000:
                    switch (msg.arg1) {
                        case 0:
                            System.out.println("收藏--");
                            if (HFModesManager.isShowingProgress()) {
                                HFModesManager.closeProgress();
                            }
                            CldFavoritesUtil.collectProcess(
                                    CldModeB2.this, wPoint, poiName, 2);
                            break;
                        case 1:// 点击详情
                            if (HFModesManager.isShowingProgress()) {
                                HFModesManager.closeProgress();
                            }
                            Context ctx = getContext();
                            String modeName = HFModesManager.getCurrentMode().getName();
                            System.out.println("详情详情详情详情详情11111 modeName--"+modeName);
                            if (ctx != null) {
                                Intent intent = new Intent(ctx, CM_Mode_S6.class);
                                intent.putExtra("addr", getPoiDestrictInfor()[1]);
                                intent.putExtra("poiNmame", poiName);
                                HFModesManager.createMode(intent);
                            }
                            break;
                        case 2: // 路径算路
                            int mCondition;
                            // A condition of 0 or less means none was chosen, so the current route
                            // setting is used.
                            if (msg.arg2 > 0) {
                                mCondition = msg.arg2;
                            } else {
                                mCondition = HMIMapSurround.getCurrentSelectRouteWays();
                            }
                            System.out.println("msg.arg2---" + msg.arg2);
                            System.out.println("poiName ---"+ poiName +"-----mCondition---" + mCondition);
                            planRoute(operateType,poiName,mCondition);
                        break;
                        case 3://获取逆向编码成功，设置点名称
                            System.out.println("获取成功成功--updateDistrictOrPoiName  poiName--"+poiName);
                            updateDistrictOrPoiName(1, null, poiName, -1);
                            break;
                    }
                    break;
                case 50001:
                    // Failure: the shared curAsynTag counter is advanced and any queued success is
                    // removed, then the same action runs with whatever name msg.obj holds; the
                    // route case passes a null name.
                    ViewLoad.curAsynTag++;
                    handler.removeMessages(50000);
                    switch (msg.arg1) {
                        case 0:
                            if (HFModesManager.isShowingProgress()) {
                                HFModesManager.closeProgress();
                            }
                            CldFavoritesUtil.collectProcess(CldModeB2.this, wPoint, poiName, 2);
                            break;
                        case 1:// 点击详情
                            if (HFModesManager.isShowingProgress()) {
                                HFModesManager.closeProgress();
                            }
                             Context ctx = getContext();
                             System.out.println("ctxctxctxctxctx--"+ctx);
                            if (ctx != null) {
                                Intent intent = new Intent(ctx, CM_Mode_S6.class);
                                intent.putExtra("addr", getPoiDestrictInfor()[1]);
                                intent.putExtra("poiNmame", poiName);
                                HFModesManager.createMode(intent);
                            }
                            break;
                        case 2: // 路径算路
                            int mCondition;
                            if (msg.arg2 > 0) {
                                mCondition = msg.arg2;
                            } else {
                                mCondition = HMIMapSurround.getCurrentSelectRouteWays();
                            }
                            planRoute(operateType, null, mCondition);
                        break;
                    }
                break;
                // Ten-second guard posted by getPoiAndDistrict. When the district is still
                // missing, or the name is missing or equals the placeholder, it closes the
                // progress, clears isGettingShareInfos and shows a timeout toast.
                case 10115:
                    if (districtName == null ||  poiName == null || poiName.equals("地图上的点") ) {
                        HFModesManager.closeProgress();
                        isGettingShareInfos = false;
                        Toast.makeText(NaviAppCtx.getCurrentContext(), NaviAppUtil.getString(R.string.timeout), Toast.LENGTH_SHORT).show();
                    }
                break;
            }

        }
    };

    /**
     * Handles map gestures. Long presses, pinch ends and multi-finger taps post message 10027 so
     * the name and events refresh, pinches also scale the hotspot layer, single taps are passed to
     * the hotspot helper, and presses on the info bubble are consumed.
     */
    class onGestureRecognizeListener extends HPGestureRecognizer.HPOnGestureRecognizeListener
    {

        /**
         * isZoomBegin marks the first pinch event after a pinch begins; lastScale is the scale of
         * the previous event.
         */
        public boolean isZoomBegin;
        public float lastScale;

        @Override
        public boolean onFlingEvent(HPVector2D position) {
            return super.onFlingEvent(position);
        }

        @Override
        public boolean onLongPress(HPVector2D pressPoint) {
            HFModesManager.sendMessage(null, 10027,
                    0, null);
            return super.onLongPress(pressPoint);
        }

        @Override
        public boolean onMultiFingersSingleTap(HPVector2D point1,
                HPVector2D point2) {
            HMIModeUtils.isTouchMap = true;
            istranslate = false;
            HFModesManager.sendMessage(null,
                    10027, 0, null);
            return super.onMultiFingersSingleTap(point1, point2);
        }

        @Override
        public boolean onPanEvent(HPVector2D downPoint, HPVector2D movePoint) {
            HotSpotHelper.getInstance(getApplication());
            return super.onPanEvent(downPoint, movePoint);
        }

        @Override
        public boolean onPinchEvent(float degrees, float scaleX, float scaleY,
                HPVector2D centerPoint) {

            int centerX = (int) centerPoint.getX();
            int centerY = (int) centerPoint.getY();
            HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(getApplication());
            // HotSpotHelper.zoom takes the change since the last event: a pinch going to 1.2 and
            // then 1.5 zooms by 1.2 and then by 1.5/1.2 = 1.25.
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
            isZoomBegin = true;

            return super.onPinchEventBegin(point1, point2);
        }

        @Override
        public boolean onPinchEventEnd() {
            
            HMIModeUtils.isTouchMap = true;
            HFModesManager.sendMessage(null,
                    10027, 0, null);
            return super.onPinchEventEnd();
        }

        @Override
        public boolean onSingleFingerDoubleTap(HPVector2D prevous,
                HPVector2D current) {
             // A touch on the bubble refreshes the bubble text and is consumed here.
             boolean isClickBubble = checkBubbleClickStatus(current);
             if(isClickBubble){
                 return true;
             } 
            return super.onSingleFingerDoubleTap(prevous, current);
        }

        @Override
        public boolean onSingleFingerDown(HPVector2D position) {
            boolean isClickBubble = checkBubbleClickStatus(position);
            if(isClickBubble){
                return true;
            }
            return super.onSingleFingerDown(position);
        }

        @Override
        public boolean onSingleFingerSingleTap(HPVector2D position) {
            // Every single tap goes to the hotspot helper and is consumed. Case 9999 of
            // HMIOnMessageListener takes a list of HotSpot objects and shows them, or refreshes
            // the center's name when the list is empty.
            HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(getApplication());
            // 获取热点
            hotSpotHelper.clickHotspot((int) position.getX(), (int) position.getY());
            return true;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    // 获取当前点的名称和区域后分享或发送
    public void getPoiAndDistrict(final int type) {
        // Collects a name and a district for the map center, then runs the share action for type:
        // 0 opens share dialog 87, 1 calls kFriendToWay, 2 calls sendToCar, and 3 opens the UMeng
        // share. Two lookups run at the same time, and each callback posts message 10114 with what
        // it has. The 10114 handler proceeds once both values are present while
        // isGettingShareInfos is still set; otherwise the delayed 10115 message ends the wait.
        if (!HMIModeUtils.isPromptNoNet()) {
            HPDefine.HPWPoint point = HMISearchUtils.getCenterWPoint(sysEnv);
            HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
            HFModesManager.showProgress("请稍候...");
            isGettingShareInfos = true;
            handler.sendEmptyMessageDelayed(10115, 10000L);
            // Both fields are cleared, so the 10114 and 10115 handlers see only results from this
            // request.
            districtName = null;
            sharePoiName = null;
            HMISearchUtils.getDistrictIDByCoord(point, lpDistrictID, -100, new HMICoreRecall.CLDGetCity() {
                @Override
                public void playCityRoadevent(int lDistrictID, String tag) {
                    // The district callback posts only for a positive id; without it, the name
                    // callback alone cannot complete the request and the timeout ends it.
                    if (lDistrictID > 0) {
                        districtName = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv, lDistrictID, true);
                        districtName = TextUtils.isEmpty(districtName) ? null : districtName;
                        Bundle bundle = new Bundle();
                        bundle.putString("poiname", sharePoiName);
                        bundle.putString("districtname", districtName);
                        bundle.putInt("type", type);
                        sendMessage(10114, bundle);
                    }
                }
            }, false);
            HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
            pPOISearchApi.asyncGetNearestName(point, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
                @Override
                public void OnGetNearestInfo(int errCode, int maxNum, String poiName, int loopSize) {
                    // An empty result becomes a placeholder name, so this callback always supplies
                    // a non-null name.
                    sharePoiName = TextUtils.isEmpty(poiName) ? "地图上的点" : poiName;
                    Bundle bundle = new Bundle();
                    bundle.putString("poiname", sharePoiName);
                    bundle.putString("districtname", districtName);
                    bundle.putInt("type", type);
                    sendMessage(10114, bundle);
                }
            }, 0);
        }
    }

    @Override
    public void onDialogItemClick(int dialogType, int whichButton) {
        // Continues the flows that opened a dialog with this mode as listener; dialogType is the
        // id given to showDialog or showAlert, and whichButton is the chosen row or button.
        switch (dialogType) {
        case 0:
            // Dialog 0 picks the route condition for a start or destination. Button 4 plans
            // nothing, and every other button is mapped through getClickRoutePlanContion.
            if ( whichButton != 4) {
                int mCondition = HMIMapSurround.getClickRoutePlanContion(whichButton);
                boolean haveName;
                haveName =currentPoiHaveName();
                String poiName;
                poiName=lblAddressd.getText().toString();
                if (haveName) {
                    planRoute(operateType,poiName,mCondition);
                }else {
                    getPoiInfor(null, 2, mCondition);
                } 
            }

            break;
        case 15:
        case 16:// 途经点
            // Both pass-through dialogs set operateType to 2 and continue only on button 0.
            operateType = 2;
            if (whichButton == 0) {
                getPoiNameAndPlanRoute();
            }
            break;
        case 30:// 收藏
            if (whichButton == 0) {
                HPDefine.HPWPoint wPoint = HMIModeUtils.getCurrentModeCenterPoint(2);
                String[] poiInfors=getPoiDestrictInfor(); 
                // Button 0 renames the saved favorite at the selected point to the name shown in
                // the panel.
                CldFavoritesUtil.renamePoiCollected(NaviAppUtil.getPoiName(poiInfors[0]),this, wPoint);
            }
            break;
        case 31: {
            // Dialog 31 comes from the origin button: button 0 makes the point the start of the
            // planned route, and button 1 drops the route through reTurnToA.
            switch (whichButton) {
                case 0:
                    
                    operateType = 0;
                    getPoiNameAndPlanRoute();
                    
                break;
                case 1:    
                    reTurnToA();
                break;
            }

        }
        break;
        case 53:// 点击热点信息
            if (listHotSpots != null && listHotSpots.size() > 0) {
                if ((listHotSpots.size() - 1)>=whichButton) {
                    showHotSpot(listHotSpots.get(whichButton), true);
                }
            }

            break;
        case 78:
             // Button 4 opens share dialog 87; the other buttons go to sendConnectedMessage
             // shifted by one, so button 0 sends type 1.
             if (whichButton == 4) {
                CldCustomDialogUtil.showDialog(getActivity(), 87, this);
            } else {
                // 向好友发送
                HMIModeUtils.sendConnectedMessage(whichButton + 1, sharePoiName, districtName);
            }
              
        break;
        case 87: {
            String [] poiInfors=getPoiDestrictInfor(); 
            String poiName=poiInfors[0];
            String areaName=poiInfors[1];

            // The panel's name and district take priority; the looked-up share name stands in when
            // the panel shows no name.
            poiName = (poiName == null || poiName.equals("")) ? sharePoiName : poiName;
            if (!TextUtils.isEmpty(areaName)) {
                districtName = areaName;
            }  
            // With a Wi-Fi AP connection, buttons 0 to 4 map to share types 0 to 4. Without it,
            // button n maps to type n+1 for buttons 0 to 3; for example, button 0 shares as type
            // 1.
            if (WifiApOp.isConnected()) {
                switch (whichButton) {
                    case 0:
                        HMIModeUtils.sharePos(poiName, districtName, 0);
                        break;
                    case 1:
                        HMIModeUtils.sharePos(poiName, districtName, 1);
                        break;
                    case 2:
                        HMIModeUtils.sharePos(poiName, districtName, 2);
                        break;
                    case 3:
                        HMIModeUtils.sharePos(poiName, districtName, 3);
                        break;
                    case 4:
                        HMIModeUtils.sharePos(poiName, districtName, 4);
                        break;
                }
            } else {
                
                switch (whichButton) {
                    case 0:
                        HMIModeUtils.sharePos(poiName, districtName, 1);
                        break;
                    case 1:
                        HMIModeUtils.sharePos(poiName, districtName, 2);
                        break;
                    case 2:
                        HMIModeUtils.sharePos(poiName, districtName, 3);
                        break;
                    case 3:
                        HMIModeUtils.sharePos(poiName, districtName, 4);
                        break;
                }  
            }
        }
        break;
        case 90: {
            CldSharePosBean  sharePos = (CldSharePosBean) CldShareTypeFactory.createObject(1);
            Bundle bundle = new Bundle();
                
            String [] poiInfors=getPoiDestrictInfor(); 
            String poiName=poiInfors[0];
            String areaName=poiInfors[1];
            
            // The name and area shown in the panel are preferred over the looked-up share values.
            if (!TextUtils.isEmpty(poiName)) {
                sharePos.setPosName(poiName);
            } else {
                sharePos.setPosName(sharePoiName);
            }
            sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
            if (!TextUtils.isEmpty(areaName)) {
                sharePos.setAreaName(areaName);
            } else {
                sharePos.setAreaName(districtName);
            }
            
            bundle.putSerializable("sharePos", sharePos);
            // With a Wi-Fi AP connection, button 0 opens dialog 78 and the QR and UMeng options
            // move down one place; without it they start at button 0.
            if (WifiApOp.isConnected()) {
                switch (whichButton) {
                    case 0:
                        CldCustomDialogUtil.showDialog(getActivity(), 78, this);
                        break;
                    case 1:// 生成二维码
                        HMIModeUtils.eWeiMaMethord(sharePoiName);
                        break;
                    case 2:
                        new CldUMengShare(getActivity(), mController, sharePoiName, HMIModeUtils.getCurrentKcode(this), districtName, null);
                        break;
                }
            } else {
                switch (whichButton) {
                    case 0:// 生成二维码
                        HMIModeUtils.eWeiMaMethord(sharePoiName);
                        break;
                    case 1:
                        new CldUMengShare(getActivity(), mController, sharePoiName, HMIModeUtils.getCurrentKcode(this), districtName, null);
                        break;
                }
            }
        }
        break;
      
        default:
            break;
        }
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            // Handles widget clicks that HMIModeUtils.onCommClickHandler declines;
            // HMIModeUtils.handleKClanDelayUpdate also receives every remaining id before the
            // switch.
            boolean handled = HMIModeUtils.onCommClickHandler(CldModeB2.this, sender.getId(),
                    mSysEnv, resources, getApplication());
            if (handled) {
                return;
            }
            HMIModeUtils.handleKClanDelayUpdate(sender.getId());
            switch (sender.getId()) {
                // The up arrow or the collapsed background shows the expanded panel and copies the
                // collapsed text into it.
                case WIDGET_ID_IMG_POI_UP_ARROW:
                case WIDGET_ID_IMG_BGGOLD:// 向上
                    setPoiDisplayLay(true, false);
                    setIconPosition();
                    disPlayMore(0);
                break;
                case WIDGET_ID_IMG_POI_BELOW_ARROW:
                case WIDGET_ID_IMG_BGGOLD1:// 向下
                    setPoiDisplayLay(false, true);
                    setIconPosition();
                    disPlayMore(1);
                break;
                case WIDGET_ID_BTN_RETURN:
                    hmiGvp.currentRPPosition = null;
                    HFModesManager.returnMode();
                break;
                case WIDGET_ID_BTN_POI_BELOW_DETAILS:
                case WIDGET_ID_BTN_POI_UP_DETAILS:
                    // Network search results are copied into a CldNearByentity, with the distance
                    // from the center in mode 0 in whole meters, so they follow the same path as
                    // nearby entries.
                    if (comeInPostion==5) {
                        cldNearByentity_=new CldNearByentity();
                        PoiEntity entity= null;
                        if (netPoiList!=null&&netPoiList.size()>clickPostion){
                            entity=netPoiList.get(clickPostion);
                        }                                       
                        if (entity!=null) {
                            cldNearByentity_.setBook(entity.isBook() != 0);
                            cldNearByentity_.setCoupons(entity.getCoupon());
                            cldNearByentity_.setDirection(entity.getDirectionName());
                            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                            sysEnv.getMapView().getCenter(0, wPoint);
                            HPMathAPI mathAPI = sysEnv.getMathAPI();
                            float distance = (float) mathAPI.getLengthByMeter( entity.getCldX(),entity.getCldY(), (int)wPoint.getX(), (int)wPoint.getY());
                            cldNearByentity_.setDistance(String.valueOf((int)distance));
                            cldNearByentity_.setGroupons(entity.getGroupon());
                            cldNearByentity_.setKuid(entity.getKuid());
                            cldNearByentity_.setName(entity.getName());
                            cldNearByentity_.setPoiX(entity.getCldX());
                            cldNearByentity_.setPoiY(entity.getCldY());
                            cldNearByentity_.setTypeCode(entity.getTypeCode());
                        }
                    } else if (comeInPostion==1) {
                        if (nearList!=null&&nearList.size()>clickPostion) {
                            cldNearByentity_=nearList.get(clickPostion);
                        }
                    }  
                if (cldNearByentity_ != null) {
                    String poiName = cldNearByentity_.getName();
                    String poiNameStr = getPoiDestrictInfor()[0];
                    // Richer details are fetched only when the cached entry is the one shown,
                    // compared by name. Type 101 opens hotel mode H3 and 102 catering mode H4
                    // after an online request; a request with a non-zero errCode and every other
                    // case open S6.
                    if (poiName.equals(poiNameStr)) {
                        int type = HMITypeCode.getType(cldNearByentity_.getTypeCode());
                        // 点击酒店
                        if (type == 101) {
                            if (!HMIModeUtils.isPromptNoNet()) {
                                CldKBDevelopAPI.getInstance().getHotelDetails(cldNearByentity_.getKuid(), new CldKBDevelopAPI.IGetPoiDetails() {
                                    
                                    @Override
                                    public void onGetResult(final int errCode, final CldSapKBDParm.CldNearBean poiDetail) {
                                        // The result is moved onto the UI thread with
                                        // runOnUiThread and dropped when the fragment no longer
                                        // has an activity.
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (errCode == 0) {
                                                        Intent intent = new Intent(getContext(), CM_Mode_H3.class);
                                                        intent.putExtra("hotel", poiDetail);
                                                        intent.putExtra("locPointX", poiDetail.getX());
                                                        intent.putExtra("locPointY", poiDetail.getY());
                                                        intent.putExtra("Distance", cldNearByentity_.getDistance());
                                                        HFModesManager.createMode(intent);
                                                    } else {
                                                        jumpToS6();
                                                    }
                                                }
                                            
                                            });
                                        }
                                    }
                                });
                            }
                        } else if (type == 102) { // 点击餐饮
                            if (!HMIModeUtils.isPromptNoNet()) {
                                CldKBDevelopAPI.getInstance().getCaterDetails(cldNearByentity_.getKuid(), new CldKBDevelopAPI.IGetPoiDetails() {

                                    @Override
                                    public void onGetResult(final int errCode, final CldSapKBDParm.CldNearBean poiDetail) {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (errCode == 0) {
                                                        Intent intent = new Intent(getContext(), CM_Mode_H4.class);
                                                        poiDetail.setDistance(cldNearByentity_.getDistance());
                                                        intent.putExtra("hotel", poiDetail);
                                                        intent.putExtra("locPointX", poiDetail.getX());
                                                        intent.putExtra("locPointY", poiDetail.getY());
                                                        intent.putExtra("Distance", cldNearByentity_.getDistance());
                                                        HFModesManager.createMode(intent);
                                                    } else {
                                                        jumpToS6();
                                                    }
                                                }
                                            
                                            });
                                        }
                                    }
                                });
                            }
                        } else {
                            jumpToS6();
                        }
                    } else {
                        jumpToS6();
                    }

                } else {
                    jumpToS6();
                }

                break;
                case WIDGET_ID_BTN_DESTINATION_:
                case WIDGET_ID_BTN_DESTINATION:// 去这里
                case WIDGET_ID_BTN_DESTINATION1:
                    // All three destination buttons route from the current position to the
                    // selected point.
                    operateType = 1;
                    getPoiNameAndPlanRoute();
                break;
                case WIDGET_ID_BTN_ORIGIN_:
                case WIDGET_ID_BTN_ORIGIN:
                    // Replacing the start requires a planned route; without one, the point becomes
                    // the start through reTurnToA.
                    if (HMIMapSurround.isPlanedRoute(sysEnv)) {
                        operateType = 0;  //起点  
                        CldCustomDialogUtil.showDialog(getActivity(), 31, CldModeB2.this);
                    } else {
                        reTurnToA();
                    }
                break;
                case WIDGET_ID_BTN_THROUGH:
                case WIDGET_ID_BTN_THROUGH_: {
                    // Dialog 15 is used when the route already has pass-through points and 16 when
                    // it has none; both continue in onDialogItemClick as a pass-through route.
                    if (routePlanAPI.getPassedCount() > 0) {
                        CldCustomDialogUtil.showDialog(getActivity(), 15, CldModeB2.this);
                    } else {
                        CldCustomDialogUtil.showDialog(getActivity(), 16, CldModeB2.this);
                    }
                    
                }
                break;
                case WIDGET_ID_BTN_ROADDETAILS:// 处理路况事件或是举报事件数据点击出现详情
                    HMIModeUtils.getRoadEventOrReportDetail(currentCldEventInfor);
                break;

                case WIDGET_ID_BTN_KWAY:
                case WIDGET_ID_BTN_KWAY1:
                    getPoiAndDistrict(1);
                break;
                case CldModeB2.WIDGET_ID_BTN_SHARE:// 分享
                    getPoiAndDistrict(0);
                break;
              
                case WIDGET_ID_BTN_AFTER:
                    clickNext();
                break;
                case WIDGET_ID_BTN_BEFORE:
                    clickLast();
                break;
                case WIDGET_ID_BTN_COLLECTION: // 我的收藏
                    saveCurrentPoi();
                    break;
                case WIDGET_ID_BTN_NEAR:
                case WIDGET_ID_BTN_NEAR_:
                    // Requires the district to be known; while the map is panning or the district
                    // is still pending, a please-wait toast appears instead.
                    if (isGetAear) {
                        Intent intent = new Intent(getActivity(), CM_Mode_N1.class);
                        if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 6) {
                            intent.putExtra("lastAction", "searchAction");
                        }
                        intent.putExtra("poiName", NaviAppUtil.getPoiName(getPoiDestrictInfor()[0]));
                        HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
                        mMapView.getCenter(2, cPoint);
                        intent.putExtra("pointX", cPoint.getX());
                        intent.putExtra("pointY", cPoint.getY());
                        intent.putExtra("currentViewMode", 1);
                        HFModesManager.createMode(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.getdatestring), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WIDGET_ID_BTN_SENDTOCAR1:
                case WIDGET_ID_BTN_SENDCAR:
                    // 点击发送至车机
                   getPoiAndDistrict(2);
                    break;
                case WIDGET_ID_BTN_FUCK:
                case WIDGET_ID_IMG_DH:
                    // Toggles the view mode, redraws, and updates the button image to match the
                    // new mode.
                    HMIModeUtils.viewModeChange();
                    mMapWidget.update(true);
                    setViewModeDrawable();
                    break;
                case WIDGET_ID_BTN_RE:// 返回首页		
                    // Home clears the list state, with position -1 matching no entry, and returns
                    // to A1.
                    CM_Mode_M2.CurrentCategory = "";
                    hmiGvp.fromModeName = "";
                    hmiGvp.position = -1;
                    HFModesManager.returnToMode("A1");
                    break;
          
                default:
            }
        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Handles mode messages only while B2 is current; otherwise it just closes any open
            // progress window.
            Context mCtx = getContext();
            HFModeWidget modeWidget = HFModesManager
                    .getCurrentMode();
            String modeName;
            if (modeWidget != null) {
                modeName = modeWidget.getName();
            } else {
                // for unknown, such as host power off
                modeName = null;
            }
            if (null == mCtx || TextUtils.isEmpty(modeName)
                    || !modeName.equals("B2")) {
                // 提示框关闭..
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                return;
            }

            switch (msg.what) {
                // 10027 follows a pan stop, key-up, long press, pinch end or multi-finger tap.
                // While still panning only the events are refreshed; otherwise the panel also
                // returns to the POI view for the new center.
                case 10027:
                    System.out.println("HMIMessageId.MSG_ID_MOVE--istranslate"+istranslate);
                    if (istranslate) {
                        HMIModeUtils.tryToUpdateKClanEvent(false);
                    } else {
                        updateDistrictOrPoiName(2, null, null, -1);
                        HMIModeUtils.tryToUpdateKClanEvent(true);
                    }
                    
                    break;
                case 10028:
                    // 10028 clears the panning flag and refreshes the POI view for the center.
                    istranslate= false;
                    updateDistrictOrPoiName(2, null, null, -1);
                    break;
                case 9999: {// 点击热点
                    Log.i(TAG, "OnHandleMessage, MSG_ID_CLICK_HOTSPOT");
                    List<HotSpot> hotSpots = (List<HotSpot>) msg.obj;
                    if (hotSpots == null || hotSpots.size() == 0) {
                        updateDistrictOrPoiName(2, null, null, -1);
                    } else {
                        showHotSpot(hotSpots, true);
                    }
                }
                    break;
                case 10048://逆向编码的返回数据
                        // 10048 carries a district id in msg.obj; it marks the district as known
                        // and writes its name into the visible panel.
                        isGetAear=true;
                        System.out.println("更新成功更新成功更新成功更新成功");
                        System.out.println("MSG_ID_UPDATE_DISTINFO--msg.obj--"+ msg.obj);
                        if (msg.obj != null) {
                            String areaStr = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv, (Integer) msg.obj, false);                          
                            areaStr = NaviAppUtil.getPoiName(areaStr);
                            System.out.println("MSG_ID_UPDATE_DISTINFO areaStr" + areaStr);
                            updateDistrictOrPoiName(0, areaStr, null, -1);
                        }
                    break;
                case 10015: {
                     //算路成功
                    // 关闭进度窗口
                    if (HFModesManager.isShowingProgress()) {
                        HFModesManager.closeProgress();
                    }
                    // 跳转路径规划模块
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CldModeA3.class);
                    HFModesManager.createMode(intent);
                }
                    break;
                case 10017:
                    // 算路失败
                    // 关闭进度窗口
                    if (HFModesManager.isShowingProgress()) {
                        HFModesManager.closeProgress();
                    }
                    // 回调，向用户提示算路失败，提示后续操作
                    HMIRouteUtils.onRoutePlanFailed(CldModeB2.this,(Integer) msg.obj);
                    break;

                case 1030: {
                    // 1030 refreshes the satellite info and loads the destination voice data.
                    HMIModeUtils.displaySatelliteInfo(CldModeB2.this);
                    HMIGroupsCoupons groupsCoupons = HMIGroupsCoupons.getInstatnce();
                    groupsCoupons.getDestinationVoiceData();
                }
                    break;
                
                case 1027:
                case 10000:
                    mMapWidget.update(true);
                break;
                case 10034:
                    mMapWidget.update(true);
                break;
                case 10052:// 已成功保存至收藏夹
                    Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT).show();
                break;
                case 10053:// 已达最多收藏个数
                    Toast.makeText(getActivity(), "已达最多收藏个数", Toast.LENGTH_SHORT).show();
                break;
                case 10114: {
                    // Arrives from both share lookups in getPoiAndDistrict. The request completes
                    // on the first message that has both a name and a district while
                    // isGettingShareInfos is still set, and completing it also cancels the 10115
                    // timeout.
                    Bundle bundle = (Bundle) msg.obj;
                    String poiname = bundle.getString("poiname");
                    int type = bundle.getInt("type");
                    String districtname = bundle.getString("districtname");
                    
                    sharePoiName = poiname;
                        // Example: the district callback posts first with a null name and is
                        // ignored; the name callback then posts with both values, and the share
                        // action runs.
                        if (poiname != null && districtname != null && isGettingShareInfos) {
                            HFModesManager.closeProgress();
                            isGettingShareInfos = false;
                            handler.removeMessages(10115);
                            CldSharePosBean  sharePos = (CldSharePosBean) CldShareTypeFactory.createObject(1);
                            Bundle bundle_ = new Bundle();
                                
                            String [] poiInfors=getPoiDestrictInfor(); 
                            String poiName=poiInfors[0];
                            String areaName=poiInfors[1];
                            
                            if (!TextUtils.isEmpty(poiName)) {
                                sharePos.setPosName(poiName);
                            } else {
                                sharePos.setPosName(sharePoiName);
                            }
                            sharePos.setkCode(HMIModeUtils.getCurrentKcode(CldModeB2.this));
                            if (!TextUtils.isEmpty(areaName)) {
                                sharePos.setAreaName(areaName);
                            } else {
                                sharePos.setAreaName(districtname);
                            }
                                bundle_.putSerializable("sharePos", sharePos);
                                // Type 0 opens dialog 87, whose buttons call sharePos; types 1 and
                                // 2 hand on the bundle with the CldSharePosBean, and type 3 opens
                                // the UMeng share.
                                if (type == 0) { // 第三方分享
                                    CldCustomDialogUtil.showDialog(getContext(), 87, CldModeB2.this);
                            } else {
                                switch (type) {
                                    case 1:
                                        HMIModeUtils.kFriendToWay(bundle_);
                                    break;
                                    case 2:
                                        HMIModeUtils.sendToCar(bundle_);
                                    break;
                                    
                                    case 3:
                                        new CldUMengShare(getActivity(), mController, sharePoiName, HMIModeUtils.getCurrentKcode(CldModeB2.this), districtname, null);
                                    break;
                                }
                            } 
                    }
                }
                    break;
                case 10094: { // 获得报料详情
                     System.out.println("获取路况成功获取路况成功");
                     if (HFModesManager.isShowingProgress()) {
                         HFModesManager.closeProgress();
                     }
                     CldEventDetailBean cldEventDetailBean = (CldEventDetailBean) msg.obj;
                     // A road event (source 0) shows the received detail in its panel; other
                     // sources open the detail view through toDedatail.
                     if (currentCldEventInfor.Source == 0) {// 路况
                         displayEvent(currentCldEventInfor, currentCldEventInfor.Source, cldEventDetailBean);
                     } else {
                         HMIModeUtils.toDedatail(cldEventDetailBean);
                     }
                }
                     break;
                case 10095: // 获得报料详情失败
                     if (HFModesManager.isShowingProgress()) {
                         HFModesManager.closeProgress();
                     }
                     Toast.makeText(getActivity(), getString(R.string.getroadEventFali), Toast.LENGTH_SHORT).show();
                     System.out.println("获取路况失败获取路况失败");
                     break;
                case 10104: { // 路线新闻详情调取路线规划模块
                    // 10104 plans a route from the current navigation position to the end point of
                    // the first route-news entry, using its navigation mode as the condition. An
                    // entry without an end name is skipped.
                    List<CldMyNewsgroup.RouteNewsinfo>  listNewsInfo =CldMyRouteNews.GetWholeNewsList();
                    if (listNewsInfo!=null&&listNewsInfo.size()>0) {
                    HPRoutePlanAPI.HPRPPosition mstarted= HMIMapSurround.getCurrentNaviPosition();
                    HPRoutePlanAPI.HPRPPosition mdestination=new HPRoutePlanAPI.HPRPPosition();
                    CldMyNewsgroup.RouteNewsinfo routeNewsinfo = listNewsInfo.get(0);
                    if (routeNewsinfo.EndPoint_name!=null&&routeNewsinfo.EndPoint_name.length()>0) {
                    mdestination.setName(routeNewsinfo.EndPoint_name);
                    HPDefine.HPWPoint point =new  HPDefine.HPWPoint();
                    point.setX(routeNewsinfo.EndPoint_lx);
                    point.setY(routeNewsinfo.EndPoint_ly);
                    mdestination.setPoint(point);
                    int condition=HMIMapSurround.getClickRoutePlanContion(routeNewsinfo.NavigationMode);
                    CldRouteUtil.calcRoute(CldModeB2.this, mstarted,null, mdestination, condition,3);
                    }
                    }
                }
                    break;
                default:
            }
        }
    }

     public class HMIOnPanningStopInterface
     implements HPMapEvent.HPOnPanningStopInterface {
         public HMIOnPanningStopInterface(){
             
         }
         @Override
    public int OnPanningStop() {
        CldLog.p("OnPanningStop");
        CldLog.p("HMIOnPanningStopInterfaceHMIOnPanningStopInterface");
        // Ends panning and posts 10027 so that the center's name and events refresh.
        istranslate = false;
        HFModesManager.sendMessage(null, 10027,
                0, null);
        return 0;
    }

}


    public class HMIOnPanningStartInterface
    implements HPMapEvent.HPOnPanningStartInterface {
         public HMIOnPanningStartInterface (){
             
         }
         @Override
         public boolean OnPanningStart() {
             CldLog.p("OnPanningStart");
             CldLog.p("HMIOnPanningStartInterfaceHMIOnPanningStartInterface");
             // Starting a pan marks the map as moving and the district as unknown, which blocks
             // the near and details actions until a new district arrives.
             istranslate = true;
             isGetAear = false;
             return false;
         }

    }

    public class HmiOnKeyUpInterface
    implements HPMapEvent.HPOnKeyUpInterface {
         public HmiOnKeyUpInterface(){
             
         }
         @Override
    public int OnKeyUp(HPWidgetEvent.HPWidgetEventArgument event) {
        // A key-up is handled like the end of a pan.
        istranslate = false;
        HFModesManager.sendMessage(null, 10027,
                0, null);
        return 0;
    }

}

    public class HmiOnKeyDownInterface
    implements HPMapEvent.HPOnKeyDownInterface {
        public HmiOnKeyDownInterface() {
        }

        @Override
    public int OnKeyDown(HPWidgetEvent.HPWidgetEventArgument event) {
        return 0;

    }

}

    protected class OnToucnListener implements HPMapEvent.HPOnToucnInterface {

        @Override
        public boolean OnTouch(HPWidgetEvent.HPWidgetEventArgument event) {
            // Only touch events of subtype 0x02 trigger a map update, and false is returned for
            // every event.
            if (event.getEventSubtype() == 0x02) {
                HMIModeUtils.updateMap();
            }
            return false;
        }
    }

    protected class OnJumpListener implements HPMapEvent.HPOnJumpInterface {
        @Override
        public boolean OnJump(HPDefine.HPPoint point) {
            // Updates the map on each jump event and returns false.
            HMIModeUtils.updateMap();
            return false;
        }
    }

    /*****
     * CldTimerHelper Event Listener
     *****/
    CldTimerHelper.TaskListener mTaskListener = new CldTimerHelper.TaskListener() {
        @Override
        public void onTimer(int result) {
            // On timer result 100, refreshes the GPS display and then calls startTask(0) again,
            // until cancelTask(-1) in onStop or onClose stops the tasks.
            switch (result) {
                case 100:
                    HMIModeUtils.displayGPS(CldModeB2.this);
                    mCldTimerHelper.startTask(0);
                break;
                default:
                
            }
        }
    };

    // 初始化定时器 和 设定周期定时
    private void initTimer() {
        // Registers one task: message id 100 with period 1000, at index 0 of two lists paired by
        // index, which is the index mTaskListener restarts. The loop and switch run exactly once.
        mCldTimerHelper = new CldTimerHelper();
        mCldTimerHelper.setmTaskListener(mTaskListener);
        for (int i = 0; i < 1; i++) {
            // 产生一个定时器
            switch (i) {
                case 0:
                    msgIdLst.add(100);
                    periodLst.add(1000L);
                break;
                default:
            }
        }
        mCldTimerHelper.setMsgIdLst(msgIdLst);
        mCldTimerHelper.setPeriodLst(periodLst);
        mCldTimerHelper.addTask();
    }
    
    @Override
    public void onStop() {
        System.out.println("onStoponStop");
        // Saves what onReEnter restores: the nearby point (or the center in mode 0 when none is
        // set), the selected center in mode 2, and the list position. It then stops all timer
        // tasks.
        if (hmiGvp.nearPoint!=null&&(hmiGvp.nearPoint.getX()>0||hmiGvp.nearPoint.getY()>0)) {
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
        currentPosition=hmiGvp.position;
        mCldTimerHelper.cancelTask(-1); // 取消所有的定时器
        super.onStop();
    }
    public void updateBubblePOIDetail(Object [] obj){
        // Writes the POI name from obj[0] to the short label and the collapsed name label, and
        // obj[1] as the address. A null obj[0] leaves an empty HPPOI, and a null obj[1] leaves the
        // address empty.
        HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
        if (obj[0]!=null) {
            poi = (HPPOISearchAPI.HPPOI) obj[0];
        }
        String addr="";
        if (obj[1]!=null ) {
            addr=""+obj[1];
        }
        if (lblAddressd!=null) {
            lblAddressd.setText(NaviAppUtil.getPoiName(poi.getName()));
        }
        //景点名称
        HFLabelWidget lblPoiName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress1");
        if (lblPoiName!=null) {
            lblPoiName.setText(NaviAppUtil.getPoiName(poi.getName()));
        }
        //地址信息
        HFLabelWidget lblPoiDistrict = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,"lblAddress2");
        if (lblPoiDistrict!=null) {
            lblPoiDistrict.setText(NaviAppUtil.getPoiName(addr));
        } 
    }
    public boolean checkBubbleClickStatus(HPVector2D current) {
        // When the touch hits the bubble, re-reads the current entry with getCurrentPOI and writes
        // it into the labels; a true result tells the gesture listener to consume the touch.
        boolean isClickBubble = HMIModeUtils.clickBubble(current, mMapView, mMapWidget);
        if (isClickBubble) {
             Object[] obj = getCurrentPOI();
            updateBubblePOIDetail(obj);
        } 
        return isClickBubble;
       
    }
    
 }
