/*
 * Builds a screen, called a mode, from layout data read by HFModeLoader and shows it inside a
 * slide menu. onCreate reads the optimized flag from the intent and registers the activity with
 * HFModesManager. It then loads the top-level layers, scales their bounds by factors taken from
 * the screen size and the mode's design size, and adds them to mScrollView, which is the slide
 * menu's content. Layers are tracked in mLayers and looked up by id, name or index. Layout-size
 * changes and orientation callbacks lead back to reloadLayout and resetMapView. The loader is
 * cached in mModeLoader and released by closeModeLoader. Key and touch events are packed into one
 * reused HPWidgetEventArgument and passed to onMessageProc, where a released back key returns to
 * the previous mode.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;

import cnv.hf.widgets.HFModesManager.HFOnChangeOrientationInterface;
import cnv.hf.widgets.HFWidgetStorage.HFLayerStorage;
import cnv.hf.widgets.HFWidgetStorage.HFModeStorage;
import cnv.hf.widgets.HFWidgetsManager.HFWidgetType;
import hmi.packages.HPAppEnv;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyArgument;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;
import hmi.packages.HPWindowManager;

import java.util.ArrayList;

public abstract class HFModeActivity extends FragmentActivity implements HFModeWidget {
	/**
	 * Lifecycle state codes. Within this class only ActivityState_OnCreate is ever assigned, at
	 * the end of onCreate.
	 */
	public static class HFModeActivityState {
		public static int ActivityState_None = 0;
		public static int ActivityState_OnCreate = 1;
		public static int ActivityState_onRestart = 2;
		public static int ActivityState_onOnStart = 3;
		public static int ActivityState_onOnResume = 4;
		public static int ActivityState_onOnPause = 5;
		public static int ActivityState_onOnStop = 6;
		public static int ActivityState_onOnDestroy = 7;
		
	};
	/**
	 * View id of the menu layer that onCreate hands to the slide menu.
	 */
	public static final int HF_MENU_CONTENT_ID = 2013091215;
	
	/**
	 * Holds every displayed layer. It is the slide menu's content and is also what getRootView
	 * returns and getScreenShot draws.
	 */
	private AbsoluteLayout 			mScrollView = null;
	/**
	 * Outer view passed to setContentView. Its layout listener drives the screen-size
	 * recalculation and layout reload.
	 */
	private HFCustomAbsoluteLayout		mContentView = null;
	private HFSlideMenu				mSlideMenu = null;
	
	/**
	 * Every layer this activity tracks, in the order added, whether or not it is shown. Positions
	 * here can differ from child positions in mScrollView, because some layers are tracked without
	 * being displayed.
	 */
	private ArrayList<HFLayerWidget>		mLayers = null;
	/**
	 * Holds at most one button per group id, kept that way by setRadioButton.
	 */
	private ArrayList<HFRadioButtonWidget>	mRadioButtons = null;
	
	/**
	 * Created lazily and reused for every key and touch event, so its contents are only valid
	 * during the current event.
	 */
	private HPWidgetEventArgument		mEventArgs = null;
	/**
	 * Created only by setOnMessageListener. Until then, sendMessage and sendMessageDelayed drop
	 * their messages.
	 */
	private HFWorkHandler				mWorkHandler = null;
	private HFOnMessageInterface		mOnMessageListener = null;

	/**
	 * Mode name, id and design size, filled by the loader. It stays null until onCreate, so
	 * setName, getModeId and setModeId need onCreate to have run.
	 */
	private HFModeStorage					mModeData = null;
	/**
	 * A value of 1.0 means no scaling. calcScaleFactor recomputes both factors on every load or
	 * reload.
	 */
	private float							mXScaleFactor = 1.0f;
	private float                           mYScaleFactor = 1.0f;
	/**
	 * Transition code passed to HFModesManager.returnMode when back is released. onCreate
	 * overwrites the initial value.
	 */
	private int 							mPendingTransition = 2;
	/**
	 * Orientation code as produced by parseOrientation. changeOrientation compares against it to
	 * skip reloads that would change nothing.
	 */
	private int							mOrientation = 0;
	public HPSysEnv						sysEnv = null;
	private View						mWindowView = null;
	private int							mModeActivityState = HFModeActivityState.ActivityState_None;
	private HFAnalyticsStorage 			mAnalyticsStorage;
	/**
	 * When autoResetMapviewSize is false, resetMapView leaves map widgets alone and sets
	 * shouldResetMapviewSize, so a later resetMapView(true) can apply the pending resize.
	 */
	private boolean 					autoResetMapviewSize = true;
	private boolean						shouldResetMapviewSize = false;
	/**
	 * Taken from the intent. When true, only the first top-level layer loads its child widgets at
	 * creation, the others wait for inflate, and closeModeLoader keeps the loader open when a
	 * caller passes one in.
	 */
	private boolean                     mIsOptimized = false; 
	private HFModeLoader 				mModeLoader = null;
	public class HFGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener  {
		
		@Override
		public void onGlobalLayout() {
		}
		
	};
	
	public interface HFOnMessageInterface {
		public void OnHandleMessage(Context context, Message msg);
	}
	
	/**
	 * Handler built with the no-argument constructor, so it runs on the looper of the thread that
	 * calls setOnMessageListener. It reads the listener at delivery time, so replacing the
	 * listener also affects messages already queued.
	 */
	protected static class HFWorkHandler extends Handler
	{
		private Context mContext = null;
		public HFWorkHandler(Context   context) {
			this.mContext = context;
		}
		public void handleMessage(Message msg) {
			// The context must implement HFModeWidget. The null check only covers a missing
			// context.
			HFModeWidget	modeWidget = (HFModeWidget) mContext;
			do {
				if (modeWidget == null) break;
				HFOnMessageInterface	listener = modeWidget.getOnMessageListener();
				if (listener != null) {
					listener.OnHandleMessage(mContext, msg);
				}
			} while(false);
		}
	}
	
	/**
	 * The order matters here. Analytics code 0 is sent before super.onCreate. The optimized flag
	 * is read before loadLayerWidgets, which depends on it. The window feature is requested before
	 * setContentView. mModeData is created before the loader fills it. onBeforeInit runs while
	 * mLayers is still empty, so any reloadLayout it triggers only refreshes mode data and scale
	 * factors and has no existing layer to update.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		doAnalytics(0);

		super.onCreate(savedInstanceState);
		sysEnv = getSysEnv();
		initRequestArgs();
		// requestWindowFeature must come before setContentView further down, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The orientation is seeded from the manager, so onBeforeInit's changeOrientation reloads
		// only when the real configuration differs from it.
		setOrientation(HFModesManager.getOrientation());
		setPendingTransition(HFModesManager.getTempTransition());
		if (HFModesManager.isFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		mModeData = new HFModeStorage();
		// Paired with popMode in onDestroy.
		HFModesManager.pushMode(this);
		
		mScrollView = new AbsoluteLayout(this);
		mContentView = new HFCustomAbsoluteLayout(this);
		mContentView.setLayoutListener(new HFCustomAbsoluteLayout.HFICustomAbsoluteListener() {

			@Override
			public void onLayoutChanged(int left, int top, int right, int bottom) {
				// Empty or inverted rectangles, which occur before the first real layout, are
				// ignored.
				if (right > 0 && bottom > 0 && right > left && bottom > top) {
					// on OPPO devices a landscape layout change shortly after an edit touch is ignored
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.MANUFACTURER.equalsIgnoreCase("OPPO")
							&& getContext().getResources()
									.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
							&& !HFModesManager.resetLayoutOnCurrentMode
							&& Math.abs(System
									.currentTimeMillis()
									- HFModesManager.lastEditTouchTime) < 500) {
						return;
					}
					// The content view excludes the status bar, so its height is added back here,
					// and calcScaleFactor subtracts it again. Example: a layout of 0,0,1080,1794
					// with a 63 px bar stores 1080×1857 and then resizes maps to 1080×1794.
					HFModesManager.setScreenPixels(right - left, bottom
							- top
							+ HFModesManager.getStatusBarHeight());
					// For that manufacturer on API 24 and later, the layout reloads at once if a
					// reset already happened in this mode or the last edit touch was more than 500
					// ms ago. Otherwise the reset is deferred through
					// shouldResetScreenOnFrameCreate. At exactly 500 ms the earlier guard does not
					// return and this test fails, so the reset is deferred. Setting
					// resetLayoutOnCurrentMode afterwards makes later changes reload even right
					// after an edit touch.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
						if (HFModesManager.resetLayoutOnCurrentMode
								|| Math.abs(System
										.currentTimeMillis()
										- HFModesManager.lastEditTouchTime) > 500) {
							beforeResetLayout();
							reloadLayout(null, false);
							resetMapView(right - left, bottom - top);
						} else {
							HFModesManager.shouldResetScreenOnFrameCreate = true;
						}
						HFModesManager.resetLayoutOnCurrentMode = true;
					} else {
						beforeResetLayout();
						reloadLayout(null, false);
						resetMapView(right - left, bottom - top);
					}
				}
			}
		});
		mContentView.setId(2013121816);
		mSlideMenu = new HFSlideMenu(this);
		
		mLayers = new ArrayList<HFLayerWidget>();
		mRadioButtons = new ArrayList<HFRadioButtonWidget>();	
		onBeforeInit();
		loadLayerWidgets();
		// The menu side gets a layer whose bound and only child both have zero width, so the menu
		// takes no horizontal space.
		HFLayerWidget	menulayer = new HFLayerWidget(this);
		menulayer.setId(HF_MENU_CONTENT_ID);
		menulayer.setBound(new HFWidgetBound(0, 0, 0, 500));

		Button	btn = new Button(this);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(0,200, 0, 0); //让button不显示
		btn.setLayoutParams(layoutParams);
		btn.setBackgroundDrawable(null);
        menulayer.addView(btn);
		mSlideMenu.setMenu(menulayer);
		// The content side is mScrollView, which already holds the layers added by
		// loadLayerWidgets.
		mSlideMenu.setContent(mScrollView);
		
		mContentView.addView(mSlideMenu);
		
		setContentView(mContentView);
		
		// onInit runs after setContentView, so subclasses can already reach the loaded widgets
		// through findWidgetById or findWidgetByName.
		onInit();
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setModeActivityState(HFModeActivityState.ActivityState_OnCreate);
		doAnalytics(1);

	}
	/**
	 * Walks the view tree depth first, recycling bitmap backgrounds and detaching drawable
	 * callbacks. A recycled bitmap can no longer be drawn, so this must not run on views that
	 * share backgrounds with views still on screen. AdapterView children are left attached because
	 * AdapterView rejects removeAllViews.
	 */
	protected void unbindDrawables(View view)  
	{  
	    if (view.getBackground() != null)  
	    {  
	        if (view.getBackground() instanceof BitmapDrawable) 
	        {
	        	BitmapDrawable  drawable = (BitmapDrawable)view.getBackground();
	        	Bitmap    bitmap = drawable.getBitmap();
	        	if (bitmap != null && bitmap.isRecycled() == false) {
	        		bitmap.recycle();
	        	}
	        } else if (view.getBackground() instanceof StateListDrawable) {
	        	StateListDrawable list = (StateListDrawable)view.getBackground();
	        	list.setCallback(null);
	        }
	        view.getBackground().setCallback(null);  
	        view.setBackgroundResource(0);  
	    }  
	    if (view instanceof ViewGroup)  
	    {  
	        //将此容器内所有的View的background也设置为null  
	    	for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)  
	        {   
	    		unbindDrawables(((ViewGroup) view).getChildAt(i));  
	        }
	    	if(view instanceof AdapterView<?>) 
			{ 
			} 
			else 
			{ 
				((ViewGroup) view).removeAllViews(); 
			} 
	    }  
	} 
	
	/**
	 * The loader is closed with null so it is released even in optimized mode. onClose runs before
	 * popMode while the mode is still registered, and analytics codes 16 and 17 bracket the
	 * teardown.
	 */
	@Override
	protected void onDestroy() {
		doAnalytics(16);

		closeModeLoader(null);
		onClose();
		HFModesManager.popMode(this);
		super.onDestroy();
		doAnalytics(17);

	}
	
	/**
	 * Appended directly to HFModesManager.getLaoutsPath() with no separator added, so the two must
	 * join into a valid directory path.
	 */
	protected abstract String getModeName();
	
	@Override
	public boolean isExistFragment(String fragmentName) { 
		return false;
	}
	/**
	 * Loads lazily and caches the result. A non-zero loadMode result leaves the field null, so the
	 * load is retried on the next call and every caller must handle null.
	 */
	@Override
	public HFModeLoader getModeLoader() {
		if(mModeLoader==null) {
			mModeLoader = new HFModeLoader();
			String dirName = HFModesManager.getLaoutsPath() + getModeName();
			int result = mModeLoader.loadMode(dirName);
			if (result != 0) {				
				mModeLoader = null;
			}
		}
		
		return mModeLoader;
	}
	/**
	 * Always acts on mModeLoader, never on the argument itself. The argument only decides whether
	 * optimized mode may keep the loader. Example: in optimized mode loadLayerWidgets passes its
	 * loader and the loader stays open for inflate, while onPause passes null and it is closed.
	 */
	@Override
	public void closeModeLoader(HFModeLoader modeLoader) {
		if (!isOptimized() || modeLoader == null) {
			if (mModeLoader != null) {
				mModeLoader.close();
			}
			mModeLoader = null;
		}
	}
	/**
	 * Scales the storage bound in place before the widget is created, so passing the same storage
	 * twice scales it twice. Layers marked optimized are created without their child widgets,
	 * which inflate loads later.
	 */
	@Override
	public HFLayerWidget createLayerWidgets(HFModeLoader modeLoader, HFLayerStorage storage) {
		HFLayerWidget 	widget = null;
		do {
			scaleCoords(storage.getBound(), 0);
			HFWidgetsManager	manager = new HFWidgetsManager(this);
			widget = (HFLayerWidget) manager.createWidget(HFWidgetType.eWidgetType_Layer,
					storage);
			if (widget != null) {
				if (storage.isOptimized() == false) {
					widget.loadWidgets(this,modeLoader);
				}
			}
		} while (false);
		return widget;
	}
	
	/**
	 * Finds the stored layer whose id matches among the loader's layers and builds it. When the id
	 * is not positive, the loader is null or nothing matches, it falls back to a layer created
	 * from null storage. The loader is not closed here.
	 */
	@Override
	public HFLayerWidget createLayerWidgets(HFModeLoader modeLoader, int layerId) {
		HFLayerWidget 	widget = null;
		
		do {
			if (layerId <= 0 || modeLoader == null) break;
			
			int numOfLayers = modeLoader.getNumOfLayers();
			for (int i = 0; i < numOfLayers; i++) {
				HFLayerStorage layer = new HFLayerStorage();
				
				if (modeLoader.getLayerData(i, layer) != 0) continue;
				if (layer.getId() != layerId) continue;
				
				widget = createLayerWidgets(modeLoader, layer);
				break;
			}
		} while (false);
		if(null==widget) {
			widget= (HFLayerWidget) (new HFWidgetsManager(this)).createWidget(HFWidgetType.eWidgetType_Layer,
					null);
		}
		return widget;
	}
	@Override
	public HFLayerWidget createLayerWidgets(int layerId) {
		return createLayerWidgets(layerId, true);
	}
	/**
	 * Same search as the loader-taking overload, but it uses the cached loader and closes it when
	 * needCloseModeLoader is true. The close runs only after the search, so the loader stays valid
	 * throughout.
	 */
	@Override
	public HFLayerWidget createLayerWidgets(int layerId,boolean needCloseModeLoader) {
		HFLayerWidget 	widget = null;
		
		do {
			if (layerId <= 0) break;
			HFModeLoader   modeLoader = getModeLoader();
			if (modeLoader == null) break;
			
			int numOfLayers = modeLoader.getNumOfLayers();
			for (int i = 0; i < numOfLayers; i++) {
				HFLayerStorage layer = new HFLayerStorage();
				if (modeLoader.getLayerData(i, layer) != 0) continue;
				if (layer.getId() != layerId) continue;				
				widget = createLayerWidgets(modeLoader, layer);
				break;
			}
			if (needCloseModeLoader) {
				closeModeLoader(modeLoader);
			}
		} while (false);
		if(null==widget) {
			widget= (HFLayerWidget) (new HFWidgetsManager(this)).createWidget(HFWidgetType.eWidgetType_Layer,
					null);
		}
		return widget;
	}
	/**
	 * mModeData is filled before calcScaleFactor because the factors depend on the design size.
	 * Only top-level layers (parent not positive) are created and displayed. Example in optimized
	 * mode with A top, B child of A and C top: A is loaded fully, B is skipped, and C is created
	 * without its widgets.
	 */
	@Override
	public void loadLayerWidgets() {
		HFModeLoader   modeLoader = getModeLoader();
		if (modeLoader == null) return;
		
		modeLoader.getModeData(mModeData);
		calcScaleFactor();
		
		int numOfLayers = modeLoader.getNumOfLayers();

		boolean isFirst=true;
		for (int i = 0; i < numOfLayers; i++) {
			HFLayerStorage layer = new HFLayerStorage();
			
			if (modeLoader.getLayerData(i, layer) != 0) continue;
			if (layer.getParent() > 0) continue;
			layer.setIsOptimized(isOptimized() && isFirst==false);
				HFLayerWidget 	widget = createLayerWidgets(modeLoader,
							layer);
				addLayerWidget2Display(widget);
				isFirst=false;
		}
		closeModeLoader(modeLoader);
	}

	/**
	 * Returns the first match in mLayers order, or null. It locks mLayers while searching.
	 */
	@Override
	public HFBaseWidget findWidgetById(int widgetId) {
		HFBaseWidget	widget = null;
		
		do {
			if (mLayers == null) break;
			synchronized (mLayers) {
				for (int i = 0; i < mLayers.size(); i++) {
					HFLayerWidget current = mLayers.get(i);
					if (current == null) continue;
					widget = current.findWidgetById(widgetId);
					if (widget != null) break;
				}
			}
		} while (false);
		
		return widget;
	}
	
	@Override
	public HFBaseWidget findWidgetByName(String widgetName) {
		HFBaseWidget	widget = null;
		
		do {
			if (mLayers == null) break;
			synchronized (mLayers) {
				for (int i = 0; i < mLayers.size(); i++) {
					HFLayerWidget   current = mLayers.get(i);
					if (current == null) continue;
					widget = current.findWidgetByName(widgetName);
					if (widget != null) break;
				}
			}
		} while (false);
		
		return widget;
	}
	/**
	 * Needs mLayers to exist, so it can only be used after onCreate.
	 */
	@Override
	public HFBaseWidget findWidgetByObject(Object object) {
		HFBaseWidget	widget = null;
		
		do {
			for (int i = 0; i < mLayers.size(); i++) {
				HFLayerWidget   current = mLayers.get(i);
				if (current == null) continue;
				widget = current.findWidgetByObject(object);
				if (widget != null) break;
			}
		} while (false);
		
		return widget;
	}
	
	/**
	 * Returns null for an index outside mLayers.
	 */
	@Override
	public HFLayerWidget getLayerByIndex(int layerIndex) {
		HFLayerWidget	layer = null;
		if (layerIndex >= 0 && layerIndex < mLayers.size()) {
			layer = mLayers.get(layerIndex);
		}
		return layer;
	}
	@Override
	public HFLayerWidget findLayerById(int layerId) {
		HFLayerWidget	widget = null;
		
		for (int i = 0; i < mLayers.size(); i++) {
			HFLayerWidget   current = mLayers.get(i);
			if (current == null) continue;
			if (current.getWidgetId() == layerId) {widget =current;break;};
		}
		return widget;
	}
	
	/**
	 * Compares names ignoring case and returns the first match. Each tracked layer must have a
	 * non-null name. A null layerName matches nothing.
	 */
	@Override
	public HFLayerWidget findLayerByName(String layerName) {
		HFLayerWidget	widget = null;
		
		for (int i = 0; i < mLayers.size(); i++) {
			HFLayerWidget   current = mLayers.get(i);
			if (current == null) continue;
			if (current.getName().equalsIgnoreCase(layerName)) {
				widget = current;
				break;
			}
		}
		return widget;
	}
	
	/**
	 * Changes only what is displayed and leaves mLayers untouched. Adding a view that already has
	 * a parent throws in Android, so newWidget must not be showing.
	 */
	@Override
	public void switchLayerWidget(String oldWidget, String newWidget) {
		HFLayerWidget	widget1 = findLayerByName(oldWidget);
		HFLayerWidget   widget2 = findLayerByName(newWidget);
		
		if (widget1 != null) {
			mScrollView.removeView(widget1);
		}
		if (widget2 != null) {
			mScrollView.addView(widget2);
		}
	}
	/**
	 * Only tracks the layer and does not display it. Duplicates are allowed.
	 */
	@Override
	public void addLayerWidget(HFLayerWidget layerWidget) {
		if (layerWidget != null) {
			mLayers.add(layerWidget);
		}
	}
	/**
	 * Removes the first occurrence from tracking only. If the layer is shown, it stays on screen.
	 */
	@Override
	public void removeLayerWidget(HFLayerWidget widget)
	{
		if (widget != null) {
			mLayers.remove(widget);
		}
	}
	@Override
	public int getLayerWidgetIndex(String name) {
		for (int i = 0; i < mLayers.size(); i++) {
			HFLayerWidget	current = mLayers.get(i);
			if (current == null) continue;
			if (current.getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Casts every child of mScrollView to HFLayerWidget, so only layers may be added there.
	 */
	@Override
	public int getLayerWidgetIndexFromDisplay(String name) {
		for (int i = 0; i < mScrollView.getChildCount(); i++) {
			HFLayerWidget	current = (HFLayerWidget)mScrollView.getChildAt(i);
			if (current == null) continue;
			if (current.getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Tracks the layer and shows it, turning its bound into AbsoluteLayout params (width, height,
	 * x, y). Without a bound it is added with default params.
	 */
	@Override
	public void addLayerWidget2Display(HFLayerWidget widget) {
		do {
			if (widget == null) break;
			
			mLayers.add(widget);
			
			AbsoluteLayout.LayoutParams 	params = null;
			HFWidgetBound    bound = widget.getBound();
			if(bound != null)
			{
				params = new AbsoluteLayout.LayoutParams(bound.getWidth(), bound.getHeight(),
					bound.getLeft(),bound.getTop());
				mScrollView.addView(widget, params);
			} else {
				mScrollView.addView(widget);
			}
		} while (false);
	}
	/**
	 * w is the child position in mScrollView, not a width.
	 */
	@Override
	public void addLayerWidget2Display(HFLayerWidget widget,int w) {
		do {
			if (widget == null) break;
			mLayers.add(widget);
			
			AbsoluteLayout.LayoutParams 	params = null;
			HFWidgetBound    bound = widget.getBound();
			if(bound != null)
			{
				params = new AbsoluteLayout.LayoutParams(bound.getWidth(), bound.getHeight(),
					bound.getLeft(),bound.getTop());
				mScrollView.addView(widget,w, params);
			} else {
				mScrollView.addView(widget,w);
			}
		} while (false);
	}
	@Override
	public void addLayerWidget2Display(String name) {
		HFLayerWidget	widget = findLayerByName(name);
		// The parent check keeps an already displayed layer from being added a second time.
		if (widget != null && widget.getParent() == null)
			mScrollView.addView(widget);
	}
	/**
	 * The index refers to mLayers. Unlike the name overload there is no parent check, so the layer
	 * must not already be shown.
	 */
	@Override
	public void addLayerWidget2Display(int i) {
		HFLayerWidget	widget = getLayerByIndex(i);
		do {
			if (widget == null) break;
			mScrollView.addView(widget);
		} while (false);
	}
	@Override
	public void removeLayerWidgetFromDisplay(String name) {
		HFLayerWidget	widget = findLayerByName(name);
		if (widget != null) {
			mScrollView.removeView(widget);
		}
	}
	@Override 
	public void removeLayerWidgetFromDisplay(HFLayerWidget widget) {
		if (widget != null) {
			mScrollView.removeView(widget);
		}
	}
	
	/**
	 * Returns an empty string until the loader has supplied a mode name.
	 */
	@Override
	public String getName() {
		if (mModeData != null) {
			if (mModeData.getModeName() != null) {
				return mModeData.getModeName();
			}
		}
		
		return "";
	}
	
	protected void setName(String name) {
		mModeData.setModeName(name);
	}
	
	@Override
	public int getModeId() {
		return mModeData.getModeId();
	}
	
	@Override
	public void setModeId(int modeId) {
		mModeData.setModeId(modeId);
	}
	
	/**
	 * Returns the position in mRadioButtons of the button for this group, or -1.
	 */
	protected int findRadioButton(int groupId) {
		int			index = -1;
		
		for (int i = 0; i < mRadioButtons.size(); i++) {
			HFRadioButtonWidget	current = mRadioButtons.get(i);
			if (current == null) continue;
			if (current.getGroupId() == groupId) {
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Keeps one button per group. Example: group 3 holds A and B arrives, so A is unchecked,
	 * removed, and B is appended. Passing the button already stored does nothing. The new button's
	 * own checked state is not changed here.
	 */
	@Override
	public void setRadioButton(HFRadioButtonWidget button) {
		do {
			if (button == null) break;
			
			int		index = findRadioButton(button.getGroupId());
			do {
				if (index == -1) {
					mRadioButtons.add(button);
					break;
				}
				
				HFRadioButtonWidget 	current = mRadioButtons.get(index);
				if (current == button) break;
				
				current.setChecked(false);
				mRadioButtons.remove(index);
				mRadioButtons.add(button);
			} while (false);
		} while (false);
	}

	/**
	 * Hooks for subclasses: onInit runs at the end of onCreate, onReEnter on restart, onUpdate on
	 * every resume, and onClose during destroy. The return values are ignored here.
	 */
	protected boolean onInit() {
		return false;
	}
	
	protected boolean onReEnter() {
		return false;
	}
	
	protected boolean onUpdate() {
		return false;
	}
	
	protected boolean onClose() {
		return false;
	}
	
	protected void onSize(int left, int top, int width, int height) {
	}
	
	@Override
	protected void onResume() {
		doAnalytics(4);

		super.onResume();
		onUpdate();
		doAnalytics(5);
	}
	/**
	 * The loader is released on every pause, even in optimized mode, so a later inflate has to
	 * reopen it.
	 */
	@Override
	protected void onPause() {
		doAnalytics(6);
		
		super.onPause();
		closeModeLoader(null);
		doAnalytics(7);
	}
	/**
	 * The orientation check, onReEnter and the drawable reload all run before super.onRestart. The
	 * check compares against the stored orientation, and the listener can veto the change.
	 */
	@Override
	protected void onRestart() {
		doAnalytics(18);
		HFOnChangeOrientationInterface  listener = HFModesManager.getOnChangeOrientationListener();
		do {
			if (listener == null) break;
			
			int   orientation = getOrientation();
			if (!listener.OnChangeOrentation(this, orientation)) break;
			changeOrientation(orientation);
		} while (false);
				
		onReEnter();	
		reloadDrawable();
		super.onRestart();
		doAnalytics(19);

	}
	
	/**
	 * When onMessageProc consumes the event, super.onKeyUp is skipped. For the back key that means
	 * the default back handling of Activity does not run, because returnMode has already been
	 * called.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		HPWidgetEventArgument        eventArgs = getEventArgs();				
		
		// event type 1: key event, subtype 2: key up
		eventArgs.eventType = HPWidgetEvent.HPWidgetEventType.eWidgetEventType_Key;
		eventArgs.eventSubtype = HPWidgetEvent.HPWidgetKeyEvent.eWidgetKeyEvent_Up;
		
		HPWidgetKeyArgument  args = (HPWidgetKeyArgument)eventArgs.obtainEventArgs(HPWidgetEvent.HPWidgetEventType.eWidgetEventType_Key, 
				HPWidgetEvent.HPWidgetKeyEvent.eWidgetKeyEvent_Up);
		args.keyCode = keyCode;
		// keyStatus holds the KeyEvent flags, not the meta state.
		args.keyStatus = event.getFlags();
		if (onMessageProc(eventArgs)) return true;
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		HPWidgetEventArgument        eventArgs = getEventArgs();				
		
		// event type 1: key event, subtype 1: key down
		eventArgs.eventType = HPWidgetEvent.HPWidgetEventType.eWidgetEventType_Key;
		eventArgs.eventSubtype = HPWidgetEvent.HPWidgetKeyEvent.eWidgetKeyEvent_Down;
		
		HPWidgetKeyArgument  args = (HPWidgetKeyArgument)eventArgs.obtainEventArgs(HPWidgetEvent.HPWidgetEventType.eWidgetEventType_Key, 
				HPWidgetEvent.HPWidgetKeyEvent.eWidgetKeyEvent_Down);
		args.keyCode = keyCode;
		args.keyStatus = event.getFlags();
		if (onMessageProc(eventArgs)) return true;
		
		return super.onKeyDown(keyCode, event);		
	}
	
	/**
	 * Returns 0 when no mode data is present.
	 */
	public byte isVeiledEffect() {
		if(mModeData!=null) {			
			return  mModeData.getB2VeiledEffect();
		}
		return 0;
	}
	
	/**
	 * ACTION_MASK strips the pointer index bits. The shared pressed-button reference is cleared at
	 * the start of each gesture, before any child view sees the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int  event = ev.getAction() & MotionEvent.ACTION_MASK;
		do {
			if (event != MotionEvent.ACTION_DOWN) break;
			HFButtonWidget.mPressButton = null;
		} while (false);
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Only events that convertTouchEvent can translate reach onMessageProc. The base onMessageProc
	 * ignores touches, so subclasses must override it to handle them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean						bResult = false;
		HPWidgetEventArgument        eventArgs = getEventArgs();				
		
		bResult = HPWidgetEvent.convertTouchEvent(event, eventArgs);
		do {
			if (!bResult) break;
			if (onMessageProc(eventArgs)) return true;
		} while (false);
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * Uses the current configuration, which can differ from the orientation seeded in onCreate. It
	 * always returns false.
	 */
	protected boolean onBeforeInit() {
		boolean		bResult = false;
		Configuration		config = getResources().getConfiguration();
		HFOnChangeOrientationInterface  listener = HFModesManager.getOnChangeOrientationListener();
		do {
			if (listener == null) break;
			
			int   orientation = parseOrientation(config.orientation);
			if (!listener.OnChangeOrentation(this, orientation)) break;
			changeOrientation(orientation);
		} while (false);
		return bResult;
	}
	
	/**
	 * Handles only a back key release. It returns to the previous mode with this activity's
	 * pending transition and reports the event as consumed.
	 */
	protected boolean onMessageProc(HPWidgetEventArgument	eventArgs) {
		boolean		bResult = false;
		do {
			// key up event
			if (!(eventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key && 
				eventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up)) break;
			do {
				HPWidgetKeyArgument args = eventArgs.getKeyEventArgs();
				if (args.keyCode != KeyEvent.KEYCODE_BACK) break;
				
				HFModesManager.returnMode(getPendingTransition());
				bResult = true;
			} while (false);
		} while (false);
		return bResult;
	}
	
	@Override
	public HPWidgetEventArgument getEventArgs() {
		if (mEventArgs == null) {
			mEventArgs = new HPWidgetEventArgument();
		}
		return mEventArgs;
	}
	
	/**
	 * Fills the box with the whole default display size at origin 0,0. A null box is ignored.
	 */
	@Override
	public void getBound(HFWidgetBound box) {
		do {
			if (box == null) break;
			
			box.setLeft(0);
			box.setTop(0);
			box.setWidth(getWindowManager().getDefaultDisplay().getWidth());
			box.setHeight(getWindowManager().getDefaultDisplay().getHeight());
		} while (false);
	}
	
	protected void reloadDrawable() {
		for (int i = 0; i < mLayers.size(); i++) {
			HFLayerWidget		layer = mLayers.get(i);
			if (layer == null) continue;
			layer.reloadDrawable();
		}
	}
	
	/**
	 * Works only in optimized mode. It loads child widgets for layers that are visible and not yet
	 * ready, and opens the loader only when at least one such layer exists.
	 */
	@Override
	public void inflate() {
		do {
			if (!isOptimized()) break;
			ArrayList<HFLayerWidget> layers = new ArrayList<HFLayerWidget>();
			for (int i = 0; i < mLayers.size(); i++) {
				HFLayerWidget	layer = mLayers.get(i);
				do {
					// Inside this do-while(false), continue jumps to the false condition and
					// leaves the inner loop, so it acts as a skip to the next layer.
					if (layer == null) continue;
					if (layer.isReady()) continue;
					if(layer.getVisible()) {
						layers.add(layer);
					}
				} while(false);
			}
			if(layers.size()==0) break;
			HFModeLoader   modeLoader = getModeLoader();
			if (modeLoader == null) break;
			
			for (int i = 0; i < layers.size(); i++) {
				layers.get(i).loadWidgets(this, modeLoader);
			}
			closeModeLoader(modeLoader);
		} while (false);
	}
	
	/**
	 * object and arg2 are ignored and arg1 becomes msg.obj. Pending messages with the same what
	 * are removed first, so only the latest one is delivered. It always returns 0.
	 */
	@Override
	public int sendMessage(Object object, int what, Object arg1, Object arg2) {
		if (mWorkHandler != null) {
			Message		msg = mWorkHandler.obtainMessage();
			msg.what = what;
			msg.obj = arg1;
			mWorkHandler.removeMessages(what);
			
			mWorkHandler.sendMessage(msg);
		}
		
		return 0;
	}
	
	/**
	 * Also replaces any pending message with the same what, even one due sooner. Example: calls
	 * with what 5 at 1000 ms and then 200 ms deliver only the second, after 200 ms.
	 */
	@Override
	public int sendMessageDelayed(Object object, int what, Object arg1, Object arg2,
			long delayMs) {
		if (mWorkHandler != null) {
			Message		msg = mWorkHandler.obtainMessage();
			msg.what = what;
			msg.obj = arg1;
			mWorkHandler.removeMessages(what);
			
			mWorkHandler.sendMessageDelayed(msg, delayMs);
		}
		
		return 0;
	}
	
	@Override
	public void sendMessage(int what, Object arg) {
		sendMessage(null, what, arg, null);
	}
	
	@Override
	public void sendEmptyMessage(int what) {
		sendMessage(null, what, null, null);
	}
	
	@Override
	public HFOnMessageInterface getOnMessageListener() {
		return mOnMessageListener;
	}
	
	/**
	 * The handler is created once, on the calling thread's looper. A null listener keeps the
	 * handler, but delivered messages then reach no one.
	 */
	@Override
	public void setOnMessageListener(HFOnMessageInterface listener) {
		do {
			if (mWorkHandler == null) {
				mWorkHandler = new HFWorkHandler(this);
			}
			mOnMessageListener = listener;
		} while (false);
	}
	
	@Override
	public float getXScaleFactor() {
		return mXScaleFactor;
	}
	
	protected void setXScaleFactor(float factor) {
		mXScaleFactor = factor;
	}
	
	@Override
	public float getYScaleFactor() {
		return mYScaleFactor;
	}
	
	protected void setYScaleFactor(float factor) {
		mYScaleFactor = factor;
	}
	
	/**
	 * Example in scale mode: a 1080×1920 screen with a 60 px status bar, a 720×1280 design and a
	 * 40 px design bar gives x = 1080/720 = 1.5 and y = 1860/1240 = 1.5. Outside scale mode, or
	 * when the screen size is not yet known, both factors stay 1.0.
	 */
	protected void calcScaleFactor() {
		mXScaleFactor = 1.0f;
		mYScaleFactor = 1.0f;
		
		do {
			if (!HFModesManager.isScaleMode()) break;
			
			float	xLeft = HFModesManager.getScreenWidth();
			float	yLeft = (HFModesManager.getScreenHeight() - HFModesManager.getStatusBarHeight());
			float   xWidth = (float) mModeData.getWidth();
			float   yWidth = (float) mModeData.getHeight() - HFModesManager.getDesignBarHeight();
			
			if (xLeft <= 0 || yLeft <= 0) break;
			
			mXScaleFactor = xLeft / xWidth;
			mYScaleFactor =  yLeft / yWidth; 
		} while (false);
		
		// Any factor whose value times 100 truncates to 0, that is one strictly between -0.01 and
		// 0.01, falls back to 1.0.
		mXScaleFactor = (int)(mXScaleFactor * 100) == 0 ? 1.0f : mXScaleFactor;
		mYScaleFactor = (int)(mYScaleFactor * 100) == 0 ? 1.0f : mYScaleFactor;
	
	}
	
	/**
	 * Rounds up so fractional pixels are not lost. Example: 101 × 1.5 = 151.5 becomes 152.
	 */
	protected int getXScaleCoords(int coord) {
		double		result = coord;
		
		if (HFModesManager.isScaleMode()) {
			result *= getXScaleFactor();
		}
		
		return (int)Math.ceil(result);
	}
	
	protected int getYScaleCoords(int coord) {
		double		result = coord;
		
		if (HFModesManager.isScaleMode()) {
			result *= getYScaleFactor();
		}
		
		return (int)Math.ceil(result);
	}
	
	/**
	 * With widthFix > 0 both dimensions use the smaller factor and the box is centred along the
	 * other axis. Example with x = 1.5, y = 1.25, width 100 and left 10: width is 125, left is 15
	 * + ceil(25)/2 = 27. Widths and heights that are not positive are clamped to 1.
	 */
	@Override
	public void scaleCoords(HFWidgetBound box, int widthFix) {
		do {
			if (box == null || !HFModesManager.isScaleMode()) break;
			int		width = getXScaleCoords(box.getWidth());
			int     height = getYScaleCoords(box.getHeight());
			int 	left = getXScaleCoords(box.getLeft());
			int     top = getYScaleCoords(box.getTop());
			
			do {
				if (widthFix > 0) {
					if (getXScaleFactor() > getYScaleFactor()) {
						width = getYScaleCoords(box.getWidth());
						double   left_fix = Math.ceil(box.getWidth() * (mXScaleFactor - mYScaleFactor));
						left += ((int)left_fix) / 2;
					}
					else {
						height = getXScaleCoords(box.getHeight());
						double  top_fix = Math.ceil(box.getHeight() * (mYScaleFactor - mXScaleFactor));
						top += ((int)top_fix) / 2;
					}
				}
			} while (false);
			
			box.setLeft(left);
			box.setTop(top);
			box.setWidth(width > 0 ? width : 1);
			box.setHeight(height > 0 ? height : 1);
		} while (false);
	}
	
	/**
	 * Scales only the position and writes the shift into offset, which must be non-null in scale
	 * mode. Example: left 100 at x factor 1.5 becomes 150 and offset.X becomes 50.
	 */
	protected void scaleLayerCoords(HFWidgetBound box, HFWidgetPoint offset) {
		do {
			if (box == null || !HFModesManager.isScaleMode()) break;
			
			int		left = box.getLeft();
			int		top = box.getTop();
			
			left = getXScaleCoords(left);
			top = getYScaleCoords(top);
			
			offset.X = left - box.getLeft();
			offset.Y = top - box.getTop();
			box.setLeft(left);
			box.setTop(top);
		} while (false);
	}
	
	@Override
	public int getPendingTransition() {
		return mPendingTransition;
	}
	
	protected void setPendingTransition(int pendingTransition) {
		mPendingTransition = pendingTransition;
	}
	
	/**
	 * Android calls this only for changes the activity declares it handles. The listener can veto
	 * the reload.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		HFOnChangeOrientationInterface  listener = HFModesManager.getOnChangeOrientationListener();
		do {
			if (listener == null) break;
			
			int   orientation = parseOrientation(newConfig.orientation);
			if (!listener.OnChangeOrentation(this, orientation)) break;
			changeOrientation(orientation);
		}  while (false);
	}
	
	// maps Configuration orientation to mode orientation:
	// 1 = landscape, 2 = portrait, 3 = square, 0 = undefined
	protected int parseOrientation(int orientation) {
		int		result = 0;
		
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			result = 1;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			result = 2;
			break;
		case Configuration.ORIENTATION_SQUARE:
			result = 3;
			break;
		default:
			result = 0;
			break;
		}
		return result;
	}
	
	/**
	 * The status bar height is measured once, from the top of the visible frame, as long as it is
	 * still unknown. In full screen it stays 0, so the check repeats on every focus change.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		do {
			if (HFModesManager.getStatusBarHeight() != 0) break;
			
			Rect	rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			if (HFModesManager.isFullScreen()) break;
			HFModesManager.setStatusBarHeight(rect.top);
		} while (false);
	}
	
	/**
	 * Nothing changes when the orientation is the same or no loader is available. In the second
	 * case the stored orientation is not updated either.
	 */
	protected void changeOrientation(int orientation) {
		HFModeLoader	modeLoader = null;
		do {
			modeLoader = getModeLoader();
			if (modeLoader == null) break;
			if (orientation == getOrientation()) break;
			
			setOrientation(orientation);
			reloadLayout(modeLoader, true);
		} while (false);
		
	}
	
	/**
	 * Refreshes mode data and scale factors. When changeOrient is true it builds fresh child
	 * layers (parent > 0) and gives them to each top-level layer's changeOrientation. Top-level
	 * layers are matched by name against mLayers, and stored layers with no widget here are
	 * skipped. addedLayers is only cleared, not displayed, once the top-level layers have used it.
	 */
	protected void reloadLayout(HFModeLoader pLoader, boolean changeOrient) {
		HFModeLoader modeLoader = pLoader;
		if (modeLoader == null) {
			modeLoader = getModeLoader();
		}
		if (modeLoader == null) return;
		ArrayList<HFLayerWidget> addedLayers =new ArrayList<HFLayerWidget>();
		modeLoader.getModeData(mModeData);
		calcScaleFactor();
		
		int numOfLayers = modeLoader.getNumOfLayers();
		if (changeOrient)
		for (int i = 0; i < numOfLayers; i++) {
			HFLayerStorage layer = new HFLayerStorage();
			
			if (modeLoader.getLayerData(i, layer) != 0) continue;
			if (layer.getParent() <= 0) continue;

			HFLayerWidget 	widget = createLayerWidgets(modeLoader,
					layer);
			if(null!=widget) addedLayers.add(widget);
		}
		for (int i = 0; i < numOfLayers; i++) {
			HFLayerStorage layer = new HFLayerStorage();
			
			if (modeLoader.getLayerData(i, layer) != 0) continue;
			if (layer.getParent() > 0) continue;
			HFLayerWidget layerWidget = findLayerByName(layer.getName());
			if(null!=layerWidget) {//改变显示时，更新部件上的View
				scaleCoords(layer.getBound(), 0);
				layerWidget.changeOrientation(this, modeLoader, layer,addedLayers);
			}
		}
		addedLayers.clear();
		closeModeLoader(modeLoader);
	}
	/**
	 * For every tracked layer, map widgets are resized and laid out again only when
	 * autoResetMapviewSize is set, otherwise the resize is recorded as pending. Each layer's own
	 * bound is set to w×h either way. Entries in mLayers must not be null.
	 */
	public void resetMapView(int w,int h) {
		for (int i = 0; i < mLayers.size(); i++) {
			HFLayerWidget	layer = mLayers.get(i);
			if(autoResetMapviewSize) {
				for (int j = 0; j < layer.getNumOfWidgets(); j++) {
					HFBaseWidget widget = layer.getWidgetByIndex(j);
					if(widget instanceof HFMapWidget) {
						if(widget.getBound()!=null) {
							widget.getBound().setWidth(w);
							widget.getBound().setHeight(h);
							widget.setBound(widget.getBound());
						}
						layer.reLayoutWidget(j);
					}
				}
				shouldResetMapviewSize=false;
			} else {
				shouldResetMapviewSize=true;
			}
			if(layer.getBound()!=null) {
				layer.getBound().setWidth(w);
				layer.getBound().setHeight(h);
			}
			layer.setBound(layer.getBound());
		}


	}
	/**
	 * With fullReload true it resizes only when a resize is pending. With fullReload false it
	 * always resizes to the screen size stored in HFModesManager.
	 */
	public void resetMapView( boolean fullReload) {
		if(fullReload) {
			if(shouldResetMapviewSize)
			{ 
				resetMapView(HFModesManager.getScreenWidth(),HFModesManager.getScreenHeight());
			}
		}else {
			resetMapView(HFModesManager.getScreenWidth(),HFModesManager.getScreenHeight());
		}
		
	}
	/**
	 * Example: going from 720×1280 to 1080×1920 scales every layer and widget bound by 1.5 on both
	 * axes. orgW and orgH must be non-zero.
	 */
	@Override
	public  void reLayoutWidgets(int orgW,int orgH,int w,int h) {
		double rateWidth=w*1.0/orgW;
		double rateHeight=h*1.0/orgH;

		for (int i = 0; i < mLayers.size(); i++) {
			HFLayerWidget	layer = mLayers.get(i);
			HFModesManager.scaleCoords(layer.getBound(), rateWidth,rateHeight);
			for (int j = 0; j < layer.getNumOfWidgets(); j++) {
				HFBaseWidget widget = layer.getWidgetByIndex(j);
				HFModesManager.scaleCoords(widget.getBound(), rateWidth,rateHeight);
				layer.reLayoutWidget(j);
			}
			layer.setBound(layer.getBound());
		}
	}
	
	@Override
	public int getOrientation() {
		return mOrientation;
	}
	protected void setOrientation(int orientation) {
		mOrientation = orientation;
	}
	@Override
	public HPSysEnv getSysEnv() {
		return HPAppEnv.getSysEnv();
	}
	
	@Override
	public HFSlideMenu getSlideMenu() {
		return mSlideMenu;
	}
	
	/**
	 * Adds a 30×30 red overlay window through the application's window manager. Type
	 * TYPE_SYSTEM_ALERT needs the overlay permission. The flags keep the overlay from taking focus
	 * or blocking touches outside it. Pair this with moveWindowSizeChangeListener, which assumes
	 * the overlay was added.
	 */
	protected void setWindowSizeChangeListener() {
		mWindowView = new View(getApplicationContext());
		WindowManager manager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
		lParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		lParams.format = PixelFormat.RGBA_8888;
		lParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; 
		lParams.width = 30;
		lParams.height = 30;
		 mWindowView.setBackgroundColor(0xFFFF0000);
		manager.addView(mWindowView, lParams);
		mWindowView.getViewTreeObserver().addOnGlobalLayoutListener(new HFGlobalLayoutListener());
	}
	
	protected void moveWindowSizeChangeListener() {
		WindowManager manager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		manager.removeView(mWindowView);
	}
	@Override 
	public View getRootView() {
		return mScrollView;
	}
	
	@Override
	public int getModeActivityState() {
		return mModeActivityState;
	}
	
	public void setModeActivityState(int mModeActivityState) {
		this.mModeActivityState = mModeActivityState;
	}
	
	@Override
	public boolean isModeContainMapView() {
		return false;
	}
	public boolean isOptimized() {
		return mIsOptimized;
	}
	public void setIsOptimized(boolean isOptimized) {
		this.mIsOptimized = isOptimized;
	}
	/**
	 * A missing intent or extra leaves optimized mode off.
	 */
	private void initRequestArgs() {
	    Intent intent = getIntent();
	    if (intent != null) {
	        setIsOptimized(intent.getBooleanExtra("OPTIMIZED_REQUEST_CODE", false));
	    }
	}
	/**
	 * Copies mScrollView's drawing cache, either whole when rect is null or cropped to rect, which
	 * must lie inside the view. The cache is destroyed and disabled again afterwards.
	 */
	@Override
	public Bitmap getScreenShot(Rect rect) {
		mScrollView.setDrawingCacheEnabled(true);
		mScrollView.buildDrawingCache();
		Bitmap bm = mScrollView.getDrawingCache();
		Bitmap bp = null;
		if (rect == null) {
			bp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight());
		} else {
			bp = Bitmap.createBitmap(bm, rect.left, rect.top, rect.width(),
					rect.height());
		}
		mScrollView.destroyDrawingCache();
		mScrollView.setDrawingCacheEnabled(false);
		return bp;
	}
	/**
	 * Uses the same codes as parseOrientation: 1 is landscape and 2 is portrait. Any other code,
	 * including 3, leaves the orientation unspecified.
	 */
	@Override
	public void setScreenOrientation(int orientation) {
		int option = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		switch (orientation) {
		case 1:
			option = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break; 
		case 2:
			option = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;

		default:
			break;
		}
		setRequestedOrientation(option);
	}
	@Override
	public HFModeWidget getCurrentMode() {
		return this;
	}
	
	@Override
	public Context getContext() {
		return this;
	}
	
	/**
	 * This activity hosts no fragment modes, so every fragment navigation call returns null.
	 */
	@Override
	public HFModeWidget returnFragment(HFModeWidget widget, int transition) {
		return null;
	}
	
	@Override
	public HFModeWidget returnFragment(HFModeWidget widget, int transition, boolean flag) {
		return null;
	}
	
	@Override
	public HFModeFragment returnToFragment(String fragmentName, int transition) {
		return null;
	}
	
	@Override
	public HFModeFragment returnToFragment(String fragmentName, int transition, boolean flag) {
		return null;
	}
	
	/**
	 * Reports only when an analytics listener is set. The timestamp is refreshed after each
	 * report, so an end code's cost is the time since the previous call. Example: onResume sends 4
	 * at time t and 5 at t+30, so the cost is 30. Unlisted codes keep the previous cost value.
	 */
	private void doAnalytics(int lifeCycle) {
		do {
			if (HFModesManager.getAnalyticsListener() == null) {
				break;
			}

			if (mAnalyticsStorage == null) {
				mAnalyticsStorage = new HFAnalyticsStorage();
				mAnalyticsStorage.setCurrentTime(System.currentTimeMillis());
			}

			mAnalyticsStorage.setLifeCycle(lifeCycle);
			mAnalyticsStorage.setModeName(this.getClass().getSimpleName());

			// even values mark the start of a lifecycle step, odd values its end
			switch (lifeCycle) {
			case 0:
			case 2:
			case 4:
			case 16:
			case 18:
			case 6:
			case 8:
				mAnalyticsStorage.setCostTime(0L);
				break;
			case 1:
			case 3:
			case 5:
			case 17:
			case 19:
			case 7:
			case 9:
				long cost = System.currentTimeMillis()
						- mAnalyticsStorage.getCurrentTime();
				mAnalyticsStorage.setCostTime(cost);
				break;

			default:
				break;
			}

			mAnalyticsStorage.setCurrentTime(System.currentTimeMillis());
			HFModesManager.getAnalyticsListener().onGetAnalyticsMsg(
					mAnalyticsStorage);

		} while (false);
	}
	
	public void setAutoRestMapviewSize(boolean autoReset) {  
		autoResetMapviewSize = autoReset;
	}
	/**
	 * For that manufacturer on API 24 and later, it compares the display size with the stored
	 * screen size and reloads only when they differ. In landscape the values are swapped, so a
	 * 1920×1080 display is stored as 1080×1920.
	 */
	protected void checkLayoutOnResume() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
				Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
			HPWindowManager manager = new HPWindowManager(getContext());
			Display display = manager.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getRealMetrics(metrics);
			int width = display.getWidth();
			int height = display.getHeight();
			if (width > 0 && height > 0) {
				if (getContext().getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (width != HFModesManager.getScreenWidth() || height != HFModesManager.getScreenHeight()) {
						HFModesManager.setScreenPixels(width, height);
						beforeResetLayout();
						reloadLayout(null, false);
						resetMapView(width, height);
					}
				} else {
					if (height != HFModesManager.getScreenWidth() || width != HFModesManager.getScreenHeight()) {
						HFModesManager.setScreenPixels(height, width);
						beforeResetLayout();
						reloadLayout(null, false);
						resetMapView(height, width);
					}
				}
			}
		}
	}
	/**
	 * Hook that runs right before each reloadLayout caused by a screen-size change.
	 */
	public void beforeResetLayout() {
		
	}
}
