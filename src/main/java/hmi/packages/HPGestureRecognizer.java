/*
 * Turns raw touch events on a map view into map gestures: pan, fling, single and double tap,
 * two-finger tap, long press, pinch zoom and rotate, and two-finger vertical swipe. The inner
 * detector runs on the caller's thread. It classifies each MotionEvent by a mode (none, pan,
 * pinch) and by time and distance thresholds, and offers each gesture first to an optional
 * listener, running its own default only when the listener returns false. Defaults that move the
 * map are posted to EventHandler on one background looper thread, shared by all instances, which
 * turns them into tasks on HPMapTaskQueue and requests redraws. Long press is timed by a separate
 * handler on the main looper. Pan and pinch state lives in outer fields that the touch thread
 * writes and the event thread reads.
 */
package hmi.packages;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapEvent;
import hmi.mapctrls.HPMapView;
import hmi.maptasks.HPMapSetCenterTask;
import hmi.maptasks.HPMapStepLessScaleTask;
import hmi.maptasks.HPMapTaskQueue;


public class HPGestureRecognizer

{

	/**
	 * Static, so every recognizer shares one event thread: the first constructor that receives
	 * HPGlobalVars creates the runnable and starts the thread, and later instances reuse them.
	 */
	private static EventRunable mEventRunable=null;
	private static Thread mEventThread=null;
	/**
	 * Message codes. ONLONGPRESS is handled only by the main-looper GestureHandler; the others go
	 * to EventHandler on the background thread.
	 */
	private static final int ONLONGPRESS = 4;

	private static final int ONPANEVENT = 5;

	private static final int ONPINCHEVENT = 7;

	private static final int ONZOOMEVENT = 10;

	private static final int ONFLINGEVENT = 9;
	
	/**
	 * Read by the fling loop on every frame, so clearing it stops a running fling at its next
	 * step; volatile because another thread reads it.
	 */
	private static volatile boolean mGestureEnabled = true;

    /**
     * True while a one-finger pan has passed the touch slop and its start was accepted; each
     * change is mirrored to the map view as switchTimeSharing(!movingFlag).
     */
    private boolean movingFlag;
	/**
	 * Set by EventHandler when a pan in cursor mode 0 switches the map to cursor mode 1, cleared
	 * at each accepted down; at finger up it suppresses the fling default and ends the pan
	 * instead.
	 */
	private boolean firstCursorChange;
	private HPCustomGestureDetector 	mCustomGestureDetector;




	/**
	 * Optional; a callback that returns true stops the built-in default for that gesture.
	 */
	private HPOnGestureRecognizeListener mOnGestureRecognizeListener;
	private HPGlobalVars mMapGvp =null;
	/**
	 * Pan anchor built per touch by onSingleFingerDown and handed by reference to every PanParams
	 * of that touch, so EventHandler filling the screen world center once fills it for all later
	 * steps.
	 */
	private HPDefine.HPPoint mDownWinPoint;
	private HPDefine.HPWPoint mDownWorldPoint;
	private HPDefine.HPPoint mScreenWinCenter;
	private HPDefine.HPWPoint mScreenWorldCenter;
	
	/**
	 * Map scale value captured when a pinch begins; scale factors divide it, e.g. 10000 with a
	 * spread of 1.25 gives a begin scale of 8000. Reset to 0 when the pinch ends.
	 */
	private int mScaleValue;
	/**
	 * Finger positions that pinch and drag vectors are measured from; re-anchored when a pinch is
	 * classified, when the listener restarts it, and when onMutiFingerDrag uses up a drag.
	 */
	private HPVector2D mDownPoint1 = new HPVector2D();
	private HPVector2D mDownPoint2 = new HPVector2D();
	/**
	 * Map direction (b9Direction) when the pinch began; rotation tasks are computed from it plus
	 * the pinch angle.
	 */
	private int mBeginDirection = 0;
	/**
	 * Last scale factor sent in a task; another scale task is sent only when the factor moves more
	 * than 0.05 from it.
	 */
	private float mLastScale = 0;
	private float mLastDegrees = 0;
	/**
	 * Degrees the fingers must turn before a pinch starts rotating the map; once rotation has
	 * started, each 1 degree of change is sent.
	 */
	private float mBeginRotateDegree = 10;
	/**
	 * Event times of the pinch's pointer-down and its latest move; onMutiFingerDrag compares their
	 * difference with 500 ms.
	 */
	private long mMultiDownTime;
	private long mMultiMoveTime;
	/**
	 * True until one pinch turns past mBeginRotateDegree while its spread stays within 0.8..1.2.
	 * While true, pinches only scale; after that they only rotate, until the pinch end resets it.
	 */
	private boolean bFirstTimeToRotate = true;

	public interface HPOnGestureRecognizeInterface

	{

		public  boolean onSingleFingerDown(HPVector2D winPoint);

        public  boolean onSingleFingerSingleTap(HPVector2D winPoint);



        public  boolean onSingleFingerDoubleTap(HPVector2D winPoint1,HPVector2D winPoint2);

        public  boolean onMultiFingersSingleTap(HPVector2D winPoint1,HPVector2D winPoint2);

		public  boolean onLongPress(HPVector2D winPoint);
        
		public  boolean onFlingEvent(HPVector2D winPoint);
		
		public boolean onPanEvent(HPVector2D downPoint,HPVector2D winPoint);
		
		public boolean onPinchEventEnd();
		public boolean onMultiFingerDrag(HPVector2D v1,HPVector2D v2);
		

		public  boolean onPinchEvent(float degrees,
									 float scaleX,
									 float scaleY,
									 HPVector2D winPoint,
									 HPDefine.HPLongResult lGestureState);
		
		public  boolean onPinchEventBegin(HPVector2D downWinPoint1,
                                          HPVector2D downWinPoint2);


		
	}

    public static boolean getGestureEnabled()
    {
        return mGestureEnabled;
    }

    /**
     * Static, so this turns gestures off for every instance, and it also cuts short any fling in
     * progress.
     */
    public static void setGestureEnabled(boolean flag)
    {
        mGestureEnabled = flag;
    }


    public HPCustomGestureDetector getCustomGestureDetector(){
        return mCustomGestureDetector;
    }

	/**
	 * Only this constructor assigns mMapGvp, which the detector's map calls depend on.
	 */
	public HPGestureRecognizer(HPGlobalVars mapGvp)
	
	{
        movingFlag = false;
        firstCursorChange = false;
		mMapGvp = mapGvp;
		mCustomGestureDetector = new HPCustomGestureDetector();
		if(mEventThread==null){
			mEventRunable = new EventRunable();
			mEventThread = new Thread(mEventRunable);
			mEventThread.start();
		}
	
	}

	/**
	 * Builds only the detector: mMapGvp stays null and no event thread is started here.
	 */
	public HPGestureRecognizer(Context cxt)
	{
		mCustomGestureDetector = new HPCustomGestureDetector();
		
	}

    /**
     * Passes a redraw request to the map view's update listener when global vars and the listener
     * are both present.
     */
    private void updateMap(boolean flag)
    {
        if(mMapGvp != null && mMapGvp.getMapViewUpdateListener() != null)
        {
            mMapGvp.getMapViewUpdateListener().OnUpdate(flag);
        }
    }

