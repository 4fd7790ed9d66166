package com.norvitia.traffic.service.httphander;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the queued tasks one after another on a worker thread.
 */
public class ConnectionLogic {
	private static ConnectionLogic instance;
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public static synchronized ConnectionLogic getInstance() {
		if (instance == null)
			instance = new ConnectionLogic();
		return instance;
	}

	public void addRequest(ConnectionTask task) {
		mExecutor.execute(task);
	}
}
