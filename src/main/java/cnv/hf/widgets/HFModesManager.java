/*
 * Keeps process-wide navigation state for a framework whose screens ("modes") are activities or
 * fragments, plus screen metrics, transition animations and drawable helpers. Every mode widget is
 * tracked on a shared stack, and the top entry supplies the context used to start activities, show
 * toasts and dialogs, and send messages. Fragment classes are hosted by a single map activity: the
 * first one launches that activity, and later ones are passed to it. The return methods finish
 * plain activities and pop them off the stack until the map activity takes over the fragment
 * unwinding. The stack must exist through pushMode before the pop, lookup and return methods can
 * find anything.
 */
package cnv.hf.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.Vector;

/**
 * All state and methods are static, so every activity and fragment shares one mode stack, one
 * animation table and one set of screen metrics.
 */
public class HFModesManager {
	
	/**
	 * Horizontal and vertical density values; both stay at 160 until setXdpi, setYdpi or setXYdpi
	 * changes them.
	 */
	private static float mXdpi = 160;
	private static float mYdpi = 160;
	/**
	 * Stored for callers through the getters and setters; the status bar height starts at 0 and
	 * the design bar height at 50.
	 */
	private static int mStatusBarHeight = 0;
	private static int mDesignBarHeight = 50;
	
	/**
	 * Values stored in mOrientation through setOrientation and changeOrientation; the unknown
	 * value 0 is the starting state.
	 */
	public static class HFOrientation {
		public final static int eOrientation_Unknown = 0;
		public final static int eOrientation_Landscape = 1;
		public final static int eOrientation_Portrait = 2;
		public static final int eOrientation_Square = 3;
	}
	
	/**
	 * Resource names looked up by getIdentifier with the token as the resource type, so each must
	 * exist as an anim resource in the application package, or its id resolves to 0.
	 */
	public static final class HFDefaultTransition {
		protected static final String eDefaultTransition_Token = "anim";
		
		public static final String eDefaultTransition_PushLeftIn = "hf_push_left_in";
		public static final String eDefaultTransition_PushLeftOut = "hf_push_left_out";
		public static final String eDefaultTransition_PushRightIn = "hf_push_right_in";
		public static final String eDefaultTransition_PushRightOut = "hf_push_right_out";
		public static final String eDefaultTransition_PushUpIn = "hf_push_up_in";
		public static final String eDefaultTransition_PushUpOut = "hf_push_up_out";
		public static final String eDefaultTransition_PushDownIn = "hf_push_down_in";
		public static final String eDefaultTransition_PushDownOut = "hf_push_down_out";
	}
	
	/**
	 * Transition ids. 0 turns animation off, and LeftRight, RightLeft, UpDown and DownUp get
	 * built-in defaults in getPendingTransition. The remaining ids (Default, ZoomInOut, Custom1 to
	 * Custom9) only animate once registered with addPendingTransition; otherwise no override is
	 * applied.
	 */
	public static class HFPendingTransition {
		public static final int ePendingTransition_Nothing = 0;
		public static final int ePendingTransition_Default = 1;
		public static final int ePendingTransition_LeftRight = 2;
		public static final int ePendingTransition_RightLeft = 3;
		public static final int ePendingTransition_UpDown = 4;
		public static final int ePendingTransition_ZoomInOut = 5;
		public static final int ePendingTransition_DownUp = 6;
		
		public static final int ePendingTransition_Custom1 = 7;
		public static final int ePendingTransition_Custom2 = 8;
		public static final int ePendingTransition_Custom3 = 9;
		public static final int ePendingTransition_Custom4 = 10;
		public static final int ePendingTransition_Custom5 = 11;
		public static final int ePendingTransition_Custom6 = 12;
		public static final int ePendingTransition_Custom7 = 13;
		public static final int ePendingTransition_Custom8 = 14;
		public static final int ePendingTransition_Custom9 = 15;
	}
	
	/**
	 * Pair of anim resource ids for one Activity.overridePendingTransition call, or for one half
	 * of a FragmentTransaction.setCustomAnimations call.
	 */
	public static class HFPendingFrame {
		private int mEnterAnim = 0;
		private int mExitAnim = 0;
		
		public HFPendingFrame(int enterAnim, int exitAnim) {
			setAnimation(enterAnim, exitAnim);
		}
		
		public void setAnimation(int enterAnim, int exitAnim) {
			setEnterAnim(enterAnim);
			setExitAnim(exitAnim);
		}
		
		public int getEnterAnim() {
			return this.mEnterAnim;
		}
		
		public void setEnterAnim(int enterAnim) {
			this.mEnterAnim = enterAnim;
		}
		
		public int getExitAnim() {
			return this.mExitAnim;
		}
		
		public void setExitAnim(int exitAnim) {
			this.mExitAnim = exitAnim;
		}
	}
	
	/**
	 * Binds a transition id to a start frame, used when a mode opens, and a finish frame, used
	 * when it closes; either frame may be null, in which case that direction is not overridden.
	 */
	public static class HFPendingAnimation {
		private int mPendingTransition = HFPendingTransition.ePendingTransition_Nothing;
		private HFModesManager.HFPendingFrame mStartAnimation = null;
		private HFModesManager.HFPendingFrame mFinishAnimation = null;
		
		public HFPendingAnimation() {}
		
		public HFPendingAnimation(int pendingTransition, HFPendingFrame startAnimation, HFPendingFrame finishAnimation) {
			setPendingAnimation(pendingTransition, startAnimation, finishAnimation);
		}
		
		public void setPendingAnimation(int pendingTransition, HFPendingFrame startAnimation, HFPendingFrame finishAnimation) {
			setPendingTransition(pendingTransition);
			setStartAnimation(startAnimation);
			setFinishAnimation(finishAnimation);
		}
		
		public HFPendingFrame getStartAnimation() {
			return this.mStartAnimation;
		}
		
		public void setStartAnimation(HFPendingFrame startAnimation) {
			this.mStartAnimation = startAnimation;
		}
		
		public HFPendingFrame getFinishAnimation() {
			return this.mFinishAnimation;
		}
		
		public void setFinishAnimation(HFPendingFrame finishAnimation) {
			this.mFinishAnimation = finishAnimation;
		}
		
		public int getPendingTransition() {
			return this.mPendingTransition;
		}
		
		public void setPendingTransition(int pendingTransition) {
			this.mPendingTransition = pendingTransition;
		}
	}
	
	/**
	 * Defaults to true; only read and written through isFullScreen and setFullScreen here.
	 */
	private static boolean mIsFullScreen = true;
	/**
	 * Screen size in pixels; stays 0 until setScreenPixels runs, which disables the 720x1280
	 * fallback in getMinScale and gives setFragmentBackground a degenerate screenshot rectangle.
	 */
	private static int mScreenWidth;
	private static int mScreenHeight;
	/**
	 * Gates scaleCoords; while false, bounds pass through unchanged.
	 */
	private static boolean isScaleMode = false;

	/**
	 * Layouts path compared case-insensitively by changeOrientation; null until the first
	 * successful change.
	 */
	private static String mLaoutsPath = null;
	/**
	 * Name of the root mode that exitMode unwinds to.
	 */
	private static String mMainMode = "";// first Mode	
	/**
	 * Transition used by createMode(Class) and the class-only addMode overloads; 0 means no
	 * animation.
	 */
	private static int mDefaultTransition = 0;
	/**
	 * Last transition handed to either overrideStartAnimation variant; the finish path does not
	 * update it.
	 */
	private static int mTempTransition = 0;
	/**
	 * Lazily created table of registered and cached transitions; addPendingTransition keeps at
	 * most one entry per transition id.
	 */
	private static ArrayList<HFPendingAnimation> mPendingAnimations = null;
	private static int mOrientation = HFOrientation.eOrientation_Unknown;
	/**
	 * overridePendingTransition is only called when SDK_INT is above this level.
	 */
	private final static int MIN_ANIMATION_VERSION = 5;	//android 2.0
    /**
     * Mode stack whose last element is the top. pushMode creates it lazily, and popMode never
     * removes the bottom entry.
     */
    private static Vector<HFModeWidget> mModeStacks = null;
	
