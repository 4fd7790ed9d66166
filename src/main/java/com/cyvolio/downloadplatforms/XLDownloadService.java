/*
 * Runs the download engine as an Android foreground Service. onCreate reads the api key from
 * manifest meta-data and the app label, builds an XLDownloadClient, starts the report manager,
 * network monitoring, the foreground notification and storage. Most public methods delegate to
 * that client, so they depend on onCreate having run. Connectivity broadcasts are reduced to a
 * network type, which is pushed into the client and then to an optional external listener.
 * onDestroy stops the foreground state, uninitializes the client and unregisters the receiver.
 */
package com.cyvolio.downloadplatforms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.cyvolio.downloadplatforms.db.DownloadInfoDao;
import com.cyvolio.downloadplatforms.util.CommonUtils;
import com.cyvolio.downloadplatforms.util.PreferenceStore;
import com.cyvolio.downloadplatforms.util.ReportManager;
import com.cyvolio.downloadplatforms.callback.OnDownloadServiceConnListener;
import com.cyvolio.downloadplatforms.callback.OnNetWorkChangedListener;
import com.cyvolio.downloadplatforms.callback.OnRunningTasksListener;
import com.cyvolio.downloadplatforms.interfaces.IXLDownloadClient;
import com.cyvolio.downloadplatforms.interfaces.IXLDownloadService;

/**
 * 下载服务类
 */
public class XLDownloadService extends Service implements IXLDownloadService {
    /**
     * 日志tag
     */
    private static final String TAG = XLDownloadService.class.getSimpleName();

    /**
     * api_key的meta_key
     */
    private static final String XUNLEI_API_KEY = "xunlei_api_key";

    /**
     * 下载客户端
     */
    private DownloadClient mDownloadClient;

    /**
     * apiKey
     */
    private String mApiKey;

    /**
     * 用户app的name
     */
    private String mAppName;

    /**
     * 网络监听类
     */
    private NetworkMonitorReceiver mNetworkMonitorReceiver;

    /**
     * 外部监听类
     */
    private OnNetWorkChangedListener mOnNetWorkChangedListener;

    /**
     * 本地binder
     */
    private LocalBinder binder;

    // 外部使用的接口<start>

    @Override
    public IXLDownloadClient getXLDownloadClient() {
        // Returns the client built in onCreate; it is null before onCreate.
        return mDownloadClient;
    }

    /**
     * Delegates to the client, so it must be called after onCreate has assigned mDownloadClient.
     */
    @Override
    public void setDownloadServiceListener(OnDownloadServiceConnListener listener) {
        mDownloadClient.setDownloadServiceConnListener(listener);
    }

    /**
     * Clears the connection listener held by the client rather than by the service.
     */
    @Override
    public void removeDownloadServiceConnListener() {
        mDownloadClient.removeDownloadServiceConnListener();
    }

    /**
     * The running-task listener is also stored in the client, not in the service.
     */
    @Override
    public void setOnRunningTaskListener(OnRunningTasksListener onRunningTasksListener) {
        mDownloadClient.setOnRunningTaskListener(onRunningTasksListener);
    }

    /**
     * This listener is kept on the service itself, because the network callback in
     * startNetworkMonitor reads it after updating the client.
     */
    @Override
    public void setNetWorkChangedListener(OnNetWorkChangedListener listener) {
        mOnNetWorkChangedListener = listener;
    }

    // 外部使用的接口<end>

    @Override
    public void onCreate() {
        // 1.读取Metadata
        loadMetaData();

        // 2.读取当前app名字
        loadAppName();

        // 3.创建下载客户端
        mDownloadClient = new XLDownloadClient(this);

        // 4.实例出binder
        binder = new LocalBinder();

        // 5.初始化统计
        ReportManager.getInstance(getApplicationContext()).init();

        // 6.开始监听网络变化
        startNetworkMonitor();

        // 7.设置Service为前台服务
        startForeground(ID_FOREGROUD, buildForegroundNotification());

        // 8.初始化存储
        DownloadInfoDao.init(this);

        // 9.获取通用信息
        CommonUtils.deviceInfo = CommonUtils.getDeviceInfo(this.getApplicationContext());
    }

