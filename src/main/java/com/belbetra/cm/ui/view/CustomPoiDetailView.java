/*
 * Implements a draggable bottom sheet: a scroll view, the panel given to setContent, moves by
 * translationY between three resting states. These are half position with the photo shown, top
 * with the panel's content scrolled up to the title bar, and bottom at initBottom.
 * MyOnTouchListener drags the panel while a finger moves and picks a target state on release;
 * showAnim and actionUpMove then animate the panel and the route icon there over 300 ms. After a
 * release, the scroll listener from setContent switches between top and half states from the inner
 * scroll offset. tableState remembers the last style reported, so each GestureStateListener style
 * callback fires once per change. setContent must precede initView, which attaches the touch
 * listener.
 */
package com.belbetra.cm.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;

/**
 * 类描述：手势滑动
 */

public class CustomPoiDetailView extends RelativeLayout {

    // 当前 Y
    private float currentY;
    // 初始化顶部位置
    private int initTop;
    // 中间位置
    private int initHalfPosition;
    // 初始化底部位置
    private int initBottom;
    // 屏幕高度
    private int screenHeight;
    // 屏幕宽度
    private int screenWidth;
    // 顶部位置的标题栏栏高度
    private int titleHeight;
    // 当前位置所在状态, 0:正中间， 1：置顶， 2：底部
    private int currentState;
    /**
     * Content group that initView moves into this layout; set by setContent together with the
     * panel.
     */
    private ViewGroup vgContent;
    // 自动滑动
    private View mScrollerView;
    // 最小滑动距离
    private int touchSlop;
    // 点菜到预览图片View
    private View viewPhoto;
    // 是否响应手势
    private boolean canHover = true;
    // 点击到路线View
    private View viewRoute;// 右侧 概览路线 图标
    /**
     * Only ever set through setHandler; getHandler below returns this field instead of the view's
     * own handler, so it yields null until setHandler runs.
     */
    private Handler mHandler;

    private int photoHeight;
    private Context mContext;
    private GestureStateListener gestureStateListener;

    /**
     * Set on ACTION_UP after a tap or a release past the top threshold, and cleared when a gesture
     * starts; while true the scroll listener derives currentState from the inner scroll offset and
     * moves the route icon.
     */
    private boolean flag = false;
    /**
     * Set at the start of each gesture and consumed by the first scroll callback that arrives
     * while flag is false.
     */
    private boolean scrollFlag = false;

    /**
     * Last style reported to the listener: 1 title, 2 favorite, 3 bottom table, 4 bottom table
     * upward. The show methods compare against it to suppress repeat callbacks, and setTableState
     * lets a caller reset it so the next matching call reports again.
     */
    private int tableState;

