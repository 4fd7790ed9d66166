package com.belbetra.navicm.activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSlideMenu;
import cnv.hf.widgets.HFWidgetBound;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIGroupsCoupons;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.broadcast.CldCloudShareReceiver;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.kyun.CldShareMsg;
import com.belbetra.navicm.kyun.CldSystemMsg;
import com.belbetra.navicm.util.CldAKeyCall;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.navicm.util.KLDTMCWidgetHelp;
import com.belbetra.wifiap.WifiApOp;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPTMCAPI;
import java.util.Observer;

/**
 * Map screen mode. It receives alert choices through OnAlertSelectId, and the delete-pass-point
 * alert in case 36 uses id 19.
 */
public class CM_Mode_A1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId, Observer {

    private HPSysEnv mSysEnv = null;
    private HPRoutePlanAPI routePlanAPI = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    private HMIModeUtils.HMIGlobalVars hmiGvp = null;
    HPRoutePlanAPI.HPRPPosition passPositon = null;
    private InitializationBeansKey initializationBeansKey = null;
    /**
     * View mode in force before whole-route view was entered. Cases 16, 24 and 39 restore it when
     * whole-route view is left.
     */
    private int ornViewMode = 0;
    private boolean isShowControls = true;
    private HFLayerWidget layOfflineMaps = null;
    private int NewsType = 0;
    private CldShareMsg csMsg;
    private boolean isGettingShareInfos;
    private CldSystemMsg sm;
    public HFBaseWidget widgetImgUpdate;
    /**
     * True while the centre control layer counts as hidden. Case 8 clears it, and case 9 or any
     * click outside the three panel check boxes sets it again.
     */
    private boolean isHideCenterCtrls = true;
    private KLDTMCWidgetHelp kldtmcWidgetHelp = null;
    private Resources resources = null;
    protected String districtName = null;
    protected String poiName = null;
    
    /**
     * Static handle used by cases 74 to 77 to hide layer 75. It may refer to a different instance
     * than the one handling the click.
     */
    public static CM_Mode_A1 mode_A1;
    public static HFSlideMenu mSlideMenu = null;
    /**
     * These flags are static, so clearing them in case 52 or 69 lasts beyond this fragment
     * instance.
     */
    public static boolean isDisplayOffline = true;
    public static boolean isCheckOfflineUpdate = true;

    // Handles clicks on the map screen's controls.
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            // No click handling runs while checkSlideMenu() returns true.
            if (!checkSlideMenu()) {
                switch (sender.getId()) {
                case 41:
                case 42:
                case 53:
                case 66:
                    // For these ids the click is dropped when isPromptNoNet() returns true.
                    // Nothing below runs, not even the timer resets.
                    if (HMIModeUtils.isPromptNoNet()) {
                        return;
                    }
                    break;
                default:
                    break;
                }
                // Any click during whole-route view restarts the 10-second 10018 timer. Removing
                // it first keeps only one copy pending.
                if (HMIMapSurround.isWholeView) {
                    handler.removeMessages(10018);
                    handler.sendEmptyMessageDelayed(10018, 10000L);
                }
                if (HMIMapSurround.isPlanedRoute(sysEnv)) {
                    hideTools();
                }
                // While the centre panel is open, clicks on its check boxes 10010, 10012 and 10030
                // restart the 10-second 10019 timer. Any other click cancels the timer and marks
                // the panel hidden.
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
                // With a planned route and the controls hidden, clicks stop here, before the
                // shared handler and the switch below.
                if (!isShowControls && HMIMapSurround.isPlanedRoute(mSysEnv)) {
                    return;
                }
                // The shared handler gets the click first. When it returns true, the ids below are
                // not handled here.
                if (HMIModeUtils.onCommClickHandler(CM_Mode_A1.this,
                        sender.getId(), mSysEnv, resources)) {
                    return;
                }
                // Looked up on every click, but only case 33 uses it.
                HFLayerWidget bottomPathPgm1 = HMIModeUtils.findLayerById(CM_Mode_A1.this, 30);
                switch (sender.getId()) {
                case 2:
                    concealShowedLayer(2);
                    break;
                // Sets the panel check boxes from the current state before layer 8 is shown. View
                // mode 2 counts as 3D and is written back to initializationBeansKey.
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
                    // The panel closes after 10 seconds unless a check box click restarts the
                    // timer. Message 10028 fires after 1 second, and case 9 cancels it.
                    handler.sendEmptyMessageDelayed(10019, 10000L);
                    handler.sendEmptyMessageDelayed(10028, 1000L);
                    break;
                }
                case 9:
                    isHideCenterCtrls = true;
                    concealShowedLayer(9);
                    handler.removeMessages(10028);
                    break;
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
                // Leaving whole-route view restores ornViewMode. Otherwise view modes 0 and 1 swap
                // and the choice is saved. Any other mode, such as 2, stays unchanged but the map
                // is still redrawn.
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
                    // ACTION_CURRENT_FROMMODE is a shared static, not an intent extra, so it must
                    // be set before each createMode call.
                    HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 6;
                    Intent intent = new Intent(getActivity(), CM_Mode_S2.class);
                    HFModesManager.createMode(intent, 0);
                    break;
                }
                case 19:
                case 79: {
                    // Opening the nearby search also clears the new-point badge, so it shows at
                    // most once per flag.
                    if(initializationBeansKey.isDisplayNearNewPoint()){
                        initializationBeansKey.setDisplayNearNewPoint(false);
                        widgetImgUpdate.setVisible(false);
                    }
                    
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CM_Mode_N1.class);

