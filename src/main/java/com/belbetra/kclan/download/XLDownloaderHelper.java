/*
 * Connects the app to a download service through Android service binding and drives its setup and
 * teardown. InitDownloadService stores the context, the intent action and the listeners, then
 * binds. The connection callback takes the service from a local binder and starts its
 * initialization; the init callback then obtains the client, registers the task listener and
 * reports the result through OnXLPlatformBind. Two state fields, mBindState and mInitState, keep
 * duplicate binds and repeated init or uninit from happening. UninitDownloadService uninitializes
 * the service if it is ready and unbinds, but only from the bound state.
 */
package com.belbetra.kclan.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.cyvolio.downloadplatforms.XLDownloadService;
import com.cyvolio.downloadplatforms.callback.OnDownloadServiceConnListener;
import com.cyvolio.downloadplatforms.callback.OnDownloadTaskStatusListener;
import com.cyvolio.downloadplatforms.interfaces.IXLDownloadClient;
import com.cyvolio.downloadplatforms.interfaces.IXLDownloadService;

public class XLDownloaderHelper {

    private static final String TAG = "XLDownloderHelper";

    private static XLDownloaderHelper mInstance = null;

    private Context mContext = null;

    /**
     * A default action that InitDownloadService replaces with its libPath argument before binding.
     */
    private String strXLServiceAction = "com.cyvolio.clddownloadplatforms.client";

    private OnDownloadTaskStatusListener mTaskStatusListener = null;
    private OnXLPlatformBind mXLPlatformBindListener = null;

    private IXLDownloadService mXLDownloadService = null;
    private IXLDownloadClient mXLDownloadClient = null;

    /**
     * Init and bind states use separate code ranges (1001 and up, 3001 and up), so the two are
     * never confused in the logs.
     */
    private int mInitState = DownloadServiceInitState.UNKNOW;
    private int mBindState = DownloadServiceBindState.UNKNOW;

    public static class DownloadServiceInitState {
        public static final int UNKNOW = 1001;
        public static final int INITING = 1002;
        public static final int INIT_SUCCESS = 1003;
        public static final int INIT_FAILED = 1004;
        public static final int UNINITING = 1005;
        public static final int UNINIT_SUCCESS = 1006;
        public static final int UNINIT_FAILED = 1007;
    }

    public static class DownloadServiceBindState {
        public static final int UNKNOW = 3001;
        public static final int DISBINDED = 3002;
        public static final int BINDING = 3003;
        public static final int UNBINDING = 3004;
        public static final int BINDED = 3005;
    }

    private XLDownloaderHelper() {
    }

    public static XLDownloaderHelper getInstance() {
        // Created without a lock, on first use.
        if (mInstance == null) {
            mInstance = new XLDownloaderHelper();
        }

        return mInstance;
    }

    public static IXLDownloadClient getXLDownloadClient() {

        // Only logs when not ready; the client is still returned and stays null until an init
        // callback with state 0 has fetched it.
        if (getInstance().mInitState != DownloadServiceInitState.INIT_SUCCESS) {
            Log.d(TAG, "XunLei Download Service Not Init!!");
        }
        return getInstance().mXLDownloadClient;
    }

    public int InitDownloadService(Context context, String libPath, OnDownloadTaskStatusListener taskStatusListener,
            OnXLPlatformBind xlPlatformBindListener) {

        // mContext must be set before bindDownloadService, which uses it to bind.
        mContext = context;
        strXLServiceAction = libPath;
        mTaskStatusListener = taskStatusListener;
        mXLPlatformBindListener = xlPlatformBindListener;

        bindDownloadService();

        Log.d(TAG, "! --- bindDownloadService()" + " thread:" + Thread.currentThread().getId());

        return 0;

    }

    public int UninitDownloadService() {

        unbindDownloadService();

        return 0;
    }

    private void bindDownloadService() {

        Log.d(TAG, "func bindDownloadService start !" + " mBindState = " + mBindState + " thread:"
                + Thread.currentThread().getId());

        // A bind that is already in progress or done is not repeated, so calling
        // InitDownloadService twice binds once.
        if (mBindState == DownloadServiceBindState.BINDED || mBindState == DownloadServiceBindState.BINDING)
            return;

        mBindState = DownloadServiceBindState.BINDING;

        Intent intent = new Intent();
        intent.setAction(strXLServiceAction);
        // BIND_AUTO_CREATE makes the system create the service if it is not running; the result
        // arrives later in conn.
        mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    private void unbindDownloadService() {

        Log.d(TAG, "func unbindDownloadService start !" + " mBindState = " + mBindState);

        // 只有已绑定成功时才进行解绑
        if (mBindState == DownloadServiceBindState.BINDED && mBindState != DownloadServiceBindState.UNBINDING) {

            // Marked as unbinding first, so a second call during teardown fails the BINDED check
            // and returns.
            mBindState = DownloadServiceBindState.UNBINDING;

            Log.d(TAG, "func UninitDownloadService start !" + " , mXLDownloadService = " + mXLDownloadService
                    + " , mInitState = " + mInitState);

            // instanceof is false for null, so after a disconnect the service is not uninitialized
            // and only unbindService runs.
            if (mXLDownloadService instanceof IXLDownloadService) {

                if (mInitState == DownloadServiceInitState.INIT_SUCCESS) {
                    // Stays UNINITING until onDownloadServiceUninit reports the outcome.
                    mInitState = DownloadServiceInitState.UNINITING;
                    mXLDownloadService.uninitDownloadServices();
                } else {
                    Log.d(TAG, "download_engine_already_uninit");
                }
            }

            // Unbinds right after requesting uninit, without waiting for the uninit callback.
            mContext.unbindService(conn);
            mBindState = DownloadServiceBindState.DISBINDED;
        }
    }

    private ServiceConnection conn = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "service connection call back : disconnected");
            // Only the service reference and bind state are reset; mInitState keeps its last
            // value.
            mXLDownloadService = null;

