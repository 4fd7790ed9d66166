/*
 * Runs as an Android service that copies logcat output for the app's own process into a trace file
 * and stops once that process is gone. onCreate allocates a 20 KB buffer, gets the file path from
 * CldCrashHandler, looks up the app's pid, then starts two threads. The checker thread refreshes
 * the pid every 5 s and shuts everything down when the process has vanished. The reader thread
 * runs logcat, keeps the lines that matter, buffers them and flushes them with CldLog.logToFile.
 * Both threads share the exit flag, the pid, the buffer with its fill length, and the logcat
 * Process; onDestroy sets the flag, ends logcat, waits briefly on both threads and exits.
 */
package com.belbetra.log;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

/**
 * 应用监控服务
 * @ClassName: CldAppMonitorService 
 */
public class CldAppMonitorService extends Service{
	
	// 故障日志标识
	private final static String DEBUG_LOG_IDENTIFY = "I/DEBUG";
	
	// 日志缓冲区大小
	private final static int LOG_BUFFER_SIZE = 20 * 1024;
	
	// 过滤的关键字
	private final static String[] FILTER_LOG_TAG = {"dalvikvm","W/linker","W/KeyCharacterMap","W/SignalStrength", "I/", " D/", " V/", "E/asdasd", "nativeGetEnabledTags", "MobclickAgent", "NafRequest", "GbaRequest","rto value", "W/MediaPlayer", "sendUserActionEvent"};
	
	// 监控进程存活时间
	private final static int CHECK_INTERVAL_TIME = 5000;
	
	// 等待进程退出时间， 实际上记录10s
	private final static int LOG_PROCESS_EXIT_DELAY_TIME = 10000;
	
	/**
	 * How long onDestroy waits on each worker thread in join, in milliseconds.
	 */
	private final static int LOG_THREAD_INTERVAL_TIME = 1000;
	
