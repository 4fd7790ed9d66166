/*
 * Sets up the online-services module through a lazily created singleton. initBaseEnv stores base
 * parameters and loads default configuration. updateBaseEnv stores app and map versions, then
 * starts online initialisation. That step registers a network response listener and sets up keys
 * for several modules, with device id and server time chained after the account key. A one-shot
 * timer and a pool task then fetch type codes, activities and updated configuration, and the
 * caller's listener is handed to the account and config modules.
 */
package com.belbetra.ols.base;

import android.os.Environment;

import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.ols.bll.CldBllKAccount;
import com.belbetra.ols.bll.CldBllKCallNavi;
import com.belbetra.ols.bll.CldBllKConfig;
import com.belbetra.ols.bll.CldBllKLogo;
import com.belbetra.ols.bll.CldBllKMessage;
import com.belbetra.ols.bll.CldBllKPosition;
import com.belbetra.ols.bll.CldBllKPub;
import com.belbetra.ols.sap.CldSapKWeather;
import com.belbetra.ols.tools.CldNetResponeListener;
import com.belbetra.ols.tools.CldOlsThreadPool;

import java.util.Timer;
import java.util.TimerTask;

/**
 * oms模块的初始化工作
 */
public class CldOlsBase {
    // 私有
    private static CldOlsBase cldOlsBase;

    /**
     * @Title: getInstance
     * @Description: 获得CldOlsBase实例
     */
    public static CldOlsBase getInstance() {
        // Creates the instance on the first call and returns that same instance on later calls.
        if (cldOlsBase == null) {
            cldOlsBase = new CldOlsBase();
        }
        return cldOlsBase;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private CldOlsBase() {
    }

    /**
     * 初始化
     */
    public void initBaseEnv(CldOlsBaseParam param) {
        // The callback runs when the environment reports a version update, and it clears locally
        // stored configuration.
        CldOlsEnv.getInstance().initBaseEnv(param, new CldOlsEnv.ICldOlsVerUpdateListener() {

            @Override
            public void onUpdateVer() {

                CldBllKConfig.getInstance().cleanLocConfig();

            }

        });

        // Runs after the environment parameters are stored.
        CldKConfigAPI.getInstance().initDefConfig();

    }

    /**
     * @Title: updateBaseEnv
     * @Description: 更新环境参数并初始化在线参数
     */
   public void updateBaseEnv(CldOlsUpdateParam param, ICldOlsBaseInitListener listener){
	   // The new versions are stored before any online initialisation request starts.
	   CldOlsEnv.getInstance().updateBaseEnv(param);
       initOnlineParam(listener);
   }
   
    /**
     * @Title: uninit
     */
    public void uninit() {

    }

    /**
     * 初始化在线参数*/
    private void initOnlineParam(final ICldOlsBaseInitListener listener) {
        // 网络请求对象初始化
        CldHttpClient.setReponseListener(new CldNetResponeListener());
        // Device id and server time are requested only inside this callback, after the account key
        // setup reports its result.
        CldBllKAccount.getInstance().initKey(new ICldOlsInitListener() {

            @Override
            public void onInitReslut() {
                CldBllKAccount.getInstance().initDuid(listener);
                CldBllKAccount.getInstance().initSvrTime();
            }

        });
        // These modules set up their keys with no completion callback.
        CldBllKMessage.getInstance().initKey(null);
        CldBllKCallNavi.getInstance().initKey(null);
        CldBllKPosition.getInstance().initKey(null);
        CldBllKPub.getInstance().initKey(null);
        CldSapKWeather.initKey();

        // 3s后从服务器下载typecode文件并获取活动列表
        Timer timer = new Timer();
        // Each call creates a new Timer, and this task runs once on that timer's thread after 3000
        // ms.
        timer.schedule(new TimerTask() {
            public void run() {
                CldBllKConfig.getInstance().downLoadTypeCodeFile();
                CldBllKLogo.getInstance().getActivityLst();
            }

        }, 3000);

        // 下载更新配置
        CldOlsThreadPool.submit(new Runnable() {

            @Override
            public void run() {
                // Runs on a pool thread, so the configuration update does not block the caller.
                CldBllKConfig.getInstance().updateCofig(listener);

            }
        });

    }

    /**
     * oms初始化完成接口
     */
    public interface ICldOlsInitListener {
        void onInitReslut();

    }
    public interface ICldOlsBaseInitListener {
        /**更新配置*/
    	public void onUpdateConfig();
        void onInitDuid();

    }
    public static class CldOlsBaseParam{
       
        public boolean isTestVersion = false;// 是否测试版本
        public int apptype = 1;// 应用类型
        public String appname = "";// 应用名称
        public int bussinessid = 1;
        public int appid = 9;// 应用id
        public int osType = 1;// 操作系统类型
        public int cid = 1;// 渠道Id
        /**
         * Evaluated when the parameter object is created, turning the external storage directory
         * into a path string.
         */
        public String appPath = "" +  Environment.getExternalStorageDirectory();
        public boolean isAccCallMobile=true;//是否账户呼叫派单手机号,默认true

    }
    // 更新参数
    public static class CldOlsUpdateParam {
        public String appver = "";
        public String mapver = "";
    }
}