    /**
     * Reports a cursor-mode change to the listener and returns its answer, or false when there is
     * no map event object or no listener; the two methods below follow the same pattern for view
     * mode and scale.
     */
    private boolean changeMapCursorMode()
    {
        HPMapEvent mapevent = mMapGvp.getMapEvent();
        if(mapevent != null && mapevent.getOnCursorChangedListener() != null)
            return mapevent.getOnCursorChangedListener().OnCursorChanged();
        else
            return false;

    }

    private boolean changeMapViewMode()
    {
        HPMapEvent mapevent = mMapGvp.getMapEvent();
        if(mapevent != null && mapevent.getOnViewModeChangedListener() != null)
            return mapevent.getOnViewModeChangedListener().OnViewModeChanged();
        else
            return false;

    }

    private boolean changeMapScale()
    {
        HPMapEvent mapevent = mMapGvp.getMapEvent();
        if(mapevent != null && mapevent.getOnScaleChangedListener() != null)
            return mapevent.getOnScaleChangedListener().OnScaleChanged();
            else
                return false;
    }

	 /**
	  * Delegates to the detector, which returns true only for pinch moves after the pinch has been
	  * classified and false for everything else.
	  */
	 public boolean onTouchEvent(MotionEvent e )
	{
        return mCustomGestureDetector.onTouchEvent(e);
	    
	}

    public HPOnGestureRecognizeListener getOnGestureRecognizeListener()
	{
		return mOnGestureRecognizeListener;
	}
	
	public void setOnGestureRecognizeListener(HPOnGestureRecognizeListener l)
	{
		mOnGestureRecognizeListener =l;
	}

    /**
     * Applies to pinches whose rotation has not started yet; the event thread reads it when it
     * checks for the rotation unlock.
     */
    public void setBeginRotateDegree(float degree)
    {
        mBeginRotateDegree = degree; 
    }

    public float getBeginRotateDegree()
    {
        return mBeginRotateDegree;
    }

	/**
	 * Keeps per-touch state for one stream of events; modeAction decides how moves and ups are
	 * read.
	 */
	public class HPCustomGestureDetector
	{
		/**
		 * Millisecond thresholds. Taps must lift within these times of downTimeMillis, a press
		 * held SINGLE_FINGER_LONGPRESS_TIME becomes a long press, and a down at most
		 * DOUBLE_TAP_INTERVAL_TIME after the previous tap's up makes a double tap.
		 */
		public long MUTI_FINGER_TAPUP_TIME =180;
		public long SINGLE_FINGER_TAPUP_TIME =150;

		public long SINGLE_FINGER_LONGPRESS_TIME =500;

		public long DOUBLE_TAP_INTERVAL_TIME =300; 
		/**
		 * Pixel distance from the down point past which a touch is no longer a tap or long press;
		 * the constructor raises it on dense screens.
		 */
		private int TOUCH_SLOP = 8;
		private static final  int  ACTION_NONE =0;
		private static final  int  ACTION_PAN=1;
		private static final  int  ACTION_PINCH=2;

		private float mLastMotionX;

		private float mLastMotionY;



		private VelocityTracker mVelocityTracker;

		/**
		 * Down time, moved forward to each move past the slop, so tap and two-finger-tap windows
		 * count from the last such move.
		 */
		private  long downTimeMillis =0;
		/**
		 * Up time of the last single tap; zeroed after a double tap so that a third quick tap
		 * starts a new pair.
		 */
		private  long tapUpTimeMillis =0;
		/**
		 * Finger angle and spacing when the pinch base was recorded; every pinch move's degrees
		 * and scale are relative to them.
		 */
		private  float oldRotation =0;
		private  float oldDist =1;
		

		/**
		 * Copy of the last accepted down event; the long-press handler reads its position.
		 */
		private MotionEvent mCurrentDownEvent;

		private HPVector2D firstPoint =null;
		
		private final Handler mHandler;

		/**
		 * Set when a finger lifted within MUTI_FINGER_TAPUP_TIME of downTimeMillis; the final up
		 * then reports a two-finger tap.
		 */
		private  boolean multiFingerSingleTapUp =false;

		private int modeAction =ACTION_NONE;

		/**
		 * Midpoint of the two fingers at pointer-down, passed unchanged with every pinch move of
		 * that contact.
		 */
		PointF mid= null;
		/**
		 * isPinchBegin: the fingers have moved 5 px or more and the contact was classified;
		 * isPinchDrag: it was classified as a parallel vertical drag instead of a scale or rotate.
		 */
		private boolean isPinchDrag =false;

		private boolean isPinchBegin =false;
		private int mMinimumFlingVelocity;
		private int mMaximumFlingVelocity;

		/**
		 * Fling limits come from ViewConfiguration; screen density comes from the system map view
		 * settings, not from mMapGvp, so this also works for the Context constructor.
		 */
		public HPCustomGestureDetector()
		{
			firstPoint = new HPVector2D();
			mid = new PointF();
			mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
			mMaximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
			mHandler = new GestureHandler();
			HPMapAPI.HPMapSysSettings sysSets = new HPMapAPI.HPMapSysSettings();
			HPMapAPI.HPMapBeforeInit beforeInit = new HPMapAPI.HPMapBeforeInit();
			HPAppEnv.getSysEnv().getMapView().getSysSettings(sysSets, beforeInit);
			// wider touch slop on high-density screens
			if(beforeInit.uiHDPI > 320)
			{
				// Above 320 dpi the slop is 16 px, from 240 to 320 it is 12 (320 itself gives 12),
				// and below 240 it stays at 8.
				TOUCH_SLOP = 16;
			}
			else if(beforeInit.uiHDPI >= 240)
			{
				TOUCH_SLOP = 12;
			}
		}

		/**
		 * The fling loop on the event thread calls this and keeps moving the map only while it
		 * returns ACTION_NONE (0).
		 */
		public int GetModeAction()
		{
			return modeAction;
		}
		public void SetModeAction(int actionMode)
		{
			modeAction = actionMode;
		}


