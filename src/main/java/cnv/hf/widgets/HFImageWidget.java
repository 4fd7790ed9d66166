/*
 * Shows one stored image in an ImageView subclass whose drawing can be replaced or extended by
 * listeners held on the owning widget. The constructor picks a drawable from the storage,
 * preferring its bitmap and otherwise a plain or rounded colour fill. It then clears the default
 * drawable and the view background.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HFImageWidget extends HFBaseWidget{

	/**
	 * Keeps a back reference to its widget so onDraw can reach the widget's draw listeners.
	 */
	protected class HFImageView extends ImageView{

		private HFImageWidget mHolder = null;
		
		public HFImageView(Context context) {
			super(context);		
		}

		public HFImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public HFImageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		@Override
		protected void onDraw(Canvas canvas) {
			final HFImageWidget holder = getHolder();
			if (holder != null){
				/*
				 * 绑定对象
				 */
				HFOnWidgetDrawInterface tOnDrawInterface =
						holder.getOnDrawListener();
				// A listener returning true replaces the whole drawing, so neither the image nor
				// the after-draw listener runs; an exception is swallowed and drawing goes on as
				// if it had returned false.
				if (tOnDrawInterface != null){
					try{
						if (tOnDrawInterface.onDraw(holder, canvas)){
							return;
						}
					}
					catch (Exception e){
					
					}					
				}
			}
			
			super.onDraw(canvas);
						
			if (holder != null){
				/*
				 * 绑定对象
				 */
				HFOnWidgetDrawAfterInterface tOnDrawAfterInterface =
						holder.getOnDrawAfterListener();
				// Draws on top of the finished image; its exceptions are swallowed too.
				if (tOnDrawAfterInterface != null){
					try{
						tOnDrawAfterInterface.onDrawAfter(holder, canvas);
					}
					catch (Exception e){
					
					}					
				}
			}
			
		}
		protected HFImageWidget getHolder() {
			return this.mHolder;
		}
		protected void setHolder(HFImageWidget holder) {
			this.mHolder = holder;
		}

	}
	
	public HFImageWidget(Context context, Object tBase) {
		super(context, tBase);
		initImageMembers(tBase);		
	}
	
    protected void setHolder(Context context, Object tBase) {
		/*
		 * 设置默认的View
		 */
		HFImageView tImageView = new HFImageView(context);
		tImageView.setHolder(this);
		setObject(tImageView);
	}
    
    private void initImageMembers(Object tBase){
		HFWidgetStorage.HFImageStorage tImage = (HFWidgetStorage.HFImageStorage)tBase;
		if (tImage != null){
			 HFWidgetStorage.HFDrawableStorage image = tImage.getImage();	
			 HFDrawableWidget tDynamicDrawable = null;
			 // An effect of nothing means the widget's default drawable is used instead of
			 // converting the stored one.
			 if (image.getEffect() == HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Nothing){
				 tDynamicDrawable = getDefaultDrawable();
			 }
			 else{
				 tDynamicDrawable =	convertDynamicDrawable(image, false, null);
			 }
			 
			 if (tDynamicDrawable != null){
				 if (tDynamicDrawable.getBitmap() != null){
			         setImageDrawable(tDynamicDrawable.getBitmap());
				 }
				 else if ((tDynamicDrawable.getEffect() & 1) == 1){
					 if (tImage.getRadius() > 0){
						 setImageDrawable(new HFCircleColorDrawable(tDynamicDrawable.getColor(),
														            tImage.getRadius()));
					 }
					 else{
				         setImageDrawable(new ColorDrawable(tDynamicDrawable.getColor()));
					 }
				 }
			 }
		}
		
		setDefaultDrawable(null);
		
		/*
		 * 取消父控件的默认背景设置
		 */		
		getObject().setBackgroundDrawable(null);
	}
	
	  public Drawable getImageDrawable() {
		  return ((ImageView)getObject()).getDrawable();
	}

	public void setImageDrawable(final Drawable tSrcDrawable) {	    
	    final ImageView tDstImageObject = ((ImageView)getObject());
	    
	    // Null is always applied so the image can be cleared; a non-null drawable is skipped when
	    // that same instance is already shown.
	    if (tSrcDrawable == null || 
	    	(tSrcDrawable != null && tDstImageObject.getDrawable() != tSrcDrawable)){
	    	tDstImageObject.setImageDrawable(tSrcDrawable);
	    }
	}
}
