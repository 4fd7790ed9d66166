/*
 * Captures this app's logcat output into a rotating log file from a background service. onCreate
 * records the package name, version and current pid, then starts two threads that share
 * mExitLogFlag. One thread polls the system for the app's pid and stops the service once the app
 * has been gone for over ten seconds. The other runs logcat, filters lines by tag and pid, buffers
 * them in a fixed byte array and appends them to the file. onDestroy sets the flag, kills logcat,
 * joins both threads and exits the process.
 */
package com.belbetra.logtrace;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;

public class CldAppMonitorService extends Service {
	
	//调试信息中crash log开始标识
	public final static String DEBUG_LOG_IDENTIFY = "I/DEBUG";
	//logcat按行操作的缓存块大小 byte
	public final static int LOG_BUFFER_SIZE = 2048;
	//扫描线程的时间间隔 ms
	public final static int CHECK_INTERVAL_TIME = 5000;
	//获取不到pkg process id退出log时的延时时间 ms
	public final static int LOG_PROCESS_EXIT_DELAY_TIME = 10000;
	//log读取线程的时间间隔，暂停后再取 ms
	public final static int LOG_THREAD_INTERVAL_TIME = 1000;
	
	//过滤相应的Android系统调试信息输出，提高有效日志的密度
	public final static String[] FILTER_LOG_TAG = new String[]{
		"dalvikvm",
		"W/KeyCharacterMap",
		"W/SignalStrength",
		"I/",
		" D/",
		" V/",
		"E/asdasd",
		"nativeGetEnabledTags",
		"MobclickAgent",
		"NafRequest",
		"GbaRequest",
		"rto value",
		"W/MediaPlayer",
		"sendUserActionEvent"		
	};
	
	//单个log文件的最大大小
	private static long MAX_LOG_FILE_SIZE   = 150*1024; //byte
	//log文件的数目
	private static long MAX_LOG_FILE_NUM    = 10;

	//应用进程检测线程
	private Thread mCheckAppThread = new Thread(){
		// Refreshes mAppProcessId, which the log thread compares against each line's pid; 0 means
		// no running process is named after the package.
		public void run(){
			try{
				while (!mExitLogFlag) {
					//每5s获取一下应用进程的pid
					mAppProcessId = getAppProcessId(mPackageName);
					// A single miss gets a ten second grace period and one retry before the app is
					// treated as gone; stopSelf lets the framework run onDestroy, which ends the
					// process.
					if (0 == mAppProcessId) {
						//如果10s后仍拿不到，则认定应用进程已经挂掉，停止服务
						Thread.sleep(LOG_PROCESS_EXIT_DELAY_TIME);
						mAppProcessId = getAppProcessId(mPackageName);
						if (0 == mAppProcessId) {
							mExitLogFlag = true;
							CldAppMonitorService.this.stopSelf();
						}
					} else {
						Thread.sleep(CHECK_INTERVAL_TIME);
					}
				}

			} catch (Exception e) {
				// An interrupt from onDestroy during either sleep lands here and ends the thread.
				e.printStackTrace();
			}			
		}
	};
	
