/*
 * Holds at most one TCP connection from the phone to a device on its hotspot, kept in mSocket
 * under the class lock. connect takes the first peer that accepts on the configured port, and its
 * task then stays blocked reading until the peer closes. navigate writes a frame on the current
 * socket from a separate task. disconnect and the reader each clear mSocket, but the reader
 * reports only when its socket is still current, so each drop is reported once. Callbacks may run
 * on CldTask threads.
 */
package com.belbetra.wifiap;

import android.net.wifi.WifiManager;

import com.belbetra.log.CldLog;
import com.belbetra.net.wifi.CldWifiUtil;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * 无线热联:手机开启热点,车机连入热点后,手机以TCP连接车机并发送目的地。
 * 车机端口取设置项 wifiapop_port。
 */
public class WifiApOp {
    private static final String TAG = "WifiApOp";
    /** 车机端口的设置项 */
    public static final String KEY_PORT = "wifiapop_port";
    private static final int DEFAULT_PORT = 9981;
    private static final int CONNECT_TIMEOUT = 3000;

    private static WifiApOpListener mListener;
    private static Socket mSocket;
    /**
     * True while a connect task is running, so a second connect call returns at once instead of
     * starting a parallel scan.
     */
    private static boolean mConnecting;

    /**
     * 热点检测:热点已开启时连接车机
     * 
     * @param wifiManager 系统WifiManager
     */
    public static void init(WifiManager wifiManager) {
        if (isEnable()) {
            connect();
        }
    }

    public static void setListener(WifiApOpListener listener) {
        mListener = listener;
    }

    /**
     * 开关热点,关闭时断开与车机的连接
     */
    public static void enable(boolean isEnable) {
        if (!isEnable) {
            disconnect();
        }
        CldWifiUtil.enableAp(isEnable);
    }

    /** 热点是否开启 */
    public static boolean isEnable() {
        return CldWifiUtil.isApEnable();
    }

    /** 是否已连接车机 */
    public static synchronized boolean isConnected() {
        // Once connected, a Socket's isConnected stays true, so isClosed is what catches a local
        // close. A peer that vanished without closing still counts as connected until a read or
        // write fails.
        return mSocket != null && mSocket.isConnected() && !mSocket.isClosed();
    }

    /**
     * 在后台依次尝试连入热点的设备,连上第一个接受连接的车机
     */
    public static void connect() {
        synchronized (WifiApOp.class) {
            // The check and the flag are set under one lock, so two callers cannot both start a
            // scan.
            if (mConnecting || isConnected()) {
                return;
            }
            mConnecting = true;
        }
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                List<String> peers = CldWifiUtil.getApConnectedIP();
                // Peers are tried one at a time with a 3-second timeout each. With three
                // unreachable peers, the scan takes up to about 9 seconds before it gives up.
                int port = CldSetting.getInt(KEY_PORT, DEFAULT_PORT);
                if (peers != null) {
                    for (String ip : peers) {
                        Socket s = new Socket();
                        try {
                            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                            socket = s;
                            break;
                        } catch (IOException e) {
                            CldLog.d(TAG, "connect " + ip + " failed: " + e.getMessage());
                            close(s);
                        }
                    }
                }
                synchronized (WifiApOp.class) {
                    mConnecting = false;
                    // The flag is cleared even when no peer answered, so a later connect can scan
                    // again; in that case mSocket becomes null.
                    mSocket = socket;
                }
                if (socket != null) {
                    notifyConnStatus(true);
                    waitForClose(socket);
                }
            }
        });
    }

    /**
     * 发送目的地到车机
     * 
     * @return 未连接时返回false,否则在后台发送,发送完成后回调onNaviDataSended
     */
    public static boolean navigate(ProtocalData.ApPoiInfo poi) {
        final Socket socket;
        synchronized (WifiApOp.class) {
            if (!isConnected()) {
                return false;
            }
            // The socket is captured under the lock, so the write goes to the socket that was
            // current when navigate was called.
            socket = mSocket;
        }
        final byte[] data = ProtocalData.getApPoiData(poi);
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(data);
                    out.flush();
                    if (mListener != null) {
                        // This reports that the bytes were flushed to the socket, not that the
                        // head unit received them.
                        mListener.onNaviDataSended();
                    }
                } catch (IOException e) {
                    CldLog.d(TAG, "send failed: " + e.getMessage());
                    disconnect();
                }
            }
        });
        return true;
    }

    /** 读到连接结束为止,车机断开后通知 */
    private static void waitForClose(Socket socket) {
        byte[] buf = new byte[256];
        try {
            InputStream in = socket.getInputStream();
            // Incoming bytes are read and dropped. The loop ends only when the peer closes (-1) or
            // the socket fails, for example after disconnect closes it.
            while (in.read(buf) != -1) {
            }
        } catch (IOException e) {
            CldLog.d(TAG, "connection lost: " + e.getMessage());
        }
        boolean current;
        synchronized (WifiApOp.class) {
            // If disconnect or a newer connect has already replaced mSocket, this socket is stale
            // and its end is not reported a second time.
            current = (mSocket == socket);
            if (current) {
                mSocket = null;
            }
        }
        close(socket);
        if (current) {
            notifyConnStatus(false);
        }
    }

    private static void disconnect() {
        Socket socket;
        synchronized (WifiApOp.class) {
            socket = mSocket;
            mSocket = null;
        }
        if (socket != null) {
            close(socket);
            notifyConnStatus(false);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void notifyConnStatus(boolean connected) {
        if (mListener != null) {
            mListener.onConnStatusChange(connected);
        }
    }
}
