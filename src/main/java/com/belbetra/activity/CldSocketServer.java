/*
 * Singleton server that sends one fixed file to a single client over TCP and answers UDP probes
 * with its IP and TCP port. start launches a background accept loop that wakes every second to
 * check the inherited stop flag. The first client's IP is remembered, and connections from other
 * IPs are closed until stop clears it. Each accepted socket receives a 4-byte length header
 * followed by the file in 102400-byte chunks, with progress, success, cancel or failure reported
 * through the inherited download callback. The UDP responder runs on its own thread and is started
 * and stopped separately.
 */
package com.belbetra.activity;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.net.wifi.CldWifiUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Description：服务器.
 */
public class CldSocketServer extends CldSocketBase {
    /**
     * Created lazily under the class lock by getInstanse.
     */
    private static CldSocketServer mSocketServer = null;
    // 服务器是否已经连接client
    private boolean mbConnected = false;
    // 服务器是否重建了已经连接的client
    private boolean mbReConnected = false;
    // 连接服务器的client数目
    private int mConnectedNum = 0;
    // 当前连接的socket ip
    private String mConnectedIp = null;

    /**
     * Held weakly, so the callback stays alive only while another object references it;
     * setServerCallBack replaces it with a new reference.
     */
    private WeakReference<IServerCallBack> mServerCB = null;

    /**
     * The synchronized modifier makes concurrent first calls create only one instance.
     */
    public synchronized static CldSocketServer getInstanse() {
        if (mSocketServer == null) {
            mSocketServer = new CldSocketServer();
        }
        return mSocketServer;
    }

    private CldSocketServer() {
    }

    /**
     * 描述：启动服务器端.
     */
    public void start() {
        // A second start while running is ignored; mStarted becomes true once the thread is
        // launched, before the server socket is opened.
        if (mStarted) {
            CldLog.i("start already!");
            return;
        }
        startTcpServer();
        mStarted = true;
        CldLog.i("start success!");
    }

    /**
     * 描述：关闭服务器端.
     */
    public void stop() {
        // Only raises the stop flag and forgets the client IP; the accept loop notices within
        // about a second and closes the server socket itself.
        stopTcpServer();
        mStarted = false;
    }

