package com.belbetra.cm.frame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric ends every test with Application.onTerminate, which a device never calls; the
 * program's onTerminate ends the process (System.exit), which would end the test JVM. Under
 * Robolectric it does nothing.
 */
@Implements(AbsNaviApplication.class)
public class ShadowAbsNaviApplication extends ShadowApplication {

    @Implementation
    protected void onTerminate() {
    }
}
