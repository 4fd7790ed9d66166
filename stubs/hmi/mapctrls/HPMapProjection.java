// Stands in for the native navigation engine's Java binding (HPMapProjection): converts between
// world and screen points through the map view's centre and scale.
package hmi.mapctrls;

import hmi.packages.HPDefine;

public class HPMapProjection {
	private HPMapAPI mMapView;

	public HPMapProjection(HPMapAPI mapView) {
		mMapView = mapView;
	}

	public int worldToWin(HPDefine.HPWPoint world, HPDefine.HPPoint win) {
		return mMapView.worldToWin(world, win);
	}

	public int winToWorld(HPDefine.HPPoint win, HPDefine.HPWPoint world) {
		return mMapView.winToWorld(win, world);
	}

	public int worldToWinByVsn(int vsn, HPDefine.HPWPoint world, HPDefine.HPPoint win) {
		return mMapView.worldToWin(world, win);
	}

	public int winToWorldByVsn(int vsn, HPDefine.HPPoint win, HPDefine.HPWPoint world) {
		return mMapView.winToWorld(win, world);
	}
}
