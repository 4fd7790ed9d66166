/*
 * Draws an animated ring that grows outward from a center point and starts again near the middle.
 * A Handler loop runs every 100 ms, adding 4 to floatRadius and requesting a redraw. onDraw paints
 * a thin ring at floatRadius modulo waveInterval, plus a thick band inside it. init derives the
 * center and the maximum radius from the given or measured size and starts the loop; stop cancels
 * it on detach or focus loss, and regaining focus runs init again.
 */
package com.belbetra.cm.util.speach;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class SpeachCircleView extends View {

	private float mWidth = 0; // 视图宽度
	private float mHeight = 0; // 视图高度

	private int MINRADIUS = 50; // 最小半径
	private float floatRadius = MINRADIUS; // 波动半径
	/**
	 * Stays -1 until init runs; onDraw draws nothing while it is at or below zero.
	 */
	private float maxRadius = -1; // 最大半径 = min(mWidth , mHeight) / 2
	private Paint mLinePaint; // 波纹画笔
	private Paint mSolidPaint; // 多层波纹的实体画笔
	/**
	 * Guards start so that only one chain of delayed messages runs at a time.
	 */
	private volatile boolean started = false;

	private int waveColor = Color.parseColor("#00A11F"); // 波纹颜色
	private int waveInterval = 140; // 相邻波纹之间的间隔
	private boolean centerAlign = true;
	private float bottomMargin = 0;
	private boolean fillCircle = true;

	private float centerX; // 中心X坐标
	private float centerY; // 中心Y坐标
	private final int TYPE_DRAW = 1000; // 绘图消息code
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what != TYPE_DRAW) {
				return;
			}
			Log.v("CLDLOG", "onDraw handleMessage");

			// At most one redraw tick stays queued.
			mHandler.removeMessages(TYPE_DRAW);
			// When the radius passes the maximum it wraps; with maxRadius 300 and interval 140 it
			// becomes 300 % 140 = 20, then is raised to the floor of 50.
			floatRadius += 4;
			if (floatRadius > maxRadius) {
				floatRadius = maxRadius % waveInterval;
			}

			if (floatRadius < MINRADIUS) {
				floatRadius = MINRADIUS;
			}

			postInvalidate();
			mHandler.sendEmptyMessageDelayed(TYPE_DRAW, 100);
		}
	};

	public SpeachCircleView(Context context) {
		this(context, null);
	}

	public SpeachCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpeachCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	/**
	 * Explicit size and center; zero values are filled in by init, which also starts the loop
	 * unless it is already running.
	 */
	public void setWidthHeight(int width, int height, int cX, int cY) {
		mWidth = width;
		mHeight = height;
		centerX = cX;
		centerY = cY;
		init();
	}

	/**
	 * @Description 初始化画笔对象
	 */
	private void initView() {
		mLinePaint = new Paint();
		mSolidPaint = new Paint();
	}

	/**
	 * @Description 设置画笔属性
	 */
	private void init() {

		// Without an explicit size the measured size is used; before layout this is still 0, so
		// maxRadius becomes 0 and onDraw skips drawing.
		if (mWidth == 0) {
			mWidth = getWidth();
		}
		if (mHeight == 0) {
			mHeight = getHeight();
		}
		Log.v("CLDLOG", "init mWidth:" + mWidth + ";mHeight:" + mHeight);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStrokeWidth(1f);
		mLinePaint.setStyle(Style.STROKE);
		mLinePaint.setColor(waveColor);

		if (fillCircle) {
			mSolidPaint.setStyle(Style.STROKE);
			mSolidPaint.setStrokeWidth(waveInterval);
			mSolidPaint.setColor(waveColor);
		}

		// 重新设置一些属性
		if (centerX == 0 || centerY == 0) {
			centerX = mWidth / 2;
			if (centerAlign) {
				centerY = mHeight / 2;
			} else {
				centerY = mHeight - bottomMargin;
			}
		}

		if (mWidth >= mHeight) {
			maxRadius = mHeight / 2;
		} else {
			maxRadius = mWidth / 2;
		}

		// init recomputes maxRadius, so a value from setMaxRadius lasts only until the next init.
		floatRadius = maxRadius % waveInterval;

		if (floatRadius < MINRADIUS) {
			floatRadius = MINRADIUS;
		}

		start();
	}

	/**
	 * @Description 开启视图重绘
	 */
	public void start() {
		if (!started) {
			started = true;
			mHandler.sendEmptyMessageDelayed(TYPE_DRAW, 100);
		}
	}

	/**
	 * @Description 停止视图重绘 
	 */
	public void stop() {
		started = false;
		mHandler.removeMessages(TYPE_DRAW);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Log.v("CLDLOG", "onDraw maxRadius:" + maxRadius);
		if (maxRadius <= 0) {
			return;
		}

		// Example with interval 140: floatRadius 260 gives a ring at 120 and a band center at 50,
		// which is not above MINRADIUS, so only the thin ring is drawn; the band's stroke width
		// equals waveInterval.
		float actualRadius = floatRadius % waveInterval;
		Log.v("CLDLOG", "onDraw radius:" + actualRadius + ";floatRadius:"
				+ floatRadius + ";waveInterval:" + waveInterval);

		float solidRadius = actualRadius - waveInterval * 0.5f;

		// 画实体圆环
		if (fillCircle && solidRadius > MINRADIUS) {
			canvas.drawCircle(centerX, centerY, solidRadius, mSolidPaint);
			Log.v("CLDLOG", "onDraw drawCircle 1111");
		}
		// 画当前层
		canvas.drawCircle(centerX, centerY, actualRadius, mLinePaint);
		Log.v("CLDLOG", "onDraw drawCircle 2222");
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Regaining focus reruns init, which reapplies the paint settings and restarts the loop.
		if (hasWindowFocus) {
			init();
		} else {
			stop();
		}
	}

	public void setMaxRadius(float maxRadius) {
		this.maxRadius = maxRadius;
	}

	/**
	 * Color and interval changes reach the paints only on the next init.
	 */
	public void setWaveColor(int waveColor) {
		this.waveColor = waveColor;
	}

	public void setWaveInterval(int waveInterval) {
		this.waveInterval = waveInterval;
	}
	public void setCenterAlign(boolean centerAlign) {
		this.centerAlign = centerAlign;
	}
}
