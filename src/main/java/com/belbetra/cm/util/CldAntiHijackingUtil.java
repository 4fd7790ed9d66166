/*
 * Shows a long toast when the app has left the foreground in some way other than the user pressing
 * Home or opening recent apps. init registers a receiver for the close-system-dialogs broadcast.
 * When that broadcast's reason is the Home key or recent apps, the receiver sets the shared
 * mIsManual2Background flag. showAntiHijackingTip shows the toast only if that flag is clear, the
 * keyguard is not restricting input, and no running process named after the package has foreground
 * importance. The receiver only ever sets the flag to true; callers clear it through
 * setManual2Background.
 */
package com.belbetra.cm.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import java.util.List;

public class CldAntiHijackingUtil{
    
    /**
     * Created on the first getInstance call and held in this static field from then on.
     */
    private static CldAntiHijackingUtil mCldAntiHijackingUtil;
    private boolean mIsManual2Background = false; // 是否手动切换到后台
    private KeyInnerRecevier mKeyInnerRecevier = null;
   
    public static CldAntiHijackingUtil getInstance() {
        if (mCldAntiHijackingUtil == null) {
            mCldAntiHijackingUtil =  new CldAntiHijackingUtil();
        }
        return mCldAntiHijackingUtil;
    }
    
    public void init(Context context){
        // The null check stops repeated init calls from registering a second receiver; unInit
        // clears the field so a later init can register again.
        if (mKeyInnerRecevier == null && context != null) {
            mKeyInnerRecevier = new KeyInnerRecevier();
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(mKeyInnerRecevier, homeFilter);
        }
    }
    
    public void unInit(Context context){
        if (mKeyInnerRecevier != null && context != null) {
            context.unregisterReceiver(mKeyInnerRecevier);
            mKeyInnerRecevier = null;
        }
    }
   
    /**
     * 是否在反映屏幕
     * @param context
     * @return
     */
    public boolean isReflectScreen(Context context){
        KeyguardManager km = null;
        if (km == null) {
            km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }   
        // True while the lock screen is restricting input, which showAntiHijackingTip treats as a
        // reason not to warn.
        return km.inKeyguardRestrictedInputMode();
    }
    
    /**
     * 判断App是否在前台
     * @param context
     * @return
     */
    public boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as not being in the foreground.
        if (appProcesses == null)
            return false;
        // The app counts as foreground only when a process whose name equals the package name has
        // IMPORTANCE_FOREGROUND.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND// 前台
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
    
    public void setManual2Background(boolean isManual2B){
        mIsManual2Background=isManual2B;
    }
    
    public void showAntiHijackingTip(Context context){
        if (context == null) {
            return;
        }
        // Any one of these suppresses the toast: a Home or recent-apps press since the flag was
        // last cleared, the lock screen, or the app still being in front.
        if (!mIsManual2Background && !isReflectScreen(context) && !isAppOnForeground(context)) {
            Toast.makeText(context, "星途导航已切换后台！", Toast.LENGTH_LONG).show();
        }
    }
   
    /**
     * 按home键 Receiver里面是广播类，用于监听按下Home键的广播
     */
    private class KeyInnerRecevier extends BroadcastReceiver {

        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // A missing reason, or any reason other than these two, leaves the flag as it was.
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        mIsManual2Background = true;
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        // 判断为长按home键被捕获
                        mIsManual2Background = true;
                    }
                }
            }
        }
    }
}
