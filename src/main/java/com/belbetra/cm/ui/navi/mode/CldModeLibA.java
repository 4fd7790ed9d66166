/*
 * Runs the main map screen: it puts a control overlay onto the map layer, sends taps on map
 * widgets and plain views to navigation, search, sharing and detail screens, and answers messages
 * from the framework in HMIOnMessageListener. Most screen state sits in layerType, set only
 * through updateLayerVisable, which decides which bottom panel shows. The static mIsAllMap flips
 * when the hide or show animations end. A private Handler runs the timed work: putting the logo
 * back after 3 seconds, update tips, and retrying the building setting. onInit must run initData,
 * initMapView, initLayers and initControls in that order, and it binds the map download service
 * that starts auto download. Subclasses supply getAnimList and updateHSBubble.
 */
package com.belbetra.cm.ui.navi.mode;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.broadcast.CldPhoneStateReceiver;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.listener.ICldMessageCallBack;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDownloadMgr;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.cm.ui.edog.util.CldEDogUtil;
import com.belbetra.cm.ui.edog.util.CldEdogAutoApi;
import com.belbetra.cm.ui.hotspots.CldSpot;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.mapmgr.util.CldMapDownLoadService;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.navi.util.CldContinueLastNaviTips;
import com.belbetra.cm.ui.navi.util.CldFaviQuickEntryApi;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.navi.util.CldNvPayPoi;
import com.belbetra.cm.ui.navi.util.CldPanelUtil;
import com.belbetra.cm.ui.navi.util.CldRedApi;
import com.belbetra.cm.ui.popularize.CldModeF19;
import com.belbetra.cm.ui.popularize.util.CldActivityApi;
import com.belbetra.cm.ui.route.mode.CldModeR12;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.ui.search.util.CldCollectUtil;
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.share.mode.CldModeB4_Share;
import com.belbetra.cm.ui.sub.CldModeT5;
import com.belbetra.cm.ui.sub.CldModeT9;
import com.belbetra.cm.ui.travel.mode.CldModeG17;
import com.belbetra.cm.ui.travel.util.CldCheckRoomApi;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.ui.travel.util.SwitchShareOnlineBean;
import com.belbetra.cm.ui.update.util.CldUpdateUtil;
import com.belbetra.cm.ui.upgrade.mode.CldModeI3;
import com.belbetra.cm.ui.upgrade.mode.CldModeI5;
import com.belbetra.cm.ui.upgrade.mode.CldModeI8;
import com.belbetra.cm.ui.view.CustomButton;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.ui.view.MapControlView;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.api.CldAnimInOutApi;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.guide.BubbleTipsUtils;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.guide.CldGuideMessageManager;
import com.belbetra.cm.util.guide.CldGuideUiUtil;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.hy.CldTmsMessageManager;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.share.CldPositionBean;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchGeo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.nv.anim.CldMapScaleAnimation;
import com.belbetra.nv.anim.CldMapWater;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.ols.module.paypoi.CldBllKPayPoi;
import com.belbetra.ols.module.paypoi.CldKPayPoiAPI;
import com.belbetra.ols.module.paypoi.bean.CldPayPoi;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.tools.CldToolKit;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;
import com.belbetra.wifiap.WifiApOp;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPLocAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for the main map mode. It is its own progress listener, so onCancel cancels route
 * planning. It also acts as the click listener for every view wired in initLayers.
 */
public abstract class CldModeLibA extends BaseHFModeFragment implements CldProgress.CldProgressListener, ICldMessageCallBack, View.OnClickListener {

	/**
	 * Map control strip found in initLayers. Its bottomMargin is moved by hideWithAnimation,
	 * showWithAnimation, resetLayout and updateLayerVisable, so all of these fight over the same
	 * layout param.
	 */
	protected MapControlView mapControlView;
	/**
	 * Navigation button. updateLayerVisable shows it only when the layer type is NONE, and it is
	 * slid off to the right when the screen goes all-map.
	 */
	protected CustomButton mBtnNavi;
	protected CustomButton mBtnCarLink;
	/**
	 * The four tab buttons inside the my-location panel: nearby, new/feedback, share and collect.
	 * Each needs mMyLocPoi to be non-null to act.
	 */
	private LinearLayout mLayoutMyLoactionSearchNear;
	private LinearLayout mLayoutMyLoactionNewAdd;
	private LinearLayout mLayoutMyLoactionShare;
	private LinearLayout mLayoutMyLoactionCollection;
	private LayoutInflater mInflater;
	private LinearLayout mLayoutBottom;
	/**
	 * Bottom panels. The back key, a tap on empty map and reSetLocationBtn all test these
	 * together, and any one of them being VISIBLE means "a panel is open".
	 */
	protected RelativeLayout mLayoutPersonal;
	protected RelativeLayout mLayoutKy;
	protected RelativeLayout mLayoutRoad;
	protected RelativeLayout mLayoutUser;
	protected RelativeLayout mLayoutReport;
	protected RelativeLayout mLayoutRemind;
	protected RelativeLayout mLayoutMyLocation;
	protected RelativeLayout mLayoutCarLink;
	protected ViewGroup mLayoutSearch; 
	/**
	 * Top tip bar. isEnterAllMap fades its alpha out and back in, and mIsShowTips records whether
	 * it was visible before the fade out.
	 */
	protected RelativeLayout mLayoutTips;
	private CustomButton mBtnCloseTips;
	private CustomTextView mTvTips;
	private RelativeLayout mLayoutNear;
	private ImageView mImgSpeak;
	private ImageView mImgNaviHere;
	private ImageView mImgRedPoint;
    protected CustomTextView mTv_near;
    protected CustomTextView mTv_weather;
	private CustomTextView mTvMylocation;
	private CustomTextView mTvMylocationAddr;
	private CustomTextView mTvMylocationKCode;
	private TextView mTvSearch;
	protected ImageView mImgUserPic;
	protected ImageView mImg_weather;
	protected HFImageWidget mImgMSGRedPoint;
	
	/**
	 * Static, so it is shared by every instance and outlives the fragment. Message 2004 sets it
	 * true. After that, checkMap and the first-fix message no longer re-centre the map on the
	 * located position.
	 */
	private static boolean isMovingMap = false;
	/**
	 * Guide bubble currently on screen. Every dismiss listener resets it to null, and onPause
	 * dismisses it and clears it as well.
	 */
	protected PopupWindow popWin;
	/**
	 * Promotional bubble anchored on the more button, created by message 2264. It is dismissed
	 * right away if the my-location panel is showing, and again on pause.
	 */
	private PopupWindow actPopWin;
	/**
	 * Key of the CldGuideMessageManager instance that this screen owns. onDestroy removes that
	 * instance, and the same key is passed as the source tag to voice search.
	 */
	public static final String TAG_GUIDE_MSG = "A";
	
	/** 当前选中的POI */
	protected CldSearchSpec.CldPoiInfo mCurPoiSpec;
	/** 我的位置信息*/
	private CldSearchSpec.CldPoiInfo mMyLocPoi;
	
	private View mView;
	protected List<CldAnimInOutApi.CldAutoTranBean> mList;
	/**
	 * Widget ids that are compared with HFBaseWidget.getId() in the click switch and used as keys
	 * for getLayer and getButton. Changing a value breaks that match.
	 */
	private final int WIDGET_ID_LAYER_TOP = 1;
	private final int WIDGET_ID_BTN_SEARCH = 2;
	private final int WIDGET_ID_BTN_VOICE = 3;
	private final int WIDGET_ID_BTN_FUNCTION = 4;
	private final int WIDGET_ID_BTN_ROAD = 5;
	private final int WIDGET_ID_LARER_BOTTOM = 6;
	private final int WIDGET_ID_LARER_POI1 = 7;
	private final int WIDGET_ID_LARER_POI2 = 8;
	protected final int WIDGET_ID_BTN_HS = 9;
	private final int WIDGET_ID_IMG_SCALE = 10;
	private final int WIDGET_ID_LAYER_TOOLBAR = 11;
	private final int WIDGET_ID_BTN_NEAR = 12;
	private final int WIDGET_ID_BTN_NAVIGATION = 13;
	private final int WIDGET_ID_BTN_MORE = 14;
    private final int WIDGET_ID_IMG_UPDATE = 15;
	
	private final int WIDGET_ID_LAYER_POI = 16;
	private final int WIDGET_ID_BTN_POI_DETAIL = 17;
	private final int WIDGET_ID_BTN_POI_AROUND = 18;
	private final int WIDGET_ID_BTN_LOC_AROUND = 19;
	private final int WIDGET_ID_BTN_POI_SHARE = 20;
	private final int WIDGET_ID_BTN_POI_COLLECTION = 21;
	private final int WIDGET_ID_BTN_POI_GOHERE = 22;
	
	private final int WIDGET_ID_LAYER_PERSONAL = 23;
	protected final int WIDGET_ID_BTN_BRIEF = 24;
	
	private final int WIDGET_ID_IMG_BG_MYLOC = 25;
	
	private final int WIDGET_ID_LAYER_MYLOC = 26;
	private final int WIDGET_ID_LBL_MYLOC_NAME = 27;
	private final int WIDGET_ID_LBL_MYLOC_ADDRESS = 28;
	private final int WIDGET_ID_LBL_MYLOC_COLLECTION = 29;
	private final int WIDGET_ID_LBL_MYLOC_SHARE = 30;
    private final int WIDGET_ID_BTN_DETAILS = 31;
	
	private final int WIDGET_ID_LAYER_TOP_TIPS = 32;
	private final int WIDGET_ID_BTN_CLOSE_TIPS = 33;
	private final int WIDGET_ID_LBL_TOP_OPEN = 34;
	private final int WIDGET_ID_LAYER_HELP = 35;
	private final int WIDGET_ID_IMG_HELP = 36;
	
	private final int WIDGET_ID_IMG_LOGO = 37;
    private final int WIDGET_ID_BTN_REPORT = 38;

	/**
	 * Values taken by layerType. updateLayerVisable gives GETTING, NONPOI and POI one branch, and
	 * LOCATION and GETTINGLOC another. TEAM_MEMBER is handled only by updateTeamLayerVisible.
	 */
	public interface LayerType {
		int LOCATION = 0;
		int KCLAN = 1;
		int NONPOI = 2;
		int POI = 3;
		int GETTING = 4;
		int NONE = 5;
		int GETTINGLOC = 6;
		int TEAM_MEMBER = 7;
	}

	/**
	 * Native system environment, taken in initData and handed to the shared click handler
	 * CldModeUtils.onCommClickHandler.
	 */
	private HPSysEnv mSysEnv;
	
	protected HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	private HFMapWidget mMapWidget;
	protected HPMapView mMapView;
	private Resources mResources;
	/**
	 * Message codes for the private mHandler only. They are kept apart from the framework message
	 * codes that HMIOnMessageListener switches on.
	 */
	private final int MSG_ID_UPDATE_SHOW = 100;
	/** 取消更新操作对话框 **/
	protected final int MSG_ID_UPDATE_SHOW_CANCEL = 101;
	private final int MSG_ID_AUTO_GO_HS = 102;
	private final int MSG_ID_CHECK_CALLNAVIMSG = 103;
	private final int MSG_ID_INIT_WIFIAPOP = 104;
	private final int MSG_ID_REDOWNMAP = 105;
	private final int MSG_ID_SET_BUILD = 106;
	private final int MSG_ID_SEE_IMG_LOGO = 107;
	private final int MSG_ID_POI_DETAIL = 108;

	private CldContinueLastNaviTips mContinueTip = null;
	private int animType = 0;
	/**
	 * While true, HMIOnCtrlClickListener drops every widget click before any handler runs.
	 */
	private boolean isAnimIng = false;
	protected int layerType = LayerType.NONE;
	/**
	 * Set true by long press and label taps and false by a plain map tap. No branch in this class
	 * reads it.
	 */
	private boolean isNeedShowLayer = false;
	/**
	 * The four fields below are filled by initControlsPos from the measured bounds of the bottom,
	 * toolbar and POI layers.
	 */
	private int mLayPoiTop = 0;
	private int mLayBottomGap = 0;
	private int mLayBottomHeight = 0;
	private int mLayBottomTop = 0;
	/**
	 * onUpdate keeps posting MSG_ID_SET_BUILD with a 20 ms delay on every refresh. This goes on
	 * until CldModeUtils.updateBuildShow returns 0, and then this flag ends the retries.
	 */
	private boolean isSetBuildSuceess = false;
	private boolean isShowLayer = false;
	/**
	 * Cached once in initData. It controls whether the personal panel and the team layer logic
	 * apply.
	 */
	private boolean isTruckCarMode = false;
	/**
	 * Cleared when leaving for a POI share or for widget 10004. onReEnter sets it back, and only
	 * acts on guide message 2166 when the screen was re-entered with it still true.
	 */
	private boolean enterPage = true;
	private boolean isEnterF19 = false;
	/**
	 * Set and cleared by messages 2185 and 2186. It lets the weather getters return stored values
	 * even when the located city differs from the last weather city.
	 */
	protected boolean mLoadWeather = false;
	private boolean mIsCilckTravelDestination = false;
	/**
	 * World coordinates of the last tapped map label, stored in message 2013.
	 */
	private long poiX = 0;
	private long poiY = 0;
	protected boolean hasResetLayout = false;
	List<CnvMapDLTaskInfo> updateList = new ArrayList<>();
	private HPDefine.HPWPoint pLeftACenter = new HPDefine.HPWPoint();

	/**
	 * Subclass hook that supplies the enter and exit animation beans for this mode.
	 */
	protected abstract List<CldAnimInOutApi.CldAutoTranBean> getAnimList();
	/**
	 * Subclass hook that updateLayerVisable calls after most layer switches so the bubble matches
	 * the new layer.
	 */
	protected abstract void updateHSBubble();

	/**
	 * Dispatches HF widget clicks. A click stops at the first of these: animation in progress,
	 * onClickPrimary, then the shared common handler. Only after those does the local switch run,
	 * and it first clears the pending standard call.
	 */
	public class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		protected HMIOnCtrlClickListener() {
		}

