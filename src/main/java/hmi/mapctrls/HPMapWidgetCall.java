/*
 * Passes widget events and updates on to the shared map view; the update flag is always false and
 * clip regions are ignored.
 */
package hmi.mapctrls;

import hmi.packages.HPAppEnv;
import hmi.packages.HPDefine;
import hmi.packages.HPWidgetEvent;

public class HPMapWidgetCall {
	/**
	 * Looked up once, when the object is built.
	 */
	private HPMapView mMapView = HPAppEnv.getSysEnv().getMapView();
	
	public boolean wndProc(HPWidgetEvent.HPWidgetEventArgument WidgetEventArgument) {
		return mMapView.wndProc(WidgetEventArgument);
	}
	
	public int update() {
		return mMapView.update();
	}
	
	public boolean getUpdateFlag() {
		
		return false;
	}	
	
	public int setClipRegion(HPDefine.HPLRect[] NewClipRectArray, int ClipRectCount){
		return 0;
	}
}
