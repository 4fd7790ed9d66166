/*
 * Keeps one process-wide stack of soft references to activities, each tagged with its activity
 * class so entries can still be matched after the activity itself is collected. pushActivity skips
 * a push when the top entry has the same class, and popActivity removes the top only when its
 * class matches the caller's. backToLastActivity builds on that pop and, in EXIT_BACK mode, also
 * pops the next entry and brings its class to the front. finishOtherActivitiesExlude switches to
 * EXIT_ONLY while it finishes every other activity, then leaves only the kept one on the stack.
 * All state lives in the singleton from getInstance.
 */
package com.belbetra.navicm.util;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Stack;

/***
 * 所有Activity的入栈出栈管理类
 * 
 */

public class ActivityStackManager
{
	private static String TAG = "ActivityStackManager";
	private static ActivityStackManager instance = null;

	public enum ActivityStackMode
	{
		EXIT_BACK, EXIT_ONLY
	}

	/**
	 * In EXIT_ONLY mode backToLastActivity only pops the current entry and starts nothing.
	 */
	private ActivityStackMode stackMode = ActivityStackMode.EXIT_BACK; // 回退模式：1退出回退，2退出不回退
	/**
	 * Raw stack whose elements are all ActivityRef; the top is the most recent push.
	 */
	private Stack mActivityStack = new Stack();
	private ReferenceQueue q = new ReferenceQueue();

	/**
	 * Soft reference so the stack does not keep an activity alive; the class is captured at
	 * construction so class comparisons still work after get() returns null.
	 */
	private class ActivityRef extends SoftReference
	{
		private Class activityClass = null;

		public ActivityRef(Activity activity, ReferenceQueue q)
		{
			super(activity, q);
			activityClass = activity.getClass();
		}

		public ActivityRef(ReferenceQueue q)
		{
			super(null, q);
		}
	}

	private ActivityStackManager()
	{
	}

	/**
	 * Creates the singleton lazily; the method is synchronized so concurrent first calls cannot
	 * build two instances.
	 */
	public synchronized static ActivityStackManager getInstance()
	{
		if (instance == null)
		{
			instance = new ActivityStackManager();
		}
		return instance;
	}

	/**
	 * Compares classes, not instances, so pushing a second instance of the class already on top
	 * returns false and leaves the stack unchanged.
	 */
	public boolean pushActivity(Activity activity)
	{
		boolean result = false;
		ActivityRef ref = peekActivityRef();
		if (ref != null && ref.activityClass.equals(activity.getClass()))
		{
			result = false;
		}
		else
		{
			pushActivityRef(activity);
			result = true;
		}
		return result;
	}

	/**
	 * Returns the given activity only when the top entry's class matches it. For example, with
	 * stack [Main, Detail] and a Detail instance, it pops Detail; with a Main instance it returns
	 * null and pops nothing.
	 */
	public Activity popActivity(Activity activity)
	{
		Activity result = null;
		ActivityRef ref = peekActivityRef();
		if (ref == null)
		{
			result = null;
		}
		else if (ref.activityClass.equals(activity.getClass()))
		{
			result = activity;
			mActivityStack.pop();
		}
		else
		{
			result = null;
		}

		return result;
	}

	public Activity peekActivity()
	{
		ActivityRef ref = peekActivityRef();
		// get() may be null if the activity has been collected even though its entry remains.
		return ref != null ? (Activity) ref.get() : null;
	}

	public ActivityRef pushActivityRef(Activity activity)
	{
		ActivityRef ref = new ActivityRef(activity, q);
		mActivityStack.push(ref);
		return null;
	}

	public ActivityRef popActivityRef()
	{
		// An empty stack gives null instead of the EmptyStackException that Stack.pop throws.
		return mActivityStack.size() == 0 ? null : (ActivityRef) mActivityStack.pop();
	}

	public ActivityRef peekActivityRef()
	{
		return mActivityStack.size() == 0 ? null : (ActivityRef) mActivityStack.peek();
	}

	/**
	 * 退出到上一个堆栈的内容,仅退出activity模式下该操作不生效
	 * 
	 * @param currentActivity
	 */
	public void backToLastActivity(Activity currentActivity)
	{
		// 堆栈为空则直接返回
		if (mActivityStack.size() == 0)
		{
			return;
		}

		// Stops when the current activity was not on top, so the stack is left untouched.
		if (this.popActivity(currentActivity) == null)
		{
			return;
		}

		if (ActivityStackMode.EXIT_ONLY != this.getStackMode())
		{
			// （1）先弹出当前的activity，（2）再弹出需要启动的activity(并非方法名中的那个)，（3）startActivity
			ActivityRef activityRef = this.popActivityRef();

			// Null when the current activity was the only entry, in which case nothing is started.
			if (activityRef != null)
			{
				Intent intent = new Intent(currentActivity, activityRef.activityClass);
				// REORDER_TO_FRONT brings an existing instance of that class forward instead of
				// creating a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				currentActivity.startActivity(intent);
			}
		}
	}

	/**
	 * 关闭除了指定activity之外的所有界面
	 * 
	 * @param clazz
	 * @return 找到并保留了指定界面时返回true
	 */
	public boolean finishOtherActivitiesExlude(Class clazz)
	{
		// EXIT_ONLY during the sweep makes any backToLastActivity call that happens meanwhile only
		// pop and start nothing.
		setStackMode(ActivityStackMode.EXIT_ONLY);
		Activity result = null;

		if (mActivityStack.size() == 0)
		{
			return false;
		}
		else
		{
			try
			{
				// A snapshot is iterated because the live stack is popped inside the loop.
				ActivityRef[] tmpArray = (ActivityRef[]) mActivityStack.toArray(new ActivityRef[mActivityStack.size()]);

				int len = tmpArray.length;
				// Walks from top to bottom. Matching entries are never finished, and the lowest
				// match wins: with [A, B, A] and clazz A, result is set to the top A, B is
				// finished, then result becomes the bottom A.
				for (int i = len - 1; i >= 0; i--)
				{
					if (tmpArray[i] == null)
					{
						continue;
					}
					// 如果是需要保留的Activity，设置result值,并移除
					if (clazz != null && tmpArray[i].activityClass.equals(clazz))
					{
						result = (Activity) tmpArray[i].get();
						popActivityRef();
						continue;
					}

					// 其余activity直接关闭
					Activity activity = (Activity) tmpArray[i].get();
					if (activity != null)
					{
						activity.finish();
					}
				}
				// Every entry is dropped, so only the kept activity is pushed back.
				mActivityStack.clear();

				// Also false when the kept entry's activity was already collected; returning here
				// skips the reset to EXIT_BACK below.
				if (result == null)
				{
					return false;
				}
				pushActivity(result);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}

			setStackMode(ActivityStackMode.EXIT_BACK);
			this.onLowMemory();
		}

		return true;
	}

	public void onLowMemory()
	{
		// System.gc only requests a collection; the runtime may ignore it.
		System.gc();
	}

	public ActivityStackMode getStackMode()
	{
		return stackMode;
	}

	public void setStackMode(ActivityStackMode stackMode)
	{
		this.stackMode = stackMode;
	}

}
