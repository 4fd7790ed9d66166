package cld.navi.mainframe;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;

import cld.hmi.device.CldPhoneStorage;

import com.cynolor.utils.ActivityStackManager;
import com.cynolor.utils.KldMediaPlayer;
import com.weibo.net.Weibo;

/**
 * Main screen of the navigation engine, hosted by ParentActivity. The engine draws into the
 * MainSurfaceView and talks to this class through the native methods; the static fields carry
 * the choices of the other screens to the engine.
 */
public class MainActivity extends Activity {
	public static final String ACTION_NTG_BROADCAST = "cld.navi.mainframe.MainActivity.ReceiveNtgBroadcast";

	public static MainActivity mMainActivity = null;
	public static Weibo weibo = null;

	/* Search and location choices handed to the engine */
	public static int mSearchIndex = -1;
	public static String mSearchName = null;
	public static int mPoiType = 0;
	public static int mPoiSubType = 0;
	public static int mPoiNum = 0;
	public static long mLocX = 0;
	public static long mLocY = 0;
	public static String mLocPoiName = null;
	/* 1: the map is entered from the web page with mLocX/mLocY */
	public static int mEnterB2 = 0;
	/* A GPS fix is handed to the engine only while this is set */
	public static boolean mIsGpsMsgProcess = false;
	/* KldPhoneManager network status (0 none, 1 valid) and type (NT_*) */
	public static int mNetworkState = 0;
	public static int mNetworkType = KldPhoneManager.NT_UNKNOWN;

	public String mNaviOnePath = null;
	public int bSupportGL = 0;

	private MainSurfaceView mMainView = null;
	private ProgressDialog mProgressDialog = null;
	private Recorder mRecorder = null;
	/* The engine's two voice players */
	private KldMediaPlayer[] mPlayers = { new KldMediaPlayer(), new KldMediaPlayer() };
	private UserLoginInfo mUserLoginInfo = new UserLoginInfo();

	/**
	 * Account typed in the user centre, read by the engine when it gets message 31 or 32.
	 */
	public static class UserLoginInfo {
		public String mUser;
		public String mPassword;

		public void setUser(String user) {
			mUser = user;
		}

		public void setPassword(String password) {
			mPassword = password;
		}
	}

	/**
	 * Message pushed by the daemon: kept in NaviOneApp for the engine, which is told by message.
	 */
	private BroadcastReceiver mNtgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NaviOneApp.smsType = intent.getIntExtra("smstype", 0);
			NaviOneApp.smsAction = intent.getIntExtra("smsaction", 0);
			NaviOneApp.msgContent = intent.getStringExtra("strMsgContent");
			NaviOneApp.ulX = intent.getIntExtra("ulX", 0);
			NaviOneApp.ulY = intent.getIntExtra("ulY", 0);
			receiveNtgMessage();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainActivity = this;
		CldPhoneStorage storage = new CldPhoneStorage();
		mNaviOnePath = storage.readNaviOnePath(this, "NaviOnePath.cfg");
		if (mNaviOnePath == null) {
			mNaviOnePath = storage.getNaviOnePath();
			storage.saveNaviOnePath(this, "NaviOnePath.cfg", mNaviOnePath);
		}
		setStatusAndType(this);
		mMainView = new MainSurfaceView(this);
		setContentView(mMainView);
		registerReceiver(mNtgReceiver, new IntentFilter(ACTION_NTG_BROADCAST));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mNtgReceiver);
		closeProcessdialog();
		super.onDestroy();
	}

	/* Engine binding */
	public native int packAndSendMessage(int msgId, int srcThreadId, int dstThreadId, byte[] param);

	public native int getAppThreadId();

	public native int getMainThreadId();

	public native int getstartGPSLog();

	public native void sendKeyBoardBackPressMsg();

	public native void sendKeyBoardNewInputMsg();

	public native void appOnBackgroundAction();

	public native void AntiInitialization();

	/** Installs the update that the engine unpacked. */
	public native void installNaviOneApk();

	private native void receiveNtgMessage();

	private native void RecordNotify(byte[] data);

	public static native String getMapNo();

	public static native String kcodeGetWebMapUrl(String kcode);

	public static native void setNaviOnePath(byte[] path);

	public static void setStatusAndType(Context context) {
		KldPhoneManager phoneManager = new KldPhoneManager(context);
		mNetworkState = phoneManager.getNetworkStatus();
		mNetworkType = phoneManager.getNetworkType();
	}

	public UserLoginInfo getUserLoginInfo() {
		return mUserLoginInfo;
	}

	public String getPhoneModel() {
		return new KldPhoneManager(this).getPhoneModel();
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public void showProcessdialog(Context context, String title, String message) {
		closeProcessdialog();
		mProgressDialog = ProgressDialog.show(context, title, message);
	}

	public void closeProcessdialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/** Voice on (1) or off (0) for both players. */
	public void setMediaPlayState(int state) {
		for (KldMediaPlayer player : mPlayers) {
			player.setMediaPlayState(state);
		}
	}

	/** Turns the voice on again, e.g. after a chat message was played. */
	public void setMediaPlayState() {
		setMediaPlayState(1);
	}

	public void stopPlayFile(int index) {
		mPlayers[index].stopPlay();
	}

	/** Closes every other screen, back to the map. */
	public void exitOtherActivity() {
		ActivityStackManager.getInstance().finishOtherActivitiesExlude(ParentActivity.class);
	}

	/** Starts the program again a second from now and ends this process. */
	public void restartNavi() {
		Intent intent = new Intent(this, ParentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pending);
		System.exit(0);
	}

	/* Voice recording for the chat: the buffers go to the engine, which encodes the message. */
	public void RecordInit(int sampleRate, int channels, int bits, int ulTime, int ulLen, int iFlag) {
		mRecorder = new Recorder(MediaRecorder.AudioSource.MIC, sampleRate,
				channels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT,
				ulTime, ulLen, iFlag);
		mRecorder.setCallBack(new Recorder.IRecNotification() {
			@Override
			public void onPeriodicNotification(byte[] audioData) {
				RecordNotify(audioData);
			}

			@Override
			public void onMarkerReached(byte[] audioData) {
				RecordNotify(audioData);
			}
		});
	}

	public void RecordStart() {
		mRecorder.startRecord();
	}

	public void RecordStop() {
		mRecorder.stopRecord();
	}

	public void RecordUnInit() {
		mRecorder.UnInitRecord();
	}

	/** @return the recorded length in 16-bit samples */
	public long RecordGetDatalen() {
		return mRecorder.getRecordDataLen();
	}
}