            mBindState = DownloadServiceBindState.DISBINDED;

        }

        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.d(TAG, "service connection call back : connected" + " thread:" + Thread.currentThread().getId());
            // The cast needs the service's LocalBinder, which a bound service hands out only
            // within the same process; any other binder type throws ClassCastException.
            XLDownloadService.LocalBinder lb = (XLDownloadService.LocalBinder) service;
            mXLDownloadService = lb.getXLDownloadService();

            if (mXLDownloadService instanceof IXLDownloadService) {

                if (mInitState == DownloadServiceInitState.INIT_SUCCESS
                        || mInitState == DownloadServiceInitState.INITING
                        || mInitState == DownloadServiceInitState.UNINITING) { // 已经初始化或正在处理中,
                    // 回调不需要处理
                    Log.d(TAG, "download_engine_already_init");
                } else {

                    // INITING is set before the request, so a reconnect while init is pending
                    // skips a second init; the listener is registered first so the init result is
                    // not missed.
                    mInitState = DownloadServiceInitState.INITING;
                    mXLDownloadService.setDownloadServiceListener(mOnDownloadServiceConnListener);
                    mXLDownloadService.initDownloadServices();
                }
            }

            // Marked bound even when init was skipped because it was already done or in progress.
            mBindState = DownloadServiceBindState.BINDED;

        }
    };

    /*
     * 迅雷任务的接口回调
     */
    private OnDownloadServiceConnListener mOnDownloadServiceConnListener = new OnDownloadServiceConnListener() {

        @Override
        public void onDownloadServiceInit(final int state, final int errorCode) {
            Log.d(TAG, "mOnDownloadServiceConnListener handle onDownloadServiceInit msg , state = " + state
                    + " , errorCode=" + errorCode + " thread:" + Thread.currentThread().getId());

            if (state == 0) { // Service初始化成功了
                // The client exists only after the service reports success, so it is fetched here
                // and not at connect time.
                mXLDownloadClient = mXLDownloadService.getXLDownloadClient();

                mXLDownloadClient.setDownloadTaskStausListener(mTaskStatusListener);
                // The task listener is registered first, then all task infos are requested.
                mXLDownloadClient.getAllTaskInfos(0);
                mInitState = DownloadServiceInitState.INIT_SUCCESS;
                Log.d(TAG, "download_engine_init_ok" + " thread:" + Thread.currentThread().getId());

                if (mXLPlatformBindListener != null)
                    mXLPlatformBindListener.OnBindOK();
            } else {
                // State 4 is handled as "already initialized": init is marked successful and
                // OnBindOK fires, but no client is fetched; any other non-zero state is a failure
                // reported with errorCode.
                if (state != 4) {
                    mInitState = DownloadServiceInitState.INIT_FAILED;
                    Log.d(TAG, "download_engine_init_failed");

                    if (mXLPlatformBindListener != null)
                        mXLPlatformBindListener.OnBindFailed(errorCode);
                } else {
                    mInitState = DownloadServiceInitState.INIT_SUCCESS;
                    Log.d(TAG, "download_engine_already_init");

                    if (mXLPlatformBindListener != null)
                        mXLPlatformBindListener.OnBindOK();
                }
            }

        }

        @Override
        public void onDownloadServiceUninit(final int state, final int errorCode) {
            Log.d(TAG, "mOnDownloadServiceConnListener handle onDownloadServiceUninit msg , state = " + state
                    + " , errorCode=" + errorCode);

            if (state == 0) {
                if (mXLDownloadClient != null) {
                    // On a successful uninit, the task listeners and the service listener are
                    // removed and the client is dropped, so getXLDownloadClient returns null
                    // afterwards.
                    mXLDownloadClient.removeAllDownloadTaskStatusListener(); // 反注册全部的监听
                }
                mXLDownloadService.removeDownloadServiceConnListener();
                mXLDownloadClient = null;
                mInitState = DownloadServiceInitState.UNINIT_SUCCESS;
                Log.d(TAG, "download_engine_uninit_ok" + " thread:" + Thread.currentThread().getId());
            } else {
                // The client and the listeners are left in place when uninit fails.
                mInitState = DownloadServiceInitState.UNINIT_FAILED;
                Log.d(TAG, "download_engine_uninit_failed");
            }
        }
    };
}
