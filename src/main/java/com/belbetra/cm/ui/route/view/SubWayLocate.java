/*
 * Holds the subway map's view state as static fields shared by the gesture view, renderer and
 * bitmap. This covers screen and picture sizes, the grid's top-left position startX/startY, the
 * last two touch positions, and pinch data. setScale stores a clamped provisional scale in
 * tempScale, while the committed scale stays in currentScale until the gesture view copies it
 * over. getCurrentScale returns whichever of the two applies. moveto, called on every draw,
 * recomputes startX/startY and clamps them to keep the picture near the screen.
 */
package com.belbetra.cm.ui.route.view;

/**
 * 
 * 类描述:地铁图的位置与缩放状态
 * 
 */
public class SubWayLocate {

    /**
     * Committed scale; tempScale is its candidate during a pinch.
     */
    public static float currentScale = 1.0f;

    public static float tempScale = 1.0f;

    public static final float maxScale = 2.0f;

    public static final float minScale = 0.5f;

    public static int screenWidth;

    public static int screenHeight;

    public static int bitmapWidth;

    public static int bitmapHeight;

    public static int pictureWidth;

    public static int pictureHeight;

    private static int centerX;

    private static int centerY;

    /**
     * Screen position of the grid's top-left corner, in pixels.
     */
    public static float startX;

    public static float startY;

    public static float touchX;

    public static float touchY;

    /**
     * Previous touch position; touchX - oldTouchX is the pan delta applied by each draw.
     */
    public static float oldTouchX;

    public static float oldTouchY;

    public static float multifirstX;

    public static float multifirstY;

    public static float oriDistance;

    public static boolean isScaling = false;
    
    public static float scaleCenterX;
    
    public static float scaleCenterY;
    
    /**
     * Pinch midpoint minus startX/startY, taken when the pinch starts.
     */
    public static float scaleCenterXDis;
    
    public static float scaleCenterYDis;
    
    public static void reset() {
        currentScale = 1.0f;

        bitmapWidth = 0;
        bitmapHeight = 0;
        pictureWidth = 0;
        pictureHeight = 0;
        centerX = 0;
        centerY = 0;

        startX = 0.0f;
        startY = 0.0f;
        touchX = 0.0f;
        touchY = 0.0f;

        oldTouchX = 0.0f;
        oldTouchY = 0.0f;
        multifirstX = 0.0f;
        multifirstY = 0.0f;
        oriDistance = 0.0f;
        isScaling = false;
        scaleCenterX = 0.0f;
        scaleCenterY = 0.0f;
        scaleCenterXDis =0.0f;
        scaleCenterYDis = 0.0f;
    }

    public static void moveto(int x, int y) {
        // No repositioning while the scaled picture fits the screen in both directions.
        if (pictureWidth * currentScale < screenWidth && pictureHeight * currentScale < screenHeight) {
            return;
        }
        if (isScaling) {
            //正在缩放，以缩放中心为基准重新定位地图
            int finalX = (int) (scaleCenterX - scaleCenterXDis * tempScale / currentScale);
            int finalY = (int) (scaleCenterY - scaleCenterYDis * tempScale / currentScale);

            // The left and top edges may move right or down only as far as the screen centre.
            if (finalX > screenWidth / 2) {
                finalX = screenWidth / 2;
            }
            if (finalY > screenHeight / 2) {
                finalY = screenHeight / 2;
            }

            // The far edge is bounded by 1.5 scaled picture sizes: with screenWidth 1080,
            // pictureWidth 1200 and tempScale 1.0, finalX can't drop below 1080 - 1800 = -720.
            if (finalX + pictureWidth * tempScale * 3.0f / 2.0f < screenWidth) {
                finalX = (int) (screenWidth - pictureWidth * tempScale * 3.0f / 2.0f);
            }
            if (finalY + pictureHeight * tempScale * 3.0f / 2.0f < screenHeight) {
                finalY = (int) (screenHeight - pictureHeight * tempScale * 3.0f / 2.0f);
            }

            startX = finalX;
            startY = finalY;
        } else {
            int i = screenWidth / 2;
            int j = screenHeight / 2;
            // Subtracting the centre undoes the centre added by the caller, leaving only the pan
            // delta.
            int finalX = (int)(startX + (x - i));
            int finalY = (int)(startY + (y - j));
            
            if (finalX > screenWidth / 2) {
                finalX = screenWidth / 2;
            }
            if (finalY > screenHeight / 2) {
                finalY = screenHeight / 2;
            }
            
            float saX = 1;
            // At scales up to 1.2 the far-edge bound uses 1.5 picture widths; above that it uses
            // one. At scale 2.0 with pictureWidth 1200 on a 1080 screen, finalX stays at or above
            // 1080 - 2400 = -1320.
            if (currentScale > 1.2) {
                saX = 1;
            }else {
                saX =1.5f;
            }
            if (finalX + pictureWidth * currentScale * saX < screenWidth) {
                finalX = (int) (screenWidth - pictureWidth * currentScale * saX);
            }
            
            float saY = 1;
            if (currentScale > 1.2) {
                saY = 1;
            }else {
                saY =1.5f;
            }
            if (finalY + pictureHeight * currentScale *saY < screenHeight) {
                finalY = (int) (screenHeight - pictureHeight * currentScale * saY);
            }
            
            startX = finalX;
            startY = finalY;
        }
    }


    public static int getCenterX() {
        // Cached after the first call; 0 means not yet computed, and reset clears it.
        if (centerX > 0) {
            return centerX;
        }
        centerX = screenWidth / 2;
        return centerX;
    }

    public static int getCenterY() {
        if (centerY > 0) {
            return centerY;
        }
        centerY = screenHeight / 2;
        return centerY;
    }

    /**
     * Always starts from currentScale: currentScale 1.5 times ratio 2 gives 3, which is clamped to
     * 2.0.
     */
    public static void setScale(float sc) {
        float current = currentScale;
        current *= sc;
        if (current <  minScale) {
            current =  minScale;
        } 
        if (current > maxScale) {
            current = maxScale;
        } 
        tempScale = current;
    }

    public static float getCurrentScale() {
        if (isScaling) {
            return tempScale;
        } else {
            return currentScale;
        }
    }
}
