/*
 * Runs the team-travel screen on the map. On init it loads the joined team from CldModeG5Util,
 * binds widgets and layers, draws member and destination overlays, and requests member positions.
 * Network results come back through callbacks and mode messages handled by HMIOnMessageListener,
 * which pass them to CldGetTeamInfoListener; that listener then posts to mHandler, which refreshes
 * the destination panel, the see-all button and the overlays. A push-to-talk view in the intercom
 * layer records and plays team voice through CldEcChattingHelper, which reports back through the
 * OnVoicePlayInterFace methods to change the talk view state. onPause and onResume swap route and
 * map-icon visibility, so the team view is shown alone while this mode is active.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.broadcast.CldPhoneStateReceiver;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeBaseA1;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTalkidView;
import com.belbetra.cm.ui.travel.util.CldTalkidView.TalkieState;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldNavigatorManager;
import com.belbetra.cm.util.CldVoiceControlUtil;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.guide.BubbleTipsUtils;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.guide.CldGuideMessageManager;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.talkie.CldEcChattingHelper;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.anim.CldMapAnimationPresenter;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.CldWalkRoute;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldDalKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.module.team.bean.CldKTeamInfo;
import com.belbetra.ols.module.team.bean.CldKTeamMember;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides being a mode fragment, it acts as the progress-cancel hook (onCancel aborts route
 * planning) and as the UI target that CldEcChattingHelper calls back while voice is recorded or
 * played.
 */
