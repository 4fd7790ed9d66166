/*
 * Checks with Robolectric that an OrderStateView made from the application context and measured
 * before any items are set reports a measured width of zero.
 */
package com.belbetra.cm.ui.route.util;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The route strip is measured by its parent before its items are given.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStateViewTest {

    @Test
    public void measuredBeforeItsItems() {
        OrderStateView strip = new OrderStateView(RuntimeEnvironment.getApplication());
        // AT_MOST 800 allows up to 800 px, so a zero width comes from the empty strip and not from
        // the parent's limit.
        int spec = MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST);
        strip.measure(spec, spec);
        assertEquals(0, strip.getMeasuredWidth());
    }
}
