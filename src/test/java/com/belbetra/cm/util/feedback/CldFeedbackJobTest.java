package com.belbetra.cm.util.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.util.CldModeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J23: send feedback from the "More" page. There is no feedback server and no registered device,
 * so the program keeps the form and says the sending failed.
 */
@RunWith(RobolectricTestRunner.class)
public class CldFeedbackJobTest {

    @Test
    public void feedbackFromMorePageIsCheckedAndFailsWithoutServer() {
        NaviDevice device = NaviDevice.startToMainMap();
        click(device, R.id.img_userpic);
        assertEquals("M", HFModesManager.getCurrentMode().getName());
        click(device, R.id.tv_feedback);
        click(device, R.id.layout_feedback);
        assertEquals("E9", HFModesManager.getCurrentMode().getName());
        device.tap(HFModesManager.getCurrentMode(), "btnAdvice");
        device.idleFor(1000);
        HFModeWidget e91 = HFModesManager.getCurrentMode();
        assertEquals("E91", e91.getName());

        // Submit is on once a kind of problem is chosen.
        HFBaseWidget submit = CldModeUtils.findWidgetByName(e91, "btnSubmit");
        device.tap(e91, "btnFunction");
        assertTrue(CldModeUtils.findWidgetByName(e91, "btnFunction").getObject().isSelected());
        assertTrue(submit.getObject().isEnabled());
        device.tap(e91, "btnFunction");
        assertFalse(submit.getObject().isEnabled());
        device.tap(e91, "btnUnstable");
        assertTrue(submit.getObject().isEnabled());

        // No device is registered without the account server: the feedback is not sent.
        device.tap(e91, "btnSubmit");
        device.idleFor(3000);
        assertEquals(NaviDevice.app().getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("E91", HFModesManager.getCurrentMode().getName());
    }

    private static void click(NaviDevice device, int id) {
        device.idleFor(3000);
        View view = ((HFModeFragment) HFModesManager.getCurrentMode()).getView();
        view.findViewById(id).performClick();
        device.idleFor(1500);
    }
}
