/*
 * Runs a one-key-call flow: it checks the network, a server switch and the login state, then
 * either shows confirmation dialog 66 when an 11-character bound mobile is already known, or asks
 * the server for it. Server results come back through CallMsgListener, which forwards result codes
 * to CldAkeyCallListener or posts them to myHandler, which reopens dialog 66 or opens CM_Mode_C2.
 * Confirming dialog 66 dials a server-configured number, and confirming dialog 70 plans a route to
 * the newest entry of the route news list, which getAkeyMsgInfo fills. The static fragment and
 * context come from the first getInstance call, so it must run before aKeyCallStart or the handler
 * paths use them.
 */
package com.belbetra.cm.online.api;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CM_Mode_C2;
import com.belbetra.navicm.activity.CM_Mode_M23;
import com.belbetra.navicm.activity.CldModeA1;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.msg_listener.CldAkeyCallListener;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldMyNewsgroup;
import com.belbetra.navicm.util.CldMyRouteNews;
import com.belbetra.ols.api.CldKCallNaviAPI;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.ols.api.CldKUtilAPI;
import com.belbetra.ols.sap.bean.CldSapKMParm;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.ProtocalData;
import com.belbetra.wifiap.WifiApOp;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.HashMap;
import java.util.List;

public class CldCallNaviUtil implements HMIModeUtils.OnAlertSelectId{
    /**
     * Holds only the last value read; GetmLastAKeyCallID overwrites it from settings on every
     * call.
     */
    private static String LastAKeyCallID=null;
    /**
     * 每次最新的一个AKeyCall的ID
     */
    public static String GetmLastAKeyCallID()
    {
        // Always re-reads the stored setting and returns "" when nothing was saved.
        LastAKeyCallID=CldSetting.getString("LastAKeyCallID","");
        return LastAKeyCallID;
    }
    
    /**
     * 每次最新的一个AKeyCall的ID
     */
    public static void SavemLastAKeyCallID(String sLastAKeyCallID)
    {
        // A null ID is ignored and the previously stored ID is kept, but an empty string is
        // stored.
        if (sLastAKeyCallID!=null)
        {
            CldSetting.put("LastAKeyCallID", sLastAKeyCallID);
        }
    }
    
    /**
     * 上次登录的用户名
     */
    public static String GetLastLoginUserName()
    {
        // Returns "" when no user name was saved.
        return CldSetting.getString("LastuserName","");
    }
    
    
    /**
     * Guards lazy creation so concurrent first calls build only one instance.
     */
    private static volatile Object objLock = new Object();
    /**
     * Taken once from the first fragment; later getInstance calls never change it.
     */
    private static Context context;
    public static CldCallNaviUtil cldCallNaviUtil;
    public CldAkeyCallListener cldMsgListener;
    public CallMsgListener callMsgListener;
    public static HFModeFragment fragment;
    public static boolean isClickAKey = false;
    
    /**
     * Only the first caller's fragment is used, and later calls return the same instance and
     * ignore fa.
     */
    public static CldCallNaviUtil getInstance(HFModeFragment fa) {
        synchronized (objLock) {
            if(cldCallNaviUtil==null){
                cldCallNaviUtil = new CldCallNaviUtil(fa);
            }
        }
        return cldCallNaviUtil;
    }
    /**
     * 构造函数
     */
    private CldCallNaviUtil(HFModeFragment fa) {
        CldCallNaviUtil.fragment = fa;
        CldCallNaviUtil.context = fa.getContext();
        cldMsgListener = new CldAkeyCallListener();
        callMsgListener = new CallMsgListener();
        // Registers this instance's listener for all call-navi results, so every server reply is
        // routed through CallMsgListener.
        CldKCallNaviAPI.getInstance().setCldKCallNaviListener(callMsgListener);
    }
    
