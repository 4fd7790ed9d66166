/*
 * Panel that is dragged vertically by translationY between three configured positions (top, half
 * and bottom) and reports where it comes to rest to a GestureStateListener. While canHover is set,
 * onInterceptTouchEvent records the start of each gesture on ACTION_DOWN and takes over a vertical
 * drag once it passes the touch slop. onTouchEvent then moves the panel, and on ACTION_UP snaps it
 * to a position, either at once or through a 300 ms animation, before callback() informs the
 * listener. setView must run before dragging, because the touch and snap paths show and hide the
 * list and bottom bar that it looks up.
 */
package com.belbetra.cm.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;

public class CustomHoverView extends RelativeLayout {
    /**
     * Only CUSTOMHOVERVIEW_MSG_TOTOP is used here as a currentState value; the middle and bottom
     * states are the literals 1 and 2, which differ from the HALFPOSITION and BOTTOM constants.
     */
    public static final int CUSTOMHOVERVIEW_MSG_TOTOP = 0;
    public static final int CUSTOMHOVERVIEW_MSG_LEAVETOP = 1;
    public static final int CUSTOMHOVERVIEW_MSG_HALFPOSITION = 2;
    public static final int CUSTOMHOVERVIEW_MSG_BOTTOM = 3;

    private Context mContext;
    private View mView, mListView;
    private Handler mHandler;
    // -1:none, 0:top, 1:middle, 2:bottom
    private int currentState, initTop, initHalfPosition, initBottom, screenHeight;

    /**
     * Drag bookkeeping in raw screen pixels: downY is where the current drag is measured from,
     * lastY the previous event's position, moveY the offset since downY, deltaY the step since
     * lastY and touchDistance the summed absolute steps. mViewStartPositionY is the translationY
     * held when downY was taken; interceptDownY and interceptMoveY play the same roles for the
     * intercept test.
     */
    private float currentY, lastY, moveY, deltaY, downY, mViewStartPositionY, touchDistance, interceptMoveY, interceptDownY;
    /**
     * System touch slop scaled for the display; shorter drags are neither intercepted nor allowed
     * to move the panel.
     */
    private int touchSlop;
    private RelativeLayout mRlBottom;
    private CustomTextView mTvBottom;

    // 到最顶端后手指离开时候是否continue滑屏
    private boolean regainFlag = false;
    // 为true时下一次滑动重新记录起始位置
    private boolean resetFlag = false;
    // false:未拦截,true:已拦截
    private boolean filterFlag = false;
    // 是否可以上下拖动
    private boolean canHover = false;

    public interface GestureStateListener {
        /**
         * 状态到达top
         */
        public void stateTop(boolean leaveTop);

        /**
         * 状态到达middle
         */
        public void stateMiddle(int currentY);

        /**
         * 状态到达bottom
         */
        public void stateBottom(int currentY);

        /**
         * 拦截器已拦截
         */
        public void waitFor(float translationY);

        /**
         * Called when a drag starts moving the panel and when each snap animation starts.
         */
        public void hideMctrl();
    }

    private GestureStateListener listener;

