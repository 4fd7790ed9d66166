/*
 * Runs as a start-only background service that copies selected logcat lines from the navigation
 * app's process into a log file under the NaviOnePath directory, and relays connectivity, battery
 * and login-success broadcasts. onCreate allocates the shared byte buffer, starts mDaemonThread,
 * registers both receivers, passes the MAC address and device ID to native ServiceInit, resolves
 * NaviOnePath and creates the CldNotice manager that the login receiver later starts. The daemon
 * thread spawns logcat, filters each line through isUselessLog, stages bytes in mLogBuffer and
 * appends them with saveLogToFile whenever the buffer fills. onDestroy sets mExitLogFlag and
 * destroys the logcat process so that thread can finish and rename the backup file, then stops
 * notices, unregisters receivers and exits the process.
 */
package com.cynolor.daemon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import cld.hmi.device.CldPhoneStorage;
import cld.navi.mainframe.MainActivity;

import com.cynolor.pn.CldNotice;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;

public class CldNaviDaemonService extends Service {
	
	public static 	int NOTIFICATION_TYPE = 0;
	public 	static String TAG = "DAEMON";
	public static final String DEBUG_LOG_IDENTIFY = "I/DEBUG";
	public static final String PROCESS_PACKAGE_NAEM = "cld.navi.mainframe";
	public static final int LOG_BUFFER_SIZE = 1024 * 10;
	public static final int LOG_THREAD_INTERVAL_TIME = 1000;
	public static final int CHECK_NAVI_INTERVAL_TIME = 10 * 1000;
	public static final int LOG_PROCESS_EXIT_DELAY_TIME = 30 * 1000;
	public static final String NAVI_EXCEPTION_LOG_FILE_NAME = "cnv_hmi_exception.txt";
	/**
	 * These tags are dropped only from lines that mention libcldnavi.so; other lines go through
	 * the process-ID check in isUselessLog.
	 */
	public static final String USELESS_LOG_TAG[] = {"D/dalvikvm", "W/KeyCharacterMap"};
	public CldNotice oNoticeMgr;

	
	/**
	 * Staging buffer of LOG_BUFFER_SIZE bytes, allocated in onCreate before the daemon thread
	 * starts; mContentLength counts its filled bytes and stays between 0 and LOG_BUFFER_SIZE.
	 */
	private byte[] mLogBuffer = null;
	private int mContentLength = 0;
	private boolean mExitLogFlag = false;
	/**
	 * Volatile so onDestroy, on another thread, sees the current logcat process and can destroy it
	 * to end the blocking reads.
	 */
	private volatile Process mLogProcess = null;
	private String mLogFilePath = null;
	public String  mNaviOnePath = null;
	private String mSdCardPath  = null;
	private IntentFilter filter = new IntentFilter();
	private IntentFilter loginSuccesFilter = new IntentFilter();

