/*
 * Connects to one Bluetooth device at a time, over a classic RFCOMM socket or over BLE GATT, and
 * passes its events and received bytes to the registered receivers. A classic link is opened on
 * its own thread, which then stays in a blocking read loop until the link ends, while BLE results
 * arrive through GattCallback. The current link is held in mDevice, mSocket/mOut or
 * mGatt/mWriteChar, fields shared by those threads and by callers. BLE sends are split into
 * MTU-sized chunks, each waiting for the write callback of the one before. The last connected
 * device can be stored and read back through CldSetting.
 */
package com.belbetra.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belbetra.log.CldLog;
import com.belbetra.setting.CldSetting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙代理:BLE扫描,经典蓝牙(SPP)与BLE(GATT)的连接、收发,事件与数据回调
 */
public class BluetoothDelegateAdapter {
	private static final String TAG = "BluetoothDelegateAdapter";
	/**
	 * Service record UUID used for both the secure and the insecure RFCOMM socket in
	 * connectClassic.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Descriptor of the read characteristic that setTargetUUIDs writes ENABLE_NOTIFICATION_VALUE
	 * to, so that the peer starts sending notifications.
	 */
	private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Settings keys under which setLastConnectedDevice stores a device and getLastConnectedDevice
	 * reads it back.
	 */
	private static final String KEY_LAST_ADDRESS = "bt_last_device_address";
	private static final String KEY_LAST_NAME = "bt_last_device_name";
	private static final String KEY_LAST_TYPE = "bt_last_device_type";

	/** 设备事件回调 */
	public interface EventReceiver {
		public void onDeviceFound(CldBluetoothDevice device);

		public void onDiscoveryFinished();

		public void onDeviceConnected(CldBluetoothDevice device);

		public void onDeviceConnectFailed(CldBluetoothDevice device, String exceptionMsg);

		public void onDeviceDisconnected(CldBluetoothDevice device, String exceptionMsg);

		public void onLeServiceDiscovered(CldBluetoothDevice device, String info);

		public void onWriteFailed(CldBluetoothDevice device, String info);
	}

	/** 数据回调 */
	public interface DataReceiver {
		/**
		 * @param status 数据长度
		 */
		public void onDataReceived(CldBluetoothDevice device, byte[] data, int status);
	}

	private Context mContext;
	private BluetoothAdapter mBtAdapter;
	/**
	 * Runs the scan and BLE connect timeouts on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Copy-on-write lists, so receivers can be added or removed from any thread, even inside a
	 * callback, while a notify loop is iterating.
	 */
	private List<EventReceiver> mEventReceivers = new CopyOnWriteArrayList<EventReceiver>();
	private List<DataReceiver> mDataReceivers = new CopyOnWriteArrayList<DataReceiver>();

	private String mPincode;
	private boolean mAutoBond = false;
	private boolean mAutoWritePincode = false;
	private boolean mLinkKeyNeedAuthenticated = true;
	/**
	 * Volatile because cancelBondProcess sets it on a caller's thread while the connect thread
	 * polls it.
	 */
	private volatile boolean mCancelBond = false;

	/**
	 * Addresses already reported in the current scan; it is guarded by its own lock because the
	 * scan callback and startLeScan touch it from different threads.
	 */
	private List<String> mFoundAddresses = new ArrayList<String>();
	private boolean mScanning = false;

	/** 当前连接 */
	private CldBluetoothDevice mDevice;
	private BluetoothSocket mSocket;
	private OutputStream mOut;
	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mWriteChar;
	/**
	 * ATT MTU of the BLE link; it is reset to 23 on each BLE connect and grows only when
	 * onMtuChanged reports success.
	 */
	private int mMtu = 23;
	/**
	 * mWritePending is set in awaitWriteIdle and cleared in onCharacteristicWrite under this lock,
	 * so only one characteristic write is in flight at a time.
	 */
	private final Object mWriteLock = new Object();
	private volatile boolean mWritePending = false;

