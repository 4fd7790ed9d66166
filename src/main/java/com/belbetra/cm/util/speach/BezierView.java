/*
 * Draws an animated waveform of three mirrored pairs of quadratic-curve waves, whose peaks swell
 * toward the horizontal middle and fade to zero at the edges. onLayout records the size, derives
 * the wavelength from the height and resets the phases. onDraw builds each wave with getPoints and
 * setPath, shifts the two phases in opposite directions and posts the next frame 10 ms later, so
 * the view keeps redrawing on its own. setAmplitude turns a 0..1 level into a pixel target, which
 * the Handler reaches in steps through mAmplitude, the value onDraw reads.
 */
package com.belbetra.cm.util.speach;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BezierView extends View {
    private static final String TAG = "BezierView";
    private int mWidth, mHeight;
    private float mAmplitude;
    /**
     * Phase shift in pixels applied to each wave per frame; field initializers may call dp2px
     * because the View superconstructor has already set up resources.
     */
    private final float SPEED = dp2px(3);
    private float mWaveLen;
    private PointF center = new PointF();
    private int mColor = Color.parseColor("#06Ec88");
    private float lineWidth = dp2px(1.5f);
    private Path mPath = new Path();
    private Paint mPaint = new Paint();

    public BezierView(Context context) {
        this(context, null);
    }

    public BezierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint.setStrokeWidth(lineWidth);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // Steps the current amplitude toward the target value until reached
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // msg.obj carries the target in pixels; each pass moves mAmplitude 5 dp toward it
                // and clamps it so it lands exactly. Example: at 10 px per 5 dp, a move from 0 to
                // 25 goes 10, 20, 25 over three passes about 8 ms apart.
                final float radio = (float) msg.obj;
                if (mAmplitude != radio) {
                    if (mAmplitude > radio) {
                        mAmplitude -= dp2px(5);
                        if (mAmplitude < radio) {
                            mAmplitude = radio;
                        }
                    } else {
                        mAmplitude += dp2px(5);
                        if (mAmplitude > radio) {
                            mAmplitude = radio;
                        }
                    }

                    // The message is posted again only while the target is still unreached, so the
                    // loop stops once mAmplitude equals it.
                    Message newMsg = handler.obtainMessage(UPDATE_AMPLITUDE, radio);
                    handler.sendMessageDelayed(newMsg, 8);
                }
                return true;
            }
        });
    }

    private final static int UPDATE_AMPLITUDE = 1;
    private Handler handler;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = right - left;
        mHeight = bottom - top;

        // The handler already exists here because the constructor ran; each layout resets the
        // target to 6% of the height (0.6 × 0.1).
        setAmplitude(0.1f);
        // Example: a 100 px tall view gets a 70 px wavelength, and its phases start at ±35.
        mWaveLen = mHeight * 0.7f;

        center.x = mWidth / 2;
        center.y = mHeight / 2;


        startL = mWaveLen / 2;
        startR = -mWaveLen / 2;

        Log.d(TAG, "mHeight = " + mHeight);
    }

    /**
     * Triangular envelope: with width 200 and A 40, K is 0.4, so x=50 gives 20, x=100 gives 40,
     * x=150 gives 40+(100-150)×0.4=20, and any x outside 0..width gives 0.
     */
    protected float getControl(float x, float A) {
        final float K = 2 * A / mWidth;
        if (x >= 0 && x <= center.x) {
            return K * x;
        } else if (x > center.x && x < center.x * 2) {
            return A + (center.x - x) * K;
        } else {
            return 0;
        }
    }

    /**
     * Places points a quarter wavelength apart, starting at center.x+startX and stepping left when
     * isL and right otherwise. They cycle through baseline, below-baseline crest (screen y grows
     * downward), baseline and above-baseline trough, each scaled by getControl at that x.
     */
    private List<PointF> getPoints(final boolean isL, final float A, final float startX) {
        List<PointF> pts = new ArrayList<>();
        final float nLen = 1.0f / 4 * (isL ? -mWaveLen : mWaveLen);
        // Example: width 200 and wavelength 70 give (int)(1.43+2)=3, so 12 points spanning 210 px,
        // enough to cover the half-width.
        final int count = (int) (mWidth / (2 * mWaveLen) + 2) * 4;

        float x = startX + center.x;
        for (int i = 0; i < count; i++) {
            PointF pf = new PointF(x, center.y);
            switch (i % 4) {
                case 0:
                    pf.y = center.y;
                    break;
                case 1:
                    pf.y += getControl(x, A);
                    break;
                case 2:
                    pf.y = center.y;
                    break;
                case 3:
                    pf.y -= getControl(x, A);
                    break;
            }
            pts.add(pf);
            x += nLen;
        }
        return pts;
    }

    /**
     * Odd-indexed points act as quadratic control points and the following even ones as end
     * points; stopping at sz-2 keeps i+1 in range. With 12 points, segments use pairs 1-2 through
     * 9-10.
     */
    private void setPath(List<PointF> pts) {
        mPath.reset();
        mPath.moveTo(center.x, center.y);
        mPath.lineTo(pts.get(0).x, pts.get(0).y);
        final int sz = pts.size();
        for (int i = 1; i < sz - 2; i += 2) {
            mPath.quadTo(pts.get(i).x, pts.get(i).y, pts.get(i + 1).x, pts.get(i + 1).y);
        }
        mPath.moveTo(pts.get(sz - 1).x, pts.get(sz - 1).y);
        mPath.close();
    }

    /**
     * Lowers alpha and raises each colour channel by the same amount, capping at 255. Example:
     * alpha 255 with light 130 becomes 125, so the higher light value draws the fainter, paler
     * pair.
     */
    private int lightColor(final int color, final int light) {
        int b0 = (color >> 24) & 0xff;
        int b1 = (color >> 16) & 0xff;
        int b2 = (color >> 8) & 0xff;
        int b3 = color & 0xff;

        b0 = b0 - light;
        b1 = b1 + light;
        b2 = b2 + light;
        b3 = b3 + light;

        return Color.argb(b0 > 255 ? 255 : b0, b1 > 255 ? 255 : b1, b2 > 255 ? 255 : b2, b3 > 255 ? 255 : b3);
    }

    private float startL, startR;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);

        // faintest pair, quarter amplitude
        mPaint.setColor(lightColor(mColor, 130));
        // The quarter- and fifth-wavelength offsets put the fainter pairs out of phase with the
        // main pair, so the three curves do not overlap.
        setPath(getPoints(true, mAmplitude / 4, startL - mWaveLen / 4));
        canvas.drawPath(mPath, mPaint);

        setPath(getPoints(false, mAmplitude / 4, startR + mWaveLen / 4));
        canvas.drawPath(mPath, mPaint);

        // lighter pair, half amplitude
        mPaint.setColor(lightColor(mColor, 60));
        setPath(getPoints(true, mAmplitude / 2, startL - mWaveLen / 5));
        canvas.drawPath(mPath, mPaint);

        setPath(getPoints(false, mAmplitude / 2, startR + mWaveLen / 5));
        canvas.drawPath(mPath, mPaint);

        // main pair, full amplitude
        mPaint.setColor(mColor);
        setPath(getPoints(true, mAmplitude, startL));
        canvas.drawPath(mPath, mPaint);

        setPath(getPoints(false, mAmplitude, startR));
        canvas.drawPath(mPath, mPaint);

        // Each phase wraps after moving one wavelength, so it stays within ±mWaveLen/2; the wave
        // pattern repeats every wavelength, which hides the jump.
        startL -= SPEED;
        if (startL < -mWaveLen / 2) startL = mWaveLen / 2;

        startR += SPEED;
        if (startR > mWaveLen / 2) startR = -mWaveLen / 2;
        // Drawing schedules its own next frame, about every 10 ms.
        postInvalidateDelayed(10);
    }

    public int dp2px(float dpVal) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics()));
    }

    public int getmColor() {
        return mColor;
    }

    /**
     * Takes effect on the next frame, because onDraw sets the paint colour from mColor each time.
     */
    public void setmColor(int mColor) {
        this.mColor = mColor;
    }

    public float getmWaveLen() {
        return mWaveLen;
    }

    /**
     * The next onLayout overwrites this with 70% of the height.
     */
    public void setmWaveLen(float mWaveLen) {
        this.mWaveLen = mWaveLen;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getmAmplitude() {
        return mAmplitude;
    }

    /**
     * Sets the value at once without animation; a pending handler step still moves it toward the
     * last target.
     */
    public void setmAmplitude(float mAmplitude) {
        this.mAmplitude = mAmplitude;
    }

    /**
     * Caps the level at 1 but sets no lower bound; the target is 60% of the height, e.g. level 0.5
     * on a 100 px view gives 30 px. Any pending step is removed first, so only the newest target
     * is pursued.
     */
    public void setAmplitude(float mAmplitude) {
        mAmplitude = mAmplitude > 1 ? 1 : mAmplitude;
        float radio = mHeight * 0.6f * mAmplitude;

        handler.removeMessages(UPDATE_AMPLITUDE);
        Message msg = handler.obtainMessage(UPDATE_AMPLITUDE, radio);
        handler.sendMessageDelayed(msg, 8);
    }
}