	//log读取线程
	private Thread mLogThread = new Thread(new Runnable() {		
		public void run() {
			//包信息头
			String strLogFilePath = mLogFile;
			// The header is written once per service start, before the logcat loop, so restarts of
			// logcat add no new header.
			String strHeadLine = "trace info for " + mPackageName + " V" + mVersionName+"("+mVersionCode + ")"+"\r\n";
			strHeadLine += "=========================================\r\n";
			strHeadLine += "device: " + android.os.Build.DEVICE   + "\r\n";
			strHeadLine += "model: "  + android.os.Build.MODEL    + "\r\n";
			strHeadLine += "build: "  + android.os.Build.VERSION.RELEASE + "\r\n";
			strHeadLine += "=========================================\r\n";

			//执行一次日志文件移动
			renameOversizeLogFile(strLogFilePath);
			//保存日志文件包头信息
			saveLogToFile(strLogFilePath, strHeadLine.getBytes(), 0, strHeadLine.getBytes().length);
			
			//日志收集中断或出错时，重新启动logcat收集
			while (!mExitLogFlag) {
				try {
					
					// Clearing the logcat buffer first means each pass reads only entries produced
					// after it starts, so earlier lines are not appended twice.
					String[] clearCmd = new String[2];
					clearCmd[0] = "logcat";
					clearCmd[1] = "-c";
					Runtime.getRuntime().exec(clearCmd);

					String[] catCmd = new String[6];
					catCmd[0] = "logcat";
					catCmd[1] = "-v";
					catCmd[2] = "time";
					catCmd[3] = "process";
					catCmd[4] = mPackageName;
					catCmd[5] = "&";
					mLogProcess = Runtime.getRuntime().exec(catCmd);
					
					//从logcat进程的输出读取信息
					BufferedReader buf = new BufferedReader(new InputStreamReader(mLogProcess.getInputStream()));
					//临时行buffer
					byte[] tempbuf;
					long preTimeStamp = System.currentTimeMillis();
					long curTimeStamp;
					while (!mExitLogFlag) {
						//获取完整的一行信息，不带\r\n
						String line = buf.readLine();
						// A null line means the logcat stream ended; the thread waits a second,
						// flushes the buffer below and starts logcat again.
						if (line == null) {
							Thread.sleep(LOG_THREAD_INTERVAL_TIME);
							break;
						} else {
							//加上\r\n行结束符
							line += "\r\n";
						}
						
						//每隔一段时间保存一次，防止出现crash的时候log日志没有及时刷入文件
						if (mContentLength > 0) {
							curTimeStamp = System.currentTimeMillis();
							if (curTimeStamp-preTimeStamp > 2000) {
								preTimeStamp = curTimeStamp;
								System.out.println("try save log length: " + mContentLength);
								if (saveLogToFile(strLogFilePath, mLogBuffer, 0, mContentLength)) {
									//保存成功，清空当前buffer的内容
									mContentLength = 0;
								}
							}
						}
						 						
						// Lines containing I/DEBUG are always kept, even though the "I/" filter
						// would drop them; any other line is kept only if it passes the tag filter
						// and its parsed pid equals the app's known pid.
						if ((!isCrashInfo(line)) && ((isUselessLog(line))||(0==mAppProcessId)||(mAppProcessId!=parseProcessId(line)))) {
							//非crash信息且为无用日志或非本进程日志，则过滤该条日志信息
							continue;
						}
						
						tempbuf = line.getBytes();
						// Strict less-than keeps this path from filling the buffer to its last
						// byte; for example with 2000 bytes buffered, a 100-byte line goes to the
						// else branch.
						if (mContentLength + tempbuf.length < LOG_BUFFER_SIZE) {
							//尚未超过缓存容量，则直接刷入缓存，等待下一行
							System.arraycopy(tempbuf, 0, mLogBuffer, mContentLength, tempbuf.length);
							mContentLength += tempbuf.length;
							System.out.println("try copy length: " + mContentLength);
						} else {
							//超过缓存容量，则填满当前，刷入日志文件，然后再继续刷入新log信息
							//先刷入当前仍有空间的buffer
							int copyLen = LOG_BUFFER_SIZE - mContentLength;
							System.arraycopy(tempbuf, 0, mLogBuffer, mContentLength, copyLen);
							mContentLength += copyLen;
							
							System.out.println("try save log length: " + mContentLength);
							//保存失败则跳出本次循环，重新启动日志收集
							boolean bRet = saveLogToFile(strLogFilePath, mLogBuffer, 0, mContentLength);
							if (!bRet) {
								break;
							}
							
							//刷入超过容量的部分，清理当前buffer，填入新log
							int remainLen = tempbuf.length - copyLen;
							// Only a tail longer than the whole buffer gets here, and it is
							// appended straight from tempbuf.
							if (remainLen > LOG_BUFFER_SIZE) {
								//剩余部分超过缓存容量，直接写入日志文件
								mContentLength = 0;
								if (!saveLogToFile(strLogFilePath, tempbuf, copyLen, remainLen)) {
									break;
								}
							} else if (remainLen > 0) {
								mContentLength = 0;
								System.arraycopy(tempbuf, copyLen, mLogBuffer, mContentLength, remainLen);
								mContentLength = remainLen;
							} else {
								mContentLength = 0;
							}
						}
					}
					// Reached on the stop flag, stream end or a failed save; pending bytes are
					// appended before logcat is restarted or the thread ends.
					System.out.println("save log length: " + mContentLength);
					//外部强制停止服务或消息出现中断，需要及时持久化未保存log
					//保证在重启或进程退出之前所有log都已经持久化到日志文件中
					saveLogToFile(strLogFilePath, mLogBuffer, 0, mContentLength);
					
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("trace log file error");
				}
				// The logcat process is destroyed after every pass, error or not, so the next pass
				// starts a single new one.
				if (mLogProcess != null) {
					mLogProcess.destroy();
				}
				
				System.out.println("trace log file restart");
			}
		}
	});
	
