/*
 * Hosts a slide-out menu beside a main content view and reveals the menu by scrolling the whole
 * group horizontally, with child 0 as the menu and child 1 as the content. onLayout places the
 * menu just off the left (LTR) or right (RTL) edge of the content. snapToScreen turns a target
 * screen into a Scroller animation, computeScroll applies its steps, and the pending mNextScreen
 * becomes mCurrentScreen when the Scroller ends. Dragging is taken up when onInterceptTouchEvent
 * finds the menu screen current; onTouchEvent then follows the finger and, on release, flings or
 * rounds to the nearer screen. While a slide runs, the current map mode's view gets a screenshot
 * background and children get drawing caches, and both are dropped again when the slide settles.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs exactly two children; setMenu inserts at index 0 and setContent appends, which keeps the
 * menu as child 0 and the content as child 1.
 */
public class HFSlideMenu extends ViewGroup {

    /**
     * 左滑方向
     */
    public static class SlideMenuOrientation {
        /**
         * With LTR the menu lies left of the content and shows at scrollX = -menu width; with RTL
         * it lies right of the content and shows at scrollX = +menu width.
         */
        public static final int ORIENTATION_LTR = 0;
        public static final int ORIENTATION_RTL = 1;
    }

    /**
     * 滑出菜单改变监听对象
     */
    public interface HFIOnSlideMenuChangedListener {
        public void changed();
    }

    /**
     * Static, so the last class passed to setMenu(Class, int) is shared by every instance.
     */
    public static Class<?> m_MenuCls = null;
    /**
     * Static width used by changeOrientation as the scroll offset; it is not read from the
     * measured menu child.
     */
    public static int mMenuWidth = 0;
    /**
     * Screen values double as child indices, 0 the menu child and 1 the content child, which is
     * how getChildAt(mCurrentScreen) finds the visible child.
     */
    public static final int SCREEN_MENU = 0;
    public static final int SCREEN_MAIN = 1;
    private static final int SCREEN_INVALID = -1;
    /**
     * Target of a running snap; computeScroll copies it into mCurrentScreen once the Scroller
     * finishes and resets it to SCREEN_INVALID.
     */
    private int mNextScreen = SCREEN_INVALID;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    /**
     * Fling threshold in pixels per second, matching computeCurrentVelocity(1000) in onTouchEvent.
     */
    private static final int SNAP_VELOCITY = 1000;
    public int mTouchState = TOUCH_STATE_REST;
    private float mLastMotionX;
    private float mLastMotionY;

    /**
     * When true, both touch handlers return true, so every touch is consumed here and neither
     * dragging nor the children respond.
     */
    private boolean mLocked;
    private boolean mAllowLongPress;
    /**
     * Recomputed on every onInterceptTouchEvent call, so a value set through setAllowDraging lasts
     * only until the next intercepted event.
     */
    private boolean mAllowDraging = false;

    /**
     * Kept for removal by the setters; measuring and layout work on child indices instead.
     */
    private View mMenu = null;
    private View mContent = null;
    private List<HFIOnSlideMenuChangedListener> mOnSlideMenuChangedListeners;

    private int mSlideOrientation = SlideMenuOrientation.ORIENTATION_RTL;
    /**
     * True from enableChildrenCache until clearChildrenCache; clearMenuCache acts only while it is
     * set.
     */
    private boolean enableCache = false;
    /**
     * Set when a touch stops a running scroll, so computeScroll keeps the caches for the drag that
     * follows.
     */
    private boolean abortAnimation = false;
    /**
     * Field initializers run after the ViewGroup constructor, so getContext() is already valid
     * here.
     */
    private Scroller mScroller = new Scroller(getContext());
    private int mCurrentScreen = SCREEN_MAIN;
    private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private VelocityTracker mVelocityTracker;

    public int getSlideOrientation() {
        return mSlideOrientation;
    }