	private BroadcastReceiver mPairingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Answers a pairing request with the stored PIN only when auto-write is on and a PIN
			// was set; getBytes uses the platform's default charset.
			if (mAutoWritePincode && mPincode != null && device != null) {
				device.setPin(mPincode.getBytes());
			}
		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Reports each address once per scan, though the scan callback fires for every
			// advertisement it sees.
			synchronized (mFoundAddresses) {
				if (mFoundAddresses.contains(device.getAddress())) {
					return;
				}
				mFoundAddresses.add(device.getAddress());
			}
			CldBluetoothDevice found = new CldBluetoothDevice(device.getAddress(), device.getName(),
					CldBluetoothDevice.DEVICE_TYPE_BLE);
			for (EventReceiver r : mEventReceivers) {
				r.onDeviceFound(found);
			}
		}
	};

	private Runnable mScanTimeout = new Runnable() {
		@Override
		public void run() {
			// Stops the scan before telling the receivers that discovery is finished.
			stopLeScan();
			for (EventReceiver r : mEventReceivers) {
				r.onDiscoveryFinished();
			}
		}
	};

	public BluetoothDelegateAdapter(Context context) {
		mContext = context;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// The pairing receiver stays registered from construction until destroy.
		mContext.registerReceiver(mPairingReceiver,
				new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
	}

	public boolean isEnabled() {
		return mBtAdapter != null && mBtAdapter.isEnabled();
	}

	public String getLocalName() {
		return mBtAdapter != null ? mBtAdapter.getName() : "";
	}

	public void registerEventReceiver(EventReceiver receiver) {
		mEventReceivers.add(receiver);
	}

	public void unregisterEventReceiver(EventReceiver receiver) {
		mEventReceivers.remove(receiver);
	}

	public void registerDataReceiver(DataReceiver receiver) {
		mDataReceivers.add(receiver);
	}

	public void unregisterDataReceiver(DataReceiver receiver) {
		mDataReceivers.remove(receiver);
	}

	public void setPincode(String pincode) {
		mPincode = pincode;
	}

	public void setAutoBondBeforConnect(boolean autoBond) {
		mAutoBond = autoBond;
	}

	public void setAutoWritePincode(boolean autoWrite) {
		mAutoWritePincode = autoWrite;
	}

	/**
	 * 经典蓝牙是否使用需认证的连接
	 */
	public void setLinkKeyNeedAuthenticated(boolean needAuthenticated) {
		mLinkKeyNeedAuthenticated = needAuthenticated;
	}

	/** 放弃正在等待的配对 */
	public void cancelBondProcess() {
		mCancelBond = true;
	}

	/**
	 * BLE扫描指定秒数,结束时回调onDiscoveryFinished
	 */
	public void startLeScan(int seconds) {
		if (!isEnabled() || mScanning) {
			return;
		}
		synchronized (mFoundAddresses) {
			mFoundAddresses.clear();
		}
		// When startLeScan returns false, mScanning stays false and no timeout is posted, so no
		// onDiscoveryFinished follows; seconds is widened to long before scaling, e.g. 5 gives
		// 5000 ms.
		mScanning = mBtAdapter.startLeScan(mLeScanCallback);
		if (mScanning) {
			mHandler.postDelayed(mScanTimeout, seconds * 1000L);
		}
	}

	public void stopLeScan() {
		// Removing the timeout first means a manual stop is not followed later by
		// onDiscoveryFinished.
		mHandler.removeCallbacks(mScanTimeout);
		if (mScanning && mBtAdapter != null) {
			mBtAdapter.stopLeScan(mLeScanCallback);
		}
		mScanning = false;
	}

	public CldBluetoothDevice getLastConnectedDevice() {
		String address = CldSetting.getString(KEY_LAST_ADDRESS, "");
		// An empty stored address means nothing was saved, so null is returned; a name saved as ""
		// comes back as "", not null.
		if (address.length() == 0) {
			return null;
		}
		return new CldBluetoothDevice(address, CldSetting.getString(KEY_LAST_NAME, null),
				CldSetting.getInt(KEY_LAST_TYPE, CldBluetoothDevice.DEVICE_TYPE_CLASSIC));
	}

	public void setLastConnectedDevice(CldBluetoothDevice device) {
		CldSetting.put(KEY_LAST_ADDRESS, device.getDeviceAddress());
		CldSetting.put(KEY_LAST_NAME, device.getDeviceName() == null ? "" : device.getDeviceName());
		CldSetting.put(KEY_LAST_TYPE, device.getDeviceType());
	}

	/**
	 * 连接设备,结果由onDeviceConnected或onDeviceConnectFailed返回
	 * 
	 * @param timeout 超时(秒)
	 * @return 是否已开始连接
	 */
	public boolean connectDevice(final CldBluetoothDevice device, final int timeout) {
		// Returns false without any callback when the adapter is off or the address is not in a
		// form the adapter accepts.
		if (!isEnabled() || !BluetoothAdapter.checkBluetoothAddress(device.getDeviceAddress())) {
			return false;
		}
		final BluetoothDevice remote = mBtAdapter.getRemoteDevice(device.getDeviceAddress());
		// Becomes the current target before either path starts; the BLE timeout and destroy both
		// work on it.
		mDevice = device;
		if (device.getDeviceType() == CldBluetoothDevice.DEVICE_TYPE_BLE) {
			// Resets the per-link BLE state so chunking starts from the default size and no write
			// from an earlier link counts as pending.
			mMtu = 23;
			mWriteChar = null;
			mWritePending = false;
			mGatt = remote.connectGatt(mContext, false, new GattCallback(device));
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Acts only if this is still the current target, it never got connected, and
					// no callback has cleared mGatt; e.g. with timeout 10 the check runs 10 000 ms
					// after the call.
					if (mDevice == device && !device.isConnected() && mGatt != null) {
						mGatt.close();
						mGatt = null;
						notifyConnectFailed(device, "timeout");
					}
				}
			}, timeout * 1000L);
			// False when connectGatt gave no GATT object; the posted timeout then does nothing,
			// since mGatt is null.
			return mGatt != null;
		}
		// The classic path blocks in bonding, connect() and read(), so it runs on its own thread
		// and this method returns true before the outcome is known.
		new Thread(new Runnable() {
			@Override
			public void run() {
				connectClassic(device, remote, timeout);
			}
		}, "cld-bt-connect").start();
		return true;
	}

	private void connectClassic(CldBluetoothDevice device, BluetoothDevice remote, int timeout) {
		mBtAdapter.cancelDiscovery();
		// With auto-bond on, starts bonding and polls the state every 200 ms until it is bonded,
		// cancelled through cancelBondProcess, or past the timeout; e.g. a 10 s timeout allows
		// about 50 polls.
		if (mAutoBond && remote.getBondState() != BluetoothDevice.BOND_BONDED) {
			mCancelBond = false;
			remote.createBond();
			long end = SystemClock.elapsedRealtime() + timeout * 1000L;
			while (remote.getBondState() != BluetoothDevice.BOND_BONDED) {
				if (mCancelBond || SystemClock.elapsedRealtime() > end) {
					notifyConnectFailed(device, "bond failed");
					return;
				}
				SystemClock.sleep(200);
			}
		}
		BluetoothSocket socket;
		try {
			// mLinkKeyNeedAuthenticated chooses between an authenticated and an unauthenticated
			// RFCOMM socket.
			socket = mLinkKeyNeedAuthenticated ? remote.createRfcommSocketToServiceRecord(SPP_UUID)
					: remote.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			// The socket and its stream are stored only after connect() succeeds.
			mSocket = socket;
			mOut = socket.getOutputStream();
		} catch (IOException e) {
			notifyConnectFailed(device, e.getMessage());
			return;
		}
		device.setConnected(true);
		for (EventReceiver r : mEventReceivers) {
			r.onDeviceConnected(device);
		}
		// The buffer is reused for every read; notifyData copies out the bytes read, so receivers
		// keep their own array.
		byte[] buf = new byte[1024];
		try {
			InputStream in = socket.getInputStream();
			int len;
			// Ends when read returns -1 at end of stream, or throws, as it does once the socket is
			// closed.
			while ((len = in.read(buf)) > 0) {
				notifyData(device, buf, len);
			}
		} catch (IOException e) {
			CldLog.d(TAG, "read end: " + e.getMessage());
		}
		// disconnectDevice clears the connected flag before closing the socket, so a read that
		// ends because of it is not reported a second time; only a link lost on its own reaches
		// here with the flag still set.
		if (device.isConnected()) {
			closeClassic();
			device.setConnected(false);
			for (EventReceiver r : mEventReceivers) {
				r.onDeviceDisconnected(device, "connection lost");
			}
		}
	}

	/**
	 * 设置BLE收发所用的服务与特征,并打开读特征的通知
	 */
	public void setTargetUUIDs(CldBluetoothDevice device, String serviceUUID, String readUUID,
			String writeUUID) {
		// Needs a GATT whose services were discovered (see onLeServiceDiscovered); without one, or
		// when the service is absent, nothing changes. UUID.fromString throws
		// IllegalArgumentException on a malformed string.
		if (mGatt == null) {
			return;
		}
		BluetoothGattService service = mGatt.getService(UUID.fromString(serviceUUID));
		if (service == null) {
			return;
		}
		// Null when the service lacks the write UUID; send then reports "no write characteristic".
		mWriteChar = service.getCharacteristic(UUID.fromString(writeUUID));
		BluetoothGattCharacteristic readChar = service.getCharacteristic(UUID.fromString(readUUID));
		if (readChar != null) {
			// Enabling notification locally does not make the peer send; the descriptor write
			// below asks the peer for it.
			mGatt.setCharacteristicNotification(readChar, true);
			BluetoothGattDescriptor ccc = readChar.getDescriptor(CCC_UUID);
			if (ccc != null) {
				ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mGatt.writeDescriptor(ccc);
			}
		}
	}

	public void setMtu(CldBluetoothDevice device, int mtu) {
		if (mGatt != null) {
			// The new size is used only once onMtuChanged reports success.
			mGatt.requestMtu(mtu);
		}
	}

	/**
	 * 发送数据,BLE按MTU分包
	 */
	public boolean send(CldBluetoothDevice device, byte[] data, int len) {
		if (device == null || !device.isConnected()) {
			return false;
		}
		// A classic link writes all len bytes to the socket stream at once and flushes them.
		if (device.getDeviceType() != CldBluetoothDevice.DEVICE_TYPE_BLE) {
			try {
				mOut.write(data, 0, len);
				mOut.flush();
				return true;
			} catch (IOException e) {
				notifyWriteFailed(device, e.getMessage());
				return false;
			}
		}
		if (mGatt == null || mWriteChar == null) {
			notifyWriteFailed(device, "no write characteristic");
			return false;
		}
		// Each write carries at most MTU - 3 bytes; e.g. len 50 at the default MTU of 23 goes out
		// as 20, 20 and 10 bytes.
		int block = mMtu - 3;
		for (int off = 0; off < len; off += block) {
			byte[] chunk = new byte[Math.min(block, len - off)];
			System.arraycopy(data, off, chunk, 0, chunk.length);
			// Claims the single write slot; this fails if the device disconnects or the thread is
			// interrupted while waiting.
			if (!awaitWriteIdle(device)) {
				notifyWriteFailed(device, "write characteristic failed");
				return false;
			}
			// A local copy, because another thread may set mGatt to null between the check above
			// and this write.
			BluetoothGatt gatt = mGatt;
			mWriteChar.setValue(chunk);
			if (gatt == null || !gatt.writeCharacteristic(mWriteChar)) {
				// Frees the slot, as no onCharacteristicWrite will come for a write that never
				// started.
				mWritePending = false;
				notifyWriteFailed(device, "write characteristic failed");
				return false;
			}
		}
		return true;
	}

	public void disconnectDevice(CldBluetoothDevice device) {
		if (device == null || !device.isConnected()) {
			return;
		}
		// Cleared first so that the classic reader thread and GattCallback treat the close that
		// follows as expected rather than as a lost link.
		device.setConnected(false);
		if (device.getDeviceType() == CldBluetoothDevice.DEVICE_TYPE_BLE) {
			// let go before disconnect(), whose callback may come at once and closes the link too
			BluetoothGatt gatt = mGatt;
			mGatt = null;
			if (gatt != null) {
				gatt.disconnect();
				gatt.close();
			}
		} else {
			closeClassic();
		}
		for (EventReceiver r : mEventReceivers) {
			r.onDeviceDisconnected(device, "disconnect");
		}
	}

	public void destroy() {
		stopLeScan();
		// disconnectDevice returns at once for a null or unconnected device.
		disconnectDevice(mDevice);
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, e.g. on a second destroy; that case is logged and ignored.
			mContext.unregisterReceiver(mPairingReceiver);
		} catch (IllegalArgumentException e) {
			CldLog.d(TAG, "receiver not registered");
		}
		mEventReceivers.clear();
		mDataReceivers.clear();
	}

	private boolean awaitWriteIdle(CldBluetoothDevice device) {
		synchronized (mWriteLock) {
			// Waits in 100 ms steps so that a disconnect is noticed even if no write callback ever
			// arrives.
			while (mWritePending && device.isConnected()) {
				try {
					mWriteLock.wait(100);
				} catch (InterruptedException e) {
					// Restores the thread's interrupt flag for the caller and reports failure.
					Thread.currentThread().interrupt();
					return false;
				}
			}
			if (!device.isConnected()) {
				return false;
			}
			mWritePending = true;
			return true;
		}
	}

	private void closeClassic() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				CldLog.d(TAG, "close: " + e.getMessage());
			}
			mSocket = null;
			mOut = null;
		}
	}

	private void notifyConnectFailed(CldBluetoothDevice device, String msg) {
		for (EventReceiver r : mEventReceivers) {
			r.onDeviceConnectFailed(device, msg);
		}
	}

	private void notifyWriteFailed(CldBluetoothDevice device, String msg) {
		for (EventReceiver r : mEventReceivers) {
			r.onWriteFailed(device, msg);
		}
	}

	private void notifyData(CldBluetoothDevice device, byte[] buf, int len) {
		// Copies exactly len bytes, so each receiver gets an array sized to the data that the next
		// read into buf does not overwrite; status carries the same length.
		byte[] data = new byte[len];
		System.arraycopy(buf, 0, data, 0, len);
		for (DataReceiver r : mDataReceivers) {
			r.onDataReceived(device, data, len);
		}
	}

	private class GattCallback extends BluetoothGattCallback {
		/**
		 * The device this connection attempt belongs to, so that callbacks report that device even
		 * after mDevice has moved on.
		 */
		private CldBluetoothDevice mCldDevice;

		GattCallback(CldBluetoothDevice device) {
			mCldDevice = device;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Connected is reported before service discovery starts; onLeServiceDiscovered
				// follows once discovery finishes.
				mCldDevice.setConnected(true);
				for (EventReceiver r : mEventReceivers) {
					r.onDeviceConnected(mCldDevice);
				}
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Closes the GATT on each disconnect, but clears mGatt only if it is still the
				// current one, so a late callback does not drop a newer link.
				gatt.close();
				if (mGatt == gatt) {
					mGatt = null;
				}
				// A link that had connected reports a disconnect, and one that never connected
				// reports a failed connect, both with the GATT status.
				if (mCldDevice.isConnected()) {
					mCldDevice.setConnected(false);
					for (EventReceiver r : mEventReceivers) {
						r.onDeviceDisconnected(mCldDevice, "gatt status " + status);
					}
				} else {
					notifyConnectFailed(mCldDevice, "gatt status " + status);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Lists the service UUIDs, each followed by ';', e.g. two services give
			// "uuid1;uuid2;".
			StringBuilder info = new StringBuilder();
			for (BluetoothGattService service : gatt.getServices()) {
				info.append(service.getUuid()).append(';');
			}
			for (EventReceiver r : mEventReceivers) {
				r.onLeServiceDiscovered(mCldDevice, info.toString());
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			synchronized (mWriteLock) {
				// Frees the write slot for the next chunk whatever the status and wakes a send
				// waiting in awaitWriteIdle.
				mWritePending = false;
				mWriteLock.notifyAll();
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Later sends use mtu - 3 bytes per chunk, e.g. 185 gives 182.
				mMtu = mtu;
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			// Notifications from the characteristic set up in setTargetUUIDs; null and empty
			// values are dropped.
			if (value != null && value.length > 0) {
				notifyData(mCldDevice, value, value.length);
			}
		}
	}
}
