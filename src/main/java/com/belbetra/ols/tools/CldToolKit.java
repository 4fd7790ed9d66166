/*
 * Runs tasks on the main thread through one lazily created Handler, either by queuing them or by
 * waiting until they have run.
 */
package com.belbetra.ols.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class CldToolKit {
	private static Handler mMainHandler;

	/**
	 * Synchronized so that two threads calling at once still create only one Handler.
	 */
	private static synchronized Handler getMainHandler() {
		if (mMainHandler == null) {
			mMainHandler = new Handler(Looper.getMainLooper());
		}
		return mMainHandler;
	}

	/** Posts task to the main thread. */
	public static void runOnMainThreadAsync(Runnable task) {
		getMainHandler().post(task);
	}

	/** Runs task on the main thread and returns when it has run. */
	public static void runOnMainThreadSync(final Runnable task) {
		// Runs the task directly on the main thread, because posting it and then waiting there
		// would block the very thread that must run it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					// Counted down in finally, so a task that throws still releases the waiting
					// thread.
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			// If interrupted, returns before the task has run and restores the interrupt flag; the
			// posted task can still run later.
			Thread.currentThread().interrupt();
		}
	}
}
