/*
 * Links the app to a head-up display device through one shared instance. Bytes received from the
 * device are filtered: acknowledgement replies are dropped, and so are frames that lack the fixed
 * three-byte header or whose embedded length disagrees with the received size. Frames that pass go
 * to a parser, and its callbacks rebroadcast the device details as intents. Guide data from the
 * dispatcher is forwarded as a broadcast once a callback is registered. The class also joins a
 * Wi-Fi network on a worker thread, uploads the files of a local directory through UploadUtils,
 * polls for an online version on a timer and fetches a remote file's size over HTTP; outcomes
 * reach callers as numeric Handler message codes through the shared mHandler, while busy flags
 * stop a second request of the same kind from starting.
 */
package com.belbetra.cm.misc.hud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.hud.misc.UploadCallBack;
import com.belbetra.cm.misc.hud.misc.UploadUtils;
import com.belbetra.cm.misc.hud.misc.WifiUtil;
import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TCHudManager {

    private Context mCtx;
    private CldHudDataParser mDataParser = null;
    private TCHudDataCB cb = null;
    /**
     * Created lazily by getInstance, and the constructor is private, so all callers share this
     * instance and its flags, handler and listener.
     */
    private static TCHudManager mHudManager;
    /**
     * Receives the status codes from the Wi-Fi task and the upload callbacks. connectWifi replaces
     * it whenever it is given a non-null handler, uploadJvData sets it only when it is unset, and
     * destroy clears it.
     */
    private Handler mHandler = null;
    private static String TAG = TCHudManager.class.getSimpleName();
    /**
     * isConnecting spans one WifiAutoConnTask run; isUploading is raised by the upload-init
     * callback and cleared by success, failure or a network error.
     */
    private boolean isUploading = false,isConnecting = false;
    private Timer checkTimer = null;
    /**
     * Byte total of all regular files in the upload directory, used as the denominator for
     * progress percentages.
     */
    private int totalFileSize = 0;
    /**
     * Lets the size message 2007 go out once per upload even if onUploadInit fires repeatedly; it
     * is reset by success, failure or a network error.
     */
    private boolean isInitUpload = false;
    private UploadUtils utils = null;
    private IGetJvSizeListener mListener = null;
    /**
     * Kept in a field so the finally block of the size request can disconnect it.
     */
    private HttpURLConnection jvUrlConn = null;
    private boolean isGetSizeRuning = false;

    /**
     * Synchronized, so two threads calling at the same moment still create a single instance.
     */
    public synchronized static TCHudManager getInstance() {
        if (mHudManager == null) {
            mHudManager = new TCHudManager();
        }
        return mHudManager;
    }
    private TCHudManager() {
        init();
    }

    /**
     * The parser and its callbacks must exist before handleReceivedData can forward anything; the
     * callbacks turn parsed device replies into broadcasts.
     */
    private void init() {
        mCtx = CldNaviCtx.getAppContext();
        mDataParser = new CldHudDataParser();
        mDataParser.setJvStatusCB(new ICldJvDataCB() {
            
            @Override
            public void onWifiInfoRes(String wifiSsid, String wifiPassword, String uploadIp,
                    String uploadPort) {
                TCHudDeviceInfo hudDeviceInfo = new TCHudDeviceInfo();
                hudDeviceInfo.setWifiSsid(wifiSsid);
                hudDeviceInfo.setWifiPassword(wifiPassword);
                hudDeviceInfo.setUploadIp(uploadIp);
                // The port is set to the constant 7879, not taken from the uploadPort argument.
                hudDeviceInfo.setUploadPort(7879);
                Intent intent = new Intent("action.hud.wifi.open");
                // Setting the package limits delivery of this broadcast, which carries the Wi-Fi
                // password, to receivers in this app.
                intent.setPackage(mCtx.getPackageName());
                intent.putExtra("hud_device", hudDeviceInfo);
                mCtx.sendBroadcast(intent);
            }
            
            @Override
            public void onJvUpRes(int isNeedUpdate) {
            }
            
            @Override
            public void onConnRes(String deviceName,String mac,int isSupportWifi) {
                TCHudDeviceInfo hudDeviceInfo = new TCHudDeviceInfo();
                hudDeviceInfo.setName(deviceName);
                hudDeviceInfo.setJvLocal(mac);
                hudDeviceInfo.setType(isSupportWifi);
                Intent intent = new Intent("action.hud.conn.res");
                intent.putExtra("hud_device", hudDeviceInfo);
                // Sent sticky, so a receiver registered after the reply arrived still gets the
                // last device info.
                mCtx.sendStickyBroadcast(intent);
            }
        });
    }

    /**
     * Checks run in this order: null data or zero size, then the acknowledgement reply, then the
     * header, then the length. Only a frame passing all of them reaches the parser. fileSize is
     * the count of received bytes and is checked apart from the array length.
     */
    public void handleReceivedData(byte[] strFromHud, int fileSize) {
        if (strFromHud == null || fileSize == 0) {
            return;
        }

        if (isAckRes(strFromHud)) {
            return;
        }
        if ((!isHudFrameNew(strFromHud, fileSize) || !isWholeHudFrame(strFromHud, fileSize))
                || mDataParser == null) {
            return;
        }
        mDataParser.handleHudData(strFromHud, fileSize);
    }

    /**
     * Matches a reply of exactly three bytes against fixed values; arrays of any other length are
     * never treated as acknowledgements. A null array counts as one, so it is dropped.
     */
    private boolean isAckRes(byte[] strFromHud) {
        if (strFromHud == null) {
            return true;
        }
        if (strFromHud.length != 3) {
            return false;
        }
        if (strFromHud[0] != 0x61 || strFromHud[1] != 0x63 || strFromHud[2] != 0x6b) {
            return false;
        }
        return true;
    }
    
    /**
     * Reads bytes 4 to 7 as a little-endian int holding the whole frame length and accepts the
     * frame only when that length equals fileSize. Example: bytes 0x20, 0x00, 0x00, 0x00 give 32,
     * so a 32-byte receive passes and a 20-byte partial one is dropped.
     */
    private boolean isWholeHudFrame(byte[] strFromHud, int fileSize) {
        // 不完整的数据暂不处理
        if (fileSize > 8) {
            byte[] size = new byte[4];
            System.arraycopy(strFromHud, 4, size, 0, 4);
            // Each byte is masked with 0xff before shifting so that a negative Java byte does not
            // sign-extend into the higher bits; 0x90 contributes 144, not -112.
            int totalFrameSize = 0xff & size[0] | (0xff & size[1]) << 8 | (0xff & size[2]) << 16
                    | (0xff & size[3]) << 24;
            if (totalFrameSize == fileSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts data whose first three bytes are the characters 'K', 'B' and 'T'; fewer than three
     * bytes fails.
     */
    private boolean isHudFrameNew(byte[] data, int fileSize) {
        if (data == null || fileSize == 0)
            return false;
        if (fileSize < 3)
            return false;

        if (data[0] == 'K' && data[1] == 'B' && data[2] == 'T') {
            return true;
        }
        return false;
    }

    /**
     * Tries to join the network. On failure it turns Wi-Fi off and on, waits 5 seconds and retries
     * once if the SSID is found, then reports 2001 for success or 2002 for failure through
     * mHandler.
     */
    public class WifiAutoConnTask extends Thread {
        private WifiUtil wifi;
        private Context context;
        private String ssid;
        private String password;

        public WifiAutoConnTask(Context context, String ssid, String password) {
            this.context = context;
            this.ssid = ssid;
            this.password = password;
        }

        public void run() {
            // connectWifi refuses to start another task while this is set; it is cleared at the
            // end of run.
            isConnecting = true;
            boolean isSuccess = false;
            wifi = new WifiUtil(context);
            isSuccess = wifi.connectWifi(context, ssid, password, null);
            if (!isSuccess) {
                wifi.closeWifi();
                wifi.openWifi();
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    // An interrupted wait posts 2002, but the task still goes on to check the SSID
                    // and may retry, so the handler can receive 2002 followed by 2001 or by a
                    // second 2002.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(2002);
                    }
                    e.printStackTrace();
                }
                // When the SSID is not found the retry is skipped and isSuccess stays false.
                boolean hasThiSSID = wifi.checkWifiSSID(ssid);
                if (hasThiSSID) {
                    isSuccess = wifi.connectWifi(context, ssid, password, null);
                }
            }
            if (isSuccess) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(2001);
                }
            } else {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(2002);
                }
            }
            isConnecting = false;
        }

    }

    /**
     * Dispatcher listener that reports the configured HUD type and passes each ready guide frame
     * to sendHudGuideMessage.
     */
    private class TCHudDataCB implements ICldHudNaviDataCB {

        @Override
        public int getHudType() {
            return CldHudUtil.getHudType();
        }

        @Override
        public void onGuideDataReady(byte[] data) {
            sendHudGuideMessage(data);
        }
    }

    /**
     * Reuses a single callback instance so that unregisterHudDataCB removes the same object that
     * was registered.
     */
    public void registerHudDataCB() {
        if (cb == null) {
            cb = new TCHudDataCB();
        }
        CldHudDataDispatcher.getInstance().setCldHudGuideListener(cb);
    }

    public void unregisterHudDataCB() {
        CldHudDataDispatcher.getInstance().removeCldHudGuideListener(cb);
    }

    /**
     * A null handler keeps the one already stored. The request is ignored while a connection task
     * is running, or when the SSID or password is null.
     */
    public void connectWifi(Handler mHandler, String SSID, String password) {
        if (mHandler != null) {
            this.mHandler = mHandler;
        }
        if (!isConnecting) {
            if (SSID != null && password != null) {
                WifiAutoConnTask task = new WifiAutoConnTask(mCtx, SSID, password);
                task.start();
            }
        } 
    }

    /**
     * Uploads every entry of the upload directory under deviceName and type. A blank name or an
     * upload already marked as running returns silently; a missing or empty directory posts 2010;
     * otherwise 2011 is posted before the upload starts.
     */
    public void uploadJvData(Handler mHandler, final String deviceName, final int type) {
        if (this.mHandler == null) {
            this.mHandler = mHandler;
        }
        if (isUploading)
            return;
        if(TextUtils.isEmpty(deviceName))
            return;
        List<File> listFiles = getJvFiles();
        if (listFiles == null || listFiles.size() == 0) {
            if (this.mHandler != null) {
                this.mHandler.sendEmptyMessage(2010);
            }
            return;
        }
        // Both totals are computed once before uploading, so later changes to the files do not
        // show in the progress figures.
        totalFileSize = calTotalFilesSize(listFiles);
        // Only files whose name contains "CDT" count toward the size reported when the upload
        // initialises.
        final int cdtFileSize = calCDTFilesSize(listFiles);
        utils = new UploadUtils();
        if (listFiles != null && listFiles.size() != 0) {
            if (this.mHandler != null) {
                this.mHandler.sendEmptyMessage(2011);
            }
            utils.uploadFile(listFiles, deviceName, type, new UploadCallBack() {

                @Override
                public void onUploadSize(int uploadSize) {
                    Handler handler = TCHudManager.this.mHandler;
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2003;
                        int progress = 0;
                        try {
                            // The value is widened to long before multiplying so that large sizes
                            // do not overflow an int. For 30,000,000 bytes of 60,000,000 this
                            // gives 3,000,000,000 / 60,000,000 = 50. A zero total makes the
                            // division throw ArithmeticException, which is caught and leaves
                            // progress at 0.
                            progress = (int) ((long) uploadSize * 100 / totalFileSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        msg.getData().putInt("progress", progress);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onSuccess() {
                    // Success, network error and failure each clear both flags so that a new
                    // upload can start.
                    isUploading = false;
                    isInitUpload = false;
                    if (TCHudManager.this.mHandler != null) {
                        TCHudManager.this.mHandler.sendEmptyMessage(2004);
                    }
                }

                @Override
                public void onNetWorkError() {
                    isUploading = false;
                    isInitUpload = false;
                    if (TCHudManager.this.mHandler != null) {
                        TCHudManager.this.mHandler.sendEmptyMessage(2006);
                    }

                }

                @Override
                public void onFailed() {
                    isUploading = false;
                    isInitUpload = false;
                    if (TCHudManager.this.mHandler != null) {
                        TCHudManager.this.mHandler.sendEmptyMessage(2005);
                    }
                }

                @Override
                public void onUploadInit(String id, int totalSize) {
                    // The busy flag turns true only when the uploader reports initialisation, not
                    // when uploadJvData is called.
                    isUploading = true;
                    Handler handler = TCHudManager.this.mHandler;
                    if (handler != null && !isInitUpload) {
                        isInitUpload = true;
                        Message msg = handler.obtainMessage();
                        msg.what = 2007;
                        String size = CldDataFromat.bytesToString(cdtFileSize);
                        msg.getData().putString("size", size);
                        handler.sendMessage(msg);
                    }
                }

            });
        }
    }

    /**
     * The busy flags are not changed here; they change only through the upload callbacks.
     */
    public void cancleJvUpload() {
        if (utils != null) {
            utils.close();
        }
    }

    /**
     * Later results from threads and callbacks are no longer posted once the handler is dropped;
     * the instance itself stays.
     */
    public void destroy() {
        mHandler = null;
    }

    /**
     * The task first runs after 8 seconds and repeats every 3 seconds until a successful check
     * cancels the timer. Each call creates a new timer and overwrites checkTimer, so a response
     * can cancel only the latest timer.
     */
    public void checkOnlineJvVer() {
        checkTimer = new Timer("cld-hud-check-timer");
        TimerTask mTask = getCheckJvVerTask();
        checkTimer.schedule(mTask, 8000, 3000);
    }

    /**
     * Acts only when a Bluetooth device is connected and its name starts with the checked prefix;
     * it then enables posting guide data to the HUD and registers the guide callback.
     */
    public void checkC730Connected() {
        if (CldBluetoothApi.isConnect()) {
            String deviceName = CldBluetoothApi.getCurrDeviceName();
            if (deviceName.startsWith("KLDC001")) {
                CldGuide.setPostHud(true);
                TCHudManager.getInstance().registerHudDataCB();
            }
        }

    }

    public TimerTask getCheckJvVerTask() {
        return new TimerTask() {

            @Override
            public void run() {
                CldKScatAPI.getInstance().checkOnlineJvVer(
                        new CldKScatAPI.ICldScatCheckOnlineJvListener() {

                            @Override
                            public void onGetJvVer(int errCode, String jvVer) {
                                CldLog.i("---errcode---" + errCode + "---jvVer---" + jvVer);
                                // A non-zero error code leaves the timer running, so the next tick
                                // asks again.
                                if (errCode == 0) {
                                    if (checkTimer != null) {
                                        jvVer = CldHudUtil.getSimpleJvVer(jvVer);
                                        CldHudUtil.saveOnlineJvVer(jvVer);
                                        checkTimer.cancel();
                                    }
                                }
                            }
                        });
            }

        };
    }

    /**
     * The guide bytes travel in a bundle on an implicit broadcast; unlike the Wi-Fi intent, this
     * one sets no package.
     */
    private void sendHudGuideMessage(byte[] guideInfo) {
        Context ctx = CldNaviCtx.getAppContext();
        Intent intent = new Intent("cld.hud.updateAction");
        Bundle bundle = new Bundle();
        bundle.putByteArray("cld.hud.naviguide", guideInfo);
        intent.putExtras(bundle);
        ctx.sendBroadcast(intent);

    }
    /**
     * Returns null when the directory is missing or unreadable, since listFiles then gives null.
     * Subdirectories are included here and skipped later by the size sums.
     */
    private List<File> getJvFiles() {
        String path = CldHudUtil.getC730Dir();
        final File fp = new File(path);
        File[] files = fp.listFiles();
        if (files == null) {
            return null;
        }
        List<File> fList = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            fList.add(files[i]);
        }
        return fList;
    }
    /**
     * Adds each file length into an int, so a total above Integer.MAX_VALUE bytes wraps around.
     */
    private int calTotalFilesSize(List<File> listFiles) {
        if (listFiles == null) {
            return 0;
        }
        int size = 0;
        for (int i = 0; i < listFiles.size(); i++) {
            File file = listFiles.get(i);
            if (file.exists() && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }
    
    private int calCDTFilesSize(List<File> listFiles) {
        if (listFiles == null) {
            return 0;
        }
        int size = 0;
        for (int i = 0; i < listFiles.size(); i++) {
            File file = listFiles.get(i);
            if (file.exists() && file.isFile() && file.getName().contains("CDT")) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Implemented in init; the parser invokes these with the fields of its parsed replies.
     */
    public interface ICldJvDataCB {
        void onJvUpRes(int isUpdate);
        void onWifiInfoRes(String wifiSsid, String wifiPassword, String uploadIp,
                String uploadPort);
        void onConnRes(String deviceName,String mac,int isSupportWifi);
    }

    /**
     * errCode 0 carries the remote content length; 1 with length 0 is sent for a 404 or an
     * exception.
     */
    public interface IGetJvSizeListener{
        void onGetJvSize(int errCode,int length);
    }
    
    /**
     * Names shorter than 15 characters are ignored. The listener is stored before the busy check,
     * so a call made while a request is running replaces the listener that will receive that
     * request's result.
     */
    public void getDLJvSize(String jvName,IGetJvSizeListener mListener) {
        if(jvName == null || jvName.length() < 15) {
            return;
        }
        this.mListener = mListener;
        if(isGetSizeRuning) {
            return;
        }
        final String CDT_BASE_URL = "http://download.vendor.example/data/JVP/";
        final String mJvName = jvName;
        CldTask.execute(new Runnable() {
            int length = 0;
            @Override
            public void run() {
                isGetSizeRuning = true;
                try {
                    // Built from the text before the first underscore, then "/C730/", the full
                    // name and ".CDT". For example, ABCDEFGH_123456 becomes
                    // ABCDEFGH/C730/ABCDEFGH_123456.CDT, appended to the base URL.
                    String path = mJvName.split("_")[0] + "/C730/" + mJvName + ".CDT";
                    String jvPath = CDT_BASE_URL + path;
                    URL url = null;
                    url = new URL(jvPath);
                    jvUrlConn = (HttpURLConnection) url.openConnection();
                    jvUrlConn.setConnectTimeout(5 * 1000);
                    jvUrlConn.setReadTimeout(5 * 1000);
                    jvUrlConn.setRequestMethod("GET");
                    // Identity encoding asks for an uncompressed response, so the content length
                    // is the file's own size.
                    jvUrlConn.setRequestProperty("Accept-Encoding", "identity");
                    jvUrlConn.setRequestProperty("Referer", jvPath);
                    jvUrlConn.setRequestProperty("Charset", "UTF-8");
                    jvUrlConn.connect();
                    int code = jvUrlConn.getResponseCode();
                    if (code == 200) {
                        // getContentLength returns -1 when the server sends no length, and that
                        // value is passed on with errCode 0.
                        length = jvUrlConn.getContentLength();
                        CldLog.i(TAG, "-----C730 length-----" + length);
                        if (TCHudManager.this.mListener != null) {
                            TCHudManager.this.mListener.onGetJvSize(0,length);
                        }
                    } else if(code == 404){
                        if (TCHudManager.this.mListener != null) {
                            TCHudManager.this.mListener.onGetJvSize(1,0);
                        }
                    } 

                } catch (Exception e) {
                    CldLog.i(TAG, "---exception--" + e.getMessage());
                    if (TCHudManager.this.mListener != null) {
                        TCHudManager.this.mListener.onGetJvSize(1,0);
                    }
                } finally {
                    // Disconnecting in finally releases the connection on every path. Clearing the
                    // busy flag here lets the next request run even after an exception.
                    if (jvUrlConn != null) {
                        try {
                            jvUrlConn.disconnect();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    isGetSizeRuning = false;
                }
            }
        });
    }

}
