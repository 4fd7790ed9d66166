/*
 * Keeps the signed-in user's profile state for the UI and reacts to account events from
 * CldKAccountAPI. A lazily created shared instance registers a CldKAccountListener in init(). That
 * listener's callbacks drive onLoginSuccess, onLoginFailed and onLoginOut, which resync
 * favourites, push the session into the kclan environment and post HFModesManager messages that
 * screens react to. Profile edits are cached in fields and flagged in infoChange, so
 * updateUserInfor can push them and a successful update callback can report and clear them.
 * Per-user files under cache/user/<kuid> hold the address, the photo and its source URL, and
 * MyAsyncTask wipes settings, caches and files back to first-install state.
 */
package com.belbetra.cm.util.ucenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.CldProjectParam;
import com.belbetra.cm.launch.util.CldCustomVerUtil;
import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.popularize.util.CldWebActivityCacheUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.SearchHistoryBean;
import com.belbetra.cm.ui.sub.util.CldDiagramCityApi;
import com.belbetra.cm.ui.ucenter.mode.CldModeL11;
import com.belbetra.cm.ui.ucenter.mode.CldModeL11_1;
import com.belbetra.cm.ui.ucenter.mode.CldModeL12;
import com.belbetra.cm.ui.ucenter.mode.CldModeL12_1;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldNavigatorManager;
import com.belbetra.cm.util.cm.CldCallBackUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.guide.CldGuideMessageManager;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.hy.CldDeliUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.setting.CldSysSetting;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.team.CldTeamUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.hy.ui.accredit.mode.CldModeY4;
import com.belbetra.hy.ui.certify.mode.CldModeY12;
import com.belbetra.hy.ui.certify.mode.CldModeY13;
import com.belbetra.hy.ui.certify.mode.CldModeY14;
import com.belbetra.hy.ui.certify.mode.CldModeY38;
import com.belbetra.hy.util.truck.CldTruckLibUtil;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldSession;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.ICldFileDownloadCallBack;
import com.belbetra.net.wifi.CldWifiUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.mapmgr.CldMapOnlineCheck;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldLicenceInfo;
import com.belbetra.ols.module.account.bean.CldUpdateUserInfoParm;
import com.belbetra.ols.module.account.bean.CldUserInfo;
import com.belbetra.ols.module.kfriend.CldBllKFriendNavi;
import com.belbetra.ols.module.kfriend.CldKFriendAPI;
import com.belbetra.ols.module.kfriend.bean.CldKFrientInfo;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.parse.ProtGetMyTeam;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldPubFuction;
import com.belbetra.setting.CldSetting;
import com.belbetra.thirdpartlogin.CldSinaSupport;
import com.belbetra.thirdpartlogin.CldTencentSupport;
import com.belbetra.thirdpartlogin.CldThirdSupportBase;
import com.belbetra.utils.CldTask;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPKintrAPI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

public class CldKAccountUtil {
    /**
     * Shared instance, created on the first getInstance call and never replaced afterwards.
     */
    private static CldKAccountUtil cldKAccountUtil;
    
    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private CldKAccountUtil(){}
    
    public static CldKAccountUtil getInstance(){
        if (cldKAccountUtil == null) {
            cldKAccountUtil = new CldKAccountUtil();
        }
        return cldKAccountUtil;
    }
    
    /**
     * Must run before any account callback is expected, because it installs the listener that
     * every login, logout and profile result below flows through. Third-party login setup is
     * skipped when the project parameters are null.
     */
    public void init(){
            CldKAccountAPI.getInstance().setCldKAccountListener(new CldKAccountListener());
            CldProjectParam projectParam = CldNaviCtx.getProjectParam();
            if (projectParam != null) {
                CldThirdSupportBase.init(projectParam.thirdSupParm);
            }

    }
    
    /**
     * Copies alias, sex, email, vehicle data and birthday from the API's cached user detail into
     * the fields. onLoginSuccess calls it before its requestUserInfo call returns, so it reads
     * whatever detail the API holds at that moment. photoPath and distName are left alone here.
     */
    public void initData(){
        useralias = CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias();
        sex = CldKAccountAPI.getInstance().getUserInfoDetail().getSex();
        email = CldKAccountAPI.getInstance().getUserInfoDetail().getEmail();
        vehicaleNum = CldKAccountAPI.getInstance().getCustomVehicleNum();
        vehicaleType = CldKAccountAPI.getInstance().getCustomVehicleType();
        birthday = CldKAccountAPI.getInstance().getUserInfoDetail().getBirthday();
    }
    
    /**
     * Resets the cached fields to their defaults but, unlike loginOut, keeps photoPath and
     * distName. onLoginOut runs first, while the API has not yet been uninitialized, so the kuid
     * and duid it reads come from the live API. Stored login name, password and fast-login mobile
     * are then cleared, and both third-party login supports are signed out.
     */
    public void uninit(){
        useralias = "未设置";
        sex = 1;
        email = "";
        vehicaleNum = "";
        vehicaleType = "";
        
        onLoginOut();
        CldKAccountAPI.getInstance().uninit();
        CldKAccountAPI.getInstance().cleanLoginName();
        CldKAccountAPI.getInstance().cleanPassword();
        CldKAccountAPI.getInstance().cleanFastLoginMobile();
        CldSinaSupport.getInstance().loginOut(HFModesManager.getContext());
        CldTencentSupport.getInstance().loginOut(HFModesManager.getContext());
    }
    /**
     * Clears every cached profile field, including photo path and address, then logs out through
     * the API. It also clears the friend report data and the stored default-vehicle rows.
     * onLoginOut comes last, so HPKintrAPI receives the ids the API reports after its own logout.
     */
    public void loginOut(){
        useralias = "未设置";
        sex = 1;
        email = "";
        photoPath = "";
        distName = "";
        vehicaleNum = "";
        vehicaleType = "";
        
        CldKAccountAPI.getInstance().loginOut();
        CldKfriendsReportApi.getInstance().clearData();
        
        // 退出登录后--清空kfriend默认车辆信息缓存数据
        CldDbUtils.deleteAll(CldBllKFriendNavi.CldKFriendInfo.class);
        
        onLoginOut();
    }

    /**
     * Builds the account-cancellation page URL from kuid, session, business id and login type,
     * concatenated without encoding. Example: kuid 123 with loginType 2 gives the query
     * kuid=123&session=...&bussinessid=...&logintype=mobile. A type of 1 gives username, and every
     * other value, including 0, falls to the email branch.
     */
    public String cancellation(){
        String url = "";
        String session = CldKAccountAPI.getInstance().getSession();
        long kuid = CldKAccountAPI.getInstance().getKuid();
        int loginType = CldKAccountAPI.getInstance().getLoginType();
        int bussinessid = CldOlsEnv.getInstance().getBussinessid();
        
        url = "http://map.navi.example/app/h5usercancel.php?kuid=" + kuid;
        url += "&session=" + session;
        url += "&bussinessid=" + bussinessid;
        url += "&logintype=";
        switch (loginType) {
        case 1:
            //用户名登录
            url += "username";
            break;

        case 2:
            //手机号登录
            url +="mobile";
            break;
        default:
            //邮箱登录
            url += "email";
            break;
        }
        return url;
    }
    
