/*
 * Provides one shared entry point for account features: registration, login, automatic login,
 * QR-code login, verification codes, password changes, mobile and email binding, and profile data.
 * Most operations pass straight to the CldBllKAccount business layer, which reports results
 * through callbacks. Registration by SMS, login, auto-login, QR polling and device registration
 * instead run on CldOlsThreadPool and report to the single ICldKAccountListener set through
 * setCldKAccountListener. Getters read cached account values from CldDalKAccount without a network
 * call. The nested enums convert between the enum constants and the integer codes used for
 * business types, third-party login types and login status.
 */
package com.belbetra.ols.api;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.bll.CldBllKAccount;
import com.belbetra.ols.bll.CldBllKPosition;
import com.belbetra.ols.bll.CldKAccount;
import com.belbetra.ols.sap.bean.CldSapKPParm;
import com.belbetra.ols.dal.CldDalKAccount;
import com.belbetra.ols.sap.bean.CldSapKAParm;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.CldOlsThreadPool;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.ols.tools.CldSapReturn;

import java.util.ArrayList;
import java.util.List;

public class CldKAccountAPI {

    /**
     * Created on the first call to getInstance and reused by every later call.
     */
    private static CldKAccountAPI cldKAccountAPI;
    /**
     * Set at most once and shared with CldBllKAccount; the thread-pool tasks read it, and while it
     * is null their results are dropped.
     */
    private ICldKAccountListener listener;

    /**
     * Private so that callers can obtain the instance only through getInstance.
     */
    private CldKAccountAPI(){}

    public static CldKAccountAPI getInstance() {
        if(null == cldKAccountAPI) {
            cldKAccountAPI = new CldKAccountAPI();
        }
        return cldKAccountAPI;
    }

    /**
     * Set listener for KAccount business
     * @param listener
     * @return 0 success; -1 repeat set listener
     */
    public int setCldKAccountListener(ICldKAccountListener listener) {
        // The first non-null registration wins; a later call leaves both this class and the
        // business layer unchanged and returns -1.
        int result = 0;
        if(null == this.listener) {
            this.listener = listener;
            // The business layer gets the same listener, so results it delivers itself and results
            // from the tasks below reach one receiver.
            CldBllKAccount.getInstance().setCldKAccountListener(listener);
        } else {
            CldLog.e("ols", "KAccount has Set a Listener!!!");
            result = -1;
        }
        return result;
    }

    /**
     * uninit
     */
    public void uninit() {
        // Delegates cleanup to the business layer; sessionInvalid also calls this on error 501
        // before notifying the listener.
        CldBllKAccount.getInstance().uninit();
    }

    /**
     * Register by send sms
     */
    public void registerBySms(final String password) {
        // Runs on the pool thread, so onRegBySms is called from that thread and not from the
        // caller's.
        CldOlsThreadPool.submit(new Runnable(){
            @Override
            public void run() {
                CldSapReturn errRes = CldBllKAccount.getInstance().registerBySms(password);
                // These defaults are reported when registration fails, so the listener sees kuid 0
                // and an empty login name unless errCode is 0.
                long kuid = 0;
                String loginName = "";
                if(0 == errRes.errCode) {
                    // On success the new account's kuid and login name are read back from the
                    // stored SMS-registration data and not from errRes.
                    kuid = CldDalKAccount.getInstance().getKuidRegSms();
                    loginName = CldDalKAccount.getInstance().getLoginNameRegSms();
                }
                if(null != listener) {    // 通知上层结果
                    listener.onRegBySms(errRes.errCode, kuid, loginName);
                }
            }
        });
    }

