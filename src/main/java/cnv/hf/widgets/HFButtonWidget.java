/*
 * Wraps a platform Button so a layout-driven widget can show per-state backgrounds and, when it
 * has a binder, paint a bound image list's image over itself. Each setter for the default, focus,
 * click or disable drawable rebuilds a StateListDrawable and installs it as the view's background.
 * The inner button filters touches through two static fields shared by every instance: one holds
 * the button currently pressed, the other the time of the last release. As a result only one
 * button can be pressed at a time, and taps too close together are dropped. While a bound image
 * list is visible, the state-colour setters feed that list instead of the parent.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 按钮组件
 */
public class HFButtonWidget extends HFTextItem{
	
	//绑定列表框或者数值类控件 
	private HFImageListWidget binderImageListWidget = null;
	
	/**
	 * Any of these may be null. getBackGroundListDrawable then falls back: click uses the default
	 * drawable, focus uses click, and the disabled state is left out.
	 */
	protected HFDrawableWidget focusDrawable = null;
	protected HFDrawableWidget clickDrawable = null;	
	protected HFDrawableWidget disableDrawable = null;
	
	private int defaultColor = 0;
	
	public HFDrawableWidget getFocusDrawable() {
		return focusDrawable;
	}
	
	/**
	 * Each of the three setters rebuilds and reinstalls the whole background, so setting all three
	 * in a row rebuilds it three times.
	 */
	public void setFocusDrawable(HFDrawableWidget focusDrawable) {
		this.focusDrawable = focusDrawable;
		
		setStateDrawable();
	}
    
	public HFDrawableWidget getClickDrawable() {
		return clickDrawable;
	}
	
	public void setClickDrawable(HFDrawableWidget clickDrawable) {
		this.clickDrawable = clickDrawable;
		
		setStateDrawable();
	}
	
	public HFDrawableWidget getDisableDrawable() {
		return disableDrawable;
	}
	
	public void setDisableDrawable(HFDrawableWidget disableDrawable) {
		this.disableDrawable = disableDrawable;
		
		setStateDrawable();
	}
	
	/**
	 * Platform button that does the touch gating and bound-image drawing. mHolder must be set
	 * through setHolder before the first draw, because onDraw calls through it.
	 */
	protected class HFButton extends Button {
		private HFButtonWidget mHolder = null;
		public HFButton(Context context) {
			super(context);
		}

		public HFButton(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		public HFButton(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {   
		    // ACTION_MASK strips the pointer index bits, so secondary-pointer events compare
		    // against the plain action codes.
		    int action = event.getAction()&MotionEvent.ACTION_MASK;   
		    // An interval of zero or less means there is no local setting, so the app-wide
		    // interval from HFModesManager is used instead.
		    long onClickTimeInterval = getOnClickTimeInterval();
			if( onClickTimeInterval <= 0){
				onClickTimeInterval = HFModesManager.getOnClickTimeInterval();
			}
		    
			// 另一个按钮正处于按下状态时忽略本次触摸
			if( mPressButton != null && mPressButton != this )
		    	return true;
			
			// 距离上次抬起的时间过短时忽略，防止重复点击
			if( mPressButton == null && Math.abs(System.currentTimeMillis() - backupOnClickTime) < onClickTimeInterval){
		    	// Returning true consumes the event without passing it to Button, so no press
		    	// state or click results. Example: with an interval of 500 ms and the last release
		    	// at t=1000, a touch at t=1300 gives 300 < 500 and is dropped, while one at t=1600
		    	// passes.
		    	return true;
			}
				
	        // A down event claims the shared lock. While the lock is held, touches on any other
	        // button are swallowed by the check above.
	        if( action == MotionEvent.ACTION_DOWN )
	        	mPressButton = this;
	        	
	        if( action == MotionEvent.ACTION_UP ){
	        	// A release stamps the time used for debouncing and frees the lock. The up event
	        	// still reaches Button below, so the click fires.
	        	backupOnClickTime = System.currentTimeMillis();
	        	mPressButton = null;
			}
	        // CANCEL also frees the lock, so an intercepted touch does not block other buttons.
	        if( action == MotionEvent.ACTION_CANCEL && mPressButton == this )
	        	mPressButton = null;
		        
	        return super.onTouchEvent(event); 
		}
		
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// A button removed while pressed never sees its up event. The lock is cleared here,
			// otherwise every other button would stay blocked.
			if( mPressButton == this )
				mPressButton = null;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// Only buttons with a binder draw the bound list's image on top of their own content.
			// Nothing is drawn if the list is missing, hidden or has no drawable.
			if(mHolder.getBinder() > 0){
				Drawable drawable = null; 
				HFImageListWidget binderListWidget = mHolder.getBinderImageListWidget(); 
				if(binderListWidget == null || !binderListWidget.getVisible()){
					return;
				}
				drawable = binderListWidget.getImageListDrawable();
				if(drawable == null){	return;			}
					
				// 绑定的图片列表相对于按钮自身的位置
				HFWidgetBound bound = binderListWidget.getBound();
				HFWidgetBound srcRect = mHolder.getBound();
				// Converts the list's bound into the button's own coordinates. Example: a list at
				// (120,40) sized 60x30 and a button at (100,30) give bounds (20,10,80,40).
				int left = bound.getLeft() - srcRect.getLeft(), top = bound.getTop() - srcRect.getTop();
				int right = left + bound.getWidth(), bottom = top + bound.getHeight();
				// Copying the button's drawable state lets a state-list image show its pressed or
				// focused variant together with the button.
				drawable.setState(getDrawableState());
				drawable.setBounds(left, top, right, bottom );
				canvas.save();
				// Offsets the canvas by the scroll position so the image is placed relative to the
				// visible view rather than the scrolled content.
				canvas.translate(getScrollX(), getScrollY());			
				drawable.draw(canvas);	
				canvas.restore();
			}
			
		}
		
		protected HFButtonWidget getHolder() {
			return mHolder;
		}

		protected void setHolder(HFButtonWidget holder) {
			this.mHolder = holder;
		}
		
	}
	
	
	public HFButtonWidget(Context context, Object laysOrStorage){
		super(context, laysOrStorage);
		initButtonMembers(laysOrStorage);
	}
	