    public CustomHoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CustomHoverView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setFilterFlag(boolean filterFlag) {
        this.filterFlag = filterFlag;
    }

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        this.mView = view;
        initView();
    }

    /**
     * These positions are compared with both getY() and getTranslationY() in the touch code, so
     * they must be in the same pixels as the panel's vertical offset.
     */
    public void setScreenParam(int initTop, int initHalfPosition,
            int initBottom) {

        Log.i("top", "setScreenParam--initTop--" + initTop
                + "--initHalfPosition--" + initHalfPosition + "--initBottom--"
                + initBottom);
        this.initTop = initTop;
        this.initHalfPosition = initHalfPosition;
        this.initBottom = initBottom;
    }

    public void setCanHover(boolean canHover) {
        this.canHover = canHover;
    }

    public boolean getCanHover() {
        return canHover;
    }

    public void setListener(GestureStateListener listener) {
        this.listener = listener;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    private void init() {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        currentState = CUSTOMHOVERVIEW_MSG_TOTOP;
        downY = 0;
        moveY = 0;
        // Taken from ViewConfiguration so the threshold follows screen density; the panel starts
        // in the top state.
        touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
    }

    private void initView() {
        // A view can have only one parent, and addView throws if mView still has one, so it is
        // detached first.
        if ((mView.getParent()) != null) {
            ((ViewGroup) (mView.getParent())).removeView(mView);
        }
        addView(mView);
        mTvBottom = (CustomTextView) mView
                .findViewById(R.id.tv_search_detail_bottom);
        mRlBottom = (RelativeLayout) mView
                .findViewById(R.id.rl_search_detail_bottom);
        // The bottom bar starts hidden and the list shown, matching every state except bottom.
        mRlBottom.setVisibility(View.INVISIBLE);
        // A tap on the bottom bar brings the panel back to the half position; if it already sits
        // there the listener is told at once, otherwise the move is animated and callback() runs
        // at its end.
        mRlBottom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentState = 1;
                currentY = initHalfPosition;
                mRlBottom.setVisibility(View.INVISIBLE);
                mListView.setVisibility(View.VISIBLE);
                if (currentY == getTranslationY()) {
                    callback();
                } else {
                    showAnim();
                }
            }
        });

        mListView = mView.findViewById(R.id.lv_search_detail_list);
        mListView.setVisibility(View.VISIBLE);
    }

    public boolean canInterceptEvent() {
        Log.i("top", "canInterceptEvent--getY()--" + getY()
                + "--initTop--" + initTop);
        // True while the panel sits below its top position, so it can still be dragged upward.
        return getY() > initTop;
    }

    /**
     * continue scroll
     */
    public void setRegainFlag(boolean regainFlag) {
        // Setting true also arms resetFlag so the next ACTION_MOVE re-records downY and lastY, and
        // puts the state at top; false sets state -1, which callback() ignores and which disables
        // the top-state branch of the intercept test.
        this.regainFlag = regainFlag;
        resetFlag = regainFlag;
        if (!regainFlag) {
            currentState = -1;
        } else {
            currentState = CUSTOMHOVERVIEW_MSG_TOTOP;
        }
    }

    // 超过touchSlop的竖直滑动：未到顶端时，或在顶端向下拉时拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (!canHover) {
            return super.onInterceptTouchEvent(event);
        }

        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            Log.i("top", "onInterceptTouchEvent--ACTION_DOWN--");
            // A child can consume the down event before the drag is intercepted, so onTouchEvent
            // may never see it; the start values are therefore recorded here.
            currentY = getY();
            interceptDownY = event.getRawY();
            lastY = downY = event.getRawY();
            touchDistance = 0;
            mViewStartPositionY = getTranslationY();
            Log.i("top", "onInterceptTouchEvent--ACTION_DOWN--"
                    + "mViewStartPositionY--" + mViewStartPositionY
                    + "--downY--" + downY);
            break;
        case MotionEvent.ACTION_MOVE:
            interceptMoveY = event.getRawY() - interceptDownY;
            Log.i("top", "regainFlag--"+regainFlag+"--interceptMoveY--"+interceptMoveY+"--event.getRawY()--"+event.getRawY()+"--interceptDownY--"+interceptDownY+"--mView.getScrollY()--"+mView.getScrollY());
            // Example with touchSlop 8: a 5 px drag is left to the children, while at 8 px the
            // panel takes it if it is below initTop, or if it is at the top (or regainFlag is set)
            // and the finger moves down.
            if (Math.abs(interceptMoveY) >= touchSlop) {
                if (getY() > initTop
                        || ((regainFlag || currentState == CUSTOMHOVERVIEW_MSG_TOTOP) && interceptMoveY > 0)) {
                    Log.i("top", "onInterceptTouchEvent--ACTION_MOVE--true");
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            Log.i("top", "onInterceptTouchEvent--ACTION_UP--");
            break;
        }
        Log.i("top", "onInterceptTouchEvent--false");
        return super.onInterceptTouchEvent(event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("top", "onTouchEvent--gettop()--"+ getTop()+"--getY()--"+getY());
        // With hovering disabled the panel does not move, but it still consumes the touch as
        // before, so the touch does not reach the views beneath it.
        if (!canHover) {
            return true;
        }
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            // After setRegainFlag(true), the first move re-bases the drag on the current finger
            // position instead of an older down point.
            if (resetFlag) {
                resetFlag = false;
                lastY = downY = event.getRawY();
            }
            moveY = event.getRawY() - downY;
            deltaY = event.getRawY() - lastY;
            touchDistance += Math.abs(deltaY);
            lastY = event.getRawY();
            // While filtering, the panel stays put and each step goes to waitFor; re-basing downY
            // and mViewStartPositionY on every event lets the panel continue from where it is,
            // without a jump, once filtering stops.
            if (filterFlag) {
                if (null != listener) {
                    listener.waitFor(deltaY);
                }
                mViewStartPositionY = getTranslationY();
                downY = event.getRawY();
            } else {
                // Past the bottom position, or at it and still moving down, the panel is pinned at
                // initBottom with the bar shown and the list hidden, and the drag is re-based so
                // an upward move starts from here.
                if (getTranslationY() > initBottom
                        || (getTranslationY() == initBottom && deltaY > 0)) {
                    setTranslationY(initBottom);
                    mRlBottom.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.INVISIBLE);
                    downY = event.getRawY();
                    mViewStartPositionY = getTranslationY();
                    return true;
                }
                // The panel moves when it is below the top or the finger goes down; a target above
                // initTop pins it at the top and forwards the step to waitFor instead.
                if ((getY() > initTop) || (deltaY > 0)) { // scroll down
                    Log.i("top", "setTranslationY--");
                    if (mViewStartPositionY + moveY < initTop) {
                        setTranslationY(initTop);
                        if (null != listener) {
                            listener.waitFor(deltaY);
                        }
                    } else if (touchDistance >= touchSlop) {
                        mRlBottom.setVisibility(View.INVISIBLE);
                        if (null != listener) {
                            listener.hideMctrl();
                        }
                        mListView.setVisibility(View.VISIBLE);
                        setTranslationY(mViewStartPositionY + moveY);
                    }
                } else {
                    // At the top and moving up the panel stays, and the drag is re-based so that a
                    // later downward move starts from this point.
                    mViewStartPositionY = getTranslationY();
                    downY = event.getRawY();
                }
            }
            Log.i("top", "onTouchEvent--ACTION_MOVE--"
                    + "mViewStartPositionY--" + mViewStartPositionY
                    + "--downY--" + downY + "--moveY--" + moveY);
            break;
        case MotionEvent.ACTION_UP:
            // regainFlag applies to one gesture only.
            regainFlag = false;
            currentY = getY();
            // Release snaps with 100 px bands; with top 0, half 500 and bottom 1000, a release at
            // 300 goes to half if the panel was in the top state and otherwise to top, a release
            // at 700 goes to half if it was at the bottom and otherwise to the bottom, and 50, 450
            // or 950 go to the nearest position.
            if (currentY > initTop + 100 && currentY < initHalfPosition - 100) {
                if (currentState == CUSTOMHOVERVIEW_MSG_TOTOP) {
                    currentState = 1;
                    currentY = initHalfPosition;
                } else {
                    currentState = CUSTOMHOVERVIEW_MSG_TOTOP;
                    currentY = initTop;
                }
            } else if (currentY > initHalfPosition + 100
                    && currentY < initBottom - 100) {
                if (currentState == 2) {
                    currentState = 1;
                    currentY = initHalfPosition;
                } else {
                    currentState = 2;
                    currentY = initBottom;
                }
            } else {
                if (currentY <= initTop + 100) {
                    currentState = CUSTOMHOVERVIEW_MSG_TOTOP;
                    currentY = initTop;
                } else if (currentY >= initHalfPosition - 100
                        && currentY <= initHalfPosition + 100) {
                    currentState = 1;
                    currentY = initHalfPosition;
                } else if (currentY >= initBottom - 100) {
                    currentState = 2;
                    currentY = initBottom;
                }
            }

            // In the half and bottom states, the list is scrolled back to its first item.
            if (currentState == 1 || currentState == 2) {
                if (mListView != null && mListView instanceof ListView && ((ListView) mListView).getCount() > 0) {
                    ((ListView) mListView).setSelection(0);
                }
            }
            // If the panel already sits at the target there is nothing to animate, so the listener
            // is told directly.
            if (currentY == getTranslationY()) {
                callback();
            } else {
                showAnim();
            }
            Log.i("top", "onTouchEvent--ACTION_UP--getTranslationY()--"+getTranslationY());
            break;
        }
        // While hovering, every event is consumed so that the rest of the drag keeps coming to
        // this view.
        return true;
    }

    /**
     * Reports currentState to the listener; the bottom state also swaps the list for the bottom
     * bar, and state -1 reports nothing.
     */
    private void callback() {
        switch (currentState) {
        case CUSTOMHOVERVIEW_MSG_TOTOP:
            if (null != listener) {
                listener.stateTop(false);
            }
            break;
        case 1:
            if (null != listener) {
                listener.stateMiddle((int) currentY);
            }
            break;
        case 2:
            mRlBottom.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
            if (null != listener) {
                listener.stateBottom((int) currentY);
            }
            break;
        }
    }

    /**
     * Animates translationY from its current value to currentY over 300 ms; hideMctrl fires at the
     * start and callback() at the end, so the listener learns the new state only after the move.
     */
    private void showAnim() {
        float startY = getTranslationY();
        float endY = currentY;
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY",
                startY, endY);
        anim.setDuration(300);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (null != listener) {
                    listener.hideMctrl();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Unlike setStateToTop and setStateToMiddle, this animates; it and setStateToMiddle return
     * early when hovering is off, while setStateToTop has no such check.
     */
    public void setStateToBottom() {

        if (!canHover) {
            return;
        }

        currentState = 2;
        currentY = initBottom;
        showAnim();
    }

    public void setStateToTop() {
        setTranslationY(initTop);
        currentState = CUSTOMHOVERVIEW_MSG_TOTOP;
        if (null != listener) {
            listener.stateTop(false);
        }
    }

    public void setStateToMiddle() {
        if (!canHover) {
            return;
        }
        setTranslationY(initHalfPosition);
        currentState = 1;
        if (null != listener) {
            listener.stateMiddle(initHalfPosition);
        }
    }

    /**
     * 重置置顶、中间、底部位置参数
     */
    public void resetScreenParam(int initTop, int initHalfPosition,
            int initBottom) {
        this.initTop = initTop;
        this.initHalfPosition = initHalfPosition;
        this.initBottom = initBottom;
    }

    /**
     * 重置初始bottom
     */
    public void resetBottomParam(int initBottom) {
        this.initBottom = initBottom;
    }

    public void setBottomText(final String content) {
        if (mTvBottom != null) {
            // The text view's width is known only after layout, so the check runs in a global
            // layout listener that removes itself after its first call; each call of this method
            // adds a new one.
            mTvBottom.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            int width = mTvBottom.getWidth();
                            int strWidth = getStringWidth(content, 28);
                            CldLog.i("size", "width--" + width
                                    + "--strWidth--" + strWidth);
                            // Text wider than the view at size 28 is shown at 26 instead; both
                            // sizes pass through CustomTextView's scaling.
                            if (strWidth > width) {
                                mTvBottom.setTextSize(26);
                            }
                            mTvBottom.setText(content);
                            // removeOnGlobalLayoutListener exists only from API 16; earlier
                            // versions need the older method name.
                            if (Build.VERSION.SDK_INT < 16) {
                                mTvBottom.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            } else {
                                mTvBottom
                                        .getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        }
    }

    /**
     * Puts content on a new, never-attached CustomTextView at the scaled size space, and returns
     * its width as measured by CldModeUtils.measureView.
     */
    private int getStringWidth(String content, int space) {
        CustomTextView autoTv = new CustomTextView(mContext);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        lp.width = LayoutParams.WRAP_CONTENT;
        autoTv.setLayoutParams(lp);
        autoTv.setTextSize(space);
        autoTv.setText(content);
        CldModeUtils.measureView(autoTv);
        return autoTv.getMeasuredWidth();
    }
}
