package com.belbetra.ols.tools.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The worker threads of the online services. */
public class CldOlsThreadPool {
	private static final ExecutorService mPool = Executors.newCachedThreadPool();

	public static void submit(Runnable task) {
		mPool.submit(task);
	}
}
