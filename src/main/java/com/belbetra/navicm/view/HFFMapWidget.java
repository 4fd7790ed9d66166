/*
 * Wraps a map object kept as the widget's generic object, casts it to HPMapWarper and forwards map
 * calls to it. While no object is set, each accessor returns null and each action does nothing, so
 * callers must check returned views, projections and controls for null.
 */
package com.belbetra.navicm.view;

import android.content.Context;
import android.view.View;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFWidgetBound;

import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPMapWarper;

public class HFFMapWidget extends HFMapWidget {

	public HFFMapWidget(Context context, Object object) {
		super(context, object);
	}

	/**
	 * The holder is stored untyped, but every later call casts it to HPMapWarper, so any other
	 * View type makes those calls throw ClassCastException.
	 */
	public void setHolder(View mapholder) {
		setObject(mapholder);
	}

	public void update(boolean async) {
		HPMapWarper map = (HPMapWarper) getObject();
		if (map != null)
			map.update(async);
	}

	public HPMapView getMapView() {
		HPMapWarper map = ((HPMapWarper) getObject());
		return map != null ? map.getMapView() : null;
	}

	public HPMapProjection getMapProjection() {
		HPMapWarper map = ((HPMapWarper) getObject());
		return map != null ? map.getMapProjection() : null;
	}

	public HPMapControl getMapControl() {
		HPMapWarper map = ((HPMapWarper) getObject());
		return map != null ? map.getMapControl() : null;
	}

	public void destroyThread() {
		HPMapWarper map = ((HPMapWarper) getObject());
		if (map != null)
			map.destroyThread();
	}

	public void bindMapView() {
		HPMapWarper map = ((HPMapWarper) getObject());
		if (map != null)
			map.bindMapView();
	}

	/**
	 * Runs only when the bound, the control and the warper all exist; it turns off map events
	 * first and then fits the route into the widget's current width and height.
	 */
	public void showWholeRoute() {
		HFWidgetBound bound = this.getBound();
		HPMapControl control = this.getMapControl();
		HPMapWarper warper = ((HPMapWarper) getObject());

		if (bound != null && control != null && warper != null) {
			warper.setIsDisableEvents(true);
			control.showWholeRoute(bound.getWidth(), bound.getHeight());
		}
	}

	/**
	 * Unlike showWholeRoute, the warper and the control are guarded separately, and the control
	 * gets a 0 by 0 size in place of the widget bounds.
	 */
	public void cancelWholeRoute() {
		HPMapControl control = this.getMapControl();
		HPMapWarper warper = ((HPMapWarper) getObject());
		if (warper != null) {
			warper.setIsDisableEvents(true);
		}
		if (control != null) {
			control.showWholeRoute(0, 0);
		}
	}
}