	/**
	 * Any message sends the same ReceiveNtgBroadcast action with no extras; the message contents
	 * are ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			Intent mintent = new Intent();
			mintent.setAction("cld.navi.mainframe.MainActivity.ReceiveNtgBroadcast");
			sendBroadcast(mintent);
		}
	};
	
	//实时检测是否APK存在
	private Thread mCheckNaviThread = new Thread()
	{
		// Polls every 10 seconds; when the app's process is not found it waits 30 seconds and
		// checks again, and only a second miss sets the exit flag and stops the service.
		public void run()
		{
			try
			{
				while(mExitLogFlag != true)
				{
					int threadid = getAppProcessId(PROCESS_PACKAGE_NAEM);
					if(threadid == 0)
					{
						Thread.sleep(LOG_PROCESS_EXIT_DELAY_TIME);
						threadid = getAppProcessId(PROCESS_PACKAGE_NAEM);
						if(threadid == 0)
						{
							mExitLogFlag = true;
							stopSelf();
						}
					}
					else
					{
						Thread.sleep(CHECK_NAVI_INTERVAL_TIME);
					}
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};
	
	private Thread mDaemonThread = new Thread(new Runnable()
	{		
		@Override
		public  void run()
		{
			String strLogFilePath = null;
			// Each pass is one capture round; an exception or a failed append ends the round and
			// the loop spawns a fresh logcat until the exit flag is set.
			while(mExitLogFlag != true)
			{
				BufferedReader logReader = null;
				try 
				{
					String strLogFileDir = getNaviOnePath();
					if (strLogFileDir == null)
					{
						Thread.sleep(LOG_THREAD_INTERVAL_TIME);
						continue;
					}
					
					// Lines go to "cnv_hmi_exception.txt_bak" in that directory; the name without
					// "_bak" is produced only by the rename after the loop.
					strLogFilePath = strLogFileDir + File.separator + NAVI_EXCEPTION_LOG_FILE_NAME + "_bak";
					
					// 首先清空日志
					String[] strClearLog = {"logcat", "-c"};
					// Clearing first means each new round starts from an empty logcat buffer, so
					// lines already written are not appended a second time.
					Runtime.getRuntime().exec(strClearLog);
					// 开始跟踪Log
					String[] strLogParam = { "logcat", "-v", "time", "process", PROCESS_PACKAGE_NAEM, "&"};
					mLogProcess = Runtime.getRuntime().exec(strLogParam);
					logReader = new BufferedReader(new InputStreamReader(mLogProcess.getInputStream()));
					while ((mExitLogFlag != true))
					{
						String line = logReader.readLine();						
						// A null read sleeps and retries instead of leaving, so the round ends
						// only on the exit flag, a failed append or an exception.
						if(line == null)
						{
							Thread.sleep(LOG_THREAD_INTERVAL_TIME);
							continue;
						}
						
						// The CRLF is counted in the byte length used for buffering below.
						line += "\r\n";
						
					    if (isUselessLog(line) == true)
						{
							continue;
						}
						
						byte[] tempbuf = line.getBytes();
						// With 10200 bytes buffered and a 100-byte line, 10300 is not below 10240,
						// so 40 bytes fill the buffer, all 10240 are appended, and the other 60
						// bytes start the next buffer with mContentLength 60.
						if (mContentLength + tempbuf.length < LOG_BUFFER_SIZE)
						{
							System.arraycopy(tempbuf, 0, mLogBuffer, mContentLength, tempbuf.length);
							mContentLength += tempbuf.length;
						}
						else
						{
							int copyLen = LOG_BUFFER_SIZE - mContentLength;
							System.arraycopy(tempbuf, 0, mLogBuffer, mContentLength, copyLen);
							mContentLength += copyLen;
							// A failed append leaves this round; the partly filled buffer is still
							// offered to saveLogToFile once more below.
							if (saveLogToFile(strLogFilePath, mLogBuffer, 0, mContentLength) != true)
							{
								break;
							}
							
							int remainLen = tempbuf.length - copyLen;
							if (remainLen > 0)
							{
								mContentLength = 0;
								System.arraycopy(tempbuf, copyLen, mLogBuffer, mContentLength, remainLen);
								mContentLength = remainLen;
							}
							else
							{
								// A line that fills the buffer exactly leaves nothing over, so the
								// emptied buffer starts again at zero.
								mContentLength = 0;
							}
						}
					}

					System.out.println("save log length=" + mContentLength);
					// 保存Log到文件
					saveLogToFile(strLogFilePath, mLogBuffer, 0, mContentLength);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					System.out.println("log file error");
				}
				finally
				{
					// Killing the process and closing the reader each round keeps a restarted
					// round from leaving an earlier logcat running.
					if (mLogProcess != null) mLogProcess.destroy();
					try { if (logReader != null) logReader.close(); } catch (Exception e) { }
				}
				System.out.println("log file restart");
			}
			//退出时用bak文件覆盖非bak文件
			String strNaviOnePath = getNaviOnePath();
			if(strNaviOnePath != null)
			{
				String strFile = getNaviOnePath() + File.separator + NAVI_EXCEPTION_LOG_FILE_NAME;
				File destFile = new File(strFile);
				if(strLogFilePath != null)
					new File(strLogFilePath).renameTo(destFile);
			}
		}
	});
	
	/**
	 * Fires for battery-changed and connectivity actions and hands the context to
	 * MainActivity.setStatusAndType.
	 */
	public BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver(){   
        public void onReceive(Context context, Intent intent) {   
                 
           	 MainActivity.setStatusAndType(context);  	
             }   
     };
     
