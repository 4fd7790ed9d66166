package com.belbetra.log;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The monitor service copies from logcat into the trace file the crash handler's stack trace
 * (the app's own lines) and native crash dumps (I/DEBUG), and drops the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class CldAppMonitorServiceTest {

    @Test
    public void keepsCrashDumpsAndOwnLines() throws Exception {
        CldAppMonitorService service = new CldAppMonitorService();
        String own = "03-07 14:05:09.123 W/System.err( 4321): java.lang.IllegalStateException: boom";
        assertEquals(4321, call(service, "parseProcessId", own));
        assertEquals(false, call(service, "isUselessLog", own));
        assertEquals(false, call(service, "isCrashInfo", own));
        assertEquals(0, call(service, "parseProcessId", "03-07 14:05:09.123 W/System.err: no pid"));
        // The native dump comes from another process and its "I/" level is filtered otherwise,
        // so it is recognised first.
        String dump = "03-07 14:05:09.200 I/DEBUG   (   99): pid: 4321, name: cld.navi.mainframe";
        assertEquals(true, call(service, "isCrashInfo", dump));
        assertEquals(true, call(service, "isUselessLog", dump));
        assertEquals(true, call(service, "isUselessLog", "03-07 14:05:09.300 D/dalvikvm( 4321): GC"));
        // The filter set on the crash handler drops lines too.
        CldCrashHandler.getInstance().addLogFilter(new String[] {"CldMapUpdate"});
        try {
            assertEquals(true, call(service, "isUselessLog", "03-07 14:05:09.400 E/CldMapUpdate( 4321): x"));
        } finally {
            CldCrashHandler.getInstance().addLogFilter(null);
        }
    }

    private static Object call(CldAppMonitorService service, String name, String line) throws Exception {
        Method m = CldAppMonitorService.class.getDeclaredMethod(name, String.class);
        m.setAccessible(true);
        return m.invoke(service, line);
    }
}
