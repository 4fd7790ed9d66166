/*
 * Groups static helpers for the bluetooth car-unit connection. State lives in three places: an
 * in-memory connected flag, device name and reconnect counter stored through CldSetting, and a
 * single CldBluetoothState row stored through CldDbUtils. startBtService sends a broadcast on
 * ACTION_BLUETOOTH, turns the adapter on when it is off, and starts CldBTService once until
 * stopBtService clears the guard. calReconnCount adds to the reconnect counter and reConnStatictis
 * reports and resets it once every 60 calls.
 */
package com.belbetra.cm.ui.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belbetra.bluetooth.CldBluetoothDevice;
import com.belbetra.cm.misc.bt.CldBTManager;
import com.belbetra.cm.misc.bt.CldBTService;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.setting.CldSetting;

import java.util.List;

public class CldBluetoothApi {

	/**
	 * Message codes sent as the EXTRA_TYPE value in ACTION_BLUETOOTH broadcasts; some codes share
	 * numbers, so a receiver has to know which group it expects.
	 */
	public static final int TYPE_DOWNLOAD_STOP = 1000;
	public static final int TYPE_DOWNLOAD_START = 1001;

	public static final int TYPE_UPDATE_DEVICE = 1002;

	public static final int TYPE_DOWNLOAD_SUCCESS = 1002;
	public static final int TYPE_PROGRESS_UPDATE = 1003;
	public static final int TYPE_CONNECT_DEVICE = 1001;
	public static final int TYPE_CONNECTTING_DEVICE = 1003;
	public static final int TYPE_DEVICE_CONNECTED = 1004;
	public static final int TYPE_DEVICE_CONNECT_FAIL = 1005;
	public static final int TYPE_DEVICE_DISCONNECTED = 1006;
	public static final int TYPE_START_DISCOVERY = 1007;
	public static final int TYPE_DISCOVERY_FINISHED = 1008;
	public static final int TYPE_SET_LOGFILENAME = 1009;
	public static final int TYPE_UPDATE_STATUS = 1010;

	/**
	 * Transfer status values.
	 */
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_SUCCESS = 3;
	public static final int STATUS_FAILED = 4;

	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_CONN_TYPE = "cld.bluetooth.conn.type";
	public static final String EXTRA_DEIVCE = "BT_Device";
	public static final String EXTRA_DEIVCE_LIST = "BT_DeviceList";
	public static final String EXTRA_SEND_TYPE = "jv_send";
	public static final String EXTRA_JV_TYPE = "jv_download";
	public static final String ACTION_BLUETOOTH = "cld.bluetooth.connectAction";

	public static final String C550_BLE_NAME = "KLDC001";
	public static final String BLUETOOTH_NAME = "bluetooth_name";
	public static String C550_NAME = "C550";

	/**
	 * Kept only in memory, so it reads false again after the process restarts, while the stored
	 * device name survives.
	 */
	private static boolean isConnected = false;
	private static final String KEY_BLT_CONNECTTED_DEVICE_NAME = "key_ble_connect_name";
	private static final String KEY_BLT_C550_CONN_COUNT = "key_ble_conn_count";

	/**
	 * Guards against starting CldBTService twice; only stopBtService resets it.
	 */
	private static boolean mBtServiceStart = false;
	/**
	 * Counts calls to reConnStatictis and wraps back to 0 on the 60th.
	 */
	private static int cycleCount = 0;

	/**
	 * 是否连接蓝牙车机
	 * 
	 * @return
	 */
	public static boolean isConnect() {
		return isConnected;
	}

	/**
	 * 设置蓝牙车机连接状态
	 * 
	 * @param connect
	 */
	public static void setConnect(boolean connect) {
		isConnected = connect;
	}

	/**
	 * 获取当前连接蓝牙设备名称
	 * 
	 * @return
	 */
	public static String getCurrDeviceName() {
		// Returns an empty string when no name has been saved, so startsWith checks on the result
		// stay non-null.
		return CldSetting.getString(KEY_BLT_CONNECTTED_DEVICE_NAME, "");
	}

	/**
	 * 设置当前连接蓝牙设备名称
	 * 
	 * @param deviceName
	 */
	public static void setCurrDeviceName(String deviceName) {
		CldSetting.put(KEY_BLT_CONNECTTED_DEVICE_NAME, deviceName);
	}

	/**
	 * 是否允许手机被搜索
	 */
	public static void enableDiscovery(boolean isenabled) {
		CldBTManager.enableDiscovery(isenabled);
	}

	/**
	 * 启动bluetooth服务
	 */
	public static void startBtService(Context context) {
		if (context != null) {
			// This broadcast goes out on every call, even when the service is already running.
			Intent intent = new Intent(ACTION_BLUETOOTH);
			intent.putExtra(EXTRA_TYPE, TYPE_SET_LOGFILENAME);
			context.sendBroadcast(intent);
		}

		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			// The adapter is only enabled when it exists and is off; the exception is logged and
			// startup goes on.
			if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The early return comes after the broadcast and adapter steps, so repeated calls still
		// repeat those steps but start the service only once.
		if (mBtServiceStart)
			return;

		ComponentName conName = context.startService(new Intent(context,
				CldBTService.class));
		mBtServiceStart = true;
		CldLog.i("start bt service: " + conName);
	}

