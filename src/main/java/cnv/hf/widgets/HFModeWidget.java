/*
 * Contract that a screen, or mode, implements so its widgets can reach their host. It groups
 * lookup of widgets and layers by id, name or backing view object, creation of layers from an id
 * or an HFModeLoader, adding and removing layers on the display, message sending, coordinate
 * scaling, orientation, and returning to earlier fragments. HFListWidget relies on
 * findWidgetByObject to map a clicked ListView back to its widget, and on findLayerById to give
 * each list item its layer.
 */
package cnv.hf.widgets;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;

/**
 * For the casts in HFListWidget to succeed, the Context carried by its views must itself implement
 * this interface.
 */
public interface HFModeWidget
{
	abstract String getName();
	abstract Context getContext();
	abstract Application getApplication();
	abstract HPSysEnv getSysEnv();
	abstract void getBound(HFWidgetBound bound);
	abstract float getXScaleFactor();
	abstract float getYScaleFactor();
	abstract HFBaseWidget findWidgetById( int type );
	abstract HFLayerWidget findLayerByName(String name);
	/**
	 * HFListItem resolves its stored layer id through this method; a null result leaves the item
	 * without a layer.
	 */
	abstract HFLayerWidget findLayerById( int id );
	abstract HFLayerWidget createLayerWidgets( int wID );
	abstract HFLayerWidget createLayerWidgets( HFModeLoader loader , HFWidgetStorage.HFLayerStorage storage );
	abstract HFLayerWidget createLayerWidgets( HFModeLoader loader , int index );
	abstract HFLayerWidget createLayerWidgets(int wID, boolean bIsBusiness);	
	abstract void addLayerWidget(HFLayerWidget layerWidget);	
	abstract void removeLayerWidget(HFLayerWidget layerWidget);
	abstract void removeLayerWidgetFromDisplay(HFLayerWidget layerWidget);
	abstract void removeLayerWidgetFromDisplay(String layerName);
	/**
	 * The int-returning forms name a target widget and two arguments, one of them with a delay in
	 * milliseconds; the void form carries only a what code and one object.
	 */
	abstract int sendMessage(Object widget, int what, Object arg1, Object arg2);
	abstract int sendMessageDelayed(Object widget, int what, Object arg1, Object arg2, long delayMillis );
	abstract void sendMessage(int What, Object obj);
	abstract void reLayoutWidgets(int iXMove, int iYMove, int iXScale, int iYScale);
	abstract void loadLayerWidgets();
	abstract Bitmap getScreenShot(Rect rect);
	abstract public void setModeId(int modeId);
	abstract public int getModeId();
	abstract public void setScreenOrientation( int orientation );
	abstract int getOrientation();	
	abstract public void setRadioButton( HFRadioButtonWidget radio );  
	abstract public boolean isModeContainMapView();
	abstract public HFModeLoader getModeLoader();
	abstract public HFLayerWidget getLayerByIndex( int index );	
	abstract public void closeModeLoader(HFModeLoader modeLoader);
	abstract public int getLayerWidgetIndex( String name ); 
	abstract public int getLayerWidgetIndexFromDisplay( String name );
	abstract public void addLayerWidget2Display( String name );
	abstract public void addLayerWidget2Display( int index );
	abstract public void addLayerWidget2Display( HFLayerWidget layer , int index );
	abstract public void addLayerWidget2Display( HFLayerWidget layer );
	abstract public void switchLayerWidget( String oldLayerName , String newLayerName );
	/**
	 * HFListWidget's click bridge passes the clicked ListView here; a null result becomes the
	 * widget argument of the caller's listener.
	 */
	abstract public HFBaseWidget findWidgetByObject(Object holder); 
	abstract public HFBaseWidget findWidgetByName(String name);   
	abstract public boolean isExistFragment(String fragmentName);
	/**
	 * returnToFragment names its target, while returnFragment takes the HFModeWidget it comes
	 * from; the overloads differ only by the keepFragments flag.
	 */
	abstract public HFModeFragment returnToFragment( String fragmentName , int requestCode );
	abstract public HFModeFragment returnToFragment( String fragmentName , int requestCode , boolean keepFragments );
	abstract public HFModeWidget returnFragment(HFModeWidget from, int requestCode );
	abstract public HFModeWidget returnFragment(HFModeWidget from, int requestCode, boolean keepFragments);
	abstract public HFModeWidget getCurrentMode();
	abstract public HFSlideMenu getSlideMenu();
	abstract public void scaleCoords(HFWidgetBound bound, int fromOrientation);
	abstract public void setOnMessageListener( HFModeActivity.HFOnMessageInterface listener );
	abstract public HFModeActivity.HFOnMessageInterface getOnMessageListener();
	abstract public void sendEmptyMessage( int what );
    abstract public void finish();
    abstract public int getModeActivityState();
    abstract public HPWidgetEvent.HPWidgetEventArgument getEventArgs();
    abstract public View getRootView();
    abstract public void inflate();
    abstract public int getPendingTransition();

}
