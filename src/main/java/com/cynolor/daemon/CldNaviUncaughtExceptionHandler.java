/*
 * Wraps the default uncaught-exception handler: getInstance returns one lazily created instance,
 * init installs it and remembers the handler it replaces, and uncaughtException prints the stack
 * trace before forwarding to that remembered handler.
 */
package com.cynolor.daemon;

public class CldNaviUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler  {
	private static CldNaviUncaughtExceptionHandler mHandler = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler = null;

	private CldNaviUncaughtExceptionHandler() {
		
	}
	
	public static synchronized CldNaviUncaughtExceptionHandler getInstance() {
		if (mHandler == null) {
			mHandler = new CldNaviUncaughtExceptionHandler();
		}
		return mHandler;
	}
	
	public void init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself keeps a repeated init from making the handler forward to itself in a
		// loop.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public synchronized void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		System.out.println("call default exception handler");
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

}
