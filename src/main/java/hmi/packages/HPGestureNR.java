/*
 * Converts raw Android touch events into map gestures: single tap, long-press scrolling, panning,
 * fling, two-finger pinch and rotate, and recorded stroke gestures. onTouchEvent runs on the
 * thread that delivers touches and keeps the gesture state (modeAction, movingFlag,
 * bOnlongPressing, the stroke buffer). Map work is posted as messages to a worker thread started
 * in the constructor, whose EventHandler builds map tasks, replaces the queued task with each new
 * one and requests a redraw. A GestureHandler on the constructing thread's Looper fires the
 * long-press timeout. Several fields are read and written from both threads; the fling loop on the
 * worker polls modeAction to stop.
 */
package hmi.packages;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapEvent;
import hmi.maptasks.HPMapSetCenterTask;
import hmi.maptasks.HPMapStepLessScaleTask;
import hmi.maptasks.HPMapTaskQueue;

public class HPGestureNR 
{
	// touch action define
	/**
	 * Not has action
	 */
	private static final int ACTION_NONE = 0;
	/**
	 * Pan action
	 */
	private static final int ACTION_PAN = 1;
	/**
	 * Pinch action
	 */
	private static final int ACTION_PINCH = 2;
	/**
	 * Gesture points
	 */
	private static final int MAX_NUM_OF_POINTS = 300;
	/**
	 * Pixel distance on each axis from the down point; staying under 8 on both axes keeps a touch
	 * a tap, and reaching 8 on either axis cancels the pending long press.
	 */
	private static final int TOUCH_SLOP = 8;
	/**
	 * If this down comes within 300 ms after the previous accepted tap-up, the tap is taken as the
	 * second of a double tap and is not reported.
	 */
	private static final int DOUBLE_TAP_INTERVAL_TIME = 300;	// ms
	/**
	 * A pointer-up within 180 ms of downTimeMillis counts as a multi-finger tap, and then no
	 * pinch-end message is posted.
	 */
	private static final int MUTI_FINGER_TAPUP_TIME = 180;
	/**
	 * Message codes are shared by both handlers; ONLONGPRESS is the timeout on GestureHandler and
	 * one scroll step on EventHandler.
	 */
	private static final int ONLONGPRESS = 4;
	private static final int ONPANEVENT = 5;
	private static final int ONPINCHEVENT = 7;
	private static final int ONFLINGEVENT = 9;
	private static final int ONPINCHEVENT_BEGIN = 10;
	private static final int ONPINCHEVENT_END = 11;
	
	/**
	 * Velocity limits in pixels per second, read once from ViewConfiguration; the maximum caps
	 * computeCurrentVelocity and the minimum decides fling versus stop.
	 */
	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;
	
	private VelocityTracker mVelocityTracker;

	/**
	 * PAN from each down, PINCH after a second pointer, NONE after up, pointer-up, cancel or fling
	 * start; the worker's fling loop only runs while it is NONE.
	 */
	private int modeAction = ACTION_NONE;
	// for pinch
	private float oldRotation = 0;
	/**
	 * Finger spacing at pointer-down; pinch scale is current spacing over this, e.g. 200 px
	 * growing to 300 px gives 1.5.
	 */
	private float oldDist = 1f;
	private HPVector2D firstPoint = new HPVector2D();
	private boolean multiFingerSingleTapUp = false;
	
	/**
	 * Set on down and moved forward on each move beyond the slop, so tap duration and pointer-up
	 * timing count from the last such move.
	 */
	private long downTimeMillis = 0;
	/**
	 * Up time of the last reported tap; reset to 0 after a swallowed second tap so a third quick
	 * tap is reported again.
	 */
	private long tapUpTimeMillis = 0;
	
	HPWidgetEvent.HPWidgetEventArgument argTouchEvent = new HPWidgetEvent.HPWidgetEventArgument();
	
	/**
	 * Set when a pan actually starts; cleared by a slow release, by pinch begin, or by the worker
	 * after a fling.
	 */
	private boolean movingFlag = false;

	/**
	 * Stroke points for gesture recognition, preallocated so addTouchPoint only calls setXY.
	 */
	HPDefine.HPPoint mGesturePoints[] = new HPDefine.HPPoint[MAX_NUM_OF_POINTS];
	private int iPointIndex = 0;
	private HPVector2D mDownPoint1 = new HPVector2D();
	private HPVector2D mDownPoint2 = new HPVector2D();
	/**
	 * True while the long-press scroll thread runs; clearing it ends that thread's loop.
	 */
	private boolean bOnlongPressing = false;
	private int mBeginDirection = 0;
	/**
	 * Scale values captured at pinch begin and used to snap the scale at pinch end.
	 */
	private int mScaleValue;
	private int mDownScaleValue = 0;
	private int mUpScaleValue = 0;
	private float mLastScale = 0;
	private float mLastDegrees  = 0;
	private HPGlobalVars mGlobalVars;
	private HPMapEvent mMapEvent;
	/**
	 * Midpoint of the two fingers, taken once at pointer-down and not updated by moves.
	 */
	PointF mid = new PointF();
	private EventRunable mEventRunable = null;
	/**
	 * World point under the finger at down; pan tasks pin this world point to the current finger
	 * position.
	 */
	private HPDefine.HPWPoint mDownWorldPoint = new HPDefine.HPWPoint();
	private HPGestureAPI mGestureAPI;
	/**
	 * Window position of the map centre, refreshed when a long-press scroll starts; each
	 * long-press step is measured from it.
	 */
	private HPDefine.HPPoint ScreenCenterPoint = null;
	/**
	 * Latest finger position during a long press; the scroll thread reads it on each pass.
	 */
	private HPVector2D mLongPressPoint = null;
	/**
	 * Wall-clock time of the last posted long-press step, used to throttle steps.
	 */
	private long mLongPressTime = 0;	
	/**
	 * Copy of the down event, kept because the framework may reuse the original; the long-press
	 * timeout reads its coordinates.
	 */
	private MotionEvent mCurrentDownEvent;
	private final Handler mHandler;
	private float mLastMotionX;
	private float mLastMotionY;
	
