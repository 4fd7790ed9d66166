package com.belbetra.utils;

import com.belbetra.log.CldLog;

import java.util.concurrent.ThreadPoolExecutor;

/** Watches the task pool of {@link CldTask} and logs when it grows past a limit. */
public class CldThreadCheck {

	private static final int WARN_THREADS = 32;

	/** Logs the pool size and the task about to run when the pool has many busy threads. */
	public void checkTaskThread(ThreadPoolExecutor pool, Runnable command) {
		int active = pool.getActiveCount();
		if (active >= WARN_THREADS) {
			CldLog.w("CldTask", "busy threads: " + active + ", pool: " + pool.getPoolSize()
					+ ", task: " + command.getClass().getName());
		}
	}
}