    //注销账号
    public void startCancellation() {
        // Fetches user info for the current kuid asynchronously. The reset task runs only when
        // that call returns error 0 with a non-null result whose user name is non-null and shorter
        // than 2 characters. An empty or one-character name triggers it, while a null name or a
        // name such as "ab" leaves everything untouched.
        long kuid = CldKAccountAPI.getInstance().getKuid();
        CldKAccountAPI.getInstance().getUserInfoByKuid(kuid,
                new CldKAccountAPI.ICldGetUIListener() {
                    @Override
                    public void onGetUserInfo(int errorCode,
                            CldUserInfo baseResult) {
                        if (errorCode == 0 && baseResult != null) {
                            String userName = baseResult.getUserName();
                            if (userName != null && userName.length() < 2) {
                                MyAsyncTask task = new MyAsyncTask();
                                // The thread pool executor is used so this reset runs in parallel
                                // with other AsyncTasks instead of waiting in the serial queue.
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                });
    }
    
    /**
     * Settings key under which onLoginResult records the LoginType value of the last successful
     * manual login.
     */
    public static final String LLOGINTYPE = "last_login_type";

    /**
     * Values stored under LLOGINTYPE: FASTLOGIN maps to MOBILE (0), LOGIN to OTHRE (1) and
     * THIRDLOGIN to THIRD (2).
     */
    public static class LoginType{
        public static final int MOBILE=0;
        public static final int OTHRE=1;
        public static final int THIRD=2;
    }
    
    /**
     * The auto-login result arrives later in CldKAccountListener.onAutoLoginResult. The web
     * activity request runs independently of it and posts 2154 only when it returns error 0.
     */
    public void startAutoLogin(){
        CldKAccountAPI.getInstance().startAutoLogin();

        CldKLogoAPI.getInstance().requestWebActivity(new ICldResultListener() {
            @Override
            public void onGetResult(int errorCode) {
                if (errorCode == 0) {
                    HFModesManager.sendMessage(null, 2154, null, null);
                }
            }
        });
    }
    
    /**
     * Pushes the cached profile only when at least one flag is set and the user is logged in.
     * Photo bytes are read from disk only when flag 2 (photo) is set. Flags are not cleared here;
     * resetInfoChanged clears them once onUpdateUserInfo reports success, so a failed update
     * leaves them set for the next call. Birthday and email are not part of this update.
     */
    public void updateUserInfor(){
        if (isInfoChanged()) {
            if (CldKAccountAPI.getInstance().isLogined()) {
                if (infoChange[2] == 1) {
                    CldUpdateUserInfoParm parm = new CldUpdateUserInfoParm();
                    parm.useralias = useralias;
                    parm.sex = sex;
                    parm.photoData = getUserPhotoData();
                    parm.address = distName;
                    parm.customVehicleNum = vehicaleNum;
                    parm.customVehicleType = vehicaleType;
                    CldKAccountAPI.getInstance().updateUserInfo(parm);
                } else {
                    CldUpdateUserInfoParm parm = new CldUpdateUserInfoParm();
                    parm.useralias = useralias;
                    parm.sex = sex;
                    parm.address = distName;
                    parm.customVehicleNum = vehicaleNum;
                    parm.customVehicleType = vehicaleType;
                    CldKAccountAPI.getInstance().updateUserInfo(parm);
                }
            }
        }
    }
    
    /**
     * Sums the flags. Every setter writes only 0 or 1, so a nonzero sum means at least one field
     * was edited. A null array counts as unchanged.
     */
    private boolean isInfoChanged() {
        if (infoChange == null) {
            return false;
        }
        int i = 0;
        for (int k = 0; k < infoChange.length; k++) {
            i += infoChange[k];
            CldLog.d("L1", "" + k + "," + infoChange[k]);
        }
        CldLog.d("L1", "" + i);
        return i != 0;
    }
    
    /**
     * Runs from onUpdateUserInfo on success. An alias (0) or photo (2) change also refreshes the
     * team's copy of the user info. Only one report task is sent, for the first set flag in the
     * order 0 to 4. For example, flags {0,1,1,0,0,0} report only 2005. Flag 5, the vehicle type,
     * triggers no report, but the loop below still clears it with the others.
     */
    private void resetInfoChanged(){
        if (infoChange == null) {
            return;
        }
        if (infoChange[0] != 0 || infoChange[2] != 0) {
            CldTeamUtil.doUpdateUserInfo();
        }
        if (infoChange[0] == 1) {
            CldKfriendsReportApi.getInstance().reportTask(2001);
        } else if (infoChange[1] == 1) {
            CldKfriendsReportApi.getInstance().reportTask(2005);
        } else if (infoChange[2] == 1) {
            CldKfriendsReportApi.getInstance().reportTask(2003);
        } else if (infoChange[3] == 1) {
            CldKfriendsReportApi.getInstance().reportTask(2016);
        } else if (infoChange[4] == 1) {
            CldKfriendsReportApi.getInstance().reportTask(2007);
        }
        for (int i = 0; i < infoChange.length; i++) {
            infoChange[i] = 0;
        }
    }
    
    /**
     * Order matters: the kclan session is refreshed and the favourites directory switched before
     * the full sync (addresses, routes and shared maps) starts. Cached fields are then reloaded,
     * and requestUserInfo asynchronously fetches the photo URL and address. kuid is captured once
     * here for the push hook further down.
     */
    private  void onLoginSuccess(){
        CldLog.i("登录调试", "上报用户登录积分");
        CldKfriendsReportApi.getInstance().kFriendLogin();
        long kuid = CldKAccountAPI.getInstance().getKuid();
        CldKAccountAPI.getInstance().getDuid();
        setSessionToKclan();
        CldFavoritesSync.getInstance().switchCollectDataDir();
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ALLADDR_AND_ROUTE_AND_SHAREMAP);
        initData();
        // The photo is downloaded only when the server URL differs from the one saved in
        // weburl.txt, and the address is written to addr.txt. A non-zero result skips both.
        CldKAccountAPI.getInstance().requestUserInfo(new CldKAccountAPI.ICldGetUserInfoListener() {
            @Override
            public void onGetUserInfoResult(int errCode) {
                if (errCode == 0) {
                    String netUrl = CldKAccountAPI.getInstance().getUserInfoDetail().getPhotoPath();
                    downLoadUserPhoto(netUrl,false);
                    setDistName(CldKAccountAPI.getInstance().getUserInfoDetail().getAddress());
                }else {
                    CldLog.d("L1", "no need update photo");
                }
            }
        });
        
        // 登录成功---获取默认的车辆信息
        CldKFriendAPI.getInstance().getKFriendInfo(new CldKFriendAPI.IGetInfoListener() {
            @Override
            public void onGetInfo(CldErrCode error, CldKFrientInfo.KFriendInfo baseResult) {
                if (error.errCode == 0) {
                    HFModesManager.sendMessage(null, 2125, null, null);
                }
            }
        });
        
        CldCloudDestination cloudDest = CldCloudDestination.getInstance();
        cloudDest.sync();
        // Runs 5000 ms later and rereads kuid and duid at that time instead of using the values
        // captured above.
        CldTask.schedule(new Runnable() {
            @Override
            public void run() {
                long kuid = CldKAccountAPI.getInstance().getKuid();
                long duid = CldKAccountAPI.getInstance().getDuid();
                CldLog.d("HPKintrAPI.setUserInfo", "result:login success" + HPKintrAPI.setUserInfo(kuid, duid) + "duid:" + duid + "kuid:" + kuid);
            }
        }, 5 * 1000);
        
        // Project type 2 additionally runs its own login hook; the team hook below runs for every
        // project type.
        if (CldNvBaseEnv.getProjectType() == 2) {
            CldDeliUtil.onLoginSuccess();
        }
        
        CldTeamUtil.onLoginSuccess();
        
        CldMiPushAPI.onLoginSuccess(kuid);
        
        CldKMessageUtil.getInstance().onLoginStatusChanged();
        HFModesManager.sendMessage(null, 2124, null, null);
        
        // For every returned team with activetype 0 and createmode 1, asks the server to
        // deactivate sharing by tid. Message 2105 is posted after the response whatever the error
        // code, including when the list is null.
        CldKTeamAPI.getInstance().requestMyTeamList(new CldBllKTeam.ICldKTeamListListener() {
            @Override
            public void onGetMyTeamList(int errorCode, List<ProtGetMyTeam.ProtTeamData> result) {
                CldLog.i("登录", "登录账号后查询车队列表返回码--"+errorCode);
                if (errorCode == 0 && result != null) {
                    for (ProtGetMyTeam.ProtTeamData item: result) {
                        CldLog.i("登录", "登录后查询车队列表--createmode--"+item.createmode+"--activetype--"+item.activetype+"--队名--"+item.name);
                        if (item.activetype == 0 && item.createmode == 1) {
                            final String groupId = item.groupid;
                            CldKTeamAPI.getInstance().setTeamActive(item.tid,false,new ICldResultListener() {
                                @Override
                                public void onGetResult(int errorCode) {
                                    if (errorCode == 0) {
                                        CldLog.i("登录", "登录账号后设置结束共享");
                                    }
                                }
                            });
                        } 
                    }
                }
                HFModesManager.sendMessage(null, 2105, null, null);
            }
        });
    }
    
    /**
     * Even on failure HPKintrAPI receives the API's current kuid and duid, and the kclan session
     * is rebuilt from them. Favourites get only a directory switch, not a sync, before 2126 is
     * posted.
     */
    private void onLoginFailed(){
        long kuid = CldKAccountAPI.getInstance().getKuid();
        long duid = CldKAccountAPI.getInstance().getDuid();
        CldLog.d("HPKintrAPI.setUserInfo", "result:login failed" + HPKintrAPI.setUserInfo(kuid, duid) + "duid:" + duid + "kuid:" + kuid);
        
        CldFavoritesSync.getInstance().switchCollectDataDir();
        setSessionToKclan();
        HFModesManager.sendMessage(null, 2126, null, null);
    }
    
    /**
     * Shared by loginOut, uninit and the invalid-session callback. Cloud destinations are synced,
     * then the favourites directory and kclan session are refreshed. Project type 2 runs its
     * delivery logout and type 1 leaves the team; other types do neither. The talkie helper is
     * always logged out last.
     */
    private void onLoginOut(){
        long kuid = CldKAccountAPI.getInstance().getKuid();
        long duid = CldKAccountAPI.getInstance().getDuid();
        CldLog.d("HPKintrAPI.setUserInfo", "result:login out" + HPKintrAPI.setUserInfo(kuid, duid) + "duid:" + duid + "kuid:" + kuid);
        
        CldCloudDestination.getInstance().sync();
        
        CldFavoritesSync.getInstance().switchCollectDataDir();
        setSessionToKclan();

        CldKMessageUtil.getInstance().onLoginStatusChanged();
        if (CldNvBaseEnv.getProjectType() == 2) {
            CldDeliUtil.onLoginOut();
        } else if (CldNvBaseEnv.getProjectType() == 1) {
            CldTeamUtil.onUnJoinTeam();
        }
        CldLog.i("cldec", "容联注销登出");
        CldEcHelper.outToLog("容联注销登出");
        CldEcHelper.logout(false);
    }
    
    /**
     * Builds a fresh session from the API on every call, so it mirrors whatever state the API is
     * in, logged in or out. The mobile number is pushed only when logged in with a non-empty bound
     * mobile; otherwise this method leaves the kclan environment's existing mobile number
     * unchanged.
     */
    protected void setSessionToKclan() {
        CldSession session = new CldSession();
        session.UserID = CldKAccountAPI.getInstance().getKuid();
        session.StrSession = CldKAccountAPI.getInstance().getSession();
        session.DeviceID = CldKAccountAPI.getInstance().getDuid();
        if (CldKAccountAPI.getInstance().isLogined() && !TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindMobile())) {
            CldKclanEnv.getInstanc().SetUserMobileNumber(CldKAccountAPI.getInstance().getBindMobile());
      }
        CldKclanEnv.getInstanc().setSession(session);
    }
    
    /**
     * Message.what values that loginByQRCode delivers to the caller's handler.
     */
    public static final int MSG_QR_TIMEOUT = 1;
    public static final int MSG_QR_LOGIN_SUCCEED = 2;
    public static final int MSG_QR_LOGIN_FAILURE = 3;
    public static final int MSG_QR_CODE_USED = 4;
    public static final int MSG_QR_NET_ERROR = 5;
    public static final int MSG_QR_RELOGINED = 6;   // 重新登录
    public static final int MSG_QR_INVALID = 7;
    
    /**
     * 扫描二维码登录
     * @param handler
     * @param guid
     */
    public void loginByQRCode(final Handler handler, String guid){
        // The 15 s timeout is queued before the guid check, so an empty guid sends no login
        // request and the handler still gets MSG_QR_TIMEOUT 15 s later. A result arriving within
        // that window removes the pending timeout before reporting.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_QR_TIMEOUT), 15*1000);
        if (TextUtils.isEmpty(guid)) {
            CldLog.e("QR code's guid is null");
            return;
        }
        CldKAccountAPI.getInstance().loginByQRcode(guid, new CldKAccountAPI.IQRLoginResultListener() {
            
            @Override
            public void onLoginByQRcodeResult(int errCode) {
                handler.removeMessages(MSG_QR_TIMEOUT);
                Message msg = handler.obtainMessage();
                // Server code mapping: -2 is net error, 0 success, 801 code already used, 500
                // invalid, 501 relogined, and every other code plain failure.
                switch (errCode) {
                case -2:
                    msg.what = MSG_QR_NET_ERROR;
                    break;
                case 0:
                    msg.what = MSG_QR_LOGIN_SUCCEED;
                    break;
                case 801:
                    msg.what = MSG_QR_CODE_USED;
                    break;
                case 500:
                    msg.what = MSG_QR_INVALID;
                    break;
                case 501:
                    msg.what = MSG_QR_RELOGINED;
                    break;
                default:
                    msg.what = MSG_QR_LOGIN_FAILURE;
                    break;
                }
                msg.sendToTarget();
            }
        });
    }
    
    /**
     * 根据路径删除指定的目录下的文件，无论存在与否，目录本身保留
     * param sPath 要删除的目录或文件
     * return 始终返回 false
     */
    public static boolean deleteAllFile(String sPath) {
        // Recurses into directories but deletes only regular files, so sPath and every
        // subdirectory below it remain as empty directories. A path that does not exist is a
        // no-op.
        boolean flag = false;
        File file = new File(sPath);
        // 判断目录或文件是否存在
        if (file.exists()) {
            if (file.isDirectory()) { // 判断是否是目录
                // 递规的方式删除文件
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteAllFile(files[i].getPath());
                }
            }
            if (file.isFile()) {
                file.delete();
            }
        }
        return flag;
    }
    /**
     * Drops route calculation state and the current route, search history, web activity tables and
     * cached search results, then restores cloud destinations to their initial state. MyAsyncTask
     * calls it near the end of the reset.
     */
    protected void cleanUpHistory() {
        CldUiRouteUtil.calUnInit();
        CldRoute.clearRoute();
        CldDbUtils.deleteAll(SearchHistoryBean.class);
        CldDbUtils.deleteAll(CldBllKLogo.CldWebActivity.class);
        CldDbUtils.deleteAll(CldWebActivityCacheUtil.WebActivityDB.class);
        CldDbUtils.deleteAll(CldBllKLogo.CldWebTable.class);
        CldSearchResultUtil.clearSearchResultData();
        CldCloudDestination.getInstance().recoverInitial();
    }
    
