/*
 * Draws a rounded, pill-shaped status button whose content depends on a five-value state held in
 * talkieState. Callers size it with setParams before it is laid out, because onMeasure (for
 * AT_MOST specs) and every draw routine use the width and height fields rather than the measured
 * size. setState, startGrab and startSpeeking change the state and invalidate. onDraw then picks
 * the matching draw routine and starts or stops two timers: the ValueAnimator, which runs only in
 * SPEEKING, and the MSG_RECORD tick, which runs only in TALKING. These timers choose the animation
 * frame in drawSpeeking and drawTalking.
 */
package com.belbetra.cm.ui.travel.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cld.navi.mainframe.R;

import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;

public class CldTalkidView extends View {

    /**
     * Selects which draw routine onDraw runs. SPEEKING is the only state that keeps the animator
     * running and shows the head image and name, and TALKING is the only one that keeps the
     * MSG_RECORD tick alive.
     */
    public enum TalkieState {
        WAIT,
        UPLOADING,
        TALKING,
        UPLOADFAIL,
        SPEEKING
    }

    /**
     * Each MSG_WHAT message adds 6 to rotateAngel and reposts itself 5 ms later, so the loop keeps
     * running until stopScan removes it.
     */
    private static final int MSG_WHAT = 10086;
    private static final int MSG_RECORD = 10096;
    private static final int DELAY_TIME = 5;

    /**
     * width starts at 0, so until setParams runs, an AT_MOST measurement gives a zero-wide view.
     */
    int width = 0;
    int height = 112;

    /**
     * Corner radius of the background, half the height, so both ends of the pill are fully round.
     * setParams recomputes it.
     */
    int circle = 112 / 2;

    /**
     * Side of the square bitmap that getCircleBitmap produces. setParams sets it to the height
     * minus 6 dp, which leaves about 3 dp above and below a vertically centred avatar.
     */
    int headImageCircle = 112;

    int textSize = 65;

    int waitTextSzie = 65;
    int grabTextSize = 24;
    int nameTextSize = 24;

    /**
     * Inset of the inner rounded rect inside the outer one, which forms the border ring. It stays
     * 0 until setParams, in which case the inner rect fully covers the outer one.
     */
    int strokeWidth = 0;
    int circleWidth = 0;
    /**
     * Every onDraw branch sets this to width, so (width - mHalfWidth) / 2 is 0 and both
     * backgrounds span the full width.
     */
    int mHalfWidth = 0;

    Bitmap headImageBitmap;
    String headImage;
    String userName = "";

    public boolean isScaleDone = false;

    private int rotateAngel = 0;

    /**
     * Advanced by MSG_RECORD. drawTalking picks its frame from recordIndex % 4, so for example 5
     * gives 1 and shows talking2.
     */
    private int recordIndex = 1;

    Shader mSweepGradient;
    Matrix matrix;