     public BroadcastReceiver mLoginSuccesReceiver = new BroadcastReceiver(){   
        public void onReceive(Context context, Intent intent) {   
        	
        	// Missing extras read as 0; frequency and session are set before Start so the notice
        	// manager begins with them.
        	if(intent.getAction().equals("cld.navi.mainframe.loginSuccesBroadcast")){
    		
	    		long SyssmsFreq =intent.getLongExtra("SyssmsFreq", 0);
	    		long UserID =intent.getLongExtra("UserID", 0);
	    		long Session =intent.getLongExtra("Session", 0);
	    		oNoticeMgr.setSyssmsFreq(SyssmsFreq);
	    		oNoticeMgr.SetKzSession(UserID, Session);
				oNoticeMgr.Start();
				
        	}
        }	   		 
     };

	@Override
	public IBinder onBind(Intent intent) 
	{
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		mExitLogFlag = false;
		int  iRet = 0;
		// Allocated before the thread starts because the daemon thread writes into it without any
		// check.
		mLogBuffer = new byte[LOG_BUFFER_SIZE];

		Log.i("DaemonService", "CldNaviDaemonService::onCreate!!");		
		mDaemonThread.start();
		Log.e(TAG, "startsuccess");	
		
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION );
		//注册广播接收者，监听登陆成功广播
		loginSuccesFilter.addAction("cld.navi.mainframe.loginSuccesBroadcast");
				
		registerReceiver(mNetworkStateReceiver,filter);  
		registerReceiver(mLoginSuccesReceiver,loginSuccesFilter);
		// Called once here so status and type are set before the first broadcast reaches the
		// receiver.
		MainActivity.setStatusAndType(CldNaviDaemonService.this);
		
	   	WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
       	WifiInfo   info  = wifi.getConnectionInfo();
       	String  strMacAddr = info.getMacAddress();
       	Log.i("DaemonService", "MAC address:" + strMacAddr);
		TelephonyManager mTelephonyManager = null;//Get mTelephonyManager object.

		String deviceIdString;
		// When no telephony service is returned the device ID stays null and ServiceInit gets
		// null.
		mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if(mTelephonyManager != null){
			deviceIdString = mTelephonyManager.getDeviceId();
		}else{
			deviceIdString = null;
		}
		   
		ServiceInit(strMacAddr, deviceIdString);
		 
