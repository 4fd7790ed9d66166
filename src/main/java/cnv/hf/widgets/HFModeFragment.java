/*
 * Builds a screen from a layout file and keeps it in sync with the display as an abstract support
 * fragment. getModeLoader opens the file at the layouts path plus getModeName(), and
 * loadLayerWidgets reads the mode data and computes x/y scale factors from the screen and design
 * sizes. It then creates a layer widget for each top-level layer, adding it both to mLayers and to
 * an AbsoluteLayout root that onCreateView returns. The loader is closed after each use and
 * reopened on demand, except in optimized mode, where inflate() later loads the widgets of the
 * remaining layers. Key and touch input is converted into one reused HPWidgetEventArgument and
 * routed through onMessageProc, and the lifecycle callbacks report numbered analytics steps.
 */
package cnv.hf.widgets;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPAppEnv;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyArgument;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;
import hmi.packages.HPWindowManager;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Subclasses must supply getModeName(). Most members rely on init having run through onCreateView,
 * because mContext, mScrollView, mLayers and mModeData are created there.
 */
public abstract class HFModeFragment extends Fragment implements HFModeWidget {
	@Override
	public HFLayerWidget createLayerWidgets(HFModeLoader modeLoader,
			int layerId) {
		// Scans the given loader by layer index for a matching id. A non-positive id or a null
		// loader skips the scan, and unlike the int-only overloads this one never closes the
		// loader.
		HFLayerWidget layer = null;
		if(layerId > 0 && modeLoader != null){
			int nLayNum = modeLoader.getNumOfLayers();
			for(int i=0; i<nLayNum; i++){
				// A fresh storage object is needed per index because getLayerData fills it in
				// place; a return value of 0 means the layer was read.
				HFWidgetStorage.HFLayerStorage layerData = new HFWidgetStorage.HFLayerStorage();
				if(modeLoader.getLayerData(i, layerData) == 0) {
					if(layerData.getId() == layerId){
						layer = createLayerWidgets(modeLoader, layerData);
						break;
					}
				}	
			}
		}
		
		// When no layer matches, the caller still gets a layer built by the widget manager with no
		// storage data.
		if(layer == null){
			HFWidgetsManager widgetMgr = new HFWidgetsManager(mContext);
			layer = (HFLayerWidget)widgetMgr.createWidget(HFWidgetsManager.HFWidgetType.eWidgetType_Layer, null);
		}
		
		return layer;
	}


/**
 * Records what a fragment started for a result sends back. A request code of 0 means no result was
 * requested, which is also the initial state.
 */
protected class HFFragmentResult {
    // 请求ID
    private int requestCode = 0;
    // 返回值
    private int resultCode = 0;
    // 返回的Intent
    private Intent resultData = null;
    
    public HFFragmentResult() {

    }
    
    /**
     * @return the requestCode
     */
    public int getRequestCode() {
        return requestCode;
    }
    /**
     * @param requestCode the requestCode to set
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
    
    /**
     * @return the resultCode
     */
    public int getResultCode() {
        return resultCode;
    }
    /**
     * @param resultCode the resultCode to set
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return the resultData
     */
    public Intent getResultData() {
        return resultData;
    }
    /**
     * @param resultData the resultData to set
     */
    public void setResultData(Intent resultData) {
        this.resultData = resultData;
    }

    /**
     * 是否是返回值 true:需要返回
     */
    public boolean isRequestResult(){
    	// setResult on the outer fragment stores data only when this returns true.
    	return (this.requestCode != 0);
    }
}


/**
 * 键盘事件监听器
 */
public interface IKeyBoardListener {

