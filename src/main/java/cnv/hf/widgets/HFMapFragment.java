/*
 * Fragment that hosts one shared map. A single static instance, created lazily by getInstance,
 * builds a full-screen HFMapWidget inside an HFLayerWidget the first time its view is created, and
 * returns that same layer on later calls. Before the layer is handed out again through
 * onCreateView or getMapLayer, it is detached from any ViewGroup parent so that a new container
 * can take it. onResume and onPause are forwarded to the map widget.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class HFMapFragment extends Fragment 
{
	private final static String HF_MAPVIEW_NAME = "MapView";
	
	private static HFMapFragment mMapFragment = null;
	private HFMapWidget mMapWidget = null;
	private HFLayerWidget mLayerMap = null;
	
	public static HFMapFragment getInstance() 
	{
		if ( mMapFragment == null )
		{
			mMapFragment = new HFMapFragment();
		}
		
		return mMapFragment;
	}
	
	/**
	 * The context must be an HFMapActivity. The map bound uses the display size in pixels at the
	 * time of the call, while the layer takes the screen width and -1 as its height.
	 */
	protected void init( Context context )
	{
		HFMapActivity activity = (HFMapActivity)context;
		
		int  wScreenWidth =  activity.getWindowManager().getDefaultDisplay().getWidth();
		int  wScreenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		
		
		HFWidgetStorage.HFBaseStorage mapStorage = new HFWidgetStorage.HFBaseStorage();
		
		mapStorage.setName( HF_MAPVIEW_NAME );
		mapStorage.setBound(0, 0, wScreenWidth, wScreenHeight );
		// map widget type
		mapStorage.setType( (short)21 );
		
		mMapWidget = new HFMapWidget(context, mapStorage );
		
		
		mLayerMap = new HFLayerWidget(context, true);
		mLayerMap.setBound( new HFWidgetBound( 0 , 0 , wScreenWidth , -1 ) );
		mLayerMap.addWidget(mMapWidget, -1, -1 );
		
	}
	
	public HFMapWidget getMapWidget()
	{
		return mMapWidget;
	}
	
	
	public HFLayerWidget getMapLayer()
	{
		if ( mLayerMap != null )
		{
			removeParent();
		}
		
		return mLayerMap;
	}
	
	/**
	 * A View can have only one parent, and addView throws IllegalStateException for a view that is
	 * still attached, so the layer is removed first. mLayerMap must be non-null here, which both
	 * callers check.
	 */
	protected void removeParent()
	{
		ViewParent parent  = mLayerMap.getParent();
		if ( parent != null && parent instanceof ViewGroup )
		{
			((ViewGroup)parent).removeView(mLayerMap);
		}
	}
	
    /**
     * container and savedInstanceState are not used; the same layer object is returned on every
     * call.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	
    	if ( mLayerMap == null )
    	{
    		init( getActivity() );
    	}
    	else
    	{
    		removeParent();
    	}
    	
    	return mLayerMap;
    }
    
    @Override
    public void onResume()
    {
    	// mMapWidget stays null until the view has been created once.
    	if ( mMapWidget != null ) 
    	{
    		mMapWidget.onResume();
    	}   	
    	super.onResume();
    }
    
    @Override
    public void onPause()
    {
    	if ( mMapWidget != null ) 
    	{
    		mMapWidget.onPause();
    	}    	
    	super.onPause();
    }
    
    public String getName()
    {
    	return HF_MAPVIEW_NAME;
    }
}