    /**
     * 创建前台服务通知
     */
    private Notification buildForegroundNotification() {
        // Before Android O no channel is required, so a bare Notification is enough for
        // startForeground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification();
        }
        // The channel is labelled with the app name loaded earlier, which is why loadAppName runs
        // before startForeground in onCreate; IMPORTANCE_LOW keeps the notification silent.
        NotificationChannel channel = new NotificationChannel(FOREGROUND_CHANNEL_ID, mAppName,
                NotificationManager.IMPORTANCE_LOW);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with the same id does not add a duplicate, so
        // repeated service starts are harmless here.
        nm.createNotificationChannel(channel);
        // The app's own launcher icon is used as the small icon, which a notification built with
        // Notification.Builder is expected to set.
        return new Notification.Builder(this, FOREGROUND_CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .build();
    }

    /**
     * 读取Metadata信息
     */
    private void loadMetaData() {
        // Reads the manifest meta-data entry named by XUNLEI_API_KEY; this is the first step of
        // onCreate, so a missing key stops the service before any client is built.
        mApiKey = CommonUtils.readMetaData(getApplicationContext(), XUNLEI_API_KEY);
        if (mApiKey == null) {
            // Throwing here makes service creation fail outright instead of initializing the
            // engine without an api key.
            throw new RuntimeException("请在Manifest.xml文件中填写'" + XUNLEI_API_KEY + "'");
        }
    }

