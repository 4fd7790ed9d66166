/*
 * A SurfaceView that draws the map on its own worker thread, which owns an off-screen EGL pbuffer,
 * and copies the map buffer's bitmap onto the view's surface. When the surface is created, the
 * worker thread sets up EGL, tells the listener, and runs a Looper whose handler takes update (3)
 * and exit (2) messages. update posts message 3, and the handler runs updateMapBuffer, which does
 * map tasks, updates the map control and blits the bitmap while holding two locks. destroyThread
 * posts exit and joins the thread, which then tears EGL down. Touches go to one of two gesture
 * recognizers, chosen by the map event type.
 */
package hmi.packages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapEvent;
import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.maptasks.HPMapTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class HPMapWarperNR extends SurfaceView implements HPMapWarper, SurfaceHolder.Callback
{
	/**
	 * Set by create and shared through getInstance.
	 */
	private static HPMapWarperNR mInstance = null;
	private static boolean mIsFirstInstance = true;
	protected EGLDisplay mEGLDisplay;
	protected EGL10 mEGL;
	protected EGLConfig mEGLConfig;
	protected EGLContext mEGLContext;
	protected EGLSurface mEGLSurface;
	protected EGLSurface mEGLPbufSurface;
	protected SurfaceHolder mHolder;
	
	/**
	 * Static, so every instance takes this same lock and updateMapBuffer passes run one at a time.
	 */
	private static Object mSynObj = new Object();
	private GL10 gl;
	
	private HPMapBuffer mMapBuffer = null;
	HPSysEnv mSysEnv = null;
	private HPGlobalVars mHP_gvp = null;
	private HPGraphicAPI mGrAPI = null;
	private HPMapView mMapView = null;
	private HPMapProjection mMapProjection = null;
	private HPMapControl mMapControl = null;
	/**
	 * Called on the worker thread once EGL is ready, and on the UI thread when the surface size
	 * changes.
	 */
	private HPGLRenderer.HPOnGLCompletedInterface mOnGLCompletedListener = null;
	private boolean mIsDisableEvents = false;
	/**
	 * While true, update posts nothing, so the map is not redrawn until onResume.
	 */
	private boolean isPause = false;
	
	public HPMapWarperNR(Context context) {
		super(context);
		setMapAPI(context);
		init();
	}

	public HPMapWarperNR(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMapAPI(context);
        init();
	}

	/**
	 * Always builds a new view on the application context and replaces mInstance, even when one
	 * exists.
	 */
	public static HPMapWarper create(Context context) {
		mInstance = new HPMapWarperNR(context.getApplicationContext());
		
		if (mIsFirstInstance && mInstance != null)
		{
			mIsFirstInstance = false;
		}
	    
		return mInstance;
	}
	
	/**
	 * Lazy: create runs only when no instance exists yet, so the first call fixes the instance.
	 */
	public static HPMapWarperNR getInstance(Context context) 
	{
		if (mInstance == null)
		{
			create(context);
		}
		
		return mInstance;
	}
		
	/**
	 * Registers this view as its own surface callback, so surfaceCreated is what starts the worker
	 * thread.
	 */
	private void init() 
	{
		mHolder = this.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	}

    @Override
    public int getDrawingMode() 
    {
    	return mSysEnv.getDrawingMode();
    }
    
	@Override
	public HPMapView getMapView() 
	{
		return mMapView;
	}
		
	@Override
    public HPMapProjection getMapProjection() 
    {
    	return mMapProjection;
    }

	@Override
	public HPMapControl getMapControl() 
	{
		return mMapControl;
	}

    /**
     * Any nonzero drawing mode counts as OpenGL: mode 0 gives false, mode 2 gives true.
     */
    public boolean isOpenGLMode()
    {
    	if (mSysEnv.getDrawingMode() != 0)
    		return true;
    	return false; 
    }
    
	/**
	 * Runs in both constructors before init. The map buffer must be set here because initGL sizes
	 * the pbuffer from it. bindMapView at the end makes the map view point back at this warper,
	 * which isCanMoving checks.
	 */
	protected void setMapAPI(Context context)
	{
		mSysEnv = HPAppEnv.getSysEnv();
		// 22: global variables object
		mHP_gvp = (HPGlobalVars)mSysEnv.getObject(22);
		
		mHP_gvp.getGestureRecognizer();
		
		setMapBuffer(mSysEnv.getMapBuffer());
		mMapView = mHP_gvp.getMapView();
		mMapProjection = mHP_gvp.getMapProjection();
		mMapControl = mHP_gvp.getMapControl();
		// 18: graphic renderer object
		mGrAPI =  (HPGraphicAPI)mSysEnv.getObject(18);
		
		bindMapView();	
	}

	@Override
	public HPMapBuffer getMapBuffer() 
	{
		return mMapBuffer;
	}
	
	@Override
	public void setMapBuffer(HPMapBuffer buffer) 
	{
		mMapBuffer = buffer;
	}
	
	/**
	 * True only while the map view's warper is this object; once another warper is bound,
	 * updateMapBuffer returns at once.
	 */
	public boolean isCanMoving()
	{	
		if (mMapView != null && mMapView.getMapWarper() == this)
			return true;
	    else
	    	return false;
	}
	
	/**
	 * Posts message 3 with 1 for a full map update and 0 otherwise. sendMessage drops any pending
	 * update first, so a burst of calls collapses into one and the last flag wins.
	 */
	@Override
	public void update(boolean isUpdateMap)
	{
		if (isPause)
			return;

		if (!(HPGLRenderer.isMapUpdateEnable()))
			return;
		
		{
			Integer updateFlag = new Integer(0);
			if (isUpdateMap) 
				updateFlag = 1;
			
			// 3: update message
			sendMessage(null, 3, updateFlag, null);
		}
	}

	@Override
	public void clearUpdateEvent()
	{
	}
	
	/**
	 * Runs on the worker thread. It takes mSynObj, then the renderer's map-view lock.
	 */
	public void updateMapBuffer(boolean isUpdateMap) 
	{
		synchronized (mSynObj) 
		{
			synchronized (HPGLRenderer.SynMapViewUpdate) 
			{
				// Read before the work, so the flag cleared at the end is the one seen at the
				// start.
				boolean bMapUISynchronized = HPGLRenderer.isMapUISynchronized(); 
				if (!isCanMoving())
				{
					return;
				}
				
				HPMapTask.doMapTask(mMapView, mMapProjection);

				// Starts at 1, so the screen copy and the blit run only when the map control
				// update ran and returned 0. With no pending change and isUpdateMap false, nothing
				// is drawn.
				int result = 1;
				if (mMapView.needToUpdate() || isUpdateMap) 
				{
					result = mMapControl.update();						
				}
				
				if (mGrAPI != null && result == 0)
				{
					result = mGrAPI.copyScreen(-1023,null, -1024,null);
					mGrAPI.setClipRegion(null, 0);
				}
								
				// The bitmap is posted to this surface only when the GL renderer is active.
				if (mMapBuffer != null && result == 0 && HPGLRenderer.isMapGLRenderer()) 
				{
					Canvas mCanvas = mHolder.lockCanvas();
					// Returning here leaves the sync flag and mapFirstUpdate as they were.
					if (mCanvas == null)
						return;
					
					if (mMapBuffer != null)
					{
						Bitmap canvasBitmap = mMapBuffer.getMapBitmap();
						if (canvasBitmap != null)
							mCanvas.drawBitmap(canvasBitmap, 0, 0, null);						
					}
					
					mHolder.unlockCanvasAndPost(mCanvas);
				}

				if (bMapUISynchronized)
				{
					HPGLRenderer.setMapUISynchronized(false);
				}
				// Set after any pass that gets this far, even one that drew nothing;
				// surfaceCreated polls it.
				mapFirstUpdate = true;

				if (mMapView.getMapShotFlag() != 0)
				{
					mMapView.getMapBitmap();
				}
				
			}
		}
	}
	
	/**
	 * Event type 0 goes to the NR gesture handler. Any other type goes to the recognizer, which
	 * also needs map updates enabled. Returns true in every case, so the view consumes all
	 * touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		HPMapEvent mapEvent = mHP_gvp.getMapEvent();
		if (mapEvent.getEventType() == 0)
		{
			HPGestureNR mMapGesture = mHP_gvp.getMapGestureNR();
			if (mMapGesture != null && HPMapAPI.isContainMapView() && HPGestureRecognizer.getGestureEnabled())
				mMapGesture.onTouchEvent(event);
		}
		else
		{
			HPGestureRecognizer mGestureRecognizer = mHP_gvp.getGestureRecognizer();
			if (mGestureRecognizer != null && HPMapAPI.isContainMapView() && HPGestureRecognizer.getGestureEnabled() && HPGLRenderer.isMapUpdateEnable())
				mGestureRecognizer.onTouchEvent(event);
		}
		return true;
	}
	
	@Override
	public void bindMapView()
	{
		if (mMapView != null)
			mMapView.setMapWarper(this);
	}

	//--------------------------------------
	// Message process
	//--------------------------------------
	
	protected class HPMainHandler extends Handler
	{
		/**
		 * Unboxes the flag that update posted: 1 gives true, 0 gives false.
		 */
		private void onUpdateHandler(Message msg)
		{
	 		Integer updateFlag = (Integer)msg.obj;
			boolean isUpdateMap = false;
			if (updateFlag == 1)
				isUpdateMap = true;
			
			updateMapBuffer(isUpdateMap);
		} 
	
		/**
		 * Quitting ends Looper.loop in mRunnable, so deinitGL then runs on the same thread that
		 * made the EGL context.
		 */
		private void onQuitHandler(Message msg)
		{
			getLooper().quit();
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
 			switch (msg.what)
			{
				case 3: // update
				{
					onUpdateHandler(msg);
				}
				break;

				case 2: // exit
				{
					onQuitHandler(msg);	
				}
				break;
			}
		}
	};
	

	private HPMainHandler mMainHandler = null;
	private boolean mapFirstUpdate = false;
		
	/**
	 * With no handler (thread not started or already destroyed), the message is dropped without
	 * notice, and msgIndex is returned anyway. Removing first keeps at most one queued message of
	 * each kind. handle and params2 are not used.
	 */
	protected int sendMessage(Object handle, int msgIndex, Object params1, Object params2)
	{
		if (mMainHandler != null)
		{
			Message m = mMainHandler.obtainMessage();
            m.what  = msgIndex;
            m.obj = params1;
            mMainHandler.removeMessages(msgIndex);
            mMainHandler.sendMessage(m);
		}
         
		return msgIndex;
	}	

	
    //--------------------------------------

    public GL10 initGL() {
        // Initialize EGL.
    	mEGL = (EGL10) EGLContext.getEGL();

        // Must run on the drawing thread, because eglMakeCurrent binds the context to the calling
        // thread.
        mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL10.EGL_NO_DISPLAY)
            throw new RuntimeException("eglGetDisplay failed");
        
		int[] version = new int[2];
		if (!mEGL.eglInitialize(mEGLDisplay, version))
			throw new RuntimeException("eglInitialize failed");

		// Asks for 5/6/5 colour bits and a 16-bit depth buffer, and uses the first match.
		EGLConfig[] configs = new EGLConfig[1];
		int[] num_config = new int[1];
		mEGL.eglChooseConfig(mEGLDisplay, new int[] {
				EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_NONE }, configs, 1, num_config);
		mEGLConfig = configs[0];

		mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig,
				EGL10.EGL_NO_CONTEXT, null);
		
		// The size is taken once, when the thread starts; surfaceChanged does not resize the
		// pbuffer.
		int[] surfaceAttribs = {
	            EGL10.EGL_WIDTH, mMapBuffer.getWidth(),
	            EGL10.EGL_HEIGHT, mMapBuffer.getHeight(),
	            EGL10.EGL_NONE, EGL10.EGL_NONE};
	        
		mEGLPbufSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, surfaceAttribs);
	    if ((mEGLPbufSurface == null) || (mEGLPbufSurface == EGL10.EGL_NO_SURFACE))
        {
        	mEGL.eglGetError();
            throw new RuntimeException("eglCreatePbufferSurface failed " +
                mEGL.eglGetError());
        }
	    
	    if (!mEGL.eglMakeCurrent(mEGLDisplay, mEGLPbufSurface, mEGLPbufSurface, mEGLContext)) 
		{
			throw new RuntimeException("eglMakeCurrent failed "
					+ mEGL.eglGetError());
		}

		return (GL10)mEGLContext.getGL();
    }
    
    /**
     * Unbinds the context before destroying the surface, then destroys the context and terminates
     * the display. Each handle is nulled once released, so a repeat call skips it.
     */
    public void deinitGL() {
    	
		 if (mEGLPbufSurface != null) {
			 mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
	         mEGL.eglDestroySurface(mEGLDisplay, mEGLPbufSurface);
	         mEGLPbufSurface = null;
		 }
		 if (mEGLContext != null) {
			// destroy the context
			mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
			mEGLContext = null;
		}
		if (mEGLDisplay != null) {
			// destroy the display
			mEGL.eglTerminate(mEGLDisplay);
			mEGLDisplay = null;
		}
		
    }
    
	private Thread mMainThread = null;
	/**
	 * The whole life of the worker thread. mMainHandler is built after Looper.prepare so it binds
	 * to this thread's looper, and surfaceCreated waits for it to become non-null.
	 */
	private Runnable mRunnable = new Runnable()
	{
		@Override
		public void run() 
		{
			gl = initGL();
			if (mOnGLCompletedListener != null)
			{
				mOnGLCompletedListener.onGLCreated();
			}
			Looper.prepare();
			mMainHandler = new HPMainHandler();
			Looper.loop();
			deinitGL();
			gl = null;
		}			
	};
		
	/**
	 * Does nothing while a thread is already recorded.
	 */
	protected void startThread()
	{
		if (mMainThread == null)
		{
			mMainThread = new Thread(mRunnable);
			mMainThread.start();
		}
	}
	
	/**
	 * Joins, so EGL is torn down before this returns. Clearing both fields lets startThread launch
	 * a new thread later.
	 */
	@Override
	public void destroyThread() 
	{
		if (mMainThread == null || !mMainThread.isAlive())
			return;
		
		// 2: exit message
		sendMessage(this, 2, this, null);
		
		try {
			mMainThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		mMainHandler.removeCallbacks(mRunnable);
		mMainHandler = null;
		mMainThread = null;		
	}
	
	@Override
	public boolean isDisableEvents()
	{
		return mIsDisableEvents;
	}
	
	@Override
	public void setIsDisableEvents(boolean isDisableEvents)
	{
		mIsDisableEvents = isDisableEvents;
	}
	
	public void setOnGLCompletedListener(HPGLRenderer.HPOnGLCompletedInterface listener)
	{
		mOnGLCompletedListener = listener;
	}
		
	@Override
	public void onResume() {
		isPause = false;
	}

	@Override
	public void onPause() {
		isPause = true;
	}
	
	/**
	 * Runs on the UI thread and blocks, polling every 5 ms until the handler exists. It then asks
	 * for a full update and waits up to 1500 ms (300 polls) for mapFirstUpdate. The flag is never
	 * reset, so surfaces created later skip that wait.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		int time = 0, initTime = 1500;
		startThread();
		
		while (mMainHandler == null) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		update(true);
		// wait for the first map update, at most initTime ms
		while (!mapFirstUpdate && time < initTime) {
			try {
				Thread.sleep(5);
				// Only sleep time is counted, so the real wait can run past initTime.
				time += 5;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only tells the listener the new size.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		if (mOnGLCompletedListener != null)
			mOnGLCompletedListener.onGLChanged(width, height);
	}

	/**
	 * The worker thread keeps running after the surface goes; only destroyThread stops it.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	class GLThread extends Thread
	{
		
	}
}