    /**
     * Address shown for the user; mirrored to cache/user/<kuid>/addr.txt by setDistName and read
     * back by getDistName.
     */
    private String distName = "未设置";
    private String useralias = "未设置";
    private String email = "";
    private int birthday = 0;
    /**
     * Only 1 and 2 are accepted by setSex, and getSex maps anything else to 1.
     */
    private int sex = 1;
    /**
     * Local file whose bytes getUserPhotoData sends when the photo flag is set.
     */
    private String photoPath = "";
    private String vehicaleNum = "";
    private String vehicaleType = "";
    /**
     * Edit flags, one per field: 0 alias, 1 sex, 2 photo, 3 address, 4 vehicle number, 5 vehicle
     * type. Setters write 1, and resetInfoChanged zeroes them all.
     */
    private int[] infoChange = new int[]{0, 0, 0, 0, 0, 0};
    /**
     * Allows the second bind-mobile prompt in isShowBindMobile. It is cleared whenever a prompt is
     * shown and set again after a third-party login that had no login listener.
     */
    private boolean isShowMobie = true;
    
    /**获取用户昵称*/
    public String getUseralias() {
        // A null or empty alias is replaced by the placeholder and stored, so callers never
        // receive an empty alias.
        if (TextUtils.isEmpty(useralias)) {
            useralias = "未设置";
        }
        CldLog.d("L1", "GET"+useralias);
        return useralias;
    }
    