	/**
	 * 停止bluetooth服务
	 */
	public static void stopBtService(Context context) {
		boolean suc = context.stopService(new Intent(context,
				CldBTService.class));
		// The flag is cleared whatever stopService returned, so the next startBtService starts the
		// service again.
		mBtServiceStart = false;
		CldLog.i("stop bt service: " + suc);
	}
	
	/**
	 * 是否已进入C6
	 * @return
	 */
	public static boolean hasEnterC6() {
		return CldSetting.getBoolean("ENTER_C6", false);
	}

	/**
	 * 获取蓝牙连接标志
	 * 
	 * @return
	 */
	public static synchronized boolean getBltState() {
		List<CldBluetoothState> bluetoothstates = CldDbUtils
				.getAll(CldBluetoothState.class);
		// The stored flag is read only when exactly one row exists; no rows or several rows give
		// false.
		if (bluetoothstates != null && bluetoothstates.size() == 1) {
			CldBluetoothState bluetoothstate = bluetoothstates.get(0);
			return bluetoothstate.getBtState();
		}
		return false;
	}

	/**
	 * 设置蓝牙连接标志
	 */
	public static synchronized void setBltState(boolean btState) {
		List<CldBluetoothState> bluetoothstates = CldDbUtils
				.getAll(CldBluetoothState.class);

		CldBluetoothState bluetoothstateBean = null;
		// With no rows a new bean is created, with one row it is updated, and with several rows
		// the method returns without saving.
		if (bluetoothstates != null && bluetoothstates.size() != 0) {
			if (bluetoothstates.size() == 1) {
				bluetoothstateBean = bluetoothstates.get(0);
			} else {
				return;
			}
		} else {
			bluetoothstateBean = new CldBluetoothState();
		}

		bluetoothstateBean.setBtState(btState);
		CldDbUtils.save(bluetoothstateBean);
	}

	/**
	 * 保存蓝牙车机重连次数
	 * @param count
	 */
	public static void setConnCount(int count) {
		CldSetting.put(KEY_BLT_C550_CONN_COUNT, count);
	}
	
	/**
	 * 获取蓝牙车机重连次数
	 * @return
	 */
	public static int getConnCount() {
		return CldSetting.getInt(KEY_BLT_C550_CONN_COUNT,0);
	}
	
	/**
	 * 尚未连接时，遇到蓝牙车机则重连次数加一
	 * @param device
	 */
	public static void calReconnCount(CldBluetoothDevice device) {
		// The counter rises only while not connected and only for names beginning with
		// C550_BLE_NAME; null or empty names are ignored.
		if (device != null && !TextUtils.isEmpty(device.getDeviceName())) {
			if (!isConnect()
					&& device.getDeviceName().startsWith(C550_BLE_NAME))
				setConnCount(getConnCount()+1);
		}
	}

	/**
	 * 再连接c550统计，每调用60次统计一次
	 */
	public static void reConnStatictis(){
		// Example: on the 60th call with a stored count of 5, the event reports 4. A count of 0 or
		// 1 clamps to 0, which is reported only when connected. The counter is then reset either
		// way.
		cycleCount++;
		if(cycleCount==60){
			cycleCount = 0;
			int reconncount = getConnCount()-1;
			reconncount = (reconncount<=0)?0:reconncount;
			boolean insertLog = false;

			if(reconncount>0){
				insertLog = true;//重连次数不为0，统计
			}
			//连接状态下重连次数为0，也统计
			else if(reconncount == 0 && isConnect()){
				insertLog = true;
			}
			if(insertLog){
				//统计再连接次数
				CldNvStatistics.onEvent("eMore_MULTI_CONECT_C550_RECCOUNT",CldPhoneManager.getPhoneModel(),reconncount);
			}
			//重置值,不管是否需要统计都要重置
			setConnCount(0);
		}
	}

	public static boolean isConnectedC550() {
		// Requires both the in-memory flag and a stored device name that begins with
		// C550_BLE_NAME.
		return isConnect() && getCurrDeviceName().startsWith(C550_BLE_NAME);
	}

	// 蓝牙连接状态
	public static class CldBluetoothState {

		@Id
		@Column(column = "id")
		private int id;

		@Column(column = "btState")
		private boolean btState;

		@Column(column = "conState")
		private boolean conState;

		public boolean getBtState() {
			return btState;
		}

		public void setBtState(boolean btState) {
			this.btState = btState;
		}

		public boolean getConState() {
			return conState;
		}

		public void setConState(boolean conState) {
			this.conState = conState;
		}
	}
}
