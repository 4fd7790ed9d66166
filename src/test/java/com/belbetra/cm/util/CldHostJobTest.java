package com.belbetra.cm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.log.CldCrashHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's background work while it runs: the anti-hijack toast when the map is pushed
 * to the background by something other than the user, and an uncaught exception going through
 * the crash handler, with the monitor service keeping the program's log in the trace file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CldHostJobTest.ShadowEndingProcess.class)
public class CldHostJobTest {
    private static final String HIJACK_TIP = "星途导航已切换后台！";

    /** The device ends the process at killProcess, so the System.exit after it is not reached. */
    @Implements(Process.class)
    public static class ShadowEndingProcess extends ShadowProcess {
        static volatile int sKilledPid;

        @Implementation
        protected static void killProcess(int pid) {
            sKilledPid = pid;
            throw new ProcessEnded();
        }
    }

    static class ProcessEnded extends Error {
    }

    @Test
    public void hijackTipAndCrashCapture() throws Exception {
        // The trace file the crash handler names as the program starts (a first start knows no
        // folder yet: the storage's root), which the monitor service it starts then keeps.
        String monitorTrace = CldCrashHandler.getTraceLogFile();
        NaviDevice device = NaviDevice.startToMainMap();

        // The user presses Home: the system says so before the map stops, and no tip shows.
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        NaviDevice.app().sendBroadcast(home);
        device.idleFor(100);
        setForeground(false);
        device.home();
        assertFalse(ShadowToast.showedToast(HIJACK_TIP));

        // Back to the map; then another app covers it without Home: the tip shows.
        setForeground(true);
        device.start(NaviDevice.launcherIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        setForeground(false);
        device.home();
        assertTrue(ShadowToast.showedToast(HIJACK_TIP));

        // With the screen locked the map stops too, but that is no hijack. (The monitor service
        // writes the log lines it keeps as more come 2 s after it last wrote.)
        ShadowToast.reset();
        setForeground(true);
        device.start(NaviDevice.launcherIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        device.idleFor(2000);
        KeyguardManager keyguard = (KeyguardManager) NaviDevice.app().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        setForeground(false);
        device.home();
        assertFalse(ShadowToast.showedToast(HIJACK_TIP));
        shadowOf(keyguard).setinRestrictedInputMode(false);

        // Crash capture: the monitor service has headed its trace file and keeps there the
        // program's warnings and errors as logcat gives them, and the handler the program
        // installed names the trace file in its log folder.
        assertTrue(read(monitorTrace), read(monitorTrace).contains("trace info for " + NaviDevice.app().getPackageName()));
        Pattern logLine = Pattern.compile("\\d\\d-\\d\\d [\\d:.]{12} [WE]/[^(]+\\( *" + Process.myPid() + "\\): ");
        for (int i = 0; i < 50 && !logLine.matcher(read(monitorTrace)).find(); i++) {
            Thread.sleep(100);
        }
        assertTrue(read(monitorTrace), logLine.matcher(read(monitorTrace)).find());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CldCrashHandler);
        assertEquals(CldNaviCtx.getAppLogFilePath() + "/logtrace.cr", CldCrashHandler.getTraceLogFile());

        // An exception nobody catches: the trace goes to the error stream (logcat on a device),
        // the user is told, and the process ends.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true, "UTF-8"));
        try {
            Thread worker = new Thread("worker") {
                @Override
                public void run() {
                    throw new IllegalStateException("boom");
                }
            };
            worker.start();
            worker.join(20000);
        } finally {
            System.setErr(stderr);
        }
        assertEquals(Process.myPid(), ShadowEndingProcess.sKilledPid);
        assertTrue(err.toString("UTF-8").contains("java.lang.IllegalStateException: boom"));
        assertTrue(ShadowToast.showedToast("程序出错啦: boom"));
    }

    /** The device's process list: the program's process in front or not. */
    private static void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                NaviDevice.app().getPackageName(), Process.myPid(), null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) NaviDevice.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    private static String read(String path) throws Exception {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        FileInputStream in = new FileInputStream(file);
        byte[] data = new byte[(int) file.length()];
        int n = in.read(data);
        in.close();
        return new String(data, 0, Math.max(n, 0), "UTF-8");
    }
}