	private long mMultiMoveTime;
	private long mMultiDownTime;
	
	public HPGestureNR(HPGlobalVars mgvs)
	{
		mGlobalVars = mgvs;
		mHandler	= new GestureHandler();
		mMapEvent = mGlobalVars.getMapEvent();
		mEventRunable = new EventRunable();
		// The worker creates its handler inside run, so getHandler returns null until that thread
		// has prepared its Looper.
		new Thread(mEventRunable).start();
		
		// Fill the buffer once so later touches reuse these point objects.
		for (int i=0; i<MAX_NUM_OF_POINTS; i++)
		{
			mGesturePoints[i] = new HPDefine.HPPoint();
		}
		iPointIndex = 0;
		
		mGestureAPI = new HPGestureAPI();
		mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
		mMaximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
		// The field starts null, so the centre is computed here from the view's world centre
		// projected to window coordinates.
		if(ScreenCenterPoint == null)
		{
			ScreenCenterPoint = new HPDefine.HPPoint();
			HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
			mgvs.getMapView().getCenter(2, wPoint);
			mgvs.getMapProjection().worldToWin(wPoint, ScreenCenterPoint);
		}
	}
	
	/**
	 * Appends the event position while iPointIndex is below 299; further points are dropped, so a
	 * 400-move stroke keeps its first 299.
	 */
	private void addTouchPoint(MotionEvent event)
	{
		if (iPointIndex < MAX_NUM_OF_POINTS-1)
		{
			mGesturePoints[iPointIndex++].setXY(event.getX(), event.getY());
		}
	}
	
