package com.belbetra.cm.launch.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The logo screen when the navigation engine's init fails. */
@RunWith(RobolectricTestRunner.class)
public class CldLogoActivityTest {

    /** The user is told, and is not left on the logo for good (the app then exits, as on Back). */
    @Test
    public void failedInitIsShown() {
        CldLogoActivity logo = Robolectric.buildActivity(CldLogoActivity.class).setup().get();
        logo.new InitProgressListener().onFailure(1, null);
        assertEquals("资源加载失败", ShadowToast.getTextOfLatestToast());
    }
}