    public CustomPoiDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // init sets screen size and default positions first, so later setScreenParam calls can
        // override them.
        init();
    }

    public CustomPoiDetailView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * While false the touch listener swallows every event, so the panel neither drags nor scrolls;
     * it starts true.
     */
    private boolean isHttpReqOver = true;//判断http是否结束
    public boolean isHttpReqOver() {
        return isHttpReqOver;
    }

    public void setHttpReqOver(boolean isHttpReqOver) {
        CldLog.i("a-listener", "setHttpReqOver--"+isHttpReqOver);
        this.isHttpReqOver = isHttpReqOver;
    }

    public int getCurrentState() {
        return this.currentState;
    }

    public void setGestureStateListener(GestureStateListener gestureStateListener) {
        this.gestureStateListener = gestureStateListener;
    }

    public void setCanHover(boolean flag) {
        canHover = flag;
    }

    public boolean getCanHover() {
        return canHover;
    }

    /**
     * Returns the panel passed as bottomView to setContent, not this layout; null before
     * setContent.
     */
    public View getView() {
        return mScrollerView;
    }

    public void setTableState(int state) {
        this.tableState = state;
    }

    public int getTableState() {
        return this.tableState;
    }

    /**
     * 有状态栏，顶部标题栏的情况
     *
     * @param top
     * @param titleViewHeight
     * @param bottom
     */
    public void setScreenParam(int top, int titleViewHeight, int bottom, boolean isAnim) {
        // initHalfPosition is not among the values replaced here; it keeps the value set in init.
        initTop = top;
        titleHeight = titleViewHeight;
        initBottom = bottom;
        // Without isAnim only the stored bounds change and the panel stays put. With it the panel
        // is re-placed at once for its current state, and none of the three reset calls below
        // starts an animator.
        if(isAnim){
            if (currentState == 0) {
                resetHalfPositionParam();
            } else if (currentState == 1) {
                // resetTop receives titleViewHeight, which equals the titleHeight just stored.
                resetTop(top, titleViewHeight);
            } else {
                resetBottomParam(bottom);
            }
        }
        
    }

    /**
     * 定制View布局 内容View, 底部View
     *
     * @param content
     * @param bottomView
     */
    public void setContent(ViewGroup content, View bottomView) {
        time = System.currentTimeMillis();
        vgContent = content;
        // bottomView must be a CustomScrollView, because the next statement casts it; any other
        // view throws ClassCastException here.
        mScrollerView = bottomView;
        ((CustomScrollView) mScrollerView).setOnScrollListener(new CustomScrollView.OnScrollChangedListener() { // 添加监听事件
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) { // 需要知道哪个坐标,哪个方向，开始和结束方法
                CldLog.i("top", "onScrollChanged--" + "flag--" + flag + "--scrollFlag--" + scrollFlag + "--" + "currentState--" + currentState + "--deltaY-----" + "x--" + l + "--y--" + t + "--oldX--" + oldl + "--oldY--" + oldt);
                // After a release, inner scrolling alone decides top versus half state by
                // comparing the scroll offset with initHalfPosition - titleHeight; e.g. if
                // initHalfPosition were 606 px and titleHeight 100, an offset of 506 or more
                // reports top.
                if (flag) {
                    if (mScrollerView.getScrollY() >= (initHalfPosition - titleHeight)) {//滑到置顶位置
                        currentState = 1;
                        CldLog.i("listener", "onScrollChanged--showTitle--");
                        showTitle();
                    } else {
                        currentState = 0;
                        CldLog.i("listener","onScrollChanged--showFavorite--");
                        showFavorite();
                    }
                    if (viewRoute != null && viewPhoto != null) {
                        // Keeps the route icon centred on the half-position line as content
                        // scrolls: that line, minus the scroll offset, minus half the icon height.
                        viewRoute.setTranslationY(initHalfPosition - mScrollerView.getScrollY() - viewRoute.getHeight() / 2);//scrollerview滚动出去时，
                        // Alpha falls linearly from 1 with the icon centre on initHalfPosition to
                        // 0 with it at titleHeight; e.g. with initHalfPosition 606, titleHeight
                        // 100 and a 60 px icon at y 323, alpha is (323 - 100 + 30) / 506 = 0.5.
                        viewRoute.setAlpha((viewRoute.getY() - titleHeight + viewRoute.getHeight() / 2) / (initHalfPosition - titleHeight));
                        // A non-positive alpha hides the icon with GONE; any positive value shows
                        // it again.
                        if (viewRoute.getAlpha() <= 0) {
                            viewRoute.setVisibility(View.GONE);
                        } else {
                            viewRoute.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // During a drag only the first scroll callback after the gesture starts acts
                    // here, and only in the bottom state does it push the content back to scroll
                    // 0.
                    if (scrollFlag) {
                        scrollFlag = false;
                        if (currentState == 2) {
                            mScrollerView.scrollTo(0, 0);
                        }
                    }
                    if (mScrollerView != null) {
                        // A panel translated above its layout position is clamped back to 0.
                        if (mScrollerView.getTranslationY() <= 0) {
                            mScrollerView.setTranslationY(0);
                        }
                    }
                }
            }
        });
    }

    public void setViewRoute(View view) {
        this.viewRoute = view;
    }

    public void setViewPhoto(View view) {
        this.viewPhoto = view;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler h) {
        this.mHandler = h;
    }

    private void init() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Display size is read once; later rotation does not update screenHeight or screenWidth.
        screenHeight = wm.getDefaultDisplay().getHeight();// 获取屏幕高度
        screenWidth = wm.getDefaultDisplay().getWidth();
        initTop = 0;
        // Gap between the panel top and the half-position line; hiding or showing viewPhoto always
        // pairs with a panel translation change of exactly this amount.
        initHalfPosition = CldModeUtils.dip2px(202.0F);
        // Default bottom stop 300 px above the screen bottom and a 100 px title height, both
        // replaced by setScreenParam.
        initBottom = screenHeight - 300;
        currentState = 0;
        titleHeight = 100;
        // On ACTION_UP, a gesture whose summed movement stayed under this slop is handled as a
        // tap.
        touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
    }

    /**
     * Must run after setContent and the setViewRoute and setViewPhoto calls; without setContent,
     * mScrollerView is null and attaching the touch listener throws NullPointerException.
     */
    public void initView() {
        if (vgContent != null) {
            // A view can have only one parent, so each view is detached from its current parent
            // first; addView would otherwise throw IllegalStateException.
            if (vgContent.getParent() != null) {
                ((ViewGroup) vgContent.getParent()).removeView(vgContent);
            }
            addView(vgContent);
        }
        if (viewRoute != null) {//寻路概览。。。
            if (viewRoute.getParent() != null) {
                ((ViewGroup) viewRoute.getParent()).removeView(viewRoute);
            }
            addView(viewRoute);
            // The icon's size is known only after layout, so its first position is set in a
            // one-shot global layout callback.
            viewRoute.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                          @Override
                                                                          public void onGlobalLayout() {
                                                                              if (viewRoute != null) {
                                                                                  if (viewPhoto != null && viewPhoto.getVisibility() == View.VISIBLE) {// 默认位置状态
                                                                                      // With the photo shown, the icon is centred on the
                                                                                      // half-position line, initHalfPosition below the
                                                                                      // panel top; otherwise it is centred on the panel's
                                                                                      // top edge.
                                                                                      viewRoute.setY((mScrollerView.getY() + initHalfPosition) - viewRoute.getHeight() / 2);//y=初始化状态的位置
                                                                                  } else {//在底部状态
                                                                                      viewRoute.setY(mScrollerView.getY() - viewRoute.getHeight() / 2);
                                                                                  }
                                                                                  // Places the icon's left edge 1.1 icon widths from
                                                                                  // the right of the screen; e.g. a 60 px icon on a
                                                                                  // 1080 px wide screen goes to x 1014.
                                                                                  viewRoute.setX((float) (screenWidth - viewRoute.getWidth() * 1.1));
                                                                                  // removeOnGlobalLayoutListener exists only from API
                                                                                  // 16, so older devices use the older name; removing
                                                                                  // it stops later layouts from moving the icon back.
                                                                                  if (Build.VERSION.SDK_INT < 16) {
                                                                                      viewRoute.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                                                  } else {
                                                                                      viewRoute.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                                  }
                                                                              }
                                                                          }
                                                                      }
            );
        }
        CldLog.i("top", "initTop--" + initTop + "--" + "initHalfPosition--" + initHalfPosition + "--" + "initBottom--" + initBottom);
        mScrollerView.setOnTouchListener(new MyOnTouchListener());
    }

    private long time = -1L;
    /**
     * Pending inner-scroll target for the route animation. -1 means none, and then the live
     * getScrollY is read instead; it is cleared when the route animation ends or a new gesture
     * starts.
     */
    int scrollY = -1;
    /**
     * Works in raw screen coordinates, so the panel's own translation never shifts the finger
     * readings.
     */
    public class MyOnTouchListener implements OnTouchListener {
        /**
         * False until the gesture's baseline is captured; MOVE captures it itself if no
         * ACTION_DOWN reached this listener since the last ACTION_UP.
         */
        boolean initFlag = false;
        /**
         * downY and mViewStartPositionY form the drag baseline, translation = start + rawY -
         * downY, re-based whenever the panel is clamped or jumps. touchDistance sums absolute step
         * sizes to tell a tap from a drag.
         */
        float deltaY, downY, lastY, moveY, mViewStartPositionY,touchDistance;// 上一次触摸时的Y坐标
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the scroll view handle the touch as if no listener were
            // attached.
            if (!canHover) {
                return false;
            }

            // Returning true consumes the event, so CustomScrollView's own touch handling does not
            // run either.
            if(!isHttpReqOver){
                CldLog.i("a-listener", "在刚进入页面时,初始化面板期间，不进行滑动手势操作");
                return true;
            }
            CldLog.i("a-listener", "可以进行滑动手势操作");

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    CldLog.i("top", "ACTION_DOWN--");
                    downY = event.getRawY();
                    lastY = downY;
                    mViewStartPositionY = mScrollerView.getTranslationY();
                    touchDistance= 0;
                    initFlag = true;
                    // Puts the scroll listener back into drag mode for this gesture.
                    scrollFlag = true;
                    flag = false;
                    scrollY = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    CldLog.i("top", "ACTION_MOVE--");
                    if (!initFlag) {
                        downY = event.getRawY();
                        lastY = downY;
                        mViewStartPositionY = mScrollerView.getTranslationY();
                        touchDistance= 0;
                        initFlag = true;
                        scrollFlag = true;
                        flag = false;
                        scrollY = -1;
                    }


                    // moveY is measured from the baseline and drives the translation; deltaY is
                    // the step since the previous event and gives the direction.
                    moveY = event.getRawY() - downY;//滑动的Y距离
                    deltaY = event.getRawY() - lastY;//相对上次滑动的距离
                    touchDistance+= Math.abs(deltaY);
                    CldLog.i("top", "initBottom--" + initBottom + "--mScrollerView.getTranslationY()--" + mScrollerView.getTranslationY() + "--deltaY--" + deltaY);
                    // Once the panel is at translation 0 or above, the finger scrolls the content
                    // instead. The exception is a downward move with content at scroll 0, which
                    // pulls the panel down. Returning false from this block hands the event to
                    // CustomScrollView's own scrolling.
                    if (mScrollerView.getTranslationY() <= 0 && !(mScrollerView.getScrollY() <= 0 && deltaY > 0)) {//只能滑， 滑到0的位置
                        CldLog.i("top", "mScrollerView.getTranslationY()--" + mScrollerView.getTranslationY() + "--deltaY---");
                        // Re-basing here makes moveY start from 0 if the panel resumes dragging
                        // later in the same gesture.
                        downY = event.getRawY();
                        lastY = downY;
                        mViewStartPositionY = mScrollerView.getTranslationY();
                        if (viewPhoto != null) {
                            if (viewPhoto.getVisibility() != View.VISIBLE) {
                                viewPhoto.setVisibility(View.VISIBLE);
                            }
                            viewPhoto.setAlpha(1);
                        }
                        if (viewRoute != null) {
                            // The icon follows the content scroll and is hidden once its
                            // translation reaches the title height.
                            viewRoute.setTranslationY(initHalfPosition - mScrollerView.getScrollY() - viewRoute.getHeight() / 2);
                            if (viewRoute.getTranslationY() <= titleHeight) {
                                viewRoute.setVisibility(View.GONE);
                            } else {
                                viewRoute.setAlpha((viewRoute.getTranslationY() - titleHeight + viewRoute.getHeight() / 2) / (initHalfPosition - titleHeight));
                                if (viewRoute.getAlpha() <= 0) {
                                    viewRoute.setVisibility(View.GONE);
                                } else {
                                    viewRoute.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // Reports title once content is scrolled past initHalfPosition -
                        // titleHeight, else favorite while the panel top is above initBottom, else
                        // the bottom table.
                        if (mScrollerView.getTranslationY() <= 0 && (mScrollerView.getScrollY() >= (initHalfPosition - titleHeight))) {//置顶
                            showTitle();
                        } else if(mScrollerView.getY()<initBottom){
                            showFavorite();
                        }else {//底部
                            showBottomTable();
                        }

                        return false;
                    }

                    // Bottom clamp: past initBottom, or at it while moving down, the translation
                    // is pinned to initBottom and re-based so an upward move reacts at once.
                    if (mScrollerView.getTranslationY() > initBottom || (mScrollerView.getTranslationY() >= initBottom && deltaY >= 0)) {
                        mScrollerView.setTranslationY(initBottom);
                        downY = event.getRawY();
                        mViewStartPositionY = mScrollerView.getTranslationY();
                    } else {
                        // Top clamp: a target above 0 is pinned at 0 and the baseline re-based.
                        if (mViewStartPositionY + moveY <= 0) {
                            CldLog.i("top", "setTranslationY(0)--" + "deltaY--" + deltaY);
                            mScrollerView.setTranslationY(0);
                            downY = event.getRawY();
                            mViewStartPositionY = mScrollerView.getTranslationY();
                        } else {

                            mScrollerView.setTranslationY(mViewStartPositionY + moveY);//确定view的位置

                            currentY = mScrollerView.getTranslationY();
                            // Between initTop and initHalfPosition + 100 the photo fades with the
                            // drag; outside that range it is hidden.
                            if (currentY >= initTop && currentY < (initHalfPosition + 100)) {//直接拖拽view，在一定范围内
                                if (viewPhoto != null) {
                                    if (viewPhoto.getVisibility() != View.VISIBLE) {
                                        // The reappearing photo comes with a translation drop of
                                        // initHalfPosition, the reverse of the hide step below;
                                        // the baseline is re-based so the next move continues from
                                        // the new translation.
                                        viewPhoto.setVisibility(View.VISIBLE);

                                        downY = event.getRawY();
                                        mViewStartPositionY = mScrollerView.getTranslationY() - initHalfPosition;
                                        mScrollerView.setTranslationY(mViewStartPositionY);
                                    }

                                    currentY = mScrollerView.getTranslationY();
                                    // Alpha = 1 - translation / 100: e.g. 0.6 at translation 40,
                                    // and 0 or less from 100 on, which triggers the hide below.
                                    float i = 1 - (float) (currentY / 100.0);
                                    viewPhoto.setAlpha(i);//物理淡化

                                    // Hiding the photo adds initHalfPosition to the translation,
                                    // again with the baseline re-based.
                                    if (i <= 0 && viewPhoto.getVisibility() == View.VISIBLE) {//隐藏
                                        viewPhoto.setVisibility(View.GONE);

                                        downY = event.getRawY();
                                        mViewStartPositionY = mScrollerView.getTranslationY() + initHalfPosition;
                                        mScrollerView.setTranslationY(mViewStartPositionY);
                                    }
                                }
                            } else {//在一定范围之外
                                if (viewPhoto != null) {
                                    // Outside the fade range the photo is forced hidden with the
                                    // same shift of initHalfPosition.
                                    if (viewPhoto.getVisibility() != View.GONE) {
                                        viewPhoto.setVisibility(View.GONE);

                                        downY = event.getRawY();
                                        mViewStartPositionY = mScrollerView.getTranslationY() + initHalfPosition;
                                        mScrollerView.setTranslationY(mViewStartPositionY);
                                    }
                                }
                            }

                        }
                    }
                    // Updated after every branch so that deltaY always measures a single event
                    // step.
                    lastY = event.getRawY();
                    if (viewRoute != null) {
                        // Same placement rule as the layout callback in initView, applied through
                        // translation while dragging.
                        if (viewPhoto != null && viewPhoto.getVisibility() == View.VISIBLE) {// 默认位置状态
                            viewRoute.setTranslationY(mScrollerView.getTranslationY() + initHalfPosition - viewRoute.getHeight() / 2);
                        } else {
                            viewRoute.setTranslationY(mScrollerView.getTranslationY() - viewRoute.getHeight() / 2);
                        }
                        if (viewRoute.getTranslationY() <= titleHeight) {
                            viewRoute.setVisibility(View.GONE);
                        } else {
                            viewRoute.setVisibility(View.VISIBLE);
                        }
                    }
                    currentY = mScrollerView.getTranslationY();
                    // Reports the style for the position the panel reached on this move.
                    if (currentY >= initBottom) {//当前移动底部，切换状态，显示筛选
                        showBottomTable();
                    } else {
                        if (mScrollerView.getTranslationY() <= 0 && (mScrollerView.getScrollY() >= (initHalfPosition - titleHeight))) {//置顶
                            showTitle();
                        } else {//默认值告诉显示其它元素
                            showFavorite();
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP://当前滑到哪个位置，每个位置显示的按钮
                    CldLog.i("top", "ACTION_UP--initTop--" + initTop);
                    // Cleared so a MOVE arriving without a DOWN starts a fresh baseline.
                    initFlag = false;
                    // A tap sets flag so later inner scrolling updates the state; from half or
                    // bottom it returns the panel to half position, while in top state it leaves
                    // the panel where it is.
                    if(touchDistance<touchSlop){//非滑动，点解事件
                        flag = true;
                        if(currentState!=1){
                            setStateToHalfPosition();
                        }
                    }else{//属于滑动
                        currentY = mScrollerView.getTranslationY();
                        // Released with content scrolled past the top threshold: the panel stays
                        // in top state, touchDistance is reset here because the reset at the end
                        // is skipped, and returning false passes ACTION_UP on to the scroll view.
                        if (mScrollerView.getScrollY() >= initHalfPosition - titleHeight) {
                            CldLog.i("top", "up--return false 了--" + "mScrollerView.getScrollY()--" + mScrollerView.getScrollY() + "--" + "viewPhoto.getHeight()--" + (viewPhoto != null ? String.valueOf(viewPhoto.getHeight()) : "null") + "--titleHeight--" + titleHeight);
                            flag = true;
                            touchDistance= 0;
                            scrollY = -1;
                            currentState = 1;
                            showTitle();
                            return false;
                        }
                        // 滑动
                        CldLog.i("top", "up--return true");

                        // Snap rules with 100 px bands: at translation 0 with scroll under 100, or
                        // dragged down less than 100, the panel returns to half position.
                        if (currentY <= 0 && mScrollerView.getScrollY() < 100 || (currentY < 100 && currentY > 0)) {//滑到初始化状态（根据手机屏幕状态高度）
                            currentY = initTop;
                            currentState = 0;
                            if (viewPhoto != null) {
                                scrollY = 0;
                                mScrollerView.scrollTo(0, 0);
                                if (viewRoute != null && mScrollerView.getTranslationY() <= 0 && mScrollerView.getScrollY() < 100) {
                                    viewRoute.setTranslationY(initHalfPosition - viewRoute.getHeight() / 2);
                                    viewRoute.setAlpha(1);
                                }
                                viewPhoto.setVisibility(View.VISIBLE);
                                viewPhoto.setAlpha(1);
                            }
                        } else if (currentY <= 0 && mScrollerView.getScrollY() >= 100 && mScrollerView.getScrollY() <= initHalfPosition) {
                            CldLog.i("top", "mScrollerView.getScrollY()" + mScrollerView.getScrollY() + "--initHalfPosition--" + initHalfPosition);
                            currentY = initTop;
                            currentState = 1;
                            if (viewPhoto != null) {
                                CldLog.i("top", "null != viewPhoto -- 进行了滚动");
                                ((CustomScrollView) mScrollerView).smoothScrollToSlow(0, initHalfPosition - titleHeight, 300);
                                // Records where the slow scroll will end, so showAnim and
                                // actionUpMove aim at that offset rather than the current one.
                                scrollY = initHalfPosition - titleHeight;
                            }
                        } else if (currentY >= 100) {//滑到底部
                            scrollY = -1;
                            if (currentState == 0 || currentState == 1) {
                                currentY = initBottom;
                                currentState = 2;
                                if (viewPhoto != null && viewPhoto.getVisibility() == View.VISIBLE) {
                                    viewPhoto.setVisibility(View.GONE);
                                    // Hiding the photo shifts the translation by initHalfPosition;
                                    // showAnim then animates from the shifted value to initBottom.
                                    mScrollerView.setTranslationY(mScrollerView.getTranslationY() + initHalfPosition);
                                }
                            } else {
                                if (currentY > initBottom - 100) {//默认状态滑到底部
                                    currentY = initBottom;
                                    currentState = 2;
                                    if (viewPhoto != null && viewPhoto.getVisibility() == View.VISIBLE) {
                                        viewPhoto.setVisibility(View.GONE);
                                        mScrollerView.setTranslationY(mScrollerView.getTranslationY() + initHalfPosition);
                                    }
                                } else {//默认状态恢复默认
                                    currentY = initTop;
                                    currentState = 0;
                                    if (viewPhoto != null) {
                                        // Showing the photo again takes initHalfPosition off the
                                        // translation before the panel animates back to initTop.
                                        mScrollerView.setTranslationY(mScrollerView.getTranslationY() - initHalfPosition);
                                        viewPhoto.setVisibility(View.VISIBLE);
                                        viewPhoto.setAlpha(1);
                                    }
                                }
                            }
                        }
                        // Animates the panel to currentY and the route icon to match.
                        actionUpMove();
                    }
                    touchDistance = 0;
                    break;
            }
            return true;
        }
    }



    /**
     * 设置到半屏状态
     */
    public void setStateToHalfPosition() {
        // Animated snap to half position: content scrolled back to 0, photo shown, and the panel
        // shifted up by initHalfPosition if the photo was hidden, matching the drag logic.
        currentY = initTop;
        currentState = 0;
        if (viewPhoto != null) {
            mScrollerView.scrollTo(0, 0);
            if (viewPhoto.getVisibility() == View.GONE) {
                mScrollerView.setTranslationY(mScrollerView.getTranslationY() - initHalfPosition);
            }

            viewPhoto.setVisibility(View.VISIBLE);
            viewPhoto.setAlpha(1);
            setViewRoutePosition();
        }
        // Reports style 4 before the 300 ms animation; the animation end may then report favorite
        // and atHalfPosition.
        bottomTableUpward();
        actionUpMove();
    }

    /**
     * 设置初始位置在底部
     */
    public void setInitAtBottom(boolean animShow) {
        // Needs setViewPhoto and setContent first, since viewPhoto and mScrollerView are used
        // directly here.
        currentState = 2;
        CldLog.i("top","setInitAtBottom--viewPhoto.height--"+initHalfPosition);
        viewPhoto.setAlpha(0);
        viewPhoto.setVisibility(View.GONE);
        if (animShow) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mScrollerView, "translationY", mScrollerView.getTranslationY(), initBottom);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator arg0) {
                    showBottomTable();
                }
            });
            animator.start();
        } else {
            mScrollerView.setTranslationY(initBottom);
        }
        // This call returns early while the panel is still above initBottom, so with animShow the
        // bottom-table report usually comes from the animation end instead.
        showBottomTable();
    }
    /**
     * 重新初始化 点击后 到第一状态
     * 显示筛选（收藏，搜索，筛选），显示标题栏title
     * @param top
     * @param titleHeight
     */
    private void resetTop(int top, int titleHeight) {
        // Top state is reached by scrolling the content to initHalfPosition - titleHeight, the
        // threshold the touch and scroll code treat as top; translation is left unchanged.
        currentY = top;//当前位置
        currentState = 1;
        if (viewPhoto != null) {
            mScrollerView.scrollTo(0, initHalfPosition - titleHeight);
        }
        if (viewRoute != null) {
            viewRoute.setAlpha(0);//透明度为0
            viewRoute.setVisibility(View.GONE);
        }
        showTitle();//显示筛选（收藏，搜索，筛选），显示标题栏title
    }

    /**
     * 当前状态 返回 默认状态
     */
    public void resetHalfPositionParam() {//默认状态，显示筛选（收藏，搜索，筛选）按钮
        // Jumps to half position without animation, unlike setStateToHalfPosition.
        currentY = initTop;
        currentState = 0;

        mScrollerView.setTranslationY(currentY);
        mScrollerView.scrollTo(0, 0);
        float y = currentY;
        if (viewPhoto != null) {
            viewPhoto.setVisibility(View.VISIBLE);
            viewPhoto.setAlpha(1);
            if (viewRoute != null) {
                // With the photo shown the icon is centred on the half-position line, corrected by
                // any scroll offset left after scrollTo.
                y += initHalfPosition - viewRoute.getHeight() / 2 - mScrollerView.getScrollY();
            }
        } else if (viewRoute != null) {
            // Subtracts the bracket as a whole, so y = currentY - iconHeight / 2 + scrollY.
            y -= viewRoute.getHeight() / 2 - mScrollerView.getScrollY();
        }
        if (viewRoute != null) {
            // Same alpha rule as while scrolling; e.g. with initTop 0 and the photo shown, the
            // icon centre lands on initHalfPosition and alpha is 1.
            viewRoute.setAlpha((y - titleHeight + viewRoute.getHeight() / 2) / (initHalfPosition - titleHeight));
            viewRoute.setY(y);
        }
        showFavorite();
    }
    /**
     * 设置到最底部
     */
    public void setToBottomParam() {
        // Animated move to the existing initBottom; resetBottomParam below is the immediate
        // variant that also replaces initBottom.
        currentY = initBottom;
        currentState = 2;
        if (viewPhoto != null && viewPhoto.getVisibility() == View.VISIBLE) {
            viewPhoto.setVisibility(View.GONE);
            mScrollerView.setTranslationY(mScrollerView.getTranslationY() + initHalfPosition);
        }
        actionUpMove();
    }
    public void resetBottomParam(int bottom) {
        CldLog.i("a-listener","resetBottomParam--");
        // Replaces initBottom and jumps there with no animation.
        initBottom = bottom;
        currentY = initBottom;
        if (viewPhoto != null) {
            mScrollerView.scrollTo(0, initHalfPosition - titleHeight);
        }
        currentState = 2;
        // The translation is set before showBottomTable, whose guard requires the panel at
        // initBottom or lower.
        mScrollerView.setTranslationY(initBottom);
        if (viewRoute != null) {
            viewRoute.setY(mScrollerView.getY() - viewRoute.getHeight() / 2);
        }

        showBottomTable();
    }

    private void actionUpMove() {
        // showAnim animates the panel; the icon gets its own 300 ms animation so both arrive
        // together.
        showAnim();
        if (viewRoute != null && viewRoute.getVisibility() == View.VISIBLE) {
            float ivRouteTo;
            // Icon target: with a pending scroll target, the half-line less that target; with the
            // photo shown, the half-line less the live scroll; otherwise the panel top. E.g. at
            // bottom with a 1620 target, photo hidden and a 60 px icon, it goes to 1590.
            if (scrollY != -1) {
                ivRouteTo = currentY + (initHalfPosition - viewRoute.getHeight() / 2 - scrollY);
            } else if (viewPhoto != null && viewPhoto.getVisibility() == View.VISIBLE) {
                ivRouteTo = currentY + (initHalfPosition - viewRoute.getHeight() / 2 - mScrollerView.getScrollY());
            } else {
                ivRouteTo = currentY - viewRoute.getHeight() / 2;
            }
            CldLog.i("actionUpMove", "currentY--" + currentY + "--" + "ivRouteTo--" + ivRouteTo);
            // Alpha is set at once for the final position and is not animated.
            viewRoute.setAlpha((ivRouteTo - titleHeight + viewRoute.getHeight() / 2) / (initHalfPosition - titleHeight));
            if (viewRoute.getAlpha() <= 0) {
                viewRoute.setVisibility(View.GONE);
            } else {
                viewRoute.setVisibility(View.VISIBLE);
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(viewRoute, "translationY", viewRoute.getTranslationY(), ivRouteTo);
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // atHalfPosition fires only if the state is still 0 when the icon animation
                    // ends, and straight away below when no icon is visible.
                    if (currentState == 0) {
                        atHalfPosition();
                    }
                    scrollY = -1;
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            animator.start();
        } else if (currentState == 0) {
            atHalfPosition();
        }
    }

    private void showAnim() {
        CldLog.i("top","showAnim--currentY--"+currentY+"--mScrollerView.getTranslationY()--"+mScrollerView.getTranslationY());
        // Listeners read currentY when they fire, so a change to currentY before the animation
        // ends changes which style is reported.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mScrollerView, "translationY", mScrollerView.getTranslationY(), currentY);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                if (viewPhoto != null) {
                    int value = scrollY != -1 ? scrollY : mScrollerView.getScrollY();
                    // A move into top state, at translation 0 or above with the scroll or its
                    // pending target at the threshold, reports the title style as the animation
                    // begins.
                    if (currentY <= 0 && value >= initHalfPosition - titleHeight) {//全屏
                        CldLog.i("top", "onAnimationStart-- showTitle");
                        showTitle();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                int value = scrollY != -1 ? scrollY : mScrollerView.getScrollY();
                // For any other target, reports favorite above initBottom or the bottom table at
                // it, and only when a photo view is set.
                if (!(currentY <= 0 && value >= initHalfPosition - titleHeight)) {
                    if (viewPhoto != null) {
                        if (currentY < initBottom) {
                            showFavorite();
                        } else {
                            showBottomTable();
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        animator.start();
    }


    private void showTitle(){
        CldLog.i("a-listener","showTitle");
        if(tableState!=1){
            tableState = 1;
            if(gestureStateListener != null){
                CldLog.i("a-listener","showTitle--回调");
                gestureStateListener.showTitle();
            }
        }
    }


    private void showFavorite(){
        CldLog.i("a-listener","showFavorite");
        if(tableState!=2){
            tableState = 2;
            if(gestureStateListener != null){
                CldLog.i("a-listener","showFavorite--回调");
                gestureStateListener.showFavorite();
            }
        }
    }

    private void showBottomTable(){
        CldLog.i("a-listener","showBottomTable");
        // Bottom table is reported only once the panel sits at initBottom or lower; earlier calls
        // do nothing.
        if(mScrollerView.getTranslationY() < initBottom){
            CldLog.i("a-listener","showBottomTable--getTranslationY() < initBottom");
            return;
        }
        if(tableState != 3){
            CldLog.i("a-listener","showBottomTable--回调");
            tableState = 3;
            if(gestureStateListener != null){
                gestureStateListener.showBottomTable();
            }
        }
    }


    /**
     * Unlike the other reports, this one does not consult tableState, so every call reaches the
     * listener.
     */
    public void atHalfPosition(){
        CldLog.i("a-listener","atHalfPosition--回调");
        if(gestureStateListener != null){
            gestureStateListener.atHalfPosition();
        }
    }

    private void bottomTableUpward(){

        CldLog.i("a-listener","bottomTableUpward");

        if(tableState != 4){
            CldLog.i("a-listener","bottomTableUpward--回调");
            tableState = 4;
            if(gestureStateListener != null){
                gestureStateListener.bottomTableUpward();
            }
        }
    }

    /**
     * Same placement rule as the one-shot layout callback in initView, applied immediately using
     * the panel's current y.
     */
    private void setViewRoutePosition() {
        if (viewRoute != null) {
            if (viewPhoto != null && viewPhoto.getVisibility() == View.VISIBLE) {// 默认位置状态
                viewRoute.setY((mScrollerView.getY() + initHalfPosition) - viewRoute.getHeight() / 2);//y=初始化状态的位置
            } else {
                viewRoute.setY(mScrollerView.getY() - viewRoute.getHeight() / 2);
            }
        }
    }

    /**
     * Implemented by the host to restyle its surrounding views; the calls come from this view's
     * touch handling, scroll listener, animation callbacks and public reset methods.
     */
    public interface GestureStateListener{
        /**
         * 半屏样式
         */
        void atHalfPosition();

        /**
         * 标题样式
         */
        void showTitle();

        /**
         * 收藏样式
         */
        void showFavorite();

        /**
         * 整个BottomTable显示
         */
        void showBottomTable();

        /**
         * bottomTable图标上移
         */
        void bottomTableUpward();
    }

}
