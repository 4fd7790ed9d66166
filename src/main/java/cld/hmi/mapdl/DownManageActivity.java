/*
 * Runs one map or upgrade-package download screen, using either the native direct download
 * (downloadType 0) or an XL seed-file download through XLDownloadManger (downloadType 1). Network
 * changes reach mNetworkStateReceiver and onResume, which use WifiIfNetworkStateReceiver and the
 * MapStart/Resume/StopPackage methods to start, resume or pause; btn_downstate records whether the
 * button offers start (1), continue (2) or pause (3). For direct downloads, short threads post to
 * MapStartHandler, MapStopHandler and MapResumeHandler, which call the native methods on the main
 * thread, while DownRefreshThread polls RefreshDownFile every 2 s for DownRefreshHandler to paint.
 * XL progress and events arrive on mTaskStatusHandler, which creates tasks, walks the file list
 * through DownSeedAsynctask and falls back to direct download on failure or slowness. A one-second
 * timer dims the screen after 15 idle seconds, and any touch or key restores the brightness.
 */
package cld.hmi.mapdl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cld.hmi.device.CldPhoneManagerItem;
import cld.navi.mainframe.CMActivity;
import cld.navi.mainframe.KldPhoneManager;
import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.ParentActivity;
import cld.navi.mainframe.R;

