/*
 * Runs a simulated-drive screen: it starts the CldEmu emulator, and then the user can pause or
 * resume it, change its speed level or stop it and leave the mode. On each update it redraws the
 * map, the road name and the guidance information. It also switches the junction view, the lane
 * arrows and the layers around them on or off. The pause, speed and junction-view buttons and a
 * satellite panel are handled in one click listener. The satellite panel refreshes about once a
 * second through a Timer-to-Handler loop and hides itself 10 seconds after it is opened. The voice
 * TMC setting is turned off on entry and restored on close.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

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

import com.belbetra.cm.navi.api.CldEmu;
import com.belbetra.cm.navi.api.CldGuide;
import com.belbetra.cm.navi.ui.utils.CldGuideUtil;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPEmuAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public class CldModeA2 extends BaseHFModeFragment {

    public static final int                  WIDGET_ID_IMG_FROSTING         = 9;
    /**
     * Message code that the GPS timer task posts to handlerGps; it is an instance constant and is
     * unrelated to the widget ids around it.
     */
    private final int                        WIDGET_ID_UPDATE_GPS           = 100;
    private static final int                 WIDGET_ID_LAY_ALL_GRAY         = 10;
    private static final int                 WIDGET_ID_LAY_CENTER_CTROL     = 11;
    private static final int                 WIDGET_ID_LAY_RIGHT_FUNCTION   = 12;
    private static final int                 WIDGET_ID_BTN_RIGHT_VIEWSWITCH   = 13;
    private static final int                 WIDGET_ID_IMG_LANE_SHOWBG      = 14;
    private static final int                 WIDGET_ID_IMG_LANE_BG          = 15;
    private static final int                 WIDGET_ID_LAY_BOTTOM_POIRODE   = 16;
    private static final int                 WIDGET_ID_IMG_LANE_SHOWBG_T    = 17;
    private static final int                 WIDGET_ID_IMG_LANE_SHOWBG_TT   = 18;
    private static final int                 WIDGET_ID_LAY_SATELLITE        = 19;

    private static final int                 WIDGET_SM_BTN_EMUSTOP          = 1;
    private static final int                 WIDGET_SM_BTN_EMUPAUSE         = 2;
    private static final int                 WIDGET_SM_BTN_EMUDES           = 3;
    private static final int                 WIDGET_SM_BTN_EMUINC           = 4;
    private static final int                 WIDGET_SM_BTN_JVHIDE           = 5;
    private static final int                 WIDGET_SM_BTN_JVSHOW           = 6;
    private static final int                 WIDGET_SM_BTN_FUNCTION         = 7;
    private static final int                 WIDGET_SM_BTN_FUNCTION_        = 8;
    /**
     * Upper bound on how many lane arrows MirrorReflect draws; any lanes beyond this count are
     * dropped.
     */
    private static final int                 LANE_MAX_NUMS                  = 12;
    private HPSysEnv                         mSysEnv                        = null;
    private HFMapWidget                      mMapWidget                     = null;
    private HPMapView                        mMapView                       = null;
    private Resources                        resources                      = null;
    /**
     * The single pending one-shot GPS refresh task, or null when none is scheduled; startTask and
     * cancelTask keep at most one alive.
     */
    private TimerTask                        gpsGask                        = null;
    private Timer                            timer                          = new Timer();
    /**
     * Original left edge of layScale, captured once in initControlsPos so updateWidgetPos can move
     * the scale back when the junction view closes.
     */
    private int                              scalLeft_src                   = 0;
    /**
     * Junction-view type seen on the previous changeUI pass, used to spot a change from 0 to
     * non-zero.
     */
    private int lastType                    = 0;
    private InitializationBeansKey           initializationBeansKey         = null;
    private HPGuidanceAPI.HPGDVoiceSettings  voiceSettings                  = null;
    private HPGuidanceAPI                    pGuidanceApi;
    private HMIOnCtrlClickListener           listener                       = new HMIOnCtrlClickListener();
    HFLayerWidget                            pLayScal;
    private boolean                          isShowCenterCtrl               = false;
    HFImageWidget                            img;
    HFImageWidget                            imgDirection;
    HFImageWidget                            imgDirectionBg;
    /**
     * Whether the junction picture is showing; changeUI and updateWidgetPos reload it from
     * CldGuide on every pass.
     */
    private boolean isDispJv                 = false;
    
    

    public boolean isShowCenterCtrl() {
		return isShowCenterCtrl;
	}

	public void setShowCenterCtrl(boolean isShowCenterCtrl) {
		this.isShowCenterCtrl = isShowCenterCtrl;
	}
    


    @Override
    protected String getModeName() {

        return "A2.lay";
    }


    /**
     * Created with no Looper argument, so it posts to the thread that builds the fragment. The
     * timer thread therefore never touches widgets directly.
     */
    Handler handlerGps    = new Handler() {

                              @Override
                              public void handleMessage(Message msg) {
                                  // Each GPS tick redraws the panel, and displayGPS schedules the
                                  // next tick.
                                  if (msg.what == WIDGET_ID_UPDATE_GPS) {
                                      displayGPS();
                                  }else if(msg.what== 10024){
                                	  // hide the center control panel after its timeout
                                	  setShowCenterCtrl(false);
                                	  // Message 10024 is posted 10000 ms after the satellite panel
                                	  // opens; it hides the panel and stops the GPS refresh loop.
                                	  HMIModeUtils.showMapCtrlInfo(CldModeA2.this, false);
                                  	  cancelTask();
                                  } 
                                
                              }
                          };

    @Override
    protected boolean onInit() {
        // initMapView must run first because it fills mSysEnv, pGuidanceApi and voiceSettings,
        // which the later steps read.
        initMapView();
        initControls();
        initLayersId();
        initControlsPos();

        // Hides the center-control and function layers after the other widgets are set up, so the
        // satellite panel starts closed.
        initWidgtVisible();

        cldGuideUtil = new CldGuideUtil(this, listener);

        CldEmu.getInstance().init();
        CldEmu.getInstance().start();

        // Runs after the emulator has started, so the speed image and button enablement match the
        // emulator's initial level and status.
        changeButtonStatus(mSysEnv);

        // TMC in voice guidance is switched off for the emulation; onClose puts back the value
        // held in initializationBeansKey.
        boolean isTmc = voiceSettings.isTmc();
        if (isTmc) {
            voiceSettings.setTmc(!isTmc);
            pGuidanceApi.setVoiceSettings(voiceSettings);
        }
        NaviAppUtil.onUmengEvent("CMRP_EMU");
        HMIModeUtils.displaySatelliteInfo(this);
        return true;
    }

    private void initControlsPos() {
        // Must run before the first updateWidgetPos, which restores the scale to this recorded
        // left edge.
        HFLayerWidget pScal = getLayer("layScale");
        HFWidgetBound bound_src = pScal.getBound();
        scalLeft_src = bound_src.getLeft();
    }

    /**
     * Moves the scale layer so that its right edge lines up with the zoom-out button while the
     * junction picture shows, and returns it to its recorded left edge otherwise.
     */
    private void updateWidgetPos() {
        try {
            HFWidgetBound bound_dst = new HFWidgetBound();
            isDispJv = CldGuide.isDisplayJvPic();
            HFLayerWidget pLayScal = getLayer("layScale");
            HFButtonWidget pbtnZoomOut = getButton("btnZoomOut");
            bound_dst.setBound(pLayScal.getBound());
            bound_dst.setLeft(scalLeft_src);
            if (isDispJv) {
                // Example: zoom-out left 600 and width 80, scale width 200, gives left = 600 + 80
                // - 200 = 480, so both right edges sit at 680.
                int left = pbtnZoomOut.getBound().getLeft()
                        + pbtnZoomOut.getBound().getWidth() - pLayScal.getWidth();
                bound_dst.setLeft(left);
            }
            pLayScal.setBound(bound_dst);
            pLayScal.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Status 1 is the state in which a pause-button click calls resume(). In that state both speed
     * buttons are disabled and the paused set of images is used. Otherwise reduce is disabled only
     * at level 0 and increase only at level 4. A level outside 0–4 leaves imgSpeed unchanged.
     */
    protected void changeButtonStatus(HPSysEnv sysEnv) {
        int currentlevel = CldEmu.getInstance().getCurLevel();
        if (CldEmu.getInstance().getCurEmuStatus() == 1) {
            HMIModeUtils.setWidgetEnabled(this, 0, "btnReduce_", false);
            HMIModeUtils.setWidgetEnabled(this, 0, "btnIncrease", false);

            if (currentlevel == 0) {
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11221);
            } else if (currentlevel == 1) {
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11311);
            } else if (currentlevel == 2) {
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11231);
            } else if (currentlevel == 3) {
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11321);
            } else if (currentlevel == 4) {
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11241);
            }
            HMIModeUtils.setWidgetDrawable(this, 0, "btnSpeed", 42421);
            HFButtonWidget pbtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
                    WIDGET_SM_BTN_EMUPAUSE);
            // Swaps the pause button's state drawables so it shows the opposite action from the
            // one set in the other branch.
            pbtn.setStateDrawable(2, 42390,
                    2, 42391,
                    2, 42391,
                    2, 42391);
        } else {
            // Example: at level 0 while running, reduce is off and increase is on. At level 4 it
            // is the reverse, and levels 1–3 enable both.
            if (currentlevel == 0) {
                HMIModeUtils.setWidgetEnabled(this, 0, "btnReduce_", false);
                HMIModeUtils.setWidgetEnabled(this, 0, "btnIncrease", true);
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11220);
            } else if (currentlevel == 1) {
                HMIModeUtils.setWidgetEnabled(this, 0, "btnReduce_", true);
                HMIModeUtils.setWidgetEnabled(this, 0, "btnIncrease", true);
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11310);
            } else if (currentlevel == 2) {
                HMIModeUtils.setWidgetEnabled(this, 0, "btnReduce_", true);
                HMIModeUtils.setWidgetEnabled(this, 0, "btnIncrease", true);
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11230);
            } else if (currentlevel == 3) {
                HMIModeUtils.setWidgetEnabled(this, 0, "btnReduce_", true);
                HMIModeUtils.setWidgetEnabled(this, 0, "btnIncrease", true);
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11320);
            } else if (currentlevel == 4) {
                HMIModeUtils.setWidgetEnabled(this, 0, "btnReduce_", true);
                HMIModeUtils.setWidgetEnabled(this, 0, "btnIncrease", false);
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11240);
            }
            HMIModeUtils.setWidgetDrawable(this, 0, "btnSpeed", 42420);
            HFButtonWidget pbtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
                    WIDGET_SM_BTN_EMUPAUSE);
            pbtn.setStateDrawable(2, 42380,
                    2, 42381,
                    2, 42381,
                    2, 42381);
        }
    }
    
    /**
     * Shows a short toast only when a speed change has reached an end level, 0 or 4. Other levels
     * show nothing.
     */
    private void showSpeedTip(){
    	int currentlevel = CldEmu.getInstance().getCurLevel();
    	if(currentlevel==0){
    		Toast.makeText(getContext(), "已是最小级别", Toast.LENGTH_SHORT).show();
    	}else if(currentlevel==4){
    		Toast.makeText(getContext(), "已是最大级别", Toast.LENGTH_SHORT).show();
    	}
    }

    protected boolean initMapView() {
        // Records mode id 2 globally in HMIModeUtils as well as on this fragment.
        HMIModeUtils.currentModeId = 2;
        setModeId(2);
        mSysEnv = NaviAppCtx.getHPSysEnv();
        mMapWidget = getMapWidget();
        mMapView = mMapWidget.getMapView();
        resources = getContext().getResources();
        initializationBeansKey = HMIModeUtils.initializationBeansKey;

        pGuidanceApi = mSysEnv.getGuidanceAPI();
        // A fresh settings object is filled by getVoiceSettings, and then kept so onInit and
        // onClose can change the TMC flag and write it back.
        voiceSettings = new HPGuidanceAPI.HPGDVoiceSettings();
        pGuidanceApi.getVoiceSettings(voiceSettings);

        // mMapWidget has already been dereferenced on the previous lines, so this check only
        // guards the bind call.
        if (mMapWidget != null) {
            mMapWidget.bindMapView();
        }
        return true;
    }

    protected void initControls() {
        // Common controls are wired to the same listener first, so HMIModeUtils.onCommClickHandler
        // sees their ids in onClick.
        HMIModeUtils.initCommonControls(this, listener);

        setModeId(2);

        HMIModeUtils.initControl(10500, this, "lblCurRoad", null,
                true, true);
        // The last two flags are passed through to HMIModeUtils.initControl unchanged; the lane
        // background images get false, false while the direction images get false, true.
        HMIModeUtils.initControl(WIDGET_ID_IMG_LANE_SHOWBG, this, "imgBGLane_Information", null,
                false, false);
        HMIModeUtils.initControl(WIDGET_ID_IMG_LANE_BG, this, "imgBGLane_Information_", null,
                false, false);
        HMIModeUtils.initControl(WIDGET_ID_IMG_LANE_SHOWBG_T, this, "imgDirection", null,
                false, true);
        HMIModeUtils.initControl(WIDGET_ID_IMG_LANE_SHOWBG_TT, this, "imgBGDirection", null,
                false, true);

        HMIModeUtils.initControl(WIDGET_SM_BTN_EMUPAUSE, this, "btnSuspended", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_EMUSTOP, this, "btnReturn", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_EMUDES, this, "btnReduce_", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_EMUINC, this, "btnIncrease", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_JVSHOW, this, "btnBGNJvRdInfo", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_JVHIDE, this, "btnBGNJvRdInfo_O", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_FUNCTION, this, "btnSatellite", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_FUNCTION_, this, "btnSatelliteBit", listener);
        HMIModeUtils.initControl(WIDGET_ID_IMG_FROSTING, this, "imgFrosting", listener,false, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_RIGHT_VIEWSWITCH, this, "btnFuck", listener,true, true);
        
        
        HMIModeUtils.initLayer(WIDGET_ID_LAY_SATELLITE, this, "laySatellite", true);
        
        imgDirection = (HFImageWidget) HMIModeUtils
                .findWidgetById(this, WIDGET_ID_IMG_LANE_SHOWBG_T);
        if (imgDirection != null) {
        	// imgDirection draws the lane arrows through MirrorReflect instead of a fixed image.
        	imgDirection.setOnDrawListener(new MirrorReflect());
		}
        HFButtonWidget pbtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
                WIDGET_SM_BTN_EMUPAUSE);
        // Initial pause-button images match the running branch of changeButtonStatus.
        pbtn.setStateDrawable(2, 42380,
                2, 42381,
                2, 42381,
                2, 42381);

        pLayScal = getLayer("layScale");

        // Routes mode messages to HMIOnMessageListener, which drives per-tick updates.
        this.setOnMessageListener(new HMIOnMessageListener());
    }

    private void initWidgtVisible() {
        HMIModeUtils.initLayer(WIDGET_ID_LAY_CENTER_CTROL, this, "layCenterControl", false);
        HMIModeUtils.initLayer(WIDGET_ID_LAY_RIGHT_FUNCTION, this, "layFunction", false);
    }

    protected void initLayersId() {
        // Layers are registered under numeric ids so changeUI and HMIModeUtils can toggle them by
        // id; the last two start hidden.
        HMIModeUtils.initLayer(100219, this, "layicon");
        HMIModeUtils.initLayer(100225, this, "layToolbarONE");
        HMIModeUtils.initLayer(100229, this, "layInducedInformation");
        HMIModeUtils.initLayer(1990, this, "layRoad",
                false);
        HMIModeUtils.initLayer(WIDGET_ID_LAY_BOTTOM_POIRODE, this,
                "layCurRoad", false);
    }

    public void updateMap() {
        if (mMapWidget != null) {
            mMapWidget.update(true);
        }
    }

    /**
     * Only refreshes the emulation buttons on return to this mode; the isPaused result is not
     * used, and the method returns false.
     */
    @Override
    protected boolean onReEnter() {
        HPEmuAPI emuApi = mSysEnv.getEmuAPI();
        emuApi.isPaused();

        changeButtonStatus(mSysEnv);
        return false;
    }

    /**
     * Order matters: the map is redrawn first, then widget visibility and positions, then the road
     * name and guide info on top.
     */
    @Override
    protected boolean onUpdate() {
        updateMap();
        changeUI(mSysEnv);
        HMIMapSurround.drawRoadName(mSysEnv,this);
        cldGuideUtil.drawGuideInfo();
        return true;
    }

    /**
     * Recomputes which widgets and layers show on each update, from the junction-view state, lane
     * count, tunnel flag, pause state and center-control flag.
     */
    protected void changeUI(HPSysEnv sysEnv) {
        HPMapView pMapView = sysEnv.getMapView();
        HPLocAPI pLocApi = sysEnv.getLocAPI();
        HPGuidanceAPI.HPGDJV jvInfo = CldGuide.getGdInfo().getJv();
        int laneNums = jvInfo.getNumOfLanes();
        int type=jvInfo.getType();
        isDispJv = CldGuide.isDisplayJvPic();
        // show the junction view automatically when a new one appears
        if(type != 0 && lastType == 0 && !isDispJv){
            pMapView.setDisplayJV(true);
            isDispJv = true;
        }
        lastType=type;
        boolean isTunnel = pLocApi.isTunnel();
        boolean isPaused=mSysEnv.getEmuAPI().isPaused();
        // The show-junction button appears only when a junction exists, its picture is hidden and
        // the emulation is not paused.
        HMIModeUtils.setWidgetVisible(this, WIDGET_SM_BTN_JVSHOW, type>0 &&!isDispJv&!isPaused);
        HMIModeUtils.setLayerVisible(this, 100236, isTunnel);
        HMIModeUtils.setLayerVisible(this, 100219, !isDispJv);
        // The function layer, center-control layer and frosting image show only while the panel is
        // open and no junction picture covers the map.
        HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_RIGHT_FUNCTION, !isDispJv &&isShowCenterCtrl());
        HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_CENTER_CTROL, !isDispJv &&isShowCenterCtrl());
        HMIModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_FROSTING, !isDispJv &&isShowCenterCtrl());
        // Both direction images show only when the guidance reports at least one lane.
        HMIModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_LANE_SHOWBG_T, laneNums>0);
        HMIModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_LANE_SHOWBG_TT, laneNums>0);
        HMIModeUtils.setLayerVisible(this, 10500, !isDispJv);
        HMIModeUtils.setLayerVisible(this, 100218, !isDispJv);
        HMIModeUtils.setLayerVisible(this, 100224, !isDispJv);
        HMIModeUtils.setLayerVisible(this, 100221, !isDispJv);
        HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_SATELLITE, !isDispJv);
        imgDirection.update();
        // Id 16 equals WIDGET_ID_LAY_BOTTOM_POIRODE; the current-road layer shows only when the
        // road label has non-blank text.
        HMIModeUtils.setLayerVisible(this, 16, !TextUtils.isEmpty(((TextView)HMIModeUtils.findWidgetById(this, 10500).getObject()).getText().toString().trim())?true:false);
        updateWidgetPos();
        HMIModeUtils.updateZoomAndIn(this);
        cldGuideUtil.updateGuideUi();
    }

    protected void restoreScene() {
        CldRouteUtil.showNormalRoute(this);
    }

    @Override
    protected boolean onClose() {
        restoreScene();

        // Writes the voice settings back only when the TMC flag differs from the stored value,
        // undoing the change made in onInit.
        boolean isTmc = voiceSettings.isTmc();
        if (isTmc != initializationBeansKey.isTmcValue()) {
            voiceSettings.setTmc(initializationBeansKey.isTmcValue());
            pGuidanceApi.setVoiceSettings(voiceSettings);
        }

        return true;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();

            // Acts on key-up only, so a single back press resets the emulator and exits the mode
            // once; the key-down event falls through and returns false.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                CldEmu.getInstance().resetEmu();
                HFModesManager.exitMode();
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the satellite panel from HMIModeUtils.getGPSdate(). Index 0 goes to the
     * satellite-count label, 1 to the GPS label and 2 to the speed label, and index 3 is an
     * Integer drawable id for imgSatellite.
     */
    private void displayGPS() {
        HFLayerWidget layCenterControl = findLayerByName("layCenterControl");
        HFImageWidget imgSatellite = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgSatellite");
        if (layCenterControl != null ) {
          HFLabelWidget lblgpstime = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblGPS");
          HFLabelWidget lblsd = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSpeed");
          HFLabelWidget lblwxs = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSatellitesNumber");
          Object[] gpsDates = HMIModeUtils.getGPSdate();
          lblwxs.setText(gpsDates[0].toString());
          lblgpstime.setText(gpsDates[1].toString());
          lblsd.setText(gpsDates[2].toString());
          HMIModeUtils.setWidgetDrawable(imgSatellite, ((Integer)gpsDates[3]).intValue());
        	  // Schedules the next refresh 1 s later; the loop keeps running until cancelTask is
        	  // called or layCenterControl cannot be found.
        	  startTask();
        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // 1025 steps the guide and the emulator before redrawing the whole UI; 1027 and 10000
            // only redraw the map, and 1030 refreshes satellite info.
            switch (msg.what) {
                case 1030:
                    HMIModeUtils.displaySatelliteInfo(CldModeA2.this);
                    break;
                case 1025:
                    CldGuide.updateGuide(true);
                    CldEmu.getInstance().update();
                    onUpdate();
                    break;

                case 1027:
                case 10000:
                    updateMap();
                    break;
            }
        }

    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            // Clicks go on only when NaviAppUtil.isFastDoubleClick() returns true; otherwise the
            // click is dropped.
            if (!NaviAppUtil.isFastDoubleClick()) {
                return;
            }
            // Every click goes through the common handler first, even when one of the cases below
            // also handles the id.
            HMIModeUtils.onCommClickHandler(CldModeA2.this, sender.getId(), mSysEnv, resources,
                    getApplication());

            // If CldGuideUtil consumes the click, this mode's own switch is skipped.
            if (cldGuideUtil.onCtrlClick(sender, null)) {
                return;
            }

            switch (sender.getId()) {
                case WIDGET_SM_BTN_EMUPAUSE: {
                    // Toggles the emulator, then updates the pause button and redraws at once
                    // instead of waiting for the next tick.
                    if (CldEmu.getInstance().getCurEmuStatus() == 1) {
                        CldEmu.getInstance().resume();
                    } else {
                        CldEmu.getInstance().pause();
                    }
                    changeButtonStatus(mSysEnv);
                    onUpdate();

                    break;
                }
                // Records "A2" as the mode being left before it stops the emulator, restores the
                // normal route and exits.
                case WIDGET_SM_BTN_EMUSTOP: {
                    ((HMIModeUtils.HMIGlobalVars)sysEnv.getHmiGvp()).fromModeName = "A2";
                    CldEmu.getInstance().stop();
                    restoreScene();
                    HFModesManager.exitMode();
                    break;
                }
                case WIDGET_SM_BTN_EMUINC: {
                	CldEmu.getInstance().increaseLevel();
                    // The button state is refreshed before the toast, so an end level also
                    // disables the matching button.
                    changeButtonStatus(mSysEnv);
                    showSpeedTip();
                    break;
                }
                case WIDGET_SM_BTN_EMUDES: {
                	CldEmu.getInstance().decreaseLevel();
                    changeButtonStatus(mSysEnv);
                    showSpeedTip();
                    break;
                }
                // Only the map view's flag is changed here; onUpdate then reruns changeUI, which
                // shows or hides the widgets to match.
                case WIDGET_SM_BTN_JVHIDE: {
                    mMapWidget.getMapView().setDisplayJV(false);
                    onUpdate();
                    break;
                }
                case WIDGET_SM_BTN_JVSHOW: {
                    mMapWidget.getMapView().setDisplayJV(true);
                    onUpdate();
                    break;
                }
                // Removing any pending 10024 before posting it again restarts the 10 s timeout on
                // each open.
                case WIDGET_SM_BTN_FUNCTION: {
             	   setShowCenterCtrl(true);
                   HMIModeUtils.showMapCtrlInfo(CldModeA2.this, true);
                   displayGPS();
                   handlerGps.removeMessages(10024);
                   handlerGps.sendEmptyMessageDelayed(10024, 10000);
                    break;
                }
                // Closing by button, or by the frosting image below, also cancels the pending
                // timeout and the GPS loop, so neither fires after close.
                case WIDGET_SM_BTN_FUNCTION_: {
              	   setShowCenterCtrl(false);
              	   handlerGps.removeMessages(10024);
                   HMIModeUtils.showMapCtrlInfo(CldModeA2.this, false);
               	  cancelTask();
                    break;
                }
                case WIDGET_ID_IMG_FROSTING: {
              	   setShowCenterCtrl(false);
              	   handlerGps.removeMessages(10024);
                   HMIModeUtils.showMapCtrlInfo(CldModeA2.this, false);
               	  cancelTask();
                    break;
                }
                case WIDGET_ID_BTN_RIGHT_VIEWSWITCH:
                    // cycle through the three map view modes
                    int currentViewMode = mMapView.getViewMode();
                    // Cycles 0 → 1 → 2 → 0 and stores the new mode in initializationBeansKey; any
                    // other value leaves the mode unchanged, but the map and icon are still
                    // refreshed.
                    if (currentViewMode == 0) {
                        mMapView.setViewMode(1);
                        initializationBeansKey.setCurrentViewMode(1);
                        mMapWidget.update(true);
                    } else if (1 == currentViewMode) {
                        mMapView.setViewMode(2);
                        initializationBeansKey.setCurrentViewMode(2);
                     
                    } else if (2 == currentViewMode) {
                        mMapView.setViewMode(0);
                        initializationBeansKey.setCurrentViewMode(0);
                    }
                    mMapWidget.update(true);
                    updateMapViewModeImg();
                    break;
            }
        }
    }

    /**
     * Safe to call repeatedly; clearing the field lets startTask tell whether a task is pending.
     */
    public void cancelTask() {
        if (gpsGask != null) {
            gpsGask.cancel();
            gpsGask = null;
        }
    }

    public void startTask() {

        // Cancels the old task first, so repeated displayGPS calls never stack more than one
        // scheduled refresh.
        cancelTask();

        gpsGask = new TimerTask() {

            @Override
            public void run() {
                // Drops any unprocessed tick so the handler queue holds at most one GPS refresh.
                handlerGps.removeMessages(WIDGET_ID_UPDATE_GPS);
                handlerGps.sendEmptyMessage(WIDGET_ID_UPDATE_GPS);
            }

        };
        timer.schedule(gpsGask, 1000);
    }
    
    // Draws the lane arrows centered in the widget, scaled to the current mode.
    public class MirrorReflect implements HFBaseWidget.HFOnWidgetDrawInterface{
        @Override
        public boolean onDraw(HFBaseWidget sender, Canvas canvas) {
            // Reads fresh guidance info on each draw, so the arrows follow the current junction
            // lanes.
            HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
            HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);
            int width = sender.getBound().getWidth();
            int laneNums = gdInfo.getJv().getNumOfLanes();
            if (laneNums>0) {
                // Example: 15 reported lanes are drawn as 12.
                if(laneNums > LANE_MAX_NUMS){laneNums = LANE_MAX_NUMS;}
                HFModeWidget mode = getCurrentMode();
                float scale = 1.0f;
                Matrix matirx = new Matrix();   
                matirx.postScale(1.0f, 1.0f);
                if (mode!=null) {
                    // Spacing uses the smaller mode scale factor, while the matrix scales bitmaps
                    // by both factors. With x 1.5 and y 1.2, spacing scales by 1.2 and each bitmap
                    // by 1.5 × 1.2.
                    scale =Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());
                    matirx.postScale(mode.getXScaleFactor(), mode.getYScaleFactor());
                }
                // Example: widget width 400, drawable 50240 width 40, scale 1.0 and 5 lanes give
                // space 40 and left = (400 − 200) / 2 = 100, so arrows start at 100, 140, 180 and
                // so on.
                int space = (int) (HFModesManager.getDrawable(50240).getBounds().width() * scale);
                int left = (width - space*laneNums)/2;
                for (int i = 0; i < laneNums; i++) {
                    byte type = gdInfo.getJv().getByteLaneStates(i);
                    int laneImage = HMIMapSurround.getLaneImage(type);
                    Drawable d = HFModesManager.getDrawable(laneImage);
                    if (d!=null) {
                        BitmapDrawable bd = (BitmapDrawable) d;
                        Bitmap bmp = bd.getBitmap();
                        // A bitmap is rescaled only when the smaller factor is not 1. With factors
                        // 1.2 and 1.0 the scale is 1.0, so the arrows are drawn at their original
                        // size.
                        if (scale!=1.0f) {
                            int bW = bmp.getWidth();
                            int bH = bmp.getHeight();   
                            bmp = Bitmap.createBitmap(bmp, 0, 0, bW, bH, matirx, true);
                        }
                        canvas.drawBitmap(bmp, left, 0, new Paint());
                        // A lane whose drawable is null is skipped without advancing left, so the
                        // next arrow takes its slot.
                        left = left + space;
                    }
                }
                return false;
            }
            return false;
        }
    }
    /**
     * Picks the view-mode icon from the map view's current mode (0, 1 or 2), after enabling the
     * icon and its button; any other mode leaves the icon unchanged.
     */
    private void updateMapViewModeImg(){
          HFImageWidget viewMode = getImage("imgDH");
          HFButtonWidget btnFuck = getButton("btnFuck");
          int currentViewMode = mMapView.getViewMode();	  
          viewMode.setEnabled(true);
          btnFuck.setEnabled(true);
          if(currentViewMode == 0){
        	  HMIModeUtils.setWidgetDrawable(viewMode, 40840);
          }else if(currentViewMode == 1){
        	  HMIModeUtils.setWidgetDrawable(viewMode, 40850);
          }else if(currentViewMode == 2){
        	  HMIModeUtils.setWidgetDrawable(viewMode, 41020);
          }
    }
    
    @Override
    public void onResume() {
        // TMC icon drawing is turned off while this mode is shown; onDestroy turns it back on.
        CldKtmcUtil.isDrawTMCIcon = false;
        super.onResume();
        // Refreshes the view-mode icon after resume, in case the view mode changed while this mode
        // was hidden.
        updateMapViewModeImg();
    }
    
    @Override
    public void onDestroy() {
        CldKtmcUtil.isDrawTMCIcon = true;
    	super.onDestroy();
    }

    private CldGuideUtil				cldGuideUtil;
    @Override
    public void onPause() {
           // Stops the GPS loop so the timer does not keep posting refreshes while the fragment is
           // paused.
           cancelTask();
        super.onPause();
    }

}