	//for map mode
	private static HFMapActivity mMapMode = null;
	/**
	 * Intent extra key set to true by setOptimized.
	 */
	public static final String KEY_OPTIMIZED_CODE											= "OPTIMIZED_REQUEST_CODE";
    /**
     * Last lifecycle state reported through setMapModeState, which also updates the map library's
     * existence flag.
     */
    private static int mMapModeState = HFModeActivity.HFModeActivityState.ActivityState_None;
    /**
     * Activity class that startFragment launches to host the first fragment; while null,
     * startFragment does nothing.
     */
    private static Class<?> mMapModeCls = null;
    
    //for view drawable
    public static interface HFOnLaunchDrawableInterface {
    	/**
    	 * Hook that resolves a resource id, or any other object, to a Drawable; the static
    	 * getDrawable wrappers return null when no hook is set.
    	 */
    	public Drawable OnLaunchDrawable(int resourceId);
    	public Drawable OnLaunchDrawable(Object obj);
    }
    /**
     * Installed through setOnLaunchDrawableListener and consulted by the two public getDrawable
     * wrappers.
     */
    private static HFOnLaunchDrawableInterface mOnLaunchDrawableListener = null;
    
    //for orientation change
    public static interface HFOnChangeOrientationInterface {
    	/**
    	 * Callback handed out through getOnChangeOrientationListener; it is stored but not invoked
    	 * in this class.
    	 */
    	public boolean OnChangeOrentation(HFModeWidget mode, int orientation);
    }
    /**
     * Orientation listener shared by all modes; null until set.
     */
    private static HFOnChangeOrientationInterface mOnChangeorientationListener = null;
    
    //for save instance
    private static boolean mSaveInstanceState = false;
    
    //for onClick TimeInterval
    private static int mOnClickTimeInterval = 500;
    
    //for land scape mode
    private static boolean mIsLandScape = false;
    
    //for return last mode
    private static String mLastReturnMode = "";
    
    //for delay to send msg
    private static int mTargetMsgId = -1;
    /**
     * Together with mTargetMsgId and mTargetMode, holds a message that sendMessage2TargetMode
     * deferred because its target mode was not current. An id of -1 means nothing is pending.
     */
    private static Object mTargetObject = null;
    private static String mTargetMode = "";
    
    public static boolean isCreatingFragment = false;
    
    //for layout reset
    public static boolean resetLayoutOnCurrentMode = true;
    public static long lastEditTouchTime = 0;
    
    //for analytics
    private static HFAnalyticsListener mAnalyticsListener = null;
    
    /**
     * Native entry points; the public wrappers below pass their arguments and results through
     * unchanged.
     */
    private native static int hfAddProject(String szProjectPath, int project);
	private native static int hfInit();
	private native static int hfUninit();
	private native static int hfLoadProjects();
	private native static int hfSwitchProject(int fromProject, int toProject);
	private native static boolean hfFindProject(int project, String code, String name);
	private native static boolean hfGetColor(Object Result, int iid);
    
    /**
     * Must be set before the first fragment is started, because startFragment needs it to launch
     * the hosting activity.
     */
    public static void setMapModeClass(Class<?> cls) {
    	mMapModeCls = cls;
    }
    
    /**
     * Walks the superclass chain from cls upward and returns true as soon as HFModeFragment is
     * found. A null class, or a chain that reaches Object without it, returns false; implemented
     * interfaces are not checked.
     */
    protected static boolean isFragment(Class<?> cls) {
    	Class<?> sup = cls;
    	while (sup!=null) {
    		if (sup == HFModeFragment.class)
    			return true;
    		
    		sup = sup.getSuperclass();
    	}
    	
    	return false;
    }
    
    /**
     * Starts the fragment with an empty mode name.
     */
    protected static int startFragment(Class<?> cls, Intent intent, int transition) {
    	return startFragment(cls, intent, transition, "");
    }
    
    /**
     * Has two paths. Without a map activity it launches mMapModeCls with the fragment class in the
     * HF_FIRST_FRAGMENT extra and FLAG_ACTIVITY_CLEAR_TOP, then applies the start animation. With
     * a map activity it first snapshots the map as the current fragment's background and then
     * delegates. The name only reaches the second path, and 0 is returned in every case.
     */
    protected static int startFragment(Class<?> cls, Intent intent, int transition, String name) {
    	Context context = getCurrentContext();
		if (context!=null && mMapModeCls!=null) {
			if (mMapMode == null) {
			    intent.setClass(context, mMapModeCls);
			    intent.putExtra("HF_FIRST_FRAGMENT", cls);
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    context.startActivity(intent);
			    // The current context is cast to Activity, so the top mode must be backed by an
			    // activity here.
			    overrideStartAnimation((Activity) context, transition);
			} else {
				HFModeWidget parent = getCurrentMode();
				setFragmentBackground(parent, transition);
				mMapMode.startFragment(cls, intent, transition, name);
			}
		}
		
		return 0;
    }
    
    @SuppressWarnings("deprecation")
    protected static void setFragmentBackground(HFModeWidget parent, int transition) {
    	if (parent == null) return;
    	if (transition == HFPendingTransition.ePendingTransition_Nothing) return;
    	if (transition == HFPendingTransition.ePendingTransition_UpDown ||
    		transition == HFPendingTransition.ePendingTransition_DownUp) {
    		return;
    	}
    	if (parent instanceof HFModeFragment) {
	    	HFModeFragment modeFragment = (HFModeFragment)parent;
	    	if (modeFragment.isModeContainMapView()) {
	    		HFMapWidget mapWidget = modeFragment.getMapWidget();
	    		if (mapWidget != null) {
	    			HPMapView mapView = mapWidget.getMapView();
			    	HPDefine.HPLRect rect = new HPDefine.HPLRect();
			    	rect.left = 0;
			    	rect.top = 0;
			    	// The rectangle is inclusive, so a 720x1280 screen captures left 0 to right
			    	// 719 and top 0 to bottom 1279.
			    	rect.right = getScreenWidth() - 1;
			    	rect.bottom = getScreenHeight() - 1;
			    	final Bitmap bitmap = mapView.getMapScreenShot(rect);
			    	if (bitmap != null) {
			    		// An existing background is kept, so only the first snapshot per fragment
			    		// is stored.
			    		if (modeFragment.getModeBackground() == null) {
				    		modeFragment.setModeBackground(new BitmapDrawable(bitmap));
			    		}
			    	}
	    		}
	    	}
    	}
    }
    
    /**
     * Registers the hosting map activity; startFragment and the fragment addMode overloads use it
     * once it is non-null.
     */
    protected static void setMapMode(HFMapActivity mapMode) {
    	mMapMode = mapMode;
    }
    
    public static HFMapActivity getMapMode() {
    	return mMapMode;
    }
    
	/**
	 * Fragment classes go through startFragment with the default transition; any other class is
	 * started as an explicit activity intent, followed by the start animation. Nothing happens
	 * when there is no current context.
	 */
	public static int createMode(Class<?> cls) {
		Intent Intent = new Intent();
		Context context = getCurrentContext();
		if (context != null) {
			if (isFragment(cls)) {
				startFragment(cls, Intent, getDefaultTransition());
			} else {
				Intent.setClass(context, cls);
				context.startActivity(Intent);
				overrideStartAnimation((Activity) context, getDefaultTransition());
			}
		}
		
		return 0;
	}
	