		@Override
		public void onClick(HFBaseWidget widget) {
			if (isAnimIng) {
				return;
			}	
			// Any widget click first removes the auto e-dog prompt, even when a later step
			// consumes the click.
			CldEdogAutoApi.getInstance().remove();
			if (onClickPrimary(widget)) {
				return;
			}
			if (CldModeUtils.onCommClickHandler(CldModeLibA.this,
					widget.getId(), mSysEnv, mResources, getApplication())) {
				return;
			}

			// Reached only for clicks that no earlier handler took, so shared handlers keep the
			// standard call context.
			CldNaviCtx.setmStdCall(null);
			
			switch (widget.getId()) {
			
			case WIDGET_ID_BTN_SEARCH: // 点击搜索
				CldAUtil.clickSearch();
				break;

			case WIDGET_ID_BTN_VOICE:// 点击语音搜索
				CldPoiSearchUtil.getVoiceSearchResult(getContext(), 0, 0, "A", 0, null);
				CldNvStatistics.onEvent("eVerticalFunction_Event", "eSpeech_Value");
				CldNvStatistics.onEvent("eAllSpeech_Event", "eAllSpeech_AValue");
				break;
				
			case WIDGET_ID_BTN_NAVIGATION: // 点击导航
			    CldAUtil.clickNavi();
				break;
				
			case WIDGET_ID_BTN_MORE: // 更多
				HFModesManager.createMode(CldNaviCtx.getClass("M"));
				CldNvStatistics.onEvent("eVertical_Event", "eA1More_Value");
				break;
			// Requires a network connection. Without one it shows a toast and returns before the
			// screen opens.
			case WIDGET_ID_BTN_BRIEF:
				if (!CldPhoneNet.isNetConnected()) {
                    ToastDialog.showToast(getContext(), getContext().getResources()
                            .getString(R.string.common_network_abnormal));
                    return;
                }
                HFModesManager.createMode(CldModeT5.class);
                break;
			case WIDGET_ID_LBL_TOP_OPEN:
				CldAUtil.clickTopTips(getActivity(), actPopWin, mLayoutTips,TAG_GUIDE_MSG);
				break;
			case WIDGET_ID_BTN_CLOSE_TIPS:
				CldAUtil.closeTips(mLayoutTips, TAG_GUIDE_MSG);
				break;
			// Falls through to the background case on purpose, so both open the location details.
			// Only the details button clears the my-location record flag first.
			case WIDGET_ID_BTN_DETAILS: // 我的位置详情页
				CldStatisticUtils.setShouldRecordMyLoc(false);
				// 继续显示详情
			case WIDGET_ID_IMG_BG_MYLOC:
			    if(mMyLocPoi!=null){
			        // The boolean passed to getPoiDetails depends only on whether a mode named
			        // "B4" is already on the stack. The POI itself is the same in both branches.
			        if(HFModesManager.existMode("B4")){
                        CldPoiDetail.getPoiDetails(getContext(), 0, poitype, true, mMyLocPoi, null);
			        }else{
			            CldPoiDetail.getPoiDetails(getContext(), 0, poitype, false, mMyLocPoi, null);
			        }
			    }
			    CldNvStatistics.onEvent("eA1Loaction_Event", "eA1Loaction_DetailValue");
				break;
			case WIDGET_ID_BTN_POI_DETAIL:// 点击POI详情
				if(mCurPoiSpec == null) return;
				CldPoiDetail.getPoiDetails(getContext(), 0, poitype, false,
						mCurPoiSpec, null);
				break;
			case WIDGET_ID_BTN_POI_AROUND:// 点击POI附近
				if(mCurPoiSpec == null) return;
				CldPoiSearchUtil.jumpNear(mCurPoiSpec.name, mCurPoiSpec.getX(), mCurPoiSpec.getY());
				break;
			case WIDGET_ID_BTN_LOC_AROUND: // 我的位置 -- > 附近搜索
			    CldStatisticUtils.setShouldRecordMyLoc(false);
				if(mMyLocPoi == null) return;
                CldPoiSearchUtil.jumpNear("我的位置",mMyLocPoi.getX(),mMyLocPoi.getY());
                CldNvStatistics.onEvent("eA1Loaction_Event", "eA1Loaction_NearValue");
				break;
			case WIDGET_ID_BTN_POI_SHARE:// 点击POI分享
				if(mCurPoiSpec == null) return;
				CldShareUtil.createPoiShare(mCurPoiSpec);
				enterPage=false;
				break;

			// Route planning for the selected POI runs on a CldTask worker, not the UI thread. The
			// integer argument is the only difference from the go-here case.
			case WIDGET_ID_BTN_POI_COLLECTION:
				CldTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        CldAUtil.poiRoutePlan(mCurPoiSpec, 1);
                    }
                });
				break;
			case WIDGET_ID_BTN_POI_GOHERE:// 点击POI去这里
				CldLog.i("导航", "mCurPoiSpec--" + mCurPoiSpec.toString());
				CldTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        CldAUtil.poiRoutePlan(mCurPoiSpec, 2);
                    }
                });
				break;
			case WIDGET_ID_LBL_MYLOC_COLLECTION:// 收藏我的位置
			    CldAUtil.clickLocCol(mMyLocPoi, getButton(WIDGET_ID_LBL_MYLOC_COLLECTION));
			    break;
			case WIDGET_ID_LBL_MYLOC_SHARE:// 分享我的位置
                CldStatisticUtils.setShouldRecordMyLoc(false);
                if(mMyLocPoi != null){
                    CldShareUtil.createLocationShare(mMyLocPoi);
                    CldNvStatistics.onEvent("eA1Loaction_Event", "eA1Loaction_ShareValue");
                    CldStatisticUtils.setKUShareSource(5);
                }
                break;
			case WIDGET_ID_BTN_NEAR:// 点击顶部地图周边
				// Reads the native map centre twice, once for each axis, and truncates the long
				// coordinates to int for jumpNear.
				HPDefine.HPWPoint mpoint = new HPDefine.HPWPoint();
				mpoint.x = CldMapApi.getNMapCenter().x;
				mpoint.y = CldMapApi.getNMapCenter().y;
				CldPoiSearchUtil.jumpNear("", (int)mpoint.x, (int)mpoint.y);
				CldNvStatistics.onEvent("eVertical_Event", "eA1Near_Value");
				break;
			case WIDGET_ID_BTN_REPORT://上报
				Intent intent = new Intent();
				intent.setClass(getContext(), CldModeT9.class);
				intent.putExtra("type", 2);
				HFModesManager.addMode(intent, CldModeT9.class);
				CldNvStatistics.onEvent("eVertical_Event","eA1Click_Report");
				break;
			case WIDGET_ID_LAYER_HELP:
			case WIDGET_ID_IMG_HELP:
				getLayer(WIDGET_ID_LAYER_HELP).setVisible(false);
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(2225);
				break;
			// Pauses this screen's guide queue and marks the page as left, so onReEnter skips its
			// city tip step once.
			case 10004:
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).pause(true);
				enterPage = false;
			 	break;
			case 10008:
				getLocation();
				break;
			// Hides the logo so onUpdate shows the scale. It then restarts the 3-second timer that
			// puts the logo back. The earlier pending message is removed first, so repeated taps
			// push the deadline out instead of stacking.
			case 10000:
			case 10001:
				isShowCldLogo = false;
				onUpdate();
				mHandler.removeMessages(MSG_ID_SEE_IMG_LOGO);
				mHandler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO, 3000);
				break;
			default:
				break;
			}
		}

	}

	public CldModeLibA() {
		super();
	}

	@Override
	protected boolean onInit() {
		mInflater = getActivity().getLayoutInflater();
		CldModeUtils.setChangeOration(this, true);
		CldModeUtils.enableChangeOration(false);
		CldLog.d("voicetype", CldSetting.getInt("voicetype", 0) + "");
		CldVoiceApi.setDialect(CldSetting.getInt("voicetype", 0));
		CldLog.p("onInit---");
    	if(!CldModeUtils.isTruckCarMode()){
    		CldPoiSearch.updateHotWord();
    	}
		 
		initData();
		initMapView();
		initLayers();
		initControls();
		// A non-zero stored "lalcaltype" suppresses the last-destination tip and clears all route
		// UI data.
		int startValue = CldSetting.getInt("lalcaltype",
				0);
		if (CldNaviCtx.getAppStartType() != 0) {
			CldPromptDialog.canclePromptDialog();
		} else {
			if (null != mContinueTip && !mContinueTip.isShow()) {
				if (startValue == 0) {
					mContinueTip.showLastDstTips();
				}
			}
		}
		if (startValue != 0) {
			CldUiRouteUtil.clearAllData();
		}
		/** 开启我的位置动画 */
		if (CldLocationUtil.isShowLocingAni) {
			CldLocationUtil.startLocAnimation(this);
		}
		// Building visibility is refreshed on a bare thread, so onInit does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CldLocationUtil.updateBuildVisible();
			}
		}).start();
		
		CldPhoneStateReceiver.getInstance().startListener();
		
		// Binding errors are swallowed, so downLoadService can stay null. In that case
		// startAutoDownLoad returns early every time.
		try{
		    Intent i = new Intent();
		    i.setAction(CldMapmgrUtil.DLSERVICEACTION);
		    i.setPackage(getContext().getPackageName());
		    getApplication().bindService(i, conn, Context.BIND_AUTO_CREATE);
		}catch(Exception e){
		    
		}
		// Friend report records are read from the database on a worker thread.
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				CldKfriendsReportApi.getInstance().readFormDb();
			}
		});
		// The map-list check callback can arrive on any thread, so the work is posted to the main
		// thread. isMapChekDone makes this path call startAutoDownLoad(2) only once.
		CldMapLoader.iMapListCheckListener = new CldMapLoader.IMapListCheckListener() {
			@Override
			public void onMapListCheckResult() {
				
				CldModeUtils.logToFile("onMapListCheckResult", "cldcheck.txt");
				CldToolKit.runOnMainThreadAsync(new Runnable() {
					@Override
					public void run() {
						if(isMapChekDone){
							return;
						}
						isMapChekDone = true;
						CldModeUtils.logToFile("startAutoDownLoad", "cldcheck.txt");
						startAutoDownLoad(2);
						
					}
				});
			}
		};
		return super.onInit();
	}
	/**
	 * Set just before the update check starts, so later calls of startAutoDownLoad return early.
	 */
	public boolean isStartAutoDownLoad = false;
	/**
	 * Two callbacks call this: the service connection with type 1 and the map-list check with type
	 * 2. It proceeds only when the service is bound, Wi-Fi is up, it has not started yet and the
	 * map check is done. For example, if the service connects first, the call logs "return 4" and
	 * stops. When the check finishes later, the second call passes. The type is only logged.
	 */
	private void startAutoDownLoad(int type){
	    CldModeUtils.logToFile("startAutoDownLoad type=" + type, "cldcheck.txt");
	    if(downLoadService == null || !CldPhoneNet.isWifiConnected() || isStartAutoDownLoad || !isMapChekDone){
	        if(downLoadService==null){
	            CldModeUtils.logToFile("startAutoDownLoad return 1", "cldcheck.txt");
	        }
	        if(!CldPhoneNet.isWifiConnected()){
	            CldModeUtils.logToFile("startAutoDownLoad return 2", "cldcheck.txt");
	        }
	        if(isStartAutoDownLoad){
                CldModeUtils.logToFile("startAutoDownLoad return 3", "cldcheck.txt");
            }
	        if(!isMapChekDone){
	            CldModeUtils.logToFile("startAutoDownLoad return 4", "cldcheck.txt");
	        }
	        return;
	    }
	    isStartAutoDownLoad = true;
        CldAUtil.checkIsUpdate(getActivity(),downLoadService);
	}

	@Override
	protected boolean onUpdate() {
		// Keeps posting the build setting retry until it succeeds. See isSetBuildSuceess.
		if (!isSetBuildSuceess) {
			mHandler.sendEmptyMessageDelayed(MSG_ID_SET_BUILD, 20);
		}
		mMapWidget.update(true);
		// The scale bar and the logo take turns. The scale shows exactly while isShowCldLogo is
		// false.
		mapControlView.showScale(!isShowCldLogo);
		return super.onUpdate();
	}

	private boolean isShowCldLogo = true;
	
	/**
	 * Caches the mode and environment, and posts message 2090 when GPS is off and a prompt is
	 * wanted. The listener shows that prompt only on a normal start. The water mark image is set
	 * to a 46 dp inflated POI layout.
	 */
	private void initData() {
		isTruckCarMode = CldModeUtils.isTruckCarMode();
        mResources = getActivity().getResources();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        mContinueTip = CldContinueLastNaviTips.getInstance();
        CldGuide.setNaviRefreshType(1);
        if (!CldLocationManager.getInstance().isGpsEnabled()
                && CldModeUtils.isNeedPromoteOpenGps()) {
            HFModesManager.sendMessage(null,
                    2090, null, null);
        }
        CldNvSetting.setMute(false);
        CldCheckRoomApi.getInstance().start();
        int size = CldModeUtils.dip2px(46);
		MarkImageDesc mMarkDesc = new MarkImageDesc();
		mMarkDesc.setImageData(LayoutInflater.from(getContext()).inflate(
				R.layout.layout_poi, null), size, size);
		CldMapWater.setWaterImgDesc(mMarkDesc);
    }

	/**
	 * If the intent has no extras, or "isFromA0" is false, the map angle view resets to 0. Coming
	 * back with that flag set keeps the current angle.
	 */
	private void initMapView() {
		mMapWidget = getMapWidget();
		if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapWidget.update(true);
            mMapView.setCursorMode(0);
            if(getIntent().getExtras()==null||!getIntent().getExtras().getBoolean("isFromA0", false)){
                CldMapApi.setMapAngleView(0);
            }
        }
        CldLog.i("initMapView");
	}

	@Override
	protected boolean initControls() {
	    setOnMessageListener(new HMIOnMessageListener());
        CldPanelUtil.setAKYLayout(mLayoutKy);
        CldPanelUtil.setARoadLayout(mLayoutRoad);
        CldPanelUtil.setAReportLayout(mLayoutReport);
        CldPanelUtil.setAReMindLayout(mLayoutRemind);
        CldModeG5Util.setPersonalLayout(mLayoutPersonal);
        CldLocationUtil.setALoactionBtn(mLoactionBtn);
	    return true;
	}

	private CustomButton mLoactionBtn;
	@Override
	protected boolean initLayers() {
		HFLayerWidget mapTopLayer = this.getLayer("Mode_Layer");
        mView = mInflater.inflate(R.layout.a_main_layout, mapTopLayer);
		mTv_near = (CustomTextView) mView.findViewById(R.id.text_near);
		mTv_weather = (CustomTextView) mView.findViewById(R.id.text_weather);
		mTvMylocation = (CustomTextView) mView.findViewById(R.id.tv_mylocation);
		mTvMylocationAddr = (CustomTextView) mView
				.findViewById(R.id.tv_mylocation_addr);
		mTvMylocationKCode = (CustomTextView) mView
                .findViewById(R.id.tv_mylocation_kcode);
		mLayoutMyLoactionSearchNear = (LinearLayout) mView
				.findViewById(R.id.layout_tab_near_btn);
		mLayoutMyLoactionNewAdd = (LinearLayout) mView
				.findViewById(R.id.layout_tab_new_btn);
		mLayoutMyLoactionShare = (LinearLayout) mView
				.findViewById(R.id.layout_tab_share_btn);
		mLayoutMyLoactionCollection = (LinearLayout) mView
				.findViewById(R.id.layout_tab_colltion_btn);


		mImgUserPic = (ImageView) mView.findViewById(R.id.img_userpic);
		mImg_weather = (ImageView) mView.findViewById(R.id.img_weather);
		mLayoutUser = (RelativeLayout) mView.findViewById(R.id.layout_user);
		mLayoutRoad = (RelativeLayout) mView.findViewById(R.id.layout_road);
		mLayoutKy = (RelativeLayout) mView.findViewById(R.id.layout_ky);
		mLayoutReport = (RelativeLayout) mView.findViewById(R.id.layout_report);
		mLayoutRemind = (RelativeLayout) mView.findViewById(R.id.layout_remind);
		mLayoutPersonal = (RelativeLayout) mView.findViewById(R.id.layout_personal);
		mLayoutMyLocation = (RelativeLayout) mView.findViewById(R.id.layout_loction);
		mLayoutSearch = (ViewGroup) mView.findViewById(R.id.layout_title);
		mLayoutTips = (RelativeLayout) mView.findViewById(R.id.layout_tips);
		mLayoutNear = (RelativeLayout) mView.findViewById(R.id.layout_near);
		mBtnNavi = (CustomButton) mView.findViewById(R.id.btn_navi);
		mImgSpeak = (ImageView) mView.findViewById(R.id.img_speak);
		mImgNaviHere = (ImageView) mView.findViewById(R.id.img_go_from_here);
		mTvSearch = (TextView) mView.findViewById(R.id.tv_searchword);
        mImgRedPoint = (ImageView) mView.findViewById(R.id.img_user_red);

        mTvTips = (CustomTextView) mView.findViewById(R.id.tv_tips);
		mBtnCloseTips = (CustomButton) mView.findViewById(R.id.btn_colse_tips);
		mLayoutCarLink = (RelativeLayout) mView.findViewById(R.id.layout_car_link);
		mBtnCarLink = (CustomButton) mView.findViewById(R.id.btn_car_link);

		mLayoutTips.setOnClickListener(this);
		mBtnCarLink.setOnClickListener(this);
		mLayoutCarLink.setOnClickListener(this);
		mBtnCloseTips.setOnClickListener(this);
		mImgNaviHere.setOnClickListener(this);
		mLayoutSearch.setOnClickListener(this);
		mLayoutMyLoactionSearchNear.setOnClickListener(this);
		mLayoutMyLoactionNewAdd.setOnClickListener(this);
		mLayoutMyLoactionShare.setOnClickListener(this);
		mLayoutMyLoactionCollection.setOnClickListener(this);
		mLayoutNear.setOnClickListener(this);
		mTv_near.setOnClickListener(this);
		mImgUserPic.setOnClickListener(this);
		mImgSpeak.setOnClickListener(this);
		mTvSearch.setOnClickListener(this);	
		mBtnNavi.setOnClickListener(this);
		mLayoutUser.setOnClickListener(this);
		mLayoutRoad.setOnClickListener(this);
		mLayoutKy.setOnClickListener(this);
		mLayoutReport.setOnClickListener(this);
		mLayoutRemind.setOnClickListener(this);
		mLayoutPersonal.setOnClickListener(this);

		mLayoutMyLocation.setOnClickListener(this);
		// The remind panel stays hidden unless truck mode is on.
		if(!CldModeUtils.isTruckCarMode()){
			mLayoutRemind.setVisibility(View.GONE);
		}
		updateUserImage();
		mapControlView = (MapControlView)mView.findViewById(R.id.map_control);
		mLoactionBtn = mapControlView.getLocationBtn();
		mapControlView.setFriendReportBtnVisible(true);
		// Zooming in either direction hides the logo for 3 seconds so the scale bar shows. The
		// location button goes through the framework as message 2382, which the listener handles.
		mapControlView.setMapControlViewListener(new MapControlView.MapControlViewListener() {
			@Override
			public void zoomOut() {			
				isShowCldLogo = false;
				onUpdate();
				mHandler.removeMessages(MSG_ID_SEE_IMG_LOGO);
				mHandler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO, 3000);			
			}
			
			@Override
			public void zoomIn() {
				isShowCldLogo = false;
				onUpdate();
				mHandler.removeMessages(MSG_ID_SEE_IMG_LOGO);
				mHandler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO, 3000);
			}
			
			@Override
			public void tmc() {
			}
			
			@Override
			public void location() {
				HFModesManager.sendMessage(null, 2382, null, null);
			}
			
			@Override
			public void changeMapMode() {
			}
		});
		// 启动获取当前城市异步任务
		CldMoreUtil.startLocCityThreadMap();

		return true;
	}
	/**
	 * If the user is logged in, shows the user photo cut to a circle. It is skipped when the
	 * circle bitmap is null. Otherwise it shows the default home photo.
	 */
	private void updateUserImage(){
		if (CldKAccountUtil.getInstance().isLogined()) {
			Bitmap bmp = CldMoreUtil.getUserPhoto();
			Bitmap newbmp = CldBitmapUtil.getCircleBitmap(bmp);
			if(newbmp != null && mImgUserPic != null && newbmp != null){
				mImgUserPic.setImageBitmap(newbmp);
			}
		} else {
			Bitmap img = BitmapFactory.decodeResource(
					getContext().getResources(), R.drawable.home_photo_img);
			mImgUserPic.setImageBitmap(img);
		}
	}
	
	/**
	 * Caches the layer positions. The gap is the space between the bottom of layBottom and the top
	 * of layToolbar. For example, top 800 and height 100 give a bottom of 900, and a toolbar top
	 * of 920 gives a gap of 20.
	 */
	protected void initControlsPos() {
		HFLayerWidget layerGps = getLayer("layBottom");
		HFWidgetBound boundGps = layerGps.getBound();
		mLayBottomTop = boundGps.getTop();
		mLayBottomHeight = boundGps.getHeight();
		int bottom = boundGps.getTop() + boundGps.getHeight();
		HFLayerWidget layerBan = getLayer("layToolbar");
		HFWidgetBound boundBan = layerBan.getBound();
		mLayBottomGap = boundBan.getTop() - bottom;

		HFLayerWidget layerPOI = getLayer("layPOI");
		HFWidgetBound boundPOI = layerPOI.getBound();
		mLayPoiTop = boundPOI.getTop();
	}

	/**
	 * Runs when the user comes back to this mode. It clears the route, search and POI-selection
	 * state left by other screens, resets the layer to NONE and refreshes the weather, avatar, red
	 * point and panels. Then the base class handles the rest.
	 */
	@Override
	protected boolean onReEnter() {
	
		CldFaviQuickEntryApi.getInstance().update();
		CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);
		// isEnterF19 is set when message 2228 opened the promotion screen. Returning here finishes
		// guide message 2228 once.
		if (isEnterF19) {
			CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(2228);
			isEnterF19 = false;
		}
		if (!CldKAccountUtil.getInstance().isLogined()) {
			CldTmsMessageManager.getInstance().clearStickyNoteCacheMessage();
		}
		if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
			CldPoiSearchUtil.setmPoiSelectedListner(null);
			CldPoiSearchUtil.setSelectOldObject(null);
		}
		CldWaterManager.destroy();
		updateLayerVisable(LayerType.NONE, null, null);
		// After the e-dog entry (message 2078), each re-entry resets mEDTime to 0. The first such
		// re-entry starts a worker that adds 1 about every second and blocks map translation while
		// the count is under 180, which is about 3 minutes. mEDrunnable stays set, so only one
		// worker is ever started.
		if(mIsEnterED){
			mEDTime = 0;
			this.updateLayerVisable(LayerType.NONE, null, null);
			if(mEDrunnable == null){
				CldTask.execute(mEDrunnable = new Runnable() {
					
					@Override
					public void run() {
						while (true) {
							if(mEDTime < 180){
								CldMapSurround.mIsCanTranslateMap = false;
							}else{
								CldMapSurround.mIsCanTranslateMap = true;
							}
							CldTask.sleep(1000);
							mEDTime++;
						}
					}
				});
			}
		}
		
		mIsEnterED = false;
		// A stored one-shot request to hide the layer. It is cleared as soon as it has been used.
		if(CldSetting.getBoolean("isHideALayer", false)){
			updateLayerVisable(LayerType.NONE, null, null);
			CldSetting.put("isHideALayer", false);
		}
		
		if(CldMapApi.isWholeRoute()){
			CldMapApi.cancelWholeRoute();
		}
		CldKclanUtil.tryToUpdateKClanEvent();
		CldLog.i("DLG","onReEnter");
		CldRoutePreUtil.setLimitDrive(false);
		CldRouteUtil.clearAllRoute();
		CldModeUtils.clearNvCache();
		// Redraws or clears the outline of the POI that was last selected.
		setPoiShape(mCurPoiSpec);
		CldSearchBusLineUtil.getInstance().clear();
		// Cached route data is kept only while a standard call context is pending.
		if(CldNaviCtx.getmStdCall()==null) {
			CldRouteCacheUtil.clearData();
		}
		checkShowRed();
		CldModeUtils.switchMapShowCtrl(false);
        CldLocationUtil.updateBuildVisible();
        if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
			CldPoiSearchUtil.selectedPoi(null);
        }
        
		if (CldLocationUtil.isShowLocingAni) {
			CldLocationUtil.startLocAnimation(this);
		}
		CldGuideMessageManager messageManager = CldGuideMessageManager.getInstance(TAG_GUIDE_MSG);
		messageManager.pause(false);
		// The city offline-map tip is finished only on a genuine re-entry while it is the current
		// guide message. The located city id is then recorded so the tip is not raised again for
		// that city.
		if(enterPage && messageManager.getCurrentMSGId() == 2166){
			CldAUtil.hideTopTips(false, mLayoutTips);
			messageManager.finishedMsg(2166);
			Integer citId = (Integer) CldSearchUtils.getSingleDistrict(CldLocator.getLocationDistrictID(), 2)[0];
			if(citId != null){
				GuideSharePreUtils.setAvoidCityidStatus(citId);
			}	
		}else if(!enterPage){
			enterPage = true;
		}
        CldEdogAutoApi.getInstance().remove();
		mapControlView.refreshZoomVisible();
		updateUserImage();
		updateWeather();
		// The panel references are handed to the utilities again, because other modes may have
		// pointed the utilities at their own layouts.
		CldLocationUtil.setALoactionBtn(mLoactionBtn);
		CldPanelUtil.setAKYLayout(mLayoutKy);
		CldPanelUtil.setARoadLayout(mLayoutRoad);
		CldPanelUtil.setAReportLayout(mLayoutReport);
		CldPanelUtil.setAReMindLayout(mLayoutRemind);
		CldModeG5Util.setPersonalLayout(mLayoutPersonal);

		return super.onReEnter();
	}
	
	

	/**
	 * Asks CldRedApi, which answers through a callback, and shows the avatar red point or makes it
	 * INVISIBLE. INVISIBLE keeps its layout space.
	 */
	private void checkShowRed() {
	      CldRedApi.getInstance().isShowARed(new CldRedApi.ICldShowRedListenter() {
	            
	            @Override
	            public void isShow(boolean isShow) {
	                if (isShow) {
	                    mImgRedPoint.setVisibility(View.VISIBLE);
	                } else {
	                    mImgRedPoint.setVisibility(View.INVISIBLE);
	                }
	            }
	        });
	}
	/**
	 * Brings the controls back with a 1 ms animation. As with every show, mIsAllMap flips only
	 * when the animation ends.
	 */
	protected void outAllMap(){
    	mapControlView.showWithAnimation(1);
    	showWithAnimation(1);
    }
    private boolean mIsMove = false;
	
    /**
     * Static all-map flag. It flips only in onAnimationEnd, so during the 300 ms animation it
     * still holds the old value, and mIsMove blocks new actions in that time.
     */
    public static boolean mIsAllMap = false;
    
    /**
     * Toggles all-map mode over 300 ms. When the controls are hidden, a visible tip bar is faded
     * out and remembered, so it fades back in only if it was showing before.
     */
    public void isEnterAllMap(){
    	if(!mIsAllMap){
    		mapControlView.hideWithAnimation(300);
    		hideWithAnimation(300);
    		if(mLayoutTips.getVisibility() == View.VISIBLE){
    			mIsShowTips = true;
    			 ObjectAnimator animator = ObjectAnimator.ofFloat(mLayoutTips, "alpha", 1f, 0f);
    			 animator.setDuration(300);
    			 animator.start();
	    	}
    	}else{
    		mapControlView.showWithAnimation(300);
    		showWithAnimation(300);
    		if(mIsShowTips){
    			mIsShowTips = false;
    			ObjectAnimator animator = ObjectAnimator.ofFloat(mLayoutTips, "alpha", 0f, 1f);
    			animator.setDuration(300);
    			animator.start();
	    	}
    	}
    }
    /**
     * Moves the chrome off screen together. The map control margin goes from 0 to -62 dp, the user
     * panel moves 62 dp down, the search bar 60 dp up, the navigation button 150 dp right and the
     * car link 100 dp left. All use one duration and an accelerating curve.
     */
    public void hideWithAnimation(int duration) {
		ValueAnimator mapControl = ValueAnimator.ofInt(0, CldModeUtils.dip2px(-62));
		mapControl.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// A ValueAnimator is used for the margin because bottomMargin is a layout param
				// and not an animatable view property. Each frame sets the params again to
				// relayout.
				int num = (Integer) animation.getAnimatedValue();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapControlView .getLayoutParams();
				params.bottomMargin = num;
				mapControlView.setLayoutParams(params);
			}
		});
		mapControl.setInterpolator(new AccelerateInterpolator());

		AnimatorSet set = new AnimatorSet();
		List<Animator> list = new ArrayList<>();
		ObjectAnimator mIvUserAni = ObjectAnimator.ofFloat(mLayoutUser, "translationY", 0, CldModeUtils.dip2px(62));
		mIvUserAni.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator searchLayout = ObjectAnimator.ofFloat(mLayoutSearch, "translationY", 0, -CldModeUtils.dip2px(60));
		searchLayout.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator btnNavi = ObjectAnimator.ofFloat(mBtnNavi, "translationX", 0, CldModeUtils.dip2px(150));
		btnNavi.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator carLinkLayout = ObjectAnimator.ofFloat(mLayoutCarLink, "translationX", 0, CldModeUtils.dip2px(-100));
		carLinkLayout.setInterpolator(new AccelerateInterpolator());

		list.add(mIvUserAni);
		list.add(mapControl);
		list.add(searchLayout);
		list.add(btnNavi);
		list.add(carLinkLayout);

		set.playTogether(list);
		set.setDuration(duration);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mIsMove = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// mIsMove is true only while the set runs, and onClick, updateLayerVisable and
				// several messages ignore input during that time.
				mIsMove = false;
				mIsAllMap = !mIsAllMap;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		set.start();
	}


	/**
	 * Exact reverse of hideWithAnimation, running each value from its offset back to 0. It also
	 * flips mIsAllMap at the end, so pairing it with a hide keeps the flag in step.
	 */
	public void showWithAnimation(int duration) {
		ValueAnimator mapControl = ValueAnimator.ofInt( CldModeUtils.dip2px(-62),0);
		mapControl.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int num = (Integer) animation.getAnimatedValue();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapControlView .getLayoutParams();
				params.bottomMargin = num;
				mapControlView.setLayoutParams(params);
			}
		});
		mapControl.setInterpolator(new AccelerateInterpolator());

		AnimatorSet set = new AnimatorSet();
		List<Animator> list = new ArrayList<>();
		ObjectAnimator mIvUserAni = ObjectAnimator.ofFloat(mLayoutUser, "translationY", CldModeUtils.dip2px(62), 0);
		mIvUserAni.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator searchLayout = ObjectAnimator.ofFloat(mLayoutSearch, "translationY", -CldModeUtils.dip2px(60), 0);
		searchLayout.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator btnNavi = ObjectAnimator.ofFloat(mBtnNavi, "translationX",  CldModeUtils.dip2px(150), 0);
		btnNavi.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator carLinkLayout = ObjectAnimator.ofFloat(mLayoutCarLink, "translationX",  CldModeUtils.dip2px(-100), 0);
		carLinkLayout.setInterpolator(new AccelerateInterpolator());

		list.add(mIvUserAni);
		list.add(mapControl);
		list.add(searchLayout);
		list.add(btnNavi);
		list.add(carLinkLayout);

		set.playTogether(list);
		set.setDuration(duration);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mIsMove = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mIsMove = false;
				mIsAllMap = !mIsAllMap;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		set.start();
	}

	
	 /**
	  * Layer type from the previous reSetLocationBtn call, used to spot a change from NONE.
	  */
	 private int mLastType = LayerType.NONE;
	 private boolean mIsShowTips = false;
	
	 /**
	  * Only acts in all-map mode. When switching to NONE with a panel still showing, it pushes the
	  * map control down 60 dp. When leaving NONE, it lifts the control back to 0. The 1 ms
	  * duration makes both moves practically instant.
	  */
	 public void reSetLocationBtn(int type){
	    	if (mIsAllMap) {
	    		
				if (type == LayerType.NONE) {
					if (mLayoutRemind.getVisibility() == View.VISIBLE
							|| mLayoutReport.getVisibility() == View.VISIBLE
							|| mLayoutKy.getVisibility() == View.VISIBLE
							|| mLayoutRoad.getVisibility() == View.VISIBLE
							|| mLayoutPersonal.getVisibility() == View.VISIBLE
							|| mLayoutMyLocation.getVisibility() == View.VISIBLE) {
						ObjectAnimator animator = ObjectAnimator.ofFloat(mapControlView,"translationY",0,CldModeUtils.dip2px(60));
						animator.setDuration(1);
						animator.setInterpolator(new AccelerateInterpolator());
						animator.start();
					}
				} else if (mLastType == LayerType.NONE) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mapControlView,"translationY", CldModeUtils.dip2px(60), 0);
                        animator.setDuration(1);
                        animator.setInterpolator(new AccelerateInterpolator());
                        animator.start();
	    		}
	    	}
	    	mLastType = type;
	    }
	 
	 /**
	  * Runs only while the stored "isFirstInit" flag is true. After 3 seconds it plays a 2000 ms
	  * map scale animation and clears the flag. It then re-centres on the first located position,
	  * if the user has not moved the map and the centre was not already moved.
	  */
	 private void checkMap(){
		 if(CldSetting.getBoolean("isFirstInit", false)){
			 new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					CldMapScaleAnimation animation = new CldMapScaleAnimation(16, 3);
					animation.mInterpolator = new LinearInterpolator();
					animation.start(2000);
					CldSetting.put("isFirstInit", false);
					if (!isMovingMap && !CldNaviCtx.isLocMoved()) {
						if(CldNaviCtx.isFirstLocSuccess()){
							CldPndAppUpgradeUtil.trace("FirstLoc.txt", "checkMap");
							HPDefine.HPWPoint point = null;
							HPRoutePlanAPI.HPRPPosition pos = CldModeUtils.getLocPosition();
							if (pos != null) {
								point = pos.getPoint();
							} else {
								CldMapApi.getNMapCenter();
							}
							CldMapApi.setNMapCenter(point);
							CldNaviCtx.setLocMoved(true);
							CldLocationUtil.updatePostionDrawable(CldModeLibA.this);
							updateLayerVisable(LayerType.NONE, null, null);
							onUpdate();
						}
					}
				}
			}, 3000);
		 }
	 }
	    public boolean isMapChekDone = false;
	    public static CldMapDownLoadService downLoadService;
	    /**
	     * When connected, stores the service from the local binder in the static field and tries
	     * auto download (type 1). Disconnection does not clear the field.
	     */
	    ServiceConnection conn = new ServiceConnection() {
	        public void onServiceDisconnected(ComponentName name) {
	        }
	        public void onServiceConnected(ComponentName name, IBinder service) {
	            downLoadService = ((CldMapDownLoadService.LocalBinder)service).getSetvice();
	            startAutoDownLoad(1);
	        }
	    };
    
	@Override
	public void onResume() {
		CldLog.i("A1","onResume---");
		checkAnim();
		CldFaviQuickEntryApi.getInstance().update();
		CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);
		CldDriveRouteUtil.isWayBillRoute = false;
		super.onResume();
		checkMap();
		CldDNPoiSearchUtil.clearDNData();
		if (!CldModeMap.isSetFirst) {
		    CldModeMap.isSetFirst = true;
		    if (!CldModeMap.isStartAsPortrait) {
		        mHandler.sendEmptyMessage(MSG_ID_AUTO_GO_HS);
		        return;
		    }
		}
		if(mHandler!=null){
		// Each message is removed before it is sent, so quick resumes leave at most one of each in
		// the queue.
		mHandler.removeMessages(MSG_ID_CHECK_CALLNAVIMSG);
		mHandler.sendEmptyMessage(MSG_ID_CHECK_CALLNAVIMSG);
		mHandler.removeMessages(MSG_ID_INIT_WIFIAPOP);
		mHandler.sendEmptyMessage(MSG_ID_INIT_WIFIAPOP);
		}
		CldKclanUtil.initTmcSwitch(this);
	    CldLocationUtil.updatePostionDrawable(this);
	    CldWaterManager.setVisible(true);
		CldGuideMessageManager messageManager = CldGuideMessageManager.getInstance(TAG_GUIDE_MSG);
		messageManager.pause(false);
		if (CldNaviCtx.getAppStartType() == 0) {
			CldGuideUiUtil.checkAGuide(messageManager);
		}
		// With no KY or location panel open, cursor mode 1 and valid GPS, a reported speed equal
		// to 4.0 (within 1e-5) switches the cursor mode back to 0.
		if(mLayoutKy.getVisibility() != View.VISIBLE && mLayoutMyLocation.getVisibility()!=View.VISIBLE){
			if(CldMapApi.getMapCursorMode()==1 && CldLocator.isGpsValid()){
				CldLocator.GPSInfo info = CldLocator.getGpsInfo();
	    		if(info!=null && Math.abs(info.dSpeed - 4.0) < 1e-05){
	    			CldMapApi.setMapCursorMode(0);
	    		}
			}
		}
		if(mHandler!=null){
    		// The update tip shows 2 seconds after resume. onPause cancels it through
    		// MSG_ID_UPDATE_SHOW_CANCEL if the user leaves sooner.
    		mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_SHOW, 2000);
    	}
		// If the more screen was open when this mode was left, it is opened again without
		// animation. This only happens while the current mode is named "A".
		if(CldMoreUtil.mIsShowMoreFragment&& HFModesManager.getCurrentMode().getName().equals("A")){
			 Class<?> cls = CldNaviCtx.getClass("M");
		     Intent intent = new Intent();
		     intent.putExtra("showanimation", false);
			 HFModesManager.addMode(intent, cls);
		}
		// A position stored by the QR message (2155) opens its detail screen 300 ms after resume.
		// It is cleared right away so it opens only once.
		if (positionInfor != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_ID_POI_DETAIL;
			msg.obj = positionInfor;
			mHandler.sendMessageDelayed(msg, 300);
			positionInfor = null;
		}
	}
	
	private CldPositonInfos.PositionInfor positionInfor;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			CldLog.d("start","A1 bask");
			if(mLayoutRemind.getVisibility() == View.VISIBLE
					|| mLayoutReport.getVisibility() == View.VISIBLE
					|| mLayoutKy.getVisibility() == View.VISIBLE
					 || mLayoutRoad.getVisibility() == View.VISIBLE
					|| mLayoutPersonal.getVisibility() == View.VISIBLE
					 || mLayoutMyLocation.getVisibility() == View.VISIBLE){
				
				updateLayerVisable(LayerType.NONE, null, null);
				return true;
			}
			if(getFragmentManager().getBackStackEntryCount() == 1){
				if(!CldMapmgrUtil.isDownloadingMap()&&!CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading&&(downLoadService==null||!downLoadService.isUnZiping())){
				    // Example: a press at 10000 ms stores the time and shows the toast. A second
				    // press at 11500 ms is 1500 ms later, which is at most 2000, so the app exits.
				    // A second press at 12500 ms only shows the toast again.
				    if (System.currentTimeMillis() - firstClickTime <= 2000) {
	                    CldMiPushAPI.onAppExit();// 小米推送退出
	                    CldKMessageUtil.getInstance().clearNotification(getActivity());
	                    CldNaviManager.getInstance().unInit();
	                    HPGLRenderer.setMapUpdateEnable(false);
	                    CldLog.i("cldec", "libA--KEYCODE_BACK--容联注销登出");
	                    CldEcHelper.outToLog("libA--KEYCODE_BACK--容联注销登出");
	                    CldEcHelper.logout(false);
	                    // finish界面
	                    getActivity().finish();
	                    // After the activity finishes, message 2165 is sent 1 second later, and
	                    // the listener then kills the process.
	                    sendMessageDelayed(this, 2165,
	                            null, null, 1000);
	                    return true;
	                }
	                firstClickTime = System.currentTimeMillis();
	                ToastDialog.showToast(getContext(), CldNaviUtil.getString(R.string.click_again_to_exit_app));
				}else{
					CldPromptDialog.PromptDialogListener clis = new CldPromptDialog.PromptDialogListener() {
						@Override
						public void onCancel() {

						}
	
						@Override
						public void onSure() {
							CldNaviManager.getInstance().unInit();
                            HPGLRenderer.setMapUpdateEnable(false);
                            CldKMessageUtil.getInstance().clearNotification(getActivity());
							// finish界面
							getActivity().finish();
							sendMessageDelayed(this, 2165,
	                                null, null, 1000);

						}
					};
					CldMapmgrUtil.mapDownNaviExitTips(getContext(), clis);
				}
			}
			 return  true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private long firstClickTime = 0;
	@Override
	public void onPause() {
		CldFaviQuickEntryApi.getInstance().cancelShowBig();
		BubbleTipsUtils.dismiss(popWin);
		BubbleTipsUtils.dismiss(actPopWin);
		CldFaviQuickEntryApi.getInstance().clear();
		popWin = null;
		actPopWin = null;
		CldWaterManager.setVisible(false);
		if(mHandler!=null){
    		mHandler.sendEmptyMessage(MSG_ID_UPDATE_SHOW_CANCEL);
    	}
		CldModeUtils.backMapAngleView = CldMapApi.getMapAngleView();
		CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).pause(true);
		updateTeamLayerVisible(LayerType.NONE);
		if(mIsAllMap){
			outAllMap();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		CldMapSurround.setDisplayDistrictRange(false);
		CldMapSurround.setIn_pSPoints(null);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {		
		
		CldGuideMessageManager.remove(TAG_GUIDE_MSG);
		CldCheckRoomApi.getInstance().stop();
		if (conn != null) {
		    getApplication().unbindService(conn);
        }
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (mIsMove) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_navi:// 导航
		case R.id.img_go_from_here:// 从这里出发
		    CldAUtil.clickNavi();
			break;
		case R.id.btn_car_link://车联网
		case R.id.layout_car_link://车联网
			// Which car link screen opens depends on the Wi-Fi sync status. If connected,
			// supported devices open one screen and others open another. If not connected, a third
			// screen opens with "from" set to 2.
			boolean status = CldWifiSync.getContentStatus();
			boolean isSupPart = CldWifiSync.getIsSupPart();
			if(status){
				if(isSupPart){
					HFModesManager.createMode(new Intent(getContext(), CldModeI8.class));
				}else{
					HFModesManager.createMode(new Intent(getContext(), CldModeI3.class));
				}
			}else{
				Intent intent = new Intent(getContext(), CldModeI5.class);
				intent.putExtra("from", 2);
				HFModesManager.createMode(intent);
			}
			break;
		case R.id.btn_colse_tips:
			CldAUtil.closeTips(mLayoutTips, TAG_GUIDE_MSG);
			break;
		case R.id.layout_tips:
			CldAUtil.clickTopTips(getActivity(), actPopWin, mLayoutTips, TAG_GUIDE_MSG);
			break;
		case R.id.img_speak:// 语音搜索
			CldPoiSearchUtil.getVoiceSearchResult(getContext(), 0, 0, "A", 0, null);
			CldNvStatistics.onEvent("eVerticalFunction_Event", "eSpeech_Value");
			CldNvStatistics.onEvent("eAllSpeech_Event", "eAllSpeech_AValue");
			break;

		case R.id.text_near:// 顶部文字附近  
		case R.id.layout_near:// 顶部文字附近  
		    HPDefine.HPWPoint poi = new HPDefine.HPWPoint();
	        poi.x = CldMapApi.getBMapCenter().x;
	        poi.y = CldMapApi.getBMapCenter().y;
	        // Above zoom 6, the district name comes from an async native lookup. At zoom 6 or
	        // below, a reverse geocode gives it. Both paths open the nearby search at once without
	        // waiting for the name, and the name arrives later as message 1002.
	        final int zoom = CldMapApi.getZoomLevel();
	        if(zoom > 6){
	            int ret = -1;
	            ret = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().asyncGetDistrictIDByCoord(poi,20 , new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
                    
                    @Override
                    public void OnGetNearestInfo(int retCode, int distance, String nearestPOIName, int districtID) {
                       if(retCode >= 0&& districtID > 0){
                           String districtname = "";
                           // Zoom 8 to 10 uses district levels 1 and 2. When their names (element
                           // 2) match, it uses levels 2 and 3 instead, so "X" and "X" become
                           // "X·Y". Zoom 7 uses levels 2 and 3. Above 10, the name stays empty.
                           if(zoom <= 10){
                               if(zoom > 7){
                                   Object[] districtInfo1 = CldSearchUtils.getSingleDistrict(districtID, 1);
                                   Object[] districtInfo2 = CldSearchUtils.getSingleDistrict(districtID, 2);
                                   if(districtInfo1!=null && districtInfo2!=null && districtInfo1[2].equals(districtInfo2[2])){
                                       districtInfo1 = CldSearchUtils.getSingleDistrict(districtID, 2);
                                       districtInfo2 = CldSearchUtils.getSingleDistrict(districtID, 3);
                                   }
                                   if(districtInfo1!=null){
                                       districtname =  (String) districtInfo1[2]+"·";
                                   }
                                   if(districtInfo2!=null){
                                       districtname = districtname + (String) districtInfo2[2];
                                   }
                               }else if(zoom > 6){
                                   Object[] districtInfo2 = CldSearchUtils.getSingleDistrict(districtID, 2);
                                   Object[] districtInfo3 = CldSearchUtils.getSingleDistrict(districtID, 3);
                                   if(districtInfo2!=null){
                                       districtname =  (String) districtInfo2[2]+"·";
                                   }
                                   if(districtInfo3!=null){
                                       districtname = districtname + (String) districtInfo3[2];
                                   }
                               }
                           }
                           HFModesManager.sendMessageDelayed(null, 1002, districtname, null,
                                   50);
                       }
                        
                    }
                }, 1010);
	            // A negative return means the lookup did not start. The search then opens labelled
	            // "我的位置" and without the zoom level.
	            if(ret < 0){
	                CldPoiSearchUtil.jumpNear("我的位置", (int) poi.x, (int) poi.y);
	            }else{
	                CldPoiSearchUtil.jumpNear("", (int) poi.x, (int) poi.y,zoom);
	            }
	        }else{
	            CldReverseGeoCodeOption option = new CldReverseGeoCodeOption();
	            option.location.longitude = poi.x;
	            option.location.latitude = poi.y;
	            option.isFilter = false;
	            option.isFullAddress = true;
	            try {
	                cldGeoCoder.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {
	                    
	                    @Override
	                    public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {
	                        String districtname = "";
	                        // Only the first POI's address is used. An address of the form 在…附近
	                        // loses its first character and last two. For example, "在ABC附近" has
	                        // length 6, and substring(1, 4) gives "ABC". Other addresses pass
	                        // through unchanged.
	                        if(result != null && result.getPoiInfos().size()>0&& !TextUtils.isEmpty(((CldSearchSpec.CldPoiInfo) result.getPoiInfos().get(0)).address)){
	                            String address = ((CldSearchSpec.CldPoiInfo) result.getPoiInfos().get(0)).address;
	                            districtname = address
	                                    .endsWith("附近")
	                                    && address
	                                            .startsWith("在") ? address
	                                    .substring(1,
	                                            address.length() - 2) : address;
	                        }
	                        HFModesManager.sendMessageDelayed(null, 1002, districtname, null,
	                                    50);
	                        
	                    }
	                    
	                    @Override
	                    public void onGetGeoCodeResult(CldGeoCodeResult arg0) {}
	                });
	                cldGeoCoder.reverseGeoCode(option);
	                CldPoiSearchUtil.jumpNear("", (int) poi.x, (int) poi.y,zoom);
	            } catch (IllegalSearchArgumentException e) {
	                e.printStackTrace();
	            }
	        }
			CldNvStatistics.onEvent("eVertical_Event", "eA1Near_Value");
			break;
		// Opens the more screen with animation and sets the flag that makes onResume reopen it.
		case R.id.img_userpic:// 更多
			Class<?> cls = CldNaviCtx.getClass("M");
            Intent intent = new Intent();
            intent.putExtra("showanimation", true);
			HFModesManager.addMode(intent,cls);
			CldMoreUtil.mIsShowMoreFragment = true;
			CldNvStatistics.onEvent("eVertical_Event", "eA1More_Value");
			break;
		case R.id.tv_searchword:// 搜索
		case R.id.layout_title:	// 搜索顶部栏                   
		    CldAUtil.clickSearch();
			break;
		// Each my-location tab turns off the my-location record flag before acting, so closing the
		// panel afterwards does not log an empty visit.
		case R.id.layout_tab_near_btn:// 点击我的位置-附近
			CldStatisticUtils.setShouldRecordMyLoc(false);
            if(mMyLocPoi == null){return;}
			CldPoiSearchUtil.jumpNear("我的位置",mMyLocPoi.getX(),mMyLocPoi.getY());
			CldNvStatistics.onEvent("eA1Loaction_Event", "eA1Loaction_NearValue");
			break;
		case R.id.layout_tab_new_btn:
            if(mMyLocPoi != null){
                CldFeedbackUtils.createFeedback_MyLoc(mMyLocPoi);
            }
		    break;
		case R.id.layout_tab_share_btn:
            CldStatisticUtils.setShouldRecordMyLoc(false);
            if(mMyLocPoi == null){return;}
		    CldShareUtil.createLocationShare(mMyLocPoi);
            CldNvStatistics.onEvent("eA1Loaction_Event", "eA1Loaction_ShareValue");
		    CldStatisticUtils.setKUShareSource(5);
		    break;
		case R.id.layout_tab_colltion_btn:
		    CldAUtil.clickLocCol(mMyLocPoi, mLayoutMyLoactionCollection);
		    break;
		case R.id.imgbtn_report://上报
			Intent intent2 = new Intent();
			intent2.setClass(getContext(), CldModeT9.class);
			intent2.putExtra("type", 2);
			HFModesManager.addMode(intent2, CldModeT9.class);
			CldNvStatistics.onEvent("eVertical_Event","eA1Click_Report");
			break;
		case R.id.imgbtn_friend:
			CldUiTravel.getInstance().clickFriends();
			CldNvStatistics.onEvent(
					"eGood_Friend",
					"eFriend_Click_Good_Friend");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel() {
		CldDriveRouteUtil.cancleRoutePlan();
	}

    /**
     * Focuses the map on a searched region. It clears the POI outline and panels and reads bounds
     * and geo info from a CldSearchResult. It then zooms according to the administrative level of
     * the adcode, refreshes, and shows a toast with the matched names. Anything other than a
     * result with geo info returns before the map changes.
     */
    private void dealSearchCityLoc(Message msg) {
        List<LatLng> pts = null;
        CldSearchGeo.CldGeoInfo cldGeoItem = null;
        CldMapSurround.setIsDisplayChildPoi(false);
        CldMapSurround.setIsDisplayRoad(false);
        CldSearchResultUtil.getPoiChildsList().put(String.valueOf(0), null);
        updateLayerVisable(LayerType.NONE, null, null);
        if (msg.obj instanceof CldSearchResult) {
            CldSearchResult cldSearchItem = (CldSearchResult) msg.obj;
            if (cldSearchItem.geoInfo == null) {
                return;
            }
            pts = cldSearchItem.searchInfo.bounds;
            cldGeoItem = cldSearchItem.geoInfo;
        }
        if (cldGeoItem == null) {
            return;
        }
        mMapView.setCursorMode(1);
        HPDefine.HPWPoint lCenter = new HPDefine.HPWPoint();
        // Coordinates are truncated to whole world units: long for the centre, int for the bound
        // points.
        lCenter.x = (long) cldGeoItem.location.longitude;
        lCenter.y = (long) cldGeoItem.location.latitude;
        if (pts != null) {
            List<HPDefine.HPWPoint> bound = new ArrayList<HPDefine.HPWPoint>();
            for (int i = 0; i < pts.size(); i++) {
                HPDefine.HPWPoint pushPoint2 = new HPDefine.HPWPoint();
                pushPoint2.x = (int) pts.get(i).longitude;
                pushPoint2.y = (int) pts.get(i).latitude;
                bound.add(pushPoint2);
            }
            switch (CldAUtil.getAcodeIdLevel(cldGeoItem.pcd.adcode)) {
            case 1:
                CldAUtil.zoomToFitSize(bound, lCenter, 1);
                break;
            case 2:
                CldLog.d("A", cldGeoItem.pcd.adcode + "is city level!");
                CldMapApi.zoomProperScal(bound, lCenter,
                        HFModesManager.getScreenWidth(),
                        HFModesManager.getScreenHeight());
                mMapView.setCenter(1, lCenter);
                break;
            case 3:
                // A district with no shapes leaves the switch without centering or zooming.
                if(cldGeoItem.shapes == null || cldGeoItem.shapes.shapes == null){
                    break;
                }
                CldLog.d("A", cldGeoItem.pcd.adcode + "is  dist level!");
                ArrayList<HPDefine.HPWPoint> disRange = new ArrayList<HPDefine.HPWPoint>();
                for (int i = 0; i < cldGeoItem.shapes.shapes.size(); i++) {
                    disRange.addAll(CldSearchUtils
                            .covertShape(cldGeoItem.shapes.shapes.get(i)));
                }
                CldAUtil.zoomToFitSize(disRange, lCenter, 2);
                final CldSearchGeo.CldGeoInfo mGeoItem = cldGeoItem;
                // The fence is rebuilt on a worker and handed to CldMapSurround as an array, so
                // the district range draws once it is ready.
                CldTask.execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        // 得到围栏范围
                        List<HPDefine.HPWPoint> disRange = new ArrayList<HPDefine.HPWPoint>();
                        for (int i = 0; i < mGeoItem.shapes.shapes.size(); i++) {
                            disRange.addAll(CldSearchUtils.covertShape(mGeoItem.shapes.shapes.get(i)));
                        }
                        HPDefine.HPLPoint[] ptsd = new HPDefine.HPLPoint[disRange.size()];
                        for (int i = 0; i < disRange.size(); i++) {
                            ptsd[i] = new HPDefine.HPLPoint();
                            ptsd[i].x = disRange.get(i).x;
                            ptsd[i].y = disRange.get(i).y;
                        }
                        CldMapSurround.setIn_pSPoints(ptsd);
                        CldMapSurround.setDisplayDistrictRange(true);
                    }
                });
                break;
            default:
                CldLog.d("A", cldGeoItem.pcd.adcode + "defalut level!");
                // Any other level fits the bounds, except adcode 100000, which sets zoom level 16
                // instead. Both centre the map.
                if (cldGeoItem.pcd.adcode != 100000) {
                    CldMapApi.zoomProperScal(bound, lCenter,
                            HFModesManager.getScreenWidth(),
                            HFModesManager.getScreenHeight());
                } else{
                    CldMapApi.setZoomLevel(16);
                }
                mMapView.setCenter(1, lCenter);
                break;
            }
        }
        onUpdate();
        mMapWidget.update(true);
        // Posts message 2004, which hides the logo for 3 seconds, marks the map as moved by the
        // user and switches to browse cursor mode.
        sendEmptyMessage(2004);
        if(cldGeoItem.matched!=null&&cldGeoItem.matched.size()>0){
	        String districtNames ="";
	        for (int i = 0; i < cldGeoItem.matched.size(); i++) {
	          districtNames += cldGeoItem.matched.get(i).name; 
	        }
	        if(!TextUtils.isEmpty(districtNames)){
	        Toast.makeText(getContext(),"已切换到"+districtNames,Toast.LENGTH_SHORT).show();
	        }
        }
        CldKclanUtil.tryToUpdateKClanEvent();
        mapControlView.refreshScaleText();
    }
    /**
     * One geocoder is shared by all near-text clicks. Each click replaces its listener before it
     * starts a reverse geocode.
     */
    private CldGeoCoder cldGeoCoder = CldGeoCoder.newInstance();
    /**
     * Called for message 1030. It refreshes the native location and redraws. In portrait, when the
     * located city id changes, it checks the saved per-city state and whether offline map data
     * exists, and it finishes or queues the city guide tip. The new city id is then saved so the
     * check runs once per change.
     */
    private void refreshLoc(){
		HPLocAPI.HPLocRefreshResult result = new HPLocAPI.HPLocRefreshResult();
		sysEnv.getLocAPI().refreshNavigation(result);
		HPDefine.HPWPoint pos = CldLocator.getCurrentPositionEx();
		if (null != pos) {
			CldLocator.setLocationPosition(pos);
		}
			onUpdate();
	    if (CldModeUtils.isPortraitScreen()) {
	            int locImei = CldLocator.getLocationDistrictID();
	            Object[] districtInfo = CldSearchUtils.getSingleDistrict(
	                    locImei, 2);
	            Integer id = (Integer) districtInfo[0];
	            if(id == null){
	                return;
	            }
	                
	            if(!GuideSharePreUtils.getLocatedCityId().equals(id)){
	                CldLog.d("Guide", "tips  cityID = " + id);
	                boolean status = GuideSharePreUtils.getAvoidCityidStatus(id);
	                boolean isContain = CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).isContainMsg(2166);
	                HPDefine.HPLongResult longResult = new HPDefine.HPLongResult();
	                longResult.setData(id);
	                boolean hasAvoidMap = CldMapMgrUtil.isOfflineMapExist(null, longResult);
                    
	                // If the tip is already queued, it is finished once the city is marked or its
	                // map exists. If not queued, it is added only when neither holds and a city
	                // name (element 1) is present.
	                if(isContain){
	                    if(status || hasAvoidMap){
	                        CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(2166);
	                        CldAUtil.hideTopTips(true, mLayoutTips);
	                    }
	                }else{
	                	if(!status && !hasAvoidMap && districtInfo[1] !=null){
	                		CldLog.d("Guide", "tips offline map");
                            CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).addMessage(
                                    2166, 3,2,500,districtInfo[1].toString());
	                	}
	                }
	                GuideSharePreUtils.setLocatedCityId(id);
	            }
	    }
	}
    
    /**
     * Opens the POI detail mode for a raw map point named "地图上的点", with PoiType 3. The
     * screen-press coordinates and tap extras are added only when neither coordinate is the -1
     * sentinel.
     */
    private void long_press_map(HPDefine.HPWPoint point,float pressX,float pressY) {
        poitype = 1;
		isNeedShowLayer = true;
		CldPositonInfos.PositionInfor positionInfor = new CldPositonInfos.PositionInfor();
		positionInfor.poiX = (point.x);
		positionInfor.poiY = (point.y);
		positionInfor.poiName = "地图上的点";
		CldStatisticUtils.setKUShareSource(1);
		Intent intent = new Intent(getContext(), CldModeP1.class);
    	intent.putExtra("poiInfo", CldPoiSearchUtil.positionInfoToPoiSpec(positionInfor));
		intent.putExtra("PoiType", 3);
		if(pressX!=-1&&pressY!=-1){
			intent.putExtra("pressX", pressX);
		    intent.putExtra("pressY", pressY);
		    intent.putExtra("keyword", positionInfor.poiName);
		    intent.putExtra("existTapMap", true);
		}
		HFModesManager.createMode(intent);
	}
    
    /**
     * Only this method changes which bottom panel shows. mCurPoiSpec and layerType are saved
     * before the mIsMove check, so a call during animation changes the state but not the views.
     * Map translation is blocked in the angle views 1 and 2, unless a location layer is asked for,
     * and during the first 180 seconds after e-dog entry. The e-dog prompt is enabled only for
     * NONE and LOCATION.
     */
    protected void updateLayerVisable(int type, CldSearchSpec.CldPoiInfo info, List<CldSpot> datas) {
        mCurPoiSpec = info;
        layerType = type;
        if (mIsMove) {
            return;
        }
        
        boolean isTeamDest = false;
        if(type != LayerType.GETTINGLOC && type != LayerType.LOCATION && (CldMapApi.getMapAngleView() == 2 || CldMapApi.getMapAngleView() == 1)){
        	CldMapSurround.mIsCanTranslateMap = false;
        }else{
	        if(mIsEnterED){
	        	if(mEDTime < 180){
	    			CldMapSurround.mIsCanTranslateMap = false;
	    		}else{
	    			CldMapSurround.mIsCanTranslateMap = true;
	    		}
	        }else{
	        	CldMapSurround.mIsCanTranslateMap = true;
	        }
        }
        if (layerType == LayerType.NONE || layerType == LayerType.LOCATION) {
        	CldEdogAutoApi.getInstance().open();
        } else {
        	CldEdogAutoApi.getInstance().close();
        }
        reSetLocationBtn(layerType);
        // isShowLayer turns on for the two "getting" types and is cleared only by NONE.
        if (type == LayerType.GETTINGLOC
                || type == LayerType.GETTING) {
            isShowLayer = true;
        }
        boolean isShowMyLocation = false; /** 我的位置是否正在显示 */
        if (mLayoutMyLocation.getVisibility() == View.VISIBLE) {
            isShowMyLocation = true;
        }
        // Location panels lower the map control 30 dp so it clears the taller panel. All other
        // types reset the margin to 0.
        if(type == LayerType.LOCATION || layerType == LayerType.GETTINGLOC){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapControlView.getLayoutParams();
            layoutParams.bottomMargin = CldModeUtils.dip2px(-30);
            mapControlView.setLayoutParams(layoutParams);
        }else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapControlView.getLayoutParams();
            layoutParams.bottomMargin = CldModeUtils.dip2px(0);
            mapControlView.setLayoutParams(layoutParams);
        }
        if (type == LayerType.NONE) {
        	mBtnNavi.setVisibility(View.VISIBLE);
        } else {
        	mBtnNavi.setVisibility(View.INVISIBLE);
        }
        // Any panel other than NONE first brings the chrome back from all-map mode.
        if (LayerType.NONE != type) {
            if (mIsAllMap) {
                outAllMap();
            }
        }
        // The KCLAN panel hides the user, location and personal panels only after CldPanelUtil
        // reports it is shown, through the listener.
        if (type == LayerType.KCLAN) {
        	CldPanelUtil.showKclanPanel(datas, getContext(), true, new CldPanelUtil.CldPanelShowListener() {
				@Override
				public void onShowLayerResult() {
					mLayoutUser.setVisibility(View.GONE);
			        mLayoutMyLocation.setVisibility(View.GONE);
			        mLayoutPersonal.setVisibility(View.GONE);
			        CldTravelOverlayUtil.clearTeamOverlayFocus();
				}
			});
        	CldMapApi.setMapCursorMode(1);
        	CldLocationUtil.updatePostionDrawable(this);
        	updateHSBubble();
        } else if (type == LayerType.LOCATION
                || type == LayerType.GETTINGLOC) { 
        	BubbleTipsUtils.dismiss(actPopWin);
            mLayoutUser.setVisibility(View.GONE);
            mLayoutRoad.setVisibility(View.GONE);
            mLayoutKy.setVisibility(View.GONE);
            mLayoutRemind.setVisibility(View.GONE);
            mLayoutReport.setVisibility(View.GONE);
            mLayoutPersonal.setVisibility(View.GONE);
            mLayoutMyLocation.setVisibility(View.VISIBLE);
            // The record flag is armed only when the location panel is newly shown, not on a
            // refresh of an open one.
            if(!isShowMyLocation){
            	CldStatisticUtils.setShouldRecordMyLoc(true);  /** 记录下一次是不是我的位置点 */
            }
            CldWaterManager.destroy();
            CldPanelUtil.hideKclanLay(getCurrentMode());
            if(!isTruckCarMode){
            	mLayoutPersonal.setVisibility(View.GONE);
            }
            CldTravelOverlayUtil.clearTeamOverlayFocus();
            if(!CldModeUtils.isShowPushUpLay()) updateHSBubble();
            if (type == LayerType.LOCATION) {
                mTvMylocation.setText("我的位置(精度" + CldMapSurround.locAccuracy + "米)");
                if(mMyLocPoi!=null){
                    CldFavoritesUtil.refreshFavoritePointView(mMyLocPoi.name, mMyLocPoi.name, mMyLocPoi.getX(), mMyLocPoi.getY(), mLayoutMyLoactionCollection);
                    mTvMylocationAddr.setText(mMyLocPoi.address);
                    HPDefine.HPWPoint kCode = new HPDefine.HPWPoint();
                    kCode.x = mMyLocPoi.getX();
                    kCode.y = mMyLocPoi.getY();
                    // The K-code is shown as three groups of three characters, for example
                    // "ABCDEFGHI" becomes "K码 ABC DEF GHI". The code string needs at least 9
                    // characters.
                    String kCodeStr = CldCoordUtil.cldToKCode(kCode);
                    StringBuilder builder = new StringBuilder();
                    builder.append("K码 ");
                    builder.append(kCodeStr.subSequence(0, 3));
                    builder.append(" ");
                    builder.append(kCodeStr.subSequence(3, 6));
                    builder.append(" ");
                    builder.append(kCodeStr.subSequence(6, 9));
                    mTvMylocationKCode.setText(builder.toString());
                }
                
            } else {
            	mTvMylocation.setText("我的位置");
                mTvMylocationAddr.setText("");
                mTvMylocationKCode.setText("");
            }
        } else if (type == LayerType.NONE) {
            mLayoutUser.setVisibility(View.VISIBLE);
            mLayoutRoad.setVisibility(View.GONE);
            mLayoutKy.setVisibility(View.GONE);
            mLayoutRemind.setVisibility(View.GONE);
            mLayoutReport.setVisibility(View.GONE);
            mLayoutMyLocation.setVisibility(View.GONE);
            mLayoutPersonal.setVisibility(View.GONE);
            isShowLayer = false;
            name_view = null;
        	adress_view = null;
            CldWaterManager.destroy();
            CldPanelUtil.hideKclanLay(getCurrentMode());
        	if(isShowMyLocation){
        		if(CldStatisticUtils.isShouldRecordMyLoc()){
        			CldNvStatistics.onEvent("eA1Loaction_Event", "eA1Loaction_NullValue");
        		}
        		CldStatisticUtils.resetKUShare();
        	}
        	if(!isTruckCarMode){
        		mLayoutPersonal.setVisibility(View.GONE);
        	}
            CldTravelOverlayUtil.clearTeamOverlayFocus();
            if(CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).isContainMsg(2230)){
            	CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).cancelMsg(2230);
            }
            if(CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).isContainMsg(2231)){
            	CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).cancelMsg(2231);
            }
            int currentMsgId = CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).getCurrentMSGId();
            boolean isNeedDismiss = (currentMsgId == 2230 || currentMsgId == 2231);
            if(isNeedDismiss && popWin != null){
        		popWin.dismiss();
        	}
        } else if (type == LayerType.GETTING
                || type == LayerType.NONPOI
                || type == LayerType.POI){
        	BubbleTipsUtils.dismiss(actPopWin);
        	if (name_view == null) {
                name_view = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.main_a_name_layout, null);
            }
        	if(adress_view == null){
                adress_view = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.main_a_adress_layout, null);
            }
        	if(!isTruckCarMode){
        		getLayer(WIDGET_ID_LAYER_PERSONAL).setVisible(false);
        		mLayoutPersonal.setVisibility(View.GONE);
        	}
        	CldTravelOverlayUtil.clearTeamOverlayFocus();
            CldPanelUtil.hideKclanLay(getCurrentMode());
            CldMapApi.setMapCursorMode(1);
        	CldLocationUtil.updatePostionDrawable(this);
    		if (!GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.POI_Guide)) {
    			HFButtonWidget mSpeak = getButton(WIDGET_ID_BTN_POI_SHARE);
    			if (CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).isContainTypeMsg(1)) {
    				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).addMessage(2230,
    						8, 1, 100, mSpeak.getObject());
    			} else {
    				sendMessage(2230, mSpeak.getObject());
    			}
    		}
    		updateHSBubble();
		CldKJoinTeam joinedTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
		if (joinedTeam != null) {
			if (info.getX() == joinedTeam.destx
					&& info.getY() == joinedTeam.desty) {
				isTeamDest = true;
			}
		}
        }
        // Runs for every layer type that passes the mIsMove check. isTeamDest stays false except
        // for a POI at the team destination.
        CldTravelOverlayUtil.changeTeamZoom(isTeamDest);
    }

    /**
     * Kind of POI passed to getPoiDetails. Handlers set 1 for a long press or NONPOI, 0 for a
     * label, POI or team target, 2 for message 2014 and -1 for my location.
     */
    private int poitype;
	
	/**
	 * Shows the weather only when there is a temperature string and the code maps to a non-zero
	 * picture id. Otherwise both views go INVISIBLE and keep their space.
	 */
	protected void updateWeather() {
		String weatherCode = getWeatherCode();
		String weatherTemp = getWeatherTemp();
		int weatherPicId = CldMoreUtil.getWeatherPicId(weatherCode);
		CldLog.d("modeA", "weather:" + weatherTemp);
		CldLog.d("modeA", "weatherId:" + weatherPicId);
		if (!TextUtils.isEmpty(weatherTemp) && weatherPicId != 0) {
			mTv_weather.setText(weatherTemp);
			mImg_weather.setBackgroundResource(weatherPicId);
			mTv_weather.setVisibility(View.VISIBLE);
			mImg_weather.setVisibility(View.VISIBLE);
		} else {
			mTv_weather.setText("");
			mTv_weather.setVisibility(View.INVISIBLE);
			mImg_weather.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns an empty code when weather has not been loaded and the located city differs from the
	 * last weather city, so stale weather for another city is not shown.
	 */
	protected String getWeatherCode() {
		if (!mLoadWeather && CldMoreUtil.locCityId != CldMoreUtil.getLastWeatherCityId()) {
			return "";
		}
		return CldSetting.getString("weather");
	}

	/**
	 * Adds the ℃ sign by joining and then removing "~". For example, "25" gives "25℃", and an
	 * empty value gives "℃". That is not empty, so visibility then depends only on the picture id.
	 */
	protected String getWeatherTemp() {
		String temp = !mLoadWeather && CldMoreUtil.locCityId != CldMoreUtil.getLastWeatherCityId() ? ""
				: CldSetting.getString("templete");
		return (temp + "~℃").replace("~", "");
	}
	
	/**
	 * Team layer handling applies only outside truck mode. TEAM_MEMBER hides every bottom panel
	 * and the navigation button and leaves all-map mode. NONE hides the personal panel and clears
	 * the team focus.
	 */
	protected void updateTeamLayerVisible(int type) {
		if(!isTruckCarMode){
			if(type==LayerType.TEAM_MEMBER){
				mLayoutUser.setVisibility(View.GONE);
				mLayoutRoad.setVisibility(View.GONE);
				mLayoutKy.setVisibility(View.GONE);
				mLayoutRemind.setVisibility(View.GONE);
				mLayoutReport.setVisibility(View.GONE);
	            mLayoutMyLocation.setVisibility(View.GONE);
	            mBtnNavi.setVisibility(View.INVISIBLE);
	        	if (mIsAllMap) {
	                outAllMap();
	            }
			}else if(type == LayerType.NONE){
				if(mLayoutPersonal!=null) {
					mLayoutPersonal.setVisibility(View.GONE);
				}
				CldTravelOverlayUtil.clearTeamOverlayFocus();
			}
			
		}
	}
	
	/**
	 * Without usable shapes (null lists, hasShapes false, or type code 19060100), it turns off
	 * child POI and road display and clears the outline in slot "0". Otherwise it collects every
	 * shape's points into that slot and turns off the district fence, so the two are not drawn
	 * together.
	 */
	private void setPoiShape(CldSearchSpec.CldPoiInfo poiInfo){
		if(poiInfo == null 
				|| poiInfo.shapes == null 
				|| poiInfo.shapes.shapes == null
				|| poiInfo.typeCode == 19060100
				|| !poiInfo.hasShapes){
			CldMapSurround.setIsDisplayChildPoi(false);
	        CldMapSurround.setIsDisplayRoad(false);
	        CldSearchResultUtil.getPoiChildsList().put(String.valueOf(0), null);
		}else{
	        List<LatLng> pts = new ArrayList<LatLng>();
	        for(int i = 0;i<poiInfo.shapes.shapes.size();i++){
	        	List<LatLng> list = poiInfo.shapes.shapes.get(i).latLngs;
	        	if(list!=null) pts.addAll(list); 
	        }
	        CldMapSurround.setIsDisplayChildPoi(true);
	        CldMapSurround.setIsDisplayRoad(true);
	        if (pts.size() > 0) {
                ArrayList<HPDefine.HPWPoint> shape = new ArrayList<HPDefine.HPWPoint>();
                for (LatLng lng : pts) {
                    HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                    point.x = (long) (lng.longitude);
                    point.y = (long) (lng.latitude);
                    shape.add(point);
                }
                CldSearchResultUtil.getPoiChildsList().put(String.valueOf(0), shape); 
            }
	        CldMapSurround.setIn_pSPoints(null);
	        CldMapSurround.setDisplayDistrictRange(false);
		}
	}
	
		/**
		 * Timer state for the e-dog cooldown started in onReEnter. updateLayerVisable reads
		 * mEDTime as seconds.
		 */
		private Runnable mEDrunnable;
		private int mEDTime = 0;
		private boolean mIsEnterED = false;
	@Override
	protected void resetLayout() {
		CldLog.i("resetLayout","resetLayout");
		if(mIsAllMap){
			ValueAnimator mapControl = ValueAnimator.ofInt( 0,CldModeUtils.dip2px(-58));
			mapControl.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int num = (Integer) animation.getAnimatedValue();
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapControlView .getLayoutParams();
					params.bottomMargin = num;
					mapControlView.setLayoutParams(params);
				}
			});
			mapControl.setDuration(1);
			mapControl.start();
		}
		super.resetLayout();
	}

	private void checkAnim() {
	}

	/**
	 * Clears the cached location POI and hides the logo for 3 seconds. Because && binds tighter
	 * than ||, the panel opens when the location is valid and not in all-map mode, or when the
	 * native and base map centres differ. It then clears any POI outline.
	 */
	private void getLocation() {
	    mMyLocPoi = null;
	    isShowCldLogo = false;
		onUpdate();
		mHandler.removeMessages(MSG_ID_SEE_IMG_LOGO);
		mHandler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO, 3000);
		if (CldLocator.isLocationValid()&&CldLocator.getLocationPosition()!=null&&!mIsAllMap||!CldLocationUtil.checkNMapIsEqualBMap()){
			updateLayerVisable(LayerType.GETTINGLOC, null, null);
			CldLocationUtil.getMyLocAndShowLayer(this);
		}
        CldMapSurround.setIsDisplayChildPoi(false);
		CldMapSurround.setIsDisplayRoad(false);
		CldSearchResultUtil.getPoiChildsList().put(String.valueOf(0), null);
	}
	/**
	 * Private timer handler bound to the looper of the thread that creates the fragment. Its codes
	 * are listed in the MSG_ID constants.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_UPDATE_SHOW:
				CldUpdateUtil.showUpdateTips(getContext());
				break;
			case MSG_ID_UPDATE_SHOW_CANCEL:
				mHandler.removeMessages(MSG_ID_UPDATE_SHOW);
				CldUpdateUtil.hideUpdateTips();
				break;
			// Switches to landscape, clears the mode stack and creates the class registered as
			// "A0". This replaces this screen.
			case MSG_ID_AUTO_GO_HS:
				CldModeUtils.setOration(CldModeUtils.CldOrationType.LANDSCAPE);
				HFModesManager.clearModes();
				HFModesManager.createMode(CldNaviCtx.getClass("A0"));
				break;
			case MSG_ID_CHECK_CALLNAVIMSG:
				CldCallNaviUtil.checkoutCallNaviMsg();
				break;
			case MSG_ID_INIT_WIFIAPOP:
				// Connects to the Wi-Fi access point only if it is enabled and not yet connected,
				// then updates the Wi-Fi popup state.
				if(WifiApOp.isEnable() && !WifiApOp.isConnected()){
					WifiApOp.connect();
					CldLog.p("WifiApOp.connect()---true");
				}
				CldMoreUtil.checkWifiPopStatus();
				break;
			case MSG_ID_SET_BUILD:
				// Checked again here because several retries may already be queued before the
				// first success.
				if (!isSetBuildSuceess) {
					if (CldModeUtils.updateBuildShow(false) == 0) {
						isSetBuildSuceess = true;
					}
				}
				break;
			case MSG_ID_SEE_IMG_LOGO:
				isShowCldLogo = true;
				onUpdate();
				break;
			// Opens the position saved by message 2155 as a tap on the map, with PoiType 4.
			case MSG_ID_POI_DETAIL:
				if (msg.obj != null && msg.obj instanceof CldPositonInfos.PositionInfor) {
					CldPositonInfos.PositionInfor pos = (CldPositonInfos.PositionInfor) msg.obj;
					Intent intent = new Intent(getContext(), CldModeP1.class);
					intent.putExtra("poiInfo", CldPoiSearchUtil.positionInfoToPoiSpec(pos));
					intent.putExtra("PoiType", 4);
					intent.putExtra("keyword", pos.poiName);
					intent.putExtra("existTapMap", true);
					HFModesManager.createMode(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	private boolean mIsClickPanel = false;
	@Override
	protected String getModeName() {
		return "A.lay";		
	}

	/**
	 * Handles framework messages for this mode after onHanderPrimaryMsg has had first chance. Most
	 * cases either change the logo and scale timer, open a POI detail mode, or switch the bottom
	 * layer through updateLayerVisable.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			if (onHanderPrimaryMsg(context, msg)) {
				return;
			}
			switch (msg.what) {
			case 1027:
				mMapWidget.update(true);
				break;
			case 1030:
				CldEdogAutoApi.getInstance().check();
				CldFaviQuickEntryApi.getInstance().update();
				refreshLoc();
				break;
			case 2002:
				mMapWidget.update(true);
				break;
			case 2004:
				isShowCldLogo = false;
				onUpdate();
				mHandler.removeMessages(MSG_ID_SEE_IMG_LOGO);
				mHandler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO, 3000);
				CldFaviQuickEntryApi.getInstance().cancelShowBig();
				CldEdogAutoApi.getInstance().remove();
				isMovingMap = true;
				mMapView.setCursorMode(1);
				CldLocationUtil.setPositionDrawable(CldModeLibA.this, 0);
				break;
			case 2007:
				isShowCldLogo = false;
				onUpdate();
				break;
			case 2008:
			case 2010:
			case 2011:
				isShowCldLogo = false;
				onUpdate();
				mHandler.removeMessages(MSG_ID_SEE_IMG_LOGO);
				mHandler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO, 3000);
				break;
			// Turns the screen vector into a world point by rounding, opens the long-press POI
			// flow and leaves all-map mode. It is ignored during the hide or show animation.
			case 2009: {
		    	if (mIsMove) {
					break;
				}
			    CldMapSurround.setIsDisplayChildPoi(false);
			    CldMapSurround.setIsDisplayRoad(false);
                CldEdogAutoApi.getInstance().remove();
                HPVector2D hTag = (HPVector2D) msg.obj;
                HPDefine.HPWPoint mSelectPoint = CldCoordUtil.screen2World(Math.round(hTag.x),
                        Math.round(hTag.y));
                long_press_map(mSelectPoint, hTag.x, hTag.y);
                if(mIsAllMap){
                    isEnterAllMap();
                }
                break;
			}
            // Hit-tests the tapped screen point against POI labels. A miss, meaning a null point
            // or a zero coordinate, closes an open panel or else toggles all-map mode. A hit is
            // sent again as message 2013 with the label.
            case 2012: {
            	isNeedShowLayer = false;
            	HPVector2D position = (HPVector2D) msg.obj;
            	HPDefine.HPLPoint point1 = new HPDefine.HPLPoint();
            	point1.x = (long)position.x;
            	point1.y = (long)position.y;
            	HPMapAPI.HPMdPoiLabel poiLabel = new HPMapAPI.HPMdPoiLabel();
            	CldNvBaseEnv.getHpSysEnv().getMapView().hittestPoiLabel(point1, poiLabel);
            	if(poiLabel.getPoint()==null||poiLabel.getPoint().x==0||poiLabel.getPoint().y==0){
            	    if(mLayoutRemind.getVisibility() == View.VISIBLE
                            || mLayoutReport.getVisibility() == View.VISIBLE
                            || mLayoutKy.getVisibility() == View.VISIBLE
                             || mLayoutRoad.getVisibility() == View.VISIBLE
                            || mLayoutPersonal.getVisibility() == View.VISIBLE
                             || mLayoutMyLocation.getVisibility() == View.VISIBLE){
                        
                        updateLayerVisable(LayerType.NONE, null, null);
                        CldSearchResultUtil.clearSearchResultData();
                        break;
                    }
            	    isEnterAllMap();
				}else{
					 HFModesManager.sendMessage(null, 2013, poiLabel, null);
				}
            	break;
            }
            // Opens a tapped map label in the POI detail mode. An empty label name becomes
            // "地图上的点", and the label's type code and id are carried along. The point is also saved
            // in poiX and poiY.
            case 2013: {
                if(mIsMove ){
                    break;
                }
                CldMapSurround.setIsDisplayChildPoi(false);
                CldMapSurround.setIsDisplayRoad(false);
                CldEdogAutoApi.getInstance().remove();
            	poitype = 0;
    		    isNeedShowLayer = true;
    		    CldWaterManager.setVisible(true);
                HPMapAPI.HPMdPoiLabel label = (HPMapAPI.HPMdPoiLabel) msg.obj;
    		    HPDefine.HPWPoint mHpwPoint = label.getPoint();
    		    CldMapApi.setMapCursorMode(1);
    		    CldLocationUtil.setPositionDrawable(CldModeLibA.this, 0);
    		    CldPositonInfos.PositionInfor mPositionInfor = new CldPositonInfos.PositionInfor();
    		    if(TextUtils.isEmpty(label.wstrName)){
    		        mPositionInfor.poiName = "地图上的点";
    		    }else{
    		        mPositionInfor.poiName = label.wstrName;
    		    }
    		    mPositionInfor.poiX = (mHpwPoint.x);
    		    mPositionInfor.poiY = (mHpwPoint.y);
    		    poiX = mHpwPoint.x;
    		    poiY = mHpwPoint .y;
    		    mPositionInfor.typeCode = (int) label.ulTypeCode;
    		    mPositionInfor.poiId = label.lPoiID + "";
    		    CldStatisticUtils.setKUShareSource(4);
    		    Intent mIntent = new Intent(getContext(), CldModeP1.class);
    		    mIntent.putExtra("poiInfo", CldPoiSearchUtil.positionInfoToPoiSpec(mPositionInfor));
    		    mIntent.putExtra("PoiType", 4);
    		    mIntent.putExtra("keyword", mPositionInfor.poiName);
    		    mIntent.putExtra("existTapMap", true);
    		    HFModesManager.createMode(mIntent);
                
                if(mIsAllMap){
                    isEnterAllMap();
                }
                break;
            }
            // Same flow as 2013, but with poitype 2, no POI id and no mIsMove or all-map handling.
            case 2014: {
            	CldEdogAutoApi.getInstance().remove();
            	poitype = 2;
    		    isNeedShowLayer = true;
    		    CldWaterManager.setVisible(true);
    		    HPMapAPI.HPMdPoiLabel mHpmd = (HPMapAPI.HPMdPoiLabel) msg.obj;
    		    HPDefine.HPWPoint hPoint = mHpmd.getPoint();
    		    CldMapApi.setMapCursorMode(1);
    		    CldLocationUtil.setPositionDrawable(CldModeLibA.this, 0);
    		    CldPositonInfos.PositionInfor hPositionInfor = new CldPositonInfos.PositionInfor();
    		    if(TextUtils.isEmpty(mHpmd.wstrName)){
    		        hPositionInfor.poiName = "地图上的点";
    		    }else{
    		        hPositionInfor.poiName = mHpmd.wstrName;
    		    }
    		    hPositionInfor.poiX = (hPoint.x);
    		    hPositionInfor.poiY = (hPoint.y);
    		    hPositionInfor.typeCode = (int) mHpmd.ulTypeCode;
    		    Intent mIntent = new Intent(getContext(), CldModeP1.class);
    		    mIntent.putExtra("poiInfo", CldPoiSearchUtil.positionInfoToPoiSpec(hPositionInfor));
    		    mIntent.putExtra("PoiType", 4);
    		    mIntent.putExtra("keyword", hPositionInfor.poiName);
    		    mIntent.putExtra("existTapMap", true);
    		    HFModesManager.createMode(mIntent);
            	break;
            }
			case 2021:
				CldUiRouteUtil.showCalStartToast(CldModeLibA.this);
				break;
			case 2022:
				if (getActivity() == null) {
					return;
				}
				CldProgress.cancelProgress();
				CldModeUtils.enterNaviGationMode(2);
				CldGuideCommentUtils.addRecodeTimes();
				break;
			case 2023:
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			case 2058:
                CldCollectUtil.dealTouchCollectPoint((HPVector2D) msg.obj);
				break;
			// A tap on the car icon fetches the location panel when it is not shown. If it is
			// already shown, the panel is closed, and after 500 ms it is fetched again and the
			// view mode changes.
			case 2059: // 点击车标
				if (mIsMove) {
					break;
				}
				if (layerType != LayerType.LOCATION) {
					if (CldLocator.isLocationValid()&&CldLocator.getLocationPosition()!=null) {
						updateLayerVisable(LayerType.GETTINGLOC, null, null);
						CldLocationUtil.getMyLocAndShowLayer(CldModeLibA.this);
					}
					CldLocationUtil.changeMapViewModeByClickCarIcon(CldModeLibA.this);
				} else {
					updateLayerVisable(LayerType.NONE, null, null);
					CldLocationUtil.setPositionDrawable(CldModeLibA.this, 0);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (CldLocator.isLocationValid()&&CldLocator.getLocationPosition()!=null) {
								updateLayerVisable(LayerType.GETTINGLOC, null, null);
								CldLocationUtil.getMyLocAndShowLayer(CldModeLibA.this);
							}
							CldLocationUtil.changeMapViewModeByClickCarIcon(CldModeLibA.this);
						}
					}, 500);
				}
				break;
			case 2060: {
				if (mIsMove) {
					break;
				}
				List kclanList = (List) msg.obj;
				updateLayerVisable(LayerType.KCLAN, null, kclanList);
				break;
			}
			// A null point is not an HPWPoint, so only real points get here. They place the water
			// mark and open the long-press flow.
			case 2063: {
				Object obj = msg.obj;
				if (obj instanceof HPDefine.HPWPoint) {
					HPDefine.HPWPoint waterPoint = (HPDefine.HPWPoint) obj;
					CldWaterManager.setWaterPos(waterPoint, null);
					if (waterPoint != null) {
						long_press_map(waterPoint, waterPoint.x, waterPoint.y);
					} else {
						long_press_map(waterPoint, -1, -1);
					}
				}
				break;
			}
			// Pans smoothly to the POI, places the water mark when the pan ends and shows the
			// GETTING layer. It then asks for paid POI details. A result with code 0 is converted
			// and sent as message 2101, which switches the layer to POI.
			case 2071:
				if (msg.obj != null && msg.obj instanceof CldSearchSpec.CldPoiInfo) {
					CldSearchSpec.CldPoiInfo poiInfo = (CldSearchSpec.CldPoiInfo) msg.obj;
					CldMapApi.setMapCursorMode(1);
					CldLocationUtil.setPositionDrawable(CldModeLibA.this, 0);
					final HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
					mPoint.x = poiInfo.getX();
					mPoint.y = poiInfo.getY();
					CldModeUtils.smoothMoveMap(CldModeLibA.this, CldMapApi.getBMapCenter(), mPoint, true,
							new CldModeUtils.ISmoothMoveMapListener() {
						@Override
						public void onMoveEnd(HPDefine.HPWPoint point) {
							CldWaterManager.setWaterPos(mPoint, null);
						}
					});
					updateLayerVisable(LayerType.GETTING, poiInfo, null);
					CldKPayPoiAPI.getInstance().getPayPoiDetail(poiInfo.uid,
							new CldBllKPayPoi.ICldGetPayPoiDetailListener() {
						@Override
						public void onGetPayPoiDetailResult(int errCode, CldPayPoi payPoi) {
							if (errCode == 0 && payPoi != null) {
								List<Object> list = new ArrayList<>();
								list.add(CldNvPayPoi.getInstance().convertPayPoi2Info(payPoi));
								CldModeLibA.this.sendMessage(2101, list);
							}
						}
					});
				}
				break;
			// Marks e-dog entry. The next onReEnter starts the 180-second translation cooldown.
			case 2078:
                CldEDogUtil.enterToEDog(1);
				mIsEnterED = true;
				break;
			case 2086:
				dealSearchCityLoc(msg);
				break;
			// With a valid location, pans from the base map centre to the native centre and opens
			// the location panel.
			case 2089:
				if (CldLocator.isLocationValid() && CldLocator.getLocationPosition() != null) {
					CldModeUtils.smoothMoveMap(HFModesManager.getCurrentMode(), CldMapApi.getBMapCenter(),
							CldMapApi.getNMapCenter(), true, new CldModeUtils.ISmoothMoveMapListener() {
						@Override
						public void onMoveEnd(HPDefine.HPWPoint point) {
						}
					});
					updateLayerVisable(LayerType.GETTINGLOC, null, null);
					CldLocationUtil.getMyLocAndShowLayer(CldModeLibA.this);
				}
				break;
			case 2090:
				if (CldNaviCtx.getAppStartType() == 0) {
					CldModeUtils.promptOpenGpsSwitch();
				}
				break;
			// First location fix: unless the user has moved the map, centres on the located
			// position and resets the layer. It then closes a stale location panel and logs the
			// GPS start-up time.
			case 2092: { // 首次定位刷新
				CldPndAppUpgradeUtil.trace("FirstLoc.txt", "MSG_LOC_FIRST_REFRESHED");
				if (!isMovingMap) {
					CldPndAppUpgradeUtil.trace("FirstLoc.txt", "MSG_LOC_FIRST_REFRESHED2");
					HPDefine.HPWPoint point = null;
					HPRoutePlanAPI.HPRPPosition pos = CldModeUtils.getLocPosition();
					if (pos != null) {
						point = pos.getPoint();
					} else {
						CldMapApi.getNMapCenter();
					}
					CldMapApi.setNMapCenter(point);
					CldNaviCtx.setLocMoved(true);
					updateLayerVisable(LayerType.NONE, null, null);
					CldLocationUtil.updatePostionDrawable(CldModeLibA.this);
					onUpdate();
				}
				if(layerType==LayerType.LOCATION){
				    updateLayerVisable(LayerType.NONE, null, null);
				}
				Long gpsinitTime = CldStatisticUtils.getGPSInitTime();
				CldNvStatistics.onEvent("eGPSInit_Time_Event", gpsinitTime.toString());
				CldLog.d("CldStatistic", "located init time = " + gpsinitTime);
				break;
			}
            // Opens the R12 mode with the given type. If a team is joined and a share code exists,
            // it sends a heartbeat with status 4 and the time in seconds (millis / 1000). It
            // clears both share codes, and on success it leaves the team chat room and deactivates
            // the team. Saved share switch rows are deleted in all cases.
            case 2093:
                if(msg.obj != null && msg.obj instanceof Integer){
                    Integer type = (Integer) msg.obj;
                    Intent mIntent = new Intent();
                    mIntent.putExtra("type", type);
                    HFModesManager.addMode(mIntent,CldModeR12.class);
                    CldKJoinTeam joinedTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
                    if(joinedTeam!=null&&!TextUtils.isEmpty(CldShareUtil.scode)){
                        CldTravelUtil.isShare = false;
                        CldKSendShareHeartParm kSendShareHeartParm = new CldKSendShareHeartParm();
                        kSendShareHeartParm.tid = joinedTeam.tid;
                        kSendShareHeartParm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
                        kSendShareHeartParm.status = 4;
                        kSendShareHeartParm.reporttime = System.currentTimeMillis()/1000;
                        kSendShareHeartParm.scode = CldShareUtil.scode;
                        kSendShareHeartParm.prefer = CldRoutePreUtil.getPreference();
                        CldShareUtil.scode = null;
                        CldTravelUtil.scode = null;
                        CldKTeamAPI.getInstance().sendShareHeart(kSendShareHeartParm, new ICldResultListener() {
                            @Override
                            public void onGetResult(int code) {
                                CldLog.i("clp", "共享心跳返回码--" + code);
                                if (code == 0) {
                                    CldLog.i("clp", "导航到达中止心跳成功");
                                    if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null &&
                                            !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)) {
                                        CldEcHelper.getInstance().leaveEcRoom(
                                                CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
                                    }

                                    if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null &&
                                            !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)) {

                                        CldEcHelper.getInstance().leaveEcRoom(
                                                CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
                                    }
                                    ICldResultListener iCldResultListener = new ICldResultListener() {
                                        @Override
                                        public void onGetResult(int i) {
                                            // Team overlays are cleared for result 0 and for the
                                            // listed codes 1020, 1027 and 1032.
                                            if (i == 0 || i == 1020
                                                    || i == 1027 || i == 1032) {

                                                CldTravelOverlayUtil.clearTeamDest();
                                                CldTravelOverlayUtil.clearTeamMembers();

                                            }
                                        }
                                    };
                                    if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
                                        CldKTeamAPI.getInstance().setTeamActive(CldKTeamAPI.getInstance().getMyJoinedTeam().tid,
                                                false, iCldResultListener);
                                    }
                                }
                            }
                        });
                    }
                    try {
                        CldDbUtils.getDbInstance().deleteAll(SwitchShareOnlineBean.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                break;
			case 2094:
				if (msg.obj instanceof Boolean) {
					CldModeUtils.setWidgetVisible(getCurrentMode(), WIDGET_ID_IMG_UPDATE,
							((Boolean) msg.obj).booleanValue());
				}
				break;
			// Uses only the first POI of the list and shows it as a non-POI point. An empty or
			// null list is ignored.
			case 2099: {
				List poiItemList = (List) msg.obj;
				if (poiItemList != null && poiItemList.size() > 0) {
					updateLayerVisable(LayerType.NONPOI, (CldSearchSpec.CldPoiInfo) poiItemList.get(0), null);
					poitype = 1;
				}
				break;
			}
			case 2100: {
				List poiItemList = (List) msg.obj;
				if (poiItemList != null && poiItemList.size() > 0) {
					CldSearchSpec.CldPoiInfo shareInfo = (CldSearchSpec.CldPoiInfo) poiItemList.get(0);
					Intent shareIntent = new Intent();
					shareIntent.putExtra("x", shareInfo.getX());
					shareIntent.putExtra("y", shareInfo.getY());
					shareIntent.putExtra("name", shareInfo.name);
					shareIntent.putExtra("address", shareInfo.address);
					shareIntent.setClass(getContext(), CldModeB4_Share.class);
					HFModesManager.createMode(shareIntent);
				}
				break;
			}
			case 2101: {
				List poiItemList = (List) msg.obj;
				if (poiItemList != null && poiItemList.size() > 0) {
					updateLayerVisable(LayerType.POI, (CldSearchSpec.CldPoiInfo) poiItemList.get(0), null);
					poitype = 0;
				}
				break;
			}
			// Saves the first POI as my location and shows the LOCATION panel, which reads
			// mMyLocPoi for the address and K-code.
			case 2102: {
				List poiItemList = (List) msg.obj;
				if (poiItemList != null && poiItemList.size() > 0) {
					mMyLocPoi = (CldSearchSpec.CldPoiInfo) poiItemList.get(0);
					CldPositonInfos.PositionInfor locInfor = new CldPositonInfos.PositionInfor();
					if (TextUtils.isEmpty(mMyLocPoi.name)) {
						locInfor.poiName = "我的位置";
					} else {
						locInfor.poiName = mMyLocPoi.name;
					}
					locInfor.poiX = mMyLocPoi.getX();
					locInfor.poiY = mMyLocPoi.getY();
					updateLayerVisable(LayerType.LOCATION, null, null);
					poitype = -1;
				}
				break;
			}
			case 2124:
			case 2126:
			case 2149:
			case 2153:
				updateUserImage();
				break;
			case 2154:
	            CldLog.d("act", "Activity request finished !");
				if(CldActivityApi.getInstance().hasFilterActivity(CldKLogoAPI.CldActivityPage.MAINPAGE)){
					CldBllKLogo.CldWebActivity activity2 = CldActivityApi.getInstance().getFilterActivity(CldKLogoAPI.CldActivityPage.MAINPAGE).get(0);
					String activityName = CldActivityApi.getInstance().getTitleByPage(activity2, CldKLogoAPI.CldActivityPage.MAINPAGE);
					if (!TextUtils.isEmpty(activityName)) {
						CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).addMessage(2263, 4, 2, 1000, activityName);
					}
				}
				break;
			// Only stores the QR position after the progress dialog closes. onResume opens it 300
			// ms later, so it waits for this screen to come back.
			case 2155: { // 二维码位置
				CldProgress.cancelProgress();
				CldPositionBean bean = (CldPositionBean) msg.obj;
				HPDefine.HPWPoint qrPoint = CldShareParse.Postion2Point(bean);
				if (qrPoint == null) {
					break;
				}
				CldLog.d("QR", "point.x = " + qrPoint.x);
				CldLog.d("QR", "point.y = " + qrPoint.y);
				positionInfor = new CldPositonInfos.PositionInfor();
				positionInfor.poiX = qrPoint.x;
				positionInfor.poiY = qrPoint.y;
				if (!TextUtils.isEmpty(bean.getName())) {
					positionInfor.poiName = bean.getName();
				}
				break;
			}
			// Turns off the Bluetooth state if set, then ends this process. This is the last step
			// of both exit paths from the back key.
			case 2165:
	            Log.v("CLDLOG", "kill process");
	            if(CldBluetoothApi.getBltState()){
	                CldBluetoothApi.setBltState(false);
	            }
	            android.os.Process.killProcess(android.os.Process.myPid());
	            break;
			case 2166:
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).received(msg.what);
				CldLog.d("Guide", "show MSG_ID_DOWNLOAD_OFFLINE_MAP");
				CldAUtil.showTopTips(getString(R.string.guide_download_map_data), mLayoutTips, mTvTips);
				break;
			case 2185:
				mLoadWeather = true;
				updateWeather();
				break;
			case 2186:
				mLoadWeather = false;
				updateWeather();
				break;
			// Falls through on purpose, so a new message count also refreshes the red point.
			case 2191:
                CldLog.i("A", "MSG_ID_M_NEW_MSG_COUNT--收到新消息更新条数");
                // 继续刷新红点
            case 2244:
                CldLog.d("A", "show red point!");
                checkShowRed();
                break;
			case 2209:
				CldProgress.cancelProgress();
				CldCallNaviUtil.createQuickCallNavi(false);
				break;
			case 2212:
				CldCallNaviUtil.PushCallNaviMsg();
				break;
			case 2214:
				CldProgress.cancelProgress();
				CldCallNaviUtil.setCallNaviBindMobile();
				break;
			// Shows image 10007 for 5 seconds, then hides it and finishes guide message 2224. The
			// guide is marked as seen straight away.
			case 2224:
				getImage(10007).setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getImage(10007).setVisibility(View.GONE);
						CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(2224);
					}
				}, 5000);
				GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.IMG_ROAD, true);
				break;
			case 2225:
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).received(msg.what);
				getLayer(WIDGET_ID_LAYER_HELP).setVisible(true);
				GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.GuidePage, true);
				break;
			case 2227:
				if (CldGuideUiUtil.readyShowAVoice(msg, TAG_GUIDE_MSG)) {
					popWin = BubbleTipsUtils.showBubble(getActivity(), mImgSpeak,
							R.string.guide_tips_a_voice, 4, 5.0F, 0.0F, 0.0F, new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popWin = null;
							CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(2227);
						}
					});
				}
				break;
			case 2228:
				if (CldPhoneNet.isNetConnected()
						&& CldActivityApi.getInstance().hasFilterActivity(CldKLogoAPI.CldActivityPage.MAIN_POPUP)
						&& !HFModesManager.isCreatingFragment) {
					isEnterF19 = true;
					HFModesManager.addMode(CldModeF19.class);
				}
				break;
			case 2229:
				if (CldGuideUiUtil.readyShowATmc(msg, TAG_GUIDE_MSG)) {
					HFButtonWidget mSee = getButton(WIDGET_ID_BTN_BRIEF);
					if (mSee != null) {
						popWin = BubbleTipsUtils.showBubble(getActivity(), mSee.getObject(),
								R.string.guide_tips_a_see_tmc, 4, 5.0F, 0.0F, 0.0F,
								new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								popWin = null;
								CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(2229);
							}
						});
					}
				}
				break;
			// The share guide shows only while a POI-type layer is open and the guide has not been
			// seen. Otherwise the message is finished at once, so the queue moves on. 2231 differs
			// only in the bubble style argument.
			case 2230:
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).received(msg.what);
				if (layerType != LayerType.NONE && layerType != LayerType.KCLAN
						&& !GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.POI_Guide)) {
					View anchor = (View) msg.obj;
					GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.POI_Guide, true);
					popWin = BubbleTipsUtils.showBubble(getActivity(), anchor, R.string.guide_tips_poi_share, 1,
							new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popWin = null;
							CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(2230);
						}
					});
					break;
				}
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(2230);
				return;
			case 2231:
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).received(msg.what);
				if (layerType != LayerType.NONE && layerType != LayerType.KCLAN
						&& !GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.POI_Guide)) {
					View anchor = (View) msg.obj;
					GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.POI_Guide, true);
					popWin = BubbleTipsUtils.showBubble(getActivity(), anchor, R.string.guide_tips_poi_share, 2,
							new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popWin = null;
							CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(2231);
						}
					});
					break;
				}
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(2231);
				return;
			case 2241: {
				HPDefine.HPWPoint center = (HPDefine.HPWPoint) msg.obj;
				mMapView.setCursorMode(1);
				mMapView.setCenter(1, center);
				mMapWidget.update(true);
				break;
			}
			// Forwards a non-null payload as message 2099.
			case 2242:
				if (msg.obj != null) {
					sendMessage(2099, msg.obj);
				}
				break;
			case 2243:
				if (mHandler != null) {
					mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_SHOW, 2000);
				}
				break;
			// Shows the activity title in the tip bar only while a main-page activity still
			// exists. Otherwise it finishes the guide message so the queue moves on.
			case 2263:
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).received(msg.what);
				if (getActivity() != null
						&& CldActivityApi.getInstance().hasFilterActivity(CldKLogoAPI.CldActivityPage.MAINPAGE)) {
					CldNvStatistics.onEvent("eActivity_Event", "eAct_BrowerIndex");
					CldAUtil.showTopTips(msg.obj.toString(), mLayoutTips, mTvTips);
					onUpdate();
					break;
				}
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(2263);
				return;
			// Builds the promotional bubble over the more button from the first MAIN_TO_MORE
			// activity and the image in msg.obj. It is dropped at once if the location panel is
			// open, and nothing happens without an activity or any such activities.
			case 2264: {
				HFButtonWidget button = getButton(WIDGET_ID_BTN_MORE);
				FragmentActivity activity = getActivity();
				List<CldBllKLogo.CldWebActivity> activities = CldActivityApi.getInstance().getFilterActivity(CldKLogoAPI.CldActivityPage.MAIN_TO_MORE);
				if (activity == null || (activities == null || activities.size() == 0)) {
					return;
				}
				Drawable background = getResources().getDrawable(R.drawable.bubble_bg_popularize);
				Drawable bgImg = (Drawable) msg.obj;
				String activityTitle =  CldActivityApi.getInstance().getTitleByPage(activities.get(0), CldKLogoAPI.CldActivityPage.MAIN_TO_MORE);
				CldActivityApi.getInstance().setShowWeb(CldKLogoAPI.CldActivityPage.MAIN_TO_MORE);
				actPopWin = BubbleTipsUtils.showBubble(activity, button.getObject(), activityTitle, Color.BLACK,2, -15.0F, 16.0F, 0.0F, new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						CldActivityApi.getInstance().setShowWeb(CldKLogoAPI.CldActivityPage.MAIN_TO_MORE);
					}
				}, false, false, 0L,bgImg,background,null,R.style.popwin_popularize_anim_style);
				if (mLayoutMyLocation.getVisibility()==View.VISIBLE) {
					actPopWin.dismiss();
				}
				break;
			}
			// Opens the joined team's destination in the POI detail mode without a marker. The
			// team zoom applies unless a travel route is being followed in navigation.
			case 2319: { // 组队目的地
				CldKJoinTeam mTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
				if (mTeam != null) {
					poitype = 0;
					isNeedShowLayer = true;
					CldSearchSpec.CldPoiInfo poiData = new CldSearchSpec.CldPoiInfo();
					poiData.location = new LatLng(mTeam.desty, mTeam.destx);
					poiData.name = mTeam.destname;
					poiData.address = mTeam.destaddr;
					HPDefine.HPWPoint mHpwPoint = new HPDefine.HPWPoint();
					mHpwPoint.x = mTeam.destx;
					mHpwPoint.y = mTeam.desty;
					CldMapApi.setMapCursorMode(1);
					CldLocationUtil.setPositionDrawable(CldModeLibA.this, 0);
				    if (!CldTravelOverlayUtil.isTravelRoute() 
				            || !CldGuide.isInNaviStatus()) {
				        CldTravelOverlayUtil.changeTeamZoom(true);
				    }

					CldPositonInfos.PositionInfor mPositionInfor = new CldPositonInfos.PositionInfor();
					if (TextUtils.isEmpty(poiData.name)) {
						mPositionInfor.poiName = "地图上的点";
					} else {
						mPositionInfor.poiName = poiData.name;
					}
					mPositionInfor.poiX = mHpwPoint.x;
					mPositionInfor.poiY = mHpwPoint.y;
					CldStatisticUtils.setKUShareSource(4);
					Intent mIntent = new Intent(getContext(), CldModeP1.class);
					mIntent.putExtra("poiInfo", CldPoiSearchUtil.positionInfoToPoiSpec(mPositionInfor));
					mIntent.putExtra("PoiType", 4);
					mIntent.putExtra("keyword", mPositionInfor.poiName);
					mIntent.putExtra("existTapMap", true);
					mIntent.putExtra("showMarker", false);
					HFModesManager.createMode(mIntent);
				}
				break;
			}
			case 2327:
				CldProgress.cancelProgress();
				HFModesManager.createMode(CldModeG17.class);
				break;
			// Turns the auto e-dog prompt on or off; anything but a Boolean is ignored.
			case 2370:
				if (msg.obj instanceof Boolean) {
					if ((Boolean) msg.obj) {
						CldEdogAutoApi.getInstance().open();
					} else {
						CldEdogAutoApi.getInstance().close();
					}
				}
				break;
			// Lets the location utility handle the tap first, then logs the event and runs
			// getLocation to show the location panel.
			case 2382: // 点击我的位置
				CldLocationUtil.dealClickMyLoc(CldModeLibA.this);
				CldNvStatistics.onEvent("eVerticalFunction_Event", "eLocation_Value");
				getLocation();
				break;
			default:
				break;
			}

		}		
	}

	/**
	 * Inflated the first time a POI layer shows and reused after that. A NONE layer drops both, so
	 * the next POI layer inflates new ones.
	 */
	private View name_view,adress_view;
}