		public boolean onTouchEvent(MotionEvent ev)
		{

			boolean gestureRecognized = false;
			float y = ev.getY();
			float x = ev.getX();
			final int action = ev.getAction();
			// Masking off the pointer index lets a second finger's down and up match
			// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
			final int actionCode = action & MotionEvent.ACTION_MASK;
			// Obtained once and then fed every event, both fingers included; its velocities drive
			// the fling at up and the pinch fling at pointer up.
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(ev);

			switch (actionCode) {
			case MotionEvent.ACTION_DOWN:
			{
				HPMapAPI.HPMapScreenSettings scrsets = new HPMapAPI.HPMapScreenSettings();
                mMapGvp.getMapView().getScreenSettingsPtr(scrsets);

                // A touch that starts above lSkyHeight leaves the mode at none, so its moves and
                // up only do cleanup.
                if(ev.getY() < scrsets.lSkyHeight)
                {
      					modeAction = ACTION_NONE;
                      }else
                      {

                          modeAction = ACTION_PAN;  
                        downTimeMillis = ev.getEventTime();
                        firstPoint.set(ev.getX(), ev.getY());

							mCurrentDownEvent = MotionEvent.obtain(ev);
							mLastMotionX = x;
							mLastMotionY = y;
                            firstCursorChange = false;
							// Removing first leaves only one long press pending; moving past the
							// slop, a second finger, up and cancel all remove it again.
							mHandler.removeMessages(ONLONGPRESS);
							mHandler.sendEmptyMessageAtTime(ONLONGPRESS, mCurrentDownEvent.getDownTime()+SINGLE_FINGER_LONGPRESS_TIME);
							HPVector2D hpPoint =new HPVector2D(ev.getX(),ev.getY());
                            gestureRecognized = false;

                              if(mOnGestureRecognizeListener != null)
                              {
                                  gestureRecognized |= mOnGestureRecognizeListener.onSingleFingerDown(hpPoint);
                              }
                              if(!gestureRecognized)
                            {
									// Captures the down point for pan messages. Creating new
									// objects per touch leaves messages still queued from the
									// previous touch unchanged. If the listener consumes the down,
									// the previous touch's objects are reused, and before any touch
									// onPanEvent captures them from the pan's down point.
									onSingleFingerDown(hpPoint);
							}
						}

			}
			break;

			case MotionEvent.ACTION_UP:
			{
			    gestureRecognized = false;
			    	 
			    if(modeAction == ACTION_PAN)
				{
				    	
					// A lift within the slop of the down point is either a tap or the end of a
					// held press; a longer travel may become a fling.
					if( Math.abs(ev.getX()-firstPoint.x)<TOUCH_SLOP&& Math.abs(ev.getY()-firstPoint.y) <TOUCH_SLOP )
					{
							// Example: a down at 1000 ms and an up at 1120 ms give 120 < 150,
							// which is a tap.
							if( ev.getEventTime() -  downTimeMillis < SINGLE_FINGER_TAPUP_TIME )
							{

								// Example: the previous tap lifted at 2000 ms and this down came
								// at 2200 ms, so t = 200, which is within 1..300 and makes a
								// double tap.
								long t = downTimeMillis - tapUpTimeMillis;
								if(t >0L  && t<=DOUBLE_TAP_INTERVAL_TIME)
								{

                                    tapUpTimeMillis = 0;
                                    HPVector2D hpPoint = new HPVector2D(ev.getX(), ev.getY());
									modeAction = ACTION_NONE;
                                    if(mOnGestureRecognizeListener != null)
                                    {
                                        gestureRecognized |= mOnGestureRecognizeListener.onSingleFingerDoubleTap(firstPoint, hpPoint);
                                    }
                                    if(!gestureRecognized)
                                    {
                                        onSingleFingerDoubleTap(firstPoint, hpPoint);
                                    }
								}
								else
                                {
                                    // Storing this up time lets the next down pair with it as a
                                    // double tap.
                                    tapUpTimeMillis = ev.getEventTime();
                                    HPVector2D hpPoint = new HPVector2D(ev.getX(), ev.getY());
                                    if(mOnGestureRecognizeListener != null)
                                    {
                                        gestureRecognized |= mOnGestureRecognizeListener.onSingleFingerSingleTap(hpPoint);
                                    }
                                    if(!gestureRecognized)
                                    {
                                        onSingleFingerSingleTap(hpPoint);
                                    }

                                }
							}
							else
                            {
                                // Held too long to be a tap: any pan state ends and panning stop
                                // is reported.
                                movingFlag = false;
                                mMapGvp.getMapView().switchTimeSharing(!movingFlag);
                                HPMapEvent mapevent = mMapGvp.getMapEvent();
                                if(mapevent != null && mapevent.getOnPanningStopListener() != null)
                                    mapevent.getOnPanningStopListener().OnPanningStop();
                            }
				    	}
                    else
                       {

                           // Velocity in pixels per second, capped at the maximum fling velocity.
                           mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                           final float vy = mVelocityTracker.getYVelocity();
                           final float vx = mVelocityTracker.getXVelocity();
                            // A fling needs either axis above the minimum; the velocity vector,
                            // not a position, is passed as the point.
                            if ((Math.abs(vy) > mMinimumFlingVelocity)
                                    || (Math.abs(vx) > mMinimumFlingVelocity)) {

										HPVector2D hpPoint = new HPVector2D(vx, vy);
                                        gestureRecognized = false;
                                        if(mOnGestureRecognizeListener != null)
                                        {
                                            gestureRecognized |= mOnGestureRecognizeListener.onFlingEvent(hpPoint);
                                        }
                                        if(!gestureRecognized && !firstCursorChange)
                                        {
                                            onFlingEvent(hpPoint);
                                        }
                                // After this touch switched the cursor mode, the fling default is
                                // skipped and the pan is ended here instead.
                                if(firstCursorChange)
                                {
                                    modeAction = ACTION_NONE;
                                    movingFlag = false;
                                    mMapGvp.getMapView().switchTimeSharing(!movingFlag);
                                    HPMapEvent mapevent = mMapGvp.getMapEvent();
                                    if(mapevent != null && mapevent.getOnPanningStopListener() != null)
                                        mapevent.getOnPanningStopListener().OnPanningStop();

                                }
                            }else
                            {

                                movingFlag = false;
                                mMapGvp.getMapView().switchTimeSharing(!movingFlag);
                                HPMapEvent mapevent = mMapGvp.getMapEvent();
                                if(mapevent != null && mapevent.getOnPanningStopListener() != null)
                                    mapevent.getOnPanningStopListener().OnPanningStop();
                            }

                        }

				} 
					
				// Checked in every mode: a quick second-finger lift followed by this final up
				// makes a two-finger tap, timed again from downTimeMillis.
				if (multiFingerSingleTapUp) 
				{
					multiFingerSingleTapUp =false;
					if (ev.getEventTime()-downTimeMillis < MUTI_FINGER_TAPUP_TIME)
					{
						HPVector2D hpPoint =new HPVector2D(ev.getX(),ev.getY());
                        if(mOnGestureRecognizeListener!=null)
							gestureRecognized |= mOnGestureRecognizeListener.onMultiFingersSingleTap(firstPoint,hpPoint);

                        if (!gestureRecognized)
						{
								onMultiFingersSingleTap(firstPoint,hpPoint);
						}	
					}
				}


				
				// Every up ends in no mode with no long press pending.
				modeAction = ACTION_NONE;
				mHandler.removeMessages(ONLONGPRESS);

			}
			break;
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// A second finger ends a running pan, then records both fingers, time, angle,
				// spacing and midpoint as the pinch base; only pointers 0 and 1 are read, so a
				// third finger just records the base again.
				if(modeAction == ACTION_PAN && movingFlag)
                {
					movingFlag = false;
                    mMapGvp.getMapView().switchTimeSharing(!movingFlag);
                    HPMapEvent mapevent = mMapGvp.getMapEvent();
                    if(mapevent != null && mapevent.getOnPanningStopListener() != null)
                        mapevent.getOnPanningStopListener().OnPanningStop();
                }

				isPinchDrag =false;
				isPinchBegin =false;
				modeAction = ACTION_PINCH;
				mHandler.removeMessages(ONLONGPRESS);
				mDownPoint1.set(ev.getX(0), ev.getY(0));
				mDownPoint2.set(ev.getX(1), ev.getY(1));
				mMultiDownTime = ev.getEventTime();
				oldRotation = HPGestureCommon.getDegrees(ev);
				oldDist = HPGestureCommon.getSpacing(ev);
				HPGestureCommon.getMidPoint(mid,ev);
			}		
			break;
			case MotionEvent.ACTION_POINTER_UP:
			{
				// The tap window is measured from downTimeMillis, the first finger's down or last
				// slop move, not from the second finger's down.
				if ((ev.getEventTime() - downTimeMillis)< MUTI_FINGER_TAPUP_TIME )
				{
					multiFingerSingleTapUp =true;
				}
				else
				{
					multiFingerSingleTapUp =false;
				}

				// A pinch that was neither a tap nor a drag is sent as a pinch fling with its
				// final spread ratio, whether or not it was classified; e.g. spacing 300 over a
				// base of 200 gives 1.5, which ends as a zoom-in.
				if(modeAction == ACTION_PINCH && !multiFingerSingleTapUp
				&& !isPinchDrag )
				{
					
					final float realScaleBy = HPGestureCommon.getSpacing(ev) / oldDist;

					VelocityTracker velocityTracker = mVelocityTracker;
		        	velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
		        	final float vx = velocityTracker.getXVelocity();
					final float vy = velocityTracker.getYVelocity();

					onPinchEventFling(realScaleBy,realScaleBy,vx,vy);

				}
				
				// Lifting either finger ends pinch mode, and the finger left on the screen does
				// not go back to panning.
				isPinchDrag = false;
				isPinchBegin =false;
				modeAction = ACTION_NONE;
			}

			break;
			case MotionEvent.ACTION_MOVE:
			{
				

				if(modeAction == ACTION_PAN)
				{
					// Past the slop the touch can no longer become a long press, and the tap timer
					// restarts from this move.
					if (Math.abs(ev.getX()-firstPoint.x)>=TOUCH_SLOP || Math.abs(ev.getY()-firstPoint.y)>=TOUCH_SLOP)
					{
						mHandler.removeMessages(ONLONGPRESS);
						downTimeMillis = ev.getEventTime();

					}
					
					// Deltas run from the last reported position, so a step must reach 2 px on one
					// axis; smaller moves add up until they do.
					final float dx = mLastMotionX - x;
					final float dy = mLastMotionY - y;
					
					if (Math.abs(dx) >=2 || Math.abs(dy) >= 2) 

					{
                        HPMapAPI.HPMapScreenSettings scrsets = new HPMapAPI.HPMapScreenSettings();
                        HPVector2D endPoint = new HPVector2D(ev.getX(), ev.getY());
                        mMapGvp.getMapView().getScreenSettingsPtr(scrsets);
                        // Dragging above the sky line during a pan stops it and leaves no mode for
                        // the rest of the touch.
                        if(ev.getY() < scrsets.lSkyHeight && movingFlag)
                        {
                                movingFlag = false;
                                modeAction = ACTION_NONE;
                                mMapGvp.getMapView().switchTimeSharing(!movingFlag);

                                HPMapEvent mapevent = mMapGvp.getMapEvent();
                                if(mapevent != null && mapevent.getOnPanningStopListener() != null)
                                    mapevent.getOnPanningStopListener().OnPanningStop();
                        }else
                        {
                            if(HPMapView.mMapViewType == 1)
                            {
                                // Views of type 1 get the step delta instead of the absolute
                                // finger position.
                                endPoint.set(dx,dy);
                            }

                            // The pan starts only past the slop, and earlier moves are dropped. A
                            // start listener returning true refuses the start: the flag is
                            // reverted, this move is dropped, and the next move past the slop asks
                            // again.
                            if(!movingFlag)
                            {
                                if (Math.abs(ev.getX()-firstPoint.x) >=TOUCH_SLOP || Math.abs(ev.getY()-firstPoint.y) >=TOUCH_SLOP)
                                {
                                    movingFlag = true;
                                    mMapGvp.getMapView().switchTimeSharing(!movingFlag);
                                    HPMapEvent mapevent = mMapGvp.getMapEvent();

                                    if(mapevent != null && mapevent.getOnPanningStartListener() != null)
                                    {
                                        boolean ok = mapevent.getOnPanningStartListener().OnPanningStart();
                                        if(ok)
                                        {
                                            movingFlag = false;
                                            mMapGvp.getMapView().switchTimeSharing(!movingFlag);
                                            break;
                                        }
                                    }
                                }else
                                {
                                    break;
                                }
                            }

                            gestureRecognized = false;
                            if(mOnGestureRecognizeListener != null)
                            {
                                gestureRecognized |= mOnGestureRecognizeListener.onPanEvent(firstPoint, endPoint);
                            }
                            if(!gestureRecognized)
                            {
                                onPanEvent(firstPoint, endPoint);
                            }
                            // Updated only after a step is reported, so the next delta is measured
                            // from here.
                            mLastMotionX = x;
                            mLastMotionY = y;	    
                        }

					}
				}
				else if(modeAction == ACTION_PINCH)
				{
					
					// Pinch mode ends if fewer than two pointers remain without a pointer-up.
					if (ev.getPointerCount() < 2)
					{
						modeAction = ACTION_NONE;
					    break;
					}
					gestureRecognized = false;
                            
					final float currentRotation = HPGestureCommon.getDegrees(ev);

					final float degrees = currentRotation - oldRotation ;

					final float distance = HPGestureCommon.getSpacing(ev);

					// Example: spacing 240 over a base spacing of 200 gives a scale of 1.2.
					final float realScaleBy = distance/oldDist ;

					// A copy of the midpoint fixed at pointer-down, not the fingers' current
					// midpoint.
					HPVector2D mid = new HPVector2D(this.mid.x,this.mid.y);
                    mMultiMoveTime = ev.getEventTime();
					
					// Once classified, every move is used up and true is returned.
					if(isPinchBegin)
					{
					  if(!isPinchDrag)
					  {

					  	
						if(mOnGestureRecognizeListener!= null)
						{
							// The listener can set the result above 0 to restart the pinch from
							// the current fingers: the base angle, spacing and down points are
							// read again, and the begin step captures scale and direction again.
							HPDefine.HPLongResult result =new HPDefine.HPLongResult();
							result.setData(0);
						    gestureRecognized |= mOnGestureRecognizeListener.onPinchEvent(degrees, realScaleBy,realScaleBy, mid, result);
						    if(result.getData() > 0)
						    {
						    	mDownPoint1.set(ev.getX(0), ev.getY(0));
						    	mDownPoint2.set(ev.getX(1), ev.getY(1));
						    	oldRotation = HPGestureCommon.getDegrees(ev);
						    	oldDist = HPGestureCommon.getSpacing(ev);
						    	onPinchEventBegin(mDownPoint1, mDownPoint2);
						    }
						}
						if(!gestureRecognized)
						{
						  	onPinchEvent(degrees, realScaleBy,realScaleBy, mid);
						}

                        }else
					  {
						if(mOnGestureRecognizeListener!= null)
						{
							// Each vector is that finger's offset from its down point;
							// onMutiFingerDrag moves the down points forward as it uses them.
							gestureRecognized |= mOnGestureRecognizeListener.onMultiFingerDrag(  
                                     new HPVector2D(ev.getX(0)-mDownPoint1.x,ev.getY(0)-mDownPoint1.y),
                                     new HPVector2D(ev.getX(1)-mDownPoint2.x,ev.getY(1)-mDownPoint2.y));
						}
						if (!gestureRecognized )
						{
						    onMutiFingerDrag( 
                                     new HPVector2D(ev.getX(0)-mDownPoint1.x,ev.getY(0)-mDownPoint1.y),
                                     new HPVector2D(ev.getX(1)-mDownPoint2.x,ev.getY(1)-mDownPoint2.y)
                                            );
						}  
					  }
					  return true;
					}
					else
					{
						float v0,v1,v2,v3;
						

						v0 = ev.getX(0) - mDownPoint1.x;
						v1 = ev.getY(0) - mDownPoint1.y;
						v2 = ev.getX(1) - mDownPoint2.x;
						v3 = ev.getY(1) - mDownPoint2.y;
						
						// Until some finger coordinate moves 5 px or more from its down point, the
						// contact stays unclassified and nothing happens.
						if(Math.abs(v0) < 5.0 && Math.abs(v1) < 5.0 && Math.abs(v2) < 5.0 && Math.abs(v3) < 5.0 ){
							break;
						}

						isPinchBegin = true;
						// It is a drag when degrees is below 18, the spread is within 0.8..1.2,
						// each finger moves at least 1.2 times as far vertically as horizontally,
						// and both move the same way vertically; e.g. offsets (2,30) and (3,28)
						// qualify.
						if(degrees < 18
								&& realScaleBy > 0.8 && realScaleBy<1.2
								&& Math.abs(v1) >= 1.2* Math.abs(v0) && (Math.abs(v3)>=1.2* Math.abs(v2))
								&& v1*v3 >0
								)
						{
							isPinchDrag = true;
			                mDownPoint1.set(ev.getX(0),ev.getY(0));
			                mDownPoint2.set(ev.getX(1),ev.getY(1));
			                break;
						}

		                // Otherwise it is a scale or rotate pinch; the begin step captures the
		                // scale value and direction from the re-anchored points.
		                isPinchDrag = false;
				        mDownPoint1.set(ev.getX(0),ev.getY(0));
				        mDownPoint2.set(ev.getX(1),ev.getY(1));
						if(mOnGestureRecognizeListener!= null)
						{
							gestureRecognized |= mOnGestureRecognizeListener.onPinchEventBegin(mDownPoint1, mDownPoint2);
						}
						if(!gestureRecognized)
						{
							onPinchEventBegin(mDownPoint1, mDownPoint2);
						}
					}
                }
			}		
			break;
			case MotionEvent.ACTION_CANCEL:
			{
				 // A cancel drops the mode and the pending long press but leaves the pan flags as
				 // they are.
				 modeAction = ACTION_NONE;
		            mHandler.removeMessages(ONLONGPRESS);
		            
			}
			break;
			default: 
			{
			}	
			break;
			}
			// Everything except classified pinch moves reports the event as not consumed.
			return false;
		}

