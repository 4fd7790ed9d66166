/*
 * Schedules one-shot delayed notifications, one per message ID, and delivers each to a
 * TaskListener through a Handler. Callers set the ID and delay lists, call addTask once so the
 * task list has one slot per ID, then call startTask. Each task run posts its ID to mHandler,
 * which passes it to onTimer. cancelTask nulls slots rather than removing them, so indices stay
 * aligned with the ID and delay lists.
 */
package com.belbetra.navicm.timer;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时帮助类，该类可以统一接受项目中定时的所有事宜。
 * 
 */
public class CldTimerHelper {
	TaskListener mTaskListener = null;

	public CldTimerHelper() {
		
	}
	/**
	 * A single Timer thread runs every task.
	 */
	private Timer timer = new Timer();
	/**
	 * Slot i pairs with msgIdLst and periodLst at i; set() in setTask and cancelTask needs addTask
	 * to have sized it first.
	 */
	private List<TimerTask> mTimerTaskLst = new ArrayList<TimerTask>();
	/**
	 * 消息ID
	 */
	private List<Integer> msgIdLst=null;
	/**
	 * 间隔时间
	 */
	private List<Long> periodLst=null;
	
	
	
	public List<Integer> getMsgIdLst() {
		return msgIdLst;
	}
	public void setMsgIdLst(List<Integer> msgIdLst) {
		this.msgIdLst = msgIdLst;
	}
	public List<Long> getPeriodLst() {
		return periodLst;
	}
	public void setPeriodLst(List<Long> periodLst) {
		this.periodLst = periodLst;
	}
	public TaskListener getmTaskListener() {
		return mTaskListener;
	}
	public void setmTaskListener(TaskListener mTaskListener) {
		this.mTaskListener = mTaskListener;
	}
	/**
	 * 启动定时任务。
	 * 
	 * @param index
	 * 当传进来的是-1时，所有的定时任务重新启动。
	 */
	public void startTask(int index) {
		if (index == -1) {
			cancelTask(index);
			setTask(index);
			for (int i = 0; i < msgIdLst.size(); i++) {
				// schedule(task, delay) runs once after the delay, so a period of 5000 fires one
				// time after five seconds and does not repeat.
				timer.schedule(mTimerTaskLst.get(i), periodLst.get(i));
			}
		} else {
			cancelTask(index);
			setTask(index);
			timer.schedule(mTimerTaskLst.get(index), periodLst.get(index));
		}
	}

	 /**
	  * 设置定时任务
	  * @param index
	  *当传进来的是-1时，所有的定时任务重新设。
	  */
	private void setTask(int index) {
		// A cancelled TimerTask cannot be scheduled again, so fresh tasks refill the slots; for
		// index 2 the loop fills slot 2 and breaks.
		for (int i = 0; i < msgIdLst.size(); i++) {
			final int index_=i;
			TimerTask mTimerTask = new TimerTask() {
				public void run() {
					System.out.println("startTaskstartTask");
					int msgId = msgIdLst.get(index_);
					// Dropping a pending message with the same ID first leaves at most one queued
					// per ID.
					mHandler.removeMessages(msgId);
					mHandler.sendEmptyMessage(msgId);
				}
			};
			System.out.println("settask --index"+index);
			if (index == -1) {
				
				mTimerTaskLst.set(i, mTimerTask);
			} else {
				if (index == i) {
					mTimerTaskLst.set(i, mTimerTask);
					break;
				}
			}
		}
	}

	  /**
	   * 添加任务
	   */
	public void addTask() {
		for (int i = 0; i < msgIdLst.size(); i++) {
			final int index_=i;
			TimerTask mTimerTask = new TimerTask() {
				public void run() {
					int msgId =msgIdLst.get(index_);
					mHandler.removeMessages(msgId);
					mHandler.sendEmptyMessage(msgId);
				}
			};
			mTimerTaskLst.add(mTimerTask);
		}
	}

	/**
	 * 取消指定的任务,当传递-1时，则取消所有的任务。
	 */
	public void cancelTask(int index) {
		if (index == -1) {
			for (int i = 0; i < mTimerTaskLst.size(); i++) {
				TimerTask mTimerTask = mTimerTaskLst.get(i);
				if (mTimerTask != null) {
					mTimerTask.cancel();
				}
				mTimerTaskLst.set(i, null);
			}
		} else {
			TimerTask mTimerTask = mTimerTaskLst.get(index);
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTaskLst.set(index, null);
		}
	}

	/**
	 * With no Looper argument, this Handler uses the creating thread's Looper; the listener must
	 * be set before any task fires.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("msgmsg--" + msg.what);
			mTaskListener.onTimer(msg.what);
		}
	};

	/**
	 * For Listener
	 */
	public interface TaskListener {
		/**
		 * 定时器任务通知
		 */
		public void onTimer(int msgId);
	}

}