    /**
     * 读取AppName
     */
    private void loadAppName() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        // The label comes from PackageManager, so it reflects android:label in the manifest.
        mAppName = getPackageManager().getApplicationLabel(applicationInfo).toString();
        if (mAppName == null) {
            throw new RuntimeException("请在Manifest.xml文件中填写'android:label'");
        }
    }

    /**
     * 初始化下载服务
     *
     * @return 错误码
     */
    @Override
    public int initDownloadServices() {

        // 用户是否第一次启动
        firstInstallReport();

        // api_key: 从Metadata读取
        // pkg: 用户包名
        // name: 用户应用名
        int errorcode = mDownloadClient.initDownloadService(mApiKey, getPackageName(), mAppName);
        // The engine's error code is passed back unchanged, and firstInstallReport has already run
        // whatever the code is.
        return errorcode;
    }

    /**
     * 反初始化下载服务
     *
     * @return 错误码
     */
    @Override
    public int uninitDownloadServices() {
        // Returns the engine's uninit error code unchanged.
        return mDownloadClient.uninitDownloadService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the LocalBinder created in onCreate, which local clients cast in order to reach
        // this service instance.
        return binder;
    }

    @Override
    public void onDestroy() {
        // The order is: drop the foreground notification, shut the engine down, then unregister
        // the receiver that startNetworkMonitor registered.
        stopForeground(true);
        mDownloadClient.uninitDownloadService();
        stopNetworkMonitor();
    }

    /**
     * 第一次启动时，上报
     */
    private void firstInstallReport() {
        // Only when the stored FIRST_START value is 0 does it write FIRST_START and send the
        // install report with the api key.
        long firstStart = PreferenceStore.getLong(getApplicationContext(), "FIRST_START");
        if (firstStart == 0) {
            PreferenceStore.putLong(getApplicationContext(), "FIRST_START");
            ReportManager.getInstance(getApplicationContext()).reportInstall(mApiKey);
        }
    }

    // 网络相关<start>
    public static class NetworkMonitorReceiver extends BroadcastReceiver {
        /**
         * 上次的网络类型
         */
        private int lastNetType = -1;

        /**
         * 监听
         */
        private NetTypeListener listener;

        /**
         * 设置监听
         */
        public final void setListener(NetTypeListener listener) {
            // The listener may be left unset, and onReceive checks for null before calling it.
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and broadcasts other than CONNECTIVITY_ACTION are ignored, so they
            // leave lastNetType and the shared CommonUtils fields untouched.
            if (intent == null) {
                return;
            }
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            // 获取手机的连接服务管理器，这里是连接管理器类
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Both networks are queried, but mobile is checked first, so when mobile and wifi are
            // both connected the type becomes 1, not 2.
            NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 0: 无网络, 1: 移动网络, 2: wifi
            int networkType = 0;
            if (mobNetInfo != null && mobNetInfo.isConnected()) {
                networkType = 1;
                // The mobile subtype is recorded only on the mobile branch, and the wifi extra
                // info only on the wifi branch; a loss of connection updates neither.
                CommonUtils.netSubtype = mobNetInfo.getSubtype();
            } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                networkType = 2;
                CommonUtils.networkExtra = CommonUtils.getNetworkExtra(context);
            }
            // CommonUtils.netType is written on every connectivity broadcast, even when the type
            // has not changed.
            CommonUtils.netType = networkType;
            // lastNetType starts at -1, so the first broadcast always counts as a change; for
            // example, receiving wifi first gives -1 != 2, which reports a change, stores 2 and
            // notifies the listener.
            if (lastNetType != networkType) {
                ReportManager.getInstance(context.getApplicationContext()).onNetworkChanged();
                lastNetType = networkType;
                if (listener != null) {
                    listener.onNetTypeChanged(networkType);
                }
            }
        }

        /**
         * 网络变化监听
         */
        public interface NetTypeListener {
            /**
             * The value is 0 for no network, 1 for mobile and 2 for wifi, as computed in
             * onReceive.
             */
            void onNetTypeChanged(int netType);
        }
    }

    /**
     * 开始监听网络变化
     */
    public void startNetworkMonitor() {
        // A new receiver is created on each call and replaces the stored reference, which
        // stopNetworkMonitor later unregisters.
        mNetworkMonitorReceiver = new NetworkMonitorReceiver();
        // The callback first sets the engine's network type and only then notifies the external
        // listener, so that listener sees a client that has already been updated.
        mNetworkMonitorReceiver.setListener(new NetworkMonitorReceiver.NetTypeListener() {
            @Override
            public final void onNetTypeChanged(int netType) {
                // 设置网络类型
                mDownloadClient.setEtmNetType(netType);
                if (mOnNetWorkChangedListener != null) {
                    mOnNetWorkChangedListener.onChange(netType);
                }
            }
        });
        // The filter matches only CONNECTIVITY_ACTION, which is the same action that onReceive
        // checks for again.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkMonitorReceiver, intentFilter);
    }

    /**
     * 停止监听网络
     */
    public void stopNetworkMonitor() {
        // Unregisters the receiver registered in startNetworkMonitor; it is called from onDestroy
        // after the client has been uninitialized.
        unregisterReceiver(mNetworkMonitorReceiver);
    }
    // 网络相关<end>

    // 支持用户获取通用信息<start>

    /**
     * 获取IMEI
     */
    public String getIMEI() {
        // Delegates to CommonUtils, passing this service as the Context.
        return CommonUtils.getImei(this);
    }

    /**
     * 获取系统信息
     */
    public String getSystemInfo() {
        // Delegates to CommonUtils without any Context.
        return CommonUtils.getSystemInfo();
    }


    // 供用户获取信息<end>

    public class LocalBinder extends Binder {
        /**
         * 获取Service
         */
        public XLDownloadService getXLDownloadService() {
            // Returns the enclosing service instance directly, so it is only usable by callers
            // bound through onBind.
            return XLDownloadService.this;
        }
    }

    /**
     * 前台服务Id
     */
    private static final int ID_FOREGROUD = 1121;

    /**
     * 前台服务通知渠道Id
     */
    private static final String FOREGROUND_CHANNEL_ID = "xl_download_service";
}
