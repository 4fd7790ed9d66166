/*
 * Runs a background Android service that polls a message server every 30 seconds and routes what
 * it receives. init, called from onCreate, sets up the base library, the service API and the
 * message file path, then starts a Timer whose GetMsgTask calls getMessage. Each poll checks
 * whether the app's own process is running. That flag decides whether account-bound messages are
 * fetched and broadcast to the app, or only device messages are fetched, saved and shown as
 * notifications. onDestroy cancels the timer, and bound clients reach the instance through
 * Mybinder.
 */
package com.belbetra.navicm.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.belbetra.base.CldBase;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.uc.CldSysMsg;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.kyun.CldNewsApi;
import com.belbetra.navicm.kyun.CldSystemMsg;
import com.belbetra.navicm.notice.CldNotifacitionAPI;
import com.belbetra.ols.api.CldKServiceAPI;
import com.belbetra.ols.sap.CldSapUtil;
import com.belbetra.ols.sap.bean.CldSapKMParm;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CldPushService extends Service {
    private String TAG = "CldPushService";
    private Mybinder mybinder = new Mybinder();

    /**
     * Only starGetMsg creates it and only stopGetMsg clears it; a Timer runs its tasks on its own
     * background thread, so getMessage runs off the main thread.
     */
    private Timer getMsgTimer = null;
    
    private GetMsgTask msgTask;
    
    /**
     * Period in milliseconds between GetMsgTask runs; the first run is scheduled with no delay.
     */
    private final static int CLDNAVI_RUNNING_GETMSG_INTERVAL = 30000; // 用户拉取导航开启状态的时间间隔
    /**
     * Request parameters for recMessage: initPreferData gives defaults, and getDataFromPrefer
     * reloads them from the service API and settings before every poll.
     */
    private long    duid;
    private long    kuid;
    private int    apptype;
    private int    bussinessid;
    private int    appid;
    private String session;
    private long regMsg_x;
    private long regMsg_y;
    private int regMsg_id;

    private CldNewsApi cldNewsApi = null;
    /**
     * Static fields; appContext is read on the timer thread by GetMsgTask and getNaviIsRunning.
     */
    private static String    mNewsFile = null;
    private static Context   appContext = null;

    /**
     * Counts consecutive polls that found the app process absent; static, so every instance of the
     * service shares it.
     */
    private static int naviNoRunCount = 0;
    
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind!!!");
        return mybinder;
    }

    /**
     * Order matters: CldBase is initialised before CldKServiceAPI, and the API is initialised
     * before its kuid is read for the message file path. The timer starts last, so the immediate
     * first run of GetMsgTask sees every field set.
     */
    public void init() {
        CldSapUtil.initMsgTestDomain();
        
        appContext = NaviAppCtx.getAppContext();
        
        cldNewsApi = CldNewsApi.getinstance();

        //初始化消息文件保存位置
        mNewsFile = cldNewsApi.getMsgNewsFilePath();
        
        CldBase.CldBaseParam param = new CldBase.CldBaseParam();
        param.ctx = appContext;
        CldBase.init(param);
        CldKServiceAPI.getInstance().init(NaviAppUtil.isTestVerson(),
                NaviAppCtx.getAppPath());
        cldNewsApi.setMsgFilePath(mNewsFile, CldKServiceAPI.getInstance()
                .getKuid());
        
        // 初始化数据
        initPreferData();
        
        starGetMsg();
    }
    
    /**
     * These are defaults only until the first poll, since getMessage calls getDataFromPrefer
     * before using these fields.
     */
    private void initPreferData() {
        duid = 0;
        kuid = 0;
        appid = 9;
        apptype = 1;   //下载渠道
        bussinessid = 1;   //产品定位
        session = "";
        regMsg_x = 0; //上传设备位置
        regMsg_y = 0;
        regMsg_id = 0;      
    }
    

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate!!!");
        // init runs before super.onCreate, so polling starts as soon as the service is created.
        init();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand!!!");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind!!!");
        return super.onUnbind(intent);
    }
    @Override
    public void onDestroy() {
        // Cancels the timer so no further polls run after the service is destroyed.
        stopGetMsg();
        super.onDestroy();
    }

    /**
     * Local binder: a client in the same process casts the IBinder from onBind and calls
     * getService to reach this instance directly.
     */
    public class Mybinder extends Binder {
        public CldPushService getService() {
            return CldPushService.this;
        }
    }

    /**
     * Scans the running processes for one whose name equals strPackageName and returns its pid. A
     * result of 0 means not found, including when the ActivityManager or the process list is null.
     */
    private int getAppProcessId(String strPackageName) {
        int pid = 0;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> ral = am.getRunningAppProcesses();
            if (ral != null) {
                Iterator<ActivityManager.RunningAppProcessInfo> iter = ral.iterator();

                if (iter != null) {
                    while (iter.hasNext()) {
                        ActivityManager.RunningAppProcessInfo rapi = iter.next();
                        if (rapi.processName.equals(strPackageName)) {
                            pid = rapi.pid;
                            break;
                        }
                    }
                }
            }
        }
        return pid;
    }

    /**
     * Turns each system message into a CldSysMsg and posts one notification per message; a null
     * list does nothing.
     */
    private void playNotice(List<CldSystemMsg> systemlist) {
        if (systemlist != null) {
            CldNotifacitionAPI notifacitionAPI = new CldNotifacitionAPI(this);
            int systemMsgNum = systemlist.size();

            for (int i = 0; i < systemMsgNum; i++) {
                CldSystemMsg systemMsg = systemlist.get(i);
                CldSysMsg info = new CldSysMsg();

                info.Title = systemMsg.getTitle();
                info.MsgContent = systemMsg.getContent();

                info.Sender = systemMsg.getWherecomfrom();
                info.Type = systemMsg.getPoptype();
                // 外链， web显示
                if (systemMsg.getHyperlink() != null
                        && systemMsg.getHyperlink().length() > 0) {
                    if (!systemMsg.getHyperlink().startsWith("http")) {
                        info.URL = "http://" + systemMsg.getHyperlink();
                    } else {
                        info.URL = systemMsg.getHyperlink();
                    }
                    info.Action = 2;
                } else {// 内链
                    info.Action = 1;
                }
                info.Time = systemMsg.getCreatetime();
                // Coordinates are set to zero for every notification.
                info.X = 0;
                info.Y = 0;
                notifacitionAPI.showNotifaciton(info);
            }
        }
    }

    /**
     * Hands the fetched messages to the app as a serializable list under the key
     * listOfCldSapKMParm; setPackage limits delivery to receivers in this package.
     */
    private void sendNewMsgBroadcast(ArrayList<CldSapKMParm> list){
        Bundle b = new Bundle();
        
        b.putSerializable("listOfCldSapKMParm", list);
        Intent intent = new Intent("cld.navicm.message");
        intent.setPackage(getPackageName());
        intent.putExtras(b);
        sendBroadcast(intent);
    }
    
    /**
     * Cancels and drops both the timer and the task. A cancelled TimerTask cannot be scheduled
     * again, so starGetMsg must create new ones after this.
     */
    private void stopGetMsg() {
        if (getMsgTimer != null) {
            getMsgTimer.cancel();
            getMsgTimer = null;
        }
        if (msgTask != null) {
            msgTask.cancel();
            msgTask = null;
        }
    }

    private class GetMsgTask extends TimerTask {
        @Override
        public void run() {
            // While the app process is absent, polling is throttled: ten ticks are skipped and the
            // eleventh fetches. With the 30 s interval, that means a fetch every 330 s instead of
            // every 30 s. When the app is running, every tick fetches and the counter resets.
            if(getAppProcessId(appContext.getPackageName()) == 0){
                if(naviNoRunCount < 10){
                    naviNoRunCount++;
                    return;
                }else{
                    naviNoRunCount = 0;
                    getMessage();                    
                }
            }else{
                naviNoRunCount = 0;
                getMessage();
            }

        }
    }

    private void starGetMsg() {
        // Stopping first leaves both fields null, so the null checks below always create a fresh
        // Timer and task.
        stopGetMsg();
        if (getMsgTimer == null) {
            getMsgTimer = new Timer();
        }
        if (msgTask == null) {
            msgTask = new GetMsgTask();
        }
        getMsgTimer.schedule(msgTask, 0, CLDNAVI_RUNNING_GETMSG_INTERVAL);
    }

    /**
     * True when a process named after this app's package is running.
     */
    public boolean getNaviIsRunning(){
        return (getAppProcessId(appContext.getPackageName()) != 0);
    }
    
    /**
     * apptype picks the business and app ids. A value of 5 gives bussinessid 5 and appid 9, 2
     * gives 4 and 12, and any other value keeps 1 and 9. The registration id and position come
     * from CldSetting.
     */
    public void getDataFromPrefer() {
        duid = CldKServiceAPI.getInstance().getDuid();
        kuid = CldKServiceAPI.getInstance().getKuid();
        apptype = CldKServiceAPI.getInstance().getApptype();
        session = CldKServiceAPI.getInstance().getSession();
        bussinessid = 1;
        appid = 9;
        if (apptype == 5) {
            bussinessid = 5;
            appid = 9;
        }
        if (apptype == 2) {
            bussinessid = 4;
            appid = 12;
        }
        regMsg_x = CldSetting.getLong("regmsg_x");
        regMsg_y = CldSetting.getLong("regmsg_y");
        regMsg_id = CldSetting.getInt("regmsg_id");
    }

    /**
     * Fetches one batch of messages and returns how many CldSapKMParm entries came back. It
     * returns -1 when there is no network or no device id, or when the server answers 401, 402,
     * 403, 404 or -1.
     */
    public int getMessage() {
        List<CldSapKMParm> list = new ArrayList<CldSapKMParm>();
        List<CldSystemMsg> systemlist = new ArrayList<CldSystemMsg>();
        List<CldSystemMsg> systemDevicelist = new ArrayList<CldSystemMsg>();
        int errCode;
        // Read once up front so the whole poll uses one running state, even across the network
        // call.
        boolean isNaviStatus = getNaviIsRunning();

        if (!CldPhoneNet.isNetConnected()) {
            return -1;
        }
        // Settings are initialised before getDataFromPrefer reads the regmsg values from them.
        CldSetting.init();
        getDataFromPrefer();
        
        if(!isNaviStatus){
            //导航退出后，关闭活动消息推送，必须把该id置0 否则收不到时间变更消息
            kuid = 0;
        }
        
        // The message file path is keyed by kuid, so while the app is not running messages are
        // stored under kuid 0.
        cldNewsApi.setMsgFilePath(mNewsFile, kuid);

        if (0 == duid) {
            // Without a device id no request is made.
            return -1;
        }

        // With the app running, a registered user sends kuid, registration id, position, business
        // id, session and app id. An unregistered user sends kuid 0, with business id, session and
        // app id set to -1, null and -1.
        if(isNaviStatus){
            if (0 != kuid) {// 0表示未注册
                // 验证或则续传
                errCode = CldKServiceAPI
                        .getInstance()
                        .recMessage(duid, apptype,
                                NaviAppCtx.getAppVersion(), list, kuid,
                                regMsg_id, regMsg_x, regMsg_y, bussinessid,
                                session, appid);
                // Only the registered path checks the session, since only it sends one.
                checkSession(errCode, session);
            } else {
                errCode = CldKServiceAPI
                        .getInstance()
                        .recMessage(duid, apptype,
                                NaviAppCtx.getAppVersion(), list, 0, regMsg_id,
                                regMsg_x, regMsg_y, -1, null, -1);
            }
            // 账号冲突
            if (errCode == 402) {
                // Code 402 clears the stored CldKMKey before giving up on this poll.
                CldSetting.put("CldKMKey", "");
                return -1;
            }
            // UI 关闭接收消息
            if (errCode == 401
                    || errCode == -1
                    || errCode == 403
                    || errCode == 404) {
                return -1;
            }
        }else{
            //非活动消息
            errCode = CldKServiceAPI
                    .getInstance()
                    .recMessage(duid, apptype,
                            NaviAppCtx.getAppVersion(), list, 0, -1,
                            0, 0, -1, null, -1);
            // 账号冲突
            if (errCode == 402) {
                CldSetting.put("CldKMKey", "");
                return -1;
            }
            if (errCode == 401
                    || errCode == -1
                    || errCode == 403
                    || errCode == 404) {
                // UI 关闭接收消息
                return -1;
            }
        }

        // Converts the raw entries into system messages in systemlist; null is passed for the
        // other two outputs.
        cldNewsApi.ConvertMessageFormat(list,null,null,systemlist);

        //本地消息
        for (int i = 0; i < systemlist.size(); i++) {
            CldSystemMsg temp = new CldSystemMsg();
            temp = systemlist.get(i);
            if (null != temp) {
                // Receive-object 2 selects device messages, which alone are saved and notified
                // below.
                if (2 == temp
                        .getReceiveObject()) {
                    systemDevicelist.add(temp);
                }
            }
        }
        
        //对非活动消息保存(消息中心显示)
        if (systemDevicelist.size() > 0) {
            // Device messages are saved whether or not the app runs, but notifications play only
            // when it is not running.
            cldNewsApi.saveDeviceSystemMsg(systemDevicelist);

            if(!isNaviStatus) {
                //未启动导航播报消息提示音
                playNotice(systemDevicelist);
            }
        }

        //在导航开启时 ，播报收到活动消息
        if(isNaviStatus){
            if (list.size() > 0) {
                // The cast holds because list was created as an ArrayList above. The broadcast
                // goes out only while the app runs and only when messages arrived.
                sendNewMsgBroadcast((ArrayList<CldSapKMParm>) list);
            }
        }

        return list.size();
    }

    /**
     * Broadcasts the error code and the session that was used, but only when the service API
     * classifies the code as an invalid session; otherwise it does nothing.
     */
    public void checkSession(int errCode, String session) {
        if (CldKServiceAPI.getInstance().isSessionInValid(errCode)) {
            Intent intent = new Intent("cld.navicm.session");
            intent.setPackage(getPackageName());
            intent.putExtra("errCode", errCode);
            intent.putExtra("session", session);
            sendBroadcast(intent);
        }
    }
    


}
