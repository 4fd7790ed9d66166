package com.belbetra.cm.ui.scan.mode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;

import com.belbetra.cm.util.control.CldProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The QR login's reply closes the progress shown while it logs in, even when the screen that
 * asked is already gone.
 */
@RunWith(RobolectricTestRunner.class)
public class CldModeM91Test {

    @Test
    public void replyAfterTheScreenIsGoneClosesTheProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CldProgress.showProgress(activity, "正在登录...", null);
        assertTrue(CldProgress.isShowProgress());
        // the screen was left and collected: the handler's weak reference yields nothing
        new CldModeM91.UIHandler(null).handleMessage(Message.obtain(null, 0x03));
        assertFalse(CldProgress.isShowProgress());
    }
}