		/**
		 * Bound to the main looper, so long-press callbacks run there.
		 */
		private class GestureHandler extends Handler {
			GestureHandler() {
				super(Looper.getMainLooper());
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ONLONGPRESS:
					boolean gestureRecognized =false;
					HPVector2D hpPoint =new HPVector2D(mCurrentDownEvent.getX(),mCurrentDownEvent.getY());
					// Drops pan steps still queued on the event thread so they cannot move the map
					// after the long press.
					mEventRunable.getHandler().removeMessages(ONPANEVENT);
					if (mOnGestureRecognizeListener!=null)
					{
						// With no mode, the rest of this touch neither pans nor taps.
						modeAction = ACTION_NONE;
						gestureRecognized |= mOnGestureRecognizeListener.onLongPress(hpPoint);

					}
					if (!gestureRecognized )
					{	
						modeAction = ACTION_NONE;
						onLongPress(hpPoint);
					}
					break;
				default:
					throw new RuntimeException("Unknown message " + msg);
				}
			}
		}
		/**
		 * In cursor mode 0 it switches to cursor mode 1, centred on the pressed point converted to
		 * world coordinates, and reports the change. In mode 1 the jump listener gets the point
		 * first; if it is absent or returns false, the map is recentred there and redrawn.
		 */
		public void onLongPress(HPVector2D winPoint)
		{
            HPDefine.HPPoint hpPoint=new HPDefine.HPPoint();
            hpPoint.setXY(winPoint.x,winPoint.y);

            if(mMapGvp.getMapView().getCursorMode() == 0)
            {
                HPDefine.HPWPoint mCenter = new HPDefine.HPWPoint();

                mMapGvp.getMapView().setCursorMode(1);
                mMapGvp.getMapProjection().winToWorldByVsn(1, hpPoint, mCenter );
                mMapGvp.getMapView().setCenter(1, mCenter);
                changeMapCursorMode();
            }else if(mMapGvp.getMapView().getCursorMode() == 1)
            {
                HPMapEvent mapevent = mMapGvp.getMapEvent();
                if( mapevent==null || mapevent.getOnJumpListener() == null || !mapevent.getOnJumpListener().OnJump(hpPoint))
                {
                    HPDefine.HPWPoint mCenter = new HPDefine.HPWPoint();
                    mMapGvp.getMapProjection().winToWorldByVsn(1, hpPoint, mCenter );
                    mMapGvp.getMapView().setCenter(1, mCenter);
                    updateMap(true);
                }
            }
		}

		/**
		 * Copies the anchor references and the current window point into PanParams and posts them;
		 * the map moves on the event thread. If no down was captured yet, one is built from
		 * downPoint first.
		 */
		private void  onPanEvent(HPVector2D downPoint,HPVector2D winPoint)
		{

				if(mEventRunable == null)
					return;
				HPDefine.HPPoint startP =new HPDefine.HPPoint();
				startP.setXY(winPoint.x, winPoint.y);	
				if(mDownWinPoint == null)
					onSingleFingerDown(downPoint);
				PanParams param = new PanParams();
				param.mMoveWinPoint = startP;
				param.mDownWinPoint = mDownWinPoint;
				param.mDownWorldPoint = mDownWorldPoint;
				param.mScreenWinCenter = mScreenWinCenter;
				param.mScreenWorldCenter = mScreenWorldCenter;
				Message msg =mEventRunable.getHandler().obtainMessage(ONPANEVENT,0,0,param);
				mEventRunable.getHandler().sendMessage(msg);
		}

		/**
		 * Captures the direction and current scale value that the pinch scales and rotates from;
		 * this runs on the touch thread and writes fields that the event thread reads.
		 */
		private void onPinchEventBegin(HPVector2D winPoint,HPVector2D winPoint2)
		{

					HPMapAPI.HPMapUserSettings usetset = new HPMapAPI.HPMapUserSettings();
					mMapGvp.getMapView().getUserSettings(usetset);
					mBeginDirection = usetset.b9Direction;

					mScaleValue = mMapGvp.getMapView().getScaleValue(-1);
		}

        /**
         * Posts the move with arg1 0; winPoint is not packed, so the event thread gets only the
         * angle and the scale factors.
         */
        private void onPinchEvent(float degrees,
                                  float scaleX,
                                  float scaleY,
                                  HPVector2D winPoint)
		{

				if(mEventRunable == null)
					return;
				Bundle bundle = new Bundle();
				bundle.putFloat("degrees", degrees);
				bundle.putFloat("scaleX", scaleX);
				bundle.putFloat("scaleY", scaleY);
				
				Message msg =mEventRunable.getHandler().obtainMessage(ONPINCHEVENT,0,0,bundle);
				mEventRunable.getHandler().sendMessage(msg);

		}
			
		/**
		 * Passes the current scale value to fitScaleIndex, then clears all pinch state and queued
		 * tasks, requests a redraw and reports a scale change.
		 */
		private void onPinchEventEnd()
		{

					mScaleValue = mMapGvp.getMapView().getScaleValue(-1);
					mMapGvp.getMapView().fitScaleIndex(mScaleValue);
					mScaleValue = 0;
					mLastDegrees = 0;
                    bFirstTimeToRotate = true;
					mLastScale = 0;
					mBeginDirection = 0;
                    mMultiMoveTime = mMultiDownTime = 0;

                    mDownPoint1.set(0, 0);
                    mDownPoint2.set(0, 0);
			
					HPMapTaskQueue.clearMapTask();
					updateMap(true);
                changeMapScale();

		}

		/**
		 * arg1 1 marks a finished pinch; the event thread reads only scaleX from it.
		 */
		private void onPinchEventFling( float scaleX,
                                        float scaleY,
                                        float velocityX,
                                        float velocityY)
		{

				if(mEventRunable == null)
					return;
				Bundle bundle = new Bundle();
				bundle.putFloat("scaleX", scaleX);
				bundle.putFloat("scaleY", scaleY);
				bundle.putFloat("velocityX", velocityX);
				bundle.putFloat("velocityY", velocityY);

				Message msg =mEventRunable.getHandler().obtainMessage(ONPINCHEVENT,1,0,bundle);
				mEventRunable.getHandler().sendMessage(msg);

		}

        /**
         * Only cursor mode 1 reacts: the jump listener gets the point first, and otherwise the map
         * is recentred on it. This runs directly on the touch thread, unlike pan and zoom.
         */
        private void onSingleFingerSingleTap(HPVector2D winPoint)
        {

            HPDefine.HPPoint point = new HPDefine.HPPoint();
            point.setXY(winPoint.x, winPoint.y);

            if(mMapGvp.getMapView().getCursorMode() == 1)
            {
                HPMapEvent mapevent = mMapGvp.getMapEvent();
                if(mapevent == null || mapevent.getOnJumpListener()  == null || !mapevent.getOnJumpListener().OnJump(point))
                {
                    HPDefine.HPWPoint mCenter = new HPDefine.HPWPoint();
                    HPDefine.HPPoint winP = new HPDefine.HPPoint();
                    winP.setXY(winPoint.x, winPoint.y );

                    mMapGvp.getMapProjection().winToWorldByVsn(1, winP, mCenter );
                    mMapGvp.getMapView().setCenter(1, mCenter);
                    updateMap(true);
                }

            }

        }
		/**
		 * Asks the event thread for one smooth zoom-in step; the tap points are not used.
		 */
		public void onSingleFingerDoubleTap(HPVector2D winPoint1,HPVector2D winPoint2)
		{
			if(mEventRunable == null)
				return;
			Message msg =mEventRunable.getHandler().obtainMessage(ONZOOMEVENT,1,0,null);
			mEventRunable.getHandler().sendMessage(msg);

		}
		/**
		 * Asks the event thread for one smooth zoom-out step.
		 */
		public void onMultiFingersSingleTap(HPVector2D winPoint1,HPVector2D winPoint2)
		{
			if(mEventRunable == null)
				return;
			Message msg =mEventRunable.getHandler().obtainMessage(ONZOOMEVENT,0,0,null);
			mEventRunable.getHandler().sendMessage(msg);
		}
		
		public void onSingleFingerDown(HPVector2D winPoint)
		{
			mDownWinPoint = new HPDefine.HPPoint();
			mDownWorldPoint = new HPDefine.HPWPoint();
			mScreenWinCenter = new HPDefine.HPPoint();
			mScreenWorldCenter = new HPDefine.HPWPoint();
			mDownWinPoint.setXY(winPoint.x, winPoint.y);
			mScreenWinCenter.setXY(-1,-1);

		}
		public void onFlingEvent(HPVector2D winPoint)
		{
				// Type 1 views get no fling, and the pan ends here. Setting ACTION_NONE lets the
				// fling loop run until a new touch changes the mode.
				if(mEventRunable == null)
					return;
				if(HPMapView.mMapViewType == 1)
				{
					movingFlag = false;
					mMapGvp.getMapView().switchTimeSharing(!movingFlag);
					HPMapEvent mapevent = mMapGvp.getMapEvent();
					if(mapevent != null && mapevent.getOnPanningStopListener() != null)
						mapevent.getOnPanningStopListener().OnPanningStop();
					return;
				}
				modeAction = ACTION_NONE;
				Message msg =mEventRunable.getHandler().obtainMessage(ONFLINGEVENT,0,0,winPoint);
				mEventRunable.getHandler().sendMessage(msg);
		}
		/**
		 * A two-finger vertical swipe toggles the view mode. Both fingers moving down more than
		 * 150 px within 500 ms switch mode 0 to 2; both moving up more than 200 px switch mode 2
		 * to 0. After a switch, or once 500 ms pass, the base moves to now, so each swipe has its
		 * own window.
		 */
		public void onMutiFingerDrag(HPVector2D v1 , HPVector2D v2)
		{
            if(v1.y > 150 && v2.y > 150 && (mMultiMoveTime - mMultiDownTime < 500))
            {


                if(mMapGvp.getMapView().getViewMode() == 0)
                {
                      mMapGvp.getMapView().setViewMode(2);
                    updateMap(true);
                    mDownPoint1.set(mDownPoint1.x + v1.x, mDownPoint1.y + v1.y);
                    mDownPoint2.set(mDownPoint2.x + v2.x, mDownPoint2.y + v2.y);
                    mMultiDownTime = mMultiMoveTime;
                    changeMapViewMode();
                }
	           
            }
            else if(v1.y < -200 && v2.y < -200 && (mMultiMoveTime - mMultiDownTime < 500))
            {

                if(mMapGvp.getMapView().getViewMode() == 2)
                {
                    mMapGvp.getMapView().setViewMode(0);
                    updateMap(true);
                    mDownPoint1.set(mDownPoint1.x + v1.x, mDownPoint1.y + v1.y);
                    mDownPoint2.set(mDownPoint2.x + v2.x, mDownPoint2.y + v2.y);
                    mMultiDownTime = mMultiMoveTime;
                    changeMapViewMode();
                }

            }
            else if((mMultiMoveTime - mMultiDownTime) > 500)
            {
                mDownPoint1.set(mDownPoint1.x + v1.x, mDownPoint1.y + v1.y);
                mDownPoint2.set(mDownPoint2.x + v2.x, mDownPoint2.y + v2.y);
                mMultiDownTime = mMultiMoveTime;
            }
		}
	}
	
	/**
	 * One pan step as the event thread receives it; the down fields are the same objects the outer
	 * fields held when the step was posted.
	 */
	public static class PanParams
	{
		public HPDefine.HPPoint mDownWinPoint;
		public HPDefine.HPWPoint mDownWorldPoint;
		public HPDefine.HPPoint mMoveWinPoint;
		public HPDefine.HPPoint mScreenWinCenter;
		public HPDefine.HPWPoint mScreenWorldCenter;
		public HPVector2D mVelocity;

	};
	/**
	 * Every method returns false, so all built-in defaults run; subclasses override only the
	 * gestures they handle.
	 */
	public static class HPOnGestureRecognizeListener implements HPOnGestureRecognizeInterface
	{

		public boolean onSingleFingerDown(HPVector2D winPoint){return false;}

		@Override
		public boolean onLongPress(HPVector2D winPoint) {return false;}

		@Override
		public boolean onMultiFingerDrag(HPVector2D v1,HPVector2D v2){return false;}

		@Override
		public boolean onSingleFingerDoubleTap(HPVector2D winPoint1,HPVector2D winPoint2) {return false;}

		@Override
		public boolean onMultiFingersSingleTap(HPVector2D winPoint1,HPVector2D winPoint2) {return false;}

		@Override
		public boolean onSingleFingerSingleTap(HPVector2D winPoint) {return false;}

		@Override
		public boolean onPanEvent(HPVector2D downPoint,HPVector2D winPoint){return false;}
		public boolean onPinchEventEnd(){return false;}

		public boolean onFlingEvent(HPVector2D velocity){return false;}

		public boolean onPinchEvent(float degrees,
                                    float scaleX,
                                    float scaleY,
                                    HPVector2D winPoint ,
                                    HPDefine.HPLongResult lGestureState)
		{
			return false;
		}
		
		public boolean onPinchEventBegin(HPVector2D downWinPoint1,
                                         HPVector2D downWinPoint2)
		{
			return false;
		}

		public boolean onPinchEvent(float degrees, float scaleX, float scaleY, HPVector2D winPoint)
		{
			return false;
		}

	}
	
	/**
	 * Runs on the background looper thread and turns posted gestures into map tasks. Because
	 * messages are handled one at a time, a fling loop holds back every later pan, pinch and zoom
	 * message until it ends.
	 */
	public class EventHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {

			if(msg.what == ONPANEVENT)
			{
				// A message with the wrong payload type is ignored.
				if(!(msg.obj instanceof PanParams))
					return;
				PanParams param = (PanParams)msg.obj;
				
				HPDefine.HPWPoint sWorld =param.mScreenWorldCenter;
				if(mMapGvp.getMapView().getCursorMode() == 1)
                {
					// The first step of a touch fills the shared world center from the map; later
					// steps skip this once its coordinates are positive.
					if(sWorld.x<=0 || sWorld.y<=0)
					{
						mMapGvp.getMapView().getCenter(2, sWorld);
					}
					// Clearing before adding keeps only the newest pan step queued.
					HPMapTaskQueue.clearMapTask();

					HPMapSetCenterTask task =new HPMapSetCenterTask();
					task.winPoint =param.mMoveWinPoint;
					task.winPoint2 = param.mDownWinPoint;
					task.worldPoint =param.mDownWorldPoint;
					task.screenWinCenter =param.mScreenWinCenter;
					task.screenWorldCenter =param.mScreenWorldCenter;
					task.cursorMode = 1;
					HPMapTaskQueue.addMapTask(task);
					updateMap(true);

				}
                else if(mMapGvp.getMapView().getCursorMode() == 0)
                {

                    // In cursor mode 0 the map does not pan. A move of 10 px or more from the down
                    // point switches to cursor mode 1, copies center 0 into center 1, and sets
                    // firstCursorChange; later steps then pan in mode 1.
                    boolean changecursormode = false;
                    if((Math.abs(param.mMoveWinPoint.x - param.mDownWinPoint.x) >= 10) || (Math.abs(param.mMoveWinPoint.y - param.mDownWinPoint.y) >= 10))
                        changecursormode = true;
                    if(changecursormode)
                    {
                        mMapGvp.getMapView().setCursorMode(1);
                        mMapGvp.getMapView().getCenter(0, sWorld);
                        mMapGvp.getMapView().setCenter(1, sWorld );
                        firstCursorChange = true;
                        changeMapCursorMode();
                    }
                }
				
			}
			else if(msg.what == ONPINCHEVENT)
			{
                int mode = msg.arg1;
				if(mode == 0 )
			    {
					if(!(msg.obj instanceof Bundle))
						return;
					Bundle bundle = (Bundle)msg.obj;
                    float  degrees , scale , scaleX;
					degrees = bundle.getFloat("degrees");
					scaleX = bundle.getFloat("scaleX");
					scale = bundle.getFloat("scaleY");
					// The larger factor is used; the detector sends the same spread ratio for
					// both.
					scale = Math.max(scale, scaleX);

					// In view mode 0 pinches only scale: a task is sent when the factor moves more
					// than 0.05 from the last one sent, replacing any queued task.
					if(mMapGvp.getMapView().getViewMode()== 0)
					{
						int  mScale = (int) (mScaleValue/scale);
						if( Math.abs(mLastScale-scale) > 0.05)
						{
							mLastScale =scale;
							boolean directionChange = false;
							
							HPMapStepLessScaleTask task = new HPMapStepLessScaleTask();
							task.bChangeDiction = 	directionChange;
							task.mBeginScale = mScale;
							task.mScale = scale;

							HPMapTaskQueue.clearMapTask();
							HPMapTaskQueue.addMapTask(task);
                            updateMap(true);

                            changeMapScale();
						}
					}
					else
					{
						int mScale = (int) (mScaleValue/scale);
						int  mCur = mScale;
						// Other view modes can also rotate: the first turn must reach
						// mBeginRotateDegree, and after that 1 degree is enough.
						float  rotateThreshold = bFirstTimeToRotate ? mBeginRotateDegree : 1;

						// Rotation unlocks only if the spread is within 0.8..1.2 when the angle
						// first passes the threshold; e.g. with a threshold of 10, degrees 12 at
						// scale 1.1 unlocks, but at scale 1.5 the pinch keeps scaling.
						if(bFirstTimeToRotate && degrees != 0.0f && Math.abs(mLastDegrees-degrees) >= mBeginRotateDegree){
							if(scale>0.8 && scale<1.2 ){
								bFirstTimeToRotate = false;
							}
						}

						// && binds before ||, so either a large enough angle change or a scale
						// change above 0.05 sends a task.
						if(degrees!= 0.0f && Math.abs(mLastDegrees-degrees) >= rotateThreshold || ( Math.abs(mLastScale-scale) > 0.05))
						{
							HPMapStepLessScaleTask task = new HPMapStepLessScaleTask();
							float degreesChange;
							if( bFirstTimeToRotate)
							{
                                // Before unlock, the first positive angle seen becomes the
                                // reference the unlock threshold is measured from.
                                if(mLastDegrees == 0.0f && degrees > 0.0f)
                                {
                                    mLastDegrees = degrees;
                                }
								degreesChange = 0.0f;
							}
							else
							{
								degreesChange = degrees;
							}
							
							// Before unlock the task only scales; after unlock it only rotates and
							// its scale fields are zeroed.
							if (bFirstTimeToRotate ) {
								task.mBeginScale = mCur;
								task.mScale = scale;
								task.bChangeDiction = false;
								task.mBeginDirection = 0;
								mLastScale  = scale;
							}else{
								mLastDegrees = degrees;
								HPMapAPI.HPMapUserSettings usetset = new HPMapAPI.HPMapUserSettings();
								// The task carries the turn still needed: begin direction plus
								// pinch angle minus current direction; e.g. 90 + 30 − 100 = 20.
								int newDirection = (int) (mBeginDirection + degreesChange);
								mMapGvp.getMapView().getUserSettings(usetset);
								task.mBeginScale = 0;
								task.mScale = 0.0f;
								task.bChangeDiction = true;
								newDirection = newDirection - usetset.b9Direction;
								task.mBeginDirection = newDirection;
								mLastScale = scale;
							}
							
							HPMapTaskQueue.clearMapTask();
							HPMapTaskQueue.addMapTask(task);
                            updateMap(true);
                            changeMapScale();
						}
						
					}
			    }
			    else if(1 == mode)
                {
                    if(!(msg.obj instanceof Bundle))
                        return;
                    Bundle bundle = (Bundle)msg.obj;
                    float scaleX;
                    scaleX = bundle.getFloat("scaleX");
                    // A pinch that never unlocked rotation ends with one smooth zoom step: in when
                    // the fingers ended farther apart than the base, and out otherwise, including
                    // a ratio of exactly 1.0. Rotating pinches end without a zoom step.
                    if(bFirstTimeToRotate)
                    {
                        if(scaleX > 1.0f)
                        {
                            mMapGvp.getMapControl().smoothZoomIn(1, 10);
                        }
                        else
                        {
                            mMapGvp.getMapControl().smoothZoomOut(1, 10);
                        }
                    }
                    boolean gestureRecognized = false;
                    if(mOnGestureRecognizeListener != null)
                    {
                        gestureRecognized |= mOnGestureRecognizeListener.onPinchEventEnd();
                    }
                    if(!gestureRecognized)
                    {
                        // The same reset as onPinchEventEnd, without the fitScaleIndex call.
                        mScaleValue = 0;
                        mLastDegrees = 0;
                        bFirstTimeToRotate = true;
                        mLastScale = 0;
                        mBeginDirection = 0;
                        mMultiMoveTime = mMultiDownTime = 0;

                        mDownPoint1.set(0, 0);
                        mDownPoint2.set(0, 0);

                        HPMapTaskQueue.clearMapTask();
                        updateMap(true);
                        changeMapScale();
                    }
                }

            }
			else if(msg.what  == ONFLINGEVENT)
			{
                if(!(msg.obj instanceof HPVector2D))
                    return;
			 	// Only cursor mode 1 flings; in other modes the message does nothing, and no
			 	// panning stop is reported.
			 	if(mMapGvp.getMapView().getCursorMode() == 1)
                {
					HPVector2D fleePoint = (HPVector2D) msg.obj;
					float x = fleePoint.x;
					float y = fleePoint.y;
					// v is the speed in px/s; the frame budget is i = v / 3000 * 50, e.g. 50
					// frames for 3000 px/s.
					float v = (float)Math.sqrt(x*x + y*y);

					double cos = x / v;
					int DURATION = 3000;

					double timeLeft = v*1.0/DURATION;
					int i = (int) (timeLeft * 50);

					HPDefine.HPLongResult dx =new HPDefine.HPLongResult();
					HPDefine.HPLongResult dy =new HPDefine.HPLongResult();
					mMapGvp.getMapView().getMapUnitsPerVSNPixel(1, dx, dy);

					int mCur;
					mCur = mMapGvp.getMapView().getRotationAngle();
					// The direction angle is rebuilt from its cosine, moved to the other half-turn
					// when the y velocity is positive, and then reduced by the map's rotation
					// angle converted to radians.
					double r1 = Math.acos(cos);
		          	if(fleePoint.y > 0)
		          	{

		          		r1 = Math.PI*2-r1;
		          	}
		          	r1 = Math.PI*2+r1 - mCur*Math.PI/180;
					double cos1 = Math.cos(r1);
					double sin1 = Math.sin(r1);

					// Offsets build up in map units, adding step times direction times map units
					// per pixel each frame. The first step is floor(sqrt(v·t − 1500·t²)), so v =
					// 3000 and t = 1 give 38 px.
					long mWinPointDeltaX = 0;
					long mWinPointDeltaY = 0;
					// step length, reduced by one pixel per frame
					double  timePast = (long) Math.sqrt((long)(v*timeLeft - 1500.0*timeLeft*timeLeft));
					HPDefine.HPWPoint oldWorld = new HPDefine.HPWPoint();
					mMapGvp.getMapView().getCenter(2, oldWorld);

                    // Runs only at 1000 px/s or more, for at most i frames, while gestures are
                    // enabled. A new touch that changes the mode, or a step length that reaches 0,
                    // ends it. Each frame replaces the queued task and sleeps to fill about 20 ms.
                    while(mGestureEnabled && v >= 1000 && i > 0 )
                    {
                        if(mCustomGestureDetector.GetModeAction() == 0 && timePast > 0)
                        {
                            long mTime = System.currentTimeMillis();
                            mWinPointDeltaX +=(timePast*cos1*dx.getData());
                            mWinPointDeltaY += (timePast*sin1*dy.getData());
                            HPDefine.HPWPoint newWorld = new HPDefine.HPWPoint();
                            // Offsets are taken from the center captured before the loop, not from
                            // the previous frame's center.
                            newWorld.x = oldWorld.x - mWinPointDeltaX;
                            newWorld.y = oldWorld.y - mWinPointDeltaY;

                            timePast--;
                            HPMapSetCenterTask task =new HPMapSetCenterTask();
                            task.worldPoint =  newWorld;
                            task.cursorMode = 1;

                            HPMapTaskQueue.clearMapTask();
                            HPMapTaskQueue.addMapTask(task);

                            updateMap(true);
                            i--;
                            long mTemp = System.currentTimeMillis() - mTime;

                            if(mTemp < 20)
                            {
                                try
                                {
                                    Thread.sleep(20-mTemp);
                                }
                                catch(Exception e)
                                {
                                }
                            }
                        }else
                        {
                            HPMapTaskQueue.clearMapTask();
                            break;
                        }
                    }

                    // Whether the loop ran out or was interrupted, panning ends and its stop is
                    // reported.
                    movingFlag = false;
                    mMapGvp.getMapView().switchTimeSharing(!movingFlag);
                    HPMapEvent mapevent = mMapGvp.getMapEvent();
                    if(mapevent != null && mapevent.getOnPanningStopListener() != null)
                        mapevent.getOnPanningStopListener().OnPanningStop();

                }
			}
			else if(msg.what == ONZOOMEVENT)
			{
				// arg1 0 zooms out and 1 zooms in, one level each; then a scale change is
				// reported.
				if(msg.arg1 == 0)
					mMapGvp.getMapControl().smoothZoomOut(1, 0);
				else if(msg.arg1 == 1)
					mMapGvp.getMapControl().smoothZoomIn(1, 0);
                changeMapScale();
			}
			
			
		}
	}
	
	/**
	 * handler is assigned inside run on the new thread, after Looper.prepare(); Looper.loop() then
	 * handles its messages on that thread.
	 */
	public class EventRunable implements Runnable
	{
		public EventHandler handler;
		public EventRunable()
		{
			
		}
		
		EventHandler getHandler() {
			return handler;
		}

		@Override
		public void run() {
			Looper.prepare();
			handler = new EventHandler();
			Looper.loop();  
			
		}
		
	};

}
