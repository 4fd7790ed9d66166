/*
 * Checks that a two-finger gesture starting with the fingers almost touching is not taken as a
 * pinch. Hand-built motion events go through dispatchTouchEvent, and the image matrix's x scale
 * must stay at 1.
 */
package com.belbetra.cm.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A picture is pinched open with the second finger put down right next to the first.
 */
@RunWith(RobolectricTestRunner.class)
public class CldZoomImageViewTest {

    /**
     * Builds one event with a pointer for each given x, ids 0, 1, … in order, all at y = 200.
     * Pointer ids must stay stable between events so the view can follow each finger.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchStartedWithTheFingersTogether() {
        CldZoomImageView view = new CldZoomImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
        // The pointer index 1, shifted into the action's index bits, marks the second finger going
        // down, 5 px from the first.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                200, 205));
        // The fingers spread to 200 px apart, 40 times their starting 5 px. A zoom based on that
        // ratio would show clearly in the scale.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 300));
        // fingers that went down together start no zoom: the picture keeps its fitted scale
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(1f, values[Matrix.MSCALE_X], 0.001f);
    }
}
