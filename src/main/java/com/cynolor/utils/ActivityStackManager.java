/*
 * Keeps a stack of soft references to the app's activities, each entry also recording its
 * activity's class, so that activities can be pushed as they start and popped as they leave. A
 * single lazily created instance holds the stack and a stack mode. In EXIT_BACK mode,
 * backToLastActivity pops the leaving activity and the entry under it, then brings that class back
 * to the front; in EXIT_ONLY mode it only pops the leaving activity. finishOtherActivitiesExlude
 * switches to EXIT_ONLY while it finishes tracked activities of other classes, then restores
 * EXIT_BACK on success.
 */
package com.cynolor.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Stack;

public class ActivityStackManager {

	private static String TAG = ActivityStackManager.class.getSimpleName();
	private static ActivityStackManager instance;
	private ActivityStackMode stackMode = ActivityStackMode.EXIT_BACK;

	private Stack mActivityStack;
	private ReferenceQueue refQueue;

	public static enum ActivityStackMode {
		EXIT_BACK,
		EXIT_ONLY;
	}

	/**
	 * The instance is built on the first call, and the lock stops two threads from each building
	 * one.
	 */
	public static synchronized ActivityStackManager getInstance() {
		if (instance == null)
			instance = new ActivityStackManager();
		return instance;
	}

	private ActivityStackManager() {
		mActivityStack = new Stack();
		refQueue = new ReferenceQueue();
	}

	/**
	 * Pushes nothing when the top entry already has the same class, so two pushes in a row of one
	 * class leave a single entry. A class can still appear twice if another class sits between
	 * them.
	 */
	public boolean pushActivity(Activity activity) {
		ActivityRef topActivityRef = peekActivityRef();
		if (topActivityRef != null
				&& topActivityRef.activityClass.equals(activity.getClass()))
			return false;
		else {
			pushActivityRef(activity);
			return true;
		}
	}

	/**
	 * Matches by class, not by instance, so any activity of the top entry's class pops it. Returns
	 * null on an empty stack or on a mismatch, which is logged.
	 */
	public Activity popActivity(Activity activity) {
		ActivityRef topActivityRef = peekActivityRef();
		if (topActivityRef == null)
			return null;
		else if (topActivityRef.activityClass.equals(activity.getClass())) {
			mActivityStack.pop();
			return activity;
		} else {
			Log.e(TAG,"stack top activity : " + topActivityRef.activityClass.getName()
							+ " not consistent with this activity : "
							+ activity.getClass().getName());
			return null;
		}
	}

	public Activity peekActivity() {
		ActivityRef activityRef = peekActivityRef();
		// The collector may have cleared the soft referent, so this can return null even when the
		// stack is not empty.
		return activityRef != null ? (Activity) activityRef.get() : null;
	}

	public ActivityRef pushActivityRef(Activity activity) {
		// Pushes without the same-class check that pushActivity makes.
		ActivityRef activityRef = new ActivityRef(activity, refQueue);
		mActivityStack.push(activityRef);
		return null;
	}

	public ActivityRef popActivityRef() {
		return mActivityStack.size() == 0 ? null : (ActivityRef) mActivityStack
				.pop();
	}

	public ActivityRef peekActivityRef() {
		return mActivityStack.size() == 0 ? null : (ActivityRef) mActivityStack
				.peek();
	}

	public void backToLastActivity(Activity activity) {
		Log.e(TAG, "jumpBackToActivity(), stack mode : " + getStackMode());

		if (mActivityStack.size() == 0)
			return;

		// The leaving activity must be popped first, so in EXIT_ONLY mode it is still removed
		// before the mode check returns.
		if (popActivity(activity) == null)
			return;

		if (ActivityStackMode.EXIT_ONLY == getStackMode())
			return;

		// The target's entry is popped as well. Example: with stack [A, B, C] and C leaving in
		// EXIT_BACK mode, C and B are popped, leaving [A], and B is brought forward.
		ActivityRef targetActivityRef = popActivityRef();

		if (targetActivityRef == null)
			return;

		Log.e(TAG, "jumpBackToActivity(), from : "
				+ activity.getClass().getName() + " to : "
				+ targetActivityRef.activityClass.getName());

		Intent intent = new Intent(activity, targetActivityRef.activityClass);
		// FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing instance of the target class to the
		// front of the task instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}

	public boolean finishOtherActivitiesExlude(Class exludeActivityClass) {

		setStackMode(ActivityStackMode.EXIT_ONLY);
		if (mActivityStack.size() == 0)
			return false;

		Activity targetActivity = null;
		try {
			// The loop works on a copy because popActivityRef changes the live stack during the
			// loop.
			ActivityRef[] refs = (ActivityRef[]) mActivityStack
					.toArray(new ActivityRef[mActivityStack.size()]);
			// Walks from the top down. If several entries have the excluded class, the lowest
			// one's activity is the one kept.
			for (int i = refs.length - 1; i >= 0; --i) {
				if (refs[i] != null)
					if (exludeActivityClass != null && refs[i].activityClass.equals(exludeActivityClass)) {
						targetActivity = (Activity) refs[i].get();
						popActivityRef();
					} else {
						Activity activity = (Activity) refs[i].get();
						if (activity != null) {
							activity.finish();

							Log.e(TAG,"finish activity : "+ activity.getClass());
						}
					}
			}
			mActivityStack.clear();
			if (targetActivity == null)
				return false;
			Log.e(TAG, "恢复压入指定的Activity : " + exludeActivityClass);
			// The stack was just cleared, so this push always succeeds and the kept activity
			// becomes the only entry.
			pushActivity(targetActivity);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// 恢复暂时的方式
		setStackMode(ActivityStackMode.EXIT_BACK);
		onLowMemory();

		return true;
	}

	public void onLowMemory() {
		System.gc();
	}

	/**
	 * The soft reference lets the collector reclaim the activity while the class stays known, and
	 * cleared entries are enqueued on refQueue.
	 */
	private class ActivityRef extends SoftReference {
		private Class activityClass = null;

		public ActivityRef(Activity activity, ReferenceQueue queue) {
			super(activity, queue);

			// The class is captured here because get() may later return null.
			activityClass = activity.getClass();
		}

		public ActivityRef(ReferenceQueue queue) {
			super(null, queue);
		}
	}

	public ActivityStackMode getStackMode() {
		return stackMode;
	}

	public void setStackMode(ActivityStackMode stackMode) {
		this.stackMode = stackMode;
	}

}