		final CldPhoneStorage storage = new CldPhoneStorage();        
        // The path is cached in NaviOnePath.cfg; on a first start it is computed and saved so
        // later starts reuse the same value.
        mNaviOnePath = storage.readNaviOnePath(this, "NaviOnePath.cfg");
        if(mNaviOnePath == null){
        	mNaviOnePath  = storage.getNaviOnePath();
            storage.saveNaviOnePath(this, "NaviOnePath.cfg",mNaviOnePath);
        }
        mSdCardPath = storage.getSdCardPath();
        MainActivity.setNaviOnePath(mNaviOnePath.getBytes());
        // Set before the constructor and initFieldAndMethod run.
        CldNotice.context = this;
        oNoticeMgr = new CldNotice();
        iRet = oNoticeMgr.initFieldAndMethod();
		// A nonzero result is only logged; the service keeps running.
		if(iRet !=0){
			 Log.i("DaemonService", "CldNotice::initFieldAndMethod Failed,iRet="+iRet);
		}
		
	}

	@Override
	public void onDestroy() 
	{
		mExitLogFlag = true;
		// A local copy is destroyed because the daemon thread can replace the field at any time;
		// destroying it ends the blocking readLine.
		Process logProcess = mLogProcess;
		if (logProcess != null) logProcess.destroy();
		try {
			// Waits for the daemon thread, including its final append and rename, before the
			// receivers are removed.
			mDaemonThread.join();
            if (mDaemonThread.isAlive())
            {
                mDaemonThread.stop();
            }
            Log.i("DaemonService", "Notice Stop!!");
            oNoticeMgr.Stop();
            unregisterReceiver(mNetworkStateReceiver);
            unregisterReceiver(mLoginSuccesReceiver);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
       
        super.onDestroy();
        // Ends the whole process once cleanup is done.
        System.exit(0);//在服务中发出onDestroy命令，则强制杀死服务的进程
	}

	@Override
	public boolean stopService(Intent name) 
	{
		return super.stopService(name);
	}

	/**
	 * Scans running processes for one whose name equals the package name and returns its pid; 0
	 * means not found, and also covers a missing manager or process list.
	 */
	private int getAppProcessId(String strPackageName)
	{
		int processId = 0;
		
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (am == null) return processId;
		
		List<ActivityManager.RunningAppProcessInfo> ral = am.getRunningAppProcesses(); 
		if (ral == null) return processId;
		
		Iterator<ActivityManager.RunningAppProcessInfo> iter = ral.iterator();
		if (iter == null) return processId;
		
		while (iter.hasNext())
		{
			ActivityManager.RunningAppProcessInfo rapi = iter.next(); 
			String strName = rapi.processName;
			if(strName.equals(strPackageName)) 
			{ 
				processId = rapi.pid;
				break;
			}
		}

		return processId;
	}
	
	/**
	 * Reads the digits between the first '(' and the first ')', for example "I/Tag( 1234): msg"
	 * gives " 1234", trimmed to 1234; missing or misordered parentheses or a non-number give 0.
	 */
	private int parseProcessId(String line)
	{
		int processId = 0;
		final char leftParentthesis = '(';
		final char rightParentthesis = ')';
		
		int startPos = line.indexOf(leftParentthesis);
		if (startPos == -1) return processId;
		
		int endPos = line.indexOf(rightParentthesis);
		if (endPos == -1) return processId;
		
		if (startPos >= endPos) return processId;
		
		String strProcessId = line.substring(startPos + 1, endPos);
		if (strProcessId == null) return processId;
		
		strProcessId = strProcessId.trim();
		
		try
		{
			processId = Integer.valueOf(strProcessId);
		}
		catch(Exception e)
		{
			
		}
		
		return processId;
	}
	
	private boolean isCrashInfo(String line)
	{
		return line.indexOf(DEBUG_LOG_IDENTIFY) != -1;
	}
	
	/**
	 * Returns true for lines to drop. Lines outside libcldnavi.so are kept only when their pid
	 * matches the running app's pid and they carry "I/DEBUG", "Exception" or "Error", so every
	 * such line is dropped while the app is not running. This queries the activity manager once
	 * per line.
	 */
	private boolean isUselessLog(String line)
	{
		if(line.contains("libcldnavi.so"))
		{
			for (int i = 0; i < USELESS_LOG_TAG.length; ++i)
			{		
					if (line.indexOf(USELESS_LOG_TAG[i]) != -1)
					{		
						return true;		
					}	
			}			
			
			return false;
		}
		else
		{
			// 获取日志进程ID		
			int logProcessid = parseProcessId(line);	
		
			// 判断日志有效性
			int processId = getAppProcessId(PROCESS_PACKAGE_NAEM);	
			if ((logProcessid != 0) && (processId != 0) && (logProcessid == processId)) 
			{		
				if (isCrashInfo(line)) return false;
				if (line.contains("Exception") == true ||line.contains("Error") == true) return false;						
				return true;
			}			
			else
			{		
				return true;		
			}	
		}
	}
	
	/**
	 * Asks CldPhoneStorage afresh on each call instead of using mNaviOnePath, and creates the
	 * directory when it is missing.
	 */
	private String getNaviOnePath() 
	{
		CldPhoneStorage storage = new CldPhoneStorage();
		String strNaviOnePath = storage.getNaviOnePath();
		File file = new File(strNaviOnePath);
		if (file.exists() != true) file.mkdirs();
		
		return strNaviOnePath;
	}
	
	/**
	 * Appends by seeking to the current length: a 500-byte file written with 10240 bytes ends at
	 * 10740. Any exception returns false, which ends the daemon thread's current round.
	 */
	private boolean saveLogToFile(String fileName, byte[] buffer, int offset, int length) 
	{
		try
		{
			File logFile = new File(fileName);
			if (logFile.exists() != true) logFile.createNewFile();
			long fileLength = logFile.length();
			RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
			raf.seek(fileLength);
			raf.write(buffer, offset, length);
			raf.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	public native int ServiceInit(String mac, String deviceID);
	
}