    /**
     * 描述：启动TCP Server.
     */
    private void startTcpServer() {
        // Cleared before the thread starts so a flag left by an earlier stop does not end the new
        // loop at once.
        mTcpStop = false;
        Thread socketServer = new Thread(new Runnable() {
            public void run() {
                try {
                    CldLog.i("soceket server start!");
                    // Binds the inherited mTcpPort; the one-second accept timeout set next lets
                    // the loop recheck mTcpStop instead of blocking forever.
                    ServerSocket mServerSocket = new ServerSocket(
                            mTcpPort);
                    // 设置超时
                    mServerSocket.setSoTimeout(1000);
                    CldLog.i("soceket server ip: "
                            + CldWifiUtil.getWifiOrApIpAddress()
                            + ", port: " + mServerSocket.getLocalPort());
                    CldLog.i("wait for client ..");
                    while (!mTcpStop) {
                        Socket socket = null;
                        try {
                            socket = mServerSocket.accept();
                        } catch (SocketTimeoutException e) {
                            // A timeout is the normal idle case, so the loop goes round and checks
                            // the stop flag.
                            continue;
                        }
                        if (socket == null) {
                            continue;
                        }
                        // A connection accepted just as stop is requested is closed and ends the
                        // loop.
                        if (mTcpStop) {
                            socket.close();
                            break;
                        }
                        // 只允许连接一台客户端
                        String clientIp = socket.getInetAddress().getHostAddress();
                        CldLog.i("soceket connect! ip: " + clientIp + ", port: " + socket.getPort());
                        // The first client fixes the accepted IP. A later connection from the same
                        // IP is served again, and any other is closed. Example: client A connects,
                        // then client B is refused until stop resets mConnectedIp to null.
                        if (TextUtils.isEmpty(mConnectedIp)) {
                            // 首次连接
                            mConnectedIp = clientIp;
                        } else {
                            if (!mConnectedIp.equals(clientIp)) {
                                socket.close();
                                CldLog.w("socket connected! new ip: " + clientIp + ", current ip: " + mConnectedIp);
                                continue;
                            }
                        }

                        // Every accepted client receives this same path. handleFileSocket runs on
                        // the accept thread, so the next accept waits until the transfer ends.
                        String fileName = "/storage/emulated/0/NaviOne.CM--/3a21j0t/data1.ndz";
                        handleFileSocket(socket, fileName);
                    }
                    // 关闭服务器连接
                    mServerSocket.close();
                    CldLog.i("soceket server closed!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "cld-tcp-server-thread");

        socketServer.start();
    }

    /**
     * Sends one file on an accepted socket and reports the outcome; the labelled block lets early
     * exits jump to the end without throwing.
     */
    private void handleFileSocket(Socket socket, String fileName) {
        senddata:
        try {
            if (fileName == null) {
                socket.close();
                break senddata;
            }
            long fileSize = CldFile.getSize(fileName);
            // 输出4字节文件总长度
            byte[] sizeBuf = new byte[4];
            // The header holds the size lowest byte first and carries only its low 32 bits.
            // Example: 102401 bytes is 0x00019001, sent as 01 90 01 00.
            sizeBuf[0] = (byte) (fileSize & 0xFF);
            sizeBuf[1] = (byte) (fileSize >> 8 & 0xFF);
            sizeBuf[2] = (byte) (fileSize >> 16 & 0xFF);
            sizeBuf[3] = (byte) (fileSize >> 24 & 0xFF);

            OutputStream os = socket.getOutputStream();
            os.write(sizeBuf);
            // The header is written even when the size is 0 or less; the socket is then closed and
            // a failure reported.
            if (fileSize <= 0) {
                os.close();
                socket.close();
                if (mDlCb != null) {
                    mDlCb.onFailure("download file size error! size: " + fileSize);
                }
                break senddata;
            }

            // 待传输内容
            byte[] buf = new byte[102400];

            InputStream fis = new FileInputStream(new File(fileName));
            // 传输开始时间
            long startTime = SystemClock.elapsedRealtime();
            // 检查文件剩余字节数
            long leaveFileByte = fileSize;
            // 读取字节数
            int readBytes = 0;
            // Each read asks for at most 102400 bytes, or for the remainder when less is left.
            // Example: a 250000-byte file reads 102400, 102400 and then 45200.
            readBytes = leaveFileByte >= 102400 ? 102400 : (int) leaveFileByte;
            // 本次传输起始时间
            long startBtime = startTime;
            // 总传输的字节数
            long totalTransTime = 0;

            long transBytePerS = 0;
            int failCount = 0;
            // The loop ends on stop, on three write failures in a row, once no bytes remain, or
            // when a read returns 0 or less.
            while (!mTcpStop && failCount < 3 && leaveFileByte > 0) {
                readBytes = fis.read(buf, 0, readBytes);
                if (readBytes <= 0) {
                    break;
                }
                try {
                    os.write(buf, 0, readBytes);
                    leaveFileByte -= readBytes;
                    // totalTransTime counts total bytes sent; transBytePerS counts bytes since the
                    // last progress report.
                    totalTransTime += readBytes;
                    transBytePerS += readBytes;
                    readBytes = leaveFileByte >= 102400 ? 102400 : (int) leaveFileByte;
                } catch (IOException e) {
                    // A failed write adds to failCount and the loop pauses one second before
                    // continuing; any successful pass resets failCount to 0.
                    CldLog.i("server socket write error!");
                    failCount++;
                    sleep(1000);
                    continue;
                }

                long currentTime = SystemClock.elapsedRealtime();
                long elapse1s = currentTime - startBtime;
                // About once per second, rate is bytes since the last report times 1000 divided by
                // elapsed ms. Example: 2150400 bytes over 1050 ms gives 2048000 B/s, logged as
                // 2000 KB/s. transBytePerS is reset only inside the callback branch.
                if (elapse1s > 1000) {
                    if (mDlCb != null) {
                        long rate = transBytePerS * 1000 / elapse1s;
                        CldLog.i("server send rate: " + rate / 1024 + " KB/s");
                        // Callback exceptions are caught, so a failing listener does not end the
                        // transfer.
                        try {
                            mDlCb.updateProgress(totalTransTime, fileSize, rate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        transBytePerS = 0;
                    }
                    startBtime = currentTime;
                    sleep(20);
                }
                failCount = 0;
            }

            sleep(2000);
            os.close();
            fis.close();
            socket.close();
            CldLog.i("server socket close! file: " + fileName);
            CldLog.i("server send total: " + totalTransTime);
            long elapse = SystemClock.elapsedRealtime() - startTime;
            long rate = totalTransTime * 1000 / elapse;
            CldLog.i("server elapse: " + elapse / 1000 + "s, rate: " + rate / 1024 + " KB/s");
            CldLog.f("server elapse: " + elapse / 1000 + "s, rate: " + rate / 1024 + " KB/s");
            if (mDlCb != null) {
                // Sending every byte counts as success even if stop arrived. Otherwise stop means
                // cancel, and any other case means failure.
                if (totalTransTime == fileSize) {
                    mDlCb.onSuccess(totalTransTime, elapse);
                } else if (mTcpStop) {
                    mDlCb.onCancel();
                } else {
                    mDlCb.onFailure("download error!");
                }
            }
        } catch (Exception e) {
            // Any exception, including one from opening the file, is reported as a failure with
            // its message.
            e.printStackTrace();
            if (mDlCb != null) {
                mDlCb.onFailure("download error! exception: " + e.getMessage());
            }
        }

    }

    /**
     * 描述：注销Server.
     */
    private void stopTcpServer() {
        // Closes no sockets; the accept loop and any running transfer check mTcpStop and wind down
        // on their own.
        mTcpStop = true;
        mConnectedIp = null;
    }

    /**
     * 描述：启动udp服务接收udp广播.
     */
    public void startUdpServer() {
        // Cleared so the loop keeps running after an earlier stopUdpServer; each call starts a new
        // thread that binds mUdpPort.
        mUdpStop = false;
        Thread server = new Thread(new Runnable() {
            public void run() {
                try {
                    byte[] message = new byte[1024];
                    // 创建一个UDP套接字，用于接收客户端发送的数据
                    DatagramSocket datagramSocket = new DatagramSocket(mUdpPort);
                    // 创建一个UDP数据报，用于接收客户端发送的数据
                    DatagramPacket datagramPacket = new DatagramPacket(message, message.length);
                    // The three-second receive timeout lets the loop recheck mUdpStop; timeouts
                    // and other IO errors alike are logged as time outs and skipped.
                    datagramSocket.setSoTimeout(3000);
                    while (!mUdpStop) {
                        // 此方法在接收到数据报之前会一直阻塞
                        try {
                            // receive stores the sender's address and port in the packet, so send
                            // returns the reply to that sender. The reply text gives this device's
                            // IP and the TCP port.
                            datagramSocket.receive(datagramPacket);
                            String recvmsg = new String(message, 0, datagramPacket.getLength());
                            CldLog.i("server udp recv: " + recvmsg);

                            // 发送给客户端的响应数据
                            String retMsg = "ip: " + CldWifiUtil.getWifiOrApIpAddress() + ", port: " + mTcpPort;
                            message = retMsg.getBytes();
                            datagramPacket.setData(message);
                            datagramSocket.send(datagramPacket);
                            new String(message, 0, datagramPacket.getLength());
                            CldLog.i("sover udp send: " + recvmsg);
                        } catch (IOException e) {
                            CldLog.i("server udp time out!");
                            continue;
                        }
                    }
                    datagramSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "cld-udp-server-thread");

        server.start();
    }

    /**
     * Only sets the flag; the UDP thread exits after its current receive returns or times out,
     * within about three seconds.
     */
    public void stopUdpServer() {
        mUdpStop = true;
    }

    public void setServerCallBack(IServerCallBack cb) {
        mServerCB = new WeakReference<>(cb);
    }

    /**
     * Hooks for a file-serving host: file path lookup by version and map list, licence and version
     * queries, a refusal check, and download cancel, progress and finish events.
     */
    public interface IServerCallBack {
        String getFilePath(String verinfo, String maplst);

        String getLicence();

        String getMaplstVer();

        /**
         * 是否拒绝文件请求
         */
        boolean isRefuseFileReq();

        /**
         * 同时下载的licence
         */
        String getMultiLicence();

        String getVerRange();

        /**
         * 下载取消回调
         *
         * @param errCode
         */
        void onDownloadCancel(int errCode);

        /**
         * 下载进度更新
         *
         * @param alreadyRecvSize
         * @param totalSize
         * @param transRate
         */
        void onDownloadProgress(int alreadyRecvSize, int totalSize, float transRate);

        /**
         * 下载完成
         */
        void onDownloadFinish();
    }

}
