/*
 * Sets up the shared navigation engine and registers listeners for this mode. init sets the
 * engine's init type and the type code, installs the library listener, and defers route setup,
 * map-update listener and guide observer registration until the UI init callback runs.
 * openDrawRouteLimit attaches a callback to the global map listener so each along-route
 * restriction drawing request is passed to CldHyMapSurround.
 */
package com.belbetra.hy.frame;

import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.util.hy.CldHYLibUtil;
import com.belbetra.hy.listener.CldHyGuideObserver;
import com.belbetra.hy.listener.CldHyMapUpdateExListener;
import com.belbetra.hy.listener.OnHYListener;
import com.belbetra.hy.util.CldHyMapSurround;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.guide.poster.CldGuidePoster;
import com.belbetra.typecode.CldTypeCode;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapListener;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

public class CldHYNaviManager {

	public static void init() {
		CldEngine.getInstance().enginInitType = 2;
		CldTypeCode.setType(1);
		CldHYLibUtil.getInstance().setListener(new OnHYListener());
		// These registrations wait for onUiInitEx, so their objects are created only after UI-side
		// initialisation; the work-thread callback does nothing.
		CldNaviManager.getInstance().setIbInitListener(new CldNaviManager.ILibInitListener() {

			@Override
			public void onWorkThreadInitEx() {
			}

			@Override
			public void onUiInitEx() {
				CldHyRouteUtil.init();
				CldMapUpdateListener.setCldPluginMapUpdateExListener(new CldHyMapUpdateExListener());
				CldGuidePoster.getInstance().registerGuideObserver(new CldHyGuideObserver());
			}
		});
	}

	private static void openDrawRouteLimit() {
		HPGlobalVars GlobalVars = CldNvBaseEnv.getHpSysEnv().getGlobalVars();
		HPMapListener listener = GlobalVars.getMapListener();
		// If no map listener exists yet, no callback is attached.
		if (listener != null) {
			listener.setAlongRouteRestrict(new HPMapListener.HPOnDrawAlongRouteRestrictInterface() {
				@Override
				public boolean OnDrawAlongRouteRestrict(Object pInfo, Object pos, short mapZoom) {
					// The callback receives untyped arguments and casts them to the route
					// restriction info and point types before drawing.
					CldHyMapSurround.drawRouteLimit(
							(HPRoutePlanAPI.HPRPSuggestRestrictInfo) pInfo,
							(HPDefine.HPPoint) pos, mapZoom);
					return false;
				}
			});
			// The same listener object is stored back in the globals after the callback has been
			// set on it.
			GlobalVars.setMapListener(listener);
		}
	}
}
