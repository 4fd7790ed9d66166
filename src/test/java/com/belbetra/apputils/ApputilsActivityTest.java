package com.belbetra.apputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import cld.navi.mainframe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The utilities test screen opens with its buttons wired. */
@RunWith(RobolectricTestRunner.class)
public class ApputilsActivityTest {

    @Test
    public void theScreenOpensWithItsButtons() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            ApputilsActivity screen = Robolectric.buildActivity(ApputilsActivity.class).setup().get();
            assertEquals("定位", ((Button) screen.findViewById(R.id.btn_location)).getText().toString());
            assertTrue(screen.findViewById(R.id.btn_daemon).isSelected());
            assertTrue(screen.findViewById(R.id.btn_ap_navi).hasOnClickListeners());
            assertTrue(screen.findViewById(R.id.btn_test).hasOnClickListeners());
        } finally {
            // the screen puts its crash handler in place for the whole process
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
