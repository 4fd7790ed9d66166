/*
 * Wraps an Android ProgressBar created with the horizontal style and repaints its bar from stored
 * settings. Construction and changeOrientation(storage) follow the same path: they read the bound,
 * style and three item drawables from an HFProgressStorage, then setLayerDrawable rebuilds the
 * bar's layer list with gradient drawables whose colors come from getBackgroundColors and
 * getProgressColors. The item drawables live in an HFProgressItem, and the start, center and end
 * accessors delegate to it. Progress and maximum are read and written directly on the ProgressBar,
 * and the getters return 0 when no bar is attached.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;

public class HFProgressWidget extends HFBaseWidget {
	
	/**
	 * Integer codes for progressStyle, which are set from storage through setProgressStyle.
	 */
	public class ProgressStyle {
		public static final int eProgressStyle_Horiz 			= 1;
		public static final int eProgressStyle_Spinner 			= 2;
	};
	
	/**
	 * Holds the three item drawables whose colors feed the progress gradient; in
	 * getProgressColors, start, center and end fill the first, second and third gradient stops.
	 */
	public class HFProgressItem {
		private HFDrawableWidget 	startDrawable;
		private HFDrawableWidget 	endDrawable;
		private HFDrawableWidget 	centerDrawable;
		
		public HFDrawableWidget getStartDrawable() {
			return startDrawable;
		}
		
		public void setStartDrawable(HFDrawableWidget drawable) {
			this.startDrawable = drawable;
		}
		
		public HFDrawableWidget getEndDrawable() {
			return endDrawable;
		}
		
		public void setEndDrawable(HFDrawableWidget drawable) {
			this.endDrawable = drawable;
		}
		
		public HFDrawableWidget getCenterDrawable() {
			return centerDrawable;
		}
		
		public void setCenterDrawable(HFDrawableWidget drawable) {
			this.centerDrawable = drawable;
		}
	}
	
	public HFProgressWidget( Context context, Object storage ) {
		super( context, storage );
		
		// This runs after super() returns, and by then Java has run the field initializers below,
		// so progressItem and progressBound already exist when storage is copied into them.
		initProgressMembers( storage );
	}
	
	private HFProgressItem 		progressItem = new HFProgressItem();
	private HFWidgetBound 		progressBound = new HFWidgetBound();
	private int					progressStyle;
	
	@Override
	protected void setHolder( Context context, Object storage ) {
		// The holder is always a ProgressBar with the horizontal style attribute, whose progress
		// drawable setLayerDrawable later replaces.
		setObject( new ProgressBar( context, null, android.R.attr.progressBarStyleHorizontal) );
	}
	
	private void initProgressMembers( Object storage ) {
		// The cast throws ClassCastException for any other storage type; a null storage skips all
		// settings and leaves the ProgressBar's own drawable in place.
		HFWidgetStorage.HFProgressStorage progressStorage = (HFWidgetStorage.HFProgressStorage)storage;
		if ( progressStorage != null ) {
			setProgressBound( progressStorage.getPogressBound() );
			setProgressStyle( progressStorage.getProgressStyle() );
			// Items must be applied before the layers are rebuilt below, because the progress
			// layer reads its colors from them.
			setProgressItem( progressStorage.getProgressItem() );
			
			//설정된 타입에 따른 widget설정.
			
			setLayerDrawable();
		}
	}
	
	/**
	 * Each drawable goes through convertDrawable; with null item storage the current drawables are
	 * kept unchanged.
	 */
	private void setProgressItem( HFWidgetStorage.HFProgressItemStorage progressItemStorage ) {
		if ( progressItemStorage != null ) {
			setStartDrawable( convertDrawable( progressItemStorage.getStartDrawable()) );
			setEndDrawable( convertDrawable( progressItemStorage.getEndDrawable()) );
			setCenterDrawable( convertDrawable( progressItemStorage.getCenterDrawable()) );
		}
	}
	
	public int getMaxProgress() {
		ProgressBar progressBar = (ProgressBar)getObject();
		if ( progressBar != null ) {
			return progressBar.getMax();
		}
		
		return 0;
	}
	
	public void setMaxProgress( int max ) {
		ProgressBar progressBar = (ProgressBar)getObject();
		if ( progressBar != null ) {
			progressBar.setMax( max );
		}
	}
	
	public HFWidgetBound getProgressBound() {
		return progressBound;
	}
	
	/**
	 * Passes the new bound into the existing instance instead of replacing the reference, so
	 * getProgressBound keeps returning the same object.
	 */
	public void setProgressBound( HFWidgetBound bound ) {
		progressBound.setBound( bound );
	}
	
	public int getProgressStyle() {
		return progressStyle;
	}
	
	public void setProgressStyle( int style ) {
		progressStyle = style;
	}
	
	public HFDrawableWidget getStartDrawable() {
		if ( progressItem != null ) {
			return progressItem.getStartDrawable();
		}
		
		return null;
	}
	
	public void setStartDrawable( HFDrawableWidget drawable ) {
		if ( progressItem != null ) {
			progressItem.setStartDrawable( drawable );
		}
	}
	
	public HFDrawableWidget getEndDrawable() {
		if ( progressItem != null ) {
			return progressItem.getEndDrawable();
		}
		
		return null;
	}
	
	public void setEndDrawable( HFDrawableWidget drawable ) {
		if ( progressItem != null ) {
			progressItem.setEndDrawable( drawable );
		}
	}
	
	public HFDrawableWidget getCenterDrawable() {
		if ( progressItem != null ) {
			return progressItem.getCenterDrawable();
		}
		
		return null;
	}
	
	public void setCenterDrawable( HFDrawableWidget drawable ) {
		if ( progressItem != null ) {
			progressItem.setCenterDrawable( drawable );
		}
	}
	
	public int getProgress() {
		ProgressBar progressBar = (ProgressBar)getObject();
		if ( progressBar != null ) {
			return progressBar.getProgress();
		}
		
		return 0;
	}
	
	public void setProgress( int progress ) {
		ProgressBar progressBar = (ProgressBar)getObject();
		if ( progressBar != null ) {
			progressBar.setProgress( progress );
		}
	}
	
	@Override
	protected int changeOrientation( HFWidgetStorage.HFBaseStorage storage ) {
		super.changeOrientation(storage);
		
		HFWidgetStorage.HFProgressStorage progressStorage = (HFWidgetStorage.HFProgressStorage)storage;
		if ( progressStorage != null ) {
			setProgressBound( progressStorage.getPogressBound() );
			setProgressStyle( progressStorage.getProgressStyle() );
			setProgressItem( progressStorage.getProgressItem() );
			
			//설정된 타입에 따른 widget설정.
			
			setLayerDrawable();
		}
		
		return 0;
	}
	
	@Override
	protected int changeOrientation( HFBaseWidget widget ) {
		super.changeOrientation(widget);
		
		HFProgressWidget progressWidget = (HFProgressWidget)widget;
		if ( progressWidget != null ) {
			setProgressBound( progressWidget.getProgressBound() );
		}
		
		return 0;
	}
	
	/**
	 * Gives three stops for the background layers: fixed defaults, or the default drawable's
	 * single color in all three slots when its effect has bit 1 set, which gives a flat fill.
	 */
	private int[] getBackgroundColors() {
		int[] colors = new int[3];
		colors[0] = Color.parseColor("#ff9d9e9d");
		colors[1] = Color.parseColor("#ff5a5d5a");
		
		colors[2] = Color.parseColor("#ff747674");
		
		HFDrawableWidget drawable = getDefaultDrawable();
		if ( drawable != null && (drawable.getEffect()&1) == 1 ) {
			for ( int index = 0; index < 3; index++ ) {
				colors[index] = drawable.getColor();
			}
		}
		
		return colors;
	}
	
	/**
	 * Keeps the fixed stops unless all three item drawables are present and each has bit 1 set in
	 * its effect; for example, start and center set but end null still yields the three defaults.
	 */
	private int[] getProgressColors() {
		int[] colors = new int[3];
		colors[0] = Color.parseColor("#80ff0000");
		colors[1] = Color.parseColor("#8000ff00");
		colors[2] = Color.parseColor("#ff747674");
		
		HFDrawableWidget drawable1 = getStartDrawable();
		HFDrawableWidget drawable2 = getCenterDrawable();
		HFDrawableWidget drawable3 = getEndDrawable();
		if ( drawable1 != null && drawable2 != null && drawable3 != null ) {
			if( (drawable1.getEffect()&1) == 1 && 
				(drawable2.getEffect()&1) == 1 &&   
				(drawable3.getEffect()&1) == 1 ) {
				
				colors[0] = drawable1.getColor();
				colors[1] = drawable2.getColor();
				colors[2] = drawable3.getColor();
			}
			
		}
		
		
		return colors;
	}
	
	/**
	 * Rebuilds the ProgressBar's layer list one index at a time, keeping each layer's position and
	 * id while swapping in new gradient drawables.
	 */
	private void setLayerDrawable() {
		GradientDrawable gradientDrawable;
		// Assumes getObject() is a ProgressBar whose progress drawable is a LayerDrawable;
		// otherwise a cast here throws.
		LayerDrawable progressDrawable = (LayerDrawable)((ProgressBar)getObject()).getProgressDrawable();
		Drawable drawableArray[] = new Drawable[progressDrawable.getNumberOfLayers()];
		// Half the bound's height rounds the corners into pill-shaped ends; for example, a height
		// of 20 gives r = 10 for all eight values (x and y for four corners).
		float r = getBound().getHeight()/2;
		float radii[] = { 	r, r, r, r,
				r, r, r, r
							};
		
		((ProgressBar)getObject()).setBackgroundDrawable(null);
		
		for( int i = 0; i < progressDrawable.getNumberOfLayers(); i++ ) {
			int id = progressDrawable.getId(i);
			switch ( id ) {
			
			case android.R.id.background:
				gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getBackgroundColors());
				gradientDrawable.setGradientCenter(0.00f, 0.75f);
				gradientDrawable.setGradientRadius((float)(60*Math.sqrt(5)));
				gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				gradientDrawable.setCornerRadii(radii);
				
				drawableArray[i] = gradientDrawable;
				break;
				
			case android.R.id.secondaryProgress:
				// The secondary progress layer reuses the background colors, so it blends with the
				// track.
				gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getBackgroundColors());
				gradientDrawable.setGradientCenter(0.00f, 0.75f);
				gradientDrawable.setGradientRadius((float)(60*Math.sqrt(5)));
				gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				gradientDrawable.setCornerRadii(radii);
				
				drawableArray[i] = gradientDrawable;
				break;
				
			case android.R.id.progress:
				gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getProgressColors());
				gradientDrawable.setGradientCenter(0.00f, 0.75f);
				gradientDrawable.setGradientRadius((float)(60*Math.sqrt(5)));
				gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				gradientDrawable.setCornerRadii(radii);
				
				Drawable tempDrawable = progressDrawable.getDrawable(i);
				// A left-gravity horizontal ClipDrawable shows only the filled fraction, and
				// copying the old layer's level keeps the current progress visible until the next
				// setProgress.
				ClipDrawable clipDrawable = new ClipDrawable(gradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
				clipDrawable.setLevel(tempDrawable.getLevel());
				
				drawableArray[i] = clipDrawable;
				break;
			}
		}
		
		// Ids are copied by index because ProgressBar finds the layer to update by
		// android.R.id.progress.
		LayerDrawable layerDrawable = new LayerDrawable(drawableArray);
		for( int i = 0; i < progressDrawable.getNumberOfLayers(); i++ ) {
			layerDrawable.setId(i, progressDrawable.getId(i));
		}
    	
		((ProgressBar)getObject()).setProgressDrawable(layerDrawable);
	}
}