                    HPDefine.HPWPoint cPoint = null;
                    // Only id 79 tries the group-coupon destination. If that is null, or for id
                    // 19, the map centre is sent instead.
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
                case 24: {
                    // Entering whole-route view hides the junction-view layers 100232 and 100233
                    // when JV display is on. Leaving puts them back under the same condition.
                    if(!HMIMapSurround.isWholeView){
                        if(sysEnv.getMapView().isDisplayJV()){
                            HMIModeUtils.setLayerVisible(getCurrentMode(), 100232, false);
                            HMIModeUtils.setLayerVisible(getCurrentMode(), 100233, false);
                        }
                        // Whole-route view always uses view mode 0. The previous mode is saved so
                        // it can be restored.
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
                        // The master rectangle spans the whole map widget with inclusive edges,
                        // and the centre is its midpoint. For example, an 800×480 widget gives
                        // right 799, bottom 479 and centre (399, 239). The casts to short wrap for
                        // sizes above 32767.
                        HFWidgetBound bound = mMapWidget.getBound();
                        HMIModeUtils.HMIGlobalVars hmi_gvp = (HMIModeUtils.HMIGlobalVars)sysEnv.getHmiGvp();
                        hmi_gvp.getMaster().setTop(0L);
                        hmi_gvp.getMaster().setLeft(0L);
                        hmi_gvp.getMaster().setRight(bound.getWidth() - 1);
                        hmi_gvp.getMaster().setBottom(bound.getHeight() - 1);
                        hmi_gvp.getCenter().setX((short)((bound.getWidth() - 1) / 2));
                        hmi_gvp.getCenter().setY((short)((bound.getHeight() - 1) / 2));
                        // The 10018 timer started here runs only during whole-route view. Every
                        // exit path removes it.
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
                    // The label shows delete when pass point 0 has a name and add when it does
                    // not. Case 36 uses the same test to choose its action.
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
                case 36: {
                    HPRoutePlanAPI.HPRPPosition position = new HPRoutePlanAPI.HPRPPosition();
                    sysEnv.getRoutePlanAPI().getPassed(0, position);
                    // With no pass point, S2 opens to pick one. Otherwise a confirmation alert
                    // with id 19 is shown, and the choice comes back through OnAlertSelectId on
                    // this mode.
                    if (position.getName() == null) {
                        HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 2;
                        HFModesManager.createMode(CM_Mode_S2.class);
                    } else {
                        // These locals shadow the fields of the same names.
                        Resources resources = getActivity().getResources();
                        HPRoutePlanAPI.HPRPPosition passPositon = new HPRoutePlanAPI.HPRPPosition();
                        routePlanAPI.getPassed(0, passPositon);
                        String passStr = "";
                        if (passPositon != null) {
                            passStr = NaviAppUtil.getPoiName(passPositon.getName());
                        }
                        // The message text warns that the route will be recalculated after
                        // deletion.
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
                    // Dismisses the offline-map prompt and stops the update check for the rest of
                    // the process, because both flags are static.
                    isDisplayOffline = false;
                    isCheckOfflineUpdate = false;
                    layOfflineMaps.setVisible(false);
                    break;
                }
                case 53: {
                    concealShowedLayer(0);
                    // 获取分享时的终点信息
                    HPDefine.HPWPoint point = HMISearchUtils.getCenterWPoint(CM_Mode_A1.this.sysEnv);
                    // Two lookups run at once: district by coordinate and nearest POI name. Each
                    // callback posts 10100 with whatever both fields hold at that moment, so the
                    // first message can carry a null for the other value.
                    final HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
                    HFModesManager.showProgress("请稍候...");
                    // Message 10101 after 10 seconds acts as the fallback if the lookups do not
                    // finish.
                    handler.sendEmptyMessageDelayed(10101,
                            10000L);
                    isGettingShareInfos = true;
                    // Both fields are reset first so values from an earlier share cannot be sent
                    // with this one.
                    districtName = null;
                    poiName = null;
                    HMISearchUtils.getDistrictIDByCoord(point, lpDistrictID, -100,
                            new HMICoreRecall.CLDGetCity() {
                        @Override
                        public void playCityRoadevent(int lDistrictID, String tag) {
                            // Ignores results with a non-positive district id or a tag other than
                            // the "-100" passed with this request.
                            if (lDistrictID <= 0 || !tag.equals(String.valueOf(-100))) {
                                return;
                            }
                            districtName = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv,
                                    lDistrictID, true);
                            // An empty district name is stored as null. In the POI callback, by
                            // contrast, an empty name is replaced with a fixed placeholder, so
                            // poiName is never null once that callback has run.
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
                            poiName = TextUtils.isEmpty(arg2) ? "地图上的点" : arg2;
                            Bundle bundle = new Bundle();
                            bundle.putString("poiname", poiName);
                            bundle.putString("districtname", districtName);
                            sendMessage(10100, bundle);
                        }
                    }, 0);
                    break;
                }
                case 58:
                case 59:
                case 60:
                case 61:
                case 63:
                {
                    // With a planned route, the TMC toggle goes through kldtmcWidgetHelp and is
                    // skipped when it is null. Without a route, this mode's own switchCTMC runs.
                    boolean isPlaned = HMIMapSurround.isPlanedRoute(mSysEnv);
                    if (isPlaned) {
                        if (kldtmcWidgetHelp != null) {
                            kldtmcWidgetHelp.switchCTMC();
                        }
                    } else {
                        switchCTMC();
                    }
                    // With a route and visible controls, exactly one of widgets 71 and 72 is
                    // shown, chosen by getRcmode().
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
                case 71:
                case 72: {
                    // The report mode opens only when it is supported and GPS is valid. Otherwise
                    // a toast is shown and nothing opens.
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
                case 74:
                    // The pending 10126 message is dropped together with hiding layer 75.
                    handler.removeMessages(10126);
                    HMIModeUtils.setLayerVisible(mode_A1, 75, false);
                    // Types 7 and 8 clear CldCloudShareReceiver.isShowA1 before dispatching.
                    if (NewsType == 7 || NewsType == 8) {
                        CldCloudShareReceiver.isShowA1 = false;
                    }
                    switch (NewsType) {
                    case 0:
                    case 7:
                        // Does nothing when no share message is held. position is reset to -1
                        // before B1 opens with the share's end point.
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
                        // Skipped when there is no system message or no context.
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
         * When WifiApOp.isConnected() is true, dialog 83 is shown with this mode as listener and
         * navigation does not start here. Otherwise navigation starts directly.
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
        

}
