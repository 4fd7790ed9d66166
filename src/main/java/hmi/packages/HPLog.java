/*
 * Debug logging switched on and off by isLog. d prefixes each message with the thread ID and the
 * milliseconds since the previous logged message.
 */
package hmi.packages;

import android.util.Log;

public class HPLog {
    public static boolean isLog = false;
    // Log TAG
    private final static String TAG = "CLDLOGTAG";

    private static long mStartTime = 0;

    public static void d(String msg) {
        // 输出线程ID及距上次输出的时间间隔
        if (isLog) {
            // mStartTime starts at 0, so the first message shows milliseconds since the epoch.
            String rtnMsg = "ThreadId:" + Thread.currentThread().getId() + ",Time:" + (System.currentTimeMillis() - mStartTime) + "," +msg;
            Log.d(TAG, rtnMsg);
            mStartTime = System.currentTimeMillis();
        }
    }

    public static String getMethodName() {
    	if (isLog) {
	        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
	
	        // 调用者的类名.方法名, 以及再上一层调用者的方法名
	        return ste[3].getClassName() + "." + ste[3].getMethodName() + "<--" + ste[4].getMethodName();
    	} else {
    		return null; 
    	}

    }
}