	//内容缓存
	private byte[] mLogBuffer = null;
	//内容实际长度
	private int mContentLength = 0;
	//当前进程的pid
	private int mAppProcessId = 0;
	//日志线程结束标识
	private boolean mExitLogFlag = false;
	/**
	 * Volatile because onDestroy reads it from another thread to kill logcat and unblock readLine.
	 */
	private volatile Process mLogProcess = null;
	//log输出文件
	private String mLogFile = null;
	//当前版本
	private String mVersionName = null;
	//当前版本号
	private int mVersionCode = 0;
	//当前应用包名
	private String mPackageName = null;

	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate() {
		Log.i("CldAppMonitorService", "Monitor service onCreate!!!");
		super.onCreate();
		
		//初始化log收集线程变量
		mExitLogFlag = false;
		mLogBuffer = new byte[LOG_BUFFER_SIZE];
		// The path comes from CldCrashHandler's static field, so its init must run before the
		// service starts for a custom path to apply.
		mLogFile = CldCrashHandler.getTraceLogFile();
		Log.i("CldAppMonitorService", "mLogFile: " + mLogFile);
		
		
		mPackageName = this.getPackageName();
		mAppProcessId = getAppProcessId(mPackageName);
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mPackageName, 0);
			mVersionName = packInfo.versionName;
			mVersionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		//启动进程检测线程
		mCheckAppThread.start();
		//启动log收集线程
		mLogThread.start();
	}
	
	public void onDestroy(){
		Log.i("CldAppMonitorService", "Monitor service onDestroy!!!");
		//强制退出log收集线程
		mExitLogFlag = true;
		// Killing logcat first closes its stream, so the blocked readLine returns and the log
		// thread can flush and see the exit flag within the join wait.
		Process logProcess = mLogProcess;
		if (logProcess != null) {
			logProcess.destroy();
		}
		mCheckAppThread.interrupt();
		try {
			mLogThread.join(LOG_THREAD_INTERVAL_TIME);
			if (mLogThread.isAlive()) {
				mLogThread.interrupt();				
			}
			
			//退出检测线程
			mCheckAppThread.join(LOG_THREAD_INTERVAL_TIME);
			if (mCheckAppThread.isAlive()) {
				mCheckAppThread.interrupt();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// After the base cleanup the process exits, which also ends any thread still alive after
		// the one second joins.
		super.onDestroy();
		
		//此处已经进入service的destroy流程，直接退出进程
		System.exit(0);
	}
		
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}
	
	//获取本应用对应的进程id
	private int getAppProcessId(String strPackageName) {
		// Returns the pid of the first running process whose name equals the package name, or 0
		// when the system lists none or none matches.
		int appProcessId = 0;
		ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<RunningAppProcessInfo> ral = am.getRunningAppProcesses();
			if (ral != null) {				
    			for (Iterator<RunningAppProcessInfo> iter = ral.iterator();
    					(iter != null) && iter.hasNext();) {
    				RunningAppProcessInfo rapi = iter.next();
    				if (rapi.processName.equals(strPackageName)) {
    					appProcessId = rapi.pid;
    					break;
    				}
    			}
			}
		}
		
		return appProcessId;
	}
	
	//从log行信息中解析出进程id
	private int parseProcessId(String line) {
		int processId = 0;
		String strProcessId = null;
		String leftParentthesis = "(";
		String rightParentthesis = ")";
		
		int startPos, endPos;		
		// Uses the first "(" and the first ")" on the line; with the time format a line like
		// "E/Tag( 1234): msg" yields " 1234", trimmed to 1234. A line without them gives 0, which
		// never matches a found pid. A non-numeric span throws NumberFormatException, which ends
		// the read pass through the outer catch and restarts logcat.
		startPos = line.indexOf(leftParentthesis);
		if (startPos != -1 ) {
			endPos = line.indexOf(rightParentthesis);
			if ((endPos != -1) && (startPos < endPos)) {
				strProcessId = line.substring(startPos+1, endPos);
				if (strProcessId != null) {
					processId = Integer.valueOf(strProcessId.trim()).intValue();
				}
			}
		}
		
		return processId;
	}
	
	private boolean isCrashInfo(String line) {
		boolean isCrash = false;
		
		int index = 0;
		index = line.indexOf(DEBUG_LOG_IDENTIFY);
		if (-1 != index) {
			isCrash = true;
		}
		
		return isCrash;
	}
	
	//根据FILTER_LOG_TAG，判定单条日志不进行收集，返回true
	private boolean isUselessLog(String line) {
		boolean isUseless = false;
		
		int index = 0;
		// Plain substring matching, so " D/" and " V/" drop debug and verbose lines and "I/" drops
		// every info line.
		for (int i=0; i<FILTER_LOG_TAG.length; ++i) {
			index = line.indexOf(FILTER_LOG_TAG[i]);
			if (-1 != index) {
				isUseless = true;
				break;
			}
		}
		
		return isUseless;
	}
	
	//持久化到log文件
	private boolean saveLogToFile(String fileName, byte[] buffer, int offset, int length	){
		// Returns false instead of throwing so callers can restart collection; each call opens,
		// seeks to the current end and closes the file, so every write is an append.
		boolean isSaved = false;
		try {
			//写文件
			File logFile = new File(fileName) ;
			if (!logFile.exists()) {
				logFile.createNewFile();
			}					
			
			//追加到log文件尾部
			long fileLength = logFile.length();
			RandomAccessFile raf = new RandomAccessFile(logFile, "rw");	
			raf.seek(fileLength);
			raf.write(buffer, offset, length);
			raf.close();
			isSaved = true;
			
		} catch(Exception e){
			e.printStackTrace();
		}
		
		return isSaved;
	}
	
	//重命名过大的log文件
	private void renameOversizeLogFile(String fileName){
		File logFile = new File(fileName);
		File lastFile;
		File curFile;
		
		// Rotated copies are named by appending a digit from 0 to 9 to the path; the size check
		// runs only once, before logging starts.
		if (logFile.exists() && (logFile.length() > MAX_LOG_FILE_SIZE)) {
			//log文件序列已满，则依次前移（最旧的被覆盖），logfile重命名为最后一个
			lastFile = new File(fileName + (MAX_LOG_FILE_NUM - 1));
			// With slot 9 taken, each existing copy 1 to 9 is renamed one index down, and the
			// current file then takes slot 9.
			if (lastFile.exists()) {
				for(int i=1; i<MAX_LOG_FILE_NUM; ++i) {
					curFile = new File(fileName + i);
					if (curFile.exists()){
						curFile.renameTo(new File(fileName + (i-1)));
					}
				}
				logFile.renameTo(lastFile);
			} else {
				//如果log文件序列没有填满，则从0开始找第一个不存在的文件，对logfile重命名
				for(int i=0; i<MAX_LOG_FILE_NUM; ++i) {
					curFile = new File(fileName + i);
					if (!curFile.exists()) {
						logFile.renameTo(curFile);
						break;
					}
				}
			}
		}
	}
}
