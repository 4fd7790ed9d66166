/*
 * Widget whose holder is the map object from HPMapWarperFactory. Each method reads that holder,
 * casts it to HPMapWarper and forwards the call; when the holder is absent it does nothing or
 * returns null. On top of that it sizes the whole-route view from the widget bound, forwards
 * resume and pause while recording the last state reached, and gives static access to
 * HPGLRenderer's update interrupt flag. GL completion listeners only apply when the holder is an
 * HPMapWarperGL.
 */
package cnv.hf.widgets;

import android.content.Context;

import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPMapWarper;
import hmi.packages.HPMapWarperFactory;
import hmi.packages.HPMapWarperGL;

public class HFMapWidget extends HFBaseWidget
{
	/**
	 * Changes only when a holder exists, so a pause with no holder leaves it false.
	 */
	private boolean isOnPause = false;
	public HFMapWidget( Context context , Object storage )
	{
		super(context, storage );
	}

	@Override
	protected void setHolder(Context context, Object storage) 
	{
		// The factory supplies the holder for this context; storage is not read.
		setObject(HPMapWarperFactory.getInstance(context));
	}
	
	/**
	 * 刷新屏幕 画面
	 * */
	public void update( boolean bForce )
	{
		HPMapWarper map = (HPMapWarper) getObject();
		
		if ( map != null )
		{
			map.update(bForce);
		}
	}
	
	public void clearUpdateEvent()
	{
		HPMapWarper map = (HPMapWarper) getObject();
		
		if ( map != null )
		{
			map.clearUpdateEvent();
		}
	}
	
	public HPMapView getMapView()
	{
		HPMapWarper map = (HPMapWarper) getObject();
		
		if ( map != null )
		{
			return map.getMapView();
		}
		
		return null;
	}
	
	public HPMapProjection getMapProjection()
	{
		HPMapWarper map = (HPMapWarper) getObject();
		
		if ( map != null )
			return map.getMapProjection();
		
		return null;
	}
	
	public HPMapControl getMapControl()
	{
		HPMapWarper map = (HPMapWarper) getObject();
		
		if ( map != null )
			return map.getMapControl();
		
		return null;
	}
	
	public void destroyThread()
	{
		HPMapWarper map = (HPMapWarper) getObject();
		
		if ( map != null )
			map.destroyThread();
	}
	
	public void bindMapView()
	{
		HPMapWarper map = (HPMapWarper)getObject();
		
		if ( map != null ) 
			map.bindMapView();
	}
	
	/**
	 * Disables the map view events and resizes the map box
	 * to show the whole route.
	 * */
	public void showWholeRoute()
	{
		// Nothing changes, events included, unless bound, control and holder are all present. The
		// box is the widget's own size: for example, a 480 by 800 bound gives showWholeRoute(480,
		// 800).
		HFWidgetBound bound = getBound();
		HPMapControl control = getMapControl();
		HPMapWarper  map = (HPMapWarper) getObject();
		
		if ( bound != null && control != null && map != null )
		{
			map.setIsDisableEvents( true );
			control.showWholeRoute( bound.getWidth(), bound.getHeight() );
		}
	}
	
	/**
	 * Disables the map view events and resets the box to 0,0.
	 * */
	public void cancelWholeRoute()
	{
		// Unlike showWholeRoute, the two steps are guarded separately: events are disabled even
		// without a control, and the 0, 0 box is applied even without a holder. Neither method
		// turns events back on.
		HPMapControl control = getMapControl();
		HPMapWarper  map = (HPMapWarper) getObject();
		
		if ( map != null ) 
		{
			map.setIsDisableEvents(true);
		}
		
		// disable the event before 
		// re-layout the map box
		if ( control != null )
			control.showWholeRoute( 0 , 0 );
	}
	
	public void onResume()
	{
		HPMapWarper  map = (HPMapWarper) getObject();
		
		if ( map != null )
		{
			map.onResume();
			isOnPause = false;
		}
	}
	
	public void onPause()
	{
		HPMapWarper  map = (HPMapWarper) getObject();
		if ( map != null )
		{
			map.onPause();
			isOnPause = true;
		}
	}
	
	
	
	/**
	 * Ignored when the holder is not an HPMapWarperGL.
	 */
	public void setOnGLCompletedListener( HPGLRenderer.HPOnGLCompletedInterface onGLCompletedListener )
	{
		HPMapWarper  map = (HPMapWarper) getObject();
		if ( map != null )
		{
			if ( map instanceof HPMapWarperGL )
			{
				((HPMapWarperGL)map).setOnGLCompletedListener(onGLCompletedListener);
			}
		}
	}
	
	/**
	 * 注意： 画面是否刷新, 是一个共用变量,　如果在A 动画上做了设定, 再B 画面就会有影响
	 * */
	public static boolean isCancelUpdate()
	{
		return HPGLRenderer.isMapUpdateInterrupt();
	}
	
	public static void setCancelUpdate( boolean bCancelUpdate )
	{
		HPGLRenderer.setMapUpdateInterrupt(bCancelUpdate);
	}
	
	/**
	 * Reflects the last onPause or onResume that actually reached a holder.
	 */
	public boolean isOnPause(){
		return this.isOnPause;
	}
}
