/*
 * Manages Bluetooth links to devices whose names start with a prefix from a config list, and
 * carries data between those devices and a NetAgent transport or a HUD handler. getInstance builds
 * the single instance, whose init loads the config (a local properties file in test builds, a
 * remote list otherwise) and registers this class as the adapter's data and event receiver. start
 * launches BtTaskThread, which once a second either starts a scan or tries to reconnect, while
 * adapter callbacks update the connection fields and persist the connected flag. Outgoing bytes
 * are split into blocksize chunks in a circular tx buffer that ConnTxThread drains to the adapter;
 * incoming bytes go to an rx buffer read by recv and wait, except KLDC001-prefixed devices, whose
 * data goes to TCHudManager.
 */
package com.belbetra.cm.misc.bt;

import static com.belbetra.bluetooth.CldBluetoothDevice.DEVICE_TYPE_BLE;
import static com.belbetra.bluetooth.CldBluetoothDevice.DEVICE_TYPE_CLASSIC;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import cnv.net.agentutils.INetBlueTooth;
import cnv.net.agentutils.NetAgent;
import cnv.net.agentutils.NetAgent.onTransferListener;
import cnv.net.agentutils.NetRequest;

import com.belbetra.base.CldBase;
import com.belbetra.bluetooth.BluetoothDelegateAdapter;
import com.belbetra.bluetooth.BluetoothDelegateAdapter.DataReceiver;
import com.belbetra.bluetooth.BluetoothDelegateAdapter.EventReceiver;
import com.belbetra.bluetooth.CldBluetoothDevice;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.hud.CldHudUtil;
import com.belbetra.cm.misc.hud.TCHudManager;
import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.base.bean.CldOlsServiceParam;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.config.parse.ProtGetConfig.ProtConfigItem.ProtItem.CldBlueToothItem;
import com.belbetra.ols.init.CldOlsBase;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class CldBTManager implements EventReceiver, DataReceiver, INetBlueTooth {
    private static String TAG = "CldBTManager";
    private static CldBTManager mBtManager = null;
    /**
     * Setting keys stored through CldSetting, so the discovery switch and the last known connected
     * state persist outside this object; the static accessors below read and write them.
     */
    private final static String KEY_BLT_DISCOVER = "key_ble_discover";
    private final static String KEY_BLT_CONNECT_STATE = "key_ble_connect_state";

    /**
     * Read by getConfig in test builds from the app path, and rewritten from the defaults by
     * restoreConfig when it is missing or unreadable.
     */
    private final String CONFIG_FILE = "bt_net_config.properties";
    /**
     * Key prefixes for the properties file: each entry is stored as prefix plus property name, for
     * example "K380_" plus "pack_size" gives the key "K380_pack_size".
     */
    private final String K380 = "K380_";
    private final String NW = "NW_";
    private final String C730 = "KLDC001_";
    private final String PRO_NAME = "name";
    private final String PRO_PZ = "pack_size";
    private final String PRO_PWD = "pwd";
    private final String PRO_SLEEP = "sleep";
    private final String PRO_SPEED = "speed";

    /**
     * Set only by onDeviceConnected and cleared by stop; onDeviceDisconnected leaves it set, so
     * isConnected asks the device itself rather than testing for null.
     */
    private CldBluetoothDevice mConnectedDevice = null;
    /**
     * Set once connectDevice has been called, and cleared on success, failure, an exception, or
     * the BLE timeout in isBleConnectOvertime.
     */
    private CldBluetoothDevice mConnectingDevice = null;
    /**
     * mDevices is the list callers see and is replaced with mCurDevices when a scan ends;
     * mCurDevices collects only the current scan's results.
     */
    private ArrayList<CldBluetoothDevice> mDevices = null;
    private ArrayList<CldBluetoothDevice> mCurDevices = null;
    /**
     * Cache of supported bonded devices, refreshed at most every 10 seconds by getBondedDevices
     * and emptied only by stop.
     */
    private ArrayList<CldBluetoothDevice> mBondedDevices = null;
    private long mLastGetBondTime = 0;
    private final int BOND_TIMEOUT = 30;

    private NetAgent mNetAgent = null;
    /**
     * The rx buffer is filled by onDataReceived and drained by recv; the tx buffer is filled by
     * send and pushTxData and drained by ConnTxThread.
     */
    private CircleBuffer mRxBuffer = null;
    private CircleBuffer mTxBuffer = null;
    private final int RX_BUFFER_LENGTH = 20 * 1024;
    private final int TX_BUFFER_LENGTH = 20 * 1024;

    private String localBleName = "";
    private List<CldBlueToothItem> configItems = null;
    private BluetoothDelegateAdapter mAdapter = null;

    private String mRecvFileLog = null;
    private String mSendFileLog = null;
    private String hudDataFile = CldNvBaseEnv.getAppLogFilePath() + "/hudble.log";

    /**
     * Chunk size and the pause in milliseconds after each chunk, used by send and pushTxData;
     * onDeviceConnected overwrites both from the matching config item, and onLeServiceDiscovered
     * also uses blocksize as the MTU.
     */
    private int blocksize = 256;
    private long duration = 50;

    /**
     * mStopTask ends BtTaskThread and mStopConnTx ends ConnTxThread; each thread checks its flag
     * once per loop pass.
     */
    private boolean mStopTask = false;
    private boolean mStopConnTx = false;
    private boolean mScanning = false;
    /**
     * mLastScanTime is set to -1 by stop, so a scan that finishes afterwards resets it to 0
     * instead of now, and the next run of the loop may scan at once.
     */
    private long mLastScanTime = 0;
    private long mLastDisconnTime = 0;
    private long mBleConnTime = 0;
    private final int MIN_SCAN_INTERVAL = 15000;
    private final int BLE_CONNECT_DURATION = 15000;
    private boolean mConnecting = false;
    /**
     * -1 means the next reconnect attempt uses getLastDevices; any other value is a position in
     * the bonded list, moved forward after every attempt.
     */
    private int mConnDevIdx = -1;
    private boolean mTaskDoing = false;
    private boolean mRecvRes = false;

    /**
     * 0 when nothing has connected, 1 after a classic connection and 2 after a BLE one; connect
     * then refuses devices of the other type until stop resets it.
     */
    private int mBtMode = 0;
    private int mTxThreadCount = 0;

    /**
     * Minimum wait after the last disconnect or failure before BtTaskThread tries again: 2 s with
     * discovery enabled, 10 s with it disabled.
     */
    private static long mReconnDuration = 2 * 1000;
    private ICldBtStatusCB mStatusCB = null;

    /**
     * Lazily builds the single instance under the class lock; the constructor runs init, so the
     * first call creates the adapter and loads the config.
     */
    public synchronized static CldBTManager getInstance() {
        if (null == mBtManager) {
            mBtManager = new CldBTManager();
        }
        return mBtManager;
    }

    public void setStatusCB(ICldBtStatusCB cb) {
        mStatusCB = cb;
    }

    /**
     * mRecvRes set to true ends the handshake retry loop started by sendHudHandCmd.
     */
    public void setHudHandRes(boolean bRes) {
        mRecvRes = bRes;
    }

    /**
     * mTaskDoing is set by BtTaskThread itself once it runs, and the counters are reset so the
     * next connection starts in mode 0 with a fresh tx thread.
     */
    public void start() {
        if (mTaskDoing) {
            return;
        }
        trace("start!");
        mStopTask = false;
        mBtMode = 0;
        mTxThreadCount = 0;
        BtTaskThread task = new BtTaskThread();
        task.setName("cld-bt-task-thread");
        task.start();
    }

    /**
     * Disconnect runs before mConnectedDevice is cleared because disconnect reads that field; the
     * status callback gets the previous device, which may be null.
     */
    public void stop() {
        if (!mTaskDoing) {
            return;
        }
        trace("stop!");
        mStopTask = true;
        mLastScanTime = -1;
        mConnDevIdx = -1;
        mBtMode = 0;
        mTxThreadCount = 0;
        disconnect();
        mConnecting = false;
        setConnect(false);
        if (null != mStatusCB) {
            mStatusCB.onDisconnected(mConnectedDevice);
        }
        mConnectedDevice = null;
        stopDisovery();
        if (null != mAdapter) {
            mAdapter.cancelBondProcess();
        }
        mDevices.clear();
        mBondedDevices.clear();
    }

    public boolean isTaskRunging() {
        return mTaskDoing;
    }

    public List<CldBluetoothDevice> getDevices() {
        return mDevices;
    }

    /**
     * Chooses the device type from the name prefix, rejects devices that clash with the mode
     * already in use, disconnects any current link, then connects with the pin code of a matching
     * config item; every early return clears mConnecting so BtTaskThread may try again.
     */
    public void connect(CldBluetoothDevice device) {
        if (null == mAdapter || null == device) {
            mConnecting = false;
            return;
        }
        if (device.isConnected()) {
            trace("connect return!" + device.getDeviceName() + "[" + device.getDeviceAddress() + "]");
            mConnecting = false;
            return;
        }

        String devName = device.getDeviceName();
        if (!TextUtils.isEmpty(devName)) {
            if (devName.startsWith("K380") || devName.startsWith("NW")) {
                device.setDeviceType(DEVICE_TYPE_CLASSIC);
            } else if (devName.startsWith("KLDC001")) {
                device.setDeviceType(DEVICE_TYPE_BLE);
            }
        }

        // For example, after a K380 device has connected mBtMode is 1, so a KLDC001 device, forced
        // to BLE above, is refused here without a connection attempt.
        if ((mBtMode == 1 && device.getDeviceType() == DEVICE_TYPE_BLE)
                || (mBtMode == 2 && device.getDeviceType() == DEVICE_TYPE_CLASSIC)) {
            mConnecting = false;
            return;
        }

        disconnect();
        trace("try to connect " + device.getDeviceName() + "[" + device.getDeviceAddress() + "]"
                + "type--" + device.getDeviceType());
        mConnecting = true;
        mAdapter.cancelBondProcess();
        String pwd = "1234";
        // The loop has no break, so when several config prefixes match, the last one's pin wins;
        // with no match the default pin set above is kept.
        for (CldBlueToothItem item : configItems) {
            String name = device.getDeviceName();
            if (null != name && name.startsWith(item.name)) {
                pwd = item.pwd;
            }
        }
        boolean isValid = false;
        try {
            mAdapter.setPincode(pwd);
            isValid = mAdapter.connectDevice(device, 30);
            mConnectingDevice = device;
            // The start time is kept only for BLE devices, for isBleConnectOvertime's 15-second
            // limit.
            if (device.getDeviceType() == DEVICE_TYPE_BLE) {
                mBleConnTime = System.currentTimeMillis();
            }
            if (null != mStatusCB) {
                mStatusCB.onConnecting(mConnectingDevice);
            }
        } catch (Exception e) {
            mAdapter.destroy();
            Context context = CldBase.getAppContext();
            mAdapter = new BluetoothDelegateAdapter(context);
            if (Build.VERSION.SDK_INT >= 10) {
                mAdapter.setLinkKeyNeedAuthenticated(false);
            } else {
                mAdapter.setLinkKeyNeedAuthenticated(true);
            }
            mAdapter.registerDataReceiver(this);
            mAdapter.registerEventReceiver(this);
            mAdapter.setAutoBondBeforConnect(true);
            mAdapter.setAutoWritePincode(true);
            e.printStackTrace();
            trace("warning: connect renew bt adapter!");
            mConnecting = false;
            mConnectingDevice = null;
        }
        trace("connect " + device.getDeviceName() + ", isValid = " + isValid);
    }

    /**
     * Besides storing the switch, this changes how soon BtTaskThread retries after a disconnect.
     */
    public static void enableDiscovery(boolean bEnable) {
        if (bEnable) {
            mReconnDuration = 2 * 1000;
        } else {
            mReconnDuration = 10 * 1000;
        }
        CldSetting.put(KEY_BLT_DISCOVER, bEnable);
    }

    public static boolean isDiscoveryEnable() {
        return CldSetting.getBoolean(KEY_BLT_DISCOVER, false);
    }

    public static boolean isConnect() {
        return CldSetting.getBoolean(KEY_BLT_CONNECT_STATE, false);
    }

    public static void setConnect(boolean bEnable) {
        CldSetting.put(KEY_BLT_CONNECT_STATE, bEnable);
    }

    public static boolean isSwitchOn() {
        return CldBluetoothApi.getBltState();
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * Clears mCurDevices so only this scan's finds replace mDevices in onDiscoveryFinished;
     * mScanning stays true until that callback or stopDisovery, which blocks overlapping scans.
     */
    private void startDisovery() {
        if (mScanning) {
            CldLog.d("startDisovery return!");
            return;
        }
        if (null != mAdapter && mAdapter.isEnabled()) {
            mScanning = true;
            mCurDevices.clear();
            trace("startDisovery!");
            mAdapter.startLeScan(10);
            if (null != mStatusCB) {
                mStatusCB.onDiscoveryStart();
            }
        }
    }

    private void stopDisovery() {
        trace("stopDisovery!");
        if (null != mAdapter && mAdapter.isEnabled()) {
            mAdapter.stopLeScan();
        }
        mScanning = false;
    }

    /**
     * Drops the link only if the device still reports it is connected; mConnectedDevice is left as
     * it is.
     */
    private void disconnect() {
        if (null != mConnectedDevice && null != mAdapter) {
            if (mConnectedDevice.isConnected()) {
                mAdapter.disconnectDevice(mConnectedDevice);
                trace("disconnect: " + mConnectedDevice.getDeviceName());
            }
        }
    }

    /**
     * Returns the cache unchanged when it was refreshed less than 10 s ago; for example, a refresh
     * at 0 s serves calls at 5 s from the cache and refreshes again at 12 s. A refresh asks the
     * system adapter for bonded devices and adds only supported, not yet listed addresses as
     * classic devices, so entries are never removed here.
     */
    private List<CldBluetoothDevice> getBondedDevices() {
        if (null == mBondedDevices || null == mAdapter) {
            return mBondedDevices;
        }
        if (System.currentTimeMillis() - mLastGetBondTime < 10 * 1000) {
            return mBondedDevices;
        }
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice s : bondedDevices) {
            if (isSupportDevice(s.getName())) {
                CldBluetoothDevice device = CldBluetoothDevice.createCldBluetoothDevice(s.getAddress(), DEVICE_TYPE_CLASSIC);
                int idx = contains(mBondedDevices, device);
                if (-1 == idx) {
                    mBondedDevices.add(device);
                }
            }
        }
        mLastGetBondTime = System.currentTimeMillis();
        return mBondedDevices;
    }

    /**
     * Picks a device in this order: the current connected device, the adapter's last connected
     * device if its name is supported, then the first supported bonded device as a classic device;
     * null if none qualifies.
     */
    private CldBluetoothDevice getLastDevices() {
        if (null != mConnectedDevice) {
            return mConnectedDevice;
        }
        if (null == mAdapter) {
            return null;
        }
        CldBluetoothDevice lastDevice = mAdapter.getLastConnectedDevice();
        if (null != lastDevice && isSupportDevice(lastDevice)) {
            return lastDevice;
        }
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice s : bondedDevices) {
            if (isSupportDevice(s.getName())) {
                return CldBluetoothDevice.createCldBluetoothDevice(s.getAddress(), DEVICE_TYPE_CLASSIC);
            }
        }
        return null;
    }

    /**
     * Runs once per BtTaskThread pass; after 15 s with no result for a BLE attempt, the connecting
     * state is cleared so the loop can try again.
     */
    private void isBleConnectOvertime() {
        if (null != mConnectingDevice && mConnectingDevice.getDeviceType() == DEVICE_TYPE_BLE) {
            if (mConnecting && System.currentTimeMillis() - mBleConnTime > BLE_CONNECT_DURATION) {
                mConnecting = false;
                mConnectingDevice = null;
            }
        }
    }

    /**
     * Synchronized, so concurrent callers queue their chunks one message at a time. For example,
     * 250 bytes with blocksize 100 are put as 100, 100 and 50 bytes, each followed by
     * notifyDataComming and a sleep of duration ms, so the caller blocks for about three sleeps.
     */
    private synchronized void pushTxData(byte[] data) {
        if (null == data || data.length <= 0) {
            return;
        }
        int datalen = data.length;
        CldLog.d("HUDInfo", "receive status pushTxData.length:" + datalen);
        int index = 0;
        while (datalen > 0) {
            int putlen = 0;
            if (datalen > blocksize) {
                putlen = blocksize;
            } else {
                putlen = datalen;
            }
            mTxBuffer.put(data, index, putlen);
            mTxBuffer.notifyDataComming();
            CldLog.i("put size: " + putlen);
            SystemClock.sleep(duration);
            index += putlen;
            datalen -= putlen;
        }
    }

    /**
     * On a pool thread, sends the handshake header every 2 s until mRecvRes turns true or 11 sends
     * have been made; while no device is connected it keeps waiting without counting.
     */
    private void sendHudHandCmd() {
        CldTask.execute(new Runnable() {
            int count = 0;

            @Override
            public void run() {
                while (!mRecvRes && !mRecvRes) {
                    if (count > 10) {
                        return;
                    }
                    CldTask.sleep(2000);
                    byte[] data = CldHudUtil.getHandProtocolHead();
                    if (mConnectedDevice != null) {
                        pushTxData(data);
                        logToFile(hudDataFile, data, data.length);
                        count++;
                    }
                }
            }
        });
    }

    /**
     * The guide, wifi and version commands are sent only to devices whose name starts with KLDC001
     * and go through the chunked tx buffer.
     */
    public void sendNaviGuideData(byte[] data) {
        if (mConnectedDevice != null 
                && mConnectedDevice.getDeviceName().startsWith("KLDC001")) {
            pushTxData(data);
        }
    }

    public void sendOpenWifiCmd() {
        if (mConnectedDevice != null
                && mConnectedDevice.getDeviceName().startsWith("KLDC001")) {
            pushTxData(CldHudUtil.getOpenWifiData());
        }
    }

    public void sendJvUpdateCmd(int jv) {
        if (mConnectedDevice != null
                && mConnectedDevice.getDeviceName().startsWith("KLDC001")) {
            pushTxData(CldHudUtil.getJvSendData(jv));
        }
    }

    /**
     * Unlike the other HUD commands, this writes straight through the adapter, so the data is
     * neither split into chunks nor paced by duration.
     */
    public void sendGuideStatus(int mState) {
        CldLog.d("HUDInfo", "receive status sendGuideStatus:" + mState);
        if (mConnectedDevice != null
                && mConnectedDevice.getDeviceName().startsWith("KLDC001")) {
            byte[] data = CldHudUtil.getGuideStatusData(mState);
            CldLog.d("HUDInfo", "receive status sendGuideStatus:" + mState + ",data.length:" + data.length);
            if (null != mAdapter) {
                mAdapter.send(mConnectedDevice, data, data.length);
            }
        }
    }

    private CldBTManager() {
        init();
    }

    /**
     * The online service is started before the remote config is fetched, and configItems must be
     * ready before the receivers are registered because the callbacks call isSupportDevice, which
     * iterates it.
     */
    private void init() {
        trace("init!");
        mRxBuffer = new CircleBuffer(RX_BUFFER_LENGTH);
        mTxBuffer = new CircleBuffer(TX_BUFFER_LENGTH);
        
        CldOlsServiceParam param = new CldOlsServiceParam();
        boolean isTestVersion = CldNaviUtil.isTestVerson();
        param.isTestVer = isTestVersion;
        param.appPath = CldNaviCtx.getAppPath();
        CldOlsBase.getInstance().initService(param);
        if (isTestVersion) {
            configItems = getConfig();
        } else {
            configItems = CldKConfigAPI.getInstance().getBlueToothConfigLst(1);
        }

        Context context = CldBase.getAppContext();
        mAdapter = new BluetoothDelegateAdapter(context);
        mDevices = new ArrayList<CldBluetoothDevice>();
        mCurDevices = new ArrayList<CldBluetoothDevice>();
        mBondedDevices = new ArrayList<CldBluetoothDevice>();

        mNetAgent = NetAgent.getInstance();
        mNetAgent.init(524288, new onAgentListener());
        // From SDK 10 on, link keys are set as not needing authentication; older versions require
        // it. The connect exception path repeats this choice.
        if (Build.VERSION.SDK_INT >= 10) {
            mAdapter.setLinkKeyNeedAuthenticated(false);
        } else {
            mAdapter.setLinkKeyNeedAuthenticated(true);
        }
        localBleName = mAdapter.getLocalName();
        mAdapter.registerDataReceiver(this);
        mAdapter.registerEventReceiver(this);
        mAdapter.setAutoBondBeforConnect(true);
        mAdapter.setAutoWritePincode(true);
    }

    /**
     * stop runs first because it still uses the adapter; after this, mAdapter and mNetAgent are
     * null until a new init.
     */
    public void uninit() {
        trace("uninit!");
        stop();
        if (null != mAdapter) {
            mAdapter.unregisterDataReceiver(this);
            mAdapter.unregisterEventReceiver(this);
            mAdapter.destroy();
            mAdapter = null;
        }
        if (null != mNetAgent) {
            mNetAgent.uninit();
            mNetAgent = null;
        }
    }

    @Override
    public boolean isConnected() {
        if (null != mConnectedDevice) {
            return mConnectedDevice.isConnected();
        }
        return false;
    }

    /**
     * Waits only when the buffer is empty, returns -1 on timeout, else copies the smaller of the
     * available count and buf.length. For example, with 300 bytes buffered and a 256-byte buf it
     * returns 256 and leaves 44 for the next call; a null or empty buf returns 0 without waiting.
     */
    @Override
    public int recv(byte[] buf, int timeOut) {
        if (null != buf && buf.length > 0) {
            if (mRxBuffer.getAvailSize() == 0) {
                //time wait
                if (!mRxBuffer.waitForData(timeOut)) {
                    //timeout
                    return -1;
                }
            }
            int readlen = mRxBuffer.getAvailSize();
            if (readlen > 0) {
                if (readlen > buf.length) {
                    readlen = buf.length;
                }
                mRxBuffer.take(buf, 0, readlen);
            }
            return readlen;
        } else {
            return 0;
        }
    }

    /**
     * Drops any bytes still queued in both directions.
     */
    @Override
    public void reset() {
        trace("reset!");
        mTxBuffer.clear();
        mRxBuffer.clear();
    }

    /**
     * Same chunking as pushTxData, but without the lock and with a copy of the bytes written to
     * the send log; the return value is the number of bytes queued, equal to data.length.
     */
    @Override
    public int send(byte[] data, int timeOut) {
        if (null != data && data.length > 0) {
            trace("send len: " + data.length);
            int datalen = data.length;
            int index = 0;
            while (datalen > 0) {
                int putlen = 0;
                if (datalen > blocksize) {
                    putlen = blocksize;
                } else {
                    putlen = datalen;
                }
                mTxBuffer.put(data, index, putlen);
                mTxBuffer.notifyDataComming();
                CldLog.i("put size: " + putlen);
                SystemClock.sleep(duration);
                index += putlen;
                datalen -= putlen;
            }
            logToFile(mSendFileLog, data, index);
            return index;
        } else {
            return 0;
        }
    }

    /**
     * Returns -1 on timeout, 1 if data is now available, and 0 if the wait ended without data.
     */
    @Override
    public int wait(int timeOut) {
        if (mRxBuffer.getAvailSize() == 0) {
            //time wait
            if (!mRxBuffer.waitForData(timeOut)) {
                //timeout
                return -1;
            }
        }
        return (mRxBuffer.getAvailSize() > 0) ? 1 : 0;
    }

    /**
     * status is used as the byte count and must be positive; data from KLDC001-prefixed devices
     * goes to the HUD handler, all other data goes to the rx buffer that recv reads.
     */
    @Override
    public void onDataReceived(CldBluetoothDevice device, byte[] data, int status) {
        if (null == device || null == data || !(data.length > 0 && status > 0)) {
            trace("onDataReceived return!!!");
            return;
        }
        trace("onDataReceived len: " + status);
        String devName = device.getDeviceName();
        if (!TextUtils.isEmpty(devName) && devName.startsWith("KLDC001")) {
            TCHudManager.getInstance().handleReceivedData(data, status);
        } else {
            mRxBuffer.put(data, 0, status);
            mRxBuffer.notifyDataComming();
        }
    }

    @Override
    public void onDeviceConnectFailed(CldBluetoothDevice device, String exceptionMsg) {
        if (null == device) {
            trace("onDeviceConnectFailed return!!!");
            return;
        }
        String err = "Connect " + device.getDeviceName() + " failed, exceptionMsg = " + exceptionMsg;
        CldLog.w(TAG, err);
        trace(err);
        mConnecting = false;
        mConnectingDevice = null;
        // Also sets the disconnect time, so BtTaskThread waits mReconnDuration before the next
        // attempt.
        mLastDisconnTime = System.currentTimeMillis();
        if (null != mStatusCB) {
            mStatusCB.onConnectFailed(device);
        }
    }

    /**
     * Devices with unsupported names are ignored with no state change. Otherwise this fixes the
     * mode from the device type, records the device, applies the chunk settings, hands this object
     * to NetAgent as its transport for classic devices only, starts the tx thread and notifies the
     * callback.
     */
    @Override
    public void onDeviceConnected(CldBluetoothDevice device) {
        if (null == device) {
            trace("onDeviceConnected return!!!");
            return;
        }

        if (!isSupportDevice(device)) {
            trace("onDeviceConnected return!!! not support device: " + device.getDeviceName());
            return;
        }
        trace("onDeviceConnected device type-----" + device.getDeviceType());
        if (device.getDeviceType() == DEVICE_TYPE_CLASSIC) {
            mBtMode = 1;
        } else if (device.getDeviceType() == DEVICE_TYPE_BLE) {
            mBtMode = 2;
        }

        mConnectedDevice = device;
        mConnectingDevice = null;
        mConnecting = false;
        if (null != mAdapter) {
            mAdapter.setLastConnectedDevice(device);
        }

        // The first matching item wins here; for example, a KLDC001 device with the default config
        // gets blocksize 100 and duration 30.
        for (CldBlueToothItem item : configItems) {
            if (device.getDeviceName().startsWith(item.name)) {
                blocksize = item.pack_size;
                duration = (long) item.sleep;
                trace("blocksize: " + blocksize + ", duration: " + duration);
                break;
            }
        }
        if (device.getDeviceType() == DEVICE_TYPE_CLASSIC) {
            mNetAgent.onConnected(this);
        }
        // The stop flag is cleared before the thread is created, or the new ConnTxThread would
        // exit at once.
        mStopConnTx = false;
        createConnThread();
        trace("onDeviceConnected: " + device.getDeviceName());
        // The connected device is removed from the discovery list, so callers see only devices
        // they can still connect to.
        int idx = contains(mDevices, device);
        if (-1 != idx) {
            mDevices.remove(idx);
        }
        if (null != mStatusCB) {
            mStatusCB.onConnected(device);
        }
        // Cleared so the handshake started in onLeServiceDiscovered keeps retrying until
        // setHudHandRes reports a reply.
        mRecvRes = false;
    }

    /**
     * Sets mConnDevIdx to -1 so the next attempt starts with the last device, stops the tx thread,
     * and sets mRecvRes to end any handshake loop; mConnectedDevice stays set.
     */
    @Override
    public void onDeviceDisconnected(CldBluetoothDevice device, String exceptionMsg) {
        if (null == device) {
            trace("onDeviceDisconnected return!!!");
            return;
        }
        String err = "onDeviceDisconnected: " + device.getDeviceName() + ", exceptionMsg: " + exceptionMsg;
        CldLog.w(TAG, err);
        trace(err);
        mConnDevIdx = -1;
        mConnecting = false;
        mLastDisconnTime = System.currentTimeMillis();
        mStopConnTx = true;
        if (!isConnected()) {
            setConnect(false);
        }

        if (null != mStatusCB) {
            mStatusCB.onDisconnected(device);
        }
        mRecvRes = true;
    }

    /**
     * Devices already connected are skipped; supported ones are added, once per address, to both
     * the visible list and the current scan list.
     */
    @Override
    public void onDeviceFound(CldBluetoothDevice device) {
        if (null == device) {
            trace("onDeviceFound return!!!");
            return;
        }
        trace("onDeviceFound device: " + device.getDeviceName() + "[" + device.getDeviceAddress() + "]");
        trace("onDeviceFound device type---" + device.getDeviceType());
        if (device.isConnected()) {
            return;
        }
        int idx = contains(mDevices, device);
        if (-1 == idx) {
            if (isSupportDevice(device)) {
                mDevices.add(device);
            }
        }
        idx = contains(mCurDevices, device);
        if (-1 == idx) {
            if (isSupportDevice(device)) {
                mCurDevices.add(device);
            }
        }
        // Seeing a bonded device while nothing is connected sets the scan time to now, which
        // delays the next scan by MIN_SCAN_INTERVAL and lets BtTaskThread take the reconnect
        // branch instead.
        if (!isConnected() && !device.isConnected()) {
            if (-1 != contains(getBondedDevices(), device)) {
                mLastScanTime = System.currentTimeMillis();
                trace("bonded device disover!");
            }
        }
    }

    /**
     * Acts only on a scan started here; the visible list is replaced with exactly what this scan
     * found.
     */
    @Override
    public void onDiscoveryFinished() {
        if (mScanning) {
            trace("onDiscoveryFinished!");
            mScanning = false;
            if (-1 == mLastScanTime) {
                mLastScanTime = 0;
            } else {
                mLastScanTime = System.currentTimeMillis();
            }
            mDevices.clear();
            mDevices.addAll(mCurDevices);
            if (null != mStatusCB) {
                mStatusCB.onDiscoveryFinished();
            }
        }
    }

    /**
     * For KLDC001 devices, the target characteristics and MTU are set before the handshake starts,
     * since the handshake writes through them; stale tx data is dropped first.
     */
    @Override
    public void onLeServiceDiscovered(CldBluetoothDevice device, String info) {
        if (null == device) {
            trace("onLeServiceDiscovered return!!!");
            return;
        }
        if (device.getDeviceName().startsWith("KLDC001")) {
            mAdapter.setTargetUUIDs(device, C730_ServiceCharacteristic,
                    C730_ReadCharacteristic, C730_WirteCharacteristic);
            mAdapter.setMtu(device, blocksize);
            mTxBuffer.clear();
            sendHudHandCmd();
        }
        trace("onLeServiceDiscovered! name: " + device.getDeviceName());
    }

    @Override
    public void onWriteFailed(CldBluetoothDevice device, String info) {
        if (null == device) {
            trace("onWriteFailed return!!!");
            return;
        }
        trace("onWriteFailed! name: " + device.getDeviceName());
    }

    /**
     * A name is supported when it starts with any config item's name; a null device or an empty
     * name is not.
     */
    private boolean isSupportDevice(CldBluetoothDevice device) {
        if (null == device) {
            return false;
        }
        for (CldBlueToothItem item : configItems) {
            String name = device.getDeviceName();
            if (!TextUtils.isEmpty(name) && name.startsWith(item.name)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSupportDevice(String devName) {
        for (CldBlueToothItem item : configItems) {
            if (!TextUtils.isEmpty(devName) && devName.startsWith(item.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the position of the first entry with the same address, or -1 when it is not found,
     * when an argument is null, or when any exception is thrown during the search.
     */
    private int contains(List<CldBluetoothDevice> devices, CldBluetoothDevice device) {
        try {
            if (null != devices && null != device) {
                int count = -1;
                Iterator<CldBluetoothDevice> i = devices.iterator();
                while (i.hasNext()) {
                    CldBluetoothDevice curDevice = i.next();
                    count++;
                    if (curDevice.getDeviceAddress().equals(device.getDeviceAddress())) {
                        return count;
                    }
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Starts a tx thread only when none is counted as running; ConnTxThread lowers the count when
     * it exits.
     */
    private synchronized void createConnThread() {
        if (0 == mTxThreadCount) {
            Thread task = new ConnTxThread();
            task.start();
            ++mTxThreadCount;
        }
    }

    /**
     * Writes only in test builds and only when a path is set; setLogSuffixName sets the send and
     * receive paths.
     */
    private boolean logToFile(String filePath, byte[] data, int len) {
        if (CldNaviUtil.isTestVerson() && !TextUtils.isEmpty(filePath)) {
            return CldFile.write(filePath, data, len);
        }
        return false;
    }

    /**
     * Every trace goes to the debug log; test builds also append it to cldbluetooth.log under the
     * app log path.
     */
    private void trace(String content) {
        CldLog.d(TAG, content);
        if (CldNaviUtil.isTestVerson()) {
            CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/cldbluetooth.log", content);
        }
    }

    public void setLogSuffixName(String suffix) {
        mRecvFileLog = CldNvBaseEnv.getAppLogFilePath() + "/bt_recv_data" + suffix;
        mSendFileLog = CldNvBaseEnv.getAppLogFilePath() + "/bt_send_data" + suffix;
        CldLog.d("setLogName:" + mRecvFileLog);
        CldLog.d("setLogName:" + mSendFileLog);
    }


    /**
     * Service, write and read characteristic UUIDs passed to setTargetUUIDs for KLDC001 devices in
     * onLeServiceDiscovered.
     */
    private final String C730_ServiceCharacteristic = "0000ff00-0000-1000-8000-00805f9b34fb";
    private final String C730_WirteCharacteristic = "0000ff02-0000-1000-8000-00805f9b34fb";
    private final String C730_ReadCharacteristic = "0000ff01-0000-1000-8000-00805f9b34fb";

    /**
     * Drains the tx buffer to the connected device. The loop ends when mStopConnTx is set or when
     * waitForData reports no data within 2000 ms; only onDeviceConnected creates a new thread.
     */
    class ConnTxThread extends Thread {

        @Override
        public void run() {
            trace("ConnTxThread start!");
            // Sized to the full tx buffer, so one take can empty everything available.
            byte[] buffer = new byte[TX_BUFFER_LENGTH];
            while (!mStopConnTx && mTxBuffer.waitForData(2000)) {
                if (mStopConnTx) {
                    break;
                }
                int datalen = mTxBuffer.getAvailSize();
                if (datalen > 0) {
                    mTxBuffer.take(buffer, 0, datalen);
                } else {
                    SystemClock.sleep(10);
                    continue;
                }
                // If no device is connected, the bytes taken in this pass are discarded.
                if (null != mConnectedDevice) {
                    mAdapter.send(mConnectedDevice, buffer, datalen);
                    CldLog.d("take size: " + datalen);
                    logToFile(mRecvFileLog, buffer, datalen);
                }
            }
            --mTxThreadCount;
            trace("ConnTxThread exit! connectState: " + isConnected());
        }
    }

    /**
     * Once a second, starts a scan when discovery is enabled and MIN_SCAN_INTERVAL has passed, or
     * else, if not connected or connecting, tries a connection once mReconnDuration has passed
     * since the last disconnect. Each pass then applies the BLE timeout and persists any change of
     * the connected state.
     */
    class BtTaskThread extends Thread {
        @Override
        public void run() {
            try {
                trace("BtTaskThread start!");
                mTaskDoing = true;
                boolean bConnect = isConnect();
                boolean bConnected = isConnected();
                while (!mStopTask) {
                    long curtime = System.currentTimeMillis();
                    if (isDiscoveryEnable() && curtime - mLastScanTime > MIN_SCAN_INTERVAL) {
                        //scan
                        if (!mConnecting) {
                            trace("time for try discover!");
                            startDisovery();
                        }
                    } else {
                        // bConnected is refreshed only at the end of each pass, so this branch
                        // uses the state from the previous second.
                        if (!bConnected) {
                            if (!mConnecting && curtime - mLastDisconnTime > mReconnDuration) {
                                CldLog.d("time for try connect!");
                                mConnecting = true;
                                List<CldBluetoothDevice> devices = null;
                                CldBluetoothDevice device = null;
                                // Round robin: with index -1 the last device is tried and the
                                // index becomes 0; after that, with 3 bonded devices the attempts
                                // use 0, 1, 2, then 3 % 3 = 0 again.
                                if (-1 == mConnDevIdx) {
                                    device = getLastDevices();
                                } else {
                                    devices = getBondedDevices();
                                    int count = devices.size();
                                    if (0 != count) {
                                        mConnDevIdx = (mConnDevIdx + count) % count;
                                        device = devices.get(mConnDevIdx);
                                    }
                                }
                                // device may be null when no candidate exists; connect then clears
                                // mConnecting and returns.
                                connect(device);
                                mConnDevIdx++;
                            }
                        }
                    }
                    Thread.sleep(1000);
                    isBleConnectOvertime();
                    bConnected = isConnected();
                    CldLog.d("bConnect: " + bConnect + ", bConnected: " + bConnected);
                    // The persisted flag is written only when the state changes, not on every
                    // pass.
                    if (bConnected != bConnect) {
                        bConnect = bConnected;
                        setConnect(bConnect);
                    }
                }
                trace("BtTaskThread exit! connectState: " + isConnected());
                mTaskDoing = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listens to NetAgent. onNotify logs each payload and, when the protocol header's flag is
     * "KBT" and its data type is 102 with zero status and offset, answers with a request carrying
     * the account login and the local Bluetooth name.
     */
    class onAgentListener extends onTransferListener {
        private String mAppPath = "";

        @Override
        public void onNotify(int nPtr, int nSrc, int nTgt, int nOffset, int nKey, int nStatus, int nTimeSlice,
                             int nDataSrc, int nOpt, byte[] lpData) {
            CldLog.d(TAG + "--onNotify:", "+++" + "sid=" + nPtr + ";" + "id=" + nSrc + ";" + "size=" + nTimeSlice);
            if (lpData == null) {
                return;
            }

            String mdata = "";
            String dataText = "";
            for (int i = 0; i < lpData.length; i++) {
                dataText = dataText + (int) lpData[i] + " ";
            }
            CldLog.d(TAG + "--onNotify:", dataText);

            ProtocalData.ProtocalHead protocalHead = new ProtocalData.ProtocalHead();
            protocalHead.setData(lpData);
            String dataflag = protocalHead.getDataFlag();

            ProtocalData.DataPakHead dataPakHead = new ProtocalData.DataPakHead();
            dataPakHead.setData(lpData);
            int datatype = dataPakHead.getDataType();

            if (dataflag.equals("KBT") && datatype == 102 && nStatus == 0 && nOffset == 0) {
                NetRequest request = new NetRequest();
                request.setSourceId(nPtr);
                request.setType(1000);
                request.setCode(2000);
                request.setProtocol(1);
                request.setFlow(true);
                request.setRepeated(true);
                request.setMethod(0);
                request.setTimeout(5000);
                request.setChannel(true);
                request.setFbflag(true);
                String userName = CldKAccountAPI.getInstance().getLoginName();
                String password = CldKAccountAPI.getInstance().getLoginPwd();
                CldLog.d(TAG, "userName:" + userName + ",bleName:" + localBleName);
                // The request payload is built from the login name, password and local adapter
                // name read in init.
                byte[] data = ProtocalData.getAccInfoData(userName, password, localBleName);
                request.setData(data);

                request.setLengthOfData(data.length);
                request.setTpflag(1);
                int result = mNetAgent.request(request, null);

                for (int i = 0; i < data.length; i++) {
                    mdata = mdata + (int) data[i];
                }
                CldLog.d(TAG, "request result=" + result);
            }
        }

        /**
         * Reports ids 2 and 100 as handled; id 100 also refreshes the stored log path; every other
         * id returns false.
         */
        @Override
        public boolean onAgentGetParams(int paramsId, Object paramsType, int nPtr) {
            if (paramsId == 2) {
                return true;
            } else if (paramsId == 100) {
                mAppPath = CldNaviCtx.getAppLogFilePath();
                CldLog.d("mAppPath: " + mAppPath);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onHttpGetParams(int paramsId, Object paramsType, int nPtr) {
            return false;
        }

    }


    /**
     * Reads the three device entries in a fixed order, K380, NW and KLDC001. A missing file, or
     * any missing or non-numeric value (parseInt of a null property throws), makes restoreConfig
     * replace the file and return the defaults.
     */
    private List<CldBlueToothItem> getConfig() {
        List<CldBlueToothItem> list = new ArrayList<CldBlueToothItem>();
        Properties pro = new Properties();
        File pf = new File(CldNaviCtx.getAppPath() + File.separator + CONFIG_FILE);
        if (!pf.exists()) {
            return restoreConfig(pf);
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(pf);
            pro.load(fis);

            CldBlueToothItem kcc = new CldBlueToothItem();
            kcc.name = pro.getProperty(K380 + PRO_NAME);
            kcc.pack_size = Integer.parseInt(pro.getProperty(K380 + PRO_PZ));
            kcc.pwd = pro.getProperty(K380 + PRO_PWD);
            kcc.sleep = Float.parseFloat(pro.getProperty(K380 + PRO_SLEEP));
            kcc.speed = Integer.parseInt(pro.getProperty(K380 + PRO_SPEED));
            kcc.os = 0x01;
            CldBlueToothItem nwc = new CldBlueToothItem();
            nwc.name = pro.getProperty(NW + PRO_NAME);
            nwc.pack_size = Integer.parseInt(pro.getProperty(NW + PRO_PZ));
            nwc.pwd = pro.getProperty(NW + PRO_PWD);
            nwc.sleep = Float.parseFloat(pro.getProperty(NW + PRO_SLEEP));
            nwc.speed = Integer.parseInt(pro.getProperty(NW + PRO_SPEED));
            nwc.os = 0x01;
            CldBlueToothItem c730c = new CldBlueToothItem();
            c730c.name = pro.getProperty(C730 + PRO_NAME);
            c730c.pack_size = Integer.parseInt(pro.getProperty(C730 + PRO_PZ));
            c730c.pwd = pro.getProperty(C730 + PRO_PWD);
            c730c.sleep = Float.parseFloat(pro.getProperty(C730 + PRO_SLEEP));
            c730c.speed = Integer.parseInt(pro.getProperty(C730 + PRO_SPEED));
            c730c.os = 0x01;

            list.add(kcc);
            list.add(nwc);
            list.add(c730c);
        } catch (Exception e) {
            e.printStackTrace();
            trace("蓝牙联网读取配置出错，重置配置文件");
            list = restoreConfig(pf);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Writes the defaults back and returns them even if writing fails. Floats are stored with
     * String.valueOf, for example a sleep of 50 is written as "50.0", which Float.parseFloat in
     * getConfig reads back.
     */
    private List<CldBlueToothItem> restoreConfig(File pf) {
        if (pf.exists()) {
            pf.delete();
        }
        List<CldBlueToothItem> list = getDefaultConfig();
        Properties pro = new Properties();
        FileOutputStream fos = null;
        try {
            CldBlueToothItem kcc = list.get(0);
            pro.setProperty(K380 + PRO_NAME, String.valueOf(kcc.name));
            pro.setProperty(K380 + PRO_PWD, kcc.pwd);
            pro.setProperty(K380 + PRO_PZ, String.valueOf(kcc.pack_size));
            pro.setProperty(K380 + PRO_SLEEP, String.valueOf(kcc.sleep));
            pro.setProperty(K380 + PRO_SPEED, String.valueOf(kcc.speed));

            CldBlueToothItem nwc = list.get(1);
            pro.setProperty(NW + PRO_NAME, String.valueOf(nwc.name));
            pro.setProperty(NW + PRO_PWD, nwc.pwd);
            pro.setProperty(NW + PRO_PZ, String.valueOf(nwc.pack_size));
            pro.setProperty(NW + PRO_SLEEP, String.valueOf(nwc.sleep));
            pro.setProperty(NW + PRO_SPEED, String.valueOf(nwc.speed));

            CldBlueToothItem c730c = list.get(2);
            pro.setProperty(C730 + PRO_NAME, String.valueOf(c730c.name));
            pro.setProperty(C730 + PRO_PWD, c730c.pwd);
            pro.setProperty(C730 + PRO_PZ, String.valueOf(c730c.pack_size));
            pro.setProperty(C730 + PRO_SLEEP, String.valueOf(c730c.sleep));
            pro.setProperty(C730 + PRO_SPEED, String.valueOf(c730c.speed));

            fos = new FileOutputStream(pf);
            pro.store(fos, "bluetooth net configs");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds exactly three items; restoreConfig relies on indexes 0, 1 and 2 being K380, NW and
     * KLDC001.
     */
    private List<CldBlueToothItem> getDefaultConfig() {
        List<CldBlueToothItem> list = new ArrayList<CldBlueToothItem>();
        CldBlueToothItem kcc = new CldBlueToothItem();
        kcc.name = "K380";
        kcc.pack_size = 256;
        kcc.pwd = "1234";
        kcc.sleep = 50;
        kcc.speed = 5 * 1024;
        kcc.os = 0x01;

        CldBlueToothItem nwc = new CldBlueToothItem();
        nwc.name = "NW";
        nwc.pack_size = 256;
        nwc.pwd = "1234";
        nwc.sleep = 50;
        nwc.speed = 5 * 1024;
        nwc.os = 0x01;

        CldBlueToothItem c730c = new CldBlueToothItem();
        c730c.name = "KLDC001";
        c730c.pack_size = 100;
        c730c.pwd = "1234";
        c730c.sleep = 30;
        c730c.speed = 5 * 1024;
        c730c.os = 0x01;

        list.add(kcc);
        list.add(nwc);
        list.add(c730c);
        return list;
    }

}