	/**
	 * Feeds every event to the velocity tracker and to the optional raw touch listener, then
	 * updates gesture state by action; returns true only for a move while pinching, false
	 * otherwise.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		float y = event.getY();
		float x = event.getX();
    	// Masking removes the pointer index bits so POINTER_DOWN and POINTER_UP match for any
    	// finger.
    	int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
    	if(mVelocityTracker == null)
    	{
    		mVelocityTracker = VelocityTracker.obtain();
    	}
    	mVelocityTracker.addMovement(event);
    	if (mMapEvent.getOnTouchListener()!=null)
    	{
    		if (HPWidgetEvent.convertTouchEvent(event, argTouchEvent))
    		{
    			mMapEvent.getOnTouchListener().OnTouch(argTouchEvent);
    		}
    	}
    	switch (actionCode)
		{
			case MotionEvent.ACTION_DOWN:
			{
				// Every gesture starts as a pan; a second finger later switches the mode to pinch.
				modeAction = ACTION_PAN;
				downTimeMillis = event.getEventTime();
				firstPoint.set(event.getX(), event.getY());
				mCurrentDownEvent = MotionEvent.obtain(event);
				mLastMotionX = x;
				mLastMotionY = y;
				iPointIndex = 0;
				bOnlongPressing = false;
				// Clear any earlier timeout, then fire the long press at down time plus the
				// configured delay unless a move past the slop, an up or a cancel removes it
				// first.
				mHandler.removeMessages(ONLONGPRESS);
				mHandler.sendEmptyMessageAtTime(ONLONGPRESS,
						mCurrentDownEvent.getDownTime() + mMapEvent.getCCMapEventConfig().getLongPressTime());
				addTouchPoint(event);
				HPVector2D position1 = new HPVector2D(event.getX(), event.getY());
				// Records the world point under the finger and zeroes the worker's cached screen
				// centre so it is recomputed before the next message.
				onSingleFingerDown(position1);
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				// Only an up that ends a single-finger pan is classified; after a pinch the mode
				// is already NONE and the up just resets state.
				if (modeAction == ACTION_PAN)
				{
					addTouchPoint(event);
					if (Math.abs(event.getX() - firstPoint.getX()) < TOUCH_SLOP
							&& Math.abs(event.getY() - firstPoint.getY()) < TOUCH_SLOP)
					{
						// A tap must also be shorter than the configured click time.
						long lLongTime = event.getEventTime() - downTimeMillis;
						if (lLongTime < mMapEvent.getCCMapEventConfig().getClickTime())
						{
							// Gap between this down and the last tap-up, e.g. up at 1000 and down
							// at 1200 gives 200, which is within 300, so this tap is swallowed.
							lLongTime = (downTimeMillis - tapUpTimeMillis);
							if (lLongTime>0 && lLongTime<=DOUBLE_TAP_INTERVAL_TIME)
							{
								// Not singal finger tap
								tapUpTimeMillis = 0;
							}
							else
							{
								tapUpTimeMillis = event.getEventTime();
								HPVector2D position = new HPVector2D(event.getX(),event.getY());
								onSingleFingerSingleTap(position);
							}
						}
					}
					else if (movingFlag == true && !bOnlongPressing)
					{
						// For a drag that had started panning, velocity in px/s is capped at the
						// maximum; above the minimum on either axis it becomes a fling, otherwise
						// panning stops now.
						final VelocityTracker velocityTracker = mVelocityTracker;
	                    velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
						float velocityY = velocityTracker.getYVelocity();
						float velocityX = velocityTracker.getXVelocity();
						if ((Math.abs(velocityY) > mMinimumFlingVelocity) || (Math.abs(velocityX) > mMinimumFlingVelocity)) 
						{
							HPVector2D velocity = new HPVector2D(velocityX,velocityY);
							onFlingEvent(velocity);
						}
						else
						{
							movingFlag = false;
							if(mMapEvent != null && mMapEvent.getOnPanningStopListener() != null)
							{
								mMapEvent.getOnPanningStopListener().OnPanningStop();
							}

						}
					}
					else if (movingFlag == false && bOnlongPressing == true)
					{
						// A long press that never turned into a pan ends here; clearing the flag
						// stops the scroll thread.
						bOnlongPressing = false;
						if(mMapEvent != null && mMapEvent.getOnPanningStopListener() != null)
						{
							mMapEvent.getOnPanningStopListener().OnPanningStop();
						}
					}
					else
					{
						// Movement past the slop that did not pan is treated as a stroke gesture
						// in cursor mode 0: the recorded points are classified and passed with the
						// result to the listener.
						if (mGlobalVars.getMapView().getCursorMode() == 0)
						{
							if (mMapEvent.getOnGestureListener() != null)
							{
								int ret = mGestureAPI.getResult(mGesturePoints, iPointIndex);
								mMapEvent.getOnGestureListener().OnGestureEvent(mGesturePoints, iPointIndex, ret);
							}
						}
					}
				}
				// Reset on every up, including after a pinch or a swallowed tap.
				modeAction = ACTION_NONE;
				iPointIndex = 0;

				// Ends a long-press scroll on any path where the pan branch above did not clear
				// the flag.
				if (bOnlongPressing)
				{
					bOnlongPressing = false;
					if(mMapEvent != null && mMapEvent.getOnPanningStopListener() != null)
					{
						mMapEvent.getOnPanningStopListener().OnPanningStop();
					}
				}
				mHandler.removeMessages(ONLONGPRESS);

				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// Pinch mode is set even when pinch is disabled, so later moves do nothing but
				// still return true.
				modeAction = ACTION_PINCH;

				if (mMapEvent.getCCMapEventConfig().isPinch())
				{
					// rotate and pinch
					mHandler.removeMessages(ONLONGPRESS);
					// Only pointers 0 and 1 are read; another finger going down restarts the pinch
					// from the current positions.
					mDownPoint1.set(event.getX(0), event.getY(0));
					mDownPoint2.set(event.getX(1), event.getY(1));
					this.onPinchEventBegin(mDownPoint1, mDownPoint2);
					// Rotation and spacing baselines; each move reports change relative to these.
					oldRotation = HPGestureCommon.getDegrees(event);
					oldDist = HPGestureCommon.getSpacing(event);
							
					HPGestureCommon.getMidPoint(mid, event);
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			{
				// Measured from downTimeMillis, which moves past the slop may have advanced.
				if ((event.getEventTime() - downTimeMillis) < MUTI_FINGER_TAPUP_TIME)
				{
					multiFingerSingleTapUp = true;
				}
				else
				{
					multiFingerSingleTapUp = false;
				}
				if (modeAction == ACTION_PINCH)
				{
					if (!multiFingerSingleTapUp)
					{
						this.onPinchEventEnd();
					}
				}
				// Lifting one of two fingers leaves the mode NONE, so the remaining finger's moves
				// are ignored until the next down.
				modeAction = ACTION_NONE;
				iPointIndex = 0;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if (modeAction == ACTION_PAN)
				{
					// Distances are from the down point, not from the previous move.
					float x_d = Math.abs(event.getX()-firstPoint.getX());
					float y_d = Math.abs(event.getY()-firstPoint.getY());
					if (x_d >= TOUCH_SLOP || y_d >= TOUCH_SLOP)
					{
						mHandler.removeMessages(ONLONGPRESS);
						// Restarting the clock makes a later up measure duration from this move.
						downTimeMillis = event.getEventTime();
					}
						
					addTouchPoint(event);
						
					// Pan moves are posted only when the pan type is positive, no long press is
					// active and the cursor mode is 1.
					if (mMapEvent.getCCMapEventConfig().getOnPanType() > 0 && 
							!bOnlongPressing &&
							mGlobalVars.getMapView().getCursorMode() == 1)
					{
						// Delta from the last posted pan position; it is updated only when a pan
						// is posted, so small moves add up until they reach 2 px.
						float scrollX = mLastMotionX - x;
						float scrollY = mLastMotionY - y;
	
						//通过判断x或者y大于限定值来判定移动事件，防止产生抖动
						if (Math.abs(scrollX) >= 2f || Math.abs(scrollY) >= 2f)
						{
							HPVector2D position = new HPVector2D(event.getX(), event.getY());
							// The first pan needs the slop; a start listener returning true vetoes
							// it, and break leaves the switch without posting.
							if(movingFlag == false)
							{
								if(x_d >= TOUCH_SLOP || y_d >= TOUCH_SLOP)
								{
									movingFlag = true;
									if(mMapEvent != null && mMapEvent.getOnPanningStartListener() != null)
									{
										if(mMapEvent.getOnPanningStartListener().OnPanningStart())
										{
											movingFlag = false;
											break;
										}
									}
								}
								else
								{
									break;
								}
							}
							// Posts the current finger position; the worker pins the down world
							// point to it.
							onPanEvent(firstPoint, position);
							mLastMotionX = x;
							mLastMotionY = y;
						}
					}
					// During a long-press scroll each move updates the target point and posts a
					// throttled step.
					if(bOnlongPressing == true && movingFlag == false)
					{
						HPVector2D position = new HPVector2D(event.getX(), event.getY());
						mLongPressPoint = position;
						onLongPressEvent(position);
					}
					return false;
				}
				else if (modeAction == ACTION_PINCH)
				{
					if (mMapEvent.getCCMapEventConfig().isPinch())
					{
						// With fewer than two pointers the pinch stops and later moves are
						// ignored.
						if (event.getPointerCount() < 2)
						{
							modeAction = ACTION_NONE;
							break;
						}
						// Rotation and scale are relative to the pointer-down baselines, e.g.
						// spacing 200 to 100 gives scale 0.5.
						float degrees = (HPGestureCommon.getDegrees(event) - oldRotation);
						float newDist = HPGestureCommon.getSpacing(event);
						
						float scale = newDist / oldDist;
						
						// 中点XY
						HPVector2D centerPoint = new HPVector2D(mid.x, mid.y);
						mMultiMoveTime = event.getEventTime();
						onPinchEvent(degrees, scale, scale, centerPoint);
					}
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				// A cancel resets like an up but fires no tap, fling or stroke callback.
				modeAction = ACTION_NONE;
				iPointIndex = 0;
				mHandler.removeMessages(ONLONGPRESS);
				if (bOnlongPressing)
				{
					bOnlongPressing = false;
					if(mMapEvent != null && mMapEvent.getOnPanningStopListener() != null)
					{
						mMapEvent.getOnPanningStopListener().OnPanningStop();
					}
				}
				break;
			}

		}
		return false;
	}

	/**
	 * Called when the long-press timeout fires. In cursor mode 0 it switches to mode 1, notifies
	 * the listener and sets mode NONE so the rest of this touch is ignored; in mode 1 with pan
	 * type 0 or 2 it starts a scroll thread that moves the map toward the pressed point.
	 */
	public void onLongPress(HPVector2D position)
	{
		HPDefine.HPPoint winPoint = new HPDefine.HPPoint();
		winPoint.setXY(position.getX(), position.getY());
		mLongPressPoint = position;
		if (mGlobalVars.getMapView().getCursorMode() == 0)
		{
			mGlobalVars.getMapView().setCursorMode(1);
			this.changeMapCursorMode();
			modeAction = ACTION_NONE;
		}
		// click (user set) and pan
		else if (mGlobalVars.getMapView().getCursorMode() == 1 && 
				(mMapEvent.getCCMapEventConfig().getOnPanType() == 0 || 
				mMapEvent.getCCMapEventConfig().getOnPanType() == 2) && 
				!bOnlongPressing)
		{	
			bOnlongPressing = true;
			// A start listener returning true vetoes the scroll.
			if(mMapEvent.getOnPanningStartListener() != null
					&& mMapEvent.getOnPanningStartListener().OnPanningStart())
			{
				bOnlongPressing = false;
			}
			else
			{
				// 先获取WX, WY 在下面传递事件
				HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
				// Refresh the origin the worker measures each long-press step from.
				mGlobalVars.getMapView().getCenter(2, wPoint);
				mGlobalVars.getMapProjection().worldToWin(wPoint, ScreenCenterPoint);
				// Repeats the move every 50 ms until ACTION_UP or ACTION_CANCEL clears
				// bOnlongPressing, which scrolls the map steadily toward the pressed point.
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						while (bOnlongPressing)
						{
							try
							{
								// onLongPressEvent may throttle further, so an interval above 50
								// ms posts fewer steps than loop passes.
								onLongPressEvent(mLongPressPoint);
								Thread.sleep(50);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		}
		
	}
	/**
	 * Returns the listener's answer, or false when there is no listener.
	 */
	private boolean changeMapCursorMode()
	{
		if(mMapEvent != null && mMapEvent.getOnCursorChangedListener() != null)
		{
			return mMapEvent.getOnCursorChangedListener().OnCursorChanged();
		}
		
		return false;
	}
	/**
	 * Forwards a redraw request; it is also called from the worker thread.
	 */
	private void updateMap(boolean isUpdateMap)
	{
		if(mGlobalVars != null && mGlobalVars.getMapViewUpdateListener() != null)
		{
			mGlobalVars.getMapViewUpdateListener().OnUpdate(isUpdateMap);
		}
	}

	/**
	 * Called from the touch thread and the scroll thread, hence synchronized. An interval of 0 or
	 * less posts every call; with 100 ms and calls every 50 ms every other call posts. A pending
	 * step is removed first so only the newest position waits.
	 */
	private synchronized void onLongPressEvent(HPVector2D movePoint)
	{
		boolean bCanRePaint = false;
		if (mMapEvent.getCCMapEventConfig().getMoveMapInterval() <= 0)
		{
			bCanRePaint = true;
		}
		else if (Math.abs(System.currentTimeMillis()
				- mLongPressTime) >= mMapEvent.getCCMapEventConfig().getMoveMapInterval())
		{
			bCanRePaint = true;
		}
		
		if (bCanRePaint)
		{
			if (mEventRunable != null)
			{
				mEventRunable.getHandler().removeMessages(ONLONGPRESS);
				Message msg = mEventRunable.getHandler().obtainMessage(
						ONLONGPRESS, 0, 0, movePoint);
				mEventRunable.getHandler().sendMessage(msg);
			}
			mLongPressTime = System.currentTimeMillis();
		}
	}

	/**
	 * Posts each pan move; the worker replaces the queued map task each time, so only the newest
	 * pan task waits to run.
	 */
	private void onPanEvent(HPVector2D downPoint, HPVector2D movePoint)
	{
		if (mEventRunable != null)
		{
			Message msg = mEventRunable.getHandler().obtainMessage(
					ONPANEVENT, 0, 0, movePoint);
			mEventRunable.getHandler().sendMessage(msg);
		}
	}

	/**
	 * The tap listener is always told; in cursor mode 1 a jump listener returning true takes over,
	 * otherwise the map moves to the tapped point and redraws.
	 */
	private void onSingleFingerSingleTap(HPVector2D winPoint)
	{
		HPDefine.HPPoint Point = new HPDefine.HPPoint();		
		Point.setXY(winPoint.getX(),winPoint.getY());
		if(mMapEvent.getOnSingleFingerSingleTap() != null)
		{
			mMapEvent.getOnSingleFingerSingleTap().onSingleFingerSingleTap(winPoint);
		}
		
		if (mGlobalVars.getMapView().getCursorMode() == 1)
		{
			if(mMapEvent.getOnJumpListener() == null || !mMapEvent.getOnJumpListener().OnJump(Point))
			{
				HPDefine.HPPoint pt = new HPDefine.HPPoint();
				pt.setXY(winPoint.getX(), winPoint.getY());
				mGlobalVars.getMapControl().moveTo(pt);
				
				this.updateMap(true);
			}
		}
	}

	/**
	 * If a pan is active, pending pan messages are dropped and a zero-velocity fling is posted;
	 * speed 0 is below 600 so no steps run, and in cursor mode 1 the worker then fires panning
	 * stop and clears movingFlag.
	 */
	private void onPinchEventBegin(HPVector2D downPoint1,
			HPVector2D downPoint2)
	{
		if (mEventRunable != null&&mEventRunable.getHandler()!=null)
		{
			if(movingFlag == true)
			{
				HPVector2D velocity = new HPVector2D(0,0);
				movingFlag = false;
				mEventRunable.getHandler().removeMessages(ONPANEVENT);
				Message msg = mEventRunable.getHandler().obtainMessage(ONFLINGEVENT, 0, 0, velocity);
				mEventRunable.getHandler().sendMessage(msg);
			}
			mEventRunable.getHandler().sendEmptyMessage(ONPINCHEVENT_BEGIN);
		}
	}
	
	private void onPinchEventEnd()
	{
		if (mEventRunable != null&&mEventRunable.getHandler()!=null)
		{
			mEventRunable.getHandler().sendEmptyMessage(ONPINCHEVENT_END);
		}
	}

	/**
	 * Packs the pinch values in a Bundle; the only caller passes the same scale for both axes.
	 */
	private void onPinchEvent(float degrees, float scaleX, float scaleY, HPVector2D centerPoint)
	{
		if (mEventRunable != null&&mEventRunable.getHandler()!=null)
		{
			Bundle bundle = new Bundle();
			bundle.putFloat("degrees", degrees);
			bundle.putFloat("scaleX", scaleX);
			bundle.putFloat("scaleY", scaleY);
			Message msg = mEventRunable.getHandler().obtainMessage(ONPINCHEVENT, 0, 0, bundle);
			mEventRunable.getHandler().sendMessage(msg);
		}
	}

	/**
	 * Mode NONE lets the worker's fling loop run; a new down sets PAN and stops it.
	 */
	public void onFlingEvent(HPVector2D velocity)
	{
		if (mEventRunable != null&&mEventRunable.getHandler()!=null)
		{
			modeAction = ACTION_NONE;
			Message msg = mEventRunable.getHandler().obtainMessage(
					ONFLINGEVENT, 0, 0, velocity);
			mEventRunable.getHandler().sendMessage(msg);
		}
	}
	
	/**
	 * Zeroing the worker's centre makes handleMessage recompute it, since it refreshes when either
	 * coordinate is 0 or less.
	 */
	private void onSingleFingerDown(HPVector2D winPoint)
	{
		HPDefine.HPPoint pt = new HPDefine.HPPoint();
		pt.setXY(winPoint.getX(), winPoint.getY());
		mGlobalVars.getMapProjection().winToWorld(pt, mDownWorldPoint);
		if(mEventRunable != null && mEventRunable.getHandler() != null)
		{
			mEventRunable.getHandler().setScreenCenterPoint(0, 0);
		}
	}
	
	/**
	 * Returns the scale listener's answer, or false when there is none.
	 */
	private boolean changeMapScale()
	{
		HPMapEvent mapEvent = mGlobalVars.getMapEvent();
		if(mapEvent != null && mapEvent.getOnScaleChangedListener() != null)
		{
			return mapEvent.getOnScaleChangedListener().OnScaleChanged();
		}
		return false;
	}
	
	/**
	 * Runs a Looper on its own thread for the object's lifetime; the handler field is assigned on
	 * that thread.
	 */
	public class EventRunable implements Runnable
	{
		
		public EventHandler handler;

		EventHandler getHandler()
		{
			return handler;
		}

		public void run()
		{
			Looper.prepare();
			handler = new EventHandler();
			Looper.loop();
		}
	}
	
	/**
	 * Runs on the worker thread; each map action clears the task queue and adds one task, so only
	 * the newest task waits.
	 */
	public class EventHandler extends Handler
	{
		private HPDefine.HPPoint mScreenCenterPoint;
		public EventHandler()
		{
			//先获取WX, WY 在下面传递事件
			HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
			mScreenCenterPoint = new HPDefine.HPPoint();
			mGlobalVars.getMapView().getCenter(2, wPoint);
			mGlobalVars.getMapProjection().worldToWin(wPoint, mScreenCenterPoint);
		}

		/**
		 * Zeros act as a marker that the centre must be recomputed.
		 */
		public void setScreenCenterPoint(int x, int y)
		{
			mScreenCenterPoint.setXY(x, y);
		}

		public void handleMessage(Message msg)
		{
			// The cached centre is recomputed lazily when either coordinate is 0 or less.
			if(mScreenCenterPoint.getX() <= 0 || mScreenCenterPoint.getY() <= 0)
			{
				HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
				mGlobalVars.getMapView().getCenter(2, wPoint);
				mGlobalVars.getMapProjection().worldToWin(wPoint, mScreenCenterPoint);
			}
			switch (msg.what)
			{
				case ONLONGPRESS:
				{
					// Long-press step: the vector from ScreenCenterPoint to the finger is clamped
					// to the configured min and max step. Example: centre (400,300), finger
					// (700,700) gives length 500; with max step 100 the target is (460,380).
					HPVector2D movePoint = (HPVector2D) msg.obj;
					float x = movePoint.getX()
							- ScreenCenterPoint.getX();
					float y = movePoint.getY()
							- ScreenCenterPoint.getY();
					float dis = FloatMath.sqrt(x * x + y * y);
					HPDefine.HPPoint Point = new HPDefine.HPPoint();
					
					// A shorter vector is lengthened to the minimum step in the same direction.
					if(dis < mMapEvent.getCCMapEventConfig().getMinMoveMapStep())
					{
						double radian = Math.atan2(y,x);
						int step =mMapEvent.getCCMapEventConfig().getMinMoveMapStep();
						short wx = 	(short) (ScreenCenterPoint.getX() + step * Math.cos(radian));
						short wy = 	(short) (ScreenCenterPoint.getY() + step * Math.sin(radian));
						Point.setXY(wx, wy);
					}
					else if(dis > mMapEvent.getCCMapEventConfig().getMaxMoveMapStep())
					{
						double radian = Math.atan2(y,x);
						int step =mMapEvent.getCCMapEventConfig().getMaxMoveMapStep();
						short wx = 	(short) (ScreenCenterPoint.getX() + step * Math.cos(radian));
						short wy = 	(short) (ScreenCenterPoint.getY() + step * Math.sin(radian));
						Point.setXY(wx, wy);
					}
					else
					{		
						Point.setXY(movePoint.getX(), movePoint.getY());
					}				
					
					HPMapSetCenterTask mTask = new HPMapSetCenterTask();
					mTask.setWinPoint(Point);
					mTask.setCursorMode(1);
					
					HPMapTaskQueue.clearMapTask();
					HPMapTaskQueue.addMapTask(mTask);
					
					// 在OnPanning事件里需要更新，否则UI会停
					updateMap(true);
					break;
				}
				case ONPANEVENT:
				{
					// In cursor mode 1 the task keeps the world point from the down under the
					// current finger position.
					HPVector2D movePoint = (HPVector2D) msg.obj;
					if (movePoint != null
							&& mGlobalVars.getMapView().getCursorMode() == 1)
					{
						HPMapSetCenterTask mTask = new HPMapSetCenterTask();
						HPDefine.HPPoint Point = new HPDefine.HPPoint();
						HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
						Point.setXY(movePoint.getX(), movePoint.getY());	
						wPoint.setX(mDownWorldPoint.getX());
						wPoint.setY(mDownWorldPoint.getY());
						mTask.setWinPoint(Point);
						mTask.setWorlePoint(wPoint);
						mTask.setScreenWinCenter(mScreenCenterPoint);
						mTask.setCursorMode(1);
			        	HPMapTaskQueue.clearMapTask();
						HPMapTaskQueue.addMapTask(mTask);
						// 在OnPanning事件里需要更新，否则UI会停
						updateMap(true);
					}
					else
					{
						HPDefine.HPPoint pt = new HPDefine.HPPoint();
						// In cursor mode 0, once the finger is 10 px or more from where the down
						// world point now projects, the view switches to cursor mode 1, copies the
						// centre, zeroes the cached centre and notifies.
						mGlobalVars.getMapProjection().worldToWin(mDownWorldPoint, pt);
						if(movePoint != null && (Math.abs(movePoint.getX() - pt.getX()) >= 10 || Math.abs(movePoint.getY() - pt.getY()) >= 10) && mGlobalVars.getMapView().getCursorMode() == 0)
						{
							mGlobalVars.getMapView().setCursorMode(1);
							HPDefine.HPWPoint out_wPoint=new HPDefine.HPWPoint();
				        	mGlobalVars.getMapView().getCenter(0, out_wPoint);
					    	mGlobalVars.getMapView().setCenter(1, out_wPoint);
					    	mScreenCenterPoint.setXY(0, 0);
							changeMapCursorMode();
						}
					}
					break;
				}

				// Records direction, the current scale value and the neighbouring levels, clamped
				// at the first and last index. There is no break: it falls into ONPINCHEVENT,
				// where the empty message's obj is null, so nothing is scaled.
				case ONPINCHEVENT_BEGIN:
				{
					HPMapAPI.HPMapUserSettings userSetting = new HPMapAPI.HPMapUserSettings();
					mGlobalVars.getMapView().getUserSettings(userSetting);
					mBeginDirection = userSetting.getDirection();
					mScaleValue = mGlobalVars.getMapView().getScaleValue(-1);
					
					// 获得上一级和下一级的比例尺计算范围，分别为（-∞，D]，(D，U]，(U，+∞),其中D和U分别为相邻级别的中间位置值
					int iScaleIndex = mGlobalVars.getMapView().getScaleIndex();
					int iDownIndex = iScaleIndex - 1;
					int iUpIndex = iScaleIndex + 1;
					if(iScaleIndex == 0)
					{
						iDownIndex = iScaleIndex;
					}
					else if(iScaleIndex == mGlobalVars.getMapView().getMaxScaleIndex())
					{
						iUpIndex = iScaleIndex;
					}
					mDownScaleValue = mGlobalVars.getMapView().getScaleValue(iDownIndex);//获得下一比例尺级别D值
					mUpScaleValue = mGlobalVars.getMapView().getScaleValue(iUpIndex);//获得上一比例尺级别U值					
				}
				case ONPINCHEVENT:
				{
					Bundle bundle = (Bundle) msg.obj;
					if (bundle != null)
					{
						float degrees = bundle.getFloat("degrees");
						float scaleX = bundle.getFloat("scaleX");
						float scaleY = bundle.getFloat("scaleY");
						// Both values are equal as sent by onPinchEvent.
						float scale = Math.max(scaleX, scaleY); // 临时使用最大值
						
						if (mGlobalVars.getMapView().getViewMode() != 2)
						{
							// Value passed as begin scale, e.g. 1000 at scale 2 gives 500.
							int lValue = (int) (mScaleValue / scale);
							// A new task only when scale changed by more than 0.05 since the last
							// one; mLastScale is 0 at start, so the first move sends one.
							if (Math.abs(mLastScale - scale) > 0.05)
							{
								mLastScale = scale;
								
		                    	HPMapStepLessScaleTask mTask = new HPMapStepLessScaleTask();
		                    	mTask.setChangeDiction(false);
		                    	mTask.setBeginScale(lValue);
		                    	mTask.setCurrentScale(scale);
		                    	HPMapTaskQueue.clearMapTask();
					        	HPMapTaskQueue.addMapTask(mTask);
					        	
					        	//重画地图
					        	updateMap(true);
					        	changeMapScale();
							}
						}
						else
						{
							int lValue = (int) (mScaleValue / scale); 

							// Also sends when rotation is non-zero and moved at least 1 degree.
							if ((degrees != 0 && Math.abs(mLastDegrees
									- degrees) >= 1) || Math.abs(mLastScale - scale) > 0.05)
							{
		                    	HPMapStepLessScaleTask mTask = new HPMapStepLessScaleTask();
								mLastDegrees = degrees;
		                    	HPMapAPI.HPMapUserSettings userSetting = new HPMapAPI.HPMapUserSettings();
		                    	// Direction is the change still needed: begin 90 plus 30 degrees,
		                    	// with current 100, gives 20.
		                    	int direction = (int) (mBeginDirection+degrees);
		                    	mGlobalVars.getMapView().getUserSettings(userSetting);
		                    	direction = direction -userSetting.getDirection();
		                    	mLastScale = scale;
		                    	mTask.setBeginScale(lValue);
		                    	mTask.setCurrentScale(scale);
		                    	mTask.setChangeDiction(true);
		                    	mTask.setBeginDirection(direction);
		                    	HPMapTaskQueue.clearMapTask();
					        	HPMapTaskQueue.addMapTask(mTask);
								
							    // 重画地图
							    updateMap(true);
							    changeMapScale();
							}
						}
					}
					break;
				}
				case ONPINCHEVENT_END:
				{
					// Blocks the worker, sleeping 2 ms at a time for up to about 500 ms, while
					// tasks remain queued.
					long lTime = 0;

					// 没加载完之前多止循环
					while (HPMapTaskQueue.getTaskCount() > 0 && lTime < 500)
					{
						try
						{
							Thread.sleep(2);
							lTime += 2;
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					// 查询手指缩放后的比例尺值（-∞，D]则设为D，(D，U]，(U，+∞)设为U
					int iNewScaleValue = mGlobalVars.getMapView().getScaleValue(-1);
					if(iNewScaleValue>=mDownScaleValue && iNewScaleValue<mScaleValue)
					{
						iNewScaleValue = mDownScaleValue;//向下取
					}
					else if(iNewScaleValue>mScaleValue && iNewScaleValue<=mUpScaleValue )
					{
						iNewScaleValue = mUpScaleValue;//向上取
					}
					mGlobalVars.getMapView().fitScaleIndex(iNewScaleValue);
					// Reset so the next pinch starts from zero and its first move always sends a
					// task.
					mScaleValue = 0;
					mLastDegrees = 0;
					mLastScale = 0;
					mBeginDirection = 0;
					mMultiMoveTime = 0;
					mMultiDownTime = 0;
					mUpScaleValue = 0;
					mDownScaleValue = 0;
					mDownPoint1.set(0,0);
					mDownPoint2.set(0,0);
					updateMap(true);
					changeMapScale();
					break;
				}

				case ONFLINGEVENT:
				{
					HPVector2D velocity = (HPVector2D)msg.obj;
					// Fling only animates in cursor mode 1; otherwise nothing here clears
					// movingFlag.
					if(velocity != null && mGlobalVars.getMapView().getCursorMode() == 1)
					{
						// Speed in px/s and its unit direction.
						float distance = (float) Math.sqrt(velocity.getX()*velocity.getX() + velocity.getY()*velocity.getY());
						double dPerX = velocity.getX()/distance;
						double dPerY = velocity.getY()/distance;
						long lPerTime = 0;
						// First step is 150 px, 200 above 5000 px/s, 300 above 10000 px/s.
						long lStep1 = 150;
						if(distance > 5000)
						{
							lStep1 = 200;
							if(distance > 10000)
							{
								lStep1 = 300;
							}
						}
						// Per-frame decrement, e.g. speed 2000 with step 150 gives 15; once the
						// step is below twice that it shrinks by 3.
						long lDec = (long) (200 * lStep1 / distance);
						long limitTime = 40;
						HPDefine.HPPoint point = new HPDefine.HPPoint();
						// Speeds under 600 px/s skip the animation; the loop leaves through the
						// else branch, when the step is no longer positive or modeAction is not
						// NONE.
						while(distance >= 600)
						{
							if(modeAction == ACTION_NONE && lStep1 > 0)
							{
								lPerTime = System.currentTimeMillis();
								// Each frame sets the centre one step opposite the fling direction
								// from the cached screen centre.
								short x = (short) (mScreenCenterPoint.getX() - lStep1*dPerX);
								short y = (short) (mScreenCenterPoint.getY() - lStep1*dPerY);
								point.setX(x);
								point.setY(y);
								if(lStep1 >= lDec + lDec)
								{
									lStep1 -= lDec;
								}
								else
								{
									lStep1 -= 3;
								}
								HPMapSetCenterTask mTask = new HPMapSetCenterTask();
								mTask.setWinPoint(point);
								mTask.setCursorMode(1);
								HPMapTaskQueue.clearMapTask();
								HPMapTaskQueue.addMapTask(mTask);
								updateMap(true );
								lPerTime = System.currentTimeMillis() - lPerTime;
								// Frames are spaced to at least 40 ms.
								if(lPerTime < limitTime)
								{
									try {
										Thread.sleep(limitTime - lPerTime);
									} catch (Exception e) {
									}	
								}
							}
							else
							{
								HPMapTaskQueue.clearMapTask();
								break;
							}
							
						}
						// After the loop, clear the queue, fire panning stop and clear movingFlag.
						HPMapTaskQueue.clearMapTask();
						if(mMapEvent != null && mMapEvent.getOnPanningStopListener() != null)
						{
							mMapEvent.getOnPanningStopListener().OnPanningStop();
						}	
						movingFlag = false;
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Handles only the long-press timeout on the constructing thread's Looper; any other code
	 * throws.
	 */
	private class GestureHandler extends Handler 
	{
		GestureHandler()
		{
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case ONLONGPRESS:
			{
				// Uses the down position: a move past the slop would have removed this message.
				HPVector2D position = new HPVector2D(mCurrentDownEvent.getX(),mCurrentDownEvent.getY());
				removeMessages(ONPANEVENT);
				onLongPress(position);
				break;
			}
			default:
				throw new RuntimeException("Unknown message " + msg);
			}
		}
	}

}