    Paint paint;
    Paint textPaint;
    Paint linePaint;
    Paint loadPaint;
    Paint okPaint;
    DashPathEffect effect;
    public CldTalkidView.TalkieState talkieState = CldTalkidView.TalkieState.WAIT;


    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the view.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_WHAT:
                rotateAngel += 6;
                postInvalidate();
                mHandler.sendEmptyMessageDelayed(MSG_WHAT, 5);
                break;
            // Unlike MSG_WHAT, this message does not repost itself. The next tick is scheduled
            // when onDraw calls startRecord in TALKING, so the cycle is redraw, 500 ms wait,
            // increment, redraw, and it stops once onDraw sees another state and calls stopRecord.
            case MSG_RECORD:
                recordIndex++;
                CldLog.i("clp", "MSG_RECORD");
                postInvalidate();
                break;
            }
        }
    };

    public CldTalkidView(Context context) {
        super(context);
        initView(context);
    }

    public CldTalkidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CldTalkidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Creates the paints once. Draw routines change textPaint's size and alignment, so each
     * routine sets both again before measuring text.
     */
    private void initView(Context context) {
        mSweepGradient = new SweepGradient(0, 0, Color.parseColor("#aa0000ff"), Color.parseColor("#aaff0000"));
        matrix = new Matrix();
        paint = new Paint();
        paint.setColor(Color.argb(230, 0x10, 0xb6, 0x4d));
        paint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(1f);

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#64CF8B"));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(1f);

        okPaint = new Paint();
        okPaint.setStrokeWidth(5f);
        okPaint.setColor(Color.WHITE);
        okPaint.setStyle(Paint.Style.STROKE);

        loadPaint = new Paint();
        loadPaint.setStrokeWidth(5f);
        loadPaint.setColor(Color.WHITE);
        loadPaint.setStyle(Paint.Style.STROKE);

        // Emits values 1 to 4 each second and repeats forever, invalidating on each update.
        // drawSpeeking maps 2 and 3 to their own frames and anything else to the first frame.
        mValueAnimator = ValueAnimator.ofInt(1, 4);
        mValueAnimator.setDuration(1000);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    ValueAnimator mValueAnimator;
    int value;

    /**
     * Must run before layout and drawing, since only here do the dp-based sizes get their real
     * values. For example, at density 2 with h = 100: strokeWidth is 6, the text sizes are 24, 38
     * and 28, circle is 50 and headImageCircle is 88.
     */
    public void setParams(int w, int h) {
        width = w;
        height = h;
        circle = height / 2;
        strokeWidth = dip2px(this.getContext(), 3);
        grabTextSize = dip2px(this.getContext(), 12);
        waitTextSzie = dip2px(this.getContext(), 19);
        nameTextSize = dip2px(this.getContext(), 14);
        circleWidth = 7;
        headImageCircle = h - dip2px(this.getContext(), 6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Leaving SPEEKING cancels the animator and drops the head image and bitmap, so a later
        // startSpeeking needs a fresh download. Drawing in SPEEKING starts the animator if it is
        // idle.
        if (talkieState != TalkieState.SPEEKING) {
            if (mValueAnimator != null && mValueAnimator.isRunning()) {
                mValueAnimator.cancel();

            }
            headImage = "";
            headImageBitmap = null;

        } else {
            if (mValueAnimator != null && !mValueAnimator.isRunning()) {
                mValueAnimator.start();
            }
        }

        // Clears any pending tick whenever the state is not TALKING. The TALKING branch below
        // schedules the next tick only after drawing.
        if(talkieState != TalkieState.TALKING) {
            stopRecord();
        }
        if (talkieState == TalkieState.WAIT) {
            mHalfWidth = width;
            drawWaiting(canvas);
        } else if (talkieState == TalkieState.UPLOADING) {
            mHalfWidth = width;
            drawCircleGrab(canvas);
        } else if (talkieState == TalkieState.TALKING) {
            mHalfWidth = width;
            drawTalking(canvas);
            startRecord();
        } else if (talkieState == TalkieState.UPLOADFAIL) {
            mHalfWidth = width;
            drawGrabFail(canvas);
        } else if (talkieState == TalkieState.SPEEKING) {
            mHalfWidth = width;
            drawSpeeking(canvas);
        }
    }

    /**
     * Resets textPaint to fully opaque. Any head bitmap is cleared on the next onDraw if the new
     * state is not SPEEKING.
     */
    public void setState(CldTalkidView.TalkieState state) {
        talkieState = state;
        textPaint.setAlpha(255);
        this.invalidate();
    }

    public CldTalkidView.TalkieState getState() {
        return talkieState;
    }

    /**
     * Sets the state directly, so textPaint alpha is not reset here. The image request is
     * asynchronous, and onResponse only stores the clipped bitmap without invalidating. The bitmap
     * shows up on a later redraw, which the animator triggers every update while SPEEKING. Until
     * then, or if the request fails, drawSpeeking draws default_head.
     */
    public void startSpeeking(String head, String name) {
        this.talkieState = CldTalkidView.TalkieState.SPEEKING;
        this.headImage = head;
        CldHttpClient.getImage(head, new CldResponse.ICldResponse<Bitmap>() {

            @Override
            public void onResponse(Bitmap b) {
                if (b != null) {
                    headImageBitmap = getCircleBitmap(b);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onGetReqKey(String reqKey) {

            }
        });
        this.formateName(name);
        this.invalidate();
    }

    /**
     * Paints an opaque square with corner radius half its side (a circle). Then, with SRC_IN, it
     * draws the whole source scaled into that square, so only source pixels over the circle
     * remain. The source is stretched to the square whatever its aspect ratio. A null input
     * returns null, and any exception returns the unclipped source.
     */
    public Bitmap getCircleBitmap(Bitmap resourceBitmap) {
        if (resourceBitmap == null) {
            return null;
        }
        try {
            Bitmap output = Bitmap.createBitmap(headImageCircle, headImageCircle, Bitmap.Config.ARGB_8888);// 新建一个长宽为目标尺寸的画布
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, headImageCircle, headImageCircle);
            final RectF rectF = new RectF(new Rect(0, 0, headImageCircle, headImageCircle));
            paint.setAntiAlias(true); // 去锯齿
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1);
            canvas.drawRoundRect(rectF, headImageCircle / 2, headImageCircle / 2, paint);

            // keep only the part of the source that lies inside the circle
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(resourceBitmap, new Rect(0, 0, resourceBitmap.getWidth(), resourceBitmap.getHeight()), rect, paint);
            return output;
        } catch (Exception e) {
            return resourceBitmap;
        }
    }

    /**
     * A null or empty name is replaced by a fixed default name. Width is measured with a paint set
     * to nameTextSize, the size drawSpeeking uses.
     */
    private void formateName(String name) {
        if (TextUtils.isEmpty(name)) {
            name = "新队友";
        }

        Paint p = new Paint();
        p = new Paint();
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL);
        p.setTextSize(nameTextSize);
        p.setTextAlign(Paint.Align.CENTER);
        // Maximum name width: 58 dp.
        float acitual = dip2px(this.getContext(), 40 + 18);

        // shorten the name with "..." until it fits the available width
        for (int i = name.length() - 1; i >= 0; i--) {
            if (i == name.length() - 1) {
                if (!(p.measureText(name) > acitual)) {
                    this.userName = name;
                    break;
                }
            } else {
                String sub = name.substring(0, i);
                if (!(p.measureText(sub + "...") > acitual)) {
                    this.userName = sub + "...";
                    break;
                }
            }
        }
    }

    /**
     * Centres the icon and the text together as one group. For example, with width 300, icon width
     * 40 and text width 120, pad is 70: the icon is drawn at x 70 and the left-aligned text starts
     * at 110.
     */
    public void drawWaiting(Canvas canvas) {

        drawNormalBg(canvas);
        Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.wait_click);
        pic.getHeight();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(waitTextSzie);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        float len = textPaint.measureText("点击说话");
        float pad = (width - (len + pic.getWidth())) / 2;
        canvas.drawBitmap(pic, pad, (height - pic.getHeight()) / 2, null);

        // The baseline is height / 2 - (top + bottom) / 2, which centres the glyph box. With
        // height 100, top -30 and bottom 8, it comes to 50 + 15 - 4 = 61.
        canvas.drawText("点击说话", pad + pic.getWidth(), (int) (height / 2 - top / 2 - bottom / 2), textPaint);
    }

    /**
     * Draws the animated icon 15 dp from the left and two text lines starting at 49 dp.
     */
    public void drawTalking(Canvas canvas) {
        drawNormalBg(canvas);
        Bitmap pic = null;
        if (recordIndex % 4 == 1) {
            pic = BitmapFactory.decodeResource(getResources(), R.drawable.talking2);
        } else if (recordIndex % 4 == 2) {
            pic = BitmapFactory.decodeResource(getResources(), R.drawable.talking3);
        } else if (recordIndex % 4 == 3) {
            pic = BitmapFactory.decodeResource(getResources(), R.drawable.talking4);
        } else {
            pic = BitmapFactory.decodeResource(getResources(), R.drawable.talking1);
        }
        pic.getHeight();
        canvas.drawBitmap(pic, dip2px(this.getContext(), 15), (height - pic.getHeight()) / 2, null);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(grabTextSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        int pad = dip2px(this.getContext(), 2);

        float line_height = fontMetrics.bottom - fontMetrics.top;

        // The two-line block is two line heights plus a 2 dp gap. It is centred vertically, and
        // each baseline sits at its line's centre plus the same centring offset used in
        // drawWaiting.
        float allContentHeight = line_height * 2 + pad;
        canvas.drawText("点击屏幕任意", dip2px(this.getContext(), 49) , (height - allContentHeight) / 2 + line_height / 2 - top / 2 - bottom / 2, textPaint);
        canvas.drawText("区域退出对讲", dip2px(this.getContext(), 49), (height - allContentHeight) / 2 + line_height * 3 / 2 + pad - top / 2 - bottom / 2, textPaint);
    }

    public void drawGrabFail(Canvas canvas) {
        drawNormalBg(canvas);
        Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.grab_fail);
        pic.getHeight();
        canvas.drawBitmap(pic, dip2px(this.getContext(), 15), (height - pic.getHeight()) / 2, null);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(grabTextSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        float len1 = textPaint.measureText("发送失败");
        float len2 = textPaint.measureText("请重新尝试");

        int pad = dip2px(this.getContext(), 2);
        float line_height = fontMetrics.bottom - fontMetrics.top;

        float allContentHeight = line_height * 2 + pad;
        // Shifted right by half the width difference, so the shorter first line sits centred over
        // the second.
        canvas.drawText("发送失败", dip2px(this.getContext(), 49) + (len2 - len1) / 2, (height - allContentHeight) / 2 + line_height / 2 - top / 2 - bottom / 2, textPaint);
        canvas.drawText("请重新尝试", dip2px(this.getContext(), 49), (height - allContentHeight) / 2 + line_height * 3 / 2 + pad - top / 2 - bottom / 2, textPaint);

    }

    public void drawSpeeking(Canvas canvas) {
        drawNormalBg(canvas);

        Bitmap pic = null;
        if (value == 2) {
            pic = BitmapFactory.decodeResource(getResources(), R.drawable.speek_voice_two);
        } else if (value == 3) {
            pic = BitmapFactory.decodeResource(getResources(), R.drawable.speek_voice_three);
        } else {
            pic = BitmapFactory.decodeResource(getResources(), R.drawable.speek_voice_one);
        }
        // Right-aligns the voice frame 2 dp from the right edge.
        canvas.drawBitmap(pic, width - pic.getWidth() - dip2px(this.getContext(), 2), (height - pic.getHeight()) / 2, null);

        if (headImageBitmap == null) {
            headImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_head);
        }
        // The head image sits 3 dp from the left edge and is vertically centred using its own
        // height.
        canvas.drawBitmap(headImageBitmap, dip2px(this.getContext(), 3), (height - headImageBitmap.getHeight()) / 2, null);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(grabTextSize);
        // The vertical offset comes from metrics taken at grabTextSize, and the name is then drawn
        // at nameTextSize.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;

        textPaint.setTextSize(nameTextSize);
        if (!TextUtils.isEmpty(userName)) {
            // With CENTER alignment, this x is the name's centre: 40 dp past the head image's
            // right side.
            canvas.drawText(userName, headImageBitmap.getWidth() + dip2px(this.getContext(), 40), height / 2 - top / 2 - bottom / 2, textPaint);
        }

        int pc_h = dip2px(this.getContext(), 24);
        // Vertical divider, 24 dp tall and centred, drawn 3 dp left of the voice frame's width,
        // which is 1 dp left of the frame's left edge.
        canvas.drawLine(width - pic.getWidth() - dip2px(this.getContext(), 3), (height - pc_h) / 2, width - pic.getWidth() - dip2px(this.getContext(), 3), (height - pc_h) / 2 + pc_h, linePaint);

    }

    /**
     * Same icon-and-text layout as drawWaiting, drawn on the grey background.
     */
    public void drawCircleGrab(Canvas canvas) {
        drawDisableBg(canvas);
        Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.wait_click);
        pic.getHeight();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(waitTextSzie);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        float len = textPaint.measureText("点击说话");
        float pad = (width - (len + pic.getWidth())) / 2;
        canvas.drawBitmap(pic, pad, (height - pic.getHeight()) / 2, null);
        canvas.drawText("点击说话", pad + pic.getWidth(), (int) (height / 2 - top / 2 - bottom / 2), textPaint);
    }

    public void startScan() {
        // Removing any pending message before sending keeps a single loop running, even if
        // startScan is called repeatedly.
        mHandler.removeMessages(MSG_WHAT);
        mHandler.sendEmptyMessage(MSG_WHAT);
    }

    public void stopScan() {
        mHandler.removeMessages(MSG_WHAT);
    }
    public void startRecord(){
        // onDraw calls this on every TALKING frame. Each call pushes the tick back to a full 500
        // ms, so redraws that come more often than that keep recordIndex from advancing.
        mHandler.removeMessages(MSG_RECORD);
        mHandler.sendEmptyMessageDelayed(MSG_RECORD, 500);
    }
    public void stopRecord(){
        mHandler.removeMessages(MSG_RECORD);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDetachedFromWindow() {
        // onDraw starts the animator again when the view is drawn in SPEEKING after reattaching.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void startGrab() {
        // Enters UPLOADING without the alpha reset that setState applies.
        talkieState = TalkieState.UPLOADING;
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpec = MeasureSpec.getSize(widthMeasureSpec);
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);

        int hSpec = MeasureSpec.getSize(heightMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int measureWidth = 0;
        int measureHeight = 0;

        // For AT_MOST (wrap_content), the size set by setParams is used even if the parent offers
        // less. EXACTLY and UNSPECIFIED take the spec size. For example, setParams(300, 100) with
        // wrap_content on both axes measures as 300 by 100.
        if (wSpecMode == MeasureSpec.AT_MOST) {
            measureWidth = width;

        } else {
            measureWidth = wSpec;
        }

        if (hSpecMode == MeasureSpec.AT_MOST) {
            measureHeight = height;
        } else {
            measureHeight = hSpec;
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * Draws a translucent outer pill (alpha 76) and an inner pill (alpha 230) inset by
     * strokeWidth. The inner radius is circle - strokeWidth so both curves stay concentric: at
     * height 100 and stroke 6, the inner rect is 88 tall with radius 44, which is exactly half its
     * height.
     */
    private void drawNormalBg(Canvas canvas) {
        RectF rectF = new RectF();
        rectF.left = (width - mHalfWidth) / 2;
        rectF.top = 0;
        rectF.right = width - (width - mHalfWidth) / 2;
        rectF.bottom = height;
        paint.setColor(Color.argb(76, 10, 180, 72));
        canvas.drawRoundRect(rectF, circle, circle, paint);

        RectF rectF1 = new RectF();
        rectF1.left = strokeWidth + (width - mHalfWidth) / 2;
        rectF1.top = strokeWidth;
        rectF1.right = -strokeWidth + width - (width - mHalfWidth) / 2;
        rectF1.bottom = -strokeWidth + height;
        paint.setColor(Color.argb(230, 0x10, 0xb6, 0x4d));
        canvas.drawRoundRect(rectF1, circle - strokeWidth, circle - strokeWidth, paint);
    }

    /**
     * Same geometry as drawNormalBg, in grey.
     */
    private void drawDisableBg(Canvas canvas) {
        RectF rectF = new RectF();
        rectF.left = (width - mHalfWidth) / 2;
        rectF.top = 0;
        rectF.right = width - (width - mHalfWidth) / 2;
        rectF.bottom = height;
        paint.setColor(Color.argb(76, 164, 164, 164));
        canvas.drawRoundRect(rectF, circle, circle, paint);

        RectF rectF1 = new RectF();
        rectF1.left = strokeWidth + (width - mHalfWidth) / 2;
        rectF1.top = strokeWidth;
        rectF1.right = -strokeWidth + width - (width - mHalfWidth) / 2;
        rectF1.bottom = -strokeWidth + height;
        paint.setColor(Color.argb(230, 164, 164, 164));
        canvas.drawRoundRect(rectF1, circle - strokeWidth, circle - strokeWidth, paint);
    }


    public static int dip2px(Context context, float value) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5, which truncates to 5.
        return (int) (value * density + 0.5f);
    }

}