    /**
     * Checks run in order (network, server switch, login in progress, logged in), and the first
     * failing check returns after its prompt.
     */
    public void aKeyCallStart(Application application){
        /** 提示网络不可达 */
        if(HMIModeUtils.isPromptNoNet()){
            return;
        }
        // The feature is enabled only when server switch 13 equals 1; any other value shows the
        // coming-soon prompt.
        if(CldKConfigAPI.getInstance().getSvrSwitch(13)!=1){
            HMIModeUtils.promptComingSoon();
            return;
        }
        // Falls back to the current mode when no fragment was stored.
        if(CldCallNaviUtil.fragment==null)
            CldCallNaviUtil.fragment = (HFModeFragment) HFModesManager.getCurrentMode();
        // Login status 1 means a login is in progress, so the user is told to wait and nothing
        // else happens.
        if(CldUserCenterUtil.getInstance(
                HFModesManager.getCurrentMode().getApplication()).getLoginstatus()==1){
            Toast.makeText(
                    context,
                    "正在登陆中，请稍后...", 
                    Toast.LENGTH_SHORT).show();
            CldLog.i("Akey", "登录中...");
            return;
        }
        if(CldUserCenterUtil.getInstance(CldCallNaviUtil.fragment.getApplication()).isLogined()){
            String phoneNum = CldKCallNaviAPI.getInstance().getPptMobile();
            // A cached mobile must be exactly 11 characters; otherwise it is fetched and the
            // answer arrives via onGetBindMobileResult and myHandler.
            if(!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11){
                CldCustomDialogUtil.showDialog(context, 66, this);
            }else{
                HFModesManager.showProgress("正在获取手机号...");
                CldKCallNaviAPI.getInstance().getBindMobile();
            }
        }else{
            // 未登陆，请先登陆
            int status = CldUserCenterUtil.getInstance(application).getLoginstatus();
            //是否有用户正在登陆
            if(1==status){
                Toast.makeText(
                        context,
                        "正在登陆中，请稍后...", 
                        Toast.LENGTH_SHORT).show();
            }else if(status==0||status==3){
                // Only statuses 0 and 3 lead to the login screen; any other status besides 1 does
                // nothing.
                Toast.makeText(
                        context,
                        "您还未登录，请先登录!", 
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, CM_Mode_M23.class);
                // The extra tells the login mode that the request came from the one-key-call flow.
                intent.putExtra("aKeyCall", "M48");
                HFModesManager.createMode(intent, 0);
            }
        }
    }
    /**
     * Turns server callbacks into UI actions: register, identify-code and bind results go to
     * cldMsgListener as integer codes, while message and bind-mobile results are posted to
     * myHandler.
     */
    class CallMsgListener implements CldKCallNaviAPI.ICldKCallNaviListener {
        @Override
        public void onRegisterResult(int resultcode) {
            if (resultcode == 0) {
                // Code 1 reports success and code 2 reports failure.
                cldMsgListener.onCallBack(1);
            }else {
                cldMsgListener.onCallBack(2);
            }
        }

        @Override
        public void onUpLocationResult(int resultcode) {
        }

        @Override
        public void onRecPptMsgResult(int resultcode, List<CldSapKMParm.ShareAKeyCallParm> akcps) {
            if (resultcode == 0) {
                // On success the received list travels as the message object under what 6;
                // failures post what 7 with no payload.
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = akcps;
                myHandler.sendMessage(msg);
            } else {
                myHandler.sendEmptyMessage(7);
            }
            // Logs the statistic whether or not the request succeeded.
            getStatistics("CMOK_RECVMSG", resultcode == 0);
        }

        @Override
        public void onGetBindMobileResult(int resultcode) {
            if (resultcode == 0) {
                myHandler.sendEmptyMessage(GET_BIND_SUCCESS);
            } else {
                myHandler.sendEmptyMessage(GET_BIND_FAIL);
            }
        }

        @Override
        public void onGetIdentifycodeResult(int resultcode) {
            // Result 0 maps to code 5 and 903 maps to code 7, and any other result maps to code 6.
            if (resultcode == 0) {
                cldMsgListener.onCallBack(5);
            }else if(resultcode==903){
                cldMsgListener.onCallBack(7);
            }else {
                cldMsgListener.onCallBack(6);
            }
        }

        @Override
        public void onBindToMobileResult(int resultcode) {
            if (resultcode == 0) {
                // Code 8 reports a successful bind and code 9 a failed one.
                cldMsgListener.onCallBack(8);
            }else {
                cldMsgListener.onCallBack(9);
            }
            getStatistics("CMOK_BIND", resultcode == 0);
        }