    /**获取用户生日*/
    public int getBirthday() {
        return birthday;
    }
    
    /**
     * Updates the field and the API's cached detail, then sends an update carrying only the
     * birthday. No infoChange flag is set, but its success callback still runs resetInfoChanged
     * for any other pending flags.
     */
    public void setBirthday(int birthday) {
        this.birthday = birthday;
        CldKAccountAPI.getInstance().getUserInfoDetail().setBirthday(birthday);
        CldUpdateUserInfoParm parm = new CldUpdateUserInfoParm();
        parm.birthday = birthday;
        CldKAccountAPI.getInstance().updateUserInfo(parm);
    }
    
    /**修改用户昵称*/
    public void setUseralias(String useralias) {
        // Unlike the other setters, this one both flags index 0 and immediately sends an update
        // carrying only the alias. On success resetInfoChanged reports the alias task and clears
        // every flag.
        infoChange[0] = 1;
        CldLog.d("L1", "SET"+useralias);
        this.useralias = useralias;
        CldUpdateUserInfoParm parm = new CldUpdateUserInfoParm();
        parm.useralias = useralias;
        CldKAccountAPI.getInstance().updateUserInfo(parm);
    }
    
    public int getSex() {
        // Values other than 1 or 2 are reported as 1.
        if (sex != 1 && sex != 2) {
            return 1;
        }
        return sex;
    }
    
    public void setSex(int sex) {
        // Out-of-range values are ignored without setting the flag or changing the field.
        if (sex != 1 && sex != 2) {
            return;
        }
        infoChange[1] = 1;
        this.sex = sex;
    }
    
    public String getEmail() {
        return email;
    }
    
    /**
     * Local only: no flag is set and nothing is sent to the server.
     */
    public void setEmail(String email) {
        this.email = email;
    }
    
    /**
     * Flag 2 makes the next updateUserInfor read and upload the bytes of this file.
     */
    public void setUserPhtoPath(String photoPath) {
        infoChange[2] = 1;
        this.photoPath = photoPath;
    }
    
    /**
     * Flag 4; also selects report task 2007 when no lower flag is set.
     */
    public void setVehicaleNum(String vehicaleNum) {
        infoChange[4] = 1;
        this.vehicaleNum = vehicaleNum;
    }
    
    /**
     * Flag 5; counted as a change by isInfoChanged but tied to no report task.
     */
    public void setVehicaleType(String vehicaleType) {
        infoChange[5] = 1;
        this.vehicaleType = vehicaleType;
    }
    
    /**
     * Reads the whole file into memory; returns null when no path is set.
     */
    private byte[] getUserPhotoData() {
        
        if (!TextUtils.isEmpty(photoPath)) {
            return CldPubFuction.fileToByte(new File(photoPath));
        } else {
            CldLog.e("ols", "photoPath null or empty");
        }
        return null;
    }
    
    public boolean isLogined(){
        return CldKAccountAPI.getInstance().isLogined();
    }
    