    /**
     * Login with loginName and password, special login status
     * @param loginName：phone/mail/username
     * @param password
     */
    public void login(final String loginName, final String password){
        CldOlsThreadPool.submit(new Runnable(){
            @Override
            public void run() {
                CldSapReturn errRes;
                // If either field is empty, no request is sent and the error result from
                // CldErrUtil.errDeal() is reported instead.
                if(!TextUtils.isEmpty(loginName) && 
                        !TextUtils.isEmpty(password)) {
                    String loginPwd;
                    // A password of exactly 32 characters is sent unchanged; any other length, for
                    // example 8 characters, is first passed through CldSapParser.MD5.
                    if(password.length() == 32) {
                        loginPwd = password;
                    }else {
                        loginPwd = CldSapParser.MD5(password);
                    }
                    // The stored password type is reused, and 0 (nothing stored) is replaced with
                    // 1 before the login request.
                    int pwdType = CldDalKAccount.getInstance().getPwdtype();
                    if(pwdType == 0) {
                        pwdType = 1;
                    }
                    errRes = CldBllKAccount.getInstance().login(loginName, loginPwd, pwdType);
                } else {
                    errRes = CldErrUtil.errDeal();
                }
                // On a successful login the user's Kbeans are requested before onLoginResult
                // fires, and the result is always tagged CldLoginType.LOGIN.
                if(0 == errRes.errCode) {
                    CldKPubAPI.getInstance().getUserKbeans();
                }
                if(null != listener) {    // 通知上层结果
                    listener.onLoginResult(errRes.errCode, CldLoginType.LOGIN);
                }
            }
        });
    }

    /**
     * 自动登录
     */
    public void startAutoLogin() {
        CldOlsThreadPool.submit(new Runnable(){
            @Override
            public void run() {
                // The business layer may call this callback once for each login-state change, and
                // each call is forwarded as onAutoLoginResult with the state and the error code.
                CldBllKAccount.getInstance().startAutoLogin(new CldBllKAccount.IAutoLoginListener() {
                    @Override
                    public void onLoginStateChange(int loginState, CldSapReturn errRes) {
                        if(null != listener) {
                            listener.onAutoLoginResult(loginState, errRes.errCode);
                        }
                    }
                });
            }
        } );
    }
    