	// 监控线程
	private Thread mCheckAppThread = new Thread("cld-monitor-service") {
		@Override
		public void run() {
			try {
				// Each pass refreshes the shared pid, which the reader thread compares with the
				// pid parsed from every line.
				while(!mExitLogFlag) {
					mAppProcessId = getAppProcessId(mPackageName);
					// A pid of 0 means no running process has the package name; waiting 10 s and
					// checking again keeps a brief gap from being taken as an exit, and logging
					// continues meanwhile.
					if (0 == mAppProcessId) {
						Thread.sleep(LOG_PROCESS_EXIT_DELAY_TIME);
						
						// 如果确信应用进程已退出
						mAppProcessId = getAppProcessId(mPackageName);
						if (0 == mAppProcessId) {
							// Setting the flag and destroying logcat ends the reader's blocking
							// readLine so it can flush and stop; stopSelf then leads to onDestroy.
							mExitLogFlag = true;
							if (null != mLogProcess) {
								mLogProcess.destroy();
								mLogProcess = null;
							}
							stopSelf();
						}
					} else {
						Thread.sleep(CHECK_INTERVAL_TIME);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	// 日志处理线程
	private Thread mLogThread = new Thread(new Runnable() {
		@Override
		public void run() {
			final String title = CldLog.getLogHeader("trace");
			CldLog.logToFile(mLogFile, title.getBytes(), title.getBytes().length, false);
			while (!mExitLogFlag) {
				try {
					// Clearing logcat before each start means a restarted run reads only lines
					// logged since, not the whole old log again.
					String[] cmdLogClr = {"logcat", "-c"};
					Runtime.getRuntime().exec(cmdLogClr);
					String[] cmdLogCat = {"logcat", "-v", "time", "process", mPackageName, "&"};
					mLogProcess = Runtime.getRuntime().exec(cmdLogCat);
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							mLogProcess.getInputStream()));
					String line = null;
					long lastSaveTime = System.currentTimeMillis();
					while (!mExitLogFlag) {
						line = reader.readLine();
						if (null == line) {
							break;
						}
						line += "\r\n";
						// Buffered data is written at most once per 2 s and only when a new line
						// arrives; a failed write keeps the buffer and retries after another 2 s.
						if (mContentLength > 0) {
							long currentTIme = System.currentTimeMillis();
							if (currentTIme - lastSaveTime > 2000) {
								CldLog.p("try save log length: " + mContentLength);
								boolean success = CldLog.logToFile(mLogFile, mLogBuffer, mContentLength, false);
								if (success) {
									mContentLength = 0;
								}
								lastSaveTime = currentTIme;
							}
						}
						// Lines tagged I/DEBUG are kept whatever their pid or filters; any other
						// line is kept only if no filter matches and its parsed pid equals the
						// app's known, non-zero pid.
						if (isCrashInfo(line) || (!isUselessLog(line) && 0 != mAppProcessId && mAppProcessId == parseProcessId(line))) {
							byte[] tempData = line.getBytes();
							// The strict comparison sends a line that would exactly fill the
							// buffer to the flush branch.
							if (mContentLength + tempData.length < LOG_BUFFER_SIZE) {
								System.arraycopy(tempData, 0, mLogBuffer, mContentLength, tempData.length);
								mContentLength += tempData.length;
								CldLog.p("try copy length: " + mContentLength);
							} else {
								// Example: with 20480 bytes of room and 20400 used, a 100-byte
								// line puts 80 bytes in, the full buffer is written, and the other
								// 20 bytes start the next buffer.
								int remodeLen = LOG_BUFFER_SIZE - mContentLength;
								System.arraycopy(tempData, 0, mLogBuffer, mContentLength, remodeLen);
								mContentLength += remodeLen;
								CldLog.p("try save log length: " + mContentLength);
								boolean success = CldLog.logToFile(mLogFile, mLogBuffer, mContentLength, false);
								if (success) {
									int left = tempData.length - remodeLen;
									if (left > 0) {
										mContentLength = 0; // 重新从0开始缓存
										System.arraycopy(tempData, remodeLen, mLogBuffer, mContentLength, left);
										mContentLength = left;
									} else {
										mContentLength = 0;
									}
								} else {
									// A failed write ends this logcat run; the outer loop writes
									// once more below and restarts logcat after a pause.
									mLogProcess.destroy();
									mLogProcess = null;
									break;
								}
							}
						}
					}
					CldLog.p("save log length: " + mContentLength);
					CldLog.logToFile(mLogFile, mLogBuffer, mContentLength, false);
				} catch (Exception e) {
					e.printStackTrace();
					CldLog.p("trace log file error");
				}
				// Read into a local because the checker thread or onDestroy may set the field to
				// null at the same time.
				Process logProcess = mLogProcess;
				if (null != logProcess) {
					logProcess.destroy();
				}
				try {
					// Pause before restarting logcat after its stream ended or failed.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				CldLog.p("trace log file restart");
			}
		}
	}, "cld-log-trace");

	private byte[] mLogBuffer = null;
	private int mContentLength = 0;
	private int mAppProcessId = 0;
	private boolean mExitLogFlag = false;
	private String mLogFile = null;
	private String mPackageName = null;
	private Process mLogProcess = null;
	
	@Override
	public void onCreate() {
		Log.i("CldAppMonitorService", "Monitor service onCreate!!!");
		super.onCreate();
		
		// Both worker loops run only while this flag is false, so it must be cleared before they
		// start.
		mExitLogFlag = false;
		
		// 日志缓冲区
		mLogBuffer = new byte[LOG_BUFFER_SIZE];
		
		// 日志文件
		mLogFile = CldCrashHandler.getTraceLogFile();
		Log.i("CldAppMonitorService", "mLogFile: "+mLogFile);
		// 获取包名
		mPackageName = getPackageName();
		
		// 获取应用进程id
		mAppProcessId = getAppProcessId(mPackageName);
		
		// 启动监控线程
		mCheckAppThread.start();
		
		// 启动日志提取线程
		mLogThread.start();
	}
	
	@Override
	public void onDestroy() {
		Log.i("CldAppMonitorService", "Monitor service onDestroy!!!");
		
		// Both worker loops poll this flag. Ending logcat and interrupting the threads wakes
		// them from blocking reads and sleeps, and the joins below wait only briefly.
		mExitLogFlag = true;
		Process logProcess = mLogProcess;
		if (null != logProcess) {
			logProcess.destroy();
		}
		mCheckAppThread.interrupt();
		mLogThread.interrupt();
		
		try {
			mLogThread.join(LOG_THREAD_INTERVAL_TIME);
			if (mLogThread.isAlive()) {
				mLogThread.interrupt();
			}
			mCheckAppThread.join(LOG_THREAD_INTERVAL_TIME);
			if (mCheckAppThread.isAlive()) {
				mCheckAppThread.interrupt();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		super.onDestroy();
		// Ends the whole process hosting the service once each thread has had up to 1 s to finish.
		System.exit(0);
	}

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	// 根据进程获取进程ID
	private int getAppProcessId(final String processName) {
		// Returns the pid of the first running process whose name equals the given name, or 0 if
		// the ActivityManager or its process list is unavailable or nothing matches.
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		if (null == am) {
			return 0;
		}
		
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (null == processes) {
			return 0;
		}
		
		Iterator<RunningAppProcessInfo> processIter = processes.iterator();
		if (null == processIter) {
			return 0;
		}
		
		int id = 0;
		while (processIter.hasNext()) {
			RunningAppProcessInfo info = processIter.next();
			if (info.processName.equals(processName)) {
				id = info.pid;
				break;
			}
		}
		
		return id;
	}
	
	// 解析日志进程ID
	private int parseProcessId(final String line) {
		// Takes the text between the first '(' and the first ')' as the pid, so "W/Tag( 1234):
		// msg" gives 1234 after trimming; missing or reversed parentheses or a non-number give 0.
		int id = 0;
		
		try {
			int left = line.indexOf('(');
			if (-1 == left) {
				return id;
			}
			
			int right = line.indexOf(')');
			if (-1 == right) {
				return id;
			}
			
			if (left >= right) {
				return id;
			}
			
			String idString = line.substring(left + 1, right);
			if (null == idString) {
				return id;
			}
			
			id = Integer.valueOf(idString.trim());
		} catch (NumberFormatException e) {
			
		}
		
		return id;
	}
	
	// 检查日志，确定日志为故障日志
	private boolean isCrashInfo(final String log) {
		if (-1 != log.indexOf(DEBUG_LOG_IDENTIFY)) {
			return true;
		}
		
		return false;
	}
	
	// 检查日志，去除无用日志
	private boolean isUselessLog(final String log) {
		// The built-in substrings are tried first, then any extra ones set through
		// CldCrashHandler.addLogFilter; a match anywhere in the line counts.
		for (int i = 0; i < FILTER_LOG_TAG.length; i++) {
			if (-1 != log.indexOf(FILTER_LOG_TAG[i])) {
				return true;
			}
		}
		
		String[] filter = CldCrashHandler.getLogFilter();
		if (null != filter) {
			for (int i = 0; i < filter.length; i++) {
				if (-1 != log.indexOf(filter[i])) {
					return true;
				}
			}
		}
		return false;
	}
}