public class CldModeG5 extends BaseHFModeFragment implements CldProgress.CldProgressListener,
        CldEcChattingHelper.OnVoicePlayInterFace {
    /**
     * Static so that code outside this instance can read it. onResume sets it to false, and the
     * map-moving message sets it to true only when the mode was opened from "A1".
     */
    public static boolean isMoving = false;
    /**
     * Widget ids passed to bindControl/bindLayer and switched on in HMIOnCtrlClickListener. They
     * must stay distinct among the bound controls, because the click switch tells widgets apart by
     * id alone.
     */
    private final int WIDGET_ID_BTN_BACK = 1;
    private final int WIDGET_ID_BTN_MANAGE = 2;
    private final int WIDGET_ID_LBL_NUMBER = 3;
    private final int WIDGET_ID_LBL_TEAMNAME = 4;
    private final int WIDGET_ID_BTN_POSITION = 5;
    private final int WIDGET_ID_BTN_SEE = 6;
    private final int WIDGET_ID_BTN_VOLUME = 7;
    private final int WIDGET_ID_LAY_FRIENDS = 8;
    private final int WIDGET_ID_LAY_INTERCOM = 9;
    private final int WIDGET_ID_IMG_NAVIGATION = 10;
    private final int WIDGET_ID_BTN_NAVIGATION = 11;
    private final int WIDGET_ID_IMG_DESTITATION1 = 12;
    private final int WIDGET_ID_LBL_DESTITATION = 13;
    private final int WIDGET_ID_LBL_NAME = 14;
    private final int WIDGET_ID_LBL_AREA = 15;
    private final int WIDGET_ID_LBL_NOTICE = 16;
    private final int WIDGET_ID_BTN_CLOSE = 17;
    private final int WIDGET_ID_IMG_DESTITATION = 18;
    private final int WIDGET_ID_LAYER_PERSONAL = 19;
    private final int WIDGET_ID_LAYER_BOTTOM = 20;
    private final int WIDGET_ID_LAYER_POI = 21;
    private final int WIDGET_ID_BTN_GOHERE = 22;
    private final int WIDGET_ID_LAYER_FULLSCREEN = 23;
    private final int WIDGET_ID_IMG_FULLSCREEN = 24;
    private final int WIDGET_ID_LAYER_IMG = 25;
    private final int WIDGET_ID_IMG_FROST = 26;
    private final int WIDGET_ID_IMG_SECEDE = 27;
    private HFLayerWidget layFriends;
    private HFLayerWidget layIntercom;
    private HFLayerWidget layBottom;
    private HFLayerWidget layPersonal;
    private HFLayerWidget layPoi;
    private HFImageListWidget imgNavigation;
    private HFButtonWidget btnNavigation;
    private HFImageWidget imgDestitation1;
    private HFLabelWidget lblDestitation;
    private HFLabelWidget lblName;
    private HFLabelWidget lblArea;
    private HFLabelWidget lblNotice;
    private HFButtonWidget btnClose;
    private HFImageWidget imgDestitation;
    private HFImageWidget imgNotice;
    private HFButtonWidget btnSee;
    private HFLayerWidget layPrompt;
    private HFLabelWidget lblPrompt;
    /**
     * Intercom mute flag. changeVolumeState persists it under "EcIsMute", and addViewToTakie
     * reloads it from there each time the talk view is attached.
     */
    private boolean isMute = false;
    /**
     * Set once the user taps the offline notice or its close button. After that, message 2315 no
     * longer shows the notice, and resetLayout hides it again after every relayout.
     */
    private boolean hasClickReturn = false;
    /**
     * Time of the last talk-view click that isFastClick accepted; clicks it rejects do not move
     * it.
     */
    private long lastClickTime;
    /**
     * False while a dissolve countdown text is in lblPrompt, so that message 2050 does not replace
     * it with the general fellowNotice text.
     */
    private boolean showNoticFlag = true;
    /**
     * Guards the upward shift in team4Layer. setDestInitState can call team4Layer on every
     * team-info refresh, and without this flag the manage widgets would climb by the prompt height
     * each time.
     */
    private boolean hasAdjust = false;
    /**
     * Becomes false when message 2053 saves the volume and sets it to zero for recording.
     * playVoice sets it back to true when it restores the volume, and onStop restores the volume
     * only while it is still false.
     */
    private boolean restoreVolume = true;
    /**
     * Cap on the duration shown for a member's speech. onMemberStartSpeak compares durations
     * against 15000 / 1000 = 15 seconds.
     */
    private static final int ONECE_SPEEK_TIME = 15000;//单次说话时间为15s

    CldTalkidView mTalkView;
    /**
     * Ids used only by mHandler. Their values overlap the widget ids, which is harmless because
     * the handler and the click switch are separate dispatch paths.
     */
    private final int MSG_ID_GET_TEAM_MEMBERS = 1;
    private final int MSG_ID_GET_TEAM_INFO = 2;
    protected PopupWindow popWin;

    /**
     * Static navigation flags that survive this instance. backTo and ifShowR12 read hasNaviFinish
     * to decide whether to jump back to mode "A", and the navigation button resets both flags.
     */
    public static boolean hasCallNavi = false;//是否点击了导航
    public static boolean hasNaviFinish = false;//是否导航结束.
    public static boolean flagToA = false;
    private String fromMode;
    /**
     * Posted 1000 ms after the talk view shows UPLOADFAIL. The handler then returns the view to
     * WAIT, but only if it is still in the failed state.
     */
    private final int MSG_ID_RESET_STATE = 96;//上传组队语音失败时，显示上传失败，一段时间后还原

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    private HPSysEnv mSysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    /**
     * Current team. Callbacks and message 2052 replace it, and several paths leave the mode with
     * HFModesManager.returnMode when it turns out to be null.
     */
    private CldKJoinTeam mTeamInfo = null;
    private CldGetTeamInfoListener mGetTeamInfoListener = null;
    /**
     * Latest member list from CldGetTeamInfoListener. updateShowBtnSee checks its size, and
     * mHandler draws it as overlays.
     */
    private List<CldKTeamMember> mLstPosMembers = null;
    // 点击了返回按键
    private boolean isClickBackDown = false;

    /**
     * Toggle state for the see-all button. srcPoint and scaleValue hold the center and zoom to
     * restore when the second press turns whole-see off.
     */
    private boolean isWholeSee = false;// 点击查看按钮全览组队
    private HPDefine.HPWPoint srcPoint;
    private int scaleValue = 0;

    /**
     * Snapshots of the user's map-icon settings, taken in initDatas before changeKRTmc(false)
     * hides those icons. changeKRTmc(true) writes these snapshots back on pause.
     */
    private boolean isRcEventOpen = false;
    private boolean isKFellowOpen = false;
    private boolean isCollectIconShow = false;
    private boolean isOffenUseIconShow = false;
    /**
     * Measured once in initLayers from the layout. updateLayerVisiable uses them to keep layBottom
     * at the same height and gap above whichever panel is showing.
     */
    private int mBottomGapHeight = 0;
    private int mBottomHeight = 0;

    private String TAG = getClass().getSimpleName();
    private boolean mIsHasOffLineMember = false;
    /**
     * Kuids of members that have no position, excluding the current user, rebuilt on each message
     * 2320. The offline-notice click sends these ids to returnTeam.
     */
    private List<Integer> mOfflineKuid = new ArrayList<Integer>();
    private CldGuider guider;
    /**
     * Stays -1 when no joined team is found at init. The value 4 selects the alternate layout:
     * team4Layer, the scrolling prompt layer and different statistics events.
     */
    private int teamType = -1;

    /**
     * Releases the MediaPlayer as soon as playback completes, so a player handed to this listener
     * cannot be reused afterwards.
     */
    private final MediaPlayer.OnCompletionListener voiceListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer player) {
            if (player != null) {
                player.release();
            }
        }
    };

    /**
     * The init steps run in a fixed order. teamType is read first because setDestInitState
     * branches on it. initMapView comes before initDatas because enableWholeSee and
     * mMapWidget.update need the map widget. initControls and initLayers must come before
     * initDatas because setDestInitState, team4Layer and updateShowBtnSee use the widgets and
     * layers they bind.
     */
    @Override
    protected boolean onInit() {

        CldLog.i(TAG, "onInit" + "--kuid--" + CldKAccountAPI.getInstance().getKuid() + "--duid--"
                + CldKAccountAPI.getInstance().getDuid());
        fromMode = getIntent().getStringExtra("fromMode");

        if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
            teamType = CldKTeamAPI.getInstance().getMyJoinedTeam().teamtype;
        }

        mTeamInfo = CldModeG5Util.getInstance().getTeamInfo();

        // Without team info the mode shows a toast and returns immediately. It still calls
        // super.onInit so the base class finishes its own setup, but no widgets are bound and no
        // listener is installed here.
        if (mTeamInfo == null) {
            CldLog.i("clp", "initDatas  mTeamInfo == null");
            CldModeUtils.showToast("小凯开小差了,请稍后重试");
            HFModesManager.returnMode();
            return super.onInit();
        }
        CldLog.i("cldec", "mTeamInfo.groupid--" + mTeamInfo.groupid);
        // Talkie setup, the guide bubble and the talk view all run only when the intercom helper
        // reports that the EC service is open.
        if (CldEcHelper.getInstance().isEcOpen())
            initTalkie();

        initMapView();
        initControls();
        initLayers();
        initDatas();
        // Local broadcast that tells listeners this screen is up, with "G5" as the content extra.
        Intent intent = new Intent();
        intent.setAction("cld.team.create.sucess");
        intent.putExtra("mContent", "G5");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
        // The talkie guide is queued as message 2233 only when the G5 guide has not been recorded
        // as shown. The 2233 handler records it as shown, so the bubble appears once per install.
        if (CldEcHelper.getInstance().isEcOpen() && !GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.G5_GUIDE))
            CldGuideMessageManager.getInstance("G5").addMessage(2233, 24, 1000, null);
        if (CldEcHelper.getInstance().isEcOpen())
            addViewToTakie();
        updateTalkieVisable();
        // Passes null before any positions are known. The fetched list is drawn later, when
        // MSG_ID_GET_TEAM_MEMBERS reaches mHandler.
        CldTravelOverlayUtil.drawTeamMembers(null);
        // The destination marker is cleared while the user is navigating a travel route,
        // presumably because the route already leads there; otherwise the team destination is
        // drawn.
        if (CldTravelOverlayUtil.isTravelRoute() && CldGuide.isInNaviStatus()) {
            CldTravelOverlayUtil.clearTeamDest();
        } else {
            CldTravelOverlayUtil.drawTeamDest(mTeamInfo);
        }

        // On success the list is posted as mode message 2320 rather than handled in the callback,
        // so offline detection and UI updates run in OnHandleMessage. Result 1032 is only logged,
        // and other failures are ignored.
        CldKTeamAPI.getInstance().requestTeamMembersPos(mTeamInfo.tid, CldBllKTeam.ETeamMemberDetailLevel.DETAIL_REGULAR,
                new CldBllKTeam.ICldKTeamMembersListener() {

                    @Override
                    public void onGetTeamMembers(final int result, List<CldKTeamMember> members) {

                        if (result == 0 && members != null) {
                            HFModesManager.sendMessage(null, 2320, members, null);
                        } else if (result == 1032) {
                            CldLog.d("ols", "多设备冲突");
                        }
                    }
                });
        mMapWidget.update(true);
        return super.onInit();

    }

    /**
     * When the mode is opened from "A1", the cursor mode is set to 0 and the map glides from one
     * center to the other with an empty end callback; from any other mode it uses cursor mode 1.
     * The message listener is registered even when no map widget exists, so mode messages still
     * reach this fragment.
     */
    private void initMapView() {
        mMapWidget = this.getMapWidget();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();

        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            if ("A1".equals(fromMode)) {
                mMapView.setCursorMode(0);
                CldModeUtils.smoothMoveMap(this, CldMapApi.getBMapCenter(), CldMapApi.getNMapCenter(), true,
                        new CldModeUtils.ISmoothMoveMapListener() {

                            @Override
                            public void onMoveEnd(HPDefine.HPWPoint point) {

                            }
                        });
            } else {
                mMapView.setCursorMode(1);
            }
        }
        setOnMessageListener(new HMIOnMessageListener());
    }

    /**
     * Returns early when the map activity is stopped. Index 1 is the cue played just before
     * recording starts, and it leaves the volume alone. Every other index first restores the
     * volume saved by message 2053 and marks restoreVolume true. Index 2 also raises the global
     * media player to full volume. An index other than 1, 2 or 3 only restores the volume and
     * plays nothing.
     */
    public void playVoice(int index) {
        if (CldActivitySwiUtil.isMapActivityStoped()) {
            return;
        }

        if (index != 1) {
            int systemVolume = CldSetting.getInt("SystemVolume");
            CldLog.i("cldec", "G5--playVoice--恢复音量--保存的音量--" + systemVolume);
            CldEcHelper.outToLog("G5--playVoice--恢复音量--保存的音量--" + systemVolume);
            restoreVolume = true;
            CldVoiceControlUtil.setAudioVolume(CldNvBaseEnv.getAppContext(), systemVolume);
        }

        switch (index) {
            case 1:
                CldVoiceApi.PlayVoice(4, 0);
                break;
            case 2:
                CldVoiceApi.PlayVoice(5, 0);
                CldBaseGlobalvas.getInstance().getMediaPlayer().setVolume(1.0f, 1.0f);
                break;
            case 3:
                CldVoiceApi.PlayVoice(8, 0);
                break;
        }
    }

    /**
     * Binds each id used in the click switch to its layout name. Widgets that are never bound,
     * such as "btnPostion" and "imgSee", are looked up by name where needed.
     */
    @Override
    protected boolean initControls() {
        setListener(mClickListener);
        getButton("btnRight").setVisible(false);
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        bindControl(WIDGET_ID_IMG_SECEDE, "btnSecede");
        bindControl(WIDGET_ID_BTN_MANAGE, "btnManage");
        bindControl(WIDGET_ID_LBL_NUMBER, "lblNumber");
        bindControl(WIDGET_ID_LBL_TEAMNAME, "lblTeamName");
        bindControl(WIDGET_ID_BTN_NAVIGATION, "btnNavigation");
        bindControl(WIDGET_ID_IMG_NAVIGATION, "imgNavigation");
        bindControl(WIDGET_ID_IMG_DESTITATION1, "imgDestination1");
        bindControl(WIDGET_ID_LBL_DESTITATION, "lblDestination");
        bindControl(WIDGET_ID_LBL_NAME, "lblName");
        bindControl(WIDGET_ID_LBL_AREA, "lblArea");
        bindControl(WIDGET_ID_LBL_NOTICE, "lblNotice");
        bindControl(WIDGET_ID_BTN_CLOSE, "btnClose");
        bindControl(WIDGET_ID_IMG_DESTITATION, "imgDestination");
        bindControl(WIDGET_ID_BTN_SEE, "btnSee");
        bindControl(WIDGET_ID_BTN_GOHERE, "btnGoHere1");
        bindControl(WIDGET_ID_BTN_VOLUME, "btnVolume");
        bindControl(WIDGET_ID_IMG_FULLSCREEN, "imgFullaScreen");
        bindControl(WIDGET_ID_IMG_FROST, "imgFrosting");

        btnSee = getButton(WIDGET_ID_BTN_SEE);
        lblPrompt = getLabel("lblPrompt");
        // A TextView marquee scrolls only when the view is single-line and focused, so all of
        // these settings are needed for a long fellow notice to scroll. onResume requests focus
        // again after the view may have lost it.
        TextView textView=(TextView)lblPrompt.getObject();
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(Animation.INFINITE);
        textView.setFocusableInTouchMode(true);
        textView.setSingleLine(true);
        textView.requestFocus();
        textView.setTextColor(this.getResources().getColor(R.color.waiting_status_text_color));
        lblPrompt.setText("");
        CldModeUtils.initCommonControls(CldModeG5.this, mClickListener);
        // With the zoom buttons hidden, the see button and its image are moved up to the tops of
        // the position button and image. All four bounds must be present, or nothing is moved.
        if (!CldModeUtils.isShowZoomButton()) {
            HFButtonWidget mBtnSee;
            HFButtonWidget mBtnYourHere;
            HFImageListWidget mImgSee;
            HFImageListWidget mImgYourHere;
            mBtnSee = getButton("btnSee");
            mBtnYourHere = getButton("btnPostion");
            mImgSee = getImageList("imgSee");
            mImgYourHere = getImageList("imgPostion");
            HFWidgetBound boundSee = mBtnSee.getBound();
            HFWidgetBound boundImgSee = mImgSee.getBound();
            HFWidgetBound boundYourHere = mBtnYourHere.getBound();
            HFWidgetBound boundImgPosition = mImgYourHere.getBound();
            if (boundSee != null && boundImgSee != null && boundYourHere != null && boundImgPosition != null) {
                boundSee.setTop(boundYourHere.getTop());
                mBtnSee.setBound(boundSee);
                boundImgSee.setTop(boundImgPosition.getTop());
                mImgSee.setBound(boundImgSee);
            }
        }

        return true;
    }

    /**
     * Type-4 teams have no destination panel, so every destination widget and the offline notice
     * are hidden. On the first call only, the manage image and button move up by the prompt
     * layer's height. For example, a prompt height of 60 moves a manage top of 400 to 340.
     */
    private void team4Layer() {
        getImage("imgInformation").setVisible(false);
        getImageList("imgNavigation").setVisible(false);
        getImage("imgDestination1").setVisible(false);
        getImage("imgDestination").setVisible(false);
        getImage("imgShadow").setVisible(false);
        getButton("btnNavigation").setVisible(false);
        getButton("btnNavigation").setEnabled(false);
        getLabel("lblDestination").setVisible(false);
        getLabel("lblName").setVisible(false);
        getLabel("lblArea").setVisible(false);
        getLabel("lblName1").setVisible(false);

        setNoticeVisible(false);

        if (!hasAdjust) {
            hasAdjust = true;
            int layerHeight = 0;
            if (layPrompt != null) {
                layerHeight = layPrompt.getBound().getHeight();
            }
            HFImageWidget imgManage = getImage("imgManage");
            HFButtonWidget btnManage = getButton("btnManage");

            HFWidgetBound manageBound = imgManage.getBound();
            manageBound.setTop(manageBound.getTop() - layerHeight);
            imgManage.setBound(manageBound);

            HFWidgetBound btnBound = btnManage.getBound();
            btnBound.setTop(btnBound.getTop() - layerHeight);
            btnManage.setBound(btnBound);
        }
    }

    /**
     * Redraws the scale and forces a map widget refresh. The widget is fetched lazily because
     * onUpdate can run through onResume or messages 2010/2011 even when the map widget was null at
     * init.
     */
    @Override
    protected boolean onUpdate() {
        CldLog.i(TAG, "onUpdate");
        CldMapSurround.drawScal();
        if (mMapWidget == null) {
            mMapWidget = this.getMapWidget();
        }
        mMapWidget.update(true);
        return super.onUpdate();
    }

    /**
     * The setting snapshots must be taken before changeKRTmc(false) hides the icons; otherwise the
     * restore on pause would write back the hidden values. Route results are hidden unless
     * navigation is running. setDestInitState has to come before setNoticeVisible, because it is
     * the call that fetches imgNotice, lblNotice and btnClose.
     */
    private void initDatas() {
        CldModeUtils.enableChangeOration(this, false);
        isRcEventOpen = CldKclanSetting.isViewRcEventOpen();
        isKFellowOpen = CldKclanSetting.isViewKFellowOpen();
        isCollectIconShow = CldMapSetting.isShowCollectionIcon();
        isOffenUseIconShow = CldMapSetting.isShowOffenUseIcon();
        mGetTeamInfoListener = new CldGetTeamInfoListener();
        changeKRTmc(false);
        if (!CldGuide.isInNaviStatus()) {
            updateRouteResultVisible(false);
        }
        updateTeamInfo();
        updateShowBtnSee();
        setDestInitState(mTeamInfo);
        setNoticeVisible(false);

        // Opening from a mode other than "A1" zooms to the whole team with isChangeMode true. This
        // leaves isWholeSee false and the button unselected, so the user's first press of the see
        // button zooms again and only then marks whole-see as active.
        if (!"A1".equals(fromMode)) {
            enableWholeSee(true);
            mMapWidget.update(true);
        }
        // Registers this fragment as the voice UI target of the chatting helper; onDestroy
        // unregisters it.
        CldEcChattingHelper.getInstance().voicePlayUiMode = this;
        guider = CldGuide.getNavigator();
    }

    private void initTalkie() {
    }

    /**
     * Runs on re-entry. It drops any whole-see state, reloads the team from CldModeG5Util, leaves
     * the mode if the team is gone, and otherwise sends the team through the listener so mHandler
     * refreshes the panel.
     */
    private void refreshDatas() {
        if (btnSee != null) {
            btnSee.setSelected(false);
        }
        isWholeSee = false;
        mTeamInfo = CldModeG5Util.getInstance().getTeamInfo();
        if (mTeamInfo == null) {
            HFModesManager.returnMode();
            return;
        }
        if (mGetTeamInfoListener != null)
            mGetTeamInfoListener.onGetTeamInfo(mTeamInfo);
    }

    @Override
    protected String getModeName() {
        return "G5.lay";
    }

    /**
     * The bottom layer's height and its gap above layFriends are measured before any call moves
     * layBottom. For example, with layFriends at top 900 and layBottom at top 700 with height 150,
     * the gap is 900 - 700 - 150 = 50.
     */
    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_FRIENDS, "layFriends", true);
        bindLayer(WIDGET_ID_LAY_INTERCOM, "layIntercom", true);
        bindLayer(WIDGET_ID_LAYER_FULLSCREEN, "layFullaScreen", false);
        bindLayer(WIDGET_ID_LAYER_IMG, "layImg", false);
        layIntercom = getLayer(WIDGET_ID_LAY_INTERCOM);
        layFriends = getLayer(WIDGET_ID_LAY_FRIENDS);
        layPrompt = getLayer("layPrompt");
        bindLayer(WIDGET_ID_LAYER_BOTTOM, "layBottom", true);
        layBottom = getLayer(WIDGET_ID_LAYER_BOTTOM);

        mBottomHeight = layBottom.getBound().getHeight();
        mBottomGapHeight = layFriends.getBound().getTop() - layBottom.getBound().getTop() - mBottomHeight;

        // Tapping the friends layer forces a fresh member request. For a type-4 team with no
        // members, it shows a toast instead of opening the member list mode CldModeG6, which it
        // otherwise opens with extra from=1.
        layFriends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mTeamInfo != null) {
                    CldModeG5Util.getInstance().requestTeamMembers(mTeamInfo.tid, true, new CldModeG5Util.ICldGetTeamInfoListener() {

                        @Override
                        public void onGetTeamInfo(CldKJoinTeam teamInfo) {

                        }

                        @Override
                        public void onGetTeamMembers(CldBllKTeam.ETeamMemberDetailLevel detailLevel, List<CldKTeamMember> members) {

                            if (teamType == 4 && (members == null || members.size() == 0)) {
                                ToastDialog.showToast("暂无同路队友");
                            } else {
                                Intent mIntent = new Intent();
                                mIntent.putExtra("from", 1);
                                HFModesManager.addMode(mIntent, CldModeG6.class);
                            }

                        }
                    });

                }
            }
        });

        bindLayer(WIDGET_ID_LAYER_PERSONAL, "layPersonal", false);
        bindLayer(WIDGET_ID_LAYER_POI, "layPOI3", false);

        layPersonal = getLayer(WIDGET_ID_LAYER_PERSONAL);
        // The personal and POI panels consume taps with a listener that does nothing, so taps
        // inside the panels do not reach the map underneath.
        layPersonal.setOnClickListener(ignoreClickListener);

        layPoi = getLayer(WIDGET_ID_LAYER_POI);
        layPoi.setOnClickListener(ignoreClickListener);
        return true;
    }

    /**
     * 将对讲View添加到对讲layout中
     */
    private void addViewToTakie() {
        // The talk view is created once and sized to the intercom layer. Each click passes these
        // guards in order: fast click, no team, a team created before voice support (groupflag 0),
        // an active phone call, and no network. Recording is requested only from the WAIT state.
        // On permission grant it switches the audio state, plays cue 1 and posts message 2053
        // after 500 ms; that message mutes playback and starts recording. A denial with a
        // rationale shows a toast, and any other denial does nothing.
        if (layIntercom == null) {
            return;
        }
        if (mTalkView == null) {
            mTalkView = new CldTalkidView(getContext());
            mTalkView.setParams(layIntercom.getBound().getWidth(), layIntercom.getBound().getHeight());
            mTalkView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isFastClick()) {
                        return;
                    }
                    if (mTeamInfo == null) {
                        return;
                    }
                    CldLog.i("cldec", "mTeamInfo.groupflag--" + mTeamInfo.groupflag);
                    CldEcHelper.outToLog("mTeamInfo.groupflag--" + mTeamInfo.groupflag);
                    if (mTeamInfo.groupflag == 0) {
                        ToastDialog.showToast("功能升级，请重新创建车队后再使用语音噢");
                        return;
                    }
                    if (CldPhoneStateReceiver.phoneState != 0) {
                        ToastDialog.showToast("正在通话中...");
                        return;
                    }
                    if (!CldPhoneNet.isNetConnected()) {
                        CldModeUtils.showToast(R.string.common_network_abnormal);
                        return;
                    }

                    if (mTalkView.getState() == TalkieState.WAIT) {
                        CldEcHelper.outToLog("点击开始录音...");
                        if (mTeamInfo.teamtype == 4) {
                            CldNvStatistics.onEvent("eTeam_Travel", "eTeam_Together_Speek");
                        } else {
                            CldNvStatistics.onEvent("eTeam_Travel", "eTeam_Req_Speeking");
                        }
                        RxPermissions rxPermissions = new RxPermissions(HFModesManager.getMapMode());
                        rxPermissions.requestEach("android.permission.RECORD_AUDIO").subscribe(
                                new Consumer<Permission>() {

                                    @Override
                                    public void accept(Permission permission) throws Exception {
                                        if (permission.granted) {
                                            CldVoiceControlUtil.changeAudioState(CldNvBaseEnv.getAppContext(), true);
                                            playVoice(1);
                                            HFModesManager.sendMessageDelayed(null, 2053, null, null, 500L);
                                        } else if (permission.shouldShowRequestPermissionRationale) {
                                            CldModeUtils.showToast(R.string.perm_need_audio);
                                        }
                                    }
                                });
                    }
                }
            });

        }

        // The same mTalkView is reused across calls, so the layer is cleared first to keep one
        // talk view in it instead of a second copy.
        if (layIntercom.getChildCount() > 0) {
            layIntercom.removeAllViews();
        }
        layIntercom.addView(mTalkView);

        // If a member's voice is already playing when the view is attached, the helper is asked to
        // restore the speaking display on the new view.
        if (CldEcChattingHelper.getInstance().isPlaying()) {
            CldEcChattingHelper.getInstance().continueToMemberSpeaking();
        }
        // Defaults to unmuted the first time. changeVolumeState applies the stored state to the
        // chatting helper and the icon, and writes it back.
        isMute = CldSetting.getBoolean("EcIsMute", false);// 第一次没有则返回false
        changeVolumeState();
    }

    /**
     * The three-argument overload takes (state, url, name). Here the url slot gets "" and the
     * caller's second argument goes into the name slot. Every caller in this file passes "".
     */
    private void changeViewState(TalkieState state, String url) {
        changeViewState(state, "", url);
    }

    /**
     * SPEEKING calls startSpeeking with the photo url and duration label and then also setState.
     * UPLOADING calls startGrab instead of setState, and every other state calls setState only.
     * The full-screen and frosted image layers appear only in TALKING; tapping them calls
     * stopRecord, so they serve as the stop area while recording.
     */
    private void changeViewState(TalkieState state, String url, String name) {
        CldLog.e("cldec", "changeViewState state=" + state + ";name=" + name + "--url--" + url);
        if (mTalkView != null) {
            if (state == TalkieState.SPEEKING) {
                mTalkView.startSpeeking(url, name);
            }
            if (state == TalkieState.UPLOADING) {
                mTalkView.startGrab();
            } else {
                mTalkView.setState(state);
            }
        }

        HFLayerWidget fullScreenLayer = getLayer(WIDGET_ID_LAYER_FULLSCREEN);
        if (fullScreenLayer != null) {
            fullScreenLayer.setVisible(state == TalkieState.TALKING);
        }
        HFLayerWidget imgLayer = getLayer(WIDGET_ID_LAYER_IMG);
        if (imgLayer != null) {
            imgLayer.setVisible(state == TalkieState.TALKING);
        }
    }

    /**
     * The shared mode handler sees each click first; if it consumes the widget id, the switch
     * below is skipped.
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            if (CldModeUtils.onCommClickHandler(CldModeG5.this, widget.getId(), mSysEnv, getResources(),
                    getApplication())) {
                return;
            }

            switch (widget.getId()) {
                case WIDGET_ID_BTN_BACK:
                    CldLog.i(TAG, "WIDGET_ID_BTN_BACK--");
                    CldModeG5.this.backTo();
                    break;
                // 关闭离线通知
                case WIDGET_ID_BTN_CLOSE:
                    // Closing the notice sets hasClickReturn and posts 2317. That message plays
                    // the collapse animation, whose end posts 2316 to clear the offline list and
                    // hide the notice.
                    hasClickReturn = true;
                    HFModesManager.sendMessage(null, 2317, null, null);
                    break;
                case WIDGET_ID_LBL_DESTITATION:// 去哪儿
                case WIDGET_ID_IMG_DESTITATION:// 去哪儿
                    // Only a current member may set the destination. The chosen POI arrives in
                    // OnPoiSelectedListner, which returns to this mode before updating the team.
                    if (CldTravelUtil.getInstance().isJoinTravel()) {
                        CldPoiSearchUtil.PoiSelectedListner poiSelectedListner = new OnPoiSelectedListner();
                        CldSelectPoiUtil.getInstance().getPoiSelected(poiSelectedListner, "搜索车队目的地", "");
                    } else {
                        ToastDialog.showToast("您已不是车队成员");
                    }

                    break;
                // Tapping the destination name or area posts 2319, which centers the map on the
                // destination and opens the destination panel.
                case WIDGET_ID_LBL_NAME:
                case WIDGET_ID_LBL_AREA:
                    HFModesManager.sendMessage(null, 2319, null, null);
                    break;
                case WIDGET_ID_IMG_FULLSCREEN:
                case WIDGET_ID_IMG_FROST:
                    // A fast double tap is ignored, so a single stop request reaches the recorder.
                    if (CldShareUtil.isFastDoubleClick()) {
                        return;
                    }
                    CldEcChattingHelper.getInstance().stopRecord();
                    break;
                // 点击路线进入导航
                case WIDGET_ID_BTN_GOHERE:
                case WIDGET_ID_BTN_NAVIGATION:
                    CldLog.i("A1", "G5--WIDGET_ID_BTN_NAVIGATION");
                    // The start-animation and start-voice flags are reset before team navigation
                    // begins, so the "start navigation" prompt can play again. backTo clears
                    // hasCallNavi.
                    hasCallNavi = true;
                    hasNaviFinish = false;
                    CldGuideRecord.getInStance().isNvStartAnimationFinish = false;// 是否播完开始导航的动画，播完之后才播放开始导航语音
                    CldGuideRecord.getInStance().setPlayedNvStart(false);// 是否已经播过“开始导航”
                    CldModeG5Util.getInstance().startKTeamNavi();
                    break;
                case WIDGET_ID_BTN_SEE:
                    // Passing false makes this a real toggle. The first press saves the view and
                    // zooms to the team; the next press restores the saved view.
                    enableWholeSee(false);
                    break;
                // 点击回到自车位置
                case 10008:
                    CldLog.i(TAG, "G5--回自车");
                    if (CldLocator.isLocationValid() && null != CldLocator.getLocationPosition()) {
                        CldLog.i(TAG, "G5--回自车--CldLocator.isLocationValid() && (null != CldLocator.getLocationPosition())");
                        CldLocationUtil.getMyLocAndShowLayer(CldModeG5.this);
                    }
                    break;
                // 点击声音控制
                case WIDGET_ID_BTN_VOLUME:
                    // Flips mute; changeVolumeState persists the new value and applies it to the
                    // chatting helper before the toast reports it.
                    isMute = !isMute;

                    changeVolumeState();
                    if (isMute) {
                        ToastDialog.showToast("您已开启静音模式");
                    } else {
                        ToastDialog.showToast("您已关闭静音模式");
                    }
                    CldNvStatistics.onEvent("eTeam_Travel", "eTeam_Click_Mute");
                    break;
                // 点击退出组队
                case WIDGET_ID_IMG_SECEDE:
                    // Leaving sends status 2 with the current position. When there is no fix it
                    // uses the map center instead, and the report time is in whole seconds; for
                    // example, 1700000000123 ms becomes 1700000000.
                    CldProgress.showProgress();
                    CldTravelUtil.scode = null;
                    final CldKSendShareHeartParm parm = new CldKSendShareHeartParm();
                    if (mTeamInfo != null) {
                        parm.tid = mTeamInfo.tid;
                    }
                    parm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
                    parm.status = 2;
                    HPDefine.HPWPoint localPos = CldLocator.getLocationPosition();
                    if (localPos == null) {
                        localPos = new HPDefine.HPWPoint();
                        localPos.x = CldMapApi.getNMapCenter().x;
                        localPos.y = CldMapApi.getNMapCenter().y;
                    }
                    parm.reportx = (int) localPos.x;
                    parm.reporty = (int) localPos.y;
                    parm.reporttime = System.currentTimeMillis() / 1000;
                    // The share code is read once and then cleared, so a second press takes the
                    // branch without a share code.
                    parm.scode = CldShareUtil.scode;
                    parm.prefer = CldRoutePreUtil.getPreference();
                    CldShareUtil.scode = null;
                    // Without a share code, the team leaves the voice room and is set inactive
                    // directly. With one, a share heartbeat is sent first, and the same
                    // deactivation runs only if the heartbeat returns 0; a failed heartbeat just
                    // dismisses the progress dialog.
                    if (parm.scode == null) {

                        if (mTeamInfo != null) {
                            if (!TextUtils.isEmpty(mTeamInfo.groupid)) {
                                CldEcHelper.getInstance().leaveEcRoom(mTeamInfo.groupid);
                            }

                            CldKTeamAPI.getInstance().setTeamActive(mTeamInfo.tid, false, new ICldResultListener() {

                                @Override
                                public void onGetResult(int result) {
                                    CldProgress.cancelProgress();
                                    if (result == 0) {
                                        ToastDialog.showToast("共享已结束");
                                        CldLog.i(TAG, "设置结束共享");
                                        CldTravelOverlayUtil.clearTeamDest();
                                        CldTravelOverlayUtil.clearTeamMembers();
                                        backTo();
                                    }
                                }
                            });
                        }
                    } else {
                        CldKTeamAPI.getInstance().sendShareHeart(parm, new ICldResultListener() {

                            @Override
                            public void onGetResult(int result) {
                                CldLog.i("clp", "G5--共享心跳返回码--" + result);
                                if (result == 0) {
                                    CldLog.i("clp", "G5--共享心跳成功");
                                    if (mTeamInfo != null) {
                                        if (!TextUtils.isEmpty(mTeamInfo.groupid)) {
                                            CldEcHelper.getInstance().leaveEcRoom(mTeamInfo.groupid);
                                        }

                                        CldKTeamAPI.getInstance().setTeamActive(mTeamInfo.tid, false,
                                                new ICldResultListener() {

                                                    @Override
                                                    public void onGetResult(int result) {
                                                        CldProgress.cancelProgress();
                                                        if (result == 0) {
                                                            ToastDialog.showToast("共享已结束");
                                                            CldLog.i(TAG, "设置结束共享");
                                                            backTo();
                                                        }
                                                    }
                                                });
                                    }
                                } else {
                                    CldProgress.cancelProgress();
                                }
                            }
                        });
                    }
                    // These lines run right away, without waiting for the asynchronous calls
                    // above. The statistics event depends on whether the team is type 4.
                    CldTravelOverlayUtil.drawTeamMembers(null);
                    if (mTeamInfo != null && mTeamInfo.teamtype == 4) {
                        CldNvStatistics.onEvent("eTogether_road", "eTogether_Road_Stop_Share");
                    } else {
                        CldNvStatistics.onEvent("eTeam_Travel", "eTeam_Click_Stop_Share");
                    }
                    break;
                // 编辑车队
                case WIDGET_ID_BTN_MANAGE:
                    CldUiTravel.getInstance().clickEditTeam(null);
                    break;
                // 通知离线队友
                case WIDGET_ID_LBL_NOTICE:
                    // The offline kuids are copied into an int array for returnTeam. An empty list
                    // shows a toast and posts 2316 to hide the notice. A successful send posts
                    // 2317 to collapse it, while a failure only shows a toast and leaves the
                    // notice in place.
                    CldLog.i("clp", "G5--当前离线成员数--" + mOfflineKuid.size());
                    hasClickReturn = true;
                    if (mOfflineKuid == null || mOfflineKuid.size() == 0) {
                        ToastDialog.showToast("没有离线队友");
                        HFModesManager.sendMessage(null, 2316, null, null);
                    } else {
                        int[] uids = new int[mOfflineKuid.size()];
                        for (int i = 0; i < mOfflineKuid.size(); i++) {
                            uids[i] = mOfflineKuid.get(i);
                        }
                        if (mTeamInfo != null) {
                            CldKTeamAPI.getInstance().returnTeam(mTeamInfo.tid, new ICldResultListener() {

                                @Override
                                public void onGetResult(int result) {
                                    CldLog.i("clp", "G5--发送离线消息的返回码--" + result);
                                    if (result == 0) {
                                        ToastDialog.showToast("发送成功");
                                        HFModesManager.sendMessage(null, 2317, null,
                                                null);
                                    } else {
                                        ToastDialog.showToast("发送失败");
                                    }
                                }
                            }, uids);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * When navigation has finished, sends message 2093 with value 2 to the current mode. The flag
     * is cleared in both cases.
     */
    private void ifShowR12() {
        if (hasNaviFinish) {
            CldLog.i(TAG, "hasNaviFinish--true");
            HFModesManager.getCurrentMode().sendMessage(2093, new Integer(2));
        }
        hasNaviFinish = false;
    }

    /**
     * Both back-key events are consumed. Key-down only records that it was seen, and key-up calls
     * backTo only if that key-down came through here, so a key-up left over from an earlier screen
     * is ignored.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument wEventArgs) {
        // 返回键按下
        if (wEventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key && wEventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && wEventArgs.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        }
        // 返回键抬起
        if (wEventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key && wEventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && wEventArgs.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            if (isClickBackDown) {
                backTo();
            }
            isClickBackDown = false;
            return true;
        }
        return false;
    }

    /** 组队全览 **/
    private void zoomToSee(List<CldKTeamMember> members, CldKTeamInfo teamInfo) {
        List<LatLng> latLngs = new ArrayList<LatLng>();

        if (members != null) {
            for (CldKTeamMember member : members) {
                if (member.pos != null) {
                    latLngs.add(new LatLng(member.pos.y, member.pos.x));
                }
            }
        }

        if (teamInfo != null && (teamInfo.destx != 0 || teamInfo.desty != 0)) {
            latLngs.add(new LatLng(teamInfo.desty + 5000, teamInfo.destx));
        }

        CldModeG5Util.getInstance().zoomToSpan(latLngs);
    }

    /**
     * There are three exits. After finished navigation, it returns to "A" and sends 2093 with
     * value 2 there. When opened from "A1" with flagToA set, it returns to "A". Otherwise it
     * restores the saved map angle and renderer flags, refreshes the map and returns one mode.
     * flagToA and hasCallNavi are cleared on every path.
     */
    private void backTo() {
        hasCallNavi = false;
        if (hasNaviFinish) {
            CldLog.i(TAG, "backTo--hasNaviFinish--true");
            CldMoreUtil.mIsShowMoreFragment = false;
            HFModesManager.returnToMode("A");
            HFModesManager.getCurrentMode().sendMessage(2093, new Integer(2));
            hasNaviFinish = false;
        } else {
            if ("A1".equals(fromMode) && flagToA) {
                CldLog.i(TAG, "backTo--fromMode == A1-- return to A");
                CldMoreUtil.mIsShowMoreFragment = false;
                HFModesManager.returnToMode("A");
            } else {
                CldMapApi.setMapAngleView(CldModeBaseA1.mMapAngleViewMode);
                CldNavigatorManager.setNavigatorAngleView(CldModeBaseA1.mMapAngleViewMode);
                HPGLRenderer.setMapGLRenderer(true);
                HPGLRenderer.setMapUpdateEnable(true);
                HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
                CldMapController.getInstatnce().updateMap(true);
                HFModesManager.returnMode();
            }
        }

        flagToA = false;
    }

    /**
     * 设置组队目的地
     */
    private class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {
        @Override
        public void onPoiselected(PoiSelectedBean bean) {
            HFModesManager.returnToMode("G5");
            if (bean == null) {
                return;
            }
            int poix = (int) bean.getPoiX();
            int poiy = (int) bean.getPoiY();
            String destaddr = bean.getDistrictName();
            String destName;
            if (TextUtils.isEmpty(bean.getDisplayName())) {
                destName = bean.getPoiName();
            } else {
                destName = bean.getDisplayName();
            }
            if (destName.equals("我的位置")) {
                CldTravelUtil.getInstance().getDetail(poix, poiy, new CldTravelUtil.ICldGetDetailListener() {
                    @Override
                    public void onGetDetail(int result, CldSearchSpec.CldPoiInfo poiInfo) {
                        if (result == 0) {
                            CldModeG5Util.getInstance().updateTeamDest(poiInfo.address, poiInfo.name, poiInfo.getX(),
                                    poiInfo.getY());
                        }
                    }
                });
            } else {
                CldModeG5Util.getInstance().updateTeamDest(destaddr, destName, poix, poiy);
            }
        }
    }

    /*
     * 设置目的地之后的显示状态
     */
    private void setDestInitState(CldKJoinTeam teamInfo) {
        CldLog.i(TAG, "setDestInitState" + "--结伴游主页地址是否为空,teamInfo==null--" + (teamInfo == null));
        btnNavigation = getButton(WIDGET_ID_BTN_NAVIGATION);
        imgNavigation = getImageList(WIDGET_ID_IMG_NAVIGATION);
        lblName = getLabel(WIDGET_ID_LBL_NAME);
        lblArea = getLabel(WIDGET_ID_LBL_AREA);
        lblNotice = getLabel("lblNotice");
        btnClose = getButton("btnClose");
        lblDestitation = getLabel(WIDGET_ID_LBL_DESTITATION);
        imgDestitation = getImage(WIDGET_ID_IMG_DESTITATION);
        imgNotice = getImage("imgNotice");
        imgDestitation1 = getImage(WIDGET_ID_IMG_DESTITATION1);

        if (teamInfo == null) {
            CldLog.i(TAG, "setDestInitState--结伴游主页地址是否为空,teamInfo==null--" + (teamInfo == null));
            return;
        }

        lblNotice.setText("点击通知离线队友一起快乐出行吧");

        HFLabelWidget destName = getLabel("lblName1");

        HFLabelWidget lbl3 = getLabel(WIDGET_ID_LBL_NUMBER);
        HFLabelWidget lbl4 = getLabel(WIDGET_ID_LBL_TEAMNAME);
        HFLabelWidget lbl5 = getLabel("lblTeamName1");
        if (teamType != 4) {
            lbl3.setText("车队口令:" + teamInfo.tid);
            lbl4.setText(teamInfo.name);
            lbl5.setVisible(false);
        } else {
            lbl5.setText(teamInfo.name);
            lbl4.setVisible(false);
            lbl3.setVisible(false);
        }

        CldLog.i(TAG, "setDestInitState" + "--结伴游主页地址是否为空,teamInfo==null--" + (teamInfo == null) + "--teamInfo.destaddr--" + teamInfo.destaddr
                + "--teamInfo.destname--" + teamInfo.destname);
        if (TextUtils.isEmpty(teamInfo.destaddr) && TextUtils.isEmpty(teamInfo.destname)) {
            btnNavigation.setVisible(false);
            imgNavigation.setVisible(false);
            lblName.setVisible(false);
            lblArea.setVisible(false);
            destName.setVisible(false);
            imgDestitation.setVisible(false);

            lblDestitation.setVisible(true);
            imgDestitation1.setVisible(true);
        } else {
            btnNavigation.setVisible(true);
            imgNavigation.setVisible(true);
            lblName.setVisible(true);
            lblArea.setVisible(true);
            imgDestitation.setVisible(true);

            lblDestitation.setVisible(false);
            imgDestitation1.setVisible(false);
            if (TextUtils.isEmpty(teamInfo.destname)) {
                lblName.setVisible(false);
                lblArea.setVisible(false);
                destName.setVisible(true);
                destName.setText(teamInfo.destaddr);
            } else if (TextUtils.isEmpty(teamInfo.destaddr)) {
                lblName.setVisible(false);
                lblArea.setVisible(false);
                destName.setVisible(true);
                destName.setText(teamInfo.destname);
            } else {
                lblName.setVisible(true);
                lblArea.setVisible(true);
                destName.setVisible(false);
                lblName.setText(teamInfo.destname);
                lblArea.setText(teamInfo.destaddr);
            }

        }
        if (teamType == 4) {
            team4Layer();
        }
    }

    /**
     * Cancelling the progress dialog aborts any route planning in progress.
     */
    @Override
    public void onCancel() {
        CldDriveRouteUtil.cancleRoutePlan();
    }

    /**
     * Unregisters this fragment as the voice UI target, so the chatting helper stops calling into
     * a destroyed mode.
     */
    @Override
    public void onDestroy() {
        CldLog.i(TAG, "onDestroy");
        CldEcChattingHelper.getInstance().voicePlayUiMode = null;
        super.onDestroy();
    }

    /**
     * When opened from "A1" during navigation, the route stays visible in show mode 1; otherwise
     * route results are hidden. For type-4 teams the prompt layer shows either the running
     * dissolve countdown (count above -1) or the fellow notice, and showNoticFlag tracks which one
     * is on screen.
     */
    @Override
    public void onResume() {
        CldLog.i("A1", "G5--onResume");
        super.onResume();
        isMoving = false;
        if ("A1".equals(fromMode) && CldGuide.isInNaviStatus()) {
            CldRoute.setRouteShowMode(1);
        } else {
            updateRouteResultVisible(false);
        }
        CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
        onUpdate();
        if (teamType == 4) {
            if (layPrompt != null) {
                layPrompt.setVisible(true);
            }
            ((TextView) lblPrompt.getObject()).requestFocus();
            CldModeG5Util.getInstance().startFellowNoticeRunnable();
            if (CldModeG5Util.getInstance().count > -1) {
                lblPrompt.setText("车队即将于" + CldModeG5Util.getInstance().count + "秒后自动解散");
                showNoticFlag = false;
            } else {
                lblPrompt.setText(CldModeG5Util.getInstance().fellowNotice);
                showNoticFlag = true;
            }
        } else {
            if (layPrompt != null) {
                layPrompt.setVisible(false);
            }
        }

    }

    /**
     * Coming back from another mode hides the map icons again, checks pending team messages,
     * refreshes the position icon and reloads team data.
     */
    @Override
    protected boolean onReEnter() {
        changeKRTmc(false);
        CldModeG5Util.getInstance().checkTeamMsg();
        CldLocationUtil.updatePostionDrawable(this);
        refreshDatas();
        return super.onReEnter();
    }

    /**
     * Mirrors onResume: it restores the user's icons and route display, collapses panels,
     * dismisses the guide bubble and stops any recording. For type-4 teams it also cancels the
     * notice timer and clears it, so onResume starts a new one.
     */
    @Override
    public void onPause() {
        CldLog.i("A1", "G5--onPause");
        changeKRTmc(true);
        if (!"A1".equals(fromMode) || !CldGuide.isInNaviStatus()) {
            updateRouteResultVisible(true);
        }
        updateLayerVisiable(LayerType.TYPE_NONE);

        if (popWin != null) {
            BubbleTipsUtils.dismiss(popWin);
        }
        if (CldEcHelper.getInstance().isEcOpen()) {
            CldEcChattingHelper.getInstance().stopRecord();
        }
        if (teamType == 4) {
            if (CldModeG5Util.getInstance().getNoticeTimer() != null) {
                CldModeG5Util.getInstance().getNoticeTimer().cancel(false);
                CldModeG5Util.getInstance().setNoticeTimer(null);
            }
        }
        super.onPause();
    }

    /**
     * Bridges data callbacks to the main thread. Members are stored and shared with CldModeG5Util
     * before the message is posted. A null team leaves the mode without posting anything.
     */
    private class CldGetTeamInfoListener implements CldModeG5Util.ICldGetTeamInfoListener {

        @Override
        public void onGetTeamMembers(CldBllKTeam.ETeamMemberDetailLevel detailLevel, List<CldKTeamMember> members) {
            mLstPosMembers = members;
            CldModeG5Util.getInstance().setmLstMembers(mLstPosMembers);
            mHandler.sendEmptyMessage(MSG_ID_GET_TEAM_MEMBERS);
        }

        @Override
        public void onGetTeamInfo(CldKJoinTeam teamInfo) {
            mTeamInfo = teamInfo;
            if (mTeamInfo == null) {
                HFModesManager.returnMode();
                return;
            }
            // The team travels in msg.obj, so the handler redraws from the value delivered rather
            // than re-reading mTeamInfo.
            Message msg = mHandler.obtainMessage(MSG_ID_GET_TEAM_INFO, teamInfo);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 吞掉图层上的点击，不传递到地图
     */
    private View.OnClickListener ignoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that
     * creates the fragment. Its three cases each refresh a different part of the UI.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int resId = msg.what;
            switch (resId) {
                case MSG_ID_GET_TEAM_INFO:
                    CldModeUtils.logToFile("收到消息MSG_ID_GET_TEAM_INFO", "travel.txt");
                    CldLog.i(TAG, "MSG_ID_GET_TEAM_INFO" + "--结伴游主页地址是否为空,mTeamInfo==null--" + (mTeamInfo == null));
                    CldKJoinTeam teamInfo = (CldKJoinTeam) msg.obj;
                    updateShowBtnSee();
                    setDestInitState(teamInfo);
                    if (CldTravelOverlayUtil.isTravelRoute() && CldGuide.isInNaviStatus()) {
                        CldTravelOverlayUtil.clearTeamDest();
                    } else {
                        CldTravelOverlayUtil.drawTeamDest(teamInfo);
                    }
                    break;
                case MSG_ID_GET_TEAM_MEMBERS:
                    updateShowBtnSee();
                    updateTalkieVisable();
                    CldTravelOverlayUtil.drawTeamMembers(mLstPosMembers);
                    break;
                case MSG_ID_RESET_STATE:
                    // Resets only while the view still shows UPLOADFAIL, so a state reached during
                    // the 1000 ms delay is not overwritten.
                    if (mTalkView.getState() == TalkieState.UPLOADFAIL) {
                        changeViewState(TalkieState.WAIT, "");
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Whole-see on saves the zoom and center, then zooms to the team; with isChangeMode true the
     * flag and button are left untouched. Whole-see off restores them. For example, zoom 12 at
     * center P is saved, and the next press restores 12 and P and resets scaleValue to 0.
     */
    private void enableWholeSee(boolean isChangeMode) {
        if (!isWholeSee) {
            scaleValue = CldMapApi.getZoomLevel();
            srcPoint = CldMapApi.getMapCenter();
            zoomToSee(CldTravelOverlayUtil.getTeamMembers(), mTeamInfo);
            if (!isChangeMode) {
                isWholeSee = true;
                btnSee.setSelected(true);
            }
        } else {
            btnSee.setSelected(false);
            isWholeSee = false;
            CldMapApi.setMapCenter(srcPoint);
            CldMapApi.setZoomLevel(scaleValue);
            scaleValue = 0;
        }
    }

    /**
     * The destination counts only when both coordinates are non-zero. The member list counts when
     * it is non-null and its size is anything other than exactly one. Either condition makes the
     * see button visible.
     */
    private void updateShowBtnSee() {
        boolean hasDestPoint = mTeamInfo != null && mTeamInfo.destx != 0 && mTeamInfo.desty != 0;
        boolean hasMembers = mLstPosMembers != null && mLstPosMembers.size() != 1;

        if (hasDestPoint || hasMembers) {
            if (btnSee != null) {
                btnSee.setVisible(true);
            }
        } else {
            if (btnSee != null) {
                btnSee.setVisible(false);
            }
        }
    }

    /** 切换K友、路况事件、收藏及常用图标的显示状态 **/
    private void changeKRTmc(boolean resume) {
        if (!resume) {
            CldKclanUtil.setKFellowVisible(false);
            CldKclanUtil.setRcEventVisible(false);
            CldMapSetting.setShowCollectionIcon(false);
            CldMapSetting.setShowOffenUseIcon(false);
        } else {
            CldKclanUtil.setKFellowVisible(isKFellowOpen);
            CldKclanUtil.setRcEventVisible(isRcEventOpen);
            CldMapSetting.setShowCollectionIcon(isCollectIconShow);
            CldMapSetting.setShowOffenUseIcon(isOffenUseIconShow);
        }
    }

    /**
     * Keeps layBottom just above the active panel, using top = panel top - mBottomHeight -
     * mBottomGapHeight; for example, 1000 - 150 - 50 = 800. The intercom layer goes above the same
     * panel with a scaled 32-unit margin. Any other type value does nothing, and the method
     * returns early before initLayers has bound layBottom.
     */
    private void updateLayerVisiable(int layerType) {
        if (layBottom == null) {
            return;
        }
        HFWidgetBound boundBottom = layBottom.getBound();
        HFLayerWidget layIntercom = getLayer("layIntercom");
        if (layerType == LayerType.TYPE_DEST) {
            CldTravelOverlayUtil.clearTeamOverlayFocus();
            HFWidgetBound boundPoi = layPoi.getBound();
            boundBottom.setTop(boundPoi.getTop() - mBottomHeight - mBottomGapHeight);
            layBottom.setBound(boundBottom);
            layPoi.setVisible(true);
            layPersonal.setVisible(false);
            HFWidgetBound boundInter = layIntercom.getBound();
            boundInter.setTop(boundPoi.getTop() - boundInter.getHeight() - CldModeUtils.getScaleX(32));
            layIntercom.setBound(boundInter);
        } else if (layerType == LayerType.TYPE_MEMBER) {
            CldTravelOverlayUtil.changeTeamZoom(false);
            HFWidgetBound boundPersonal = layPersonal.getBound();
            boundBottom.setTop(boundPersonal.getTop() - mBottomHeight - mBottomGapHeight);
            layBottom.setBound(boundBottom);
            layPoi.setVisible(false);
            layPersonal.setVisible(true);
            HFWidgetBound boundInter = layIntercom.getBound();
            boundInter.setTop(boundPersonal.getTop() - boundInter.getHeight() - CldModeUtils.getScaleX(32));
            layIntercom.setBound(boundInter);
        } else if (layerType == LayerType.TYPE_NONE) {
            CldTravelOverlayUtil.changeTeamZoom(false);
            layPoi.setVisible(false);
            layPersonal.setVisible(false);
            CldTravelOverlayUtil.clearTeamOverlayFocus();
            HFWidgetBound boundFriend = layFriends.getBound();
            boundBottom.setTop(boundFriend.getTop() - mBottomHeight - mBottomGapHeight);
            layBottom.setBound(boundBottom);
            HFWidgetBound boundInter = layIntercom.getBound();
            boundInter.setTop(boundFriend.getTop() - boundInter.getHeight() - CldModeUtils.getScaleX(32));
            layIntercom.setBound(boundInter);
        }
    }

    /**
     * Visible sets route show mode 0 and shows the bus, walk and marker overlays. Hidden sets mode
     * 2 and hides them. Each marker may be null and is skipped if so.
     */
    private void updateRouteResultVisible(boolean visible) {
        Overlay startMarker = CldMapSurround.getStartMarker();
        Overlay passMarker = CldMapSurround.getPassMarker();
        Overlay destinationMarker = CldMapSurround.getDestinationMarker();
        if (visible) {
            CldRoute.setRouteShowMode(0);
            CldBusLine.getInstance().showBusLineOverlay();
            CldWalkRoute.showWalkOverlay();
            if (startMarker != null) {
                startMarker.setVisible(true);
            }
            if (passMarker != null) {
                passMarker.setVisible(true);
            }
            if (destinationMarker != null) {
                destinationMarker.setVisible(true);
            }
        } else {
            CldRoute.setRouteShowMode(2);
            CldBusLine.getInstance().hideBusLineOverlay();
            CldWalkRoute.hideWalkOverlay();
            if (startMarker != null) {
                startMarker.setVisible(false);
            }
            if (passMarker != null) {
                passMarker.setVisible(false);
            }
            if (destinationMarker != null) {
                destinationMarker.setVisible(false);
            }
        }
    }

    /**
     * Skipped when the intent extra "neeedRefresh" is false (it defaults to true). A non-zero
     * result leaves the mode; result 0 passes the team to the listener.
     */
    private void updateTeamInfo() {
        if (!getIntent().getBooleanExtra("neeedRefresh", true)) {
            return;
        }
        CldKTeamAPI.getInstance().requestMyTeam(new CldBllKTeam.ICldKTeamInitlistener() {

            @Override
            public void onGetMyTeamInfo(int result, CldKJoinTeam teamInfo) {
                if (result == 0) {
                    if (mGetTeamInfoListener != null) {
                        mGetTeamInfoListener.onGetTeamInfo(teamInfo);
                    }
                } else {
                    HFModesManager.returnMode();
                }
            }
        });
    }

    /**
     * A click within 800 ms of the last accepted click is rejected, and lastClickTime is not
     * updated. For example, accepted at 1000, a click at 1500 is rejected, and a click at 1900
     * (900 ms later) is accepted and stored. A difference of 0 is not rejected.
     */
    private boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Playback is muted when the mode stops. If a recording zeroed the volume and no prompt
     * restored it, the saved system volume is written back here.
     */
    @Override
    public void onStop() {
        CldLog.i(TAG, "onStop");
        CldEcChattingHelper.getInstance().setEcMute();
        if (!restoreVolume) {
            int systemVolume = CldSetting.getInt("SystemVolume");
            CldVoiceControlUtil.setAudioVolume(CldNvBaseEnv.getAppContext(), systemVolume);
        }
        super.onStop();
    }

    /**
     * The collapse animation uses fill-after, which keeps the notice views at their end position,
     * so the animations are cleared before the layout is rebuilt.
     */
    @Override
    protected void beforeResetLayout() {
        super.beforeResetLayout();
        if (imgNotice != null)
            imgNotice.getObject().clearAnimation();
        if (lblNotice != null)
            lblNotice.getObject().clearAnimation();
    }

    /**
     * After a relayout, the talk view is resized to the new intercom bounds. A notice the user
     * dismissed is bound again and hidden, because the rebuilt layout would otherwise show it.
     */
    @Override
    protected void resetLayout() {
        super.resetLayout();
        if (mTalkView != null && this.layIntercom != null) {
            mTalkView.setParams(layIntercom.getBound().getWidth(), layIntercom.getBound().getHeight());
            mTalkView.invalidate();
        }
        if (hasClickReturn) {
            bindControl(WIDGET_ID_LBL_NOTICE, "lblNotice");
            bindControl(WIDGET_ID_BTN_CLOSE, "btnClose");
            getLabel(WIDGET_ID_LBL_NOTICE).setVisibility(View.GONE);
            getButton(WIDGET_ID_BTN_CLOSE).setVisibility(View.GONE);
            getImage("imgNotice").setVisibility(View.GONE);
        }
    }

    /**
     * Which panel sits under layBottom; updateLayerVisiable switches on these values.
     */
    private static class LayerType {
        public static final int TYPE_NONE = 0;
        public static final int TYPE_DEST = 1;
        public static final int TYPE_MEMBER = 2;
    }

    /**
     * Sets visibility and enabled state together, so a hidden notice cannot take taps. It needs
     * setDestInitState to have fetched the three widgets first.
     */
    private void setNoticeVisible(boolean visible) {
        imgNotice.setVisible(visible);
        lblNotice.setVisible(visible);
        btnClose.setVisible(visible);
        imgNotice.setEnabled(visible);
        lblNotice.setEnabled(visible);
        btnClose.setEnabled(visible);
    }

    /**
     * Handles mode-wide messages. The map, route and position cases come from the framework, and
     * the team cases are posted by this fragment and the travel utilities.
     */
    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2012:
                    CldLog.i(TAG, "MSG_ID_MAP_SINGLE_PRESS");
                    // A single press on the map closes the member and destination panels.
                    updateLayerVisiable(LayerType.TYPE_NONE);
                    break;
                case 2004:
                    CldLog.i(TAG, "MSG_ID_MAP_MOVING");
                    // Moving the map cancels whole-see without restoring, so the next press of the
                    // see button zooms to the team again.
                    if (CldModeUtils.isPortraitScreen()) {
                        CldLocationUtil.setPositionDrawable(CldModeG5.this, 0);
                    }
                    btnSee.setSelected(false);
                    isWholeSee = false;
                    if ("A1".equals(fromMode)) {
                        isMoving = true;
                    }
                    break;
                // Both map update messages refresh the map widget in the same way.
                case 2002:
                case 1027:
                    if (msg.what == 2002) {
                        CldLog.i(TAG, "MSG_ID_MAP_UPDATE" + "--update");
                        mMapWidget.update(true);
                    } else {
                        CldLog.i(TAG, "MSG_TILE_MAP_UPDATE" + "--TILE--update");
                        mMapWidget.update(true);
                    }
                    break;
                case 2010:
                case 2011:
                    onUpdate();
                    break;
                // 定位刷新，播放导航诱导
                case 1030:
                    // Guidance voice plays only for a mode opened from "A1" while navigating, with
                    // no route planning, no map animation and no recording in progress. If a
                    // member's voice is playing unmuted, it is lowered to 0.2 so the guidance can
                    // be heard over it.
                    if (CldRoute.isPlanningRoute() || CldRoute.isYawingReplanningRoute()
                            || CldMapAnimationPresenter.isMapAnimationWorking() || !"A1".equals(fromMode)
                            || !CldGuide.isInNaviStatus() || TalkieState.TALKING == getTalkieState()) {
                        return;
                    }
                    CldLog.i(TAG, "MSG_LOC_REFRESHED--刷新导航诱导");
                    if (TalkieState.SPEEKING == getTalkieState() && !CldSetting.getBoolean("EcIsMute", false)
                            && CldEcChattingHelper.getInstance().isPlaying()) {
                        CldEcChattingHelper.getInstance().getMediaPlayer().setVolume(0.2F, 0.2F);
                    }
                    mSysEnv.getVoiceAPI().playGD();
                    break;
                // 路径规划开始
                case 2021:
                    CldLog.i(TAG, "MSG_ID_ROUTE_PLAN_START");
                    CldUiRouteUtil.showCalStartToast(CldModeG5.this);
                    break;
                // 路径规划成功
                case 2022:
                    CldLog.i(TAG, "MSG_ID_ROUTE_PLAN_SUCCESS");
                    CldEcChattingHelper.getInstance().stopRecord();
                    if (getActivity() == null) {
                        return;
                    }
                    CldRouteCacheUtil.mPassed = null;
                    CldProgress.cancelProgress();
                    CldModeUtils.enterNaviGationMode(2);
                    CldGuideCommentUtils.addRecodeTimes();
                    if (CldRouteCacheUtil.ismIsDesPark() == false) {
                        CldDNPoiSearchUtil.clearDNData();
                        CldDNPoiSearchUtil.clearSearchEvent();
                        CldDNPoiSearchUtil.searchNearPoi(2002, CldRoute.getDestination().getPoint(), "停车场", 5,
                                500);
                    }
                    break;
                // 路径规划失败
                case 2023:
                    CldLog.i(TAG, "MSG_ID_ROUTE_PLAN_FAIL");
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                // 播放提示
                case 2053:
                    // The current volume is saved under "SystemVolume" and then set to 0 before
                    // recording, and restoreVolume becomes false so onStop or playVoice can
                    // restore it. If the activity is gone, the method stops after muting.
                    // Otherwise the view shows TALKING, mute is turned off, and recording starts
                    // in the team's group.
                    int systemVolume = CldVoiceControlUtil.getAudioVolume(CldNvBaseEnv.getAppContext());
                    CldLog.i("cldec", "G5--MSG_ID_TEAM_CHANGE_VOLUME--当前音量=" + systemVolume);
                    CldEcHelper.outToLog("G5--MSG_ID_TEAM_CHANGE_VOLUME--当前音量=" + systemVolume);
                    CldSetting.put("SystemVolume", systemVolume);
                    CldVoiceControlUtil.setAudioVolume(CldNvBaseEnv.getAppContext(), 0);
                    restoreVolume = false;

                    if (getActivity() == null) {
                        return;
                    }
                    changeViewState(TalkieState.TALKING, "");
                    if (isMute) {
                        isMute = false;
                        changeVolumeState();
                    }
                    if (mTeamInfo != null) {
                        CldEcChattingHelper.getInstance().startRecord(mTeamInfo.groupid);
                    }
                    break;
                // 通知
                case 2049:
                    // Content in the form "text::seconds" starts a countdown. For example, "x::30"
                    // sets count to 30, shows the 30-second dissolve text and starts the countdown
                    // runnable. Content containing "::" without a second part is shown as it is,
                    // and content without "::" shows the default dissolve text.
                    if (layPrompt != null && teamType == 4) {
                        layPrompt.setVisible(true);
                        showNoticFlag = false;
                        Bundle mBundle = (Bundle) msg.obj;
                        int teamId = mBundle.getInt("id");
                        String content = mBundle.getString("content");
                        String notice = "车队即将自动解散";
                        if (content.contains("::")) {
                            String[] mResults = content.split("::");
                            if (mResults.length > 1) {
                                CldModeG5Util.getInstance().count = CldNumber.parseInt(mResults[1]);
                                content = "车队即将于" + CldModeG5Util.getInstance().count + "秒后自动解散";
                                CldModeG5Util.getInstance().countDownRunnable();
                            }
                            notice = content;
                        }
                        lblPrompt.setText(notice);
                        CldLog.i("G5", "MSG_ID_TEAM_FELLOW_MESSAGE--teamId--" + teamId + "--content--" + notice);
                    }
                    break;
                // Shows the general fellow notice only when no countdown text has claimed the
                // label.
                case 2050:
                    if (layPrompt != null && showNoticFlag && teamType == 4) {
                        layPrompt.setVisible(true);
                        lblPrompt.setText(CldModeG5Util.getInstance().fellowNotice);
                    }
                    break;
                // Updates the countdown label, falling back to the default text once count drops
                // to -1 or below.
                case 2051:
                    if (layPrompt != null && teamType == 4) {
                        layPrompt.setVisible(true);
                        if (CldModeG5Util.getInstance().count > -1) {
                            lblPrompt.setText("车队即将于" + CldModeG5Util.getInstance().count + "秒后自动解散");
                        } else {
                            lblPrompt.setText("车队即将自动解散");
                        }
                    }
                    break;
                // Switches to the API's current team, or leaves the mode when the user no longer
                // belongs to a team.
                case 2052:
                    CldLog.i(TAG, "G5--MSG_ID_TEAM_INFO_UPDATE");
                    if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
                        mTeamInfo = CldKTeamAPI.getInstance().getMyJoinedTeam();
                    } else {
                        HFModesManager.returnMode();
                    }
                    break;
                // 显示离线通知
                case 2315:
                    if (!hasClickReturn && teamType != 4) {
                        setNoticeVisible(true);
                    }
                    break;
                // 隐藏离线通知
                case 2316:
                    mOfflineKuid.clear();
                    if (teamType != 4) {
                        setNoticeVisible(false);
                    }
                    break;
                // 离线通知收起动画
                case 2317:
                    Animation rolling = AnimationUtils.loadAnimation(getActivity(), R.anim.lable_roll);
                    rolling.setFillAfter(true);
                    imgNotice.getObject().startAnimation(rolling);
                    lblNotice.getObject().startAnimation(rolling);
                    btnClose.setVisible(false);

                    rolling.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            HFModesManager.sendMessage(null, 2316, null, null);
                        }
                    });
                    break;
                // A tap that hits exactly one member overlay opens the member panel, and a tap
                // that hits several closes the panels. CldModeG5Util handles the overlays in both
                // cases.
                case 2318:
                    CldLog.i(TAG, "MSG_ID_G5_CLICK_TEAM_MEMBER");
                    List<Overlay> members = (List<Overlay>) msg.obj;
                    if (members != null) {
                        if (members.size() == 1) {
                            updateLayerVisiable(LayerType.TYPE_MEMBER);
                        } else if (members.size() > 1) {
                            updateLayerVisiable(LayerType.TYPE_NONE);
                        }
                        CldModeG5Util.getInstance().dealClickMemberOverlays(getCurrentMode(), members);
                    }
                    break;

                // Centers the map on the team destination and opens the destination panel. It
                // zooms the team overlays unless the user is navigating a travel route.
                case 2319:
                    CldLog.i(TAG, "MSG_ID_G5_CLICK_TEAM_DEST");
                    if (mTeamInfo != null) {
                        HPDefine.HPWPoint destPoint = new HPDefine.HPWPoint();
                        destPoint.x = mTeamInfo.destx;
                        destPoint.y = mTeamInfo.desty;
                        CldTravelOverlayUtil.setMapPosition(HFModesManager.getCurrentMode(), destPoint);
                        CldModeG5Util.getInstance().showLayDest(getCurrentMode());
                        if (!CldTravelOverlayUtil.isTravelRoute() || !CldGuide.isInNaviStatus())
                            CldTravelOverlayUtil.changeTeamZoom(true);
                        updateLayerVisiable(LayerType.TYPE_DEST);
                    }
                    break;
                // Updates the team's user count and passes the list to the listener. It then
                // rebuilds mOfflineKuid from members that have no position, excluding the current
                // user. Any offline member posts 2315 to show the notice, and an empty list posts
                // 2316 to hide it.
                case 2320:
                    CldLog.i(TAG, "查询离线好友");
                    final List<CldKTeamMember> lstMember = (List<CldKTeamMember>) msg.obj;
                    if (mGetTeamInfoListener != null) {
                        if (mTeamInfo != null) {
                            mTeamInfo.usercount = lstMember.size();
                        }
                        mGetTeamInfoListener.onGetTeamMembers(CldBllKTeam.ETeamMemberDetailLevel.DETAIL_REGULAR, lstMember);
                    }

                    mOfflineKuid.clear();
                    mIsHasOffLineMember = false;
                    if (lstMember != null && lstMember.size() > 0) {
                        for (CldKTeamMember member : lstMember) {
                            if (member.pos == null && member.kuid != CldKAccountAPI.getInstance().getKuid()) {
                                mIsHasOffLineMember = true;
                                mOfflineKuid.add((int) member.kuid);
                            }
                        }

                        if (mOfflineKuid.size() > 0) {// 如果离线成员有，则显示通知，否则都在线，隐藏通知
                            HFModesManager.sendMessage(null, 2315, null, null);
                        }
                    } else {
                        mIsHasOffLineMember = false;
                        mOfflineKuid.clear();
                        HFModesManager.sendMessage(null, 2316, null, null);
                    }
                    break;
                // The team object in msg.obj goes through the listener, which leaves the mode on
                // null and otherwise redraws through mHandler.
                case 2321:
                    CldLog.i(TAG, "MSG_ID_TRAVEL_TEAM_INFO_UPDATE");
                    CldKJoinTeam teamInfo = (CldKJoinTeam) msg.obj;
                    if (mGetTeamInfoListener != null)
                        mGetTeamInfoListener.onGetTeamInfo(teamInfo);
                    break;
                // Destination set or reset; the updated team is passed through the listener only
                // when present.
                case 2339:
                case 2340:
                    CldModeUtils.logToFile("收到消息MSG_ID_TRAVEL_TEAM_DEST_SET or MSG_ID_TRAVEL_TEAM_DEST_RESET", "travel.txt");

                    if (msg.obj != null) {
                        CldKJoinTeam team_Info = (CldKJoinTeam) msg.obj;
                        if (mGetTeamInfoListener != null)
                            mGetTeamInfoListener.onGetTeamInfo(team_Info);
                    }
                    break;
                // Tells the guide manager the message arrived. In landscape, or without an
                // activity, it finishes the message at once. Otherwise it records the guide as
                // shown and anchors a bubble at the talk view; dismissing the bubble clears popWin
                // and finishes the message, so the next guide can run.
                case 2233:
                    CldGuideMessageManager.getInstance("G5").received(msg.what);
                    final FragmentActivity activity = getActivity();
                    if (!CldModeUtils.isPortraitScreen() || activity == null) {
                        CldGuideMessageManager.getInstance("G5").finishedMsg(2233);
                        break;
                    }
                    getLayer("layIntercom");
                    GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.G5_GUIDE, true);
                    popWin = BubbleTipsUtils.showBubble(activity, mTalkView, R.string.guide_g5_talkie, 2, 2f, 0f, 0f,
                            new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    popWin = null;
                                    CldGuideMessageManager.getInstance("G5").finishedMsg(2233);
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The intercom layer, volume button and volume icon follow whether the EC service is open.
     */
    private void updateTalkieVisable() {
        boolean ecOpen = CldEcHelper.getInstance().isEcOpen();
        HFLayerWidget layerTalkie = getLayer("layIntercom");
        HFButtonWidget mBtnVolume = getButton("btnVolume");
        HFImageWidget mImgVolume = getImage("imgVolume");

        layerTalkie.setVisible(ecOpen);
        mBtnVolume.setVisible(ecOpen);
        mImgVolume.setVisible(ecOpen);
    }

    /**
     * The duration shown is capped at 15 seconds; for example, 20 becomes 15 and is shown as
     * "15S". When not already speaking, it looks up the speaker's photo by comparing the member
     * kuid as a string. An unknown speaker keeps an empty url.
     */
    public void onMemberStartSpeak(String kuid, int speckDuration) {
        CldLog.e("cldec", "onMemberStartSpeak" + ",ui更新,队友说话--" + kuid + "--duration--" + speckDuration);
        if (speckDuration > ONECE_SPEEK_TIME / 1000)
            speckDuration = ONECE_SPEEK_TIME / 1000;
        if (mTalkView.getState() != TalkieState.SPEEKING) {
            String photourl = "";
            CldKJoinTeam myJoinedTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
            if (myJoinedTeam != null) {
                List<CldKTeamMember> members = CldDalKTeam.getInstance().getTeamMembers(myJoinedTeam.tid);
                if (members != null) {
                    for (int i = 0; i < members.size(); i++) {
                        CldKTeamMember member = members.get(i);
                        if (member != null && (member.kuid + "").equals(kuid)) {
                            photourl = member.userInfo.photoUrl;
                            break;
                        }
                    }
                }
            }
            changeViewState(TalkieState.SPEEKING, photourl, speckDuration + "S");
        }
    }

    /**
     * Returns the view to WAIT only if it is in some other state.
     */
    public void onMemberStopSpeak() {
        if (mTalkView.getState() != TalkieState.WAIT) {
            changeViewState(TalkieState.WAIT, "");
        }
    }

    /**
     * Same reset as onMemberStopSpeak, called when the user's own speech ends.
     */
    public void onStopSpeak() {
        if (mTalkView.getState() != TalkieState.WAIT) {
            changeViewState(TalkieState.WAIT, "");
        }
    }

    /**
     * The chatting helper can call from another thread, so the UI change is posted to the UI
     * thread.
     */
    @Override
    public void OnMemberSpeaking(final String kuid, final int _speekDuration) {
        CldLog.i("cldec", "OnMemberSpeaking");
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onMemberStartSpeak(kuid, _speekDuration);
            }
        });
    }

    /**
     * Maps helper states 1 to 5 to WAIT, UPLOADING, TALKING, UPLOADFAIL and SPEEKING. UPLOADFAIL
     * also schedules the reset to WAIT after 1000 ms. Other values are ignored, and the call is
     * skipped if the fragment has no activity.
     */
    @Override
    public void OnEtcVoiceState(final int state) {
        CldLog.i("cldec", "OnEtcVoiceState--state--" + state);
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (state) {
                    case 1:
                        changeViewState(TalkieState.WAIT, "");
                        break;
                    case 2:
                        changeViewState(TalkieState.UPLOADING, "");
                        break;
                    case 3:
                        changeViewState(TalkieState.TALKING, "");
                        break;
                    case 4:
                        changeViewState(TalkieState.UPLOADFAIL, "");
                        mHandler.sendEmptyMessageDelayed(MSG_ID_RESET_STATE, 1000);
                        break;
                    case 5:
                        changeViewState(TalkieState.SPEEKING, "");
                        break;

                }
            }
        });

    }

    /**
     * Lets the chatting helper play the same cues as playVoice, including the volume restore for
     * indices other than 1.
     */
    @Override
    public void playWarnVoice(int i) {
        playVoice(i);
    }

    /**
     * Reports WAIT when no talk view exists, so the guidance check in the 1030 handler treats a
     * missing talkie as idle.
     */
    @Override
    public TalkieState getTalkieState() {
        if (mTalkView != null) {
            return mTalkView.getState();
        }
        return TalkieState.WAIT;
    }

    @Override
    public HPSysEnv getHPSysEnv() {
        return sysEnv;
    }

    /**
     * The flag is persisted first, so addViewToTakie reloads the same state later. Muting or
     * unmuting is then passed to the chatting helper, and the volume icon is switched to match.
     */
    private void changeVolumeState() {
        HFImageWidget mImgVolume = getImage("imgVolume");
        CldSetting.put("EcIsMute", isMute);
        if (isMute) {
            CldEcChattingHelper.getInstance().setEcMute();
            CldModeUtils.setWidgetDrawable(mImgVolume, HFModesManager.getDrawable(0xBEA1));
        } else {
            CldEcChattingHelper.getInstance().cancelEcMute();
            CldModeUtils.setWidgetDrawable(mImgVolume, HFModesManager.getDrawable(0xBEA0));
        }
    }


}
