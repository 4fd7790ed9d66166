/*
 * Map-only mode that loads B2.lay, puts the map view into cursor mode 1 when a map widget exists,
 * and initialises the layFrosting and layCenterControl layers under ids 0 and 1 with the flag
 * false.
 */
package com.belbetra.navicm.activity;

import cnv.hf.widgets.HFMapWidget;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;

import hmi.mapctrls.HPMapView;

public class CM_Mode_View extends BaseHFModeFragment {
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;

    @Override
    protected String getModeName() {
        return "B2.lay";
    }

    @Override
    protected boolean onInit() {
        initMapView();
        HMIModeUtils.initLayer(0, this, "layFrosting",
                false);
        // 中心控制
        HMIModeUtils.initLayer(1, this,
                "layCenterControl", false);
        return true;
    }

    private boolean initMapView() {
        mMapWidget = getMapWidget();
        // Without a map widget the cursor mode is not set, but the layers are still initialised.
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
        }
        return true;
    }
}