    /**
     * 打开/关闭键盘事件
     * @param isShow true:打开 false:关闭
     */
    void onKeyBoardDisplay(boolean isShow);

}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the manager's creating flag as soon as the fragment object exists.
		HFModesManager.isCreatingFragment = false;
		// On API 24 and later, for one manufacturer only, recomputes the manager's screen pixel
		// size when a screen reset is pending or the current mode's layout has not been reset yet.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				&& Build.MANUFACTURER.equalsIgnoreCase("OPPO")
				&&(HFModesManager.shouldResetScreenOnFrameCreate
				|| !HFModesManager.resetLayoutOnCurrentMode)) {
			// In landscape with no reset done yet, this only marks the reset as done and returns,
			// leaving the screen size and checkLayoutOnResume untouched.
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (!HFModesManager.resetLayoutOnCurrentMode) {
					HFModesManager.resetLayoutOnCurrentMode = true;
					return;
				}
			}
			// Makes onResume ask the activity to check its layout once.
			checkLayoutOnResume = true;
			HPWindowManager wm = new HPWindowManager(getContext());
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getRealMetrics(metrics);
			int realWidth = display.getHeight();
			int realHeight = display.getWidth();
			// Together with the swapped reads above, both branches pass the display's
			// portrait-oriented pair in the same order, so the manager sees the same size in
			// either rotation.
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				HFModesManager.setScreenPixels(realHeight, realWidth);
			} else {
				HFModesManager.setScreenPixels(realWidth, realHeight);
			}
			// Clearing the pending reset and marking the layout as reset keeps later fragments
			// from repeating this.
			HFModesManager.shouldResetScreenOnFrameCreate = false;
			HFModesManager.resetLayoutOnCurrentMode = true;
		}
    }
    /**
     * Returns the widest layer bound among the root's children, ignoring children that are not
     * layers, and 0 when there are none; the slide menu uses it as its width.
     */
    private int getMenuWidth() {
		int menuWidth = 0;
		HFLayerWidget layer = null;
		for(int i=0; i<mScrollView.getChildCount(); i++) {
			if(mScrollView.getChildAt(i) instanceof HFLayerWidget) {
				layer = (HFLayerWidget) mScrollView.getChildAt(i);
				if(layer.getBound().getWidth() > menuWidth){
					menuWidth = layer.getBound().getWidth();
				}
			}
		}
		return menuWidth;
	}
	
	/**
	 * 初始化相关变量.
	 * 
	 * @param context
	 *            Context.
	 */
	protected void init(Context context) {
		// The first call builds everything. Later calls only detach the existing root from its old
		// parent, because onCreateView returns that same view again and a view can have only one
		// parent.
		if (mScrollView == null) {
			// The context must be an HFMapActivity, or this cast throws ClassCastException.
			mContext = (HFMapActivity) context;
			// A fragment with this fixed id is not pushed onto the activity's fragment stack.
			if (getId() == 2013091215) {
				// Do Nothing.
			} else {
				mContext.pushFragment(this);
			}
			sysEnv = mContext.getSysEnv();
			// Request arguments are read first because they may turn on optimized mode, which
			// loadLayerWidgets consults.
			initRequestArgs();
			setOrientation(HFModesManager.getOrientation());
			setPendingTransition(HFModesManager.getTempTransition());
			// The mode data, root view and layer list must exist before loadLayerWidgets fills
			// them.
			mModeData = new HFWidgetStorage.HFModeStorage();
			mScrollView = new AbsoluteLayout(mContext);
			mLayers = new Vector<HFLayerWidget>();
			mRadioButtons = new ArrayList<HFRadioButtonWidget>();
			// onBeforeInit runs before any layer exists; onInit runs after loading, when widgets
			// can be found by id or name.
			onBeforeInit();
			loadLayerWidgets();
			// The handler is created here, so onResume can only schedule the background clear
			// after init has run.
			mFragmentHandler = new HFFragmentHandler();
			onInit();
			// Only the class registered as the slide menu's menu class becomes a menu mode, and it
			// publishes its widest layer as the menu width.
			if (this.getClass() == HFSlideMenu.m_MenuCls) {
				mIsMenuMode = true;
				HFSlideMenu.mMenuWidth = getMenuWidth();
			}
		} else {
			ViewParent viewParent = mScrollView.getParent();
			if(viewParent != null) {
				if(viewParent instanceof ViewGroup) {
					ViewGroup viewGroup = (ViewGroup) viewParent;
					viewGroup.removeView(mScrollView);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Analytics steps 0 and 1 bracket init; the same root view is returned on every call.
		doAnalytics(0);
		init(getActivity());
		doAnalytics(1);
		return mScrollView;
	}
	
	/**
	 * Recursively releases view backgrounds. A BitmapDrawable's bitmap is recycled unless it was
	 * already recycled, drawable callbacks are cleared and the background is reset to none.
	 * Children are then processed, and removed from every ViewGroup except AdapterView, whose
	 * removeAllViews throws UnsupportedOperationException.
	 */
	protected void unbindDrawables(View view) {
        if (view.getBackground()!= null) {
            Drawable drawable = view.getBackground();
			if (drawable instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable)drawable).getBitmap();
                if(b !=null && !b.isRecycled()) {
                    b.recycle();
                    b = null;
                }
            } else if (drawable instanceof StateListDrawable) {
                StateListDrawable d = (StateListDrawable) drawable;
                d.setCallback(null);
            }
            view.getBackground().setCallback(null);
            view.setBackgroundResource(0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            	unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            if(!(view instanceof AdapterView<?>)){
            	((ViewGroup) view).removeAllViews();
            }
        }
    }
	
	@Override
    public void onDestroy(){
		// Passing null to closeModeLoader forces the loader closed even in optimized mode;
		// analytics steps 16 and 17 bracket teardown.
		doAnalytics(16);
		// release resources.
		closeModeLoader(null);
		onClose();
        super.onDestroy();
        doAnalytics(17);
    }
	
    abstract protected String getModeName();
	
	@Override
	public HFModeLoader getModeLoader(){
		// Lazily opens the layout file. A nonzero status from loadMode drops the loader, so this
		// returns null and the next call tries again.
		if(mModeLoader == null){
			mModeLoader = new HFModeLoader();
			String strModeFilePath = HFModesManager.getLaoutsPath() + getModeName();
			if(mModeLoader.loadMode(strModeFilePath) == 0)
				return mModeLoader;
			else
				mModeLoader = null;
		}
		
		return mModeLoader;
	}
	
	/**
	 * Reuses the current loader or creates one, and returns loadMode's status as is; unlike
	 * getModeLoader, the loader is kept even when loading fails.
	 */
	public int loadMode(final String strModeFilePath){
		if(mModeLoader == null){
			mModeLoader = new HFModeLoader();
			return mModeLoader.loadMode(strModeFilePath);
		}
		
		return mModeLoader.loadMode(strModeFilePath);
	}
	
	@Override
	public void closeModeLoader(HFModeLoader modeLoader){
		// In optimized mode, calls that pass a loader are ignored so inflate() can still read the
		// file later. Passing null (onPause, onDestroy) always closes and clears the loader.
		if(isOptimized() && modeLoader != null)
			return;
		
		if(mModeLoader != null)
			mModeLoader.close();
		
		mModeLoader = null;
	}
	
	@Override
	public HFLayerWidget createLayerWidgets(final HFModeLoader modeLoader, final HFWidgetStorage.HFLayerStorage layerData) {
		HFLayerWidget layer = null;
		// The layer bound is scaled in place with appearance 0, so width and height scale
		// independently before the widget is built.
		scaleCoords(layerData.getBound(), 0);
		HFWidgetsManager widgetMgr = new HFWidgetsManager(mContext);
		layer = (HFLayerWidget)widgetMgr.createWidget(HFWidgetsManager.HFWidgetType.eWidgetType_Layer, layerData);
		// Layers marked optimized get no child widgets yet; inflate() loads them later. A
		// loadWidgets result of 1 flags this mode as containing the map view.
		if(layer != null && !layerData.isOptimized()) {
			if(layer.loadWidgets(mContext, modeLoader) == 1){
				mIsContainMapView = true;
			}
		}
		return layer;
	}
	
	@Override
	public HFLayerWidget createLayerWidgets(final int layerId) {
	    // Closes the loader after the search by default.
	    return createLayerWidgets(layerId, true);
	}
	   
	@Override
	public HFLayerWidget createLayerWidgets(final int layerId, boolean isCloseModeLoader) {
		HFLayerWidget layer = null;
		if(layerId > 0){
				HFModeLoader modeLoader = getModeLoader();
				if(modeLoader != null) {
					int nLayNum = modeLoader.getNumOfLayers();
					for(int i=0; i<nLayNum; i++){
						HFWidgetStorage.HFLayerStorage layerData = new HFWidgetStorage.HFLayerStorage();
						if(modeLoader.getLayerData(i, layerData) == 0) {
							if(layerData.getId() == layerId){
								layer = createLayerWidgets(modeLoader, layerData);
								break;
							}
						}
					}
					if(isCloseModeLoader)
						closeModeLoader(modeLoader);
				}
		}
		
		if(layer == null){
			HFWidgetsManager widgetMgr = new HFWidgetsManager(mContext);
			layer = (HFLayerWidget)widgetMgr.createWidget(HFWidgetsManager.HFWidgetType.eWidgetType_Layer, null);
		}
		
		return layer;
	}
	
	@Override
	public void loadLayerWidgets() {
		HFModeLoader modeLoader = getModeLoader();
		if(modeLoader == null)
			return;
		// The mode data must be read before calcScaleFactor, because the factors divide by the
		// mode's width and height.
		modeLoader.getModeData(mModeData);
		calcScaleFactor();
		int nLayNum = modeLoader.getNumOfLayers();
		boolean first = true;
		for(int i=0; i<nLayNum; i++){
			HFWidgetStorage.HFLayerStorage layerData = new HFWidgetStorage.HFLayerStorage();
			if(modeLoader.getLayerData(i, layerData) == 0) {
				// Only top-level layers (parent id 0 or less) are created here; reLayout handles
				// layers with a parent separately.
				if(layerData.getParent() <= 0) {
					// In optimized mode only the first top-level layer loads its widgets now, and
					// the rest wait for inflate().
					layerData.setIsOptimized((isOptimized() && !first));
					HFLayerWidget layer = createLayerWidgets(modeLoader,
							layerData);
					addLayerWidget2Display(layer);
					first = false;
				}
			}
		}
		
		// In optimized mode this call is ignored, because a loader is passed.
		closeModeLoader(modeLoader);
	}
	
	/**
	 * Rebuilds the root's children in mLayers order and puts shadeView directly beneath layerView.
	 * Every child is removed first, so a shade added by an earlier call disappears. Nothing is
	 * rebuilt when the loader cannot open, and the loader is left open.
	 */
	public void addViewBelowLay(View shadeView, HFLayerWidget layerView) {
		mScrollView.removeAllViews();
		HFModeLoader modeLoader = getModeLoader();
		if(modeLoader != null) {
			int numOfLayer = mLayers.size();
			for(int i = 0; i < numOfLayer; i++) {
				HFLayerWidget layer = mLayers.get(i);
				// Each layer is detached from any parent first, because addView rejects a child
				// that already has one.
				ViewParent viewparent = layer.getParent();
				if (viewparent != null && viewparent instanceof ViewGroup) {
					ViewGroup viewgroup = (ViewGroup)viewparent;
					viewgroup.removeView(layer);
				}
				if(!layer.equals(layerView)) {
					mScrollView.addView(layer);
				} else {
					mScrollView.addView(shadeView);
					mScrollView.addView(layer);
				}
			}
		}
	}
	
	@Override
	public void reLayoutWidgets(int rootWidth, int rootHeight, int width, int height){
		double wScale = 1.0 * width/rootWidth;
		double hScale = 1.0 * height/rootHeight;
		for(int i = 0; i < mLayers.size(); i++){
			HFLayerWidget layer = mLayers.get(i);
			HFWidgetBound bound = layer.getBound();
			HFModesManager.scaleCoords(bound, wScale , hScale);
			for(int j = 0; j < layer.getNumOfWidgets(); j++){
				HFBaseWidget widget = layer.getWidgetByIndex(j);
				bound = widget.getBound();
				HFModesManager.scaleCoords(bound,  wScale , hScale);
				// Each widget is re-laid out right after its bound changes.
				layer.reLayoutWidget(j);
			}
			// Setting the layer's own bound again applies the scaled values to the layer view.
			layer.setBound(layer.getBound());
		}
		// When the context is the map activity, the background image, map overlay, map widget and
		// map layer root are all sized to the new width and height and share one LayoutParams
		// object.
		Context context = getContext();
		if(context instanceof HFMapActivity){
			HFMapActivity mapActivity = (HFMapActivity) context;
			View shape = mapActivity.findViewById(HFMapActivity.HF_MAPMODE_CONTENT_IMAGEBG_ID);
			// Outside full screen the status bar height is taken off the height used for the map
			// views.
			if(!HFModesManager.isFullScreen()){
				height -= HFModesManager.getStatusBarHeight();
			}
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
			shape.setLayoutParams(lp);
			View mapOverlay = mapActivity.findViewById(HFMapActivity.HF_MAPMODE_CONTENT_ID);
			mapOverlay.setLayoutParams(lp);
			HFMapWidget mapWidget = mapActivity.getMapWidget();
			HFWidgetBound bound = new HFWidgetBound();
			bound.setLeft(0);
			bound.setTop(0);
			bound.setHeight(height);	
			bound.setWidth(width);
			mapWidget.setBound(bound);
			mapWidget.getObject().setLayoutParams(lp);
			View rootView = mapActivity.findViewById(HFMapActivity.HF_MAPMODE_MAPLAYER_ID);
			rootView.setLayoutParams(lp);
		}
	}
	
	@Override
	public synchronized HFBaseWidget findWidgetById(final int id) {
		if (mLayers != null) {
			synchronized (mLayers) {
				for(int i=0; i<mLayers.size(); i++){
					HFLayerWidget layer = mLayers.get(i);
					if(layer == null)
						continue;
					HFBaseWidget widget = layer.findWidgetById(id);
					if(widget != null)
						return widget;
				}

				return null;
			}
		}

		return null;
	}

	@Override
	public synchronized HFBaseWidget findWidgetByName(final String strName) {
		if (mLayers != null) {
			synchronized (mLayers) {
				for(int i=0; i<mLayers.size(); i++){
					HFLayerWidget layer = mLayers.get(i);
					if(layer == null)
						continue;
					HFBaseWidget widget = layer.findWidgetByName(strName);
					if(widget != null)
						return widget;
				}

				return null;
			}
		}

		return null;
	}

	@Override
	public HFBaseWidget findWidgetByObject(final Object obj) {
		if (mLayers != null) {
			synchronized (mLayers) {
				for(int i=0; i<mLayers.size(); i++){
					HFLayerWidget layer = mLayers.get(i);
					if(layer == null)
						continue;
					HFBaseWidget widget = layer.findWidgetByObject(obj);
					if(widget != null)
						return widget;
				}

				return null;
			}
		}

		return null;
	}

	@Override
	public HFLayerWidget getLayerByIndex(final int nIndex){
		if (mLayers != null) {
			synchronized (mLayers) {
				if(nIndex >= 0 && nIndex < mLayers.size())
					return mLayers.get(nIndex);
			}
		}

		return null;
	}
	
	@Override
	public HFLayerWidget findLayerById(final int id){
		if (mLayers != null) {
			synchronized (mLayers) {
				for(int i=0; i<mLayers.size(); i++){
					HFLayerWidget layer = mLayers.get(i);
					if(layer == null)
						continue;
					if(layer.getWidgetId() == id)
						return layer;
				}

				return null;
			}
		}

		return null;
	}
	
	@Override
	public HFLayerWidget findLayerByName(final String strName){
		if (mLayers != null) {
			synchronized (mLayers) {
				for(int i=0; i<mLayers.size(); i++){
					HFLayerWidget layer = mLayers.get(i);
					if(layer == null)
						continue;
					if(layer.getName().equalsIgnoreCase(strName))
						return layer;
				}

				return null;
			}
		}

		return null;
	}

	@Override
	public void switchLayerWidget(final String strOldLayer, final String strNewLayer){
		HFLayerWidget oldLayer = findLayerByName(strOldLayer);
		HFLayerWidget newLayer = findLayerByName(strNewLayer);
		if(oldLayer != null)
			mScrollView.removeView(oldLayer);
		if(newLayer != null)
			mScrollView.addView(newLayer);
	}
	
	@Override
	public void addLayerWidget(HFLayerWidget layer) {
		if (mLayers != null) {
			synchronized (mLayers) {
				if(layer != null)
					mLayers.add(layer);
			}
		}
	}
	
	@Override
	public void removeLayerWidget(HFLayerWidget layer) {
		if (mLayers != null) {
			synchronized (mLayers) {
				if(layer != null)
					mLayers.remove(layer);
			}
		}
	}
	
	@Override
	public int getLayerWidgetIndex(final String  strLayerName) {
		if (mLayers != null) {
			synchronized (mLayers) {
				for(int i=0; i<mLayers.size(); i++){
					HFLayerWidget layer = mLayers.get(i);
					if(layer == null)
						continue;
					if(layer.getName().equalsIgnoreCase(strLayerName))
						return i;
				}

				return -1;
			}
		}
		
		return -1;
	}
	
	@Override
	public int getLayerWidgetIndexFromDisplay(final String strLayerName){
		// Children that are not an HFLayerWidget, such as a shade view added by addViewBelowLay,
		// are skipped.
		for(int i=0; i<mScrollView.getChildCount(); i++){
			if(!(mScrollView.getChildAt(i) instanceof HFLayerWidget))
				continue;
			HFLayerWidget layer = (HFLayerWidget) mScrollView.getChildAt(i);
			if(layer == null)
				continue;
			// The index counts every child of the root, including the skipped ones, so it is a
			// position in the view hierarchy and not in mLayers.
			if(layer.getName().equalsIgnoreCase(strLayerName))
				return i;
		}
		
		return -1;
	}

	@Override
	public void addLayerWidget2Display(final HFLayerWidget layerWidget){
		if(layerWidget != null) {
			mLayers.add(layerWidget);
			HFWidgetBound bound = layerWidget.getBound();
			if(bound != null) {
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(bound.getWidth(), bound.getHeight(), bound.getLeft(), bound.getTop());
				mScrollView.addView(layerWidget, layoutParams);
			}
			else
				mScrollView.addView(layerWidget);
		}
	}
	
	@Override
	public void addLayerWidget2Display(final HFLayerWidget layerWidget, int nIndex){
		if(layerWidget != null) {
			mLayers.add(layerWidget);
			HFWidgetBound bound = layerWidget.getBound();
			if(bound != null) {
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(bound.getWidth(), bound.getHeight(), bound.getLeft(), bound.getTop());
				mScrollView.addView(layerWidget, nIndex, layoutParams);
			}
			else
				mScrollView.addView(layerWidget, nIndex);
		}
	}
	
	public void setModeBackground(final Drawable bmBackground){
		if(mScrollView != null){
			// A background set here is cleared by the delayed message that onResume schedules,
			// provided this is still the current mode.
			mScrollView.setBackgroundDrawable(bmBackground);
		}
	}
	
	public Drawable getModeBackground(){
		if(mScrollView != null){
			if(mScrollView.getBackground() != null)
				return mScrollView.getBackground();
		}
		return null;
	}
	
	public void cleanModeBackground(){
		if(mScrollView != null){
			if(mScrollView.getBackground() != null)
				mScrollView.setBackgroundDrawable(null);
		}
	}
	
	@Override
	public void addLayerWidget2Display(final String strLayerName){
		HFLayerWidget layer = findLayerByName(strLayerName);
		// The parent check skips layers that are already shown, which addView would otherwise
		// reject.
		if(layer != null && layer.getParent() == null)
			mScrollView.addView(layer);
	}

	@Override
	public void addLayerWidget2Display(final int nIndex){
		HFLayerWidget layer = getLayerByIndex(nIndex);
		if(layer != null)
			mScrollView.addView(layer);
	}
	
	@Override
	public void removeLayerWidgetFromDisplay(final String strLayerName){
		HFLayerWidget layer = findLayerByName(strLayerName);
		if(layer != null)
			mScrollView.removeView(layer);
	}
	
	@Override
	public void removeLayerWidgetFromDisplay(HFLayerWidget layer){
		if(layer != null)
			mScrollView.removeView(layer);
	}
	
	@Override
	public synchronized String getName() {
		if(mModeData != null && mModeData.getModeName() != null)
			return mModeData.getModeName();
		return "";
	}
	
	protected void setName(final String name) {
		if (mModeData != null)
			mModeData.setModeName(name);
	}
	
	@Override
	public int getModeId() {
	    if (mModeData != null)
	        return mModeData.getModeId();
	    else
	        return -1;
	}
	
	@Override
	public void setModeId(final int modeId) {
	    if (mModeData != null) {
	        mModeData.setModeId(modeId);
	    }
	}
	
	/**
	 * mRadioButtons holds at most one button per group id, so this finds that group's entry or
	 * returns -1.
	 */
	protected int findRadioButton(int groupId){
		for(int i=0; i<mRadioButtons.size(); i++){
			HFRadioButtonWidget button = mRadioButtons.get(i);
			if(button == null)
				continue;
			if(button.getGroupId() == groupId)
				return i;
		}
		
		return -1;
	}
	
	@Override
	public void setRadioButton(HFRadioButtonWidget button){
		if(button == null)
			return;
		int nIndex = findRadioButton(button.getGroupId());
		if(nIndex == -1){
			mRadioButtons.add(button);
		}else{
			HFRadioButtonWidget tmp = mRadioButtons.get(nIndex);
			if(tmp != button){
				tmp.setChecked(false);
				mRadioButtons.remove(nIndex);
				mRadioButtons.add(button);
			}
		}
	}
	
	/**
	 * On the next onStart, and only while this is the current mode, onReEnter and reloadDrawable
	 * run once.
	 */
	public void SetReEnterFlag(boolean flag){
		reEnterFlag = flag;
	}

    @Override
    public void onStart() {
    	doAnalytics(2);
        super.onStart();
        // The flag is cleared before the hooks run, so re-entry handling happens once per request.
        if (reEnterFlag && HFModesManager.getCurrentMode() == this) {
            reEnterFlag = false;
            onReEnter();
            reloadDrawable();
        }
        // Map UI synchronization is enabled only for modes holding the map view, while map updates
        // are always enabled.
        if (mIsContainMapView){
            HPGLRenderer.setMapUISynchronized(true);
        }
        HPGLRenderer.setMapUpdateEnable(true);
        // The GL renderer is switched on only when this fragment is the manager's current mode.
        HFModeWidget modeWidget = HFModesManager.getCurrentMode();
        if (modeWidget != null && modeWidget instanceof HFModeFragment
                && (HFModeFragment) modeWidget == this) {
            HPGLRenderer.setMapGLRenderer(true);
        }
        doAnalytics(3);
    }

    @Override
    public void onResume() {
    	doAnalytics(4);
        super.onResume();
        // Menu modes leave the map-view flag alone, so the value set by the mode beneath them
        // stays in force.
        if(!mIsMenuMode){
        	HPMapAPI.setContainMapView(mIsContainMapView);
        }
        // Schedules the background clear 1.5 transition times later; with the default 500 ms that
        // is 500 + 250 = 750 ms, long enough for the transition to finish.
        if(mScrollView != null && mScrollView.getBackground() != null){
            mFragmentHandler.sendEmptyMessageDelayed(HF_CLEAR_BACKGROUND_MESSAGE_ID,
                    mPendingTransitionTime + mPendingTransitionTime / 2);
        }
        onUpdate();
        HPGLRenderer.doMapUISynchronized();
        // The manager finishes any pending return and sends the last targeted message only after
        // onUpdate has refreshed this mode.
        HFModesManager.returnLastMode();
        HFModesManager.sendLastTargetMsg();
        doAnalytics(5);
        // A layout check requested in onCreate takes precedence over a requested reset; both flags
        // are cleared so each runs at most once.
        if (checkLayoutOnResume) {
        	mContext.checkLayoutOnResume();
        } else if (resetLayout) {
          mContext.reloadLayout(null, false);
          resetLayout();
        }
        checkLayoutOnResume = false;
        resetLayout = false;
    }

    @Override
    public void onPause() {
    	doAnalytics(6);
        super.onPause();
        // Closes the loader even in optimized mode, so inflate() reopens the file after a pause.
        closeModeLoader(null);
        doAnalytics(7);
    }
    
    /**
     * A re-entry hook, bracketed by analytics steps 18 and 19; Fragment itself never calls it.
     */
    protected void onRestart(){
    	doAnalytics(18);
        onReEnter();
        reloadDrawable();
        doAnalytics(19);
    }
	
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
	    // Reuses the shared event argument object, so each key event overwrites the previous one;
	    // keyStatus carries the KeyEvent flags.
	    HPWidgetEventArgument args = getEventArgs();
	    // key event, key up
	    args.eventType = HPWidgetEvent.HPWidgetEventType.eWidgetEventType_Key;
	    args.eventSubtype = HPWidgetEvent.HPWidgetKeyEvent.eWidgetKeyEvent_Up;
	    HPWidgetKeyArgument keyArgs = (HPWidgetKeyArgument) args
	            .obtainEventArgs(HPWidgetEvent.HPWidgetEventType.eWidgetEventType_Key, HPWidgetEvent.HPWidgetKeyEvent.eWidgetKeyEvent_Up);
	    keyArgs.keyCode = keyCode;
	    keyArgs.keyStatus = event.getFlags();
		return onMessageProc(args) ? true : false;
	}
	
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	    HPWidgetEventArgument args = getEventArgs();
	    // key event, key down
	    args.eventType = HPWidgetEvent.HPWidgetEventType.eWidgetEventType_Key;
        args.eventSubtype = HPWidgetEvent.HPWidgetKeyEvent.eWidgetKeyEvent_Down;
        HPWidgetKeyArgument keyArgs = (HPWidgetKeyArgument) args
                .obtainEventArgs(HPWidgetEvent.HPWidgetEventType.eWidgetEventType_Key, HPWidgetEvent.HPWidgetKeyEvent.eWidgetKeyEvent_Down);
	    keyArgs.keyCode = keyCode;
	    keyArgs.keyStatus = event.getFlags();
	    return onMessageProc(args) ? true : false;
	}

	public boolean onTouchEvent(final MotionEvent event) { 
		// Masking removes the pointer index bits so that a secondary-pointer action is not taken
		// for ACTION_DOWN.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
	    HPWidgetEventArgument args = getEventArgs();
		if(HPWidgetEvent.convertTouchEvent(event, args)){
			if(onMessageProc(args))
				return true;
		}
		
		// An unhandled down event clears the static pressed-button reference.
		if(action == MotionEvent.ACTION_DOWN){
			HFButtonWidget.mPressButton = null;
		}

		return false;
	}

	/**
	 * Applies any pending layout reset and always returns false; subclasses that override it
	 * should call through to keep this behavior.
	 */
	protected boolean onReEnter(){
    	if (resetLayout) {
    		mContext.reloadLayout(null, false);
    		resetLayout();
    	}
		resetLayout = false;
	    return false;
	}
	
	/**
	 * By default only the release of the back key is handled: it returns to the previous mode with
	 * this mode's transition and reports the event as consumed.
	 */
	protected boolean onMessageProc(final HPWidgetEventArgument args){
        if (args.eventType == HPWidgetEventType.eWidgetEventType_Key) { // Key Event
            if (args.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) { // Key up
                HPWidgetKeyArgument keyArgs = args.getKeyEventArgs();
                switch (keyArgs.keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        HFModesManager.returnMode(getPendingTransition());
                        return true;
                }
            }
        }
        return false;
	}

	@Override
	public HPWidgetEventArgument getEventArgs() {
	    if (mEventArgs == null) {
	        mEventArgs = new HPWidgetEventArgument();
	    }
	    return mEventArgs;
	}
	
	@Override
	public void getBound(final HFWidgetBound bound) {
		if(bound != null){
			bound.setLeft(0);
			bound.setTop(0);
			bound.setWidth(mContext.getWindowManager().getDefaultDisplay().getWidth());
			bound.setHeight(mContext.getWindowManager().getDefaultDisplay().getHeight());
		}
	}
	
	/**
	 * Asks each layer to reload its images; it runs after re-entry.
	 */
	protected void reloadDrawable() {
		for (int i = 0; i < mLayers.size(); i++) {
			HFLayerWidget layer = mLayers.get(i);
			if (layer != null) {
				layer.reloadDrawable();
			}
		}
	}
	
	@Override
	public void inflate() {
		if(!isOptimized())
			return ;
		
		ArrayList<HFLayerWidget> layers = new ArrayList<HFLayerWidget>();
		for (int i = 0; i < mLayers.size(); i++) {
			HFLayerWidget layer = mLayers.get(i);
			if (layer != null) {
				if (!layer.isReady() && layer.getVisible())
					layers.add(layer);
			}
		}
		if (layers.size() == 0)
			return ;
		
		HFModeLoader modeLoader = getModeLoader();
		if(modeLoader == null)
			return;
		for (int i = 0; i < layers.size(); i++) {
			layers.get(i).loadWidgets(mContext, modeLoader);
		}
		
		closeModeLoader(modeLoader);
	}
	
	@Override
	public int sendMessage(Object target, int msgId, Object parm1, Object parm2) {
		return mContext.sendMessage(target, msgId, parm1, parm2);
	}

	@Override
	public int sendMessageDelayed(Object target, int msgId, Object parm1, Object parm2,
			long delay) {
		return mContext.sendMessageDelayed(target, msgId, parm1, parm2, delay);
	}

	@Override
	public void sendMessage(int msgId, Object parm1) {
		sendMessage(null, msgId, parm1, null);
	}

	@Override
	public void sendEmptyMessage(int msgId) {
		sendMessage(null, msgId, null, null);
	}
	
	@Override
	public HFModeActivity.HFOnMessageInterface getOnMessageListener() {
		return mOnMessageListener;
	}
	
	@Override
	public void setOnMessageListener(final HFModeActivity.HFOnMessageInterface listener) {
		mOnMessageListener = listener;
	}
	
	@Override
	public float getXScaleFactor() {
		return mXScaleFactor;
	}
	protected void setXScaleFactor(final float scale) {
		mXScaleFactor = scale;
	}
	
	@Override
	public float getYScaleFactor() {
		return mYScaleFactor;
	}
	protected void setYScaleFactor(final float scale) {
		mYScaleFactor = scale;
	}
	/**
	 * The factor on each axis is available screen size over design size. For example, a 1080x1920
	 * screen with a 60 px status bar and a 720x1280 mode with a 40 px design bar gives 1080/720 =
	 * 1.5 and 1860/1240 = 1.5.
	 */
	protected void calcScaleFactor() {
		mXScaleFactor = 1.0f;
		mYScaleFactor = 1.0f;
		if(HFModesManager.isScaleMode()) {
			float screenWidth = 0.0f;
			float screenHeight = 0.0f;
			// When both the manager and this fragment are in landscape, the manager's height
			// serves as the screen width and its width as the screen height.
			if(HFModesManager.isLandScapeMode() && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				screenWidth = HFModesManager.getScreenHeight();
				screenHeight = HFModesManager.getScreenWidth() - HFModesManager.getStatusBarHeight();
			}else {
				screenWidth = HFModesManager.getScreenWidth();
				screenHeight = HFModesManager.getScreenHeight() - HFModesManager.getStatusBarHeight();
				
			}
			float modeWidth = mModeData.getWidth();
			float modeHeight = mModeData.getHeight() - HFModesManager.getDesignBarHeight();
			// If either screen dimension is not positive, both factors stay at 1.0.
			if(screenWidth > 0 && screenHeight > 0) {
				// compute factor (f = s/m).
				mXScaleFactor = screenWidth/modeWidth;
				mYScaleFactor = screenHeight/modeHeight;
			}
		}
		// if a scale factor truncates to 0 in hundredths, fall back to 1.0.
		float xScaleFactor = mXScaleFactor;
		float yScaleFactor = mYScaleFactor;
		// A factor below 0.01 truncates to 0, and so does NaN, because a cast of NaN to int gives
		// 0; either way that axis falls back to 1.0.
		int xScaleInt = (int)(xScaleFactor*100);
		int yScaleInt = (int)(yScaleFactor*100);
		mXScaleFactor = (xScaleInt == 0) ? 1.0f : xScaleFactor;
		mYScaleFactor = (yScaleInt == 0) ? 1.0f : yScaleFactor;
	}
	/**
	 * Rounds up, so 101 with a factor of 1.5 gives 151.5, which becomes 152; outside scale mode
	 * the value is returned unchanged.
	 */
	protected int getXScaleCoords(int x) {
		double fX = (double)x;
		if(HFModesManager.isScaleMode())
			fX *= getXScaleFactor();
		return (int)Math.ceil(fX);
	}
	protected int getYScaleCoords(int y) {
		double fY = (double)y;
		if(HFModesManager.isScaleMode())
			fY *= getYScaleFactor();
		return (int)Math.ceil(fY);
	}

	@Override
	public void scaleCoords(final HFWidgetBound bound, int nAppearance) {
		if(bound != null && HFModesManager.isScaleMode()) {
			int w = getXScaleCoords(bound.getWidth());
			int h = getYScaleCoords(bound.getHeight());
			int left = getXScaleCoords(bound.getLeft());
			int top = getYScaleCoords(bound.getTop());
			
			// keep the aspect ratio with the smaller factor and shift by the anchor
			if(nAppearance > 0) {
				// With x factor 2.0, y factor 1.5 and width 100, the width becomes 150 and the
				// spare width is 50: codes 4, 6 and 9 add 50 to left, codes 1, 3 and 8 add 25. A
				// shift only applies when the scaled left is greater than 0.
				if(getXScaleFactor() > getYScaleFactor()) {
					h = getYScaleCoords(bound.getHeight());
					w = getYScaleCoords(bound.getWidth());
					if(left > 0) {
						if(nAppearance == 4
								|| nAppearance == 6
								|| nAppearance == 9){
							int wDiff = (int) Math.ceil(bound.getWidth() * (mXScaleFactor - mYScaleFactor));
							left += wDiff;
						}
						else if(nAppearance == 3
								|| nAppearance == 1
								|| nAppearance == 8){
							int wDiff = (int) Math.ceil(bound.getWidth() * (mXScaleFactor - mYScaleFactor)) / 2;
							left += wDiff;
						}
					}
				}
				else {
					// Equal factors land here too, and then the shift is 0. Codes 7, 8 and 9 shift
					// top by the full spare height, and codes 1, 5 and 6 by half.
					w = getXScaleCoords(bound.getWidth());
					h = getXScaleCoords(bound.getHeight());
					if(top > 0) {
						if(nAppearance == 7
								|| nAppearance == 8
								|| nAppearance == 9){
							int hDiff = (int) Math.ceil(bound.getHeight() * (mYScaleFactor - mXScaleFactor));
							top += hDiff;
						}
						else if(nAppearance == 5
								|| nAppearance == 1
								|| nAppearance == 6){
							int hDiff = (int) Math.ceil(bound.getHeight() * (mYScaleFactor - mXScaleFactor)) / 2;
							top += hDiff;
						}
					}
				}
			}
			
			bound.setLeft(left);
			bound.setTop(top);
			// Width and height never drop below 1 pixel.
			bound.setWidth(w > 0 ? w : 1);
			bound.setHeight(h > 0 ? h : 1);
		}
	}
	/**
	 * Scales only the position and writes the distance moved into offset; for example, left 100 at
	 * 1.5 becomes 150 with offset.X = 50. offset must not be null, and outside scale mode it is
	 * left untouched.
	 */
	protected void scaleLayerCoords(HFWidgetBound bound, HFWidgetPoint offset) {
		if(bound != null && HFModesManager.isScaleMode()) {
			int left = bound.getLeft();
			int top = bound.getTop();
			left = getXScaleCoords(left);
			top = getYScaleCoords(top);
			offset.X = left - bound.getLeft();
			offset.Y = top - bound.getTop();
			bound.setLeft(left);
			bound.setTop(top);
		}
	}
	
	@Override
	public int getPendingTransition() {
		return mPendingTransition;
	}
	/**
	 * init sets this from the manager's pending transition; the default is 2.
	 */
	protected void setPendingTransition(final int transition) {
		mPendingTransition = transition;
	}
	
	protected void changeOrientation(int orientation){
		boolean bLandScapeMode = HFModesManager.isLandScapeMode();
		int nModeOrientation = HFModesManager.getOrientation();
		int nScreenOrientation = orientation;
		// A relayout is needed only when the mode's orientation disagrees with the manager's
		// landscape flag; the new screen orientation is then handed to reLayout.
		boolean bIsNeedToChange = ((nModeOrientation == Configuration.ORIENTATION_PORTRAIT && bLandScapeMode)
				|| (nModeOrientation == Configuration.ORIENTATION_LANDSCAPE && !bLandScapeMode)) ? true : false;
		if(bIsNeedToChange == false) // no need to change layout.
			return;
		
		reLayout(nScreenOrientation);
	}
	
	public void reLayout(int orientation){
		HFModeLoader modeLoader = getModeLoader();
		// Does nothing when the file cannot be opened or the orientation is already applied.
		if(modeLoader != null && orientation != getOrientation()) {
			
			// Reloads the file into the existing loader, then records the orientation before
			// calcScaleFactor, which reads mOrientation.
			loadMode(HFModesManager.getLaoutsPath() + getModeName());
			setOrientation(orientation);
			
			// sub layer widgets, handed to their parent layers below.
			ArrayList<HFLayerWidget> subLayerList = new ArrayList<HFLayerWidget>();
			
			// When set, all top-level layers are rebuilt from scratch. loadLayerWidgets may close
			// the loader, so it is fetched again.
			if(isChangeOrationNeedRenewModeData == true) {
				mScrollView.removeAllViews();
				mLayers.clear();
				loadLayerWidgets();
				modeLoader = getModeLoader();
				if(modeLoader == null)
					return;
			}
				
			modeLoader.getModeData(mModeData);
			
			
			calcScaleFactor();
			
			// The first pass builds fresh layers that have a parent; the second pass finds each
			// existing top-level layer by name and lets it re-lay itself from the scaled bound and
			// that list.
			int nLayNum = modeLoader.getNumOfLayers();
			for(int i=0; i<nLayNum; i++){
				HFWidgetStorage.HFLayerStorage layerData = new HFWidgetStorage.HFLayerStorage();
				if(modeLoader.getLayerData(i, layerData) == 0) {
					if(layerData.getParent() > 0) {
						HFLayerWidget layer = createLayerWidgets(modeLoader, layerData);
						if(layer != null) {
							subLayerList.add(layer);
						}
					}
				}
			}
			
			for(int i=0; i<nLayNum; i++){
				HFWidgetStorage.HFLayerStorage layerData = new HFWidgetStorage.HFLayerStorage();
				if(modeLoader.getLayerData(i, layerData) == 0) {
					if(layerData.getParent() <= 0) {
						HFLayerWidget layer = findLayerByName(layerData.getName());
						if(layer != null) {
							scaleCoords(layerData.getBound(), 0);
							layer.changeOrientation(mContext, modeLoader, layerData, subLayerList);
						}
					}
				}
			}
			
			subLayerList.clear();
			
			closeModeLoader(modeLoader);
		}
	}
	
	@Override
	public int getOrientation(){
		return mOrientation;
	}
	protected void setOrientation(final int orientation){
		mOrientation = orientation;
	}
	/**
	 * Hooks for subclasses. onBeforeInit runs before layers load, onInit after they load, onUpdate
	 * on every resume and onClose on destroy; the defaults do nothing and return false.
	 */
	protected boolean onInit() {
		return false;
	}
	protected boolean onClose() {
		return false;
	}
	protected boolean onUpdate() {
		return false;
	}
	protected boolean onBeforeInit() {
		return false;
	}
	
	public HFMapWidget getMapWidget() {
		return mContext.getMapWidget();
	}

	public HFMapActivity getMapMode() {
		return HFModesManager.getMapMode();
	}
	
	@Override
	public Context getContext() {
		// Whenever the manager holds a map activity, that activity is returned, even if this
		// fragment is attached to another one.
		if(HFModesManager.getMapMode() != null)
			return HFModesManager.getMapMode();

		return this.getActivity();
	}
	
	@Override
	public HFModeFragment returnToFragment(String strTargetName, int nTransition) {
		HFMapActivity mapActivity = getMapMode();
		if(mapActivity != null && !HFModesManager.isSaveInstanceState()) {
			return mapActivity.returnToFragment(strTargetName, nTransition);
		}else {
			return null;
		}
	}
	
	@Override
	public HFModeFragment returnToFragment(String strTargetName, int nTransition , boolean removeFlag) {
		HFMapActivity mapActivity = getMapMode();
		if(mapActivity != null && !HFModesManager.isSaveInstanceState()) {
			return mapActivity.returnToFragment(strTargetName, nTransition, removeFlag);
		}else {
			return null;
		}
	}
	
	@Override
	public HFModeWidget returnFragment(HFModeWidget target, int nTransition) {
		HFMapActivity mapActivity = getMapMode();
		if(mapActivity != null && !HFModesManager.isSaveInstanceState()) {
			return mapActivity.returnFragment(target, nTransition);
		}else {
			return null;
		}
	}
	
	@Override
	public HFModeWidget returnFragment(HFModeWidget target, int nTransition , boolean removeFlag) {
		HFMapActivity mapActivity = getMapMode();
		if(mapActivity != null && !HFModesManager.isSaveInstanceState()) {
			return mapActivity.returnFragment(target, nTransition, removeFlag);
		}else {
			return null;
		}
	}
	
	@Override
	public boolean isExistFragment(String strTargetName) {
		// This base class always reports that the fragment does not exist.
		return false;
	}
	
	@Override
	public Application getApplication() {
		HFMapActivity mapActivity = getMapMode();
		if(mapActivity != null){
			return mapActivity.getApplication();
		}
		return null;
	}
	
    @Override
	public void finish() {
		returnFragment(this, getPendingTransition());
	}
	
	@Override
    public HFModeWidget getCurrentMode() {
        return this;
    }
	
	@Override
	public HFSlideMenu getSlideMenu() {
		// The context must be an HFModeActivity, or this cast throws ClassCastException.
		HFModeActivity modeActivity = (HFModeActivity) getContext();
		return modeActivity.getSlideMenu();
	}
	
	@Override
	public boolean isModeContainMapView() {
		return mIsContainMapView;
	}

	@Override
	public HPSysEnv getSysEnv() {
		return HPAppEnv.getSysEnv();
	}
	
	@Override
	public Bitmap getScreenShot(Rect rect) {
		mScrollView.clearFocus();
		mScrollView.setPressed(false);
		int width = mScrollView.getWidth();
		int height = mScrollView.getHeight();
		if (width <= 0) {
			width = HFModesManager.getScreenWidth();
		}
		if (height <= 0) {
			height = HFModesManager.getScreenHeight();
		}
		Bitmap b = null;
		if (height > 0 && width > 0) {
			try {
				Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(full);
				mScrollView.draw(c);
				if(full != null && rect != null) {
					Bitmap cropped = Bitmap.createBitmap(full, rect.left, rect.top, rect.width(), rect.height());
					full.recycle();
					return cropped;
				}
				b = full;
			} catch (Exception e) {}
		}
		return b;
	}
	@Override
	public View getRootView() {
		return mScrollView;
	}

	@Override
	public int getModeActivityState() {
		return mContext.getModeActivityState();
	}

	@Override
	public void setScreenOrientation(int orientation) {
		int setOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		switch (orientation) {
		case 2:
			setOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case 1:
			setOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		default: setOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		break;
		}
		mContext.setRequestedOrientation(setOrientation);
	}
	
	/**
	 * Must run before loadLayerWidgets, because the optimized flag read here changes how layers
	 * load.
	 */
	private void initRequestArgs() {
	    Bundle args = getArguments();
	    if (args != null) {
	        if (args.containsKey(KEY_REQUEST_CODE)) {
    	        mResult = new HFFragmentResult();
    	        mResult.setRequestCode(args.getInt(KEY_REQUEST_CODE));
	        }
	        if (args.containsKey("OPTIMIZED_REQUEST_CODE")) {
	            setIsOptimized(args.getBoolean("OPTIMIZED_REQUEST_CODE"));
	        }
	    }
	}

	private boolean isRequestResult() {
	    return mResult != null && mResult.isRequestResult();
	}
	
	/**
	 * Ignored unless the fragment was started with a nonzero request code.
	 */
	public final void setResult(int resultCode, Intent data) {
	    if (isRequestResult()) {
	        mResult.setResultCode(resultCode);
	        mResult.setResultData(data);
	    }
	}
	
	protected HFFragmentResult getResult() {
	    return mResult;
	}
	
	/**
	 * Lazily creates an empty Intent, so this never returns null unless setIntent stored null.
	 */
	public Intent getIntent() {
	    if (mIntent == null) {
	        mIntent = new Intent();
	    }
	    return mIntent;
	}
	
	protected void setIntent(Intent newIntent) {
	    mIntent = newIntent;
	}

    public boolean isOptimized() {
        return mIsOptimized;
    }

    public void setIsOptimized(boolean mIsOptimized) {
        this.mIsOptimized = mIsOptimized;
    }

    public boolean isStartedByAdd() {
        return mIsStartedByAdd;
    }

    public void setIsStartedByAdd(boolean isStartedByAdd) {
        this.mIsStartedByAdd = isStartedByAdd;
    }
    
    public int getPendingTransitionTime() {
        return mPendingTransitionTime;
    }
    public void setPendingTransitionTime(int time) {
        mPendingTransitionTime = time;
    }

    public String getSingleTag() {
        return mSingleTag;
    }

    public void setSingleTag(String singleTag) {
        this.mSingleTag = singleTag;
    }
    
	/**
	 * Swaps the Configuration values 1 and 2 and keeps 3, so portrait (1) becomes 2, which
	 * setScreenOrientation maps back to portrait; any other value gives 0.
	 */
	protected int parseOrientation(int nAndroidOrientation) {
		int nCarMadOrientation = 0;
				switch (nAndroidOrientation) {
				case 1:
					nCarMadOrientation = 2;
					break;
				case 2:
					nCarMadOrientation = 1;
					break;
				case 3:
					nCarMadOrientation = 3;
					break;
				}
		return nCarMadOrientation;
	}

	/**
	 * Does nothing without a listener. Start steps reset the cost to 0, and end steps report the
	 * time since the previous call: step 0 at t=1000 and step 1 at t=1040 give 40 ms.
	 */
	private void doAnalytics(int lifeCycle) {
		if (HFModesManager.getAnalyticsListener() == null)
			return;
		if (mAnalyticsStorage == null) {
			mAnalyticsStorage = new HFAnalyticsStorage();
			mAnalyticsStorage.setCurrentTime(System.currentTimeMillis());
		}
		mAnalyticsStorage.setLifeCycle(lifeCycle);
	
		mAnalyticsStorage.setModeName(getName());
		switch (lifeCycle) {
		// start of a life cycle step
		case 0:
		case 2:
		case 4:
		case 16:
		case 18:
		case 6:
		case 8:
			mAnalyticsStorage.setCostTime(0);
			break;
		// end of a life cycle step
		case 1:
		case 3:
		case 5:
		case 17:
		case 19:
		case 7:
		case 9:
			mAnalyticsStorage.setCostTime(System.currentTimeMillis() - mAnalyticsStorage.getCurrentTime());	
			break;
		}
		
		// The timestamp is refreshed on every call, so each end step measures from the call just
		// before it.
		mAnalyticsStorage.setCurrentTime(System.currentTimeMillis());
		
		// The listener receives the same storage object on every call, changed in place.
		HFModesManager.getAnalyticsListener().onGetAnalyticsMsg(mAnalyticsStorage);
		
	}

	
	public static final String KEY_REQUEST_CODE = "FRAGMENT_REQUEST_CODE";
    
    /**
     * Created in init, so it runs on the thread that ran init. The background is cleared only if
     * this fragment is still the current mode when the delayed message arrives.
     */
    private class HFFragmentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HF_CLEAR_BACKGROUND_MESSAGE_ID) {
                HFModeWidget w = HFModesManager.getCurrentMode();
                if (w != null && w.equals(HFModeFragment.this)) {
						HFModeFragment.this.cleanModeBackground();
                }
            }
        }
    }
    
    private final int HF_CLEAR_BACKGROUND_MESSAGE_ID = 2014112011;
	/**
	 * The root view returned by onCreateView; whether it is null tells init if setup has already
	 * run.
	 */
	private AbsoluteLayout mScrollView = null;
	private HFModeLoader mModeLoader = null;
	private boolean reEnterFlag = false;

	/**
	 * Top-level layers in load order; the lookup methods lock this Vector while scanning it.
	 */
	private Vector<HFLayerWidget> mLayers = null;
	private ArrayList<HFRadioButtonWidget> mRadioButtons = null;

	private HFMapActivity mContext = null;
	private HPWidgetEventArgument mEventArgs = null;
	private HFModeActivity.HFOnMessageInterface mOnMessageListener = null;

	private HFFragmentHandler mFragmentHandler = null;

	private HFWidgetStorage.HFModeStorage mModeData = null;
	
	private float mXScaleFactor = 1.0f;
	private float mYScaleFactor = 1.0f;
	private int mPendingTransition = 2;
	private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
	
	public HPSysEnv sysEnv = null;
	
	private HFFragmentResult mResult = null;
	private Intent mIntent = null;
	
	private boolean mIsContainMapView = false;
	private boolean mIsOptimized = false;
	/**
	 * The transition time in milliseconds that onResume uses to delay the background clear.
	 */
	private int mPendingTransitionTime = 500;
	private boolean mIsMenuMode = false;
	private boolean mIsStartedByAdd = false;
    private String mSingleTag = "";
	
	/**
	 * When true, reLayout rebuilds every top-level layer instead of re-laying the existing ones.
	 */
	public boolean isChangeOrationNeedRenewModeData = false;
	
	public boolean isAddToTask = true;
	/**
	 * Set through setResetLayoutOnResume and consumed by the next onResume or onReEnter.
	 */
	private boolean resetLayout = false;
	protected boolean shouldResetLayout = true;
	protected boolean checkLayoutOnResume = false;
	protected void resetLayout() {
	}
	protected void beforeResetLayout() {
	}
	public void setResetLayoutOnResume(boolean resetLayout) {
		this.resetLayout = resetLayout;
	}
	private HFAnalyticsStorage mAnalyticsStorage;
	/**
	 * Returns the mode data's veiled-effect byte, or 0 before the mode data exists.
	 */
	public byte isVeiledEffect() {
		if(mModeData != null){
			return mModeData.getB2VeiledEffect();
		}else{
			return 0;
		}		
	}
	
}
