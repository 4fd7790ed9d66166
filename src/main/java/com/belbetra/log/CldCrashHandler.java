/*
 * Process-wide handler for uncaught exceptions that also holds the settings CldAppMonitorService
 * reads: the trace file path, extra log filters, a header string and whether to show an error
 * toast. init stores the context and path, and start launches the monitor service with that
 * context, so init must come first. On a crash it may show a toast, waits 3 s, then kills the
 * process. All state is static, so a later init or setter call replaces the value for every
 * reader.
 */
package com.belbetra.log;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.belbetra.utils.CldTask;
import com.belbetra.view.CldToast;

public class CldCrashHandler implements Thread.UncaughtExceptionHandler {
	private static CldCrashHandler mHandler = null;
	private static Context mCtx = null;
	private static String[] mLogFilter = null;
	private static String mLogHeader = null;
	private static String mLogFileName = "/sdcard/logtrace.cr";
	private static boolean mbShowErr = true;
	private CldCrashHandler() {

	}

	public static synchronized CldCrashHandler getInstance() {
		if (null == mHandler) {
			mHandler = new CldCrashHandler();
		}
		
		return mHandler;
	}
	
	public void init(Context ctx,String fileName) {
		mCtx = ctx;
		
		// A blank path, or one containing "null" such as one built from a null string, falls back
		// to logtrace.cr in external storage.
		if (TextUtils.isEmpty(fileName)||fileName.contains("null")) {
			mLogFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/logtrace.cr";
		}else {
			mLogFileName=fileName;
		}
	}
	
	// 启动监控服务
	public void start() {
		Intent intent = new Intent(mCtx, CldAppMonitorService.class);
		mCtx.startService(intent);
	}
	
	public static String getTraceLogFile() {
		return mLogFileName;
	}
	
	@Override
	public synchronized void uncaughtException(Thread thread, Throwable ex) {
		// Falls back from the localized message to the plain message to toString, so the toast
		// never shows a null message.
		String msg = ex.getLocalizedMessage();
		if (null == msg) {
			msg = ex.getMessage();
		}
		
		if (null == msg) {
			msg = ex.toString();
		}
		
		if (mbShowErr) {
			final String msgf = msg;
			new Thread("cld-crash-handler-thread") {
				public void run() {
					if (null == mCtx) {
						return;
					}

					// A toast needs a Looper on this new thread; loop keeps the thread alive so
					// the toast can appear during the 3 s wait before the kill.
					Looper.prepare();
					CldToast.makeText(mCtx.getApplicationContext(), "程序出错啦: " + msgf,
							Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			}.start();
		}
		
		ex.printStackTrace();
		CldTask.sleep(3000);
		android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);		
	}

	public void addLogFilter(String[] filter) {
		mLogFilter = filter;
	}
	
	public static String[] getLogFilter() {
		return mLogFilter;
	}
	
	public void setLogHeader(String header) {
		mLogHeader = header;
	}
	
	public static String getLogHeader() {
		return mLogHeader;
	}

	public void setShowErrToast(boolean show){
		mbShowErr = show;
	}
	

}