	/**
	 * Resolves a class by name through the context's class loader. It returns null for a null
	 * context, an empty name or a class that cannot be found, printing the stack trace in the last
	 * case.
	 */
	protected static Class<?> loadClass(Context context, String className) {
		if (context!=null && !TextUtils.isEmpty(className)) {
			try {
				return context.getClassLoader().loadClass(className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Uses the class name of the intent's explicit component, so the intent is expected to carry a
	 * component.
	 */
	protected static Class<?> loadClass(Context context, Intent Intent) {
		if (context!=null && Intent!=null) {
			return loadClass(context, Intent.getComponent().getClassName());
		}
		
		return null;
	}
    
    /**
     * Delegates with a fresh, empty intent.
     */
    public static int addMode(Class<?> cls) {
		Intent Intent = new Intent();
		return addMode(Intent, cls);
    }
	
	/**
	 * Only fragment classes are handled; any other class is ignored and 0 is still returned. The
	 * current fragment's background is snapshotted before the map activity adds the new fragment
	 * with the default transition.
	 */
	public static int addMode(Intent intent, Class<?> cls) {
		Context context = getCurrentContext();
		if (context != null) {
			if (isFragment(cls)) {
				//addFragment
				HFModeWidget parent = getCurrentMode();
				setFragmentBackground(parent, getDefaultTransition());
				mMapMode.addFragment(cls, intent, getDefaultTransition());			
			}
		}
		
		return 0;
	}

	/**
	 * Forwards with add set to true.
	 */
	public static int addMode(Intent intent, Class<?> cls,
				int pendingTransition) {
		   return addMode(intent, cls, pendingTransition, true);
	}
	
	/**
	 * Same as the two-argument fragment add, but with an explicit transition and the add flag
	 * forwarded to the map activity.
	 */
	public static int addMode(Intent intent, Class<?> cls,
				int pendingTransition, boolean add) {
		Context context = getCurrentContext();
		if (context != null) {
			if (isFragment(cls)) {
				//addFragment
				HFModeWidget parent = getCurrentMode();
				setFragmentBackground(parent, pendingTransition);
				mMapMode.addFragment(cls, intent, pendingTransition, add);
			}
		}
		
		return 0;
	}
	
	/**
	 * A non-zero request code is stored as the FRAGMENT_REQUEST_CODE extra before adding; 0 means
	 * the fragment is added without one. Non-fragment classes are ignored.
	 */
	public static int addMode(Intent intent, int requestCode, Class<?> cls) {
		Context context = getCurrentContext();
		if (context != null) {
			if (isFragment(cls)) {
				if (requestCode != 0) {
					intent.putExtra("FRAGMENT_REQUEST_CODE", requestCode);
				}
				addMode(intent, cls);
			}
		}
		
		return 0;
	}
	
	public static int addMode(Intent intent, int requestCode, int pendingTransition, Class<?> cls) {
		return addMode(intent, requestCode, pendingTransition, cls, true);
	}
	
	/**
	 * Same as the request-code overload above, but forwards the transition and the add flag.
	 */
	public static int addMode(Intent intent, int requestCode, int pendingTransition, Class<?> cls, boolean add) {
		Context context = getCurrentContext();
		if (context != null) {
			if (isFragment(cls)) {
				if (requestCode != 0) {
					intent.putExtra("FRAGMENT_REQUEST_CODE", requestCode);
				}
				addMode(intent, cls, pendingTransition, add);
			}
		}
		
		return 0;
	}
	
	/**
	 * Starts with no transition and no target mode name.
	 */
	public static int createMode(Intent intent, int requestCode) {
		return createMode(intent, requestCode, 0);
	}
    
    /**
     * Passes transition 0, so no animation is applied.
     */
    public static int createMode(Intent intent, int requestCode, String mode) {
    	return createMode(intent, requestCode, 0, mode);
    }
	
	/**
	 * Uses an empty mode name, so no unwinding happens before the start.
	 */
	public static int createMode(Intent intent, int requestCode, int pendingTransition) {
		return createMode(intent, requestCode, pendingTransition, "");
	}
    
	/**
	 * Resolves the class from the intent. For a fragment with a non-empty mode name, it first
	 * unwinds the stack to that mode with must set, then stores a non-zero request code as an
	 * extra and starts the fragment. For an activity, request code 0 means startActivity and
	 * anything else means startActivityForResult.
	 */
	public static int createMode(Intent intent, int requestCode, int pendingTransition, String mode) {
		// The cast assumes the current mode's context is an Activity.
		Activity context = (Activity)getCurrentContext();
		if (context != null) {
			Class<?> cls = loadClass(context, intent);
			if (isFragment(cls)) {
				if (!TextUtils.isEmpty(mode)) {
					returnToMode(mode, true);
				}
				
				if (requestCode != 0) {
					intent.putExtra("FRAGMENT_REQUEST_CODE", requestCode);
				}
				startFragment(cls, intent, pendingTransition, mode);
			} else {
				if (requestCode == 0) {
					context.startActivity(intent);
				} else {
					context.startActivityForResult(intent, requestCode);
				}
			}

			// Runs after both branches, so the fragment path also applies the activity start
			// animation here.
			overrideStartAnimation(context, pendingTransition);
		}
		
		return 0;
	}
    
	/**
	 * Starts without a request code, transition or mode name.
	 */
	public static int createMode(Intent intent) {
		return createMode(intent, 0);
	}
	
	/**
	 * Same dispatch as createMode(Class), but with the caller's transition instead of the default
	 * one.
	 */
	public static int createMode(Class<?> cls, int pendingTransition) {
		Intent Intent = new Intent();
		Context context = getCurrentContext();
		if (context != null) {
			if (isFragment(cls)) {
				startFragment(cls, Intent, pendingTransition);
			} else {
				Intent.setClass(context, cls);
				context.startActivity(Intent);
				overrideStartAnimation((Activity) context, pendingTransition);
			}
		}
		
		return 0;
	}
	
	public static int createMode(Class<?> cls, boolean isFinish, int pendingTransition) {
		// The context is read before the new mode starts, so a requested finish closes the calling
		// activity rather than the new one.
		Context context = getCurrentContext();
		if (context != null) {
	    	createMode(cls, pendingTransition);
			if (isFinish) {
				((Activity) context).finish();	
				overrideFinishAnimation((Activity) context, pendingTransition);
			}
		}
        
    	return 0;
    }
	
	/**
	 * Like the overload above, but the finish animation uses the calling widget's own pending
	 * transition; the context is cast to HFModeWidget for that.
	 */
	public static int createMode(Class<?> cls, boolean isFinish) {
		Context context = getCurrentContext();
		if (context != null) {
	    	createMode(cls);
			if (isFinish) {
				((Activity) context).finish();	
				overrideFinishAnimation((Activity) context, ((HFModeWidget)context).getPendingTransition());
			}
		}
        
    	return 0;
    }
	
	/**
	 * A null intent is ignored.
	 */
	public static void setOptimized(Intent intent) {
		if (intent != null) {
			intent.putExtra(KEY_OPTIMIZED_CODE, true);
		}
	}
	
	/**
	 * Closes the current mode with the given transition.
	 */
	public static HFModeWidget returnMode(int pendingTransition) {
		return returnMode(getCurrentMode(), pendingTransition);
	}
	
	/**
	 * Returns null when nothing is on the stack; otherwise it closes the current mode with that
	 * mode's own transition.
	 */
	public static HFModeWidget returnMode() {
    	HFModeWidget mode = getCurrentMode();
    	if (mode != null) {
    		mode = returnMode(mode);
    	}
    	
    	return mode;
    }
	
	public static HFModeWidget returnMode(HFModeWidget mode, int pendingTransition) {
		return returnMode(mode, pendingTransition, false);
	}
	
	/**
	 * The map activity and fragments are asked to return a fragment first. While the
	 * save-instance-state flag is set, fragments are left untouched. A non-null result means the
	 * return was handled, and a map activity is never finished here. Plain activities are
	 * finished, popped and given their finish animation. The passed mode is returned in every
	 * path.
	 */
	public static HFModeWidget returnMode(HFModeWidget mode, int pendingTransition, boolean must) {
		if (mode != null) {
			Context context = mode.getContext();
		
			if (context != null) {
				boolean isActivity = mode instanceof HFMapActivity;
				if (isActivity || mode instanceof HFModeFragment) {
					// Skipped while instance state is being saved, since fragment transactions
					// then are not performed.
					if (mode instanceof HFModeFragment && isSaveInstanceState()) {
						return mode;
					}
					
					Object object = mode.returnFragment(mode, pendingTransition, must);
					if (object != null)
						return mode;
					
					// Even when no fragment could be returned, the map activity stays open.
					if (isActivity)
						return mode;
				}
				
				((Activity) context).finish();	
				// Popping after finish keeps the stack in step with the activities still alive;
				// popMode never removes the root entry.
				popMode();
				overrideFinishAnimation((Activity) context, pendingTransition);
			}
		}
		
		return mode;
	}
	
	/**
	 * Uses the mode's own pending transition with must set to false.
	 */
	public static HFModeWidget returnMode(HFModeWidget mode) {
    	if (mode != null) {
    		mode = returnMode(mode, mode.getPendingTransition());
    	}
    	
    	return mode;
    }
	
	/**
	 * Like returnMode(), but forwards must to the fragment return.
	 */
	public static HFModeWidget returnMode(boolean must) {
    	HFModeWidget mode = getCurrentMode();
    	if (mode != null) {
    		mode = returnMode(mode, mode.getPendingTransition(), must);
    	}
    	
    	return mode;
    }
	
	/**
	 * Unwinds to the name given to setMainMode.
	 */
	public static HFModeWidget exitMode(int pendingTransition) {
		return returnToMode(mMainMode, pendingTransition);
	}
	
	/**
	 * Unwinds to the main mode through the must=false path, which returns null.
	 */
	public static HFModeWidget exitMode() {
		return returnToMode(mMainMode);
	}
	
	/**
	 * Lazy creation; pushMode calls this first, so the stack exists once any mode is pushed.
	 */
	private static void createModeStacks() {
		if (mModeStacks == null)
			mModeStacks = new Vector<HFModeWidget>();
	}
	
	/**
	 * Appends the mode as the new top; a null mode is ignored, and 0 is returned either way.
	 */
	protected static int pushMode(HFModeWidget mode) {
		createModeStacks();
		
		// Access is synchronized on the stack object because several threads may read it, as the
		// retry loop in getCurrentMode suggests.
		synchronized (mModeStacks) {
			if (mModeStacks != null && mode!= null) {
				mModeStacks.add(mode);
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns the top entry but removes it only when at least two remain. With [A, B] it returns B
	 * and leaves [A]; with [A] it returns A and leaves [A].
	 */
	protected static HFModeWidget popMode() {
		HFModeWidget mode = null;
		synchronized (mModeStacks) {
			if (mModeStacks!=null && mModeStacks.size()>0) {
				mode = mModeStacks.get(mModeStacks.size() - 1);
				if (mModeStacks.size() > 1) {	//keep the root mode on the stack
					// Vector.remove(Object) deletes the first equal element, so a widget pushed
					// twice loses its lower copy first.
					mModeStacks.remove(mode);
				}
			}
		}
		
		return mode;
	}
	
	/**
	 * Public access to popMode with the same root-keeping rule.
	 */
	public static HFModeWidget popActivityMode() {
		return popMode();
	}
	
	/**
	 * Removes the given object wherever it sits, without the root protection of popMode, and
	 * returns it cast to HFModeWidget.
	 */
	protected static HFModeWidget popMode(Object object) {
		synchronized (mModeStacks) {
			if (mModeStacks!=null && mModeStacks.size()>0) {
				mModeStacks.remove(object);
			}
		}
		
		return (HFModeWidget)object;
	}
	
	/**
	 * Takes the top stack entry and then asks that widget for its own current mode, so the result
	 * can differ from the stack entry itself. If access throws, for example because the stack was
	 * never created, the result is reset to null and the read is tried again up to ten times in
	 * total.
	 */
	public static HFModeWidget getCurrentMode() {
		HFModeWidget mode = null;
		//retry a few times when the stack access fails
		for (int i=0; i<10; i++) {
			try {
				synchronized (mModeStacks) {
					if (mModeStacks!=null && mModeStacks.size()>0) {
						mode = mModeStacks.get(mModeStacks.size() - 1);
						if (mode != null)
							mode = mode.getCurrentMode();
					}
				}
				break;
			} catch (Exception e) {
				mode = null;
			}
		}
		
		return mode;
	}
	
	/**
	 * Context of the current mode, or null when there is none; most UI helpers here do nothing on
	 * null.
	 */
	public static Context getCurrentContext() {
		Context context = null;
		HFModeWidget mode = getCurrentMode();
		if (mode != null) {
			context = mode.getContext();
		}
		
		return context;
	}
	
	/**
	 * Entry just below the top, or null with fewer than two entries; it is not delegated to
	 * getCurrentMode.
	 */
	protected static HFModeWidget getPrevMode() {
		HFModeWidget mode = null;
		synchronized (mModeStacks) {
			if (mModeStacks!=null && mModeStacks.size()>1) {
				mode = mModeStacks.get(mModeStacks.size() - 2);
			}
		}
		
		return mode; 
	}
	
	/**
	 * Sets the mode name that exitMode unwinds to.
	 */
	public static int setMainMode(String mode) {
		mMainMode = mode;
		return 0;
	}
	
	/**
	 * Walks from the top. A name match returns that mode. Reaching the map activity stops the
	 * walk: the target is recorded for returnLastMode while state is being saved; otherwise the
	 * map activity unwinds its fragments to the target. Each plain activity above is finished,
	 * popped and animated, and the loop continues below it. Null means no match and no map
	 * activity.
	 */
	public static HFModeWidget returnToMode(String mode, int pendingTransition) {
		for (int i=mModeStacks.size()-1; i>=0; i--) {
			HFModeWidget Mode = mModeStacks.get(i);
			if (Mode.getName()!=null && Mode.getName().compareTo(mode)==0) {
				return Mode;
			}
			
			if (Mode instanceof HFMapActivity) {
				if (isSaveInstanceState()) {
					mLastReturnMode = mode;
					return Mode;
				}
				
				// The result is not used; the map activity is returned either way.
				Object object = Mode.returnToFragment(mode, pendingTransition);
				if (object != null) {
					
				}
				
				return Mode;
			} else {
				// Popping removes the top, which is this entry, so the descending index stays
				// valid for the next iteration.
				Activity activity = (Activity)Mode.getContext();
				activity.finish();	
				popMode();
				overrideFinishAnimation(activity, pendingTransition);
			}
		}
		
		return null;
	}
	
	/**
	 * Uses the must=false path and returns null regardless of its result.
	 */
	public static HFModeWidget returnToMode(String mode) {
		returnToMode(mode, false);
		return null;
	}
	
	/**
	 * Unlike the transition overload, names are not compared. Plain activities are finished and
	 * popped until the map activity is reached. Without must, the map activity simply returns to
	 * the named fragment. With must, it acts only if that fragment exists: it returns to it
	 * forcibly and then calls returnMode(true) on whatever is then current. It returns null only
	 * when no map activity is on the stack.
	 */
	public static HFModeWidget returnToMode(String mode, boolean must) {
		for (int i=mModeStacks.size()-1; i>=0; i--) {
			HFModeWidget Mode = mModeStacks.get(i);
			if (Mode instanceof HFMapActivity) {
				if (isSaveInstanceState()) {
					mLastReturnMode = mode;
					return Mode;
				}
				
				if (!must) {
					Object object = Mode.returnToFragment(mode, Mode.getPendingTransition());
					if (object != null) 
						return Mode;
				} else {
					// With must, nothing is unwound when the named fragment does not exist.
					if (Mode.isExistFragment(mode)) {
						Object object = Mode.returnToFragment(mode, Mode.getPendingTransition(), true);
						if (object != null) 
							returnMode(must);
					}
					
					return Mode;
				}
				
				return Mode;
			} else {
				// The finish animation uses each activity's own pending transition.
				Activity activity = (Activity)Mode.getContext();
				activity.finish();	
				popMode();
				overrideFinishAnimation(activity, Mode.getPendingTransition());
			}
		}
		
		return null;
	}
	
	/**
	 * Compares names of stack entries only, newest first; the modes nested inside an entry are not
	 * consulted.
	 */
	public static boolean existMode(String mode) {
		for (int i=mModeStacks.size()-1; i>=0; i--) {
			HFModeWidget Mode = mModeStacks.get(i);
			if (Mode.getName()!=null && Mode.getName().compareTo(mode)==0) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Layouts path last accepted by changeOrientation.
	 */
	public static String getLaoutsPath() {
		return mLaoutsPath;
	}
	
	protected static void setLaoutsPath(String path) {
		mLaoutsPath = path;
	}
	
	public static HFOnLaunchDrawableInterface getOnLaunchDrawableListener() {
		return mOnLaunchDrawableListener;
	}
	
	public static void setOnLaunchDrawableListener(HFOnLaunchDrawableInterface listener) {
		mOnLaunchDrawableListener = listener;
	}
	
	/**
	 * Null when no launch-drawable listener is installed.
	 */
	public static Drawable getDrawable(int resourceId) {
		if (mOnLaunchDrawableListener!=null) {
			return mOnLaunchDrawableListener.OnLaunchDrawable(resourceId);
		}
		
		return null;
	}
	
	public static Drawable getDrawable(Object obj) {
		if (mOnLaunchDrawableListener != null) {
			return mOnLaunchDrawableListener.OnLaunchDrawable(obj);
		}
		
		return null;
	}
	
	/**
	 * Reuses an existing dynamic drawable only when it carries the requested resource id and that
	 * id is not -1. Null is returned for a missing widget, a missing bitmap or any other drawable
	 * type.
	 */
	protected static Drawable getDrawable(HFDrawableWidget drawableWidget, int resceid) {
		if (drawableWidget != null) {
			Drawable drawable = drawableWidget.getBitmap();
			if (drawable != null) {
				if (drawable instanceof HFDynamicDrawable) {
					HFDynamicDrawable drawche = (HFDynamicDrawable )drawable;
					if (drawche.getResourceId()==resceid && resceid!=-1) return drawche;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Looks for an already loaded drawable with the same id in this order: default drawable; then
	 * click, focus and disable drawables for buttons; then the image drawable for image widgets.
	 * Only when none matches is a new HFDynamicDrawable created for the widget.
	 */
	public static Drawable getDrawable(HFBaseWidget baseWidget, int resceid) {
		Drawable drawable = getDrawable(baseWidget.getDefaultDrawable(), resceid);
		
		if (drawable == null) {
			if (baseWidget instanceof HFButtonWidget) {
				drawable = getDrawable(((HFButtonWidget)baseWidget).getClickDrawable(), resceid);
				if (drawable == null) drawable = getDrawable(((HFButtonWidget)baseWidget).getFocusDrawable(), resceid);
				if (drawable == null) drawable = getDrawable(((HFButtonWidget)baseWidget).getDisableDrawable(), resceid);
			}
		}
		
		if (drawable == null) {
			if (baseWidget instanceof HFImageWidget) {
				Drawable imageDrawable = ((HFImageWidget)baseWidget).getImageDrawable();
				if (imageDrawable != null) {
					if (imageDrawable instanceof HFDynamicDrawable) {
						HFDynamicDrawable drawche = (HFDynamicDrawable )imageDrawable;
						if (drawche.getResourceId()==resceid && resceid!=-1) drawable = drawche;
					}
				}
			}
		}
		
		if (drawable == null) {
			drawable = new HFDynamicDrawable(baseWidget, resceid, false, null);
		}
		
		return drawable;
	}
	
	/**
	 * Routed through the current mode; the status is 0 when there is none.
	 */
	public static int sendMessage(Object target, int msgId, Object param1, Object param2) {
		int status = 0;
		
		HFModeWidget mode = getCurrentMode();
		if (mode != null) {
			status = mode.sendMessage(target, msgId, param1, param2);
		}
		
		return status;
	}
	
	/**
	 * Same as sendMessage, but the current mode delivers it after delayMillis.
	 */
	public static int sendMessageDelayed(Object target, int msgId, Object param1, Object param2, long delayMillis) {
		int status = 0;
		
		HFModeWidget mode = getCurrentMode();
		if (mode != null) {
			status = mode.sendMessageDelayed(target, msgId, param1, param2, delayMillis);
		}
		
		return status;
	}
	
	/**
	 * Dropped silently when there is no current context.
	 */
	public static void showMessage(String text) {
		Context context = getCurrentContext();
		if (context != null) {
			HFToastMessage.showMessage(context, text);
		}
	}
	
	/**
	 * Same as above, with delayMillis passed to the toast helper.
	 */
	public static void showMessage(String text, int delayMillis) {
		Context context = getCurrentContext();
		if (context != null) {
			HFToastMessage.showMessage(context, text, delayMillis);
		}
	}
	
	/**
	 * Shown on the current mode's context, if there is one.
	 */
	public static void showProgress(String title, String message) {
		Context context = getCurrentContext();
		if (context != null) {
			HFProgressMessage.showProgress(context, title, message);
		}
	}
	
	/**
	 * Shows progress with a null title.
	 */
	public static void showProgress(String message) {
		Context context = getCurrentContext();
		if (context != null) {
			HFProgressMessage.showProgress(context, null, message);
		}
	}
	
	/**
	 * Cancels through the current context; it does nothing without one.
	 */
	public static void cancelProgress() {
		Context context = getCurrentContext();
		if (context != null) {
			HFProgressMessage.cancelProgress(context);
		}
	}
	
	/**
	 * Reads the helper's own state and does not need a current context.
	 */
	public static boolean isShowingProgress() {
		return HFProgressMessage.isShowingProgress();
	}
	
	/**
	 * Single-button variant: it passes 0 and no cancel listener, where the two-listener variants
	 * pass 1.
	 */
	public static void showDialog(String message, DialogInterface.OnClickListener onOkListener) {
		Context context = getCurrentContext();
		if (context != null) {
        	HFDialogMessage.showDialog(context, null, 
        			"\u63d0\u793a", message, 
        			0, onOkListener, null, null);
		}
	}
	
	/**
	 * Two-button variant with the fixed title string.
	 */
	public static void showDialog(String message, 
			DialogInterface.OnClickListener onOkListener, 
			DialogInterface.OnClickListener onCancelListener) {
		Context context = getCurrentContext();
		if (context != null) {
        	HFDialogMessage.showDialog(context, null, 
        			"\u63d0\u793a", message, 
        			1, onOkListener, onCancelListener, null);
		}
	}
	
	/**
	 * Same as the two-listener variant above, but with a caller-supplied title.
	 */
	public static void showDialog(String title, String message, 
			DialogInterface.OnClickListener onOkListener, 
			DialogInterface.OnClickListener onCancelListener) {
		Context context = getCurrentContext();
		if (context != null) {
        	HFDialogMessage.showDialog(context, null, 
        			title, message, 
        			1, onOkListener, onCancelListener, null);
		}
	}
	
    /**
     * Uses getContext, which resolves to the same current context as the other helpers.
     */
    public static void closeProgress() {
    	Context context = getContext();
		if (context != null) {
			HFProgressMessage.closeProgress(context);
		}
    }
    
	/**
	 * Alias of getCurrentContext.
	 */
	public static Context getContext() {
		return getCurrentContext();//true current mode context
	}
	
	/**
	 * Below the SDK threshold the call is skipped, so the platform's default transition stays in
	 * place.
	 */
	protected static void overridePendingTransition(Activity activity,
			int enterAnim, int exitAnim) {
		if (Build.VERSION.SDK_INT > MIN_ANIMATION_VERSION) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}
	
	/**
	 * Records the transition, then applies its start frame. Transition 0 forces 0, 0, which turns
	 * animation off. An id with no table entry or built-in default leaves the platform default in
	 * place.
	 */
	protected static void overrideStartAnimation(Activity activity,
			int pendingTransition) {
		setTempTransition(pendingTransition);
		
		if (pendingTransition == HFPendingTransition.ePendingTransition_Nothing) {
			overridePendingTransition(activity, 0, 0);
		} else {
			HFPendingAnimation pendingAnimation = getPendingTransition(pendingTransition);
			if (pendingAnimation != null) {
				HFPendingFrame pendingFrame = pendingAnimation.getStartAnimation();
				if (pendingFrame != null) {
					overridePendingTransition(activity, pendingFrame.getEnterAnim(), pendingFrame.getExitAnim());
				}
			}
		}
	}
	
	/**
	 * Animates both the entering and the exiting fragment.
	 */
	protected static void overrideStartAnimation(FragmentTransaction transaction,
			int pendingTransition) {
		overrideStartAnimation(transaction, pendingTransition, true);
	}
	
	/**
	 * Requires both the start and the finish frame; if either is missing, no custom animations are
	 * set. When immediately is false, the two exit animations are replaced by 0, so only entering
	 * fragments animate on both push and pop.
	 */
	protected static void overrideStartAnimation(FragmentTransaction transaction,
			int pendingTransition, boolean immediately) {
		setTempTransition(pendingTransition);
		
		if (pendingTransition == HFPendingTransition.ePendingTransition_Nothing) {
			transaction.setCustomAnimations(0,0,0,0);
		} else {
			HFPendingAnimation pendingAnimation = getPendingTransition(pendingTransition);
			if (pendingAnimation != null) {
				HFPendingFrame startFrame = pendingAnimation.getStartAnimation();
				HFPendingFrame finishFrame = pendingAnimation.getFinishAnimation();
				if (startFrame != null && finishFrame != null) {
					if (immediately) {
						transaction.setCustomAnimations(startFrame.getEnterAnim(), startFrame.getExitAnim(), 
								finishFrame.getEnterAnim(), finishFrame.getExitAnim());
					} else {
						transaction.setCustomAnimations(startFrame.getEnterAnim(), 0, 
								finishFrame.getEnterAnim(), 0);
					}
				}
			}
		}
	}
	
	/**
	 * Applies the finish frame to a closing activity; unlike the start variants, it leaves
	 * mTempTransition unchanged.
	 */
	protected static void overrideFinishAnimation(Activity activity,
			int pendingTransition) {
		if (pendingTransition == HFPendingTransition.ePendingTransition_Nothing) {
			overridePendingTransition(activity, 0,0);
		} else {
			HFPendingAnimation pendingAnimation = getPendingTransition(pendingTransition);
			if (pendingAnimation != null) {
				HFPendingFrame pendingFrame = pendingAnimation.getFinishAnimation();
				if (pendingFrame != null) {
					overridePendingTransition(activity, pendingFrame.getEnterAnim(), pendingFrame.getExitAnim());
				}
			}
		}
	}

	public static boolean isFullScreen() {
		return mIsFullScreen;
	}
	
	public static void setFullScreen(boolean isFullScreen) {
		mIsFullScreen = isFullScreen;
	}
	
	/**
	 * Width and height in pixels; both feed getMinScale and the map snapshot rectangle.
	 */
	public static void setScreenPixels(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}
	
	public static int getScreenWidth() {
		return mScreenWidth;
	}
	
	public static int getScreenHeight() {
		return mScreenHeight;
	}
	
	public static boolean isScaleMode() {
		return isScaleMode;
	}
	
	public static void setScaleMode(boolean isScaleMode) {
		HFModesManager.isScaleMode = isScaleMode;
	}

	/**
	 * 0, meaning no animation, until setDefaultTransition changes it.
	 */
	public static int getDefaultTransition() {
		return mDefaultTransition;
	}

	public static void setDefaultTransition(int defaultTransition) {
		HFModesManager.mDefaultTransition = defaultTransition;
	}

	/**
	 * Last transition applied at start; the finish path does not update it.
	 */
	protected static int getTempTransition() {
		return mTempTransition;
	}

	protected static void setTempTransition(int tempTransition) {
		HFModesManager.mTempTransition = tempTransition;
	}
	
	/**
	 * Linear search that returns the first entry with the given id, or null when the table is
	 * absent or empty.
	 */
	protected static HFPendingAnimation findPendingTransition(int pendingTransition) {
		HFPendingAnimation pendingAnimation = null;
		
		if (mPendingAnimations!=null && mPendingAnimations.size()>0) {
			for (int item=0; item<mPendingAnimations.size(); item++) {
				HFPendingAnimation pendingItem = mPendingAnimations.get(item);
				if (pendingItem.getPendingTransition() == pendingTransition) {
					pendingAnimation = pendingItem;
					break;
				}
			}
		}
		
		return pendingAnimation;
	}
	
	/**
	 * Reuses the existing entry for this id if present and overwrites its frames. Passing it to
	 * addPendingTransition then removes and re-appends it, so the id still appears once.
	 */
	public static void addPendingTransition(int pendingTransition, 
			int startEnterAnim, int startExitAnim, 
			int finishEnterAnim, int finishExitAnim) {
		HFPendingAnimation pendingAnimation = findPendingTransition(pendingTransition);
		if (pendingAnimation == null) pendingAnimation = new HFPendingAnimation();
		pendingAnimation.setPendingTransition(pendingTransition);
		pendingAnimation.setStartAnimation(new HFPendingFrame(startEnterAnim, startExitAnim));
		pendingAnimation.setFinishAnimation(new HFPendingFrame(finishEnterAnim, finishExitAnim));
		addPendingTransition(pendingAnimation);
	}

	/**
	 * The first call creates the list. Later calls remove any entry with the same id before
	 * appending, so registering id 7 twice leaves one entry for 7 at the end of the list.
	 */
	public static void addPendingTransition(HFPendingAnimation pendingAnimation) {
		if (pendingAnimation != null) {
			if (mPendingAnimations == null) {
				mPendingAnimations = new ArrayList<HFPendingAnimation>();
			} else {
				HFPendingAnimation pendingAnimationItem = findPendingTransition(pendingAnimation.getPendingTransition());
				if (pendingAnimationItem != null) {
					mPendingAnimations.remove(pendingAnimationItem);
				}
			}
			
			mPendingAnimations.add(pendingAnimation);
		}
	}
	
	/**
	 * Looks the name up as an anim resource in the application package; the result is 0 when there
	 * is no current context or no such resource.
	 */
	protected static int getIdentifier(String name) {
		int resourceId = 0;
		
		Context context = getContext();
		if (context != null) {
			resourceId = context.getResources().getIdentifier(name, HFDefaultTransition.eDefaultTransition_Token, context.getPackageName());
		}
		
		return resourceId;
	}
	
	/**
	 * Checks the table first. For LeftRight, RightLeft, UpDown and DownUp it builds defaults from
	 * the bundled push animations, and caches them only when all four resource ids resolve to
	 * non-zero. A partial result is discarded and returns null, so the lookup is repeated on the
	 * next call.
	 */
	protected static HFPendingAnimation getPendingTransition(int pendingTransition) {
		HFPendingAnimation pendingAnimation = findPendingTransition(pendingTransition);
		if (pendingAnimation == null) {
			int startEnterAnim = 0;
			int startExitAnim = 0;
			int finishEnterAnim = 0;
			int finishExitAnim = 0;
			
			if (pendingTransition == HFPendingTransition.ePendingTransition_LeftRight) {
				startEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushRightIn);
				startExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushRightOut); 
				finishEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushLeftIn);
				finishExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushLeftOut);
			} else if (pendingTransition == HFPendingTransition.ePendingTransition_RightLeft) {
				startEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushLeftIn);
				startExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushLeftOut); 
				finishEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushRightIn);
				finishExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushRightOut);
			} else if (pendingTransition == HFPendingTransition.ePendingTransition_UpDown) {
				startEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushDownIn);
				startExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushDownOut); 
				finishEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushUpIn);
				finishExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushUpOut);
			} else if (pendingTransition == HFPendingTransition.ePendingTransition_DownUp) {
				finishEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushDownIn);
				finishExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushDownOut); 
				startEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushUpIn);
				startExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushUpOut);
			}
			
			if (startEnterAnim!=0 && startExitAnim!=0 && finishEnterAnim!=0 && finishExitAnim!=0) {
				pendingAnimation = new HFPendingAnimation();
				pendingAnimation.setPendingTransition(pendingTransition);
				pendingAnimation.setStartAnimation(new HFPendingFrame(startEnterAnim, startExitAnim));
				pendingAnimation.setFinishAnimation(new HFPendingFrame(finishEnterAnim, finishExitAnim));
				addPendingTransition(pendingAnimation);
			}
		}
		
		return pendingAnimation;
	}
	
	public static int getOrientation() {
		return mOrientation;
	}
	
	protected static void setOrientation(int orientation) {
		mOrientation = orientation;
	}
	
	/**
	 * Both the orientation and the path must differ before anything changes. The same orientation
	 * with a new path, or a new orientation with the same path, returns false and stores nothing.
	 * Before any path is set, the stored path is null, so any non-null path counts as different.
	 */
	public static boolean changeOrientation(int orientation, String laoutsPath) {		
		if (laoutsPath == null) 
			return false;
		
		if (getOrientation() != orientation && !laoutsPath.equalsIgnoreCase(getLaoutsPath())) {
			setLaoutsPath(laoutsPath);
			setOrientation(orientation);
			
			setOrientation(orientation);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Initial orientation and layouts path go through the same change test.
	 */
	public static void init(int orientation, String laoutsPath) {
		changeOrientation(orientation, laoutsPath);
	}
	
	/**
	 * Native initialisation; its return code is passed through as is.
	 */
	public static int initLayouts() {
		return hfInit();
	}
	
	public static int unInitLayouts() {
		return hfUninit();
	}
	
	public static int addProject(String szProjectPath, int project) {
		return hfAddProject(szProjectPath, project);
	}
	
	public static int loadProjects() {
		return hfLoadProjects();
	}
	
	public static int switchProject(int fromProject, int toProject) {
		return hfSwitchProject(fromProject, toProject);
	}
	
	public static boolean findProject(int project, String code, String name) {
		return hfFindProject(project, code, name);
	}
	
	/**
	 * The native call fills the given result holder with the colour for iid and reports success as
	 * a boolean.
	 */
	public static boolean getColor(HFWidgetStorage.HFLongResult Result, int iid) {
		return hfGetColor(Result, iid);
	}

	public static HFOnChangeOrientationInterface getOnChangeOrientationListener() {
		return mOnChangeorientationListener;
	}

	public static void setOnChangeOrientationListener(HFOnChangeOrientationInterface listener) {
		mOnChangeorientationListener = listener;
	}

	/**
	 * Density values used for layout; they default to 160 each.
	 */
	public static float getXdpi() {
		return mXdpi;
	}

	public static void setXdpi(float xdpi) {
		HFModesManager.mXdpi = xdpi;
	}

	public static float getYdpi() {
		return mYdpi;
	}

	public static void setYdpi(float ydpi) {
		HFModesManager.mYdpi = ydpi;
	}
	
	public static void setXYdpi(float xdpi, float ydpi) {
		mXdpi = xdpi;
		mYdpi = ydpi;
	}

	/**
	 * Status bar height in pixels as set by setStatusBarHeight; 0 by default.
	 */
	public static int getStatusBarHeight() {
		return mStatusBarHeight;
	}

	public static void setStatusBarHeight(int statusBarHeight) {
		HFModesManager.mStatusBarHeight = statusBarHeight;
	}
	
	/**
	 * Design bar height; 50 by default.
	 */
	public static int getDesignBarHeight() {
		return mDesignBarHeight;
	}
	
	public static void setDesignBarHeight(int designBarHeight) {
		HFModesManager.mDesignBarHeight = designBarHeight;
	}
	
	/**
	 * Multiplies left, top, width and height by the X or Y factor and rounds each up. For example,
	 * left 101 at 1.5 becomes 152, and width 100 at 0.5 stays 50. Nothing changes unless scale
	 * mode is on and the bound is non-null.
	 */
	public static void scaleCoords(HFWidgetBound Bound, double scaledToX, double scaledToY) {
		if (Bound!=null && isScaleMode()) {
			
			double left = Bound.getLeft();
			left *= scaledToX;
			Bound.setLeft((int)Math.ceil(left));
			
			double top = Bound.getTop();
			top *= scaledToY;
			Bound.setTop((int)Math.ceil(top));
			
			double width = Bound.getWidth();
			width *= scaledToX;
			Bound.setWidth((int)Math.ceil(width));
			
			double height = Bound.getHeight();
			height *= scaledToY;
			Bound.setHeight((int)Math.ceil(height));
		}
	}
	
	/**
	 * While true, fragment returns are deferred and the target is kept for returnLastMode.
	 */
	public static boolean isSaveInstanceState() {
		return mSaveInstanceState;
	}
	
	public static void setSaveInstanceState(boolean enabled) {
		mSaveInstanceState = enabled;
	}

	public static int getMapModeState() {
		return mMapModeState;
	}

	/**
	 * The map library's existence flag is false only for the destroy state and true for every
	 * other state.
	 */
	public static void setMapModeState(int mapModeState) {
		mMapModeState = mapModeState;
		
		if (HFModeActivity.HFModeActivityState.ActivityState_onOnDestroy == mapModeState) {
			HPMapAPI.setMapExist(false);
		} else {
			HPMapAPI.setMapExist(true);
		}
	}
	
	/**
	 * Asks the current mode, if there is one, to inflate its layout.
	 */
	public static void inflate() {
		HFModeWidget mode = getCurrentMode();
		if (mode != null) {
			mode.inflate();
		}
	}

	/**
	 * Defaults to 500; stored here for click handling elsewhere.
	 */
	public static int getOnClickTimeInterval() {
		return mOnClickTimeInterval;
	}

	public static void setOnClickTimeInterval(int onClickTimeInterval) {
		mOnClickTimeInterval = onClickTimeInterval;
	}
	
	/**
	 * Clears the map activity's modes when one is registered, and resets both layout flags even
	 * when none is registered.
	 */
	public static void clearModes() {
		HFMapActivity mapMode = mMapMode;
		if (mapMode != null) {
			mapMode.clearModes();
		}
		
		shouldResetScreenOnFrameCreate = false; 
		resetLayoutOnCurrentMode = true;
	}
	
	/**
	 * Set to false by clearModes; it is not otherwise set in this class.
	 */
	protected static boolean shouldResetScreenOnFrameCreate = false;
	
	/**
	 * Stores the analytics listener returned by getAnalyticsListener.
	 */
	public static void setAnalyticsListener(HFAnalyticsListener listener) {
		mAnalyticsListener = listener;
	}
	
	public static HFAnalyticsListener getAnalyticsListener() {
		return mAnalyticsListener;
	}
	
	/**
	 * Flag only stored and returned here; it is separate from mOrientation.
	 */
	public static void setIsLandScapeMode(boolean isLand) {
		mIsLandScape = isLand;
	}
	
	public static boolean isLandScapeMode() {
		return mIsLandScape;
	}
	
	/**
	 * Uses the current mode's scale factors. When both are exactly 1 and the screen size is known,
	 * it falls back to ratios against a 720x1280 design: 1080x1920 gives 1.5 and 1.5, and
	 * 1080x2400 gives 1.5 and 1.875. The smaller factor is returned, 1.5 in both cases.
	 */
	public static float getMinScale() {
		float xScale = 1;
		float yScale = 1;
		HFModeWidget mode = getCurrentMode();
		if (mode != null) {
			xScale = mode.getXScaleFactor();
			yScale = mode.getYScaleFactor();
		}
		
		if (mScreenHeight>0 && mScreenWidth>0 && xScale == 1 && yScale ==1) {
			xScale = mScreenWidth/(float)720;
			yScale = mScreenHeight/(float)1280;
		}
		
		return Math.min(xScale, yScale);
	}
	
	/**
	 * Scales by the current mode's X or Y factor and rounds to the nearest integer, so 100 at
	 * 1.333 gives 133. Without a current mode, the value is returned unchanged.
	 */
	public static int getScaleXY(boolean isX, int value) {
		HFModeWidget mode = getCurrentMode();
		if (mode != null) {
			if (isX) {
				return Math.round(value * mode.getXScaleFactor());
			}
			
			return Math.round(value * mode.getYScaleFactor());
		}
		
		return value;
	}
	
	/**
	 * Only positive resource ids are applied. Image widgets get the drawable as their image; other
	 * widgets get it wrapped in a bitmap-effect drawable widget as their default drawable. The
	 * drawable is created without an owning widget.
	 */
	public static void setDrawable(HFBaseWidget widget, int resourceId) {
		if (widget != null && resourceId > 0) {
			if (widget instanceof HFImageWidget) {
				((HFImageWidget)widget).setImageDrawable(new HFDynamicDrawable(null, resourceId, false, null));
			} else {
				HFDrawableWidget drawableWidget = new HFDrawableWidget();
				drawableWidget.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
				drawableWidget.setBitmap(new HFDynamicDrawable(null, resourceId, false, null));
				widget.setDefaultDrawable(drawableWidget);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void setDrawable(View view, int resourceId) {
		if (view != null && resourceId > 0) {
			if (view instanceof ImageView) {
				((ImageView)view).setImageDrawable(new HFDynamicDrawable(null, resourceId, false, null));
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackgroundDrawable(new HFDynamicDrawable(null, resourceId, false, null));
				} else {
					view.setBackground(new HFDynamicDrawable(null, resourceId, false, null));
				}
			}
		}
	}
	
	/**
	 * Switches the item to multiline and sets its text. The first time only, it lets the height
	 * wrap content, measures the view and moves every given widget down by the height change. For
	 * example, an old height of 40 and a measured height of 100 add 60 to each top.
	 */
	public static void setMultiLines(HFTextItem widget, String text, HFBaseWidget[] widgets) {
		if (widget != null) {
			widget.setMultiLines(true);
			widget.setText(text);
			
			// The text is updated on every call, but a non-null tag means the layout was already
			// shifted, which keeps repeated calls from moving the other widgets again.
			if (widget.getTag() != null) return;
			int oldHeight = 0;
			HFWidgetBound bound = widget.getBound();
			if (bound != null) {
				oldHeight = bound.getHeight();
				bound.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				widget.setBound(bound);
			}
			
			//shift the following widgets by the height change
			measureView(widget.getObject());
			// lineCount holds the measured height in pixels, not a number of lines.
			int lineCount = widget.getObject().getMeasuredHeight();
			int top = lineCount - oldHeight;
			if (widgets != null) {
				for (HFBaseWidget widgetItem : widgets) {
					if (widgetItem != null) {
						bound = widgetItem.getBound();
						if (bound != null) {
							bound.setTop(bound.getTop() + top);
							widgetItem.setBound(bound);
						}
					}
				}
			}
			
			// Marks the item so later calls skip the shift.
			widget.setTag(1);
		}
	}
	
	/**
	 * Measures a view that may not be laid out yet. The width spec is derived against an
	 * unspecified parent of size 0, so only a fixed positive width constrains it. The height is
	 * exact for a positive value and unconstrained otherwise. A view without layout parameters is
	 * treated as match-parent width and wrap-content height.
	 */
	public static void measureView(View view) {   
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {   
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int lpHeight = layoutParams.height;
        int heightSpec;   
        if (lpHeight > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);   
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);   
        }
        
        view.measure(widthSpec, heightSpec);   
    }
	
	/**
	 * Replays the return that was recorded while instance state was being saved, then clears it so
	 * it runs only once.
	 */
	public static void returnLastMode() {
		if (!TextUtils.isEmpty(mLastReturnMode)) {
			returnToMode(mLastReturnMode);
			mLastReturnMode = "";
		}
	}
	
	/**
	 * Resends the deferred message only when an id above 0 is stored; delivery clears it once the
	 * target mode is current.
	 */
	public static void sendLastTargetMsg() {
		if (mTargetMsgId > 0) {
			sendMessage2TargetMode(mTargetMsgId, mTargetObject, mTargetMode);
		}
	}
	
	/**
	 * An empty mode name delivers to the current mode at once. A matching name clears any deferred
	 * message and delivers. Any other name stores the message, replacing an earlier one, for
	 * sendLastTargetMsg. The status is 0 when the message is deferred or no mode is current.
	 */
	public static int sendMessage2TargetMode(int msgId, Object object, String mode) {
		int status = 0;
		
		HFModeWidget stackMode = getCurrentMode();
		if (stackMode != null) {
			if (TextUtils.isEmpty(mode)) {
				status = stackMode.sendMessage(null, msgId, object, null);
			} else {
				if (mode.equals(stackMode.getName())) {
					mTargetMsgId = -1;
					mTargetObject = null;
					mTargetMode = "";
					status = stackMode.sendMessage(null, msgId, object, null);
				} else {
					mTargetMsgId = msgId;
					mTargetObject = object;
					mTargetMode = mode;
				}
			}			
		}
		
		return status;
	}
}
