/*
 * Keeps one reference-counted location service per process. makeInstance either creates it from
 * the application context or adds a reference to the existing one, and destroy removes a
 * reference, closing everything once the count reaches zero. Construction starts the hotspot
 * scanner, a background HandlerThread whose looper backs getHandler, and the signing and offline
 * helpers. Interval requests are kept in requestTasks keyed by listener, so each listener has at
 * most one running interval task, which removeUpdates or close can stop. One-shot requests are
 * started but never stored.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.norbelix.mobile.lbs.location.ap.HotspotManager;
import com.norbelix.mobile.lbs.location.ap.LocationParam;
import com.norbelix.mobile.lbs.location.ap.Util;

import java.util.HashMap;
import java.util.Map;

public class QHLocationManager {

    static QHLocation cachedLocation;

    private static QHLocationManager instance = null;

    /**
     * Static, so a value set through one instance is still returned by getLastKnownLocation after
     * destroy and a later makeInstance; it is null until setLastKnowLocation is first called.
     */
    private static QHLocation lastKnownLocation;

    /**
     * Stored as a pair with lastNetLocationParam by setLastNetLocation and read back by package
     * code; unlike lastKnownLocation, this pair belongs to the instance.
     */
    private QHLocation lastNetLocation;
    private LocationParam lastNetLocationParam;


    private final Context context;
    HandlerThread locationThread;
    LocationManager locationManager;
    private Handler handler;

    HotspotManager hotspotManager = null;
    /**
     * Counts makeInstance calls not yet matched by destroy; close runs when it drops to zero or
     * below.
     */
    private int refCount = 0;
    OfflineLocation offlineLocation;

    /**
     * Holds interval-mode requests only, one per listener; it is changed under this instance's
     * monitor by requestLocationUpdates and removeUpdates, and emptied by close.
     */
    private Map<IQHLocationListener,LocationRequest> requestTasks = new HashMap<IQHLocationListener,LocationRequest>();


    /**
     * If anything here throws, the exception reaches makeInstance, which then returns the
     * still-null instance.
     */
    private QHLocationManager(Context context) {
        this.context = context;
        Util.d("new LocationManager");
        hotspotManager = new HotspotManager(this.context);
        // The thread is started here so that getHandler can later build a Handler on its looper.
        locationThread = new HandlerThread("location");
        locationThread.start();
        locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
        hotspotManager.start();
        // Reads an API key from the app's manifest meta-data on the first successful call;
        // setApiKey can replace it later.
        SignatureUtil.init(context);
        offlineLocation = OfflineLocation.make(context);
    }


    /**
     * 获取LocationManager实例对象，已存在时增加引用计数。
     * @param context 用于创建实例的context
     * @return LocationManager 实例；context为null且尚无实例时返回null
     */
    public static QHLocationManager makeInstance(Context context) {
        // Holding the class lock makes the check and the creation one step, so concurrent first
        // calls share one instance. Once an instance exists, it is returned even for a null
        // context.
        synchronized ( QHLocationManager.class) {
            if (instance != null) {
                instance.addRef();
                return instance;
            }
            if (context == null ) {
                return null;
            }

            try {
                // Only the application context is stored, not the context the caller passed in.
                instance = new QHLocationManager(context.getApplicationContext());
                instance.addRef();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return instance;
        }

    }


    /**
     * Created lazily on first use and then reused, so every caller posts to the same background
     * looper.
     */
    public Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler(this.locationThread.getLooper());
        }
        return this.handler;
    }

	/**
	 * Runs only from destroy once the count is exhausted. Each task's stop has its own try block,
	 * so one failing task does not keep the others, the scanner, the thread or the offline store
	 * from being stopped.
	 */
	private void close() {
        try {
            for (Map.Entry<IQHLocationListener, LocationRequest> entry:this.requestTasks.entrySet() ) {
                try {
                    entry.getValue().stop();
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The map is cleared after the loop rather than during it, so the entry iteration is
            // never modified mid-walk.
            this.requestTasks.clear();

            if (this.hotspotManager != null) {
                this.hotspotManager.stop();
            }
            if (this.locationThread != null) {
                this.locationThread.quit();
            }
            offlineLocation.close();
            Util.d("QHLocationManager did destoryed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void addRef() {
        this.refCount++;
    }
    /**
     * 关闭Location Manager
     * 如果多次调用makeInstance，请确保对应次数的调用destroy，否则无法真正的destroy LocationManager
     */
    public void destroy() {
        // The class lock is taken before the instance lock, in the same order as makeInstance.
        synchronized (QHLocationManager.class) {
            synchronized (this) {
                this.refCount--;
                // After two makeInstance calls, the first destroy takes the count from 2 to 1 and
                // nothing closes; the second takes it to 0 and closes. Any further destroy also
                // lands here.
                if (this.refCount <= 0 ) {
                    try {
                        this.close();
                        // The singleton is cleared only if it still points at this object, so
                        // destroying a stale reference cannot drop a newer instance.
                        if (this == instance) {
                            instance = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * 请求更新定位信息
     * 非间隔模式时只请求一次定位；同一listener已有请求时先移除旧请求
     * @param option 定位选项
     * @param listener 定位更新回调
     * @param lopper 回调所在的Looper
     */
	public synchronized void requestLocationUpdates(QHLocationClientOption option, IQHLocationListener listener, Looper lopper) {
        // Missing arguments throw here, while later failures are only printed.
        if (option == null || listener == null) {
            throw new NullPointerException("option=" + option + ",listener=" + listener);
        }
        // A non-interval option is handed to requestOnceLocation and is not recorded, so
        // removeUpdates cannot cancel it.
        if (!option.isIntervalMode()) {
            this.requestOnceLocation(option, listener, lopper);
            return;
        }
        try {
            // The listener's old task is stopped before its replacement starts, so the listener
            // never has two interval tasks at once.
            if (this.requestTasks.containsKey(listener)) {
                this.removeUpdates(listener);
            }
            LocationRequest locationRequest = new LocationRequest(listener,option,this, lopper);
            locationRequest.onceMode = false;
            this.requestTasks.put(listener,locationRequest);
            locationRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求一次定位
     * @param option 定位选项
     * @param listener 定位回调
     * @param lopper 回调所在的Looper
     */
    public void requestOnceLocation(QHLocationClientOption option, IQHLocationListener listener, Looper lopper) {
        if (option == null || listener == null) {
            throw new NullPointerException("option=" + option + ",listener=" + listener);
        }

        try {
            LocationRequest locationRequest = new LocationRequest(listener, option,this, lopper);
            locationRequest.onceMode = true;
            locationRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止更新定位信息
     * @param listener 定位更新回调
     */
    public synchronized void removeUpdates(IQHLocationListener listener) {
        try {
            // For a listener with no interval task, remove returns null and the call does nothing.
            LocationRequest task = this.requestTasks.remove(listener);
            if (task != null) {
                task.stop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置APP的开发者KEY
     * @param accessKey 开发者key
     */
    public void setApiKey(String accessKey) {
        try {
            // Goes through the two-argument init with a null secret, so the signing secret is
            // rebuilt from the certificate fingerprint and the package name.
            SignatureUtil.instance.init(context, accessKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUserId(String userId) {
        // Stored on the hotspot manager, which copies it into every LocationParam that
        // getHotspotInfo fills.
        this.hotspotManager.userId = userId;
    }

    /**
     * 设置服务请求地址
     * @param url 请求地址
     */
    public void setHostUrl(String url) {
        // A null url is ignored and the previous HostConfig.hostUrl stays in effect.
        if (url != null) {
            try {
                HostConfig.hostUrl = url;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 设置是否启用debug模式
     * @param debug Enable or disabled debug mode
     */
    public static void setDebug(boolean debug) {
        // A static switch, so it can be set before makeInstance and applies to all Util logging.
        Util.isDebug = debug;
    }



    /**
     * 获取最后一次的定位
     * cached location
     * @return  return null only when no cached location founded, otherwise return a QHLocation
     */
    public QHLocation getLastKnownLocation() {
        return QHLocationManager.lastKnownLocation;
    }

    void setLastKnowLocation(QHLocation qhl) {
        QHLocationManager.lastKnownLocation = qhl;
    }
    void setLastNetLocation(QHLocation lastNetLocation,LocationParam lp) {
        this.lastNetLocation = lastNetLocation;
        this.lastNetLocationParam = lp;
    }
    QHLocation getLastNetLocation() {
        return this.lastNetLocation;
    }
    LocationParam getLastNetLocationParam() {
        return this.lastNetLocationParam;
    }
    public static String getVersion() {
        return LocationParam.getVersion();
    }

    public HotspotManager getHotspotManager() {
        return this.hotspotManager;
    }
}
