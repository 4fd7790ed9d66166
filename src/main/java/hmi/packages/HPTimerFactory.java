/*
 * Runs periodic timers on one shared java.util.Timer thread, which getTimer creates on first use.
 * setTimer first cancels any task with the same timer id, then records a new HPTimerTask in
 * mTimerTasks and schedules it at a fixed rate; killTimer finds a task by id, cancels it and
 * purges the Timer. On each tick a task calls either the native hpOnTimerproc or a Java listener.
 * Locks are taken in the order mTimerTasks, then TIMER_TAG.
 */
package hmi.packages;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HPTimerFactory {
	public interface HPOnTimerProcInterface {
		 public int onTimerProc(long hwnd/*HWND*/, int msgID/*UINT_PTR*/, int timerID, int execTime);
	}

	public static abstract class HPOnTimerProcListener implements HPOnTimerProcInterface {
		
	};
	
	private final static String TIMER_TAG = "hpTimersManager";
	
	private static Timer mTimerMans;
    private static final ArrayList<HPTimerTask> mTimerTasks = new ArrayList<HPTimerTask>();
    
    /**
     * A cancelled Timer rejects new tasks, so destory sets mTimerMans to null and the next call
     * here creates a fresh Timer.
     */
    public static Timer getTimer(){ 
    	if(mTimerMans==null){
    		mTimerMans = new Timer(TIMER_TAG); 
    	}
    	return mTimerMans;
    } 
    
    public static class HPTimerTask extends TimerTask {
    	private final static int INVALID_TIMER_ID = -1;
    	private final static int MSG_ID_TIMER_EVENT = 6;
    	
    	private long mThreadId = 0;
    	private int mTimerId = INVALID_TIMER_ID;
    	private boolean mActived = false;
    	private boolean mExecuted = false;
    	private int mElapse = 1000;
    	private long mNativeProc = 0;   
    	private HPOnTimerProcInterface mOnTimerProcListener = null;
    	
    	public HPTimerTask(long threadId, int timerId, int elapse, long nativeProc) {
    		mThreadId = threadId;
    		mTimerId = timerId;
    		mElapse = elapse;
    		mNativeProc = nativeProc;
    		mOnTimerProcListener = null;
    		mActived = true;
    		mExecuted = true;
    	}
    	  	
    	/**
    	 * The two constructors set either a native proc with no listener, or a listener with proc
    	 * 0, so at most one of these branches runs per tick. The elapse is passed in the position
    	 * the listener calls execTime.
    	 */
    	@Override  
    	public void run() {  
        	if(mNativeProc != 0){
        		hpOnTimerproc(mThreadId, MSG_ID_TIMER_EVENT, mTimerId, mElapse, mNativeProc);
        	}
        	
        	if(mOnTimerProcListener != null){
        		mOnTimerProcListener.onTimerProc(mThreadId, MSG_ID_TIMER_EVENT, mTimerId, mElapse);
        	}
    	}

		public HPTimerTask(long threadId, int timerId, int elapse, HPOnTimerProcInterface onTimerProcListener) {
			mThreadId = threadId;
    		mTimerId = timerId;
    		mElapse = elapse;
    		mNativeProc = 0;
    		mOnTimerProcListener = onTimerProcListener;
    		mActived = true;
    		mExecuted = true;
		}

		public long getThreadId() {
			return mThreadId;
		}

		public int getTimerId() {
			return mTimerId;
		}

		public boolean isActived() {
			return mActived;
		}

		public boolean isExecuted() {
			return mExecuted;
		}

		public int getElapse() {
			return mElapse;
		}
		
		public HPOnTimerProcInterface getOnTimerProcListener() {
			return mOnTimerProcListener;
		}
		
    }
    
    public native static int hpOnTimerproc(long threadId, int msgId, int timerId, int elapse, long nativeProc);
    
    /**
     * Matches on timer id only and does not compare threadId, so ids must be unique across
     * threads: setTimer(2, 5, ...) also replaces a timer 5 that was set for thread 1.
     */
    private static int find(int timerId){
    	int i = 0;
        int index = -1;
        for (i = 0; i < mTimerTasks.size(); i++) {
        	HPTimerTask task = mTimerTasks.get(i);
            if (task.getTimerId() == timerId) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    private static HPTimerTask get(int index){
        HPTimerTask result = null;
        if (index >= 0 && index < mTimerTasks.size()) {
        	result = mTimerTasks.get(index);
        }
        return result;
    }
 
 	/**
 	 * Delay and period are both elapse, so an elapse of 1000 first fires after one second and then
 	 * every second. Any exception is caught and 0 is returned, the same value as on success.
 	 */
 	public static int setTimer(int threadId, int timerId, int elapse, HPOnTimerProcListener onTimerProcListener)
 	{
 		try {
 			synchronized(mTimerTasks)
 			{
	 			killTimer(threadId, timerId);
	 			synchronized(TIMER_TAG){
		 			Timer timeTask = getTimer();
		 			if(timeTask != null)
		 			{
		 				HPTimerTask task = new HPTimerTask(threadId, timerId, elapse, onTimerProcListener);
		 				mTimerTasks.add(task);
		 				timeTask.scheduleAtFixedRate(task, elapse, elapse);
		 			}
	 			}
 			}
 		} catch (Exception e) {
            return 0;
        }
        return 0;
 	}
     
  
 	/**
 	 * Same as the public overload, except that the int nativeProc is widened to long for the
 	 * native callback.
 	 */
 	protected static int setTimer(int threadId, int timerId, int elapse, int nativeProc)
 	{
 		try {
 			synchronized(mTimerTasks)
 			{
	 			killTimer(threadId, timerId);
	 			synchronized(TIMER_TAG){
		 			Timer timeTask = getTimer();
		 			if(timeTask != null)
		 			{
		 				HPTimerTask task = new HPTimerTask(threadId, timerId, elapse, nativeProc);
		 				mTimerTasks.add(task);
		 				timeTask.scheduleAtFixedRate(task, elapse, elapse);
		 			}
	 			}
 			}
 		} catch (Exception e) { 
            return 0;  
        }
        return 0;
 	} 	
 
 	/**
 	 * Takes the locks in the same order as setTimer, which already holds both when it calls here;
 	 * Java locks are reentrant, so that nesting does not block. purge drops the cancelled task
 	 * from the Timer's queue. Returns false when no task has the id.
 	 */
 	public static boolean killTimer(int threadId, int timerId){
 		synchronized(mTimerTasks)
 		{
	 		synchronized(TIMER_TAG){
	 			int index = find(timerId); 
	 			if(index == -1){
	 				return false;
	 			}
	 			
	 			HPTimerTask task = get(index);
	 			
	 		   	Timer timeTask = HPTimerFactory.getTimer();	 		   	
	 			if(task != null)
	 			{
	 				task.cancel(); 			
	 			}
	 			mTimerTasks.remove(index);
	 			
	 			timeTask.purge();
	 		}
 		}
 		
 		return true;
 	}
      
   	/**
   	 * Cancels each task, empties the list and stops the Timer thread. Nulling mTimerMans makes the
   	 * next setTimer start a new Timer.
   	 */
   	public static void destory()
   	{
   		synchronized(TIMER_TAG){
   			for(int i = 0;i < mTimerTasks.size();i++)
   			{
   				HPTimerTask task = mTimerTasks.get(i);
   				task.cancel();
   			}
   			mTimerTasks.clear();
   			if(mTimerMans != null){
   				mTimerMans.cancel();  
   			}  			
   		}
   		mTimerMans = null;
   	}
}
