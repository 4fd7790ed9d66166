/*
 * Holds the app context and log path for the monitor service and starts that service. On an
 * uncaught exception it shows the message in a toast, prints the stack trace, waits three seconds
 * and kills the process. init must run before start, which uses the stored context.
 */
package com.belbetra.logtrace;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

public class CldCrashHandler implements Thread.UncaughtExceptionHandler {
	private static CldCrashHandler mHandler = null;
	private static Context mCtx = null;
	private static String mLogFileName = "/sdcard/logtrace.cr";

	private CldCrashHandler(){
		
	}

	public static synchronized CldCrashHandler getInstance(){
		if(mHandler == null){
			mHandler = new CldCrashHandler();
		}
		return mHandler;
	}

	public void init(Context pkgCtx, String pathFile){
		mCtx = pkgCtx;
		// A null path keeps the default file name.
		if (! (pathFile==null) ) {
			mLogFileName = pathFile;
		}
	}
	
	public void start() {
		//启动日志监控service
		Intent intent = new Intent(mCtx, CldAppMonitorService.class);
		mCtx.startService(intent);
	}
	
	public static String getTraceLogFile() {
		return mLogFileName;
	}
	
	public synchronized void uncaughtException(Thread thread, final Throwable ex){
		// Falls back from the localized message to the message to toString so the toast always has
		// text.
		String tmpmsg = ex.getLocalizedMessage();
		if(tmpmsg==null){
			tmpmsg = ex.getMessage();
		}
		if(tmpmsg==null){
			tmpmsg = ex.toString();
		}
		final String msg = tmpmsg;

		// The toast runs on a new thread with its own Looper; the three second sleep below keeps
		// the process alive long enough to show it.
		new Thread(){
			public void run(){
				if(mCtx!=null){
					Looper.prepare();
					Toast.makeText(mCtx.getApplicationContext(), "程序出错啦: "+msg, Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			}
		}.start();			

		ex.printStackTrace();

		try {
		    Thread.sleep(3000);
		} catch (InterruptedException e) {

		}
		

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}
