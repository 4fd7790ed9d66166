package com.belbetra.navicm.activity;
import android.content.Intent;
import android.content.res.Resources;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSlideMenu;
import com.belbetra.kclan.ku.CldKUser;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.broadcast.CldCloudShareReceiver;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.SystemDataDeal;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.kclan.ku.KClanKUHelper;
import com.belbetra.navicm.sap.bean.CldSapKAParm;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

public class CM_Mode_A1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId, Observer {

    public static Map<String, String> modeMap = new HashMap<String, String>();

    public static HFSlideMenu mSlideMenu = null;
    public HFBaseWidget widgetImgUpdate;
    private HPSysEnv mSysEnv = null;
    private HPVoiceAPI voiceAPI = null;
    public HPLocAPI locator = null;
    private HPRoutePlanAPI routePlanAPI = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    private HMIModeUtils.HMIGlobalVars hmiGvp = null;
    private HPGlobalVars hp_gvp;
    HPRoutePlanAPI.HPRPPosition passPositon = null;
    private InitializationBeansKey initializationBeansKey = null;
    private String systemDataFilePath = NaviAppCtx.getSystemDataFilePath();
    private int ornViewMode = 0;
    private int operationType = -1;
    private HFLayerWidget layOfflineMaps = null;
    private HPMathAPI hpMathAPI = null;
    private Resources resources = null;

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
        // If there is no local settings object, the parameter file is created and initialized
        // first. In both branches the field ends up pointing at the shared HMIModeUtils bean.
        InitializationBeansKey initializationBeansKey_ = SystemDataDeal.getLocalObject(systemDataFilePath);
        if (initializationBeansKey_ == null) {
            SystemDataDeal.CreateParamFile("systemsetting.cld");
            SystemDataDeal.SystemInitData(systemDataFilePath);
            initializationBeansKey = HMIModeUtils.initializationBeansKey;
        } else {
            HMIModeUtils.initializationBeansKey = initializationBeansKey_;
            initializationBeansKey = HMIModeUtils.initializationBeansKey;
            // The POI type list is only pushed to the map when the stored hobby count is not 300.
            if (initializationBeansKey.getInterestsBean().getHobbyCount() != 300) {
                mMapView.setDisPoiTypeList(initializationBeansKey.getInterestsBean().getHobbyInterests(), initializationBeansKey.getInterestsBean()
                        .getHobbyCount());
            }
        }

        setOnMessageListener(new HMIOnMessageListener());
        if (HMIMapSurround.isPlanedRoute(sysEnv)) {
            hideTools();
        }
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

    @Override
    protected boolean onReEnter() {

        HMIModeUtils.currentModeId = 0;
        // The gesture listener is registered again, as in initMapView, so this mode's listener is
        // the current one after returning.
        hp_gvp.setGestureRecognizerListener(new OnGestureRecognizeListener());

        // Leaving the whole-route view clears the flag first, then restores cursor mode 0 and the
        // view mode kept in ornViewMode, and drops any pending 10018 message.
        if (HMIMapSurround.isWholeView) {
            HMIMapSurround.isWholeView = false;
            mMapWidget.cancelWholeRoute();
            mMapView.setCursorMode(0);
            mMapView.setViewMode(ornViewMode);
            handler.removeMessages(10018);
        }

        // fromModeId 3 is checked before any fromModeName branch, so it wins when both apply.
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
                // Returning from M24 refreshes the user controls before opening the menu if the
                // main screen is showing; otherwise the menu is closed.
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
                // The menu is left open while QR scanning is open.
                if (!HMIModeUtils.is_QRscan_open && !mSlideMenu.isMainScreenShowing()) {
                    mSlideMenu.closeMenu();
                }
            }
        }


        if (HMIMapSurround.isPlanedRoute(sysEnv)) {
            hideTools();
        } else {
            hideNaviControls();
        }

        // This reset must stay after the branch chain above, because it clears fromModeName, which
        // those branches read.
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
        int oldModeId = mMapView.getViewMode();
        // View mode 2 is the 3D mode set in initMapView when the 3D setting is on; in that mode
        // imgDH and btnFuck are disabled and drawable 40852 is shown.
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

        // The offline-maps layer is hidden in both cases; the district is initialized only when no
        // route is planned.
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
        // Layer 100219 is hidden while JV is displayed; onResume repeats this check.
        if (isDispJv)
        {
            HMIModeUtils.setLayerVisible(getCurrentMode(),100219, false);
            System.out.println("dbg===onReEnter方法中的右侧工具条是否显示=="+(isDispJv?false:true));
        }

        // Friends are refreshed only with a planned route and the K setting on. Message 0 is sent
        // only when the friend list is not empty.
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

    @Override
    public void onResume() {
        // The cloud share prompt is shown only while isShowA1 is false.
        if (!CldCloudShareReceiver.isShowA1) {
            isShowCloudShare(CldCloudShareReceiver.cloudNum, CldCloudShareReceiver.aKeyNum,
                    CldCloudShareReceiver.sySNum);
        }
        KClanKTMCHelper.isBroadOffTmcinfo = true;
        NaviAppBL.isCheckGpsEnabled = true;

        // The return flag is cleared after message 10073 is sent, so it fires once per request.
        if(HMIModeUtils.is_cld_akeycall) {
            if (HMIModeUtils.is_cld_akeycall_returnA1) {
                HFModesManager.sendMessage(null, 10073, 0, null);
                HMIModeUtils.is_cld_akeycall_returnA1 = false;
            }
        }

        handleTMCWidget();
        XianfengBaseSwitchIcon();

        // The flag is cleared after dialog 70 is shown, so it is shown only once.
        if ( HMIModeUtils.is_KcodeShare_show){
            CldCustomDialogUtil.showDialog(this.getContext(), 70, this);
            HMIModeUtils.is_KcodeShare_show = false;
        }

        boolean isDispJv = sysEnv.getMapView().isDisplayJV();
        if (isDispJv){
            HMIModeUtils.setLayerVisible(getCurrentMode(),100219, false);
        }


        if(widgetImgUpdate != null){
            if(!initializationBeansKey.isDisplayNearNewPoint()){
                widgetImgUpdate.setVisible(false);
            }
        }

        //判断是否跳转到消息中心页面
        if(HMIModeUtils.is_notice_enter_navi){
            // The flag is cleared before the message center mode is created, so a later resume
            // does not open it again.
            HMIModeUtils.is_notice_enter_navi = false;
            Intent kIntent = new Intent();
            kIntent.setClass(getActivity(),CM_Mode_MyNews.class);
            kIntent.putExtra("Type",2);
            CM_Mode_MyNews.isClick = true;
            HFModesManager.createMode(kIntent, 0);
        }
        // The base onResume runs last, after all flags above are handled.
        super.onResume();
    }
}
