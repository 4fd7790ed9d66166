/*
 * Android service that hosts the Bluetooth link through the CldBTManager singleton and relays
 * state in both directions with broadcasts. Incoming "cld.bluetooth.*" and "cld.hud.updateAction"
 * intents become manager calls. The manager reports connection and discovery events through
 * CldBtStatusCB into mConnStatus and mScanStatus. A timer runs every second after a 2 s delay: it
 * starts or stops the manager from its switch and the system Bluetooth state, and broadcasts each
 * change once by comparing against the mLast* copies. A wake lock is held from onCreate until
 * onDestroy.
 */
package com.belbetra.cm.misc.bt;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.bluetooth.CldBluetoothDevice;
import com.belbetra.log.CldLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CldBTService extends Service {

	private final String TAG = "CldBTService";

	// 连接状态: 1 连接中, 2 已连接, 3 已断开, 4 连接失败
	private int mConnStatus = 0;
	/**
	 * Last connection status that was broadcast. The timer sends an update only when this differs
	 * from mConnStatus, and resetting it to 0 forces a resend.
	 */
	private int mLastConnStatus = 0;
	// 扫描状态: 1 扫描中, 2 扫描结束
	private int mScanStatus = 0;
	/**
	 * Plays the same role for mScanStatus.
	 */
	private int mLastScanStatus = 0;
	/**
	 * Set from the adapter in onStartCommand and from ACTION_STATE_CHANGED; the timer starts the
	 * manager only while this is true.
	 */
	private boolean mSysBtOn = false;
	private CldBluetoothDevice mConnDevice = null;
	/**
	 * Device list that was last broadcast; clearing it makes the next tick send the full list
	 * again.
	 */
	ArrayList<CldBluetoothDevice> mLastDevices = new ArrayList<CldBluetoothDevice>();

	private PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate!!! process id: " + android.os.Process.myPid());
		super.onCreate();

		// CldBase is initialized before the receiver is registered and before the manager is first
		// used.
		CldBaseParam param = new CldBaseParam();
		param.ctx = this.getApplicationContext();
		CldBase.init(param);

		IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("cld.bluetooth.connectAction");
        filter.addAction("cld.hud.updateAction");
        filter.addAction("cld.bluetooth.wificmd");
        filter.addAction("cld.bluetooth.guide");
        filter.addAction("cld.bluetooth.jv.update");
        // On API 33 and above, RECEIVER_NOT_EXPORTED stops other apps' broadcasts from reaching
        // this receiver, while system broadcasts such as ACTION_STATE_CHANGED still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        
        acquireWakeLock();
        
        // Routes manager status events into the fields the timer compares.
        CldBTManager.getInstance().setStatusCB(new CldBtStatusCB());

		updateTimer = new Timer("cld-bt-update-timer");
		// The first tick comes after 2 s and later ticks every 1 s, all on the timer's own thread
		// rather than the main thread.
		updateTimer.schedule(updateTimerTask, 2000L, 1000L);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand!!!");
		try {
			// Only records the system Bluetooth state. A missing adapter leaves mSysBtOn
			// unchanged, and any exception is ignored.
			BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mAdapter != null) {
				if (mAdapter.isEnabled()) {
					mSysBtOn = true;
				} else {
					mSysBtOn = false;
				}
			}
			CldLog.d(TAG, "mSysBtOn: " + mSysBtOn);
		} catch (Exception e) {
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind!!!");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy!!!");
		// The timer is cancelled before the manager is uninitialized, so no further ticks are
		// scheduled against it.
		releaseWakeLock();
		if (updateTimer != null) {
			updateTimer.cancel();
		}
		CldBTManager.getInstance().uninit();

		unregisterReceiver(mReceiver);

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind!!!");
		return mBinder;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Synchronized on the receiver instance. Every exception, including one from a null
        // action, is caught and printed.
        public synchronized void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                CldLog.d(TAG, "onReceive action = "+action);
                if (action.equals("cld.bluetooth.connectAction")) {
                    int type = intent.getIntExtra("type", -1);
                    CldLog.d(TAG, "type = "+type+", intent = "+intent);
                    // Type codes: 1001 connects to the parcelled device, 1009 sets a timestamped
                    // log-file suffix, and 1010 clears the last-sent state so the timer
                    // rebroadcasts everything.
                    if (1001 == type) {
                        CldBluetoothDevice device = intent.getParcelableExtra("BT_Device");
                        CldBTManager.getInstance().connect(device);
                    }else if(1009 == type){
	                	// Produces a name of the form _yyyyMMdd_HHmmss.log from the current time.
	                	SimpleDateFormat sdf = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.CHINA);
	                	String logName = sdf.format(new Date())+".log";
	                	CldBTManager.getInstance().setLogSuffixName(logName);
                    }else if(1010 == type){
                    	mLastDevices.clear();
                    	mLastConnStatus = 0;
                    	mLastScanStatus = 0;
                    }
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                	final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                	if (state == BluetoothAdapter.STATE_OFF) {
                        CldLog.d(TAG, "STATE_OFF--");
                        mSysBtOn = false;
                        // Turning Bluetooth off marks the link as disconnected (3), so the next
                        // tick broadcasts type 1006 if that differs from the last value sent.
                        mConnStatus = 3;
                        CldBTManager.getInstance().stop();
                    } else if (state == BluetoothAdapter.STATE_ON) {
                        CldLog.d(TAG, "STATE_ON--");
                        mSysBtOn = true;
                        // Restarts the manager only when its own switch is on.
                        if (CldBTManager.isSwitchOn()) {
                            CldBTManager.getInstance().start();
                        }
                    }
				} else if (action.equals("cld.hud.updateAction")) {
	                Bundle bundle = intent.getExtras();
	                byte[] naviGuideData = null;
	                if(bundle != null){
	                	naviGuideData = bundle.getByteArray("cld.hud.naviguide");
	                }
	                // A missing bundle or key passes null to sendNaviGuideData.
	                CldBTManager.getInstance().sendNaviGuideData(naviGuideData);
				}else if (action.equals("cld.bluetooth.wificmd")) {
					CldBTManager.getInstance().sendOpenWifiCmd();
				}else if (action.equals("cld.bluetooth.guide")) {
					// guide_status defaults to 1 and jv_update to 0 when the extra is absent.
					int status = intent.getIntExtra("guide_status", 1);
					CldBTManager.getInstance().sendGuideStatus(status);
				}else if (action.equals("cld.bluetooth.jv.update")) {
					int jvUpdate = intent.getIntExtra("jv_update", 0);
					CldBTManager.getInstance().sendJvUpdateCmd(jvUpdate);
				}
            } catch (Exception e) {
            	e.printStackTrace();
            }
		}
	};

	private Timer updateTimer = null;
	private int mUpdateCount = 0;

	private TimerTask updateTimerTask = new TimerTask() {

		@Override
		public void run() {
			boolean bIsSwitchOn = CldBTManager.isSwitchOn();
			boolean  bIsRunging = CldBTManager.getInstance().isTaskRunging();
			// With the switch on, system Bluetooth on and the manager not running, the tick only
			// starts the manager and skips every check below.
			if (bIsSwitchOn && !bIsRunging && mSysBtOn) {//BT ON
				CldBTManager.getInstance().start();
			} else if (bIsSwitchOn){
				// The count is compared before it is incremented, so values 0 to 10 pass and 11
				// triggers. Every 12th tick in this branch therefore clears the last-sent state,
				// forcing the status and device list to be broadcast again.
				if (mUpdateCount++ > 10) {//check bt state.
					mLastDevices.clear();
					mLastConnStatus = 0;
					mLastScanStatus = 0;
					mUpdateCount = 0;
				}
				// A connection change sends 1→1003, 2→1004, 3→1006 or 4→1005 and ends the tick, so
				// scan and device changes wait for a later tick.
				if (mLastConnStatus != mConnStatus) {//check conn state
					mLastConnStatus = mConnStatus;
					Intent intent = new Intent("cld.bluetooth.connectAction");
					intent.putExtra("BT_Device", mConnDevice);
					switch (mConnStatus) {
					case 1: // connecting
						intent.putExtra("type", 1003);
						break;
					case 2: // connected
						intent.putExtra("type", 1004);
						break;
					case 3: // disconnected
						intent.putExtra("type", 1006);
						break;
					case 4: // connect failed
						intent.putExtra("type", 1005);
						break;
					default:
						break;
					}
					sendBroadcast(intent);
					return;
				}

				// Scan changes send 1→1007 and 2→1008, and unlike connection changes they do not
				// end the tick.
				if (mLastScanStatus != mScanStatus) {
					mLastScanStatus = mScanStatus;
					Intent intent = new Intent("cld.bluetooth.connectAction");
					switch (mScanStatus) {
					case 1: // discovery started
						intent.putExtra("type", 1007);
						break;
					case 2: // discovery finished
						intent.putExtra("type", 1008);
						break;
					default:
						break;
					}
					sendBroadcast(intent);
				}
				// While a connection is in progress (1), the device-list check is skipped.
				if (1 == mConnStatus) {//check devices
					return;
				}

                // The cast needs getDevices to return an ArrayList. Any exception thrown in this
                // task ends the Timer thread and every later tick.
                ArrayList<CldBluetoothDevice> devices = (ArrayList<CldBluetoothDevice>) CldBTManager.getInstance().getDevices();
				// Lists are compared element by element with equals. On any difference the copy is
				// replaced and the whole list is sent as type 1002.
				if (!devices.equals(mLastDevices)) {
					mLastDevices.clear();
					mLastDevices.addAll(devices);
					Intent intent = new Intent("cld.bluetooth.connectAction");
					intent.putExtra("type", 1002);
					intent.putExtra("BT_DeviceList", devices);
					sendBroadcast(intent);
				}
			}else if (!bIsSwitchOn) {
				// Stops the manager only if the switch still reads off after 200 ms; the sleep
				// delays this timer thread.
				SystemClock.sleep(200);
				if (!CldBTManager.isSwitchOn()) {
					CldBTManager.getInstance().stop();
				}
			}
		}
	};

	/**
	 * Event callbacks only write the status fields and leave every broadcast to the timer tick.
	 */
	private class CldBtStatusCB implements ICldBtStatusCB {
		public void onConnecting(CldBluetoothDevice device) {
			mConnStatus = 1;
			mConnDevice = device;
		}

		public void onConnected(CldBluetoothDevice device) {
			mConnStatus = 2;
			mConnDevice = device;
		}

		public void onDisconnected(CldBluetoothDevice device) {
			mConnStatus = 3;
			mConnDevice = device;
		}

		public void onConnectFailed(CldBluetoothDevice device) {
			// A failure report is ignored while the manager says it is connected, so it cannot
			// overwrite the status of a live link.
			if (!CldBTManager.getInstance().isConnected()) {
				mConnStatus = 4;
				mConnDevice = device;
			}
		}

		public void onDiscoveryStart() {
			mScanStatus = 1;
		}

		public void onDiscoveryFinished() {
			mScanStatus = 2;
		}
	}

	private Mybinder mBinder = new Mybinder();

	/**
	 * Binder for local clients; getService returns the running service instance.
	 */
	public class Mybinder extends Binder {
		public CldBTService getService() {
			return CldBTService.this;
		}
	}
	
	private void acquireWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, and the CPU running while the
		// lock is held; the tag is the class's canonical name.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());
        mWakeLock.acquire();
    }

    private void releaseWakeLock() {
        // Releases the lock only if it is held and then drops the reference, so a repeated call
        // does nothing.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
}
