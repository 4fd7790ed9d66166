/*
 * Starts the sign-in test screen through Robolectric's full activity lifecycle and checks that
 * each of its three sign-in buttons has a click listener attached.
 */
package com.belbetra.map;

import static org.junit.Assert.assertTrue;

import cld.navi.mainframe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sign-in test screen opens with its three sign-in buttons wired. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theScreenOpensWithItsButtons() {
        // setup() runs create, start and resume, so a listener wired during any of them counts.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(screen.findViewById(R.id.ALT).hasOnClickListeners());
        assertTrue(screen.findViewById(R.id.CENTER).hasOnClickListeners());
        assertTrue(screen.findViewById(R.id.CTRL).hasOnClickListeners());
    }
}