        @Override
        public void onDelMobileResult(int resultcode) {
        }

    }
    private static long mElapsedCalcTime = 0L;
    /**
     * Reports whole seconds since mElapsedCalcTime. For example, 12,345 ms elapsed gives "12s". If
     * bindToOtherMobile never ran, the start is 0 and the value counts from the epoch.
     */
    private void getStatistics(String eventId, boolean success) {
        long elapsedTime = (System.currentTimeMillis()-mElapsedCalcTime)/1000L;
        HashMap<String, String> evtParam = new HashMap<String, String>();
        evtParam.put("elapse", new StringBuilder(String.valueOf(elapsedTime)).append("s").toString());
        evtParam.put("succeed", new StringBuilder(String.valueOf(success)).toString());
        NaviAppUtil.onUmengEvent(eventId, evtParam);
    }
    /**
     * Shared by onGetBindMobileResult and myHandler's switch.
     */
    private static final int GET_BIND_SUCCESS = 1;
    private static final int GET_BIND_FAIL = 2;
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
            case GET_BIND_SUCCESS:
                // Closes the progress shown by aKeyCallStart while the mobile was fetched.
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                //已绑定
                CldLog.i("aKeyCall", "获取绑定手机号成功 " + GET_BIND_SUCCESS);
                String phoneNumString = CldKCallNaviAPI
                        .getInstance().getPptMobile();
                // Applies the same 11-character rule as aKeyCallStart before reopening dialog 66.
                if (!TextUtils.isEmpty(phoneNumString)&&phoneNumString.length() == 11) {
                    CldCustomDialogUtil.showDialog(context, 66, CldCallNaviUtil.this);
                } else {
                    // 未绑定
                    CldModeA1.closeSolidMenu();
                    Intent intent_ = new Intent();
                    // Prefers the fragment's activity and falls back to the current mode's context
                    // when the fragment is detached.
                    if (CldCallNaviUtil.fragment.getActivity() != null) {
                        intent_.setClass(CldCallNaviUtil.fragment.getActivity(), CM_Mode_C2.class);
                    } else {
                        intent_.setClass(HFModesManager.getCurrentMode().getContext(), CM_Mode_C2.class);
                    }
                    HFModesManager.createMode(intent_);
                }
                break;
            case GET_BIND_FAIL:
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                // On failure it always opens CM_Mode_C2 using the stored context.
                Intent intent_ = new Intent();
                intent_.setClass(context, CM_Mode_C2.class);
                HFModesManager.createMode(intent_);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Converts a received share into a RouteNewsinfo and inserts it at index 0, so the newest
     * entry is the one dialog 70 and sendAKeyCallCurData read. Coordinates and mode must be
     * integer strings, or parsing throws NumberFormatException before the list is changed.
     */
    public static CldMyNewsgroup.RouteNewsinfo getAkeyMsgInfo(CldSapKMParm.ShareAKeyCallParm shareAkeyCall){

        CldMyNewsgroup.RouteNewsinfo akeyInfo = new CldMyNewsgroup.RouteNewsinfo();
        long lx = Long.parseLong(shareAkeyCall.getEndPoint().getLongitude());
        long ly = Long.parseLong(shareAkeyCall.getEndPoint().getLatitude());
        akeyInfo.EndPoint_lx = lx;
        akeyInfo.EndPoint_ly = ly;
        akeyInfo.NavigationMode = Integer.parseInt(shareAkeyCall.getNavigationMode());
        akeyInfo.EndPoint_name = shareAkeyCall.getEndPoint().getName();
        akeyInfo.saveTime = System.currentTimeMillis();
        akeyInfo.whereComefrom= "来自一键通";
        CldMyRouteNews.GetWholeNewsList().add(0,akeyInfo);
        return akeyInfo;
    }
    @Override
    public void onDialogItemClick(int dialogType, int which) {
        switch (dialogType) {
        case 66:
            if (which == 0) {
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                // In car mode it returns before dialing and before the CMOK_DIA event is sent.
                if(CldKUtilAPI.getInstance().isCarMode())
                    return;
                String call = CldKConfigAPI.getInstance().getSvrDomain(11);
                // Adds the tel: scheme when it is missing, so "4001234567" becomes
                // "tel:4001234567", and an empty number skips the call.
                if (!TextUtils.isEmpty(call) && !call.startsWith("tel:")) {
                    call = "tel:" + call;
                }
                if (!TextUtils.isEmpty(call)) {
                    HMIModeUtils.isPlayVoice = false;
                    Uri number = Uri.parse(call);
                    // ACTION_CALL dials immediately rather than opening the dialer, which Android
                    // allows only with the CALL_PHONE permission.
                    Intent intentCall = new Intent(Intent.ACTION_CALL, number);
                    // Set before starting the call so other code can tell that the call came from
                    // this flow.
                    isClickAKey = true;
                    if(fragment.getActivity() != null){
                        fragment.getActivity().startActivity(intentCall);
                    }else{
                        HFModesManager.getCurrentMode().getContext().startActivity(intentCall);
                    }
                }
                
            }
            /** 友盟打点：CMOK_DIA */
            HashMap<String, String> param1 = new HashMap<String, String>();
            if(which == 0){
                param1.put("CMOK_DIA_STATUS", "OK");
            }else{
                param1.put("CMOK_DIA_STATUS", "CANCEL");
            }
            NaviAppUtil.onUmengEvent("CMOK_DIA");
        break;
        case 70:
            //开始导航
            if(which == 0){
                //说明是开始导航
                HMIModeUtils.is_cld_auto_navitigation = true;
                CldLog.i("aKeyCall", "导航对话框 ---开始导航");
                // Uses the newest entry at index 0, and an empty list only logs.
                if (CldMyRouteNews.GetWholeNewsList().size() > 0) {
                    CldMyNewsgroup.RouteNewsinfo msgInfo=CldMyRouteNews.GetWholeNewsList().get(0);
                    
                    HPRoutePlanAPI.HPRPPosition mdestination = new HPRoutePlanAPI.HPRPPosition();
                    HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                    // Routes from the current navigation position with no waypoint.
                    HPRoutePlanAPI.HPRPPosition mstarted = HMIMapSurround.getCurrentNaviPosition();
                    // Entries without a name are not routed, and nothing is reported for them.
                    if(msgInfo.EndPoint_name != null && msgInfo.EndPoint_name.length() > 0){
                        mdestination.setName(msgInfo.EndPoint_name);
                        point.setX(msgInfo.EndPoint_lx);
                        point.setY(msgInfo.EndPoint_ly);
                        mdestination.setPoint(point);
                        // Maps the entry's NavigationMode to a route-planning condition.
                        int condition = HMIMapSurround.getClickRoutePlanContion(msgInfo.NavigationMode);
                        if(CldCallNaviUtil.fragment==null)
                            CldCallNaviUtil.fragment= (HFModeFragment) HFModesManager.getCurrentMode();
                        // Tags the plan with source 3 so the route code can tell it came from
                        // one-key-call.
                        CldRouteUtil.calcRoute(fragment, 
                                mstarted, 
                                null, 
                                mdestination,
                                condition,ROUTE_NAVIGATE_FROM_ONE_KEY_CALL);
                    } 
                } else {
                    CldLog.i("aKeyCall", "集合为空");
                }
            }
            /** 友盟打点：CMOK_NAVI*/
            HashMap<String, String> param2 = new HashMap<String, String>();
            if(which == 0){
                  param2.put("CMOK_NAVI_STATUS", "OK");
            }else{
                  param2.put("CMOK_NAVI_STATUS", "CANCEL");
            }
            // The event is sent by its id, whichever choice was made.
            NaviAppUtil.onUmengEvent("CMOK_MSG_NAVI");
            break;
        default:
            break;
        }
    }
    