	@Override
	protected void setHolder(Context context, Object laysOrStorage) {
		// The new HFButton is linked back to this widget so its onDraw can reach the binder
		// setting and the bound list.
		HFButton button = new HFButton(context);
		button.setHolder(this);
		setObject(button);
	}
	
	private void initButtonMembers(Object laysOrStorage){
		// laysOrStorage must be an HFButtonStorage or null; null leaves all three state drawables
		// unset.
		HFWidgetStorage.HFButtonStorage btnStorage = (HFWidgetStorage.HFButtonStorage)laysOrStorage;
		if( btnStorage != null ){
		    // The click drawable gets the focus and default bitmaps as alternates, and the focus
		    // drawable below gets the click and default ones. The disable drawable gets no
		    // alternates and no radius.
		    int[] altDrawables = new int[]{ btnStorage.getFocusDrawable().getBitmap(),
					btnStorage.getDefaultDrawable().getBitmap()};
			setClickDrawable( convertDynamicDrawable(btnStorage.getClickDrawable(),altDrawables,btnStorage.getRadius() ) );
		
			altDrawables = new int[]{ btnStorage.getClickDrawable().getBitmap(), 
					btnStorage.getDefaultDrawable().getBitmap()};
			setFocusDrawable( convertDynamicDrawable( btnStorage.getFocusDrawable() ,altDrawables, btnStorage.getRadius()) );

			setDisableDrawable( 
				convertDynamicDrawable(btnStorage.getDisableDrawable() ) );
		}
			
	}
	
	@Override
	public void setDefaultDrawable(HFDrawableWidget drawable){
		super.setDefaultDrawable(drawable);
		// The default drawable is the normal state and also the fallback for click and focus, so
		// the background is rebuilt.
		setStateDrawable();
	}
	
	/**
	 * For the colour effect the value is an ARGB colour; for the bitmap effect it is an id
	 * resolved by HFModesManager. Every other effect code, including both and nothing, yields
	 * null.
	 */
	private Drawable CreateStateDrawable(int nDrawableEffect , int nBitmap)
	{
		if( nDrawableEffect == HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Color){
			return new ColorDrawable(nBitmap);
		}else if( nDrawableEffect == HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap){
			return HFModesManager.getDrawable(nBitmap);
		}
		return null;
	}
	
