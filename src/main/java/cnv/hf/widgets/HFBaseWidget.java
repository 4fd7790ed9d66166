/*
 * A base widget that wraps an Android view from HFBaseObject and configures it from an
 * HFBaseStorage record: alpha, default background, navigation orders and binder. Drawable
 * descriptions are turned into HFDrawableWidget objects using effect bit flags, where bit 1
 * selects a color and bit 2 a bitmap, and are then applied as view backgrounds or state lists.
 * Clicks go through an inner listener that only reacts for the mode the widget was registered in,
 * and drops repeat clicks using a timestamp that is static and so shared by every widget.
 * Animations are built by HFAnimationFactory and started on the wrapped view.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import cnv.hf.widgets.HFModesManager.HFOnLaunchDrawableInterface;
import cnv.hf.widgets.HFWidgetStorage.HFBaseStorage;
import cnv.hf.widgets.HFWidgetStorage.HFDrawableStorage;

public class HFBaseWidget extends HFBaseObject 
{
	/**
	 * Navigation orders are stored as short, so the int setters truncate: setOrder(40000) stores
	 * and later returns -25536.
	 */
	private short order;
	private short leftOrder;
	private short rightOrder;
	private short upOrder;
	private short downOrder;
	private long WidgetParent;
	private int binder;
	private HFDrawableWidget defaultDrawable;
	private HFOnWidgetClickInterface mOnClickListener;
	private HFOnWidgetDrawInterface mOnDrawListener;
	private HFOnWidgetDrawAfterInterface mOnDrawAfterListener;
	private HFOnWidgetLongClickInterface mOnLongClickListener;
	/**
	 * Zero or any negative value means onClick falls back to
	 * HFModesManager.getOnClickTimeInterval().
	 */
	private long onClickTimeInterval = 0;
	private boolean mVisible=true;
	/**
	 * Captured from the current mode when setOnClickListener wires the view, and compared against
	 * the current mode on every click.
	 */
	private int mModeId=0;
	/**
	 * Static, so the repeat-click window is global: a click on widget A followed within the
	 * interval by a click on widget B drops B's click.
	 */
	private static long backupOnClickTime ;	
	private short widgetAlpha;
	private boolean mQuickClickable=false;
	/**
	 * Created lazily on the first click that reaches a listener, then reused, with its fields
	 * overwritten on each click.
	 */
	private HFAnalyticsClickStorage mClickStorage;
	/**
	 * The super constructor runs first, so initBaseMembers can only apply a background if the view
	 * already exists by then. params must be an HFBaseStorage or null, because any other type
	 * fails the cast with a ClassCastException.
	 */
	public HFBaseWidget(Context context, Object params) 
	{
		super(context, params);
		initBaseMembers(params);
	}
	/**
	 * The low byte is read as red, the next as green and the third as blue, and alpha is forced
	 * opaque by Color.rgb. For example, 0x0000FF gives 0xFFFF0000, and the top byte is ignored.
	 */
	protected int convert2ARGB(int color) 
	{
		int rgbColor = 0x00000000;
		rgbColor = Color.rgb(color&0xFF, (color>>8)&0xFF, (color>>16)&0xFF);
		return rgbColor;
	}
	/**
	 * Returns null for null input. Color, filter, effect, render and size are always copied, but a
	 * bitmap is loaded only when effect bit 2 is set and the loader returns one.
	 */
	protected HFDrawableWidget convertDrawable(HFDrawableStorage drawableStorage) {
		HFDrawableWidget newWidget = null;
		if (drawableStorage != null) {
			newWidget = new HFDrawableWidget();
			if ((drawableStorage.getEffect()&2)==2) {
				Drawable bitmap = getDrawable(drawableStorage);
				if (bitmap != null) {
					// This overrides the widget-bound rectangle that getDrawable just set, so the
					// bitmap is positioned at the origin with the stored size.
					bitmap.setBounds(0, 0, drawableStorage.getWidth(), drawableStorage.getHeight());
					newWidget.setBitmap(bitmap);
				}
			}
			newWidget.setColor(drawableStorage.getColor());
			newWidget.setColorFilter(drawableStorage.getColorFilter());
			newWidget.setEffect(drawableStorage.getEffect());
			newWidget.setRender(drawableStorage.getRender());
			newWidget.setHeight(drawableStorage.getHeight());
			newWidget.setWidth(drawableStorage.getWidth());
		}
		return newWidget;
	}
	/**
	 * Delegates with resType -1 and radius 0, so no color or radius is drawn over the bitmap
	 * beyond what the effect bits request.
	 */
	protected HFDrawableWidget convertDynamicDrawable(HFDrawableStorage drawableStorage, boolean refresh, HFWidgetBound bound)
	{
		return convertDynamicDrawable(drawableStorage, refresh, bound, -1, 0);
	}
	/**
	 * Bitmap ids of zero or below leave the result without a bitmap. The widget bound is passed to
	 * HFDynamicDrawable only when refresh is true, otherwise null.
	 */
	protected HFDrawableWidget convertDynamicDrawable(HFDrawableStorage drawableStorage, boolean refresh, HFWidgetBound bound, int resType, int radius) {
		HFDrawableWidget newWidget = null;
		if (drawableStorage != null) {
			newWidget = new HFDrawableWidget();
			if ((drawableStorage.getEffect()&2)==2) {
				int bitmapId = drawableStorage.getBitmap();
				if (bitmapId > 0) {
					HFDynamicDrawable bitmap = new HFDynamicDrawable(this, bitmapId, resType, refresh, (refresh ? bound : null));
					bitmap.setBounds(0, 0, drawableStorage.getWidth(), drawableStorage.getHeight());
					newWidget.setBitmap(bitmap);
					// Both low bits must be set: effect 3 tints the dynamic bitmap with the stored
					// color and radius, while effect 2 draws the bitmap alone.
					if ((drawableStorage.getEffect()&3)==3) {
						bitmap.setDrawColor(drawableStorage.getColor());
						bitmap.setDrawRadius(radius);
					}
				}
			}
			newWidget.setColor(drawableStorage.getColor());
			newWidget.setColorFilter(drawableStorage.getColorFilter());
			newWidget.setEffect(drawableStorage.getEffect());
			newWidget.setRender(drawableStorage.getRender());
			newWidget.setHeight(drawableStorage.getHeight());
			newWidget.setWidth(drawableStorage.getWidth());
		}
		return newWidget;
	}
	/**
	 * Mirrors the single-resType version with an array of resource types, so a change to one body
	 * needs the same change in the other.
	 */
	protected HFDrawableWidget convertDynamicDrawable(HFDrawableStorage drawableStorage, boolean refresh, HFWidgetBound bound, int[] resTypes, int radius) {
		HFDrawableWidget newWidget = null;
		if (drawableStorage != null) {
			newWidget = new HFDrawableWidget();
			if ((drawableStorage.getEffect()&2)==2) {
				int bitmapId = drawableStorage.getBitmap();
				if (bitmapId > 0) {
					HFDynamicDrawable bitmap = new HFDynamicDrawable(this, bitmapId, resTypes, refresh, (refresh ? bound : null));
					bitmap.setBounds(0, 0, drawableStorage.getWidth(), drawableStorage.getHeight());
					newWidget.setBitmap(bitmap);
					if ((drawableStorage.getEffect()&3)==3) {
						bitmap.setDrawColor(drawableStorage.getColor());
						bitmap.setDrawRadius(radius);
					}
				}
			}
			newWidget.setColor(drawableStorage.getColor());
			newWidget.setColorFilter(drawableStorage.getColorFilter());
			newWidget.setEffect(drawableStorage.getEffect());
			newWidget.setRender(drawableStorage.getRender());
			newWidget.setHeight(drawableStorage.getHeight());
			newWidget.setWidth(drawableStorage.getWidth());
		}
		return newWidget;
	}
	/**
	 * Goes through the three-argument overload and so ends with resType -1, radius 0, no refresh
	 * and no bound.
	 */
	protected HFDrawableWidget convertDynamicDrawable(HFDrawableStorage drawableStorage)
	{
		return convertDynamicDrawable(drawableStorage, false, null);
	}
	protected HFDrawableWidget convertDynamicDrawable(HFDrawableStorage drawableStorage, int resType)
	{
		return convertDynamicDrawable(drawableStorage, false, null, resType, 0);
	}
	protected HFDrawableWidget convertDynamicDrawable(HFDrawableStorage drawableStorage, int[] resTypes)
	{
		return convertDynamicDrawable(drawableStorage, false, null, resTypes, 0);
	}
	protected HFDrawableWidget convertDynamicDrawable(HFDrawableStorage drawableStorage, int resType, int radius)
	{
		return convertDynamicDrawable(drawableStorage, false, null, resType, radius);
	}
	protected HFDrawableWidget convertDynamicDrawable(HFDrawableStorage drawableStorage, int[] resTypes, int radius)
	{
		return convertDynamicDrawable(drawableStorage, false, null, resTypes, radius);
	}
	/**
	 * Orders, alpha and binder are cast to short or int as they arrive. The default drawable is
	 * converted as a dynamic drawable without refresh, then applied immediately by
	 * setDefaultDrawable.
	 */
	private void initBaseMembers(Object params) {
		HFBaseStorage baseStorage = (HFBaseStorage)params;
		if(baseStorage != null)
		{
			this.setAlpha((short)baseStorage.getAlpha());
			this.setDefaultDrawable(convertDynamicDrawable(baseStorage.getDefaultDrawable()));
			this.setOrder((short)baseStorage.getOrder());
			this.setLeftOrder((short)baseStorage.getLeftOrder());
			this.setRightOrder((short)baseStorage.getRightOrder());
			this.setUpOrder((short)baseStorage.getUpOrder());
			this.setDownOrder((short)baseStorage.getDownOrder());
			this.setBinder(baseStorage.getBinder());
		}
	}
	public HFDrawableWidget getDefaultDrawable() {
		return defaultDrawable;
	}
	/**
	 * The field is always stored, but the background is only touched when a view exists. A bitmap
	 * wins if bit 2 is set and a bitmap is present, otherwise color is used if bit 1 is set.
	 * Effect 3 with no bitmap therefore falls back to color, and effect 0 leaves the background
	 * unchanged.
	 */
	public void setDefaultDrawable(HFDrawableWidget defaultDrawable) {
		this.defaultDrawable = defaultDrawable;
		if(getObject() != null && defaultDrawable != null)
		{
			if((defaultDrawable.getEffect() & 2) == 2 && defaultDrawable.getBitmap() != null)
			{
				// Skips re-assigning when the view already holds this exact drawable instance.
				if(getObject().getBackground() != defaultDrawable.getBitmap())
					getObject().setBackgroundDrawable(defaultDrawable.getBitmap());
			}
			else if((defaultDrawable.getEffect() & 1) == 1)
			{
				getObject().setBackgroundColor(defaultDrawable.getColor());
			}
		}
	}
	
	// drawType 1 = color, 2 = bitmap resource
	private Drawable CreateStateDrawable(int drawType, int value){
		// Any other type returns null. For focused or pressed, this means no state list is built,
		// while a null disabled drawable only omits that state.
		if (drawType == 1) {
			 return new ColorDrawable(value);  
		}else if (drawType == 2) {
			return new HFDynamicDrawable(this,value,false,null); 
		}
		return null;
	}
    /**
     * The default entry comes from the default drawable, compared by equality with single effect
     * constants. An effect matching none of them, or a bitmap effect with no bitmap, leaves
     * defaultDraw null, and the background is then set to null.
     */
    public void setStateDrawable(
    		int focusedDrawType,int focusedValue,
    		int pressedDrawType,int pressedValue,
    		int disableDrawType,int disableValue){
    	Drawable defaultDraw=null;
    	HFDrawableWidget drawableWidget = getDefaultDrawable();    	
		if (drawableWidget == null) {
			defaultDraw= new ColorDrawable(Color.TRANSPARENT);
		}else if (drawableWidget.getEffect()==HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Color) {
			defaultDraw= new ColorDrawable(drawableWidget.getColor());
		}else if (drawableWidget.getEffect()==HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap) {
			defaultDraw= drawableWidget.getBitmap();
		}else if (drawableWidget.getEffect()==HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Nothing) {
			defaultDraw= new ColorDrawable(Color.TRANSPARENT);
		}
		Drawable focusedDraw=CreateStateDrawable(focusedDrawType, focusedValue);
		Drawable pressedDraw=CreateStateDrawable(pressedDrawType, pressedValue);
		Drawable disableDraw=CreateStateDrawable(disableDrawType, disableValue);

		StateListDrawable stateDrawable = null;  
		// StateListDrawable uses the first entry whose states match, so a view that is both
		// focused and pressed shows the focused drawable. The enabled default comes last so that
		// it only applies when neither focus nor press matched.
		if (defaultDraw!=null&&focusedDraw!=null&&pressedDraw!=null) {
			stateDrawable=new  StateListDrawable() ;
			stateDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDraw);
			stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDraw);
			if (disableDraw!=null) {
				stateDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDraw);  				
			}
			stateDrawable.addState(new int[]{android.R.attr.state_enabled}, defaultDraw); 
		}
    	// A null stateDrawable here removes the view's background.
    	getObject().setBackgroundDrawable(stateDrawable);
    }
    
    /**
     * An unrecognized default type falls back to transparent, so unlike the other overload only a
     * missing focused or pressed drawable clears the background.
     */
    public void setStateDrawable(
    		int defaultDrawType,int defaultValue,
    		int focusedDrawType,int focusedValue,
    		int pressedDrawType,int pressedValue,
    		int disableDrawType,int disableValue){
    	Drawable defaultDraw=CreateStateDrawable(defaultDrawType, defaultValue);
    	if (defaultDraw==null) {
    		defaultDraw= new ColorDrawable(Color.TRANSPARENT);
		}
		Drawable focusedDraw=CreateStateDrawable(focusedDrawType, focusedValue);
		Drawable pressedDraw=CreateStateDrawable(pressedDrawType, pressedValue);
		Drawable disableDraw=CreateStateDrawable(disableDrawType, disableValue);

		StateListDrawable stateDrawable = null;  
		if (defaultDraw!=null&&focusedDraw!=null&&pressedDraw!=null) {
			stateDrawable=new  StateListDrawable() ;
			stateDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDraw);
			stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDraw);
			if (disableDraw!=null) {
				stateDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDraw);  				
			}
			stateDrawable.addState(new int[]{android.R.attr.state_enabled}, defaultDraw); 
		}
    	getObject().setBackgroundDrawable(stateDrawable);
    }
    
	public long getParent() 
	{
		return WidgetParent;
	}
	public void setParent(long parent) 
	{
		this.WidgetParent = parent;
	}
	public int getAlpha() 
	{
		return widgetAlpha;
	}
	/**
	 * Stored as a short only; nothing here pushes this alpha to the view.
	 */
	public void setAlpha(int alpha) 
	{
		this.widgetAlpha = (short)alpha;
	}
	public int getModeId() {
		return mModeId;
	}
	public void setModeId(int modeId) {
		this.mModeId = modeId;
	}
	/**
	 * Returns the launch listener's drawable whenever a listener exists and the bitmap id is
	 * positive, even if that drawable is null. The color fallback only runs when there is no
	 * listener or no id. Bounds are inclusive, for example left 10 and width 100 give right 109.
	 */
	private Drawable getDrawable(Context context, HFDrawableStorage drawableStorage)
	{
		if(drawableStorage != null)
		{
			int bitmap = drawableStorage.getBitmap();
			HFOnLaunchDrawableInterface listener = HFModesManager.getOnLaunchDrawableListener();
			if(listener != null && bitmap > 0)
			{
				Drawable bit = listener.OnLaunchDrawable(bitmap);
				HFWidgetBound bound = getBound();
				if(bit != null && bound != null)
					bit.setBounds(bound.getLeft(), bound.getTop(), bound.getLeft()+bound.getWidth()-1, bound.getTop()+bound.getHeight()-1);
				return bit;
			}
			else if((drawableStorage.getEffect() & 1) == 1)
			{
				Drawable bit = new ColorDrawable(drawableStorage.getColor());
				HFWidgetBound bound = getBound();
				if(bound != null)
					bit.setBounds(bound.getLeft(), bound.getTop(), bound.getLeft()+bound.getWidth()-1, bound.getTop()+bound.getHeight()-1);
				return bit;
			}
		}
		return null;
	}
	/**
	 * Needs the wrapped view to exist, since its context is read without a null check.
	 */
	protected Drawable getDrawable(HFDrawableStorage drawableStorage)
	{
		return getDrawable(getObject().getContext(), drawableStorage);
	}
	protected Drawable getDrawable(HFDrawableWidget drawableWidget)
	{
		return getDrawable(drawableWidget, 0);
	}
	/**
	 * The bitmap bit wins, and its bitmap may be null. For a color, a positive radius yields an
	 * HFCircleColorDrawable instead of a plain ColorDrawable.
	 */
	protected Drawable getDrawable(HFDrawableWidget drawableWidget, int radius) {
		if (drawableWidget != null) {
			if ((drawableWidget.getEffect()&2)==2) {
				return drawableWidget.getBitmap();
			} else if ((drawableWidget.getEffect()&1)==1) {
				return (radius > 0 ? new HFCircleColorDrawable(drawableWidget.getColor(), radius) : new ColorDrawable(drawableWidget.getColor()));
			}
		}
		return null;
	}
	public HFOnWidgetClickInterface getOnClickListener() 
	{
		return mOnClickListener;
	}
	/**
	 * The mode id is captured at the time of the call. The listener is still stored without a
	 * view, but then nothing is wired and the mode is not captured. Each call installs a new view
	 * listener.
	 */
	public void setOnClickListener(HFOnWidgetClickInterface listener) 
	{
		mOnClickListener = listener;
		if(getObject() != null)
		{
			mModeId=HFModesManager.getCurrentMode().getModeId();			
			getObject().setOnClickListener(new HFOnClickeListener(this));
		}
		
	}
	public HFOnWidgetLongClickInterface getOnLongClickListener() 
	{
		return mOnLongClickListener;
	}
	/**
	 * Stores the listener and, when a view exists, wires a fresh HFOnLongClickeListener; there is
	 * no mode check or repeat filter on this path.
	 */
	public void setOnLongClickListener(HFOnWidgetLongClickInterface listener) 
	{
		mOnLongClickListener = listener;
		if(getObject() != null)
			getObject().setOnLongClickListener(new HFOnLongClickeListener(this));
	}
	public Object getTag() 
	{
		return getObject().getTag();
	}
	public void setTag(Object obj) 
	{
		getObject().setTag(obj);
	}
	
	/**
	 * Reports false whenever no view is wrapped.
	 */
	public boolean getEnabled()
	{
		if(getObject()!=null)
			return getObject().isEnabled();
		return false;
	}
	public void setEnabled(boolean enable)
	{
		if(getObject()!=null)
			getObject().setEnabled(enable);
	}
	
	/**
	 * An inner class, so it reads mModeId, the interval, mQuickClickable and mClickStorage from
	 * the enclosing widget, while the listener comes from mWidget. setOnClickListener passes this,
	 * so both refer to the same widget.
	 */
	protected class HFOnClickeListener implements View.OnClickListener
	{
		private HFBaseWidget mWidget = null;
		
		public HFOnClickeListener( HFBaseWidget widget)	{
			mWidget = widget;
		}
				
		@Override
		public void onClick(final View v) 
		{
			if (v==null){
				return ;
			}
			Context context=v.getContext();
			if (context==null){
				return ;
			}
				
			//only widgets of the current mode (or with the slide menu on its first screen) handle clicks
			HFSlideMenu menu = HFModesManager.getCurrentMode().getSlideMenu();			
			// Passes when the widget's captured mode is current, or when the slide menu shows
			// screen 0; otherwise it returns without calling or reporting anything.
			if ((mWidget!=null&&mModeId==HFModesManager.getCurrentMode().getModeId())||menu.getCurrentScreen()==0) {
			}else return;
			HFOnWidgetClickInterface listener = mWidget.getOnClickListener();
			if(listener != null)
			{
				// This local shadows the field and holds the click start time, used both for the
				// repeat check and for the analytics cost.
				long onClickTimeInterval = System
						.currentTimeMillis();
				long interval = HFBaseWidget.this
						.onClickTimeInterval;
				if (interval <= 0)
					interval = HFModesManager.getOnClickTimeInterval();
				if (mClickStorage==null) {
					mClickStorage=new HFAnalyticsClickStorage();
				}
				if (HFModesManager.getCurrentMode()!=null) {
					mClickStorage.setModeName(HFModesManager.getCurrentMode().getName());
				}
				// ignore repeated clicks within the interval unless quick clicks are allowed
				if (Math
						.abs(onClickTimeInterval
								- backupOnClickTime) > interval
						|| mQuickClickable) {
					listener.onClick(mWidget);
					// After the listener runs, edit widgets clear the global reset-layout flag and
					// all other widgets set it.
					if (mWidget instanceof HFEditWidget) {
						HFModesManager.resetLayoutOnCurrentMode = false;
					} else {
						HFModesManager.resetLayoutOnCurrentMode = true;
					}

					// The timestamp is taken after the listener returns, so a slow listener
					// extends the window for the next click.
					backupOnClickTime = System.currentTimeMillis();
				}
				//for analytics
				if (HFModesManager.getAnalyticsListener()!=null) {
					mClickStorage.setWidgetName(getName());
					mClickStorage.setCostTime(System.currentTimeMillis()-onClickTimeInterval);
					HFModesManager.getAnalyticsListener().onGetClickMsg(mClickStorage);
				}
				
			}
		}

	}
	/**
	 * Returning true when a listener exists marks the long click as consumed, so Android does not
	 * follow it with a normal click.
	 */
	protected class HFOnLongClickeListener implements View.OnLongClickListener
	{
		private HFBaseWidget mWidget = null;
		
		public HFOnLongClickeListener( HFBaseWidget widget)
		{
			mWidget = widget;
		}
				
		@Override
		public boolean onLongClick(View view) 
		{
			boolean value = false;
			HFOnWidgetLongClickInterface listener = null;
			if(mWidget != null)
			{
				listener = mWidget.getOnLongClickListener();
				if(listener != null)
				{
					listener.onLongClick(mWidget);
					value = true;
				}
			}
			return value;
		}

	}
	/**
	 * Reads the real view state when a view exists, otherwise the cached flag.
	 */
	public boolean getVisible() {
		if(getObject() != null)
		{
			return getObject().getVisibility() == View.VISIBLE;
		}
		return mVisible;
	}
	/**
	 * Hiding uses INVISIBLE rather than GONE, so the view keeps its layout space.
	 */
	public void setVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.INVISIBLE;
		if(getObject() != null)
		{
			getObject().setVisibility(visibility);
		}
		mVisible = visible;
	}
	/**
	 * Accepts any View visibility constant; both GONE and INVISIBLE record the cached flag as
	 * false.
	 */
	public void setVisibility(int visibility) {
		if(getObject() != null)
		{
			getObject().setVisibility(visibility);
		}
		mVisible = visibility == View.VISIBLE;
	}
	public void update()
	{
		View obj = getObject();
		if(obj != null)
			obj.invalidate();
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = (short)order;
	}
	public int getLeftOrder() {
		return leftOrder;
	}
	public void setLeftOrder(int leftOrder) {
		this.leftOrder = (short)leftOrder;
	}
	public int getRightOrder() {
		return rightOrder;
	}
	public void setRightOrder(int rightOrder) {
		this.rightOrder = (short)rightOrder;
	}
	public int getUpOrder() {
		return upOrder;
	}
	public void setUpOrder(int upOrder) {
		this.upOrder = (short)upOrder;
	}
	public int getDownOrder() {
		return downOrder;
	}
	public void setDownOrder(int downOrder) {
		this.downOrder = (short)downOrder;
	}
	/**
	 * Only copies the bound from the storage or other widget and always returns 0.
	 */
	protected int changeOrientation(HFBaseStorage baseStorage)
	{
		if(baseStorage != null)
			setBound(baseStorage.getBound());
		return 0;
	}
	protected int changeOrientation(HFBaseWidget baseWidget)
	{
		if(baseWidget != null)
			setBound(baseWidget.getBound());
		return 0;
	}
	public HFOnWidgetDrawInterface getOnDrawListener() {
		return mOnDrawListener;
	}
	public void setOnDrawListener(HFOnWidgetDrawInterface onDrawListener) {
		this.mOnDrawListener = onDrawListener;
	}
	public HFOnWidgetDrawAfterInterface getOnDrawAfterListener() {
		return mOnDrawAfterListener;
	}
	public void setOnDrawAfterListener(HFOnWidgetDrawAfterInterface onDrawAfterListener) {
		this.mOnDrawAfterListener = onDrawAfterListener;
	}
	/**
	 * Each animation is built by the factory and started on the view without a null check, so the
	 * view must exist.
	 */
	public void startTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long durationMillis, Interpolator interpolator, Animation.AnimationListener listener)
	{
		TranslateAnimation animation = HFAnimationFactory.getTranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta, durationMillis, interpolator, listener);
		getObject().startAnimation(animation);
	}
	public void startScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY, long durationMillis, Interpolator interpolator, Animation.AnimationListener listener)
	{
		ScaleAnimation animation = HFAnimationFactory.getScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY, durationMillis, interpolator, listener);
		getObject().startAnimation(animation);
	}
	public void startAlphaAnimation(float fromAlpha, float toAlpha, long durationMillis, Interpolator interpolator, Animation.AnimationListener listener)
	{
		AlphaAnimation animation = HFAnimationFactory.getAlphaAnimation(fromAlpha, toAlpha, durationMillis, interpolator, listener);
		getObject().startAnimation(animation);
	}
	public void startRotateAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY, long durationMillis, Interpolator interpolator, Animation.AnimationListener listener)
	{
		RotateAnimation animation = HFAnimationFactory.getRotateAnimation(fromDegrees, toDegrees, pivotX, pivotY, durationMillis, interpolator, listener);
		getObject().startAnimation(animation);
	}
	public long getOnClickTimeInterval() {
		return onClickTimeInterval;
	}
	public void setOnClickTimeInterval(long onClickTimeInterval) {
		this.onClickTimeInterval = onClickTimeInterval;
	}
	public int getBinder() {
		return binder;
	}
	public void setBinder(int binder) {
		this.binder = binder;
	}
	/**
	 * Invalidates after changing selection so the view redraws with any selected-state drawable.
	 */
	public void setSelected(boolean isSelected)
	{
		if(getObject() != null)
		{
			getObject().setSelected(isSelected);
			getObject().invalidate();
		}
	}
	/**
	 * When enabled, clicks bypass the repeat window but still update the shared timestamp, which
	 * can delay clicks on other widgets.
	 */
	public void setQuickClickable(boolean enable)
	{
		mQuickClickable = enable;
	}
	/**
	 * Callbacks receive the wrapping widget rather than the Android view.
	 */
	public static interface HFOnWidgetClickInterface
	{
		public void onClick(HFBaseWidget widget);
	}
	public static interface HFOnWidgetLongClickInterface
	{
		public void onLongClick(HFBaseWidget widget);
	}
	public static interface HFOnWidgetDrawInterface
	{
		public boolean onDraw(HFBaseWidget widget, Canvas canvas);
	}
	public static interface HFOnWidgetDrawAfterInterface
	{
		public boolean onDrawAfter(HFBaseWidget widget, Canvas canvas);
	}
}
