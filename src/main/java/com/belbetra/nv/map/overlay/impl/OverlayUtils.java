/*
 * Renders Android Views into ARGB_8888 bitmaps by measuring, laying out and drawing them onto a
 * Canvas, either at a given size or at the View's own measured size.
 */
package com.belbetra.nv.map.overlay.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 覆盖物辅助方法
 */
public class OverlayUtils {

    /** 把View按给定宽高排版并绘制成位图 */
    public static Bitmap loadBitmapFromView(View view, int width, int height) {
        // EXACTLY forces the view to the requested size; Bitmap.createBitmap throws when width or
        // height is zero or less.
        int wSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int hSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        view.measure(wSpec, hSpec);
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /** 按View自身测量的大小绘制成位图 */
    public static Bitmap loadBitmapFromView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        // The measure is unconstrained, and a zero measured size is raised to 1 so createBitmap
        // receives a valid size.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        return loadBitmapFromView(view, width, height);
    }
}