	@Override
	public void setStateDrawable(int nNormalDrawableEffect ,int nNormalColor,
			int nAlarmDrawableEffet,int nAlarmColor,
			int nPressDrawableEffet, int nPressColor,
			int nDisableDrawableEffect, int nDisableColor){
		// With a visible bound list, the four state drawables go to that list and the button is
		// invalidated so onDraw repaints it. Otherwise the parent handles the states.
		HFImageListWidget binderListWidget = getBinderImageListWidget(); 
		if(  binderListWidget != null && binderListWidget.getVisible() ){
			binderListWidget.resetStateListDrawable(
					CreateStateDrawable(nNormalDrawableEffect,nNormalColor ), 
					CreateStateDrawable(nAlarmDrawableEffet , nAlarmColor),
					CreateStateDrawable(nPressDrawableEffet , nPressColor),
					CreateStateDrawable(nDisableDrawableEffect, nDisableColor) );
			getObject().invalidate();
			Log.i("SL", "btn setStateDrawable");
			return;
		}
		super.setStateDrawable(nNormalDrawableEffect ,nNormalColor,
				nAlarmDrawableEffet,nAlarmColor,
				nPressDrawableEffet, nPressColor,
				nDisableDrawableEffect, nDisableColor);
	}
	
	@Override
	public void setStateDrawable(int nAlarmDrawableEffet,int nAlarmColor,
			int nPressDrawableEffet, int nPressColor,
			int nDisableDrawableEffect, int nDisableColor){
		HFImageListWidget binderListWidget = getBinderImageListWidget(); 
		if(  binderListWidget != null && binderListWidget.getVisible() ){
			Drawable normalDrawable = null; 
			// This variant takes the normal state from the default drawable rather than from
			// arguments. A colour becomes a ColorDrawable, a bitmap is used as stored and nothing
			// becomes transparent; any other effect leaves it null.
			HFDrawableWidget NormalDawableWidget = this.getDefaultDrawable();
			if( NormalDawableWidget.getEffect() == HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Color ){
				normalDrawable = new ColorDrawable(NormalDawableWidget.getColor());	
			}else if( NormalDawableWidget.getEffect() == HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap ){
				normalDrawable = NormalDawableWidget.getBitmap();
			}else if( NormalDawableWidget.getEffect() == HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Nothing ){
				normalDrawable = new ColorDrawable(0);	
			}
			
			binderListWidget.resetStateListDrawable(normalDrawable, 
					CreateStateDrawable(nAlarmDrawableEffet , nAlarmColor),
					CreateStateDrawable(nPressDrawableEffet , nPressColor),
					CreateStateDrawable(nDisableDrawableEffect, nDisableColor) );
			getObject().invalidate();
			Log.i("SL", "btn setStateDrawable");
			return;
		}
		super.setStateDrawable(nAlarmDrawableEffet,nAlarmColor,
				nPressDrawableEffet, nPressColor,
				nDisableDrawableEffect, nDisableColor);
	}
		

	
	/**
	 * Missing normal becomes transparent, missing click reuses normal, and missing focus reuses
	 * click. So with only a default drawable set, all three states look the same.
	 */
	public StateListDrawable getBackGroundListDrawable(){
		int radius = getRadius();
		Drawable normalDrawable = getDrawable(getDefaultDrawable(),radius);
		Drawable focusDrawable = getDrawable(getFocusDrawable(),radius);
		Drawable clickDrawable = getDrawable(getClickDrawable(),radius);
		Drawable disableDrawable = getDrawable(getDisableDrawable(),radius);
		if( normalDrawable == null ){
			normalDrawable = new ColorDrawable(0);
		}

		boolean haveBind = getBinder() > 0;
		String text = this.getText().toString();
		boolean haveText = !TextUtils.isEmpty(text);
		
		if( clickDrawable == null ){
			clickDrawable = normalDrawable;
		}
		if( focusDrawable == null ){
			focusDrawable = clickDrawable;
		}
		
		StateListDrawable drawable = null;
		if( normalDrawable != null && focusDrawable != null && clickDrawable != null ){
			
			drawable = new StateListDrawable();
			// StateListDrawable picks the first entry whose states match, so order matters. A
			// focused button that is also pressed shows the focus drawable. Disabled must precede
			// the enabled catch-all, and selected is added only without a binder.
			drawable.addState(new int[]{ android.R.attr.state_focused }, focusDrawable );
			drawable.addState(new int[]{ android.R.attr.state_pressed }, clickDrawable );
			if( !haveBind ){
				drawable.addState(new int[]{ android.R.attr.state_selected }, focusDrawable );  
			}
			if( disableDrawable != null){
				drawable.addState(new int[]{ - android.R.attr.state_enabled }, disableDrawable );  
			}
			drawable.addState(new int[]{ android.R.attr.state_enabled }, normalDrawable );  
		}
		return drawable;
	}
	