    /*************** 二维码登录 *******************/
    /**
     * 登录前轮询pad登录状态，是否登录成功
     * @param guid 随机串
     */
    public void getLoginStatusByQRcode(final String guid) {
        CldOlsThreadPool.submit(new Runnable(){
            @Override
            public void run() {
                // The first query runs at once and its result is not sent to the listener; if it
                // already returns 0, the loop is skipped and no callback fires.
                CldSapReturn errRes = CldBllKAccount.getInstance().getLoginStatusByQRcode(guid);
                // Polling continues until a query returns errCode 0, with no other limit on the
                // number of rounds.
                while(0 != errRes.errCode ) {
                    try {
                        // Each round waits 15 seconds, re-queries, then reports that round's
                        // errCode, so a success arrives as a final callback with 0.
                        Thread.sleep(15000);
                        errRes = CldBllKAccount.getInstance().getLoginStatusByQRcode(guid);
                        if(null != listener) {
                            listener.onGetQRLoginStatusResult(errRes.errCode);
                        }
                        
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Sets the interrupt flag again so the pool thread stays marked as
                        // interrupted, and ends the polling without a further callback.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        });
    }

    /*************** 查询是否已经注册过 *******************/
    /**
     * 查询帐号是否注册过，结果由监听器返回
     * @param loginName
     */
    public void isRegisterUser(String loginName,ICldIsRegListener listener){
        // The result goes to the listener passed in here, not to the shared ICldKAccountListener.
        CldBllKAccount.getInstance().isRegisterUser(loginName,listener);
    }


    /*************** 用户信息 *******************/
    /**
     * 获取用户信息
     */
    public void getUserInfo(){
        // Runs in the business layer; this class sends no result of its own, and the interface
        // declares onGetUserInfoResult for it.
        CldBllKAccount.getInstance().getUserInfo();
    }
    
    /**
     * 获取用户信息
     * @param kuid : 被查询人KUID
     */
    public void getUserInfoByKuid(long kuid,ICldGetUIListener listener){
        // Looks up another user by kuid and returns the data through the given listener,
        // separately from the shared one.
        CldBllKAccount.getInstance().getUserInfoByKuid(kuid,listener);
    }

    /**
     * 修改个人资料
     * @param username
     * @param useralias
     * @param email
     * @param mobile
     * @param sex
     * @param photoData
     * @param pId
     * @param cId
     * @param dId
     * @param address
     */
    public void updateUserInfo(String username,String useralias,String email,String mobile,int sex,byte[] photoData,
            int pId,int cId,int dId,String address){
        CldBllKAccount.getInstance().updateUserInfo(username, useralias, email, mobile, sex, 
                photoData, pId, cId, dId, address);
    }

    /*************** 账号注冊、登錄 *******************/
    /**
     * 名称：个人注销
     */
    public void loginOut(){
        CldBllKAccount.getInstance().loginOut();
    }

    /**
     * 获取手机验证码
     * @param mobile :手机号码
     * @param bussinessCode : 业务码
     */
    public void getMobileVeriCode(String mobile,CldBussinessCode bussinessCode){
        // The third argument is null here; getVerCodeToReviseMobile uses the same call with the
        // currently bound number in that place.
        CldBllKAccount.getInstance().getMobileVeriCode(mobile, bussinessCode,null);
    }

    /**
     * 校验手机验证码
     * @param mobile : 
     * @param verifycode : 验证码：
     * @param bussinessCode : 业务码
     */
    public void checkMobileVeriCode(String mobile,String verifycode,CldBussinessCode bussinessCode){
        CldBllKAccount.getInstance().checkMobileVeriCode(mobile, verifycode, bussinessCode);
    }

    /**
     * 校验邮箱验证码
     * @param email : 
     * @param verifycode : 验证码：
     * @param bussinessCode : 业务码
     */
    public void checkEmailVeriCode(String email,String verifycode,CldBussinessCode bussinessCode){
        CldBllKAccount.getInstance().checkEmailVeriCode(email,verifycode,bussinessCode);
    }

    /**
     * 获取邮箱验证码
     * @param email ：邮箱
     * @param bussinessCode
     */
    public void getEmailVeriCode(String email,CldBussinessCode bussinessCode){
        CldBllKAccount.getInstance().getEmailVeriCode(email, bussinessCode);
    }
    
    /**
     * 修改手机时获取未绑定手机验证码
     * @param mobile 新手机号
     * @param oldmoble 已绑定的手机号
     */
    public void getVerCodeToReviseMobile(String mobile,String oldmoble) {
        // The business type is fixed to MODIFY_MOBILE, and the old bound number is passed along
        // with the new one.
        CldBllKAccount.getInstance().getMobileVeriCode(mobile, CldBussinessCode.MODIFY_MOBILE,oldmoble);
    }

    /**
     * 手机注册登录
     * @param mobile
     * @param password
     * @param verifyCode
     */
    public void register(String mobile,String password,String verifyCode){
        CldBllKAccount.getInstance().register(mobile,password,verifyCode);
    }

    /**
     * 手机 重置密码
     * @param mobile
     * @param newpwd
     * @param verifyCode
     */
    public void retrievePwdByMobile(String mobile,String newpwd, String verifyCode){
        CldBllKAccount.getInstance().retrievePwdByMobile(mobile,newpwd,verifyCode);
    }

    /**
     * 邮箱 重置密码
     * @param email
     * @param newpwd
     * @param verifycode
     */
    public void retrievePwdByEmail(String email,String newpwd,String verifycode){
        CldBllKAccount.getInstance().retrievePwdByEmail(email,verifycode,newpwd);
    }

    /**
     * 修改密码
     * @param oldPwd
     * @param newPwd
     */
    public void revisePwd(String oldPwd, String newPwd){
        CldBllKAccount.getInstance().revisePwd(oldPwd, newPwd);
    }

    /*************** 个人账户绑定 *******************/
    /**
     * 个人绑定手机
     * @param mobile 
     * @param verifycode
     */
    public void bindMobile(String mobile,String verifycode){
        CldBllKAccount.getInstance().bindMobile(mobile, verifycode);
    }
    
    /**
     * 个人绑定邮箱
     * @param email 
     * @param verifycode
     */
    public void bindEmail(String email,String verifycode){
        CldBllKAccount.getInstance().bindEmail(email, verifycode);
    }

    /**
     * 解除绑定手机
     * @param mobile
     * @param verifycode
     */
    public void unbindMobile(String mobile,String verifycode){
        CldBllKAccount.getInstance().unbindMobile(mobile, verifycode);
    }

    /**
     * 解除绑定邮箱
     * @param email
     * @param verifycode
     */
    public void unbindEmail(String email,String verifycode){
        CldBllKAccount.getInstance().unbindEmail(email, verifycode);
    }

    /**
     * 修改绑定手机
     * @param mobile
     * @param oldmobile
     * @param verifycode
     */
    public void reviseMobile(String mobile,String oldmobile,String verifycode){
        // Passes to the business method reviseMobileToSame with the new number, the old number and
        // the code, in that order.
        CldBllKAccount.getInstance().reviseMobileToSame(mobile, oldmobile, verifycode);
    }
    /**
     * 修改绑定邮箱
     * @param email
     * @param oldemail
     * @param verifycode
     */
    public void reviseEmail(String email,String oldemail,String verifycode){
        CldBllKAccount.getInstance().reviseEmail(email,oldemail,verifycode);
    }

    /*************** 特殊登录：临时账号、匿名账号 *******************/
    /**
     * 快速登录
     * @param mobile ： 快速登录手机号，如果没有手机号，传空
     * @param verifycode ：快速登录验证码，获取验证码传入空值
     */
    public void fastLogin(String mobile,String verifycode){
        // Per its documentation, an empty verification code requests a code and a filled one
        // completes the fast login.
        CldBllKAccount.getInstance().fastLogin(mobile,verifycode);
    }

    /**
     * 获取特殊登录账号状态
     * @return : 用户信息中的账号状态
     */
    public int getSpecialLoginStatus(){
        // Reads the status from the cached user info, so it is only as current as the last
        // user-info load.
        return CldDalKAccount.getInstance().getCldUserInfo().getStatus();
    }


    /**
     * 密码修改（临时账号）
     * @param newPwd
     */
    public void revisePwdByFastPwd(String newPwd){
        CldBllKAccount.getInstance().revisePwdByFastPwd(newPwd);   
    }
    
    /*************** 生成二维码 *******************/
    /**
     * 获取二维码值
     * @return
     */
    public String getQRcodeValue() {
        // The ns parameter is 1 when CldPhoneNet reports a connection and 0 otherwise.
        int ns = 1;
        if (!CldPhoneNet.isNetConnected())
            ns = 0;
        // Joins the stored guid, the network flag and the app type from CldOlsEnv into the QR
        // payload; with guid G, no network and app type 3, the result ends in p=G&ns=0&apptype=3.
        return "cldqr://f=l&p=" + CldDalKAccount.getInstance().getGuid() + "&ns=" + ns +"&apptype=" +CldOlsEnv.getInstance().getApptype();
    }
    /**
     * 获取二维码图片
     * @param QRsideLength ：图片边长
     */
    public void getQRcode(int QRsideLength){
        // Only the side length is given here; the result is reported to the listener through
        // onGetQRcodeResult.
        CldBllKAccount.getInstance().getQRcode(QRsideLength);
    }
    
    /**
     * pad扫二维码登录
     * @param guid
     */
    public void loginByQRcode(String guid,IQRLoginResultListener qrlistener) {
        // The result goes to the given IQRLoginResultListener and not to the shared listener.
        CldBllKAccount.getInstance().loginByQRcode(guid,qrlistener);
    }
    
    /*************** 第三方登录 ********************/
    /**
     * @param openid ： qq或微信openid
     */
    public void thirdLogin(String openid,CldThirdLoginType type){
        // The openid comes from the third-party provider; the business layer turns type into the
        // integer from CldThirdLoginType.valueOf.
        CldBllKAccount.getInstance().thirdLogin(openid,type);
    }
    /**
     * 
     * @return 当前登录用户类型，未登录返回0
     */
    public int getLoginType(){
        // 0 means not logged in; otherwise it is the stored password type, the same value login
        // reuses as pwdType.
        int loginType = 0;
        if(isLogined()){
            loginType = CldDalKAccount.getInstance().getPwdtype();
        }
        return loginType;
    }

    /**
     * 500：重新登录；501：注销并通知上层session失效
     *@param errCode
     */
    public void sessionInvalid(int errCode, int bussiness) {
        // 500 triggers a silent re-login, 501 clears the account state and then tells the listener
        // which business failed, and any other code is ignored.
        if(errCode == 500 ){
            CldBllKAccount.getInstance().sessionRelogin();
        }else if(errCode == 501){
            // Cleanup runs before onInValidSession, so a listener that reads account state in the
            // callback sees the state after uninit.
            uninit();
            if(null != listener) {
                listener.onInValidSession(bussiness);
            }
        }
    }

    /**
     * 获取kuid
     * @return ：kuid
     */
    public long getKuid() {
        return CldDalKAccount.getInstance().getKuid();
    }

    /**
     * Same value as getKuid; kept as another name for callers.
     */
    public long getKuidLogin() {
        return getKuid();
    }

    /**
     * Same value as getKuid; kept as another name for callers.
     */
    public long getKuid_login() {
        return getKuid();
    }

    /**
     * Read from CldOlsEnv, not from the account data.
     */
    public int getBusinessid() {
        return CldOlsEnv.getInstance().getBussinessid();
    }

    /** 验证码, bussinessType as the server knows it (101..106). */
    public void getVerifyCode(String mobile, int bussinessType) {
        // Converts the server code with CldBussinessCode.value, so 102 to 104 resolve to the
        // mobile variants; a code outside 101..106 resolves to null, and that null is what gets
        // passed on.
        getMobileVeriCode(mobile, CldBussinessCode.value(bussinessType));
    }

    /** 重置密码 with a mobile verification code. */
    public void retrievePwd(String mobile, String newPwd, String verifyCode) {
        // Same as retrievePwdByMobile, which uses the argument order mobile, new password, code.
        retrievePwdByMobile(mobile, newPwd, verifyCode);
    }

    /** 设置新密码 of a temporary (fast login) account. */
    public void setNewPwd(String newPwd) {
        // Same as revisePwdByFastPwd, for accounts created by fast login.
        revisePwdByFastPwd(newPwd);
    }

    /** 设备注册, when the device has no duid yet. */
    public void deviceRegister() {
        CldOlsThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the thread pool and passes null to initDuid; no result is reported to
                // the listener from here.
                CldBllKAccount.getInstance().initDuid(null);
            }
        });
    }

    /** 沿途的K友 along the road uids. */
    public void getRoadKFellows(String uids, final CldKAccount.KFellowListener fellowListener) {
        // Delegates to the position business layer with 0 as its first argument, and converts its
        // result in the callback below.
        CldBllKPosition.getInstance().getRoadKFellows(0, uids, new CldKPositionAPI.ICldRoadKFellowListener() {
            @Override
            public void onGetRoadKFellowsResult(int errCode, List<CldSapKPParm.CldKFellow> fellows) {
                // Each position-layer fellow is copied field by field (coordinates, kuid, name,
                // speed, direction) into the account-layer KFellow type that this listener
                // expects.
                List<CldSapKAParm.KFellow> list = new ArrayList<CldSapKAParm.KFellow>();
                for (CldSapKPParm.CldKFellow f : fellows) {
                    CldSapKAParm.KFellow k = new CldSapKAParm.KFellow();
                    k.setX(f.getX());
                    k.setY(f.getY());
                    k.setKuid(f.getKuid());
                    k.setKuName(f.getKuName());
                    k.setSpeed(f.getSpeed());
                    k.setDirection(f.getDirection());
                    list.add(k);
                }
                if (fellowListener != null) {
                    // The count passed is the size of the converted list, so it always equals the
                    // number of input fellows.
                    fellowListener.gotKFellows(errCode, list.size(), list);
                }
            }
        });
    }

    /**
     * 获取session
     * @return ：session
     */
    public String getSession() {
        return CldDalKAccount.getInstance().getSession();
    }
    
    /**
     * 获取duid
     * @return ：duid
     */
    public long getDuid() {
        return CldDalKAccount.getInstance().getDuid();
    }

    /**
     * 获取loginpwd
     * @return ：loginpwd
     */
    public String getLoginPwd() {
        return CldDalKAccount.getInstance().getLoginPwd();
    }
    
    /**
     * 获取登录用户名
     * @return
     */
    public String getLoginName() {
        return CldDalKAccount.getInstance().getLoginName();
    }
    
    /**
     * 获取用户名
     * @return
     */
    public String getUserName() {
        // Taken from the cached user info, which can differ from the login name returned by
        // getLoginName.
        return CldDalKAccount.getInstance().getCldUserInfo().getUserName();
    }
    
    public long getSvrTime(){
        // The server time comes from the business layer, not from the stored account data.
        return CldBllKAccount.getInstance().getSvrTime();
    }
    
    /**
     * 获取注册登录的登录名
     * @return
     */
    public String getLoginNameRegSms() {
        return CldDalKAccount.getInstance().getLoginNameRegSms();
    }
    
    public String getLoginNameReg() {
        return CldDalKAccount.getInstance().getLoginNameReg();
    }
    
    public boolean isLogined() {
        // Only LOGIN_DONE counts; LOGIN_DOING and any unknown status, which value maps to
        // LOGIN_NONE, return false.
        return getLoginStatus() == CldLoginStatus.LOGIN_DONE;
    }

    public void cleanKuid() {
        // Sets only the stored kuid to 0; the session, password and login name are left alone, and
        // each has its own clean method below.
        CldDalKAccount.getInstance().setKuid(0);
    }

    public void cleanSession() {
        // Sets only the stored session to an empty string.
        CldDalKAccount.getInstance().setSession("");
    }

    public void cleanPassword() {
        // Sets only the stored login password to an empty string.
        CldDalKAccount.getInstance().setLoginPwd("");
    }

    public void cleanLoginName() {
        // Sets only the stored login name to an empty string.
        CldDalKAccount.getInstance().setLoginName("");
    }

    /**
     * 获取绑定手机号码，没有绑定返回空字符串
     * @return
     */
    public String getBindMobile() {
        String mobile= "";
        // Returns the empty string when not logged in, and also when the mobileBind flag is
        // anything other than 1.
        if(isLogined()) {
            CldSapKAParm.CldUserInfo cldUserInfo = CldDalKAccount.getInstance().getCldUserInfo();
            int mobileBinded = cldUserInfo.getMobileBind();
            if(mobileBinded == 1) {
                mobile = cldUserInfo.getMobile();
            }
        }
        return mobile;
    }
    
    /**
     * 获取绑定邮箱，没有绑定返回空字符串
     * @return
     */
    public String getBindEmail() {
        String email = "";
        if(isLogined()) {
            CldSapKAParm.CldUserInfo cldUserInfo = CldDalKAccount.getInstance().getCldUserInfo();
            // Same rule as getBindMobile: the email is returned only while logged in and only when
            // emailBind is 1.
            int mailBinded = cldUserInfo.getEmailBind();
            if(mailBinded == 1) {
                email = cldUserInfo.getEmail();
            }
        }
        return email;
    }

    /**
     * 获取当前登录状态
     * @return
     */
    public CldLoginStatus getLoginStatus() {
        // The business layer reports an int, which is mapped to the enum; for example 2 maps to
        // LOGIN_DONE and 7 maps to LOGIN_NONE.
        return CldLoginStatus.value(CldBllKAccount.getInstance().getLoginStatus());
    }
    
    /**
     * 获取详细用户信息
     * @return
     */
    public CldSapKAParm.CldUserInfo getUserInfoDetail() {
        // Returns the cached user-info object from the data layer without a network call.
        return CldDalKAccount.getInstance().getCldUserInfo();
    }

    /**************** 自有账号相关模块 回调接口 ****************/
    public interface ICldKAccountListener {
        /**
         * 注册用户结果返回
         * @param errCode
         * @param kuid
         * @param loginName 用户登录名（手机号）
         */
        void onRegister(int errCode,long kuid, String loginName);
        /**
         * 验证码提交结果返回
         * @param errCode
         * @param kuid
         * @param loginName :用户登录名（手机号/邮箱/用户名）
         */
        void onRegBySms(int errCode,long kuid, String loginName);
        /**
         *@param errCode 0 成功;<0失败
         *@param bussinessCode 业务码
         */
        void onGetMobileVeriCode(int errCode,CldBussinessCode bussinessCode);
        /**
         *@param errCode 0 成功;<0失败
         *@param bussinessCode 业务码
         */
        void onCheckMobileVeriCode(int errCode,CldBussinessCode bussinessCode);
        /**
         *@param errCode 0 成功;<0失败
         *@param bussinessCode 业务码
         */
        void onCheckEmailVeriCode(int errCode,CldBussinessCode bussinessCode);
        /**
         *@param errCode 0 成功;<0失败
         *@param bussinessCode 业务码
         */
        void onGetEmailVeriCode(int errCode,CldBussinessCode bussinessCode);
        /**
         *@param errCode 0 成功;<0失败
         */
        void onRetrievePwdByMobile(int errCode);
        /**
         *@param errCode 0 成功;<0失败
         */
        void onRetrievePwdByEmail(int errCode);
        /**
         *@param errCode 0 成功;<0失败
         */
        void onGetUserInfoResult(int errCode);
        
        /**
         *@param errCode 0 成功;<0失败
         */
        void onUpdateUserInfo(int errCode);
        /**
         *@param errCode 0 成功;<0失败
         */
        void onLoginResult(int errCode, CldLoginType loginType);
        /**
         *@param errCode 0 成功;<0失败
         *@param loginState 
         */
        void onAutoLoginResult(int loginState,int errCode);
        /**
         *@param errCode
         */
        void onGetQRcodeResult(int errCode);
        /**
         *@param errCode 0 登录成功;<0失败
         */
        void onGetQRLoginStatusResult(int errCode);
        
        /**
         *@param errCode 0 成功;<0,失败 
         */
        void onLoginOutResult(int errCode);
        
        /**
         *@param errCode 0 成功;<0失败
         */
        void onRevisePwd(int errCode);
        
        /**
         * @param errCode 0 成功;<0失败
         */
        void onBindMobile(int errCode);
        /**
         *@param errCode 0 成功;<0失败
         */
        void onBindEmail(int errCode);

        /**
         * session过期 重新登陆失败
         * bussiness userError
         */
        void onInValidSession(int bussiness);
        
        /**
         *@param errCode 0 成功;<0失败
         */
        void onUnbindMobile(int errCode);
        /**
         *@param errCode 0 成功;<0失败
         */
        void onUnbindEmail(int errCode);
        /**
         *@param errCode 0 成功;<0失败
         */
        void onUpdateMobile(int errCode);
        /**
         *@param errCode 0 成功;<0失败
         */
        void onUpdateEmail(int errCode);
        
        /**
         *@param errCode 0 成功;<0失败
         */
        void onRevisePwdByFastLogin(int errCode);
    }
    
    /**
     * Receives the result of isRegisterUser, including the kuid and login name when the account
     * exists.
     */
    public interface ICldIsRegListener {
        void onResult(int errCode,boolean isRegister,long kuid, String loginName);
    }

    /**
     * Receives the result of getUserInfoByKuid together with the fetched user info.
     */
    public interface ICldGetUIListener {
        void onGetUserInfo(int errCode,CldSapKAParm.CldUserInfo userInfo);
    }
    /**
     * Receives the result of loginByQRcode.
     */
    public interface IQRLoginResultListener {
        void onLoginByQRcodeResult(int errCode);
    }
    /**
     * Passed to onLoginResult to say which kind of login produced the result; login always reports
     * LOGIN.
     */
    public enum CldLoginType {
        LOGIN,
        FASTLOGIN,
        THIRDLOGIN
    }
    
    /**
     * Business types for verification codes; mobile and email variants of the same action share
     * one server code.
     */
    public enum CldBussinessCode {
        REGISTER,BIND_MOBILE,BIND_EMAIL,MODIFY_MOBILE,MODIFY_EMAIL,
        UNBIND_MOBILE,UNBIND_EMAIL,RESET_PWD,FAST_LOGIN;
        
        /**
         * Static helper that returns an int, separate from the built-in valueOf(String); it maps
         * to server codes 101..106, for example UNBIND_EMAIL gives 104.
         */
        public static int valueOf(CldBussinessCode bussinessCode) {
            int result = 0;
            switch ( bussinessCode ) {
                case REGISTER:
                    result = 101;
                    break;
                case BIND_MOBILE:
                case BIND_EMAIL:
                    result = 102;
                    break;
                case MODIFY_MOBILE:
                case MODIFY_EMAIL:
                    result = 103;
                    break;
                case UNBIND_MOBILE:
                case UNBIND_EMAIL:
                    result = 104;
                    break;
                case RESET_PWD:
                    result = 105;
                    break;
                case FAST_LOGIN:
                    result = 106;
                    break;
                default:
                    break;
               }
            return result;
        }

        /**
         * Inverse of the int mapping that returns only mobile variants for shared codes, so
         * MODIFY_EMAIL maps to 103 and back to MODIFY_MOBILE; an unlisted code returns null.
         */
        public static CldBussinessCode value(int bussinessCode) {
            CldBussinessCode result = null;
            switch ( bussinessCode ) {
                case 101:
                    result = REGISTER;
                    break;
                case 102:
                    result = BIND_MOBILE;
                    break;
                case 103:
                    result = MODIFY_MOBILE;
                    break;
                case 104:
                    result = UNBIND_MOBILE;
                    break;
                case 105:
                    result = RESET_PWD;
                    break;
                case 106:
                    result = FAST_LOGIN;
                    break;
                default:
                    break;
               }
            return result;
        }
    }
    
    /**
     * Third-party login providers that thirdLogin accepts.
     */
    public enum CldThirdLoginType {
        QQLOGIN,WEIXLOGIN,SINALOGIN;
        /**
         * Maps QQLOGIN, WEIXLOGIN and SINALOGIN to 1, 2 and 3; no mapping back from int is
         * defined.
         */
        public static int valueOf(CldThirdLoginType cldThirdLoginType) {
            int result = 0;
            switch ( cldThirdLoginType ) {
                case QQLOGIN:
                    result = 1;
                    break;
                case WEIXLOGIN:
                    result = 2;
                    break;
                case SINALOGIN:
                    result = 3;
                    break;
                default:
                    break;
               }
            return result;
        }
    }

    /**
     * Login states reported by the business layer as the ints 0, 1 and 2.
     */
    public enum CldLoginStatus {
        LOGIN_NONE,LOGIN_DOING,LOGIN_DONE;
        
        /**
         * Maps each state to its integer code, which matches its position in the enum.
         */
        public static int valueOf(CldLoginStatus cldLoginStatus) {
            int result = 0;
            switch ( cldLoginStatus ) {
                case LOGIN_NONE:
                    result = 0;
                    break;
                case LOGIN_DOING:
                    result = 1;
                    break;
                case LOGIN_DONE:
                    result = 2;
                    break;
                default:
                    break;
               }
            return result;
        }

        public static CldLoginStatus value(int loginStatus) {
            // Starts from LOGIN_NONE and keeps it for any code outside 0..2, so an unknown status
            // never reads as logged in.
            CldLoginStatus result = CldLoginStatus.LOGIN_NONE;
            switch ( loginStatus ) {
                case 0:
                    result = CldLoginStatus.LOGIN_NONE;
                    break;
                case 1:
                    result = CldLoginStatus.LOGIN_DOING;
                    break;
                case 2:
                    result = CldLoginStatus.LOGIN_DONE;
                    break;
                default:
                    result = CldLoginStatus.LOGIN_NONE;
                    break;
               }
            return result;
        }
    }
}
