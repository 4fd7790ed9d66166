package hmi.maptasks;

import hmi.maptasks.HPMapTask.HPMapTaskInterface;

import java.util.ArrayList;

/**
 * <p>
 * class HPMapTaskQueue
 * <p>
 * 
 * Map tasks queue management.
 */
public class HPMapTaskQueue {
	/**
	 * <p>
	 * private static ArrayList<HPMapTaskInterface> mTaskQueue
	 * <p>
	 * 
	 * Used to cache mapping tasks
	 */
	private static ArrayList<HPMapTaskInterface> mTaskQueue = new ArrayList<HPMapTaskInterface>();

	/**
	 * <p>
	 * private static String mTaskSynchronize
	 * <p>
	 * 
	 * Task management synchronous index
	 */
	private static String mTaskSynchronize = "MapTaskSynchronize";

	/**
	 * <p>
	 * public static void addMapTask(HPMapTaskInterface pMapTask);
	 * <p>
	 * 
	 * <p>
	 * 在消息队列最后,添加消息,并发出Notify
	 * <p>
	 * 
	 * @param pMapTask
	 */
	public static void addMapTask(HPMapTaskInterface pMapTask) {
		// Every method locks the same mTaskSynchronize object. This serialises queue access and
		// pairs the notifyAll here with the wait in waitMapTask.
		synchronized (mTaskSynchronize) {
			if (mTaskQueue != null) {
				mTaskQueue.add(pMapTask);
				// Wakes every waiting thread, because waiters may want different indexes and each
				// one re-checks its own.
				mTaskSynchronize.notifyAll();
			}
		}
	}

	/**
	 * <p>
	 * public static HPMapTaskInterface getMapTask();
	 * <p>
	 * 
	 * <p>
	 * 获取当前消息，如果没有则返回空.
	 * <p>
	 * 
	 * @return 当前消息，如果没有则返回空.
	 */
	public static HPMapTaskInterface getMapTask() {
		synchronized (mTaskSynchronize) {
			HPMapTaskInterface pTask = null;
			if (mTaskQueue != null && mTaskQueue.size() > 0) {
				// The queue is first in, first out. remove(0) takes the oldest task.
				pTask = mTaskQueue.remove(0);
			}
			return pTask;
		}
	}

	/**
	 * <p>
	 * public static int getTaskCount();
	 * <p>
	 * 
	 * <p>
	 * 获取Task的数量
	 * <p>
	 * 
	 * @return Task的数量
	 */
	public static int getTaskCount() {
		synchronized (mTaskSynchronize) {
			return mTaskQueue != null ? mTaskQueue.size() : 0;
		}
	}

	/**
	 * <p>
	 * public static HPMapTaskInterface checkMapTask(int index);
	 * <p>
	 * 
	 * <p>
	 * 检查消息数量.
	 * <p>
	 * 
	 * @param index
	 *            消息索引位置
	 * @return 当前位置可获得的消息
	 */
	public static HPMapTaskInterface checkMapTask(int index) {
		synchronized (mTaskSynchronize) {
			// Returns null when the queue holds no more than index tasks.
			if (mTaskQueue != null && index < mTaskQueue.size()) {
				return mTaskQueue.get(index);
			}
			return null;
		}
	}

	/**
	 * <p>
	 * public static void clearMapTask();
	 * <p>
	 * 
	 * <p>
	 * 清空消息
	 * <p>
	 * 
	 */
	public static void clearMapTask() {
		synchronized (mTaskSynchronize) {
			if (mTaskQueue != null && mTaskQueue.size() > 0) {
				mTaskQueue.clear();
			}
		}
	}
	
	/**
	 * <p>
	 * public static HPMapTaskInterface getMapTask(int index);
	 * <p>
	 * 
	 * <p>
	 * 获取当前索引消息
	 * <p>
	 * 
	 */
	public static HPMapTaskInterface getMapTask(int index) {
		synchronized (mTaskSynchronize) {
			HPMapTaskInterface pTask = null;
			// A negative index passes this bound check, and ArrayList.get then throws
			// IndexOutOfBoundsException.
			if (mTaskQueue != null && index < mTaskQueue.size()) {
				pTask = mTaskQueue.get(index);
			}
			return pTask;
		}
	}

	/**
	 * <p>
	 * public static void notifyMapTask(boolean bNotify);
	 * <p>
	 * 
	 * <p>
	 * 手动Notify
	 * <p>
	 * 
	 * @param bNotify
	 */
	public static void notifyMapTask(boolean bNotify) {
		synchronized (mTaskSynchronize) {
			// true wakes all waiting threads. false wakes a single, arbitrary one.
			if (bNotify == true) {
				mTaskSynchronize.notifyAll();
			} else {
				mTaskSynchronize.notify();
			}
		}
	}

	/**
	 * <p>
	 * public static HPMapTaskInterface waitMapTask(HPMapTaskWaitInterface
	 * pMapTaskWaitInterface, int count, boolean bRemove);
	 * <p>
	 * 
	 * <p>
	 * Wait the message if there is not message.
	 * <p>
	 * 
	 * @param pMapTaskWaitInterface
	 * 等待时间接口
	 * @param count
	 * 大于等于0时为所需消息的索引，小于0时取最后一条消息
	 * @param bRemove
	 * 接收后是否删除
	 * @return 当前消息，也可能是在规定时间内没有新消息而返回空
	 */
	public static HPMapTaskInterface waitMapTask(
			HPMapTaskWaitInterface pMapTaskWaitInterface, int count,
			boolean bRemove) {
		synchronized (mTaskSynchronize) {
			HPMapTaskInterface pTask = null;
			// The loop re-checks the queue after every wake-up, so spurious wake-ups and
			// notifications meant for other indexes just wait again.
			while (true) {
				int size = mTaskQueue.size();
				if (count >= 0) {
					if (size > count) {
						if (bRemove) {
							pTask = mTaskQueue
									.remove(count);
						} else {
							pTask = mTaskQueue.get(count);
						}
						break;
					}
				} else {
					// A negative count selects the newest task rather than the oldest.
					if (size > 0) {
						if (bRemove) {
							pTask = mTaskQueue
									.remove(size - 1);
						} else {
							pTask = mTaskQueue
									.get(size - 1);
						}
						break;
					}
				}

				// The wait time is asked for again on every pass. A null interface or a time of 0
				// returns at once, with null if nothing matched. A positive time restarts after
				// each notify, so the total wait can exceed it.
				long lWaitTime = 0;
				if (pMapTaskWaitInterface != null) {
					lWaitTime = pMapTaskWaitInterface.getWaitTime();
				}
				if (lWaitTime == 0) {
					break;
				}
				try {
					if (lWaitTime > 0) {
						mTaskSynchronize.wait(lWaitTime);
					} else {
						mTaskSynchronize.wait();
					}
				} catch (InterruptedException e) {
					// An interrupt ends the wait and returns null. The exception clears the
					// thread's interrupt flag.
					break;
				}
			}
			return pTask;
		}
	}

	/**
	 * <p>
	 * interface HPMapTaskWaitInterface
	 * <p>
	 * 
	 * <p>
	 * Map Task Wait interface
	 * <p>
	 * 
	 */
	public interface HPMapTaskWaitInterface {
		/**
		 * <p>
		 * public long getWaitTime();
		 * <p>
		 * 
		 * <p>
		 * Gets wait time interface
		 * <p>
		 * 
		 * @return wait time in milliseconds: > 0 waits that long, 0 does not
		 * wait, < 0 waits until notified
		 */
		public long getWaitTime();
	};
}