	public StateListDrawable getBackGroundListDrawable(int backgroundColor){
		int radius = getRadius();
		Drawable normalDrawable = null;
		// The value -1 means no override, so the normal state comes from the default drawable. Any
		// other value is used as a solid ARGB colour; the rest matches the no-argument version.
		if( backgroundColor == -1 ){
			normalDrawable = getDrawable(getDefaultDrawable(),radius);
		}else{
			normalDrawable = new ColorDrawable(backgroundColor);	
		}
		Drawable focusDrawable = getDrawable(getFocusDrawable(),radius);
		Drawable clickDrawable = getDrawable(getClickDrawable(),radius);
		Drawable disableDrawable = getDrawable(getDisableDrawable(),radius);
		if( normalDrawable == null ){
			normalDrawable = new ColorDrawable(0);
		}
			
		boolean haveBind = getBinder() > 0;
		
		if( clickDrawable == null ){
			clickDrawable = normalDrawable;
		}
		if( focusDrawable == null ){
			focusDrawable = clickDrawable;
		}
		
		StateListDrawable drawable = null;
		if( normalDrawable != null && focusDrawable != null && clickDrawable != null ){
			
			drawable = new StateListDrawable();
			drawable.addState(new int[]{ android.R.attr.state_focused }, focusDrawable );
			drawable.addState(new int[]{ android.R.attr.state_pressed }, clickDrawable );
			if( !haveBind ){
				drawable.addState(new int[]{ android.R.attr.state_selected }, focusDrawable );  
			}
			if( disableDrawable != null){
				drawable.addState(new int[]{ - android.R.attr.state_enabled }, disableDrawable );  
			}
			drawable.addState(new int[]{ android.R.attr.state_enabled }, normalDrawable );  
		}
		return drawable;
	}
	
	private void setStateDrawable(){
		StateListDrawable drawable = getBackGroundListDrawable();
		if( drawable != null  )
			getObject().setBackgroundDrawable(drawable);  
	}
	
	public void setOnClickListener(View.OnClickListener l){
		getObject().setOnClickListener(l);
	}
	
	public HFImageListWidget getBinderImageListWidget(){
		return binderImageListWidget;
	}
	
	public void setBinderImageListWidget( HFImageListWidget binderListWidget ){
		this.binderImageListWidget = binderListWidget;
	}
	
	public void setClickCoverDrawable(Drawable drawable){
		// Only acts when the click drawable holds an HFDynamicDrawable; in any other case the call
		// does nothing. The cover is set on that drawable and the background is rebuilt so the
		// change shows.
		if( clickDrawable == null ){
			return;
		}
		Drawable dynamicDrawable = clickDrawable.getBitmap();
		if( dynamicDrawable == null || !(dynamicDrawable instanceof HFDynamicDrawable) ){
			return;
		}
		((HFDynamicDrawable)dynamicDrawable).setClickCoverDrawable(drawable);
		clickDrawable.setBitmap(dynamicDrawable);
		setStateDrawable();
	}

	/**
	 * Shifts the bound list up and left by dx and dy; a coordinate not larger than its shift drops
	 * to 0 instead. Example: left 80 with dx 50 gives 30, and left 30 with dx 50 gives 0.
	 */
	public void moveImageList(int dx, int dy) {
		if( getBinder() <= 0 )
			return;
		
		HFImageListWidget binderListWidget = getBinderImageListWidget(); 
		if(  binderListWidget != null && binderListWidget.getVisible() ){
			Drawable drawable = binderListWidget.getImageListDrawable();
			if( drawable == null )
				return;
			HFWidgetBound bound = binderListWidget.getBound();
			if( bound != null ){
				bound.setLeft(bound.getLeft() > dx ? bound.getLeft() - dx : 0 );
				bound.setTop(bound.getTop() > dy ? bound.getTop() - dy : 0 );
				// The bound object is changed in place, then passed back through setBound so the
				// list applies the new position.
				binderListWidget.setBound(bound);
				return;
			}
		}
		
	}
	
    // 防止重复点击：上次抬起的时间与当前按下的按钮
    private static long backupOnClickTime = 0;
    /**
     * Static, so one lock and one release time cover every button instance.
     */
    protected static Button mPressButton = null;
}