    /**
     * No relayout follows; onLayout and the touch and snap code read the new value the next time
     * they run.
     */
    public void setSlideDirection(int mSlideOrientation) {
        this.mSlideOrientation = mSlideOrientation;
    }

    public HFSlideMenu(Context context) {
        this(context, null);
    }

    public HFSlideMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HFSlideMenu(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureViews(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 测量View
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    public void measureViews(int widthMeasureSpec, int heightMeasureSpec) {
        // Assumes both children exist; with fewer, getChildAt returns null and measuring fails
        // before onLayout's child-count check.
        View view = getChildAt(0);
        LayoutParams lp = view.getLayoutParams();
        // The menu's width value is built from its layout-params width plus its current left and
        // right, while its height follows the parent's spec.
        view.measure(lp.width + view.getLeft() + view.getRight(), heightMeasureSpec);
        view = getChildAt(1);
        // The content takes the parent's own specs, so it is as large as the group.
        view.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount != 2) {
            throw new IllegalStateException("The childCount of SlidingMenu must be 2");
        }
        View menu = getChildAt(0);
        View content = getChildAt(1);
        if (mSlideOrientation == SlideMenuOrientation.ORIENTATION_LTR) {
            // Menu spans x from -menu width to 0, out of view until scrollX goes negative.
            menu.layout(-menu.getMeasuredWidth(), 0, 0, menu.getMeasuredHeight());
        } else {
            int width = menu.getMeasuredWidth();
            int width2 = content.getMeasuredWidth();
            // E.g. content 1080 wide and menu 400: the menu spans 1080..1480 and is fully shown
            // once scrollX reaches 400.
            menu.layout(width2, 0, width + width2, menu.getMeasuredHeight());
        }
        content.layout(0, 0, content.getMeasuredWidth(),
                content.getMeasuredHeight());
        // Listeners fire only when this layout pass changed size or position; null entries are
        // skipped.
        if (mOnSlideMenuChangedListeners != null && changed) {
            for (HFIOnSlideMenuChangedListener changeListener : mOnSlideMenuChangedListeners) {
                if (changeListener != null) changeListener.changed();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Clickable children consume their own touches, so a drag over them reaches this group
            // only through onInterceptTouchEvent.
            child.setFocusable(true);
            child.setClickable(true);
        }
    }

    /*
         * 拦截子类的事件，来实现自己的处理函数
         * 当左右滑动的时候，应该阻止子类的事件，否则当滑动的时候子类仍然会响应 onClick事件
         * 手指下移动，最低移动距离
         * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
         */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stealing every event sends it to onTouchEvent, which also returns true while locked.
        if (mLocked) {
            return true;
        }
        mAllowDraging = false;
        // With the content current, events pass straight to the children and no drag can start.
        if (mCurrentScreen == SCREEN_MENU) {
            mAllowDraging = true;
        }

        if (!isAllowDraging()) {
            return false;
        }

        final int action = ev.getAction();
        // Once a drag is under way, later moves are taken without rechecking the slop.
        if ((action == MotionEvent.ACTION_MOVE)
                && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            // mLastMotionX and mLastMotionY are not updated on moves here, so both distances are
            // measured from the down point.
            case MotionEvent.ACTION_MOVE:
                // Scroll to follow the motion event
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                final int touchSlop = mTouchSlop;

                if ((xDiff > touchSlop) || (yDiff > touchSlop)) {

                    boolean xMoved = xDiff > touchSlop;
                    // Only horizontal travel starts a drag; vertical travel past the slop merely
                    // cancels the long press.
                    if (xMoved) {
                        // Scroll if the user moved far enough along the X axis
                        mTouchState = TOUCH_STATE_SCROLLING;
                        enableChildrenCache();
                    }
                    // Either way, cancel any pending longpress
                    if (mAllowLongPress) {
                        mAllowLongPress = false;
                        // Try canceling the long press. It could also have been
                        // scheduled
                        // by a distant descendant, so use the mAllowLongPress
                        // flag to block
                        // everything
                        final View currentScreen = getChildAt(mCurrentScreen);
                        // The screen index is also the child index, so this targets the visible
                        // child.
                        currentScreen.cancelLongPress();
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Remember location of down touch
                mLastMotionX = x;
                mLastMotionY = y;
                mAllowLongPress = true;

                /*
                 * If being flinged and user touches the screen, initiate drag;
                 * otherwise don't. mScroller.isFinished should be false when
                 * being flinged.
                 */
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
                        : TOUCH_STATE_SCROLLING;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing before a drag starts still drops the caches and the map screenshot
                // background.
                clearChildrenCache();
                mTouchState = TOUCH_STATE_REST;
                mAllowLongPress = false;
                break;
        }

        // 如果正在滚动，就拦截子类的事件
        return mTouchState != TOUCH_STATE_REST;
    }

    /**
     * A screenshot is taken only when the current mode is an HFModeFragment in the resumed state
     * with a map widget; it covers the full screen width and the screen height minus the status
     * bar, and becomes the map widget's background if its bitmap is not recycled.
     */
    void enableChildrenCache() {
        enableCache = true;
        final int childCount = getChildCount();
        BitmapDrawable mapScreenWrapDrawable = null;
        HFModeFragment modeFragment = null;

        HFModeWidget modeWidget = HFModesManager.getCurrentMode();
        if (modeWidget != null && modeWidget instanceof HFModeFragment) {
            modeFragment = (HFModeFragment) modeWidget;
        }

        if (modeFragment != null && modeFragment.getModeActivityState() == HFModeActivity.HFModeActivityState.ActivityState_onOnResume) {
            HFMapWidget mapWidget = modeFragment.getMapWidget();
            if (mapWidget != null) {
                HPMapView mapView = mapWidget.getMapView();
                HPDefine.HPLRect mapFrameRect = new HPDefine.HPLRect();
                mapFrameRect.left = 0;
                mapFrameRect.top = 0;
                mapFrameRect.right = HFModesManager.getScreenWidth();
                mapFrameRect.bottom = HFModesManager.getScreenHeight() - HFModesManager.getStatusBarHeight();

                //获得MapView的屏幕截图
                Bitmap mapShotImg = mapView.getMapScreenShot(mapFrameRect);
                if (mapShotImg != null) {
                    mapScreenWrapDrawable = new BitmapDrawable(mapShotImg);
                }

                //如果获取ScreenShot成功
                if (mapScreenWrapDrawable != null && !mapScreenWrapDrawable.getBitmap().isRecycled()) {
                    //更新地图背景
                    mapWidget.getObject().setBackgroundDrawable(mapScreenWrapDrawable);
                }
            }
        }

        // The menu child always gets a drawing cache; the content gets one only when the
        // screenshot background was set in this call.
        for (int i = 0; i < childCount; i++) {
            final View layout = getChildAt(i);

            if (i == 0) {
                layout.setDrawingCacheEnabled(true);
            } else if (mapScreenWrapDrawable != null && !mapScreenWrapDrawable.getBitmap().isRecycled() && modeFragment != null
                    && modeFragment.getModeActivityState() == HFModeActivity.HFModeActivityState.ActivityState_onOnResume) {
                layout.setDrawingCacheEnabled(true);
            }
        }
    }

    void clearChildrenCache() {
        HFModeFragment modeFragment = null;

        // Unlike enableChildrenCache, there is no resumed-state check: any map widget of the
        // current fragment mode loses its background and has its map bitmap recycled.
        HFModeWidget modeWidget = HFModesManager.getCurrentMode();
        if (modeWidget != null && modeWidget instanceof HFModeFragment) {
            modeFragment = (HFModeFragment) modeWidget;
        }

        enableCache = false;
        if (modeFragment != null) {
            HFMapWidget mapWidget = modeFragment.getMapWidget();
            if (mapWidget != null) {
                HPMapView mapView = mapWidget.getMapView();
                //清空地图背景
                mapWidget.getObject().setBackgroundDrawable(null);
                mapView.recycleMapBitmap();
            }
        }

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View layout = getChildAt(i);

            if (i == 0) {
                layout.setDrawingCacheEnabled(false);
            } else {
                layout.setDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * Called by snapToDestination when scrollX is already 0, so no animation will run; with caches
     * on and the Scroller idle it settles the state on the content screen at once.
     */
    void clearMenuCache() {
        if (enableCache && mScroller.isFinished()) {
            mCurrentScreen = SCREEN_MAIN;
            clearChildrenCache();

            abortAnimation = false;
            mNextScreen = SCREEN_INVALID;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return true;
        }

        if (!isAllowDraging()) {
            return false;
        }

        // Obtained lazily and recycled on a scrolling ACTION_UP, so each drag starts with a fresh
        // tracker.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 取消Scroller正在进行的滚动
                if (!mScroller.isFinished()) {
                    // Aborting makes the next computeScroll commit mNextScreen at once, and this
                    // flag makes it keep the caches for the new drag.
                    abortAnimation = true;
                    mScroller.abortAnimation();
                }
                // Remember where the motion event started
                mLastMotionX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Scroll to follow the motion event
                    final int deltaX = (int) (mLastMotionX - x);
                    // 当超过设定的触摸距离后，才进行左右移动，否则一点击都会移动，得到的就是deltaX=0
                    mLastMotionX = x;

                    // deltaX is positive when the finger moves left. With LTR, e.g. menu 400 and
                    // scrollX -350, a step of -60 would reach -410, so the whole step is dropped
                    // rather than clamped.
                    if (mSlideOrientation == SlideMenuOrientation.ORIENTATION_LTR) {
                        if (deltaX < 0) {
                            if (getScrollX() + deltaX >= -getChildAt(0).getWidth()) {
                                scrollBy(deltaX, 0);
                            }
                        } else if (deltaX > 0) {
                            // Room back to the content edge is content right minus scrollX minus
                            // group width; with the content as wide as the group this is -scrollX,
                            // so e.g. scrollX -300 allows at most 300 px and the scroll stops at
                            // 0.
                            final int availableToScroll = getChildAt(
                                    getChildCount() - 1).getRight()
                                    - getScrollX() - getWidth();
                            if (availableToScroll > 0) {
                                scrollBy(Math.min(availableToScroll, deltaX), 0);
                            }
                        }
                    } else if (mSlideOrientation == SlideMenuOrientation.ORIENTATION_RTL) {
                        if (deltaX > 0) {
                            // With RTL, moving left reveals the menu, allowed only while scrollX
                            // stays within the menu width.
                            if (getScrollX() + deltaX <= getChildAt(0).getWidth()) {
                                scrollBy(deltaX, 0);
                            }
                        } else if (deltaX < 0) {
                            // Here the room is content right plus scrollX minus group width, which
                            // equals scrollX when the content fills the group, so scrolling right
                            // stops at 0.
                            final int availableToScroll = getChildAt(
                                    getChildCount() - 1).getRight()
                                    + getScrollX() - getWidth();
                            if (availableToScroll > 0) {
                                scrollBy(Math.max(-availableToScroll, deltaX), 0);
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // px/s为单位
                    velocityTracker.computeCurrentVelocity(1000);
                    // 手势的横向速度
                    int velocityX = (int) velocityTracker.getXVelocity();
                    if (mSlideOrientation == SlideMenuOrientation.ORIENTATION_RTL) {
                        // Negated so that in both orientations a positive value means a fling
                        // toward the menu: finger right for LTR, left for RTL.
                        velocityX = 0 - velocityX;
                    }

                    // E.g. 1500 while on the content opens the menu and -1500 while on the menu
                    // closes it; anything between -1000 and 1000 rounds to the nearer screen.
                    if (velocityX > SNAP_VELOCITY && mCurrentScreen == SCREEN_MAIN) {
                        // Fling enough to move left
                        snapToScreen(SCREEN_MENU, -1);
                    } else if (velocityX < -SNAP_VELOCITY
                            && mCurrentScreen == SCREEN_MENU) {
                        // Fling enough to move right
                        snapToScreen(SCREEN_MAIN, -1);
                    } else {
                        snapToDestination();
                    }

                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }
                mTouchState = TOUCH_STATE_REST;
                break;

            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each call moves the group to its current position, and the
        // postInvalidate in scrollTo brings the next frame.
        if (mScroller.computeScrollOffset()) {
            // 当Scroll没有结束，并且改变的时候执行这条语句,scrollTo(mScroller.getCurrX(),
            // mScroller.getCurrY())
            // 随着时间的流逝，
            // 得到的mScroller.getCurrX()和mScroller.getCurrY()是同时变化的，但是最终会到达[x,y]
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
        } else if (mNextScreen != SCREEN_INVALID) {
            // 在Scroller 已经结束的时候，更新当前屏
            mCurrentScreen = Math.max(0,
                    Math.min(mNextScreen, getChildCount() - 1));
            mNextScreen = SCREEN_INVALID;
            // Scroller滚动结束后，调用clearChildrenCache方法清除缓存，节省资源。
            if (!abortAnimation) {
                clearChildrenCache();
            }

            abortAnimation = false;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Invalidating after every scroll keeps computeScroll being called until the animation
        // ends.
        postInvalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // This method is called when #draw() has already greated the canvas,
        // and the background has already been drawn.

        int scrollX = getScrollX();

        super.dispatchDraw(canvas);
        // canvas.translate(x, y)会使Canvas的坐标圆点移动到(x, y)，但是这次得到的getScrollX不会变化
        canvas.translate(scrollX, 0);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        if (direction == View.FOCUS_LEFT) {
            // Screen 1 is the content and 0 the menu, so FOCUS_LEFT from the content opens the
            // menu and FOCUS_RIGHT from the menu closes it, whichever side the menu is on.
            if (getCurrentScreen() > 0) {
                // 切换到上一个子元素
                snapToScreen(getCurrentScreen() - 1, -1);
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (getCurrentScreen() < getChildCount() - 1) {
                // 切换到下一个子元素
                snapToScreen(getCurrentScreen() + 1, -1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    /**
     * According to the position of current layout scroll to the destination
     * page.
     */
    protected void snapToScreen(int whichScreen, int duration) {
        // 开启多个children的cache
        enableChildrenCache();

        // Clamped to 0 or 1 for the two children.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

        final boolean changingScreens = whichScreen != mCurrentScreen;
        mNextScreen = whichScreen;

        View focusedChild = getFocusedChild();
        // Focus is dropped from the child being left, and only when the target differs from
        // mCurrentScreen.
        if (focusedChild != null && changingScreens
                && focusedChild == getChildAt(mCurrentScreen)) {
            focusedChild.clearFocus();
        }

        int delta;
        // LTR targets scrollX = -menu width for the menu (0) and 0 for the content (1); delta is
        // the target minus the current scrollX.
        if (mSlideOrientation == SlideMenuOrientation.ORIENTATION_LTR) {
            // 整体横移多少个view，加负数
            delta = (whichScreen - 1) * getChildAt(0).getWidth()
                    - getScrollX();
            // When no duration is given it is 2 ms per pixel, capped at 800: e.g. delta 300 gives
            // 600 ms, delta 500 gives 800.
            if (duration < 0) {
                duration = Math.abs(delta) * 2;
            }
            if (duration > 800) {
                duration = 800;
            }

            // A zero duration, as when already at the target, jumps with scrollTo; computeScroll
            // still commits mNextScreen once the Scroller is finished.
            if (duration > 0) {
                mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
            } else {
                scrollTo(getScrollX() + delta, 0);
            }
        } else if (mSlideOrientation == SlideMenuOrientation.ORIENTATION_RTL) {
            // RTL mirrors this: the target is +menu width for the menu and 0 for the content, e.g.
            // menu 400, scrollX 100 and screen 0 give delta 300.
            delta = (1 - whichScreen) * getChildAt(0).getWidth()
                    - getScrollX();
            if (duration < 0) {
                duration = Math.abs(delta) * 2;
            }
            if (duration > 800) {
                duration = 800;
            }
            if (duration > 0) {
                mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
            } else {
                scrollTo(getScrollX() + delta, 0);
            }
        }

        invalidate();
    }

    protected void snapToDestination() {
        // At scrollX 0 the content already fills the view, so no snap is started.
        if (getScrollX() == 0) {
            clearMenuCache();
            return;
        }

        // The menu width must be nonzero, since it is the divisor below.
        final int screenPos = getChildAt(0).getWidth();
        final int index;
        if (mSlideOrientation == SlideMenuOrientation.ORIENTATION_RTL) {
            // Rounds to the nearer screen: menu 400 and scrollX 300 give (400-300+200)/400 = 0,
            // the menu; scrollX 100 gives 500/400 = 1, the content.
            index = (screenPos - getScrollX()
                    + screenPos / 2)
                    / screenPos;
        } else {
            // 按菜单宽度四舍五入到最近的屏
            index = (getScrollX() + screenPos
                    + screenPos / 2)
                    / screenPos;
        }

        // For LTR, scrollX -300 with menu 400 gives (-300+400+200)/400 = 0, the menu, and -100
        // gives 1, the content; snapToScreen clamps any out-of-range index.
        snapToScreen(index, -1);
    }

    /**
     * 获取当前页的序号（从左到右，从0到n）
     */
    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    /**
     * 是否显示的是main屏
     *
     * @return
     */
    public boolean isMainScreenShowing() {
        // True as soon as closeMenu starts its animation, but after a drag it changes only when
        // computeScroll finishes the snap.
        return mCurrentScreen == SCREEN_MAIN;
    }

    /**
     * 开启菜单
     */
    public void openMenu() {
        // Set before snapping, so snapToScreen sees no screen change and leaves focus alone, and
        // dragging is allowed from the next touch even mid-animation.
        mCurrentScreen = SCREEN_MENU;
        snapToScreen(SCREEN_MENU, -1); // SCREEN_MENU = 0
    }

    /**
     * 开启菜单
     *
     * @param duration
     */
    public void openMenu(int duration) {
        // A zero duration jumps at once; a negative one uses the 2 ms-per-pixel default.
        mCurrentScreen = SCREEN_MENU;
        snapToScreen(SCREEN_MENU, duration); // SCREEN_MENU = 0
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        // Set first, as in openMenu, so isMainScreenShowing is true immediately.
        mCurrentScreen = SCREEN_MAIN;
        snapToScreen(SCREEN_MAIN, -1); // SCREEN_MAIN = 1
    }

    /**
     * 关闭菜单
     *
     * @param duration
     */
    public void closeMenu(int duration) {
        mCurrentScreen = SCREEN_MAIN;
        snapToScreen(SCREEN_MAIN, duration); // SCREEN_MAIN = 1
    }

    /**
     * 无动画地将布局复位到主屏
     */
    public void resetLayout() {

        if (mCurrentScreen == SCREEN_MAIN) {
            return;
        }

        // Since mCurrentScreen is set before the comparison below, changingScreens is false and
        // the focused child keeps focus.
        mCurrentScreen = SCREEN_MAIN;
        int whichScreen = SCREEN_MAIN;
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        final boolean changingScreens = whichScreen != mCurrentScreen;
        mNextScreen = whichScreen;

        View focusedChild = getFocusedChild();
        if (focusedChild != null && changingScreens
                && focusedChild == getChildAt(mCurrentScreen)) {
            focusedChild.clearFocus();
        }

        int delta;
        if (mSlideOrientation == SlideMenuOrientation.ORIENTATION_LTR) {
            // 整体横移多少个view，加负数
            delta = (whichScreen - 1) * getChildAt(0).getWidth()
                    - getScrollX();
            int duration = 0;

            // With zero duration the first computeScroll jumps to the target and a later one
            // commits mNextScreen and clears caches; enableChildrenCache is not called on this
            // path.
            mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        } else if (mSlideOrientation == SlideMenuOrientation.ORIENTATION_RTL) {
            delta = (1 - whichScreen) * getChildAt(0).getWidth()
                    - getScrollX();
            int duration = 0;

            mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        }
        invalidate();
    }

    /**
     * 解锁侧滑菜单
     */
    public void unlock() {
        mLocked = false;
    }

    /**
     * 锁定侧滑菜单
     */
    public void lock() {
        mLocked = true;
    }

    public boolean isAllowDraging() {
        return mAllowDraging;
    }

    public void setAllowDraging(boolean allowDraging) {
        this.mAllowDraging = allowDraging;
    }

    public View getMenu() {
        return mMenu;
    }

    /**
     * The menu is always inserted at index 0, so it becomes child 0 even if the content was added
     * first.
     */
    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }

        if (menu != null) {
            addView(menu, 0);
        }

        mMenu = menu;
    }

    public void setMenu(Class<?> menuCls, int slideOrientation) {
        m_MenuCls = menuCls;

        HFModeFragment modeFragment = null;
        try {
            // Needs a public no-argument constructor; any failure, including a class that is not
            // an HFModeFragment, is caught and leaves the menu and orientation unchanged.
            modeFragment = (HFModeFragment) menuCls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            modeFragment = null;
        }

        if (modeFragment != null) {
            // The context must be an HFModeActivity, or this cast throws.
            FragmentManager fragmentManager = ((HFModeActivity) this.getContext()).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            //更替侧滑菜单容器中的Fragment
            transaction.replace(HFModeActivity.HF_MENU_CONTENT_ID, modeFragment);
            // commitAllowingStateLoss avoids an exception when the activity has already saved its
            // state.
            transaction.commitAllowingStateLoss();
            mSlideOrientation = slideOrientation;
        }
    }

    public View getContent() {
        return mContent;
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }

        if (content != null) {
            // Appended after the menu, so with the menu present the content becomes child 1.
            addView(content);
        }

        mContent = content;
    }

    public void setContent(View content, LayoutParams params) {
        if (mContent != null) {
            removeView(mContent);
        }

        if (content != null) {
            addView(content, params);
        }

        mContent = content;
    }

    protected void changeOrientation(int toCurrnetScreen) {
        // Moves only while the menu is showing, jumping straight to the menu offset without animation.
        if (mCurrentScreen == SCREEN_MAIN) {
            return;
        }

        // Uses the static mMenuWidth rather than the menu child's measured width, so the two must
        // agree for the menu to line up.
        if (mSlideOrientation == SlideMenuOrientation.ORIENTATION_LTR) {
            scrollTo(-mMenuWidth, 0);
        } else if (mSlideOrientation == SlideMenuOrientation.ORIENTATION_RTL) {
            scrollTo(mMenuWidth, 0);
        }
        invalidate();
    }

    /**
     * 添加菜单状态改变监听对象
     *
     * @param listener
     */
    public void addOnSlideMenuChangedListener(HFIOnSlideMenuChangedListener listener) {
        // Created lazily; duplicates are kept, and nulls are skipped when onLayout notifies.
        if (mOnSlideMenuChangedListeners == null) {
            mOnSlideMenuChangedListeners = new ArrayList<HFIOnSlideMenuChangedListener>();
        }
        mOnSlideMenuChangedListeners.add(listener);
    }
}