    /**
     * Starts the bind-mobile request, whose result reaches onGetBindMobileResult.
     */
    public void getBindMobileNum(){
        CldKCallNaviAPI.getInstance().getBindMobile();
    }
    
    /**
     * Its result reaches onGetIdentifycodeResult.
     */
    public void getIdentifyCode(String phoneNum){
        CldKCallNaviAPI.getInstance().getIdentifycode(phoneNum);
    }
    
    public void bindToOtherMobile(String identifycode,String mobileToVerify,String mobileToSave){
        // Marks the start time that the CMOK_BIND statistic measures from.
        mElapsedCalcTime = System.currentTimeMillis();
        CldKCallNaviAPI.getInstance().bindToMobile(identifycode, mobileToVerify,mobileToSave);
    }
    /**
     * 向智能设备发送当前目的地数据
     * 
     * @param context
     *            发送消息使用的Context
     */
    public static void sendAKeyCallCurData(Context context) {
        // Sends only when the list is non-empty and a WifiAp link is connected, and it does
        // nothing otherwise.
        if (CldMyRouteNews.GetWholeNewsList().size() > 0) {
            // 向智能设备发送数据
            CldMyNewsgroup.RouteNewsinfo msgInfo = CldMyRouteNews
                    .GetWholeNewsList().get(0);
            HPCommonAPI commonapi = NaviAppCtx.getHPSysEnv()
                    .getCommonAPI();
            HPDefine.HPWPoint Endpoint_ = new HPDefine.HPWPoint();
            Endpoint_.setX(msgInfo.EndPoint_lx);
            Endpoint_.setY(msgInfo.EndPoint_ly);
            // Converts the world coordinates into the K-code string that the device protocol
            // carries.
            String destiNationKCodeStr = commonapi.worldToKCode(Endpoint_);
            if (WifiApOp.isConnected()) {
                ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
                poi.name = msgInfo.EndPoint_name;
                poi.kcode = destiNationKCodeStr;
                // A single space is sent as the address.
                poi.addr = " ";
                // The device type is one above the stored mode, so mode 0 is sent as 1.
                poi.selType = msgInfo.NavigationMode + 1;
                Hotline_ap.getInstance().sendConnectedMessage(poi, context);
            }
        }
    }
    /**
     * Source tag that calcRoute receives for routes started from dialog 70.
     */
    private static final int ROUTE_NAVIGATE_FROM_ONE_KEY_CALL = 3;
}
