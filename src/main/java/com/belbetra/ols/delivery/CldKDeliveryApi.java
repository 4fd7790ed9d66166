/*
 * Gives a single shared entry point for delivery-monitoring operations: adding, deleting and
 * revising monitor authorizations and loading the monitor list. Each operation goes through
 * dealAfterAuth, which checks account login and a delivery auth flag held by CldDalKDelivery
 * before handing the work to CldBllKDelivery. Failures are reported back through the caller's
 * listener with an integer result code. init can be called up front so that later operations find
 * the auth flag already set.
 */
package com.belbetra.ols.delivery;

import com.belbetra.log.CldLog;
import com.belbetra.ols.api.CldKAccountAPI;

import java.util.List;

public class CldKDeliveryApi {

    /**
     * Created lazily by getInstance and reused on every later call.
     */
    private static CldKDeliveryApi cldKDeliveryApi;


    private String TAG = "ols_delivery";

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private CldKDeliveryApi(){
    }

    /**
     * hy auth init
     */
    public void init(){
        // A logged-out user has any earlier auth flag cleared, but the loginAuth request below is
        // still sent. Its result is only logged, not returned to the caller.
        if(!CldKAccountAPI.getInstance().isLogined()) {
            CldDalKDelivery.getInstance().setLoginAuth(false);
        }
        CldBllKDelivery.getInstance().loginAuth(new ICldDeliveryResultListener() {
            @Override
            public void onGetResult(int result) {
                if(result == 0){
                    CldLog.d(TAG,"hy auth success!");
                }else{
                    CldLog.d(TAG,"hy auth failed!");
                }
            }
        });
    }


    /**
     * 添加监管信息
     * @param monitorInfo 受监管人手机号
     * @param userInfo 自定义标识
     * @param timeOut 超时设置
     */
    public void addMonitorAuth(final String monitorInfo,
                               final String userInfo,
                               final CldKDeliveryParam.CldAuthTimeOut timeOut,
                               final ICldDeliveryResultListener listener){
        // On success the business layer reports through the same listener. On an auth failure,
        // failedDeal passes the code straight to it, so the caller gets exactly one callback
        // either way.
        dealAfterAuth(new ICldDealAuth() {
            @Override
            public void toDeal() {
                CldBllKDelivery.getInstance().addMonitorAuth(monitorInfo,userInfo,
                        timeOut,listener);
            }

            @Override
            public void failedDeal(int result) {
                if(listener != null){
                    listener.onGetResult(result);
                }
            }
        });

    }



    /**
     * 删除监管
     */
    public void delMonitorAuth(final String monitorId,
                               final ICldDeliveryResultListener listener){
        dealAfterAuth(new ICldDealAuth() {
            @Override
            public void toDeal() {
                CldBllKDelivery.getInstance().delMonitorAuth(monitorId,listener);
            }

            @Override
            public void failedDeal(int result) {
                if(listener != null){
                    listener.onGetResult(result);
                }
            }
        });

    }

    /**
     * 修改监管超时
     * @param monitorId 监管Id
     * @param timeOut 授权时间
     */
    public void reviseMonitorAuthTimeOut(final String monitorId,
                                         final CldKDeliveryParam.CldAuthTimeOut timeOut,
                                         final ICldDeliveryResultListener listener){
        dealAfterAuth(new ICldDealAuth() {
            @Override
            public void toDeal() {

                CldBllKDelivery.getInstance().reviseMonitorAuthTimeOut(monitorId,timeOut,listener);
            }

            @Override
            public void failedDeal(int result) {
                if(listener != null){
                    listener.onGetResult(result);
                }
            }
        });

    }


    /**
     * 修改监管userinfo
     * @param monitorId 监管Id
     * @param userInfo 自定义信息
     */
    public void reviseMonitorAuthMark(final String monitorId,
                                      final String userInfo,
                                      final ICldDeliveryResultListener listener){
        dealAfterAuth(new ICldDealAuth() {
            @Override
            public void toDeal() {
                CldBllKDelivery.getInstance().reviseMonitorAuthMark(monitorId,userInfo,listener);
            }

            @Override
            public void failedDeal(int result) {
                if(listener != null){
                    listener.onGetResult(result);
                }
            }
        });

    }




    /**
     * 获取监管列表
     */
    public void initMonitorAuthList(final ICldDeliveryMonitorListener listener){
        // An auth failure reports a null list, so callers must check for null before reading
        // monitorInfoList.
        dealAfterAuth(new ICldDealAuth() {
            @Override
            public void toDeal() {
                CldBllKDelivery.getInstance().getMonitorAuthList(listener);
            }

            @Override
            public void failedDeal(int result) {
                if(listener != null){
                    listener.onGetResult(result,null);
                }
            }
        });

    }


    /**
     * 获取当前监管列表
     */
    public List<CldKDeliveryParam.CldMonitorAuth> getMonitorAuthList(){
        // Returns whatever the data layer currently holds, with no login or auth check and no
        // request. It reflects a load only after initMonitorAuthList has completed.
        return CldDalKDelivery.getInstance().getMonitorAuthLst();
    }


    /**
     * Decides which callback runs, and only one of the two ever does. Logged out gives
     * failedDeal(20001). Logged in with the auth flag set runs toDeal at once, on the caller's
     * thread. Logged in without the flag first requests auth; a result of 0 then runs toDeal,
     * while any other code, for example 5, goes to failedDeal(5).
     */
    private void dealAfterAuth(ICldDealAuth listener){
        if(!CldKAccountAPI.getInstance().isLogined()) {
            CldDalKDelivery.getInstance().setLoginAuth(false);
            // The flag is cleared so that a later login forces a fresh auth request instead of
            // trusting a stale flag.
            if(listener != null){
                // not logged in
                listener.failedDeal(20001);
            }
        } else if(CldDalKDelivery.getInstance().isLoginAuth()){
            if (listener != null) {
                listener.toDeal();
            }
        }else{
            // Here the operation runs inside the auth callback, so it finishes after dealAfterAuth
            // has returned.
            CldBllKDelivery.getInstance().loginAuth(new ICldDeliveryResultListener() {
                @Override
                public void onGetResult(int result) {
                    if(result  == 0){
                        if (listener != null) {
                            listener.toDeal();
                        }
                    }else{
                        if(listener != null){
                            listener.failedDeal(result);
                        }
                    }
                }
            });
        }
    }

    /**
     * A result of 0 means success in every place this file tests it.
     */
    public interface ICldDeliveryResultListener{

        /**
         * 获取结果
         */
        void onGetResult(int result);
    }

    /**
     * The list is null whenever the auth gate fails.
     */
    public interface ICldDeliveryMonitorListener{

        /**
         * 获取结果
         */
        void onGetResult(int result, List<CldKDeliveryParam.CldMonitorAuth> monitorInfoList);
    }

    /**
     * Splits an operation into work to run once auth is confirmed and the handling of a failure
     * code.
     */
    public interface ICldDealAuth{


        /**
         * 处理
         */
        void toDeal();

        /**
         * 失败处理
         */
        void failedDeal(int result);

    }


    /**
     * The instance is built on the first call; later calls return that same object.
     */
    public static CldKDeliveryApi getInstance(){
        if(cldKDeliveryApi == null){
            cldKDeliveryApi = new CldKDeliveryApi();
        }
        return cldKDeliveryApi;
    }


}
