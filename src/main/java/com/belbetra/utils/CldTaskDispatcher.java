/*
 * Runs queued runnables one at a time, in the order they were added, on a single background thread
 * that starts on the first add. quit sets a flag, interrupts the blocked take and drops pending
 * work.
 */
package com.belbetra.utils;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CldTaskDispatcher extends Thread {
	/** 线程结束标记 */
	private volatile boolean mQuit = false;
	/** 线程启动标记 */
	private volatile boolean mStart = false;
	/** 有序任务队列 */
	private final BlockingQueue<Runnable> mTaskQueue;
	/** 用于加锁，保证多个任务的正确执行。 */
	private final Object mObjMutex = new Object();

	public CldTaskDispatcher() {
		mTaskQueue = new LinkedBlockingQueue<Runnable>();
	}

	public void quit() {
		mQuit = true;
		interrupt();
		synchronized (mObjMutex) {
			mTaskQueue.clear();// 线程停止时清空任务队列
		}
	}
	
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		Thread.currentThread().setName("cld-task-thread");
		while (!mQuit) {
			try {
				// take blocks until work arrives. An exception from a task is caught, and the loop
				// goes on unless quit was requested.
				final Runnable task = mTaskQueue.take();
				task.run();
			} catch (Exception e) {
				if (mQuit) {
					// 线程安全退出
					break;
				}
			}
		}
	}

	/**
	 * 添加一个有序任务。任务会按照添加队列中有序执行。
	 * 
	 * @param request
	 *            任务线程。
	 */
	public void add(Runnable request) {

		synchronized (mObjMutex) {
			mTaskQueue.add(request);
			// Checked under the lock so start runs only once, since a second start would throw.
			if (!mStart) {
				mStart = true;
				this.start();
			}
		}
	}
	
	/**
	 * 移除一个task。
	 * @param command 任务线程。
	 */
	public void remove(Runnable command) {
		synchronized (mObjMutex) {
			mTaskQueue.remove(command);
		}
	}
}