import com.cynolor.utils.ActivityStackManager;
import com.cynolor.utils.AlertDialogAttribute;
import com.cynolor.utils.CommonHelper;
import com.cynolor.utils.ShareMethod;
import com.cynolor.xldl.CustomLog;
import com.cynolor.xldl.NotificationInfo;
import com.cynolor.xldl.XLCurrentDownloadInfo;
import com.cynolor.xldl.XLDownloadClientConstants.DownloadHandlerWhat;
import com.cynolor.xldl.XLDownloadClientConstants.DownloadServiceInitState;
import com.cynolor.xldl.XLDownloadClientConstants.DownloadTaskOperateType;
import com.cynolor.xldl.XLDownloadClientHelper;
import com.cyvolio.downloadplatforms.entity.DownloadInfo;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class DownManageActivity extends CMActivity {
	/**
	 * Static handle to the instance most recently created, set in onCreate; onDestroy does not
	 * clear it.
	 */
	public static DownManageActivity downManageActivity = null;
	private static DownMapListActivity mDownMapListActivity = new DownMapListActivity();
	/**
	 * isExit and hasTask drive the double back press: the first press sets isExit and the
	 * TimerTask clears it 2 s later. Both are static, so the state is shared by every instance.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	/**
	 * Seconds since the last touch or key, counted by the screen timer and reset to 0 by
	 * setOldScreenBrightness; once it passes 15 the window is dimmed.
	 */
	public static int iSecondCount = 0;
	/**
	 * Last status read from KldPhoneManager; 1 is the connected case both here and in
	 * checkDownload, which counts XL updates only while it is 1.
	 */
	private int netStatus;

	private RelativeLayout include_url;
	public WindowManager.LayoutParams lp = null;

	public DownManageActivity mDownManageActivity = null;

	WifiManager wifiManager = null;
	ConnectivityManager cm;
	Method setMobileDataEnabl;

	private ProgressDialog progressDialog;

	private DownRefreshHandler drHandler;
	private DownRefreshThread drThread;
	private MapStartHandler msth;
	private MapStopHandler msh;
	private MapResumeHandler mrh;

	private DownFileBean downfileBean;
	private DownInfoBean downinfobean;
	private DownInfoBean mDownInfoBean;
	private Message message;

	public Context context;
	Intent notifyIntent;
	private Intent intent = null;

	private Notification notification = null;
	private NotificationManager notificationManager = null;
	private RemoteViews contentView = null;

	private String winTitle, downRange, downRangeInfo;
	private long lDistID = 0;
	/**
	 * networkType is 0 for no network, 1 for Wi-Fi and 2 for other networks, as ShowNonetwork
	 * writes it. downtype comes from the "DownType" extra: 1 shows the included provinces, 0 and 2
	 * show the district size, and 10000 to 10002 force lDistID to 0.
	 */
	private int surplusms, networkType = 0, // 默认无网络连接
			continueDown = 0, // 默认不是继续下载
			btn_downstate = 1, // 默认开始下载状态        1：开始下载 2：继续下载 3：暂停
			downtype = 0; // 默认下载类型

	/**
	 * Replaced by the "DwonSize" intent extra when present; it is shown as the size label when
	 * lDistID is 0.
	 */
	public int basicMapSzie = 35756442;// 默认的基础地图大小

	/**
	 * downstop true means the next Wi-Fi connection should start the download. notwifidown is set
	 * once the user accepts a non-Wi-Fi download in ContinueListener. wifidown is cleared by a
	 * manual pause, so a Wi-Fi reconnect does not restart the download.
	 */
	public boolean downstop = false, notwifidown = false,// 无WIFI情况下继续下载
			wifidown = true;

	/**
	 * Loop flag of DownRefreshThread; after it is cleared, polling ends within one 2 s sleep.
	 */
	private boolean down = false;

	private long surplusszie;// 剩余大小
	private long btTotalFileSize; // 下载文件总大小
	private TextView txt_downtitle = null, // 下载标题
			txt_downrange = null, // 下载范围
			txt_downrangeinfo = null, // 下载范围详细信息
			txt_dm_networktype = null, // 网络
			txt_dm_downbrief = null, // 下载简介
			txt_dm_provinceinfo = null, // 包含
			txt_dm_downdb = null, // 数据库
			txt_dm_downstate = null, // 下载状态
			txt_dm_downspeednum = null, // 下载速度
			txt_dm_progressbar = null, // 进度
			txt_dm_progressbarnum = null, // 进度数值
			txt_dm_time = null, // 剩余时间
			txt_dm_mapszie = null, // 地图大小
			txt_dm_mapszienum = null, // 地图大小
			txt_dm_timenum = null, // 时间
			txt_dm_downinfo1 = null; // 下载提示信息
	private Button btn_setnetwork; // 去设置网络

	private LinearLayout linearLayout = null;

	private ProgressBar dm_downprogressbar = null; // 进度条
	private RelativeLayout bottom_url; // 左下的文字提示
	private Timer tExit = new Timer();
	private String cancelinfo = "并返回地图列表.", cancelinfo2 = "地图";

	private Button btn_dm_canceled = null, btn_dm_start = null, btn_re_download = null;

	private CldPhoneManagerItem cldphonemi = new CldPhoneManagerItem();

	private KldPhoneManager mPhoneManager = null;

	private IntentFilter filter = new IntentFilter();

	/**
	 * Gates the speed and progress painting in DownRefreshHandler; only state 3 sets it to true.
	 */
	private boolean stopnum = true;
	/**
	 * Counts refresh passes. RefreshDownFile runs only once it exceeds 1, and MapStartHandler also
	 * increments it after MapStart, so the first poll after creation skips the native refresh
	 * unless a start has already run.
	 */
	private int prdialog = 1;
	/**
	 * -2 marks a network type not yet read; it is replaced by getNetworkType in the receiver and
	 * onResume.
	 */
	int type = -2;
	int nettype = -2;
	Timer timer = null;
	Timer screentimer = null;
	/**
	 * Window brightness captured in onCreate; setOldScreenBrightness writes it back after the
	 * screen has been dimmed.
	 */
	public float fOldScreenBrightness = 0.0f;// 保存旧的亮度值

	/**
	 * 0 is direct download and 1 is XL; the initial 3 means no method was chosen, and initControl
	 * closes the screen if it is still 3.
	 */
	private int downloadType = 3;
	Notification completeNotification = null;

	// ==============================================================================
	public static final long XLDOWNLOADVERYSLOW = 1;
	/**
	 * Codes passed to PostDownloadException; checkDownload passes the literals 1 and 3, which
	 * equal XLDOWNLOADVERYSLOW and XLDOWNLOADNOSPEED.
	 */
	public static final long XLDOWNLOADINITFAIL = 2;
	public static final long XLDOWNLOADNOSPEED = 3;
	public static final long XLDOWNLOADCHECKFAIL = 4;

	private Handler noHnHandler = null;
	private String seedFileFullPath = "/mnt/sdcard/testdownload.torrent";
	/**
	 * A one-element int array handed to createBtDownloadTask with each new XL task.
	 */
	private int[] index = new int[1];
	private XLDownloadManger xlManger = null;
	private ProgressDialog xlInitDialog = null;
	private ViewStub viewStub = null;
	private View viewStubVw = null;
	private DecimalFormat format = null;
	private DownFileInfo downFileInfo = null;
	/**
	 * completeDownMapSize is the byte base that the current XL file's progress is added to, and
	 * message 6004 grows it by each finished file's size. mcompleteDownMapSize is what XL had
	 * already downloaded when a continued task was created; the average speed subtracts it.
	 */
	private long completeDownMapSize = 0;// 已完成的下载大小
	private long mcompleteDownMapSize = 0;// 继续下载时迅雷已下载的大小
	/**
	 * Lets DownSeedAsynctask call the native MapStart only on its first run, although the task
	 * runs once per file.
	 */
	private int isStart = 0;
	/**
	 * XLUpdateTimes only increases, one step per counted XL update. updateTimes is the stall
	 * counter that resetCount sets back to 0.
	 */
	private int XLUpdateTimes = 0;
	private int updateTimes = 0;
	/**
	 * Downloaded byte count recorded by resetCount; checkDownload treats any growth past it as
	 * progress.
	 */
	private long originalSize = 0;
	/**
	 * Set by CancelListener so that message 6003 closes the screen instead of switching to direct
	 * download.
	 */
	private boolean finishActivity = false;
	private boolean pauseDownload = false;// 用户手动暂停

	/**
	 * The dialog texts are kept in fields because the runnable that reads them runs later on the
	 * UI thread.
	 */
	private String mStrWaitText = "";
	private String mStrTitleText = "";

	// ==============================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downmanage_downmanage);
		mDownManageActivity = this;
		// 保持屏幕常亮
		downManageActivity = this;
		// Keeps the screen on for as long as this window is shown, so only the dimming below
		// lowers it during long downloads.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// lp is the window's live attribute object; the dimming and restoring code edits it and
		// writes it back with setAttributes.
		lp = getWindow().getAttributes();
		fOldScreenBrightness = lp.screenBrightness;
		resetScreenTimer();
		screentimer = new Timer();
		// 定义一个Handler用于接收定时器传回的消息，同时更新UI
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 一秒中的倒计时
					// Dimming is skipped on the "PhonePad" model. On other models the 16th idle
					// tick sets brightness to 3/255 (about 0.012) on this window and on
					// ParentActivity's window, and each later tick writes it again.
					if (!MainActivity.mMainActivity.getPhoneModel().equalsIgnoreCase("PhonePad")) {
						iSecondCount++;
						if (iSecondCount > 15) {
							lp.screenBrightness = 3 / 255.0f;
							mDownManageActivity.getWindow().setAttributes(lp);
							if (ParentActivity.mParentActivity != null) {
								ParentActivity.mParentActivity.m_parentlp.screenBrightness = lp.screenBrightness;
								ParentActivity.mParentActivity.getWindow().setAttributes(ParentActivity.mParentActivity.m_parentlp);
							}
						}
					}
					break;

			
				}
				super.handleMessage(msg);
			}
		};
		// The task only posts message 1; all window work stays in the handler above.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// 每间隔一秒执行一次
		screentimer.schedule(task, 0, 1000);
		// The phone manager must exist before initControl, which reads the network status and type
		// through it.
		mPhoneManager = new KldPhoneManager(DownManageActivity.this);
		drHandler = new DownRefreshHandler();
		msth = new MapStartHandler();
		msh = new MapStopHandler();
		mrh = new MapResumeHandler();
		downfileBean = new DownFileBean();
		mDownInfoBean = new DownInfoBean();
		intent = new Intent();
		context = DownManageActivity.this;
		// The native setup runs before initControl, which can call the native GetCurDLTool for
		// continued downloads.
		InitFiledIdAndMethod();
		initControl();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so onReceive runs right after registration
		// and again on every battery change, each time re-reading the network state.
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, filter);
	}

	/**
	 * 重写activity的生命方法
	 */
	@Override
	protected void onDestroy() {
		// Cancels the restart timer, so restartNavi is not called after the screen is gone.
		resetTimer();
		unregisterReceiver(mNetworkStateReceiver);
		// The binder is null until the notification service has connected, hence the check.
		if (null != opreateBinder){
			opreateBinder.canelNotification();
		}
		if (null != startProDia) {
			startProDia.dismiss();
		}
		// Clearing down lets a running DownRefreshThread leave its loop after its current sleep.
		isStart = 0;
		down = false;
		drThread = null;
		// The XL manager is only stopped and unbound when its init state is INIT_SUCCESS.
		if (xlManger != null && xlManger.getmInitState() == DownloadServiceInitState.INIT_SUCCESS) {
			xlManger.stopUpdateTimerTask();
			xlManger.unbindDownloadService();
		}
		// The service was bound through the application context in initControl, and a binding must
		// be released through the same context.
		getApplicationContext().unbindService(connection);
		downFileInfo = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Both timers are cancelled on every finish, so neither the restart timer nor the dimming
		// timer outlives the screen.
		resetTimer();
		resetScreenTimer();
	}

	@Override
	protected void onPause() {
		// Consent to download over a non-Wi-Fi network lasts only while the screen is in front;
		// after a pause the user is asked again.
		notwifidown = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		// down is raised before the network checks, so a start from this method keeps the refresh
		// loop alive.
		down = true;
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Re-registering makes the sticky battery broadcast arrive again, so the receiver
		// re-evaluates the network as well.
		unregisterReceiver(mNetworkStateReceiver);
		registerReceiver(mNetworkStateReceiver, filter);
		netStatus = mPhoneManager.getNetworkStatus();
		nettype = mPhoneManager.getNetworkType();
		// On NT_WIFI a continued download resumes, otherwise it starts. Any type other than
		// NT_WIFI or NT_UNKNOWN stops the download and warns; NT_UNKNOWN shows the no-network dialog.
		if (nettype == KldPhoneManager.NT_WIFI) {
			downstop = true;
			// MapStartPackage acts only in states 1 and 2, so a download already running in state
			// 3 is left alone here.
			if (continueDown == 1) {
				Log.e("----->", "继续下载");
				MapResumePackage();
			}else{
				MapStartPackage();
			}
		}else if(nettype != KldPhoneManager.NT_UNKNOWN){
			// For direct download the native MapStop runs at once on the main thread and a running
			// state 3 drops to 2; for XL, MapStopPackage pauses the task.
			if (downloadType == 0) {
				down = false;
				drThread = null;
				downstop = true;
				notwifidown = false;
				Log.e("XLDownLoad", "MapStop!!");
				MapStop();
				if (btn_downstate==3) {
					btn_downstate = 2;
					SetBtnStatrState(btn_downstate);
				}
			}else{
				MapStopPackage();
			}
			// The dialog names the label the button now shows: continue in state 2, otherwise
			// start.
			String btnText = "开始";
			AlertDialogAttribute[] alertdialogs = new AlertDialogAttribute[] { new AlertDialogAttribute() };
			alertdialogs[0].setBtnName("知道了");
			alertdialogs[0].setOnclick(null);
			if(btn_downstate==2){
				btnText = "继续";
			}else if(btn_downstate==1){
				btnText = "开始";
			}
			CommonHelper.CreateAlertDialog(this, CommonHelper.ALERT_ONE_BTN, "非Wi-Fi网络", "当前网络环境为非Wi-Fi,如需要继续下载请点[" +btnText+ "]", alertdialogs);
			txt_dm_downinfo1.setText(R.string.dowinmanage_downinfo1_2);
		}else{
			// Form 2 of ShowNonetwork shows a dialog instead of a toast.
			ShowNonetwork(0, 2);
		}
		super.onResume();

	}

	/** 监听手机的返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Continued downloads and upgrade types 10000 and 10001 need a second back press
			// within 2 s; other downloads ask whether to cancel and delete.
			if (continueDown == 1 || downtype == 10000
					|| downtype == 10001) {
				if (!isExit) {
					isExit = true;
					Toast.makeText(this, "再按一次←,将暂停下载" + cancelinfo, Toast.LENGTH_SHORT).show();
					if (!hasTask) {
						// A java.util.TimerTask may be scheduled only once, and hasTask keeps the
						// same task from being scheduled a second time. After the task has run,
						// isExit is cleared only by the second press.
						tExit.schedule(task, 2000);
					}
				} else {
					isExit = false;
					// Drops any pending progress message, then closes every activity except
					// ParentActivity.
					drHandler.removeMessages(1);
					ActivityStackManager.getInstance()
							.finishOtherActivitiesExlude(ParentActivity.class);
				}
			} else {
				AlertDialogAttribute[] alertdialogs = new AlertDialogAttribute[2];
				alertdialogs[0] = new AlertDialogAttribute();
				alertdialogs[0].setBtnName("确定");
				alertdialogs[0].setOnclick(CancelListener);
				alertdialogs[1] = new AlertDialogAttribute();
				alertdialogs[1].setBtnName("返回");
				alertdialogs[1].setOnclick(null);
				CommonHelper.CreateAlertDialog(context, CommonHelper.ALERT_TWO_BTN, "取消下载", "将删除正在下载的"
						+ cancelinfo2 + "," + cancelinfo, alertdialogs);
			}
		}

		return false;
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Runs 2 s after the first back press, ending the window for the second press.
			isExit = false;
			hasTask = true;
		}
	};

	/** 监听wifi网络状态是否变换 */
	public BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context _context, Intent intent) {
			// Registered without a handler, so onReceive runs on the main thread and may touch
			// views directly.
			Log.e("WifiIfNetworkStateReceiver", "wifi网络状态改变");

			int status = mPhoneManager.getNetworkStatus();
			// Both values are cached for checkDownload and the dialog logic below.
			netStatus = status;

			type = mPhoneManager.getNetworkType();
			if (MainActivity.mMainActivity != null) {
				MainActivity.setStatusAndType(_context);
			}

			// Refreshes mDownInfoBean from the list screen's state; Out_plHave of 1 is the case in
			// which network changes pause or warn.
			DownMapListActivity.GetCurDownloadDist(mDownInfoBean);
			if (status == 1) {
				ShowNonetwork(1, 1);
				// Direct downloads with no current list entry start again on Wi-Fi only while
				// downstop is false; XL downloads always go through WifiIfNetworkStateReceiver.
				if (downloadType == 0) {
					if (mDownInfoBean.getOut_plHave() == 1) {
						WifiIfNetworkStateReceiver(type);
					} else {
						/**
						 * notwifidown 标志着, 任务启动后, 断掉wifi而使下载任务停止, false两种情况: 1,
						 * 在停止后, 重插wifi而重新连接, 任务不继续下载, 需要用户点击开始 2,
						 * 在开始下载后,50%的时候点击暂停的情况下,断开wifi后,不断插wifi, 任务不继续执行 任务继续执行: downstop
						 * 标志着, wifi状态改变时, 是否继续任务的开始, false 代表当wifi连接获取到之后,就立即开启下载 代码解释:
						 * 当切入本activity,由于downstop标准值为false, 会走onResume()的MapStart() -->
						 * 这时, 在未下载前快速的断掉wifi, 任务转为等待状态, 同时标准值变为true, 再快速插入wifi, 这是走的是else
						 * 这是downstop为true,利用这个值不自动执行下载任务, 如果插入wifi过慢, 走的是if, 并执行MapStart()
						 * -->标准值为false
						 */
						if (!downstop) {
							WifiIfNetworkStateReceiver(type);
						}
					}
				} else {
					WifiIfNetworkStateReceiver(type);
				}
				if (type == KldPhoneManager.NT_WIFI) {
					networkType = 1;
				} else {
					ShowNonetwork(2, 1);
				}
			} else {
				// On disconnect the stall counter restarts; the button drops to continue only when
				// the bean reports Out_plHave 1.
				resetCount();
				networkType = 0;
				if (mDownInfoBean.getOut_plHave() == 1) {
					ShowNonetwork(0, 1);
					btn_downstate = 2;
					SetBtnStatrState(btn_downstate);
				}
			}

		}
	};

	// ==============================================================================

	/**
	 * 初始化控件
	 */
	public void initControl() {
		downFileInfo = new DownFileInfo();
		// All extras below are read from the intent that launched this screen.
		intent = getIntent();
		btn_setnetwork = (Button) findViewById(R.id.btn_setnetwork);
		btn_setnetwork.setOnClickListener(new ButtionOnClick(this));
		txt_dm_downbrief = (TextView) findViewById(R.id.txt_dm_downbrief);
		txt_dm_provinceinfo = (TextView) findViewById(R.id.txt_dm_provinceinfo);
		txt_downtitle = (TextView) findViewById(R.id.txt_downtitle);
		txt_dm_downdb = (TextView) findViewById(R.id.txt_dm_downdb);
		txt_dm_downspeednum = (TextView) findViewById(R.id.txt_dm_downspeednum);
		txt_dm_progressbarnum = (TextView) findViewById(R.id.txt_dm_progressbarnum);
		txt_dm_mapszienum = (TextView) findViewById(R.id.txt_dm_mapszienum);
		txt_dm_timenum = (TextView) findViewById(R.id.txt_dm_timenum);
		txt_dm_downstate = (TextView) findViewById(R.id.txt_dm_downstate);
		dm_downprogressbar = (ProgressBar) findViewById(R.id.dm_downprogressbar);
		txt_dm_progressbar = (TextView) findViewById(R.id.txt_dm_progressbar);
		txt_dm_mapszie = (TextView) findViewById(R.id.txt_dm_mapszie);
		txt_dm_time = (TextView) findViewById(R.id.txt_dm_time);
		txt_dm_downinfo1 = (TextView) findViewById(R.id.txt_dm_downinfo1);
		include_url = (RelativeLayout) findViewById(R.id.include_url);
		bottom_url = (RelativeLayout) findViewById(R.id.downmanage_bottom_ryt);
		btn_dm_start = (Button) findViewById(R.id.btn_dm_start);
		btn_dm_canceled = (Button) findViewById(R.id.btn_dm_canceled);
		btn_re_download = (Button) findViewById(R.id.downmanage_redownload_btn);
		txt_dm_networktype = (TextView) findViewById(R.id.txt_dm_networktype);
		linearLayout = (LinearLayout) findViewById(R.id.downmanage_xlerro_lnl);

		// ==================
		if (1 == mPhoneManager.getNetworkStatus()) {
			if (KldPhoneManager.NT_WIFI == mPhoneManager.getNetworkType()) {
				ShowNonetwork(1, 1);
			} else {
				ShowNonetwork(2, 1);
			}
		} else {
			ShowNonetwork(0, 1);
		}

		dm_downprogressbar.setProgress(0); // 进度条设置为0
		txt_dm_progressbarnum.setText("0.0%");
		// 拿到地图或者产品名称
		winTitle = intent.getStringExtra("WinTitle");
		downRange = intent.getStringExtra("value");
		// The extra key is spelled "DwonSize"; when it is missing, the field keeps its current
		// value.
		basicMapSzie = intent.getIntExtra("DwonSize", basicMapSzie);
		if (ShareMethod.CheckStr(intent.getStringExtra("DownType"))) {
			try {
				// A value that does not parse leaves downtype at 0.
				downtype = Integer.parseInt(intent.getStringExtra("DownType"));
			} catch (Exception e) {
				downtype = 0;
			}
		}
		if (winTitle != null && !"".equals(winTitle)) {
			txt_downtitle.setText(winTitle);
		}
		if (intent.getStringExtra("lDistID") != null && !"".equals(intent.getStringExtra("lDistID"))) {
			lDistID = Long.parseLong(intent.getStringExtra("lDistID"));
		}
		// 获取到行政区划信息
		downinfobean = new DownInfoBean();
		downinfobean.setlDistID(lDistID);
		// The DownDetailsActivity instance serves only to call GetDistInfo, which fills
		// downinfobean for lDistID.
		DownDetailsActivity dmDetails = new DownDetailsActivity();
		dmDetails.GetDistInfo(lDistID, downinfobean);
		if (intent.getStringExtra("CONTINUEDOWN") != null && !"".equals(intent.getStringExtra("CONTINUEDOWN"))) {
			// A continued download changes the cancel message and takes its range name from the
			// district bean instead of the "value" extra.
			continueDown = Integer.parseInt(intent.getStringExtra("CONTINUEDOWN"));
			cancelinfo = "并退出系统.";
			downRange = downinfobean.getSzDistName();
		}
		// 下载方式
		if (intent.getStringExtra("choosedDlType") != null) {
			downloadType = Integer.parseInt(intent.getStringExtra("choosedDlType"));
		}
		// The order sets precedence: IsMain 1 overrides the stored tool of a continued download,
		// which overrides "choosedDlType".
		if (continueDown == 1) { // 继续下载时使用上次的下载方式
			downloadType = GetCurDLTool();
		}
		
		int isMain = 0;//判断是不是主线任务
		if (intent.getStringExtra("IsMain") != null) {
			isMain = Integer.parseInt(intent.getStringExtra("IsMain"));
		}
		if (isMain == 1) {
			downloadType = 0;
		}
		// finish only schedules the close; the rest of initControl still runs.
		if (downloadType == 3){
			finish();
		}
	
		// --------------------------------------------------------------------
		if (downloadType == 1) {
			// The XL panel is inflated only for XL downloads; for other types viewStubVw stays
			// null.
			viewStub = (ViewStub) findViewById(R.id.vsb_xlquick);
			viewStubVw = viewStub.inflate();
		}
		// --------------------------------------------------------------------

		// 周边省份下载时显示包含的省份
		if (downtype == 1) {
			// Only direct downloads show a known size up front; XL shows "----" until SETMAPSIZE
			// or UPDATEINFO writes the size.
			if(downloadType == 0){
				txt_dm_mapszienum.setText(ShareMethod
						.btoMbRoG(downinfobean.getUlRimSize()));
			}else{
				txt_dm_mapszienum.setText("----");
			}
			if (downRange != null && !"".equals(downRange)) {
				// For example, a three-character district name gets the surrounding-provinces
				// suffix, and names of four or more characters are left as they are.
				if (downRange.length() < 4) {
					downRange = downRange + "及周边省份";
				}
				txt_dm_downbrief.setText(downRange + "包含:");
			}
			txt_dm_provinceinfo.setText(downinfobean.getDetails());
		} else if (downtype == 0
				|| downtype == 2) {
			if(downloadType == 0){
				txt_dm_mapszienum.setText(ShareMethod
						.btoMbRoG(downinfobean.getUlDistSize()));
			}else{
				txt_dm_mapszienum.setText("----");
			}
		} else if (downtype == 10000
				|| downtype == 10001
				|| downtype == 10002) { // 从设置页进去时为升级包文件
			// Upgrade types force lDistID to 0, which the block below then treats as an upgrade
			// package; a missing "lDistID" extra also leaves it 0.
			lDistID = 0;
		}

		// --------------------------------------------------------------------

		if (downtype != 1) {// 单省
			txt_dm_downbrief.setVisibility(View.GONE);
			txt_dm_provinceinfo.setVisibility(View.GONE);
		}

		if (0 == lDistID) { // 升级包
			if(downloadType == 0){
				txt_dm_mapszienum.setText(ShareMethod.btoMbRoG(basicMapSzie));
			}else{
				txt_dm_mapszienum.setText("----");
			}
			txt_downtitle.setText(winTitle);
			cancelinfo = "并退出系统.";
			cancelinfo2 = "任务";
			if (include_url != null) {
				include_url.setVisibility(View.GONE);
			}
			// Type 10002 returns to navigation on cancel and labels the size as an update size.
			if (downtype == 10002) {
				cancelinfo = "并返回导航.";
				cancelinfo2 = "升级包";
				txt_dm_mapszie.setText("更新大小:");
			}
		}

		if (downRange != null && !"".equals(downRange)) {
			txt_dm_downdb.setText("  【" + downRange + "】");
		}

		// A continued download starts in state 2; onResume then resumes it on Wi-Fi, or the user
		// taps continue.
		if (continueDown == 1) {
			btn_downstate = 2;
			SetBtnStatrState(btn_downstate);
		} else {
			txt_dm_downstate.setText(R.string.dowinmanage_progressbar2);
			txt_dm_downstate.setTextColor(getResources().getColorStateList(R.drawable.textorangeyellow));
			txt_dm_downspeednum.setVisibility(View.GONE);
			txt_dm_timenum.setText(R.string.dowinmanage_timenum);
		}

		btn_dm_start.setOnClickListener(new ButtionOnClick(this));
		btn_re_download.setOnClickListener(new ButtionOnClick(this));
		btn_dm_canceled.setOnClickListener(new ButtionOnClick(this));
		/* 当从地图列表点击下载时，根据网络类型不同做出相应操作 */
		if (networkType == 1) { // 网络状态等于WIFI
			downstop = true;
		} else if (networkType == 2) {
			AlertDialogAttribute[] alertdialogs = new AlertDialogAttribute[] { new AlertDialogAttribute() };
			alertdialogs[0].setBtnName("知道了");
			alertdialogs[0].setOnclick(null);
			CommonHelper.CreateAlertDialog(this, CommonHelper.ALERT_ONE_BTN, "继续下载",
					"当前网络环境为非Wi-Fi,如需要继续下载请点[开始]", alertdialogs);
		}

		// One NotificationInfo object is reused for every progress update sent to the notification
		// service.
		nInfo = new NotificationInfo();
		notifyIntent = new Intent(this, NotifacationService.class);
		format = new DecimalFormat("0.0");
		// BIND_AUTO_CREATE starts the service if needed; opreateBinder stays null until
		// onServiceConnected, so every use of it checks for null.
		getApplicationContext().bindService(notifyIntent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * State 1 shows start, 2 continue, 3 pause while running. States 1 and 2 clear down and
	 * drThread so polling stops. State 3 sets down and starts polling for direct download only; XL
	 * progress comes from message UPDATEINFO. stopnum gates the speed and progress display.
	 */
	public void SetBtnStatrState(int btn_downstate) {
		// Every case rewrites the same labels and colours, so the screen looks the same whichever
		// state it came from.
		switch (btn_downstate) {
		case 1:
			// 开始下载状态
			btn_dm_start.setBackgroundResource(R.drawable.btn_1604a);
			btn_dm_start.setText("开始");
			btn_dm_start.setTextColor(getResources()
					.getColorStateList(R.drawable.white));
			txt_dm_downstate.setText(R.string.dowinmanage_progressbar2);
			txt_dm_downstate.setTextColor(getResources()
					.getColorStateList(R.drawable.textorangeyellow));
			txt_dm_downspeednum.setVisibility(View.GONE);
			txt_dm_timenum.setText(R.string.dowinmanage_timenum);
			txt_dm_progressbar.setTextColor(getResources()
					.getColorStateList(R.drawable.background_ash2));
			txt_dm_progressbarnum.setTextColor(getResources()
					.getColorStateList(R.drawable.background_ash2));
			txt_dm_mapszie.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_mapszienum.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_time.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_timenum.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_downinfo1.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_downdb.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_downinfo1.setText(R.string.dowinmanage_downinfo1);
			if(null != startProDia){
				startProDia.dismiss();
			}
			// Leaving state 3 clears down and drThread, so the polling loop ends and the next
			// start creates a new thread.
			down = false;
			drThread = null;
			stopnum = false;
			break;
		case 2:
			// 继续下载状态
			down = false;
			drThread = null;
			stopnum = false;
			// Makes the button clickable again after the stop paths have disabled it.
			btn_dm_start.setClickable(true);
			btn_dm_start.setBackgroundResource(R.drawable.btn_1604a);
			btn_dm_start.setText("继续");
			btn_dm_start.setTextColor(getResources()
					.getColorStateList(R.drawable.white));
			txt_dm_downstate.setText(R.string.dowinmanage_progressbar3);
			txt_dm_downstate.setTextColor(getResources()
					.getColorStateList(R.drawable.textorangeyellow));
			txt_dm_downspeednum.setVisibility(View.GONE);
			txt_dm_timenum.setText(R.string.dowinmanage_timenum);
			txt_dm_downinfo1.setText(R.string.dowinmanage_downinfo1_2);
			txt_dm_progressbar.setTextColor(getResources()
					.getColorStateList(R.drawable.background_ash));
			txt_dm_progressbarnum.setTextColor(getResources()
					.getColorStateList(R.drawable.background_ash));
			txt_dm_mapszie.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash));
			txt_dm_mapszienum.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash));
			txt_dm_time.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash));
			txt_dm_timenum.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash));
			txt_dm_downinfo1.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash));
			txt_dm_downdb.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash));
			if(null != startProDia){
				startProDia.dismiss();
			}
			break;
		case 3:
			// 暂停下载状态
			btn_dm_start.setBackgroundResource(R.drawable.downmanage_dm_btn_stop);
			btn_dm_start.setText("暂停");
			btn_dm_start.setTextColor(getResources()
					.getColorStateList(R.drawable.black));
			txt_dm_downstate.setText("下载速度 :");
			txt_dm_downstate.setTextColor(getResources()
					.getColorStateList(R.drawable.background_ash));
			txt_dm_downspeednum.setVisibility(View.VISIBLE);
			txt_dm_downspeednum.setText("0KB/s");
			txt_dm_timenum.setText(R.string.dowinmanage_timenum);
			txt_dm_downinfo1.setText(R.string.dowinmanage_downinfo1);
			txt_dm_downstate.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_downspeednum.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_progressbar.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_progressbarnum.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_mapszie.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_mapszienum.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_time.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_timenum.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_downinfo1.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			txt_dm_downdb.setTextColor(getResources().getColorStateList(
					R.drawable.background_ash2));
			// down must be true before the thread starts, or its loop would end at once; XL
			// polling is not needed, because its progress comes from messages.
			down = true;
			stopnum = true;
			if(downloadType == 0 && drThread == null){
				drThread = new DownRefreshThread();
				drThread.start();
			}
			break;
		}
	}

	/**
	 * 新加wifi网络控制
	 */
	public void WifiIfNetworkStateReceiver(int type) {
		// On Wi-Fi a pending start (downstop) cancels any open alert dialog and starts; otherwise
		// it starts only while wifidown shows no manual pause. MapStartPackage ignores state 3, so
		// a running download is not started twice.
		if (type == KldPhoneManager.NT_WIFI) {
			if (downstop) {
				if (CommonHelper.mAlertDialog != null) {
					CommonHelper.mAlertDialog.cancel();
				}
				networkType = 1;
				downstop = false;
				MapStartPackage();
			} else {
				if (wifidown) {
					networkType = 1;
					MapStartPackage();
				}
			}
			ShowNonetwork(1, 1);
			
		} else {
			ShowNonetwork(2, 1);
			// On another network the download goes on only with prior consent; otherwise a listed
			// download is paused and downstop is set, so the next Wi-Fi connection restarts it.
			if (notwifidown) {
				MapStartPackage();
			} else {
				if (!downstop) {
					DownMapListActivity.GetCurDownloadDist(mDownInfoBean);
					if (mDownInfoBean.getOut_plHave() == 1) {
						MapStopPackage();
						downstop = true;
						Log.e("广播----------------",
								CommonHelper.isAppOnForeground(this) + "");
						// The warning dialog is shown only while the app is in the foreground.
						if (CommonHelper.isAppOnForeground(this)) {
							AlertDialogAttribute[] alertdialogs = new AlertDialogAttribute[] { new AlertDialogAttribute() };
							alertdialogs[0].setBtnName("知道了");
							alertdialogs[0].setOnclick(null);
							CommonHelper.CreateAlertDialog(
									this,
									CommonHelper.ALERT_ONE_BTN,
									"非Wi-Fi网络",
									"当前网络环境为非Wi-Fi,如需要继续下载请点[继续]",
									alertdialogs);
						}
					}

				}
			}
		}
	}

	/**
	 * 根据type值 在界面对应上显示数据
	 */
	public void ShowNonetwork(int ntype, int showtype) {
		// ntype 0 is no network, 1 is Wi-Fi and 2 is another network; showtype 1 uses a toast and
		// the label, and 2 uses a dialog. networkType is set whatever the showtype is.
		switch (ntype) {
		case 0:
			if (1 == showtype) {
				Toast.makeText(context, R.string.register_txv_nonetwork_txv2, 2000).show();
			} else if (2 == showtype) {
				AlertDialogAttribute[] alertdialogs = new AlertDialogAttribute[] { new AlertDialogAttribute() };
				alertdialogs[0].setBtnName("知道了");
				alertdialogs[0].setOnclick(null);
				CommonHelper.CreateAlertDialog(context, CommonHelper.ALERT_ONE_BTN, "无网络连接", "无网络连接,请先设置网络", alertdialogs);
			}

			// With no network, the settings button is shown so the user can open network settings.
			txt_dm_networktype.setText(R.string.dowinmanage_notnetwork);
			txt_dm_networktype.setTextColor(context.getResources().getColorStateList(R.drawable.textsoilyellow));
			btn_setnetwork.setVisibility(View.VISIBLE);
			txt_dm_downinfo1.setText(R.string.dowinmanage_downinfo1_2);
			networkType = 0;
			break;
		case 1:
			if (1 == showtype) {
				txt_dm_networktype.setText(R.string.dowinmanage_wifi);
				txt_dm_networktype.setTextColor(context.getResources().getColorStateList(R.drawable.white));
				btn_setnetwork.setVisibility(View.GONE);
			}

			networkType = 1;
			break;
		case 2:
			if (1 == showtype) {
				txt_dm_networktype.setText(R.string.dowinmanage_3G);
				txt_dm_networktype.setTextColor(context.getResources().getColorStateList(R.drawable.textsoilyellow));
				btn_setnetwork.setVisibility(View.GONE);
			}

			networkType = 2;
			break;
		}

	}

	/**
	 * 可抽离出去的Button点击类
	 * 
	 */
	class ButtionOnClick implements View.OnClickListener {
		private Context context;

		public ButtionOnClick(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_setnetwork:
				// Opens the system network settings through the device helper.
				CldPhoneManagerItem cldpmi = new CldPhoneManagerItem();
				cldpmi.toNetWork(context);
				break;
			case R.id.btn_dm_canceled:

				AlertDialogAttribute[] alertdialogs = new AlertDialogAttribute[2];
				alertdialogs[0] = new AlertDialogAttribute();
				alertdialogs[0].setBtnName("确定");
				alertdialogs[0].setOnclick(CancelListener);
				alertdialogs[1] = new AlertDialogAttribute();
				alertdialogs[1].setBtnName("返回");
				alertdialogs[1].setOnclick(null);
				CommonHelper.CreateAlertDialog(context, CommonHelper.ALERT_TWO_BTN, "取消下载", "将删除正在下载的"
						+ cancelinfo2 + "," + cancelinfo, alertdialogs);

				break;
			case R.id.btn_dm_start:
				// The button's action depends on btn_downstate: 1 starts, 2 continues and 3
				// pauses.
				switch (btn_downstate) {
				case 1:// 开始下载状态
					if (networkType == 1) { // WIFI 直接下载
						DownMapListActivity.GetCurDownloadDist(mDownInfoBean);
						if (mDownInfoBean.getOut_plHave() == 1) {
							downstop = false;
							MapStartPackage();
						} else {
							downstop = false;
							MapStartPackage();
						}
					} else if (networkType == 2) { // 非WIFI
						if (notwifidown) { // 已选择在非WIFI下继续下载
							DownMapListActivity.GetCurDownloadDist(mDownInfoBean);
							if (mDownInfoBean.getOut_plHave() == 1) {
								downstop = false;
								MapStartPackage();
							} else {
								// Free space is checked against the map size only for a download
								// that the list does not already hold.
								if (mPhoneManager.ChckeSpace(downinfobean.getMapszie())) {
									downstop = false;
									MapStartPackage();
								} else {
									Toast.makeText(context, R.string.downmanage_dml_info4, 2000).show();
								}
							}
						} else {
							// Without consent a dialog asks first; its continue button goes
							// through ContinueListener, which sets notwifidown and starts.
							AlertDialogAttribute[] alertdialogs1 = new AlertDialogAttribute[2];
							alertdialogs1[0] = new AlertDialogAttribute();
							alertdialogs1[0].setBtnName("继续");
							alertdialogs1[0].setOnclick(ContinueListener);
							alertdialogs1[1] = new AlertDialogAttribute();
							alertdialogs1[1].setBtnName("取消");
							alertdialogs1[1].setOnclick(null);
							CommonHelper.CreateAlertDialog(context, CommonHelper.ALERT_TWO_BTN, "继续下载",
									"非Wi-Fi网络,继续下载将产生较大流量", alertdialogs1);
						}
					} else { // 无网络连接做提示
						ShowNonetwork(0, 2);
					}
					break;
				case 2:// 继续下载状态
					if (networkType == 1) { // WIFI 继续下载
						MapResumePackage();
					} else if (networkType == 2) { // 非WIFI
						txt_dm_downspeednum.setText("0KB/s");
						txt_dm_timenum.setText(R.string.dowinmanage_timenum);
						if (notwifidown) {
							MapResumePackage();
						} else {
							AlertDialogAttribute[] alertdialogs1 = new AlertDialogAttribute[2];
							alertdialogs1[0] = new AlertDialogAttribute();
							alertdialogs1[0].setBtnName("继续");
							alertdialogs1[0].setOnclick(ContinueListener);
							alertdialogs1[1] = new AlertDialogAttribute();
							alertdialogs1[1].setBtnName("取消");
							alertdialogs1[1].setOnclick(null);
							CommonHelper.CreateAlertDialog(context, CommonHelper.ALERT_TWO_BTN, "继续下载",
									"非Wi-Fi网络,继续下载将产生较大流量", alertdialogs1);
						}
					} else { // 无网络连接做提示
						ShowNonetwork(0, 1);
					}
					// Continuing clears the manual-pause marks even when a consent dialog is still
					// open.
					wifidown = true;
					pauseDownload = false;
					break;
				case 3:// 暂停下载状态
					// A manual pause restarts the stall counter and clears downstop, notwifidown
					// and wifidown, so no network change restarts the download until the user
					// does.
					resetCount();
					pauseDownload = true;
					notwifidown = false;
					downstop = false;
					wifidown = false;
					MapStopPackage();
					txt_dm_timenum.setText(R.string.dowinmanage_timenum);
					break;
				}
				break;
			case R.id.downmanage_redownload_btn:
				AlertDialogAttribute[] alertdialogss = new AlertDialogAttribute[2];
				alertdialogss[0] = new AlertDialogAttribute();
				alertdialogss[0].setBtnName("确定");
				alertdialogss[0].setOnclick(reDownloadListen);
				alertdialogss[1] = new AlertDialogAttribute();
				alertdialogss[1].setBtnName("取消");
				alertdialogss[1].setOnclick(null);
				CommonHelper.CreateAlertDialog(context, CommonHelper.ALERT_TWO_BTN, "重新下载",
						getResources().getString(R.string.downmanage_xl_redltoast),
						alertdialogss);
				break;
			}
		}

	}

	DialogInterface.OnClickListener CancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			if(opreateBinder != null){
				opreateBinder.canelNotification();
			}
			// Direct download cancels in native code and closes. XL with init state INIT_SUCCESS deletes
			// the task and defers closing to message 6003 through finishActivity; otherwise the
			// screen closes at once.
			if (downloadType == 0){
				notwifidown = false;
				downstop = false;
				Log.e("XLDownLoad", "MapCancel!!");
				MapCancel();
				finish();
			}else{
				if (xlManger == null) {
					finish();
				}else{
					if (xlManger.getmInitState() != DownloadServiceInitState.INIT_SUCCESS) {
						finish();
					}else{
						// The literal 1234 is passed with every XL task call in this file.
						xlManger.deleteBtdownloadTask(xlManger.getCurrentDownloadInfo().getTaskId(), 1234, true);
						
						finishActivity = true;
					}
				}
			}
		}
	};
	
	DialogInterface.OnClickListener reDownloadListen = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 重新下载
			showXLDownerro(false);
			// Abandons the XL download for direct download, then hides the XL panel.
			XLChangeToKLDDown();
			viewStubVw.setVisibility(View.GONE);
		}
	};

	DialogInterface.OnClickListener ContinueListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Records consent to use a non-Wi-Fi network, then starts or resumes according to
			// btn_downstate.
			notwifidown = true;
			downstop = false;
			MapStartPackage();
		}
	};

	/**
	 * 通知服务连接
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Once this is set, the progress handlers push updates to the notification service.
			opreateBinder = (NotifacationService.OpreateBinde) binder;
		}
	};
	//========================================================
	
	private NotificationInfo nInfo = null;
	NotifacationService.OpreateBinde opreateBinder = null;
	/**
	 * Created as a field on the main thread, so XL callbacks posted here run on the UI thread.
	 */
	public Handler mTaskStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloadTaskOperateType.UPDATE_ALL_TASK_INFO:
				// Re-posts itself one second later for as long as getAllTaskInfos returns 5.
				if (XLDownloadClientHelper.getInstence().getXLDownloadClient().getAllTaskInfos(1234) == 5) {
					mTaskStatusHandler.sendEmptyMessageDelayed(DownloadTaskOperateType.UPDATE_ALL_TASK_INFO, 1000L);
				}
				break;
			case DownloadHandlerWhat.UPDATEINFO:
				XLCurrentDownloadInfo xInfo = xlManger.getCurrentDownloadInfo();
				// checkDownload runs first because it may switch to direct download before any
				// progress is painted.
				if (xInfo.getXlFilename() != null) {
					checkDownload();
					if (btn_downstate == 3) {
						// 迅雷下载
						int currentPregress = (int) (100 * (xInfo.getXlDownloadedFilesize() + completeDownMapSize)
													/btTotalFileSize) ;
						float mcurrentPregress = (xInfo.getXlDownloadedFilesize() + completeDownMapSize)*100f / btTotalFileSize;
						// 当前剩余大小
						long surplusszie = btTotalFileSize - (xInfo.getXlDownloadedFilesize() + completeDownMapSize);
						txt_dm_downstate.setText("下载速度 :");
						txt_dm_downspeednum.setVisibility(View.VISIBLE);
						txt_dm_downspeednum.setText((xInfo.getXlDownloadSpeed() / 1024) + "KB/s");
						txt_dm_mapszienum.setText(ShareMethod.btoMbRoG(btTotalFileSize));

						if (xInfo.getXlDownloadSpeed() > 0) {
							// Remaining seconds are bytes left divided by bytes per second:
							// 60,000,000 left at 500,000 B/s gives 120 s. The cap of 356400 s is
							// 99 hours; a speed of 0 keeps the previous estimate.
							surplusms = (int) (surplusszie / xInfo.getXlDownloadSpeed());
							if (356400 < surplusms) {
								surplusms = 356400;
							}
						}
						if (surplusms > 0) {
							if (btn_downstate == 2) {
								txt_dm_timenum.setText(R.string.dowinmanage_timenum);
							}
							txt_dm_timenum.setText(ShareMethod.Convert(surplusms));
						} else {
							txt_dm_timenum.setText(R.string.dowinmanage_timenum);
						}
						dm_downprogressbar.setProgress(currentPregress);
						// A value such as 99.96 formats as "100.0", so the label holds at 99.9%
						// and 1 s until message 6004 reports completion.
						if (format.format(mcurrentPregress).equals("100.0")) {
							txt_dm_timenum.setText(ShareMethod.Convert(1));
							txt_dm_progressbarnum.setText("99.9%");
						} else {
							txt_dm_progressbarnum.setText(format.format(mcurrentPregress) + "%");
						}
						CustomLog.e("--------》", format.format(mcurrentPregress));
						nInfo.setTitle(downRange);
						nInfo.setProgress((int)(100 * (xInfo.getXlDownloadedFilesize() + completeDownMapSize) / btTotalFileSize));
						
						if(null != opreateBinder){
							opreateBinder.setCurrentDownInfo(nInfo);
							opreateBinder.statreUpdate();
						}
					}
				}
				break;
			case DownloadHandlerWhat.CREATETAST:
				// A continued task takes its totals from the native file list and records what XL
				// already holds, without calling SetDownloadMap again. A new task first records XL
				// as the tool and sets the map.
				if (continueDown == 1) {
					btTotalFileSize = GetFileListTotalSize();
					completeDownMapSize = GetFileListDownSize();
					mcompleteDownMapSize = xlManger.getCurrentDownloadInfo().getXlDownloadedFilesize();
					CustomLog.e("ssssss",mcompleteDownMapSize+"");
					new DownSeedAsynctask().execute();
					break;
				}
				SetDLTool(1L);
				SetDownloadMap(lDistID, downtype);
				btTotalFileSize = GetFileListTotalSize();
				completeDownMapSize = GetFileListDownSize();
				new DownSeedAsynctask().execute();
				break;
			case DownloadHandlerWhat.INITFAIL:
				Log.e("XLDownLoad", "INITFAIL");
				PostDownloadException(XLDOWNLOADINITFAIL);
				// xlInitDialog exists here because showInitializeDialog runs whenever the manager
				// is created.
				if (xlInitDialog.isShowing()) {
					xlInitDialog.dismiss();
				}
				// A new download falls back to direct download, with state 1 and downloadType 0
				// set first so that MapStartPackage takes the direct start branch. A continued
				// download shows the error panel instead.
				if (continueDown != 1) { // 切换到底层下载
					Log.e("XLDownLoad", "INITFAIL ==> change to KLD download");
					resetDownmapSize();
					btn_downstate = 1;
					SetBtnStatrState(btn_downstate);
					showXLDownerro(false);
					downloadType = 0;
					MapStartPackage();
					SetDLTool(0L);
				}else{
					showXLDownerro(true);
				}
				break;
			case 6003://自动切换到直接下载
				Log.e("XLDownLoad", "MapCancel!!");
				// After a user cancel, the native download is cancelled and the screen closes.
				if (finishActivity){
					MapCancel();
					finish();
				}else{
					finishActivity = false;
					if (opreateBinder != null){
						opreateBinder.createNotification();
					}
					// Cancels the native download state, stops XL updates, then resets to state 1
					// so that MapStartPackage starts again as a direct download from 0%.
					MapCancel();
					if(xlManger != null && xlManger.getmInitState() == DownloadServiceInitState.INIT_SUCCESS){
						xlManger.stopUpdateTimerTask();
					}
					btn_downstate = 1;
					SetBtnStatrState(btn_downstate);
					showXLDownerro(false);
					downloadType = 0;
					MapStartPackage();
					SetDLTool(0L);
					dm_downprogressbar.setProgress(0);
					txt_dm_progressbarnum.setText("0.0%");
				}
				break;
			//迅雷下载完成
			case 6004:
				// Reports XL's byte counts to native code before the current file is marked
				// complete.
				DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
				PostXLDownloadInfo(downloadInfo.mOriginResDlBytes, downloadInfo.mDownloadedDlBytes);
				XLCurrentDownloadInfo xzInfo = xlManger.getCurrentDownloadInfo();
				//平均速度值
				int averageSpeed = 0;
				if (XLUpdateTimes > 0){
					// Average bytes per second, taking each update as 2 s: a 40,000,000-byte file
					// with mcompleteDownMapSize 0 after 200 updates gives 40,000,000 / 400 =
					// 100,000 B/s.
					averageSpeed =(int)((xzInfo.getXlFilesize() - mcompleteDownMapSize)/(XLUpdateTimes * 2));
					CustomLog.e("平均速度值", averageSpeed + "   " + XLUpdateTimes);
				}
				// The finished file's size is added to the base that the next file's progress is added
				// to. The seed task then fetches the next file or falls back to direct download.
				completeDownMapSize += xzInfo.getXlFilesize();
				XunleiDownComplete(downFileInfo.mIndex, xzInfo.getXlFilesize(), averageSpeed);
				// Each run fetches the next file, so the file list is walked one completion at a
				// time.
				new DownSeedAsynctask().execute();
				
				break;
			case DownloadHandlerWhat.SETMAPSIZE:
				// Posted by DownSeedAsynctask from its background thread, because the label may be
				// changed only here.
				txt_dm_mapszienum.setText(ShareMethod.btoMbRoG(btTotalFileSize));
				break;
			case DownloadHandlerWhat.XLRESUMEDOWN:
				// Posted 2 s after a stall pause; the pause left state 2, so MapStartPackage
				// resumes the task.
				MapStartPackage();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	//========================================================

	/**
	 * 地图开始下载
	 */
	public void MapStartPackage() {
		// State 2 delegates to MapResumePackage, state 1 starts a download, and state 3 is
		// ignored.
		if (btn_downstate == 2) {
			Log.e("MapStartPackage()", "暂停继续----------");
			MapResumePackage();
		} else if (btn_downstate == 1) {
			if (downloadType == 0) {
				Log.e("MapStartPackage()", "开始下载----------");
				resetCount();
				// The thread only posts to MapStartHandler, so the native MapStart runs on the
				// main thread.
				MapStartThread mst = new MapStartThread();
				mst.start();
				btn_downstate = 3;
				SetBtnStatrState(btn_downstate);
				// A refresh thread is created only when none is running, which avoids two polling
				// loops.
				if (drThread == null) {
					Log.e("MapStartPackage()", "开始下载----------");
					drThread = new DownRefreshThread();
					drThread.start();
				}
			} else {
				// xl download
				if (downloadType == 1) {
					Log.e("MapStartPackage()", "开始下载----------");
					// The XL manager is created on first use; after binding, the XL download
					// continues through messages to mTaskStatusHandler.
					if (xlManger == null) {
						xlManger = new XLDownloadManger(getApplicationContext(), mTaskStatusHandler);
						xlManger.bindDownloadService();
						showInitializeDialog();
					}
				}
				btn_downstate = 3;
				SetBtnStatrState(btn_downstate);
			}
		}
	}

	/**
	 * 地图继续下载
	 */
	public void MapResumePackage() {
		Log.e("MapResumePackage()", "------------");
		// The direct path posts to MapResumeHandler; the XL path resumes the current task, or
		// first creates and binds the manager if none exists.
		if(downloadType == 0){
			MapResumeThread mrt = new MapResumeThread();
			mrt.start();
			btn_downstate = 3;
			SetBtnStatrState(btn_downstate);
			if (drThread == null) {
				drThread = new DownRefreshThread();
				drThread.start();
			}
		}else{
			btn_downstate = 3;
			SetBtnStatrState(btn_downstate);
			// xl download
			if (xlManger == null) {
				xlManger = new XLDownloadManger(getApplicationContext(), mTaskStatusHandler);
				xlManger.bindDownloadService();
				showInitializeDialog();
			}else{
				xlManger.resumeBtdownloadTask(xlManger.getCurrentDownloadInfo().getTaskId(), 1234);
			}
		}
	}

	/**
	 * 地图停止下载
	 */
	public void MapStopPackage() {
		// Pauses the notification's progress updates for both download types.
		if (opreateBinder != null){
			opreateBinder.pauseUpdate();
		}
		if(downloadType == 0){
			MapStopThread mst = new MapStopThread();
			mst.start();
		}else{
			if(xlManger != null){
				btn_dm_start.setClickable(false);
				btn_downstate = 2;
				SetBtnStatrState(btn_downstate);
				// The XL pause moves the button to continue at once, while the direct pause does
				// so in MapStopHandler.
				xlManger.pauseBtdownloadTask(xlManger.getCurrentDownloadInfo().getTaskId(), 1234);
			}
		}
	}

	/**
	 * 在UI线程显示进度对话框
	 */
	private void showProcessDialog(String strTitle, String strMsg) {
		mStrWaitText = strMsg;
		mStrTitleText = strTitle;
		// runOnUiThread lets these dialog helpers be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonHelper.showProgress(DownManageActivity.this, mStrTitleText, mStrWaitText);
			}
		});
	}

	/**
	 * 在UI线程关闭进度对话框
	 */
	private void hideProcessDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonHelper.closeProgress();
			}
		});
	}

	/*********************资源调用**********************/

	/**
	 * 地图下载进度刷新线程
	 */
	public class DownRefreshThread extends Thread {

		@Override
		public void run() {
			Log.e("downManageActivity", "DownRefreshThread start!!");
			// Each pass after the first refreshes the bean through native code and dismisses the
			// start dialog, then posts the bean for painting; a pass takes at least 2 s.
			while (down) {
				if (prdialog > 1) {
					RefreshDownFile(downfileBean);
					if(startProDia != null){
						startProDia.dismiss();
					}
				}
				Log.e("downManageActivity", "DownRefreshThread, down type : " + downfileBean.getDowntype());
				prdialog = prdialog + 1;
				// Only a positive status is posted, and removing the pending message first keeps
				// the queue to the latest update.
				if (downfileBean.getDowntype() > 0) {
					message = new Message();
					message.what = 1;
					message.obj = downfileBean;
					drHandler.removeMessages(1);
					drHandler.sendMessage(message);
				}
				try {
					Thread.sleep(2000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Clearing the field on exit lets the next start create a fresh thread.
			drThread = null;
			Log.e("downManageActivity", "DownRefreshThread end!!");
		}
	}

	/**
	 * map下载进度对应的Handler 错误类型处理
	 */
	ProgressDialog startProDia;
	
	public class DownRefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					downfileBean = (DownFileBean) msg.obj;
					// Status 2 is progress, 4 is finished and 5 is failed.
					if (downfileBean.getDowntype() == 2) {
						if (stopnum) {// 如果正在下载
							txt_dm_downspeednum.setText(ShareMethod.btoMbRoG(downfileBean.getUlCurRate()) + "/s");// 下载速度
							if (0 < downfileBean.getUlTotalSize() && 0 <= downfileBean.getUlDownloadSize()) {
								Log.e("发送-----------", " " + String.valueOf(downfileBean.getPercentage() / 10) + "%");
								if (0 != downfileBean.getPercentage()) {
									// Percentage is in tenths: 523 sets the bar to 52 and the
									// label to "52.3%". A percentage of 0 leaves the previous
									// display.
									dm_downprogressbar.setProgress((int) downfileBean.getPercentage() / 10);// 进度条设置为0~100之间
									double percent = downfileBean.getPercentage() / 10f;
									txt_dm_progressbarnum.setText(format.format(percent) +"%");
								}
								long surplusszie = downfileBean.getUlTotalSize() - downfileBean.getUlDownloadSize();// 当前剩余大小
								if (0 < downfileBean.getUlCurRate()) {
									// For example, 10,000,000 bytes left at 250,000 B/s gives 40
									// s; the same 99-hour cap applies.
									surplusms = (int) (surplusszie / downfileBean.getUlCurRate());// 剩余的时间(秒)
									if (356400 < surplusms) {
										surplusms = 356400;
									}
									txt_dm_timenum.setText(ShareMethod.Convert(surplusms));
								}
								nInfo.setTitle(downRange);
								nInfo.setProgress((int)downfileBean.getPercentage() / 10);
								if (null != opreateBinder){
									opreateBinder.setCurrentDownInfo(nInfo);
									opreateBinder.statreUpdate();
								}
							}
						}
					} else if (downfileBean.getDowntype() == 4) {// 下载完成,或升级包解压完成
						// Completion stops polling before the finishing steps begin.
						down = false;
						drThread = null;
						txt_dm_downspeednum.setVisibility(View.GONE);
						dm_downprogressbar.setProgress(100);
						txt_dm_progressbarnum.setText("100%");
						// An upgrade package is decompressed off the main thread behind a progress
						// dialog, then installed. If the other activities cannot be closed,
						// ParentActivity is started.
						if (downtype == 10002) {
							showProcessDialog("更新提示", "正在更新,请稍候...");
							Thread t = new Thread(new Runnable() {

								@Override
								public void run() {
									UnCompressUpdateCgz();
									hideProcessDialog();
									MainActivity.mMainActivity.installNaviOneApk();
									MainActivity.mMainActivity.AntiInitialization();
									boolean finishStatus = ActivityStackManager.getInstance()
											.finishOtherActivitiesExlude(ParentActivity.class);
									if (!finishStatus) {
										startActivity(new Intent(getApplicationContext(),
												ParentActivity.class));
									}
								}
							});
							t.start();
						} else {
							// Other downloads show a dialog and call restartNavi after 10 s, then
							// every 10 s until resetTimer cancels the timer.
							startProDia = ProgressDialog.show(DownManageActivity.this,
									"下载提示", "下载完成,程序将重启...", true, false);
							resetTimer();
							timer = new Timer();
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									MainActivity.mMainActivity.restartNavi();
								}
							}, 10000, 10000);
						}
					} else if (downfileBean.getDowntype() == 5) {// 下载失败
						// The toast appears only on the first failure report, because state 2
						// clears down and stops polling.
						if (btn_downstate != 2) {
							Toast.makeText(context, "下载失败,请重新尝试", Toast.LENGTH_SHORT).show();
							btn_downstate = 2;
							SetBtnStatrState(btn_downstate);
						}

					}
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Map开始下载线程
	 */
	public class MapStartThread extends Thread {

		@Override
		public void run() {
			message = new Message();
			// Posts only for direct downloads; down is raised so that a refresh loop started
			// afterwards keeps running.
			if (downloadType == 0) {
				message.what = 1;
				msth.sendMessage(message);
				down = true;
			}
		}
	}

	/**
	 * Map开始下载 Handler
	 */
	public class MapStartHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					// The creating-file dialog is dismissed by DownRefreshThread on a later pass,
					// or by a move to state 1 or 2.
					startProDia = ProgressDialog.show(DownManageActivity.this, "下载提示",
							"正在创建下载文件,请稍候...", true, false);
					// The tool is recorded as direct and the map set before the native start,
					// which uses them.
					SetDLTool(0L);
					SetDownloadMap(lDistID, downtype);
					Log.e("MapStartPackage()", "lDistID : " + lDistID + ",downtype : " + downtype);
					int status = MapStart();
					Log.e("XLDownLoad", "MapStart:" + status);
					prdialog = prdialog + 1;
					break;
				}

			}
			super.handleMessage(msg);
		}

	}

	/**
	 * MapResume下载线程
	 */
	public class MapResumeThread extends Thread {
		@Override
		public void run() {
			message = new Message();
			message.what = 1;
			mrh.sendMessage(message);
		}
	}

	/**
	 * MapResume下载 Handler
	 */
	public class MapResumeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					Log.e("XLDownLoad", "MapResume!!");
					MapResume();
					break;
				}

			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Map下载停止下载线程
	 */
	public class MapStopThread extends Thread {
		@Override
		public void run() {
			message = new Message();
			message.what = 1;
			msh.sendMessage(message);
		}
	}

	/**
	 * Map下载停止下载 Handler
	 */
	public class MapStopHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					// The pausing dialog closes after 3 s on its own thread, whatever MapStop
					// returns.
					final ProgressDialog proDia = ProgressDialog.show(
							DownManageActivity.this, "下载提示", "正在暂停,请稍候...", true, false);
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(3000);
								proDia.dismiss();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					});
					t.start();
					btn_dm_start.setClickable(false);

					Log.e("XLDownLoad", "MapStop!!");
					MapStop();

					btn_downstate = 2;
					SetBtnStatrState(btn_downstate);
					break;
				}
			}
			super.handleMessage(msg);
		}
	}

	private native int InitFiledIdAndMethod();

	private native int SetDownloadMap(long mnlDistID, long mnDownType);

	private native int MapStart();

	private static native int MapStop();

	private native int MapResume();

	private native int MapCancel();

	private native int MapUninit();

	private native int RefreshDownFile(DownFileBean downFileBean);

	/**
	 * Called with 0 for direct download and 1 for XL; GetCurDLTool returns the stored value, which
	 * becomes downloadType for a continued download.
	 */
	private native int SetDLTool(long down);

	private native int GetCurDLTool();

	private native int PostDownloadException(long type);

	private native int UnCompressUpdateCgz();

	// ==============================================================
	private native int OnXunleiFinishDown();

	private native int GetXunleiDownFile(DownFileInfo info);

	private native int XunleiDownComplete(int index, long fileSize, int averageSpeed);

	private native void PostXLDownloadInfo(long totalFileSize, long downadSize);

	/**
	 * These totals, in bytes, are the denominator and the starting base for XL progress.
	 */
	private native long GetFileListTotalSize();

	private native long GetFileListDownSize();

	/**
	 * Compared in checkDownload with a speed in KB/s.
	 */
	private native int GetXLSlowSpeed();

	// ======================================================================

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any key event restores the brightness before it is handled.
		setOldScreenBrightness();
		/**
		 * 屏蔽菜单键和搜索键的长按
		 * */
		try {
			// Long presses of the menu and search keys are consumed; an exception falls back to
			// the default dispatch.
			if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				// Disable menu button when long press events occur
				return true;
			}

			if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				// Disable search button when long press events occur
				return true;
			}
			
		} catch (Exception e) {
			return super.dispatchKeyEvent(event);
		}

		return super.dispatchKeyEvent(event);
	}

	// 测试方法
	public void test() {
	}
	
	private void resetTimer(){
		// Nulling the field after cancel makes a second call do nothing.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	private void resetScreenTimer(){
		if(screentimer != null){
			screentimer.cancel();
			screentimer = null;
		}
	}

	/**
	 * 按下时恢复屏幕亮度
	 * 
	 * @param ev
	 */

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only ACTION_DOWN restores the brightness, once per touch.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下瞬间时
			setOldScreenBrightness();
			break;

		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 设置亮度值正常
	 * *
	 */
	public void setOldScreenBrightness() {
		// Resetting the counter restarts the 15-second idle wait; ParentActivity's window is
		// updated as well, so both windows keep the same brightness.
		iSecondCount = 0;
		lp.screenBrightness = fOldScreenBrightness;
		mDownManageActivity.getWindow().setAttributes(lp);
		if (ParentActivity.mParentActivity != null) {
			ParentActivity.mParentActivity.m_parentlp.screenBrightness = lp.screenBrightness;
			ParentActivity.mParentActivity.getWindow().setAttributes(ParentActivity.mParentActivity.m_parentlp);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setOldScreenBrightness();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	//---------------------------------------------------------------
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void saveDownloadType(int type) {
		// Stores the method in the "downloadtype" preferences under "type"; the reader below falls
		// back to 1 when nothing is stored.
		SharedPreferences preferences = getSharedPreferences("downloadtype", Context.MODE_PRIVATE);
		preferences.edit().putInt("type", type).commit();
	}

	private void getDownloadType() {
		SharedPreferences preferences = getSharedPreferences("downloadtype", Context.MODE_PRIVATE);
		downloadType = preferences.getInt("type", 1);
	}
	
	private void XLChangeToKLDDown(){
		// The init dialog is closed first, so it does not stay over the switch to direct download.
		if(xlInitDialog.isShowing()){
			xlInitDialog.dismiss();
		}
		if (xlManger == null){
			finish();
		}else{
			// Before init state INIT_SUCCESS, the switch happens at once through 6003. Afterwards, the XL
			// task is deleted first.
			if (xlManger.getmInitState() != DownloadServiceInitState.INIT_SUCCESS) {
				// Before INIT_SUCCESS there is no XL task to delete, so the size label is restored
				// and message 6003 switches at once; afterwards, deleting the task leads to 6003
				// instead.
				resetDownmapSize();
				mTaskStatusHandler.sendEmptyMessage(6003);
			}else{
				xlManger.deleteBtdownloadTask(xlManger.getCurrentDownloadInfo().getTaskId(), 1234, true);
			}
		}
	}
	
	private void showInitializeDialog(){
		// The dialog is created and shown only once; later calls do nothing while xlInitDialog is
		// set.
		if(xlInitDialog == null){
			xlInitDialog = new ProgressDialog(this);
			xlInitDialog.setTitle(R.string.downmanage_xl_title);
			xlInitDialog.setMessage(getResources().getString(R.string.downmanage_xl_init));
			xlInitDialog.setCanceledOnTouchOutside(false);
			xlInitDialog.show();
		}
	}
	
	/**
	 * 检查迅雷下载进度, 过慢时切换到直接下载, 长时间无进度时重试或提示下载错误
	 */
	private void checkDownload(){
		// Runs only for XL downloads, and counts only updates while online and not paused by the
		// user.
		if(downloadType == 1){
			XLCurrentDownloadInfo xInfo = xlManger.getCurrentDownloadInfo();
			if(!pauseDownload && netStatus == 1){
				XLUpdateTimes++;
				updateTimes++;
				
				Log.e("XLDownLoad", XLUpdateTimes + "  " +updateTimes
						+ "  " + xInfo.getXlDownloadedFilesize()
						+ "  " + originalSize + "  " + (xInfo.getXlDownloadedFilesize() <= originalSize));
				// New downloads are tested once, at the 150th update (300 s). For example,
				// 30,720,000 bytes / (150 * 2 * 1024) gives 100 KB/s; a speed below GetXLSlowSpeed
				// switches to direct download.
				if (continueDown != 1 && (XLUpdateTimes * 2) == 300){
					int speed = (int)(xInfo.getXlDownloadedFilesize()/(XLUpdateTimes*1024*2));
					if (speed < GetXLSlowSpeed()){
						Log.e("XLDownLoad", "迅雷下载过慢，自动切换到直接下载");
						PostDownloadException(1);
						showXLDownerro(false);
						XLChangeToKLDDown();
						viewStubVw.setVisibility(View.GONE);
						return;
					}
				}
				// Any growth hides the error panel and moves the baseline, so the stall checks
				// count from the latest progress.
				if (xInfo.getXlDownloadedFilesize() > originalSize){
					showXLDownerro(false);
					resetCount();
				}else{
					// With no growth past originalSize, every 150th update (300 s at 2 s each)
					// pauses the XL task and posts XLRESUMEDOWN two seconds later to start it again.
					if (updateTimes % 150 == 0
							&& xInfo.getXlDownloadedFilesize() <= originalSize) {
						Log.e("XLDownLoad", "连续5分钟无下载,重试迅雷下载");
						MapStopPackage();
						mTaskStatusHandler.sendEmptyMessageDelayed(DownloadHandlerWhat.XLRESUMEDOWN, 2000);
					}
					// At 900 stalled updates (1800 s) code 3 is reported, and the error panel
					// appears only if progress is below 50%.
					if (updateTimes == 900
							&& xInfo.getXlDownloadedFilesize() <= originalSize) {
						Log.e("XLDownLoad", "下载n分钟，若下载文件大小无变化则提示用户下载错误");
						PostDownloadException(3);
						float mcurrentPregress = (xInfo.getXlDownloadedFilesize() + completeDownMapSize) * 100f / btTotalFileSize;
						if (mcurrentPregress < 50){
							showXLDownerro(true);
						}
					}
				}
			}
		}
	}
	
	private void resetCount(){
		// Restarts the stall counter; in XL mode it also creates the manager if needed and records
		// the current downloaded size as the new baseline.
		updateTimes = 0;
		//迅雷下载时, 重新记录originalSize的值
		if(downloadType == 1){
			if (xlManger == null){
				xlManger = new XLDownloadManger(getApplicationContext(), mTaskStatusHandler);
				xlManger.bindDownloadService();
				showInitializeDialog();
			}
			XLCurrentDownloadInfo xInfo = xlManger.getCurrentDownloadInfo();
			originalSize = xInfo.getXlDownloadedFilesize();
		}
	}
	
	//-------------------------------------------------------------------
	private void showXLDownerro(boolean isshow){
		// The bottom hint and the XL error panel are shown one at a time.
		bottom_url.setVisibility(isshow ? View.GONE : View.VISIBLE); 
		linearLayout.setVisibility(isshow ? View.VISIBLE : View.GONE);
	}
	
	private void resetDownmapSize(){
		// Restores the size label to the sizes known for direct download, replacing XL's "----".
		if (downtype == 1) {
			txt_dm_mapszienum.setText(ShareMethod
					.btoMbRoG(downinfobean.getUlRimSize()));
		} else if (downtype == 0
				|| downtype == 2) {
			txt_dm_mapszienum.setText(ShareMethod
					.btoMbRoG(downinfobean.getUlDistSize()));
		} else if (downtype == 10000
				|| downtype == 10001
				|| downtype == 10002) { // 从设置页进去时为升级包文件
			txt_dm_mapszienum.setText(ShareMethod.btoMbRoG(basicMapSzie));
		}
	}
	
	//------------------------------------------------------

	/**
	 * 获取迅雷下载文件并创建或继续下载任务
	 * 
	 *
	 */
	public class DownSeedAsynctask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog = null;
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the dialog text may be changed here.
			if(xlInitDialog.isShowing()){
				xlInitDialog.setMessage(getResources().getString(R.string.downmanage_xl_downseed));
			}
			setOldScreenBrightness();
		}

		@Override
		protected String doInBackground(String... params) {
			if (isStart == 0){//规避多次传送种子文件
				MapStart();
				isStart++;
			}
			Log.e("XLDownLoad", "getting XunleiDownFile...");
			// GetXunleiDownFile fills downFileInfo; only a result of 1 gives a file to fetch.
			if(GetXunleiDownFile(downFileInfo) == 1){
				Log.e("XLDownLoad", "get downloadUrl : " + downFileInfo.downloadUrl);
				// A continued download that XL already holds a task for is resumed instead of
				// created again.
				if(continueDown == 1 && xlManger.getTaskCount() > 0){
					xlManger.resumeBtdownloadTask(xlManger.getCurrentDownloadInfo().getTaskId(), 1234);
				}else{
					String url = downFileInfo.downloadUrl;
					Log.i("URL", url);
					xlManger.createBtDownloadTask(downFileInfo.mSeedFilePath,
							index, downFileInfo.mSaveAsPath, url);
				}
			}else{//向迅雷下载失败, 切换到直接下载
				// On any other result, downloads switch to direct mode. The size label is updated
				// through message SETMAPSIZE because views cannot be touched from this thread.
				downloadType = 0;
				SetDLTool(0L);
				OnXunleiFinishDown();
				mTaskStatusHandler.sendEmptyMessage(DownloadHandlerWhat.SETMAPSIZE);
				// Direct download needs the polling thread, started here only when none is
				// running.
				if (drThread == null){
					drThread = new DownRefreshThread();
					drThread.start();
				}
			}
			// The init dialog is closed on both outcomes.
			if (xlInitDialog != null) {
				xlInitDialog.dismiss();
			}
			return null;
		}
	}

}