    public CldKDecoupAPI.CldLoginStatus getLoginStatus(){
        return CldKAccountAPI.getInstance().getLoginStatus();
    }
    public String getUserName(){
        return CldKAccountAPI.getInstance().getUserInfoDetail().getUserName();
    }
    public int getkBeans(){
        return CldKAccountAPI.getInstance().getUserInfoDetail().getkBeans();
    }
    /**
     * Builds <app param path>/cache/user/<kuid>, adding a slash when needed, and creates that
     * directory even for an unknown type. Example: base "/x" and kuid 7 with type 0 give
     * "/x/cache/user/7/photo.jpg"; type 1 gives uer_photo.jpg and any other type null.
     */
    public String getUserPhotoPath(int photoType){
        String photoDirPath = CldNaviCtx.getAppParamFilePath();
        if (!photoDirPath.endsWith("/")) {
            photoDirPath += "/";
        }
        photoDirPath+="cache/user/"+CldKAccountAPI.getInstance().getKuid();
        File file = new File(photoDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
       
        if (0 == photoType) {
            return photoDirPath+"/photo.jpg";
        }else if (1 == photoType) {
            return photoDirPath+"/uer_photo.jpg";
        }else {
            return null;
        }
       }
    
    /**
     * Two independent prompts. The first fires once per settings store: logged in, first-login
     * flag still true (default true) and no bound mobile; it persists the flag as false. The
     * second needs login type 2, special status 1, isShowMobie and no bound mobile. Every true
     * result clears isShowMobie, so repeated calls return true at most once until a third-party
     * login resets it.
     */
    public boolean isShowBindMobile(){
        boolean isFirst = CldSetting.getBoolean("cld_ucenter_is_first_login", true);
        if (CldKAccountAPI.getInstance().isLogined()
                && isFirst && TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindMobile())){
            CldSetting.put("cld_ucenter_is_first_login", false);
            isShowMobie = false;
            return true;
        }
        CldLog.d("ols", "isShowBindMobile:"+CldKAccountAPI.getInstance().isLogined()+","+CldKAccountAPI.getInstance().getLoginType()+","+CldKAccountAPI.getInstance().getSpecialLoginStatus());
        if (CldKAccountAPI.getInstance().isLogined()
                && CldKAccountAPI.getInstance().getLoginType() == 2
                && CldKAccountAPI.getInstance().getSpecialLoginStatus() == 1
                && isShowMobie
                && TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindMobile())){
            isShowMobie = false;
            return true;
        }
        return false;
    }
    
    /**
     * Returns "" without touching the field when addr.txt is missing for the current kuid. On a
     * read error it returns the previously cached field, and an empty file makes readLine return
     * null, which is then stored and returned.
     */
    public String getDistName(){
        String distPath = CldNaviCtx.getAppParamFilePath();
        if (!distPath.endsWith("/")) {
            distPath += "/";
        }
        distPath+="cache/user/"+CldKAccountAPI.getInstance().getKuid()+"/addr.txt";
        File file = new File(distPath);
        if (!file.exists()) return "";
        try {
        	BufferedReader br = new BufferedReader(new FileReader(file));
        	distName = br.readLine();
        	br.close();
        } catch (Exception e) {
			e.printStackTrace();
		}
        return distName;
    }
    
    /**
     * Empty input is ignored entirely. Otherwise the file is overwritten and flag 3 is set even
     * when the write threw. The cache/user/<kuid> directory is not created here; getUserPhotoPath
     * creates it.
     */
    public void setDistName(String distName) {
        if (!TextUtils.isEmpty(distName)) {
            this.distName = distName;
            try {
            	String distPath = CldNaviCtx.getAppParamFilePath();
            	if (!distPath.endsWith("/")) {
            		distPath += "/";
            	}
            	distPath+="cache/user/"+CldKAccountAPI.getInstance().getKuid()+"/addr.txt";
            	File file = new File(distPath);
            	if (!file.exists()) {
            		file.createNewFile();
				}
            	BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            	bw.write(distName);
            	bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            infoChange[3] = 1;
        }
    }
    
    /**
     * Compares against the URL saved in weburl.txt. Example: saved "u1", new "u1" gives false;
     * saved "u1", new "u2" gives true; nothing saved gives true; an empty new URL gives false.
     */
    private boolean isNeedUpdatePhoto(String netUrl){
        if (TextUtils.isEmpty(netUrl)) {
            return false;
        }
        String lastNetUrl = getUserPhotoUrl();
        if (TextUtils.isEmpty(lastNetUrl)) {
            return true;
        }else if (netUrl.equals(lastNetUrl)) {
            return false;
        }
        return true;
    }
    
    /**
     * The alias goes through setUseralias, so it is flagged and sent immediately. The photo is
     * downloaded unconditionally because the third-login flag bypasses the URL comparison.
     */
    public void thirdLoginUserInfo(String url, String userAlias){
        if (!TextUtils.isEmpty(userAlias)) {
            setUseralias(userAlias);
        }
        if (!TextUtils.isEmpty(url)) {
            downLoadUserPhoto(url, true);
        }
    }
    
    /**
     * Reads the first line of weburl.txt for the current kuid, or returns "" when the file is
     * absent.
     */
    public String getUserPhotoUrl(){
    	String distPath = CldNaviCtx.getAppParamFilePath();
    	if (!distPath.endsWith("/")) {
    		distPath += "/";
    	}
    	distPath += "cache/user/" + CldKAccountAPI.getInstance().getKuid()
    			+ "/weburl.txt";
    	File file = new File(distPath);
        if (!file.exists()) return "";
        String userPhotoUrl = "";
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            userPhotoUrl = br.readLine();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userPhotoUrl;
    }
    
    /**
     * Overwrites weburl.txt with the URL; an empty URL writes nothing.
     */
    public static void saveUserPhotoUrl(String netUrl) {
        if (!TextUtils.isEmpty(netUrl)) {
         try {
          String distPath = CldNaviCtx.getAppParamFilePath();
          if (!distPath.endsWith("/")) {
           distPath += "/";
          }
          distPath += "cache/user/" + CldKAccountAPI.getInstance().getKuid()
            + "/weburl.txt";
          File file = new File(distPath);
          if (!file.exists()) {
           file.createNewFile();
          }
          BufferedWriter bw = new BufferedWriter(new FileWriter(file));
          bw.write(netUrl);
          bw.close();
         } catch (Exception e) {
          e.printStackTrace();
         }
        }
    }
    
    /**
     * Downloads into the type-0 photo path. On success a third-party login with a URL already
     * saved writes that saved value back, leaving weburl.txt as it was; otherwise netUrl is saved.
     * Then 2149 is posted. A failure only logs and saves no URL, so the next comparison will
     * request the photo again.
     */
    private void downLoadUserPhoto(final String netUrl, final boolean isThirdLogin){
        if (isThirdLogin 
                || isNeedUpdatePhoto(netUrl)) {
            final String photoPath = getUserPhotoPath(0);
            CldLog.d("L1", "to download photo");
            CldLog.d("L1", "url:"+netUrl);
            new CldFileDownloader().downloadFile(netUrl, photoPath, false, new ICldFileDownloadCallBack() {
                
                @Override
                public void updateProgress(long downloadedSize, long allSize,
                        long rate) {
                    
                }
                
                @Override
                public void onSuccess(long total, long lastDownloadFinishTime) {
                    CldLog.d("L1", "download user photo success");
                    if (isThirdLogin
                    		&& !TextUtils.isEmpty(getUserPhotoUrl())) {
                        saveUserPhotoUrl(getUserPhotoUrl());
                    }else {
                        saveUserPhotoUrl(netUrl);
                    }
                    
                    HFModesManager.sendMessage(null, 2149, null, null);
                }
                
                @Override
                public void onFailure(String message) {
                    CldLog.d("L1", "download user photo failed"+message);
                }
                
                @Override
                public void onConnecting(boolean start, String des) {
                    
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }
    
    /**
     * One-shot listener: onLoginResult hands it a successful result and then clears it. Failures
     * neither notify nor clear it.
     */
    private ICldLoginModeListener loginListener = null;
    /**登录*/
    public void turnLoginMode(ICldLoginModeListener listener){
        // A null listener keeps any previously stored one. Portrait opens CldModeL2 under the "L2"
        // tag; landscape opens the class registered as "L2_H".
        if (listener != null) {
            loginListener = listener;
        }
        if (CldModeUtils.isPortraitScreen()) {
            Intent intent = new Intent();
            intent.setClass(HFModesManager.getContext(), CldModeL2.class);
            HFModesManager.createMode(intent, 0, "L2");
        } else {
            HFModesManager.createMode(CldNaviCtx.getClass("L2_H"));
        }
    }
    
    /**
     * Same as the single-argument overload, but in portrait the mobile number goes in the "phone"
     * extra. The landscape screen is opened without it.
     */
    public void turnLoginMode(ICldLoginModeListener listener, String mobile){
        if (listener != null) {
            loginListener = listener;
        }
        if (CldModeUtils.isPortraitScreen()) {
            Intent intent = new Intent();
            intent.putExtra("phone", mobile);
            intent.setClass(HFModesManager.getContext(), CldModeL2.class);
            HFModesManager.createMode(intent, 0, "L2");
        } else {
            HFModesManager.createMode(CldNaviCtx.getClass("L2_H"));
        }
    }
    
	public ICldLoginModeListener getLoginListener() {
		return loginListener;
	}
    
    public interface ICldLoginModeListener{
        void onLoginResult(int errCode);
        void onReturnResult();
    }
    
    /**
     * Shared by bind-mobile, bind-mail and update-email results; each consumes it on success and
     * sets it to null.
     */
    private ICldBindMobileListner bindMListener = null;
    /**绑定手机*/
    public void turnBindMobileMode(ICldBindMobileListner listner){
        // The listener is stored even when the user is not logged in, in which case no screen is
        // opened.
        if (listner != null) {
            bindMListener = listner;
        }
        if (CldKAccountAPI.getInstance().isLogined()) {
            HFModesManager.createMode(CldModeL11.class);
        }
    }
    public void turnBindMailMode(ICldBindMobileListner listner){
        if (listner != null) {
            bindMListener = listner;
        }
        if (CldKAccountAPI.getInstance().isLogined()) {
        	HFModesManager.createMode(CldModeL11_1.class);
        }
    }
    
	public ICldBindMobileListner getBindMListener() {
		return bindMListener;
	}
    public void setBindMListener(ICldBindMobileListner listener) {
        bindMListener = listener;
    }
    
    public interface ICldBindMobileListner{
        void onBindResult(int errCode);
        void onReturnResult();
    }
    
    /**
	 * 此枚举调用于应用中标识界面跳转回退的源头
	 * 
	 */
	public enum CldFromMode {
		//呼叫中心回退
		fromAKeyCall,
		//个人中心回退
		fromUserCenter;
		
		/**
		 * fromAKeyCall maps to 1 and every other constant to 0; value reverses this. Any unknown
		 * int falls back to fromUserCenter, so value(5) gives fromUserCenter.
		 */
		public static int valueof(CldFromMode fromMode){
			switch (fromMode) {
			case fromAKeyCall:
				return 1;

			default:
				return 0;
			}
		}
		
		public static CldFromMode value(int type){
			switch (type) {
			case 1:
				return fromAKeyCall;

			case 0:
				return fromUserCenter;
			}
			return fromUserCenter;
		}
	}

    /**
     * Consumed and cleared by onUpdateMobile on success; failures leave it in place.
     */
    private ICldReviseMobileListner reviseMListener = null;
    /**修改绑定手机*/
	public void turnReviseMobileMode(CldFromMode mode,ICldReviseMobileListner listner){
        // The mode travels as the int from CldFromMode.valueof in the "fromMode" extra, so the
        // opened screen can restore it with CldFromMode.value. The intent uses the current mode's
        // context.
        if (listner != null) {
            reviseMListener = listner;
        }
        if (CldKAccountAPI.getInstance().isLogined()) {
            Intent intent = new Intent();
            intent.putExtra("fromMode", CldKAccountUtil.CldFromMode.valueof(mode));
            intent.setClass(HFModesManager.getCurrentMode().getContext(), CldModeL12.class);
            HFModesManager.createMode(intent);
        }
    }
    public void turnReviseMailMode(CldFromMode mode,ICldReviseMobileListner listner){
        if (listner != null) {
            reviseMListener = listner;
        }
        if (CldKAccountAPI.getInstance().isLogined()) {
            Intent intent = new Intent();
            intent.putExtra("fromMode", CldKAccountUtil.CldFromMode.valueof(mode));
            intent.setClass(HFModesManager.getCurrentMode().getContext(), CldModeL12_1.class);
            HFModesManager.createMode(intent);
        }
    }
    
	public ICldReviseMobileListner getReviseMListener() {
		return reviseMListener;
	}
	
	public void setReviseMListener(ICldReviseMobileListner listener) {
		reviseMListener = listener;
	}

    public interface ICldReviseMobileListner{
        void onReviseResult(int errCode);
    }
    
    /**我的星级*/
    public void turnStarAuthMode(boolean isMsg){
        // Dispatches on licence status: 0 opens Y38, 1 opens Y14, 2 opens Y13 and 3 opens Y12.
        // With isMsg, statuses 2 and 3 route through the message util instead, and status 1 writes
        // the messagebox setting first. Other statuses, or no licence info, do nothing.
        CldLicenceInfo info = CldKAccountAPI.getInstance().getUserInfoDetail().getLicenceInfo();
        if (info != null) {
            switch (info.status) {
            case 0:
                HFModesManager.createMode(CldModeY38.class);
                break;
                
            case 1:
                Intent intent = new Intent(HFModesManager.getContext(), CldModeY4.class);
                intent.putExtra("isJustSubmit", false);
                if (isMsg) {
                    CldSetting.put("messagebox", "messagebox");
                }
                HFModesManager.createMode(CldModeY14.class);
                break;

            case 2:
                if (isMsg) {
                    CldKMessageUtil.getInstance().turnY13(HFModesManager.getContext());
                }else {
                    HFModesManager.createMode(CldModeY13.class);
                }
                break;
                
            case 3:
                if (isMsg) {
                    CldKMessageUtil.getInstance().turnY12(HFModesManager.getContext());
                }else {
                    HFModesManager.createMode(CldModeY12.class);
                }
                break;
            default:
                break;
            }
            
        }
    }
    
    /**
     * Aliases longer than 10 characters are cut to 10 plus "...", so a 12-character alias becomes
     * 13 characters. The user name is used when the alias is empty or the placeholder.
     */
    public String getShowName() {
        String userName = CldKAccountUtil.getInstance().getUserName();
        String alias = CldKAccountUtil.getInstance().getUseralias();
        if (!TextUtils.isEmpty(alias) && alias.length() > 10) {
            alias = alias.substring(0, 10)+"...";
        }
        boolean isNoUserAlias = (TextUtils.isEmpty(alias) || alias.equals("未设置"));
        return isNoUserAlias ? userName : alias;
    }
    
    /**
     * Resets the app to a first-install state on a worker thread. It is started by
     * startCancellation and by auto-login result 4.
     */
    private class MyAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        
        @Override
        protected Boolean doInBackground(Void... params) {
            long tT = System.currentTimeMillis();
            // Logout comes before uninit, so the server-side logout and friend-data cleanup run
            // while the account is still initialized.
            CldKAccountUtil.getInstance().loginOut();
            CldKclanUtil.uninit();
            CldLog.i("M26恢复初装-----重置KClan");
            // 清除相关的用户数据
            CldKAccountUtil.getInstance().uninit();
            CldLog.i("M26恢复初装-----清除帐户相关数据");
            // 清除我的消息数据
            CldKMessageUtil.getInstance().uninit();
            CldLog.i("M26恢复初装-----清除我的消息数据");
            // 清除Logo模块数据
            CldKLogoAPI.getInstance().uninit();
            CldLog.i("M26恢复初装-----清除Logo模块数据");
            // 重置云目的地
              CldCloudDestination.getInstance().recoverInitial();
                CldLog.i("M26恢复初装-----重置云目的地");
            // 重置地图设置
            CldMapSetting.resetParams();
            CldLog.i("M26恢复初装-----重置地图设置");
            // 重置导航设置
            CldNvSetting.resetParams();
            CldLog.i("M26恢复初装-----重置导航设置");
            // 清除示意图缓存
            CldDiagramCityApi.getInstance().unInit();
            CldHttpClient.cleanDiskCache();
            CldHttpClient.cleanLruCache();
            // 重置车标
            CldNavigatorManager.resetNavigatorAngleView();
            CldLog.i("M26恢复初装----恢复参数");
            HPCommonAPI CommonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
            CldMapOnlineCheck.setClearOnlineMapBuffer();
            CommonAPI.setOnlineParams(1, null);
            CldLog.i("M26恢复初装-----清除地图缓存");
            // 清除路线
            CldRoute.clearRoute();
            CldLog.i("M26恢复初装-----清除路线");
            // The device id is captured before CldSetting.clear() and written back at the duid key
            // afterwards, so it survives the wipe.
            String duid = "" + CldKAccountAPI.getInstance().getDuid();
            CldLog.i("M26恢复初装-----获取duid");
            // 清除导航设置
            GuideSharePreUtils.clearGuide();
            CldSetting.clear();
            CldSetting.put("w_is_enter", false);
            CldSetting.put("has_short_cut", true);
            CldLog.i("M26恢复初装-----清除导航设置");
            CldSetting.put("duid", duid);
            CldLog.i("M26恢复初装-----恢复初装后重设duid");
            CldLog.i("M26恢复初装-----重新保存用户设置地区");
            // 关闭热点
            CldWifiUtil.enableAp(false);
            CldLog.i("M26恢复初装-----设置无线热联开关到默认");
            CldFavorSetting.setCloudDestDuration(86400L);
            CldFavorSetting.setAutoSyncKCloud(true);
            CldLog.i("M26恢复初装-----设置收藏云同步开关到默认状态");
            CldFavorSetting.setAutoSyncForWifi(true);
            CldLog.i("M26恢复初装-----设置wifi下自动同步开关到默认状态");
            CldSysSetting.setFirstUseKCloud(true);
            CldLog.i("M26恢复初装-----恢复首次进入k云页面");
            CldSetting.put("w_is_checked", false);
            CldSetting.put("w_is_enter", false);
            CldSetting.put("w_notice", true);
            CldLog.i("M26恢复初装-----重置特别提示页");
            // version_code is written and then overwritten with 0 a few lines below, so 0 is what
            // remains.
            CldSetting.put("version_code", CldNvBaseEnv.getAppVersionCode());
            CldLog.i("M26恢复初装-----恢复默认设置情况下，保存版本号。");
            CldGuideMessageManager.clear();
            CldSetting.put("version_code", 0);
            CldLog.i("M26恢复初装-----恢复到初装，保存特别提示标识到默认状态");
            CldFavoritesSync.getInstance().setSynchingFlag(0);
            CldSetting.put("synchTime", CldNaviCtx.getAppContext().getResources().getString(R.string.synchInfor));
            // Removes every file under the app parameter path, including the per-user addr.txt,
            // weburl.txt and photos, but keeps the directories. The favourites directory is
            // switched afterwards.
            CldKAccountUtil.deleteAllFile(CldNaviCtx.getAppParamFilePath());
            CldFavoritesSync.getInstance().switchCollectDataDir();
            CldLog.i("M26恢复初装-----恢复到初装切换目录");
            CldKAccountUtil.this.cleanUpHistory();
            CldMapUpdateListener.misFirstLocation = false;
            CldLog.d("uninit","uninit utc:" + (System.currentTimeMillis() - tT));
            CldCallBackUtil.getInstance().unInit();
            if (CldNvBaseEnv.getProjectType() == 2) {
                CldTruckLibUtil.clearTruckParam();
            }
            return true;
        }
    }
    
    /**
     * Inner, non-static class, so its callbacks read and clear the outer instance's listeners and
     * fields. init registers one instance with CldKAccountAPI.
     */
    public class CldKAccountListener implements CldKAccountAPI.ICldKAccountListener{

        /**
         * Handles an expired session: posts 102 to the UI handler, posts 2153 and notifies push.
         * It then runs onLoginOut without calling the API's loginOut or clearing the cached
         * profile fields.
         */
        @Override
        public void onInValidSession(int errCode) {
            // 登录过期回调
            CldUcenterUiUtils.getmHandler().sendEmptyMessage(102);
            HFModesManager.sendMessage(null, 2153, null, null);
            
            CldMiPushAPI.onInvalidSession();
            CldKAccountUtil.getInstance().onLoginOut();
        }

        /**
         * Code 4 runs the full reset task; -1 uploads data after 15000; 3 posts 101 after 2000 ms
         * and runs onLoginFailed, which switches the favourites directory again; 2 runs the full
         * success path; 0 only switches the directory and refreshes messages. Other codes do
         * nothing.
         */
        @Override
        public void onAutoLoginResult(int errCode, int lastLoginType) {
            CldLog.i("登录调试", "自动登录成功的回调");
            switch (errCode) {
            case 4:
                new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case -1:
                CldCustomVerUtil.getInstance().uploadHYData(15000);
                break;

            case 3:
                // 登录失败
                CldFavoritesSync.getInstance().switchCollectDataDir();
                Message msg = new Message();
                msg.what = 101;
                CldUcenterUiUtils.getmHandler().sendMessageDelayed(msg, 2000);
                onLoginFailed();
                break;

            case 2:
                onLoginSuccess();
                break;
            case 0:
                CldFavoritesSync.getInstance().switchCollectDataDir();
                CldKMessageUtil.getInstance().onLoginStatusChanged();
                break;
            }
        }

        @Override
        public void onRegBySms(int result) {
            
        }

        @Override
        public void onRegister(int errCode) {
            
        }

        @Override
        public void onUnbindEmail(int errCode) {
        }

        @Override
        public void onUnbindMobile(int errCode) {
        }

        /**
         * On success the progress dialog closes and report 2009 is sent. A waiting bind listener
         * is notified once and cleared; with no listener, 2261 is posted. A failure posts 2262
         * with the code and leaves the listener in place.
         */
        @Override
        public void onUpdateEmail(int errCode) {
            if (errCode == 0) {
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                CldKfriendsReportApi.getInstance().reportTask(2009);
                if (bindMListener != null) {
                    bindMListener.onBindResult(errCode);
                    bindMListener = null;
                }else {
                    HFModesManager.sendMessage(null, 2261, null, null);
                }
            }else {
                HFModesManager.sendMessage(null, 2262, errCode, null);
            }
        }

        /**
         * Flags are cleared only on success, so failed pushes from updateUserInfor, setUseralias
         * or setBirthday keep them for a later retry.
         */
        @Override
        public void onUpdateUserInfo(int errCode) {
            if (errCode == 0) {
                CldKAccountUtil.getInstance().resetInfoChanged();
            }
        }
        
        /**
         * Success runs the full login path and records the login type. A waiting loginListener
         * alone is told; it is then cleared and the per-type message is skipped, and in that case
         * isShowMobie is not reset for third-party logins. Failure runs onLoginFailed and posts
         * the per-type failure message without notifying or clearing the listener.
         */
        @Override
        public void onLoginResult(int errCode, CldKAccountAPI.CldLoginType type) {
            CldLog.i("登录调试", "手动登录成功的回调");
            if (errCode == 0){
                CldKAccountUtil.getInstance().onLoginSuccess();
                CldCustomVerUtil.getInstance().uploadHYData(1000);
                if (type == CldKAccountAPI.CldLoginType.FASTLOGIN){
                    CldSetting.put(LLOGINTYPE, LoginType.MOBILE);
                }else if (type == CldKAccountAPI.CldLoginType.LOGIN) {
                    CldSetting.put(LLOGINTYPE, LoginType.OTHRE);
                }else if (type == CldKAccountAPI.CldLoginType.THIRDLOGIN) {
                    CldSetting.put(LLOGINTYPE, LoginType.THIRD);
                }
                if (loginListener != null) {
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    loginListener.onLoginResult(errCode);
                    loginListener = null;
                    return;
                }
                switch (type) {
                case LOGIN:
                    HFModesManager.sendMessage(null, 2120, null, errCode);
                    break;
                case FASTLOGIN:
                    HFModesManager.sendMessage(null, 2118, null, null);
                    break;
                case THIRDLOGIN:
                    isShowMobie = true;
                    HFModesManager.sendMessage(null, 2122, null, null);
                    break;
                default:
                    break;
                }
            }else {
                CldKAccountUtil.getInstance().onLoginFailed();
                switch (type) {
                case LOGIN:
                    HFModesManager.sendMessage(null, 2121, errCode, null);
                    break;
                case FASTLOGIN:
                    HFModesManager.sendMessage(null, 2119, errCode, null);
                    break;
                case THIRDLOGIN:
                    HFModesManager.sendMessage(null, 2123, errCode, null);
                    break;
                default:
                    break;
                }
            }
        }

        /**
         * Password-reset codes share 2137/2138 with the mobile path, so the reset screen reacts
         * the same way for both channels.
         */
        @Override
        public void onGetEmailVeriCode(int errCode, CldKAccountAPI.CldBussinessCode bussinessCode) {
            switch (bussinessCode) {
            case RESET_PWD:
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, 2137, null, null);
                }else {
                    HFModesManager.sendMessage(null, 2138, errCode, null);
                }
                break;
            case BIND_EMAIL:
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, 2259, null, null);
                }else {
                    HFModesManager.sendMessage(null, 2260, errCode, null);
                }
                break;
            case MODIFY_EMAIL:
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, 2272, null, null);
                }else {
                    HFModesManager.sendMessage(null, 2273, errCode, null);
                }
                break;
            default:
                break;
            }
        }

        /**
         * Each business code has its own success and failure message; failures carry errCode as
         * the message argument.
         */
        @Override
        public void onGetMobileVeriCode(int errCode, CldKAccountAPI.CldBussinessCode bussinessCode) {
            switch (bussinessCode) {
            case RESET_PWD:
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, 2137, null, null);
                }else {
                    HFModesManager.sendMessage(null, 2138, errCode, null);
                }
                break;
            case FAST_LOGIN:
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, 2116, null, null);
                }else {
                    HFModesManager.sendMessage(null, 2117, errCode, null);
                }
                break;
                
            case BIND_MOBILE:
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, 2127, null, null);
                }else {
                    HFModesManager.sendMessage(null, 2128, errCode, null);
                }
                break;
                
            case MODIFY_MOBILE:
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, 2133, null, null);
                }else {
                    HFModesManager.sendMessage(null, 2134, errCode, null);
                }
                break;
            default:
                break;
            }
        }

        /**
         * Shares 2141/2142 with onRetrievePwdByMobile, so the UI cannot tell which channel
         * answered.
         */
        @Override
        public void onRetrievePwdByEmail(int errCode) {
            if (errCode == 0) {
                HFModesManager.sendMessage(null, 2141, null, null);
            }else {
                HFModesManager.sendMessage(null, 2142, errCode, null);
            }
        }

        @Override
        public void onRetrievePwdByMobile(int errCode) {
            if (errCode == 0) {
                HFModesManager.sendMessage(null, 2141, null, null);
            }else {
                HFModesManager.sendMessage(null, 2142, errCode, null);
            }
        }

        @Override
        public void onLoginOutResult(int errCode) {
        }

        @Override
        public void onRevisePwd(int errCode) {
            if (errCode == 0) {
                HFModesManager.sendMessage(null, 2143, null, null);
            }else {
                HFModesManager.sendMessage(null, 2144, errCode, null);
            }
        }

        @Override
        public void onRevisePwdByFastLogin(int errCode) {
            if (errCode == 0) {
                HFModesManager.sendMessage(null, 2145, null, null);
            }else {
                HFModesManager.sendMessage(null, 2146, errCode, null);
            }
        }

        @Override
        public void onGetUserInfoResult(int errCode) {
            
        }

        /**
         * On success a waiting bind listener takes the result and is cleared; only without a
         * listener is report 2002 sent and 2129 posted.
         */
        @Override
        public void onBindMobile(int errCode) {
            if (errCode == 0) {
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                if (bindMListener != null) {
                    bindMListener.onBindResult(errCode);
                    bindMListener = null;
                }else {
                    CldKfriendsReportApi.getInstance().reportTask(2002);
                    HFModesManager.sendMessage(null, 2129, null, null);
                }
            }else {
                HFModesManager.sendMessage(null, 2130, errCode, null);
            }
        }
        
        /**
         * Uses reviseMListener, set by turnReviseMobileMode or turnReviseMailMode, and clears it
         * after a successful result.
         */
        @Override
        public void onUpdateMobile(int errCode) {
            if (errCode == 0) {
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                if (reviseMListener != null) {
                    reviseMListener.onReviseResult(errCode);
                    reviseMListener = null;
                }else {
                    HFModesManager.sendMessage(null, 2135, null, null);
                }
            }else {
                HFModesManager.sendMessage(null, 2136, errCode, null);
            }
        }

        /**
         * Only password-reset checks are routed; other business codes are ignored. The success
         * message also carries errCode, which is 0.
         */
        @Override
        public void onCheckMobileVeriCode(int errCode, CldKAccountAPI.CldBussinessCode bussinessCode) {
            switch (bussinessCode) {
            case RESET_PWD:
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, 2139, errCode, null);
                    
                }else {
                    HFModesManager.sendMessage(null, 2140, errCode, null);
                }
                break;

            default:
                break;
            }
        }

        @Override
        public void onCheckEmailVeriCode(int errCode, CldKAccountAPI.CldBussinessCode bussinessCode) {
            switch (bussinessCode) {
            case RESET_PWD:
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, 2139, errCode, null);
                    
                }else {
                    HFModesManager.sendMessage(null, 2140, errCode, null);
                }
                break;

            default:
                break;
            }
        }

        @Override
        public void onGetQRcodeResult(int errCode) {
            
        }

        @Override
        public void onGetQRLoginStatusResult(int errCode) {
            
        }

        /**
         * Shares bindMListener with bind-mobile and update-email, so whichever of these succeeds
         * first consumes the stored listener.
         */
        @Override
        public void onBindEmail(int errCode) {
            if (errCode == 0) {
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                if (bindMListener != null) {
                    bindMListener.onBindResult(errCode);
                    bindMListener = null;
                }else {
                    HFModesManager.sendMessage(null, 2257, null, null);
                }
            }else {
                HFModesManager.sendMessage(null, 2258, errCode, null);
            }
        }
    }

}
