/*
 * Hosts the subway map renderer and turns touch input into changes in the shared SubWayLocate
 * state. One-finger drags update touch positions, two-finger pinches set a provisional scale, and
 * a quick release starts a fling. Each change calls requestRender, and because rendering happens
 * only on request, frames are drawn only when input or the fling handler changes the state. The
 * fling handler replays the last drag delta every MSG_DELAY ms for count steps, then zeroes the
 * touch state.
 */
package com.belbetra.cm.ui.route.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * 类描述: 地铁图的OpenGL视图，处理拖动、惯性滑动和双指缩放
 */
public class SubWayGLSurfaceView extends GLSurfaceView implements View.OnTouchListener {

    /**
     * Delay in milliseconds between fling steps.
     */
    private static final int MSG_DELAY = 30;

    private static final int MSG_SCROLL = 100;

    private SubWayRender mRenderer;

    private float translateX = 0.0f;

    private float translateY = 0.0f;

    private boolean isDoubleFinger = false;

    /**
     * Fling steps left; set from the release speed on ACTION_UP and decremented for each handled
     * message.
     */
    private int count = 0;
    
    /**
     * Created without a looper argument, so it runs on the thread that builds the view. Each step
     * sets the old position to the current one, then adds the same delta, which keeps touchX -
     * oldTouchX constant for draw. A 40px delta with count 8 moves the map about 40px per frame
     * for 8 steps.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL:
                    SubWayLocate.oldTouchX = SubWayLocate.touchX;
                    SubWayLocate.oldTouchY = SubWayLocate.touchY;
                    SubWayLocate.touchX += msg.arg1;
                    SubWayLocate.touchY += msg.arg2;
                    requestRender();
                    count--;
                    // At the end, touch and old positions are zeroed so later frames see no delta.
                    if (count <= 0) {
                        SubWayLocate.oldTouchX = 0.0f;
                        SubWayLocate.oldTouchY = 0.0f;

                        SubWayLocate.touchX = 0.0f;
                        SubWayLocate.touchY = 0.0f;
                    } else {
                        sendMsg();
                    }
                    break;
            }
        }
    };

    /**
     * 构造subway gl surface view.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public SubWayGLSurfaceView(Context context, AttributeSet attrs) {
        // This constructor sets no renderer, so ACTION_MOVE returns early in views built this way.
        super(context, attrs);
        SubWayLocate.reset();
        setOnTouchListener(this);
    }

    /**
     * Instantiates a new subway gl surface view.
     * 
     * @param context
     *            the context
     * @param renderer
     *            the renderer
     */
    public SubWayGLSurfaceView(Context context, SubWayRender renderer) {
        super(context);

        // Static state is shared by all views, so it is reset for each new view.
        SubWayLocate.reset();
        mRenderer = renderer;
        setRenderer(renderer);

        setOnTouchListener(this);
        // 只在调用requestRender时才重新绘制
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    /**
     * 触摸事件
     * @param v 对象
     * @param event 触摸操作
     * */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();
        int actionMasked = action & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            case MotionEvent.ACTION_UP:
                // Releases that end a pinch never start a fling.
                if (isDoubleFinger) {
                    break;
                }
                // Fling speed comes from the last move sample: count = distance / 5, so 60px gives
                // 12 steps. Distances below 15px, or of 155px and more, reset the touch state
                // instead.
                float distance = (float) getLength(SubWayLocate.oldTouchX, SubWayLocate.oldTouchY, SubWayLocate.touchX, SubWayLocate.touchY);
                count = (int) (distance / 5);
                Log.d("CLDLOG","distance:"+distance+";count:"+count);

                if (count <= 30 && count >= 3) {
                    sendMsg();
                } else {
                    SubWayLocate.oldTouchX = 0.0f;
                    SubWayLocate.oldTouchY = 0.0f;

                    SubWayLocate.touchX = 0.0f;
                    SubWayLocate.touchY = 0.0f;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                SubWayLocate.touchX = event.getX();
                SubWayLocate.touchY = event.getY();

                SubWayLocate.multifirstX = event.getX();
                SubWayLocate.multifirstY = event.getY();

                // A new touch cancels any running fling.
                mHandler.removeMessages(MSG_SCROLL);
                isDoubleFinger = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                isDoubleFinger = true;
                // Records the pinch start only once per pinch. It stores the finger distance as
                // the base for ratios, the midpoint, and the midpoint's offset from startX/startY,
                // which moveto uses to keep that point fixed.
                if (!SubWayLocate.isScaling) {
                    SubWayLocate.oriDistance = (float) getLength(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    SubWayLocate.isScaling = true;
                    SubWayLocate.scaleCenterX = (event.getX(0) + event.getX(1)) / 2; 
                    SubWayLocate.scaleCenterY = (event.getY(0) + event.getY(1)) / 2;
                    
                    SubWayLocate.scaleCenterXDis =  SubWayLocate.scaleCenterX - SubWayLocate.startX;
                    SubWayLocate.scaleCenterYDis = SubWayLocate.scaleCenterY - SubWayLocate.startY;
                    
                    Log.d("CLDLOGTAG", "oriDistance:" + SubWayLocate.oriDistance);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mRenderer == null) {
                    return true;
                }
                int totalPoints = event.getPointerCount();
                // After a pinch, a single remaining finger is ignored until the next ACTION_DOWN,
                // so the map doesn't jump to it.
                if (totalPoints == 1) {
                    if (isDoubleFinger) {
                        break;
                    }
                }

                SubWayLocate.oldTouchX = SubWayLocate.touchX;
                SubWayLocate.oldTouchY = SubWayLocate.touchY;

                SubWayLocate.touchX = event.getX();
                SubWayLocate.touchY = event.getY();

                if (totalPoints == 2) {
                    float newDistance = (float) getLength(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    // The ratio is taken against the pinch's start distance and applied to the
                    // committed scale, so it doesn't compound across moves.
                    float sc = newDistance / SubWayLocate.oriDistance;
                    SubWayLocate.setScale(sc);
                }
                requestRender();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger commits the provisional scale and ends scaling mode.
                SubWayLocate.currentScale = SubWayLocate.tempScale;
                SubWayLocate.isScaling = false;
                break;

        }

        // Always consumes the event, so the following moves and releases keep arriving here.
        return true;
    }

    /**
     * 获取两点之间的距离
     * @param x1 x轴第一个点
     * @param y1 y轴第一个点
     * @param x2 x轴第二个点
     * @param y2 y轴第二个点
     * @return 长度
     * */
    private double getLength(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * 发送消息
     * */
    private void sendMsg( ) {
        // The delta is truncated to whole pixels.
        Message msg = mHandler.obtainMessage(MSG_SCROLL, (int) (SubWayLocate.touchX - SubWayLocate.oldTouchX), (int) (SubWayLocate.touchY - SubWayLocate.oldTouchY));
        mHandler.sendMessageDelayed(msg, MSG_DELAY);
    }

}
