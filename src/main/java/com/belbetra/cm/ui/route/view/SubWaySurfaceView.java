/*
 * Shows a metro map built from PNG tiles on a SurfaceView, laid out in a grid of three columns and
 * two rows, and lets the user zoom it with a pinch. init copies the tile list and decodes the
 * first tile to get the size used for every cell. draw paints each tile that overlaps a window
 * centred on mCenterX/mCenterY, decoding tiles on demand into a weak-reference cache.
 * surfaceCreated starts mHandler's redraw loop, which repaints every 10 ms until surfaceDestroyed
 * removes its message. Touch events pass through a GestureDetector, a ScaleGestureDetector and the
 * inner Touch state machine, whose thread steps a Scroller during flings.
 */
package com.belbetra.cm.ui.route.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.Scroller;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;
import com.belbetra.utils.CldTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubWaySurfaceView extends SurfaceView implements SurfaceHolder.Callback, GestureDetector.OnGestureListener {

    private DrawThread drawThread;
    /**
     * Tiles in row-major order: index i sits at row i / mColumn and column i % mColumn.
     */
    private List<CldMetroMapPNGDataDB> mListPng;
    /**
     * Size of one tile in pixels, taken from the first tile in init; every tile is placed and
     * sized with these values, and both stay 0 if the first tile has no PNG bytes.
     */
    private int mImgWidth = 0;
    private int mImgHeight = 0;
    /**
     * Zoom factor for tile positions and sizes; ScaleListener changes it only by multiplication,
     * with no lower or upper bound.
     */
    private float mScale = 1f;
    private SurfaceHolder mHolder = null;
    /**
     * Size of the window painted around the centre; the 3000 default matters only for the
     * mCenterX/mCenterY initialisers, because init replaces it with three times the display size.
     */
    private int mScreenWidth = 3 * 1000;
    private int mScreenHeight = 3 * 1000;
    /**
     * Upper bounds for the centre in move; init sets them to the grid size, e.g. 3 columns of
     * 1000-pixel tiles give 3000.
     */
    private int mMaxScreenWidth = 5000;
    private int mMaxScreenHeight = 5000;
    /**
     * Field initialisers run before init, so without the coordinate constructor the centre starts
     * at 3000 / 2 = 1500 on each axis, whatever the display size.
     */
    private int mCenterX = mScreenWidth / 2;
    private int mCenterY = mScreenHeight / 2;
    private int mLastDrawCenterX = 0;
    private int mLastDrawCenterY = 0;
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private int mMinDrawDistanceX = 0;
    private int mMinDrawDistanceY = 0;
    /**
     * Grid shape used both for the centre bounds and for mapping a list index to a cell.
     */
    private int mRow = 2;
    private int mColumn = 3;

    private GestureDetector gestureDectector;
    private ScaleGestureDetector scaleGestureDetector;

    private Touch touch;
    private final int MSG_DRAW = 100;
    /**
     * Decoded tiles keyed by list index; the weak references let the garbage collector reclaim
     * bitmaps, and draw decodes a tile again once its reference is cleared.
     */
    private HashMap<Integer, WeakReference<Bitmap>> mBitmaps = new HashMap<Integer, WeakReference<Bitmap>>();

    /**
     * Time of the last onScale call; onTouchEvent ignores ACTION_MOVE for SCALE_MOVE_GUARD (500
     * ms) after it.
     */
    private long lastScaleTime = 0;
    private long SCALE_MOVE_GUARD = 500;

    private Paint mPaint;

    /**
     * The layout constructors start with an empty tile list, so nothing is decoded and draw paints
     * only the white background.
     */
    public SubWaySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(null);
    }

    public SubWaySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(null);
    }

    /**
     * The centre is set before init, which does not overwrite it.
     */
    public SubWaySurfaceView(Context context, List<CldMetroMapPNGDataDB> listPng, int x, int y) {
        super(context);
        mCenterX = x;
        mCenterY = y;
        init(listPng);
    }

    public float getCurrentScale() {
        return mScale;
    }

    private void init(List<CldMetroMapPNGDataDB> listPng) {
        mDisplayHeight = HFModesManager.getScreenHeight();
        mDisplayWidth = HFModesManager.getScreenWidth();

        // Example: a 1080 by 1920 display gives a 3240 by 5760 window, so draw considers tiles up
        // to 1620 and 2880 pixels from the centre.
        mScreenWidth = mDisplayWidth * 3;
        mScreenHeight = mDisplayHeight * 3;

        mMinDrawDistanceX = mDisplayWidth / 2;
        mMinDrawDistanceY = mDisplayHeight / 2;

        mHolder = getHolder();
        mHolder.addCallback(this);
        touch = new Touch(getContext());
        gestureDectector = new GestureDetector(getContext(), this);
        getHolder().addCallback(this);

        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        if (mListPng == null) {
            mListPng = new ArrayList<CldMetroMapPNGDataDB>();
        }
        // The list itself is copied, so later changes to the caller's list do not affect the view.
        mListPng.clear();
        if (null != listPng) {
            mListPng.addAll(listPng);
        }
        mPaint = new Paint();

        // Only the first tile is decoded here; its size stands for every tile, and it is cached at
        // index 0 so draw can reuse it while the reference holds.
        if (mListPng.size() > 0) {
            CldMetroMapPNGDataDB data = mListPng.get(0);
            if (null != data) {
                byte[] png = data.pngData;
                // Returning here skips the grid bounds below, leaving mImgWidth/mImgHeight at 0
                // and the 5000 defaults in place.
                if (null == png) {
                    return;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length, opts);
                ImageView v = new ImageView(HFModesManager.getContext());
                v.setImageBitmap(bitmap);
                mImgHeight = bitmap.getHeight();
                mImgWidth = bitmap.getWidth();
                mBitmaps.put(0, new WeakReference<Bitmap>(bitmap));
            }

            // Example: 1000 by 800 tiles in 3 columns and 2 rows bound the centre to 3000 by 1600.
            if (mImgHeight != 0 && mImgWidth != 0) {
                mMaxScreenWidth = mColumn * mImgWidth;
                mMaxScreenHeight = mRow * mImgHeight;
            }
        }
    }

    /**
     * Moves the centre opposite to the delta and clamps it into the grid; a delta x of 150 from a
     * centre x of 100 gives -50, clamped to 0. No repaint happens here; the handler loop paints
     * the new centre on its next tick.
     */
    public void move(int x, int y) {
        mCenterX -= x;
        mCenterY -= y;
        if (mCenterX < 0) {
            mCenterX = 0;
        }
        if (mCenterY < 0) {
            mCenterY = 0;
        }
        // A centre above the bound becomes the bound minus one, while a centre exactly at the
        // bound is kept.
        if (mCenterX > mMaxScreenWidth) {
            mCenterX = mMaxScreenWidth - 1;
        }
        if (mCenterY > mMaxScreenHeight) {
            mCenterY = mMaxScreenHeight - 1;
        }
        Log.v("CLDLOG", "x:" + x + ";y:" + y + ";mCenterX:" + mCenterX + ";mCenterY:" + mCenterY + ";mLastDrawCenterX:"
                + mLastDrawCenterX + ";mLastDrawCenterY:" + mLastDrawCenterY + ";mMinDrawDistanceX:" + mMinDrawDistanceX
                + ";mMinDrawDistanceY:" + mMinDrawDistanceY);
    }

    private void doDraw() {
        Log.v("CLDLOG", "doDraw");
        mLastDrawCenterX = mCenterX;
        mLastDrawCenterY = mCenterY;
        draw();
    }

    /**
     * Paints straight onto the holder's canvas; the window's top-left corner maps to the canvas
     * origin.
     */
    private void draw() {
        Canvas c = mHolder.lockCanvas();
        // no surface to draw on (e.g. already destroyed)
        if (c == null) {
            return;
        }
        c.drawColor(Color.WHITE);// 清屏

        int num = mListPng.size();
        int left = mCenterX - mScreenWidth / 2;
        int top = mCenterY - mScreenHeight / 2;
        int right = mCenterX + mScreenWidth / 2;
        int bottom = mCenterY + mScreenHeight / 2;
        // Near the top or left edge the window is shifted rather than cut: with a 3240-wide window
        // and centre x 500, left is -1120, so it becomes 0 and right becomes 3240.
        if (left < 0) {
            right = mScreenWidth;
            left = 0;
        }
        if (top < 0) {
            bottom = mScreenHeight;
            top = 0;
        }

        for (int i = 0; i < num; i++) {
            Bitmap bitmap = null;
            WeakReference<Bitmap> ref = mBitmaps.get(i);
            // A missing or cleared reference means the tile is decoded again from its bytes and
            // re-cached; tiles without bytes are skipped.
            if (null == ref || null == ref.get()) {
                byte[] png = mListPng.get(i).pngData;

                if (null == png) {
                    continue;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inPurgeable = true;
                bitmap = BitmapFactory.decodeByteArray(png, 0, png.length, opts);
                mBitmaps.put(i, new WeakReference<Bitmap>(bitmap));
                Log.v("CLDLOG", "decode bitmap");
            } else {
                bitmap = ref.get();
            }

            // Tile rectangle in scaled map coordinates; e.g. index 4 with 1000-pixel-wide tiles at
            // scale 1.5 is row 1, column 1, spanning x 1500 to 3000.
            final int i_row = i / mColumn;
            final int i_column = i % mColumn;
            // 加载的图片大小按原比例
            int pic_left = (int) (mImgWidth * mScale * i_column);
            int pic_top = (int) (mImgHeight * mScale * i_row);
            int pic_right = (int) (mImgWidth * mScale * (i_column + 1));
            int pic_bottom = (int) (mImgHeight * mScale * (i_row + 1));
            Log.v("CLDLOG", "row:" + i_row + ";column:" + i_column + ";left:" + pic_left + ";top:" + pic_top + ";width:"
                    + pic_right + ";height:" + pic_bottom + ";mLeft" + left + ";mTop:" + top + ";mRight:" + right
                    + ";mBottom:" + bottom);
            // Tiles wholly outside the window are skipped; because the comparisons are strict, a
            // tile that only touches the window edge is still drawn.
            if (pic_left > right || pic_top > bottom || pic_right < left || pic_bottom < top) {
                continue;
            }
            Log.v("CLDLOG", "draw row:" + i_row + ";column:" + i_column);
            RectF rectd = new RectF();
            // Subtracting the window's top-left corner turns map coordinates into canvas
            // coordinates; width and height come from the scaled float size, not the truncated
            // integer edges.
            rectd.left = pic_left - left;
            rectd.top = pic_top - top;
            rectd.right = rectd.left + mImgWidth * mScale;
            rectd.bottom = rectd.top + mImgHeight * mScale;
            // A null source rect draws the whole bitmap, scaled into the destination.
            c.drawBitmap(bitmap, null, rectd, mPaint);
        }
        mHolder.unlockCanvasAndPost(c);
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {

        // Starts the fling thread, paints once, then starts the 10 ms redraw loop;
        // surfaceDestroyed stops both.
        touch.start();
        doDraw();
        mHandler.sendEmptyMessageDelayed(MSG_DRAW, 10);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Of this class's GestureDetector callbacks, only onFling returns true, so the detector
        // consumes an event only when it reports a fling; the scale detector and Touch then never
        // see that event.
        if (gestureDectector.onTouchEvent(event))
            return true;
        scaleGestureDetector.onTouchEvent(event);
        final int action = event.getAction();
        // Masking removes the pointer index so that multi-touch events match on their type alone.
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            return touch.down(event);
        }
        case MotionEvent.ACTION_MOVE: {
            if (scaleGestureDetector.isInProgress()) {// 缩放时不做移动
                break;
            }
            if (System.currentTimeMillis() - lastScaleTime < SCALE_MOVE_GUARD) {// 缩放结束后保护期内不移动
                break;
            }
            return touch.move(event);
        }
        case MotionEvent.ACTION_UP: {
            return touch.up(event);
        }
        case MotionEvent.ACTION_CANCEL: {
            return touch.cancel(event);
        }
        }

        // Other actions, such as a second pointer going down or up, and moves held back during or
        // after scaling, fall through to the default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * Touch and fling state shared by the UI thread and TouchThread; state changes that must not
     * interleave are made while synchronized on the Touch instance.
     */
    class Touch {

        TouchThread touchThread;
        TouchState state = TouchState.UNTOUCHED;
        final Point viewDown = new Point(0, 0); // 最后触摸时的坐标
        final Point viewportOriginAtDown = new Point(0, 0); // 最后触摸时的窗口左上角坐标
        final Scroller scroller;

        /**
         * The scroller's fling bounds run from 0 to scene size minus view size on each axis.
         */
        Point fling_viewOrigin = new Point();
        Point fling_viewSize = new Point();
        Point fling_sceneSize = new Point();

        Touch(Context context) {
            scroller = new Scroller(context);
        }

        /**
         * A new thread is created on each call, so start can run again after stop has cleared
         * touchThread.
         */
        void start() {
            touchThread = new TouchThread(this);
            touchThread.setName("touchThread");
            touchThread.start();
        }

        /**
         * Clears the flag, interrupts the thread and joins it, retrying whenever the join is
         * interrupted, so it returns only once the thread has ended; calling it from the touch
         * thread itself would make join wait forever.
         */
        void stop() {
            touchThread.setRunning(false);
            touchThread.interrupt();
            boolean retry = true;
            while (retry) {
                try {
                    touchThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
            touchThread = null;
        }

        /**
         * The scroller starts from fling_viewOrigin with negated velocities, so a swipe to the
         * right moves the origin toward smaller x; the touch thread is then interrupted out of its
         * idle sleep in CldTask.sleep.
         */
        boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            synchronized (this) {
                state = TouchState.START_FLING;
                scroller.fling(fling_viewOrigin.x, fling_viewOrigin.y, (int) -velocityX, (int) -velocityY, 0,
                        fling_sceneSize.x - fling_viewSize.x, 0, fling_sceneSize.y - fling_viewSize.y);
                if (touchThread != null) {
                    touchThread.interrupt();
                }
            }
            return true;
        }

        /**
         * Records the touch point and sets viewportOriginAtDown to (0, 0), since a new Point
         * starts at the origin; any fling state is replaced by IN_TOUCH.
         */
        boolean down(MotionEvent event) {
            synchronized (this) {
                state = TouchState.IN_TOUCH;
                viewDown.x = (int) event.getX();
                viewDown.y = (int) event.getY();
                Point vpOriginat = new Point();
                viewportOriginAtDown.set(vpOriginat.x, vpOriginat.y);
                return true;
            }
        }

        /**
         * Only calls invalidate while IN_TOUCH; the map centre is not changed here.
         */
        boolean move(MotionEvent event) {
            if (state == TouchState.IN_TOUCH) {
                invalidate();
            }
            return true;
        }

        /**
         * Only IN_TOUCH falls back to UNTOUCHED; a fling state is left for TouchThread to finish.
         */
        boolean up(MotionEvent event) {
            if (state == TouchState.IN_TOUCH) {
                state = TouchState.UNTOUCHED;
            }
            return true;
        }

        boolean cancel(MotionEvent event) {
            if (state == TouchState.IN_TOUCH) {
                state = TouchState.UNTOUCHED;
            }
            return true;
        }

        class TouchThread extends Thread {
            boolean running = false;
            final Touch touch;

            TouchThread(Touch t) {
                touch = t;
            }

            void setRunning(boolean b) {
                running = b;
            }

            public void run() {
                for (running = true; running;) {
                    // State is first read without the lock; the START_FLING to IN_FLING switch is
                    // re-checked under the lock, so it cannot overwrite a down or fling that ran
                    // in between.
                    if (touch.state == TouchState.START_FLING || touch.state == TouchState.IN_FLING) {
                        synchronized (touch) {
                            if (touch.state == TouchState.START_FLING) {
                                touch.state = TouchState.IN_FLING;
                            }
                        }
                        if (touch.state == TouchState.IN_FLING) {
                            // Advances the scroller to the current time; once it has finished, the
                            // state returns to UNTOUCHED.
                            scroller.computeScrollOffset();
                            if (scroller.isFinished()) {
                                synchronized (touch) {
                                    touch.state = TouchState.UNTOUCHED;
                                    CldTask.sleep(5);
                                }
                            }
                        }
                    } else {
                        // With nothing to scroll the thread sleeps with Integer.MAX_VALUE as the
                        // argument; fling and stop interrupt it.
                        CldTask.sleep(Integer.MAX_VALUE);
                    }
                    if (!running) {
                        return;
                    }
                }
            }
        }
    }

    class DrawThread extends Thread {
        private boolean running = false;
        private SurfaceHolder surfaceHolder;

        public DrawThread(SurfaceHolder surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            while (running) {
                CldTask.sleep(5);
                Canvas canvas = null;
                try {
                    canvas = surfaceHolder.lockCanvas();
                    if (canvas != null) {
                        synchronized (surfaceHolder) {
                            draw();
                        }
                    }
                } finally {
                    if (canvas != null) {
                        // 释放canvas
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    enum TouchState {
        UNTOUCHED, // 未给任何触摸信号
        IN_TOUCH, // 发生触摸时，正在跟随触摸移动
        START_FLING, // 触摸事件中如果发现快速移动，标记为进入FLING状态
        IN_FLING, // 如果尝试FLING成功，则标记为拖动完成后的惯性滚动状态
    }

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that constructs
     * the view; each MSG_DRAW first removes any other pending copies, then paints and schedules
     * the next copy 10 ms later, so at most one stays pending.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DRAW) {
                mHandler.removeMessages(MSG_DRAW);
                doDraw();
                mHandler.sendEmptyMessageDelayed(MSG_DRAW, 10);
            }
        }
    };

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return touch.fling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * A factor of 1.2 on a scale of 1.0 gives 1.2, which enlarges every drawn tile by a fifth on
     * the next handler repaint.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private PointF screenFocus = new PointF();

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            if (factor != 0 && factor != 1) {
                mScale *= factor;
                screenFocus.set(detector.getFocusX(), detector.getFocusY());
                invalidate();
            }
            // Stamped on every onScale call, including those with factor 1, so the move guard
            // keeps restarting for as long as the pinch goes on.
            lastScaleTime = System.currentTimeMillis();
            return true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // The redraw loop is stopped first, then the touch thread if it was started.
        mHandler.removeMessages(MSG_DRAW);
        if (touch.touchThread != null) {
            touch.stop();
        }
    }
}
