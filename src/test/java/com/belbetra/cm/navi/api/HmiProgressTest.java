/*
 * Runs one replace-then-close sequence on two helpers that each keep their current dialog in a
 * static mProgressDialog field, reading the field right after each show to capture the dialog it
 * just made.
 */
package com.belbetra.cm.navi.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.navicm.broadcast.CldPhoneStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HmiProgressTest {

    /** A spinner shown while another still shows takes its place, and cancle closes what shows
     *  (also in the navicm twin, shown on each AKey hang-up). */
    @Test
    public void secondSpinnerReplacesTheFirst() {
        NaviDevice.startToMainMap();
        HmiProgress.show("a", "", false);
        // The field is read before the next show, which reassigns it; holding both references lets
        // the older dialog be checked afterwards.
        ProgressDialog first = HmiProgress.mProgressDialog;
        HmiProgress.show("b", true);
        ProgressDialog second = HmiProgress.mProgressDialog;
        assertFalse("first still on screen", first.isShowing());
        assertTrue(second.isShowing());
        HmiProgress.cancle();
        // Both are checked, so the test passes only if no dialog from either show is left on
        // screen.
        assertFalse(first.isShowing() || second.isShowing());

        CldPhoneStateReceiver.show("a", false);
        first = CldPhoneStateReceiver.mProgressDialog;
        CldPhoneStateReceiver.show("b", true);
        second = CldPhoneStateReceiver.mProgressDialog;
        assertFalse("twin's first still on screen", first.isShowing());
        assertTrue(second.isShowing());
        CldPhoneStateReceiver.cancle();
        assertFalse(first.isShowing() || second.isShowing());
    }
}
