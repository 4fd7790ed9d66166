/*
 * Runs work off the main thread in three ways and returns results to it. add queues runnables on
 * one CldTaskDispatcher thread that runs them in order; execute hands them to a cached pool that
 * grows as needed; schedule uses a four-thread pool for delayed or repeating work. Each executor
 * is created on first use and held in a static field. postResponse and postResponseDelayed wrap a
 * result with its listener so the listener runs on the main looper, and quit stops the cached pool
 * and the ordered queue but leaves the scheduled pool and the handler in place.
 */
package com.belbetra.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CldTask {
	private static CldTaskDispatcher mTask;
	private static CldThreadCheck mTDCheck = new CldThreadCheck();
	private static ExecutorService mExecService;
	private static Handler mMainHandler = null;
	/** 定时执行任务类   */  
	private static ScheduledExecutorService mSchExecService;
	
	/**
	 * 添加一个请求到请求队列
	 *
	 * @param request
	 */
	public static synchronized void add(Runnable request) {
		// After quit clears the dispatcher, the next add builds a new one, because a finished
		// thread cannot be started again.
		if(null == mTask) {
			mTask = new CldTaskDispatcher();
		}
		mTask.add(request);
	}
	
	/**
	 * 移除任务
	 * @param command
	 */
	public static void remove(Runnable command) {
		// The field is copied to a local so that a concurrent quit, which sets it to null, cannot
		// cause a NullPointerException between the check and the call.
		CldTaskDispatcher task = mTask;
		if (task != null) {
			task.remove(command);
		}
	}
	
	/**
	 * 客户端任务
	 * @param command
	 */
	public static synchronized void execute(Runnable command) {
		if (mExecService == null) {
			// 定义执行任务线程池
			mExecService = Executors.newCachedThreadPool(new CldThreadFactory(false));
		}
		// The cast holds because newCachedThreadPool returns a ThreadPoolExecutor.
		mTDCheck.checkTaskThread((ThreadPoolExecutor) mExecService, command);
		mExecService.execute(command);
	}
	
	/**
	 * 定时任务
	 * @param command 执行任务
	 * @param delay 启动延时(ms)
	 * @return
	 */
	public static ScheduledFuture<?> schedule(Runnable command, long delay) {
		initSchedule();
		return mSchExecService.schedule(command, delay, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * 定时任务
	 * @param command 执行任务
	 * @param initialDelay 首次启动延时(ms)
	 * @param period 按周期启动循环间隔时间(ms)
	 * @return
	 */
	public static ScheduledFuture<?> schedule(Runnable command, long initialDelay, long period) {
		initSchedule();
		// Runs at a fixed rate: with initialDelay 100 and period 1000, runs start at about 100,
		// 1100 and 2100 ms, unless one run takes longer than the period.
		return mSchExecService.scheduleAtFixedRate(command, initialDelay, period, TimeUnit.MILLISECONDS);
	}
	
	/** 延时{@code time}执行 */
	public static void sleep(long time) {
		try {
			// An interrupt ends the wait early and is not rethrown.
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * 退出所有任务,即调用{@code shutdown()}
	 */
	public static void quit() {
		if (mExecService != null) {
			mExecService.shutdown();
			mExecService = null;
		}
		if (mTask != null) {
			mTask.quit();
			mTask = null;
		}
	}
	
	/**
	 * 把结果返回到UI线程
	 * 
	 * @param object
	 *            返回结果
	 * @param listener
	 *            监听器
	 */
	public static void postResponse(Object object, ICldRunResponse listener) {
		if (mMainHandler == null) {
			// The handler is bound to the main looper, so listeners run on the UI thread whichever
			// thread posts.
			mMainHandler = new Handler(Looper.getMainLooper());
		}
		ResponseDeliveryRunnable response = new ResponseDeliveryRunnable(object, listener);
		mMainHandler.post(response);
	}
	
	/**
	 * 把结果延时返回到UI线程
	 * 
	 * @param object
	 *            返回结果
	 * @param listener
	 *            监听器
	 * @param delay
	 *            延时(ms)
	 */
	public static void postResponseDelayed(Object object, ICldRunResponse listener, long delay) {
		if (mMainHandler == null) {
			mMainHandler = new Handler(Looper.getMainLooper());
		}
		ResponseDeliveryRunnable response = new ResponseDeliveryRunnable(object, listener);
		mMainHandler.postDelayed(response, delay);
	}
	
	private synchronized static void initSchedule() {
		if (mSchExecService == null) {
			/** 定义定时线程池，4个线程 */
			mSchExecService = Executors.newScheduledThreadPool(
					4, new CldThreadFactory( true ) );
		}
	}
	
	/**
	 * 任务结果回调
	 */
	public static interface ICldRunResponse {
		public void onResponse(Object object);
	}
	
	/**
	 * 把任务返回给请求线程
	 * 
	 */
	private static class ResponseDeliveryRunnable implements Runnable {
		private final ICldRunResponse mResponse;
		private final Object mObject;

		public ResponseDeliveryRunnable(Object obj, ICldRunResponse response) {
			mObject = obj;
			mResponse = response;
		}

		@Override
		public void run() {
			// A null listener turns the delivery into a no-op.
			if (mResponse != null) {
				mResponse.onResponse(mObject);
			}
		}
	}

	static class CldThreadFactory implements ThreadFactory {
	    private static final AtomicInteger poolNumber = new AtomicInteger(1);
	    private final ThreadGroup group;
	    private final AtomicInteger threadNumber = new AtomicInteger(1);
	    private final String namePrefix;
	    
	    CldThreadFactory(boolean schedule) {
	        SecurityManager s = System.getSecurityManager();
	        group = (s != null) ? s.getThreadGroup() :
	                              Thread.currentThread().getThreadGroup();
	        if ( schedule ) {
	        	// poolNumber is shared by both kinds of factory. If the first factory made is for
	        	// the scheduled pool, it names threads "cld-p1-tm-1", "cld-p1-tm-2", and a later
	        	// cached-pool factory gives "cld-p2-td-1".
	        	namePrefix = "cld-p" + poolNumber.getAndIncrement() + "-tm-";
	        } else {
	        	namePrefix = "cld-p" + poolNumber.getAndIncrement() + "-td-";
	        }
	    }

	    @Override
		public Thread newThread(Runnable r) {
	        // A stack size of 0 leaves the size to the runtime. Each thread is then set to
	        // non-daemon and normal priority, whatever settings it took from the creating thread.
	        Thread t = new Thread(group, r,
	                              namePrefix + threadNumber.getAndIncrement(),
	                              0);
	        if (t.isDaemon())
	            t.setDaemon(false);
	        if (t.getPriority() != Thread.NORM_PRIORITY)
	            t.setPriority(5);
	        return t;
	    }
	}
	
}
